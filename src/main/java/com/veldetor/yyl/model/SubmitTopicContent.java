/*
 * Serializable container for a topic being submitted: a text body, a list of picture entries, an
 * optional vote and a list of strings named sort.
 */
package com.veldetor.yyl.model;

import java.io.Serializable;
import java.util.List;

public class SubmitTopicContent implements Serializable {
	private static final long serialVersionUID = 1794901283453785070L;
	private String text;
    /**
     * The lists are stored by reference as given, so later changes made by the caller show through
     * the getters.
     */
    private List<InvitationPicList> pic;
    private VoteInfo vote;
    private List<String> sort;

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public List<InvitationPicList> getPic() {
		return pic;
	}

	public void setPic(List<InvitationPicList> pic) {
		this.pic = pic;
	}

	public VoteInfo getVote() {
		return vote;
	}

	public void setVote(VoteInfo vote) {
		this.vote = vote;
	}

	public List<String> getSort() {
		return sort;
	}

	public void setSort(List<String> sort) {
		this.sort = sort;
	}


}
