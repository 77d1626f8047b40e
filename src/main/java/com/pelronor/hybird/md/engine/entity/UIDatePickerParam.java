package com.pelronor.hybird.md.engine.entity;

public class UIDatePickerParam {

	public String type; // date、time、date_time

	public String date; // 默认时间 yyyy-MM-dd HH:mm

	public String title;

}
