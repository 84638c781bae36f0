/*
 * Shows a fill-in form for one table row inside ll_content, built by ParseViewBuilder from column
 * data carried in the launching intent, and either hands the entered values back to the caller or
 * submits them through TablePresenter. TableDataManager is created from the intent in initListener
 * and is the shared state read by the toolbar, both presenters, the result handlers and the OCR
 * fill methods, so initListener has to run before initView2. Once the builder finishes,
 * onParseComplete applies medicine option lists and any saved row values. Camera, album, scan and
 * other picker screens report back through onActivityResult, and OCR output reaches the form
 * through fillOcrList or fillOcrMap, which match fields by map name.
 */
package com.lordator.red.trail.ui.parse.activity

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.Checkable
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import app.callback2.OriginResultListener
import app.callback2.SoftKeyBoardObserver
import app.callback2.getLastClickTime
import app.callback2.setLastClickTime
import app.common.AppConstants
import app.common.AppLog
import app.common.OcrHelper
import app.common.PhotoPickHelper
import app.common.RoleChecker
import app.common.ToastUtils
import app.common2.InputTableRow
import app.common2.UploadImage
import app.dialog.PhotoSourceDialog
import app.listener.FieldView
import app.listener.NullCheckListener
import app.form.FormValidator
import app.forms.FormViewHelper
import app.forms.ViewVisibilityManager
import app.listener.ItemClickAction
import io.reactivex.disposables.Disposable
import app.ocr.TableDataManager
import app.ocr.OcrTablePresenter
import app.ocr.TablePresenter
import app.ui.ParseViewBuilder
import app.config.AppPreferences
import app.config.JsonHelper
import com.lordator.red.trail.R
import com.lordator.red.trail.ui.base.activity.BaseActivity
import java.util.UUID
import ocr.model.OcrDataBean

/*
 * classDes: 表格填写
 */
