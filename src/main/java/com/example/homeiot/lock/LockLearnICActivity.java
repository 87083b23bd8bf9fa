/*
 * Runs a door lock's IC-card learning screen. When opened with flag "add", it POSTs a request that
 * puts the lock into learning mode. It then waits for a broadcast carrying the lock's push result,
 * and on that result finishes with result code 1001 and a "learn" extra of success or failure. The
 * close button, the back button and the hardware back key each send an exit-learning POST and
 * finish with the failure result. The exit request's callbacks set that same failure result again
 * when the reply arrives. Ids come from the launching intent, while devid comes from the local
 * device table and is only used by the exit request.
 */
package com.example.homeiot.lock;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.chinamobile.iot.onenet.db.dao.DeviceDao;
import com.chinamobile.iot.onenet.db.domain.Device;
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
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 门锁IC卡学习页面
 */
public class LockLearnICActivity extends Activity {
	private PopupWindow mPopupWindow;
	private View popupView;
    private MsgReceiver msgReceiver;
	private DeviceDao deviceDao;
	private List<Device> devices;
	private String masterId;
	private String flag;
	private String id;
	private String lockUserId;
	private String pwd_id;
	private String deviceId;
	private String devid;
	private String token;
	/**
	 * Set to 1 when the broadcast reports "Success" and to 0 on "Repeat" or any other result.
	 */
	private int flagLern=0;

	//加载界面
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//状态栏透明
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		setContentView(R.layout.activity_lock_learn_ic);

