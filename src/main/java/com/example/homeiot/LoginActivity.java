/*
 * Shows a login form prefilled with the last saved mobile number, checks the input, stores the
 * mobile number and an MD5 hash of the password in preferences and in the button table, then hands
 * the hash to GetAllDataOfHttp to fetch the account's data. A wait popup stays on screen from the
 * click until MsgReceiver hears a success or failure flag on the
 * "com.example.communication.RECEIVER" action. On success it opens MainActivity and finishes this
 * activity. The registration and password-recovery screens are started for a result, so the mobile
 * number they return can refill the field. The receiver is registered in onCreate and unregistered
 * in onDestroy, so those two calls must stay paired.
 */
package com.example.homeiot;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;

import cn.jpush.android.api.JPushInterface;

import com.chinamobile.iot.onenet.db.dao.ButtonDao;
import com.chinamobile.iot.onenet.db.dao.DeviceDao;
import com.chinamobile.iot.onenet.db.dao.DeviceKeyDao;
import com.chinamobile.iot.onenet.db.dao.MasterDao;
import com.chinamobile.iot.onenet.db.dao.RoomDao;
import com.chinamobile.iot.onenet.db.dao.SceneConDao;
import com.chinamobile.iot.onenet.db.dao.SceneDao;
import com.chinamobile.iot.onenet.db.dao.SceneResultDao;
import com.chinamobile.iot.onenet.db.dao.ShortcatKeyDao;
import com.chinamobile.iot.onenet.db.dao.ShortcatSceneDao;
import com.chinamobile.iot.onenet.db.dao.UserDao;
import com.chinamobile.iot.onenet.db.domain.Device;
import com.chinamobile.iot.onenet.db.domain.DeviceKey;
import com.chinamobile.iot.onenet.db.domain.Master;
import com.chinamobile.iot.onenet.db.domain.Room;
import com.chinamobile.iot.onenet.db.domain.Scene;
import com.chinamobile.iot.onenet.db.domain.SceneCon;
import com.chinamobile.iot.onenet.db.domain.SceneResult;
import com.chinamobile.iot.onenet.db.domain.ShortcatKey;
import com.chinamobile.iot.onenet.db.domain.ShortcatScene;
import com.chinamobile.iot.onenet.db.domain.User;
import com.example.homeiot.global.GlobalConstants;
import com.example.homeiot.utils.PrefUtils;
import com.example.homeiot.utils.To;
import com.example.homeiot.utils.getTime;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录界面
 */
public class LoginActivity extends Activity {
	/**
	 * Trimmed mobile number from the last login attempt or returned by another screen;
	 * getUserListHttp compares server mobiles against it, so it must be set before that call.
	 */
	private String user;
	private String pwd;
	private EditText et_user;
	private EditText et_pwd;
	private Button main_login_btn;
	private Button forget_passwd;
	private Button new_user;
	private String city;

	private UserDao userDao;
	private List<User> users;


	private MasterDao masterDao;
	private List<Master> masters;
	private RoomDao roomDao;
	private List<Room> room;
	private DeviceDao deviceDao;
	private List<Device> device;
	private DeviceKeyDao deviceKeyDao;
	private List<DeviceKey> deviceKeys;
	private ShortcatKeyDao shortcatKeyDao;
	private List<ShortcatKey> shortcatKeys;

	private ShortcatSceneDao shortcatSceneDao;
	private List<ShortcatScene> shortcatScenes;
	private SceneDao sceneDao;
	private List<Scene> scenes;
	private SceneConDao sceneConDao;
	private List<SceneCon> sceneCons;
	private SceneResultDao sceneResultDao;
	private List<SceneResult> sceneResults;
	
	private ButtonDao buttonDao;
	private List<Button> buttons;

	private int version = 1;
	/**
	 * Wait popup shown by login() and dismissed either by a validation failure there or by
	 * MsgReceiver once the login result arrives.
	 */
	private PopupWindow mPopupWindow;
	private PopupWindow menuWindow; // 弹出窗口变量
	private View popupView;
	private MsgReceiver msgReceiver; // 广播

	String masterIdAtPresent = "";
	String oneNetMasterIdAtPresent = "";
	private String userIdAtPresent = "";

	private boolean menu_display = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Makes the status bar translucent so the login layout can draw beneath it.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

		setContentView(R.layout.activity_login2);

