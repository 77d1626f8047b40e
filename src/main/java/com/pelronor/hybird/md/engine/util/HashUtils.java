/*
 * Hashes a string with a named MessageDigest algorithm and returns lowercase hex, or null if the
 * algorithm is unknown or any other error occurs.
 */
package com.pelronor.hybird.md.engine.util;

import java.security.MessageDigest;

public class HashUtils {

    /**
     * 计算文本的摘要, 返回小写十六进制
     *
     * @param text
     * @param algorithm 如 "MD5"
     */
    public static String getHash(String text, String algorithm) {
        try {
            MessageDigest digest = MessageDigest.getInstance(algorithm);
            // The text is encoded as UTF-8 first, so the same string hashes the same whatever the
            // device's default charset.
            byte[] bytes = digest.digest(text.getBytes("UTF-8"));
            StringBuilder builder = new StringBuilder();
            for (byte b : bytes) {
                builder.append(String.format("%02x", b & 0xff));
            }
            return builder.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
