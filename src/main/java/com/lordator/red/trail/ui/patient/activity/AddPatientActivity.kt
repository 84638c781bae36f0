/*
 * Shows a patient record as a form built at runtime and lets the user fill, photograph, OCR, save
 * and submit it. initListener wraps the launching intent in patientDataManager, which holds every
 * piece of page state; initView2 creates the two presenters, and matchVisitData copies title and
 * tips from the cached config and starts the load. dataFetchSuccess hands the parsed field list to
 * contentManager.populate with this activity as its FieldView, and onParseComplete then binds
 * values, options and visibility rules and snapshots the form for confirmExit. Camera, gallery,
 * mosaic, signature and barcode screens return through onActivityResult, which routes each request
 * code to a presenter or a form view. onDestroy clears the shared static stores filled here: the
 * FilePushManager ids and ViewVisibilityManager.rootViewMap.
 */
package com.lordator.red.trail.ui.patient.activity

import android.content.Intent
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.cardview.widget.CardView
import io.reactivex.disposables.Disposable as Cancelable
import app.config.AppPreferences
import app.config.JsonHelper
import app.callback2.SoftKeyBoardObserver
import app.callback2.LoadCallback
import app.callback2.OriginResultListener
import app.callback2.applyClick
import app.form.FormValidator
import com.lordator.red.trail.R
import com.lordator.red.trail.ui.base.activity.BaseActivity
import com.lordator.red.trail.ui.camera.activity.CameraOcrActivity
import com.lordator.red.trail.ui.card.activity.IdCardActivity
import com.lordator.red.trail.ui.follow.activity.PatientMessageActivity
import com.lordator.red.trail.ui.image.activity.MosaicActivity
import com.lordator.red.trail.ui.ocr.OcrDataResultActivity
import com.lordator.red.trail.ui.parse.weight.ChEditText
import com.lordator.red.trail.ui.parse.weight.ChTableView
import com.lordator.red.trail.ui.submit.activity.RemarksActivity
import com.lordator.red.trail.ui.visit.pop.RightWindow
import app.dialog.TipsDialog
import app.visit.ConfigChildEntity
import app.visit.MedRecycleData
import app.forms.ViewVisibilityManager
import app.forms.FormViewHelper as OcrMapHelper
import app.patient.intake.AddPatientOcrPresenter
import app.patient.intake.AddPatientPresenter
import app.patient.intake.PatientIntakeActivity
import app.patient.intake.PatientIntentLauncher
import app.listener.FieldView
import app.listener.NullCheckListener
import app.menu.MenuDataHelper
import app.common2.UploadImage as PhotoItem
import app.common2.ColumnValue as ValueItem
import app.common2.ColumnGroup
import app.common2.VisitRecord
import app.visit2.VisitNavigator
import ocr.model.OcrDataBean
import app.ui.ParseViewBuilder
import app.report.ReportDataHelper
import app.dialog.PhotoSourceDialog
import app.listener.ItemClickAction
import app.common.AppLog
import app.common.AppUtils
import app.common.CacheUtils
import app.common.AppConstants as DataCache
import app.common.FilePushManager
import app.common.PushFileRouteType
import app.common.OcrHelper
import app.common.PermissionHelper
import app.common.PhotoPickHelper
import app.common.ToastUtils
import app.common.RoleChecker
import app.model4.TitleRes
import app.model4.MenuItem as VisitItem
import app.photo.RangeConfig

/**
 * Implements FieldView so that contentManager.populate, which is passed this activity, can report
 * onParseComplete or onParseEmpty. Its public methods (fillOcrResults, commitVisit, the
 * show*Dialog builders and others) are not called from inside this class apart from a few, so they
 * act as entry points for the presenters and form views.
 */
class AddPatientActivity : BaseActivity(), View.OnClickListener, FieldView {
    /**
     * lateinit, assigned only in initListener; any method reading it before that throws
     * UninitializedPropertyAccessException, so initListener must run before initView2 and every
     * click or result handler.
     */
    private lateinit var patientDataManager: PatientIntakeActivity
    /**
     * Loads the record, uploads photos, checks and saves visits; set to null in onDestroy, so late
     * callbacks that reach the ?. calls do nothing after that.
     */
    private var presenter: AddPatientOcrPresenter? = null
    /**
     * Handles the picker, table and OCR results and submits records; also nulled in onDestroy.
     */
    private var photoPresenter: AddPatientPresenter? = null
    /**
     * The dialogs here are created lazily and reused, except showErrorDialog's, which is new on
     * each call.
     */
    private var exitDialog: TipsDialog? = null
    private var uploadFailDialog: TipsDialog? = null
    private var messageDialog: TipsDialog? = null
    private var randomDialog: TipsDialog? = null
    private var confirmDialog: TipsDialog? = null
    /**
     * Allows dataFetchSuccess to retry the load exactly once when the content does not parse; it
     * is reset after the second failure.
     */
    private var loadRetried = false
    private var rightWindow: RightWindow? = null
    @JvmField var tableView: ChTableView? = null
    private var photoPickerDialog: PhotoSourceDialog? = null
    /**
     * Built while the activity object is constructed, so it takes the user id from ProjectStore at
     * that moment; a null login gives a null id.
     */
    private val contentManager = ParseViewBuilder(this, DataCache.ProjectStore.getLoginInfo()?.userId)

    /**
     * Request codes for the two launches started here; the other codes handled in onActivityResult
     * are literals.
     */
    companion object {
        const val REQUEST_CAMERA_OCR = 1002
        const val REQUEST_VISIT_EDIT = 1009
    }

    fun getTableView(): ChTableView? = tableView

    override fun getLayoutId() = R.layout.activity_add_patient

    /**
     * 点击事件
     *
     * @param v
     */
    override fun onClick(v: View?) {
        // Both views get this listener in initData; any other id is ignored.
        when (v?.id) {
            com.lordator.anesthesia.R.id.iv_right -> {
                showRightWindow()
            }

            com.lordator.anesthesia.R.id.card_save -> {
                // A plain save, not a commit, with no column id; the right-menu commit item calls
                // saveData(true, null) instead.
                saveData(false, null)
            }
        }
    }

    private fun setupToolbar() {
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        toolbar.setNavigationIcon(R.drawable.ac_default_back)
        toolbar.title = ""
        setSupportActionBar(toolbar)
        // The toolbar back arrow takes the same unsaved-changes check as the hardware back key in
        // onKeyDown.
        toolbar.setNavigationOnClickListener { confirmExit() }
        findViewById<ImageView>(R.id.iv_right).setImageResource(R.drawable.right_open)
        // The title and right menu are read from patientDataManager at this point, so they show
        // whatever it holds when initView runs.
        setTitle()
        updateRightMenu()
    }

