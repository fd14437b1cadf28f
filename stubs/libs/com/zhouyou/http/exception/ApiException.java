// Stand-in for RxEasyHttp's ApiException: the error a request callback receives.
package com.zhouyou.http.exception;

public class ApiException extends Exception {
    private final int code;

    /** code: the HTTP status, or -1 when no response came. */
    public ApiException(String message, int code, Throwable cause) {
        super(message, cause);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
