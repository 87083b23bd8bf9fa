/*
 * Screen for adding a new two-key Zigbee switch or editing a stored one, picked by the intent's
 * "flag" extra: "add" takes type, mac and master mac from the intent, and a flag ending in
 * "update" loads the device, its room and its key records from the local DAOs. Tapping a key panel
 * selects that key in flagWitch, flips its local on/off state and posts an edit command at once,
 * and a failed reply flips the state back. Name, area, icon and hotel-name pickers return through
 * onActivityResult, which uses flagWitch to decide which key's fields to change. The confirm
 * button turns both keys into a JSON array with jsonStr and posts it either to the add endpoint or
 * to the edit endpoint. Fields such as flag, mac, devId and the per-key name, icon and state
 * values are shared by all of these paths.
 */
package com.example.homeiot.add_zigbee_device;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chinamobile.iot.onenet.db.dao.ButtonDao;
import com.chinamobile.iot.onenet.db.dao.DeviceDao;
import com.chinamobile.iot.onenet.db.dao.DeviceKeyDao;
import com.chinamobile.iot.onenet.db.dao.RoomDao;
import com.chinamobile.iot.onenet.db.domain.Button;
import com.chinamobile.iot.onenet.db.domain.Device;
import com.chinamobile.iot.onenet.db.domain.DeviceKey;
import com.chinamobile.iot.onenet.db.domain.Room;
import com.example.homeiot.GetAllDataOfHttp;
import com.example.homeiot.R;
import com.example.homeiot.add_device.AreaIconGridViewActivity;
import com.example.homeiot.add_device.AreaListActivity;
import com.example.homeiot.add_device.DialogOneBtnActivity;
import com.example.homeiot.add_device.NameDialogActivity;
import com.example.homeiot.global.GlobalConstants;
import com.example.homeiot.settings.HotelNameSettingActivity;
import com.example.homeiot.utils.GetDeviceMessageForType;
import com.example.homeiot.utils.PrefUtils;
import com.example.homeiot.utils.To;
import com.example.homeiot.utils.getTime;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddZigbeeSwitchTwoKeyActivity extends Activity {

	/**
	 * Stays empty until an area comes back from request 3000; in add mode settingOnClick refuses
	 * to submit while it is still empty.
	 */
	String areaName = "";
	/**
	 * Selected key: 0 means none, 1 the first key, 2 the second; it is also sent as "ch" in the
	 * control command and routes name, icon and hotel edits to one key.
	 */
	private int flagWitch = 0;
	private Thread mThread = null;

	String deviceId;
	TextView tv_area_name,tv_keyName,tv_switch_name;
	LinearLayout ly_twokey1,ly_twokey2;
	TextView tv_onekey1,tv_twokey1;
	ImageView iv_onekey1_icon,iv_twokey1_icon;
	RelativeLayout rl_hotel;

	/**
	 * Empty until set from the stored device in update mode or from the area picker, and sent as
	 * room_id in both the add and the edit request.
	 */
	String roomId = "";
	String deviceName = "二键开关";
	String deviceType = "20121";
	String deviceIconType = "20121";
	/**
	 * Per-key names, icons and 0/1 states; their defaults are what add mode submits when the user
	 * changes nothing, and jsonStr serializes their current values.
	 */
	String onekeyName1 = "灯", twokeyName1 = "灯";
	String tvkeyName = "";
	String onekeyIcon1 = "1001", twokeyIcon1 = "1001";
	int onekeyState1 = 0; int twokeyState1 = 0;
	private Intent intent1 = new Intent("com.example.communication.RECEIVER");
	private String onekeyDevid1 = "";
	private String twokeyDevid1 = "";
	private int intflag = 0;
	private int version = 1;

	private String devId;
	String masterId,token;
	private String flag;
	private DeviceDao deviceDao;
	private List<Device> devices;
	private RoomDao roomDao;
	private List<Room> rooms;
	private DeviceKeyDao deviceKeyDao;
	private List<DeviceKey> deviceKeys;
	private ButtonDao buttonDao;
	private List<Button> buttons;
	private GetDeviceMessageForType getIconToStr;
	private getTime getTime;

	/**
	 * Read from the "app_hotel" preference in onCreate; only a true value makes the hotel row
	 * visible.
	 */
	private Boolean hotelBl = false;

	private MsgReceiver msgReceiver;

	/**
	 * When run, this only sleeps its thread for 3000 ms and prints any interruption.
	 */
	private Runnable mRunnable = new Runnable() {
		@Override
		public void run() {
			try {
				Thread.sleep(3000L);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	};

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

			setContentView(R.layout.activity_zigbee_switch_twokey);

			ly_twokey1 = (LinearLayout) findViewById(R.id.ly_twokey1);
			ly_twokey2 = (LinearLayout) findViewById(R.id.ly_twokey2);

			rl_hotel = (RelativeLayout) findViewById(R.id.rl_hotel);

			tv_keyName = (TextView) findViewById(R.id.tv_keyName);
			// The first key's views use the layout's "twokey1" ids and the second key's views use
			// the "twokey2" ids, so the field names are offset by one from the ids.
			tv_onekey1 = (TextView) findViewById(R.id.tv_twokey1);
			tv_twokey1 = (TextView) findViewById(R.id.tv_twokey2);

			tv_area_name = (TextView) findViewById(R.id.tv_area_name);
			tv_switch_name = (TextView) findViewById(R.id.tv_switch_name1);

			iv_onekey1_icon = (ImageView) findViewById(R.id.iv_twokey1_icon);
			iv_twokey1_icon = (ImageView) findViewById(R.id.iv_twokey2_icon);

			msgReceiver = new MsgReceiver();
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction("com.example.communication.RECEIVER");
			// Registered here and unregistered in onDestroy, so the two calls must stay paired.
			registerReceiver(msgReceiver, intentFilter);

			popupView = getLayoutInflater().inflate(R.layout.wait_dialog, null);
			// One wait popup reused by every save; settingOnClick shows it in add mode, and each
			// reply path of the add and edit requests dismisses it.
			mPopupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

			version = PrefUtils.getInt(getApplicationContext(), "is_version", version);

			roomDao = new RoomDao(this);
			deviceDao = new DeviceDao(this);
			deviceKeyDao = new DeviceKeyDao(this);
			buttonDao = new ButtonDao(this);
			// Both default to empty strings when the preferences are unset, and every request
			// below sends them as master_id and token.
			masterId = PrefUtils.getString(getApplication(), "is_masterid_atpresent", "");
			token = PrefUtils.getString(getApplication(), "is_user_token", "");
			getIconToStr = new GetDeviceMessageForType();

			Intent intent = getIntent();
			// The intent must carry "flag", because flag.equals throws on null; its value also
			// decides later whether commands address the device by mac or by devid.
			flag = intent.getStringExtra("flag");

			if (flag.equals("add")) {
				deviceType = intent.getStringExtra("type");
				// mac feeds sendCMDedit and the add request, and master_mac is sent only with the
				// add request.
				mac = intent.getStringExtra("mac");
				master_mac = intent.getStringExtra("master_mac");

				onekeyState1 = 0;
				twokeyState1 = 0;

			} else if(flag.endsWith("update")){
				// The lookup uses the default deviceType "20121", and the stored record then
				// replaces deviceType, devId and roomId.
				deviceId = intent.getStringExtra("deviceId");

				devices = deviceDao.findOfDeviceId(masterId, deviceType, deviceId);
				if (devices.size() > 0){
					deviceName = devices.get(0).getDeviceName();
					deviceType = devices.get(0).getDeviceType();
					devId = devices.get(0).getDevid();
					roomId = devices.get(0).getRoomId();
					tv_switch_name.setText(deviceName);
					rooms = roomDao.find(roomId);

					// The room name is shown only when the stored roomId matches a room.
					if (rooms.size() > 0) {
						tv_area_name.setText(rooms.get(0).getRoomName());
					}

					// Index 0 fills the first key and index 1 the second, so the stored list is
					// expected to hold both keys in that order.
					deviceKeys = deviceKeyDao.find(masterId,deviceId);
					if (deviceKeys.size() > 0){
						onekeyName1 = deviceKeys.get(0).getKeyName();
						twokeyName1 = deviceKeys.get(1).getKeyName();

						tv_onekey1.setText(onekeyName1);
						tv_twokey1.setText(twokeyName1);

						onekeyIcon1 = deviceKeys.get(0).getKeyIcon();
						twokeyIcon1 = deviceKeys.get(1).getKeyIcon();

						iv_onekey1_icon.setBackgroundResource(getIconToStr.geticonTostr(onekeyIcon1));
						iv_twokey1_icon.setBackgroundResource(getIconToStr.geticonTostr(twokeyIcon1));

						onekeyDevid1 = deviceKeys.get(0).getDeviceType();
						twokeyDevid1 = deviceKeys.get(1).getLevel();

					}
				}
			}

			ly_twokey1.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// 一键 二键，面板
					ly_twokey1.setBackgroundResource(R.drawable.btn_style_device_focused);
					ly_twokey2.setBackgroundResource(R.drawable.btn_style_device_normal);
					// 当前点击了几号按键；
					flagWitch = 1;

					// 上面的按键名：
					tvkeyName = onekeyName1;
					tv_keyName.setText(tvkeyName);

					// The state flips before the reply arrives, for example 0 becomes 1, and that
					// new value is what gets sent; sentZigbeeCMDsHttp flips it back if the command
					// fails.
					if (onekeyState1 == 0) {
						onekeyState1 = 1;
					} else {
						onekeyState1 = 0;
					}

					// keyId "1" tells the reply callbacks which state field to restore.
					sentZigbeeCMDsHttp(masterId, sendCMDedit(mac,deviceType,onekeyState1,flagWitch), token, deviceType, "1",onekeyState1);

				}
			});
			ly_twokey2.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// 一键 二键，面板
					ly_twokey1.setBackgroundResource(R.drawable.btn_style_device_normal);
					ly_twokey2.setBackgroundResource(R.drawable.btn_style_device_focused);
					// 当前点击了几号按键；
					flagWitch = 2;

					// 上面的按键名：
					tvkeyName = twokeyName1;
					tv_keyName.setText(tvkeyName);

					if (twokeyState1 == 0) {
						twokeyState1 = 1;
					} else {
						twokeyState1 = 0;
					}
					sentZigbeeCMDsHttp(masterId, sendCMDedit(mac,deviceType,twokeyState1,flagWitch),  token, deviceType, "2",twokeyState1);

				}
			});

			// Hidden by default and made visible only when the hotel preference is true.
			rl_hotel.setVisibility(View.GONE);
			hotelBl = PrefUtils.getBoolean(getApplicationContext(), "app_hotel", false);
			if (hotelBl){
				rl_hotel.setVisibility(View.VISIBLE);
			}

		}

	/**
	 *  获取devid
	 */
	public void getDevIdHttp(String masterid,String num, String token) {
		// Posts master_id and num as a form body; on code "200" each element of the data array
		// overwrites devId, so the last one wins, for example [5, 7] leaves devId as "7".
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams("UTF-8");
		params.addHeader("token", token);
		params.setContentType("application/x-www-form-urlencoded");

		try {
			params.setBodyEntity(new StringEntity("master_id=" + masterid + "&num=" + num,"UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		http.send(HttpMethod.POST, GlobalConstants.URL_get_devid, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {

				String result = responseInfo.result;
				To.log("getDevIdHttp result:" + result);

				try {
					JSONObject codeObj = new JSONObject(result);
					String code = codeObj.optString("code");
					codeObj.optString("msg");

					if (code.equals("200")) {

						JSONArray jsonarray = codeObj.getJSONArray("data");
						int jsonarrayLength = jsonarray.length();
						for (int i = 0; i < jsonarrayLength; i++) {

							// key
							devId = jsonarray.getInt(i) + "";
							To.log("devId:"+devId);
						}

					} else {
						To.tos(getApplicationContext(), "获取devid失败");
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onFailure(HttpException error, String msg) {
				To.tos(getApplicationContext(), "获取devid网络失败");

			}
		});
	}

		// 获取发送的cmd命令；
			private String mac;
			private String master_mac;
			private String cmd_uuid;
	/**
	 * Builds the edit command, for example {"cmd":"edit","type":…,"mac":…,"value":1,"ch":2} when
	 * turning key 2 on in add mode; outside add mode the device is addressed by the stored devId
	 * under "devid" instead of by mac.
	 */
	private String sendCMDedit(String mac,String type,int value,int ch){
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("cmd","edit");
			jsonObject.put("type",To.strNumToIntNum(type));
			if (flag.equals("add")){
				jsonObject.put("mac",mac);
			}else {
				jsonObject.put("devid",To.strNumToIntNum(devId));
			}
			jsonObject.put("value",value);
			jsonObject.put("ch",ch);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		// If any put fails, the keys added so far are still serialized and returned.
		String data = jsonObject.toString();
		To.log("发送给主机cmd:"+data);
		return data;
	}


	// 确认按钮；
		private PopupWindow mPopupWindow;
		private View popupView;
		/**
		 * Add mode needs a chosen area and shows the wait popup before posting; every other mode
		 * posts the edit request straight away using deviceId.
		 */
		public void settingOnClick(View view) {

			if (flag.equals("add")) {

				if (areaName.equals("")) {
					To.tos(getApplicationContext(), "请选择设备所属区域！");
				} else {

					mPopupWindow.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);

					To.log("添加2键开关设备 masterId:"+masterId+" deviceName:"+deviceName+" deviceType:"+deviceType+" roomId:"+roomId+" setting:"+jsonStr()+" deviceIconType:"+deviceIconType);
					// jsonStr is called twice, once for the log and once for the request, and
					// nothing changes between the calls, so both strings are the same.
					addZOneKeyDeviceHttp(masterId, deviceName, deviceType, roomId, jsonStr(), deviceIconType);

				}

			} else {
				To.log("修改2键开关设备 masterId:"+masterId+" deviceName:"+deviceName+" deviceType:"+deviceType+" roomId:"+roomId+" setting:"+jsonStr()+" deviceIconType:"+deviceIconType);

				updateOneKeySwitchHttp(deviceId, deviceName, roomId, jsonStr(),deviceIconType);
			}

		}

		//设置两个按键的json串
		public String jsonStr() {
			JSONObject jsonDataObject1 = new JSONObject();
			// The result is a bare array of two key objects with order and ch 1 and 2; with the
			// defaults the first one is {"icon":"1001","name":"灯","order":1,"ch":1,"status":0}.
			JSONArray arrayKeys = new JSONArray();
			// 按键1
			JSONObject jsonKeyObject = new JSONObject();
			JSONObject jsonChObject = new JSONObject();
			JSONObject jsonCmdObject = new JSONObject();
			try {
				jsonKeyObject.put("icon", onekeyIcon1);
				jsonKeyObject.put("name", onekeyName1);
				jsonKeyObject.put("order", 1);
				jsonKeyObject.put("ch", 1);
				jsonKeyObject.put("status", onekeyState1);
				arrayKeys.put(jsonKeyObject);
				//  按键2
				JSONObject jsonKeyObject1 = new JSONObject();
				jsonKeyObject1.put("icon", twokeyIcon1);
				jsonKeyObject1.put("name", twokeyName1);
				jsonKeyObject1.put("order", 2);
				jsonKeyObject1.put("ch", 2);
				jsonKeyObject1.put("status", twokeyState1);
				arrayKeys.put(jsonKeyObject1);

			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			To.log("setting json："+arrayKeys.toString());
			return arrayKeys.toString();
		}

		// 控制zigbee命令
		public void sentZigbeeCMDsHttp(String masterid,String cmd,String token, String device_type,String keyId,int keyState) {
			// keyId and keyState are captured by the callbacks below so that a failed command can
			// undo the optimistic toggle on the right key.
			HttpUtils http = new HttpUtils();
			RequestParams params = new RequestParams("UTF-8");
			params.addHeader("token", token);
			params.setContentType("application/x-www-form-urlencoded");

			try {
				params.setBodyEntity(new StringEntity("master_id=" + masterid
						+ "&cmd=" + cmd + "&device_type=" + device_type,"UTF-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

			http.send(HttpMethod.POST, GlobalConstants.URL_zigbeeCMDs, params, new RequestCallBack<String>() {
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {

					String result = responseInfo.result;
					To.tos2(getApplicationContext(),"result:"+result);

					try {
						JSONObject codeObj = new JSONObject(result);
						String code = codeObj.optString("code");
						String msg = codeObj.optString("msg");

						// Only code "200" counts as success, and then the toggled state is kept.
						if (code.equals("200")) {

							codeObj.optString("data");

							//控制成功的状态
							To.tos(getApplicationContext(),  "发送成功");

						} else {
							To.tos(getApplicationContext(), "控制失败" + msg);

							// 控制失败，恢复按键的状态
							if (keyId.equals("1")) {

								if (keyState == 0) {
									onekeyState1 = 1;
								} else {
									onekeyState1 = 0;
								}
							} else if (keyId.equals("2")) {

								if (keyState == 0) {
									twokeyState1 = 1;
								} else {
									twokeyState1 = 0;
								}
							}

						}

					} catch (JSONException e) {
						e.printStackTrace();

						// 控制有问题，恢复按键的状态
						if (keyId.equals("1")) {

							if (keyState == 0) {
								onekeyState1 = 1;
							} else {
								onekeyState1 = 0;
							}
						} else if (keyId.equals("2")) {

							if (keyState == 0) {
								twokeyState1 = 1;
							} else {
								twokeyState1 = 0;
							}
						}
					}
				}

				@Override
				public void onFailure(HttpException error, String msg) {
					To.tos(getApplicationContext(), "zigbee发送命令网络失败");

					// 控制失败，恢复按键的状态
					if (keyId.equals("1")) {

						if (keyState == 0) {
							onekeyState1 = 1;
						} else {
							onekeyState1 = 0;
						}
					} else if (keyId.equals("2")) {

						if (keyState == 0) {
							twokeyState1 = 1;
						} else {
							twokeyState1 = 0;
						}
					}

				}
			});
		}



	// 添加设备
	public void addZOneKeyDeviceHttp(String master_id, String name,String type,String room_id ,String setting,String icon) {
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams("UTF-8");
		params.addHeader("token", token);
		params.setContentType("application/x-www-form-urlencoded");

		try {
			// name and setting are URL-encoded because a device name or the settings JSON can
			// contain characters such as & or = that would otherwise split the form fields.
			params.setBodyEntity(new StringEntity("master_id=" + master_id + "&name=" + URLEncoder.encode(String.valueOf(name), "UTF-8") + "&type=" + type + "&room_id=" + room_id + "&setting=" + URLEncoder.encode(String.valueOf(setting), "UTF-8")+ "&icon=" + icon + "&master_mac="+master_mac +"&mac="+mac,"UTF-8"));
		}catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		http.send(HttpMethod.POST, GlobalConstants.URL_add_devices, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {

				String result = responseInfo.result;
				To.log("result:" + result);

				try {
					JSONObject codeObj = new JSONObject(result);
					String code = codeObj.optString("code");
					String msg = codeObj.optString("msg");

					if (code.equals("200")) {

						//获取设备列表
						new GetAllDataOfHttp(AddZigbeeSwitchTwoKeyActivity.this).getDeviceAndDeviceShorkcatListData("ADD-UPDATA-DEVICE");

						// 添加设备成功
						mPopupWindow.dismiss();
						Intent intent = new Intent();
						intent.setClass(AddZigbeeSwitchTwoKeyActivity.this, DialogOneBtnActivity.class);
						intent.putExtra("flag", "");
						intent.putExtra("title", "添加成功");
						intent.putExtra("content", "请返回到家居界面查看！");
						intent.putExtra("btn", "确定");
						startActivityForResult(intent, 7000);

					} else {
						// Any code other than "200" leaves the screen open so the user can retry,
						// with only the popup dismissed.
						To.tos(getApplicationContext(), "添加设备失败：" + msg);
						mPopupWindow.dismiss();
					}

				} catch (JSONException e) {
					e.printStackTrace();
					mPopupWindow.dismiss();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				To.tos(getApplicationContext(), "添加设备 网络失败");
				mPopupWindow.dismiss();
			}
		});
	}

		// 修改设备
		public void updateOneKeySwitchHttp(String deviceId,String name,String room_id,String setting,String icon) {
			HttpUtils http = new HttpUtils();
			RequestParams params = new RequestParams("UTF-8");
			params.addHeader("token", token);
			params.setContentType("application/x-www-form-urlencoded");

			try {
				// Edits address the device only by device_id; no master_id, type or mac is sent,
				// unlike the add request.
				params.setBodyEntity(new StringEntity("device_id=" + deviceId + "&name=" + URLEncoder.encode(String.valueOf(name), "UTF-8") + "&room_id=" + room_id + "&setting=" + URLEncoder.encode(String.valueOf(setting), "UTF-8")+ "&icon=" + icon,"UTF-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

			http.send(HttpMethod.POST, GlobalConstants.URL_deit_devices, params, new RequestCallBack<String>() {
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {

					String result = responseInfo.result;

					JSONObject dataObj = null;

					try {
						// A reply that cannot be parsed dismisses the popup and returns before
						// code is read, so dataObj is never null below.
						dataObj = new JSONObject(result);
					} catch (JSONException e) {
						e.printStackTrace();
						mPopupWindow.dismiss();
						return;
					}

					String code = dataObj.optString("code");
					String msg = dataObj.optString("msg");

					if (code.equals("200")) {

						To.tos(getApplication(), "设备修改已保存！");

						//获取设备列表
						new GetAllDataOfHttp(AddZigbeeSwitchTwoKeyActivity.this).getDeviceAndDeviceShorkcatListData("ADD-UPDATA-DEVICE");

						// 修改设备成功
						mPopupWindow.dismiss();

						// A successful edit closes the screen directly, while a failed one keeps
						// it open for another attempt.
						finish();
					} else {
						To.tos(AddZigbeeSwitchTwoKeyActivity.this, "修改失败 " + msg);

						mPopupWindow.dismiss();
					}

				}

				@Override
				public void onFailure(HttpException error, String msg) {
					To.tos(AddZigbeeSwitchTwoKeyActivity.this, "修改保存网络失败");
					mPopupWindow.dismiss();
				}
			});
		}

		// 点击跳转相关信息设置
		public void switchNameOnClick(View view) {
			Intent intent = new Intent();
			intent.setClass(this, NameDialogActivity.class);
			intent.putExtra("title", "设备名称");
			intent.putExtra("name", deviceName);
			// Request 1000 returns the new device name, which onActivityResult stores and
			// displays.
			startActivityForResult(intent, 1000);
		}

		// 点击跳转相关信息设置
		public void keyNameOnClick(View view) {

			// Key name and icon edits need a selected key; flagWitch is 0 until one of the panels
			// has been tapped.
			if (flagWitch == 1 || flagWitch == 2) {

				Intent intent = new Intent();
				intent.setClass(this, NameDialogActivity.class);
				intent.putExtra("title", "按键名称");
				intent.putExtra("name", tvkeyName);
				startActivityForResult(intent, 2000);
			} else {
				To.tos(getApplicationContext(), "请先选择按键！");
			}
		}



		// 点击设置区域
		public void areaNameOnclock(View view) {
			Intent intent = new Intent();
			intent.setClass(this, AreaListActivity.class);
			// Request 3000 returns both the area name and its id, which becomes roomId.
			startActivityForResult(intent, 3000);
		}

		public void iconOnClick(View view) {

			if (flagWitch == 1 || flagWitch == 2) {

				Intent intent = new Intent();
				intent.setClass(this, AreaIconGridViewActivity.class);

				// Request 4000 returns an icon code and a name, and both replace the selected
				// key's icon and name.
				startActivityForResult(intent, 4000);
			} else {
				To.tos(getApplicationContext(), "请先选择按键！");
			}
		}

		@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			super.onActivityResult(requestCode, resultCode, data);

			// Every branch also requires resultCode 1001, so cancelled or other results change
			// nothing and data is never read for them.
			if (requestCode == 1000 && resultCode == 1001) {
				deviceName = data.getStringExtra("name");
				tv_switch_name.setText(deviceName);
			} else if (requestCode == 2000 && resultCode == 1001) {
				tvkeyName = data.getStringExtra("name");

				if (flagWitch == 1) {
					onekeyName1 = tvkeyName;
					tv_onekey1.setText(tvkeyName);
				} else if (flagWitch == 2) {
					twokeyName1 = tvkeyName;
					tv_twokey1.setText(tvkeyName);
				}

				tv_keyName.setText(tvkeyName);
			} else if (requestCode == 3000 && resultCode == 1001) {
				// 返回区域名称；
				areaName = data.getStringExtra("areaName");
				roomId = data.getStringExtra("areaId");
				tv_area_name.setText(areaName);
			} else if (requestCode == 4000 && resultCode == 1001) {
				// The converted icon value is applied as the selected key's background resource,
				// while the raw icon code is kept for jsonStr.
				int inticon = getIconToStr.geticonTostr(data.getStringExtra("areaIcon"));
				tvkeyName = data.getStringExtra("iconName");
				if (flagWitch == 1) {
					onekeyIcon1 = data.getStringExtra("areaIcon");
					onekeyName1 = tvkeyName;
					tv_onekey1.setText(tvkeyName);
					iv_onekey1_icon.setBackgroundResource(inticon);
				} else if (flagWitch == 2) {
					twokeyIcon1 = data.getStringExtra("areaIcon");
					twokeyName1 = tvkeyName;
					tv_twokey1.setText(tvkeyName);
					iv_twokey1_icon.setBackgroundResource(inticon);
				}
				tv_keyName.setText(tvkeyName);

			} else if (requestCode == 7000 && resultCode == 1001) {
				// Passes result 1001 to the caller after the add-success dialog and closes this
				// screen.
				Intent intent = new Intent();
				setResult(1001, intent);
				finish();
			} else if (requestCode == 8000 && resultCode == 1001) {
				// The hotel name screen returns a name that is applied to the selected key in the
				// same way as a key-name edit.
				tvkeyName = data.getStringExtra("name");
				if (flagWitch == 1) {
					onekeyName1 = tvkeyName;
					tv_onekey1.setText(tvkeyName);
				} else if (flagWitch == 2) {
					twokeyName1 = tvkeyName;
					tv_twokey1.setText(tvkeyName);
				}
				tv_keyName.setText(tvkeyName);
			}

		}


		// 点击跳转酒店名称设置
		public void hotelOnclock(View view) {

			Intent intent = new Intent();
			intent.setClass(this, HotelNameSettingActivity.class);
			intent.putExtra("flag", "");
			intent.putExtra("deviceType",deviceType);

			// With no key selected, no deviceName extra is added, but the screen still opens.
			if (flagWitch == 1) {
				intent.putExtra("deviceName", onekeyName1);
			} else if (flagWitch == 2) {
				intent.putExtra("deviceName", twokeyName1);
			}
			startActivityForResult(intent, 8000);
		}
	public void back(View view) {
		finish();
	}

	// 接收设备编辑结果的广播
	public class MsgReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// This local flag hides the activity's mode field of the same name, and neither
			// matched value changes any state here.
			String flag = intent.getStringExtra("flag");
			To.log("AddZigbeeSwitchThreeKeyActivity里的广播接收着：" +flag);
			if (flag.equals("EditDevice-MainHomeFragment-s")) {

			}else if (flag.equals("EditDevice-MainHomeFragment-f")) {

			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Matches the registration in onCreate; the receiver is registered once per instance.
		unregisterReceiver(msgReceiver);
	}
	}
