/*
 * Runs a screen where the user picks or photographs images for one follow-up visit, uploads each
 * one, and saves the uploaded paths to the server. Launch extras are read into fields by
 * initListener, then initView2 registers the ids with FilePushManager and builds the toolbar, grid
 * and sample images. Picked files go from onActivityResult into PhotoAdapter and uploadPhoto,
 * whose callbacks update each UploadImage's status (0 while uploading, 1 on success, 2 on failure)
 * and progress. Saving goes through validateAndSave, which checks those statuses before
 * submitPictures posts the comma-joined values and returns the new data id to the caller.
 */
package com.lordator.red.trail.ui.picture

import android.app.Activity
import android.content.Intent
import android.view.KeyEvent
import android.view.View
import android.widget.AdapterView
import android.widget.Checkable
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.callback2.FileTransferListener
import app.callback2.MessageResultCallback
import app.callback2.getLastClickTime
import app.callback2.setLastClickTime
import app.common.AppConstants
import app.common.AppLog
import app.common.DensityUtils
import app.common.FilePushManager
import app.common.PermissionHelper
import app.common.PhotoPickHelper
import app.common.PushFileRouteType
import app.common.ToastUtils
import app.common2.UploadImage
import app.common2.VisitRecord
import app.dialog.TipsDialog
import app.network.ApiClient
import app.network.DataRequester
import app.report.ReportDataHelper
import com.flyco.dialog.listener.OnOperItemClickL
import com.flyco.dialog.widget.ActionSheetDialog
import com.lordator.red.trail.R
import com.lordator.red.trail.ui.base.activity.BaseActivity
import com.lordator.red.trail.ui.camera.activity.VideoPlayerActivity
import com.lordator.red.trail.ui.parse.activity.PhotoViewActivity
import com.lordator.red.trail.ui.parse.adapter.PhotoAdapter
import com.luck.picture.lib.decoration.GridSpacingItemDecoration

/**
 * Acts as PhotoAdapter's item listener, so taps on images, the add tile and delete marks arrive in
 * the three on...Click overrides.
 */
class AddFollowUpVisitPictureActivity : BaseActivity(), PhotoAdapter.PhotoItemListener {


    companion object LAUNCHER {
        const val EXTRA_PATIENT_ID = "patient_id"
        const val EXTRA_DATA_ID = "Data_Id"
        const val EXTRA_MANGO_ID = "Mango_Id"
        const val EXTRA_MODULE_ID = "module_id"
        const val EXTRA_VISIT_ID = "visit_id"
        const val EXTRA_IS_EDIT = "IS_EDIT"
        const val EXTRA_TITLE_STR = "title_str"
        const val EXTRA_MENU_NAME = "menu_name"
        const val EXTRA_EDIT_STATUS = "edit_status"

        /**
         * Opens the screen with startActivityForResult, so the caller receives RESULT_OK and a
         * "data_id" extra once submitPictures succeeds; every argument is sent under the matching
         * EXTRA_ key.
         */
        fun start(
            context: Activity,
            requestCode: Int,
            editStatus: Int,
            isEdit: Int,
            titleStr: String?,
            patientId: String?,
            dataId: String?,
            moduleId: String?,
            visitId: String?,
            menuName: String?,
            mangoId: String?
        ) {
            val intent =
                Intent(context, AddFollowUpVisitPictureActivity::class.java).putExtra(
                    EXTRA_IS_EDIT, isEdit
                ).putExtra(EXTRA_TITLE_STR, titleStr)
                    .putExtra(EXTRA_PATIENT_ID, patientId).putExtra(EXTRA_DATA_ID, dataId)
                    .putExtra(EXTRA_MODULE_ID, moduleId).putExtra(EXTRA_VISIT_ID, visitId)
                    .putExtra(EXTRA_MENU_NAME, menuName).putExtra(EXTRA_MANGO_ID, mangoId)
                    .putExtra(EXTRA_EDIT_STATUS, editStatus)
            context.startActivityForResult(intent, requestCode)
        }
    }

