/*
 * Holds one pending callback id and web page name as shared static state. Each register overwrites
 * the pair and clear resets both to null, all under the class lock.
 */
package app.hybrid;

/**
 * 登记监听 appintent 事件的页面：appParam 变化时回调它
 */
public class CallbackRegistry {
    private static String callbackId;
    private static String callbackWebName;

    public static synchronized void register(String id, String webName) {
        callbackId = id;
        callbackWebName = webName;
    }

    public static synchronized void clear() {
        callbackId = null;
        callbackWebName = null;
    }

    public static synchronized String getCallbackId() {
        return callbackId;
    }

    public static synchronized String getCallbackWebName() {
        return callbackWebName;
    }
}
