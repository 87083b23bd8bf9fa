/*
 * Runs a gesture-pattern screen for a door lock in one of three modes chosen by the "flag" extra:
 * verify the stored pattern, add a new one, or update it after first verifying the old one. Every
 * drawn pattern is reduced to an MD5 digest in the GestureContentView callback, and the mode plus
 * the state fields decide whether it is sent for verification or held for a second, confirming
 * entry. The HTTP callbacks advance that state, show toasts, and on success return result code
 * 1001 with a "flag" extra before finishing. Pressing back returns the same code with the default
 * flag value.
 */
package com.example.homeiot.lock;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.example.homeiot.ExitAgainLogin;
import com.example.homeiot.R;
import com.example.homeiot.global.GlobalConstants;
import com.example.homeiot.infrared.getTime;
import com.example.homeiot.utils.PrefUtils;
import com.example.homeiot.utils.SystemUtils;
import com.example.homeiot.utils.To;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import java.io.UnsupportedEncodingException;

import org.apache.http.entity.StringEntity;
import org.apache.http.protocol.HTTP;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 手势内容界面
 */
public class LockGesturePwd extends Activity {

	/**
	 * Prompt line; its text is rewritten whenever the expected next gesture changes.
	 */
	TextView tv_message;
	FrameLayout container;
	// 手势密码视图
	GestureContentView contentView;
	// 是否是验证状态，默认为true
	boolean isVerify = true;
	// 是否是第一次输入密码状态
	boolean isFirstPwd = true;
	/**
	 * Holds the digest, not the raw pattern, so it compares directly with the later MD5Pwd.
	 */
	String firstPassword;// 第一次输入的密码
	/**
	 * Set only by a verify response in a non-verify mode; from then on, entries are treated as the
	 * new pattern instead of being verified.
	 */
	boolean isVerifySucc = false;
	/**
	 * Digest of the most recent entry; verifyPasswordHttp's callback reads it when the response
	 * arrives.
	 */
	String MD5Pwd;
	private String token;
	private String flag;
	private getTime timeUtil;
	/**
	 * Digest of the old pattern once the server has accepted it; the four-argument setPasswordHttp
	 * sends it as old_password.
	 */
	private String gesturePwd;
	private String deviceId;
	/**
	 * Value placed under the "flag" extra of the 1001 result: "succ" after a server success, reset
	 * to this default on back.
	 */
	private String succ="shiba";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        Window window = getWindow();
        //透明状态栏
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		setContentView(R.layout.activity_lock_gesture_paw);
		// Uses 90% of the first value from getScreenDispaly, with integer math, e.g. 1080 * 9 =
		// 9720, then / 10 = 972. Multiplying first matters, since 9 / 10 alone is 0.
		int width = SystemUtils.getScreenDispaly(this)[0] * 9 / 10;// 手势密码区域宽

