/*
 * An Android screen for editing the pictures attached to one follow-up visit record. The companion
 * start packs ids and options into intent extras, and initListener reads them back into fields.
 * initView2 relies on those fields: it registers the ids with FilePushManager, builds the toolbar
 * and photo grid, then loads previously saved paths into the adapter. Photos from the camera or
 * album arrive in onActivityResult, are appended to the adapter and are uploaded one by one, with
 * progress and status written back onto each UploadImage. Save checks upload status, joins the
 * uploaded URLs and sends them through saveVisit. Adding or deleting sets modified, which routes
 * back navigation through a discard confirmation.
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

import app.common2.UploadImage
import app.common2.VisitRecord
import app.callback2.FileTransferListener
import app.callback2.MessageResultCallback
import app.callback2.getLastClickTime
import app.callback2.setLastClickTime
import app.common.AppConstants.ProjectStore
import app.common.AppLog
import app.common.DensityUtils
import app.common.FilePushManager
import app.common.PermissionHelper
import app.common.PhotoPickHelper
import app.common.PushFileRouteType
import app.common.ToastUtils
import app.config.JsonHelper
import app.dialog.TipsDialog
import app.listener.ItemClickAction
import app.network.ApiClient
import app.network.DataRequester
import com.google.gson.reflect.TypeToken as GsonTypeToken
import io.reactivex.disposables.Disposable
import app.report.ReportDataHelper
import app.dialog.PhotoSourceDialog

import com.lordator.red.trail.R
import com.lordator.red.trail.ui.base.activity.BaseActivity
import com.lordator.red.trail.ui.camera.activity.VideoPlayerActivity
import com.lordator.red.trail.ui.parse.activity.PhotoViewActivity
import com.lordator.red.trail.ui.parse.adapter.PhotoAdapter
import com.luck.picture.lib.decoration.GridSpacingItemDecoration

import java.util.ArrayList

/**
 * 随访 - 修改图片页面
 */
