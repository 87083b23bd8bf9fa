/*
 * Manages room records in the roominfo table and turns query rows into Room objects. Every method
 * opens a database handle from the DAO's MySQLiteOpenHelper, executes one statement and closes the
 * handle. roomOrder is the only integer column: it is written as an int and read with getInt, and
 * the finders scoped to a master sort on it in ascending order.
 */
package com.chinamobile.iot.onenet.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.chinamobile.iot.onenet.db.MySQLiteOpenHelper;
import com.chinamobile.iot.onenet.db.domain.Room;

import java.util.ArrayList;
import java.util.List;

public class RoomDao {
	private MySQLiteOpenHelper helper;

	public RoomDao(Context contenxt) {
		super();
		helper = new MySQLiteOpenHelper(contenxt);
	}
	/**
	 * roomOrder goes in as an int. Returns false when insert yields -1.
	 */
	public boolean add(String roomId,String roomName,String roomType,String masterId,int roomOrder,String floorId){
		SQLiteDatabase database = helper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("roomId", roomId);
		values.put("roomName", roomName);
		values.put("roomType", roomType);
		values.put("masterId", masterId);
		values.put("roomOrder", roomOrder);
		values.put("floorId", floorId);
		long id = database.insert("roominfo", null, values);
		database.close();
		return (id != -1)?true:false;
	
	}
	/**
	 * Clears the rooms of every master and returns the number of rows removed.
	 */
	public int delete(){
		SQLiteDatabase database = helper.getWritableDatabase();
		int id = database.delete("roominfo", null, null);
		database.close();
		return id;	
	}
	/**
	 * Both ids must match, so a room with the same roomId under another master is left untouched.
	 */
	public int deleteOfroomId(String masterId,String roomId){
		SQLiteDatabase database = helper.getWritableDatabase();
		int id = database.delete("roominfo", "masterId=? and roomId=?", new String[]{masterId,roomId});
		database.close();
		return id;	
	}
	/**
	 * Removes all rooms of one master across all floors and returns the count.
	 */
	public int deleteOfmasterId(String masterId){
		SQLiteDatabase database = helper.getWritableDatabase();
		int id = database.delete("roominfo", "masterId=?", new String[]{masterId});
		database.close();
		return id;	
	}
	/**
	 * Renames rooms matching masterId and roomId; only roomName changes. Returns the number of
	 * rows updated.
	 */
	public int update(String masterId,String roomId,String name){
		SQLiteDatabase database = helper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("roomName", name);
		int id = database.update("roominfo", values, " masterId=? and roomId=?", new String[]{masterId,roomId});
		database.close();
		return id;			
	}
	/**
	 * Looks up by roomId alone, across all masters. roomId is not projected and is copied from the
	 * argument onto each result.
	 */
	public List<Room> find(String ri){
		List<Room> roomList = new ArrayList<Room>();
		SQLiteDatabase database = helper.getReadableDatabase();
		Cursor cursor = database.query("roominfo", 
				new String[]{"roomName","roomType","masterId","roomOrder","floorId"}, 
				"roomId=?", new String[]{ri}, 
				null, null, null);
		while(cursor.moveToNext()){
			String roomName = cursor.getString(0);
			String roomType = cursor.getString(1);
			String masterId = cursor.getString(2);
			int roomOrder = cursor.getInt(3);
			String floorId = cursor.getString(4);

			Room room = new Room();
			room.setRoomId(ri);
			room.setRoomName(roomName);
			room.setRoomType(roomType);
			room.setMasterId(masterId);
			room.setRoomOrder(roomOrder);
			room.setFloorId(floorId);
			roomList.add(room);
		}
		cursor.close();
		database.close();
		return roomList;
	}
	/**
	 * The last query argument is the ORDER BY clause, which sorts ascending by default: rooms
	 * stored with roomOrder 3, 1 and 2 come back as 1, 2, 3.
	 */
	public List<Room> findOfMasterId(String masterId){
		List<Room> roomList = new ArrayList<Room>();
		SQLiteDatabase database = helper.getReadableDatabase();
		Cursor cursor = database.query("roominfo", 
				new String[]{"roomId","roomName","roomType","roomOrder","floorId"}, 
				"masterId=?", new String[]{masterId}, 
				null, null, "roomOrder");
		while(cursor.moveToNext()){
			String roomId = cursor.getString(0);
			String roomName = cursor.getString(1);
			String roomType = cursor.getString(2);
			int roomOrder = cursor.getInt(3);
			String floorId = cursor.getString(4);

			Room room = new Room();
			room.setRoomId(roomId);
			room.setRoomName(roomName);
			room.setRoomType(roomType);
			room.setMasterId(masterId);
			room.setRoomOrder(roomOrder);
			room.setFloorId(floorId);
			roomList.add(room);
		}
		cursor.close();
		database.close();
		return roomList;
	}
	/**
	 * Sorts the same way as findOfMasterId but also limits results to floorId fid, so rooms on the
	 * master's other floors are excluded.
	 */
	public List<Room> findOfMasterIdAndFloorId(String masterId,String fid){
		List<Room> roomList = new ArrayList<Room>();
		SQLiteDatabase database = helper.getReadableDatabase();
		Cursor cursor = database.query("roominfo", 
				new String[]{"roomId","roomName","roomType","roomOrder","floorId"}, 
				"masterId=? and floorId=?", new String[]{masterId,fid}, 
				null, null, "roomOrder");
		while(cursor.moveToNext()){
			String roomId = cursor.getString(0);
			String roomName = cursor.getString(1);
			String roomType = cursor.getString(2);
			int roomOrder = cursor.getInt(3);
			String floorId = cursor.getString(4);

			Room room = new Room();
			room.setRoomId(roomId);
			room.setRoomName(roomName);
			room.setRoomType(roomType);
			room.setMasterId(masterId);
			room.setRoomOrder(roomOrder);
			room.setFloorId(floorId);
			roomList.add(room);
		}
		cursor.close();
		database.close();
		return roomList;
	}
}
