package com.zm.module.task.component

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import com.zm.common.TabFragment
import com.zm.module.task.R
import com.zm.module.task.component.helper.ZmX5WebViewHelper
import com.zm.module.task.component.view.ProgressView
import com.zm.module.task.component.view.ZmX5WebView
import service.ITaskFragment

/**
 * The task tab (/module_task/index): its H5 page ("url") in a ZmX5WebView with the app's bridge
 * handlers. The task service reloads it (refreshWebView) or asks the page to update its tasks
 * (updateTask, the page's "updateTask" handler), as the tab switch does (refresh).
 */
class TaskFragment : TabFragment(), ITaskFragment {
    /**
     * Null until onViewCreated, so the service's calls before then do nothing.
     */
    private var webview: ZmX5WebView? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_task, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val web = view.findViewById<ZmX5WebView>(R.id.webview)
        val progress = view.findViewById<ProgressView>(R.id.progressView)
        webview = web
        ZmX5WebViewHelper.registerHandler(this, web, view.findViewById(R.id.root_view))
        ZmX5WebViewHelper.loadUrl(web, arguments?.getString("url").orEmpty(), object : WebChromeClient() {
            override fun onProgressChanged(view: WebView, newProgress: Int) {
                progress.setProgress(newProgress)
                // The bar hides once loading reaches 100 and shows again for the next load.
                progress.visibility = if (newProgress == 100) View.GONE else View.VISIBLE
            }
        }, WebViewClient())
    }

    fun refreshWebView() {
        webview?.let { ZmX5WebViewHelper.refreshWebView(it) }
    }

    fun updateTask() {
        // Asks the page's "updateTask" handler to run. Nothing is sent before the view exists.
        webview?.callHandler("updateTask")
    }

    override fun refresh() = updateTask()

    override fun onResume() {
        super.onResume()
        // The WebView follows the page's resume and pause.
        webview?.onResume()
    }

    override fun onPause() {
        super.onPause()
        webview?.onPause()
    }

    /**
     * A fixed name, so the reported page time doesn't depend on the class name.
     */
    override fun getPageName(): String = "task_page"
}
