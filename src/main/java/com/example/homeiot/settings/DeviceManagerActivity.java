/*
 * Device-management menu that opens the master screen with request code 1000 or the
 * area-management screen with request code 2000; back closes it.
 */
package com.example.homeiot.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.example.homeiot.R;

public class DeviceManagerActivity extends Activity {
	RelativeLayout rl_master;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		setContentView(R.layout.activity_settings_devicemanager);
		rl_master=(RelativeLayout) findViewById(R.id.rl_master);
		// The empty listener makes rl_master clickable but does nothing itself.
		rl_master.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
	}
	
	public void masterOnClick(View view) {
		Intent intent = new Intent();
		intent.setClass(getApplicationContext(),MasterActivity.class);
		// Request code 1000 tells this launch apart from the area screen's 2000 if a result is
		// returned.
		startActivityForResult(intent, 1000);
	}
	public void areaOnClick(View view) {
		Intent intent = new Intent();
		intent.setClass(getApplicationContext(),AreaManagerActivity.class);
		startActivityForResult(intent, 2000);
	}
	public void back(View view) {
		finish();
	}
}
