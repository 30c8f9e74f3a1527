/*
 * Formats epoch milliseconds and parses date strings using Chinese-locale patterns. Most methods
 * reset the shared static mCalendar to the given time before reading it, and getDisplayName reads
 * whatever that calendar last held, so getYearMonthDay must set it first. The string-to-timestamp
 * helpers parse yyyy-MM-dd HH:mm:ss by default. The display helpers convert through them and
 * return an empty string when parsing fails. getExpiredDay counts whole days left, rounding up.
 */
package com.green.utils;

import android.text.TextUtils;

import java.text.DateFormat;
import java.text.DateFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtil {

	/**
	 * Every call replaces this calendar, and getDisplayName reads it without setting it, so it
	 * must be set to the wanted time just before that read.
	 */
	private static Calendar mCalendar = null;

	public static final String DATE_TYPE_DEFAULT = "yyyy-MM-dd HH:mm:ss" ;
	public static final String DATE_TYPE_CHINESE = "yyyy年M月d日" ;
	public static final String DATE_TYPE_CHINESE_LONG = "yyyy年MM月dd日" ;
	public static final String DATE_TYPE_CHINESE_LONG2 = "yyyy年MM月dd日 HH时mm分" ;
	public static final String DATE_TYPE_CHINESE_MD = "M月d日" ;
	public static final String DATE_TYPE_SHORT = "yyyy-MM-dd" ;
	
	private static final String SPACE = " ";

	/**
	 * 
	 * @param milliSeconds
	 *            毫秒值
	 * @param formatString
	 *            时间格式 比如 "yyyy-MM-dd HH:mm:ss" 之类
	 * @return 按照指定格式显示的时间
	 */
	public static String format(long milliSeconds, String formatString) {
		
		mCalendar = Calendar.getInstance();
		mCalendar.setTimeInMillis(milliSeconds);
		
		DateFormat format = new SimpleDateFormat(formatString, Locale.CHINA);
		return format.format(mCalendar.getTime());
	}

	/**
	 * 按指定格式格式化时间，可附加星期
	 * 
	 * @param formatContent
	 *            时间格式 比如 "yyyy年M月d日 " 之类
	 * @param needWeek
	 *            是否需要星期
	 * @return 格式化后的时间，需要时后接星期
	 */
	public static String formatForDateSpecial(String formatContent, long milliSeconds, boolean needWeek) {
		
		mCalendar = Calendar.getInstance();
		mCalendar.setTimeInMillis(milliSeconds);
		
		String result;
		String dateString;
		
		// Both branches format the same way; with needWeek the weekday name is appended after one
		// space.
		if(needWeek) {
			DateFormat format = new SimpleDateFormat(formatContent, Locale.CHINA);
			dateString = format.format(mCalendar.getTime());
			
			// getYearMonthDay resets mCalendar to the same milliseconds, so the weekday always
			// matches the formatted date.
			String weekString = getYearMonthDay(milliSeconds)[3];
			result = dateString + SPACE + weekString;
		}else {
			DateFormat format = new SimpleDateFormat(formatContent, Locale.CHINA);
			result = format.format(mCalendar.getTime());
		}
		
		return result;
	}
	
	/**
	 * 钟点
	 * 
	 * @param milliSeconds
	 * @return
	 */
	public static int getHour(long milliSeconds) {
		mCalendar = Calendar.getInstance();
		mCalendar.setTimeInMillis(milliSeconds);
		return mCalendar.get(Calendar.HOUR_OF_DAY);
	}

	/**
	 * 分钟份数
	 * 
	 * @param milliSeconds
	 * @return
	 */
	public static int getMinute(long milliSeconds) {
		mCalendar = Calendar.getInstance();
		mCalendar.setTimeInMillis(milliSeconds);
		return mCalendar.get(Calendar.MINUTE);
	}

	/**
	 * 返回有年月日化的一串东西。
	 * 
	 * @param milliSeconds
	 * @return 年字符串，月字符串，日字符串，星期字符串。
	 */
	public static String[] getYearMonthDay(long milliSeconds) {
		mCalendar = Calendar.getInstance();
		mCalendar.setTimeInMillis(milliSeconds);
		String[] result = new String[4];
		Locale locale = Locale.SIMPLIFIED_CHINESE;
		result[0] = mCalendar.get(Calendar.YEAR) + "年";
		// Short month names come from DateFormatSymbols for simplified Chinese and are indexed by
		// the zero-based Calendar.MONTH, so index 0 is January.
		result[1] = getDisplayName(Calendar.MONTH, Calendar.SHORT, locale);
		result[2] = mCalendar.get(Calendar.DAY_OF_MONTH) + "日";
		// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday; subtracting one indexes weekDays,
		// which begins with Sunday, and the clamp keeps the index at 0 or above.
		int w = mCalendar.get(Calendar.DAY_OF_WEEK) - 1;
		if (w < 0) {
			w = 0;
		}
		result[3] = weekDays[w];
		return result;
	}

	public static String[] weekDays = { "星期日", "星期一", "星期二", "星期三", "星期四",
			"星期五", "星期六" };

	/**
	 * ALL_STYLES is treated as SHORT. The array is indexed by the field's current value in
	 * mCalendar, and fields other than era, month, weekday and AM/PM yield null.
	 */
	private static String getDisplayName(int field, int style, Locale locale) {
		String[] array = getDisplayNameArray(field,
				style == Calendar.ALL_STYLES ? Calendar.SHORT : style, locale);
		int value = mCalendar.get(field);
		return (array != null) ? array[value] : null;
	}

	private static String[] getDisplayNameArray(int field, int style,
			Locale locale) {
		// Fields outside Calendar's range, and styles other than ALL_STYLES, SHORT or LONG, raise
		// IllegalArgumentException; a null locale falls back to the device default.
		if (field < 0 || field >= Calendar.FIELD_COUNT) {
			throw new IllegalArgumentException("bad field " + field);
		}
		if (locale == null) {
			locale = Locale.getDefault();
		}
		checkStyle(style);

		String[] strings = null;
		DateFormatSymbols dfs = new DateFormatSymbols(locale);
		switch (field) {
		case Calendar.ERA:
			strings = dfs.getEras();
			break;

		case Calendar.MONTH:
			strings = (style == Calendar.LONG) ? dfs.getMonths() : dfs
					.getShortMonths();
			break;

		case Calendar.DAY_OF_WEEK:
			strings = (style == Calendar.LONG) ? dfs.getWeekdays() : dfs
					.getShortWeekdays();
			break;


		case Calendar.AM_PM:
			strings = dfs.getAmPmStrings();
			break;
		}
		return strings;
	}

	private static void checkStyle(int style) {
		if (style != Calendar.ALL_STYLES && style != Calendar.SHORT && style != Calendar.LONG) {
			throw new IllegalArgumentException("bad style " + style);
		}
	}

	
	/**
	 * Unlike the other methods, this one is an instance method; it prints month and day without
	 * leading zeros.
	 */
	public String getMonthDay(long currentTime) {
		mCalendar = Calendar.getInstance();
		mCalendar.setTimeInMillis(currentTime);
		String formatContent = "M月d日";
		DateFormat format = new SimpleDateFormat(formatContent, Locale.CHINA);
		return format.format(mCalendar.getTime());
	}
	/**
	 * 格式时间字串转时间戳.
	 * 
	 * @param timeStr
	 * @return
	 * @throws ParseException
	 */
	public static long timeStrToTimeStamp(String timeStr)
			throws ParseException {
		// The parse uses the device's default locale and time zone; the rethrown exception keeps
		// only the input text and an error offset of 0.
		SimpleDateFormat sdf = new SimpleDateFormat(
				DateUtil.DATE_TYPE_DEFAULT);
		try {
			Date d = sdf.parse(timeStr);
			return d.getTime();
		} catch (ParseException e) {
			throw new ParseException(timeStr + " formate error.", 0);
		}
	}
	/**
	 * 按指定格式将时间字串转时间戳.
	 * 
	 * @param timeStr
	 * @param formatString
	 * @return
	 * @throws ParseException
	 */
	public static long timeStrToTimeStamp(String timeStr, String formatString)
			throws ParseException {
		SimpleDateFormat sdf = new SimpleDateFormat(
				formatString);
		try {
			Date d = sdf.parse(timeStr);
			return d.getTime();
		} catch (ParseException e) {
			throw new ParseException(timeStr + " formate error.", 0);
		}
	}
	/**
	 * 
	 * 时间字串格式化为 yyyy.MM.dd，解析失败返回空串。
	 * 
	 * @param timeStr
	 * @return
	 */
	public static String getDataFromTimeStr(String timeStr) {
		// Takes a string in the default pattern and reformats it as dotted year.month.day; parse
		// failures are logged and yield an empty string.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd");
		String s = "";
		try {
			Date d = new Date(timeStrToTimeStamp(timeStr));
			s = sdf.format(d);
		} catch (ParseException e) {
			LogUtil.e(e);
		}
		return s;
	}

	/**
	 * 
	 * 时间字串格式化为 MM月dd日，解析失败返回空串。
	 * 
	 * @param timeStr
	 * @return
	 */
	public static String getDateFromTimeStr(String timeStr) {
		SimpleDateFormat sdf = new SimpleDateFormat("MM月dd日");
		String s = "";
		try {
			Date d = new Date(timeStrToTimeStamp(timeStr));
			s = sdf.format(d);
		} catch (ParseException e) {
			LogUtil.e(e);
		}
		return s;
	}
	/**
	 * 
	 * 时间字串格式化为 HH:mm，为空或解析失败返回空串。
	 * 
	 * @param timeStr
	 * @return
	 */
	public static String getHourMinFromTimeStr(String timeStr) {
		// Null or empty input returns an empty string without any parsing.
		if(TextUtils.isEmpty(timeStr)){
			return "";
		}
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
		String s = "";
		try {
			Date d = new Date(timeStrToTimeStamp(timeStr));
			s = sdf.format(d);
		} catch (ParseException e) {
			LogUtil.e(e);
		}
		return s;
	}
	public static String getNowTimeStr() {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date d = new Date(System.currentTimeMillis());
		return sdf.format(d);
	}
	
	/**
	 * 得到过期天数
	 * @param expiredTimeStr
	 * @return
	 */
	public static int getExpiredDay(String expiredTimeStr) {
		long timeStamp = 0;
		try {
			// An unparsable string leaves timeStamp at 0, the epoch, which lies in the past, so
			// the day count comes out as 0.
			timeStamp = timeStrToTimeStamp(expiredTimeStr);
		} catch (ParseException e) {
			LogUtil.e(e);
		}
		return getExpiredDay(timeStamp);
	}
	/**
	 * 得到过期天数
	 * @param expiredTimeStamp
	 * @return
	 */
	public static int getExpiredDay(long expiredTimeStamp) {
		// Only time still ahead counts, and any partial day rounds up: 36 hours ahead is 1 full
		// day plus a remainder, giving 2; exactly 24 hours gives 1; a past or present timestamp
		// gives 0.
		long diffTimeStamp = expiredTimeStamp - System.currentTimeMillis(); 
		int expiredDays = 0;
		if(diffTimeStamp > 0){
			int timeStamWithOneDay = 24*60*60*1000;
		
		expiredDays =  (int)(diffTimeStamp / timeStamWithOneDay); 
		if((diffTimeStamp % timeStamWithOneDay) != 0){
			expiredDays ++;
		}
		}
		return expiredDays;
	}
}
