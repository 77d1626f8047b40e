/*
 * Groups the parsed app configuration, keeping the third-party SDK config as an unparsed Gson
 * object.
 */
package com.pelronor.hybird.md.engine.entity;

import com.google.gson.JsonObject;

public class ConfigInfo {

	public AppInfo appInfo;
	public Author author;
	public AppSetting appSetting;
	public String defaultSrc;
	public JsonObject thirdPartySDKConfig;

}