class TableActivity : BaseActivity(), FieldView {
    /**
     * Becomes the builder's parseListener and receives camera, album and recognized photos.
     */
    private var cameraHelper: OcrTablePresenter? = null
    /**
     * Becomes the builder's parseDataListener and performs submitting and photo upload.
     */
    private var tableAdapter: TablePresenter? = null
    /**
     * Assigned in initListener; any earlier read throws.
     */
    private lateinit var tableDataManager: TableDataManager
    private val tableHelper = ParseViewBuilder(this, "")
    /**
     * Built on the first showPickerDialog call and reused afterwards.
     */
    private var pickerDialog: PhotoSourceDialog? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_table
    }

    /**
     * An empty table leaves ll_content as it is.
     */
    override fun onParseEmpty() {
    }

    /**
     * Navigating back still reports RESULT_OK, but with INTENT_TABLE set to an empty string rather
     * than a row's JSON as saveTable sends; the layout title is replaced only when the manager's
     * title is non-empty.
     */
    private fun initToolbar() {
        findViewById<Toolbar>(R.id.toolbar).setNavigationIcon(R.drawable.ac_default_back)
        findViewById<Toolbar>(R.id.toolbar).title = ""
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View) {
                setResult(RESULT_OK, Intent().putExtra("INTENT_TABLE",""))
                finish()
            }

        })
        findViewById<TextView>(R.id.tv_right)?.visibility = View.VISIBLE
        findViewById<TextView>(R.id.tv_right)?.text=getString(R.string.save)
        if (!tableDataManager.title.isNullOrEmpty()) {
            findViewById<TextView>(R.id.tv_title)?.text = tableDataManager.title
        }
    }

    private fun initView() {
        // Both presenters must already exist (initView2 creates them first), otherwise the builder
        // would get null listeners.
        tableHelper.parseListener = cameraHelper

        tableHelper.parseDataListener = tableAdapter
        initToolbar()
    }

    private fun bindTableData() {
        // The table's columns, as ChTableView shows them.
        val tableList = tableDataManager.fromViewColumn?.tableData
        // A user who is CRA or PM gets canEdit false, so the fields are built read-only.
        val canEdit = RoleChecker.let { !(it.isCra || it.isPm) }
        tableHelper.populate(findViewById<LinearLayout>(R.id.ll_content), tableList, true, "", canEdit, null, this)
    }

    override fun initView2() {
        tableAdapter = TablePresenter(this, tableDataManager)
        cameraHelper = OcrTablePresenter(this, tableDataManager)
        initView()
        bindTableData()
    }

    /**
     * Does nothing if no column views are found, and shows a toast when every field is empty; only
     * with at least one non-empty inputValue does it either submit through the presenter
     * (submitFrom true) or return the row as JSON together with requestPosition to the caller.
     */
    private fun saveTable() {
        hideKeyboard()
        // Each field the check reports as null is announced by toasting its name.
        val columns = tableHelper.findColumnViews(findViewById<LinearLayout>(R.id.ll_content), object : NullCheckListener {
            override fun onNull(name: String, type: Int): Boolean {
                ToastUtils.show(name)
                return true
            }

        })
        AppLog.logWithTag("bugTableTag","valueList:${columns.isNullOrEmpty()}")
        if (!columns.isNullOrEmpty()) {
            var notEmpty =false
            columns.forEach {
                if (!it.inputValue.isNullOrEmpty()) {
                    notEmpty=true
                }
            }
            if(notEmpty){
                if (tableDataManager.submitFrom) {
                    tableAdapter?.submitTableValues(columns)
                } else {
                    val tableRow = InputTableRow().apply {
                        this.fieldCollection = columns.toMutableList()
                        // An existing row keeps its rowid so the caller can match it; when
                        // valueData is null or its rowid is empty, a fresh random UUID is used
                        // instead.
                        this.rowid = if (tableDataManager.valueData?.rowid.isNullOrEmpty()) UUID.randomUUID().toString() else tableDataManager.valueData?.rowid
                    }
                    val intent = Intent()
                    intent.putExtra("INTENT_TABLE", JsonHelper.getInstance().toJsonSafe(tableRow))
                    intent.putExtra("request_position", tableDataManager.requestPosition)
                    setResult(RESULT_OK, intent)
                    finish()
                }
            }else{
                ToastUtils.show(getString(R.string.fill_in_the_content))
            }

        }
    }

    override fun initData() {
        val saveView = findViewById<TextView>(R.id.tv_right)
        if (saveView != null) {
            saveView.setOnClickListener {
                val currentTime = System.currentTimeMillis()
                // 300ms 内的重复点击不处理
                if (currentTime - saveView.getLastClickTime() > 300L || saveView is Checkable) {
                    saveView.setLastClickTime(currentTime)
                    saveTable()
                }
            }
        }
        // When the keyboard hides, focus is taken from whichever child of ll_content holds it.
        SoftKeyBoardObserver.attach(this@TableActivity, object : SoftKeyBoardObserver.OnSoftKeyBoardChangeListener{
            override fun onKeyboardShown(keyboardHeight: Int) {
            }

            override fun onKeyboardHidden(keyboardHeight: Int) {
                if(findViewById<LinearLayout>(R.id.ll_content)?.focusedChild!= null){
                    findViewById<LinearLayout>(R.id.ll_content)?.focusedChild?.clearFocus()
                }
            }

        })
    }

    override fun initListener() {
        // Parses the launching intent; every other member reading tableDataManager depends on
        // this.
        tableDataManager = TableDataManager(intent)
        AppLog.logWithTag("tableTag", "columnJson:${tableDataManager.fromViewColumn}")
        AppLog.logWithTag("tableTag", "valueData:${tableDataManager.valueData}")
    }

    /**
     * The recognition mode comes from pendingValue: "allocr" gives 1, "ocr" gives 2, anything else
     * 0.
     */
    private fun recognizeImage(imagePath: String?) {
        showLoadingDialog()
        OcrHelper.recognize(
            this@TableActivity,
            imagePath, tableDataManager.ocrSupplier,
            if (tableDataManager.pendingValue == "allocr") 1 else if (tableDataManager.pendingValue == "ocr") 2 else 0,
            object : OriginResultListener {
                override fun onStart() {
                    dismissLoadingDialog()
                    ToastUtils.show("识别失败")
                }

                override fun onSubscribe(disposable: Disposable?) {
                    // The subscription is handed to addSubscription so it is tracked along with
                    // the activity's other subscriptions.
                    addSubscription(disposable)
                }

                override fun onResult(resultData: String?, resultOriginData: String?) {
                    dismissLoadingDialog()
                    // Recognized data is pushed with false, unlike the camera branch, which pushes
                    // the raw photo with true.
                    cameraHelper?.pushPhoto(false, resultData, resultOriginData, imagePath)
                }
            })
    }

    fun finishWithOk() {
        setResult(RESULT_OK)
        finish()
    }

    /**
     * Delegates to the presenter and yields null when tableAdapter has not been created.
     */
    fun updatePicture(updatePic: UploadImage) = tableAdapter?.uploadPhoto(updatePic)

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 188) {
            // Passed on whatever resultCode is, together with the presenter so the presenter can
            // use it.
            cameraHelper?.handleImagePickResult(resultCode, data, tableAdapter)
        } else if (requestCode == 8233) {
            if (resultCode == RESULT_OK && data != null) {
                PhotoPickHelper.handleSelected(data) { paths, isCut ->
                    if (paths.isNullOrEmpty()) return@handleSelected
                    if (null != tableDataManager.scanView) {
                        tableDataManager.scanView!!.decodeBarcode(paths[0], isCut)
                    }
                    // Cleared after decoding so a later result cannot reach a stale view.
                    tableDataManager.scanView = null
                }
            }
        } else if (requestCode == 4112) {
            if (resultCode == RESULT_OK && data != null) {
                val original = data.getStringExtra("key_camera_value_data")
                val cutPath = data.getStringExtra("key_camera_value_cut_data")
                AppLog.logWithTag("cameraOcrTag", "filePath:$original")
                // The preference key joins project id and table title, e.g. "p1_Vitals"; the
                // original photo is always pushed, but the cropped path is only recognized when
                // this flag is set.
                val isChecked = AppPreferences.isOcrChecked("${AppConstants.ProjectStore.project?.id}_${tableDataManager.title}")
                cameraHelper?.pushPhoto(true, null, null, original)
                if (!isChecked) return
                recognizeImage(cutPath)
            }
        } else if (requestCode == 1033) {
            if (resultCode == RESULT_OK) {
                tableDataManager.drownView?.setResultText(data?.getStringExtra("result_str"))
            }
            // Cleared whether or not a result arrived, so each picker result goes to at most one
            // view.
            tableDataManager.drownView = null
        }
    }

    override fun onParseComplete() {

        // Registers this activity's content root under its toString() key so field lookups
        // elsewhere can reach it.
        ViewVisibilityManager.rootViewMap[toString()] = findViewById(R.id.ll_content)
        tableDataManager.medicineList?.let {
            it.forEach { data ->
                //按用药字段 id 查找控件并设置选项数据
                val views = ViewVisibilityManager.collectViewsByFieldId(
                    data.fieldId, findViewById(
                        R.id.ll_content
                    )
                )
                views?.forEach { view ->
                    view.setOptionsData(data.selectData)
                }
            }

        }
        // Saved values are filled after the medicine options are set, serialized to JSON for the
        // builder.
        val fieldCollection = tableDataManager.valueData?.fieldCollection
        AppLog.logWithTag("tableTag", "fieldCollection:${fieldCollection == null}")
        fieldCollection?.let {
            AppLog.logWithTag("tableTag", "fieldCollection1:${fieldCollection.size}")
            tableHelper.fillData(JsonHelper.getInstance().gson.toJson(it), findViewById(R.id.ll_content))
        }
        findViewById<LinearLayout>(R.id.ll_content)?.requestFocus()
    }

    val tableName: String?
        get() = tableDataManager.tableId

    val contentLayout: ViewGroup?
        get() = findViewById(R.id.ll_content)

    /**
     * Sorted by OcrDataBean's own ordering; entries with empty mapName or value are skipped,
     * fields that are not found are ignored, and a later entry with the same map name overwrites
     * an earlier one.
     */
    fun fillOcrList(ocrMapList: MutableList<OcrDataBean>?) {
        if (tableDataManager.isReady) {
            // In "allocr" mode isReady stays set, so the ready view is not touched here.
            if (tableDataManager.pendingValue != "allocr") {
                tableDataManager.isReady = false
                val readyView = FormValidator.findReadyView(findViewById(R.id.ll_content))
                if (readyView != null && !readyView.isEditable()) {
                    // A non-editable ready view gets position 99 selected once, before any OCR
                    // value is written.
                    readyView.onPositionSelected(99)
                }
            }
        }
        if (null == ocrMapList || ocrMapList.isEmpty()) {
            return
        }
        ocrMapList.sort()
        for (ocrData in ocrMapList) {
            val mapName = ocrData.mapName
            val value = ocrData.value10
            AppLog.logWithTag("ocrTableResultTag", "mapName:$mapName,value:$value")
            if (mapName.isNullOrEmpty() || value.isNullOrEmpty()) {
                continue
            }
            val view = FormViewHelper.findVisibleViewByMapName(mapName, findViewById(R.id.ll_content))
            AppLog.logWithTag("ocrTableResultTag", "findByShowMapName:$view")
            view?.setContent(value)
        }
    }

    /**
     * Same matching as fillOcrList without sorting, and isReady is reset whatever pendingValue is.
     */
    fun fillOcrMap(ocrMapList: Map<String, String>?) {
        if (tableDataManager.isReady) {
            tableDataManager.isReady = false
            val readyView = FormValidator.findReadyView(findViewById(R.id.ll_content))
            if (readyView != null && !readyView.isEditable()) {
                readyView.onPositionSelected(99)
            }
        }
        AppLog.logWithTag("ocrResultTag", "ocrMapList:${ocrMapList.isNullOrEmpty()}")
        if (!ocrMapList.isNullOrEmpty()) {
            for (key in ocrMapList.keys) {
                val value = ocrMapList[key]
                AppLog.logWithTag("ocrResultTag", "mapName:${key},value:$value")
                if (key?.isNotEmpty() != true || value.isNullOrEmpty()) {
                    continue
                }
                val view = FormViewHelper.findVisibleViewByMapName(key, findViewById(R.id.ll_content))
                AppLog.logWithTag("ocrResultTag", "findByShowMapName:$view")
                view?.setContent(value)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        val viewVisibilityManager = ViewVisibilityManager
        viewVisibilityManager.releaseAudioPlayers(this)
        // Clears every entry of the shared map, not only the key this activity added.
        viewVisibilityManager.rootViewMap.clear()
    }

    fun showPickerDialog() {
        if (pickerDialog == null) {
            pickerDialog = PhotoSourceDialog(this, arrayOf("拍照", "相册选择"), null).isTitleShow(
                false
            )
            pickerDialog?.setOnItemClickListener(object : ItemClickAction {
                override fun onItemClick(adapterView: AdapterView<*>?, view: View?, position: Int, id: Long) {
                    // Position 0 opens the camera; any other position opens the album with no crop
                    // and at most 9 pictures.
                    if (position == 0) {
                        AppLog.logWithTag("patientTag", "patient:拍照")
                        PhotoPickHelper.openCamera(this@TableActivity)
                    } else {
                        AppLog.logWithTag("patientTag", "patient:相册")
                        PhotoPickHelper.openAlbum(this@TableActivity, isCrop = false, maxNum = 9)
                    }
                    pickerDialog?.dismiss()
                }
            })

        }
        // Showing only when not already visible prevents a second show call on repeated taps.
        if (!pickerDialog!!.isShowing) {
            pickerDialog?.show()
        }
    }
}
