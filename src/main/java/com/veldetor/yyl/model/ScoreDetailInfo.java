/*
 * Read-only rating row nested in CircleInfo.scoreDetail; only deserialization fills it, and it is
 * Serializable with the circle.
 */
package com.veldetor.yyl.model;

import java.io.Serializable;

/**
 * One rating row of a circle: its name, its score and how many people gave it.
 */
public class ScoreDetailInfo implements Serializable {

	private static final long serialVersionUID = 1L;
	private String name;
	private float score;
	private int people;

	public String getName() {
		return name;
	}

	public float getScore() {
		return score;
	}

	public int getPeople() {
		return people;
	}
}
