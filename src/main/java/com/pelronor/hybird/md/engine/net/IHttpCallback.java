package com.pelronor.hybird.md.engine.net;

import java.util.Map;

/**
 * HttpControl 的请求回调, 在主线程调用
 */
public interface IHttpCallback {
    // 成功: 响应头 (下载时为 null) 和响应体
    void callbackSuccess(Map<String, String> responseHeaders, String responseBody);

    // 失败: 错误码 (HTTP 状态码, 0 连接错误/取消, 1 超时) 和错误信息
    void callbackFaild(int errorCode, String errorMsg);

    // 进度
    void callProcess(long current, long total);
}
