/*
 * Confirmation dialog that deletes one device on the server, then waits for the app's data refresh
 * before closing. onCreate reads the saved token and current master id, registers MsgReceiver,
 * prepares a waiting popup and builds the message from the launching intent's extras. Confirming
 * shows the popup and sends one of two POST requests, chosen by type. A 200 reply starts
 * GetAllDataOfHttp's device and scene refresh, and MsgReceiver closes the popup and the activity
 * when a broadcast carries a refresh success or failure flag. Cancel or a touch that no view
 * consumes finishes the dialog at once.
 */
package com.example.homeiot.infrared;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.example.homeiot.GetAllDataOfHttp;
import com.example.homeiot.R;
import com.example.homeiot.global.GlobalConstants;
import com.example.homeiot.utils.PrefUtils;
import com.example.homeiot.utils.To;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.UnsupportedEncodingException;

import org.apache.http.entity.StringEntity;
import org.apache.http.protocol.HTTP;
import org.json.JSONException;
import org.json.JSONObject;

public class DelDeviceRFDialog extends Activity {

	/**
	 * Registered in onCreate and unregistered in onDestroy. After a delete succeeds, this receiver
	 * is the code that finishes the activity.
	 */
	private MsgReceiver msgReceiver;
	/**
	 * The waiting popup is created in onCreate and shown by exitbutton0. Each reply path and the
	 * receiver dismiss it, so it must exist before any request is sent.
	 */
	private PopupWindow mPopupWindow;
	private View popupView;
	private String MasterIdAtPresent, token, deviceName, flag, type, ch;
	private String deviceId, rfdeviceid;

