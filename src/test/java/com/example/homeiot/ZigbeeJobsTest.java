/*
 * Covers adding, editing and removing Zigbee devices. homeWith logs in and tells the server which
 * devices the gateway can see; search walks the add menu to the search screen. Each add goes
 * through pick, name, room and save. save waits for the screen to close and for the app's refresh
 * broadcast. The checks read the server's stored devices (devices) and what the house tab shows.
 * Each test uses its own mobile number and master suffix.
 */
package com.example.homeiot;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.example.homeiot.add_device.AddDevicesList;
import com.example.homeiot.add_device.AreaListActivity;
import com.example.homeiot.add_device.DialogOneBtnActivity;
import com.example.homeiot.add_device.NameDialogActivity;
import com.example.homeiot.add_zigbee_device.AddSearchZigbeeDevices;
import com.example.homeiot.fragment.home.AddMainDialogActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The Zigbee jobs, from the home tab's add menu, with devices in the stand-in gateway's range. */
@RunWith(RobolectricTestRunner.class)
public class ZigbeeJobsTest extends AppTestBase {

	/** Logs in to a master 6NN (seeded as the main-screen tests seed it) with these devices in its range. */
	static MainActivity homeWith(String mobile, String nn, String devicesInRange) {
		MainActivity main = MainScreenTest.home(mobile, nn);
		// devicesInRange is a comma-separated list of object literals placed inside the brackets,
		// such as "{type:'20111',mac:'A001'}".
		control("in_range", "{master_id:'6" + nn + "',devices:[" + devicesInRange + "]}");
		return main;
	}

	static AddSearchZigbeeDevices search(MainActivity main) {
		// The path to the search screen: home add icon, then "添加设备" in the menu, then the
		// "搜索ZigBee设备" row of the device list.
		main.findViewById(R.id.iV_add_device_home).performClick();
		AddMainDialogActivity menu = next(main, AddMainDialogActivity.class);
		clickText(menu, "添加设备");
		AddDevicesList list = next(menu, AddDevicesList.class);
		tapItem(list, "搜索ZigBee设备", false);
		return next(list, AddSearchZigbeeDevices.class);
	}

