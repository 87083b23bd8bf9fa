/*
 * Robolectric tests for the gateway jobs, run against the test server and a local Gateway that
 * answers on its setup ports. Wi-Fi is simulated through the shadow WifiManager: inRange sets the
 * scan results, and connectTo sets the current network. radio() joins whichever network the app
 * last enabled and is polled inside waitFor conditions, so each wait also lets the phone move
 * between networks. Tests that need the gateway call gateway(mac) first, which starts it and
 * points the app's gateway hosts and ports at it through system properties. stopGateway stops it
 * after each test.
 */
package com.example.homeiot;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Pair;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.example.homeiot.add_device.AddWifiNextActivity;
import com.example.homeiot.add_zigbeeMaster.AddZigbeeQRCodeScan;
import com.example.homeiot.fragment.home.AddMainDialogActivity;
import com.example.homeiot.fragment.home.AddMainMasterWay2DialogActivity;
import com.example.homeiot.fragment.home.AddMainMasterWayDialogActivity;
import com.example.homeiot.fragment.home.MasterListdialog;
import com.example.homeiot.utils.PrefUtils;
import com.example.qr_codescan.MipcaActivityCapture;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

import stubgateway.Gateway;

/** The gateway jobs: add a master by QR code or network setup, bind a shared one, its settings, firmware and Wi-Fi. */
@RunWith(RobolectricTestRunner.class)
public class GatewayJobsTest extends AppTestBase {
	/**
	 * Set only by gateway(mac) and stays null in tests that need no local gateway, so stopGateway
	 * checks it.
	 */
	Gateway gateway;

	/** A gateway in setup mode, its setup ports where the app's settings point. */
	Gateway gateway(String mac) throws Exception {
		// The gateway must be started before its ports are read into the system properties below.
		gateway = new Gateway(SERVER, mac);
		gateway.start();
		// Every gateway host name the app may use resolves to the loopback address, where the
		// local gateway listens.
		for (String host : new String[] { "homeiot.gateway", "homeiot.gateway.lan", "homeiot.gateway.ap" }) System.setProperty(host, "127.0.0.1");
		System.setProperty("homeiot.gateway.port", String.valueOf(gateway.configPort()));
		System.setProperty("homeiot.gateway.ap.port", String.valueOf(gateway.apPort()));
		return gateway;
	}

	@Before
	public void phoneOnNoNetwork() {
		// joined is static and so outlives a test; clearing it keeps a request left from an
		// earlier test from being taken as already joined.
		joined = null;
	}

	@After
	public void stopGateway() throws Exception {
		if (gateway != null) gateway.stop();
	}

