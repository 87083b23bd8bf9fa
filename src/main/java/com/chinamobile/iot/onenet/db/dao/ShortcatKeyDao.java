/*
 * Holds shortcut entries in the shortcatkeyinfo table, scoped to a user and a gateway, each
 * pointing at a device type, a device and a channel with its display data. add inserts one
 * thirteen-column row, the delete methods remove all of a user's entries on a gateway or a single
 * entry by shortcatId, and find returns a user's entries on a gateway sorted by shortcatOrder.
 * Every method opens and closes its own database through the helper.
 */
package com.chinamobile.iot.onenet.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.chinamobile.iot.onenet.db.MySQLiteOpenHelper;
import com.chinamobile.iot.onenet.db.domain.ShortcatKey;

import java.util.ArrayList;
import java.util.List;

/**
 * 快捷键Dao
 */
public class ShortcatKeyDao {
	/**
	 * One helper per DAO; each method opens and closes its own connection.
	 */
	private MySQLiteOpenHelper helper;

	public ShortcatKeyDao(Context context) {
		helper = new MySQLiteOpenHelper(context);
	}

	/**
	 * @param shortcatId
	 *            快捷键ID
	 * @param userId
	 *            用户ID
	 * @param masterId
	 *            网关ID
	 * @param deviceId
	 *            设备类型ID
	 * @param devid
	 *            物理设备ID
	 * @param ch
	 *            通道号
	 * @param shortcatOrder
	 *            排序
	 * @param type
	 *            类型
	 * @param icon
	 *            图标
	 * @param name
	 *            名称
	 * @param area
	 *            区域
	 * @param status
	 *            状态
	 * @param remark
	 *            备注
	 * @return true 成功 false 失败
	 */
	public boolean add(String shortcatId, String userId, String masterId, String deviceId, String devid, String ch,
			String shortcatOrder, String type, String icon, String name, String area, String status, String remark) {
		SQLiteDatabase db = helper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("shortcatId", shortcatId);
		values.put("userId", userId);
		values.put("masterId", masterId);
		values.put("deviceId", deviceId);
		values.put("devid", devid);
		values.put("ch", ch);
		values.put("shortcatOrder", shortcatOrder);
		values.put("type", type);
		values.put("icon", icon);
		values.put("name", name);
		values.put("area", area);
		values.put("status", status);
		values.put("remark", remark);
		// insert gives -1 on failure, which becomes false; any row id becomes true.
		long result = db.insert("shortcatkeyinfo", null, values);
		db.close();
		return result == -1 ? false : true;
	}

	/**
	 * 根据用户ID和网关ID来删除
	 */
	public int delete(String userId, String masterId) {
		SQLiteDatabase db = helper.getWritableDatabase();
		// userId and masterId must both match, so other users' shortcuts on the same gateway stay.
		int retval = db.delete("shortcatkeyinfo", "userId=? and masterId=?", new String[] { userId, masterId });
		db.close();
		return retval;
	}

	/**
	 * 根据用户ID、网关ID和快捷键ID删除
	 */
	public int deleteOfShortcatId(String userId, String masterId, String shortcatId) {
		SQLiteDatabase db = helper.getWritableDatabase();
		// Removes only the entry with this shortcatId under the given user and gateway, and
		// returns 0 if it is absent.
		int retval = db.delete("shortcatkeyinfo", "userId=? and masterId=? and shortcatId=?",
				new String[] { userId, masterId, shortcatId });
		db.close();
		return retval;
	}

	/**
	 * 根据用户ID和网关ID来查找
	 * 
	 * @param userId
	 *            用户ID
	 * @param masterId
	 *            网关ID
	 * @return List<ShortcatKey>
	 */
	public List<ShortcatKey> find(String userId, String masterId) {
		List<ShortcatKey> shortcatKeys = new ArrayList<ShortcatKey>();
		SQLiteDatabase db = helper.getReadableDatabase();

		// 执行查询
		String[] columns = { "shortcatId", "userId", "masterId", "deviceId", "devid", "ch", "shortcatOrder", "type",
				"icon", "name", "area", "status", "remark" };
		String selection = "userId=? and masterId=?";
		String[] selectionArgs = { userId, masterId };

		// Ascending by shortcatOrder, which add binds as text; text values compare character by
		// character, so "10" comes before "2".
		Cursor cursor = db.query("shortcatkeyinfo", columns, selection, selectionArgs, null, null, "shortcatOrder");
		// 遍历cursor，取出数据
		while (cursor.moveToNext()) {
			// Indexes follow the columns array. Positions 1 and 2 are skipped because userId and
			// masterId come from the arguments, which the filter makes equal to the stored values.
			String idDB = cursor.getString(0);
			String deviceIdDB = cursor.getString(3);
			String devidDB = cursor.getString(4);
			String chDB = cursor.getString(5);
			String shortcatOrderDB = cursor.getString(6);
			String typeDB = cursor.getString(7);
			String iconDB = cursor.getString(8);
			String nameDB = cursor.getString(9);
			String areaDB = cursor.getString(10);
			String statusDB = cursor.getString(11);
			String remarkDB = cursor.getString(12);

			ShortcatKey shortcatKey = new ShortcatKey();
			shortcatKey.setShortcatId(idDB);
			shortcatKey.setUserId(userId);
			shortcatKey.setMasterId(masterId);
			shortcatKey.setDeviceId(deviceIdDB);
			shortcatKey.setDevid(devidDB);
			shortcatKey.setCh(chDB);
			shortcatKey.setShortcatOrder(shortcatOrderDB);
			shortcatKey.setType(typeDB);
			shortcatKey.setIcon(iconDB);
			shortcatKey.setName(nameDB);
			shortcatKey.setArea(areaDB);
			shortcatKey.setStatus(statusDB);
			shortcatKey.setRemark(remarkDB);
			shortcatKeys.add(shortcatKey);

		}
		cursor.close();
		db.close();
		// Returns an empty list, not null, when the user has no shortcuts on that gateway.
		return shortcatKeys;
	}

}
