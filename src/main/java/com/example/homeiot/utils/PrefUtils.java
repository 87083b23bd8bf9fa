/*
 * Provides static helpers that read and write boolean, string and int values in a single
 * SharedPreferences file named "config", together with the key strings used with them. Every
 * getter and setter reopens that file through the supplied Context with MODE_MULTI_PROCESS, so a
 * value written by one call is seen by later calls from any code holding a Context. Setters save
 * with commit(), which writes synchronously on the calling thread.
 */
package com.example.homeiot.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 默认配置工具类
 *
 */
public class PrefUtils {
	/**
	 * Each key constant holds the string stored in the file. Renaming a constant is harmless, but
	 * changing its value makes data saved under the old string unreachable. Keys are
	 * case-sensitive, so "is_LOGIN" differs from "is_login".
	 */
	public static final String APP_COMPANY = "app_company_xqh";
	public static final String APP_HOTEL = "app_hotel";
	public static final String IS_CITY = "is_city";
	/**
	 * The weather keys share the "is_weather_" prefix, and only these string values matter on
	 * disk.
	 */
	public static final String IS_WEATER_city = "is_weather_city";
	public static final String IS_WEATER_pm2_5 = "is_weather_pm2_5";
	public static final String IS_WEATER_temp = "is_weather_temp";
	public static final String IS_WEATER_weather = "is_weather_weather";
	public static final String IS_WEATER_winddirect = "is_weather_winddirect";
	public static final String IS_WEATER_windpower = "is_weather_windpower";
	public static final String IS_WEATER_quality = "is_weather_quality";
	public static final String IS_WEATER_humidity = "is_weather_humidity";
	public static final String IS_DOWNAPK = "is_down_apk";//apk下载地址
	public static final String IS_VERSION = "is_version";//apk版本号
	public static final String IS_GESTURE_PASSWORD = "is_gesture_password";//手势账户
	public static final String IS_LOGIN = "is_LOGIN";
	public static final String IS_FIRST_ENTER = "is_first_enter";//用户是否第一次进入
	public static final String IS_USERID = "is_userid";//用户id
	public static final String IS_ADMIN_USERID = "is_admian_userid";//管理员id
	public static final String IS_ONENET_USERID = "is_onenet_userid";//onenet用户id
	public static final String IS_USER_NAME = "is_user_name";//用户名
	public static final String IS_USER_TOKEN = "is_user_token";//用户token
	public static final String IS_USER_AUTHORITY = "is_user_authority";//用户权限
	public static final String IS_GESTURE_USE_PASSWORD = "is_gesture_use_password";//用户是否有使用手势密码
	public static final String IS_NOW_FLOOR = "is_now_floor";//现在楼层
	public static final String IS_NOW_FLOOR_SCENE = "is_now_floor_scene";//现在楼层所有房间
	public static final String IS_BUTTON_USENOW = "is_button_usenow";//是否选择体验使用
	
	/**
	 * All keys in this class share one file, so every key string must stay unique across the whole
	 * list, or two settings would overwrite each other.
	 */
	public static final String IS_MASTER_TYPE = "is_master_type";//本机master信息
	public static final String IS_MASTERID_ATPRESENT = "is_masterid_atpresent";//当前连接主机的id
	public static final String IS_ONENETMASTERID_ATPRESENT = "is_onenetmasterid_atpresent";//当前连接主机的id，提供给onenet用
	public static final String IS_MASTERMAC_ATPRESENT = "is_mastermac_atpresent";
	public static final String IS_MASTER_SCENE_DOORBELL = "is_master_scene_doorbell";//主机门铃情景搜索情况
	public static final String IS_MASTER_SCENE_ALARM = "is_master_scene_alarm";//主机报警情景搜索情况
	public static final String IS_MASTER_ATPRESENT_ONLINE = "is_master_atpresent_online";//主机是否在线
	public static final String IS_UPDATE_WIFI_DEVICE_TIME = "is_update_wifi_device_time";//WiFi，zigbbe设备数据获取的时间
	public static final String IS_MASTER_WIFI = "is_master_wifi";//主机通讯ssid
	public static final String HOTEL_NAME = "hotel_name";//酒店名称
	public static final String HOTEL_ID = "hotel_id";//酒店id
	public static final String IS_DOWNZHONG = "is_dwanzhong";//是否在下载
	public static final String IS_LOGIN_PASSWORD = "is_login_password";//保存登陆密码
	public static final String IS_LOGIN_MOBILE = "is_login_mobile";//登陆账户
	public static final String IS_MUSIC_LIST = "is_music_list";//音乐列表
	public static final String IS_MUSIC_FAVORITE_LIST = "is_music_favorite_list";//音乐收藏列表
	public static final String IS_MUSIC_LOCAL_LIST = "is_music_local_list";//音乐本地列表
	public static final String IS_MUSIC_HAVE = "is_music_have";//主机是否有背景音乐
	
	/**
	 * Returns defValue when the key is absent. If the same key was saved by setString or setInt,
	 * SharedPreferences throws ClassCastException here, so each key must always be used with one
	 * type.
	 */
	public static boolean getBoolean(Context context, String key,
                                     boolean defValue) {
		SharedPreferences sp = context.getSharedPreferences("config",
				Context.MODE_MULTI_PROCESS);
		return sp.getBoolean(key, defValue);
	}

	public static void setBoolean(Context context, String key, boolean value) {
		SharedPreferences sp = context.getSharedPreferences("config",
				Context.MODE_MULTI_PROCESS);
		// commit() blocks until the write is done and reports success as a boolean, which this
		// method does not pass on to its caller.
		sp.edit().putBoolean(key, value).commit();
	}

	/**
	 * Storing a null value removes the key, after which getString returns the caller's default.
	 */
	public static void setString(Context context, String key, String value) {
		SharedPreferences sp = context.getSharedPreferences("config",
				Context.MODE_MULTI_PROCESS);
		sp.edit().putString(key, value).commit();
	}

	/**
	 * Returns null when the key is missing and defValue is null.
	 */
	public static String getString(Context context, String key, String defValue) {
		SharedPreferences sp = context.getSharedPreferences("config",
				Context.MODE_MULTI_PROCESS);
		return sp.getString(key, defValue);
	}

	public static void setInt(Context context, String key, int value) {
		SharedPreferences sp = context.getSharedPreferences("config",
				Context.MODE_MULTI_PROCESS);
		sp.edit().putInt(key, value).commit();
	}

	/**
	 * The default is returned only when the key is absent; a stored 0 comes back as 0.
	 */
	public static int getInt(Context context, String key, int defValue) {
		SharedPreferences sp = context.getSharedPreferences("config",
				Context.MODE_MULTI_PROCESS);
		return sp.getInt(key, defValue);
	}

}
