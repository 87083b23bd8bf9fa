/*
 * Keeps Wi-Fi entries, each a name, password, location and remark tied to the userId that created
 * it, in the wifiinfo SQLite table. Each method opens a database from the helper, performs one
 * insert, delete or query and closes it before returning. Entries can be cleared wholesale, by
 * userId or by wifiName, and read back as Wifi objects by either key.
 */
package com.chinamobile.iot.onenet.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.chinamobile.iot.onenet.db.MySQLiteOpenHelper;
import com.chinamobile.iot.onenet.db.domain.Wifi;

import java.util.ArrayList;
import java.util.List;

/** 
 * 处理所有与数据库连接操作，相当于是逻辑层 
 * 连接数据库，将wifi添加到数据库中 
 */  
public class WifiDao { 

	private MySQLiteOpenHelper helper;

	public WifiDao(Context context) {
		helper =  new MySQLiteOpenHelper(context);
	}

	/** 
	 * 添加数据 
	 * @param userId 创建wifi的useId
	 * @param wifiName wifi名字
	 * @param wifiPwd wifi密码
	 */	
	public boolean add(String userId, String wifiName, String wifiPwd, String location, String remark){
		SQLiteDatabase db = helper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("userId", userId);
		values.put("wifiName", wifiName);
		values.put("wifiPwd", wifiPwd);
		values.put("location", location);
		values.put("remark", remark);
		long rowid = db.insert("wifiinfo",null, values);
		db.close();
		// insert returns -1 on failure, which is mapped to false.
		if (rowid==-1)
		{
			return false;
		}else
		{
			return true;
		}
	}

	/**
	 * 删除
	 */
	public int delete(){
		SQLiteDatabase db = helper.getWritableDatabase();
		// A null where clause removes every Wi-Fi entry regardless of user.
		int rowid = db.delete("wifiinfo", null, null);
		db.close();
		return rowid;
	}

	/**
	 * 删除指定userId
	 * @param userId 创建wifi的useId
	 */
	public int deleteOfUserId(String userId){
		SQLiteDatabase db = helper.getWritableDatabase();
		int rowid = db.delete("wifiinfo", "userId=?", new String[]{userId});
		db.close();
		return rowid;
	}

	/**
	 * 删除指定wifiName
	 * @param wifiName wifi名字
	 */
	public int deleteOfWifiName(String wifiName){
		SQLiteDatabase db = helper.getWritableDatabase();
		// Matches by name across all users, so one call can remove entries created by several
		// userIds.
		int rowid = db.delete("wifiinfo", "wifiName=?", new String[]{wifiName});
		db.close();
		return rowid;
	}

	/**
	 * 查询数据
	 * @param userId 创建wifi的useId
	 */
	public List<Wifi> find(String userId){
		List<Wifi> wifiList = new ArrayList<>();
		SQLiteDatabase db = helper.getReadableDatabase();
		// userId is selected at index 0 but not read; each Wifi takes the argument instead, which
		// the where clause makes equal.
		Cursor cursor = db.query("wifiinfo", 
				new String[]{"userId", "wifiName","wifiPwd", "location", "remark"},
				"userId=?", new String[]{userId}, null, null, null);
		while(cursor.moveToNext()){
			String wifiName = cursor.getString(1);
			String wifiPwd = cursor.getString(2);
			String location = cursor.getString(3);
			String remark = cursor.getString(4);
			Wifi wifi = new Wifi();
			wifi.setUserId(userId);
			wifi.setWifiName(wifiName);
			wifi.setWifiPwd(wifiPwd);
			wifi.setLocation(location);
			wifi.setRemark(remark);
			wifiList.add(wifi);
		}
		cursor.close();
		db.close();
		return wifiList;
	}

	/**
	 * 通过wifiName查询数据
	 * @param wifiName wifi名字
	 */
	public List<Wifi> findOfWifiName(String wifiName){
		List<Wifi> wifiList = new ArrayList<>();
		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor cursor = db.query("wifiinfo",
				new String[]{"userId", "wifiName","wifiPwd", "location", "remark"},
				"wifiName=?", new String[]{wifiName}, null, null, null);
		// Unlike find, every field including userId and the name comes from the cursor, so results
		// may belong to different users.
		while(cursor.moveToNext()){
			String userId = cursor.getString(0);
			String wname = cursor.getString(1);
			String wifiPwd = cursor.getString(2);
			String location = cursor.getString(3);
			String remark = cursor.getString(4);
			Wifi wifi = new Wifi();
			wifi.setUserId(userId);
			wifi.setWifiName(wname);
			wifi.setWifiPwd(wifiPwd);
			wifi.setLocation(location);
			wifi.setRemark(remark);
			wifiList.add(wifi);
		}
		cursor.close();
		db.close();
		return wifiList;
	}

}
