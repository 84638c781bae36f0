/*
 * Hosts a two-page pager of indicator child fragments with a matching custom-styled tab strip,
 * plus a popup for picking a time filter from a supplied option list. initView wires the pager and
 * tab listeners before adding tabs and pages, so tab index n always maps to page n. Clicks on
 * ll_screen go through a throttling listener to showScreenWindow, which toggles one lazily built
 * popup. A pick is kept in selectedScreen and pushed to each child that is a
 * BaseIndicatorsFragment, while patientId and moduleId come from the arguments and are passed on
 * to both children.
 */
package com.lordator.red.trail.ui.follow.fragment

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import app.model2.CheckOption
import com.lordator.red.trail.R
import com.lordator.red.trail.ui.base.adapter.BasePagerFgAdapter
import com.lordator.red.trail.ui.base.fragment.BaseFragment
import com.lordator.red.trail.ui.follow.weight.IndicatorsScreenWindow
import com.google.android.material.tabs.TabLayout
import kotlinx.android.synthetic.main.fg_indicators.*
import razerdp.basepopup.BasePopupWindow

class IndicatorsFragment : BaseFragment() {

    companion object Factory {
        /**
         * Stores both ids under the keys initArgs reads back; a null id is stored and read back as
         * null.
         */
        fun newInstance(patientId: String?, moduleId: String?): IndicatorsFragment {
            val fragment = IndicatorsFragment()
            val bundle = Bundle()
            bundle.putString("patientId", patientId)
            bundle.putString("moduleId", moduleId)
            fragment.arguments = bundle
            return fragment
        }
    }

    private var patientId: String? = null
    private var moduleId: String? = null
    /**
     * Only stores the list; the popup picks it up on its next opening, so a list set while the
     * popup is open appears after it is reopened.
     */
    fun setYearList(yearList: List<CheckOption>) {
        this.yearList = yearList
    }

    override fun getLayoutId(): Int {
        return R.layout.fg_indicators
    }

    /**
     * setupViews must run first: it creates pagerAdapter, and populateTabs would otherwise hand
     * its fragments to a null adapter and they would be dropped. The tab listener is also in place
     * before the first tab is added, so TabLayout's automatic selection of that first tab gives it
     * the selected styling.
     */
    override fun initView() {
        setupViews()
        initTabs()
    }

    override fun initData() {
        super.initData()
        // The click is accepted only if more than 300 ms have passed since the last accepted click
        // on this view.
        ll_screen?.let { screenView ->
            screenView.setOnClickListener(ThrottledClickListener(screenView, 300L, this))
        }

    }

    override fun initArgs() {
        arguments?.let {
            patientId = it.getString("patientId")
            moduleId = it.getString("moduleId")
        }
    }

    private fun initTabs() {
        populateTabs()
    }

    /**
     * Every tab starts in the unselected look; setupTabListener swaps the text colour and
     * background when the selection changes.
     */
    private fun createTabView(title: String): View {
        val tabView = LayoutInflater.from(context).inflate(R.layout.item_tab_view, null)
        val tvTab = tabView.findViewById<TextView>(R.id.tv_tab)
        tvTab.setTextColor(Color.parseColor("#6E6E6E"))
        tvTab.setBackgroundResource(R.drawable.shape_tab_normal)
        tvTab.text = title
        return tabView
    }

    private var pagerAdapter: BasePagerFgAdapter? = null
    private var yearList: List<CheckOption>? = null
    private var screenWindow: IndicatorsScreenWindow? = null
    private var selectedScreen: CheckOption? = null

    private fun setupViews() {
        setupPager()
        setupTabListener()
    }

