/*
 * Single read-only tag name; it is Serializable and has no setter, so only deserialization fills
 * it.
 */
package com.veldetor.yyl.model;

import java.io.Serializable;

/**
 * A topic tag (tagsList of getTopicTags); filled by Gson.
 */
public class TagInfo implements Serializable {

	private static final long serialVersionUID = 1L;
	private String tagName;

	public String getTagName() {
		return tagName;
	}
}
