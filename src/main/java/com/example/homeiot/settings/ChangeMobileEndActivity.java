/*
 * Lets the user rebind the account to a new mobile number using an SMS verification code. The
 * number field starts filled from the "phone" intent extra. loginBycode checks the number, starts
 * a 60-second countdown thread on the code button and asks the server to send a code; a success
 * response sets getCode to 1. loginbangding shows a waiting popup and runs checkVerificationCode.
 * That method requires both fields, a code already sent, and the same number the code went to,
 * then calls UpdateregisetrMobile. On success the new number is saved locally and returned to the
 * caller with result code 1001.
 */
package com.example.homeiot.settings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.chinamobile.iot.onenet.db.dao.ButtonDao;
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
import java.net.URLEncoder;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.entity.StringEntity;
import org.apache.http.protocol.HTTP;
import org.json.JSONException;
import org.json.JSONObject;

public class ChangeMobileEndActivity extends Activity {

	private Button button1,bt_code;
	private EditText et_user, et_code;
	private PopupWindow mPopupWindow;
	private View popupView;
	/**
	 * user is set in loginBycode to the number the code was requested for; user2 is read again
	 * when the user submits, and checkVerificationCode compares the two.
	 */
	private String user,user2,userId,token;
	private static String APPKEY = "YOUR_APP_KEY";
	private static String APPSECRET = "YOUR_APP_SECRET";
	private String userID = "";
	private Thread mThread = null;
	private String pwd = null;
	private String code = "";
	private Handler mHandlerdjs = new Handler();
	/**
	 * Countdown seconds, shared by the TimeCount worker thread and the runnables it posts to the
	 * main thread; set back to 60 only when a countdown finishes.
	 */
	int time = 60; 
	int flagphonekeyong=0;
	/**
	 * getCode becomes 1 only after the send-code response carries code "200"; loginbangding resets
	 * checkCode from 2 to 0 before each check.
	 */
	private int checkCode=0,getCode=0,cwflag=0;
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		setContentView(R.layout.activity_settings_changemobile);
		bt_code=(Button)findViewById(R.id.bt_getcode);
		button1 = (Button) findViewById(R.id.button1);
		et_user = (EditText) findViewById(R.id.et_zuser);
		et_code = (EditText) findViewById(R.id.et_code);
		et_user.setFocusable(true);  
		et_user.setFocusableInTouchMode(true);  
		et_user.requestFocus();  
		et_user.requestFocusFromTouch();
		
		userId = PrefUtils.getString((Context)ChangeMobileEndActivity.this, "is_userid", "");
		// The token is sent as a request header on the update-mobile call.
		token = PrefUtils.getString(getApplicationContext(), "is_user_token", "");
		
		popupView = getLayoutInflater().inflate(R.layout.wait_dialog, null);
		// The focusable popup acts as a waiting overlay; each outcome of a submit dismisses it.
		mPopupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		mPopupWindow.setTouchable(true);
		mPopupWindow.setOutsideTouchable(true);
		// A background drawable is set so that outside touches, enabled above, can dismiss the
		// popup.
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
		
		Intent intent = getIntent();
		String phone = intent.getStringExtra("phone");
		et_user.setText(phone);
		
		
		button1.setText("修改");

		// 用于获取焦点弹出键盘
		final Timer timer = new Timer();
		// One-shot timer: after 1000 ms it opens the soft keyboard on et_user, then cancels itself
		// so its thread ends.
		timer.schedule(new TimerTask() {
			public void run() {
				InputMethodManager inputManager = (InputMethodManager) ChangeMobileEndActivity.this
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(et_user, 2);
				inputManager.toggleSoftInput(2, 1);
				timer.cancel();
			}
		}, 1000);
		
