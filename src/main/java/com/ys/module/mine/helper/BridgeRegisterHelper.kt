package com.ys.module.mine.helper

import android.content.Intent
import android.os.Bundle
import android.webkit.WebChromeClient
import android.webkit.WebViewClient
import androidx.fragment.app.Fragment
import com.zm.module.task.component.helper.WVJBWebViewHelper
import wendu.webviewjavascriptbridge.WVJBWebView

/**
 * The mine module's name for the H5 bridge set-up: each call hands on to the task module's
 * WVJBWebViewHelper.
 */
object BridgeRegisterHelper {
    fun register(fragment: Fragment, webView: WVJBWebView, chromeClient: WebChromeClient) =
        WVJBWebViewHelper.registerWebChromeClient(fragment, webView, chromeClient)

    fun setWebViewClient(webView: WVJBWebView, client: WebViewClient) {
        webView.webViewClient = client
    }

    /**
     * Always passes false as the helper's last argument, so callers here can't change it.
     */
    fun loadUrl(webView: WVJBWebView, url: String, args: Bundle?) = WVJBWebViewHelper.loadUrl(webView, url, args, false)

    fun reload(webView: WVJBWebView) = WVJBWebViewHelper.refreshWebView(webView)

    /** No bridge handler of these pages waits for another activity's result. */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {}
}
