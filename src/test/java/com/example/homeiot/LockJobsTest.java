/*
 * Drives the door lock screens reached from the house tab against a master seeded with one lock
 * device. Each job is checked on both the UI and the server's stored device or user list. The
 * tests cover setting, changing and switching off a gesture pattern and unlocking with it, a guest
 * password, and paged unlock and alarm logs. They also cover the alarm policy and doorbell
 * setting, lock info and sync, and permanent and temporary lock users with their slots. Each test
 * seeds its own master id through ControlJobsTest.homeWith and opens the dashboard; sub-screens
 * come back through returnResult or leave.
 */
package com.example.homeiot;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.homeiot.lock.LockAlarmActivity;
import com.example.homeiot.lock.LockGesturePwd;
import com.example.homeiot.lock.LockGuestActivity;
import com.example.homeiot.lock.LockMainActivity;
import com.example.homeiot.lock.LockSettingActivity;
import com.example.homeiot.lock.LockunlockingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The door lock's jobs from the house tab: dashboard and gesture password, guest password, logs. */
@RunWith(RobolectricTestRunner.class)
public class LockJobsTest extends AppTestBase {

	/**
	 * The lock starts with is_password '0', battery '80' and an empty setting. Tests splice in
	 * extra fields by replacing "setting:[]", such as a stored pattern hash or firmware versions.
	 */
	static final String LOCK = "{id:'9006',room_id:'11',name:'入户门锁',type:'25911',icon:'25911',devid:106,mac:'L106',status:'1',battery:'80',is_password:'0',setting:[]}";