    /**
     * These fields hold the launch extras and stay null or at their defaults until initListener
     * copies them from the intent.
     */
    private var patientId: String? = null
    private var dataId: String? = null
    private var mangoId: String? = null
    private var moduleId: String? = null
    private var visitId: String? = null
    /**
     * The defaults 1 and 0 match the fallbacks initListener passes to getIntExtra, so a missing
     * extra leaves the save button visible and editing allowed.
     */
    private var isEdit = 1
    private var titleStr: String? = null
    private var menuName: String? = null
    private var editStatus = 0

    private var photoAdapter: PhotoAdapter? = null
    private var uploadFailDialog: TipsDialog? = null
    private var discardDialog: TipsDialog? = null
    /**
     * Each dialog is created on first use and reused afterwards; its texts and listeners are set
     * again on every show.
     */
    private var pickerDialog: ActionSheetDialog? = null


    private fun initView() {
        setupToolbar()
        setupRecycler()
    }

    /**
     * Sends only items with sourceType 0 and status 1, joined by commas from value. Items with
     * an empty value are skipped.
     */
    private fun submitPictures() {
        // Only the adapter's value field goes into the request; uploadPhoto sets value only after
        // an upload succeeds.
        val images = photoAdapter?.data
        val builder = StringBuffer()
        if (images != null) {
            for (it in images) {
                if (it.itemType == 0 && it.status == 1) {
                    val path = it.value
                    if (!path.isNullOrEmpty()) {
                        builder.append(path).append(",")
                    }
                }
            }
        }
        var pathString = builder.toString()
        if (pathString.isNotEmpty()) {
            // Drops the trailing comma, e.g. values "a" and "b" give "a,b," and then "a,b".
            val index = pathString.lastIndexOf(",")
            pathString = pathString.substring(0, index)
        }
        if (pathString.isEmpty()) {
            ToastUtils.show("未获取到图片信息，请上传图片")
            return
        }
        showLoadingDialog()
        val project = AppConstants.ProjectStore.getProject()

        // The role id comes from the first role of the current project, or is empty when there are
        // no roles or that id is empty.
        val stringBuilderId = StringBuilder()
        val roleList = project?.roleList
        if (roleList == null || roleList.isNullOrEmpty()) {
            stringBuilderId.append("")

        } else {
            val role = roleList[0]
            val id = role.id
            if (id.isNullOrEmpty()) {
                stringBuilderId.append("")
            } else {
                stringBuilderId.append(id)
            }

        }

        val userId = AppConstants.ProjectStore.getLoginInfo()?.userId

        // The request goes through loadWithExtListener, and its subscription is handed to
        // addSubscription from onSubscribe.
        DataRequester.getInstance().loadWithExtListener(ApiClient.getApiService().saveVisit(
            AppConstants.ProjectStore.getProject()?.id, patientId.orEmpty(), mangoId.orEmpty(), dataId.orEmpty(), visitId.orEmpty(),
            moduleId.orEmpty(), userId, stringBuilderId.toString(),
            "", "1", pathString, "", "", "", -1),

            object : MessageResultCallback<VisitRecord?> {
                override fun onError(error: String?) {
                    dismissLoadingDialog()
                    ToastUtils.show(error)
                }

                override fun onSubscribe(d: io.reactivex.disposables.Disposable?) {
                    addSubscription(d)
                }

                // On success the screen closes and hands the returned dataId back to the launching
                // activity.
                override fun onSuccessWithMessage(data: VisitRecord?, message: String?) {
                    dismissLoadingDialog()

                    val intent = Intent()
                    intent.putExtra("data_id", data?.dataId)
                    setResult(RESULT_OK, intent)
                    finish()
                }
            })

    }

