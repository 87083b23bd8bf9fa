/*
 * Holds one scene run for a master: date, time, resulting state, how it was triggered and a
 * trigger order, all as strings through plain accessors.
 */
package com.chinamobile.iot.onenet.db.domain;

public class Scenedata {
	private int id;
	private String sceneId;
	private String masterId;
	private String date;
	private String time;
	private String state;
	private String triggerWay;
	/**
	 * triggerOrder is written through setTriggerOrde and read through getTriggerOrder, so code
	 * that updates this field must call the setter by that name.
	 */
	private String triggerOrder;
	private String remark;
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getSceneId() {
		return sceneId;
	}
	public void setSceneId(String sceneId) {
		this.sceneId = sceneId;
	}
	public String getMasterId() {
		return masterId;
	}
	public void setMasterId(String masterId) {
		this.masterId = masterId;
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
	public String getTriggerWay() {
		return triggerWay;
	}
	public void setTriggerWay(String triggerWay) {
		this.triggerWay = triggerWay;
	}
	public String getTriggerOrder() {
		return triggerOrder;
	}
	public void setTriggerOrde(String triggerOrder) {
		this.triggerOrder = triggerOrder;
	}
	public String getRemark() {
		return remark;
	}
	public void setRemark(String remark) {
		this.remark = remark;
	}
}
