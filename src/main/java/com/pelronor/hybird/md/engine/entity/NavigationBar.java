/*
 * Adds left and right button fields to TitleBar. Both stay null until set.
 */
package com.pelronor.hybird.md.engine.entity;

/**
 * window 的原生导航栏：标题、颜色沿用 TitleBar，加左右按钮
 */
public class NavigationBar extends TitleBar {

	public NavBtnInfo leftBtn;
	public NavBtnInfo rightBtn;

}
