package com.pelronor.hybird.md.engine.util;

/**
 * 引擎默认颜色
 */
public class j {
    // 标题栏默认背景色
    public static final String k = "#1E90FF";
}
