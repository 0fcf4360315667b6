/*
 * Plain bean for a fan group, with getters and setters and no logic. Every field except the pin
 * level is a String, so numeric values such as the sequence or size are stored as their text.
 * Because it implements Serializable, a whole instance can be written out and read back with
 * standard Java serialization.
 */
package com.veldetor.yyl.xmpp.provider;

import java.io.Serializable;

/**
 * A fan group.
 */
public class ChatRoom implements Serializable {

	/**
	 * A fixed serial version lets serialized instances be read back as long as the fields stay
	 * compatible.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * The room id (the node of its JID).
	 */
	private String id;
	/**
	 * Kept apart from id, which is only the node part of this JID, so neither has to be rebuilt
	 * from the other.
	 */
	private String jid;
	/**
	 * The last message sequence number.
	 */
	private String seq;
	private String size;
	private String icon;
	private String title;
	private String des;
	/**
	 * Pin order in the list.
	 */
	private int level;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getJid() {
		return jid;
	}

	public void setJid(String jid) {
		this.jid = jid;
	}

	public String getSeq() {
		return seq;
	}

	public void setSeq(String seq) {
		this.seq = seq;
	}

	public String getSize() {
		return size;
	}

	public void setSize(String size) {
		this.size = size;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDes() {
		return des;
	}

	public void setDes(String des) {
		this.des = des;
	}

	public int getLevel() {
		return level;
	}

	/**
	 * An int that is never set stays 0, so unpinned rooms and rooms pinned at 0 cannot be told
	 * apart.
	 */
	public void setLevel(int level) {
		this.level = level;
	}
}
