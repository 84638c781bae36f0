/*
 * Popup filter panel with six option grids (hospital, visit, patient, group, cure and treatment),
 * each backed by its own FilterHosAdapter in a three-column grid. Callers fill each grid through
 * the set…Data methods. Hospital and visit keep their full lists here and show a six-item preview
 * until their arrow expands them, while the other four grids keep their data only in the adapter.
 * A section's layout is hidden whenever its list is null or empty. Confirm collects every
 * adapter's selected items into one FilterConfirmListener.onConfirm call and dismisses the window,
 * while reset clears all selections and leaves the window open.
 */
package com.lordator.red.trail.ui.main.pop

import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.callback2.throttleClick
import com.lordator.red.trail.R
import com.lordator.red.trail.ui.base.adapter.BaseRecAdapter
import com.lordator.red.trail.ui.main.adapter.FilterHosAdapter
import medical.visit.model.SelectOption
import razerdp.basepopup.BasePopupWindow

class HomeFilterWindow(fragment: Fragment) : BasePopupWindow(fragment), View.OnClickListener {

    /**
     * Receives the result of a confirm. The six lists arrive in the order hospital, visit,
     * patient, group, cure, treatment, and each is taken from that grid's adapter selection at
     * click time.
     */
    interface FilterConfirmListener {
        fun onConfirm(
            selectHospitalList: List<SelectOption>?,
            selectVisitList: List<SelectOption>?,
            selectPatientList: List<SelectOption>?,
            selectGroupList: List<SelectOption>?,
            selectCureList: List<SelectOption>?,
            selectTreatmentList: List<SelectOption>?
        )

        fun reset()
    }

    /**
     * Null means confirm only dismisses the window.
     */
    private var confirmListener: FilterConfirmListener? = null

    private var resetText: TextView? = null
    private var confirmText: TextView? = null
    private var hospitalArrow: ImageView? = null
    private var visitArrow: ImageView? = null
    /**
     * Both flags start false (collapsed), are flipped only by the arrow clicks, and persist across
     * later set…Data calls.
     */
    private var hospitalExpanded: Boolean = false
    private var visitExpanded: Boolean = false
    private var hospitalRecycler: RecyclerView? = null
    private var visitRecycler: RecyclerView? = null
    private var patientRecycler: RecyclerView? = null
    private var groupRecycler: RecyclerView? = null

    private var hospitalAdapter: FilterHosAdapter? = null
    private var patientAdapter: FilterHosAdapter? = null
    private var groupAdapter: FilterHosAdapter? = null
    private var visitAdapter: FilterHosAdapter? = null
    private var cureAdapter: FilterHosAdapter? = null
    private var treatmentAdapter: FilterHosAdapter? = null


    private var cureRecycler: RecyclerView? = null
    private var treatmentRecycler: RecyclerView? = null


    /**
     * Full hospital and visit lists. The adapters may hold only a six-item slice of them, so these
     * fields, not the adapters, drive visibility and re-expansion.
     */
    private var hospitalList: MutableList<SelectOption>? = null
    private var visitList: MutableList<SelectOption>? = null

    private var visitTypeLayout: LinearLayout? = null
    private var visitStatusLayout: LinearLayout? = null
    private var patientStatusLayout: LinearLayout? = null
    private var groupStatusLayout: LinearLayout? = null

    private var cureLayout: LinearLayout? = null
    private var treatmentLayout: LinearLayout? = null


    /**
     * Kotlin runs property initializers and init blocks in declaration order. Every field above
     * already holds its null or false here, so initViews can assign them. A property declared
     * below this block would be initialized afterwards and overwrite what initViews set.
     */
    init {
        initViews()
    }

    /**
     * Selection goes to the adapter first. refreshHospitalList then picks the full list or the
     * preview from hospitalExpanded, and the section is shown or hidden from the stored list.
     */
    fun setHospitalData(
        list: MutableList<SelectOption>?,
        selectData: MutableList<SelectOption>?
    ) {
        hospitalList = list
        hospitalAdapter?.setSelectedLists(selectData)
        refreshHospitalList()
        updateHospitalVisibility()
    }

    /**
     * Same order as setHospitalData, applied to the visit list, flag and section.
     */
    fun setVisitData(list: MutableList<SelectOption>?, selectData: MutableList<SelectOption>?) {
        visitList = list
        visitAdapter?.setSelectedLists(selectData)
        refreshVisitList()
        updateVisitVisibility()
    }

