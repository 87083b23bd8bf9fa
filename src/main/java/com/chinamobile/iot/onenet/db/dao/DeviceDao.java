/*
 * Stores and retrieves device records in the SQLite table deviceinfo through MySQLiteOpenHelper.
 * Each data method opens a database from the helper, runs one insert, delete, update or query, and
 * closes that database before returning, so no connection is held between calls and the calls need
 * no particular order. Every update filters on masterId together with deviceId, mac or devid and
 * changes only the columns it puts. Every query selects the same eleven columns and copies each
 * row into a new Device, returning an empty list rather than null when nothing matches. All column
 * values are written and read back as strings.
 */
package com.chinamobile.iot.onenet.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.chinamobile.iot.onenet.db.MySQLiteOpenHelper;
import com.chinamobile.iot.onenet.db.domain.Device;

import java.util.ArrayList;
import java.util.List;

public class DeviceDao {
    /**
     * Created once per DAO and shared by every method; each method gets its own database from it
     * and closes that database itself.
     */
    private MySQLiteOpenHelper helper;

    /**
     * Only builds the helper. No database is opened until a data method asks the helper for one.
     */
    public DeviceDao(Context context){
        helper=new MySQLiteOpenHelper(context);
    }
    //添加设备信息
    public boolean add(String masterId,String deviceId,String roomId,String deviceName,String deviceType,
                       String deviceIconType,String isOften,String deviceState,String devid,String mac,String masterMac,
                       String battery){
        // The insert needs a writable database, and the method closes it again before returning.
        SQLiteDatabase db=helper.getWritableDatabase();
        ContentValues values=new ContentValues();
        values.put("masterId",masterId);values.put("deviceId",deviceId);values.put("roomId",roomId);values.put("deviceName",deviceName);
        values.put("deviceType",deviceType);values.put("deviceIconType",deviceIconType);values.put("isOften",isOften);
        values.put("deviceState",deviceState);values.put("devid",devid);values.put("mac",mac);values.put("masterMac",masterMac);
        values.put("battery",battery);
        // The table name and column keys must match what MySQLiteOpenHelper creates. A key with no
        // matching column makes the insert fail rather than drop that value.
        long result=db.insert("deviceinfo",null,values);
        db.close();
        // SQLiteDatabase.insert reports failure as -1 and otherwise returns the new row id. That
        // is why any other value, including 0, counts as success.
        return result!=-1;
    }
    //删除所有设备信息
    public int delete(){
        SQLiteDatabase db=helper.getWritableDatabase();
        // A null where clause and null arguments put no filter on the delete, so every device of
        // every masterId is removed.
        int count=db.delete("deviceinfo",null,null);
        db.close();
        return count;
    }

