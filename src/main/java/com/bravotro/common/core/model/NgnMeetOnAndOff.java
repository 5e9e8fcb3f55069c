/*
 * Serializable record of a meeting number, a timestamp and a type. All three are Strings that are
 * neither parsed nor validated, and each stays null until set.
 */
package com.bravotro.common.core.model;

import java.io.Serializable;

public class NgnMeetOnAndOff implements Serializable {

    /** 会议号码ID */
    private String meetnum;
    /** 时间 */
    private String timestamp;
    /** 类型 */
    private String type;

    public String getMeetnum() {
        return meetnum;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getType() {
        return type;
    }

    public void setMeetnum(String meetnum) {
        this.meetnum = meetnum;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public void setType(String type) {
        this.type = type;
    }
}
