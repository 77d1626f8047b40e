package com.pelronor.hybird.md.engine.util;

/**
 * 引擎默认颜色
 */
public class MDColors {
    // 标题栏默认背景色
    public static final String TITLEBAR_BACKGROUNDCOLOR = "#1E90FF";
}
