/*
 * Puts a door lock into fingerprint-learning mode for one lock user and waits for the lock's
 * result, which arrives as a broadcast rather than in the HTTP reply. onCreate reads the lock
 * user, password id and device from the intent, looks up the device's devid through DeviceDao,
 * registers MsgReceiver and, only when flag is "add", posts enterLearnHttp. Every way out (push
 * result, exit button, back button or back key) sets result code 1001 with a "learn" extra naming
 * success or failure, then finishes. The manual exits also post outLearnHttp to take the lock out
 * of learning mode, and onDestroy unregisters the receiver.
 */
package com.example.homeiot.lock;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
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
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class LockLearnFingerActivity extends Activity {
	private PopupWindow mPopupWindow;
	private View popupView;
	private String token;
	/**
	 * Read once in onCreate; only the value "add" starts learning.
	 */
	private String flag;
	private String lockUserId;
	private String pwd_id;
	private String deviceId;
	private String masterId;
	private DeviceDao deviceDao;
	private List<Device> devices;
	private MsgReceiver msgReceiver;
	/**
	 * 0 初始状态/指纹学习失败  1 指纹学习成功
	 */
	private int flagLern = 0;
	/**
	 * devid of the first matching local Device; stays null when none matches, and is used only in
	 * outLearnHttp's body.
	 */
	private String devid;
	private String id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		setContentView(R.layout.activity_lock_learn_finger);
		token = PrefUtils.getString(getApplication(), "is_user_token",
				"");


		popupView = getLayoutInflater().inflate(R.layout.wait_dialog, null);
		mPopupWindow = new PopupWindow(popupView,
				WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.WRAP_CONTENT, true);
		mPopupWindow.setTouchable(true);
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow
				.setBackgroundDrawable(new BitmapDrawable(getResources(),
						(Bitmap) null));

		msgReceiver = new MsgReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.example.communication.RECEIVER");
		// On API 33 and above a receiver registered at runtime must declare whether it is
		// exported; RECEIVER_NOT_EXPORTED limits it to broadcasts from this app.
		if (Build.VERSION.SDK_INT >= 33) {
			registerReceiver(msgReceiver, intentFilter,
					Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(msgReceiver, intentFilter);
		}

		deviceDao = new DeviceDao(getApplicationContext());
		devices = new ArrayList<Device>();
		masterId = PrefUtils.getString(getApplication(),
				"is_masterid_atpresent", "");

		Intent intent = getIntent();
		flag = intent.getStringExtra("flag");
		lockUserId = intent.getStringExtra("lockUserId");
		pwd_id = intent.getStringExtra("id");
		deviceId = intent.getStringExtra("deviceId");
		// The lookup key is the current master id, the string "25911" and the device id from the
		// intent; devices.get(0) is read only when the result is non-empty.
		devices.addAll(deviceDao.findOfDeviceId(masterId, "25911", deviceId));
		if (devices.size() > 0) {
			devid = devices.get(0).getDevid();
		}
		
		To.log("deviceId:"+deviceId+" lockUserId:"+lockUserId+" pwd_id:"+pwd_id+" To.strNumToIntNum(lockUserId):"+To.strNumToIntNum(lockUserId));
		// Any other flag value starts nothing, and the screen simply waits.
		if (flag.equals("add")) {
			// The string extras are converted to numbers by To.strNumToIntNum before being sent;
			// pwd_id here holds the "id" extra.
			enterLearnHttp(To.strNumToIntNum(deviceId),
					To.strNumToIntNum(lockUserId),
					token, To.strNumToIntNum(pwd_id),
					"fingerprints");
		}

		
	}

	/**
	 * 进入学习状态
	 * 
	 * @param deviceid
	 * @param user_id
	 * @param token
	 * @param pwd_id
	 * @param pwd_type
	 */
	public void enterLearnHttp(int deviceid, int user_id, String token,
			int pwd_id, String pwd_type) {
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams("UTF-8");
		params.addHeader("token", token);
		params.setContentType("application/x-www-form-urlencoded");
		try {
			params.setBodyEntity(new StringEntity("device_id=" + deviceid
					+ "&g_userid=" + user_id + "&password_id=" + pwd_id
					+ "&type=" + pwd_type, "UTF-8"));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		httpUtils.send(HttpMethod.POST, GlobalConstants.URL_lock_add_password,
				params, new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						To.log("门锁进入学习状态:" + result);
						try {
							JSONObject codeObj = new JSONObject(result);
							String code = codeObj.optString("code");
							String msg = codeObj.optString("msg");
							// A 200 reply only means the lock entered learning mode; the outcome
							// of the actual fingerprint arrives later through MsgReceiver.
							if (code.equals("200")) {
								String data = codeObj.optString("data");
								JSONObject dataObj = new JSONObject(data);
								To.tos(getApplicationContext(),
										"请将手指放置在门锁上录入");

							} else {
								// A refused request closes the screen without calling setResult,
								// so the caller receives the default canceled result.
								To.tos(getApplicationContext(), "学习失败："+msg);
								finish();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// A network failure only shows a toast; the activity stays open although
						// learning mode was never confirmed.
						To.tos(getApplicationContext(), "门锁进入学习状态网络失败");
					}
				});
	}

	/**
	 * 退出学习状态网络请求
	 * 
	 * @param deviceid
	 *            设备ID
	 * @param g_userid
	 *            用户ID
	 * @param password_type
	 */
	public void outLearnHttp(int deviceid, String g_userid,
			String password_type) {
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams("UTF-8");
		params.addHeader("token", token);
		params.setContentType("application/x-www-form-urlencoded");
		try {
			// Unlike enterLearnHttp, this body carries devid and sends g_userid as the raw
			// lockUserId string rather than a converted number.
			params.setBodyEntity(new StringEntity("device_id=" + deviceid
					+ "&devid=" + devid + "&g_userid=" + g_userid
					+ "&password_type=" + password_type, "UTF-8"));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		httpUtils.send(HttpMethod.POST, GlobalConstants.URL_lock_out_learn, params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						To.log("门锁退出学习状态:" + result);
						try {
							JSONObject codeObj = new JSONObject(result);
							String code = codeObj.optString("code");
							String msg = codeObj.optString("msg");
							if (code.equals("200")) {
								To.tos(getApplicationContext(),
										"门锁退出学习状态成功");
							} else {
								To.tos(getApplicationContext(), "退出失败"
										+ msg);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// Runs after both the 200 and non-200 branches and after a parse failure,
						// so any reply ends the screen with "学习失败".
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

	/**
	 * 点击事件 结束学习状态
	 * 
	 * @param view
	 */
	public void exitLearnFinger(View view) {
		outLearnHttp(To.strNumToIntNum(deviceId), lockUserId, "fingerprints");
		// The result is set and the activity finishes at once without waiting for outLearnHttp;
		// its callback later sets the same result and calls finish again.
		Intent intent = new Intent();
		intent.putExtra("learn", "学习失败");
		setResult(1001, intent);
		finish();

	}

	/**
	 * 点击事件
	 * 
	 * @param view
	 */
	public void back(View view) {
		outLearnHttp(To.strNumToIntNum(deviceId), lockUserId, "fingerprints");
		Intent intent = new Intent();
		intent.putExtra("learn", "学习失败");
		setResult(1001, intent);
		finish();
	}

	/**
	 * 返回键 结束学习状态
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Checking the repeat count makes a held back key send only one exit request.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& event.getRepeatCount() == 0) {
			outLearnHttp(To.strNumToIntNum(deviceId), lockUserId, "fingerprints");
			Intent intent = new Intent();
			intent.putExtra("learn", "学习失败");
			setResult(1001, intent);
			finish();
		}
		return false;
	}

	/**
	 * 极光广播接收者 接收推送内容
	 */
	public class MsgReceiver extends BroadcastReceiver {

		public MsgReceiver() {
		}

		/**
		 * The lock's result comes only through this push; leaving the screen ends learning
		 * through outLearnHttp. "Success" returns "学习成功"; "Repeat" and any other
		 * result return "学习失败". Every case closes the activity with result code 1001.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			String flag = intent.getStringExtra("flag");
			To.log("LockLearnFingerActivity里的广播接收着：" + flag);
			// Broadcasts carrying any other flag value are ignored, leaving the activity open.
			if (flag.equals("jiguangtuisong-lock-s")) {// 门锁推送
				try {
					String jiguangMessage = intent
							.getStringExtra("jiguangMessage");
					// If the push message is not valid JSON, the exception is only printed and the
					// activity stays open waiting.
					JSONObject jsonobject = new JSONObject(jiguangMessage);
					String result = jsonobject.optString("result");
					if (result.equals("Success")) {// 学习成功
						flagLern = 1;
						To.tos(getApplicationContext(), "指纹学习成功");
						
						Intent intent2 = new Intent();
						intent2.putExtra("learn", "学习成功");
						LockLearnFingerActivity.this.setResult(1001, intent2);
						finish();
						
					} else if(result.equals("Repeat")){
						flagLern = 0;
						To.tos(getApplicationContext(), "该指纹已学习，请换手指学习！");
						Intent intent2 = new Intent();
						intent2.putExtra("learn", "学习失败");
						LockLearnFingerActivity.this.setResult(1001, intent2);
						finish();
					}else{
						flagLern = 0;
						To.tos(getApplicationContext(), "指纹学习失败，请重试！");
						Intent intent2 = new Intent();
						intent2.putExtra("learn", "学习失败");
						LockLearnFingerActivity.this.setResult(1001, intent2);
						finish();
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
		// Pairs with the registration in onCreate; the receiver must be removed before the
		// activity goes away or it leaks.
		unregisterReceiver(msgReceiver);
	}

}
