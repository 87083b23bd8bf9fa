/*
 * Lets the user add a new Zigbee dimmer by its MAC, or edit one already stored, and control the
 * light live while doing so. onCreate picks the mode from the "flag" extra and fills the screen,
 * either from the intent or from the local device, room and key tables. It then wires the seek bar
 * and the on/off row to sentZigbeeCMDsHttp, which posts an edit command built by sendCMDedit. The
 * UI handlers and the HTTP callbacks share onekeyState1, lstate, progressNow and progressSet, and
 * lstate holds the last on/off state the gateway accepted. settingOnClick saves name, room, icon
 * and the setting JSON from jsonStr through the add or edit request, and on success returns result
 * 1001 and finishes.
 */
package com.example.homeiot.add_zigbee_device;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.chinamobile.iot.onenet.db.dao.DeviceDao;
import com.chinamobile.iot.onenet.db.dao.DeviceKeyDao;
import com.chinamobile.iot.onenet.db.dao.RoomDao;
import com.chinamobile.iot.onenet.db.domain.Device;
import com.chinamobile.iot.onenet.db.domain.DeviceKey;
import com.chinamobile.iot.onenet.db.domain.Room;
import com.example.homeiot.GetAllDataOfHttp;
import com.example.homeiot.R;
import com.example.homeiot.add_device.AreaListActivity;
import com.example.homeiot.add_device.NameDialogActivity;
import com.example.homeiot.add_device.RFSensorIconGridViewActivity;
import com.example.homeiot.global.GlobalConstants;
import com.example.homeiot.utils.GetDeviceMessageForType;
import com.example.homeiot.utils.PrefUtils;
import com.example.homeiot.utils.To;
import com.example.homeiot.utils.getTime;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddZigbeeDimmerActivity extends Activity {

	private DeviceKeyDao deviceKeyDao;
	/**
	 * Key records of the device in update mode; only the first entry is read, for its level and
	 * key state.
	 */
	private List<DeviceKey> deviceKeys;
	private DeviceDao deviceDao;
	private RoomDao roomDao;
	/**
	 * Filled by the update branch of onCreate and replaced by the broadcast receiver when it
	 * reloads the device.
	 */
	private List<Device> devices;
	private List<Room> rooms;
	/**
	 * Sent as the "token" header on every request this activity makes.
	 */
	private String token;

	private GetDeviceMessageForType getDMFT;
	private getTime getTime;

	SeekBar seekBar1;
	LinearLayout ly_twokey1, ly_twokey2, ly_threekey1;
	TextView tv_area_name, tv_titlename, tv_switch_name, tv_twokey1,
			tv_state, tv_learn_explain;
	TextView tv_onekey1, tv_threekey1;
	ImageView iv_twokey1_icon;
	ImageView iv_onekey1_icon, iv_threekey1_icon;



	private Intent intent1 = new Intent(
			"com.example.communication.RECEIVER");
	private MsgReceiver msgReceiver;

	@SuppressLint("InflateParams")
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS); //透明状态栏
		setContentView(R.layout.activity_zigbee_dimmer_oneway);

		seekBar1 = (SeekBar) findViewById(R.id.seekBar1);
		ly_twokey1 = (LinearLayout) findViewById(R.id.ly_twokey1);
		ly_twokey2 = (LinearLayout) findViewById(R.id.ly_twokey2);
		ly_threekey1 = (LinearLayout) findViewById(R.id.ly_threekey1);

		tv_area_name = (TextView) findViewById(R.id.tv_area_name);
		tv_titlename = (TextView) findViewById(R.id.tv_titlename);
		tv_switch_name = (TextView) findViewById(R.id.tv_switch_name1);
		tv_twokey1 = (TextView) findViewById(R.id.tv_twokey2);
		iv_twokey1_icon = (ImageView) findViewById(R.id.iv_twokey2_icon);
		tv_state = (TextView) findViewById(R.id.tv_state);
		tv_learn_explain = (TextView) findViewById(R.id.tv_learn_explain);


		// Reads the stored value, falling back to the field's initial 1.
		version = PrefUtils.getInt(getApplicationContext(), "is_version",
				version);

		// Focusable wait popup, shown while an add is being saved and dismissed on every outcome
		// of the save callbacks.
		popupView = getLayoutInflater().inflate(R.layout.wait_dialog, null);
		mPopupWindow = new PopupWindow(popupView,
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, true);

		roomDao = new RoomDao(this);
		deviceDao = new DeviceDao(this);
		deviceKeyDao = new DeviceKeyDao(this);

		deviceKeys = new ArrayList<>();

		// Defaults to an empty string; used both for the local table lookups and as master_id in
		// request bodies.
		masterId = PrefUtils.getString(getApplication(),
				"is_masterid_atpresent", "");
		token = PrefUtils
				.getString(getApplication(), "is_user_token",
						"");

		// 注册广播监听，监听设备控制状态
		msgReceiver = new MsgReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.example.communication.RECEIVER");
		// Registered here and unregistered in onDestroy; the two calls must stay paired, since
		// unregistering a receiver that was never registered throws IllegalArgumentException.
		registerReceiver(msgReceiver, intentFilter);

		getDMFT = new GetDeviceMessageForType();

		Intent intent = this.getIntent();

		flag = intent.getStringExtra("flag");
		// The add path needs the mac and master_mac extras because the device has no devid yet;
		// the update path needs deviceId to find the stored record.
		if (flag.endsWith("add")) {
			mac = intent.getStringExtra("mac");
			master_mac = intent.getStringExtra("master_mac");
			deviceType = intent.getStringExtra("type");
			To.log("deviceType:" + deviceType + " mac:" + mac);

			// Position 50 matches the initial progressNow and progressSet of 500, since the stored
			// level is ten times the bar position.
			seekBar1.setProgress(50);

			deviceName = getDMFT.getDeviceNameForType(deviceType);
			titleName = deviceName;
			tv_titlename.setText(titleName);
			// A new device starts with its icon type equal to its device type string.
			deviceIconType = deviceType;
			tv_switch_name.setText(deviceName);

		} else if (flag.endsWith("update")) {
			deviceType = intent.getStringExtra("type");
			deviceId = intent.getStringExtra("deviceId");

			titleName = getDMFT.getDeviceNameForType(deviceType);
			tv_titlename.setText(titleName);

			// If no row matches master, type and id, the screen keeps its defaults and devId stays
			// null.
			devices = deviceDao.findOfDeviceId(masterId, deviceType, deviceId);
			if (devices.size() > 0) {
				deviceName = devices.get(0).getDeviceName();
				roomId = devices.get(0).getRoomId();
				deviceIconType = devices.get(0).getDeviceIconType();
				devId = devices.get(0).getDevid();

				tv_switch_name.setText(deviceName);

				rooms = roomDao.find(roomId);
				if (rooms.size() > 0) {
					tv_area_name.setText(rooms.get(0).getRoomName());
				}

				deviceKeys.clear();
				deviceKeys.addAll(deviceKeyDao.findOfDevid(masterId, deviceId,
						devId));
				if (deviceKeys.size() > 0) {
					// The stored level is on the ×10 scale: a level of "735" gives progressState
					// 735, then the bar moves to 73 and the label shows "73%" through integer
					// division below.
					progressState = To.strNumToIntNum(deviceKeys.get(0)
							.getLevel());
					// 保存时沿用已存的亮度和开关状态，除非用户改动
					progressNow = progressState;
					progressSet = progressState;
					// onekeyState1 and lstate both start from the stored key state, so a rejected
					// first command reverts to it.
					onekeyState1 = To.strNumToIntNum(deviceKeys.get(0).getKeyState());
					lstate = onekeyState1;
				}

				tv_state.setText(progressState / 10 + "%");
				seekBar1.setProgress(progressState / 10);
			}
		}
		seekBar1.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Releasing the bar always switches the light on and sends the level; for example,
				// a release at 42 gives progressSet 420 and a command with value 1 and level 420.
				progressSet = progressNow;
				onekeyState1 = 1;

				sentZigbeeCMDsHttp(masterId, sendCMDedit(
						To.strNumToIntNum(deviceType), 1, 1, progressSet), token,
						deviceType);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// Runs for programmatic setProgress calls too, including those from onCreate and
				// mHandler, so progressNow follows every bar move, not only drags.
				tv_state.setText("亮度：" + progress + "%");
				progressNow = progress * 10;
			}
		});

		ly_twokey2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The state is flipped before sending so the command carries the new value. Both
				// failure paths in sentZigbeeCMDsHttp put back the last accepted state.
				if (onekeyState1 == 0) {
					onekeyState1 = 1;
					sentZigbeeCMDsHttp(masterId, sendCMDedit(
							To.strNumToIntNum(deviceType), onekeyState1, 1, progressSet),
							token, deviceType);
				} else {
					onekeyState1 = 0;
					sentZigbeeCMDsHttp(masterId, sendCMDedit(
							To.strNumToIntNum(deviceType), onekeyState1, 1, progressSet),
							token, deviceType);
				}
			}
		});

	}

	/*--------------------------发送开关调节控制cmd--------------------------------*/
	private String sendCMDedit(int type, int value, int ch, int progress) {
		// Builds the edit command JSON. The "level" key is added only while onekeyState1 is 1, so
		// an off command carries just cmd, type, address, value and ch. For example, an add-mode
		// switch-on at level 420 gives cmd "edit", the mac, value 1, level 420 and ch 1.
		String data = null;
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("cmd", "edit");
			jsonObject.put("type", type);
			// Add mode addresses the device by MAC; otherwise the numeric devid loaded in onCreate
			// is used.
			if (flag.equals("add")) {
				jsonObject.put("mac", mac);
			} else {
				jsonObject.put("devid", To.strNumToIntNum(devId));
			}
			jsonObject.put("value", value);
			if (onekeyState1 == 1) {
				jsonObject.put("level", progress);
			}
			jsonObject.put("ch", ch);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		data = jsonObject.toString();
		To.log("发送给主机cmd:" + data);
		return data;
	}

	// cmd：get，获取设备状态
	public String getDeviceStateCmd(String deviceType, String mac) {
		// Builds a "get" command addressed by MAC; unlike sendCMDedit, the type is put in as a
		// string here.
		String data = null;
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("cmd", "get");
			jsonObject.put("type", deviceType);
			jsonObject.put("mac", mac);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		data = jsonObject.toString();
		return data;
	}

	/*--------------------------调光单品发送http命令--------------------------------*/

	public void sentZigbeeCMDsHttp(String masterid, String cmd, String token,
			String device_type) {
		// The body is form-encoded by hand, and the cmd JSON is concatenated as-is rather than
		// URL-encoded.
		HttpUtils utils = new HttpUtils();
		RequestParams params = new RequestParams("UTF-8");
		params.addHeader("token", token);
		params.setContentType("application/x-www-form-urlencoded");
		try {
			params.setBodyEntity(new StringEntity("master_id=" + masterid
					+ "&cmd=" + cmd + "&device_type=" + device_type, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		utils.send(HttpRequest.HttpMethod.POST, GlobalConstants.URL_zigbeeCMDs, params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						To.tos2(getApplicationContext(), "result:"
								+ result);

						JSONObject codeObj;
						try {
							codeObj = new JSONObject(result);
							String code = codeObj.optString("code");
							String msg = codeObj.optString("msg");
							// Only code "200" counts as accepted, and "data" must parse as a JSON
							// object. If it doesn't, the JSONException skips the rest, so lstate
							// and the label stay unchanged while onekeyState1 keeps the value just
							// sent.
							if (code.equals("200")) {
								String data = codeObj.optString("data");
								new JSONObject(data);
								To.tos(getApplicationContext(), "发送成功");
								// Records the accepted state, which both failure paths use to
								// restore onekeyState1.
								lstate = onekeyState1;
								if (onekeyState1 == 1) {
									tv_state.setText("已开启");
								} else {
									tv_state.setText("已关闭");
								}

							} else {
								To.tos(getApplicationContext(),
										"zigbee CMD失败" + msg);
								// A rejected command puts back the last state the gateway
								// accepted, from before the send.
								if (lstate == 0) {
									onekeyState1 = 0;
								} else {
									onekeyState1 = 1;
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();

						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						To.tos(getApplicationContext(),
								"zigbee发送命令网络失败");

						// A network failure restores the last accepted state, the same way a
						// rejected command does.
						if (lstate == 0) {
							onekeyState1 = 0;
						} else {
							onekeyState1 = 1;
						}
					}
				});
	}

	/**
	 * Level shown in the label. In update mode it holds the stored ×10 level, while mRunnable
	 * steps it on a 0–100 scale.
	 */
	private int progressState = 10;
	/**
	 * progressNow is the latest bar position ×10 and is what jsonStr saves; progressSet is the
	 * level sent when the bar was last released.
	 */
	private int progressNow = 500;
	private int progressSet = 500;
	/**
	 * 1 for on, 0 for off; it is set before a send and restored from lstate if the send fails.
	 */
	private int onekeyState1 = 0;
	private int lstate;
	/**
	 * Set to 1 to step the level up, 2 to step it down, and 0 to stop the loop in mRunnable.
	 */
	private int keyflag = 0;
	private Thread mThread = null;

	private Runnable mRunnable = new Runnable() {
		public void run() {
			// Runs off the main thread, so the view updates are posted to mHandler. Each pass
			// waits 500 ms and moves the level by one. Hitting a limit clamps the value and clears
			// keyflag, which ends the loop after posting; from 99 going up, it posts 100, then 101
			// is clamped to 100 and the loop stops.
			while (keyflag > 0) {
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				if (keyflag == 1) {
					progressState++;
				} else if (keyflag == 2) {
					progressState--;
				}
				if (progressState > 100) {
					progressState = 100;
					keyflag = 0;
				} else if (progressState < 0) {
					progressState = 0;
					keyflag = 0;
				}

				Message msg = new Message();
				msg.what = 0;
				mHandler.sendMessage(msg);
			}
		}
	};

	/**
	 * Created during field initialisation, so it handles on the thread that built the activity;
	 * only what 0 is acted on.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 0) {
				seekBar1.setProgress(progressState);
				tv_state.setText(progressState + "%");
			}
		};
	};

	/*---------------------------生成单品setting json--------------------------------*/
	public String jsonStr() {
		// Builds the one-element setting array with order 1 and ch 1, using the current
		// onekeyState1 and progressNow. Saving without touching the bar in update mode therefore
		// keeps the stored level.
		JSONArray arrayKeys = new JSONArray();
		JSONObject jsonKeyObject = new JSONObject();

		try {
			jsonKeyObject.put("icon", deviceIconType);
			jsonKeyObject.put("name", deviceName);
			jsonKeyObject.put("order", 1);
			jsonKeyObject.put("ch", 1);
			jsonKeyObject.put("status", onekeyState1);
			jsonKeyObject.put("level", progressNow);

			arrayKeys.put(jsonKeyObject);

		} catch (JSONException e) {
			e.printStackTrace();
		}

		To.log("setting json：" + arrayKeys.toString());

		return arrayKeys.toString();
	}

	public void addOneWayDeviceHttp(String master_id, String name,
			String type, String room_id, String setting, String icon) {
		// name and setting are URL-encoded because they can hold "&", "=" or non-ASCII text;
		// String.valueOf turns a null name into the text "null".
		HttpUtils utils = new HttpUtils();
		RequestParams params = new RequestParams("UTF-8");
		params.addHeader("token", token);
		params.setContentType("application/x-www-form-urlencoded");
		try {
			params.setBodyEntity(new StringEntity("master_id=" + master_id
					+ "&name=" + URLEncoder.encode(String.valueOf(name), "UTF-8") + "&type=" + type + "&room_id=" + room_id
					+ "&setting=" + URLEncoder.encode(String.valueOf(setting), "UTF-8") + "&icon=" + icon + "&master_mac="
					+ master_mac + "&mac=" + mac, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		utils.send(HttpRequest.HttpMethod.POST, GlobalConstants.URL_add_devices, params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						To.log("result:" + result);

						// A response that isn't JSON shows the failure toast, dismisses the popup
						// and returns before any field is read.
						JSONObject dataObj = null;
						try {
							dataObj = new JSONObject(result);
						} catch (JSONException e) {
							e.printStackTrace();
							To.tos(AddZigbeeDimmerActivity.this,
									"设备添加失败");
							mPopupWindow.dismiss();
							return;
						}
						String code = dataObj.optString("code");
						String msg = dataObj.optString("msg");
						if (code.equals("200")) {
							To.tos(getApplication(), "设备添加已保存！");
							// After a successful add, the device and shortcut data is reloaded,
							// then the activity returns result 1001 and closes.
							new GetAllDataOfHttp(
									AddZigbeeDimmerActivity.this)
									.getDeviceAndDeviceShorkcatListData("ADD-UPDATA-DEVICE");

							mPopupWindow.dismiss();

							Intent intent = new Intent();
							AddZigbeeDimmerActivity.this.setResult(1001, intent);
							AddZigbeeDimmerActivity.this.finish();
						} else {
							To.tos(AddZigbeeDimmerActivity.this,
									"设备添加失败 " + msg);
							mPopupWindow.dismiss();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						To.tos(AddZigbeeDimmerActivity.this,
								"设备添加存网络失败");
						mPopupWindow.dismiss();
					}
				});
	}

	/*-----------------------修改传感器http----------------------------------------*/
	public void editZsensorHttp(String deviceId, String name, String icon,
			String room_id, String jsonsetting) {
		// The edit request identifies the device by device_id and sends no type, mac or
		// master_mac.
		HttpUtils utils = new HttpUtils();
		RequestParams params = new RequestParams("UTF-8");
		params.addHeader("token", token);
		params.setContentType("application/x-www-form-urlencoded");
		try {
			params.setBodyEntity(new StringEntity("device_id=" + deviceId
					+ "&name=" + URLEncoder.encode(String.valueOf(name), "UTF-8") + "&room_id=" + room_id + "&icon=" + icon
					+ "&setting=" + URLEncoder.encode(String.valueOf(jsonsetting), "UTF-8"), "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		utils.send(HttpRequest.HttpMethod.POST, GlobalConstants.URL_deit_devices, params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						To.log("修改传感器 result:" + result);

						JSONObject dataObj = null;
						try {
							dataObj = new JSONObject(result);
						} catch (JSONException e) {
							e.printStackTrace();
							To.tos(AddZigbeeDimmerActivity.this,
									"设备修改失败");
							mPopupWindow.dismiss();
							return;
						}
						String code = dataObj.optString("code");
						String msg = dataObj.optString("msg");
						if (code.equals("200")) {
							To.tos(getApplication(), "设备修改成功");
							new GetAllDataOfHttp(
									AddZigbeeDimmerActivity.this)
									.getDeviceAndDeviceShorkcatListData("ADD-UPDATA-DEVICE");

							mPopupWindow.dismiss();

							Intent intent = new Intent();
							AddZigbeeDimmerActivity.this.setResult(1001, intent);
							AddZigbeeDimmerActivity.this.finish();
						} else {
							To.tos(AddZigbeeDimmerActivity.this,
									"设备修改失败 " + msg);
							mPopupWindow.dismiss();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						To.tos(AddZigbeeDimmerActivity.this,
								"设备修改网络失败");
						mPopupWindow.dismiss();
					}
				});
	}

	/*----------------------------保存设备设置至服务器-----------------------------*/

	public void settingOnClick(View view) {
		// A room is required. Update mode already has roomId from the stored device, while add
		// mode needs one picked through areaNameOnclock first.
		if (roomId.equals("")) {
			To.tos(getApplicationContext(), "请先设置房间！");
		} else {
			if (flag.equals("add")) {
				// The wait popup is shown only for adds; both save callbacks dismiss it.
				mPopupWindow.showAtLocation(
						AddZigbeeDimmerActivity.this.getWindow()
								.getDecorView(),
						Gravity.CENTER, 0, 0);

				To.log("添加单键开关设备 masterId:" + masterId + " deviceName:"
						+ deviceName + " deviceType:" + deviceType + " roomId:"
						+ roomId + " setting:" + jsonStr() + " deviceIconType:"
						+ deviceIconType);

				// jsonStr runs again here; no state changes after the log call, so the logged and
				// sent settings match.
				addOneWayDeviceHttp(masterId, deviceName, deviceType, roomId,
						jsonStr(), deviceIconType);

			} else if (flag.equals("update")) {
				To.log("修改单键开关设备 masterId:" + masterId + " deviceName:"
						+ deviceName + " deviceType:" + deviceType + " roomId:"
						+ roomId + " setting:" + jsonStr() + " deviceIconType:"
						+ deviceIconType);
				editZsensorHttp(deviceId, deviceName, deviceIconType, roomId,
						jsonStr());
			}
		}
	}

	/*----------------------------设备名称命名-----------------------------*/
	public void switchNameOnClick(View view) {
		Intent intent = new Intent();
		intent.setClass(this, NameDialogActivity.class);
		intent.putExtra("title", "设备名称");
		intent.putExtra("name", deviceName);
		// The chosen name comes back in onActivityResult under request 1000 with result 1001.
		startActivityForResult(intent, 1000); // 请求编号为1000
	}

	String areaName;
	/**
	 * An empty string means no room has been chosen yet, which settingOnClick checks.
	 */
	String roomId = "";
	String deviceName, deviceId, deviceType = "", titleName = "传感器";

	String deviceIconType = "";

	/*---------------------------跳转到AreaListActivity选择区域---------------------------------*/
	public void areaNameOnclock(View view) {
		Intent intent = new Intent();
		intent.setClass(this, AreaListActivity.class);
		startActivityForResult(intent, 3000); // 请求编号为3000
	}

	/*----------------------------------跳转到RFSensorIconGridViewActivity选择设备图标-----------------------------*/
	public void iconOnClick(View view) {
		Intent intent = new Intent();
		intent.setClass(this, RFSensorIconGridViewActivity.class);
		
		// Tells the icon picker to offer the "sensor" icon set.
		intent.putExtra("flag", "sensor");
		startActivityForResult(intent, 4000); // 请求编号为4000
	}

	private int version = 1;
	private String flag;
	String masterId;
	private String master_mac, mac;
	private String devId;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Each branch acts only on result code 1001; any other result leaves the fields unchanged.
		if (requestCode == 1000 && resultCode == 1001) { // 更新设备名称
			deviceName = data.getStringExtra("name");
			tv_switch_name.setText(deviceName);
		} else if (requestCode == 3000 && resultCode == 1001) { // 更新区域
			areaName = data.getStringExtra("areaName");
			roomId = data.getStringExtra("areaId");
			tv_area_name.setText(areaName);
		} else if (requestCode == 4000 && resultCode == 1001) { // 选择设备图标的更新图标事件
			// Picking an icon also replaces the device name with the icon's name.
			deviceIconType = data.getStringExtra("areaIcon");
			iv_twokey1_icon.setBackgroundResource(getDMFT
					.geticonTostr(deviceIconType));
			deviceName = data.getStringExtra("iconName");
			tv_switch_name.setText(deviceName);
		}
	}

	private View popupView = null;
	private PopupWindow mPopupWindow = null;

	/**
	 * Closes without saving anything.
	 */
	public void back(View view) {
		finish();
	}

	private String DEVIDnew;
	private String cmd_uuid;

	/*----------------------------------广播接收者--------------------------------------*/
	public class MsgReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Reads the "flag" extra of the broadcast; the two edit flags are matched but trigger
			// nothing.
			String flag = intent.getStringExtra("flag");
			To.log("AddZigbeeSensorActivity里的广播接收着：" + flag);

			if (flag.equals("EditDevice-MainHomeFragment-s")) {
			} else if (flag.equals("EditDevice-MainHomeFragment-f")) {
			} else if (flag.equals("jiguangtuisong-contorlActivity-s")) {
				// Reloads the device from the local table and shows its state as a percentage
				// without the /10 scaling used in onCreate.
				devices = new ArrayList<>();
				devices.addAll(deviceDao.findOfDeviceId(masterId, deviceType,
						deviceId));
				if (devices.size() > 0) {
					progressState = To.strNumToIntNum(devices.get(0)
							.getDeviceState());
					tv_state.setText(progressState + "%");
				}
			}
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registerReceiver call in onCreate.
		unregisterReceiver(msgReceiver);
	}

}
