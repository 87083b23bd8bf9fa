/*
 * Second step of adding a hub, where the user picks the wireless or the wired path. Wireless opens
 * the network-change screen with flag "wirelessAdd". Wired opens the Wi-Fi next screen with flag
 * "wiredAdd". Both pass type "34001", then this dialog finishes.
 */
package com.example.homeiot.fragment.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import com.example.homeiot.R;
import com.example.homeiot.add_device.AddWifiNextActivity;
import com.example.homeiot.settings.ChangeMasterNetTwoActivity;

public class AddMainMasterWay2DialogActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.dialog_add_main_master_way2);
	}

	// 点击Activity外部弹回主页
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		finish();
		return true;
	}

	public void oneClick(View view) {
		Intent intent = new Intent();
		intent.setClass(getApplicationContext(), ChangeMasterNetTwoActivity.class);
		intent.putExtra("flag", "wirelessAdd");
		intent.putExtra("type", "34001");
		// The two paths send different mac extras: empty here, and the literal "mac" on the wired
		// path below.
		intent.putExtra("mac", "");
		startActivity(intent);
		finish();
	}

	public void twoClick(View view) {
		Intent intent = new Intent();
		intent.setClass(getApplicationContext(), AddWifiNextActivity.class);
		intent.putExtra("flag", "wiredAdd");
		intent.putExtra("type", "34001");
		intent.putExtra("mac", "mac");
		startActivity(intent);
		finish();
	}
}
