/*
 * Serializable pair of int values, score and prize, both 0 until set. The fields are
 * package-private, so other classes in this package can also read them directly.
 */
package com.veldetor.yyl.model;

import java.io.Serializable;

public class ShareGold implements Serializable {
    int score;
    int prize;

    public int getPrize() {
        return prize;
    }

    public void setPrize(int prize) {
        this.prize = prize;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }


}
