/*
 * Persists RF device records in the rfdeviceinfo table and maps query rows to RFDevice objects. A
 * MySQLiteOpenHelper made in the constructor supplies a handle per method; each method runs a
 * single statement and closes the handle, so no state survives between calls. Rows are addressed
 * by combinations of masterId, deviceId, rfdeviceId and roomId joined with AND. Each finder
 * returns a new list in whatever order SQLite yields, since none passes an order-by. Writes return
 * the insert outcome as a boolean or the affected-row count.
 */
package com.chinamobile.iot.onenet.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.chinamobile.iot.onenet.db.MySQLiteOpenHelper;
import com.chinamobile.iot.onenet.db.domain.RFDevice;
import com.chinamobile.iot.onenet.db.domain.RFdata;

import java.util.ArrayList;
import java.util.List;

public class RFDeviceDao {
	/**
	 * Owned by this DAO; every method opens a database from it and closes that database before
	 * returning.
	 */
	private MySQLiteOpenHelper helper;

	public RFDeviceDao(Context contenxt) {
		super();
		helper = new MySQLiteOpenHelper(contenxt);
	}
	/**
	 * A null where clause clears every row of rfdeviceinfo and returns how many were removed.
	 */
	public int delete(){
		SQLiteDatabase database = helper.getWritableDatabase();
		int id = database.delete("rfdeviceinfo", null, null);
		database.close();
		return id;	
	}
	/**
	 * Inserts one row holding all eleven fields as given. Returns false when insert yields -1,
	 * meaning SQLite did not store the row.
	 */
	public boolean add(String masterId,String deviceId,
			String rfdeviceId,String dataId,
			String type,String name,String icon,
			String floorId,String roomId,String setting,String code){
		SQLiteDatabase database = helper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("masterId", masterId);
		values.put("deviceId", deviceId);
		values.put("rfdeviceId", rfdeviceId);
		values.put("dataId", dataId);
		values.put("type", type);
		values.put("name", name);
		values.put("icon", icon);
		values.put("floorId", floorId);
		values.put("roomId", roomId);
		values.put("setting", setting);
		values.put("code", code);
		long id = database.insert("rfdeviceinfo", null, values);
		database.close();
		return (id != -1)?true:false;
	
	}
	/**
	 * Both conditions must hold, so only devices with that deviceId under that masterId are
	 * removed. Returns the count.
	 */
	public int deleteOfMIdandDId(String masterId,String deviceId){
		SQLiteDatabase database = helper.getWritableDatabase();
		int id = database.delete("rfdeviceinfo", "masterId=? and deviceId=?", new String[]{masterId,deviceId});
		database.close();
		return id;
	}
	/**
	 * Writes only the setting column, on rows matching all three ids. Returns the number of rows
	 * changed, 0 when no row matched.
	 */
	public int updateStateOfrfid(String masterId,String deviceId,String rfdeviceId,String setting){
		SQLiteDatabase database = helper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("setting", setting);
		int id = database.update("rfdeviceinfo", values, " masterId=? and deviceId=? and rfdeviceId=?", new String[]{masterId,deviceId,rfdeviceId});
		database.close();
		return id;		
	}
	/**
	 * Lists every device under masterId and deviceId. The eleven projected columns are read back
	 * by index 0 to 10 in the same order, so adding or reordering a column means changing both the
	 * projection and the getString indexes.
	 */
	public List<RFDevice> find(String masterId,String deviceId){
		List<RFDevice> rFdevices = new ArrayList<RFDevice>();
		SQLiteDatabase database = helper.getReadableDatabase();
		Cursor cursor = database.query("rfdeviceinfo", 
				new String[]{"masterId","deviceId","rfdeviceId","dataId","type","name","icon","floorId","roomId","setting","code"}, 
				"masterId=? and deviceId=?", new String[]{masterId,deviceId}, 
				null, null, null);
		while(cursor.moveToNext()){
			// Even the filter columns are read from the row, so each object carries stored values
			// rather than the arguments.
			String masterIdFromDb = cursor.getString(0);
			String deviceIdFromDb = cursor.getString(1);
			String rfdeviceId = cursor.getString(2);
			String dataId = cursor.getString(3);
			String type = cursor.getString(4);
			String name = cursor.getString(5);
			String icon = cursor.getString(6);
			String floorId = cursor.getString(7);
			String roomId = cursor.getString(8);
			String setting = cursor.getString(9);
			String code = cursor.getString(10);
			
			RFDevice rfDevice = new RFDevice();
			new RFdata();
			rfDevice.setMasterId(masterIdFromDb);
			rfDevice.setDeviceId(deviceIdFromDb);
			rfDevice.setRfdeviceId(rfdeviceId);
			rfDevice.setDataId(dataId);
			rfDevice.setType(type);
			rfDevice.setName(name);
			rfDevice.setIcon(icon);
			rfDevice.setFloorId(floorId);
			rfDevice.setRoomId(roomId);
			rfDevice.setSetting(setting);
			rfDevice.setCode(code);
			
			rFdevices.add(rfDevice);
		}
		cursor.close();
		database.close();
		return rFdevices;
	}
	/**
	 * This two-argument overload matches on masterId and rfdeviceId regardless of deviceId, so the
	 * list may hold devices with several deviceId values.
	 */
	public List<RFDevice> findofrfdeviceId(String masterId,String rfdeviceId){
		List<RFDevice> rFdevices = new ArrayList<RFDevice>();
		SQLiteDatabase database = helper.getReadableDatabase();
		Cursor cursor = database.query("rfdeviceinfo", 
				new String[]{"masterId","deviceId","rfdeviceId","dataId","type","name","icon","floorId","roomId","setting","code"}, 
				"masterId=? and rfdeviceId=?", new String[]{masterId,rfdeviceId}, 
				null, null, null);
		while(cursor.moveToNext()){
			String masterIdFromDb = cursor.getString(0);
			String deviceId = cursor.getString(1);
			String rfdeviceIdFromDb = cursor.getString(2);
			String dataId = cursor.getString(3);
			String type = cursor.getString(4);
			String name = cursor.getString(5);
			String icon = cursor.getString(6);
			String floorId = cursor.getString(7);
			String roomId = cursor.getString(8);
			String setting = cursor.getString(9);
			String code = cursor.getString(10);
			
			
			RFDevice rfDevice = new RFDevice();
			new RFdata();
			rfDevice.setMasterId(masterIdFromDb);
			rfDevice.setDeviceId(deviceId);
			rfDevice.setRfdeviceId(rfdeviceIdFromDb);
			rfDevice.setDataId(dataId);
			rfDevice.setType(type);
			rfDevice.setName(name);
			rfDevice.setIcon(icon);
			rfDevice.setFloorId(floorId);
			rfDevice.setRoomId(roomId);
			rfDevice.setSetting(setting);
			rfDevice.setCode(code);
			rFdevices.add(rfDevice);
		}
		cursor.close();
		database.close();
		return rFdevices;
	
	}
	/**
	 * This three-argument overload narrows the match to one masterId, deviceId and rfdeviceId
	 * together, returning every row that shares that triple, possibly none.
	 */
	public List<RFDevice> findofrfdeviceId(String masterId,String deviceId,String rfdeviceId){
		List<RFDevice> rFdevices = new ArrayList<RFDevice>();
		SQLiteDatabase database = helper.getReadableDatabase();
		Cursor cursor = database.query("rfdeviceinfo", 
				new String[]{"masterId","deviceId","rfdeviceId","dataId","type","name","icon","floorId","roomId","setting","code"}, 
				"masterId=? and deviceId=? and rfdeviceId=?", new String[]{masterId,deviceId,rfdeviceId}, 
				null, null, null);
		while(cursor.moveToNext()){
			String masterIdFromDb = cursor.getString(0);
			String deviceIdFromDb = cursor.getString(1);
			String rfdeviceIdFromDb = cursor.getString(2);
			String dataId = cursor.getString(3);
			String type = cursor.getString(4);
			String name = cursor.getString(5);
			String icon = cursor.getString(6);
			String floorId = cursor.getString(7);
			String roomId = cursor.getString(8);
			String setting = cursor.getString(9);
			String code = cursor.getString(10);
			
			RFDevice rfDevice = new RFDevice();
			new RFdata();
			rfDevice.setMasterId(masterIdFromDb);
			rfDevice.setDeviceId(deviceIdFromDb);
			rfDevice.setRfdeviceId(rfdeviceIdFromDb);
			rfDevice.setDataId(dataId);
			rfDevice.setType(type);
			rfDevice.setName(name);
			rfDevice.setIcon(icon);
			rfDevice.setFloorId(floorId);
			rfDevice.setRoomId(roomId);
			rfDevice.setSetting(setting);
			rfDevice.setCode(code);

			rFdevices.add(rfDevice);
		}
		cursor.close();
		database.close();
		return rFdevices;
	
	}

