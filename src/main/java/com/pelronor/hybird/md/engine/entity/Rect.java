package com.pelronor.hybird.md.engine.entity;

/**
 * frame/frameGroup 的位置和大小（css px），0 表示默认
 */
public class Rect {

	public int x;
	public int y;
	public int w; // 0:充满父组件
	public int h; // 0:充满父组件
	public int marginTop;
	public int marginLeft;
	public int marginBottom;
	public int marginRight;

}
