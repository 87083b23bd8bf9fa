/*
 * Controls a dimmable light with on/off, brightness and warm/cool settings, either live over HTTP
 * or as one step of a scene being built. The launching intent's "flag" picks the mode: with
 * "normal" each change is sent at once through sendCMDedit and editDeviceData, while "scene" and
 * other values only keep the settings in fields until settingOnClick returns them as scene JSON
 * with result code 1004. Starting state comes from the server through getDeviceData in "normal"
 * and "scene" modes, and otherwise from the scene JSON passed in. The fields onoff, brightness and
 * rarmCool are shared by the buttons, the vertical drag handler and both parsers. The background
 * colour is recomputed from them after each change.
 */
package com.example.homeiot.control;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chinamobile.iot.onenet.db.dao.DeviceDao;
import com.chinamobile.iot.onenet.db.dao.DeviceKeyDao;
import com.chinamobile.iot.onenet.db.dao.RoomDao;
import com.chinamobile.iot.onenet.db.domain.Device;
import com.chinamobile.iot.onenet.db.domain.DeviceKey;
import com.chinamobile.iot.onenet.db.domain.Room;
import com.example.homeiot.ExitAgainLogin;
import com.example.homeiot.R;
import com.example.homeiot.add_zigbee_device.AddZigbeeSensorActivity;
import com.example.homeiot.global.GlobalConstants;
import com.example.homeiot.outlet.OutletTimerActivity;
import com.example.homeiot.outlet.testOutletActivity;
import com.example.homeiot.utils.GetDeviceMessageForType;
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

public class ControlZRarmCoolActivity extends Activity implements OnTouchListener {
	private View popupView;
	private PopupWindow mPopupWindow;
	/**
	 * Holds deviceId when the device type is "26211", otherwise the current master id from
	 * preferences.
	 */
	String tempMasterId;
	String masterId;
	String roomId = "";
	String deviceType = "";
	String deviceId;
	String deviceName;
	String deviceIconType = "";
	private DeviceDao deviceDao;
	private List<Device> devices;
	private DeviceKeyDao deviceKeyDao;
	private List<DeviceKey> deviceKeys;
	private RoomDao roomDao;
	private List<Room> rooms;
	private int version = 1;
	String areaName;
	String titleName = "标题";
	private GetDeviceMessageForType getDMFT;
	LinearLayout ll_background;
	LinearLayout ly_key1, ly_key2, ly_key3, ly_key4;
	LinearLayout ll_touch, ll_touch_left, ll_touch_right;
	ImageView iv_open_icon, iv_stop_icon, iv_close_icon;
	private Thread mThread = null;
	private Intent intent1 = new Intent("com.example.communication.RECEIVER");
	private MsgReceiver msgReceiver;
	// Token
	private String token;
	private String userAuthority = "0";
	private String flag;
	private String json; // 接收情景json
	TextView tv_titlename, tv_setting;
	TextView tv_message;
	TextView tv_brightness, tv_rarm_cool;
	TextView tv_key1;
	private String setting;
	// 灯泡基本配置
	private boolean onoff = false; // 默认关灯
	private int brightness = 50;
	/**
	 * Derived as brightness * 155 / 100 + 100, so it runs from 100 at 0% to 255 at 100%; the
	 * default 177 is the value for 50%.
	 */
	private int alpha = 177;    // (100-255)
	/**
	 * Percent from 0 to 100; on the wire it becomes a kelvin value of rarmCool * 38 + 2700, so
	 * 2700 to 6500.
	 */
	private int rarmCool = 50; // 0-100
	private int red = 255;
	private int green = 255;
	/**
	 * Derived as rarmCool * 255 / 100; red and green stay at 255, so only blue and alpha tint the
	 * background.
	 */
	private int blue = 130;
	private String device_mac; // 灯泡设备mac地址
	private String master_mac; // 灯泡主控mac地址
	private int lastX;
	private int lastY;
	/**
	 * True when the current drag began on the left half and adjusts brightness, false when it
	 * began on the right half and adjusts rarmCool.
	 */
	private boolean leftOrRight;// 在屏幕左边还是右边
	private int screenWidth;
	private int screenHight;
	/**
	 * Stays "0" unless the "position" extra is read for a flag other than "normal" or "scene".
	 */
	private String scenePosition = "0";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 透明状态栏
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		setContentView(R.layout.activity_control_z_warm_cool);
		// findViewById
		ll_background = (LinearLayout) findViewById(R.id.ll_background);
		ly_key1 = (LinearLayout) findViewById(R.id.ly_key1);
		ly_key2 = (LinearLayout) findViewById(R.id.ly_key2);
		ly_key3 = (LinearLayout) findViewById(R.id.ly_key3);
		ly_key4 = (LinearLayout) findViewById(R.id.ly_key4);
		ll_touch = (LinearLayout) findViewById(R.id.ll_touch);
		ll_touch_left = (LinearLayout) findViewById(R.id.ll_touch_left);
		ll_touch_right = (LinearLayout) findViewById(R.id.ll_touch_right);
		iv_open_icon = (ImageView) findViewById(R.id.iv_twokey1_icon);
		iv_stop_icon = (ImageView) findViewById(R.id.iv_twokey2_icon);
		iv_close_icon = (ImageView) findViewById(R.id.iv_threekey1_icon);
		tv_titlename = (TextView) findViewById(R.id.tv_titlename);
		tv_setting = (TextView) findViewById(R.id.tv_setting);
		tv_message = (TextView) findViewById(R.id.tv_message);
		tv_brightness = (TextView) findViewById(R.id.tv_brightness);
		tv_rarm_cool = (TextView) findViewById(R.id.tv_rarm_cool);
		tv_key1 = (TextView) findViewById(R.id.tv_key1);

