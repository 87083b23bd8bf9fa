/*
 * Drives the lock screens from a logged-in main screen to the lock dashboard, its user list and a
 * user's editor. It then checks both what the screens show and what the server holds afterwards.
 * The static helpers chain: users opens the list, editor opens a new user's editor from it, naming
 * answers the choice dialogs in turn, and digits types a code into slot 1. Each test logs in its
 * own account and master, and reads that account's token from preferences to query the server as
 * the app would.
 */
package com.example.homeiot;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import com.example.homeiot.add_device.NameDialogActivity;
import com.example.homeiot.fragment.house.ChoseDialog;
import com.example.homeiot.lock.LockMainActivity;
import com.example.homeiot.lock.LockUserManageActivity;
import com.example.homeiot.lock.LockUserManageDelActivity;
import com.example.homeiot.lock.LockUserManageSettingActivity;
import com.example.homeiot.utils.PrefUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The rules the lock user jobs rest on: a master's user linked once, a slot taken back, refusals. */
@RunWith(RobolectricTestRunner.class)
public class LockRulesTest extends AppTestBase {

	/**
	 * Taps the list's "添加" label and returns the editor it starts, so the caller works on a user
	 * not yet saved.
	 */
	static LockUserManageSettingActivity editor(LockUserManageActivity users) {
		clickText(users, "添加");
		return next(users, LockUserManageSettingActivity.class);
	}

	/**
	 * Reaches the list through the dashboard's "人员管理" entry, so the main screen must already hold
	 * the lock device.
	 */
	static LockUserManageActivity users(MainActivity main) {
		LockMainActivity lock = LockJobsTest.dashboard(main);
		clickText(lock, "人员管理");
		return next(lock, LockUserManageActivity.class);
	}

	/** 用户名称, then a choice in each dialog it opens (for a new user the role first, then how it is named). */
	static void naming(android.app.Activity user, String... choices) {
		ZigbeeJobsTest.tap(user, "用户名称");
		// Each choice is clicked in the dialog that opened last, and its result is handed back
		// before the next one opens, so the choices must come in the order the dialogs appear.
		for (String choice : choices) {
			ChoseDialog dialog = next(user, ChoseDialog.class);
			clickText(dialog, choice);
			returnResult(dialog, user);
		}
	}

	/**
	 * The dialog is returned without handing its result back. A caller can then either pass it on,
	 * or see it still open when the digits are refused.
	 */
	static NameDialogActivity digits(LockUserManageSettingActivity user, String digits) {
		ZigbeeJobsTest.tap(user, "密码1");
		NameDialogActivity dialog = next(user, NameDialogActivity.class);
		type(dialog, R.id.ed_name, digits);
		clickText(dialog, "确定");
		return dialog;
	}

	@Test
	public void aMastersUserIsLinkedOnceAndASlotIsTakenBack() {
		MainActivity main = ControlJobsTest.homeWith("12900000009", "199", LockJobsTest.LOCK);
		String token = PrefUtils.getString(main, "is_user_token", "");
		LockUserManageActivity users = users(main);
		LockUserManageSettingActivity user = editor(users);
		// "关联主机用户" opens the master's own user list instead of a name field, so the name comes
		// from the chosen account.
		naming(user, "成员", "关联主机用户");
		com.example.homeiot.settings.UserManageActivity masters = next(user, com.example.homeiot.settings.UserManageActivity.class);
		itemOf(viewWithText(masters, "12900000009")).findViewById(R.id.ll_user).performClick();
		returnResult(masters, user);
		// The editor's label joins the linked mobile, the role and the lock user ID, which is 5
		// here.
		waitFor("the lock's user made", () -> texts(user).toString().contains("12900000009 (成员 ID:5)"));
		returnResult(digits(user, "112233"), user);
		clickText(user, "保存");
		returnResult(user, users);
		String list = SERVER.call("lock_get_user_list", token, "device_id=9006&type=1");
		// The saved user must carry a numeric m_userid, its link to the master's user, and the
		// digits in digit1.
		assertTrue(list, list.matches(".*\"m_userid\":\"\\d+\".*") && list.contains("\"digit1\":\"112233\""));
		String rest = SERVER.call("lock_get_rest_user", token, "master_id=6199&device_id=9006");
		// Once linked, the master's user drops out of those still free to link, which keeps it
		// from being linked twice.
		assertFalse(rest, rest.contains("12900000009"));

		itemOf(viewWithText(users, "12900000009")).findViewById(R.id.ll_user).performClick();
		LockUserManageSettingActivity edit = next(users, LockUserManageSettingActivity.class);
		// Slot 1's icon turns to the reduce drawable once a filled slot is loaded; tapping it then
		// opens the take-back dialog instead of a digits dialog.
		waitFor("the user's slots", () -> shadowOf(edit.findViewById(R.id.iv_pwd1).getBackground()).getCreatedFromResId() == R.drawable.in_common_menu_reduce);
		ZigbeeJobsTest.tap(edit, "密码1");
		LockUserManageDelActivity takeBack = next(edit, LockUserManageDelActivity.class);
		clickText(takeBack, "确定");
		returnResult(takeBack, edit);
		waitFor("the slot free", () -> shadowOf(edit.findViewById(R.id.iv_pwd1).getBackground()).getCreatedFromResId() == R.drawable.in_common_menu_add);
		assertFalse(SERVER.call("lock_get_user_list", token, "device_id=9006&type=1").contains("digit1"));
	}

