/*
 * Stores scene definitions in the sceneinfo table and reads them back as Scene objects, each row
 * identified by a gateway masterId together with a sceneId. Writers insert a full thirteen-column
 * row, remove rows for all gateways, for one gateway or for one scene, and change only the enabled
 * column in place. The four finders share one twelve-column projection and one positional mapping,
 * and differ only in their where clause and in that find alone sorts by sceneId. Every method
 * opens, uses and closes its own database through the helper, so each call sees whatever was
 * committed before it.
 */
package com.chinamobile.iot.onenet.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.chinamobile.iot.onenet.db.MySQLiteOpenHelper;
import com.chinamobile.iot.onenet.db.domain.Scene;

import java.util.ArrayList;
import java.util.List;

/**
 * 场景Dao
 */
public class SceneDao {
	/**
	 * One helper per DAO; connections are opened and closed inside each method rather than kept
	 * open.
	 */
	private MySQLiteOpenHelper helper;

	public SceneDao(Context context) {
		helper = new MySQLiteOpenHelper(context);
	}

	/**
	 * @param masterId
	 *            网关号
	 * @param sceneId
	 *            场景号
	 * @param sceneIcon
	 *            场景图标
	 * @param name
	 *            场景名称
	 * @param cbMessage
	 *            成功信息
	 * @param message
	 *            失败信息
	 * @param enabled
	 *            是否允许(true or false)
	 * @param devId
	 *            设备ID
	 * @param action
	 *            触发条件（或与且）
	 * @param condition
	 *            执行条件（或与且）
	 * @param remark
	 *            场景描述
	 * @return true 成功 false 失败
	 */
	public boolean add(String masterId, String sceneId, String sceneIcon, String name, String cbMessage, String message,
			String enabled, String devId, String action, String condition, String remark, String floorId,
			String roomId) {
		// floorId and roomId are stored alongside the documented fields, and findOfFloorId later
		// filters on floorId. Every value, including enabled, is bound as a string.
		SQLiteDatabase db = helper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("masterId", masterId);
		values.put("sceneId", sceneId);
		values.put("sceneIcon", sceneIcon);
		values.put("name", name);
		values.put("cbMessage", cbMessage);
		values.put("message", message);
		values.put("enabled", enabled);
		values.put("devId", devId);
		values.put("action", action);
		values.put("condition", condition);
		values.put("remark", remark);
		values.put("floorId", floorId);
		values.put("roomId", roomId);
		// The row id, or -1 on failure, becomes true or false. A second add with the same masterId
		// and sceneId is passed to SQLite as it is, so whether it succeeds depends on the table's
		// own constraints.
		long result = db.insert("sceneinfo", null, values);
		db.close();
		return result == -1 ? false : true;
	}

	/**
	 * 删除所有
	 */
	public int delete() {
		SQLiteDatabase db = helper.getWritableDatabase();
		// A null where clause removes the scenes of every gateway; the number of rows deleted is
		// returned.
		int retval = db.delete("sceneinfo", null, null);
		db.close();
		return retval;
	}
	/**
	 * 根据masterId删除
	 */
	public int deleteOfMasterId(String masterId) {
		SQLiteDatabase db = helper.getWritableDatabase();
		// Removes every scene of one gateway and returns the count, which is 0 if none matched.
		int retval = db.delete("sceneinfo", "masterId=?", new String[] { masterId });
		db.close();
		return retval;
	}

	/**
	 * 根据masterId,sceneId删除
	 */
	public int deleteOfSceneId(String masterId, String sceneId) {
		SQLiteDatabase db = helper.getWritableDatabase();
		// Narrows the delete to one scene of one gateway. Only sceneinfo is changed; rows in
		// sceneconinfo and sceneresultinfo are kept in separate tables by their own DAOs.
		int retval = db.delete("sceneinfo", "masterId=? and sceneId=?", new String[] { masterId, sceneId });
		db.close();
		return retval;
	}

	/**
	 * Uses the same where clause and argument as deleteOfMasterId, so either call removes the same
	 * rows.
	 */
	public int deleteOfmasterId(String masterId) {
		SQLiteDatabase db = helper.getWritableDatabase();
		int retval = db.delete("sceneinfo", "masterId=?", new String[] { masterId });
		db.close();
		return retval;
	}

	/**
	 * 更新场景启用状态
	 * 
	 * @param masterId
	 * @param sceneId
	 * @param enabled
	 * @return 成功 影响行数
	 */
	public int updateEnabled(String masterId, String sceneId, String enabled) {
		SQLiteDatabase db = helper.getWritableDatabase();
		ContentValues values = new ContentValues();
		// Only enabled is written; the other twelve stored columns keep their values.
		values.put("enabled", enabled);
		// SQLite ignores the leading space in the where text. The return is the number of rows
		// changed, so 0 means no scene matched the gateway and scene pair.
		int retval = db.update("sceneinfo", values, " masterId=? and sceneId=?", new String[] { masterId, sceneId });

		db.close();
		return retval;
	}

