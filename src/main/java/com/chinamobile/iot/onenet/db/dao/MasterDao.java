/*
 * Reads and writes rows of the masterinfo table through a MySQLiteOpenHelper created per DAO
 * instance, mapping each row to a Master object. Every method opens the database itself, runs one
 * insert, delete, update or query, and closes the database before returning, so calls need no
 * set-up order and hold no connection between them. Writes report their outcome from SQLite's
 * return values: a boolean from the insert row id, or a count of affected rows. Queries filter on
 * one column with a bound ? argument and return a new list, which is empty when nothing matches.
 */
package com.chinamobile.iot.onenet.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.chinamobile.iot.onenet.db.MySQLiteOpenHelper;
import com.chinamobile.iot.onenet.db.domain.Master;

import java.util.ArrayList;
import java.util.List;

public class MasterDao {
	/**
	 * Supplies database handles on demand; each getWritableDatabase or getReadableDatabase call
	 * below is paired with close in the same method.
	 */
	private MySQLiteOpenHelper helper;

	public MasterDao(Context contenxt) {
		super();
		helper = new MySQLiteOpenHelper(contenxt);
	}
	/**
	 * Stores all eight values as text in one new row. insert returns the new row id, or -1 when
	 * SQLite does not store the row, and that case becomes false.
	 */
	public boolean add(String masterId,String userId,String oneNetMasterId,String masterName,String onLine,String atPresent,String remark,String hardwareId){
		SQLiteDatabase database = helper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("masterId", masterId);
		values.put("oneNetMasterId", oneNetMasterId);
		values.put("masterName", masterName);
		values.put("onLine", onLine);
		values.put("atPresent", atPresent);
		values.put("remark", remark);
		values.put("hardwareId", hardwareId);
		values.put("userId", userId);
		long id = database.insert("masterinfo", null, values);
		database.close();
		return (id != -1)?true:false;
	}
	/**
	 * A null where clause matches every row, so this empties masterinfo and returns the number of
	 * rows removed, 0 when the table was already empty.
	 */
	public int delete(){
		SQLiteDatabase database = helper.getWritableDatabase();
		int id = database.delete("masterinfo", null, null);
		database.close();
		return id;
	
	}
	/**
	 * Removes only rows whose masterId equals the argument; the ? placeholder binds the value, so
	 * no quoting is needed. Returns the count removed.
	 */
	public int deleteOfMasterId(String masterId){
		SQLiteDatabase database = helper.getWritableDatabase();
		int id = database.delete("masterinfo", "masterId=?", new String[]{masterId});
		database.close();
		return id;
	}
	/**
	 * Changes only masterName on rows matching masterId and returns how many rows changed; 0 means
	 * no such master was stored.
	 */
	public int updateMasterName(String masterId,String ms){
		SQLiteDatabase database = helper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("masterName", ms);
		int masterCount = database.update("masterinfo", values, " masterId=?", new String[]{masterId});
		database.close();
		return masterCount;		
	}
	/**
	 * Lists masters whose atPresent column equals atp. atPresent serves only as the filter: it is
	 * not in the projection, so the returned objects never have it set.
	 */
	public List<Master> find(String atp){
		List<Master> masterList = new ArrayList<Master>();
		SQLiteDatabase database = helper.getReadableDatabase();
		Cursor cursor = database.query("masterinfo", 
				new String[]{"masterId","oneNetMasterId","masterName","onLine","remark","hardwareId","userId"}, 
				"atPresent=?", new String[]{atp}, 
				null, null, null);
		// Column indexes follow the projection order above; for example, index 6 is userId.
		while(cursor.moveToNext()){
			String masterId = cursor.getString(0);
			String oneNetMasterId = cursor.getString(1);
			String masterName = cursor.getString(2);
			String onLine = cursor.getString(3);
			String remark= cursor.getString(4);	
			String hardwareId= cursor.getString(5);
			String userId= cursor.getString(6);

			Master master = new Master();
			master.setMasterId(masterId);
			master.setOneNetMasterId(oneNetMasterId);
			master.setMasterName(masterName);
			master.setOnLine(onLine);
			master.setRemark(remark);
			master.setHardwareId(hardwareId);
			master.setUserId(userId);
			masterList.add(master);
		}
		cursor.close();
		database.close();
		return masterList;
	}
	/**
	 * Lists masters belonging to userId. userId is left out of the projection and is copied from
	 * the argument onto each result instead, which matches the stored value because the where
	 * clause required it.
	 */
	public List<Master> findOfUserId(String userId){
		List<Master> masterList = new ArrayList<Master>();
		SQLiteDatabase database = helper.getReadableDatabase();
		Cursor cursor = database.query("masterinfo", 
				new String[]{"masterId","oneNetMasterId","masterName","onLine","remark","hardwareId"}, 
				"userId=?", new String[]{userId}, 
				null, null, null);
		while(cursor.moveToNext()){
			String masterId = cursor.getString(0);
			String oneNetMasterId = cursor.getString(1);
			String masterName = cursor.getString(2);
			String onLine = cursor.getString(3);
			String remark= cursor.getString(4);	
			String hardwareId= cursor.getString(5);
			Master master = new Master();
			master.setMasterId(masterId);
			master.setOneNetMasterId(oneNetMasterId);
			master.setMasterName(masterName);
			master.setOnLine(onLine);
			master.setRemark(remark);
			master.setHardwareId(hardwareId);
			master.setUserId(userId);
			masterList.add(master);
		}
		cursor.close();
		database.close();
		return masterList;
	}
	/**
	 * Lists rows with the given masterId. Because the filter fixes masterId, the argument is set
	 * on each result rather than being read back.
	 */
	public List<Master> findOfMasterId(String masterId){
		List<Master> masterList = new ArrayList<Master>();
		SQLiteDatabase database = helper.getReadableDatabase();
		Cursor cursor = database.query("masterinfo", 
				new String[]{"masterId","oneNetMasterId","masterName","atPresent","onLine","remark","hardwareId","userId"}, 
				"masterId=?", new String[]{masterId}, 
				null, null, null);
		while(cursor.moveToNext()){
			String oneNetMasterId = cursor.getString(1);
			String masterName = cursor.getString(2);
			// Indexes come from the projection, where atPresent is index 3 and onLine is index 4,
			// not from the order of the setters below.
			String onLine = cursor.getString(4);
			String atPresent = cursor.getString(3);
			String remark= cursor.getString(5);	
			String hardwareId= cursor.getString(6);
			String userId= cursor.getString(7);
			Master master = new Master();
			master.setMasterId(masterId);
			master.setOneNetMasterId(oneNetMasterId);
			master.setMasterName(masterName);
			master.setAtPresent(atPresent);
			master.setOnLine(onLine);
			master.setRemark(remark);
			master.setHardwareId(hardwareId);
			master.setUserId(userId);
			masterList.add(master);
		}
		cursor.close();
		database.close();
		return masterList;
	}

