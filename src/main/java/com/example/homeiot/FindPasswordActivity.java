/*
 * Resets a forgotten password in two HTTP steps. loginBycode posts the phone number to the
 * send-code endpoint. A "200" reply sets getCode to 1, disables the code button and starts
 * TimeCount, which counts down on a worker thread and updates the button through mHandlerdjs.
 * loginbangding shows the wait popup and runs checkVerificationCode, which validates the fields
 * and calls forgetpwdHttp with the hashed password. The popup is dismissed when validation fails
 * or when the reply or an error arrives, and success hands the phone number back to the caller.
 */
package com.example.homeiot;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.example.homeiot.global.GlobalConstants;
import com.example.homeiot.utils.To;
import com.example.homeiot.utils.getTime;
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
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 找回密码
 */
public class FindPasswordActivity extends Activity{

	private EditText et_user,et_pwd,et_pwd2,et_code;  
	private Button bt_code,button1;
	private String userID = "";
	private Thread mThread = null;
	private String user,user2,code = ""; 
	private Handler mHandlerdjs = new Handler(); // 用于倒计时
	/**
	 * Shared by two threads: TimeCount decrements it on its worker thread, and the UI thread reads
	 * it for the label and resets it to 60.
	 */
	int time = 60;  //60s倒计时
	/**
	 * Moves from 0 to 1 only after the send-code endpoint answers "200", and nothing here sets it
	 * back to 0.
	 */
	private int getCode = 0; // 0 未请求（默认） 1 请求过
	
	/**
	 * 当activity第一次被创建的时候会调用onCreate()方法 。 创建时界面加载
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS); // 需要设置这个flag contentView才能延伸到状态栏
		setContentView(R.layout.activity_findpassword);
		bt_code = (Button) findViewById(R.id.bt_getcode);
		button1 = (Button) findViewById(R.id.button1);
		et_user = (EditText) findViewById(R.id.et_zuser);
		et_pwd = (EditText) findViewById(R.id.et_zpwd);
		et_pwd2 = (EditText) findViewById(R.id.et_zpwd2);
		et_code = (EditText) findViewById(R.id.et_code);
		
		//自动获取上个界面的手机号码
		et_user.setFocusable(true);
		et_user.setFocusableInTouchMode(true);
		et_user.requestFocus();
		et_user.requestFocusFromTouch();
		Intent intent = getIntent();
		// Prefills the number from the "phome" extra supplied by the screen that started this one.
		et_user.setText(intent.getStringExtra("phome"));
		
		popupView = getLayoutInflater().inflate(R.layout.wait_dialog, null);
		mPopupWindow = new PopupWindow(popupView, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT, true);// popupView,宽度，高度,焦点
		mPopupWindow.setTouchable(true);  // 设置点击空白区域消失
		mPopupWindow.setOutsideTouchable(true);
	    mPopupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap)null));  // 设置点击空白处时可以关闭
		
		// One-shot timer: after 1000 ms it asks the input method to show the keyboard for et_user,
		// then cancels itself so it never fires again.
		final Timer timer = new Timer();    
		timer.schedule(new TimerTask() {    
			public void run() {    
				InputMethodManager inputMethodManager = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);    
				inputMethodManager.showSoftInput(et_user, 2);    
				inputMethodManager.toggleSoftInput(2, 1);
				timer.cancel();
			}   
		}, 1000);
		
		//手机号输入框失去焦点，检测手机号格式
		et_user.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					String input = et_user.getText().toString().trim();
					// Only the length is checked, so any 11-character entry such as "12345678901"
					// passes.
					if (input.length() != 11) {
						tos("请输入合法的手机号！");	
					}
				}
			}
		});
	}

	/**
	 * popupWindow
	 */
	private View popupView;   
	private PopupWindow mPopupWindow;
	private String pwd = null;
	/**
	 * Shows the wait popup before validation, so checkVerificationCode or the forgetpwdHttp
	 * callbacks must dismiss it on every path they take.
	 */
	public void loginbangding(View v)
	{
		mPopupWindow.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
		checkVerificationCode();
	}
	
	/**
	 * 获取验证码
	 * @param v
	 */
	public void loginBycode(View v)  //获取验证码
	{
		user = et_user.getText().toString().trim();
		// The number is stored in user so checkVerificationCode can require that the reset uses
		// the same number that received the code.
		if (user.length() == 11) {
			sentCodeHttp(user, "2");
		} else {
			tos("请输入合法的手机号!");
		}
	}
	
