/*
 * Holds one floor (area) of a master: its string id, name, type and authority plus an int sort
 * position, all kept through getters and setters that check nothing.
 */
package com.chinamobile.iot.onenet.db.domain;

public class Floor {
	private int id;
	private String floorId;
	private String floorName;
	private String floorType;
	private String masterId;
	/**
	 * floorOrder is a primitive int, so a record whose order was never set reads 0 rather than
	 * null, unlike the string fields.
	 */
	private int floorOrder;
	private String authority;
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getFloorId() {
		return floorId;
	}
	public void setFloorId(String floorId) {
		this.floorId = floorId;
	}
	public String getFloorName() {
		return floorName;
	}
	public void setFloorName(String floorName) {
		this.floorName = floorName;
	}
	public String getFloorType() {
		return floorType;
	}
	public void setFloorType(String floorType) {
		this.floorType = floorType;
	}
	public String getMasterId() {
		return masterId;
	}
	public void setMasterId(String masterId) {
		this.masterId = masterId;
	}
	public int getFloorOrder() {
		return floorOrder;
	}
	public void setFloorOrder(int floorOrder) {
		this.floorOrder = floorOrder;
	}
	public String getAuthority() {
		return authority;
	}
	public void setAuthority(String authority) {
		this.authority = authority;
	}
}
