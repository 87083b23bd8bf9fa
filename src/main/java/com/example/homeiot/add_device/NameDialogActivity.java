/*
 * Dialog-style screen that edits one text value whose mode is chosen by the "title" extra. For the
 * six-digit password title, confirm checks the input, posts it to the lock add-password endpoint
 * while a wait popup is shown, and then waits for a broadcast that reports the lock's result
 * before closing with code 1001. Every other title returns the trimmed text at once under "name"
 * with code 1001. The other two numeric titles only switch to numeric input; their confirm goes
 * through the plain return path. The broadcast receiver is registered in onCreate and unregistered
 * in onDestroy.
 */
package com.example.homeiot.add_device;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.PopupWindow;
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

public class NameDialogActivity extends Activity{

	private String name;
	private EditText ed_name;
	private TextView tv_title;
	private String title;
	private String id;
	/**
	 * Listens for the "com.example.communication.RECEIVER" action; from API 33 it is registered as
	 * not exported.
	 */
	private MsgReceiver msgReceiver;
	private String lockUserId;
	private String pwd_id;
	private String deviceId;
	/**
	 * User token from preferences, sent as the "token" header of the password request.
	 */
	private String token;
	/**
	 * Shown while the password request runs and dismissed in both the success and the failure
	 * callback.
	 */
	private PopupWindow mPopupWindow;
	private View popupView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_name_dialog);
		ed_name = (EditText)findViewById(R.id.ed_name);
		tv_title = (TextView)findViewById(R.id.tv_title);
		//广播接收者 intent=filter
		msgReceiver = new MsgReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.example.communication.RECEIVER");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(msgReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(msgReceiver, intentFilter);
		}
		
		token = PrefUtils.getString(getApplication(), "is_user_token", "");
		
		//加载我们的自定义的view
		popupView = getLayoutInflater().inflate(R.layout.wait_dialog, null);
		//创建PopupWindow  1宽，2高，3获取焦点
		mPopupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		
		
		Intent intent = getIntent();
		title = intent.getStringExtra("title");
		tv_title.setText(title);
		name = intent.getStringExtra("name");
		id = intent.getStringExtra("id");
		// Password-type titles also copy lockUserId, the password id and deviceId from the intent;
		// the placeholder name "未添加" clears the field, and the current name is not copied into it
		// in these branches.
		if(title.equals("设置6位数字密码")||title.equals("设置通知手机号")){
			lockUserId = intent.getStringExtra("lockUserId");
			pwd_id = intent.getStringExtra("id");
			deviceId = intent.getStringExtra("deviceId");
			To.log("deviceId:"+deviceId+" lockUserId:"+lockUserId+" pwd_id:"+pwd_id);
			ed_name.setInputType(InputType.TYPE_CLASS_NUMBER);
			if(name.equals("未添加")){
				ed_name.setText("");
			}
		}else if(title.equals("设置6位挟持密码")){
			lockUserId = intent.getStringExtra("lockUserId");
			pwd_id = intent.getStringExtra("id");
			deviceId = intent.getStringExtra("deviceId");
			To.log("deviceId:"+deviceId+" lockUserId:"+lockUserId+" pwd_id:"+pwd_id);
			ed_name.setInputType(InputType.TYPE_CLASS_NUMBER);
			if(name.equals("未添加")){
				ed_name.setText("");
			}
		}else{
			ed_name.setText(name);
		}
	}
	
	/**
	 * Called only for touches no view consumes, such as outside the dialog content; it closes
	 * without setting a result.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		finish();
		return true;
	};
	
	public void exitbutton1(View v){
		finish();
	}
	
	public void confirmOnClick(View v){
		// The input is trimmed first, so whitespace-only input is rejected as empty.
		name = ed_name.getText().toString().trim();
		if(name.equals("")){
			To.tos(getApplicationContext(), "不能为空！");
		}else{
			if(title.equals("设置6位数字密码")){
				if(name.length()==6){
					// A result of 0 from To.strNumToIntNum on the input is rejected the same way
					// as a wrong length.
					if(To.strNumToIntNum(name)==0){
						To.tos(getApplicationContext(), "请输入6位数字！");
						ed_name.setText("");
					}else{
						// 隐藏输入法  
						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);  
						if (imm != null) {  
							imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);  
						}  
						// deviceId, lockUserId and the "id" extra go through the same conversion;
						// the dialog stays open afterwards until the broadcast arrives.
						enterDigitLearnHttp(To.strNumToIntNum(deviceId), To.strNumToIntNum(lockUserId), token, To.strNumToIntNum(id), "digit", name);
					}
				}else{
					To.tos(getApplicationContext(), "请输入6位数字！");
					ed_name.setText("");
				}
			}else{
				// All titles other than the six-digit password return the text directly.
				Intent intent = new Intent();
				intent.putExtra("name", name);
				setResult(1001, intent);
				finish();
			}
		}
	}
	
	/**
	 * @param deviceid	设备id
	 * @param user_id	用户id
	 * @param token	用户token
	 * @param pwd_id	密码id
	 * @param pwd_type	类型
	 * @param password_value	值
	 */
	public void enterDigitLearnHttp(int deviceid, int user_id, String token, int pwd_id, String pwd_type, String password_value){
		//设置PopupWindow的属性（1父控件，2重力，3x坐标，4y坐标）
		mPopupWindow.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
		HttpUtils utils = new HttpUtils();
		RequestParams params = new RequestParams("UTF-8");
		params.addHeader("token", token);
		params.setContentType("application/x-www-form-urlencoded");
		try {
			// Values are concatenated as they are into a form body, e.g.
			// device_id=5&g_userid=7&password_id=2&type=digit&password_value=123456.
			params.setBodyEntity(new StringEntity("device_id="+deviceid+"&g_userid="+user_id+"&password_id="+pwd_id+"&type="+pwd_type+"&password_value="+password_value,"UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		utils.send(HttpRequest.HttpMethod.POST, GlobalConstants.URL_lock_add_password, params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						To.log("门锁设置密码:"+result);
						mPopupWindow.dismiss();
						try {
							JSONObject codeObj = new JSONObject(result);
							String code = codeObj.optString("code");
							String msg = codeObj.optString("msg");
							// A "200" code only means the request was accepted; the popup is
							// closed, but the dialog stays until the broadcast reports the final
							// result.
							if(!code.equals("200")){
								To.tos(getApplicationContext(), "设置密码失败"+msg);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					@Override
					public void onFailure(HttpException error, String msg) {
						To.tos(getApplicationContext(), "设置密码网络失败");
						mPopupWindow.dismiss();
					}
				});
	}
	
	/**
	 * 广播
	 */
	public class MsgReceiver extends BroadcastReceiver {
		
		/**
		 * Only the "jiguangtuisong-lock-s" flag is handled; the "result" member of the attached
		 * JSON message picks success, repeat or failure.
		 */
		public void onReceive(Context context, Intent intent) {
			String flag = intent.getStringExtra("flag");
			To.log("NameDialogActivity里的广播接收着："+flag);
			if(flag.equals("jiguangtuisong-lock-s")){
				try {
					JSONObject dataObj = new JSONObject(intent.getStringExtra("jiguangMessage"));
					String result = dataObj.optString("result");
					if(result.equals("Success")){
						To.tos(getApplicationContext(), "密码添加成功！");
						Intent intent2 = new Intent();
						// name holds the value set by confirmOnClick, so the caller receives the
						// password that was sent.
						intent2.putExtra("name", name);
						NameDialogActivity.this.setResult(1001, intent2);
						finish();
					}else if(result.equals("Repeat")){
						To.tos(getApplicationContext(), "密码重复 请重新设置！");
						ed_name.setText("");
					}else{
						To.tos(getApplicationContext(), "密码添加失败 请重新设置！");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate.
		unregisterReceiver(msgReceiver);
	}
}