		// Read with an empty default and sent as the "token" header in both learning requests.
		token = PrefUtils.getString(getApplication(), "is_user_token", "");
		popupView = getLayoutInflater().inflate(R.layout.wait_dialog, null);  
		// The last argument makes the popup focusable; it spans the full width and wraps its
		// content height.
		mPopupWindow = new PopupWindow(popupView,  ViewGroup.LayoutParams.MATCH_PARENT,  ViewGroup.LayoutParams.WRAP_CONTENT, true);
		mPopupWindow.setTouchable(true);  
	    mPopupWindow.setOutsideTouchable(true); 
	    mPopupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null)); 	
	    
	    //注册广播
	    msgReceiver = new MsgReceiver();
	    IntentFilter intentFilter = new IntentFilter();
	    intentFilter.addAction("com.example.communication.RECEIVER");
	    // The receiver is registered before the learning request below is sent, so a result
	    // broadcast that arrives quickly is not missed.
	    registerReceiver(msgReceiver, intentFilter);
	    
	    deviceDao = new DeviceDao(getApplicationContext());
	    devices = new ArrayList<Device>();
	    masterId = PrefUtils.getString(getApplication(), "is_masterid_atpresent", "");
	    
	    //获取上一个页面传过来的参数
		Intent intent=getIntent();
		flag = intent.getStringExtra("flag");
		lockUserId = intent.getStringExtra("lockUserId");
		pwd_id = intent.getStringExtra("id");
		deviceId = intent.getStringExtra("deviceId");
		
		// Looks up the lock by current master id, the fixed type string and the intent's deviceId;
		// only the first match's devid is kept.
		devices.addAll(deviceDao.findOfDeviceId(masterId, "25911", deviceId));
		// With no match, devid stays null and the exit request sends whatever To.strNumToIntNum
		// makes of null.
		if (devices.size() > 0) {
			devid = devices.get(0).getDevid();
		}
		
		To.log("deviceId:"+deviceId+" lockUserId:"+lockUserId+" pwd_id:"+pwd_id);
		// Only "add" starts learning; any other flag just shows the screen and waits for a
		// broadcast.
		if(flag.equals("add")){
			enterLearnHttp(To.strNumToIntNum(deviceId), To.strNumToIntNum(lockUserId), token, To.strNumToIntNum(pwd_id), "iccard");
		}
	} 
	

	//进入学习模式http请求--------------------------------------------------------------
	public void enterLearnHttp(int deviceid,int user_id,String token,int pwd_id,String pwd_type) {
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams("UTF-8");
		params.addHeader("token", token);
		params.setContentType("application/x-www-form-urlencoded"); 
		try {
			// The body is plain concatenation, e.g. ids 5, 3, 7 give
			// "device_id=5&g_userid=3&password_id=7&type=iccard".
			params.setBodyEntity(new StringEntity("device_id="+deviceid+"&g_userid="+user_id+"&password_id="+pwd_id+"&type="+pwd_type,"UTF-8"));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		http.send(HttpRequest.HttpMethod.POST, GlobalConstants.URL_lock_add_password,params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> info) {
        				String result = info.result;
        				To.log("门锁进入IC卡学习状态:"+result);
						try {
							JSONObject jsonObject=new JSONObject(result);
							String code = jsonObject.optString("code");
							String msg = jsonObject.optString("msg");
							if (code.equals("200")) {//成功的返回码
								String data = jsonObject.optString("data");
								// The parsed object is not used, but if "data" is not a JSON
								// object this throws and the placement prompt is skipped.
								JSONObject jsonObjectTemp=new JSONObject(data);
								To.tos(getApplicationContext(), "请将IC卡放置在门锁识别区");
							}
							else{
								To.tos(getApplicationContext(), "学习失败："+msg);
								finish();
							}
								
						} catch (JSONException e) {
							e.printStackTrace();
						}
       			}

					@Override
					public void onFailure(HttpException error, String msg) {
						To.tos(getApplicationContext(), "门锁进入学习IC卡状态网络失败");
					}
				});
	}	
	//--退出学习http
	public void outLearnHttp(int deviceid,String g_userid,String password_type){
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams("UTF-8");
		params.addHeader("token", token);
		To.log("device_id="+deviceid+"&g_userid="+g_userid+"&type="+password_type+"&devid="+To.strNumToIntNum(devid));
		params.setContentType("application/x-www-form-urlencoded");
		try {
			params.setBodyEntity(new StringEntity("device_id="+deviceid+"&g_userid="+g_userid+"&password_type="+password_type+"&devid="+To.strNumToIntNum(devid),"UTF-8"));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		http.send(HttpRequest.HttpMethod.POST, GlobalConstants.URL_lock_out_learn, params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> info) {
        				String result = info.result;
        				To.log("门锁退出学习状态:"+result);
						try {
							JSONObject jsonObject=new JSONObject(result);
							String code = jsonObject.optString("code");
							String msg = jsonObject.optString("msg");
							if (code.equals("200")) //成功的返回码
								To.tos(getApplicationContext(), "门锁退出学习状态成功");
							else
								To.tos(getApplicationContext(), "退出失败"+msg);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// Runs after both a "200" and a non-200 reply, and also after a JSON parse
						// error, since it sits outside the try.
						Intent intent = new Intent();  
		    			intent.putExtra("learn", "学习失败");  
		    			setResult(1001, intent);
		    			finish();
       			}

					@Override
					public void onFailure(HttpException error, String msg) {
						To.tos(getApplicationContext(), "门锁退出学习状态网络失败");
	        			Intent intent = new Intent();  
		    			intent.putExtra("learn", "学习失败");  
		    			setResult(1001, intent);
		    			finish();
					}
				});
	}
	//--关闭页面监听
	public void exitLearnFinger(View view) {
		outLearnHttp(To.strNumToIntNum(deviceId),lockUserId,"iccard");
		Intent intent = new Intent();  
		intent.putExtra("learn", "学习失败");  
		setResult(1001, intent);
		finish();
	}
	//返回
	public void back(View view) {
		outLearnHttp(To.strNumToIntNum(deviceId),lockUserId,"iccard");
		Intent intent = new Intent();  
		intent.putExtra("learn", "学习失败");  
		setResult(1001, intent);
		finish();
	}
	

	//点击手机上返回键相应的处理
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){  
	    // Only the first back event (repeat count 0) acts, so holding the key does not send
	    // repeated exit requests.
	    switch(keyCode){
		    case KeyEvent.KEYCODE_BACK:
			    if (event.getRepeatCount() == 0) {
			    	outLearnHttp(To.strNumToIntNum(deviceId),lockUserId,"iccard");
			    	Intent intent = new Intent();  
		        	intent.putExtra("learn", "学习失败");  
		    		setResult(1001, intent);
		    		finish();
			    }
			break; 
	    };
		// Returns false for every key, so the system's default key handling still runs as well.
		return false; 
	}
	//广播接收模块-------------------------------------------------------------------------
	public class MsgReceiver extends BroadcastReceiver{ 
		   @Override 
		   public void onReceive(Context context, Intent intent) { 
			   String flag=intent.getStringExtra("flag");
			   To.log("LockLearnICActivity里的广播接收着："+flag);
			   // Only broadcasts whose "flag" is "jiguangtuisong-lock-s" are handled; all others
			   // are ignored.
			   if (flag.equals("jiguangtuisong-lock-s")){
				   try {
					JSONObject jsonObject=new JSONObject(intent.getStringExtra("jiguangMessage"));
					String result=jsonObject.optString("result");
					To.log("result:"+result);
					// "Success" reports "学习成功". "Repeat" (the card is already learned) and any
					// other value report "学习失败"; all three finish the screen.
					if(result.equals("Success")) {
						flagLern=1;
						To.tos(getApplicationContext(), "IC卡学习成功");
						Intent inp = new Intent();  
		    			inp.putExtra("learn", "学习成功");  
		    			// Qualified because BroadcastReceiver has its own setResult(int, String,
		    			// Bundle), which hides the activity's setResult inside this class;
		    			// finish() needs no qualifier.
		    			LockLearnICActivity.this.setResult(1001, inp);
		    			finish();
					}
					else if(result.equals("Repeat")){
						flagLern=0;
						To.tos(getApplicationContext(), "该IC卡已学习，请换IC卡学习！");
						Intent inp = new Intent();  
		    			inp.putExtra("learn", "学习失败");  
		    			LockLearnICActivity.this.setResult(1001, inp);
		    			finish();
					}
					else{
						flagLern=0;
						To.tos(getApplicationContext(), "IC卡学习失败，请重试！");
						Intent inp = new Intent();  
		    			inp.putExtra("learn", "学习失败");  
		    			LockLearnICActivity.this.setResult(1001, inp);
		    			finish();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}    
			   }
			   else
		   		return;
		   }  
	}  

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Balances the registration made in onCreate.
		unregisterReceiver(msgReceiver);
	}
    
}