    private fun setTitle() {
        val titleValue = patientDataManager.pageTitle
        // A null or empty pageTitle leaves the layout's own title text unchanged.
        if (!titleValue.isNullOrEmpty()) {
            findViewById<TextView>(R.id.tv_title)?.text = patientDataManager.pageTitle
        }
    }

    /**
     * 设置对应的识别方式
     */
    private fun applyPatientType() {
        // Maps activityName to the OCR mode: "allocr" gives 1, "ocr" gives 2 and any other name,
        // including null, gives 0; recognizeImage uses the same mapping.
        val patientType = when (patientDataManager.activityName) {
            "allocr" -> {
                1
            }
            "ocr" -> 2
            else -> 0
        }
        patientDataManager.ocrMode = patientType
    }

    private fun updateRightMenu() {
        // Rebuilds the menu from scratch on each call, so repeated calls (from setupToolbar and
        // dataFetchSuccess) never duplicate entries.
        patientDataManager.records.clear()
        val isFollowVisit = RoleChecker.isCra || RoleChecker.isPm
        // The commit entry is only added when the user is neither CRA nor PM, loading has not
        // finished, editStatus is not 3, and both showSubmit and displayMode equal 1.
        if (!isFollowVisit && !patientDataManager.isLoadingFinished && patientDataManager.editStatus != 3) {
            if (patientDataManager.showSubmit == 1 && patientDataManager.displayMode == 1) {
                patientDataManager.records.add(
                    TitleRes(
                        R.string.commit, R.drawable.visit_commit
                    )
                )
            }
        }
        // With no entries the right icon is hidden, so showRightWindow can only be opened when
        // there is at least one record.
        findViewById<ImageView>(R.id.iv_right).visibility =
            if (patientDataManager.records.isNullOrEmpty()) View.GONE else View.VISIBLE
    }

    private fun updateSaveButton() {
        findViewById<CardView>(R.id.card_save)?.apply {
            // Visible only when isEdit is non-zero, the user is neither CRA nor PM, and editStatus
            // is not 3; every other case hides the card.
            visibility = if (patientDataManager.isEdit != 0 && !RoleChecker.isCra && !RoleChecker.isPm) {
                if (patientDataManager.editStatus != 3) View.VISIBLE else View.GONE
            } else {
                View.GONE
            }
        }
    }

    fun openCameraOcr() {
        // Stops silently if the permission check fails.
        if (!PermissionHelper.checkRequiredPermissions(this)) return
        val patientType = when (patientDataManager.activityName) {
            "allocr", "tableocr", "scaleocr", "ocr" -> true
            else -> false
        }
        // Any activityName outside the four OCR names falls back to the ordinary photo picker
        // instead of the OCR camera.
        if (!patientType) {
            showPhotoPicker()
            return
        }
        // The boolean is true only for "ocr", false for the other three OCR names; the result
        // comes back under REQUEST_CAMERA_OCR.
        CameraOcrActivity.start(
            this,
            patientDataManager.activityName == "ocr",
            patientDataManager.pageTitle,
            REQUEST_CAMERA_OCR
        )
    }

    /**
     * Opens a related visit; visitType 10 goes through the add-patient screen for result, every
     * other type goes to the column visit screen. The current moduleId and dataId are passed along
     * in both paths as the parent record.
     */
    fun openEditVisit(
        patientId: String?,
        hosId: String?,
        dataId: String?,
        sqlId: String?,
        visitId: String?,
        editStatus: Int,
        columnId: String?,
        visitName: String?,
        visitType: Int
    ) {
        // For type 10 the visit's menu entry must be found in MenuDataHelper; if findVisitById
        // returns null nothing is launched, but the method still returns early.
        if (visitType == 10) {
            val menu = findVisitById(visitId)
            menu?.let {
                // Launched for REQUEST_VISIT_EDIT; a RESULT_OK reply makes onActivityResult finish
                // this screen too.
                PatientIntentLauncher.startAddPatientForResultWithVisitType(
                    this,
                    REQUEST_VISIT_EDIT,
                    it.moduleId,
                    it.visitId,
                    it.checkModuleType,
                    it.description,
                    patientId,
                    dataId,
                    hosId,
                    sqlId,
                    it.menuName,
                    it.activeName,
                    editStatus,
                    columnId,
                    patientDataManager.moduleId,
                    patientDataManager.dataId,
                    it.ocrSupplier,
                    it.isMedicineRecycle,
                    visitType,
                    patientDataManager.patientName,
                    patientDataManager.patientNumber,
                    visitName
                )
            }
            return
        }
        VisitNavigator.startColumnVisit(
            this,
            patientId,
            hosId,
            dataId,
            visitName,
            sqlId,
            visitId,
            editStatus,
            columnId,
            patientDataManager.moduleId,
            patientDataManager.dataId,
            patientDataManager.patientName,
            patientDataManager.patientNumber
        )
    }

    /**
     * Compares the current form with the snapshot taken by recordOriginalData and asks before
     * leaving if anything differs; field values are checked first, then photos, and at most one
     * dialog is shown.
     */
    private fun confirmExit() {
        val data = contentManager.findColumnViews(
            findViewById(R.id.ll_content),
            object : NullCheckListener {
                // Returning false for every empty field makes findColumnViews collect values
                // without stopping on blanks, matching how recordOriginalData built the snapshot.
                override fun onNull(text: String, type: Int): Boolean = false
            }
        )
        // When no field values are found the value check is skipped and only photos are compared.
        if (!data.isNullOrEmpty()) {
            if (patientDataManager.originalDataJson != ReportDataHelper.toJson(data)) {
                val string = getString(R.string.give_up_data_this_time)
                showExitDialog(string)
                return
            }
        }
        // Photos are compared as one string of all URLs concatenated in order, for example "a.jpg"
        // and "b.jpg" give "a.jpgb.jpg"; adding, removing or reordering a photo changes it.
        var discardedPics = ""
        val photoData = contentManager.getPhotoList2(findViewById(R.id.ll_content))
        if (!photoData.isNullOrEmpty()) {
            for (c in photoData) {
                discardedPics += c.url
            }
        }
        if (patientDataManager.originalPics != discardedPics) {
            val string = getString(R.string.give_up_pics_this_time)
            showExitDialog(string)
            return
        }
        // Finishes directly only when both values and photos match the snapshot.
        finish()
    }

