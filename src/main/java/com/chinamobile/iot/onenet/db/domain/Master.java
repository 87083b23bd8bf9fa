/*
 * Plain holder for one master record: an int id plus eight String fields, each reachable only
 * through a getter and setter pair with no checks.
 */
package com.chinamobile.iot.onenet.db.domain;

public class Master {
	/**
	 * Defaults to 0 until set; the String fields default to null.
	 */
	private int id;
	private String masterId;
	private String oneNetMasterId;
	private String masterName;
	/**
	 * Held as a String rather than a boolean, so callers compare text values to read it.
	 */
	private String onLine;
	private String atPresent;
	private String remark;
	private String hardwareId;
	private String userId;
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
	public String getOneNetMasterId() {
		return oneNetMasterId;
	}
	public void setOneNetMasterId(String oneNetMasterId) {
		this.oneNetMasterId = oneNetMasterId;
	}
	public String getMasterName() {
		return masterName;
	}
	public void setMasterName(String masterName) {
		this.masterName = masterName;
	}
	public String getOnLine() {
		return onLine;
	}
	public void setOnLine(String onLine) {
		this.onLine = onLine;
	}
	public String getAtPresent() {
		return atPresent;
	}
	public void setAtPresent(String atPresent) {
		this.atPresent = atPresent;
	}
	public String getRemark() {
		return remark;
	}
	public void setRemark(String remark) {
		this.remark = remark;
	}
	public String getHardwareId() {
		return hardwareId;
	}
	public void setHardwareId(String hardwareId) {
		this.hardwareId = hardwareId;
	}
	public String getUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
}
