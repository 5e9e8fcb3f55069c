/*
 * Generic response envelope carrying a result code and message, command names, a message id and a
 * payload of type T held in either data or list. Callers test the outcome with isSuccess, which
 * compares the raw code string, and read the payload through getData.
 */
package com.bravotro.common.core.integration.resp;

import com.bravotro.common.core.utils.NgnStringUtils;

import java.io.Serializable;

public class WsRespResult<T> implements Serializable {

    private static final long serialVersionUID = 7881521960657411756L;

    private String res_code;
    private String res_msg;
    private T data;
    private T list;
    private String req_cmd;
    private String cmd;
    private String msgid;

    public WsRespResult() {
        super();
    }

    public WsRespResult(String cmd, String code, String message, String msgid) {
        this.cmd = cmd;
        this.res_code = code;
        this.res_msg = message;
        this.msgid = msgid;
    }

    public String getCmd() {
        return cmd;
    }

    /**
     * Returns 0 for a null, empty or non-numeric code, so "b0005" and "0" both give 0 here; only
     * isSuccess tells them apart.
     */
    public Integer getCode() {
        return NgnStringUtils.isNullOrEmpty(res_code) || !NgnStringUtils.isNumeric(res_code) ?
                0 : Integer.parseInt(res_code);
    }

    /**
     * list wins when both are set; data is returned only while list is null.
     */
    public T getData() {
        return list != null ? list : data;
    }


    /**
     * Reads the same field as getRes_msg.
     */
    public String getMessage() {
        return res_msg;
    }

    public String getMsgid() {
        return msgid;
    }

    public String getReq_cmd() {
        return req_cmd;
    }

    public String getRes_code() {
        return res_code;
    }

    public String getRes_msg() {
        return res_msg;
    }

    public boolean isSuccess() {
        return ResultCodes.isSuccessCode(res_code);
    }

    public void setCmd(String cmd) {
        this.cmd = cmd;
    }

    public void setData(T data) {
        this.data = data;
    }

    public void setList(T list) {
        this.list = list;
    }

    public void setMsgid(String msgid) {
        this.msgid = msgid;
    }

    public void setReq_cmd(String req_cmd) {
        this.req_cmd = req_cmd;
    }

    public void setRes_code(String res_code) {
        this.res_code = res_code;
    }

    public void setRes_msg(String res_msg) {
        this.res_msg = res_msg;
    }


}
