/*
 * Base Android activity for a paged RecyclerView list inside a pull-to-refresh layout, which shows
 * one of four panels at a time: list, empty, error or loading. initView2 sets up the toolbar, the
 * refresh layout and the RecyclerView from subclass hooks, then may start the first request.
 * requestData marks the screen busy and calls the subclass's loadData. The subclass passes results
 * to handleListData, or calls updateStateFromAdapter or finishRefresh, which picks the empty or
 * content panel and clears the busy flag. Every view lookup goes through a per-activity map keyed
 * by view id.
 */
package com.lordator.red.trail.ui.base.activity

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.annotation.CallSuper
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import app.callback2.throttleClick
import com.lordator.red.trail.R
import com.lordator.red.trail.ui.base.adapter.BaseRecAdapter
import com.lordator.red.trail.ui.weight.ScrollOtherRefreshLayout
import app.common.AppLog
import app.common.NetworkUtils
import app.state.IntHolder

/**
 * Subclasses must supply loadData, createLayoutManager, createAdapter and onItemClick2; every
 * other hook has a default that can be overridden.
 */
abstract class BaseRecActivity<T : IntHolder> : BaseActivity(), View.OnClickListener {
    @JvmField var adapter: BaseRecAdapter<T>? = null
    /**
     * Pages count from 1. It is reset to 1 on pull-to-refresh, on a retry click and on
     * refreshView's non-refresh path, and only handleListData moves it forward.
     */
    @JvmField var pageIndex = 1
    /**
     * Set by requestData and cleared only by finishRefresh; while true, any further requestData
     * call is dropped.
     */
    private var isLoading = false

    open fun isRefreshEnabled(): Boolean = true

    open fun isLoadMoreEnabled(): Boolean = true

    /**
     * Called only from initSmartRefresh, so the two enable hooks are read once at setup.
     */
    private fun configureRefresh() {
        findViewCached<ScrollOtherRefreshLayout>(R.id.smart_refresh)?.setEnableRefresh(isRefreshEnabled())
        findViewCached<ScrollOtherRefreshLayout>(R.id.smart_refresh)?.setEnableLoadMore(isLoadMoreEnabled())
    }


    /**
     * 设置空布局展示的内容
     */
    open fun getEmptyHint(): String? = null

    /**
     * A null or empty hint hides the secondary text view instead of leaving old text visible; it
     * runs once during initView.
     */
    private fun updateEmptyHint() {
        val hint = getEmptyHint()
        if (!hint.isNullOrEmpty()) {
            findViewCached<TextView>(R.id.tv_data_tow)?.visibility = View.VISIBLE
            findViewCached<TextView>(R.id.tv_data_tow)?.text = hint
        } else {
            findViewCached<TextView>(R.id.tv_data_tow)?.visibility = View.GONE
        }
    }

    /**
     * This method, hideAllStates, showLoading, showContent and showError each write all four
     * panels, so the visible panel is whatever the last of them chose.
     */
    private fun showEmpty() {
        findViewCached<ScrollOtherRefreshLayout>(R.id.smart_refresh)?.visibility = View.GONE
        findViewCached<LinearLayout>(R.id.rl_empty)?.visibility = View.VISIBLE
        findViewCached<LinearLayout>(R.id.rl_error)?.visibility = View.GONE
        findViewCached<RelativeLayout>(R.id.rl_loading)?.visibility = View.GONE
    }

    private fun hideAllStates() {
        findViewCached<ScrollOtherRefreshLayout>(R.id.smart_refresh)?.visibility = View.GONE
        findViewCached<LinearLayout>(R.id.rl_empty)?.visibility = View.GONE
        findViewCached<LinearLayout>(R.id.rl_error)?.visibility = View.GONE
        findViewCached<RelativeLayout>(R.id.rl_loading)?.visibility = View.GONE
    }

    private fun showLoading() {
        findViewCached<ScrollOtherRefreshLayout>(R.id.smart_refresh)?.visibility = View.GONE
        findViewCached<LinearLayout>(R.id.rl_empty)?.visibility = View.GONE
        findViewCached<LinearLayout>(R.id.rl_error)?.visibility = View.GONE
        findViewCached<RelativeLayout>(R.id.rl_loading)?.visibility = View.VISIBLE
    }

    private fun showContent() {
        findViewCached<ScrollOtherRefreshLayout>(R.id.smart_refresh)?.visibility = View.VISIBLE
        findViewCached<LinearLayout>(R.id.rl_empty)?.visibility = View.GONE
        findViewCached<LinearLayout>(R.id.rl_error)?.visibility = View.GONE
        findViewCached<RelativeLayout>(R.id.rl_loading)?.visibility = View.GONE
    }

