/*
 * Formats epoch milliseconds as date strings, turns second counts into duration text, and parses
 * date strings back into timestamps. Each date pattern lives in a per-thread SimpleDateFormat, so
 * concurrent callers never share one formatter instance. All parsing goes through toDate, which
 * returns null on bad input. toTimeMillis and toTimeMillisYYMMDD turn that null into 0, and
 * getFriendlyTime(String) builds on toTimeMillis. isToday cuts both times down to a day through
 * the day pattern before comparing them.
 */
package com.bravotro.module.standard.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**  
 *  
 * 类说明 时间转换工具类
 * 
 *   
 */
public class SimpleDateTime {
	/**
	 * 默认日期
	 */
	private static final ThreadLocal<SimpleDateFormat> dateTimeFormat = new ThreadLocal<SimpleDateFormat>() {
		@Override
		protected SimpleDateFormat initialValue() {
			// SimpleDateFormat keeps mutable parse state, so each thread lazily creates its own
			// instance on its first get().
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
		}
	};
	private static final ThreadLocal<SimpleDateFormat> dayFormat = new ThreadLocal<SimpleDateFormat>() {
		@Override
		protected SimpleDateFormat initialValue() {
			return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
		}
	};

	private static final ThreadLocal<SimpleDateFormat> minuteFormat = new ThreadLocal<SimpleDateFormat>() {
		@Override
		protected SimpleDateFormat initialValue() {
			return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
		}
	};
	private static final ThreadLocal<SimpleDateFormat> hourMinuteFormat = new ThreadLocal<SimpleDateFormat>() {
		@Override
		protected SimpleDateFormat initialValue() {
			// The pattern begins with a space, so getHHMMTime output carries a leading blank, as
			// in " 09:05".
			return new SimpleDateFormat(" HH:mm", Locale.getDefault());
		}
	};
	/**  
	 * 时长计算，将秒数换算为 时:分:秒 或 分:秒 格式的字符串  
	 * @param time  
	 * @return  
	 */
	public static String calDuration(long time) {
		long remainder = time % 3600;

		// For example, 3725 seconds gives remainder 125, hours 1, minute 2 and second 5, which
		// formats as "01:02:05". Each field is zero-padded to at least two digits.
		if (time > 3600) { //小时
			long hours = time
					/ 3600;
			long minute;
			long second;

			if (remainder != 0) {
				if (remainder >= 60) { // 余数达到 60 秒，拆出分钟
					minute = remainder / 60;
					second = remainder % 60;

					if (second == 0) {
						second = 0;
					}
				} else { // 秒
					minute = 0;
					second = remainder;
				}
			} else {
				minute = 0;
				second = 0;
			}

			String hour = hours < 10 ? "0" + hours : "" + hours;
			String minuteText = minute < 10 ? "0" + minute : "" + minute;
			String secondText = second < 10 ? "0" + second : "" + second;
			return  hour + ":" + minuteText + ":" + secondText + "";
		} else { // 分钟
			// Minutes are not capped at 59 here. For example, 125 gives minute 2 and second 5,
			// which formats as "02:05".
			long minute = time / 60;
			long second = time % 60;
			second = second != 0 ? second : 0;
			String minuteText = minute < 10 ? "0" + minute : "" + minute;
			String secondText = second < 10 ? "0" + second : "" + second;
			return  minuteText + ":" + secondText + "";
		}
	}

	/**  
	 * 计算两个时间戳之间相差的天数  
	 * @param start  
	 *            开始时间
	 * @param end  
	 *            结束时间
	 * @return  
	 */
	public static int differentDaysByMillisecond(long start, long end) {
		// Integer division drops partial days, so a 36-hour gap gives 1. The long quotient is then
		// narrowed to int.
		int days = (int) ((end  - start) / (1000 * 60 * 60 * 24));
		return days;
	}

	public static long getCurTimeLong() {
		return System.currentTimeMillis();
	}

	/**  
	 * 转换 时间长度  
	 * @param time  
	 * @return  
	 */
	public static String getDutringTime(int time) {
		try {
			String strTime = null;
			// Each branch appends escaped unit text after its numbers. For example, 3725 takes the
			// hour branch with the values 1, 2 and 5.
			if (time < 60) {
				strTime = time + "\u79d2";
			} else if (time < 3600) {
				strTime = (int) (time / 60) + "\u5206" + time % 60
						+ "\u79d2";
			} else if (time < 24 * 3600) {
				strTime = (int) (time / 3600) + "\u5c0f\u65f6" + (time % 3600) / 60 + "\u5206" + (time % 3600) % 60
						+ "\u79d2";
			} else {
				// Durations of a day or more fall back to raw seconds with the seconds suffix, the
				// same text the catch path returns.
				strTime = time + "\u79d2";
			}
			return strTime;
		} catch (Exception ex) {
			ex.printStackTrace();
			return time + "\u79d2";
		}
	}

