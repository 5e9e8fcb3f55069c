/*
 * Flat reply holding a status code, a message and the two parts of the stream address. Any code
 * other than 1, including the default 0 when no code was set, makes isSuccess false; rtmpPath and
 * streamId stay null unless set.
 */
package com.bravotro.common.core.integration.resp;

import com.bravotro.common.core.integration.interf.IKeep;

/**
 * Reply of api/stream/v1/start: the stream is pulled from rtmpPath + streamId; code 1 is
 * success.
 */
public class RespMonitorStream implements IKeep {

    private int code;
    private String msg;
    private String rtmpPath;
    private String streamId;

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

    public String getRtmpPath() {
        return rtmpPath;
    }

    public void setRtmpPath(String rtmpPath) {
        this.rtmpPath = rtmpPath;
    }

    public String getStreamId() {
        return streamId;
    }

    public void setStreamId(String streamId) {
        this.streamId = streamId;
    }

    public boolean isSuccess() {
        return code == 1;
    }
}
