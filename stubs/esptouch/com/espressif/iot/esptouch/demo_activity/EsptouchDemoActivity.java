/*
 * Stand-in for Espressif's Esptouch (SmartConfig) demo screen, which broadcasts the phone's Wi-Fi
 * name and password to a device waiting to be configured. The broadcast is not rebuilt: the screen
 * says so, and 完成 stands for the device having joined the phone's Wi-Fi: the device (with the
 * account given it as the broadcast's extra data) reports itself to the stand-in cloud, which binds
 * it to that account; then the screen has the app refresh its devices and reports the device as
 * configured (result code 1001, as the caller expects). 返回 leaves without a result.
 */
package com.espressif.iot.esptouch.demo_activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.example.homeiot.GetAllDataOfHttp;
import com.example.homeiot.global.GlobalConstants;
import com.example.homeiot.utils.PrefUtils;
import com.example.homeiot.utils.To;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import java.util.Map;
import java.util.Random;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public class EsptouchDemoActivity extends Activity {
	/** 配网成功时的结果码 */
	private static final int RESULT_CONFIG_OK = 1001;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		int pad = (int) (16 * getResources().getDisplayMetrics().density);
		root.setPadding(pad, pad, pad, pad);

		TextView title = new TextView(this);
		title.setText("一键配网");
		title.setTextSize(20);
		root.addView(title);

		TextView note = new TextView(this);
		note.setText("本机不支持一键配网，请用设备的热点方式完成配网后点击完成");
		root.addView(note);

		Button done = new Button(this);
		done.setText("完成");
		done.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				deviceJoined();
			}
		});
		root.addView(done);

		Button back = new Button(this);
		back.setText("返回");
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		root.addView(back);
		setContentView(root);
	}

	/** The device's own name, as it reports itself by its type. */
	private static final Map<String, String> NAMES = Map.of("20831", "WiFi插座", "26211", "WiFi窗帘", "26311", "WiFi万能遥控器", "26411", "WiFi温控器");

	private void deviceJoined() {
		String type = getIntent().getStringExtra("type"), mac = getIntent().getStringExtra("mac");
		if (mac == null || mac.isEmpty() || mac.equals("mac")) {
			mac = String.format("5CCF7F%06X", new Random().nextInt(0x1000000)); // the device's own MAC, as SmartConfig finds it
		}
		WifiInfo wifi = ((WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE)).getConnectionInfo();
		RequestParams params = new RequestParams("UTF-8");
		params.setContentType("application/json");
		try {
			params.setBodyEntity(new StringEntity(new JSONObject().put("type", type).put("mac", mac)
					.put("name", NAMES.containsKey(type) ? NAMES.get(type) : type).put("ssid", wifi == null ? "" : wifi.getSSID())
					.put("userid", PrefUtils.getString(this, "is_userid", "")).toString(), "UTF-8"));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		new HttpUtils().send(HttpMethod.POST, GlobalConstants.MAIN_URL + "stub/wifi_device", params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				new GetAllDataOfHttp(EsptouchDemoActivity.this).getDeviceAndDeviceShorkcatListData("ADD-UPDATA-DEVICE");
				setResult(RESULT_CONFIG_OK, new Intent());
				finish();
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				To.tos(getApplicationContext(), "设备未连上云端");
			}
		});
	}
}
