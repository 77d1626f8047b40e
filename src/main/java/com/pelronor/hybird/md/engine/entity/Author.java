/*
 * Three public string fields with no logic, each null until assigned.
 */
package com.pelronor.hybird.md.engine.entity;

/**
 * config.json 中的作者信息
 */
public class Author {

	public String name;
	public String email;
	public String href;

}
