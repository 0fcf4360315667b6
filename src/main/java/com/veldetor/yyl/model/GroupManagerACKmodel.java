/*
 * Three read-only strings: na decides whether an ACK is needed, and sysid and id identify the
 * message.
 */
package com.veldetor.yyl.model;

/**
 * The JSON id of a notice that may need an ACK; filled by Gson.
 */
public class GroupManagerACKmodel {

	/**
	 * "1" when the message needs an ACK.
	 */
	private String na;
	/**
	 * The value that an acknowledgement carries back as the id of ChatAckMsgInfo.
	 */
	private String sysid;
	private String id;

	public String getNa() {
		return na;
	}

	public String getSysid() {
		return sysid;
	}

	public String getId() {
		return id;
	}
}
