/*
 * Holds a single int, score_zs, which reads 0 until it is set.
 */
package com.veldetor.yyl.model;

public class Hongbao {
	private int score_zs;
	public int getScore_zs() {
		return score_zs;
	}

	public void setScore_zs(int score_zs) {
		this.score_zs = score_zs;
	}
}
