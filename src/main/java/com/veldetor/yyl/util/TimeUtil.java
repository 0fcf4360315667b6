/*
 * Converts epoch timestamps to display strings and compact numeric dates, and stamps the current
 * time in several patterns. Every method builds a new SimpleDateFormat, so it formats in the
 * device's default time zone. The str2Date variants that take seconds append three zeros to get
 * milliseconds, and the others parse milliseconds directly. Blank or null input returns null from
 * the Long variants and a fixed placeholder from the String ones. Non-numeric text throws
 * NumberFormatException from Long.parseLong.
 */
package com.veldetor.yyl.util;

import android.annotation.SuppressLint;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 处理时间类
 */

@SuppressLint("SimpleDateFormat")
public class TimeUtil {

	/**
	 * 时间戳转换为yy-MM-dd HH:mm格式的时间
	 * 
	 * @param time
	 * @return
	 */
	public static String getTime(long time) {
		SimpleDateFormat df = new SimpleDateFormat("yy-MM-dd HH:mm");  //设置要输出的时间格式
		return df.format(new Date(time));
	}
	
	public static String getHourAndMin(long time) {
		SimpleDateFormat df = new SimpleDateFormat("HH:mm");
		return df.format(new Date(time));
	}
	
	public static String getChatTime(long timesamp) {
		String result = "";

		// Compares only day-of-month numbers. A stamp on the 14th viewed on the 15th gives 15 - 14
		// = 1, so "昨天 HH:mm". Viewed on the 1st, a stamp from the 31st of the month before gives
		// -30 and falls to the full date. A later time on the same day also gives 0.
		SimpleDateFormat sdf = new SimpleDateFormat("dd");
		
		Date today = new Date(System.currentTimeMillis());
		Date otherDay = new Date(timesamp);
		int temp = Integer.parseInt(sdf.format(today))
				- Integer.parseInt(sdf.format(otherDay));
		// 超过三天的时间不按日期号判断，避免跨月时误判为今天/昨天/前天
		if (today.getTime() - timesamp >= 3L * 24 * 60 * 60 * 1000)
			temp = -1;
		switch (temp) {
		case 0:
			result = "今天 " + getHourAndMin(timesamp);
			break;
		case 1:
			result = "昨天 " + getHourAndMin(timesamp);
			break;
		case 2:
			result = "前天 " + getHourAndMin(timesamp);
			break;
		default:
			result = getTime(timesamp);
			break;
		}
		return result;
	}

	/**
	 * 把秒转换成日期
	 * @param time
	 * @return
	 */
	public static Long str2Date(String time) {
		// "".equals(time) is false for null, so null reaches the second test without a
		// NullPointerException and yields null.
		if (!"".equals(time)&&time!=null) {
			// Appending "000" multiplies the seconds by 1000 as text, so "1" becomes "1000" ms.
			String str=time+"000";
			
			long t = Long.parseLong(str);
			Date d = new Date(t);
			SimpleDateFormat sf = new SimpleDateFormat("yyyyMMddHHmm");
			String dateStr = sf.format(d);
			// The formatted digits are read back as a number, giving a 12-digit yyyyMMddHHmm value
			// that sorts in time order.
			long date = Long.parseLong(dateStr);

			return date;
		}
		return null;
	}
	/**
	 * 把毫秒转换成日期（yyyyMMddHHmm）
	 * @param time
	 * @return
	 */
	public static Long str2Dates(String time) {
		if (!"".equals(time)&&time!=null) {
			
			long t = Long.parseLong(time);
			Date d = new Date(t);
			SimpleDateFormat sf = new SimpleDateFormat("yyyyMMddHHmm");
			String dateStr = sf.format(d);
			long date = Long.parseLong(dateStr);
			
			return date;
		}
		return null;
	}
	/**
	 * 把秒转换成日期(yyyyMMdd)
	 * @param time
	 * @return
	 */
	public static Long str2Date2(String time) {
		if (!"".equals(time)&&time!=null) {
			String str=time+"000";
			
			long t = Long.parseLong(str);
			Date d = new Date(t);
			SimpleDateFormat sf = new SimpleDateFormat("yyyyMMdd");
			String dateStr = sf.format(d);
			// Gives an 8-digit yyyyMMdd number, so values compare by day.
			long date = Long.parseLong(dateStr);

			return date;
		}
		return null;
	}
	
	/**
	 * 把秒转换成日期（yyyy-MM-dd HH:mm）
	 * @param time
	 * @return
	 */
	public static String str2Date3(String time) {
		// The literal text "null" is also treated as empty here and in str2Date6 to str2Date9;
		// str2Date4, str2Date5 and time4Video would throw on it.
		if (time !=null && !"".equals(time) && !"null".equals(time)) {

			String str=time+"000";
			
			long t = Long.parseLong(str);
			Date d = new Date(t);
			SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			return sf.format(d);
		}
		// str2Date3 to str2Date9 and time4Video return this same placeholder whatever their own
		// pattern is.
		return "00-00 00:00";
	}
	/**
	 * 把秒转换成日期（MM-dd HH:mm）
	 * @param time
	 * @return
	 */
	public static String str2Date4(String time) {
		if (!"".equals(time)&&time!=null) {
			String str=time+"000";
			
			long t = Long.parseLong(str);
			Date d = new Date(t);
			SimpleDateFormat sf = new SimpleDateFormat("MM-dd HH:mm");
			return sf.format(d);
		}
		return "00-00 00:00";
	}

