package com.pelronor.hybird.md.engine.entity;

/**
 * md.download 的参数
 */
public class MDDownload {
    public String url;
    // 保存路径, fs:// 路径
    public String savePath;
    // 是否回调下载进度
    public boolean report;
}
