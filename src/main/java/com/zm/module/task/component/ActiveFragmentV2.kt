/*
 * Shows a web page inside a bridge-enabled WebView as a tab fragment, reusing a preloaded WebView
 * when it already holds the target url. onCreateView must run first: it builds the layout once and
 * picks the WebView, and onActivityCreated then wires the observers, configures and loads that
 * WebView, and sets the initial progress and app-bar state. Load errors swap the WebView for a
 * network-error panel; a tap on the panel reloads only while connected, and MyWebCromeClient shows
 * the WebView again once a load reaches 100. The first finished page calls refresh, which invokes
 * the page's "updateLele" bridge handler.
 */
package com.zm.module.task.component

import android.content.Context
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

import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.Observer

import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.google.android.material.appbar.AppBarLayout
import com.bravavik.android.report.EventReporter
import com.bravavik.android.event.RefreshEvent
import com.bravavik.android.network.NetworkUtils
import com.umeng.analytics.MobclickAgent
import com.zm.common.TabFragment
import com.zm.common.utils.LogUtils
import com.zm.common.utils.PreloadWebView
import com.zm.module.task.R
import com.zm.module.task.component.helper.WVJBWebViewHelper.loadUrl
import com.zm.module.task.component.helper.WVJBWebViewHelper.refreshWebView
import com.zm.module.task.component.helper.WVJBWebViewHelper.registerHandler
import com.zm.module.task.component.helper.WVJBWebViewHelper.registerWebChromeClient
import com.zm.module.task.component.view.ProgressView

import entity.UserInfoEntity

import livedata.WxBindStateLiveData

import service.ITaskFragment

import wendu.webviewjavascriptbridge.WVJBWebView

/**
 * Tag shared by every log call in this fragment.
 */
private const val PAGE_LOG_TAG = "MODULE_ACTIVE_PAGE"

@Route(path = "/module_task/active")
class ActiveFragmentV2 : TabFragment(), ITaskFragment {

    /**
     * Filled in by the router; used both to load the page and to test, by substring, whether the
     * preloaded WebView already shows it.
     */
    @Autowired
    @JvmField
    var url = ""
    /**
     * Either the preloaded WebView or the layout's own one, chosen in onCreateView; callbacks that
     * may run earlier check isInitialized first.
     */
    private lateinit var webview: WVJBWebView
    /**
     * Kept for the fragment's lifetime, so later onCreateView calls return the same view tree
     * instead of inflating again.
     */
    private lateinit var groupView: ViewGroup
    /**
     * Stays true after the first onPageFinished, so later page loads do not call refresh again.
     */
    private var onFirstPageFinished = false
    /**
     * Passed to loadUrl: true for the layout WebView, the preloader's isReload flag when the
     * preloaded one is reused.
     */
    private var reload = true

    private val PERMISSIONS_REQUEST_CODE = 0x01
    /**
     * The retry tap only reports the event and, when connected, swaps the panel for the progress
     * bar and reloads; the WebView stays hidden until MyWebCromeClient sees progress 100.
     */
    private fun initClicks() {
        requireView().findViewById<View>(R.id.clNetError).setOnClickListener {
            EventReporter.report(
                "user_action",
                listOf(
                    "null",
                    "off_network_page_click",
                    "null",
                    "null"
                )
            )
            if (NetworkUtils.isConnected()) {
                requireView().findViewById<View>(R.id.clNetError).visibility = View.GONE
                view?.findViewById<ProgressView>(R.id.progressView)?.visibility =
                    View.VISIBLE
                refreshWebView(webview)
            } else {
                toast(R.string.tip_net_error)
            }
        }
    }

