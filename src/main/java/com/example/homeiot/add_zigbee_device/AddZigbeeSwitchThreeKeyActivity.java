/*
 * Screen for adding or editing a three-key Zigbee wall switch: it shows the switch name, its room
 * and, for each key, a name and an icon, and lets the user toggle each key live. The "flag" extra
 * picks the mode. In "add" mode the device is addressed by its MAC and saved with an add request.
 * In "update" mode the fields are loaded from the local DAOs and saved with an edit request. Key
 * taps, child-dialog results and the HTTP callbacks all read and write the same per-key name, icon
 * and state fields, and flagWitch records which key is selected.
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
import android.view.View.OnClickListener;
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
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddZigbeeSwitchThreeKeyActivity extends Activity {
	/**
	 * Read from preferences in onCreate; an empty string is used when nothing is stored.
	 */
	String masterId ;
	String token;
	/**
	 * Set only in "update" mode; used for the local lookups and as device_id in the edit request.
	 */
	String deviceId;
	
	private RoomDao roomDao;
	private DeviceDao deviceDao;
	private DeviceKeyDao deviceKeyDao;
	private ButtonDao buttonDao;
	private List<Device> devices;
	private List<DeviceKey> deviceKeys;
	private List<Room> rooms;
	private List<Button> buttons;
	
	/**
	 * The first key's icon and label are bound to the layout ids named twokey1, and the second
	 * key's to twokey2.
	 */
	ImageView iv_onekey1_icon,iv_twokey1_icon,iv_threekey1_icon;
	RelativeLayout rl_hotel;
	LinearLayout ly_twokey1,ly_twokey2,ly_threekey1;
	TextView tv_onekey1,tv_twokey1,tv_threekey1,tv_keyName,tv_area_name, tv_switch_name;
	String areaName="";
	private String flag;
	
	
	private PopupWindow mPopupWindow;
	private View popupView;
	private String mac;
    private getTime getTime;
	private String master_mac;
	private String devId;
	/**
	 * 0 means no key has been picked yet; 1, 2 and 3 select a key and double as the "ch" channel
	 * sent to the host, so the name, icon and hotel actions are refused or incomplete until a key
	 * is tapped.
	 */
	private int flagWitch = 0;
	private Thread mThread = null;
	String roomId="";
	String deviceName = "三键开关";
	/**
	 * Parsed with Integer.parseInt on every key tap, so it must hold a numeric string; in "add"
	 * mode it is replaced by the caller's "type" extra.
	 */
	String deviceType = "20131";
	String deviceIconType = "20131";
	String onekeyName1 = "灯";
	String twokeyName1 = "灯";
	String threekeyName1 = "灯";
	String tvkeyName = "";
	String onekeyIcon1 = "1001";
	String twokeyIcon1 = "1001";
	String threekeyIcon1 = "1001";
	/**
	 * Key states are 0 or 1; jsonStr sends them as each key's "status".
	 */
	int onekeyState1 = 0;
	int twokeyState1 = 0;
	int threekeyState1 = 0;
	private MsgReceiver msgReceiver;
	private Intent intent1 = new Intent("com.example.communication.RECEIVER");
	private GetDeviceMessageForType getDMFT;
	private int version = 1;
	
	private Boolean hotelBl = false;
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
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The status bar is made translucent so the layout draws under it.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		setContentView(R.layout.activity_zigbee_switch_threekey);
		
		ly_twokey1 = (LinearLayout) findViewById(R.id.ly_twokey1);
		ly_twokey2 = (LinearLayout) findViewById(R.id.ly_twokey2);
		ly_threekey1 = (LinearLayout) findViewById(R.id.ly_threekey1);
		
		rl_hotel = (RelativeLayout) findViewById(R.id.rl_hotel);
		
		tv_keyName = (TextView) findViewById(R.id.tv_keyName);
		tv_onekey1 = (TextView) findViewById(R.id.tv_twokey1);
		tv_twokey1 = (TextView) findViewById(R.id.tv_twokey2);
		tv_threekey1 = (TextView) findViewById(R.id.tv_threekey1);
		
		tv_area_name = (TextView) findViewById(R.id.tv_area_name);
		tv_switch_name = (TextView) findViewById(R.id.tv_switch_name1);
		
		iv_onekey1_icon = (ImageView) findViewById(R.id.iv_twokey1_icon);
		iv_twokey1_icon = (ImageView) findViewById(R.id.iv_twokey2_icon);
		iv_threekey1_icon = (ImageView) findViewById(R.id.iv_threekey1_icon);
		
		popupView = getLayoutInflater().inflate(R.layout.wait_dialog, null);
		// The focusable wait popup is shown only while an add request is running; every add and
		// edit callback dismisses it.
		mPopupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		version = PrefUtils.getInt(getApplicationContext(), "is_version", version);
		
		roomDao = new RoomDao(AddZigbeeSwitchThreeKeyActivity.this);
		deviceDao = new DeviceDao(AddZigbeeSwitchThreeKeyActivity.this);
		deviceKeyDao = new DeviceKeyDao(AddZigbeeSwitchThreeKeyActivity.this);
		buttonDao = new ButtonDao(AddZigbeeSwitchThreeKeyActivity.this);
		
		masterId=PrefUtils.getString(getApplication(), "is_masterid_atpresent", "");
		token = PrefUtils.getString(getApplication(), "is_user_token", "");
		
		msgReceiver = new MsgReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.example.communication.RECEIVER");
		// Registered here and unregistered in onDestroy; the two calls must stay paired, or the
		// receiver leaks or unregistering throws.
		registerReceiver(msgReceiver, intentFilter);
		
		getDMFT = new GetDeviceMessageForType();
		
		Intent intent = getIntent();
		// The caller must supply "flag", because equals is called on it directly and a missing
		// extra throws at once.
		flag = intent.getStringExtra("flag");
		if(flag.equals("add")){
			mac = intent.getStringExtra("mac");
			master_mac = intent.getStringExtra("master_mac");
			deviceType = intent.getStringExtra("type"); 
			To.log("deviceType:"+deviceType+" mac:"+mac);
			// New devices start with every key at 1, so the first tap on a key sends 0.
			onekeyState1=1;
			twokeyState1=1;
			threekeyState1=1;
		}else if(flag.endsWith("update")){
			deviceId = intent.getStringExtra("deviceId");
			
			// deviceType is still the default "20131" here, because update mode reads no type
			// extra, so the lookup only finds devices stored with that type.
			devices = deviceDao.findOfDeviceId(masterId, deviceType, deviceId);
			if(devices.size()>0){
				deviceName =devices.get(0).getDeviceName();
				devId = devices.get(0).getDevid();
				roomId = devices.get(0).getRoomId();
				tv_switch_name.setText(deviceName);
				rooms = roomDao.find(roomId);
				// The room name is shown only when the device's roomId matches a stored room.
				if(rooms.size() > 0){
					tv_area_name.setText(rooms.get(0).getRoomName());
				}
				deviceKeys = deviceKeyDao.find(masterId,deviceId);
				// Stored names and icons are applied only when at least three key rows exist; the
				// first three rows, in the order the DAO returns them, map to keys 1, 2 and 3, and
				// otherwise the "灯" and "1001" defaults stay.
				if(deviceKeys.size()>2){
					onekeyName1 = deviceKeys.get(0).getKeyName();
					twokeyName1 = deviceKeys.get(1).getKeyName();
					threekeyName1 = deviceKeys.get(2).getKeyName();
					tv_onekey1.setText(onekeyName1);
					tv_twokey1.setText(twokeyName1);
					tv_threekey1.setText(threekeyName1);
					onekeyIcon1 = deviceKeys.get(0).getKeyIcon();
					twokeyIcon1 = deviceKeys.get(1).getKeyIcon();
					threekeyIcon1 = deviceKeys.get(2).getKeyIcon();
					iv_onekey1_icon.setBackgroundResource(getDMFT.geticonTostr(onekeyIcon1));
					iv_twokey1_icon.setBackgroundResource(getDMFT.geticonTostr(twokeyIcon1));
					iv_threekey1_icon.setBackgroundResource(getDMFT.geticonTostr(threekeyIcon1));
				}
			}
		}
		
		// Each key tap highlights that key, selects it in flagWitch, flips its state and sends the
		// new state to the device straight away; the three handlers differ only in which key
		// fields they touch.
		ly_twokey1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ly_twokey1.setBackgroundResource(R.drawable.btn_style_device_focused);
				ly_twokey2.setBackgroundResource(R.drawable.btn_style_device_normal);
				ly_threekey1.setBackgroundResource(R.drawable.btn_style_device_normal);
				flagWitch = 1;
				tvkeyName = onekeyName1;
				tv_keyName.setText(tvkeyName);
				if (onekeyState1==0) {
					onekeyState1=1;
				}else{
					onekeyState1=0;
				}
				// The toggled state is stored before the reply arrives; sentZigbeeCMDsHttp flips
				// it back if the send fails. Example: state 0 is tapped, becomes 1 and is sent; on
				// failure the callback sees keyState 1 and restores 0.
				sentZigbeeCMDsHttp(masterId, sendCMDedit(Integer.parseInt(deviceType),onekeyState1,flagWitch), token, deviceType, "1", onekeyState1);
			}
		});
		ly_twokey2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ly_twokey1.setBackgroundResource(R.drawable.btn_style_device_normal);
				ly_twokey2.setBackgroundResource(R.drawable.btn_style_device_focused);
				ly_threekey1.setBackgroundResource(R.drawable.btn_style_device_normal);
				flagWitch = 2;
				tvkeyName = twokeyName1;
				tv_keyName.setText(tvkeyName);
				if (twokeyState1==0) {
					twokeyState1=1;
				}else{
					twokeyState1=0;
				}
				sentZigbeeCMDsHttp(masterId, sendCMDedit(Integer.parseInt(deviceType),twokeyState1,flagWitch), token, deviceType, "2", twokeyState1);
			}
		});
		ly_threekey1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ly_twokey1.setBackgroundResource(R.drawable.btn_style_device_normal);
				ly_twokey2.setBackgroundResource(R.drawable.btn_style_device_normal);
				ly_threekey1.setBackgroundResource(R.drawable.btn_style_device_focused);
				flagWitch = 3;
				tvkeyName = threekeyName1;
				tv_keyName.setText(tvkeyName);
				if (threekeyState1==0) {
					threekeyState1=1;
				}else{
					threekeyState1=0;
				}
				sentZigbeeCMDsHttp(masterId, sendCMDedit(Integer.parseInt(deviceType),threekeyState1,flagWitch), token, deviceType, "3", threekeyState1);
			}
		});
		
		// The hotel row is hidden by default and shown only when the app_hotel preference is true.
		rl_hotel.setVisibility(View.GONE);
		hotelBl = PrefUtils.getBoolean(getApplicationContext(), "app_hotel", false);
		if (hotelBl) {
			rl_hotel.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Posts master_id and num as a form body and stores the id returned in the "data" array in
	 * devId.
	 */
	public void getDevIdHttp(String masterid,String num,String token){
		HttpUtils utils = new HttpUtils();
		
		RequestParams params = new RequestParams("UTF-8");
		params.addHeader("token", token);
		params.setContentType("application/x-www-form-urlencoded");
		try {
			params.setBodyEntity(new StringEntity("master_id="+masterid+"&num="+num,"UTF-8"));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		utils.send(HttpRequest.HttpMethod.POST, GlobalConstants.URL_get_devid, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				To.log("getDevIdHttp result:"+result);
				try {
					JSONObject codeObj = new JSONObject(result);
					String code = codeObj.optString("code");
					String msg = codeObj.optString("msg");
					if (code.equals("200")) {
						JSONArray jsonarray = codeObj.getJSONArray("data");
						int jsonarrayLength = jsonarray.length();
						// Each element overwrites devId, so when the array holds several ids the
						// last one wins, and with an empty array devId keeps its previous value.
						for (int i = 0; i < jsonarrayLength; i++) {
							devId= jsonarray.getInt(i)+"";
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
	 * Builds the JSON edit command for one key. Example: type 20131, value 1, ch 2 in add mode
	 * gives {"cmd":"edit","type":20131,"mac":…,"value":1,"ch":2}.
	 */
	private String sendCMDedit(int type, int value, int ch) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("cmd", "edit");
			jsonObject.put("type", type);
			// A device that has not been added yet has no devid, so it is addressed by MAC; in
			// edit mode devId comes from the local device record.
			if (flag.equals("add")) {
				jsonObject.put("mac", mac);
			}else{
				jsonObject.put("devid", devId);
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
	 * Save button handler: in add mode it posts the new device, otherwise it posts the edited
	 * fields; both send the key array from jsonStr.
	 */
	public void settingOnClick(View view){
		if(flag.equals("add")){
			// In add mode a room must have been chosen through the area list (request 3000), since
			// only that result fills areaName and roomId.
			if(areaName.equals("")){
				To.tos(getApplicationContext(), "请选择设备所属区域！");
			}else{
				mPopupWindow.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
				addZOneKeyDeviceHttp(masterId, deviceName, deviceType, roomId, jsonStr(), deviceIconType, mac);
			}
		}else{
			// In edit mode no room check is made; roomId keeps the value loaded from the device
			// record unless the user changed it.
			updateTwoWaySwitchHttp(deviceId, deviceName, roomId, deviceIconType, jsonStr());
		}
	}
	
	/**
	 * Serialises the three keys as a JSON array in key order, each with icon, name, order, ch and
	 * status; order and ch are both 1 to 3.
	 */
	public String jsonStr(){
		JSONArray arrayKeys = new JSONArray();
		JSONObject jsonKeyObject = new JSONObject();
		try {
			jsonKeyObject.put("icon", onekeyIcon1);
			jsonKeyObject.put("name", onekeyName1);
			jsonKeyObject.put("order", 1);
			jsonKeyObject.put("ch", 1);
			jsonKeyObject.put("status", onekeyState1);
			arrayKeys.put(jsonKeyObject);
			JSONObject jsonKeyObject1 = new JSONObject();
			jsonKeyObject1.put("icon", twokeyIcon1);
			jsonKeyObject1.put("name", twokeyName1);
			jsonKeyObject1.put("order", 2);
			jsonKeyObject1.put("ch", 2);
			jsonKeyObject1.put("status", twokeyState1);
			arrayKeys.put(jsonKeyObject1);
			JSONObject jsonKeyObject2 = new JSONObject();
			jsonKeyObject2.put("icon", threekeyIcon1);
			jsonKeyObject2.put("name", threekeyName1);
			jsonKeyObject2.put("order", 3);
			jsonKeyObject2.put("ch", 3);
			jsonKeyObject2.put("status", threekeyState1);
			arrayKeys.put(jsonKeyObject2);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		To.log("setting json："+arrayKeys.toString());
		return  arrayKeys.toString();
	}
	
	/**
	 * Sends one key command to the host. keyId ("1", "2" or "3") and keyState, the state already
	 * stored, let the callbacks undo the optimistic toggle.
	 */
	public void sentZigbeeCMDsHttp(String masterid, String cmd, String token, String device_type, final String keyId, final int keyState){
		HttpUtils utils = new HttpUtils();
		
		RequestParams params = new RequestParams("UTF-8");
		params.addHeader("token", token);
		params.setContentType("application/x-www-form-urlencoded");
		try {
			params.setBodyEntity(new StringEntity("master_id="+masterid+"&cmd="+cmd+"&device_type="+device_type,"UTF-8"));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		utils.send(HttpRequest.HttpMethod.POST, GlobalConstants.URL_zigbeeCMDs, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				To.tos2(getApplicationContext(), "result:"+result);
				try {
					JSONObject codeObj = new JSONObject(result);
					String code = codeObj.optString("code");
					String msg = codeObj.optString("msg");
					// On success the state set by the tap is kept; nothing is read back from the
					// device.
					if (code.equals("200")) {
						To.tos(getApplicationContext(), "发送成功");
					}else{
						To.tos(getApplicationContext(), "控制失败"+msg);
						// A non-200 code means the switch did not change, so the stored state is
						// inverted back to its value before the tap.
						if(keyId.equals("1")){
							if (keyState==0) {
								onekeyState1=1;
 							}else{
 								onekeyState1=0;
							}
						}else if(keyId.equals("2")){
							if (keyState==0) {
								twokeyState1=1;
 							}else{
 								twokeyState1=0;
							}
						}else if(keyId.equals("3")){
							if (keyState==0) {
								threekeyState1=1;
 							}else{
 								threekeyState1=0;
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// An unparsable reply is treated like a failure, and the tap's toggle is
					// undone in the same way.
					if(keyId.equals("1")){
						if (keyState==0) {
							onekeyState1=1;
						}else{
							onekeyState1=0;
						}
					}else if(keyId.equals("2")){
						if (keyState==0) {
							twokeyState1=1;
						}else{
							twokeyState1=0;
						}
					}else if(keyId.equals("3")){
						if (keyState==0) {
							threekeyState1=1;
						}else{
							threekeyState1=0;
						}
					}
				} 
			}
			@Override
			public void onFailure(HttpException error, String msg) {
				To.tos(getApplicationContext(), "zigbee发送命令网络失败");
				// A network failure also reverts the toggle, so the stored state matches the last
				// state the host accepted.
				if(keyId.equals("1")){
					if (keyState==0) {
						onekeyState1=1;
					}else{
						onekeyState1=0;
					}
				}else if(keyId.equals("2")){
					if (keyState==0) {
						twokeyState1=1;
					}else{
						twokeyState1=0;
					}
				}else if(keyId.equals("3")){
					if (keyState==0) {
						threekeyState1=1;
					}else{
						threekeyState1=0;
					}
				}
			}
		});
	}
	
	/**
	 * Registers the new device. Name and setting (the key JSON) are URL-encoded because they can
	 * hold non-ASCII text and reserved characters; the other fields are appended as they are.
	 */
	public void addZOneKeyDeviceHttp(String master_id, String name, String type, String room_id, String setting, String icon, String mac){
		HttpUtils utils = new HttpUtils();
		
		RequestParams params = new RequestParams("UTF-8");
		params.addHeader("token", token);
		params.setContentType("application/x-www-form-urlencoded");
		try {
			params.setBodyEntity(new StringEntity("master_id="+master_id+"&name="+URLEncoder.encode(String.valueOf(name), "UTF-8")+"&type="+type+
					"&room_id="+room_id+"&setting="+URLEncoder.encode(String.valueOf(setting), "UTF-8")+"&icon="+icon+
					"&master_mac="+master_mac+"&mac="+mac
					,"UTF-8"));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		utils.send(HttpRequest.HttpMethod.POST, GlobalConstants.URL_add_devices, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				To.log("result:"+result);
				try {
					JSONObject codeObj = new JSONObject(result);
					String code = codeObj.optString("code");
					String msg = codeObj.optString("msg");
					if (code.equals("200")) {
						// A "data" value that is not a JSON object throws here, and the catch
						// below then only dismisses the popup, with no success dialog shown.
						JSONObject dataObj=new JSONObject(codeObj.optString("data"));
						// Asks for the device lists to be refreshed so the new switch appears
						// elsewhere in the app.
						new GetAllDataOfHttp(AddZigbeeSwitchThreeKeyActivity.this).getDeviceAndDeviceShorkcatListData("ADD-UPDATA-DEVICE");
						mPopupWindow.dismiss();
						Intent intent = new Intent();
						intent.setClass(AddZigbeeSwitchThreeKeyActivity.this, DialogOneBtnActivity.class);
						intent.putExtra("flag", "");
						intent.putExtra("title", "添加成功");
						intent.putExtra("content", "请返回到家居界面查看！");
						intent.putExtra("btn", "确定");
						// The success dialog returns under request code 7000, which
						// onActivityResult uses to close this screen with result 1001.
						startActivityForResult(intent,7000);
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
	
	/**
	 * Saves name, room, icon and key settings for an existing device by device_id; name and
	 * setting are URL-encoded for the same reason as in the add request.
	 */
	public void updateTwoWaySwitchHttp(String device_id, String name, String roomId, String icon, String setting){
		HttpUtils utils = new HttpUtils();
		
		RequestParams params = new RequestParams("UTF-8");
		params.addHeader("token", token);
		params.setContentType("application/x-www-form-urlencoded");
		try {
			params.setBodyEntity(new StringEntity("device_id="+device_id+"&name="+URLEncoder.encode(String.valueOf(name), "UTF-8")+"&room_id="+roomId+"&icon="+icon+"&setting="+URLEncoder.encode(String.valueOf(setting), "UTF-8"),"UTF-8"));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		utils.send(HttpRequest.HttpMethod.POST, GlobalConstants.URL_deit_devices, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				To.log("修改设备 result:"+result);
				JSONObject dataObj = null;
				try {
					dataObj = new JSONObject(result);
				} catch (JSONException e) {
					e.printStackTrace();
					// response is not JSON: nothing to read
					mPopupWindow.dismiss();
					return;
				}
				String code = dataObj.optString("code");
				String msg = dataObj.optString("msg");
				if (code.equals("200")) {
					To.tos(getApplication(), "设备修改已保存！");
					//请求更新家居设备列表
					new GetAllDataOfHttp(AddZigbeeSwitchThreeKeyActivity.this).getDeviceAndDeviceShorkcatListData("ADD-UPDATA-DEVICE");
					mPopupWindow.dismiss();
					AddZigbeeSwitchThreeKeyActivity.this.finish();
				}else{
					To.tos(AddZigbeeSwitchThreeKeyActivity.this, "修改失败 "+msg);
					mPopupWindow.dismiss();
				}
			}
			@Override
			public void onFailure(HttpException error, String msg) {
				To.tos(AddZigbeeSwitchThreeKeyActivity.this, "修改保存网络失败");
				mPopupWindow.dismiss();
			}
		});
	}
	
	public void switchNameOnClick (View v){
		Intent intent = new Intent();
		intent.setClass(AddZigbeeSwitchThreeKeyActivity.this, NameDialogActivity.class);
		intent.putExtra("title", "设备名称");
		intent.putExtra("name", deviceName);
		startActivityForResult(intent, 1000);
	}
	
	public void keyNameOnClick (View v){
		// The key-name dialog needs a selected key, because its result is written to the key that
		// flagWitch names.
		if(flagWitch == 1 || flagWitch == 2 || flagWitch == 3){
			Intent intent = new Intent();
			intent.setClass(AddZigbeeSwitchThreeKeyActivity.this, NameDialogActivity.class);
			intent.putExtra("title", "按键名称");
			intent.putExtra("name", tvkeyName);
			startActivityForResult(intent, 2000);
		}else{
			To.tos(getApplicationContext(), "请先选择按键！");
		}
	}
	
	public void areaNameOnclock (View v){
		Intent intent = new Intent();
		intent.setClass(AddZigbeeSwitchThreeKeyActivity.this, AreaListActivity.class);
		startActivityForResult(intent, 3000);
	}
	
	/**
	 * Opens the icon grid; the picked icon and its name both apply to the selected key.
	 */
	public void iconOnClick (View v){
		if(flagWitch == 1 || flagWitch == 2 || flagWitch == 3){
			Intent intent = new Intent();
			intent.setClass(AddZigbeeSwitchThreeKeyActivity.this, AreaIconGridViewActivity.class);
			startActivityForResult(intent, 4000);
		}else{
			To.tos(getApplicationContext(), "请先选择按键！");
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Child screens report a confirmed choice with result code 1001; any other result leaves
		// the fields unchanged. The request codes map to: 1000 device name, 2000 key name, 3000
		// room, 4000 key icon, 7000 add-success dialog, 8000 hotel key name.
		if(requestCode == 1000&&resultCode == 1001){
			deviceName=data.getStringExtra("name");
			tv_switch_name.setText(deviceName);
		}else if(requestCode == 2000&&resultCode == 1001){
			tvkeyName=data.getStringExtra("name");
			if (flagWitch == 1) {
				onekeyName1 = tvkeyName;
				tv_onekey1.setText(tvkeyName);
			}else if(flagWitch == 2){
				twokeyName1 = tvkeyName;
				tv_twokey1.setText(tvkeyName);
			}else if(flagWitch == 3){
				threekeyName1 = tvkeyName;
				tv_threekey1.setText(tvkeyName);
			}
			// If flagWitch is 0 no key field changes, and only the header label shows the returned
			// name.
			tv_keyName.setText(tvkeyName);
		}else if(requestCode == 3000&&resultCode == 1001){
			areaName=data.getStringExtra("areaName");
			roomId=data.getStringExtra("areaId");
			tv_area_name.setText(areaName);
		}else if(requestCode == 4000&&resultCode == 1001){
			// The icon code is turned into a drawable resource once, and the code string itself is
			// what is saved in the key JSON.
			int inticon = getDMFT.geticonTostr(data.getStringExtra("areaIcon"));
			// Choosing an icon also replaces the key's name with the icon's name, overwriting any
			// name typed earlier.
			tvkeyName=data.getStringExtra("iconName");
			if (flagWitch == 1) {
				onekeyIcon1 =data.getStringExtra("areaIcon");
				onekeyName1=tvkeyName;
				tv_onekey1.setText(tvkeyName);
				iv_onekey1_icon.setBackgroundResource(inticon);
			}else if(flagWitch == 2){
				twokeyIcon1 =data.getStringExtra("areaIcon"); 
				twokeyName1=tvkeyName;
				tv_twokey1.setText(tvkeyName);
				iv_twokey1_icon.setBackgroundResource(inticon);
			}else if(flagWitch == 3){
				threekeyIcon1 =data.getStringExtra("areaIcon");
				threekeyName1=tvkeyName;
				tv_threekey1.setText(tvkeyName);
				iv_threekey1_icon.setBackgroundResource(inticon);
			}
			tv_keyName.setText(tvkeyName);
		}else if(requestCode == 7000&&resultCode == 1001){
			// Passes 1001 on to this screen's caller after the user confirms the add-success
			// dialog.
			Intent intent = new Intent();
			setResult(1001, intent);
			finish();
		}else if(requestCode == 8000&&resultCode == 1001){
			// Handles names returned by the hotel name screen in the same way as request 2000.
			tvkeyName=data.getStringExtra("name");
			if (flagWitch == 1) {
				onekeyName1 = tvkeyName;
				tv_onekey1.setText(tvkeyName);
			}else if(flagWitch == 2){
				twokeyName1 = tvkeyName;
				tv_twokey1.setText(tvkeyName);
			}else if(flagWitch == 3){
				threekeyName1 = tvkeyName;
				tv_threekey1.setText(tvkeyName);
			}
			tv_keyName.setText(tvkeyName);
		}
	}
	
	public class MsgReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// This local flag shadows the activity's add/update mode field and holds only the
			// broadcast's own extra.
			String flag = intent.getStringExtra("flag");
			To.log("AddZigbeeSwitchThreeKeyActivity里的广播接收着："+flag);
			if (flag.equals("EditDevice-MainHomeFragment-s")) {
				
			}else if(flag.equals("EditDevice-MainHomeFragment-f")){
			}
		}
	}
	
	/**
	 * Opens the hotel naming screen for the selected key; with no key selected the deviceName
	 * extra is left out, and the result comes back as request 8000.
	 */
	public void hotelOnclock(View view){
		Intent intent = new Intent();
		intent.setClass(AddZigbeeSwitchThreeKeyActivity.this,HotelNameSettingActivity.class);
		intent.putExtra("flag", "");
		intent.putExtra("deviceType", deviceType);
		if (flagWitch == 1) {
			intent.putExtra("deviceName", onekeyName1);
		}else if(flagWitch == 2){
			intent.putExtra("deviceName", twokeyName1);
		}else if(flagWitch == 3){
			intent.putExtra("deviceName", threekeyName1);
		}
		startActivityForResult(intent,8000);
	}
	
	public void back(View view){
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate.
		unregisterReceiver(msgReceiver);
	}
	
}
