/*
 * One page of users as AtUserInfo entries, with paging counts; read-only, so only deserialization
 * fills it.
 */
package com.veldetor.yyl.model;

import java.util.List;

/**
 * A page of users (getMemberList, getMemberLists); filled by Gson.
 */
public class MemberListInfo {

	private List<AtUserInfo> memberList;
	private int currentPage;
	private int totalPage;

	public List<AtUserInfo> getMemberList() {
		return memberList;
	}

	public int getCurrentPage() {
		return currentPage;
	}

	public int getTotalPage() {
		return totalPage;
	}
}
