/*
 * Shows a web page inside a bridge-enabled WebView and handles its loading progress, network
 * errors and back presses. The url comes from the router (defaulting to H5.FOOD_RECORD) and is
 * loaded once, on first visibility, along with the fragment arguments. Loading, errors and retries
 * share one state: the error panel and the WebView swap visibility. showErrorView hides the page
 * and shows the panel, refreshWebView hides the panel and reloads, and ProgressChromeClient shows
 * the page again when a load reaches 100 while the panel is still hidden. A back press is passed
 * to the page, which decides whether the fragment is popped.
 */
package com.zm.sport_zy.fragment.v2

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.Observer
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.google.android.material.appbar.AppBarLayout
import com.bravavik.android.event.RefreshEvent
import com.bravavik.android.network.NetworkUtils
import com.bravavik.android.report.EventReporter
import com.zm.module.task.component.view.ProgressView
import com.ys.module.mine.helper.BridgeRegisterHelper
import com.zm.common.BaseFragment
import com.zm.common.utils.LogUtils
import com.zm.module.walk.component.UserAgreementDialog
import com.zm.sport_zy.R
import configs.H5
import livedata.WxBindStateLiveData
import wendu.webviewjavascriptbridge.WVJBWebView

class FoodRecordFragment : BaseFragment() {

    /**
     * Filled in by the router when the fragment is created through a route with a url argument;
     * otherwise it keeps the food-record page address.
     */
    @Autowired
    @JvmField
    var url: String = H5.FOOD_RECORD

