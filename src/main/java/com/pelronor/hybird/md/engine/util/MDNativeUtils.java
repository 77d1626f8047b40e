/*
 * Collects device and app facts: a per-install identifier kept in private SharedPreferences and a
 * device id derived from ANDROID_ID. It also gives the OS version and model, SIM operator,
 * connection type, screen metrics and a css-px to pixel conversion. The per-install id is the
 * fallback when ANDROID_ID is empty.
 */
package com.pelronor.hybird.md.engine.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.util.UUID;

public class MDNativeUtils {

    private static final String UNIQUE_PREFS = "md_app_unique";
    private static final String UNIQUE_KEY = "unique";

    /**
     * 安装后第一次调用时生成，此后不变（卸载后重新生成）
     */
    public static synchronized String getAppUique(Context context) {
        SharedPreferences sp = context.getApplicationContext().getSharedPreferences(UNIQUE_PREFS, Context.MODE_PRIVATE);
        String unique = sp.getString(UNIQUE_KEY, null);
        if (unique == null) {
            unique = UUID.randomUUID().toString();
            sp.edit().putString(UNIQUE_KEY, unique).commit();
        }
        return unique;
    }

    /**
     * 设备id：由 ANDROID_ID 生成，取不到时用应用的唯一串
     */
    public static String getUUIDString(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // MDTextUtil.isEmpty also treats blank text and the literal "null" as missing.
        if (MDTextUtil.isEmpty(androidId)) {
            return getAppUique(context);
        }
        // nameUUIDFromBytes builds a name-based UUID, so the same ANDROID_ID always gives the same
        // string.
        return UUID.nameUUIDFromBytes(androidId.getBytes()).toString();
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getMoblileType() {
        return Build.MODEL;
    }

    /**
     * 运营商名称
     */
    public static String getOperator(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Without a telephony service the result is an empty string; otherwise it is the SIM
        // operator name, which may itself be empty.
        return tm == null ? "" : tm.getSimOperatorName();
    }

    /**
     * 网络类型：none wifi ethernet 2g 3g 4g unknown
     */
    public static String getConnectionType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // No active network, or one not yet connected, reports "none".
        if (info == null || !info.isConnected()) {
            return "none";
        }
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return "wifi";
            case ConnectivityManager.TYPE_ETHERNET:
                return "ethernet";
            case ConnectivityManager.TYPE_MOBILE:
                // Mobile subtypes map to generations, e.g. HSPAP gives "3g" and LTE gives "4g".
                // Subtypes not listed give "unknown".
                switch (info.getSubtype()) {
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                    case TelephonyManager.NETWORK_TYPE_CDMA:
                    case TelephonyManager.NETWORK_TYPE_1xRTT:
                    case TelephonyManager.NETWORK_TYPE_IDEN:
                        return "2g";
                    case TelephonyManager.NETWORK_TYPE_UMTS:
                    case TelephonyManager.NETWORK_TYPE_EVDO_0:
                    case TelephonyManager.NETWORK_TYPE_EVDO_A:
                    case TelephonyManager.NETWORK_TYPE_EVDO_B:
                    case TelephonyManager.NETWORK_TYPE_HSDPA:
                    case TelephonyManager.NETWORK_TYPE_HSUPA:
                    case TelephonyManager.NETWORK_TYPE_HSPA:
                    case TelephonyManager.NETWORK_TYPE_HSPAP:
                    case TelephonyManager.NETWORK_TYPE_EHRPD:
                        return "3g";
                    case TelephonyManager.NETWORK_TYPE_LTE:
                        return "4g";
                    default:
                        return "unknown";
                }
            // Other transports, such as bluetooth or VPN, report "unknown".
            default:
                return "unknown";
        }
    }

    public static int getScreenWidth(Context context) {
        // Physical pixel sizes from the current resources' display metrics.
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int getStatusBarHeight(Context context) {
        // Reads the platform's status_bar_height dimension by name; 0 when that resource is
        // absent.
        int resId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resId > 0 ? context.getResources().getDimensionPixelSize(resId) : 0;
    }

    /**
     * 页面的 css px（即 dp）转为屏幕像素
     */
    public static int parseCssPx(int cssPx, Context context) {
        // Delegates to DensityUtil.dip2px, treating the css px as dp.
        return DensityUtil.dip2px(context, cssPx);
    }
}
