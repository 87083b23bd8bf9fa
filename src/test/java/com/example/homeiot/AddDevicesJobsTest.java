/*
 * Adds devices in three ways: through the home add menu, through the settings tab's add list, and
 * through the Wi-Fi add ways. It checks what is stored for the gateway and what the home tab
 * shows. It offers addMenuList, addList, icon and scanWifiCode, and uses the helpers of
 * ZigbeeJobsTest, MainScreenTest, GatewayJobsTest and ControlJobsTest. The scanner takes its code
 * as text typed into its first edit field and confirmed with 确定.
 */
package com.example.homeiot;

import static org.junit.Assert.*;

import android.app.Activity;

import com.example.homeiot.add_device.AddAndUpdateActivity;
import com.example.homeiot.add_device.AddDevicesList;
import com.example.homeiot.add_device.AddWifiQRCodeScan;
import com.example.homeiot.add_device.LearnExplainDialogActivity;
import com.example.homeiot.add_device.SensorSingleActivity;
import com.example.homeiot.fragment.home.AddMainDialogActivity;
import com.example.qr_codescan.MipcaActivityCapture;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The add jobs of the add menu beyond Zigbee search. */
@RunWith(RobolectricTestRunner.class)
public class AddDevicesJobsTest extends AppTestBase {

	@Test
	public void addAScannedDeviceThenEditIt() {
		MainActivity main = MainScreenTest.home("13500000001", "91");
		AddDevicesList list = addMenuList(main);
		tapItem(list, "背景音乐播放器", false);
		AddWifiQRCodeScan qr = next(list, AddWifiQRCodeScan.class);
		clickText(qr, "扫描二维码");
		MipcaActivityCapture scanner = next(qr, MipcaActivityCapture.class);
		((android.widget.EditText) GatewayJobsTest.firstEdit(scanner.getWindow().getDecorView())).setText("{\"deviceSN\":\"SN9001\",\"model\":\"M1\"}");
		// The typed JSON is the scan result; its deviceSN becomes the stored device's mac, as the
		// check below shows.
		clickText(scanner, "确定");
		returnResult(scanner, qr);
		AddAndUpdateActivity add = next(qr, AddAndUpdateActivity.class);
		ZigbeeJobsTest.name(add, "设备名称", "客厅音乐");
		ZigbeeJobsTest.room(add, "客厅");
		ZigbeeJobsTest.save(add);
		// Reads the device list stored under 691 as JSON text; the assert message prints it on
		// failure.
		String stored = ZigbeeJobsTest.devices(main, "691");
		assertTrue(stored, stored.contains("\"name\":\"客厅音乐\"") && stored.contains("\"mac\":\"SN9001\""));

		click(main, R.id.rb_house);
		// Editing goes through the home tab's list item; choosing 卧室 stores room_id 12.
		AddAndUpdateActivity edit = ZigbeeJobsTest.edit(main, "客厅音乐", AddAndUpdateActivity.class);
		ZigbeeJobsTest.name(edit, "设备名称", "卧室音乐");
		ZigbeeJobsTest.room(edit, "卧室");
		ZigbeeJobsTest.save(edit);
		stored = ZigbeeJobsTest.devices(main, "691");
		assertTrue(stored, stored.contains("\"room_id\":\"12\",\"name\":\"卧室音乐\""));
	}

	/** The home tab's add menu, 添加设备: the device kinds to add. */
	static AddDevicesList addMenuList(MainActivity main) {
		// Opens the add menu from the home tab, picks 添加设备 and returns the list of device kinds.
		main.findViewById(R.id.iV_add_device_home).performClick();
		AddMainDialogActivity menu = next(main, AddMainDialogActivity.class);
		clickText(menu, "添加设备");
		return next(menu, AddDevicesList.class);
	}

	static com.example.homeiot.add_device.AddDevicesListActivity addList(MainActivity main) {
		// The settings tab's 设备添加列表 entry leads to a separate add list.
		click(main, R.id.rb_settings);
		tapItem(main, "设备添加列表", false);
		return next(main, com.example.homeiot.add_device.AddDevicesListActivity.class);
	}

	static void icon(Activity screen, String icon) {
		ZigbeeJobsTest.tap(screen, "选择图标");
		com.example.homeiot.add_device.RFSensorIconGridViewActivity icons = next(screen, com.example.homeiot.add_device.RFSensorIconGridViewActivity.class);
		// The icon is picked by tapping the image in the grid item whose text matches, then handed
		// back to the calling screen.
		itemOf(viewWithText(icons, icon)).findViewById(R.id.iv_icon).performClick();
		returnResult(icons, screen);
	}