	/**
	 * 发送验证码
	 * @param mobile 手机号
	 * @param type 验证码类型
	 */
	public void sentCodeHttp(String mobile,String type)
	{
		HttpUtils httpUtils = new HttpUtils();
		RequestParams requestParams = new RequestParams("UTF-8");
		requestParams.setContentType("application/x-www-form-urlencoded");
		try {
			// Only mobile is URL-encoded; type is appended exactly as passed.
			requestParams.setBodyEntity(new StringEntity("mobile="+URLEncoder.encode(mobile, "UTF-8")+"&type="+type,  "UTF-8"));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		httpUtils.send(HttpRequest.HttpMethod.POST, GlobalConstants.URL_SendCode, requestParams, 
		new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				To.log("result:"+result);
				try {
					JSONObject codeObj=new JSONObject(result);
					String code = codeObj.optString("code");
					String msg = codeObj.optString("msg");
					if (code.equals("200")) {
						//成功
						To.tos(getApplicationContext(), "发送成功");
						getCode = 1;
						// 启动一个计数线程
						mThread = new Thread(new TimeCount());
						mThread.start();
						// The button stays disabled until TimeCount posts its reset, so this
						// button cannot request a second code while a countdown runs.
						bt_code.setEnabled(false);
						log("倒计时开始");
					}else{
						To.tos(getApplicationContext(), "发送验证码失败："+msg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onFailure(HttpException error, String msg) {
				To.tos(getApplicationContext(), "发送验证码网络失败");
			}
		});
	}
	
	public void forgetpwdHttp(String mobile,String password,String code)
	{
		HttpUtils httpUtils = new HttpUtils();
		RequestParams requestParams = new RequestParams("UTF-8");
		requestParams.setContentType("application/x-www-form-urlencoded");
		try {
			// The same encoded hash is sent as both password and repassword, so those two fields
			// always match in the request.
			requestParams.setBodyEntity(new StringEntity("mobile="+URLEncoder.encode(mobile, "UTF-8") +"&password="+URLEncoder.encode(password, "UTF-8")+"&repassword="+URLEncoder.encode(password, "UTF-8")+"&code="+URLEncoder.encode(code, "UTF-8"), "UTF-8"));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		httpUtils.send(HttpRequest.HttpMethod.POST, GlobalConstants.URL_forgetpwd, requestParams, 
		new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				To.log("result:"+result);
				try {
					JSONObject codeObj=new JSONObject(result);
					String code = codeObj.optString("code");
					String msg = codeObj.optString("msg");
					if (code.equals("200")) {
						//成功
						To.tos(getApplicationContext(), "找回密码成功");
						mPopupWindow.dismiss();
						Intent intent = new Intent();
						intent.putExtra("mobile", mobile);
						// The caller receives result code 1001 with the number under "mobile".
						// This happens only when the reply code is "200".
						setResult(1001, intent);   //用finish返回到上一页面
						finish();
					}else{
						To.tos(getApplicationContext(), "找回密码失败："+msg);
						mPopupWindow.dismiss();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					mPopupWindow.dismiss();
				}
			}
			@Override
			public void onFailure(HttpException error, String msg) {
				To.tos(getApplicationContext(), "找回密码网络失败");
				mPopupWindow.dismiss();
			}
		});
	}
	
	
	/**16进制字符串转字符串
	 * @param s
	 * @return
	 */
	public String toStringHex1(String s) 
	{ 
		// Parses each pair of hex digits into one byte and decodes the bytes as ASCII, e.g. "4142"
		// becomes "AB". An odd trailing digit is dropped by the division by 2. A pair that fails
		// to parse is logged and leaves a zero byte. If decoding fails, the input string is
		// returned unchanged.
		byte[] baKeyword = new byte[s.length()/2]; 
		for(int i = 0; i < baKeyword.length; i++) 
		{ 
			int begin = i*2; 
			int end = (i*2)+2; 
			try 
			{ 
				baKeyword[i] = (byte)(0xff & Integer.parseInt(s.substring(begin, end),16)); 
			} catch(Exception e) 
			{ 
				e.printStackTrace(); 
			} 
		} 
		try 
		{ 
			s = new String(baKeyword,"ASCII"); 
		} catch(Exception e1) 
		{ 
			e1.printStackTrace(); 
		} 
		return s; 
	}

	/**
	 * @param b
	 * @return
	 * 
	 *   字节数组转16进制字符串
	 */
	public static String byteArrayToString(byte[] b) {
	       // Emits two lowercase hex digits per byte, padding single digits with "0". For example,
	       // {10, -1} gives "0aff" because -1 & 0xFF is 255. A null array returns null and an
	       // empty array returns "".
	       String result = null;      
	       if (b != null) {  
	          StringBuilder sb = new StringBuilder();  
	          for (int i = 0; i < b.length; i++) {  
	              int v = b[i] & 0xFF;  
	              String hv = Integer.toHexString(v);  
	              if (hv.length() == 1) {  
	                   sb.append("0" + hv);  
	              } else {  
	                   sb.append(hv);  
	              }  
	          }  
	          result = sb.toString();  
	       }  
	       return result;  
	     } 
	
	/**
	 * 检测验证码和密码
	 */
	public void checkVerificationCode() {
		// Checks run in a fixed order: number present, password present, passwords equal, code
		// present, code requested, same number. Only the first failure is shown, and the popup is
		// dismissed with it.
		user2 = et_user.getText().toString().trim();
		pwd = et_pwd.getText().toString().trim();
		String pwd2 = et_pwd2.getText().toString().trim();
		code = et_code.getText().toString().trim();
		if (user2.equals("")) {
			tos("请输入要注册的手机号！");
			mPopupWindow.dismiss();
		} else if (pwd.equals("")) {
			tos("请输入密码！");
			mPopupWindow.dismiss();
		} else if (pwd.equals(pwd2)) {
			if (code.equals("")) {
				tos("请输入验证码！");
				mPopupWindow.dismiss();
			} else if (getCode == 0) {
				tos("请先获取验证码！");
				et_code.setFocusable(true);
				mPopupWindow.dismiss();
			} else if (getCode == 1) {
				// user holds the number the code was sent to and user2 the field at submit time.
				// Editing the number after requesting a code is therefore rejected. When they
				// match, the password is hashed by getTime.md5 and the code is passed raw for
				// forgetpwdHttp to encode.
				if (user.equals(user2)) {
					// 开始找回密码post
					forgetpwdHttp(user, getTime.md5(pwd), code);
				} else {
					tos("请输入刚刚接收验证码的手机号！");
					mPopupWindow.dismiss();
				}
			}
		} else {
			tos("两次输入密码不一致！");
			mPopupWindow.dismiss();
		}
	}
	
	/**
	 * 返回
	 * @param v
	 */
	public void back(View v)
	{
    	finish();
	}

	@Override
	protected void onDestroy() {
		// Interrupting makes TimeCount's sleep throw so the thread returns. Clearing mHandlerdjs
		// drops label updates that are still queued, so none reach bt_code after destruction.
		if (mThread != null) {
			mThread.interrupt();
		}
		mHandlerdjs.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	/**
	 * 用Toast显示字符串，并打印到控制台。 
	 * 
	 * @param data 
	 * 要显示的字符串。 
	 */
	public void tos(String data) {
		Toast.makeText(this, data, Toast.LENGTH_SHORT).show();
		System.out.println("log: " + data);
		// 控制台也一起显示。
	}

	/**
	 * 将任意值 转换为字符串 并打印出来
	 * @param info 要输出到控制台的信息
	 */
	public static void log(Object info) {
		System.out.println(info);
	}
	
	/**
	 * 手机重发验证码
	 */
	class TimeCount implements Runnable {
		public void run() {
			// Starting from 60, each pass decrements time, posts a label update and sleeps one
			// second, so the labels run from 59 to 0. Each posted runnable reads time when it runs
			// on the UI thread, not when it was posted.
			while (time > 0) {
				time--;
				mHandlerdjs.post(new Runnable() {// 利用它做倒计时
							public void run() {
								bt_code.setText(time + " 秒");// 在这里设置
							} // 获取验证码的Button。
						});
				try {
					Thread.sleep(1000); // 每1s执行一次上面操作
				} catch (InterruptedException e) {
					e.printStackTrace();
					// An interrupt ends the thread here, without posting the reset below.
					return;
				}
			}
			mHandlerdjs.post(new Runnable() {// 倒计时结束
						public void run() {
							bt_code.setText("获取验证码");// 在这里设置
							bt_code.setEnabled(true); // Button可点击
							// Resetting on the UI thread lets the next successful send count down
							// from 60 again.
							time = 60;// 重新让time为60
						} // 获取验证码的Button。
					});
		}
	}
	
	/**
	 * This handler is created with the activity on its thread, so messages 2 and 3 dismiss the
	 * popup there; message 1 is only logged.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				log(" 1" + "请求失败，失败的原因：");
			}
			
			if (msg.what == 2) {	
				mPopupWindow.dismiss();   // call it on UI threads
			}
			if (msg.what == 3) {	
				mPopupWindow.dismiss();   // call it on UI threads
			}
		}
	};

}
