/*
 * Shows a submitted module as pager tabs of answers above a photo strip. It routes actions from
 * the toolbar popup, the dialogs and returned activity results to SubmitPresenter and
 * AfterSubmissionPresenter. SubmitIntentDataManager is built from the intent in initListener, and
 * every other method reads its shared state: questionMode, imageItems and imageAdapter. So
 * initListener must run before initView2, which creates both presenters, builds the views and then
 * loads questions and images. The public methods take tab lists, photo lists and upload state from
 * outside and apply them to the pager and photo view. Leaving the screen is blocked while the
 * photo status is unsaved or uploading.
 */
package com.lordator.red.trail.ui.submit.activity

import android.app.Activity
import android.content.Intent
import android.view.KeyEvent
import android.view.View
import android.widget.AdapterView
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.viewpager.widget.ViewPager
import app.dialog.PhotoSourceDialog
import app.common.AppConstants
import app.common.AppLog
import app.common.CacheUtils
import app.common.FilePushManager
import app.common.MediaTypeUtils
import app.common.PermissionHelper
import app.common.PhotoPickHelper
import app.common.RoleChecker
import app.common.ToastUtils
import app.common2.UploadImage
import app.dialog.TipsDialog
import app.task.QuestionMode as EntityQuestionMode
import app.field.AfterSubmissionPresenter
import app.field.SubmitIntentDataManager
import app.field.SubmitPresenter
import app.form.AudioPlayer
import app.listener.ItemClickAction
import app.model4.TitleRes
import app.report.ReportDataHelper
import com.lordator.red.trail.R
import com.lordator.red.trail.ui.base.activity.BaseActivity
import com.lordator.red.trail.ui.base.adapter.BasePagerFgStateAdapter
import com.lordator.red.trail.ui.base.fragment.BaseFragment
import com.lordator.red.trail.ui.image.activity.MosaicActivity
import com.lordator.red.trail.ui.parse.weight.ChPhotoView
import com.lordator.red.trail.ui.submit.fragment.AfterSubmitFragment
import com.lordator.red.trail.ui.visit.pop.RightWindow
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.tabs.TabLayout
import questionnaire.TabBean

class AfterSubmissionActivity:BaseActivity() {
    /**
     * Used both as the ChPhotoView listener and as the handler for results with request code 188.
     */
    private var photoListener: AfterSubmissionPresenter? = null
    /**
     * Created on the first toggle and reused afterwards, so its item click listener is attached
     * only once.
     */
    private var rightWindow: RightWindow? = null
    private var pagerAdapter: BasePagerFgStateAdapter? = null
    private var photoSourceDialog: PhotoSourceDialog? = null
    /**
     * Reused for every deletion; its confirm listener is replaced on each call so it always
     * deletes the latest position and image.
     */
    private var deleteConfirmDialog: TipsDialog? = null

    /**
     * Assigned in initListener; reading it before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var submitIntentDataManager: SubmitIntentDataManager
    private var presenter: SubmitPresenter? = null

    /**
     * The popup items are reloaded from imageItems on every toggle, so it always shows what the
     * last setupRightMenu call decided.
     */
    private fun toggleRightWindow() {
        if (rightWindow==null) {
            rightWindow = RightWindow(this).also {
                it.setOnItemClickListener(object :RightWindow.ItemClickListener{
                    override fun onItemClick(itemData: TitleRes) {
                        handleMenuItem(itemData.titleId)
                    }
                })
            }
        }
        rightWindow?.updateData(submitIntentDataManager.imageItems)
        if (rightWindow?.isShowing() == true) {
            rightWindow?.dismiss()
        } else {
            rightWindow?.showPopupWindow(findViewById<ImageView>(R.id.iv_right))
        }
    }

