/*
 * Bundles the target of a reply: the topic id, reply id, source type and optional user. It is
 * Serializable so it can ride in an Intent extra, which means AtUserInfo must be Serializable too.
 */
package com.veldetor.yyl.model;

import java.io.Serializable;

/**
 * What CommentActivity replies to (extra "detail").
 */
public class ReplyTopicIdInfo implements Serializable {

	/**
	 * Fixed so that the extra deserializes with the same class on both sides.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * Id of the topic; set for both a topic reply and a nested reply.
	 */
	private int topicId;
	/**
	 * -1 replies to the topic itself.
	 */
	private int replyId;
	/**
	 * 1 from the web detail page, 2 from a list.
	 */
	private int type;
	/**
	 * The user replied to, or null.
	 */
	private AtUserInfo atuser;

	public int getTopicId() {
		return topicId;
	}

	public void setTopicId(int topicId) {
		this.topicId = topicId;
	}

	public int getReplyId() {
		return replyId;
	}

	public void setReplyId(int replyId) {
		this.replyId = replyId;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public AtUserInfo getAtuser() {
		return atuser;
	}

	public void setAtuser(AtUserInfo atuser) {
		this.atuser = atuser;
	}
}
