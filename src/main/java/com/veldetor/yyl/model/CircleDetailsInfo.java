/*
 * Adds three read-only detail fields to CircleInfo; they have no setters, so only deserialization
 * fills them, while the inherited fields keep their own accessors.
 */
package com.veldetor.yyl.model;

/**
 * The circle of a getCircleById reply: a CircleInfo with the catalog, the type and the number of
 * fan groups.
 */
public class CircleDetailsInfo extends CircleInfo {

	/**
	 * Needed because CircleInfo is Serializable; keep it fixed so that stored copies still load.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * The special-topic catalog of the circle.
	 */
	private int catalogId;
	/**
	 * Circle type as delivered, read only through getType.
	 */
	private String type;
	/**
	 * Fan groups of the circle; non-zero hides the create-group button.
	 */
	private int chatRoomNum;

	public int getCatalogId() {
		return catalogId;
	}

	public String getType() {
		return type;
	}

	public int getChatRoomNum() {
		return chatRoomNum;
	}
}
