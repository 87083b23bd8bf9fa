/*
 * Registers a new account by phone number in two server round trips. loginBycode posts the number
 * to the send-code endpoint; a "200" reply sets getCode, disables the code button and starts a
 * 60-second TimeCount countdown. loginbangding then shows a wait popup and runs
 * checkVerificationCode, which validates the form and calls registerHttp. The number in user,
 * recorded when the code was requested, must match the field at submit time. Every validation
 * failure and registration outcome dismisses the popup, and success returns result 1001 to the
 * caller.
 */
package com.example.homeiot;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup.LayoutParams;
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
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.protocol.HTTP;
import org.json.JSONException;
import org.json.JSONObject;

public class RegisterMobileActivity extends Activity {
	private EditText et_user;
	private EditText et_pwd;
	private EditText et_pwd2;
	private EditText et_code;
	private String userID = "";
	private Thread mThread = null;
	private String pwd = null;
	private String code = "";
	/**
	 * Created during field initialization on the main thread, so TimeCount's posts run on the UI
	 * thread, where the button may be changed.
	 */
	private Handler mHandlerdjs = new Handler();
	private Button bt_code;
	private Button button1;
	/**
	 * Phone number the last code request was made for; checkVerificationCode compares it with
	 * user2 so a code is only submitted for that number.
	 */
	private String user;
	private String user2;
	/**
	 * Seconds left in the countdown, shared by the TimeCount thread that decrements it and the
	 * UI-thread post that resets it to 60.
	 */
	int time = 60;
	/**
	 * Starts at 0 and is set to 1 once the send-code endpoint returns "200"; registration is
	 * refused while it is 0.
	 */
	private int getCode = 0;
	private PopupWindow mPopupWindow;
	private View popupView;

	/**
	 * Maps message codes to outcomes: 0 reports a password change and finishes, 1 does nothing, 2
	 * only hides the popup, and 3 and 4 hide it and report registration success (then finish) or
	 * failure.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if (msg.what == 0) {
				tos("修改密码成功");
				tos("user:" + user);
				finish();
			} else if (msg.what == 1) {

			} else if (msg.what == 2) {
				mPopupWindow.dismiss();
			} else if (msg.what == 3) {
				mPopupWindow.dismiss();
				To.tos(RegisterMobileActivity.this, "注册成功！");
				finish();
			} else if (msg.what == 4) {
				To.tos(RegisterMobileActivity.this, "注册失败！");
				mPopupWindow.dismiss();
			}

		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);// 状态栏透明

		setContentView(R.layout.activity_register_mobile);

		bt_code = (Button) this.findViewById(R.id.bt_getcode);
		button1 = (Button) this.findViewById(R.id.button1);
		et_user = (EditText) this.findViewById(R.id.et_zuser);
		et_pwd = (EditText) this.findViewById(R.id.et_zpwd);
		et_pwd2 = (EditText) this.findViewById(R.id.et_zpwd2);
		et_code = (EditText) this.findViewById(R.id.et_code);
		et_user.setFocusable(true);
		et_user.setFocusableInTouchMode(true);
		et_user.requestFocus();
		et_user.requestFocusFromTouch();
		Intent intent=getIntent();
		et_user.setText(intent.getStringExtra("phome"));
		
		popupView = getLayoutInflater().inflate(R.layout.wait_dialog, null);
		// 创建一个PopuWidow对象
		mPopupWindow = new PopupWindow(popupView, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT, true);
		// 背景透明
		mPopupWindow.setTouchable(true);
		mPopupWindow.setOutsideTouchable(true);
		// The empty BitmapDrawable gives the popup a background, which PopupWindow needs for
		// outside touches to dismiss it.
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(),
				(Bitmap) null));

		// Forces the soft keyboard up for the phone field after one second; the task cancels its
		// own Timer, so it runs once.
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			public void run() {
				InputMethodManager inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(et_user, InputMethodManager.SHOW_FORCED);// 强制弹出输入法
				inputManager.toggleSoftInput(InputMethodManager.SHOW_FORCED,
						InputMethodManager.HIDE_IMPLICIT_ONLY);
				timer.cancel();
			}
		}, 1000);

		et_user.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Warns when the field loses focus with anything but 11 trimmed characters, such
				// as a 10-digit entry; it only shows a toast and blocks nothing.
				if (!hasFocus) {// 失去焦点时的操作
					String input = et_user.getText().toString().trim();
					if (input.length() != 11) {
						tos("请输入合法的手机号！");
					}
				}
			}
		});
	}

	/**
	 * 注册按钮
	 * 
	 * @param view
	 */
	public void loginbangding(View view) {
		// The popup is shown before validation, so each failing branch in checkVerificationCode
		// must dismiss it.
		mPopupWindow.showAtLocation(getWindow().getDecorView(),
				Gravity.CENTER, 0, 0);
		checkVerificationCode();
	}

