/*
 * Holds a database name, a path and a SQL string behind plain getters and setters with no checks.
 * Every field is null until set.
 */
package com.pelronor.hybird.md.engine.entity;

public class ExecuteSqlReq {

	private String name; // 数据库名称

	private String path; // 数据库路径

	private String sql;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getSql() {
		return sql;
	}

	public void setSql(String sql) {
		this.sql = sql;
	}

}
