/*
 * Drives the transmitter's screens end to end. home seeds an account whose master and gateway ids
 * are built from a short number, then logs in. transmitter opens the transmitter screen from the
 * house tab. Each test then goes through learn, naming, room and save steps and checks the outcome
 * on the server: the commands the transmitter was sent (sent), the stored remotes (remotes) or the
 * device records. Every test uses its own mobile number and id suffix. add and learn are also used
 * by TransmitterRulesTest.
 */
package com.example.homeiot;

import static org.junit.Assert.*;

import android.app.Activity;

import com.example.homeiot.add_device.AddInfraredListActivity;
import com.example.homeiot.infrared.ControlRFBathHeaterActivity;
import com.example.homeiot.infrared.ControlRFCurtainActivity;
import com.example.homeiot.infrared.CustomRFActivity;
import com.example.homeiot.infrared.CustomRFCurtainActivity;
import com.example.homeiot.infrared.DelDeviceRFDialog;
import com.example.homeiot.infrared.DialogNumActivity;
import com.example.homeiot.infrared.LearnRFDialogActivity;
import com.example.homeiot.infrared.TransmitMainActivity;
import com.example.homeiot.infrared.UpdataDelRFDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The transmitter's jobs: its remotes by room, learning, firing, editing, deleting, RF curtains and heaters, shortcuts. */
@RunWith(RobolectricTestRunner.class)
public class TransmitterJobsTest extends AppTestBase {

	/**
	 * Two remotes on transmitter 9010, with dataids 501 and 502 in rooms 11 and 12. The fragment
	 * uses single-quoted keys and ends with a comma, so it can be placed directly after the mobile
	 * field in the seed text.
	 */
	static final String LEARNED = "rf_devices:[{device_id:'9010',type:'12911',dataid:'501',name:'车库门',room_id:'11',icon:'12921',code:'',setting:''},"
			+ "{device_id:'9010',type:'13911',dataid:'502',name:'风扇灯',room_id:'12',icon:'13911',code:'',setting:''}],";

	/** Master 6NN with the transmitter and two learned remotes; the main screen after logging in. */
	static MainActivity home(String mobile, String nn) {
		registerAccount(mobile, "pw");
		// The seed is built from HOME without its opening brace. '601' becomes '6'+nn and '7001'
		// becomes '7'+nn, so nn "121" gives 6121 and 7121. The transmitter is inserted after the
		// last device, in front of ",scenes". If HOME lacked the exact text "}],scenes", the seed
		// would have no transmitter.
		control("seed", "{mobile:'" + mobile + "'," + LEARNED + MainScreenTest.HOME.substring(1).replace("'601'", "'6" + nn + "'")
				.replace("'7001'", "'7" + nn + "'").replace("}],scenes", "}" + InfraredJobsTest.TRANSMITTER + ",scenes"));
		return AccountJobsTest.logIn(AccountJobsTest.loginScreen(), mobile, "pw");
	}

	static TransmitMainActivity transmitter(MainActivity main) {
		// The house tab has to be selected before the "客厅遥控" tile can be found.
		click(main, R.id.rb_house);
		return ControlJobsTest.open(main, "客厅遥控", TransmitMainActivity.class);
	}

	static String sent(String nn) {
		// The server record that ControlJobsTest.device returns for devid 110 under master 6+nn;
		// the tests look in it for the dataid and channel of each key fired.
		return ControlJobsTest.device(nn, 110);
	}

	static String remotes(Activity a) {
		// Reads the remotes straight from the server with the token the app saved under
		// "is_user_token" (empty if none was saved), so the check does not depend on what the list
		// screen shows.
		return SERVER.call("rf_get_devices", com.example.homeiot.utils.PrefUtils.getString(a, "is_user_token", ""), "device_id=9010");
	}

	/** Taps the screen's learn row; the stand-in gateway answers with the learned key, and the dialog hands it back. */
	static void learn(Activity screen) {
		ZigbeeJobsTest.tap(screen, "点击学习");
		LearnRFDialogActivity learn = next(screen, LearnRFDialogActivity.class);
		// The learn dialog closes itself once the learned key arrives; only then is its result
		// handed back and "学习成功" expected on the screen.
		waitFor("the learned key", learn::isFinishing);
		returnResult(learn, screen);
		assertTrue(shows(screen, "学习成功"));
	}

