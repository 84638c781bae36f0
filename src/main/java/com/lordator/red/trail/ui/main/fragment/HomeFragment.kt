/*
 * Shows a paged list of patient visit records with header controls for choosing a hospital, a
 * patient group, a sort order and a multi-part filter. The option lists come from the stored
 * project and from two network requests started when the view is set up. Each popup writes the
 * user's pick into one of the selected* fields and calls refresh(). requestData reads those same
 * fields to build the paged query, so the fields are the single shared state between the popups
 * and the list. Header labels and icons are repainted from the fields when a popup is dismissed.
 */
package com.lordator.red.trail.ui.main.fragment

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.callback2.LoadCallback
import app.callback2.throttleClickDefault
import com.lordator.red.trail.R
import com.lordator.red.trail.ui.base.fragment.BaseRecFragment
import com.lordator.red.trail.ui.main.activity.SelectProjectActivity
import com.lordator.red.trail.ui.main.adapter.HomePatientAdapter
import com.lordator.red.trail.ui.main.pop.HomeFilterWindow
import com.lordator.red.trail.ui.main.pop.HomeHospitalWindow
import com.lordator.red.trail.ui.main.pop.HomeStatusWindow
import com.lordator.red.trail.ui.patient.activity.PatientDetailsActivity
import com.lordator.red.trail.ui.search.PatientSearchActivity
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration
import app.common.AppConstants
import app.common.AppLog
import app.common.DensityUtils
import app.common.ToastUtils
import app.message.MsgTypeHolder
import medical.visit.model.DropdownLists
import medical.visit.model.ProjectGroup
import medical.visit.model.SelectOption
import medical.visit.model.TitleValue
import medical.visit.model.VisitRecord
import app.network.ApiClient
import app.network.DataRequester
import org.greenrobot.eventbus.ThreadMode
import app.project.model.ProjectConfig
import razerdp.basepopup.BasePopupWindow
import app.remote.PatientService
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**
 * A list screen built on BaseRecFragment for VisitRecord rows. The selected* fields are null or
 * empty when no condition of that kind is chosen, and every query parameter is derived from them.
 */
class HomeFragment : BaseRecFragment<VisitRecord>() {
    /**
     * Dropdown response from requestFilterData. It stays null until that request succeeds, and
     * showFilterWindow refuses to open while it is null.
     */
    private var filterData: DropdownLists? = null
    /**
     * Sort choices built from filterData.orderTypeDDL by loadSortOptions. The first entry is a
     * placeholder with an empty value.
     */
    private var sortList: MutableList<TitleValue>? = null

    /**
     * The popups below are created on first use and then reused, so their listeners are attached
     * only once.
     */
    private var hospitalWindow: HomeHospitalWindow? = null
    private var hospitalList: MutableList<SelectOption>? = null
    private var selectedHospital: SelectOption? = null

    private var statusWindow: HomeStatusWindow? = null
    private var statusList: MutableList<TitleValue>? = null
    private var selectedStatus: TitleValue? = null

    private var sortWindow: HomeStatusWindow? = null
    private var selectedSort: TitleValue? = null

    private var filterWindow: HomeFilterWindow? = null
    /**
     * Multi-select results from the filter popup, holding only the options that were checked on
     * confirm.
     */
    private var selectedHospitalList: MutableList<SelectOption>? = null
    private var selectedGroup: SelectOption? = null
    private var selectedPatient: SelectOption? = null
    private var selectedVisitList: MutableList<SelectOption>? = null
    private var selectedCure: SelectOption? = null
    private var selectedTreatment: SelectOption? = null

    /**
     * Cleared in onStart and set in onResume. A reset in onResume therefore happens only when the
     * fragment resumes without having been stopped first, for example after a pause alone.
     */
    private var started = false

    override fun getLayoutId(): Int {
        return R.layout.fg_home_home
    }

    override fun getLayoutManager(): LinearLayoutManager {
        return LinearLayoutManager(context)
    }

    override fun getItemDecoration(): RecyclerView.ItemDecoration? {
        // Puts a 9dp gap in a light colour between rows.
        val divider = HorizontalDividerItemDecoration.Builder(context)
            .size(DensityUtils.dpToPx(9f))
            .color(Color.parseColor("#F7F8FA"))
            .build()
        return divider
    }

    override fun createAdapter(): HomePatientAdapter {
        return HomePatientAdapter()
    }

