/*
 * Minimal circle reference of just an id and a name, unlike the full CircleInfo; it is
 * Serializable so it travels with the rest of a listen result.
 */
package com.veldetor.yyl.model;

import java.io.Serializable;

/**
 * The circle of a listen result (circle); filled by Gson.
 */
public class ListenCircleInfo implements Serializable {

	private static final long serialVersionUID = 1L;
	private int id;
	private String name;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