    /**
     * initSmartRefresh runs before initRecyclerView, so the refresh layout's scroll target is set
     * before the list gets its layout manager and adapter.
     */
    private fun initView() {
        initToolbar()
        initSmartRefresh()
        initRecyclerView()
        initTitle()
        updateEmptyHint()
    }

    /**
     * All four views send clicks to onClick, wrapped by throttleClick.
     */
    private fun bindClickListeners() {
        findViewCached<TextView>(R.id.tv_error_refresh)?.throttleClick(this)
        findViewCached<LinearLayout>(R.id.rl_empty)?.throttleClick(this)
        findViewCached<ImageView>(R.id.iv_right)?.throttleClick(this)
        findViewCached<TextView>(R.id.tv_right)?.throttleClick(this)
    }



    private fun initToolbar() {
        // Toolbar setup runs only when the layout contains one; its title is cleared so that the
        // heading comes from tv_title, set by initTitle.
        AppLog.logWithTag("bindTag", "toolbar:" + findViewCached<Toolbar>(R.id.toolbar))
        if (findViewCached<Toolbar>(R.id.toolbar) != null) {
            findViewCached<Toolbar>(R.id.toolbar)?.setNavigationIcon(R.drawable.ac_default_back)
            findViewCached<Toolbar>(R.id.toolbar)?.setTitle("")
            setSupportActionBar(findViewCached<Toolbar>(R.id.toolbar))
            findViewCached<Toolbar>(R.id.toolbar)?.setNavigationOnClickListener { onNavigationClick() }
        }
        val rightIconRes = getRightIconRes()
        if (rightIconRes == null) {
            findViewCached<ImageView>(R.id.iv_right)?.visibility = View.GONE
        } else {
            findViewCached<ImageView>(R.id.iv_right)?.setImageResource(rightIconRes)
            findViewCached<ImageView>(R.id.iv_right)?.visibility = View.VISIBLE
        }
        val rightText = getRightText()
        if (rightText.isNullOrEmpty()) {
            findViewCached<TextView>(R.id.tv_right)?.visibility = View.GONE
        } else {
            findViewCached<TextView>(R.id.tv_right)?.text = rightText
            findViewCached<TextView>(R.id.tv_right)?.visibility = View.VISIBLE
        }
    }

    
    /**
     * A null layout manager or decoration leaves the RecyclerView as the layout defined it. The
     * adapter is stored in the field and gets its listeners before it is attached, and long
     * presses go to onItemChildClick.
     */
    private fun initRecyclerView() {
        val layoutManager = createLayoutManager()
        if (layoutManager != null) {
            findViewCached<RecyclerView>(R.id.rv_data)?.layoutManager = layoutManager
        }
        val decoration = createItemDecoration()
        if (decoration != null) {
            findViewCached<RecyclerView>(R.id.rv_data)?.addItemDecoration(decoration)
        }
        adapter = createAdapter()
        AppLog.logWithTag("bindTag", "adapter:" + adapter)

        adapter?.setOnItemClickListener(object : BaseRecAdapter.OnItemClickListener {
            override fun onItemClick(position: Int) {
                onItemClick2(position)
            }
        })
        adapter?.setOnItemLongClickListener(object : BaseRecAdapter.OnItemLongClickListener {
            override fun onItemLongClick(position: Int) {
                onItemChildClick(position)
            }
        })

        findViewCached<RecyclerView>(R.id.rv_data)?.adapter = adapter
    }

    
    /**
     * Pull-down resets pageIndex to 1 first, so handleListData clears the old list. The load-more
     * listener keeps the current pageIndex, so its result is appended; both go through requestData
     * and are dropped while a load is running.
     */
    private fun initSmartRefresh() {
        findViewCached<ScrollOtherRefreshLayout>(R.id.smart_refresh)?.setScrollTarget(findViewCached<RecyclerView>(R.id.rv_data))
        findViewCached<ScrollOtherRefreshLayout>(R.id.smart_refresh)?.setOnRefreshListeners({
            setPageIndex(1)
            requestData()
        }) { requestData() }
        configureRefresh()
    }

