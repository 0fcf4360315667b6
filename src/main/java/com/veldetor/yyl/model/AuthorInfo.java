/*
 * Carries one user read from JSON, through getters only. Being Serializable with a fixed
 * serialVersionUID, it can be put in a Bundle or an Intent as a serializable extra.
 */
package com.veldetor.yyl.model;

import java.io.Serializable;

/**
 * The author of a topic (author) or the user of an interaction (activityMember); filled by Gson.
 */
public class AuthorInfo implements Serializable {

	private static final long serialVersionUID = 1L;
	private int uid;
	private String username;
	private String avatar;
	private String levelPic;
	/**
	 * The score the author gave the topic's circle.
	 */
	private float circleScore;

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

	public float getCircleScore() {
		return circleScore;
	}
}