		et_user = (EditText) findViewById(R.id.login_user_edit);
		et_pwd = (EditText) findViewById(R.id.login_passwd_edit);
		
		//记忆账号
		String user = PrefUtils.getString(getApplicationContext(), "is_login_mobile", "");
		// Prefills the number that login() last saved under "is_login_mobile", so returning users
		// only type the password.
		et_user.setText(user);
		
		main_login_btn = (Button) findViewById(R.id.bt_login);
		forget_passwd = (Button) findViewById(R.id.bt_forget_passwd);
		new_user = (Button) findViewById(R.id.bt_new_user);

		popupView = getLayoutInflater().inflate(R.layout.wait_dialog, null);
		// The final true makes the popup focusable, so it takes input while the login request
		// runs.
		mPopupWindow = new PopupWindow(popupView, WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.WRAP_CONTENT, true);
		mPopupWindow.setTouchable(true);
		mPopupWindow.setOutsideTouchable(true);
		// Gives the popup a transparent background drawable; PopupWindow needs a background for
		// its outside-touch setting to take effect on older platform versions.
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
		// 注册广播
		msgReceiver = new MsgReceiver();
		IntentFilter intentFilter = new IntentFilter();
		// MsgReceiver only acts on the two GetAllDataOfHttp flags it checks, so other flags sent
		// on this action, such as MyReceiver's push flags, pass through without effect.
		intentFilter.addAction("com.example.communication.RECEIVER");
		registerReceiver(msgReceiver, intentFilter);
		main_login_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				login();
			}
		});
		new_user.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				Intent intent = new Intent();
				intent.setClass(LoginActivity.this, RegisterMobileActivity.class);
				// Request code 1000 is matched in onActivityResult to pick up the registered
				// mobile number.
				startActivityForResult(intent, 1000);

			}
		});
		forget_passwd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(LoginActivity.this, FindPasswordActivity.class);
				// Passes whatever is currently typed, possibly empty, under the extra key "phome".
				intent.putExtra("phome", et_user.getText().toString().trim());
				startActivityForResult(intent, 2000);

			}
		});

		// Each DAO is built on this activity's context; login() uses buttonDao and getUserListHttp
		// uses userDao.
		masterDao = new MasterDao(this);
		roomDao = new RoomDao(this);
		deviceDao = new DeviceDao(this);
		userDao = new UserDao(this);
		deviceKeyDao = new DeviceKeyDao(this);
		shortcatKeyDao=new ShortcatKeyDao(this);
		shortcatSceneDao = new ShortcatSceneDao(this);
		sceneDao = new SceneDao(this);
		sceneConDao = new SceneConDao(this);
		sceneResultDao = new SceneResultDao(this);
		buttonDao = new ButtonDao(this);

	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both request codes take the same action when the result is 1001: the "mobile" extra goes
		// into the field and into user. Any other result code, such as a cancel, leaves the field
		// unchanged.
		if (requestCode == 1000 && resultCode == 1001) {
			// 取值
			user = data.getStringExtra("mobile");
			et_user.setText(user);// 手机号
		} else if (requestCode == 2000 && resultCode == 1001) {
			// 取值
			user = data.getStringExtra("mobile");
			et_user.setText(user);// 手机号
		}
	}

	public void login() {
		// The popup is shown before validation, so every early exit below must dismiss it; the
		// valid path leaves it up until MsgReceiver closes it.
		mPopupWindow.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
		user = et_user.getText().toString().trim();
		pwd = et_pwd.getText().toString().trim();
		// The check runs after trim, so a field holding only spaces counts as empty.
		if (user.isEmpty()) {
			To.tos(this, "手机号为空！");
			mPopupWindow.dismiss();			// 关闭等待窗体
		} else if (pwd.isEmpty()) {
			To.tos(this, "密码为空！");
			mPopupWindow.dismiss();			// 关闭等待窗体
		} else {
			To.log( "保存登录的账号和密码:"+user);
			// 保存账号密码
			PrefUtils.setString(getApplicationContext(), "is_login_mobile", user);
			// Only the MD5 hash of the password is stored, and that same hash is what gets sent to
			// the server.
			PrefUtils.setString(getApplicationContext(), "is_login_password", getTime.md5(pwd));
			
			//传值密码到按钮表
			buttonDao.delete();
			buttonDao.add("1", "1", user, getTime.md5(pwd));

			GetAllDataOfHttp getAllDataOfHttp = new GetAllDataOfHttp(this);
			// The request runs asynchronously; its outcome reaches this screen only as a broadcast
			// flag, never as a return value.
			getAllDataOfHttp.LoginGetData(user, getTime.md5(pwd), "LOGIN");

		}
	}
	
	/**
	 * Sets the JPush alias to the user id so that pushes can target this user; init is called
	 * first on each call so that setAlias has an initialised client.
	 */
	public void settingTAG(String userId) {
		To.tos2(getApplicationContext(), "设置极光别名:" + userId);
		JPushInterface.init(getApplicationContext());
		JPushInterface.setAlias(getApplicationContext(), userId, null);
	}
	
	/**
	 * Posts masterId as a query parameter. On code "200" it replaces every stored user of that
	 * master with the server's list and saves the authority of the entry whose mobile matches user
	 * under "is_user_authority". Codes "201" and others only show a toast, and a network failure
	 * shows its own toast.
	 */
	public void getUserListHttp(final String masterid) {
		HttpUtils utils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("masterId", masterid);
		utils.send(HttpRequest.HttpMethod.POST, GlobalConstants.URL_UserServlet, params, 
				new RequestCallBack<String>() {
					
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						To.log("result:" + result);
						
						JSONObject dataObj = null;
						try {
							// 解析服务器返回的字符串
							dataObj = new JSONObject(result);
	
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// A body that is not valid JSON ends the callback silently, with no toast
						// and no database change.
						if (dataObj == null) {
							return;
						}
						String code = dataObj.optString("code");
						if (code.equals("200")) {
							try {
								JSONArray jsonarray = dataObj.getJSONArray("users");
								int jsonarrayLength = jsonarray.length(); // 长度
								
								// Old rows are removed before the loop, so users dropped on the
								// server disappear locally; a JSON error partway through leaves
								// only the rows added so far.
								int c = userDao.deleteOfmasterId(masterid);
								To.log(" 用户表删除条目：" + c);
								
								for (int i = 0; i < jsonarrayLength; i++) {
									JSONObject deviceObj = jsonarray.getJSONObject(i);
									String userId = deviceObj.optString("userId");
									String userName = deviceObj.optString("userName");
									String mobile = deviceObj.optString("mobile");
									String oneNetUserId = deviceObj.optString("oneNetUserId");
									String authority = deviceObj.optString("authority"); // 权限
									String atPresent = deviceObj.optString("atPresent"); // 是否是当前对接人
									
									if (user.equals(mobile)) {
										PrefUtils.setString(getApplicationContext(), "is_user_authority", authority);
									}
	
									// Each row is stored under the masterid passed to this method,
									// not under any id taken from the response.
									userDao.add(userId, masterid, userName, mobile, oneNetUserId, authority, atPresent);
								}
							} catch (JSONException e) {
								e.printStackTrace();
								To.log("用户json错误！");
							}
						} else if (code.equals("201")) {
							To.tos(LoginActivity.this, "该主机未添加设备！");
						} else {
							To.tos(LoginActivity.this, "用户获取错误！");
						}
	
					}
	
					@Override
					public void onFailure(HttpException error, String msg) {
						To.tos(LoginActivity.this, "用户获取网络失败");
					}
		});
	}
	

	/**
	 * An inner, non-static class so that it can dismiss this activity's popup and call finish().
	 */
	public class MsgReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String flag = intent.getStringExtra("flag");
			To.log("SplashActivity广播接收着：" + flag);
			if (flag.equals("GetAllDataOfHttp-LoginActivity-success")) {
				To.tos(context, "登录成功");
				
				Intent intent2 = new Intent();
				intent2.setClass(context, MainActivity.class);
				context.startActivity(intent2);
				// 关闭等待窗体
				mPopupWindow.dismiss();

				// Finishing after starting MainActivity removes the login screen from the back
				// stack.
				finish();

			} else if (flag.equals("GetAllDataOfHttp-LoginActivity-failing")) {
				To.tos(context, "登录失败！");
				// On failure the activity stays open with its fields intact, so the user can
				// retry.
				mPopupWindow.dismiss(); // 关闭等待窗体
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with registerReceiver in onCreate; the receiver is kept in msgReceiver so the same
		// instance can be unregistered here.
		unregisterReceiver(msgReceiver);
	}
	
}
