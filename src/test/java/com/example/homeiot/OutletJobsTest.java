/*
 * Tests the outlet's screens against the server: switching and pulling fresh power readings, the
 * energy chart by day and by month, timers, a countdown, and the repeated-switching test screen.
 * Readings are written and timers read through server calls, and each test checks both what the
 * screens show and what the server stored. The timer screens are also driven for two other devices
 * through their own control screens. The constants and the outlet and pick helpers are reused by
 * the outlet rules tests and the scene editor tests.
 */
package com.example.homeiot;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.example.homeiot.control.ControlZCurtainOnewayActivity;
import com.example.homeiot.control.ControlZMechanicalActivity;
import com.example.homeiot.outlet.DelayTimerSettingActivity;
import com.example.homeiot.outlet.OutletActivity;
import com.example.homeiot.outlet.OutletElectricActivity;
import com.example.homeiot.outlet.OutletTimerActivity;
import com.example.homeiot.outlet.OutletTimerSettingActivity;
import com.example.homeiot.outlet.testOutletActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The outlet's panel, energy history, timers, countdown and the test screen. */
@RunWith(RobolectricTestRunner.class)
public class OutletJobsTest extends AppTestBase {

	/**
	 * One single-channel outlet, switched off by status '0' in its setting; id 9020 and devid 120
	 * are what reading and the timer checks use.
	 */
	static final String OUTLET = "{id:'9020',room_id:'11',name:'插座',type:'20831',icon:'20831',mac:'5CCF7F000020',devid:120,status:'1',"
			+ "setting:[{icon:'20831',name:'插座',order:'1',ch:'1',status:'0'}]}";
	/**
	 * A single-channel device with an onoff state of 0; it opens the same timer and test screens
	 * as the outlet.
	 */
	static final String HAND = "{id:'9015',room_id:'11',name:'机械手',type:'20911',icon:'20911',devid:115,mac:'A911',status:'1',"
			+ "setting:[{icon:'20911',name:'机械手',order:'1',ch:'1',status:'0'}],state:[{code:'onoff',value:0}]}";

	static OutletActivity outlet(MainActivity main) {
		return ControlJobsTest.open(main, "插座", OutletActivity.class);
	}

	/**
	 * Reads a TextView's text as a String, for exact comparisons such as "60.0W".
	 */
	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Stores one reading for device 9020 under master "6"+nn; time is in epoch seconds, power
	 * shows as W and electric adds into the 度 totals.
	 */
	static void reading(String nn, double power, double electric, long time) {
		control("outlet_reading", "{master_id:'6" + nn + "',device_id:'9020',power:" + power + ",electric:" + electric + ",time:" + time + "}");
	}

