/*
 * Stateless helpers for media files, phone-number format, apk installation and a few platform
 * workarounds. Paths and intents come from the application context, so most of them need no
 * activity.
 */
package app.common

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.Settings
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.core.content.FileProvider
import com.lordator.red.trail.MyApp
import java.io.File

object MediaTypeUtils {

    /**
     * The suffixes are all lowercase and isVideo lowercases the name first, so CLIP.MP4 matches
     * too.
     */
    private val videoSuffixes = listOf(".mp4", ".3gp", ".mov", ".avi", ".mkv", ".wmv", ".flv", ".m4v", ".mpeg", ".mpg", ".webm")

    /**
     * Decides by the file extension, ignoring any query string, so "a.mp4?x=1" is a video.
     */
    fun isVideo(path: String?): Boolean {
        if (path.isNullOrEmpty()) return false
        // With no "?" in the path, substringBefore returns the whole string.
        val name = path.substringBefore("?").lowercase()
        return videoSuffixes.any { name.endsWith(it) }
    }

    /**
     * A new file path in the app's picture folder, named by the current time.
     */
    fun createImagePath(): String {
        val dir = MyApp.getInstance().getExternalFilesDir(Environment.DIRECTORY_PICTURES)
            ?: MyApp.getInstance().filesDir
        // Only a path is built and no file is created; the name is IMG_, then the current
        // milliseconds, then .jpg.
        return "${dir.absolutePath}${File.separator}IMG_${System.currentTimeMillis()}.jpg"
    }

    fun isNetworkAvailable(): Boolean = NetworkUtils.isNetworkAvailable()

    /**
     * 安装apk前检查"安装未知应用"权限，没有时打开设置页
     */
    fun checkPermission(activity: Activity): Boolean {
        // Below Android 8.0 there is no per-app install permission, so true is returned at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !activity.packageManager.canRequestPackageInstalls()) {
            val intent = Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, Uri.parse("package:" + activity.packageName))
            activity.startActivity(intent)
            // After opening the settings page false is returned, so the caller does not install
            // now.
            return false
        }
        return true
    }

    /**
     * 安装apk
     */
    fun installApk(apkPath: String) {
        val context = MyApp.getInstance()
        val file = File(apkPath)
        // NEW_TASK is needed because the installer is started from the application context, not
        // from an activity.
        val intent = Intent(Intent.ACTION_VIEW).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        val uri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            FileProvider.getUriForFile(context, context.packageName + ".fileprovider", file)
        } else {
            Uri.fromFile(file)
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive")
        context.startActivity(intent)
    }

    /**
     * 手机号：1开头的11位数字
     */
    fun isPhoneNumber(phone: String?): Boolean {
        if (phone.isNullOrEmpty()) return false
        // For example, 13800000000 matches, 12800000000 fails on the second digit, and a 10-digit
        // number fails on its length.
        return Regex("^1[3-9]\\d{9}$").matches(phone)
    }

    /**
     * The question type as the text the question models carry; null gives "".
     */
    fun convertQuestionType(type: Int?): String = type?.toString() ?: ""

    /**
     * WebView on Android 5.x crashes with the AppCompat configuration context, so it gets a fresh
     * configuration context there.
     */
    fun wrapContext(context: Context): Context {
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP || Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP_MR1) {
            return context.createConfigurationContext(Configuration())
        }
        return context
    }

    /**
     * Puts the focus on the view and opens the soft keyboard for it.
     */
    fun showPicker(view: View?) {
        if (view == null) return
        view.requestFocus()
        // If the service is not an InputMethodManager, only the focus changes.
        val imm = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
        imm?.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
    }
}
