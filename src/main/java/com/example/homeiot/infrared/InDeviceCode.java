/*
 * Plain data holder for one entry of a remote-code library response. It has five string fields
 * with matching getters and setters and does no validation or conversion, so any field stays null
 * until it is set.
 */
package com.example.homeiot.infrared;

/**
 * 码库返回的一组遥控码：序号、遥控器id、压缩方式、按键码、按键名
 */
public class InDeviceCode {

	private String order_no;
	private String rid;
	private String zip;
	private String src;
	private String kn;

	public String getOrder_no() {
		return order_no;
	}

	public void setOrder_no(String order_no) {
		this.order_no = order_no;
	}

	public String getRid() {
		return rid;
	}

	public void setRid(String rid) {
		this.rid = rid;
	}

	public String getZip() {
		return zip;
	}

	public void setZip(String zip) {
		this.zip = zip;
	}

	public String getSrc() {
		return src;
	}

	public void setSrc(String src) {
		this.src = src;
	}

	public String getKn() {
		return kn;
	}

	public void setKn(String kn) {
		this.kn = kn;
	}
}
