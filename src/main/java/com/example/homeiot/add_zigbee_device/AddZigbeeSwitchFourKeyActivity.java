/*
 * Adds or edits a four-key Zigbee wall switch. In add mode the hardware address and type come from
 * the launching intent; in update mode the device, its room and its four key records are loaded
 * from the local database. Tapping a key panel selects that key, flips its local on/off state and
 * posts an edit command to the host, and the flip is undone if the server answers with a non-200
 * code. Name, area, icon and hotel sub-screens return results through onActivityResult into the
 * per-key fields. The settings button serialises the four keys with jsonStr and posts either an
 * add or an update request.
 */
package com.example.homeiot.add_zigbee_device;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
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

public class AddZigbeeSwitchFourKeyActivity extends Activity{
	private RoomDao roomDao;
	private DeviceDao deviceDao;
	private DeviceKeyDao deviceKeyDao;
	private ButtonDao buttonDao;
	/**
	 * Area name picked on the area screen; while it is empty, settingOnClick refuses to add the
	 * device.
	 */
	String areaName = "";
	
	LinearLayout ly_twokey1, ly_twokey2, ly_threekey1, ly_threekey2;
	TextView tv_area_name, tv_switch_name, tv_onekey1,tv_twokey1, tv_threekey1,tv_fourkey1, tv_keyName;
	ImageView iv_onekey1_icon,iv_twokey1_icon, iv_threekey1_icon,iv_fourkey1_icon;
	RelativeLayout rl_hotel;
	private getTime getTime;
	private List<Room> rooms;
	private List<Device> devices;
	private List<DeviceKey> deviceKeys;
	private List<Button> buttons;
	private PopupWindow mPopupWindow;
	private View popupView;
	private MsgReceiver msgReceiver ;
	private GetDeviceMessageForType getDMFT;
	
	/**
	 * Numeric device id used in edit commands outside add mode; in update mode it is filled from
	 * the stored device record, and getDevIdHttp can also set it.
	 */
	private String devId;
	/**
	 * Intent mode: "add" selects the mac-based command and the add request, while any value ending
	 * in "update" loads the stored device and selects the update request.
	 */
	private String flag;
	private String mac;
	private String master_mac;
	private int version = 1;
	private Boolean hotelBl = false;
	private Intent intent1 = new Intent("com.example.communication.RECEIVER");
	
	String masterId, token;
	String roomId = "";
	String deviceName = "四键开关" ;
	/**
	 * Overwritten by the intent's "type" extra in both modes. The key handlers pass it through
	 * Integer.parseInt, so it must hold a decimal integer or a NumberFormatException is thrown.
	 */
	String deviceType = "20141" ;
	String deviceIconType = "20141" ;
	String deviceId;
	/**
	 * Per-key name, icon code and on/off state; the prefixes one to four match the channel numbers
	 * 1 to 4 used in commands and in jsonStr.
	 */
	String onekeyName1 = "灯", twokeyName1 = "灯", threekeyName1 = "灯", fourkeyName1 = "灯"; 
	String tvkeyName = "" ;
	String onekeyIcon1 = "1001", twokeyIcon1 = "1001", threekeyIcon1 = "1001", fourkeyIcon1 = "1001";
	int onekeyState1 = 0, twokeyState1 = 0,threekeyState1 = 0,fourkeyState1 = 0;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Window window = getWindow();
		// The translucent status-bar flag is added before setContentView so the layout is drawn
		// under the status bar.
		window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		setContentView(R.layout.activity_zigbee_switch_fourkey);

		ly_twokey1 = (LinearLayout) findViewById(R.id.ly_twokey1);
		ly_twokey2 = (LinearLayout) findViewById(R.id.ly_twokey2);
		ly_threekey1 = (LinearLayout) findViewById(R.id.ly_threekey1);
		ly_threekey2 = (LinearLayout) findViewById(R.id.ly_threekey2);

