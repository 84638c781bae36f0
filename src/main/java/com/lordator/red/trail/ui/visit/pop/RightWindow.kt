/*
 * Shows a popup list of TitleRes rows. The init block calls initView, which inflates the layout
 * and then lets setupRecycler attach a VisitPopAdapter. When a row is clicked, its item is looked
 * up and passed to the registered ItemClickListener, and the popup then closes. Callers fill the
 * rows with updateData and register a callback with setOnItemClickListener.
 */
package com.lordator.red.trail.ui.visit.pop

import android.content.Context
import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lordator.red.trail.R
import com.lordator.red.trail.ui.base.adapter.BaseRecAdapter
import com.lordator.red.trail.ui.visit.adapter.VisitPopAdapter
import app.model4.TitleRes
import razerdp.basepopup.BasePopupWindow

class RightWindow(context: Context) : BasePopupWindow(context) {

    private var recyclerView: RecyclerView? = null
    private var adapter: VisitPopAdapter? = null
    private var itemClickListener: ItemClickListener? = null


    init {
        initView()
    }

    private fun initView() {
        // The content view must be set first, because the recycler lookup below searches this
        // inflated layout.
        setContentView(onCreateContentView())
        setBackgroundColor(ContextCompat.getColor(context, R.color.transparent))
        setPopupGravity(34)

        recyclerView = findViewById(R.id.rec_visit)
        setupRecycler()
    }

    private fun setupRecycler() {
        recyclerView?.layoutManager = LinearLayoutManager(context)
        adapter = VisitPopAdapter()
        adapter?.setOnItemClickListener(object : BaseRecAdapter.OnItemClickListener {
            override fun onItemClick(position: Int) {
                // If the adapter gives no item for the position, the callback is skipped, but the
                // popup still dismisses. It also dismisses when no listener has been registered.
                val itemData = adapter?.getItemAt(position)
                if (itemData != null) {
                    itemClickListener?.onItemClick(itemData)
                }
                dismiss()
            }
        })
        recyclerView?.adapter = adapter
    }

    fun updateData(dataLists: List<TitleRes>?) {
        // The list, null included, is handed to the adapter unchanged.
        adapter?.setData(dataLists)
    }

    fun setOnItemClickListener(itemClickListener: ItemClickListener) {
        this.itemClickListener = itemClickListener
    }

    fun onCreateContentView(): View {
        return createPopupById(R.layout.pop_visit_item)
    }

    interface ItemClickListener {
        fun onItemClick(itemData: TitleRes)
    }
}
