/*
 * Stores user records in the userinfo SQLite table, filtered by masterId alone or by the masterId
 * and userId pair. Each call opens a database from the helper, runs one statement and closes it
 * before returning. Writes cover insert, clearing the whole table, one master's group or one user,
 * and rewriting only the authority column. Reads build User objects by pair, by masterId and
 * mobile, or by masterId alone, filling the filter columns from the arguments rather than the
 * cursor.
 */
package com.chinamobile.iot.onenet.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.chinamobile.iot.onenet.db.MySQLiteOpenHelper;
import com.chinamobile.iot.onenet.db.domain.User;

import java.util.ArrayList;
import java.util.List;

public class UserDao {

	private MySQLiteOpenHelper helper;

	public UserDao(Context context) {
		helper =  new MySQLiteOpenHelper(context);
	}

	/** 
	 * 添加数据 
	 * @param userId
	 * @param masterId
	 * @param userName
	 * @param mobile
	 * @param oneNetUserId
	 * @param authority
	 * @param atPresent		
	 */	
	public boolean add(String userId, String masterId, String userName, String mobile,
			String oneNetUserId, String authority, String atPresent){
		SQLiteDatabase db = helper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("userId", userId);
		values.put("masterId", masterId);
		values.put("userName", userName);
		values.put("mobile", mobile);
		values.put("oneNetUserId", oneNetUserId);
		values.put("authority", authority);
		values.put("atPresent", atPresent);
		long rowid = db.insert("userinfo",null, values);
		db.close();
		// insert signals failure with -1, which becomes false.
		if (rowid==-1){
			return false;
		}else{
			return true;
		}
	}

	/**
	 * 删除所有user信息
	 */
	public int delete(){
		SQLiteDatabase db = helper.getWritableDatabase();
		// A null where clause matches every row, clearing the table for all masters.
		int rowid = db.delete("userinfo", null, null);
		db.close();
		return rowid;
	}

	/**
	 * 删除该用户组所有user信息
	 * @param masterId 
	 */
	public int deleteOfmasterId(String masterId){
		SQLiteDatabase db = helper.getWritableDatabase();
		int rowid = db.delete("userinfo", "masterId=?", new String[]{masterId});
		db.close();
		return rowid;
	}

	/**
	 * 删除该用户信息
	 * @param userId 
	 * @param masterId 
	 */
	public int deleteOfuserId(String userId, String masterId){
		SQLiteDatabase db = helper.getWritableDatabase();
		// Bind order follows the where clause, masterId then userId, while the parameters arrive
		// as userId then masterId.
		int rowid = db.delete("userinfo", "masterId=? and userId=?", new String[]{masterId, userId});
		db.close();
		return rowid;
	}

	/**
	 * 更新指定userInfo
	 * @param authorty
	 * @param userId 
	 * @param masterId 
	 */
	public int update(String masterId,String userId, String authorty){
		SQLiteDatabase db = helper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("authority", authorty);
		int number = db.update("userinfo", values, " masterId=? and userId=?", new String[]{masterId, userId});
		db.close();
		return number;
	}

	/**
	 * 查询指定userInfo
	 * @param userId 
	 * @param masterId 
	 */
	public List<User> find(String masterId, String userId){
		// Takes masterId first, the reverse of ShortcatSceneDao.find, so swapped arguments
		// silently match nothing.
		List<User> userList = new ArrayList<>();
		SQLiteDatabase db = helper.getReadableDatabase();
		// Only the five non-key columns are fetched, so cursor indexes 0 to 4 map to userName
		// through atPresent; adding a column means shifting these indexes.
		Cursor cursor = db.query("userinfo", 
				new String[]{"userName","mobile","oneNetUserId","authority","atPresent"},
				"masterId=? and userId=?", new String[]{masterId, userId}, null, null, null);
		while(cursor.moveToNext()){
			String userName = cursor.getString(0);
			String mobile = cursor.getString(1);
			String oneNetUserId = cursor.getString(2);
			String authority = cursor.getString(3);
			String atPresent = cursor.getString(4);
			User user = new User();
			user.setUserId(userId);
			user.setMasterId(masterId);
			user.setUserName(userName);
			user.setMobile(mobile);
			user.setOneNetUserId(oneNetUserId);
			user.setAuthority(authority);
			user.setAtPresent(atPresent);
			userList.add(user);
		}
		cursor.close();
		db.close();
		return userList;
	}

	/**
	 * 通过电话号码查询指定userInfo
	 * @param masterId 
	 * @param mobile
	 */
	public List<User> findOfMoible(String masterId, String mobile){
		List<User> userList = new ArrayList<>();
		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor cursor = db.query("userinfo", 
				new String[]{"userId", "userName","oneNetUserId","authority","atPresent"},
				"masterId=? and mobile=?", new String[]{masterId, mobile}, null, null, null);
		while(cursor.moveToNext()){
			String userId = cursor.getString(0);
			String userName = cursor.getString(1);
			String oneNetUserId = cursor.getString(2);
			String authority = cursor.getString(3);
			String atPresent = cursor.getString(4);
			User user = new User();
			user.setUserId(userId);
			user.setMasterId(masterId);
			user.setUserName(userName);
			// mobile comes from the argument, which equals the stored value because the where
			// clause matched on it.
			user.setMobile(mobile);
			user.setOneNetUserId(oneNetUserId);
			user.setAuthority(authority);
			user.setAtPresent(atPresent);
			userList.add(user);
		}
		cursor.close();
		db.close();
		return userList;
	}

	
	/**
	 * 查询该用户组所有user
	 * @param masterId 
	 */
	public List<User> find(String masterId){
		List<User> userList = new ArrayList<>();
		SQLiteDatabase db = helper.getReadableDatabase();
		// Returns every user under one master in whatever order SQLite yields, since no orderBy is
		// given; an unknown masterId gives an empty list.
		Cursor cursor = db.query("userinfo", 
				new String[]{"userId", "userName","mobile","oneNetUserId","authority","atPresent"},
				"masterId=?", new String[]{masterId}, null, null, null);
		while(cursor.moveToNext()){
			//查询所有userInfo
			String userId = cursor.getString(0);
			String userName = cursor.getString(1);
			String mobile = cursor.getString(2);
			String oneNetUserId = cursor.getString(3);
			String authority = cursor.getString(4);
			String atPresent = cursor.getString(5);
			User user = new User();
			user.setUserId(userId);
			user.setMasterId(masterId);
			user.setUserName(userName);
			user.setMobile(mobile);
			user.setOneNetUserId(oneNetUserId);
			user.setAuthority(authority);
			user.setAtPresent(atPresent);
			userList.add(user);
		}
		cursor.close();
		db.close();
		return userList;
	}

}
