/*
 * Holds one scene under a master, optionally placed in a floor and room. It carries a display name
 * and icon, an enabled marker, the target devId, action and condition, and two message strings.
 * Every field except the int id is a String. The class only stores values: nothing here parses
 * action, condition or the messages, or checks enabled.
 */
package com.chinamobile.iot.onenet.db.domain;

public class Scene {
	private int id;
	private String masterId;
	private String sceneId;
	private String sceneIcon;
	private String name;
	/**
	 * cbMessage and message are independent slots, and setting one leaves the other untouched.
	 */
	private String cbMessage;
	private String message;
	/**
	 * enabled is text rather than a boolean, so callers compare strings, and a scene whose enabled
	 * was never set reads null.
	 */
	private String enabled;
	private String devId;
	private String action;
	private String condition;
	private String remark;
	private String floorId;
	private String roomId;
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
	public String getSceneId() {
		return sceneId;
	}
	public void setSceneId(String sceneId) {
		this.sceneId = sceneId;
	}
	public String getSceneIcon() {
		return sceneIcon;
	}
	public void setSceneIcon(String sceneIcon) {
		this.sceneIcon = sceneIcon;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getCbMessage() {
		return cbMessage;
	}
	public void setCbMessage(String cbMessage) {
		this.cbMessage = cbMessage;
	}
	public String getMessage() {
		return message;
	}
	public void setMessage(String message) {
		this.message = message;
	}
	public String getEnabled() {
		return enabled;
	}
	public void setEnabled(String enabled) {
		this.enabled = enabled;
	}
	public String getDevId() {
		return devId;
	}
	public void setDevId(String devId) {
		this.devId = devId;
	}
	public String getAction() {
		return action;
	}
	public void setAction(String action) {
		this.action = action;
	}
	public String getCondition() {
		return condition;
	}
	public void setCondition(String condition) {
		this.condition = condition;
	}
	public String getRemark() {
		return remark;
	}
	public void setRemark(String remark) {
		this.remark = remark;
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
}
