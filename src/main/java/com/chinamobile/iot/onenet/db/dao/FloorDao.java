/*
 * Keeps floor records in the floorinfo SQLite table. Each method opens a database through the
 * helper made in the constructor, performs one insert, delete, update or query, and closes the
 * database before returning. Floors are addressed by masterId and floorId, and the read methods
 * rebuild Floor objects from cursor columns taken by position.
 */
package com.chinamobile.iot.onenet.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.chinamobile.iot.onenet.db.MySQLiteOpenHelper;
import com.chinamobile.iot.onenet.db.domain.Floor;

import java.util.ArrayList;
import java.util.List;

public class FloorDao {
	
	private MySQLiteOpenHelper helper;
	
	public FloorDao(Context context) {
		this.helper = new MySQLiteOpenHelper(context);
	}
	
	/**
	 * 功能：添加数据
	 * 
	 * @return boolean true-success
	 */
	public boolean add(String floorId,String floorName,String floorType,String masterId,int floorOrder,String authority){
		SQLiteDatabase db = helper.getWritableDatabase();
		ContentValues values = new ContentValues();  
		values.put("floorId",floorId);
		values.put("floorName",floorName);
		values.put("floorType",floorType);
		values.put("masterId",masterId);
		values.put("floorOrder",floorOrder);
		values.put("authority",authority);
		// insert returns -1 on failure, which becomes false. floorOrder is put as an int, and both
		// find methods read it back with getInt.
		long result= db.insert("floorinfo", null, values);
		db.close();
		return result!=-1;
	}
	/**
	 * A null where clause clears the whole table for every masterId and returns the number of rows
	 * removed.
	 */
	public int delete(){
		SQLiteDatabase db = helper.getWritableDatabase();
		int result = db.delete("floorinfo", null, null);
		db.close();
		return result;
	}
	public int deleteOffloorId(String masterId,String floorId){
		SQLiteDatabase db = helper.getWritableDatabase();
		int result = db.delete("floorinfo", "masterId=? and floorId=?", new String[]{masterId,floorId});
		db.close();
		return result;
	}
	public int deleteOfmasterId(String masterId){
		SQLiteDatabase db = helper.getWritableDatabase();
		int result = db.delete("floorinfo", "masterId=?", new String[]{masterId});
		db.close();
		return result;
	}
	/**
	 * Changes only floorName. Returns 0 when no floor matches both masterId and floorId.
	 */
	public int update(String masterId,String floorId,String floorName){
		SQLiteDatabase db = helper.getWritableDatabase();
		ContentValues values = new ContentValues();  
		values.put("floorName",floorName);
		int result = db.update("floorinfo", values, " masterId=? and floorId=?", new String[]{masterId,floorId});
		db.close();
		return result;
	}
	/**
	 * Filters by floorId alone, across all masterIds. floorId is not in the projection, so each
	 * Floor gets the argument value, and the five columns are read by index 0 to 4 in projection
	 * order.
	 */
	public List<Floor> find(String floorId){
		List<Floor> floors = new ArrayList<Floor>();
		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor cursor = db.query("floorinfo", new String[]{"floorName","floorType","masterId","floorOrder","authority"}, "floorId=?", new String[]{floorId}, null, null, null);
		while(cursor.moveToNext()){
			String floorName=cursor.getString(0);
			String floorType=cursor.getString(1);
			String masterId=cursor.getString(2);
			int  floorOrder=cursor.getInt(3);
			String authority=cursor.getString(4);
			Floor floor = new Floor();
			floor.setFloorId(floorId);
			floor.setFloorName(floorName);
			floor.setFloorType(floorType);
			floor.setMasterId(masterId);
			floor.setFloorOrder(floorOrder);
			floor.setAuthority(authority);
			floors.add(floor);
		}
		cursor.close();
		db.close();
		return floors;
	}
	/**
	 * Returns one master's floors sorted by floorOrder. masterId is left out of the projection and
	 * set from the argument, which always equals the stored value because of the filter.
	 */
	public List<Floor> findOfMasterId(String masterId){
		List<Floor> floors = new ArrayList<Floor>();
		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor cursor = db.query("floorinfo", new String[]{"floorId","floorName","floorType","floorOrder","authority"}, "masterId=?", new String[]{masterId}, null, null, "floorOrder");
		while(cursor.moveToNext()){
			String floorId=cursor.getString(0);
			String floorName=cursor.getString(1);
			String floorType=cursor.getString(2);
			int  floorOrder=cursor.getInt(3);
			String authority=cursor.getString(4);
			Floor floor = new Floor();
			floor.setFloorId(floorId);
			floor.setFloorName(floorName);
			floor.setFloorType(floorType);
			floor.setMasterId(masterId);
			floor.setFloorOrder(floorOrder);
			floor.setAuthority(authority);
			floors.add(floor);
		}
		cursor.close();
		db.close();
		return floors;
	}
}
