/*
 * Builds the JSON reply for a SQL call from a status flag, a message and a JSON array string.
 */
package com.pelronor.hybird.md.engine.entity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

public class ExecuteSqlRes {

	private boolean status;

	private String msg;

	private String data; // 查询结果, JSON数组

	public void setStatus(boolean status) {
		this.status = status;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public void setData(String data) {
		this.data = data;
	}

	/**
	 * 返回给页面的JSON, data为查询出的行(列按查询的顺序)
	 */
	@Override
	public String toString() {
		// The ordered fastjson object keeps the keys in insertion order: status, msg, data.
		JSONObject json = new JSONObject(true);
		json.put("status", status);
		json.put("msg", msg);
		// The stored string is parsed back into JSON, so data nests as an array and not as a
		// quoted string. OrderedField keeps each row's columns in their text order. A null data is
		// put as null.
		json.put("data", data == null ? null : JSON.parse(data, Feature.OrderedField));
		return json.toJSONString();
	}

}
