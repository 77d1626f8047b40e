/*
 * Collects one request's parts before sending: value params, headers, file paths grouped by key
 * and an optional raw body. The getters return the live maps, so changes made through them affect
 * this object.
 */
package com.pelronor.hybird.md.engine.net;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * ajax 请求参数: 表单值, 请求头, 按 key 分组的文件路径, 字符串请求体
 */
public class RequestParam {
    private Map<String, String> reqValueParams = new HashMap<>();
    private Map<String, String> reqHeaders = new HashMap<>();
    private Map<String, Set<String>> reqFileParams = new HashMap<>();
    private String bodyStr;

    public void addValueParam(String key, String value) {
        // A repeated key replaces the earlier value, and the same holds for headers.
        reqValueParams.put(key, value);
    }

    public void addHeader(String key, String value) {
        reqHeaders.put(key, value);
    }

    public void addFileParam(String key, String filePath) {
        Set<String> paths = reqFileParams.get(key);
        if (paths == null) {
            // LinkedHashSet keeps paths in the order they were added and drops a repeated path.
            // Example: adding a, b and a under one key leaves [a, b].
            paths = new LinkedHashSet<>();
            reqFileParams.put(key, paths);
        }
        paths.add(filePath);
    }

    public void setBodyStr(String bodyStr) {
        this.bodyStr = bodyStr;
    }

    public String getBodyStr() {
        return bodyStr;
    }

    public Map<String, String> getReqValueParams() {
        return reqValueParams;
    }

    public Map<String, String> getReqHeaders() {
        return reqHeaders;
    }

    public Map<String, Set<String>> getReqFileParams() {
        return reqFileParams;
    }
}
