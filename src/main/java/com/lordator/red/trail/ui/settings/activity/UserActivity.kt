/*
 * Builds the settings screen: it fills the version and cache labels, wires throttled clicks on
 * five rows to one dispatcher, and refreshes a red dot from MyApp.sdkState each time the screen
 * becomes visible. Clicks lead to a cache clear, opening another screen, a logout confirmation, or
 * an update check. The update check shows a loading dialog, asks UpdateHelper for version info and
 * either opens the update dialog or shows a toast. The logout dialog and the update dialog are
 * both created on first use, stored in fields and reused on later taps.
 */
package com.lordator.red.trail.ui.settings.activity

import android.graphics.Color
import android.view.View
import android.widget.AdapterView
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.lifecycleScope
import app.callback2.throttleClick
import app.common.ActivityLauncher
import app.common.AppLog
import app.common.AppNavigator
import app.common.CacheUtils
import app.common.DensityUtils
import app.common.PermissionHelper
import app.common.ToastUtils
import app.common.UpdateHelper
import app.model3.AppVersionInfo
import com.lordator.anesthesia.R.id as AnesthesiaViewIds
import com.lordator.red.trail.MyApp
import com.lordator.red.trail.R
import com.lordator.red.trail.R.id as ViewIds
import com.lordator.red.trail.ui.base.activity.BaseActivity
import com.lordator.red.trail.ui.weight.UpdateTipsDialog
import app.listener.ItemClickAction
import app.dialog.PhotoSourceDialog

// UserActivity：设置中心页面
// 页面功能：
//   - 清除缓存：CacheUtils.clearCache()，更新缓存大小显示
//   - 关于页：跳转 AboutActivity
//   - 退出登录：弹出确认 Dialog，调用 AppNavigator.forceLogout()
//   - 用户反馈：跳转 FeedbackActivity
//   - APP 版本检测：调用 UpdateHelper.checkUpdate()，有新版显示 UpdateTipsDialog
//   - MyApp.sdkState 大于 0 时显示红点 ig_red
class UserActivity : BaseActivity(), View.OnClickListener {

    /**
     * Created on the first showUpdateDialog call and reused afterwards; its listener is replaced
     * on every call, so the captured downloadUrl is always the one from the latest check.
     */
    private var updateTipsDialog: UpdateTipsDialog? = null

    // 清除缓存：CacheUtils.clearCache()，然后刷新缓存大小显示
    private fun clearCache() {
        CacheUtils.clearCache()
        // The size is read again after clearing instead of being set to a fixed value, so the
        // label shows whatever CacheUtils still reports.
        val cacheSize = CacheUtils.getCacheSize()
        findViewById<TextView?>(ViewIds.tv_cache)?.text = cacheSize
        ToastUtils.show(getString(R.string.clear_success))
    }

    override fun getLayoutId(): Int = R.layout.activity_user

    override fun initView2() {
        initToolbar()
        initView()
    }
    override fun initData() {
        // Each row is looked up null-safely, so a row missing from the layout gets no listener and
        // causes no crash.
        findViewById<RelativeLayout?>(ViewIds.ll_clear_cache)?.throttleClick(this)
        findViewById<RelativeLayout?>(ViewIds.ll_about)?.throttleClick(this)
        findViewById<TextView?>(ViewIds.btn_exit_login)?.throttleClick(this)
        findViewById<RelativeLayout?>(ViewIds.ll_feedback)?.throttleClick(this)
        findViewById<RelativeLayout?>(ViewIds.ll_version)?.throttleClick(this)
    }
    // 按 ViewId 分发点击事件，对应各功能行：清除缓存/关于/退出/反馈/版本检测
    override fun onClick(v: View?) {
        when(v?.id){
            AnesthesiaViewIds.ll_clear_cache->{ clearCache() }
            AnesthesiaViewIds.ll_about->{ ActivityLauncher.startActivity(this, AboutActivity::class.java) }
            AnesthesiaViewIds.btn_exit_login->{ showLogoutDialog() }
            AnesthesiaViewIds.ll_feedback->{ ActivityLauncher.startActivity(this, FeedbackActivity::class.java) }
            AnesthesiaViewIds.ll_version->{ checkVersion() }
        }
    }

    override fun onStart() {
        super.onStart()
        // Running this in onStart rather than once at creation means a change to sdkState made
        // while another screen was on top shows when the user comes back.
        updateRedDot()
    }

