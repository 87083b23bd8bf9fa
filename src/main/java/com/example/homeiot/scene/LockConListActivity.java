/*
 * Lists the trigger states a user can pick for a scene condition: door-lock events, smart-button
 * presses, camera actions or infrared-sensor states, chosen by the "flag" extra. Each init method
 * fills nameList and idList in parallel, so index i of one matches index i of the other, and then
 * installs a MyListAdapter. For the two lock flags, four fixed rows are followed by the lock's
 * users, fetched by an HTTP POST. Tapping a row returns type, state, ch, deviceId and position
 * with result code 1001.
 */
package com.example.homeiot.scene;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.chinamobile.iot.onenet.db.dao.UserDao;
import com.chinamobile.iot.onenet.db.domain.User;
import com.example.homeiot.R;
import com.example.homeiot.global.GlobalConstants;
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
import org.apache.http.protocol.HTTP;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 门锁、智能按键、摄像头、人体红外传感器的状态选择
 *
 */

public class LockConListActivity extends Activity{
	private TextView tv_titlename;
	private ListView listView;
	private List<String> nameList;
	private List<String> idList;
	private MyListAdapter myListAdapter;
	Message msg1;
	private String token;
	private String userId;
	private String MasterIdAtPresent;
	/**
	 * Used as the fallback when "is_version" is not yet stored.
	 */
	private int version = 1;//用户版本参数，默认是1
	private UserDao userDao;
	private List<User> users;
	
	private String flag;
	
	private String scenePosition = "";
	private String deviceId;
	private String deviceType;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		setContentView(R.layout.activity_scene_add_con);
			
		this.tv_titlename = (TextView) this.findViewById(R.id.tv_titlename);
		this.listView = (ListView) this.findViewById(R.id.lv_scene_add);
		
		tv_titlename.setText("门锁触发选择");
		
		MasterIdAtPresent = PrefUtils.getString(LockConListActivity.this, "is_masterid_atpresent", "");// 当前网关id
		version = PrefUtils.getInt(getApplicationContext(), "is_version", version);
		token = PrefUtils.getString(getApplicationContext(), "is_user_token", "");	
		
