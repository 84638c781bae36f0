/*
 * Search screen whose taskStatus, passed in the start intent, picks both the repository query run
 * in loadData and what a row tap opens. The keyword comes from the keyboard's search action.
 * loadData passes the keyword with the current pageIndex and this activity as the LoadCallback, so
 * results return through onSubscribe, onSuccess and onError. A TextWatcher shows or hides the
 * clear icon as the field's text changes. onStart reruns the search whenever a keyword is set,
 * which refreshes the list on return from any screen opened from a row.
 */
package com.lordator.red.trail.ui.task.activity

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.callback2.LoadCallback
import app.common.AppConstants
import app.common.DensityUtils
import app.common.RoleChecker
import app.common.ToastUtils
import app.field.AfterSubmissionLauncher
import app.patient2.PatientRepository
import app.task.PatientVisitDetail
import app.task.QuestionMode
import app.visit2.VisitNavigator
import com.lordator.red.trail.R
import com.lordator.red.trail.ui.base.activity.BaseRecActivity
import com.lordator.red.trail.ui.base.adapter.BaseRecAdapter
import com.lordator.red.trail.ui.patient.activity.PatientDetailsActivity
import com.lordator.red.trail.ui.task.adapter.TaskDetailsAdapter
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration

/**
 * 搜索任务界面
 */
