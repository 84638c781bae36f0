/*
 * Shows the follow-up visits of one record. requestData fetches the visits with
 * getVisitsById(recordId, 0). splitWindowItems then puts entries with elseVisit == 1 into
 * windowItems and the rest into the visible list. Tapping a row or the add button opens a visit
 * through VisitNavigator, passing the record id, patient name and patient number from the
 * arguments. With one window item the add button opens it directly, with several it shows a
 * chooser dialog, and with none it reloads. The list is fetched again on every onResume.
 */
package com.lordator.red.trail.ui.follow.fragment

import android.graphics.Color
import android.os.Bundle
import android.widget.Checkable
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.adapter.FollowupAdapter
import app.callback2.LoadCallback
import app.callback2.lastClickTime
import com.lordator.red.trail.R
import com.lordator.red.trail.ui.base.adapter.BaseRecAdapter
import com.lordator.red.trail.ui.base.fragment.BaseRecFragment
import com.lordator.red.trail.ui.follow.adapter.CarryAdapter
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration
import app.dialog.PhotoSourceDialog
import app.model2.VisitInfo
import app.network.ApiClient
import app.network.DataRequester
import medical.visit.model.ApiResult
import app.common.AppLog
import app.common.ToastUtils
import app.visit2.VisitNavigator

/**
 * @description : 随访
 * @classname : CarryFragment
 */
class CarryFragment : BaseRecFragment<VisitInfo>() {

    /**
     * Taken from the "id" argument in initArgs; it is sent with the visit request and with every
     * VisitNavigator call.
     */
    private var recordId: String? = null
    private var patientName: String? = null
    private var patientNumber: String? = null
    /**
     * Kept in a field so the dialog's item click can dismiss it; showTypeSelector replaces it each
     * time it offers a choice.
     */
    private var typeDialog: PhotoSourceDialog? = null
    /**
     * Holds the visits whose elseVisit is 1. Only splitWindowItems fills it, and its entries never
     * appear in the list; they are reachable only through the add button.
     */
    private val windowItems = mutableListOf<VisitInfo>()

    override fun getLayoutManager(): RecyclerView.LayoutManager? {
        return LinearLayoutManager(context)
    }

    override fun getItemDecoration(): RecyclerView.ItemDecoration? {
        // Light grey divider, 1 px high, inset by 15 on both sides.
        return HorizontalDividerItemDecoration.Builder(context)
            .color(Color.parseColor("#E8E8E8"))
            .size(1)
            .margin(15, 15)
            .build()
    }

    override fun createAdapter(): BaseRecAdapter<VisitInfo>? {
        return CarryAdapter()
    }

    /**
     * Returns false, so the whole list comes from a single request.
     */
    override fun isLoadMoreEnabled(): Boolean {
        return false
    }

    override fun requestData() {
        AppLog.logWithTag("carryTag", "id:${recordId}")
        DataRequester.getInstance().loadOtherData(
            ApiClient.apiService.getVisitsById(recordId, 0),
            object : LoadCallback<ApiResult<List<VisitInfo>>?> {
                override fun onError(message: String?) {
                    // On failure only the state view is updated; windowItems keeps whatever the
                    // previous successful load put there.
                    updateStateView()
                }

                override fun onSubscribe(d: io.reactivex.disposables.Disposable?) {
                    // Passes the subscription to the base class through addDisposable.
                    addDisposable(d)
                }

                override fun onSuccess(t: ApiResult<List<VisitInfo>>?) {
                    splitWindowItems(t?.resultData)
                }
            })
    }

    override fun onResume() {
        super.onResume()
        // Reloads each time the fragment resumes, so the list is fetched again when the user comes
        // back to this page.
        refresh()
    }

    override fun onItemClick(position: Int) {
        // Nothing happens when getItem gives null for the position.
        getItem(position)?.let {
            VisitNavigator.startVisitWithType(
                context,
                recordId,
                it.hosId,
                it.dataId,
                it.visitName,
                it.mongoId,
                it.visitId,
                it.editStatus,
                it.visitType,
                it.visitDateRange,
                patientName,
                patientNumber
            )
        }
    }

