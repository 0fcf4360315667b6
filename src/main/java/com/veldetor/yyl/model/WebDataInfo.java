/*
 * Serializable carrier of one int id; it has no setter, so the id comes only from deserialization.
 */
package com.veldetor.yyl.model;

import java.io.Serializable;

/**
 * A topic to open once the main screen is up (extra "detail").
 */
public class WebDataInfo implements Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * The topic to open.
	 */
	private int id;

	public int getId() {
		return id;
	}
}
