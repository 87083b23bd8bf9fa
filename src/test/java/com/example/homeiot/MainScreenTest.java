/*
 * Drives the main screen and its three tabs after a full login, against a server seeded with the
 * HOME master through control calls. Each check is made both on screen and with direct server
 * queries. home gives each test its own copy of HOME by rewriting the master and onenet ids, so
 * tests sharing the server do not collide. server, device and keyState read back the server's and
 * the local database's view. pull fakes a finger drag, until and pullUntil wait for the app's
 * refresh broadcast, switchElsewhere sends a command as another client would, and greyed reads a
 * tile's on or off look from its icon's colour filter; other test classes reuse them.
 */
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

	/**
	 * One master with two floors, rooms 11 and 12 on floor 1 and 21 on floor 2, three one-key
	 * devices all off, and scenes 71 and 72 of which only 71 is a shortcut. The key of device 9001
	 * is the one device shortcut. '601' and '7001' must appear only as the master and onenet ids,
	 * since home replaces them by text.
	 */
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
		// substring(1) drops HOME's opening brace so the mobile can lead the same object. For
		// example, nn "03" turns '601' into '603' and '7001' into '7003'.
		control("seed", "{mobile:'" + mobile + "'," + HOME.substring(1).replace("'601'", "'6" + nn + "'").replace("'7001'", "'7" + nn + "'"));
		return AccountJobsTest.logIn(AccountJobsTest.loginScreen(), mobile, "pw");
	}

	/** What the server answers the logged-in app for this endpoint and master. */
	static String server(Activity a, String endpoint, String master) {
		// Uses the token saved at login, so the answer is the one the app itself would get.
		return SERVER.call(endpoint, com.example.homeiot.utils.PrefUtils.getString(a, "is_user_token", ""), "master_id=" + master);
	}

	static String device(String master, int devid) {
		// The server's record of the device with this devid under the master, read to check a
		// key's status.
		return control("device", "{master_id:'" + master + "',devid:" + devid + "}");
	}

	@Test
	public void homeShowsMasterWeatherAndShortcuts() {
		MainActivity main = home("13900000001", "01");
		viewWithText(main, "我的家");
		viewWithText(main, "回家");
		viewWithText(main, "吊灯");
		viewWithText(main, "25°C");
		// With no indoor reading, the field holds only the unit.
		assertEquals("°C", ((android.widget.TextView) main.findViewById(R.id.tv_indoor_temp)).getText().toString()); // no indoor reading
		assertEquals("", ((android.widget.TextView) main.findViewById(R.id.tv_masterState)).getText().toString());

		control("seed", "{mobile:'13900000001',master:{master_id:'601'},weather:{weather:'雨',temperature:'18',area:'杭州'}}");
		// Tapping the temperature fetches the weather again, so the reseeded 18 replaces 25.
		viewWithText(main, "25°C").performClick();
		viewWithText(main, "18°C");

		main.recreate(); // the phone turned: the tabs come back once each
		// Idling the main looper lets the pending recreate finish. MainActivity.instance is then
		// read, because the recreated screen is a new object.
		org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(3, MainActivity.instance.getSupportFragmentManager().getFragments().size());
	}

	@Test
	public void addAndDeleteShortcuts() {
		MainActivity main = home("13900000002", "02");
		tapItem(main, "添加", false);
		com.example.homeiot.fragment.home.AddShortcatScene pick = next(main, com.example.homeiot.fragment.home.AddShortcatScene.class);
		tapItem(pick, "离家", false);
		// The picker finishes only after the shortcut is saved, so the tile and the server's list
		// can be checked right after.
		waitFor("the scene shortcut", pick::isFinishing);
		viewWithText(main, "离家");
		assertTrue(server(main, "get_scene_shortcut", "602").contains("\"scene_id\":\"72\""));

		// With 1 it reaches the "添加" tile that opens the device key picker, not the scene one.
		tapItem(main, "添加", false, 1);
		com.example.homeiot.fragment.home.AddShortcutDeviceKey keys = next(main, com.example.homeiot.fragment.home.AddShortcutDeviceKey.class);
		tapItem(keys, "窗帘", false);
		waitFor("the device shortcut", keys::isFinishing);
		viewWithText(main, "窗帘");
		assertTrue(server(main, "get_device_shortcut", "602").contains("\"device_id\":\"9002\""));

		tapItem(main, "吊灯", true);
		// Tapping with the flag set brings up the delete mark iv_x_del on the tile.
		itemOf(viewWithText(main, "吊灯")).findViewById(R.id.iv_x_del).performClick();
		waitFor("the deleted shortcut gone", () -> !shows(main, "吊灯"));
		assertFalse(server(main, "get_device_shortcut", "602").contains("\"device_id\":\"9001\""));
	}

	@Test
	public void shortcutPickerShowsDimmerAndCurtainLevels() {
		registerAccount("13900000011", "pw");
		// Builds a variant of HOME with the curtain at level 300 and a dimmer 9004 at level 620
		// put first in the devices. The picker should read 62% and 30%, a tenth of each level.
		control("seed", "{mobile:'13900000011'," + HOME.substring(1).replace("'601'", "'611'").replace("'7001'", "'7011'")
				.replace("level:'0'", "level:'300'").replace("devices:[", "devices:[{id:'9004',room_id:'11',name:'调光灯',type:'20211',icon:'1',"
						+ "devid:104,status:'1',setting:[{icon:'1',name:'调光灯',order:'1',ch:'1',status:'1',level:'620'}]},"));
		MainActivity main = AccountJobsTest.logIn(AccountJobsTest.loginScreen(), "13900000011", "pw");
		tapItem(main, "添加", false, 1);
		com.example.homeiot.fragment.home.AddShortcutDeviceKey keys = next(main, com.example.homeiot.fragment.home.AddShortcutDeviceKey.class);
		assertEquals("62%", ((android.widget.TextView) itemOf(viewWithText(keys, "调光灯")).findViewById(R.id.tv_state)).getText().toString());
		assertFalse(greyed(keys, "调光灯"));
		assertEquals("30%", ((android.widget.TextView) itemOf(viewWithText(keys, "窗帘")).findViewById(R.id.tv_state)).getText().toString());
	}

	static String keyState(Activity a, String master, String deviceId) {
		// Reads the key state the app keeps in its local database. get(0) needs at least one row
		// for this master and device.
		return new com.chinamobile.iot.onenet.db.dao.DeviceKeyDao(a).find(master, deviceId).get(0).getKeyState();
	}

	static boolean greyed(Activity a, String tile) {
		// An off key's icon carries a colour filter, so a null filter means the tile is drawn as
		// on.
		return ((android.widget.ImageView) itemOf(viewWithText(a, tile)).findViewById(R.id.iv_icon)).getColorFilter() != null;
	}

	@Test
	public void runSceneAndToggleKeyFromShortcuts() {
		MainActivity main = home("13900000003", "03");
		tapItem(main, "回家", false);
		// Tapping a scene shortcut should make the server record a trigger of scene 71 for master
		// 603.
		waitFor("the trigger", () -> control("triggers", "{master_id:'603'}").contains("\"scene_id\":\"71\""));

		assertTrue(greyed(main, "吊灯"));
		tapItem(main, "吊灯", false);
		waitFor("the key on at the server", () -> device("603", 101).contains("\"status\":\"1\""));
		waitFor("the tile on", () -> !greyed(main, "吊灯"));
		assertEquals("1", keyState(main, "603", "9001"));

		// With the master offline, the tap is refused by a toast, the key stays on both locally
		// and at the server, and the screen reads "离线".
		control("set_online", "{master_id:'603',online:'0'}");
		tapItem(main, "吊灯", false);
		waitFor("the refusal", () -> "控制失败!主机已经掉线".equals(toast()));
		assertEquals("1", keyState(main, "603", "9001"));
		viewWithText(main, "离线");
		assertTrue(device("603", 101).contains("\"status\":\"1\""));
	}

	/** Pulls the shown tab to refresh and waits until the app broadcasts one of these flags, the new data drawn. */
	static void pullUntil(Activity main, String... flags) {
		until(main, () -> pull(main), flags);
	}

	/** Does this, then waits until the app broadcasts one of these flags. */
	static void until(Activity main, Runnable action, String... flags) {
		// A one-element array lets the anonymous receiver set the flag, since a captured local
		// cannot be assigned.
		boolean[] heard = new boolean[1];
		android.content.BroadcastReceiver refresh = new android.content.BroadcastReceiver() {
			@Override
			public void onReceive(android.content.Context context, android.content.Intent intent) {
				// Matches the broadcast's "flag" extra against any of the given flags; other
				// broadcasts on the same action are ignored.
				if (java.util.Arrays.asList(flags).contains(intent.getStringExtra("flag"))) heard[0] = true;
			}
		};
		// Registered before the action runs, so a broadcast sent while it runs is still heard.
		main.getApplication().registerReceiver(refresh, new android.content.IntentFilter("com.example.communication.RECEIVER"));
		action.run();
		waitFor(java.util.Arrays.toString(flags), () -> heard[0]);
		main.getApplication().unregisterReceiver(refresh);
	}

	/** Pulls the list down past the refresh height and lets go, as a finger does. */
	static void pull(Activity a) {
		// Each tab holds a view with this id, so only the visible one is taken.
		View refreshable = shown(a.getWindow().getDecorView(), R.id.refreshable_view);
		// Finger at x 100 going down from y 100 through 130, 300 and 500 and lifting at 500, a
		// 400-pixel drag. The events are 20 ms apart, at times 0, 20, 40, 60 and 80.
		int[] ys = { 100, 130, 300, 500, 500 };
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		for (int i = 0; i < ys.length; i++) {
			MotionEvent e = MotionEvent.obtain(0, i * 20, actions[i], 100, ys[i], 0);
			refreshable.dispatchTouchEvent(e);
			// Each event goes back to the pool once dispatched.
			e.recycle();
		}
	}

	/** The shown view with this id (the tabs each hold one with the same id). */
	static View shown(View v, int id) {
		// A hidden view hides its whole subtree, so the search prunes it. The first visible match,
		// depth first, is returned, and null if there is none.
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
		// Only floor 1's rooms are shown at first, so "书房" on floor 2 is absent.
		assertFalse(shows(main, "书房"));

		tapItem(main, "窗帘", false);
		// Tapping the curtain starts its control screen, with extras for device 9002, type 20311,
		// the current master 604 and mode "normal".
		android.content.Intent control = nextStarted(main);
		assertEquals(com.example.homeiot.control.ControlZCurtainOnewayActivity.class.getName(), control.getComponent().getClassName());
		assertEquals("9002", control.getStringExtra("deviceId"));
		assertEquals("20311", control.getStringExtra("deviceType"));
		assertEquals("604", control.getStringExtra("MasterIdAtPresent"));
		assertEquals("normal", control.getStringExtra("flag"));

		// The floor label opens the floor list, and the chosen floor comes back as a result that
		// switches the rooms shown.
		viewWithText(main, "一楼-楼层").performClick();
		com.example.homeiot.add_device.AreaFloorListActivity floors = next(main, com.example.homeiot.add_device.AreaFloorListActivity.class);
		viewWithText(floors, "二楼");
		itemOf(viewWithText(floors, "二楼")).findViewById(R.id.rl_item).performClick();
		returnResult(floors, main);
		viewWithText(main, "二楼-楼层");
		viewWithText(main, "书房");
		assertFalse(shows(main, "客厅"));

		tapItem(main, "台灯", false);
		// "台灯" is device 9003's key, devid 103, so the server and the local database should both
		// turn it on.
		waitFor("the key on at the server", () -> device("604", 103).contains("\"status\":\"1\""));
		assertEquals("1", keyState(main, "604", "9003"));

		// A new device in room 21 is seeded after the tab was drawn; only the pull's refresh
		// brings it in.
		control("seed", "{mobile:'13900000004',master:{master_id:'604'},devices:[{id:'9004',room_id:'21',name:'新开关',type:'20111',icon:'1',devid:104,status:'1',"
				+ "setting:[{icon:'1001',name:'壁灯',order:'1',ch:'1',status:'0'}]}]}");
		pull(main);
		viewWithText(main, "壁灯");
	}

	@Test
	public void editOrDeleteADeviceFromTheHouseTab() {
		MainActivity main = houseTab("13900000005", "05");
		// Holding the tile opens the edit or delete choice; editing starts the curtain editor in
		// "update" mode for 9002.
		tapItem(main, "窗帘", true);
		com.example.homeiot.fragment.house.UpdataDelDialog choose = next(main, com.example.homeiot.fragment.house.UpdataDelDialog.class);
		clickText(choose, "编辑设备");
		android.content.Intent edit = nextStarted(choose);
		assertEquals(com.example.homeiot.add_zigbee_device.AddZigbeeCurtainActivity.class.getName(), edit.getComponent().getClassName());
		assertEquals("update", edit.getStringExtra("flag"));
		assertEquals("9002", edit.getStringExtra("deviceId"));

		tapItem(main, "窗帘", true);
		choose = next(main, com.example.homeiot.fragment.house.UpdataDelDialog.class);
		clickText(choose, "删除设备");
		com.example.homeiot.fragment.house.DelDeviceDialog confirm = next(choose, com.example.homeiot.fragment.house.DelDeviceDialog.class);
		clickText(confirm, "确定");
		// The confirm dialog closes only after the sync, and then the tile and the server's device
		// 9002 are both gone.
		waitFor("the dialog closed after the sync", confirm::isFinishing);
		waitFor("the device gone from the tab", () -> !shows(main, "窗帘"));
		assertFalse(server(main, "get_devices", "605").contains("\"9002\""));
	}

	@Test
	public void switchToAnotherMaster() {
		MainActivity main = home("13900000006", "06");
		// A second master, 616, is seeded for the same account with its own floor, room and
		// device.
		control("seed", "{mobile:'13900000006',master:{master_id:'616',master_name:'办公室',onenet_id:'7016'},"
				+ "floors:[{id:'3',name:'一层',sort:1}],rooms:[{id:'31',name:'办公区',order:1,floor_id:'3'}],"
				+ "devices:[{id:'9101',room_id:'31',name:'办公开关',type:'20111',icon:'1',devid:201,status:'1',"
				+ "setting:[{icon:'1001',name:'办公灯',order:'1',ch:'1',status:'0'}]}]}");
		viewWithText(main, "我的家").performClick();
		com.example.homeiot.fragment.home.MasterListdialog masters = next(main, com.example.homeiot.fragment.home.MasterListdialog.class);
		((View) viewWithText(masters, "办公室").getParent().getParent()).findViewById(R.id.ll_changeMaster).performClick();
		// Switching starts a new main screen, closes the old one and stores 616 as the current
		// master in preferences.
		MainActivity switched = next(masters, MainActivity.class);
		waitFor("the old main screen closed", main::isFinishing);
		viewWithText(switched, "办公室");
		assertEquals("616", com.example.homeiot.utils.PrefUtils.getString(switched, "is_masterid_atpresent", ""));
		click(switched, R.id.rb_house);
		viewWithText(switched, "办公灯");
		assertFalse(shows(switched, "吊灯"));
	}

	@Test
	public void shareTheMasterAsQrCode() throws Exception {
		MainActivity main = home("13900000007", "07");
		main.findViewById(R.id.iV_add_device_home).performClick();
		com.example.homeiot.fragment.home.AddMainDialogActivity menu = next(main, com.example.homeiot.fragment.home.AddMainDialogActivity.class);
		clickText(menu, "分享主机");
		com.example.homeiot.fragment.home.ShareDialogActivity share = next(menu, com.example.homeiot.fragment.home.ShareDialogActivity.class);
		android.widget.ImageView qr = (android.widget.ImageView) share.findViewById(R.id.iv_qrcode);
		waitFor("the QR code", () -> qr.getDrawable() != null);
		// The bitmap's pixels are decoded with ZXing. The PURE_BARCODE hint tells the reader that
		// the image holds only the code.
		android.graphics.Bitmap bitmap = ((android.graphics.drawable.BitmapDrawable) qr.getDrawable()).getBitmap();
		int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
		bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
		String text = new com.google.zxing.qrcode.QRCodeReader().decode(new com.google.zxing.BinaryBitmap(new com.google.zxing.common.HybridBinarizer(
				new com.google.zxing.RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels))), java.util.Map.of(com.google.zxing.DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText();
		assertTrue(text, text.startsWith("http://www.vendor.example/?key="));
		assertTrue(text, text.endsWith("&account=13900000007"));
		// The key is the text between the first "=" and the first "&". For example,
		// "?key=K&account=…" gives "K", which the server must resolve to master 607.
		assertTrue(control("share_key", "{key:'" + text.substring(text.indexOf("=") + 1, text.indexOf("&")) + "'}").contains("607"));
	}

	@Test
	public void masterLedColourBrightnessAndBlink() {
		registerAccount("13900000008", "pw");
		// A master of type 34002 with no devices, whose main screen offers "灯光控制".
		control("seed", "{mobile:'13900000008',master:{master_id:'608',master_name:'灯光网关',type:'34002'}}");
		MainActivity main = AccountJobsTest.logIn(AccountJobsTest.loginScreen(), "13900000008", "pw");
		viewWithText(main, "灯光控制").performClick();
		com.example.homeiot.fragment.home.MasterControlActivity led = next(main, com.example.homeiot.fragment.home.MasterControlActivity.class);
		clickText(led, "红");
		// Red is sent as rgb 16711680, which is 0xFF0000.
		waitFor("the colour at the server", () -> control("master", "{master_id:'608'}").contains("\"rgb\":16711680"));

		android.widget.SeekBar bar = (android.widget.SeekBar) led.findViewById(R.id.seekBar1);
		// The touch lands at 80% of the track between the paddings. For example, width 500 with
		// paddings of 20 gives 20 + 460 × 0.8 = 388, and the server should then hold level 800.
		float x = bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) * 0.8f;
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP }) {
			MotionEvent e = MotionEvent.obtain(0, 10, action, x, bar.getHeight() / 2f, 0);
			bar.dispatchTouchEvent(e);
			e.recycle();
		}
		waitFor("the brightness at the server", () -> control("master", "{master_id:'608'}").contains("\"level\":800"));

		clickText(led, "慢闪");
		waitFor("the blink mode at the server", () -> control("master", "{master_id:'608'}").contains("\"blink_interval\":800"));
	}

	/** Another phone of the same account switches the key: the server pushes the gateway's report. */
	static void switchElsewhere(Activity a, String master, int devid, int value) {
		// Sends, as the same account, an edit of channel 1 of this devid to the value. The server
		// then pushes the gateway's report back to the app.
		SERVER.call("zigbeeCMDs", com.example.homeiot.utils.PrefUtils.getString(a, "is_user_token", ""), "master_id=" + master
				+ "&cmd={\"cmd\":\"edit\",\"type\":20111,\"devid\":" + devid + ",\"value\":" + value + ",\"ch\":1}&device_type=20111");
	}

	@Test
	public void pushedStateReportUpdatesHomeAndHouseTiles() {
		MainActivity main = home("13900000009", "09");
		assertTrue(greyed(main, "吊灯"));
		switchElsewhere(main, "609", 101, 1);
		waitFor("the home tile on", () -> !greyed(main, "吊灯"));
		click(main, R.id.rb_house);
		// The house tab reads the already pushed state when shown, and later pushes reach it as
		// well.
		assertFalse(greyed(main, "吊灯"));
		switchElsewhere(main, "609", 101, 0);
		waitFor("the house tile off", () -> greyed(main, "吊灯"));
	}

	@Test
	public void settingsTabStartsTheSettingsScreens() {
		MainActivity main = home("13900000010", "10");
		click(main, R.id.rb_settings);
		tapItem(main, "区域管理", false);
		// "区域管理" on the settings tab starts the floor manager screen.
		assertEquals(com.example.homeiot.settings.FloorManagerActivity.class.getName(), nextStarted(main).getComponent().getClassName());
	}
}
