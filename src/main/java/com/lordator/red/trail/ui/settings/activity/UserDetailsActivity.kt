/*
 * Shows the account screen: the login name, real name and hospital label come from ProjectStore,
 * and three rows lead to face authentication, avatar change and hospital selection. For an avatar
 * change, a permission check comes first, then a two-item PhotoSourceDialog hands off to
 * PhotoPickHelper to open the camera or the gallery. The picked files come back through
 * onActivityResult. Each URL is wrapped in its own UploadImage and pushed through FilePushManager.
 * An UploadCallback bound to that object writes status, progress, the final path and, on error,
 * the next transfer route back into it. The hospital row opens another screen only when the
 * project lists more than one hospital.
 */
package com.lordator.red.trail.ui.settings.activity

import android.content.Intent
import android.view.View
import android.widget.AdapterView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import app.callback2.FileTransferListener
import app.callback2.throttleClick
import app.common.ActivityLauncher
import app.common.AppLog
import app.common.AppConstants.ProjectStore
import app.common.FilePushManager
import app.common.PermissionHelper
import app.common.PhotoPickHelper
import app.common.PushFileRouteType
import app.common2.UploadImage
import com.lordator.anesthesia.R.id as AnesthesiaViewIds
import com.lordator.red.trail.R
import com.lordator.red.trail.R.id as ViewIds
import com.lordator.red.trail.ui.base.activity.BaseActivity
import app.listener.ItemClickAction
import app.dialog.PhotoSourceDialog

// UserDetailsActivity：我的账号页
// 页面内容：
//   - 账号/姓名展示（从 ProjectStore.loginInfo 读取，showAccountInfo()）
//   - 人脸识别入口：跳转 AuthActivity
//   - 切换医院：跳转 HospitalActivity（project.hospitalDDL 多于一个时）
//   - 修改头像：弹出 PhotoSourceDialog → 拍照/相册 → PhotoPickHelper
//             → UploadImage() 推送文件（FilePushManager.pushFromActivity）
class UserDetailsActivity : BaseActivity(), View.OnClickListener {

    override fun getLayoutId(): Int = R.layout.activity_user_details

    /**
     * The same permission check guards showImagePicker; when checkRequiredPermissions returns
     * false, nothing is opened.
     */
    private fun openAuthActivity() {
        // 安全权限判断，如果权限未获取成功则直接退出
        if(!PermissionHelper.instance.checkRequiredPermissions(this)) {
            return
        }
        startActivity(Intent(this, AuthActivity::class.java))
    }

    // 初始化数据
    private fun loadData() {
        showAccountInfo()
        showHospital()
    }

    // 通过 ProjectStore.loginInfo 读取用户信息（账号 loginName + 姓名 realName）
    private fun showAccountInfo(){
        // 显示账号信息
        val loginInfo = ProjectStore.loginInfo
        // A field that is null or empty leaves its label with whatever text the layout already
        // had.
        if (loginInfo != null){
            if (!loginInfo.loginName.isNullOrEmpty()) {
                findViewById<TextView?>(ViewIds.tv_account)?.text = loginInfo.loginName
            }
            if (!loginInfo.realName.isNullOrEmpty()) {
                findViewById<TextView?>(ViewIds.tv_name)?.text = loginInfo.realName
            }
        }
    }
    // 显示所属医院列表
    private fun showHospital(){

        val list = ProjectStore.project?.hospitalDDL
        // A missing project, a null list and an empty list are all handled the same way: the arrow
        // is hidden and the label is cleared.
        if (list.isNullOrEmpty()) {
            findViewById<ImageView?>(ViewIds.iv_hospital_next)?.visibility = View.GONE
            findViewById<TextView?>(ViewIds.tv_hospital)?.text = ""
            return
        }
        // Only the first hospital's name is shown. A list of three whose first name is A gives "A
        // 等" with the arrow shown; a single entry A gives "A" with the arrow hidden.
        val name = list[0].name
        val stringBuffer = StringBuffer()
        if (!name.isNullOrEmpty()) stringBuffer.append(name)
        //下一步图标的隐藏与显示
        if (list.size > 1)  {
            // 不止一个
            stringBuffer.append(" 等")
            findViewById<ImageView?>(ViewIds.iv_hospital_next)?.visibility = View.VISIBLE
        } else {
            // 只有一个
            findViewById<ImageView?>(ViewIds.iv_hospital_next)?.visibility = View.GONE
        }
        findViewById<TextView?>(ViewIds.tv_hospital)?.text = stringBuffer.toString()
    }

    /**
     * Created on the first avatar tap and reused; unlike the logout dialog in the settings screen,
     * its item listener is attached again on every call.
     */
    private var pickerDialog: PhotoSourceDialog? = null
    private fun initToolbar(){
        // 默认显示返回键
        findViewById<Toolbar?>(ViewIds.toolbar)!!.setNavigationIcon(R.drawable.ac_default_back)
        val ac_toolbar = findViewById<Toolbar?>(ViewIds.toolbar)!!
        ac_toolbar.title = ""
        // 显示标题文字
        val tvTitle = findViewById<TextView?>(ViewIds.tv_title)
        tvTitle?.text = "我的账号"
        setSupportActionBar(findViewById(ViewIds.toolbar))
        findViewById<Toolbar?>(ViewIds.toolbar)!!.setNavigationOnClickListener { finish() }
    }

