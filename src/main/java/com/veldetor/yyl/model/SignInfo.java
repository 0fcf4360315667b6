/*
 * Serializable bean for sign-in figures: two score ints and two sign-in ints, each read and
 * written through plain accessors with no validation.
 */
package com.veldetor.yyl.model;

import java.io.Serializable;

public class SignInfo implements Serializable {
	/**
	 * All four fields default to 0 until set.
	 */
	private int maxScore;
	private int rightScore;
	private int signinDate;
	private int signinToday;

	public int getSigninDate() {
		return signinDate;
	}

	public void setSigninDate(int signinDate) {
		this.signinDate = signinDate;
	}

	public int getSigninToday() {
		return signinToday;
	}

	public void setSigninToday(int signinToday) {
		this.signinToday = signinToday;
	}

	public int getMaxScore() {
		return maxScore;
	}

	public void setMaxScore(int maxScore) {
		this.maxScore = maxScore;
	}

	public int getRightScore() {
		return rightScore;
	}

	public void setRightScore(int rightScore) {
		this.rightScore = rightScore;
	}

}
