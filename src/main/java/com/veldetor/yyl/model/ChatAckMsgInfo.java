/*
 * Write-only pair of an id and a type, set through setters and nested in the chatInfo field of
 * ChatAckModel.
 */
package com.veldetor.yyl.model;

/**
 * The chatInfo part of a ChatAckModel.
 */
public class ChatAckMsgInfo {

	/**
	 * The sysid of the message acknowledged.
	 */
	private String id;
	/**
	 * "chat" for a private message, "iq" for a notice.
	 */
	private String type;

	public void setId(String id) {
		this.id = id;
	}

	public void setType(String type) {
		this.type = type;
	}
}
