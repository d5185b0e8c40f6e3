/*
 * Date helpers built on shared static SimpleDateFormat instances that use the default locale and
 * time zone; the HH:mm and Chinese-date formatters are created on first use. isWithinDays compares
 * calendar days rather than elapsed time, and formatDayLabel uses it to print "今天" for today and a
 * short date otherwise. The ISO-style pair builds and parses strings by reshaping the output and
 * input of the millisecond formatter.
 */
package com.quamevio.dejiaassistant.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtils2 {

	private static SimpleDateFormat chineseDateFormat;
	private static SimpleDateFormat timeFormat;
	private static SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	private static SimpleDateFormat dateTimeMillisFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss SSS");
	private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

	static  int MS_PER_MINUTE = 60 * 1000;
	static  int MS_PER_HOUR = MS_PER_MINUTE * 60;

	static  int MS_PER_DAY = MS_PER_HOUR * 24;

	public static String formatHourMinute(long millis) {
		Date date = new Date(millis);
		if (timeFormat == null) {
			timeFormat = new SimpleDateFormat("HH:mm");
		}
		return timeFormat.format(date);
	}

	public static String formatDayLabel(long millis) {
		// With days 0, isWithinDays is true only for a time on today's calendar date, so earlier
		// days and future times get the short date.
		if (isWithinDays(millis, 0)) {
			return "今天";
		} else {
			return formatShortDate(millis);
		}
	}

	public static String formatShortDate(long millis) {
		String ret = "";
		try {
			String createTime = dateFormat.format(new Date(millis));
			String today = dateFormat.format(new Date(System.currentTimeMillis()));
			// Same year drops the first five characters of yyyy-MM-dd, leaving MM-dd; another year
			// drops two, leaving yy-MM-dd.
			if (createTime.substring(0, 4).equals(today.substring(0, 4))) {
				ret = createTime.substring(5, createTime.length());
			} else {
				ret = createTime.substring(2, createTime.length());
			}
		} catch (Exception e) {}
		return ret;
	}

	public static String formatChineseDate(long millis) {
		Date date = new Date(millis);
		if (chineseDateFormat == null) {
			chineseDateFormat = new SimpleDateFormat("yyyy年MM月dd日");
		}
		return chineseDateFormat.format(date);

	}

	/**
	 * True when date falls on today or on any of the `days` calendar days before it; days 1
	 * accepts today and yesterday, and any later day returns false. A negative days counts as its
	 * absolute value.
	 */
	public static boolean isWithinDays(Date date, int days) {
		if (days < 0) {
			days *= -1;
		}
		Calendar nowCal = Calendar.getInstance();
		nowCal.setTime(new Date(System.currentTimeMillis()));
		int nowYear = nowCal.get(Calendar.YEAR);
		int nowMonth = nowCal.get(Calendar.MONTH);
		int nowDay = nowCal.get(Calendar.DATE);
		Calendar dateCal = Calendar.getInstance();
		dateCal.setTime(date);
		int dateYear = dateCal.get(Calendar.YEAR);
		int dateMonth = dateCal.get(Calendar.MONTH);
		int dateDay = dateCal.get(Calendar.DATE);
		if (nowYear == dateYear && nowMonth == dateMonth && nowDay == dateDay) {
			return true;
		}
		
		// Moving both calendars to midnight makes the comparison by whole days, whatever the time
		// of day.
		nowCal.set(nowYear, nowMonth, nowDay, 0, 0, 0);
		long nowDate0Time = nowCal.getTimeInMillis();
		
		dateCal.set(dateYear, dateMonth, dateDay, 0, 0, 0);
		long dateDate0Time = dateCal.getTimeInMillis();
		if (dateDate0Time < nowDate0Time) {
			// Calendar.add rolls across month and year ends, so a window reaching back into the
			// previous month still works.
			nowCal.add(Calendar.DATE, - days);
			int preYear = nowCal.get(Calendar.YEAR);
			int preMonth = nowCal.get(Calendar.MONTH);
			int preDay = nowCal.get(Calendar.DATE);
			if (preYear == dateYear && preMonth == dateMonth && preDay == dateDay) {
				return true;
			} 
			
			long preTime = nowCal.getTimeInMillis();
			// Any day after the window's first day and before today also passes.
			if (preTime <= dateDate0Time){
				return true;
			}
		}
		return false;
	}

	public static boolean isWithinDays(long millis, int days) {
		Date date = new Date(millis);
		return isWithinDays(date, days);
	}

	public static Date parseDateTime(String dateTime) {
		Date date = null;
		try {
			date = dateTimeFormat.parse(dateTime);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return date;
	}
	/**
	 * Returns null when the text does not parse as yyyy-MM-dd; only ParseException is caught here.
	 */
	public static Date parseDate(String dateTime) {
		Date date = null;
		try {
			date = dateFormat.parse(dateTime);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return date;
	}
	public static String formatDateTime(long millis) {
		String str = null;
		try {
			Date date = new Date(millis);
			str = dateTimeFormat.format(date);
		} catch (Exception e) {}
		return str;
	}

	public static String formatDateTimeMillis(long millis) {
		String str = null;
		try {
			Date date = new Date(millis);
			str = dateTimeMillisFormat.format(date);
		} catch (Exception e) {}
		return str;
	}

	// ###iso-utc时间格式
	// ###yyyy-MM-dd‘T’HH:mm:ss.SSS‘Z’
	public static String formatIsoUtc(long millis) {
		String str = null;
		try {
			str = formatDateTimeMillis(millis);
			// Slices the "yyyy-MM-dd HH:mm:ss SSS" output at 0-10, 11-19 and 20-23 and wraps T and
			// Z in quote characters, which stay in the result; fields are in the default time
			// zone.
			str = str.subSequence(0, 10) + "'T'" + str.subSequence(11, 19) + "." + str.subSequence(20, 23) + "'Z'";
		} catch (Exception e) {}
		return str;
	}

	// ### yyyy-MM-dd‘T’HH:mm:ss.SSS‘Z’
	// 将该格式的时间字符串按本地时区转为毫秒表示
	public static String parseToMillis(String s) {
		String millisStr = null;
		try {
			// Uppercase runs become spaces, quotes are removed and the dot becomes a space, so a
			// tail like 'T'12:34:56.789'Z' becomes " 12:34:56 789", the shape dateTimeMillisFormat
			// parses; any failure returns null.
			String tmpStr = s.replaceAll("[A-Z]+", " ").trim().replaceAll("'", "").trim().replaceAll("\\.", " ");
			millisStr = String.valueOf(dateTimeMillisFormat.parse(tmpStr).getTime());
		} catch (Exception e) {}
		return millisStr;
	}

}
