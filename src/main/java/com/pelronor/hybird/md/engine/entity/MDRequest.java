/*
 * Describes one network request as public fields. It defaults to "get", a timeout of 30, "json"
 * data type and "utf-8" charset, with headers, data and certificate held as fastjson objects.
 */
package com.pelronor.hybird.md.engine.entity;

import com.alibaba.fastjson.JSONObject;

public class MDRequest {
	
	public String url;
	
	public String method = "get";
	
	public JSONObject headers;
	
	public JSONObject data;	
	
	public int timeout = 30;
	
	public String dataType = "json";
	
	public String charset = "utf-8";
	
	public JSONObject certificate;
	
	public boolean returnAll;
	
	public boolean cache;
	
	public boolean report;
	
	public String tag;
	
	
	public MDRequest() {
		super();
	}

}
