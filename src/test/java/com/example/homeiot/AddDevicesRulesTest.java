package com.example.homeiot;

import static org.junit.Assert.*;

import android.view.View;

import com.example.homeiot.add_device.AddInfraredListActivity;
import com.example.homeiot.add_device.AddInfraredOn;
import com.example.homeiot.add_device.AddWifiQRCodeScan;
import com.example.homeiot.add_device.InfraredAirBrandListActivity;
import com.example.homeiot.add_device.LearnExplainDialogActivity;
import com.example.homeiot.add_device.SensorSingleActivity;
import com.example.homeiot.infrared.InfraredBrandListActivity;
import com.example.homeiot.infrared.TransmitMainActivity;
import com.example.qr_codescan.MipcaActivityCapture;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The rules and refusals under the sensor, infrared and Wi-Fi add jobs. */
@RunWith(RobolectricTestRunner.class)
public class AddDevicesRulesTest extends AppTestBase {

	@Test
	public void aSensorThatIsNeverTriggeredTimesOutAndCannotBeSaved() {
		MainActivity main = MainScreenTest.home("13500000004", "96");
		com.example.homeiot.add_device.AddDevicesListActivity list = AddDevicesJobsTest.addList(main);
		tapItem(list, "触发型传感器", false);
		SensorSingleActivity sensor = next(list, SensorSingleActivity.class);
		ZigbeeJobsTest.tap(sensor, "点击学习");
		LearnExplainDialogActivity learn = next(sensor, LearnExplainDialogActivity.class);
		waitFor("the gateway's answer", 45, learn::isFinishing);
		assertTrue(ShadowToast.showedToast("学习超时，退出！"));
		returnResult(learn, sensor);
		AddDevicesJobsTest.icon(sensor, "门磁");
		ZigbeeJobsTest.room(sensor, "客厅");
		clickText(sensor, "保存");
		assertEquals("请先学习传感器！", toast());
		assertFalse(sensor.isFinishing());
	}

	@Test
	public void brandNamesSortUnderTheirLetters() {
		String[] sorted = InfraredBrandListActivity.paixu(new String[] { "Sony", "创维", "H", "S", "海尔", "C", "TCL", "T" });
		assertArrayEquals(new String[] { "C", "创维", "H", "海尔", "S", "Sony", "T", "TCL" }, sorted);
	}

	static AddInfraredOn airCodes(TransmitMainActivity transmit) {
		AddInfraredListActivity kinds = InfraredJobsTest.kinds(transmit);
		((android.widget.ListView) kinds.findViewById(R.id.lv_device_list)).setSelection(11);
		tapItem(kinds, "空调(A-Z品牌)", false);
		InfraredAirBrandListActivity brands = next(kinds, InfraredAirBrandListActivity.class);
		clickText(brands, "T");
		ZigbeeJobsTest.tap(brands, "TCL");
		AddInfraredOn air = next(brands, AddInfraredOn.class);
		viewWithText(air, "测试按键(1/3)");
		return air;
	}

	@Test
	public void theLastCandidateCodeCanBePickedByNumber() {
		AddInfraredOn air = airCodes(InfraredJobsTest.transmitter("13400000003", "97"));
		type(air, R.id.et_num, "3");
		InfraredJobsTest.test(air);
		assertTrue(InfraredJobsTest.sent("697"), InfraredJobsTest.sent("697").contains("\"value\":\"012A4830C1\\n\""));
	}

	@Test
	public void aCodeTheGatewayCannotSendIsNotOfferedForConfirmation() {
		AddInfraredOn air = airCodes(InfraredJobsTest.transmitter("13400000004", "98"));
		control("set_online", "{master_id:'698',online:'0'}");
		clickText(air, "测试");
		waitFor("the refusal", () -> "控制失败!主机已经掉线".equals(toast()));
		assertEquals(View.INVISIBLE, air.findViewById(R.id.ll_yesorno).getVisibility());
	}

	@Test
	public void aCodeOfNoKnownDeviceIsRefused() {
		MainActivity main = MainScreenTest.home("13500000005", "99");
		click(main, R.id.rb_settings);
		tapItem(main, "设备添加方式", false);
		com.example.homeiot.fragment.home.AddDevices ways = next(main, com.example.homeiot.fragment.home.AddDevices.class);
		clickText(ways, "WiFi设备");
		com.example.homeiot.addmain.wifi.AddWifiDevicesListActivity wifi = next(ways, com.example.homeiot.addmain.wifi.AddWifiDevicesListActivity.class);
		tapItem(wifi, "扫码选择", false);
		AddWifiQRCodeScan qr = next(wifi, AddWifiQRCodeScan.class);
		clickText(qr, "扫描二维码");
		MipcaActivityCapture scanner = next(qr, MipcaActivityCapture.class);
		((android.widget.EditText) GatewayJobsTest.firstEdit(scanner.getWindow().getDecorView())).setText("hello");
		clickText(scanner, "确定");
		returnResult(scanner, qr);
		assertEquals("无效二维码！hello", toast());
		assertNull(nextStarted(qr));
	}
}
