/*
 * Lets the user add or edit a single-key switch device attached to a hub, set its name, key label,
 * icon and room, and try the key live before saving. onCreate reads the "flag" extra to choose add
 * or update mode. Add mode takes the type and MAC from the intent; update mode loads the stored
 * device, room and key through the local DAOs. Tapping the key flips onekeyState1 and posts an
 * edit command through sentZigbeeCMDsHttp, which flips the state back when the request fails.
 * settingOnClick sends the form, with jsonStr's key setting, to the add or edit endpoint, and
 * child screens report back through onActivityResult by request code, always with result code
 * 1001.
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
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Form state lives in fields shared by the click handlers, the HTTP callbacks and
 * onActivityResult; flag is set in onCreate and later read by sendCMDedit and settingOnClick to
 * choose their branch.
 */
public class AddZigbeeSwitchOneKeyActivity extends Activity {
	String token;
	String masterId;
	String deviceName;
	ImageView iv_twokey1_icon;
	TextView tv_message,tv_titlename,tv_keyName,tv_area_name,tv_switch_name,tv_twokey1;
	LinearLayout ly_twokey1;
	RelativeLayout rl_hotel;
	/**
	 * Device name shown in the title and sent as the name field on save; add mode replaces it with
	 * the type's default name, and update mode with the stored name.
	 */
	String switchName = "一键开关";
	
	/**
	 * Only twoKeyName gets the initial value; keyName starts null and is filled from twoKeyName in
	 * settingOnClick or from a picker result.
	 */
	String keyName,twoKeyName = "灯";
	/**
	 * Stays empty until a room is picked under request 3000; settingOnClick refuses to add a
	 * device while it is empty.
	 */
	String areaName = "";
	private GetDeviceMessageForType getIconToStr;
	/**
	 * Channel number sent with the test command; the key listener sets it to 1 before each send.
	 */
	private int flagWitch = 0;
	private Thread mThread = null;
	/**
	 * Room chosen in the area picker or read from the stored device, and sent as room_id.
	 */
	String roomId = "";//房间Id

	/**
	 * MAC of the child device from the "mac" extra; edit commands address the device by it only in
	 * add mode.
	 */
	private String mac; //下挂子设备mac地址
	
	private PopupWindow mPopupWindow;
	private View popupView;
	private RoomDao roomDao;
	private DeviceDao deviceDao;
	private DeviceKeyDao deviceKeyDao;
	private ButtonDao buttonDao;
	private getTime getTime;
	private String onenetMasterIdAtPresent,master_mac;
	private int intDevId;//deviceIDint
	private String cmd_uuid;
	/**
	 * Device id read from the stored record in update mode; edit commands use it instead of the
	 * MAC once the device exists.
	 */
	private String devId;//onenetDeviceId
	// 下面是链接云服务平台使用的字段变量
	String deviceType = "20111";// 设备类型
	String deviceIconType = "20111";
	String deviceId;
	/**
	 * Either "add" or "update", from the launching intent; it picks how commands address the
	 * device and which endpoint a save goes to.
	 */
	private String flag;
	
	String onekeyOpenDEVID;
	String onekeyCloseDEVID;

	/**
	 * Icon code of the one key; it changes with the type in add mode, with the stored key in
	 * update mode, or with the icon picker.
	 */
	String keyIcon = "1001";
	String keyOrder = "1";
	private Intent intent1 = new Intent("com.example.communication.RECEIVER");
	private MsgReceiver msgReceiver;
	
	private String buttonName1 = "";
	private int intflagtxz = 0,intflag = 0;//定义一个循环结束的flag
	/**
	 * Default passed to PrefUtils; onCreate replaces it with the stored "is_version" value.
	 */
	private int version = 1;
	private List<Room> rooms;
	private List<Device> devices;
	private List<DeviceKey> deviceKeys;
	private List<Button> buttons;
	
	/**
	 * On/off state of the key, 0 or 1; it is flipped before each test command, flipped back if
	 * that command fails, and saved as status in the key setting.
	 */
	private int onekeyState1 = 0;
	/**
	 * Read from the "app_hotel" preference; true shows the hotel settings row.
	 */
	private Boolean hotelBl = false;

