/*
 * Public fields only. duration defaults to 0, and msg and location to null.
 */
package com.pelronor.hybird.md.engine.entity;

public class UIToastParam {

	public String msg;

	public int duration; // 显示时长(毫秒)

	public String location; // top、middle、bottom

}
