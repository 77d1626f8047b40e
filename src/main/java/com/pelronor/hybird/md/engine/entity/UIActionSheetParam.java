/*
 * Four public fields with no defaults. buttons is null until a list is assigned.
 */
package com.pelronor.hybird.md.engine.entity;

import java.util.List;

public class UIActionSheetParam {

	public String title;

	public String cancelTitle;

	public String destructiveTitle;

	public List<String> buttons;

}
