/*
 * Shows the channels of one thermostat device as a list and, depending on how the screen was
 * opened, either opens a control screen for a channel or registers that channel as a shortcut.
 * onCreate reads the launch extras "flag", "deviceId" and "deviceType" and the stored master id,
 * gateway mac and token. Each onResume calls initData, which finds the device in the local
 * database and calls getDeviceData. That request parses the server's channel data into parallel
 * per-channel lists and builds the list adapter. Later taps read those lists by position, so they
 * only work after a load has succeeded. Shortcut mode goes on to addRFShortcatKey and then
 * getShortcatKeyListHttp, which rewrites the local shortcut table, broadcasts a refresh and
 * finishes with result 1002.
 */
package com.example.homeiot.centralizedControlTemp;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.ExpandableListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.chinamobile.iot.onenet.db.dao.DeviceDao;
import com.chinamobile.iot.onenet.db.dao.RFDeviceDao;
import com.chinamobile.iot.onenet.db.dao.RoomDao;
import com.chinamobile.iot.onenet.db.dao.ShortcatKeyDao;
import com.chinamobile.iot.onenet.db.domain.Device;
import com.chinamobile.iot.onenet.db.domain.RFDevice;
import com.chinamobile.iot.onenet.db.domain.Room;
import com.example.homeiot.R;
import com.example.homeiot.add_zigbee_device.AddZigbeeSensorActivity;
import com.example.homeiot.fragment.house.UpdataDelDialog;
import com.example.homeiot.global.GlobalConstants;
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

/**
 * The itemDevice* fields are filled only by getDeviceData's success callback, so intntActivity and
 * delAndUpdatDevice must not run before a load has succeeded.
 */
public class CentTempMainActivity extends Activity {
	private TextView tv_setting;
	private Thread mThread = null;
	private ExpandableListView expandableListView;
	private ShortcatKeyDao shortcatKeyDao;
	private DeviceDao deviceDao;
	private RFDeviceDao rfDeviceDao;
	private RoomDao roomDao;
	private List<Device> devices;
	private List<RFDevice> rfDevices;
	private List<Room> rooms;
	private GetDeviceMessageForType getIconToStr;
	/**
	 * MasterIdAtPresent comes from preferences; device_mac is set by initData from the matching
	 * device record.
	 */
	private String MasterIdAtPresent, device_mac;
	/**
	 * Read from preferences in onCreate, then overwritten by initData with the gateway mac stored
	 * on the device record when one is found.
	 */
	private String master_mac;
	/**
	 * There is always exactly one group, with an empty name and id, so the group position passed
	 * to the tap handlers is 0.
	 */
	private List<String> groupRoomNameList;
	private List<String> groupRoomIdList;
	/**
	 * Outer index is the group, inner index is the channel; every itemDevice* list has the same
	 * shape, so index [g][i] across them describes one channel.
	 */
	private List<List<String>> itemDeviceNameList;
	private List<List<String>> itemDeviceIdList;
	private List<List<String>> itemDeviceTempList;
	private List<List<Integer>> itemDeviceIconList;
	private List<List<String>> itemDeviceChList;
	/**
	 * The itemGrid* lists are scratch lists for the group being parsed; they are moved into the
	 * matching outer lists and then set to null.
	 */
	private List<String> itemGridDeviceNameList;
	private List<String> itemGridDeviceIdList;
	private List<String> itemGridDeviceTempList;
	private List<Integer> itemGridDeviceIconList;
	private List<String> itemGridDeviceChList;
	private List<List<String>> itemDeviceTypeList;
	private List<String> itemGridDeviceTypeList;
	private List<List<String>> itemDeviceRoomIdList;
	private List<String> itemGridDeviceRoomIdList;
	private List<List<String>> itemDeviceStateList;

	private List<String> itemGridDeviceStateList;

