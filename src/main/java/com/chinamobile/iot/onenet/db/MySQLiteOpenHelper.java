/*
 * Defines the app's local SQLite database file and its schema. The constructor fixes the file name
 * and the schema version, onCreate builds sixteen tables the first time the file is opened, and
 * onUpgrade adds one more table when an older stored version is found. DAO classes such as
 * ButtonDao construct this helper and open the database through it, so the tables below are the
 * columns those classes read and write.
 */
package com.chinamobile.iot.onenet.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.example.homeiot.utils.To;

public class MySQLiteOpenHelper extends SQLiteOpenHelper {

    /**
     * Only records the context, name and version; the file is not opened until a caller asks for a
     * readable or writable database, and each DAO builds its own instance.
     */
    public MySQLiteOpenHelper(Context context) {

        // Schema version is 1, so for an existing install onUpgrade runs only after this number is
        // raised; the null factory means the default cursor type is used.
        super(context, "singleapp.db", null, 1);
    }

    /**
     * SQLiteOpenHelper calls this only when the file has no stored version yet and runs it inside
     * a transaction, so an exception from any statement rolls back every table created before it.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        System.out.println("---------------singleapp.db 数据库被创建了");

        // Only _id is a key here; the id columns are plain text with no unique constraint, so the
        // same userId can appear on several rows, and SQLite does not enforce the varchar(20)
        // length.
        db.execSQL("create table userinfo (_id integer primary key autoincrement, userId varchar(20), masterId varchar(20),userName varchar(20),mobile varchar(20),oneNetUserId varchar(20),authority varchar(20),atPresent varchar(20))");
        System.out.println("---------------userinfo 数据表被创建了");

        db.execSQL("create table masterinfo (_id integer primary key autoincrement, masterId varchar(20),userId varchar(20), oneNetMasterId varchar(20),masterName varchar(20),onLine varchar(20),atPresent varchar(20),remark varchar(20),hardwareId varchar(20))");
        System.out.println("---------------masterinfo 数据表被创建了");

        // floorOrder is declared integer, so ordering by it compares numbers, whereas order
        // columns declared varchar in other tables get text affinity and sort as text, for example
        // "10" before "9".
        db.execSQL("create table floorinfo (_id integer primary key autoincrement,floorId varchar(20), floorName varchar(20),floorType varchar(20),masterId varchar(20),floorOrder integer,authority varchar(20))");
        System.out.println("---------------floorinfo 数据库被创建了");

        // roomOrder is likewise integer, and floorId holds the floor a room belongs to as a text
        // value, not a declared foreign key.
        db.execSQL("create table roominfo (_id integer primary key autoincrement,roomId varchar(20), roomName varchar(20),roomType varchar(20),masterId varchar(20),roomOrder integer,floorId varchar(20))");
        System.out.println("---------------roominfo 数据库被创建了");

        db.execSQL("create table deviceinfo (_id integer primary key autoincrement,masterId varchar(20), deviceId varchar(20),roomId varchar(20),deviceName varchar(20),deviceType varchar(20),deviceIconType varchar(20),isOften varchar(20),deviceState varchar(20),devid varchar(20),mac varchar(20),masterMac varchar(20),floorId varchar(20),battery varchar(20))");
        System.out.println("---------------deviceinfo 数据库被创建了");

        db.execSQL("create table devicekeyinfo (_id integer primary key autoincrement,masterId varchar(20), deviceId varchar(20),devid varchar(20),ch varchar(20),keyName varchar(20),keyIcon varchar(20),keyState varchar(20),keyOrder varchar(20),deviceType varchar(20),level varchar(20),dataid varchar(20))");
        System.out.println("---------------devicekeyinfo 数据库被创建了");

        db.execSQL("create table rfdeviceinfo (_id integer primary key autoincrement,masterId varchar(20), deviceId varchar(20),rfdeviceId varchar(20),dataId varchar(20),type varchar(20),name varchar(20),icon varchar(20),floorId varchar(20),roomId varchar(20),setting varchar(20),code varchar(20))");
        System.out.println("---------------rfdeviceinfo 数据库被创建了");

        db.execSQL("create table shortcatSceneinfo (_id integer primary key autoincrement,shortcatId varchar(20),userId varchar(20), masterId varchar(20),sceneId varchar(20),shortcatOrder varchar(20),type varchar(20),remark varchar(20))");
        System.out.println("---------------shortcatSceneinfo 数据库被创建了");

        db.execSQL("create table shortcatkeyinfo (_id integer primary key autoincrement,shortcatId varchar(20),userId varchar(20), masterId varchar(20),deviceId varchar(20),devid varchar(20),ch varchar(20),shortcatOrder varchar(20),type varchar(20),icon varchar(20),name varchar(20),area varchar(20),status varchar(20),remark varchar(20))");
        System.out.println("---------------shortcatkeyinfo 数据库被创建了");

        db.execSQL("create table rfdatalistinfo (_id integer primary key autoincrement,rfdataId varchar(20), masterId varchar(20),deviceId varchar(20),date varchar(20),time varchar(20),state varchar(20),rfDateOrder varchar(20),remark varchar(20))");
        System.out.println("---------------rfdatalistinfo 数据库被创建了");

        db.execSQL("create table sceneinfo (_id integer primary key autoincrement, masterId varchar(20),sceneId varchar(20),sceneIcon varchar(20),name varchar(20),cbMessage varchar(20),message varchar(20),enabled varchar(20),devId varchar(20),action varchar(20),condition varchar(20),remark varchar(20),floorId varchar(20),roomId varchar(20) )");
        System.out.println("---------------sceneinfo 数据库被创建了");

        // SQLite column names are case-insensitive, so queries may refer to DEV in any case.
        db.execSQL("create table sceneconinfo (_id integer primary key autoincrement, masterId varchar(20),sceneId varchar(20),conId varchar(20),DEV varchar(20),conName varchar(20),conState varchar(20))");
        System.out.println("---------------sceneconinfo 数据库被创建了");

        db.execSQL("create table sceneresultinfo (_id integer primary key autoincrement, masterId varchar(20),sceneId varchar(20),resultId varchar(20),DEV varchar(20),resultName varchar(20),resultState varchar(20),resultOrder varchar(20))");
        System.out.println("---------------sceneresultinfo 数据库被创建了");

        // This is the table ButtonDao uses; its four data columns match the parameters of
        // ButtonDao.add, and masterId plus buttonId together pick a row.
        db.execSQL("create table buttoninfo (_id integer primary key autoincrement, masterId varchar(20),buttonId varchar(20),buttonName varchar(20),usenow varchar(20))");
        System.out.println("---------------buttoninfo 数据库被创建了");

        db.execSQL("create table wifiinfo (_id integer primary key autoincrement, userId varchar(20),wifiName varchar(20),wifiPwd varchar(20),location varchar(20),remark varchar(20))");
        System.out.println("---------------wifiinfo 数据库被创建了");

        db.execSQL("create table scenedatalistinfo (_id integer primary key autoincrement,sceneId varchar(20), masterId varchar(20),date varchar(20),time varchar(20),state varchar(20),triggerWay varchar(20),triggerOrder varchar(20),remark varchar(20))");
        System.out.println("---------------scenedatalistinfo 数据库被创建了");

    }

    /**
     * Runs when the stored version is lower than the one passed to the constructor; the two
     * version numbers are only logged and do not change what is created.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        /**
         * 数据库版本更新时调用
         */
        To.log("数据库版本更新onUpgrade newVersion："+newVersion+" oldVersion:"+oldVersion);

        // Same columns as wifiinfo; since onCreate does not create this table, it exists only on
        // databases that went through onUpgrade.
        db.execSQL("create table newVersioninfo (_id integer primary key autoincrement, userId varchar(20),wifiName varchar(20),wifiPwd varchar(20),location varchar(20),remark varchar(20))");
        System.out.println("---------------newVersioninfo 数据库被创建了");

    }
}