    /**
     * Single-choice grid. setData must come before updatePatientVisibility because visibility
     * reads the adapter's data, not a field in this class.
     */
    fun setPatientData(list: MutableList<SelectOption>?, selectData: SelectOption?) {
        patientAdapter?.selectSingle(selectData)
        patientAdapter?.setData(list)
        updatePatientVisibility()
    }

    /**
     * Same order as setPatientData; visibility reads groupAdapter's data after setData.
     */
    fun setGroupData(list: MutableList<SelectOption>?, selectData: SelectOption?) {
        groupAdapter?.selectSingle(selectData)
        groupAdapter?.setData(list)
        updateGroupVisibility()
    }

    /**
     * Same order as setPatientData; visibility reads treatmentAdapter's data after setData.
     */
    fun setTreatmentData(list: MutableList<SelectOption>?, selectData: SelectOption?) {
        treatmentAdapter?.selectSingle(selectData)
        treatmentAdapter?.setData(list)
        updateTreatmentVisibility()
    }
    /**
     * Same order as setPatientData; visibility reads cureAdapter's data after setData.
     */
    fun setCureData(list: MutableList<SelectOption>?, selectData: SelectOption?) {
        cureAdapter?.selectSingle(selectData)
        cureAdapter?.setData(list)
        updateCureVisibility()
    }

    // Collapsed lists show only the first six items
    private fun refreshHospitalList() {
        // With 10 hospitals while collapsed, the adapter gets indices 0 to 5, so 6 are shown;
        // expanded, it gets all 10. A null list while collapsed leaves the adapter's previous data
        // in place.
        if (hospitalExpanded) {
            hospitalArrow?.setImageResource(R.drawable.up_arrow)
            hospitalAdapter?.setData(hospitalList)
        } else {
            hospitalArrow?.setImageResource(R.drawable.down_arrow)
            if (hospitalList != null) {
                val size = hospitalList!!.size
                if (size <= 6) {
                    hospitalAdapter?.setData(hospitalList)
                } else {
                    val arrayList = mutableListOf<SelectOption>()
                    run {
                        var i = 0
                        // The loop walks the whole list but adds only indices below six, so the
                        // preview keeps the original order.
                        while (i < size) {
                            if (i < 6) hospitalList?.get(i)?.let { arrayList.add(it) }
                            i++
                        }
                    }
                    hospitalAdapter?.setData(arrayList)
                }
            }
        }
    }

    /**
     * Same preview rule as refreshHospitalList, applied to visitList and visitArrow. A null
     * visitList while collapsed also leaves the adapter's data unchanged.
     */
    private fun refreshVisitList() {
        if (visitExpanded) {
            visitArrow?.setImageResource(R.drawable.up_arrow)
            visitAdapter?.setData(visitList)
        } else {
            visitArrow?.setImageResource(R.drawable.down_arrow)
            val size = visitList?.size
            if (size != null) {
                if (size <= 6) {
                    visitAdapter?.setData(visitList)
                } else {
                    val arrayList = mutableListOf<SelectOption>()
                    run {
                        var i = 0
                        while (i < size) {
                            if (i < 6) visitList?.get(i)?.let { arrayList.add(it) }
                            i++
                        }
                    }
                    visitAdapter?.setData(arrayList)
                }
            }
        }
    }

