/*
 * Shows one patient's details in a header above a set of tabbed pages whose tabs are set by the
 * server. The patient id, name and number come from the launch intent, which start() fills and
 * initListener() reads, so initListener() must run before initView2() for requests and pages to
 * get the id. initView2() builds the toolbar and pager, then starts two independent requests: one
 * for the patient detail and one for the tab layout. The detail result is kept in patient and
 * drawn by fillPatientInfo(), and needsReload makes later onStart() calls fetch it again.
 */
package com.lordator.red.trail.ui.follow.activity

import io.reactivex.disposables.Disposable
import android.content.Context
import android.view.View
import android.widget.Checkable
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.viewpager.widget.ViewPager
import app.callback2.LoadCallback
import app.callback2.getLastClickTime
import app.callback2.setLastClickTime
import app.common.ActivityLauncher
import app.common.AppLog
import app.common.ToastUtils
import app.model2.PatientInfo
import app.model2.TabStructure
import app.network.ApiClient
import app.network.DataRequester
import com.lordator.red.trail.R
import com.lordator.red.trail.ui.base.activity.BaseActivity
import com.lordator.red.trail.ui.base.adapter.BasePagerFgAdapter
import com.lordator.red.trail.ui.base.fragment.BaseFragment
import com.lordator.red.trail.ui.follow.fragment.CarryFragment
import com.lordator.red.trail.ui.follow.fragment.CasePhotoFragment
import com.lordator.red.trail.ui.follow.fragment.KeyIndexFragment
import com.lordator.red.trail.ui.main.weight.NoScrollViewPager
import com.google.android.material.tabs.TabLayout

class FollowPatientActivity : BaseActivity() {

    /**
     * Comes from the "id" extra and is used both as the detail request key and as the argument for
     * every tab fragment.
     */
    private var patientId: String? = null
    private var patientName: String? = null    // 患者名字
    private var patientNumber: String? = null

    /**
     * Null until the first successful detail response, so early reads such as the click handler's
     * dataId see null.
     */
    private var patient: PatientInfo? = null   // 患者详情
    private var pagerAdapter: BasePagerFgAdapter? = null
    /**
     * Starts true so the first onStart() does not send a duplicate request; any detail response,
     * success or error, sets it false, after which every onStart() reloads the detail.
     */
    private var needsReload = true


    // 获取数据  根据Id去加载数据和填充数据
    private fun loadPatientDetail() {
        showLoadingDialog()
        // The Disposable is registered through addSubscription so the request is tied to the
        // activity's subscriptions; both callbacks close the loading dialog.
        DataRequester.getInstance().loadOtherData(
            ApiClient.apiService.getPatientByPath(patientId)
            , object : LoadCallback<PatientInfo> {
                override fun onError(message: String?) {
                    AppLog.logWithTag("detailTag", "message:" + message)
                    dismissLoadingDialog()
                    needsReload = false
                    ToastUtils.show(message)
                }
                override fun onSubscribe(disposable: Disposable?) {
                    addSubscription(disposable)
                }
                override fun onSuccess(t: PatientInfo?) {
                    dismissLoadingDialog()
                    needsReload = false
                    patient = t
                    AppLog.logWithTag("detailTag", "message:" + t)
                    fillPatientInfo()
                }
            })
    }

    // 填充数据
    private fun fillPatientInfo() {
        // Returns quietly while no detail has arrived, which is the case when initView2() calls
        // this before the request finishes.
        val info = patient ?: return
        AppLog.logWithTag("detailTag", "patientName:" + info.patientName)
        val patientTitle: TextView? = findViewById(R.id.tv_title)
        // Null or empty text shows the placeholder "- -"; the same fallback is used for age, phone
        // and next visit date.
        patientTitle?.text = info.patientName.takeUnless { it.isNullOrEmpty() } ?: "- -"
        val patientSex: TextView? = findViewById(R.id.tv_sex)
        // Only 0 shows the placeholder and 1 maps to male; every other value, including unexpected
        // codes such as 2 or -1, shows female.
        patientSex?.text = when (info.gender) {
            0 -> "- -"
            1 -> "男"
            else -> "女"
        }
        val patientAen: TextView? = findViewById(R.id.tv_age)
        patientAen?.text = info.ageDes.takeUnless { it.isNullOrEmpty() } ?: "- -"
        val patientPhone: TextView? = findViewById(R.id.tv_phone)
        patientPhone?.text = info.patientPhone.takeUnless { it.isNullOrEmpty() } ?: "- -"
        val patientTime: TextView? = findViewById(R.id.tv_time)
        patientTime?.text = info.nextVisitDate.takeUnless { it.isNullOrEmpty() } ?: "- -"
    }

    // 设置 ViewPager 的填充器 (adapter)，并将 TabLayout 与 ViewPager 绑定，实现 Tab 和页面的联动功能。
    private fun setupPager() {
        pagerAdapter = BasePagerFgAdapter(supportFragmentManager)
        val viewPager: ViewPager = findViewById(R.id.pager)
        viewPager.adapter = pagerAdapter
        val tabLayout: TabLayout = findViewById(R.id.tab)
        // Binds the TabLayout to the pager so tab titles come from the adapter's titles list
        // filled later by populateTabs().
        tabLayout.setupWithViewPager(findViewById(R.id.pager))
    }

