/*
 * Lists kinds of RF and infrared remotes and opens the setup screen for the chosen kind, passing
 * on the context it was started with. onCreate reads flag, deviceId, type, master_mac and
 * device_mac from the starting intent. Each click then builds a fresh intent carrying type,
 * master_mac and device_mac, and adds a row-specific target and extras. Rows 0 to 3 go to the
 * custom RF screens with a channel "ch" and flag "add", and rows 4 to 10 go to
 * InfraredBrandListActivity with a per-category flag code. Row 11 goes to
 * InfraredAirBrandListActivity. Every screen is started without a result, so this list stays on
 * the back stack beneath it.
 */
package com.example.homeiot.add_device;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;

import com.example.homeiot.R;
import com.example.homeiot.infrared.CustomRFActivity;
import com.example.homeiot.infrared.CustomRFCurtainActivity;
import com.example.homeiot.infrared.InfraredBrandListActivity;
import com.example.homeiot.utils.PrefUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 添加设备
 */
public class AddInfraredListActivity extends Activity {
	private String userAuthority="0";
	private List<String> groupList; // 组列表
	private List<Integer> iconList;
	/**
	 * Public and static, set in onCreate and cleared in onDestroy, so it points at the most recently
	 * created instance while that instance is alive.
	 */
	public static AddInfraredListActivity AddInfraredListActivity_instance = null;
    /**
     * The incoming flag is stored but never forwarded; each row sets its own flag on the outgoing
     * intent.
     */
    private String flag;
    private String deviceId;
    private String type;
    private String master_mac;
    private String device_mac;
	ListView lv_device_list;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        setContentView(R.layout.activity_add_devices_list);
		lv_device_list = (ListView) this.findViewById(R.id.lv_device_list);
		AddInfraredListActivity_instance = this;
		// Falls back to "2" when no authority is stored, replacing the field's initial "0".
		userAuthority =PrefUtils.getString(getApplicationContext(), "is_user_authority", "2");
		
		Intent intent = this.getIntent();
		flag = intent.getStringExtra("flag");
		// AddDevicesListActivity starts this screen with only "flag", so in that path deviceId,
		// type, master_mac and device_mac are null and are forwarded as null extras.
		deviceId = intent.getStringExtra("deviceId");
		type = intent.getStringExtra("type");
		master_mac = intent.getStringExtra("master_mac");
		device_mac = intent.getStringExtra("device_mac");

		// groupList and iconList are paired by index, with 12 entries each. Click positions 0 to
		// 11 follow this order. Rows 0, 2 and 3 share the same icon, and rows 4 and 11 another.
		groupList = new ArrayList<String>();
		groupList.add("自定义RF射频遥控");
		groupList.add("自定义红外遥控");
		groupList.add("窗帘遥控");
		groupList.add("射频浴霸");
		groupList.add("空调");
		groupList.add("电视");
		groupList.add("有线电视机顶盒");
		groupList.add("DVD");
		groupList.add("投影仪");
		groupList.add("风扇");
		groupList.add("网络盒子");
		groupList.add("空调(A-Z品牌)");

		iconList = new ArrayList<Integer>();
		iconList.add(R.drawable.ic_in_customrf);
		iconList.add(R.drawable.ic_in_custominfrared);
		iconList.add(R.drawable.ic_in_customrf);
		iconList.add(R.drawable.ic_in_customrf);
		iconList.add(R.drawable.ic_in_air);
		iconList.add(R.drawable.ic_in_tv);
		iconList.add(R.drawable.ic_in_cabletv);
		iconList.add(R.drawable.ic_in_dvd);
		iconList.add(R.drawable.ic_in_projector);
		iconList.add(R.drawable.ic_in_fan);
		iconList.add(R.drawable.ic_in_netbox);
		iconList.add(R.drawable.ic_in_air);

		MyAddDeviceListListViewAdapter adapter = new MyAddDeviceListListViewAdapter(
				this, groupList, iconList);
		lv_device_list.setAdapter(adapter);