    private fun initToolbar(){
        // The toolbar is required here: the !! throws a NullPointerException if the layout has no
        // view with this id.
        val toolbar = findViewById<Toolbar?>(ViewIds.toolbar)!!
        toolbar.setNavigationIcon(R.drawable.ac_default_back)
        val ac_toolbar      = findViewById<Toolbar?>(ViewIds.toolbar)!!
        ac_toolbar.title    = ""
        // 显示标题文字
        val tvTitle = findViewById<TextView?>(ViewIds.tv_title)
        tvTitle?.text = "设置"
        setSupportActionBar(findViewById(ViewIds.toolbar))
        findViewById<Toolbar?>(ViewIds.toolbar)!!.setNavigationOnClickListener { finish() }
    }

    // 根据 MyApp.sdkState 控制 ig_red 红点显示（大于 0 时显示）
    private fun updateRedDot() {
        // For example sdkState 0 or any negative value hides the dot, and 1 or more shows it.
        findViewById<ImageView?>(ViewIds.ig_red)?.visibility = if (MyApp.sdkState > 0) View.VISIBLE else View.GONE
    }

    /**
     * Built on the first logout tap and kept; the item listener is attached only once, when the
     * dialog is created.
     */
    private var dialog: PhotoSourceDialog? = null
    // 退出登录：显示 PhotoSourceDialog 确认 → forceLogout()
    private fun showLogoutDialog() {
        if (dialog == null){
            // The dialog holds a single item, so the listener does not check position, and any
            // item tap logs out.
            dialog = PhotoSourceDialog(this,arrayOf(getString(R.string.log_off)),null)
                .itemTextColor(Color.parseColor("#ff0000"))
                .title(getString(R.string.no_history_will_be_deleted_after_exit))
                .titleTextSize(10f)
                .itemHeight(43f)
            dialog?.setOnItemClickListener(object : ItemClickAction{
                override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                    dialog?.dismiss()
                    // After logging out, finish closes this screen.
                    AppNavigator.forceLogout()
                    finish()
                }

            })
        }
        // The isShowing check keeps a second tap from calling show on a dialog that is already
        // visible.
        if (!dialog!!.isShowing){
            dialog?.show()
        }
    }
    private fun initView(){
        findViewById<TextView?>(ViewIds.tv_versioncode)?.text = DensityUtils.getVersionName()
        findViewById<TextView?>(ViewIds.tv_cache)?.text = CacheUtils.getCacheSize()
    }

    // 检查新版：UpdateHelper.checkUpdate()，有新版显示 showUpdateDialog()，否则 ToastUtils
    private fun checkVersion(){
        // The loading dialog is dismissed in both the success and the failure callback, so it does
        // not stay on screen after either result.
        showLoadingDialog()
        UpdateHelper.checkUpdate(
            scope     = lifecycleScope,
            onSuccess = { verInfoBean: AppVersionInfo?, downloadUrl: String? ->
                dismissLoadingDialog()
                if (verInfoBean != null && downloadUrl?.isNotEmpty() == true) {
                    showUpdateDialog(verInfoBean, downloadUrl)
                } else {
                    ToastUtils.show(getString(R.string.no_version))
                }
            },
            onFail = { msg: String? ->
                dismissLoadingDialog()
                ToastUtils.show(msg)
            }
        )
    }

    // 版本更新弹窗：显示 UpdateTipsDialog，用户确认且有存储权限后 UpdateHelper.downloadFileToUrl()
    private fun showUpdateDialog(verInfoBean: AppVersionInfo, downloadUrl: String) {
        if (updateTipsDialog == null) {
            updateTipsDialog = UpdateTipsDialog(this)
        }
        updateTipsDialog?.setUpdateListener(object : UpdateTipsDialog.UpdateListener {
            override fun onUpdate() {
                val hasPermission = PermissionHelper.instance.checkPermissions(this@UserActivity, UpdateHelper.storagePermissions)
                AppLog.logWithTag("photoTag", "$hasPermission")
                // Without storage permission, onUpdate returns early and leaves the dialog open,
                // so the user can tap update again once permission is granted.
                if (!hasPermission) {
                    return
                }
                updateTipsDialog?.dismiss()
                UpdateHelper.downloadFileToUrl(this@UserActivity,downloadUrl) {}
            }
            override fun onClose() {

            }
        })
        // A dialog that is already visible is dismissed first, then shown again and filled with
        // the new version info.
        if (updateTipsDialog!!.isShowing) {
            updateTipsDialog?.dismiss()
        }
        updateTipsDialog?.show()
        updateTipsDialog?.showMessage(verInfoBean)
    }
}
