/*
 * Robolectric tests that check the rules behind the control screens against the test server. They
 * cover a dimmer screen that follows a level pushed from elsewhere and keeps it after reopening,
 * and a chart whose zoom survives a redraw. They also check that a thermostat command is refused
 * once the gateway is offline, that an alarm event reaches the history list, that a roller
 * shortcut opens the curtain screen, and that a central-temperature channel with no room can be
 * given one. Each test logs a fresh account in with its own device through ControlJobsTest and
 * drives the screens with the base-class helpers.
 */
package com.example.homeiot;

import static org.junit.Assert.*;

import com.example.homeiot.centralizedControlTemp.CentTempMainActivity;
import com.example.homeiot.centralizedControlTemp.ControlCentTemp;
import com.example.homeiot.centralizedControlTemp.UpdateCentTempSonActivity;
import com.example.homeiot.control.ControlTemp;
import com.example.homeiot.control.ControlZCurtainOnewayActivity;
import com.example.homeiot.control.ControlZDimmerOnewayActivity;
import com.example.homeiot.control.RFsensorDataList;
import com.example.homeiot.mpchart.TempHumDataList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules and refusals under the control jobs. */
@RunWith(RobolectricTestRunner.class)
public class ControlRulesTest extends AppTestBase {

	@Test
	public void anOpenDimmerFollowsALevelSetElsewhere() {
		MainActivity main = ControlJobsTest.homeWith("13300000011", "111", ControlJobsTest.DIMMER);
		ControlZDimmerOnewayActivity dimmer = ControlJobsTest.open(main, "调光灯", ControlZDimmerOnewayActivity.class);
		// The edit command goes straight to the server with the account's stored token, as if sent
		// from another phone; the test expects level 400 to show as 40% on the open screen.
		SERVER.call("zigbeeCMDs", com.example.homeiot.utils.PrefUtils.getString(main, "is_user_token", ""),
				"master_id=6111&cmd={\"cmd\":\"edit\",\"type\":20211,\"devid\":105,\"value\":1,\"level\":400,\"ch\":1}&device_type=20211");
		waitFor("the reported level", () -> shows(dimmer, "40%"));
		ControlJobsTest.leave(dimmer);
		ControlZDimmerOnewayActivity again = ControlJobsTest.open(main, "调光灯", ControlZDimmerOnewayActivity.class);
		// The reopened screen must place the seek bar at 40, so the reported level outlives the
		// screen that first received it.
		assertEquals("the reported level kept on leaving", 40, ((android.widget.SeekBar) again.findViewById(R.id.seekBar1)).getProgress());
	}

	@Test
	public void aRedrawnChartStillFitsAboutThirtyReadings() {
		MainActivity main = ControlJobsTest.homeWith("13300000016", "116", "{id:'9013',room_id:'11',name:'温湿度',type:'25711',icon:'25711',devid:113,status:'1',"
				+ "setting:[{icon:'25711',name:'温度',order:'1',ch:'1',status:'2350'},{icon:'25711',name:'湿度',order:'2',ch:'2',status:'5600'}]}");
		// Sixty readings on channel 1 are fed before the chart opens, with values 2000 up to 2059
		// and times 600 s apart, so the curve has 60 x values.
		for (int i = 0; i < 60; i++) control("sensor_event", "{master_id:'6116',device_id:'9013',ch:'1',value:'" + (2000 + i) + "',time:" + (1781000000L + 600 * i) + "}");
		TempHumDataList chart = ControlJobsTest.open(main, "温湿度", TempHumDataList.class);
		com.github.mikephil.charting.charts.LineChart line = chart.findViewById(R.id.chart1);
		waitFor("the curve", () -> line.getData() != null && line.getData().getXValCount() == 60);
		clickText(chart, "温度"); // the tab shown, drawn again
		// An x scale of 2 means 60 / 2 = 30 readings fit in view, and the redraw from the tab
		// click must keep that zoom.
		assertEquals("30 of the 60 readings in view", 2f, line.getViewPortHandler().getScaleX(), 0.01f);
	}