    override fun onItemClick(position: Int) {
        // getItem yields null for a position that has no row, and the click is then ignored.
        val item = getItem(position) ?: return
        PatientDetailsActivity.NAVIGATOR.start(
            context,
            item.sex, item.ageDes, item.patientName, item.mobile, item.phone,
            item.nextVisitTime, item.patientId, buildPatientSummary(item), item.patientNumber
        )
    }

    /**
     * Joins hosId, deptId and doctorId with commas and drops one trailing comma. For example,
     * "H1","D2","" becomes "H1,D2," and then "H1,D2", while "H1" with no deptId becomes "H1," and
     * then "H1". doctorId is used only when deptId is present. The builder always holds at least
     * one comma, so the tail substring is never taken on an empty builder.
     */
    private fun buildPatientSummary(patient: VisitRecord): String {
        val sb = StringBuilder()
        sb.append(patient.hosId)
        sb.append(",")
        if (!patient.deptId.isNullOrEmpty()) {
            sb.append(patient.deptId)
            sb.append(",")
            if (!patient.doctorId.isNullOrEmpty()) {
                sb.append(patient.doctorId)
            }
        }
        val tail = sb.substring(sb.length - 1, sb.length)
        return if (tail == ",") sb.substring(0, sb.length - 1) else sb.toString()
    }

    /**
     * Dispatches header clicks by view id. The hospital, status, filter and sort controls each
     * toggle their popup.
     */
    override fun onClick(v: View?) {
        super.onClick(v)
        when (v?.id) {
            com.lordator.anesthesia.R.id.iv_select_project -> SelectProjectActivity.start(context, 1)
            com.lordator.anesthesia.R.id.et_patient_content -> PatientSearchActivity.start(context)
            com.lordator.anesthesia.R.id.ll_hospital -> showHospitalWindow()
            com.lordator.anesthesia.R.id.ll_status -> showStatusWindow()
            com.lordator.anesthesia.R.id.ll_filter -> showFilterWindow()
            com.lordator.anesthesia.R.id.ll_sort -> showSortWindow()
        }
    }

    /**
     * Turns the current selections into query parameters. Multi-selects become comma-joined
     * values, for example checked visits with values "1" and "3" give "1,3,", which is trimmed to
     * "1,3". An empty or null list gives "". Single selections are passed as their value, or null
     * when nothing is chosen.
     */
    override fun requestData() {
        var visitStatus = ""
        if (selectedVisitList != null) {
            for (item in selectedVisitList!!) {
                visitStatus += item.value + ","
            }
        }
        // Drops the final comma added by the loop. The check keeps substring from running on an
        // empty string.
        if (visitStatus.isNotEmpty()) {
            visitStatus = visitStatus.substring(0, visitStatus.length - 1)
        }
        val patientType = selectedStatus?.value
        val hospitalName = selectedHospital?.value
        val groupName = selectedPatient?.value
        val sortType = selectedSort?.value
        var hospitalIdList = ""
        if (selectedHospitalList != null) {
            for (item in selectedHospitalList!!) {
                hospitalIdList += item.value + ","
            }
        }
        if (hospitalIdList.isNotEmpty()) {
            hospitalIdList = hospitalIdList.substring(0, hospitalIdList.length - 1)
        }
        val inGroupType = selectedGroup?.value
        val cureStatus = selectedCure?.value
        val treatStatus = selectedTreatment?.value

        AppLog.logWithTag("patientSearchTag", "tableName:$hospitalIdList")

        // Requests page pageIndex with 10 rows per page. The first argument is passed as an empty
        // string.
        PatientService.get().loadPatientList(
            "", visitStatus, patientType, hospitalName, groupName, pageIndex, 10, sortType,
            hospitalIdList, inGroupType, cureStatus, treatStatus,
            object : LoadCallback<List<VisitRecord>> {
                // On failure only the state view is updated, and the current rows are left as they
                // are.
                override fun onError(message: String?) {
                    updateStateView()
                }

                override fun onSuccess(data: List<VisitRecord>?) {
                    onDataLoaded(data)
                }

                // Registers the subscription with the base class so it can be disposed together
                // with the fragment's other requests.
                override fun onSubscribe(disposable: io.reactivex.disposables.Disposable?) {
                    addDisposable(disposable)
                }
            }
        )
    }