    private fun openHospitalSelect(){
        val list = ProjectStore.project?.hospitalDDL
        // This uses the same rule as showHospital, so taps navigate only when the arrow is
        // visible, that is, when there is more than one hospital.
        if (list != null && list.isNotEmpty()){
            if (list.size > 1){
                ActivityLauncher.startActivity(this, HospitalActivity::class.java)
            }
        }
    }
    // 头像更换：显示 PhotoSourceDialog（拍照/相册），选择后交给 PhotoPickHelper 处理
    private fun showImagePicker() {
        AppLog.logWithTag("updateImagesTag", "updateImages")
        // 安全权限判断，如果权限未获取成功则直接退出
        if(!PermissionHelper.instance.checkRequiredPermissions(this)) {
            return
        }
        if (pickerDialog == null) {
            // Position 0 opens the camera and any other position opens the gallery.
            pickerDialog = PhotoSourceDialog(this, arrayOf("拍照","相册选择"), null)
                .isTitleShow(false)
        }
        pickerDialog?.setOnItemClickListener(object : ItemClickAction{
            override fun onItemClick(parent: AdapterView<*>?, view: View?, position:  Int, id: Long) {
                if (position == 0) {
                    AppLog.logWithTag("patientTag", "patient:拍照")
                    PhotoPickHelper.openCamera(this@UserDetailsActivity)
                } else {
                    AppLog.logWithTag("patientTag", "patient:相册")
                    PhotoPickHelper.openGallery(this@UserDetailsActivity)
                }
                // The dialog is dismissed after the camera or gallery has been launched.
                pickerDialog?.dismiss()
            }
        })
        if (!pickerDialog!!.isShowing) {
            pickerDialog?.show()
        }
    }

    private fun initView(){
        findViewById<LinearLayout?>(ViewIds.ll_renlian_office)?.throttleClick(this)
        findViewById<LinearLayout?>(ViewIds.ll_user_images)?.throttleClick(this)
        findViewById<LinearLayout?>(ViewIds.ll_update_hospital)?.throttleClick(this)
    }
    /**
     * The click rows are wired first, then the toolbar is set up, then the labels are filled from
     * ProjectStore.
     */
    override fun initView2() {
        initView()
        initToolbar()
        loadData()
    }
    // 按 ViewId 分发：人脸识别→AuthActivity，修改头像→PhotoSourceDialog，切换医院→HospitalActivity
    override fun onClick(v: View?) {
        when(v?.id){
            AnesthesiaViewIds.ll_renlian_office->{
                openAuthActivity()
            }
            AnesthesiaViewIds.ll_user_images->{
                showImagePicker()
            }
            AnesthesiaViewIds.ll_update_hospital->{
                openHospitalSelect()
            }
        }
    }

    fun uploadPic(updatePic: UploadImage) {
        // Status and progress are reset to 0 before each push; UploadCallback later sets them to 1
        // and 100 on success, or to 2 and 100 on error. The route passed in is whatever
        // pushFromTypeEnum currently holds.
        updatePic.status = 0
        updatePic.progress = 0

        FilePushManager.pushFromActivity(this, updatePic.url, UploadCallback(updatePic), updatePic.isCheckOriginal,updatePic.pushFromTypeEnum)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only results with request code 188 are handled, and a cancelled result or a result with
        // no data is ignored.
        if (requestCode == 188) {
            if (resultCode == RESULT_OK && data != null) {
                PhotoPickHelper.parseResult(data) { urlList, isCheckOriginal ->
                    if (!urlList.isNullOrEmpty()) {
                        val updatePicList = ArrayList<UploadImage>()
                        // Each URL gets its own UploadImage and its own callback, so several
                        // picked files upload independently of one another.
                        for (url in urlList) {
                            val updatePic = UploadImage().apply {
                                this.url = url
                                this.isCheckOriginal = isCheckOriginal
                            }
                            updatePicList.add(updatePic)
                            AppLog.logWithTag("updateTag", "url:${updatePic.url}")
                            uploadPic(updatePic)
                        }

                    }
                }
            }
        }
    }

    /**
     * A nested class rather than an inner one, so it keeps only the UploadImage it updates and
     * holds no reference to the activity.
     */
    class UploadCallback(private val updatePic: UploadImage) : FileTransferListener {
        override fun onPathReady(path: String) {
            // On success both url and value are set to the returned path, replacing the local file
            // path that was uploaded.
            updatePic.url = path
            updatePic.value = path
            updatePic.status = 1
            updatePic.progress = 100
            AppLog.logWithTag("updateTag", "path:${path}")
        }
        // 上传失败时切换到下一个上传通道
        override fun onError(message: String?) {
            updatePic.status = 2
            updatePic.progress = 100
            // The routes rotate ALI to NET to TEN, and TEN or any other value, null included, goes
            // back to ALI. Starting from ALI, three errors in a row give NET, then TEN, then ALI.
            // The new route is only stored here and takes effect on the next uploadPic call for
            // this object.
            updatePic.pushFromTypeEnum =  when (updatePic.pushFromTypeEnum) {
                PushFileRouteType.PUSH_FILE_TO_ALI -> PushFileRouteType.PUSH_FILE_TO_NET
                PushFileRouteType.PUSH_FILE_TO_NET -> PushFileRouteType.PUSH_FILE_TO_TEN
                else -> PushFileRouteType.PUSH_FILE_TO_ALI
            }
        }
        override fun onProgress(progress: Int) {
            // Progress is stored exactly as the transfer reports it; only onPathReady and onError
            // force it to 100.
            updatePic.progress = progress
        }
    }

}