    /**
     * Dispatches on the string resource id carried in TitleRes.titleId; any other id does nothing.
     */
    private fun handleMenuItem(content:Int){
        when(content){
            R.string.visit_pass->  presenter?.submitAnswer()
            // If questionMode is null, RemarksActivity gets null for both ids.
            R.string.dictionaty-> RemarksActivity.navigator.start(this,submitIntentDataManager.questionMode ?.dataId,submitIntentDataManager.questionMode ?.moduleId)
        }
    }

    private fun initView(){
        initToolbar()
        initViewPager()
        initPhotoView()
        updateAppBarVisibility()
        // Runs after initPhotoView, so the view starts empty but already has its listener and role
        // flags.
        findViewById<ChPhotoView>(R.id.photo_view)?.clearPhotos()
    }

    /**
     * Matches on url, not value, and the first match wins. Returns null when there is no
     * adapter, the list is empty or nothing matches.
     */
    private fun findPhotoByPath(oldPath: String?): UploadImage? {
        val photos = submitIntentDataManager.imageAdapter?.getPhotoList()
        if (photos.isNullOrEmpty()) return null
        return photos.firstOrNull { it.url == oldPath }
    }



    private fun updateAppBarVisibility() {
        val appBarLayout = findViewById<AppBarLayout>(R.id.app_bar)
        // With isShowPhoto false the whole app bar, photo strip included, is gone.
        appBarLayout?.visibility = if (submitIntentDataManager.isShowPhoto) View.VISIBLE else View.GONE
    }

    private fun refreshPresenter(){
        // The menu is rebuilt before any loading, so the popup button's visibility is correct
        // before data arrives.
        setupRightMenu()
        presenter?.loadQuestionList()
        presenter?.loadImageList()
    }



    private fun initViewPager() {
        pagerAdapter = BasePagerFgStateAdapter(supportFragmentManager)
        findViewById<ViewPager>(R.id.pager).adapter = pagerAdapter
        // Tab labels come from the pager adapter's titles, so setupFragments and setTabTitles
        // control the tab text.
        findViewById<TabLayout>(R.id.tab_submit).setupWithViewPager(findViewById(R.id.pager))
    }

    private fun setupRightMenu() {
        // Cleared first so repeated calls don't stack duplicate entries.
        submitIntentDataManager.imageItems.clear()
        val questionMode = submitIntentDataManager.questionMode
        if (questionMode != null){
            // The pass entry needs CRA or PM and one of these: moduleStatus 1 with editStatus
            // other than 3, or moduleStatus 2, 6 or 7. Example: moduleStatus 1 with editStatus 3
            // adds nothing; moduleStatus 2 with editStatus 3 adds it.
            if ((RoleChecker.isCra||RoleChecker.isPm)&&(( questionMode.editStatus !=3 && questionMode.moduleStatus == 1 ) || questionMode.moduleStatus == 2||questionMode.moduleStatus == 6||questionMode.moduleStatus == 7)){
                submitIntentDataManager.imageItems.add(TitleRes(R.string.visit_pass,R.drawable.visit_pass))
            }
        }
        // The remarks entry is left out only when editStatus is 3. A CRA with moduleStatus 2 and
        // editStatus 3 sees just the pass entry.
        if(questionMode == null||questionMode.editStatus !=3){
            submitIntentDataManager.imageItems.add(TitleRes(R.string.dictionaty,R.drawable.remark))
        }
        // Hides the popup button when neither entry was added, overriding the VISIBLE set in
        // initToolbar.
        findViewById<ImageView>(R.id.iv_right).visibility = if (submitIntentDataManager.imageItems.isNotEmpty()) View.VISIBLE else View.GONE

    }

