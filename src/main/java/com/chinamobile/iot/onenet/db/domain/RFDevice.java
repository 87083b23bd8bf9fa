/*
 * Holds one RF device entry tied to a master, a parent deviceId, a floor and a room, with a data
 * id, type, name, icon, setting and code as strings. All fields pass through plain accessors with
 * no validation. id starts at 0 and every string starts at null until it is set.
 */
package com.chinamobile.iot.onenet.db.domain;

public class RFDevice {
	private int id;
	private String masterId;
	private String deviceId;
	/**
	 * rfdeviceId is kept apart from deviceId, and the class never derives one from the other, so
	 * callers must set both.
	 */
	private String rfdeviceId;
	private String dataId;
	private String type;
	private String name;
	private String icon;
	private String floorId;
	private String roomId;
	private String setting;
	private String code;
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
	public String getRfdeviceId() {
		return rfdeviceId;
	}
	public void setRfdeviceId(String rfdeviceId) {
		this.rfdeviceId = rfdeviceId;
	}
	public String getDataId() {
		return dataId;
	}
	public void setDataId(String dataId) {
		this.dataId = dataId;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getIcon() {
		return icon;
	}
	public void setIcon(String icon) {
		this.icon = icon;
	}
	public String getFloorId() {
		return floorId;
	}
	public void setFloorId(String floorId) {
		this.floorId = floorId;
	}
	public String getRoomId() {
		return roomId;
	}
	public void setRoomId(String roomId) {
		this.roomId = roomId;
	}
	public String getSetting() {
		return setting;
	}
	public void setSetting(String setting) {
		this.setting = setting;
	}
	public String getCode() {
		return code;
	}
	public void setCode(String code) {
		this.code = code;
	}
}
