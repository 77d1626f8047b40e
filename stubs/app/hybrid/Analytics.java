/*
 * Stand-in for the client of the analytics service MDActivity reports to. It sends nothing
 * anywhere (never to the address MDActivity passes to init): it keeps the session times in memory
 * and, in debug mode, writes them to the log. Own code written from MDActivity's calls.
 */
package app.hybrid;

import android.content.Context;
import android.util.Log;

public class Analytics {
    private static final String TAG = "Analytics";
    private static String serverUrl;
    private static String appKey;
    private static boolean debugMode;
    private static long startTime;

    public static void init(Context context, String url, String key) {
        serverUrl = url;
        appKey = key;
        if (debugMode) {
            Log.d(TAG, "init " + context.getPackageName() + " key=" + appKey + " (not sent to " + serverUrl + ")");
        }
    }

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    // 会话开始
    public static void trackStart(Context context) {
        startTime = System.currentTimeMillis();
        if (debugMode) {
            Log.d(TAG, "start " + context.getClass().getName());
        }
    }

    // 会话结束, 记录时长
    public static void trackEnd(Context context) {
        long duration = startTime > 0 ? System.currentTimeMillis() - startTime : 0;
        startTime = 0;
        if (debugMode) {
            Log.d(TAG, "end " + context.getClass().getName() + " " + duration + "ms");
        }
    }
}
