/*
 * Lets the signed-in user pick one of their projects and then switches the stored login to that
 * project. Loading flattens every catalog's own projects into projectList. The search box filters
 * that list, and clearing the search restores it. Tapping a row requests the user profile for that
 * project and stores it in ProjectStore and AppPreferences. It then opens MainActivity, first
 * fetching a token when the project type is 4. The close button goes to MainActivity when
 * fromLogin is set and otherwise just finishes.
 */
package com.lordator.red.trail.ui.main.activity

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.callback2.LoadCallback
import com.lordator.red.trail.MyApp
import com.lordator.red.trail.R
import com.lordator.red.trail.ui.base.activity.BaseActivity
import com.lordator.red.trail.ui.base.adapter.BaseRecAdapter
import com.lordator.red.trail.ui.main.adapter.SelectChildAdapter
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration
import app.common.ActivityLauncher
import app.common.AppLog
import app.common.AppConstants.ProjectStore
import app.common.ToastUtils
import app.config.AppPreferences
import app.config.JsonHelper
import app.network.ApiClient
import app.network.DataRequester
import project.model.ProjectCatalog
import io.reactivex.disposables.Disposable
import app.project.model.UserProfile
import java.util.Locale

class SelectProjectActivity : BaseActivity(), BaseRecAdapter.OnItemClickListener {

    companion object Launcher {

        /**
         * Key of the boolean extra read into fromLogin; start puts only fromType, so fromLogin
         * stays false unless another caller adds this extra.
         */
        const val LOGIN_KEY = "isLogin"

        /**
         * A null context makes this a no-op; otherwise fromType travels as an int extra under
         * "fromType".
         */
        fun start(context: Context?, fromType: Int) {
            if (context == null) {
                return
            }

            ActivityLauncher.startActivity(
                context,
                SelectProjectActivity::class.java,
                "fromType" to fromType
            )
        }
    }


    /**
     * Passed unchanged to MainActivity as the fromSelectType extra in gotoMain.
     */
    private var fromType = 0
    /**
     * When true, the close button replaces the task with MainActivity instead of just finishing.
     */
    private var fromLogin = false

    private var adapter: SelectChildAdapter? = null

    /**
     * Unfiltered result of the last load, used as the source for search and for restoring the
     * list; it stays null until a load succeeds.
     */
    private var projectList: List<ProjectCatalog.Project>? = null


    override fun getLayoutId() = R.layout.activity_select_project

    /**
     * Views are built before the load starts because the load callback writes into the adapter and
     * the two views that initView sets up.
     */
    override fun initView2() {
        initView()
        initData6()

    }

    override fun initListener() {
        val intent = intent
        fromType = intent.getIntExtra("fromType", 0)
        fromLogin = intent.getBooleanExtra(LOGIN_KEY, false)

    }


    private fun initData6() {
        loadData()
    }

