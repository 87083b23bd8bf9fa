/*
 * Holds one Wi-Fi network saved for a user: name, password, location and remark, all strings
 * passed through plain accessors.
 */
package com.chinamobile.iot.onenet.db.domain;

public class Wifi {
	private int id;
	private String userId;
	private String wifiName;
	/**
	 * wifiPwd is stored and returned exactly as given, and this class applies no encoding.
	 */
	private String wifiPwd;
	private String location;
	private String remark;
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	public String getWifiName() {
		return wifiName;
	}
	public void setWifiName(String wifiName) {
		this.wifiName = wifiName;
	}
	public String getWifiPwd() {
		return wifiPwd;
	}
	public void setWifiPwd(String wifiPwd) {
		this.wifiPwd = wifiPwd;
	}
	public String getLocation() {
		return location;
	}
	public void setLocation(String location) {
		this.location = location;
	}
	public String getRemark() {
		return remark;
	}
	public void setRemark(String remark) {
		this.remark = remark;
	}
}
