/*
 * Turns millisecond timestamps into display text. One method applies an explicit pattern. The
 * other compares the time with the current clock and with calendar days in the default time zone
 * to choose a relative wording.
 */
package com.veldetor.yyl.util;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 时间显示
 */
public class CSToolsUtil {

	/**
	 * 把文件时间（毫秒）按 format 格式化，format 为空时用 "yyyy-MM-dd HH:mm:ss"
	 */
	public static String fileDateTime2String(long time, String format) {
		if (format == null || format.length() == 0) {
			format = "yyyy-MM-dd HH:mm:ss";
		}
		return new SimpleDateFormat(format).format(new Date(time));
	}

	/**
	 * 距今多久：刚刚、N分钟前、N小时前、昨天，更早为 "MM-dd"，不是今年为 "yyyy-MM-dd"
	 */
	public static String getUpdteTime(Long time) {
		if (time == null) {
			return "";
		}
		long now = System.currentTimeMillis();
		long diff = now - time;
		// A time in the future gives a negative diff and also lands here.
		if (diff < 60 * 1000L) {
			return "刚刚";
		}
		if (diff < 60 * 60 * 1000L) {
			return diff / (60 * 1000L) + "分钟前";
		}
		// Same-day and previous-day checks compare yyyyMMdd strings. So 23:30 yesterday, seen at
		// 00:10 today, was already caught above as 40 minutes ago, while 22:00 yesterday falls
		// through to 昨天.
		String day = new SimpleDateFormat("yyyyMMdd").format(new Date(time));
		if (day.equals(new SimpleDateFormat("yyyyMMdd").format(new Date(now)))) {
			return diff / (60 * 60 * 1000L) + "小时前";
		}
		if (day.equals(new SimpleDateFormat("yyyyMMdd").format(new Date(now - 24 * 60 * 60 * 1000L)))) {
			return "昨天";
		}
		if (day.substring(0, 4).equals(new SimpleDateFormat("yyyy").format(new Date(now)))) {
			return new SimpleDateFormat("MM-dd").format(new Date(time));
		}
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date(time));
	}
}
