/*
 * Serializable settings for one shake event: id, time strings, an interval, a times limit, page
 * name, prize description and type, a refresh value, and a verify code with its flag.
 * ListenActivityInfo holds one of these as its shakePrize.
 */
package com.veldetor.yyl.model;

import java.io.Serializable;

public class GoShakeInfo implements Serializable{
	private String id;
	/**
	 * The snake_case field names carry over into the accessor names, as in getTime_interval and
	 * setTime_interval.
	 */
	private String time_interval;
	private int times_limit;
	/**
	 * Start time, end time and the interval are plain Strings. Nothing here parses them or checks
	 * their order, so an end before the start is stored as given.
	 */
	private String end_time;
	private String start_time;
	private String pagename;
	private String prize_intro;
	private String prize_type;
	private String refresh;
    private String verify_code;
    private int is_verify;
	public String getVerify_code() {
		return verify_code;
	}

	public void setVerify_code(String verify_code) {
		this.verify_code = verify_code;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTime_interval() {
		return time_interval;
	}

	public void setTime_interval(String time_interval) {
		this.time_interval = time_interval;
	}

	public String getEnd_time() {
		return end_time;
	}

	public void setEnd_time(String end_time) {
		this.end_time = end_time;
	}

	public String getStart_time() {
		return start_time;
	}

	public void setStart_time(String start_time) {
		this.start_time = start_time;
	}

	public String getPagename() {
		return pagename;
	}

	public void setPagename(String pagename) {
		this.pagename = pagename;
	}

	public String getPrize_intro() {
		return prize_intro;
	}

	public void setPrize_intro(String prize_intro) {
		this.prize_intro = prize_intro;
	}

	public int getTimes_limit() {
		return times_limit;
	}

	public void setTimes_limit(int times_limit) {
		this.times_limit = times_limit;
	}

	public String getPrize_type() {
		return prize_type;
	}

	public void setPrize_type(String prize_type) {
		this.prize_type = prize_type;
	}

	public String getRefresh() {
		return refresh;
	}

	public void setRefresh(String refresh) {
		this.refresh = refresh;
	}

	public int getIs_verify() {
		return is_verify;
	}

	public void setIs_verify(int is_verify) {
		this.is_verify = is_verify;
	}

}