    /**
     * Counts every adapter item whose itemType is not 1, uploaded or not; 0 is returned for a null
     * or empty list.
     */
    private fun countPendingPhotos(): Int {
        val uploadImages = photoAdapter?.data
        if (uploadImages.isNullOrEmpty()) return 0
        var count = 0
        for (i in uploadImages.indices) {
            if (uploadImages[i].itemType != 1) {
                count++
            }
        }
        return count
    }

    private fun updateViews() {
        val ivRight = findViewById<TextView>(R.id.tv_right)
        // The save button is hidden when isEdit is 0 or editStatus is 3.
        ivRight?.visibility = if (isEdit == 0 || editStatus == 3) View.GONE else View.VISIBLE

        val tvTishi = findViewById<TextView>(R.id.tv_tishi)
        if (titleStr.isNullOrEmpty()) {
            tvTishi?.visibility = View.GONE
        } else {
            tvTishi?.text = titleStr
            tvTishi?.visibility = View.VISIBLE
        }
        // Clears the grid before rebuilding the sample images, so each call starts from an empty
        // adapter.
        photoAdapter?.setData(null)
        initPhotoData()
    }


    private val photoPaths: MutableList<String> = ArrayList()
    private var titles: MutableList<String> = ArrayList()


    /**
     * Builds three sample asset images paired with three title strings, then keeps only the one
     * whose title matches menuName.
     */
    private fun initPhotoData() {
        photoPaths.clear()
        titles.clear()
        for (index in 0..2) {
            photoPaths.add("file:///android_asset/${index}.jpg")
        }
        titles.add(getString(R.string.liver_function_test))
        titles.add(getString(R.string.renal_function_test))
        titles.add(getString(R.string.blood_outine))

        var match = false
        if (!menuName.isNullOrEmpty()) {
            // Names longer than four characters are cut to their first three characters; a name of
            // up to four characters is used whole.
            val s = if (menuName!!.length > 4) menuName!!.substring(
                0,
                3
            ) else menuName
            for (i in titles.indices) {
                val logString = "initImageName: $s"

                // On the first title containing that prefix, only that title (replaced by the full
                // menuName) and its sample path are kept, and the loop stops.
                if (titles[i].contains(s!!)) {
                    titles.clear()
                    titles.add(menuName!!)
                    val first = photoPaths[i]
                    photoPaths.clear()
                    photoPaths.add(first)
                    match = true
                    break
                }
            }
        }
        // The sample preview row is shown only when a title matched.
        findViewById<LinearLayout>(R.id.ll_scfl)?.visibility =
            if (match) View.VISIBLE else View.GONE
    }

    private fun setupRecycler() {
        val recPicture = findViewById<RecyclerView>(R.id.rec_picture)
        // A four-column grid with 8 dp spacing between cells.
        recPicture?.layoutManager = GridLayoutManager(this, 4)
        recPicture?.addItemDecoration(
            GridSpacingItemDecoration(
                4, DensityUtils.dp2px(8f), false
            )
        )
        photoAdapter = PhotoAdapter()
        photoAdapter?.setDoubtFlag(true)
        photoAdapter?.setItemListener(this)

        recPicture?.adapter = photoAdapter
    }

