/*
 * Keeps the action results of scenes in the sceneresultinfo table, one row per result holding its
 * device, name, state and resultOrder under a gateway and scene id. add inserts a row, the delete
 * methods clear the whole table or one gateway's rows, and the two finders map six selected
 * columns by position onto SceneResult objects. findOfSceneId returns one scene's results sorted
 * by resultOrder, while find returns all of a gateway's results in no set order. Each call opens
 * and closes its own database through the helper.
 */
package com.chinamobile.iot.onenet.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.chinamobile.iot.onenet.db.MySQLiteOpenHelper;
import com.chinamobile.iot.onenet.db.domain.SceneResult;

import java.util.ArrayList;
import java.util.List;

public class SceneResultDao {
	/**
	 * One helper per DAO; each method opens and closes its own connection.
	 */
	private MySQLiteOpenHelper helper;

	public SceneResultDao(Context context) {
		helper = new MySQLiteOpenHelper(context);
	}

	/**
	 * @param masterId
	 *            网关id
	 * @param sceneId
	 *            场景id
	 * @param resultId
	 *            结果序号
	 * @param DEV
	 *            设备名称
	 * @param resultName
	 *            结果名称
	 * @param resultState
	 *            结果状态
	 * @param resultOrder
	 *            结果顺序
	 * @return true 成功 false 失败
	 */
	public boolean add(String masterId, String sceneId, String resultId, String DEV, String resultName,
			String resultState, String resultOrder) {
		SQLiteDatabase db = helper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("masterId", masterId);
		values.put("sceneId", sceneId);
		values.put("resultId", resultId);
		values.put("DEV", DEV);
		values.put("resultName", resultName);
		values.put("resultState", resultState);
		values.put("resultOrder", resultOrder);
		// A return of -1 from insert becomes false; any row id becomes true.
		long result = db.insert("sceneresultinfo", null, values);
		db.close();
		return result == -1 ? false : true;
	}

	/**
	 * 删除所有
	 */
	public int delete() {
		SQLiteDatabase db = helper.getWritableDatabase();
		// A null where clause removes the results of every scene and gateway; the count deleted is
		// returned.
		int retval = db.delete("sceneresultinfo", null, null);
		db.close();
		return retval;
	}
	/**
	 * 根据masterId删除
	 */
	public int deleteOfMasterId(String masterId) {
		SQLiteDatabase db = helper.getWritableDatabase();
		// Clears the results of all scenes under one gateway, returning 0 when there were none.
		int retval = db.delete("sceneresultinfo", "masterId=?", new String[] { masterId });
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
	public List<SceneResult> find(String masterId) {
		List<SceneResult> sceneresults = new ArrayList<SceneResult>();
		SQLiteDatabase db = helper.getReadableDatabase();

		// 执行查询
		String[] columns = { "sceneId", "resultId", "DEV", "resultName", "resultState", "resultOrder" };
		String selection = "masterId=?";
		String[] selectionArgs = { masterId };
		String groupBy = null;
		String having = null;
		String orderBy = null;
		// Positions 0 to 5 follow the columns array. With no orderBy, results of different scenes
		// may be mixed in any order, so callers that need the execution order should use
		// findOfSceneId.
		Cursor cursor = db.query("sceneresultinfo", columns, selection, selectionArgs, groupBy, having, orderBy);
		// 遍历cursor，取出数据
		while (cursor.moveToNext()) {
			String sceneIdDB = cursor.getString(0);
			String resultIdDB = cursor.getString(1);
			String DEVDB = cursor.getString(2);
			String resultNameDB = cursor.getString(3);
			String resultStateDB = cursor.getString(4);
			String resultOrderDB = cursor.getString(5);

			SceneResult sceneresult = new SceneResult();
			// masterId is not selected; the filter makes it equal to the argument.
			sceneresult.setMasterId(masterId);
			sceneresult.setSceneId(sceneIdDB);
			sceneresult.setResultId(resultIdDB);
			sceneresult.setDEV(DEVDB);
			sceneresult.setResultName(resultNameDB);
			sceneresult.setResultState(resultStateDB);
			sceneresult.setResultOrder(resultOrderDB);

			sceneresults.add(sceneresult);

		}
		cursor.close();
		db.close();
		return sceneresults;
	}

	/**
	 * 根据masterId,sceneId查找，按resultOrder排序
	 * 
	 * @param masterId
	 *            网关id
	 * @param sceneId
	 *            场景id
	 * @return list
	 */
	public List<SceneResult> findOfSceneId(String masterId, String sceneId) {
		List<SceneResult> sceneresults = new ArrayList<SceneResult>();
		SQLiteDatabase db = helper.getReadableDatabase();

		// 执行查询
		String[] columns = { "sceneId", "resultId", "DEV", "resultName", "resultState", "resultOrder" };
		String selection = "masterId=? and sceneId=?";
		String[] selectionArgs = { masterId, sceneId };
		String groupBy = null;
		String having = null;
		// Ascending order. add binds resultOrder as a string, and text values compare character by
		// character, so "10" sorts before "2" unless the column stores them as numbers.
		String orderBy = "resultOrder";
		Cursor cursor = db.query("sceneresultinfo", columns, selection, selectionArgs, groupBy, having, orderBy);
		// 遍历cursor，取出数据
		while (cursor.moveToNext()) {
			String sceneIdDB = cursor.getString(0);
			String resultIdDB = cursor.getString(1);
			String DEVDB = cursor.getString(2);
			String resultNameDB = cursor.getString(3);
			String resultStateDB = cursor.getString(4);
			String resultOrderDB = cursor.getString(5);

			SceneResult sceneresult = new SceneResult();
			sceneresult.setMasterId(masterId);
			sceneresult.setSceneId(sceneIdDB);
			sceneresult.setResultId(resultIdDB);
			sceneresult.setDEV(DEVDB);
			sceneresult.setResultName(resultNameDB);
			sceneresult.setResultState(resultStateDB);
			sceneresult.setResultOrder(resultOrderDB);

			sceneresults.add(sceneresult);

		}
		// An unmatched scene gives an empty list, not null; the cursor closes before the database.
		cursor.close();
		db.close();
		return sceneresults;
	}

}
