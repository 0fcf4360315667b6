/*
 * Carries one user as read from JSON. The fields have getters only, except followed, whose setter
 * lets a caller change the follow state locally; being Serializable, an instance can travel as a
 * serializable extra.
 */
package com.veldetor.yyl.model;

import java.io.Serializable;

/**
 * A user in a member list (memberList of getMemberList / getMemberLists), an @ mention of a topic
 * (atUser) or the user replied to (atuser); filled by Gson, so the field names are the JSON keys.
 */
public class AtUserInfo implements Serializable {

	private static final long serialVersionUID = 1L;
	private int uid;
	private String username;
	private String avatar;
	private String levelPic;
	private String lastTopicText;
	/**
	 * Follow state as the server reports it: 1 and 3 count as followed, 0 and 2 as not.
	 */
	private int followed;

	public int getUid() {
		return uid;
	}

	public String getUsername() {
		return username;
	}

	public String getAvatar() {
		return avatar;
	}

	public String getLevelPic() {
		return levelPic;
	}

	public String getLastTopicText() {
		return lastTopicText;
	}

	public int getFollowed() {
		return followed;
	}

	/**
	 * Any int is stored as given; values outside 0 to 3 are not rejected.
	 */
	public void setFollowed(int followed) {
		this.followed = followed;
	}
}