		lv_device_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// A new intent per click, so extras from a previous row never leak into the next
				// one; the three shared extras are added before the branch.
				Intent intent = new Intent();
				intent.putExtra("type", type);
				intent.putExtra("master_mac", master_mac);
				intent.putExtra("device_mac", device_mac);
				if (position == 0) {// 自定义RF遥控
					intent.setClass(AddInfraredListActivity.this, CustomRFActivity.class);
					intent.putExtra("deviceId", deviceId);
					// Rows 0 and 1 open the same CustomRFActivity and differ only in ch: row 0
					// sends "2", row 1 sends "1".
					intent.putExtra("ch", "2");
					intent.putExtra("flag", "add");
					startActivity(intent);
				} else if (position == 1) {// 自定义红外遥控
					intent.setClass(AddInfraredListActivity.this, CustomRFActivity.class);
					intent.putExtra("deviceId", deviceId);
					intent.putExtra("ch", "1");
					intent.putExtra("flag", "add");
					startActivity(intent);
				} else if (position == 2) {// 窗帘遥控
					// Rows 2 and 3 share CustomRFCurtainActivity and are told apart by
					// subDeviceType and ch ("3" for row 2, "4" for row 3).
					intent.setClass(AddInfraredListActivity.this, CustomRFCurtainActivity.class);
					intent.putExtra("deviceId", deviceId);
					intent.putExtra("subDeviceType", "13021");
					intent.putExtra("ch", "3");
					intent.putExtra("flag", "add");
					startActivity(intent);
				} else if (position == 3) {// 射频浴霸
					intent.setClass(AddInfraredListActivity.this, CustomRFCurtainActivity.class);
					intent.putExtra("deviceId", deviceId);
					intent.putExtra("subDeviceType", "13031");
					intent.putExtra("ch", "4");
					intent.putExtra("flag", "add");
					startActivity(intent);
				} else if (position == 4) {// 空调
					intent.setClass(AddInfraredListActivity.this, InfraredBrandListActivity.class);
					// Here "flag" carries a category code rather than "add". Rows 4 to 10 send 7,
					// 2, 1, 3, 5, 6 and 10 in that order, and the brand list depends on that
					// value.
					intent.putExtra("flag", "7");
					intent.putExtra("deviceId", deviceId);
					startActivity(intent);
				} else if (position == 5) {// 电视机
					intent.setClass(AddInfraredListActivity.this, InfraredBrandListActivity.class);
					intent.putExtra("flag", "2");
					intent.putExtra("deviceId", deviceId);
					startActivity(intent);
				} else if (position == 6) {// 电视机顶盒
					intent.setClass(AddInfraredListActivity.this, InfraredBrandListActivity.class);
					intent.putExtra("flag", "1");
					intent.putExtra("deviceId", deviceId);
					startActivity(intent);
				} else if (position == 7) {// dvd
					intent.setClass(AddInfraredListActivity.this, InfraredBrandListActivity.class);
					intent.putExtra("flag", "3");
					intent.putExtra("deviceId", deviceId);
					startActivity(intent);
				} else if (position == 8) {// 投影仪
					intent.setClass(AddInfraredListActivity.this, InfraredBrandListActivity.class);
					intent.putExtra("flag", "5");
					intent.putExtra("deviceId", deviceId);
					startActivity(intent);
				} else if (position == 9) {// 风扇
					intent.setClass(AddInfraredListActivity.this, InfraredBrandListActivity.class);
					intent.putExtra("deviceId", deviceId);
					intent.putExtra("flag", "6");
					startActivity(intent);
				} else if (position == 10) {// 网络盒子
					intent.setClass(AddInfraredListActivity.this, InfraredBrandListActivity.class);
					intent.putExtra("deviceId", deviceId);
					intent.putExtra("flag", "10");
					startActivity(intent);
				} else if (position == 11) {// 空调A-Z品牌表
					// Row 11 sets no flag and no ch; only deviceId and the three shared extras
					// reach InfraredAirBrandListActivity.
					intent.setClass(AddInfraredListActivity.this, InfraredAirBrandListActivity.class);
					intent.putExtra("deviceId", deviceId);
					startActivity(intent);
				}
			}
		});

	}
	
	
	@Override
	protected void onDestroy() {
		// Clears the static instance only if it still refers to this one, so a newer instance
		// stays reachable after an older one is destroyed.
		if (AddInfraredListActivity_instance == this) {
			AddInfraredListActivity_instance = null;
		}
		super.onDestroy();
	}

	/**
	 * Closes this list and returns to whichever screen started it; no result is set.
	 */
	public void back(View view) {
		this.finish();
	}
}
