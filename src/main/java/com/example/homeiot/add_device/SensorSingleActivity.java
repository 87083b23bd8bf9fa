/*
 * Drives the screen for adding an RF sensor to the current master, or for showing a stored one. In
 * add mode it builds a fresh devId and, on a tap of the learn row, posts an "add" JSON command; a
 * 200 reply opens a learn dialog whose result (request 5000) supplies the learned DEVID and sets
 * flagLearn to 2. Name, room and icon are filled in from child screens through onActivityResult.
 * settingOnClick2 checks that these are set, then posts the device record, and on success
 * broadcasts a list refresh and closes both this screen and the device list screen. Update mode
 * only loads and displays stored values.
 */
package com.example.homeiot.add_device;

import android.app.Activity;
import android.content.Intent;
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
import com.example.homeiot.R;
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
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class SensorSingleActivity extends Activity{
	/**
	 * Default 1, replaced in onCreate by the stored "is_version" value when one exists.
	 */
	private int version = 1;
	LinearLayout ly_twokey2;
	TextView tv_area_name,tv_switch_name,tv_learn,tv_learn_explain;
	ImageView iv_twokey2_icon;	
	
	String switchName ="传感器";
	/**
	 * Tapping the learn row sends the command only while this is 0. onActivityResult sets it to 2
	 * once a learned DEVID arrives, and settingOnClick2 refuses to save in add mode while it is
	 * still 0.
	 */
	int flagLearn = 0;//学习按钮 0：未初始化， 1：学习中，2：学习成功
	String areaName;
	/**
	 * roomId and deviceIconType start empty, so settingOnClick2 rejects saving until an area and
	 * an icon are picked or loaded.
	 */
	String roomId = "";
	String deviceId; 
	String deviceName;
	/**
	 * This default type is what add mode saves; update mode replaces it with the "type" extra.
	 */
	String deviceType="5";
	String deviceIconType="";
	/**
	 * Learned id returned by the learn dialog; this value, not devId, is sent as devid when the
	 * device is saved.
	 */
	private String DEVIDnew;
	
	private  String onenetMasterIdAtPresent ;
	private RoomDao roomDao;
	private DeviceDao deviceDao;
	private List<Room> rooms;
	private List<Device> devices;
	
	private getTime getTime_2  ;
	/**
	 * Set only in add mode; it is the DEVID in the learn command and is passed to the learn
	 * dialog.
	 */
	private String devId;
	private String flag;
	
	private GetDeviceMessageForType getIconToStr;
	private PopupWindow mPopupWindow;
	private Thread mThread = null;
	private Intent intent1 = new Intent("com.example.communication.RECEIVER");
	private Intent intent2 = new Intent("com.example.communication.RECEIVER2");
	private String cmd_uuid ;
	private String token;
	String masterId;
	private View popupView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 透明状态栏
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        setContentView(R.layout.activity_sensor_single);
		findView();
			
		
		version = PrefUtils.getInt(getApplicationContext(), "is_version", version);
		
		//创建Popupwindow
		popupView = getLayoutInflater().inflate(R.layout.wait_dialog,null);
		// The last argument makes the popup focusable. It is shown while saving and dismissed in
		// every save callback outcome.
		mPopupWindow = new PopupWindow(popupView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
		
		roomDao = new RoomDao(this);
		deviceDao = new DeviceDao(this);	
		onenetMasterIdAtPresent = PrefUtils.getString(getApplication(), "is_onenetmasterid_atpresent", "");
		masterId  = PrefUtils.getString(getApplication(), "is_masterid_atpresent" ,"");
		token=PrefUtils.getString(getApplication(), "is_user_token", "");
		
		getIconToStr = new GetDeviceMessageForType();
		
		Intent intent = getIntent();
		flag = intent.getStringExtra("flag");
		// The "flag" extra must be present, since endsWith on a null string throws.
		if(flag.endsWith("add")){
			getTime_2 = new getTime();
			devId  = getTime.getTimeStampe();
			// The new id is the master id followed by the timestamp string, e.g. master "M1" and
			// stamp "123" give "M1123".
			devId = masterId+devId;
			
			To.tos2(getApplicationContext(), "传感器 新devId:"+devId);
			
		}else if(flag.endsWith("update")){
			deviceId = intent.getStringExtra("deviceId");
			deviceType = intent.getStringExtra("type");
			// Only the first match is used. If nothing matches, the name, room and icon keep their
			// defaults, and saving then asks for parameters.
			devices = deviceDao.findOfDeviceId(masterId, deviceType, deviceId);
			if(devices.size()>0){
				switchName = devices.get(0).getDeviceName();
				roomId = devices.get(0).getRoomId();
				deviceIconType = devices.get(0).getDeviceIconType();
				iv_twokey2_icon.setBackgroundResource(getIconToStr.geticonTostr(deviceIconType));
				tv_switch_name.setText(switchName);
				rooms = roomDao.find(roomId);
				// The room name is shown only when the stored roomId still resolves to a room.
				if(rooms.size() > 0){
					tv_area_name.setText(rooms.get(0).getRoomName());
				}
			}
			
		}
		
		
		ly_twokey2.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Behaviour depends on learn state: 0 sends the learn command, 1 does nothing, and
				// 2 only reports that learning already succeeded.
				if(flagLearn ==0){
					JSONObject jsonObject = new JSONObject();  
	  				String cmd;
					try {
						jsonObject.put("CMD", "add");
		  				jsonObject.put("DEV", "door");//门
		  				jsonObject.put("DEVID", devId);
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// If a put throws, the trace is printed and the partly filled object is still
					// sent.
					cmd = jsonObject.toString();
					sentCMDsHttp(masterId, cmd, token);							
				}else if(flagLearn ==1){
					
				}else if(flagLearn ==2){
					To.tos(getApplicationContext(), "已学习成功");
				}
				
				
			}
		});

	}
	
