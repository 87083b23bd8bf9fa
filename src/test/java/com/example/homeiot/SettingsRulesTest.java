/*
 * Robolectric tests of the refusals behind the settings jobs: a member may not manage users, an
 * administrator may not add an unregistered mobile or delete himself, and the forms refuse bad
 * input. Each refusal is checked through its toast, and for a member also through the server's
 * reply to direct calls made with his own token. The upgrade tests set the offered version through
 * control and clear it with "{}" at the end.
 */
package com.example.homeiot;

import static org.junit.Assert.*;

import com.example.homeiot.add_device.NameDialogActivity;
import com.example.homeiot.settings.UserManageActivity;
import com.example.homeiot.utils.PrefUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The rules the settings jobs rest on: who may manage users, and what each form refuses. */
@RunWith(RobolectricTestRunner.class)
public class SettingsRulesTest extends AppTestBase {

	@Test
	public void aMemberManagesNoUsersAndTheServerRefusesHimToo() {
		registerAccount("12800000012", "pw");
		registerAccount("12800000011", "pw");
		// 12800000011 owns master 6208 through the seeded home, and 12800000012 is joined to it as
		// a member with access '2'.
		control("seed", "{mobile:'12800000011'," + MainScreenTest.HOME.substring(1).replace("'601'", "'6208'").replace("'7001'", "'7208'"));
		control("seed", "{mobile:'12800000012',master:{master_id:'6208',access:'2'}}");
		MainActivity main = AccountJobsTest.logIn(AccountJobsTest.loginScreen(), "12800000012", "pw");
		String token = PrefUtils.getString(main, "is_user_token", "");
		UserManageActivity users = SettingsJobsTest.row(main, "用户管理", UserManageActivity.class);
		// Also waits for the stored authority "2", since that is what the screen's buttons read
		// when they refuse.
		waitFor("the master's users", () -> shows(users, "12800000011") && PrefUtils.getString(main, "is_user_authority", "").equals("2"));
		clickText(users, "添加用户");
		assertTrue(ShadowToast.showedToast("非管理员无权限!"));
		itemOf(viewWithText(users, "12800000011")).findViewById(R.id.ll_user).performClick();
		// A member's tap on a user opens no rights dialog.
		assertNull(nextStarted(users));
		String admin = MainScreenTest.server(main, "get_master_user", "6208").replaceAll(".*\"userid\":\"(\\d+)\",\"username\":\"12800000011\".*", "$1");
		// Each of the four calls goes straight to the server with the member's token and targets
		// the administrator, and each must be refused.
		for (String[] call : new String[][] { { "add_userOfaccount", "mobile=12800000011" }, { "swap_master_auth", "userid=" + admin + "&type=5" },
				{ "delete_user", "user_id=" + admin }, { "user_set_room", "userid=" + admin + "&rooms=11" } }) {
			String reply = SERVER.call(call[0], token, "master_id=6208&" + call[1]);
			assertTrue(call[0] + ": " + reply, reply.contains("非管理员无权限"));
		}
	}

	@Test
	public void anAdministratorAddsNoUnregisteredMobileAndDeletesNotHimself() {
		MainActivity main = MainScreenTest.home("12800000013", "209");
		UserManageActivity users = SettingsJobsTest.row(main, "用户管理", UserManageActivity.class);
		clickText(users, "添加用户");
		SettingsJobsTest.named(users, "12899999999");
		waitFor("refused", () -> ShadowToast.showedToast("该用户手机号未注册！请先注册！"));
		// The logged-in user's own row is labelled with "当前用户" after the mobile.
		SettingsJobsTest.rights(users, "12800000013 当前用户", "删除用户");
		waitFor("refused", () -> ShadowToast.showedToast("失败！不能删除自己"));
	}