	/**
	 * 查找
	 * 
	 * @param masterId
	 *            网关号
	 * @return list
	 */
	public List<Scene> find(String masterId) {
		List<Scene> scenes = new ArrayList<Scene>();
		SQLiteDatabase db = helper.getReadableDatabase();

		// 执行查询
		String[] columns = { "sceneId", "sceneIcon", "name", "cbMessage", "message", "enabled", "devId", "action",
				"condition", "remark", "floorId", "roomId" };
		String selection = "masterId=?";
		String[] selectionArgs = { masterId };

		// Sorted ascending by sceneId. Values stored as text compare character by character, so
		// "10" comes before "2".
		Cursor cursor = db.query("sceneinfo", columns, selection, selectionArgs, null, null, "sceneId");
		// 遍历cursor，取出数据
		while (cursor.moveToNext()) {
			// Indexes 0 to 11 follow the columns array. Adding or moving a column there means
			// shifting every index below, and this mapping is repeated in each finder.
			String sceneIdDB = cursor.getString(0);
			String sceneIconDB = cursor.getString(1);
			String nameDB = cursor.getString(2);
			String cbMesageDB = cursor.getString(3);
			String messageDB = cursor.getString(4);
			String enabledDB = cursor.getString(5);
			String devIdDB = cursor.getString(6);
			String actionDB = cursor.getString(7);
			String conditionDB = cursor.getString(8);
			String remarkDB = cursor.getString(9);
			String floorIdDB = cursor.getString(10);
			String roomIdDB = cursor.getString(11);

			Scene scene = new Scene();
			// masterId is not selected; the filter makes every row's value equal to the argument.
			scene.setMasterId(masterId);
			scene.setSceneId(sceneIdDB);
			scene.setSceneIcon(sceneIconDB);
			scene.setName(nameDB);
			scene.setCbMessage(cbMesageDB);
			scene.setMessage(messageDB);
			scene.setEnabled(enabledDB);
			scene.setDevId(devIdDB);
			scene.setAction(actionDB);
			scene.setCondition(conditionDB);
			scene.setRemark(remarkDB);
			scene.setFloorId(floorIdDB);
			scene.setRoomId(roomIdDB);

			scenes.add(scene);

		}
		cursor.close();
		db.close();
		return scenes;
	}

	/**
	 * 根据masterId,sceneId查找
	 * 
	 * @param masterId
	 *            网关号
	 * @param sceneId
	 *            场景号
	 * @return list
	 */
	public List<Scene> findOfSceneId(String masterId, String sceneId) {
		List<Scene> scenes = new ArrayList<Scene>();
		SQLiteDatabase db = helper.getReadableDatabase();

		// 执行查询
		String[] columns = { "sceneId", "sceneIcon", "name", "cbMessage", "message", "enabled", "devId", "action",
				"condition", "remark", "floorId", "roomId" };
		String selection = "masterId=? and sceneId=?";
		String[] selectionArgs = { masterId, sceneId };

		// Returns a list, not a single Scene. It is empty when the pair is absent and holds more
		// than one entry if the table contains the pair more than once.
		Cursor cursor = db.query("sceneinfo", columns, selection, selectionArgs, null, null, null);
		// 遍历cursor，取出数据
		while (cursor.moveToNext()) {
			String sceneIdDB = cursor.getString(0);
			String sceneIconDB = cursor.getString(1);
			String nameDB = cursor.getString(2);
			String cbMesageDB = cursor.getString(3);
			String messageDB = cursor.getString(4);
			String enabledDB = cursor.getString(5);
			String devIdDB = cursor.getString(6);
			String actionDB = cursor.getString(7);
			String conditionDB = cursor.getString(8);
			String remarkDB = cursor.getString(9);
			String floorIdDB = cursor.getString(10);
			String roomIdDB = cursor.getString(11);

			Scene scene = new Scene();
			scene.setMasterId(masterId);
			scene.setSceneId(sceneIdDB);
			scene.setSceneIcon(sceneIconDB);
			scene.setName(nameDB);
			scene.setCbMessage(cbMesageDB);
			scene.setMessage(messageDB);
			scene.setEnabled(enabledDB);
			scene.setDevId(devIdDB);
			scene.setAction(actionDB);
			scene.setCondition(conditionDB);
			scene.setRemark(remarkDB);
			scene.setFloorId(floorIdDB);
			scene.setRoomId(roomIdDB);

			scenes.add(scene);

		}
		cursor.close();
		db.close();
		return scenes;
	}

