package com.pelronor.hybird.md.engine.util;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;

import com.pelronor.hybird.md.engine.context.MDApplication;
import com.pelronor.hybird.md.engine.entity.ConfigInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

import app.hybrid.Logger;

public class MDModlueUtil {
    public static View PHOTOBROWSER_VIEW = null;
    public static final String URL_WIDGET_SECUREME = "wgt://";
    public static final String URL_FILE_SECUREME = "fs://";
    public static final String URL_CACHE_SECUREME = "cache://";

    public MDModlueUtil() {
    }

    public static int parseCssPx(int cssPx, Context context) {
        return MDNativeUtils.parseCssPx(cssPx, context);
    }

    public static int parseCssColor(String color) {
        return MDViewUtil.parseColor(color);
    }

    public static String getRealFsPath(String path, Context context) {
        return path.startsWith("fs://")?MDFileUtil.getAppSdcardPath() + File.separator + MDWebPathUtil.getFsPath(path):null;
    }

    public static String getRealCachePath(String path, Context context) {
        return path.startsWith("cache://")?context.getCacheDir().getPath() + File.separator + MDWebPathUtil.getCachePath(path):null;
    }

    /**
     * These overloads take a path without a scheme and only prefix the base directory.
     */
    public static String getRealCachePath(String path) {
        return MDApplication.getContext().getCacheDir().getPath() + File.separator + path;
    }

    public static String getRealFsPath(String path) {
        return MDFileUtil.getAppSdcardPath() + File.separator + path;
    }

    public static String getRealWgtPath(String path) {
        return MDWebPathUtil.getWgtPath(path);
    }

    public static String getRealFilePath(String path, Context context) {
        byte type = -1;
        int index = path.indexOf("://");
        if(index > 0) {
            String scheme = path.substring(0, index + "://".length());
            String subPath = path.substring(index + "://".length(), path.length());
            switch(scheme) {
                case "wgt://":
                    type = 1;
                    break;
                case "cache://":
                    type = 3;
                    break;
                case "fs://":
                    type = 0;
                    break;
                case "file://":
                    type = 2;
                    break;
                default:
                    break;
            }

            switch(type) {
                case 0:
                    path = getRealFsPath(subPath);
                    break;
                case 1:
                    path = MDWebPathUtil.getRemoveSecuremeWgtPath(subPath);
                    break;
                case 2:
                    path = getFileSecuremePath(path);
                    break;
                case 3:
                    path = getRealCachePath(subPath);
                    break;
                default:
                    break;
            }
        }

        return path;
    }

    public static String getFileSecuremePath(String path) {
        return MDWebPathUtil.getFileSecuremePath(path);
    }

    /**
     * Returns null for http and https, for files that do not exist, and when opening fails,
     * because exceptions are logged and swallowed. The caller owns any returned stream and must
     * close it.
     */
    public static InputStream getPathStream(String path, Context context) {
        InputStream is = null;

        try {
            if(path.startsWith("fs://")) {
                String realFsPath = getRealFsPath(path, context);
                is = !TextUtils.isEmpty(realFsPath)?new FileInputStream(new File(realFsPath)):null;
            } else if(path.startsWith("cache://")) {
                String realCachePath = getRealCachePath(path, context);
                if(!TextUtils.isEmpty(realCachePath)) {
                    is = new FileInputStream(new File(realCachePath));
                }
            } else if(path.startsWith("wgt://")) {
                String realWgtPath = getRealWgtPath(path);
                // In module mode the widget files are read from the widget asset folder; otherwise
                // the resolved wgt path is opened as a file.
                if(MDConstants.PATH_MODULE) {
                    if(!TextUtils.isEmpty(realWgtPath)) {
                        is = context.getAssets().open("widget" + File.separator + realWgtPath);
                    }
                } else {
                    is = new FileInputStream(new File(realWgtPath));
                }
            } else if(!path.startsWith("http://") && !path.startsWith("https://")) {
                if(path.startsWith("file://")) {
                    String fileSecuremePath = getFileSecuremePath(path);
                    if(MDConstants.PATH_MODULE && path.startsWith("file:///android_asset/")) {
                        if(!TextUtils.isEmpty(fileSecuremePath)) {
                            is = context.getAssets().open("widget" + File.separator + fileSecuremePath);
                        }
                    } else {
                        File file = new File(fileSecuremePath);
                        if(file.exists()) {
                            is = new FileInputStream(file);
                        }
                    }
                } else {
                    // A path with no recognised scheme is treated as a plain file path.
                    File plainFile = new File(path);
                    if(plainFile.exists()) {
                        is = new FileInputStream(new File(path));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return is;
    }

    /**
     * Returns the JSON text of the entry named key inside thirdPartySDKConfig, or null for an
     * empty key or a missing entry. Calling it triggers and caches the config load if that has not
     * happened yet.
     */
    public static String getThirdConfigInfo(String key, Context context) {
        String result = null;
        if(!TextUtils.isEmpty(key)) {
            ConfigInfo info = MDConfigLoad.loadConfigInfo(context);
            if(info.thirdPartySDKConfig != null && info.thirdPartySDKConfig.has(key)) {
                result = info.thirdPartySDKConfig.getAsJsonObject(key).toString();
            }
        }

        return result;
    }

    public static void log(String message) {
        Logger.log(message);
    }

    private static boolean isAppForeground = false;

    public static boolean isAppForeground() {
        return isAppForeground;
    }

    public static void setAppForeground(boolean isAppForeground) {
        MDModlueUtil.isAppForeground = isAppForeground;
    }

    /**
     * Goes through LocalBroadcastManager, so only receivers registered with it in this process get
     * the event; the name and data travel as the extras event and eventData.
     */
    public static void sendEvent(String event, String eventData, Context context) {
        Intent intent = new Intent("com.pelronor.gloable.event");
        intent.putExtra("event", event);
        intent.putExtra("eventData", eventData);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
}
