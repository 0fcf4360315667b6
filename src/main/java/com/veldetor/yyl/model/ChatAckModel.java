/*
 * Write-only acknowledgement: the caller fills mt, type, id and a nested ChatAckMsgInfo through
 * setters and then serializes the object. There are no getters, so nothing here reads the values
 * back.
 */
package com.veldetor.yyl.model;

/**
 * Gson writes it as the id of an ACK message, in field order:
 * {"mt":"ack","type":"receive","id":…,"chatInfo":{"id":…,"type":…}}.
 */
public class ChatAckModel {

	private String mt;
	private String type;
	private String id;
	private ChatAckMsgInfo chatInfo;

	public void setMt(String mt) {
		this.mt = mt;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setChatInfo(ChatAckMsgInfo chatInfo) {
		this.chatInfo = chatInfo;
	}
}