    //删除某个设备信息
    public int deleteOfdeviceId(String masterId,String deviceId){
        int count=0;
        SQLiteDatabase db=helper.getWritableDatabase();
        // Both keys must match, so a deviceId that appears under several masterIds is deleted only
        // for the given master. The return value is the number of rows removed, which is 0 when
        // nothing matched.
        count=db.delete("deviceinfo","masterId=? and deviceId=?",new String[]{masterId,deviceId});
        db.close();
        return count;
    }
    //删除某个masterId下的所有设备信息
    public int deleteOfmasterId(String masterId){
        int count=0;
        SQLiteDatabase db=helper.getWritableDatabase();
        // Removes every device of one master at once, whatever its deviceId, mac or devid.
        count=db.delete("deviceinfo","masterId=?",new String[]{masterId});
        db.close();
        return count;
    }
    //更新设备的信息
    public int update(String masterId,String deviceId,String roomId,String deviceName){
        SQLiteDatabase db=helper.getWritableDatabase();
        ContentValues values=new ContentValues();
        values.put("roomId",roomId);values.put("deviceName",deviceName);
        int count=db.update("deviceinfo",values," masterId=? and deviceId=?",new String[]{masterId,deviceId});
        db.close();
        return count;
    }
    /**
     * Finds rows by mac instead of deviceId, so every row of this master that shares the mac gets
     * the new state. The count returned tells how many rows changed.
     */
    public int updateStateForMac(String masterId,String mac,String deviceState){
        SQLiteDatabase db=helper.getWritableDatabase();
        ContentValues values=new ContentValues();
        values.put("deviceState",deviceState);
        int count=db.update("deviceinfo",values," masterId=? and mac=?",new String[]{masterId,mac});
        db.close();
        return count;
    }
    /**
     * Does what update does and also writes deviceIconType, all in one UPDATE statement.
     */
    public int updateSensorDevice(String masterId,String deviceId,String roomId,String deviceName,String deviceIconType){
        SQLiteDatabase db=helper.getWritableDatabase();
        ContentValues values=new ContentValues();
        values.put("roomId",roomId);values.put("deviceName",deviceName);values.put("deviceIconType",deviceIconType);
        int count=db.update("deviceinfo",values," masterId=? and deviceId=?",new String[]{masterId,deviceId});
        db.close();
        return count;
    }
    //更新设备的状态
    public int updateDeviceState(String masterId,String deviceId,String deviceState){
        SQLiteDatabase db=helper.getWritableDatabase();
        ContentValues values=new ContentValues();
        values.put("deviceState",deviceState);
        int count=db.update("deviceinfo",values," masterId=? and deviceId=?",new String[]{masterId,deviceId});
        db.close();
        return count;
    }
    //保存设备的常用或者不常用的属性
    public int updateSetting(String masterId,String deviceId,String isOften){
        SQLiteDatabase db=helper.getWritableDatabase();
        ContentValues values=new ContentValues();
        values.put("isOften",isOften);
        int count=db.update("deviceinfo",values," masterId=? and deviceId=?",new String[]{masterId,deviceId});
        db.close();
        return count;
    }
    /**
     * Keys on devid within a master; every matching row gets the same deviceState.
     */
    public int updateDevidToDeviceState(String masterId,String devid,String deviceState){
        SQLiteDatabase db=helper.getWritableDatabase();
        ContentValues values=new ContentValues();
        values.put("deviceState",deviceState);
        int count=db.update("deviceinfo",values," masterId=? and devid=?",new String[]{masterId,devid});
        db.close();
        return count;
    }