    @CallSuper
    override fun initView2() {
        initView()
        bindClickListeners()
        AppLog.logWithTag("baseTag", "isFirstLoad:" + isFirstLoad() + ",isShowLoad:" + isShowLoad() + ")")
        // With isFirstLoad false nothing is requested and all panels stay hidden until the
        // subclass calls refreshView or requestData.
        if (isFirstLoad()) {
            if (isShowLoad()) {
                showLoading()
            } else {
                hideAllStates()
            }
            requestData()
        } else {
            hideAllStates()
        }
    }

    fun showError() {
        findViewCached<ScrollOtherRefreshLayout>(R.id.smart_refresh)?.visibility = View.GONE
        findViewCached<LinearLayout>(R.id.rl_empty)?.visibility = View.GONE
        findViewCached<LinearLayout>(R.id.rl_error)?.visibility = View.VISIBLE
        findViewCached<RelativeLayout>(R.id.rl_loading)?.visibility = View.GONE
    }

    /**
     * Does nothing while the RecyclerView is computing a layout. When offline it shows the error
     * panel without requesting.
     */
    fun refreshView() {
        AppLog.logWithTag("baseTag", "callRefreshView-isComputingLayout:" + findViewCached<RecyclerView>(R.id.rv_data)?.isComputingLayout)
        if (findViewCached<RecyclerView>(R.id.rv_data)?.isComputingLayout == true) return
        if (!NetworkUtils.isNetworkAvailable()) {
            showError()
            return
        }
        AppLog.logWithTag("baseTag", "isShowRefreshView:" + isRefreshVisible() + ",getRefreshEnable:" + isRefreshEnabled())
        // The refresh layout is used only if it is already visible and refresh is enabled;
        // otherwise the list reloads from page 1 directly, behind the loading panel if isShowLoad
        // allows.
        if (isRefreshVisible() && isRefreshEnabled()) {
            showContent()
            findViewCached<ScrollOtherRefreshLayout>(R.id.smart_refresh)?.autoRefresh()
        } else {
            if (isShowLoad()) {
                showLoading()
            }
            pageIndex = 1
            requestData()
        }
    }

    private fun isRefreshVisible(): Boolean {
        return findViewCached<ScrollOtherRefreshLayout>(R.id.smart_refresh)?.visibility == View.VISIBLE
    }

    /**
     * Merges one page into the adapter's list. For example, with pageIndex 1 and 20 items, the
     * list is cleared and refilled and pageIndex becomes 2. A next page of 20 is appended and
     * pageIndex becomes 3. An empty or null page leaves the list and pageIndex unchanged, and the
     * empty panel appears only if the list is empty.
     */
    open fun handleListData(data: List<T>?) {
        // Without an adapter the error panel is shown and the busy flag is still released, so
        // later requests are not blocked.
        val a = adapter ?: run {
            showError()
            finishRefresh()
            return
        }
        // A null data list from the adapter is replaced by a new list, which setData then hands to
        // the adapter.
        val list = a.getData() ?: mutableListOf()
        if (pageIndex <= 1) {
            list.clear()
        }
        if (!data.isNullOrEmpty()) {
            list.addAll(data)
            pageIndex++
        }
        adapter?.setData(list)

        refreshContentState()
        finishRefresh()
    }

    fun setAdapter(adapterInstance: BaseRecAdapter<T>?) {
        adapter = adapterInstance
    }

    fun setPageIndex(index: Int) {
        pageIndex = index
    }

    /**
     * 默认右上角图标
     */
    open fun getRightIconRes(): Int? = null

    /**
     * Has effect only when getRightIconRes returns an icon; with null the icon stays hidden as
     * initToolbar left it.
     */
    fun setRightIconVisible(show: Boolean){
        val rightIconRes = getRightIconRes()
        if (show) {
            if (rightIconRes != null) {
                findViewCached<ImageView>(R.id.iv_right)?.visibility = View.VISIBLE
            }
        } else {
            if (rightIconRes != null) {
                findViewCached<ImageView>(R.id.iv_right)?.visibility = View.GONE
            }
        }
    }

    /**
     * 默认右上角文本
     */
    open fun getRightText(): String? = null

    /**
     * Same rule for the text: with a null or empty getRightText the call changes nothing.
     */
    fun setRightTextVisible(show: Boolean){
        val getRightText = getRightText()
        if (show) {
            if (!getRightText.isNullOrEmpty()) {
                findViewCached<TextView>(R.id.tv_right)?.visibility = View.VISIBLE
            }
        } else {
            if (!getRightText.isNullOrEmpty()) {
                findViewCached<TextView>(R.id.tv_right)?.visibility = View.GONE
            }
        }
    }

