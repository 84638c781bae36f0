/*
 * MainActivity is the home screen after login. It builds a bottom bar and a pager whose pages
 * depend on the current project's type and the user's role, and it keeps the two in step in both
 * directions: bar clicks move the pager and page changes select the bar item. During setup it
 * checks for an app update, uploads old logs and fetches user info. It then opens a tab or a task
 * screen named by intent extras and requests the patient count that drives the bar badge. Each
 * time the activity starts, it reloads config and refreshes the stored project data.
 */
package com.lordator.red.trail.ui.main.activity

import io.reactivex.disposables.Disposable
import android.content.Intent
import androidx.lifecycle.lifecycleScope
import androidx.viewpager.widget.ViewPager
import app.callback2.LoadCallback
import app.common.AppConstants
import app.common.AppLog
import app.common.CacheUtils
import app.common.LogUploader
import app.common.PermissionHelper
import app.common.RoleChecker
import app.common.ToastUtils
import app.common.UpdateHelper
import app.config.AppPreferences
import app.config.ConfigLoader
import app.config.JsonHelper
import app.login.LoginManager
import app.message.MsgTypeHolder
import app.model3.AppVersionInfo
import app.network.ApiClient
import app.network.DataRequester
import org.greenrobot.eventbus.EventBus
import app.project.model.UserProfile
import app.remote.PatientService
import app.patient.intake.PatientIntentLauncher
import com.lordator.red.trail.MyApp
import com.lordator.red.trail.R
import com.lordator.red.trail.ui.base.activity.BaseActivity
import com.lordator.red.trail.ui.base.adapter.BasePagerFgAdapter
import com.lordator.red.trail.ui.base.fragment.BaseFragment
import com.lordator.red.trail.ui.card.activity.IdCardActivity
import com.lordator.red.trail.ui.main.fragment.FollowPatientFragment
import com.lordator.red.trail.ui.main.fragment.FollowReportFragment
import com.lordator.red.trail.ui.main.fragment.HomeFragment
import com.lordator.red.trail.ui.main.fragment.HomePiReportFragment
import com.lordator.red.trail.ui.main.fragment.MyFragment
import com.lordator.red.trail.ui.main.fragment.TaskFragment
import com.lordator.red.trail.ui.main.fragment.WebFragment
import com.lordator.red.trail.ui.main.weight.BottomBarView
import com.lordator.red.trail.ui.main.weight.NoScrollViewPager
import com.lordator.red.trail.ui.task.activity.MonitorActivity
import com.lordator.red.trail.ui.task.activity.TaskDetailsActivity
import com.lordator.red.trail.ui.weight.UpdateTipsDialog

/**
 * 主界面
 */
class MainActivity : BaseActivity(), BottomBarView.BottomBarItemListener, LoadCallback<Int> {
    /*版本更新弹窗*/
    private var updateDialog: UpdateTipsDialog? = null

    //界面声明
    private val fragments: MutableList<BaseFragment> = ArrayList()

    /**
     * Tab requested by the caller through the "fromSelectType" extra, which initListener reads.
     * initPager maps 1 to page 1, 2 to page 0 and 3 to page 2, and any other value, including the
     * default -1, to page 0.
     */
    private var selectType = -1

    /**
     * 消息类型
     */
    private var infoType = -1
    override fun getLayoutId(): Int
        = R.layout.activity_main

    /**
     * 初始化界面
     */
    private fun initView() {
        // initBottomBar must run before initPager, because it fills the fragments list that the
        // pager adapter is given.
        initBottomBar()
        requestVersionCheck()
        initPager()
        //上传日志
        initTracking()
        LoginManager.instance.fetchUserInfo()
    }

    /**
     * 请求版本检测
     */
    private fun requestVersionCheck() {
        showLoadingDialog()
        // The loading dialog is dismissed in both callbacks. The update dialog appears only when
        // version info is present and the download URL is non-empty; a failure just shows its
        // message.
        UpdateHelper.checkUpdate(lifecycleScope, { verInfoBean, downloadUrl ->
            dismissLoadingDialog()
            if (verInfoBean != null && !downloadUrl.isNullOrEmpty()) {
                showUpdateDialog(verInfoBean, downloadUrl)
            }
        }, { message ->
            dismissLoadingDialog()
            ToastUtils.show(message)
        })
    }

