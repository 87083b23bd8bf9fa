/*
 * Holds one RF data entry for a device under a master: date, time, state, an ordering key and a
 * remark, all as strings through unchecked accessors.
 */
package com.chinamobile.iot.onenet.db.domain;

public class RFdata {
	private int id;
	private String rfdataId;
	private String masterId;
	private String deviceId;
	/**
	 * date and time are separate strings with no format enforced. rfDateOrder is also a String, so
	 * sorting by it is textual unless a caller converts it, and "10" orders before "9".
	 */
	private String date;
	private String time;
	private String state;
	private String rfDateOrder;
	private String remark;
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getRfdataId() {
		return rfdataId;
	}
	public void setRfdataId(String rfdataId) {
		this.rfdataId = rfdataId;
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
	public String getDate() {
		return date;
	}
	public void setDate(String date) {
		this.date = date;
	}
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
	public String getState() {
		return state;
	}
	public void setState(String state) {
		this.state = state;
	}
	public String getRfDateOrder() {
		return rfDateOrder;
	}
	public void setRfDateOrder(String rfDateOrder) {
		this.rfDateOrder = rfDateOrder;
	}
	public String getRemark() {
		return remark;
	}
	public void setRemark(String remark) {
		this.remark = remark;
	}
}