	@Test
	public void aLockUserNeedsANameAndASlotAndDigitsNoOtherUserHas() {
		MainActivity main = ControlJobsTest.homeWith("12900000010", "200", LockJobsTest.LOCK);
		String token = PrefUtils.getString(main, "is_user_token", "");
		// Lock user 5 is made and given 135790 straight at the server, so the new user below
		// collides with it.
		SERVER.call("lock_create_user", token, "device_id=9006&type=normal");
		MainScreenTest.until(main, () -> SERVER.call("lock_add_password", token, "device_id=9006&g_userid=5&password_id=1&type=digit&password_value=135790"),
				"jiguangtuisong-lock-s"); // the lock's report of those digits, so it ends no enrolment below
		SERVER.call("lock_add_user", token, "device_id=9006&g_userid=5&name=妈妈&type=2");
		LockUserManageActivity users = users(main);
		LockUserManageSettingActivity user = editor(users);
		clickText(user, "保存");
		assertTrue(ShadowToast.showedToast("请先设置用户名称！"));
		naming(user, "管理员", "自定义名称");
		SettingsJobsTest.named(user, "访客");
		waitFor("the lock's user made", () -> texts(user).toString().contains("访客 (管理员 ID:1)"));
		clickText(user, "保存");
		// A name alone is not enough: a code, card or fingerprint must be added first.
		assertTrue(ShadowToast.showedToast("请至少添加1个密码、IC卡或指纹！"));
		assertFalse(user.isFinishing());

		NameDialogActivity taken = digits(user, "135790");
		// Refused digits clear the field and leave the dialog open, and the new user never reaches
		// the server.
		waitFor("the lock refuses digits another user has", () -> ((EditText) taken.findViewById(R.id.ed_name)).getText().length() == 0);
		assertFalse(taken.isFinishing());
		assertFalse(SERVER.call("lock_get_user_list", token, "device_id=9006&type=1").contains("访客"));
	}

	@Test
	public void aGestureJustSetMustBeDrawnToSwitchItOff() {
		MainActivity main = ControlJobsTest.homeWith("12900000011", "201", LockJobsTest.LOCK);
		LockMainActivity lock = LockJobsTest.dashboard(main);
		clickText(lock, "设置");
		com.example.homeiot.lock.LockSettingActivity settings = next(lock, com.example.homeiot.lock.LockSettingActivity.class);
		waitFor("the lock's settings", () -> shows(settings, "入户门锁"));
		click(settings, R.id.cb_gesture_pwd);
		com.example.homeiot.lock.LockGesturePwd set = next(settings, com.example.homeiot.lock.LockGesturePwd.class);
		// The same pattern drawn twice, entered then confirmed, sets the gesture.
		LockJobsTest.draw(set, 1, 2, 3, 6, 9);
		LockJobsTest.draw(set, 1, 2, 3, 6, 9);
		returnResult(set, settings);
		click(settings, R.id.cb_gesture_pwd);
		com.example.homeiot.lock.LockGesturePwd off = next(settings, com.example.homeiot.lock.LockGesturePwd.class);
		// Switching off a gesture just set asks for that gesture first instead of turning it off
		// at once.
		assertEquals("请解锁手势密码", ((android.widget.TextView) off.findViewById(R.id.tv_message)).getText().toString());
	}
}
