/*
 * Holds one room of a master, placed on a floor through floorId, with an int roomOrder for sorting
 * and a string id, name and type.
 */
package com.chinamobile.iot.onenet.db.domain;

public class Room {
	private int id;
	private String roomId;
	private String roomName;
	private String roomType;
	private String masterId;
	/**
	 * roomOrder reads 0 when it was never set, the same as floorOrder in Floor, because it is a
	 * primitive int.
	 */
	private int roomOrder;
	private String floorId;
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getRoomId() {
		return roomId;
	}
	public void setRoomId(String roomId) {
		this.roomId = roomId;
	}
	public String getRoomName() {
		return roomName;
	}
	public void setRoomName(String roomName) {
		this.roomName = roomName;
	}
	public String getRoomType() {
		return roomType;
	}
	public void setRoomType(String roomType) {
		this.roomType = roomType;
	}
	public String getMasterId() {
		return masterId;
	}
	public void setMasterId(String masterId) {
		this.masterId = masterId;
	}
	public int getRoomOrder() {
		return roomOrder;
	}
	public void setRoomOrder(int roomOrder) {
		this.roomOrder = roomOrder;
	}
	public String getFloorId() {
		return floorId;
	}
	public void setFloorId(String floorId) {
		this.floorId = floorId;
	}
}