    private fun initViews() {
        // The content view is set first because the findViewById lookups below search it.
        setContentView(onCreateContentView())
        setBackgroundColor(Color.parseColor("#20888888"))
        setPopupGravity(34)
        hospitalArrow = findViewById(R.id.hos_arrow_type)
        visitArrow = findViewById(R.id.visit_arrow_type)

        hospitalRecycler = findViewById(R.id.rc_hospital)
        patientRecycler = findViewById(R.id.rc_patient)
        groupRecycler = findViewById(R.id.rc_group)
        visitRecycler = findViewById(R.id.rc_visit)
        //麻醉分类
        cureRecycler = findViewById(R.id.rv_cure)
        treatmentRecycler = findViewById(R.id.rv_treatment)

        visitTypeLayout = findViewById(R.id.ll_visit_type)
        visitStatusLayout = findViewById(R.id.ll_visit_status)
        patientStatusLayout = findViewById(R.id.ll_patient_status)
        groupStatusLayout = findViewById(R.id.ll_group_status)
        //麻醉分类
        cureLayout = findViewById(com.lordator.anesthesia.R.id.ll_cure)
        treatmentLayout = findViewById(R.id.ll_treatment)

        // tv_confirm is looked up in com.lordator.anesthesia.R. onClick matches against that same
        // class, so both ids must stay in step.
        confirmText = findViewById(com.lordator.anesthesia.R.id.tv_confirm)
        resetText = findViewById(R.id.tv_reset)


        // With nested scrolling off, these grids do not pass their scrolling on to an enclosing
        // scrolling parent.
        hospitalRecycler?.setNestedScrollingEnabled(false)
        patientRecycler?.setNestedScrollingEnabled(false)
        groupRecycler?.setNestedScrollingEnabled(false)
        visitRecycler?.setNestedScrollingEnabled(false)
        cureRecycler?.setNestedScrollingEnabled(false)
        treatmentRecycler?.setNestedScrollingEnabled(false)

        // Adapters must exist before the visibility calls, since four of those read adapter data.
        // hospitalList and visitList are still null at this point, so those two sections start
        // hidden.
        setupAdapters()
        bindClickListeners()

        updateCureVisibility()
        updateTreatmentVisibility()
        updateHospitalVisibility()
        updateVisitVisibility()
        updatePatientVisibility()
        updateGroupVisibility()
    }

    private fun updateHospitalVisibility() {
        // Uses the full stored list, so a 10-item list collapsed to 6 still keeps the section
        // visible.
        visitTypeLayout?.setVisibility(
            if (hospitalList != null && !hospitalList.isNullOrEmpty()) View.VISIBLE else View.GONE
        )
    }

    private fun updateVisitVisibility() {
        visitStatusLayout?.setVisibility(
            if (visitList != null && !visitList.isNullOrEmpty()) View.VISIBLE else View.GONE
        )
    }

    private fun updatePatientVisibility() {
        val list: MutableList<SelectOption>? = patientAdapter?.getData()
        patientStatusLayout?.setVisibility(
            if (list != null && !list.isNullOrEmpty()) View.VISIBLE else View.GONE
        )
    }

    private fun updateGroupVisibility() {
        val list: MutableList<SelectOption>? = groupAdapter?.getData()
        groupStatusLayout?.setVisibility(
            if (list != null && !list.isNullOrEmpty()) View.VISIBLE else View.GONE
        )
    }
    private fun updateTreatmentVisibility() {
        val list: MutableList<SelectOption>? = treatmentAdapter?.getData()
        treatmentLayout?.setVisibility(
            if (list != null && !list.isNullOrEmpty()) View.VISIBLE else View.GONE
        )
    }

    private fun updateCureVisibility() {
        val list: MutableList<SelectOption>? = cureAdapter?.getData()
        cureLayout?.setVisibility(
            if (list != null && !list.isNullOrEmpty()) View.VISIBLE else View.GONE
        )
    }


    /**
     * Only the two arrows and the two buttons are wired here; throttleClick routes each to onClick
     * on this window. Grid item taps go through the adapters' item listeners set in setupAdapters.
     */
    private fun bindClickListeners() {
        hospitalArrow?.let { throttleClick(it, this) }
        visitArrow?.let { throttleClick(it, this) }
        confirmText?.let { throttleClick(it, this) }
        resetText?.let { throttleClick(it, this) }
    }

    fun setConfirmListener(confirmListener: FilterConfirmListener?) {
        this.confirmListener = confirmListener
    }

    /**
     * Called from initViews during construction, through the init block.
     */
    fun onCreateContentView(): View {
        return createPopupById(R.layout.layout_filter_window)
    }

    override fun onClick(v: View?) {
        // Arrow clicks flip the matching flag and rebuild that grid from its stored full list.
        when (v?.id) {
            R.id.hos_arrow_type -> {
                hospitalExpanded = !hospitalExpanded
                refreshHospitalList()
            }

            R.id.visit_arrow_type -> {
                visitExpanded = !visitExpanded
                refreshVisitList()
            }

            // Reset only clears the adapters' selections; the window stays open and no listener
            // method is called.
            R.id.tv_reset -> resetFilters()
            // This id is matched through com.lordator.anesthesia.R, the same class used to find
            // the view.
            com.lordator.anesthesia.R.id.tv_confirm -> {
                submitFilter()
            }
        }
    }

