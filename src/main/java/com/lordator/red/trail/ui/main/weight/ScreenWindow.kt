/*
 * A popup window that shows a list of items of type T and can filter that list locally through an
 * optional search box. Construction sets the content layout, finds the views, attaches a linear
 * layout manager and wires the search listeners. Callers then supply an adapter with bindAdapter
 * and the full list with setData. Pressing the keyboard search action runs each stored item
 * through the subclass's matchesItem and shows only the hits. Emptying the box, including the
 * clear done on dismiss, puts the full list back.
 */
package com.lordator.red.trail.ui.main.weight

import android.content.Context
import android.graphics.Color
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import com.lordator.red.trail.R
import com.lordator.red.trail.ui.base.adapter.BaseRecAdapter
import com.lordator.red.trail.ui.weight.MaxHeightRecyclerView
import app.common.ToastUtils
import razerdp.basepopup.BasePopupWindow
import app.state.IntHolder

/**
 * T is bounded by IntHolder, so any adapter and item list handed in must use the same element
 * type.
 */
abstract class ScreenWindow<T : IntHolder>(context: Context) : BasePopupWindow(context) {
    private var recyclerView: MaxHeightRecyclerView? = null

    // 搜索框
    private var searchInput: EditText? = null

    // 搜索框 布局
    private var searchLayout: LinearLayout? = null

    // 数据适配器
    private var adapter: BaseRecAdapter<T>? = null

    // 是否显示搜索框
    private var showSearch = false

    /**
     * Holds the full, unfiltered list from setData. Search results go only to the adapter and
     * never replace this field, which is why clearing the box can restore everything.
     */
    private var items: List<T>? = null

    /**
     * Runs inside construction, so the views are already found and the listeners bound before any
     * public setter can be called.
     */
    init {
        setupWindow()
    }

    private fun setupWindow() {
        // 设置半透明背景色
        setContentView(onCreateContentView())
        setBackgroundColor(Color.parseColor("#20888888"))
        setPopupGravity(34)
        findViews()
    }

    private fun setupRecycler() {
        // 设置布局管理器
        recyclerView?.layoutManager = LinearLayoutManager(context)
    }

    private fun bindSearchListeners() {
        // 设置输入法完成动作监听
        searchInput?.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                // Trimming means a query of only spaces counts as empty and shows the toast
                // instead of filtering.
                val keyword = searchInput?.text.toString().trim()
                val list = ArrayList<T>()
                // Example: items [a, b, c] where matchesItem returns true only for b gives list
                // [b], and the adapter then shows one row.
                if (keyword.isNotEmpty()) {
                    items?.forEach {
                        val itemSearch = matchesItem(keyword, it)
                        val message = "itemSearch:$itemSearch"
                        if (itemSearch) {
                            list.add(it)
                        }
                    }
                    // Only the adapter receives the filtered list; items stays whole.
                    adapter?.setData(list)
                } else {
                    ToastUtils.show(context.getString(R.string.input_search_content))
                }
                // Returning true consumes the search action, while any other action returns false
                // and is left to the default handling.
                true
            } else {
                false
            }
        }

        searchInput?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }

            // Only a fully empty box restores the list; partial edits do not re-filter until
            // search is pressed again.
            override fun afterTextChanged(s: Editable) {
                if (s.toString().isEmpty()) {
                    adapter?.setData(items)
                }
            }

        })
    }

    // 输入框控制是否显示
    private fun updateSearchVisibility() {
        if (showSearch) {
            searchLayout?.visibility = View.VISIBLE
        } else {
            searchLayout?.visibility = View.GONE
        }
    }

    private fun findViews() {
        recyclerView = findViewById(R.id.rec_window)
        searchInput = findViewById(R.id.et_search)
        searchLayout = findViewById(com.lordator.anesthesia.R.id.ll_search)

        updateSearchVisibility()

        // 配置列表
        setupRecycler()

        // 绑定搜索框
        bindSearchListeners()
    }

    // 绑定适配器
    fun bindAdapter(adapter: BaseRecAdapter<T>?) {
        // A null argument is ignored and the previously bound adapter stays in place.
        if (adapter == null) return
        this.adapter = adapter
        recyclerView?.adapter = adapter
    }

    // 设置数据
    fun setData(baseLists: List<T>?) {
        // The list is kept even when no adapter is bound yet, but the adapter only receives data
        // if bindAdapter ran first.
        this.items = baseLists
        adapter?.setData(baseLists)
    }

    // 设置搜索框hint
    fun setHint(hint: String?) {
        // A null or empty hint leaves the hint from the layout unchanged.
        if (hint == null || hint.isEmpty()) {
            return
        }
        searchInput?.hint = hint
    }

    // 是否显示搜索框 默认不显示
    fun setShowSearch(isShowSearch: Boolean) {
        this.showSearch = isShowSearch
        updateSearchVisibility()
    }

    /**
     * Decides whether one item counts as a hit for the trimmed, non-empty keyword.
     */
    abstract fun matchesItem(keyword: String?, item: T): Boolean

    fun onCreateContentView(): View = createPopupById(R.layout.layout_screen_window)

    /**
     * Clearing the text fires afterTextChanged with an empty value, so the adapter gets the full
     * list back before the next show.
     */
    override fun onDismiss() {
        super.onDismiss()
        searchInput?.text?.clear()
    }


}