		// The whole touch area feeds onTouch; which half the finger lands in decides which value a
		// drag changes.
		ll_touch.setOnTouchListener(this);
		// 获取屏幕大小
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		// The width is halved in onTouch to pick the side, and the height scales drag distance
		// into percent.
		screenWidth = metric.widthPixels; // 屏幕宽度（像素）
		screenHight = metric.heightPixels; // 屏幕高度（像素）
		To.log("屏幕宽度:" + screenWidth + " 高度:" + screenHight);

		// 初始化dialog
		popupView = getLayoutInflater().inflate(R.layout.wait_dialog, null);
		mPopupWindow = new PopupWindow(popupView,
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT, true);
		roomDao = new RoomDao(this);
		deviceDao = new DeviceDao(this);
		devices = new ArrayList<Device>();
		deviceKeyDao = new DeviceKeyDao(this);
		deviceKeys = new ArrayList<DeviceKey>();

		// 使用SharedPreferences保存的值
		masterId = PrefUtils.getString(getApplication(),
				"is_masterid_atpresent", ""); // 默认当前主机
		token = PrefUtils.getString(getApplication(), "is_user_token", "");

		// Falls back to "2" when no authority has been stored.
		userAuthority = PrefUtils.getString(getApplication(),
				"is_user_authority", "2");
		version = PrefUtils.getInt(getApplicationContext(), "is_version",
				version);

		// 注册广播接收者
		msgReceiver = new MsgReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.example.communication.RECEIVER");
		registerReceiver(msgReceiver, intentFilter);
		// 其他
		getDMFT = new GetDeviceMessageForType();

		// 获取跳转过来的数据，判断是普通控制标志，还是情景
		Intent intent = getIntent();
		flag = intent.getStringExtra("flag");

		deviceType = intent.getStringExtra("deviceType");
		deviceId = intent.getStringExtra("deviceId");
		// 获取当前主控
		masterId = PrefUtils.getString(getApplication(),
				"is_masterid_atpresent", "");
		// The "deviceType" and "flag" extras must be present, since equals is called on them
		// directly.
		if (deviceType.equals("26211")) {
			// 如果是主控 则deviceId等于主控id
			tempMasterId = deviceId;
		} else {
			tempMasterId = masterId;
		}
		// 通过设备type获得设备名称
		deviceName = getDMFT.getDeviceNameForType(deviceType);
		deviceIconType = deviceType;
		// Both non-normal modes show the message and relabel the setting button; only flags other
		// than "normal" and "scene" read "position" and "json", which initdata then parses.
		if (!flag.equals("normal")) {
			if (flag.equals("scene")) {
				tv_message.setVisibility(View.VISIBLE);
				tv_setting.setText("确定");
			} else {
				tv_message.setVisibility(View.VISIBLE);
				tv_setting.setText("确定");
				// 获取传递过来的数据
				scenePosition = intent.getStringExtra("position");
				json = intent.getStringExtra("json"); // 接收情景json
			}
		}

