/*
 * One parsed history message: to, from and body stay plain strings, and the structured id is a
 * ChatMessageInfoId, all with getters and setters so a parser can fill it.
 */
package com.veldetor.yyl.model;

/**
 * One group message of a muc#history reply, as util.Xmlparser reads it.
 */
public class ChatMessageInfo {

	/**
	 * The room JID.
	 */
	private String to;
	/**
	 * room/nick of the sender.
	 */
	private String from;
	/**
	 * Structured id object; null until setId is called, so readers must check it before reading
	 * sid or seq.
	 */
	private ChatMessageInfoId id;
	/**
	 * The body JSON as text.
	 */
	private String body;

	public String getTo() {
		return to;
	}

	public void setTo(String to) {
		this.to = to;
	}

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public ChatMessageInfoId getId() {
		return id;
	}

	public void setId(ChatMessageInfoId id) {
		this.id = id;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}
}
