/*
 * Shows the images of one patient visit in a four-column grid, lets the user add photos by camera
 * or album, uploads each new photo, and saves the list of uploaded paths to the server.
 * initListener reads the intent extras, and initView2 then builds the toolbar and grid before
 * loading the saved images, because setupToolbar reads visitName and editStatus and setPhotoList
 * needs the adapter. Picked images come back through onActivityResult, are appended to the adapter
 * and uploaded by uploadPhoto, which updates each item's status and progress in place. Saving goes
 * through handleSave, which checks the combined upload status before submitPhotos sends the
 * comma-joined paths. The hasChanged flag, set by adding or deleting, decides whether leaving asks
 * for confirmation, and editStatus 3 makes the page read-only.
 */
package com.lordator.red.trail.ui.visit.activity

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.view.KeyEvent
import android.view.View
import android.widget.Checkable
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.callback2.FileTransferListener
import app.callback2.LoadCallback
import app.callback2.MessageResultCallback
import app.callback2.getLastClickTime
import app.callback2.setLastClickTime
import com.lordator.red.trail.R
import com.lordator.red.trail.ui.base.activity.BaseActivity
import com.lordator.red.trail.ui.camera.activity.VideoPlayerActivity
import com.lordator.red.trail.ui.parse.activity.PhotoViewActivity
import com.lordator.red.trail.ui.parse.adapter.PhotoAdapter
import com.luck.picture.lib.decoration.GridSpacingItemDecoration
import app.common.AppConstants
import app.common.AppLog
import app.common.DensityUtils
import app.common.FilePushManager
import app.common.PermissionHelper
import app.common.PhotoPickHelper
import app.common.PushFileRouteType
import app.common.ToastUtils
import app.dialog.TipsDialog
import app.listener.DialogAction
import app.listener.ItemClickAction
import app.common2.UploadImage
import app.network.ApiClient
import app.network.DataRequester
import io.reactivex.disposables.Disposable
import app.report.ReportDataHelper
import app.dialog.LoadingDialog
import app.dialog.PhotoSourceDialog

/**
 * 影像输入页。
 */
class QuickActivity : BaseActivity(), PhotoAdapter.PhotoItemListener {

    /**
     * Identifiers read from the intent extras in initListener and passed to every server request;
     * each may be null if the extra was not supplied.
     */
    private var patientId: String? = null
    private var dataId: String? = null
    private var visitId: String? = null
    private var visitName: String? = null
    /**
     * Defaults to 0 when the extra is missing; the value 3 hides the save button and makes
     * onAddClick and uploadPhoto refuse with a toast.
     */
    private var editStatus = 0

    /**
     * Created in setupRecyclerView; until then it is null and setPhotoList returns without doing
     * anything.
     */
    private var photoAdapter: PhotoAdapter? = null
    private var pickDialog: PhotoSourceDialog? = null

    /**
     * Reused for the quit confirmation in showQuitDialog, created on first need.
     */
    private var deleteConfirmDialog: LoadingDialog? = null
    /**
     * Set to true when images are appended or removed and never reset, so after one change every
     * back press asks for confirmation.
     */
    private var hasChanged = false

    private var uploadTipDialog: TipsDialog? = null
    private var deleteDialog: LoadingDialog? = null

    private fun initView() {
        setupToolbar()
        setupRecyclerView()
    }

    /**
     * Fetches the saved image paths for the current project, patient, visit and user; the
     * disposable is registered through addSubscription. On error only the loading dialog is
     * closed, so the grid stays empty after refreshData cleared it.
     */
    private fun loadData() {

        showLoadingDialog()
        DataRequester.instance.loadWithSimpleListener(
            ApiClient.getApiService().getVisitImages(
                AppConstants.ProjectStore.getProject()?.id,
                patientId,
                visitId,
                AppConstants.ProjectStore.getLoginInfo()?.userId
            ),
            object : LoadCallback<List<String?>?> {
                override fun onSubscribe(d: Disposable?) {
                    addSubscription(d)
                }

                override fun onSuccess(data: List<String?>?) {
                    dismissLoadingDialog()
                    setPhotoList(data)
                }

                override fun onError(message: String?) {
                    dismissLoadingDialog()
                }
            })
    }

    /**
     * Turns each returned path into an already-uploaded item with progress 100 and status 1, using
     * the path as both url and value; a null list shows an empty grid, and null entries in the
     * list are still added.
     */
    private fun setPhotoList(list: List<String?>?) {
        if (photoAdapter == null) {
            return
        }
        val entities = ArrayList<UploadImage>()
        if (list == null) {
            photoAdapter?.setData(entities)
            return
        }

        for (image in list) {
            // 已上传的图片：进度 100，状态为成功
            entities.add(UploadImage(100, "", image, image, 1, 0))
        }
        photoAdapter?.setData(entities)
    }


