/*
 * Runs the main screen: three content fragments and a settings list in one layout, switched by a
 * radio tab group. onCreate creates the fragments once, reusing any already attached under tags
 * tab0 to tab2. showTab then shows one fragment and hides the rest, or hides the whole content
 * area and shows the list for index 3. A static instance field lets a newly created main screen
 * close the previous one. A broadcast receiver, registered from onCreate to onDestroy, handles
 * exit, master-switch and weather-relay messages.
 */
package com.example.homeiot;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.example.homeiot.fragment.home.MainHomeFragment;
import com.example.homeiot.fragment.house.MainHouseFragment;
import com.example.homeiot.fragment.scene.MainSceneFragment;
import com.example.homeiot.addmain.wifi.AddMianWifiOneActivity;
import com.example.homeiot.fragment.home.AddDevices;
import com.example.homeiot.add_device.AddDevicesListActivity;
import com.example.homeiot.settings.ChangeMasterNetSplash;
import com.example.homeiot.settings.ChangeMianWifiOneActivity;
import com.example.homeiot.settings.AboutActivity;
import com.example.homeiot.settings.DeviceManagerActivity;
import com.example.homeiot.settings.FloorManagerActivity;
import com.example.homeiot.settings.HelpActivity;
import com.example.homeiot.settings.MessageActivity;
import com.example.homeiot.settings.MoreDeviceActivity;
import com.example.homeiot.settings.PersonalCenterActivity;
import com.example.homeiot.settings.UserManageActivity;

/**
 * 主界面：首页、房屋、情景三个Fragment各建一次并切换显示，设置页是一个设置界面列表
 */
public class MainActivity extends FragmentActivity {
	/**
	 * Points at the live main screen. onDestroy clears it only if it still points at itself, so an
	 * older screen torn down late never wipes a newer one.
	 */
	public static MainActivity instance;

	// 设置页的行：名称与界面（没有别的界面启动的设置界面）
	private static final String[] SETTING_NAMES = { "设备管理", "区域管理", "消息提醒", "更换主机网络", "主机WiFi设置",
			"本地网关连接", "设备添加方式", "设备添加列表", "个人中心", "用户管理", "语音控制", "更多智能设备", "帮助", "关于" };
	/**
	 * Must stay index-aligned with SETTING_NAMES, because the click listener indexes this array by
	 * the list position of a name. A name added without its screen opens the wrong activity or
	 * throws ArrayIndexOutOfBoundsException.
	 */
	private static final Class<?>[] SETTING_SCREENS = { DeviceManagerActivity.class, FloorManagerActivity.class,
			MessageActivity.class, ChangeMasterNetSplash.class, ChangeMianWifiOneActivity.class,
			AddMianWifiOneActivity.class, AddDevices.class, AddDevicesListActivity.class, PersonalCenterActivity.class,
			UserManageActivity.class, VoiceMain.class, MoreDeviceActivity.class, HelpActivity.class, AboutActivity.class };

	private Fragment[] fragments;
	private ListView settingsList;
	private MsgReceiver msgReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (instance != null) {
			instance.finish(); // 切换主机后打开的新主界面取代旧的
		}
		instance = this;
		setContentView(R.layout.activity_main);

		fragments = new Fragment[] { new MainHomeFragment(), new MainHouseFragment(), new MainSceneFragment() };
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		for (int i = 0; i < fragments.length; i++) {
			// After a recreation the fragment manager already holds fragments under these tags.
			// Reusing them avoids stacking a second copy, and the fresh instance built above is
			// simply dropped.
			Fragment old = getSupportFragmentManager().findFragmentByTag("tab" + i);
			if (old != null) {
				fragments[i] = old;
			} else {
				ft.add(R.id.main_content, fragments[i], "tab" + i);
			}
		}
		// This commit is asynchronous, but showTab's transaction is queued after it, so show and
		// hide apply to the fragments added here.
		ft.commit();
		showTab(0);

		settingsList = (ListView) findViewById(R.id.lv_settings);
		settingsList.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, SETTING_NAMES));
		settingsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(MainActivity.this, SETTING_SCREENS[position]);
				// Screens that need a flag are matched by class, not by position, so reordering
				// both arrays together keeps these extras on the right screen.
				if (SETTING_SCREENS[position] == AddMianWifiOneActivity.class) {
					intent.putExtra("flag", "AddRFMaster"); // 经主机热点给主机配网并添加
				} else if (SETTING_SCREENS[position] == UserManageActivity.class) {
					intent.putExtra("flag", "normal"); // 主机的用户
				}
				startActivity(intent);
			}
		});

		((RadioGroup) findViewById(R.id.rg_tabs)).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Any checked id other than the three content buttons maps to 3. For example,
				// checking a fourth button hides every fragment and the container and shows
				// lv_settings.
				showTab(checkedId == R.id.rb_home ? 0 : checkedId == R.id.rb_house ? 1 : checkedId == R.id.rb_scene ? 2 : 3);
			}
		});

		msgReceiver = new MsgReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.example.communication.RECEIVER");
		filter.addAction("com.example.communication.RECEIVER2");
		registerReceiver(msgReceiver, filter);
	}

	// 显示第index页，3为设置页
	private void showTab(int index) {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		for (int i = 0; i < fragments.length; i++) {
			if (i == index) {
				ft.show(fragments[i]);
			} else {
				ft.hide(fragments[i]);
			}
		}
		ft.commit();
		// Hiding the container as well as the fragments for index 3 leaves only the settings list
		// visible.
		findViewById(R.id.main_content).setVisibility(index < 3 ? View.VISIBLE : View.GONE);
		findViewById(R.id.lv_settings).setVisibility(index < 3 ? View.GONE : View.VISIBLE);
	}

	@Override
	protected void onDestroy() {
		// The same receiver registered in onCreate is removed here. It stays active while the
		// screen is in the background.
		unregisterReceiver(msgReceiver);
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}

	public class MsgReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String flag = intent.getStringExtra("flag");
			// ExitAPP closes every main screen that receives it. Chang-Master-Success closes only
			// a screen that is no longer instance, so the newly opened one survives.
			if ("ExitAPP".equals(flag)) {
				finish();
			} else if ("Chang-Master-Success".equals(flag) && instance != MainActivity.this) {
				// 切换主机后新的主界面已先打开
				finish();
			} else if ("updeWeather".equals(flag) && "com.example.communication.RECEIVER2".equals(intent.getAction())) {
				// 首页只收RECEIVER上的广播
				Intent weather = new Intent("com.example.communication.RECEIVER");
				// The relayed copy arrives back at this receiver on RECEIVER. The action check
				// above ignores it, so the weather flag is forwarded once, not in a loop.
				weather.putExtra("flag", "updeWeather");
				sendBroadcast(weather);
			}
		}
	}
}