    /**
     * 默认标题
     */
    open fun getTitleText(): String? = null

    /**
     * A null or empty title leaves tv_title with whatever text the layout gave it.
     */
    fun initTitle(){
        val titleText = getTitleText()
        if (!titleText.isNullOrEmpty()) {
            findViewCached<TextView>(R.id.tv_title)?.text = titleText
        }
    }

    open fun isFirstLoad(): Boolean = true

    open fun isShowLoad(): Boolean = true

    abstract fun loadData()

    /**
     * 创建布局管理
     */
    abstract fun createLayoutManager(): RecyclerView.LayoutManager?

    /**
     * 创建Item分割线
     */
    open fun createItemDecoration(): RecyclerView.ItemDecoration? = null

    /**
     * 创建Adapter
     */
    abstract fun createAdapter(): BaseRecAdapter<T>

    fun getAdapter() = adapter

    fun getDataList(): MutableList<T>? = adapter?.getData()

    fun getItem(position: Int): T? = adapter?.getItemAt(position)

    fun getPageIndex(): Int = pageIndex

    /**
     * A tap on the empty panel or the error retry text reloads from page 1 behind the loading
     * panel.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            com.lordator.anesthesia.R.id.rl_empty, com.lordator.anesthesia.R.id.tv_error_refresh -> {
                pageIndex = 1
                showLoading()
                requestData()
            }
            com.lordator.anesthesia.R.id.iv_right -> {
                onRightIconClick()
            }
            com.lordator.anesthesia.R.id.tv_right -> {
                onRightTextClick()
            }
        }
    }

    open fun onRightIconClick() {}

    open fun onRightTextClick() {}

    open fun onNavigationClick() {
        finish()
    }

    /**
     * 点击Item监听
     */
    abstract fun onItemClick2(position: Int)

    /**
     * 长按监听
     */
    open fun onItemChildClick(position: Int) {}

    /**
     * Picks the panel only from the adapter's current data: null or empty shows the empty panel,
     * anything else shows the list.
     */
    fun refreshContentState() {
        val data = adapter?.getData()
        if (data.isNullOrEmpty()) {
            showEmpty()
        } else {
            showContent()
        }
    }

    /**
     * The busy flag and nested scrolling are reset before the try block, so a load is released
     * even if a finish call throws; such exceptions are printed and swallowed.
     */
    fun finishRefresh() {
        isLoading = false
        findViewCached<RecyclerView>(R.id.rv_data)?.isNestedScrollingEnabled = true
        try {
            findViewCached<ScrollOtherRefreshLayout>(R.id.smart_refresh)?.finishLoadMore()
            findViewCached<ScrollOtherRefreshLayout>(R.id.smart_refresh)?.finishRefresh()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * For subclasses that fill the adapter themselves: it ends the load and picks the panel but
     * leaves pageIndex unchanged.
     */
    fun updateStateFromAdapter() {
        finishRefresh()
        if (adapter == null) {
            showError()
            return
        }
        refreshContentState()
    }

    /**
     * Nested scrolling stays off from here until finishRefresh. loadData must lead to
     * handleListData, updateStateFromAdapter or finishRefresh, or every later request is dropped.
     */
    fun requestData() {
        // Ignore requests while a load is still in progress
        if (isLoading) return
        isLoading = true
        findViewCached<RecyclerView>(R.id.rv_data)?.isNestedScrollingEnabled = false
        loadData()
    }

    override fun getLayoutId(): Int = R.layout.activity_base_rec

    /**
     * Created on first lookup and emptied by clearViewCache.
     */
    private var viewCache2: HashMap<Int, View?>? = null

    override fun clearViewCache() { viewCache2?.clear() }

    /**
     * Found views are stored by id. A missing view is stored as null but reads back as null, so it
     * is looked up again on every call rather than cached as absent.
     */
    override fun findViewCached(id: Int): View? {
        if (viewCache2 == null) viewCache2 = hashMapOf()
        var view = viewCache2?.get(id)
        if (view == null) {
            view = this.findViewById<View>(id)
            viewCache2?.put(id, view)
        }
        return view
    }
}

/**
 * Calls with an explicit type argument resolve to this extension. Its inner call has no type
 * argument, so it resolves to the member lookup, and the unchecked cast only narrows the static
 * type for the caller.
 */
@Suppress("UNCHECKED_CAST")
private fun <T2 : View> BaseRecActivity<*>.findViewCached(id: Int): T2? = findViewCached(id) as? T2
