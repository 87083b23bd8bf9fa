/*
 * Formats the current time, or a Unix time stamp in seconds, through SimpleDateFormat with the
 * China locale. It also hashes text to lower-case hex MD5 and finds a month's length. The
 * time-stamp helpers share the seconds convention: getTimeStampe divides milliseconds by 1000, and
 * timestampToDatatime multiplies by 1000 again.
 */
package com.example.homeiot.utils;

import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 时间与md5工具，时间戳以秒为单位
 */
public class getTime {

	public static String md5(String text) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public static String getNowTime() {
		return getNowTime("yyyyMMddHHmmss");
	}

	public static String getNowTime(String pattern) {
		return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date());
	}

	public static String getTimeStampe() {
		return System.currentTimeMillis() / 1000 + "";
	}

	public static String timestampToData(long timestamp) {
		return timestampToDatatime(timestamp, "yyyy/MM/dd");
	}

	public static String timestampToDatatime(long timestamp) {
		return timestampToDatatime(timestamp, "HH:mm:ss");
	}

	public static String timestampToDatatime(long timestamp, String pattern) {
		return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(timestamp * 1000));
	}

	public static int getMaxDayByYearMonth(int year, int month) {
		Calendar calendar = Calendar.getInstance();
		calendar.clear();
		// Calendar months run from 0, hence month - 1; clear() first drops the current time, so
		// February (month 2) of a leap year gives 29.
		calendar.set(year, month - 1, 1);
		return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
	}
}