	/**
	 * Filters by masterId, deviceId and roomId, giving the devices of one room. Column mapping
	 * uses the same index 0 to 10 scheme as find.
	 */
	public List<RFDevice> findOfInfraredRoom(String masterId,String deviceId,String roomid){
		List<RFDevice> rFdevices = new ArrayList<RFDevice>();
		SQLiteDatabase database = helper.getReadableDatabase();
		Cursor cursor = database.query("rfdeviceinfo", 
				new String[]{"masterId","deviceId","rfdeviceId","dataId","type","name","icon","floorId","roomId","setting","code"}, 
				"masterId=? and deviceId=? and roomId=?", new String[]{masterId,deviceId,roomid}, 
				null, null, null);
		while(cursor.moveToNext()){
			String masterIdFromDb = cursor.getString(0);
			String deviceIdFromDb = cursor.getString(1);
			String rfdeviceId = cursor.getString(2);
			String dataId = cursor.getString(3);
			String type = cursor.getString(4);
			String name = cursor.getString(5);
			String icon = cursor.getString(6);
			String floorId = cursor.getString(7);
			String roomIdFromDb = cursor.getString(8);
			String setting = cursor.getString(9);
			String code = cursor.getString(10);
			
			RFDevice rfDevice = new RFDevice();
			new RFdata();
			rfDevice.setMasterId(masterIdFromDb);
			rfDevice.setDeviceId(deviceIdFromDb);
			rfDevice.setRfdeviceId(rfdeviceId);
			rfDevice.setDataId(dataId);
			rfDevice.setType(type);
			rfDevice.setName(name);
			rfDevice.setIcon(icon);
			rfDevice.setFloorId(floorId);
			rfDevice.setRoomId(roomIdFromDb);
			rfDevice.setSetting(setting);
			rfDevice.setCode(code);
			rFdevices.add(rfDevice);
		}
		cursor.close();
		database.close();
		return rFdevices;
	}

}
