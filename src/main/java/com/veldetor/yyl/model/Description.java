/*
 * One condition line, holding its text and a met flag; both have setters, so the object can be
 * filled by a parser or built by hand.
 */
package com.veldetor.yyl.model;

/**
 * One condition for creating a fan group (fansGroup.description of getUserAuth).
 */
public class Description {

	private String text;
	/**
	 * 0 when the condition is not met.
	 */
	private int isSatisfy;

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public int getIsSatisfy() {
		return isSatisfy;
	}

	public void setIsSatisfy(int isSatisfy) {
		this.isSatisfy = isSatisfy;
	}
}
