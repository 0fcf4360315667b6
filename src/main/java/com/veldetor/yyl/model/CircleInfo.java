/*
 * Shared circle record used by lists, details and DraftInfo; it is Serializable together with its
 * ScoreDetailInfo list, so it can be stored inside a draft. Fields with setters can be changed by
 * the app. score, showPic, todayTopicNum and description have only getters, so they come only from
 * deserialization.
 */
package com.veldetor.yyl.model;

import java.io.Serializable;
import java.util.List;

/**
 * A circle in lists, categories, slides and topics; filled by Gson, so the field names are the
 * JSON keys.
 */
public class CircleInfo implements Serializable {

	/**
	 * Fixed at 1; changing it makes copies serialized earlier, such as saved drafts, fail to load
	 * with InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * Circle id as an int; stays 0 when the key is missing.
	 */
	private int id;
	private String name;
	private String logPic;
	/**
	 * Overall score as a float; read-only here, unlike DraftInfo's own score.
	 */
	private float score;
	/**
	 * Display name of the source, kept next to source.
	 */
	private String sourceName;
	private String source;
	/**
	 * Picture shown on a recommended circle; null or empty when it has none.
	 */
	private String showPic;
	/**
	 * Topics posted today.
	 */
	private int todayTopicNum;
	/**
	 * Read-only text, filled only by deserialization.
	 */
	private String description;
	/**
	 * One entry per star rating, in rating order.
	 */
	private List<ScoreDetailInfo> scoreDetail;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getLogPic() {
		return logPic;
	}

	public void setLogPic(String logPic) {
		this.logPic = logPic;
	}

	public float getScore() {
		return score;
	}

	public String getSourceName() {
		return sourceName;
	}

	public void setSourceName(String sourceName) {
		this.sourceName = sourceName;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public String getShowPic() {
		return showPic;
	}

	public int getTodayTopicNum() {
		return todayTopicNum;
	}

	public String getDescription() {
		return description;
	}

	public List<ScoreDetailInfo> getScoreDetail() {
		return scoreDetail;
	}

	public void setScoreDetail(List<ScoreDetailInfo> scoreDetail) {
		this.scoreDetail = scoreDetail;
	}
}