    /**
     * Linear search over the patient photo list by exact URL; returns the first match, or null for
     * an empty list or no match.
     */
    private fun findPhotoByPath(oldPath: String): PhotoItem? {
        val photoDatas =
            patientDataManager.patientInfo?.getPhotoList()
        if (photoDatas.isNullOrEmpty()) return null
        for (photo in photoDatas) {
            if (photo.url == oldPath) return photo
        }
        return null
    }

    /**
     * Called from the result branch that reads "mosaic_path" and "old_path"; when no photo has
     * oldPath as its URL nothing changes.
     */
    private fun replacePhotoPath(oldPath: String, newPath: String) {
        val oldPhoto = findPhotoByPath(oldPath)
        if (oldPhoto != null) {
            // oldUrl keeps the server copy's URL, while url now points at the edited file.
            // Upload state, progress and upload route are reset so the edited file is uploaded from
            // scratch.
            oldPhoto.isMosaic = true
            oldPhoto.oldUrl = oldPhoto.url
            oldPhoto.url = newPath
            oldPhoto.status = 0
            oldPhoto.progress = 0
            oldPhoto.pushFromTypeEnum = PushFileRouteType.PUSH_FILE_TO_ALI
            val photoPanel = patientDataManager.patientInfo
            photoPanel?.removePhoto(oldPhoto)
            presenter?.uploadPhoto(oldPhoto)
        }
    }

    /**
     * Routes each request code to its handler; most branches also require RESULT_OK and non-null
     * data, while 333, 188, 1092 and 1033 pass the result code on or check it themselves.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The content root is registered in rootViewMap under this activity's toString() before
        // the table result is handled.
        if (requestCode == 333) {
            ViewVisibilityManager.rootViewMap[toString()] =
                findViewById<LinearLayout>(R.id.ll_content)
            photoPresenter?.handleTableResult(resultCode, data)
        } else if (requestCode == 188) {
            // The OCR presenter is passed along so the image handler can upload through it.
            photoPresenter?.handleImageResult(resultCode, data, presenter)
        } else if (requestCode == REQUEST_VISIT_EDIT && resultCode == RESULT_OK) {
            // Closes this screen after the nested visit edit reports RESULT_OK.
            finish()
        } else if (requestCode == REQUEST_CAMERA_OCR && resultCode == RESULT_OK && data != null) {
            val path = data.getStringExtra("key_camera_value_data")
            val cutPicturePath = data.getStringExtra("key_camera_value_cut_data")
            AppLog.logWithTag("cameraOcrTag", "filePath:$path")
            val projectId = DataCache.ProjectStore.getProject()?.id
            // The OCR-enabled flag is stored per project and page, keyed as
            // "<projectId>_<pageTitle>".
            val success =
                AppPreferences.isOcrChecked(projectId + "_" + patientDataManager.pageTitle)
            // The captured photo is always added through onOcrResult, even when OCR is switched
            // off; only the recognition below depends on the flag.
            photoPresenter?.onOcrResult(true, null, null, path, presenter)
            if (!success) return
            // "tableocr" sends the cropped image to recognizeFile; every other name goes through
            // recognizeImage, defaulting the addition flag to true when the extra is missing.
            if (patientDataManager.activityName == "tableocr") {
                photoPresenter?.recognizeFile(cutPicturePath, presenter)
            } else {
                recognizeImage(cutPicturePath, data.getBooleanExtra("key_is_addition_open", true))
            }
        } else if (requestCode == 2020 && resultCode == RESULT_OK && data != null) {
            val ocrData = data.getStringExtra("ocr_result")
            AppLog.logWithTag("ocrResultTag", "ocrData:$ocrData")
            val v = OcrMapHelper.findOcrTextView(findViewById(R.id.ll_content))
            // Puts the returned OCR text into the form's OCR text view, if there is one, then lets
            // FormValidator copy it into the related fields.
            v?.setContent(ocrData)
            FormValidator.fillOcrText(findViewById(R.id.ll_content))
        } else if (requestCode == 8233 && resultCode == RESULT_OK && data != null) {
            // Only the first returned image is decoded, by the scan view stored before the picker
            // was opened; the stored view is cleared afterwards so a later result cannot reach it.
            PhotoPickHelper.parseResult(data) { images, isOcr ->
                if (!images.isNullOrEmpty()) {
                    val scan = patientDataManager.scanView
                    scan?.decodeBarcode(images[0], isOcr)
                    patientDataManager.scanView = null
                }
            }
        } else if (requestCode == 4112 && resultCode == RESULT_OK && data != null) {
            // Same flow as the REQUEST_CAMERA_OCR branch, but always uses recognizeImage, even for
            // "tableocr".
            val path = data.getStringExtra("key_camera_value_data")
            val cutPicturePath = data.getStringExtra("key_camera_value_cut_data")
            AppLog.logWithTag("cameraOcrTag", "filePath:$path")
            val projectId = DataCache.ProjectStore.getProject()?.id
            val success =
                AppPreferences.isOcrChecked(projectId + "_" + patientDataManager.pageTitle)
            photoPresenter?.onOcrResult(true, null, null, path, presenter)
            if (!success) return
            recognizeImage(cutPicturePath, data.getBooleanExtra("key_is_addition_open", true))
        } else if (requestCode == 11 && resultCode == RESULT_OK && data != null) {
            val path = data.getStringExtra("image_data")
            // The returned image path is sent straight on to MosaicActivity.
            MosaicActivity.start(this, path)
        } else if (requestCode == 4160 && resultCode == RESULT_OK && data != null) {
            val path = data.getStringExtra("mosaic_path")
            val oldPath = data.getStringExtra("old_path")
            // Both paths must be non-empty before the photo is swapped.
            if (!path.isNullOrEmpty() && !oldPath.isNullOrEmpty()) {
                replacePhotoPath(oldPath, path)
            }
        } else if (requestCode == 1092) {
            if (resultCode == RESULT_OK && data != null) {
                val path = data.getStringExtra("result_data_value")
                // The position defaults to -1 when the extra is missing.
                val position = data.getIntExtra("old_data_position", -1)
                if (!path.isNullOrEmpty()) {
                    // The old photo at position is deleted first, then the returned paths are
                    // added; a comma-separated path such as "a.jpg,b.jpg" becomes two photo
                    // entries, a single path one entry.
                    patientDataManager.patientInfo?.deletePhoto(position)
                    val photos: MutableList<PhotoItem> = ArrayList()
                    if (path.contains(",")) {
                        val arrays = path.split(",")
                        for (s in arrays) {
                            photos.add(PhotoItem(100, "", s, s, 1, 0, null))
                        }
                    } else {
                        photos.add(PhotoItem(100, "", path, path, 1, 0, null))
                    }
                    patientDataManager.patientInfo?.replacePhotos(photos)
                } else {
                    // With no returned path, the photo at position gets status 0 and is removed
                    // from the panel.
                    val newPhoto =
                        patientDataManager.patientInfo?.getPhoto(
                            position
                        )
                    newPhoto?.status = 0
                    patientDataManager.patientInfo?.removePhoto(newPhoto)
                }
            }
        } else if (requestCode == 1033) {
            if (resultCode == RESULT_OK) {
                val imgValue = patientDataManager.signatureView
                imgValue?.setResultText(data?.getStringExtra("result_str"))
            }
            // The pending signature view is cleared whatever the result code, so a cancelled
            // signing does not leave it set.
            patientDataManager.signatureView = null
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // These stores are static and shared, so they are reset here: the ids set in initView2 and
        // the whole rootViewMap, not only this activity's entry.
        FilePushManager.clearIds()
        val formViewManager = ViewVisibilityManager
        formViewManager.releaseAudioPlayers(this)
        formViewManager.rootViewMap.clear()
        presenter = null
        photoPresenter = null
        CacheUtils.clearCache()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Back is consumed and routed through confirmExit, so the activity only closes through
        // finish calls there or in the exit dialog.
        if (keyCode == android.view.KeyEvent.KEYCODE_BACK) {
            confirmExit()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun initData() {
        findViewById<ImageView>(R.id.iv_right)?.applyClick(this)
        findViewById<CardView>(R.id.card_save)?.applyClick(this)
    }

    override fun initListener() {
        // Creates the state holder from the launching intent; must precede initView2, which reads
        // it straight away.
        val intent = intent
        patientDataManager =
            PatientIntakeActivity(intent)
    }

    override fun initView2() {
        presenter = AddPatientOcrPresenter(this, patientDataManager)
        photoPresenter = AddPatientPresenter(this, patientDataManager)
        // Gives FilePushManager the current record's ids for file pushes; onDestroy clears them.
        FilePushManager.setIds(
            patientDataManager.dataId,
            patientDataManager.patientId,
            patientDataManager.visitId,
            patientDataManager.moduleId
        )
        // initView sets up contentManager and the toolbar before matchVisitData starts loading, so
        // the listeners are in place when data arrives.
        initView()
        matchVisitData()
    }

    private fun initView() {
        contentManager.description = patientDataManager.tips
        contentManager.isShowPhoto = patientDataManager.showPhoto
        // The two presenters become contentManager's parse listeners, so view events built by it
        // reach them.
        contentManager.parseListener = photoPresenter
        contentManager.parseDataListener = presenter
        SoftKeyBoardObserver.attach(this, object : SoftKeyBoardObserver.OnSoftKeyBoardChangeListener {
            // When the keyboard hides, focus is dropped from the focused child of the content
            // layout.
            override fun onKeyboardHidden(height: Int) {
                val v = findViewById<LinearLayout>(R.id.ll_content)
                val f: View? = v?.focusedChild
                f?.clearFocus()
            }

            override fun onKeyboardShown(height: Int) {}

        })
        setupToolbar()
        updateSaveButton()
    }

    private fun showRightWindow() {
        // The popup is created once and reused; only its data is refreshed on each open.
        if (rightWindow == null) {
            rightWindow = RightWindow(this)
            rightWindow?.setOnItemClickListener(object : RightWindow.ItemClickListener {

                override fun onItemClick(itemData: TitleRes) {
                    handleRightMenuItem(itemData.titleId)
                }
            })
        }
        rightWindow?.updateData(patientDataManager.records)
        // Acts as a toggle: a second tap on the icon closes an open popup.
        if (rightWindow!!.isShowing()) {
            rightWindow?.dismiss()
        } else {
            rightWindow?.showPopupWindow(findViewById<ImageView>(R.id.iv_right))
        }
    }

    /**
     * Dispatches by the string resource id of the chosen entry: commit saves with isCommit true,
     * dictionaty opens RemarksActivity for the current record.
     */
    private fun handleRightMenuItem(content: Int) {
        when (content) {
            R.string.commit -> {
                saveData(true, null)
            }
            R.string.dictionaty -> {
                RemarksActivity.start(this, patientDataManager.dataId, patientDataManager.moduleId)
            }
        }
    }

