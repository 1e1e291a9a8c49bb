package com.cyvilio.app.http.model;

/**
 *  基础返回参数
 */
public class HttpData<T> {
    //响应码
    private int code;
    //响应提示
    private String msg;
    //响应数据
    private T data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }

    // 不判断data是否有数据
    public boolean isSuccess() {
        // Success means code 1 only, and data may still be null.
        return code == 1;
    }

    // token是否过期
    public boolean isTokenExpired() {
        // -999999 marks an expired token, apart from other failures.
        return code == -999999;
    }
}
