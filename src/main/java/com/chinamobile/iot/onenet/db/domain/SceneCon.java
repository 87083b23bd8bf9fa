/*
 * Plain holder tying a conId entry to a sceneId under a masterId, with DEV, conName and conState
 * text beside an int id; getters and setters are its only logic.
 */
package com.chinamobile.iot.onenet.db.domain;

public class SceneCon {
	private int id;
	private String masterId;
	private String sceneId;
	private String conId;
	private String DEV;
	private String conName;
	private String conState;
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
	public String getConId() {
		return conId;
	}
	public void setConId(String conId) {
		this.conId = conId;
	}
	public String getDEV() {
		return DEV;
	}
	/**
	 * The parameter differs from the field only in case, so the assignment reaches the field
	 * without this.
	 */
	public void setDEV(String dEV) {
		DEV = dEV;
	}
	public String getConName() {
		return conName;
	}
	public void setConName(String conName) {
		this.conName = conName;
	}
	public String getConState() {
		return conState;
	}
	public void setConState(String conState) {
		this.conState = conState;
	}
}
