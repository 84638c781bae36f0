package app.dialog

import android.webkit.ValueCallback
import app.common.AppLog

/**
 * Logs the value returned by an evaluated page script under webTag.
 */
object ScriptResultCallback : ValueCallback<String> {
    override fun onReceiveValue(value: String?) {
        AppLog.logWithTag("webTag", "s:$value")
    }
}
