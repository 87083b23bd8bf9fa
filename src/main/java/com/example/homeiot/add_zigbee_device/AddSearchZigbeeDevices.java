/*
 * Lets the user find the Zigbee devices reported for the current master, show them in a grid, and
 * open the matching add or confirm screen. A background thread started in onResume posts a device
 * query every 8 seconds. It stops when onPause or back sets flagStopThread, and then sends a
 * zb_permit_join command with value 0. Each reply rebuilds six parallel lists that share one index
 * per grid cell, and AreaListAdapter reads all of them by position. Tapping an online device
 * starts an add activity chosen by its type code; tapping an offline one, or long-pressing any
 * device, opens a confirmation screen whose result sends a delete command. MsgReceiver closes the
 * activity when the stored user authority is neither "1" nor "3".
 */
package com.example.homeiot.add_zigbee_device;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.homeiot.GetAllDataOfHttp;
import com.example.homeiot.R;
import com.example.homeiot.global.GlobalConstants;
import com.example.homeiot.lock.LockUserManageDelActivity;
import com.example.homeiot.utils.GetDeviceMessageForType;
import com.example.homeiot.utils.PrefUtils;
import com.example.homeiot.utils.To;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.squareup.picasso.Picasso;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.entity.StringEntity;
import org.apache.http.protocol.HTTP;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddSearchZigbeeDevices extends Activity {

	/**
	 * Parallel lists with one entry per grid cell: entry i of TypeList, IconList, NameList,
	 * MacList, MasterMacList and StateList all describe the same device, so every add or clear
	 * must touch each list to keep them aligned.
	 */
	private List<String> TypeList;
	private List<Integer> IconList;
	private List<String> NameList;
	private List<String> MacList;
	private List<String> MasterMacList;
	private List<String> StateList;
	private AreaListAdapter areaListAdapter;
	private String token;
	private GridView gv_add_zigbee;
	private String masterId;
	private MsgReceiver msgReceiver;
	private GetDeviceMessageForType getDMFT;
	/**
	 * Grid position of the device sent to the confirmation screen; onActivityResult reads it for
	 * request code 3000 to build the delete command.
	 */
	private int delelZigbeeIndex;
	LinearLayout ll_auto_search;
	private RotateAnimation animation;
	private ImageView ivRadar;
	/**
	 * The current polling thread; a running loop keeps going only while this field still points at
	 * it, so assigning a new thread retires the old one.
	 */
	private Thread mThread =null;
	/**
	 * When true, the 8-second wait is cut short and the next query is sent at once; the loop
	 * resets it to false.
	 */
	private boolean flagi =false;
	private boolean flagAutoSearch =false;
	private boolean flagFirstAutoSearch =true;
	/**
	 * Set by onPause and back to end the polling loop; each new run resets it to false before
	 * looping.
	 */
	private boolean flagStopThread =false;
	/**
	 * Polling body: one device query, then a wait of up to 16 × 500 ms = 8 s, checked every half
	 * second so that a stop takes effect within about 0.5 s.
	 */
	private Runnable mRunnable = new Runnable() {
		@Override
		public void run() {
			flagStopThread =false;
			while(!flagStopThread && mThread == Thread.currentThread()){//被新线程取代时退出
				getZigbeeDevicesHttp(masterId, "0", token);
				// An older thread that is still inside this wait when onResume starts a new one
				// finishes the wait, then fails the mThread check and exits without sending the
				// stop command.
				for(int i=0; i<16; i++){
					if(flagStopThread){
						To.log("退出网络");
						break;
					}

					if(flagi){
						flagi =false;
						break;
					}
					// An interrupt only prints the trace; the loop carries on with the next
					// half-second step.
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				To.log("flagi:"+flagi +" flagStopThread:"+flagStopThread);
			}
			// Runs once, after the loop has stopped, whether the stop came from onPause or back,
			// but not when a newer polling thread took over. The HTTP call it makes is
			// asynchronous, so this thread ends without waiting for the reply.
			if(mThread == Thread.currentThread()){
				backAutoSearch();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		setContentView(R.layout.activity_add_zigbeedevice_seach);
		gv_add_zigbee = (GridView) findViewById(R.id.gv_add_zigbee);
		// Token and master id come from preferences with "" as the default and are sent unchanged
		// in every request below.
		token = PrefUtils.getString(getApplication(),"is_user_token","");
		masterId = PrefUtils.getString(getApplication(),"is_masterid_atpresent","");
		ll_auto_search = (LinearLayout) findViewById(R.id.ll_auto_search);
		//动态注册广播
		msgReceiver = new MsgReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.example.communication.RECEIVER");
		// Registered here and unregistered in onDestroy, so it stays active for the whole life of
		// the activity, including while paused.
		registerReceiver(msgReceiver, intentFilter);
		// Must run before onResume: it creates the lists that the polling callbacks fill and sets
		// flagAutoSearch, without which onResume starts no thread.
		initAutoSearchData();

		// MsgReceiver handles broadcasts on the registered action whose flag is
		// "getAllUserData-s", and checks the user's authority at that point.
		new GetAllDataOfHttp(this).getUserData("USER");
	}

	/**
	 * Creates the six parallel device lists and starts the radar spin. flagAutoSearch lets onResume
	 * start the polling (also the first time, right after onCreate) and onPause stop it.
	 */
	public void initAutoSearchData() {
		getDMFT = new GetDeviceMessageForType();
		TypeList = new ArrayList<String>();
		IconList = new ArrayList<Integer>();
		NameList = new ArrayList<String>();
		MacList = new ArrayList<String>();
		MasterMacList = new ArrayList<String>();
		StateList = new ArrayList<String>();
		intiAnimation();
		flagAutoSearch =true;
	}

	/**
	 * Spins the radar image around its own centre (pivot 0.5, 0.5 relative to itself) once every
	 * 2000 ms at constant speed, with no repeat limit.
	 */
	public void intiAnimation(){
		ivRadar =(ImageView)findViewById(R.id.iv_radar);
		animation = new RotateAnimation(0.0f, 359.0f, 
				Animation.RELATIVE_TO_SELF, 0.5f, 
				Animation.RELATIVE_TO_SELF,	0.5f);
		animation.setRepeatCount(Animation.INFINITE);
		animation.setDuration(2000);
		LinearInterpolator lin = new LinearInterpolator();
		animation.setInterpolator(lin);
		ivRadar.startAnimation(animation);
	}
	/***
	 * 手动搜索全部设备
	 */
	public void searchDevice(View veiw){
		// Fresh empty lists behind a new adapter empty the grid at once, before the reply to the
		// query below arrives and refills it.
		TypeList = new ArrayList<String>();
		IconList = new ArrayList<Integer>();
		NameList = new ArrayList<String>();
		MacList = new ArrayList<String>();
		StateList = new ArrayList<String>();
		areaListAdapter = new AreaListAdapter();
		gv_add_zigbee.setAdapter(areaListAdapter);
		To.tos(getApplicationContext(), "手动搜索全部设备");
		// A single query with type "99999" instead of the polling's "0"; it leaves the polling
		// thread alone.
		getZigbeeDevicesHttp(masterId, "99999", token);
	}

	@Override
	protected void onPause() {
		super.onPause();
		To.log("onPause");
		// Only flags the loop; the thread itself notices within about 0.5 s and then sends the
		// stop command from backAutoSearch.
		if(flagAutoSearch){
			flagStopThread =true;
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		To.log("onResume");
		// A new thread starts on every resume, including the first one after onCreate; assigning
		// mThread makes any older thread leave at its next loop check.
		if(flagAutoSearch){
			mThread = new Thread(mRunnable);
			mThread.start();
		}
	}
	/**
	 * Builds an object with cmd zb_permit_join, type 34001 and value 0 and posts it through
	 * sentZigbeeCMDsHttp; the polling thread calls this once its loop stops.
	 */
	public void backAutoSearch(){
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("cmd", "zb_permit_join");
			jsonObject.put("type", 34001);
			jsonObject.put("value", 0);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		//		转换为字符串
		String data = jsonObject.toString();
		To.log("退出搜索命令:"+data);
		sentZigbeeCMDsHttp(masterId, data, token);
	}

	/**
	 * Posts a form-encoded body of master_id and cmd, with the token as a header, to
	 * URL_zigbeeCMDs; cmd is the JSON text appended as is, without URL encoding, so with masterId
	 * "m1" the body starts master_id=m1&cmd={ followed by the JSON.
	 */
	public void sentZigbeeCMDsHttp(String masterid,String cmd,String token){

		HttpUtils utils = new HttpUtils();
		//请求体中添加文本内容
		RequestParams params = new RequestParams(HTTP.UTF_8);
		params.addHeader("token",token);
		To.log("退出搜索命令:"+"master_id="+masterid+"&cmd="+cmd);
		params.setContentType("application/x-www-form-urlencoded");
		try {
			params.setBodyEntity(new StringEntity("master_id="+masterid+"&cmd="+cmd,"UTF-8"));

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// The send returns at once and the reply arrives in the callback, so the calling thread
		// does not wait for it.
		utils.send(HttpMethod.POST, GlobalConstants.URL_zigbeeCMDs, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				To.log("result:"+result);

				try {
					JSONObject codeObj = new JSONObject(result);
					String code = codeObj.optString("code");
					String msg = codeObj.optString("msg");

					// optString gives "" for a missing field, so a reply without a code counts as
					// a failure and its msg is passed to To.tos.
					if(code.equals("200")){

					}else{
						To.tos(getApplicationContext(), "退出搜索失败!"+msg);
					}
				} catch (JSONException e) {
					// A body that is not JSON is only printed; nothing else happens.
					e.printStackTrace();
				}

			}

			@Override
			public void onFailure(HttpException error, String msg) {
				To.log("退出搜索网络失败！"+msg);
			}
		});

	}
	/**
	 * Fills all six lists with fixed sample entries, one per listed type code, with placeholder
	 * macs and state "1". The exceptions are 20211 and 21121, set to "0" so they show as offline.
	 * It then puts the entries in the grid.
	 */
	public void testDevice(){
		TypeList.add("20111");
		IconList.add(getDMFT.getDeviceIconForType("20111"));
		MacList.add("mac20111");
		StateList.add("1");
		NameList.add(getDMFT.getDeviceNameForType("20111"));
		MasterMacList.add("");

		TypeList.add("20121");
		IconList.add(getDMFT.getDeviceIconForType("20121"));
		MacList.add("mac123457");
		StateList.add("1");
		NameList.add(getDMFT.getDeviceNameForType("20121"));
		MasterMacList.add("");

		TypeList.add("20131");
		IconList.add(getDMFT.getDeviceIconForType("20131"));
		MacList.add("mac123457");
		StateList.add("1");
		NameList.add(getDMFT.getDeviceNameForType("20131"));
		MasterMacList.add("");

		TypeList.add("20141");
		IconList.add(getDMFT.getDeviceIconForType("20141"));
		MacList.add("mac123457");
		StateList.add("1");
		NameList.add(getDMFT.getDeviceNameForType("20141"));
		MasterMacList.add("");



		TypeList.add("25111");
		IconList.add(getDMFT.getDeviceIconForType("25111"));
		MacList.add("mac123457");
		StateList.add("1");
		NameList.add(getDMFT.getDeviceNameForType("25111"));
		MasterMacList.add("");

		TypeList.add("25211");
		IconList.add(getDMFT.getDeviceIconForType("25211"));
		MacList.add("mac123457");
		StateList.add("1");
		NameList.add(getDMFT.getDeviceNameForType("25211"));
		MasterMacList.add("");

		TypeList.add("25311");
		IconList.add(getDMFT.getDeviceIconForType("25311"));
		MacList.add("mac123457");
		StateList.add("1");
		NameList.add(getDMFT.getDeviceNameForType("25311"));
		MasterMacList.add("");

		TypeList.add("25411");
		IconList.add(getDMFT.getDeviceIconForType("25411"));
		MacList.add("mac123457");
		StateList.add("1");
		NameList.add(getDMFT.getDeviceNameForType("25411"));
		MasterMacList.add("");

		TypeList.add("25711");
		IconList.add(getDMFT.getDeviceIconForType("25711"));
		MacList.add("mac123457");
		StateList.add("1");
		NameList.add(getDMFT.getDeviceNameForType("25711"));
		MasterMacList.add("");



		TypeList.add("20311");
		IconList.add(getDMFT.getDeviceIconForType("20311"));
		MacList.add("mac123457");
		StateList.add("1");
		NameList.add(getDMFT.getDeviceNameForType("20311"));
		MasterMacList.add("");

		TypeList.add("25911");
		IconList.add(getDMFT.getDeviceIconForType("25911"));
		MacList.add("mac123457");
		StateList.add("1");
		NameList.add(getDMFT.getDeviceNameForType("25911"));
		MasterMacList.add("");

		TypeList.add("22111");
		IconList.add(getDMFT.getDeviceIconForType("22111"));
		MacList.add("mac123457");
		StateList.add("1");
		NameList.add(getDMFT.getDeviceNameForType("22111"));
		MasterMacList.add("");



		TypeList.add("20811");
		IconList.add(getDMFT.getDeviceIconForType("20811"));
		MacList.add("mac123457");
		StateList.add("1");
		NameList.add(getDMFT.getDeviceNameForType("20811"));
		MasterMacList.add("");

		TypeList.add("20211");
		IconList.add(getDMFT.getDeviceIconForType("20211"));
		MacList.add("mac123457");
		StateList.add("0");
		NameList.add(getDMFT.getDeviceNameForType("20211"));
		MasterMacList.add("");

		TypeList.add("20411");
		IconList.add(getDMFT.getDeviceIconForType("20411"));
		MacList.add("mac123457");
		StateList.add("1");
		NameList.add(getDMFT.getDeviceNameForType("20411"));
		MasterMacList.add("");

		TypeList.add("20511");
		IconList.add(getDMFT.getDeviceIconForType("20511"));
		MacList.add("mac123457");
		StateList.add("1");
		NameList.add(getDMFT.getDeviceNameForType("20511"));
		MasterMacList.add("");

		TypeList.add("20611");
		IconList.add(getDMFT.getDeviceIconForType("20611"));
		MacList.add("mac123457");
		StateList.add("1");
		NameList.add(getDMFT.getDeviceNameForType("20611"));
		MasterMacList.add("");

		TypeList.add("20711");
		IconList.add(getDMFT.getDeviceIconForType("20711"));
		MacList.add("mac123457");
		StateList.add("1");
		NameList.add(getDMFT.getDeviceNameForType("20711"));
		MasterMacList.add("");

		TypeList.add("21111");
		IconList.add(getDMFT.getDeviceIconForType("21111"));
		MacList.add("mac123457");
		StateList.add("1");
		NameList.add(getDMFT.getDeviceNameForType("21111"));
		MasterMacList.add("");

		TypeList.add("21121");
		IconList.add(getDMFT.getDeviceIconForType("21121"));
		MacList.add("mac123457");
		StateList.add("0");
		NameList.add(getDMFT.getDeviceNameForType("21121"));
		MasterMacList.add("");

		TypeList.add("21131");
		IconList.add(getDMFT.getDeviceIconForType("21131"));
		MacList.add("mac123457");
		StateList.add("1");
		NameList.add(getDMFT.getDeviceNameForType("21131"));
		MasterMacList.add("");

		TypeList.add("21141");
		IconList.add(getDMFT.getDeviceIconForType("21141"));
		MacList.add("mac123457");
		StateList.add("1");
		NameList.add(getDMFT.getDeviceNameForType("21141"));
		MasterMacList.add("");

		TypeList.add("21311");
		IconList.add(getDMFT.getDeviceIconForType("21311"));
		MacList.add("mac123457");
		StateList.add("1");
		NameList.add(getDMFT.getDeviceNameForType("21311"));
		MasterMacList.add("");

		areaListAdapter = new AreaListAdapter();
		gv_add_zigbee.setAdapter(areaListAdapter);
	}

	/**
	 * 获取自动扫描出的设备
	 * @param masterid
	 * @param type
	 * @param token
	 */
	public void getZigbeeDevicesHttp(String masterid,String type,String token){
		To.log("开始搜索！");
		HttpUtils utils = new HttpUtils();
		//请求体中添加文本内容
		RequestParams params = new RequestParams(HTTP.UTF_8);
		params.addHeader("token",token);
		params.setContentType("application/x-www-form-urlencoded");
		try {
			// Same form-encoded layout as the command requests, with type in place of cmd; the
			// polling loop sends "0" and searchDevice sends "99999".
			params.setBodyEntity(new StringEntity("master_id="+masterid+"&type="+type ,"UTF-8"));

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		utils.send(HttpMethod.POST, GlobalConstants.URL_get_master_devices, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				To.tos2(getApplicationContext(),"result:"+result);
				try {
					JSONObject codeObj = new JSONObject(result);
					String code = codeObj.optString("code");
					String msg = codeObj.optString("msg");
					if(code.equals("200")){
						// getJSONArray throws when data is missing or is not an array, and the
						// catch below then leaves the grid as it was.
						JSONArray jsonarray = codeObj.getJSONArray("data");
						int jsonarrayLength =jsonarray.length();
						// The lists are cleared only when the reply has entries, so an empty data
						// array keeps the devices already shown, though the adapter is still
						// rebuilt below.
						if(jsonarrayLength>0){
							TypeList.clear();
							IconList.clear();
							MacList.clear();
							NameList.clear();
							StateList.clear();
							MasterMacList.clear();
						}
						for(int i=0;i<jsonarrayLength;i++){
							JSONObject deviceObj = jsonarray.getJSONObject(i);
							String type = deviceObj.optString("type");
							// Entries whose type gets an empty name from getDMFT are skipped, so a
							// reply of three devices with one unknown type gives a grid of two.
							if(!getDMFT.getDeviceNameForType(type).equals("")){
								String mac = deviceObj.optString("mac");
								String master_mac = deviceObj.optString("master_mac");
								String status = deviceObj.optString("status");
								// All six lists get one entry each in the same step, which keeps
								// index i pointing at the same device in every list.
								TypeList.add(type);
								IconList.add(getDMFT.getDeviceIconForType(type));
								MacList.add(mac);
								MasterMacList.add(master_mac);
								StateList.add(status);
								NameList.add(getDMFT.getDeviceNameForType(type));
							}
						}
						// A new adapter on each reply makes the grid redraw from the rebuilt
						// lists.
						areaListAdapter = new AreaListAdapter();
						gv_add_zigbee.setAdapter(areaListAdapter);
						To.tos(getApplicationContext(), "搜索中...");
					}else{
						To.tos(getApplicationContext(), "获取失败："+msg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onFailure(HttpException error, String msg) {
				To.tos(getApplicationContext(), "获取设备网络失败");
			}
		});

	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 1000 covers every add screen started from the grid; a 1001 result triggers an
		// immediate query without waiting for the next poll.
		if(requestCode==1000&&resultCode==1001){
			//关闭添加设备，重新开始搜索
			To.tos(getApplicationContext(), "开始搜索");
			getZigbeeDevicesHttp(masterId, "0", token);
		}else if(requestCode==2000&&resultCode==1001){
			//返回zigbee主界面
			Intent resultIntent = new Intent();
			// Passes 1001 on to this activity's caller and closes, so the caller can react to it
			// as well.
			setResult(1001,resultIntent);
			finish();
		}else if(requestCode==3000&&resultCode==1001){
			// Request 3000 is the confirmation screen; a 1001 result means confirmed, and the
			// device at delelZigbeeIndex becomes a delete command made of its type, master_mac and
			// mac.
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("cmd", "delete");
				jsonObject.put("type", To.strNumToIntNum(TypeList.get(delelZigbeeIndex)));
				jsonObject.put("master_mac", MasterMacList.get(delelZigbeeIndex));
				jsonObject.put("mac", MacList.get(delelZigbeeIndex));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			//			转换为字符串
			String cmdJson = jsonObject.toString();
			To.log("退出网络命令:" + cmdJson);
			sentZigbeeDeleCMDsHttp(masterId, cmdJson, token);
		}
	}

	/**
	 * Same request as sentZigbeeCMDsHttp with an extra device_type=34001 field; the reply only
	 * drives a message and leaves the grid unchanged.
	 */
	public void sentZigbeeDeleCMDsHttp(String masterid,String cmd,String token){

		HttpUtils utils = new HttpUtils();
		//请求体中添加文本内容
		RequestParams params = new RequestParams(HTTP.UTF_8);
		params.addHeader("token",token);
		To.log("退出网络命令:"+"master_id="+masterid+"&cmd="+cmd);
		params.setContentType("application/x-www-form-urlencoded");
		try {
			params.setBodyEntity(new StringEntity("master_id="+masterid+"&cmd="+cmd+"&device_type="+"34001"
					,"UTF-8"));

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		utils.send(HttpMethod.POST, GlobalConstants.URL_zigbeeCMDs, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				To.log("result:"+result);

				try {
					JSONObject codeObj = new JSONObject(result);
					String code = codeObj.optString("code");
					String msg = codeObj.optString("msg");

					if(code.equals("200")){
						To.tos(getApplicationContext(), "等待退出网络中...");
					}else{
						To.tos(getApplicationContext(), "退出网络失败!"+msg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onFailure(HttpException error, String msg) {
				To.log("退出网络失败！"+msg);
			}
		});

	}
	/**
	 * 返回
	 */
	public void back(View view){
		// Setting the stop flag before finish lets the polling thread exit; mThread still points
		// at that thread, so it runs backAutoSearch.
		flagStopThread =true;
		finish();
	}
	public void settingOnClick(View view){
	}
	/**
	 * Binds one grid cell per entry in the parallel lists; it holds no data of its own and reads
	 * the activity's lists on every call.
	 */
	class AreaListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// The count comes from IconList alone, so the other five lists must be at least as
			// long for getView to stay in range.
			return IconList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View view;
			// Inflates a new cell only when no recycled one is handed in; the listeners are set
			// again below on each bind so they capture this position, not the one the cell had
			// before.
			if (convertView == null) {
				view = View.inflate(AddSearchZigbeeDevices.this, R.layout.gridview_item_house, null);
			} else {
				view = convertView;
			}

			ImageView iv_x_del = (ImageView) view.findViewById(R.id.iv_x_del);
			// The delete mark of the shared cell layout is hidden here; removal goes through the
			// confirmation screen instead.
			iv_x_del.setVisibility(View.INVISIBLE);
			ImageView iv_icon = (ImageView) view.findViewById(R.id.iv_icon);
			TextView tv_gridview = (TextView) view.findViewById(R.id.tv_gridview);
			TextView tv_state = (TextView) view.findViewById(R.id.tv_state);
			Picasso.with(AddSearchZigbeeDevices.this).load(IconList.get(position)).into(iv_icon);
			tv_gridview.setText(NameList.get(position));
			// State "0" marks a device as offline in red (0xffff0000 is opaque red as ARGB); any
			// other value hides the label.
			if(StateList.get(position).equals("0")){
				tv_state.setTextColor(0xffff0000);
				tv_state.setText("离线");
			}else{
				tv_state.setVisibility(View.INVISIBLE);
			}

			//长按
			iv_icon.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					To.log("长按");
					delelZigbeeIndex =position;
					Intent intent =new Intent();
					intent.setClass(AddSearchZigbeeDevices.this, LockUserManageDelActivity.class);
					intent.putExtra("flag", "backZigbee");
					intent.putExtra("text", NameList.get(delelZigbeeIndex));
					startActivityForResult(intent,3000);
					return true;
				}
			});
			//点击
			iv_icon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Offline devices go to the same confirmation screen as a long press, instead
					// of to an add screen.
					if(StateList.get(position).equals("0")){
						delelZigbeeIndex =position;
						Intent intent =new Intent();
						intent.setClass(AddSearchZigbeeDevices.this, LockUserManageDelActivity.class);
						intent.putExtra("flag", "backZigbee");
						intent.putExtra("text", NameList.get(delelZigbeeIndex));
						startActivityForResult(intent,3000);
					}else{
						// Every add screen gets the device's mac, master_mac and type plus flag
						// "add", and starts with request code 1000 so that its 1001 result
						// triggers a fresh query.
						Intent intent = new Intent();
						intent.putExtra("flag", "add");
						intent.putExtra("mac",MacList.get(position));
						intent.putExtra("master_mac",MasterMacList.get(position));
						intent.putExtra("type",TypeList.get(position));
						// The add activity is chosen by exact type code; several codes share one
						// activity, and a code matched by no branch makes the tap do nothing.
						if(TypeList.get(position).equals("20111")||TypeList.get(position).equals("20811")||TypeList.get(position).equals("20821")){
							intent.setClass(AddSearchZigbeeDevices.this, AddZigbeeSwitchOneKeyActivity.class);
							startActivityForResult(intent,1000);
						}else if(TypeList.get(position).equals("25111")||TypeList.get(position).equals("25211")
								||TypeList.get(position).equals("25311")||TypeList.get(position).equals("25411")
								||TypeList.get(position).equals("25511")||TypeList.get(position).equals("25611")||TypeList.get(position).equals("25711")
								||TypeList.get(position).equals("25811")||TypeList.get(position).equals("34101")){
							intent.setClass(AddSearchZigbeeDevices.this, AddZigbeeSensorActivity.class);
							startActivityForResult(intent,1000);
						}else if(TypeList.get(position).equals("20121")){
							intent.setClass(AddSearchZigbeeDevices.this, AddZigbeeSwitchTwoKeyActivity.class);
							startActivityForResult(intent,1000);
						}else if(TypeList.get(position).equals("20131")){
							intent.setClass(AddSearchZigbeeDevices.this, AddZigbeeSwitchThreeKeyActivity.class);
							startActivityForResult(intent,1000);
						}else if(TypeList.get(position).equals("20141")){
							intent.setClass(AddSearchZigbeeDevices.this, AddZigbeeSwitchFourKeyActivity.class);
							startActivityForResult(intent,1000);
						}else if(TypeList.get(position).equals("20211")){
							intent.setClass(AddSearchZigbeeDevices.this, AddZigbeeDimmerActivity.class);
							startActivityForResult(intent,1000);
						}else if(TypeList.get(position).equals("20311")||TypeList.get(position).equals("20511")||TypeList.get(position).equals("20911")){
							intent.setClass(AddSearchZigbeeDevices.this, AddZigbeeCurtainActivity.class);
							startActivityForResult(intent,1000);
						}else if(TypeList.get(position).equals("25911")){
							intent.setClass(AddSearchZigbeeDevices.this, AddZigbeeDoorLockActivity.class);
							startActivityForResult(intent,1000);
						}else if(TypeList.get(position).equals("22111")){
							intent.setClass(AddSearchZigbeeDevices.this, AddZigbeeTransmitActivity.class);
							startActivityForResult(intent,1000);
						}else if(TypeList.get(position).equals("20411")){
							intent.setClass(AddSearchZigbeeDevices.this, AddZigbeeCurtainActivity.class);
							startActivityForResult(intent,1000);
						}else if(TypeList.get(position).equals("20611")){
							intent.setClass(AddSearchZigbeeDevices.this, AddZigbeeCurtainActivity.class);
							startActivityForResult(intent,1000);
						}else if(TypeList.get(position).equals("20711")){
							intent.setClass(AddSearchZigbeeDevices.this, AddZigbeeColourActivity.class);
							startActivityForResult(intent,1000);
						}else if(TypeList.get(position).equals("21111") || TypeList.get(position).equals("21121")
								||TypeList.get(position).equals("21131") ||TypeList.get(position).equals("21141")){
							intent.setClass(AddSearchZigbeeDevices.this, AddZigbeeSmartActivity.class);
							startActivityForResult(intent,1000);
						}else if(TypeList.get(position).equals("21211")){
							intent.setClass(AddSearchZigbeeDevices.this, AddZigbeeSensorActivity.class);
							startActivityForResult(intent,1000);
						}else if(TypeList.get(position).equals("21311") || TypeList.get(position).equals("21321")){
							intent.setClass(AddSearchZigbeeDevices.this, AddZigbeeSensorActivity.class);
							startActivityForResult(intent,1000);
						}else if(TypeList.get(position).equals("20731")){
							intent.setClass(AddSearchZigbeeDevices.this, AddZigbeeSensorActivity.class);
							startActivityForResult(intent,1000);
						}
					}

				}
			});

			return view;
		}

	}


	/**
	 * Reacts to broadcasts on the action registered in onCreate; only the flag "getAllUserData-s"
	 * is handled, and other flags are ignored.
	 */
	public class MsgReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getStringExtra("flag").equals("getAllUserData-s")){
				// Authority defaults to "2" when none is stored, which falls into the refusal
				// branch below.
				String userAuthority = PrefUtils.getString(getApplicationContext(), "is_user_authority", "2");
				To.log("userAuthority："+userAuthority);
				// Only "1" and "3" may add devices; any other value is refused and the activity
				// closes.
				if(userAuthority.equals("1")||userAuthority.equals("3")){

				}else{
					To.tos(getApplicationContext(), "无添加权限!请联系管理员!");
					finish();
				}

			}
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with registerReceiver in onCreate.
		unregisterReceiver(msgReceiver);
	}

}
