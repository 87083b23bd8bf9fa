/*
 * Offers a fixed menu of device kinds to add, with each row routing to its own add screen, and
 * checks the user's right to add devices once user data arrives. onCreate reads the stored token
 * and current gateway id, registers a receiver for the shared broadcast action, builds the list,
 * and only then asks GetAllDataOfHttp for the user's data. When a broadcast with flag
 * "getAllUserData-s" comes in, the receiver reads the stored authority and opens a one-button
 * dialog under request code 3000 unless the authority allows adding. onActivityResult relays a
 * 1001 from the add screens (request 2000) to this screen's own caller and closes, so a finished
 * add unwinds the whole flow.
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
import android.widget.AdapterView;
import android.widget.ListView;

import com.example.homeiot.GetAllDataOfHttp;
import com.example.homeiot.R;
import com.example.homeiot.add_zigbee_device.AddSearchZigbeeDevices;
import com.example.homeiot.utils.GetDeviceMessageForType;
import com.example.homeiot.utils.PrefUtils;
import com.example.homeiot.utils.To;

import java.util.ArrayList;
import java.util.List;

/**
 * 添加设备
 */
public class AddDevicesList extends Activity {
	/**
	 * groupList and iconList are paired by index, six entries each, and click positions 0 to 5
	 * follow this order.
	 */
	private List<String> groupList; // 组列表
	private List<Integer> iconList;
	private String masterId;// 网关id
	/**
	 * Both token and masterId fall back to an empty string when nothing is stored.
	 */
	private String token;// 登陆token
	private MsgReceiver msgReceiver;
	private GetDeviceMessageForType getDMFT;// 获取信息
	ListView lv_device_list;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.onCreate(savedInstanceState);
		getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		setContentView(R.layout.activity_add_devices);
		token =PrefUtils.getString(getApplication(), "is_user_token", "");
		masterId =PrefUtils.getString(getApplication(), "is_masterid_atpresent", "");
		lv_device_list = (ListView) this.findViewById(R.id.lv_device_list);
		// 注册广播
		msgReceiver = new MsgReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.example.communication.RECEIVER");
		// Registered before getUserData is called in onCreate, so a reply broadcast sent after the
		// request can be received.
		registerReceiver(msgReceiver, intentFilter);

		initData();
		//获取当前用户的全部信息
		GetAllDataOfHttp getAllDataOfHttp = new GetAllDataOfHttp(this);
		getAllDataOfHttp.getUserData("USER");
	}

	/**
	 * 初始化数据
	 */
	public void initData() {
		// 组列表
		groupList = new ArrayList<String>();
		groupList.add("搜索ZigBee设备");
		groupList.add("摄像头");
		groupList.add("WiFi插座");
		groupList.add("WiFi窗帘");
		groupList.add("WiFi万能遥控器");
		groupList.add("背景音乐播放器");

		// 图片列表
		iconList = new ArrayList<Integer>();
		iconList.add(R.drawable.ic_serach_zigbee_device);
		iconList.add(R.drawable.in_camera_equipment_outdoor);
		iconList.add(R.drawable.in_equipment_wifisocket_default);
		iconList.add(R.drawable.in_equipment_wificurtains);
		iconList.add(R.drawable.pic5);
		iconList.add(R.drawable.music_player);// 背景音乐播放器

		MyAddDeviceListListViewAdapter adapter = new MyAddDeviceListListViewAdapter(
				this, groupList, iconList);
		lv_device_list.setAdapter(adapter);

		lv_device_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Rows 0 to 3 start their screens with request 2000, so a 1001 result closes this
				// list; rows 4 and 5 use startActivity, so nothing comes back from them.
				if (position == 0) {
					Intent intent = new Intent();
					intent.setClass(AddDevicesList.this, AddSearchZigbeeDevices.class);
					intent.putExtra("flag", "add");
					startActivityForResult(intent, 2000);
				} else if (position == 1) {
					Intent intent = new Intent();
					intent.setClass(AddDevicesList.this, AddCameraLANActivity.class);
					intent.putExtra("flag", "add");
					startActivityForResult(intent, 2000);
				} else if (position == 2) {
					// Rows 2, 3 and 4 all open AddWifiNextActivity and differ only in the "type"
					// code they pass.
					Intent intent = new Intent(AddDevicesList.this, AddWifiNextActivity.class);
					intent.putExtra("flag", "add");
					intent.putExtra("type", "20831");
					intent.putExtra("mac", "mac");
					startActivityForResult(intent, 2000);
				} else if (position == 3) {
				        Intent intent = new Intent(AddDevicesList.this, AddWifiNextActivity.class);
                    intent.putExtra("flag", "add");
                    intent.putExtra("type", "26211");
                    intent.putExtra("mac", "mac");
                    startActivityForResult(intent, 2000);
				} else if (position == 4) {
					Intent intent = new Intent(AddDevicesList.this, AddWifiNextActivity.class);
                    intent.putExtra("flag", "add");
                    intent.putExtra("type", "26311");
                    intent.putExtra("mac", "mac");
                    startActivity(intent);
				} else if (position == 5) {// 扫描二维码获取mac
					Intent intent = new Intent(AddDevicesList.this, AddWifiQRCodeScan.class);
					intent.putExtra("flag", "add");
					intent.putExtra("type", "34111");
					intent.putExtra("mac", "");
					startActivity(intent);
				}
			}
		});

	}

	@Override
	protected void onPause() {
		super.onPause();
		To.log("onPause" );
	}
	@Override
	protected void onResume() {
		super.onResume();
		To.log("onResume" );
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1000 && resultCode == 1001) {
			
		}  else if (requestCode == 2000 && resultCode == 1001) {
			Intent intentFromAddDevicesList = new Intent();
			setResult(1001, intentFromAddDevicesList);
			this.finish();
		} else if (requestCode == 3000 && resultCode == 1001) {
			this.finish();
		}
	}

	/**
	 * 无线网络设置按钮监听事件
	 * 
	 * @param view
	 */
	public void settingOnClick(View view) {
		Intent intent = new Intent();
		// The settings button opens the same QR scan screen as row 5, but with flag
		// "AddWifiDevices" instead of "add".
		intent.setClass(getApplicationContext(), AddWifiQRCodeScan.class);
		intent.putExtra("flag", "AddWifiDevices");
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
			if (msg.equals("getAllUserData-s")) {
				// The default "2" means a missing authority value is treated as no permission.
				String userAuthority = PrefUtils.getString(getApplicationContext(), "is_user_authority", "2");
				To.log( "userAuthority：" + userAuthority );
				// Only "1" and "3" pass; any other value, for example "2" or "0", shows both the
				// dialog and a toast.
				if (userAuthority.equals("1") || userAuthority.equals("3")) {
					//有权限
				} else {
					Intent intent2 = new Intent();
					intent2.setClass(AddDevicesList.this, DialogOneBtnActivity.class);
					intent2.putExtra("flag", "");
					intent2.putExtra("title", "无权限添加");
					intent2.putExtra("content", "请联系该主机管理员！" );
					intent2.putExtra("btn", "确定");
					startActivityForResult(intent2, 3000);
					To.tos( AddDevicesList.this.getApplicationContext(), "无添加权限!请联系管理员!");
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate so the receiver does not outlive the activity.
		unregisterReceiver(msgReceiver);
	}


}