	static <T extends Activity> T add(TransmitMainActivity transmit, String kind, Class<T> screen) {
		// Opens the kinds list from the transmitter screen and taps the row with this label; the
		// class passed in must match the screen that row starts.
		AddInfraredListActivity kinds = InfraredJobsTest.kinds(transmit);
		tapItem(kinds, kind, false);
		return next(kinds, screen);
	}

	@Test
	public void remotesByRoomAndFiringLearnedKeys() {
		MainActivity main = home("13200000001", "121");
		// The remotes have to be in the local RF device table for master 6121 and transmitter
		// 9010, both of them, before the transmitter screen can list them.
		waitFor("the remotes kept at login", () -> new com.chinamobile.iot.onenet.db.dao.RFDeviceDao(main).find("6121", "9010").size() == 2);
		TransmitMainActivity transmit = transmitter(main);
		viewWithText(transmit, "客厅");
		viewWithText(transmit, "卧室");
		tapItem(transmit, "车库门", false);
		// Remote 501 (type 12911) is expected to go out on ch "2", and remote 502 (type 13911) on
		// ch "1".
		waitFor("the RF key fired", () -> sent("121").contains("\"dataid\":\"501\",\"ch\":\"2\""));
		tapItem(transmit, "风扇灯", false);
		waitFor("the IR key fired", () -> sent("121").contains("\"dataid\":\"502\",\"ch\":\"1\""));
	}

	@Test
	public void learnNameAndPlaceACustomRemoteThenFireIt() {
		MainActivity main = home("13200000002", "122");
		TransmitMainActivity transmit = transmitter(main);
		CustomRFActivity custom = add(transmit, "自定义RF射频遥控", CustomRFActivity.class);
		learn(custom);
		ZigbeeJobsTest.tap(custom, "选择图标");
		com.example.homeiot.infrared.CustomRFIconGridViewActivity icons = next(custom, com.example.homeiot.infrared.CustomRFIconGridViewActivity.class);
		itemOf(viewWithText(icons, "遥控灯")).findViewById(R.id.iv_icon).performClick();
		returnResult(icons, custom);
		ZigbeeJobsTest.name(custom, "设备名称", "餐厅灯");
		ZigbeeJobsTest.room(custom, "客厅");
		clickText(custom, "保存");
		waitFor("saved", custom::isFinishing);
		tapItem(transmit, "餐厅灯", false);
		String stored = remotes(main);
		// The regex keeps the digits of the dataid just before the new name. If nothing matches,
		// replaceAll returns the whole text, and the next check fails and prints it.
		String dataid = stored.replaceAll(".*\"dataid\":\"(\\d+)\",\"name\":\"餐厅灯\".*", "$1");
		assertTrue(stored, dataid.matches("\\d+"));
		// A custom RF remote is fired on ch "2", like the seeded RF remote.
		waitFor("the learned key fired", () -> sent("122").contains("\"dataid\":\"" + dataid + "\",\"ch\":\"2\""));
	}

