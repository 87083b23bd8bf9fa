/*
 * Lets the user add a new Zigbee sensor or edit an existing one, then saves it to the server. The
 * launching intent's "flag" picks the mode. In add mode it reads the MAC, master MAC and type, and
 * asks the server for a device id. In update mode it loads the stored name, room, icon and devid
 * through DeviceDao and RoomDao. Name, room and icon are changed in child activities, whose 1001
 * results onActivityResult copies into fields. settingOnClick2 then posts an add or edit form
 * carrying jsonStr settings, and on success refreshes the device lists and closes with result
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

public class AddZigbeeSensorActivity extends Activity{

	LinearLayout ly_twokey2;
	TextView tv_area_name;
	TextView tv_titlename;
	TextView tv_switch_name;
	ImageView iv_twokey2_icon;
	TextView tv_state;
	TextView tv_learn_explain;
	
	/**
	 * Local databases, read only in update mode to refill the stored device and its room name.
	 */
	private RoomDao roomDao;
	private DeviceDao deviceDao;
	
	/**
	 * Wait dialog shown before the add request; the add and edit callbacks dismiss it in both
	 * their success and failure branches.
	 */
	private View popupView;
	private PopupWindow mPopupWindow;
	
	/**
	 * Current gateway id from preferences key "is_masterid_atpresent". It is sent as master_id and
	 * also keys the DeviceDao lookup.
	 */
	String masterId;
	private String token;
	
	private MsgReceiver msgReceiver;
	/**
	 * Mode taken from the launch intent's "flag" extra, compared with "add" and "update" here and
	 * in settingOnClick2.
	 */
	private String flag;
	
	private int version = 1;
	
	String titleName = "";
	private GetDeviceMessageForType getDMFT;
	
	private List<Room> rooms;
	private List<Device> devices;
	
	/**
	 * Empty means no room chosen, and settingOnClick2 refuses to save while it stays empty. It is
	 * filled from the stored device or from the area picker result.
	 */
	String roomId = "";
	String deviceType = "";
	String deviceName;
	String areaName;
	/**
	 * In add mode this holds the device type string itself; later it holds the "areaIcon" key
	 * returned by the icon picker.
	 */
	String deviceIconType = "";
	/**
	 * Server record id used as device_id when editing; devId below is the separate devid sent when
	 * adding.
	 */
	String deviceId;
	
	private Thread mThread = null;
	private String cmd_uuid;
	private Intent intent1 = new Intent("com.example.communication.RECEIVER");
	private String mac;
	private String master_mac;
	private String devId;
	
	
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

		version = PrefUtils.getInt(getApplicationContext(), "is_version", version);
			
		// Inflated once and reused; the last constructor argument makes the popup focusable, so it
		// takes input while a request runs.
		popupView = getLayoutInflater().inflate(R.layout.wait_dialog, null);
		mPopupWindow = new PopupWindow(popupView, LayoutParams.FILL_PARENT,
					LayoutParams.WRAP_CONTENT, true);
		
		
		roomDao = new RoomDao(this);// 房间列表数据库
		deviceDao = new DeviceDao(this);// 设备列表数据库
		
		// Both values default to "" when unset, and the token is sent as the "token" header on
		// every request here.
		masterId =PrefUtils.getString(getApplication(), "is_masterid_atpresent", "");
		token = PrefUtils.getString(getApplication(), "is_user_token", "");
		
		// 注册广播接收
		msgReceiver = new MsgReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.example.communication.RECEIVER");
		// Registered for the life of the screen; onDestroy unregisters it, and the two calls must
		// stay paired.
		registerReceiver(msgReceiver, intentFilter);
				
		getDMFT = new GetDeviceMessageForType();
		
		Intent intent = getIntent();
		flag = intent.getStringExtra("flag");
		
		// The launching intent must carry "flag"; its suffix selects the add or update branch.
		if(flag.endsWith("add"))
		{
			mac = intent.getStringExtra("mac");
			master_mac = intent.getStringExtra("master_mac");
			deviceType=intent.getStringExtra("type");
			To.log("deviceType:"+deviceType +" mac:"+mac);
			deviceName=getDMFT.getDeviceNameForType(deviceType);
			titleName = deviceName;
			tv_titlename.setText(titleName);
			
			deviceIconType = deviceType;
			tv_switch_name.setText(deviceName);
			iv_twokey2_icon.setBackgroundResource(getDMFT.getDeviceIconForType(deviceIconType));

			//获取devid
			getDevIdHttp(masterId,"1",token);
		}
		else if(flag.endsWith("update"))
		{
			
			deviceType=intent.getStringExtra("type");
			deviceId = intent.getStringExtra("deviceId");
			
			titleName=getDMFT.getDeviceNameForType(deviceType);
			titleName = titleName;
			tv_titlename.setText(titleName);
			
			//读取数据库查询名称、area、图标
			devices = deviceDao.findOfDeviceId(masterId, deviceType, deviceId);
			if(devices.size()>0)
			{
				deviceName = devices.get(0).getDeviceName();
				roomId = devices.get(0).getRoomId();//房间ID
				deviceIconType = devices.get(0).getDeviceIconType();
				devId = devices.get(0).getDevid();
			
				// Update mode resolves the stored icon key with geticonTostr, whereas add mode
				// maps the device type with getDeviceIconForType.
				iv_twokey2_icon.setBackgroundResource(getDMFT.geticonTostr(deviceIconType));
				tv_switch_name.setText(deviceName);//设备
				
				rooms= roomDao.find(roomId);
				// The room name is shown only if a room row exists for the stored roomId.
				if(rooms.size()>0)
				{
					tv_area_name.setText(rooms.get(0).getRoomName());
				}
			}
		}
		
		ly_twokey2.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
		
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Matches the registerReceiver call in onCreate.
		unregisterReceiver(msgReceiver);
	}

	/**
	 * Posts master_id and num as a form and stores the returned id in devId. On code "200" the
	 * loop overwrites devId for each element of "data", so it ends with the last one: data [57,
	 * 58] gives "58". An empty array leaves devId unchanged.
	 */
	public void getDevIdHttp(String masterid,String num,String token)
	{
		HttpUtils utils = new HttpUtils();
		RequestParams params = new RequestParams("UTF-8");

		// Post参数传递
		params.addHeader("token", token);// 设置TOKEN
		params.setContentType("application/x-www-form-urlencoded");// 传递类型
		
		// 添加数据
		try
		{
			// Values are concatenated without URL encoding, so they are sent exactly as passed.
			params.setBodyEntity(new StringEntity("master_id="+masterid+"&num="+num, "UTF-8"));
		}catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}
		
		
		utils.send(HttpMethod.POST,GlobalConstants.URL_get_devid,
				params,new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						
						String result = responseInfo.result;
						To.log("getDevIdHttp result:"+result);
						JSONObject codeObj;
						try {
							
							codeObj = new JSONObject(result);
							
							String code = codeObj.optString("code");
							
							String dataArray = codeObj.optString("msg");
							
							// optString returns "" when "code" is absent, so a reply without a
							// code takes the failure toast.
							if(code.equals("200"))
							{
								JSONArray jsonarray = (codeObj.getJSONArray("data"));
								int jsonarrayLength= jsonarray.length();
								
								for(int i=0;i<jsonarrayLength;i++)
								{
									devId = jsonarray.getInt(i)+"";
									To.log("devId:"+devId);
								}
							
							}
							else
							{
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
	 * Builds a state query such as {"cmd":"get","type":"<type>","mac":"<mac>"} as a JSON string.
	 */
	public String getDeviceStateCmd(String deviceType,String mac)
	{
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
	
	//ZIGBEE设备发送指令
		public void sentZigbeeCMDsHttp(String masterid,String cmd,String token,String device_type)
		{
			HttpUtils utils = new HttpUtils();
			RequestParams params = new RequestParams("UTF-8");

			// Post参数传递
			params.addHeader("token", token);// 设置TOKEN
			params.setContentType("application/x-www-form-urlencoded");// 传递类型
			
			// 添加数据
			try
			{
				params.setBodyEntity(new StringEntity("master_id="+masterid+"&cmd="+cmd+"&device_type="+device_type, "UTF-8"));
			}catch (UnsupportedEncodingException e)
			{
				e.printStackTrace();
			}
			
			utils.send(HttpMethod.POST,GlobalConstants.URL_zigbeeCMDs,
					params,new RequestCallBack<String>() {

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							
							String result = responseInfo.result;
							To.tos2(getApplicationContext(),"result:"+result);
							
							JSONObject codeObj;
							try {
								
								codeObj = new JSONObject(result);
								
								String code = codeObj.optString("code");
								
								String data = codeObj.optString("msg");
								
								// On "200", "data" must parse as a JSON object. Otherwise the
								// JSONException is caught and no success toast is shown.
								if(code.equals("200"))
								{
									String dataArray = codeObj.optString("data");
								
									JSONObject arrayobj=new JSONObject(dataArray);
		
									To.tos(getApplicationContext(), "发送成功");
								}
								else
								{
									To.tos(getApplicationContext(), "zigbee CMD失败");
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
		 * Builds the "setting" JSON array of channel entries sharing the current icon and name.
		 * Type "25711" gets two entries (order/ch 1 with status 26, order/ch 2 with status 54);
		 * any other type gets one entry with status 0, e.g.
		 * [{"icon":"x","name":"y","order":1,"ch":1,"status":0}].
		 */
		public String jsonStr()
		{
			JSONArray arrayKeys = new JSONArray();
			
			JSONObject jsonKeyObject = new JSONObject();
			
			try {
				//1
				if(deviceType.equals("25711"))
				{
					jsonKeyObject.put("icon", deviceIconType);
					jsonKeyObject.put("name", deviceName);
					jsonKeyObject.put("order", 1);
					jsonKeyObject.put("ch", 1);
					jsonKeyObject.put("status", 26);
					
					arrayKeys.put(jsonKeyObject);
					
					//2
					JSONObject jsonKeyObject1 = new JSONObject();
					jsonKeyObject1.put("icon", deviceIconType);
					jsonKeyObject1.put("name", deviceName);
					jsonKeyObject1.put("order", 2);
					jsonKeyObject1.put("ch", 2);
					jsonKeyObject1.put("status", 54);
					
					arrayKeys.put(jsonKeyObject1);
				}
				else
				{
					jsonKeyObject.put("icon", deviceIconType);
					jsonKeyObject.put("name", deviceName);
					jsonKeyObject.put("order", 1);
					jsonKeyObject.put("ch", 1);
					jsonKeyObject.put("status", 0);
					
					arrayKeys.put(jsonKeyObject);
				}
			
			} catch (JSONException e) {
				e.printStackTrace();
			}
			To.log("setting json："+arrayKeys.toString());
			return arrayKeys.toString();
		}
		
	
		
		//App和服务器交互
		public void addZsensorHttp(String masterId,String name,String devid,String master_mac,String mac,String icon,String type,String room_id,String jsonsetting)
		{
			HttpUtils utils = new HttpUtils();
			RequestParams params = new RequestParams("UTF-8");

			// Post参数传递
			params.addHeader("token", token);// 设置TOKEN
			params.setContentType("application/x-www-form-urlencoded");// 传递类型
			
			// 添加数据
			try
			{
				params.setBodyEntity(new StringEntity("master_id="+masterId+
						"&name="+URLEncoder.encode(String.valueOf(name), "UTF-8")+
						"&devid="+devid+
						"&type="+type+
						"&room_id="+room_id+
						"&master_mac="+master_mac+
						"&mac="+mac+
						"&icon="+icon+
						"&setting="+URLEncoder.encode(String.valueOf(jsonsetting), "UTF-8"), "UTF-8"));
			}catch (UnsupportedEncodingException e)
			{
				e.printStackTrace();
			}
			
			utils.send(HttpMethod.POST,GlobalConstants.URL_add_devices,
					params,new RequestCallBack<String>() {

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							
							String result = responseInfo.result;
							To.log("设备添加result:"+result);
							// A reply that is not JSON shows the failure toast and closes the wait
							// dialog, then returns before the code check.
							JSONObject dataObj = null;
							try {
								dataObj = new JSONObject(result);
							} catch (JSONException e) {
								e.printStackTrace();
								To.tos(AddZigbeeSensorActivity.this, "设备保存失败");
								mPopupWindow.dismiss();
								return;
							}
							String code = dataObj.optString("code");
							String msg = dataObj.optString("msg");
							
							if(code.equals("200"))
							{
								To.tos(getApplication(), "设备添加已保存！");
								
								// Refreshes the device and shortcut lists from the server so the
								// new sensor appears elsewhere, then closes the wait dialog.
								new GetAllDataOfHttp(AddZigbeeSensorActivity.this).getDeviceAndDeviceShorkcatListData("ADD-UPDATA-DEVICE");
								mPopupWindow.dismiss();
								
								Intent intent = new Intent();
								intent.setClass(AddZigbeeSensorActivity.this, DialogOneBtnActivity.class);
								intent.putExtra("flag", "");
								intent.putExtra("title", "添加成功");
								intent.putExtra("content", "请返回到家居界面查看！");
								intent.putExtra("btn", "确定");
								// Request 7000 is handled in onActivityResult: if the dialog
								// returns 1001, this screen also returns 1001 and finishes.
								startActivityForResult(intent, 7000);
							}
							else
							{
								To.tos(AddZigbeeSensorActivity.this, "设备保存失败 " +msg);
								mPopupWindow.dismiss();
							}
							
							
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							To.tos(AddZigbeeSensorActivity.this, "设备保存网络失败");
							mPopupWindow.dismiss();
						}
					});
		}
		
		//App和服务器交互
				public void editZsensorHttp(String deviceId,String name,String icon,String room_id,String jsonsetting)
				{
					HttpUtils utils = new HttpUtils();
					RequestParams params = new RequestParams("UTF-8");

					// Post参数传递
					params.addHeader("token", token);// 设置TOKEN
					params.setContentType("application/x-www-form-urlencoded");// 传递类型
					
					// 添加数据
					try
					{
						params.setBodyEntity(new StringEntity("device_id="+deviceId+
								"&name="+URLEncoder.encode(String.valueOf(name), "UTF-8")+
								"&room_id="+room_id+
								"&icon="+icon+
								"&setting="+URLEncoder.encode(String.valueOf(jsonsetting), "UTF-8"), "UTF-8"));
					}catch (UnsupportedEncodingException e)
					{
						e.printStackTrace();
					}
					
					utils.send(HttpMethod.POST,GlobalConstants.URL_deit_devices,
							params,new RequestCallBack<String>() {

								@Override
								public void onSuccess(ResponseInfo<String> responseInfo) {
									
									String result = responseInfo.result;
									To.log("修改传感器 result:"+result);
									JSONObject dataObj = null;
									try {
										dataObj = new JSONObject(result);
									} catch (JSONException e) {
										e.printStackTrace();
										// The failure messages here refer to RF sensors although
										// this screen edits Zigbee sensors; the text is shown to
										// the user as is.
										To.tos(AddZigbeeSensorActivity.this, "射频传感器保存失败");
										mPopupWindow.dismiss();
										return;
									}
									String code = dataObj.optString("code");
									String msg = dataObj.optString("msg");
									
									if(code.equals("200"))
									{
										To.tos(getApplication(), "设备修改成功");
										
										new GetAllDataOfHttp(AddZigbeeSensorActivity.this).getDeviceAndDeviceShorkcatListData("ADD-UPDATA-DEVICE");
										mPopupWindow.dismiss();
										Intent intent = new Intent();
										setResult(1001, intent);
										finish();
									}
									else
									{
										To.tos(AddZigbeeSensorActivity.this, "射频传感器保存失败 " +msg);
										mPopupWindow.dismiss();
									}
									
									
								}

								@Override
								public void onFailure(HttpException error, String msg) {
									To.tos(AddZigbeeSensorActivity.this, "射频传感器保存网络失败");
									mPopupWindow.dismiss();
								}
							});
				}
				
				

	// 设置
	public void settingOnClick2(View view) {
		
		if(roomId.equals(""))
		{
			To.tos(getApplicationContext(), "请先设置房间！");
		}
		else
		{	
			if(flag.equals("add"))//添加
			{
				mPopupWindow.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
				addZsensorHttp(masterId, deviceName, devId, master_mac, mac, deviceIconType, deviceType, roomId, jsonStr());
			}
			else if(flag.equals("update"))//修改
			{
				editZsensorHttp(deviceId, deviceName, deviceIconType, roomId, jsonStr());
			}
		}
	}
	
	// 修改名称
	public void switchNameOnClick(View view) {
		Intent intent = new Intent();
		intent.setClass(this, NameDialogActivity.class);
		intent.putExtra("title", "设备名称");
		intent.putExtra("name", deviceName);
		startActivityForResult(intent, 1000);
	}

	// 修改area
	public void areaNameOnclock(View view) {
		Intent intent = new Intent();
		intent.setClass(this, AreaListActivity.class);
		intent.putExtra("flag", deviceType);
		startActivityForResult(intent, 3000);
	}

	// 选择图标
	public void iconOnClick(View view) {
		Intent intent = new Intent();
		intent.setClass(this, RFSensorIconGridViewActivity.class);
		intent.putExtra("flag", "sensor");
		startActivityForResult(intent, 4000);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == 1000) {
			if (resultCode == 1001) {// 获取名称
				
				deviceName = data.getStringExtra("name");
				tv_switch_name.setText(deviceName);
				
			}
		} else if (requestCode == 3000) {
			if (resultCode == 1001) {// 获取area
				
				areaName = data.getStringExtra("areaName");
				// Room id and name come back together, so the label and the saved roomId stay
				// consistent.
				roomId = data.getStringExtra("areaId");
				
				tv_area_name.setText(areaName);
			}
		} else if (requestCode == 4000) {
			if (resultCode == 1001) {// 获取图标
				
				deviceIconType = data.getStringExtra("areaIcon");
				iv_twokey2_icon.setBackgroundResource(getDMFT.geticonTostr(deviceIconType));
				
				// The icon picker also returns a name, which replaces any name chosen earlier
				// through switchNameOnClick.
				deviceName = data.getStringExtra("iconName");
				tv_switch_name.setText(deviceName);
			}
		}
		else if (requestCode == 7000) {
			if(resultCode==1001)
			{
				Intent intent = new Intent();
				setResult(1001, intent);
				finish();
			}
		}
	}

	public void back(View view) {
		finish();
	}
	
	// 广播接收
	public class MsgReceiver extends BroadcastReceiver {

		
		@Override
		public void onReceive(Context context, Intent intent) {

			String flag = intent.getStringExtra("flag");
			To.log("AddZigbeeSensorActivity里的广播接收着："+flag);
			
			if(flag.equals("EditDevice-MainHomeFragment-s"))
			{
				
			}
			else if(flag.equals("EditDevice-MainHomeFragment-f"))
			{
				
			}
		}
	}

}
