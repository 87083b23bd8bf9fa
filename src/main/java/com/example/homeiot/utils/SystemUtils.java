/*
 * Reads the current display metrics and returns the width, then the height, in pixels as a
 * two-element array.
 */
package com.example.homeiot.utils;

import android.content.Context;
import android.util.DisplayMetrics;

public class SystemUtils {

	// 屏幕宽高（像素）
	public static int[] getScreenDispaly(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return new int[] { dm.widthPixels, dm.heightPixels };
	}
}
