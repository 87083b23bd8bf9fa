/*
 * Stores and reads RF data entries in the rfdatalistinfo table, filtered by masterId, deviceId
 * and, optionally, rfdataId. Each method opens the database through this DAO's MySQLiteOpenHelper,
 * runs a single statement and closes the database. The two finders share the same projection and
 * row-to-RFdata mapping and differ only in how many columns the where clause matches.
 */
package com.chinamobile.iot.onenet.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.chinamobile.iot.onenet.db.MySQLiteOpenHelper;
import com.chinamobile.iot.onenet.db.domain.RFdata;

import java.util.ArrayList;
import java.util.List;

public class RFdataDao {
	private MySQLiteOpenHelper helper;

	public RFdataDao(Context contenxt) {
		super();
		helper = new MySQLiteOpenHelper(contenxt);
	}

	/**
	 * The parameter rfDateorder is stored under the column rfDateOrder, and that column name is
	 * what the finders select. Returns false when insert gives -1.
	 */
	public boolean add(String rfdataId,String masterId,String deviceId,String date,String time,String state,String rfDateorder,String remark){
		SQLiteDatabase database = helper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("rfdataId", rfdataId);
		values.put("masterId", masterId);
		values.put("deviceId", deviceId);
		values.put("date", date);
		values.put("time", time);
		values.put("state", state);
		values.put("rfDateOrder", rfDateorder);
		values.put("remark", remark);
		long id = database.insert("rfdatalistinfo", null, values);
		database.close();
		return (id != -1)?true:false;
	
	}
	/**
	 * A null where clause removes every entry and returns the count removed.
	 */
	public int delete(){
		SQLiteDatabase database = helper.getWritableDatabase();
		int id = database.delete("rfdatalistinfo", null, null);
		database.close();
		return id;	
	}
	/**
	 * Removes every entry for one device under one master and returns the number of rows deleted.
	 */
	public int deleteOfMIdandDId(String masterId,String deviceId){
		SQLiteDatabase database = helper.getWritableDatabase();
		int id = database.delete("rfdatalistinfo", "masterId=? and deviceId=?", new String[]{masterId,deviceId});
		database.close();
		return id;		
	}
	/**
	 * masterId is not projected. It is set on each RFdata from the argument, which equals the
	 * stored value because the where clause matched on it.
	 */
	public List<RFdata> find(String masterId,String deviceId){
		List<RFdata> rFdatas = new ArrayList<RFdata>();
		SQLiteDatabase database = helper.getReadableDatabase();
		Cursor cursor = database.query("rfdatalistinfo", 
				new String[]{"rfdataId","deviceId","date","time","state","rfDateOrder","remark"}, 
				"masterId=? and deviceId=?", new String[]{masterId,deviceId}, 
				null, null, null);
		// Indexes 0 to 6 follow the projection order, so index 5 is rfDateOrder.
		while(cursor.moveToNext()){
			String rfdataId = cursor.getString(0);
			String deviceIdFromDb = cursor.getString(1);
			String date = cursor.getString(2);
			String time = cursor.getString(3);
			String state = cursor.getString(4);
			String rfDateOrder = cursor.getString(5);
			String remark = cursor.getString(6);
			
			RFdata rFdata = new RFdata();
			rFdata.setRfdataId(rfdataId);
			rFdata.setMasterId(masterId);
			rFdata.setDeviceId(deviceIdFromDb);
			rFdata.setDate(date);
			rFdata.setTime(time);
			rFdata.setState(state);
			rFdata.setRfDateOrder(rfDateOrder);
			rFdata.setRemark(remark);
			rFdatas.add(rFdata);
		}
		cursor.close();
		database.close();
		return rFdatas;
	}
	/**
	 * Adds rfdataId = ch to the filter, so the result holds only entries with that id for the
	 * device, possibly none.
	 */
	public List<RFdata> findOfCh(String masterId,String deviceId,String ch){
		List<RFdata> rFdatas = new ArrayList<RFdata>();
		SQLiteDatabase database = helper.getReadableDatabase();
		Cursor cursor = database.query("rfdatalistinfo", 
				new String[]{"rfdataId","deviceId","date","time","state","rfDateOrder","remark"}, 
				"masterId=? and deviceId=? and rfdataId=?", new String[]{masterId,deviceId,ch}, 
				null, null, null);
		while(cursor.moveToNext()){
			String rfdataId = cursor.getString(0);
			String deviceIdFromDb = cursor.getString(1);
			String date = cursor.getString(2);
			String time = cursor.getString(3);
			String state = cursor.getString(4);
			String rfDateOrder = cursor.getString(5);
			String remark = cursor.getString(6);
			
			RFdata rFdata = new RFdata();
			rFdata.setRfdataId(rfdataId);
			rFdata.setMasterId(masterId);
			rFdata.setDeviceId(deviceIdFromDb);
			rFdata.setDate(date);
			rFdata.setTime(time);
			rFdata.setState(state);
			rFdata.setRfDateOrder(rfDateOrder);
			rFdata.setRemark(remark);
			rFdatas.add(rFdata);
		}
		cursor.close();
		database.close();
		return rFdatas;
	}
}
