/*
 * Holds one device under a master, through an int id and string fields set and read by plain
 * accessors with no checks. DeviceDao returns lists of these. MusicPlay takes mac, deviceId,
 * deviceType, deviceName and masterMac from the first match to fill in what its Intent lacked.
 */
package com.chinamobile.iot.onenet.db.domain;

public class Device {
	private int id;
	private String masterId;
	private String deviceId;
	private String roomId;
	private String deviceName;
	/**
	 * deviceType is a numeric code kept as text. MusicPlay passes it through To.strNumToIntNum and
	 * falls back to "34101" when it is empty.
	 */
	private String deviceType;
	private String deviceIconType;
	private String isOften;
	private String deviceState;
	private String devid;
	private String mac;
	/**
	 * masterMac may stay null. MusicPlay copies it only when it is non-null and otherwise keeps
	 * its own "" default.
	 */
	private String masterMac;
	private String battery;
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
	public String getDeviceId() {
		return deviceId;
	}
	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}
	public String getRoomId() {
		return roomId;
	}
	public void setRoomId(String roomId) {
		this.roomId = roomId;
	}
	public String getDeviceName() {
		return deviceName;
	}
	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}
	public String getDeviceType() {
		return deviceType;
	}
	public void setDeviceType(String deviceType) {
		this.deviceType = deviceType;
	}
	public String getDeviceIconType() {
		return deviceIconType;
	}
	public void setDeviceIconType(String deviceIconType) {
		this.deviceIconType = deviceIconType;
	}
	public String getIsOften() {
		return isOften;
	}
	public void setIsOften(String isOften) {
		this.isOften = isOften;
	}
	public String getDeviceState() {
		return deviceState;
	}
	public void setDeviceState(String deviceState) {
		this.deviceState = deviceState;
	}
	public String getDevid() {
		return devid;
	}
	public void setDevid(String devid) {
		this.devid = devid;
	}
	public String getMac() {
		return mac;
	}
	public void setMac(String mac) {
		this.mac = mac;
	}
	public String getMasterMac() {
		return masterMac;
	}
	public void setMasterMac(String masterMac) {
		this.masterMac = masterMac;
	}
	public String getBattery() {
		return battery;
	}
	public void setBattery(String battery) {
		this.battery = battery;
	}
}