		rl_hotel = (RelativeLayout) findViewById(R.id.rl_hotel);
		tv_keyName = (TextView) findViewById(R.id.tv_keyName); 
		// The four key slots are bound in order to the panels ly_twokey1, ly_twokey2, ly_threekey1
		// and ly_threekey2, whose click handlers send channels 1, 2, 3 and 4.
		tv_onekey1 = (TextView) findViewById(R.id.tv_twokey1);
		tv_twokey1 = (TextView) findViewById(R.id.tv_twokey2);
		tv_threekey1 = (TextView) findViewById(R.id.tv_threekey1);
		tv_fourkey1 = (TextView) findViewById(R.id.tv_threekey2);
		tv_area_name = (TextView) findViewById(R.id.tv_area_name);
		tv_switch_name =  (TextView) findViewById(R.id.tv_switch_name1);
		iv_onekey1_icon = (ImageView) findViewById(R.id.iv_twokey1_icon);
		iv_twokey1_icon = (ImageView) findViewById(R.id.iv_twokey2_icon);
		iv_threekey1_icon = (ImageView) findViewById(R.id.iv_threekey1_icon);
		iv_fourkey1_icon = (ImageView) findViewById(R.id.iv_threekey2_icon);
		
		// Wait indicator that is shown while the add request runs and dismissed in every outcome
		// of its callback.
		popupView = getLayoutInflater().inflate(R.layout.wait_dialog, null);
		mPopupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		version = PrefUtils.getInt(getApplicationContext(), "is_version", version);
		roomDao = new RoomDao(this);
		deviceDao = new DeviceDao(this);
		deviceKeyDao = new DeviceKeyDao(this);
		buttonDao = new ButtonDao(this);
		// Both values default to "" when not stored; the token goes into the "token" header of
		// every request made here.
		masterId = PrefUtils.getString(getApplication(), "is_masterid_atpresent", "");
		token = PrefUtils.getString(getApplication(), "is_user_token", "");
		
		// Registered here and unregistered in onDestroy, so each created instance registers
		// exactly once.
		msgReceiver = new MsgReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.example.communication.RECEIVER");
		registerReceiver(msgReceiver,intentFilter);
		
		getDMFT = new GetDeviceMessageForType();
		
		Intent intent = getIntent();
		flag = intent.getStringExtra("flag");
		if(flag.equals("add")){
			//***新增设备***
			mac = intent.getStringExtra("mac");
			master_mac = intent.getStringExtra("master_mac");
			deviceType = intent.getStringExtra("type");
			To.log("deviceType:"+deviceType+" mac:"+mac);
			
			// A new device starts with all four keys off, so the first tap on any key sends value
			// 1.
			onekeyState1 = 0;
			twokeyState1 = 0;
			threekeyState1 = 0;
			fourkeyState1 = 0;
		}else if(flag.endsWith("update")){
			//***修改设备***
			deviceId = intent.getStringExtra("deviceId");
			deviceType = intent.getStringExtra("type");
			// Looks up stored devices by master, type and id and uses only the first match; if
			// there is none, the default name and an empty room id stay in place.
			devices = deviceDao.findOfDeviceId(masterId, deviceType, deviceId);
			if(devices.size()>0){
				deviceName = devices.get(0).getDeviceName();
				devId = devices.get(0).getDevid();
				roomId = devices.get(0).getRoomId();
				tv_switch_name.setText(deviceName);
				
				//设备区域名
				rooms = roomDao.find(roomId);
				// The room name is shown only when the room stored for this device exists.
				if(rooms.size() > 0){
					areaName = rooms.get(0).getRoomName();
					tv_area_name.setText(areaName);
				}
					
				//按键
				deviceKeys = deviceKeyDao.find(masterId, deviceId);
				// Keys are copied only when at least four records exist, taken in list order as
				// keys 1 to 4; with fewer records the screen keeps its default names and icons.
				if(deviceKeys.size()>3){
					onekeyName1 = deviceKeys.get(0).getKeyName();
					twokeyName1 = deviceKeys.get(1).getKeyName();
					threekeyName1 = deviceKeys.get(2).getKeyName();
					fourkeyName1 = deviceKeys.get(3).getKeyName();
					
					tv_onekey1.setText(onekeyName1);
					tv_twokey1.setText(twokeyName1);
					tv_threekey1.setText(threekeyName1);
					tv_fourkey1.setText(fourkeyName1);
					
					onekeyIcon1 = deviceKeys.get(0).getKeyIcon();
					twokeyIcon1 = deviceKeys.get(1).getKeyIcon();
					threekeyIcon1 = deviceKeys.get(2).getKeyIcon();
					fourkeyIcon1 = deviceKeys.get(3).getKeyIcon();
					
					// geticonTostr turns a stored icon code string into a drawable resource id for
					// the key image.
					iv_onekey1_icon.setBackgroundResource(getDMFT.geticonTostr(onekeyIcon1));
					iv_twokey1_icon.setBackgroundResource(getDMFT.geticonTostr(twokeyIcon1));
					iv_threekey1_icon.setBackgroundResource(getDMFT.geticonTostr(threekeyIcon1));
					iv_fourkey1_icon.setBackgroundResource(getDMFT.geticonTostr(fourkeyIcon1));
					
				}
				
			}
		}
		
