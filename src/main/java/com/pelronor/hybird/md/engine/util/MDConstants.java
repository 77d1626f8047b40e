package com.pelronor.hybird.md.engine.util;

import android.database.sqlite.SQLiteDatabase;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class MDConstants {

    // widget 的来源，由 MDConfigLoad.checkVersion 设置
    public static boolean PATH_REALSE = true; // assets/widget.zip 解压后的发布版
    public static boolean PATH_MODULE = false; // assets/widget 目录
    public static boolean PATH_LOADER = false; // loader：sd卡上同步的 widget
    public static boolean ISAPPLOADER = false;

    // frame 默认背景色：透明
    public static final String FRAME_BACKGROUNDCOLOR = "#00000000";

    // 是否设置过屏幕方向
    public static boolean ORIENTATION = false;
    // window 名称 -> 屏幕方向，"appOrientation" 为应用默认方向（MDMainActivity 按 config 设置）
    public static HashMap<String, Integer> orientationMap = new HashMap<>();

    // scrolltotop / scrolltobottom 事件的阈值
    public static int THRESHOLDTOP = 0;
    public static int THRESHOLDBOTTOM = 0;

    // 只能由原生发出的事件，页面不能通过 sendEvent 发送
    public static final List<String> SYSTEMEVENTES = Arrays.asList("resume", "pause", "keyback", "keymenu",
            "scrolltotop", "scrolltobottom", "navleftclicked", "navrightclicked", "appintent");

    // 打开的数据库：名称 -> 数据库
    public static HashMap<String, SQLiteDatabase> dbMap = new HashMap<>();
}
