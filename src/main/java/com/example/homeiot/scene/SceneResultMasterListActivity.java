/*
 * Lets the user pick a master-unit action for a scene and hands the chosen action back to the
 * calling screen as result 1001. On creation it reads the current master id, MAC and token from
 * preferences and posts a get command for type 34001, whose reply fills delay_start and
 * trigger_id. The two list rows open the lamp-control or ringtone-control screens with request
 * 1000, and their result extras are passed straight through. A result for request 2000 is turned
 * into an alarm-mode command JSON, which needs trigger_id from the earlier reply, so that result
 * must arrive after the fetch has succeeded.
 */
package com.example.homeiot.scene;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.homeiot.ExitAgainLogin;
import com.example.homeiot.R;
import com.example.homeiot.add_device.MyAddDeviceListListViewAdapter;
import com.example.homeiot.fragment.home.MasterControlActivity;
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
import org.json.JSONException;
import org.json.JSONObject;

public class SceneResultMasterListActivity extends Activity {
	private String conItemName;
	private String conItemState;
	ListView lv_device_list;
	private String masterId;
	private String masterMac;
	private String token;
	private String masterType;
	private List<String> groupList;
	private List<Integer> iconList;
	private int positon;
	/**
	 * Alarm start delay sent in the edit command; it keeps 10 unless a master reply supplies
	 * delay_start.
	 */
	int delay_start=10;
	/**
	 * -1 means no successful master reply has been parsed yet; onActivityResult refuses to build
	 * an alarm command while it still holds -1.
	 */
	int trigger_id=-1;
	private String devId;
	private String scenePositon;
	TextView tv_titlename;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Window window = getWindow();
		// Translucent status bar
		window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		setContentView(R.layout.activity_scene_add_con);


		tv_titlename = (TextView) findViewById(R.id.tv_titlename);
		lv_device_list = (ListView) findViewById(R.id.lv_scene_add);

		tv_titlename.setText("主机执行");

		// The empty-string default is used when no master has been stored under these keys, and it
		// is then sent as is in the request below.
		masterId=PrefUtils.getString(getApplication(),"is_masterid_atpresent", "");
		masterMac=PrefUtils.getString(this,"is_mastermac_atpresent", "");
		token=PrefUtils.getString(getApplication(),"is_user_token", "");
		masterType=PrefUtils.getString(getApplication(),"is_master_type", "");
		masterType.equals("34002");
		devId=getIntent().getStringExtra("devId");


		// Row labels and icons are matched by index, so both lists must keep the same length and
		// order; the click handler relies on row 0 being lamp control and row 1 ringtone control.
		groupList = new ArrayList<String>();
		groupList.add("彩灯控制");
		groupList.add("铃声控制");
		iconList = new ArrayList<Integer>();
		iconList.add(R.drawable.in_scene_select_default);
		iconList.add(R.drawable.in_scene_select_hand);

		// Sent before the list is shown; the reply arrives asynchronously, so delay_start and
		// trigger_id keep their defaults until onSuccess has run.
		getMasterMessagesHttp(masterId, getMasterCMD("34001", masterMac), token);

		MyAddDeviceListListViewAdapter adapter = new MyAddDeviceListListViewAdapter(
				SceneResultMasterListActivity.this, groupList, iconList);
		lv_device_list.setAdapter(adapter);

