/*
 * Shows a paged list of follow-up patients above a bar of filter tags, and turns the user's tag
 * and sort choices into the query for each page. The base fragment calls initView, which builds
 * the sort tag and loads the sort options and the search tags asynchronously; each search tag
 * opens a ScreenWindow popup listing its options. Picking an option writes into searchItems or
 * selectedSort, restyles the tag and calls refresh(), after which requestData reads both to build
 * the request map. onStart clears every choice and refreshes, so the list starts unfiltered each
 * time the fragment becomes visible.
 */
package com.lordator.red.trail.ui.main.fragment

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.Checkable
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager

import app.callback2.LoadCallback
import app.callback2.getLastClickTime
import app.callback2.setLastClickTime
import app.callback2.throttleClick
import app.common.AppConstants
import app.common.AppLog
import app.common.ToastUtils
import app.network.ApiClient
import app.network.DataRequester
import app.project.model.ProjectConfig

import com.lordator.red.trail.R
import com.lordator.red.trail.ui.base.adapter.BaseRecAdapter
import com.lordator.red.trail.ui.base.fragment.BaseRecFragment
import com.lordator.red.trail.ui.follow.activity.FollowPatientActivity
import com.lordator.red.trail.ui.main.activity.SelectProjectActivity
import com.lordator.red.trail.ui.main.adapter.FollowPatientAdapter
import com.lordator.red.trail.ui.main.adapter.ScreenTypeAdapter
import com.lordator.red.trail.ui.main.weight.ScreenWindow
import com.lordator.red.trail.ui.search.FollowSearchActivity

import medical.visit.model.ApiResult
import medical.visit.model.PatientInfo
import medical.visit.model.SearchDetail
import medical.visit.model.SearchSortItem

import io.reactivex.disposables.Disposable

import razerdp.basepopup.BasePopupWindow

class FollowPatientFragment : BaseRecFragment<PatientInfo>() {

    /**
     * Current choice for each search tag, keyed by its searchVal; an item whose value is null or
     * empty means the tag is not filtering.
     */
    private val searchItems = HashMap<String, SearchSortItem>()
    /**
     * Display name of each search tag by searchVal, kept so resetFilters can put the tag's own
     * name back on its label.
     */
    private val searchValues = HashMap<String, String?>()
    private var sortPopup: ScreenWindow<SearchSortItem>? = null
    private var searchPopup: ScreenWindow<SearchSortItem>? = null
    private var sortAdapter: ScreenTypeAdapter? = null
    private var searchAdapter: ScreenTypeAdapter? = null
    private var sortText: TextView? = null
    private var sortIcon: ImageView? = null
    /**
     * Chosen sort option, or null for no sort, which also shows the default sort label.
     */
    private var selectedSort: SearchSortItem? = null
    /**
     * Stays null until loadBaseSorts succeeds; showSearchSort retries the load while it is null or
     * empty.
     */
    private var baseSorts: List<SearchSortItem>? = null

    override fun getLayoutId(): Int {
        return R.layout.fg_follow_patient
    }

    override fun createAdapter(): FollowPatientAdapter {
        return FollowPatientAdapter()
    }

    override fun getLayoutManager(): LinearLayoutManager {
        return LinearLayoutManager(context)
    }

    /**
     * The sort tag is added first so that addSearchTagView can insert each search tag in front of
     * it.
     */
    private fun initData3() {
        updateTitle()
        addSortTagView()
        loadBaseSorts()
        loadSearchTags()
    }

    /**
     * Shows the loading indicator; both callbacks dismiss it, and only a non-null result rebuilds
     * the tag bar.
     */
    private fun loadSearchTags() {
        showLoading()
        DataRequester.getInstance().loadOtherData(
            ApiClient.apiService.getSearchTypes(),
            object : LoadCallback<ApiResult<List<SearchDetail>>> {
                override fun onSuccess(data: ApiResult<List<SearchDetail>>?) {
                    dismissLoading()
                    if (data != null) {
                        fillSearchTags(data.resultData)
                    }
                }

                override fun onError(msg: String?) {
                    dismissLoading()
                }

                override fun onSubscribe(d: Disposable?) {
                    addDisposable(d)
                }
            }
        )
    }

    /**
     * Runs without a loading indicator, and failures are ignored, so a failed load is only noticed
     * when the user opens the sort popup.
     */
    private fun loadBaseSorts() {
        DataRequester.getInstance().loadOtherData(
            ApiClient.apiService.getPatientSortOptions(),
            object : LoadCallback<List<SearchSortItem>> {
                override fun onSuccess(data: List<SearchSortItem>?) {
                    baseSorts = data
                }

                override fun onError(msg: String?) = Unit
                override fun onSubscribe(d: Disposable?) {
                    addDisposable(d)
                }
            }
        )
    }