    /**
     * Tabs and pages are added in the same order, so tab 0 pairs with IndicatorsTabFragment and
     * tab 1 with IndicatorsChatFragment.
     */
    private fun populateTabs() {
        val fList = mutableListOf<BaseFragment>()

        fList.add(
            IndicatorsTabFragment.newInstance(
                patientId,
                moduleId
            )
        )
        tab_fg?.addTab(tab_fg.newTab().setCustomView(createTabView("指标列表")))
        fList.add(
            IndicatorsChatFragment.newInstance(
                patientId,
                moduleId
            )
        )
        tab_fg?.addTab(tab_fg.newTab().setCustomView(createTabView("曲线图")))


        pagerAdapter?.setFragments(fList)
    }

    private fun setupPager() {
        view_pager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                // The offset is always 0, so the indicator snaps to the page at the left of the
                // drag rather than following the finger.
                tab_fg.setScrollPosition(position, 0f, true)
            }

            override fun onPageSelected(position: Int) {
                tab_fg?.getTabAt(position)?.select()
            }

        })
        pagerAdapter = BasePagerFgAdapter(childFragmentManager)
        view_pager.adapter = pagerAdapter
    }

    private fun setupTabListener() {
        tab_fg.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                tab.customView?.let { customView ->
                    val tvTab = customView.findViewById<TextView>(R.id.tv_tab)
                    tvTab.setTextColor(Color.parseColor("#06C1AE"))

                    tvTab.setBackgroundResource(R.drawable.shape_tab_select)
                    // When the pager later selects this same tab, TabLayout fires onTabReselected
                    // rather than onTabSelected, so the tab and pager syncing does not loop.
                    view_pager.currentItem = (tab.position)
                }
            }

            override fun onTabReselected(tab: TabLayout.Tab?) {
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {
                tab.customView?.let { customView ->
                    val tvTab = customView.findViewById<TextView>(R.id.tv_tab)
                    tvTab.setTextColor(Color.parseColor("#6E6E6E"))
                    tvTab.setBackgroundResource(R.drawable.shape_tab_normal)
                }
            }

        })
    }

    private fun isScreenWindowShowing(): Boolean {
        // Also false before the popup has been built for the first time.
        return screenWindow?.isShowing == true
    }

    private fun updateScreenButton() {
        if (isScreenWindowShowing()) {
            tv_screen.setTextColor(Color.parseColor("#06C1AE"))
            ig_screen.setImageResource(R.drawable.time_index_select)
        } else {
            tv_screen.setTextColor(Color.parseColor("#353535"))
            ig_screen.setImageResource(R.drawable.time_index_normal)
        }
    }

    /**
     * Internal so that ThrottledClickListener can call it. The popup and its listeners are built
     * once and reused; context!! throws if the fragment is detached.
     */
    internal fun showScreenWindow() {
        if (screenWindow == null) {
            screenWindow = IndicatorsScreenWindow(context!!).apply {
                setDataSelectListener(object : IndicatorsScreenWindow.DataSelectListener {
                    override fun onSelect(screenBean: CheckOption?) {
                        // Children receive value of the chosen option. If the selection is null,
                        // they receive null.
                        screenWindow?.dismiss()
                        selectedScreen = screenBean
                        updateChildIndicators()
                    }
                })
                setOnDismissListener(object : BasePopupWindow.OnDismissListener() {
                    override fun onDismiss() {
                        updateScreenButton()
                    }
                })
            }
        }

        // Data is set again on every call, so the most recent setYearList value is the one shown.
        screenWindow?.setData(yearList)

        // Toggles the popup. If it is already open, it is closed and the dismiss listener resets
        // the button look. Otherwise the stored choice is preselected, and the button is restyled
        // only after showing, once isShowing reports true.
        if (screenWindow!!.isShowing) {
            screenWindow?.dismiss()
        } else {
            screenWindow?.selectItem(selectedScreen)
            screenWindow?.showPopupWindow(ll_screen)
            updateScreenButton()
        }
    }

    private fun updateChildIndicators() {
        // Children of any other type are skipped.
        pagerAdapter?.fragments?.forEach { fragment ->
            when (fragment) {
                is BaseIndicatorsFragment -> fragment.onTimeChanged(selectedScreen?.value)
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
