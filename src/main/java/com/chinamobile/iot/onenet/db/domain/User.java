/*
 * Holds the link between a user and a master: name, mobile number, a separate OneNet user id, an
 * authority string and the atPresent marker, all stored without checks.
 */
package com.chinamobile.iot.onenet.db.domain;

public class User {
	private int id;
	private String userId;
	private String masterId;
	private String userName;
	private String mobile;
	/**
	 * oneNetUserId is kept apart from userId, and neither accessor converts or looks up the other.
	 */
	private String oneNetUserId;
	private String authority;
	/**
	 * atPresent is a plain String, not a boolean, so any check of it is a string comparison, and
	 * it reads null when unset.
	 */
	private String atPresent;
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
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
	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	public String getMobile() {
		return mobile;
	}
	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
	public String getOneNetUserId() {
		return oneNetUserId;
	}
	public void setOneNetUserId(String oneNetUserId) {
		this.oneNetUserId = oneNetUserId;
	}
	public String getAuthority() {
		return authority;
	}
	public void setAuthority(String authority) {
		this.authority = authority;
	}
	public String getAtPresent() {
		return atPresent;
	}
	public void setAtPresent(String atPresent) {
		this.atPresent = atPresent;
	}
}
