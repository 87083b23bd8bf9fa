/*
 * Stores and reads scene trigger-condition rows in the sceneconinfo table, each tied to a gateway
 * masterId and a sceneId. Every method opens its own database through the helper, runs one insert,
 * delete or query, and closes that database before it returns, so no call order is needed beyond
 * building the DAO with a Context. The two finders map the five selected columns by position onto
 * SceneCon objects and fill masterId from the argument rather than from the row.
 */
package com.chinamobile.iot.onenet.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.chinamobile.iot.onenet.db.MySQLiteOpenHelper;
import com.chinamobile.iot.onenet.db.domain.SceneCon;

import java.util.ArrayList;
import java.util.List;

public class SceneConDao {
	/**
	 * Built once per DAO instance; each method gets a database from it and closes that database
	 * itself, so no connection is held between calls.
	 */
	private MySQLiteOpenHelper helper;

	public SceneConDao(Context context) {
		helper = new MySQLiteOpenHelper(context);
	}

	/**
	 * @param masterId
	 *            网关id
	 * @param sceneId
	 *            场景id
	 * @param conId
	 *            触发条件序号
	 * @param DEV
	 *            设备名称
	 * @param conName
	 *            触发条件名称
	 * @param conState
	 *            触发条件状态
	 * @return true 成功 false 失败
	 */
	public boolean add(String masterId, String sceneId, String conId, String DEV, String conName, String conState) {
		SQLiteDatabase db = helper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("masterId", masterId);
		values.put("sceneId", sceneId);
		values.put("conId", conId);
		values.put("DEV", DEV);
		values.put("conName", conName);
		values.put("conState", conState);
		// insert gives the new row id, or -1 when SQLite rejects the row; for example id 7 returns
		// true and -1 returns false.
		long result = db.insert("sceneconinfo", null, values);
		db.close();
		return result == -1 ? false : true;
	}

	/**
	 * 删除所有
	 */
	public int delete() {
		SQLiteDatabase db = helper.getWritableDatabase();
		// A null where clause removes every row for every gateway; the return is the number
		// removed, which is 0 on an empty table.
		int retval = db.delete("sceneconinfo", null, null);
		db.close();
		return retval;
	}
	/**
	 * 根据masterId删除
	 */
	public int deleteOfMasterId(String masterId) {
		SQLiteDatabase db = helper.getWritableDatabase();
		// Removes the conditions of all scenes under this gateway; the count returned is 0 when
		// the gateway has none.
		int retval = db.delete("sceneconinfo", "masterId=?", new String[] { masterId });
		db.close();
		return retval;
	}

	/**
	 * 查找
	 * 
	 * @param masterId
	 *            网关id
	 * @return list
	 */
	public List<SceneCon> find(String masterId) {
		List<SceneCon> scenecons = new ArrayList<SceneCon>();
		SQLiteDatabase db = helper.getReadableDatabase();

		// 执行查询
		String[] columns = { "sceneId", "conId", "DEV", "conName", "conState" };
		String selection = "masterId=?";
		String[] selectionArgs = { masterId };
		String groupBy = null;
		String having = null;
		String orderBy = null;
		// Cursor positions 0 to 4 follow the order of the columns array, and the getString indexes
		// below depend on it. No orderBy is given, so the row order is not fixed.
		Cursor cursor = db.query("sceneconinfo", columns, selection, selectionArgs, groupBy, having, orderBy);
		// 遍历cursor，取出数据
		while (cursor.moveToNext()) {
			String sceneIdDB = cursor.getString(0);
			String conIdDB = cursor.getString(1);
			String DEVDB = cursor.getString(2);
			String conNameDB = cursor.getString(3);
			String conStateDB = cursor.getString(4);

			SceneCon scenecon = new SceneCon();
			// masterId is not in the projection; the masterId=? filter means every matched row
			// holds this same value, so the argument is used.
			scenecon.setMasterId(masterId);
			scenecon.setSceneId(sceneIdDB);
			scenecon.setConId(conIdDB);
			scenecon.setDEV(DEVDB);
			scenecon.setConName(conNameDB);
			scenecon.setConState(conStateDB);
			scenecons.add(scenecon);

		}
		// The cursor is closed before the database. When nothing matches, the loop never runs and
		// an empty list is returned, not null.
		cursor.close();
		db.close();
		return scenecons;
	}

	/**
	 * 根据masterId,sceneId查找
	 * 
	 * @param masterId
	 *            网关id
	 * @param sceneId
	 *            场景id
	 * @return list
	 */
	public List<SceneCon> findOfSceneId(String masterId, String sceneId) {
		List<SceneCon> scenecons = new ArrayList<SceneCon>();
		SQLiteDatabase db = helper.getReadableDatabase();

		// 执行查询
		String[] columns = { "sceneId", "conId", "DEV", "conName", "conState" };
		// Both ids must match, so a sceneId stored under a different gateway gives no rows here.
		String selection = "masterId=? and sceneId=?";
		String[] selectionArgs = { masterId, sceneId };
		String groupBy = null;
		String having = null;
		String orderBy = null;
		Cursor cursor = db.query("sceneconinfo", columns, selection, selectionArgs, groupBy, having, orderBy);
		// 遍历cursor，取出数据
		while (cursor.moveToNext()) {
			String sceneIdDB = cursor.getString(0);
			String conIdDB = cursor.getString(1);
			String DEVDB = cursor.getString(2);
			String conNameDB = cursor.getString(3);
			String conStateDB = cursor.getString(4);

			SceneCon scenecon = new SceneCon();
			scenecon.setMasterId(masterId);
			scenecon.setSceneId(sceneIdDB);
			scenecon.setConId(conIdDB);
			scenecon.setDEV(DEVDB);
			scenecon.setConName(conNameDB);
			scenecon.setConState(conStateDB);
			scenecons.add(scenecon);

		}
		cursor.close();
		db.close();
		return scenecons;
	}

}
