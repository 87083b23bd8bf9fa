/*
 * Plain holder tying a resultId entry to a sceneId under a masterId, with DEV, resultName,
 * resultState and resultOrder text beside an int id; getters and setters are its only logic.
 */
package com.chinamobile.iot.onenet.db.domain;

public class SceneResult {
	private int id;
	private String masterId;
	private String sceneId;
	private String resultId;
	private String DEV;
	private String resultName;
	private String resultState;
	/**
	 * Kept as a String, so sorting it as text puts "10" before "9" unless it is converted to a
	 * number first.
	 */
	private String resultOrder;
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
	public String getResultId() {
		return resultId;
	}
	public void setResultId(String resultId) {
		this.resultId = resultId;
	}
	public String getDEV() {
		return DEV;
	}
	/**
	 * Writes the DEV field directly; the parameter differs from it only in case.
	 */
	public void setDEV(String dEV) {
		DEV = dEV;
	}
	public String getResultName() {
		return resultName;
	}
	public void setResultName(String resultName) {
		this.resultName = resultName;
	}
	public String getResultState() {
		return resultState;
	}
	public void setResultState(String resultState) {
		this.resultState = resultState;
	}
	public String getResultOrder() {
		return resultOrder;
	}
	public void setResultOrder(String resultOrder) {
		this.resultOrder = resultOrder;
	}
}
