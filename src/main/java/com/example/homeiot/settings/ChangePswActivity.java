/*
 * Changes the login password from three fields: old, new and confirmation. loginbangding shows a
 * waiting popup and calls checkVerificati. If the new and confirm entries match, the new and old
 * values are passed through getTime.md5 and posted with the stored token header. On a "200" reply
 * the transformed new password replaces "is_login_password" in preferences and in the local
 * ButtonDao record, and the screen closes. Every other outcome shows a toast and dismisses the
 * popup.
 */
package com.example.homeiot.settings;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.chinamobile.iot.onenet.db.dao.ButtonDao;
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
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.UnsupportedEncodingException;

import org.apache.http.entity.StringEntity;
import org.apache.http.protocol.HTTP;
import org.json.JSONException;
import org.json.JSONObject;

public class ChangePswActivity extends Activity {
	private Button button1;
	private EditText et_pwd, et_pwd2,et_oldPwd;
	private String  pwd;
	private PopupWindow mPopupWindow;
	private View popupView;
	private String oldPwd,userId,token;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		setContentView(R.layout.activity_settings_changepsw);
		
		// The old-password field is bound to the view id et_zuser.
		et_oldPwd= (EditText) findViewById(R.id.et_zuser);
		et_pwd = (EditText) findViewById(R.id.et_zpwd);
		et_pwd2 = (EditText) findViewById(R.id.et_zpwd2);
		button1 = (Button) findViewById(R.id.button1);
		popupView = getLayoutInflater().inflate(R.layout.wait_dialog, null);
		mPopupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		mPopupWindow.setTouchable(true);
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
		
		// Sent as the "token" header on the change request.
		token = PrefUtils.getString(getApplicationContext(), "is_user_token", "");
		userId = PrefUtils.getString((Context)ChangePswActivity.this, "is_userid", "");
		
	}
	
	
	// 修改密码
	public void loginbangding(View view) {

		// Shown first; checkVerificati or the request callbacks dismiss it.
		mPopupWindow.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);

		checkVerificati();
	}	
	
	public void checkVerificati() {
		
		oldPwd = et_oldPwd.getText().toString().trim();
		pwd = et_pwd.getText().toString().trim();
		String pwd2 = et_pwd2.getText().toString().trim();
		
		// Only equality is checked, so two empty entries also pass and are sent.
		if (pwd.equals(pwd2)) {
			UpdateUserPwd(userId,getTime.md5(pwd),getTime.md5(oldPwd));

		}else{
			To.tos(getApplicationContext(), "两次输入新密码不相同！");
			mPopupWindow.dismiss();
			
		}
	}
	
	
	public void UpdateUserPwd(final String userId,final String pwd,final String oldPwd) {
		
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams("UTF-8");
		params.addHeader("token", token);
		params.setContentType("application/x-www-form-urlencoded");

		try {
			// Values go into the body without URL encoding; the new value fills both new_password
			// and re_password because the match was already checked here.
			params.setBodyEntity(new StringEntity(
					"old_password=" + oldPwd + "&"+
					"new_password=" + pwd + "&"+
					"re_password=" + pwd, HTTP.UTF_8));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}

		httpUtils.send(HttpRequest.HttpMethod.POST,
				GlobalConstants.URL_editpwd, params, new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						To.log("修改密码:" + result);	
						// Dismissed before parsing so the overlay closes on any reply.
						mPopupWindow.dismiss();
						
						JSONObject dataObj = null;
						// Unparseable replies show a toast and return early, leaving the stored
						// password unchanged.
						try { 
							dataObj = new JSONObject(result);
						} catch (JSONException e) {
							e.printStackTrace();
							To.tos(getApplicationContext(), "修改用户登录密码失败");
							return;
						}
						String code = dataObj.optString("code");
						String msg = dataObj.optString("msg");									
						if (code.equals("200")) {
							
							To.tos(getApplicationContext(), "修改密码成功");
							// Stores the getTime.md5 output, not the typed text;
							// ChangeMobileEndActivity later reads this key for its own ButtonDao
							// update.
							PrefUtils.setString(getApplicationContext(), "is_login_password",pwd);
							new ButtonDao(getApplicationContext()).update("1", "1", PrefUtils.getString(getApplicationContext(), "is_login_mobile", ""), pwd);
							finish();
							
						} else {
							To.tos(getApplicationContext(), "修改密码失败！"+msg);
						}


					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// Network failure leaves preferences and the local record untouched.
						To.tos(getApplicationContext(), "修改用户登录密码失败");
						mPopupWindow.dismiss();
					}
				});
	}
	
	public void back(View view) {
		finish();
	}	

}
