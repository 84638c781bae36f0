/*
 * Shows one paged list of patient visit details. Its data source and click behaviour depend on the
 * status and childStatus ints passed through newInstance. initArgs reads both values, and
 * createAdapter hands them to TaskDetailsAdapter and registers this fragment for row clicks.
 * requestData picks a PatientRepository query by status, passing pageIndex and this fragment as
 * the LoadCallback. Results go to onDataLoaded, while errors and unknown statuses go to
 * updateStateView.
 */
package com.lordator.red.trail.ui.task.fragment

import android.annotation.SuppressLint
import android.graphics.Color
import android.os.Bundle

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import io.reactivex.disposables.Disposable

import app.callback2.LoadCallback
import app.common.AppConstants
import app.common.DensityUtils
import app.common.RoleChecker
import app.field.AfterSubmissionLauncher
import app.patient2.PatientRepository
import app.task.PatientVisitDetail
import app.task.QuestionMode
import app.visit2.VisitNavigator

import com.lordator.red.trail.ui.base.adapter.BaseRecAdapter
import com.lordator.red.trail.ui.base.fragment.BaseRecFragment
import com.lordator.red.trail.ui.patient.activity.PatientDetailsActivity
import com.lordator.red.trail.ui.task.activity.DoubtPhotoActivity
import com.lordator.red.trail.ui.task.adapter.TaskDetailsAdapter
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration

