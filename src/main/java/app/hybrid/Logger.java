/*
 * Writes debug logs to logcat. log runs String.format only when arguments are given, so a format
 * string passed alone is printed unchanged.
 */
package app.hybrid;

import android.util.Log;

/**
 * 引擎日志
 */
public class Logger {
    private static final String TAG = "MDEngine";

    public static void log(String format, Object... args) {
        String msg = args.length == 0 ? format : String.format(format, args);
        Log.d(TAG, String.valueOf(msg));
    }

    public static void logWithTag(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }
}
