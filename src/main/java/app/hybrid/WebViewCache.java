/*
 * Caches web views in a two-level map: the outer key is the previous window name and the inner key
 * is the view name. Every method locks the class. remove drops a closing window's group and any
 * view whose window tag matches, and clear hands every view back for destruction.
 */
package app.hybrid;

import android.text.TextUtils;

import com.pelronor.hybird.md.engine.webview.MDWebview;
import com.pelronor.hybird.md.engine.window.MDWindow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * webview缓存，key：上一个窗口名 + 名称
 */
public class WebViewCache {
    /**
     * remove prunes inner maps that become empty, so any outer key present holds at least one
     * entry.
     */
    private static final HashMap<String, HashMap<String, MDWebview>> cache = new HashMap<>();

    public static synchronized MDWebview get(String pre, String name) {
        HashMap<String, MDWebview> views = cache.get(pre);
        return views == null ? null : views.get(name);
    }

    public static synchronized void put(String pre, String name, MDWebview webview) {
        HashMap<String, MDWebview> views = cache.get(pre);
        if (views == null) {
            views = new HashMap<>();
            cache.put(pre, views);
        }
        views.put(name, webview);
    }

    /**
     * 移除窗口相关的缓存：属于该窗口的webview，以及从它打开的webview
     */
    public static synchronized void remove(String windowName) {
        // Example: remove("a") drops the group keyed "a", then scans group "b" and deletes the
        // views whose window tag is "a". If "b" becomes empty, it is dropped too.
        cache.remove(windowName);
        Iterator<HashMap<String, MDWebview>> groups = cache.values().iterator();
        while (groups.hasNext()) {
            HashMap<String, MDWebview> views = groups.next();
            Iterator<MDWebview> it = views.values().iterator();
            while (it.hasNext()) {
                // Views that have no window are kept.
                MDWindow window = it.next().getMDWindow();
                if (window != null && TextUtils.equals(windowName, window.getTag())) {
                    // Removing through the iterator avoids a ConcurrentModificationException
                    // during the scan.
                    it.remove();
                }
            }
            if (views.isEmpty()) {
                groups.remove();
            }
        }
    }

    /**
     * 取出并清空全部缓存
     */
    public static synchronized List<MDWebview> clear() {
        List<MDWebview> all = new ArrayList<>();
        for (HashMap<String, MDWebview> views : cache.values()) {
            all.addAll(views.values());
        }
        // The views are collected first, because after clear the map no longer reaches them.
        cache.clear();
        return all;
    }
}