    override fun initData() {
        super.initData()
        view?.findViewById<LinearLayout>(R.id.ll_add)
            ?.run {
                setOnClickListener {
                    val currentTimeMillis = System.currentTimeMillis()
                    // ignore repeated clicks within 300 ms
                    if (currentTimeMillis - lastClickTime > 300L || this is Checkable) {
                        // lastClickTime is a shared top-level variable imported from
                        // app.callback2, so a click handled elsewhere within 300 ms also
                        // suppresses this one.
                        lastClickTime = currentTimeMillis
                        showTypeSelector()
                    }
                }
            }
    }

    private fun showTypeSelector() {
        // windowItems is empty when nothing has loaded yet or when no visit has elseVisit == 1;
        // the user sees a toast and a new load starts.
        if (windowItems.isEmpty()) {
            ToastUtils.show("数据列表异常，重新加载")
            startLoad()
            return
        }
        // With exactly one option there is nothing to choose, so that visit opens without a
        // dialog.
        if (windowItems.size == 1) {
            windowItems[0].let {
                VisitNavigator.startVisitWithType(
                    context,
                    recordId,
                    it.hosId,
                    it.dataId,
                    it.visitName,
                    it.mongoId,
                    it.visitId,
                    it.editStatus,
                    it.visitType,
                    it.visitDateRange,
                    patientName,
                    patientNumber
                )
            }
            return
        }

        //弹窗选择随访类型
        val followupAdapter = FollowupAdapter(context).apply { configs = windowItems }
        // The dialog lists windowItems through a FollowupAdapter; requireContext needs the
        // fragment to be attached at this point.
        typeDialog = PhotoSourceDialog(requireContext(), followupAdapter, null)
            .title(getString(R.string.select_visit_type))
            .titleTextSize(12f)
            .itemHeight(43f)
        followupAdapter.setItemClickListener(object : FollowupAdapter.OnItemClickListener{
            override fun onItemClick(pos: Int, type: VisitInfo) {
                // The dialog closes before navigating, so it is not left open behind the visit
                // screen.
                typeDialog?.dismiss()
                VisitNavigator.startVisitWithType(
                    context,
                    recordId,
                    type.hosId,
                    type.dataId,
                    type.visitName,
                    type.mongoId,
                    type.visitId,
                    type.editStatus,
                    type.visitType,
                    type.visitDateRange,
                    patientName,
                    patientNumber
                )
            }
        })
        // typeDialog was assigned just above, so the !! cannot fail here.
        if (!typeDialog!!.isShowing){
            typeDialog?.show()
        }
    }

    /**
     * The keys must match those written in newInstance.
     */
    override fun initArgs() {
        arguments?.let {
            recordId = it.getString("id")
            patientName = it.getString("patient_name")
            patientNumber = it.getString("patient_number")
        }
    }

    private fun splitWindowItems(carry: List<VisitInfo>?){
        // For a null or empty result the list is shown as empty, but windowItems is left as it
        // was.
        if (carry.isNullOrEmpty()){
            onDataLoaded(null)
            return
        }
        val lists = mutableListOf<VisitInfo>()
        // Clearing first keeps repeated refreshes from adding the same visits twice. Example: 5
        // visits, 2 of them with elseVisit 1, give 3 list rows and 2 choices in the add dialog.
        windowItems.clear()
        carry.forEach {
            if (it.elseVisit == 1){
                windowItems.add(it)
            }else{
                lists.add(it)
            }
        }
        AppLog.logWithTag("carryTag", "lists:${lists.size},windowLists:${windowItems.size}")
        onDataLoaded(lists)
    }

    override fun getLayoutId(): Int {
        return R.layout.fg_carry
    }
    companion object{

        /**
         * Stores the record id, patient name and patient number under the keys that initArgs
         * reads.
         */
        fun newInstance(id: String?, patientName: String?, patientNumber: String?) : CarryFragment {
            val fragment = CarryFragment()
            val bundle = Bundle().apply {
                putString("id", id)
                putString("patient_name", patientName)
                putString("patient_number", patientNumber)
            }
            fragment.arguments = bundle
            return fragment
        }
    }
}
