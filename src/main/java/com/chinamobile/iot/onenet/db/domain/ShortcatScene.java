/*
 * Holds one shortcut tile that points at a scene instead of a device. The tile is owned by a user
 * under a master and has a string tile order, type and remark.
 */
package com.chinamobile.iot.onenet.db.domain;

public class ShortcatScene {
	private int id;
	private String shortcatId;
	private String userId;
	private String masterId;
	private String sceneId;
	/**
	 * As in ShortcatKey, shortcatOrder is text, so a numeric order must be parsed before
	 * comparing. Otherwise "10" orders before "9".
	 */
	private String shortcatOrder;
	private String type;
	private String remark;
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getShortcatId() {
		return shortcatId;
	}
	public void setShortcatId(String shortcatId) {
		this.shortcatId = shortcatId;
	}
	public String getUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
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
	public String getShortcatOrder() {
		return shortcatOrder;
	}
	public void setShortcatOrder(String shortcatOrder) {
		this.shortcatOrder = shortcatOrder;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getRemark() {
		return remark;
	}
	public void setRemark(String remark) {
		this.remark = remark;
	}
}
