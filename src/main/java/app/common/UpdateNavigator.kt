/*
 * Opens UpdateDownActivity from the application context with the string as the "strValue" extra,
 * and does nothing for null or empty input. The NEW_TASK flag is required to start an activity
 * from a non-Activity context.
 */
package app.common

import android.content.Intent
import com.lordator.red.trail.MyApp
import com.lordator.red.trail.ui.main.activity.UpdateDownActivity

object UpdateNavigator {
    fun openUpdateDownload(str: String?) {
        if (str.isNullOrEmpty()) return
        Intent(MyApp.application, UpdateDownActivity::class.java).apply {
            putExtra("strValue", str)
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }.also {
            MyApp.application.startActivity(it)
        }
    }
}
