/*
 * Shows the signed-in user's name, mobile number and role, first from values cached in PrefUtils
 * and then refreshed by a POST to the personal-info endpoint. onCreate reads the cached values,
 * fills the three text views and calls getPresonalInfoHttp, whose callback overwrites the fields
 * and stores a role code back into preferences. Tapping the name opens NameDialogActivity with
 * request code 1000. Its result goes to UpdateUserNameHttp, which saves the name to preferences
 * only after the server answers code "200". Tapping the phone opens ChangeMobileActivity with
 * request code 2000, and its result only updates the screen.
 */
package com.example.homeiot.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.chinamobile.iot.onenet.db.dao.UserDao;
import com.chinamobile.iot.onenet.db.domain.User;
import com.example.homeiot.R;
import com.example.homeiot.add_device.NameDialogActivity;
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
import java.util.List;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class PersonalCenterActivity extends Activity {
	TextView tv_userName;
	TextView tv_phone;
	TextView tv_authority;

	private String userName = "";
	private String phone;
	private List<User> users;
	private UserDao userDao;
	/**
	 * The value 1 is only the fallback passed to PrefUtils.getInt when "is_version" has no stored
	 * value.
	 */
	private int version = 1;
	/**
	 * Role code as kept under "is_user_authority": "1" administrator, "3" temporary administrator,
	 * "2" member, "4" trial user, "5" disabled; any other value shows "无".
	 */
	private String userAuthority = "0";
	/**
	 * Role label exactly as the server sends it in role_name; getPresonalInfoHttp maps it back to
	 * a code.
	 */
	private String userAuthorityName = "";
	private String userId;
	private String masterId;
	private String token;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 透明状态栏
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		setContentView(R.layout.activity_settings_personalcenter);
		tv_userName = (TextView) findViewById(R.id.tv_userName);
		tv_phone = (TextView) findViewById(R.id.tv_phone);
		tv_authority = (TextView) findViewById(R.id.tv_authority);

		// Each missing preference falls back to an empty string, so with nothing cached the name
		// shows "未设置" and the phone is blank until the server replies.
		masterId = PrefUtils.getString(getApplicationContext(), "is_masterid_atpresent", "");
		userId = PrefUtils.getString(getApplicationContext(), "is_userid", "");
		userName = PrefUtils.getString(getApplicationContext(), "is_user_name", "");
		version = PrefUtils.getInt(getApplicationContext(), "is_version", version);
		token = PrefUtils.getString(getApplicationContext(), "is_user_token", "");
		userDao = new UserDao(this);

		if (userName.equals("")) {
			tv_userName.setText("未设置");
		} else {
			tv_userName.setText(userName);
		}
		// Codes map to labels here, while getPresonalInfoHttp holds the reverse mapping, so both
		// lists must change together.
		userAuthority = PrefUtils.getString(getApplicationContext(), "is_user_authority", "0");
		if (userAuthority.equals("1")) {
			tv_authority.setText("管理员");
		} else if (userAuthority.equals("3")) {
			tv_authority.setText("临时管理员");
		} else if (userAuthority.equals("2")) {
			tv_authority.setText("成员");
		} else if (userAuthority.equals("4")) {
			tv_authority.setText("体验用户");
		} else if (userAuthority.equals("5")) {
			tv_authority.setText("停用");
		} else {
			tv_authority.setText("无");
		}
		phone = PrefUtils.getString(getApplicationContext(), "is_login_mobile", "");

		// The request is asynchronous, so the cached phone set below appears first and the
		// callback replaces it when the response arrives.
		getPresonalInfoHttp(masterId);

		tv_phone.setText(phone);
	}

	public void back(View view) {
		finish();
	}

	public void userNameOnClick(View view) {
		Intent intent = new Intent();

		intent.setClass(getApplicationContext(), NameDialogActivity.class);
		intent.putExtra("title", "修改用户名称");
		intent.putExtra("name", userName);
		startActivityForResult(intent, 1000);
	}

	public void phoneOnClick(View view) {
		Intent intent = new Intent();
		intent.setClass(getApplicationContext(), ChangeMobileActivity.class);
		intent.putExtra("phone", phone);
		startActivityForResult(intent, 2000);

	}

	public void changePswOnClick(View view) {
		Intent intent = new Intent();
		intent.setClass(getApplicationContext(), ChangePswActivity.class);
		startActivity(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 1001 counts as a confirmed edit; any other result leaves the fields
		// unchanged.
		if (requestCode == 1000 && resultCode == 1001) {
			// The new name is shown at once, before the server confirms it; if the update fails,
			// the screen keeps the new name while preferences keep the old one.
			userName = data.getStringExtra("name");
			tv_userName.setText(userName);

			UpdateUserNameHttp(userId, userName);
		} else if (requestCode == 2000 && resultCode == 1001) {
			phone = data.getStringExtra("phone");
			tv_phone.setText(phone);
		}
	}

	/*
	 * 获取个人信息
	 */
	public void getPresonalInfoHttp(String master_id) {
		HttpUtils utils = new HttpUtils();
		RequestParams params = new RequestParams("UTF-8");
		params.addHeader("token", token);
		params.setContentType("application/x-www-form-urlencoded");
		try {
			// The master id passes through To.strNumToIntNum and is written into the form body as
			// "master_id=<value>" without URL encoding.
			params.setBodyEntity(new StringEntity("master_id=" + To.strNumToIntNum(master_id), "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		utils.send(HttpRequest.HttpMethod.POST, GlobalConstants.URL_get_presonal_info, params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				To.log("获取个人信息:" + result);
				try {
					JSONObject codeObj = new JSONObject(result);
					String code = codeObj.optString("code");
					String msg = codeObj.optString("msg");
					// Only code "200" counts as success; the data field is then parsed again as a
					// nested JSON object holding role_name, username and mobile.
					if (code.equals("200")) {
						// 获取成功
						String data = codeObj.optString("data");
						JSONObject dataObj = new JSONObject(data);
						userAuthorityName = dataObj.optString("role_name");
						userName = dataObj.optString("username");
						phone = dataObj.optString("mobile");

						// 更新页面及本地属性
						tv_userName.setText(userName);
						tv_phone.setText(phone);
						tv_authority.setText(userAuthorityName);

						// 更新用户权限
						if (userAuthorityName.equals("管理员")) {
							PrefUtils.setString(getApplicationContext(), "is_user_authority", "1");
						} else if (userAuthorityName.equals("临时管理员")) {
							PrefUtils.setString(getApplicationContext(), "is_user_authority", "3");
						} else if (userAuthorityName.equals("成员")) {
							PrefUtils.setString(getApplicationContext(), "is_user_authority", "2");
						} else if (userAuthorityName.equals("体验用户")) {
							PrefUtils.setString(getApplicationContext(), "is_user_authority", "4");
						} else {
							PrefUtils.setString(getApplicationContext(), "is_user_authority", "5");
						}

					} else {
						To.tos(getApplicationContext(), "获取个人信息失败！" + msg);
					}
				} catch (JSONException e) {
					To.tos(getApplicationContext(), "获取个人信息json失败！");
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				To.tos(getApplicationContext(), "获取个人信息网络失败！");
			}

		});
	}

	/*
	 * 修改用户名称
	 */
	public void UpdateUserNameHttp(String userId, String name) {
		HttpUtils utils = new HttpUtils();
		RequestParams params = new RequestParams("UTF-8");
		params.addHeader("token", token);
		params.setContentType("application/x-www-form-urlencoded");
		try {
			// The name is URL-encoded so characters such as & and = survive the form body; for
			// example "a&b" is sent as "a%26b".
			params.setBodyEntity(new StringEntity("name=" + URLEncoder.encode(name, "UTF-8"), "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		utils.send(HttpRequest.HttpMethod.POST, GlobalConstants.URL_edit_userName, params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				To.log("修改用户名称:" + result);
				try {
					JSONObject dataObj = new JSONObject(result);
					String code = dataObj.optString("code");
					String msg = dataObj.optString("msg");
					if (code.equals("200")) {
						To.tos(getApplicationContext(), "修改用户名成功");
						// Saves the userName field rather than the name parameter; both hold the
						// same value because onActivityResult sets the field before calling this
						// method.
						PrefUtils.setString(getApplicationContext(), "is_user_name", userName);
					} else {
						To.tos(getApplicationContext(), "修改用户名失败！" + msg);
					}
				} catch (JSONException e) {
					To.tos(getApplicationContext(), "修改用户名json失败！");
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				To.tos(getApplicationContext(), "修改用户名网络失败！");
			}

		});
	}

}
