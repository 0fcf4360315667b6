/*
 * Holds one image path, a long update time and an int loginRequired value. They read null, 0 and 0
 * until set, and are stored without checks.
 */
package com.veldetor.yyl.model;

public class LoadPic {
	private String imgPath;
	private long updateTime;
	private int loginRequired;

	public String getImgPath() {
		return imgPath;
	}

	public void setImgPath(String imgPath) {
		this.imgPath = imgPath;
	}

	public long getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(long updateTime) {
		this.updateTime = updateTime;
	}

	public int getLoginRequired() {
		return loginRequired;
	}

	public void setLoginRequired(int loginRequired) {
		this.loginRequired = loginRequired;
	}
}
