/*
 * Lets the user add or edit one Zigbee colour light, choosing its name, room, icon, colour and
 * brightness. Each colour, brightness or on/off change is sent to the master at once as an "edit"
 * command over HTTP. The intent's "flag" extra picks the mode: add mode addresses the light by
 * mac, and update mode loads its devid and stored setting from DeviceDao. Controls change
 * onekeyState1 first and broadcast ColorLight_OPEN or ColorLight_CLOSE, and the HTTP callback then
 * confirms the state into lstate or rolls back to it. Saving sends the jsonStr setting to the add
 * or edit endpoint.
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
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.chinamobile.iot.onenet.db.dao.DeviceDao;
import com.chinamobile.iot.onenet.db.dao.RoomDao;
import com.chinamobile.iot.onenet.db.domain.Device;
import com.chinamobile.iot.onenet.db.domain.Room;
import com.example.homeiot.GetAllDataOfHttp;
import com.example.homeiot.R;
import com.example.homeiot.add_device.AreaListActivity;
import com.example.homeiot.add_device.DialogOneBtnActivity;
import com.example.homeiot.add_device.NameDialogActivity;
import com.example.homeiot.add_device.RFSensorIconGridViewActivity;
import com.example.homeiot.control.ColorPickView;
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
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.entity.StringEntity;
import org.apache.http.protocol.HTTP;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 灯（zigbee）
 */
public class AddZigbeeColourActivity extends Activity {
	TextView  tv_state;
	SeekBar seekBar1;

	String titleName = "传感器";

	TextView tv_switch_name, tv_area_name,tv_titlename,tv_learn_explain;

	String deviceName,  roomId = "", areaName;

	String deviceType = "", deviceIconType = "";

	private String flag;

	private String DEVIDnew;

	private int progressState;

	private Thread mThread = null;


	private String token;

	String masterId;
	int bColor;

	private PopupWindow mPopupWindow;
	private View popupView;

	private MsgReceiver msgReceiver;

	/**
	 * One Intent is reused for every broadcast, on the same action this activity's own receiver
	 * listens to. putExtra only overwrites keys, so the x and y put in onCreate stay attached to
	 * later broadcasts.
	 */
	private Intent intent1 = new Intent("com.example.communication.RECEIVER");

	private getTime getTime;
	String deviceId;

	/** 数据库中设备列表 */
	private List<Device> devices;


	private String devId;
	private DeviceDao deviceDao;
	private RoomDao roomDao;

	private GetDeviceMessageForType getDMFT;

	private List<Room> rooms;
	private View v_light;
	/**
	 * Live brightness level, equal to the seek bar progress times ten, so progress 50 gives 500.
	 * jsonStr saves this value.
	 */
	private int progressNow = 500;
	/**
	 * Last brightness committed when the seek bar is released. Only this value goes into edit
	 * commands.
	 */
	private int progressSet = 500;
	/**
	 * Requested on/off state (1 on, 0 off). It is set before the master answers.
	 */
	private int onekeyState1 = 0;
	/**
	 * Last on/off state the master accepted, or the one loaded from storage. The HTTP callbacks
	 * restore onekeyState1 from it when a command fails.
	 */
	private int lstate;
	private int keyflag = 0;//1:长按+ 2:长按-
	private int flagl = 1;
	//rgb
	private int rgb;

	/**
	 * Colour picker position reported with the last colour, stored in the setting and broadcast on
	 * load. It defaults to 10,10 when the stored setting has no x.
	 */
	private int cx;
	private int cy;

	private ColorPickView myView;
	RelativeLayout rl_hotel;
	private Boolean hotelBl=false;
	private String mac;
	private String master_mac;
	private int version=1;

	/**
	 * 用来控制长按
	 */
	private Runnable mRunnable=new Runnable() {


		@Override
		public void run() {
			// Long-press stepping: while keyflag is 1 or 2, every 500 ms progressState moves by
			// one and is clamped to 0..100. Hitting a limit also clears keyflag, which ends the
			// loop. A what=0 message then asks mHandler to show the value. For example, holding +
			// from 99 gives 100 and the loop stops.
			while(keyflag>0){
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				if(keyflag==1){
					progressState=progressState+1;
				}else if(keyflag==2){
					progressState=progressState-1;
				}
				if(progressState>100){
					progressState=100;
					keyflag=0;
				}else if(progressState<0){
					progressState=0;
					keyflag=0;
				}
				Message msg=new Message();
				msg.what=0;

				mHandler.sendMessage(msg);
			}
		}
	};

