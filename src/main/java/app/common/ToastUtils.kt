/*
 * Shows a short toast through the application context. Null or empty messages are ignored, and
 * exceptions, such as those from calling off a looper thread, are printed instead of thrown.
 */
package app.common

import android.widget.Toast
import com.lordator.red.trail.MyApp

object ToastUtils {
    fun show(message: String?) {
        if (message == null || message.isEmpty()) {
            return
        }
        try {
            val toast: Toast = Toast.makeText(MyApp.getInstance(), message, Toast.LENGTH_SHORT)
            message.also { toast.setText(it) }
            toast.show()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
