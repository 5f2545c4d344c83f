package com.lordavia.electrodrumpad.entity.http;

import java.io.IOException;

/**
 * The server's reply envelope {code, msg, data}. Code 0 is success; 100 marks a result built from
 * the local cache.
 */
public class ResponseResult<T> {
    private int code;
    private String msg;
    private T data;

    public ResponseResult() {
    }

    public ResponseResult(int code) {
        this.code = code;
    }

    public ResponseResult(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return "ResponseResult{code=" + code + ", msg=" + msg + ", data=" + data + "}";
    }

    /**
     * The app token was refused (server codes 3333 and 2222); it is fetched again and the request
     * retried.
     */
    public static class InvalidAppTokenException extends IOException {
        public InvalidAppTokenException() {
            super("invalid app token");
        }
    }

    /**
     * The user token was refused (server code 55555); it is refreshed and the request retried.
     */
    public static class UserTokenException extends IOException {
        public UserTokenException() {
            super("invalid user token");
        }
    }
}
