/*
 * Shows the submitted question columns for one visit module and sends taps on items, table rows,
 * jump links and audio clips to other screens or to the shared AudioPlayer. newInstance packs the
 * arguments, and initArgs reads them back into the fields. initView builds the adapter and then
 * calls requestColumnData, whose TableRecord goes through applyResponse and setListData; these
 * swap between the list, empty and loading views. The tap handlers copy the fragment's
 * questionMode into a per-item QuestionMode with buildQuestionMode, choose an intent type and
 * start an activity. Audio callbacks find the matching AudioVoiceModel, update it and refresh one
 * adapter item by payload.
 */
package com.lordator.red.trail.ui.submit.fragment

import com.google.gson.reflect.TypeToken
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import app.callback2.LoadCallback
import app.common.AppConstants
import app.common.AppLog
import app.common.MediaTypeUtils
import app.common.RoleChecker
import app.common.ToastUtils
import app.common2.AudioVoiceModel
import app.common2.ColumnValue
import app.common2.InputTableRow
import app.common2.ViewColumn
import app.config.JsonHelper
import app.form.AudioListener
import app.form.AudioPlayer
import app.forms.FormViewHelper
import app.network.ApiClient
import app.network.DataRequester
import app.ocr.TableNavigator
import app.task.QuestionMode
import app.visit2.VisitNavigator
import questionnaire.ColumnDataBean
import questionnaire.TableRecord
import com.lordator.red.trail.R
import com.lordator.red.trail.ui.base.adapter.BaseRecAdapter
import com.lordator.red.trail.ui.base.fragment.BaseFragment
import com.lordator.red.trail.ui.submit.activity.FieldCraQuesListActivity
import com.lordator.red.trail.ui.submit.activity.FieldHandleActivity
import com.lordator.red.trail.ui.submit.adapter.AfterSubmitAdapter
import kotlinx.android.synthetic.main.fg_submit_view.*

/**
 * 已提交问题列表界面
 */