	static WifiManager wifi() {
		return (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
	}

	/** The Wi-Fi networks the phone sees. */
	static void inRange(String... ssids) {
		List<ScanResult> results = new ArrayList<ScanResult>();
		for (String ssid : ssids) {
			ScanResult r = new ScanResult();
			r.SSID = ssid;
			// The last digit of each BSSID comes from the result's position, so the networks in
			// one scan get different addresses.
			r.BSSID = "02:00:00:00:00:0" + results.size();
			r.capabilities = "[WPA2-PSK-CCMP]";
			results.add(r);
		}
		shadowOf(wifi()).setScanResults(results);
	}

	static void connectTo(String ssid) {
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID(ssid);
		try {
			// The phone gets a fixed address on the joined network; a literal address needs no
			// lookup, but the checked exception still has to be handled.
			shadowOf(info).setInetAddress(InetAddress.getByName("192.168.100.2"));
		} catch (java.net.UnknownHostException e) {
			throw new RuntimeException(e);
		}
		shadowOf(wifi()).setConnectionInfo(info);
	}

	/**
	 * The last enable request radio() acted on, held as a network id and a disable-others flag.
	 */
	static Pair<Integer, Boolean> joined;

	/** The phone's radio: joins the network that the app last asked for, as the phone does. */
	static boolean radio() {
		Pair<Integer, Boolean> asked = shadowOf(wifi()).getLastEnabledNetwork();
		// The check compares references, so only a new enable request makes the phone join again.
		if (asked != null && asked != joined) {
			joined = asked;
			// The configured SSID is stored in double quotes, and the substring strips them, so
			// "\"家里WiFi\"" becomes 家里WiFi.
			String ssid = shadowOf(wifi()).getWifiConfiguration(asked.first).SSID;
			connectTo(ssid.substring(1, ssid.length() - 1));
		}
		// It always returns true, so it can open a waitFor condition joined with && without ending
		// the wait.
		return true;
	}

	static MasterId gatewayAtCloud(String mac) {
		// Registers a gateway with this mac on the test server and reads the master id and name
		// back from the answer.
		return new MasterId(control("gateway", "{mac:'" + mac + "'}"));
	}

	/** The master id and name in a control answer. */
	static class MasterId {
		final String id, name;

		MasterId(String answer) {
			// The answer must hold data.master_id and data.master_name; if either is missing, the
			// get call returns null and the getAsString that follows fails.
			JsonObject data = JsonParser.parseString(answer).getAsJsonObject().getAsJsonObject("data");
			id = data.get("master_id").getAsString();
			name = data.get("master_name").getAsString();
		}
	}

	static String token(Activity a) {
		return PrefUtils.getString(a, "is_user_token", "");
	}

	/** From the home tab's add menu to the way of adding a master. */
	static AddMainMasterWayDialogActivity addMaster(MainActivity main) {
		main.findViewById(R.id.iV_add_device_home).performClick();
		AddMainDialogActivity menu = next(main, AddMainDialogActivity.class);
		clickText(menu, "添加主机");
		return next(menu, AddMainMasterWayDialogActivity.class);
	}

	/** Scans a QR code on the scan screen: the scanner stand-in takes the code typed in. */
	static void scan(AddZigbeeQRCodeScan screen, String code) {
		clickText(screen, "扫描二维码");
		MipcaActivityCapture scanner = next(screen, MipcaActivityCapture.class);
		((EditText) firstEdit(scanner.getWindow().getDecorView())).setText(code);
		clickText(scanner, "确定");
		returnResult(scanner, screen);
	}

	static View firstEdit(View v) {
		// A depth-first search in child order that returns the first EditText found, or null if
		// there is none.
		if (v instanceof EditText) return v;
		if (v instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
				View found = firstEdit(((android.view.ViewGroup) v).getChildAt(i));
				if (found != null) return found;
			}
		}
		return null;
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void addMasterByScanningItsQrCode() {
		MainActivity main = MainScreenTest.home("13700000001", "31");
		MasterId added = gatewayAtCloud("00124B00A0000001");
		AddMainMasterWayDialogActivity way = addMaster(main);
		clickText(way, "扫码添加");
		AddZigbeeQRCodeScan scan = next(way, AddZigbeeQRCodeScan.class);
		// The scanned code carries the mac of the gateway just registered, so adding it must make
		// that master current and put it in the account's list.
		scan(scan, "http://www.vendor.example/?mac=00124B00A0000001");
		MainActivity switched = next(scan, MainActivity.class);
		viewWithText(switched, added.name);
		assertEquals(added.id, PrefUtils.getString(switched, "is_masterid_atpresent", ""));
		assertTrue(SERVER.call("get_master_list", token(switched), "").contains("\"master_id\":\"" + added.id + "\""));
	}

	@Test
	public void bindAMasterThatAnotherAccountShared() {
		registerAccount("13700000002", "pw");
		control("seed", "{mobile:'13700000002',master:{master_id:'632',master_name:'父母家'}}");
		// The owner's token comes from logging in directly, with the password sent as its md5
		// hash.
		String owner = JsonParser.parseString(SERVER.call("newLogin", null, "mobile=13700000002&password="
				+ com.example.homeiot.utils.getTime.md5("pw"))).getAsJsonObject().getAsJsonObject("data").getAsJsonObject("user").get("token").getAsString();
		// The share answer's data is a string. Its part from "?" onward is put on a base URL so
		// that it can be scanned.
		String shared = JsonParser.parseString(SERVER.call("get_ShareCode", owner, "master_id=632")).getAsJsonObject().get("data").getAsString();

		MainActivity main = MainScreenTest.home("13700000003", "33");
		AddMainMasterWayDialogActivity way = addMaster(main);
		clickText(way, "扫码添加");
		AddZigbeeQRCodeScan scan = next(way, AddZigbeeQRCodeScan.class);
		scan(scan, "http://www.vendor.example/" + shared.substring(shared.indexOf("?")));
		MainActivity after = next(scan, MainActivity.class);
		viewWithText(after, "我的家").performClick();
		MasterListdialog masters = next(after, MasterListdialog.class);
		viewWithText(masters, "父母家");
		// The owner's user list for master 632 now includes the scanning account.
		assertTrue(SERVER.call("get_master_user", owner, "master_id=632").contains("\"mobile\":\"13700000003\""));
	}

	/** Waits for the setup screen to find the gateway's access point, as it scans every 4 s. */
	static void found(AddWifiNextActivity setup) {
		waitFor("the gateway found", 15, () -> "开始配置".equals(text(setup, R.id.exitBtn1)) && setup.findViewById(R.id.exitBtn1).isShown());
	}

	@Test
	public void setUpAWiredMastersNetwork() throws Exception {
		MainActivity main = MainScreenTest.home("13700000004", "34");
		gateway("00124B00A0000004");
		MasterId added = gatewayAtCloud("00124B00A0000004");
		// The gateway's access point is named with its mac and is in range next to the home
		// network.
		inRange("家里WiFi", "xqh-34001-00124B00A0000004");
		AddMainMasterWayDialogActivity way = addMaster(main);
		clickText(way, "配网添加");
		AddMainMasterWay2DialogActivity how = next(way, AddMainMasterWay2DialogActivity.class);
		clickText(how, "有线配网");
		AddWifiNextActivity setup = next(how, AddWifiNextActivity.class);
		found(setup);
		click(setup, R.id.exitBtn1);
		// Sending the configuration moves the phone between networks, so radio() runs on every
		// poll until success is shown.
		waitFor("the configuration sent", 20, () -> radio() && "配置成功".equals(text(setup, R.id.tv_message1)));
		assertEquals("完成", text(setup, R.id.exitBtn1));
		click(setup, R.id.exitBtn1);
		MainActivity switched = next(setup, MainActivity.class);
		viewWithText(switched, added.name);
		assertEquals(added.id, PrefUtils.getString(switched, "is_masterid_atpresent", ""));
	}

	@Test
	public void setUpAWirelessMastersNetwork() throws Exception {
		MainActivity main = MainScreenTest.home("13700000005", "35");
		Gateway g = gateway("00124B00A0000005");
		// Two gateway access points differ only in mac, so the pick list decides which one is
		// configured.
		inRange("家里WiFi", "xqh-34001-00124B00A0000015", "xqh-34001-00124B00A0000005");
		connectTo("家里WiFi");
		AddMainMasterWayDialogActivity way = addMaster(main);
		clickText(way, "配网添加");
		AddMainMasterWay2DialogActivity how = next(way, AddMainMasterWay2DialogActivity.class);
		clickText(how, "无线配网");
		com.example.homeiot.settings.ChangeMasterNetTwoActivity wifi = next(how, com.example.homeiot.settings.ChangeMasterNetTwoActivity.class);
		assertEquals("家里WiFi", text(wifi, R.id.ed_wifiname));
		type(wifi, R.id.ed_wifipaw, "home-pw-1");
		clickText(wifi, "下一步");
		AddWifiNextActivity setup = next(wifi, AddWifiNextActivity.class);
		found(setup);
		click(setup, R.id.exitBtn1);
		com.example.homeiot.add_device.AddMasterListActivity pick = next(setup, com.example.homeiot.add_device.AddMasterListActivity.class);
		itemOf(viewWithText(pick, "xqh-34001-00124B00A0000005")).findViewById(R.id.rl_item).performClick();
		returnResult(pick, setup);
		waitFor("the master bound", 40, () -> radio() && "完成".equals(text(setup, R.id.exitBtn1)) && "主机添加成功".equals(text(setup, R.id.tv_message1)));
		// The gateway received the home network's name and the password typed on the Wi-Fi screen.
		assertEquals("家里WiFi", g.ssid);
		assertEquals("home-pw-1", g.key);
		click(setup, R.id.exitBtn1);
		MainActivity switched = next(setup, MainActivity.class);
		String master = PrefUtils.getString(switched, "is_masterid_atpresent", "");
		assertTrue(control("master", "{master_id:'" + master + "'}").contains("\"mac\":\"00124B00A0000005\""));
		assertTrue(control("master", "{master_id:'" + master + "'}").contains("\"ssid\":\"家里WiFi\""));
	}

	@Test
	public void addAMasterThroughItsAccessPoint() throws Exception {
		MainActivity main = MainScreenTest.home("13700000006", "36");
		Gateway g = gateway("00124B00A0000006");
		inRange("家里WiFi", "Baoboo");
		click(main, R.id.rb_settings);
		tapItem(main, "本地网关连接", false);
		com.example.homeiot.addmain.wifi.AddMianWifiOneActivity home = next(main, com.example.homeiot.addmain.wifi.AddMianWifiOneActivity.class);
		connectTo("Baoboo"); // the phone stays on another network while the password is wrong
		type(home, R.id.login_user_edit, "家里WiFi");
		type(home, R.id.login_passwd_edit, "home-pw-0");
		clickText(home, "开始配置");
		// The first attempt uses a wrong password, so it must show the error toast and start no
		// next screen.
		waitFor("the wrong password told", 15, () -> "家里WiFi 密码错误！".equals(toast()));
		assertNull(nextStarted(home));
		type(home, R.id.login_passwd_edit, "home-pw-6");
		clickText(home, "开始配置");
		com.example.homeiot.addmain.wifi.AddMianWifiTwoActivity ap = null;
		// A one-element array lets the lambda hand back the intent that the first screen starts
		// once radio() has joined the home network.
		final Intent[] started = new Intent[1];
		waitFor("the phone on the home Wi-Fi", 15, () -> radio() && (started[0] = nextStarted(home)) != null);
		ap = open(com.example.homeiot.addmain.wifi.AddMianWifiTwoActivity.class, started[0]);
		com.example.homeiot.addmain.wifi.AddMianWifiTwoActivity screen = ap;
		// The second screen reports success only after the gateway got the Wi-Fi and the phone
		// rejoined.
		waitFor("the gateway told the Wi-Fi", 20, () -> radio() && text(screen, R.id.tv_findding).startsWith("重新连接家庭WiFi成功"));
		assertEquals("家里WiFi", g.ssid);
		assertTrue(SERVER.call("get_master_list", token(main), "").contains("\"master_mac\":\"00124B00A0000006\""));

		shadowOf(wifi()).setConnectionInfo(ShadowWifiInfo.newInstance()); // the phone gets no address on the access point
		// The same intent is opened a second time, now without an address, to reach the failure
		// message.
		com.example.homeiot.addmain.wifi.AddMianWifiTwoActivity again = open(com.example.homeiot.addmain.wifi.AddMianWifiTwoActivity.class, started[0]);
		waitFor("the failure shown", 20, () -> text(again, R.id.tv_findding).endsWith("插座WiFi连接失败！请重试！"));
	}

	/** The settings tab's 设备管理 row, then 主机管理. */
	static com.example.homeiot.settings.MasterActivity masterSettings(MainActivity main) {
		click(main, R.id.rb_settings);
		tapItem(main, "设备管理", false);
		com.example.homeiot.settings.DeviceManagerActivity manager = next(main, com.example.homeiot.settings.DeviceManagerActivity.class);
		clickText(manager, "主机管理");
		return next(manager, com.example.homeiot.settings.MasterActivity.class);
	}

	@Test
	public void renameSwitchAndDeleteMasters() {
		MainActivity main = MainScreenTest.home("13700000007", "37");
		control("seed", "{mobile:'13700000007',master:{master_id:'638',master_name:'办公室'}}");
		com.example.homeiot.settings.MasterActivity settings = masterSettings(main);
		// The header shows the account's own master as current and online, and the second seeded
		// master appears as a row.
		waitFor("the header", () -> "我的家".equals(text(settings, R.id.tv_masterName)) && shows(settings, "办公室") && "在线".equals(text(settings, R.id.tv_state)));
		assertFalse("no switch button on the rows", shows(settings, "切换"));

		clickText(settings, "修改名称");
		com.example.homeiot.add_device.NameDialogActivity name = next(settings, com.example.homeiot.add_device.NameDialogActivity.class);
		type(name, R.id.ed_name, "新家");
		clickText(name, "确定");
		returnResult(name, settings);
		waitFor("the new name", () -> "新家".equals(text(settings, R.id.tv_masterName)));
		// The rename reaches the server on master 637, the account's own master.
		assertTrue(control("master", "{master_id:'637'}").contains("\"master_name\":\"新家\""));

		// Tapping the state cell of a row makes that master current, both in the header and in the
		// stored preference.
		itemOf(viewWithText(settings, "办公室")).findViewById(R.id.tv_listState).performClick();
		waitFor("the other master current", () -> "办公室".equals(text(settings, R.id.tv_masterName)));
		assertEquals("638", PrefUtils.getString(settings, "is_masterid_atpresent", ""));

		// A long press on a row opens the delete confirmation, and its result goes back to the
		// settings screen.
		itemOf(viewWithText(settings, "新家")).performLongClick();
		DeleteDialog confirm = next(settings, DeleteDialog.class);
		clickText(confirm, "确定");
		returnResult(confirm, settings);
		waitFor("the master gone", () -> !shows(settings, "新家"));
		assertEquals("删除主机成功", toast());
		assertFalse(SERVER.call("get_master_list", token(main), "").contains("\"master_id\":\"637\""));
	}

	@Test
	public void upgradeTheMastersFirmware() {
		MainActivity main = MainScreenTest.home("13700000008", "39");
		// The server offers revision 101, one above the master's V100, so the info screen offers
		// an upgrade.
		control("firmware", "{firmware_revision:'101',firmware_note:'修复问题',iot_update_script:'upgrade-101'}");
		com.example.homeiot.settings.MasterActivity settings = masterSettings(main);
		clickText(settings, "主机信息");
		com.example.homeiot.settings.MasterMessageActivity info = next(settings, com.example.homeiot.settings.MasterMessageActivity.class);
		waitFor("both revisions", () -> "V100".equals(text(info, R.id.tv_author)) && "V101".equals(text(info, R.id.master_v)));
		assertEquals("升级主机最新版本", text(info, R.id.tv_sj_bt));
		click(info, R.id.tv_sj_bt);
		com.example.homeiot.lock.LockUserManageDelActivity confirm = next(info, com.example.homeiot.lock.LockUserManageDelActivity.class);
		clickText(confirm, "确定");
		returnResult(confirm, info);
		// The upgrade gets a longer wait, and it ends when the button says the master is up to
		// date.
		waitFor("the upgrade done", 35, () -> "当前主机已是最新版本".equals(text(info, R.id.tv_sj_bt)));
		assertEquals("升级完成", text(info, R.id.tv_message_progress));
		assertTrue(control("master", "{master_id:'639'}").contains("\"firmware_revision\":\"101\""));
	}

	@Test
	public void changeTheMastersWifiThroughItsHotspot() throws Exception {
		registerAccount("13700000009", "pw");
		control("seed", "{mobile:'13700000009',master:{master_id:'640',master_name:'我的家',mac:'00124B00A0000009'}}");
		MainActivity main = AccountJobsTest.logIn(AccountJobsTest.loginScreen(), "13700000009", "pw");
		Gateway g = gateway("00124B00A0000009");
		click(main, R.id.rb_settings);
		tapItem(main, "更换主机网络", false);
		com.example.homeiot.settings.ChangeMasterNetSplash splash = next(main, com.example.homeiot.settings.ChangeMasterNetSplash.class);
		clickText(splash, "下一步");
		com.example.homeiot.settings.ChangeMasterNetTwoActivity wifi = next(splash, com.example.homeiot.settings.ChangeMasterNetTwoActivity.class);
		type(wifi, R.id.ed_wifiname, "手机热点");
		type(wifi, R.id.ed_wifipaw, "hotspot-pw");
		clickText(wifi, "下一步");
		com.example.homeiot.settings.ChangeMasterNetThreeActivity three = next(wifi, com.example.homeiot.settings.ChangeMasterNetThreeActivity.class);
		connectTo("HI-HOME-00124B00A0000009");
		// A server socket on port 0 gets a free port and closes at the end of the block, so the
		// property points at a port with no listener and the first attempt cannot reach the
		// gateway.
		try (java.net.ServerSocket closed = new java.net.ServerSocket(0)) {
			System.setProperty("homeiot.gateway.port", String.valueOf(closed.getLocalPort()));
		}
		click(three, R.id.bt_next);
		// After the failed attempt, the next button shows again so the step can be retried.
		waitFor("the gateway not reached", 15, () -> three.findViewById(R.id.bt_next).getVisibility() == android.view.View.VISIBLE);
		// The real config port is restored before the retry.
		System.setProperty("homeiot.gateway.port", String.valueOf(g.configPort()));
		click(three, R.id.bt_next);
		waitFor("the configuration sent", 15, () -> text(three, R.id.tv_msg1).startsWith("连接主机发送配置信息完毕"));
		assertEquals("手机热点", g.ssid);
		// Both the gateway and the server record the hotspot as the master's new network.
		assertTrue(control("master", "{master_id:'640'}").contains("\"ssid\":\"手机热点\""));
		// Two more taps go through the remaining steps, which must close all three setup screens.
		click(three, R.id.bt_next);
		click(three, R.id.bt_next);
		waitFor("the steps closed", () -> three.isFinishing() && splash.isFinishing() && wifi.isFinishing());
	}

	@Test
	public void changeTheMastersWifiThroughItsAccessPoint() throws Exception {
		registerAccount("13700000010", "pw");
		control("seed", "{mobile:'13700000010',master:{master_id:'641',master_name:'我的家',mac:'00124B00A0000010'}}");
		MainActivity main = AccountJobsTest.logIn(AccountJobsTest.loginScreen(), "13700000010", "pw");
		Gateway g = gateway("00124B00A0000010");
		inRange("新家WiFi", "xqh-34001-00124B00A0000010");
		click(main, R.id.rb_settings);
		tapItem(main, "主机WiFi设置", false);
		com.example.homeiot.settings.ChangeMianWifiOneActivity one = next(main, com.example.homeiot.settings.ChangeMianWifiOneActivity.class);
		type(one, R.id.login_user_edit, "新家WiFi");
		type(one, R.id.login_passwd_edit, "new-pw");
		// The gateway's access point name and password are typed here, alongside the new home
		// network.
		type(one, R.id.ed_master_wifi, "xqh-34001-00124B00A0000010");
		type(one, R.id.ed_master_paw, "12345678");
		clickText(one, "开始配置");
		com.example.homeiot.settings.ChangeMianWifiTwoActivity two = next(one, com.example.homeiot.settings.ChangeMianWifiTwoActivity.class);
		// radio() lets the phone join the networks the app asks for until the gateway has the new
		// network's name.
		waitFor("the gateway told the Wi-Fi", 20, () -> radio() && "新家WiFi".equals(g.ssid));
		assertEquals("new-pw", g.key);
		assertTrue(control("master", "{master_id:'641'}").contains("\"ssid\":\"新家WiFi\""));
	}
}
