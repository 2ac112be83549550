package com.zm.module.task.component.view;

import android.content.Context;
import android.util.AttributeSet;

import wendu.webviewjavascriptbridge.WVJBWebView;

/**
 * The app's X5-flavoured bridge WebView, built on the platform WebView through the bridge: its own
 * handler and callback types (a ZmX5 callback is also a WVJB one), the same handler table, and the
 * same entry for the page's script (callFromPage).
 */
public class ZmX5WebView extends WVJBWebView {
    public interface WVJBResponseCallback<T> extends WVJBWebView.WVJBResponseCallback<T> {
    }

    public interface WVJBHandler<T, R> {
        void handler(T data, WVJBResponseCallback<R> callback);
    }

    public ZmX5WebView(Context context) {
        super(context);
    }

    public ZmX5WebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public <T, R> void registerHandler(String name, WVJBHandler<T, R> handler) {
        // The cast gives the lambda the bridge's handler type, and callback::onResult turns the
        // bridge's callback into this class's callback type.
        super.registerHandler(name, (WVJBWebView.WVJBHandler<T, R>) (data, callback) -> handler.handler(data, callback::onResult));
    }
}
