/*
 * A popup that lists CheckOption filter choices in a RecyclerView backed by
 * IndicatorsScreenAdapter. The constructor inflates the layout, sets a translucent background and
 * gravity, and builds the list. Callers fill it through setData, highlight an entry through
 * selectItem, and receive taps through the DataSelectListener registered with
 * setDataSelectListener.
 */
package com.lordator.red.trail.ui.follow.weight

import android.content.Context
import android.graphics.Color
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.model2.CheckOption
import com.lordator.red.trail.R
import com.lordator.red.trail.ui.base.adapter.BaseRecAdapter
import com.lordator.red.trail.ui.follow.adapter.IndicatorsScreenAdapter
import razerdp.basepopup.BasePopupWindow

class IndicatorsScreenWindow(context: Context) : BasePopupWindow(context) {
    private var recyclerView: RecyclerView? = null
    private var adapter: IndicatorsScreenAdapter? = null
    private var dataSelectListener: DataSelectListener? = null

    init {
        init()
    }

    /**
     * Runs from the constructor: setContentView must come first so that initViews can find
     * rec_screen.
     */
    private fun init() {
        setContentView(onCreateContentView())
        setBackgroundColor(Color.parseColor("#20888888"))

        setPopupGravity(34)

        initViews()
    }

    private fun initAdapter() {
        // recyclerView has just been looked up by initViews, which calls this method.
        recyclerView!!.setLayoutManager(LinearLayoutManager(context))
        adapter = IndicatorsScreenAdapter()
        adapter?.setOnItemClickListener(object : BaseRecAdapter.OnItemClickListener {
            override fun onItemClick(position: Int) {
                // The tapped row's item is fetched by position and forwarded; with no listener
                // set, the tap is ignored.
                dataSelectListener?.onSelect(adapter?.getItemAt(position))
            }
        })
        recyclerView?.adapter = adapter
    }

    private fun initViews(){
        recyclerView = findViewById(R.id.rec_screen) as RecyclerView?
        initAdapter()
    }

    /**
     * The adapter is built during construction, so data passed after that is always applied.
     */
    fun setData(screenBeans: List<CheckOption>?) {
        if (adapter != null){

            adapter!!.setData(screenBeans)
        }
    }

    interface DataSelectListener {
        fun onSelect(screenBean: CheckOption?)
    }

    fun setDataSelectListener(dataSelectListener: DataSelectListener?) {
        this.dataSelectListener = dataSelectListener
    }

    /**
     * The adapter tracks which option is highlighted; this method only forwards the option to it.
     */
    fun selectItem(selectItem: CheckOption?) {
        adapter?.updateSelection(selectItem)
    }

    /**
     * Called from init during construction to inflate the popup's layout.
     */
    fun onCreateContentView(): View {
        return createPopupById(R.layout.layout_screen_indicators_window)
    }
}