    /**
     * Collects the value of every item with itemType 0 and status 1, skipping empty values, so
     * uploading or failed items are left out of the save. On success the server message is shown
     * and the page closes; on error the message is shown and the page stays.
     */
    private fun submitPhotos() {
        val data = photoAdapter?.getData()
        val requestValue = StringBuffer()
        if (data != null) {
            for (uploadImage in data) {
                if (uploadImage.itemType == 0 && uploadImage.status == 1) {
                    val path = uploadImage.value
                    if (path.isNullOrEmpty()) {
                        continue
                    }
                    requestValue.append(path)
                    requestValue.append(",")
                }
            }
        }

        // Every path is followed by a comma, so the last comma is always the trailing one: values
        // "a" and "b" give "a,b," which is trimmed to "a,b".
        var images = requestValue.toString()
        if (images.isNotEmpty()) {
            val lastIndexOf = images.lastIndexOf(",")
            images = images.substring(0, lastIndexOf)
        }

        if (images.isEmpty()) {
            ToastUtils.show("未获取到图片信息，请上传图片")
            return
        }


        showLoadingDialog()
        DataRequester.instance.loadWithExtListener(
            ApiClient.getApiService().saveVisitImages(
                AppConstants.ProjectStore.getProject()?.id,
                patientId,
                dataId,
                visitId,
                AppConstants.ProjectStore.getLoginInfo()?.userId,
                images
            ),
            object : MessageResultCallback<Any?> {
                override fun onSubscribe(d: Disposable?) {
                    addSubscription(d)
                }

                override fun onSuccessWithMessage(data: Any?, msg: String?) {
                    dismissLoadingDialog()
                    ToastUtils.show(msg)
                    finish()
                }

                override fun onError(message: String?) {
                    dismissLoadingDialog()
                    ToastUtils.show(message)
                }
            })
    }

    /**
     * Button texts and actions are set again on every call; cancel only closes the dialog, confirm
     * closes it and finishes the activity.
     */
    private fun showQuitDialog() {
        if (hasChanged) {
            if (deleteConfirmDialog == null) {
                deleteConfirmDialog = LoadingDialog(this)
            }

            deleteConfirmDialog?.setTitle(R.string.warm_prompt)
            deleteConfirmDialog?.setTitleVisible(false)
            deleteConfirmDialog?.setContent(
                getString(R.string.make_sure_to_quit)
            )
            deleteConfirmDialog?.setCanceledOnTouchOutside(false)
            deleteConfirmDialog?.setButtonTexts(
                getString(R.string.cancel), getString(
                    R.string.confirm
                )
            )
            deleteConfirmDialog?.setButtonActions(DialogAction {
                deleteConfirmDialog?.dismiss()
            }, DialogAction {
                deleteConfirmDialog?.dismiss()
                finish()
            })
            if (deleteConfirmDialog?.isShowing == false) {
                deleteConfirmDialog?.show()
            }
        } else {
            finish()
        }
    }

    /**
     * Empties the grid before reloading so stale items are not shown while the request runs.
     */
    private fun refreshData() {
        photoAdapter?.setData(null)

        loadData()
    }


    /**
     * Four columns with 8 dp spacing; the adapter reports item clicks, add clicks and delete
     * clicks back to this activity through PhotoItemListener.
     */
    private fun setupRecyclerView() {
        val rvPhotos = findViewById<RecyclerView>(R.id.rec_quick)
        rvPhotos?.setLayoutManager(GridLayoutManager(this, 4))
        // 添加网格间距装饰
        rvPhotos?.addItemDecoration(
            GridSpacingItemDecoration(
                4,
                DensityUtils.dp2px(8f),
                false
            )
        )

        // 初始化适配器
        photoAdapter = PhotoAdapter()
        photoAdapter?.setItemListener(this)

        photoAdapter?.setDoubtFlag(true)
        rvPhotos?.setAdapter(photoAdapter)
    }

