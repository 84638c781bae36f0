/*
 * Shows a web page in a WebView, with a progress bar, a toolbar title and an error panel offering
 * a refresh. The companion start passes the URL and a fromType into the intent, initListener reads
 * them back, and initView2 configures the toolbar and WebView before loading. fromType picks where
 * the title comes from: a fixed string for TYPE_HANDBOOK, the result of the page's runGo() script
 * for TYPE_RUN_GO, and otherwise the page's own title. Both the toolbar arrow and the hardware
 * back key step back through the WebView history before closing the screen.
 */
package com.lordator.red.trail.ui.main.activity

import android.annotation.SuppressLint
import android.content.Context
import android.net.http.SslError
import android.view.KeyEvent
import android.view.View
import android.webkit.JsResult
import android.webkit.SslErrorHandler
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Checkable
import app.callback2.getLastClickTime
import app.callback2.setLastClickTime
import app.common.ActivityLauncher
import app.common.AppLog
import app.common.NetworkUtils
import com.lordator.red.trail.R
import com.lordator.red.trail.ui.base.activity.BaseActivity
import kotlinx.android.synthetic.main.activity_web_view.*

class WebViewActivity : BaseActivity() {

    // URL read from the "WEB_URL" extra; it stays null if the extra is absent.
    private var webUrl: String? = null
    // Read from the "FROM_TYPE" extra and defaults to 0, which matches neither TYPE_RUN_GO nor
    // TYPE_HANDBOOK.
    private var fromType: Int = 0