	/**
	 * 登陆获取验证码逻辑
	 * 
	 * @param view
	 */
	public void loginBycode(View view) {
		user = et_user.getText().toString().trim();

		// Only the length is checked: any 11-character trimmed entry is sent with type "1".
		if (user.length() == 11) {
			sentCodeHttp(user, "1");
		} else {
			tos("请输入合法的手机号!");
		}
	}


	/**
	 * 发送验证码
	 * */
	public void sentCodeHttp(String mobile, String type) {

		HttpUtils utils = new HttpUtils();
		RequestParams params = new RequestParams(HTTP.UTF_8);
		params.setContentType("application/x-www-form-urlencoded");
		try {
			params.setBodyEntity(new org.apache.http.entity.StringEntity(
					"mobile=" + URLEncoder.encode(mobile, "UTF-8") + "&type=" + type, HTTP.UTF_8));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		// A reply counts as success only when its JSON "code" is the string "200"; otherwise the
		// server's "msg" is shown.
		utils.send(HttpMethod.POST, GlobalConstants.URL_SendCode, params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						To.log("result:" + result);
						try {
							JSONObject codeObj = new JSONObject(result);
							String code = codeObj.optString("code");
							String msg = codeObj.optString("msg");

							if (code.equals("200")) {
								To.tos(getApplicationContext(), "发送成功");
								// The button stays disabled until TimeCount re-enables it, so no
								// second request can start during the countdown.
								getCode = 1;

								mThread = new Thread(new TimeCount());
								mThread.start();
								bt_code.setEnabled(false);
								log("倒计时开始");

							} else {

								To.tos(getApplicationContext(), "发送验证码失败："
										+ msg);
							}

						} catch (JSONException e) {
							// A non-JSON reply is only logged, and getCode keeps its old value.
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						To.tos(getApplicationContext(), "发送验证码网络失败");
					}
				});

	}

	/**
	 * 注册
	 */
	public void registerHttp(final String mobile, String password, String code) {

		// checkVerificationCode passes the MD5 of the password from getTime.md5, not the typed
		// text.
		HttpUtils utils = new HttpUtils();
		RequestParams params = new RequestParams(HTTP.UTF_8);
		params.setContentType("application/x-www-form-urlencoded");
		try {
			params.setBodyEntity(new org.apache.http.entity.StringEntity(
					"mobile=" + URLEncoder.encode(mobile, "UTF-8") + "&password=" + password + "&code="
							+ URLEncoder.encode(code, "UTF-8"), HTTP.UTF_8));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		utils.send(HttpMethod.POST, GlobalConstants.URL_register, params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						To.log("注册result:" + result);
						try {
							JSONObject codeObj = new JSONObject(result);
							String code = codeObj.optString("code");
							String msg = codeObj.optString("msg");

							// On "200" the "data" field is parsed as nested JSON; oneNetUserId and
							// userId are only shown in a toast.
							if (code.equals("200")) {
								JSONObject dataObj = new JSONObject(
										codeObj.optString("data"));
								String oneNetUserId = dataObj
										.optString("oneNetUserId");
								String userId = dataObj.optString("userId");

								To.tos(RegisterMobileActivity.this,
										"code:" + code + " oneNetUserId:"
												+ oneNetUserId + " userId:"
												+ userId);
								mPopupWindow.dismiss();

								Intent intent = new Intent();
								intent.putExtra("mobile", mobile);
								// Result code 1001 with the "mobile" extra tells the launching
								// activity which number was registered.
								setResult(1001, intent);
								finish();
							} else {

								To.tos(getApplicationContext(),
										"注册失败：" + msg);
								mPopupWindow.dismiss();
							}

						} catch (JSONException e) {
							e.printStackTrace();
							// A malformed reply, including a "data" field that is not JSON, still
							// dismisses the popup.
							mPopupWindow.dismiss();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						To.tos(getApplicationContext(), "注册网络失败");
						mPopupWindow.dismiss();
					}
				});

	}

