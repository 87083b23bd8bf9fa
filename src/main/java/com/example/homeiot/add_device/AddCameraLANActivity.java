/*
 * Shows the LAN camera search screen and sends the user on to AddCameraActivity in add mode,
 * passing along the ID it received from its caller. A receiver for the shared
 * "com.example.communication.RECEIVER" action is registered in onCreate and removed in onDestroy.
 * While the screen is alive, a broadcast whose flag is "EditDevice-MainHomeFragment-s" closes it.
 */
package com.example.homeiot.add_device;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import com.example.homeiot.R;
import com.example.homeiot.utils.To;

/**
 * 搜索局域网监控
 *	
 *
 */
public class AddCameraLANActivity extends Activity {
	private String flag;
	private String ID;
	private MsgReceiver msgReceiver;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		setContentView(R.layout.activity_add_camera1);
		//注册广播
		msgReceiver = new MsgReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.example.communication.RECEIVER");
		registerReceiver(msgReceiver, intentFilter);
		// 获取传过来的 flag 和 ID
		Intent intent1 = getIntent();
		flag = intent1.getStringExtra("flag");
		// Callers in this package pass only "flag", so ID is null when reached from either device
		// list and is forwarded as a null extra.
		ID = intent1.getStringExtra("ID");
	}

	/**
	 * 添加摄像头的下一步点击事件
	 * @param view
	 */
	public void nextOnClick(View view){
		Intent intent = new Intent();
		intent.setClass(getApplicationContext(), AddCameraActivity.class);
		// The outgoing flag is always "add", whatever flag this screen was started with.
		intent.putExtra("flag", "add");
		intent.putExtra("ID", ID);
		startActivity(intent);
	}
	/**
	 * 返回键监听事件
	 * @param view
	 */
	public void back(View view) {
		finish();
	}

	/**
	 * 广播接收
	 * 
	 */
	public class MsgReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// 接收消息
			String msg = intent.getStringExtra("flag");
			To.log( "AddZigbeeSwitchThreeKeyActivity里的广播接收着：" + msg);
			// Only the success flag closes the screen; a "-f" flag leaves it open with nothing
			// changed.
			if (msg.equals("EditDevice-MainHomeFragment-s")) {
				finish();
			} else if (msg.equals("EditDevice-MainHomeFragment-f")) {

			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate; the receiver is an inner class holding this
		// activity, so it must not stay registered after destroy.
		unregisterReceiver(msgReceiver);
	}
}