    /**
     * 加载登录项目数据
     */
    private fun loadProjectData() {
        // Asks the server for login info for the stored user and project, so the cached project
        // can be replaced with fresh data.
        DataRequester.instance.loadWithSimpleListener(
            ApiClient.apiService.getLoginInfo(
                AppConstants.ProjectStore.loginInfo?.userId,
                AppConstants.ProjectStore.project?.id
            ),
            object : LoadCallback<UserProfile?> {
                override fun onSubscribe(c: Disposable?) {
                    addSubscription(c)
                }

                override fun onSuccess(loginInfo: UserProfile?) {
                    if (loginInfo == null) {
                        return
                    }
                    val projectList = loginInfo.project
                    if (projectList.isNullOrEmpty()) {
                        return
                    }
                    // Only the first project in the reply is used, and it is accepted only when
                    // its id equals the current project's id; otherwise the cached data stays as
                    // it is.
                    val item = projectList[0]
                    if (item.id != AppConstants.ProjectStore.project?.id) {
                        return
                    }
                    // Updates the in-memory store and the persisted JSON copy before posting the
                    // event, so listeners that read either one see the new data.
                    AppConstants.ProjectStore.loginInfo = loginInfo
                    AppPreferences.userInfo = JsonHelper.instance.toJsonSafe(loginInfo)
                    AppConstants.ProjectStore.project = item
                    EventBus.getDefault().post(MsgTypeHolder(AppConstants.EventType.UPDATE_PROJECT_DATA))
                }

                // Failures are ignored and the cached project data is kept.
                override fun onError(message: String?) {
                }
            }
        )
    }

    override fun initView2() {
        initView()
        // openPendingTask reads infoType, which initListener fills from the intent; if it is still
        // -1, nothing is opened.
        openPendingTask()
        // Passes this activity as the callback, so the result arrives in the onSuccess(Int) and
        // onError below.
        PatientService.get().loadPatientCount(this)
        //清除缓存图片
        CacheUtils.clearPictureCache()
    }

    override fun initListener() {
        val intent = getIntent()
        selectType = intent.getIntExtra("fromSelectType", -1)
        infoType = intent.getIntExtra("INFO_TYPE", -1)
    }

    override fun onError(message: String?) {
    }

    override fun onSubscribe(disposable: Disposable?) {
        addSubscription(disposable)
    }

    /**
     * A null count leaves the last stored value in place. For example, 3 sets sdkState to 3 and
     * shows the tip, while 0 hides it.
     */
    override fun onSuccess(data: Int?) {
        if (data != null) {
            MyApp.sdkState = data
        }
        refreshBadge()
    }

    /**
     * Runs on every return to the foreground, not only on creation, so config and project data are
     * refreshed again each time.
     */
    override fun onStart() {
        super.onStart()
        ConfigLoader.loadConfig(null)
        loadProjectData()
        refreshBadge()
        // Shows the help screen at most once, guarded by a stored preference flag.
        showHelpOnce()
    }

    /**
     * 初始化底部导航栏
     */
    private fun initBottomBar() {
        findViewById<BottomBarView>(R.id.bar_view)?.setColorRes(
            R.color.main_normal,
            R.color.main_select
        )
        // Project type 4 gets the follow-up pair of pages. Every branch adds exactly two first
        // pages, one role page and MyFragment, so the pager always has four pages in this order.
        if (AppConstants.ProjectStore.project?.projectType == 4) {
            fragments.add(FollowPatientFragment())
            fragments.add(FollowReportFragment())
            findViewById<BottomBarView>(R.id.bar_view)?.addItem(
                TAB_HOME, "患者管理",
                R.drawable.select_home_main
            )
            findViewById<BottomBarView>(R.id.bar_view)?.addItem(
                TAB_REPORT, "报表",
                R.drawable.home_tab_report_select
            )
        } else {
            //添加导航栏控件
            fragments.add(WebFragment())
            fragments.add(HomeFragment())
            findViewById<BottomBarView>(R.id.bar_view)?.addItem(
                TAB_HOME, "首页",
                R.drawable.select_home_web
            )
            findViewById<BottomBarView>(R.id.bar_view)?.addItem(
                TAB_REPORT,
                "受试者管理", R.drawable.select_home_main
            )
        }
        // isAddPatient is nullable; null never equals 1, so no add icon is shown in that case.
        val isAddPatient = AppConstants.ProjectStore.project?.isAddPatient
        if (RoleChecker.isPi) {
            if (isAddPatient == 1) {
                // The add icon has a bar tag but no fragment. Pager positions therefore cover only
                // the four paged tabs, and onItemClick handles TAB_ADD with an action instead.
                findViewById<BottomBarView>(R.id.bar_view)?.addIconItem(
                    TAB_ADD,
                    R.drawable.home_add_patient
                )
            }
            findViewById<BottomBarView>(R.id.bar_view)?.addItem(
                TAB_TASK,
                getString(R.string.report),
                R.drawable.home_tab_report_select
            )
            fragments.add(HomePiReportFragment())
        } else {
            // Users who are not PI get the add icon only when they also hold none of the auditor,
            // CRA, PM or CE roles and the project allows adding patients.
            if (!RoleChecker.isAuditor && !RoleChecker.isCra && !RoleChecker.isPm && !RoleChecker.isCe) {
                if (isAddPatient == 1) findViewById<BottomBarView>(R.id.bar_view)?.addIconItem(
                    TAB_ADD,
                    R.drawable.home_add_patient
                )
            }
            fragments.add(TaskFragment())
            findViewById<BottomBarView>(R.id.bar_view)?.addItem(
                TAB_TASK,
                "任务",
                R.drawable.select_home_task
            )
        }
        findViewById<BottomBarView>(R.id.bar_view)?.addItem(
            TAB_MINE,
            "我的", R.drawable.select_home_me
        )
        fragments.add(MyFragment())
        //创建导航栏
        findViewById<BottomBarView>(R.id.bar_view)?.setItemListener(this)
        // build is called only after every item and the listener are set.
        findViewById<BottomBarView>(R.id.bar_view)?.build()
    }

