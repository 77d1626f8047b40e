/*
 * Looks up resource ids by name in the app's own package. The application context comes from
 * MDApplication, so callers need no Context.
 */
package com.pelronor.hybird.md.engine.util;

import android.content.Context;

import com.pelronor.hybird.md.engine.context.MDApplication;

/**
 * 按名称取应用的资源id，没有时为0
 */
public class MDResourcesUtil {

    public static int getResAnimID(String name) {
        return getResID(name, "anim");
    }

    public static int getResDrawableID(String name) {
        return getResID(name, "drawable");
    }

    public static int getResRawID(String name) {
        return getResID(name, "raw");
    }

    private static int getResID(String name, String type) {
        Context context = MDApplication.getContext();
        // name is the bare resource name without type or package, e.g. "icon" for a drawable named
        // icon.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
