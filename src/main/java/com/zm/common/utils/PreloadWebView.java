package com.zm.common.utils;

import android.content.MutableContextWrapper;

import androidx.fragment.app.FragmentActivity;

import wendu.webviewjavascriptbridge.WVJBWebView;

/**
 * Keeps one bridge WebView made ahead of the page that shows it. A page adopts it when it already
 * holds the page's url; isReload tells whether that page then loads it again.
 */
public class PreloadWebView {
    private static final PreloadWebView instance = new PreloadWebView();
    private WVJBWebView webView;
    /**
     * Starts true, and nothing in this class changes it.
     */
    private boolean reload = true;

    public static PreloadWebView getInstance() {
        return instance;
    }

    public boolean isReload() {
        return reload;
    }

    /** The kept WebView, made on first use in the activity's context. */
    public WVJBWebView getWebView(FragmentActivity activity) {
        // Without an activity the current view is returned as it is, possibly null, and none is
        // made.
        if (activity == null) return webView;
        if (webView == null) webView = new WVJBWebView(new MutableContextWrapper(activity));
        ((MutableContextWrapper) webView.getContext()).setBaseContext(activity);
        return webView;
    }
}
