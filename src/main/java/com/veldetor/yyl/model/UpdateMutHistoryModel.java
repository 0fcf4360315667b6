/*
 * Write-only request entry; seq and size are strings, so numbers must be converted to text before
 * they are set.
 */
package com.veldetor.yyl.model;

/**
 * One group of a muc#history sync request; Gson writes it as {"id","seq","size"}.
 */
public class UpdateMutHistoryModel {

	/**
	 * The room id.
	 */
	private String id;
	/**
	 * The last sequence number held.
	 */
	private String seq;
	/**
	 * Count as text, written as is in the request.
	 */
	private String size;

	public void setId(String id) {
		this.id = id;
	}

	public void setSeq(String seq) {
		this.seq = seq;
	}

	public void setSize(String size) {
		this.size = size;
	}
}
