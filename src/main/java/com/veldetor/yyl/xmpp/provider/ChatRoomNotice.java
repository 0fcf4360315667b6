/*
 * Plain bean for one fan-group notice: string fields with getters and setters and no logic. Unlike
 * ChatRoom it does not implement Serializable, so it cannot be sent through Java serialization as
 * it stands.
 */
package com.veldetor.yyl.xmpp.provider;

/**
 * One notice (a shared topic) of a fan group.
 */
public class ChatRoomNotice {

	private String mt;
	private String pic;
	/**
	 * The topic id.
	 */
	private String id;
	private String title;
	private String intro;
	/**
	 * An icon value kept with the notice so it can be shown without looking the sender up
	 * separately.
	 */
	private String senderIcon;

	public String getMt() {
		return mt;
	}

	public void setMt(String mt) {
		this.mt = mt;
	}

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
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

	public String getIntro() {
		return intro;
	}

	public void setIntro(String intro) {
		this.intro = intro;
	}

	public String getSenderIcon() {
		return senderIcon;
	}

	public void setSenderIcon(String senderIcon) {
		this.senderIcon = senderIcon;
	}
}