	/** Taps the row or key that shows this text, as a finger does. */
	static void tap(Activity screen, String text) {
		View v = viewWithText(screen, text);
		while (!v.isClickable()) v = (View) v.getParent();
		v.performClick();
		// Idling the main looper runs the work the click posted, such as starting the next screen,
		// before the caller looks for it.
		org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	/** Types a name into the name dialog that this row opens. */
	static void name(Activity screen, String row, String name) {
		tap(screen, row);
		NameDialogActivity dialog = next(screen, NameDialogActivity.class);
		type(dialog, R.id.ed_name, name);
		clickText(dialog, "确定");
		returnResult(dialog, screen);
	}

	static void room(Activity screen, String room) {
		// Picks the room by label in the area list and hands the list's result back to the screen.
		tap(screen, "所属房间");
		AreaListActivity rooms = next(screen, AreaListActivity.class);
		tapItem(rooms, room, false);
		returnResult(rooms, screen);
	}

	/** Saves the add or edit screen, confirming the success dialog where the screen shows one, and waits for the device list's refresh. */
	static void save(Activity screen) {
		// A one-element array lets the receiver set the flag; only broadcasts whose "flag" extra
		// equals "EditDevice-MainHomeFragment-s" count as the refresh.
		boolean[] refreshed = new boolean[1];
		android.content.BroadcastReceiver refresh = new android.content.BroadcastReceiver() {
			@Override
			public void onReceive(android.content.Context context, Intent intent) {
				if ("EditDevice-MainHomeFragment-s".equals(intent.getStringExtra("flag"))) refreshed[0] = true;
			}
		};
		// The receiver is registered before save is pressed, so a refresh broadcast sent during
		// the save is not missed.
		org.robolectric.RuntimeEnvironment.getApplication().registerReceiver(refresh, new android.content.IntentFilter("com.example.communication.RECEIVER"));
		clickText(screen, "保存");
		Intent[] started = new Intent[1];
		// Either the screen finishes on its own, or it starts another screen, which is taken to be
		// the one-button success dialog. The lambda keeps that intent.
		waitFor("the screen saved", 15, () -> screen.isFinishing() || (started[0] = nextStarted(screen)) != null);
		if (started[0] != null) {
			// The dialog is built from the captured intent and confirmed; the screen is expected
			// to close only after the result comes back.
			DialogOneBtnActivity done = open(DialogOneBtnActivity.class, started[0]);
			clickText(done, "确定");
			returnResult(done, screen);
			waitFor("the screen closed", screen::isFinishing);
		}
		waitFor("the device list refreshed", () -> refreshed[0]);
		org.robolectric.RuntimeEnvironment.getApplication().unregisterReceiver(refresh);
	}

	/** Opens the add screen of the found device shown under this name. */
	static <T extends Activity> T pick(AddSearchZigbeeDevices search, String found, Class<T> screen) {
		// The item's icon is tapped, not its label, to open the add screen.
		itemOf(viewWithText(search, found)).findViewById(R.id.iv_icon).performClick();
		return next(search, screen);
	}

	static String devices(Activity a, String master) {
		return MainScreenTest.server(a, "get_devices", master);
	}

	@Test
	public void searchListsTheDevicesInRangeByType() {
		MainActivity main = homeWith("13600000001", "71", "{type:'20111',mac:'A001'},{type:'25111',mac:'A002'},{type:'20311',mac:'A003'}");
		AddSearchZigbeeDevices search = search(main);
		viewWithText(search, "一键开关");
		viewWithText(search, "门磁");
		viewWithText(search, "单轨窗帘");
		// Opening the search screen is expected to turn permit_join on for master 671.
		assertTrue(control("in_range", "{master_id:'671'}").contains("\"permit_join\":true"));
	}

	/**
	 * The key rows in key order; addSwitch can name at most four keys, and a fifth name would run
	 * past the array.
	 */
	static final int[] KEYS = { R.id.ly_twokey1, R.id.ly_twokey2, R.id.ly_threekey1, R.id.ly_threekey2 };

	/** Adds the found switch with a name, a name for each key (tapped first) and a room. */
	static void addSwitch(AddSearchZigbeeDevices search, String found, Class<? extends Activity> screen, String name, String... keys) {
		Activity add = pick(search, found, screen);
		name(add, "设备名称", name);
		for (int i = 0; i < keys.length; i++) {
			// Each key row is tapped first, so the "按键名称" row that follows names that key.
			click(add, KEYS[i]);
			name(add, "按键名称", keys[i]);
		}
		room(add, "卧室");
		save(add);
		// The add screen's result goes back to the search list, so the next switch can be picked
		// from it.
		returnResult(add, search);
	}

	@Test
	public void addSwitchesWithKeyNamesInARoom() {
		MainActivity main = homeWith("13600000002", "72", "{type:'20111',mac:'B001'},{type:'20121',mac:'B002'},{type:'20131',mac:'B003'},{type:'20141',mac:'B004'}");
		AddSearchZigbeeDevices search = search(main);
		addSwitch(search, "一键开关", com.example.homeiot.add_zigbee_device.AddZigbeeSwitchOneKeyActivity.class, "走廊开关", "走廊灯");
		addSwitch(search, "二键开关", com.example.homeiot.add_zigbee_device.AddZigbeeSwitchTwoKeyActivity.class, "床头开关", "左灯", "右灯");
		addSwitch(search, "三键开关", com.example.homeiot.add_zigbee_device.AddZigbeeSwitchThreeKeyActivity.class, "三联开关", "主灯", "灯带", "射灯+筒灯");
		addSwitch(search, "四键开关", com.example.homeiot.add_zigbee_device.AddZigbeeSwitchFourKeyActivity.class, "四联开关", "甲", "乙", "丙", "丁");
		String stored = devices(main, "672");
		for (String name : new String[] { "走廊开关", "走廊灯", "床头开关", "左灯", "右灯", "三联开关", "射灯+筒灯", "四联开关", "丁" }) {
			assertTrue(name + " in " + stored, stored.contains("\"name\":\"" + name + "\""));
		}
		click(main, R.id.rb_house);
		// The key names have to appear as tiles on the house tab, not only in the stored text.
		for (String key : new String[] { "走廊灯", "左灯", "右灯", "主灯", "灯带", "射灯+筒灯", "甲", "丁" }) viewWithText(main, key);
	}

	/** Adds the found device with a name and a room. */
	static void addDevice(AddSearchZigbeeDevices search, String found, Class<? extends Activity> screen, String name, String room) {
		Activity add = pick(search, found, screen);
		name(add, "设备名称", name);
		room(add, room);
		save(add);
		returnResult(add, search);
	}

	@Test
	public void addDimmerCurtainColourLightAndOthersInARoom() {
		// Eight devices in range; "门磁" and "红外感应" both open AddZigbeeSensorActivity.
		MainActivity main = homeWith("13600000003", "73", "{type:'20211',mac:'C001'},{type:'20311',mac:'C002'},{type:'20711',mac:'C003'},"
				+ "{type:'25111',mac:'C004'},{type:'21111',mac:'C005'},{type:'22111',mac:'C006'},{type:'25911',mac:'C007'},{type:'25211',mac:'C008'}");
		AddSearchZigbeeDevices search = search(main);
		addDevice(search, "调光开关", com.example.homeiot.add_zigbee_device.AddZigbeeDimmerActivity.class, "书房调光", "书房");
		addDevice(search, "单轨窗帘", com.example.homeiot.add_zigbee_device.AddZigbeeCurtainActivity.class, "书房窗帘", "书房");
		addDevice(search, "灯带", com.example.homeiot.add_zigbee_device.AddZigbeeColourActivity.class, "书房彩灯", "书房");
		addDevice(search, "门磁", com.example.homeiot.add_zigbee_device.AddZigbeeSensorActivity.class, "大门门磁", "客厅");
		addDevice(search, "智能1键", com.example.homeiot.add_zigbee_device.AddZigbeeSmartActivity.class, "智能一号", "客厅");
		addDevice(search, "万能遥控器", com.example.homeiot.add_zigbee_device.AddZigbeeTransmitActivity.class, "客厅遥控", "客厅");
		addDevice(search, "门锁", com.example.homeiot.add_zigbee_device.AddZigbeeDoorLockActivity.class, "入户门锁", "客厅");
		addDevice(search, "红外感应", com.example.homeiot.add_zigbee_device.AddZigbeeSensorActivity.class, "走廊感应", "客厅");
		String stored = devices(main, "673");
		for (String name : new String[] { "书房调光", "书房窗帘", "书房彩灯", "大门门磁", "智能一号", "客厅遥控", "入户门锁", "走廊感应" }) {
			assertTrue(name + " in " + stored, stored.contains("\"name\":\"" + name + "\""));
		}
		click(main, R.id.rb_house);
		// Before any event, the sensor tile's state text is empty.
		assertEquals("nobody seen yet", "", ((android.widget.TextView) itemOf(viewWithText(main, "走廊感应")).findViewById(R.id.tv_state)).getText().toString());
		// The id is the first "id" field after the name 走廊感应 (the lazy .*? stops there); the event
		// reports ch 1 with value 1.
		String seen = control("sensor_event", "{master_id:'673',device_id:'" + stored.replaceAll(".*\"name\":\"走廊感应\".*?\"id\":\"(\\d+)\".*", "$1") + "',ch:'1',value:'1'}");
		MainScreenTest.pull(main);
		// The expected time comes from the event's own data.time, formatted as HH:mm by the app's
		// helper, so the check follows the server's time rather than the test clock.
		String now = com.example.homeiot.utils.getTime.timestampToDatatime(com.google.gson.JsonParser.parseString(seen).getAsJsonObject().getAsJsonObject("data").get("time").getAsLong(), "HH:mm");
		waitFor("someone seen now", () -> texts(main).contains(now + " 有人"));
	}

	/** The house tab's edit screen of the device whose tile shows this text. */
	static <T extends Activity> T edit(MainActivity main, String tile, Class<T> screen) {
		// The flagged tap opens the house tab's edit-or-delete chooser; "编辑设备" then opens the
		// given edit screen.
		tapItem(main, tile, true);
		com.example.homeiot.fragment.house.UpdataDelDialog choose = next(main, com.example.homeiot.fragment.house.UpdataDelDialog.class);
		clickText(choose, "编辑设备");
		return next(choose, screen);
	}

	/**
	 * Adds devices 9005 to 9007 (devids 105 to 107): a dimmer at status 1 and level 620, a lock
	 * and a door sensor. The text starts with a comma and ends with the "]" that closes the device
	 * array.
	 */
	static final String MORE = ",{id:'9005',room_id:'11',name:'调光灯',type:'20211',icon:'1',devid:105,status:'1',"
			+ "setting:[{icon:'1',name:'调光灯',order:'1',ch:'1',status:'1',level:'620'}]},"
			+ "{id:'9006',room_id:'11',name:'入户门锁',type:'25911',icon:'25911',devid:106,status:'1',setting:[]},"
			+ "{id:'9007',room_id:'12',name:'阳台门磁',type:'25111',icon:'25111',devid:107,status:'1',setting:[{icon:'25111',name:'阳台门磁',order:'1',ch:'1',status:'0'}]}]";

	@Test
	public void renameDevicesAndKeysAndMoveThemFromTheHouseTab() {
		registerAccount("13600000004", "pw");
		// Master 674 and gateway 7074. The seeded level:'0' is raised to 700, the value the final
		// checks expect the curtain to keep after its edit.
		control("seed", "{mobile:'13600000004'," + MainScreenTest.HOME.substring(1).replace("'601'", "'674'").replace("'7001'", "'7074'")
				.replace("level:'0'", "level:'700'").replace("}],scenes", "}" + MORE + ",scenes"));
		MainActivity main = AccountJobsTest.logIn(AccountJobsTest.loginScreen(), "13600000004", "pw");
		click(main, R.id.rb_house);

		com.example.homeiot.add_zigbee_device.AddZigbeeSwitchOneKeyActivity one = edit(main, "吊灯", com.example.homeiot.add_zigbee_device.AddZigbeeSwitchOneKeyActivity.class);
		name(one, "设备名称", "客厅总开关");
		name(one, "按键名称", "主灯");
		room(one, "卧室");
		save(one);
		com.example.homeiot.add_zigbee_device.AddZigbeeDoorLockActivity lock = edit(main, "入户门锁", com.example.homeiot.add_zigbee_device.AddZigbeeDoorLockActivity.class);
		name(lock, "设备名称", "大门锁");
		save(lock);
		com.example.homeiot.add_zigbee_device.AddZigbeeSensorActivity sensor = edit(main, "阳台门磁", com.example.homeiot.add_zigbee_device.AddZigbeeSensorActivity.class);
		name(sensor, "设备名称", "后门门磁");
		room(sensor, "客厅");
		save(sensor);
		com.example.homeiot.add_zigbee_device.AddZigbeeDimmerActivity dimmer = edit(main, "调光灯", com.example.homeiot.add_zigbee_device.AddZigbeeDimmerActivity.class);
		name(dimmer, "设备名称", "餐厅调光");
		// Tapping this row turns the dimmer off, and a second tap turns it on again at its stored
		// level of 620.
		click(dimmer, R.id.ly_twokey2);
		ControlJobsTest.waitForDevice("the dimmer off", "74", 105, "\"status\":\"0\"");
		click(dimmer, R.id.ly_twokey2);
		ControlJobsTest.waitForDevice("the dimmer on at its brightness", "74", 105, "\"status\":\"1\",\"level\":\"620\"");
		answered();
		// With the master offline, moving the slider is expected to give a toast starting "zigbee
		// CMD失败". The master comes back online before save, so the save can go through.
		control("set_online", "{master_id:'674',online:'0'}");
		ControlJobsTest.slide(dimmer, R.id.seekBar1, 62);
		waitFor("the refusal", () -> String.valueOf(toast()).startsWith("zigbee CMD失败"));
		control("set_online", "{master_id:'674',online:'1'}");
		save(dimmer);
		com.example.homeiot.add_zigbee_device.AddZigbeeCurtainActivity curtain = edit(main, "窗帘", com.example.homeiot.add_zigbee_device.AddZigbeeCurtainActivity.class);
		name(curtain, "设备名称", "卧室窗帘");
		save(curtain);

		String stored = devices(main, "674");
		for (String name : new String[] { "客厅总开关", "主灯", "大门锁", "后门门磁", "餐厅调光", "卧室窗帘" }) {
			assertTrue(name + " in " + stored, stored.contains("\"name\":\"" + name + "\""));
		}
		// The switch 9001 is expected in room 12 and the sensor 9007 in room 11 after the room
		// edits.
		assertTrue(stored, stored.contains("\"id\":\"9001\",\"room_id\":\"12\"") && stored.contains("\"id\":\"9007\",\"room_id\":\"11\""));
		assertTrue("the switch keeps its icon: " + stored, stored.contains("\"name\":\"客厅总开关\",\"type\":\"20111\",\"icon\":\"1\""));
		// After the edit, the server keeps status and level as plain numbers, not quoted strings.
		assertTrue("the dimmer keeps its brightness and state: " + stored, stored.contains("\"status\":1,\"level\":620"));
		assertTrue("the curtain keeps its level: " + stored, stored.contains("\"level\":700"));
		waitFor("the house tab refreshed", () -> shows(main, "主灯") && shows(main, "后门门磁"));
	}

	@Test
	public void removeAFoundDeviceFromTheNetworkAndStopSearching() {
		MainActivity main = homeWith("13600000005", "75", "{type:'20111',mac:'E001'},{type:'25111',mac:'E002'}");
		AddSearchZigbeeDevices search = search(main);
		// A long press on the found device's icon opens the confirmation that removes it from the
		// network.
		itemOf(viewWithText(search, "门磁")).findViewById(R.id.iv_icon).performLongClick();
		com.example.homeiot.lock.LockUserManageDelActivity confirm = next(search, com.example.homeiot.lock.LockUserManageDelActivity.class);
		clickText(confirm, "确定");
		returnResult(confirm, search);
		waitFor("the device left", () -> org.robolectric.shadows.ShadowToast.showedToast("等待退出网络中..."));
		assertFalse(control("in_range", "{master_id:'675'}").contains("E002"));
		// After the removal, a manual search must list the switch but not the door sensor.
		click(search, R.id.gv_add_zigbee);
		clickText(search, "手动搜索");
		waitFor("the list without it", 15, () -> shows(search, "一键开关") && !shows(search, "门磁"));

		clickText(search, "返回");
		// Leaving the search screen with "返回" is expected to turn permit_join off.
		waitFor("permit-join closed", () -> control("in_range", "{master_id:'675'}").contains("\"permit_join\":false"));
	}

	@Test
	public void anEmptyNameIsRefused() {
		MainActivity main = homeWith("13600000006", "76", "{type:'20111',mac:'F001'}");
		AddSearchZigbeeDevices search = search(main);
		Activity one = pick(search, "一键开关", com.example.homeiot.add_zigbee_device.AddZigbeeSwitchOneKeyActivity.class);
		tap(one, "设备名称");
		NameDialogActivity dialog = next(one, NameDialogActivity.class);
		// A name of only spaces counts as empty; the dialog shows "不能为空！" and stays open.
		type(dialog, R.id.ed_name, "  ");
		clickText(dialog, "确定");
		assertTrue(org.robolectric.shadows.ShadowToast.showedToast("不能为空！"));
		assertFalse(dialog.isFinishing());
	}
}