    /**
     * 加载数据
     */
    private fun loadData() {
        // Switches to the loading panel before the request, so the content panel stays hidden
        // until onParseComplete calls showContent.
        showLoading()
        presenter?.loadData()
    }

    /**
     * 拍照识别图片之后的数据
     */
    private fun recognizeImage(
        cutPicturePath: String?,
        isAddition: Boolean
    ) {
        // The loading dialog is dismissed in both onStart and onResult of the listener.
        showLoadingDialog()
        // allocr 为 1，ocr 为 2，其它为 0
        val ocrType = if (patientDataManager.activityName == "allocr") {
            1
        } else if (patientDataManager.activityName == "ocr") {
            2
        } else {
            0
        }
        // Recognition goes through OcrHelper with the page's OCR supplier and the mode computed
        // above.
        OcrHelper.recognize(this, cutPicturePath, patientDataManager.ocrSupplier, ocrType, object : OriginResultListener {
            override fun onStart() {
                dismissLoadingDialog()
                ToastUtils.show("识别失败")
            }

            override fun onSubscribe(handle: Cancelable?) {
                // The returned handle is added to the activity's subscriptions.
                addSubscription(handle)
            }

            override fun onResult(resultData: String?, resultOriginData: String?) {
                dismissLoadingDialog()
                // The text is written to the form first, then the presenter gets the raw and
                // original results together with the cropped image path.
                handleOcrText(resultData, isAddition)
                photoPresenter?.onOcrResult(false, resultData, resultOriginData, cutPicturePath, presenter)
            }
        })
    }

