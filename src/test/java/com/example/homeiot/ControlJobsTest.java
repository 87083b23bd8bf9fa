/*
 * Drives the device control screens against the test server and checks what each gesture stores in
 * the server's record of the device. The devices are a dimmer, a curtain, a colour light, a
 * warm/cool lamp, a manipulator, single and central thermostats, infrared remotes for a TV,
 * projector and air conditioner, and a door sensor's history with a temperature chart. homeWith
 * and logIn seed master 6NN with the main-screen home plus the given device JSON and log in. open
 * taps a tile and opens the screen it starts. waitForDevice polls the record until every fragment
 * appears, since commands reach the server asynchronously. Two tests also take the gateway offline
 * to check the refusal and what the screen keeps.
 */
package com.example.homeiot;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import com.example.homeiot.centralizedControlTemp.CentTempMainActivity;
import com.example.homeiot.centralizedControlTemp.ControlCentTemp;
import com.example.homeiot.centralizedControlTemp.UpdateCentTempSonActivity;
import com.example.homeiot.control.ControlInAir;
import com.example.homeiot.control.ControlInTV;
import com.example.homeiot.control.ControlInTVnumber;
import com.example.homeiot.control.ControlInProjector;
import com.example.homeiot.control.ControlTemp;
import com.example.homeiot.control.ControlZColourActivity;
import com.example.homeiot.control.ControlZCurtainOnewayActivity;
import com.example.homeiot.control.ControlZDimmerOnewayActivity;
import com.example.homeiot.control.ControlZMechanicalActivity;
import com.example.homeiot.control.ControlZRarmCoolActivity;
import com.example.homeiot.control.RFsensorDataList;
import com.example.homeiot.control.TempModelDialogActivity;
import com.example.homeiot.control.TempTempDialogActivity;
import com.example.homeiot.control.TempWindPowerDialogActivity;
import com.example.homeiot.infrared.TransmitMainActivity;
import com.example.homeiot.mpchart.TempHumDataList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The live control jobs, from the house tab, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class ControlJobsTest extends AppTestBase {

	/** Logs in to master 6NN, the main-screen home plus these devices, and shows the house tab. */
	static MainActivity homeWith(String mobile, String nn, String devices) {
		MainActivity main = logIn(mobile, nn, devices);
		click(main, R.id.rb_house);
		return main;
	}

	static MainActivity logIn(String mobile, String nn, String devices) {
		registerAccount(mobile, "pw");
		// The devices string is spliced in as "}," + devices before "],scenes". It must therefore
		// be one or more comma-separated JSON objects without brackets. For example, nn "101"
		// makes masters 6101 and 7101.
		control("seed", "{mobile:'" + mobile + "'," + MainScreenTest.HOME.substring(1).replace("'601'", "'6" + nn + "'")
				.replace("'7001'", "'7" + nn + "'").replace("}],scenes", "}," + devices + "],scenes"));
		return AccountJobsTest.logIn(AccountJobsTest.loginScreen(), mobile, "pw");
	}

	/** Scrolls the home tab down to its device shortcuts and taps this one (a later redraw of the tab may scroll it away again). */
	static void shortcut(MainActivity main, String name) {
		// Each pass of the wait scrolls el_home to row 3 and clicks the first shown match,
		// returning false until the name is visible. Repeating the scroll covers a redraw that
		// moved the list back.
		waitFor(name + " tapped", () -> {
			((android.widget.ListView) main.findViewById(R.id.el_home)).setSelection(3);
			java.util.List<android.view.View> found = new java.util.ArrayList<android.view.View>();
			find(main.getWindow().getDecorView(), name, found);
			if (found.isEmpty()) return false;
			android.view.View item = itemOf(found.get(0));
			android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) item.getParent();
			// The item id is passed as 0 rather than read from the adapter.
			list.performItemClick(item, list.getPositionForView(item), 0);
			return true;
		});
	}

	static <T extends Activity> T open(Activity from, String tile, Class<T> screen) {
		tapItem(from, tile, false);
		return next(from, screen);
	}

	static void leave(Activity screen) {
		clickText(screen, "返回");
		// Destroying the finished screens right away also checks that the screen unregistered its
		// receivers.
		destroyFinished();
	}

	/** Drags the seek bar to this position and lets go. */
	static void slide(Activity a, int id, int progress) {
		SeekBar bar = a.findViewById(id);
		// setProgress alone does not signal a finger lifting, so the listener's
		// onStopTrackingTouch is called directly, as a release would.
		bar.setProgress(progress);
		shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A finger down at (x, y0), moved to y1 (and x1), and lifted, in the view's raw coordinates. */
	static void drag(View v, float x0, float y0, float x1, float y1) {
		long t = SystemClock.uptimeMillis();
		// DOWN, MOVE and UP are dispatched 50 ms apart. The MOVE and the UP both land at (x1, y1).
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x1, y1, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x1, y1, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String device(String nn, int devid) {
		return MainScreenTest.device("6" + nn, devid);
	}

	static void waitForDevice(String what, String nn, int devid, String... parts) {
		waitFor(what, () -> {
			String d = device(nn, devid);
			// The record must contain every part. With no parts given, the condition holds at
			// once.
			for (String part : parts) if (!d.contains(part)) return false;
			return true;
		});
	}

	/**
	 * The dimmer starts off, with level 620.
	 */
	static final String DIMMER = "{id:'9005',room_id:'11',name:'调光灯',type:'20211',icon:'1',devid:105,status:'1',"
			+ "setting:[{icon:'1',name:'调光灯',order:'1',ch:'1',status:'0',level:'620'}]}";

	@Test
	public void switchAndDimALightThatReopensAsLeft() {
		MainActivity main = homeWith("13300000001", "101", DIMMER);
		ControlZDimmerOnewayActivity dimmer = open(main, "调光灯", ControlZDimmerOnewayActivity.class);
		click(dimmer, R.id.ly_twokey2);
		// Switching on keeps the stored level of 620.
		waitForDevice("the light on", "101", 105, "\"status\":\"1\",\"level\":\"620\"");
		// The seek position times 10 gives the stored level, so 73 becomes 730.
		slide(dimmer, R.id.seekBar1, 73);
		waitForDevice("the new level", "101", 105, "\"level\":\"730\"");
		answered(); // the app has its reply
		control("set_online", "{master_id:'6101',online:'0'}");
		slide(dimmer, R.id.seekBar1, 30);
		// String.valueOf turns a missing toast into the text "null", so the wait keeps polling
		// instead of throwing.
		waitFor("the refusal", () -> String.valueOf(toast()).startsWith("zigbee CMD失败"));
		// The bar springs back to 73, the level the gateway last accepted, not the 30 that was
		// refused.
		assertEquals("the level the gateway took", 73, ((SeekBar) dimmer.findViewById(R.id.seekBar1)).getProgress());
		leave(dimmer);
		ControlZDimmerOnewayActivity again = open(main, "调光灯", ControlZDimmerOnewayActivity.class);
		// Reopening the screen restores level 73 from the stored 730.
		assertEquals(73, ((SeekBar) again.findViewById(R.id.seekBar1)).getProgress());
		assertFalse(shows(again, "已关闭")); // 已开启, or the level once the gateway's report arrives
	}

	@Test
	public void openStopCloseAndDragACurtain() throws InterruptedException {
		MainActivity main = homeWith("13300000002", "102", DIMMER);
		// The 窗帘 tile comes from the main-screen home seed, as devid 102.
		ControlZCurtainOnewayActivity curtain = open(main, "窗帘", ControlZCurtainOnewayActivity.class);
		Thread.sleep(400); // the panels take their places 300 ms after the screen shows
		shadowOf(Looper.getMainLooper()).idle();
		// A drag on iv_main from x 150 to x 38 sets the curtain to level 500 and status 1.
		drag(curtain.findViewById(R.id.iv_main), 150, 100, 38, 100);
		waitForDevice("half open", "102", 102, "\"status\":\"1\",\"level\":\"500\"");
		ZigbeeJobsTest.tap(curtain, "打开");
		waitForDevice("open", "102", 102, "\"level\":\"1000\"");
		ZigbeeJobsTest.tap(curtain, "停止");
		// Stopping records status 0 and leaves the level as it was.
		waitForDevice("stopped", "102", 102, "\"status\":\"0\"");
		ZigbeeJobsTest.tap(curtain, "关闭");
		waitForDevice("closed", "102", 102, "\"status\":\"1\",\"level\":\"0\"");
	}

	@Test
	public void colourBrightnessPresetAndModeOfAColourLight() {
		MainActivity main = homeWith("13300000003", "103", "{id:'9011',room_id:'11',name:'彩灯',type:'20711',icon:'20711',devid:111,status:'1',"
				+ "setting:[{icon:'20711',name:'彩灯',order:'1',ch:'1',status:'0',level:'500',rgb:'16777215',x:'0',y:'0'}]}");
		ControlZColourActivity colour = open(main, "彩灯", ControlZColourActivity.class);
		View wheel = colour.findViewById(R.id.color_picker_view);
		// A press with no movement, 60 px left of the wheel's centre, picks rgb 65535, which the
		// test calls cyan.
		drag(wheel, wheel.getWidth() / 2f - 60, wheel.getHeight() / 2f, wheel.getWidth() / 2f - 60, wheel.getHeight() / 2f);
		waitForDevice("cyan", "103", 111, "\"rgb\":\"65535\"");
		clickText(colour, "红色");
		waitForDevice("red", "103", 111, "\"rgb\":\"16711680\"");
		slide(colour, R.id.seekBar1, 40);
		// Here too the seek position times 10 gives the level, so 40 becomes 400.
		waitForDevice("dimmer", "103", 111, "\"level\":\"400\"");
		clickText(colour, "模式2");
		// Mode 2 is stored as action 2 with time 20.
		waitForDevice("the second mode", "103", 111, "\"action\":\"2\",\"time\":\"20\"");
		control("set_online", "{master_id:'6103',online:'0'}"); // a colour the offline gateway refuses leaves the light on
		clickText(colour, "红色");
		waitFor("the refusal", () -> String.valueOf(toast()).startsWith("控制失败"));
		control("set_online", "{master_id:'6103',online:'1'}");
		leave(colour);
		// These fragments are unquoted numbers, unlike the quoted ones above, so they match a
		// different write of the same record after the screen is left.
		waitForDevice("the light's setting kept", "103", 111, "\"status\":1,\"level\":400", "\"rgb\":16711680");
		ControlZColourActivity gone = AppTestBase.open(ControlZColourActivity.class, new android.content.Intent(main, ControlZColourActivity.class)
				.putExtra("flag", "updateScene").putExtra("deviceId", "9099").putExtra("deviceType", "20711").putExtra("position", "0"));
		assertTrue("a scene's light that is no longer stored closes", gone.isFinishing());
	}

	@Test
	public void warmCoolLampAndManipulator() {
		MainActivity main = homeWith("13300000004", "104",
				"{id:'9014',room_id:'11',name:'冷暖灯',type:'20731',icon:'20731',devid:114,mac:'A731',status:'1',"
						+ "setting:[{icon:'20731',name:'冷暖灯',order:'1',ch:'1',status:'0'}],state:[{code:'onoff',value:0},{code:'level',value:300},{code:'kelvin',value:3460}]},"
						+ "{id:'9015',room_id:'11',name:'机械手',type:'20911',icon:'20911',devid:115,mac:'A911',status:'1',setting:[],state:[{code:'onoff',value:0}]}");
		ControlZRarmCoolActivity lamp = open(main, "冷暖灯", ControlZRarmCoolActivity.class);
		// A stored level of 300 shows as 30%.
		viewWithText(lamp, "30%");
		ZigbeeJobsTest.tap(lamp, "开灯");
		// Switching on keeps the seeded level of 300.
		waitForDevice("on", "104", 114, "{\"code\":\"onoff\",\"value\":1}", "{\"code\":\"level\",\"value\":300}");
		ZigbeeJobsTest.tap(lamp, "暖光");
		// 暖光 sets level 800 and kelvin 3080 together.
		waitForDevice("warm", "104", 114, "{\"code\":\"level\",\"value\":800}", "{\"code\":\"kelvin\",\"value\":3080}");
		View touch = lamp.findViewById(R.id.ll_touch);
		// A quick 40 px upward drag at x 40 raises the level by 100, from 800 to 900.
		drag(touch, 40, 300, 40, 260);
		waitForDevice("brighter", "104", 114, "{\"code\":\"level\",\"value\":900}");
		long t = SystemClock.uptimeMillis(); // a slow drag: 30 px in steps of 3 px
		touch.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 40, 300, 0));
		// MOVE times run from t+3 (y 297) to t+30 (y 270), so they increase as the finger rises.
		for (int y = 297; y >= 270; y -= 3) touch.dispatchTouchEvent(MotionEvent.obtain(t, t + 300 - y, MotionEvent.ACTION_MOVE, 40, y, 0));
		touch.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 40, 270, 0));
		// The slow 30 px drag adds only 50, from 900 to 950.
		waitForDevice("brighter by the slow drag", "104", 114, "{\"code\":\"level\",\"value\":950}");
		drag(touch, 240, 300, 240, 220);
		// The same kind of upward drag at x 240 changes kelvin, from 3080 to 3840, instead of the
		// level.
		waitForDevice("cooler", "104", 114, "{\"code\":\"kelvin\",\"value\":3840}");
		leave(lamp);

		ControlZMechanicalActivity hand = open(main, "机械手", ControlZMechanicalActivity.class);
		ZigbeeJobsTest.tap(hand, "打开");
		waitForDevice("pressed on", "104", 115, "{\"code\":\"onoff\",\"value\":1}");
		ZigbeeJobsTest.tap(hand, "关闭");
		waitForDevice("pressed off", "104", 115, "{\"code\":\"onoff\",\"value\":0}");
	}

	/**
	 * Temperatures are stored times 100, so 2450 shows as 24.5°C.
	 */
	static final String THERMOSTAT = "{id:'9016',room_id:'12',name:'温控器',type:'21311',icon:'21311',devid:116,mac:'A311',status:'1',setting:[],"
			+ "state:[{code:'onoff',value:1},{code:'local_temperature',value:2450},{code:'target_temperature',value:2600},"
			+ "{code:'system_mode',value:'cold'},{code:'fan_mode',value:'low'},{code:'child_lock',value:0}]}";

	@Test
	public void powerModeTemperatureFanAndLockOfAThermostat() {
		MainActivity main = homeWith("13300000005", "105", THERMOSTAT);
		ControlTemp thermostat = open(main, "温控器", ControlTemp.class);
		viewWithText(thermostat, "24.5°C");
		clickText(thermostat, "开关机");
		waitForDevice("off", "105", 116, "{\"code\":\"onoff\",\"value\":0}");
		clickText(thermostat, "选择模式");
		TempModelDialogActivity mode = next(thermostat, TempModelDialogActivity.class);
		clickText(mode, "制热");
		returnResult(mode, thermostat);
		// Choosing 制热 while the thermostat is off turns it back on as well as setting the mode.
		waitForDevice("heating", "105", 116, "{\"code\":\"onoff\",\"value\":1}", "{\"code\":\"system_mode\",\"value\":\"hot\"}");
		clickText(thermostat, "调温度");
		TempTempDialogActivity temperature = next(thermostat, TempTempDialogActivity.class);
		// Twelve raises from 26 would reach 38. The dialog stops at 35 and stores 3500.
		for (int i = 0; i < 12; i++) clickText(temperature, "升温");
		assertTrue(shows(temperature, "35"));
		clickText(temperature, "确定");
		returnResult(temperature, thermostat);
		waitForDevice("35 degrees at most", "105", 116, "{\"code\":\"target_temperature\",\"value\":3500}");
		clickText(thermostat, "选择风速");
		TempWindPowerDialogActivity fan = next(thermostat, TempWindPowerDialogActivity.class);
		clickText(fan, "高速");
		returnResult(fan, thermostat);
		waitForDevice("fast", "105", 116, "{\"code\":\"fan_mode\",\"value\":\"high\"}");
		click(thermostat, R.id.cb_child_lock);
		waitForDevice("locked", "105", 116, "{\"code\":\"child_lock\",\"value\":1}");
	}

	/**
	 * Channel 1 is on in room 11 and channel 2 is off in room 12. The channel tiles are named by
	 * room, so 客厅 opens channel 1 and 卧室 channel 2.
	 */
	static final String CENTRAL = "{id:'9017',room_id:'12',name:'集中温控',type:'21321',icon:'21321',devid:117,mac:'B321',status:'1',setting:[],state:["
			+ "{ch:1,code:'onoff',value:1},{ch:1,code:'local_temperature',value:2300},{ch:1,code:'target_temperature',value:2500},{ch:1,code:'system_mode',value:'cold'},{ch:1,code:'fan_mode',value:'auto'},{ch:1,code:'room_id',value:11},"
			+ "{ch:2,code:'onoff',value:0},{ch:2,code:'local_temperature',value:2100},{ch:2,code:'target_temperature',value:2400},{ch:2,code:'system_mode',value:'hot'},{ch:2,code:'fan_mode',value:'low'},{ch:2,code:'room_id',value:12}]}";

	@Test
	public void controlAChannelOfACentralThermostatAndMoveIt() {
		MainActivity main = homeWith("13300000006", "106", CENTRAL);
		CentTempMainActivity central = open(main, "集中温控", CentTempMainActivity.class);
		ControlCentTemp channel = open(central, "客厅", ControlCentTemp.class);
		// Channel 1's 2300 shows as 23.0°C.
		viewWithText(channel, "23.0°C");
		clickText(channel, "开关机");
		waitForDevice("channel 1 off", "106", 117, "{\"ch\":1,\"code\":\"onoff\",\"value\":0}");
		// Channel 2 was seeded off and stays untouched.
		assertTrue(device("106", 117).contains("{\"ch\":2,\"code\":\"onoff\",\"value\":0}"));
		leave(channel);

		// A long-press on the 卧室 channel offers 编辑设备, where the channel is moved to room 11.
		tapItem(central, "卧室", true);
		com.example.homeiot.fragment.house.UpdataDelDialog choose = next(central, com.example.homeiot.fragment.house.UpdataDelDialog.class);
		clickText(choose, "编辑设备");
		UpdateCentTempSonActivity move = next(choose, UpdateCentTempSonActivity.class);
		ZigbeeJobsTest.room(move, "客厅");
		clickText(move, "保存");
		waitFor("moved", move::isFinishing);
		assertTrue(device("106", 117), device("106", 117).contains("{\"ch\":2,\"code\":\"room_id\",\"value\":11}"));
		destroyFinished();
		// After the edit screen is destroyed, the central screen is paused and resumed so it
		// reloads as the top screen, and no 卧室 tile remains.
		for (org.robolectric.android.controller.ActivityController<?> c : OPEN) if (c.get() == central) c.pause().resume(); // back on top
		waitFor("both channels in the living room", () -> !shows(central, "卧室"));
	}

	@Test
	public void makeAChannelAHomeShortcut() {
		MainActivity main = logIn("13300000007", "107", CENTRAL);
		viewWithText(main, "设备快捷");
		((android.widget.ListView) main.findViewById(R.id.el_home)).setSelection(3); // down to the device shortcuts
		// nth 1 picks the second shown view with the text 添加.
		tapItem(main, "添加", false, 1);
		com.example.homeiot.fragment.home.AddShortcutDeviceKey keys = next(main, com.example.homeiot.fragment.home.AddShortcutDeviceKey.class);
		viewWithText(keys, "客厅");
		((android.widget.ListView) keys.findViewById(R.id.el_house)).setSelection(3); // down to the bedroom
		CentTempMainActivity central = open(keys, "集中温控", CentTempMainActivity.class);
		tapItem(central, "卧室", false);
		// Tapping a channel adds it as a shortcut and finishes the central screen at once. Handing
		// that result back then finishes the key picker too.
		waitFor("the shortcut added", central::isFinishing);
		returnResult(central, keys);
		assertTrue(keys.isFinishing());
		String shortcuts = MainScreenTest.server(main, "get_device_shortcut", "6107");
		// The shortcut stores device 9017 and channel 2, the 卧室 channel.
		assertTrue(shortcuts, shortcuts.contains("\"device_id\":\"9017\"") && shortcuts.contains("\"ch\":\"2\""));
	}

	/** The code set the stand-in code cloud would give for this remote, as the add screens store it. */
	static String code(String rid) {
		try {
			// The JSON file is read again on every call. The remote with this rid is returned
			// without its t and bid fields.
			com.google.gson.JsonObject codes = com.google.gson.JsonParser.parseString(new String(
					java.nio.file.Files.readAllBytes(java.nio.file.Paths.get("stubs/ircodes/codes.json")), "UTF-8")).getAsJsonObject();
			for (com.google.gson.JsonElement e : codes.getAsJsonArray("remotes")) {
				com.google.gson.JsonObject r = e.getAsJsonObject();
				if (r.get("rid").getAsString().equals(rid)) {
					r.remove("t");
					r.remove("bid");
					return r.toString();
				}
			}
		} catch (java.io.IOException e) {
			throw new IllegalStateException(e);
		}
		// An unknown rid fails here. A file that cannot be read fails above as
		// IllegalStateException.
		throw new IllegalArgumentException(rid);
	}

	static String sent(String nn) {
		// devid 110 is the record the infrared commands are written to, read from master 6+nn.
		return device(nn, 110);
	}

	@Test
	public void remoteKeysSendTheirStoredCodesAndTheAirConditionerKeepsItsState() {
		registerAccount("13300000008", "pw");
		com.google.gson.JsonObject seed = com.google.gson.JsonParser.parseString("{mobile:'13300000008'," + MainScreenTest.HOME.substring(1)
				.replace("'601'", "'6108'").replace("'7001'", "'7108'").replace("}],scenes", "}" + InfraredJobsTest.TRANSMITTER + ",scenes")).getAsJsonObject();
		com.google.gson.JsonArray remotes = new com.google.gson.JsonArray();
		// Each row lists a name, a type (also used as the icon), the rid for code(), and a
		// setting. Only the air conditioner has a starting state: off, at 25.
		for (String[] r : new String[][] { { "客厅电视", "12311", "2402", "" }, { "空调", "12211", "7482", "{\"on\":\"0\",\"paitter\":\"r\",\"intTemp\":25,\"windpower\":\"s0\"}" }, { "投影仪", "12611", "5436", "" } }) {
			com.google.gson.JsonObject row = new com.google.gson.JsonObject();
			// All three rows share device_id 9010, dataid 1 and room 11.
			for (String[] kv : new String[][] { { "device_id", "9010" }, { "type", r[1] }, { "dataid", "1" }, { "name", r[0] }, { "room_id", "11" }, { "icon", r[1] }, { "code", code(r[2]) }, { "setting", r[3] } })
				row.addProperty(kv[0], kv[1]);
			remotes.add(row);
		}
		seed.add("rf_devices", remotes);
		control("seed", seed.toString());
		MainActivity main = AccountJobsTest.logIn(AccountJobsTest.loginScreen(), "13300000008", "pw");
		click(main, R.id.rb_house);
		TransmitMainActivity transmit = open(main, "客厅遥控", TransmitMainActivity.class);
		// Luminance below 0.5 means the tile name is drawn in a dark colour.
		assertTrue("a dark name on the white tile", android.graphics.Color.luminance(((android.widget.TextView) viewWithText(transmit, "客厅电视")).getCurrentTextColor()) < 0.5f);

		ControlInTV tv = open(transmit, "客厅电视", ControlInTV.class);
		for (String[] key : new String[][] { { "电源", "40B10F" }, { "音量+", "40B11F" } }) {
			clickText(tv, key[0]);
			// Each key's value is "0140B1" plus the last two characters of its code, and the code
			// itself must also appear. For example, 电源 with 40B10F gives "0140B10F\n".
			waitFor(key[0], () -> sent("108").contains("\"value\":\"0140B1" + key[1].substring(4) + "\\n\"") && sent("108").contains(key[1]));
		}
		clickText(tv, "数字");
		ControlInTVnumber pad = next(tv, ControlInTVnumber.class);
		clickText(pad, "1");
		waitFor("the number 1", () -> sent("108").contains("\"value\":\"0140B309\\n\""));
		clickText(pad, "后退");
		waitFor("back", () -> sent("108").contains("\"value\":\"0140B314\\n\""));
		// The number pad is left first, then the TV screen under it.
		leave(pad);
		leave(tv);

		ControlInProjector projector = open(transmit, "投影仪", ControlInProjector.class);
		clickText(projector, "音量+");
		waitFor("the volume, not the picture", () -> sent("108").contains("\"value\":\"015B3604\\n\""));
		leave(projector);

		ControlInAir air = open(transmit, "空调", ControlInAir.class);
		clickText(air, "电源");
		waitFor("on at 25", () -> sent("108").contains("\"value\":\"012A48B009\\n\""));
		clickText(air, "温度+");
		waitFor("26", () -> sent("108").contains("\"value\":\"012A48B00A\\n\""));
		leave(air);
		waitFor("the phone's copy kept", () -> new com.chinamobile.iot.onenet.db.dao.RFDeviceDao(main).findOfInfraredRoom("6108", "9010", "11")
				.stream().anyMatch(r -> r.getSetting().contains("\"intTemp\":26")));
		// The server's row is fetched with the logged-in token. Its setting is a JSON string, so
		// the quotes inside it are escaped.
		String kept = SERVER.call("rf_get_devices", com.example.homeiot.utils.PrefUtils.getString(main, "is_user_token", ""), "device_id=9010");
		assertTrue(kept, kept.contains("\\\"on\\\":\\\"1\\\"") && kept.contains("\\\"intTemp\\\":26"));
		ControlInAir again = open(transmit, "空调", ControlInAir.class);
		// Reopening shows 26°C from the stored setting.
		viewWithText(again, "26°C");
	}

	@Test
	public void aSensorsEventsPageByPageAndATemperatureChartPoint() {
		MainActivity main = homeWith("13300000009", "109",
				"{id:'9007',room_id:'12',name:'阳台门磁',type:'25111',icon:'25111',devid:107,status:'1',setting:[{icon:'25111',name:'阳台门磁',order:'1',ch:'1',status:'0'}]},"
						+ "{id:'9013',room_id:'11',name:'温湿度',type:'25711',icon:'25711',devid:113,status:'1',"
						+ "setting:[{icon:'25711',name:'温度',order:'1',ch:'1',status:'2350'},{icon:'25711',name:'湿度',order:'2',ch:'2',status:'5600'}]}");
		long t0 = 1781000000L;
		// 25 door events, one minute apart, alternating between 0 and 1.
		for (int i = 0; i < 25; i++) control("sensor_event", "{master_id:'6109',device_id:'9007',ch:'1',value:'" + (i % 2) + "',time:" + (t0 + 60 * i) + "}");
		for (int i = 0; i < 3; i++) {
			// Three readings ten minutes apart, rising by 100 each time. Each humidity reading
			// follows its temperature by one second.
			control("sensor_event", "{master_id:'6109',device_id:'9013',ch:'1',value:'" + (2350 + 100 * i) + "',time:" + (t0 + 600 * i) + "}");
			control("sensor_event", "{master_id:'6109',device_id:'9013',ch:'2',value:'" + (5600 + 100 * i) + "',time:" + (t0 + 600 * i + 1) + "}");
		}
		RFsensorDataList history = open(main, "阳台门磁", RFsensorDataList.class);
		com.example.homeiot.utils.XListView list = history.findViewById(R.id.xListView);
		waitFor("the newest page", () -> list.getAdapter() != null && list.getAdapter().getCount() == 22); // 20 events, header and footer
		// Clicking the last row, the footer, loads the older page: 25 events plus header and
		// footer make 27.
		list.getAdapter().getView(list.getCount() - 1, null, list).performClick();
		waitFor("the older page", () -> list.getAdapter().getCount() == 27);
		leave(history);
		// The last humidity reading, 5600 + 2×100 = 5800, must reach the local key store for devid
		// 113, channel 2.
		waitFor("the last reading pushed", () -> new com.chinamobile.iot.onenet.db.dao.DeviceKeyDao(main).findOfDevidCh("6109", "113", "2").get(0).getKeyState().equals("5800"));

		TempHumDataList chart = open(main, "温湿度", TempHumDataList.class);
		com.github.mikephil.charting.charts.LineChart line = chart.findViewById(R.id.chart1);
		// There is one x value for each of the three readings.
		waitFor("the curve", () -> line.getData() != null && line.getData().getXValCount() == 3);
		android.graphics.RectF c = line.getContentRect();
		// An x at 1.5/3 of the content width lands on the middle point, the second temperature of
		// 2450, shown as 24.5°C.
		float x = c.left + 1.5f * c.width() / 3;
		drag(line, x, c.centerY(), x, c.centerY());
		assertEquals("温度:24.5°C", ((android.widget.TextView) chart.findViewById(R.id.tv_data)).getText().toString());
	}
}
