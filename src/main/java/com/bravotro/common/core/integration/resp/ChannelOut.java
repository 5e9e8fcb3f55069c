/*
 * Holds one channel record and one user record for serialization, in the same shape as ChannelDel.
 * Getters return exactly what the setters stored, and nothing is validated.
 */
package com.bravotro.common.core.integration.resp;

import com.bravotro.common.core.model.NgnChannelInfo;
import com.bravotro.common.core.model.NgnUserEntity;

import java.io.Serializable;

public class ChannelOut implements Serializable {

    private static final long serialVersionUID = -2863330065028754809L;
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
