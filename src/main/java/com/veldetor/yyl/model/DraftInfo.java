/*
 * Snapshot of an unfinished post: the chosen CircleInfo and score, the title and text, and the
 * pictures and vote texts. sort records the order in which pictures and votes were added, so an
 * editor can rebuild them in that order. Because the draft is Serializable, every nested type must
 * be Serializable too; otherwise writing fails with NotSerializableException.
 */
package com.veldetor.yyl.model;

import java.io.Serializable;
import java.util.List;

/**
 * An unsent post kept in the ACache under "draftInfo".
 */
public class DraftInfo implements Serializable {

	/**
	 * Fixed so that a saved draft still reads back after a rebuild; changing it orphans stored
	 * drafts.
	 */
	private static final long serialVersionUID = 1L;
	private CircleInfo circleInfo;
	/**
	 * Rating set in the draft, kept separate from circleInfo.getScore().
	 */
	private float score;
	private String title;
	private String text;
	/**
	 * "pic" and "vote" in the order they were added.
	 */
	private List<String> sort;
	private List<InvitationPicList> picList;
	/**
	 * Vote texts as typed, one string per entry.
	 */
	private List<String> voteEditText;

	public CircleInfo getCircleInfo() {
		return circleInfo;
	}

	public void setCircleInfo(CircleInfo circleInfo) {
		this.circleInfo = circleInfo;
	}

	public float getScore() {
		return score;
	}

	public void setScore(float score) {
		this.score = score;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public List<String> getSort() {
		return sort;
	}

	public void setSort(List<String> sort) {
		this.sort = sort;
	}

	public List<InvitationPicList> getPicList() {
		return picList;
	}

	public void setPicList(List<InvitationPicList> picList) {
		this.picList = picList;
	}

	public List<String> getVoteEditText() {
		return voteEditText;
	}

	public void setVoteEditText(List<String> voteEditText) {
		this.voteEditText = voteEditText;
	}
}
