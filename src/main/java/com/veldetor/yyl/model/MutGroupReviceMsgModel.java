/*
 * Read-only id of an incoming group message; unlike ChatMessageInfoId, seq and srole are strings
 * here, so parse them before comparing the two.
 */
package com.veldetor.yyl.model;

/**
 * The JSON id of an incoming group message: {"sid","id","seq","srole"}; filled by Gson.
 */
public class MutGroupReviceMsgModel {

	/**
	 * The sender's uid.
	 */
	private String sid;
	private String id;
	private String seq;
	private String srole;

	public String getSid() {
		return sid;
	}

	public String getId() {
		return id;
	}

	public String getSeq() {
		return seq;
	}

	public String getSrole() {
		return srole;
	}
}
