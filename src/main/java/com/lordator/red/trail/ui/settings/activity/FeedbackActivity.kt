/*
 * Runs a feedback screen where the user picks a type from a bottom picker, writes a description
 * and attaches photos that start uploading as soon as they are added. initView2 builds the views,
 * the picker and the photo grid, then loads the type list into selectedItems, which
 * SelectTypeClickListener hands to picker on each click. Each photo has status 0 while uploading,
 * 1 when done and 2 after a failure, and tapping a failed photo retries it on another route.
 * submitFeedback checks the type, the text and the photo state before postFeedback sends the form
 * and switches to the result layout.
 */
package com.lordator.red.trail.ui.settings.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.callback2.DataCallback
import app.callback2.FileTransferListener
import app.common.AppLog
import app.common.CacheUtils
import app.common.DensityUtils
import app.common.FilePushManager
import app.common.AppConstants as AppData
import app.common.PermissionHelper
import app.common.PhotoPickHelper
import app.common.PushFileRouteType
import app.common.ToastUtils
import app.dialog.PhotoSourceDialog
import io.reactivex.disposables.Disposable
import app.model.StringListHolder
import app.network.ApiClient
import app.network.DataRequester
import app.common2.UploadImage as PhotoItem
import com.bigkoo.pickerview.builder.OptionsPickerBuilder as PickerBuilder
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.bigkoo.pickerview.view.OptionsPickerView as PickerView
import app.report.ReportDataHelper
import com.lordator.red.trail.R
import com.lordator.red.trail.ui.base.activity.BaseActivity
import com.lordator.red.trail.ui.base.adapter.BaseRecAdapter.OnItemClickListener
import com.lordator.red.trail.ui.camera.activity.VideoPlayerActivity
import com.lordator.red.trail.ui.parse.activity.PhotoViewActivity
import com.lordator.red.trail.ui.task.adapter.DoubtPhotoAdapter
import com.lordator.red.trail.ui.task.adapter.DoubtPhotoAdapter.OnItemDataClickListener
import com.luck.picture.lib.decoration.GridSpacingItemDecoration
import java.util.ArrayList
import java.util.HashMap

/**
 * Acts as its own listener for the photo adapter: onItemClick opens, picks or retries a photo, and
 * onItemDataClick removes one.
 */
class FeedbackActivity : BaseActivity(), OnItemDataClickListener, OnItemClickListener {

    /**
     * Built by initTypePicker and read by SelectTypeClickListener, hence internal; it stays null
     * until initView2 has run.
     */
    internal var picker: PickerView<String>? = null
    /**
     * Both are set from the trimmed views in submitFeedback just before postFeedback reads them.
     */
    private var feedbackType: String? = null
    private var feedbackContent: String? = null
    private var photoAdapter: DoubtPhotoAdapter? = null
    private var actionSheet: PhotoSourceDialog? = null
    /**
     * Maps view ids to views found by findViewCached; it is created lazily and emptied by
     * clearViewCache.
     */
    private var cachedViews: HashMap<Int, View>? = null
    /**
     * Holds the feedback types from loadFeedTypes; the picker's selected index points into this
     * list.
     */
    internal val selectedItems: MutableList<String> = mutableListOf()

    private fun initView() {
        setupToolbar()
        bindTextWatcher()
        setupPhotoGrid()
    }

