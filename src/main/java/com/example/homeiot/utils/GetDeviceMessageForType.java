/*
 * Translates the string type codes used for devices, lamps, scenes, infrared remotes and sensors
 * into Android drawable resource ids and display names. getDeviceIconForType covers device codes
 * and falls back to the launcher icon. geticonTostr is the wider icon lookup: it checks lamp,
 * scene, remote and state-suffixed codes first and hands every other code to getDeviceIconForType.
 * getDeviceNameForType is a separate table that returns an empty string for codes it does not
 * know. The class holds no fields, so instances are interchangeable and calls can come in any
 * order.
 */
package com.example.homeiot.utils;

import com.example.homeiot.R;

/**
 * Each lookup is an if/else chain of exact String.equals tests, and the first equal literal
 * decides the result. A null type throws NullPointerException because equals is called on the
 * argument itself.
 */
public class GetDeviceMessageForType {
	
	/**
	 * No setup is needed; the constructor only lets callers create an instance to reach the lookup
	 * methods.
	 */
	public GetDeviceMessageForType() {
	}

	/**
	 * Returns an R.drawable id for a device type code. Matching is exact and case-sensitive, so a
	 * code with surrounding spaces or with a state suffix such as "20211-on" matches nothing here
	 * and gets the launcher icon.
	 */
	public int getDeviceIconForType(String type){
		// The launcher icon stays the result whenever no branch below matches; for example, type
		// "999" returns R.drawable.ic_launcher unchanged.
		int DeviceIcon = R.drawable.ic_launcher;
		
		// The plain 1–4 key switches here and the smart 1–4 key codes 21111–21141 further down
		// reuse the same four switch icons, so changing one of these resources changes both
		// families.
		if(type.equals("20111")){//1键开关
			DeviceIcon = R.drawable.in_select_switch_one;
		}else if(type.equals("20121")){//2键开关
			DeviceIcon = R.drawable.in_select_switch_two;
		}else if(type.equals("20131")){//3键开关
			DeviceIcon = R.drawable.in_select_switch_three;
		}else if(type.equals("20141")){//4键开关
			DeviceIcon = R.drawable.in_select_switch_four;
		}else if(type.equals("20311")){//单轨窗帘
			// Codes 20311, 203002 and 20511 all return in_equipment_curtain_default, while 203001
			// and 203003 both return curtains1.
			DeviceIcon = R.drawable.in_equipment_curtain_default;
		}else if(type.equals("203001")){//窗帘
			DeviceIcon = R.drawable.curtains1;
		}else if(type.equals("203002")){//窗帘
			DeviceIcon = R.drawable.in_equipment_curtain_default;
		}else if(type.equals("203003")){//窗帘
			DeviceIcon = R.drawable.curtains1;
		 }else if(type.equals("25111")){//门磁
			// Codes 25111 and 25811 resolve to the same in_equipment_sensor_induction icon.
			DeviceIcon = R.drawable.in_equipment_sensor_induction;
		}else if(type.equals("25211")){//红外感应
			DeviceIcon = R.drawable.in_equipment_sensor_infrared;
		}else if(type.equals("25311")){//一氧化碳
			DeviceIcon = R.drawable.in_equipment_sensor_co;
		}else if(type.equals("25411")){//烟雾
			DeviceIcon = R.drawable.in_equipment_sensor_smoke;
		}else if(type.equals("25511")){//水浸
			DeviceIcon = R.drawable.in_equipment_sensor_immersion;
		}else if(type.equals("25611")){//可燃气
			DeviceIcon = R.drawable.in_equipment_sensor_gas;
		}else if(type.equals("25711")){//温湿度
			DeviceIcon = R.drawable.in_equipment_sensor_temperature;
		}else if(type.equals("25811")){//亮度
			DeviceIcon = R.drawable.in_equipment_sensor_induction;
		}else if(type.equals("25911")){//门锁
			DeviceIcon = R.drawable.in_device_list_lock;
		}else if(type.equals("22111")){//万能遥控器
			DeviceIcon = R.drawable.pic5;
		}else if(type.equals("27111")){//摄像头
			DeviceIcon = R.drawable.in_camera_equipment_outdoor;
		}else if(type.equals("20811")){//插座
			// Codes 20811 and 20821 share the default socket icon, while the 20800x codes just
			// below give appliance-specific socket icons.
			DeviceIcon = R.drawable.in_equipment_socket_default;
		}else if(type.equals("208001")){//电风扇
			DeviceIcon = R.drawable.in_equipment_socket_fan;
		}else if(type.equals("208002")){//热水壶
			DeviceIcon = R.drawable.in_equipment_socket_kettle;
		}else if(type.equals("208003")){//暖气
			DeviceIcon = R.drawable.in_equipment_socket_warmer;
		}else if(type.equals("208004")){//热水器
			DeviceIcon = R.drawable.in_equipment_socket_waterheater;
		}else if(type.equals("20821")){//墙壁插座
			DeviceIcon = R.drawable.in_equipment_socket_default;
		}else if(type.equals("20831")){//WiFi插座
			DeviceIcon = R.drawable.in_equipment_wifisocket_default;
		}else if(type.equals("20211")){//调光开关
			DeviceIcon = R.drawable.in_device_list_aiming;
		}else if(type.equals("20411")){//卷帘
			DeviceIcon = R.drawable.in_equipment_curtain_sunshade;
		}else if(type.equals("20511")){//推窗器
			DeviceIcon = R.drawable.in_equipment_curtain_default;
		}else if(type.equals("20611")){//百叶帘
			DeviceIcon = R.drawable.in_equipment_curtain_blind;
		}else if(type.equals("20711")){//灯带
			DeviceIcon = R.drawable.pic1;
		}else if(type.equals("20911")){//机械手
			DeviceIcon = R.drawable.in_equipment_sensor_pushwindow;
		}else if(type.equals("21111")){//智能1键
			DeviceIcon = R.drawable.in_select_switch_one;
		}else if(type.equals("21121")){//智能2键
			DeviceIcon = R.drawable.in_select_switch_two;
		}else if(type.equals("21131")){//智能3键
			DeviceIcon = R.drawable.in_select_switch_three;
		}else if(type.equals("21141")){//智能4键
			DeviceIcon = R.drawable.in_select_switch_four;
		}else if(type.equals("21211")){//插卡开关
			DeviceIcon = R.drawable.in_card;
		}else if(type.equals("34101")){//背景音乐
			DeviceIcon = R.drawable.music_player;
		}else if(type.equals("34111")){//背景音乐
			DeviceIcon = R.drawable.music_player;
		}else if(type.equals("26211")){//窗帘
			DeviceIcon = R.drawable.in_equipment_wificurtains;
		}else if(type.equals("26311")){//万能遥控
			DeviceIcon = R.drawable.pic5;
		}else if(type.equals("26411")){//WiFi温控器
			DeviceIcon = R.drawable.in_device_temp;
		}else if(type.equals("21311")){//温控器
			DeviceIcon = R.drawable.in_device_temp;
		}else if(type.equals("21321")){//集控温控器
			DeviceIcon = R.drawable.in_device_temp;
		}else if(type.equals("20731")){//冷暖灯带
			DeviceIcon = R.drawable.pic1;
		}
		
		// Every path assigns an R.drawable constant, so the result is always either a matched icon
		// or the launcher default.
		return DeviceIcon;
	}
	
