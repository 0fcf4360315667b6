/*
 * Holds one list row: creator id, description, name, picture, people and message counts, and a
 * join value. Ids are kept as Strings; counts and the join value are ints.
 */
package com.veldetor.yyl.model;

public class FansTeamListInfo {
	private String createrUid;
	private String desc;
	private String id;
	private String name;
	private String logPic;
	/**
	 * Counts read 0 when never set. No setter checks that onlinePeople stays within totalPeople or
	 * that any value is non-negative.
	 */
	private int onlinePeople;
	private int totalPeople;
	private int msgNum;
	/**
	 * Stored as an int, and any value is accepted.
	 */
	private int isJoin;

	public String getCreaterUid() {
		return createrUid;
	}

	public void setCreaterUid(String createrUid) {
		this.createrUid = createrUid;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getLogPic() {
		return logPic;
	}

	public void setLogPic(String logPic) {
		this.logPic = logPic;
	}

	public int getOnlinePeople() {
		return onlinePeople;
	}

	public void setOnlinePeople(int onlinePeople) {
		this.onlinePeople = onlinePeople;
	}

	public int getTotalPeople() {
		return totalPeople;
	}

	public void setTotalPeople(int totalPeople) {
		this.totalPeople = totalPeople;
	}

	public int getMsgNum() {
		return msgNum;
	}

	public void setMsgNum(int msgNum) {
		this.msgNum = msgNum;
	}

	public int getIsJoin() {
		return isJoin;
	}

	public void setIsJoin(int isJoin) {
		this.isJoin = isJoin;
	}

}
