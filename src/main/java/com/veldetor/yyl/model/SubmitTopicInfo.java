/*
 * A topic being assembled for posting: the circle id, score, title, a model flag and a
 * SubmitTopicContent body, all settable step by step before it is sent.
 */
package com.veldetor.yyl.model;

/**
 * A topic being posted (submitTopic).
 */
public class SubmitTopicInfo {

	/**
	 * The circle posted into.
	 */
	private int id;
	/**
	 * Rating given with the post; a float, like DraftInfo's score.
	 */
	private float circleScore;
	private String title;
	/**
	 * 1 plain, 2 with a vote.
	 */
	private int model;
	/**
	 * Body of the post as a SubmitTopicContent; null until setContent is called.
	 */
	private SubmitTopicContent content;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public float getCircleScore() {
		return circleScore;
	}

	public void setCircleScore(float circleScore) {
		this.circleScore = circleScore;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getModel() {
		return model;
	}

	public void setModel(int model) {
		this.model = model;
	}

	public SubmitTopicContent getContent() {
		return content;
	}

	public void setContent(SubmitTopicContent content) {
		this.content = content;
	}
}