	/**
	 * Codes listed here are checked first, and anything else is delegated to getDeviceIconForType.
	 * For example, "1004" returns lamp3 directly. "20111" misses every branch here and gets
	 * in_select_switch_one from the fallback. "abc" misses both tables and returns ic_launcher.
	 */
	public int geticonTostr(String type){
		// This has no initializer, but the final else guarantees that every path assigns it before
		// the return.
		int DeviceIcon;
		if(type.equals("101")){//添加开关 1键开关
			DeviceIcon = R.drawable.in_select_switch_one;
		}else if(type.equals("102")){//添加开关 2键开关
			DeviceIcon = R.drawable.in_select_switch_two;
		}else if(type.equals("103")){//添加开关 3键开关
			DeviceIcon = R.drawable.in_select_switch_three;
		}else if(type.equals("104")){//添加开关 4键开关
			DeviceIcon = R.drawable.in_select_switch_four;
		}else if(type.equals("105")){
			DeviceIcon = R.drawable.ic_launcher;
		}else if(type.equals("106")){
			DeviceIcon = R.drawable.ic_launcher;
		}else if(type.equals("107")){
			DeviceIcon = R.drawable.ic_launcher;
		}else if(type.equals("108")){
			DeviceIcon = R.drawable.ic_launcher;
		}else if(type.equals("109")){
			DeviceIcon = R.drawable.ic_launcher;
		}else if(type.equals("2001")){//添加摄像头
			DeviceIcon = R.drawable.in_camera_equipment_outdoor;
		}else if(type.equals("1001")){//灯具 默认
			DeviceIcon = R.drawable.lamp10;
		}else if(type.equals("1006")){//灯具 壁灯
			DeviceIcon = R.drawable.lamp2;
		}else if(type.equals("1004")){//灯具 吸顶灯
			DeviceIcon = R.drawable.lamp3;
		}else if(type.equals("1009")){//灯具 节能灯
			DeviceIcon = R.drawable.lamp4;
		}else if(type.equals("1011")){//灯具 射灯
			DeviceIcon = R.drawable.lamp5;
		}else if(type.equals("1010")){//灯具 LED灯
			DeviceIcon = R.drawable.lamp6;
		}else if(type.equals("1007")){//灯具 床头灯
			DeviceIcon = R.drawable.lamp7;
		}else if(type.equals("1012")){//灯具 浴灯
			DeviceIcon = R.drawable.lamp8;
		}else if(type.equals("1002")){//灯具 吊灯
			DeviceIcon = R.drawable.lamp1;
		}else if(type.equals("1008")){//灯具 白炽灯
			DeviceIcon = R.drawable.lamp11;
		}else if(type.equals("3001")){//情景 默认
			DeviceIcon = R.drawable.sceneicon;
		}else if(type.equals("3002")){//情景 手动
			DeviceIcon = R.drawable.in_scene_select_hand;
		}else if(type.equals("3003")){//情景 定时
			DeviceIcon = R.drawable.in_scene_select_default;
		}else if(type.equals("3004")){//情景 离家
			DeviceIcon = R.drawable.in_scene_select_leavehome;
		}else if(type.equals("3005")){//情景 回家
			DeviceIcon = R.drawable.in_scene_select_gohome;
		}else if(type.equals("3006")){//情景 安防
			DeviceIcon = R.drawable.in_scene_select_safety;
		}else if(type.equals("3007")){//情景 布防
			DeviceIcon = R.drawable.in_scene_select_startsafety;
		}else if(type.equals("3008")){//情景 撤防
			DeviceIcon = R.drawable.in_scene_select_closesafety;
		}else if(type.equals("3009")){//情景 起床
			DeviceIcon = R.drawable.in_scene_select_getup;
		}else if(type.equals("3010")){//情景 睡觉
			DeviceIcon = R.drawable.in_scene_select_sleep;
		}else if(type.equals("3011")){//情景 其他
			DeviceIcon = R.drawable.in_scene_select_orther;
		}else if(type.equals("12411")){//智能红外控制 机顶盒
			DeviceIcon = R.drawable.ic_in_cabletv;
		}else if(type.equals("12311")){//智能红外控制 电视
			DeviceIcon = R.drawable.ic_in_tv;
		}else if(type.equals("12511")){//智能红外控制 DVD
			DeviceIcon = R.drawable.ic_in_dvd;
		}else if(type.equals("12611")){//智能红外控制 投影仪
			DeviceIcon = R.drawable.ic_in_projector;
		}else if(type.equals("12711")){//智能红外控制 风扇
			DeviceIcon = R.drawable.ic_in_fan;
		}else if(type.equals("12211")){//智能红外控制 空调
			DeviceIcon = R.drawable.ic_in_air;
		}else if(type.equals("12811")){//智能红外控制 网络机顶盒
			DeviceIcon = R.drawable.ic_in_netbox;
		}else if(type.equals("12911")){//智能红外控制 射频遥控
			DeviceIcon = R.drawable.ic_in_customrf;
		}else if(type.equals("12921")){//智能红外控制 车库门
			DeviceIcon = R.drawable.in_equipment_curtain_blind;
		}else if(type.equals("12931")){//智能红外控制 遥控灯
			DeviceIcon = R.drawable.lamp10;
		}else if(type.equals("12941")){//智能红外控制 遥控窗帘
			DeviceIcon = R.drawable.curtains1;
		}else if(type.equals("12951")){//智能红外控制 智能衣架
			DeviceIcon = R.drawable.lamp11;
		}else if(type.equals("12961")){//智能红外控制 其他遥控
			DeviceIcon = R.drawable.in_lock_guest;
		}else if(type.equals("12971")){
			DeviceIcon = R.drawable.lamp4;
		}else if(type.equals("13911")){//智能红外控制 自定义
			DeviceIcon = R.drawable.ic_in_custominfrared;
		}else if(type.equals("13921")){
			DeviceIcon = R.drawable.in_equipment_socket_fan;
		}else if(type.equals("6001")){//其他传感器 默认传感器
			DeviceIcon = R.drawable.in_equipment_sensor_default;
		}else if(type.equals("6002")){//其他传感器 其他传感器
			DeviceIcon = R.drawable.in_equipment_sensor_pushwindow;
		}else if(type.equals("20211-on")){//调光开关亮
			DeviceIcon = R.drawable.in_light1;
		}else if(type.equals("20411-stop")){//卷帘停止
			DeviceIcon = R.drawable.in_curtain_stop1;
		}else if(type.equals("20411-open")){//卷帘打开
			DeviceIcon = R.drawable.in_curtain_open3;
		}else if(type.equals("20411-close")){//卷帘关闭
			DeviceIcon = R.drawable.in_curtain_close3;
		}else if(type.equals("208001")){//电风扇
			DeviceIcon = R.drawable.in_equipment_socket_fan;
		}else if(type.equals("208002")){//热水壶
			DeviceIcon = R.drawable.in_equipment_socket_kettle;
		}else if(type.equals("208003")){//暖气
			DeviceIcon = R.drawable.in_equipment_socket_warmer;
		}else if(type.equals("208004")){//热水器
			DeviceIcon = R.drawable.in_equipment_socket_waterheater;
		}else if(type.equals("33111")){//场景定时
			DeviceIcon = R.drawable.time;
		}else if(type.equals("33011")){//主机定时
			DeviceIcon = R.drawable.time;
		}else if(type.equals("31011")){//遥控场景
			DeviceIcon = R.drawable.sceneicon;
		}else if(type.equals("26211")){//窗帘
			DeviceIcon = R.drawable.in_equipment_wificurtains;
		}else {
			// Every code not listed above is resolved by the device table, which supplies the
			// launcher icon when it has no match either.
			DeviceIcon = getDeviceIconForType(type);
		}
		return DeviceIcon;
	}
	
	
	/**
	 * Returns the Chinese display name for a type code. Codes 102–109 and 401–407 are mapped
	 * explicitly to "", so callers cannot tell them apart from an unknown code by the result
	 * alone.
	 */
	public String getDeviceNameForType(String type){
		// The default is an empty string rather than null, so callers can display or concatenate
		// the result without a null check.
		String DeviceName = "";
		
		if(type.equals("20111")){//智能开关 1键开关
			DeviceName= "一键开关";
		}else if(type.equals("20121")){//智能开关 2键开关
			DeviceName= "二键开关";
		}else if(type.equals("20131")){//智能开关 3键开关
			DeviceName= "三键开关";
		}else if(type.equals("20141")){//智能开关 4键开关
			DeviceName= "四键开关";
		}else if(type.equals("20311")){//智能窗帘 单轨窗帘
			DeviceName= "单轨窗帘";
		}else if(type.equals("25111")){//传感器 门磁
			DeviceName= "门磁";
		}else if(type.equals("25211")){//传感器 红外感应
			DeviceName= "红外感应";
		}else if(type.equals("25311")){//传感器 一氧化碳
			DeviceName= "一氧化碳";
		}else if(type.equals("25411")){//传感器 烟雾
			DeviceName= "烟雾";
		}else if(type.equals("25511")){//传感器 水浸
			DeviceName= "水浸";
		}else if(type.equals("25611")){//传感器 可燃气
			DeviceName= "可燃气";
		}else if(type.equals("25711")){//传感器 温湿度
			DeviceName= "温湿度";
		}else if(type.equals("25811")){//传感器 亮度
			DeviceName= "亮度";
		}else if(type.equals("101")){//添加开关 1键开关
			DeviceName= "一键开关";
		}else if(type.equals("102")){//添加开关 2键开关
			DeviceName= "";
		}else if(type.equals("103")){//添加开关 3键开关
			DeviceName= "";
		}else if(type.equals("104")){//添加开关 4键开关
			DeviceName= "";
		}else if(type.equals("105")){
			DeviceName= "";
		}else if(type.equals("106")){
			DeviceName= "";
		}else if(type.equals("107")){
			DeviceName= "";
		}else if(type.equals("108")){
			DeviceName= "";
		}else if(type.equals("109")){
			DeviceName= "";
		}else if(type.equals("2001")){//添加摄像头
			DeviceName= "摄像头";
		}else if(type.equals("2002")){//添加摄像头
			DeviceName= "摄像头";
		}else if(type.equals("2003")){//添加摄像头
			DeviceName= "摄像头";
		}else if(type.equals("2004")){//添加摄像头
			DeviceName= "摄像头";
		}else if(type.equals("2005")){//添加摄像头
			DeviceName= "摄像头";
		}else if(type.equals("2006")){//添加摄像头
			DeviceName= "摄像头";
		}else if(type.equals("1001")){//灯具 默认
			DeviceName= "默认";
		}else if(type.equals("1006")){//灯具 壁灯
			DeviceName= "壁灯";
		}else if(type.equals("1004")){//灯具 吸顶灯
			DeviceName= "吸顶灯";
		}else if(type.equals("1009")){//灯具 节能灯
			DeviceName= "节能灯";
		}else if(type.equals("1011")){//灯具 射灯
			DeviceName= "射灯";
		}else if(type.equals("1010")){//灯具 LED灯
			DeviceName= "LED灯";
		}else if(type.equals("1007")){//灯具 床头灯
			DeviceName= "床头灯";
		}else if(type.equals("1012")){//灯具 浴灯 
			DeviceName= "浴灯";
		}else if(type.equals("1002")){//灯具 吊灯
			DeviceName= "吊灯";
		}else if(type.equals("1008")){//灯具 白炽灯
			DeviceName= "白炽灯";
		}else if(type.equals("3001")){//情景 默认
			DeviceName= "默认";
		}else if(type.equals("3002")){//情景 手动
			DeviceName= "手动";
		}else if(type.equals("3003")){//情景 定时
			DeviceName= "定时";
		}else if(type.equals("3004")){//情景 离家
			DeviceName= "离家";
		}else if(type.equals("3005")){//情景 回家
			DeviceName= "回家";
		}else if(type.equals("3006")){//情景 安防
			DeviceName= "安防";
		}else if(type.equals("3007")){//情景 布防
			DeviceName= "布防";
		}else if(type.equals("3008")){//情景 撤防 
			DeviceName= "撤防";
		}else if(type.equals("3009")){//情景 起床
			DeviceName= "起床";
		}else if(type.equals("3010")){//情景 睡觉
			DeviceName= "睡觉";
		}else if(type.equals("3011")){//情景 其他
			DeviceName= "其他";
		}else if(type.equals("401")){
			DeviceName= "";
		}else if(type.equals("402")){
			DeviceName= "";
		}else if(type.equals("403")){
			DeviceName= "";
		}else if(type.equals("405")){
			DeviceName= "";
		}else if(type.equals("406")){
			DeviceName= "";
		}else if(type.equals("407")){
			DeviceName= "";
		}else if(type.equals("12911")){//智能红外控制 射频遥控
			DeviceName= "射频遥控";
		}else if(type.equals("12921")){//智能红外控制 车库门
			DeviceName= "车库门";
		}else if(type.equals("12931")){//智能红外控制 遥控灯
			DeviceName= "遥控灯";
		}else if(type.equals("12941")){//智能红外控制 遥控窗帘
			DeviceName= "遥控窗帘";
		}else if(type.equals("12951")){//智能红外控制 智能衣架
			DeviceName= "智能衣架";
		}else if(type.equals("12961")){//智能红外控制 其他遥控
			DeviceName= "其他遥控";
		}else if(type.equals("6001")){//其他传感器 默认传感器
			DeviceName= "默认传感器";
		}else if(type.equals("6002")){//其他传感器 其他传感器
			DeviceName= "其他传感器";
		}else if(type.equals("25911")){//门锁
			DeviceName= "门锁";
		}else if(type.equals("22111")){//万能遥控器
			DeviceName= "万能遥控器";
		}else if(type.equals("27111")){//摄像头
			DeviceName= "摄像头";
		}else if(type.equals("20811")){//插座
			DeviceName= "智能插座";
		}else if(type.equals("20821")){//墙壁插座
			DeviceName= "墙壁插座";
		}else if(type.equals("20831")){//WiFi插座
			DeviceName= "WiFi插座";
		}else if(type.equals("20211")){//调光开关
			DeviceName= "调光开关";
		}else if(type.equals("20411")){//卷帘
			DeviceName= "卷帘";
		}else if(type.equals("20511")){//推窗器
			DeviceName= "推窗器";
		}else if(type.equals("20611")){//百叶帘
			DeviceName= "百叶帘";
		}else if(type.equals("20711")){//灯带
			DeviceName= "灯带";
		}else if(type.equals("20911")){//机械手
			DeviceName= "机械手";
		}else if(type.equals("208001")){//电风扇
			DeviceName= "电风扇";
		}else if(type.equals("208002")){//热水壶
			DeviceName= "热水壶";
		}else if(type.equals("208003")){//暖气
			DeviceName= "暖气";
		}else if(type.equals("208004")){//热水器
			DeviceName= "热水器";
		}else if(type.equals("21111")){//智能1键
			DeviceName= "智能1键";
		}else if(type.equals("21121")){//智能2键
			DeviceName= "智能2键";
		}else if(type.equals("21131")){//智能3键
			DeviceName= "智能3键";
		}else if(type.equals("21141")){//智能4键
			DeviceName= "智能4键";
		}else if(type.equals("21211")){//插卡开关
			DeviceName= "插卡开关";
		}else if(type.equals("34101")){//背景音乐
			DeviceName= "背景音乐";
		}else if(type.equals("34111")){//背景音乐
			DeviceName= "背景音乐";
		}else if(type.equals("20831")){//插座
			DeviceName= "插座";
		}else if(type.equals("26211")){//窗帘
			DeviceName= "窗帘";
		}else if(type.equals("26311")){//万能遥控
			DeviceName= "万能遥控器";
		}else if(type.equals("203001")){//窗帘
			DeviceName= "窗纱";
		}else if(type.equals("203002")){//窗帘
			DeviceName= "布帘";
		}else if(type.equals("203003")){//窗帘
			DeviceName= "纱帘";
		}else if(type.equals("26411")){//WiFi温控器
			DeviceName= "WiFi温控器";
		}else if(type.equals("21311")){//温控器
			DeviceName= "温控器";
		}else if(type.equals("21321")){//集控温控器
			DeviceName= "集控温控器";
		}else if(type.equals("20731")){//冷暖灯带
			DeviceName= "冷暖灯带";
		}
		
		
		return DeviceName;
		
	}
	

}
