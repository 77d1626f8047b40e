/*
 * Broadcasts a badge-count update for the app's launcher icon, naming the launcher activity by
 * package and class so that a launcher listening for this action can attach the number.
 */
package com.pelronor.hybird.md.engine.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

/**
 * 桌面图标角标
 */
public class BadgeUtil {

    /**
     * 发送角标广播，count为0时清除
     */
    public static void setBadgeCount(Context context, int count) {
        Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The launch intent's component supplies the package and class names put into the
        // broadcast extras.
        ComponentName component = launchIntent.getComponent();
        Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
        intent.putExtra("badge_count", count);
        intent.putExtra("badge_count_package_name", component.getPackageName());
        intent.putExtra("badge_count_class_name", component.getClassName());
        context.sendBroadcast(intent);
    }
}
