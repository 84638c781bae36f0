/*
 * Checks for a newer app version as soon as the screen is built, shows UpdateTipsDialog when one
 * exists, and otherwise shows a toast and stays open. Updating needs the storage permissions in
 * UpdateHelper.storagePermissions; when the download completes the activity finishes. Closing the
 * dialog also finishes it.
 */
package com.lordator.red.trail.ui.main.activity

import androidx.lifecycle.lifecycleScope
import com.lordator.red.trail.R
import com.lordator.red.trail.ui.base.activity.BaseActivity
import com.lordator.red.trail.ui.weight.UpdateTipsDialog
import app.common.AppLog
import app.common.PermissionHelper
import app.common.ToastUtils
import app.common.UpdateHelper
import app.model3.AppVersionInfo

class UpdateDownActivity : BaseActivity() {

    private var updateDialog: UpdateTipsDialog? = null

    override fun getLayoutId(): Int = R.layout.activity_update_down

    override fun initView2() {
        checkUpdate()
    }

    private fun showUpdateDialog(verInfoBean: AppVersionInfo, installUrl: String?) {
        // One dialog is reused across calls, but its listener is replaced each time so it captures
        // the current installUrl.
        if (updateDialog == null) {
            updateDialog = UpdateTipsDialog(this)
        }
        updateDialog?.setUpdateListener(object : UpdateTipsDialog.UpdateListener {

            override fun onUpdate() {
                val check = PermissionHelper.checkPermissions(
                    this@UpdateDownActivity,
                    UpdateHelper.storagePermissions
                )
                AppLog.logWithTag("photoTag", "$check")
                // Without the permissions the dialog stays open, so the user can tap update again.
                if (!check) {
                    return
                }
                updateDialog?.dismiss()
                UpdateHelper.downloadFileToUrl(this@UpdateDownActivity, installUrl) {
                    finish()
                }
            }

            override fun onClose() {
                finish()
            }
        })

        // An already showing dialog is dismissed first so that show and showMessage start fresh.
        if (updateDialog!!.isShowing) {
            updateDialog?.dismiss()
        }

        updateDialog?.show()
        updateDialog?.showMessage(verInfoBean)
    }

    private fun checkUpdate() {
        showLoadingDialog()
        UpdateHelper.checkUpdate(lifecycleScope, { verInfoBean, installUrl ->
            dismissLoadingDialog()
            // Missing version info or an empty install URL counts as no update, and the no_version
            // text is shown.
            if (verInfoBean == null || installUrl.isNullOrEmpty()) {
                ToastUtils.show(getString(R.string.no_version))
            } else {
                showUpdateDialog(verInfoBean, installUrl)
            }
        }, { msg ->
            dismissLoadingDialog()
            ToastUtils.show(msg)
        })
    }

}
