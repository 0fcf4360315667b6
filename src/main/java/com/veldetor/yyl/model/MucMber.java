/*
 * Merges two sources for one group member: the affiliation and role strings from the chat server,
 * and profile fields from a member lookup, matched by userId. level, lastTopicText, levelPic and
 * followed have setters only, so no code here reads them back.
 */
package com.veldetor.yyl.model;

/**
 * A fan-group member: affiliation and role from the XMPP server, the rest from
 * getMemberListByUids.
 */
public class MucMber {

	/**
	 * Key that joins the server record to the profile record for the same member.
	 */
	private String userId;
	/**
	 * owner, admin, member, outcast or none.
	 */
	private String affiliation;
	/**
	 * moderator, visitor, none, or "paticipant" as the code spells it.
	 */
	private String role;
	private String username;
	private String avatar;
	/**
	 * Level as text, set from the profile lookup.
	 */
	private String level;
	private String lastTopicText;
	private String levelPic;
	/**
	 * Follow state as a string, unlike the int followed of UserDetailInfo.
	 */
	private String followed;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getAffiliation() {
		return affiliation;
	}

	public void setAffiliation(String affiliation) {
		this.affiliation = affiliation;
	}

	public String getRole() {
		return role;
	}

	public void setRole(String role) {
		this.role = role;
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

	public void setLevel(String level) {
		this.level = level;
	}

	public void setLastTopicText(String lastTopicText) {
		this.lastTopicText = lastTopicText;
	}

	public void setLevelPic(String levelPic) {
		this.levelPic = levelPic;
	}

	public void setFollowed(String followed) {
		this.followed = followed;
	}
}