    private fun initTracking() {
        //日志上传
        LogUploader.uploadOldLogs()
    }

    private fun initPager() {
        //初始化填充适配器
        val adapter = BasePagerFgAdapter(supportFragmentManager)
        adapter.setFragments(fragments)
        findViewById<NoScrollViewPager>(R.id.pager_main)?.addOnPageChangeListener(object :
            ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            // Maps the page position back to a bar tag. Position 2 is the role page (report for
            // PI, task otherwise), and TAB_ADD never appears here because it has no page.
            override fun onPageSelected(position: Int) {
                AppLog.logWithTag("barTag", "position:$position")
                when (position) {
                    0 -> findViewById<BottomBarView>(R.id.bar_view)?.setSelectItem(TAB_HOME)
                    1 -> findViewById<BottomBarView>(R.id.bar_view)?.setSelectItem(TAB_REPORT)
                    2 -> findViewById<BottomBarView>(R.id.bar_view)?.setSelectItem(TAB_TASK)
                    3 -> findViewById<BottomBarView>(R.id.bar_view)?.setSelectItem(TAB_MINE)
                    else -> {}
                }
            }

            override fun onPageScrollStateChanged(state: Int) {}
        })
        findViewById<NoScrollViewPager>(R.id.pager_main)?.setAdapter(adapter)
        // The limit equals the page count, four, so every fragment is kept alive when the user
        // switches tabs.
        findViewById<NoScrollViewPager>(R.id.pager_main)?.setOffscreenPageLimit(fragments.size)
        when (selectType) {
            1 -> {
                findViewById<NoScrollViewPager>(R.id.pager_main)?.setCurrentItem(1)
                findViewById<BottomBarView>(R.id.bar_view)?.setSelectItem(TAB_REPORT)
            }

            2 -> {
                findViewById<NoScrollViewPager>(R.id.pager_main)?.setCurrentItem(0)
                findViewById<BottomBarView>(R.id.bar_view)?.setSelectItem(TAB_HOME)
            }

            3 -> {
                findViewById<NoScrollViewPager>(R.id.pager_main)?.setCurrentItem(2)
                findViewById<BottomBarView>(R.id.bar_view)?.setSelectItem(TAB_TASK)
            }

            else -> {
                findViewById<NoScrollViewPager>(R.id.pager_main)?.setCurrentItem(0)
                findViewById<BottomBarView>(R.id.bar_view)?.setSelectItem(TAB_HOME)
            }
        }
    }

    /**
     * 更新标记
     */
    private fun refreshBadge() {
        // Passes the bar's item count as the position argument and shows the tip when the stored
        // patient count is above zero.
        findViewById<BottomBarView>(R.id.bar_view)?.setTipVisible(
            findViewById<BottomBarView>(R.id.bar_view)?.getItemCount(),
            MyApp.sdkState > 0
        )
    }

    /**
     * 第一次打开程序时（即安装后首次打开后）展示帮助界面
     */
    private fun showHelpOnce() {
        if (AppPreferences.isClickHelpConfig()) {
            return
        }
        // The flag is set after the help screen is launched, so later starts skip it even if the
        // user leaves help at once.
        startActivity(Intent(this, HelpActivity::class.java))
        AppPreferences.setClickHelpConfig()
    }
    /*******************************版本更新***********************/
    /**
     * 显示更新弹窗
     */
    private fun showUpdateDialog(verInfoBean: AppVersionInfo, downloadUrl: String) {
        // One dialog instance is reused. Its listener is replaced on every call, so it always
        // refers to the latest download URL.
        if (updateDialog == null) {
            updateDialog = UpdateTipsDialog(this)
        }
        updateDialog?.setUpdateListener(object : UpdateTipsDialog.UpdateListener {

            override fun onUpdate() {
                //下载
                val status = PermissionHelper.checkPermissions(
                    this@MainActivity,
                    UpdateHelper.storagePermissions
                )
                AppLog.logWithTag("photoTag", "" + status)
                // When the permission check returns false, the dialog stays open and nothing
                // downloads; the user must press update again.
                if (!status) {
                    return
                }
                updateDialog?.dismiss()
                UpdateHelper.downloadFileToUrl(
                    this@MainActivity,
                    downloadUrl
                ) { }
            }

            override fun onClose() {}
        })
        // A dialog that is already showing is dismissed and shown again, so showMessage fills it
        // with the new version info.
        if (updateDialog!!.isShowing()) {
            updateDialog?.dismiss()
        }
        updateDialog?.show()
        updateDialog?.showMessage(verInfoBean)
    }

    /**
     * 打开添加患者操作界面
     */
    private fun openAddPatient() {
        val project = AppConstants.ProjectStore.project ?: return
        val configure = AppConstants.ConfigStore.config
        // Projects with isUseIdCard equal to 1 start from the ID card screen; all other projects
        // use the first menu entry of the first menu group.
        if (project.isUseIdCard == 1) {
            IdCardActivity.Companion.start(this)
        } else {
            if (configure != null) {
                val menuGroups = configure.menuGroups
                if (!menuGroups.isNullOrEmpty()) {
                    //获取菜单第一个
                    val menuList = menuGroups[0].menuList
                    if (!menuList.isNullOrEmpty()) {
                        val item = menuList[0]
                        PatientIntentLauncher.startAddPatientSimple(
                            this@MainActivity,
                            item.moduleId,
                            item.visitId,
                            "",
                            "",
                            item.activeName,
                            true,
                            item.activeName != "edit",
                            getString(R.string.add_patient),
                            "",
                            "",
                            "",
                            item.ocrSupplier
                        )
                        return
                    }
                }
            }
            // Reached when config is missing or has no usable menu. It requests config again and
            // tells the user, so a later tap can succeed.
            ConfigLoader.loadConfig(null)
            ToastUtils.show(getString(R.string.config_is_empty))
        }
    }

    /**
     * 打开消息界面
     */
    private fun openPendingTask() {
        if (infoType == -1) {
            return
        }
        // Codes 1–7 open a task or monitor screen with a fixed type number and title. Code 8
        // switches tabs, and any other code does nothing.
        when (infoType) {
            1 -> TaskDetailsActivity.Companion.start(this, 3, "有疑问图片")
            2 -> TaskDetailsActivity.Companion.start(this, 7, "随访中")
            3 -> TaskDetailsActivity.Companion.start(this, 5, "质疑提醒")
            4 -> MonitorActivity.Companion.start(this, 4)
            5 -> TaskDetailsActivity.Companion.start(this, 8, "逾期访视")
            6 -> TaskDetailsActivity.Companion.start(this, 1, "CRA质疑")
            7 -> TaskDetailsActivity.Companion.start(this, 2, "CRA未完成访视")
            8 -> if (AppConstants.ProjectStore.project?.projectType == 4) {
                // Tag minus one gives the page position only for TAB_HOME (0) and TAB_REPORT (1);
                // TAB_TASK is page 2, not 3.
                findViewById<NoScrollViewPager>(R.id.pager_main)?.setCurrentItem(TAB_HOME - 1)
                findViewById<BottomBarView>(R.id.bar_view)?.setSelectItem(TAB_HOME)
            } else {
                findViewById<NoScrollViewPager>(R.id.pager_main)?.setCurrentItem(
                    TAB_REPORT - 1
                )
                findViewById<BottomBarView>(R.id.bar_view)?.setSelectItem(TAB_REPORT)
            }
        }
    }

    /**
     * 底部菜单栏选择
     * @param tag 标记
     */
    override fun onItemClick(tag: Int) {
        AppLog.logWithTag("barTag", "tag:$tag")
        when (tag) {
            TAB_HOME -> {
                findViewById<NoScrollViewPager>(R.id.pager_main)?.setCurrentItem(0)
            }

            TAB_REPORT -> {
                findViewById<NoScrollViewPager>(R.id.pager_main)?.setCurrentItem(1)
            }

            // The add tab runs an action and leaves the pager on its current page.
            TAB_ADD -> {
                openAddPatient()
            }

            TAB_TASK -> {
                findViewById<NoScrollViewPager>(R.id.pager_main)?.setCurrentItem(2)
            }

            TAB_MINE -> {
                findViewById<NoScrollViewPager>(R.id.pager_main)?.setCurrentItem(3)
            }

            else -> {}
        }
    }

    /**
     * These are bar item tags, not pager positions. onItemClick and onPageSelected translate
     * between them: HOME 0, REPORT 1, TASK 2, MINE 3, while ADD has no page.
     */
    companion object {
        const val TAB_HOME = 1
        const val TAB_REPORT = 2
        const val TAB_ADD = 3
        const val TAB_TASK = 4
        const val TAB_MINE = 5
    }
}