	@Test
	public void addAnRFCurtainAndABathHeaterAndControlThem() {
		MainActivity main = home("13200000003", "123");
		TransmitMainActivity transmit = transmitter(main);
		CustomRFCurtainActivity curtain = add(transmit, "窗帘遥控", CustomRFCurtainActivity.class);
		ZigbeeJobsTest.room(curtain, "客厅");
		ZigbeeJobsTest.name(curtain, "设备名称", "纱帘");
		ZigbeeJobsTest.tap(curtain, "通道");
		DialogNumActivity channels = next(curtain, DialogNumActivity.class);
		// Channel 3 is picked here; the checks below expect the command to carry ch 4.
		clickText(channels, "3");
		returnResult(channels, curtain);
		learn(curtain);
		clickText(curtain, "保存");
		waitFor("the curtain saved", curtain::isFinishing);
		ControlRFCurtainActivity curtainKeys = ControlJobsTest.open(transmit, "纱帘", ControlRFCurtainActivity.class);
		clickText(curtainKeys, "打开");
		waitFor("opened on channel 3", () -> MainScreenTest.server(main, "get_devices", "6123").contains("{\"ch\":4,\"code\":\"control\",\"value\":\"open\"}"));
		clickText(curtainKeys, "关闭");
		waitFor("closed", () -> MainScreenTest.server(main, "get_devices", "6123").contains("{\"ch\":4,\"code\":\"control\",\"value\":\"close\"}"));
		// The curtain keys are closed so the heater is added from the transmitter screen again.
		ControlJobsTest.leave(curtainKeys);

		// The bath heater uses the same add screen class as the curtain.
		CustomRFCurtainActivity heater = add(transmit, "射频浴霸", CustomRFCurtainActivity.class);
		ZigbeeJobsTest.room(heater, "卧室");
		ZigbeeJobsTest.name(heater, "设备名称", "浴霸");
		learn(heater);
		clickText(heater, "保存");
		waitFor("the heater saved", heater::isFinishing);
		ControlRFBathHeaterActivity heaterKeys = ControlJobsTest.open(transmit, "浴霸", ControlRFBathHeaterActivity.class);
		clickText(heaterKeys, "制暖");
		waitFor("warming", () -> MainScreenTest.server(main, "get_devices", "6123").contains("{\"code\":\"hot_mode\",\"value\":2}"));
		clickText(heaterKeys, "全关");
		waitFor("all off", () -> MainScreenTest.server(main, "get_devices", "6123").contains("{\"code\":\"off\",\"value\":0}"));
	}

	@Test
	public void renameARemoteThenDeleteIt() {
		MainActivity main = home("13200000004", "124");
		TransmitMainActivity transmit = transmitter(main);
		// With the flag set, the tap opens the edit-or-delete chooser instead of firing the key.
		tapItem(transmit, "车库门", true);
		UpdataDelRFDialog choose = next(transmit, UpdataDelRFDialog.class);
		clickText(choose, "编辑设备");
		CustomRFActivity edit = next(choose, CustomRFActivity.class);
		ZigbeeJobsTest.name(edit, "设备名称", "大门");
		clickText(edit, "修改");
		waitFor("renamed", edit::isFinishing);
		waitFor("the new name listed", () -> shows(transmit, "大门"));
		// The rename keeps dataid 501, so the stored remote is the same one under its new name.
		assertTrue(remotes(main).contains("\"dataid\":\"501\",\"name\":\"大门\""));

		tapItem(transmit, "大门", true);
		choose = next(transmit, UpdataDelRFDialog.class);
		clickText(choose, "删除设备");
		DelDeviceRFDialog delete = next(choose, DelDeviceRFDialog.class);
		clickText(delete, "确定");
		// The success toast is checked, then that the name is gone from both the list and the
		// server.
		waitFor("deleted", () -> ShadowToast.showedToast("删除成功！"));
		waitFor("gone from the list", () -> !shows(transmit, "大门"));
		assertFalse(remotes(main).contains("大门"));
	}

	@Test
	public void makeARemoteAHomeShortcutAndFireIt() {
		MainActivity main = home("13200000005", "125");
		viewWithText(main, "设备快捷");
		((android.widget.ListView) main.findViewById(R.id.el_home)).setSelection(3); // down to the device shortcuts
		tapItem(main, "添加", false, 1);
		com.example.homeiot.fragment.home.AddShortcutDeviceKey keys = next(main, com.example.homeiot.fragment.home.AddShortcutDeviceKey.class);
		TransmitMainActivity transmit = ControlJobsTest.open(keys, "客厅遥控", TransmitMainActivity.class);
		tapItem(transmit, "车库门", false);
		// Opened from the shortcut picker, tapping a remote closes the transmitter screen. Its
		// result goes back to the picker, which must then close as well.
		waitFor("the shortcut added", transmit::isFinishing);
		returnResult(transmit, keys);
		assertTrue(keys.isFinishing());
		// The selection is set again on each check, so the shortcut rows are brought into view
		// even after the list reloads.
		waitFor("the shortcut on the home tab", () -> {
			((android.widget.ListView) main.findViewById(R.id.el_home)).setSelection(3);
			return shows(main, "车库门");
		});
		tapItem(main, "车库门", false);
		// Only the dataid is checked for a shortcut press, not the channel.
		waitFor("fired from home", () -> sent("125").contains("\"dataid\":\"501\""));
	}
}