    private fun showSearchSort() {
        val context = context ?: return
        // Options not loaded yet: the toast is shown, the load is retried and the tap ends, so the
        // user has to tap again once the options arrive.
        if (baseSorts == null || baseSorts!!.size == 0) {
            ToastUtils.show(getString(R.string.redraw_the_sort))
            loadBaseSorts()
            return
        }

        // The sort popup is built once and reused because nothing clears it on dismiss, unlike
        // searchPopup.
        if (sortPopup == null || sortAdapter == null) {
            sortPopup = object : ScreenWindow<SearchSortItem>(context) {
                override fun matchesItem(query: String?, item: SearchSortItem): Boolean {
                    // Never matches, and setShowSearch(false) hides the query box for sorting
                    // anyway.
                    return false
                }
            }
            sortAdapter = ScreenTypeAdapter()
            sortAdapter?.setOnItemClickListener(object : BaseRecAdapter.OnItemClickListener {
                override fun onItemClick(position: Int) {
                    val adapter = sortAdapter ?: return
                    val item = adapter.getItemAt(position) as SearchSortItem? ?: return
                    // An option with an empty value works as "no sort" and resets the label to its
                    // default.
                    selectedSort = if (TextUtils.isEmpty(item.value)) null else item
                    updateSortLabel()
                    refresh()
                    sortPopup?.dismiss()
                }
            })
            sortPopup?.bindAdapter(sortAdapter)
        }
        // Tapping the sort tag while its popup is open closes it instead.
        if (sortPopup!!.isShowing) {
            sortPopup?.dismiss()
        } else {
            sortPopup?.setShowSearch(false)
            sortAdapter?.setSelectedBean(selectedSort)
            sortPopup?.setData(baseSorts)
            sortPopup?.showPopupWindow(view?.findViewById<LinearLayout>(R.id.ll_search))
        }
    }

    /**
     * Opens the option list for one search tag; an empty or missing option list triggers a toast
     * and a reload of all tags instead.
     */
    private fun showSearchPopup(data: SearchDetail?) {
        val context = context ?: return
        val sortList = data?.searchData
        if (sortList == null || sortList.isEmpty()) {
            ToastUtils.show(getString(R.string.redraw_the_sort))
            loadSearchTags()
            return
        }

        val listItems = ArrayList<SearchSortItem>()
        // The first row uses the tag's own name with an empty value, so choosing it clears that
        // filter: requestData skips empty values and updateSearchTagStyle shows the default style.
        listItems.add(SearchSortItem(data?.searchName, ""))
        listItems.addAll(sortList)

        // searchPopup is set to null on dismiss, so a new popup and adapter are built on every
        // open, and the click listener always captures this call's data.
        if (searchPopup == null || searchAdapter == null) {
            searchPopup = object : ScreenWindow<SearchSortItem>(context) {
                override fun matchesItem(query: String?, item: SearchSortItem): Boolean {
                    // Case-sensitive substring match on the item text; an empty query matches
                    // nothing.
                    return !item.text.isNullOrEmpty() && !query.isNullOrEmpty() && item.text!!.contains(
                        query
                    )
                }
            }
            searchAdapter = ScreenTypeAdapter()
            searchAdapter!!.setOnItemClickListener(object : BaseRecAdapter.OnItemClickListener {
                override fun onItemClick(position: Int) {
                    val adapter = searchAdapter ?: return
                    val item = adapter.getItemAt(position) as SearchSortItem? ?: return
                    val searchVal = data?.searchVal ?: return
                    searchItems[searchVal] = item
                    updateSearchTagStyle(searchVal)
                    refresh()
                    searchPopup?.dismiss()
                }
            })
            // Clearing the reference here forces the rebuild above the next time a tag is tapped.
            searchPopup?.setOnDismissListener(object : BasePopupWindow.OnDismissListener() {
                override fun onDismiss() {
                    searchPopup = null
                }
            })
            searchPopup?.bindAdapter(searchAdapter)
        }

        if (searchPopup!!.isShowing) {
            searchPopup?.dismiss()
        } else {
            searchAdapter?.setSelectedBean(findSearchItem(data?.searchVal))
            searchPopup?.setData(listItems)
            searchPopup?.setHint(data?.searchText)
            // The query box is shown only for tags whose searchType is 1.
            searchPopup?.setShowSearch(data?.searchType == 1)
            searchPopup?.showPopupWindow(view?.findViewById<LinearLayout>(R.id.ll_search))
        }
    }

