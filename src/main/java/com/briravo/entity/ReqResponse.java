/*
 * Holds one server reply as Gson decodes it: a status code, a text message and a payload of type
 * T. Each part is read and written through plain accessors.
 */
package com.briravo.entity;

import com.google.gson.annotations.SerializedName;

/**
 * 服务器返回的统一结构: code (1 = success), message and data.
 */
public class ReqResponse<T> {
    private int code;
    /**
     * When decoding, Gson fills this from the "message" key, or from "msg" if the reply uses that
     * name instead.
     */
    @SerializedName(value = "message", alternate = {"msg"})
    private String message;
    private T data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    @Override
    public String toString() {
        // The payload is printed through its own toString, and a null payload shows as "null".
        return "ReqResponse{" +
                "code=" + code +
                ", message='" + message + '\'' +
                ", data=" + data +
                '}';
    }
}