	/**  
	 * 返回友好方式显示时间  
	 *    
	 * @param dateTime  
	 * @return  
	 */
	public static String getFriendlyTime(String dateTime) {
		// An unparsable string becomes 0 in toTimeMillis, so the gap spans the whole epoch and the
		// result takes the date branch.
		long pre = toTimeMillis(dateTime);
		return getFriendlyTime(pre);
	}

	/** 返回 " HH:mm" 格式时间 */
	public static String getHHMMTime(long time) {
		return hourMinuteFormat.get().format(time);
	}


	/**  
	 * 获取月份  
	 * @return
	 */
	public static int getMonth() {
		int nowMonth = -1;
		Calendar cl = Calendar.getInstance();//获取Calendar对象
		// Calendar.MONTH is zero-based, so adding 1 gives 1 to 12.
		nowMonth = cl.get(Calendar.MONTH) + 1;//获取月份

		return nowMonth;
	}

	/**  
	 * 返回长格式日期型时间  
	 *  
	 * @param time  
	 * @return String  
	 */
	public static String getStandardTime(long time) {
		return dateTimeFormat.get().format(time);
	}

	/**  
	 * 返回短格式日期型时间  
	 *  
	 * @param time  
	 * @return String  
	 */
	public static String getTimeToDay(long time) {
		return dayFormat.get().format(time);
	}

	/**  
	 * 返回指定时间的整分格式  
	 *
	 * @param time  
	 * @return String  
	 */
	public static String getTimeToSecond(long time) {
		return minuteFormat.get().format(time);
	}

	/**  
	 * 获取年月  
	 * @return
	 */
	public static String getYearOrMonth() {
		int nowMonth = -1;
		int nowYear = -1;
		Calendar cl = Calendar.getInstance();//获取Calendar对象
		nowMonth = cl.get(Calendar.MONTH) + 1;//获取月份
		nowYear = cl.get(Calendar.YEAR);//获取年份

		// The month is not zero-padded, so March gives a month part of 3, not 03.
		return nowYear + "-" + nowMonth;
	}

	/**  
	 * 判定是否今天的时间  
	 * @param t  
	 * @return  
	 */
	public static boolean isToday(long t) {
		if (t <= 0) {
			return false;
		}
		boolean isToday = false;
		final ThreadLocal<SimpleDateFormat> formater = SimpleDateTime.dayFormat;
		// Formatting and then reparsing with the day pattern cuts both times to local midnight.
		// The subtraction is then a whole number of days, and a zero quotient means the same
		// calendar day.
		Date t1 = toDate(formater.get().format(t), formater.get());
		Date t2 = toDate(
				formater.get().format(System.currentTimeMillis()),
				formater.get());
		long oneDayTime = 24 * 60 * 60 * 1000;
		if ((t2.getTime() - t1.getTime()) / oneDayTime == 0) {
			isToday = true;
		}
		return isToday;
	}

	public static Date toDate(String time) {
		return toDate(time, dateTimeFormat.get());
	}

	/***  
	 * 将日期转换成时间戳  
	 * @param time
	 * @return
	 */
	public static long toTimeMillis(String time) {
		// The input must match "yyyy-MM-dd HH:mm:ss". Any parse failure becomes null in toDate and
		// 0 here.
		Date date = toDate(time, dateTimeFormat.get());
		if (date != null) {
			return date.getTime();
		}
		return 0L;
	}

	public static long toTimeMillisYYMMDD(String time) {
		Date date = toDate(time, dayFormat.get());
		if (date != null) {
			return date.getTime();
		}
		return 0L;
	}
	
	/**
	 * 返回友好方式显示时间
	 * 
	 * @param pre
	 * @return String
	 */
	public static String getFriendlyTime(long pre) {
		final long cur = System.currentTimeMillis();// 获取当前系统时间
		long d = cur - pre;// 获得两个时间之间的差值
		String friendlyTime = null;
		// The thresholds are one minute, one hour, one day and 30 days, each with its own escaped
		// suffix. For example, d = 7,200,000 ms gives h = 2.
		if (d < 60 * 1000) {
			friendlyTime = "\u521a\u521a";
		} else if (d < 60 * 60 * 1000) {
			int minu = (int) (d / (60 * 1000));
			friendlyTime = minu + "\u5206\u949f\u524d";
		} else if (d < 60 * 60 * 24 * 1000) {
			int h = (int) (d / (60 * 60 * 1000));
			friendlyTime = h + "\u5c0f\u65f6\u524d";
		} else if (d < 60L * 60 * 24 * 1000 * 30) {
			int day = (int) (d / (60 * 60 * 24 * 1000));
			friendlyTime = day + "\u5929\u524d";
		} else {
            // Anything 30 days or older is shown as a plain "yyyy-MM-dd" date.
            friendlyTime = dayFormat.get().format(pre);
		}
		return friendlyTime;
	}

	/**
	 * 将时间字符串转化时间
	 * @param s
	 * @param format
	 * @return
	 */
	public static Date toDate(String s, SimpleDateFormat format) {
		Date date;
		try {
			// Any exception thrown by parse, whether from malformed or null input, is swallowed
			// and reported as a null return.
			date = format.parse(s);
		} catch (Exception exception) {
			return null;
		}
		return date;
	}
}