class TaskDetailFragment : BaseRecFragment<PatientVisitDetail>(), LoadCallback<List<PatientVisitDetail>>,
    TaskDetailsAdapter.OnItemChildClickListener {

    /**
     * Both stay 0 when no arguments are set, and status 0 falls into the else branch of
     * requestData, so no request is made.
     */
    private var status = 0
    private var childStatus = 0

    /**
     * The adapter copies these values when it is created, so they must be read before
     * createAdapter; later changes would not reach it.
     */
    override fun initArgs() {
        arguments?.let {
            status = it.getInt(STATUS)
            childStatus = it.getInt(CHILD_STATUS)
        }
    }

    override fun onStart() {
        super.onStart()
        // Runs on every onStart, including after returning from the screens that the click
        // handlers open.
        refresh()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun getLayoutManager(): RecyclerView.LayoutManager {
        return LinearLayoutManager(context)
    }

    override fun getItemDecoration(): RecyclerView.ItemDecoration? {
        // Puts a 10dp light-grey gap between rows.
        return HorizontalDividerItemDecoration.Builder(context)
            .size(DensityUtils.dp2px(10f))
            .color(Color.parseColor("#F8F8F8"))
            .build()
    }

    override fun createAdapter(): BaseRecAdapter<PatientVisitDetail> {
        val taskDetailsAdapter = TaskDetailsAdapter(status, childStatus)
        taskDetailsAdapter.setOnItemChildClickListener(this)
        return taskDetailsAdapter
    }

    @SuppressLint("CheckResult")
    override fun requestData() {
        // Each status maps to a fixed query. Statuses 1, 5, 51 and 52 load visit records. Statuses
        // 2, 4 and 9 load by role. Status 3 loads by name, and statuses 6 to 8 load by group.
        when (status) {
            // 全部
            1 -> {
                PatientRepository.instance.loadVisitRecords(
                    "", "",
                    childStatus.toString(), pageIndex, "全部", "",
                    "", this
                )
            }
            2 -> {
                PatientRepository.instance.loadPatientsByRole("cra","3",
                  "", pageIndex,this)
            }
            3 -> {
                PatientRepository.instance.loadPatientsByName("", this.status, pageIndex, this)
            }
            4 -> {

                PatientRepository.instance.loadPatientsByRole("crc","0"
                   ,  "", pageIndex,this)
            }
            5 -> {
                PatientRepository.instance.loadVisitRecords(
                    "", "",
                    "1", pageIndex, "全部", "",
                    "", this
                )
            }
            // 待随访
            6 -> {
                PatientRepository.instance.loadPatientsByGroup(
                    "待随访",
                    "1",
                    "", pageIndex, this
                )
            }
            // 随访期
            7 -> {

                PatientRepository.instance.loadPatientsByGroup(
                    "随访期",
                    "2",
                    "", pageIndex, this
                )
            }
            // 逾期
            8 -> {
                PatientRepository.instance.loadPatientsByGroup(
                    "逾期访视",
                    "3",
                    "", pageIndex, this
                )
            }
            // 角色取当前项目的第一个角色
            9 -> {
                // Falls back to an empty role name when there is no project, the role list is
                // empty, or the first role has no name.
                var roleName = ""
                val role = AppConstants.ProjectStore.project?.roleList
                if (role != null && role.isNotEmpty() && !role[0].roleName.isNullOrEmpty()) {
                    roleName = role[0].roleName!!
                }
                PatientRepository.instance.loadPatientsByRole(roleName,childStatus.toString(),
                    "", pageIndex,this)
            }

            // These two statuses differ only in the second-to-last argument: 51 sends "1" and 52
            // sends "2".
            51, 52 -> {
                PatientRepository.instance.loadVisitRecords(
                    "", "",
                    "1", pageIndex, "全部", "",
                    if (this.status == 51) "1" else "2", this
                )
            }


            else -> {
                updateStateView()
            }
        }
    }

    /**
     * The message is ignored; only the state view is refreshed.
     */
    override fun onError(message: String?) {
        updateStateView()
    }

    override fun onSubscribe(d: Disposable?) {
        // Registering each subscription with addDisposable lets the base fragment manage it
        // together with the fragment's other subscriptions.
        addDisposable(d)
    }

    /**
     * Only statuses 6, 7 and 8 react to the status button, and nothing happens when getItem
     * returns null.
     */
    override fun onStatusClick(position: Int) {
        val data = getItem(position)
        data?.let {
            val patientDetailsStatus = status
            when (patientDetailsStatus) {
                6, 7, 8 -> {
                    openPatientDetails(it)
                }
            }
        }
    }


    /**
     * groupPosition indexes the fragment's list and childPosition indexes that item's doubtImg
     * list; openDoubtPhoto checks both.
     */
    override fun onChildItemClick(groupPosition: Int, childPosition: Int) {
        // 查看疑难图片
        openDoubtPhoto(getItem(groupPosition), childPosition)
    }

    override fun onItemClick(position: Int) {
        // 列表点击事件
        val newPatientMode = getItem(position)
        newPatientMode ?: return
        // Status 3 has no branch here, so a tap on the whole row does nothing; its rows act
        // through onChildItemClick instead. isCraBtn is true only for status 2.
        when (status) {
            1 -> openQuestionRecord(newPatientMode)
            5 -> openQuestionRecord(newPatientMode)
            4, 6, 7, 8, 9 -> openVisitDetail(
                newPatientMode,
                this.status == 2
            )
            2 -> openVisitDetail(newPatientMode, this.status == 2)
            51, 52 -> openQuestionRecord(newPatientMode)
            else -> {}
        }
    }

    // 访视
    @SuppressLint("StringFormatInvalid")
    private fun openVisitDetail(newPatientMode: PatientVisitDetail, isCraBtn: Boolean) {
        // For any status other than 2, users with the CRA role get no navigation.
        if (!isCraBtn && RoleChecker.instance.isCra) {
            return
        }

        VisitNavigator.startVisitSimple(context,
            newPatientMode.vistName, newPatientMode.patientId,
            newPatientMode.dataId, newPatientMode.hosId,
            "", newPatientMode.visitId,
            newPatientMode.patientName, newPatientMode.patientNumber
        )
    }

    // 跳转到问题记录页面
    @SuppressLint("StringFormatInvalid")
    private fun openQuestionRecord(newPatientMode: PatientVisitDetail?) {
        newPatientMode ?: return
        context?.let {

            // Note the field mapping: visitIdAlt becomes visitId, and dataStatusInfoId becomes
            // dataId. Null strings become empty, except mongoId and moduleStatus, which are copied
            // as they are.
            val questionMode = QuestionMode().apply {
                moduleId = newPatientMode.moduleId.orEmpty()
                visitId = newPatientMode.visitIdAlt.orEmpty()
                visitName = newPatientMode.visitName.orEmpty()
                moduleName = newPatientMode.moduleName.orEmpty()
                dataId = newPatientMode.dataStatusInfoId.orEmpty()
                patientId = newPatientMode.patientId.orEmpty()
                mongoId = newPatientMode.mongoId
                moduleStatus = newPatientMode.moduleStatus
            }
            AfterSubmissionLauncher.launch(it,questionMode, "", true, 0)
        }
    }

    // 查看疑难图片
    @SuppressLint("StringFormatInvalid")
    private fun openDoubtPhoto(newPatientMode: PatientVisitDetail?, position: Int) {
        newPatientMode ?: return
        val doubtList = newPatientMode.doubtImg
        // Returns without action when the list is null or empty, or when position lies outside 0
        // until size.
        if (doubtList.isNullOrEmpty() || position < 0 || position >= doubtList.size)  return

        doubtList[position].let { doubt ->
            DoubtPhotoActivity.LAUNCHER.start(
                context,
                newPatientMode.patientName,
                newPatientMode.patientId,
                newPatientMode.patientNumber,
                newPatientMode.vistName,
                doubt.moduleName,
                doubt.approveTypeStr,
                doubt.remark,
                doubt.imgUrl,
                doubt.imgId,
                false
            )
        }
    }

    /**
     * 查看详情
     *
     * @param newPatientMode
     */
    private fun openPatientDetails(newPatientMode: PatientVisitDetail?) {
        // Users with the CRA role cannot open patient details.
        if (RoleChecker.instance.isCra) {
            return
        } else {
            PatientDetailsActivity.NAVIGATOR.start(
                context, newPatientMode?.sex, newPatientMode?.age, "",
                newPatientMode?.mobile, newPatientMode?.phone, newPatientMode?.nextVisitTime,
                newPatientMode?.patientId, newPatientMode?.hosId, newPatientMode?.patientNumberAlt
            )
        }
    }

    override fun onSuccess(data: List<PatientVisitDetail>?) {
        onDataLoaded(data)
    }

    companion object {
        private const val STATUS = "STATUS"
        private const val CHILD_STATUS = "CHILD_STATUS"
        /**
         * The fragment must be built here so that initArgs finds both keys; omitting them leaves
         * status at 0.
         */
        fun newInstance(status: Int, childStatus : Int): TaskDetailFragment {
            val fragment = TaskDetailFragment()
            val bundle = Bundle()
            bundle.putInt(STATUS, status)
            bundle.putInt(CHILD_STATUS, childStatus)
            fragment.arguments = bundle
            return fragment
        }
    }
}