		et_user.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Only warns when focus leaves a trimmed number that is not 11 characters long;
				// the input itself is not blocked.
				if (!hasFocus) {
					String input = et_user.getText().toString().trim();
					if(input.length()!=11){
						tos("请输入合法的手机号！");
					}

				
				}
			}
		});
		
		
	}
	
	
	// 更改绑定手机号
	public void loginbangding(View view) {

		// The popup is shown before validation, so checkVerificationCode dismisses it on each
		// local rejection and the update callbacks dismiss it on a server reply.
		mPopupWindow.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
		
			if(checkCode==2){
				checkCode=0;
			}

		checkVerificationCode();
		
	}	
	
	public void  UpdateregisetrMobile(final String mobile ,String code){
		
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams("UTF-8");
		params.addHeader("token", token);
		params.setContentType("application/x-www-form-urlencoded");
		
		try {
			// Form body with both values URL-encoded, e.g. mobile 12345678901 and code 4321 give
			// "mobile=12345678901&code=4321".
			params.setBodyEntity(new StringEntity(
					 "mobile=" + URLEncoder.encode(mobile, "UTF-8") + "&"
					+"code=" + URLEncoder.encode(code, "UTF-8"), HTTP.UTF_8));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		
		httpUtils.send(HttpRequest.HttpMethod.POST,
				GlobalConstants.URL_update_mobile, params, new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						To.log("修改手机:" + result);
						// Dismissed before parsing so the overlay closes on any reply, including
						// malformed JSON.
						mPopupWindow.dismiss();
						
						JSONObject dataObj = null;
						try {
							 dataObj = new JSONObject(result);
							
						
							String code= dataObj.optString("code");
							String msg = dataObj.optString("msg");

							// optString returns "" for a missing key, so a reply without "code"
							// goes to the error branch instead of throwing.
							if (code.equals("200")) {
								

								To.tos(getApplicationContext(), "修改成功");
								// The saved mobile and the stored "is_login_password" (which
								// ChangePswActivity writes) both go into the local ButtonDao
								// record before the result is set and the screen closes.
								PrefUtils.setString(getApplicationContext(), "is_login_mobile", mobile);
								new ButtonDao(getApplicationContext()).update("1", "1", mobile, PrefUtils.getString(getApplicationContext(), "is_login_password", ""));
								Intent intent = new Intent();
								intent.putExtra("phone", mobile);
								ChangeMobileEndActivity.this.setResult(1001, intent);
								finish();

								
							} else {
								To.tos(getApplicationContext(), "修改手机错误！"+msg);
							}

						} catch (JSONException e) {
							To.tos(getApplicationContext(), "修改手机json失败！");
							e.printStackTrace();
						}



					}

					@Override
					public void onFailure(HttpException error, String msg) {
						To.tos(getApplicationContext(), "修改手机网络失败！");
						mPopupWindow.dismiss();
					}
				});
		
	
	}
	
	//获取验证码	
		public void loginBycode(View view) {		
				
				user = et_user.getText().toString().trim();
				
				flagphonekeyong = 0;
				
				// Only the length is checked, not the digits. The countdown starts before the
				// request, so the button stays disabled for 60 s even if sending fails.
				if (user.length() == 11) {
										
					mThread = new Thread(new TimeCount());
					mThread.start();
					bt_code.setEnabled(false);
					
					 log("倒计时开始");
					
					getCodeHttp(user,"3");
					
				} else {
					tos("请输入合法的手机号!");
				}			
		}
		
		
		public void getCodeHttp(String mobile,String tp){
			
			HttpUtils httpUtils = new HttpUtils();
			RequestParams params = new RequestParams("UTF-8");
			params.setContentType("application/x-www-form-urlencoded");
			
			try {
				params.setBodyEntity(new StringEntity(
						"mobile=" + URLEncoder.encode(mobile, "UTF-8") + "&"+
						"type="+tp, HTTP.UTF_8));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			
			httpUtils.send(HttpRequest.HttpMethod.POST, GlobalConstants.URL_SendCode, params, new RequestCallBack<String>() {
				
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					String result = responseInfo.result;
					To.log("获取验证码:" + result);

					JSONObject dataObj = null;

					try {
						dataObj = new JSONObject(result);
						String code = dataObj.optString("code");
						String msg = dataObj.optString("msg");
						
						if (code.equals("200")) {
							To.tos(getApplicationContext(),"验证码已发送");
							// getCode is never reset here, so after one successful send later
							// submits go on to the number comparison.
							getCode=1;
							
						}else{
							To.tos(getApplicationContext(),"获取验证码失败！"+msg);
							
						}
					} catch (JSONException e) {
						To.tos(getApplicationContext(),"获取验证码json失败！");
						e.printStackTrace();
					}

				}
				
				@Override
				public void onFailure(HttpException error, String msg) {
					To.tos(getApplicationContext(),"获取验证码网络失败！");
				}
			});
		}
		
	

	// 提交验证码
	public void checkVerificationCode() {


			user2 = et_user.getText().toString().trim();
			code = et_code.getText().toString().trim();

			log("checkVerificationCode()  checkCode:" + checkCode);

			// Checks run in order: empty number, empty code, no code sent yet, then number
			// mismatch. Example: a code requested for number A and the field changed to B gives
			// the mismatch toast.
			if (user2.equals("")) {
				tos("请输入要注册的手机号！");
				mPopupWindow.dismiss();
			} else if (code.equals("")) {
				tos("请输入验证码！");
				mPopupWindow.dismiss();
			} else if(getCode==0){
				tos("请先获取验证码！");
				et_code.setFocusable(true);
				mPopupWindow.dismiss();
			}else if(getCode==1){	
				// The update sends user, the number the code was sent to.
				if(user.equals(user2)){
//					当输入验证码不正确也会进入这里
					UpdateregisetrMobile(user, code);
				}else{
					tos("请输入刚刚接收验证码的手机号！");
					mPopupWindow.dismiss();
				}
				
				
			}
	}

	public void back(View view) {
		finish();
	}

	@Override
	protected void onDestroy() {
		// Interrupting makes TimeCount's sleep throw so its loop returns; clearing the handler
		// then drops pending label updates so no view is touched after destroy.
		if (mThread != null) {
			mThread.interrupt();
		}
		mHandlerdjs.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
	
	public void tos(String data) {
		Toast.makeText(this, data, Toast.LENGTH_SHORT).show();
		System.out.println("log: " + data);

	}	
	public static void log(Object info) {
		System.out.println(info);
	}
	

	// 倒计时
	class TimeCount implements Runnable {
		@Override
		public void run() {

			// Each pass decrements, posts a label update and sleeps 1 s, so the countdown runs
			// about 60 s. The posted runnable reads time when it runs, so it may show a value
			// already lowered.
			while (time > 0) {
				time--;
				mHandlerdjs.post(new Runnable() {

					@Override
					public void run() {

						bt_code.setText(new StringBuilder(String.valueOf(time)).append(" 秒").toString());
					}
				});
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
					return;
				}
			}
			// Restores the button text, enables it and sets time back to 60 so the next request
			// starts a full countdown.
			mHandlerdjs.post(new Runnable() {

				@Override
				public void run() {

					bt_code.setText("获取验证码");
					bt_code.setEnabled(true);
					time = 60;
				}
			});
		}

	}

	
}