    /**
     * Only the "ocr" page writes the recognized text into its OCR text view; other names return
     * before anything happens.
     */
    private fun handleOcrText(resultData: String?, isAddition: Boolean) {
        if (patientDataManager.activityName != "ocr") return
        var ocrText = AppUtils.extractText(resultData)
        AppLog.logWithTag("ocrResultTag", "handlingChar:$ocrText")
        var addText = ""
        if (!ocrText.isNullOrEmpty()) {
            val lessEscaped = Regex("<").replace(ocrText, "&xy&")
            val greaterEscaped = Regex(">").replace(lessEscaped, "&dy&")
            val quoteRemoved = Regex("\"").replace(greaterEscaped, "")
            Regex("'").replace(quoteRemoved, "")
        }
        val ocrView = OcrMapHelper.findOcrTextView(findViewById(R.id.ll_content))
        if (ocrView != null) {
            // With isAddition the new text is appended, for example old "abc" and new "def" give
            // "abcdef"; otherwise the view gets only the new text.
            var oldText = ocrView.contentStr
            if (oldText.isNullOrEmpty()) {
                oldText = ""
            }
            if (!ocrText.isNullOrEmpty()) {
                addText = ocrText
            }
            if (isAddition) {
                ocrText = oldText + addText
            }
            ocrView.setContent(ocrText)
        }
        // After the view is updated, the text is copied into dependent fields and the result
        // screen opens with the same text.
        FormValidator.fillOcrText(findViewById(R.id.ll_content))
        OcrDataResultActivity.start(this, ocrText)
    }

    /**
     * 查询就诊事项的具体信息
     *
     * @param visitId 就诊事项
     * @return
     */
    private fun findVisitById(visitId: String?): VisitItem? {
        // Only the first menu entry of the matched visit is used; a null entity or empty menu list
        // gives null.
        val childEntity = MenuDataHelper.findVisitById(visitId)
        val visit = childEntity?.menuList
        if (!visit.isNullOrEmpty()) {
            return visit[0]
        }
        return null
    }

    /**
     * 匹配项目配置
     */
    private fun matchVisitData() {
        // Scans every config group whose visitId equals the intent's, and every module in it whose
        // moduleId matches; null or empty ids on either side are skipped.
        val config = DataCache.ConfigStore.getConfig()
        val projectConfigs = config?.menuGroups
        if (projectConfigs != null) {
            for (projectConfig in projectConfigs) {
                if (projectConfig.visitId.isNullOrEmpty() || patientDataManager.visitId
                        .isNullOrEmpty()
                ) continue
                if (projectConfig.visitId != patientDataManager.visitId) continue
                //配置中的就诊方式和传递过来的一致
                val visitRecords = projectConfig.menuList
                if (visitRecords != null) {
                    for (visitRecord in visitRecords) {
                        if (visitRecord.moduleId.isNullOrEmpty() || patientDataManager.moduleId
                                .isNullOrEmpty()
                        ) continue
                        if (visitRecord.moduleId == patientDataManager.moduleId) {
                            //配置中和本地的就诊事件编码一致
                            patientDataManager.pageTitle = visitRecord.menuName
                            patientDataManager.tips = visitRecord.description
                        }
                    }
                }
            }
        }
        // The OCR mode and the load come after the scan, so they see the title taken from the
        // config.
        applyPatientType()
        loadData()
    }

    /**
     * Runs after contentManager has built the views; the order below matters, since the option and
     * visibility steps need isLoadingFinished, which is set first.
     */
    override fun onParseComplete() {
        presenter?.onPageReady()
        showContent()
        patientDataManager.isLoadingFinished = true
        val contentView = findViewById<LinearLayout>(R.id.ll_content)
        // Saved values are bound to the fresh views before the snapshot below, so they count as
        // the starting state and not as edits.
        ReportDataHelper.bindData(contentView, patientDataManager, contentManager, this)
        ViewVisibilityManager.rootViewMap[toString()] =
            findViewById<LinearLayout>(R.id.ll_content)
        applyOptions()
        // Highlights the column given by the column data and module ids from the intent.
        contentManager.highlightColumn(
            patientDataManager.columnDataIdStr,
            patientDataManager.columnModuleIdStr,
            findViewById(R.id.ll_content)
        )
        //绑定ocr的View
        val v = OcrMapHelper.findOcrTextView(findViewById(R.id.ll_content))
        v?.setOcrTitle(patientDataManager.pageTitle)
        AppLog.logWithTag("patientTag", "dataJson:" + patientDataManager.dataJson.toString())

        photoPresenter?.bindData(
            contentManager,
            findViewById<LinearLayout>(R.id.ll_content),
            presenter
        )
        // Taken after values and photos are bound, so confirmExit only reports changes the user
        // makes afterwards.
        recordOriginalData()
        applyVisibilityRules()
        // Starts the form checks, then gives focus to the content layout.
        FormValidator.initCheck(findViewById(R.id.ll_content))
        findViewById<LinearLayout>(R.id.ll_content)?.requestFocus()
    }

    /**
     * 恢复可以编辑的输入框
     */
    private fun restoreEditTexts() {
        // For each check item, each ChEditText found under its fieldId gets the item's button type
        // and text; other view types are skipped.
        val checkItems = patientDataManager.checkItems
        if (checkItems != null) {
            for (item in checkItems) {
                val views =
                    ViewVisibilityManager.collectViewsByFieldId(
                        item.fieldId,
                        findViewById(R.id.ll_content)
                    )
                if (views != null) {
                    for (view in views) {
                        if (view is ChEditText) {
                            view.setRandomTypeAndText(item.BtnType, item.BtnText)
                        }
                    }
                }
            }
        }
    }

    /**
     * 处理view的显示和隐藏
     *
     */
    fun applyVisibilityRules() {
        // Runs only when the page has rules and loading has finished, so a call during parsing
        // does nothing.
        if (!patientDataManager.hasVisibilityRules) return
        if (patientDataManager.isLoadingFinished) {
            restoreEditTexts()
            val rules = patientDataManager.visibilityRules
            if (rules != null) {
                for (e in rules) {
                    // Rules are applied in list order, so a later "show" for a field overrides an
                    // earlier "hide"; keys other than "hide" and "show" are ignored.
                    if (e.key.isNullOrEmpty()) continue
                    if (e.key == "hide") setBlocksVisibility(e.getColList(), true) else if (e.key == "show") {
                        setBlocksVisibility(e.getColList(), false)
                    }
                }
            }
        }
    }

    /**
     * 根据字段显示和隐藏view
     *
     * @param fields
     * @param shouldHide
     */
    private fun setBlocksVisibility(fields: List<ColumnGroup.ColumnRef>?, shouldHide: Boolean) {
        // Sets every view found for each column id to GONE or VISIBLE; fields with no views are
        // skipped.
        if (fields.isNullOrEmpty()) return
        for (a in fields) {
            val views =
                ViewVisibilityManager.collectViewsByFieldId(a.columnId, this.findViewById(R.id.ll_content))
            if (views != null) {
                for (view in views) {
                    view.visibility = if (shouldHide) View.GONE else View.VISIBLE
                }
            }
        }
    }

