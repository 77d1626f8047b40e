/*
 * Plain fields for one module entry. Both lists stay null until assigned, and global defaults to
 * false.
 */
package com.pelronor.hybird.md.engine.entity;

import java.util.ArrayList;

/**
 * res/raw/module.json 中的一个自定义模块
 */
public class ModuleInfo {

	public String className;
	public String name;
	public ArrayList<String> methods;
	public boolean global;
	public String launchClassMethod;
	public ArrayList<String> syncMethods;

}
