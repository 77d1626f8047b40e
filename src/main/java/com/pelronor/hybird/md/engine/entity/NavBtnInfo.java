package com.pelronor.hybird.md.engine.entity;

/**
 * 导航栏按钮
 */
public class NavBtnInfo {

	public String type = "text"; // img:图片按钮 其它:文字按钮
	public String imgType = ""; // back more add
	public String text;

}
