/*
 * Serializable wrapper around one list of CircleInfo entries. The list is null until set, and the
 * getter returns the same reference the setter stored.
 */
package com.veldetor.yyl.model;

import java.io.Serializable;
import java.util.List;

public class CircleCategoryInfo implements Serializable {
	private static final long serialVersionUID = 5625741876139350792L;
	private List<CircleInfo> circleCategory;

	public List<CircleInfo> getCircleCategory() {
		return circleCategory;
	}

	public void setCircleCategory(List<CircleInfo> circleCategory) {
		this.circleCategory = circleCategory;
	}

	public static long getSerialversionuid() {
		return serialVersionUID;
	}
}
