/*
 * Runs one screen that adds a new Zigbee sensor to the current master device or edits an existing
 * one, depending on the "flag" extra. In add mode it asks the server for a devid as soon as it
 * opens. In edit mode it loads the stored device and its room from the local database. The user
 * then picks a name, a room and an icon through child activities, which hand their results back
 * through onActivityResult. settingOnClick2 then posts everything, with a settings JSON from
 * jsonStr, to the add or edit endpoint, and the result callbacks close the wait popup and finish
 * the screen.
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
import android.view.ViewGroup.LayoutParams;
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
import com.example.homeiot.add_device.AreaListActivity;
import com.example.homeiot.add_device.DialogOneBtnActivity;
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
import java.util.List;

import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddZigbeeSmartActivity extends Activity {

	TextView tv_switch_name,tv_area_name,tv_titlename,tv_state,tv_learn_explain;
	String deviceName,areaName;
	String titleName = "传感器";
	LinearLayout ly_twokey2;
	ImageView iv_twokey2_icon;
	/**
	 * Both start empty; in add mode deviceIconType is first set to the raw device type, then
	 * replaced by whatever the icon picker returns.
	 */
	String deviceType = "";
	String deviceIconType = "";
	String deviceId;
	/**
	 * flag chooses add or update mode; mac comes from the launching intent in add mode only; devId
	 * is filled by the devid request in add mode or read from the stored device in update mode.
	 */
	private String flag,mac,devId;
	private String masterMacAtPresent,token;
	private String master_mac;
	/**
	 * Stays empty until a room is loaded in update mode or chosen in the area list, and
	 * settingOnClick2 refuses to save while it is empty.
	 */
	String roomId = "";//房间名id
	private getTime getTime;
	private PopupWindow mPopupWindow;
	private View popupView;
	private DeviceDao deviceDao;
	private RoomDao roomDao;
	private String cmd_uuid;
	private GetDeviceMessageForType getDMFT;
	private MsgReceiver msgReceiver;
	private List<Device> devices;
	private List<Room> rooms;
	private String DEVIDnew;
	String masterId;
	/**
	 * Overwritten in onCreate from the "is_version" preference, with 1 kept as the default when
	 * the key is absent.
	 */
	private int version = 1;
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		setContentView(R.layout.activity_zigbee_sensor);
		ly_twokey2 = (LinearLayout) findViewById(R.id.ly_twokey2);
		tv_area_name = (TextView) findViewById(R.id.tv_area_name);
		tv_titlename = (TextView) findViewById(R.id.tv_titlename);
		tv_switch_name = (TextView) findViewById(R.id.tv_switch_name1);
		iv_twokey2_icon = (ImageView) findViewById(R.id.iv_twokey2_icon);
		tv_state = (TextView) findViewById(R.id.tv_state);
		tv_learn_explain = (TextView) findViewById(R.id.tv_learn_explain);
		// The current value is passed as the default, so a missing preference keeps 1.
		version = PrefUtils.getInt(getApplicationContext(), "is_version",version);
		popupView = getLayoutInflater().inflate(R.layout.wait_dialog, null);
		//第一个参数：填写自定义的布局文件
		//第二个参数：填写窗口的宽度，也可以明确指定宽度，也可以使用属性(WindowManager.LayoutParams.FILL_PARENT(铺满屏幕)或者WindowManager.LayoutParams.WRAP_CONTENT(自适应内容大小))
		//第三个参数：填写窗口的高度，也可以明确指定高度，也可以使用属性(WindowManager.LayoutParams.FILL_PARENT(铺满屏幕)或者WindowManager.LayoutParams.WRAP_CONTENT(自适应内容大小))
		//第四个参数: 是否获取焦点
		mPopupWindow = new PopupWindow(popupView,LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,true);
		roomDao = new RoomDao(this);
		deviceDao= new DeviceDao(this);
		// All three default to an empty string when the preference is missing; token is sent as
		// the "token" header on every request this screen makes.
		masterId = PrefUtils.getString(getApplication(), "is_masterid_atpresent", "");
		masterMacAtPresent = PrefUtils.getString(getApplication(), "is_mastermac_atpresent", "");
		token = PrefUtils.getString(getApplication(), "is_user_token", "");
		// Registration here is paired with unregisterReceiver in onDestroy; unregistering a
		// receiver that was never registered throws IllegalArgumentException, so these two calls
		// must stay together.
		msgReceiver = new MsgReceiver();			//设备变化的广播
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.example.communication.RECEIVER");				
		registerReceiver(msgReceiver, intentFilter); 
		getDMFT =  new GetDeviceMessageForType();
		Intent intent = getIntent();
		flag = intent.getStringExtra("flag");
		// This branch tests only the suffix of flag, while settingOnClick2 compares it exactly, so
		// a save proceeds only when flag is exactly "add" or "update".
		if(flag.endsWith("add")){
			mac = intent.getStringExtra("mac");
			master_mac = intent.getStringExtra("master_mac");
			deviceType = intent.getStringExtra("type");
			To.log("deviceType:"+deviceType+" mac:"+mac);
			// The display name is derived from the type code, and the title is that name plus a
			// fixed suffix.
			deviceName = getDMFT.getDeviceNameForType(deviceType);
			titleName = deviceName+"传感器";
			tv_titlename.setText(titleName);
			deviceIconType = deviceType;
			tv_switch_name.setText(deviceName);
			// Add mode resolves the icon from the type through getDeviceIconForType, whereas
			// update mode and the icon picker use geticonTostr on a stored icon string.
			iv_twokey2_icon.setBackgroundResource(getDMFT.getDeviceIconForType(deviceIconType));
			//先去获取devid，保存时再发送添加设备的http请求
			getDevIdHttp(masterId, "1", token);
		}else if(flag.endsWith("update")){
			deviceType = intent.getStringExtra("type");
			deviceId = intent.getStringExtra("deviceId");
			titleName = getDMFT.getDeviceNameForType(deviceType);
			titleName += "" ;
			tv_titlename.setText(titleName);
			// Looks up the device by master id, type and id; if nothing matches, deviceName stays
			// null and roomId stays empty, so a save is blocked until a room is picked.
			devices = deviceDao.findOfDeviceId(masterId, deviceType,deviceId);
			if (devices.size()>0) {
				deviceName = devices.get(0).getDeviceName();
				roomId = devices.get(0).getRoomId();
				deviceIconType = devices.get(0).getDeviceIconType();
				devId = devices.get(0).getDevid();
				iv_twokey2_icon.setBackgroundResource(getDMFT.geticonTostr(deviceIconType));
				tv_switch_name.setText(deviceName);
				// The room name is shown only when the stored roomId matches a room row; otherwise
				// the area label keeps its layout text.
				rooms = roomDao.find(roomId);
				if (rooms.size()>0) { 
					tv_area_name.setText(rooms.get(0).getRoomName());
				}
			}
		}
		ly_twokey2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
	}

	/**
	 * Posts master_id and num as a form body. On code "200" it walks the "data" array and assigns
	 * each integer to devId, so only the last element survives: data [57] gives devId "57", while
	 * an empty array leaves devId unchanged.
	 */
	public void getDevIdHttp(String masterid1,String num,String token){
		HttpUtils httputils = new HttpUtils();
		RequestParams requestParams = new RequestParams("UTF-8");
		requestParams.addHeader("token", token);
		requestParams.setContentType("application/x-www-form-urlencoded");
		try {
			// If the encoding is rejected, the exception is only printed and the request is still
			// sent without this body.
			requestParams.setBodyEntity(new StringEntity("master_id="+ masterid1 +"&num="+num, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		httputils.send(HttpRequest.HttpMethod.POST, GlobalConstants.URL_get_devid, requestParams, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException error, String msg) {
				To.tos(getApplicationContext(), "获取devid网络失败");
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String dataStr = responseInfo.result;
				To.log("getDevIdHttp result:"+dataStr);
				try {
					JSONObject dataObj = new JSONObject(dataStr);
					String code = dataObj.optString("code");
					String msg = dataObj.optString("msg");
					// optString returns an empty string for a missing "code", so a reply without
					// one takes the failure branch.
					if (code.equals("200")) {
						JSONArray jsonarray = dataObj.getJSONArray("data");
						int length = jsonarray.length();
						for (int i = 0; i < length; i++) {
							 devId = jsonarray.getInt(i)+"";
							To.log("devId:"+devId);
						}
					} else {
						To.tos(getApplicationContext(), "获取devid失败");
		
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		});
	}
	//获取状态的命令
	public String getDeviceStateCmd(String deviceType,String mac){
        // Builds a JSON object such as {"cmd":"get","type":"T","mac":"M"} from the two arguments;
        // a put failure is only printed, which leaves the fields added so far.
        JSONObject jsonObject = new JSONObject();    
        try {  
            jsonObject.put("cmd", "get");
            jsonObject.put("type",deviceType);
            jsonObject.put("mac",mac);
        } catch (JSONException e) {  
            e.printStackTrace();  
        }  
        String getDeviceStateCmd = jsonObject.toString();
        return getDeviceStateCmd;
	}
	//发送命令
	public void sentZigbeeCMDsHttp(String masterid1,String cmdParamString,String token1,String type){
		HttpUtils httputils = new HttpUtils();
		RequestParams requestParams = new RequestParams("UTF-8");
		requestParams.addHeader("token", token1);
		requestParams.setContentType("application/x-www-form-urlencoded");
		try {
			requestParams.setBodyEntity(new StringEntity("master_id="+ masterid1 +"&cmd="+cmdParamString+"&device_type="+type, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		httputils.send(HttpRequest.HttpMethod.POST, GlobalConstants.URL_zigbeeCMDs, requestParams, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException error, String msg) {
				To.tos(getApplicationContext(), "zigbee发送命令网络失败");
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String dataStr = responseInfo.result;
				To.tos2(getApplicationContext(), "result:"+dataStr);
				try {
					JSONObject dataObj = new JSONObject(dataStr);
					String code = dataObj.optString("code");
					String msg = dataObj.optString("msg");
					if (code.equals("200")) {
						String jsonArrayStr = dataObj.optString("data");
						// "data" must itself parse as a JSON object; if it does not, the
						// JSONException is caught below and the success toast is skipped.
						JSONObject jsonObject = new JSONObject(jsonArrayStr);
						
						
						To.tos(getApplicationContext(), "发送成功");
						
					} else {
						To.tos(getApplicationContext(), "zigbee CMD失败");
		
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		});
	}
	/**
	 * Builds the "setting" array sent on save. Type "25711" gets two entries with order and ch 1
	 * and 2 and status 26 and 54, and any other type gets one entry with status 0. Every entry
	 * carries the current icon and name, so a plain sensor yields
	 * [{"icon":"I","name":"N","order":1,"ch":1,"status":0}].
	 */
	public String jsonStr(){
		JSONArray arrayKeys = new JSONArray();	//JSON格式
		JSONObject jsonKeyObject = new JSONObject();
		try {
			if (deviceType.equals("25711")) {
				//通路1
				jsonKeyObject.put("icon",deviceIconType);
				jsonKeyObject.put("name",deviceName);
				jsonKeyObject.put("order",1);
				jsonKeyObject.put("ch", 1);
				jsonKeyObject.put("status",26);
				arrayKeys.put(jsonKeyObject);	
				//通路2
				JSONObject jsonKeyObject1 = new JSONObject();
				jsonKeyObject1.put("icon",deviceIconType);
				jsonKeyObject1.put("name",deviceName);
				jsonKeyObject1.put("order",2);
				jsonKeyObject1.put("ch", 2);
				jsonKeyObject1.put("status",54);
				arrayKeys.put(jsonKeyObject1);	
			}else{
				//通路1
				jsonKeyObject.put("icon",deviceIconType);
				jsonKeyObject.put("name",deviceName);
				jsonKeyObject.put("order",1);
				jsonKeyObject.put("ch", 1);
				jsonKeyObject.put("status",0);
				arrayKeys.put(jsonKeyObject);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		To.log("setting json："+arrayKeys.toString());
		return arrayKeys.toString();
	}
	//添加Zigbee感应器设备
		public void addZsensorHttp(String masterId,String deviceName,String devId,String master_mac,String macString,String iconString,String deviceType,String roomId,String jsonStr){
			To.log("master_id="+ masterId +"&name="+deviceName+"&devid="+devId+"&type="+deviceType+"&room_id="+roomId+"&master_mac="+master_mac+"&mac="+macString+"&icon="+iconString+"&setting="+jsonStr);
			HttpUtils httputils = new HttpUtils();
			RequestParams requestParams = new RequestParams("UTF-8");
			requestParams.addHeader("token", token);
			requestParams.setContentType("application/x-www-form-urlencoded");
			try {
				// String.valueOf turns a null name or setting into the text "null", so
				// URLEncoder.encode never receives null.
				requestParams.setBodyEntity(new StringEntity("master_id="+ masterId +"&name="+URLEncoder.encode(String.valueOf(deviceName), "UTF-8")+"&devid="+devId +"&type="+deviceType+"&room_id="+roomId+"&master_mac="+master_mac+"&mac="+macString+"&icon="+iconString+"&setting="+URLEncoder.encode(String.valueOf(jsonStr), "UTF-8"), "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			httputils.send(HttpRequest.HttpMethod.POST, GlobalConstants.URL_add_devices, requestParams, new RequestCallBack<String>() {
				@Override
				public void onFailure(HttpException error, String msg) {
					To.tos(AddZigbeeSmartActivity.this, "保存网络失败");
					// On success the popup is dismissed before the result dialog (request 7000)
					// opens. The activity finishes once that dialog returns 1001.
					mPopupWindow.dismiss();
				}
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					String dataStr = responseInfo.result;
					To.log("添加result:"+dataStr);
					// A body that is not JSON dismisses the popup and returns early, so dataObj is
					// never used while null.
					JSONObject dataObj = null;
					try {
						dataObj = new JSONObject(dataStr);
					} catch (JSONException e) {
						e.printStackTrace();
						To.tos(AddZigbeeSmartActivity.this, "保存失败");
						mPopupWindow.dismiss();
						return;
					}
					String code = dataObj.optString("code");
					String msg = dataObj.optString("msg");
					// On success it refreshes the shared device lists, closes the popup and opens
					// a one-button dialog under request 7000; the screen only finishes when that
					// dialog returns 1001.
					if (code.equals("200")) {
						To.tos(getApplication(), "添加成功");
						GetAllDataOfHttp getAllData = new GetAllDataOfHttp(AddZigbeeSmartActivity.this);
						getAllData.getDeviceAndDeviceShorkcatListData("ADD-UPDATA-DEVICE");
						mPopupWindow.dismiss();
					    Intent intent =new Intent();
						intent.setClass(AddZigbeeSmartActivity.this, DialogOneBtnActivity.class);
						intent.putExtra("flag","");
						intent.putExtra("title","添加成功");
						intent.putExtra("content", "请返回到家居界面查看！");
						intent.putExtra("btn", "确定");
						startActivityForResult(intent, 7000);
					} else {
						To.tos(AddZigbeeSmartActivity.this, "保存失败 " + msg);
						mPopupWindow.dismiss();
					}
				}
			});
		}
		//编辑Zigbee感应器设备
		public void editZsensorHttp(String deviceId,String deviceName,String iconString,String roomId,String jsonStr){
			HttpUtils httputils = new HttpUtils();
			RequestParams requestParams = new RequestParams("UTF-8");
			requestParams.addHeader("token", token);
			requestParams.setContentType("application/x-www-form-urlencoded");
			try {
				requestParams.setBodyEntity(new StringEntity("device_id="+ deviceId +"&name="+URLEncoder.encode(String.valueOf(deviceName), "UTF-8")+"&room_id="+roomId+"&icon="+iconString+"&setting="+URLEncoder.encode(String.valueOf(jsonStr), "UTF-8"), "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			httputils.send(HttpRequest.HttpMethod.POST, GlobalConstants.URL_deit_devices, requestParams, new RequestCallBack<String>() {
				@Override
				public void onFailure(HttpException error, String msg) {
					To.tos(AddZigbeeSmartActivity.this, "射频传感器保存网络失败");
					mPopupWindow.dismiss();
				}
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					String dataStr = responseInfo.result;
					To.log("修改传感器 result:"+dataStr);
					JSONObject dataObj = null;
					try {
						dataObj = new JSONObject(dataStr);
					} catch (JSONException e) {
						e.printStackTrace();
						To.tos(AddZigbeeSmartActivity.this, "射频传感器保存失败");
						mPopupWindow.dismiss();
						return;
					}
					String code = dataObj.optString("code");
					String msg = dataObj.optString("msg");
					if (code.equals("200")) {
						To.tos(getApplication(), "传感器修改成功");
						GetAllDataOfHttp getAllData = new GetAllDataOfHttp(AddZigbeeSmartActivity.this);
						getAllData.getDeviceAndDeviceShorkcatListData("ADD-UPDATA-DEVICE");
						mPopupWindow.dismiss();
						Intent intent = new Intent();
						setResult(1001,intent);
						finish();
					} else {
						To.tos(AddZigbeeSmartActivity.this, "射频传感器保存失败 " + msg);
						mPopupWindow.dismiss();
					}
				}
			});
		}
	/**
	 * Blocks saving until a room is chosen. The add path shows the wait popup before sending, and
	 * the callbacks dismiss it. Any flag other than exactly "add" or "update" does nothing here.
	 */
	public void settingOnClick2(View view) {
		if (roomId.equals("")) {
			To.tos(getApplicationContext(),"请先设置房间！");
		}else if (flag.equals("add")) {
			mPopupWindow.showAtLocation(getWindow().getDecorView(),Gravity.CENTER, 0, 0);
			addZsensorHttp(masterId, deviceName, devId,master_mac, mac,deviceIconType, deviceType, roomId, jsonStr());
		} else if(flag.equals("update")){
			editZsensorHttp(deviceId, deviceName, deviceIconType, roomId, jsonStr());
		}
	}
	/**
	 * Opens the name dialog under request 1000, seeding it with the current name, which may be
	 * null in update mode.
	 */
	public void switchNameOnClick(View view) {
		Intent intent = new Intent();
		intent.setClass(AddZigbeeSmartActivity.this, NameDialogActivity.class);
		intent.putExtra("title", "设备名称");
		intent.putExtra("name",deviceName);
		startActivityForResult(intent, 1000);
	}
	/**
	 * Opens the area list under request 3000 and passes the device type as its flag.
	 */
	public void areaNameOnclock(View view) {
		Intent intent = new Intent();
		intent.setClass(this, AreaListActivity.class);
		intent.putExtra("flag", deviceType);
		startActivityForResult(intent, 3000);
	}
	/**
	 * Opens the icon grid under request 4000 with the "sensor" flag.
	 */
	public void iconOnClick(View view) {
		Intent intent = new Intent();
		intent.setClass(this, RFSensorIconGridViewActivity.class);
		intent.putExtra("flag", "sensor");
		startActivityForResult(intent, 4000);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		//requestCode：请求码
		//resultCode：结果码
		if (requestCode == 1000 && resultCode == 1001) {
			 deviceName = data.getStringExtra("name");
			tv_switch_name.setText(deviceName);
		} else if (requestCode == 3000 && resultCode == 1001) {
			 areaName = data.getStringExtra("areaName");
			 roomId = data.getStringExtra("areaId");
			tv_area_name.setText(areaName);
		} else if (requestCode == 4000 && resultCode == 1001) {
			 deviceIconType = data.getStringExtra("areaIcon");
			iv_twokey2_icon.setBackgroundResource(getDMFT.geticonTostr(deviceIconType));
			// Choosing an icon also replaces the device name with the icon's name, which
			// overwrites any name entered earlier through the name dialog.
			deviceName = data.getStringExtra("iconName");
			tv_switch_name.setText(deviceName);
		}else if (requestCode == 7000 && resultCode == 1001) {
			// Passes the success dialog's 1001 on to this screen's caller before closing.
			Intent intent = new Intent();
			setResult(1001,intent);
			finish();
		}
	}
	public void back(View view) {
		finish();
	}

	/**
	 * Built with the same action string the receiver filters on in onCreate.
	 */
	private Intent intent1 = new Intent("com.example.communication.RECEIVER");
	private Thread mThread = null;

	/**
	 * Listens for the broadcast registered in onCreate and reads its "flag" extra; apart from
	 * logging, neither matched branch changes any state of this screen.
	 */
	public class MsgReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {		
			String intentDatas = intent.getStringExtra("flag");
			To.log("AddZigbeeSensorActivity里的广播接收着："+intentDatas);
			if(intentDatas.equals("EditDevice-MainHomeFragment-s")){
				//接收到编辑设备并成功返回
				
			}else if(intentDatas.equals("EditDevice-MainHomeFragment-f")){
				//接收到编辑设备并失败
				
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Balances the registerReceiver call in onCreate; the receiver must not be unregistered
		// anywhere else, since a second unregister would throw.
		unregisterReceiver(msgReceiver);
	}
}
