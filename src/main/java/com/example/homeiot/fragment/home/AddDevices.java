/*
 * Shows a menu dialog for choosing how to add a device. Zigbee opens the device search screen,
 * Wi-Fi opens the Wi-Fi device list with flag "AddWifiDevices", and RF only shows a toast. Each
 * handler that navigates finishes this dialog after starting the next screen, so Back does not
 * return to it.
 */
package com.example.homeiot.fragment.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import com.example.homeiot.R;
import com.example.homeiot.add_zigbee_device.SearchZigbeeDevices;
import com.example.homeiot.addmain.wifi.AddWifiDevicesListActivity;
import com.example.homeiot.utils.PrefUtils;
import com.example.homeiot.utils.To;

public class AddDevices extends Activity {
	private String token;
	private static final int SCANNIN_GREQUEST_CODE = 1;// 请求码

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.dialog_add_devices);
		// The stored user token is read here, with an empty string when none is saved.
		token = PrefUtils.getString(getApplication(), "is_user_token", "");
	}

	// 点击Activity外部弹回主页
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		finish();
		return true;
	}

	public void zigbeeAdd(View view) {
		Intent intent = new Intent();
		intent.setClass(getApplicationContext(), SearchZigbeeDevices.class);
		startActivity(intent);
		finish();
	}

	public void RFAdd(View view) {
		// RF has no add flow, so this handler shows a notice and leaves the dialog open.
		To.tos(getApplicationContext(), "无RF添加");
	}

	public void wifiAdd(View view) {
		Intent intent = new Intent();
		intent.setClass(getApplicationContext(), AddWifiDevicesListActivity.class);
		intent.putExtra("flag", "AddWifiDevices");
		startActivity(intent);
		finish();
	}
}
