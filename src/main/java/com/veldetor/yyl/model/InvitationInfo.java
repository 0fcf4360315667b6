/*
 * Topic record used by lists and detail views. Only replyNum, likeNum, liked and url have setters,
 * so a like or a new reply can be shown locally without reloading. Everything else comes only from
 * deserialization. The topic is Serializable, so AuthorInfo, AtUserInfo, InvitationContentInfo and
 * CircleInfo must be Serializable as well.
 */
package com.veldetor.yyl.model;

import java.io.Serializable;
import java.util.List;

/**
 * A topic (post); filled by Gson, so the field names are the JSON keys.
 */
public class InvitationInfo implements Serializable {

	/**
	 * Fixed so that serialized copies stay readable; changing it breaks copies already stored.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * Topic id; stays 0 when the key is missing.
	 */
	private int id;
	private String title;
	/**
	 * Body of the topic; reply uses the same type for an interaction's reply.
	 */
	private InvitationContentInfo content;
	private AuthorInfo author;
	private CircleInfo circle;
	/**
	 * Users mentioned in the text.
	 */
	private List<AtUserInfo> atUser;
	/**
	 * Post date as the server's text, not parsed here.
	 */
	private String date;
	/**
	 * Date of the interaction (an @, a reply) in the interaction lists.
	 */
	private String activityDate;
	/**
	 * The user of the interaction.
	 */
	private AuthorInfo activityMember;
	/**
	 * The reply of the interaction; null for a plain topic.
	 */
	private InvitationContentInfo reply;
	/**
	 * Raise it through setReplyNum after a reply so the list shows the new count without a reload.
	 */
	private int replyNum;
	/**
	 * Update it together with liked when a like is toggled, so that the count and the flag agree,
	 * for example liked 0 to 1 and likeNum 5 to 6.
	 */
	private int likeNum;
	/**
	 * 1 when the current user has liked the topic.
	 */
	private int liked;
	/**
	 * The topic's web page.
	 */
	private String url;

	public int getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public InvitationContentInfo getContent() {
		return content;
	}

	public AuthorInfo getAuthor() {
		return author;
	}

	public CircleInfo getCircle() {
		return circle;
	}

	public List<AtUserInfo> getAtUser() {
		return atUser;
	}

	public String getDate() {
		return date;
	}

	public String getActivityDate() {
		return activityDate;
	}

	public AuthorInfo getActivityMember() {
		return activityMember;
	}

	public InvitationContentInfo getReply() {
		return reply;
	}

	public int getReplyNum() {
		return replyNum;
	}

	public void setReplyNum(int replyNum) {
		this.replyNum = replyNum;
	}

	public int getLikeNum() {
		return likeNum;
	}

	public void setLikeNum(int likeNum) {
		this.likeNum = likeNum;
	}

	public int getLiked() {
		return liked;
	}

	public void setLiked(int liked) {
		this.liked = liked;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
