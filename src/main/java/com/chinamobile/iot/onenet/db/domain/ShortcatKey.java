package com.chinamobile.iot.onenet.db.domain;

/**
 * Holds one shortcut tile for a user under a master. The tile points at a device and carries
 * deviceId and devid, a channel ch, a tile order, type, icon, name, area, status and remark. All
 * fields except the int id are strings, and none are checked.
 */
public class ShortcatKey {
	private int id;
	private String shortcatId;
	private String userId;
	private String masterId;
	private String deviceId;
	/**
	 * devid is a separate field from deviceId, as in Device, and setting one never changes the
	 * other.
	 */
	private String devid;
	private String ch;
	/**
	 * shortcatOrder is a String here, unlike Floor's int floorOrder. Sorting by it compares text,
	 * so "10" orders before "9" unless it is parsed first.
	 */
	private String shortcatOrder;
	private String type;
	private String icon;
	private String name;
	private String area;
	private String status;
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
	public String getDeviceId() {
		return deviceId;
	}
	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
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
	public String getIcon() {
		return icon;
	}
	public void setIcon(String icon) {
		this.icon = icon;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getArea() {
		return area;
	}
	public void setArea(String area) {
		this.area = area;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public String getRemark() {
		return remark;
	}
	public void setRemark(String remark) {
		this.remark = remark;
	}
}
