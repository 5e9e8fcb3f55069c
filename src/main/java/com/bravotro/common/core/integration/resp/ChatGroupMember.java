/*
 * Serializable record of one chat member made of seven independent strings, each read and written
 * through a plain getter and setter with no validation.
 */
package com.bravotro.common.core.integration.resp;

import com.bravotro.common.core.integration.interf.IKeep;

import java.io.Serializable;

/**
 * 聊天成员
 */
public class ChatGroupMember implements Serializable, IKeep {

	/**
	 * No serialVersionUID is declared, so Java serialization uses a value computed from the class
	 * shape; adding or changing members makes earlier serialized instances unreadable.
	 */
	private String avatar;
	private String dtype;
	private String gatewayname;
	private String id;
	private String phorex;
	private String sign;
	private String username;

	public String getAvatar() {
		return avatar;
	}

	public String getDtype() {
		return dtype;
	}

	public String getGatewayname() {
		return gatewayname;
	}

	public String getId() {
		return id;
	}

	public String getPhorex() {
		return phorex;
	}

	public String getSign() {
		return sign;
	}

	public String getUsername() {
		return username;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public void setDtype(String dtype) {
		this.dtype = dtype;
	}

	public void setGatewayname(String gatewayname) {
		this.gatewayname = gatewayname;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setPhorex(String phorex) {
		this.phorex = phorex;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	public void setUsername(String username) {
		this.username = username;
	}

}
