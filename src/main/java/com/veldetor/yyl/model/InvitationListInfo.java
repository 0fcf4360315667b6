/*
 * One page of topics; read-only, so only deserialization fills it, and the list is null when the
 * key is missing.
 */
package com.veldetor.yyl.model;

import java.util.List;

/**
 * A page of topics (getTopicList, getActivityTopicList); filled by Gson.
 */
public class InvitationListInfo {

	private List<InvitationInfo> invitationInfoList;
	private int currentPage;
	private int totalPage;

	public List<InvitationInfo> getInvitationInfoList() {
		return invitationInfoList;
	}

	public int getCurrentPage() {
		return currentPage;
	}

	public int getTotalPage() {
		return totalPage;
	}
}
