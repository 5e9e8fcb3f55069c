/*
 * Serializable carrier for one channel's id and name together with a list of user entities. The
 * accessors store and return the list reference exactly as given, with no copying or checks, so
 * each field stays null until its setter runs.
 */
package com.bravotro.common.core.integration.resp;

import com.bravotro.common.core.model.NgnUserEntity;

import java.io.Serializable;
import java.util.List;

public class ChannelAddUser implements Serializable {

	private static final long serialVersionUID = -2153668758814117998L;
	private String channel_id;
	private String channel_name;
	private List<NgnUserEntity> users;

	public String getChannel_id() {
		return channel_id;
	}

	public String getChannel_name() {
		return channel_name;
	}

	public List<NgnUserEntity> getUsers() {
		return users;
	}

	public void setChannel_id(String channel_id) {
		this.channel_id = channel_id;
	}

	public void setChannel_name(String channel_name) {
		this.channel_name = channel_name;
	}

	public void setUsers(List<NgnUserEntity> users) {
		this.users = users;
	}
}