		// 初始化数据
		initdata();

		/** 灯泡开关 **/
		ly_key1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Sends the opposite of the current state: when on it sends 0 with only the onoff
				// command, when off it sends 1 plus the current brightness and rarmCool; the flag
				// and label flip afterwards.
				sendCMDedit((onoff) ? 0 : 1, brightness, rarmCool);
				onoff = !onoff;
				tv_key1.setText(onoff ? "关灯" : "开灯");
			}
		});
		/** 灯泡预设值1 **/
		ly_key2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The preset values are set before sending because the boolean overload reads
				// brightness and rarmCool directly; the old onoff is passed so an onoff=1 command
				// is added only if the light was off.
				brightness = 20;
				rarmCool = 50;
				sendCMDedit(onoff, true, true);
				onoff = true;
				tv_key1.setText(onoff ? "关灯" : "开灯");
				tv_brightness.setText(brightness + "%");
				tv_rarm_cool.setText(rarmCool + "%");

				// For this preset, alpha = 20 * 155 / 100 + 100 = 131 and blue = 50 * 255 / 100 =
				// 127.
				alpha = brightness * 155 / 100 + 100;
				blue = rarmCool * 255 / 100;
				ll_background.setBackgroundColor(Color.argb(alpha, red, green,
						blue));
			}
		});
		/** 灯泡预设值2 **/
		ly_key3.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				brightness = 80;
				rarmCool = 10;
				// Same flow as the first preset; with 80 and 10 the background gets alpha 224 and
				// blue 25.
				sendCMDedit(onoff, true, true);
				onoff = true;
				tv_key1.setText(onoff ? "关灯" : "开灯");
				tv_brightness.setText(brightness + "%");
				tv_rarm_cool.setText(rarmCool + "%");

				alpha = brightness * 155 / 100 + 100;
				blue = rarmCool * 255 / 100;
				ll_background.setBackgroundColor(Color.argb(alpha, red, green,
						blue));
			}
		});
		/** 灯泡预设值3 **/
		ly_key4.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				brightness = 80;
				rarmCool = 80;
				// The int overload with state 1 always sends onoff, level and kelvin together,
				// even when the light is already on.
				sendCMDedit(1, brightness, rarmCool);
				onoff = true;
				tv_key1.setText(onoff ? "关灯" : "开灯");
				tv_brightness.setText(brightness + "%");
				tv_rarm_cool.setText(rarmCool + "%");

				alpha = brightness * 155 / 100 + 100;
				blue = rarmCool * 255 / 100;
				ll_background.setBackgroundColor(Color.argb(alpha, red, green,
						blue));
			}
		});

	}

	// 接收数据
	public class MsgReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent1) {
			// Registered in onCreate and unregistered in onDestroy; it logs the broadcast's flag
			// and takes no action for any value.
			String flag = intent1.getStringExtra("flag");
			To.log("ControlZCurtainOnewayActivatiy里的广播接收着：" + flag);
			if (flag.equals("jiguangtuisong-mainfragment-s")) {
			}
		}

	}

	// 初始化
	public void initdata() {
		// 查询设备 名称 mac
		deviceDao = new DeviceDao(this);
		devices = new ArrayList<Device>();
		// Matches the device by current master, type and id; the first match supplies both MACs
		// and the saved name, and with no match device_mac stays null and the name from
		// getDeviceNameForType is kept.
		devices.addAll(deviceDao.findOfDeviceId(masterId, deviceType, deviceId));
		if (devices.size() > 0) {
			master_mac = devices.get(0).getMasterMac();
			device_mac = devices.get(0).getMac();
			deviceName = devices.get(0).getDeviceName();
		}
		titleName = deviceName;
		tv_titlename.setText(titleName);
		// 如果不是常规控制则传json来配置初始状态
		if (flag.equals("normal") || flag.equals("scene")) {
			// 常规控制 需要查询设备上次状态
			getDeviceData(device_mac);
		} else {
			To.log("修改情景json:" + json);
			try {
				// Expects an object whose "commands" array holds {"code","value"} entries; other
				// codes are ignored, and a JSONException leaves the fields at their defaults and
				// skips the UI update.
				JSONObject jsonObject = new JSONObject(json);
				JSONArray jsonArray = new JSONArray(jsonObject
						.optString("commands"));
				int jsonArrayLength = jsonArray.length();
				To.log("jsonArrayLength:" + jsonArrayLength);
				for (int j = 0; j < jsonArrayLength; j++) {
					JSONObject commandsAction = jsonArray.getJSONObject(j);
					if (commandsAction.optString("code").equals("onoff")) {
						onoff = commandsAction.optString("value").equals("1");
					} else if (commandsAction.optString("code").equals("level")) {
						// Level travels as ten times the percent, so a value of 500 gives 50.
						brightness = commandsAction.optInt("value") / 10;
					} else if (commandsAction.optString("code")
							.equals("kelvin")) {
						// Reverses kelvin = 2700 + 38 * percent with integer division, e.g. 4600
						// gives (4600 - 2700) / 38 = 50, and 4620 also gives 50.
						rarmCool = (commandsAction.optInt("value") - 2700) / 38;
					}
				}
				tv_key1.setText(onoff ? "关灯" : "开灯");
				tv_brightness.setText(brightness + "%");
				tv_rarm_cool.setText(rarmCool + "%");
				alpha = brightness * 155 / 100 + 100;
				blue = rarmCool * 255 / 100;
				ll_background.setBackgroundColor(Color.argb(alpha, red, green,
						blue));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// After 300 ms a background thread posts a message with what = 1 to mHandler; the
		// handler's switch takes no action for it.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(300);
					msg1 = new Message();
					msg1.what = 1;
					mHandler.sendMessage(msg1);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
			}
		}).start();

	}

	Message msg1;
	/**
	 * Created with no looper argument during construction on the main thread, so handleMessage
	 * runs on that thread.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			super.handleMessage(msg);
			int what = msg.what;

			switch (what) {
			case 0:
				break;

			default:
				break;
			}

		}
	};

	/** 定时列表-点击事件 **/
	public void timingListOnClock(View view) {
		// Opens the timer screen for this device with an empty flag.
		Intent intent = new Intent(this, OutletTimerActivity.class);
		intent.putExtra("deviceId", deviceId);
		intent.putExtra("flag", "");
		intent.putExtra("deviceType", deviceType);
		startActivity(intent);
	}

	// 字符串转为int型,失败返回0
	public int strNumToIntNum(String strNum) {
		int n = 0;
		try {
			// Integer.parseInt throws NumberFormatException for null as well as for text like
			// "12a", so both return 0.
			n = Integer.parseInt(strNum);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return n;
	}

	/** 将命令json,parameters发送出去 **/
	private void sendCMDedit(int state, int level, int kelvin) {
		// Always builds the onoff command and adds level and kelvin only when state is 1; e.g.
		// state 1, level 80, kelvin 80 gives onoff 1, level 800, kelvin 5740.
		JSONArray arrayCommands = new JSONArray();
		JSONObject jsonObject = new JSONObject();
		JSONObject jsonObject2 = new JSONObject();
		JSONObject jsonObject3 = new JSONObject();
		try {
			jsonObject.put("code", "onoff");
			jsonObject.put("value", state);

			jsonObject2.put("code", "level");
			jsonObject2.put("value", level * 10);

			jsonObject3.put("code", "kelvin");
			jsonObject3.put("value", kelvin * 38 + 2700);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Only "normal" mode posts anything; in the other modes the values are just kept in fields
		// for settingOnClick.
		if (flag.equals("normal")) {
			arrayCommands.put(jsonObject);
			if (state == 1) {   // 开灯
				arrayCommands.put(jsonObject2);
				arrayCommands.put(jsonObject3);
			}
			arrayCommands.toString();

			// 发送
			editDeviceData(device_mac, arrayCommands);

		} else if (flag.equals("scene")) {

		}
	}

	/** 将命令json,parameters发送出去 **/
	private void sendCMDedit(boolean state, boolean level, boolean kelvin) {
		// state is the light's current on flag: the onoff=1 command goes in only when it is false,
		// so this overload never switches the light off; level and kelvin choose which of the
		// current brightness and rarmCool are sent.
		JSONArray arrayCommands = new JSONArray();
		JSONObject jsonObject = new JSONObject();
		JSONObject jsonObject2 = new JSONObject();
		JSONObject jsonObject3 = new JSONObject();
		try {
			jsonObject.put("code", "onoff");
			jsonObject.put("value", 1);

			jsonObject2.put("code", "level");
			jsonObject2.put("value", brightness * 10);

			jsonObject3.put("code", "kelvin");
			jsonObject3.put("value", rarmCool * 38 + 2700);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (flag.equals("normal")) {
			if (!state) {
				arrayCommands.put(jsonObject);
			}
			if (level) {
				arrayCommands.put(jsonObject2);
			}
			if (kelvin) {
				arrayCommands.put(jsonObject3);
			}

			arrayCommands.toString();

			// 发送
			editDeviceData(device_mac, arrayCommands);

		} else if (flag.equals("scene")) {

		}
	}

	/** 获取设备数据数据 **/
	public void getDeviceData(String device_mac) {
		// Posts a form-encoded body "device_mac=<mac>" with the token header to the status URL,
		// and parses the reply into onoff, brightness and rarmCool.
		HttpUtils utils2 = new HttpUtils();
		RequestParams params2 = new RequestParams("UTF-8");
		params2.addHeader("token", token);
		params2.setContentType("application/x-www-form-urlencoded");

		To.log("device_mac=" + device_mac);

		try {
			params2.setBodyEntity(new StringEntity("device_mac=" + device_mac,
					"UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		utils2.send(HttpRequest.HttpMethod.POST, GlobalConstants.URL_device_status, params2,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// 返回数据
						String result = responseInfo.result;
						To.log("result:" + result);

						JSONObject codeObj;
						try {
							codeObj = new JSONObject(result);
							String code = codeObj.optString("code");
							String msg = codeObj.optString("msg");
							if (code.equals("200")) {
								// "data" and "result" are read as strings and parsed again, which
								// accepts them either as nested JSON or as JSON text.
								JSONObject dataObj = new JSONObject(codeObj
										.optString("data"));
								JSONArray jsonArray = new JSONArray(dataObj
										.optString("result"));
								int jsonArrayLength = jsonArray.length();
								for (int j = 0; j < jsonArrayLength; j++) {
									JSONObject commandsAction = jsonArray
											.getJSONObject(j);
									if (commandsAction.optString("code").equals(
											"onoff")) {
										onoff = commandsAction.optString(
												"value").equals("1");
									} else if (commandsAction.optString("code")
											.equals("level")) {
										brightness = commandsAction
												.optInt("value") / 10;
									} else if (commandsAction.optString("code")
											.equals("kelvin")) {
										rarmCool = (commandsAction
												.optInt("value") - 2700) / 38;
									}
								}
								tv_key1.setText(onoff ? "关灯" : "开灯");
								tv_brightness.setText(brightness + "%");
								tv_rarm_cool.setText(rarmCool + "%");
								// Same colour formula as the buttons, so the screen reflects the
								// fetched state.
								alpha = brightness * 155 / 100 + 100;
								blue = rarmCool * 255 / 100;
								ll_background.setBackgroundColor(Color.argb(
										alpha, red, green, blue));
							} else {
								// Any code other than "200" shows the server's msg; a network
								// failure shows its own toast.
								To.tos(getApplicationContext(), "获取失败!"
										+ msg);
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

	/** 设备控制命令 **/
	public void editDeviceData(String device_mac, JSONArray commands) {
		HttpUtils utils2 = new HttpUtils();
		RequestParams params2 = new RequestParams("UTF-8");
		params2.addHeader("token", token);
		params2.setContentType("application/json");

		To.log("device_mac=" + device_mac
				+ "&commands=" + commands.toString());

		// The body is {"device_mac": mac, "commands": [...]}, sent as application/json; a "200"
		// reply shows nothing.
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("device_mac", device_mac);
			jsonObject.put("commands", commands);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		To.log(jsonObject.toString());

		try {
			params2.setBodyEntity(new StringEntity(jsonObject.toString(),
					"UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		utils2.send(HttpRequest.HttpMethod.POST, GlobalConstants.URL_device_commands,
				params2, new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// 返回数据
						String result = responseInfo.result;
						To.log("result:" + result);

						JSONObject codeObj;
						try {
							codeObj = new JSONObject(result);
							String code = codeObj.optString("code");
							String msg = codeObj.optString("msg");
							if (!code.equals("200")) {
								To.tos(getApplicationContext(), "控制失败!"
										+ msg);
								// Only this exact server message sends the user to the re-login
								// screen; other failures only toast.
								if (msg.equals("账号或者token无效，请重新登入")) {
									// 跳转回登入界面，从新登入
									Intent intent = new Intent();
									intent.setClass(getApplicationContext(),
											ExitAgainLogin.class);
									startActivity(intent);
								}
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						To.tos(getApplicationContext(), "控制命令网络失败！");
					}
				});
	}

	/** 设置 **/
	public void settingOnClick(View view) {

		// Accepts "scene" or any flag ending in "updateScene" and returns the step to the scene
		// screen; every other flag opens the device edit screen instead.
		if (flag.equals("scene") || flag.endsWith("updateScene")) {
			Intent intent2 = new Intent();
			// 准备数据，传给情景界面
			intent2.putExtra("masterId", masterId);
			intent2.putExtra("position", scenePosition);
			intent2.putExtra("deviceId", deviceId);
			intent2.putExtra("name", deviceName);
			intent2.putExtra("type", deviceType);
			intent2.putExtra("ch", "1");
			intent2.putExtra("icon", deviceType);

			// Same conversions as sendCMDedit; level and kelvin are included only while the light
			// is on.
			JSONArray arrayCommands = new JSONArray();
			JSONObject jsonObject = new JSONObject();
			JSONObject jsonObject2 = new JSONObject();
			JSONObject jsonObject3 = new JSONObject();
			try {
				jsonObject.put("code", "onoff");
				jsonObject.put("value", onoff ? 1 : 0);

				jsonObject2.put("code", "level");
				jsonObject2.put("value", brightness * 10);

				jsonObject3.put("code", "kelvin");
				jsonObject3.put("value", rarmCool * 38 + 2700);

				arrayCommands.put(jsonObject);

				String str = onoff ? "开灯" : "关灯";
				To.log("onoff:" + onoff);
				if (onoff) {
					arrayCommands.put(jsonObject2);
					arrayCommands.put(jsonObject3);
					// The state text becomes e.g. "亮度 80% 冷暖 50%" when on, or just "关灯" when off.
					str = "亮度 " + brightness + "%" + " 冷暖 " + rarmCool + "%";

				}
				intent2.putExtra("state", str); // 修改显示的状态文字
				JSONObject jsonObject5 = new JSONObject();
				jsonObject5.put("master_mac", master_mac);
				jsonObject5.put("device_mac", device_mac);
				jsonObject5.put("type", To.strNumToIntNum(deviceType));
				jsonObject5.put("devicename", deviceName);
				jsonObject5.put("icon1", deviceType);
				jsonObject5.put("ch", 1);
				jsonObject5.put("statestr", str);
				jsonObject5.put("commands", arrayCommands);
				jsonObject5.put("protocol_version", "1.0.0");
				jsonObject5.put("cmd", "control");
				String json = jsonObject5.toString();

				intent2.putExtra("json", json);

				// The scene screen receives code 1004 with both the display extras and the full
				// command JSON; a JSONException skips setResult and finish, so this screen stays
				// open.
				setResult(1004, intent2);
				finish();
			} catch (JSONException e) {
				e.printStackTrace();
			}

		} else {
			Intent intent2 = new Intent();
			// Outside scene modes the setting button edits the device itself.
			intent2.setClass(this, AddZigbeeSensorActivity.class);
			intent2.putExtra("flag", "update");// 进入设备界面修改设备
			intent2.putExtra("type", deviceType);
			intent2.putExtra("deviceId", deviceId);
			startActivity(intent2);
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == 1001) {
		} else if (resultCode == 1004) {
		}
	}

	/** 打开设备测试界面 **/
	public void test(View view) {
		Intent intent2 = new Intent(this, testOutletActivity.class);
		intent2.putExtra("deviceId", deviceId);
		intent2.putExtra("deviceType", deviceType);
		intent2.putExtra("flag", "");
		startActivity(intent2);
	}

	public void back(View view) {
		finish();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Raw coordinates are screen-relative, so they match screenWidth and screenHight
		// regardless of where ll_touch sits.
		int eventX = (int) event.getRawX();
		int eventY = (int) event.getRawY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN: // 按下事件
			lastX = eventX;
			lastY = eventY;
			// With a width of 1080, a touch at x below 540 adjusts brightness.
			if (eventX < screenWidth / 2) {
				leftOrRight = true;
				To.log("调节左边 亮度");
			} else {
				leftOrRight = false;
				To.log("调节右边 冷暖");
			}
			// Both hint panels are hidden once any touch starts.
			ll_touch_left.setVisibility(View.INVISIBLE);
			ll_touch_right.setVisibility(View.INVISIBLE);
			break;
		case MotionEvent.ACTION_UP: // 松开事件
			// Release sends only the value the drag changed, with onoff=1 prepended if the light
			// was off, then marks it on; a tap without movement sends too.
			if (leftOrRight) {
				sendCMDedit(onoff, true, false);
			} else {
				sendCMDedit(onoff, false, true);
			}
			onoff = true;
			tv_key1.setText(onoff ? "关灯" : "开灯");
			break;
		case MotionEvent.ACTION_MOVE: // 滑动事件
			int i = eventX - lastX;
			int eventY2 = (eventY - lastY);
			int temp;
			if (leftOrRight) {
				if (eventY2 > 0) {// 下移，亮度降低
					// Converts vertical distance to percent of (height - 70); e.g. height 1920 and
					// a drag up of 185 px gives -18500 / 1850.0 = -10, so brightness rises by 10;
					// the cast truncates toward zero.
					temp = (int) (eventY2 * 100 / ((screenHight - 70) / 1.0));
					brightness -= temp; // 移动距离占比
					// A downward move only lowers the value and an upward one only raises it, so
					// each branch checks just one bound.
					if (brightness < 0) {
						brightness = 0;
					}
				} else {// 上移，亮度提高
					temp = (int) (eventY2 * 100 / ((screenHight - 70) / 1.0));
					brightness -= temp;
					if (brightness > 100) {
						brightness = 100;
					}
				}
				// alpha is recomputed only here; the right-side branch reuses the current alpha.
				alpha = brightness * 155 / 100 + 100;
				tv_brightness
						.setText(new StringBuilder(String.valueOf(brightness))
								.append("%").toString());
				ll_background
						.setBackgroundColor(Color.argb(alpha, red, green, blue));
			} else {
				if (eventY2 > 0) {// 下移，冷暖降低
					temp = (int) (eventY2 * 100 / ((screenHight - 70) / 1.0));
					rarmCool -= temp; // 移动距离占比
					if (rarmCool < 0) {
						rarmCool = 0;
					}
				} else {
					temp = (int) (eventY2 * 100 / ((screenHight - 70) / 1.0));
					rarmCool -= temp;
					if (rarmCool > 100) {
						rarmCool = 100;
					}
				}
				// e.g. rarmCool 40 gives blue 255 * 40 / 100 = 102.
				blue = 255 * rarmCool / 100;
				tv_rarm_cool.setText(new StringBuilder(String
						.valueOf(rarmCool)).append("%").toString());
				ll_background
						.setBackgroundColor(Color.argb(alpha, red, green, blue));
			}
			// The reference point moves once a step has changed the value, so the short moves of a
			// slow drag add up instead of each truncating to zero.
			if (temp != 0) {
				lastX = eventX;
				lastY = eventY;
			}
			break;
		case MotionEvent.ACTION_OUTSIDE: // 滑动到外面
			break;
		default:
			break;
		}
		// Returning true keeps MOVE and UP events coming to this listener for the gesture.
		return true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with registerReceiver in onCreate, so the receiver does not outlive the activity.
		unregisterReceiver(msgReceiver);
	}
}
