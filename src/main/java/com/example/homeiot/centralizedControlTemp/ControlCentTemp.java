/*
 * Shows and controls one channel of a central air-conditioner, or records its settings for a
 * scene. onCreate reads the launch extras (flag, deviceId, deviceType, ch) and the stored master
 * ids, then calls initdata. initdata looks the device up in the local database and fills the panel
 * either from a live status request (getDeviceData) or from a scene json passed in. Taps on mode,
 * temperature or fan speed open dialog activities whose results come back through
 * onActivityResult; powerClick toggles power directly. In "normal" mode each change is posted at
 * once through editDeviceData, while in scene modes the values stay in the set* fields until
 * settingOnClick packs them into a result and finishes.
 */
package com.example.homeiot.centralizedControlTemp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.chinamobile.iot.onenet.db.dao.DeviceDao;
import com.chinamobile.iot.onenet.db.dao.RFDeviceDao;
import com.chinamobile.iot.onenet.db.domain.Device;
import com.chinamobile.iot.onenet.db.domain.RFDevice;
import com.example.homeiot.R;
import com.example.homeiot.control.TempTempDialogActivity;
import com.example.homeiot.control.TempWindPowerDialogActivity;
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
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 中央空调面板
 * 
 */
public class ControlCentTemp extends Activity {
	Button bt_sure_scene;
	// vibrator震动器，pattern不断变频震动
	private Vibrator vibrator;
	/**
	 * Vibration pattern in milliseconds in the Android Vibrator format: wait 200, then vibrate
	 * 100.
	 */
	long[] pattern = { 200, 100 };
	// 声明返回结果的JSONObject
	private JSONObject resultObj = null;
	/**
	 * Set to 1 when editDeviceData starts a command request and back to 0 when that request
	 * succeeds or fails, so it reads 1 only while a command is in flight.
	 */
	private int intflagtxz = 0;
	private Thread mThread = null;
	// 判断压缩方式传递的参数
	private String zip = "1";
	/**
	 * Cleared to empty when a command POST returns code 200; no code in this class gives it any
	 * other value.
	 */
	private String tempData = "";
	private String stateName = "             ";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Lets the layout draw under a translucent status bar.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		setContentView(R.layout.activity_control_temp);

		tv_setting = (TextView) findViewById(R.id.tv_setting);
		tv_titlename = (TextView) findViewById(R.id.tv_titlename);
		tv_message = (TextView) findViewById(R.id.tv_message);

		tv_power = (TextView) findViewById(R.id.tv_power);
		tv_temperature = (TextView) findViewById(R.id.tv_temperature);
		im_power = (ImageView) findViewById(R.id.im_power);
		tv_model = (TextView) findViewById(R.id.tv_model);
		tv_temp = (TextView) findViewById(R.id.tv_temp);
		
