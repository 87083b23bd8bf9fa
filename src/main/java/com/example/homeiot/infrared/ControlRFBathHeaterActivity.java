/*
 * Drives one RF bath-heater sub-device, either sending each button's command to the server at once
 * or turning it into a scene entry that is returned to the caller. onCreate reads the intent
 * extras and stored preferences, then initdata fills device_mac, master_mac and rf_code from the
 * local DAOs. Every button handler builds a one-element commands array. In "normal" mode
 * editDeviceData POSTs it with the stored token. In the scene modes, aj2 calls sceneCmd directly
 * and the others open OnOrOfftunDialogActivity for request 4000; onActivityResult maps that choice
 * to a code and value, and sceneCmd returns them as JSON with result 1004.
 */
package com.example.homeiot.infrared;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.chinamobile.iot.onenet.db.dao.DeviceDao;
import com.chinamobile.iot.onenet.db.dao.RFDeviceDao;
import com.chinamobile.iot.onenet.db.domain.Device;
import com.chinamobile.iot.onenet.db.domain.RFDevice;
import com.example.homeiot.R;
import com.example.homeiot.global.GlobalConstants;
import com.example.homeiot.scene.OnOrOfftunDialogActivity;
import com.example.homeiot.utils.PrefUtils;
import com.example.homeiot.utils.To;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.entity.StringEntity;
import org.apache.http.protocol.HTTP;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ControlRFBathHeaterActivity extends Activity {
	/**
	 * Reset to empty after a control request succeeds.
	 */
	private String tempData = "";
	private String deviceId;
	/**
	 * "normal" sends commands immediately, "scene" and "updateScene" build scene entries. onCreate
	 * and initdata treat any value other than "normal" and "scene" as an update.
	 */
	private String flag;
	private TextView tv_titlename;
	private TextView tv_setting;
	private String setting;
	private String masterId;
	/**
	 * Kept as "1" and not read by the methods here.
	 */
	private String zip = "1";
	private String type;
	private String subDevice_mac, subDeviceType;
	private String master_mac,device_mac;
	/**
	 * Stays "0" unless the update branch in onCreate reads the "position" extra; sceneCmd returns
	 * it as "position".
	 */
	private String scenePosition = "0";
	private String devid;
	// 手机震动
	private Vibrator vibrator;
	/**
	 * Passed with repeat -1, so it waits 200 ms, vibrates 100 ms, and does not repeat.
	 */
	long[] pattern = { 200, 100 };
	private String stateName = "             ";

	private DeviceDao deviceDao;
	private List<Device> devices;
	private RFDeviceDao rfDeviceDao;
	private List<RFDevice> rfDevices;
	private String json;
	/**
	 * First matching RF row's setting.rf_code. It is null if no row matches or the setting fails
	 * to parse, and "" if the key is absent.
	 */
	private String rf_code;
	private String deviceName ;
	private String deviceIcon;
	private String token;
	private String userAuthority;
	private String onenetMasterIdAtPresent;
	/**
	 * deviceId when type is "26311", otherwise masterId; set once in onCreate.
	 */
	String tempMasterId;
	private JSONObject resultObj = null;
	private Thread mThread = null;
	/**
	 * Does nothing but sleep 3000 ms on whichever thread runs it.
	 */
	private Runnable mRunnable = new Runnable() {

		public void run() {
			try {
				Thread.sleep(3000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Added before setContentView so the layout is drawn under a see-through status bar.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		setContentView(R.layout.activity_control_bathheater);
		tv_setting = (TextView) findViewById(R.id.tv_setting);
		tv_titlename = (TextView) findViewById(R.id.tv_titlename);

		vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);

		/**
		 * 接受设备列表传过来的数据
		 */
		Intent intent = this.getIntent();
		// flag and deviceType must be present, because equals is called on both below and a
		// missing extra would throw NullPointerException.
		flag = intent.getStringExtra("flag");
		deviceId = intent.getStringExtra("deviceId");
		type = intent.getStringExtra("deviceType");
		subDevice_mac = intent.getStringExtra("rfdeviceid");
		deviceName = intent.getStringExtra("deviceName");
		subDeviceType = intent.getStringExtra("rfdeviceType");
		deviceIcon =intent.getStringExtra("deviceIcon");
		// The empty-string default leaves masterId as "" when no master has been chosen, and the
		// DAO lookups in initdata then query with "".
		masterId = PrefUtils.getString(getApplication(),
				"is_masterid_atpresent", "");
		// Preference value that initdata replaces when a local Device row matches.
		master_mac = PrefUtils.getString(getApplication(),"is_mastermac_atpresent","");

		tv_titlename.setText(deviceName);//设置头部文字信息

		/**
		 * normal:正常控制
		 * scene添加：场景添加控制
		 * updateScene ：场景更新控制
		 */
		if (flag.equals("normal")) {
			// Only normal mode hides the confirm label; both scene modes show it.
			tv_setting.setText("");
		} else if(flag.equals("scene")){
			tv_setting.setText("确定");
		}else{
			tv_setting.setText("确定");
			// The update branch alone reads these; json is parsed in initdata and position is
			// returned by sceneCmd.
			scenePosition = intent.getStringExtra("position");
			json=intent.getStringExtra("json");
		}
		
		/**
		 * 获取设备ID 
		 */
		if (type.equals("26311")) {
			// For type "26311" the device itself acts as master, so its own id is used.
			tempMasterId=deviceId;
		} else {
			tempMasterId =masterId;
		}
		
		// Called last because initdata relies on masterId, type, deviceId, flag and json being
		// set.
		initdata();
	}

	public void initdata() {
		// Falls back to "2" when no authority has been saved.
		userAuthority = PrefUtils.getString(getApplicationContext(),"is_user_authority", "2");
		onenetMasterIdAtPresent = PrefUtils.getString(getApplication(),	"is_onenetmasterid_atpresent", "");
		token = PrefUtils.getString(getApplication(),"is_user_token", "");
		To.log(deviceId+" "+type+" "+masterId);
		/**
		 * 从本地数据库获取子设备数据
		 */
		deviceDao = new DeviceDao(this);
		devices = new ArrayList<>();
		// device_mac is set only here. If no row matches it stays null, so editDeviceData and
		// sceneCmd get no parent MAC.
		devices.addAll(deviceDao.findOfDeviceId(masterId, type, deviceId));
		if (devices.size() > 0) {
			master_mac = devices.get(0).getMasterMac();
			device_mac = devices.get(0).getMac();
		}
		
		
		/**
		 * 数据的初始化
		 */
		rfDeviceDao = new RFDeviceDao(this);
		rfDevices = new ArrayList<>();
		// Looked up by master, parent device and the sub-device MAC from the intent; only the
		// first result is used.
		rfDevices.addAll(rfDeviceDao.findofrfdeviceId(masterId, deviceId,subDevice_mac));
		if (rfDevices.size() > 0) {
			// 数据库的setting字段的json对象
			try {
				rf_code = new JSONObject(rfDevices.get(0).getSetting())
						.optString("rf_code");
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}
		
		// Update mode parses the passed scene JSON. A missing or malformed "commands" array is
		// printed and skipped, so the screen still opens.
		if (!flag.equals("normal")&& !flag.equals("scene")) {
			/**
			 * 联动更新的数据源
			 */
			To.log("json:" + json);
			try {
				JSONObject jsonObject = new JSONObject(json);
				JSONArray jsonArray = new JSONArray(jsonObject.optString("commands"));
				int jsonArrayLength = jsonArray.length();
				To.log("jsonArrayLength:"+jsonArrayLength);
				for (int i = 0; i < jsonArrayLength; i++) {
					// Each command object is fetched but none of its fields are copied into this
					// activity's state.
					jsonArray.getJSONObject(i);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	
	
	}
	/**
	 * 获取设备数据
	 */
	public void getDeviceData(String device_mac) {
		// Sends a form-encoded POST with body "device_mac=<mac>" and the token header to the
		// status endpoint; the reply arrives later in the callback.
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams(HTTP.UTF_8);
		params.addHeader("token", token);
		params.setContentType("application/x-www-form-urlencoded");
		To.log("device_mac=" + device_mac);
		try {
			params.setBodyEntity(new StringEntity("device_mac="
					+ device_mac, HTTP.UTF_8));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		http.send(HttpRequest.HttpMethod.POST, GlobalConstants.URL_device_status, params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						To.tos(getApplicationContext(), "获取网络失败！");
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						To.log("result:" + result);
						try {
							JSONObject obj = new JSONObject(
									result);
							String code = obj
									.optString("code");
							String msg = obj.optString("msg");
							// Only code "200" counts as success. "data" holds an object whose
							// "result" value is parsed as an array of status objects.
							if (code.equals("200")) {
								JSONObject jsonObject = new JSONObject(obj.optString("data"));
								JSONArray jsonArray = new JSONArray(jsonObject.optString("result"));
							
								int jsonArrayLength = jsonArray.length();
								for (int i = 0; i < jsonArrayLength; i++) {
									jsonArray.getJSONObject(i);
								}
							} else {
								// Any other code shows the server's msg in a toast; a body that is
								// not JSON is only printed.
								To.tos(getApplicationContext(),"获取失败!" + msg);
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

				});
	}
    
	/**
	 * Sends commands as a JSON POST. The body addresses the field subDevice_mac; the device_mac
	 * argument appears only in the log line.
	 */
	public void editDeviceData(String device_mac,JSONArray commands) {
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams(HTTP.UTF_8);
		params.addHeader("token", token);
		params.setContentType("application/json");
		
		To.log("token="+token+"parent_mac="+device_mac+"subDevice_mac="+subDevice_mac+"&commands="+commands.toString());
		
		 // For example aj3 produces
		 // {"device_mac":"<subDevice_mac>","commands":[{"code":"hot_mode","value":2}]}.
		 JSONObject jsonObjectS = new JSONObject();
         try {
			jsonObjectS.put("device_mac", subDevice_mac);
			jsonObjectS.put("commands", commands);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		To.log(jsonObjectS.toString());
		try {
			params.setBodyEntity(new StringEntity(jsonObjectS.toString(), HTTP.UTF_8));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		// The call returns at once, so the caller cannot tell whether the command succeeded;
		// failures surface only as toasts.
		http.send(HttpRequest.HttpMethod.POST, GlobalConstants.URL_device_commands, params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						To.tos(getApplicationContext(), "控制命令网络失败！");
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						To.log("result:" + result);
						try {
							JSONObject obj = new JSONObject(
									result);
							String code = obj
									.optString("code");
							String msg = obj.optString("msg");
							if (code.equals("200")) {
								// Success changes no device state here; it only clears tempData.
								if (!tempData.equals("")) {
									tempData="";
								}
								
							} else {
								To.tos(getApplicationContext(),"控制失败!" + msg);
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

				});
	}

	

	/**
	 * 灯光
	 * 
	 * @param view
	 */
	@SuppressWarnings("deprecation")
	public void aj1OnClick(View view) {
		// Light button. Normal mode vibrates and sends onoff with value 2. Scene modes ignore this
		// array and ask the dialog for a state on channel "1", which onActivityResult maps back to
		// onoff.
		JSONArray arrayCommands = new JSONArray();
		JSONObject jsonObjectS = new JSONObject();
		int order = 2;
		try {
			jsonObjectS.put("code", "onoff");
			jsonObjectS.put("value", order);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		arrayCommands.put(jsonObjectS);
		if (flag.equals("normal")) {
			vibrator.vibrate(pattern, -1);/* 震动 */
			editDeviceData(device_mac, arrayCommands);
		} else if (flag.equals("scene")||flag.equals("updateScene")) {
			Intent intent = new Intent();
			intent.setClass(this, OnOrOfftunDialogActivity.class);
			intent.putExtra("flag", "13031");
			intent.putExtra("position", "-1");
			intent.putExtra("ch", "1");// 传通道
			// Request code 4000 is the only one onActivityResult handles.
			startActivityForResult(intent, 4000);
		}
	}

	/**
	 * 全关
	 * 
	 * @param view
	 */
	@SuppressWarnings("deprecation")
	public void aj2OnClick(View view) {
		// All-off sends code "off" with value 0. In scene modes it skips the dialog and returns
		// the scene entry directly through sceneCmd.
		int order = 0;
		JSONArray arrayCommands = new JSONArray();
		JSONObject jsonObjectS = new JSONObject();
		try {
			jsonObjectS.put("code", "off");
			jsonObjectS.put("value", order);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		arrayCommands.put(jsonObjectS);
		if (flag.equals("normal")) {
			vibrator.vibrate(pattern, -1);/* 震动 */
			editDeviceData(device_mac, arrayCommands);
		} else if (flag.equals("scene")||flag.equals("updateScene")) {
			// Passes the button's own label as the state text.
			sceneCmd("off", order, "全关");

		}
	}

	/**
	 * 制暖
	 * 
	 * @param view
	 */
	@SuppressWarnings("deprecation")
	public void aj3OnClick(View view) {
		// Heating button. Channel "3" maps back to hot_mode when the dialog returns.
		JSONArray arrayCommands = new JSONArray();
		JSONObject jsonObjectS = new JSONObject();
		int order = 2;
		try {
			jsonObjectS.put("code", "hot_mode");
			jsonObjectS.put("value", order);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		arrayCommands.put(jsonObjectS);
		if (flag.equals("normal")) {
			vibrator.vibrate(pattern, -1);/* 震动 */
			editDeviceData(device_mac, arrayCommands);
		} else if (flag.equals("scene")||flag.equals("updateScene")) {
			Intent intent = new Intent();
			intent.setClass(this, OnOrOfftunDialogActivity.class);
			intent.putExtra("flag", "13031");
			intent.putExtra("position", "-1");
			intent.putExtra("ch", "3");// 传通道
			startActivityForResult(intent, 4000);
		}
	}

	/**
	 * 通风
	 * 
	 * @param view
	 */
	@SuppressWarnings("deprecation")
	public void aj4OnClick(View view) {
		// Ventilation button. Channel "4" maps back to ventilate_mode.
		JSONArray arrayCommands = new JSONArray();
		JSONObject jsonObjectS = new JSONObject();
		int order = 2;
		try {
			jsonObjectS.put("code", "ventilate_mode");
			jsonObjectS.put("value", order);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		arrayCommands.put(jsonObjectS);
		if (flag.equals("normal")) {
			vibrator.vibrate(pattern, -1);/* 震动 */
			editDeviceData(device_mac, arrayCommands);
		} else if (flag.equals("scene")||flag.equals("updateScene")) {
			Intent intent = new Intent();
			intent.setClass(this, OnOrOfftunDialogActivity.class);
			intent.putExtra("flag", "13031");
			intent.putExtra("position", "-1");
			intent.putExtra("ch", "4");// 传通道
			startActivityForResult(intent, 4000);
		}
	}

	/**
	 * 杀菌
	 * 
	 * @param view
	 */
	@SuppressWarnings("deprecation")
	public void aj5OnClick(View view) {
		// Sterilise button. Channel "5" maps back to disinfect.
		JSONArray arrayCommands = new JSONArray();
		JSONObject jsonObjectS = new JSONObject();
		int order = 2;
		try {
			jsonObjectS.put("code", "disinfect");
			jsonObjectS.put("value", order);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		arrayCommands.put(jsonObjectS);
		if (flag.equals("normal")) {
			vibrator.vibrate(pattern, -1);/* 震动 */
			editDeviceData(device_mac, arrayCommands);
		} else if (flag.equals("scene")||flag.equals("updateScene")) {
			Intent intent = new Intent();
			intent.setClass(this, OnOrOfftunDialogActivity.class);
			intent.putExtra("flag", "13031");
			intent.putExtra("position", "-1");
			intent.putExtra("ch", "5");// 传通道
			startActivityForResult(intent, 4000);
		}
	}

	/**
	 * 吹风
	 * 
	 * @param view
	 */
	@SuppressWarnings("deprecation")
	public void aj6OnClick(View view) {
		// Blow button. Channel "6" maps back to fan_mode.
		JSONArray arrayCommands = new JSONArray();
		JSONObject jsonObjectS = new JSONObject();
		int order = 2;
		try {
			jsonObjectS.put("code", "fan_mode");
			jsonObjectS.put("value", order);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		arrayCommands.put(jsonObjectS);
		if (flag.equals("normal")) {
			vibrator.vibrate(pattern, -1);/* 震动 */
			editDeviceData(device_mac, arrayCommands);
		} else if (flag.equals("scene")||flag.equals("updateScene")) {
			Intent intent = new Intent();
			intent.setClass(this, OnOrOfftunDialogActivity.class);
			intent.putExtra("flag", "13031");
			intent.putExtra("position", "-1");
			intent.putExtra("ch", "6");// 传通道
			startActivityForResult(intent, 4000);
		}
	}

	/**
	 * 风速
	 * 
	 * @param view
	 */
	@SuppressWarnings("deprecation")
	public void aj7OnClick(View view) {
		// Fan-speed button. Channel "7" maps back to fan_speed, and the direct send always uses
		// value 2.
		JSONArray arrayCommands = new JSONArray();
		JSONObject jsonObjectS = new JSONObject();

		int order = 2;
		try {
			jsonObjectS.put("code", "fan_speed");
			jsonObjectS.put("value", order);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		arrayCommands.put(jsonObjectS);
		if (flag.equals("normal")) {
			vibrator.vibrate(pattern, -1);/* 震动 */
			editDeviceData(device_mac, arrayCommands);
		} else if (flag.equals("scene")||flag.equals("updateScene")) {
			Intent intent = new Intent();
			intent.setClass(this, OnOrOfftunDialogActivity.class);
			intent.putExtra("flag", "13031");
			intent.putExtra("position", "-1");
			intent.putExtra("ch", "7");// 传通道
			startActivityForResult(intent, 4000);
		}
	}

	/**
	 * 风摆
	 * 
	 * @param view
	 */
	@SuppressWarnings("deprecation")
	public void aj8OnClick(View view) {
		// Swing button. Channel "8" maps back to wind_pendulum.
		JSONArray arrayCommands = new JSONArray();
		JSONObject jsonObjectS = new JSONObject();

		int order = 2;
		try {
			jsonObjectS.put("code", "wind_pendulum");
			jsonObjectS.put("value", order);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		arrayCommands.put(jsonObjectS);
		if (flag.equals("normal")) {
			vibrator.vibrate(pattern, -1);/* 震动 */
			editDeviceData(device_mac, arrayCommands);
		} else if (flag.equals("scene")||flag.equals("updateScene")) {
			Intent intent = new Intent();
			intent.setClass(this, OnOrOfftunDialogActivity.class);
			intent.putExtra("flag", "13031");
			intent.putExtra("position", "-1");
			intent.putExtra("ch", "8");// 传通道
			startActivityForResult(intent, 4000);
		}
	}

	/**
	 * 场景控制
	 * 
	 * @param code
	 * @param value
	 */
	public void sceneCmd(String code, int value, String name) {
		// Wraps one code/value pair into a scene entry. The intent carries the display extras plus
		// a "json" extra describing the full target device. It always sends ch 1 whatever channel
		// the button used.
		JSONArray arrayCommands = new JSONArray();
		JSONObject jsonObjectS = new JSONObject();
		try {
			jsonObjectS.put("code", code);
			jsonObjectS.put("value", value);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		arrayCommands.put(jsonObjectS);
		Intent intent = new Intent();
		intent.putExtra("masterId", masterId);
		intent.putExtra("position", scenePosition);
		intent.putExtra("deviceId", deviceId);
		intent.putExtra("name", deviceName);
		intent.putExtra("ch", "1");
		intent.putExtra("icon",deviceIcon);
		intent.putExtra("state", name);
		// Type "26311" only shows a toast. The activity stays open and sets no result, so no scene
		// entry is returned.
		if (type.equals("26311")) {
			To.tos(getApplicationContext(),"开发中...");
		} else {
			intent.putExtra("type", type);
			JSONObject jsonObjectScene = new JSONObject();
			try {
				jsonObjectScene.put("master_mac", master_mac);
				jsonObjectScene.put("parent_mac", device_mac);
				jsonObjectScene.put("device_mac", subDevice_mac);
				jsonObjectScene.put("rf_code", rf_code);
				// Both device types are sent as numbers converted from the string extras; "type"
				// is the RF sub-device type and "type2" the parent device type.
				jsonObjectScene.put("type",To.strNumToIntNum(subDeviceType));
				jsonObjectScene.put("type2", To.strNumToIntNum(type));
				jsonObjectScene.put("devicename", deviceName);
				jsonObjectScene.put("icon1", deviceIcon);
				jsonObjectScene.put("ch", 1);
				jsonObjectScene.put("statestr", name);
				jsonObjectScene.put("commands", arrayCommands);
				// Fixed protocol fields attached to every scene entry.
				jsonObjectScene.put("protocol_version", "1.0.0");
				jsonObjectScene.put("cmd", "control");
			} catch (JSONException e) {
				e.printStackTrace();
			}

			String json = jsonObjectScene.toString();
			intent.putExtra("json", json);
			// Result 1004 with finish() hands the intent back to the caller that started this
			// screen for a result.
			setResult(1004, intent);
			finish();

		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a 1001 result from the state dialog is handled. That result must include order,
		// state and ch, because equals is called on order and ch.
		if (requestCode == 4000) {
			if (resultCode == 1001) {
				String order = data.getStringExtra("order");
				String state = data.getStringExtra("state");
				String ch = data.getStringExtra("ch");// 通道
				String code = "";
				// order "1" gives 1, "2" gives 0, and "3" or any other value leaves the default 2.
				// For example order "2" with ch "3" becomes hot_mode with value 0.
				int value=2;
				if(order.equals("1")){
					value=1;
				}else if(order.equals("2")){
					value=0;
				}else if(order.equals("3")){
					value=2;
				}
				// The channel picks the command code and prefixes the state with the feature
				// label. An unknown channel leaves code "" and the state unprefixed, and both are
				// still passed on.
				if (ch.equals("1")) {
					state = "灯光 " + state;
					code = "onoff";
				} else if (ch.equals("3")) {
					state = "制暖 " + state;
					code = "hot_mode";
				} else if (ch.equals("4")) {
					state = "通风 " + state;
					code = "ventilate_mode";
				} else if (ch.equals("5")) {
					state = "杀菌 " + state;
					code = "disinfect";
				} else if (ch.equals("6")) {
					state = "吹风 " + state;
					code = "fan_mode";
				} else if (ch.equals("7")) {
					// This label has two spaces before the state, unlike the others.
					state = "风速  " + state;
					code = "fan_speed";
				} else if (ch.equals("8")) {
					state = "风摆 " + state;
					code = "wind_pendulum";
				} 
				sceneCmd(code, value, state);
			}

		}
	}

	public void settingOnClick(View view) {
		if (flag.equals("normal")) {

		} else {

		}

	}

	/**
	 * 返回按钮 返回上一级
	 * 
	 * @param view
	 */
	public void back(View view) {
		// Finishes without setting a result unless sceneCmd already set one, so in that case the
		// caller receives a cancelled result.
		finish();
	}

}
