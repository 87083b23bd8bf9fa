/*
 * Checks the guards in front of registering and logging in, and that the login sync reports only
 * its first outcome. Screens are reached through the AccountJobsTest helpers. Each step asserts
 * the toast the app shows.
 */
package com.example.homeiot;

import static org.junit.Assert.*;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.example.homeiot.utils.PrefUtils;
import com.example.homeiot.utils.getTime;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The checks and error paths that registering and logging in rest on. */
@RunWith(RobolectricTestRunner.class)
public class AccountRulesTest extends AppTestBase {

	@Test
	public void registerRefusesBadPhoneMissingCodeAndWrongCode() {
		LoginActivity login = AccountJobsTest.loginScreen();
		click(login, R.id.bt_new_user);
		RegisterMobileActivity register = next(login, RegisterMobileActivity.class);
		// Seven digits is not a valid phone number, so no code is requested.
		type(register, R.id.et_zuser, "1380000");
		click(register, R.id.bt_getcode);
		assertEquals("请输入合法的手机号!", toast());

		type(register, R.id.et_zuser, "13800000011");
		type(register, R.id.et_zpwd, "pw");
		type(register, R.id.et_zpwd2, "pw");
		type(register, R.id.et_code, "123456");
		click(register, R.id.button1);
		// A code typed before any was requested is refused at once, without the server.
		assertEquals("请先获取验证码！", toast());

		click(register, R.id.bt_getcode);
		waitFor("the SMS code", () -> "发送成功".equals(toast()));
		// Picks a code that cannot match the one the server sent.
		String wrong = SERVER.lastCode("13800000011").equals("000000") ? "111111" : "000000";
		type(register, R.id.et_code, wrong);
		click(register, R.id.button1);
		// The server refuses the wrong code with a toast starting 注册失败：, and the register screen
		// stays open.
		waitFor("the server's refusal", () -> toast().startsWith("注册失败："));
		assertFalse(register.isFinishing());
	}

	@Test
	public void loginChecksEmptyFieldsAndAcceptsAnAccountWithoutMaster() {
		LoginActivity login = AccountJobsTest.loginScreen();
		type(login, R.id.login_user_edit, "");
		click(login, R.id.bt_login);
		assertEquals("手机号为空！", toast());
		type(login, R.id.login_user_edit, "13800000012");
		type(login, R.id.login_passwd_edit, "");
		click(login, R.id.bt_login);
		assertEquals("密码为空！", toast());

		registerAccount("13800000012", "pw");
		MainActivity main = AccountJobsTest.logIn(login, "13800000012", "pw");
		// An account without a master still logs in. A toast says so, the current master id is
		// stored as empty, and the master type as 34000.
		assertTrue(ShadowToast.showedToast("当前用户未添加主机！"));
		assertEquals("", PrefUtils.getString(main, "is_masterid_atpresent", "x"));
		assertEquals("34000", PrefUtils.getString(main, "is_master_type", ""));
	}

	@Test
	public void syncReportsOnlyItsFirstOutcome() {
		Context app = RuntimeEnvironment.getApplication();
		List<String> flags = new ArrayList<String>();
		// The sync's outcomes arrive as broadcasts carrying the extra "flag"; this receiver
		// collects every flag.
		app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				flags.add(intent.getStringExtra("flag"));
			}
		}, new IntentFilter("com.example.communication.RECEIVER"));
		registerAccount("13800000013", "pw");
		GetAllDataOfHttp sync = new GetAllDataOfHttp(app);
		// The password is sent as its MD5 text, so a wrong one makes the sync fail.
		sync.LoginGetData("13800000013", getTime.md5("wrong"), "SPLASH-LOGIN");
		waitFor("the failing flag", () -> flags.contains("GetAllDataOfHttp-SplashActivity-failing"));
		sync.exitGetAllDataSuccess();
		waitFor("the looper", () -> true);
		// A success report made after the failure must not broadcast the success flag.
		assertFalse(flags.contains("GetAllDataOfHttp-SplashActivity-success"));
	}
}
