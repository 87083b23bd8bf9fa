/*
 * Runs a learn step for a door device: on start it posts an "add" command carrying the DEVID from
 * the launching intent to the cloud command endpoint for the master device saved in preferences.
 * The success callback stores the returned cmd_uuid and starts a background thread that sleeps 30
 * seconds and then queries that command's response. The response decides how the activity closes:
 * result 1001 with the DEVID as "name" on success, result 1001 with an empty name on timeout.
 * Control flows onCreate → sendCMDAddtrigger → sendCMD → thread → getCMDResult, with cmd_uuid and
 * mThread shared between these steps, and onDestroy interrupts the waiting thread.
 */
package com.example.homeiot.add_device;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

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

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class LearnExplainDialogActivity extends Activity{

	/**
	 * Read from the "is_onenetmasterid_atpresent" preference in onCreate, with an empty string if
	 * none is stored, and used as the device_id query parameter of the POST.
	 */
	private String onenetMasterIdAtPresent;  //is_onenetmasterid_atpresent
	private String name;
	private EditText ed_name;
	private TextView tv_message;
	private TextView tv_title;
	private String title;
	/**
	 * Written by sendCMD's success callback before the thread starts, so mRunnable always reads
	 * the uuid of the latest sent command.
	 */
	private String cmd_uuid;
	/**
	 * Kept so onDestroy can interrupt the 30-second wait.
	 */
	private Thread mThread = null;
	private int intflag =0;
	private int devid = 1020;
	private String DEVID = "";
	Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int num = msg.what;
		};
	};
	// 在线程中延迟30秒后查询指令执行结果
	private Runnable mRunnable = new Runnable() {
		
		@Override
		public void run() {
			try {
				// An interrupt during the sleep, as sent by onDestroy, returns early so no result
				// query is made after the screen closes.
				Thread.sleep(30000);
			} catch (InterruptedException e) {
				e.printStackTrace();
				return;
			}
			getCMDResult(cmd_uuid);
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_learn_explain);
		tv_title = (TextView)findViewById(R.id.tv_title);
		Intent intent = getIntent();
		DEVID = intent.getStringExtra("DEVID");
		onenetMasterIdAtPresent = PrefUtils.getString(getApplication(), "is_onenetmasterid_atpresent", "");
		// The command goes out as soon as the screen opens; no user action is needed to start
		// learning.
		sendCMDAddtrigger();
	}
	@Override
	protected void onDestroy() {
		if (mThread != null) {
			mThread.interrupt();
		}
		super.onDestroy();
	}
	/**
	 * 发送命令添加触发
	 */
	private void sendCMDAddtrigger() {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("CMD", "add");
			jsonObject.put("DEV", "door");
			jsonObject.put("DEVID", DEVID);
			jsonObject.put("VALUE", "1");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		To.tos2(getApplicationContext(), "学习DEVID:"+DEVID);
		String data = jsonObject.toString();

		sendCMD(onenetMasterIdAtPresent,data);
	}
	
	/**
	 * Cancel returns the same code 1001 with an empty name as the timeout path, so the caller can
	 * tell success only by a non-empty name.
	 */
	public void exitbutton1(View v){
		Intent intent = new Intent();
		intent.putExtra("name", "");
		setResult(1001, intent);
		finish();
	}
	

	
	/**
	 * 发送控制指令
	 * @param onenetId：OneNET的设备ID
	 * @param data：指令内容
	 */
	public void sendCMD(String onenetId, String data){
		HttpUtils utils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addHeader("api-key", GlobalConstants.sApiKey);//添加请求投的对象
		try {
			params.setBodyEntity(new StringEntity(data));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		// The base URL comes from the "homeiot.onenet" system property when set, otherwise the
		// default host, followed by /cmds?device_id=<master id>.
		utils.send(HttpRequest.HttpMethod.POST, System.getProperty("homeiot.onenet", "https://api.heclouds.com") + "/cmds?device_id="+onenetId,params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				To.log("result:"+result);
				JSONObject dataObj = null;
				try {
					// A body that isn't JSON becomes an empty object, so optString("errno") yields
					// "" and the failure toast runs.
					dataObj = new JSONObject(result);
				} catch (JSONException e) {
					e.printStackTrace();
					dataObj = new JSONObject();
				}
				if(dataObj.optString("errno").equals("0")){
					To.log("发送成功");
					// The "data" member is itself parsed as JSON to pull out cmd_uuid.
					String data = dataObj.optString("data");
					JSONObject data2Obj = null;
					try {
						data2Obj = new JSONObject(data);
					} catch (JSONException e) {
						e.printStackTrace();
						To.tos(getApplicationContext(), "发送控制命令失败！");
						return;
					}
					cmd_uuid = data2Obj.optString("cmd_uuid");
					To.log("cmd_uuid:"+cmd_uuid);
					mThread = new Thread(mRunnable);
					mThread.start();
				}else{
					To.tos(getApplicationContext(), "发送控制命令失败！");
				}
			}
			@Override
			public void onFailure(HttpException error, String msg) {
				To.tos(getApplicationContext(), "发送控制 网络失败！");
			}
		});
	}

	/**
	 * 获取指令执行结果
	 * @param cmd_uuid：指令响应后生成的cmd_uuid
	 */
	public void getCMDResult(String cmd_uuid){

		HttpUtils utils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addHeader("api-key", GlobalConstants.sApiKey);
		utils.send(HttpRequest.HttpMethod.GET, System.getProperty("homeiot.onenet", "https://api.heclouds.com") + "/cmds/"+cmd_uuid+"/resp", params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				To.tos2(getApplicationContext(), "result:"+result);
				JSONObject dataObj = null;
				try {
					dataObj = new JSONObject(result);
				} catch (JSONException e) {
					e.printStackTrace();
					dataObj = new JSONObject();
				}
				// errno "2" is treated as a learning timeout, then ERROR "succ" as success; any
				// other response finishes without setResult, so the caller gets the platform's
				// default cancelled result.
				if(dataObj.optString("errno").equals("2")){
					To.tos(getApplicationContext(), "学习超时，退出！");
					Intent intent = new Intent();
					intent.putExtra("name", "");
					setResult(1001, intent);
					finish();
					intflag ++;
				}else if(dataObj.optString("ERROR").equals("succ")){
					To.tos(getApplicationContext(), "学习成功");
					tv_title.setText("学习成功");
					Intent intent = new Intent();
					// On success the learned device's DEVID is returned under the "name" extra.
					intent.putExtra("name", DEVID);
					setResult(1001, intent);
					finish();
				}else{
					To.tos(getApplicationContext(), "学习失败！");
					finish();
				}
			}
			@Override
			public void onFailure(HttpException error, String msg) {
				To.tos(getApplicationContext(), "请求结果网络失败！");
			}
		});
	}
}