		Intent intent = getIntent();
		flag = intent.getStringExtra("flag");
		// flag must be non-null. An unrecognised flag sets no adapter, so the list stays blank.
		if(flag.equals("add")){
			deviceId = intent.getStringExtra("deviceId");
			deviceType = intent.getStringExtra("deviceType");
			initData();
		}else if(flag.equals("editLock")){
			deviceId = intent.getStringExtra("deviceId");
			deviceType = intent.getStringExtra("deviceType");
			// Only the edit flows read "position". The add flows keep the "" default, which is
			// returned as the position extra.
			scenePosition = intent.getStringExtra("position");
			
			To.log("deviceId:"+deviceId+ " deviceType:"+deviceType + " scenePosition:"+scenePosition);	
			initData();
		}else if(flag.equals("smartSwitch")){
			// Replaces the lock title set above.
			tv_titlename.setText("选择智能按键状态");
			
			//读取参数
			deviceType = intent.getStringExtra("deviceType");
			deviceId = intent.getStringExtra("deviceId");
			To.log("deviceId:"+deviceId+ " deviceType:"+deviceType);	
			//根据不同的开关类型，初始化数据
			initSmartSwitchData();
		}else if(flag.equals("editSmartSwitch")){
			tv_titlename.setText("选择智能按键状态");
			
			//读取参数
			deviceType = intent.getStringExtra("deviceType");
			deviceId = intent.getStringExtra("deviceId");
			scenePosition = intent.getStringExtra("position");
			To.log("deviceId:"+deviceId+ " deviceType:"+deviceType);	
			//根据不同的开关类型，初始化数据
			initSmartSwitchData();
		}else if(flag.equals("addCamera")){
			tv_titlename.setText("选择摄像头执行");
			
			//读取参数
			deviceType = intent.getStringExtra("deviceType");
			deviceId = intent.getStringExtra("deviceId");
			To.log("deviceId:"+deviceId+ " deviceType:"+deviceType);	
			//初始化数据
			initCameraData();
		}else if(flag.equals("editCamera")){
			tv_titlename.setText("选择摄像头执行");
			
			//读取参数
			deviceType = intent.getStringExtra("deviceType");
			deviceId = intent.getStringExtra("deviceId");
			scenePosition = intent.getStringExtra("position");
			To.log("deviceId:"+deviceId+ " deviceType:"+deviceType);	
			//初始化数据
			initCameraData();
		}else if(flag.equals("addRFSensor")){
			tv_titlename.setText("选择人体红外传感器状态");
			
			//读取参数
			deviceType = intent.getStringExtra("deviceType");
			deviceId = intent.getStringExtra("deviceId");
			To.log("deviceId:"+deviceId+ " deviceType:"+deviceType);	
			//初始化数据
			initRFSensorData();
		}else if(flag.equals("editRFSensor")){
			tv_titlename.setText("选择人体红外传感器状态");
			
			//读取参数
			deviceType = intent.getStringExtra("deviceType");
			deviceId = intent.getStringExtra("deviceId");
			scenePosition = intent.getStringExtra("position");
			To.log("deviceId:"+deviceId+ " deviceType:"+deviceType);	
			
			//初始化数据
			initRFSensorData();
		}
		
	}
	/**
	 * Every sensor row has id "1", so the returned ch does not tell the rows apart; only the
	 * returned state text does.
	 */
	private void initRFSensorData() {
		nameList = new ArrayList<String>();
		idList = new ArrayList<String>();
		
		nameList.add("有人移动");idList.add("1");
		
		nameList.add("1分钟无人移动");idList.add("1");
		nameList.add("2分钟无人移动");idList.add("1");
		nameList.add("3分钟无人移动");idList.add("1");
		
		nameList.add("5分钟无人移动");idList.add("1");
		nameList.add("10分钟无人移动");idList.add("1");
		nameList.add("15分钟无人移动");idList.add("1");
		nameList.add("30分钟无人移动");idList.add("1");
		
		myListAdapter = new MyListAdapter();
		listView.setAdapter(myListAdapter);
	}
	//预设列表
	private void initData() {
		nameList = new ArrayList<String>();
		idList = new ArrayList<String>();
		
		// Fixed lock events use ids that cannot clash with user ids: negative codes and 99999 for
		// any normal unlock.
		nameList.add("挟持报警触发");idList.add("-1");
		nameList.add("开锁错误触发");idList.add("-2");
		nameList.add("门铃按键触发");idList.add("-5");
		
		// These four fixed rows must stay first. getView and the click handler treat positions
		// below 4 as fixed and later positions as users.
		nameList.add("所有正常开锁触发");idList.add("99999");
		
		//获取用户列表
		int gatewayId = To.strNumToIntNum(deviceId);
		// The fixed rows are not shown yet, because the adapter is set only when the user list
		// reply arrives and is read, or is bad JSON. On a network failure or a code other than
		// 200, the list stays empty.
		getUserListHttp(gatewayId, token);
	}
	
	private void initSmartSwitchData() {
		nameList = new ArrayList<String>();
		idList = new ArrayList<String>();
		// The device type sets how many buttons are listed. Each button has three rows with id
		// button*10 + click count, so button 2 double-click is "22". An unknown type gets an empty
		// list that still has an adapter.
		if(deviceType.equals("21111")){
			//单路按键
			nameList.add("1键 单击");idList.add("11");
			nameList.add("1键 双击");idList.add("12");
			nameList.add("1键 三击");idList.add("13");
		}else if(deviceType.equals("21121")){
			//双路按键
			nameList.add("1键 单击");idList.add("11");
			nameList.add("1键 双击");idList.add("12");
			nameList.add("1键 三击");idList.add("13");
			
			nameList.add("2键 单击");idList.add("21");
			nameList.add("2键 双击");idList.add("22");
			nameList.add("2键 三击");idList.add("23");
		}else if(deviceType.equals("21131")){
			//三路按键
			nameList.add("1键 单击");idList.add("11");
			nameList.add("1键 双击");idList.add("12");
			nameList.add("1键 三击");idList.add("13");
			
			nameList.add("2键 单击");idList.add("21");
			nameList.add("2键 双击");idList.add("22");
			nameList.add("2键 三击");idList.add("23");
			
			nameList.add("3键 单击");idList.add("31");
			nameList.add("3键 双击");idList.add("32");
			nameList.add("3键 三击");idList.add("33");			
		}else if(deviceType.equals("21141")){
			//四路按键
			nameList.add("1键 单击");idList.add("11");
			nameList.add("1键 双击");idList.add("12");
			nameList.add("1键 三击");idList.add("13");
			
			nameList.add("2键 单击");idList.add("21");
			nameList.add("2键 双击");idList.add("22");
			nameList.add("2键 三击");idList.add("23");
			
			nameList.add("3键 单击");idList.add("31");
			nameList.add("3键 双击");idList.add("32");
			nameList.add("3键 三击");idList.add("33");	
			
			nameList.add("4键 单击");idList.add("41");
			nameList.add("4键 双击");idList.add("42");
			nameList.add("4键 三击");idList.add("43");	
		}
		
		myListAdapter = new MyListAdapter();
		listView.setAdapter(myListAdapter);
	}
	/**
	 * Actions use ids 1 to 3, and preset n uses 10 + n, so preset 16 is "26".
	 */
	private void initCameraData() {
		nameList = new ArrayList<String>();
		idList = new ArrayList<String>();
		
		nameList.add("拍照");idList.add("1");
		nameList.add("布防");idList.add("2");
		nameList.add("撤防");idList.add("3");
		
		nameList.add("预设位置1");idList.add("11");
		nameList.add("预设位置2");idList.add("12");
		nameList.add("预设位置3");idList.add("13");
		nameList.add("预设位置4");idList.add("14");
		
		nameList.add("预设位置5");idList.add("15");
		nameList.add("预设位置6");idList.add("16");
		nameList.add("预设位置7");idList.add("17");
		nameList.add("预设位置8");idList.add("18");
		
		nameList.add("预设位置9");idList.add("19");
		nameList.add("预设位置10");idList.add("20");
		nameList.add("预设位置11");idList.add("21");
		nameList.add("预设位置12");idList.add("22");
		
		nameList.add("预设位置13");idList.add("23");
		nameList.add("预设位置14");idList.add("24");
		nameList.add("预设位置15");idList.add("25");
		nameList.add("预设位置16");idList.add("26");
		
		myListAdapter = new MyListAdapter();
		listView.setAdapter(myListAdapter);
	}
	
	
	/**
	 * 异步获取门锁用户列表
	 */
	public void getUserListHttp(int deviceid,String token){
		// Sends device_id as a UTF-8 form body with the token header. If the body encoding fails,
		// the request is still sent with no body.
		To.log(" getUserListHttp deviceid:"+deviceid);	
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams(HTTP.UTF_8);
		params.addHeader("token", token);
		params.setContentType("application/x-www-form-urlencoded");
		try {
			params.setBodyEntity(new StringEntity("device_id="+deviceid, HTTP.UTF_8));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		http.send(HttpRequest.HttpMethod.POST, GlobalConstants.URL_lock_get_user_list, params ,
				new RequestCallBack<String>() {
					// 请求网络成功回调
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;	
						To.log("门锁用户列表:"+result);
						try {
							JSONObject jb = new JSONObject(result);
							String codestr = jb.optString("code");// 获取返回的信息主键
							String msg = jb.optString("msg");
							// code is compared as text. A missing code gives "" and takes the
							// failure branch, which shows msg.
							if(codestr.equals("200")){
								String usedatas = jb.optString("data");						
								// This throws JSONException if data is missing or not an array,
								// and the catch below then shows the rows built so far.
								JSONArray jsonarray = jb.getJSONArray("data");  
								int jsonarrayLength = jsonarray.length();	
								Boolean isUserExist = false;
						        for (int j = 0; j < jsonarrayLength; j++){
						        	JSONObject userobj = jsonarray.getJSONObject(j);
							        
						        	String m_userid = userobj.optString("m_userid");
							        String type = userobj.optString("type");
							        String is_master_user  = userobj.optString("is_master_user");
							        String enable  = userobj.optString("enable");
							        int g_userid = userobj.optInt("g_userid");//用户ID  2字节
							        String id= userobj.optString("id");
							        String name = userobj.optString("name");
							        String valid_date= userobj.optString("valid_date");
							        String is_message= userobj.optString("is_message");
							        String is_push= userobj.optString("is_push");
							        // Each user row is appended after the fixed rows, and its id
							        // is g_userid, which is 0 when the field is absent.
							        nameList.add("正常开锁触发 "+name);idList.add(g_userid+"");
						        }
						        // A new adapter is installed only after every user has been
						        // appended, so the fixed rows and the users appear together.
						        myListAdapter = new MyListAdapter();
								listView.setAdapter(myListAdapter);
							}else{
								To.tos(getApplicationContext(), "获取门锁用户失败"+msg );
							}
						} catch (JSONException e) {
							e.printStackTrace();							
							To.tos(getApplicationContext(), "获取门锁用户失败");
							// A parse failure still installs the adapter, so the fixed rows and
							// any users added before the failure are shown.
							myListAdapter = new MyListAdapter();
							listView.setAdapter(myListAdapter);
						}
						
					}

					// 请求网络失败回调
					@Override
					public void onFailure(HttpException error, String msg) {					
						// No adapter is set on network failure, so the list stays empty.
						To.tos(getApplicationContext(), "获取门锁用户网络失败");
					}
				});
	}
	
	
	public void settingOnClick(View view){
	}	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	//返回
	public void back(View view) {
		// Closes without setting a result.
		finish();
	}
	
	class MyListAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			// nameList is always built before an adapter is created, so it is non-null here.
			return nameList.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns null because rows and clicks use position directly against nameList and
			// idList.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View view = null;
			// A recycled row view is reused rather than inflated again.
			if(convertView == null){
				view = View.inflate(LockConListActivity.this, R.layout.wifilist_item, null);
			}else{
				view = convertView;
			}
			TextView tv_wifi_name = (TextView)view.findViewById(R.id.tv_wifi_name);
			
			if(flag.equals("add") || flag.equals("editLock")){
				//对门锁类操作，特殊情况下，需要显示操作ID
				if(position < 4){
					tv_wifi_name.setText(nameList.get(position));
				}else{
					tv_wifi_name.setText(nameList.get(position)+" ID:"+idList.get(position));
				}
			}else{
				tv_wifi_name.setText(nameList.get(position));
			}	
					
			LinearLayout rl_item = (LinearLayout)view.findViewById(R.id.rl_item);
			// The listener is set again on every bind, so a recycled view captures the current
			// position and not the one it was first built for.
			rl_item.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {//点击返回指令
					String id = idList.get(position);
					
					Intent intent = new Intent();
					intent.putExtra("type", deviceType);
					// The returned state text matches what the row displays, including the ID
					// suffix for lock users.
					if(flag.equals("add") || flag.equals("editLock")){
						//对门锁类操作，特殊情况下，需要显示操作ID
						if(position < 4){
							intent.putExtra("state", nameList.get(position));
						}else{
							intent.putExtra("state", nameList.get(position)+" ID:"+idList.get(position));
						}
					}else{
						intent.putExtra("state", nameList.get(position));
					}		
					// ch carries the idList entry for the row: an event code, a press code, an
					// action or preset code, or a lock user id.
					intent.putExtra("ch",id);
					intent.putExtra("deviceId", deviceId);					
					intent.putExtra("position", scenePosition);
					// The same code 1001 is used for every flag; the caller gets the device kind
					// from the "type" extra.
					LockConListActivity.this.setResult(1001, intent);					
					finish();
				}
				
			});
			return view;
		}
		
	}

}
