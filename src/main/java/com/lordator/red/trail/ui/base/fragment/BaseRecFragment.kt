/*
 * Base fragment for a paged list whose layout holds a refresh layout with a RecyclerView plus
 * empty, error and loading panels, and each show method makes one of those four visible. initView
 * wires the refresh layout, the adapter from createAdapter and the retry click, shows the loading
 * panel and calls startLoad. startLoad blocks overlapping loads with the refreshing flag and calls
 * requestData, and the subclass answers with onDataLoaded or updateStateView, which pick the panel
 * and release the flag. pageIndex starts at 1; pull-to-refresh, refresh and the retry button set
 * it back to 1.
 */
package com.lordator.red.trail.ui.base.fragment

import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.annotation.CallSuper
import androidx.recyclerview.widget.RecyclerView
import app.callback2.throttleClick
import app.common.AppLog
import app.common.DensityUtils
import app.state.IntHolder
import com.lordator.red.trail.R
import com.lordator.red.trail.ui.base.adapter.BaseRecAdapter
import com.lordator.red.trail.ui.weight.ScrollOtherRefreshLayout

abstract class BaseRecFragment<T : IntHolder> : BaseFragment(), View.OnClickListener {
    private var adapter: BaseRecAdapter<T>? = null
    /**
     * True from startLoad until finishRefreshing; while it is true every startLoad call returns at
     * once, so a subclass must always report back through onDataLoaded or updateStateView.
     */
    private var refreshing = false
    /**
     * Cache used by this class's findViewCached override in place of the base one, emptied with
     * the view.
     */
    private var cachedViews: HashMap<Int, View>? = null

    /**
     * Next page to request, counted from 1; onDataLoaded raises it only for a non-empty page, so
     * after two filled pages it is 3.
     */
    var pageIndex = 1



    @CallSuper
    override fun initView() {

        (findViewCached(R.id.tv_empty) as TextView?)?.text = getEmptyText()
        // Every step uses findViewCached, so this needs the view to exist, and the adapter is
        // created before startLoad so that data which arrives has a target.
        setupRefresh()
        setupRecyclerView()
        setupErrorRefresh()
        showLoadingView()
        startLoad()
    }

    open fun setupErrorRefresh() {
        (findViewCached(R.id.tv_error_refresh) as TextView?)?.throttleClick(this)

    }

    open fun getEmptyText(): String {
        return getString(R.string.empty)
    }

    abstract fun getLayoutManager(): RecyclerView.LayoutManager?

    open fun getItemDecoration(): RecyclerView.ItemDecoration? {
        return null
    }


    fun getData(): List<T>? {
        // Unchecked cast of the adapter's list, which is null when there is no adapter.
        return adapter?.getData() as List<T>?
    }

    fun getItem(position: Int): T? {
        return adapter?.getItemAt(position) as T?
    }

    abstract fun createAdapter(): BaseRecAdapter<T>?

    private fun setupRecyclerView() {

        getLayoutManager()?.let {
            // The cast is non-null here, so a layout without rv_data throws.
            val recyclerView = findViewCached(R.id.rv_data) as RecyclerView
            recyclerView.layoutManager = it
        }
        getItemDecoration()?.let {
            (findViewCached(R.id.rv_data) as RecyclerView?)?.addItemDecoration(it)
        }


        // With a null adapter no listeners are attached, and onDataLoaded later shows the error
        // panel.
        adapter = createAdapter()
        adapter?.let {

            it?.setOnItemClickListener(object : BaseRecAdapter.OnItemClickListener {
                override fun onItemClick(position: Int) {
                    this@BaseRecFragment.onItemClick(position)
                }
            })

            adapter?.setOnItemLongClickListener(object : BaseRecAdapter.OnItemLongClickListener {
                override fun onItemLongClick(position: Int) {
                    this@BaseRecFragment.onItemLongClick(position)
                }
            })
            val recyclerView = findViewCached(R.id.rv_data) as RecyclerView
            recyclerView.adapter = adapter
        }

    }