	/**
	 * 把秒转换成日期（yyyy-MM-dd）
	 * @param time
	 * @return
	 */
	public static String str2Date5(String time) {
		if (!"".equals(time)&&time!=null) {
			String str=time+"000";
			
			long t = Long.parseLong(str);
			Date d = new Date(t);
			SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
			return sf.format(d);
		}
		return "00-00 00:00";
	}
	
	/**
	 * 把秒转换成日期（yyyy-MM-dd HH:mm:ss）
	 * @param time
	 * @return
	 */
	public static String str2Date6(String time) {
		if (time !=null && !"".equals(time) && !"null".equals(time)) {
			String str=time+"000";
			
			long t = Long.parseLong(str);
			Date d = new Date(t);
			SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			return sf.format(d);
		}
		return "00-00 00:00";
	}


	/**
	 * 把毫秒转换成日期 （HH:mm）
	 * @param time
	 * @return
	 */
	public static String str2Date7(String time) {
		if (time !=null && !"".equals(time) && !"null".equals(time)) {
			
			// The text is already in milliseconds, so no zeros are appended.
			String str=time;
			
			long t = Long.parseLong(str);
			Date d = new Date(t);
			SimpleDateFormat sf = new SimpleDateFormat("HH:mm");
			return sf.format(d);
		}
		return "00-00 00:00";
	}
	
	/**
	 * 把毫秒转换成日期（yyyy-MM-dd）
	 * @param time
	 * @return
	 */
	public static String str2Date8(String time) {
		if (time !=null && !"".equals(time) && !"null".equals(time)) {
			
			String str=time;
			
			long t = Long.parseLong(str);
			Date d = new Date(t);
			SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
			return sf.format(d);
		}
		return "00-00 00:00";
	}

	/**
	 * 把毫秒转换成日期（yyyy-MM-dd  HH:mm:ss）
	 * @param time
	 * @return
	 */
	public static String str2Date9(String time) {
		if (time !=null && !"".equals(time) && !"null".equals(time)) {
			
			String str=time;
			
			long t = Long.parseLong(str);
			Date d = new Date(t);
			SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			return sf.format(d);
		}
		return "00-00 00:00";
	}

	/**
	 * 设置投票记录的时间（yyyyMMddHH）
	 * @return
	 */
	public static String getTime2VoteRecord(){
		Date now=new Date();
		SimpleDateFormat sf = new SimpleDateFormat("yyyyMMddHH");  //设置要输出的时间格式
		String datestr=sf.format(now);
		return datestr;
	}
	
	/**
	 * 设置听音历史的标题时间（yyyy-MM）
	 * @return
	 */
	public static String getTime2ListenHistory(){
		Date now=new Date();
		SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM");  //设置要输出的时间格式
		String datestr=sf.format(now);
		return datestr;
	}

	/**
	 * 设置活动详情发布的时间（yyyyMMddHHmm）
	 * @return
	 */
	public static String getTime2ActivityDetail(){
		Date now=new Date();
		SimpleDateFormat sf = new SimpleDateFormat("yyyyMMddHHmm");  //设置要输出的时间格式
		String datestr=sf.format(now);
		return datestr;
	}

	/**
	 *视频播放的时间（HH:mm）
	 * @param time
	 * @return
	 */
	public static String time4Video(String time) {
		if (!"".equals(time)&&time!=null) {
			String str=time+"000";
			// Shows the clock time of that instant in the default zone, not an elapsed duration.
			// For example, input "0" gives 08:00 on a device set to UTC+8.
			long t = Long.parseLong(str);
			Date d = new Date(t);
			SimpleDateFormat sf = new SimpleDateFormat("HH:mm");  //设置要输出的时间格式
			return sf.format(d);
		}
		return "00-00 00:00";
	}
	
	/**
	 *  听音历史每一个item的显示时间(MM-dd)
	 * @param time
	 * @return
	 */
	public static String ListenTime(Long time) {
		// A Long never equals "", so only the null test decides. The value is taken as
		// milliseconds.
		if (!"".equals(time)&&time!=null) {
			
			Date d = new Date(time);
			SimpleDateFormat sf = new SimpleDateFormat("MM-dd");  //设置要输出的时间格式
			return sf.format(d);
		}
		return "00-00";
	}
	
	
	  /**
	   * 格式化时间
	   * @return
	   */
	  public static String getTimeFormat(){
		    Date now=new Date();
		    SimpleDateFormat sf = new SimpleDateFormat("yy-MM-dd HH:mm");  //设置要输出的时间格式
		   	String datestr=sf.format(now);
		    return datestr;
	  }

	/**
	 * 获取当前系统的日期和时间
	 */
	public static String  getTime2SaveImage() {


		Date now=new Date();
		// SS is the millisecond pattern letter, so the stamp ends in minutes and then
		// milliseconds, with no seconds field.
		SimpleDateFormat sf = new SimpleDateFormat("yyyy_MM_dd_HH_mm_SS");  //设置要输出的时间格式
		String datestr=sf.format(now);
		return datestr;

	}

	/**
	 * 直播的节目时间（yyyy-MM-dd）
	 * @return
	 */

	public static String getTime2LiveProgram() {
		Date now=new Date();
		SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");  //设置要输出的时间格式
		String datestr=sf.format(now);
		return datestr;
	}

	/**
	 * 往后推3天的日期
	 * @return
	 */
	public static String getAfter4Date() {
		Date now=new Date();
		Calendar cal = Calendar.getInstance();
		cal.setTime(now);
		// Calendar.add moves forward three calendar days and carries over month and year ends.
		cal.add(Calendar.DATE, +3);     //天数之后
		Date newDate = cal.getTime();
		SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");  //设置要输出的时间格式
		String datestr=sf.format(newDate);
		return datestr;
	}

}
