/*
 * Keeps a queue of pre-built MDWebview instances so a window can take one without waiting for
 * construction. obtain hands out a pooled view, or builds one on the spot, binds it to the window
 * and schedules a refill. Refills run on the main looper and top the queue back up to five.
 * setActivity has to be called before the first posted refill runs, because every view is built
 * with the stored activity.
 */
package app.hybrid;

import android.os.Handler;
import android.os.Looper;

import com.pelronor.hybird.md.engine.webview.MDWebview;
import com.pelronor.hybird.md.engine.window.MDActivity;
import com.pelronor.hybird.md.engine.window.MDWindow;

import java.util.concurrent.ConcurrentLinkedQueue;

public class WebViewPool {
    private static int POOL_SIZE = 5;
    static WebViewPool instance;
    MDActivity activity;
    ConcurrentLinkedQueue<MDWebview> webViewQueue = new ConcurrentLinkedQueue<>();
    Handler handler = new Handler(Looper.getMainLooper());

    public WebViewPool() {
        refill();
    }

    public static WebViewPool getInstance() {
        if (instance == null) {
            synchronized (WebViewPool.class) {
                if (instance == null) {
                    instance = new WebViewPool();
                }
            }
        }
        return instance;
    }

    public void setActivity(MDActivity activity) {
        this.activity = activity;
    }

    /**
     * Example: with 5 views queued, obtain polls one, leaving 4, and the posted refill adds 1.
     * With an empty queue, the view is built synchronously and the refill later adds 5.
     */
    public MDWebview obtain(MDWindow window) {
        MDWebview webview;
        if (webViewQueue.size() != 0) {
            webview = webViewQueue.poll();
        } else {
            webview = createWebView();
        }
        webview.setMDWindow(window);
        refill();
        return webview;
    }

    /**
     * 填充
     */
    private void refill() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The size is read inside the posted task, so several refills queued back to back
                // each fill only what is still missing.
                int size = webViewQueue.size();
                for (int i = 0; i < POOL_SIZE - size; i++) {
                    webViewQueue.add(createWebView());
                }
            }
        });
    }

    private MDWebview createWebView() {
        return new MDWebview(activity);
    }
}
