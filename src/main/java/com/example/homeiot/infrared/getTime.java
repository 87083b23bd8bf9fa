/*
 * Adds a check that returns a 32-character string unchanged and turns null or any other length
 * into an empty string.
 */
package com.example.homeiot.infrared;

/**
 * 红外码库签名用的时间工具，时间戳、md5沿用utils.getTime
 */
public class getTime extends com.example.homeiot.utils.getTime {

	/**
	 * 校验签名串：md5结果必须为32位，否则返回""（调用处据此不发请求）
	 */
	public String getStrxb(String str) {
		if (str == null || str.length() != 32) {
			return "";
		}
		return str;
	}
}
