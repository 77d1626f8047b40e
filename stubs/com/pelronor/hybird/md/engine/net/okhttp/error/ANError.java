/*
 * Stand-in for the error class of the networking library HttpControl was written against
 * (Fast Android Networking under the maker's package). Own code written from HttpControl's calls:
 * an answer with a failing HTTP status carries the status as error code and the answer's body;
 * a failure (connection, cancel, parse) carries error code 0 and the failure as message.
 */
package com.pelronor.hybird.md.engine.net.okhttp.error;

public class ANError extends Exception {
    private int errorCode = 0;
    private String errorBody;

    public ANError() {
    }

    public ANError(String message) {
        super(message);
    }

    public ANError(Throwable throwable) {
        super(throwable);
    }

    // 服务器返回错误状态码
    public ANError(int httpCode, String reason, String body) {
        super(body != null && body.length() > 0 ? body : httpCode + " " + reason);
        this.errorCode = httpCode;
        this.errorBody = body;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorBody() {
        return errorBody;
    }

    public void setErrorBody(String errorBody) {
        this.errorBody = errorBody;
    }
}
