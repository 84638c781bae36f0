/*
 * Starts a direct phone call only when CALL_PHONE is already granted. Otherwise it asks for the
 * permission and returns without calling, so the call has to be triggered again after the user
 * grants it.
 */
package app.common

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

object CallUtils {

    /**
     * The request code is handed back to the activity's onRequestPermissionsResult.
     */
    private const val REQUEST_CODE_CALL_PHONE = 10111

    // 检查并请求电话权限
    private fun checkCallPermission(activity: Activity): Boolean {
        var hasPermission = false
        val permission = Manifest.permission.CALL_PHONE
        // 检查是否已经授予了CALL_PHONE权限
        if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
            hasPermission = true
        } else {
            // 权限尚未被授予，需要请求。这里使用ActivityCompat.requestPermissions()
            ActivityCompat.requestPermissions(activity, arrayOf(permission), REQUEST_CODE_CALL_PHONE)
        }
        return hasPermission
    }

    // 发起拨打电话请求
    fun callPhone(activity: Activity, phone: String) {
        if (checkCallPermission(activity)) {
            val intent = Intent(Intent.ACTION_CALL)
            // ACTION_CALL dials immediately, without opening the dialer first.
            intent.data = Uri.parse("tel:$phone")
            activity.startActivity(intent)
        }
    }
}
