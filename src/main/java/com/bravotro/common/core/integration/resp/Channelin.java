/*
 * Serializable pairing of a channel record with a single user record. There is no constructor
 * taking values and no check, so a fresh instance returns null from both getters until setChannel
 * and setUser are called.
 */
package com.bravotro.common.core.integration.resp;

import com.bravotro.common.core.model.NgnChannelInfo;
import com.bravotro.common.core.model.NgnUserEntity;

import java.io.Serializable;

public class Channelin implements Serializable {

    private static final long serialVersionUID = 976877704156217886L;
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