    /**
     * An empty or null response leaves the current tags and choices as they are.
     */
    private fun fillSearchTags(data: List<SearchDetail>?) {
        if (null == data || data.isEmpty()) {
            return
        }
        clearSearchTags()
        searchItems.clear()
        searchValues.clear()
        for (item in data) {
            val searchVal = item.searchVal
            // Tags without a key are skipped, since the key is both the map key and the view tag.
            if (searchVal.isNullOrEmpty()) continue
            // The null value means a new tag starts with no filter applied.
            searchItems[searchVal] = SearchSortItem(item.searchName, null)
            searchValues[searchVal] = item.searchName
            addSearchTagView(item)
        }
    }

    /**
     * Checks the view first so requireView cannot throw; the sort tag is added back after the bar
     * is emptied.
     */
    private fun clearSearchTags() {
        if (null != view?.findViewById<View>(R.id.ll_search)) {
            val llSearch = requireView().findViewById<LinearLayout>(R.id.ll_search)
            llSearch.removeAllViews()
            addSortTagView()
        }
    }

    private fun updateTitle() {
        val project: ProjectConfig? = AppConstants.ProjectStore.getProject()
        val projectName = project?.projectName
        if (projectName.isNullOrEmpty()) return
        val titleView = view?.findViewById<TextView>(R.id.tv_title)
        titleView?.text = projectName
    }