    /**
     * The activity registers itself as the click listener, so onItemClick receives row positions;
     * the divider is 1 wide with a left margin of 48.
     */
    private fun initRecyclerView() {
        findViewById<RecyclerView>(R.id.rec_data)?.layoutManager =
            LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.rec_data)?.itemAnimator =
            DefaultItemAnimator()
        adapter = SelectChildAdapter()
        val itemDecoration: HorizontalDividerItemDecoration =
            HorizontalDividerItemDecoration.Builder(MyApp.application)
                .color(ContextCompat.getColor(this, R.color.line_color)).size(1)
                .margin(48, 0).build()
        findViewById<RecyclerView>(R.id.rec_data).addItemDecoration(itemDecoration)
        findViewById<RecyclerView>(R.id.rec_data).itemAnimator =
            DefaultItemAnimator()
        findViewById<RecyclerView>(R.id.rec_data)?.adapter = adapter
        adapter?.setOnItemClickListener(this)
    }


    /**
     * Filtering runs only on the keyboard search action; plain typing only restores the full list
     * once the trimmed text becomes empty.
     */
    private fun initSearch() {
        findViewById<EditText>(R.id.search).imeOptions = EditorInfo.IME_ACTION_SEARCH

        findViewById<EditText>(R.id.search).addTextChangedListener(object :
            TextWatcher {
            override fun afterTextChanged(s: Editable) {
                resetIfSearchEmpty()
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }

        })

        findViewById<EditText>(R.id.search).setOnEditorActionListener(object :
            TextView.OnEditorActionListener {
            // Returning true consumes the search action; any other action returns false and gets
            // default handling.
            override fun onEditorAction(view: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {

                    filterProjects()

                    hideKeyboard()
                    return true
                }
                return false
            }

        })
    }


    /**
     * Both the empty view and the list start hidden, so neither shows until showProjectList
     * decides after the load.
     */
    private fun initView() {
        initToolbar()
        initRecyclerView()
        initSearch()
        findViewById<LinearLayout>(R.id.rl_empty).setVisibility(View.GONE)
        findViewById<RecyclerView>(R.id.rec_data).setVisibility(
            View.GONE
        )
    }

    private fun initToolbar() {
        findViewById<Toolbar>(R.id.toolbar)?.title = ""
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        findViewById<TextView>(R.id.tv_title)?.text = getString(R.string.pls_select_program)
        findViewById<ImageView>(R.id.iv_right)?.setImageResource(R.drawable.close_select_project)
        findViewById<ImageView>(R.id.iv_right)?.visibility = View.VISIBLE

        findViewById<ImageView>(R.id.iv_right)?.setOnClickListener(View.OnClickListener { v: View? ->
            if (fromLogin) {
                gotoMain()
                return@OnClickListener
            }
            finish()
        })
    }

    /**
     * With no loginInfo nothing is requested, and both views stay hidden with no dialog; each
     * subscription goes to addSubscription.
     */
    private fun loadData() {
        val loginInfo = ProjectStore.loginInfo
        if (loginInfo != null) {
            showLoadingDialog()
            DataRequester.getInstance()
                .loadWithSimpleListener<List<ProjectCatalog>>(
                    ApiClient.getApiService()
                        .getUserProjects(loginInfo.userId),
                    object : LoadCallback<List<ProjectCatalog>> {
                        // On failure the dialog closes and the error text is shown; projectList
                        // keeps its previous value.
                        override fun onError(errorMsg: String?) {
                            dismissLoadingDialog()
                            ToastUtils.show(errorMsg)
                        }

                        override fun onSubscribe(disposable: Disposable?) {
                            addSubscription(disposable)
                        }

                        override fun onSuccess(data: List<ProjectCatalog>?) {
                            dismissLoadingDialog()
                            onProjectsLoaded(data)
                        }
                    })
        }
    }


    /**
     * 将所有分类下的项目扁平化并展示
     */
    private fun onProjectsLoaded(data: List<ProjectCatalog>?) {
        // Null catalogs lists and null ownProject lists are skipped; catalogs holding 2, 3 and
        // null projects give 5 rows in catalog order, and null data gives an empty list, which
        // shows the empty view.
        val flattened = ArrayList<ProjectCatalog.Project>()
        if (data != null) {
            for (projectCatalog in data) {
                val ownProjectList = projectCatalog.ownProject
                if (ownProjectList != null) {
                    for (project in ownProjectList) {
                        flattened.add(project)
                    }
                }
            }
        }

        // Replaces the search source, so later filtering and resets work on this load.
        projectList = flattened
        showProjectList(flattened)
    }

    @SuppressLint("DefaultLocale")
    private fun filterProjects() {
        val searchEdit = findViewById<EditText>(R.id.search)
        // Trimmed, so a whitespace-only entry counts as empty and shows the whole list.
        val keyword = searchEdit?.text.toString().trim()

        if (keyword.isEmpty()) {
            showProjectList(projectList)
            return
        }

        // With nothing loaded yet, a non-empty keyword leaves the display as it is.
        val sourceList = projectList ?: return
        val filteredList = ArrayList<ProjectCatalog.Project>()

        for (project in sourceList) {
            // The match is a case-insensitive substring match using the default locale, so "rd"
            // matches "Red Trail"; projects with a null or empty name never match.
            val projectName = project.projectName?.lowercase(Locale.getDefault()).orEmpty()
            if (projectName.isEmpty()) {
                continue
            }

            if (projectName.contains(keyword.lowercase(Locale.getDefault()))) {
                filteredList.add(project)
            }
        }

        showProjectList(filteredList)
    }

    private fun showProjectList(selectProjectList: List<ProjectCatalog.Project>?) {
        // A null or empty list shows the empty view without calling setData, so the adapter keeps
        // its old rows hidden until the next non-empty list.
        if (selectProjectList == null || selectProjectList.isEmpty()) {
            findViewById<LinearLayout>(R.id.rl_empty).setVisibility(View.VISIBLE)
            findViewById<RecyclerView>(R.id.rec_data).setVisibility(
                View.GONE
            )
        } else {
            adapter?.setData(selectProjectList)
            findViewById<LinearLayout>(R.id.rl_empty).visibility = View.GONE
            findViewById<RecyclerView>(R.id.rec_data).visibility =
                View.VISIBLE
        }
    }

    private fun resetIfSearchEmpty() {
        val searchEdit = findViewById<EditText>(R.id.search)
        val keyword = searchEdit?.text.toString().trim()
        if (keyword.isEmpty()) {
            showProjectList(projectList)
        }
    }

    /**
     * CLEAR_TASK together with NEW_TASK leaves MainActivity as the only activity, so Back cannot
     * return here or to any login screen.
     */
    private fun gotoMain() {
        val mainIntent: Intent = Intent(this, com.lordator.red.trail.ui.main.activity.MainActivity::class.java)
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
        mainIntent.putExtra("fromSelectType", fromType)
        startActivity(mainIntent)
        finish()
    }

    override fun onItemClick(position: Int) {
        AppLog.logWithTag("selectTag", "position:$position")

        // A missing adapter or a null item at the position ends the tap silently.
        val adapter = adapter ?: return
        val config = adapter.getItemAt(position) as ProjectCatalog.Project? ?: return

        val projectId = config.projectId

        selectProject(projectId)
    }

    private fun selectProject(projectId: String?) {
        // A null or empty id shows an error toast and sends no request.
        if (projectId.isNullOrEmpty()) {
            ToastUtils.show("获取项目数据失败")
            return
        }

        showLoadingDialog()

        DataRequester.getInstance()
            .loadWithSimpleListener<UserProfile>(
                ApiClient.getApiService()
                    .getLoginInfo(ProjectStore.loginInfo?.userId, projectId),
                object : LoadCallback<UserProfile> {
                    // Errors only close the dialog, with no message, and the user stays on the
                    // list.
                    override fun onError(errorMsg: String?) {
                        dismissLoadingDialog()
                    }

                    override fun onSubscribe(disposable: Disposable?) {
                        addSubscription(disposable)
                    }

                    override fun onSuccess(data: UserProfile?) {
                        dismissLoadingDialog()
                        // A null profile or one without projects is dropped quietly, and nothing
                        // is stored.
                        if (data == null) {
                            return
                        }

                        val projectList = data.project
                        if (projectList.isNullOrEmpty()) {
                            return
                        }

                        // Only the first project in the profile is used; the profile replaces
                        // loginInfo and is saved as JSON in userInfo, which SplashActivity reads
                        // back on a later start.
                        val project = projectList[0]
                        ProjectStore.loginInfo = data
                        val json = JsonHelper.instance.toJsonSafe(data)
                        AppPreferences.userInfo = json
                        ProjectStore.project = project
                        AppPreferences.setUpdateUserTime()

                        // Type 4 projects need a token request before entering main; all other
                        // types go straight there.
                        if (project.projectType == 4) {
                            requestProjects()
                        } else {
                            gotoMain()
                        }
                    }
                })
    }

    /**
     * Uses the userId from the profile just stored and the id field of the stored project; an
     * empty token keeps the previous loginToken but still opens main, while an error shows a toast
     * and stays here.
     */
    private fun requestProjects() {
        showLoadingDialog()
        DataRequester.getInstance()
            .loadOtherData<String>(ApiClient.getApiService().getUserToken(ProjectStore.loginInfo?.userId , ProjectStore.project?.id),
                object : LoadCallback<String> {
                    override fun onError(errorMsg: String?) {
                        dismissLoadingDialog()
                        ToastUtils.show(errorMsg)
                    }

                    override fun onSubscribe(disposable: Disposable?) {
                        addSubscription(disposable)
                    }

                    override fun onSuccess(data: String?) {
                        dismissLoadingDialog()
                        if (!data.isNullOrEmpty()){
                            AppPreferences.loginToken = data
                        }
                        gotoMain()
                    }
                })
    }


}