	@Test
	public void learnAnRFSensorNameAndPlaceIt() {
		MainActivity main = MainScreenTest.home("13500000002", "92");
		com.example.homeiot.add_device.AddDevicesListActivity list = addList(main);
		tapItem(list, "触发型传感器", false);
		SensorSingleActivity sensor = next(list, SensorSingleActivity.class);
		ZigbeeJobsTest.tap(sensor, "点击学习");
		LearnExplainDialogActivity learn = next(sensor, LearnExplainDialogActivity.class);
		// This control call makes the gateway answer the learn request. The waitFor here is given
		// the longer limit of 45 while the learn dialog closes.
		control("rf_sensor", "{master_id:'692',dev:'door'}");
		waitFor("the gateway's answer", 45, learn::isFinishing);
		returnResult(learn, sensor);
		assertTrue(shows(sensor, "学习成功"));
		icon(sensor, "门磁");
		ZigbeeJobsTest.name(sensor, "设备名称", "大门门磁");
		ZigbeeJobsTest.room(sensor, "客厅");
		clickText(sensor, "保存");
		waitFor("the sensor saved", sensor::isFinishing);
		// Saving the sensor also closes the add list it was started from.
		assertTrue(list.isFinishing());
		String stored = ZigbeeJobsTest.devices(main, "692");
		// The pattern requires room_id 11, type and icon 25111, and a devid of 692 followed by
		// digits.
		assertTrue(stored, stored.matches(".*\"room_id\":\"11\",\"name\":\"大门门磁\",\"type\":\"25111\",\"icon\":\"25111\",.*\"devid\":\"692\\d+\".*"));
		click(main, R.id.rb_house);
		MainScreenTest.pull(main);
		// The new sensor must open its data list from the home tab.
		ControlJobsTest.leave(ControlJobsTest.open(main, "大门门磁", com.example.homeiot.control.RFsensorDataList.class));
	}

	/** The Wi-Fi device menu's QR scan, from the settings tab, with this code typed into the scanner; the scan screen. */
	static AddWifiQRCodeScan scanWifiCode(MainActivity main, String code) {
		click(main, R.id.rb_settings);
		tapItem(main, "设备添加方式", false);
		com.example.homeiot.fragment.home.AddDevices ways = next(main, com.example.homeiot.fragment.home.AddDevices.class);
		clickText(ways, "WiFi设备");
		com.example.homeiot.addmain.wifi.AddWifiDevicesListActivity wifi = next(ways, com.example.homeiot.addmain.wifi.AddWifiDevicesListActivity.class);
		tapItem(wifi, "扫码选择", false);
		AddWifiQRCodeScan qr = next(wifi, AddWifiQRCodeScan.class);
		clickText(qr, "扫描二维码");
		MipcaActivityCapture scanner = next(qr, MipcaActivityCapture.class);
		((android.widget.EditText) GatewayJobsTest.firstEdit(scanner.getWindow().getDecorView())).setText(code);
		clickText(scanner, "确定");
		returnResult(scanner, qr);
		return qr;
	}

	@Test
	public void addAWifiSocketByItsQRCode() {
		MainActivity main = MainScreenTest.home("13500000003", "95");
		// The code is the type 20831 followed by the mac 5CCF7F0A1B2C, and both show in the stored
		// record below.
		AddWifiQRCodeScan qr = scanWifiCode(main, "208315CCF7F0A1B2C");
		com.example.homeiot.add_device.AddWifiNextActivity setup = next(qr, com.example.homeiot.add_device.AddWifiNextActivity.class);
		clickText(setup, "下一步");
		com.espressif.iot.esptouch.demo_activity.EsptouchDemoActivity touch = next(setup, com.espressif.iot.esptouch.demo_activity.EsptouchDemoActivity.class);
		clickText(touch, "完成");
		returnResult(touch, setup);
		assertTrue(setup.isFinishing());
		// The scan screen closes later, when the device list refreshes, so the test waits for it.
		waitFor("the scan screen closed by the refresh", qr::isFinishing);
		String stored = ZigbeeJobsTest.devices(main, "695");
		// With no room chosen, the socket is stored in room_id 11 under the name WiFi插座.
		assertTrue(stored, stored.contains("\"room_id\":\"11\",\"name\":\"WiFi插座\",\"type\":\"20831\"") && stored.contains("\"mac\":\"5CCF7F0A1B2C\""));
		click(main, R.id.rb_house);
		assertEquals("", ((android.widget.TextView) itemOf(viewWithText(main, "WiFi插座")).findViewById(R.id.tv_state)).getText().toString()); // online, not 离线
	}

	@Test
	public void addAWifiCurtainFromTheAddMenu() {
		MainActivity main = MainScreenTest.home("13500000004", "96");
		AddDevicesList list = addMenuList(main);
		tapItem(list, "WiFi窗帘", false);
		com.example.homeiot.add_device.AddWifiNextActivity setup = next(list, com.example.homeiot.add_device.AddWifiNextActivity.class);
		clickText(setup, "下一步");
		com.espressif.iot.esptouch.demo_activity.EsptouchDemoActivity touch = next(setup, com.espressif.iot.esptouch.demo_activity.EsptouchDemoActivity.class);
		clickText(touch, "完成");
		returnResult(touch, setup);
		click(main, R.id.rb_house);
		// A newly added curtain shows 0% as its state on the home tab.
		assertEquals("0%", ((android.widget.TextView) itemOf(viewWithText(main, "WiFi窗帘")).findViewById(R.id.tv_state)).getText().toString());
	}
}
