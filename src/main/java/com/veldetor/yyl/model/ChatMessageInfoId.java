/*
 * Mutable holder for the id fields of a history message; seq and srole are ints, while sid, ts and
 * id stay strings.
 */
package com.veldetor.yyl.model;

/**
 * The JSON id of a history message: {"sid","ts","id","seq","srole"}.
 */
public class ChatMessageInfoId {

	/**
	 * The sender's uid.
	 */
	private String sid;
	/**
	 * Send time in milliseconds.
	 */
	private String ts;
	/**
	 * Message id as text, distinct from sid, which identifies the sender.
	 */
	private String id;
	/**
	 * The room's message sequence number.
	 */
	private int seq;
	/**
	 * Sender role as an int; stays 0 when never set.
	 */
	private int srole;

	public String getSid() {
		return sid;
	}

	public void setSid(String sid) {
		this.sid = sid;
	}

	public String getTs() {
		return ts;
	}

	public void setTs(String ts) {
		this.ts = ts;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public int getSeq() {
		return seq;
	}

	public void setSeq(int seq) {
		this.seq = seq;
	}

	public int getSrole() {
		return srole;
	}

	public void setSrole(int srole) {
		this.srole = srole;
	}
}