    private fun initToolbar(){
        findViewById<Toolbar>(R.id.toolbar).setNavigationIcon(R.drawable.ac_default_back)
        findViewById<Toolbar>(R.id.toolbar).title = ""
        setSupportActionBar(findViewById(R.id.toolbar))
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener {
            // Same guard as the hardware back key in onKeyDown; the screen stays open while
            // checkPhotoState returns true.
            if (checkPhotoState()) return@setNavigationOnClickListener
            finish()
        }
        findViewById<ImageView>(R.id.iv_right).setImageResource(R.drawable.right_open)
        findViewById<ImageView>(R.id.iv_right).visibility = View.VISIBLE
        findViewById<TextView>(R.id.tv_right).text = getString(R.string.save_pic)
    }

    private fun initPhotoView(){
        // The history view shows for any of these five roles and stays hidden for all others.
        findViewById<ChPhotoView>(R.id.photo_view)?.setShowHistoryView(RoleChecker.isCrcOrLeader||RoleChecker.isAuditor||RoleChecker.isPi||RoleChecker.isCra||RoleChecker.isPm)
        // CRA and PM get neither the add control nor the type control; every other role gets both.
        findViewById<ChPhotoView>(R.id.photo_view)?.setShowAddType((!RoleChecker.isCra&&!RoleChecker.isPm))
        findViewById<ChPhotoView>(R.id.photo_view).setShowType((!RoleChecker.isCra&&!RoleChecker.isPm))
        findViewById<ChPhotoView>(R.id.photo_view)?.setShowTips3(false)
        // photoListener must already exist here, which holds because initView2 creates it before
        // calling initView.
        findViewById<ChPhotoView>(R.id.photo_view)?.setListener(photoListener)
        val title = submitIntentDataManager.questionMode ?.moduleName
        if (!title.isNullOrEmpty()){
            findViewById<TextView>(R.id.tv_title).text = title
        }
    }

    /**
     * Returns true when leaving must be blocked. computeImageStatus results 1 and -1 show the
     * can't-save toast, 2 shows the uploading toast, and any other value lets the caller go on.
     */
    private fun checkPhotoState():Boolean{
        val photoList = findViewById<ChPhotoView>(R.id.photo_view)?.photoList
        when (ReportDataHelper.computeImageStatus(photoList)) {
            1 -> {
                ToastUtils.show(getString(R.string.can_not_save_pic))
                return true
            }

            2 -> {
                ToastUtils.show(getString(R.string.is_uploading_pic))
                return true
            }
            -1 ->{
                ToastUtils.show(getString(R.string.can_not_save_pic))
                return true
            }
        }

        return false
    }

    /**
     * Does nothing if no photo has oldPath as its url. Otherwise the previous value is kept in
     * oldUrl and progress, status and itemType go back to 0. The item then leaves the adapter and
     * is handed to pushPhoto with the old path.
     */
    private fun replacePhotoPath(oldPath: String?, newPath: String?) {
        val item = findPhotoByPath(oldPath) ?: return
        item.isMosaic = true
        // oldUrl takes the photo's value, not its url; url itself becomes newPath.
        item.oldUrl = item.value
        item.url = newPath
        item.progress = 0
        item.status = 0
        item.itemType = 0
        submitIntentDataManager.imageAdapter?.removePhoto(item)
        presenter?.pushPhoto(item, oldPath)
    }



    /** 访视通过成功回调 */
    fun onVisitPassSuccess(){
        ToastUtils.show(getString(R.string.visit_pass_successful))
        finish()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_after_submission
    }

    override fun initView2() {
        // Both presenters must exist before initView and refreshPresenter, which read them.
        photoListener = AfterSubmissionPresenter(this,submitIntentDataManager)
        presenter = SubmitPresenter(this, submitIntentDataManager)
        // These ids stay set for the activity's lifetime and are cleared in onDestroy.
        FilePushManager.setIds(
            submitIntentDataManager.questionMode?.dataId, submitIntentDataManager.questionMode?.patientId,
            submitIntentDataManager.questionMode?.visitId,submitIntentDataManager.questionMode?.moduleId
        )
        initView()
        refreshPresenter()
    }

