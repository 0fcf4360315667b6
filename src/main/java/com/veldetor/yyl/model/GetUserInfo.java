/*
 * Wraps the two reply parts; both are read-only and null when the reply lacks the key.
 */
package com.veldetor.yyl.model;

/**
 * A getUserInfo reply: {"userInfo":{…},"otherInfo":{…}}; filled by Gson.
 */
public class GetUserInfo {

	private UserDetailInfo userInfo;
	private OtherInfo otherInfo;

	public UserDetailInfo getUserInfo() {
		return userInfo;
	}

	public OtherInfo getOtherInfo() {
		return otherInfo;
	}
}
