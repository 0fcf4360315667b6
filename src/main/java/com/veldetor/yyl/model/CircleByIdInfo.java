/*
 * Groups one circle's details with recommended users, a recommended chat room and a top topic list
 * into one serializable result. Getters and setters store and hand back the same references with
 * no checks or copies, so a list is shared with whoever set it.
 */
package com.veldetor.yyl.model;

import java.io.Serializable;
import java.util.List;

public class CircleByIdInfo implements Serializable {

	/**
	 * Because this id is fixed, adding or removing fields keeps older serialized data readable,
	 * and missing fields take default values.
	 */
	private static final long serialVersionUID = -7880013728377293065L;
	private CircleDetailsInfo circle;
	private List<AtUserInfo> recommendUser;
	private RecommendChatRoomInfo recommendChatRoom;
	private List<InvitationInfo> topTopicList;

	public CircleDetailsInfo getCircle() {
		return circle;
	}

	public void setCircle(CircleDetailsInfo circle) {
		this.circle = circle;
	}

	public List<AtUserInfo> getRecommendUser() {
		return recommendUser;
	}

	public void setRecommendUser(List<AtUserInfo> recommendUser) {
		this.recommendUser = recommendUser;
	}

	public RecommendChatRoomInfo getRecommendChatRoom() {
		return recommendChatRoom;
	}

	public void setRecommendChatRoom(RecommendChatRoomInfo recommendChatRoom) {
		this.recommendChatRoom = recommendChatRoom;
	}

	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	public List<InvitationInfo> getTopTopicList() {
		return topTopicList;
	}

	public void setTopTopicList(List<InvitationInfo> topTopicList) {
		this.topTopicList = topTopicList;
	}

}
