/*
 * Serializable pair of lists: CircleInfo items in slideList and RecommendListInfo items in
 * recommendList. Both are null until set, and both are handed back as the same references, so
 * edits to a returned list show up here.
 */
package com.veldetor.yyl.model;

import java.io.Serializable;
import java.util.List;

public class RecommendCircleListInfo implements Serializable {

	private static final long serialVersionUID = -3010918358162669733L;

	private List<CircleInfo> slideList;

	private List<RecommendListInfo> recommendList;

	public List<CircleInfo> getSlideList() {
		return slideList;
	}

	public void setSlideList(List<CircleInfo> slideList) {
		this.slideList = slideList;
	}

	public List<RecommendListInfo> getRecommendList() {
		return recommendList;
	}

	public void setRecommendList(List<RecommendListInfo> recommendList) {
		this.recommendList = recommendList;
	}

	public static long getSerialversionuid() {
		return serialVersionUID;
	}

}