    private fun setupToolbar() {
        val toolbar = findViewById<Toolbar?>(R.id.toolbar)
        toolbar?.setNavigationIcon(R.drawable.ac_default_back)
        toolbar?.title = ""
        setSupportActionBar(toolbar)
        toolbar?.setNavigationOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                handleBack()
            }
        })

        val tvTitle = findViewById<TextView>(R.id.tv_title)
        tvTitle?.text = String.format(getString(R.string.upload_pics), menuName)

        val tvRight = findViewById<TextView>(R.id.tv_right)
        tvRight?.text = "保存"
        tvRight?.setOnClickListener(View.OnClickListener { v: View? ->
            val eventTime = System.currentTimeMillis()
            // Debounces taps: a click counts only if more than 300 ms have passed since the last
            // accepted one, unless the view is Checkable.
            if (eventTime - getLastClickTime(tvRight) > 300 || tvRight is Checkable) {
                setLastClickTime(tvRight, eventTime)
                validateAndSave()
            }
        })
    }

    private fun handleBack() {
        when {
            // Leaving with any non-itemType-1 item in the grid asks for confirmation first;
            // onKeyDown applies the same rule to the hardware back key.
            countPendingPhotos() > 0 -> {
                showDiscardDialog()
            }

            else -> {
                finish()
            }
        }
    }

    /**
     * Does nothing for a null or empty list.
     */
    private fun uploadPhotos(addImage: List<UploadImage>?) {

        if (addImage.isNullOrEmpty()) {
            return
        }

        for (pushFile in addImage) {
            if (pushFile.itemType == 0) {
                // Only items of itemType 0 whose status is neither 1 (uploaded) nor 0 (uploading)
                // are sent.
                if (pushFile.status != 1 && pushFile.status != 0) {
                    uploadPhoto(pushFile)
                }
            }
        }

    }

    private fun validateAndSave() {
        val imageUrl = photoAdapter?.data
        // A list with a single entry is rejected the same way as an empty one.
        if (imageUrl.isNullOrEmpty() || imageUrl.size == 1) {
            ToastUtils.show("请添加图片后，再重新保存")
            return
        }
        // computeImageStatus chooses the branch: 1 and 2 only show a message, -1 asks whether to
        // go on despite failed uploads, and any other value submits at once.
        when (ReportDataHelper.computeImageStatus(imageUrl)) {
            1 -> {
                ToastUtils.show(getString(R.string.can_not_save_pic))
            }

            2 -> {
                ToastUtils.show(getString(R.string.is_uploading_pic))
            }

            -1 -> {
                showUploadFailDialog()
            }

            else -> {
                submitPictures()
            }
        }
    }

    private fun showUploadFailDialog() {
        if (uploadFailDialog == null) {
            uploadFailDialog = TipsDialog(this)
        }
        uploadFailDialog?.setCanceledOnTouchOutside(false)
        uploadFailDialog?.updateContent(getString(R.string.some_pics_upload_failed))
        // Confirming saves anyway, and submitPictures then sends only the items that reached
        // status 1.
        uploadFailDialog?.setConfirmListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                uploadFailDialog?.dismiss()
                submitPictures()
            }
        })
        uploadFailDialog?.updateCancelText("取消")
        uploadFailDialog?.updateConfirmText("继续")
        uploadFailDialog?.setShowCancel(true)
        if (!uploadFailDialog!!.isShowing) {
            uploadFailDialog?.show()
        }
    }

    private fun showDiscardDialog() {
        if (discardDialog == null) {
            discardDialog = TipsDialog(this)
        }
        discardDialog?.setCanceledOnTouchOutside(false)
        discardDialog?.updateContent("是否放弃本次填写？")
        discardDialog?.setConfirmListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                discardDialog?.dismiss()
                finish()
            }
        })
        discardDialog?.updateCancelText(getString(R.string.cancel))
        discardDialog?.updateConfirmText(getString(R.string.confirm))
        discardDialog?.setShowCancel(true)
        if (!discardDialog!!.isShowing) {
            discardDialog?.show()
        }
    }

    private fun showPickerDialog() {
        if (!PermissionHelper.checkRequiredPermissions(this)) {
            return
        }
        // Caps each pick at 9 images and the grid at 16 items, e.g. 10 items already present leave
        // min(6, 9) = 6, and 16 or more give 0 and a message.
        val maxPickCount = 9
        // at most 16 pictures in total
        val remaining = 16 - countPendingPhotos()
        val allowed = if (remaining < maxPickCount) remaining else maxPickCount
        if (allowed <= 0) {
            ToastUtils.show("选择照片已达到最高数量")
            return
        }
        if (pickerDialog == null) {
            pickerDialog = ActionSheetDialog(this, arrayOf<String>("拍照", "相册选择"), null)
                .isTitleShow(false)
        }
        // The listener is set again on every call so it captures the current allowed count, even
        // though the dialog itself is cached.
        pickerDialog?.setOnOperItemClickL(object : OnOperItemClickL {
            override fun onOperItemClick(
                parent: AdapterView<*>?,
                view: View?,
                position: Int,
                id: Long
            ) {
                // Position 0 opens the camera; any other position opens the album limited to
                // allowed images.
                if (position == 0) {
                    AppLog.logWithTag("patientTag", "patient:拍照")
                    PhotoPickHelper.takePhoto(
                        this@AddFollowUpVisitPictureActivity
                    )
                } else {
                    AppLog.logWithTag("patientTag", "patient:相册")
                    PhotoPickHelper.pickAlbum(
                        this@AddFollowUpVisitPictureActivity,
                        maxSelectNum = allowed
                    )
                }
                pickerDialog?.dismiss()
            }
        })
        if (!pickerDialog!!.isShowing) {
            pickerDialog?.show()
        }
    }

    override fun initListener() {
        val intent = intent
        patientId = intent.getStringExtra(EXTRA_PATIENT_ID)
        dataId = intent.getStringExtra(EXTRA_DATA_ID)
        mangoId = intent.getStringExtra(EXTRA_MANGO_ID)
        moduleId = intent.getStringExtra(EXTRA_MODULE_ID)
        visitId = intent.getStringExtra(EXTRA_VISIT_ID)
        // Extras missing from the intent fall back to 1 for isEdit and 0 for editStatus.
        isEdit = intent.getIntExtra(EXTRA_IS_EDIT, 1)
        titleStr = intent.getStringExtra(EXTRA_TITLE_STR)
        menuName = intent.getStringExtra(EXTRA_MENU_NAME)
        editStatus = intent.getIntExtra(EXTRA_EDIT_STATUS, 0)
    }

    override fun initData() {
        super.initData()

        val view = findViewById<LinearLayout>(R.id.ll_scfl)
        view?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val eventTime = System.currentTimeMillis()
                if (eventTime - getLastClickTime(view) > 300 || view is Checkable) {
                    setLastClickTime(view, eventTime)
                    // Opens the viewer on the sample images, with video paths left out.
                    val imgsUrl=ArrayList<String>()

                    for (image in photoPaths) {
                        if(!DensityUtils.isVideo(image)){
                            imgsUrl.add(image)
                        }
                    }

                    PhotoViewActivity.start(this@AddFollowUpVisitPictureActivity, 0, imgsUrl)
                }
            }
        })
    }

    override fun initView2() {
        // These ids come from initListener, so they must have been read before this runs;
        // onDestroy clears them.
        FilePushManager.setIds(dataId, patientId, visitId, moduleId)
        initView()
        updateViews()
    }

    override fun getLayoutId(): Int = R.layout.activity_add_follow_up_visit_picture

    override fun onItemClick(position: Int) {

        val imgsUrl = ArrayList<String>()
        // Taps outside the adapter's range or on non-UploadImage items are ignored.
        val uploadImage = photoAdapter?.getItemAt(position) as? UploadImage ?: return
        // Prefers url over value. An item with neither is ignored.
        val clickPath = when {
            !uploadImage.url.isNullOrEmpty() -> uploadImage.url
            !uploadImage.value.isNullOrEmpty() -> uploadImage.value
            else -> ""
        }
        if (clickPath.isNullOrEmpty()) return
        // Videos open in the player; only still images go to the gallery viewer.
        if (DensityUtils.isVideo(clickPath)) {
            VideoPlayerActivity.start(this, clickPath)
            return
        }
        val all = photoAdapter?.data

        if (all != null) {
            for (image in all) {
                // Builds the gallery list with the same url-first rule as the tapped item, leaving
                // out videos and items of itemType 1.
                if (image.itemType != 1) {
                    val thumb = image.url
                    val url = image.value
                    if (!thumb.isNullOrEmpty() && !DensityUtils.isVideo(thumb)) {
                        imgsUrl.add(thumb)
                    } else if (!url.isNullOrEmpty() && !DensityUtils.isVideo(url)) {
                        imgsUrl.add(url)
                    }
                }
            }
            // If the same path occurs twice the last match wins; a path not in the list opens the
            // viewer at index 0.
            var startIndex = 0
            for (k in imgsUrl.indices) {
                if (imgsUrl[k] == clickPath) {
                    startIndex = k
                }
            }
            PhotoViewActivity.start(this, startIndex, imgsUrl)
        }
    }

    override fun onAddClick() {
        // editStatus 3 makes the screen read-only, so no new pictures can be added.
        if (editStatus != 3) {
            showPickerDialog()
        } else ToastUtils.show("当前页面不可编辑")
    }

    override fun onDeleteClick(position: Int) {
        val uploadImage = (photoAdapter?.getItemAt(position) as? UploadImage)
        // A missing item or one still uploading (status 0) cannot be deleted.
        val status = uploadImage?.status ?: 0
        if (status == 0) return
        photoAdapter?.removeItem(position)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful result for request code 188 carrying data is handled.
        if (requestCode == 188 && resultCode == Activity.RESULT_OK && data != null) {
            PhotoPickHelper.onPickResult(data) { picks: List<String>?, pick: Boolean ->
                if (picks.isNullOrEmpty()) return@onPickResult
                val addImage: MutableList<UploadImage> =
                    ArrayList<UploadImage>()
                for (url in picks) {
                    val updateImage = UploadImage()
                    // Each picked path becomes a new UploadImage with the picker's flag as
                    // isCheckOriginal; all are appended to the grid and then passed to
                    // uploadPhotos.
                    updateImage.isCheckOriginal = pick
                    updateImage.url = url
                    addImage.add(updateImage)

                    AppLog.logWithTag("updateTag", "url:$url")
                }
                photoAdapter?.appendItems(addImage)
                uploadPhotos(addImage)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        FilePushManager.clearIds()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK && countPendingPhotos() > 0) {
            showDiscardDialog()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    fun uploadPhoto(updatePic: UploadImage) {
        // Status 0 with progress 0 marks the item as uploading, which blocks deletion and a second
        // upload from uploadPhotos.
        updatePic.status = 0
        updatePic.progress = 0
        photoAdapter?.notifyItemChanged2(updatePic)
        FilePushManager.pushFromActivity(this, updatePic.url, object : FileTransferListener {
            // On success both url and value take the returned path, and status 1 lets
            // submitPictures include it.
            override fun onPathReady(path: String) {
                updatePic.url = path
                updatePic.value = path
                updatePic.status = 1
                updatePic.progress = 100
                AppLog.logWithTag("updateTag", "path:$path")
                photoAdapter?.notifyItemChanged2(updatePic)
            }


            // A failed item gets status 2, so a later uploadPhotos call sends it again.
            override fun onError(errorCode: String?) {
                updatePic.status = 2
                updatePic.progress = 100
                // switch to the next upload route for the retry
                updatePic.pushFromTypeEnum =
                    when (updatePic.pushFromTypeEnum){
                        // The route cycles NET to TEN, TEN or any other to ALI, and ALI to NET,
                        // e.g. an item starting on NET tries TEN, then ALI, then NET again.
                        PushFileRouteType.PUSH_FILE_TO_NET -> PushFileRouteType.PUSH_FILE_TO_TEN
                        PushFileRouteType.PUSH_FILE_TO_ALI -> PushFileRouteType.PUSH_FILE_TO_NET
                        else -> PushFileRouteType.PUSH_FILE_TO_ALI
                    }


                photoAdapter?.notifyItemChanged2(updatePic)
            }

            // Each progress report redraws just this item through notifyItemChanged2.
            override fun onProgress(percent: Int) {
                updatePic.progress = percent
                photoAdapter?.notifyItemChanged2(updatePic)
            }
        }, updatePic.isMosaic, updatePic.pushFromTypeEnum)


    }

}