    abstract fun onItemClick(position: Int)
    open fun onItemLongClick(position: Int) {}


    open fun isRefreshEnabled(): Boolean {
        return true
    }

    override fun getLayoutId() = R.layout.layout_rec_view

    open fun isLoadMoreEnabled(): Boolean {
        return true
    }


    private fun setupRefresh() {

        val smartRefreshLayout = findViewCached(R.id.smart_refresh) as ScrollOtherRefreshLayout
        val recyclerView = findViewCached(R.id.rv_data) as RecyclerView
        // Lets the refresh layout check the RecyclerView's scroll position for pull and load-more
        // gestures.
        smartRefreshLayout.setScrollTarget(recyclerView)
        // 第一个回调为下拉刷新，第二个为加载更多
        (findViewCached(R.id.smart_refresh) as ScrollOtherRefreshLayout?)?.setOnRefreshListeners({
            // Pull-to-refresh starts again from page 1, while load-more keeps the current
            // pageIndex.
            pageIndex = 1
            startLoad()
        }, {
            startLoad()
        })

        configRefreshLayout()
    }

    private fun isRefreshHidden(): Boolean {

        // A missing refresh layout also counts as hidden, since null is not VISIBLE.
        return (findViewCached(R.id.smart_refresh) as ScrollOtherRefreshLayout?)?.visibility != View.VISIBLE
    }

