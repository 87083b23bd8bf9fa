/*
 * First step of adding a hub. One option leads to the wireless-or-wired choice dialog, the other
 * opens QR-code scanning. Both start the next screen with flag "add" and type "34001", then finish
 * so the dialog is not kept on the stack.
 */
package com.example.homeiot.fragment.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import com.example.homeiot.R;
import com.example.homeiot.add_zigbeeMaster.AddZigbeeQRCodeScan;

public class AddMainMasterWayDialogActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.dialog_add_main_master_way);
	}

	// 点击Activity外部弹回主页
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		finish();
		return true;
	}

	public void oneClick(View view) {
		Intent intent = new Intent();
		intent.setClass(getApplicationContext(), AddMainMasterWay2DialogActivity.class);
		intent.putExtra("flag", "add");
		intent.putExtra("type", "34001");
		intent.putExtra("mac", "mac");
		startActivity(intent);
		finish();
	}

	public void twoClick(View view) {
		Intent intent = new Intent();
		intent.setClass(getApplicationContext(), AddZigbeeQRCodeScan.class);
		intent.putExtra("flag", "add");
		intent.putExtra("type", "34001");
		// The scan path gets an empty mac, while oneClick sends the literal "mac".
		intent.putExtra("mac", "");
		startActivity(intent);
		finish();
	}
}
