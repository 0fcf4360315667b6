/*
 * Write-only body of an outgoing group message: the sender fills the fields through setters and
 * then serializes the object, and nothing here reads them back.
 */
package com.veldetor.yyl.model;

/**
 * The body of a group message; Gson writes it as JSON with these keys.
 */
public class ChatModel {

	/**
	 * "nor" for a plain message.
	 */
	private String mt;
	/**
	 * "text", "pic" or "voice".
	 */
	private String contentType;
	/**
	 * Payload, read according to contentType.
	 */
	private String content;
	/**
	 * Icon of the sender, carried in every message body.
	 */
	private String senderIcon;
	/**
	 * Seconds, for a voice message.
	 */
	private String voiceLength;

	public void setMt(String mt) {
		this.mt = mt;
	}

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setSenderIcon(String senderIcon) {
		this.senderIcon = senderIcon;
	}

	public void setVoiceLength(String voiceLength) {
		this.voiceLength = voiceLength;
	}
}