	@Test
	public void switchTheOutletAndPullForItsPower() throws InterruptedException {
		MainActivity main = ControlJobsTest.homeWith("13100000001", "141", OUTLET);
		// Epoch seconds, because reading takes its time in seconds, not milliseconds.
		long now = System.currentTimeMillis() / 1000;
		// A reading one minute old, so it falls on today and the day total starts at 0.4.
		reading("141", 35.5, 0.4, now - 60);
		OutletActivity outlet = outlet(main);
		waitFor("the readings", () -> text(outlet, R.id.tv_day).equals("0.4度") && shows(outlet, "已关闭"));
		clickText(outlet, "开/关");
		ControlJobsTest.waitForDevice("on", "141", 120, "\"status\":\"1\"");
		// A second reading after switching on: the day total should become 0.4 + 0.5 = 0.9, and
		// the power shown should become the latest 60.
		reading("141", 60, 0.5, now);
		View pull = outlet.findViewById(R.id.pull_refresh_scrollview);
		long t = android.os.SystemClock.uptimeMillis();
		// A down, two moves and an up at x 100, with y going 20, 50, 180, drag the scroll view
		// down 160 pixels to pull a refresh; each event is stamped 20 ms after the one before.
		for (float[] e : new float[][] { { android.view.MotionEvent.ACTION_DOWN, 20 }, { android.view.MotionEvent.ACTION_MOVE, 50 },
				{ android.view.MotionEvent.ACTION_MOVE, 180 }, { android.view.MotionEvent.ACTION_UP, 180 } })
			pull.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t += 20, (int) e[0], 100, e[1], 0));
		// Energy adds across the day's readings while power takes the latest one: 0.9度 and 60.0W.
		waitFor("the new readings", () -> text(outlet, R.id.tv_power).equals("60.0W") && text(outlet, R.id.tv_day).equals("0.9度"));
	}

	@Test
	public void energyByDayAndByMonth() {
		MainActivity main = ControlJobsTest.homeWith("13100000002", "142", OUTLET);
		// Fixed at 10:00 local time, so one day back is always the previous calendar day, whatever
		// time the test runs.
		java.time.ZonedDateTime today = java.time.LocalDate.now().atTime(10, 0).atZone(java.time.ZoneId.systemDefault());
		reading("142", 20, 1.25, today.toEpochSecond());
		// Two readings yesterday, 60 seconds apart, so that day's bar must sum them: 0.75 + 2 =
		// 2.75.
		reading("142", 20, 0.75, today.minusDays(1).toEpochSecond());
		reading("142", 20, 2, today.minusDays(1).toEpochSecond() + 60);
		// A reading three months back, outside the day view, that only the month view shows.
		reading("142", 20, 5, today.minusMonths(3).toEpochSecond());
		OutletActivity outlet = outlet(main);
		clickText(outlet, "电量记录");
		OutletElectricActivity history = next(outlet, OutletElectricActivity.class);
		com.github.mikephil.charting.charts.BarChart chart = history.findViewById(R.id.chart1);
		waitFor("the days", () -> chart.getData() != null && chart.getData().getXValCount() == 2);
		// Day labels are MM-DD, the ISO date with its year and dash removed, oldest first.
		assertEquals(java.util.Arrays.asList(today.minusDays(1).toLocalDate().toString().substring(5), today.toLocalDate().toString().substring(5)), chart.getData().getXVals());
		assertEquals(2.75f, chart.getData().getDataSets().get(0).getYVals().get(0).getVal(), 0.001f);
		clickText(history, "按月");
		// Month labels are yyyy-MM, seven characters long, which tells the chart has switched from
		// the five-character day labels.
		waitFor("the months", () -> chart.getData().getXVals().get(0).length() == 7);
		// When today is the 1st, yesterday lies in the month before, so three months show instead
		// of two.
		assertEquals(today.minusDays(1).getMonth() == today.getMonth() ? 2 : 3, chart.getData().getXValCount());
		// The oldest month, three back, comes first.
		assertEquals(today.minusMonths(3).toLocalDate().toString().substring(0, 7), chart.getData().getXVals().get(0));
	}

	/** Sets a number picker as a finger does, the screen hearing the change. */
	static void pick(Activity a, int id, int value) {
		// NumberPicker.setValue does not notify its listener, so the listener Robolectric recorded
		// is called by hand with the old and new values.
		NumberPicker picker = a.findViewById(id);
		int old = picker.getValue();
		picker.setValue(value);
		shadowOf(picker).getOnValueChangeListener().onValueChange(picker, old, value);
	}

	static View row(Activity list, String time) {
		// The clickable part of a timer row is its ll_user view, found within the list item that
		// holds the time text.
		return itemOf(viewWithText(list, time)).findViewById(R.id.ll_user);
	}

	static String timers(MainActivity main, String device) {
		// Reads a device's timer list from the server with the login token kept under
		// is_user_token.
		return SERVER.call("outlet_get_timer_list", com.example.homeiot.utils.PrefUtils.getString(main, "is_user_token", ""), "device_id=" + device);
	}

	@Test
	public void addEditDisableAndDeleteTimers() {
		MainActivity main = ControlJobsTest.homeWith("13100000003", "143", OUTLET + "," + HAND);
		OutletActivity outlet = outlet(main);
		clickText(outlet, "定时");
		OutletTimerActivity list = next(outlet, OutletTimerActivity.class);
		clickText(list, "添加");
		OutletTimerSettingActivity add = next(list, OutletTimerSettingActivity.class);
		// np2 sets the hour and np3 the minute, as the 08:05 row checked below shows.
		pick(add, R.id.np2, 8);
		pick(add, R.id.np3, 5);
		click(add, R.id.cb_close);
		// With CheckBox08 set, the row must read 星期：单次.
		click(add, R.id.CheckBox08);
		clickText(add, "保存");
		// The setting screen's result must reach the list for the new row to appear.
		returnResult(add, list);
		viewWithText(list, "08:05");
		viewWithText(list, "定时关");
		viewWithText(list, "星期：单次");
		// The action is a JSON string inside the response, so its quotes come back escaped; it
		// must carry the outlet's type, devid 120, channel 1 and value 0 for turning off.
		assertTrue(timers(main, "9020"), timers(main, "9020").contains("\\\"type\\\":20831,\\\"cmd\\\":\\\"edit\\\",\\\"devid\\\":120,\\\"ch\\\":1,\\\"value\\\":0"));

		// The row's own switch disables the timer, which the server stores as enable "0".
		itemOf(viewWithText(list, "08:05")).findViewById(R.id.cb_on_off).performClick();
		waitFor("disabled", () -> timers(main, "9020").contains("\"enable\":\"0\""));
		row(list, "08:05").performClick();
		OutletTimerSettingActivity edit = next(list, OutletTimerSettingActivity.class);
		// Pressing cb_close again on the edit screen turns the timer from 定时关 into 定时开.
		click(edit, R.id.cb_close);
		clickText(edit, "保存");
		returnResult(edit, list);
		viewWithText(list, "定时开");
		// A long press, unlike a click, opens the delete confirmation.
		row(list, "08:05").performLongClick();
		DeleteDialog confirm = next(list, DeleteDialog.class);
		clickText(confirm, "确定");
		returnResult(confirm, list);
		waitFor("deleted", () -> !shows(list, "08:05"));
		// No "id" left in the response means the list holds no timer.
		assertFalse(timers(main, "9020").contains("\"id\""));
		ControlJobsTest.leave(list);
		ControlJobsTest.leave(outlet);

		// The same timer screens serve this device, whose action must carry its own type and devid
		// 115.
		ControlZMechanicalActivity hand = ControlJobsTest.open(main, "机械手", ControlZMechanicalActivity.class);
		clickText(hand, "定时");
		OutletTimerActivity handTimers = next(hand, OutletTimerActivity.class);
		clickText(handTimers, "添加");
		OutletTimerSettingActivity handTimer = next(handTimers, OutletTimerSettingActivity.class);
		pick(handTimer, R.id.np2, 22);
		click(handTimer, R.id.cb_close);
		clickText(handTimer, "保存");
		returnResult(handTimer, handTimers);
		viewWithText(handTimers, "定时关");
		assertTrue(timers(main, "9015"), timers(main, "9015").contains("\\\"type\\\":20911,\\\"cmd\\\":\\\"edit\\\",\\\"devid\\\":115,\\\"ch\\\":1,\\\"value\\\":0"));
	}

	@Test
	public void editACurtainsClosingTimerAndItStillCloses() {
		MainActivity main = ControlJobsTest.homeWith("13100000006", "146", "{id:'9030',room_id:'11',name:'电动窗帘',type:'26211',icon:'26211',mac:'5CCF7F000030',devid:130,status:'1',"
				+ "setting:[{icon:'26211',name:'电动窗帘',order:'1',ch:'1',status:'0',level:'0'}]}");
		// Seeds a weekday 07:00 timer on the server whose action has value 1 and level 0; the list
		// must show it as 定时关.
		SERVER.call("outlet_add_timer", com.example.homeiot.utils.PrefUtils.getString(main, "is_user_token", ""), "device_id=9030&icon=26211&enable=1"
				+ "&condition=[{\"type\":33111,\"value\":[{\"h\":7,\"mi\":0,\"w\":\"12345\"}]}]&action=[{\"type\":26211,\"cmd\":\"edit\",\"devid\":130,\"ch\":1,\"value\":1,\"level\":0}]");
		ControlZCurtainOnewayActivity curtain = ControlJobsTest.open(main, "电动窗帘", ControlZCurtainOnewayActivity.class);
		clickText(curtain, "定时");
		OutletTimerActivity list = next(curtain, OutletTimerActivity.class);
		viewWithText(list, "定时关");
		row(list, "07:00").performClick();
		OutletTimerSettingActivity edit = next(list, OutletTimerSettingActivity.class);
		clickText(edit, "保存");
		returnResult(edit, list);
		// Saving the edit unchanged must keep level 0 in the stored action.
		assertTrue(timers(main, "9030"), timers(main, "9030").contains("\\\"level\\\":0}"));
	}

	@Test
	public void startWatchAndStopACountdown() {
		MainActivity main = ControlJobsTest.homeWith("13100000004", "144", OUTLET);
		OutletActivity outlet = outlet(main);
		clickText(outlet, "倒计时");
		DelayTimerSettingActivity countdown = next(outlet, DelayTimerSettingActivity.class);
		answered(); // the screen has asked whether a countdown runs
		clickText(countdown, "1分钟");
		clickText(countdown, "启动倒计时");
		// One minute after starting, the display must read between 10 and 59 seconds, as [1-5]\d
		// allows, within the 15 given to waitFor.
		waitFor("running", 15, () -> text(countdown, R.id.tv_delaytime).matches("00时00分[1-5]\\d秒"));
		String rest = SERVER.call("outlet_get_count_down", com.example.homeiot.utils.PrefUtils.getString(main, "is_user_token", ""), "device_id=9020");
		// The server's remaining time must be 10 to 60 seconds.
		assertTrue(rest, rest.matches(".*\"rest\":([1-5]\\d|60).*"));
		clickText(countdown, "暂停倒计时");
		// Pausing must set the server's remaining time to 0.
		waitFor("stopped", () -> SERVER.call("outlet_get_count_down", com.example.homeiot.utils.PrefUtils.getString(main, "is_user_token", ""), "device_id=9020").contains("\"rest\":0"));
		clickText(countdown, "返回");
	}

	@Test
	public void runTheTestScreenAndStopIt() {
		MainActivity main = ControlJobsTest.homeWith("13100000005", "145", HAND);
		ControlZMechanicalActivity hand = ControlJobsTest.open(main, "机械手", ControlZMechanicalActivity.class);
		clickText(hand, "测试");
		testOutletActivity test = next(hand, testOutletActivity.class);
		type(test, R.id.et_time, "1");
		clickText(test, "开始");
		// tv_sum counts the switches made; at least three must be seen before stopping.
		waitFor("a few switches", () -> Integer.parseInt(text(test, R.id.tv_sum)) >= 3);
		clickText(test, "停止");
		int sent = Integer.parseInt(text(test, R.id.tv_sum));
		// Three more seconds of main-looper time after stopping may add at most one count to
		// tv_sum.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
		assertTrue(Integer.parseInt(text(test, R.id.tv_sum)) <= sent + 1);
		// No switch may have failed during the run.
		assertEquals("0", text(test, R.id.tv_sum_fail));
	}
}