class AfterSubmitFragment:
    BaseFragment(),
    BaseRecAdapter.OnItemClickListener,
    AfterSubmitAdapter.JumpClickListener,
    AfterSubmitAdapter.TableChildClickListener,
    AfterSubmitAdapter.AudioItemClickListener,
    AudioListener{

    // Argument keys used by newInstance and initArgs. REQUEST_CODE goes with every launch of
    // FieldCraQuesListActivity and FieldHandleActivity from the tap handlers.
    companion object {
        const val KEY_QUESTION_MODE = "question_mode"
        const val KEY_COLUMN_STATUS = "column_status"
        const val KEY_ACTIVITY_NAME = "activity_name"
        const val KEY_OCR_SUPPLIER = "ocr_supplier"
        const val REQUEST_CODE = 1008

        /**
         * The QuestionMode is stored as a Serializable and cast back in initArgs. ocrSupplier is
         * always written, so reading it back never depends on the getInt default.
         */
        fun newInstance(
            columnStatus: String?,
            questionMode: QuestionMode?,
            activeName: String?,
            ocrSupplier: Int
        ): AfterSubmitFragment {
            return AfterSubmitFragment().apply {
                arguments = Bundle().apply {
                    putSerializable(KEY_QUESTION_MODE, questionMode)
                    putString(KEY_COLUMN_STATUS, columnStatus)
                    putString(KEY_ACTIVITY_NAME, activeName)
                    putInt(KEY_OCR_SUPPLIER, ocrSupplier)
                }
            }
        }


    }

    // 基础数据
    private var questionMode: QuestionMode? = null
    // Compared by RoleChecker-free code only in the request: it is sent as a filter to
    // listQuestionColumns and is not read anywhere else.
    private var columnStatus: String? = null
    private var activityName: String? = null
    // Passed unchanged into every launched screen and the table navigator.
    private var ocrSupplier: Int = 0

    // 列表数据
    private var adapter: AfterSubmitAdapter? = null

    /**
     * 将表格行数据转换为字段值列表
     */
    private fun convertColumnData(
        columnDataBean: ColumnDataBean,
        tableColumnDataBean: ColumnDataBean.TableRowBean
    ): List<ColumnValue> {
        // Wraps one table row in a list holding exactly one ColumnValue. That value's
        // inputTableValue holds a single InputTableRow, and each cell becomes one ColumnValue in
        // the row's fieldCollection. Example: a row with 3 columnsData gives
        // [ColumnValue(inputTableValue=[row with 3 fields])]. Null columnsData gives an empty
        // fieldCollection.
        val footerList = ArrayList<ColumnValue>()
        val inputTableRow: InputTableRow = InputTableRow().apply {
            rowStatus = tableColumnDataBean.rowStatus
            rowid = tableColumnDataBean.rowId
        }
        val columnValue: ColumnValue = ColumnValue().apply {
            currentUnit = columnDataBean.columnUnit
            fieldID = columnDataBean.columnId
            fieldInputType = columnDataBean.columnInputType
            fieldName = columnDataBean.columnName
        }
        AppLog.logTaggedError("装换", "conversionValue-columnDataBean: $columnDataBean")

        val inputTableRows = ArrayList<InputTableRow>()
        val inputTableRowCollection = ArrayList<ColumnValue>()
        for (rowBean in tableColumnDataBean.columnsData.orEmpty()) {
            val inputTableItem: ColumnValue = ColumnValue().apply {
                currentUnit = rowBean.columnUnit
                fieldName = rowBean.columnName
                fieldInputType = rowBean.columnInputType
                fieldID = rowBean.columnId
                inputKey = rowBean.inputKey
                inputValue = rowBean.inputVal
                // Cells never carry nested table values; only the outer ColumnValue has
                // inputTableValue set.
                inputTableValue = null
                // toMutableList builds a new list, so later edits to this list leave the row
                // bean's audio list as it was.
                inputAudio = rowBean.columnAudio?.toMutableList()
            }
            inputTableRowCollection.add(inputTableItem)
        }
        inputTableRow.fieldCollection = inputTableRowCollection
        inputTableRows.add(inputTableRow)
        columnValue.apply {
            inputTableValue = inputTableRows
        }
        footerList.add(columnValue)
        return footerList
    }

    // Null strings from the column become "". rowId starts as "" and is overwritten only by
    // onTableChildItemClick. questionId and questionHistoryId both come from questionHistoryId.
    private fun buildQuestionMode(columnDataBean: ColumnDataBean): QuestionMode {
        val questionMode = QuestionMode().apply {
            questionescribe = columnDataBean.questionDesc ?: ""
            questionType =
                    MediaTypeUtils.convertQuestionType(columnDataBean.questionType)
            columnValue = columnDataBean.columnValue ?: ""
            columnAudio = columnDataBean.columnAudio
            columnName = columnDataBean.columnName ?: ""
            fieldId = columnDataBean.columnId ?: ""
            questionHistoryId = columnDataBean.questionHistoryId ?: ""
            columnStatus = columnDataBean.columnStatus
            columnId = columnDataBean.columnId
            rowId = ""
            questionId = columnDataBean.questionHistoryId ?: ""
            questionTypeStr = columnDataBean.questionTypeStr
            createDate = columnDataBean.createDate
            questionDesc = columnDataBean.questionDesc
            columnUnit = columnDataBean.columnUnit
            columnValueImg = columnDataBean.columnValueImg


            // Patient fields are read from the fragment's own mode and stay null when that mode is
            // null.
            this.patientName =this@AfterSubmitFragment.questionMode?.patientName
            this.patientNumber = this@AfterSubmitFragment.questionMode?.patientNumber
        }
        // Module, visit and edit context are copied only when the fragment received a
        // QuestionMode. Otherwise they keep QuestionMode's own defaults.
        this.questionMode?.let {
            questionMode.apply {
                moduleId = it.moduleId
                visitId = it.visitId
                visitName = it.visitName
                moduleName = it.moduleName
                dataId = it.dataId
                patientId = it.patientId
                mongoId = it.mongoId
                editStatus = it.editStatus
                hostIdStr = it.hostIdStr
                checkModuleType = it.checkModuleType
                moduleStatus = it.moduleStatus
                isMedicineRecycle = it.isMedicineRecycle



            }
        }

        return questionMode
    }

    override fun getLayoutId(): Int
        = R.layout.fg_submit_view

    // The adapter must exist before the load starts, because setListData and updateViewState show
    // the empty state when adapter is null.
    override fun initView() {
        initViews()
        startLoad()
    }

    override fun initArgs() {
        arguments?.let { bundle ->
            bundle.getSerializable(KEY_QUESTION_MODE)?.let { questionMode = it as QuestionMode }
            columnStatus = bundle.getString(KEY_COLUMN_STATUS)
            activityName = bundle.getString(KEY_ACTIVITY_NAME)
            ocrSupplier = bundle.getInt(KEY_OCR_SUPPLIER)
        }
    }

    /**
     * 开始加载数据
     */
    private fun startLoad() {
        requestColumnData()
    }

    // ==================== View Initialization ====================
    /**
     * 设置 RecyclerView
     */
    private fun setupRecyclerView() {


        rc_data?.apply {
            isNestedScrollingEnabled = false
            layoutManager = LinearLayoutManager(this@AfterSubmitFragment.context)
        }

        // The fragment is registered as all four adapter listeners, so every tap and audio event
        // lands in the overrides below.
        adapter = AfterSubmitAdapter().apply {
            itemClickListener = this@AfterSubmitFragment
            jumpClickItemListener = this@AfterSubmitFragment
            tableChildClickListener = this@AfterSubmitFragment
            setAudioItemClickListener(this@AfterSubmitFragment)
        }

        // rc_data is read null-safely. The adapter is still created and kept if the view is
        // absent, so list updates still reach it.
        rc_data?.adapter = adapter
    }
    /**
     * 初始化所有视图
     */
    private fun initViews() {
        setupRecyclerView()
    }
    /**
     * 请求问题列布局数据
     */

    private fun requestColumnLayout(columnId: String?) {
        // Uses the dialog-style showLoading, not showLoadingState. Both callbacks dismiss it
        // before doing anything else.
        showLoading()

        val project = AppConstants.ProjectStore.project
        val roleList = project?.roleList
        // A null or empty role list sends "" as the role id. Otherwise the first role's id is
        // sent.
        val projectRoleId = if (roleList.isNullOrEmpty()) "" else roleList[0].id

        DataRequester.instance.loadWithSimpleListener(
            ApiClient.apiService.getQuestionColumnJson(
                columnId,
                project?.id,
                questionMode?.visitId,
                questionMode?.moduleId,
                projectRoleId
            ),
            object : LoadCallback<String> {
                override fun onError(message: String?) {
                    dismissLoading()
                    ToastUtils.show(message)
                }

                override fun onSubscribe(d: io.reactivex.disposables.Disposable?) {
                    // The subscription is handed to the base fragment's addDisposable.
                    addDisposable(d)
                }

                override fun onSuccess(data: String?) {
                    dismissLoading()

                    if (data.isNullOrEmpty()) {
                        ToastUtils.show("布局加载失败")
                        return
                    }

                    // A parse exception is printed and turned into null, so bad JSON shows the
                    // same "布局加载失败" toast as an empty list.
                    val columns = try {
                        JsonHelper.instance.gson.fromJson<MutableList<ViewColumn>>(
                            data,
                            ColumnListTypeToken().type
                        )
                    } catch (e: Exception) {
                        e.printStackTrace()
                        null
                    }

                    if (columns.isNullOrEmpty()) {
                        ToastUtils.show("布局加载失败")
                        return
                    }

                    // Only the first parsed column is opened; any further columns are ignored.
                    openColumn(columns[0])
                }
            }
        )
    }

    // Subclassing TypeToken keeps the generic List<ViewColumn> type at runtime, so Gson builds
    // ViewColumn elements rather than plain maps.
    private class ColumnListTypeToken : TypeToken<List<ViewColumn>>()

    /**
     * 请求数据
     */
    private fun requestColumnData() {
        /**
         * The loading view stays up until applyResponse or onError replaces it with the content or
         * empty view.
         */
        showLoadingState()

        /**
         * The first role supplies both id and name. With no project or no roles, both are "".
         */
        val projectRoleId = AppConstants.ProjectStore.project?.roleList?.firstOrNull()?.id ?: ""
        val projectRoleName = AppConstants.ProjectStore.project?.roleList?.firstOrNull()?.roleName ?: ""

        DataRequester.instance.loadWithSimpleListener(
            ApiClient.apiService.listQuestionColumns(
                AppConstants.ProjectStore.project?.id,
                questionMode?.visitId, questionMode?.moduleId,
                questionMode?.moduleName,
                projectRoleId, projectRoleName,
                questionMode?.dataId, questionMode?.patientId,
                columnStatus, AppConstants.ProjectStore.loginInfo?.userId
            ),
            object : LoadCallback<TableRecord> {
                override fun onError(message: String?) {
                    // Errors show no toast. The view falls back to whatever the adapter already
                    // holds, or to the empty state if it holds nothing.
                    updateViewState()
                }

                override fun onSubscribe(d: io.reactivex.disposables.Disposable?) {
                    addDisposable(d)
                }

                override fun onSuccess(data: TableRecord?) {
                    applyResponse(data)
                }
            }
        )
    }

    /**
     * 处理数据响应
     */
    private fun applyResponse(data: TableRecord?) {
        // A null body clears the adapter and shows the empty state.
        if (data == null) {
            setListData(null)
            return
        }

        // 处理特殊列类型
        data.columnData?.forEach { column ->
            when {
                FormViewHelper.isType9Group(column.columnInputType) -> {
                    // itemType 1 (table view) marks type-9 groups. onItemClick ignores clicks on them.
                    column.itemType = 1
                }
                FormViewHelper.isType53(column.columnInputType) -> {
                    // itemType 2 marks audio columns. It selects intent type 0 when an item or
                    // row is opened.
                    column.itemType = 2
                    // The adapter is being rebuilt, so the play state is read from the shared
                    // player. If it still plays a clip for this fragment, the fragment
                    // re-registers as listener so progress and completion callbacks keep arriving.
                    column.columnAudio?.forEach { audioModel ->
                        val isPlaying = AudioPlayer.getInstance().isPlaying(audioModel.audioUrl, this)
                        if (isPlaying) {
                            AudioPlayer.getInstance().setPlayTag(this).addListener(this)
                        }
                        audioModel.isPlaying = isPlaying
                    }
                }
            }
        }

        // 设置数据
        adapter?.setRangeValues(data.rangeValueData, data.isAddTableRow)
        setListData(data.columnData)
    }

    /**
     * 显示空状态
     */
    private fun showEmptyState() {
        // The three state methods each show exactly one of list, empty and loading, and hide the
        // other two.
        rc_data?.visibility = View.GONE
        rl_empty?.visibility = View.VISIBLE
        rl_loading?.visibility = View.GONE
    }

    /**
     * 显示加载状态
     */
    private fun showLoadingState() {
        rc_data?.visibility = View.GONE
        rl_empty?.visibility = View.GONE
        rl_loading?.visibility = View.VISIBLE
    }

    /**
     * 显示内容状态
     */
    private fun showContentState() {
        rc_data?.visibility = View.VISIBLE
        rl_empty?.visibility = View.GONE
        rl_loading?.visibility = View.GONE
    }

    /**
     * 打开问题列 详情
     */
    private fun openColumn(column: ViewColumn) {
        // Playback stops before leaving, so no clip keeps playing behind the table screen.
        stopPlayback()

        TableNavigator.startTableActivity(
            requireActivity(),
            column.title,
            null,
            column.tableId,
            questionMode?.visitId,
            questionMode?.moduleId,
            questionMode?.dataId,
            questionMode?.patientId,
            -1,
            null,
            null,
            true,
            column,
            ocrSupplier
        )
    }

    /**
     * 根据数据更新视图状态
     */
    fun updateViewState() {
        // Used after a failed request. It shows content only if earlier data is still in the
        // adapter.
        if (adapter == null) {
            showEmptyState()
            return
        }

        val data = adapter?.data
        if (data.isNullOrEmpty()) {
            showEmptyState()
        } else {
            showContentState()
        }
    }

    /**
     * 设置列表数据
     */
    fun setListData(columnDataBeans: List<ColumnDataBean>?) {
        if (adapter == null) {
            showEmptyState()
            return
        }

        // The adapter's own list is reused and cleared; a new list is used only when adapter.data
        // is null.
        val addList = adapter?.data ?: ArrayList()
        addList.clear()

        if (!columnDataBeans.isNullOrEmpty()) {
            addList.addAll(columnDataBeans)
        }

        // With null or empty input the list has just been cleared, so this path ends in the empty
        // state.
        if (columnDataBeans.isNullOrEmpty()) {
            if (addList.isNotEmpty()) {
                adapter?.data = addList
                showContentState()
            } else {
                showEmptyState()
            }
        } else {
            adapter?.data = addList
            showContentState()
        }
    }

    /**
     * 重新加载数据
     */
    fun reloadData() {
        // Repeats the full list request with the current arguments and column status.
        requestColumnData()
    }

    /**
     * 停止播放
     */
    fun stopPlayback() {
        // Releases the shared player first, then clears every audio flag in the adapter so no row
        // still shows as playing.
        AudioPlayer.getInstance().release()
        adapter?.resetAllAudioState()
    }

    // ==================== 回调方法 ====================

    override fun onItemClick(position: Int) {
        AppLog.logWithTag("submitTag", "position:$position")
        // Without a QuestionMode there is no visit context, so the tap is ignored.
        val questionMode = this.questionMode ?: return

        // Edit status 3 blocks any detail screen and shows the uneditable toast.
        if (questionMode.editStatus == 3) {
            ToastUtils.show(getString(R.string.data_uneditable))
            return
        }

        // Non-ColumnDataBean items and bad positions are ignored by the safe cast.
        val columnDataBean = adapter?.getItemAt(position) as? ColumnDataBean
            ?: return

        // Type-9 group rows (itemType 1) open only through onTableClick and onTableChildItemClick.
        if (columnDataBean.itemType == 1) return

        val columnStatus = columnDataBean.columnStatus
        // The per-item mode is built before the input-type check, so it is discarded for types 11
        // and 23.
        val questionMode1 = buildQuestionMode(columnDataBean)

        // Columns of input type 11 or 23 open no screen from a tap.
        if (columnDataBean.columnInputType == 11 ||
            columnDataBean.columnInputType == 23
        ) return

        // Playback is stopped only once a screen is actually about to open.
        this.stopPlayback()

        // Branch order matters. A CRA or PM role opens the question list and returns from the
        // whole method. Otherwise columnType 7 wins over itemType 2, and both win over the
        // status mapping: status 2 or 6 gives 2, status 1, 3, 4, 5, 7 or 99 gives 1, and anything
        // else gives 0.
        val intentType = when {
            RoleChecker.isCra || RoleChecker.isPm -> {
                // A columnType of 7 is sent to the CRA list as fromType 1; everything else is sent
                // as 0.
                val isFromCRA = columnDataBean.columnType == 7
                AppLog.logWithTag("fieldTag", "fromType:${if (isFromCRA) 1 else 0}")
                val craQRouter = FieldCraQuesListActivity.launcher
                craQRouter.start(
                    activity,
                    questionMode1,
                    if (isFromCRA) 1 else 0,
                    false,
                    ocrSupplier,
                    REQUEST_CODE
                )
                return
            }
            columnDataBean.columnType == 7 -> 4
            columnDataBean.itemType == 2 -> 0
            columnStatus == 2 || columnStatus == 6 -> 2
            columnStatus == 1 || columnStatus == 4 ||
                    columnStatus == 5 || columnStatus == 99 ||
                    columnStatus == 3 || columnStatus == 7 -> 1
            else -> 0
        }

        // Example: a non-CRA user taps a column with columnType 3, itemType 0 and columnStatus 4.
        // That gives intentType 1 and opens FieldHandleActivity in that mode.
        AppLog.logWithTag("fieldTag", "intentType:$intentType")
        FieldHandleActivity.start(
            activity,
            questionMode1,
            intentType,
            ocrSupplier,
            REQUEST_CODE
        )
    }

    // Looks up the item playing this URL, then scans its clips. If the URL appears twice, the last
    // match wins.
    override fun onCompletion(url: String?) {
        val columnDataBean = adapter?.getAudioItemByListener(url) ?: return
        val audios = columnDataBean.columnAudio ?: return

        var targetAudio: AudioVoiceModel? = null
        var targetPosition = -1

        for ((index, audio) in audios.withIndex()) {
            if (!audio.audioUrl.isNullOrEmpty() && url == audio.audioUrl) {
                targetAudio = audio
                targetPosition = index
            }
        }

        // Only the finished clip's flag is cleared. The payload names its index, so the adapter
        // can redraw that clip alone.
        targetAudio?.let {
            it.isPlaying = false
            AppLog.logWithTag("playerExoTag", "statePlaying-refreshState-childPosition:$targetPosition")
            adapter?.notifyItemChangedWithPayloads(columnDataBean, "refreshState:$targetPosition")
        }
    }

    // Works like onItemClick, but for one row of a table column. The row's status and history ids
    // replace the column's, and the row's cells go along as JSON.
    override fun onTableChildItemClick(groupPosition: Int, childPosition: Int) {
        AppLog.logWithTag("submitTag", "groupPosition:$groupPosition,childPosition:$childPosition")
        // Without a QuestionMode there is no visit context, so the tap is ignored.
        val questionMode = this.questionMode ?: return

        // Edit status 3 blocks opening the row and shows the uneditable toast.
        if (questionMode.editStatus == 3) {
            ToastUtils.show(getString(R.string.data_uneditable))
            return
        }

        val columnDataBean = this.adapter?.getItemAt(groupPosition) as? ColumnDataBean
            ?: return
        // A row the adapter can't resolve for this child position ends the tap.
        val tableRowBean = this.adapter?.getChildItemData(columnDataBean, childPosition)
            ?: return

        val rowStatus = tableRowBean.rowStatus
        val mode = buildQuestionMode(columnDataBean).apply {
            questionDesc = tableRowBean.questionDesc
            questionTypeStr = tableRowBean.questionTypeStr
            columnStatus = rowStatus
            questionHistoryId = tableRowBean.questionHistoryId ?: ""
            rowId = tableRowBean.rowId ?: ""
            questionId = tableRowBean.questionHistoryId ?: ""
        }

        // tableTitle holds comma-separated titles, one per row. Example: "A,B,C" with
        // childPosition 1 gives "B". A string without commas is used for every row. An index past
        // the end throws, is caught, and leaves titles unset.
        columnDataBean.tableTitle?.takeIf { it.isNotEmpty() }?.let {
            try {
                mode.titles = if (it.contains(",")) {
                    it.split(",")[childPosition]
                } else it
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        AppLog.logWithTag("fieldTag", "questionMode.titles:${mode.titles}")

        // As in onItemClick, input types 11 and 23 are rejected only after the mode is built.
        if (columnDataBean.columnInputType == 11 ||
            columnDataBean.columnInputType == 23
        ) return

        AppLog.logWithTag("fieldTag", "columnDataBean.getColumnType() :${columnDataBean.columnType}")
        this.stopPlayback()

        // The branch order matches onItemClick, with rowStatus in place of columnStatus. Example:
        // rowStatus 6 on a column of type 3 with itemType 0 gives intentType 2.
        val intentType = when {
            RoleChecker.isCra || RoleChecker.isPm -> {
                val isFromCRA = columnDataBean.columnType == 7
                AppLog.logWithTag("fieldTag", "fromType:${if (isFromCRA) 1 else 0}")

                FieldCraQuesListActivity.launcher
                    .start(activity, mode, if (isFromCRA) 1 else 0,
                        false, ocrSupplier, REQUEST_CODE)

                return
            }
            columnDataBean.columnType == 7 -> 4
            columnDataBean.itemType == 2 -> 0
            rowStatus == 2 || rowStatus == 6 -> 2
            rowStatus == 1 || rowStatus == 4 || rowStatus == 5 ||
                    rowStatus == 99 || rowStatus == 3 || rowStatus == 7 -> 1
            else -> 0
        }

        // Only the tapped row is converted and serialized, through the one-element list from
        // convertColumnData.
        val fieldCollectionBeans = convertColumnData(columnDataBean, tableRowBean)
        AppLog.logWithTag("fieldTag", "intentType:$intentType")
        FieldHandleActivity.startWithData(
            activity,
            mode,
            intentType,
            JsonHelper.instance.toJsonSafe(fieldCollectionBeans),
            ocrSupplier,
            REQUEST_CODE
        )
    }

    // Fetches the column's layout, and requestColumnLayout then opens its first column in the
    // table screen.
    override fun onTableClick(groupPosition: Int) {
        val questionMode = this.questionMode ?: return

        // Edit status 3 blocks the layout request and shows the uneditable toast.
        if (questionMode.editStatus == 3) {
            ToastUtils.show(getString(R.string.data_uneditable))
            return
        }

        val columnDataBean = this.adapter?.getItemAt(groupPosition) as? ColumnDataBean
            ?: return

        requestColumnLayout(columnDataBean.columnId)
    }

    // Called while a clip plays. The refresh is driven by the player's own currentPosition, not by
    // the progress argument.
    override fun onProgress(url: String?, progress: Int) {
        AppLog.logWithTag("playerExoTag", "statePlaying-fg:$this,adapter:${this.adapter}")
        AppLog.logWithTag("playerExoTag", "statePlaying-url:$url,progress:$progress")

        // Progress for a URL that no current item holds is ignored.
        val columnDataBean = this.adapter?.getAudioItemByListener(url) ?: return
        val audios = columnDataBean.columnAudio ?: return

        var targetAudio: AudioVoiceModel? = null
        var targetPosition = -1

        for ((index, audio) in audios.withIndex()) {
            if (!audio.audioUrl.isNullOrEmpty() && url == audio.audioUrl) {
                targetAudio = audio
                targetPosition = index
            }
        }

        targetAudio?.let {
            val currentPosition = AudioPlayer.getInstance().currentPosition
            // An unchanged position skips the item refresh, so repeated callbacks at the same time
            // don't redraw the row.
            if (it.playerTime == currentPosition) return

            it.playerTime = currentPosition
            AppLog.logWithTag("playerExoTag", "statePlaying-url-childPosition:$targetPosition,progress:$progress")
            adapter?.notifyItemChangedWithPayloads(columnDataBean, "refreshProgress:$targetPosition")
        }
    }

    // Unlike the other handlers, a null questionMode does not stop this one: its null editStatus
    // is not 3, and the jump still runs with null module and patient values.
    override fun onJumpClick(position: Int) {
        val questionMode = this.questionMode
        if (questionMode?.editStatus == 3) {
            ToastUtils.show(getString(R.string.data_uneditable))
            return
        }

        val columnDataBean = this.adapter?.getItemAt(position) as? ColumnDataBean ?: return
        // Items without jump data do nothing.
        val visitData = columnDataBean.appSkipVisitData ?: return

        // Visit type 10 opens the jump screen, which also gets the column id and the current
        // module and data ids. Every other type opens the target visit directly with its edit
        // status.
        if (visitData.visitType == 10) {
            VisitNavigator.startVisitJump(
                this.context,
                columnDataBean.columnId,
                visitData.vistName,
                visitData.patientId,
                visitData.dataId,
                visitData.hosId,
                visitData.mongoId,
                visitData.visitId,
                visitData.editStatus,
                questionMode?.moduleId,
                questionMode?.dataId,
                questionMode?.patientName,
                questionMode?.patientNumber
            )
            return
        }

        VisitNavigator.startVisitWithEditStatus(
            this.context,
            visitData.patientId,
            visitData.hosId,
            visitData.dataId,
            visitData.vistName,
            visitData.mongoId,
            visitData.visitId,
            visitData.editStatus,
            questionMode?.patientName,
            questionMode?.patientNumber
        )
    }

    // Toggles one clip. The bounds check drops stale child positions before indexing.
    override fun onAudioItemClick(groupPosition: Int, childPosition: Int) {
        AppLog.logWithTag("playerExoTag", "itemAudioClick-fg:$this,adapter:${this.adapter}")

        val columnDataBean = this.adapter?.getItemAt(groupPosition) as? ColumnDataBean ?: return
        val audios = columnDataBean.columnAudio ?: return

        if (childPosition < 0 || childPosition >= audios.size) return

        val audioModel = audios[childPosition]
        // A clip with no URL can't be played, so the tap is ignored.
        val audioUrl = audioModel.audioUrl ?: return

        AppLog.logWithTag("playerExoTag", "itemAudioClick-audioUrl:$audioUrl")

        // Starting a clip resets every other clip in the same item to not playing and time 0. The
        // clicked clip keeps its playerTime, and clips in other items are not touched here.
        if (!audioModel.isPlaying) {
            for (audio in audios) {
                if (audio != audioModel) {
                    audio.isPlaying = false
                    audio.playerTime = 0
                }
            }


            AudioPlayer.getInstance().setPlayTag(this)
                .addListener(this)
                .play(audioUrl)

            audioModel.isPlaying = true
        } else {
            // Pausing keeps the clip's playerTime, which the next start of this clip does not
            // reset.
            AudioPlayer.getInstance().pause()
            audioModel.isPlaying = false
        }

        // The whole group item is redrawn with the "audioRefresh" payload, because several clips
        // in it may have changed.
        adapter?.notifyItemChangedWithPayloads(groupPosition, "audioRefresh")
    }



    // Start events need no handling; play state is set in onAudioItemClick.
    override fun onStart(url: String?) {
    }

    // Buffering size is ignored.
    override fun onBuffering(url: String?, totalSize: Long) {
        // 不做处理
    }

    // Only delegates to the base class.
    override fun onDestroyView() {

        super.onDestroyView()
    }
}
