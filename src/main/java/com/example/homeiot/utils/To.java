/*
 * Static helpers. log writes at info level under one tag, tos shows a short toast and logs it,
 * tos2 only logs, and the two parse helpers trim the input and parse it, returning 0 for input
 * that is null or not a number.
 */
package com.example.homeiot.utils;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

/**
 * 日志、提示与数字转换工具
 */
public class To {

	public static void log(Object info) {
		// Concatenating with "" turns a null argument into the text "null" instead of failing.
		Log.i("homeiot", "" + info);
	}

	public static void tos(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
		log(text);
	}

	// 调试提示：只写日志
	public static void tos2(Context context, String text) {
		log(text);
	}

	// 数字字符串转int，不是数字时为0
	public static int strNumToIntNum(String num) {
		try {
			return Integer.parseInt(num.trim());
		} catch (Exception e) {
			// Catching Exception covers the NullPointerException from trim as well as
			// NumberFormatException; an overflowing value such as "9999999999" also gives 0.
			return 0;
		}
	}

	public static long strNumToLongNum(String num) {
		try {
			return Long.parseLong(num.trim());
		} catch (Exception e) {
			return 0;
		}
	}
}
