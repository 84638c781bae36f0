/*
 * Returns a file location only; nothing is written here.
 */
package app.common

import com.lordator.red.trail.MyApp
import java.io.File

object LogFileManager {

    /**
     * The app's log file, in its external files folder "log" (internal files when there is none).
     */
    fun getLogFile(): File {
        val app = MyApp.getInstance()
        // getExternalFilesDir creates its folder, but the internal fallback folder is not created
        // here.
        val dir = app.getExternalFilesDir("log") ?: File(app.filesDir, "log")
        return File(dir, "app_log.txt")
    }
}