		container = (FrameLayout) findViewById(R.id.container);
		tv_message = (TextView) findViewById(R.id.tv_message);
		// Empty default when no token is stored; it is sent as the "token" header on every request
		// below.
		token = PrefUtils.getString(getApplication(), "is_user_token", "");
		timeUtil = new getTime();
		Intent intent = getIntent();
		flag = intent.getStringExtra("flag");
		deviceId = intent.getStringExtra("deviceId");
		To.log("解锁界面 flag:"+flag);
		// Only sets the prompt. A flag other than verify, add or update leaves the layout's text,
		// and the input callback then handles it like update.
		if (flag.equals("verify")) {
			tv_message.setText("请解锁手势密码");

		} else {
			if (flag.equals("add")) {
				isFirstPwd = true;
				tv_message.setText("请设置手势密码");
			} else {
				if (flag.equals("update")) {
					tv_message.setText("请解锁手势密码");

				}
			}
		}
		// 创建一个GestureContentView
		contentView = new GestureContentView(this, width, isVerify, "",
				new GestureDrawline.GestureCallBack() {

					// verify----解锁 add-----添加手势密码 update-----修改手势密码
					@Override
					public void onGestureCodeInput(String inputCode) {
						// 手势密码取MD5
						MD5Pwd = timeUtil.md5(inputCode);
						To.log("--password entered");
						if (flag.equals("verify")) {
	
							verifyPasswordHttp(
									To.strNumToIntNum(deviceId),
									MD5Pwd);
						} else if (flag.equals("add")) {

							// First entry in add mode is stored and cleared at once so the user
							// can draw it again for confirmation.
							if (isFirstPwd) {
								firstPassword = MD5Pwd;
								isFirstPwd = false;
								contentView.clearDrawlineState(0L);
								tv_message.setText("请再次设置相同手势密码");
							} else {
								// Only a matching second entry is sent. Otherwise the state
								// returns to first-entry, and the stored digest is overwritten on
								// the next draw.
								if (MD5Pwd.equals(firstPassword)) {

									To.log("设置密码");
									setPasswordHttp(
											To.strNumToIntNum(deviceId),
											1,
											firstPassword);
									contentView.clearDrawlineState(0L);
								} else {
									// The 1500 ms delay keeps the wrong pattern visible before it
									// clears, unlike the immediate 0L clear on success.
									contentView.clearDrawlineState(1500L);
									To.log("firstPassword mismatch");
									tv_message.setText("请设置手势密码");
									isFirstPwd = true;
									To.tos(LockGesturePwd.this,
											"2次设置手势密码不同");
								}
							}
						} else {
							// Update mode: until the old pattern is verified, every entry goes to
							// the server for comparison; after that, it repeats add's two-step
							// confirmation but also sends the old digest.
							if (isVerifySucc) {
								if (isFirstPwd) {
									firstPassword = MD5Pwd;
									isFirstPwd = false;
									contentView.clearDrawlineState(0L);
									tv_message.setText("请再次设置相同手势密码");
								} else {
									if (MD5Pwd.equals(firstPassword)) {

										setPasswordHttp(
												To.strNumToIntNum(deviceId),
												1,
												firstPassword, gesturePwd);
										contentView.clearDrawlineState(0L);
									} else {
										contentView.clearDrawlineState(1500L);
										To.log("firstPassword mismatch");
										tv_message.setText("请设置手势密码");
										isFirstPwd = true;
										To.tos(LockGesturePwd.this,
												"2次设置手势密码不同");
									}
								}
							} else {
								verifyPasswordHttp(
										To.strNumToIntNum(deviceId),
										MD5Pwd);
							}
						}
					}

					// Both callbacks only reset the drawing, immediately on success and after 1500
					// ms on failure.
					@Override
					public void checkSuccess() {
						To.log("checkSuccess()");
						contentView.clearDrawlineState(0L);
					}

					@Override
					public void checkFail() {
						To.log("checkFail()");
						contentView.clearDrawlineState(1500L);

					}
				});
		// 设置手势解锁视图
		contentView.setParentView(container);
	}

	/**
	 * 设置密码
	 */
	public void setPasswordHttp(final int deviceid,
			final int is_password, final String password, String old_password) {
		// Same request as the three-argument overload, with old_password appended to the form
		// body, so the server can check the old pattern during update.
		To.log("修改密码");
		HttpUtils utils = new HttpUtils();
		RequestParams params = new RequestParams(HTTP.UTF_8);
		params.addHeader("token", token);
		params.setContentType("application/x-www-form-urlencoded");
		try {
			params.setBodyEntity(new StringEntity("device_id=" + deviceid
					+ "&is_password=" + is_password + "&password="
					+ password+"&old_password="+old_password, HTTP.UTF_8));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		utils.send(HttpMethod.POST, GlobalConstants.URL_lock_set_password,
				params, new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> info) {
						String result = info.result;
						To.log("修改手势密码:" + result);
						JSONObject object;
						try {
							object = new JSONObject(result);
							String code = object.optString("code");
							String msg = object.optString("msg");
							// optString turns a numeric JSON code into text, so both 200 and "200"
							// match here.
							if (code.equals("200")) {
								succ="succ";
								Intent intent=new Intent();
								intent.putExtra("flag", succ);
								// The result is set before finish() so the caller receives code
								// 1001 and the "succ" flag; the toast uses the application context
								// because the activity is closing.
								LockGesturePwd.this.setResult(
										1001, intent);
								LockGesturePwd.this.finish();
								To.tos(getApplicationContext(), "设置门锁手势密码成功");
							} else {
								To.tos(getApplicationContext(),
										"设置门锁手势密码失败" + msg);
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						To.tos(getApplicationContext(), "设置门锁手势密码网络失败");
					}
				});

	}

	/**
	 * 设置密码
	 */
	public void setPasswordHttp(final int deviceid,
			final int is_password, final String password) {
		// Used by add mode, where there is no previous pattern, so the body has no old_password
		// field.
		HttpUtils utils = new HttpUtils();
		RequestParams params = new RequestParams(HTTP.UTF_8);
		params.addHeader("token", token);
		params.setContentType("application/x-www-form-urlencoded");
		try {
			params.setBodyEntity(new StringEntity("device_id=" + deviceid
					+ "&is_password=" + is_password + "&password="
					+ password, HTTP.UTF_8));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		utils.send(HttpMethod.POST, GlobalConstants.URL_lock_set_password,
				params, new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> info) {
						String result = info.result;
						To.log("LockGesturePwd第一次设置手势密码:" + result);
						JSONObject object;
						try {
							object = new JSONObject(result);
							String code = object.optString("code");
							String msg = object.optString("msg");
							// A JSON response without "code" yields an empty string and takes the
							// failure branch, showing the empty msg.
							if (code.equals("200")) {
								succ="succ";
							Intent intent=new Intent();
							intent.putExtra("flag", succ);
							LockGesturePwd.this.setResult(
									1001, intent);
							LockGesturePwd.this.finish();
								To.tos(getApplicationContext(), "设置门锁手势密码成功");
							} else {
								To.tos(getApplicationContext(),
										"设置门锁手势密码失败" + msg);
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						To.tos(getApplicationContext(), "设置门锁手势密码网络失败");
					}
				});

	}


	/*
	 * 验证密码
	 */
	public void verifyPasswordHttp(int deviceid, final String password) {
		HttpUtils utils = new HttpUtils();
		RequestParams params = new RequestParams(HTTP.UTF_8);
		params.addHeader("token", token);
		params.setContentType("application/x-www-form-urlencoded");
		try {
			params.setBodyEntity(new StringEntity("device_id=" + deviceid
					+ "&password=" + password, HTTP.UTF_8));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		utils.send(HttpMethod.POST,
				GlobalConstants.URL_lock_compare_password, params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> info) {
						String result = info.result;
						To.log("验证门锁手势密码:" + result);
						JSONObject object;
						try {
							object = new JSONObject(result);
							String code = object.optString("code");
							String msg = object.optString("msg");
							if (code.equals("200")) {

								// "data" is read as a string and parsed again as its own JSON
								// object.
								String string = object.optString("data");
								JSONObject object1 = new JSONObject(string);
								int resultCode = object1.optInt("result");
								// Only result 2 means a wrong pattern; any other value, including
								// 0 from a missing "result", takes the success branch.
								if (resultCode == 2) {
									To.tos(getApplicationContext(),
											"密码错误！");
									contentView.clearDrawlineState(1500L);
								} else {
									// Copies MD5Pwd as it is when the response arrives, i.e. the
									// latest entry.
									gesturePwd = MD5Pwd;
									To.tos(getApplicationContext(),
											"验证门锁手势密码成功");
									// Verify mode ends here; other modes stay open to collect the
									// new pattern.
									if (flag.equals("verify")) {
										contentView.clearDrawlineState(0L);
										succ="succ";
										Intent intent=new Intent();
										intent.putExtra("flag", succ);
										LockGesturePwd.this.setResult(
												1001, intent);
										LockGesturePwd.this.finish();
									} else {
										// From here the next two entries go through the
										// confirmation branch of the input callback.
										tv_message.setText("请设置新手势密码");

										isVerifySucc = true;
										contentView.clearDrawlineState(0L);
									}
								}

							} else {
								To.tos(getApplicationContext(),
										"验证门锁手势密码失败" + msg);
								To.tos(getApplicationContext(), "密码错误！");
								contentView.clearDrawlineState(1500L);
								// Only when the message matches this exact text is the re-login
								// screen opened; the lock screen itself is not finished.
								if (msg.equals("账号或者token无效，请重新登入")) {
									Intent intent = new Intent();
									intent.setClass(getApplicationContext(),
											ExitAgainLogin.class);
									startActivity(intent);
								}

							}

						} catch (JSONException e) {
							e.printStackTrace();
							// Clears the pattern on an unparsable response too, so the screen
							// accepts a new attempt.
							contentView.clearDrawlineState(1500L);
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						To.tos(getApplicationContext(), "验证门锁手势密码网络失败");
						contentView.clearDrawlineState(1500L);
					}
				});

	}


	/*
	 * 修改手势密码
	 */
	public void editPawHttp(int deviceId, final String password, int is_password) {
		// Posts to the device-edit URL rather than the lock endpoints, and only shows a toast; it
		// neither changes state nor finishes.
		HttpUtils utils = new HttpUtils();
		RequestParams params = new RequestParams(HTTP.UTF_8);
		params.addHeader("token", token);
		params.setContentType("application/x-www-form-urlencoded");
		try {
			params.setBodyEntity(new StringEntity("device_id=" + deviceId
					+ "&password="+password+ "&is_password="+is_password, HTTP.UTF_8));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		utils.send(HttpMethod.POST, GlobalConstants.URL_deit_devices, params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> info) {
						String result = info.result;
						To.log("设置手势密码 result:" + result);
						JSONObject dataObj = null;

						try {
							dataObj = new JSONObject(result);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// 返回内容不是JSON时不再处理
						if (dataObj == null) {
							// Without a parsed object there is no code to check, so no toast is
							// shown.
							return;
						}
						String code = dataObj.optString("code");
						String msg = dataObj.optString("msg");
						if (code.equals("200")) {
							To.tos(getApplication(), "设置手势密码成功");
						} else {
							To.tos(getApplication(), "设置手势密码失败  " + msg);
						}

					}

					@Override
					public void onFailure(HttpException error, String msg) {
						To.tos(getApplication(), "设置手势密码网络失败！");
					}
				});
	}
	/**
	 * Only the first back event, with repeat count 0, sets the default flag and finishes; held-key
	 * repeats are ignored, and false is returned for every key.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		//判断触发键为返回键的时候退出当前界面
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			succ="shiba";
			Intent intent=new Intent();
			intent.putExtra("flag", succ);
			LockGesturePwd.this.setResult(
					1001, intent);
			LockGesturePwd.this.finish();
			
		}
		return false;
	}
@Override
protected void onStop() {
	super.onStop();
	// Logs the flag value at stop time; it does not change the result already set.
	To.log("onStop() succ:"+succ);
}
}