	@Test
	public void aWrongOldPasswordOrCodeAndATakenMobileAreRefused() {
		registerAccount("12800000015", "pw");
		MainActivity main = MainScreenTest.home("12800000014", "210");
		com.example.homeiot.settings.PersonalCenterActivity me = SettingsJobsTest.row(main, "个人中心", com.example.homeiot.settings.PersonalCenterActivity.class);
		clickText(me, "修改密码");
		com.example.homeiot.settings.ChangePswActivity password = next(me, com.example.homeiot.settings.ChangePswActivity.class);
		type(password, R.id.et_zuser, "pw");
		type(password, R.id.et_zpwd, "new1");
		type(password, R.id.et_zpwd2, "new2");
		clickText(password, "确定修改");
		// The mismatch between the two new passwords is caught on the screen at once, before any
		// request.
		assertTrue(ShadowToast.showedToast("两次输入新密码不相同！"));
		// et_zpwd still holds new1, so both new passwords now match and only the old password is
		// wrong.
		type(password, R.id.et_zuser, "wrong");
		type(password, R.id.et_zpwd2, "new1");
		clickText(password, "确定修改");
		waitFor("refused", () -> ShadowToast.showedToast("修改密码失败！原密码错误"));
		ControlJobsTest.leave(password);

		clickText(me, "更换手机号");
		com.example.homeiot.settings.ChangeMobileActivity mobile = next(me, com.example.homeiot.settings.ChangeMobileActivity.class);
		clickText(mobile, "更换手机号");
		com.example.homeiot.settings.ChangeMobileEndActivity end = next(mobile, com.example.homeiot.settings.ChangeMobileEndActivity.class);
		type(end, R.id.et_zuser, "12800000015");
		click(end, R.id.bt_getcode);
		waitFor("a taken mobile refused", () -> ShadowToast.showedToast("获取验证码失败！该手机号已注册"));
		ControlJobsTest.leave(end);
		clickText(mobile, "更换手机号");
		com.example.homeiot.settings.ChangeMobileEndActivity again = next(mobile, com.example.homeiot.settings.ChangeMobileEndActivity.class);
		type(again, R.id.et_zuser, "12800000016");
		click(again, R.id.bt_getcode);
		waitFor("the code sent", () -> ShadowToast.showedToast("验证码已发送"));
		// Types whichever of two codes differs from the one the server issued, so the code is
		// always wrong.
		type(again, R.id.et_code, SERVER.lastCode("12800000016").equals("000000") ? "111111" : "000000");
		click(again, R.id.button1);
		waitFor("a wrong code refused", () -> ShadowToast.showedToast("修改手机错误！验证码错误"));
		// The screen stays open after a refused change.
		assertFalse(again.isFinishing());
	}

	@Test
	public void theLatestAppOffersNoUpgradeAndAForcedOneCannotBeCancelled() {
		MainActivity main = MainScreenTest.home("12800000017", "211");
		control("app_version", "{}");
		com.example.homeiot.settings.AboutActivity latest = SettingsJobsTest.row(main, "关于", com.example.homeiot.settings.AboutActivity.class);
		clickText(latest, "版本更新");
		assertTrue(ShadowToast.showedToast("已是最新版本！"));
		ControlJobsTest.leave(latest);
		// active '2' marks the upgrade as forced: cancelling it is refused and the dialog stays
		// open.
		control("app_version", "{version:'2.0',desc:'安全更新',active:'2',size:10}");
		com.example.homeiot.settings.AboutActivity about = SettingsJobsTest.row(main, "关于", com.example.homeiot.settings.AboutActivity.class);
		waitFor("a newer version", () -> SettingsJobsTest.text(about, R.id.tv_newVersion).equals("有新版本：2.0"));
		clickText(about, "版本更新");
		com.example.homeiot.settings.UpgradeDialog upgrade = next(about, com.example.homeiot.settings.UpgradeDialog.class);
		clickText(upgrade, "取消");
		assertTrue(ShadowToast.showedToast("安全升级，不可取消！") && !upgrade.isFinishing());
		// Clears the offered version again.
		control("app_version", "{}");
	}
}