	/**
	 * Uses the same mapping as findOfMasterId, but filters on oneNetMasterId and reads masterId
	 * from column 0 of each row.
	 */
	public List<Master> findOfOnenetId(String onenetId){
		List<Master> masterList = new ArrayList<Master>();
		SQLiteDatabase database = helper.getReadableDatabase();
		Cursor cursor = database.query("masterinfo", 
				new String[]{"masterId","oneNetMasterId","masterName","atPresent","onLine","remark","hardwareId","userId"}, 
				"oneNetMasterId=?", new String[]{onenetId}, 
				null, null, null);
		while(cursor.moveToNext()){
			String masterId = cursor.getString(0);
			String oneNetMasterId = cursor.getString(1);
			String masterName = cursor.getString(2);
			String onLine = cursor.getString(4);
			String atPresent = cursor.getString(3);
			String remark= cursor.getString(5);	
			String hardwareId= cursor.getString(6);
			String userId= cursor.getString(7);
			Master master = new Master();
			master.setMasterId(masterId);
			master.setOneNetMasterId(oneNetMasterId);
			master.setMasterName(masterName);
			master.setAtPresent(atPresent);
			master.setOnLine(onLine);
			master.setRemark(remark);
			master.setHardwareId(hardwareId);
			master.setUserId(userId);
			masterList.add(master);
		}
		cursor.close();
		database.close();
		return masterList;
	}
}
