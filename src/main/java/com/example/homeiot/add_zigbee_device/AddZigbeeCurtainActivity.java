/*
 * Adds a curtain-type device under a host or edits a stored one, and in edit mode drives it to
 * open, stop, close or a chosen opening. The launching intent's "flag" picks the mode: onCreate
 * fills the fields from the intent in add mode, or from the local DAOs in edit mode. Name, room
 * and icon come back from dialog activities through onActivityResult, and settingOnClick posts the
 * one-element settings array from jsonStr to the add or edit endpoint. Control commands from the
 * bar and buttons are JSON built by sendCMDedit and posted by sentZigbeeCMDsHttp, while a receiver
 * registered in onCreate and unregistered in onDestroy refreshes the shown state.
 */
package com.example.homeiot.add_zigbee_device;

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
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.chinamobile.iot.onenet.db.dao.DeviceDao;
import com.chinamobile.iot.onenet.db.dao.DeviceKeyDao;
import com.chinamobile.iot.onenet.db.dao.RoomDao;
import com.chinamobile.iot.onenet.db.domain.Device;
import com.chinamobile.iot.onenet.db.domain.DeviceKey;
import com.chinamobile.iot.onenet.db.domain.Room;
import com.example.homeiot.ExitAgainLogin;
import com.example.homeiot.GetAllDataOfHttp;
import com.example.homeiot.R;
import com.example.homeiot.add_device.AreaListActivity;
import com.example.homeiot.add_device.DialogOneBtnActivity;
import com.example.homeiot.add_device.NameDialogActivity;
import com.example.homeiot.add_device.RFSensorIconGridViewActivity;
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
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fields below are shared by the click handlers, the seek bar listener, the HTTP callbacks and
 * the broadcast receiver, so a value set in one is what the others read later.
 */
public class AddZigbeeCurtainActivity extends Activity {

	/**
	 * ZigBee窗帘  开关
	 */
	SeekBar seekBar1;
	LinearLayout ly_twokey1, ly_twokey2, ly_threekey1;
	RelativeLayout rl_hotel;
	TextView tv_area_name, tv_titlename, tv_switch_name,tv_twokey1, tv_threekey1, tv_onekey1, tv_state,tv_learn_explain;
	private int version = 1; // 新、老版本标识

	private View popupView;
	private PopupWindow mPopupWindow;
	private RoomDao roomDao;
	private List<Room> rooms;
	private DeviceDao deviceDao;
	private List<Device> devices;
	private List<DeviceKey> deviceKeys;
	private DeviceKeyDao deviceKeyDao;

	/**
	 * mac and master_mac are set only in add mode, from the intent; devid is set only in edit
	 * mode, from the stored device. sendCMDedit picks one of them by mode.
	 */
	private String mac, master_mac, devid,DEVIDnew;; // 添加设备的Mac和主机Mac和设备ID
	String titleName = "传感器";
	ImageView iv_open_icon, iv_stop_icon, iv_close_icon;
	String masterId;
	private String token;
	private String flag;
	/**
	 * roomId starts empty, so settingOnClick refuses to save until a room is chosen in add mode or
	 * loaded from the stored device in edit mode.
	 */
	String deviceType = "", deviceName, roomId = "", areaName,deviceId,deviceIconType = "";;
	
	private MsgReceiver msgReceiver;// 广播接收者对象
	private GetDeviceMessageForType getDMFT;
	private getTime getTime;

	private String cmd_uuid;

	private Thread mThread = null;
	

	private Intent intent1 = new Intent("com.example.communication.RECEIVER");

	/*
	 * 开关状态 progressState:当前进度条的进度 progressNow：进度条移动过程中的进度值
	 * progressSet：发送给开关的值（在进度条移动结束后赋值）
	 */

