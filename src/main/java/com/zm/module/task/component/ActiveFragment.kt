/*
 * Shows a web page in a tab fragment through a bridge-enabled WebView, and reuses a preloaded
 * WebView when its loaded URL contains the target url. onCreateView builds the layout once and
 * picks the WebView. onActivityCreated then wires the observers, applies the settings, loads the
 * page and registers bridge handlers with a WebViewClient that switches to an error panel when a
 * load fails. The chrome client drives the progress bar and shows the WebView again once loading
 * reaches 100 while the error panel is hidden. Back presses on matching pages are passed to the
 * page's "clickBack" handler.
 */
package com.zm.module.task.component

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.lifecycle.Lifecycle

import com.alibaba.android.arouter.facade.annotation.Autowired
import com.google.android.material.appbar.AppBarLayout
import com.bravavik.android.report.EventReporter
import com.bravavik.android.event.RefreshEvent
import com.bravavik.android.network.NetworkUtils
import com.umeng.analytics.MobclickAgent
import com.zm.common.TabFragment
import com.zm.common.utils.LogUtils
import com.zm.common.utils.PreloadWebView
import com.zm.module.task.R
import com.zm.module.task.component.helper.WVJBWebViewHelper
import com.zm.module.task.component.view.ProgressView

import kotlin.jvm.JvmField

import livedata.WxBindStateLiveData

import wendu.webviewjavascriptbridge.WVJBWebView

class ActiveFragment : TabFragment() {
    @Autowired
    @JvmField
    var url = ""
    /**
     * Holds either the preloaded instance or the layout's webview_real. The lifecycle callbacks
     * check isInitialized before they touch it.
     */
    private lateinit var webview: WVJBWebView
    /**
     * Inflated only on the first onCreateView, so later calls return the same view tree with the
     * same WebView inside.
     */
    private lateinit var groupView: ViewGroup
    /**
     * Passed to loadUrl. It stays true unless the preloaded WebView is reused, in which case the
     * preloader's isReload decides.
     */
    private var reload = true
    /**
     * Only this request code is handled in onRequestPermissionsResult.
     */
    private val PERMISSIONS_REQUEST_CODE = 1
    override fun getPageName(): String {
        return "ll_page"
    }

    /**
     * Called last in onActivityCreated, after the WebView, its handlers and the error callbacks
     * are in place.
     */
    private fun initClicks() {
        requireView().findViewById<ConstraintLayout>(R.id.clNetError).setOnClickListener(View.OnClickListener {
            // Reports the click on the offline panel as a user_action event with a fixed four-item
            // list.
            EventReporter.report("user_action",
                listOf("null",
                    "off_network_page_click",
                    "null",
                    "null"))
            // When NetworkUtils.isConnected() is false, the error panel stays and only a toast is shown. Otherwise the
            // panel is hidden, the progress bar is shown and the page is reloaded.
            if (!NetworkUtils.isConnected()) {
                toast(R.string.tip_net_error)
                return@OnClickListener
            } else {
                requireView().findViewById<ConstraintLayout>(R.id.clNetError).visibility = View.GONE
                groupView.findViewById<ProgressView>(R.id.progressView)?.visibility = View.VISIBLE
                WVJBWebViewHelper.refreshWebView(webview)

            }
        })
    }


    /**
     * Returns without touching the WebView when the fragment has no context. Otherwise the custom
     * chrome client is registered before the page is loaded, so progress from the first load
     * reaches the progress bar.
     */
    private fun initWebView() {
        if (context == null) {
            return
        }
        WVJBWebViewHelper.registerWebChromeClient(this, webview, MyWebCromeClient())
        val webSettings: WebSettings = webview.settings
        webSettings.allowFileAccess = true //是否允许webview载入本地文件
        webSettings.setAppCacheEnabled(true) //是否使用缓存
        //设置webview的缓存模式
        webSettings.cacheMode = WebSettings.LOAD_DEFAULT //根据Cache-control决定是否从网络上取数据.
    }

