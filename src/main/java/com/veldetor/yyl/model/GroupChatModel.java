/*
 * Plain record for one group chat message: row id, date, direction, sender and chat JIDs, room
 * name, text, an @ value and a packet id. Setters check nothing, so keeping direction and isAt
 * within their listed values is up to callers.
 */
package com.veldetor.yyl.model;

public class GroupChatModel {
	private int id;
	/**
	 * Stored as an int, so it reads 0 when unset and is limited to the 32-bit int range.
	 */
	private int date;// 日期
	private int direction;// 方向 0：消息接收 1：消息发送 其他：不合法
	private String sendJID;// 发送用户JID
	private String JID;// 私聊JID 群聊JID 若direction=0,则该项为接收方JID
	private String roomname;// 群聊姓名
	private String msgcontent;// 内容
	private int isAt;// 是否@自己 0：无 1：有
	private String packetID;// 字符串编码，网络协议自定义packet id 用于消息未达时查询/重发

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getDate() {
		return date;
	}

	public void setDate(int date) {
		this.date = date;
	}

	public int getDirection() {
		return direction;
	}

	public void setDirection(int direction) {
		this.direction = direction;
	}

	public String getSendJID() {
		return sendJID;
	}

	public void setSendJID(String sendJID) {
		this.sendJID = sendJID;
	}

	public String getJID() {
		return JID;
	}

	/**
	 * The field is named JID in capitals, so the parameter jID does not shadow it and the
	 * assignment needs no this.
	 */
	public void setJID(String jID) {
		JID = jID;
	}

	public String getRoomname() {
		return roomname;
	}

	public void setRoomname(String roomname) {
		this.roomname = roomname;
	}

	public String getMsgcontent() {
		return msgcontent;
	}

	public void setMsgcontent(String msgcontent) {
		this.msgcontent = msgcontent;
	}

	public int getIsAt() {
		return isAt;
	}

	public void setIsAt(int isAt) {
		this.isAt = isAt;
	}

	public String getPacketID() {
		return packetID;
	}

	public void setPacketID(String packetID) {
		this.packetID = packetID;
	}

}