	public String toStringHex1(String s) {
		// Decodes hex two characters at a time and reads the bytes as ASCII, so "4142" gives "AB";
		// an odd trailing character is dropped, and a pair that fails to parse leaves that byte 0.
		byte[] baKeyword = new byte[s.length() / 2];
		for (int i = 0; i < baKeyword.length; i++) {
			try {
				baKeyword[i] = (byte) (0xff & Integer.parseInt(
						s.substring(i * 2, i * 2 + 2), 16));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		try {
			// If this conversion throws, the hex input is returned unchanged.
			s = new String(baKeyword, "ASCII");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return s;
	}

	/**
	 * Formats bytes as lowercase hex, two characters each: the mask turns -1 into 255, so {10, -1}
	 * gives "0aff". Null input returns null.
	 */
	public static String byteArrayToString(byte[] src) {
		if (src != null) {

			final StringBuilder stringBuilder = new StringBuilder();

			for (int i = 0; i < src.length; i++) {
				String hv = Integer.toHexString(src[i] & 0xFF);
				if (hv.length() == 1) {
					stringBuilder.append("0" + hv);
				} else {
					stringBuilder.append(hv);
				}
			}
			return stringBuilder.toString();
		} else {
			return null;
		}
	}

	/**
	 * 验证验证码
	 */
	public void checkVerificationCode() {
		user2 = et_user.getText().toString().trim();

		pwd = et_pwd.getText().toString().trim();
		String pwd2 = et_pwd2.getText().toString().trim();
		code = et_code.getText().toString().trim();

		// Checks stop at the first failure: empty phone, empty password, mismatched confirmation,
		// empty code, no code requested, then a phone changed since the request.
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

			} else {

				if (getCode == 0) {
					tos("请先获取验证码！");
					et_code.setFocusable(true);
					mPopupWindow.dismiss();

				} else if (getCode == 1) {

					// 判断手机号是否为接收验证码的手机号
					if (user.equals(user2)) {

						registerHttp(user, getTime.md5(pwd), code);

					} else {
						tos("请输入刚刚接收验证码的手机号！");
						mPopupWindow.dismiss();
					}
				}

			}

		} else {
			tos("两次输入密码不一致！");
			mPopupWindow.dismiss();
		}

	}

	public void back(View view) {
		finish();
	}

	// 验证码等待时间

	class TimeCount implements Runnable {
		/**
		 * Each tick decrements time and posts its value, so the button first reads "59 秒" and "0
		 * 秒" on the last tick; the post reads time when it runs, not when queued.
		 */
		public void run() {
			while (time > 0) {
				time--;
				mHandlerdjs.post(new Runnable() {
					public void run() {
						bt_code.setText(time + " 秒");
					}
				});
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
					// An interrupt, as sent by onDestroy, ends the thread without the reset below.
					return;
				}
			}
			// Re-enables the button and restores time to 60 so a later request counts down from
			// the full value.
			mHandlerdjs.post(new Runnable() {
				public void run() {
					bt_code.setText("获取验证码");
					bt_code.setEnabled(true);
					time = 60;
				}
			});
		}
	}
	@Override
	protected void onDestroy() {
		// Stops the countdown and drops queued posts so nothing touches the button after the
		// activity is destroyed.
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
}
