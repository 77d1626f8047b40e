/*
 * Holds a title bar's text, colors, sizes and button images as mutable public fields with
 * defaults.
 */
package com.pelronor.hybird.md.engine.entity;

import com.pelronor.hybird.md.engine.util.MDColors;

public class TitleBar {
    public String title;//标题
    public String background= MDColors.TITLEBAR_BACKGROUNDCOLOR;//背景色
    public String textColor="#ffffff";//字体颜色
    public int textSize=16;//标题字体大小 sp
    /**
     * Both side labels default to 16, matching the title, but each can be changed separately.
     */
    public int leftTextSize=16;
    public int rightTextSize=16;
    public String leftText;
    public String rightText;
    public String leftImage;//返回按钮图片
    public String rightImage;//菜单按钮图片
    /**
     * Unlike the sizes above, both heights start at 0 unless set.
     */
    public int height;//导航栏高度
    public int statusBarHeight;
}
