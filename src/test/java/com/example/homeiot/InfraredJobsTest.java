/*
 * Walks the app's infrared add flow. A master is seeded with the main-screen home plus an infrared
 * transmitter, the account logs in and opens the transmitter from the house tab. It then picks an
 * appliance kind and brand, steps through test keys, places the appliance in a room and saves. The
 * helpers chain in that order, each returning the next screen. The tests then check which codes
 * the transmitter was sent and what the server stored under it.
 */
package com.example.homeiot;

import static org.junit.Assert.*;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.example.homeiot.add_device.AddInfraredListActivity;
import com.example.homeiot.add_device.AddInfraredOn;
import com.example.homeiot.add_device.AreaListActivity;
import com.example.homeiot.add_device.InfraredAirBrandListActivity;
import com.example.homeiot.infrared.AddInfraredTVOn;
import com.example.homeiot.infrared.InfraredBrandListActivity;
import com.example.homeiot.infrared.TransmitMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Adding infrared appliances by brand under a transmitter, with the stand-in code cloud. */
@RunWith(RobolectricTestRunner.class)
public class InfraredJobsTest extends AppTestBase {

	/**
	 * A device JSON fragment spliced into the seeded home. Its leading comma and trailing "]"
	 * continue and close the home's device array, so it must go just before ",scenes".
	 */
	static final String TRANSMITTER = ",{id:'9010',room_id:'11',name:'客厅遥控',type:'22111',icon:'22111',devid:110,mac:'TX110',status:'1',setting:{secret_key:'K110'}}]";

	/** Logs in to master 6NN (the main-screen home plus a transmitter) and opens the transmitter from the house tab. */
	static TransmitMainActivity transmitter(String mobile, String nn) {
		return transmitter(mobile, nn, TRANSMITTER);
	}

	static TransmitMainActivity transmitter(String mobile, String nn, String transmitter) {
		registerAccount(mobile, "pw");
		// nn picks the ids: for "93", '601' becomes '693' and '7001' becomes '7093'. substring(1)
		// drops HOME's first character because the seed opens its own object with the mobile
		// field. Replacing "}],scenes" inserts the transmitter after the last seeded device.
		control("seed", "{mobile:'" + mobile + "'," + MainScreenTest.HOME.substring(1).replace("'601'", "'6" + nn + "'")
				.replace("'7001'", "'7" + nn + "'").replace("}],scenes", "}" + transmitter + ",scenes"));
		MainActivity main = AccountJobsTest.logIn(AccountJobsTest.loginScreen(), mobile, "pw");
		click(main, R.id.rb_house);
		// The transmitter's row in the house tab opens its control screen.
		tapItem(main, "客厅遥控", false);
		return next(main, TransmitMainActivity.class);
	}

	static AddInfraredListActivity kinds(TransmitMainActivity transmit) {
		clickText(transmit, "添加");
		return next(transmit, AddInfraredListActivity.class);
	}

	/** Tests the current code and waits until the gateway has sent it and the screen asks whether the appliance answered. */
	static void test(Activity screen) {
		clickText(screen, "测试");
		// The yes-or-no row becomes visible only after the send, so waiting on it orders the next
		// click after the code went out.
		waitFor("the code sent", () -> screen.findViewById(R.id.ll_yesorno).getVisibility() == View.VISIBLE);
	}

	static void placeAndSave(Activity screen, String answer, String room) {
		// answer is the label clicked for the last test key; that answer leads to the room list.
		clickText(screen, answer);
		AreaListActivity rooms = next(screen, AreaListActivity.class);
		tapItem(rooms, room, false);
		returnResult(rooms, screen);
		// The code screen finishes once the save is done, which is what the wait watches for.
		waitFor("the appliance saved", screen::isFinishing);
	}

	/** The A-Z air conditioner list from the transmitter's add list, brand TCL: the code matching screen with its candidates. */
	static AddInfraredOn airCodes(TransmitMainActivity transmit) {
		AddInfraredListActivity kinds = kinds(transmit);
		((ListView) kinds.findViewById(R.id.lv_device_list)).setSelection(11);
		tapItem(kinds, "空调(A-Z品牌)", false);
		InfraredAirBrandListActivity brands = next(kinds, InfraredAirBrandListActivity.class);
		clickText(brands, "T");
		ZigbeeJobsTest.tap(brands, "TCL");
		AddInfraredOn air = next(brands, AddInfraredOn.class);
		// Asserts the screen is on the first of its three test steps.
		viewWithText(air, "测试按键(1/3)");
		return air;
	}