    /**
     * Passes each header control to throttleClickDefault with this fragment, so the clicks end up
     * in onClick.
     */
    override fun initData() {
        super.initData()
        view?.findViewById<ImageView>(R.id.iv_select_project)
            ?.throttleClickDefault(this)
        view?.findViewById<EditText>(R.id.et_patient_content)
            ?.throttleClickDefault(this)
        view?.findViewById<LinearLayout>(R.id.ll_hospital)
            ?.throttleClickDefault(this)
        view?.findViewById<LinearLayout>(R.id.ll_sort)
            ?.throttleClickDefault(this)
        view?.findViewById<LinearLayout>(R.id.ll_filter)
            ?.throttleClickDefault(this)
        view?.findViewById<LinearLayout>(R.id.ll_status)
            ?.throttleClickDefault(this)
    }

    /**
     * Rebuilds hospitalList in place from the stored project's hospitalDDL, always starting with a
     * placeholder option whose value is empty. Clearing instead of replacing keeps the same list
     * instance that the hospital popup may already hold.
     */
    private fun loadHospitalOptions() {
        val list = AppConstants.ProjectStore.getProject()?.hospitalDDL
        if (hospitalList == null) {
            hospitalList = ArrayList()
        }
        hospitalList?.clear()
        // The empty value is what refreshHospitalView treats as "no hospital chosen".
        val item = SelectOption("选择中心", "")
        hospitalList?.add(item)
        if (list != null) {
            for (hospital in list) {
                AppLog.logWithTag("windowTag", "name:${hospital.name} ----id:${hospital.id}")
                hospitalList?.add(SelectOption(hospital.name, hospital.id))
            }
        }
    }

    /**
     * A null response leaves sortList untouched. Otherwise the list is rebuilt as a placeholder
     * with an empty value followed by each order type.
     */
    private fun loadSortOptions(daTa: DropdownLists?) {
        if (daTa == null) return
        if (sortList == null) {
            sortList = ArrayList()
        }
        sortList?.clear()
        sortList?.add(TitleValue("排序方式", ""))
        val options = daTa.orderTypeDDL
        if (options != null) {
            for (item in options) {
                sortList?.add(TitleValue(item.text, item.value))
            }
        }
    }

    /**
     * Uses the first role of the stored project, or empty strings when there is no project or role
     * list. It then fires the group request and the dropdown request independently. Both finish
     * asynchronously, so the lists they fill may still be null when the user first taps a header.
     */
    private fun loadFilterOptions() {
        val project = AppConstants.ProjectStore.getProject()
        var roleId = ""
        var roleName = ""
        if (project != null) {
            val list = project.roleList
            if (!list.isNullOrEmpty()) {
                val roleModel = list[0]
                roleId = roleModel.id.orEmpty()
                roleName = roleModel.roleName.orEmpty()
            }
        }

        loadPatientGroups(project)
        requestFilterData(project, roleId, roleName)
    }

    /**
     * Fills statusList with a placeholder ("all groups" style, empty value) followed by one entry
     * per project group. Errors are ignored, which leaves the previous list, or null on first
     * load.
     */
    private fun loadPatientGroups(projectBean: ProjectConfig?) {
        DataRequester.instance.loadWithSimpleListener(
            ApiClient.apiService.getPatientGroup(projectBean?.id),
            object : LoadCallback<List<ProjectGroup>?> {
                override fun onError(message: String?) {
                }

                override fun onSuccess(data: List<ProjectGroup>?) {
                    if (statusList == null) {
                        statusList = ArrayList()
                    }
                    statusList?.clear()
                    statusList?.add(TitleValue("全部分组", ""))
                    if (!data.isNullOrEmpty()) {
                        data.forEach {
                            statusList?.add(TitleValue(it.groupName, it.groupId))
                        }
                    }
                }

                override fun onSubscribe(disposable: io.reactivex.disposables.Disposable?) {
                    addDisposable(disposable)
                }
            })
    }

    /**
     * Fetches every dropdown used by the filter and sort popups for the logged-in user, project
     * and role. On success it stores the whole response and derives sortList from it. On error
     * nothing changes, so both popups keep showing their "load failed" toast.
     */
    private fun requestFilterData(projectBean: ProjectConfig?, roleId: String?, roleName: String?) {
        DataRequester.instance.loadWithSimpleListener(
            ApiClient.apiService.getPatientListDropDown(
                AppConstants.ProjectStore.getLoginInfo()?.userId,
                projectBean?.id,
                roleId,
                roleName
            ),
            object : LoadCallback<DropdownLists> {
                override fun onSubscribe(disposable: io.reactivex.disposables.Disposable?) {
                    addDisposable(disposable)
                }

                override fun onError(message: String?) {
                }

                override fun onSuccess(data: DropdownLists?) {
                    filterData = data
                    loadSortOptions(data)
                }
            }
        )
    }

