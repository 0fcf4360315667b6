/*
 * Serializable record of one picture in a post: its url, the float values imageW and imageH, and a
 * text description.
 */
package com.veldetor.yyl.model;

import java.io.Serializable;

/**
 * Marked Cloneable, so Object.clone copies it field by field. With only String and float fields,
 * the copy shares nothing that can be changed.
 */
public class InvitationPicList implements Serializable, Cloneable {

	private static final long serialVersionUID = 1434555067731955536L;
	private String url;
	private float imageW;
	private float imageH;
	private String desc;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	public float getImageW() {
		return imageW;
	}

	public void setImageW(float imageW) {
		this.imageW = imageW;
	}

	public float getImageH() {
		return imageH;
	}

	public void setImageH(float imageH) {
		this.imageH = imageH;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

}
