package com.pelronor.hybird.md.engine.entity;

/**
 * 页面加载进度的显示方式
 */
public class MDProgress {

	public String type; // circle:加载对话框 progressbar:顶部进度条
	public String text; // 加载对话框的文字
	public String color = "#45C01A"; // 进度条颜色

}
