/*
 * Serializable record pairing a meeting number and an int operation type with a list of users. The
 * list is stored and returned as given, so it may be null and changes made through getUsers alter
 * this object.
 */
package com.bravotro.common.core.model;

import java.io.Serializable;
import java.util.ArrayList;

public class NgnMeetUserState implements Serializable {

    /**
     * 会议号码
     */
    private String meetnum;
    /**
     * 操作类型
     */
    private int type;
    private ArrayList<NgnUserEntity> users;

    public String getMeetnum() {
        return meetnum;
    }

    public int getType() {
        return type;
    }

    public ArrayList<NgnUserEntity> getUsers() {
        return users;
    }

    public void setMeetnum(String meetnum) {
        this.meetnum = meetnum;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUsers(ArrayList<NgnUserEntity> users) {
        this.users = users;
    }
}