	private String deviceName;
	private View popupView;
	/**
	 * Waiting dialog shown by addRFShortcatKey and dismissed in the network callbacks.
	 */
	private PopupWindow mPopupWindow;
	private List<String> TabNameList;
	private MsgReceiver msgReceiver;
	/**
	 * Uses the same action the MsgReceiver is registered for, so this activity's own receiver also
	 * gets the refresh broadcast while it is registered.
	 */
	private Intent intent1 = new Intent("com.example.communication.RECEIVER");
	private String token, userId;
	private TextView tv_titlename;
	/**
	 * Mode chosen by the caller: "normal", "shortcut" or "scene"; intntActivity acts on it when a
	 * channel is tapped.
	 */
	private String flag;
	private String deviceId, deviceType;
	private Runnable mRunnable = new Runnable() {
		@Override
		public void run() {
			try {
				Thread.sleep(1000L);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Makes the status bar translucent so the layout can draw under it.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		setContentView(R.layout.activity_transmit_main);
		tv_setting = (TextView) findViewById(R.id.tv_setting);
		tv_titlename = (TextView) findViewById(R.id.tv_titlename);
		tv_titlename.setText("集控温控器");
		tv_setting.setText("设置");

		expandableListView = (ExpandableListView) findViewById(R.id.el_house);

		popupView = getLayoutInflater().inflate(R.layout.wait_dialog, null);
		// Built once with full width and focusable set, then reused for every request that shows
		// it.
		mPopupWindow = new PopupWindow(popupView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
		// 广播注册
		msgReceiver = new MsgReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.example.communication.RECEIVER");
		registerReceiver(msgReceiver, intentFilter);

		// Used later by getShortcatKeyListHttp as the owner of the local shortcut rows it deletes
		// and re-adds.
		userId = PrefUtils.getString(this, "is_userid", "");
		shortcatKeyDao = new ShortcatKeyDao(this);
		Intent intent = getIntent();
		// The caller must always supply "flag"; it is compared with equals below and again in
		// intntActivity.
		flag = intent.getStringExtra("flag");
		deviceId = intent.getStringExtra("deviceId");
		deviceType = intent.getStringExtra("deviceType");
		To.log("deviceId:" + deviceId + "type:" + deviceType);
		if (flag.equals("normal")) {
			// 查看
		} else if (flag.equals("shortcut")) {
			// 从快捷过来点击后执行动作
		} else if (flag.equals("scene")) {
			// 从选择设备跳转过来
		}
		// Preference values default to an empty string when they have never been stored.
		MasterIdAtPresent = PrefUtils.getString(getApplicationContext(), "is_masterid_atpresent", "");
		master_mac = PrefUtils.getString(getApplication(), "is_mastermac_atpresent", "");
		token = PrefUtils.getString(getApplicationContext(), "is_user_token", "");
		getIconToStr = new GetDeviceMessageForType();

	}

	@Override
	protected void onStart() {

		super.onStart();

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloading here refreshes the list each time the screen comes back to the foreground,
		// including after ControlCentTemp, UpdataDelDialog or AddZigbeeSensorActivity close.
		initData();

	}

	/**
	 * Looks up the device by master id, type and id, and uses only the first match. If there is no
	 * match, no request is made and the list keeps whatever adapter it already had.
	 */
	public void initData() {
		roomDao = new RoomDao(getApplicationContext());
		rooms = new ArrayList<Room>();
		rooms.addAll(roomDao.findOfMasterId(MasterIdAtPresent));
		deviceDao = new DeviceDao(getApplicationContext());
		devices = new ArrayList<Device>();
		rfDeviceDao = new RFDeviceDao(getApplicationContext());
		rfDevices = new ArrayList<RFDevice>();
		devices.addAll(deviceDao.findOfDeviceId(MasterIdAtPresent, deviceType, deviceId));
		if (devices.size() > 0) {
			master_mac = devices.get(0).getMasterMac();
			device_mac = devices.get(0).getMac();
			deviceName = devices.get(0).getDeviceName();
			getDeviceData(device_mac);// 获得温控数据
		}
	}

	/**
	 * Reads the channel's name, ch and room id at the tapped position and opens the edit/delete
	 * dialog with request code 2000. onActivityResult does not handle that code; the list
	 * refreshes through onResume instead.
	 */
	public void delAndUpdatDevice(final int groupPositon, int itemPosition) {
		String deviceName = itemDeviceNameList.get(groupPositon).get(itemPosition);// 设备名字
		String ch = itemDeviceChList.get(groupPositon).get(itemPosition);
		String roomId = itemDeviceRoomIdList.get(groupPositon).get(itemPosition);// 设备房间id
		Intent intent = new Intent();
		To.log("roomId" + roomId);
		intent.putExtra("type", "213211");
		intent.putExtra("deviceId", deviceId);
		intent.putExtra("device_mac", device_mac);
		intent.putExtra("ch", ch);
		intent.putExtra("roomId", roomId);
		intent.putExtra("deviceName", deviceName);
		intent.setClass(getApplicationContext(), UpdataDelDialog.class);
		startActivityForResult(intent, 2000);
	}

	/**
	 * The positions index the parallel lists filled by getDeviceData. The ch value is the channel
	 * number taken from the channel's "onoff" entry, or "" if it had none.
	 */
	public void intntActivity(int groutPositon, int itemPosition) {

		String deviceType = itemDeviceTypeList.get(groutPositon).get(itemPosition);
		String rfdeviceid = itemDeviceIdList.get(groutPositon).get(itemPosition);
		String dataid = itemDeviceChList.get(groutPositon).get(itemPosition);
		String s = itemDeviceTempList.get(groutPositon).get(itemPosition);
		String s1 = itemDeviceStateList.get(groutPositon).get(itemPosition);
		String s2 = itemDeviceNameList.get(groutPositon).get(itemPosition);
		rfDevices.clear();
		rfDevices.addAll(rfDeviceDao.findofrfdeviceId(MasterIdAtPresent, deviceId, rfdeviceid));
		if (rfDevices.size() > 0) {
			rfDevices.get(0).getIcon();

		}
		// The intent is built for every mode but is started only in normal and scene mode.
		Intent intent = new Intent();
		intent.putExtra("flag", flag);
		intent.putExtra("MasterIdAtPresent", MasterIdAtPresent);
		intent.putExtra("deviceId", deviceId);
		intent.putExtra("ch", dataid);
		intent.putExtra("deviceType", deviceType);
		intent.putExtra("device_mac", device_mac);
		intent.putExtra("master_mac", master_mac);

		// Request code 1000 (normal) has no result handling, while 3000 (scene) is forwarded in
		// onActivityResult.
		if (flag.equals("normal")) {
			// 普通进入
			intent.setClass(getApplicationContext(), ControlCentTemp.class);// 设置动作界面
			intent.putExtra("flag", flag);
			startActivityForResult(intent, 1000);

		} else if (flag.equals("shortcut")) {

			// The id at this position is always this activity's deviceId, because getDeviceData
			// fills every channel with it; the channel number is sent as dataid.
			addRFShortcatKey(MasterIdAtPresent, rfdeviceid, dataid, deviceType);

		} else if (flag.equals("scene")) {
			To.log("选择情景触发动作");
			intent.setClass(getApplicationContext(), ControlCentTemp.class);
			intent.putExtra("flag", flag);
			startActivityForResult(intent, 3000);

		}

	}

	private String sendCMDtrig(String devid, String dataid, int ch) {

		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("cmd", "trig_data");
			jsonObject.put("type", To.strNumToIntNum(deviceType));
			jsonObject.put("devid", To.strNumToIntNum(devid));
			jsonObject.put("dataid", To.strNumToIntNum(dataid));
			jsonObject.put("ch", ch);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String data = jsonObject.toString();
		To.log("发送给转发器的devid:" + devid + " " + data);
		return data;

	}

	/**
	 * Sends a POST with a form body "device_mac=<mac>" and the token header. The reply is handled
	 * asynchronously in the callbacks below.
	 */
	public void getDeviceData(String device_mac) {
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams("UTF-8");
		params.addHeader("token", token);
		params.setContentType("application/x-www-form-urlencoded");
		To.log("device_mac=" + device_mac);
		try {
			params.setBodyEntity(new StringEntity("device_mac=" + device_mac, "UTF-8"));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		httpUtils.send(HttpRequest.HttpMethod.POST, GlobalConstants.URL_device_status, params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {

				String result = responseInfo.result;
				To.log("result:" + result);
				try {
					JSONObject codeObj = new JSONObject(result);
					String code = codeObj.optString("code");
					String msg = codeObj.optString("msg");
					// Only code "200" rebuilds the lists. Any other code shows the server's msg
					// and leaves the current adapter in place.
					if (code.equals("200")) {
						groupRoomNameList = new ArrayList<String>();
						groupRoomIdList = new ArrayList<String>();
						// A single unnamed group makes every channel a child of group 0.
						groupRoomNameList.add("");
						groupRoomIdList.add("");
						itemDeviceNameList = new ArrayList<List<String>>();
						itemDeviceIconList = new ArrayList<List<Integer>>();
						itemDeviceIdList = new ArrayList<List<String>>();
						itemDeviceTempList = new ArrayList<List<String>>();
						itemDeviceChList = new ArrayList<List<String>>();
						itemDeviceTypeList = new ArrayList<List<String>>();
						itemDeviceStateList = new ArrayList<List<String>>();
						itemDeviceRoomIdList = new ArrayList<List<String>>();

						itemGridDeviceNameList = new ArrayList<String>();
						itemGridDeviceIconList = new ArrayList<Integer>();
						itemGridDeviceIdList = new ArrayList<String>();
						itemGridDeviceTempList = new ArrayList<String>();
						itemGridDeviceChList = new ArrayList<String>();
						itemGridDeviceTypeList = new ArrayList<String>();
						itemGridDeviceStateList = new ArrayList<String>();
						itemGridDeviceRoomIdList = new ArrayList<String>();

						// Expects "data" to be an object whose "result" is an array of arrays, one
						// inner array per channel holding {code, value, ch} entries. If "data" is
						// missing, optString gives "", the parse throws and the catch below leaves
						// the list unchanged.
						JSONObject dataObj = new JSONObject(codeObj.optString("data"));
						JSONArray jsonArray = new JSONArray(dataObj.optString("result"));
						int jsonArrayLength = jsonArray.length();
						for (int i = 0; i < jsonArrayLength; i++) {
							JSONArray resultArray = new JSONArray(jsonArray.optJSONArray(i).toString());
							// Defaults are appended first, so index i exists in every scratch list
							// before set(i, ...) overwrites it. The name defaults to the channel
							// index, for example "0".
							itemGridDeviceTypeList.add("21321");
							itemGridDeviceNameList.add(i + "");
							itemGridDeviceIconList.add(getIconToStr.geticonTostr("21321"));
							itemGridDeviceIdList.add(deviceId);
							itemGridDeviceTempList.add("");
							itemGridDeviceChList.add("");
							itemGridDeviceStateList.add("");
							itemGridDeviceRoomIdList.add("");
							// Entries are applied in order, so a later entry with the same code
							// overwrites an earlier one for this channel.
							for (int j = 0; j < resultArray.length(); j++) {
								JSONObject commandsAction = resultArray.getJSONObject(j);
								if (commandsAction.optString("code").equals("onoff")) {
									// The on/off entry provides both the channel's state and its
									// ch number, which later becomes the "ch" extra and the
									// shortcut dataid.
									itemGridDeviceStateList.set(i, commandsAction.optString("value"));
									itemGridDeviceChList.set(i, commandsAction.optString("ch"));
								} else if (commandsAction.optString("code").equals("local_temperature")) {
									// The value is in hundredths of a degree: 2350 stays 2350
									// after rounding, becomes 23.5 and is shown as "23.5°C". A
									// missing or non-numeric value gives 0 and is shown as
									// "0.0°C". The format uses the default locale.
									int tamp = commandsAction.optInt("value");
									int temp = Math.round(tamp);
									double temp_d = temp / 100.0;
									itemGridDeviceTempList.set(i, String.format("%.1f", temp_d) + "°C");
								} else if (commandsAction.optString("code").equals("room_name")) {
									String name = "";
									if (commandsAction.optString("value") != null
											&& commandsAction.optString("value") != "null") {
										name = commandsAction.optString("value");
									} else {
										name = commandsAction.optInt("ch") + "";
									}
									itemGridDeviceNameList.set(i, name);
								} else if (commandsAction.optString("code").equals("room_id")) {

									// Stored so that delAndUpdatDevice can pass the room id to the
									// dialog.
									itemGridDeviceRoomIdList.set(i, commandsAction.optString("value"));
								}
							}
						}

						To.log(" " + itemGridDeviceNameList.size() + " " + itemGridDeviceIconList.size() + " "
								+ itemGridDeviceIdList.size() + " " + itemGridDeviceTempList.size() + " "
								+ itemGridDeviceChList.size() + " " + itemGridDeviceTypeList.size());

						// Each scratch list becomes group 0's child list and the field is cleared,
						// so the next load builds fresh lists instead of changing the ones the
						// adapter holds.
						itemDeviceNameList.add(itemGridDeviceNameList);
						itemGridDeviceNameList = null;
						itemDeviceIconList.add(itemGridDeviceIconList);
						itemGridDeviceIconList = null;
						itemDeviceIdList.add(itemGridDeviceIdList);
						itemGridDeviceIdList = null;
						itemDeviceTempList.add(itemGridDeviceTempList);
						itemGridDeviceTempList = null;
						itemDeviceChList.add(itemGridDeviceChList);
						itemGridDeviceChList = null;
						itemDeviceTypeList.add(itemGridDeviceTypeList);
						itemGridDeviceTypeList = null;
						itemDeviceStateList.add(itemGridDeviceStateList);
						itemGridDeviceStateList = null;
						itemDeviceRoomIdList.add(itemGridDeviceRoomIdList);
						itemGridDeviceRoomIdList = null;
						// The adapter receives names, temperatures, icons and states plus this
						// activity. The id, ch, type and room id lists stay here and are read by
						// position in the tap handlers.
						MyExpandableListViewCentTempAdapter
								adapter = new MyExpandableListViewCentTempAdapter(getApplicationContext(),
						groupRoomNameList, itemDeviceNameList,itemDeviceTempList, itemDeviceIconList, itemDeviceStateList, 0,
						CentTempMainActivity.this);
						expandableListView.setAdapter(adapter);
						expandableListView.setGroupIndicator(null);
						// Before anything is expanded the flat item count equals the group count
						// (1 here), so the loop expands the single group and the channels show
						// without a tap.
						int groupCount = expandableListView.getCount();
						for (int i = 0; i < groupCount; i++) {
							expandableListView.expandGroup(i);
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
				// A network failure only shows a toast; the previous list stays on screen.
				To.tos(getApplicationContext(), "获取网络失败！");
			}
		});
	}

	public class MsgReceiver extends BroadcastReceiver {
		/**
		 * Only logs the flag; it also receives this activity's own "updeShortcatKeyDate"
		 * broadcast.
		 */
		public void onReceive(Context context, Intent intent) {
			String flag = intent.getStringExtra("flag");
			To.log("TransmitMainActivicty里的广播接收着：" + flag);

		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, final Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		// Only a scene pick (request 3000, result 1004) is handled. It copies ControlCentTemp's
		// chosen action fields, returns them to this screen's caller with the same code and
		// finishes so the picking screens close. In that case data must be non-null.
		if (requestCode == 3000 && resultCode == 1004) {
			Intent intent = new Intent();
			intent.putExtra("masterId", data.getStringExtra("masterId"));
			intent.putExtra("deviceId", data.getStringExtra("deviceId"));
			intent.putExtra("type", data.getStringExtra("type"));
			intent.putExtra("ch", data.getStringExtra("ch"));
			intent.putExtra("json", data.getStringExtra("json"));
			intent.putExtra("name", data.getStringExtra("name"));
			intent.putExtra("icon", data.getStringExtra("icon"));
			intent.putExtra("state", data.getStringExtra("state"));
			setResult(1004, intent);
			finish();
		}

	}

	/**
	 * Posts masterId and deviceId as body parameters. On code "200" it deletes the local row and
	 * reloads through initData. Every path dismisses the waiting popup.
	 */
	public void delDeviceHttp(final String masterId, final String deviceId) {
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("masterId", masterId);
		params.addBodyParameter("deviceId", deviceId);
		httpUtils.send(HttpRequest.HttpMethod.POST, GlobalConstants.URL_DelDeviceServlet, params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {

				String result = responseInfo.result;
				// Shows the raw server reply as a toast before parsing.
				To.tos2(getApplicationContext(), "result:" + result);
				JSONObject dataObj = null;
				try {
					dataObj = new JSONObject(result);
				} catch (JSONException e) {
					e.printStackTrace();
					To.tos(getApplicationContext(), "设备删除获取错误！");
					mPopupWindow.dismiss();
					return;
				}
				String code = dataObj.optString("code");
				if (code.equals("200")) {
					deviceDao.deleteOfdeviceId(masterId, deviceId);
					To.tos(getApplicationContext(), "设备删除成功！");
					initData();
					mPopupWindow.dismiss();
				} else {
					To.tos(getApplicationContext(), "设备删除获取错误！");
					mPopupWindow.dismiss();
				}

			}

			@Override
			public void onFailure(HttpException error, String msg) {
				To.tos(getApplicationContext(), "设备删除获取网络失败");
				mPopupWindow.dismiss();
			}
		});
	}

	// 添加快捷键函数
	public void addRFShortcatKey(final String masterId, String deviceId, String dataid, String type) {

		// The waiting popup is shown before the request; every callback path below dismisses it.
		// The body carries master_id, device_id, dataid and type as form fields.
		mPopupWindow.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams("UTF-8");
		params.addHeader("token", token);
		params.setContentType("application/x-www-form-urlencoded");
		To.log("添加快捷设备：master_id=" + masterId + "&device_id=" + To.strNumToIntNum(deviceId) + "&dataid="
				+ To.strNumToIntNum(dataid) + "&type=" + type);
		try {
			params.setBodyEntity(new StringEntity("master_id=" + masterId + "&device_id="
					+ To.strNumToIntNum(deviceId) + "&dataid=" + To.strNumToIntNum(dataid) + "&type="
					+ type, "UTF-8"));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		httpUtils.send(HttpRequest.HttpMethod.POST, GlobalConstants.URL_add_device_shortcut, params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {

						String result = responseInfo.result;
						To.log("result:" + result);
						try {
							JSONObject codeObj = new JSONObject(result);
							String code = codeObj.optString("code");
							String msg = codeObj.optString("msg");
							// On "200" the local shortcut table is refreshed from the server. Code
							// "0" is reported as the shortcut already existing.
							if (code.equals("200")) {
								// shortcut_id
								To.tos(getApplication(), "快捷添加完成");
								JSONObject dataObj = new JSONObject(codeObj.optString("data"));
								String shortcut_id = dataObj.optString("shortcut_id");
								// The refresh ends this activity with result 1002 when the server
								// returns the list.
								getShortcatKeyListHttp(userId, masterId, token);
							} else if (code.equals("0")) {
								To.tos(CentTempMainActivity.this, "该按键快捷已存在！");
								mPopupWindow.dismiss();
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
						// Runs after every outcome of the parsing above, including a JSON error.
						mPopupWindow.dismiss();

					}

					@Override
					public void onFailure(HttpException error, String msg) {
						To.tos(CentTempMainActivity.this, "添加快捷网络失败");
						mPopupWindow.dismiss();
					}
				});
	}

	/**
	 * Replaces the local shortcuts for userId and masterid with the server's list. It posts
	 * master_id, and on "200" deletes the existing rows and then adds one row per returned item.
	 */
	public void getShortcatKeyListHttp(final String userId, final String masterid, String token) {
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams("UTF-8");
		params.addHeader("token", token);
		params.setContentType("application/x-www-form-urlencoded");
		try {
			params.setBodyEntity(new StringEntity("master_id=" + masterid, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		httpUtils.send(HttpRequest.HttpMethod.POST, GlobalConstants.URL_get_device_shortcut, params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						To.log("getShortcatKeyListHttp:" + result);
						JSONObject dataObj = null;
						try {
							dataObj = new JSONObject(result);
						} catch (JSONException e1) {
							e1.printStackTrace();
							To.tos(getApplicationContext(), "按键获取错误！");
							mPopupWindow.dismiss();
							return;
						}
						String code = dataObj.optString("code");
						if (code.equals("200")) {
							try {
								JSONArray jsonarray = dataObj.getJSONArray("data");
								int jsonarrayLength = jsonarray.length();
								// Deleting before the loop makes the table mirror the server. If
								// the JSON fails partway, the rows added before the failure
								// remain.
								int c = shortcatKeyDao.delete(userId, masterid);
								To.log(" 快捷表删除条目：" + c);
								for (int i = 0; i < jsonarrayLength; i++) {
									JSONObject deviceObj = jsonarray.getJSONObject(i);
									String shortcatId = deviceObj.optString("shortcut_id");
									String masterId = deviceObj.optString("master_id");
									String deviceId = deviceObj.optString("device_id");
									String devid = deviceObj.optString("devid");
									// The order column is filled with the shortcut_id value.
									String shortcatOrder = deviceObj.optString("shortcut_id");
									String type = deviceObj.optString("type");
									String icon = deviceObj.optString("icon");
									String name = deviceObj.optString("name");
									String status = deviceObj.optString("status");
									String room_name = deviceObj.optString("room_name");
									// For the type codes listed here the channel slot of the row
									// is filled from "dataid"; all other types use "ch".
									if (type.equals("12211") || type.equals("12311") || type.equals("12411")
											|| type.equals("12511") || type.equals("12611") || type.equals("12711")
											|| type.equals("12811") || type.equals("12911")) {
										String dataid = deviceObj.optString("dataid");
										shortcatKeyDao.add(shortcatId, userId, masterId, deviceId, devid, dataid,
												shortcatOrder, type, icon, name, room_name, status, "");
										// 将数据返回值添加到数据库
									} else {
										String ch = deviceObj.optString("ch");
										shortcatKeyDao.add(shortcatId, userId, masterId, deviceId, devid, ch,
												shortcatOrder, type, icon, name, room_name, status, "");
									}

								}

							} catch (JSONException e) {
								e.printStackTrace();
								To.log("按键json错误！");
								mPopupWindow.dismiss();
							}

							// Asks receivers of this action to reload the shortcut table, then
							// returns result 1002 with an empty intent and closes the screen.
							intent1.putExtra("flag", "updeShortcatKeyDate");// 广播
																			// 更新当前快捷表数据
							sendBroadcast(intent1);
							mPopupWindow.dismiss();
							Intent intent1 = new Intent();
							setResult(1002, intent1);
							finish();
						} else if (code.equals("201")) {
							mPopupWindow.dismiss();
						} else {
							To.tos(getApplicationContext(), "按键获取错误！");
							mPopupWindow.dismiss();
						}

					}

					@Override
					public void onFailure(HttpException error, String msg) {
						To.tos(getApplicationContext(), "按键获取网络失败");
						mPopupWindow.dismiss();
					}
				});
	}

	/**
	 * Takes a View so it can serve as a layout click handler. Opens AddZigbeeSensorActivity in
	 * "update" mode for this device with request 1000, which has no result handling; onResume
	 * reloads the list on return.
	 */
	public void setting(View view) {
		Intent intent = new Intent();
		intent.setClass(this, AddZigbeeSensorActivity.class);
		intent.putExtra("flag", "update");
		intent.putExtra("deviceId", deviceId);
		intent.putExtra("type", deviceType);
		startActivityForResult(intent, 1000);
	}

	public void back(View view) {
		finish();
	}

	/**
	 * Unregisters the receiver registered in onCreate.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(msgReceiver);
	}

}
