/*
 * Holds app-level settings as public fields. Status bar appearance and auto launch default to
 * true, full screen to false, and the rest to Java defaults; the whitelist stays a raw Gson array.
 */
package com.pelronor.hybird.md.engine.entity;

import com.google.gson.JsonArray;

public class AppSetting {
	
	public String appOrientation; // 应用的屏幕方向
	public boolean statusBarAppearance = true;
	public boolean showProgress; // true:显示进度条 false:不显示进度条
	public String appBackground; // 应用的背景色
	public String urlScheme; // 应用的urlScheme
	public String windowBackground;
	public boolean autoLaunch = true; // 是否自动跳转到默认的页面
	
	public JsonArray whitelist;
	
	public boolean debugMode; //debug模式
	
	public String frameBackground;
	
	public String querySchemes;
	
	public boolean fullScreen = false;

}