	/** on/off 数值处理参数 */
	private int progressState = 10, progressNow = 500, progressSet = 500;
	/**
	 * 0 after stop, 1 after open, 2 after close; mRunnable reads it for the direction of its ticks
	 * and jsonStr saves it as the key's status.
	 */
	private int onekeyState1 = 0;
	/**
	 * Becomes the "value" field of edit commands (1 moves the curtain, 0 stops it) and keeps
	 * mRunnable's loop running while it is above zero.
	 */
	private int keyflag = 0;
	private Boolean hotelBl = false;
	/**
	 * using a thread to set the progressState,
	 * 由于当发送信号为on/off信号时无法确定此过程进度进行多少，使用此线程来使进度不断走。
	 */
	private Runnable mRunnable = new Runnable() {
		@Override
		public void run() {
			// Each pass sleeps 500 ms and then moves progressState by one in the direction given
			// by onekeyState1; with state 0 the value stays the same but an update is still
			// posted.
			while (keyflag > 0) {
				try {
					Thread.sleep(500);// 每0.5s更新一次进度
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				if (onekeyState1 == 1) { // 开指令
					progressState++;
				} else if (onekeyState1 == 2) { // 关指令
					progressState--;
				}
				// Clamps to 0–100 and clears keyflag to end the loop: opening from 100 gives 101,
				// which is set back to 100, and the loop exits after posting this last update.
				if (progressState > 100) {
					progressState = 100;
					keyflag = 0;
				} else if (progressState < 0) {
					progressState = 0;
					keyflag = 0;
				}
				// The loop runs off the main thread and can't touch views, so each tick posts what
				// 0 to mHandler, which applies progressState on the main thread.
				Message msg = new Message();
				msg.what = 0;
				mHandler.sendMessage(msg);
			}
		}
	};
	/**
	 * Created in a field initializer, so it is bound to the thread that builds the activity and
	 * runs its messages there.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(msg.what==0){
				seekBar1.setProgress(progressState);
				tv_state.setText(progressState+"%");
			}
		}
	};
	/**
	 * 初始化
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Status bar is made translucent before the layout is set, so the content can draw beneath
		// it.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		setContentView(R.layout.activity_zigbee_curtain_oneway);
		seekBar1 = (SeekBar) findViewById(R.id.seekBar1);
		ly_twokey1 = (LinearLayout) findViewById(R.id.ly_twokey1);
		ly_twokey2 = (LinearLayout) findViewById(R.id.ly_twokey2);
		ly_threekey1 = (LinearLayout) findViewById(R.id.ly_threekey1);
		rl_hotel = (RelativeLayout) findViewById(R.id.rl_hotel);
		tv_area_name = (TextView) findViewById(R.id.tv_area_name);
		tv_titlename = (TextView) findViewById(R.id.tv_titlename);
		tv_switch_name = (TextView) findViewById(R.id.tv_switch_name1);
		tv_twokey1 = (TextView) findViewById(R.id.tv_twokey2);
		iv_open_icon = (ImageView) findViewById(R.id.iv_twokey1_icon);
		iv_stop_icon = (ImageView) findViewById(R.id.iv_twokey2_icon);
		iv_close_icon = (ImageView) findViewById(R.id.iv_threekey1_icon);
		tv_state = (TextView) findViewById(R.id.tv_state);
		tv_learn_explain = (TextView)findViewById(R.id.tv_learn_explain);
		// 从sharedpreferences中读出第一版本标识
		version = PrefUtils.getInt(getApplicationContext(), "is_version",
				version);

		// 初始化 弹出框布局
		popupView = this.getLayoutInflater()
				.inflate(R.layout.wait_dialog, null);
		// Focusable wait popup, shown by settingOnClick in add mode and dismissed by the add and
		// edit callbacks and by the receiver's failure branch.
		mPopupWindow = new PopupWindow(popupView,
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
		roomDao = new RoomDao(this);
		deviceDao = new DeviceDao(this);
		deviceKeyDao = new DeviceKeyDao(this);
		deviceKeys = new ArrayList<>();
		// Host id and token come from saved preferences; every HTTP call in this screen sends the
		// token as a header.
		masterId = PrefUtils.getString(getApplication(), "is_masterid_atpresent",
                "");
		token = PrefUtils.getString(getApplication(),
                "is_user_token", "");
		msgReceiver = new MsgReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.example.communication.RECEIVER");
		// Listens on the same action as the shared intent1 field; must be matched by the
		// unregisterReceiver call in onDestroy.
		registerReceiver(msgReceiver, intentFilter);

		getDMFT = new GetDeviceMessageForType();
		Intent intent2 = this.getIntent();
		flag = intent2.getStringExtra("flag");
		deviceType = intent2.getStringExtra("type");

		// Chosen by type before the mode branch: 20311 keeps the layout's icons, and 20411, 20611
		// and 26211 swap the three button icons for the "20411-" set.
		if (deviceType.equals("20311")) {
			// 默认图标
		} else if(deviceType.equals("20411")||deviceType.equals("20611")||deviceType.equals("26211")){ // 无极调光 调色
			iv_open_icon.setBackgroundResource(getDMFT.geticonTostr("20411-open"));
			iv_stop_icon.setBackgroundResource(getDMFT.geticonTostr("20411-stop"));
			iv_close_icon.setBackgroundResource(getDMFT.geticonTostr("20411-close"));
		}else if(deviceType.equals("20511")||deviceType.equals("20911")){ // 无电池、无中继
			// 20511 and 20911 hide the bar with INVISIBLE, which keeps its space in the layout.
			seekBar1.setVisibility(View.INVISIBLE);
			
		}
		
		// No device is saved yet in add mode, so there is no devid and every control handler only
		// shows a toast asking to save first.
		if (flag.endsWith("add")) {// 添加
			mac = intent2.getStringExtra("mac");
			master_mac = intent2.getStringExtra("master_mac");
			To.log("deviceType:" + deviceType + " mac:" + mac);
			// Midpoint of the inverted bar, read as 50% open; if untouched, jsonStr saves level
			// 500.
			seekBar1.setProgress(50);
			if (deviceType.equals("20311")) {
				titleName = "ZigBee窗帘";
				deviceName = "窗帘";
			} else if (deviceType.equals("26211")) {
				titleName = "WiFi窗帘";
				deviceName = "窗帘";
			} else {
				titleName = getDMFT.getDeviceNameForType(deviceType);
				deviceName = getDMFT.getDeviceNameForType(deviceType);
			}
			tv_titlename.setText(titleName);
			deviceIconType = deviceType;
			tv_switch_name.setText(deviceName);

		} else if (flag.endsWith("update")) {// 修改
			deviceType = intent2.getStringExtra("type");
			deviceId = intent2.getStringExtra("deviceId");
			if (deviceType.equals("20311")) {
				titleName = "ZigBee窗帘";
			} else if (deviceType.equals("26211")) {
				titleName = "WiFi窗帘";
			} else {
				titleName = getDMFT.getDeviceNameForType(deviceType);
			}
			tv_titlename.setText(titleName);
			// Looked up by host id, type and server device id; with no match nothing below runs,
			// and roomId stays empty, so saving waits for an area to be chosen.
			devices = deviceDao.findOfDeviceId(masterId, deviceType, deviceId);
			if (devices.size() > 0) {
				deviceName = devices.get(0).getDeviceName();
				roomId = devices.get(0).getRoomId();
				deviceIconType = devices.get(0).getDeviceIconType();
				devid = devices.get(0).getDevid();
				
				tv_switch_name.setText(deviceName);
				rooms = roomDao.find(roomId);
				if (rooms.size() > 0) {
					tv_area_name.setText(rooms.get(0).getRoomName());
				}
				
				// Cleared before filling, and only the first key's level is used, which suits a
				// one-channel curtain.
				deviceKeys.clear();// 获取设备状态
				deviceKeys.addAll(deviceKeyDao.findOfDevid(masterId, deviceId, devid));
				if (deviceKeys.size() > 0) {
					// The stored level is on a 0–1000 scale; progressSet copies it as the last
					// level sent.
					progressState = To.strNumToIntNum(deviceKeys.get(0).getLevel());
				}
				
				progressSet = progressState;
				// Below 50 shows closed, above 950 shows open, and otherwise a tenth of the level
				// as a percent: level 700 shows "开启度：70%".
				if(progressState < 50){
					tv_state.setText("已关闭");
				}else if(progressState > 950){
					tv_state.setText("已开启");
				}else{
					tv_state.setText("开启度：" + progressState/10 + "%");
				}
				// The bar is inverted, with 0 at fully open: level 700 puts it at 30 and level
				// 1000 at 0.
				seekBar1.setProgress(100 - progressState/10);

				// WiFi窗帘以自身的deviceId作为主机id发送控制数据
				if (deviceType.equals("26211")) {
					// This must come after the DAO lookups above, which need the host id; from
					// here on, control commands and the receiver's lookup use the device's own id.
					masterId = deviceId;
				}
				To.log("deviceId:" + deviceId + " deviceType:"
						+ deviceType);
			}
		
		}

		// 进度条 移动值显示
		seekBar1.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// On release, the bar value is scaled back to 0–1000 and then inverted for the
				// command: bar 30 gives progressSet 300, which sends level 700.
				progressSet = progressNow * 10;
				keyflag = 1;
				if (flag.endsWith("add")) { // 添加
					To.tos(getApplicationContext(), "请先保存再操作！");
				} else {
					sentZigbeeCMDsHttp(masterId,
							sendCMDedit(
									To.strNumToIntNum(deviceType),
									keyflag, 1, 1000 - progressSet), token,
							deviceType);
				}

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// Also runs when setProgress changes the bar from code, so the open and close
				// buttons' moves show a percentage here as well.
				tv_state.setText("开启度：" + (100 - progress) + "%");
				progressNow = progress;

			}
		});
	
		

		// 开
		ly_twokey1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (flag.endsWith("add")) { // 添加
					To.tos(getApplicationContext(), "请先保存再操作！");
				} else {
					// Open sends value 1 with level 1000 and moves the bar to 0, its fully open
					// end.
					tv_state.setText("开启");
					keyflag = 1;
					onekeyState1 = 1;
					seekBar1.setProgress(0);
					sentZigbeeCMDsHttp(
							masterId,
							sendCMDedit(To
									.strNumToIntNum(deviceType), keyflag, 1,
									1000), token, deviceType);
				}
			}
		});

		// 停
		ly_twokey2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (flag.endsWith("add")) { // 添加
					To.tos(getApplicationContext(), "请先保存再操作！");
				} else {
					tv_state.setText("");
					keyflag = 0;// 停止发送信号
					onekeyState1 = 0;
					// Stop sends value 0, so sendCMDedit leaves out the level and the progressSet
					// passed here is not sent.
					sentZigbeeCMDsHttp(
							masterId,
							sendCMDedit(To.strNumToIntNum(deviceType),
									keyflag, 1, progressSet), token, deviceType);
				}
			}
		});

		// 关,
		ly_threekey1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (flag.endsWith("add")) { // 添加
					To.tos(getApplicationContext(), "请先保存再操作！");
				} else {
					tv_state.setText("关闭");
					keyflag = 1;
					onekeyState1 = 2;
					// Close moves the bar to 100, its fully closed end, and sends value 1 with
					// level 0.
					seekBar1.setProgress(100);
					sentZigbeeCMDsHttp(
							masterId,
							sendCMDedit(To
									.strNumToIntNum(deviceType), keyflag, 1,0), token, deviceType);
				}
			}
		});

		// 酒店模式
		rl_hotel.setVisibility(View.GONE);
		// The hotel-name row stays hidden unless the "app_hotel" preference is true.
		hotelBl = PrefUtils.getBoolean(getApplicationContext(), "app_hotel", false);
		if (hotelBl) {
			rl_hotel.setVisibility(View.VISIBLE);
		}
	}

	// 发送界面控制数据
	private String sendCMDedit(int type, int value, int ch, int level) {
		// Builds the edit command. For example, in edit mode with devid "12", type 20311, value 1
		// and level 700, it gives keys cmd "edit", type 20311, devid 12, level 700, value 1, ch 1.
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("cmd", "edit");
			jsonObject.put("type", type);
			// Only an exact "add" flag sends the mac; any other flag sends devid converted by
			// To.strNumToIntNum.
			if (flag.equals("add")) {
				jsonObject.put("mac", mac);
			} else {
				jsonObject.put("devid", To.strNumToIntNum(devid));
			}
			// The level is included only with value 1, so a stop command carries no level.
			if (value == 1) { // value:1-on
				jsonObject.put("level", level);
			}
			jsonObject.put("value", value);
			jsonObject.put("ch", ch);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String data = jsonObject.toString();
		To.log("发送给主机cmd:" + data);
		return data;
	}
	/**
	 * 获取设备状态
	 * 
	 * @param deviceType
	 * @return
	 */
	public String getDeviceStateCmd(String deviceType, String mac) {
		// Builds a "get" command that carries the type as a string, where sendCMDedit sends it as
		// an integer, plus the mac.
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

	// 向服务器发送控制数据 master_id cmd device_type
	public void sentZigbeeCMDsHttp(String masterid, String cmd, String token,
			String device_type) {
		// Posts a form body of master_id, cmd and device_type joined directly, with the token as a
		// header; the cmd JSON is inserted without URL encoding and only the whole body is UTF-8
		// encoded.
		HttpUtils utils = new HttpUtils();
		RequestParams params = new RequestParams("UTF-8");
		params.addHeader("token", token);
		params.setContentType("application/x-www-form-urlencoded");
		try {
			params.setBodyEntity(new StringEntity("master_id=" + masterid
					+ "&cmd=" + cmd + "&device_type=" + device_type,
					"UTF-8"));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		utils.send(HttpMethod.POST, GlobalConstants.URL_zigbeeCMDs, params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// 请求成功

						String result = responseInfo.result;

						// Shows the raw server reply through To.tos2 before it is parsed.
						To.tos2(getApplicationContext(), "result:" + result);
						JSONObject codeObj;
						try {
							codeObj = new JSONObject(result);
							String code = codeObj.optString("code");
							String msg = codeObj.optString("msg");
							// On code "200" the data field is only parsed as a JSON object and
							// nothing is read from it; if it is not an object, the exception is
							// caught below and printed.
							if (code.equals("200")) {
								String data = codeObj.optString("data");
								JSONObject dataObj = new JSONObject(data);

							} else {
								To.tos(getApplicationContext(), "控制失败!" + msg);
								// Only this exact server message, meaning the account or token is
								// invalid, opens the re-login screen; other failures just show a
								// toast.
								if(msg.equals("账号或者token无效，请重新登入")){
									Intent intent = new Intent();
									intent.setClass(getApplicationContext(),ExitAgainLogin.class);
									startActivity(intent);
								}
								
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}

					@Override
					public void onFailure(HttpException error, String msg) {

						// Reached on transport failure, separate from a server reply with a code
						// other than 200.
						To.tos(getApplicationContext(), "网络失败！");
					}

				});

	}
	// 向服务器发送485地址设置数据 master_id cmd device_type
		public void sentZigbee485CMDsHttp(String masterid, String cmd, String token,
				String device_type) {
			// Same request and reply handling as sentZigbeeCMDsHttp, on the same endpoint; it
			// differs only in its failure toast and is used for the 485-address command sent after
			// a successful add.
			HttpUtils utils = new HttpUtils();
			RequestParams params = new RequestParams("UTF-8");
			params.addHeader("token", token);
			params.setContentType("application/x-www-form-urlencoded");
			try {
				params.setBodyEntity(new StringEntity("master_id=" + masterid
						+ "&cmd=" + cmd + "&device_type=" + device_type,
						"UTF-8"));
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			utils.send(HttpMethod.POST, GlobalConstants.URL_zigbeeCMDs, params,
					new RequestCallBack<String>() {
						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							// 请求成功

							String result = responseInfo.result;

							To.tos2(getApplicationContext(), "result:" + result);
							JSONObject codeObj;
							try {
								codeObj = new JSONObject(result);
								String code = codeObj.optString("code");
								String msg = codeObj.optString("msg");
								if (code.equals("200")) {
									String data = codeObj.optString("data");
									JSONObject dataObj = new JSONObject(data);

								} else {
									To.tos2(getApplicationContext(), "设置485失败!" + msg);
									if(msg.equals("账号或者token无效，请重新登入")){
										Intent intent = new Intent();
										intent.setClass(getApplicationContext(),ExitAgainLogin.class);
										startActivity(intent);
									}
									
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}

						}

						@Override
						public void onFailure(HttpException error, String msg) {

							To.tos(getApplicationContext(), "网络失败！");
						}

					});

		}
	/**
	 * 开关设置信息
	 * "icon":图标 "name":名称 "order":顺序 "ch":通道 "status":状态 "level":开启度
	 * "info":窗帘设置
	 */
	public String jsonStr() {
		// Settings for the single channel 1: icon, name, order, current status and level, plus an
		// info block whose curtain options are all 0.
		JSONArray arrayKeys = new JSONArray();
		JSONObject jsonKeyObject = new JSONObject();
		try {
			jsonKeyObject.put("icon", deviceIconType);
			jsonKeyObject.put("name", deviceName);
			jsonKeyObject.put("order", 1);
			jsonKeyObject.put("ch", 1);
			jsonKeyObject.put("status", onekeyState1);
			// The saved level is on the 0–1000 scale that edit mode reads, from the inverted bar:
			// bar 30 saves level 700 (70% open).
			jsonKeyObject.put("level", 1000 - seekBar1.getProgress() * 10);
			
			JSONObject jsonInfo = new JSONObject();// 窗帘设置
			jsonInfo.put("direction", 0);
			jsonInfo.put("manual_ctrl", 0);
			jsonInfo.put("slowly_start", 0);
			jsonInfo.put("curtain_type", 0);
			jsonInfo.put("stop_type", 0);
			jsonInfo.put("route_storage", 0);
			jsonInfo.put("manual_sync", 0);
			jsonKeyObject.put("info", jsonInfo);

			arrayKeys.put(jsonKeyObject);

		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		To.log("setting json：" + arrayKeys.toString());
		return arrayKeys.toString();
	}
	/**
	 * 添加单键开关设备接口
	 * master_id：主机id name：设备名称 type：设备类型 room_id：房间id
	 * setting：开关设置信息 icon：设备图标 mac：设备mac master_mac：主机mac
	 */
	public void addOneWayDeviceHttp(String master_id, String name, String type,
			String room_id, String setting, String icon) {
		// Add request: name and setting are URL-encoded so the JSON's punctuation and non-ASCII
		// names stay inside their form fields, while the other fields are joined directly.
		HttpUtils utils = new HttpUtils();
		RequestParams params = new RequestParams("UTF-8");
		params.addHeader("token", token);
		params.setContentType("application/x-www-form-urlencoded");
		To.log("master_id=" + master_id + "&name=" + name + "&type=" + type
				+ "&room_id=" + room_id + "&setting=" + setting + "&icon="
				+ icon+"&master_mac=" + master_mac+"&mac="+mac);
		try {
			params.setBodyEntity(new StringEntity("master_id=" + master_id
					+ "&name=" + URLEncoder.encode(String.valueOf(name), "UTF-8") + "&type=" + type + "&room_id=" + room_id
					+ "&setting=" + URLEncoder.encode(String.valueOf(setting), "UTF-8") + "&icon=" + icon+"&master_mac=" + master_mac+"&mac="+mac,
					"UTF-8"));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		utils.send(HttpMethod.POST, GlobalConstants.URL_add_devices, params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// 请求成功

						String result = responseInfo.result;
						To.log("result:" + result);
						JSONObject dataObj = null;
						try {
							// A reply that is not JSON counts as a failed add: the user sees a
							// toast, the wait popup closes and nothing else runs.
							dataObj = new JSONObject(result);
						} catch (JSONException e) {
							e.printStackTrace();
							To.tos(AddZigbeeCurtainActivity.this, "设备添加失败");
							mPopupWindow.dismiss();
							return;
						}
						String code = dataObj.optString("code");
						String msg = dataObj.optString("msg");
						if (code.equals("200")) {
							To.tos(getApplication(), "设备添加已保存！");
							
							String tempMasterid = "";
							String data2 = dataObj.optString("data");
							try {
								JSONObject data2Obj = new JSONObject(data2);
								tempMasterid = data2Obj.optString("device_id");
							
							} catch (JSONException e) {
								e.printStackTrace();
							}
							
							// WiFi设备使用返回的device_id，其他设备使用主机id
							if(!deviceType.equals("26211")){
								tempMasterid = masterId;
							}
							Random rand = new Random();
							
							
							JSONObject jsonObject = new JSONObject();
							try {
								jsonObject.put("cmd", "edit");
								jsonObject.put("type", To.strNumToIntNum(deviceType));
								jsonObject.put("master_mac", master_mac);
								jsonObject.put("mac", mac);
								jsonObject.put("ch", 1);
								// The 485 address is random in 2000–2259, since nextInt(260)
								// returns 0–259.
								jsonObject.put("addr_485", rand.nextInt(260)+2000);

							} catch (JSONException e) {
								e.printStackTrace();
							}
							String cmd = jsonObject.toString();
							
							To.log("cmd:" + cmd+ " tempMasterid:" + tempMasterid
									);
							// The address command is not waited on; the refresh and success dialog
							// below go ahead whatever its result.
							sentZigbee485CMDsHttp(tempMasterid, cmd, token,
									deviceType);
							// Reloads device and shortcut lists under the "ADD-UPDATA-DEVICE" tag
							// so other screens pick up the new device.
							GetAllDataOfHttp getAllDataOfHttp = new GetAllDataOfHttp(AddZigbeeCurtainActivity.this);
							getAllDataOfHttp.getDeviceAndDeviceShorkcatListData("ADD-UPDATA-DEVICE");
							mPopupWindow.dismiss();

							Intent intent = new Intent();
							intent.setClass(AddZigbeeCurtainActivity.this,DialogOneBtnActivity.class);
							intent.putExtra("flag", "");
							intent.putExtra("title", "添加成功");
							intent.putExtra("content", "请返回到家居界面查看！");
							intent.putExtra("btn", "确定");
							// Request 7000: when the dialog returns 1001, onActivityResult passes
							// 1001 back and closes this screen.
							startActivityForResult(intent,7000);
						} else {
							To.tos(AddZigbeeCurtainActivity.this, "设备添加失败 " + msg);
							mPopupWindow.dismiss();

						}

					}

					@Override
					public void onFailure(HttpException error, String msg) {
						To.tos(AddZigbeeCurtainActivity.this, "设备添加存网络失败");
						mPopupWindow.dismiss();
					}

				});

	}

	/**
	 * 修改传感器设备信息
	 * device_id：设备id name：设备名称 icon：设备图标 room_id：新的房间id
	 * setting：开关设置信息
	 */
	public void editZsensorHttp(String deviceId, String name, String icon, String room_id, String jsonsetting) {
		// Edit request keyed by the server device id; on success it refreshes the lists, returns
		// result 1001 and finishes, and on any failure it shows a toast and dismisses the wait
		// popup.
		HttpUtils utils = new HttpUtils();
		RequestParams params = new RequestParams("UTF-8");
		params.addHeader("token", token);
		params.setContentType("application/x-www-form-urlencoded");
		To.log("device_id=" + deviceId + "&name=" + name + "&icon=" + icon
				+ "&room_id=" + room_id + "&setting=" + jsonsetting);
		try {
			params.setBodyEntity(new StringEntity("device_id=" + deviceId
					+ "&name=" + URLEncoder.encode(String.valueOf(name), "UTF-8") + "&icon=" + icon + "&room_id=" + room_id
					+ "&setting=" + URLEncoder.encode(String.valueOf(jsonsetting), "UTF-8"), "UTF-8"));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		utils.send(HttpMethod.POST, GlobalConstants.URL_deit_devices, params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// 请求成功

						String result = responseInfo.result;
						To.log("修改设备 result:" + result);
						JSONObject dataObj = null;
						try {
							dataObj = new JSONObject(result);
						} catch (JSONException e) {
							e.printStackTrace();
							To.tos(AddZigbeeCurtainActivity.this, "设备修改失败");
							mPopupWindow.dismiss();
							return;
						}
						String code = dataObj.optString("code");
						String msg = dataObj.optString("msg");
						if (code.equals("200")) {
							To.tos(getApplication(), "设备修改成功");

							GetAllDataOfHttp getAllDataOfHttp = new GetAllDataOfHttp(AddZigbeeCurtainActivity.this); // 获取设备列表
							getAllDataOfHttp.getDeviceAndDeviceShorkcatListData("ADD-UPDATA-DEVICE");

							Intent intent1 = new Intent();
							AddZigbeeCurtainActivity.this.setResult(1001, intent1);
							AddZigbeeCurtainActivity.this.finish();

						} else {
							To.tos(AddZigbeeCurtainActivity.this, "设备修改失败 " + msg);
							mPopupWindow.dismiss();

						}

					}

					@Override
					public void onFailure(HttpException error, String msg) {
						To.tos(AddZigbeeCurtainActivity.this, "设备修改网络失败");
						mPopupWindow.dismiss();
					}

				});

	}

	/**
	 * 接收广播
	 */
	public class MsgReceiver extends BroadcastReceiver {
		/**
		 * The local flag read from the broadcast hides the activity's mode field inside this
		 * method.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			String flag = intent.getStringExtra("flag");
			To.log("AddZigbeeSensorActivity里的广播接收着："+flag);

			// Success needs no action, failure closes the wait popup, and a pushed state update
			// reloads the device from the DAO and shows its state as a percent without moving the
			// bar.
			if (flag.equals("EditDevice-MainHomeFragment-s")) { // 设备操作成功，不做处理

			} else if (flag.equals("EditDevice-MainHomeFragment-f")) { // 设备操作失败
				mPopupWindow.dismiss();
			}else if(flag.equals("jiguangtuisong-contorlActivity-s") ){ // 设备状态自动上传接收 无极调光
				devices = new ArrayList<>();
				devices.addAll(deviceDao.findOfDeviceId(masterId, deviceType, deviceId));
				if (devices.size() > 0) {
					progressState = To.strNumToIntNum(devices.get(0).getDeviceState());
					tv_state.setText(progressState+"%");
				}
			}

		}
	}
	/**
	 * 保存设备设置（添加或修改）
	 * 
	 * @param view
	 */
	public void settingOnClick(View view) {
		// Saving needs a room; in add mode the wait popup is shown first, and flags other than
		// exactly "add" or "update" do nothing.
		if(roomId.equals("")){
			To.tos(getApplicationContext(), "请先设置房间！");
		}else{
			if (flag.equals("add")) {
				mPopupWindow.showAtLocation(getWindow().getDecorView(),Gravity.CENTER, 0, 0);
				To.log("添加单键开关设备 masterId:" + masterId + " deviceName:" + deviceName + " deviceType:"
						+ deviceType + " roomId:" + roomId + " setting:" + jsonStr()
						+ " deviceIconType:" + deviceIconType);
				// jsonStr is called again here, so the settings sent reflect the bar and status at
				// the moment of the call.
				addOneWayDeviceHttp(masterId, deviceName, deviceType, roomId, jsonStr(), deviceIconType);
			} else if(flag.equals("update")) { // 修改
				To.log("修改单键开关设备 masterId:" + masterId + " deviceName:" + deviceName + " deviceType:"
						+ deviceType + " roomId:" + roomId + " setting:" + jsonStr()
						+ " deviceIconType:" + deviceIconType);
				editZsensorHttp(deviceId, deviceName, deviceIconType, roomId, jsonStr());
			}
		}

	}
	/**
	 * 修改设备名称
	 * 
	 * @param view
	 */
	public void switchNameOnClick(View view) {
		// Request 1000; a 1001 result updates the name.
		Intent intent = new Intent();
		intent.setClass(this, NameDialogActivity.class);
		intent.putExtra("title", "设备名称");
		intent.putExtra("name", deviceName);
		startActivityForResult(intent, 1000);
	}
	/**
	 * 获取设备区域列表
	 * 
	 * @param view
	 */
	public void areaNameOnclock(View view) {
		// Request 3000; a 1001 result sets both the area name and the roomId that saving requires.
		Intent intent = new Intent();
		intent.setClass(this, AreaListActivity.class);
		startActivityForResult(intent, 3000);
	}
	/**
	 * Request 4000 with flag "curtain"; a 1001 result replaces both the icon type and the device
	 * name.
	 */
	public void iconOnClick(View view) {
		Intent intent = new Intent();
		intent.setClass(AddZigbeeCurtainActivity.this,
				RFSensorIconGridViewActivity.class);
		intent.putExtra("flag", "curtain");
		startActivityForResult(intent, 4000);

	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Every branch requires result 1001, so a dialog closed any other way leaves the fields
		// unchanged.
		if (requestCode == 1000 && resultCode == 1001) {
			deviceName = data.getStringExtra("name");
			tv_switch_name.setText(deviceName);
		} else if (requestCode == 3000 && resultCode == 1001) {
			areaName = data.getStringExtra("areaName");
			roomId = data.getStringExtra("areaId");
			tv_area_name.setText(areaName);
		} else if (requestCode == 4000 && resultCode == 1001) {
			deviceIconType = data.getStringExtra("areaIcon");
			deviceName = data.getStringExtra("iconName");
			tv_switch_name.setText(deviceName);
		} else if(requestCode == 7000 && resultCode == 1001 ){//弹出框处理
			Intent intent = new Intent();
			setResult(1001, intent);
			finish();
		} else if(requestCode == 8000 && resultCode == 1001 ){
			deviceName = data.getStringExtra("name");
			tv_switch_name.setText(deviceName);
		}
	}
	/**
	 * 酒店管理设备名称设置
	 * @param view
	 */
	public void hotelOnclock(View view){
		// Passes the current type and name so the hotel-name screen can return an updated name
		// under request 8000.
		Intent intent = new Intent();
		intent.setClass(this, HotelNameSettingActivity.class);
		intent.putExtra("flag", "");
		intent.putExtra("deviceType", deviceType);
		intent.putExtra("deviceName", deviceName);
		startActivityForResult(intent, 8000);
	}
	
	public void back(View view) {
		this.finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Undoes the registerReceiver call in onCreate so the receiver no longer runs after the
		// activity is gone.
		unregisterReceiver(msgReceiver);
	}

}
