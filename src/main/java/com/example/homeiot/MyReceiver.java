/*
 * Handles JPush custom-message broadcasts: parses the message JSON, updates device, device-key and
 * scene rows in the local database, and re-broadcasts a flag on
 * "com.example.communication.RECEIVER" so that open screens can refresh. Messages are routed first
 * by cmd, then by whether onenetid matches a stored master, then by a type code. The DAOs and
 * lists are rebuilt on each message, while the single intent1 is reused, so a later broadcast
 * still carries extras put by an earlier one unless they are overwritten.
 */
package com.example.homeiot;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.chinamobile.iot.onenet.db.dao.DeviceDao;
import com.chinamobile.iot.onenet.db.dao.DeviceKeyDao;
import com.chinamobile.iot.onenet.db.dao.MasterDao;
import com.chinamobile.iot.onenet.db.dao.SceneDao;
import com.chinamobile.iot.onenet.db.domain.Device;
import com.chinamobile.iot.onenet.db.domain.DeviceKey;
import com.chinamobile.iot.onenet.db.domain.Master;
import com.chinamobile.iot.onenet.db.domain.Scene;
import com.example.homeiot.utils.PrefUtils;
import com.example.homeiot.utils.To;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyReceiver extends BroadcastReceiver {
	/**
	 * One shared Intent for every outgoing broadcast; extras accumulate on it rather than being
	 * cleared between sends.
	 */
	private Intent intent1 = new Intent("com.example.communication.RECEIVER");

	private MasterDao masterDao;
	private List<Master> masters;
	
	private DeviceDao deviceDao;
	private List<Device> devices;
	private DeviceKeyDao deviceKeyDao;
	private List<DeviceKey> deviceKeys;
	
	private SceneDao sceneDao;
	private List<Scene> scenes;

	public MyReceiver() {

	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Only the custom-message action is handled; any other JPush action reaching this receiver
		// is ignored.
		if (intent.getAction().equals("cn.jpush.android.intent.MESSAGE_RECEIVED")) {
			Bundle bundle = intent.getExtras();
			String title = bundle.getString("cn.jpush.android.TITLE");
			String message = bundle.getString("cn.jpush.android.MESSAGE");
			To.log("--->开始接收极光推送:" + title + " message:" + message);
			deviceStateChange(context, message);
		}
	}

	public void deviceStateChange(Context context, String message) {
		To.log("解析极光数据");
		masterDao = new MasterDao(context);
		deviceDao = new DeviceDao(context);
		deviceKeyDao = new DeviceKeyDao(context);
		devices = new ArrayList<Device>();
		masters = new ArrayList<Master>();
		deviceKeys = new ArrayList<DeviceKey>();
		
		sceneDao = new SceneDao(context);
		scenes = new ArrayList<Scene>();
		
		// Defaults to the master id saved in preferences; it is used as-is for set_device_status
		// and for the unmatched-onenetid branch, and it is replaced when onenetid matches a stored
		// master.
		String masterId = PrefUtils.getString(context, "is_masterid_atpresent", "");
		
		// 解析极光推送收到的数据
		try {
			JSONObject dataObj = new JSONObject(message);
			// Messages without an onenetid key are dropped with no update and no broadcast.
			if (dataObj.has("onenetid")) {
				String onenetid = dataObj.optString("onenetid");
				String cmd = dataObj.optString("cmd");
				if (cmd.equals("set_device_status")) {
					JSONArray statusDataAry = dataObj.getJSONArray("data");
					// Only the first element of data is applied. For example, with data
					// [{"status":"1","mac":"AA"},{"status":"0","mac":"BB"}], only AA is set to
					// "1".
					if (statusDataAry.length() > 0) {
						JSONObject statusDataObj = statusDataAry.getJSONObject(0);
						String deviceState = statusDataObj.optString("status");
						String mac = statusDataObj.optString("mac");
						
						int xt = deviceDao.updateStateForMac(masterId, mac, deviceState); // 修改数据库
						To.log("deviceState:"+deviceState+" mac:"+mac+" xt:"+xt);
						
				    	intent1.putExtra("flag", "jiguangtuisong-mainfragment-s");
				    	context.sendBroadcast(intent1);
				    	
					}
				} else {
					// 获取主机
					masters.addAll(masterDao.findOfOnenetId(onenetid));
					if (masters.size() > 0) {
						masterId = masters.get(0).getMasterId();
						if(cmd.equals("report_trigger_status")){
							String type = dataObj.optString("type");
							if (type.equals("31011")) {
								String devid = dataObj.optString("devid");
								String sta = dataObj.optString("sta");

								// 修改本地数据库scene
								scenes.addAll(sceneDao.findOfDevid(masterId, devid));
								// Only the first scene bound to devid under this master has its
								// enabled value set to sta.
								if (scenes.size() > 0) {
									String sceneId = scenes.get(0).getSceneId();
									sceneDao.updateEnabled(masterId, sceneId, sta);
									
									intent1.putExtra("flag", "EditDevice-MainSceneFragment-s");
									context.sendBroadcast(intent1);
								}
							}
							
						} else {

							String type = dataObj.optString("type");
							// A 20911 message also appears in the level branch below and reaches
							// the final broadcast, so one message can produce up to three
							// broadcasts.
							if (type.equals("20911")) {
								intent1.putExtra("flag", "jiguangtuisong-UPDATA-DEVICE");
								context.sendBroadcast(intent1);
							}
							String devid = dataObj.optString("devid");
							String ch = dataObj.optString("ch");
							// optInt yields 0 when value is missing or not numeric.
							int value = dataObj.optInt("value");

							if (type.equals("25711")) { // 温湿度
								// For 25711, values 0 and 1 are skipped; any other value, such as
								// 235, is stored as the string "235", and only when a key for that
								// devid and ch exists.
								if (value == 0 || value == 1) {
								} else {
									To.log("type.equals(25711)");
									
									deviceKeys.addAll(deviceKeyDao.findOfDevidCh(masterId, devid, ch));
									if (deviceKeys.size() > 0) {
										deviceKeyDao.updateDevidToState(masterId, devid, ch, value + "");
										intent1.putExtra("flag", "jiguangtuisong-TempHumDataList-s");
										intent1.putExtra("ch", ch);
										context.sendBroadcast(intent1);
									}
								}
							} else if (type.equals("25111") || type.equals("25211") || type.equals("25311")
									|| type.equals("25411") || type.equals("25511") || type.equals("25611")) {
								// For 25211 a timestamp, if present, replaces value; for every
								// type in this group the state is written to channel "1" whatever
								// ch the message carries.
								if (type.equals("25211") && dataObj.has("timestamp")) {
									value = dataObj.optInt("timestamp");
								}
								deviceKeyDao.updateDevidToState(masterId, devid, "1", value + "");
								
								
							} else if (type.equals("20111") || type.equals("20121") || type.equals("20131")
									|| type.equals("20141") || type.equals("20811") || type.equals("20821")
									|| type.equals("20831")) {
								deviceKeyDao.updateDevidToState(masterId, devid, ch, value + "");
								
								intent1.putExtra("flag", "jiguangtuisong-contorlActivity-s");
								context.sendBroadcast(intent1);
								
							} else if (type.equals("20211") || type.equals("20221") || type.equals("20311")
									|| type.equals("20321") || type.equals("20411") || type.equals("20511")
									|| type.equals("20611") || type.equals("20911")) {
								// The level is written and the broadcast sent only when the
								// message has a "level" key.
								if(dataObj.has("level")){
									int level=dataObj.optInt("level");
									deviceKeyDao.updateDevidTolevel(masterId, devid, ch, level+"");
									
									intent1.putExtra("flag", "jiguangtuisong-contorlActivity-curtain-s");
									context.sendBroadcast(intent1);
								}
								
							} else if (type.equals("25911")) { // 门锁警示信息
								intent1.putExtra("flag", "jiguangtuisong-lock-s");
								intent1.putExtra("jiguangMessage", message);
								context.sendBroadcast(intent1);

							} else if (type.equals("22111")) { // RF学习指令
								String cmd1=dataObj.optString("cmd");
								if(cmd1.equals("report_infrared_learn_result")){
									intent1.putExtra("flag", "jiguangtuisong-learn-RF");
									intent1.putExtra("jiguangMessage", message);
									context.sendBroadcast(intent1);
								}
							}else if (type.equals("34101")) { 										//在线音乐
								intent1.putExtra("flag", "jiguangtuisong-music-s");
								intent1.putExtra("musicInfo", message);
								context.sendBroadcast(intent1);
							}
							
							// Sent for every message that reaches this branch, carrying the raw
							// message. Because intent1 is reused, extras put earlier, such as ch
							// or musicInfo, ride along with it.
							intent1.putExtra("flag", "jiguangtuisong-mainfragment-s");
							intent1.putExtra("jiguangMessage", message);
							context.sendBroadcast(intent1);
						}
					} else {
						// No stored master matches the onenetid, so the device is looked up by mac
						// and the preference master id is used.
						if (dataObj.has("type")) {
							String type = dataObj.optString("type");
							String devid = dataObj.optString("devid");
							String ch = dataObj.optString("ch");
							String mac = dataObj.optString("mac");
							if (type.equals("20831")) {
								devices.addAll(deviceDao.findMac(mac));
								if (devices.size() > 0) {
									if (dataObj.has("value")) {
										String value = dataObj.optString("value");
										// The state is written for the first device matching mac,
										// on channel "1"; upType tells receivers whether a value
										// was present.
										deviceKeyDao.updateState(masterId, devices.get(0).getDeviceId(), "1", value);
										
										intent1.putExtra("upType", "value");
									}else{
										intent1.putExtra("upType", "other");
									}
									
									intent1.putExtra("flag", "jiguangtuisong-mainfragment-s");
									context.sendBroadcast(intent1);
								}
							} else if (type.equals("26211")) {
								
								devices.addAll(deviceDao.findMac(mac));
								if (devices.size() > 0) {
									String level=dataObj.optString("level");
									// devid and ch from the message are replaced by the matched
									// device's devid and channel "1" before the level is stored.
									devid=devices.get(0).getDevid();
									ch="1";
									To.log("level:"+level+" devid:"+devid+" ch:"+ch);
									deviceKeyDao.updateDevidTolevel(masterId, devid, ch, level);
									intent1.putExtra("flag", "jiguangtuisong-mainfragment-s");
									context.sendBroadcast(intent1);
								}
								
							} else if (type.equals("26311")) { // RF学习指令
								String cmd1=dataObj.optString("cmd");
								if(cmd1.equals("report_infrared_learn_result")){
									intent1.putExtra("flag", "jiguangtuisong-learn-RF");
									intent1.putExtra("jiguangMessage", message);
									context.sendBroadcast(intent1);
								}
							}
						}
					}
				}
			}
		} catch (JSONException e) {
			// A JSON error is only logged; database updates made before the failing call stay in
			// place, and no broadcast is sent afterward.
			To.log("极光数据解析错误");
			e.printStackTrace();
		}
	}
}
