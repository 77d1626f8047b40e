/*
 * Public fields for one app version record. versionCode defaults to 0 and forceUpdate to false.
 */
package com.pelronor.hybird.md.engine.entity;

public class MDAppVersion {
    public String version;
    public int versionCode;
    public boolean forceUpdate;
    public String msg;
    public String downUrl;
    public String md5;
}
