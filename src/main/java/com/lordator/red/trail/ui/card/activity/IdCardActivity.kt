/*
 * Runs a two-photo identity card capture flow that feeds an add-patient screen. A tap on either
 * card image opens a source chooser, and the chosen side is kept in pendingSide so the camera or
 * album result reaches the right preview and IdCardRecognizer. Recognizing the front side fills
 * name, ID number, ethnicity and address. validateAndSubmit requires those four fields along with
 * both local photo paths. Submission uploads the front photo, then the reverse photo, then passes
 * both remote URLs as JSON plus the recognized fields to PatientIntentLauncher and closes the
 * activity, while a toolbar action skips photos and opens manual entry.
 */
package com.lordator.red.trail.ui.card.activity

import android.Manifest
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.AdapterView
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.cardview.widget.CardView
import app.callback2.FileTransferListener
import app.callback2.IdCardListener
import app.callback2.throttleClick
import app.common.ActivityLauncher
import app.common.AppConstants
import app.common.AppLog
import app.common.FilePushManager
import app.common.IdCardRecognizer
import app.common.PermissionHelper
import app.common.PhotoPickHelper
import app.common.PushFileRouteType
import app.common.ToastUtils
import app.config.AppPreferences
import app.config.JsonHelper
import app.dialog.customdes.CustomDesDialog
import app.model4.PatientApproval
import app.patient.intake.PatientIntentLauncher
import com.lordator.red.trail.R
import com.lordator.red.trail.ui.base.activity.BaseActivity
import com.lordator.red.trail.ui.camera.activity.CameraActivity
import com.bumptech.glide.Glide
import app.listener.ItemClickAction
import app.dialog.PhotoSourceDialog

/**
 * Implements View.OnClickListener so every click handler registered in initData is sent to the
 * single onClick below.
 */
class IdCardActivity : BaseActivity(), View.OnClickListener {

    /**
     * Checked before the camera opens; if the check fails the camera is not started and the
     * pending side is cleared.
     */
    private val permissions = arrayOf(
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.CAMERA
    )

    /**
     * Local file paths of the chosen photos. Both must be non-empty before upload, and each is
     * replaced whenever a new photo arrives for its side.
     */
    private var frontPath: String? = null
    private var reversePath: String? = null

    /**
     * Set only by a front-side recognition and cleared when a new front photo is chosen, so values
     * from an earlier card never pass validation.
     */
    private var ethnicity: String? = null
    private var name: String? = null
    private var idNumber: String? = null
    private var address: String? = null

    /**
     * Shows CustomDesDialog only on the first opening, because the preference flag is set right
     * after the dialog is shown.
     */
    override fun initView2() {
        initView()
        initPageData()
        //判断是否第一次使用身份证识别
        if (AppPreferences.isFirstOpenIdCard()) {
            CustomDesDialog(this).show()
            AppPreferences.setOpenedIdCard()
        }
    }

    private fun initView() {
        initToolbar()
    }

    private fun initPageData() {
    }

    /**
     * Registers this activity, through throttleClick, as the listener for both card images, the
     * submit card and the manual-entry text.
     */
    override fun initData() {
        super.initData()
        findViewById<ImageView>(R.id.iv_front)?.throttleClick(this)
        findViewById<ImageView>(R.id.iv_reverse)?.throttleClick(this)
        findViewById<CardView>(R.id.card_push)?.throttleClick(this)
        findViewById<TextView>(R.id.tv_right)?.throttleClick(this)
    }

    override fun getLayoutId(): Int = R.layout.activity_id_card

