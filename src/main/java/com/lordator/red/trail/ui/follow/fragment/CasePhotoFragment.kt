/*
 * Shows one image tab per module of a record. initView first sets up the tab and pager listeners
 * and the pager adapter, then fetchModules requests getModules(recordId). On success, populateTabs
 * builds one custom tab and one CasePhotoChildFragment per module. Selecting a tab moves the
 * pager, scrolling the pager moves the tab indicator, and selecting a page refreshes that child.
 * pagerAdapter must exist before populateTabs runs, which the order in initView ensures.
 */
package com.lordator.red.trail.ui.follow.fragment

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import app.callback2.LoadCallback
import app.model2.ModuleInfo
import app.network.ApiClient
import app.network.DataRequester
import com.lordator.red.trail.R
import com.lordator.red.trail.ui.base.adapter.BasePagerFgStateAdapter
import com.lordator.red.trail.ui.base.fragment.BaseFragment
import com.lordator.red.trail.ui.main.weight.NoScrollViewPager
import com.google.android.material.tabs.TabLayout

/**
 * @description : 影像页面
 * @classname : CasePhotoFragment
 */
class CasePhotoFragment : BaseFragment() {

    /**
     * Read from the "id" argument; sent to getModules and handed to every child fragment as its
     * patientId.
     */
    private var recordId: String? = null
    /**
     * Created in setupPager on childFragmentManager; holds the child fragments in the same order
     * as the tabs.
     */
    private var pagerAdapter: BasePagerFgStateAdapter? = null

    private fun createTabView(title: String?): View{
        // The grey text and normal shape set here are the unselected look; onTabSelected switches
        // a tab to green.
        val tabView = LayoutInflater.from(context).inflate(R.layout.item_tab_view, null)
        val tvTab = tabView.findViewById<TextView>(R.id.tv_tab)
        tvTab.setTextColor(Color.parseColor("#6E6E6E"))
        tvTab.setBackgroundResource(R.drawable.shape_tab_normal)
        // A null or empty title keeps the layout's default text; any other title is trimmed, for
        // example "  CT " becomes "CT".
        title?.run {
            if (isNotEmpty()) tvTab.text = trim()
        }
        return tabView
    }

    override fun initView() {
        // Views are set up before the request, so the listeners and the adapter exist by the time
        // the response arrives.
        setupViews()
        loadModules()
    }

    override fun initArgs() {
        arguments?.let {
            recordId = it.getString("id")
        }
    }

    private fun loadModules() {
        fetchModules()
    }

    private fun setupViews() {
        setupTabs()
        setupPager()
    }

    private fun setupTabs() {
        requireView().findViewById<TabLayout>(R.id.tab_item).run {
            addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener{
                // The selected tab gets green text and the selection shape, and the pager moves to
                // the tab's position.
                override fun onTabSelected(tab: TabLayout.Tab) {
                    tab.customView?.let { view ->
                        view.findViewById<TextView>(R.id.tv_tab).apply {
                            setTextColor(Color.parseColor("#06C1AE"))
                            setBackgroundResource(R.drawable.shape_tab_select)
                        }
                        // Skips the pager update when the fragment's view is already gone.
                        if(this@CasePhotoFragment.view?.findViewById<NoScrollViewPager>(R.id.pager) != null) {
                            requireView().findViewById<NoScrollViewPager>(R.id.pager).currentItem =
                                tab.position
                        }
                    }
                }

                override fun onTabUnselected(tab: TabLayout.Tab) {
                    tab.customView?.let { view ->
                        view.findViewById<TextView>(R.id.tv_tab).apply {
                            setTextColor(Color.parseColor("#6E6E6E"))
                            setBackgroundResource(R.drawable.shape_tab_normal)
                        }
                    }
                }

                override fun onTabReselected(tab: TabLayout.Tab?) {
                }

            })
        }
    }

    private fun setupPager() {
        requireView().findViewById<NoScrollViewPager>(R.id.pager).apply {
            addOnPageChangeListener(object : ViewPager.OnPageChangeListener{
                override fun onPageScrolled(
                    position: Int,
                    positionOffset: Float,
                    positionOffsetPixels: Int
                ) {
                    // Keeps the tab indicator in line with the pager; the offset is fixed at 0, so
                    // the indicator snaps to a page instead of following the drag.
                    this@CasePhotoFragment.view?.findViewById<TabLayout>(R.id.tab_item)?.setScrollPosition(position, 0f, true)
                }

                override fun onPageSelected(position: Int) {
                    // Each time a page becomes current, its child fragment reloads its images.
                    refreshSelectedChild(position)
                }

                override fun onPageScrollStateChanged(state: Int) {

                }

            })
        }
        // Using childFragmentManager makes the page fragments children of this fragment.
        childFragmentManager?.let {
            pagerAdapter = BasePagerFgStateAdapter(it)
            requireView().findViewById<NoScrollViewPager>(R.id.pager).adapter = pagerAdapter
        }
    }

    private fun fetchModules() {
        DataRequester.getInstance().loadOtherData(ApiClient.apiService.getModules(recordId), object : LoadCallback<MutableList<ModuleInfo>>{
            override fun onSubscribe(d: io.reactivex.disposables.Disposable?) {
                addDisposable(d)
            }

            override fun onSuccess(t: MutableList<ModuleInfo>?) {
                populateTabs(t)
            }

            // Errors are ignored, so no tabs or pages appear.
            override fun onError(message: String?) {
            }

        })
    }

    private fun populateTabs(moduleBeans: MutableList<ModuleInfo>?) {
        // A null or empty module list leaves the existing tabs and pages in place.
        if (!moduleBeans.isNullOrEmpty()){
            val tabLayout = view?.findViewById<TabLayout>(R.id.tab_item) ?: return
            // Old tabs are removed so a repeated response rebuilds the tabs instead of adding to
            // them.
            tabLayout.removeAllTabs()
            val caseItemFragments = mutableListOf<BaseFragment>()
            for (i in moduleBeans.indices) {
                val moduleBean = moduleBeans[i]
                caseItemFragments.add(CasePhotoChildFragment.newInstance(recordId, moduleBean.moduleId))
                requireView().findViewById<TabLayout>(R.id.tab_item).addTab(
                    requireView().findViewById<TabLayout>(R.id.tab_item).newTab().setCustomView(
                        createTabView(moduleBean.moduleName)),
                    i == 0)
            }
            // The loop adds one fragment per module, and the list of modules is not empty here, so
            // this check always passes.
            if(caseItemFragments.isNotEmpty()){
                pagerAdapter?.setFragments(caseItemFragments)
            }
        }
    }

    private fun refreshSelectedChild(position: Int) {
        // Returns without action if there is no adapter or the position has no fragment.
        val fragments = pagerAdapter?.fragments ?: return
        if (fragments.isEmpty() || position < 0 || position >= fragments.size) {
            return
        }
        val fragment = fragments[position]
        if (fragment is CasePhotoChildFragment) {
            fragment.refresh2()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fg_case_photo
    }

    companion object{

        /**
         * Stores the record id under the "id" key that initArgs reads.
         */
        fun newInstance(id: String?): CasePhotoFragment {
            val fragment = CasePhotoFragment()
            val bundle = Bundle().apply {
                putString("id", id)
            }
            fragment.arguments = bundle
            return fragment
        }
    }
}