    /**
     * Starts loading the option lists and paints the headers at once. Because the loads are
     * asynchronous, the headers first show their placeholder text.
     */
    override fun initView() {
        super.initView()
        reloadOptions()
        refreshAllViews()
    }

    private fun reloadOptions() {
        loadHospitalOptions()
        loadFilterOptions()
    }

    /**
     * An empty value, as on the placeholder option, is drawn the same as no selection: default
     * text, default icon and grey colour.
     */
    private fun refreshHospitalView() {
        val item = selectedHospital
        if (item == null || item.value.isNullOrEmpty()) {
            requireView().findViewById<TextView>(R.id.tv_hospital).text = "选择中心"
            requireView().findViewById<ImageView>(R.id.iv_hospital)
                .setImageResource(R.drawable.top_check_default)
            requireView().findViewById<TextView>(R.id.tv_hospital)
                .setTextColor(Color.parseColor("#666666"))
        } else {
            requireView().findViewById<TextView>(R.id.tv_hospital).text = item.text
            requireView().findViewById<ImageView>(R.id.iv_hospital)
                .setImageResource(R.drawable.top_check_check)
            requireView().findViewById<TextView>(R.id.tv_hospital)
                .setTextColor(Color.parseColor("#4ED1CB"))
        }
    }

    private fun refreshStatusView() {
        val item = selectedStatus
        if (item == null || item.value.isNullOrEmpty()) {
            requireView().findViewById<TextView>(R.id.tv_status).text = "全部分组"
            requireView().findViewById<ImageView>(R.id.iv_status)
                .setImageResource(R.drawable.top_check_default)
            requireView().findViewById<TextView>(R.id.tv_status)
                .setTextColor(Color.parseColor("#666666"))
        } else {
            requireView().findViewById<TextView>(R.id.tv_status).text = item.title
            requireView().findViewById<ImageView>(R.id.iv_status)
                .setImageResource(R.drawable.top_check_check)
            requireView().findViewById<TextView>(R.id.tv_status)
                .setTextColor(Color.parseColor("#4ED1CB"))
        }
    }

    private fun refreshSortView() {
        val item = selectedSort
        if (item == null || item.value.isNullOrEmpty()) {
            requireView().findViewById<TextView>(R.id.tv_sort).text = "排序方式"
            requireView().findViewById<ImageView>(R.id.iv_status)
                .setImageResource(R.drawable.top_check_default)
            requireView().findViewById<TextView>(R.id.tv_sort)
                .setTextColor(Color.parseColor("#666666"))
        } else {
            requireView().findViewById<TextView>(R.id.tv_sort).text = item.title
            requireView().findViewById<ImageView>(R.id.iv_status)
                .setImageResource(R.drawable.top_check_check)
            requireView().findViewById<TextView>(R.id.tv_sort)
                .setTextColor(Color.parseColor("#4ED1CB"))
        }
    }

    /**
     * The filter header counts as active when any of the hospital list, group, patient or visit
     * selections is set. Cure and treatment selections are not checked here.
     */
    private fun refreshFilterView() {
        if (selectedHospitalList.isNullOrEmpty()
            && selectedGroup == null
            && selectedPatient == null
            && selectedVisitList.isNullOrEmpty()
        ) {
            requireView().findViewById<ImageView>(R.id.im_filter_icon)
                .setImageResource(R.drawable.filter_normal)
            requireView().findViewById<TextView>(R.id.tv_filter)
                .setTextColor(Color.parseColor("#666666"))
        } else {
            requireView().findViewById<ImageView>(R.id.im_filter_icon)
                .setImageResource(R.drawable.filter_checked)
            requireView().findViewById<TextView>(R.id.tv_filter)
                .setTextColor(Color.parseColor("#4ED1CB"))
        }
    }

    private fun refreshAllViews() {
        refreshHospitalView()
        refreshStatusView()
        refreshSortView()
        refreshFilterView()
    }

