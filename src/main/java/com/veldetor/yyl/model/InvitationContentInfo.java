/*
 * Serializable body of one post: its text, a list of InvitationPicList pictures and a VoteInfo.
 * All three are stored and returned as the same references, and default serialization writes the
 * picture list and the vote along with the text.
 */
package com.veldetor.yyl.model;

import java.io.Serializable;
import java.util.List;

public class InvitationContentInfo implements Serializable {

	private static final long serialVersionUID = -6660302985091802832L;
	private String text;
	private List<InvitationPicList> pic;
	private VoteInfo vote;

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

	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	public VoteInfo getVote() {
		return vote;
	}

	public void setVote(VoteInfo vote) {
		this.vote = vote;
	}

}
