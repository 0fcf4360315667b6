/*
 * A named group of CircleInfo entries; read-only, filled only by deserialization, and Serializable
 * together with its circles.
 */
package com.veldetor.yyl.model;

import java.io.Serializable;
import java.util.List;

/**
 * One section of the recommended circles (recommendList); filled by Gson.
 */
public class RecommendListInfo implements Serializable {

	private static final long serialVersionUID = 1L;
	private String name;
	private List<CircleInfo> circleList;

	public String getName() {
		return name;
	}

	public List<CircleInfo> getCircleList() {
		return circleList;
	}
}
