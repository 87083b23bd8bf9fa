/*
 * Lets the user register a new device with the server or change an existing device's name, room
 * and icon. onCreate reads the intent's "flag" extra. The add flow takes the MAC, gateway MAC and
 * type from the intent, plus QR data for type 34111. The update flow loads the device from the
 * local device table by current master id, type and device id. Picker screens started for result
 * write into the shared fields device_name, roomId and deviceIconType through onActivityResult,
 * and settingOnClick2 then submits either jsonStr() through addDevicesHttp or a command array
 * through editDeviceData.
 */
package com.example.homeiot.add_device;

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
import android.widget.TextView;

import com.chinamobile.iot.onenet.db.dao.DeviceDao;
import com.chinamobile.iot.onenet.db.dao.RoomDao;
import com.chinamobile.iot.onenet.db.domain.Device;
import com.chinamobile.iot.onenet.db.domain.Room;
import com.example.homeiot.GetAllDataOfHttp;
import com.example.homeiot.R;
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
import java.util.List;

import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * 添加和修改设备界面
 * 
 */
public class AddAndUpdateActivity extends Activity {
	/**
	 * Maps a device type code to its default name and icon resource, and a stored icon code to a
	 * resource through geticonTostr.
	 */
	private GetDeviceMessageForType getDMFT;

	LinearLayout ly_twokey2;
	TextView tv_area_name, tv_titlename, tv_switch_name, tv_state,tv_learn_explain;
	ImageView iv_twokey2_icon;
	String titleName = "";// 标题名字
	String areaName;// 区域名称

	String deviceId;
	/**
	 * Starts empty so settingOnClick2 refuses to submit until a room is known; the update flow
	 * fills it from the stored device and the room picker replaces it.
	 */
	String roomId = "";// 区域id
	String deviceType = "";// 设备类型
	/**
	 * In the add flow this starts equal to deviceType, so the icon is the type's default until the
	 * icon picker returns another code.
	 */
	String deviceIconType = "";// 设备icon code
	private DeviceDao deviceDao;
	private List<Device> devices;
	private RoomDao roomDao;
	private List<Room> rooms;
	/**
	 * Read from preferences with an empty default; it filters the local device lookup and is sent
	 * as master_id when adding.
	 */
	String masterId;// 当前主机id

	/*
	 * 自定义http接口要传的参数
	 */
	private String cmd_uuid;
	/**
	 * Taken from the stored device in the update flow, or overwritten by getDevIdHttp.
	 */
	private String devId;
	/**
	 * Sent as the "token" header on every request this screen makes.
	 */
	private String token;

	/*
	 * 显示等待对话框
	 */
	private PopupWindow mPopupWindow;
	/**
	 * Wait popup, shown before the add request and dismissed on every outcome of both the add and
	 * edit requests.
	 */
	private View popupView;

	/**
	 * Registered in onCreate and unregistered in onDestroy, so the two calls must stay paired.
	 */
	private MsgReceiver msgReceiver;

	private Thread mThread = null;
	
	private Intent intent1 = new Intent("com.example.communication.RECEIVER");

	/**
	 * QR code JSON text, set only for type 34111; when empty, jsonStr sends an empty "data"
	 * object.
	 */
	private String params = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 透明状态栏
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		setContentView(R.layout.activity_add_update_devices);

		ly_twokey2 = (LinearLayout) findViewById(R.id.ly_twokey2);
		tv_area_name = (TextView) findViewById(R.id.tv_area_name);
		tv_titlename = (TextView) findViewById(R.id.tv_titlename);
		tv_switch_name = (TextView) findViewById(R.id.tv_switch_name1);
		iv_twokey2_icon = (ImageView) findViewById(R.id.iv_twokey2_icon);
		tv_state = (TextView) findViewById(R.id.tv_state);
		tv_learn_explain = (TextView) findViewById(R.id.tv_learn_explain);

		// 提示等待对话框
		popupView = getLayoutInflater().inflate(R.layout.wait_dialog, null);
		// The final true makes the popup focusable, so it takes touches while a request is
		// pending.
		mPopupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

		// 初始化数据库
		roomDao = new RoomDao(this);
		deviceDao = new DeviceDao(this);

		/*
		 * 获取masterId和token值
		 */
		masterId = PrefUtils.getString(getApplication(), "is_masterid_atpresent", "");
		token = PrefUtils.getString(getApplication(), "is_user_token", "");

		msgReceiver = new MsgReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.example.communication.RECEIVER");
		registerReceiver(msgReceiver, intentFilter);

