/*
 * Shows and manages a lock's temporary guest password. On open it asks the server for an existing
 * password, and the button then either generates a new one or cancels the current one. pwdState
 * drives the button: "1" means no password and "2" means one is active. Each successful generate
 * or query starts a TimeCount thread that decrements time once per second and posts the remaining
 * minutes and seconds to the screen through mHandler. When time runs out, or cancel sets it to 0,
 * that thread resets the screen to state "1"; a wait popup covers each button request and is
 * dismissed in every reply path.
 */
package com.example.homeiot.lock;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.example.homeiot.R;
import com.example.homeiot.global.GlobalConstants;
import com.example.homeiot.utils.PrefUtils;
import com.example.homeiot.utils.To;
import com.example.homeiot.utils.getTime;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import java.io.UnsupportedEncodingException;
import java.util.Random;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class LockGuestActivity extends Activity {

	private TextView tv_pwd;
	private TextView tv_time;
	private Button bt_login;
	/**
	 * Compared with equals everywhere; only "1" and "2" are ever assigned in this class, so the
	 * button's "3" branch does nothing.
	 */
	String pwdState = "1";//1 首次点击  2 生成中/生成后   3 失效中   
	/**
	 * Seconds left on the current password; 300 is the five-minute lifetime the screen shows as
	 * "5:00". The request callbacks write it and the TimeCount thread decrements it.
	 */
	int time = 300;
	/**
	 * The countdown thread that currently owns the display; volatile so a running TimeCount sees
	 * when it has been replaced or cleared and stops.
	 */
	private volatile Thread mThread = null;
	private String deviceId;
	private String token;
	private PopupWindow mPopupWindow;
	private View popupView;
	/**
	 * Server id of the active guest password, taken from the generate or query reply and sent back
	 * by cancelTempPwdHttp.
	 */
	int guestPwdId = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		setContentView(R.layout.activity_lock_guest);
		bt_login = (Button) findViewById(R.id.bt_login);
		tv_pwd = (TextView) findViewById(R.id.tv_pwd);
		tv_time = (TextView) findViewById(R.id.tv_time);
		token = PrefUtils.getString(getApplication(), "is_user_token", "");
		
		popupView = getLayoutInflater().inflate(R.layout.wait_dialog, null);
		mPopupWindow = new PopupWindow(popupView, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT, true);
		// Stays disabled until the first query reply or failure arrives, so the button cannot act
		// before pwdState is known.
		bt_login.setEnabled(false);
		deviceId = getIntent().getStringExtra("deviceId");
		bt_login.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (pwdState.equals("1")) {
					mPopupWindow.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
					getTempPwdHttp(deviceId, 1);
				} else if (pwdState.equals("2")) {
					mPopupWindow.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
					cancelTempPwdHttp(guestPwdId);
				} else if (pwdState.equals("3")) {

				}
			}
		});

		initdata();

	}

	private void initdata() {
		// The request is asynchronous, so the checks below run before its reply, while pwdState
		// still holds its initial "1"; the reply callback switches the screen later if a password
		// exists.
		getTempPwdHttp(deviceId, 0);
		if (pwdState.equals("1")) {
			tv_pwd.setText("******");
			tv_time.setText("失效时间：5:00");
			bt_login.setText("生成来宾密码");
		} else if (pwdState.equals("2")) {
			tv_pwd.setText("123456");
			time = 100;
			mThread = new Thread(new TimeCount());
			mThread.start();

		} else if (pwdState.equals("3")) {

		}

	}

	/**
	 * 获取随机数
	 * 
	 * @return
	 */
	private int getRandom() {

		int max = 999999;
		int min = 100000;

		Random random = new Random();

		// nextInt(999999) gives 0 to 999998; modulo 900000 plus 100000 maps that into
		// 100000..999999, e.g. 950000 gives 50000 + 100000 = 150000.
		int s = random.nextInt(max) % (max - min + 1) + min;
		System.out.println("随机数：" + s);
		return s;
	}

	class TimeCount implements Runnable {
		public void run() {
			Thread self = Thread.currentThread();
			// Comparing with mThread lets a newer thread or onDestroy retire this one: once
			// mThread points elsewhere the loop ends at its next check.
			while (time > 0 && mThread == self) {
				time--;
				// time is read when the posted runnable runs on the UI thread, so the screen shows
				// whatever value time holds at that moment.
				mHandler.post(new Runnable() {
					public void run() {
						daojishiUI(time);
					}
				});
				try {
					Thread.sleep(999);
				} catch (InterruptedException e) {

					e.printStackTrace();
				}
			}
			// A superseded or destroyed thread returns without touching the screen; only the
			// current owner resets it, both on natural expiry and after cancel sets time to 0.
			if (mThread != self) {
				return;
			}
			mHandler.post(new Runnable() {
				public void run() {
					tv_pwd.setText("******");
					tv_time.setText("失效时间：5:00");
					bt_login.setText("生成来宾密码");
					pwdState = "1";
				}
			});
		}

	}

	/**
	 * Created as a field while the activity is built on the main thread, so runnables posted from
	 * TimeCount run on the UI thread.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int what = msg.what;

		}
	};

	/**
	 * Splits seconds into minutes and zero-padded seconds: 125 gives fen 2, miao 5 and
	 * "失效时间：2:05".
	 */
	private void daojishiUI(int parseInt) {
		int fen = parseInt / 60;
		int miao = parseInt - fen * 60;
		tv_time.setText("失效时间：" + fen + ":" + getDateFormat(miao));
	}

	public String getDateFormat(int time) {
		String date = time + "";
		if (time < 10) {
			date = "0" + date;
		}
		return date;
	}
	
	
	
	/**
	 * 来宾密码状态改变网络请求
	 * @param device_id 设备ID
	 * @param flag 0 查询  1生成
	 */
	public void getTempPwdHttp(String device_id ,int flag){
		// deviceId arrives as a string extra and is converted by To.strNumToIntNum before it goes
		// into the form body.
		To.log("device_id=" + To.strNumToIntNum(device_id) + "&flag=" + flag);
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams("UTF-8");
		params.addHeader("token", token);
		params.setContentType("application/x-www-form-urlencoded");
		try {
			params.setBodyEntity(new StringEntity(
					"device_id=" + To.strNumToIntNum(device_id)+ "&flag=" + flag, "UTF-8"));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		httpUtils.send(HttpMethod.POST, GlobalConstants.URL_lock_get_temp_pwd, params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						To.log("result:" + result);
						bt_login.setEnabled(true);
						mPopupWindow.dismiss();
						try {
							JSONObject codeObj = new JSONObject(result);
							String code = codeObj.optString("code");
							String msg = codeObj.optString("msg");
							// A missing or non-object data field makes new JSONObject throw, which
							// falls into the catch below and only dismisses the popup and
							// re-enables the button.
							if (code.equals("200")) {
								String data = codeObj.optString("data");
								JSONObject dataObj = new JSONObject(data);
								if (!dataObj.toString().equals("")) {
									if (flag==1) {//生成新密码
										guestPwdId = dataObj.optInt("id");
										String pwd = dataObj.optString("pwd");
										tv_pwd.setText(pwd);
										tv_time.setText("失效时间：5:00");
										bt_login.setText("作废密码");
										pwdState = "2";
										// Restarts the full five minutes; assigning a new thread
										// to mThread makes any older countdown stop at its next
										// check.
										time = 300;
										mThread = new Thread(new TimeCount());
										mThread.start();
									}else{//查询已有密码
										pwdState = "2";
										guestPwdId = dataObj.optInt("id");
										long timesTamp = dataObj.optInt("time");
										String pwd = dataObj.optString("pwd");
										long nowTimesTamp = Integer.parseInt(getTime.getTimeStampe());
										tv_pwd.setText(pwd);
										bt_login.setText("作废密码");
										// Remaining lifetime is 300 seconds minus the password's
										// age: created at 1000 and now 1100 gives 300 + 1000 -
										// 1100 = 200. A result of 0 or less skips the loop and
										// resets the screen at once.
										time = (int) (300 + timesTamp-nowTimesTamp);
										To.log("nowTimesTamp:"+nowTimesTamp+" timesTamp:"+timesTamp+" time:"+time);
										mThread = new Thread(new TimeCount());
										mThread.start();
									}
								}
							} else {
								To.tos(getApplicationContext(), "获取来宾密码失败!" + msg);
								// On a non-200 code the popup closes and the button is re-enabled,
								// leaving pwdState unchanged.
								mPopupWindow.dismiss();
								bt_login.setEnabled(true);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							mPopupWindow.dismiss();
							bt_login.setEnabled(true);
						}

					}

					@Override
					public void onFailure(HttpException error, String msg) {
						To.tos(getApplicationContext(), "获取来宾密码网络失败");
						mPopupWindow.dismiss();
						bt_login.setEnabled(true);
					}
				});

	}

	
	
	/**
	 * 作废来宾密码状态改变网络请求
	 * @param id 来宾密码id
	 */
	public void cancelTempPwdHttp(int id){
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams("UTF-8");
		params.addHeader("token", token);
		params.setContentType("application/x-www-form-urlencoded");
		try {
			params.setBodyEntity(new StringEntity("id="+id, "UTF-8"));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		httpUtils.send(HttpMethod.POST, GlobalConstants.URL_lock_cancel_temp_pwd,
				params, new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						mPopupWindow.dismiss();
						To.log("result:" + result);
						try {
							JSONObject codeObj = new JSONObject(result);
							String code = codeObj.optString("code");
							String msg = codeObj.optString("msg");
							if (code.equals("200")) {
								tv_pwd.setText("******");
								tv_time.setText("失效时间：5:00");
								bt_login.setText("生成来宾密码");
								pwdState = "1";
								// Setting time to 0 makes the running countdown leave its loop at
								// its next check and post the same reset; mThread is not replaced
								// here.
								time = 0;
								 
							} else {
								To.tos(getApplicationContext(),
										"作废来宾密码失败!" + msg);
								// A failed cancel keeps pwdState at "2", so the next press tries
								// the cancel again.
								mPopupWindow.dismiss();
							}
						} catch (JSONException e) {
							e.printStackTrace();
							mPopupWindow.dismiss();
						}

					}

					@Override
					public void onFailure(HttpException error, String msg) {
						To.tos(getApplicationContext(), "作废来宾密码网络失败");
						mPopupWindow.dismiss();
					}
				});

	}
	
	
	/**
	 * 点击事件
	 * @param view
	 */
	public void back(View view) {
		finish();
	}

	@Override
	protected void onDestroy() {
		Thread t = mThread;
		mThread = null;
		if (t != null) {
			// mThread is cleared before the interrupt so the woken thread fails its identity check
			// and returns without posting; removeCallbacksAndMessages then drops any updates
			// already queued.
			t.interrupt();
		}
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

}