    private fun initToolbar() {
        findViewById<Toolbar>(R.id.toolbar).setNavigationIcon(R.drawable.ac_default_back)
        findViewById<Toolbar>(R.id.toolbar).title = ""
        setSupportActionBar(findViewById(R.id.toolbar))
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }
        })
        findViewById<ImageView>(R.id.iv_right)?.visibility = View.GONE
        findViewById<TextView>(R.id.tv_right)?.visibility = View.VISIBLE
        findViewById<TextView>(R.id.tv_right)?.text = "手工录入"
        findViewById<TextView>(R.id.tv_title)?.text = "身份证认证"
    }

    /**
     * Dispatches by view id; any id not listed here is ignored.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            com.lordator.anesthesia.R.id.iv_front -> {
                showPhotoChooser(sideFront)
            }

            com.lordator.anesthesia.R.id.iv_reverse -> {
                showPhotoChooser(sideReverse)
            }

            com.lordator.anesthesia.R.id.card_push -> {
                validateAndSubmit()
            }

            com.lordator.anesthesia.R.id.tv_right -> {
                openAddPatient()
            }
        }
    }

    //处理图片上传
    private fun uploadFrontImage() {
        // The loading dialog stays up across both uploads. It is dismissed only when the reverse
        // upload finishes or either upload fails.
        showLoadingDialog()
        FilePushManager.pushFromActivity(
            activity = this, imagePath = frontPath, ossPushListener = object : FileTransferListener {
                override fun onPathReady(path: String) {
                    // The uploads run one after another: the reverse upload starts only once the
                    // front path is ready, and it carries the front URL along.
                    uploadReverseImage(path)
                }

                override fun onProgress(progress: Int) {

                }

                override fun onError(message: String?) {
                    dismissLoadingDialog()
                    ToastUtils.show(message)
                }

            }, isOriginal = false, pushFromType = PushFileRouteType.PUSH_FILE_TO_ALI
        )
    }

    /**
     * Second step of the upload chain. On success it hands both remote URLs to submitPatient; on
     * failure it shows the message and stops, leaving the local paths in place so the user can
     * submit again.
     */
    private fun uploadReverseImage(frontUrl: String) {
        FilePushManager.pushFromActivity(
            activity = this, imagePath = reversePath, ossPushListener = object : FileTransferListener {
                override fun onPathReady(path: String) {
                    dismissLoadingDialog()
                    //拼接成身份证信息
                    submitPatient(frontUrl, path)
                }

                override fun onProgress(progress: Int) {

                }

                override fun onError(message: String?) {
                    dismissLoadingDialog()
                    ToastUtils.show(message)
                }

            }, isOriginal = false, pushFromType = PushFileRouteType.PUSH_FILE_TO_ALI
        )
    }

    /**
     * The checks run in order, so only the first missing item is reported: front photo, then
     * reverse photo, then the four recognized fields.
     */
    private fun validateAndSubmit() {
        if (frontPath.isNullOrEmpty()) {
            ToastUtils.show("请上传正面身份证")
            return
        }
        if (reversePath.isNullOrEmpty()) {
            ToastUtils.show("请上传反面身份证")
            return
        }
        // Rejects a card whose front was never recognized or was recognized with any of the four
        // fields empty.
        if (address.isNullOrEmpty() || ethnicity.isNullOrEmpty() || name.isNullOrEmpty() || idNumber.isNullOrEmpty()) {
            ToastUtils.show("请上传正确的身份证")
            return
        }
        uploadFrontImage()

    }

    /**
     * The side that is waiting for a photo: sideFront, sideReverse, or -1 when nothing is pending.
     * It is set when a source is chosen and reset to -1 after recognition finishes or fails, or
     * when a pick returns no photo.
     */
    private var pendingSide: Int = -1

    private var photoDialog: PhotoSourceDialog? = null

    /**
     * The dialog is created once and reused. Its item listener is replaced on every call so the
     * captured side matches the image just tapped.
     */
    private fun showPhotoChooser(side: Int) {
        if (photoDialog == null) {
            photoDialog =
                PhotoSourceDialog(this, arrayOf("拍照", "相册选择"), null).isTitleShow(false)
        }

        photoDialog?.setOnItemClickListener(object : ItemClickAction {
            override fun onItemClick(
                parent: AdapterView<*>?,
                view: View?,
                position: Int,
                id: Long
            ) {
                pendingSide = side
                // Position 0, the first entry, opens the camera; any other position opens the
                // album picker.
                if (position == 0) {
                    AppLog.logWithTag("patientTag", "patient:拍照")
                    startCamera(side)
                } else {
                    AppLog.logWithTag("patientTag", "patient:相册")
                    PhotoPickHelper.openAlbum(this@IdCardActivity)
                }
                photoDialog?.dismiss()
            }

        })
        // Avoids calling show again while the reused dialog is already visible.
        if (!photoDialog!!.isShowing) {
            photoDialog?.show()
        }
    }

    /**
     * Both sides start the camera with the same arguments. Which side the result belongs to is
     * known only from pendingSide when onActivityResult runs.
     */
    private fun startCamera(type: Int) {
        pendingSide = type
        if (!PermissionHelper.checkPermissions(this, permissions)) {
            ToastUtils.show("未获取到相关权限")
            pendingSide = -1
            return
        }
        when (pendingSide) {
            sideFront -> CameraActivity.start(this, 0, requestCodeCamera)
            sideReverse -> CameraActivity.start(this, 0, requestCodeCamera)
            else -> {}
        }
    }

    /**
     * 身份证识别
     */
    private fun recognizeIdCard(urls: List<String>?) {
        // Only the first URL is recognized. A null or empty list does nothing and leaves
        // pendingSide unchanged.
        if (urls.isNullOrEmpty()) {
            return
        }
        showLoadingDialog()
        // The boolean tells the recognizer whether this is the front side, and it is read from
        // pendingSide at call time.
        IdCardRecognizer.recognize(this, pendingSide == sideFront, urls[0],
            object : IdCardListener {
                override fun onIdCardRead(
                    name: String?,
                    idNumber: String?,
                    ethnicity: String?,
                    address: String?
                ) {
                    // Switches to the UI thread before touching the dialog, the fields and the
                    // toast.
                    runOnUiThread {
                        dismissLoadingDialog()
                        // Only the front side carries name, ID number, ethnicity and address. A
                        // reverse recognition is run but its fields are discarded.
                        if (pendingSide == sideFront) {
                            this@IdCardActivity.name = name
                            this@IdCardActivity.ethnicity = ethnicity
                            this@IdCardActivity.idNumber = idNumber
                            this@IdCardActivity.address = address
                        }
                        // Clearing the side after each result means a later photo result that
                        // arrives without a new chooser selection is dropped by handleImages.
                        pendingSide = -1
                    }
                }

                override fun onError(message: String?) {
                    runOnUiThread {
                        dismissLoadingDialog()
                        ToastUtils.show(message)
                        pendingSide = -1
                    }
                }

            })
    }

    /**
     * 拼接成身份证信息跳转
     */
    private fun submitPatient(personUrl: String, nationalUrl: String) {
        // Only the first menu group and its first menu item are used. A missing config, an empty
        // group list or an empty menu list shows the config-empty toast and submits nothing.
        val config = AppConstants.ConfigStore.config?.menuGroups
        if (config.isNullOrEmpty()) {
            ToastUtils.show(getString(R.string.config_is_empty))
            return
        }
        val menu = config[0].menuList
        if (menu.isNullOrEmpty()) {
            ToastUtils.show(getString(R.string.config_is_empty))
            return
        }
        // Holds two entries in fixed order: the front image URL first, then the reverse image URL.
        val imgList = ArrayList<PatientApproval>()
        val img1 = PatientApproval()
        img1.imgUrl = personUrl
        val img2 = PatientApproval()
        img2.imgUrl = nationalUrl
        imgList.add(img1)
        imgList.add(img2)
        val json = JsonHelper.getInstance().listToJson(imgList)
        val item = menu[0]

        // isShowPhoto is false only when the item's activeName is exactly "edit". The four
        // recognized fields and three empty strings follow positionally after the named arguments.
        PatientIntentLauncher.startAddPatientWithIdCare(
            this,
            imgStr = json,
            moduleId = item.moduleId,
            visitId = item.visitId,
            activityName = item.activeName,
            addNewPatient = true,
            isShowPhoto = item.activeName != "edit",
            title = getString(R.string.add_patient),
            name, idNumber, ethnicity, address, "", "", ""
        )
        // Finishing after the launch means going back from the add-patient screen does not return
        // to this activity.
        finish()
    }

    /**
     * Uses the same config lookup as submitPatient, but opens the add-patient screen with no
     * photos or recognized data and passes the item's ocrSupplier.
     */
    private fun openAddPatient() {
        val config = AppConstants.ConfigStore.config?.menuGroups
        if (config.isNullOrEmpty()) {
            ToastUtils.show(getString(R.string.config_is_empty))
            return
        }
        val menu = config[0].menuList
        if (menu.isNullOrEmpty()) {
            ToastUtils.show(getString(R.string.config_is_empty))
            return
        }
        val item = menu[0]
        PatientIntentLauncher.startAddPatientSimple(
            this,
            item.moduleId,
            item.visitId,
            "",
            "",
            item.activeName,
            addNewPatient = true,
            isShowPhoto = item.activeName != "edit",
            title = getString(R.string.add_patient),
            patientName = "",
            patientNumber = "",
            visitName = "",
            ocrSupplier = item.ocrSupplier
        )
        finish()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The camera result carries the saved path under result_path_data. A missing or empty path
        // clears the pending side and shows a failure toast.
        if (requestCode == requestCodeCamera && data != null && resultCode == RESULT_OK) {
            val url = data.getStringExtra("result_path_data")
            if (url.isNullOrEmpty()) {
                pendingSide = -1
                ToastUtils.show("选择照片失败")
                return
            }
            handleImages(mutableListOf<String>(url))
            return
        }
        // 188: album picker request code
        if (requestCode == 188 && resultCode == RESULT_OK && data != null) {
            // An empty album result is treated like a failed pick, so the pending side is cleared.
            PhotoPickHelper.parseResult(data) { result, _ ->
                if (result.isNullOrEmpty()) {
                    pendingSide = -1
                    ToastUtils.show("选择照片失败")
                    return@parseResult
                }
                handleImages(result)
            }
        }
    }

    /**
     * Uses only the first path. When pendingSide is -1 the image is dropped without updating any
     * preview.
     */
    private fun handleImages(url: List<String>?) {
        if (url.isNullOrEmpty()) {
            return
        }
        AppLog.logWithTag("cardTag", "type:${pendingSide}")
        when (pendingSide) {
            sideFront -> {
                frontPath = url[0]
                // Clears the front fields before recognizing, so a failed recognition of a new
                // front photo blocks submission instead of keeping the previous card's data.
                name = null; idNumber = null; ethnicity = null; address = null
                findViewById<ImageView>(R.id.iv_front)?.let {
                    Glide.with(this).load(url[0])
                        .into(it)
                }
                recognizeIdCard(url)
            }

            sideReverse -> {
                reversePath = url[0]
                findViewById<ImageView>(R.id.iv_reverse)?.let {
                    Glide.with(this).load(url[0])
                        .into(it)
                }
                // If this recognition fails only a toast is shown; reversePath is already set, so
                // the reverse photo still counts during validation.
                recognizeIdCard(url)
            }

            else -> {}
        }

    }

    /**
     * sideFront and sideReverse are the values stored in pendingSide, and requestCodeCamera
     * identifies the camera result in onActivityResult.
     */
    companion object {

        const val sideFront: Int = 0

        const val sideReverse: Int = 1

        const val requestCodeCamera = 1002

        fun start(context: Context) {
            ActivityLauncher.startActivity(context, IdCardActivity::class.java)
        }
    }
}