    /**
     * Returns a master's devices of one type, ordered by isOften.
     */
    public List<Device> findOfmasterId(String masterId,String  deviceType){
        List<Device> list=new ArrayList<Device>();
        SQLiteDatabase db=helper.getReadableDatabase();
        // The projection order fixes the cursor indices used below: 0 deviceId, 1 roomId, 2
        // deviceName, 3 deviceType, and so on up to 10 battery.
        Cursor cursor=db.query("deviceinfo",new String[]{"deviceId", "roomId","deviceName","deviceType",
                        "deviceIconType","isOften","deviceState","devid","mac","masterMac","battery"},
                "masterId=? and deviceType=?",
                new String[]{masterId,deviceType},null,
                null, "isOften");
        // moveToNext returns false at once on an empty result, so no Device is built and the empty
        // list is returned.
        while(cursor.moveToNext()){
            String deviceId=cursor.getString(0);String roomId=cursor.getString(1);String deviceName=cursor.getString(2);
            // Index 3 (deviceType) is skipped because the where clause already forces it to equal
            // the deviceType argument. The same holds for masterId, which is not selected at all.
            String deviceIconType=cursor.getString(4);String isOften=cursor.getString(5);String deviceState=cursor.getString(6);
            String devid=cursor.getString(7);String mac=cursor.getString(8);String masterMac=cursor.getString(9);
            String battery=cursor.getString(10);
            Device device=new Device();
            device.setMasterId(masterId);device.setDeviceId(deviceId);device.setRoomId(roomId);device.setDeviceName(deviceName);
            // deviceType and masterId are taken from the arguments, which equal the stored values
            // for every returned row.
            device.setDeviceType(deviceType);device.setDeviceIconType(deviceIconType);device.setIsOften(isOften);device.setDeviceState(deviceState);
            device.setDevid(devid);device.setMac(mac);device.setMasterMac(masterMac);device.setBattery(battery);
            list.add(device);
        }
        // The cursor is closed before the database it reads from.
        cursor.close();
        db.close();
        return list;
    }
    /**
     * Lists one room of one master. With no orderBy, the row order is whatever SQLite returns.
     */
    public List<Device> find(String masterId,String roomId){
        List<Device> list=new ArrayList<Device>();
        SQLiteDatabase db=helper.getReadableDatabase();
        Cursor cursor=db.query("deviceinfo",new String[]{"deviceId", "roomId","deviceName","deviceType","deviceIconType","isOften","deviceState","devid","mac","masterMac","battery"},
                "masterId=? and roomId=?",
                new String[]{masterId,roomId},null, null, null);
        while(cursor.moveToNext()){
            // roomId2 is read from the row, even though it always equals the roomId argument
            // because of the filter.
            String deviceId=cursor.getString(0);String roomId2=cursor.getString(1);String deviceName=cursor.getString(2);
            String deviceType=cursor.getString(3);String deviceIconType=cursor.getString(4);String isOften=cursor.getString(5);String deviceState=cursor.getString(6);
            String devid=cursor.getString(7);String mac=cursor.getString(8);String masterMac=cursor.getString(9);String battery=cursor.getString(10);
            Device device=new Device();
            device.setMasterId(masterId);device.setDeviceId(deviceId);device.setRoomId(roomId2);device.setDeviceName(deviceName);
            device.setDeviceType(deviceType);device.setDeviceIconType(deviceIconType);device.setIsOften(isOften);device.setDeviceState(deviceState);
            device.setDevid(devid);device.setMac(mac);device.setMasterMac(masterMac);device.setBattery(battery);
            list.add(device);
        }
        cursor.close();
        db.close();
        return list;
    }
    /**
     * Lists every device of the master, with no filter on room or type and no sort order.
     */
    public List<Device> findVoice(String masterId){

        List<Device> list=new ArrayList<Device>();
        SQLiteDatabase db=helper.getReadableDatabase();
        Cursor cursor=db.query("deviceinfo",new String[]{"deviceId", "roomId","deviceName","deviceType","deviceIconType","isOften","deviceState","devid","mac","masterMac","battery"},
                "masterId=?",
                new String[]{masterId},null, null, null);
        while(cursor.moveToNext()){
            String deviceId=cursor.getString(0);String roomId2=cursor.getString(1);String deviceName=cursor.getString(2);
            String deviceType=cursor.getString(3);String deviceIconType=cursor.getString(4);String isOften=cursor.getString(5);String deviceState=cursor.getString(6);
            String devid=cursor.getString(7);String mac=cursor.getString(8);String masterMac=cursor.getString(9);String battery=cursor.getString(10);
            Device device=new Device();
            device.setMasterId(masterId);device.setDeviceId(deviceId);device.setRoomId(roomId2);device.setDeviceName(deviceName);
            device.setDeviceType(deviceType);device.setDeviceIconType(deviceIconType);device.setIsOften(isOften);device.setDeviceState(deviceState);
            device.setDevid(devid);device.setMac(mac);device.setMasterMac(masterMac);device.setBattery(battery);
            list.add(device);
        }
        cursor.close();
        db.close();
        return list;
    }
    /**
     * Searches across all masters, so several rows may come back for one mac.
     */
    public List<Device> findMac(String mac){
        List<Device> list=new ArrayList<Device>();
        SQLiteDatabase db=helper.getReadableDatabase();
        Cursor cursor=db.query("deviceinfo",new String[]{"deviceId", "roomId","deviceName","deviceType","deviceIconType","isOften","deviceState","devid","mac","masterMac","battery"},
                "mac=?",
                new String[]{mac},null, null, null);
        while(cursor.moveToNext()){
            String deviceId=cursor.getString(0);String roomId=cursor.getString(1);String deviceName=cursor.getString(2);
            String deviceType=cursor.getString(3);String deviceIconType=cursor.getString(4);String isOften=cursor.getString(5);String deviceState=cursor.getString(6);
            String devid=cursor.getString(7);String mac2=cursor.getString(8);String masterMac=cursor.getString(9);String battery=cursor.getString(10);
            Device device=new Device();
            // setMasterId is never called here, because masterId is neither in the projection nor
            // in an argument. A returned Device's masterId is whatever Device holds by default.
            device.setDeviceId(deviceId);device.setRoomId(roomId);device.setDeviceName(deviceName);
            device.setDeviceType(deviceType);device.setDeviceIconType(deviceIconType);device.setIsOften(isOften);device.setDeviceState(deviceState);
            device.setDevid(devid);device.setMac(mac2);device.setMasterMac(masterMac);device.setBattery(battery);
            list.add(device);
        }
        cursor.close();
        db.close();
        return list;
    }
    /**
     * Filters on masterId, deviceType and deviceId at once and returns a list rather than one
     * Device. Callers must handle zero or several matches.
     */
    public List<Device> findOfDeviceId(String masterId,String deviceType,String deviceId){
        List<Device> list=new ArrayList<Device>();
        SQLiteDatabase db=helper.getReadableDatabase();
        Cursor cursor=db.query("deviceinfo",new String[]{"deviceId", "roomId","deviceName","deviceType","deviceIconType","isOften","deviceState","devid","mac","masterMac","battery"},
                "masterId=? and deviceType=? and deviceId=?",
                new String[]{masterId,deviceType,deviceId},null, null, null);
        while(cursor.moveToNext()){
            String deviceId2=cursor.getString(0);String roomId=cursor.getString(1);String deviceName=cursor.getString(2);
            String deviceType2=cursor.getString(3);String deviceIconType=cursor.getString(4);String isOften=cursor.getString(5);String deviceState=cursor.getString(6);
            String devid=cursor.getString(7);String mac=cursor.getString(8);String masterMac=cursor.getString(9);
            String battery=cursor.getString(10);
            Device device=new Device();
            device.setMasterId(masterId);device.setDeviceId(deviceId2);device.setRoomId(roomId);device.setDeviceName(deviceName);
            device.setDeviceType(deviceType2);device.setDeviceIconType(deviceIconType);device.setIsOften(isOften);device.setDeviceState(deviceState);
            device.setDevid(devid);device.setMac(mac);device.setMasterMac(masterMac);device.setBattery(battery);
            list.add(device);
        }
        cursor.close();
        db.close();
        return list;
    }
    /**
     * Looks devices up by devid within one master. More than one row can match, as
     * updateDevidToDeviceState also assumes.
     */
    public List<Device> findOfDevid(String masterId,String devid){
        List<Device> list=new ArrayList<Device>();
        SQLiteDatabase db=helper.getReadableDatabase();
        Cursor cursor=db.query("deviceinfo",new String[]{"deviceId", "roomId","deviceName","deviceType","deviceIconType","isOften","deviceState","devid","mac","masterMac","battery"},
                "masterId=? and devid=?",
                new String[]{masterId,devid},null, null, null);
        while(cursor.moveToNext()){
            String deviceId=cursor.getString(0);String roomId=cursor.getString(1);String deviceName=cursor.getString(2);
            String deviceType=cursor.getString(3);String deviceIconType=cursor.getString(4);String isOften=cursor.getString(5);String deviceState=cursor.getString(6);
            String devid2=cursor.getString(7);String mac=cursor.getString(8);String masterMac=cursor.getString(9);String battery=cursor.getString(10);
            Device device=new Device();
            device.setMasterId(masterId);device.setDeviceId(deviceId);device.setRoomId(roomId);device.setDeviceName(deviceName);
            device.setDeviceType(deviceType);device.setDeviceIconType(deviceIconType);device.setIsOften(isOften);device.setDeviceState(deviceState);
            device.setDevid(devid2);device.setMac(mac);device.setMasterMac(masterMac);device.setBattery(battery);
            list.add(device);
        }
        cursor.close();
        db.close();
        return list;
    }
    /**
     * 根据masterId,roomId,deviceType查询设备信息
     * @param masterId
     * @param roomId
     * @param deviceType
     * @return
     */
    public List<Device> findOfDeviceType(String masterId,String roomId,String deviceType){
        // The list starts empty and only grows inside the cursor loop, so the caller gets an empty
        // list, not null, when no row matches all three filters.
        List<Device> list=new ArrayList<Device>();
        SQLiteDatabase db=helper.getReadableDatabase();
        Cursor cursor=db.query("deviceinfo",new String[]{"deviceId", "roomId","deviceName","deviceType","deviceIconType","isOften","deviceState","devid","mac","masterMac","battery"},
                "masterId=? and roomId=? and deviceType=?",
                new String[]{masterId,roomId,deviceType},null, null, null);
        while(cursor.moveToNext()){
            String deviceId=cursor.getString(0);String roomId2=cursor.getString(1);String deviceName=cursor.getString(2);
            String deviceType2=cursor.getString(3);String deviceIconType=cursor.getString(4);String isOften=cursor.getString(5);String deviceState=cursor.getString(6);
            String devid=cursor.getString(7);String mac=cursor.getString(8);String masterMac=cursor.getString(9);String battery=cursor.getString(10);
            Device device=new Device();
            device.setMasterId(masterId);device.setDeviceId(deviceId);device.setRoomId(roomId2);device.setDeviceName(deviceName);
            device.setDeviceType(deviceType2);device.setDeviceIconType(deviceIconType);device.setIsOften(isOften);device.setDeviceState(deviceState);
            device.setDevid(devid);device.setMac(mac);device.setMasterMac(masterMac);device.setBattery(battery);
            list.add(device);
        }
        cursor.close();
        db.close();
        return list;
    }
    /**
     * Same filter as findOfmasterId but with no sort order. Here deviceType is read back from the
     * row instead of being taken from the argument.
     */
    public List<Device> findOfDeviceType2(String masterId,String deviceType){
        List<Device> list=new ArrayList<Device>();
        SQLiteDatabase db=helper.getReadableDatabase();
        Cursor cursor=db.query("deviceinfo",new String[]{"deviceId", "roomId","deviceName","deviceType","deviceIconType","isOften","deviceState","devid","mac","masterMac","battery"},
                "masterId=? and deviceType=?",
                new String[]{masterId,deviceType},null, null, null);
        while(cursor.moveToNext()){
            String deviceId=cursor.getString(0);String roomId2=cursor.getString(1);String deviceName=cursor.getString(2);
            String deviceType2=cursor.getString(3);String deviceIconType=cursor.getString(4);String isOften=cursor.getString(5);String deviceState=cursor.getString(6);
            String devid=cursor.getString(7);String mac=cursor.getString(8);String masterMac=cursor.getString(9);String battery=cursor.getString(10);
            Device device=new Device();
            device.setMasterId(masterId);device.setDeviceId(deviceId);device.setRoomId(roomId2);device.setDeviceName(deviceName);
            device.setDeviceType(deviceType2);device.setDeviceIconType(deviceIconType);device.setIsOften(isOften);device.setDeviceState(deviceState);
            device.setDevid(devid);device.setMac(mac);device.setMasterMac(masterMac);device.setBattery(battery);
            list.add(device);
        }
        cursor.close();
        db.close();
        return list;
    }
    /**
     * deviceName is matched exactly with "=", so a name that differs in any character finds
     * nothing.
     */
    public List<Device> findOfDeviceName(String masterId,String deviceName){
        List<Device> list=new ArrayList<Device>();
        SQLiteDatabase db=helper.getReadableDatabase();
        Cursor cursor=db.query("deviceinfo",new String[]{"deviceId", "roomId","deviceName","deviceType","deviceIconType","isOften","deviceState","devid","mac","masterMac","battery"},
                "masterId=? and deviceName=?",
                new String[]{masterId,deviceName},null, null, null);
        while(cursor.moveToNext()){
            // deviceName2 is the stored name. With the equality filter it always equals the
            // argument, but it is the value from the row that is copied into the Device.
            String deviceId=cursor.getString(0);String roomId=cursor.getString(1);String deviceName2=cursor.getString(2);
            String deviceType=cursor.getString(3);String deviceIconType=cursor.getString(4);String isOften=cursor.getString(5);String deviceState=cursor.getString(6);
            String devid=cursor.getString(7);String mac=cursor.getString(8);String masterMac=cursor.getString(9);String battery=cursor.getString(10);
            Device device=new Device();
            device.setMasterId(masterId);device.setDeviceId(deviceId);device.setRoomId(roomId);device.setDeviceName(deviceName2);
            device.setDeviceType(deviceType);device.setDeviceIconType(deviceIconType);device.setIsOften(isOften);device.setDeviceState(deviceState);
            device.setDevid(devid);device.setMac(mac);device.setMasterMac(masterMac);device.setBattery(battery);
            list.add(device);
        }
        cursor.close();
        db.close();
        return list;
    }
}
