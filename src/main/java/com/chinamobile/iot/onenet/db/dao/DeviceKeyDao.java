/*
 * Stores, changes and reads per-key records in the devicekeyinfo SQLite table. Every method opens
 * a database from the shared helper, runs a single insert, delete, update or query, and closes the
 * database before it returns, so no handle or cursor outlives a call and calls can come in any
 * order. Rows are picked out by masterId combined with deviceId, devid, ch or keyName. Writes
 * return a success flag or an affected-row count. Reads project the same eleven columns by
 * position into new DeviceKey objects, and a query with no match yields an empty list, not null.
 */
package com.chinamobile.iot.onenet.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.chinamobile.iot.onenet.db.MySQLiteOpenHelper;
import com.chinamobile.iot.onenet.db.domain.DeviceKey;

import java.util.ArrayList;
import java.util.List;

public class DeviceKeyDao {
	/**
	 * Built once in the constructor and shared by every method; each call opens its own database
	 * handle through it and closes that handle before returning, while the helper itself is kept
	 * for later calls.
	 */
	private MySQLiteOpenHelper helper;
	public DeviceKeyDao(Context context) {
		super();
		this.helper =new MySQLiteOpenHelper(context);
	}
	/**
	 * Inserts one row with all ten given values as text. The dataid column is not written here,
	 * even though every find method reads it back at index 10. The method returns false when
	 * SQLiteDatabase.insert reports -1 for a failed insert, and true otherwise.
	 */
	public boolean add(String masterId,String deviceId,String devid,String ch,String keyName,
			String keyIcon,String keyState,String KeyOrder,String deviceType,String level){
		// Each write method asks for a writable handle and closes it itself; a caller therefore
		// needs no open or close step around these methods.
		SQLiteDatabase db=helper.getWritableDatabase();
		ContentValues values=new ContentValues();
		values.put("masterId", masterId);
		values.put("deviceId", deviceId);
		values.put("devid", devid);
		values.put("ch", ch);
		values.put("keyName", keyName);
		values.put("keyIcon", keyIcon);
		values.put("keyState", keyState);
		values.put("KeyOrder", KeyOrder);
		values.put("deviceType", deviceType);
		values.put("level",level);
		long result=db.insert("devicekeyinfo", null, values);
		// The handle is closed before the result is checked, so the boolean is computed from the
		// row id already captured in result.
		db.close();
		return result!=-1;
	}
	/**
	 * A null where clause with null arguments removes every row in devicekeyinfo for all
	 * masterIds. The returned count is the number of rows removed, and it is 0 on an empty table.
	 */
	public int delete(){
		SQLiteDatabase db=helper.getWritableDatabase();
		int result=db.delete("devicekeyinfo", null, null);
		db.close();
		return result;
	}
	/**
	 * Removes only the rows that match both masterId and deviceId. Returns how many were removed,
	 * or 0 when none match.
	 */
	public int deleteOfdeviceId(String masterId,String deviceId){
		SQLiteDatabase db=helper.getWritableDatabase();
		int result=db.delete("devicekeyinfo", "masterId=? and deviceId=?", new String[]{masterId,deviceId});
		db.close();
		return result;
	}
	/**
	 * Removes all keys under one masterId, whatever their deviceId, devid or ch.
	 */
	public int deleteOfmasterId(String masterId){
		SQLiteDatabase db=helper.getWritableDatabase();
		int result=db.delete("devicekeyinfo", "masterId=?", new String[]{masterId});
		db.close();
		return result;
	}
	/**
	 * Rewrites keyName and keyIcon on the rows selected by masterId, deviceId and devid, and
	 * leaves every other column as it was. Returns the affected-row count; 0 means nothing matched
	 * and no row was added, because update never inserts.
	 */
	public int update(String masterId,String deviceId,String devid,String keyName,String keyIcon){
		SQLiteDatabase db=helper.getWritableDatabase();
		ContentValues values=new ContentValues();
		values.put("keyName", keyName);
		values.put("keyIcon", keyIcon);
		int result=db.update("devicekeyinfo", values, " masterId=? and deviceId=? and devid=?", new String[]{masterId,deviceId,devid});
		db.close();
		return result;
	}
	/**
	 * Sets keyState on the keys found by devid and ch instead of deviceId, for callers that know
	 * only devid. Every row matching all three values is changed.
	 */
	public int updateDevidToState(String masterId,String devid,String ch,String keyState){
		SQLiteDatabase db=helper.getWritableDatabase();
		ContentValues values=new ContentValues();
		values.put("keyState", keyState);
		int result=db.update("devicekeyinfo", values, " masterId=? and devid=? and ch=?", new String[]{masterId,devid,ch});
		db.close();
		return result;
	}
	/**
	 * Uses the same selection as updateDevidToState but writes the level column instead of
	 * keyState.
	 */
	public int updateDevidTolevel(String masterId,String devid,String ch,String level){
		SQLiteDatabase db=helper.getWritableDatabase();
		ContentValues values=new ContentValues();
		values.put("level", level);
		int result=db.update("devicekeyinfo", values, " masterId=? and devid=? and ch=?", new String[]{masterId,devid,ch});
		db.close();
		return result;
	}
	/**
	 * Works like update but selects by ch instead of devid. Both methods write only keyName and
	 * keyIcon.
	 */
	public int update2(String masterId,String deviceId,String ch,String keyName,String keyIcon){
		SQLiteDatabase db=helper.getWritableDatabase();
		ContentValues values=new ContentValues();
		values.put("keyName", keyName);
		values.put("keyIcon", keyIcon);
		int result=db.update("devicekeyinfo", values, " masterId=? and deviceId=? and ch=?", new String[]{masterId,deviceId,ch});
		db.close();
		return result;
	}
	/**
	 * Writes keyState for the rows at masterId, deviceId and ch. The selection is the same one
	 * update2 and updateStateOfrfid use.
	 */
	public int updateState(String masterId,String deviceId,String ch,String keyState){
		SQLiteDatabase db=helper.getWritableDatabase();
		ContentValues values=new ContentValues();
		values.put("keyState", keyState);
		int result=db.update("devicekeyinfo", values, " masterId=? and deviceId=? and ch=?", new String[]{masterId,deviceId,ch});
		db.close();
		return result;
	}
	/**
	 * No ch or devid appears in the filter, so keyState and level are set on every key of the
	 * device at once. For example, a device with four key rows has all four changed, and the
	 * method returns 4.
	 */
	public int updateStateAndLevel(String masterId,String deviceId,String keyState,String level){
		SQLiteDatabase db=helper.getWritableDatabase();
		ContentValues values=new ContentValues();
		values.put("keyState", keyState);
		values.put("level", level);
		int result=db.update("devicekeyinfo", values, " masterId=? and deviceId=? ", new String[]{masterId,deviceId});
		db.close();
		return result;
	}
	/**
	 * The rf_id argument is bound to the ch column, so this method behaves exactly like
	 * updateState with rf_id in place of ch.
	 */
	public int updateStateOfrfid(String masterId,String deviceId,String rf_id,String keyState){
		SQLiteDatabase db=helper.getWritableDatabase();
		ContentValues values=new ContentValues();
		values.put("keyState", keyState);
		int result=db.update("devicekeyinfo", values, " masterId=? and deviceId=? and ch=?", new String[]{masterId,deviceId,rf_id});
		db.close();
		return result;
	}
	/**
	 * Returns all keys of one device, sorted by the KeyOrder column. The loop reads columns by
	 * index, so indexes 0 to 10 must stay in the same order as the projection array below; adding
	 * or moving a column means changing both places.
	 */
	public List<DeviceKey> find(String masterId,String deviceId){
		List<DeviceKey> devicekeys=new ArrayList<DeviceKey>();
		SQLiteDatabase db=helper.getReadableDatabase();
		Cursor cursor=db.query("devicekeyinfo", new String[]{"masterId","deviceId","devid","ch","keyName","keyIcon","keyState","KeyOrder","deviceType","level","dataid"}, "masterId=? and deviceId=?",
				new String[]{masterId,deviceId}, null, null, "KeyOrder");
		// moveToNext starts before the first row, so an empty result skips the loop and the method
		// returns an empty list.
		while(cursor.moveToNext()){
			String masterId1=cursor.getString(0);
			String deviceId1=cursor.getString(1);
			String devid=cursor.getString(2);
			String ch=cursor.getString(3);
			String keyName=cursor.getString(4);
			String keyIcon=cursor.getString(5);
			String keyState=cursor.getString(6);
			String KeyOrder=cursor.getString(7);
			String deviceType=cursor.getString(8);
			String level=cursor.getString(9);
			String dataid = cursor.getString(10);
			DeviceKey devicekey=new DeviceKey();
			devicekey.setMasterId(masterId1);
			devicekey.setDeviceId(deviceId1);
			devicekey.setDevid(devid);
			devicekey.setCh(ch);
			devicekey.setKeyName(keyName);
			devicekey.setKeyIcon(keyIcon);
			devicekey.setKeyState(keyState);
			devicekey.setKeyOrder(KeyOrder);
			devicekey.setDeviceType(deviceType);
			devicekey.setLevel(level);
			devicekey.setDataid(dataid);
			devicekeys.add(devicekey);
		}
		// The cursor is closed before its database, and both are closed before returning, so
		// callers hold only plain DeviceKey objects.
		cursor.close();
		db.close();
		return devicekeys;
		
	}
	/**
	 * Returns every key under the masterId with no order clause, so the row order is whatever
	 * SQLite produces and callers should not rely on KeyOrder here.
	 */
	public List<DeviceKey> findVoice(String masterId){
		List<DeviceKey> devicekeys=new ArrayList<DeviceKey>();
		SQLiteDatabase db=helper.getReadableDatabase();
		Cursor cursor=db.query("devicekeyinfo", new String[]{"masterId","deviceId","devid","ch","keyName","keyIcon","keyState","KeyOrder","deviceType","level","dataid"}, "masterId=?",
				new String[]{masterId}, null, null, null);
		while(cursor.moveToNext()){
			String masterId1=cursor.getString(0);
			String deviceId1=cursor.getString(1);
			String devid=cursor.getString(2);
			String ch=cursor.getString(3);
			String keyName=cursor.getString(4);
			String keyIcon=cursor.getString(5);
			String keyState=cursor.getString(6);
			String KeyOrder=cursor.getString(7);
			String deviceType=cursor.getString(8);
			String level=cursor.getString(9);
			String dataid = cursor.getString(10);
			DeviceKey devicekey=new DeviceKey();
			devicekey.setMasterId(masterId1);
			devicekey.setDeviceId(deviceId1);
			devicekey.setDevid(devid);
			devicekey.setCh(ch);
			devicekey.setKeyName(keyName);
			devicekey.setKeyIcon(keyIcon);
			devicekey.setKeyState(keyState);
			devicekey.setKeyOrder(KeyOrder);
			devicekey.setDeviceType(deviceType);
			devicekey.setLevel(level);
			devicekey.setDataid(dataid);
			devicekeys.add(devicekey);
		}
		cursor.close();
		db.close();
		return devicekeys;
		
	}
	/**
	 * Selects by masterId, deviceId and ch, sorted by KeyOrder. The stored ch is read into ch1,
	 * which leaves the ch parameter untouched inside the loop.
	 */
	public List<DeviceKey> findOfDeviceIdAndCh(String masterId,String deviceId,String ch){
		List<DeviceKey> devicekeys=new ArrayList<DeviceKey>();
		SQLiteDatabase db=helper.getReadableDatabase();
		Cursor cursor=db.query("devicekeyinfo", new String[]{"masterId","deviceId","devid","ch","keyName","keyIcon","keyState","KeyOrder","deviceType","level","dataid"}, "masterId=? and deviceId=? and ch=?",
				new String[]{masterId,deviceId,ch}, null, null, "KeyOrder");
		while(cursor.moveToNext()){
			String masterId1=cursor.getString(0);
			String deviceId1=cursor.getString(1);
			String devid=cursor.getString(2);
			String ch1=cursor.getString(3);
			String keyName=cursor.getString(4);
			String keyIcon=cursor.getString(5);
			String keyState=cursor.getString(6);
			String KeyOrder=cursor.getString(7);
			String deviceType=cursor.getString(8);
			String level=cursor.getString(9);
			String dataid = cursor.getString(10);
			DeviceKey devicekey=new DeviceKey();
			devicekey.setMasterId(masterId1);
			devicekey.setDeviceId(deviceId1);
			devicekey.setDevid(devid);
			devicekey.setCh(ch1);
			devicekey.setKeyName(keyName);
			devicekey.setKeyIcon(keyIcon);
			devicekey.setKeyState(keyState);
			devicekey.setKeyOrder(KeyOrder);
			devicekey.setDeviceType(deviceType);
			devicekey.setLevel(level);
			devicekey.setDataid(dataid);
			devicekeys.add(devicekey);
		}
		cursor.close();
		db.close();
		return devicekeys;
		
	}
	/**
	 * Uses the same filter and projection as findOfDeviceIdAndCh but without sorting.
	 */
	public List<DeviceKey> findOfKeyId(String masterId,String deviceId,String ch){
		List<DeviceKey> devicekeys=new ArrayList<DeviceKey>();
		SQLiteDatabase db=helper.getReadableDatabase();
		Cursor cursor=db.query("devicekeyinfo", new String[]{"masterId","deviceId","devid","ch","keyName","keyIcon","keyState","KeyOrder","deviceType","level","dataid"}, "masterId=? and deviceId=? and ch=?",
				new String[]{masterId,deviceId,ch}, null, null, null);
		while(cursor.moveToNext()){
			String masterId1=cursor.getString(0);
			String deviceId1=cursor.getString(1);
			String devid=cursor.getString(2);
			String ch1=cursor.getString(3);
			String keyName=cursor.getString(4);
			String keyIcon=cursor.getString(5);
			String keyState=cursor.getString(6);
			String KeyOrder=cursor.getString(7);
			String deviceType=cursor.getString(8);
			String level=cursor.getString(9);
			String dataid = cursor.getString(10);
			DeviceKey devicekey=new DeviceKey();
			devicekey.setMasterId(masterId1);
			devicekey.setDeviceId(deviceId1);
			devicekey.setDevid(devid);
			devicekey.setCh(ch1);
			devicekey.setKeyName(keyName);
			devicekey.setKeyIcon(keyIcon);
			devicekey.setKeyState(keyState);
			devicekey.setKeyOrder(KeyOrder);
			devicekey.setDeviceType(deviceType);
			devicekey.setLevel(level);
			devicekey.setDataid(dataid);
			devicekeys.add(devicekey);
		}
		cursor.close();
		db.close();
		return devicekeys;
		
	}
	/**
	 * Looks keys up by devid and ch within a masterId. It reads the same rows that
	 * updateDevidToState and updateDevidTolevel change.
	 */
	public List<DeviceKey> findOfDevidCh(String masterId,String devid,String ch){
		List<DeviceKey> devicekeys=new ArrayList<DeviceKey>();
		SQLiteDatabase db=helper.getReadableDatabase();
		Cursor cursor=db.query("devicekeyinfo", new String[]{"masterId","deviceId","devid","ch","keyName","keyIcon","keyState","KeyOrder","deviceType","level","dataid"}, "masterId=? and devid=? and ch=?",
				new String[]{masterId,devid,ch}, null, null, null);
		while(cursor.moveToNext()){
			String masterId1=cursor.getString(0);
			String deviceId1=cursor.getString(1);
			String devid1=cursor.getString(2);
			String ch1=cursor.getString(3);
			String keyName=cursor.getString(4);
			String keyIcon=cursor.getString(5);
			String keyState=cursor.getString(6);
			String KeyOrder=cursor.getString(7);
			String deviceType=cursor.getString(8);
			String level=cursor.getString(9);
			String dataid = cursor.getString(10);
			DeviceKey devicekey=new DeviceKey();
			devicekey.setMasterId(masterId1);
			devicekey.setDeviceId(deviceId1);
			devicekey.setDevid(devid1);
			devicekey.setCh(ch1);
			devicekey.setKeyName(keyName);
			devicekey.setKeyIcon(keyIcon);
			devicekey.setKeyState(keyState);
			devicekey.setKeyOrder(KeyOrder);
			devicekey.setDeviceType(deviceType);
			devicekey.setLevel(level);
			devicekey.setDataid(dataid);
			devicekeys.add(devicekey);
		}
		cursor.close();
		db.close();
		return devicekeys;
		
	}
	/**
	 * Finds keys whose keyName equals the given name under a masterId. Several devices may share a
	 * name, so more than one row can come back.
	 */
	public List<DeviceKey> findOfkeyName(String masterId,String keyName){
		List<DeviceKey> devicekeys=new ArrayList<DeviceKey>();
		SQLiteDatabase db=helper.getReadableDatabase();
		Cursor cursor=db.query("devicekeyinfo", new String[]{"masterId","deviceId","devid","ch","keyName","keyIcon","keyState","KeyOrder","deviceType","level","dataid"}, "masterId=? and keyName=?",
				new String[]{masterId,keyName}, null, null, null);
		while(cursor.moveToNext()){
			String masterId1=cursor.getString(0);
			String deviceId=cursor.getString(1);
			String devid=cursor.getString(2);
			String ch1=cursor.getString(3);
			String keyName1=cursor.getString(4);
			String keyIcon=cursor.getString(5);
			String keyState=cursor.getString(6);
			String KeyOrder=cursor.getString(7);
			String deviceType=cursor.getString(8);
			String level=cursor.getString(9);
			String dataid = cursor.getString(10);
			DeviceKey devicekey=new DeviceKey();
			devicekey.setMasterId(masterId1);
			devicekey.setDeviceId(deviceId);
			devicekey.setDevid(devid);
			devicekey.setCh(ch1);
			devicekey.setKeyName(keyName1);
			devicekey.setKeyIcon(keyIcon);
			devicekey.setKeyState(keyState);
			devicekey.setKeyOrder(KeyOrder);
			devicekey.setDeviceType(deviceType);
			devicekey.setLevel(level);
			devicekey.setDataid(dataid);
			devicekeys.add(devicekey);
		}
		cursor.close();
		db.close();
		return devicekeys;
		
	}
	/**
	 * Two-argument overload: it matches any deviceId that has the given ch under the masterId, so
	 * keys from several devices can be returned together.
	 */
	public List<DeviceKey> findOfInfraredDevice(String masterId,String ch){
		List<DeviceKey> devicekeys=new ArrayList<DeviceKey>();
		SQLiteDatabase db=helper.getReadableDatabase();
		Cursor cursor=db.query("devicekeyinfo", new String[]{"masterId","deviceId","devid","ch","keyName","keyIcon","keyState","KeyOrder","deviceType","level","dataid"}, "masterId=?  and ch=?",
				new String[]{masterId,ch}, null, null, null);
		while(cursor.moveToNext()){
			String masterId1=cursor.getString(0);
			String deviceId=cursor.getString(1);
			String devid=cursor.getString(2);
			String ch1=cursor.getString(3);
			String keyName1=cursor.getString(4);
			String keyIcon=cursor.getString(5);
			String keyState=cursor.getString(6);
			String KeyOrder=cursor.getString(7);
			String deviceType=cursor.getString(8);
			String level=cursor.getString(9);
			String dataid = cursor.getString(10);
			DeviceKey devicekey=new DeviceKey();
			devicekey.setMasterId(masterId1);
			devicekey.setDeviceId(deviceId);
			devicekey.setDevid(devid);
			devicekey.setCh(ch1);
			devicekey.setKeyName(keyName1);
			devicekey.setKeyIcon(keyIcon);
			devicekey.setKeyState(keyState);
			devicekey.setKeyOrder(KeyOrder);
			devicekey.setDeviceType(deviceType);
			devicekey.setLevel(level);
			devicekey.setDataid(dataid);
			devicekeys.add(devicekey);
		}
		cursor.close();
		db.close();
		return devicekeys;
		
	}
	/**
	 * Three-argument overload with the same filter as findOfKeyId and findOfDeviceIdAndCh,
	 * unsorted; Java picks this overload or the other one by argument count.
	 */
	public List<DeviceKey> findOfInfraredDevice(String masterId,String deviceId,String ch){
		List<DeviceKey> devicekeys=new ArrayList<DeviceKey>();
		SQLiteDatabase db=helper.getReadableDatabase();
		Cursor cursor=db.query("devicekeyinfo", new String[]{"masterId","deviceId","devid","ch","keyName","keyIcon","keyState","KeyOrder","deviceType","level","dataid"}, "masterId=? and deviceId=? and ch=?",
				new String[]{masterId,deviceId,ch}, null, null, null);
		while(cursor.moveToNext()){
			String masterId1=cursor.getString(0);
			String deviceId1=cursor.getString(1);
			String devid=cursor.getString(2);
			String ch1=cursor.getString(3);
			String keyName=cursor.getString(4);
			String keyIcon=cursor.getString(5);
			String keyState=cursor.getString(6);
			String KeyOrder=cursor.getString(7);
			String deviceType=cursor.getString(8);
			String level=cursor.getString(9);
			String dataid = cursor.getString(10);
			DeviceKey devicekey=new DeviceKey();
			devicekey.setMasterId(masterId1);
			devicekey.setDeviceId(deviceId1);
			devicekey.setDevid(devid);
			devicekey.setCh(ch1);
			devicekey.setKeyName(keyName);
			devicekey.setKeyIcon(keyIcon);
			devicekey.setKeyState(keyState);
			devicekey.setKeyOrder(KeyOrder);
			devicekey.setDeviceType(deviceType);
			devicekey.setLevel(level);
			devicekey.setDataid(dataid);
			devicekeys.add(devicekey);
		}
		cursor.close();
		db.close();
		return devicekeys;
		
	}
	/**
	 * Filters by devid as well as masterId and deviceId. update uses the same three columns, so
	 * this returns exactly the rows that update would change.
	 */
	public List<DeviceKey> findOfDevid(String masterId,String deviceId,String devid){
		List<DeviceKey> devicekeys=new ArrayList<DeviceKey>();
		SQLiteDatabase db=helper.getReadableDatabase();
		Cursor cursor=db.query("devicekeyinfo", new String[]{"masterId","deviceId","devid","ch","keyName","keyIcon","keyState","KeyOrder","deviceType","level","dataid"}, "masterId=? and deviceId=? and  devid=?",
				new String[]{masterId,deviceId,devid}, null, null, null);
		while(cursor.moveToNext()){
			String masterId1=cursor.getString(0);
			String deviceId1=cursor.getString(1);
			String devid1=cursor.getString(2);
			String ch=cursor.getString(3);
			String keyName=cursor.getString(4);
			String keyIcon=cursor.getString(5);
			String keyState=cursor.getString(6);
			String KeyOrder=cursor.getString(7);
			String deviceType=cursor.getString(8);
			String level=cursor.getString(9);
			String dataid = cursor.getString(10);
			DeviceKey devicekey=new DeviceKey();
			devicekey.setMasterId(masterId1);
			devicekey.setDeviceId(deviceId1);
			devicekey.setDevid(devid1);
			devicekey.setCh(ch);
			devicekey.setKeyName(keyName);
			devicekey.setKeyIcon(keyIcon);
			devicekey.setKeyState(keyState);
			devicekey.setKeyOrder(KeyOrder);
			devicekey.setDeviceType(deviceType);
			devicekey.setLevel(level);
			devicekey.setDataid(dataid);
			devicekeys.add(devicekey);
		}
		cursor.close();
		db.close();
		return devicekeys;
		
	}
	/**
	 * The filter has no masterId, so rows from every masterId that share this deviceId and devid
	 * are returned. Each object's masterId is read from its own row rather than taken from the
	 * caller.
	 */
	public List<DeviceKey> findOfInfraredRoom(String deviceId,String devid){
		List<DeviceKey> devicekeys=new ArrayList<DeviceKey>();
		SQLiteDatabase db=helper.getReadableDatabase();
		Cursor cursor=db.query("devicekeyinfo", new String[]{"masterId","deviceId","devid","ch","keyName","keyIcon","keyState","KeyOrder","deviceType","level","dataid"}, "deviceId=? and devid=?",
				new String[]{deviceId,devid}, null, null, null);
		while(cursor.moveToNext()){
			String masterId=cursor.getString(0);
			String deviceId1=cursor.getString(1);
			String devid1=cursor.getString(2);
			String ch=cursor.getString(3);
			String keyName=cursor.getString(4);
			String keyIcon=cursor.getString(5);
			String keyState=cursor.getString(6);
			String KeyOrder=cursor.getString(7);
			String deviceType=cursor.getString(8);
			String level=cursor.getString(9);
			String dataid = cursor.getString(10);
			DeviceKey devicekey=new DeviceKey();
			devicekey.setMasterId(masterId);
			devicekey.setDeviceId(deviceId1);
			devicekey.setDevid(devid1);
			devicekey.setCh(ch);
			devicekey.setKeyName(keyName);
			devicekey.setKeyIcon(keyIcon);
			devicekey.setKeyState(keyState);
			devicekey.setKeyOrder(KeyOrder);
			devicekey.setDeviceType(deviceType);
			devicekey.setLevel(level);
			devicekey.setDataid(dataid);
			devicekeys.add(devicekey);
		}
		cursor.close();
		db.close();
		return devicekeys;
		
	}
}
