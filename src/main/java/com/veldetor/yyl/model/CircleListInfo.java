/*
 * One page of circles; currentPage and totalPage let a caller tell whether more pages remain, and
 * circleList is null when the reply omits it.
 */
package com.veldetor.yyl.model;

import java.util.List;

/**
 * A getCircleList reply page; filled by Gson.
 */
public class CircleListInfo {

	private List<CircleInfo> circleList;
	private int currentPage;
	private int totalPage;

	public List<CircleInfo> getCircleList() {
		return circleList;
	}

	public int getCurrentPage() {
		return currentPage;
	}

	public int getTotalPage() {
		return totalPage;
	}
}
