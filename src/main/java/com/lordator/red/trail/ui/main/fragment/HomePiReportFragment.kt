/*
 * Shows a project report page in a WebView inside a pull-to-refresh layout, with an error panel
 * swapped in when there is no network. The view is set up first, then the report URL is built from
 * the current project id and user id in AppConstants.ProjectStore and loaded. Pulling to refresh
 * reloads the same URL. The page-finished callback shows the report and ends the refresh spinner.
 * A non-empty JavaScript alert opens a new WebViewActivity, and the title icon opens project
 * selection behind a click throttle.
 */
package com.lordator.red.trail.ui.main.fragment

import android.annotation.SuppressLint
import android.view.View
import android.webkit.JsResult
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Checkable
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.api.AppGlobals
import app.callback2.getLastClickTime
import app.callback2.setLastClickTime
import com.lordator.red.trail.R
import com.lordator.red.trail.ui.base.fragment.BaseFragment
import com.lordator.red.trail.ui.main.activity.SelectProjectActivity
import com.lordator.red.trail.ui.main.activity.WebViewActivity
import com.lordator.red.trail.ui.weight.MyWebView
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import app.common.AppConstants
import app.common.AppLog
import app.common.DensityUtils

open class HomePiReportFragment : BaseFragment() {

    override fun getLayoutId() = R.layout.fg_home_pi_report

    /**
     * The WebView and refresh layout must be configured before the first load, so their callbacks
     * are in place when the page finishes.
     */
    override fun initView() {
        initViews()
        loadInitialReport()
    }

    /**
     * Adds a throttled listener to the project selector icon, so quick repeated taps open
     * SelectProjectActivity only once per 300 ms.
     */
    override fun initData() {
        view?.findViewById<ImageView>(R.id.iv_select_project)?.apply {
            setOnClickListener(
                ThrottleClickListener(
                    this,
                    300,
                    this@HomePiReportFragment
                )
            )
        }
    }

    // -------------视图初始化方法-------------------
    private fun initViews() {
        updateTitle()
        setupRefresh()
        setupWebView()
    }

    private fun loadInitialReport() {
        loadReportUrl()
    }

    /**
     * The title is only replaced when the project name is non-empty; otherwise the layout's own
     * text stays.
     */
    private fun updateTitle() {
        AppConstants.ProjectStore.project?.projectName?.takeIf { it.isNotEmpty() }
            ?.let { title ->
                view?.findViewById<TextView>(R.id.tv_title)?.apply { text = title }
            }
    }

