/*
 * Reads and writes rows of the shortcatSceneinfo SQLite table, each linking a shortcatId and a
 * sceneId under one userId and masterId pair. Every method opens a database through the shared
 * helper, runs a single insert, delete or query, and closes it before returning, so no connection
 * outlives a call.
 */
package com.chinamobile.iot.onenet.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.chinamobile.iot.onenet.db.MySQLiteOpenHelper;
import com.chinamobile.iot.onenet.db.domain.ShortcatScene;

import java.util.ArrayList;
import java.util.List;

public class ShortcatSceneDao {

	private MySQLiteOpenHelper helper;

	public ShortcatSceneDao(Context context) {
		helper =  new MySQLiteOpenHelper(context);
	}

	/**
	 * 添加数据
	 * @param shortcatId
	 * @param userId
	 * @param masterId
	 * @param sceneId
	 * @param shortcatOrder
	 * @param type
	 * @param remark
	 */	
	public boolean add(String shortcatId,String userId ,String masterId,
			String sceneId,String shortcatOrder,String type,String remark){
		// All seven values are stored as strings, including shortcatOrder.
		SQLiteDatabase db = helper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("shortcatId", shortcatId);
		values.put("userId", userId);
		values.put("masterId", masterId);
		values.put("sceneId", sceneId);
		values.put("shortcatOrder",shortcatOrder);
		values.put("type",type);
	    values.put("remark",remark);
		long rowid = db.insert("shortcatSceneinfo",null, values);
		db.close();
		// insert reports failure as -1 instead of throwing, which maps to false; any other row id
		// means the row was added.
		if (rowid==-1){
			return false;
		}else{
			return true;
		}
	}

	/**
	 * 删除该用户组所有shortcatScene信息
	 * @param userId 
	 * @param masterId 
	 */
	public int delete(String userId,String masterId){
		SQLiteDatabase db = helper.getWritableDatabase();
		// Returns the number of rows removed, 0 when the pair has none; despite its name, rowid
		// holds a count.
		int rowid = db.delete("shortcatSceneinfo", "userId=? and masterId=?", new String[]{userId,masterId});
		db.close();
		return rowid;
	}

	/**
	 * 删除shortcat的shortcatScene信息
	 * @param userId 
	 * @param masterId 
	 * @param shortcatId 
	 */
	public int deleteOfshortcatId(String userId,String masterId,String shortcatId){
		SQLiteDatabase db = helper.getWritableDatabase();
		// Adds shortcatId to the group filter, so the same shortcatId under another user or master
		// is left alone.
		int rowid = db.delete("shortcatSceneinfo", "userId=? and masterId=? and shortcatId=?",
				new String[]{userId,masterId,shortcatId});
		db.close();
		return rowid;
	}

	/**
	 * 删除sceneId的shortcatScene信息
	 * @param userId 
	 * @param masterId 
	 * @param sceneId 
	 */
	public int deleteOfSceneId(String userId,String masterId,String sceneId){
		SQLiteDatabase db = helper.getWritableDatabase();
		int rowid = db.delete("shortcatSceneinfo", "userId=? and masterId=? and sceneId=?",
				new String[]{userId,masterId,sceneId});
		db.close();
		return rowid;
	}


	/**
	 * 查询数据
	 * @param userId 
	 * @param masterId 
	 */
	public List<ShortcatScene> find(String userId,String masterId){
		List<ShortcatScene> shortcatSceneList = new ArrayList<>();
		SQLiteDatabase db = helper.getReadableDatabase();
		// Rows come back ascending by shortcatOrder; an unmatched pair gives an empty list, never
		// null.
		Cursor cursor = db.query("shortcatSceneinfo", new String[]{"shortcatId",
				"userId","masterId","sceneId","shortcatOrder","type","remark"},
				"userId=? and masterId=?", new String[]{userId,masterId}, null, null,"shortcatOrder");
		while(cursor.moveToNext()){
			// 查询所有shortcat
			String shortcatId = cursor.getString(0);
			// Columns 1 and 2 are fetched but skipped: the where clause makes them equal to the
			// arguments, which are set on each object instead.
			String sceneId = cursor.getString(3);
			String shortcatOrder = cursor.getString(4);
			String type = cursor.getString(5);
			String remark = cursor.getString(6);

			ShortcatScene sctuser = new ShortcatScene();
			sctuser.setShortcatId(shortcatId);
			sctuser.setUserId(userId);
			sctuser.setMasterId(masterId);
			sctuser.setSceneId(sceneId);
			sctuser.setShortcatOrder(shortcatOrder);
			sctuser.setType(type);
			sctuser.setRemark(remark);
			shortcatSceneList.add(sctuser);
		}
		cursor.close();
		db.close();
		return shortcatSceneList;
	}

}