    private fun finishRefreshing() {
        // The flag is cleared before finishing the animations, so the next startLoad is accepted
        // even if finishing throws.
        refreshing = false
        try {
            (findViewCached(R.id.smart_refresh) as ScrollOtherRefreshLayout?)?.finishLoadMore()
            (findViewCached(R.id.smart_refresh) as ScrollOtherRefreshLayout?)?.finishRefresh();
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun configRefreshLayout() {

        (findViewCached(R.id.smart_refresh) as ScrollOtherRefreshLayout?)?.setEnableRefresh(isRefreshEnabled())

        (findViewCached(R.id.smart_refresh) as ScrollOtherRefreshLayout?)?.setEnableLoadMore(isLoadMoreEnabled())

    }

    /**
     * 显示空布局
     */
    private fun showEmptyView() {
        (findViewCached(R.id.smart_refresh) as ScrollOtherRefreshLayout?)?.visibility = View.GONE
        (findViewCached(R.id.rl_empty) as LinearLayout?)?.visibility = View.VISIBLE
        (findViewCached(R.id.rl_error) as LinearLayout?)?.visibility = View.GONE
        (findViewCached(R.id.rl_loading) as RelativeLayout?)?.visibility = View.GONE
    }

    /**
     * 显示错误布局
     */
    private fun showErrorView() {
        (findViewCached(R.id.smart_refresh) as ScrollOtherRefreshLayout?)?.visibility = View.GONE
        (findViewCached(R.id.rl_empty) as LinearLayout?)?.visibility = View.GONE
        (findViewCached(R.id.rl_error) as LinearLayout?)?.visibility = View.VISIBLE
        (findViewCached(R.id.rl_loading) as RelativeLayout?)?.visibility = View.GONE
    }

    /**
     * 显示加载布局
     */
    private fun showLoadingView() {
        (findViewCached(R.id.smart_refresh) as ScrollOtherRefreshLayout?)?.visibility = View.GONE
        (findViewCached(R.id.rl_empty) as LinearLayout?)?.visibility = View.GONE
        (findViewCached(R.id.rl_error) as LinearLayout?)?.visibility = View.GONE
        (findViewCached(R.id.rl_loading) as RelativeLayout?)?.visibility = View.VISIBLE
    }


    /**
     *显示列表主布局
     */
    private fun showContentView() {
        (findViewCached(R.id.smart_refresh) as ScrollOtherRefreshLayout?)?.visibility = View.VISIBLE
        (findViewCached(R.id.rl_empty) as LinearLayout?)?.visibility = View.GONE
        (findViewCached(R.id.rl_error) as LinearLayout?)?.visibility = View.GONE
        (findViewCached(R.id.rl_loading) as RelativeLayout?)?.visibility = View.GONE
    }


    fun refresh() {
        val recyclerView = findViewCached(R.id.rv_data) as RecyclerView?
        AppLog.logWithTag("baseTag", "callRefreshView-isComputingLayout:${recyclerView?.isComputingLayout}")
        // Skips the call while the RecyclerView is computing layout.
        if (recyclerView?.isComputingLayout == true) {
            return
        }
        AppLog.logWithTag("baseTag", "callRefreshView")

        // Without network the error panel is shown and nothing is loaded.
        if (!DensityUtils.isNetworkAvailable()) {
            showErrorView()
            return
        }

        val refreshHidden = isRefreshHidden()
        // When the list is not on screen or refresh is off, page 1 is loaded directly, and the
        // loading panel appears only in the hidden case; otherwise the content stays visible and
        // the refresh layout starts its own refresh.
        if (refreshHidden || !isRefreshEnabled()) {
            if (refreshHidden) {
                showLoadingView()
            }
            pageIndex = 1;
            startLoad()
            return;
        }
        showContentView()
        (findViewCached(R.id.smart_refresh) as ScrollOtherRefreshLayout?)?.autoRefresh()

    }

    fun updateStateView() {
        finishRefreshing()
        // Only releases the flag and picks a panel, without touching the data: no adapter gives
        // the error panel, a null or empty list the empty panel.
        val data = adapter
        if (data == null) {
            showErrorView()
            return
        }

        if (data.getData().isNullOrEmpty()) {
            showEmptyView()
        } else {
            showContentView()
        }
    }

    fun startLoad() {
        if (refreshing) {
            return
        }
        refreshing = true;
        (findViewCached(R.id.rv_data) as RecyclerView?)?.isNestedScrollingEnabled = false
        requestData()
    }

    abstract fun requestData()

    /**
     * Merges a page into the adapter's list. With pageIndex 1 and 10 items the list is cleared,
     * filled with 10 items, and pageIndex becomes 2; a later empty page keeps those 10 items and
     * pageIndex 2, and a null or empty result on page 1 shows the empty panel.
     */
    fun onDataLoaded(list: List<T>?) {
        val oldData = adapter
        if (oldData == null) {
            showErrorView()
            finishRefreshing()
            return
        }
        val currentData = oldData.getData()
        var finalList: MutableList<T>? = null
        if (currentData != null) {
            // The existing list is cast and changed in place, so setData gets back the same
            // instance when one existed.
            finalList = (currentData as MutableList<T>?)
        } else {
            finalList = ArrayList<T>()
        }

        if (pageIndex <= 1) {
            finalList?.clear()
        }

        if (!list.isNullOrEmpty()) {
            finalList?.addAll(list)
            pageIndex++
        }
        adapter?.setData(finalList)
        if (!finalList.isNullOrEmpty()) {
            showContentView()
        } else {
            showEmptyView()
        }
        finishRefreshing()
    }

    fun setAdapter(adapter: BaseRecAdapter<T>?) {
        // Only swaps the reference, without attaching the adapter to the RecyclerView or setting
        // its click listeners.
        this.adapter = adapter
    }

    fun getAdapter(): BaseRecAdapter<T>? {
        return this.adapter
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            // Retry starts again from page 1 with the loading panel shown.
            com.lordator.anesthesia.R.id.tv_error_refresh -> {
                pageIndex = 1
                showLoadingView()
                startLoad()


            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()

        clearViewCache()
    }

    override fun clearViewCache() {
        cachedViews?.clear()
    }

    /**
     * Same lookup as the base, but on this class's own map.
     */
    override fun findViewCached(resId: Int): View? {
        if (cachedViews == null) {
            cachedViews = HashMap()
        }
        var view = cachedViews!![resId]
        if (view == null) {
            view = this.view ?: return null
            view = view.findViewById(resId)
            cachedViews!![resId] = view
        }
        return view
    }

}