class EditFollowUpVisitPictureActivity : BaseActivity(), PhotoAdapter.PhotoItemListener {
    private var photoAdapter: PhotoAdapter? = null
    /**
     * Read from the IS_EDIT extra; 0 hides the save button in bindData.
     */
    private var isEdit = 1
    private val imagePaths: MutableList<String> = ArrayList()
    private var patientId: String? = null
    private var moduleId: String? = null
    private var visitId: String? = null
    private var dataId: String? = null
    private var mangoId: String? = null
    private var promptStr: String? = null
    private var titleStr: String? = null
    private var menuName: String? = null
    /**
     * Set by adding or deleting a picture; while true, both the toolbar back arrow and the
     * hardware back key show the discard dialog instead of finishing.
     */
    private var modified = false
    private var discardDialog: TipsDialog? = null
    private var pickerDialog: PhotoSourceDialog? = null
    private var uploadFailedDialog: TipsDialog? = null
    private var imageNames: MutableList<String> = ArrayList()
    /**
     * Read from the edit_status extra; 3 both hides the save button and blocks onAddClick.
     */
    private var editStatus = 0
    private var updateData: String? = null
    /**
     * Paths parsed from the updated_ata JSON extra; stays null when the extra is empty or fails to
     * parse.
     */
    private var initialPaths: List<String>? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_edit_follow_up_visit_picture
    }

    override fun initData() {
        super.initData()
        // Tapping this row opens the sample images collected in imagePaths; clicks within 300 ms
        // of the last one are dropped by the listener.
        findViewById<View?>(R.id.ll_scfl)?.let {
            it.setOnClickListener(
                PhotoPreviewClickListener(it, 300L, this)
            )
        }
    }

    override fun initListener() {
        val intent = getIntent()
        this.patientId = intent.getStringExtra("patient_id")
        this.dataId = intent.getStringExtra("Data_Id")
        this.mangoId = intent.getStringExtra("Mango_Id")
        this.moduleId = intent.getStringExtra("module_id")
        this.visitId = intent.getStringExtra("visit_id")
        this.promptStr = intent.getStringExtra("prompt_str")
        this.isEdit = intent.getIntExtra("IS_EDIT", 1)
        this.titleStr = intent.getStringExtra("title_str")
        this.menuName = intent.getStringExtra("menu_name")
        this.updateData = intent.getStringExtra("updated_ata")
        this.editStatus = intent.getIntExtra("edit_status", 0)
    }

    override fun initView2() {
        // Registers the record ids with the upload manager for this screen's uploads; onDestroy
        // clears them again.
        FilePushManager.setIds(this.dataId, this.patientId, this.visitId, this.moduleId)
        // initView must run before bindData, because bindData appends the restored items to the
        // adapter that initRecycler creates.
        initView()
        bindData()
    }

    private fun initView() {
        initToolbar()
        initRecycler()
    }

    private fun initToolbar() {
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        toolbar.setNavigationIcon(R.drawable.ac_default_back)
        toolbar.setTitle("")
        setSupportActionBar(toolbar)
        toolbar.setNavigationOnClickListener { v -> this@EditFollowUpVisitPictureActivity.handleBack() }

        val title = findViewById<TextView?>(R.id.tv_title)
        title?.setText(
            java.lang.String.format(
                getString(R.string.edit_pic),
                this.menuName
            )
        )
        val right = findViewById<TextView?>(R.id.tv_right)
        right?.let {
            it.setOnClickListener(SaveClickListener(it, 300L, this))
        }
        right?.setText("保存")
    }

    /**
     * Shared by the toolbar back arrow; onKeyDown applies the same rule to the hardware back key.
     */
    private fun handleBack() {
        if (this.modified) {
            showDiscardDialog()
        } else {
            finish()
        }
    }

    /**
     * Shows the prompt title, restores earlier pictures and decides whether saving is offered.
     * Restoring runs once at start-up, so restored items do not set modified.
     */
    private fun bindData() {
        val tvTishi = findViewById<TextView?>(R.id.tv_tishi)
        if (!this.titleStr.isNullOrEmpty()) {
            tvTishi?.setText(this.titleStr)
        }
        try {
            val updateData = this.updateData
            // Without previously saved data there is nothing to parse
            if (!updateData.isNullOrEmpty()) {
                val gson = JsonHelper.getInstance().gson
                // A malformed JSON string throws here; the catch below only logs it, so the screen
                // opens with no restored pictures.
                this.initialPaths = gson.fromJson<List<String>>(updateData, ListTypeToken().type)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        val initialPaths = this.initialPaths
        val images: MutableList<UploadImage> = ArrayList()
        if (initialPaths != null) {
            for (item in initialPaths) {
                // The same restored path is passed for two of the constructor arguments.
                images.add(UploadImage(100, "", item, item, 1, 0))
            }
            photoAdapter?.appendItems(images)
        }
        val right = findViewById<TextView?>(R.id.tv_right)
        var editStatus = true
        // Saving is hidden when the caller passed IS_EDIT 0 or edit status 3; either condition
        // alone is enough.
        if (this.isEdit == 0 || this.editStatus == 3) {
            editStatus = false
        }
        right?.visibility = if (editStatus) View.VISIBLE else View.GONE
        initImageList()
    }

    /**
     * Builds three bundled asset images (0.jpg to 2.jpg) with their test names. It then narrows
     * them to the one whose name matches the menu, and shows the preview row only if one matched.
     */
    private fun initImageList() {
        this.imagePaths.clear()
        this.imageNames.clear()
        for (i in 0..2) {
            this.imagePaths.add("file:///android_asset/" + i + ".jpg")
        }
        this.imageNames.add(getString(R.string.liver_function_test)) // 肝功能检测
        this.imageNames.add(getString(R.string.renal_function_test)) // 肾功能检测
        this.imageNames.add(getString(R.string.blood_outine)) // 全血细胞
        val menuName = this.menuName

        var show = false
        if (!menuName.isNullOrEmpty()) {
            // Names longer than four characters are matched on their first three characters; names
            // of four or fewer are matched whole. For example, "ABCDE" is matched as "ABC", while
            // "ABCD" stays "ABCD".
            val split = if (menuName.length > 4) menuName.substring(0, 3) else menuName

            val size = this.imageNames.size

            for (i in 0..<size) {
                // On the first name containing the prefix, both lists are collapsed to that single
                // entry. The label becomes menuName and the image path is kept from the same
                // index, so the two lists stay aligned.
                if (this.imageNames.get(i).contains(split)) {
                    this.imageNames.clear()
                    this.imageNames.add(menuName)
                    val s = this.imagePaths.get(i)
                    this.imagePaths.clear()
                    this.imagePaths.add(s)
                    show = true
                    break
                }
            }
        }
        val llScfl = findViewById<LinearLayout>(R.id.ll_scfl)
        llScfl.visibility = (if (show) View.VISIBLE else View.GONE)
    }

    private fun initRecycler() {
        val rec = findViewById<RecyclerView?>(R.id.rec_picture)
        // A four-column grid with 8 dp spacing between cells and no outer edge spacing.
        rec?.layoutManager = GridLayoutManager(this, 4)
        rec?.addItemDecoration(
            GridSpacingItemDecoration(
                4,
                DensityUtils.dpToPx(8f),
                false
            )
        )
        this.photoAdapter = PhotoAdapter()
        if (photoAdapter != null) {
            photoAdapter!!.setDoubtFlag(true)
        }
        // The activity receives item, add and delete callbacks from the adapter.
        photoAdapter!!.setItemListener(this)
        rec?.setAdapter(this.photoAdapter)
    }

    /**
     * Plays a tapped video directly. For a tapped image, it opens the gallery over every non-video
     * picture, positioned at the tapped one.
     */
    override fun onItemClick(position: Int) {
        if (this.photoAdapter == null) return
        val item: UploadImage? = this.photoAdapter!!.getItemAt(position)
        if (item == null) {
            return
        }
        // Prefers the current URL and falls back to the old URL; when both are empty, the tap is
        // ignored.
        val url = if (!item.getUrl().isNullOrEmpty()) item.getUrl() else (if (!item.getOldUrl()
                .isNullOrEmpty()
        ) item.getOldUrl() else "")
        if (url.isNullOrEmpty()) return
        if (DensityUtils.isVideo(url)) {
            VideoPlayerActivity.start(
                this@EditFollowUpVisitPictureActivity,
                url
            )
        } else {
            val photoUrlList: ArrayList<String> = ArrayList()
            var currentPosition = 0
            val photoList = this.photoAdapter?.getData()
            if (photoList != null) {
                for (photo in photoList) {
                    // Items of type 1 are left out of the gallery, the same as in pendingPicCount.
                    if (photo.itemType != 1) {
                        val photoUrl = photo.getUrl()
                        val photoOldUrl = photo.getOldUrl()
                        // Per item, a non-video current URL wins. Otherwise a non-video old URL is
                        // used; if neither qualifies, the item is skipped.
                        if (!photoUrl.isNullOrEmpty() && !DensityUtils.isVideo(photoUrl)) {
                            photoUrlList.add(photoUrl)
                        } else {
                            if (!photoOldUrl.isNullOrEmpty() && !DensityUtils.isVideo(photoOldUrl)) {
                                photoUrlList.add(photoOldUrl)
                            }
                        }
                    }
                }
                // The scan runs to the end, so if the same URL appears twice the later index is
                // used. If the URL is not found, the gallery opens at 0.
                for (fi in photoUrlList.indices) {
                    if (photoUrlList.get(fi) == url) {
                        currentPosition = fi
                    }
                }
                PhotoViewActivity.start(
                    this@EditFollowUpVisitPictureActivity,
                    currentPosition,
                    photoUrlList
                )
            }
        }
    }

    /**
     * A list with no items or exactly one item is rejected before any status check. Otherwise, the
     * helper's status code picks the outcome: -1 asks the user whether to continue despite failed
     * uploads, 1 and 2 show a message and stop, and any other value saves at once.
     */
    private fun validateAndSave() {
        val adapterItems = photoAdapter?.getData()
        if (adapterItems.isNullOrEmpty() || adapterItems.size == 1) {
            ToastUtils.show("请添加图片后，再重新保存")
            return
        }
        val c: Int = ReportDataHelper.computeImageStatus(adapterItems)

        when (c) {
            -1 -> showUploadFailedDialog()
            1 -> ToastUtils.show(getString(R.string.can_not_save_pic))
            2 -> ToastUtils.show(getString(R.string.is_uploading_pic))
            else -> savePictures()
        }
    }

    /**
     * The dialog is created once and reused. The confirm listener is set again on each show, and
     * confirming proceeds to savePictures anyway.
     */
    private fun showUploadFailedDialog() {
        if (this.uploadFailedDialog == null) {
            this.uploadFailedDialog = TipsDialog(this)
        }
        this.uploadFailedDialog?.setCanceledOnTouchOutside(false)
        this.uploadFailedDialog?.updateContent(getString(R.string.some_pics_upload_failed))
        this.uploadFailedDialog?.setConfirmListener(View.OnClickListener { v: View? ->
            this.uploadFailedDialog?.dismiss()
            savePictures()
        })
        this.uploadFailedDialog?.updateCancelText("取消")
        this.uploadFailedDialog?.updateConfirmText("继续")
        this.uploadFailedDialog?.setShowCancel(true)
        // Guards against showing the same dialog twice when the button is tapped repeatedly.
        if (!this.uploadFailedDialog!!.isShowing()) {
            this.uploadFailedDialog?.show()
        }
    }

    /**
     * Collects the old URL of each item that has type 0 and status 1. Status 1 is set by
     * onPathReady once an upload succeeds, so failed or pending uploads are left out.
     */
    private fun savePictures() {
        val files = photoAdapter?.getData()
        val urls = StringBuffer()
        if (files != null) {
            for (pic in files) {
                if (pic.itemType == 0 && pic.getStatus() == 1) {
                    val url: String? = pic.getOldUrl()

                    if (!url.isNullOrEmpty()) {
                        urls.append(url).append(",")
                    }
                }
            }
        }
        var urlsStr = urls.toString()
        if (!urlsStr.isEmpty()) {
            // Drops the trailing separator; for example, "a,b," becomes "a,b".
            val index = urlsStr.lastIndexOf(",")
            urlsStr = urlsStr.substring(0, index)
        }
        // When no uploaded item has a URL, the request is not sent.
        if (urlsStr.isEmpty()) {
            ToastUtils.show("未获取到图片信息，请上传图片")
            return
        }
        showLoadingDialog()
        val userSession = ProjectStore
        var roleId = ""
        val project = userSession.getProject()
        if (project != null) {
            val roleList = project.roleList
            // Only the first role's id is sent; with no project, no roles or an empty id, an empty
            // role id is sent.
            if (!roleList.isNullOrEmpty()) {
                if (!roleList.get(0).id.isNullOrEmpty()) {
                    roleId = roleList.get(0).id.toString()
                }
            }
        }
        DataRequester.getInstance().loadWithExtListener<VisitRecord>(
            ApiClient.getApiService()
                .saveVisit(
                    userSession.getProject()?.id,
                    this.patientId,
                    this.mangoId,
                    this.dataId,
                    this.visitId,
                    this.moduleId,
                    userSession.getLoginInfo()?.userId,
                    roleId, "", "1", urlsStr, "", "", null, -1
                ),
            object : MessageResultCallback<VisitRecord?> {
                public override fun onSubscribe(d: Disposable?) {
                    // Registers the request with the base activity's subscriptions.
                    addSubscription(d)
                }

                public override fun onSuccessWithMessage(data: VisitRecord?, message: String?) {
                    dismissLoadingDialog()
                    val intent = Intent()
                    // The saved record's data id goes back to the caller, which launched this
                    // screen for a result.
                    intent.putExtra("data_id", data?.dataId)
                    setResult(Activity.RESULT_OK, intent)
                    finish()
                }

                // On failure, the loading dialog is closed and the screen stays open, so the user
                // can try again.
                public override fun onError(message: String?) {
                    dismissLoadingDialog()
                    ToastUtils.show(message)
                }
            })
    }

    override fun onAddClick() {
        if (this.editStatus == 3) {
            ToastUtils.show("当前页面不可编辑")
            return
        }
        showPickerDialog()
    }

    /**
     * Limits one pick to 9 photos and the grid to 16 counted items in total. For example, with 10
     * items, 16 minus 10 is 6, so the album allows 6. With 16 or more items, a toast is shown and
     * no picker opens.
     */
    private fun showPickerDialog() {
        if (!PermissionHelper.checkRequiredPermissions(this)) {
            return
        }
        val maxPicture = 9
        val existing = 16 - this.pendingPicCount
        val selectSize = if (existing >= maxPicture) maxPicture else existing
        if (selectSize <= 0) {
            ToastUtils.show("选择照片已达到最高数量")
            return
        }
        if (this.pickerDialog == null) {
            this.pickerDialog = PhotoSourceDialog(
                this,
                arrayOf("拍照", "相册选择"), null
            ).isTitleShow(false)
        }
        // The listener is set again on every show because it captures this call's selectSize; a
        // listener kept from an earlier show would use a stale limit.
        this.pickerDialog?.setOnItemClickListener(object : ItemClickAction {
            override fun onItemClick(
                adapterView: AdapterView<*>?,
                view: View?,
                position: Int,
                id: Long
            ) {
                if (position == 0) {
                    AppLog.logWithTag("patientTag", "patient:" + "拍照")
                    PhotoPickHelper.takePhoto(this@EditFollowUpVisitPictureActivity)
                } else {
                    AppLog.logWithTag("patientTag", "patient:" + "相册")
                    PhotoPickHelper.pickAlbum(
                        this@EditFollowUpVisitPictureActivity,
                        maxSelectNum = selectSize
                    )
                }
                pickerDialog?.dismiss()
            }
        })
        if (!this.pickerDialog!!.isShowing()) {
            this.pickerDialog?.show()
        }
    }

    /**
     * Counts the adapter items whose type is not 1; an empty or missing list counts as 0.
     */
    private val pendingPicCount: Int
        get() {
            val items = photoAdapter?.getData()
            if (items.isNullOrEmpty()) return 0
            var count = 0
            for (item in items) {
                if (item.itemType != 1) count++
            }
            return count
        }

    override fun onDeleteClick(position: Int) {
        val item: UploadImage? = photoAdapter?.getItemAt(position)
        // A missing item or one with status 0 cannot be deleted. uploadPic sets status 0 when an
        // upload starts, so a picture still uploading stays in place.
        if ((if (item != null) item.getStatus() else 0) == 0) return
        photoAdapter?.removeItem(position)
        this.modified = true
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful result with data for request code 188 is handled; everything else is
        // left to the base class.
        if (requestCode == 188 && resultCode == RESULT_OK && data != null) {
            PhotoPickHelper.handleResult(data) { paths, isOriginal ->
                if (paths.isNullOrEmpty()) return@handleResult
                val newItems: MutableList<UploadImage> = ArrayList()
                for (path in paths) {
                    val item = UploadImage()
                    // Each picked file keeps the original-quality choice, which uploadPic later
                    // passes to the upload call.
                    item.setCheckOriginal(isOriginal)
                    item.setUrl(path)
                    newItems.add(item)
                    AppLog.logWithTag("updateTag", "url:" + path)
                }
                photoAdapter?.appendItems(newItems)
                uploadPics(newItems)
                // Set even though uploads are still running, so leaving now asks for confirmation.
                modified = true
            }
        }
    }

    private fun uploadPics(paths: List<UploadImage>?) {
        if (paths.isNullOrEmpty()) return
        for (pic in paths) {
            // Uploads only items of type 0 that have neither finished (status 1) nor started
            // (status 0).
            if (pic.itemType == 0 && pic.getStatus() != 1 && pic.getStatus() != 0) {
                uploadPic(pic)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        FilePushManager.clearIds()
    }

    /**
     * Drives one item through uploading: status 0 with 0 progress, live progress updates, then
     * status 1 with the remote path, or status 2 on failure. Each change refreshes that item's
     * cell.
     */
    fun uploadPic(updatePic: UploadImage) {
        updatePic.setStatus(0)
        updatePic.setProgress(0)
        photoAdapter?.notifyItemChanged2(updatePic)
        FilePushManager.pushFromActivity(
            this, updatePic.getUrl(), object : FileTransferListener {
                override fun onProgress(progress: Int) {
                    updatePic.setProgress(progress)
                    photoAdapter?.notifyItemChanged2(updatePic)
                }

                override fun onPathReady(path: String) {
                    updatePic.setUrl(path)
                    // The remote path is stored as both the current and the old URL; savePictures
                    // reads the old URL.
                    updatePic.setOldUrl(path)
                    updatePic.setStatus(1)
                    updatePic.setProgress(100)
                    AppLog.logWithTag("updateTag", "path:" + path)
                    photoAdapter?.notifyItemChanged2(updatePic)
                }

                override fun onError(error: String?) {
                    updatePic.setStatus(2)
                    updatePic.setProgress(100)
                    // Switch to the next upload route for the retry
                    updatePic.setPushFromTypeEnum(
                        when (updatePic.getPushFromTypeEnum()) {
                            PushFileRouteType.PUSH_FILE_TO_NET -> PushFileRouteType.PUSH_FILE_TO_TEN
                            PushFileRouteType.PUSH_FILE_TO_ALI -> PushFileRouteType.PUSH_FILE_TO_NET
                            else -> PushFileRouteType.PUSH_FILE_TO_ALI
                        }
                    )
                    photoAdapter?.notifyItemChanged2(updatePic)
                }
            },
            updatePic.isCheckOriginal(),
            updatePic.getPushFromTypeEnum()
        )
    }

    /**
     * The confirm action finishes without saving; cancel keeps the user on the screen.
     */
    private fun showDiscardDialog() {
        if (discardDialog == null) {
            discardDialog = TipsDialog(this)
        }
        discardDialog?.setCanceledOnTouchOutside(false)
        discardDialog?.updateContent("是否放弃本次修改?")
        discardDialog?.setConfirmListener(View.OnClickListener { v: View? ->
            discardDialog?.dismiss()
            finish()
        })
        discardDialog?.updateCancelText(getString(R.string.cancel))
        discardDialog?.updateConfirmText(getString(R.string.confirm))
        discardDialog?.setShowCancel(true)
        if (!discardDialog!!.isShowing()) {
            discardDialog?.show()
        }
    }

    /**
     * Throttles clicks by comparing the current time with the last click time stored for the view.
     * Clicks on Checkable views always pass.
     */
    private class PhotoPreviewClickListener(
        private val view: View,
        private val interval: Long,
        private val activity: EditFollowUpVisitPictureActivity
    ) : View.OnClickListener {
        override fun onClick(v: View?) {
            val now = System.currentTimeMillis()
            if ((now - getLastClickTime(view)) > interval || view is Checkable) {
                setLastClickTime(view, now)
                val photoList: ArrayList<String> = ArrayList()
                // Copies the paths into a fresh list before handing them to the viewer.
                for (path in activity.imagePaths) {
                    photoList.add(path)
                }
                PhotoViewActivity.start(activity, 0, photoList)
            }
        }
    }

    /**
     * Uses the same click throttle as the preview listener, so rapid taps cannot fire more than
     * one save within 300 ms.
     */
    private class SaveClickListener(
        private val view: View,
        private val interval: Long,
        private val activity: EditFollowUpVisitPictureActivity
    ) : View.OnClickListener {
        override fun onClick(v: View?) {
            val now = System.currentTimeMillis()
            if ((now - getLastClickTime(view)) > interval || view is Checkable) {
                setLastClickTime(view, now)
                activity.validateAndSave()
            }
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Only the back key is intercepted, and only after a change; every other key goes to the
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && this.modified) {
            showDiscardDialog()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * Supplies the List<String> generic type that Gson needs to parse the restored paths.
     */
    private class ListTypeToken : GsonTypeToken<List<String>>() {
    }

    companion object {
        /**
         * These keys must match the literal strings used in start and initListener; the misspelled
         * updated_ata value is the one actually used on both sides.
         */
        const val MODULE_ID: String = "module_id"
        const val VISIT_ID: String = "visit_id"
        const val PROMPT_STR: String = "prompt_str"
        const val IS_EDIT: String = "IS_EDIT"
        const val TITLE_STR: String = "title_str"
        const val MENU_NAME: String = "menu_name"
        const val UPDATED_DATA: String = "updated_ata"
        const val EDIT_STATUS: String = "edit_status"
        const val PATIENT_ID: String = "patient_id"
        const val DATA_ID: String = "Data_Id"
        const val MANGO_ID: String = "Mango_Id"

        /**
         * Launches the screen for a result. The caller gets RESULT_OK with a data_id extra only
         * after a successful save.
         */
        fun start(
            context: Activity,
            requestCode: Int,
            editStatus: Int,
            patientId: String?,
            dataId: String?,
            mangoId: String?,
            moduleId: String?,
            visitId: String?,
            promptStr: String?,
            isEdit: Int,
            titleStr: String?,
            menuName: String?,
            updateData: String?
        ) {
            val intent = Intent(context, EditFollowUpVisitPictureActivity::class.java)
                .putExtra("patient_id", patientId)
                .putExtra("Data_Id", dataId)
                .putExtra("Mango_Id", mangoId)
                .putExtra("module_id", moduleId)
                .putExtra("visit_id", visitId)
                .putExtra("prompt_str", promptStr)
                .putExtra("IS_EDIT", isEdit)
                .putExtra("title_str", titleStr)
                .putExtra("menu_name", menuName)
                .putExtra("updated_ata", updateData)
                .putExtra("edit_status", editStatus)
            context.startActivityForResult(intent, requestCode)
        }
    }
}