	@Test
	public void anOfflineGatewayRefusesAThermostatCommand() {
		MainActivity main = ControlJobsTest.homeWith("13300000012", "112", ControlJobsTest.THERMOSTAT);
		ControlTemp thermostat = ControlJobsTest.open(main, "温控器", ControlTemp.class);
		viewWithText(thermostat, "24.5°C");
		// The gateway goes offline only after the reading is shown, so the refusal comes from the
		// command and not from loading.
		control("set_online", "{master_id:'6112',online:'0'}");
		clickText(thermostat, "开关机");
		waitFor("the refusal", () -> "控制失败!主机已经掉线".equals(toast()));
		// The server copy still holds onoff value 1, so the refused command changed nothing.
		assertTrue(ControlJobsTest.device("112", 116).contains("{\"code\":\"onoff\",\"value\":1}"));
	}

	@Test
	public void carbonMonoxideAlarmsAreListed() {
		MainActivity main = ControlJobsTest.homeWith("13300000013", "113", "{id:'9018',room_id:'12',name:'燃气报警',type:'25311',icon:'25311',devid:118,status:'1',"
				+ "setting:[{icon:'25311',name:'燃气报警',order:'1',ch:'1',status:'0'}]}");
		control("sensor_event", "{master_id:'6113',device_id:'9018',ch:'1',value:'1'}");
		RFsensorDataList history = ControlJobsTest.open(main, "燃气报警", RFsensorDataList.class);
		viewWithText(history, "    报警");
	}

	@Test
	public void aRollerShortcutOpensTheCurtainScreen() {
		MainActivity main = ControlJobsTest.logIn("13300000014", "114", "{id:'9012',room_id:'11',name:'卷帘',type:'20411',icon:'20411',devid:112,status:'1',"
				+ "setting:[{icon:'20411',name:'卷帘',order:'1',ch:'1',status:'0',level:'0'}]}");
		// The shortcut is seeded after login, so the device and shortcut lists are fetched again
		// with the add/update key before the shortcut is tapped.
		control("seed", "{mobile:'13300000014',master:{master_id:'6114'},device_shortcuts:[{device_id:'9012',devid:'112',type:'20411',icon:'20411',name:'卷帘',status:'0',room_name:'客厅',ch:'1'}]}");
		viewWithText(main, "设备快捷");
		new com.example.homeiot.GetAllDataOfHttp(main).getDeviceAndDeviceShorkcatListData("ADD-UPDATA-DEVICE");
		ControlJobsTest.shortcut(main, "卷帘");
		next(main, ControlZCurtainOnewayActivity.class);
	}

	@Test
	public void aChannelWithoutARoomCanBePlacedFromItsScreen() {
		// Dropping the room_id setting from the CENTRAL fixture leaves channel 1 with no room.
		MainActivity main = ControlJobsTest.homeWith("13300000015", "115", ControlJobsTest.CENTRAL.replace(",{ch:1,code:'room_id',value:11}", ""));
		CentTempMainActivity central = ControlJobsTest.open(main, "集中温控", CentTempMainActivity.class);
		ControlCentTemp channel = ControlJobsTest.open(central, "0", ControlCentTemp.class); // a channel without a room shows its place
		clickText(channel, "设置");
		UpdateCentTempSonActivity place = next(channel, UpdateCentTempSonActivity.class);
		viewWithText(place, "未设置");
		ZigbeeJobsTest.room(place, "书房");
		clickText(place, "保存");
		waitFor("placed", place::isFinishing);
		// The saved setting must carry room id 21 for the chosen room.
		assertTrue(ControlJobsTest.device("115", 117).contains("{\"ch\":1,\"code\":\"room_id\",\"value\":21}"));
	}
}
