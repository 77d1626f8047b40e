/*
 * Four public string fields carried together. None has a default, so each is null until set.
 */
package com.pelronor.hybird.md.engine.entity;

/**
 * 回调信息：回调id、返回数据、错误信息，事件/组回调时的名称
 */
public class CallbackInfo {

	public String callbackId;
	public String data;
	public String error;
	public String name;

}
