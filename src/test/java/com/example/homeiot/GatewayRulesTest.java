/*
 * Drives the app's gateway screens against the test server to check two refusals. The first is
 * binding a master that another account already holds, or binding with an unknown share code. The
 * second is a shared member trying to delete a master it does not administer. Each test seeds an
 * owner account, logs a second account into the main screen and acts through the UI. It then asks
 * the server, over its own endpoints, that nothing changed.
 */
package com.example.homeiot;

import static org.junit.Assert.*;

import com.example.homeiot.add_zigbeeMaster.AddZigbeeQRCodeScan;
import com.example.homeiot.settings.MasterActivity;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules the gateway jobs rest on: who may bind a master, and who may delete one. */
@RunWith(RobolectricTestRunner.class)
public class GatewayRulesTest extends AppTestBase {

	/** Logs an account in over the stand-in's own endpoint, for the owner who shares. */
	static String token(String mobile) {
		// Logs in through the server's newLogin call with the md5 of "pw", the password each
		// account here is registered with. It then reads data.user.token out of the JSON reply.
		return JsonParser.parseString(SERVER.call("newLogin", null, "mobile=" + mobile + "&password=" + com.example.homeiot.utils.getTime.md5("pw")))
				.getAsJsonObject().getAsJsonObject("data").getAsJsonObject("user").get("token").getAsString();
	}

	@Test
	public void aHeldGatewayOrAnUnknownShareCodeIsNotBound() {
		registerAccount("13700000011", "pw");
		// Master 651 is seeded under the first account, so the scan of its MAC below comes from a
		// second, unrelated account.
		control("seed", "{mobile:'13700000011',master:{master_id:'651',mac:'00124B00A0000011'}}");
		MainActivity main = MainScreenTest.home("13700000012", "52");
		AddZigbeeQRCodeScan scan = open(AddZigbeeQRCodeScan.class, null);

		GatewayJobsTest.scan(scan, "http://www.vendor.example/?mac=00124B00A0000011");
		waitFor("the refusal", () -> "添加主机失败！该主机已被其他用户绑定".equals(toast()));
		GatewayJobsTest.scan(scan, "http://www.vendor.example/?key=0123456789abcdef&account=13700000011");
		waitFor("the refusal", () -> "添加分享主机失败！分享码无效".equals(toast()));
		// Both refusals leave the scan screen open, and master 651 never appears in the second
		// account's list.
		assertFalse(scan.isFinishing());
		assertFalse(SERVER.call("get_master_list", GatewayJobsTest.token(main), "").contains("\"651\""));
	}

	@Test
	public void aMemberCannotDeleteASharedMaster() {
		registerAccount("13700000013", "pw");
		control("seed", "{mobile:'13700000013',master:{master_id:'653',master_name:'父母家'}}");
		// The share-code reply carries the code inside a query string. The text between the first
		// "=" and the first "&" is the code that bindShareMaster takes.
		String shared = JsonParser.parseString(SERVER.call("get_ShareCode", token("13700000013"), "master_id=653")).getAsJsonObject().get("data").getAsString();
		MainActivity main = MainScreenTest.home("13700000014", "54");
		SERVER.call("bindShareMaster", GatewayJobsTest.token(main), "code=" + shared.substring(shared.indexOf("=") + 1, shared.indexOf("&")));

		MasterActivity settings = GatewayJobsTest.masterSettings(main);
		itemOf(viewWithText(settings, "父母家")).performLongClick();
		DeleteDialog confirm = next(settings, DeleteDialog.class);
		clickText(confirm, "确定");
		returnResult(confirm, settings);
		// The member's delete is refused by toast, the row stays on screen, and the owner's member
		// list still holds the second account.
		waitFor("the refusal", () -> "删除主机失败！非管理员无权限删除主机".equals(toast()));
		assertTrue(shows(settings, "父母家"));
		assertTrue(SERVER.call("get_master_user", token("13700000013"), "master_id=653").contains("13700000014"));
	}
}
