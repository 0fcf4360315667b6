/*
 * Describes one recommended item: id, title, model, a comment value, publish time, slide and list
 * pictures, a detail link, three count strings and a video url. Every value is stored as given.
 */
package com.veldetor.yyl.model;

import java.sql.Timestamp;

public class RecomendPic {

	private int id;
	private String title;
	/**
	 * Here model is an int and isComment a String, the reverse of ContentList, so values cannot be
	 * copied between the two classes without conversion.
	 */
	private int model;
	private String isComment;
	/**
	 * java.sql.Timestamp is mutable, and the getter and setter pass the same instance. Changing it
	 * through any holder of that reference also changes this object's publish time.
	 */
	private Timestamp publishDate;
	private String slidePic;
	private String listPic;
	private String detailUrl;
	/**
	 * The counts are kept as Strings, so they must be parsed before they can be compared
	 * numerically or added.
	 */
	private String commnetNum;
	private String ikeNum;
	private String clickNum;
	private String videoUrl;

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

	public int getModel() {
		return model;
	}

	public void setModel(int model) {
		this.model = model;
	}

	public String getIsComment() {
		return isComment;
	}

	public void setIsComment(String isComment) {
		this.isComment = isComment;
	}

	public Timestamp getPublishDate() {
		return publishDate;
	}

	public void setPublishDate(Timestamp publishDate) {
		this.publishDate = publishDate;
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

	public String getCommnetNum() {
		return commnetNum;
	}

	public void setCommnetNum(String commnetNum) {
		this.commnetNum = commnetNum;
	}

	public String getIkeNum() {
		return ikeNum;
	}

	public void setIkeNum(String ikeNum) {
		this.ikeNum = ikeNum;
	}

	public String getClickNum() {
		return clickNum;
	}

	public void setClickNum(String clickNum) {
		this.clickNum = clickNum;
	}

	public String getVideoUrl() {
		return videoUrl;
	}

	public void setVideoUrl(String videoUrl) {
		this.videoUrl = videoUrl;
	}

}
