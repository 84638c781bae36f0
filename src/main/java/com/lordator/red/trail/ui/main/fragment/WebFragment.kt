/*
 * Shows a role-specific web page in a WebView wrapped by a pull-to-refresh control, with separate
 * loading and error layers switched by showLoading2, showError and showContent. Loading starts in
 * initViews and again on each refresh or error-page tap through loadContent. loadContent checks
 * the network, fetches a token via LoginService when none is held, and then has loadProjectUrl
 * build the query URL. The page talks back only through JS alert messages, which the chrome client
 * hands to handleMessage. The token and retryCount fields are the state these paths share, and the
 * content layer appears once load progress reaches 99.
 */
package com.lordator.red.trail.ui.main.fragment

import io.reactivex.disposables.Disposable
import android.annotation.SuppressLint
import android.view.View
import android.webkit.JsResult
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import app.api.BuildConfig
import com.lordator.red.trail.R
import com.lordator.red.trail.ui.base.fragment.BaseFragment
import com.lordator.red.trail.ui.main.activity.SelectProjectActivity
import com.lordator.red.trail.ui.main.activity.WebViewActivity
import com.lordator.red.trail.ui.search.PatientSearchActivity
import app.common.AppLog
import app.common.AppConstants as DataManager
import app.common.NetworkUtils
import app.common.RoleChecker
import app.remote.LoginService
import kotlinx.android.synthetic.main.fg_home_web.*
import org.json.JSONException
import org.json.JSONObject
import app.callback2.LoadCallback
import app.callback2.throttleClickDefault

class WebFragment : BaseFragment(), View.OnClickListener {
    
    /** 连续收到 401 时本地快速刷新 Token 的计数器，防止无限循环。 */
    private var retryCount = 0

    /**
     * 当前有效 Token。
     *
     * 为空时通过 [requestToken] 重新获取。
     */
    private var token: String? = null

    override fun getLayoutId(): Int = R.layout.fg_home_web

    override fun initView() {
        initViews()
    }

    override fun initData() {
        // Each of the three views is passed to throttleClickDefault with this fragment as the
        // listener, and onClick below branches on the same three ids.
        iv_select_project?.let { throttleClickDefault(it, this) }
        iv_right?.let { throttleClickDefault(it, this) }
        tv_error_refresh?.let { throttleClickDefault(it, this) }
    }

    /**
     * 初始化 UI：标题、刷新控件、WebView、首次内容加载。
     */
    private fun initViews() {
        // The order matters: the WebView and its clients must be set up before loadContent can
        // load a URL into it or receive alert messages from the page.
        initTitle()
        initRefresh()
        initWebView()
        showLoading2()
        loadContent()
    }

    /**
     * 读取当前项目名称并显示到标题栏。
     * 项目名称为空时保留布局中的默认文字，不执行设置操作。
     */
    private fun initTitle() {
        val project = DataManager.ProjectStore.getProject()
        // Both a null project and an empty name skip the assignment.
        if (!project?.projectName.isNullOrEmpty()) {
            tv_title?.text = project?.projectName
        }
    }

    /**
     * 配置刷新控件，刷新时重新加载内容。
     */
    private fun initRefresh() {
        // Only pull-to-refresh is used. A pull calls loadContent, which reuses the held token
        // instead of logging in again.
        refresh?.setEnableLoadMore(false)

        refresh?.setOnRefreshListener {
            loadContent()
        }
    }

