/*
 * Five public fields, all null until set, including the buttons list.
 */
package com.pelronor.hybird.md.engine.entity;

import java.util.List;

public class UIPromptParam {

	public String title;

	public String msg;

	public String type; // 输入类型: text、password、number、email、url

	public String text; // 输入框默认值

	public List<String> buttons;

}
