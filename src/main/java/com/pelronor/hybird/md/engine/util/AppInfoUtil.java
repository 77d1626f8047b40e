/*
 * Reads package-level facts: values from the application's manifest meta-data, and an MD5
 * fingerprint of the app's first signing certificate. Failures are printed and turned into null
 * for meta-data or an empty string for the signature, rather than thrown.
 */
package com.pelronor.hybird.md.engine.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.security.MessageDigest;

public class AppInfoUtil {

    /**
     * AndroidManifest.xml 中 application 的 meta-data，没有时为 null
     */
    public static String getMdKey(Context context, String key) {
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (ai.metaData != null && ai.metaData.containsKey(key)) {
                // String.valueOf turns non-string meta-data values, such as numbers or booleans,
                // into text.
                return String.valueOf(ai.metaData.get(key));
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    // 统计用的应用key
    public static String getMdAppKey(Context context) {
        return getMdKey(context, "MDAppKey");
    }

    /**
     * 签名证书的 md5（小写十六进制），取不到时为空串
     */
    public static String getSignMD5(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            if (info.signatures == null || info.signatures.length == 0) {
                return "";
            }
            // Only the first signature is hashed; MD5 yields 16 bytes, which become 32 hex
            // characters.
            byte[] digest = MessageDigest.getInstance("MD5").digest(info.signatures[0].toByteArray());
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff keeps each byte in 0..255 so it prints as exactly two hex
                // digits, e.g. -1 becomes "ff".
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
