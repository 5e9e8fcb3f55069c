/*
 * Serializable holder of a channel id plus a list of user entities, with no channel name. The
 * setter keeps the given list reference, so later changes to that list show through getUsers.
 */
package com.bravotro.common.core.integration.resp;

import com.bravotro.common.core.model.NgnUserEntity;

import java.io.Serializable;
import java.util.List;

public class ChannelDelUser implements Serializable {

    private static final long serialVersionUID = 111140548486820188L;
    private String channel_id;
    private List<NgnUserEntity> users;

    public String getChannel_id() {
        return channel_id;
    }

    public List<NgnUserEntity> getUsers() {
        return users;
    }

    public void setChannel_id(String channel_id) {
        this.channel_id = channel_id;
    }

    public void setUsers(List<NgnUserEntity> users) {
        this.users = users;
    }
}
