/*
 * Shows an agreement web page in a dialog and records acceptance when the user taps the agree
 * text. The constructor inflates the layout, shows the loading view with the WebView hidden,
 * configures the WebView and loads the page built from AppGlobals.webBaseUrl. When a page finishes
 * loading, the loading view is hidden. For pages on the same origin as the base URL, a page script
 * is also called with the login token, and its result goes to ScriptResultCallback. Dismissing
 * destroys the WebView.
 */
package app.dialog

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Checkable
import android.widget.RelativeLayout
import android.widget.TextView
import app.api.AppGlobals
import app.callback2.getLastClickTime
import app.callback2.setLastClickTime
import app.common.AppLog
import app.config.AppPreferences
import com.bigkoo.pickerview.R

class AgreementDialog(context: Context) : Dialog(context, R.style.CustomDialog) {
    private var webView: WebView? = null
    private var loadingLayout: RelativeLayout? = null
    private var agreeText: TextView? = null

    private fun initView() {
        val view = LayoutInflater.from(context).inflate(com.lordator.red.trail.R.layout.layout_agreements_web_new, null)
        webView = view.findViewById(com.lordator.red.trail.R.id.web_agree)
        agreeText = view.findViewById(com.lordator.red.trail.R.id.tv_agree)
        loadingLayout = view.findViewById(com.lordator.anesthesia.R.id.rl_loading)
        setupViews()
        super.setContentView(view)
    }

    init {
        initView()
    }

    private fun bindAgreeClick() {
        agreeText?.let { view ->
            // ignore repeated taps within 300 ms
            view.setOnClickListener {
                val currentTimeMillis = System.currentTimeMillis()
                // Uses the same 300 ms tap filter as the adapter. Only an accepted tap sets
                // isFirstApp to true and dismisses the dialog.
                if (currentTimeMillis - view.getLastClickTime() > 300L || view is Checkable) {
                    view.setLastClickTime(currentTimeMillis)
                    AppPreferences.isFirstApp = true
                    this@AgreementDialog.dismiss()
                }
            }
        }
    }

    private fun setupViews() {
        loadingLayout?.visibility = View.VISIBLE
        webView?.visibility = View.GONE
        setupWebView()
        bindAgreeClick()
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun setupWebView() {
        val settings: WebSettings? = webView?.settings
        settings?.javaScriptEnabled = true
        settings?.cacheMode = WebSettings.LOAD_NO_CACHE
        settings?.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
        settings?.blockNetworkImage = false
        settings?.javaScriptCanOpenWindowsAutomatically = true
        settings?.domStorageEnabled = true
        webView?.webViewClient = object : WebViewClient() {
            override fun onPageFinished(webView: WebView, url: String) {
                AppLog.logWithTag("webTag", "url:$url")
                super.onPageFinished(webView, url)
                loadingLayout?.visibility = View.GONE
                this@AgreementDialog.webView?.visibility = View.VISIBLE
                if (isAgreementOrigin(url)) {
                    this@AgreementDialog.webView?.evaluateJavascript(
                        "javascript:getJsWebview('${AppPreferences.loginToken}')",
                        ScriptResultCallback
                    )
                }

            }
        }
        // With an empty base URL nothing is loaded, so the loading view stays visible and the
        // WebView stays hidden. Otherwise both views are switched here, before the load, rather
        // than waiting for onPageFinished.
        if (AppGlobals.webBaseUrl.isNotEmpty()) {
            loadingLayout?.visibility = View.GONE
            webView?.visibility = View.VISIBLE
            webView?.loadUrl(getAgreementUrl())
        }
    }

    private fun getAgreementUrl(): String {
        return AppGlobals.webBaseUrl + "c1b55a20-80af-4571-b333-57f6e68d53ef"
    }

    private fun isAgreementOrigin(url: String?): Boolean {
        if (url.isNullOrEmpty() || AppGlobals.webBaseUrl.isEmpty()) {
            return false
        }
        val page = Uri.parse(url)
        val base = Uri.parse(AppGlobals.webBaseUrl)
        return page.scheme != null &&
            page.scheme.equals(base.scheme, ignoreCase = true) &&
            page.host != null &&
            page.host.equals(base.host, ignoreCase = true) &&
            page.port == base.port
    }

    override fun dismiss() {
        // The WebView is destroyed after the dialog closes, so the WebView held here can no longer
        // load pages.
        super.dismiss()
        webView?.destroy()
    }

}
