/*
 * Shows one query's details (patient, module, query category and note), a pager holding the
 * query's own photo, and a three-column grid where the user adds, uploads, previews, mosaics and
 * removes replacement photos, then saves them against the query. Launch extras are copied into
 * fields by initListener, and the views built in initView2 read those fields, so the extras must
 * be loaded first. Uploads run through uploadPhoto, whose callbacks move each UploadImage between
 * status 0 (uploading), 1 (uploaded) and 2 (failed). Saving needs computeImageStatus to allow it
 * and the note field to be filled; the uploaded paths then go to the server as one comma-separated
 * string and are returned to the caller with the launch position.
 */
package com.lordator.red.trail.ui.task.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.KeyEvent
import android.view.View
import android.widget.AdapterView
import android.widget.Checkable
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.common2.UploadImage
import app.callback2.FileTransferListener
import app.callback2.LoadCallback
import app.callback2.lastClickTime
import com.lordator.red.trail.R
import com.lordator.red.trail.ui.base.activity.BaseActivity
import com.lordator.red.trail.ui.base.adapter.BaseRecAdapter
import com.lordator.red.trail.ui.camera.activity.VideoPlayerActivity
import com.lordator.red.trail.ui.image.activity.MosaicActivity
import com.lordator.red.trail.ui.main.weight.NoScrollViewPager
import com.lordator.red.trail.ui.parse.activity.PhotoViewActivity
import com.lordator.red.trail.ui.task.adapter.DoubtPagerAdapter
import com.lordator.red.trail.ui.task.adapter.DoubtPhotoAdapter
import com.luck.picture.lib.decoration.GridSpacingItemDecoration
import app.common.AppConstants
import app.common.AppLog
import app.common.DensityUtils
import app.common.FilePushManager
import app.common.PhotoPickHelper
import app.common.PushFileRouteType
import app.common.ToastUtils
import app.dialog.LoadingDialog
import app.dialog.PhotoSourceDialog
import app.listener.ItemClickAction
import app.network.ApiClient
import app.network.DataRequester
import io.reactivex.disposables.Disposable
import app.report.ReportDataHelper

/**
 * 问题（质疑）图片处理页面
 *
 */
