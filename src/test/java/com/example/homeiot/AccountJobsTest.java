/*
 * Drives the app's account flows under Robolectric from the splash screen: first-start consent,
 * registration, login with the data sync after it, password reset, and a lapsed session. The
 * static helpers splash, loginScreen and logIn are also called by AccountRulesTest. Each test uses
 * its own phone number. The "is_first_enter" preference steers the splash: it leads to the consent
 * dialog while unset, and to the login screen once it is false.
 */
package com.example.homeiot;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import com.chinamobile.iot.onenet.db.dao.DeviceDao;
import com.example.homeiot.settings.privacyActivity;
import com.example.homeiot.settings.serverActivity;
import com.example.homeiot.utils.PrefUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The start and account jobs, from SplashActivity against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest extends AppTestBase {

	static SplashActivity splash() {
		return open(SplashActivity.class, null);
	}

	static LoginActivity loginScreen() {
		// Setting is_first_enter to false skips the consent dialog, so the splash leads straight
		// to the login screen.
		PrefUtils.setBoolean(org.robolectric.RuntimeEnvironment.getApplication(), "is_first_enter", false);
		return next(splash(), LoginActivity.class);
	}

	static MainActivity logIn(LoginActivity login, String mobile, String password) {
		type(login, R.id.login_user_edit, mobile);
		type(login, R.id.login_passwd_edit, password);
		click(login, R.id.bt_login);
		// Returns the main screen reached after login. This works only for an account registered
		// beforehand, as each caller does.
		return next(login, MainActivity.class);
	}

	@Test
	public void firstStartAsksForConsent() {
		SplashActivity first = splash();
		ServerAndPrivacyDialogActivity dialog = next(first, ServerAndPrivacyDialogActivity.class);
		clickText(dialog, "不同意");
		// Declining hands the result back to the splash, which must finish and leave
		// is_first_enter at its default true, so the next start asks again.
		returnResult(dialog, first);
		assertTrue(first.isFinishing());
		assertTrue(PrefUtils.getBoolean(first, "is_first_enter", true));

		SplashActivity second = splash();
		dialog = next(second, ServerAndPrivacyDialogActivity.class);
		// Both agreement links open their own pages before consent is given. Agreeing then leads
		// to login and stores is_first_enter as false.
		clickText(dialog, "《服务协议》");
		next(dialog, serverActivity.class);
		clickText(dialog, "《隐私政策》");
		next(dialog, privacyActivity.class);
		clickText(dialog, "同意");
		returnResult(dialog, second);
		next(second, LoginActivity.class);
		assertFalse(PrefUtils.getBoolean(second, "is_first_enter", true));
	}

	@Test
	public void registerFillsTheLoginScreen() {
		LoginActivity login = loginScreen();
		click(login, R.id.bt_new_user);
		RegisterMobileActivity register = next(login, RegisterMobileActivity.class);
		type(register, R.id.et_zuser, "13800000001");
		click(register, R.id.bt_getcode);
		// The code request answers asynchronously; the 发送成功 toast marks it sent before
		// SERVER.lastCode reads the code back.
		waitFor("the SMS code", () -> "发送成功".equals(toast()));
		type(register, R.id.et_code, SERVER.lastCode("13800000001"));
		type(register, R.id.et_zpwd, "secret1");
		type(register, R.id.et_zpwd2, "secret2");
		click(register, R.id.button1);
		// The passwords secret1 and secret2 differ, so the screen refuses them with a toast and
		// stays open.
		assertEquals("两次输入密码不一致！", toast());
		assertFalse(register.isFinishing());

		type(register, R.id.et_zpwd2, "secret1");
		click(register, R.id.button1);
		// A successful register hands its number back, and the login screen fills its mobile field
		// with it.
		returnResult(register, login);
		assertEquals("13800000001", ((EditText) login.findViewById(R.id.login_user_edit)).getText().toString());
	}

	@Test
	public void loginSyncsThenAutoLoginNeedsNoTyping() {
		registerAccount("13800000002", "pw2");
		// Seeds master 501 with one device, 台灯, in room 1, which the login sync must store
		// locally.
		control("seed", "{mobile:'13800000002',master:{master_id:'501',master_name:'客厅网关'},"
				+ "devices:[{id:'9',room_id:'1',name:'台灯',type:'20111',setting:[{icon:'1',name:'灯',order:'1',ch:'1',status:'0'}]}]}");
		LoginActivity login = loginScreen();
		type(login, R.id.login_user_edit, "13800000002");
		type(login, R.id.login_passwd_edit, "wrong");
		click(login, R.id.bt_login);
		waitFor("the login failure", () -> "登录失败！".equals(toast()));
		// A wrong password gives this toast as well as 登录失败！, and the login screen stays open.
		assertTrue(ShadowToast.showedToast("登录获取错误！账号或密码错误"));
		assertFalse(login.isFinishing());

		MainActivity main = logIn(login, "13800000002", "pw2");
		assertNotNull(main);
		// After the sync, the seeded master is the current one, and its device is found under
		// master 501, room 1.
		assertEquals("501", PrefUtils.getString(main, "is_masterid_atpresent", ""));
		assertEquals("台灯", new DeviceDao(main).find("501", "1").get(0).getDeviceName());

		answered(); // the home screen has loaded before the app starts again
		// With the login kept, a fresh splash goes straight to the main screen with no typing.
		next(splash(), MainActivity.class);
	}

	@Test
	public void resetPasswordReplacesTheOldOne() {
		registerAccount("13800000003", "old");
		LoginActivity login = loginScreen();
		type(login, R.id.login_user_edit, "13800000003");
		click(login, R.id.bt_forget_passwd);
		FindPasswordActivity find = next(login, FindPasswordActivity.class);
		// The number typed on the login screen carries over to the reset screen.
		assertEquals("13800000003", ((EditText) find.findViewById(R.id.et_zuser)).getText().toString());
		click(find, R.id.bt_getcode);
		waitFor("the SMS code", () -> "发送成功".equals(toast()));
		type(find, R.id.et_code, SERVER.lastCode("13800000003"));
		type(find, R.id.et_zpwd, "new");
		type(find, R.id.et_zpwd2, "new");
		click(find, R.id.button1);
		returnResult(find, login);

		// After the reset, the old password must fail and the new one must log in.
		type(login, R.id.login_passwd_edit, "old");
		click(login, R.id.bt_login);
		waitFor("the old password refused", () -> "登录失败！".equals(toast()));
		logIn(login, "13800000003", "new");
	}

	@Test
	public void expiredSessionAsksToLogInAgain() {
		registerAccount("13800000004", "pw4");
		control("seed", "{mobile:'13800000004',master:{master_id:'504'}}");
		MainActivity main = logIn(loginScreen(), "13800000004", "pw4");
		answered(); // the home screen has loaded
		// The session for this number is now expired, so the next data request must open
		// ExitAgainLogin.
		control("expire", "{mobile:'13800000004'}");
		new GetAllDataOfHttp(main).getDeviceAndSceneListData("DEl-DEVICE");
		ExitAgainLogin exit = next(main, ExitAgainLogin.class);
		clickText(exit, "退出");
		// Exit closes both screens and stores is_LOGIN as false.
		assertTrue(exit.isFinishing());
		assertTrue(main.isFinishing());
		assertFalse(PrefUtils.getBoolean(main, "is_LOGIN", true));

		// is_LOGIN is set back to true so the second choice, 重新登录, can go from the splash to the
		// main screen.
		PrefUtils.setBoolean(main, "is_LOGIN", true);
		exit = open(ExitAgainLogin.class, null);
		clickText(exit, "重新登录");
		next(next(exit, SplashActivity.class), MainActivity.class);
	}
}
