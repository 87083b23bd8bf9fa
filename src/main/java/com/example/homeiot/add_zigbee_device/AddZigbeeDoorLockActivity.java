/*
 * Screen that either registers a new zigbee door lock or edits a stored one, picked by the "flag"
 * extra. In add mode the type, mac and master mac come from the starting intent. In update mode
 * the record is loaded through DeviceDao and RoomDao. Name, room and icon are chosen in child
 * activities whose 1001 results land in onActivityResult, and settingOnClick2 then posts to the
 * add or edit endpoint. A successful add chains a door_lock_sync_data zigbee command, and six
 * seconds after that command is accepted a success dialog opens whose result closes the screen.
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
import com.example.homeiot.ExitAgainLogin;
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
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the device being edited in plain fields (deviceName, roomId, deviceIconType, mac,
 * master_mac). onCreate, onActivityResult and the HTTP callbacks read and write these fields, and
 * settingOnClick2 sends them.
 */
public class AddZigbeeDoorLockActivity extends Activity {
	ImageView iv_twokey2_icon;
	private MsgReceiver msgReceiver;
	private String token,masterId;
	
	private DeviceDao deviceDao;
	private RoomDao roomDao;
	
	private List<Device> devices;
	private List<Room> rooms;
	private PopupWindow mPopupWindow;
	private View popupView;
	
	private GetDeviceMessageForType getDMFT;
	private getTime getTime;
	private String flag;
	LinearLayout ly_twokey2;
	TextView tv_area_name;
	TextView tv_titlename,tv_switch_name,tv_state,tv_learn_explain;
	