    private fun initWebView() {
        // Returns without touching the WebView when the fragment is not attached.
        if (context == null) {
            return
        }
        val webView: WVJBWebView = requireView().findViewById(R.id.webview)
        // Registers the bridge with a ProgressChromeClient, so load progress from this WebView
        // reaches the progress bar.
        BridgeRegisterHelper.register(this, webView, ProgressChromeClient())
        webView.getSettings().setAllowFileAccess(true)
        webView.getSettings().setAppCacheEnabled(true)
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT)
    }

    inner class ProgressChromeClient : WebChromeClient() {

        /**
         * Moves the bar while loading and hides it at 100. The fragment view is looked up on each
         * call and may be null if the view is gone before loading ends, so every lookup is
         * null-safe.
         */
        override fun onProgressChanged(view: WebView, newProgress: Int) {
            val fragmentView = this@FoodRecordFragment.view
            if (newProgress == 100) {
                fragmentView?.findViewById<ProgressView>(R.id.progressView)?.visibility = View.GONE
            } else {
                fragmentView?.findViewById<ProgressView>(R.id.progressView)?.setProgress(newProgress)
            }

            // 加载完成且没有显示错误页时，重新显示被隐藏的 webview
            if (fragmentView != null
                && fragmentView.findViewById<WVJBWebView>(R.id.webview)?.visibility == View.GONE
                && fragmentView.findViewById<View>(R.id.clNetError).visibility == View.GONE
                && newProgress == 100) {
                fragmentView.findViewById<WVJBWebView>(R.id.webview).visibility = View.VISIBLE
            }
            super.onProgressChanged(view, newProgress)
        }
    }

    /**
     * Reports that the offline panel was shown, then hides the WebView. It stays hidden until a
     * later load reaches 100 with the panel gone.
     */
    private fun showErrorView() {
        EventReporter.report("user_action", listOf("null", "off_network_page_show", "null", "null"))
        requireView().findViewById<View>(R.id.clNetError).visibility = View.VISIBLE
        requireView().findViewById<WVJBWebView>(R.id.webview).visibility = View.GONE
    }

    /**
     * 刷新web页面
     */
    fun refreshWebView() {
        // Hides the panel first, so the progress callback can show the WebView again once the
        // reload finishes.
        requireView().findViewById<View>(R.id.clNetError).visibility = View.GONE
        requireView().findViewById<ProgressView>(R.id.progressView)?.run {
            visibility = View.VISIBLE
        }
        BridgeRegisterHelper.reload(requireView().findViewById(R.id.webview))
    }

    private fun initClicks() {
        // Tapping the error panel retries only when a network is connected; otherwise it shows a
        // toast and the panel stays.
        requireView().findViewById<View>(R.id.clNetError).setOnClickListener {
            EventReporter.report("user_action", listOf("null", "off_network_page_click", "null", "null"))
            if (NetworkUtils.isConnected()) {
                refreshWebView()
            } else {
                toast(R.string.tip_net_error)
            }
        }
    }

    private var userAgreementDialog = UserAgreementDialog.newInstance()

    override fun onBackPressed(): Boolean {
        // This local url shadows the routed field. It is the page the WebView currently shows, not
        // the one it first loaded.
        val url = requireView().findViewById<WVJBWebView>(R.id.webview).url
        // Only pages under this H5 prefix handle back themselves; before the first page commits
        // the url is null and the press is left to the app. Returning true consumes the press
        // before the page answers. A reply of "0" pops this fragment, and any other reply keeps
        // the page.
        if (url != null && url.startsWith("https://h5.app.example")) {
            requireView().findViewById<WVJBWebView>(R.id.webview)
                .callHandler(
                    "clickBack",
                    null,
                    object : WVJBWebView.WVJBResponseCallback<Any> {
                        override fun onResult(data: Any?) {
                            if (data == "0") {
                                router.back()
                            }
                        }
                    })
            return true
        }
        return false
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        BridgeRegisterHelper.onActivityResult(requestCode, resultCode, data)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.fragment_web_view, container, false)

    override fun onDestroyView() {
        super.onDestroyView()
        requireView().findViewById<WVJBWebView>(R.id.webview)?.destroy()
    }

    override fun onFragmentFirstVisible() {
        super.onFragmentFirstVisible()
        // Any RefreshEvent, whatever its value, reloads the page.
        RefreshEvent.observe(this, Observer<Boolean> { refreshWebView() })
        WxBindStateLiveData.observe(this) {
            // Bind-result errors appear only while this fragment is resumed, and only when
            // errorCode is non-zero.
            if (lifecycle.currentState == Lifecycle.State.RESUMED) {
                if (it.errorCode != 0) {
                    snackbar(rootView, it.errorMessage)
                }
            }
        }
        // The same arguments are passed to the page load and read for the "no_bar" flag.
        val bundle = arguments
        initWebView()
        BridgeRegisterHelper.setWebViewClient(requireView().findViewById(R.id.webview),
            object : WebViewClient() {
                // This is the request-based overload of onReceivedError. It also fires for
                // failed sub-resources; only the page's own request swaps it for the error panel.
                override fun onReceivedError(
                    view: WebView?,
                    request: WebResourceRequest?,
                    error: WebResourceError?
                ) {
                    if (request?.isForMainFrame == true) showErrorView()
                }

                // The legacy overload has no request to check, so every error it reports shows the
                // panel.
                override fun onReceivedError(
                    view: WebView?,
                    errorCode: Int,
                    description: String?,
                    failingUrl: String?
                ) {
                    showErrorView()
                }
            })
        LogUtils.tag("h5-urlTrack").i(url)
        BridgeRegisterHelper.loadUrl(requireView().findViewById<WVJBWebView>(R.id.webview), url, bundle)
        // The app bar stays unless the arguments carry no_bar = true. With no arguments the bar
        // always shows.
        if (bundle != null && bundle.getBoolean("no_bar", false)) {
            requireView().findViewById<AppBarLayout>(R.id.app_bar).visibility = View.GONE
        }
        initClicks()
    }

    override fun onPause() {
        super.onPause()
        // Passes the fragment's pause and resume on to the WebView, so the page pauses and resumes
        // with it.
        requireView().findViewById<WVJBWebView>(R.id.webview)?.onPause()
    }

    override fun onResume() {
        super.onResume()
        requireView().findViewById<WVJBWebView>(R.id.webview)?.onResume()
    }

}