    private fun initTypePicker() {
        // options1 is the chosen row, used as an index into selectedItems, the same list
        // SelectTypeClickListener passed to setPicker.
        picker = PickerBuilder(this, OnOptionsSelectListener { options1, _, _, _ ->
            val feedbackResult = selectedItems[options1]
            (findViewCached(R.id.tv_feed_type) as? TextView)?.text = feedbackResult
            onInputChanged()
        })
            .isDialog(true)
            .setSelectOptions(0)
            .build()

        // With isDialog(true) the picker shows in a dialog. Its layout and window are stretched to
        // full width and pinned to the bottom with zero margins and padding, a slide animation and
        // a dim of 0.1.
        picker?.apply {
            val container = getDialog() ?: return@apply

            container.apply {
                val params = FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    Gravity.BOTTOM
                )
                params.leftMargin = 0
                params.rightMargin = 0
                getDialogContainerLayout()?.layoutParams = params

                val dialogWindow = container.window
                if (dialogWindow != null) {
                    dialogWindow.decorView.setPadding(0, 0, 0, 0)
                    val lp = dialogWindow.attributes
                    lp.width = ViewGroup.LayoutParams.MATCH_PARENT
                    lp.height = ViewGroup.LayoutParams.WRAP_CONTENT
                    dialogWindow.attributes = lp
                    dialogWindow.setWindowAnimations(R.style.picker_view_slide_anim)
                    dialogWindow.setGravity(Gravity.BOTTOM)
                    dialogWindow.setDimAmount(0.1f)
                }
            }
        }
    }

    private fun onInputChanged() {
        val feedbackTypeText = (findViewCached(R.id.tv_feed_type) as? TextView)?.text.toString()
        val feedbackContentText = (findViewCached(R.id.et_feed) as? EditText)?.text.toString()

        if (!TextUtils.isEmpty(feedbackTypeText) && TextUtils.isEmpty(feedbackContentText)) {
        }
    }

    @SuppressLint("SetTextI18n")
    private fun updateWordCount() {
        // Counts trimmed characters and caps the shown number at 150: 20 characters show "20" and
        // 180 show "150". Empty text gets a color of its own.
        val content = (findViewCached(R.id.et_feed) as? EditText)?.text?.toString()?.trim() ?: ""
        if (content.isEmpty()) {
            (findViewCached(R.id.tv_input_number) as TextView).text = "0"
            (findViewCached(R.id.tv_input_number) as TextView).setTextColor(
                Color.parseColor("#ffb7b7b7")
            )
        } else if (content.length < 150) {
            (findViewCached(R.id.tv_input_number) as TextView).text = content.length.toString()
            (findViewCached(R.id.tv_input_number) as TextView).setTextColor(
                Color.parseColor("#353535")
            )
        } else {
            (findViewCached(R.id.tv_input_number) as TextView).text = "150"
            (findViewCached(R.id.tv_input_number) as TextView).setTextColor(
                Color.parseColor("#353535")
            )
        }
    }

    /**
     * Makes the toolbar the action bar with an empty title, because the screen title goes into
     * tv_title, and lets the back icon finish the activity.
     */
    private fun setupToolbar() {
        (findViewCached(R.id.toolbar) as Toolbar).setNavigationIcon(R.drawable.ac_default_back)
        (findViewCached(R.id.toolbar) as Toolbar).title = ""
        (findViewCached(R.id.tv_title) as? TextView)?.text = "意见反馈"
        setSupportActionBar(findViewCached(R.id.toolbar) as Toolbar)
        (findViewCached(R.id.toolbar) as Toolbar).setNavigationOnClickListener { finish() }
    }

    private fun bindTextWatcher() {
        (findViewCached(R.id.et_feed) as EditText).addTextChangedListener(object :
            TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) { }
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) { }
            // Runs after every edit, so the counter always matches the current text.
            override fun afterTextChanged(s: Editable) {
                updateWordCount()
                onInputChanged()
            }
        })
    }

    /**
     * Sets up a three-column grid with 10 dp spacing; the activity receives both item clicks and
     * item-data clicks from the adapter.
     */
    private fun setupPhotoGrid() {
        (findViewCached(R.id.rec_photo) as RecyclerView).layoutManager = GridLayoutManager(this, 3)
        (findViewCached(R.id.rec_photo) as RecyclerView).addItemDecoration(
            GridSpacingItemDecoration(3, DensityUtils.dp(10f), false)
        )
        photoAdapter = DoubtPhotoAdapter()
        photoAdapter?.setOnItemDataClickListener(this)
        photoAdapter?.setOnItemClickListener(this)
        (findViewCached(R.id.rec_photo) as RecyclerView).adapter = photoAdapter
    }

    /**
     * Wires the three clickable views to listeners throttled at 300 ms; the !! calls need each
     * view to exist in activity_feedback.
     */
    override fun initData() {
        (findViewCached(R.id.rl_select_type) as? RelativeLayout)?.setOnClickListener(
            SelectTypeClickListener(
                findViewCached(R.id.rl_select_type)!!,
                300,
                this
            )
        )
        (findViewCached(R.id.card_commit) as? CardView)?.setOnClickListener(
            CommitClickListener(
                findViewCached(R.id.card_commit)!!,
                300,
                this
            )
        )
        (findViewCached(R.id.tv_success) as? TextView)?.setOnClickListener(
            SuccessClickListener(
                findViewCached(R.id.tv_success)!!,
                300,
                this
            )
        )
    }

    override fun onItemClick(position: Int) {
        // Picks one action per tap, checked in this order: type 1 opens the picker, status 2
        // retries the upload, a video opens the player, approveStatus 2 does nothing, and anything
        // else opens the image viewer.
        photoAdapter?.getItemAt(position)?.let { photoItem ->
            if (photoItem.itemType == 1) {
                showPhotoPicker()
                return
            }

            // Status 2 is set by uploadPhoto's onError, so tapping a failed photo retries it on
            // the route that onError switched to.
            if (photoItem.status == 2) {
                uploadPhoto(photoItem)
                return
            }

            // The url is preferred over uploadPath. A video path goes to the video player
            // below, not the image viewer.
            val previewPath = photoItem.url.takeIf { !it.isNullOrEmpty() }
                ?: (photoItem.value.takeIf { !it.isNullOrEmpty() } ?: "")

            if (previewPath.isNotEmpty() && DensityUtils.isVideo(previewPath)) {
                // 视频文件
                VideoPlayerActivity.start(this, previewPath)
                return
            }

            if (photoItem.imgsBean?.approveStatus == 2) {
                return
            }

            val items = photoAdapter?.data ?: return
            // Only non-video paths are collected, so the image viewer never gets items that would
            // open the video player.
            val photoPaths = ArrayList<String>().apply {
                items.forEach { item ->
                    if (item.itemType != 1) {
                        val url = item.url
                        val value = item.value

                        if (!url.isNullOrEmpty() && !DensityUtils.isVideo(url)) {
                            add(url)
                        } else if (!value.isNullOrEmpty() && !DensityUtils.isVideo(value)) {
                            add(value)
                        }
                    }
                }
            }

            // Uses the same url-then-value choice as previewPath, so the tapped photo can be found
            // in photoPaths.
            val currentPath = if (!photoItem.url.isNullOrEmpty()) photoItem.url
                               else if (!photoItem.value.isNullOrEmpty()) photoItem.value else ""

            // indexOfLast takes the last match, and a miss (-1) becomes 0. For paths [a, b, a]
            // with a tapped, the index is 2; a path not in the list gives 0.
            val selectedIndex = photoPaths.indexOfLast { it == currentPath }.coerceAtLeast(0)
            // Request code 11 comes back to onActivityResult, which only logs it.
            PhotoViewActivity.startForResult(this, false, selectedIndex, photoPaths, 11)
        }
    }

    private fun showPhotoPicker() {
        if (!PermissionHelper.checkRequiredPermissions(this)) {
            return
        }

        // Counts the room left under a limit of 5: with 3 photos the album may pick 2 more, and at
        // 5 or more a toast shows instead.
        val toSelect = 5 - (photoAdapter?.photoItems?.size ?: 0)
        if (toSelect <= 0) {
            ToastUtils.show("选择照片已达到最高数量")
            return
        }

        // The sheet is reused while it is open and rebuilt after it is dismissed, because the
        // dismiss listener below sets it to null.
        if (actionSheet == null) {
            actionSheet = PhotoSourceDialog(
                this,
                arrayOf("拍照", "相册选择"), null
            ).isTitleShow(false)
        }

        // The listener is set on every call so the album picker gets the toSelect counted now. Row
        // 0 takes a photo and any other row opens the album.
        actionSheet?.setOnItemClickListener { _, _, which, _ ->
            if (which == 0) {
                AppLog.logWithTag(
                    "patientTag",
                    "patient:拍照"
                )
                PhotoPickHelper.takePhoto(this)
            } else {
                AppLog.logWithTag(
                    "patientTag",
                    "patient:相册"
                )
                PhotoPickHelper.selectFromAlbum(this, isSingle = false, maxCount = toSelect)
            }
            actionSheet?.dismiss()
        }

        actionSheet?.setOnDismissListener {
            actionSheet = null
        }

        // Keeps the sheet from being shown again while it is already open.
        if (actionSheet?.isShowing == false) {
            actionSheet?.show()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Code 188 is handled as the picker result. Each returned path becomes a PhotoItem with
        // url set and the original-image flag copied, then all items are appended and their
        // uploads start.
        if (requestCode == 188) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                PhotoPickHelper.parseResult(data) { photoList, isCheckOriginal ->
                    if (!photoList.isNullOrEmpty()) {
                        val preDealPhoto: MutableList<PhotoItem> = ArrayList<PhotoItem>()
                        for (url in photoList) {
                            val photoItem = PhotoItem()
                            photoItem.isCheckOriginal = isCheckOriginal
                            photoItem.url = url
                            preDealPhoto.add(photoItem)
                            AppLog.logWithTag(
                                "updateTag",
                                "url:$url"
                            )
                        }
                        // The items are appended before uploadPendingPhotos runs, because that
                        // method walks photoAdapter.photoItems to find what to send.
                        photoAdapter?.appendItems(preDealPhoto)
                        uploadPendingPhotos()
                    }
                }
            }
        } else if (requestCode == 11 && resultCode == Activity.RESULT_OK) {
            AppLog.logWithTag("updateTag", "马赛克")
        }
    }

    /**
     * Starts uploads for type 0 items that are neither uploading (0) nor done (1), so photos in
     * any other status, such as failed (2), are sent, while running or finished ones are left
     * alone.
     */
    private fun uploadPendingPhotos() {
        val photoItems = photoAdapter?.photoItems ?: return
        if (photoItems.isEmpty()) return

        photoItems.forEach { item ->
            if (item.itemType == 0 &&
                item.status != 1 &&
                item.status != 0) {
                uploadPhoto(item)
            }
        }
    }

    /**
     * Marks the item as uploading (status 0, progress 0) and redraws it before the transfer
     * starts. The callbacks below change this same item in place, and its current route type and
     * original-image flag go along with the transfer.
     */
    fun uploadPhoto(photoItem: PhotoItem) {
        photoItem.status = 0
        photoItem.progress = 0
        photoAdapter?.notifyItemChanged2(photoItem)

        FilePushManager.pushFromActivity(
            this,
            photoItem.url,
            object :
                FileTransferListener {
                // On success the returned path replaces url and also fills value, which
                // joinImageUrls reads when posting.
                override fun onPathReady(path: String) {
                    photoItem.url = path
                    photoItem.value = path
                    photoItem.status = 1
                    photoItem.progress = 100
                    AppLog.logWithTag(
                        "updateTag",
                        "path:$path"
                    )
                    photoAdapter?.notifyItemChanged2(photoItem)
                }

                override fun onProgress(progress: Int) {
                    photoItem.progress = progress
                    photoAdapter?.notifyItemChanged2(photoItem)
                }

                // A failure sets status 2 and rotates the route so the next try uses another one:
                // ALI goes to NET, NET to TEN, and TEN or any other value goes to ALI.
                override fun onError(error: String?) {
                    photoItem.status = 2
                    photoItem.progress = 100
                    photoItem.pushFromTypeEnum = when (photoItem.pushFromTypeEnum) {
                        PushFileRouteType.PUSH_FILE_TO_NET -> PushFileRouteType.PUSH_FILE_TO_TEN
                        PushFileRouteType.PUSH_FILE_TO_ALI -> PushFileRouteType.PUSH_FILE_TO_NET
                        else -> PushFileRouteType.PUSH_FILE_TO_ALI
                    }
                    photoAdapter?.notifyItemChanged2(photoItem)
                }
            },
            photoItem.isCheckOriginal,
            photoItem.pushFromTypeEnum
        )
    }

    /**
     * Checks the type, then the content, then the photo state, showing one toast and stopping at
     * the first failure; the loading dialog appears only after all checks pass.
     */
    internal fun submitFeedback() {
        feedbackType = (findViewCached(R.id.tv_feed_type) as? TextView)?.text.toString().trim()
        feedbackContent = (findViewCached(R.id.et_feed) as? EditText)?.text.toString().trim()

        if (feedbackType.isNullOrEmpty()) {
            ToastUtils.show(getString(R.string.please_feed_type))
            return
        }

        if (feedbackContent.isNullOrEmpty()) {
            ToastUtils.show(getString(R.string.please_description))
            return
        }

        // A result of 2 shows is_uploading_pic, and 1 or -1 shows can_not_save_pic. Any other
        // value lets postFeedback run.
        when (ReportDataHelper.computeImageStatus(photoAdapter?.photoItems)) {
            2 -> {
                ToastUtils.show(getString(R.string.is_uploading_pic))
                return
            }
            1,
            -1 -> {
                ToastUtils.show(getString(R.string.can_not_save_pic))
                return
            }
        }

        showLoadingDialog()
        postFeedback()
    }

    /**
     * Joins the value of each finished (status 1), non-type-1 item with commas, then cuts the text
     * at the last comma: values a and b give "a,b," and return "a,b". A null or empty list returns
     * "".
     */
    private fun joinImageUrls(): String {
        val photoItems = photoAdapter?.photoItems
        if (photoItems.isNullOrEmpty()) return ""

        val stringBuffer = StringBuffer()
        photoItems.forEach { photoItem ->
            val path = photoItem.value

            if (photoItem.itemType != 1 &&
                photoItem.status == 1 &&
                !path.isNullOrEmpty()) {
                stringBuffer.append("$path,")
            }
        }

        val result = stringBuffer.toString()
        val index = result.lastIndexOf(",")
        return result.substring(0, index)
    }

    private fun postFeedback() {
        // Without login info, no request is sent.
        val userProfile = AppData.getLoginInfo() ?: return
        // Contact, phone and device info are sent empty; the project id and name come from the
        // current project and may be null.
        val params = HashMap<String, @kotlin.jvm.JvmSuppressWildcards Any?>().apply {
            put("projectId", AppData.getProject()?.id)
            put("contact", "")
            put(
                "projectName",
                AppData.getProject()?.projectName
            )
            put("deviceInfo", "")
            put("contactPhone", "")
            put("feedback", feedbackContent)
            put(
                "feedbackLoginName",
                userProfile.loginName
            )
            put("feedbackUserName", userProfile.realName)
            put("feedbackType", feedbackType)
            put("images", joinImageUrls())
        }

        DataRequester.getInstance().loadListData(
            ApiClient.getApiService().saveFeedback(params),
            object : DataCallback<Any> {
                override fun onSubscribe(d: Disposable?) {
                    // Hands the Disposable to addSubscription from BaseActivity.
                    addSubscription(d)
                }

                override fun onSuccess(data: Any?) {
                    AppLog.logWithTag("sendFeedTag", "success:$data")
                    // Success hides the form and shows ll_result, whose tv_success click finishes
                    // the activity.
                    switchToResultLayout()
                    dismissLoadingDialog()
                }

                override fun onError(errorMsg: String?) {
                    AppLog.logWithTag("sendFeedTag", "error:$errorMsg")
                    dismissLoadingDialog()
                    // Falls back to a fixed failure text when the server sends no message.
                    ToastUtils.show(if (errorMsg.isNullOrEmpty()) "提交失败" else errorMsg)
                }
            })
    }

    override fun onItemDataClick(position: Int) {
        // Removes the photo at the given position from the adapter.
        photoAdapter?.removeItem(position)
    }

    private fun loadFeedTypes() {
        // The photo list is reset whenever the types are loaded, which happens from initView2.
        photoAdapter?.setData(null)

        DataRequester.getInstance().loadListData(
            ApiClient.getApiService().getFeedbackTypes(),
            object : DataCallback<StringListHolder> {
                override fun onSubscribe(d: Disposable?) {
                    addSubscription(d)
                }

                override fun onSuccess(data: StringListHolder?) {
                    // Clears the list and refills the same object, because SelectTypeClickListener
                    // reads it through the activity. A null or empty reply leaves it empty, and an
                    // error leaves it unchanged.
                    selectedItems.clear()
                    data?.data?.takeIf { it.isNotEmpty() }?.let { selectedItems.addAll(it) }
                }

                override fun onError(errorMsg: String?) {
                }
            })
    }

    private fun switchToResultLayout() {
        (findViewCached(R.id.ll_feed) as? LinearLayout)?.visibility = View.GONE
        (findViewCached(R.id.ll_result) as? LinearLayout)?.visibility = View.VISIBLE
    }

    override fun clearViewCache() {
        cachedViews?.clear()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_feedback
    }

    /**
     * The order matters: initView creates photoAdapter before loadFeedTypes resets it, and
     * updateWordCount sets the counter to its empty state before any typing.
     */
    override fun initView2() {
        initView()
        initTypePicker()
        updateWordCount()
        loadFeedTypes()
    }

    /**
     * Looks up each id once and stores the view. A null from findViewById is stored too but counts
     * as a miss, so that id is looked up again on every call.
     */
    override fun findViewCached(id: Int): View? {
        if (cachedViews == null) {
            cachedViews = HashMap()
        }
        return cachedViews!![id] ?: run {
            val view = findViewById<View>(id)
            cachedViews!![id] = view
            view
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clears the CacheUtils cache when the screen is destroyed.
        CacheUtils.clearCache()
    }
}