		// Marks this panel as focused and the other three as normal, records key 1 as selected for
		// the name, icon and hotel screens, then flips the state and sends it.
		ly_twokey1.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ly_twokey1.setBackgroundResource(R.drawable.btn_style_device_focused);
				ly_twokey2.setBackgroundResource(R.drawable.btn_style_device_normal);
				ly_threekey1.setBackgroundResource(R.drawable.btn_style_device_normal);
				ly_threekey2.setBackgroundResource(R.drawable.btn_style_device_normal);
				flagWitch = 1;
				tvkeyName = onekeyName1;
				tv_keyName.setText(tvkeyName);
				
				// The state is flipped before sending, so the command carries the new value: a key
				// at 0 sends 1, and a key at 1 sends 0.
				if(onekeyState1 ==0 ){
					onekeyState1 = 1;
				}else{
					onekeyState1 = 0;	
				}
				// The flipped state and key id "1" are passed along so the response callback can
				// undo the flip if the server rejects it.
				sentZigbeeCMDsHttp(masterId, sendCMDedit(Integer.parseInt(deviceType), onekeyState1, flagWitch), token, deviceType, "1", onekeyState1);
			}
		});
		ly_twokey2.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ly_twokey1.setBackgroundResource(R.drawable.btn_style_device_normal);
				ly_twokey2.setBackgroundResource(R.drawable.btn_style_device_focused);
				ly_threekey1.setBackgroundResource(R.drawable.btn_style_device_normal);
				ly_threekey2.setBackgroundResource(R.drawable.btn_style_device_normal);
				flagWitch = 2;
				tvkeyName = twokeyName1;
				tv_keyName.setText(tvkeyName);
				
				if(twokeyState1 ==0 ){

					twokeyState1 = 1;
				}else{
					twokeyState1 = 0;	
				}
				
				// Same flow as key 1, but with channel 2 and key id "2".
				sentZigbeeCMDsHttp(masterId, sendCMDedit(Integer.parseInt(deviceType), twokeyState1, flagWitch), token, deviceType, "2", twokeyState1);
			}
		});
		ly_threekey1.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ly_twokey1.setBackgroundResource(R.drawable.btn_style_device_normal);
				ly_twokey2.setBackgroundResource(R.drawable.btn_style_device_normal);
				ly_threekey1.setBackgroundResource(R.drawable.btn_style_device_focused);
				ly_threekey2.setBackgroundResource(R.drawable.btn_style_device_normal);
				flagWitch = 3;
				tvkeyName = threekeyName1;
				tv_keyName.setText(tvkeyName);
				if(threekeyState1 ==0 ){
					threekeyState1 = 1;
				}else{
					threekeyState1 = 0;	
				}
				
				// Same flow as key 1, but with channel 3 and key id "3".
				sentZigbeeCMDsHttp(masterId, sendCMDedit(Integer.parseInt(deviceType), threekeyState1, flagWitch), token, deviceType, "3", threekeyState1);
			}
		});
		ly_threekey2.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ly_twokey1.setBackgroundResource(R.drawable.btn_style_device_normal);
				ly_twokey2.setBackgroundResource(R.drawable.btn_style_device_normal);
				ly_threekey1.setBackgroundResource(R.drawable.btn_style_device_normal);
				ly_threekey2.setBackgroundResource(R.drawable.btn_style_device_focused);
				flagWitch = 4;
				tvkeyName = fourkeyName1;
				tv_keyName.setText(tvkeyName);
				
				if(fourkeyState1 ==0 ){
					fourkeyState1 = 1;
				}else{
					fourkeyState1 = 0;	
				}
				
				// Same flow as key 1, but with channel 4 and key id "4".
				sentZigbeeCMDsHttp(masterId, sendCMDedit(Integer.parseInt(deviceType), fourkeyState1, flagWitch), token, deviceType, "4", fourkeyState1);
			}
		});

		// The hotel row stays hidden unless the "app_hotel" preference is true.
		rl_hotel.setVisibility(View.GONE);
		hotelBl = PrefUtils.getBoolean(getApplicationContext(), "app_hotel", false);
		if(hotelBl){
			rl_hotel.setVisibility(View.VISIBLE);
		}
	}
	
	
	/**
	 * Asks the server for device ids for a master, sending num as the requested count in the form
	 * body, and stores the returned id in devId.
	 */
	public void getDevIdHttp(String masterid, String num ,String token) { 
		HttpUtils utils = new HttpUtils();
		RequestParams params =new RequestParams("UTF-8");
		params.addHeader("token",token);
		params.setContentType("application/x-www-form-urlencoded");
		try {
			params.setBodyEntity(new StringEntity("master_id="+masterid+"&num="+num,"UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} 
		utils.send(HttpMethod.POST, GlobalConstants.URL_get_devid, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				To.log("getDevIdHttp result:"+result);
				try {
					JSONObject codeObj = new JSONObject(result);
					String code = codeObj.optString("code");
					String msg = codeObj.optString("msg");
					
					if(code.equals("200")){
						JSONArray jsonarray = codeObj.getJSONArray("data");
						int jsonarrayLength = jsonarray.length();   
						// Each array element overwrites devId, so the last one wins: for data [12,
						// 15], devId ends as "15". An empty array leaves devId unchanged.
						for(int i=0;i<jsonarrayLength;i++){
								
							devId =new StringBuilder(String.valueOf(jsonarray.getInt(i))).toString();
							To.log("devId:"+devId);
						}
					}else{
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
	 
	/**
	 * Builds the JSON edit command, for example
	 * {"cmd":"edit","type":20141,"mac":"…","value":1,"ch":2}; value is the new on/off state and ch
	 * is the key number 1 to 4.
	 */
	private String sendCMDedit(int type, int value, int ch){
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("cmd", "edit");
			jsonObject.put("type", type);
			// In add mode the device is addressed by the mac from the intent; otherwise it is
			// addressed by devId converted with To.strNumToIntNum.
			if(flag.equals("add")){
				jsonObject.put("mac", mac);
			}else{
				jsonObject.put("devid", To.strNumToIntNum(devId));
			}
	        
	        jsonObject.put("value", value); 
	        jsonObject.put("ch", ch);
		} catch (JSONException e) {
			e.printStackTrace(); 
		}
		String data = jsonObject.toString();
		To.log("发送给主机cmd:"+data);
		
		return data;
	}
	
	/** 设置点击方法 */
	public void settingOnClick(View view) {
		// Saves the whole device. Adding requires an area to have been chosen first, while
		// updating sends the current name, room, icon and key JSON directly.
		if(flag.equals("add")){
			//add device
			if(areaName.equals("")){
				To.tos(getApplicationContext(), "请选择设备所属区域！");
			}else{
				mPopupWindow.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
				// The key JSON from jsonStr is built at click time, so it includes every name,
				// icon and state change made so far.
				addZOneKeyDeviceHttp(masterId, deviceName, deviceType, roomId, jsonStr(), deviceIconType,mac);
			}
		}else{
			//update device
			updateTwoWaySwitchHttp(deviceId, deviceName, roomId,deviceIconType, jsonStr());
		}
	}

	/** 设置json */
	public String jsonStr() {
		// Serialises the four keys as a JSON array of objects with icon, name, order, ch and
		// status, where order and ch both run from 1 to 4 and status is the current 0 or 1.
		JSONArray arrayKeys = new JSONArray();
		JSONObject jsonKeyObject = new JSONObject();
		try {
			jsonKeyObject.put("icon", onekeyIcon1); 
			jsonKeyObject.put("name",onekeyName1);
			jsonKeyObject.put("order",1);
			jsonKeyObject.put("ch", 1);
			jsonKeyObject.put("status", onekeyState1);
			arrayKeys.put(jsonKeyObject);

			JSONObject jsonKeyObject1 = new JSONObject();
			jsonKeyObject1.put("icon",twokeyIcon1);
			jsonKeyObject1.put("name",twokeyName1);
			jsonKeyObject1.put("order",2);
			jsonKeyObject1.put("ch", 2);
			jsonKeyObject1.put("status",twokeyState1);
			arrayKeys.put(jsonKeyObject1);

			JSONObject jsonKeyObject2 = new JSONObject();
			jsonKeyObject2.put("icon", threekeyIcon1);
			jsonKeyObject2.put("name",threekeyName1);
			jsonKeyObject2.put("order",3);
			jsonKeyObject2.put("ch", 3);
			jsonKeyObject2.put("status", threekeyState1);
			arrayKeys.put(jsonKeyObject2);

			JSONObject jsonKeyObject3 = new JSONObject();
			jsonKeyObject3.put("icon", fourkeyIcon1);
			jsonKeyObject3.put("name",fourkeyName1);
			jsonKeyObject3.put("order",4);
			jsonKeyObject3.put("ch", 4);
			jsonKeyObject3.put("status", fourkeyState1);
			arrayKeys.put(jsonKeyObject3);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		To.log("setting json："+arrayKeys.toString());
		return arrayKeys.toString();
	}
	
	/**
	 * Posts an edit command to the host. keyId and keyState name the key that was just toggled and
	 * its new state, so a rejected command can restore the previous state.
	 */
	public void sentZigbeeCMDsHttp(String masterid, String cmd, String token, String device_type, final String keyId,  final int keyState) { 
		HttpUtils utils = new HttpUtils();
		RequestParams params =new RequestParams("UTF-8");
		params.addHeader("token",token);
		params.setContentType("application/x-www-form-urlencoded");
		try {
			params.setBodyEntity(new StringEntity("master_id="+masterid+"&cmd="+cmd+"&device_type="+device_type,"UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} 
		utils.send(HttpMethod.POST, GlobalConstants.URL_zigbeeCMDs, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result; 
				// The raw server response is shown to the user before it is parsed.
				To.tos2(getApplicationContext(),"result:"+result);
				
				try {
					JSONObject codeObj = new JSONObject(result);
					String code = codeObj.optString("code");
					String msg = codeObj.optString("msg");
					if(code.equals("200")){
						To.tos(getApplicationContext(), "发送成功");
						
					}else{
						To.tos(getApplicationContext(), "控制失败"+msg);
						
						// A non-200 code sets the key to the opposite of the state that was sent.
						// For example, if key 2 sent 1, twokeyState1 becomes 0 again and the next
						// tap resends 1.
						if(keyId.equals("1")){
							if(keyState ==0 ){
								onekeyState1 = 1;
							}else{
								onekeyState1 = 0;	
							}
						}else if(keyId.equals("2")){ 
							if(keyState ==0 ){
								twokeyState1 = 1;
							}else{
								twokeyState1 = 0;	
							}
						}else if(keyId.equals("3")){
							if(keyState ==0 ){
								threekeyState1 = 1;
							}else{
								threekeyState1 = 0;	
							}
						}else if(keyId.equals("4")){
							if(keyState ==0 ){
								fourkeyState1 = 1;
							}else{
								fourkeyState1 = 0;	
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onFailure(HttpException error, String msg) {
				// On a network failure, or when the response cannot be parsed, the local state
				// stays flipped even though the command may not have reached the device.
				To.tos(getApplicationContext(), "zigbee发送命令网络失败");
						
			}
		});
	}
	
	
	/** 添加zigbee四键开关 */
	public void addZOneKeyDeviceHttp(String master_id, String name, String type,
			String room_id, String setting, String icon, String mac) {

		// Creates the device on the server with master id, name, type, room, key settings, icon,
		// host mac and device mac in one URL-encoded form body.
		HttpUtils utils = new HttpUtils();
		RequestParams params =new RequestParams("UTF-8");
		params.addHeader("token",token);
	    params.setContentType("application/x-www-form-urlencoded");

	    try {
	    	// Only name and setting go through URLEncoder, because they can contain non-ASCII text
	    	// and JSON punctuation; the other fields are concatenated unchanged.
	    	params.setBodyEntity(new StringEntity("master_id="+master_id+"&name="+URLEncoder.encode(String.valueOf(name), "UTF-8")
					+"&type="+type+"&room_id="+room_id+"&setting="+URLEncoder.encode(String.valueOf(setting), "UTF-8")+"&icon="+icon+"&master_mac="+master_mac+"&mac="+mac,"UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} 

		
		utils.send(HttpMethod.POST, GlobalConstants.URL_add_devices,
				params, new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						To.log("result:"+result);
						
						try {
							JSONObject codeObj = new JSONObject(result);
							String code = codeObj.optString("code");
							String msg = codeObj.optString("msg");
							
							if(code.equals("200")){
								// On success the local device list is refreshed from the server,
								// the popup is closed, and a confirmation dialog opens with
								// request code 7000.
								JSONObject dataObj = new JSONObject(codeObj.optString("data"));
								
								// 获取最新服务器数据
								new GetAllDataOfHttp(AddZigbeeSwitchFourKeyActivity.this).getDeviceAndDeviceShorkcatListData("ADD-UPDATA-DEVICE");
								mPopupWindow.dismiss();
								
								Intent intent = new Intent();
		            	        intent.setClass(AddZigbeeSwitchFourKeyActivity.this, DialogOneBtnActivity.class);
		            			intent.putExtra("flag", ""); //标签
		            			intent.putExtra("title", "添加成功"); //标题
		            			intent.putExtra("content", "请返回到家居界面查看！"); //内容
		            			intent.putExtra("btn", "确定"); //按钮  
		            			// When the dialog returns 1001, onActivityResult passes 1001 back
		            			// to this screen's caller and closes the screen.
		            			startActivityForResult(intent, 7000);
							}else{
								To.tos(getApplicationContext(), "添加设备失败："+msg);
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
	
	/** 编辑修改 手机app */
	public void updateTwoWaySwitchHttp(String device_id, String name, String roomId, String icon, String setting) {
		// Saves edits to an existing device by device_id; unlike the add request, it sends no type
		// or mac.
		HttpUtils utils = new HttpUtils();
		RequestParams params =new RequestParams("UTF-8");
		params.addHeader("token",token);
	    params.setContentType("application/x-www-form-urlencoded");

	    try {
	    	params.setBodyEntity(new StringEntity("device_id="+device_id+"&name="+URLEncoder.encode(String.valueOf(name), "UTF-8")+"&room_id="+roomId+"&icon="+icon+"&setting="+URLEncoder.encode(String.valueOf(setting), "UTF-8"),"UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} 
	    
	    utils.send(HttpMethod.POST, GlobalConstants.URL_deit_devices, params, new RequestCallBack<String>() {
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					String result = responseInfo.result;
					To.log("修改设备 result:"+result);
					JSONObject dataObj = null;
					try {
						// An unparsable response closes the popup and returns early, leaving the
						// screen open.
						dataObj = new JSONObject(result);
					} catch (JSONException e) {
						e.printStackTrace();
						mPopupWindow.dismiss();
						return;
					}
					final String code = dataObj.optString("code");
					final String msg = dataObj.optString("msg");
					
					if(code.equals("200")){
						To.tos(getApplication(), "设备修改已保存！");
						// 获取最新服务器数据
						new GetAllDataOfHttp(AddZigbeeSwitchFourKeyActivity.this).getDeviceAndDeviceShorkcatListData("ADD-UPDATA-DEVICE");
						mPopupWindow.dismiss();
						// After a successful save the data is refreshed and the screen closes
						// without setting a result.
						finish();
					}else{
						To.tos(AddZigbeeSwitchFourKeyActivity.this, "修改失败 "+msg);
						mPopupWindow.dismiss();
					}
					
				}

				@Override
				public void onFailure(HttpException error, String msg) {
					To.tos(AddZigbeeSwitchFourKeyActivity.this, "修改保存网络失败");
					mPopupWindow.dismiss();
				}
			});
	}


	/** 开关名字 */
	public void switchNameOnClick(View view) {
		// 跳转名字页面
		Intent intent = new Intent();
        intent.setClass(AddZigbeeSwitchFourKeyActivity.this, NameDialogActivity.class);
        intent.putExtra("title", "设备名称");
        intent.putExtra("name", deviceName);
		// The name screen's result arrives with request code 1000 and, on confirmation, result
		// code 1001.
		startActivityForResult(intent, 1000);
	}
	/** 按键名字 */
	public void keyNameOnClick(View view) {
		// Key-level screens need a selected key; flagWitch is 0 until one of the four panels has
		// been tapped.
		if (flagWitch == 1 || flagWitch == 2|| flagWitch == 3|| flagWitch == 4) {
			Intent intent = new Intent();
	        intent.setClass(AddZigbeeSwitchFourKeyActivity.this, NameDialogActivity.class);
	        intent.putExtra("title", "按键名称");
	        intent.putExtra("name", tvkeyName);
			startActivityForResult(intent, 2000);
		} else {
			To.tos(getApplicationContext(), "请先选择按键！");
		}
	}

	/**
	 * Currently selected key, from 1 to 4, set by the panel click handlers; 0 means no key has
	 * been chosen yet.
	 */
	private int flagWitch = 0;
	/** 区域选择 */
	public void areaNameOnclock(View view) {
		Intent intent = new Intent();
		intent.setClass(AddZigbeeSwitchFourKeyActivity.this,AreaListActivity.class);
		// The chosen area's name and id come back with request code 3000.
		startActivityForResult(intent, 3000);


	}
	/** 背景选择 */
	public void iconOnClick(View view) {
		if (flagWitch == 1 || flagWitch == 2 || flagWitch == 3|| flagWitch == 4) {
			Intent intent = new Intent();
			intent.setClass(AddZigbeeSwitchFourKeyActivity.this,AreaIconGridViewActivity.class);
			// The chosen icon comes back with request code 4000 and is applied to the selected
			// key.
			startActivityForResult(intent, 4000);
		} else {
			To.tos(getApplicationContext(), "请先选择按键！");
		}
	}

	private Thread mThread = null; //线程
	/**
	 * Sleeps for 3000 ms and, if interrupted, only prints the stack trace.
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
	
	/** 跳转数据返回界面 */
	@SuppressLint("ShowToast") @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every branch requires result code 1001; any other result, such as a cancelled
		// sub-screen, leaves all fields unchanged.
		if (requestCode == 1000 && resultCode == 1001) { // 设备名称
			deviceName = data.getStringExtra("name");
			tv_switch_name.setText(deviceName);

		} else if (requestCode == 2000 && resultCode == 1001) {  //按键
			tvkeyName = data.getStringExtra("name");
			
			// The new name is stored in the selected key's fields; if no key is selected it only
			// updates tvkeyName and the selected-name label.
			if(flagWitch == 1){
				onekeyName1 = tvkeyName;
				tv_onekey1.setText(tvkeyName);
			}else if(flagWitch == 2){
				twokeyName1 = tvkeyName;
				tv_twokey1.setText(tvkeyName);
			}else if(flagWitch == 3){
				threekeyName1 = tvkeyName;
				tv_threekey1.setText(tvkeyName);
			}else if(flagWitch == 4){
				fourkeyName1 = tvkeyName;
				tv_fourkey1.setText(tvkeyName);
			}
			tv_keyName.setText(tvkeyName);
		} else if (requestCode == 3000 && resultCode == 1001) { // 区域
			areaName = data.getStringExtra("areaName");
			roomId = data.getStringExtra("areaId");
			tv_area_name.setText(areaName);
			
		} else if (requestCode == 4000 && resultCode == 1001) { // 背景
			// An icon result also renames the selected key to the returned "iconName", replacing
			// any name typed earlier.
			int inticon = getDMFT.geticonTostr(data.getStringExtra("areaIcon"));
			
			tvkeyName = data.getStringExtra("iconName");
			if(flagWitch == 1){
				onekeyIcon1 = data.getStringExtra("areaIcon");
				onekeyName1 = tvkeyName;
				tv_onekey1.setText(tvkeyName);
				iv_onekey1_icon.setBackgroundResource(inticon);
			}else if(flagWitch == 2){
				twokeyIcon1 = data.getStringExtra("areaIcon");
				twokeyName1 = tvkeyName;
				tv_twokey1.setText(tvkeyName);
				iv_twokey1_icon.setBackgroundResource(inticon);
			}else if(flagWitch == 3){
				threekeyIcon1 = data.getStringExtra("areaIcon");
				threekeyName1 = tvkeyName;
				tv_threekey1.setText(tvkeyName);
				iv_threekey1_icon.setBackgroundResource(inticon);
			}else if(flagWitch == 4){
				fourkeyIcon1 = data.getStringExtra("areaIcon");
				fourkeyName1 = tvkeyName;
				tv_fourkey1.setText(tvkeyName);
				iv_fourkey1_icon.setBackgroundResource(inticon);
			}
			tv_keyName.setText(tvkeyName);
			
		} else if(requestCode == 7000 && resultCode == 1001){ // 设备新添加成功
			Intent intent = new Intent();
			// Passes 1001 back to this screen's caller, which is the same code the sub-screens
			// here use for confirmation.
			setResult(1001, intent); 
			finish();
		} else if (requestCode == 8000 && resultCode == 1001) {  //按键
			tvkeyName = data.getStringExtra("name");
			
			if(flagWitch == 1){
				onekeyName1 = tvkeyName;
				tv_onekey1.setText(tvkeyName);
			}else if(flagWitch == 2){
				twokeyName1 = tvkeyName;
				tv_twokey1.setText(tvkeyName);
			}else if(flagWitch == 3){
				threekeyName1 = tvkeyName;
				tv_threekey1.setText(tvkeyName);
			}else if(flagWitch == 4){
				fourkeyName1 = tvkeyName;
				tv_fourkey1.setText(tvkeyName);
			}
			tv_keyName.setText(tvkeyName);
			
		}
	}
	
	/**
	 * Listens on the action registered in onCreate and logs each broadcast's flag; neither the
	 * success flag nor the failure flag changes any state here.
	 */
	public class MsgReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			String flag = intent.getStringExtra("flag");
			To.log("AddZigbeeSwitchThreeKeyActivity里的广播接收着："+flag);
			
			if(flag.equals("EditDevice-MainHomeFragment-s")){ //运行成功
			}else if(flag.equals("EditDevice-MainHomeFragment-f")){ //运行失败
				
			}				
		}
	}
	
	/** 酒店开关界面 */
	public void hotelOnclock(View view) { 
		Intent intent = new Intent();
        intent.setClass(this, HotelNameSettingActivity.class);
		intent.putExtra("flag", "");
		intent.putExtra("deviceType", deviceType);
		// The selected key's name is passed as "deviceName"; with no key selected the extra is
		// omitted.
		if(flagWitch == 1){
			intent.putExtra("deviceName", onekeyName1);
		}else if(flagWitch == 2){
			intent.putExtra("deviceName", twokeyName1);
		}else if(flagWitch == 3){
			intent.putExtra("deviceName", threekeyName1);
		}else if(flagWitch == 4){
			intent.putExtra("deviceName", fourkeyName1);
		}
		startActivityForResult(intent, 8000);
		
	}
 
	public void back(View view) {
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregistering here pairs with the registration in onCreate.
		unregisterReceiver(msgReceiver);
	}


}
