/*
 * Covers the rules behind adding Zigbee devices. One test makes a second account a member of
 * another account's master through a share code and expects the search screen to refuse it and
 * close. The other expects saving a new device without a room to be refused, with nothing stored.
 * It also opens an edit of a colour light with an id the server does not hold and expects save to
 * ask for a room.
 */
package com.example.homeiot;

import static org.junit.Assert.*;

import com.example.homeiot.add_zigbee_device.AddSearchZigbeeDevices;
import com.example.homeiot.add_zigbee_device.AddZigbeeSwitchOneKeyActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules the Zigbee add jobs rest on: who may add, and what a new device needs. */
@RunWith(RobolectricTestRunner.class)
public class ZigbeeRulesTest extends AppTestBase {

	@Test
	public void aMemberMayNotSearchForDevices() {
		registerAccount("13600000011", "pw");
		control("seed", "{mobile:'13600000011',master:{master_id:'681',master_name:'父母家'}}");
		String shared = com.google.gson.JsonParser.parseString(SERVER.call("get_ShareCode", GatewayRulesTest.token("13600000011"), "master_id=681"))
				.getAsJsonObject().get("data").getAsString();
		registerAccount("13600000012", "pw");
		// The share code is the text between the first "=" and the first "&"; "…=abc&…" yields
		// "abc".
		SERVER.call("bindShareMaster", GatewayRulesTest.token("13600000012"), "code=" + shared.substring(shared.indexOf("=") + 1, shared.indexOf("&")));
		MainActivity main = AccountJobsTest.logIn(AccountJobsTest.loginScreen(), "13600000012", "pw");
		// Devices are put in range only after the member logs in, so the refusal cannot come from
		// an empty search.
		control("in_range", "{master_id:'681',devices:[{type:'20111',mac:'G001'}]}");

		AddSearchZigbeeDevices search = ZigbeeJobsTest.search(main);
		waitFor("the refusal", () -> search.isFinishing() && org.robolectric.shadows.ShadowToast.showedToast("无添加权限!请联系管理员!"));
	}

	@Test
	public void aNewDeviceNeedsARoom() {
		MainActivity main = ZigbeeJobsTest.homeWith("13600000013", "83", "{type:'20111',mac:'H001'}");
		AddZigbeeSwitchOneKeyActivity one = ZigbeeJobsTest.pick(ZigbeeJobsTest.search(main), "一键开关", AddZigbeeSwitchOneKeyActivity.class);
		ZigbeeJobsTest.name(one, "设备名称", "无房间开关");
		clickText(one, "保存");
		assertTrue(org.robolectric.shadows.ShadowToast.showedToast("请选择设备所属区域！"));
		assertFalse(one.isFinishing());
		// Nothing with the unsaved name may reach the server.
		assertFalse(ZigbeeJobsTest.devices(main, "683").contains("无房间开关"));

		// an edit of a light that is no longer stored opens empty and needs a room too
		com.example.homeiot.add_zigbee_device.AddZigbeeColourActivity gone = open(com.example.homeiot.add_zigbee_device.AddZigbeeColourActivity.class,
				new android.content.Intent(main, com.example.homeiot.add_zigbee_device.AddZigbeeColourActivity.class).putExtra("flag", "update").putExtra("type", "20711").putExtra("deviceId", "404"));
		// The "update" flag with deviceId 404 opens the edit screen with no stored data, so save
		// asks for a room first.
		clickText(gone, "保存");
		assertTrue(org.robolectric.shadows.ShadowToast.showedToast("请先设置房间！"));
	}
}
