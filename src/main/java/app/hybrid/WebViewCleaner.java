/*
 * Tears down web views. destroy runs each module's clean, detaches the view from its parent and
 * destroys it. release drains the shared WebViewPool, destroys every cached view taken from
 * WebViewCache and clears CallbackRegistry.
 */
package app.hybrid;

import android.view.ViewGroup;
import android.view.ViewParent;

import com.pelronor.hybird.md.engine.bridge.MDModule;
import com.pelronor.hybird.md.engine.webview.MDWebview;

/**
 * webview的缓存清理与销毁
 */
public class WebViewCleaner {

    /**
     * 窗口关闭时移除它的缓存
     */
    public static void removeCache(String windowName) {
        WebViewCache.remove(windowName);
    }

    public static void destroy(MDWebview webview) {
        // Null is ignored, so callers can pass cache misses directly.
        if (webview == null) {
            return;
        }
        for (MDModule module : webview.getMdModleManager().getModules().values()) {
            module.clean();
        }
        // The view is detached before destroy so the parent layout no longer holds it.
        ViewParent parent = webview.getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(webview);
        }
        webview.removeAllViews();
        webview.destroy();
    }

    /**
     * activity销毁时清空webview池与缓存
     */
    public static void release() {
        WebViewPool pool = WebViewPool.instance;
        if (pool != null) {
            MDWebview webview;
            // poll returns null once the queue is empty, which ends the loop.
            while ((webview = pool.webViewQueue.poll()) != null) {
                destroy(webview);
            }
            // 池持有activity，下一个activity重新创建
            WebViewPool.instance = null;
        }
        for (MDWebview webview : WebViewCache.clear()) {
            destroy(webview);
        }
        CallbackRegistry.clear();
    }
}
