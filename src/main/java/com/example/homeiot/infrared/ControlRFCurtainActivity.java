/*
 * Screen for sending open, stop and close commands to an RF curtain sub-device, either straight to
 * the server or packed as a scene step handed back to the caller. onCreate reads the intent extras
 * and preferences and picks a forced channel (rf_ch) from the stored RF device setting or from the
 * checkboxes, then initdata looks up the parent device's MACs in the local database. Each button
 * builds a one-command JSON array whose channel mask comes from getCh. With flag "normal"
 * editDeviceData POSTs the array; with "scene" or "updateScene" sceneCmd returns it through
 * setResult(1004) and closes the screen.
 */
package com.example.homeiot.infrared;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chinamobile.iot.onenet.db.dao.DeviceDao;
import com.chinamobile.iot.onenet.db.dao.RFDeviceDao;
import com.chinamobile.iot.onenet.db.domain.Device;
import com.chinamobile.iot.onenet.db.domain.RFDevice;
import com.example.homeiot.R;
import com.example.homeiot.global.GlobalConstants;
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

public class ControlRFCurtainActivity extends Activity {

	private TextView tv_titlename;
	private TextView tv_setting;

	private TextView tv_message;
	long[] pattern = { 200, 100 };
	private Vibrator vibrator;
	private String flag;
	private String masterId;
	private String master_mac;
	private String device_mac;
	private String deviceId;
	private String subDevice_mac;
	private String subDeviceType;
	private String deviceName;
	private String deviceIcon;
	private String type;
	private LinearLayout ll_td;
	private RFDeviceDao rfDeviceDao;

	private List<RFDevice> rfDevices;
	private String userAuthority;
	private String onenetMasterIdAtPresent;
	private String token;

	private DeviceDao deviceDao;
	private List<Device> devices;
	private JSONObject resultObj = null;
	/**
	 * Set to 1 while a control request is in flight and reset to 0 when it succeeds or fails.
	 */
	private int intflagtxz = 0;

	private String json;
	private Thread mThread = null;
	private String zip = "1";
	/**
	 * Cleared after a control request returns code "200", when it is not already empty.
	 */
	private String tempData = "";
	private String stateName = "             ";
	/**
	 * Defaults to "0" and is replaced by the "position" extra only when flag is neither "normal"
	 * nor "scene"; sceneCmd passes it back to the caller.
	 */
	private String scenePosition = "0";
	private CheckBox cb_1, cb_2, cb_3, cb_4, cb_5, cb_6, cb_7, cb_8;
	private String devid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		setContentView(R.layout.activity_control_curtains);
		ll_td = (LinearLayout) findViewById(R.id.ll_td);
		tv_setting = (TextView) findViewById(R.id.tv_setting);
		tv_titlename = (TextView) findViewById(R.id.tv_titlename);
		tv_message = (TextView) findViewById(R.id.tv_message);
		cb_1 = (CheckBox) findViewById(R.id.cb_1);
		cb_2 = (CheckBox) findViewById(R.id.cb_2);
		cb_3 = (CheckBox) findViewById(R.id.cb_3);
		cb_4 = (CheckBox) findViewById(R.id.cb_4);
		cb_5 = (CheckBox) findViewById(R.id.cb_5);
		cb_6 = (CheckBox) findViewById(R.id.cb_6);
		cb_7 = (CheckBox) findViewById(R.id.cb_7);
		cb_8 = (CheckBox) findViewById(R.id.cb_8);

		vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		Intent intent = getIntent();
		flag = intent.getStringExtra("flag");
		deviceId = intent.getStringExtra("deviceId");
		type = intent.getStringExtra("deviceType");

