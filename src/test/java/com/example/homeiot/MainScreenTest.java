package com.example.homeiot;

import static org.junit.Assert.*;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The main screen's jobs, from login against a stand-in server holding a master with devices and scenes. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainScreenTest extends AppTestBase {

	static final String HOME = "{master:{master_id:'601',master_name:'我的家',onenet_id:'7001',type:'34001',online:'1'},"
			+ "floors:[{id:'1',name:'一楼',sort:1},{id:'2',name:'二楼',sort:2}],"
			+ "rooms:[{id:'11',name:'客厅',order:1,floor_id:'1'},{id:'12',name:'卧室',order:2,floor_id:'1'},{id:'21',name:'书房',order:3,floor_id:'2'}],"
			+ "devices:[{id:'9001',room_id:'11',name:'客厅开关',type:'20111',icon:'1',devid:101,status:'1',"
			+ "setting:[{icon:'1001',name:'吊灯',order:'1',ch:'1',status:'0'}]},"
			+ "{id:'9002',room_id:'12',name:'窗帘',type:'20311',icon:'1',devid:102,status:'1',"
			+ "setting:[{icon:'1',name:'窗帘',order:'1',ch:'1',status:'0',level:'0'}]},"
			+ "{id:'9003',room_id:'21',name:'书房开关',type:'20111',icon:'1',devid:103,status:'1',"
			+ "setting:[{icon:'1001',name:'台灯',order:'1',ch:'1',status:'0'}]}],"
			+ "scenes:[{id:'71',icon:'1',name:'回家',is_push:'0',message:'',enable:'1',devid:'31',action:'[]',condition:'[]',condition_type:'0',roomId:'11'},"
			+ "{id:'72',icon:'1',name:'离家',is_push:'0',message:'',enable:'1',devid:'32',action:'[]',condition:'[]',condition_type:'0',roomId:'11'}],"
			+ "scene_shortcuts:[{scene_id:'71',order:'1'}],"
			+ "device_shortcuts:[{device_id:'9001',devid:'101',type:'20111',icon:'1001',name:'吊灯',status:'0',room_name:'客厅',ch:'1'}],"
			+ "weather:{weather:'晴',temperature:'25',wind_direction:'东风',wind_power:'3级',sd:'40%',area:'杭州',quality:'优',pm2_5:'20'}}";

	/** Logs a new account in to the main screen, its master seeded with HOME under the id 6NN. */
	static MainActivity home(String mobile, String nn) {
		registerAccount(mobile, "pw");
		control("seed", "{mobile:'" + mobile + "'," + HOME.substring(1).replace("'601'", "'6" + nn + "'").replace("'7001'", "'7" + nn + "'"));
		return AccountJobsTest.logIn(AccountJobsTest.loginScreen(), mobile, "pw");
	}

	/** What the server answers the logged-in app for this endpoint and master. */
	static String server(Activity a, String endpoint, String master) {
		return SERVER.call(endpoint, com.example.homeiot.utils.PrefUtils.getString(a, "is_user_token", ""), "master_id=" + master);
	}

	static String device(String master, int devid) {
		return control("device", "{master_id:'" + master + "',devid:" + devid + "}");
	}

	@Test
	public void homeShowsMasterWeatherAndShortcuts() {
		MainActivity main = home("13900000001", "01");
		viewWithText(main, "我的家");
		viewWithText(main, "回家");
		viewWithText(main, "吊灯");
		viewWithText(main, "25°C");
		assertEquals("", ((android.widget.TextView) main.findViewById(R.id.tv_masterState)).getText().toString());

		control("seed", "{mobile:'13900000001',master:{master_id:'601'},weather:{weather:'雨',temperature:'18',area:'杭州'}}");
		viewWithText(main, "25°C").performClick();
		viewWithText(main, "18°C");
	}

	@Test
	public void addAndDeleteShortcuts() {
		MainActivity main = home("13900000002", "02");
		tapItem(main, "添加", false);
		com.example.homeiot.fragment.home.AddShortcatScene pick = next(main, com.example.homeiot.fragment.home.AddShortcatScene.class);
		tapItem(pick, "离家", false);
		waitFor("the scene shortcut", pick::isFinishing);
		viewWithText(main, "离家");
		assertTrue(server(main, "get_scene_shortcut", "602").contains("\"scene_id\":\"72\""));

		tapItem(main, "添加", false, 1);
		com.example.homeiot.fragment.home.AddShortcutDeviceKey keys = next(main, com.example.homeiot.fragment.home.AddShortcutDeviceKey.class);
		tapItem(keys, "窗帘", false);
		waitFor("the device shortcut", keys::isFinishing);
		viewWithText(main, "窗帘");
		assertTrue(server(main, "get_device_shortcut", "602").contains("\"device_id\":\"9002\""));

		tapItem(main, "吊灯", true);
		itemOf(viewWithText(main, "吊灯")).findViewById(R.id.iv_x_del).performClick();
		waitFor("the deleted shortcut gone", () -> !shows(main, "吊灯"));
		assertFalse(server(main, "get_device_shortcut", "602").contains("\"device_id\":\"9001\""));
	}

	static String keyState(Activity a, String master, String deviceId) {
		return new com.chinamobile.iot.onenet.db.dao.DeviceKeyDao(a).find(master, deviceId).get(0).getKeyState();
	}

	static boolean greyed(Activity a, String tile) {
		return ((android.widget.ImageView) itemOf(viewWithText(a, tile)).findViewById(R.id.iv_icon)).getColorFilter() != null;
	}

	@Test
	public void runSceneAndToggleKeyFromShortcuts() {
		MainActivity main = home("13900000003", "03");
		tapItem(main, "回家", false);
		waitFor("the trigger", () -> control("triggers", "{master_id:'603'}").contains("\"scene_id\":\"71\""));

		assertTrue(greyed(main, "吊灯"));
		tapItem(main, "吊灯", false);
		waitFor("the key on at the server", () -> device("603", 101).contains("\"status\":\"1\""));
		waitFor("the tile on", () -> !greyed(main, "吊灯"));
		assertEquals("1", keyState(main, "603", "9001"));

		control("set_online", "{master_id:'603',online:'0'}");
		tapItem(main, "吊灯", false);
		waitFor("the refusal", () -> "控制失败!主机已经掉线".equals(toast()));
		assertEquals("1", keyState(main, "603", "9001"));
		viewWithText(main, "离线");
		assertTrue(device("603", 101).contains("\"status\":\"1\""));
	}

	/** Pulls the list down past the refresh height and lets go, as a finger does. */
	static void pull(Activity a) {
		View refreshable = shown(a.getWindow().getDecorView(), R.id.refreshable_view);
		int[] ys = { 100, 130, 300, 500, 500 };
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		for (int i = 0; i < ys.length; i++) {
			MotionEvent e = MotionEvent.obtain(0, i * 20, actions[i], 100, ys[i], 0);
			refreshable.dispatchTouchEvent(e);
			e.recycle();
		}
	}

	/** The shown view with this id (the tabs each hold one with the same id). */
	static View shown(View v, int id) {
		if (!v.isShown()) return null;
		if (v.getId() == id) return v;
		if (v instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
				View f = shown(((android.view.ViewGroup) v).getChildAt(i), id);
				if (f != null) return f;
			}
		}
		return null;
	}

	static MainActivity houseTab(String mobile, String nn) {
		MainActivity main = home(mobile, nn);
		click(main, R.id.rb_house);
		return main;
	}

	@Test
	public void houseShowsRoomsOfTheFloorAndControlsDevices() {
		MainActivity main = houseTab("13900000004", "04");
		viewWithText(main, "客厅");
		viewWithText(main, "卧室");
		viewWithText(main, "窗帘");
		assertFalse(shows(main, "书房"));

		tapItem(main, "窗帘", false);
		android.content.Intent control = nextStarted(main);
		assertEquals(com.example.homeiot.control.ControlZCurtainOnewayActivity.class.getName(), control.getComponent().getClassName());
		assertEquals("9002", control.getStringExtra("deviceId"));
		assertEquals("20311", control.getStringExtra("deviceType"));
		assertEquals("604", control.getStringExtra("MasterIdAtPresent"));
		assertEquals("normal", control.getStringExtra("flag"));

		viewWithText(main, "一楼-楼层").performClick();
		com.example.homeiot.add_device.AreaFloorListActivity floors = next(main, com.example.homeiot.add_device.AreaFloorListActivity.class);
		viewWithText(floors, "二楼");
		itemOf(viewWithText(floors, "二楼")).findViewById(R.id.rl_item).performClick();
		returnResult(floors, main);
		viewWithText(main, "二楼-楼层");
		viewWithText(main, "书房");
		assertFalse(shows(main, "客厅"));

		tapItem(main, "台灯", false);
		waitFor("the key on at the server", () -> device("604", 103).contains("\"status\":\"1\""));
		assertEquals("1", keyState(main, "604", "9003"));

		control("seed", "{mobile:'13900000004',master:{master_id:'604'},devices:[{id:'9004',room_id:'21',name:'新开关',type:'20111',icon:'1',devid:104,status:'1',"
				+ "setting:[{icon:'1001',name:'壁灯',order:'1',ch:'1',status:'0'}]}]}");
		pull(main);
		viewWithText(main, "壁灯");
	}
}
