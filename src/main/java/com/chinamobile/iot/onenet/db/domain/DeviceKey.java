/*
 * Plain holder for one device key record: an int id, the masterId and device identifiers, and
 * display and state text, all exposed through getter and setter pairs with no logic.
 */
package com.chinamobile.iot.onenet.db.domain;

public class DeviceKey {
	/**
	 * Primitive, so an unset id reads 0 while every String field starts as null.
	 */
	private int id;
	private String masterId;
	private String deviceId;
	/**
	 * KeyName through KeyOrder start with a capital letter, and their accessors prefix get and set
	 * to that same name.
	 */
	private String KeyName;
	private String KeyIcon;
	private String KeyState;
	private String KeyOrder;
	private String dataid;
	private String ch;
	private String devid;
	private String deviceType;
	private String level;
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getMasterId() {
		return masterId;
	}
	public void setMasterId(String masterId) {
		this.masterId = masterId;
	}
	public String getKeyName() {
		return KeyName;
	}
	public void setKeyName(String keyName) {
		// Field and parameter differ only in case, so this bare assignment writes the field
		// without needing this.
		KeyName = keyName;
	}
	public String getKeyIcon() {
		return KeyIcon;
	}
	public void setKeyIcon(String keyIcon) {
		KeyIcon = keyIcon;
	}
	public String getKeyState() {
		return KeyState;
	}
	public void setKeyState(String keyState) {
		KeyState = keyState;
	}
	public String getKeyOrder() {
		return KeyOrder;
	}
	public void setKeyOrder(String keyOrder) {
		KeyOrder = keyOrder;
	}
	public String getDeviceId() {
		return deviceId;
	}
	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}
	public String getDataid() {
		return dataid;
	}
	public void setDataid(String dataid) {
		this.dataid = dataid;
	}
	public String getDevid() {
		return devid;
	}
	public void setDevid(String devid) {
		this.devid = devid;
	}
	public String getCh() {
		return ch;
	}
	public void setCh(String ch) {
		this.ch = ch;
	}
	public String getDeviceType() {
		return deviceType;
	}
	public void setDeviceType(String deviceType) {
		this.deviceType = deviceType;
	}
	public String getLevel() {
		return level;
	}
	public void setLevel(String level) {
		this.level = level;
	}

}