class DoubtPhotoActivity : BaseActivity(), DoubtPhotoAdapter.OnItemDataClickListener,
    BaseRecAdapter.OnItemClickListener {

    /**
     * Launch values copied from the intent in initListener; each is null when the caller left that
     * extra out.
     */
    private var patientName: String? = null
    private var patientId: String? = null
    private var patientNumber: String? = null
    private var moduleType: String? = null
    private var moduleName: String? = null
    private var doubtType: String? = null
    private var doubtRank: String? = null
    /**
     * The query's own photo, handed to the pager in setupPager.
     */
    private var doubtPhoto: String? = null
    private var doubtId: String? = null
    private var doubtFlag: Boolean = false

    private var photoAdapter: DoubtPhotoAdapter? = null
    /**
     * Sent as the save type in submitDoubt: stays 0 unless saveDoubt finds the query category is
     * 缺少图片, which sets it to 1.
     */
    private var saveType: Int = 0
    /**
     * Created on the first showPickerDialog call and reused afterwards, so its item labels are the
     * ones chosen at that first call.
     */
    private var pickerDialog: PhotoSourceDialog? = null
    /**
     * Row index the caller passed to startForResult, returned unchanged by finishWithResult; -1
     * when launched through start, which sends no position.
     */
    private var oldPosition: Int = -1

    override fun getLayoutId(): Int = R.layout.activity_doubt_photo

    /**
     * Builds the toolbar, pager and grid before binding the text views; setupPager and
     * bindInfoViews read fields that initListener fills, so the extras need to be loaded before
     * this runs.
     */
    override fun initView2() {
        initView()
        bindInfoViews()
    }

    override fun initListener() {
        val intent = this.intent
        this.patientName = intent.getStringExtra(EXTRA_PATIENT_NAME)
        this.patientId = intent.getStringExtra(EXTRA_PATIENT_ID)
        this.patientNumber = intent.getStringExtra(EXTRA_PATIENT_NUMBER)
        this.moduleType = intent.getStringExtra(EXTRA_MODULE_TYPE)
        this.moduleName = intent.getStringExtra(EXTRA_MODULE_NAME)
        this.doubtType = intent.getStringExtra(EXTRA_DOUBT_TYPE)
        this.doubtRank = intent.getStringExtra(EXTRA_DOUBT_RANK)
        this.doubtPhoto = intent.getStringExtra(EXTRA_DOUBT_PHOTO)
        this.doubtId = intent.getStringExtra(EXTRA_DOUBT_ID)
        this.doubtFlag = intent.getBooleanExtra(EXTRA_DOUBT_FLAG, false)
        this.oldPosition = intent.getIntExtra(EXTRA_OLD_POSITION, -1)
    }

    private fun initView() {
        this.setupToolbar()
        this.setupPager()
        this.setupRecycler()
    }

    @SuppressLint("SetTextI18n")
    private fun bindInfoViews() {
        // Name, number and type keep the layout's own text when empty, while module, category and
        // note fall back to a "- -" placeholder.
        if (!this.patientName.isNullOrEmpty()) {
            this.findViewById<TextView>(R.id.tv_name).text = this.patientName
        }
        if (!this.patientNumber.isNullOrEmpty()) {
            this.findViewById<TextView>(R.id.tv_number).text = this.patientNumber
        }
        if (!this.moduleType.isNullOrEmpty()) {
            this.findViewById<TextView>(R.id.tv_type).text = this.moduleType
        }

        if (!this.moduleName.isNullOrEmpty()) {
            this.findViewById<TextView>(R.id.tv_module).text = "模块：$moduleName"
        } else {
            this.findViewById<TextView>(R.id.tv_module).text = "模块：- -"
        }

        if (!this.doubtType.isNullOrEmpty()) {
            this.findViewById<TextView>(R.id.tv_doubt_type).text = "质疑类别：$doubtType"
        } else {
            this.findViewById<TextView>(R.id.tv_doubt_type).text = "质疑类别：- -"
        }

        if (!this.doubtRank.isNullOrEmpty()) {
            this.findViewById<TextView>(R.id.tv_rank).text = "说明：$doubtRank"
        } else {
            this.findViewById<TextView>(R.id.tv_rank).text = "说明：- -"
        }
        // photoAdapter was created by setupRecycler inside initView, which initView2 runs first,
        // so this call reaches the adapter.
        this.photoAdapter?.setData(null)
    }

    /**
     * ||||||||||||||||||||||||||||||||||||||| ViewPager |||||||||||||||||||||||||||||||||||||||
     */
    private fun setupPager() {
        // The pager holds only the query's own photo, taken from the doubtPhoto extra.
        val pagerAdapter = DoubtPagerAdapter(this)
        this.findViewById<NoScrollViewPager>(R.id.pager_photo)?.setAdapter(pagerAdapter)
        this.findViewById<NoScrollViewPager>(R.id.pager_photo)?.setScroll(true)
        pagerAdapter.setSinglePhoto(this.doubtPhoto)
    }

    /**
     * ||||||||||||||||||||||||||||||||||||||| RecyclerView |||||||||||||||||||||||||||||||||||||||
     */
    private fun setupRecycler() {
        // Three columns with 10dp spacing; the false argument leaves the outer edges without
        // spacing.
        this.findViewById<RecyclerView>(R.id.rec_photo).layoutManager = GridLayoutManager(this, 3)
        this.findViewById<RecyclerView>(R.id.rec_photo).addItemDecoration(
            GridSpacingItemDecoration(3, DensityUtils.dp2px(10f), false),
        )
        this.photoAdapter = DoubtPhotoAdapter()
        // The activity handles both the remove action (onItemDataClick) and whole-item taps
        // (onItemClick).
        this.photoAdapter?.setOnItemDataClickListener(this)
        this.photoAdapter?.setOnItemClickListener(this)
        this.findViewById<RecyclerView>(R.id.rec_photo).adapter = this.photoAdapter
    }

    /**
     * Picks one action per tap: itemType 1 opens the source picker, status 2 (set when an upload
     * fails) retries the upload, a video plays, and a still image opens the preview unless its
     * imgsBean has approveStatus 2.
     */
    override fun onItemClick(position: Int) {
        val uploadImage = this.photoAdapter?.getItemAt(position) ?: return
        if (uploadImage.itemType == 1) {
            this.showPickerDialog()
            return
        }
        if (uploadImage.status == 2) {
            uploadPhoto(uploadImage)
            return
        }
        // url is preferred over value; an item with neither does nothing.
        val showImagePath = when {
            !uploadImage.url.isNullOrEmpty() -> uploadImage.url
            !uploadImage.value.isNullOrEmpty() -> uploadImage.value
            else -> ""
        }
        if (showImagePath.isNullOrEmpty()) return
        if (DensityUtils.isVideo(showImagePath)) {
            VideoPlayerActivity.start(this, showImagePath)
            return
        }
        val bean = uploadImage.imgsBean
        if (bean?.approveStatus == 2) return
        // 图片预览
        val allItems = this.photoAdapter?.data ?: return
        // Builds the preview list from every non-picker item, taking url when it is a non-empty,
        // non-video path, else value under the same test, so videos are left out. Example: items
        // a.jpg, (url b.mp4, value b.jpg) and c.jpg give [a.jpg, b.jpg, c.jpg], and tapping c.jpg
        // opens index 2.
        val imageList = ArrayList<String>()
        allItems.forEach { item ->
            if (item.itemType != 1) {
                val url = item.url
                val value = item.value
                if (!url.isNullOrEmpty() && !DensityUtils.isVideo(url)) {
                    imageList.add(url)
                } else if (!value.isNullOrEmpty() && !DensityUtils.isVideo(value)) {
                    imageList.add(value)
                }
            }
        }
        // 取最后一个与当前路径相同的位置，找不到时为 0
        var currentIndex = 0
        for (i in imageList.indices) {
            if (imageList[i] == showImagePath) {
                currentIndex = i
            }
        }
        // Request code 11 brings the chosen image back to onActivityResult, which sends it on to
        // MosaicActivity.
        PhotoViewActivity.startForResult(this, true, currentIndex, imageList, 11)
    }

    /**
     * Removes the item from the grid only; nothing is sent to the server until save.
     */
    override fun onItemDataClick(position: Int) {
        this.photoAdapter?.removeItem(position)
    }

    /**
     * ||||||||||||||||||||||||||||||||||||||| 操作 |||||||||||||||||||||||||||||||||||||||
     */
    private fun setupToolbar() {
        this.findViewById<Toolbar>(R.id.toolbar).setNavigationIcon(R.drawable.ac_default_back)
        this.findViewById<Toolbar>(R.id.toolbar).setTitle("")
        this.setSupportActionBar(this.findViewById<Toolbar>(R.id.toolbar))
        // Both the navigation arrow and the hardware back key (see onKeyDown) go through
        // handleExit.
        this.findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener { handleExit() }
        this.findViewById<TextView>(R.id.tv_right)?.apply {
            text = "保存"
            visibility = View.VISIBLE
        }
        this.findViewById<TextView>(R.id.tv_title)?.text = "疑问详情"
        this.findViewById<TextView>(R.id.tv_right)?.let {
            // Save goes through DebouncedClickListener, so taps within 300 ms of the last accepted
            // one do not start a second save.
            it.setOnClickListener(DebouncedClickListener(it, 300L, this))
        }
    }

    /**
     * Any photo in the grid, uploaded or not, brings up the unsaved-photos prompt; only an empty
     * grid closes straight away.
     */
    private fun handleExit() {
        val allData = this.photoAdapter?.photoItems
        if (allData.isNullOrEmpty()) {
            this.finish()
        } else {
            this.showUnsavedDialog()
        }
    }

    private fun showPickerDialog() {
        // Caps the grid at 50 photos and one pick at 9: remainingCount = min(50 - current count,
        // 9). Example: 45 items leave 5, 10 items leave 9, and 50 items leave 0, which shows the
        // limit toast and returns.
        val maxCount = 50
        // 最多可以选择多少
        var remainingCount = 9
        this.photoAdapter?.photoItems?.let {
            if (it.isNotEmpty()) {
                val images = maxCount - it.size
                remainingCount = if (images < 9) images else 9
            }
        }
        if (remainingCount <= 0) {
            ToastUtils.show("选择照片已达到最高数量")
            return
        }

        // 如果开启了 录像功能
        val videoEnable = AppConstants.ProjectStore.project?.isUploadVideo == 1
        // Video recording is offered only when the current project has isUploadVideo set to 1.
        val arrays = if (videoEnable) {
            arrayOf("拍照", "拍摄", "相册选择")
        } else {
            arrayOf("拍照", "相册选择")
        }

        // The labels are fixed when the dialog is first created, but the listener below is
        // replaced on every call, so the limit and videoEnable it captures are the current ones.
        if (this.pickerDialog == null) {
            this.pickerDialog = PhotoSourceDialog(this, arrays, null).isTitleShow(false)
        }

        this.pickerDialog?.setOnItemClickListener(object : ItemClickAction {
            override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // Positions follow the label array: with video, 0 camera, 1 record, 2 multi-pick
                // album; without, 0 camera and 1 album pick, so the else branch is reached only
                // when video is enabled.
                when (position) {
                    0 -> {
                        // 拍照
                        PhotoPickHelper.takeCamera(this@DoubtPhotoActivity)
                    }

                    1 -> {
                        if (videoEnable) {
                            // 拍摄
                            PhotoPickHelper.takeVideo(this@DoubtPhotoActivity)
                        } else {
                            // 相册
                            PhotoPickHelper.pickAlbum(
                                this@DoubtPhotoActivity,
                                isCrop = false,
                                maxSelectNum = remainingCount,
                            )
                        }
                    }

                    else -> {
                        // 从相册选择
                        PhotoPickHelper.pickMultiAlbum(
                            this@DoubtPhotoActivity,
                            isCrop = false,
                            maxSelectNum = remainingCount,
                        )
                    }
                }
                pickerDialog?.dismiss()
            }
        })
        // The !! relies on the dialog having been created just above.
        if (!this.pickerDialog!!.isShowing) {
            this.pickerDialog?.show()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when {
            // Picker result: each selected path becomes a new UploadImage carrying the
            // original-image flag, all are appended together, and uploadPendingPics then starts
            // the uploads.
            requestCode == 188 && resultCode == Activity.RESULT_OK -> {
                if (data == null) return
                PhotoPickHelper.handleResult(data) { selectList, origin ->
                    if (selectList.isNullOrEmpty()) return@handleResult
                    val list: MutableList<UploadImage> = mutableListOf()
                    selectList?.let { result ->
                        for (selectData in result) {
                            val photo = UploadImage().apply {
                                isCheckOriginal = origin == true
                                url = selectData
                            }
                            list.add(photo)
                            AppLog.logWithTag("updateTag", "url:$selectData")
                        }
                        this.photoAdapter?.appendItems(list)
                        uploadPendingPics()
                    }
                }
            }

            // Preview result (request 11): the image the user chose to edit is opened in
            // MosaicActivity.
            requestCode == 11 && resultCode == Activity.RESULT_OK -> {
                if (data == null) return
                val imagePath = data.getStringExtra("image_data")
                MosaicActivity.start(this@DoubtPhotoActivity, imagePath)
            }

            // Mosaic result: both the edited path and the path it replaced are needed to find and
            // update the grid item.
            requestCode == 4160 && resultCode == Activity.RESULT_OK -> {
                if (data == null) return
                val resultData = data.getStringExtra("mosaic_path")
                val resultOldData = data.getStringExtra("old_path")
                if (resultData.isNullOrEmpty() || resultOldData.isNullOrEmpty()) return
                replacePhotoPath(resultOldData, resultData)
            }
        }
    }

    /**
     * Reuses the existing grid item instead of adding one: the previous uploaded value is kept in
     * oldUrl, url points at the edited file, and the item is reset to itemType 0, status 0 and
     * progress 0 before being uploaded again.
     */
    private fun replacePhotoPath(oldPath: String, newPath: String) {
        this.findPhotoByPath(oldPath)?.apply {
            isMosaic = true
            oldUrl = this.value
            url = newPath
            progress = 0
            status = 0
            itemType = 0
            this@DoubtPhotoActivity.photoAdapter?.notifyDataSetChanged()
            this@DoubtPhotoActivity.uploadPhoto(this)
        }
    }

    /**
     * Matches on url, which still equals the shown path after upload because onPathReady copies
     * the returned path into both url and value; returns null for no match or an empty grid.
     */
    private fun findPhotoByPath(oldPath: String?): UploadImage? {
        val allPics = this.photoAdapter?.photoItems
        if (allPics.isNullOrEmpty()) return null
        for (data in allPics) {
            if (data.url == oldPath) {
                return data
            }
        }
        return null
    }

    /**
     * Starts uploads for ordinary items (itemType 0) that are neither in progress (status 0) nor
     * done (status 1), so a repeat call does not restart those, while failed items (status 2) are
     * retried.
     */
    private fun uploadPendingPics() {
        val allData = this.photoAdapter?.photoItems
        if (allData.isNullOrEmpty()) return
        allData.forEach {
            if (it.itemType == 0 && it.status != 1 && it.status != 0) {
                this.uploadPhoto(it)
            }
        }
    }

    /**
     * ||||||||||||||||||||||||||||||||||||||| 保存 |||||||||||||||||||||||||||||||||||||||
     */
    private fun saveDoubt() {
        // The category text 缺少图片 switches the save type to 1; nothing resets it afterwards.
        if (this.doubtType == "缺少图片") {
            this.saveType = 1
        }
        // Only the codes matter here: 2 means a photo is still uploading, 1 or -1 block saving,
        // and any other value lets the save continue.
        val result = ReportDataHelper.computeImageStatus(this.photoAdapter?.photoItems)
        val cannotSave = result == 1 || result == -1
        val isUploading = result == 2
        when {
            isUploading -> ToastUtils.show(getString(R.string.is_uploading_pic))
            cannotSave -> ToastUtils.show(getString(R.string.can_not_save_pic))
            else -> {
                // The note field is required; an empty or whitespace-only entry stops the save
                // with a toast.
                val rank = this.findViewById<EditText>(R.id.ed_rank).text.toString().trim()
                if (rank.isEmpty()) {
                    ToastUtils.show(getString(R.string.pls_put_pic))
                    return
                }
                val saveList = joinPhotoUrls()
                submitDoubt(saveList, rank)
            }
        }
    }

    /**
     * Joins the values of uploaded items (status 1, non-picker, non-empty value) with commas, then
     * cuts at the last comma to drop the trailing one. Example: values x and y build "x,y," and
     * lastIndexOf gives 3, so the result is "x,y". An empty grid returns an empty string.
     */
    private fun joinPhotoUrls(): String {
        val allData = this.photoAdapter?.photoItems
        if (allData.isNullOrEmpty()) return ""
        val stringBuffer = StringBuffer()
        allData.forEach {
            val value = it.value
            if (it.itemType != 1 &&
                it.status == 1 &&
                !value.isNullOrEmpty()
            ) {
                stringBuffer.append("$value,")
            }
        }
        return stringBuffer.toString().substring(0, stringBuffer.toString().lastIndexOf(","))
    }

    /**
     * Shows the loading dialog, then calls replaceDoubtImages with the joined paths, query id,
     * save type, current user id, note, organization id and project id.
     */
    private fun submitDoubt(saveList: String, doubtRank: String) {
        this.showLoadingDialog()
        val project = AppConstants.ProjectStore.project
        // The organization id is the first role's id when that role has one, else an empty string.
        var organizeId = ""
        project?.roleList?.let {
            if (it.isNotEmpty() && !it[0].id.isNullOrEmpty()) {
                organizeId = it[0].id.toString()
            }
        }
        DataRequester.getInstance().loadWithSimpleListener(
            ApiClient.apiService.replaceDoubtImages(
                saveList,
                this.doubtId,
                this.saveType.toString(),
                AppConstants.ProjectStore.loginInfo?.userId,
                doubtRank,
                organizeId,
                project?.id,
            ),
            object : LoadCallback<Any> {
                override fun onSubscribe(disposable: Disposable?) {
                    // The subscription is handed to the base activity through addSubscription.
                    this@DoubtPhotoActivity.addSubscription(disposable)
                }

                // On success the loading dialog closes and the activity finishes with the saved
                // path list.
                override fun onSuccess(data: Any?) {
                    this@DoubtPhotoActivity.dismissLoadingDialog()
                    this@DoubtPhotoActivity.finishWithResult(saveList)
                }

                // On failure the dialog closes and the server message is shown, leaving the page
                // open so the user can save again.
                override fun onError(message: String?) {
                    this@DoubtPhotoActivity.dismissLoadingDialog()
                    ToastUtils.show(message)
                }
            },
        )
    }

    /**
     * Returns the saved path list together with the launch position, so the caller can update the
     * row it opened.
     */
    private fun finishWithResult(saveList: String) {
        AppLog.logWithTag("doubtTag", "saveList:$saveList")
        val intent = Intent().apply {
            putExtra(EXTRA_RESULT_DATA, saveList)
            putExtra(EXTRA_OLD_POSITION, this@DoubtPhotoActivity.oldPosition)
        }
        this.setResult(Activity.RESULT_OK, intent)
        this.finish()
    }

    /**
     * Back is consumed here so it follows the same unsaved-photos check as the toolbar arrow.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.handleExit()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * A LoadingDialog used as a confirm prompt: 确定 discards the photos and finishes, 取消 only
     * closes it, and touches outside do not dismiss it.
     */
    private fun showUnsavedDialog() {
        val loadingDialog = LoadingDialog(this)
        loadingDialog.setTitle(R.string.tips)
        loadingDialog.setShowClose(false)
        loadingDialog.setContent(this.getString(R.string.some_pics_not_uploaded))
        loadingDialog.setCanceledOnTouchOutside(false)
        loadingDialog.setButtonTexts("确定", "取消")
        loadingDialog.setButtonActions({
            loadingDialog.dismiss()
            finish()
        }, {
            loadingDialog.dismiss()
        })
        loadingDialog.show()
    }

    /**
     * Marks the bean as uploading (status 0, progress 0) and refreshes its cell before pushing its
     * url along the route stored in pushFromTypeEnum.
     */
    fun uploadPhoto(bean: UploadImage) {
        bean.status = 0
        bean.progress = 0
        this.photoAdapter?.notifyItemChanged2(bean)

        FilePushManager.pushFromActivity(
            this,
            bean.url,
            object : FileTransferListener {
                // Progress is written onto the bean itself, so the adapter redraws from that same
                // object.
                override fun onProgress(progress: Int) {
                    bean.progress = progress
                    this@DoubtPhotoActivity.photoAdapter?.notifyItemChanged2(bean)
                }

                override fun onError(msg: String?) {
                    // A failed item shows status 2 at progress 100, which onItemClick treats as
                    // tap-to-retry. Each failure also moves the bean to another route for its next
                    // try: ALI becomes NET, NET becomes TEN, and TEN or any other value becomes
                    // ALI, so repeated failures cycle ALI, NET, TEN.
                    bean.status = 2
                    bean.progress = 100
                    // 上传失败后切换到下一个上传通道
                    bean.pushFromTypeEnum = when (bean.pushFromTypeEnum) {
                        PushFileRouteType.PUSH_FILE_TO_NET -> PushFileRouteType.PUSH_FILE_TO_TEN
                        PushFileRouteType.PUSH_FILE_TO_ALI -> PushFileRouteType.PUSH_FILE_TO_NET
                        else -> PushFileRouteType.PUSH_FILE_TO_ALI
                    }
                    this@DoubtPhotoActivity.photoAdapter?.notifyItemChanged2(bean)
                }

                override fun onPathReady(path: String) {
                    // The returned path replaces the local url as well as filling value, which
                    // joinPhotoUrls sends and findPhotoByPath later matches.
                    bean.apply {
                        url = path
                        value = path
                    }
                    bean.status = 1
                    bean.progress = 100
                    AppLog.logWithTag("updateTag", "path:$path")
                    this@DoubtPhotoActivity.photoAdapter?.notifyItemChanged2(bean)
                }
            },
            bean.isCheckOriginal,
            bean.pushFromTypeEnum,
        )
    }

    /**
     * Throttles the save button using the lastClickTime value kept for the target view.
     */
    class DebouncedClickListener(
        private val target: View,
        private val intervalMillis: Long,
        private val activity: DoubtPhotoActivity,
    ) : View.OnClickListener {
        override fun onClick(v: View?) {
            val currentTime = System.currentTimeMillis()
            val lastClickTime: Long = target.lastClickTime

            // A click counts only if more than intervalMillis has passed since the last accepted
            // one; rejected clicks leave lastClickTime unchanged. Example: with 300 ms, clicks at
            // 1000, 1200 and 1350 ms accept the first and third. A Checkable target is never
            // throttled.
            if (currentTime - lastClickTime > intervalMillis || target is Checkable) {
                target.lastClickTime = currentTime
                this.activity.saveDoubt()
            }
        }
    }

    /**
     * Intent keys shared by the launchers, initListener and finishWithResult; EXTRA_RESULT_DATA
     * and EXTRA_OLD_POSITION are also the keys the caller reads back.
     */
    companion object LAUNCHER {
        const val EXTRA_RESULT_DATA = "result_data_value"
        const val EXTRA_OLD_POSITION = "old_data_position"
        const val EXTRA_PATIENT_NAME = "patient_name"
        const val EXTRA_PATIENT_ID = "patient_id"
        const val EXTRA_PATIENT_NUMBER = "patient_number"
        const val EXTRA_MODULE_TYPE = "module_type"
        const val EXTRA_MODULE_NAME = "module_name"
        const val EXTRA_DOUBT_TYPE = "doubt_type"
        const val EXTRA_DOUBT_RANK = "doubt_rank"
        const val EXTRA_DOUBT_PHOTO = "doubt_photo"
        const val EXTRA_DOUBT_ID = "doubt_id"
        private const val EXTRA_DOUBT_FLAG = "doubt_flag"

        /**
         * Request code used by startForResult, for the caller to match in its own
         * onActivityResult.
         */
        const val REQUEST_CODE_DOUBT = 1092

        /**
         * ||||||||||||||||||||||||||||||||||||||| 启动方法 |||||||||||||||||||||||||||||||||||||||
         */
        fun start(
            context: Context?,
            patientName: String?,
            patientId: String?,
            patientNumber: String?,
            moduleType: String?,
            moduleName: String?,
            doubtType: String?,
            doubtRank: String?,
            doubtPhoto: String?,
            doubtId: String?,
            doubtFlag: Boolean,
        ) {
            // With a null context nothing is launched; no position is sent, so oldPosition stays
            // -1.
            if (context != null) {
                val intent = Intent(context, DoubtPhotoActivity::class.java).apply {
                    putExtra(EXTRA_PATIENT_NAME, patientName)
                    putExtra(EXTRA_PATIENT_ID, patientId)
                    putExtra(EXTRA_PATIENT_NUMBER, patientNumber)
                    putExtra(EXTRA_MODULE_TYPE, moduleType)
                    putExtra(EXTRA_MODULE_NAME, moduleName)
                    putExtra(EXTRA_DOUBT_TYPE, doubtType)
                    putExtra(EXTRA_DOUBT_RANK, doubtRank)
                    putExtra(EXTRA_DOUBT_PHOTO, doubtPhoto)
                    putExtra(EXTRA_DOUBT_ID, doubtId)
                    putExtra(EXTRA_DOUBT_FLAG, doubtFlag)
                }
                context.startActivity(intent)
            }
        }

        fun startForResult(
            activity: Activity,
            patientName: String?,
            patientId: String?,
            patientNumber: String?,
            moduleType: String?,
            moduleName: String?,
            doubtType: String?,
            doubtRank: String?,
            doubtPhoto: String?,
            doubtId: String?,
            doubtFlag: Boolean,
            position: Int,
        ) {
            // Same extras as start plus the row position, started for a result under
            // REQUEST_CODE_DOUBT.
            val intent = Intent(activity, DoubtPhotoActivity::class.java).apply {
                putExtra(EXTRA_PATIENT_NAME, patientName)
                putExtra(EXTRA_PATIENT_ID, patientId)
                putExtra(EXTRA_PATIENT_NUMBER, patientNumber)
                putExtra(EXTRA_MODULE_TYPE, moduleType)
                putExtra(EXTRA_MODULE_NAME, moduleName)
                putExtra(EXTRA_DOUBT_TYPE, doubtType)
                putExtra(EXTRA_DOUBT_RANK, doubtRank)
                putExtra(EXTRA_DOUBT_PHOTO, doubtPhoto)
                putExtra(EXTRA_DOUBT_ID, doubtId)
                putExtra(EXTRA_DOUBT_FLAG, doubtFlag)
                putExtra(EXTRA_OLD_POSITION, position)
            }
            activity.startActivityForResult(intent, REQUEST_CODE_DOUBT)
        }
    }
}