    // Needs fromType already read from the intent, because the chrome client's callbacks branch on
    // it.
    @SuppressLint("SetJavaScriptEnabled")
    private fun setupWebView() {
        web.apply {
            settings.apply {
                javaScriptEnabled = true
                // Every load fetches from the network, so pressing refresh always gets fresh
                // content.
                cacheMode = WebSettings.LOAD_NO_CACHE
                blockNetworkImage = false
                mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
                javaScriptCanOpenWindowsAutomatically = true
                domStorageEnabled = true
            }

            // This client drives the progress bar and the title.
            webChromeClient = object : WebChromeClient() {
                override fun onJsAlert(view: WebView, url: String, message: String, result: JsResult): Boolean {
                    AppLog.logWithTag("webTag", "onJsAlert-url:$url---message:$message")
                    // Confirming at once dismisses the page's alert without showing any dialog;
                    // the message goes only to the log.
                    result.confirm()
                    return true
                }

                override fun onJsConfirm(view: WebView, url: String, message: String, result: JsResult): Boolean {
                    AppLog.logWithTag("webTag", "onJsConfirm-url:$url---message:$message")
                    return super.onJsConfirm(view, url, message, result)
                }

                override fun onProgressChanged(view: WebView?, newProgress: Int) {
                    super.onProgressChanged(view, newProgress)
                    // A report of 99 or more counts as finished and hides the bar. For a
                    // TYPE_RUN_GO page, runGo() is called on every such report.
                    if (newProgress >= 99) {
                        web_pro?.progress = 100
                        web_pro?.visibility = View.GONE
                        if (fromType == TYPE_RUN_GO) {
                            callJsRunGo()
                        }
                    } else {
                        web_pro?.visibility = View.VISIBLE
                        web_pro?.progress = newProgress
                    }
                }

                override fun onReceivedTitle(view: WebView?, title: String?) {
                    super.onReceivedTitle(view, title)
                    // Only pages that are neither TYPE_RUN_GO nor TYPE_HANDBOOK take their title
                    // from the document, and a null or empty title keeps the current text.
                    if (fromType != TYPE_RUN_GO && fromType != TYPE_HANDBOOK
                            && !title.isNullOrEmpty()
                    ) {
                        tv_title?.text = title
                    }
                }
            }

            web?.setWebViewClient(object : WebViewClient() {
                override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, error: SslError?) {
                    // Cancelling the handler stops the load of any page that has a certificate
                    // error.
                    handler?.cancel()
                    super.onReceivedSslError(view, handler, error)
                }
            })
        }

    }

    // evaluateJavascript hands back the result JSON-encoded, so a script string "1" arrives as
    // "\"1\"" with its quotes. Any other result leaves the title as it is.
    private fun callJsRunGo() {
        web.evaluateJavascript("runGo()", { value ->
            if (value == "\"1\"") {
                tv_title?.text = getString(R.string.table_com_num)
            } else if (value == "\"2\"") {
                tv_title?.text = getString(R.string.table_input_status)
            }
        })
    }


    // With no network the error panel is shown and nothing loads. With a null or empty URL the
    // WebView is shown but stays blank.
    private fun loadWebUrl() {
        if (!NetworkUtils.isNetworkConnected()) {
            showErrorView()
            return
        }
        AppLog.logWithTag("webDataTag", "webUrl:$webUrl")
        showWebView()
        if (!webUrl.isNullOrEmpty()) {
            web?.loadUrl(webUrl!!)
        }
    }

    private fun showWebView(){
        rl_error?.visibility = View.GONE
        web?.visibility = View.VISIBLE
        web_pro?.visibility = View.VISIBLE
    }

    private fun showErrorView() {
        rl_error?.visibility = View.VISIBLE
        web?.visibility = View.GONE
        web_pro?.visibility = View.GONE
    }


    companion object {

        const val TYPE_RUN_GO = 1
        const val TYPE_HANDBOOK = 2// 小白手册

        /**
         * The extra keys must match the ones initListener reads. A null context launches nothing.
         */
        fun start(context: Context?, url: String, fromType: Int) {
            context?.let {
                ActivityLauncher.startActivity(
                        context,
                        WebViewActivity::class.java,
                        *arrayOf("WEB_URL" to url, "FROM_TYPE" to fromType)
                )
            }
        }

    }

    override fun getLayoutId(): Int
        = R.layout.activity_web_view

    override fun initListener() {
        // Must run before initView2, since setupToolbar and setupWebView read fromType.
        intent.getStringExtra("WEB_URL").also { webUrl = it }
        fromType = intent.getIntExtra("FROM_TYPE", 0)
    }

    override fun initData() {
        tv_error_refresh?.let { view ->
            view.setOnClickListener {
                // ignore repeated taps within 300 ms
                val currentTimeMillis = System.currentTimeMillis()
                // Example: a tap accepted at 1000 ms is followed by taps at 1200 and 1400. The tap
                // at 1200 gives 200 ≤ 300 and is ignored without updating the stored time. The tap
                // at 1400 gives 400 > 300 and reloads. Checkable views skip the time check.
                if (currentTimeMillis - getLastClickTime(view) > 300L || view is Checkable) {
                    setLastClickTime(view, currentTimeMillis)
                    loadWebUrl()
                }
            }
        }
    }

    // The WebView must be set up before loadContent starts a load.
    override fun initView2() {
        initView()
        loadContent()
    }

    private fun initView() {
        setupToolbar()
        setupWebView()
    }

    private fun setupToolbar() {
        toolbar.setNavigationIcon(R.drawable.ac_default_back)
        // The toolbar's own title is blanked so that only tv_title shows text.
        toolbar.title = ""
        setSupportActionBar(toolbar)
        toolbar.setNavigationOnClickListener {
            goBackOrFinish()

        }
        if (fromType == TYPE_HANDBOOK) {
            tv_title?.text = getString(R.string.beginner_handbook)
        }
    }

    // Shared by the toolbar arrow and the back key: go back one page while there is history,
    // otherwise close the activity.
    private fun goBackOrFinish() {
        if (web?.canGoBack() == true)
            web?.goBack()
        else
            finish()
    }

    private fun loadContent() {
        loadWebUrl()
    }


    // Consumes the back key so it walks the WebView history rather than closing the screen right
    // away.
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goBackOrFinish()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

}
