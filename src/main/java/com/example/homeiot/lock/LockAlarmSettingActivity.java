/*
 * Lets the user view and edit a lock's alarm settings: alarm counts for password, fingerprint and
 * IC card attempts, a hijack password, the notification phone, a message switch and a list of
 * notified users. onCreate reads the token, master id and login phone from preferences, takes the
 * device id from the launching Intent and posts a fetch whose callback fills the fields and
 * labels. Each row's click handler opens a dialog activity under its own request code, and
 * onActivityResult copies the returned value into the matching field. settingOnClick shows the
 * wait popup and posts the fields with one of two save requests, which finish the activity only on
 * code 200.
 */
package com.example.homeiot.lock;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.chinamobile.iot.onenet.db.dao.DeviceDao;
import com.chinamobile.iot.onenet.db.domain.Device;
import com.example.homeiot.R;
import com.example.homeiot.add_device.NameDialogActivity;
import com.example.homeiot.global.GlobalConstants;
import com.example.homeiot.settings.UserManageActivity;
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
import org.apache.http.protocol.HTTP;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置锁 设置报警方式
 */
public class LockAlarmSettingActivity extends Activity {
	private String token;
	/**
	 * Counts start at 3, which is also the fallback onActivityResult uses when a dialog returns no
	 * "num" extra; the fetch callback overwrites them with the server values.
	 */
	int pwd = 3, finger = 3, ic = 3;
	/**
	 * xcPwd is replaced by the server value once loading succeeds. xcPwd2 starts equal to it, so
	 * if loading never succeeds saving sends the hijack password only after the user edits it.
	 */
	String xcPwd = "777777",xcPwd2="777777";
	private TextView tv_pwd, tv_finger, tv_ic, tv_xcPwd;
	private CheckBox cb_message;
	private TextView tv_phone;
	private String phone = null;
	private View popupView;
	private PopupWindow mPopupWindow;
	/**
	 * Comma-joined user list, filled by the fetch callback or by the user list screen, and sent
	 * unchanged as the users form field in both save requests.
	 */
	String users = "";
	private String deviceId;// 获取当前设备ID
	private String devid;
	private String flag;
	private DeviceDao deviceDao;
	private List<Device> devices;
	private String masterId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

		super.setContentView(R.layout.activity_lock_alarm_setting);

		tv_pwd = (TextView) findViewById(R.id.tv_pwd);
		tv_finger = (TextView) findViewById(R.id.tv_finger);
		tv_ic = (TextView) findViewById(R.id.tv_ic);
		tv_xcPwd = (TextView) findViewById(R.id.tv_xcPwd);
		cb_message = (CheckBox) findViewById(R.id.cb_message);
		tv_phone = (TextView) findViewById(R.id.tv_phone);
		phone = PrefUtils.getString(getApplicationContext(), "is_login_mobile",
				"");