		subDevice_mac = intent.getStringExtra("rfdeviceid");
		deviceName = intent.getStringExtra("deviceName");
		subDeviceType = intent.getStringExtra("rfdeviceType");
		deviceIcon = intent.getStringExtra("deviceIcon");
		// masterId comes from preferences rather than the intent, and is the key for both the RF
		// device and the device database lookups.
		masterId = PrefUtils.getString(getApplication(), "is_masterid_atpresent", "");
		master_mac = PrefUtils.getString(getApplication(), "is_mastermac_atpresent", "");
		tv_titlename.setText(deviceName);
		// The extras "rfdeviceType", "flag" and "deviceType" must be present, because equals is
		// called on them directly here and below. For type "13021" the ll_td layout is hidden and
		// the channel comes from the "ch" key of the first stored RF device's setting JSON. If no
		// record matches, or the JSON fails to parse, rf_ch keeps its initial value of 1.
		if (subDeviceType.equals("13021")) {
			ll_td.setVisibility(View.GONE);
			rfDeviceDao = new RFDeviceDao(this);
			rfDevices = new ArrayList<RFDevice>();
			rfDevices.addAll(rfDeviceDao.findofrfdeviceId(masterId, deviceId, subDevice_mac));
			To.log("subDevice_mac:" + subDevice_mac);
			if (rfDevices.size() > 0) {
				try {
					To.log("rf_ch:" + rfDevices.get(0).getRfdeviceId() + "rf_ch:" + rfDevices.get(0).getName()
							+ "rf_ch:" + rfDevices.get(0).getType() + "rf_ch:" + rfDevices.get(0).getSetting());
					JSONObject jsonObject = new JSONObject(rfDevices.get(0).getSetting());
					rf_ch = To.strNumToIntNum(jsonObject.optString("ch"));
					To.log("rf_ch:" + rf_ch);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} else {
			// With rf_ch at 0, no channel is forced in getCh, and checking cb_1 gives a default
			// mask of 1.
			rf_ch = 0; // 通道全由勾选决定
			cb_1.setChecked(true);
		}
		// "normal" keeps the direct-control layout. Every other flag shows tv_message and relabels
		// tv_setting, and a flag other than "scene" also loads the position and the existing scene
		// JSON being edited.
		if (flag.equals("normal")) {

		} else if (flag.equals("scene")) {
			tv_message.setVisibility(View.VISIBLE);
			tv_setting.setText("确定");
		} else {
			tv_message.setVisibility(View.VISIBLE);
			tv_setting.setText("确定");
			scenePosition = intent.getStringExtra("position");
			json = intent.getStringExtra("json");

		}
		if (type.equals("26311")) {
			tempMasterId = deviceId;
		} else {
			tempMasterId = masterId;
		}
		initdata();

	}

	String tempMasterId;

	public void initdata() {
		userAuthority = PrefUtils.getString(getApplicationContext(), "is_user_authority", "2");
		onenetMasterIdAtPresent = PrefUtils.getString(getApplication(), "is_onenetmasterid_atpresent", "");
		token = PrefUtils.getString(getApplication(), "is_user_token", "");
		To.log(deviceId + " " + type + " " + masterId);
		deviceDao = new DeviceDao(this);
		devices = new ArrayList<Device>();
		// The first matching device overrides the preference value of master_mac and supplies
		// device_mac. If nothing matches, device_mac stays null, and that null is what the button
		// handlers pass on as the parent MAC.
		devices.addAll(deviceDao.findOfDeviceId(masterId, type, deviceId));
		if (devices.size() > 0) {
			master_mac = devices.get(0).getMasterMac();
			device_mac = devices.get(0).getMac();
		}
		// Runs only when editing an existing scene entry. A malformed json extra only prints the
		// JSONException, so the screen still opens.
		if (!flag.equals("normal") && !flag.equals("scene")) {
			To.log("json:" + json);
			try {
				JSONObject jsonObject = new JSONObject(json);
				JSONArray jsonArray;

				jsonArray = new JSONArray(jsonObject.optString("commands"));

				int jsonArrayLength = jsonArray.length();
				To.log("jsonArrayLength:" + jsonArrayLength);
				for (int i = 0; i < jsonArrayLength; i++) {
					JSONObject jsonObjectCommands = jsonArray.getJSONObject(i);

				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

	}

	/**
	 * POSTs a form-encoded body "device_mac=<mac>" with the token header to the status URL. On
	 * code "200" it parses data.result as an array of objects; any other code shows a toast with
	 * the server's msg.
	 */
	public void getDeviceData(String device_mac) {
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams(HTTP.UTF_8);
		params.addHeader("token", token);
		params.setContentType("application/x-www-form-urlencoded");
		To.log("device_mac=" + device_mac);
		try {
			params.setBodyEntity(new StringEntity("device_mac=" + device_mac, HTTP.UTF_8));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		httpUtils.send(HttpRequest.HttpMethod.POST, GlobalConstants.URL_device_status, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				To.log("result:" + result);
				try {
					JSONObject jsonObject = new JSONObject(result);
					String code = jsonObject.optString("code");
					String msg = jsonObject.optString("msg");
					if (code.equals("200")) {
						JSONObject jsonObject2 = new JSONObject(jsonObject.optString("data"));
						JSONArray jsonArray;

						jsonArray = new JSONArray(jsonObject2.optString("result"));

						int jsonArrayLength = jsonArray.length();
						for (int i = 0; i < jsonArrayLength; i++) {
							JSONObject jsonObjectResult = jsonArray.getJSONObject(i);

						}

					} else {
						To.tos(getApplicationContext(), "获取失败!" + msg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				To.tos(getApplicationContext(), "获取网络失败！");

			}
		});
	}

	/**
	 * Sends commands as a JSON body with the token header. For example, for type "13011" the body
	 * is
	 * {"parent_mac":"<device_mac>","device_mac":"<subDevice_mac>","commands":[{"code":"control","value":"open","ch":1}]},
	 * while for other types parent_mac is left out.
	 */
	public void editDeviceData(String device_mac, JSONArray commands) {
		intflagtxz = 1;
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams(HTTP.UTF_8);
		params.addHeader("token", token);
		params.setContentType("application/json");
		To.log("token=" + token + "parent_mac=" + device_mac + "subDevice_mac=" + subDevice_mac + "&commands="
				+ commands.toString());
		JSONObject jsonObjectCommand = new JSONObject();
		try {
			if (subDeviceType.equals("13011")) {
				jsonObjectCommand.put("parent_mac", device_mac);
			}
			jsonObjectCommand.put("device_mac", subDevice_mac);
			jsonObjectCommand.put("commands", commands);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		To.log(jsonObjectCommand.toString());
		try {
			params.setBodyEntity(new StringEntity(jsonObjectCommand.toString(), HTTP.UTF_8));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		httpUtils.send(HttpRequest.HttpMethod.POST, GlobalConstants.URL_device_commands, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				To.log("result:" + result);
				intflagtxz = 0;
				try {
					JSONObject jsonObject = new JSONObject(result);
					String code = jsonObject.optString("code");
					String msg = jsonObject.optString("msg");
					// Only code "200" counts as success; any other code shows a toast with the
					// server's msg, and a body that is not JSON is only logged.
					if (code.equals("200")) {
						if (!tempData.equals("")) {
							tempData = "";

						}
					} else {
						To.tos(getApplicationContext(), "控制失败!" + msg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				To.tos(getApplicationContext(), "控制命令网络失败！");
				intflagtxz = 0;
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Forced channel number from 1 to 8, whose bit getCh sets even when its checkbox is unchecked;
	 * 0, or any value outside 1 to 8, forces no bit.
	 */
	private int rf_ch = 1;

	// Builds an 8-bit channel mask (cb_8 is the highest bit, cb_1 the lowest)
	public int getCh() {
		// Each checked box, or a match with rf_ch, replaces one character of the string, and the
		// string is then parsed as base 2. For example, rf_ch 3 with cb_1 checked gives
		// "00000101", which is 5. With no box checked and rf_ch 0 the result is 0, and with all
		// boxes checked it is 255.
		String str = "00000000";
		if (cb_8.isChecked() || rf_ch == 8) {
			str = "1" + str.substring(1, 8);
		}
		if (cb_7.isChecked() || rf_ch == 7) {
			str = str.substring(0, 1) + "1" + str.substring(2, 8);
		}
		if (cb_6.isChecked() || rf_ch == 6) {
			str = str.substring(0, 2) + "1" + str.substring(3, 8);
		}
		if (cb_5.isChecked() || rf_ch == 5) {
			str = str.substring(0, 3) + "1" + str.substring(4, 8);
		}
		if (cb_4.isChecked() || rf_ch == 4) {
			str = str.substring(0, 4) + "1" + str.substring(5, 8);
		}
		if (cb_3.isChecked() || rf_ch == 3) {
			str = str.substring(0, 5) + "1" + str.substring(6, 8);
		}
		if (cb_2.isChecked() || rf_ch == 2) {
			str = str.substring(0, 6) + "1" + str.substring(7, 8);
		}
		if (cb_1.isChecked() || rf_ch == 1) {
			str = str.substring(0, 7) + "1";
		}
		To.log("str:" + str);
		int ch = Integer.parseInt(str, 2);
		To.log("ch:" + ch);
		return ch;
	}

	/**
	 * Sends "open" for the channels in the mask. With "normal" the command goes to the server at
	 * once; with "scene" or "updateScene" it is returned as a scene step labelled "开启". Any other
	 * flag does nothing.
	 */
	public void modelOnClick(View view) {
		JSONArray arrayCommands = new JSONArray();
		JSONObject jsonObjectCommand = new JSONObject();
		try {
			jsonObjectCommand.put("code", "control");
			jsonObjectCommand.put("value", "open");
			jsonObjectCommand.put("ch", getCh());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		arrayCommands.put(jsonObjectCommand);
		if (flag.equals("normal")) {
			editDeviceData(device_mac, arrayCommands);

		} else if (flag.equals("scene") || flag.equals("updateScene")) {
			sceneCmd("开启", arrayCommands.toString());

		}

	}

	/**
	 * Same path as modelOnClick, but with value "stop" and scene label "暂停".
	 */
	public void tempOnClick(View view) {
		JSONArray arrayCommands = new JSONArray();
		JSONObject jsonObjectCommand = new JSONObject();
		try {
			jsonObjectCommand.put("code", "control");
			jsonObjectCommand.put("value", "stop");
			jsonObjectCommand.put("ch", getCh());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		arrayCommands.put(jsonObjectCommand);
		if (flag.equals("normal")) {
			editDeviceData(device_mac, arrayCommands);

		} else if (flag.equals("scene") || flag.equals("updateScene")) {
			sceneCmd("暂停", arrayCommands.toString());

		}
	}

	/**
	 * Same path as modelOnClick, but with value "close" and scene label "关闭".
	 */
	public void windpowerOnClick(View view) {
		JSONArray arrayCommands = new JSONArray();
		JSONObject jsonObjectCommand = new JSONObject();
		try {
			jsonObjectCommand.put("code", "control");
			jsonObjectCommand.put("value", "close");
			jsonObjectCommand.put("ch", getCh());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		arrayCommands.put(jsonObjectCommand);
		if (flag.equals("normal")) {
			editDeviceData(device_mac, arrayCommands);

		} else if (flag.equals("scene") || flag.equals("updateScene")) {
			sceneCmd("关闭", arrayCommands.toString());

		}
	}

	/**
	 * Packs the command array and device identity into the result intent. The intent's "ch" extra
	 * and the scene's "ch" field are fixed at 1, while the real channel mask stays inside each
	 * command.
	 */
	public void sceneCmd(String state, String cmd) {
		Intent intent = new Intent();
		intent.putExtra("masterId", masterId);
		intent.putExtra("position", scenePosition);
		intent.putExtra("deviceId", deviceId);
		intent.putExtra("name", deviceName);
		intent.putExtra("ch", "1");
		intent.putExtra("icon", deviceIcon);
		intent.putExtra("state", state);
		// Type "26311" only shows a toast and returns, so the screen stays open and no result is
		// set.
		if (type.equals("26311")) {
			To.tos(getApplicationContext(), "开发中...");
			return;
		} else {
			intent.putExtra("type", type);
			JSONObject jsonOjectScene = new JSONObject();
			try {
				JSONArray arrayCommands = new JSONArray(cmd);
				jsonOjectScene.put("master_mac", master_mac);
				jsonOjectScene.put("parent_mac", device_mac);
				jsonOjectScene.put("device_mac", subDevice_mac);
				jsonOjectScene.put("type", To.strNumToIntNum(subDeviceType));
				jsonOjectScene.put("type2", To.strNumToIntNum(type));
				jsonOjectScene.put("devicename", deviceName);
				jsonOjectScene.put("icon1", deviceIcon);
				jsonOjectScene.put("ch", 1);
				jsonOjectScene.put("statestr", state);
				jsonOjectScene.put("commands", arrayCommands);
				jsonOjectScene.put("protocol_version", "1.0.0");
				jsonOjectScene.put("cmd", "control");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			String json = jsonOjectScene.toString();
			intent.putExtra("json", json);
			// The caller's onActivityResult receives result code 1004 with the scene JSON in the
			// "json" extra, and finish closes this screen.
			setResult(1004, intent);
			finish();
		}
	}

	public void back(View view) {
		finish();
	}

	public void settingOnClick(View view) {
		if (flag.equals("normal")) {

		} else {

		}
	}

	/**
	 * Sleeps for 3 seconds on whichever thread runs it; an interrupt is only printed, and the
	 * method then returns.
	 */
	private Runnable mRunnable = new Runnable() {
		@Override
		public void run() {
			try {
				Thread.sleep(3000);// 线程暂停3秒，单位毫秒
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

		}

	};

}
