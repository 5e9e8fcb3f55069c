/*
 * Generic reply envelope holding a status code, a message and a payload of type T. isSuccess
 * accepts only code 1, so an unset code of 0 counts as failure.
 */
package com.bravotro.common.core.integration.resp;

import java.io.Serializable;

/**
 * Reply wrapper of the GB/T 28181 HTTP endpoints; code 1 is success, as for their pullStream.
 */
public class HttpRespResult<T> implements Serializable {

    /**
     * Fixed so that serialized instances stay readable after compatible changes to the class.
     */
    private static final long serialVersionUID = -2637214408511937466L;

    private int code;
    private String msg;
    private T data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    public boolean isSuccess() {
        return code == 1;
    }
}