		token = PrefUtils.getString(getApplication(), "is_user_token", "");
		masterId = PrefUtils.getString(getApplication(),
				"is_masterid_atpresent", "");
		// The wait popup is built once and reused: settingOnClick shows it, and the fetch and both
		// save callbacks dismiss it on success, server error, JSON error and network failure
		// alike.
		popupView = getLayoutInflater().inflate(R.layout.wait_dialog, null);
		mPopupWindow = new PopupWindow(popupView, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT, true);
		// 设置mPopWindow各个属性
		mPopupWindow.setTouchable(true);
		mPopupWindow.setOutsideTouchable(true);
		// An empty bitmap drawable gives the popup a background without drawing anything, so
		// outside touches can close it.
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(),
				(Bitmap) null));
		Intent intent = getIntent();
		flag = intent.getStringExtra("flag");
		deviceId = intent.getStringExtra("deviceId");
		deviceDao = new DeviceDao(getApplicationContext());
		devices = new ArrayList<Device>();
		// Looks up this device by master id, the type string "25911" and the device id; only the
		// first match's devid is kept, and with no match devid stays null for settingPwdJson.
		devices.addAll(deviceDao.findOfDeviceId(masterId, "25911", deviceId));
		if (devices.size() > 0) {
			devid = devices.get(0).getDevid();
		}
		// The fetch is asynchronous, so labels show their layout defaults until its callback runs;
		// the phone label set on the next line may then be replaced by the server's phone.
		getLockWarningHttp(token, deviceId);// 获取报警设置参数
		tv_phone.setText(phone);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Each request code matches one click handler and 1001 is the only accepted result code;
		// for example requestCode 2000 with num=5 sets finger to 5 and its label to "5", while a
		// missing num gives 3.
		if (requestCode == 1000 && resultCode == 1001) {
			pwd = data.getIntExtra("num", 3);
			tv_pwd.setText(pwd + "");
		}
		if (requestCode == 2000 && resultCode == 1001) {
			finger = data.getIntExtra("num", 3);
			tv_finger.setText(finger + "");
		}
		if (requestCode == 3000 && resultCode == 1001) {
			ic = data.getIntExtra("num", 3);
			tv_ic.setText(ic + "");
		}
		if (requestCode == 4000 && resultCode == 1001) {
			// Only xcPwd2 changes here; xcPwd keeps the loaded value so settingOnClick can tell
			// whether the hijack password was edited.
			xcPwd2 = data.getStringExtra("name");
			tv_xcPwd.setText(xcPwd2);
		}
		if (requestCode == 8000 && resultCode == 1001) {
			String newPhone = data.getStringExtra("name");
			// Only an 11-character value is kept, updates the label and turns on message
			// notification. Other values show a toast and leave phone as it was.
			if(newPhone.length()==11)
			{
				phone = newPhone;
				tv_phone.setText(phone);
				cb_message.setChecked(true);
			}else
			{
				To.tos(getApplicationContext(), "请输入正确的手机号！");
			}
		}
		if (requestCode == 9000 && resultCode == 1001) {
			// Replaces the list wholesale with whatever the user screen returned; it is sent as-is
			// on the next save.
			users = data.getStringExtra("users");
			To.log("用户通知列表返回users=" + users);
		}
	}

	/**
	 * 获取锁报警设置参数
	 * 
	 */
	public void getLockWarningHttp(String token, String deviceid) {
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams(HTTP.UTF_8);
		params.addHeader("token", token);
		params.setContentType("application/x-www-form-urlencoded");
		try {
			// The form body is built by hand, with the converted device id concatenated directly
			// after device_id=.
			params.setBodyEntity(new StringEntity("device_id="
					+ To.strNumToIntNum(deviceid), HTTP.UTF_8));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		httpUtils.send(HttpMethod.POST, GlobalConstants.URL_lock_get_warning,
				params, new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						To.log("获取设置报警:" + result);
						try {
							JSONObject codeObj = new JSONObject(result);
							String code = codeObj.optString("code");
							String msg = codeObj.optString("msg");

							// Only code "200" counts as success; any other code, including a
							// missing one for which optString gives "", takes the else branch.
							if (code.equals("200")) {
								String data = codeObj.optString("data");
								JSONObject dataObj = new JSONObject(data);

								// optInt yields 0 for a missing or non-numeric key, so an absent
								// count shows as 0 rather than the default 3.
								pwd = dataObj.optInt("digit_warning");
								finger = dataObj.optInt("finger_warning");
								ic = dataObj.optInt("iccard_warning");
								xcPwd = dataObj.optString("hijack_password");
								
								// getJSONArray throws when "users" is absent or not an array; the
								// catch then dismisses the popup, leaving pwd, finger, ic and
								// xcPwd already updated but the labels unchanged.
								JSONArray temp = dataObj.getJSONArray("users");
								To.log("temp.get(0):"+temp.opt(0)+" temp:"+temp);
								users = "";
								// Joins the entries with commas and no trailing separator, so [12,
								// 34] becomes "12,34" and an empty array gives "".
								for(int i=0;i<temp.length();i++){
									users += temp.get(i);	
									if(i!=temp.length()-1){
										users += ",";	
									}
								}
								To.log("users:"+users);
								// Making the two equal after a load means a save without editing
								// the hijack password takes the setLockWarningHttp2 path.
								xcPwd2 = xcPwd;
								phone = dataObj.optString("phone");

								tv_pwd.setText(pwd + "");
								tv_finger.setText(finger + "");
								tv_ic.setText(ic + "");
								// optString turns a JSON null into the text "null", which is why
								// the literal string is compared; the xcPwd field itself keeps
								// "null".
								if (xcPwd.equals("null")){
									tv_xcPwd.setText("未设置");
								}else{
									tv_xcPwd.setText(xcPwd);
								}							
								if (phone.equals("null")) {
									// phone is cleared to "" so the phone dialog and the save body
									// do not carry the text "null".
									phone = "";
									tv_phone.setText("未设置");
								} else {
									tv_phone.setText(phone);
								}

								// is_message is compared as text, so a numeric 1 or the string "1"
								// checks the box; anything else, including a missing key, unchecks
								// it.
								if (dataObj.optString("is_message").equals("1")) {
									cb_message.setChecked(true);
								} else {
									cb_message.setChecked(false);
								}
								mPopupWindow.dismiss();
							} else {
								To.tos(getApplicationContext(),
										"获取设置报警失败" + msg);
								mPopupWindow.dismiss();
							}
						} catch (JSONException e) {
							e.printStackTrace();
							mPopupWindow.dismiss();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						To.tos(getApplicationContext(), "获取设置报警网络失败");
						mPopupWindow.dismiss();
					};
				});
	}

	/**
	 * 设置锁报警参数，同时修改挟持密码
	 * 
	 */
	public void setLockWarningHttp(String token, int deviceid, int digt_warning,
			int finger_warning, int iccard_warning, int is_push,
			int is_message, String phone, String hijack_password) {
		To.log("digt_warning:"+digt_warning+" finger_warning:"+finger_warning+" iccard_warning:"+iccard_warning+" is_push:"+is_push+" is_message:"+is_message+" phone="+phone);
		
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams(HTTP.UTF_8);
		params.addHeader("token", token);
		params.setContentType("application/x-www-form-urlencoded");
		try {
			// Same form body as setLockWarningHttp2 plus hijack_password; users comes from the
			// field rather than a parameter, and every value is concatenated directly.
			params.setBodyEntity(new StringEntity("device_id=" + deviceid
					+ "&digit_warning=" + digt_warning + "&finger_warning="
					+ finger_warning + "&iccard_warning=" + iccard_warning
					+ "&is_push=" + is_push + "&is_message=" + is_message
					+ "&phone=" + phone + "&hijack_password="
					+ hijack_password+"&users="+users, HTTP.UTF_8));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		httpUtils.send(HttpMethod.POST, GlobalConstants.URL_lock_set_warning,
				params, new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						To.log("设置报警:" + result);
						try {
							JSONObject codeObj = new JSONObject(result);
							String code = codeObj.optString("code");
							String msg = codeObj.optString("msg");

							// On success the activity finishes; on a server error it stays open
							// with the edited values so the user can retry.
							if (code.equals("200")) {
								To.tos(getApplicationContext(), "设置成功");
								mPopupWindow.dismiss();
								finish();
							} else {
								To.tos(getApplicationContext(), "设置报警失败"
										+ msg);
								mPopupWindow.dismiss();
							}
						} catch (JSONException e) {
							e.printStackTrace();
							mPopupWindow.dismiss();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						To.tos(getApplicationContext(), "设置报警网络失败");
						mPopupWindow.dismiss();
					};
				});
	}
	/**
	 * 设置锁报警参数，不修改挟持密码
	 * 
	 */
	public void setLockWarningHttp2(String token, int deviceid, int digt_warning,
			int finger_warning, int iccard_warning, int is_push,
			int is_message, String phone, String users) {
		To.log("digt_warning:"+digt_warning+" finger_warning:"+finger_warning+" iccard_warning:"+iccard_warning+" is_push:"+is_push+"&is_message=" + is_message+"&phone="+phone+"&users="+users);
		
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams(HTTP.UTF_8);
		params.addHeader("token", token);
		params.setContentType("application/x-www-form-urlencoded");
		try {
			// Same body as setLockWarningHttp but with no hijack_password field, and users taken
			// from the parameter.
			params.setBodyEntity(new StringEntity("device_id=" + deviceid
					+ "&digit_warning=" + digt_warning + "&finger_warning="
					+ finger_warning + "&iccard_warning=" + iccard_warning
					+ "&is_push=" + is_push + "&is_message=" + is_message
					+ "&phone=" + phone+"&users="+users, HTTP.UTF_8));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		httpUtils.send(HttpMethod.POST, GlobalConstants.URL_lock_set_warning,
				params, new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						To.log("设置报警:" + result);
						try {
							JSONObject codeObj = new JSONObject(result);
							String code = codeObj.optString("code");
							String msg = codeObj.optString("msg");

							if (code.equals("200")) {
								To.tos(getApplicationContext(), "设置成功");
								mPopupWindow.dismiss();
								finish();
							} else {
								To.tos(getApplicationContext(), "设置报警失败"
										+ msg);
								mPopupWindow.dismiss();
							}
						} catch (JSONException e) {
							e.printStackTrace();
							mPopupWindow.dismiss();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						To.tos(getApplicationContext(), "设置报警网络失败");
						mPopupWindow.dismiss();
					};
				});
	}
	/**
	 * Builds a JSON text from the current three counts plus an "upload" value of 1 and returns it.
	 */
	public String settingJson() {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("upload", 1);
			jsonObject.put("digt_warning", pwd);
			jsonObject.put("finger_warning", finger);
			jsonObject.put("iccard_warning", ic);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String setting = jsonObject.toString();
		To.log("设置指纹锁参数:" + setting);
		return setting;
	}

	/**
	 * Builds a set_hijack_password command for this device from devid and the loaded xcPwd, not
	 * the edited xcPwd2, passing both through To.strNumToIntNum; the type matches the one used in
	 * the DAO lookup.
	 */
	public String settingPwdJson() {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("cmd", "set_hijack_password");
			jsonObject.put("type", 25911);
			jsonObject.put("devid", To.strNumToIntNum(devid));
			jsonObject.put("hijack_password",
					To.strNumToIntNum(xcPwd));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String setting = jsonObject.toString();
		return setting;
	}

	/**
	 * The three count rows share one dialog activity and differ only by the flag extra and request
	 * code 1000, 2000 or 3000, which onActivityResult uses to route the returned num.
	 */
	public void pwdOnClick(View view) {
		Intent intent = new Intent();
		intent.setClass(LockAlarmSettingActivity.this,
				DialogArlarmNumActivity.class);
		intent.putExtra("flag", "pwd");
		startActivityForResult(intent, 1000);
	}

	public void fingerOnClick(View view) {
		Intent intent = new Intent();
		intent.setClass(LockAlarmSettingActivity.this,
				DialogArlarmNumActivity.class);
		intent.putExtra("flag", "finger");
		startActivityForResult(intent, 2000);
	}

	public void ICOnClick(View view) {
		Intent intent = new Intent();
		intent.setClass(LockAlarmSettingActivity.this,
				DialogArlarmNumActivity.class);
		intent.putExtra("flag", "IC");
		startActivityForResult(intent, 3000);
	}

	public void xcPwdOnClick(View view) {
		Intent intent = new Intent();
		intent.setClass(LockAlarmSettingActivity.this, NameDialogActivity.class);
		intent.putExtra("title", "设置6位挟持密码");
		// The dialog is prefilled with the loaded xcPwd, not the last edit in xcPwd2, so reopening
		// it after an edit shows the server value again.
		intent.putExtra("name", xcPwd + "");
		startActivityForResult(intent, 4000);
	}

	public void messageClick(View view) {
		Intent intent = new Intent();
		intent.setClass(LockAlarmSettingActivity.this,
				UserManageActivity.class);
		intent.putExtra("flag", "lockMessage");
		// Passes the current comma-joined list so the user screen starts from it; the edited list
		// comes back under request code 9000.
		intent.putExtra("lockMessageUsers", users);
		startActivityForResult(intent, 9000);
	}

	public void phoneClick(View view) {
		Intent intent = new Intent();
		intent.setClass(LockAlarmSettingActivity.this, NameDialogActivity.class);
		intent.putExtra("title", "设置通知手机号");
		// phone may be the login number, the server's number or "" when the server had none.
		intent.putExtra("name", phone);
		startActivityForResult(intent, 8000);
	}

	public void settingOnClick(View view) {
		// The popup is shown before the request and closed by the save callbacks; the activity
		// finishes only when the server returns 200.
		mPopupWindow.showAtLocation(getWindow().getDecorView(), Gravity.CENTER,
				0, 0);
		// is_push is always sent as 1; only is_message follows the checkbox.
		int is_push = 1;
		int is_message = 0;
		if (cb_message.isChecked()) {
			is_message = 1;
		} else {
			is_message = 0;
		}
		To.log("is_push:"+is_push+" is_message:"+is_message+" users:"+users);
		// 挟持密码未修改时不提交挟持密码
		if(xcPwd.equals(xcPwd2))
		{
			To.log("setLockWarningHttp2");
			setLockWarningHttp2(token, To.strNumToIntNum(deviceId), pwd,
					finger, ic, is_push, is_message, phone,users);
		}else
		{
			To.log("setLockWarningHttp");
			setLockWarningHttp(token, To.strNumToIntNum(deviceId), pwd,
					finger, ic, is_push, is_message, phone, xcPwd2);
		}		
	}

	/**
	 * 网关指令透传
	 * 
	 */
	public void sentZigbeeCMDsHttp(String masterid, String cmd, String token,
			String device_type) {
		// Posts master_id, cmd and device_type as a form body to the gateway command URL; unlike
		// the other requests its callbacks never touch the wait popup, and only a non-200 code or
		// a network failure reaches To.tos.
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams(HTTP.UTF_8);
		params.addHeader("token", token);
		params.setContentType("application/x-www-form-urlencoded");
		try {
			params.setBodyEntity(new StringEntity("master_id=" + masterid
					+ "&cmd=" + cmd + "&device_type=" + device_type,
					HTTP.UTF_8));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		httpUtils.send(HttpMethod.POST, GlobalConstants.URL_zigbeeCMDs, params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						To.log("设置挟持密码:" + result);
						try {
							JSONObject codeObj = new JSONObject(result);
							String code = codeObj.optString("code");
							String msg = codeObj.optString("msg");
							if (!code.equals("200")) {
								To.tos(getApplicationContext(),
										"设置挟持密码失败 " + msg);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						To.tos(getApplicationContext(), "设置挟持密码网络失败！");
					};
				});
	}

	/**
	 * Closes the screen without sending any edits.
	 */
	public void back(View view) {
		finish();
	}

}