/**
 * Posts a form body holding master_id and the raw JSON cmd, with the user token as a header. A
 * reply whose code is "200" opens the learn dialog under request 5000, and onActivityResult
 * completes the flow.
 */
public void sentCMDsHttp(String masterid, String cmd, String token){
		
		HttpUtils utils = new HttpUtils();
		RequestParams params = new RequestParams("UTF-8");
		params.addHeader("token", token);
		params.setContentType("application/x-www-form-urlencoded");
		try {
			params.setBodyEntity(new StringEntity("master_id="+masterid+"&cmd="+cmd, "UTF-8"));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		utils.send(HttpMethod.POST, GlobalConstants.URL_CMDs, params, new RequestCallBack<String>() {
			
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				To.log("result:"+result);
				JSONObject codeObj;
				try {
					codeObj = new JSONObject(result);
					String code = codeObj.optString("code");
					String msg = codeObj.optString("msg");
					
					// optString returns "" for a missing code, so a reply without one counts as a
					// failure. A reply that is not JSON only prints a trace and shows nothing.
					if(code.equals("200")){
						Intent intent = new Intent();
		            	intent.setClass(SensorSingleActivity.this, LearnExplainDialogActivity.class);
		            	intent.putExtra("DEVID", devId);
		            	startActivityForResult(intent, 5000);
						
					}else{
						To.tos(getApplicationContext(), "CMD失败");
					}
					
					
				} catch (JSONException e) {
					e.printStackTrace();
				}			
			}
			
			@Override
			public void onFailure(HttpException error, String msg) {
				To.tos(getApplicationContext(), "发送命令网络失败");				
			}
		});
	}

	/**
	 * Saves the learned sensor. Only name, devid and setting are URL-encoded; the other fields go
	 * into the body as given. The request goes to URL_add_devices; URL_add_sensor is only logged.
	 */
	public void addRFsensorHttp(String token, String masterId, String name,
			String devid, String icon, String type, String room_id,
			String jsonsetting) {
		To.log(GlobalConstants.URL_add_sensor);
		HttpUtils http = new HttpUtils();
		com.lidroid.xutils.http.RequestParams params = new com.lidroid.xutils.http.RequestParams(
				"UTF-8");
		params.addHeader("token", token);
		params.setContentType("application/x-www-form-urlencoded");
		try {
			params.setBodyEntity(new StringEntity(
					"master_id=" + masterId + "&name=" + URLEncoder.encode(name, "UTF-8") + "&type="
					+ type + "&room_id=" + room_id + "&devid=" + URLEncoder.encode(devid, "UTF-8")
					+ "&icon=" + icon + "&setting=" + URLEncoder.encode(jsonsetting, "UTF-8"), "UTF-8"));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		http.send(HttpRequest.HttpMethod.POST,
				GlobalConstants.URL_add_devices, params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						To.log("result:" + result);
						JSONObject dataObj = null;
						try {
							dataObj = new JSONObject(result);
						} catch (JSONException e) {
							e.printStackTrace();
						}

						// dataObj stays null when the reply is not valid JSON, so it takes the
						// failure branch.
						if(dataObj != null && dataObj.optString("code").equals("200")){
							To.tos(getApplication(), "射频传感器设备添加已保存！");
							deviceId = dataObj.optString("deviceId");
							
							mPopupWindow.dismiss();
							// Receivers of this action get flag "updeDate" as the signal to reload
							// the device list.
							intent1.putExtra("flag", "updeDate");//更新列表页面
							sendBroadcast(intent1);
							// Finishing the list screen and then this one returns the user past
							// both.
							AddDevicesListActivity.AddDevicesListActivity_instance.finish();
							
							finish();
							
						}else{
							To.tos(SensorSingleActivity.this, "射频传感器保存失败");
							mPopupWindow.dismiss();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						To.tos(SensorSingleActivity.this, "射频传感器保存网络失败");
						mPopupWindow.dismiss();
					}
				});
	}
	
	private void findView() {
		ly_twokey2 = (LinearLayout) findViewById(R.id.ly_twokey2);
		tv_area_name = (TextView) findViewById(R.id.tv_area_name);
		tv_switch_name = (TextView) findViewById(R.id.tv_switch_name1);
		iv_twokey2_icon = (ImageView) findViewById(R.id.iv_twokey2_icon);
		tv_learn = (TextView) findViewById(R.id.tv_learn);
		tv_learn_explain = (TextView) findViewById(R.id.tv_learn_explain);
	}
	public void settingOnClick2(View view){
		// All three must be non-empty. In update mode they come from the stored device record.
		if(switchName.equals("")||roomId.equals("")||deviceIconType.equals("")){
			To.tos(getApplicationContext(), "请先设置参数！");
		}else{
			if(flagLearn ==0&&flag.equals("add")){
				To.tos(getApplicationContext(), "请先学习传感器！");
			}else {
				if(flag.equals("add")){
					mPopupWindow.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
					deviceName = switchName;
					// The device name is the current switchName, and the setting is sent empty.
					addRFsensorHttp(token, masterId, deviceName, DEVIDnew, deviceIconType, deviceType, roomId, "");
				}else if(flag.equals("update")){
					To.tos(getApplicationContext(), "暂未开发！");
				}
				
					
			}
		}
		
		
	}
	public void switchNameOnClick(View view){
		Intent intent = new Intent();
    	intent.setClass(this, NameDialogActivity.class);
    	intent.putExtra("title", "设备名称");
    	intent.putExtra("name", switchName);
    	startActivityForResult(intent, 1000);
	}
		
	public void areaNameOnclock(View view){
		Intent intent = new Intent();
    	intent.setClass(this, AreaListActivity.class);
    	startActivityForResult(intent, 3000);
	}
	public void iconOnClick(View view){
		Intent intent = new Intent();
    	intent.setClass(this, RFSensorIconGridViewActivity.class);
    	intent.putExtra("flag", "sensor");
    	startActivityForResult(intent, 4000);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		//单控设备名称
		if(requestCode==1000&&resultCode==1001){
			switchName = data.getStringExtra("name");
			tv_switch_name.setText(switchName);
		}else if(requestCode==3000&&resultCode==1001){
			//设备区域
			areaName = data.getStringExtra("areaName");
			roomId = data.getStringExtra("areaId");
			tv_area_name.setText(areaName);
		}else if(requestCode==4000&&resultCode==1001){
			//设备图标
			deviceIconType = data.getStringExtra("areaIcon");
			iv_twokey2_icon.setBackgroundResource(getIconToStr.geticonTostr(deviceIconType));
			
			// Picking an icon also replaces the device name with the icon's name, overwriting a
			// name chosen earlier.
			switchName = data.getStringExtra("iconName");
			tv_switch_name.setText(switchName);
			
		}else if(requestCode==5000&&resultCode==1001){
			//学习返回devid
			DEVIDnew = data.getStringExtra("name");
			//新devId，标记学习成功
			if(!DEVIDnew.equals("")){
				tv_learn.setText("学习成功");
				flagLearn = 2;
			}
		}
	}
	
	
	public void back(View view){
		finish();
	}
}