		tv_windpower = (TextView) findViewById(R.id.tv_windpower);
		// 获得震动器引用
		vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);

		Intent intent = this.getIntent();
		// The launcher must supply flag, deviceType and (for scene edits) json, because they are
		// later compared with equals() or parsed without a null check.
		flag = intent.getStringExtra("flag");

		deviceId = intent.getStringExtra("deviceId");
		type = intent.getStringExtra("deviceType");// 设备type
		ch = intent.getStringExtra("ch");

		// masterId selects the device row in initdata; master_mac may be replaced there by the mac
		// stored in that row.
		masterId = PrefUtils.getString(getApplication(), "is_masterid_atpresent", "");
		master_mac = PrefUtils.getString(getApplication(), "is_mastermac_atpresent", "");

		// "normal" keeps the settings button as is; "scene" shows the hint and turns the button
		// into a confirm button; any other flag, such as "updateScene", does the same and also
		// reads the list position and the saved scene json that initdata will parse.
		if (!flag.equals("normal")) {
			if (flag.equals("scene")) {
				tv_message.setVisibility(View.VISIBLE);
				tv_setting.setText("确定");
			} else {
				tv_message.setVisibility(View.VISIBLE);
				tv_setting.setText("确定");
				scenePosition = intent.getStringExtra("position");
				json = intent.getStringExtra("json");
			}
		}
		// A device of type "26411" is its own master, so its own id is used; every other type uses
		// the current master id.
		if (type.equals("26411")) {
			tempMasterId = deviceId;
		} else {
			tempMasterId = masterId;
		}
		// Must run last, since initdata queries with masterId, type and deviceId and branches on
		// flag.
		initdata();
	}

	private String type;

	private TextView tv_message;
	private TextView tv_power;
	private TextView tv_temperature;
	private ImageView im_power;
	private TextView tv_model;
	private TextView tv_temp;
	private TextView tv_windpower;

	String tempMasterId;

	// 从数据库查询数据
	private DeviceDao deviceDao;
	private List<RFDevice> rfDevices;
	private List<Device> devices;
	private RFDeviceDao rfDeviceDao;
	private String device_mac;
	private String master_mac;
	private String deviceId;
	private String devid;
	private String deviceName;
	private String ch;
	private String json;

	/**
	 * Filled only from a "room_id" status entry and passed on to the update screen; it stays empty
	 * if the server never reports it.
	 */
	private String roomId = "";

	// PrefUtils 从sp文件中获取token masterId
	private String token;
	private String masterId;
	private String onenetMasterIdAtPresent;

	private TextView tv_setting;

	private TextView tv_titlename;

	// 判断是从那一个activity跳转过来的
	private String flag;

	/**
	 * Falls back to "2" when no authority has been stored.
	 */
	private String userAuthority;

	/**
	 * Each setting has a shown value and a value to send (model/setModel, windPower/setWindPower,
	 * power/setPower); every handler assigns both together. setTemp is in whole degrees, while the
	 * server uses hundredths of a degree.
	 */
	String model = "wind";
	String setModel = "wind";
	String temp = "26";
	int setTemp = 26;
	String windPower = "low";
	String setWindPower = "low";

	/**
	 * Boxed Booleans; powerClick and settingOnClick unbox them.
	 */
	Boolean power = false;
	Boolean setPower = false;
	private Boolean flagChildLock = false;

	/**
	 * 初始化数据
	 */
	public void initdata() {

		// Values read from SharedPreferences; token is sent as a header on every request.
		userAuthority = PrefUtils.getString(getApplicationContext(), "is_user_authority", "2");
		onenetMasterIdAtPresent = PrefUtils.getString(getApplication(),
				"is_onenetmasterid_atpresent", "");
		token = PrefUtils.getString(getApplication(), "is_user_token", "");
		To.log(deviceId + " " + type + " " + masterId);


		deviceDao = new DeviceDao(ControlCentTemp.this);
		devices = new ArrayList<Device>();
		// Only the first matching row is used. With no row, device_mac stays null and the status
		// request body becomes the text "device_mac=null".
		devices.addAll(deviceDao.findOfDeviceId(masterId, type, deviceId));

		if (devices.size() > 0) {
			master_mac = devices.get(0).getMasterMac();
			device_mac = devices.get(0).getMac();
			deviceName = devices.get(0).getDeviceName();
			tv_titlename.setText(deviceName);
		}

		// "normal" and "scene" show the live device state; any other flag rebuilds the panel from
		// the stored scene json instead.
		if (flag.equals("normal")
				|| flag.equals("scene")) {
			getDeviceData(device_mac);

		} else {
			To.log("json:" + json);
			// 解析json
			try {
				// Expects the shape settingOnClick writes: a "devicename" and a "commands" array
				// of {ch, code, value} entries.
				JSONObject jsonObject = new JSONObject(json);

				deviceName = jsonObject.optString("devicename");
				tv_titlename.setText(deviceName);

				JSONArray jsonArray = new JSONArray(jsonObject.optString("commands"));
				int jsonArrayLength = jsonArray.length();
				To.log("jsonArrayLength:" + jsonArrayLength);
				for (int j = 0; j < jsonArrayLength; j++) {// 含有多个通道的情况
					JSONObject commandsAction = jsonArray.getJSONObject(j);
					// The channel is taken from the onoff entry; a value of "1" means on and any
					// other value means off.
					if (commandsAction.optString("code").equals("onoff")) {
						ch = commandsAction.optString("ch");// 设备通道
						power = commandsAction.optString("value").equals("1") ? true
								: false;
						setPower = power;
						tv_power.setText(power ? "已开" : "已关");
					} else if (commandsAction.optString("code").equals(
							"target_temperature")) {
						// Hundredths of a degree truncated to whole degrees: 2600 gives 26 and
						// 2650 also gives 26.
						setTemp = commandsAction.optInt("value")/100;
						tv_temp.setText(setTemp + "\u00b0C");

					} else if (commandsAction.optString("code").equals(
							"system_mode")) {
						model = commandsAction.optString("value");
						setModel = model;
						// "wind", "cold" and "hot" get their own labels; any other value is shown
						// as dehumidify.
						tv_model.setText(model.equals("wind") ? "通风":
							model.equals("cold") ? "制冷":
								model.equals("hot") ? "制热" : "除湿");
						
					} else if (commandsAction.optString("code").equals(
							"fan_mode")) {
						windPower = commandsAction.optString("value");
						setWindPower = windPower;		
						// "low", "middle" and "high" get their own labels; any other value is
						// shown as auto.
						tv_windpower.setText(windPower.equals("low") ? "低速":
							windPower.equals("middle") ? "中速":
								windPower.equals("high") ? "高速" : "自动");				
					}  
				}
			} catch (JSONException e) {
				// A parse error stops the loop, so later entries are skipped and their fields keep
				// the defaults.
				e.printStackTrace();
			}
		}
	}

	/**
	 * 获取设备数据
	 * @param device_mac
	 */
	public void getDeviceData(String device_mac) {
		// POSTs the form body device_mac=<mac> with the token header to the status URL and applies
		// each reported value for this channel to the fields and views.
		HttpUtils utils = new HttpUtils();
		RequestParams params = new RequestParams("UTF-8");
		// 开始构建请求数据
		params.addHeader("token", token);
		params.setContentType("application/x-www-form-urlencoded");
		 To.log("device_mac=" + device_mac);
		try {
			// The mac is concatenated as is, without URL encoding.
			params.setBodyEntity(new StringEntity("device_mac=" + device_mac,
					"UTF-8"));

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		utils.send(HttpRequest.HttpMethod.POST, GlobalConstants.URL_device_status, params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						To.log("result:" + result);
						try {
							JSONObject codeObj = new JSONObject(result);

							String code = codeObj.optString("code");
							String msg = codeObj.optString("msg");
							// "data.result" is an array of arrays; every inner array holds {ch,
							// code, value} entries, and only entries whose ch, read as text,
							// equals this.ch are applied.
							if (code.equals("200")) {
								JSONObject dataObj = new JSONObject(codeObj
										.optString("data"));
								JSONArray jsonArray = new JSONArray(dataObj
										.optString("result"));
								int jsonArrayLength = jsonArray.length();
								To.log("ch"+ch);
								for (int i = 0; i < jsonArrayLength; i++) {
									JSONArray resultArray = new JSONArray(
											jsonArray.optJSONArray(i).toString());
									for (int j = 0; j < resultArray.length(); j++) {// 含有多个通道的情况
										JSONObject commandsAction = resultArray
												.getJSONObject(j);
										if (commandsAction.optString("ch")
												.equals(ch)) {
											if (commandsAction.optString("code")
													.equals("onoff")) {
												power = commandsAction.optString(
														"value").equals("1") ? true : false;
												setPower = power;
												tv_power.setText(power ? "已开" : "已关");
											} else if (commandsAction.optString(
													"code").equals(
													"local_temperature")) {			
												// Local temperature arrives in hundredths and is
												// shown with one decimal: 2360 gives 23.6 and the
												// text "23.6°C".
												double tempD = Math.round(commandsAction
														.optInt("value")) / 100.0;
												temp = String.format("%.1f", tempD);
												tv_temperature.setText(temp+"\u00b0C");
											
											} else if (commandsAction.optString(
													"code").equals(
													"target_temperature")) {
												// Same truncation as in initdata: 2450 gives 24.
												setTemp = commandsAction
														.optInt("value")/100;
												tv_temp.setText(setTemp+"\u00b0C");					
											} else if (commandsAction.optString(
													"code").equals(
													"system_mode")) {	
												model = commandsAction.optString("value");
												setModel = model;				
												tv_model.setText(model.equals("wind") ? "通风":
													model.equals("cold") ? "制冷":
														model.equals("hot") ? "制热" : "除湿");
											} else if (commandsAction.optString(
													"code").equals(
													"fan_mode")) {
												windPower = commandsAction
														.optString("value");
												setWindPower = windPower;
												tv_windpower.setText(windPower.equals("low") ? "低速":
													windPower.equals("middle") ? "中速":
															windPower.equals("high") ? "高速" : "自动");
											} else if (commandsAction.optString(
													"code").equals(
													"room_id")) {
												roomId = commandsAction
														.optString("value");
											} else if (commandsAction.optString(
													"code").equals(
													"room_name")) {
												String name;
												// The literal text "null" is replaced by the channel
												// number, so channel 2 with no room name shows as
												// "<name> 2".
												if (commandsAction.optString(
														"value") != null
														&& !"null".equals(commandsAction
																.optString("value"))) {
													name = commandsAction
															.optString("value");
												} else {
													name = commandsAction
															.optInt("ch") + "";
												}
												// The room name is appended to the name from the
												// database, and this branch does so each time a
												// room_name entry is seen.
												deviceName = deviceName + " " + name
														+ "";
												tv_titlename.setText(deviceName);
											}
										}
									}
								}
							} else {
								// Any code other than "200" shows the server's msg; the panel
								// keeps its defaults.
								To.tos(getApplicationContext(), "获取失败!"
										+ msg);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// On network failure only a toast appears; the fields keep their defaults.
						To.tos(getApplicationContext(), "获取网络失败！");
					}
				});
	}

	/**
	 * 向服务器发送操作命令
	 * 
	 * @param device_mac
	 * @param commands
	 */
	public void editDeviceData(String device_mac, JSONArray commands) {
		// Sends {"device_mac": ..., "commands": [...]} as a JSON body. Callers have already
		// updated the fields and views, and a failure only shows a toast without changing them
		// back.
		intflagtxz = 1;
		HttpUtils utils = new HttpUtils();
		RequestParams params = new RequestParams("UTF-8");
		// 开始构建请求数据
		params.addHeader("token", token);
		params.setContentType("application/json");
		To.log("device_mac="
				+ device_mac + "&commands="
				+ commands.toString());
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("device_mac", device_mac);
			jsonObject.put("commands", commands);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		To.log(jsonObject.toString());
		try {
			// 构建请求json数据
			params.setBodyEntity(new StringEntity(jsonObject.toString(), "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		utils.send(HttpRequest.HttpMethod.POST, GlobalConstants.URL_device_commands, params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						To.log("result:" + result);
						intflagtxz = 0;
						try {
							JSONObject codeObj = new JSONObject(result);

							String code = codeObj.optString("code");
							String msg = codeObj.optString("msg");
							if (code.equals("200")) {
								// Success only clears tempData; the panel already shows the new
								// values.
								if (!tempData.equals("")) {
									tempData = "";
								}
							} else {
								To.tos(getApplicationContext(), "控制失败!"
										+ msg);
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
		// Request codes 2000 (mode), 3000 (temperature) and 4000 (fan) match the
		// startActivityForResult calls below, and result code 1001 means a choice was made; the
		// choice comes back in the "type" extra, and other result codes are ignored.
		if (requestCode == 2000 && resultCode == 1001) {
			setModel = data.getStringExtra("type");
			// Choosing a setting also turns the unit on, so every command pair starts with onoff =
			// 1 before the setting itself.
			setPower = true; //有开关机命令重发onoff命令先
			power = setPower;
			tv_power.setText("已开");
			model = setModel;
			if (setModel.equals("wind")) {
				tv_model.setText("通风");
			} else if (setModel.equals("cold")) {
				tv_model.setText("制冷");
			} else if (setModel.equals("hot")) {
				tv_model.setText("制热");
			} else if (setModel.equals("dehumidification")) {
				tv_model.setText("除湿");
			}
			JSONArray arrayCommands = new JSONArray();
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("ch", To.strNumToIntNum(ch));
				jsonObject.put("code", "onoff");
				jsonObject.put("value", 1);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			JSONObject jsonObject2 = new JSONObject();
			try {
				jsonObject2.put("ch", To.strNumToIntNum(ch));
				jsonObject2.put("code", "system_mode");
				jsonObject2.put("value", setModel);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Only "normal" sends commands; in scene modes the choice stays in the set* fields
			// until settingOnClick returns it.
			if (flag.equals("normal")) {
				arrayCommands.put(jsonObject);
				arrayCommands.put(jsonObject2);
				arrayCommands.toString();
				editDeviceData(device_mac, arrayCommands);
			} else if (flag.equals("scene")) {

			}
		} else if (requestCode == 3000 && resultCode == 1001) {
			// The dialog returns whole degrees as text; the command carries hundredths, so 24 is
			// sent as 2400.
			setTemp = To.strNumToIntNum(data.getStringExtra("type"));
			setPower = true; //有开关机命令重发onoff命令先
			power = setPower;
			tv_power.setText("已开");
			temp = setTemp + "";
			// Shown with only a degree sign, while the status path appends °C.
			tv_temp.setText(temp + "°");
			JSONArray arrayCommands = new JSONArray();
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("ch", To.strNumToIntNum(ch));
				jsonObject.put("code", "onoff");
				jsonObject.put("value", 1);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			JSONObject jsonObject2 = new JSONObject();
			try {
				jsonObject2.put("ch", To.strNumToIntNum(ch));
				jsonObject2.put("code", "target_temperature");
				jsonObject2.put("value", setTemp*100);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (flag.equals("normal")) {
				arrayCommands.put(jsonObject);
				arrayCommands.put(jsonObject2);
				arrayCommands.toString();
				editDeviceData(device_mac, arrayCommands);
			} else if (flag.equals("scene")) {

			}
		} else if (requestCode == 4000 && resultCode == 1001) {
			// The dialog returns "low", "middle", "high" or "auto"; any other value leaves the
			// label unchanged but is still sent.
			setWindPower = data.getStringExtra("type");
			setPower = true; //有开关机命令重发onoff命令先
			power = setPower;
			tv_power.setText("已开");
			windPower = setWindPower;
			if (setWindPower.equals("low")) {
				tv_windpower.setText("低速");
			} else if (setWindPower.equals("middle")) {
				tv_windpower.setText("中速");
			} else if (setWindPower.equals("high")) {
				tv_windpower.setText("高速");
			} else if (setWindPower.equals("auto")) {
				tv_windpower.setText("自动");
			}
			JSONArray arrayCommands = new JSONArray();
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("ch", To.strNumToIntNum(ch));
				jsonObject.put("code", "onoff");
				jsonObject.put("value", 1);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			JSONObject jsonObject2 = new JSONObject();
			try {
				jsonObject2.put("ch", To.strNumToIntNum(ch));
				jsonObject2.put("code", "fan_mode");
				jsonObject2.put("value", setWindPower);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (flag.equals("normal")) {
				arrayCommands.put(jsonObject);
				arrayCommands.put(jsonObject2);
				arrayCommands.toString();
				editDeviceData(device_mac, arrayCommands);
			} else if (flag.equals("scene")) {

			}
		}
	}

	/**
	 * Toggles power and, in "normal" mode, sends a single onoff command with value 0 or 1; in
	 * scene modes only the local state changes.
	 */
	public void powerClick(View view) {
		if (power) {
			setPower = false;
			power = setPower;
			tv_power.setText("已关");
			JSONArray arrayCommands = new JSONArray();
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("ch", To.strNumToIntNum(ch));
				jsonObject.put("code", "onoff");
				jsonObject.put("value", 0);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (flag.equals("normal")) {
				arrayCommands.put(jsonObject);
				arrayCommands.toString();
				editDeviceData(device_mac, arrayCommands);
			} else if (flag.equals("scene")) {

			}
		} else {
			setPower = true;
			power = setPower;
			tv_power.setText("已开");
			JSONArray arrayCommands = new JSONArray();
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("ch", To.strNumToIntNum(ch));
				jsonObject.put("code", "onoff");
				jsonObject.put("value", 1);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (flag.equals("normal")) {
				arrayCommands.put(jsonObject);
				arrayCommands.toString();
				editDeviceData(device_mac, arrayCommands);
			} else if (flag.equals("scene")) {

			}
		}
	}

	/**
	 * Passes the current mode so the dialog can preselect it; the choice returns with request code
	 * 2000.
	 */
	public void modelOnClick(View view) {
		Intent intent = new Intent();
		intent.setClass(getApplication(),
				CentTempModelDialogActivity.class);
		intent.putExtra("modelFlag", model);
		this.startActivityForResult(intent, 2000);
	}

	/**
	 * Passes the target temperature in whole degrees as text; the choice returns with request code
	 * 3000.
	 */
	public void tempOnClick(View view) {
		Intent intent = new Intent();
		intent.setClass(getApplication(),
				TempTempDialogActivity.class);
		intent.putExtra("tempFlag", setTemp + "");
		this.startActivityForResult(intent, 3000);
	}

	/**
	 * Passes the current fan speed; the choice returns with request code 4000.
	 */
	public void windpowerOnClick(View view) {
		Intent intent = new Intent();
		intent.setClass(getApplication(),
				TempWindPowerDialogActivity.class);
		intent.putExtra("windPowerFlag", windPower);
		this.startActivityForResult(intent, 4000);
	}

	/**
	 * Stays "0" unless the launch intent supplied a "position".
	 */
	private String scenePosition = "0";

	/**
	 * normal: 跳转到更新界面; scene/updateScene: 返回设备名称、type、指令和状态
	 * @param view
	 */
	public void settingOnClick(View view) {
		// "normal" opens the update screen for this channel; "scene" and "updateScene" return the
		// chosen settings to the caller; any other flag does nothing.
		String modeName;
		String setWindPowerName;
		if (flag.equals("normal")) {
			// 跳转到更新界面
			Intent intent = new Intent();
			intent.setClass(ControlCentTemp.this,
					UpdateCentTempSonActivity.class);
			intent.putExtra("flag", "update");
			intent.putExtra("type", type);
			intent.putExtra("ch", ch);
			intent.putExtra("roomId", roomId);
			intent.putExtra("deviceId", deviceId);
			startActivity(intent);
		} else if (flag.equals("scene")
				|| flag.equals("updateScene")) {
			// 将场景设置结果返回
			Intent intent = new Intent();
			intent.putExtra("masterId", masterId);
			intent.putExtra("position", scenePosition);
			// 添加场景时将位置信息传过去
			intent.putExtra("deviceId", deviceId);
			intent.putExtra("name", deviceName);// 设备名称--
			intent.putExtra("type", type);// 序号 --
			intent.putExtra("ch", ch);// 设备通道
			intent.putExtra("icon", type);// 序号 --
			// Four commands in a fixed order, onoff first, each carrying this channel; the
			// temperature again goes out in hundredths.
			JSONArray arrayCommands = new JSONArray();
			JSONObject jsonObject = new JSONObject();
			JSONObject jsonObject2 = new JSONObject();
			JSONObject jsonObject3 = new JSONObject();
			JSONObject jsonObject4 = new JSONObject();
			try {
				jsonObject.put("ch", To.strNumToIntNum(ch));
				jsonObject.put("code", "onoff");
				jsonObject.put("value", setPower?1:0);
				
				jsonObject2.put("ch", To.strNumToIntNum(ch));
				jsonObject2.put("code", "target_temperature");
				jsonObject2.put("value", setTemp*100);
				
				jsonObject3.put("ch", To.strNumToIntNum(ch));
				jsonObject3.put("code", "system_mode");
				jsonObject3.put("value", setModel);
				
				jsonObject4.put("ch", To.strNumToIntNum(ch));
				jsonObject4.put("code", "fan_mode");
				jsonObject4.put("value", setWindPower);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			arrayCommands.put(jsonObject);
			arrayCommands.put(jsonObject2);
			arrayCommands.put(jsonObject3);
			arrayCommands.put(jsonObject4);
			String commands = arrayCommands.toString();
			
			// The labels mirror initdata: unknown modes read as dehumidify and unknown fan speeds
			// as auto.
			if (setModel.equals("wind")) {
				modeName="通风";
			} else if (setModel.equals("cold")) {
				modeName="制冷";
			} else if (setModel.equals("hot")) {
				modeName="制热";
			} else {
				modeName="除湿";
			}		
					
			if (setWindPower.equals("low")) {
				setWindPowerName="低速";
			} else if (setWindPower.equals("middle")) {
				setWindPowerName="中速";
			} else if (setWindPower.equals("high")) {
				setWindPowerName="高速";
			} else {
				setWindPowerName="自动";
			}
			// For example 26 degrees, cold and low give "26° 制冷 低速"; when power is off, the stored
			// state is "关闭" whatever the other settings are.
			String state = (setTemp+"\u00b0 "+modeName+" "+setWindPowerName);
			String state2 = "关闭";
			if(setPower){
				state2 = state;
			}
			To.log(state +" "+state2);
			To.log(commands);
			intent.putExtra("state", state2);
			// Has the same shape that initdata parses when the scene is reopened with a flag other
			// than "normal" or "scene".
			JSONObject jsonObjectScene = new JSONObject();
			try {
				jsonObjectScene.put("master_mac", master_mac);
				jsonObjectScene.put("device_mac", device_mac);
				jsonObjectScene.put("type",
						To.strNumToIntNum(type));
				jsonObjectScene.put("devicename", deviceName);
				jsonObjectScene.put("icon1",type);
				jsonObjectScene.put("ch", To.strNumToIntNum(ch));
				jsonObjectScene.put("statestr", state2);
				jsonObjectScene.put("commands", arrayCommands);
				jsonObjectScene.put("protocol_version", "1.0.0");
				jsonObjectScene.put("cmd", "control");

			} catch (JSONException e) {
				e.printStackTrace();
			}
			String json = jsonObjectScene.toString();
			intent.putExtra("json", json);
			// Result code 1004 tells the caller a scene entry is returned in the "json", "state"
			// and related extras.
			setResult(1004, intent);
			finish();
		}
	}

	/**
	 * Sleeps three seconds on whatever thread runs it and then ends; an interrupt is only printed.
	 */
	private Runnable mRunnable = new Runnable() {

		@Override
		public void run() {
			try {
				Thread.sleep(3000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Finishes without setting a result, so a caller waiting for a scene entry gets
	 * RESULT_CANCELED.
	 */
	public void back(View view) {
		finish();
	}
}
