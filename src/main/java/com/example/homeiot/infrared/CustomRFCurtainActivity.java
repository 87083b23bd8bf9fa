/*
 * Lets the user add a newly learned RF remote sub-device, or edit a stored one, and saves it to a
 * server. The launch Intent's "flag" chooses the mode. In add mode, tapping the key area runs a
 * learning dialog that supplies rf_code. In update mode the fields are filled from the first local
 * RFDevice record found. Name, area, icon and channel are each picked in a child activity and come
 * back through onActivityResult. settingOnClick2 then posts either a full device JSON from jsonStr
 * to the add URL or a command array to the update URL, showing the wait popup until the reply, and
 * on success broadcasts a refresh Intent and finishes.
 */
package com.example.homeiot.infrared;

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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chinamobile.iot.onenet.db.dao.DeviceKeyDao;
import com.chinamobile.iot.onenet.db.dao.RFDeviceDao;
import com.chinamobile.iot.onenet.db.dao.RoomDao;
import com.chinamobile.iot.onenet.db.domain.DeviceKey;
import com.chinamobile.iot.onenet.db.domain.RFDevice;
import com.chinamobile.iot.onenet.db.domain.Room;
import com.example.homeiot.R;
import com.example.homeiot.add_device.AddInfraredListActivity;
import com.example.homeiot.add_device.AreaListActivity;
import com.example.homeiot.add_device.LearnExplainDialogActivity;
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
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.entity.StringEntity;
import org.apache.http.protocol.HTTP;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CustomRFCurtainActivity extends Activity {

	RelativeLayout rl_key_icon,rl_ch;
	LinearLayout ly_twokey2;
	TextView tv_setting, tv_titlename,  tv_area_name, tv_switch_name,tv_ch;
	ImageView iv_twokey2_icon;
	TextView tv_learn, tv_learn_explain;
	/**
	 * Read in onCreate from the "is_version" preference, keeping 1 when the preference is absent.
	 */
	private int version = 1;

	/**
	 * 等待框
	 */
	private PopupWindow mPopupWindow;
	/**
	 * Built once in onCreate and reused; every reply path of addDevicesHttp and editDeviceData
	 * dismisses it.
	 */
	private View popupView;
	/**
	 * 获取图片ID
	 */
	private GetDeviceMessageForType getIconToStr;
	private DeviceKeyDao deviceKeyDao;
	private List<DeviceKey> deviceKeys;
	private RFDeviceDao rfDeviceDao;
	private List<RFDevice> rfDevices;
	private RoomDao roomDao;
	private List<Room> rooms;
	/**
	 * onCreate and the learn-area click match flag with endsWith, while settingOnClick2 compares
	 * with equals, so only exactly "add" or "update" reach a save branch.
	 */
	private String flag, ch;
	String deviceId;
	private String onenetMasterIdAtPresent;
	String masterId;
	private String token;
	/**
	 * mac
	 */
	private String parent_mac, subDevice_mac, master_mac;
	private String subDeviceType;// 子设备的类型
	String titlename ="";
	String areaName, switchName = "传感器";
	String deviceName;
	/**
	 * Starts empty, so add mode cannot save until an area has been picked under request 3000.
	 */
	String roomId = "";
	/**
	 * Add mode shows the icon for the default "12911"; update mode replaces it with the stored
	 * icon.
	 */
	String deviceType = "", deviceIconType = "12911";
	private Thread mThread = null;
	/**
	 * Sent after a successful save with extra flag "updeDate"; the same Intent object is reused,
	 * so putExtra overwrites that key each time.
	 */
	private Intent intent1 = new Intent("com.example.communication.RECEIVER");
	private Intent intent2 = new Intent("com.example.communication.RECEIVER2");
	/**
	 * DEVIDnew takes the stored data id in update mode and is replaced by a learn result only when
	 * that result is non-empty.
	 */
	private String cmd_uuid,dataId,DEVIDnew = "";
	private String rf_code;
	/**
	 * Defaults to 1; it is set by the channel picker (6000) or the stored setting, and is sent
	 * only for subtype 13021.
	 */
	private int rf_ch = 1;
	private getTime timeUtil;
	private String rfdeviceid;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		setContentView(R.layout.activity_sensor_single);

		ly_twokey2 = (LinearLayout) findViewById(R.id.ly_twokey2);

		rl_key_icon = (RelativeLayout) findViewById(R.id.rl_key_icon);
		rl_ch = (RelativeLayout) findViewById(R.id.rl_ch);

		tv_setting = (TextView) findViewById(R.id.tv_setting);
		tv_titlename = (TextView) findViewById(R.id.tv_titlename);
		tv_area_name = (TextView) findViewById(R.id.tv_area_name);
		tv_switch_name = (TextView) findViewById(R.id.tv_switch_name1);
		tv_ch = (TextView) findViewById(R.id.tv_ch);
		iv_twokey2_icon = (ImageView) findViewById(R.id.iv_twokey2_icon);

		tv_learn = (TextView) findViewById(R.id.tv_learn);
		tv_learn_explain = (TextView) findViewById(R.id.tv_learn_explain);
		// Falls back to the field's initial 1 when the preference is missing.
		version = PrefUtils.getInt(getApplicationContext(), "is_version",
				version);
		// 初始化
		popupView = (getLayoutInflater()).inflate(R.layout.wait_dialog, null);
		// The last argument makes the popup focusable while the request runs.
		mPopupWindow = new PopupWindow(popupView, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT, true);

		roomDao = new RoomDao(CustomRFCurtainActivity.this);
		deviceKeyDao = new DeviceKeyDao(CustomRFCurtainActivity.this);
		rfDeviceDao = new RFDeviceDao(getApplicationContext());
		rfDevices = new ArrayList<RFDevice>();
		onenetMasterIdAtPresent = PrefUtils.getString(getApplication(), "is_onenetmasterid_atpresent",
				"");
		masterId = PrefUtils.getString(getApplication(), "is_masterid_atpresent",
				"");
		token = PrefUtils.getString(getApplication(), "is_user_token", "");
		
		getIconToStr = new GetDeviceMessageForType();
		Intent intent = getIntent();
		flag = intent.getStringExtra("flag");
		deviceId = intent.getStringExtra("deviceId");
		ch = intent.getStringExtra("ch");	
		deviceType = intent.getStringExtra("type");
		subDeviceType = intent.getStringExtra("subDeviceType");
		To.log("flag:"+flag);
		// The flag and subDeviceType extras are dereferenced without a null check, so both must be
		// supplied. A subtype other than the three listed leaves the title empty and the default
		// name; only 13021 reveals the channel row.
		if (flag.endsWith("add")) {
			if(subDeviceType.equals("13011")){
				parent_mac = intent.getStringExtra("device_mac");
				titlename = "学习奥科窗帘遥控器";
				switchName = "窗帘";
				iv_twokey2_icon.setBackgroundResource(getIconToStr
						.geticonTostr(deviceIconType));		
			}else 	if(subDeviceType.equals("13021")){				
				rl_ch.setVisibility(View.VISIBLE);
				parent_mac = intent.getStringExtra("device_mac");
				titlename = "学习射频窗帘";
				switchName = "窗帘";
				iv_twokey2_icon.setBackgroundResource(getIconToStr
						.geticonTostr(deviceIconType));		
			}else 	if(subDeviceType.equals("13031")){			
				parent_mac = intent.getStringExtra("device_mac");
				titlename = "学习射频浴霸遥控器";
				switchName = "浴霸";
				iv_twokey2_icon.setBackgroundResource(getIconToStr
						.geticonTostr(deviceIconType));	
			}
			tv_switch_name.setText(switchName);	
			tv_titlename.setText(titlename);
		} else if (flag.endsWith("update")) {
			// Update mode keeps learning disabled, so the stored rf_code, parent_mac and mac are
			// reused unchanged unless the setting JSON below overrides them.
			rfdeviceid = intent.getStringExtra("rfdeviceid");
			tv_learn.setText("学习请重新添加！");
			switchName = intent.getStringExtra("deviceName");
			if(subDeviceType.equals("13011")){
				titlename="奥科窗帘遥控器";
			}else	if(subDeviceType.equals("13021")){
					titlename="射频窗帘";		
				rl_ch.setVisibility(View.VISIBLE);
			}else 	if(subDeviceType.equals("13031")){ 	
				titlename="射频浴霸遥控器";
			}		
			tv_setting.setText("修改");
			tv_titlename.setText(titlename);		
			// The lookup uses masterId from preferences plus deviceId and rfdeviceid from the
			// Intent, and only the first match is used. With no match, roomId stays empty and
			// settingOnClick2 refuses to save.
			rfDevices.addAll(rfDeviceDao.findofrfdeviceId( masterId, deviceId,rfdeviceid));
			if(rfDevices.size() > 0){
				switchName = rfDevices.get(0).getName();
				parent_mac = rfDevices.get(0).getDataId();
				To.log("修改parent_mac:"+parent_mac);
				subDevice_mac= rfDevices.get(0).getRfdeviceId();
				roomId = rfDevices.get(0).getRoomId();
				deviceIconType = rfDevices.get(0).getIcon();
				iv_twokey2_icon.setBackgroundResource(getIconToStr
						.geticonTostr(deviceIconType));	
				tv_switch_name.setText(switchName);
				DEVIDnew = rfDevices.get(0).getDataId();
				rooms = new ArrayList<Room>();
				rooms = roomDao.find(roomId);
				if(rooms.size() >0 ){
					tv_area_name.setText(rooms.get(0).getRoomName());
				}
				// For 13021 the stored setting wins: {"parent_mac":"P","ch":3,"rf_code":"C"} gives
				// parent_mac P, rf_ch from "3" and rf_code C. If parsing fails, parent_mac keeps
				// the data id and rf_ch stays 1.
				if(subDeviceType.equals("13021")){		
					try {
					JSONObject jsonObject = new JSONObject(rfDevices.get(0).getSetting());
					parent_mac = jsonObject.optString("parent_mac");
					rf_ch =To.strNumToIntNum(jsonObject.optString("ch"));
					rf_code = jsonObject.optString("rf_code");
					To.log("修改rf_ch:"+rf_ch);
					tv_ch.setText(rf_ch+"");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			// Marks the device as learned in update mode; settingOnClick2 checks learning only for
			// "add" anyway.
			flagLearn = 2;
		}

		/*
		 * 
		 * 调用原来的页面将得到红外值与名称传入
		 */
		ly_twokey2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (flag.endsWith("add")) {
					Intent intent = new Intent();
					intent.setClass(CustomRFCurtainActivity.this,
							LearnRFDialogActivity.class);
					intent.putExtra("deviceId", deviceId);
					intent.putExtra("ch", ch);
					startActivityForResult(intent, 5000);
				} else {
					To.tos(getApplicationContext(), "只能修改名称、区域！");
				}
			}
		});
	}

	/**
	 * 发送CMD命令，更新
	 */
	public void sentCMDsHttp(String masterid, String cmd, String token) {
		HttpUtils utils = new HttpUtils();
		RequestParams params = new RequestParams(HTTP.UTF_8);
		params.addHeader("token", token);
		params.setContentType("application/x-www-form-urlencoded");
		try {
			StringEntity sentity = new StringEntity("master_id=" + masterid
					+ "&cmd=" + cmd, HTTP.UTF_8);
			params.setBodyEntity(sentity);
		} catch (UnsupportedEncodingException e2) {
			e2.printStackTrace();
		}
		utils.send(HttpMethod.POST, GlobalConstants.URL_CMDs, params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						To.log("result:" + result);

						try {
							JSONObject codeObj = new JSONObject(result);
							String code = codeObj.optString("code");
							String msg = codeObj.optString("msg");
							if (code.equals("200")) {
								Intent intent = new Intent();
								intent.setClass(CustomRFCurtainActivity.this,
										LearnExplainDialogActivity.class);
								intent.putExtra("DEVID", dataId);
								intent.putExtra("deviceId", deviceId);
								startActivityForResult(intent, 5000);
							} else {
								To.tos(getApplicationContext(),
										"CMD失败");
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

	/***
	 * json 拼装
	 */
	public String jsonStr() {
		JSONObject jsonObject = new JSONObject();
		JSONObject dataObject = null;
		try {
			dataObject = new JSONObject();
			jsonObject.put("device_mac", subDevice_mac);
			jsonObject.put("device_name", switchName);// 名称
			jsonObject.put("type", To.strNumToIntNum(subDeviceType));
			jsonObject
					.put("icon", To.strNumToIntNum(deviceIconType));// 图标类型
			jsonObject.put("room_id", To.strNumToIntNum(roomId));// roomid
			jsonObject.put("master_id", To.strNumToIntNum(masterId));

			dataObject.put("parent_mac", parent_mac);
			if (subDeviceType.equals("13021")) {
				dataObject.put("rf_code", rf_code);
				dataObject.put("ch", rf_ch);
			} else if (subDeviceType.equals("13031")) {
				dataObject.put("rf_code", rf_code);			
			}
			jsonObject.put("data", dataObject);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		To.log(jsonObject.toString());
		return jsonObject.toString();
	}

	/***
	 * 保存到服务器
	 */
	public void addDevicesHttp(String datas) {

		HttpUtils utils = new HttpUtils();
		RequestParams params = new RequestParams(HTTP.UTF_8);
		params.addHeader("token", token);
		params.setContentType("application/json");
		StringEntity sentity;
		try {
			sentity = new StringEntity(datas, HTTP.UTF_8);
			params.setBodyEntity(sentity);
		} catch (UnsupportedEncodingException e3) {
			e3.printStackTrace();
		}

		utils.send(HttpMethod.POST, GlobalConstants.URL_device_adds, params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						To.log("result:" + result);
						JSONObject dataObj = null;

						// A body that does not parse dismisses the popup and returns before
						// optString is called on a null object.
						try {
							dataObj = new JSONObject(result);
						} catch (JSONException e2) {
							e2.printStackTrace();
							mPopupWindow.dismiss();
							return;
						}

						String code = dataObj.optString("code");
						String msg = dataObj.optString("msg");
						if (code.equals("200")) {
							To.tos(getApplication(), "遥控添加已保存！");
							mPopupWindow.dismiss();
							intent1.putExtra("flag", "updeDate");
							sendBroadcast(intent1);
							// Closes the list activity through its static instance when it is
							// still alive, then closes this screen.
							if (AddInfraredListActivity.AddInfraredListActivity_instance != null)
								AddInfraredListActivity.AddInfraredListActivity_instance.finish();
							finish();
						} else {
							To.tos(CustomRFCurtainActivity.this, "失败 "
									+ msg);
							mPopupWindow.dismiss();

						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						To.tos(CustomRFCurtainActivity.this,
								"遥控保存网络失败");
						mPopupWindow.dismiss();
					}
				});
	}

	/**
	 * 修改操作指令
	 */
	public void editDeviceData(final JSONArray commands) {
		HttpUtils utils = new HttpUtils();
		RequestParams params = new RequestParams(HTTP.UTF_8);
		params.addHeader("token", token);
		params.setContentType("application/json");
		To.log("token=" + token + "parent_mac=" + parent_mac
				+ "device_mac=" + subDevice_mac + "&commands="
				+ commands.toString());
		JSONObject jsonObject = new JSONObject();
		try {
			if (!subDeviceType.equals("13031") && !subDeviceType.equals("13021")) {// "13031" 浴霸
				jsonObject.put("parent_mac", parent_mac);// 父mac
			}
			jsonObject.put("device_mac", subDevice_mac);
			jsonObject.put("commands", commands);
		} catch (JSONException e5) {
			e5.printStackTrace();
		}
		To.log(jsonObject.toString());
		StringEntity sentity;
		try {
			sentity = new StringEntity(jsonObject.toString(), HTTP.UTF_8);
			params.setBodyEntity(sentity);
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		utils.send(HttpMethod.POST, GlobalConstants.URL_device_update, params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						To.log("result:" + result);
						// Dismissed before parsing, so the popup goes away on any reply, including
						// an unparsable one.
						mPopupWindow.dismiss();
						try {
							JSONObject codeObj = new JSONObject(result);
							String code = codeObj.optString("code");
							String msg = codeObj.optString("msg");
							if (code.equals("200")) {
								To
										.tos(getApplicationContext(), "修改成功");
								intent1.putExtra("flag", "updeDate");
								sendBroadcast(intent1);
								finish();
							} else {
								To.tos(getApplicationContext(), "失败!"
										+ msg);
							}
						} catch (JSONException e2) {
							e2.printStackTrace();
						}

					}

					@Override
					public void onFailure(HttpException error, String arg1) {
						To.tos(getApplicationContext(), "网络失败！");
						mPopupWindow.dismiss();
					}
				});
	}

	/**
	 * settingOnClick2 reads this only in add mode; it is set to 2 by a non-empty learn result or
	 * by update mode.
	 */
	int flagLearn = 0;// 0为没有学习，2为学习成功，可以修改

	/**
	 * 设置
	 * 
	 * @param view
	 */
	public void settingOnClick2(View view) {
		// 区域不为空,按键名称不为空
		if (!switchName.equals("") && !roomId.equals("")
				&& !deviceIconType.equals("")) {
			// 是添加，学习状态未完成
			if (flagLearn == 0 && flag.equals("add")) {
				To.tos(getApplicationContext(), "请先学习！");

			} else if (flag.equals("add")) {
				mPopupWindow.showAtLocation(getWindow().getDecorView(),
						Gravity.CENTER, 0, 0);
				deviceName = switchName;
				// For 13021 and 13031 the mac is the string from getTime.getNowTime followed by
				// rf_code; other subtypes use rf_code alone.
				if(subDeviceType.equals("13021") || subDeviceType.equals("13031")){
				subDevice_mac = getTime.getNowTime() + rf_code;}
				else{
					subDevice_mac = rf_code;
				}
				addDevicesHttp(jsonStr());
			} else if (flag.equals("update")) {
				deviceName = switchName;
				// Commands are room_id, device_name and icon, plus setting for 13021 only. The
				// setting value is the data object serialized to a string, unlike jsonStr where
				// data is nested as an object.
				JSONArray arrayCommands = new JSONArray();
				JSONObject jsonObject = new JSONObject();
				JSONObject jsonObject2 = new JSONObject();
				JSONObject jsonObject3 = new JSONObject();
				JSONObject jsonObject4 = new JSONObject();
				try {
					jsonObject.put("code", "room_id");
					jsonObject.put("value", To.strNumToIntNum(roomId));// 房间id
					jsonObject2.put("code", "device_name");
					jsonObject2.put("value", deviceName);// 名字
					jsonObject3.put("code", "icon");
					jsonObject3.put("value", To.strNumToIntNum(deviceIconType));// 图标								
					if(subDeviceType.equals("13021")){// 子设备
						JSONObject dataObject = null;
						dataObject = new JSONObject();
						dataObject.put("parent_mac", parent_mac);
						dataObject.put("rf_code", rf_code);
						dataObject.put("ch", rf_ch);
						jsonObject4.put("code", "setting");
						jsonObject4.put("value", dataObject.toString());
					}

				} catch (JSONException e2) {
					e2.printStackTrace();
				}
				arrayCommands.put(jsonObject);
				arrayCommands.put(jsonObject2);
				arrayCommands.put(jsonObject3);
				if(subDeviceType.equals("13021")){// 子设备			
					arrayCommands.put(jsonObject4);
				}
				mPopupWindow.showAtLocation(getWindow().getDecorView(),
						Gravity.CENTER, 0, 0);
				editDeviceData(arrayCommands);
			}
		}else {
			To.tos(getApplicationContext(), "请先设置区域！");
		}
	}

	/**
	 * 到 点击修改按键名称，副屏
	 * 
	 * @param view
	 */
	public void switchNameOnClick(View view) {
		// Opens the name dialog under request 1000, prefilled with the current name.
		Intent intent = new Intent();
		intent.setClass(CustomRFCurtainActivity.this, NameDialogActivity.class);
		intent.putExtra("title", "名称");
		intent.putExtra("name", switchName);
		startActivityForResult(intent, 1000);
	}

	/**
	 * 点击修改区域名称，副屏
	 * 
	 * @param view
	 */
	public void areaNameOnclock(View view) {
		// Result under request 3000 carries "areaName" and "areaId"; the id becomes roomId.
		Intent intent = new Intent();
		intent.setClass(CustomRFCurtainActivity.this, AreaListActivity.class);
		startActivityForResult(intent, 3000);
	}
	
	public void chOnclock(View view) {
		// The picked channel returns as int extra "num" under request 6000.
		Intent intent = new Intent();
		intent.setClass(CustomRFCurtainActivity.this, DialogNumActivity.class);
		startActivityForResult(intent, 6000);
	}

	/**
	 * 点击修改图标,副屏
	 * 
	 * @param view
	 */
	public void iconOnClick(View view) {
		// The "curtain" flag is passed to the icon grid; the reply under 4000 carries both the
		// icon type and a name.
		Intent intent = new Intent();
		intent.putExtra("flag", "curtain");
		intent.setClass(CustomRFCurtainActivity.this,
				RFSensorIconGridViewActivity.class);
		startActivityForResult(intent, 4000);
	}

	/**
	 * 返回值获取,副屏
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only resultCode 1001 is handled; any other result, such as a cancelled child, leaves
		// every field unchanged. data is read without a null check on 1001.
		super.onActivityResult(requestCode, resultCode, data);
		String tempDEVIDnew = "";
		if (requestCode == 1000 && resultCode == 1001) {
			switchName = data.getStringExtra("name");
			tv_switch_name.setText(switchName);
		} else if (requestCode == 3000 && resultCode == 1001) {
			areaName = data.getStringExtra("areaName");
			roomId = data.getStringExtra("areaId");
			tv_area_name.setText(areaName);
		} else if (requestCode == 4000 && resultCode == 1001) {
			deviceIconType = data.getStringExtra("areaIcon");
			iv_twokey2_icon.setBackgroundResource(getIconToStr
					.geticonTostr(deviceIconType));
			// Picking an icon also replaces the device name with the icon's name.
			switchName = data.getStringExtra("iconName");
			tv_switch_name.setText(switchName);
		} else if (requestCode == 5000 && resultCode == 1001) {// 学习
			tempDEVIDnew = data.getStringExtra("DEVID");
			To.log("tempDEVIDnew:"+tempDEVIDnew);
			// An empty DEVID means learning failed; flagLearn is left as it was, so add mode stays
			// blocked unless an earlier learn succeeded.
			if (!tempDEVIDnew.equals("")) {
				rf_code=data.getStringExtra("value");
				DEVIDnew = tempDEVIDnew;
				tv_learn.setText("学习成功");
				flagLearn = 2;
			} else {
				tv_learn.setText("学习失败，点击重新学习！");
			}
		}else if (requestCode == 6000 && resultCode == 1001) {// 通道
			// Falls back to channel 1 when the extra is missing.
			rf_ch = data.getIntExtra("num",1);
			tv_ch.setText(rf_ch+"");
		}
	}

	/**
	 * 返回
	 * 
	 * @param view
	 */
	public void back(View view) {
		// Leaves without saving; nothing entered here is kept.
		this.finish();
	}

}// class
