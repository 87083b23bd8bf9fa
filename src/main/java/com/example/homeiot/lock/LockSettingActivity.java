/*
 * Shows and edits the settings of one smart lock. onCreate reads the saved token, master id and
 * user id from preferences, finds the lock's MAC and master MAC in the local device table, and
 * fires two asynchronous POSTs. Their callbacks fill the name, area and version labels and the
 * gesture-password and doorbell checkboxes. Gesture changes go through LockGesturePwd, and
 * onActivityResult applies what it returns and reports enable or disable to the server. The
 * doorbell checkbox rebuilds the comma-separated subscriber list and posts it, and data sync sends
 * a command built from the stored MACs behind a timed wait popup. The flags isSetGesture,
 * isUseGesture, isDoor and flagDoorBell and the array doorbellArry are written by the callbacks
 * and read by the click handlers.
 */
package com.example.homeiot.lock;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.chinamobile.iot.onenet.db.dao.DeviceDao;
import com.chinamobile.iot.onenet.db.domain.Device;
import com.example.homeiot.ExitAgainLogin;
import com.example.homeiot.GetAllDataOfHttp;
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

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.protocol.HTTP;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 智能门锁--设置
 */
public class LockSettingActivity extends Activity {
	private TextView tv_name;// 设备名称
	private TextView tv_area;// 所在区域
	private TextView tv_mac;// MAC
	private TextView tv_h_verson;// 硬件版本
	private TextView tv_s_verson;// 软件版本
	private CheckBox cb_gesture_pwd, cb_door;// 手势密码开关、门铃推送开关
	private DeviceDao deviceDao;// 设备全局表
	private List<Device> devices;// 设备列表
	/**
	 * Sent as the "token" header on every request. It is empty when nothing was saved under
	 * "is_user_token".
	 */
	private String token = "";// token
	private String flag = "";
	private String deviceId = "";
	private String name = "智能锁1";// 设备名称
	private String areaName = "";// 所在区域名称
	/**
	 * Filters the local device lookup and, after To.strNumToIntNum, becomes the master_id of the
	 * sync command.
	 */
	private String masterId;
	private String roomId;
	/**
	 * deviceMac and masterMac come from the first local device that matches. They stay null when
	 * nothing matches, and sendCMDedit reads them in that state.
	 */
	private String deviceMac;
	private String masterMac;
	private String mac = "";// MAC
	private String hVerson = "";// 硬件版本
	private String sVerson = "";// 软件版本
	/**
	 * Loaded from is_set_password. It decides whether a click on the gesture controls adds a new
	 * gesture or verifies the existing one.
	 */
	private boolean isSetGesture = false;// 是否设置过手势密码--默认false 未设置
	private boolean isUseGesture = false;// 是否正在使用手势密码--默认false
	/**
	 * Whether the current user is in the doorbell list. A click flips it before the request goes
	 * out, and a failed request flips it back.
	 */
	private boolean isDoor = false;// 是否接收门铃信息
	private String userId = "";// 当前用户的userid
	/**
	 * The server's doorbell_users split on commas. It is only assigned when that list is not
	 * blank, and flagDoorBell is cleared at the same time.
	 */
	String[] doorbellArry = null;
	/**
	 * Stays true until the server returns a non-blank doorbell list. While it is true, the click
	 * handler builds the list from userId alone and does not merge doorbellArry.
	 */
	private Boolean flagDoorBell = true;
	/**
	 * The wait dialog, full width and focusable because of the last constructor argument. The 7000
	 * result shows it and several callbacks dismiss it.
	 */
	private PopupWindow mPopupWindow;
	private View popupView;
	/**
	 * Created on the main thread with the activity, so runnables posted from TimeCount run where
	 * views may be touched.
	 */
	private Handler mHandler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Lets the layout draw under a translucent status bar.
		getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		setContentView(R.layout.activity_lock_setting);

		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_area = (TextView) findViewById(R.id.tv_area);
		tv_mac = (TextView) findViewById(R.id.tv_mac);
		tv_h_verson = (TextView) findViewById(R.id.tv_h_verson);
		tv_s_verson = (TextView) findViewById(R.id.tv_s_verson);
		cb_gesture_pwd = (CheckBox) findViewById(R.id.cb_gesture_pwd);
		cb_door = (CheckBox) findViewById(R.id.cb_door);
		token = PrefUtils.getString(getApplication(), "is_user_token", "");
		masterId = PrefUtils.getString(getApplication(),
				"is_masterid_atpresent", "");
		userId = PrefUtils.getString(getApplication(), "is_userid",
				"");

