/*
 * Write-only vote: a title and the option texts in order, set through setters and then serialized.
 */
package com.veldetor.yyl.model;

import java.io.Serializable;
import java.util.List;

/**
 * The vote of a topic; filled and written by Gson.
 */
public class VoteInfo implements Serializable {

	private static final long serialVersionUID = 1L;
	private String title;
	private List<String> option;

	public void setTitle(String title) {
		this.title = title;
	}

	public void setOption(List<String> option) {
		this.option = option;
	}
}