    override fun initData() {
        findViewById<ImageView>(R.id.iv_right)?.let { rightView ->
            rightView.setOnClickListener(ThrottledClickListener(rightView, 300L) {
                toggleRightWindow()
            })
        }
        findViewById<ChPhotoView>(R.id.photo_view) ?.setHistoryViewClick {
            // Opens the history screen with the current questionMode, which may be null.
            PicHistoryActivity.navigator.start(this,submitIntentDataManager.questionMode)
        }
    }

    override fun initListener() {
        submitIntentDataManager = SubmitIntentDataManager(intent)
    }

    /**
     * 自动保存，有图片状态时才生效
     */
    @Synchronized
    fun autoSave(oldPath:String?){
        AppLog.logWithTag("TAG","autoSave: ")
        // Without a questionMode there is nothing to save against, so it returns quietly.
        val questionMode:EntityQuestionMode = submitIntentDataManager.questionMode?:return
        val photoList = submitIntentDataManager.imageAdapter?.getPhotoList()
        if (photoList.isNullOrEmpty()) return

        AppLog.logWithTag("photoDataTag","photoList:"+photoList.size)
        // A single photo still in status 0 postpones the whole save, so nothing is sent until
        // every photo has left status 0.
        if (photoList.any { it.status ==0 }){
            return
        }
        val images = mutableListOf<String>()
        for (photo in photoList) {
            val path = photo.value
            when {
                photo.status == 0 -> return
                // Sent only with itemType 0, status 1, a non-empty value and no save in
                // flight. Flagging isSaveIng makes later calls skip it. Example: three photos with
                // status 1 and itemType 0, 0, 2 send the first two paths.
                photo.itemType == 0 &&
                        photo.status == 1 &&
                        !photo.isSaveIng &&
                        !path.isNullOrEmpty() -> {
                    images.add(path)
                    photo.isSaveIng = true
                }
            }
        }
        AppLog.logWithTag("photoDataTag","images:$images")
        // Nothing is sent when no photo qualifies, including when all are already flagged
        // isSaveIng.
        if (images.size == 0) return

        // oldPath is passed on unchanged, and may be null.
        presenter?.submitImageList(images,oldPath,questionMode)
    }

