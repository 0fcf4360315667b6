/*
 * One candidate user with an isJoined state; every field has a setter, so a caller can change
 * isJoined after an invite without fetching the list again.
 */
package com.veldetor.yyl.model;

/**
 * A user who can be invited into a fan group (getIMGroupInviteMemberList).
 */
public class InvititationMember {

	/**
	 * User id as text, unlike the int uid of UserDetailInfo.
	 */
	private String userId;
	private String username;
	private String avatar;
	/**
	 * 0 not in the group, 1 a member, 2 invited.
	 */
	private int isJoined;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public int getIsJoined() {
		return isJoined;
	}

	public void setIsJoined(int isJoined) {
		this.isJoined = isJoined;
	}
}
