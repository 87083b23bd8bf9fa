/*
 * Holds one button record for a master: an int id and string ids, name and usenow, set and read
 * through plain accessors with no checks.
 */
package com.chinamobile.iot.onenet.db.domain;

public class Button {
	private int id;
	private String masterId;
	private String buttonId;
	private String buttonName;
	/**
	 * usenow is free text, and any string or null is kept as given.
	 */
	private String usenow;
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
	public String getButtonId() {
		return buttonId;
	}
	public void setButtonId(String buttonId) {
		this.buttonId = buttonId;
	}
	public String getButtonName() {
		return buttonName;
	}
	public void setButtonName(String buttonName) {
		this.buttonName = buttonName;
	}
	public String getUsenow() {
		return usenow;
	}
	public void setUsenow(String usenow) {
		this.usenow = usenow;
	}
}
