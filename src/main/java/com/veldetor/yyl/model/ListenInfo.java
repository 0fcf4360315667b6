/*
 * Serializable bundle for one listening result: the activity, a prize, a score and a circle, two
 * int get-type values and a listen time. The parts are stored by reference with no checks.
 */
package com.veldetor.yyl.model;

import java.io.Serializable;

public class ListenInfo implements Serializable {
	private ListenActivityInfo activity;
	private HomePrizeInfo prize;
	private int prizeGetType;
	private int scoreGetType;

	/**
	 * Unlike the other classes here, this static accessor is spelled getSerialVersionUID. It
	 * returns the constant declared further down, which Java allows because a method body may read
	 * any static field of its class.
	 */
	public static long getSerialVersionUID() {
		return serialVersionUID;
	}

	private ListenScoreInfo score;
	private ListenCircleInfo circle;
	/**
	 * Declared as a boxed Long, so it is null when unset, and unboxing a null into a long throws
	 * NullPointerException.
	 */
	private Long listen_time;
	private static final long serialVersionUID = -4469615597920907154L;

	public ListenActivityInfo getActivity() {
		return activity;
	}

	public void setActivity(ListenActivityInfo activity) {
		this.activity = activity;
	}

	public HomePrizeInfo getPrize() {
		return prize;
	}

	public void setPrize(HomePrizeInfo prize) {
		this.prize = prize;
	}

	public int getPrizeGetType() {
		return prizeGetType;
	}

	public void setPrizeGetType(int prizeGetType) {
		this.prizeGetType = prizeGetType;
	}

	public int getScoreGetType() {
		return scoreGetType;
	}

	public void setScoreGetType(int scoreGetType) {
		this.scoreGetType = scoreGetType;
	}

	public ListenScoreInfo getScore() {
		return score;
	}

	public void setScore(ListenScoreInfo score) {
		this.score = score;
	}

	public ListenCircleInfo getCircle() {
		return circle;
	}

	public void setCircle(ListenCircleInfo circle) {
		this.circle = circle;
	}

	public Long getListen_time() {
		return listen_time;
	}

	public void setListen_time(Long listen_time) {
		this.listen_time = listen_time;
	}

}