    /**
     * Hides the WebView and shows the error panel. MyWebCromeClient makes the WebView visible
     * again only after the panel has been hidden and progress reaches 100.
     */
    private fun showErrorView() {
        EventReporter.report("user_action",
            listOf("null",
                "off_network_page_show",
                "null",
                "null"))
        requireView().findViewById<ConstraintLayout>(R.id.clNetError).visibility = View.VISIBLE
        webview.visibility = View.GONE

    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The callback reloads the page whenever RefreshEvent fires it for this fragment.
        RefreshEvent.observe(this, {
            WVJBWebViewHelper.refreshWebView(webview)
        })

        // Acts only while the fragment is RESUMED. errorCode 0 reloads the page and shows a
        // success toast. Any other code shows errorMessage, but only when the router's current
        // location is the active-task route.
        WxBindStateLiveData.observe(this, { it ->
            if (lifecycle.currentState == Lifecycle.State.RESUMED) {
                if (it.errorCode == 0) {
                    WVJBWebViewHelper.refreshWebView(webview)
                    toast("绑定微信成功！")
                } else {
                    if (router.getCurrentLocation() == "/module_task/active") {
                        toast(it.errorMessage)
                    }
                }
            }
        })
        // This local shadows the fragment property of the same name and is read once for both
        // loadUrl and the no_bar flag.
        val arguments: Bundle? = arguments
        initWebView()
        WVJBWebViewHelper.loadUrl(webview, url, arguments, reload)
        // A no_bar argument set to true hides the app bar; a missing key counts as false.
        if (arguments != null && arguments.getBoolean("no_bar", false)) {
            requireView().findViewById<AppBarLayout>(R.id.app_bar).visibility = View.GONE
        }
        // Both onReceivedError overloads, the request-based one and the older code-based one, go
        // to showErrorView, so the panel appears whichever callback the WebView uses.
        WVJBWebViewHelper.registerHandler(this, webview, requireView().findViewById<CoordinatorLayout>(R.id.root_view),
            object : WebViewClient() {
                override fun onReceivedError(
                    view: WebView?,
                    request: WebResourceRequest?,
                    error: WebResourceError?,
                ) {
                    LogUtils.tag("ActiveFragmentTag").d("showErrorView1")
                    showErrorView()
                }

                // Only logs each requested URL and then leaves the request to the default
                // handling. The !! throws when request is null.
                override fun shouldInterceptRequest(
                    view: WebView?,
                    request: WebResourceRequest?,
                ): WebResourceResponse? {
                    LogUtils.tag("ActiveFragmentTag").d("url = " + request!!.url)
                    return super.shouldInterceptRequest(view, request)
                }

                override fun onReceivedError(
                    view: WebView?,
                    errorCode: Int,
                    description: String?,
                    failingUrl: String?,
                ) {
                    LogUtils.tag("ActiveFragmentTag").d("showErrorView2")
                    showErrorView()
                }
            })
        // Sets the starting visibility from the current progress. A reused preloaded WebView at
        // progress 90 hides the bar, while a fresh one at 0 shows it.
        requireView().findViewById<ProgressView>(R.id.progressView).visibility =
            if (webview.progress >= 80) View.GONE else View.VISIBLE
        initClicks()
    }

    /**
     * Returns false, so the caller handles back, when the WebView is not initialized or has no
     * URL. For URLs with the fixed prefix it returns true at once, and only a "0" answer from the
     * page's clickBack handler calls router.back().
     */
    override fun onBackPressed(): Boolean {
        if (::webview.isInitialized) {
            val url: String = webview.getUrl() ?: return false
            if (url.startsWith("https://h5.example")) {
                webview.callHandler(
                    "clickBack",
                    null,
                    WVJBWebView.WVJBResponseCallback<Any> { data ->
                        if (data == "0") {
                            router.back()
                        }
                    }
                )
                return true
            }
            return false
        } else {
            return false
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        if (!::groupView.isInitialized) {
            groupView = inflater.inflate(R.layout.fragment_task_active, container, false) as ViewGroup
            val tempWebView = groupView.findViewById<WVJBWebView>(R.id.webview_real)
            webview = PreloadWebView.getInstance().getWebView(activity)
            // Reuse case: the layout's WebView is removed and the preloaded one is added with
            // MATCH_PARENT size and ScrollingViewBehavior, so it scrolls in step with the
            // AppBarLayout in the CoordinatorLayout.
            if(webview.url?.contains(url) == true ){
                groupView.removeView(tempWebView)
                val lp = CoordinatorLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT)
                lp.behavior = AppBarLayout.ScrollingViewBehavior()
                groupView.addView(webview, lp)
                reload = PreloadWebView.getInstance().isReload
            }else{
                // Fallback case: the layout's own WebView is used and the page is always loaded
                // with reload true.
                webview = tempWebView
                reload = true
            }
        }

        return groupView
    }

    override fun onDestroy() {
        super.onDestroy()
        // Guarded because onCreateView may never have run and assigned the WebView.
        if (::webview.isInitialized) webview.destroy()
    }

    override fun onPause() {
        super.onPause()
        if (::webview.isInitialized) {
            webview.onPause()
        }
        // Pairs with onPageStart in onResume, using the same simple class name as the page key.
        MobclickAgent.onPageEnd(ActiveFragment::class.java.simpleName)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray,
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            PERMISSIONS_REQUEST_CODE -> {
                // Only shows the number of permissions in the result; grantResults is not read.
                toast(permissions.size.toString())
            }
        }
    }


    override fun onResume() {
        super.onResume()
        if (::webview.isInitialized) {
            webview.onResume()
        }
        MobclickAgent.onPageStart(ActiveFragment::class.java.simpleName)
    }


    inner class MyWebCromeClient : WebChromeClient() {
        override fun onProgressChanged(view: WebView, newProgress: Int) {
            // At 100 the progress bar is hidden, and below that it shows newProgress. The safe
            // calls skip both steps when the fragment has no view.
            if (newProgress == 100) {
                this@ActiveFragment.view?.findViewById<ProgressView>(R.id.progressView)?.visibility = View.GONE
            } else {
                this@ActiveFragment.view?.findViewById<ProgressView>(R.id.progressView)?.setProgress(newProgress)
            }
            // Completes the retry flow. After a click hides the error panel and the refresh
            // reaches 100, the hidden WebView is shown again. While the panel is still visible,
            // the WebView stays hidden.
            if (webview.visibility == View.GONE) {
                if (requireView().findViewById<ConstraintLayout>(R.id.clNetError).visibility == View.GONE && newProgress == 100) {
                    webview.visibility = View.VISIBLE
                }
            }
            super.onProgressChanged(view, newProgress)
        }

    }


}