    /**
     * Inflates one tag with the unselected icon and puts it in the bar just before the last child.
     */
    private fun addSearchTagView(data: SearchDetail) {
        AppLog.logWithTag("searchTag", "searchVal:" + data.searchVal + ",searchType:" + data.searchType)
        val inflater = LayoutInflater.from(context)
        val item = inflater.inflate(
            R.layout.layout_search_item,
            view?.findViewById<LinearLayout>(R.id.ll_search),
            false
        )
        val textView = item.findViewById<TextView>(R.id.tv_search)
        val imageView = item.findViewById<ImageView>(R.id.ig_search)
        imageView.setImageResource(R.drawable.top_check_default)
        textView.text = data.searchName
        item.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val now = System.currentTimeMillis()
                // A click counts only if more than 300 ms have passed since the last accepted
                // click on this view, or if the view is Checkable.
                if (now - item.getLastClickTime() > 300 || item is Checkable) {
                    item.setLastClickTime(now)
                    showSearchPopup(data)
                }
            }
        })
        // updateSearchTagStyle finds this view again by its tag.
        item.tag = data.searchVal
        val llSearch = requireView().findViewById<LinearLayout>(R.id.ll_search)
        // Inserting at childCount - 1 keeps the sort tag last: [sort] becomes [A, sort], then [A,
        // B, sort].
        if (llSearch.childCount <= 0) {
            requireView().findViewById<LinearLayout>(R.id.ll_search).addView(item)
        } else {
            requireView().findViewById<LinearLayout>(R.id.ll_search).addView(
                item,
                requireView().findViewById<LinearLayout>(R.id.ll_search).childCount - 1
            )
        }
    }

    private fun addSortTagView() {
        val inflater = LayoutInflater.from(context)
        val item = inflater.inflate(
            R.layout.layout_search_item,
            view?.findViewById<LinearLayout>(R.id.ll_search),
            false
        )
        sortText = item.findViewById(R.id.tv_search)
        sortIcon = item.findViewById(R.id.ig_search)
        item.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val now = System.currentTimeMillis()
                if (now - item.getLastClickTime() > 300 || item is Checkable) {
                    item.setLastClickTime(now)
                    showSearchSort()
                }
            }
        })
        // Gives the sort tag a tag of its own, so a searchVal lookup in updateSearchTagStyle does
        // not match it.
        item.tag = "sort"
        requireView().findViewById<LinearLayout>(R.id.ll_search).addView(item)
        updateSortLabel()
    }

    private fun updateSearchTagStyle(searchVal: String?) {
        if (requireView().findViewById<LinearLayout>(R.id.ll_search).childCount <= 0) return
        val count = requireView().findViewById<LinearLayout>(R.id.ll_search).childCount
        for (index in 0 until count) {
            val item: View = requireView().findViewById<LinearLayout>(R.id.ll_search).getChildAt(index)
            // Restyles only the child whose tag equals searchVal, using the choice stored for that
            // key.
            val tag = item.tag as String
            if (tag != searchVal) continue
            val filterBean = findSearchItem(tag) ?: continue
            val textView = item.findViewById<TextView>(R.id.tv_search)
            val imageView = item.findViewById<ImageView>(R.id.ig_search)
            textView.text = filterBean.text
            // An empty value means no filter, so the tag gets the default icon and grey text;
            // otherwise it is shown as selected.
            if (filterBean.value.isNullOrEmpty()) {
                imageView.setImageResource(R.drawable.top_check_default)
                textView.setTextColor(ContextCompat.getColor(context!!, R.color.black_66))
            } else {
                imageView.setImageResource(R.drawable.top_check_check)
                textView.setTextColor(ContextCompat.getColor(context!!, R.color.main_select))
            }
        }
    }

    private fun updateSortLabel() {
        val context = context ?: return
        if (selectedSort == null) {
            sortIcon?.setImageResource(R.drawable.top_check_default)
            sortText?.setTextColor(ContextCompat.getColor(context, R.color.black_66))
            sortText?.text = "排序方式"
        } else {
            sortIcon?.setImageResource(R.drawable.top_check_check)
            sortText?.setTextColor(ContextCompat.getColor(context, R.color.main_select))
            sortText?.text = selectedSort?.text
        }
    }

    /**
     * Same result as searchItems[searchVal], except that a null or empty key returns null.
     */
    private fun findSearchItem(searchVal: String?): SearchSortItem? {
        if (searchVal == null || searchVal.isEmpty()) return null
        for ((key, value) in searchItems) {
            if (key != searchVal) continue
            return value
        }
        return null
    }

    /**
     * Clears the sort and sets each search tag back to its name with an empty value, then reloads
     * the list.
     */
    private fun resetFilters() {
        AppLog.logWithTag("refreshTag", "clearAll")
        selectedSort = null
        updateSortLabel()
        for (entry in searchItems.entries) {
            val searchValue = searchValues[entry.key]
            AppLog.logWithTag("refreshTag", "s:" + searchValue)
            // Tags without a stored name keep their current choice.
            if (searchValue.isNullOrEmpty()) continue
            // Replacing the value through the entry changes no keys, so it is allowed while the
            // map is being iterated.
            entry.setValue(SearchSortItem(searchValue, ""))
        }
        // Iterates over keys, not views, so every tag gets its default style back.
        for (key in searchItems.keys) {
            updateSearchTagStyle(key)
        }
        refresh()
    }

    override fun onClick(v: View?) {
        super.onClick(v)
        when (v?.id) {
            // Opens project selection with the argument 2; the right-hand icon opens the follow-up
            // search screen.
            com.lordator.anesthesia.R.id.iv_select_project -> SelectProjectActivity.start(context, 2)
            com.lordator.anesthesia.R.id.iv_right -> FollowSearchActivity.start(context)

        }
    }

    /**
     * Opens the follow-up screen for the tapped patient, using its id, name and ID-card fields.
     */
    override fun onItemClick(position: Int) {
        val item = getItem(position) ?: return
        FollowPatientActivity.start(context, item.patientId, item.patientName, item.patientIdCard)
    }

    /**
     * Runs on every start, including a return from the patient or search screens, so the filters
     * never carry over.
     */
    override fun onStart() {
        super.onStart()
        resetFilters()
    }

    /**
     * Builds the filter body: each non-empty choice becomes a one-item list under its key, next to
     * fixed paging fields. Example: searchItems {k → value "3"} and no sort give {k=[3],
     * SearchVal="", PageIndex=pageIndex, PageSize=10, SortVal=null}.
     */
    override fun requestData() {
        val localHashMap = HashMap<String, Any?>()
        for ((key, value) in searchItems) {
            AppLog.logWithTag("patientNewTag", "key:" + key + ",value:" + value.value)
            if (value.value.isNullOrEmpty()) continue
            localHashMap[key] = mutableListOf(value.value)
        }
        localHashMap["SearchVal"] = ""
        localHashMap["PageIndex"] = pageIndex
        localHashMap["PageSize"] = 10
        localHashMap["SortVal"] = selectedSort?.value
        AppLog.logWithTag("patientNewTag", "localHashMap:" + localHashMap)
        DataRequester.getInstance().loadOtherData(
            ApiClient.apiService.getFollowPatientList(localHashMap),
            object : LoadCallback<ApiResult<List<PatientInfo>>> {
                override fun onSuccess(data: ApiResult<List<PatientInfo>>?) {
                    onDataLoaded(data?.resultData)
                }

                override fun onError(msg: String?) {
                    // On failure only the state view is updated; the list already shown stays.
                    updateStateView()
                }

                override fun onSubscribe(d: Disposable?) {
                    addDisposable(d)
                }
            }
        )
    }

    /**
     * Both header icons report clicks to this fragment's onClick through throttleClick.
     */
    override fun initData() {
        super.initData()
        view?.findViewById<ImageView>(R.id.iv_select_project)?.throttleClick(this)
        view?.findViewById<ImageView>(R.id.iv_right)?.throttleClick(this)
    }

    /**
     * Sets up the filter bar after the base view setup, so the header views can be found.
     */
    override fun initView() {
        super.initView()
        initData3()
    }
}