    private fun initWebView() {
        // Without a context nothing is configured, and loadUrl later runs on an unconfigured
        // WebView.
        if (context == null) return
        registerWebChromeClient(this, webview, MyWebCromeClient());
        val webSettings = webview.settings
        webSettings.allowFileAccess = true
        webSettings.setAppCacheEnabled(true)
        webSettings.cacheMode = WebSettings.LOAD_DEFAULT

        // Both onReceivedError overloads lead to showErrorView, so the older int-code callback and
        // the request-based one behave the same.
        registerHandler(
            this,
            webview,
            requireView().findViewById(R.id.root_view),
            object : WebViewClient() {
                override fun onPageFinished(view: WebView?, url: String?) {
                    super.onPageFinished(view, url)
                    LogUtils.tag(PAGE_LOG_TAG).d("onPageFinished thread=" + Thread.currentThread().name)
                    // Only the first finished page triggers refresh; the flag is set after the
                    // call.
                    if (!onFirstPageFinished) {
                        refresh()
                        onFirstPageFinished = true
                    }
                }

                override fun onReceivedError(
                    view: WebView?,
                    request: WebResourceRequest?,
                    error: WebResourceError?
                ) {
                    LogUtils.tag(PAGE_LOG_TAG).d("onReceivedError showErrorView1")
                    showErrorView();
                }

                override fun shouldInterceptRequest(
                    view: WebView?,
                    request: WebResourceRequest?
                ): WebResourceResponse? {
                    // Logs each request url; super returns null, so the WebView loads the resource
                    // itself.
                    LogUtils.tag(PAGE_LOG_TAG).d("shouldInterceptRequest url = " + request!!.url)
                    return super.shouldInterceptRequest(view, request)
                }

                override fun onReceivedError(
                    view: WebView?,
                    errorCode: Int,
                    description: String?,
                    failingUrl: String?
                ) {
                    LogUtils.tag(PAGE_LOG_TAG).d("onReceivedError showErrorView2")
                    showErrorView();
                }
            })
    }

    /**
     * Records the panel impression, then hides the WebView behind the error panel until a retry
     * and a complete load.
     */
    private fun showErrorView() {
        EventReporter.report(
            "user_action",
            listOf(
                "null",
                "off_network_page_show",
                "null",
                "null"
            )
        )
        requireView().findViewById<View>(R.id.clNetError).visibility = View.VISIBLE
        webview.visibility = View.GONE;
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        LogUtils.tag(PAGE_LOG_TAG).i("onActivityCreated")
        // Any emitted value reloads the page; the Boolean itself is ignored.
        RefreshEvent.observe(this, Observer<Boolean> {
            refreshWebView(webview)
        })

        WxBindStateLiveData.observe(this, Observer<UserInfoEntity> { userInfo ->
            if (lifecycle.currentState === Lifecycle.State.RESUMED) {
                val code = userInfo!!.errorCode
                // A null or non-zero errorCode counts as failure; its message is shown only while
                // the router's current location is this page.
                if (code == null || code != 0) {
                    if (router.currentLocation == "/module_task/active") {
                        toast(userInfo.errorMessage)
                    }
                } else {
                    refreshWebView(webview)
                    toast("绑定微信成功！")
                }
            }
        })
        var bundle = arguments
        // Settings and clients must be in place before loadUrl starts the load.
        initWebView()
        LogUtils.tag(PAGE_LOG_TAG).i("url = ${url}")
        loadUrl(webview, url, bundle, reload)

        if (bundle != null) {
            // A "no_bar" argument set to true hides the app bar; a missing bundle or key keeps it.
            if (bundle.getBoolean("no_bar", false)) {
                requireView().findViewById<View>(R.id.app_bar).visibility = View.GONE
            }
        }

        // A reused preloaded WebView at progress 100 starts with the bar hidden; a fresh layout
        // WebView at 0 shows it.
        requireView().findViewById<ProgressView>(R.id.progressView).visibility =
            if (webview.progress < 80) View.VISIBLE else View.GONE
        initClicks()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        LogUtils.tag(PAGE_LOG_TAG).i("onAttach")
    }