		popupView = getLayoutInflater()
				.inflate(R.layout.wait_dialog, null);
		mPopupWindow = new PopupWindow(popupView, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT, true);

		Intent intent = getIntent();
		flag = intent.getStringExtra("flag");
		deviceId = intent.getStringExtra("deviceId");

		deviceDao = new DeviceDao(this);
		devices = new ArrayList<Device>();
		// Loads only devices under the current master with type "25911" and this deviceId. The
		// first match supplies the MACs used by sendCMDedit, and with no match the MAC label is
		// left blank.
		devices.addAll(deviceDao.findOfDeviceId(masterId, "25911", deviceId));
		if (devices.size() > 0) {
			deviceMac = devices.get(0).getMac();
			masterMac = devices.get(0).getMasterMac();
			tv_mac.setText(deviceMac);
		}

		// Both requests run at the same time and may finish in either order. They write separate
		// fields, so order does not matter.
		getSettingHttp(To.strNumToIntNum(deviceId));
		getLockWarningHttp(token, deviceId);

		// When onClick runs the box has already toggled, so isChecked() is the state the user
		// asked for. Nothing is posted here; the result codes 3000, 4000 and 5000 tell
		// onActivityResult what to do.
		cb_gesture_pwd.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (isSetGesture == false) {
					To.log("未设置手势密码 ");
					Intent intent = new Intent();
					intent.setClass(LockSettingActivity.this,
							LockGesturePwd.class);
					intent.putExtra("flag", "add");// 默认是添加手势
					intent.putExtra("deviceId", deviceId);
					startActivityForResult(intent, 3000);
				} else {
					To.log("已设置手势密码 cb_gesture_pwd.isChecked():"
							+ cb_gesture_pwd.isChecked());
					if (cb_gesture_pwd.isChecked()) {
						To.tos(getApplicationContext(), "启用手势密码");
						Intent intent = new Intent();
						intent.setClass(LockSettingActivity.this,
								LockGesturePwd.class);
						intent.putExtra("flag", "verify");// 验证手势
						intent.putExtra("deviceId", deviceId);
						startActivityForResult(intent, 4000);
					} else {
						To.tos(getApplicationContext(), "禁用手势密码");
						Intent intent = new Intent();
						intent.setClass(LockSettingActivity.this,
								LockGesturePwd.class);
						intent.putExtra("flag", "verify");// 验证手势
						intent.putExtra("deviceId", deviceId);
						startActivityForResult(intent, 5000);
					}
				}
			}
		});

		cb_door.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// doorbell_users is rebuilt from scratch on every click and then posted whole.
				doorbell_users = "";// 每一次都清空
				// With no server list to merge, enabling sends only userId and disabling sends an
				// empty list.
				if (flagDoorBell) {
					if (isDoor) {
						isDoor = false;// 原为启用，点击一次禁用
						To.log("NO");
					} else {
						isDoor = true;// 原为禁用，点击一次启用
						To.log("YES");
						// 此逻辑适用于第一次， 服务器返回数据中没有接收门铃信息
						doorbell_users = userId;
						To.log("YES:" + doorbell_users);
					}
				} else {
					// Keeps every other user's id from the server list, skipping " " entries and
					// the current user, each followed by a comma. For example, {"8","66","12"}
					// with userId "66" gives "8,12," here and "8,12" after the trim.
					for (int i = 0; i < doorbellArry.length; i++) {
						if (doorbellArry[i].equals(" ")) {
							To.log("!:" + doorbellArry[i]);
						} else if (!doorbellArry[i].equals(userId)) {
							doorbell_users += doorbellArry[i] + ",";
						}
					}

					// 把最后一个","去掉
					if (!doorbell_users.equals("")) {
						doorbell_users = doorbell_users.substring(0,
								doorbell_users.length() - 1);
					}

					// Continuing the example, enabling sends "8,12,66" and disabling sends "8,12".
					// doorbellArry is never updated after a post, so each click merges against the
					// list that was loaded first.
					if (isDoor) {
						isDoor = false;// 原为启用，点击一次禁用
						To.log("NO");
					} else {
						isDoor = true;// 原为禁用，点击一次启用
						To.log("YES");

						// 其他用户都已移除时，只剩当前用户
						if (doorbell_users.equals("")) {
							doorbell_users = userId;
						} else {
							doorbell_users += "," + userId;
						}
						To.log("YES:" + doorbell_users);
					}
				}

				To.log("doorbell_users:" + doorbell_users);
				setLockDoorHttp(token,
						To.strNumToIntNum(deviceId), doorbell_users);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		To.log("onActivityResult requestCode:" + requestCode);
		// 修改设备名称，返回
		if (requestCode == 1000 && resultCode == 1001) {
			name = data.getStringExtra("name");
			tv_name.setText(name);
		}
		// 修改所在区域，返回
		else if (requestCode == 2000 && resultCode == 1001) {
			areaName = data.getStringExtra("areaName");
			roomId = data.getStringExtra("areaId");
			tv_area.setText(areaName);
		}
		// 设置手势密码，返回数据
		else if (requestCode == 3000) {
			// The "succ" flag means a gesture was saved. The box is then checked and the global
			// device data is refreshed, but setPasswordHttp is not called and isUseGesture is left
			// as it was. Otherwise the box returns to isUseGesture.
			To.log("3000设置手势密码 succ:" + data.getStringExtra("flag"));
			String succ = data.getStringExtra("flag");
			if (succ.equals("succ")) {
				cb_gesture_pwd.setChecked(true);
				isSetGesture = true;
				new GetAllDataOfHttp(this)
						.getDeviceAndDeviceShorkcatListData("ADD-UPDATA-DEVICE");
			} else {
				cb_gesture_pwd.setChecked(isUseGesture);
			}
		}
		// 开启手势密码，返回页面
		else if (requestCode == 4000) {
			// A verified enable posts is_password=1 and sets both gesture flags. A failed
			// verification unchecks the box again.
			To.log("4000启用手势密码 succ:" + data.getStringExtra("flag"));
			String succ = data.getStringExtra("flag");
			if (succ.equals("succ")) {
				cb_gesture_pwd.setChecked(true);
				setPasswordHttp(To.strNumToIntNum(deviceId), 1);
				isSetGesture = true;
				isUseGesture = true;
			} else {
				cb_gesture_pwd.setChecked(false);
			}
		}
		// 关闭手势密码，返回页面
		else if (requestCode == 5000) {
			// A verified disable posts is_password=0 and clears isSetGesture as well, so the next
			// checkbox click takes the add path (3000). A failed verification re-checks the box.
			To.log("5000禁用手势密码 succ:" + data.getStringExtra("flag"));
			String succ = data.getStringExtra("flag");
			if (succ.equals("succ")) {
				cb_gesture_pwd.setChecked(false);
				setPasswordHttp(To.strNumToIntNum(deviceId), 0);
				isSetGesture = false;
				isUseGesture = false;
			} else {
				cb_gesture_pwd.setChecked(true);
			}
		}
		else if (requestCode == 6000) {

		}
		// 数据同步
		else if (requestCode == 7000) {
			// 1001 means the user confirmed the sync. The popup is shown before the request and is
			// dismissed by an error callback or by TimeCount.
			if (resultCode == 1001) {
				mPopupWindow.showAtLocation(this.getWindow().getDecorView(),
						Gravity.CENTER, 0, 0);
				sentZigbeeCMDsHttp(masterId, sendCMDedit(),
						"25911");
			}
		}
	}

	public void back(View view) {
		finish();
	}

	// 点击-设置-名称
	public void nameOnClick(View view) {
	}

	// 点击-设置-所在区域
	public void areaOnClick(View view) {
	}

	// 点击-手势密码-编辑手势密码
	public void editFingerPwdOnClick(View view) {
		Intent intent = new Intent();
		intent.setClass(LockSettingActivity.this, LockGesturePwd.class);
		// Both branches use request code 3000, so add and update results are handled alike. Only
		// the "flag" extra differs.
		if (isSetGesture == false) {
			To.log(" 未设置手势密码！");
			intent.putExtra("flag", "add");// 默认是添加手势
			intent.putExtra("deviceId", deviceId);
			startActivityForResult(intent, 3000);
		} else {
			To.log(" 修改手势密码！");
			intent.putExtra("flag", "update");// 修改手势
			intent.putExtra("deviceId", deviceId);
			startActivityForResult(intent, 3000);
		}
	}

	public void settingOnClick(View view) {
	}

	// 点击-设置-数据同步
	public void synchrodataOnClick(View view) {
		// The confirmation page is opened with flag "lockDataSync", and its reply arrives as
		// request code 7000.
		Intent intent = new Intent();
		intent.setClass(LockSettingActivity.this,
				LockUserManageDelActivity.class);
		intent.putExtra("flag", "lockDataSync");
		startActivityForResult(intent, 7000);// + 接收来自下一页面的返回值
	}

	/**
	 * 获取门锁设置信息
	 */
	public void getSettingHttp(int deviceid) {
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams(HTTP.UTF_8);
		params.addHeader("token", token);
		params.setContentType("application/x-www-form-urlencoded");
		try {
			// The form body is built by hand with deviceid as an int, so no value here needs URL
			// encoding.
			HttpEntity entity = new StringEntity("device_id=" + deviceid,
					HTTP.UTF_8);
			params.setBodyEntity(entity);
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}

		httpUtils.send(HttpMethod.POST,
				GlobalConstants.URL_lock_get_system_setting, params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						To.log("获取门锁设置信息:" + result);
						try {
							JSONObject jsonObject = new JSONObject(result);
							String code = jsonObject.optString("code");
							String msg = jsonObject.optString("msg");
							// code is compared as a string. optString returns "" when the key is
							// absent, so a reply without a code gets the failure toast.
							if (code.equals("200")) {
								// data is read as text and parsed again. If it is missing, new
								// JSONObject("") throws, and the catch only logs it, leaving the
								// labels unchanged.
								String data = jsonObject.optString("data");
								JSONObject dataObject = new JSONObject(data);

								// 设备名称
								name = dataObject.optString("name");
								// 所在区域名称
								areaName = dataObject.optString("room_name");
								// 硬件版本
								hVerson = dataObject
										.optString("hardware_version");
								// 软件版本
								sVerson = dataObject
										.optString("software_version");

								tv_name.setText(name);
								tv_area.setText(areaName);
								tv_h_verson.setText(hVerson);
								tv_s_verson.setText(sVerson);

								// optInt gives 0 for a missing key, so an absent is_set_password
								// counts as not set.
								if (dataObject.optInt("is_set_password") == 1) {
									isSetGesture = true;// 已设置过手势密码
								} else {
									isSetGesture = false;// 未设置手势密码
								}

								// The box is only ever checked here, never unchecked, so when
								// is_password is not 1 it keeps its layout state.
								if (dataObject.optInt("is_password") == 1) {
									cb_gesture_pwd.setChecked(true);// 正在使用手势密码
									isUseGesture = true;
								} else {
									isUseGesture = false;// 禁用手势密码
								}
							} else {
								To.tos(getApplicationContext(), "获取门锁设置信息失败"
										+ msg);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						To.tos(getApplicationContext(), "获取门锁设置信息网络失败");
					}
				});
	}

	/**
	 * 获取门铃推送设置
	 */
	public void getLockWarningHttp(String token,
			String deviceid) {
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams(HTTP.UTF_8);
		params.addHeader("token", token);
		params.setContentType("application/x-www-form-urlencoded");
		try {
			// Unlike getSettingHttp, this method takes the id as a string and converts it itself.
			HttpEntity entity = new StringEntity("device_id="
					+ To.strNumToIntNum(deviceid), HTTP.UTF_8);
			params.setBodyEntity(entity);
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
							JSONObject jsonObject = new JSONObject(result);
							String code = jsonObject.optString("code");
							String msg = jsonObject.optString("msg");
							if (code.equals("200")) {
								String data = jsonObject.optString("data");
								JSONObject dataObject = new JSONObject(data);

								// An empty or single-space list means nobody subscribes yet.
								// flagDoorBell stays true and isDoor stays false.
								if (dataObject.optString("doorbell_users")
										.equals("")
										|| dataObject.optString(
												"doorbell_users").equals(
												" ")) {
									// 适用于第一次，data应该是{"doorbell_users":" "}
									flagDoorBell = true;
								} else {
									// doorbell_users 8,66,。。。数据
									// 逗号分割 获取其中的userid
									doorbellArry = dataObject.optString(
											"doorbell_users").split(",");
									// For example, "8,66" splits into {"8","66"}. With userId "66"
									// the loop sets isDoor and checks the box, and when nothing
									// matches both stay unchanged.
									To
											.log("temp.get(0):"
													+ doorbellArry[0]
													+ " doorbellArry.length:"
													+ doorbellArry.length);

									for (int i = 0; i < doorbellArry.length; i++) {
										String tempUserId = "" + doorbellArry[i];
										if (tempUserId.equals(userId)) {
											// 原始为启用
											isDoor = true;
											cb_door.setChecked(true);
										}
									}
									flagDoorBell = false;
								}
								// Dismissed on every outcome, because the same popup is shared
								// with the sync flow.
								mPopupWindow.dismiss();
							} else {
								To.tos(getApplicationContext(),
										"获取门铃设置失败" + msg);
								mPopupWindow.dismiss();
							}
						} catch (JSONException e) {
							e.printStackTrace();
							mPopupWindow.dismiss();
						}
					}

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						To.tos(getApplicationContext(), "获取门铃设置失败网络失败");
						mPopupWindow.dismiss();
					}
				});
	}

	/**
	 * 设置门铃推送的用户
	 */
	public void setLockDoorHttp(String token,
			int deviceid, String doorbell_users) {
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams(HTTP.UTF_8);
		params.addHeader("token", token);
		params.setContentType("application/x-www-form-urlencoded");
		try {
			// doorbell_users goes into the body as it is, with ids joined by commas (for example
			// "8,12,66") or empty.
			HttpEntity entity = new StringEntity("device_id=" + deviceid
					+ "&doorbell_users=" + doorbell_users, HTTP.UTF_8);
			params.setBodyEntity(entity);
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}

		httpUtils.send(HttpMethod.POST, GlobalConstants.URL_lock_set_warning,
				params, new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						To.log("设置门铃推送:" + result);
						try {
							JSONObject jsonObject = new JSONObject(result);
							String code = jsonObject.optString("code");
							String msg = jsonObject.optString("msg");
							if (code.equals("200")) {
								// The wording follows isDoor, which the click handler already
								// flipped to the requested state.
								if (isDoor) {
									To.tos(getApplicationContext(),
											"启用成功");
								} else {
									To.tos(getApplicationContext(),
											"禁用成功");
								}
								mPopupWindow.dismiss();
							} else {
								To.tos(getApplicationContext(),
										"设置门铃推送失败" + msg);
								// A rejected request undoes the click's toggle, so isDoor and the
								// box match the last state the server accepted.
								isDoor = !isDoor;
								cb_door.setChecked(isDoor);
								mPopupWindow.dismiss();
							}
						} catch (JSONException e) {
							e.printStackTrace();
							mPopupWindow.dismiss();
						}
					}

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						To.tos(getApplicationContext(), "设置门铃推送网络失败");
						isDoor = !isDoor;
						cb_door.setChecked(isDoor);
						mPopupWindow.dismiss();
					}
				});
	}

	/**
	 * 启用、禁用手势密码
	 */
	public void setPasswordHttp(int deviceid,
			int is_password) {
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams(HTTP.UTF_8);
		params.addHeader("token", token);
		params.setContentType("application/x-www-form-urlencoded");
		try {
			// Callers pass 1 after a verified enable and 0 after a verified disable. The local
			// flags were already changed before this request, and neither callback resets them.
			HttpEntity entity = new StringEntity("device_id=" + deviceid
					+ "&is_password=" + is_password, HTTP.UTF_8);
			params.setBodyEntity(entity);
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}

		httpUtils.send(HttpMethod.POST,
				GlobalConstants.URL_lock_set_password, params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						To.log("启用禁用手势密码:" + result);
						try {
							JSONObject jsonObject = new JSONObject(result);
							String code = jsonObject.optString("code");
							String msg = jsonObject.optString("msg");
							if (code.equals("200")) {
								To.tos(getApplicationContext(),
										"启用禁用手势密码成功");
								// On success the shared device data is reloaded under
								// "ADD-UPDATA-DEVICE", the same refresh used after a new gesture.
								new GetAllDataOfHttp(LockSettingActivity.this)
										.getDeviceAndDeviceShorkcatListData("ADD-UPDATA-DEVICE");
							} else {
								To.tos(getApplicationContext(),
										"启用禁用手势密码失败" + msg);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						To.tos(getApplicationContext(), "启用禁用手势密码网络失败");
					}
				});
	}

	// 向服务器发送 Zigbee 命令
	public void sentZigbeeCMDsHttp(String masterid, String cmd,
			String device_type) {
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams(HTTP.UTF_8);
		params.addHeader("token", token);
		params.setContentType("application/x-www-form-urlencoded");
		try {
			// cmd is the JSON text from sendCMDedit, placed into the form body without encoding.
			// device_type repeats the type value used in the local lookup.
			HttpEntity entity = new StringEntity("master_id="
					+ To.strNumToIntNum(masterid) + "&cmd=" + cmd
					+ "&device_type=" + device_type, HTTP.UTF_8);
			params.setBodyEntity(entity);
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}

		httpUtils.send(HttpMethod.POST, GlobalConstants.URL_zigbeeCMDs, params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						To.tos2(getApplicationContext(), "result:"
								+ result);
						try {
							JSONObject jsonObject = new JSONObject(result);
							String code = jsonObject.optString("code");
							String msg = jsonObject.optString("msg");
							// 200 only means the command was accepted, because no completion is
							// reported. TimeCount waits a fixed 20 seconds and then announces that
							// the sync is complete.
							if (code.equals("200")) {
								To.tos(getApplicationContext(),
										"正在同步。。。");
								new Thread(new TimeCount()).start();// 创建一个线程
							} else {
								To.tos(getApplicationContext(), "同步失败！"
										+ msg);
								mPopupWindow.dismiss();// 操作隐藏窗口
								// The re-login screen opens only when the message matches this
								// exact text. Any other failure just shows the toast.
								if (msg.equals("账号或者token无效，请重新登入")) {
									Intent intent = new Intent();
									intent.setClass(getApplicationContext(),
											ExitAgainLogin.class);
									startActivity(intent);
								}
							}
						} catch (JSONException e) {
							mPopupWindow.dismiss();// 操作隐藏窗口
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						To.tos(getApplicationContext(), "同步网络失败！");
						mPopupWindow.dismiss();// 操作隐藏窗口
					}
				});
	}

	/**
	 * Produces a JSON string with cmd "door_lock_sync_data", type 25911 as a number, and the lock
	 * and master MACs from onCreate.
	 */
	private String sendCMDedit() {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("cmd", "door_lock_sync_data");
			jsonObject.put("type", 25911);
			jsonObject.put("mac", deviceMac);
			jsonObject.put("master_mac", masterMac);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String star = jsonObject.toString();
		To.log("同步数据命令:" + star);
		return star;
	}

	/**
	 * The list built by the last doorbell click. onCreate's listener writes it before passing it
	 * to setLockDoorHttp.
	 */
	private String doorbell_users = "";

	// 声明一个Runnable对象
	class TimeCount implements Runnable {
		@Override
		public void run() {
			// 使用try…catch代码格式以避免线程休眠是所产生的"中断异常"
			try {
				Thread.sleep(20000);// 设置线程的休眠间隔，单位毫秒
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			// 使用Handler对象在新线程中更新界面
			// 新线程内部之所以这么做是因为只有主线程才可以更新用户界面
			mHandler.post(new Runnable() {
				@Override
				public void run() {

					mPopupWindow.dismiss();// 操作隐藏窗口

					To.tos(getApplicationContext(), "同步完成");
				}
			});
		}
	}
}
