/*
 * Checks what the add-device screens refuse or require. A trigger sensor whose learning times out
 * cannot be saved. Infrared brand names sort under their index letters. A candidate code can be
 * chosen by its number. A gateway that is offline keeps a test code from being offered. A scanned
 * code that names no known device starts no screen. Most tests reach their screen through flows
 * borrowed from the other job tests and then check toasts, started screens or the server's stored
 * records.
 */
package com.example.homeiot;

import static org.junit.Assert.*;

import android.view.View;

import com.example.homeiot.add_device.AddInfraredOn;
import com.example.homeiot.add_device.AddWifiQRCodeScan;
import com.example.homeiot.add_device.LearnExplainDialogActivity;
import com.example.homeiot.add_device.SensorSingleActivity;
import com.example.homeiot.infrared.InfraredBrandListActivity;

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
		// The 45-second limit replaces waitFor's 10-second default. The learn screen finishes on
		// its own timeout, and nothing in this test ever triggers the sensor.
		waitFor("the gateway's answer", 45, learn::isFinishing);
		assertTrue(ShadowToast.showedToast("学习超时，退出！"));
		// The timed-out learn result goes back to the sensor screen before the icon and room are
		// picked, so the save below sees a sensor that never learned.
		returnResult(learn, sensor);
		AddDevicesJobsTest.icon(sensor, "门磁");
		ZigbeeJobsTest.room(sensor, "客厅");
		clickText(sensor, "保存");
		// Saving is refused even with an icon and room chosen, and the screen stays open rather
		// than finishing.
		assertEquals("请先学习传感器！", toast());
		assertFalse(sensor.isFinishing());
	}

	@Test
	public void brandNamesSortUnderTheirLetters() {
		// In the expected order each one-letter entry comes first, followed by the brands filed
		// under it. For example 海尔 follows H, and Sony follows S. Chinese and Latin names
		// therefore interleave by letter.
		String[] sorted = InfraredBrandListActivity.paixu(new String[] { "Sony", "创维", "H", "S", "海尔", "C", "TCL", "T" });
		assertArrayEquals(new String[] { "C", "创维", "H", "海尔", "S", "Sony", "T", "TCL" }, sorted);
	}

	@Test
	public void theLastCandidateCodeCanBePickedByNumber() {
		AddInfraredOn air = InfraredJobsTest.airCodes(InfraredJobsTest.transmitter("13400000003", "97"));
		// The number 3 typed into et_num selects that candidate, and the test tap below sends its
		// code.
		type(air, R.id.et_num, "3");
		InfraredJobsTest.test(air);
		// The code value is checked as an escaped JSON string, with the trailing newline inside
		// the quotes.
		assertTrue(InfraredJobsTest.sent("697"), InfraredJobsTest.sent("697").contains("\"value\":\"012A4830C1\\n\""));
	}

	@Test
	public void aCodeTheGatewayCannotSendIsNotOfferedForConfirmation() {
		AddInfraredOn air = InfraredJobsTest.airCodes(InfraredJobsTest.transmitter("13400000004", "98"));
		// Master 698 is marked offline before the tap, so the server refuses the test command.
		control("set_online", "{master_id:'698',online:'0'}");
		clickText(air, "测试");
		waitFor("the refusal", () -> "控制失败!主机已经掉线".equals(toast()));
		// The yes/no row that would confirm the code stays INVISIBLE after the refusal.
		assertEquals(View.INVISIBLE, air.findViewById(R.id.ll_yesorno).getVisibility());
	}

	@Test
	public void aCodeOfNoKnownDeviceIsRefused() {
		MainActivity main = MainScreenTest.home("13500000005", "99");
		// Plain text that is not JSON is refused with the raw scanned text appended to the toast.
		AddWifiQRCodeScan qr = AddDevicesJobsTest.scanWifiCode(main, "hello");
		assertEquals("无效二维码！hello", toast());
		assertNull(nextStarted(qr));
		// This has the same keys as the code CameraJobsTest scans successfully, but with a space
		// after each colon and comma. The test expects this spaced form to be refused too, with no
		// screen started.
		String spaced = "{\"ACT\": \"add\", \"ID\": \"VSTC100003ABCDE\", \"DT\": \"camera\"}";
		assertNull(nextStarted(AddDevicesJobsTest.scanWifiCode(main, spaced)));
		assertEquals("无效二维码！" + spaced, toast());
	}
}
