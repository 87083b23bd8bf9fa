/*
 * Lists three action categories for another host, given by the "masterId" intent extra, and
 * refreshes the local SQLite copies of that host's data from the server while the screen is open.
 * onCreate builds the views and reads the saved version and token. It then calls
 * getDeviceListHttp, whose success callback replaces the device and device-key rows and then sends
 * the scene request and the floor request one after the other. The floor callback in turn sends
 * the room request, passing the first floor's id as the default. Every request is a form-encoded
 * POST with the token in a header, and each table's rows for that host are deleted before the new
 * rows are inserted, so a refresh replaces data instead of merging it. Tapping the first row opens
 * the multiple-choice device-key picker for the same host; the other two rows do nothing.
 */
package com.example.homeiot.scene;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.chinamobile.iot.onenet.db.dao.DeviceDao;
import com.chinamobile.iot.onenet.db.dao.DeviceKeyDao;
import com.chinamobile.iot.onenet.db.dao.FloorDao;
import com.chinamobile.iot.onenet.db.dao.RoomDao;
import com.chinamobile.iot.onenet.db.dao.SceneDao;
import com.chinamobile.iot.onenet.db.domain.Device;
import com.chinamobile.iot.onenet.db.domain.DeviceKey;
import com.chinamobile.iot.onenet.db.domain.Floor;
import com.chinamobile.iot.onenet.db.domain.Scene;
import com.example.homeiot.R;
import com.example.homeiot.add_device.MyAddDeviceListListViewAdapter;
import com.example.homeiot.fragment.scene.MainSceneFragment;
import com.example.homeiot.global.GlobalConstants;
import com.example.homeiot.scene.multiple.AddMultipleChoiceDeviceKey;
import com.example.homeiot.utils.PrefUtils;
import com.example.homeiot.utils.To;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SceneOtherMasterTwoListActivity extends Activity {
	ListView lv_scene;
	ImageView iv_back;
	LinearLayout ll_back;
	LinearLayout ll_scene;
	TextView tv_scene_add;
	TextView tv_record;
	TextView tv_titlename;
	/**
	 * Index of the row last tapped; the click listener writes it before switching on it.
	 */
	private int positon;
	private String token;
	private String userId;
	Context context;
	private String MasterIdAtPresent;
	private SceneDao sceneDao;
	private DeviceKeyDao deviceKeyDao;
	private FloorDao floorDao;
	private DeviceDao deviceDao;
	private RoomDao roomDao;

	/* 广播用的Intent */
	private Intent intent1 = new Intent("com.example.communication.RECEIVER");
	private MainSceneFragment.MsgReceiver msgReceiver;

	private MainSceneFragment mainScenenFragment;

	private List<String> groupList;
	private List<Integer> iconList;
	private List<Floor> floor;
	/**
	 * Starts at 1 so that the preference read in onCreate falls back to 1 when "is_version" has
	 * never been stored.
	 */
	private int version = 1;
	
	private List<Device> device;
	private List<DeviceKey> deviceKeys;
	private List<Scene> scenes;
	/**
	 * Host id from the "masterId" extra. It goes into every request body and into the picker
	 * intent; if the extra is absent, concatenation puts the text "null" into the body.
	 */
	private String otherMasterId;

	private PopupWindow mPopupWindow;
	private View popupView;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 透明状态栏
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

		setContentView(R.layout.main_scene_fragment);
		
		lv_scene = (ListView) findViewById(R.id.lv_scene);
		tv_scene_add = (TextView) findViewById(R.id.tv_setting);
		tv_titlename = (TextView) findViewById(R.id.tv_titlename);
		tv_record = (TextView) findViewById(R.id.tv_record);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		 tv_titlename.setText("其他主机");
		tv_record.setVisibility(View.GONE);
		tv_scene_add.setVisibility(View.GONE);
		//back 
		ll_back = (LinearLayout) findViewById(R.id.ll_back);
		ll_scene = (LinearLayout) findViewById(R.id.ll_scene);
		
		
		iv_back.setVisibility(View.VISIBLE);
		//加载弹出框
		popupView = getLayoutInflater().inflate(R.layout.wait_dialog, null);
		// Full width and content height; the final true makes the popup focusable. It is inflated
		// from the wait_dialog layout here.
		mPopupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		
		//取版本号
		version=PrefUtils.getInt(getApplicationContext(), "is_version",version);
		
		//取userToken
		token=PrefUtils.getString(getApplicationContext(),"is_user_token","");

		// Created here rather than inside a callback because getSceneListHttp uses this field
		// directly, while the other DAOs are created inside the success callbacks.
		sceneDao = new SceneDao(this);
		
		// Must be set before the requests are sent, because every callback uses context for its
		// toasts and its DAO constructors.
		context=this;
		
		otherMasterId = getIntent().getStringExtra("masterId");
		//获取该主机的设备列表
		getDeviceListHttp(otherMasterId,token);
		
		To.tos(getApplicationContext(), "正在开发中！暂不支持！");
		
		initData();	
	}




	public void initData() {

		To.log("MainSceneFragment刷新initData()");

		userId = PrefUtils.getString(getApplicationContext(), "is_userid","");
		MasterIdAtPresent=PrefUtils.getString(this, "is_masterid_atpresent", "");

		// The two lists are index-aligned: entry i of groupList is drawn with entry i of iconList,
		// and the tapped position uses the same index in the switch below.
		groupList = new ArrayList<String>();
		iconList =new ArrayList<Integer>();

			groupList.add("执行设备");
			groupList.add("情景执行、启用、禁用");
			groupList.add("主机灯光、铃声控制");
			iconList.add(R.drawable.in_scene_select_hand);
			iconList.add(R.drawable.in_scene_select_orther);
			iconList.add(R.drawable.in_scene_select_orther);

			MyAddDeviceListListViewAdapter adapter = new MyAddDeviceListListViewAdapter(SceneOtherMasterTwoListActivity.this, groupList, iconList);
			lv_scene.setAdapter(adapter);

			lv_scene.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					
					positon = position;

					Intent intent = new Intent();
					switch (positon) {
					// Passes flag "scene" together with the other host's id so that the picker
					// works on this host's device keys.
					case 0://执行设备
								intent.putExtra("flag", "scene");
								intent.putExtra("masterId", otherMasterId);
								intent.setClass(SceneOtherMasterTwoListActivity.this, AddMultipleChoiceDeviceKey.class);
								// Request code 2000 comes back to onActivityResult, which only
								// calls super.
								startActivityForResult(intent, 2000);
						break;
					case 1:
						break;
					case 2:
						break;
					}

					
				}
			});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// No request code is handled here, so results from the picker are not read by this
		// activity.
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	
	/**
	 * 网络获取设备列表，成功后再获取情景、楼层、房间
	 */	
	public void getDeviceListHttp(final String masterid, final String token) {

		final HttpUtils utils = new HttpUtils();

		RequestParams params = new RequestParams("UTF-8");
		params.addHeader("token", token);
		params.setContentType("application/x-www-form-urlencoded");
		
		try {
			// Body is built as a raw form string; for example, id 42 gives "master_id=42".
			params.setBodyEntity(new StringEntity("master_id="+masterid,"UTF-8" ));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}

		utils.send(HttpRequest.HttpMethod.POST, GlobalConstants.URL_get_devices, params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				
				To.log("获取设备列表result:" + result);

				JSONObject dataObj= null;
				// An unparseable response returns with no toast, and the scene, floor and room
				// requests are then never sent.
				try {
					dataObj = new JSONObject(result);
				} catch (JSONException e1) {
					e1.printStackTrace();
					return;
				}
				String code = dataObj.optString("code");
				String msg = dataObj.optString("msg");
								
				// optString turns a numeric code into text, so both 200 and "200" in the JSON
				// match.
				if (code.equals("200")) {
					try {
						JSONArray jsonarray = dataObj.getJSONArray("data");

						int jsonarrayLength = jsonarray.length();					
											
						deviceDao = new DeviceDao(context);
						deviceKeyDao = new DeviceKeyDao(context);

						// Both tables are cleared for this host before any insert. If a JSON error
						// stops the loop partway, the tables hold only the devices parsed up to
						// that point.
						int c = deviceDao.deleteOfmasterId(masterid);
						To.log("设备表删除条目："+c);
						c = deviceKeyDao.deleteOfmasterId(masterid);
						To.log(" 设备key表删除条目："+c);

						for (int i = 0; i < jsonarrayLength; i++) {//此层包含若干个设备,

							JSONObject deviceObj = jsonarray.getJSONObject(i);

							String deviceType = deviceObj.optString("type");
							// Type 20731 is only logged in full; after that it is stored like any
							// other device.
							if(deviceType.equals("20731")){
								To.log("deviceObj:"+deviceObj.toString());
							}

							String masterId = deviceObj.optString("master_id");
							String deviceId = deviceObj.optString("id");
							String roomId = deviceObj.optString("room_id");
							String deviceName = deviceObj.optString("name");
							String deviceIconType = deviceObj.optString("icon");
							String setting = deviceObj.optString("setting");
							String deviceState = deviceObj.optString("status");
							String devid = deviceObj.optString("devid");
							String mac = deviceObj.optString("mac");
							String masterMac = deviceObj.optString("master_mac");
							
							String battery="";
							// Type 25911 stores its battery value, and its setting column holds
							// the is_password field instead of the setting array.
							if(deviceType.equals("25911")){//取电量，并以is_password作为setting
								battery = deviceObj.optString("battery");
								setting = deviceObj.optString("is_password");
							}
							
							// The device row is stored before its keys are parsed, so a device
							// stays in the table even when its key parsing fails or is skipped.
							deviceDao.add(masterId, deviceId, roomId, deviceName, deviceType, deviceIconType, setting, deviceState, devid,
									mac, masterMac, battery);

							// The listed types keep their setting only on the device row. Every
							// other type has its setting parsed as a JSON array of keys.
							if(!deviceType.equals("22111")&&!deviceType.equals("26311")
									&&!deviceType.equals("27111")&&!deviceType.equals("25911")&&
									!deviceType.equals("21311")&&!deviceType.equals("21321")
									&&!deviceType.equals("20911")){//这几种设备不解析json，其他的则解析
								
								// An empty setting has no keys, so the loop moves straight on to
								// the next device.
								if(setting.length() == 0){
									continue;
								}
								
								try {
									// A bad setting array for one device is caught by the inner
									// catch, which moves on to the next device. Keys already added
									// from that device stay in the table.
									JSONArray jsonSettingarray = new JSONArray(setting);
									
									int jsonSettingarrayLength = jsonSettingarray.length();
									
									for (int k = 0; k < jsonSettingarrayLength; k++) {//此层包含若干个按钮
										
										JSONObject keyObj = jsonSettingarray.getJSONObject(k);
										
										// getString throws when a field is missing, so one
										// incomplete key ends key parsing for the rest of that
										// device.
										String keyIcon = keyObj.getString("icon");
										String keyName = keyObj.getString("name");
										String KeyOrder = keyObj.getString("order");
										String ch = keyObj.getString("ch");
										String keyState = keyObj.getString("status");
										
										// These types store the key's "level" in the last column;
										// all other types store the device's mac there.
										if(
												deviceType.equals("20211") || 
												deviceType.equals("20221") || 
												deviceType.equals("20311") || 
												deviceType.equals("20321") || 
												deviceType.equals("20411") || 
												deviceType.equals("20511") || 
												deviceType.equals("20611") ||
												deviceType.equals("26211"))
										{//进行level字段的解析
											
											// A key of these types with no "level" field throws
											// here and ends parsing for that device.
											String level = keyObj.getString("level");
											deviceKeyDao.add(masterid, deviceId, devid, ch, keyName, keyIcon, 
													keyState, KeyOrder, deviceType, level);
											
										}else{
											
											if(deviceType.equals("25211")){
												// For type 25211 the state column holds the
												// last_update value instead of status.
												keyState=keyObj.getString("last_update");
											}
											// A JSON null read with getString gives the text
											// "null", which is why the check compares against that
											// string.
											if(keyName.toString().equals("null")){//数据库中无名字，以大按钮名替代
												keyName=deviceName;
											}
											if(keyIcon.toString().equals("null")){//无图标，以设备图标替代
												keyIcon=deviceIconType;
											}
											//特定处理
											if(deviceType.equals("20711")){
												// For type 20711 every key's order column holds the
												// device's whole setting string.
												KeyOrder = setting;
											
											}
											
											deviceKeyDao.add(masterid, deviceId, devid, ch, keyName, keyIcon, keyState, KeyOrder,
													deviceType, deviceObj.optString("mac"));
											
										}
									}
								}catch(JSONException e){
									e.printStackTrace();
									To.log("设备json错误！");
									continue;
								}
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
						To.log("设备json错误！");
					}
					
					//获取情景列表
					getSceneListHttp(masterid,token);
					//获取楼层
					getFloorListHttp(masterid,token);

				} else {
					// Only a non-200 code reaches this branch, and the server's msg is appended to
					// the toast.
					To.tos(context,"设备获取错误！"+msg);
				}
				
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				// A network failure here stops the whole chain, so scenes, floors and rooms are
				// left unchanged.
				To.tos(context, "设备获取网络失败");
				
			}
		});
	}
	
	/**
	 * 网络获取楼层列表
	 */	
	public void getFloorListHttp(final String masterid, final String token) {

		final HttpUtils utils = new HttpUtils();

		RequestParams params = new RequestParams("UTF-8");
		params.addHeader("token", token);
		params.setContentType("application/x-www-form-urlencoded");
		try {
			// Only this request passes the host id through To.strNumToIntNum; the device, room and
			// scene requests send the raw string.
			params.setBodyEntity(new StringEntity("master_id="+To.strNumToIntNum(masterid), "UTF-8" ));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}

		utils.send(HttpRequest.HttpMethod.POST, GlobalConstants.URL_floor_lists, params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				
				To.log("获取楼层列表result:" + result);

				JSONObject dataObj = null;
				try {
					dataObj = new JSONObject(result);
				} catch (JSONException e1) {
					e1.printStackTrace();
					return;
				}
				String code = dataObj.optString("code");
				String msg = dataObj.optString("msg");
								
				if (code.equals("200")) {
					try {
						
						JSONArray jsonarray = dataObj.getJSONArray("data");

						int jsonarrayLength = jsonarray.length();

						floorDao = new FloorDao(context);
						// Clearing first means a second refresh cannot leave duplicate floor rows.
						int c = floorDao.deleteOfmasterId(masterid);
						To.log(" 楼层表删除条目："+c);

						//在这里将获取的楼层全加入sqlite中，第一个楼层作为默认楼层
						String defFloorId="1";
						for (int i = 0; i < jsonarrayLength; i++) 
						{

							JSONObject roomObj = jsonarray.getJSONObject(i);

							String masterId = roomObj.optString("master_id");
							String floorId = roomObj.optString("id");
							if(i==0){
								defFloorId = floorId;
							}
							String floorName = roomObj.optString("name");
							int roomOrder = roomObj.optInt("sort");
							
							// Rows are stored under the method's masterid, not under the master_id
							// found in each item.
							floorDao.add(floorId, floorName, "", masterid, roomOrder, "");
							
						}
						if(jsonarrayLength == 0){
							// With no floors returned, one default floor with id "1" and sort 1 is
							// inserted, which matches the initial value of defFloorId.
							floorDao.add("1", "默认楼层", "", masterid, 1, "");
						}
						
						//发起房间获取
						getRoomListHttp(masterid,defFloorId,token);
						
					} catch (JSONException e) {
						e.printStackTrace();
						To.log("楼层表json错误！");
					}

				} else {
					To.tos(context,"楼层获取错误！"+msg);
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				To.tos(context, "楼层获取网络失败");
			}
		});
	}
	
	/**
	 * 网络获取房间列表
	 */
	public void getRoomListHttp(final String masterid, final String defFloorId, final String token) {

		
		To.log("当前主机id："+masterid);

		final HttpUtils utils = new HttpUtils();

		RequestParams params = new RequestParams("UTF-8");
		params.addHeader("token", token);
		params.setContentType("application/x-www-form-urlencoded");
		try {
			params.setBodyEntity(new StringEntity("master_id="+masterid, "UTF-8" ));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}

		utils.send(HttpRequest.HttpMethod.POST, GlobalConstants.URL_get_rooms, params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				
				To.log("获取房间列表result:" + result);

				JSONObject dataObj = null;
				try {
					dataObj = new JSONObject(result);
				} catch (JSONException e) {
					e.printStackTrace();
					return;
				}
				String code = dataObj.optString("code");
				String msg = dataObj.optString("msg");
								
				if (code.equals("200")) {
					try {
						
						JSONArray jsonarray = dataObj.getJSONArray("data");

						int jsonarrayLength = jsonarray.length();

						roomDao = new RoomDao(context);
						// Room rows for this host are replaced as a whole, just like floors.
						int c = roomDao.deleteOfmasterId(masterid);
						To.log(" 房间表删除条目："+c);

						//在这里将获取的房间全加入sqlite中
						for (int i = 0; i < jsonarrayLength; i++) 
						{

							JSONObject roomObj = jsonarray.getJSONObject(i);

							String masterId = roomObj.optString("master_id");
							String roomId = roomObj.optString("id");
							String roomName = roomObj.optString("name");
							// Rooms read their sort position from "order", while floors read it
							// from "sort".
							int roomOrder = roomObj.optInt("order");
							String floorId = roomObj.optString("floor_id");
							
							// A room with a JSON null floor (read as "null") or floor "0" is
							// assigned to the default floor passed in from the floor callback.
							if(floorId.equals("null")||floorId.equals("0")){
								floorId=defFloorId;
							}
							
							roomDao.add(roomId, roomName, "", masterid, roomOrder, floorId);
						}
						
					} catch (JSONException e) {
						e.printStackTrace();
						To.log("房间json错误！");
					}

				} else {
					To.tos(context,"房间获取错误！"+msg);
				}				
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				To.tos(context, "房间获取网络失败");
			}
		});
	}

	/**
	 * 网络获取情景列表
	 */
	public void getSceneListHttp(final String masterid, final String token) {

		final HttpUtils utils = new HttpUtils();

		RequestParams params = new RequestParams("UTF-8");
		params.addHeader("token", token);
		params.setContentType("application/x-www-form-urlencoded");
		try {
			params.setBodyEntity(new StringEntity("master_id="+masterid, "UTF-8" ));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}

		utils.send(HttpRequest.HttpMethod.POST, GlobalConstants.URL_get_scene_lists, params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;

				To.log("获取情景result:" + result);

				JSONObject dataObj = null;
				try {
					dataObj = new JSONObject(result);
				} catch (JSONException e1) {
					e1.printStackTrace();
					return;
				}
				String code = dataObj.optString("code");
				String msg = dataObj.optString("msg");

				if (code.equals("200")) {
					try {
						JSONArray jsonarray = dataObj.getJSONArray("data");

						int jsonarrayLength = jsonarray.length();

						// Uses the sceneDao created in onCreate, so the scene table for this host
						// is cleared before re-insertion.
						int c = sceneDao.deleteOfMasterId(masterid);
						To.log(" 情景表删除条目："+c);
						
						for (int i = 0; i < jsonarrayLength; i++) {//此层包含若干个情景

							JSONObject deviceObj = jsonarray.getJSONObject(i);

							String masterId = deviceObj.optString("master_id");
							String sceneId = deviceObj.optString("id");
							String sceneIcon = deviceObj.optString("icon");
							String name = deviceObj.optString("name");
							String cbMessage = deviceObj.optString("is_push");//是否推送app信息
							String message = deviceObj.optString("message");//推送信息内容
							String enabled = deviceObj.optString("enable");
							String devId = deviceObj.optString("devid");
							String action = deviceObj.optString("action");
							String condition = deviceObj.optString("condition");
							String remark = deviceObj.optString("condition_type");
							String floorId = deviceObj.optString("floorId");
							// The floorId read from the response is replaced, so every scene is
							// stored with floor "1".
							floorId="1";
							String roomId = deviceObj.optString("roomId");

							// As with floors and rooms, the scene row is keyed by the method's
							// masterid and not by the item's master_id.
							sceneDao.add(masterid, sceneId, sceneIcon, name, cbMessage, message, enabled,
									devId, action, condition, remark, floorId, roomId);

						}
					} catch (JSONException e) {
						e.printStackTrace();
						To.log("情景json错误！");
					}
					
				} else {
					// Unlike the other requests, a non-200 scene response is only logged and no
					// toast is shown.
					To.log("情景获取错误！"+msg);
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				// A network failure here does not affect the floor and room requests, which are
				// sent independently.
				To.tos(context, "情景获取网络失败");
			}
		});
	}
	
	/**
	 * Closes this screen and returns to the caller; the view argument lets a layout click handler
	 * call it.
	 */
	public void back(View view){
		finish();
	}
	
}
