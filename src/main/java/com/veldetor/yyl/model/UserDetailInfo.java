/*
 * Read-only profile of any user, filled only by deserialization. uid is an int here, while
 * UserInfo keeps uid as a string, so convert one side before comparing the two.
 */
package com.veldetor.yyl.model;

/**
 * The userInfo part of a getUserInfo reply (a user's profile); filled by Gson.
 */
public class UserDetailInfo {

	/**
	 * User id as an int; stays 0 when the key is missing.
	 */
	private int uid;
	private String username;
	private String avatar;
	/**
	 * Background picture of the profile page.
	 */
	private String bgPic;
	private String levelPic;
	/**
	 * Level name shown as is.
	 */
	private String level;
	/**
	 * 1 man, 2 woman.
	 */
	private int gender;
	/**
	 * "year-month-day".
	 */
	private String birthday;
	private String location;
	/**
	 * Amount kept as text; parse it before any arithmetic.
	 */
	private String bountyAmount;
	/**
	 * 0 or 2: not followed by the current user.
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

	public String getBgPic() {
		return bgPic;
	}

	public String getLevelPic() {
		return levelPic;
	}

	public String getLevel() {
		return level;
	}

	public int getGender() {
		return gender;
	}

	public String getBirthday() {
		return birthday;
	}

	public String getLocation() {
		return location;
	}

	public String getBountyAmount() {
		return bountyAmount;
	}

	public int getFollowed() {
		return followed;
	}
}