	// 等待3秒后查询命令执行结果
	private Runnable mRunnable = new Runnable() {
		// Sleeps three seconds on whichever thread runs it, then asks for the result of the
		// command identified by cmd_uuid; run on the main thread, it would block the UI for that
		// time.
		@Override
		public void run() {
			try {
				Thread.sleep(3000L);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			getCMDResult(cmd_uuid);
		}
	};

	/**
	 * Binds the views, registers the receiver, builds the wait popup and reads hub id and token
	 * from preferences, then fills the form from the intent or from the database according to the
	 * flag extra, whose handled values are add and update.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		this.getWindow()
				.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

		setContentView(R.layout.activity_zigbee_switch_onekey);

		ly_twokey1 = (LinearLayout) findViewById(R.id.ly_twokey1);
		rl_hotel = (RelativeLayout) findViewById(R.id.rl_hotel);

		tv_titlename = (TextView) findViewById(R.id.tv_titlename);
		tv_keyName = (TextView) findViewById(R.id.tv_keyName);
		tv_twokey1 = (TextView) findViewById(R.id.tv_twokey1);
		tv_area_name = (TextView) findViewById(R.id.tv_area_name);
		tv_switch_name = (TextView) findViewById(R.id.tv_switch_name1);

		tv_message = (TextView) findViewById(R.id.tv_message);
		iv_twokey1_icon = (ImageView) findViewById(R.id.iv_twokey1_icon);


		ly_twokey1.setOnClickListener(new View.OnClickListener() {

			// For type 20831 a tap only shows a notice and sends nothing; for any other type it
			// highlights the key, copies the key label into the form and sends the toggled state.
			@Override
			public void onClick(View v) {

				if(deviceType.equals("20831")){
					To.tos(getApplicationContext(), "设置保存后，请等待插座注册完成方可控制！");
				}else{					
					//设置为选中状态,背景为蓝色
			    	ly_twokey1.setBackgroundResource(R.drawable.btn_style_device_focused);
					flagWitch = 1;
					tv_keyName.setText(twoKeyName);
					
					To.log("onekeyState1:" + onekeyState1);
					// Example: state 0 becomes 1 and the command carries value 1; if the request
					// then fails, the callback sets it back to 0, so the next tap sends 1 again.
					if(onekeyState1 == 0){
						onekeyState1 = 1;
					}else{
						onekeyState1 = 0;						
					}
					To.log("onekeyState12:" + onekeyState1);
					// ch is flagWitch, set to 1 just above, so the command targets channel 1.
					sentZigbeeCMDsHttp(masterId, sendCMDedit(mac,deviceType,onekeyState1, flagWitch), token,deviceType);
					To.log("onekeyState13:" + onekeyState1);
				}
			}
		});

		// 注册广播 接收器
		msgReceiver = new MsgReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.example.communication.RECEIVER");
		// Registered here and unregistered in onDestroy; the two calls must stay paired, since
		// unregistering a receiver that is not registered throws.
		registerReceiver(msgReceiver, intentFilter);

		// 定义弹窗
		popupView = getLayoutInflater().inflate(R.layout.wait_dialog, null);
		// Focusable full-width popup shown while an add request is pending; settingOnClick shows
		// it and the add callbacks dismiss it.
		mPopupWindow = new PopupWindow(popupView,
				WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.WRAP_CONTENT, true);

		//定义一个默认版本为 version
		version = PrefUtils.getInt(getApplicationContext(), "is_version", version);
		roomDao = new RoomDao(this);
		deviceDao = new DeviceDao(this);
		deviceKeyDao = new DeviceKeyDao(this);
		buttonDao = new ButtonDao(this);
		
		// Hub id and token fall back to empty strings when missing and are sent unchanged in the
		// requests.
		onenetMasterIdAtPresent = PrefUtils.getString(getApplication(),"is_onenetmasterid_atpresent", "");
		masterId = PrefUtils.getString(getApplication(), "is_masterid_atpresent", "");
		token = PrefUtils.getString(getApplication(), "is_user_token", "");

		getIconToStr =new GetDeviceMessageForType();
        
		Intent intent3 = getIntent();
		flag = intent3.getStringExtra("flag");//判断是 add还是update
		
		// Add mode: the new device has no id yet, so it is identified by its own MAC and the hub
		// MAC from the intent, and it starts in state 0.
		if (flag.equals("add")) {

			deviceType = intent3.getStringExtra("type");//上个界面转入的设备类型
			
			mac = intent3.getStringExtra("mac");

			master_mac = intent3.getStringExtra("master_mac");
			
			To.tos2(getApplicationContext(),"deviceType:" + deviceType + " mac:" + mac);
			onekeyState1 = 0;
			
			// The three recognised types each set the icon, icon type and default names through
			// GetDeviceMessageForType; any other type keeps the field defaults.
			if(deviceType.equals("20811")){
				
				keyIcon = "20811";
				deviceIconType = "20811";
				iv_twokey1_icon.setBackgroundResource(getIconToStr.geticonTostr(keyIcon));
				
				switchName = getIconToStr.getDeviceNameForType(deviceIconType);//设置默认名称
				// The key uses the device name as its default label.
				twoKeyName = switchName;
				
				tv_titlename.setText(switchName);
				tv_twokey1.setText(twoKeyName);
				
				tv_switch_name.setText(switchName);
				tv_keyName.setText(twoKeyName);
				
			}else if(deviceType.equals("20821")){
				
				keyIcon = "20821";
				deviceIconType = "20821";
				iv_twokey1_icon.setBackgroundResource(getIconToStr.geticonTostr(keyIcon));
				
				switchName = getIconToStr.getDeviceNameForType(deviceIconType);//设置默认名称
				twoKeyName = switchName;
				
				tv_titlename.setText(switchName);
				tv_twokey1.setText(twoKeyName);
				
				tv_switch_name.setText(switchName);
				tv_keyName.setText(twoKeyName);
				
			}else if(deviceType.equals("20831")){
				
				keyIcon = "20831";
				deviceIconType = "20831";
				iv_twokey1_icon.setBackgroundResource(getIconToStr.geticonTostr(keyIcon));
				
				switchName = getIconToStr.getDeviceNameForType(deviceIconType);//设置默认名称
				twoKeyName = switchName;
				
				tv_titlename.setText(switchName);
				tv_twokey1.setText(twoKeyName);
				
				tv_switch_name.setText(switchName);
				tv_keyName.setText(twoKeyName);
				
			}
			To.log("mac:" + mac);
	
		} else if (flag.endsWith("update")) {
			
			deviceId = intent3.getStringExtra("deviceId");//设备ID
			deviceType = intent3.getStringExtra("type");//设备类型
			
			devices = deviceDao.findOfDeviceId(masterId, deviceType, deviceId);
			
			To.log("deviceType:" + deviceType + " deviceId:" + deviceId + " devices.size():" + devices.size());	
			if(devices.size() > 0){

				switchName = devices.get(0).getDeviceName();
				tv_titlename.setText(switchName);
				deviceName = switchName;
				
				// Type and icon type come from the stored record and replace the values from the
				// intent.
				deviceType = devices.get(0).getDeviceType();
				deviceIconType = devices.get(0).getDeviceIconType();
				devId = devices.get(0).getDevid();
				   
				   roomId = devices.get(0).getRoomId();
				   tv_switch_name.setText(switchName);
				   
				   rooms = roomDao.find(roomId);	
				   // The room label is filled only when the room exists locally.
				   if(rooms.size() > 0){
					   tv_area_name.setText(rooms.get(0).getRoomName());
				   }

				deviceKeys = deviceKeyDao.find(masterId,deviceId);
			
				// Only the first stored key is used, because this form shows a single key.
				if(deviceKeys.size() > 0){
					//设置第一路
						twoKeyName = deviceKeys.get(0).getKeyName();
						tv_keyName.setText(twoKeyName);
						tv_twokey1.setText(twoKeyName);
						
						keyIcon = deviceKeys.get(0).getKeyIcon();
						iv_twokey1_icon.setBackgroundResource(getIconToStr.geticonTostr(keyIcon));
						
						buttonName1 = deviceKeys.get(0).getDeviceType();
						
				}
			}
		}
		
		// Hidden by default and shown only when the hotel preference is set.
		rl_hotel.setVisibility(View.GONE);
    	//如果是酒店版，则显示Hotel设置
		hotelBl = PrefUtils.getBoolean(getApplicationContext(), "app_hotel", false);
		if(hotelBl){
			rl_hotel.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Unregisters the receiver registered in onCreate.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(msgReceiver);
	}
	
	// 生成发送给主机的edit命令
	private String sendCMDedit(String mac, String type, int value,int ch ) {

		// Builds the JSON edit command for the hub from the MAC or stored device id, the type, the
		// value and the channel. Example in add mode with value 1 and ch 1: an object with cmd
		// "edit", the converted type, mac, value 1 and ch 1.
		JSONObject jsonObject = new JSONObject();

		try {
			jsonObject.put("cmd", "edit");
			jsonObject.put("type", To.strNumToIntNum(type));
			// Before the device is saved only its MAC is known; after that the hub addresses it by
			// devid.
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

		String cmd = jsonObject.toString();
		To.log("发送给主机cmd:" + cmd);
		return cmd;
	}
	

	// 保存修改
	public void settingOnClick(View view) {
		
		// Copies the edited names into deviceName and keyName, then adds the device (a room is
		// required) or updates it. jsonStr is rebuilt for the log and again for the request, and
		// both see the same key state.
		deviceName = switchName;
		
      	keyName = twoKeyName;
		
		if(flag.equals("add")){
			// Only add mode checks that a room was chosen.
			if(areaName.equals("")){
				To.tos(getApplicationContext(), "请选择设备所属区域！");
				
			}else{
				
				// The wait popup is dismissed on success before the result dialog opens.
				// Each failure path of the add request dismisses it too.
				mPopupWindow.showAtLocation(getWindow().getDecorView(),Gravity.CENTER, 0, 0);

				To.log("添加单键开关设备 masterId:" + masterId + " deviceName:" + deviceName + " deviceType:" + deviceType + " roomId:" + roomId + " setting:" + jsonStr() + " deviceIconType:" +deviceIconType);
				addOneWayDeviceHttp(masterId, deviceName, deviceType, roomId, jsonStr(),deviceIconType);
			}
		}else{
			To.log("修改单键开关设备 masterId:" + masterId + " deviceName:" + deviceName + " deviceType:" + deviceType + " roomId:" + roomId + " setting:" + jsonStr() + " deviceIconType:" +deviceIconType);
			updateOneKeySwitchHttp(deviceId,deviceName,roomId,jsonStr(),deviceIconType);
		}
		
	}

	/**
	 * Serialises the single key as a one-element JSON array holding icon, name, order, channel 1
	 * and the current onekeyState1. With the defaults this gives icon "1001", name "灯", order "1",
	 * ch 1 and status 0, in whatever key order JSONObject produces.
	 */
	public String jsonStr(){
		
		JSONArray arrayKeys = new JSONArray();
		
		JSONObject jsonKeyObject = new JSONObject();
		try {
			jsonKeyObject.put("icon", keyIcon);
			jsonKeyObject.put("name", twoKeyName);
			jsonKeyObject.put("order", keyOrder);
			jsonKeyObject.put("ch", 1);
			// Saving records the state left by the last test tap, so the stored status matches
			// what was last sent.
			jsonKeyObject.put("status", onekeyState1);
			
			arrayKeys.put(jsonKeyObject);
			
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		To.log("setting json：" + arrayKeys.toString());

		return arrayKeys.toString();
	}
	
	/**
	 * Posts a form-encoded command to the hub command endpoint with the token header, and only
	 * code "200" counts as success. Any other code, an unparseable body or a network failure flips
	 * onekeyState1 back, undoing the key listener's toggle.
	 */
	public void sentZigbeeCMDsHttp(String masterid, String cmd,String token,String device_type) {

		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams("UTF-8");

		params.addHeader("token", token);
		params.setContentType("application/x-www-form-urlencoded");
		try {
			// Each value goes through formValue, so characters such as & or = inside the JSON
			// command cannot split the form fields.
			params.setBodyEntity(new StringEntity("master_id=" + formValue(masterid) + "&cmd=" + formValue(cmd) + "&device_type=" + formValue(device_type), "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		httpUtils.send(HttpRequest.HttpMethod.POST,GlobalConstants.URL_zigbeeCMDs, params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> response) {
						String result = response.result;
						To.tos2(getApplicationContext(), "result:" + result);
						
						JSONObject codeObj = null;
						try {
							codeObj = new JSONObject(result);
							String code = codeObj.optString("code");
							String msg = codeObj.optString("msg");
							if (code.equals("200")) {
								
								To.tos(getApplicationContext(), "控制成功");									
								
							} else {
								To.tos(getApplicationContext(), "控制失败" + msg);
								if(onekeyState1 == 0){
									onekeyState1 = 1;
								}else{
									onekeyState1 = 0;
								}
								
							}
						
						} catch (JSONException e) {
							e.printStackTrace();
							if(onekeyState1 == 0){
								onekeyState1 = 1;
							}else{
								onekeyState1 = 0;
							}
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {

						To.tos(getApplicationContext(),"zigbee发送命令网络失败");
						if(onekeyState1 == 0){
							onekeyState1 = 1;
						}else{
							onekeyState1 = 0;
						}
					}
				});

	}
	
	
	/**
	 * Fetches the response to a command by its uuid, using the api-key header. errno "2" shows
	 * nothing; otherwise ERROR "succ" reports success and any other value reports failure. Every
	 * path, network failure included, resets intflagtxz to 0.
	 */
	public void getCMDResult(String cmd_uuid){

		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addHeader("api-key", GlobalConstants.sApiKey);
		
		httpUtils.send(HttpRequest.HttpMethod.GET, "https://api.heclouds.com/cmds/"+cmd_uuid+"/resp", params,
		        new RequestCallBack<String>(){

		            @Override
		            public void onSuccess(ResponseInfo<String> response) {
		                String result = response.result;
		                To.log("result:" + result);
		                
		                JSONObject dataObj = null;
		                try {
		                    dataObj = new JSONObject(result);
		                } catch (JSONException e) {
		                    e.printStackTrace();
		                    To.tos(getApplicationContext(), "控制失败！");
		                    intflagtxz = 0;
		                    return;
		                }
		                
		                if(dataObj.optString("errno").equals("2")){
		                	intflagtxz = 0;
		                	
		                }else{
		                	
		                	intflagtxz = 0;
		                	//解析json
		   				   
		   				   if(dataObj.optString("ERROR").equals("succ")){
		   				    
		   				 
		   				   String description = dataObj.optString("DESCRIP");
		   				   
		   				   To.tos(getApplicationContext(), "控制成功");
		   	
		   				   
		   				  }else{
		   					  To.tos(getApplicationContext(), "控制失败！");
		   				  }
		                }
		            }

					@Override
					public void onFailure(HttpException error, String msg) {
						
						To.tos(AddZigbeeSwitchOneKeyActivity.this, "请求结果网络失败！");
						intflagtxz = 0;
					}
		});	
	}
	
	
	//添加单路开关Http
		public void addOneWayDeviceHttp(String master_id, String name,String type,String room_id,String setting,String icon){
			
			// Posts the new device with hub id, name, type, room, key setting, icon, hub MAC and
			// device MAC. On code "200" it refreshes the device data, dismisses the popup and
			// opens a one-button dialog under request 7000, whose 1001 result finishes this
			// screen.
			HttpUtils httpUtils = new HttpUtils();	
			RequestParams params = new RequestParams("UTF-8");
			
			params.addHeader("token", token);
			params.setContentType("application/x-www-form-urlencoded");
			try {
				params.setBodyEntity(new StringEntity("master_id=" + formValue(master_id) + "&name=" + formValue(name) + "&type=" + formValue(type) + "&room_id=" + formValue(room_id) + "&setting=" + formValue(setting) + "&icon=" + formValue(icon) + "&master_mac="+ formValue(master_mac) +  "&mac=" + formValue(mac), "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			
			httpUtils.send(HttpRequest.HttpMethod.POST,GlobalConstants.URL_add_devices, 
					params,
			        new RequestCallBack<String>() {
			            @Override
			            public void onSuccess(ResponseInfo<String> responseInfo) {
			                String result = responseInfo.result;
			                
			                To.log("result:" + result);
		                    
		                    JSONObject codeObj = null;
		                    
		                    try {
		                        codeObj = new JSONObject(result);
		                        String code = codeObj.optString("code");
		                        String msg = codeObj.optString("msg");//msg返回错误信息
		                        if(code.equals("200")){
		                        	
		                        	// Asks GetAllDataOfHttp to reload device and shortcut list
		                        	// data under the "ADD-UPDATA-DEVICE" tag before the dialog
		                        	// opens.
		                        	GetAllDataOfHttp getAllDataOfHttp = new GetAllDataOfHttp(AddZigbeeSwitchOneKeyActivity.this);
		            				getAllDataOfHttp.getDeviceAndDeviceShorkcatListData("ADD-UPDATA-DEVICE");
		                        	
		                        	To.tos(getApplicationContext(), "添加成功");
		                        	mPopupWindow.dismiss();
		            				Intent intent = new Intent();
		            				intent.setClass(AddZigbeeSwitchOneKeyActivity.this, DialogOneBtnActivity.class);
		            				intent.putExtra("flag", "");
		            				intent.putExtra("title", "添加成功");
		            				intent.putExtra("content", "请返回到家居界面查看！");
		            				intent.putExtra("btn", "确定");
		        					
		            				startActivityForResult(intent,7000);
		                        	
		                        }else{
		                        	// The server's msg is shown only for a non-200 code; a body
		                        	// that is not JSON gives no message.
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
		
		/**
		 * Posts the edited name, room, key setting and icon for an existing device id. On code
		 * "200" it reloads device data, returns result 1001 to the caller and finishes; on any
		 * other code, a bad body or a network error it shows a message and stays open.
		 */
		public void updateOneKeySwitchHttp(String deviceId,String name,String room_id, String setting,String icon) {

			HttpUtils httpUtils = new HttpUtils();
			RequestParams params = new RequestParams("UTF-8");

			params.addHeader("token", token);
			params.setContentType("application/x-www-form-urlencoded");
			try {
				params.setBodyEntity(new StringEntity("device_id=" + formValue(deviceId) + "&name=" + formValue(name) + "&room_id=" + formValue(room_id) + "&setting=" + formValue(setting) + "&icon=" + formValue(icon), "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

			httpUtils.send(HttpRequest.HttpMethod.POST,GlobalConstants.URL_deit_devices, params,
					new RequestCallBack<String>() {

						@Override
						public void onSuccess(ResponseInfo<String> response) {

							String result = response.result;
							JSONObject dataObj = null;
							try {
								dataObj = new JSONObject(result);
							} catch (JSONException e) {
								e.printStackTrace();
								To.tos(AddZigbeeSwitchOneKeyActivity.this, "修改失败 ");
								mPopupWindow.dismiss();
								return;
							}
							
							String code = dataObj.optString("code");
							String msg = dataObj.optString("msg"); //msg返回错误信息

							if (code.equals("200")) {
								
								To.tos(getApplication(), "设备修改已保存！");
								
								GetAllDataOfHttp getAllDataOfHttp = new GetAllDataOfHttp(AddZigbeeSwitchOneKeyActivity.this);
								getAllDataOfHttp.getDeviceAndDeviceShorkcatListData("ADD-UPDATA-DEVICE");
								
								Intent intent = new Intent();
								// 1001 is the same success code that the child screens return to
								// this one.
								setResult(1001, intent);
								finish();
								
							} else {
								To.tos(AddZigbeeSwitchOneKeyActivity.this, "修改失败 " + msg);
								mPopupWindow.dismiss();
							}

						}

						@Override
						public void onFailure(HttpException error, String msg) {
							To.tos(AddZigbeeSwitchOneKeyActivity.this, "修改保存网络失败");
							mPopupWindow.dismiss();
						}
					});
		}
	

	// 接收广播
	public class MsgReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

        	// Logs the flag extra of each broadcast on the action registered in onCreate.
        	String flag = intent.getStringExtra("flag");
        	
            To.log("AddZigbeeSwitchThreeKeyActivity里的广播接收着：" + flag);
            if(flag.equals("EditDevice-MainHomeFragment-s")){

            }else if(flag.equals("EditDevice-MainHomeFragment-f")){
            	
            }else{
            	
            }
        }
	 }

	
	/**
	 * Opens the name dialog with the current device name; a 1001 result under request 1000
	 * replaces switchName.
	 */
	public void switchNameOnClick(View v) {
		Intent i = new Intent();
		i.setClass(AddZigbeeSwitchOneKeyActivity.this, NameDialogActivity.class);
		i.putExtra("title", "设备名称");
		i.putExtra("name", switchName);

		startActivityForResult(i, 1000);

	}
	
	/**
	 * The same dialog edits the key label under request 2000, and its result updates twoKeyName
	 * and both key labels.
	 */
	public void keyNameOnClick(View v) {
		Intent i = new Intent();
		i.setClass(AddZigbeeSwitchOneKeyActivity.this, NameDialogActivity.class);
		i.putExtra("title", "按键名称");
		i.putExtra("name", twoKeyName);

		startActivityForResult(i, 2000);

	}

	/**
	 * Opens the room list under request 3000; its result supplies both the room name and the room
	 * id.
	 */
	public void areaNameOnclock(View v) {
		Intent i = new Intent();
		i.setClass(AddZigbeeSwitchOneKeyActivity.this, AreaListActivity.class);
		
		startActivityForResult(i, 3000);
	}
	
    /**
     * The three recognised types use the sensor icon grid with flag "socket", and any other type
     * uses the area icon grid. Both answer under request 4000 with an icon code and a name that
     * also becomes the key label.
     */
    public void iconOnClick(View v) {
		
		Intent i = new Intent();
		if(!deviceType.equals("20811")&&!deviceType.equals("20821")&&!deviceType.equals("20831")){
			i.setClass(AddZigbeeSwitchOneKeyActivity.this, AreaIconGridViewActivity.class);
			startActivityForResult(i, 4000);//跳转到areaIcon选择
		}else{
			To.log("");
			i.setClass(AddZigbeeSwitchOneKeyActivity.this, RFSensorIconGridViewActivity.class);
			i.putExtra("flag", "socket");
			startActivityForResult(i, 4000);//跳转到areaIcon选择
		}
	
	}

    /**
     * Each request code maps to one child screen, and only result code 1001 is acted on, so a
     * cancelled screen leaves the form unchanged. Request 7000 is the success dialog after an add,
     * and its result is passed up before this screen finishes.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == 1000 && resultCode == 1001) {

			switchName = data.getStringExtra("name");
			tv_switch_name.setText(switchName);

		} else if( requestCode == 2000 && resultCode == 1001){

			keyName = data.getStringExtra("name");
			twoKeyName = keyName;
			
			tv_keyName.setText(keyName);
			tv_twokey1.setText(keyName);
			
		}  else if (requestCode == 3000 && resultCode == 1001) {

			areaName = data.getStringExtra("areaName");
			roomId = data.getStringExtra("areaId");
			tv_area_name.setText(areaName);

		}else if (requestCode == 4000 && resultCode == 1001) {

			keyIcon = data.getStringExtra("areaIcon");
			iv_twokey1_icon.setBackgroundResource(getIconToStr.geticonTostr(keyIcon));
			
			// The icon picker's name replaces any key label typed earlier.
			keyName = data.getStringExtra("iconName");
			twoKeyName = keyName;
			
			tv_keyName.setText(keyName);
			tv_twokey1.setText(keyName);
			
		}else if (requestCode == 7000 && resultCode == 1001) {
			Intent intent = new Intent();
			setResult(1001, intent);
			finish();
		}else if (requestCode == 8000 && resultCode == 1001) {

			keyName = data.getStringExtra("name");
			twoKeyName = keyName;	
			tv_keyName.setText(keyName);
			tv_twokey1.setText(keyName);
			
		}
    }
    
    /**
     * Opens hotel naming with the type and the current key label; a 1001 result under request 8000
     * sets the key label.
     */
    public void hotelOnclock(View v) {
        Intent intent=new Intent();
        intent.setClass(AddZigbeeSwitchOneKeyActivity.this, HotelNameSettingActivity.class);//跳转到HotelNameSettingActivity
        intent.putExtra("flag","");
        intent.putExtra("deviceType", deviceType);
        intent.putExtra("deviceName", twoKeyName);
        startActivityForResult(intent, 8000);
    }

    /**
     * Closes without saving.
     */
    public void back(View v)
    {
        this.finish();
    }

    /**
     * URL-encodes a form value as UTF-8; through String.valueOf, null becomes the text "null".
     * Example: "a b&c" encodes to "a+b%26c".
     */
    private static String formValue(String value) throws UnsupportedEncodingException {
        return URLEncoder.encode(String.valueOf(value), "UTF-8");
    }
}
