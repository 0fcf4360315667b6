/*
 * Serializable set of counters and money values. Fans, follows, topics, favorites, prizes, cart
 * goods, orders and score are ints; the two bounty values and wallet are Strings. The field
 * declarations are spread between the accessors, but Java treats them the same as if they were
 * grouped at the top.
 */
package com.veldetor.yyl.model;

import java.io.Serializable;

public class OtherInfo implements Serializable {

	/**
	 * Because this id is fixed, adding or removing fields keeps older serialized data readable,
	 * and missing fields take default values.
	 */
	private static final long serialVersionUID = -4365485098900353710L;
	private int fansNum;
	private int followNum;
	private int topicNum;
	private int favoriteNum;
	/**
	 * Money values are Strings, so no numeric format or rounding is applied here.
	 */
	private String bountyMoney;
	private int score;

	public int getTopicNum() {
		return topicNum;
	}

	public void setTopicNum(int topicNum) {
		this.topicNum = topicNum;
	}

	public int getFollowNum() {
		return followNum;
	}

	public void setFollowNum(int followNum) {
		this.followNum = followNum;
	}

	public int getFansNum() {
		return fansNum;
	}

	public void setFansNum(int fansNum) {
		this.fansNum = fansNum;
	}

	private int prizeNum;
	private int cartGoodsNum;
	private int orderNum;
	private String wallet;

	public int getPrizeNum() {
		return prizeNum;
	}

	public void setPrizeNum(int prizeNum) {
		this.prizeNum = prizeNum;
	}

	public int getCartGoodsNum() {
		return cartGoodsNum;
	}

	public void setCartGoodsNum(int cartGoodsNum) {
		this.cartGoodsNum = cartGoodsNum;
	}

	public int getOrderNum() {
		return orderNum;
	}

	public void setOrderNum(int orderNum) {
		this.orderNum = orderNum;
	}

	public String getWallet() {
		return wallet;
	}

	public void setWallet(String wallet) {
		this.wallet = wallet;
	}

	public int getFavoriteNum() {
		return favoriteNum;
	}

	public void setFavoriteNum(int favoriteNum) {
		this.favoriteNum = favoriteNum;
	}

	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	public String getBountyMoney() {
		return bountyMoney;
	}

	public void setBountyMoney(String bountyMoney) {
		this.bountyMoney = bountyMoney;
	}

	public int getScore() {
		return score;
	}

	private String fBountyMoney;

	/**
	 * The accessor names keep the field's lower-case f right after get or set: getfBountyMoney and
	 * setfBountyMoney.
	 */
	public String getfBountyMoney() {
		return fBountyMoney;
	}

	public void setfBountyMoney(String fBountyMoney) {
		this.fBountyMoney = fBountyMoney;
	}

	public void setScore(int score) {
		this.score = score;
	}

}