class SearchTaskActivity : BaseRecActivity<PatientVisitDetail>(),
                           TaskDetailsAdapter.OnItemChildClickListener,
                           LoadCallback<List<PatientVisitDetail>> {

    /**
     * Defaults to 0 when the extra is missing, which sends loadData to its else branch with no
     * request.
     */
    private var taskStatus: Int = 0
    /**
     * Defaults to 1 when the extra is absent; statuses 1 and 9 send it as a string, and the
     * adapter receives it too.
     */
    private var childStatus: Int = 0
    /**
     * Only the search action writes it, and it keeps its value after the field is cleared.
     */
    private var keyword: String = ""

    companion object {
        fun start(context: Context, status: Int, childStatus: Int) {
            context.startActivity(
                Intent(context, SearchTaskActivity::class.java).putExtra("status", status)
                    .putExtra("childStatus", childStatus)
            )
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_search_task
    }

    /**
     * Returns false instead of the base default; in the shown code, loads start from the search
     * action and from onStart.
     */
    override fun isFirstLoad(): Boolean {
        return false
    }

    override fun isShowLoad(): Boolean {
        return false
    }

    private fun initToolbar() {
        findViewById<EditText>(R.id.et_express).setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(view: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // The trimmed text is stored even when it is blank, so a blank search also
                    // clears the keyword that onStart checks.
                    keyword = findViewById<EditText>(R.id.et_express).text.toString().trim()
                    if (keyword.length > 0) {
                        refreshView()
                    } else {
                        ToastUtils.show(getString(R.string.input_search_content))
                    }
                    // The keyboard is hidden and true is returned in both branches, which consumes
                    // the search action; any other action returns false.
                    hideKeyboard()
                    return true
                }
                return false
            }
        })
        findViewById<EditText>(R.id.et_express).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(
                s: CharSequence,
                start: Int,
                before: Int,
                count: Int
            ) {
            }

            override fun afterTextChanged(s: Editable) {
                updateClearButton()
            }

        })

        // Both views are null-checked, and each gets a 300 ms debounce against repeated taps.
        var textView = findViewById<TextView>(R.id.tv_cancel)
        textView?.let {
            it.setOnClickListener(SearchCancelClickListener(it, 300L, this))
        }
        var imageView = findViewById<ImageView>(R.id.ig_clear)
        imageView?.let {
            it.setOnClickListener(SearchClearClickListener(it, 300L, this))
        }


    }

    override fun initView2() {
        // Base setup runs before the search field is wired. updateClearButton then hides the icon
        // for the empty field, and the field takes focus.
        super.initView2()
        initToolbar()
        updateClearButton()
        findViewById<EditText>(R.id.et_express).requestFocus()
    }

    override fun initListener() {
        this.intent.let {
            // createAdapter and loadData both use these values, so they must be read here before
            // either runs.
            taskStatus = it.getIntExtra("status", 0)
            childStatus = it.getIntExtra("childStatus", 1)
        }
    }

    override fun createLayoutManager(): LinearLayoutManager {
        return LinearLayoutManager(this)
    }

    override fun createItemDecoration(): RecyclerView.ItemDecoration? {
        // Rows are separated by a 10 dp divider coloured #F8F8F8.
        return HorizontalDividerItemDecoration.Builder(this).size(DensityUtils.dp2px(10.0f))
            .color(Color.parseColor("#F8F8F8")).build()
    }

    override fun createAdapter(): BaseRecAdapter<PatientVisitDetail> {
        // The adapter keeps the statuses it holds at creation time. Its child and status taps come
        // back through onChildItemClick and onStatusClick.
        return TaskDetailsAdapter(taskStatus, childStatus).apply {
            setOnItemChildClickListener(this@SearchTaskActivity)
        }
    }

    override fun loadData() {
        // Each status selects one query: 1, 5, 51 and 52 load visit records, and the rest load
        // patients by role, name or group. Every branch passes this activity as the callback.
        // Example: 52 calls loadVisitRecords with "1" as the status and "2" as the seventh
        // argument, while 51 sends "1" there.
        when (taskStatus) {
            1 -> {
                PatientRepository.getInstance().loadVisitRecords(
                    "", keyword, childStatus.toString(), pageIndex, "全部", "", "", this
                )
            }

            2 -> {
                PatientRepository.getInstance().loadPatientsByRole(
                    "cra", "3", keyword, pageIndex, this
                )
            }

            3 -> {
                PatientRepository.getInstance().loadPatientsByName(keyword, taskStatus, pageIndex, this)
            }

            4 -> {
                PatientRepository.getInstance().loadPatientsByRole("crc", "0", keyword, pageIndex, this)

            }

            5 -> {
                PatientRepository.getInstance().loadVisitRecords(
                    "", keyword, "1", pageIndex, "全部", "", "", this
                )

            }

            6 -> {
                PatientRepository.getInstance().loadPatientsByGroup(
                    "待随访", "1", keyword, pageIndex, this
                )
            }

            7 -> {
                PatientRepository.getInstance().loadPatientsByGroup(
                    "随访期", "2", keyword, pageIndex, this
                )
            }

            8 -> {
                PatientRepository.getInstance().loadPatientsByGroup(
                    "逾期访视", "3", keyword, pageIndex, this
                )
            }

            9 -> {
                // A missing project, an empty role list, or a null or empty first role name all
                // give an empty string. For example, an empty roleList makes firstOrNull return
                // null, so the role argument becomes an empty string.
                val roleName = AppConstants.ProjectStore.project?.roleList?.firstOrNull()?.roleName.takeIf { !it.isNullOrEmpty() }.orEmpty()
                PatientRepository.getInstance().loadPatientsByRole(
                    roleName, childStatus.toString(), keyword, pageIndex, this
                )
            }

            51, 52 -> {

                PatientRepository.getInstance().loadVisitRecords(
                    "",
                    keyword, "1", pageIndex, "全部", "", (if (taskStatus == 51) "1" else "2"), this
                )
            }

            else -> {
                // An unknown status sends no request and only updates state from the adapter.
                updateStateFromAdapter()
            }
        }

    }

    override fun onStart() {
        super.onStart()
        // On the first start the keyword is empty, so nothing loads until a search is made. Later
        // starts, such as returning from a screen opened by a row tap, reload with the kept
        // keyword.
        if (keyword.length > 0) {
            refreshView()
        }
    }


    override fun onSubscribe(subscription: io.reactivex.disposables.Disposable?) {
        addSubscription(subscription)
    }

    override fun onSuccess(data: List<PatientVisitDetail>?) {

        handleListData(data)
    }

    override fun onError(message: String?) {
        // The error text is ignored; state is refreshed from what the adapter already holds.
        updateStateFromAdapter()
    }

    private fun updateClearButton() {

        // Only the search field is null-checked here; the icon lookups below have no such check.
        if (findViewById<EditText?>(R.id.et_express) == null) {
            return
        }
        if (findViewById<EditText>(R.id.et_express).text.toString().trim().isEmpty()) {
            findViewById<ImageView>(R.id.ig_clear).visibility = View.GONE
        } else {
            findViewById<ImageView>(R.id.ig_clear).visibility = View.VISIBLE
        }
    }


    override fun onItemClick2(position: Int) {
        getItem(position)?.let {
            // Visit-record statuses open a task detail and patient statuses open a visit record;
            // status 3 and unknown statuses ignore taps.
            when (taskStatus) {
                1, 5, 51, 52 -> {
                    openTaskDetail(it)
                }

                2, 4, 6, 7, 8, 9 -> {
                    openRecord(it, taskStatus == 2)
                }

                else -> {

                }

            }

        }

    }

    private fun openRecord(it: PatientVisitDetail, isCraBtn: Boolean) {
        // Status 2 passes true and always opens. For the other statuses, nothing opens when
        // RoleChecker reports isCra.
        if (isCraBtn || !RoleChecker.getInstance().isCra) {
            VisitNavigator.startVisitSimple(
                this,
                it.vistName,
                it.patientId,
                it.dataId,
                it.hosId,
                "",
                it.visitId,
                 it.patientName,
               it.patientNumber
            )
        }

    }

    private fun openPatientDetails(it: PatientVisitDetail) {
        // Reached only from onStatusClick for statuses 6 to 8, and skipped when RoleChecker
        // reports isCra.
        if (!RoleChecker.getInstance().isCra) {
            PatientDetailsActivity.start(
                this,
                it.sex,
                it.age,
                "",
                it.mobile,
                it.phone,
                it.nextVisitTime, it.patientId,
                it.hosId,
                it.patientNumberAlt
            )
        }

    }

    private fun openDoubtPhoto(visitDetail: PatientVisitDetail?, position: Int) {
        if (visitDetail == null) {
            return
        }
        val doubtImg = visitDetail.doubtImg
        // The index is bounds-checked, so a null or empty doubtImg list, or an out-of-range
        // position, does nothing. For example, position 2 with two images is ignored.
        if (!doubtImg.isNullOrEmpty() && position >= 0 && position < doubtImg.size) {
            val doubtImg = doubtImg.get(position)
            DoubtPhotoActivity.start(
                this,
                visitDetail.patientName,
                visitDetail.patientId,
                visitDetail.patientNumber,
                visitDetail.vistName,
                doubtImg.moduleName,
                doubtImg.approveTypeStr,
                doubtImg.remark,
                doubtImg.imgUrl,
                doubtImg.imgId,
                false
            )
        }
    }

    override fun onChildItemClick(groupPos: Int, childPos: Int) {
        // groupPos picks the row and childPos the photo within it; a missing row reaches
        // openDoubtPhoto as null and is ignored.
        openDoubtPhoto(getItem(groupPos), childPos)
    }

    override fun onStatusClick(position: Int) {
        getItem(position)?.let {
            when (taskStatus) {
                // Only the group-based statuses respond to a status tap.
                6, 7, 8 -> {
                    openPatientDetails(it)
                }


                else -> {

                }
            }
        }
    }

    private fun openTaskDetail(newPatientMode: PatientVisitDetail) {
        // Nullable text fields are copied with orEmpty, so QuestionMode gets empty strings instead
        // of null, while mongoId and moduleStatus are copied unchanged. The visit id comes from
        // visitIdAlt and the data id from dataStatusInfoId.
        AfterSubmissionLauncher.launch(this, QuestionMode().apply {
            this@apply.moduleId = newPatientMode.moduleId.orEmpty()
            this@apply.visitId = newPatientMode.visitIdAlt.orEmpty();
            this@apply.visitName = newPatientMode.visitName.orEmpty();
            this@apply.moduleName = newPatientMode.moduleName.orEmpty();
            this@apply.dataId = newPatientMode.dataStatusInfoId.orEmpty();
            this@apply.patientId = newPatientMode.patientId.orEmpty();
            this@apply.mongoId = newPatientMode.mongoId
            this.moduleStatus = newPatientMode.moduleStatus
        }, "", true, 0)
    }


}
