/*
 * Four public string fields with no defaults or behaviour, each null until set.
 */
package com.pelronor.hybird.md.engine.entity;

/**
 * config.json 中的应用信息
 */
public class AppInfo {

	public String id;
	public String appName;
	public String version;
	public String releaseTime;

}