    // 设置标题栏初始化
    private fun setupToolbar() {
        val toolbar: Toolbar = findViewById(R.id.toolbar)
        toolbar.setNavigationIcon(R.drawable.ac_default_back)
        toolbar.title = ""
        setSupportActionBar(toolbar)
        toolbar.setNavigationOnClickListener { finish() }
    }

    private fun initView() {
        setupToolbar()
        setupPager()
    }

    // 加载Tab
    private fun loadTabStructure() {
        // Hides the content area while tabs load; both the error and the success path restore it
        // through showContent().
        showLoading()
        DataRequester.getInstance().loadOtherData(
            ApiClient.apiService.getPatientPageStructure()
            , object : LoadCallback<TabStructure> {
                override fun onError(message: String?) {
                    ToastUtils.show(message)
                    showContent()
                }
                override fun onSubscribe(disposable: Disposable?) {
                    addSubscription(disposable)
                }
                override fun onSuccess(t: TabStructure?) {
                    populateTabs(t?.tabStructure)
                    showContent()
                }
            })
    }

    // 初始化碎片
    private fun populateTabs(tabStructureBeans: List<TabStructure.TabItem>?) {
        // With a null or empty list the adapter is left untouched, so the pager stays empty.
        if (tabStructureBeans == null || tabStructureBeans.isEmpty()) {
            return
        }
        val fragments = ArrayList<BaseFragment>()
        val titles = ArrayList<String>()
        // Only types 1, 3 and 4 create pages, and an item with empty text is skipped, so titles
        // and fragments grow together and stay index-aligned. For example, [type 1 "A", type 2
        // "B", type 3 ""] yields a single page titled "A".
        for (item in tabStructureBeans) {
            when (item.type) {
                1 -> {
                    val title = item.text
                    if (!title.isNullOrEmpty()) {
                        titles.add(title)
                        fragments.add(CarryFragment.newInstance(patientId, patientName, patientNumber))
                    }
                }
                3 -> {
                    val title = item.text
                    if (!title.isNullOrEmpty()) {
                        titles.add(title)
                        fragments.add(KeyIndexFragment.newInstance(patientId))
                    }
                }
                4 -> {
                    val title = item.text
                    if (!title.isNullOrEmpty()) {
                        titles.add(title)
                        fragments.add(CasePhotoFragment.newInstance(patientId))
                    }
                }
            }
        }
        pagerAdapter?.setFragmentsAndTitles(fragments, titles)
        pagerAdapter?.notifyDataSetChanged()
        // Setting the off-screen limit to the page count keeps every tab's fragment alive while
        // swiping, so three pages gives a limit of 3.
        findViewById<NoScrollViewPager>(R.id.pager)?.offscreenPageLimit = fragments.size
    }

    private fun showContent() {
        findViewById<RelativeLayout>(R.id.rl_loading)?.visibility = View.GONE
        findViewById<LinearLayout>(R.id.ll_content)?.visibility = View.VISIBLE
    }

    private fun showLoading() {
        findViewById<RelativeLayout>(R.id.rl_loading)?.visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.ll_content).visibility = View.GONE
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_follow_patient
    }

    override fun initData() {
        super.initData()
        // A tap opens the patient message screen with patient?.dataId, which is null if the detail
        // has not loaded yet.
        findViewById<RelativeLayout>(R.id.rl_time)?.let { timeView ->
            timeView.setOnClickListener {
                // 300ms 内的重复点击忽略
                val currentTimeMillis = System.currentTimeMillis()
                // A tap within 300 ms of the last accepted tap is dropped unless the view is
                // Checkable. With the last accepted tap at 1000 ms, a tap at 1200 ms is ignored
                // and one at 1350 ms is accepted. Ignored taps do not update the stored time.
                if (currentTimeMillis - timeView.getLastClickTime() > 300L || timeView is Checkable) {
                    timeView.setLastClickTime(currentTimeMillis)
                    PatientMessageActivity.start(this, patient?.dataId)
                }
            }
        }
    }
    /**
     * Order matters: the pager must exist before loadTabStructure() can hand fragments to
     * pagerAdapter.
     */
    override fun initView2() {
        initView()
        fillPatientInfo()
        loadPatientDetail()
        loadTabStructure()
    }

    override fun initListener() {
        intent.apply {
            patientId = getStringExtra("id")
            patientName = getStringExtra("patient_name")
            patientNumber = getStringExtra("patient_number")
        }
    }


    // 界面每次可见时，检查数据是否需要加载
    override fun onStart() {
        super.onStart()
        // After the first response this reloads the header each time the screen becomes visible
        // again, for example on return from the message screen.
        if (!needsReload) {
            loadPatientDetail()
        }
    }

    companion object {
        fun start(context: Context?, id: String?, patientName: String?, patientNumber: String?) {
            // A null context starts nothing; the extra keys must match the ones read in
            // initListener().
            context?.let {
                ActivityLauncher.startActivity(
                    context, FollowPatientActivity::class.java,
                    *arrayOf("id" to id, "patient_name" to patientName, "patient_number" to patientNumber)
                )
            }
        }
    }
}
