/*
 * Fetches a help page address from the server and hands it to whatever activity views that link,
 * leaving no screen of its own behind. onCreate reads the stored token and at once calls
 * getUrlHttp, which posts an empty form with the token header. On code 200 it opens the extracted
 * url with ACTION_VIEW and finishes. Otherwise the activity stays open showing a failure toast
 * until back is pressed.
 */
package com.example.homeiot.settings;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import com.example.homeiot.R;
import com.example.homeiot.global.GlobalConstants;
import com.example.homeiot.utils.PrefUtils;
import com.example.homeiot.utils.To;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class HelpActivity extends Activity {

	private String token;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A translucent status flag lets the layout draw behind the system status bar.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		setContentView(R.layout.activity_settings_help);
		this.token = PrefUtils.getString(getApplication(), "is_user_token", "");
		getUrlHttp();
	}

	/**
	 * Expected reply shape: {"code":"200","data":{"help":{"url":"..."}}}. The data and help values
	 * are read as strings and parsed again, so a missing key makes the parse throw. That exception
	 * is caught, logged and shown as a failure toast.
	 */
	public void getUrlHttp() {

		HttpUtils mhttpUtils = new HttpUtils();

		RequestParams params = new RequestParams("UTF-8");
		params.addHeader("token", token);
		params.setContentType("application/x-www-form-urlencoded");
		mhttpUtils.send(HttpRequest.HttpMethod.POST, GlobalConstants.URL_get_urls, params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						// The raw reply is shown as a toast on every successful response, before
						// any parsing takes place.
						To.tos2(getApplicationContext(), "result:"+result);

						JSONObject jsonObject;
						try {
							jsonObject = new JSONObject(result);
							String code = jsonObject.optString("code");
							String msg = jsonObject.optString("msg");

							if (code.equals("200")) {
								String data = jsonObject.optString("data");
								JSONObject jsonObjectData = new JSONObject(data);								 
								String help = jsonObjectData.optString("help");
								JSONObject jsonObjectHelp=new JSONObject(help);
								String url = jsonObjectHelp.optString("url");
								Uri uri=Uri.parse(url);
								Intent intent1 = new Intent(Intent.ACTION_VIEW, uri);
								startActivity(intent1);
								// Finishing here removes this empty screen from the back stack, so
								// leaving the viewer returns to the screen that opened help.
								finish();
							} else {
								To.tos(getApplicationContext(),
										"获取失败 "+msg);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							To.tos(getApplicationContext(), "获取失败");
						}

					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// A transport failure only shows a toast, and the activity stays open
						// until back is tapped.
						To.tos(getApplicationContext(), "网络失败");
					}
				});

	}
	
	
	
	/**
	 * 返回
	 * @param view
	 */
	public void back(View view) {
		finish();
	}
}