    /**
     * 结束刷新控件的刷新状态。
     * 在捕获异常的情况下确保刷新控件始终可以退出刷新流程。
     */
    private fun finishRefresh() {
        try {
            refresh?.finishRefresh()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 配置 WebView 参数。
     *
     * 关键设置：
     * - 开启 JavaScript 和 DOM Storage
     * - 不拦截图片资源（[blockNetworkImage] = false）
     * - 混合内容模式：兼容模式，HTTPS 页面可加载 HTTP 图片等被动内容，不加载 HTTP 脚本（[MIXED_CONTENT_COMPATIBILITY_MODE]）
     * - JS 弹窗与 [onJsAlert] 消息协议配合使用
     */
    @SuppressLint("SetJavaScriptEnabled")
    private fun initWebView() {
        val settings = web.settings
        settings.javaScriptEnabled = true
        settings.cacheMode = WebSettings.LOAD_NO_CACHE
        settings.blockNetworkImage = false
        settings.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
        settings.javaScriptCanOpenWindowsAutomatically = true
        settings.domStorageEnabled = true

        web.webViewClient = WebViewUrlClient()
        // This anonymous client has access to the fragment, unlike the nested WebViewUrlClient, so
        // it can call handleMessage and switch layers.
        web?.webChromeClient = object : WebChromeClient() {

            /**
             * 拦截 JS [alert]，将其 message 作为 Web 页面与 App 的通信协议。
             *
             * @param message 关键字 / JSON 字符串，格式：
             *   `"401"` → Token 失效，触发重新获取
             *   `{"type":6,"data":"url"}` → 打开指定 URL
             *   `{"type":7}` → 打开历史记录
             * @return true 表示消息已处理，阻止系统默认的 alert 弹窗
             */
            override fun onJsAlert(view: WebView?, url: String, message: String?, result: JsResult?): Boolean {
                // Cancelling the JsResult completes the pending alert call without a dialog, so
                // the page's script can continue after sending its message.
                result?.cancel()
                if (!message.isNullOrEmpty()) {
                    handleMessage(message)
                }
                return true
            }

            /**
             * 监听加载进度：当进度达到 99 时认为页面内容已可用，
             * 切换到正常显示状态并结束刷新动画。
             */
            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                super.onProgressChanged(view, newProgress)
                // Progress can report both 99 and 100 for one load. showContent and finishRefresh
                // then run twice, and each only sets the same visibility or state again.
                if (newProgress >= 99) {
                    showContent()
                    finishRefresh()
                }
            }
        }
    }

    /**
     * 检查网络连通性后决定加载内容的策略。
     *
     * - 无网络：直接显示错误页
     * - 刷新控件不可见时：切换到加载图层
     * - Token 为空：触发异步登录拿 Token
     * - Token 存在：直接拼装 URL 加载
     */
    private fun loadContent() {
        if (!NetworkUtils.isNetworkConnected()) {
            showError()
            return
        }
        // During a user pull the control is visible, so the page stays on screen with its refresh
        // animation. Otherwise the loading layer replaces whatever was shown.
        if (refresh.visibility != View.VISIBLE) showLoading2()
        if (token.isNullOrEmpty()) {
            requestToken()
        } else {
            loadProjectUrl()
        }
    }

    /**
     * 异步登录获取 Token。
     *
     * 成功且 Token 不为空时保存到内存并调用 [loadContent] 加载页面。
     * 失败时调用 [showError] 显示错误提示。
     */
    private fun requestToken() {
        LoginService.get().login(object : LoadCallback<String> {
            // Any login failure ends on the error layer, whose refresh button calls loadContent
            // again.
            override fun onError(error: String?) = showError()
            override fun onSubscribe(d: Disposable?) {
                addDisposable(d)
            }

            override fun onSuccess(data: String?) {
                // A null or empty token is ignored, so the loading layer stays until the user
                // retries.
                if (!data.isNullOrEmpty()) {
                    token = data
                    // Going back through loadContent re-checks the network; with a token now set,
                    // it proceeds to loadProjectUrl.
                    loadContent()
                }
            }
        })
    }

    /**
     * 根据当前用户角色生成基础 URL。
     *
     * PI、PM、CRA 分别使用各自的 Web 地址，其余角色使用项目列表页地址。
     * [isHistory] 为 true 时直接使用项目列表页地址。
     *
     * @param isHistory true 表示直接使用项目列表页地址
     * @return 对应角色的基础 URL
     */
    private fun resolveBaseUrl(isHistory: Boolean): String {
        return if (isHistory) {
            BuildConfig.WEB_URL_PROJECT_LIST
        } else {
            val checker = RoleChecker
            // The first matching role wins, so a user who is both PI and PM gets the PI address.
            when {
                checker.isPi -> BuildConfig.WEB_URL_PI
                checker.isPm -> BuildConfig.WEB_URL_PERSON
                checker.isCra -> BuildConfig.WEB_URL_CRA
                else -> BuildConfig.WEB_URL_PROJECT_LIST
            }
        }
    }

    /**
     * 组装完整 URL 并将其加载进 WebView。
     *
     * URL 结构：`{baseUrl}?projectId={id}&userId={id}&roleId={id}&roleName={name}&token={token}&hosId=&isDetail=false&source=2&showTask=0`
     *
     * 当缺少角色信息时 [roleId] 和 [roleName] 留空。
     */
    private fun loadProjectUrl() {
        var hosId = ""
        var userId: String
        var roleName: String
        val project = DataManager.ProjectStore.getProject()
        if (project != null) {
            hosId = project.id.orEmpty()
            val roles = project.roleList
            // Only the first role entry is used; a null or empty list leaves both values blank.
            if (roles.isNullOrEmpty()) {
                userId = ""
                roleName = ""
            } else {
                val roleInfo = roles[0]
                userId = roleInfo.id.orEmpty()
                roleName = roleInfo.roleName.orEmpty()
            }
        } else {
            userId = ""
            roleName = ""
        }
        val loginInfo = DataManager.ProjectStore.getLoginInfo()

        // For example, project id "p1", login user "u1", first role id "r1" named "PI" and token
        // "t" give
        // "?projectId=p1&userId=u1&roleId=r1&roleName=PI&token=t&hosId=&isDetail=false&source=2&showTask=0".
        // With no login info, %s writes the text "null" for the user id.
        val params = String.format(
            "?projectId=%s&userId=%s&roleId=%s&roleName=%s&token=%s&hosId=&isDetail=false&source=2&showTask=0",
            hosId,
            loginInfo?.userId,
            userId,
            roleName,
            token
        )

        val projectUrl = resolveBaseUrl(false) + params
        web?.loadUrl(projectUrl)
    }

    /**
     * 显示错误占位图层。
     *
     * 刷新下拉组件和加载图层均隐藏，展示带刷新按钮的错误提示
     */
    private fun showError() {
        refresh?.visibility = View.GONE
        rl_error?.visibility = View.VISIBLE
        rl_loading?.visibility = View.GONE
    }

    /**
     * 显示加载占位图层。
     *
     * 刷新下拉组件和错误图层均隐藏，仅显示加载提示
     */
    private fun showLoading2() {
        refresh?.visibility = View.GONE
        rl_error?.visibility = View.GONE
        rl_loading?.visibility = View.VISIBLE
    }

    /**
     * 切换到正常显示状态：展示 WebView 包装的刷新控件，隐藏二级图层。
     *
     * 在 WebView 加载进度达到 99 时调用
     */
    private fun showContent() {
        refresh?.visibility = View.VISIBLE
        rl_error?.visibility = View.GONE
        rl_loading?.visibility = View.GONE
    }

    override fun onStart() {
        super.onStart()
        // The saved token is reused to reload the page each time the fragment starts again. Before
        // the first login succeeds, the token is empty and nothing happens here.
        if (!token.isNullOrEmpty() && NetworkUtils.isNetworkConnected()) {
            loadProjectUrl()
        }
    }

    /**
     * 从 JS alert 的 message 中解析 Web 通信协议。
     *
     * 协议格式：
     * - `"401"` → Token 失效，触发 Token 刷新（连续收到时只刷新一次）
     * - `{"type":6,"data":"path"}` → 打开 data 对应的页面
     * - `{"type":7}` → 打开历史页面
     *
     * @param message 关键字或 JSON 字符串
     */
    private fun handleMessage(message: String) {
        if ("401" == message) {
            // For example, the first "401" raises retryCount to 1 and requests a token. A second
            // consecutive "401" raises it to 2 and is ignored. Any other message resets the count
            // to 0 below.
            if (++retryCount < 2) requestToken() //刷新token
            return
        }
        retryCount = 0
        try {
            val jsonObject = JSONObject(message)
            // optInt gives 0 when "type" is missing, which matches no branch, so the message is
            // dropped. optString gives an empty string when "data" is missing.
            val type = jsonObject.optInt("type")
            val data = jsonObject.optString("data")
            AppLog.logWithTag("webDataTag", "type:$type")
            when (type) {
                7 -> WebViewActivity.start(
                    context,
                    BuildConfig.WEB_URL_HISTORY + "b5a707ac-feca-4565-9c6b-a7b3676f6018",
                    2
                )

                // The data value is appended directly after the project list address, followed by
                // the current token.
                6 -> WebViewActivity.start(
                    context,
                    resolveBaseUrl(true) + data + "&token=" + token,
                    0
                )
            }
        } catch (ignored: JSONException) {
            ignored.printStackTrace()
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            com.lordator.anesthesia.R.id.iv_select_project ->                 //选择项目
                SelectProjectActivity.start(
                    context,
                    2
                )

            com.lordator.anesthesia.R.id.iv_right ->                 //打开患者搜索
                PatientSearchActivity.start(context)

            com.lordator.anesthesia.R.id.tv_error_refresh ->                 //错误页点击刷新
                loadContent()
            else -> {}
        }
    }

    override fun onDestroyView() {
        // The WebView is destroyed before super.onDestroyView, while the fragment's view reference
        // to it still resolves.
        web?.destroy()
        super.onDestroyView()
    }

    /**
     * Web 视图客户端：所有 URL 返回 false，
     * 页面跳转均在 WebView 内部处理。
     */
    class WebViewUrlClient : WebViewClient() {
        /**
         * Returning false lets the WebView load every navigation itself instead of passing it to
         * another app.
         */
        override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
            return false
        }
    }
}
