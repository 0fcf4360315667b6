/*
 * Plain holder for one content entry: a title, pictures, a detail link and coin-related values. It
 * is read and written only through getters and setters, with no validation.
 */
package com.veldetor.yyl.model;

public class ContentList {
	private int id;
	private String title;
	private String model;
	/**
	 * Flag-style values are kept as int, so an unset field reads as 0 rather than null, and
	 * callers cannot tell 0 apart from absent.
	 */
	private int isComment;
	private String slidePic;
	private String listPic;
	private String detailUrl;
	/**
	 * coinNum, isGetCoin and result are independent ints. Nothing here ties one to another, so any
	 * agreement between them is up to the code that fills them.
	 */
	private int coinNum;
	private int isGetCoin;
	private int result;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getModel() {
		return model;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public int getIsComment() {
		return isComment;
	}

	public void setIsComment(int isComment) {
		this.isComment = isComment;
	}

	public String getSlidePic() {
		return slidePic;
	}

	public void setSlidePic(String slidePic) {
		this.slidePic = slidePic;
	}

	public String getListPic() {
		return listPic;
	}

	public void setListPic(String listPic) {
		this.listPic = listPic;
	}

	public String getDetailUrl() {
		return detailUrl;
	}

	public void setDetailUrl(String detailUrl) {
		this.detailUrl = detailUrl;
	}

	public int getCoinNum() {
		return coinNum;
	}

	public void setCoinNum(int coinNum) {
		this.coinNum = coinNum;
	}

	public int getIsGetCoin() {
		return isGetCoin;
	}

	public void setIsGetCoin(int isGetCoin) {
		this.isGetCoin = isGetCoin;
	}

	public int getResult() {
		return result;
	}

	public void setResult(int result) {
		this.result = result;
	}
}
