/*
 * Gives pages one shared key-value store. getInstance builds it lazily with double-checked locking
 * on the volatile field and backs it with an MDSharedPreference over the application context.
 * Every method forwards to that KeyValueStore.
 */
package app.hybrid;

import com.pelronor.hybird.md.engine.context.MDApplication;
import com.pelronor.hybird.md.engine.util.MDSharedPreference;

/**
 * 页面的key-value缓存(setPrefs/getPrefs/removePrefs), 加密保存
 */
public class PrefsStore {

    private static volatile PrefsStore instance;

    private KeyValueStore store;

    private PrefsStore(KeyValueStore store) {
        this.store = store;
    }

    public static PrefsStore getInstance() {
        if (instance == null) {
            synchronized (PrefsStore.class) {
                if (instance == null) {
                    // This is built once, so MDApplication.getContext() must already be available
                    // at the first call.
                    instance = new PrefsStore(new MDSharedPreference(MDApplication.getContext()));
                }
            }
        }
        return instance;
    }

    public boolean put(String key, String value) {
        return store.put(key, value);
    }

    public String get(String key) {
        return store.get(key);
    }

    public boolean remove(String key) {
        return store.remove(key);
    }

    public boolean clear() {
        return store.removeAll();
    }
}