		getDMFT = new GetDeviceMessageForType();
		Intent intent = getIntent();
		// The flag extra is required: if it is missing, getStringExtra returns null and the
		// endsWith call below throws.
		flag = intent.getStringExtra("flag");
		// Setup here only needs the flag to end with "add" or "update", while settingOnClick2
		// submits only on exact matches.
		if (flag.endsWith("add")) {
			device_mac = intent.getStringExtra("mac");
			master_mac = intent.getStringExtra("master_mac");
			deviceType = intent.getStringExtra("type");// 设备类型
			To.log("deviceType:" + deviceType + " mac:" + device_mac);
			// Only the QR-scanned type 34111 brings extra device parameters.
			if (deviceType.equals("34111")) {
				params = intent.getStringExtra("params");
			}

			device_name = getDMFT.getDeviceNameForType(deviceType);
			titleName = device_name;
			tv_titlename.setText(titleName);
			deviceIconType = deviceType;

			tv_switch_name.setText(device_name);
			iv_twokey2_icon.setBackgroundResource(getDMFT.getDeviceIconForType(deviceIconType));
		} else if (flag.endsWith("update")) {
			deviceType = intent.getStringExtra("type");
			deviceId = intent.getStringExtra("deviceId");// 设备id
			titleName = getDMFT.getDeviceNameForType(deviceType);
			titleName = titleName;
			tv_titlename.setText(titleName);

			/*
			 * 从设备表里获取到设备信息，设置其状态和其他的
			 */
			devices = deviceDao.findOfDeviceId(masterId, deviceType, deviceId);
			// If no row matches, roomId stays empty and the screen cannot submit until a room is
			// picked.
			if (devices.size() > 0) {
				device_mac = devices.get(0).getMac();
				device_name = devices.get(0).getDeviceName();
				roomId = devices.get(0).getRoomId();
				deviceIconType = devices.get(0).getDeviceIconType();
				devId = devices.get(0).getDevid();
				// Stored icons are resolved with geticonTostr, while the add flow resolves the
				// type default with getDeviceIconForType.
				iv_twokey2_icon.setBackgroundResource(getDMFT.geticonTostr(deviceIconType));
				tv_switch_name.setText(device_name);

				rooms = roomDao.find(roomId);
				// The room name is shown only when the room row still exists locally.
				if (rooms.size() > 0) {
					tv_area_name.setText(rooms.get(0).getRoomName());
				}
			}

		}