    fun showDeleteDialog(position:Int, updatePic: UploadImage){
        // url is preferred over value. With neither, the image is deleted without asking.
        // Otherwise the reused dialog confirms first, naming a video or a picture by
        // MediaTypeUtils.isVideo.
        val url = when {
            !updatePic.url.isNullOrEmpty() -> updatePic.url
            !updatePic.value.isNullOrEmpty() -> updatePic.value
            else -> ""
        }
        if (url.isNullOrEmpty()){
            presenter?.deleteImage(position,updatePic.value)
        }else{
            if (deleteConfirmDialog == null) {
                deleteConfirmDialog = TipsDialog(this)
            }
            deleteConfirmDialog?.apply {
                setCanceledOnTouchOutside(false)
                updateContent("确定要删除已上传的${if (MediaTypeUtils.isVideo(url)) "视频" else "图片"}？")
                setConfirmListener {
                    deleteConfirmDialog?.dismiss()
                    // The delete always receives value, even when url decided whether the dialog
                    // says video or picture.
                    presenter?.deleteImage(position,updatePic.value)
                }
                updateCancelText(getString(R.string.cancel))
                updateConfirmText(getString(R.string.confirm))
                setShowCancel(true)
                // The dialog is shown only if not already visible, so repeated taps don't stack
                // it.
                if (!isShowing) show()
            }
        }


    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        AppLog.logWithTag("resultTable","requestCode:$requestCode,resultCode:$resultCode")
        // Branches are checked in order. 188 goes to photoListener whatever the resultCode; the
        // other codes act only on RESULT_OK.
        when {
            requestCode == 188 -> {

                photoListener?.handleResult(resultCode, data,presenter)
            }
            (resultCode == Activity.RESULT_OK &&
                    (requestCode == 1008 || requestCode == 333)) -> {
                AppLog.logWithTag("resultTable","refreshColumnTitle")
                presenter?.loadAnswerList()
                supportFragmentManager.fragments.forEach {
                    if (it is AfterSubmitFragment) {
                        it.reloadData()
                    }
                }
            }
            resultCode == Activity.RESULT_OK && data != null && requestCode == 11 -> {
                val path = data.getStringExtra("image_data")
                // Code 11 passes the returned image_data path straight to MosaicActivity.
                MosaicActivity.start(this,path)
            }
            resultCode == Activity.RESULT_OK && data != null && requestCode == 4160 ->{
                val newPath = data.getStringExtra("mosaic_path")
                val oldPath = data.getStringExtra("old_path")
                AppLog.logWithTag("submitTag","requestCode-oldPath:$oldPath")
                // Both paths are required; if either is missing or empty, the photo list stays
                // untouched.
                if (!newPath.isNullOrEmpty() && !oldPath.isNullOrEmpty()){
                    replacePhotoPath(oldPath,newPath)
                }
            }

            resultCode == RESULT_OK && data != null && requestCode == 1092 -> {
                val content = data.getStringExtra("result_data_value")
                // Defaults to -1 when the extra is absent.
                val position = data.getIntExtra("old_data_position",-1)
                // Non-empty content deletes the item at position and adds one UploadImage per
                // comma-separated path, each using the path for both url and value. Example:
                // "a.jpg,b.jpg" gives two items and "a.jpg" gives one.
                if (!content.isNullOrEmpty()){
                    submitIntentDataManager.imageAdapter?.deletePhoto(position)
                    val photoList = ArrayList<UploadImage>()
                    if (content.contains(",")){
                        content.split(",").forEach {  v12 ->
                            val photoItem = UploadImage(100,"",v12,v12,1,2,null)
                            photoList.add(photoItem)
                        }

                    }else{
                        val photoItem = UploadImage(100,"",content,content,1,2,null)
                        photoList.add(photoItem)
                    }
                    submitIntentDataManager.imageAdapter?.replacePhotos(photoList)
                }else{
                    // Empty content resets the photo's approveStatus to 0, then removes that photo
                    // from the view.
                    val photoView = findViewById<ChPhotoView>(R.id.photo_view)
                    val photoItem: UploadImage? = photoView?.getPhoto(position)
                    photoItem?.imgsBean?.approveStatus = 0
                    photoView?.removePhoto(photoItem)
                }
            }
        }

    }
    override fun onDestroy() {
        super.onDestroy()
        // Undoes the FilePushManager ids set in initView2, clears the picture cache and releases
        // the shared AudioPlayer instance.
        FilePushManager.clearIds()
        CacheUtils.clearPictureCache()
        AudioPlayer.getInstance().release()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        when(keyCode){
            KeyEvent.KEYCODE_BACK -> {
                // Only the back key is intercepted; every other key goes straight to super.
                return if (checkPhotoState()){
                    true
                }else{
                    super.onKeyDown(keyCode, event)
                }
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    fun refreshPic(updatePic: UploadImage) {
        // Re-uploads the item with no old path, unlike replacePhotoPath, which passes the one it
        // replaced.
        presenter?.pushPhoto(updatePic, null)
    }

    /**
     * Only photos picked by autoSave (itemType 0 and isSaveIng) move to itemType 2.
     */
    fun markUploadingPhotos() {
        submitIntentDataManager.imageAdapter?.getPhotoList()?.forEach { photo ->
            if (photo.itemType == 0 && photo.isSaveIng) {
                photo.itemType = 2
            }
        }
    }

    fun setPhotoList(imageList: List<UploadImage>?) {
        // A null or empty list leaves the photos already shown in place.
        if (!imageList.isNullOrEmpty()) {
            findViewById<ChPhotoView>(R.id.photo_view)?.setPhotoData(imageList.toMutableList())
        }
    }

    fun setupFragments(lists: List<TabBean>?) {
        // An empty result only shows a toast and leaves the pager as it is.
        if (lists.isNullOrEmpty()) {
            ToastUtils.show("内容为空")
            return
        }
        val fragments = ArrayList<BaseFragment>()
        val titleList = ArrayList<String>()
        for (bean in lists) {
            // Tabs without a status name are skipped for both lists, so fragments and titles stay
            // paired by index.
            val statusName = bean.columnStatusName
            if (statusName.isNullOrEmpty()) {
                continue
            }
            // Example: "Open" with columnsCount 3 becomes "Open(3)"; with 0 it stays "Open".
            if (bean.columnsCount > 0) {
                titleList.add("$statusName(${bean.columnsCount})")
            } else {
                titleList.add(statusName)
            }
            fragments.add(
                AfterSubmitFragment.newInstance(
                    statusName,
                    submitIntentDataManager.questionMode,
                    submitIntentDataManager.activityName,
                    submitIntentDataManager.ocrSupplier
                )
            )
        }
        pagerAdapter?.setFragmentsAndTitles(fragments, titleList)
    }

    /**
     * Uses the same title rule as setupFragments but only relabels tabs; the adapter keeps its
     * existing fragments.
     */
    fun setTabTitles(lists: List<TabBean>?) {
        if (lists.isNullOrEmpty()) {
            return
        }
        val titleList = ArrayList<String>()
        for (bean in lists) {
            val statusName = bean.columnStatusName
            if (statusName.isNullOrEmpty()) {
                continue
            }
            if (bean.columnsCount > 0) {
                titleList.add("$statusName(${bean.columnsCount})")
            } else {
                titleList.add(statusName)
            }
        }
        pagerAdapter?.setTitles(titleList)
    }



    fun showPhotoSourceDialog() {
       if (!PermissionHelper.checkRequiredPermissions(this)) {
            return
        }

        // 计算最大可选择数量
        var selectCount = 9
        val count = findViewById<ChPhotoView>(R.id.photo_view)?.photoList
        if (!count.isNullOrEmpty()) {
            val remaining = 50 - count.size
            if (remaining < 9) {
                selectCount = remaining
            }
        }
        if (selectCount <= 0) {
            ToastUtils.show("选择照片已达到最高数量")
            return
        }

        // Parsed as (isUploadVideo ?: 0) == 1, so a missing project or flag means no video option.
        val isTakeVideo = AppConstants.ProjectStore.getProject() ?.isUploadVideo?:0 ==1
        val dialogLists:Array<String> = if (isTakeVideo)  arrayOf("拍照","拍摄","相册选择") else arrayOf("拍照","相册选择")
        if (photoSourceDialog == null) {
            // Built once, with the options of the first call, and reused on later calls.
            photoSourceDialog = PhotoSourceDialog(this,dialogLists,null).isTitleShow(false)
        }
        // Replaced on every call so selectCount and isTakeVideo match the current counts. With
        // video, index 1 records video and index 2 picks images and videos; without video, index 1
        // picks images only.
        photoSourceDialog?.setOnItemClickListener(object : ItemClickAction {
            override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
              when (position){
                  0->PhotoPickHelper.takePhoto(this@AfterSubmissionActivity)
                  1->{
                      if (isTakeVideo) {
                          PhotoPickHelper.recordVideo(this@AfterSubmissionActivity)
                      } else {
                          PhotoPickHelper.pickImages(this@AfterSubmissionActivity, enableCrop = false, maxCount = selectCount)
                      }
                  }
                  else->{
                      PhotoPickHelper.pickImagesAndVideos(this@AfterSubmissionActivity, enableCrop = false, maxCount = selectCount)
                  }
              }
                photoSourceDialog?.dismiss()
            }
        })
        if (!photoSourceDialog!!.isShowing()) {
            photoSourceDialog?.show()
        }
    }

}
