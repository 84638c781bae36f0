/*
 * Shows a patient's key indicators as one tab per chart module. The steps run in a chain:
 * requestModules() fetches the modules, renderModules() builds one IndicatorsFragment per module,
 * then loadIndicators() fetches time options and pushIndicatorData() hands that list to every
 * fragment. A failed or empty module response closes the screen, while a failed time-option
 * request is ignored. The patient id comes from the "id" extra set by start().
 */
package com.lordator.red.trail.ui.follow.activity

import io.reactivex.disposables.Disposable
import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.viewpager.widget.ViewPager
import app.callback2.LoadCallback
import app.common.ActivityLauncher
import app.common.ToastUtils
import app.model2.CheckOption
import app.model2.ModuleInfo
import app.network.ApiClient
import app.network.DataRequester
import com.lordator.red.trail.R
import com.lordator.red.trail.ui.base.activity.BaseActivity
import com.lordator.red.trail.ui.base.adapter.BasePagerFgAdapter
import com.lordator.red.trail.ui.base.fragment.BaseFragment
import com.lordator.red.trail.ui.follow.fragment.IndicatorsFragment
import com.google.android.material.tabs.TabLayout

class IndicatorsActivity : BaseActivity() {

    private var patientId: String? = null
    private var pagerAdapter: BasePagerFgAdapter? = null


    // 设置 ViewPager 的填充器 (adapter)，并将 TabLayout 与 ViewPager 绑定，实现 Tab 和页面的联动功能。
    private fun setupPager() {
        pagerAdapter = BasePagerFgAdapter(supportFragmentManager)
        val viewPager: ViewPager = findViewById(R.id.pager)
        viewPager.adapter = pagerAdapter
        val tabLayout: TabLayout = findViewById(R.id.tab_view)
        tabLayout.setupWithViewPager(findViewById(R.id.pager))
    }

    //  设置标题栏初始化
    private fun setupToolbar() {
        val toolbar: Toolbar = findViewById(R.id.toolbar)
        toolbar.setNavigationIcon(R.drawable.ac_default_back)
        toolbar.title = ""
        setSupportActionBar(toolbar)
        toolbar.setNavigationOnClickListener { finish() }
        // The title is fixed here rather than taken from any response.
        findViewById<TextView>(R.id.tv_title)?.text = "关键指标"
    }

    private fun initView() {
        setupToolbar()
        setupPager()
    }

    private fun loadModules() {
        requestModules()
    }

    private fun renderModules(moduleBeans: List<ModuleInfo>?) {
        // An empty or null module list closes the screen after a toast, because there would be no
        // pages to show.
        if (moduleBeans == null || moduleBeans.isEmpty()) {
            ToastUtils.show("加载数据失败")
            finish()
            return
        }
        val fragments = ArrayList<BaseFragment>()
        val titles = ArrayList<String>()
        for (module in moduleBeans) {
            // Unlike the follow screen, a module with an empty name still gets a page, titled "-
            // -".
            val title = module.moduleName.takeUnless { it.isNullOrEmpty() } ?: "- -"
            fragments.add(IndicatorsFragment.newInstance(patientId, module.moduleId))
            titles.add(title)
        }
        pagerAdapter?.setFragmentsAndTitles(fragments, titles)
        // Keeping every module page alive means fragments built here stay in the adapter's list
        // for pushIndicatorData().
        findViewById<ViewPager>(R.id.pager).offscreenPageLimit = fragments.size
        // Time options are requested only after the fragments exist, so pushIndicatorData() has
        // pages to fill.
        loadIndicators()
    }

    private fun loadIndicators() {
        DataRequester.getInstance().loadOtherData(
            ApiClient.apiService.getPatientTimeOptions()
            , object : LoadCallback<List<CheckOption>> {
                override fun onSubscribe(disposable: Disposable?) {
                    addSubscription(disposable)
                }
                override fun onSuccess(t: List<CheckOption>?) {
                    pushIndicatorData(t)
                }
                // Errors are swallowed, so the fragments simply never receive a time-option list.
                override fun onError(message: String?) {
                }
            })
    }

    private fun requestModules() {
        showLoadingDialog()
        DataRequester.getInstance().loadOtherData(
            ApiClient.apiService.getChartModules()
            , object : LoadCallback<List<ModuleInfo>> {
                override fun onError(message: String?) {
                    dismissLoadingDialog()
                    ToastUtils.show(message)
                    // Any failure to load modules closes the activity after showing the message.
                    finish()
                }
                override fun onSubscribe(disposable: Disposable?) {
                    addSubscription(disposable)
                }
                override fun onSuccess(t: List<ModuleInfo>?) {
                    dismissLoadingDialog()
                    renderModules(t)
                }
            })
    }

    private fun pushIndicatorData(data: List<CheckOption>?) {
        // Nothing is pushed when there are no options or no pages.
        if (data.isNullOrEmpty()) {
            return
        }
        val fragments = pagerAdapter?.fragments
        if (fragments.isNullOrEmpty()) {
            return
        }
        // The same list instance goes to every IndicatorsFragment, and other fragment types are
        // skipped.
        for (itemFragment in fragments) {
            if (itemFragment is IndicatorsFragment) {
                itemFragment.setYearList(data)
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_indicators
    }

    override fun initView2() {
        initView()
        loadModules()
    }

    override fun initListener() {
        intent.apply {
            patientId = getStringExtra("id")
        }
    }
    companion object {
        fun start(context: Context?, id: String?) {
            // A null context starts nothing; "id" must match the key read in initListener().
            context?.let {
                ActivityLauncher.startActivity(
                    context, IndicatorsActivity::class.java,
                    *arrayOf("id" to id))
            }
        }
    }
}