	private int version =1;
	/**
	 * roomId starts as "", so settingOnClick2 refuses to save until a room is picked through the
	 * area list or loaded from the stored record.
	 */
	String titleName="门锁",deviceId,roomId="",deviceIconType="",deviceName,areaName,deviceType="";
	/**
	 * mac and master_mac are set only in add mode; devId is filled from the stored record in
	 * update mode or by getDevIdHttp.
	 */
	private String mac,master_mac,cmd_uuid,devId,DEVIDnew;
	private Thread mThread = null;
	private Intent intent1 = new Intent("com.example.communication.RECEIVER");
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS); // 设置沉浸模式
		setContentView(R.layout.activity_zigbee_doorlock);
		
		ly_twokey2=(LinearLayout) findViewById(R.id.ly_twokey2);
		tv_area_name=(TextView) findViewById(R.id.tv_area_name);
		tv_titlename=(TextView) findViewById(R.id.tv_titlename);
		tv_switch_name=(TextView) findViewById(R.id.tv_switch_name1);
		iv_twokey2_icon=(ImageView) findViewById(R.id.iv_twokey2_icon);
		tv_state=(TextView) findViewById(R.id.tv_state);
		tv_learn_explain=(TextView) findViewById(R.id.tv_learn_explain);
		
		version=PrefUtils.getInt(getApplicationContext(), "is_version", version);
		popupView = getLayoutInflater().inflate(R.layout.wait_dialog, null);
		// The popup is created focusable and is used as a wait indicator; it is shown only when
		// saving in add mode.
		mPopupWindow =new PopupWindow(popupView, LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT, true);
		roomDao=new RoomDao(this);
		deviceDao=new DeviceDao(this);
		// Both values fall back to "" when nothing is stored, and they are then sent as-is in
		// request bodies and headers.
		masterId = PrefUtils.getString(getApplication(), "is_masterid_atpresent", "");
		token = PrefUtils.getString(getApplication(), "is_user_token", "");
		msgReceiver = new MsgReceiver();
		IntentFilter intentFilter = new IntentFilter(); 
		intentFilter.addAction("com.example.communication.RECEIVER");
		// Registered here and unregistered in onDestroy; the two calls must stay paired.
		registerReceiver(msgReceiver, intentFilter); 
		
		getDMFT=new GetDeviceMessageForType();
		
		Intent intent3=getIntent();
		// The caller must supply a flag extra. The branch here is chosen by how the flag ends,
		// while settingOnClick2 later compares it exactly to "add" or "update".
		flag=intent3.getStringExtra("flag");
		if(flag.endsWith("add")){
			mac=intent3.getStringExtra("mac");
			master_mac=intent3.getStringExtra("master_mac");
			deviceType=intent3.getStringExtra("type");
			
			To.log("deviceType:"+deviceType+" mac:"+mac);
			
			// The display name and the icon are both derived from the type string, and the icon
			// type starts equal to the device type.
			deviceName=getDMFT.getDeviceNameForType(deviceType);
			
			titleName=deviceName;
			tv_titlename.setText(titleName);
			
			deviceIconType=deviceType;
			tv_switch_name.setText(deviceName);
			
			iv_twokey2_icon.setBackgroundResource(getDMFT.getDeviceIconForType(deviceIconType));
		}else if(flag.endsWith("update")){
			deviceType=intent3.getStringExtra("type");
			deviceId=intent3.getStringExtra("deviceId");
			
			titleName=getDMFT.getDeviceNameForType(deviceType);
			tv_titlename.setText(titleName);

			// Looks up the record by master id, type and device id. If nothing matches, the fields
			// keep their defaults: roomId stays "" and deviceName stays null.
			devices=deviceDao.findOfDeviceId(masterId, deviceType, deviceId);
			if(devices.size()>0){
				deviceName=devices.get(0).getDeviceName();
				roomId=devices.get(0).getRoomId();
				deviceIconType=devices.get(0).getDeviceIconType();
				devId=devices.get(0).getDevid();
				iv_twokey2_icon.setBackgroundResource(getDMFT.geticonTostr(deviceIconType));//图标
				tv_switch_name.setText(deviceName);
				// The room name is shown only when the stored room id still resolves to a room.
				rooms=roomDao.find(roomId);
				if(rooms.size()>0){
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
	
	/** 获取devid */
	public void getDevIdHttp(String masterid,String num,String token){
		HttpUtils httpUtils =new HttpUtils();
		RequestParams params=new RequestParams("UTF-8");
		params.addHeader("token",token);
		params.setContentType("application/x-www-form-urlencoded");// 设置contentType
		try {
			params.setBodyEntity(new StringEntity("master_id="+masterid+"&num="+num,"UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		httpUtils.send(HttpRequest.HttpMethod.POST, GlobalConstants.URL_get_devid, params, new RequestCallBack<String>() {
			
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result=responseInfo.result;
				To.log("getDevIdHttp result:"+result);
				try {
					JSONObject codeObj=new JSONObject(result);
					String code=codeObj.optString("code");
					String msg=codeObj.optString("msg");
					if(code.equals("200")){
						JSONArray jsonarray=codeObj.getJSONArray("data");
						int jsonarrayLength=jsonarray.length();
						for (int i = 0; i < (jsonarrayLength); i++){
							// Each pass overwrites devId, so only the final element survives the
							// loop.
							devId=new StringBuilder(String.valueOf(jsonarray.getInt(i))).toString();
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
	 * Builds a device state query such as {"cmd":"get","type":"<type>","mac":"<mac>"}; on a JSON
	 * error the object may be partly filled.
	 */
	public String getDeviceStateCmd(String deviceType, String mac) {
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
	 * 根据类型发送不同的zigbeeCMD命令;
	 */
	public void sentZigbeeCMDsHttp(String masterid,String cmd,String master_mac,String token,String device_type){
		HttpUtils httpUtils =new HttpUtils();
		RequestParams params=new RequestParams("UTF-8");
		params.addHeader("token",token);
		params.setContentType("application/x-www-form-urlencoded");// 设置contentType
		try {
			params.setBodyEntity(new StringEntity("master_id="+masterid+"&cmd="+cmd+"&device_type="+device_type,"UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		httpUtils.send(HttpRequest.HttpMethod.POST, GlobalConstants.URL_zigbeeCMDs, params, new RequestCallBack<String>() {
			
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result=responseInfo.result;
				To.tos2(getApplicationContext(), "result:"+result);
				try {
					JSONObject codeObj=new JSONObject(result);
					String code=codeObj.optString("code");
					String msg=codeObj.optString("msg");
					if(code.equals("200")){
						String data=codeObj.optString("data");
						// Parses data only to check that it is a JSON object; if it is not, the
						// JSONException skips the success toast.
						new JSONObject(data);
						To.tos(getApplicationContext(), "发送成功");
					}else{
						To.tos(getApplicationContext(), "zigbee CMD失败"+msg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFailure(HttpException error, String msg) {
				To.tos(getApplicationContext(), "zigbee发送命令网络失败");
			}
		});
	}
	/**
	 * Produces a one-element array holding the current icon and name with order and ch fixed at 1,
	 * for example [{"icon":"x","name":"y","order":1,"ch":1}].
	 */
	public String  jsonStr(){
		JSONArray arrayKeys = new JSONArray();
		JSONObject jsonKeyObject = new JSONObject();
		try {
			jsonKeyObject.put("icon", deviceIconType);
			jsonKeyObject.put("name",deviceName);
			jsonKeyObject.put("order", 1);
			jsonKeyObject.put("ch", 1);
			arrayKeys.put(jsonKeyObject);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		To.log("setting json："+arrayKeys.toString());
		return arrayKeys.toString();
	}
	
	/**
	 * Uses the token field, not a parameter. Only name is URL-encoded, so a Chinese or spaced name
	 * survives the form body while the other values are concatenated raw.
	 */
	public void addZsensorHttp(String masterId,String name,String master_mac,String mac,String icon,String room_id){
		HttpUtils httpUtils =new HttpUtils();
		RequestParams params=new RequestParams("UTF-8");
		params.addHeader("token",token);
		params.setContentType("application/x-www-form-urlencoded");// 设置contentType
		To.log("master_id="+masterId+"&name="+name+"&room_id="+room_id+"&master_mac="+master_mac+"&mac="+mac+"&icon="+icon);
		try {
			params.setBodyEntity(new StringEntity("master_id="+masterId+"&name="+URLEncoder.encode(String.valueOf(name), "UTF-8")+"&room_id="+room_id+"&master_mac="+master_mac+"&mac="+mac+"&icon="+icon,"UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		httpUtils.send(HttpRequest.HttpMethod.POST, GlobalConstants.URL_add_lock_device, params, new RequestCallBack<String>() {
			
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result=responseInfo.result;
				To.log("result:"+result);
				// If the reply is not JSON, dataObj would stay null, so the handler reports
				// failure, hides the wait popup and returns before optString is reached.
				JSONObject dataObj = null;
				try {
					dataObj = new JSONObject(result);
				} catch (JSONException e) {
					e.printStackTrace();
					To.tos(AddZigbeeDoorLockActivity.this, "门锁添加失败");
					mPopupWindow.dismiss();
					return;
				}
				String code = dataObj.optString("code");
				String msg = dataObj.optString("msg");
				if (code.equals("200")) {
					To.tos(getApplication(), "门锁设备添加已保存！");
					// The popup stays up here; the three-argument sentZigbeeCMDsHttp closes the
					// screen when the sync command fails.
					sentZigbeeCMDsHttp(masterId, sendCMDedit(),deviceType);
					
					//更新开关和设备列表
					GetAllDataOfHttp getAllDataOfHttp=new GetAllDataOfHttp(AddZigbeeDoorLockActivity.this);
					// Refreshes the cached device and shortcut lists so other screens see the new
					// lock.
					getAllDataOfHttp.getDeviceAndDeviceShorkcatListData("ADD-UPDATA-DEVICE");
				} else {
					To.tos(AddZigbeeDoorLockActivity.this, "门锁添加失败 "+msg);
					mPopupWindow.dismiss();
				}
			}
			
			@Override
			public void onFailure(HttpException error, String msg) {
				To.tos(AddZigbeeDoorLockActivity.this, "门锁添加网络失败");
				mPopupWindow.dismiss();
			}
		});
	}
	/**
	 * device_id and room_id pass through To.strNumToIntNum, and name is URL-encoded.
	 */
	public void editZsensorHttp(String masterId,String deviceId,String name,String room_id,String icon){
		HttpUtils httpUtils =new HttpUtils();
		RequestParams params=new RequestParams("UTF-8");
		params.addHeader("token",token);
		params.setContentType("application/x-www-form-urlencoded");// 设置contentType
		try {
			// device_id and room_id go through To.strNumToIntNum, name is URL-encoded, and
			// master_id is sent as it is.
			params.setBodyEntity(new StringEntity("master_id="+masterId+"&device_id="+To.strNumToIntNum(deviceId)+"&name="+URLEncoder.encode(String.valueOf(name), "UTF-8")+"&room_id="+To.strNumToIntNum(room_id)+"&icon="+icon,"UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		httpUtils.send(HttpRequest.HttpMethod.POST, GlobalConstants.URL_edit_lock_device, params, new RequestCallBack<String>() {
			
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result=responseInfo.result;
				To.log("修改传感器 result:"+result);
				JSONObject dataObj = null;
				try {
					dataObj = new JSONObject(result);
				} catch (JSONException e) {
					e.printStackTrace();
					To.tos(AddZigbeeDoorLockActivity.this, "门锁修改失败");
					mPopupWindow.dismiss();
					return;
				}
				String code = dataObj.optString("code");
				String msg = dataObj.optString("msg");
				if (code.equals("200")) {
					To.tos(getApplication(), "门锁修改成功");

					//更新传感器列表
					GetAllDataOfHttp getAllDataOfHttp1=new GetAllDataOfHttp(AddZigbeeDoorLockActivity.this);
					getAllDataOfHttp1.getDeviceAndDeviceShorkcatListData("ADD-UPDATA-DEVICE");
					
					mPopupWindow.dismiss();
					
					// Result 1001 tells the calling screen the edit succeeded before this screen
					// finishes.
					Intent intent=new Intent();
					setResult(1001,intent);
					finish();
				} else {
					To.tos(AddZigbeeDoorLockActivity.this, "门锁修改失败 "+msg);
					mPopupWindow.dismiss();
				}
			}
			
			@Override
			public void onFailure(HttpException error, String msg) {
				To.tos(AddZigbeeDoorLockActivity.this, "门锁修改网络失败");
				mPopupWindow.dismiss();
			}
		});
	}
	
	/**
	 * 同步数据命令
	 */
	private String sendCMDedit() {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("cmd", "door_lock_sync_data");
			jsonObject.put("type", 25911);
			jsonObject.put("mac", mac);
			jsonObject.put("master_mac", master_mac);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String data = jsonObject.toString();
		To.log("同步数据命令:"+data);
		return data;
	}
	/**
	 * Same endpoint as the five-argument overload, but master_id goes through To.strNumToIntNum
	 * and master_mac is not taken. A non-200 code, a JSON error and a network failure all hide the
	 * popup and finish with result 1001.
	 */
	public void sentZigbeeCMDsHttp(String masterid, String cmd,String device_type){
		HttpUtils httpUtils =new HttpUtils();
		RequestParams params=new RequestParams("UTF-8");
		params.addHeader("token",token);
		params.setContentType("application/x-www-form-urlencoded");// 设置contentType
		try {
			params.setBodyEntity(new StringEntity("master_id="+To.strNumToIntNum(masterid)+"&cmd="+cmd+"&device_type="+device_type,"UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		httpUtils.send(HttpRequest.HttpMethod.POST, GlobalConstants.URL_zigbeeCMDs, params, new RequestCallBack<String>() {
			
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result=responseInfo.result;
				To.tos2(getApplicationContext(), "result:"+result);
				try {
					JSONObject codeObj=new JSONObject(result);
					String code=codeObj.optString("code");
					String msg=codeObj.optString("msg");
					if(code.equals("200")){
						To.tos(getApplicationContext(), "正在同步。。。请勿操作门锁！");
						// A new Timer is made per accepted command and cancels itself inside its
						// task, so its thread ends after the one run.
						final Timer timer = new Timer();
						TimerTask task = new TimerTask() {  
						    @Override
							public void run() {  
						    	// This runs on the Timer's background thread, not the UI thread,
						    	// and launches the dialog from there.
						    	Intent intent=new Intent();
						    	intent.setClass(AddZigbeeDoorLockActivity.this, DialogOneBtnActivity.class);
				        		intent.putExtra("flag", "");
				        		intent.putExtra("title", "添加成功");
				        		intent.putExtra("content", "请返回到家居界面查看！");
				        		intent.putExtra("btn", "确定");
				        		startActivityForResult(intent, 7000);
				        		timer.cancel();
						    }  
						};
						
						//六秒后启动任务  
						// This fires once, 6000 ms after the command is accepted, on the Timer's
						// own thread. It opens the dialog with request 7000, whose 1001 result
						// closes this screen.
						timer.schedule(task, 6000);
					}else{
						mPopupWindow.dismiss();
						Intent intent=new Intent();
						setResult(1001,intent);
						finish();
						
						// Matches the server's exact message text. Only that message also starts
						// ExitAgainLogin, after this screen has already been finished.
						if(msg.equals("账号或者token无效，请重新登入")){//登录超时，请重登录
							Intent intent1=new Intent();
			        		intent1.setClass(getApplicationContext(), ExitAgainLogin.class);
							startActivity(intent1);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					mPopupWindow.dismiss();
					Intent intent=new Intent();
					setResult(1001,intent);
					finish();
				}
			}
			
			@Override
			public void onFailure(HttpException error, String msg) {
				mPopupWindow.dismiss();
				Intent intent=new Intent();
				setResult(1001,intent);
				finish();
			}
		});
	}
	
	/**
	 * Saving needs a room in both modes. Add shows the wait popup and calls addZsensorHttp; update
	 * calls editZsensorHttp without showing it.
	 */
	public void settingOnClick2(View v){
		if(roomId.equals("")){
			To.tos(getApplicationContext(), "请先设置房间！");
		}else{
			// Exact comparison, so a flag that only ends with "add" or "update" passes onCreate
			// but saves nothing here.
			if(flag.equals("add")){
				mPopupWindow.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);// 居中显示
				
				addZsensorHttp(masterId,deviceName,master_mac,mac,deviceIconType,roomId);
			}else if(flag.equals("update")){
				editZsensorHttp(masterId,deviceId,deviceName,roomId,deviceIconType);
			}
		}
	}
	
	/**
	 * Request 1000 is answered in onActivityResult, which accepts the returned name only with
	 * result 1001.
	 */
	public void switchNameOnClick(View v){
		Intent intent=new Intent();
		intent.setClass(this, NameDialogActivity.class);
		intent.putExtra("title", "设备名称");
		intent.putExtra("name", deviceName);
		startActivityForResult(intent, 1000);
	}
	/**
	 * Request 3000; a 1001 result supplies both areaName and areaId, and areaId becomes roomId,
	 * which unlocks saving.
	 */
	public void areaNameOnclock(View v){
		Intent intent=new Intent();
		intent.setClass(this, AreaListActivity.class);
		startActivityForResult(intent, 3000);
	}
	/**
	 * Request 4000 with flag "sensor"; the picker's reply replaces both the icon and the device
	 * name.
	 */
	public void iconOnClick(View v){
		Intent intent=new Intent();
		intent.setClass(this, RFSensorIconGridViewActivity.class);
		intent.putExtra("flag", "sensor");
		startActivityForResult(intent, 4000);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode==1000&&resultCode==1001){
			deviceName=data.getStringExtra("name");
			tv_switch_name.setText(deviceName);
		}else if(requestCode==3000&&resultCode==1001){
			areaName=data.getStringExtra("areaName");
			roomId=data.getStringExtra("areaId");
			tv_area_name.setText(areaName);
		}else if(requestCode==4000&&resultCode==1001){
			// Choosing an icon overwrites any name set earlier through the name dialog with the
			// icon's iconName.
			deviceIconType=data.getStringExtra("areaIcon");
			iv_twokey2_icon.setBackgroundResource(getDMFT.geticonTostr(deviceIconType));
			deviceName=data.getStringExtra("iconName");
			tv_switch_name.setText(deviceName);
		}else if(requestCode==7000&&resultCode==1001){//添加成功后，提示返回到家居界面查看
			Intent intent=new Intent();
			setResult(1001,intent);
			finish();
		}
	}
	/**
	 * Finishes without setResult, so the caller gets the default cancelled result rather than
	 * 1001.
	 */
	public void back(View v){
		this.finish();
	}
	
	/**
	 * Listens on the app's "com.example.communication.RECEIVER" action and logs the flag extra of
	 * each broadcast it gets.
	 */
	public class MsgReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String flag = intent.getStringExtra("flag");
			To.log("AddZigbeeSensorActivity里的广播接收着："+flag);
			if(!flag.equals("EditDevice-MainHomeFragment-s")){
				flag.equals("EditDevice-MainHomeFragment-f");
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Matches the registerReceiver call in onCreate so the receiver does not outlive the
		// activity.
		unregisterReceiver(msgReceiver);
	}
}
