/*
 * Converts CSS-style colour text into an Android colour int and applies it as a view background;
 * blank or "null" text leaves the background unchanged.
 */
package com.pelronor.hybird.md.engine.util;

import android.graphics.Color;
import android.view.View;

public class MDViewUtil {

    /**
     * 解析css颜色：#rgb #rrggbb #aarrggbb rgb(r,g,b) rgba(r,g,b,a) 以及颜色名
     */
    public static int parseColor(String color) {
        String c = color.trim();
        if (c.startsWith("rgb")) {
            // The text between the first "(" and ")" is split on commas, e.g. "rgba(255, 0, 0,
            // 0.5)" gives r 255, g 0, b 0.
            String[] parts = c.substring(c.indexOf('(') + 1, c.indexOf(')')).split(",");
            int r = Integer.parseInt(parts[0].trim());
            int g = Integer.parseInt(parts[1].trim());
            int b = Integer.parseInt(parts[2].trim());
            // CSS alpha 0..1 is scaled to 0..255 with rounding, so 0.5 gives (int)(127.5 + 0.5) =
            // 128. With no fourth part the colour is opaque (255).
            int a = parts.length > 3 ? (int) (Float.parseFloat(parts[3].trim()) * 255 + 0.5f) : 255;
            return Color.argb(a, r, g, b);
        }
        if (c.startsWith("#") && c.length() == 4) {
            // #rgb -> #rrggbb
            c = "#" + c.charAt(1) + c.charAt(1) + c.charAt(2) + c.charAt(2) + c.charAt(3) + c.charAt(3);
        }
        // Six- and eight-digit hex and colour names are handled by Color.parseColor, which throws
        // IllegalArgumentException for text it cannot read.
        return Color.parseColor(c);
    }

    /**
     * 用css颜色设置背景
     */
    public static void setViewBackground(View view, String background) {
        if (MDTextUtil.isEmpty(background)) {
            return;
        }
        view.setBackgroundColor(parseColor(background));
    }
}
