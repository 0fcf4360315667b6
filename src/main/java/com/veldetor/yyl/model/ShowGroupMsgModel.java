/*
 * Serializable bean for one group message: sender id, two room identifiers, user name, an int
 * date, message text, packet and service sequence ids and a role string. Each field is read and
 * written through a plain getter and setter pair, with no checks or derived values.
 */
package com.veldetor.yyl.model;

import java.io.Serializable;

public class ShowGroupMsgModel implements Serializable {
	private int come;
	private int from_id;
	private String mt;
	private String room_jid;
	private String room_id;
	private String username;
	/**
	 * The date is held as an int, so any time value stored here must fit in 32 bits; the class
	 * does no conversion.
	 */
	private int date;
	private String message;
	private String packetID;
	private String serviceSEQ;
	private String srole;
	public int getCome() {
		return come;
	}

	public void setCome(int come) {
		this.come = come;
	}

	public int getFrom_id() {
		return from_id;
	}

	/**
	 * The parameter name differs from the field, but the value is stored in from_id unchanged.
	 */
	public void setFrom_id(int froom_id) {
		this.from_id = froom_id;
	}

	public String getMt() {
		return mt;
	}

	public void setMt(String mt) {
		this.mt = mt;
	}

	public String getRoom_jid() {
		return room_jid;
	}

	public void setRoom_jid(String room_jid) {
		this.room_jid = room_jid;
	}

	public String getRoom_id() {
		return room_id;
	}

	public void setRoom_id(String room_id) {
		this.room_id = room_id;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public int getDate() {
		return date;
	}

	public void setDate(int date) {
		this.date = date;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getPacketID() {
		return packetID;
	}

	public void setPacketID(String packetID) {
		this.packetID = packetID;
	}

	public String getServiceSEQ() {
		return serviceSEQ;
	}

	public void setServiceSEQ(String serviceSEQ) {
		this.serviceSEQ = serviceSEQ;
	}

	public String getSrole() {
		return srole;
	}

	public void setSrole(String srole) {
		this.srole = srole;
	}
}