	/**
	 * Runs on the thread that created the activity, so the view updates asked for by the stepping
	 * thread are made on the UI thread.
	 */
	Handler mHandler=new Handler(){
		public void handleMessage(Message msg){
			super.handleMessage(msg);
			if(msg.what==0){
				seekBar1.setProgress(progressState);
				tv_state.setText(progressState+"%");
			}
		}
	};

	/**
	 * Reads the mode and device data and, in update mode, restores the stored colour, level and
	 * position. It then wires the picker and seek bar so each user change is sent to the master at
	 * once.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		setContentView(R.layout.activity_zigbee_colour);
		seekBar1 = (SeekBar) findViewById(R.id.seekBar1);
		rl_hotel= (RelativeLayout) findViewById(R.id.rl_hotel);
 		tv_area_name = (TextView) findViewById(R.id.tv_area_name);
		tv_titlename= (TextView) findViewById(R.id.tv_titlename);
		tv_switch_name = (TextView) findViewById(R.id.tv_switch_name1);
		tv_state = (TextView) findViewById(R.id.tv_state);
		tv_learn_explain = (TextView) findViewById(R.id.tv_learn_explain);
		myView = (ColorPickView) findViewById(R.id.color_picker_view);
		v_light= findViewById(R.id.v_light);
		version = PrefUtils.getInt(getApplicationContext(), "is_version", version);
		popupView = getLayoutInflater().inflate(R.layout.wait_dialog, null);
		mPopupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

		roomDao = new RoomDao(this);
		deviceDao = new DeviceDao(this);
		devices = new ArrayList<>();

		// masterId and token are read from preferences and go with every command and save request.
		// Both are empty strings if nothing has been stored.
		masterId = PrefUtils.getString(getApplication(), "is_masterid_atpresent", "");
		token = PrefUtils.getString(getApplication(), "is_user_token", "");

		//注册广播接受者
		msgReceiver = new MsgReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.example.communication.RECEIVER");
		// Registered here and unregistered in onDestroy, so the receiver lives for the activity's
		// whole lifetime.
		registerReceiver(msgReceiver, intentFilter);
		getDMFT = new GetDeviceMessageForType();

		Intent intent = getIntent();

		flag = intent.getStringExtra("flag");
		if(flag.endsWith("add")){
			mac = intent.getStringExtra("mac");
			master_mac = intent.getStringExtra("master_mac");
			deviceType = intent.getStringExtra("type");


			To.log("deviceType:"+deviceType+" mac:"+mac);
			// Add mode has no stored device: the light starts from rgb 0xFFEC00, and
			// setProgress(50) matches the level 500 that progressNow and progressSet already hold.
			rgb=0xFFEC00;
			seekBar1.setProgress(50);
			titleName = getDMFT.getDeviceNameForType(deviceType);
			deviceName = titleName;
			tv_titlename.setText(titleName);
			deviceIconType = deviceType;
			tv_switch_name.setText(deviceName);

		}else if(flag.endsWith("update")){

			deviceId = intent.getStringExtra("deviceId");
			deviceType = intent.getStringExtra("type");

			To.log("deviceId:"+deviceId+" deviceType:"+deviceType);
			// Update mode loads the stored device by master, type and id. Only the first match is
			// used.
			devices.addAll(deviceDao.findOfDeviceId(masterId, deviceType, deviceId));
			if(devices.size()>0){
				devId = devices.get(0).getDevid();
				// The stored isOften string holds the array that jsonStr writes, so it is wrapped
				// as the value of a setting key to be parsed. For example,
				// [{"status":1,"level":730,...}] gives status 1 and level 730. A JSONException is
				// caught and leaves the defaults.
				String setting="{setting:"+devices.get(0).getIsOften()+"}";
				JSONObject settingObj=null;
				try {
					settingObj=new JSONObject(setting);
					JSONArray jsonarray = (JSONArray) settingObj.opt("setting");
					JSONObject dataObj=jsonarray.getJSONObject(0);

					onekeyState1=dataObj.optInt("status");
					lstate = onekeyState1;
					To.log("jsonarray:"+jsonarray+" dataObj:"+dataObj);

				 progressNow=dataObj.optInt("level");
				bColor=dataObj.optInt("bColor");
					To.log("onekeyState1:"+onekeyState1+" progressNow:"+progressNow+" bColor:"+bColor);
                   	// Masking drops the alpha byte: a stored bColor of 0xFF12AB34 gives rgb
                   	// 0x12AB34, the value sent in commands. bColor keeps the alpha byte for
                   	// painting v_light.
                   	rgb=bColor&0xffffff;
					if(dataObj.has("x")){
						cx=dataObj.optInt("x");
						cy=dataObj.optInt("y");
					}else {
						cx=10;
						cy=10;
					}
					// Broadcasts the stored picker coordinates with flag mRockPosition on the
					// shared action.
					intent1.putExtra("flag","mRockPosition");
					intent1.putExtra("x",cx);
					intent1.putExtra("y",cy);
					sendBroadcast(intent1);

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
            progressSet=progressNow;
			// The level is stored at ten times the seek bar progress, so level 730 puts the bar at
			// 73. progressSet is synced first so the next command resends the stored level.
			seekBar1.setProgress(progressNow/10);

			// With no stored device the name and room stay empty, and the room must be picked
			// before saving.
			if(devices.size()>0){
				deviceName = devices.get(0).getDeviceName();
			}
			titleName = getDMFT.getDeviceNameForType(deviceType);
			tv_titlename.setText(titleName);
 			tv_switch_name.setText(deviceName);
			deviceIconType = deviceType;

			if(devices.size()>0){
				roomId = devices.get(0).getRoomId();
			}

			// With no stored device, roomId is "" and the lookup uses that. The room name is shown
			// only when a room is found.
			rooms = roomDao.find(roomId);
			if(rooms.size()>0){
				tv_area_name.setText(rooms.get(0).getRoomName());
			}

			// bColor is 0 when nothing was loaded, and a colour of 0 paints v_light transparent.
			v_light.setBackgroundColor(bColor);

			// Only the on state is broadcast on load. A stored off state sends nothing.
			if(onekeyState1==1){
				intent1.putExtra("flag","ColorLight_OPEN");
				sendBroadcast(intent1);
			}

		}

		//rgb
		myView.setOnColorChangedListener(new ColorPickView.OnColorChangedListener() {
			// Each colour pick turns the light on: it updates the preview, keeps the colour and
			// position, broadcasts ColorLight_OPEN and sends an edit command with the last
			// committed level.
			public void onColorChange(int color,int x,int y) {
				v_light.setBackgroundColor(color);

				int blue = (color & 0x0000FF);
				int green = (color & 0x00FF00) >> 8;
				int red = (color & 0xFF0000) >> 16;
				bColor=color;
				rgb = (color & 0x00FFFFFF);
				cx=x;
				cy=y;

				intent1.putExtra("flag", "ColorLight_OPEN");
				sendBroadcast(intent1);
				onekeyState1 = 1;
				sentZigbeeCMDsHttp(masterId , sendCMDedit(deviceType, 1, onekeyState1, rgb, progressSet), token, deviceType);
			}
		});
		myView.setOnClockChangedListener(new ColorPickView.OnClockChangedListener() {

			public void onClockChange() {
				// Toggles on/off. The off command carries only value and ch, because sendCMDedit
				// leaves out level and rgb when value is 0.
				if(onekeyState1 == 0) {
					onekeyState1 = 1;
					intent1.putExtra("flag","ColorLight_OPEN");
					sendBroadcast(intent1);
					sentZigbeeCMDsHttp( masterId , sendCMDedit(deviceType, 1, onekeyState1, rgb,progressSet), token, deviceType);
				}else {
					onekeyState1=0;
					intent1.putExtra("flag","ColorLight_CLOSE");
					sendBroadcast(intent1);
					sentZigbeeCMDsHttp( masterId , sendCMDedit(deviceType, 1, onekeyState1, rgb,progressSet), token, deviceType);
				}

			}
		});
		seekBar1.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			 	// Only records the level while dragging. Nothing is sent until the touch ends.
			 	progressNow=progress*10;

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Releasing commits the level and turns the light on, so progress 42 sends level
				// 420.
				progressSet=progressNow;
				intent1.putExtra("flag", "ColorLight_OPEN");
				sendBroadcast(intent1);
				onekeyState1 = 1;
				sentZigbeeCMDsHttp(masterId , sendCMDedit(deviceType, 1, onekeyState1, rgb, progressSet), token, deviceType);
			}
		});

		// The hotel row stays hidden unless the app_hotel preference is true.
		rl_hotel.setVisibility(View.GONE);
		hotelBl=PrefUtils.getBoolean(getApplicationContext(),"app_hotel",false);
		if(hotelBl){
			rl_hotel.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * 广播接收
	 */
	public class MsgReceiver extends BroadcastReceiver {
		/**
		 * Handles this activity's action. A failed edit dismisses the wait popup, and the push
		 * flag reloads the device and shows its state as a percentage. The success flag and the
		 * ColorLight flags this activity broadcasts itself change nothing here.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			String flag=intent.getStringExtra("flag");
			To.log("AddZigbeeSensorActivity里的广播接收着："+flag);
			if(flag.equals("EditDevice-MainHomeFragment-s")){

			}else if(flag.equals("EditDevice-MainHomeFragment-f")){
				mPopupWindow.dismiss();
			}else if(flag.equals("jiguangtuisong-contorlActivity-s")){//极光推送
				/** 数据库中设备列表 */
				devices = new ArrayList<Device>();
				devices.addAll(deviceDao.findOfDeviceId(masterId, deviceType, deviceId));
				if(devices.size()>0){
					// progressState is refreshed from the stored device state and shown with a
					// percent sign.
					progressState= To.strNumToIntNum(devices.get(0).getDeviceState());
					tv_state.setText(progressState+"%");
				}

			}

		}
	}


	/**
	 * 发送给主机cmd（edit）
	 */
	private String sendCMDedit(String type,int ch,int value ,int rgb,int progress) {
		// Builds the edit command JSON with cmd, the numeric type, the light's address, value and
		// ch. level and rgb are added only when value is 1, so turning off sends just cmd, type,
		// address, value 0 and ch.
		JSONObject jsonObject = new JSONObject();

		try {
			jsonObject.put("cmd", "edit");
			jsonObject.put("type", To.strNumToIntNum(type));//指令or场景类型
			// Only the exact flag "add" uses mac, because a new light has no devid yet. Every
			// other flag sends devid.
			if(flag.equals("add")){
				jsonObject.put("mac", mac);
			}else{
				jsonObject.put("devid", To.strNumToIntNum(devId));
			}

			jsonObject.put("value", value);
			if(value==1){
				jsonObject.put("level", progress);
				jsonObject.put("rgb", rgb);
			}

			jsonObject.put("ch", ch);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String data = jsonObject.toString();
		To.log("发送给主机cmd:"+data);
		return data;
	}
	/**
	 * 获取灯状态
	 */
	public String getDeviceStateCmd(String deviceType, String mac) {
		// Builds a "get" request with type and mac as the given strings. Unlike sendCMDedit, the
		// type is not passed through To.strNumToIntNum here.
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
	/**
	 * 发送zigbee命令
	 *
	 * @param masterid
	 * @param cmd
	 * @param token
	 */
	public void sentZigbeeCMDsHttp(String masterid, String cmd, String token, final String device_type) {
		// Posts the command as a form body with master_id, cmd and device_type, plus the token
		// header. The cmd JSON is inserted without URL encoding. Results arrive later in the
		// callbacks below, where the early onekeyState1 change is confirmed or undone.
		HttpUtils utils = new HttpUtils();
		RequestParams params = new RequestParams(HTTP.UTF_8);
		params.addHeader("token", token);

		params.setContentType("application/x-www-form-urlencoded");
		try {
			StringEntity stringEntity = new StringEntity(
					"master_id=" + masterid + "&cmd=" + cmd+ "&device_type=" +device_type, HTTP.UTF_8);
			params.setBodyEntity(stringEntity);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		utils.send(HttpRequest.HttpMethod.POST, GlobalConstants.URL_zigbeeCMDs, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				To.log("result:" + result);

				JSONObject jsonObject = null;
				try {
					jsonObject = new JSONObject(result);
					String code = jsonObject.optString("code");
					String msg = jsonObject.optString("msg");
					// On code "200" the data field must parse as a JSON object. If it does not,
					// the JSONException is caught before lstate is updated, so the state is left
					// unconfirmed and the text unchanged.
					if (code.equals("200")) {
						String data=jsonObject.optString("data");
						jsonObject = new JSONObject(data);
						// Confirms the requested state as the new accepted state, then shows it as
						// on or off text.
						lstate = onekeyState1;
						if(onekeyState1 == 1){
							tv_state.setText("已开启");

						}else{
							tv_state.setText("已关闭");
						}


					} else {
						To.tos(getApplicationContext(), "控制失败！" + msg);
						// A rejected command puts onekeyState1 and the broadcast back to the last
						// accepted state, undoing the optimistic change. If an off command fails,
						// the light is shown as on again.
						if(lstate == 0){
							onekeyState1=0;
							intent1.putExtra("flag","ColorLight_CLOSE");
							sendBroadcast(intent1);

						}else{
							onekeyState1=1;
							intent1.putExtra("flag","ColorLight_OPEN");
							sendBroadcast(intent1);

						}

					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onFailure(HttpException error, String msg) {
				To.tos(getApplicationContext(), "zigbee发送命令网络失败");
				// A network failure rolls back to lstate in the same way a rejected command does.
				if(lstate == 0){
					onekeyState1=0;
					intent1.putExtra("flag","ColorLight_CLOSE");
					sendBroadcast(intent1);

				}else{
					onekeyState1=1;
					intent1.putExtra("flag","ColorLight_OPEN");
					sendBroadcast(intent1);

				}
			}
		});

	}

	/**
	 * Zigbee灯具体信息setting(status,multi-level)
	 */

	public String jsonStr() {
		// Builds the saved setting as a one-element array: icon, name, order and ch set to 1,
		// status, level, rgb, bColor and picker x,y. onCreate reads this same shape back from
		// isOften in update mode.
		JSONArray arrayKeys = new JSONArray();
		JSONObject jsonKeyObject = new JSONObject();
		try {

			jsonKeyObject.put("icon", deviceIconType);
			jsonKeyObject.put("name", deviceName);
			jsonKeyObject.put("order",1);
			jsonKeyObject.put("ch",1);

			jsonKeyObject.put("status",onekeyState1);
			// Saves progressNow, which equals progressSet once the seek bar has been released.
			jsonKeyObject.put("level",progressNow);
			jsonKeyObject.put("rgb",rgb);
			jsonKeyObject.put("bColor",bColor);
			jsonKeyObject.put("x",cx);
			jsonKeyObject.put("y",cy);

			arrayKeys.put(jsonKeyObject);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		To.log("setting json："+arrayKeys.toString());
		return arrayKeys.toString();
	}

	/**
	 * 添加设备http
	 */
	public void addOneWayDeviceHttp(String master_id, String name, String type, String room_id, String setting, String icon) {
		// Creates the device on the server. Only name and setting are URL-encoded, and master_mac
		// and mac come from the add-mode intent extras.
		HttpUtils utils = new HttpUtils();
		RequestParams params = new RequestParams(HTTP.UTF_8);
		params.addHeader("token", token);

		params.setContentType("application/x-www-form-urlencoded");
		try {
			StringEntity stringEntity = new StringEntity(
					"master_id=" + master_id + "&name=" + URLEncoder.encode(String.valueOf(name), "UTF-8") + "&type=" + type + "&room_id=" + room_id + "&setting=" + URLEncoder.encode(String.valueOf(setting), "UTF-8")+ "&icon=" + icon+ "&master_mac=" + master_mac+ "&mac=" + mac,
					HTTP.UTF_8);
			params.setBodyEntity(stringEntity);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		utils.send(HttpRequest.HttpMethod.POST, GlobalConstants.URL_add_devices, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				To.log("result:" + result);

				JSONObject dataObj = null;
				try {
					// A response that does not parse as JSON is reported and the popup dismissed
					// before code is read.
					dataObj = new JSONObject(result);
				} catch (JSONException e) {
					e.printStackTrace();
					To.tos(AddZigbeeColourActivity.this, "设备添加失败");
					mPopupWindow.dismiss();
					return;
				}
				String code=dataObj.optString("code");
				String msg=dataObj.optString("msg");

				if(code.equals("200")){
					To.tos(getApplication(), "设备添加已保存！");
					// On success GetAllDataOfHttp reloads the device lists, and a one-button
					// dialog opens with request 7000. When that dialog returns 1001,
					// onActivityResult finishes this activity.
					GetAllDataOfHttp g=new GetAllDataOfHttp(AddZigbeeColourActivity.this);
					g.getDeviceAndDeviceShorkcatListData("ADD-UPDATA-DEVICE");
					mPopupWindow.dismiss();
					Intent intent = new Intent();
					intent.setClass(AddZigbeeColourActivity.this, DialogOneBtnActivity.class);
					intent.putExtra("flag", "");
					intent.putExtra("title", "添加成功");
					intent.putExtra("content", "请返回到家居界面查看！");
					intent.putExtra("btn", "确定");
					startActivityForResult(intent, 7000);
				}else{
					To.tos(AddZigbeeColourActivity.this, "设备添加失败 "+msg);
					mPopupWindow.dismiss();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				To.tos(AddZigbeeColourActivity.this, "设备添加存网络失败");
				mPopupWindow.dismiss();
			}
		});

	}

	/**
	 * 编辑设备列表http
	 *
	 * @param device_id
	 * @param name
	 * @param room_id
	 * @param icon
	 * @param setting
	 */
	public void editZDeviceHttp(String device_id, String name, String icon, String room_id, String setting) {
		// Updates the stored device by device_id. On code 200 the lists are reloaded, result 1001
		// is set and the activity finishes without a dialog.
		To.log("修改灯带：device_id="+device_id+"&name="+ name +"&room_id=" +room_id+"&icon="+icon+"&setting="+setting);

		HttpUtils utils = new HttpUtils();
		RequestParams params = new RequestParams(HTTP.UTF_8);
		params.addHeader("token", token);

		params.setContentType("application/x-www-form-urlencoded");
		try {
			StringEntity stringEntity = new StringEntity("device_id=" + device_id + "&name=" + URLEncoder.encode(String.valueOf(name), "UTF-8") + "&room_id=" + room_id+ "&icon=" + icon + "&setting=" + URLEncoder.encode(String.valueOf(setting), "UTF-8"),
					HTTP.UTF_8);
			params.setBodyEntity(stringEntity);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		utils.send(HttpRequest.HttpMethod.POST, GlobalConstants.URL_deit_devices, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				To.log("修改设备result:" + result);

				JSONObject dataObj = null;
				try {
					dataObj = new JSONObject(result);
				} catch (JSONException e) {
					e.printStackTrace();
					To.tos(AddZigbeeColourActivity.this, "设备修改失败");
					mPopupWindow.dismiss();
					return;
				}
				String code=dataObj.optString("code");
				String msg=dataObj.optString("msg");

				if(code.equals("200")){
					To.tos(getApplication(), "设备修改成功");
					GetAllDataOfHttp g=new GetAllDataOfHttp(AddZigbeeColourActivity.this);
					g.getDeviceAndDeviceShorkcatListData("ADD-UPDATA-DEVICE");
					mPopupWindow.dismiss();
					Intent intent=new Intent();
					setResult(1001,intent);
					finish();
				}else{
					To.tos(AddZigbeeColourActivity.this, "设备修改失败 "+msg);
					mPopupWindow.dismiss();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				To.tos(AddZigbeeColourActivity.this, "设备修改网络失败");
				mPopupWindow.dismiss();
			}
		});

	}

	/**
	 * Save button. A room must be chosen first, because roomId is "" until it is stored or picked.
	 * Add mode shows the wait popup and creates the device, update mode edits it, and any other
	 * flag does nothing.
	 */
	public void settingOnClick(View v) {
		if (roomId.equals("")) {
			To.tos(getApplicationContext(), "请先设置房间！");
		} else {
			if (flag.equals("add")) {

				mPopupWindow.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
				To.log("添加单键开关设备 masterId:" + masterId + " deviceName:" + deviceName + " deviceType:" + deviceType + " roomId:"
						+ roomId + " setting:" + jsonStr() + " deviceIconType:" + deviceIconType);
				addOneWayDeviceHttp(masterId, deviceName, deviceType, roomId, jsonStr(),deviceIconType);
			} else if (flag.equals("update")) {

				To.log("修改单键开关设备 masterId:" + masterId + " deviceName:" + deviceName + " deviceType:" + deviceType + " roomId:"
						+ roomId + " setting:" + jsonStr() + " deviceIconType:" + deviceIconType);
				editZDeviceHttp(deviceId, deviceName,deviceIconType, roomId, jsonStr());
			}
		}

	}
	/**
	 * Request 1000. On result 1001 the returned name replaces deviceName.
	 */
	public void switchNameOnClick(View view){
		Intent intent = new Intent();
		intent.setClass(this, NameDialogActivity.class);
		intent.putExtra("title", "设备名称");
		intent.putExtra("name", deviceName);
 		startActivityForResult(intent, 1000);
	}

	/**
	 * Request 3000 returns both the area name and its id. The id becomes roomId, which allows
	 * saving.
	 */
	public void areaNameOnclock(View view){
		Intent intent1 = new Intent();
		intent1.setClass(this, AreaListActivity.class);

		startActivityForResult(intent1, 3000);
	}

	/**
	 * Request 4000. The chosen icon also replaces the device name with the returned iconName.
	 */
	public void iconOnClick(View view){
		Intent intent1 = new Intent();
		intent1.setClass(this, RFSensorIconGridViewActivity.class);
		intent1.putExtra("flag", "sensor");
		startActivityForResult(intent1, 4000);
	}

	/**
	 * Each request code is handled only with result 1001, and any other result leaves the fields
	 * unchanged. Code 7000 is the success dialog after adding, which closes this screen with 1001.
	 * Code 8000 is the hotel name screen.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if(requestCode==1000&&resultCode==1001){
			deviceName= data.getStringExtra("name");

			tv_switch_name.setText(deviceName);
		}else if(requestCode==3000&&resultCode==1001){
			areaName= data.getStringExtra("areaName");
 			roomId= data.getStringExtra("areaId");
			tv_area_name.setText(areaName);
		}else if(requestCode==4000&&resultCode==1001){
			deviceIconType= data.getStringExtra("areaIcon");
			deviceName= data.getStringExtra("iconName");
			tv_switch_name.setText(deviceName);
		}else if(requestCode==7000&&resultCode==1001){
			Intent intent2=new Intent();
			setResult(1001,intent2);
			finish();
		}else if(requestCode==8000&&resultCode==1001){
			 deviceName = data.getStringExtra("name");
 			tv_switch_name.setText(deviceName);
		}

	}

	/**
	 * In update mode every stop writes the current setting to the local database, even without
	 * saving to the server. Reopening then restores status, level, colour and picker position.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		if (flag.equals("update")) {
			deviceDao.updateSetting(masterId, deviceId, jsonStr());
		}
	}
	/**
	 * Request 8000. The returned name replaces deviceName.
	 */
	public void hotelOnclock(View view) {
		Intent intent = new Intent();
		intent.setClass(this, HotelNameSettingActivity.class);
		intent.putExtra("flag", "");
		intent.putExtra("deviceType",deviceType);
		intent.putExtra("deviceName",deviceName);


		startActivityForResult(intent, 8000);
	}

	public void back(View v) {
		finish();
	}

	/**
	 * Pairs with the registerReceiver call in onCreate.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(msgReceiver);
	}
}