	/**
	 * 根据masterId,devId来查找
	 * 
	 * @param masterId
	 *            网关号
	 * @param devid
	 *            物理设备ID
	 * @return list
	 */
	public List<Scene> findOfDevid(String masterId, String devid) {
		List<Scene> scenes = new ArrayList<Scene>();
		SQLiteDatabase db = helper.getReadableDatabase();

		// 执行查询
		String[] columns = { "sceneId", "sceneIcon", "name", "cbMessage", "message", "enabled", "devId", "action",
				"condition", "remark", "floorId", "roomId" };
		// devid is matched against the devId column. A row whose devId is NULL never matches,
		// because SQL equality with NULL is not true.
		String selection = "masterId=? and devId=?";
		String[] selectionArgs = { masterId, devid };

		Cursor cursor = db.query("sceneinfo", columns, selection, selectionArgs, null, null, null);
		// 遍历cursor，取出数据
		while (cursor.moveToNext()) {
			String sceneIdDB = cursor.getString(0);
			String sceneIconDB = cursor.getString(1);
			String nameDB = cursor.getString(2);
			String cbMesageDB = cursor.getString(3);
			String messageDB = cursor.getString(4);
			String enabledDB = cursor.getString(5);
			String devIdDB = cursor.getString(6);
			String actionDB = cursor.getString(7);
			String conditionDB = cursor.getString(8);
			String remarkDB = cursor.getString(9);
			String floorIdDB = cursor.getString(10);
			String roomIdDB = cursor.getString(11);

			Scene scene = new Scene();
			scene.setMasterId(masterId);
			scene.setSceneId(sceneIdDB);
			scene.setSceneIcon(sceneIconDB);
			scene.setName(nameDB);
			scene.setCbMessage(cbMesageDB);
			scene.setMessage(messageDB);
			scene.setEnabled(enabledDB);
			scene.setDevId(devIdDB);
			scene.setAction(actionDB);
			scene.setCondition(conditionDB);
			scene.setRemark(remarkDB);
			scene.setFloorId(floorIdDB);
			scene.setRoomId(roomIdDB);

			scenes.add(scene);

		}
		cursor.close();
		db.close();
		return scenes;
	}

	/**
	 * 根据楼层ID查找场景列表
	 * 
	 * @param masterId
	 *            网关ID
	 * @param floorId
	 *            楼层ID
	 * @return List<Scene>
	 */
	public List<Scene> findOfFloorId(String masterId, String floorId) {
		List<Scene> scenes = new ArrayList<Scene>();
		SQLiteDatabase db = helper.getReadableDatabase();

		// 执行查询
		String[] columns = { "sceneId", "sceneIcon", "name", "cbMessage", "message", "enabled", "devId", "action",
				"condition", "remark", "floorId", "roomId" };
		// The gateway and the floor must both match. Rows with a NULL floorId are never returned.
		String selection = "masterId=? and floorId=?";
		String[] selectionArgs = { masterId, floorId };

		// No orderBy, so scenes on a floor come back in no set order, unlike find.
		Cursor cursor = db.query("sceneinfo", columns, selection, selectionArgs, null, null, null);
		// 遍历cursor，取出数据
		while (cursor.moveToNext()) {
			String sceneIdDB = cursor.getString(0);
			String sceneIconDB = cursor.getString(1);
			String nameDB = cursor.getString(2);
			String cbMesageDB = cursor.getString(3);
			String messageDB = cursor.getString(4);
			String enabledDB = cursor.getString(5);
			String devIdDB = cursor.getString(6);
			String actionDB = cursor.getString(7);
			String conditionDB = cursor.getString(8);
			String remarkDB = cursor.getString(9);
			String floorIdDB = cursor.getString(10);
			String roomIdDB = cursor.getString(11);

			Scene scene = new Scene();
			scene.setMasterId(masterId);
			scene.setSceneId(sceneIdDB);
			scene.setSceneIcon(sceneIconDB);
			scene.setName(nameDB);
			scene.setCbMessage(cbMesageDB);
			scene.setMessage(messageDB);
			scene.setEnabled(enabledDB);
			scene.setDevId(devIdDB);
			scene.setAction(actionDB);
			scene.setCondition(conditionDB);
			scene.setRemark(remarkDB);
			scene.setFloorId(floorIdDB);
			scene.setRoomId(roomIdDB);

			scenes.add(scene);

		}
		// The cursor is closed before the database, as in the other finders, and an empty match
		// returns an empty list.
		cursor.close();
		db.close();
		return scenes;
	}

}
