/*
 * One emptiness test for text coming from pages, stricter than a plain null-or-length check.
 */
package com.pelronor.hybird.md.engine.util;

public class MDTextUtil {

    /**
     * null、空白串以及页面传来的 "null" 都算空
     */
    public static boolean isEmpty(String str) {
        if (str == null) {
            return true;
        }
        // Trimming first means "  null  " also counts as empty, while "Null" or "nul" do not.
        String s = str.trim();
        return s.length() == 0 || "null".equals(s);
    }
}