    /**
     * Load-more is turned off because the report is a single page; a pull only reloads the whole
     * URL.
     */
    private fun setupRefresh() {
        view?.findViewById<SmartRefreshLayout>(R.id.smart_report)?.apply {
            setEnableLoadMore(false)
            setOnRefreshListener {
                loadReportUrl()
            }
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun setupWebView() {
        // LOAD_NO_CACHE makes each load and refresh fetch the page again instead of showing a
        // cached copy.
        requireView().findViewById<MyWebView>(R.id.web_report).apply {
            settings.apply {
                javaScriptEnabled = true
                cacheMode = WebSettings.LOAD_NO_CACHE
                blockNetworkImage = false
                mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
                javaScriptCanOpenWindowsAutomatically = true
                domStorageEnabled = true
            }
        }

        requireView().findViewById<MyWebView>(R.id.web_report).webChromeClient =
            object : WebChromeClient() {
                override fun onJsAlert(
                    view: WebView,
                    url: String,
                    message: String,
                    result: JsResult
                ): Boolean {
                    AppLog.logWithTag("webTag", "onJsAlert-url:$url---message:$message")
                    // The alert message is used as a path appended to the base URL; an empty
                    // message opens nothing but still confirms the alert.
                    if (message.isNotEmpty()) {
                        WebViewActivity.start(
                            context,
                            StringBuffer().append(AppGlobals.getBaseUrl()).append(message)
                                .toString(), 1
                        )
                    }
                    result.confirm() // 确认弹框
                    return true  // 返回 true 阻止默认行为
                }

                override fun onJsConfirm(
                    view: WebView,
                    url: String,
                    message: String,
                    result: JsResult
                ): Boolean {
                    AppLog.logWithTag("webTag", "onJsConfirm-url:$url---message:$message")
                    return super.onJsConfirm(view, url, message, result)
                }
            }

        requireView().findViewById<MyWebView>(R.id.web_report).webViewClient =
            object : WebViewClient() {
                // This is the only place a successful refresh ends, so the spinner keeps running
                // until a page actually finishes.
                override fun onPageFinished(view: WebView, url: String) {
                    super.onPageFinished(view, url)
                    AppLog.logWithTag("webTag", "onPageFinished-url:$url")
                    showReportView()
                    stopRefreshing()
                }

                // Only logs the request; the WebView keeps every navigation itself.
                override fun shouldOverrideUrlLoading(
                    view: WebView?,
                    request: WebResourceRequest?
                ): Boolean {
                    AppLog.logWithTag(
                        "webTag",
                        "request-url:${request?.url.toString()}"
                    )
                    return false // 返回 false 让 WebView 正常加载页面
                }
            }
    }

    // ----------------------逻辑方法---------------------
    private fun stopRefreshing() {
        // finishRefresh is guarded so a failure while ending the refresh cannot crash the
        // callback.
        try {
            view?.findViewById<SmartRefreshLayout>(R.id.smart_report)
                ?.finishRefresh()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun loadReportUrl() {
        if (!DensityUtils.isNetworkAvailable()) {
            // Ends any running pull-to-refresh first; otherwise the spinner would stay up behind
            // the error panel.
            stopRefreshing()
            showErrorView()
            return
        }

        // Shows the report before loading, so a retry after an earlier error brings the WebView
        // back.
        showReportView()
        // The project id and the user id fill the report URL's placeholders in that order.
        val url = AppGlobals.reportUrl().format(
            AppConstants.ProjectStore.project?.id,
            AppConstants.ProjectStore.loginInfo?.userId
        )
        AppLog.logWithTag("webReportTag", "url:$url")
        view?.findViewById<MyWebView>(R.id.web_report)?.loadUrl(url)
    }

    // -----------------UI 状态管理--------------------------
    private fun showErrorView() {
        view?.findViewById<LinearLayout>(R.id.rl_error)?.visibility = View.VISIBLE
        view?.findViewById<SmartRefreshLayout>(R.id.smart_report)?.visibility = View.GONE
    }

    private fun showReportView() {
        view?.findViewById<LinearLayout>(R.id.rl_error)?.visibility = View.GONE
        view?.findViewById<SmartRefreshLayout>(R.id.smart_report)?.visibility = View.VISIBLE
    }

    // ---------------生命周期方法------------------------
    override fun onDestroyView() {
        // The WebView is destroyed before super.onDestroyView, while the fragment's view can still
        // be looked up.
        view?.findViewById<MyWebView>(R.id.web_report)?.destroy()
        super.onDestroyView()
    }

    // -----------------内部类------------------------
    private class ThrottleClickListener(
        private val view: View,
        private val interval: Long,
        private val fragment: HomePiReportFragment
    ) : View.OnClickListener {
        /**
         * For example, with interval 300 and a last recorded click at 1000 ms, a tap at 1250 ms
         * gives 250 ≤ 300 and is dropped. A tap at 1301 ms passes and records 1301. Dropped taps
         * don't update the stored time, and Checkable views are never throttled.
         */
        override fun onClick(v: View) {
            val now = System.currentTimeMillis()
            if (now - getLastClickTime(view) <= interval && view !is Checkable) return

            setLastClickTime(view, now)
            SelectProjectActivity.start(fragment.context, 3)
        }
    }
}
