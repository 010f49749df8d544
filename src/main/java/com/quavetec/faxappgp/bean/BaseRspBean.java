package com.quavetec.faxappgp.bean;

/**
 * The server's answer: code ("0" means success), msg, and data, which the server sends as a JSON
 * string that the callers parse again.
 */
public class BaseRspBean<T> {
    private String code;
    private String msg;
    private T data;

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }
}