		ly_twokey2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

			}
		});

	}

	/**
	 * Set from the type's default name or the stored row, then replaced by the name picker or the
	 * icon picker, whichever returns last.
	 */
	String device_name;// 设备名字
	private String device_mac;
	private String master_mac;// 网关
	private String flag;

	/**
	 * Listens on the action registered in onCreate; each broadcast must carry a "flag" extra,
	 * because a null flag would throw at equals.
	 */
	public class MsgReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String flag = intent.getStringExtra("flag");
			To.log("AddZigbeeSensorActivity里的广播接收着：" + flag);
			
			if (flag.equals("EditDevice-MainHomeFragment-s")) {
				
			} else if (flag.equals("EditDevice-MainHomeFragment-f")) {
				
			}

		}

	}

	/**
	 * 根据masterid和数量，去服务器获取devid
	 * 
	 */
	public void getDevIdHttp(String masterid, String num, String token) {
		// Posts master_id and num as a form body with the token header. When the code is "200", it
		// walks the data array and assigns each entry to devId, so devId ends as the last entry,
		// for example "16" for [15,16]. An empty array leaves devId unchanged.
		HttpUtils utils = new HttpUtils();
		RequestParams params = new RequestParams("UTF-8");
		params.addHeader("token", token);
		params.setContentType("application/x-www-form-urlencoded");
		try {
			// The values are joined without URL-encoding, for example master_id=12&num=1.
			StringEntity entity = new StringEntity("master_id=" + masterid + "&" + "num=" + num, "UTF-8");
			params.setBodyEntity(entity);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		utils.send(HttpRequest.HttpMethod.POST, GlobalConstants.URL_get_devid, params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				To.log("getDevIdHttp result:" + result);
				try {
					JSONObject codeObj = new JSONObject(result);
					String code = codeObj.optString("code");
					String msg = codeObj.optString("msg");
					if (code.equals("200")) {
						JSONArray jsonarray = codeObj.getJSONArray("data");
						int jsonarrayLength = jsonarray.length();
						for (int i = 0; i < jsonarrayLength; i++) {
							devId = jsonarray.getInt(i) + "";
							To.log("devId:" + devId);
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

	// 生成获取设备状态的命令
	public String getDeviceStateCmd(String deviceType, String mac) {
		// Builds a state query such as {"cmd":"get","type":"34111","mac":"..."}; org.json drops a
		// key whose value is null.
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("cmd", "get");
			jsonObject.put("type", deviceType);
			jsonObject.put("mac", mac);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String data = jsonObject.toString();
		return data;
	}

	/*
	 * 生成添加设备用json数据
	 */
	public String jsonStr() {
		// Builds the add request body from the current fields; the type, icon, room and master ids
		// pass through To.strNumToIntNum before being stored.
		JSONObject jsonObject = new JSONObject();
		try {
			// If params is not valid JSON, the JSONException is thrown before any put, so the
			// logged and returned body is "{}".
			JSONObject dataObject = params.equals("") ? new JSONObject() : new JSONObject(params);//只有扫码设备带二维码数据

			jsonObject.put("device_mac", device_mac);
			jsonObject.put("device_name", device_name);
			jsonObject.put("type", To.strNumToIntNum(deviceType));
			jsonObject.put("icon", To.strNumToIntNum(deviceIconType));
			jsonObject.put("room_id", To.strNumToIntNum(roomId));
			jsonObject.put("master_id", To.strNumToIntNum(masterId));
			jsonObject.put("data", dataObject);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		To.log(jsonObject.toString());
		return jsonObject.toString();
	}

	// 提交添加设备请求
	public void addDevicesHttp(String datas) {
		// Sends the add body as JSON with the token header; the reply's "code" string selects the
		// outcome.
		HttpUtils utils = new HttpUtils();
		RequestParams params = new RequestParams("UTF-8");
		params.addHeader("token", token);
		params.setContentType("application/json");
		try {
			StringEntity entity = new StringEntity(datas, "UTF-8");
			params.setBodyEntity(entity);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		utils.send(HttpRequest.HttpMethod.POST, GlobalConstants.URL_device_adds, params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				To.log("添加设备 result:" + result);
				// The popup is closed before parsing, so it also closes when the reply is not
				// valid JSON.
				mPopupWindow.dismiss();
				try {
					JSONObject codeObj = new JSONObject(result);
					String code = codeObj.optString("code");
					String msg = codeObj.optString("msg");
					// On success the global device list is refreshed and a dialog is shown under
					// request 7000; its result 1001 closes this screen in onActivityResult.
					if (code.equals("200")) {
						// 添加成功，刷新全局去获得设备表，重新绑定数据
						GetAllDataOfHttp getAllDataOfHttp = new GetAllDataOfHttp(AddAndUpdateActivity.this);
						getAllDataOfHttp.getDeviceAndDeviceShorkcatListData("ADD-UPDATA-DEVICE");
						Intent intent = new Intent();
						intent.setClass(AddAndUpdateActivity.this, DialogOneBtnActivity.class);
						intent.putExtra("flag", "");
						intent.putExtra("title", "添加成功");
						intent.putExtra("content", "请返回到家居界面查看！");
						intent.putExtra("btn", "确定");
						startActivityForResult(intent, 7000);

					} else if (code.equals("500")) {
						Intent intent = new Intent();
						intent.setClass(AddAndUpdateActivity.this, DialogOneBtnActivity.class);
						intent.putExtra("flag", "");
						intent.putExtra("title", "添加失败");
						intent.putExtra("content", "已绑定，需要先解绑！");
						intent.putExtra("btn", "确定");
						startActivityForResult(intent, 8000);
					} else {
						To.tos(getApplicationContext(), "失败！" + msg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				To.tos(getApplicationContext(), "网络失败！");
				mPopupWindow.dismiss();
			}
		});
	}

	// 修改设备名称,房间,图标
	public void editDeviceData(String device_mac, JSONArray commands) {
		// Posts {"device_mac":...,"commands":[...]} as JSON with the token header.
		HttpUtils utils = new HttpUtils();
		RequestParams params = new RequestParams("UTF-8");
		params.addHeader("token", token);
		params.setContentType("application/json");
		To.log("device_mac=" + device_mac + "&" + "commands=" + commands.toString());
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("device_mac", device_mac);
			jsonObject.put("commands", commands);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		To.log(jsonObject.toString());
		try {
			StringEntity entity = new StringEntity(jsonObject.toString(), "UTF-8");
			params.setBodyEntity(entity);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		utils.send(HttpRequest.HttpMethod.POST, GlobalConstants.URL_device_update, params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				To.log("result:" + result);
				try {
					JSONObject codeObj = new JSONObject(result);
					String code = codeObj.optString("code");
					String msg = codeObj.optString("msg");
					if (code.equals("200")) {
						To.tos(getApplicationContext(), "修改成功");
						// 刷新全局去获得设备表，重新绑定数据
						GetAllDataOfHttp getAllDataOfHttp = new GetAllDataOfHttp(AddAndUpdateActivity.this);
						getAllDataOfHttp.getDeviceAndDeviceShorkcatListData("ADD-UPDATA-DEVICE");

						mPopupWindow.dismiss();
						Intent intent = new Intent();
						// Only a successful edit reports 1001 to the caller and closes the screen;
						// failures keep it open for another try.
						AddAndUpdateActivity.this.setResult(1001, intent);
						AddAndUpdateActivity.this.finish();

					} else {
						To.tos(getApplicationContext(), "失败!" + msg);
						mPopupWindow.dismiss();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					mPopupWindow.dismiss();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				To.tos(getApplicationContext(), "网络失败！");
				mPopupWindow.dismiss();
			}
		});
	}

	// 添加或更新设备
	public void settingOnClick2(View v) {
		// The room check comes before both flows, so neither can submit while roomId is empty.
		if (roomId.equals("")) {
			To.tos(getApplicationContext(), "请先设置房间！");
		} else if (flag.equals("add")) {

			mPopupWindow.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);

			addDevicesHttp(jsonStr());
		} else if (flag.equals("update")) {
			// 修改设备参数
			JSONArray arrayCommands = new JSONArray();
			JSONObject jsonObject = new JSONObject();
			JSONObject jsonObject2 = new JSONObject();
			JSONObject jsonObject3 = new JSONObject();
			try {
				jsonObject.put("code", "room_id");
				jsonObject.put("value", To.strNumToIntNum(roomId));
				jsonObject2.put("code", "device_name");
				jsonObject2.put("value", device_name);
				jsonObject3.put("code", "icon");
				jsonObject3.put("value", To.strNumToIntNum(deviceIconType));

			} catch (JSONException e) {
				e.printStackTrace();
			}

			arrayCommands.put(jsonObject);
			arrayCommands.put(jsonObject2);
			arrayCommands.put(jsonObject3);
			editDeviceData(device_mac, arrayCommands);
		}

	}

	// 设备名称修改
	public void switchNameOnClick(View v) {
		Intent intent = new Intent();
		intent.setClass(AddAndUpdateActivity.this, NameDialogActivity.class);
		intent.putExtra("title", "设备名称");
		intent.putExtra("name", device_name);
		// The name dialog replies under request 1000 with result 1001 and a "name" extra.
		startActivityForResult(intent, 1000);
	}

	// 进入区域修改--（ 区域的id和名字 ）
	public void areaNameOnclock(View v) {
		Intent intent = new Intent();
		intent.setClass(AddAndUpdateActivity.this, AreaListActivity.class);
		intent.putExtra("flag", deviceType);
		// The device type is passed as "flag"; the picker replies under request 3000 with
		// "areaName" and "areaId" extras.
		startActivityForResult(intent, 3000);
	}

	// 图标修改
	public void iconOnClick(View v) {
		Intent intent = new Intent();
		intent.setClass(AddAndUpdateActivity.this, RFSensorIconGridViewActivity.class);
		intent.putExtra("flag", "sensor");
		// The icon grid replies under request 4000 with "areaIcon" and "iconName" extras.
		startActivityForResult(intent, 4000);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result 1001 is handled; any other result, such as leaving a picker with back, keeps
		// the current values.
		if (requestCode == 1000 && resultCode == 1001) {
			device_name = data.getStringExtra("name");
			tv_switch_name.setText(device_name);

		} else if (requestCode == 3000 && resultCode == 1001) {
			areaName = data.getStringExtra("areaName");
			roomId = data.getStringExtra("areaId");
			tv_area_name.setText(areaName);
		} else if (requestCode == 4000 && resultCode == 1001) {
			deviceIconType = data.getStringExtra("areaIcon");
			iv_twokey2_icon.setBackgroundResource(getDMFT.geticonTostr(deviceIconType));
			// Picking an icon also replaces the device name with the icon's name, overwriting any
			// earlier rename.
			device_name = data.getStringExtra("iconName");
			tv_switch_name.setText(device_name);
		} else if (requestCode == 7000 && resultCode == 1001) {
			// 关闭自己
			Intent intent = new Intent();
			setResult(1001, intent);
			finish();
		} else if (requestCode == 8000 && resultCode == 1001) {
			// 跳转到扫描二维码界面
			Intent intent = new Intent(this, AddWifiQRCodeScan.class);
			intent.putExtra("flag", "add");
			intent.putExtra("type", "34111");
			intent.putExtra("mac", "");
			startActivity(intent);
			finish();
		}

	}

	public void back(View v) {
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Balances the registerReceiver call in onCreate.
		unregisterReceiver(msgReceiver);
	}
}
