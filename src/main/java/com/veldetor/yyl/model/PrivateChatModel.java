/*
 * Plain holder for one private chat entry: photo url, user name, talkmeg text, the onlines value,
 * user JID and user id. All six are Strings that are stored and returned unchanged, and each is
 * null until set.
 */
package com.veldetor.yyl.model;

public class PrivateChatModel {
	private String photourl;   
	private String username;
	private String talkmeg;
	/**
	 * onlines is a String rather than a flag or a count, so callers compare or parse it
	 * themselves.
	 */
	private String onlines;
	private String  userJID;
	private String userid;
	public String getPhotourl() {
		return photourl;
	}
	public void setPhotourl(String photourl) {
		this.photourl = photourl;
	}
	public String getUsername() {
		return username;
	}
	public void setUsername(String username) {
		this.username = username;
	}
	public String getTalkmeg() {
		return talkmeg;
	}
	public void setTalkmeg(String talkmeg) {
		this.talkmeg = talkmeg;
	}
	public String getOnlines() {
		return onlines;
	}
	public void setOnlines(String onlines) {
		this.onlines = onlines;
	}
	public String getUserJID() {
		return userJID;
	}
	public void setUserJID(String userJID) {
		this.userJID = userJID;
	}
	public String getUserid() {
		return userid;
	}
	public void setUserid(String userid) {
		this.userid = userid;
	}
	
 

	 
 
}