	private Intent intent1 = new Intent("com.example.communication.RECEIVER");
	TextView tv_title, tv_message;

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		finish();
		return true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_exit);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_message = (TextView) findViewById(R.id.tv_message);

		/**
		 * Retrieve MasterIdAtPresent from sp
		 * 
		 * */
		MasterIdAtPresent = PrefUtils.getString(getApplicationContext(),
				"is_masterid_atpresent", "");
		// The token read here is sent as the "token" header by each request method below.
		token = PrefUtils.getString(getApplicationContext(), "is_user_token",
				"");

		msgReceiver = new MsgReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.example.communication.RECEIVER");
		// Listening on this action is what lets the dialog close once the refresh reports back.
		// This registration must stay paired with the unregister in onDestroy.
		registerReceiver(msgReceiver, intentFilter);

		popupView = getLayoutInflater().inflate(R.layout.wait_dialog, null);
		// The final true makes the popup focusable, so while it shows it takes input ahead of the
		// dialog window.
		mPopupWindow = new PopupWindow(popupView,
				WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.WRAP_CONTENT, true);

		// These extras drive the rest. type picks the request in exitbutton0, ch and rfdeviceid
		// feed the JSON delete, and deviceId and rfdeviceid feed the RF form delete.
		Intent intent = getIntent();
		flag = intent.getStringExtra("flag");
		deviceName = intent.getStringExtra("deviceName");
		type = intent.getStringExtra("type");
		deviceId = intent.getStringExtra("deviceId");
		rfdeviceid = intent.getStringExtra("rfdeviceid");
		ch = intent.getStringExtra("ch");
		tv_title.setText("删除");
		tv_message.setText("是否确认删除设备：\n" + deviceName + "\n 关联的情景也将删除！");
	}

	/**
	 * 点击取消，关闭对话框
	 */
	public void exitbutton1(View v) {
		finish();
	}

	/**
	 * 点击确定，删除设备
	 */
	public void exitbutton0(View v) {
		mPopupWindow.showAtLocation(getWindow().getDecorView(), Gravity.CENTER,
				0, 0);
		// These three type codes use the JSON delete, with ch sent as parent_mac and rfdeviceid as
		// device_mac. Every other type uses the RF delete, with deviceId and rfdeviceid converted
		// to ints.
		if (type.equals("13011") || type.equals("13021")
				|| type.equals("13031")) {

			deleteDeviceData(ch, rfdeviceid);
		} else {
			delRFDeviceHttp(To.strNumToIntNum(deviceId),
					To.strNumToIntNum(rfdeviceid), token);
		}
	}

	/**
	 * 删除设备
	 */
	public void deleteDeviceData(String parent_mac, String device_mac) {
		HttpUtils utils = new HttpUtils();
		RequestParams params = new RequestParams(HTTP.UTF_8);
		params.addHeader("token", token);
		params.setContentType("application/json");
		To.log("device_mac=" + device_mac
				+ "&parent_mac=" + parent_mac);
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("device_mac", device_mac);
			// parent_mac is left out of the body when ch is empty. For example, ch "" and
			// rfdeviceid "A1" give {"device_mac":"A1"}, while ch "B2" adds "parent_mac":"B2".
			if (!parent_mac.equals("")) {
			jsonObject.put("parent_mac", parent_mac);
			}
		} catch (JSONException e1) {
			e1.printStackTrace();

		}
		To.log(jsonObject.toString());
		try {
			params.setBodyEntity(new StringEntity(jsonObject.toString(),HTTP.UTF_8));

		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		utils.send(HttpRequest.HttpMethod.POST,
				GlobalConstants.URL_device_delete, params,
				new RequestCallBack<String>() {
					public void onSuccess(
							ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						To.log("result:" + result);
						// The popup is closed as soon as any reply arrives, before the code is
						// checked. On 200 the refresh still runs and MsgReceiver later finishes
						// the activity. A reply that is not JSON only prints the stack trace and
						// leaves the dialog open.
						mPopupWindow.dismiss();
						try {
							JSONObject codeObj = new JSONObject(result);
							String code = codeObj.optString("code");
							String msg = codeObj.optString("msg");
							if (code.equals("200")) {
								To
										.tos(getApplicationContext(), "删除成功");
								new GetAllDataOfHttp(DelDeviceRFDialog.this).getDeviceAndSceneListData("DEl-DEVICE");
							} else {
								To.tos(getApplicationContext(), "失败!"
										+ msg);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(com.lidroid.xutils.exception.HttpException error, String msg) {
						// A network failure dismisses the popup but keeps the dialog open, so the
						// user can confirm again or cancel.
						To.tos(getApplicationContext(), "网络失败！");
						mPopupWindow.dismiss();
					}

				});

	}

	/**
	 * 删除设备
	 */
	public void delSwitchDeviceHttp(int deviceId, String token) {
		// Sends device_id as a form body; deviceId 7 gives "device_id=7". The reply is handled in
		// the same way as in delRFDeviceHttp.
		To.log("deviceId:" + deviceId);
		HttpUtils utils = new HttpUtils();
		RequestParams params = new RequestParams(HTTP.UTF_8);
		params.addHeader("token", token);
		params.setContentType("application/x-www-form-urlencoded");
		try {
			params.setBodyEntity(new StringEntity("device_id=" + deviceId,
					HTTP.UTF_8));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		utils.send(HttpRequest.HttpMethod.POST,
				GlobalConstants.URL_delete_twoway_switch, params,
				new RequestCallBack<String>() {
					public void onSuccess(
							ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						To.log("删除设备Http:" + result);
						JSONObject dataObj = null;
						try {
							dataObj = new JSONObject(result);
						} catch (JSONException e) {
							e.printStackTrace();
							mPopupWindow.dismiss();
							return;
						}
						String code = dataObj.optString("code");
						String msg = dataObj.optString("msg");
						// On 200 the popup stays up while the refresh runs, so the dialog cannot
						// be used until MsgReceiver closes it. Any other code, or a body that is
						// not JSON, dismisses the popup but keeps the dialog open for another try.
						if (code.equals("200")) {
							To.tos(getApplicationContext(), "删除成功！");
							new GetAllDataOfHttp(DelDeviceRFDialog.this).getDeviceAndSceneListData("DEl-DEVICE");
						} else {
							To.tos(getApplicationContext(), "删除设备错误！"
									+ msg);
							mPopupWindow.dismiss();
						}
					}

					@Override
					public void onFailure(com.lidroid.xutils.exception.HttpException error, String msg) {
						To.tos(getApplicationContext(), "删除设备网络失败!");
						mPopupWindow.dismiss();
					}

				});
	}

	/**
	 * 删除射频设备
	 */
	public void delRFDeviceHttp(int deviceId, int rf_id, String token) {
		To.log("deviceId:" + deviceId);
		HttpUtils utils = new HttpUtils();
		RequestParams params = new RequestParams(HTTP.UTF_8);
		params.addHeader("token", token);
		params.setContentType("application/x-www-form-urlencoded");
		try {
			// Both ids are ints, so the form body needs no escaping. For example, deviceId 12 and
			// rf_id 3 give "device_id=12&rf_id=3".
			params.setBodyEntity(new StringEntity("device_id=" + deviceId
					+ "&rf_id=" + rf_id, HTTP.UTF_8));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		utils.send(HttpRequest.HttpMethod.POST,
				GlobalConstants.URL_rf_delete_devices, params,
				new RequestCallBack<String>() {
					public void onSuccess(
							ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						To.log("删除设备Http:" + result);
						JSONObject dataObj = null;
						try {
							dataObj = new JSONObject(result);
						} catch (JSONException e) {
							e.printStackTrace();
							mPopupWindow.dismiss();
							return;
						}
						String code = dataObj.optString("code");
						String msg = dataObj.optString("msg");
						// Success leaves the popup for MsgReceiver to close after the refresh. An
						// error code shows the server's msg and dismisses the popup here.
						if (code.equals("200")) {
							To.tos(getApplicationContext(), "删除成功！");
							new GetAllDataOfHttp(DelDeviceRFDialog.this).getDeviceAndSceneListData("DEl-DEVICE");
						} else {
							To.tos(getApplicationContext(), "删除设备错误！"
									+ msg);
							mPopupWindow.dismiss();
						}
					}

					@Override
					public void onFailure(com.lidroid.xutils.exception.HttpException error, String msg) {
						To.tos(getApplicationContext(), "删除设备网络失败!");
						mPopupWindow.dismiss();
					}

				});
	}

	/**
	 * 删除传感器设备
	 */
	public void delSensorDeviceHttp(int deviceId, String token) {
		// Same single-field form body and reply handling as delSwitchDeviceHttp; only the endpoint
		// constant differs.
		To.log("deviceId:" + deviceId);
		HttpUtils utils = new HttpUtils();
		RequestParams params = new RequestParams(HTTP.UTF_8);
		params.addHeader("token", token);
		params.setContentType("application/x-www-form-urlencoded");
		try {
			params.setBodyEntity(new StringEntity("device_id=" + deviceId,
					HTTP.UTF_8));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		utils.send(HttpRequest.HttpMethod.POST,
				GlobalConstants.URL_delete_sensor, params,
				new RequestCallBack<String>() {
					public void onSuccess(
							ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						To.log("删除设备Http:" + result);
						JSONObject dataObj = null;
						try {
							dataObj = new JSONObject(result);
						} catch (JSONException e) {
							e.printStackTrace();
							mPopupWindow.dismiss();
							return;
						}
						String code = dataObj.optString("code");
						String msg = dataObj.optString("msg");
						if (code.equals("200")) {
							To.tos(getApplicationContext(), "删除成功！");
							new GetAllDataOfHttp(DelDeviceRFDialog.this).getDeviceAndSceneListData("DEl-DEVICE");
						} else {
							To.tos(getApplicationContext(), "删除设备错误！"
									+ msg);
							mPopupWindow.dismiss();
						}
					}

					@Override
					public void onFailure(com.lidroid.xutils.exception.HttpException error, String msg) {
						To.tos(getApplicationContext(), "删除设备网络失败!");
						mPopupWindow.dismiss();
					}

				});
	}

	/**
	 * 删除门锁设备
	 */
	public void delLockDeviceHttp(int deviceId, String token) {
		// Same single-field form body and reply handling as delSwitchDeviceHttp, sent to the
		// lock-device delete endpoint.
		To.log("deviceId:" + deviceId);
		HttpUtils utils = new HttpUtils();
		RequestParams params = new RequestParams(HTTP.UTF_8);
		params.addHeader("token", token);
		params.setContentType("application/x-www-form-urlencoded");
		try {
			params.setBodyEntity(new StringEntity("device_id=" + deviceId,
					HTTP.UTF_8));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		utils.send(HttpRequest.HttpMethod.POST,
				GlobalConstants.URL_delete_lock_device, params,
				new RequestCallBack<String>() {
					public void onSuccess(
							ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						To.log("删除设备Http:" + result);
						JSONObject dataObj = null;
						try {
							dataObj = new JSONObject(result);
						} catch (JSONException e) {
							e.printStackTrace();
							mPopupWindow.dismiss();
							return;
						}
						String code = dataObj.optString("code");
						String msg = dataObj.optString("msg");
						if (code.equals("200")) {
							To.tos(getApplicationContext(), "删除成功！");
							new GetAllDataOfHttp(DelDeviceRFDialog.this).getDeviceAndSceneListData("DEl-DEVICE");
						} else {
							To.tos(getApplicationContext(), "删除设备错误！"
									+ msg);
							mPopupWindow.dismiss();
						}
					}

					@Override
					public void onFailure(com.lidroid.xutils.exception.HttpException error, String msg) {
						To.tos(getApplicationContext(), "删除设备网络失败!");
						mPopupWindow.dismiss();
					}

				});
	}

	public class MsgReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// This local flag shadows the activity's flag field. It comes from the broadcast, not
			// from the launching intent.
			String flag = intent.getStringExtra("flag");
			To.log("MainHouseFragment里的广播接收着：" + flag);
			/**
			 * 数据刷新结束后关闭对话框
			 * 
			 */
			if ((flag.equals("GetAllDataOfHttp-getDeviceAndSceneData-s"))) {
				mPopupWindow.dismiss();
				finish();
			} else if (flag.equals("GetAllDataOfHttp-getDeviceAndSceneData-f")) {
				mPopupWindow.dismiss();
				finish();
			}

		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Matches the registerReceiver in onCreate. Without it the receiver would stay registered
		// after the activity is gone.
		unregisterReceiver(msgReceiver);
	}
}