    /**
     * Writes OCR values into form views matched by map name, skipping empty names and values; the
     * loading dialog is closed on every path.
     */
    fun fillOcrResults(ocrMapList: HashMap<String, String>?) {
        // On the first fill only, a non-editable ready view gets position 99 selected; the flag is
        // then cleared so this does not repeat.
        if (patientDataManager.isFirstLoad) {
            patientDataManager.isFirstLoad = false
            val data = FormValidator.findReadyView(findViewById(R.id.ll_content))
            if (data != null && !data.isEditable()) {
                data.onPositionSelected(99)
            }
        }
        AppLog.logWithTag("ocrResultTag", "ocrMapList:" + ocrMapList.isNullOrEmpty())
        if (ocrMapList.isNullOrEmpty()) {
            dismissLoadingDialog()
            return
        }
        // A name with no matching view is ignored.
        for ((mapName, value) in ocrMapList) {
            AppLog.logWithTag("ocrResultTag", "mapName:$mapName,value:$value")
            if (mapName.isEmpty()) continue
            if (value.isNullOrEmpty()) continue
            val v = OcrMapHelper.findViewByMapName(
                mapName,
                findViewById<LinearLayout>(R.id.ll_content)
            )
            v?.setContent(value)
        }
        dismissLoadingDialog()
    }

    /**
     * List form of fillOcrResults; items are sorted by OcrDataBean's own ordering before writing,
     * so when two items share a name the one sorted later wins.
     */
    fun fillOcrResultList(ocrMapList: MutableList<OcrDataBean>?) {
        if (patientDataManager.isFirstLoad) {
            // For "allocr" the first-load selection is skipped and isFirstLoad stays true.
            if (patientDataManager.activityName != "allocr") {
                patientDataManager.isFirstLoad = false
                val data = FormValidator.findReadyView(findViewById(R.id.ll_content))
                if (data != null && !data.isEditable()) {
                    data.onPositionSelected(99)
                }
            }
        }
        if (ocrMapList.isNullOrEmpty()) {
            dismissLoadingDialog()
            return
        }
        ocrMapList.sort()
        for (item in ocrMapList) {
            val key = item.name
            val value = item.fieldValue
            if (key.isNullOrEmpty()) continue
            if (value.isNullOrEmpty()) continue
            val v = OcrMapHelper.findViewByMapName(
                key,
                findViewById<LinearLayout>(R.id.ll_content)
            )
            v?.setContent(value)
        }
        dismissLoadingDialog()
    }

    /**
     * Only a toast is shown; the loading panel is left as it was.
     */
    override fun onParseEmpty() {
        ToastUtils.show("创建布局失败")
    }

    /**
     * 数组配置数据的应用
     *
     */
    fun applyRange(rangeBean: RangeConfig?) {
        // Requests range data for each trigger id, then applies the warning ranges to the form
        // views straight away.
        if (rangeBean == null) return
        val rangeIds = rangeBean.triggers
        if (!rangeIds.isNullOrEmpty()) {
            for (rangeId in rangeIds) {
                presenter?.loadRange(rangeId)
            }
        }
        ReportDataHelper.applyWarnRanges(
            rangeBean.ranges,
            findViewById(R.id.ll_content)
        )
    }

    /**
     * Stops audio playing in the form views under the content layout.
     */
    fun refreshViews() {
        ViewVisibilityManager.stopChAudioVoices(findViewById(R.id.ll_content))
    }

    fun uploadPhoto(updatePic: PhotoItem) {
        // Checks the network before each upload and shows a toast instead of uploading when
        // offline.
        if (!AppUtils.isNetworkConnected()) {
            ToastUtils.show("请检查网络连接")
            return
        }
        presenter?.uploadPhoto(updatePic)
    }

    /**
     * Entry point for save and commit; editStatus 3 blocks both with a toast. The work is passed
     * to photoPresenter.submitRecord with both presenters' helpers and the content root.
     */
    fun saveData(isCommit: Boolean, columnId: String?) {
        AppLog.logWithTag("saveTag", "isCommit:$isCommit,columnId:$columnId")
        if (patientDataManager.editStatus == 3) {
            ToastUtils.show("当前页面不可操作")
            return
        }
        photoPresenter?.submitRecord(
            isCommit,
            columnId,
            presenter,
            contentManager,
            findViewById<LinearLayout>(R.id.ll_content)
        )
    }

    /**
     * Passes the ids, the content layout and the OCR presenter to
     * photoPresenter.bindContentListeners.
     */
    fun deletePhotos(idLists: List<String>?) {
        photoPresenter?.bindContentListeners(idLists, findViewById<LinearLayout>(R.id.ll_content), presenter)
    }

    /**
     * 获取数据成功
     *
     * @param data 数据内容
     */
    fun dataFetchSuccess(data: ConfigChildEntity) {
        // The id is stored and the menu rebuilt before the content check, so both happen even when
        // the content turns out empty.
        patientDataManager.dataId = data.dataId
        updateRightMenu()
        AppLog.logWithTag("patientTag", "DataContent: " + data.content)
        patientDataManager.visitRecord = data
        // Empty content shows the empty panel and stops; populate is never called.
        if (data.content.isNullOrEmpty()) {
            showEmpty()
            return
        }
        // The content is parsed as MedRecycleData: its fields become the form layout and its
        // medRecycleList feeds applyOptions later.
        val jsonRecord: MedRecycleData? =
            JsonHelper.getInstance().fromJson2(data.content, MedRecycleData::class.java)
        if (jsonRecord != null) {
            val content = jsonRecord.fields
            patientDataManager.prescriptions = content
            patientDataManager.itemList = jsonRecord.medRecycleList
            if (content.isNullOrEmpty()) {
                showEmpty()
                return
            }
            AppLog.logWithTag("editTag", "isEdit:" + patientDataManager.editStatus)
            // CRA and PM users get the form in view-only mode.
            val isEditPage = !(RoleChecker.isCra || RoleChecker.isPm)
            val cacheContent = patientDataManager.activityName
            contentManager.populate(
                findViewById(R.id.ll_content),
                content,
                true,
                cacheContent,
                isEditPage,
                data.extraData,
                this
            )
        } else {
            // A null parse triggers exactly one reload; on the second failure the empty panel and
            // a config error toast are shown and the flag is reset, so a later load gets one retry
            // again.
            if (!loadRetried) {
                loadRetried = true
                loadData()
            } else {
                showEmpty()
                loadRetried = false
                ToastUtils.show(getString(R.string.config_error))
            }
        }
    }

