/*
 * Provides a popup that lists checkable items in a RecyclerView, with an optional search row that
 * filters them. The constructor builds the view, then calls initAdapter, where a subclass creates
 * its adapter and hands it to bindAdapter. setData keeps the full list in items and shows it. A
 * search action filters that list through matchesSearch, and clearing the text, which onDismiss
 * also does, shows the full list again.
 */
package com.lordator.red.trail.ui.main.weight

import android.graphics.Color
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import app.common.ToastUtils
import app.state.CheckableState

import com.lordator.red.trail.R
import com.lordator.red.trail.ui.base.adapter.BaseRecAdapter

import razerdp.basepopup.BasePopupWindow

abstract class BaseListWindow<T : CheckableState>(fragment: Fragment, private val showSearch: Boolean) : BasePopupWindow(fragment.requireContext()) {
    private var recyclerView: RecyclerView? = null
    private var searchEdit: EditText? = null
    private var offSearchView: TextView? = null
    private var adapter: BaseRecAdapter<T>? = null
    private var items: List<T>? = null
    /**
     * Called from this class's constructor, so it executes before any subclass property
     * initializers or constructor body.
     */
    open fun initAdapter() {

    }

    private fun initRecycler() {
        recyclerView?.layoutManager = LinearLayoutManager(context)
    }

    private fun initSearch() {
        // On the search key, trims the text and, if anything is left, shows only the items
        // matchesSearch accepts. For example, items A, B, C with the query " b " are tested
        // against "b", and if only B matches the adapter shows B alone. Blank text shows a toast
        // and leaves the list as it is. The search action is consumed either way, and other editor
        // actions are not.
        searchEdit?.setOnEditorActionListener(
            TextView.OnEditorActionListener { v, type, event ->
                if (type == EditorInfo.IME_ACTION_SEARCH) {

                    val searchItem = if (searchEdit == null) {
                        ""
                    } else {
                        searchEdit?.text.toString().trim()
                    }
                    val reList = ArrayList<T>()

                    if (searchItem.isNotEmpty()) {
                        items?.forEach {
                            val itemSearch = matchesSearch(searchItem, it)
                            val searchLog = "itemSearch:$itemSearch"
                            if (itemSearch) {
                                reList.add(it)
                            }
                        }
                        adapter?.setData(reList)
                    } else {
                        ToastUtils.show(context.getString(R.string.input_search_content))
                    }
                    return@OnEditorActionListener true
                }
                false
            })

        searchEdit?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }

            // Restores the full list once the search text is cleared.
            override fun afterTextChanged(s: Editable) {
                if (TextUtils.isEmpty(s.toString())) {
                    adapter?.setData(items)
                }
            }

        })
    }


    init {
        init()
    }

    private fun init() {
        setContentView(onCreateContentView())
        setBackgroundColor(Color.parseColor("#20888888"))
        setPopupGravity(34)
        recyclerView = findViewById(R.id.rec_data)
        searchEdit = findViewById(R.id.et_search)
        offSearchView = findViewById(R.id.off_search)
        val llSearch = findViewById<LinearLayout>(R.id.ll_search)
        // showSearch only controls visibility; the search listeners are still attached in
        // initSearch.
        if (showSearch) {
            llSearch.visibility = View.VISIBLE
        } else {
            llSearch.visibility = View.GONE
        }
        offSearchView?.setOnClickListener {
            dismiss()
        }
        initRecycler()
        initAdapter()
        initSearch()
    }


    /**
     * Ignores a null adapter or a layout without rec_data, and any earlier adapter stays in place.
     */
    fun bindAdapter(adapter: BaseRecAdapter<T>?) {
        if (adapter == null || recyclerView == null) {
            return
        }
        this.adapter = adapter
        recyclerView?.adapter = this.adapter
    }

    abstract fun matchesSearch(str: String, t: T): Boolean

    /**
     * The stored list is the source for every search and for the restore after the text is
     * cleared.
     */
    fun setData(baseLists: List<T>?) {
        this.items = baseLists
        adapter?.setData(baseLists)

    }

    fun onCreateContentView(): View {
        return createPopupById(R.layout.layout_base_list_window)
    }


    override fun onDismiss() {
        super.onDismiss()
        // Clearing the text fires afterTextChanged, which restores the full list for the next time
        // the popup opens.
        searchEdit?.text?.clear()
    }

}