	/** Draws the pattern through these points (1-9, rows of three) on the gesture pad. */
	static void draw(LockGesturePwd pad, int... points) {
		// The touch target is the first child of the container's first child, the view that tracks
		// the pattern.
		View line = ((ViewGroup) ((ViewGroup) pad.findViewById(R.id.container)).getChildAt(0)).getChildAt(0);
		long t = SystemClock.uptimeMillis();
		for (int i = 0; i < points.length; i++) {
			// Maps a point 1-9 to the centre of a 3x3 grid of 96-pixel cells. For point 6, column
			// (5%3)=2 and row (5/3)=1, so x=48+192=240 and y=48+96=144.
			float x = 48 + 96 * ((points[i] - 1) % 3), y = 48 + 96 * ((points[i] - 1) / 3);
			// All events share downTime t. The first point is a down and each later point a move
			// 10 ms after the one before.
			line.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y, 0));
		}
		float x = 48 + 96 * ((points[points.length - 1] - 1) % 3), y = 48 + 96 * ((points[points.length - 1] - 1) / 3);
		// Lifting at the last point ends the pattern; idling the main looper then runs whatever
		// the pad posts in response.
		line.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * points.length, MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	static LockMainActivity dashboard(MainActivity main) {
		return ControlJobsTest.open(main, "入户门锁", LockMainActivity.class);
	}

	@Test
	public void setAGesturePasswordAndUnlockTheDashboardWithIt() {
		MainActivity main = ControlJobsTest.homeWith("12900000001", "191", LOCK);
		LockMainActivity lock = dashboard(main);
		// Battery '80' from the seed shows as 电量80%.
		assertEquals("电量80%", ((TextView) lock.findViewById(R.id.tv_electric)).getText().toString());
		clickText(lock, "设置");
		LockSettingActivity settings = next(lock, LockSettingActivity.class);
		waitFor("the lock's settings", () -> shows(settings, "入户门锁"));
		click(settings, R.id.cb_gesture_pwd);
		LockGesturePwd set = next(settings, LockGesturePwd.class);
		// The same pattern is drawn twice, once to enter it and once to confirm it.
		draw(set, 1, 2, 3, 6, 9);
		draw(set, 1, 2, 3, 6, 9);
		waitFor("set", set::isFinishing);
		// The server's record of device 106 under master 6191 now has is_password "1".
		assertTrue(MainScreenTest.device("6191", 106), MainScreenTest.device("6191", 106).contains("\"is_password\":\"1\""));
		settings.onBackPressed();
		lock.onBackPressed();
		// Destroys the finished screens before the main screen is pulled again.
		destroyFinished();

		// Pulling syncs the device list into the local database, which the next wait reads.
		MainScreenTest.pull(main);
		// Polls the local device table for this master, type 25911 and id 9006 until the synced
		// lock has isOften "1".
		waitFor("the lock asks for its pattern", () -> {
			java.util.List<com.chinamobile.iot.onenet.db.domain.Device> d = new com.chinamobile.iot.onenet.db.dao.DeviceDao(main).findOfDeviceId("6191", "25911", "9006");
			return !d.isEmpty() && "1".equals(d.get(0).getIsOften());
		});
		MainScreenTest.pullUntil(main, "EditDevice-MainHomeFragment-s"); // the house tab redraws from the synced device list
		tapItem(main, "入户门锁", false);
		LockGesturePwd verify = next(main, LockGesturePwd.class);
		// 1-4-7 is not the stored pattern, so the pad shows the error toast and stays open.
		draw(verify, 1, 4, 7);
		waitFor("refused", () -> ShadowToast.showedToast("密码错误！"));
		assertFalse(verify.isFinishing());
		// Advances the main looper 1.6 seconds so the pad finishes handling the wrong pattern
		// before the next draw.
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1600));
		draw(verify, 1, 2, 3, 6, 9);
		// The right pattern returns a result to the main screen, which then opens the lock's
		// dashboard.
		returnResult(verify, main);
		next(main, LockMainActivity.class);
	}

	@Test
	public void changeTheGesturePasswordThenSwitchItOff() {
		// The md5 of "12369", the digit string of pattern 1-2-3-6-9, is seeded as pwd_md5, so the
		// lock starts with that pattern stored.
		String old = com.example.homeiot.utils.getTime.md5("12369");
		MainActivity main = ControlJobsTest.homeWith("12900000008", "198", LOCK.replace("setting:[]", "setting:[],pwd_md5:'" + old + "'"));
		LockMainActivity lock = dashboard(main);
		clickText(lock, "设置");
		LockSettingActivity settings = next(lock, LockSettingActivity.class);
		waitFor("the lock's settings", () -> shows(settings, "入户门锁"));
		clickText(settings, "修改手势");
		LockGesturePwd change = next(settings, LockGesturePwd.class);
		// Changing first asks for the old pattern; 1-4-7 is refused.
		draw(change, 1, 4, 7);
		waitFor("a wrong old pattern refused", () -> ShadowToast.showedToast("密码错误！"));
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1600));
		draw(change, 1, 2, 3, 6, 9);
		// Once the old pattern passes, the message asks for a new pattern.
		waitFor("the old pattern checked", () -> ((TextView) change.findViewById(R.id.tv_message)).getText().toString().equals("请设置新手势密码"));
		// The new pattern 7-8-9-6-3 is drawn twice; the server must then hold md5 of "78963" with
		// is_password "1".
		draw(change, 7, 8, 9, 6, 3);
		draw(change, 7, 8, 9, 6, 3);
		returnResult(change, settings);
		waitFor("changed and in use", () -> MainScreenTest.device("6198", 106).contains(com.example.homeiot.utils.getTime.md5("78963")) && MainScreenTest.device("6198", 106).contains("\"is_password\":\"1\""));
		assertTrue(((android.widget.CheckBox) settings.findViewById(R.id.cb_gesture_pwd)).isChecked());

		// Leaves and reopens the settings so the checkbox state is read by a fresh screen.
		ControlJobsTest.leave(settings);
		clickText(lock, "设置");
		LockSettingActivity again = next(lock, LockSettingActivity.class);
		android.widget.CheckBox gesture = again.findViewById(R.id.cb_gesture_pwd);
		waitFor("the gesture in use", gesture::isChecked);
		clickText(again, "修改手势");
		LockGesturePwd cancelled = next(again, LockGesturePwd.class);
		// Back cancels the change pad; the gesture must stay in use.
		cancelled.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
		returnResult(cancelled, again);
		assertTrue("the gesture still in use", gesture.isChecked());

		// Unchecking the box opens the pad, and drawing the current pattern 7-8-9-6-3 sets
		// is_password "0" on the server and clears the box.
		click(again, R.id.cb_gesture_pwd);
		LockGesturePwd off = next(again, LockGesturePwd.class);
		draw(off, 7, 8, 9, 6, 3);
		returnResult(off, again);
		waitFor("switched off", () -> MainScreenTest.device("6198", 106).contains("\"is_password\":\"0\""));
		assertFalse(gesture.isChecked());
	}

	@Test
	public void generateAndCancelAGuestPassword() {
		MainActivity main = ControlJobsTest.homeWith("12900000002", "192", LOCK);
		LockMainActivity lock = dashboard(main);
		clickText(lock, "来宾密码");
		LockGuestActivity guest = next(lock, LockGuestActivity.class);
		// The generate button is enabled only once the screen is ready, so the wait guards the
		// first click.
		waitFor("ready", () -> guest.findViewById(R.id.bt_login).isEnabled() && shows(guest, "生成来宾密码"));
		click(guest, R.id.bt_login);
		// A generated guest password is six digits, and the same button then offers 作废密码.
		waitFor("a password", () -> ((TextView) guest.findViewById(R.id.tv_pwd)).getText().toString().matches("\\d{6}") && shows(guest, "作废密码"));
		// The second click on that button cancels the password: the field returns to ****** and
		// the server holds no pwd for flag 0.
		click(guest, R.id.bt_login);
		waitFor("cancelled", () -> shows(guest, "******") && shows(guest, "生成来宾密码"));
		String left = SERVER.call("lock_get_temp_pwd", com.example.homeiot.utils.PrefUtils.getString(main, "is_user_token", ""), "device_id=9006&flag=0");
		assertFalse(left, left.contains("\"pwd\""));
	}

	@Test
	public void unlocksAndAlarmsByPages() {
		MainActivity main = ControlJobsTest.homeWith("12900000003", "193", LOCK);
		// A base time in seconds; event i is 60 seconds after it, so the 25 unlocks span 24
		// minutes.
		long t0 = 1781000000L;
		// Unlock types cycle through 1, 2 and 3. Only the last, newest event has a null name.
		for (int i = 0; i < 25; i++) control("lock_event", "{master_id:'6193',device_id:'9006',kind:'open',type:'" + (1 + i % 3) + "',name:" + (i == 24 ? "null" : "'爸爸'") + ",g_userid:'1',time:" + (t0 + 60 * i) + "}");
		// A single alarm event of type 6, with no name and an empty user id.
		control("lock_event", "{master_id:'6193',device_id:'9006',kind:'warning',type:'6',name:null,g_userid:'',time:" + t0 + "}");
		LockMainActivity lock = dashboard(main);
		clickText(lock, "开锁记录");
		LockunlockingActivity opened = next(lock, LockunlockingActivity.class);
		com.example.homeiot.utils.XListView list = opened.findViewById(R.id.xListView);
		// The first load fills the adapter with 22 rows.
		waitFor("the newest unlocks", () -> list.getAdapter() != null && list.getAdapter().getCount() == 22);
		viewWithText(opened, "指纹开锁");
		// An event with user id 1 is labelled as a local user with that id.
		viewWithText(opened, "本地用户 ID:1");
		// Clicking the last row's view asks for the next page, after which the adapter holds 27
		// rows.
		list.getAdapter().getView(list.getCount() - 1, null, list).performClick();
		waitFor("the older unlocks", () -> list.getAdapter().getCount() == 27);
		ControlJobsTest.leave(opened);
		clickText(lock, "告警记录");
		LockAlarmActivity alarms = next(lock, LockAlarmActivity.class);
		viewWithText(alarms, "撬锁报警", 1); // the alarm's own label stands for the name the lock left null
	}

	@Test
	public void anAlarmPolicySavedAndReadBack() {
		MainActivity main = ControlJobsTest.homeWith("12900000004", "194", LOCK);
		LockMainActivity lock = dashboard(main);
		clickText(lock, "告警记录");
		LockAlarmActivity alarms = next(lock, LockAlarmActivity.class);
		clickText(alarms, "告警设置");
		com.example.homeiot.lock.LockAlarmSettingActivity policy = next(alarms, com.example.homeiot.lock.LockAlarmSettingActivity.class);
		// The wrong-password attempt threshold reads 3 before it is changed to 5.
		viewWithText(policy, "3");
		ZigbeeJobsTest.tap(policy, "密码错误次数告警");
		com.example.homeiot.lock.DialogArlarmNumActivity attempts = next(policy, com.example.homeiot.lock.DialogArlarmNumActivity.class);
		clickText(attempts, "5");
		returnResult(attempts, policy);
		// The hijack password and a valid phone are entered first.
		ZigbeeJobsTest.name(policy, "挟持密码", "024680");
		ZigbeeJobsTest.name(policy, "短信通知手机号", "13812345678");
		// A seven-digit phone is refused with a toast, and the save below still stores the earlier
		// valid number.
		ZigbeeJobsTest.name(policy, "短信通知手机号", "1381234");
		assertTrue(ShadowToast.showedToast("请输入正确的手机号！"));
		clickText(policy, "保存");
		// Waits for digit_warning 5, then checks that the hijack password and the phone with
		// is_message "1" were stored in the same save.
		waitFor("saved", () -> MainScreenTest.device("6194", 106).contains("\"digit_warning\":5"));
		String stored = MainScreenTest.device("6194", 106);
		assertTrue(stored, stored.contains("\"hijack_password\":\"024680\"") && stored.contains("\"phone\":\"13812345678\",\"is_message\":\"1\""));
		policy.onBackPressed();
		destroyFinished();
		// Reopening the policy screen must read all three saved values back.
		clickText(alarms, "告警设置");
		com.example.homeiot.lock.LockAlarmSettingActivity again = next(alarms, com.example.homeiot.lock.LockAlarmSettingActivity.class);
		viewWithText(again, "024680");
		viewWithText(again, "13812345678");
		assertEquals("5", ((TextView) again.findViewById(R.id.tv_pwd)).getText().toString());
		ControlJobsTest.leave(again);
		ControlJobsTest.leave(alarms);

		clickText(lock, "设置");
		LockSettingActivity settings = next(lock, LockSettingActivity.class);
		waitFor("the lock's settings", () -> shows(settings, "入户门锁"));
		// Toggling the doorbell box stores doorbell_users as a string of digits and leaves
		// digit_warning at 5.
		click(settings, R.id.cb_door);
		waitFor("told of the doorbell", () -> MainScreenTest.device("6194", 106).matches(".*\"doorbell_users\":\"\\d+\".*"));
		assertTrue(MainScreenTest.device("6194", 106).contains("\"digit_warning\":5"));
	}

	@Test
	public void theLocksInfoAndADataSync() {
		// Firmware versions are spliced into the seed; the settings screen shows them with the MAC
		// L106 and the room.
		MainActivity main = ControlJobsTest.homeWith("12900000005", "195", LOCK.replace("setting:[]", "setting:[],hardware_version:'H2.1',software_version:'S3.0'"));
		LockMainActivity lock = dashboard(main);
		clickText(lock, "设置");
		LockSettingActivity settings = next(lock, LockSettingActivity.class);
		viewWithText(settings, "H2.1");
		viewWithText(settings, "S3.0");
		viewWithText(settings, "L106");
		viewWithText(settings, "客厅");
		// Sync asks for confirmation first; only after 确定 does the syncing toast appear.
		clickText(settings, "同步数据");
		com.example.homeiot.lock.LockUserManageDelActivity confirm = next(settings, com.example.homeiot.lock.LockUserManageDelActivity.class);
		clickText(confirm, "确定");
		returnResult(confirm, settings);
		waitFor("syncing", () -> ShadowToast.showedToast("正在同步。。。"));
	}

	@Test
	public void addALockUserWithAPasswordAFingerprintAndACardEditThenDeleteIt() {
		MainActivity main = ControlJobsTest.homeWith("12900000006", "196", LOCK);
		LockMainActivity lock = dashboard(main);
		clickText(lock, "人员管理");
		com.example.homeiot.lock.LockUserManageActivity users = next(lock, com.example.homeiot.lock.LockUserManageActivity.class);
		clickText(users, "添加");
		com.example.homeiot.lock.LockUserManageSettingActivity user = next(users, com.example.homeiot.lock.LockUserManageSettingActivity.class);
		// Goes through 管理员 and 自定义名称 on the user screen before the name 爸爸 is entered.
		LockRulesTest.naming(user, "管理员", "自定义名称");
		SettingsJobsTest.named(user, "爸爸");
		// The lock gives the new user ID 1, shown after the name with its role.
		waitFor("the lock's user made", () -> texts(user).toString().contains("爸爸 (管理员 ID:1)"));
		clickText(user, "开锁推送给");
		com.example.homeiot.settings.UserManageActivity told = next(user, com.example.homeiot.settings.UserManageActivity.class);
		answered();
		View owner = itemOf(viewWithText(told, "12900000006"));
		owner.findViewById(R.id.cb_on_off).performClick();
		android.widget.ListView rows = told.findViewById(R.id.listView1);
		// Rebinds the row's view through the adapter as a scroll would; the switch must still be
		// checked afterwards.
		View rebound = rows.getAdapter().getView(rows.getPositionForView(owner), owner, rows); // scrolled away and back
		assertTrue(((android.widget.CheckBox) rebound.findViewById(R.id.cb_on_off)).isChecked());
		clickText(told, "确定");
		returnResult(told, user);

		// Fills password slot 1, learns fingerprint 1, cancels learning fingerprint 2 (the lock is
		// told to leave learning), then learns card 1.
		ZigbeeJobsTest.tap(user, "密码1");
		SettingsJobsTest.named(user, "035790");
		ZigbeeJobsTest.tap(user, "指纹1");
		com.example.homeiot.lock.LockLearnFingerActivity finger = next(user, com.example.homeiot.lock.LockLearnFingerActivity.class);
		returnResult(finger, user);
		ZigbeeJobsTest.tap(user, "指纹2");
		com.example.homeiot.lock.LockLearnFingerActivity cancelled = next(user, com.example.homeiot.lock.LockLearnFingerActivity.class);
		clickText(cancelled, "取消录入");
		waitFor("the lock told to stop learning", () -> ShadowToast.showedToast("门锁退出学习状态成功"));
		returnResult(cancelled, user);
		ZigbeeJobsTest.tap(user, "卡1");
		com.example.homeiot.lock.LockLearnICActivity card = next(user, com.example.homeiot.lock.LockLearnICActivity.class);
		returnResult(card, user);
		clickText(user, "保存");
		returnResult(user, users);
		viewWithText(users, "爸爸");
		String list = SERVER.call("lock_get_user_list", com.example.homeiot.utils.PrefUtils.getString(main, "is_user_token", ""), "device_id=9006&type=1");
		// The server list holds the name, digit1, the fingerprint and card flags, and the password
		// again inside an escaped JSON string.
		assertTrue(list, list.contains("\"name\":\"爸爸\"") && list.contains("\"digit1\":\"035790\"") && list.contains("\"fingerprints1\":\"1\"") && list.contains("\"iccard1\":\"1\"")
				&& list.contains("\\\"password\\\":\\\"035790\\\""));

		itemOf(viewWithText(users, "爸爸")).findViewById(R.id.ll_user).performClick();
		com.example.homeiot.lock.LockUserManageSettingActivity edit = next(users, com.example.homeiot.lock.LockUserManageSettingActivity.class);
		// Waits until the edit screen has loaded the user's slots, with card 1 showing the reduce
		// icon.
		waitFor("the user's slots", () -> shadowOf(edit.findViewById(R.id.iv_ic1).getBackground()).getCreatedFromResId() == R.drawable.in_common_menu_reduce);
		LockRulesTest.naming(edit, "自定义名称");
		SettingsJobsTest.named(edit, "父亲");
		clickText(edit, "修改");
		returnResult(edit, users);
		viewWithText(users, "父亲");

		// Deletes through the row's ll_user view, then polls the server until the name is gone.
		SettingsJobsTest.delete(users, "父亲", R.id.ll_user);
		waitFor("deleted", () -> !SERVER.call("lock_get_user_list", com.example.homeiot.utils.PrefUtils.getString(main, "is_user_token", ""), "device_id=9006&type=1").contains("父亲"));
	}

	@Test
	public void aTemporaryUserWithATimeWindowAndDatesEditedThenDeleted() throws Exception {
		MainActivity main = ControlJobsTest.homeWith("12900000007", "197", LOCK);
		// The token is read once from the preferences and reused for each server query below.
		String token = com.example.homeiot.utils.PrefUtils.getString(main, "is_user_token", "");
		LockMainActivity lock = dashboard(main);
		clickText(lock, "临时用户");
		com.example.homeiot.lock.LockTempUserActivity users = next(lock, com.example.homeiot.lock.LockTempUserActivity.class);
		clickText(users, "添加");
		com.example.homeiot.lock.LockTempUserSettingActivity user = next(users, com.example.homeiot.lock.LockTempUserSettingActivity.class);
		// The new temporary user's screen shows ID:100 once the lock has made the user.
		waitFor("the lock's user made", () -> texts(user).toString().contains("ID:100"));
		ZigbeeJobsTest.name(user, "用户名称", "保洁");
		click(user, R.id.tv_pwd1);
		SettingsJobsTest.named(user, "246813");
		click(user, R.id.tv_beginTime);
		com.example.homeiot.lock.DialogBeginTimeActivity begin = next(user, com.example.homeiot.lock.DialogBeginTimeActivity.class);
		// np2 and np3 set the hour and minute: the begin time is 09:30, and the end time below is
		// 18:00.
		OutletJobsTest.pick(begin, R.id.np2, 9);
		OutletJobsTest.pick(begin, R.id.np3, 30);
		clickText(begin, "确定");
		returnResult(begin, user);
		click(user, R.id.tv_endTime);
		com.example.homeiot.lock.DialogBeginTimeActivity end = next(user, com.example.homeiot.lock.DialogBeginTimeActivity.class);
		OutletJobsTest.pick(end, R.id.np2, 18);
		OutletJobsTest.pick(end, R.id.np3, 0);
		clickText(end, "确定");
		returnResult(end, user);
		// Both times show together in the begin field.
		assertEquals("09:30 至 18:00", ((TextView) user.findViewById(R.id.tv_beginTime)).getText().toString());
		ZigbeeJobsTest.tap(user, "日期");
		com.example.homeiot.lock.LockTempUserDateActivity dates = next(user, com.example.homeiot.lock.LockTempUserDateActivity.class);
		// The end date becomes 2030-05-20. DatePicker months count from zero, so 4 is May, stored
		// below as mo 5.
		ZigbeeJobsTest.tap(dates, "结束日期");
		((android.widget.DatePicker) dates.findViewById(R.id.date_picker)).updateDate(2030, 4, 20);
		clickText(dates, "确定");
		returnResult(dates, user);
		clickText(user, "保存");
		returnResult(user, users);
		viewWithText(users, "保洁");
		String saved = SERVER.call("lock_get_user_list", token, "device_id=9006&type=2");
		// The times and end date sit in escaped JSON: h 9 and mi 30 for the begin, and h 18, mi 0,
		// y 2030, mo 5 and d 20 for the end.
		assertTrue(saved, saved.contains("\"name\":\"保洁\"") && saved.contains("\\\"h\\\":9,\\\"mi\\\":30") && saved.contains("\\\"h\\\":18,\\\"mi\\\":0,\\\"y\\\":2030,\\\"mo\\\":5,\\\"d\\\":20"));

		itemOf(viewWithText(users, "保洁")).findViewById(R.id.ll_user).performClick();
		com.example.homeiot.lock.LockTempUserSettingActivity edit = next(users, com.example.homeiot.lock.LockTempUserSettingActivity.class);
		assertEquals("09:30 至 18:00", ((TextView) edit.findViewById(R.id.tv_beginTime)).getText().toString());
		// The edit screen shows the end date without zero padding.
		assertTrue(texts(edit).toString(), texts(edit).toString().contains("至 2030-5-20"));
		// Reads the screen's private pwd1 field by reflection and waits until it holds 已添加,
		// showing the slots were read.
		java.lang.reflect.Field slot = edit.getClass().getDeclaredField("pwd1"); // the slots it read from the lock show as ******
		slot.setAccessible(true);
		waitFor("the user's slots", () -> { try { return "已添加".equals(slot.get(edit)); } catch (IllegalAccessException e) { return false; } });
		ZigbeeJobsTest.name(edit, "用户名称", "钟点工");
		clickText(edit, "修改");
		returnResult(edit, users);
		viewWithText(users, "钟点工");

		// Deletes the renamed user and polls the temporary list until the name is gone.
		SettingsJobsTest.delete(users, "钟点工", R.id.ll_user);
		waitFor("deleted", () -> !SERVER.call("lock_get_user_list", token, "device_id=9006&type=2").contains("钟点工"));
	}
}
