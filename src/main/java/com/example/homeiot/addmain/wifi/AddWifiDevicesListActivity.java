/*
 * Shows a list of five Wi-Fi device types and opens the matching add-device screen when one is
 * tapped. The list text and icons come from two parallel lists that share the same index, and the
 * tapped position alone picks the target screen and its extras. The camera entry forwards the
 * Wi-Fi name and password received from the launching intent. It is opened for a result, so that
 * screen can close this one as well. A static field holds the live instance so other code can
 * reach it.
 */
package com.example.homeiot.addmain.wifi;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;

import com.example.homeiot.R;
import com.example.homeiot.add_device.AddCameraLANActivity;
import com.example.homeiot.add_device.AddWifiNextActivity;
import com.example.homeiot.add_device.AddWifiQRCodeScan;
import com.example.homeiot.add_device.MyAddDeviceListListViewAdapter;
import com.example.homeiot.utils.PrefUtils;
import com.example.homeiot.utils.To;

import java.util.ArrayList;
import java.util.List;

public class AddWifiDevicesListActivity extends Activity {
	/**
	 * Set in onCreate and cleared in onDestroy only if it still points to this object. A newer
	 * instance therefore stays registered when an older one is destroyed later.
	 */
	public static AddWifiDevicesListActivity AddDevicesListActivity_instance=null;
	ListView lv_device_list;
	private List<String> groupList;
	private List<Integer> iconList;
	private boolean MasterAtPresentOnline;
	private String wifiname,wifipaw;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 透明状态栏
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		setContentView(R.layout.activity_add_devices_list);
		AddDevicesListActivity_instance = this;
		lv_device_list = (ListView) findViewById(R.id.lv_device_list);
		// Defaults to "2" when nothing is stored. This replaces the "0" from the field
		// initializer, which runs before onCreate.
		userAuthority = PrefUtils.getString(getApplicationContext(), "is_user_authority", "2");
		// Read once at creation; in this class it appears only in the item-click log line.
		MasterAtPresentOnline = PrefUtils.getBoolean(getApplicationContext(), "is_master_atpresent_online", false);
		Intent mintent =getIntent();
		wifipaw=mintent.getStringExtra("wifipaw1");
		wifiname=mintent.getStringExtra("wifiname1");
		// groupList and iconList must keep the same order and length. Item n is drawn with label n
		// and icon n, and onItemClick dispatches on that same position.
		groupList = new ArrayList<String>();
		groupList.add("扫码选择");
		groupList.add("摄像头");
		groupList.add("WIFI插座");
		groupList.add("WIFI窗帘");
		groupList.add("WIFI万能遥控器");

		iconList = new ArrayList<Integer>();
		iconList.add(R.drawable.apk);
		iconList.add(R.drawable.in_camera_equipment_outdoor);
		iconList.add(R.drawable.in_equipment_wifisocket_default);
		iconList.add(R.drawable.in_equipment_wificurtains);
		iconList.add(R.drawable.pic5);

		MyAddDeviceListListViewAdapter adapter = new MyAddDeviceListListViewAdapter(this, groupList, iconList);
		lv_device_list.setAdapter(adapter);
		// 设置ListView的点击事件
		lv_device_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				To.log("选择:" + groupList.get(position)+" MasterAtPresentOnline:"+MasterAtPresentOnline);
				// Position 0 opens the QR scan screen, 1 the camera screen, and 2–4 all open
				// AddWifiNextActivity, differing only in the "type" extra.
				if (position == 0) {
					Intent intent=new Intent();
					intent.setClass(getApplicationContext(), AddWifiQRCodeScan.class);
					intent.putExtra("flag", "AddWifiDevices");
					startActivity(intent);
				}else if (position == 1) {
					Intent intent=new Intent();
					intent.setClass(AddWifiDevicesListActivity.this, AddCameraLANActivity.class);
					intent.putExtra("flag", "add");
					intent.putExtra("wifipaw1", wifipaw);
					intent.putExtra("wifiname1", wifiname);
					// Request code 1000 is checked in onActivityResult.
					startActivityForResult(intent, 1000);
				}else if (position == 2) {
					Intent i = new Intent(AddWifiDevicesListActivity.this,AddWifiNextActivity.class);
					i.putExtra("flag", "add");
					// The type string and the literal "mac" are passed on unchanged, so
					// AddWifiNextActivity tells the three device kinds apart only by "type".
					i.putExtra("type", "20831");
					i.putExtra("mac", "mac");
					startActivity(i);
				}else if (position == 3) {
					Intent i = new Intent(AddWifiDevicesListActivity.this,AddWifiNextActivity.class);
					i.putExtra("flag", "add");
					i.putExtra("type", "26211");
					i.putExtra("mac", "mac");
					startActivity(i);
				}else if (position == 4) {
					Intent i = new Intent(AddWifiDevicesListActivity.this,AddWifiNextActivity.class);
					i.putExtra("flag", "add");
					i.putExtra("type", "26311");
					i.putExtra("mac", "mac");
					startActivity(i);
				}
			}
		});


	}
	private MyConn conn;
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both numbers must match. A camera screen that returns 1001 for request 1000 also closes
		// this list; any other result leaves it open.
		if (requestCode==1000&&resultCode==1001) {
			finish();
		}
	}

	public void back(View view) {
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (AddDevicesListActivity_instance == this) {
			AddDevicesListActivity_instance = null;
		}
	}

	private String userAuthority="0";


	/**
	 * Both callbacks are empty, so a binding made through this connection would have no effect in
	 * this class.
	 */
	private class MyConn implements ServiceConnection {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			
		}
	}

}
