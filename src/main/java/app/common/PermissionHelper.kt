/*
 * Checks Android runtime permissions and requests them when any is missing. Both public checks
 * return true without checking when the device or the app's target SDK is below Android 6.0, where
 * permissions are granted at install. Otherwise they stop at the first denied permission and
 * request the whole list. A false return only means a request was started; the user's answer
 * arrives later through the activity's permission-result callback with request code 0.
 */
package app.common

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.lordator.red.trail.MyApp

object PermissionHelper {
    // Callers reach this object as PermissionHelper.instance.
    @JvmField val instance = this
    // OCR所需权限
    private val requiredPermissions = arrayOf(
        Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.READ_EXTERNAL_STORAGE
    )

    /**
     * 判断是否有该权限
     *
     * @return 是否有该权限
     */
    private fun hasPermission(needPermissions: String): Boolean {
        // Uses the application context from MyApp rather than the calling activity; the grant
        // state is the same for either.
        return (ContextCompat.checkSelfPermission(MyApp.getInstance(), needPermissions)
                == PackageManager.PERMISSION_GRANTED)
    }

    /**
     * 申请权限
     */
    private fun requestPermissions(activity: Activity, needPermissions: Array<String>) {
        ActivityCompat.requestPermissions(activity, needPermissions, 0)
    }

    /**
     * 检查给定权限列表，不满足则去申请该权限。只有完全满足才能返回true
     *
     * @param activity        activity
     * @param needPermissions 需要检车的权限列表
     * @return 权限是否全满足
     */
    fun checkPermissions(activity: Activity, needPermissions: Array<String>): Boolean {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M
            || activity.applicationInfo.targetSdkVersion < Build.VERSION_CODES.M
        ) {
            return true
        }
        var allHasPermission = true
        for (needPermission in needPermissions) {
            if (!hasPermission(needPermission)) {
                allHasPermission = false
                break
            }
        }
        if (!allHasPermission) {
            // Requests every permission in the list, including ones already granted.
            requestPermissions(activity, needPermissions)
        }
        return allHasPermission
    }

    /**
     * 检查是否有OCR所需的所有权限，不满足则去申请
     */
    fun checkRequiredPermissions(activity: Activity): Boolean {
        // Same logic as checkPermissions, applied to the fixed list of camera and storage
        // permissions.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M
            || activity.applicationInfo.targetSdkVersion < Build.VERSION_CODES.M
        ) {
            return true
        }
        var allHasPermission = true
        for (needPermission in requiredPermissions) {
            if (!hasPermission(needPermission)) {
                allHasPermission = false
                break
            }
        }
        if (!allHasPermission) {
            requestPermissions(activity, requiredPermissions)
        }
        return allHasPermission
    }
}
