/*
 * Hosts one H5 page in a WVJBWebView and shapes its frame from the fragment arguments. It sets the
 * title bar from those arguments and hands a progress-and-title chrome client and an error-aware
 * view client to WVJBWebViewHelper, which also installs the bridge handlers. Only after all that
 * does it load the "url" argument, so the clients and handlers are in place for the first load.
 * The error panel and the WebView take turns being visible: showError swaps them, and a tap on the
 * panel hides it and reloads.
 */
package com.zm.module.task.component

import android.graphics.Bitmap
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView
import com.zm.common.BaseFragment
import com.zm.module.task.R
import com.zm.module.task.component.helper.WVJBWebViewHelper
import com.zm.module.task.component.view.ProgressView
import wendu.webviewjavascriptbridge.WVJBWebView

/**
 * An H5 page with the app's bridge handlers, as /module_task/page and /module_task/x5page open it:
 * "url" in the WebView, "title" (else the page's own title) in the bar, which "no_bar" true or
 * "show_toolbar" false hides. A failed load shows the network-error panel; a tap on it retries.
 */
class WebPageFragment : BaseFragment() {
    /**
     * Assigned in onViewCreated; showError and onDestroyView read it only after that.
     */
    private lateinit var webview: WVJBWebView

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_task_active_v2, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Without arguments an empty bundle stands in, so every lookup is null or false and the
        // url becomes "", which loadUrl ignores.
        val args = arguments ?: Bundle()
        val title = view.findViewById<TextView>(R.id.page_title)
        val progress = view.findViewById<ProgressView>(R.id.progressView)
        val error = view.findViewById<View>(R.id.clNetError)
        title.text = args.getString("title")
        // Reading "show_toolbar" through get() and toString() means both a Boolean false and the
        // String "false" hide the bar; a missing key gives null and keeps it.
        if (args.getBoolean("no_bar") || args.get("show_toolbar")?.toString() == "false") {
            view.findViewById<View>(R.id.app_bar).visibility = View.GONE
        }
        webview = view.findViewById(R.id.webview_real)
        webview.settings.domStorageEnabled = true
        WVJBWebViewHelper.registerWebChromeClient(this, webview, object : WebChromeClient() {
            override fun onProgressChanged(view: WebView, newProgress: Int) {
                progress.setProgress(newProgress)
                // The bar stays visible through 99 and disappears only at exactly 100.
                progress.visibility = if (newProgress == 100) View.GONE else View.VISIBLE
            }

            override fun onReceivedTitle(view: WebView, pageTitle: String?) {
                if (args.getString("title").isNullOrEmpty()) title.text = pageTitle
            }
        })
        WVJBWebViewHelper.registerHandler(this, webview, view.findViewById(R.id.root_view), object : WebViewClient() {
            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                // The page is shown again on a new load only while the error panel is hidden; the
                // retry click hides the panel first, so the reload brings the page back.
                if (error.visibility == View.GONE) webview.visibility = View.VISIBLE
            }

            override fun onReceivedError(view: WebView?, request: WebResourceRequest?, e: WebResourceError?) {
                // A null request compares as not false, so it counts as a main-frame failure;
                // errors of sub-resources such as images leave the page visible.
                if (request?.isForMainFrame != false) showError()
            }
        })
        error.setOnClickListener {
            error.visibility = View.GONE
            WVJBWebViewHelper.refreshWebView(webview)
        }
        // Passing true makes loadUrl load even if the WebView already holds this url.
        WVJBWebViewHelper.loadUrl(webview, args.getString("url").orEmpty(), args, true)
    }

    private fun showError() {
        // The view is null once the fragment's view is gone, and then the panel lookup is skipped.
        view?.findViewById<View>(R.id.clNetError)?.visibility = View.VISIBLE
        webview.visibility = View.GONE
    }

    override fun onDestroyView() {
        super.onDestroyView()
        webview.destroy()
    }
}
