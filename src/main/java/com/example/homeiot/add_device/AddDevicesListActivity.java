/*
 * Shows an eleven-row menu of device kinds and opens the matching add screen for the rows that
 * have one. onCreate records itself in the static instance field and reads the user's authority
 * and the current gateway's online state from preferences. It then fills the name and icon lists,
 * which are paired by index, and attaches the click handler. Rows 4, 5, 6 and 10 start their
 * screens with request code 1000, and a 1001 result from any of them closes this menu. Rows 0 to 3
 * do nothing when clicked, and rows 7 to 9 only show a toast.
 */
package com.example.homeiot.add_device;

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
import com.example.homeiot.lock.LockMainActivity;
import com.example.homeiot.utils.PrefUtils;
import com.example.homeiot.utils.To;

import java.util.ArrayList;
import java.util.List;

/**
 * 添加设备
 * 
 * 
 */
public class AddDevicesListActivity extends Activity {
	private String userAuthority="0";
	/**
	 * Read once in onCreate, so a change in the gateway's online state while this screen is open
	 * is not seen.
	 */
	private boolean MasterAtPresentOnline;//当前主机是否在线
	private List<String> groupList; // 组列表
	private List<Integer> iconList;
	/**
	 * Set in onCreate and cleared in onDestroy only while it still points at this instance, so
	 * destroying an older instance never clears a newer one.
	 */
	public static AddDevicesListActivity AddDevicesListActivity_instance = null;
	
	ListView lv_device_list;
	private MyConn conn;// 服务交互

	private class MyConn implements ServiceConnection {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		setContentView(R.layout.activity_add_devices_list);
		AddDevicesListActivity_instance = this;
		lv_device_list = (ListView) this.findViewById(R.id.lv_device_list);
		// Defaults to "2" when no authority is stored.
		userAuthority = PrefUtils.getString(getApplicationContext(), "is_user_authority", "2");
		MasterAtPresentOnline = PrefUtils.getBoolean(getApplicationContext(), "is_master_atpresent_online", false);
		groupList = new ArrayList<String>();

		groupList.add("一位开关");
		groupList.add("二位开关");
		groupList.add("三位开关");
		groupList.add("四位开关");
		groupList.add("触发型传感器");
		groupList.add("红外遥控器");
		groupList.add("摄像头");
		groupList.add("调光开关");
		groupList.add("智能窗帘");
		groupList.add("智能插座");
		groupList.add("智能门锁");
		iconList = new ArrayList<Integer>();
		iconList.add(R.drawable.in_select_switch_one);
		iconList.add(R.drawable.in_select_switch_two);
		iconList.add(R.drawable.in_select_switch_three);
		iconList.add(R.drawable.in_select_switch_four);
		iconList.add(R.drawable.in_equipment_sensor_default);
		iconList.add(R.drawable.pic5);
		iconList.add(R.drawable.in_camera_equipment_outdoor);
		iconList.add(R.drawable.in_device_list_aiming);
		iconList.add(R.drawable.in_equipment_curtain_default);
		iconList.add(R.drawable.in_select_socket_default);
		iconList.add(R.drawable.in_device_list_lock);

		MyAddDeviceListListViewAdapter adapter = new MyAddDeviceListListViewAdapter(
				this, groupList, iconList);
		lv_device_list.setAdapter(adapter);

		lv_device_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				To.log( "选择:" + groupList.get(position)
						+ " MasterAtPresentOnline:" + MasterAtPresentOnline);
				// Clicks on the four switch rows fall into this empty branch and open nothing.
				if (position == 0 || position == 1 || position == 2 || position == 3) {
				} else if (position == 4) {
					Intent intent = new Intent();
					intent.setClass(AddDevicesListActivity.this,
							SensorSingleActivity.class);
					intent.putExtra("flag", "add");
					startActivityForResult(intent, 1000);
				} else if (position == 5) {
					// The hint toast is shown and the infrared list is opened in the same click;
					// the toast does not block navigation.
					To.tos(getApplicationContext(), "请先添加红外发射器！" );
					Intent intent = new Intent();
					intent.setClass(AddDevicesListActivity.this,
							AddInfraredListActivity.class);
					intent.putExtra("flag", "add");
					startActivityForResult(intent, 1000);
				} else if (position == 6) {
					Intent intent = new Intent();
					intent.setClass(AddDevicesListActivity.this, AddCameraLANActivity.class);
					intent.putExtra("flag", "add");
					startActivityForResult(intent, 1000);
				} else if (position == 7) {
					To.tos(getApplicationContext(), "调光开关 未开发！" );
				} else if (position == 8) {
					To.tos(getApplicationContext(), "智能窗帘 未开发！" );
				} else if (position == 9) {
					To.tos(getApplicationContext(), "智能插座 未开发！" );
				} else if (position == 10) {
					Intent intent = new Intent();
					intent.setClass(AddDevicesListActivity.this,
							LockMainActivity.class);
					intent.putExtra("flag", "add");
					startActivityForResult(intent, 1000);
				}
			}
		});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A 1001 result from any row started with 1000 closes this menu; other codes leave it
		// open.
		if (requestCode == 1000 && resultCode == 1001) {
			this.finish();
		}
	}
	public void back(View view) {
		this.finish();
	}

	@Override
	protected void onDestroy() {
		// Same guard as in onCreate's counterpart: only the instance that is still registered
		// clears the static field.
		if (AddDevicesListActivity_instance == this) {
			AddDevicesListActivity_instance = null;
		}
		super.onDestroy();
	}
}
