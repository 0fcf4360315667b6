/*
 * Describes one activity: title, model, comment and share values, a publish date string, pictures
 * and a detail link, plus a nested ListenVideoInfo and a GoShakeInfo. ListenInfo holds one of
 * these as its activity.
 */
package com.veldetor.yyl.model;

public class ListenActivityInfo {
	private String id;
	private String title;
	private String model;
	private int isComment;
	/**
	 * isComment and isShare are ints that read 0 when unset, and no setter limits their values.
	 */
	private int isShare;
	/**
	 * The publish date is a String stored as given, with no parsing.
	 */
	private String pulishDate;
	private String slidePic;
	private String listPic;
	private String detailUrl;
	private ListenVideoInfo publishInfo;
	/**
	 * prizeType is kept separately from shakePrize, and nothing here makes shakePrize non-null for
	 * any prizeType value.
	 */
	private int prizeType;
	/**
	 * The getter and setter pass the same GoShakeInfo reference, so a change made through either
	 * holder is seen by both.
	 */
	private GoShakeInfo shakePrize;

	public int getIsShare() {
		return isShare;
	}

	public void setIsShare(int isShare) {
		this.isShare = isShare;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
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

	public String getPulishDate() {
		return pulishDate;
	}

	public void setPulishDate(String pulishDate) {
		this.pulishDate = pulishDate;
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

	public ListenVideoInfo getPublishInfo() {
		return publishInfo;
	}

	public void setPublishInfo(ListenVideoInfo publishInfo) {
		this.publishInfo = publishInfo;
	}

	public int getPrizeType() {
		return prizeType;
	}

	public void setPrizeType(int prizeType) {
		this.prizeType = prizeType;
	}

	public GoShakeInfo getShakePrize() {
		return shakePrize;
	}

	public void setShakePrize(GoShakeInfo shakePrize) {
		this.shakePrize = shakePrize;
	}

}