		lv_device_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				positon = position;
				Intent intent = new Intent();
				// Both child screens are started with request code 1000 and an empty masterId, so
				// their results take the pass-through branch in onActivityResult.
				if (positon == 0) {
					intent.setClass(SceneResultMasterListActivity.this,
							MasterControlActivity.class);

					intent.putExtra("flag", "scene");
					intent.putExtra("masterId", "");
					intent.putExtra("type", "34001");
					startActivityForResult(intent, 1000);
				} else if (positon == 1) {
					intent.setClass(SceneResultMasterListActivity.this,
							MasterControlVoiceActivity.class);
					intent.putExtra("flag", "add");
					intent.putExtra("masterId", "");
					intent.putExtra("type", "34001");
					intent.putExtra("json", "");
					startActivityForResult(intent, 1000);
				} 
				
			}
		});
	}

	public void settingOnClick(View view){
		To.tos(getApplicationContext(), "未开发！");
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result from a child control screen: every extra it returned is copied unchanged into the
		// reply for this screen's caller.
		if (requestCode == 1000 && resultCode == 1001) {// 其他控制回来
			Intent intent = new Intent();
			intent.putExtra("masterId", data.getStringExtra("masterId"));
			intent.putExtra("deviceId", data.getStringExtra("deviceId"));
			intent.putExtra("type", data.getStringExtra("type"));// 协议号
			intent.putExtra("ch", data.getStringExtra("ch"));
			intent.putExtra("json", data.getStringExtra("json"));
			intent.putExtra("name", data.getStringExtra("name"));
			intent.putExtra("icon", data.getStringExtra("icon"));
			intent.putExtra("state", data.getStringExtra("state"));
			setResult(1001, intent);
			finish();
		} else if (requestCode == 2000 && resultCode == 1001) {// 主机警情
			// The state label selects the command: the enable-alarm label gives sta 1, the disable
			// label gives sta 0, and any other label gives sta 2, which uses the separate execute
			// command instead of an edit.
			String temp = data.getStringExtra("state");
			int sta;
			if (temp.equals("启用警戒模式")) {
				sta = 1;
			} else if (temp.equals("禁用警戒模式")) {
				sta = 0;
			}else{
				sta=2;
			}
			// Without trigger_id from the master reply no command can be built, so the screen
			// stays open and only a notice is shown.
			if (trigger_id==-1) {
				To.tos(getApplicationContext(), "未获取到主机数据,请检查主机是否在线！");
			}else{

				Intent intent = new Intent();
				intent.putExtra("masterId", masterId);
				intent.putExtra("deviceId", masterId);
				intent.putExtra("type", "34001");
				intent.putExtra("ch", "3");
				// For example, the disable label with trigger_id 5 and delay_start 10 yields an
				// edit command whose alter object is sta 0, delay_start 10, trigger_id 5.
				if (sta==2) {
					intent.putExtra("json", senceCMDjson2(trigger_id));	
				}else{
					intent.putExtra("json", senceCMDjson(sta, delay_start, trigger_id));
				}
				intent.putExtra("name", "主机");
				intent.putExtra("icon", "12811");
				intent.putExtra("state", temp);
				setResult(1001, intent);
				finish();
			}

		}

	}
	/**
	 * Builds the type-34001 edit command; the parameters shadow the fields of the same names, and
	 * statestr reads enable only for sta 1, so any other sta gets the disable label. A
	 * JSONException leaves the object partly filled and that partial JSON is still returned.
	 */
	private String senceCMDjson(int sta, int delay_start, int trigger_id) {// 组装json
		JSONObject jsonObject = new JSONObject();
		JSONObject alterObject = new JSONObject();
		try {
			jsonObject.put("cmd", "edit");
			jsonObject.put("type", 34001);
			jsonObject.put("master_mac", masterMac);
			alterObject.put("sta", sta);
			alterObject.put("delay_start", delay_start);
			alterObject.put("trigger_id", trigger_id);
			jsonObject.put("alter", alterObject);
			String stateName = sta == 1 ? "启用警戒模式" : "禁用警戒模式";
			jsonObject.put("statestr", stateName);
			jsonObject.put("devicename", "主机");
			jsonObject.put("icon", "12811");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String data = jsonObject.toString();
		To.log("发送给主机cmd:"+data);
		return data;
	}
	/**
	 * Builds a type-31011 command that always sends sta 1 with trigger_id as devid; unlike
	 * senceCMDjson it has no cmd key and no alter object.
	 */
	private String senceCMDjson2(int trigger_id) {// 组装json
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("type", 31011);
			jsonObject.put("master_mac", masterMac);
			jsonObject.put("sta", 1);
			jsonObject.put("devid", trigger_id);
			String stateName = "执行警戒模式";
			jsonObject.put("statestr", stateName);
			jsonObject.put("devicename", "主机");
			jsonObject.put("icon", "12811");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String data = jsonObject.toString();
		To.log("发送给主机cmd:"+data);
		return data;
	}
	/**
	 * Builds the query for the master's current settings: cmd get plus the type and MAC passed in,
	 * not the fields.
	 */
	private String getMasterCMD(String type, String masterMac) {// 组装json
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("cmd", "get");
			jsonObject.put("type", To.strNumToIntNum(type));
			jsonObject.put("master_mac", masterMac);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		String data = jsonObject.toString();
		To.log("获取主机信息cmd:"+data);
		return data;
	}
	/**
	 * Posts master_id and cmd as a form body with the token in a header; cmd is the JSON string
	 * concatenated directly into the body.
	 */
	public void getMasterMessagesHttp(String masterid,String cmd,String token){
		To.log("控制命令:"+"master_id="+masterid+"&cmd="+cmd);
		HttpUtils http = new HttpUtils();
		RequestParams params =new RequestParams("UTF-8");
		params.addHeader("token", token);
		params.setContentType("application/x-www-form-urlencoded");
		try {
			// 添加body
			params.setBodyEntity(new StringEntity("master_id="+masterid+"&cmd="+cmd, "UTF-8"));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		http.send(HttpRequest.HttpMethod.POST, GlobalConstants.URL_zigbeeCMDs, params,new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				To.log("result:" + result);
				try {
					JSONObject codeObj = new JSONObject(result);
					String code = codeObj.optString("code");
					String msg = codeObj.optString("msg");
					// Only code 200 updates the fields: data and then its alter member are each
					// JSON text parsed in turn, and optInt yields 0 for a missing key, so a 200
					// reply without trigger_id sets it to 0 rather than leaving -1.
					if (code.equals("200")) {
						String data = codeObj.optString("data");
						JSONObject dataObj=new JSONObject(data);
						JSONObject ledObj=new JSONObject(dataObj.optString("alter"));
						delay_start=ledObj.optInt("delay_start");
						trigger_id=ledObj.optInt("trigger_id");
					}else{
						To.tos(getApplicationContext(), "获取失败！"+msg);
						// Only this exact message starts the re-login screen; any other failure
						// just shows the message and leaves the fields unchanged.
						if (msg.equals("账号或者token无效，请重新登入")) {
							Intent intent = new Intent();
							intent.setClass(getApplicationContext(), ExitAgainLogin.class);
							startActivity(intent);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onFailure(HttpException error, String msg) {
				// A network failure leaves delay_start and trigger_id at their current values.
				To.tos(getApplicationContext(), "网络失败");
			}
		});
	}

	public void back(View view) {
		finish();
	}
}
