/*
 * Switches the status bar's text and icons between light and dark by toggling
 * SYSTEM_UI_FLAG_LIGHT_STATUS_BAR on the decor view. The first overload detects the system type
 * once and returns it, so callers pass it back on later calls. Below Android 6.0 the type is 0 and
 * the calls change nothing.
 */
package com.pelronor.hybird.md.engine.util;

import android.app.Activity;
import android.os.Build;
import android.view.View;

/**
 * 状态栏文字、图标颜色（6.0以上）
 * 与页面的style一致：light 白色文字、图标，dark 黑色文字、图标
 */
public class StatusBarUtils {
    //系统类型：0 不支持，3 android6.0以上
    private static final int TYPE_ANDROID_M = 3;

    /**
     * 设置白色文字、图标
     *
     * @return 系统类型，供后续切换使用
     */
    public static int StatusBarLightMode(Activity activity) {
        int type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? TYPE_ANDROID_M : 0;
        StatusBarLightMode(activity, type);
        return type;
    }

    /**
     * 已知系统类型时，设置白色文字、图标
     */
    public static void StatusBarLightMode(Activity activity, int type) {
        if (type == TYPE_ANDROID_M) {
            View decorView = activity.getWindow().getDecorView();
            // Clearing the light-status-bar flag gives white icons while every other system UI
            // flag is kept.
            decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

    /**
     * 已知系统类型时，设置黑色文字、图标
     */
    public static void StatusBarDarkMode(Activity activity, int type) {
        if (type == TYPE_ANDROID_M) {
            View decorView = activity.getWindow().getDecorView();
            // Setting the flag gives dark icons; OR-ing keeps the other flags, such as fullscreen
            // or layout options.
            decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }
}
