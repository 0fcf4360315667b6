/*
 * Coin amount and its code, both kept as strings, so score must be parsed before it is used as a
 * number.
 */
package com.veldetor.yyl.model;

import java.io.Serializable;

/**
 * The coins of a listen result (score); filled by Gson.
 */
public class ListenScoreInfo implements Serializable {

	private static final long serialVersionUID = 1L;
	private String score;
	private String scoreCode;

	public String getScore() {
		return score;
	}

	public void setScore(String score) {
		this.score = score;
	}

	public String getScoreCode() {
		return scoreCode;
	}

	public void setScoreCode(String scoreCode) {
		this.scoreCode = scoreCode;
	}
}
