/*
 * Turns an error code and message into the JSON error string handed to a page's ajax callback.
 */
package com.pelronor.hybird.md.engine.net;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;

/**
 * ajax 失败时交给页面回调的错误信息:
 * {"code": 0 连接错误(含取消) / 1 超时 / 2 服务器返回错误状态, "statusCode": HTTP 状态码 (无则 0), "msg": 错误信息}
 */
public class MDRequestError {
    public static final int CONNECT_ERROR = 0;
    public static final int TIME_OUT = 1;
    public static final int SERVER_ERROR = 2;

    public static String decodeErrorInfo(int errorCode, String errorMsg) {
        int code;
        int statusCode = 0;
        // Codes of 100 and up are taken as HTTP status codes. Example: 404 gives code 2 and
        // statusCode 404; 1 gives code 1; 0, 7 or -3 give code 0 with statusCode 0.
        if (errorCode >= 100) {
            // HttpControl 把 HTTP 状态码作为错误码
            code = SERVER_ERROR;
            statusCode = errorCode;
        } else {
            code = errorCode == TIME_OUT ? TIME_OUT : CONNECT_ERROR;
        }
        // A null or empty message is replaced with a default that matches the chosen code.
        if (TextUtils.isEmpty(errorMsg)) {
            errorMsg = code == TIME_OUT ? "请求超时" : code == SERVER_ERROR ? "服务器错误" : "网络连接错误";
        }
        JSONObject error = new JSONObject();
        error.put("code", code);
        error.put("statusCode", statusCode);
        error.put("msg", errorMsg);
        return error.toString();
    }
}
