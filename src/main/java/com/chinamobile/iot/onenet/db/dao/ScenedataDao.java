/*
 * Records scene trigger history in the scenedatalistinfo table; each row holds a scene id, gateway
 * id, date, time, state, trigger way, trigger order and remark. add writes one row, delete clears
 * the table, deleteOfMIdandDId clears one gateway, and find reads a gateway's rows sorted by
 * triggerOrder into Scenedata objects. Each method opens and closes its own database through the
 * helper.
 */
package com.chinamobile.iot.onenet.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.chinamobile.iot.onenet.db.MySQLiteOpenHelper;
import com.chinamobile.iot.onenet.db.domain.Scenedata;

import java.util.ArrayList;
import java.util.List;

/**
 * 场景数据表Dao
 */
public class ScenedataDao {
	/**
	 * One helper per DAO; no connection is kept between calls.
	 */
	private MySQLiteOpenHelper helper;

	public ScenedataDao(Context context) {
		helper = new MySQLiteOpenHelper(context);
	}

	/**
	 * @param sceneId
	 *            场景ID
	 * @param masterId
	 *            网关ID
	 * @param date
	 *            日期
	 * @param time
	 *            时间
	 * @param state
	 *            状态
	 * @param triggerWay
	 *            触发方式
	 * @param triggerOrder
	 *            触发顺序
	 * @param remark
	 *            备注
	 * @return true 成功 false 失败
	 */
	public boolean add(String sceneId, String masterId, String date, String time, String state, String triggerWay,
			String triggerOrder, String remark) {
		SQLiteDatabase db = helper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("sceneId", sceneId);
		values.put("masterId", masterId);
		values.put("date", date);
		values.put("time", time);
		values.put("state", state);
		values.put("triggerWay", triggerWay);
		values.put("triggerOrder", triggerOrder);
		values.put("remark", remark);
		// The row id, or -1 on failure, is turned into true or false.
		long result = db.insert("scenedatalistinfo", null, values);
		db.close();
		return result == -1 ? false : true;
	}

	/**
	 * 删除所有
	 */
	public int delete() {
		SQLiteDatabase db = helper.getWritableDatabase();
		// A null where clause removes the history of every gateway and returns the count.
		int retval = db.delete("scenedatalistinfo", null, null);
		db.close();
		return retval;
	}
	/**
	 * 根据网关ID来删除
	 */
	public int deleteOfMIdandDId(String masterId) {
		SQLiteDatabase db = helper.getWritableDatabase();
		// Only masterId is tested, so every history row of that gateway is removed whatever its
		// scene.
		int retval = db.delete("scenedatalistinfo", "masterId=?", new String[] { masterId });
		db.close();
		return retval;
	}

	/**
	 * 根据网关ID来查找，按triggerOrder排序
	 * 
	 * @param masterId
	 *            网关ID
	 * @return List<Scenedata>
	 */
	public List<Scenedata> find(String masterId) {
		List<Scenedata> scenedatas = new ArrayList<Scenedata>();
		SQLiteDatabase db = helper.getReadableDatabase();

		// 执行查询
		String[] columns = { "sceneId", "masterId", "date", "time", "state", "triggerWay", "triggerOrder", "remark" };
		String selection = "masterId=?";
		String[] selectionArgs = { masterId };

		// Sorted ascending by triggerOrder. Text values compare character by character, so "10"
		// comes before "2".
		Cursor cursor = db.query("scenedatalistinfo", columns, selection, selectionArgs, null, null, "triggerOrder");
		// 遍历cursor，取出数据
		while (cursor.moveToNext()) {
			String sceneIdDB = cursor.getString(0);
			// Index 1, the masterId column, is not read; the argument supplies it and the filter
			// makes the two equal.
			String dateDB = cursor.getString(2);
			String timeDB = cursor.getString(3);
			String stateDB = cursor.getString(4);
			String triggerWayDB = cursor.getString(5);
			String triggerOrdeDB = cursor.getString(6);
			String remarkDB = cursor.getString(7);

			Scenedata scenedata = new Scenedata();
			scenedata.setSceneId(sceneIdDB);
			scenedata.setMasterId(masterId);
			scenedata.setDate(dateDB);
			scenedata.setTime(timeDB);
			scenedata.setState(stateDB);
			scenedata.setTriggerWay(triggerWayDB);
			// setTriggerOrde receives the triggerOrder value taken from index 6.
			scenedata.setTriggerOrde(triggerOrdeDB);
			scenedata.setRemark(remarkDB);
			scenedatas.add(scenedata);

		}
		cursor.close();
		db.close();
		return scenedatas;
	}

}
