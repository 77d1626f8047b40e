/*
 * Reads and sets screen brightness for an activity window, falling back to the system setting when
 * the window has no override.
 */
package com.pelronor.hybird.md.engine.util;

import android.app.Activity;
import android.content.Context;
import android.provider.Settings;
import android.view.WindowManager;

/**
 * 屏幕亮度
 */
public class MDBrightnessUtil {

    /**
     * 当前亮度(0-255)：页面窗口设置过的亮度，否则系统亮度
     */
    public static int getScreenBrightness(Context context) {
        if (context instanceof Activity) {
            float windowBrightness = ((Activity) context).getWindow().getAttributes().screenBrightness;
            // A negative window value (the default -1) means no override, so the system setting is
            // read instead. An override of 0.5 gives Math.round(127.5) = 128.
            if (windowBrightness >= 0) {
                return Math.round(windowBrightness * 255);
            }
        }
        // 255 is returned if the system setting cannot be read.
        return Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 255);
    }

    /**
     * 设置当前页面窗口的亮度
     *
     * @param value 0-1
     */
    public static void setScreenBrightness(Activity activity, float value) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        // Only this activity's window changes; a negative value hands control back to the system
        // brightness.
        lp.screenBrightness = value;
        activity.getWindow().setAttributes(lp);
    }
}
