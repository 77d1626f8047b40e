/*
 * One string key behind a getter and setter, null until set.
 */
package com.pelronor.hybird.md.engine.entity;

public class GetPrefsReq {

	private String key;

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

}