    /**
     * On pages under the given prefix the page's "clickBack" handler decides, and only a reply of
     * "0" leaves via router.back(); back is consumed either way. Other urls, or no WebView yet,
     * return false.
     */
    override fun onBackPressed(): Boolean {
        if (this::webview.isInitialized) {
            val webUrl = webview.url
            if (webUrl?.startsWith("https://h5.app.example") == true) {
                webview.callHandler("clickBack", null, object : WVJBWebView.WVJBResponseCallback<Any> {
                    override fun onResult(data: Any?) {
                        if (data == "0") {
                            router.back()
                        }
                    }
                })
                return true
            }
        }
        return false
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        // Inflated only on the first call; groupView and webview are reused afterwards.
        if (!this::groupView.isInitialized) {
            val view = inflater.inflate(R.layout.fragment_task_active_v2, container, false)
            //这个布局是fragment_task_active_v2, 不加载到parent视图  attachToRoot = false
            // 加载xml布局得到最外层的view,此view用于作为fragment的根视图被返回显示
            groupView = view as ViewGroup
            val layoutWebView = groupView.findViewById<WVJBWebView>(R.id.webview_real)
            // The preloader's WebView replaces the layout one only when its url contains this
            // fragment's url, e.g. a preloaded ".../active?a=1" matches url ".../active".
            webview = PreloadWebView.getInstance().getWebView(activity)!!
            webview?.let {
                // 预加载的webview已打开当前url时替换布局中的webview
                if (webview.url?.contains(url) == true) {
                    groupView.removeView(layoutWebView)
                    val lp = CoordinatorLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT
                    )
                    // Gives the swapped-in WebView the CoordinatorLayout behavior that places it
                    // below the AppBarLayout and scrolls with it.
                    lp.behavior = AppBarLayout.ScrollingViewBehavior()
                    groupView.addView(webview, lp)
                    reload = PreloadWebView.getInstance().isReload
                } else {
                    // Otherwise the layout's WebView is kept and the page always reloads.
                    webview = layoutWebView
                    reload = true
                }
            }
        }
        LogUtils.tag(PAGE_LOG_TAG).i("onCreateView")
        return groupView
    }

    override fun onDestroy() {
        super.onDestroy()
        if (this::webview.isInitialized) {
            // Released with the fragment, not its view: groupView is kept and is returned again,
            // webview and all, by onCreateView.
            webview.destroy()
        }
    }

    override fun onFragmentFirstVisible() {
        super.onFragmentFirstVisible()
        LogUtils.tag(PAGE_LOG_TAG).i("onFragmentFirstVisible")
    }

    override fun onPause() {
        super.onPause()
        // Pauses the WebView's extra processing while the fragment is paused; the analytics page
        // end pairs with the start in onResume.
        if (this::webview.isInitialized) {
            webview.onPause()
        }
        MobclickAgent.onPageEnd(ActiveFragmentV2::class.java.simpleName)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String?>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Results for other request codes are ignored; for this one the toast shows how many
        // permissions were asked.
        if (requestCode != PERMISSIONS_REQUEST_CODE) {
            return
        }
        toast(permissions.size.toString())
    }

    override fun onResume() {
        super.onResume()
        LogUtils.tag(PAGE_LOG_TAG).i("onResume")
        if (this::webview.isInitialized) {
            webview.onResume()
        }
        MobclickAgent.onPageStart(ActiveFragmentV2::class.java.simpleName)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        LogUtils.tag(PAGE_LOG_TAG).i("onViewCreated")
    }

    override fun onVisible() {
        super.onVisible()
        LogUtils.tag(PAGE_LOG_TAG).i("onVisible")
    }

    override fun refresh() {
        // Before onCreateView has set the WebView this only logs; afterwards it asks the page to
        // update through the "updateLele" handler.
        val init = this::webview.isInitialized
        LogUtils.tag(PAGE_LOG_TAG).i("refresh this::webview.isInitialized=${init}")
        if (this::webview.isInitialized) {
            webview.callHandler("updateLele")
        }
    }

    /**
     * Drives the progress bar from load progress and brings the WebView back after a successful
     * retry.
     */
    inner class MyWebCromeClient : WebChromeClient() {
        override fun onProgressChanged(view: WebView, newProgress: Int) {
            // At 100 the bar is hidden; any other value, e.g. 45, is drawn as the bar's progress.
            if (newProgress == 100) {
                this@ActiveFragmentV2.view?.findViewById<ProgressView>(R.id.progressView)?.visibility =
                    View.GONE
            } else {
                this@ActiveFragmentV2.view?.findViewById<ProgressView>(R.id.progressView)?.setProgress(
                    newProgress
                )
            }
            // The WebView is shown again only when it was hidden, the error panel has been
            // dismissed by a retry, and the load has finished.
            if(webview.visibility == View.GONE && requireView().findViewById<View>(R.id.clNetError).visibility == View.GONE && newProgress == 100){
                webview.visibility = View.VISIBLE
            }
            super.onProgressChanged(view, newProgress)
        }
    }

    /**
     * Fixed page name returned through getPageName.
     */
    override fun getPageName(): String = "ll_page"
}
