/*
 * Runs a single door lock's main screen. It shows the battery level from the local device table
 * and opens the lock's sub-screens. Each sub-screen is started for a result with flag "add", the
 * deviceId and its own request code. A pull-to-refresh gesture re-requests the device detail,
 * which updates the battery text, and reloads user data. Helpers build a lock sync command from
 * the stored MACs and POST command strings to the zigbee command endpoint.
 */
package com.example.homeiot.lock;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ScrollView;
import android.widget.TextView;

import com.chinamobile.iot.onenet.db.dao.DeviceDao;
import com.chinamobile.iot.onenet.db.domain.Device;
import com.example.homeiot.ExitAgainLogin;
import com.example.homeiot.GetAllDataOfHttp;
import com.example.homeiot.R;
import com.example.homeiot.global.GlobalConstants;
import com.example.homeiot.utils.GetDeviceMessageForType;
import com.example.homeiot.utils.PrefUtils;
import com.example.homeiot.utils.To;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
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

public class LockMainActivity extends Activity {
	private String flag;
	private String deviceId;
	private String deviceType;
	private String battery;
	
	private List<Device> devices;
    private DeviceDao deviceDao;
    private String masterId;
    private String deviceMac;
    private String masterMac;
    private Object deviceName;
	private Object titleName;
	private GetDeviceMessageForType getDMFT;
	//电量
	private TextView tv_electric;
	private String userAuthority;
	private String token;
	
	PullToRefreshScrollView mPullRefreshScrollView;
    ScrollView mScrollView;
    
	//加载界面
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
			//状态栏透明
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		setContentView(R.layout.activity_lock_main);
				
		tv_electric=(TextView)findViewById(R.id.tv_electric);
		
        mPullRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.pull_refresh_scrollview);
        // Each pull starts a new GetDataTask.
        mPullRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // 使用异步任务处理耗时操作
                new GetDataTask().execute();
                To.log("4");
            }
        });
        To.log("5");
        mScrollView = mPullRefreshScrollView.getRefreshableView();
		
	    
	    deviceDao = new DeviceDao(this);
	    devices = new ArrayList<Device>();
	    masterId = PrefUtils.getString(getApplication(), "is_masterid_atpresent", "");
		token=PrefUtils.getString(getApplication(),"is_user_token","");
		//获取用户的权限
		userAuthority=PrefUtils.getString(getApplication(),"is_user_authority","2");
		getDMFT=new GetDeviceMessageForType();
		//获取上一个页面传过来的参数
		Intent intent=getIntent();
		flag = intent.getStringExtra("flag");
		// Any flag ending in "normal" is accepted; otherwise deviceId and deviceType stay null and
		// no battery text is set.
		if(flag.endsWith("normal")){
			deviceId=intent.getStringExtra("deviceId");
			deviceType=intent.getStringExtra("deviceType");
			To.log("deviceId:"+deviceId+" deviceType:"+deviceType);
			
			//从设备信息表获取电量
			devices.addAll(deviceDao.findOfDeviceId(masterId, deviceType,deviceId));
			if (devices.size() > 0) {
				To.log("指纹锁setting："+devices.get(0).getIsOften());
			battery=devices.get(0).getBattery();
			To.log("电量："+battery+"%");
			
			// A stored value that converts to 0 is shown as "90", so the low-battery warning below
			// never fires for it.
			if(To.strNumToIntNum(battery)==0){
				battery="90";
			}
			// e.g. "15" turns the text red and shows a toast; "20" keeps the default colour.
			if(To.strNumToIntNum(battery)<20){
				tv_electric.setTextColor(Color.RED);
				To.tos(getApplicationContext(), "电量不足请及时更换电池！");
			}
				tv_electric.setText("电量"+battery+"%");
				// The MACs are only set when a record exists; sendCMDedit reads them.
				deviceMac=devices.get(0).getMac();
				masterMac=devices.get(0).getMasterMac();
			}
			// Derived from deviceType even when no device record was found.
			deviceName=getDMFT.getDeviceNameForType(deviceType);
			titleName=deviceName;
		}
		
		initdata();
	}
	//获取用户数据
	private void initdata() {
		new GetAllDataOfHttp(LockMainActivity.this).getUserData("USER");
	}
	//--访客权限	
	public void guestOnClick(View view){
		Intent intent = new Intent();	
		intent.setClass(LockMainActivity.this,
				LockGuestActivity.class);	
		intent.putExtra("flag", "add");
		intent.putExtra("deviceId", deviceId);
		startActivityForResult(intent, 1000);
	}
	//--开锁	
	public void unlockingOnClick(View view){
		Intent intent = new Intent();	
		intent.setClass(LockMainActivity.this,
				LockunlockingActivity.class);	
		intent.putExtra("flag", "add");
		intent.putExtra("deviceId", deviceId);
		startActivityForResult(intent, 2000);
	}
	//--告警记录	
	public void alarmOnClick(View view){
		Intent intent = new Intent();	
		intent.setClass(LockMainActivity.this,
				LockAlarmActivity.class);	
		intent.putExtra("flag", "add");
		intent.putExtra("deviceId", deviceId);
		startActivityForResult(intent, 3000);
	}
	//--临时用户	
	public void tempUserOnClick(View view){
			Intent intent = new Intent();	
			intent.setClass(LockMainActivity.this,
					LockTempUserActivity.class);	
			intent.putExtra("flag", "add");
			intent.putExtra("deviceId", deviceId);
			startActivityForResult(intent, 4000);	
	}
	//--人员管理	
	public void userManageOnClick(View view){
		Intent intent = new Intent();	
		intent.setClass(LockMainActivity.this,
				LockUserManageActivity.class);	
		intent.putExtra("flag", "add");
		intent.putExtra("deviceId", deviceId);
		startActivityForResult(intent, 5000);
	}
	//--设置
	public void settingOnClick(View view){
			Intent intent = new Intent();	
			intent.setClass(LockMainActivity.this,
					LockSettingActivity.class);
			intent.putExtra("flag", "add");
			intent.putExtra("deviceId", deviceId);
			startActivityForResult(intent, 6000);
	}
	
	
	//返回
	public void back(View view) {
		finish();
	}

	//门锁同步数据命令
	private String sendCMDedit(){
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("cmd", "door_lock_sync_data");
			jsonObject.put("type", 25911);
			jsonObject.put("mac", deviceMac);
			jsonObject.put("master_mac", masterMac);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String sendStr = jsonObject.toString();
		To.log("同步数据命令:"+sendStr);
		
		return sendStr;
	}
	//---获取设备信息----电量-----------
	public void getDeviceDetailHttp(int device_id,int type) {
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams("UTF-8");

		params.addHeader("token", token);
		params.setContentType("application/x-www-form-urlencoded");
		To.log("device_id="+device_id+"&type="+type);
		try {
			params.setBodyEntity(new StringEntity("device_id="+device_id+"&type="+type,"UTF-8"));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		http.send(HttpRequest.HttpMethod.POST, GlobalConstants.URL_get_device_detail, params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> info) {
        				String result = info.result;
					    To.log("result:"+result);
						try {
							JSONObject jsonObject=new JSONObject(result);
							String code = jsonObject.optString("code");
							String msg = jsonObject.optString("msg");
							if (code.equals("200")) {//成功的返回码
								String data = jsonObject.optString("data");
								JSONObject jsonObjectTemp=new JSONObject(data);
		        				battery=jsonObjectTemp.optString("battery");
		        				tv_electric.setText("电量"+battery+"%");			
							}		
							else
								To.tos(getApplicationContext(), "刷新失败! "+msg);
						} catch (JSONException e) {
							e.printStackTrace();
						}
       			}

					@Override
					public void onFailure(HttpException error, String msg) {
						To.tos(getApplicationContext(), "刷新失败!");
					}
				});
	}	

		//发送zigbee命令
				public void sentZigbeeCMDsHttp(String masterid,String cmd,String device_type){
					HttpUtils http = new HttpUtils();
					RequestParams params = new RequestParams("UTF-8");

					params.addHeader("token", token);
					params.setContentType("application/x-www-form-urlencoded");
					try {
						params.setBodyEntity(new StringEntity("master_id="+To.strNumToIntNum(masterid)+"&cmd="+cmd+"&device_type="+device_type,"UTF-8"));
					} catch (UnsupportedEncodingException e1) {
						e1.printStackTrace();
					}
					http.send(HttpRequest.HttpMethod.POST, GlobalConstants.URL_zigbeeCMDs, params,
							new RequestCallBack<String>() {

								@Override
								public void onSuccess(ResponseInfo<String> info) {
	                				String result = info.result;
									To.tos2(getApplicationContext(),"result:" +result);
	          						try {
										JSONObject jsonObject=new JSONObject(result);
	          							String code = jsonObject.optString("code");
	          							String msg = jsonObject.optString("msg");
	          							if (code.equals("200")) {//成功的返回码
	          								To.tos(getApplicationContext(), "正在同步。。。");
	          								
	          							}		
	          							else{
	          								To.tos(getApplicationContext(), "同步失败！"+msg);
	          								// Opens the re-login screen only when msg matches this
	          								// exact server text.
	          								if(msg.equals("账号或者token无效，请重新登入")){
	          							        Intent intent = new Intent();  
	          							        intent.setClass(getApplicationContext(),ExitAgainLogin.class);
	          							        startActivity(intent); 
	          						        }
	          							}
	          						} catch (JSONException e) {
										e.printStackTrace();
									}
		               			}

								@Override
								public void onFailure(HttpException error, String msg) {
								}
							});
				}

		/** 
	     * 下拉刷新需要去执行的异步任务 
	     */  
	    private class GetDataTask extends AsyncTask<Void, Void, String[]>{  
	  
	        @Override  
	        protected String[] doInBackground(Void... params){  
	        	To.log("1");
	            // 获取最新数据更新到界面上  
	        	 getDeviceDetailHttp(To.strNumToIntNum(deviceId),To.strNumToIntNum(deviceType));
	            
				new GetAllDataOfHttp(LockMainActivity.this).getUserData("USER");
	        	To.log("2");
	        	
	            return null;  
	        }  
	  
	        @Override  
	        protected void onPostExecute(String[] result){  
	        	
	        	To.log("3");
	        	// Called on the UI thread to hide the pull-to-refresh indicator. Because the
	        	// requests are asynchronous, this can happen before the battery reply arrives.
	        	mPullRefreshScrollView.onRefreshComplete();
	            super.onPostExecute(result);  
	        }  
	    }  
      
}