    /**
     * Reads every adapter's selection at confirm time. dismiss runs whether or not a listener is
     * set.
     */
    private fun submitFilter() {
        val listener = confirmListener
        if (listener != null) {
            listener.onConfirm(
                hospitalAdapter?.getSelectedLists(),
                visitAdapter?.getSelectedLists(),
                patientAdapter?.getSelectedLists(),
                groupAdapter?.getSelectedLists(),
                cureAdapter?.getSelectedLists(),
                treatmentAdapter?.getSelectedLists()
            )
        }
        dismiss()
    }

    private fun resetFilters() {
        hospitalAdapter?.clearSelection()
        patientAdapter?.clearSelection()
        groupAdapter?.clearSelection()
        visitAdapter?.clearSelection()
        cureAdapter?.clearSelection()
        treatmentAdapter?.clearSelection()
    }


    /**
     * All six grids are three columns wide. Hospital and visit taps call toggleSelection, matching
     * their setSelectedLists seeding. The other four call selectLine, matching their selectSingle
     * seeding.
     */
    private fun setupAdapters() {
        hospitalRecycler?.layoutManager = GridLayoutManager(context, 3)
        hospitalAdapter = FilterHosAdapter()
        hospitalAdapter?.setOnItemClickListener(object : BaseRecAdapter.OnItemClickListener {
            override fun onItemClick(position: Int) {
                // The item from getItemAt goes to toggleSelection without a null check, while the
                // visit handler skips null items.
                val selecpos: SelectOption? = hospitalAdapter?.getItemAt(position)
                hospitalAdapter?.toggleSelection(selecpos)
            }
        })
        hospitalRecycler?.setAdapter(hospitalAdapter)

        //来院状态
        visitRecycler?.layoutManager = GridLayoutManager(context, 3)
        visitAdapter = FilterHosAdapter()
        visitAdapter?.setOnItemClickListener(object : BaseRecAdapter.OnItemClickListener {
            override fun onItemClick(position: Int) {
                var select: SelectOption? = null

                select = visitAdapter?.getItemAt(position)
                if (select != null) {
                    visitAdapter?.toggleSelection(select)
                }
            }
        })
        visitRecycler?.setAdapter(visitAdapter)

        patientRecycler?.layoutManager = GridLayoutManager(context, 3)
        patientAdapter = FilterHosAdapter()
        patientAdapter?.setOnItemClickListener(object : BaseRecAdapter.OnItemClickListener {
            override fun onItemClick(position: Int) {
                var selecpos: SelectOption? = null
                selecpos = patientAdapter?.getItemAt(position)
                patientAdapter?.selectLine(selecpos)
            }
        })
        patientRecycler?.setAdapter(patientAdapter)

        //隔离等级
        groupRecycler?.layoutManager = GridLayoutManager(context, 3)
        groupAdapter = FilterHosAdapter()
        groupAdapter?.setOnItemClickListener(object : BaseRecAdapter.OnItemClickListener {
            override fun onItemClick(position: Int) {
                var selecpos: SelectOption? = null
                selecpos = groupAdapter?.getItemAt(position)
                groupAdapter?.selectLine(selecpos)
            }
        })
        groupRecycler?.setAdapter(groupAdapter)

        //麻醉分类
        cureRecycler?.layoutManager = GridLayoutManager(context, 3)
        cureAdapter = FilterHosAdapter()
        cureAdapter?.setOnItemClickListener(object : BaseRecAdapter.OnItemClickListener {
            override fun onItemClick(position: Int) {
                var selecpos: SelectOption? = null
                selecpos = cureAdapter?.getItemAt(position)
                cureAdapter?.selectLine(selecpos)
            }
        })
        cureRecycler?.setAdapter(cureAdapter)

        //术式分类
        treatmentRecycler?.layoutManager = GridLayoutManager(context, 3)
        treatmentAdapter = FilterHosAdapter()
        treatmentAdapter?.setOnItemClickListener(object : BaseRecAdapter.OnItemClickListener {
            override fun onItemClick(position: Int) {
                var select: SelectOption? = null
                select = treatmentAdapter?.getItemAt(position)
                // A null item is skipped, as in the visit handler. The patient, group and cure
                // handlers pass it on unchecked.
                if(select!=null){
                treatmentAdapter?.selectLine(select)}
            }
        })
        treatmentRecycler?.setAdapter(treatmentAdapter)
    }
}
