/*
 * Static helpers convert between numbers, strings and dates. Number methods build a fresh
 * DecimalFormat per call from a pattern. Date methods either build a fresh SimpleDateFormat or
 * take a clone from getDateFormat, which caches one instance per pattern in a shared map. getDate
 * reads fixed character positions into a Calendar, and getFormatDate compares that result with the
 * current time to pick a short display label. Most date methods return null for a null input
 * rather than throwing.
 */
package com.bridanor.common.util;

import android.text.format.DateUtils;

import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Format {
	public static final String DATETIME_FORMAT = "yyyy-MM-dd HH:mm:ss";
	public static final String DATE_FORMAT = "yyyy-MM-dd";
	public static final String DATE_FORMAT_CHAT = "MM月dd日 HH:mm";

	public Format() {

	}

	/**
	 * Uses the plain decimal string so there is no exponent, then cuts everything after the point,
	 * so 12.9 gives 12 and -12.9 gives -12; a value beyond the int range makes parseInt throw
	 * NumberFormatException.
	 */
	public static int double2int(double d) throws Exception {
		String s = BigDecimal.valueOf(d).toPlainString();
		if (s.indexOf(".") > 0)
			s = s.substring(0, s.indexOf("."));
		return Integer.parseInt(s);
	}

	/**
	 * Goes through the decimal string, so a value outside the int range throws
	 * NumberFormatException instead of wrapping.
	 */
	public static Integer long2int(Long l) {
		if (l == null)
			return null;
		String s = Long.toString(l);
		return Integer.parseInt(s);
	}

	public static Long int2Long(Integer i) {
		if (i == null)
			return null;
		String s = i.toString();
		return Long.parseLong(s);
	}

	public static String format(String formatpattern, double sourceDouble) {
		DecimalFormat df = new DecimalFormat(formatpattern);
		return df.format(sourceDouble);
	}

	public static String format(String formatpattern, BigDecimal sourceDouble) {
		DecimalFormat df = new DecimalFormat(formatpattern);
		return df.format(sourceDouble);
	}

	public static String format(Date sDate) {
		if (sDate == null)
			return null;
		SimpleDateFormat df = new SimpleDateFormat(DATETIME_FORMAT);
		return df.format(sDate);
	}

	public static String format2Date(Date sDate) {
		if (sDate == null)
			return null;
		SimpleDateFormat df = new SimpleDateFormat(DATE_FORMAT);
		return df.format(sDate);
	}

	public static String format2Date(Long ltime) {
		if (ltime == null)
			return null;
		Date sdat = new Date(ltime);
		SimpleDateFormat df = new SimpleDateFormat(DATE_FORMAT);
		return df.format(sdat);
	}

	public static String format(String formatpattern, Date sDate) {
		if (sDate == null)
			return null;
		SimpleDateFormat df = new SimpleDateFormat(formatpattern);
		return df.format(sDate);
	}

	public static String datetime() {
		Date date = new Date();
		return format(DATETIME_FORMAT, date);
	}

	public static String time() {
		Date date = new Date();
		return format("HH:mm:ss", date);
	}

	public static String datetime(String formatpattern) {
		Date date = new Date();
		return format(formatpattern, date);
	}

	/**
	 * Parses sourceString with getDate's fixed-position rules, then reformats it. A string that is
	 * too short or has non-digits in those positions throws inside getDate; that exception is
	 * caught here and gives null, and an empty source gives null as well.
	 */
	public static String getDataString(String formatpattern,
			String sourceString) {
		Date date = null;
		try {
			date = getDate(sourceString);
			return format(formatpattern, date);
		} catch (Exception Ex) {
			Ex.printStackTrace();
		}

		return null;
	}

	public static Date str2date(String sDate, String formatpattern)
			throws Exception {
		if (sDate == null)
			return null;
		SimpleDateFormat sf = new SimpleDateFormat(formatpattern);
		return sf.parse(sDate);
	}

	public static java.sql.Date str2sqldate(String sDate, String formatpattern)
			throws Exception {
		Date d = str2date(sDate, formatpattern);
		return new java.sql.Date(d.getTime());
	}

	public static String toPrice(double s) {
		return format("##,###,###,##0.00", s);
	}

	public static String toPriceInput(double s) {
		return format("##########0.00", s);
	}

	/**
	 * Drops the time of day by printing only year, month and day and parsing that text back, which
	 * gives local midnight. A null d passes through both helpers as null, and a parse failure also
	 * leaves null.
	 */
	public static Date trimTimeFromDate(Date d) {
		Date dret = null;
		try {
			dret = str2date(format("yyyy.MM.dd", d), "yyyy.MM.dd");
		} catch (Exception e) {
		}
		return dret;
	}

	/**
	 * Prints six decimals and falls back to three when the last three digits are zeros, so 1.5
	 * gives 1.500 while 1.2345 stays 1.234500.
	 */
	public static String toWeight(double s) {
		String formatted = toDoubleFormat(s, "##,###,###,##0.000000");
		if (formatted.endsWith("000"))
			formatted = toDoubleFormat(s, "##,###,###,##0.000");
		return formatted;
	}

	public static String toWeightInput(double s) {
		String formatted = toDoubleFormat(s, "##########0.000000");
		if (formatted.endsWith("000"))
			formatted = toDoubleFormat(s, "##########0.000");
		return formatted;
	}

	public static String toQuantity(double s) {
		return toDoubleFormat(s, "##########0");
	}

	public static String toDoubleFormat(double s, String format) {
		DecimalFormat df = new DecimalFormat(format);
		return df.format(s);
	}

	/**
	 * Builds the BigDecimal from Double.toString so the short decimal form is rounded, not the
	 * binary expansion. Dividing by one at the given scale applies HALF_UP, so round(2.345, 2)
	 * gives 2.35.
	 */
	public static double round(double v, int scale) {
		if (scale < 0) {
			throw new IllegalArgumentException(
					"The scale must be a positive integer or zero");
		} else {
			BigDecimal b = new BigDecimal(Double.toString(v));
			BigDecimal one = new BigDecimal("1");
			return b.divide(one, scale, BigDecimal.ROUND_HALF_UP).doubleValue();
		}
	}

	private String chinaDate(String source) {
		String sret = "";
		try {
			String[] arr = source.split("-");
			String year = arr[0];
			String month = arr[1];
			String day = arr[2];
			sret = year + "年" + month + "月" + day + "日";
		} catch (Exception Ex) {
			Ex.printStackTrace();
		}
		return sret;
	}

	/**
	 * Measures the gap from today's local midnight, and only when the year matches the current
	 * one. Any time from midnight on, including future times, prints HH:mm; up to one full day
	 * before midnight prints the yesterday label; anything older prints MM.dd. Another year prints
	 * yyyy.MM.dd, so the last day of the previous year, seen on the first day of a year, gets the
	 * full form. Null or empty input, or an exception caught here, gives null.
	 */
	public static String getFormatDate(String baseDate) {
		String dateStr = null;
		if (baseDate != null && !"".equals(baseDate)) {
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
			Long now = getCurrenTimeOfLong();
			Date date = new Date(now);
			String year = getDateFormat("yyyy").format(date);
			String todayStr = simpleDateFormat.format(date);
			Date baseDate2 = getDate(baseDate);
			String year2 = getDateFormat("yyyy").format(baseDate2);
			try {
				// Reparsing the yyyy-MM-dd text yields today's midnight, which is the reference
				// point for the interval.
				Date todayDate = simpleDateFormat.parse(todayStr);
				if (year.equals(year2)) {// 当前年月日与传来的年月日对比，在同年的情况下
					long timeInterval = todayDate.getTime() - baseDate2.getTime();// 间隔时间长度
					if (timeInterval > 0 && timeInterval <= DateUtils.DAY_IN_MILLIS) {
						return "昨天";
					} else if (timeInterval <= 0) {
						return getDateFormat("HH:mm").format(baseDate2);
					} else
						return getDateFormat("MM.dd").format(baseDate2);
				} else {
					return getDateFormat("yyyy.MM.dd").format(baseDate2);
				}
			} catch (Exception e) {
			}
		}
		return dateStr;
	}

	/**
	 * 获取当前时间
	 */
	public static long  getCurrenTimeOfLong(){
		Calendar calendar = Calendar.getInstance();
		return calendar.getTime().getTime();
	}

	private static Map<String, DateFormat> map = new ConcurrentHashMap<String, DateFormat>();
	private static String lock = "lock";
	/**
	 * Double-checked cache keyed by pattern alone, so the locale from the first call is kept for
	 * that pattern and later locale arguments are ignored. Each call returns a clone, so callers
	 * never share the cached SimpleDateFormat, which keeps mutable state while it parses and
	 * formats.
	 */
	public static DateFormat getDateFormat(String formatPattern, Locale... locale) {
		DateFormat dateFormat = map.get(formatPattern);
		if (dateFormat == null) {
			synchronized (lock) {
				dateFormat = map.get(formatPattern);
				if (dateFormat == null) {
					if (locale != null && locale.length > 0) {
						dateFormat = new SimpleDateFormat(formatPattern, locale[0]);
					} else {
						dateFormat = new SimpleDateFormat(formatPattern);
					}
					map.put(formatPattern, dateFormat);
				}
			}
		}
		return (DateFormat) dateFormat.clone();
	}

	/**
	 * 把字符串变为日期格式
	 *
	 * @param baseDate
	 */
	public static Date getDate(String baseDate) {
		Date returnDate = null;
		if (baseDate != null && baseDate.length() != 0) {
			// Reads fixed positions, so the separators can be any character. The pattern
			// yyyy-MM-dd HH:mm has length 16 and yields hour and minute, with second left at 0.
			// Fewer than ten characters, or non-digits in these positions, throw.
			int year = Integer.parseInt(baseDate.substring(0, 4));// 年份
			int month = Integer.parseInt(baseDate.substring(5, 7));// 月份
			int date = Integer.parseInt(baseDate.substring(8, 10));// 日期
			int hour = 0;// 小时
			int minute = 0;// 分钟
			int second = 0;// 秒钟
			if (baseDate.length() >= 13)
				hour = Integer.parseInt(baseDate.substring(11, 13));
			if (baseDate.length() >= 16)
				minute = Integer.parseInt(baseDate.substring(14, 16));
			if (baseDate.length() >= 19)
				second = Integer.parseInt(baseDate.substring(17, 19));
			Calendar cal = Calendar.getInstance();
			// Calendar months are zero-based, so one is subtracted from month.
			cal.set(year, month - 1, date, hour, minute, second);
			returnDate = cal.getTime();
		}
		return returnDate;
	}
}