	static String sent(String master) {
		// Reads what the server records for devid 110, the transmitter, under the given master.
		return MainScreenTest.device(master, 110);
	}

	@Test
	public void addATelevisionByBrandUnderItsTransmitter() {
		TransmitMainActivity transmit = transmitter("13400000001", "93");
		AddInfraredListActivity kinds = kinds(transmit);
		tapItem(kinds, "电视", false);
		InfraredBrandListActivity brands = next(kinds, InfraredBrandListActivity.class);
		clickText(brands, "S");
		// Sony is checked under S before TCL is tapped.
		viewWithText(brands, "Sony");
		ZigbeeJobsTest.tap(brands, "TCL");
		AddInfraredTVOn tv = next(brands, AddInfraredTVOn.class);
		viewWithText(tv, "测试按键(1/2)");
		test(tv);
		// After the first key is answered "否", the screen steps through the named keys one at a
		// time.
		clickText(tv, "否");
		for (String key : new String[] { "电源", "音量+", "频道+" }) {
			viewWithText(tv, key);
			test(tv);
			// The last key's "是" is left to placeAndSave, which expects the room list to follow
			// it.
			if (!key.equals("频道+")) clickText(tv, "是");
		}
		placeAndSave(tv, "是", "卧室");
		// Saving also closes the kind and brand lists opened on the way.
		assertTrue(kinds.isFinishing() && brands.isFinishing());
		waitFor("the television under its transmitter", () -> shows(transmit, "TCL"));
		// Both sent codes appear with a trailing newline inside the JSON value.
		assertTrue(sent("693"), sent("693").contains("\"value\":\"0140A10F\\n\"") && sent("693").contains("\"value\":\"0140B12F\\n\""));
		String stored = SERVER.call("rf_get_devices", com.example.homeiot.utils.PrefUtils.getString(transmit, "is_user_token", ""), "device_id=9010");
		// The stored appliance has type 12311, room 12 (the bedroom picked above) and rid 2402.
		// The rid sits inside an escaped JSON string within the record.
		assertTrue(stored, stored.contains("\"type\":\"12311\",\"dataid\":\"") && stored.contains("\"room_id\":\"12\"") && stored.contains("\"rid\\\":\\\"2402\\\""));
	}

	@Test
	public void addAnAirConditionerFromTheAToZList() {
		TransmitMainActivity transmit = transmitter("13400000002", "94");
		AddInfraredOn air = airCodes(transmit);
		// The kind and brand screens come from their static instance fields, since airCodes
		// returns only the code screen.
		AddInfraredListActivity kinds = AddInfraredListActivity.AddInfraredListActivity_instance;
		InfraredAirBrandListActivity brands = InfraredAirBrandListActivity.InfraredAirBrandListActivity_instance;
		test(air);
		clickText(air, "否");
		test(air);
		placeAndSave(air, "是", "客厅");
		assertTrue(kinds.isFinishing() && brands.isFinishing());
		waitFor("the air conditioner under its transmitter", () -> shows(transmit, "TCL"));
		String stored = SERVER.call("rf_get_devices", com.example.homeiot.utils.PrefUtils.getString(transmit, "is_user_token", ""), "device_id=9010");
		// The air conditioner is stored with type 12211 and rid 7482.
		assertTrue(stored, stored.contains("\"type\":\"12211\"") && stored.contains("\"rid\\\":\\\"7482\\\""));
	}

	@Test
	public void theAirConditionerCodesOfATransmitterAddedInTheApp() {
		// a transmitter added through the app is stored with setting "", not {secret_key}
		TransmitMainActivity transmit = transmitter("13400000005", "90", TRANSMITTER.replace("{secret_key:'K110'}", "''"));
		AddInfraredOn air = airCodes(transmit); // its first test step, 测试按键(1/3)
		// Passes once the first code is sent and the yes-or-no row appears for a transmitter whose
		// setting is empty.
		test(air);
	}
}
