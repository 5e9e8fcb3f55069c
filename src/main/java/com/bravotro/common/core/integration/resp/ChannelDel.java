/*
 * Serializable pair of one channel record and one user record, exposed through plain accessors
 * that perform no checks. Both fields stay null until their setters run, and the objects passed in
 * are kept by reference.
 */
package com.bravotro.common.core.integration.resp;

import com.bravotro.common.core.model.NgnChannelInfo;
import com.bravotro.common.core.model.NgnUserEntity;

import java.io.Serializable;

public class ChannelDel implements Serializable {

    private static final long serialVersionUID = 2508936982490356562L;
    private NgnChannelInfo channel;
    private NgnUserEntity user;

    public NgnChannelInfo getChannel() {
        return channel;
    }

    public NgnUserEntity getUser() {
        return user;
    }

    public void setChannel(NgnChannelInfo channel) {
        this.channel = channel;
    }

    public void setUser(NgnUserEntity user) {
        this.user = user;
    }
}