    /**
     * Pushes the current options and selection into the popup on every open, so lists rebuilt
     * after the popup was created are still shown. A tap while the popup is visible closes it
     * instead.
     */
    private fun showHospitalWindow() {
        if (hospitalWindow == null) {
            hospitalWindow = HomeHospitalWindow(this)
            hospitalWindow?.setSelectItemListener(object : HomeHospitalWindow.SelectItemListener {
                override fun onSelect(t: SelectOption?) {
                    // The new choice is saved and refresh() is called at once. The header label
                    // only changes when the popup is dismissed.
                    selectedHospital = t
                    refresh()
                }
            })
            hospitalWindow?.setOnDismissListener(object : BasePopupWindow.OnDismissListener() {
                override fun onDismiss() {
                    refreshHospitalView()
                }
            })
        }
        hospitalWindow?.setData(hospitalList)
        hospitalWindow?.setSelectedHospital(selectedHospital)


        // Errors from showing or dismissing are caught and printed, so a failure here leaves the
        // screen running without the popup.
        try {
            if (hospitalWindow!!.isShowing()) {
                hospitalWindow?.dismiss()
            } else {
                hospitalWindow?.showPopupWindow(requireView().findViewById(R.id.ll_top))
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }


    }

    /**
     * Opens or closes the group popup anchored under ll_top, using statusList. There is no
     * empty-list guard here, unlike the sort and filter popups.
     */
    private fun showStatusWindow() {
        if (statusWindow == null) {
            statusWindow = HomeStatusWindow(this)
            statusWindow?.setOnItemSelectListener(object : HomeStatusWindow.OnItemSelectListener {
                override fun onItemSelect(t: TitleValue?) {
                    selectedStatus = t
                    refresh()
                }
            })
            statusWindow?.setOnDismissListener(object : BasePopupWindow.OnDismissListener() {
                override fun onDismiss() {
                    refreshStatusView()
                }
            })
        }
        statusWindow?.setData(statusList)
        statusWindow?.setSelectedItem(selectedStatus)
        if (statusWindow!!.isShowing()) {
            statusWindow?.dismiss()
        } else {
            statusWindow?.showPopupWindow(requireView().findViewById(R.id.ll_top))
        }
    }

    /**
     * sortList stays null until the dropdown request succeeds. After that it always holds at least
     * the placeholder, so this toast appears only while that data is missing.
     */
    private fun showSortWindow() {
        if (sortList.isNullOrEmpty()) {
            ToastUtils.show("拉取排序列表失败")
            return
        }
        if (sortWindow == null) {
            // Uses the same popup class as the group chooser, with its own instance so that each
            // keeps a separate selection.
            sortWindow = HomeStatusWindow(this)
            sortWindow?.setOnItemSelectListener(object : HomeStatusWindow.OnItemSelectListener {
                override fun onItemSelect(t: TitleValue?) {
                    selectedSort = t
                    refresh()
                }
            })
            sortWindow?.setOnDismissListener(object : BasePopupWindow.OnDismissListener() {
                override fun onDismiss() {
                    refreshSortView()
                }
            })
        }
        sortWindow?.setData(sortList)
        sortWindow?.setSelectedItem(selectedSort)
        if (sortWindow!!.isShowing()) {
            sortWindow?.dismiss()
        } else {
            sortWindow?.showPopupWindow(requireView().findViewById(R.id.ll_top))
        }
    }

    /**
     * Clears the hospital, group, patient, visit, sort and status selections and repaints all four
     * headers. The cure and treatment selections are kept.
     */
    private fun resetFilterState() {
        selectedHospitalList = null
        selectedGroup = null
        selectedPatient = null
        selectedVisitList = null
        selectedSort = null
        selectedStatus = null
        selectedHospital = null

        refreshHospitalView()
        refreshStatusView()
        refreshFilterView()
        refreshSortView()
    }

    /**
     * Needs filterData to fill the six option sections, so the popup cannot open until
     * requestFilterData has succeeded.
     */
    private fun showFilterWindow() {
        if (filterData == null) {
            ToastUtils.show("拉取筛选条件失败")
            return
        }
        if (filterWindow == null) {
            filterWindow = HomeFilterWindow(this)


            // These measurements are taken once, when the popup is first created, so they use the
            // layout positions at that moment.
            val view_line = requireView().findViewById<View>(R.id.view_line)
            val heightPixels = DensityUtils.dpToPx(50f)
            val bottom = view_line.bottom
            val ll_group = requireView().findViewById<LinearLayout>(R.id.ll_group)
            val groupBottom = ll_group.bottom

            AppLog.logWithTag(
                "windowTag",
                "heightPixels:${heightPixels},bottom:${bottom},groupBottom:${groupBottom}"
            )





            // Max height is 50dp plus the distance from view_line's bottom to ll_group's bottom.
            // For example, with 150dp = 450px, view_line.bottom = 300 and groupBottom = 900, the
            // result is 450 + 900 - 300 = 1050px.
            filterWindow?.setMaxHeight(DensityUtils.dpToPx(50f) + groupBottom - view_line.bottom)


            filterWindow?.setConfirmListener(object : HomeFilterWindow.FilterConfirmListener {
                override fun onConfirm(
                    selectHospitalList: List<SelectOption>?,
                    selectVisitList: List<SelectOption>?,
                    selectPatientList: List<SelectOption>?,
                    selectGroupList: List<SelectOption>?,
                    selectCureList: List<SelectOption>?,
                    selectTreatmentList: List<SelectOption>?
                ) {

                    // Multi-select sections keep every checked option in the order they are given.
                    if (selectedHospitalList == null) {
                        selectedHospitalList = ArrayList()
                    }
                    selectedHospitalList?.clear()
                    if (selectHospitalList != null) {
                        for (bean in selectHospitalList) {
                            if (bean.isChecked) {
                                selectedHospitalList?.add(bean)
                            }
                        }
                    }

                    if (selectedVisitList == null) {
                        selectedVisitList = ArrayList()
                    }
                    selectedVisitList?.clear()
                    if (selectVisitList != null) {
                        for (bean in selectVisitList) {
                            if (bean.isChecked) {
                                selectedVisitList?.add(bean)
                            }
                        }
                    }
                    // Single-select sections start from null and keep the last checked option in
                    // iteration order. If options A and C are both checked, C wins, and if none
                    // are checked the selection stays null.
                    selectedPatient = null
                    if (selectPatientList != null) {
                        for (bean in selectPatientList) {
                            if (bean.isChecked) {
                                selectedPatient = bean
                            }
                        }
                    }

                    selectedGroup = null
                    if (selectGroupList != null) {
                        for (bean in selectGroupList) {
                            if (bean.isChecked) {
                                selectedGroup = bean
                            }
                        }
                    }

                    selectedCure = null
                    if (selectCureList != null) {
                        for (bean in selectCureList) {
                            if (bean.isChecked) {
                                selectedCure = bean
                            }
                        }
                    }

                    selectedTreatment = null
                    if (selectTreatmentList != null) {
                        for (bean in selectTreatmentList) {
                            if (bean.isChecked) {
                                selectedTreatment = bean
                            }
                        }
                    }
                    refresh()
                }

                // Clears the hospital list, group, patient and visit selections, then calls
                // refresh(). The cure and treatment selections are left as they are.
                override fun reset() {
                    selectedHospitalList = null
                    selectedGroup = null
                    selectedPatient = null
                    selectedVisitList = null
                    refresh()
                }
            })
            filterWindow?.setOnDismissListener(object : BasePopupWindow.OnDismissListener() {
                override fun onDismiss() {
                    refreshFilterView()
                }
            })
        }
        // Each section gets its options together with the current selection, so the popup reopens
        // showing what was confirmed last time.
        filterWindow?.setHospitalData(filterData?.visitDDL, selectedHospitalList)
        filterWindow?.setVisitData(filterData?.visitStatusDDL, selectedVisitList)
        filterWindow?.setPatientData(filterData?.patientDataStatusDDL, selectedPatient)
        filterWindow?.setGroupData(filterData?.isInGroupDDL, selectedGroup)
        filterWindow?.setCureData(filterData?.cureStatusDDL, selectedCure)
        filterWindow?.setTreatmentData(filterData?.treatStatusDDL, selectedTreatment)

        if (filterWindow!!.isShowing()) {
            filterWindow?.dismiss()
        } else {
            filterWindow?.showPopupWindow(requireView().findViewById(R.id.ll_top))
        }
    }

    /**
     * Subscribes to EventBus once the view exists. This pairs with the unregister in
     * onDestroyView, so events never reach a fragment that has no view.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        EventBus.getDefault().register(this)
    }

    /**
     * refresh() runs on every resume. It runs after any reset, so the query uses the cleared
     * selections.
     */
    override fun onResume() {
        super.onResume()
        if (started) {
            resetFilterState()
        }
        started = true
        this.refresh()
    }

    override fun onStart() {
        super.onStart()
        started = false
    }

    override fun onDestroyView() {
        super.onDestroyView()
        EventBus.getDefault().unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventLoad(eventBean: MsgTypeHolder) {
        AppLog.logWithTag("eventBusTag", "eventBean:${eventBean.msgType}")
        if (eventBean.msgType != AppConstants.EventType.UPDATE_PROJECT_DATA) return
        loadHospitalOptions()
    }
}
