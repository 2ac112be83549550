// Stand-in for WebViewJavascriptBridge's WVJBWebView (not served): a platform WebView with the bridge's handler
// table. callFromPage(...) is the page script's side of the bridge: it calls a registered handler by name and hands
// its reply back. Calls the app makes into the page are kept in pageCalls and answered by the page handlers a run
// registers with registerPageHandler (under Robolectric a WebView runs no script).
package wendu.webviewjavascriptbridge;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WVJBWebView extends WebView {
    public interface WVJBResponseCallback<T> {
        void onResult(T data);
    }

    public interface WVJBHandler<T, R> {
        void handler(T data, WVJBResponseCallback<R> callback);
    }

    /** The page's own handler, as its script registers it: the reply for the data. */
    public interface PageHandler {
        Object reply(Object data);
    }

    private final Map<String, WVJBHandler> handlers = new HashMap<>();
    private final Map<String, PageHandler> pageHandlers = new HashMap<>();
    /** Each call the app made into the page, in order: the handler name and its data. */
    public final List<Object[]> pageCalls = Collections.synchronizedList(new ArrayList<Object[]>());

    public WVJBWebView(Context context) {
        super(context);
        getSettings().setJavaScriptEnabled(true);
    }

    public WVJBWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setJavaScriptEnabled(true);
    }

    public <T, R> void registerHandler(String name, WVJBHandler<T, R> handler) {
        handlers.put(name, handler);
    }

    public void removeHandler(String name) {
        handlers.remove(name);
    }

    public boolean hasHandler(String name) {
        return handlers.containsKey(name);
    }

    public void callHandler(String name) {
        callHandler(name, null, null);
    }

    public void callHandler(String name, Object data) {
        callHandler(name, data, null);
    }

    /** Calls the page's handler [name]; its reply comes to callback on the main thread. */
    public <T> void callHandler(String name, Object data, WVJBResponseCallback<T> callback) {
        pageCalls.add(new Object[]{name, data});
        PageHandler page = pageHandlers.get(name);
        if (page == null) return;
        Object reply = page.reply(data);
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(() -> callback.onResult((T) reply));
        }
    }

    /** The page script's side: registers the page's handler [name]. */
    public void registerPageHandler(String name, PageHandler handler) {
        pageHandlers.put(name, handler);
    }

    /**
     * The page script's side: calls the app's handler [name] with data, as the page's
     * WebViewJavascriptBridge.callHandler does; the reply goes to callback. False when no such handler.
     */
    public boolean callFromPage(String name, Object data, WVJBResponseCallback<Object> callback) {
        WVJBHandler handler = handlers.get(name);
        if (handler == null) return false;
        handler.handler(data, callback != null ? callback : reply -> { });
        return true;
    }
}
