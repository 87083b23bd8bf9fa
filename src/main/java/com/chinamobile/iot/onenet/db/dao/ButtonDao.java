/*
 * Reads and writes rows of the buttoninfo table, where masterId and buttonId together name one
 * button. Each method opens a database from the helper, runs one insert, delete, update or query,
 * and closes it before returning, so no connection outlives a call. Callers need nothing but
 * construction before use.
 */
package com.chinamobile.iot.onenet.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.chinamobile.iot.onenet.db.MySQLiteOpenHelper;
import com.chinamobile.iot.onenet.db.domain.Button;

import java.util.ArrayList;
import java.util.List;

public class ButtonDao {
    /**
     * Created once per DAO and used by every method to open the database.
     */
    private MySQLiteOpenHelper helper;

    public ButtonDao(Context context) {
        helper = new MySQLiteOpenHelper(context);
    }


    /*增加一条数据*/
    public boolean add(String masterId, String buttonId, String buttonName, String usenow) {

        // On first use this creates the file and runs onCreate, so any method may end up building
        // all tables.
        SQLiteDatabase db = helper.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("masterId", masterId);
        values.put("buttonId", buttonId);
        values.put("buttonName", buttonName);
        values.put("usenow", usenow);
        // insert returns the new row id or -1 on error, mapped here to true or false; no check for
        // an existing pair is made, so two adds with the same masterId and buttonId store two
        // rows.
        long result = db.insert("buttoninfo", null, values);
        db.close();
        if (result == -1) {
            return false;
        } else {
            return true;
        }
    }

    /*删除数据*/
    public int delete() {
        SQLiteDatabase db = helper.getWritableDatabase();
        // A null where clause removes every row for every master.
        int result = db.delete("buttoninfo", null, null);
        db.close();
        return result;
    }

    /*删除数据*/
    public int deleteOfMasterId(String masterId) {
        SQLiteDatabase db = helper.getWritableDatabase();
        // Removes only the given master's rows and returns how many were deleted, 0 if none
        // matched.
        int result = db.delete("buttoninfo", "masterId=?", new String[]{masterId});
        db.close();
        return result;
    }

    /*更新数据*/
    public int update(String masterId, String buttonId, String buttonName, String usenow) {
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("buttonName", buttonName);
        values.put("usenow", usenow);
        // Only buttonName and usenow change, selected by the id pair; returns rows updated, and
        // when the pair is absent it returns 0 and adds nothing.
        int result = db.update("buttoninfo", values, " masterId=? and buttonId=?", new String[]{masterId, buttonId});
        db.close();
        return result;
    }


    /*查询数据*/
    public List<Button> find(String masterId, String usenow) {
        List<Button> buttonList = new ArrayList<Button>();
        SQLiteDatabase db = helper.getReadableDatabase();
        // Columns come back in the order buttonId, buttonName, usenow and are read by index 0 to
        // 2; masterId is not fetched because it equals the argument, usenow must match exactly as
        // a string, and rows sort by buttonName as text.
        Cursor cursor = db.query("buttoninfo", new String[]{"buttonId", "buttonName", "usenow"}, "masterId=? and usenow=?", new String[]{masterId, usenow}, null, null, "buttonName");
        // The cursor starts before the first row, so an empty result leaves the list empty rather
        // than null.
        while (cursor.moveToNext()) {
            String buttonId = cursor.getString(0);
            String buttonName = cursor.getString(1);
            String usenowStr = cursor.getString(2);
            Button button = new Button();
            button.setMasterId(masterId);
            button.setButtonId(buttonId);
            button.setButtonName(buttonName);
            button.setUsenow(usenowStr);
            buttonList.add(button);
        }
        cursor.close();
        db.close();
        return buttonList;
    }


    /*查询数据*/
    public List<Button> find(String masterId) {
        List<Button> buttonList = new ArrayList<Button>();

        SQLiteDatabase db = helper.getReadableDatabase();
        // Same as the two-argument find but returns the master's buttons whatever their usenow
        // value.
        Cursor cursor = db.query("buttoninfo", new String[]{"buttonId", "buttonName", "usenow"}, "masterId=?", new String[]{masterId}, null, null, "buttonName");
        while (cursor.moveToNext()) {
            String buttonId = cursor.getString(0);
            String buttonName = cursor.getString(1);
            String usenow = cursor.getString(2);
            Button button = new Button();
            button.setMasterId(masterId);
            button.setButtonId(buttonId);
            button.setButtonName(buttonName);
            button.setUsenow(usenow);
            buttonList.add(button);
        }
        cursor.close();
        db.close();
        return buttonList;
    }

}
