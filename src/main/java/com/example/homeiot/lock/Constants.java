package com.example.homeiot.lock;

/**
 * 共通定义类
 *      该文件定义图案密码控件中的常量，如单个点的状态等。
 */
public class Constants {

	/**
	 * 单个点的正常状态
	 */
	public static final int POINT_STATE_NORMAL = 0;
	
	/**
	 * 单个点的选中状态
	 */
	public static final int POINT_STATE_SELECTED = 1;
	
	/**
	 * 单个点的错误状态
	 */
	public static final int POINT_STATE_WRONG = 2;

}