    /**
     * The three panel helpers each make exactly one of loading, data and empty visible.
     */
    fun showEmpty() {
        findViewById<RelativeLayout>(R.id.rl_loading)?.visibility = View.GONE
        findViewById<LinearLayout>(R.id.ll_data)?.visibility = View.GONE
        findViewById<LinearLayout>(R.id.rl_empty)?.visibility = View.VISIBLE
    }

    private fun showLoading() {
        findViewById<RelativeLayout>(R.id.rl_loading)?.visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.ll_data)?.visibility = View.GONE
        findViewById<LinearLayout>(R.id.rl_empty)?.visibility = View.GONE
    }

    private fun showContent() {
        findViewById<RelativeLayout>(R.id.rl_loading)?.visibility = View.GONE
        findViewById<LinearLayout>(R.id.ll_data)?.visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.rl_empty)?.visibility = View.GONE
    }

    fun commitVisit(
        selectVisitDataId: String?,
        columnId: String?,
        saveVisit: VisitRecord,
        message: String?,
        isCommit: Boolean
    ) {
        AppLog.logWithTag("commitTag", "patientDataManager.indexIntent:" + patientDataManager.indexIntent)
        // A commit is first checked through checkCommit and saved only if that succeeds; an error
        // shows its message and saves nothing. A plain save skips the check.
        if (isCommit) {
            presenter?.checkCommit(object : LoadCallback<Any> {
                override fun onSubscribe(handle: Cancelable?) {
                    addSubscription(handle)
                }

                override fun onSuccess(data: Any?) {
                    dismissLoadingDialog()
                    saveVisitData(selectVisitDataId, columnId, saveVisit, message, isCommit)
                }

                override fun onError(message: String?) {
                    dismissLoadingDialog()
                    ToastUtils.show(message)
                }

            })
        } else {
            saveVisitData(selectVisitDataId, columnId, saveVisit, message, isCommit)
        }
    }

    private fun saveVisitData(
        selectVisitDataId: String?,
        columnId: String?,
        saveVisit: VisitRecord,
        message: String?,
        isCommit: Boolean) {
        // indexIntent selects the follow-up: 0 leaves this screen, 1 saves through the presenter,
        // any other value shows a page error.
        when (patientDataManager.indexIntent) {
            0 -> {
                val project = DataCache.ProjectStore.getProject()
                // For projectType 4 the patient message screen opens (and this screen finishes)
                // instead of the visit screen.
                if (project != null && project.projectType == 4) {
                    AppLog.logWithTag("startTag", "PatientId:" + saveVisit.patientId)
                    openPatientMessage(saveVisit.dataId)
                } else {
                    //跳转就诊页面
                    VisitNavigator.startVisitFromSaved(
                        this,
                        saveVisit,
                        patientDataManager.hostId,
                        patientDataManager.patientName,
                        patientDataManager.patientNumber
                    )
                    finish()
                }
            }
            1 -> {
                // Saving here keeps the screen open and passes the content layout for the
                // presenter to read.
                presenter?.saveVisit(selectVisitDataId, columnId, saveVisit, message, isCommit, findViewById(R.id.ll_content))
            }
            else -> {
                ToastUtils.show(getString(R.string.page_error))
            }
        }

    }

    /***
     * 设置字段的选项数据
     */
    fun applyOptions() {
        // Runs only when the page has options and loading has finished; each item's selectData is
        // given to every view under its fieldId.
        if (patientDataManager.hasOptions) {
            if (patientDataManager.isLoadingFinished) {
                val parseViewDatas = patientDataManager.itemList
                if (!parseViewDatas.isNullOrEmpty()) {
                    for (d in parseViewDatas) {
                        val views =
                            ViewVisibilityManager.collectViewsByFieldId(d.fieldId, findViewById(R.id.ll_content))
                        if (views != null) {
                            for (wordView in views) {
                                wordView.setOptionsData(d.selectData)
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Reuses one dialog; the text and listener are set again on each call, and show is skipped
     * when it is already visible.
     */
    private fun showExitDialog(str: String) {
        if (exitDialog == null) {
            exitDialog = TipsDialog(this)
        }
        exitDialog?.setCanceledOnTouchOutside(false)
        exitDialog?.setContent(str)
        exitDialog?.setConfirmListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Confirming leaves without saving: the log upload is called with type 4, then the
                // dialog closes and the activity finishes.
                FilePushManager.uploadLog(4, null)
                exitDialog?.dismiss()
                finish()
            }
        })
        exitDialog?.setCancelText(getString(R.string.cancel))
        exitDialog?.setConfirmText(getString(R.string.confirm))
        exitDialog?.setShowCancel(true)
        if (!exitDialog!!.isShowing) {
            exitDialog?.show()
        }
    }

    /**
     * 上传部分失败弹窗
     *
     * @param patientId
     * @param photoList
     * @param valueList
     * @param isCommit
     */
    fun showUploadFailDialog(
        patientId: String?,
        photoList: List<PhotoItem>?,
        valueList: List<ValueItem>,
        isCommit: Boolean
    ) {
        // Confirm re-runs the upload with the arguments of the latest call, since the listener is
        // replaced each time; cancel only closes the dialog.
        if (uploadFailDialog == null) {
            uploadFailDialog = TipsDialog(this)
        }
        uploadFailDialog?.setCanceledOnTouchOutside(false)
        uploadFailDialog?.setContent(getString(R.string.some_pics_upload_failed))
        uploadFailDialog?.setConfirmListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                uploadFailDialog?.dismiss()
                presenter?.retryUpload(patientId, photoList, valueList, isCommit)
            }
        })
        uploadFailDialog?.setCancelText("取消")
        uploadFailDialog?.setConfirmText("继续")
        uploadFailDialog?.setShowCancel(true)
        if (!uploadFailDialog!!.isShowing) {
            uploadFailDialog?.show()
        }
    }

    fun showErrorDialog(msg: String?) {
        // A new dialog per call; any dismissal, including the confirm button, finishes the
        // activity.
        val delayDialog: TipsDialog = TipsDialog(this)
        delayDialog.setCanceledOnTouchOutside(false)
        delayDialog.setContent(msg)
        delayDialog.setConfirmListener(View.OnClickListener { delayDialog.dismiss() })
        delayDialog.setShowCancel(false)
        delayDialog.setOnDismissListener {
            finish()
        }
        delayDialog.show()
    }

    fun showPhotoPicker() {
        // Allows up to 9 per pick and 50 photos in total: 45 existing photos leave 5, 30 leave the
        // full 9, and 50 or more give 0 or less and a toast instead of the picker.
        var maxCount = 9
        val photoList = patientDataManager.patientInfo?.getPhotoList()
        if (!photoList.isNullOrEmpty()) {
            val remain = 50 - photoList.size
            if (remain < 9) {
                maxCount = remain
            }
        }
        if (maxCount <= 0) {
            ToastUtils.show("选择照片已达到最高数量")
            return
        }
        // Video capture is offered only when the project's isUploadVideo equals 1; a missing
        // project counts as 0.
        val canRecord = (DataCache.ProjectStore.getProject()?.isUploadVideo ?: 0) == 1
        val items = if (canRecord) arrayOf("拍照", "拍摄", "相册选择") else arrayOf("拍照", "相册选择")
        if (photoPickerDialog == null) {
            photoPickerDialog = PhotoSourceDialog(this, items, null).isTitleShow(false)
        }
        photoPickerDialog?.setOnItemClickListener(object : ItemClickAction {
            override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // Positions follow the item list: 0 takes a photo; 1 opens the album when there
                // are two items, or records video when there are three; 2 opens the gallery. Both
                // pickers are capped at maxCount.
                when (position) {
                    0 -> PhotoPickHelper.takePhoto(this@AddPatientActivity)
                    1 -> if (!canRecord) {
                        PhotoPickHelper.openAlbum(this@AddPatientActivity, isCrop = false, maxNum = maxCount)
                    } else {
                        PhotoPickHelper.recordVideo(this@AddPatientActivity)
                    }
                    else -> PhotoPickHelper.openGallery(this@AddPatientActivity, isCrop = false, maxNum = maxCount)
                }
                photoPickerDialog?.dismiss()
            }
        })
        // The dialog is dropped on dismiss, so the next call builds it again with up-to-date items
        // and limits.
        photoPickerDialog?.setOnDismissListener {
            photoPickerDialog = null
        }
        if (!photoPickerDialog!!.isShowing) {
            photoPickerDialog?.show()
        }
    }

    fun openVisitPage() {
        // Passes the current record's ids and the patient's name and number on to the visit
        // screen.
        VisitNavigator.startVisitJump(
            this,
            patientDataManager.columnId,
            patientDataManager.visitName,
            patientDataManager.patientId,
            patientDataManager.dataId,
            patientDataManager.hostId,
            patientDataManager.sqlId,
            patientDataManager.visitId,
            patientDataManager.editStatus,
            patientDataManager.columnModuleIdStr,
            patientDataManager.columnDataIdStr,
            patientDataManager.patientName,
            patientDataManager.patientNumber
        )
    }

    private fun openPatientMessage(dataId: String?) {
        PatientMessageActivity.start(this, dataId)
        // This screen finishes once the message screen is started.
        finish()
    }

    fun openIdCard() {
        IdCardActivity.start(this)
    }

    fun showConfirmDialog(msg: String?) {
        if (confirmDialog == null) {
            confirmDialog = TipsDialog(this)
        }
        confirmDialog?.setCanceledOnTouchOutside(false)
        confirmDialog?.setContent(msg)
        // currentStep is 1 only during the saveData call and -1 right after, so only code reached
        // within that call sees step 1.
        confirmDialog?.setConfirmListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                patientDataManager.currentStep = 1
                saveData(false, null)
                confirmDialog?.dismiss()
                patientDataManager.currentStep = -1
            }
        })
        confirmDialog?.setShowCancel(true)
        if (!confirmDialog!!.isShowing) {
            confirmDialog?.show()
        }
    }

    fun showMessageDialog(msg: String) {
        val log = "msg:$msg"
        if (messageDialog == null) {
            messageDialog = TipsDialog(this)
        }
        messageDialog?.show()
        messageDialog?.setConfirmListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                messageDialog?.dismiss()
            }
        })
        messageDialog?.setShowCancel(false)
        // Shown before its text is set, so the text goes to the created view.
        messageDialog?.updateContent(msg)
    }

    /***
     * 是否随机入组弹窗
     *
     * @param selectVisitDataId
     * @param saveVisit 保存信息
     * @param msg 提交内容
     * @param isCommit 是否执行提交
     */
    fun showRandomDialog(
        selectVisitDataId: String?,
        saveVisit: VisitRecord,
        msg: String?,
        isCommit: Boolean
    ) {
        if (randomDialog == null) {
            randomDialog = TipsDialog(this)
        }
        randomDialog?.setCanceledOnTouchOutside(false)
        randomDialog?.setContent(getString(R.string.is_or_no_random_in_group))
        // "是" starts random grouping through the presenter; "否" continues with commitVisit as a
        // normal save or commit, with no column id.
        randomDialog?.setConfirmListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                randomDialog?.dismiss()
                presenter?.randomGroup(selectVisitDataId, saveVisit, isCommit)
            }
        })
        randomDialog?.setCancelListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                randomDialog?.dismiss()
                commitVisit(selectVisitDataId, null, saveVisit, msg, isCommit)
            }
        })
        randomDialog?.setCancelText("否")
        randomDialog?.setConfirmText("是")
        randomDialog?.setShowCancel(true)
        if (!randomDialog!!.isShowing) {
            randomDialog?.show()
        }
    }

    /**
     * Saves the baseline that confirmExit compares against: the values JSON (empty when no values
     * are found) and the concatenated photo URLs.
     */
    fun recordOriginalData() {
        patientDataManager.originalDataJson = ""
        val list = contentManager.findColumnViews(
            findViewById(R.id.ll_content),
            object : NullCheckListener {
                override fun onNull(text: String, type: Int): Boolean = false
            }
        )
        if (list != null) {
            patientDataManager.originalDataJson = ReportDataHelper.toJson(list)
        }
        patientDataManager.originalPics = ""
        val photos = contentManager.getPhotoList2(findViewById(R.id.ll_content))
        if (photos != null) {
            for (photo in photos) {
                patientDataManager.originalPics = patientDataManager.originalPics + photo.url
            }
        }
    }

    /**
     * Returns the dynamic form root that every lookup in this class searches.
     */
    fun getContentView(): ViewGroup {
        return findViewById<LinearLayout>(R.id.ll_content)
    }

    fun setTableView(tableView: ChTableView?) {
        this.tableView = tableView
    }

}