    @SuppressLint("SetTextI18n")
    private fun setupToolbar() {
        findViewById<Toolbar>(R.id.toolbar).setNavigationIcon(R.drawable.ac_default_back)
        findViewById<Toolbar>(R.id.toolbar).setTitle("")
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                showQuitDialog()
            }
        })
        if (findViewById<TextView>(R.id.tv_title) != null) findViewById<TextView>(R.id.tv_title).setText(
            getString(
                R.string.please_upload
            ) + visitName + getString(R.string.picture)
        )
        if (findViewById<TextView>(R.id.tv_right) != null) findViewById<TextView>(R.id.tv_right).setText("保存")
        if (findViewById<TextView>(R.id.tv_right) != null) findViewById<TextView>(R.id.tv_right).setVisibility(
            if (editStatus != 3) View.VISIBLE else View.GONE
        )

        if (findViewById<TextView>(R.id.tv_right) != null) {
            val v = findViewById<TextView>(R.id.tv_right)
            v.setOnClickListener(ThrottledClickListener(v, 300, this))
        }

    }

    /**
     * Calls handleSave only when more than intervalMills have passed since the last accepted click
     * stored for target, or when target is Checkable. With 300 ms, clicks at 1000 and 1200 ms run
     * once; a click at 1400 runs again because only accepted clicks update the stored time (1400 -
     * 1000 = 400). target must be non-null.
     */
    class ThrottledClickListener(
        private val target: View?,
        private val intervalMills: Long,
        private val activity: QuickActivity?
    ) : View.OnClickListener {
        override fun onClick(v: View?) {
            val currentClickTime = System.currentTimeMillis()
            val lastClickTime = getLastClickTime(target!!)

            if (currentClickTime - lastClickTime > intervalMills || target is Checkable) {
                setLastClickTime(target, currentClickTime)
                activity?.handleSave()
            }
            // 否则忽略点击事件（防抖处理）
        }

    }


    /**
     * Maps the combined status from ReportDataHelper.computeImageStatus: 2 and 1 only show their
     * messages, -1 opens the failure dialog, and any other value submits at once.
     */
    private fun handleSave() {
        val progressStatus: Int = ReportDataHelper.computeImageStatus(photoAdapter?.getData())
        val message = when (progressStatus) {
            2 -> {
                getString(R.string.is_uploading_pic)
            }

            -1 -> {
                showUploadFailDialog()
                return
            }

            1 -> {
                getString(R.string.can_not_save_pic)
            }

            else -> {
                submitPhotos()
                return
            }
        }
        ToastUtils.show(message)
    }

    /**
     * Choosing continue submits anyway; because submitPhotos keeps only status 1 items, the failed
     * images are left out of the saved list. The dialog is created once and its texts and listener
     * are set again each time.
     */
    private fun showUploadFailDialog() {
        if (uploadTipDialog == null) {
            uploadTipDialog = TipsDialog(this)
        }

        uploadTipDialog?.setCanceledOnTouchOutside(false)
        uploadTipDialog?.updateContent(getString(R.string.some_pics_upload_failed))
        uploadTipDialog?.setConfirmListener(View.OnClickListener {
            uploadTipDialog?.dismiss()
            submitPhotos()
        })
        uploadTipDialog?.updateCancelText("取消")
        uploadTipDialog?.updateConfirmText("继续")
        uploadTipDialog?.setShowCancel(true)

        if (uploadTipDialog?.isShowing() == false) {
            uploadTipDialog?.show()
        }
    }

    /**
     * The views must exist before refreshData, otherwise setPhotoList would find no adapter and
     * drop the loaded list.
     */
    override fun initView2() {
        initView()
        refreshData()
    }

    /**
     * Reads all extras written by start; this must happen before initView2 because the toolbar
     * uses visitName and editStatus.
     */
    override fun initListener() {
        val intent = getIntent()
        patientId = intent.getStringExtra(PATIENT_ID_KEY)
        dataId = intent.getStringExtra(DATA_ID_KEY)
        visitId = intent.getStringExtra(VISIT_ID_KEY)
        visitName = intent.getStringExtra(VISIT_NAME_KEY)
        editStatus = intent.getIntExtra(EDIT_STATUS_KEY, 0)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_quick
    }

    /**
     * A status 2 item, the state set by a failed upload, is retried. Otherwise its url, or its
     * value when url is empty, is opened: a video goes to the player, an image to the viewer with
     * every non-video image from items whose itemType is not 1. For items a.jpg, v.mp4 and b.jpg,
     * clicking b.jpg gives the list [a.jpg, b.jpg] and position 1; with no match the position
     * stays 0.
     */
    override fun onItemClick(position: Int) {
        val photo = photoAdapter?.getItemAt(position) as UploadImage?
        if (photo == null) {
            return
        }
        if (photo.status == 2) {
            uploadPhoto(photo)
        } else {
            var value = if (!photo.url.isNullOrEmpty()) photo.url else photo.value
            if (value.isNullOrEmpty()) {
                return
            }
            if (DensityUtils.isVideo(value)) {
                VideoPlayerActivity.start(this, value)
                return
            }
            val realPath = ArrayList<String>()
            val data = photoAdapter?.getData()
            if (data != null) {
                for (uploadImage in data) {
                    if (uploadImage.itemType == 1) {
                        continue
                    }
                    val url = uploadImage.url
                    val value12 = uploadImage.value
                    if (!url.isNullOrEmpty() && !DensityUtils.isVideo(url)) {
                        realPath.add(url)
                    } else if (!value12.isNullOrEmpty() && !DensityUtils.isVideo(value12)) {
                        realPath.add(value12)
                    }
                }
                var position = 0
                for (i in realPath.indices) {
                    if (realPath.get(i) == value) {
                        position = i
                    }
                }

                PhotoViewActivity.start(this, position, realPath)
            }
        }
    }

    /**
     * Refused when editStatus is 3 and skipped when the required permissions are not granted. The
     * source dialog is built once, but its listener is set on every call; position 0 takes a
     * photo, any other position opens the album with up to 9 images and no cropping.
     */
    override fun onAddClick() {
        if (editStatus == 3) {
            ToastUtils.show("当前页面不可编辑")
            return
        }

        // 检查所需权限
        if (!PermissionHelper.checkRequiredPermissions(this)) {
            return
        }
        if (pickDialog == null) {
            pickDialog = PhotoSourceDialog(
                this,
                arrayOf<String>("拍照", "相册选择"), null
            ).isTitleShow(false)
        }

        //设置点击事件监听
        pickDialog?.setOnItemClickListener(ItemClickAction { parent, view, position, id ->
            if (position == 0) {
                AppLog.logWithTag("patientTag", "patient:" + "拍照")

                PhotoPickHelper.takePhoto(this@QuickActivity)
            } else {
                AppLog.logWithTag("patientTag", "patient:" + "相册")
                PhotoPickHelper.pickFromAlbum(
                    this@QuickActivity,
                    isCrop = false,
                    maxSelectNum = 9
                )
            }
            pickDialog?.dismiss()
        })
        if (pickDialog?.isShowing == false) {
            pickDialog?.show()
        }
    }

    /**
     * Items with status 0 are being uploaded and cannot be deleted. No request is made here: a
     * confirmed removal only drops the item from the adapter, so the list later sent by
     * submitPhotos no longer contains it.
     */
    override fun onDeleteClick(position: Int) {
        // 取不到数据项时直接移除
        val entity: UploadImage? = photoAdapter?.getItemAt(position) as UploadImage?
        if (entity == null) {
            photoAdapter?.removeItem(position)
            hasChanged = true
            return
        }

        // 如果是正在上传的项，忽略点击
        val status = (photoAdapter?.getItemAt(position) as UploadImage?)?.status ?: 0
        if (status == 0) {
            return
        }

        // 获取图片值（优先 url，其次 value）
        var value =
            if (!entity.url.isNullOrEmpty()) entity.url else entity.value
        // An item with neither url nor value is removed without confirmation.
        if (value.isNullOrEmpty()) {
            // 无值直接移除
            photoAdapter?.removeItem(position)
            hasChanged = true
            return
        }

        // 根据是否是视频显示提示文字
        val type = if (DensityUtils.isVideo(value)) "视频" else "图片"
        // The wording depends on whether the url, or the value when url is empty, is a video.
        val msg = "确定要删除已上传的$type？"

        if (deleteDialog == null) {
            deleteDialog = LoadingDialog(this)
        }
        deleteDialog?.setTitle(R.string.warm_prompt)
        deleteDialog?.setTitleVisible(false)
        deleteDialog?.setContent(msg)
        deleteDialog?.setCanceledOnTouchOutside(false)
        deleteDialog?.setButtonTexts(
            getString(R.string.cancel),
            getString(R.string.confirm)
        )
        deleteDialog?.setButtonActions(
            DialogAction {
                deleteDialog?.dismiss()
            },
            DialogAction {
                deleteDialog?.dismiss()
                // Removes by the position captured when the dialog was opened.
                photoAdapter?.removeItem(position)
                hasChanged = true
            })
        if (deleteDialog?.isShowing == false) {
            deleteDialog?.show()
        }
    }

    /**
     * Keys shared by start and initListener; start always writes all five extras.
     */
    companion object {
        const val PATIENT_ID_KEY = "patient_id"
        const val DATA_ID_KEY = "data_id"
        const val VISIT_ID_KEY = "visit_id"
        const val VISIT_NAME_KEY = "visit_name"
        const val EDIT_STATUS_KEY = "edit_status"

        fun start(
            context: Context,
            editStatus: Int,
            patientId: String?,
            dataId: String?,
            visitId: String?,
            visitName: String?
        ) {
            context.startActivity(
                Intent(
                    context,
                    QuickActivity::class.java
                ).putExtra(PATIENT_ID_KEY, patientId)
                    .putExtra(DATA_ID_KEY, dataId)
                    .putExtra(VISIT_ID_KEY, visitId)
                    .putExtra(VISIT_NAME_KEY, visitName)
                    .putExtra(EDIT_STATUS_KEY, editStatus)
            )
        }
    }

    /**
     * Only request code 188 with RESULT_OK is handled, and empty or null results are ignored. Each
     * returned path becomes a new item with that url and the original-image flag, is appended to
     * the grid, and is handed to uploadUnsyncedPhotos.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == 188 && resultCode == RESULT_OK) {
            if (data != null) {
                PhotoPickHelper
                    .obtainResult(data) { originalList, isOriginalCheckChecked ->
                        if (originalList == null) {
                            return@obtainResult
                        }
                        if (originalList.isEmpty()) {
                            return@obtainResult
                        }

                        val imagesNew = ArrayList<UploadImage>()
                        for (value in originalList) {
                            val image1 = UploadImage()
                            image1.url = value
                            image1.isCheckOriginal = isOriginalCheckChecked
                            imagesNew.add(image1)
                        }
                        hasChanged = true

                        photoAdapter?.appendItems(imagesNew)

                        uploadUnsyncedPhotos(imagesNew)
                    }
            }
        }
    }

    /**
     * Starts an upload only for items with itemType 0 whose status is neither 1 nor 0, so items
     * already uploaded or in progress are not sent twice.
     */
    private fun uploadUnsyncedPhotos(list: List<UploadImage>?) {
        if (list == null || list.isEmpty()) {
            return
        }
        for (image in list) {
            if (image.itemType == 0 && image.status != 1 && image.status != 0) {
                uploadPhoto(image)
            }
        }
    }

    /**
     * Marks the item as uploading with progress 0 and pushes its url through the item's current
     * route. On success, url and value both become the returned path with status 1 and progress
     * 100; on progress, only progress changes; every change is redrawn through notifyItemChanged2.
     */
    fun uploadPhoto(updatePic: UploadImage) {
        if (editStatus == 3) {
            ToastUtils.show("当前页面不可编辑")
            return
        }
        updatePic.status = 0
        updatePic.progress = 0
        photoAdapter?.notifyItemChanged2(updatePic)


        FilePushManager.pushFromActivity(
            this,
            updatePic.url, object : FileTransferListener {
                override fun onPathReady(path: String) {
                    updatePic.url = path
                    updatePic.value = path
                    updatePic.status = 1
                    updatePic.progress = 100
                    AppLog.logWithTag("updateTag", "path:" + path)
                    photoAdapter?.notifyItemChanged2(updatePic)
                }

                override fun onProgress(progress: Int) {
                    updatePic.progress = progress
                    photoAdapter?.notifyItemChanged2(updatePic)
                }

                // A failure sets status 2, which makes a later click retry, and moves the item to
                // another route for that retry: ALI becomes NET, NET becomes TEN, and any other
                // route becomes ALI, so repeated failures cycle ALI, NET, TEN.
                override fun onError(message: String?) {
                    updatePic.status = 2
                    updatePic.progress = 100
                    // 上传失败后切换到下一个上传通道
                    val typeEnum: PushFileRouteType = updatePic.pushFromTypeEnum
                    val value = when (typeEnum) {
                        PushFileRouteType.PUSH_FILE_TO_NET -> PushFileRouteType.PUSH_FILE_TO_TEN
                        PushFileRouteType.PUSH_FILE_TO_ALI -> PushFileRouteType.PUSH_FILE_TO_NET
                        else -> PushFileRouteType.PUSH_FILE_TO_ALI
                    }
                    updatePic.pushFromTypeEnum = value

                    photoAdapter?.notifyItemChanged2(updatePic)
                }
            },
            updatePic.isCheckOriginal,
            updatePic.pushFromTypeEnum
        )
    }


    /**
     * For the back key super is not called, so the default back handling is skipped here and
     * leaving goes through showQuitDialog; all other keys use the default handling.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showQuitDialog()
            return false
        } else {
            return super.onKeyDown(keyCode, event)
        }
    }


}
