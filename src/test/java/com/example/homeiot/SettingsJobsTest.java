/*
 * Robolectric tests of the settings tab: users of the master, the personal centre, floors and
 * rooms, the about screens with their upgrade, and hotel mode. Each test reaches its screen
 * through row. It then drives that screen and the dialogs it opens with the shared helpers, and
 * checks the result both on screen and on the test server. The helpers rely on next to return the
 * activity the previous one started, and on returnResult to hand a dialog's result back to its
 * opener. So a dialog is filled in and confirmed before its result is returned, or the opener
 * never sees it.
 */
package com.example.homeiot;

import static org.junit.Assert.*;

import android.widget.TextView;

import com.example.homeiot.add_device.NameDialogActivity;
import com.example.homeiot.settings.AreaAuthortyListActivity;
import com.example.homeiot.settings.UserAuthorty;
import com.example.homeiot.settings.UserManageActivity;
import com.example.homeiot.utils.PrefUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The settings tab's jobs: users of the master, the personal centre. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest extends AppTestBase {

	/** The settings tab's row with this name, and the screen it opens. */
	static <T extends android.app.Activity> T row(MainActivity main, String name, Class<T> screen) {
		// Switches to the settings tab first, so the list is the one row reads.
		click(main, R.id.rb_settings);
		android.widget.ListView rows = main.findViewById(R.id.lv_settings);
		// Scrolls the list to each item equal to the name, so tapItem can find the row laid out.
		// If no item matches, nothing is selected.
		for (int i = 0; i < rows.getCount(); i++) if (name.equals(rows.getItemAtPosition(i))) rows.setSelection(i);
		tapItem(main, name, false);
		return next(main, screen);
	}

	/** Opens the user's rights dialog from the user list and picks this button there. */
	static void rights(UserManageActivity users, String user, String button) {
		// Tapping the user's row opens UserAuthorty; the chosen button takes effect only once its
		// result is returned to the user list.
		itemOf(viewWithText(users, user)).findViewById(R.id.ll_user).performClick();
		UserAuthorty rights = next(users, UserAuthorty.class);
		clickText(rights, button);
		returnResult(rights, users);
	}

	static String usersOn(MainActivity main, String master) {
		return MainScreenTest.server(main, "get_master_user", master);
	}

	@Test
	public void addAUserChangeItsRightsGiveItARoomAndDeleteIt() {
		// 12800000002 is seeded onto master 6202 as a member with access '2'. 12800000003 is only
		// registered, so the UI can add it.
		registerAccount("12800000002", "pw");
		registerAccount("12800000003", "pw");
		MainActivity main = MainScreenTest.home("12800000001", "202");
		control("seed", "{mobile:'12800000002',master:{master_id:'6202',access:'2'}}");
		UserManageActivity users = row(main, "用户管理", UserManageActivity.class);
		viewWithText(users, "12800000002");
		clickText(users, "添加用户");
		named(users, "12800000003");
		viewWithText(users, "12800000003");

		rights(users, "12800000002", "临时管理员");
		// Making a user a temporary administrator shows on the server as access "3".
		waitFor("made a temporary administrator", () -> usersOn(main, "6202").contains("\"mobile\":\"12800000002\",\"access\":\"3\""));

		rights(users, "12800000002", "房间权限");
		AreaAuthortyListActivity rooms = next(users, AreaAuthortyListActivity.class);
		// Only 客厅 is ticked, so after saving, room 11 must carry auth 1 and room 12 auth 0.
		itemOf(viewWithText(rooms, "客厅")).findViewById(R.id.checkBox1).performClick();
		clickText(rooms, "保存");
		waitFor("given", rooms::isFinishing);
		destroyFinished();
		// Extracts the userid in front of 12800000002's username. If the pattern does not match,
		// replaceAll returns the whole reply unchanged.
		String userId = usersOn(main, "6202").replaceAll(".*\"userid\":\"(\\d+)\",\"username\":\"12800000002\".*", "$1");
		String given = SERVER.call("user_get_room", PrefUtils.getString(main, "is_user_token", ""), "master_id=6202&userid=" + userId);
		// [^}]* keeps each id and its auth inside the same JSON object.
		assertTrue(given, given.matches(".*\"id\":\"11\"[^}]*\"auth\":\"1\".*") && given.matches(".*\"id\":\"12\"[^}]*\"auth\":\"0\".*"));

		rights(users, "12800000003", "删除用户");
		waitFor("deleted", () -> !usersOn(main, "6202").contains("12800000003"));
		// The server drops the user first; the open list only catches up after it reloads, so both
		// are awaited.
		waitFor("the list without it", () -> !texts(users).toString().contains("12800000003"));
	}

	@Test
	public void renameChangeThePasswordAndTheMobile() {
		MainActivity main = MainScreenTest.home("12800000004", "203");
		com.example.homeiot.settings.PersonalCenterActivity me = row(main, "个人中心", com.example.homeiot.settings.PersonalCenterActivity.class);
		waitFor("the user's info", () -> ((TextView) me.findViewById(R.id.tv_authority)).getText().toString().equals("管理员"));
		// The & in the new name checks that the rename survives being sent to the server.
		ZigbeeJobsTest.name(me, "修改用户名称", "张&三");
		waitFor("renamed", () -> MainScreenTest.server(main, "get_presonal_info", "6203").contains("\"username\":\"张&三\""));

		clickText(me, "修改密码");
		com.example.homeiot.settings.ChangePswActivity password = next(me, com.example.homeiot.settings.ChangePswActivity.class);
		type(password, R.id.et_zuser, "pw");
		type(password, R.id.et_zpwd, "pw2");
		type(password, R.id.et_zpwd2, "pw2");
		clickText(password, "确定修改");
		waitFor("changed", () -> ShadowToast.showedToast("修改密码成功") && password.isFinishing());
		// Destroys the finished password screen so that the next screen started from me is the one
		// next returns.
		destroyFinished();

		clickText(me, "更换手机号");
		com.example.homeiot.settings.ChangeMobileActivity mobile = next(me, com.example.homeiot.settings.ChangeMobileActivity.class);
		viewWithText(mobile, "12800000004");
		clickText(mobile, "更换手机号");
		com.example.homeiot.settings.ChangeMobileEndActivity end = next(mobile, com.example.homeiot.settings.ChangeMobileEndActivity.class);
		type(end, R.id.et_zuser, "12800000005");
		click(end, R.id.bt_getcode);
		waitFor("the code sent", () -> ShadowToast.showedToast("验证码已发送"));
		// The code is the one the test server last issued for the new mobile.
		type(end, R.id.et_code, SERVER.lastCode("12800000005"));
		click(end, R.id.button1);
		returnResult(end, mobile);
		returnResult(mobile, me);
		// The personal centre shows the new mobile only after both results are handed back in
		// turn: end to mobile, then mobile to me.
		assertEquals("12800000005", ((TextView) me.findViewById(R.id.tv_phone)).getText().toString());

		String oldPassword = SERVER.call("newLogin", null, "mobile=12800000005&password=" + com.example.homeiot.utils.getTime.md5("pw"));
		String oldMobile = SERVER.call("newLogin", null, "mobile=12800000004&password=" + com.example.homeiot.utils.getTime.md5("pw2"));
		// The old password on the new mobile and the new password on the old mobile must both
		// fail. That proves both changes reached the server.
		assertTrue(oldPassword + oldMobile, oldPassword.contains("账号或密码错误") && oldMobile.contains("账号或密码错误"));
		next(AccountJobsTest.splash(), MainActivity.class); // the app logs in again with what it keeps
	}

	/** Types this name into the name dialog that the screen opened, and confirms it. */
	static void named(android.app.Activity screen, String name) {
		NameDialogActivity dialog = next(screen, NameDialogActivity.class);
		type(dialog, R.id.ed_name, name);
		clickText(dialog, "确定");
		returnResult(dialog, screen);
	}

	/** Whether the screen shows these texts in this order. */
	static boolean inOrder(android.app.Activity screen, String... names) {
		java.util.List<String> shown = texts(screen);
		// Compares each adjacent pair: the earlier name must be shown, and its first index must
		// not come after the later one's. A missing later name has index -1, which makes the pair
		// fail. For example, shown [三楼, 首层, 二楼] passes for ("三楼", "首层", "二楼"). With a single name,
		// the loop never runs and the method returns true.
		for (int i = 1; i < names.length; i++) if (shown.indexOf(names[i - 1]) < 0 || shown.indexOf(names[i - 1]) > shown.indexOf(names[i])) return false;
		return true;
	}

	/** Presses the row's drag handle and moves it up by this many rows, as a finger does. */
	static void dragUp(android.app.Activity list, String name, int rows) {
		android.view.View row = itemOf(viewWithText(list, name)), handle = row.findViewById(R.id.drag_handle);
		int[] at = new int[2];
		handle.getLocationOnScreen(at);
		// Ten equal moves take the finger up rows + 0.5 row heights. For rows 2 and a 100-pixel
		// row, step is 25 and the finger ends 250 pixels, or 2.5 rows, above where it started.
		float x = at[0] + handle.getWidth() / 2f, y = at[1] + handle.getHeight() / 2f, step = (rows + 0.5f) * row.getHeight() / 10;
		long t = android.os.SystemClock.uptimeMillis();
		for (int i = 0; i <= 11; i++) {
			// Sends twelve events: down at i 0, moves for i 1 to 10, and up at i 11. The up lands
			// on the last move's point because of Math.min(i, 10).
			int action = i == 0 ? android.view.MotionEvent.ACTION_DOWN : i == 11 ? android.view.MotionEvent.ACTION_UP : android.view.MotionEvent.ACTION_MOVE;
			list.getWindow().getDecorView().dispatchTouchEvent(android.view.MotionEvent.obtain(t, android.os.SystemClock.uptimeMillis(), action, x, y - step * Math.min(i, 10), 0));
			// the list's animations repost themselves until their time is up: the clock moves on before they run
			org.robolectric.shadows.ShadowSystemClock.advanceBy(java.time.Duration.ofMillis(300));
			// Runs whatever the main looper has queued, including the animations whose time the
			// clock has just passed.
			org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
		}
	}

	/**
	 * Long-presses the row's view with this id, then confirms the DeleteDialog and returns its
	 * result to the list.
	 */
	static void delete(android.app.Activity list, String name, int row) {
		itemOf(viewWithText(list, name)).findViewById(row).performLongClick();
		DeleteDialog confirm = next(list, DeleteDialog.class);
		clickText(confirm, "确定");
		returnResult(confirm, list);
	}

	@Test
	public void floorsAddedRenamedReorderedAndDeleted() {
		MainActivity main = MainScreenTest.home("12800000006", "204");
		com.example.homeiot.settings.FloorManagerActivity floors = row(main, "区域管理", com.example.homeiot.settings.FloorManagerActivity.class);
		clickText(floors, "添加");
		named(floors, "三楼");
		viewWithText(floors, "三楼");
		// Tapping an existing floor opens the same name dialog, here renaming 一楼 to 首层.
		itemOf(viewWithText(floors, "一楼")).findViewById(R.id.rl_item).performClick();
		named(floors, "首层");
		viewWithText(floors, "首层");
		// Two rows up puts 三楼 above 首层 and 二楼.
		dragUp(floors, "三楼", 2);
		waitFor("the new floor first", () -> inOrder(floors, "三楼", "首层", "二楼"));
		delete(floors, "二楼", R.id.rl_item);
		// 二楼 still has devices; its refusal is checked at once, with no wait.
		assertTrue(ShadowToast.showedToast("该房间有设备！请先修改设备房间，或者删除设备！"));
		delete(floors, "三楼", R.id.rl_item);
		waitFor("deleted", () -> !MainScreenTest.server(main, "floor_lists", "6204").contains("三楼"));
		// After floors is left, the house tab's floor picker must show the new order without 三楼.
		ControlJobsTest.leave(floors);

		click(main, R.id.rb_house);
		MainScreenTest.shown(main.getWindow().getDecorView(), R.id.tv_titlename).performClick();
		com.example.homeiot.add_device.AreaFloorListActivity picker = next(main, com.example.homeiot.add_device.AreaFloorListActivity.class);
		waitFor("the floors", () -> inOrder(picker, "首层", "二楼") && !texts(picker).contains("三楼"));
	}

	@Test
	public void roomsOfAFloorAddedRenamedDraggedAndDeleted() {
		MainActivity main = MainScreenTest.home("12800000007", "205");
		com.example.homeiot.settings.DeviceManagerActivity manager = row(main, "设备管理", com.example.homeiot.settings.DeviceManagerActivity.class);
		clickText(manager, "房间管理");
		com.example.homeiot.settings.AreaManagerActivity rooms = next(manager, com.example.homeiot.settings.AreaManagerActivity.class);
		viewWithText(rooms, "一楼");
		clickText(rooms, "添加");
		named(rooms, "厨房");
		viewWithText(rooms, "厨房");
		itemOf(viewWithText(rooms, "客厅")).findViewById(R.id.ll_item).performClick();
		named(rooms, "起居室");
		viewWithText(rooms, "起居室");
		((com.mobeta.android.dslv.DragSortListView) rooms.findViewById(R.id.dslv_product_list)).moveItem(2, 0);
		waitFor("the kitchen first", () -> inOrder(rooms, "厨房", "起居室", "卧室"));
		delete(rooms, "卧室", R.id.ll_item);
		assertTrue(ShadowToast.showedToast("该房间有设备！请先修改设备房间，或者删除设备！"));
		delete(rooms, "厨房", R.id.ll_item);
		waitFor("deleted", () -> !MainScreenTest.server(main, "get_rooms", "6205").contains("厨房"));
		// After the kitchen is deleted, the server renumbers the rest: 起居室 gets order 1 and 卧室
		// order 2.
		assertTrue(MainScreenTest.server(main, "get_rooms", "6205").matches(".*\"name\":\"起居室\",\"order\":1,.*\"name\":\"卧室\",\"order\":2,.*"));
		ControlJobsTest.leave(rooms);
		ControlJobsTest.leave(manager);

		click(main, R.id.rb_house);
		MainScreenTest.pull(main);
		// The pull reloads the house tab, whose switch now sits in the renamed room.
		waitFor("the switch in the renamed room", () -> shows(main, "起居室"));
	}

	static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Opens this page from the screen by its button and goes back. */
	static void page(android.app.Activity from, String button, Class<? extends android.app.Activity> page, int... pictures) {
		clickText(from, button);
		android.app.Activity shown = next(from, page);
		// Each listed ImageView on the page must have a drawable; with no ids given, only the
		// page's opening and leaving are checked.
		for (int picture : pictures) assertNotNull(button + "'s picture", ((android.widget.ImageView) shown.findViewById(picture)).getDrawable());
		ControlJobsTest.leave(shown);
	}

	@Test
	public void aboutTheAppItsUpgradeDownloadedAndItsPages() {
		MainActivity main = MainScreenTest.home("12800000008", "206");
		// The server now offers version 1.1, not forced (active '1'), with a 40000-byte package,
		// against the app's own V1.0.
		control("app_version", "{version:'1.1',desc:'修复了若干问题',active:'1',size:40000}");
		com.example.homeiot.settings.AboutActivity about = row(main, "关于", com.example.homeiot.settings.AboutActivity.class);
		assertEquals("版本 V1.0", text(about, R.id.tv_version));
		waitFor("a newer version", () -> text(about, R.id.tv_newVersion).equals("有新版本：1.1"));
		clickText(about, "版本更新");
		com.example.homeiot.settings.UpgradeDialog upgrade = next(about, com.example.homeiot.settings.UpgradeDialog.class);
		viewWithText(upgrade, "修复了若干问题");
		clickText(upgrade, "确定");
		returnResult(upgrade, about);
		org.robolectric.shadows.ShadowNotificationManager notices = org.robolectric.Shadows.shadowOf((android.app.NotificationManager) about.getSystemService(android.content.Context.NOTIFICATION_SERVICE));
		// Polls notification 0 until its title reads 下载完成. Its progress must then be 100, and the
		// saved file's length must equal the offered size of 40000.
		waitFor("downloaded", () -> "下载完成".equals(String.valueOf(notices.getNotification(0).extras.getCharSequence(android.app.Notification.EXTRA_TITLE))));
		assertEquals("下载中... 100%", text(about, R.id.tv_newVersion));
		assertEquals(100, notices.getNotification(0).extras.getInt(android.app.Notification.EXTRA_PROGRESS));
		assertEquals(40000, new java.io.File(android.os.Environment.getExternalStorageDirectory(), "1homeiot.apk").length());

		page(about, "关于我们", com.example.homeiot.settings.AboutUsActivity.class, R.id.im_baobo);
		page(about, "联系我们", com.example.homeiot.settings.ContactUsActivity.class, R.id.imageView1);
		page(about, "用户服务协议", com.example.homeiot.settings.serverActivity.class);
		page(about, "隐私保护政策", com.example.homeiot.settings.privacyActivity.class);
		clickText(about, "意见反馈");
		com.example.homeiot.settings.SuggestActivity suggest = next(about, com.example.homeiot.settings.SuggestActivity.class);
		clickText(suggest, "提交");
		// 提交 is pressed with nothing typed, and the screen still thanks the user and finishes.
		assertTrue(ShadowToast.showedToast("感谢您的建议") && suggest.isFinishing());
		ControlJobsTest.leave(about);
		// Clears the offered version again.
		control("app_version", "{}");

		ControlJobsTest.leave(row(main, "消息提醒", com.example.homeiot.settings.MessageActivity.class));
		for (String name : new String[] { "帮助", "更多智能设备" }) {
			Class<? extends android.app.Activity> screen = name.equals("帮助") ? com.example.homeiot.settings.HelpActivity.class : com.example.homeiot.settings.MoreDeviceActivity.class;
			android.app.Activity links = row(main, name, screen);
			// The help and more-devices screens finish themselves after handing off to a browser.
			// The ACTION_VIEW intent they start is then fetched for real, and the page must
			// contain the row's name.
			waitFor("the page opened", links::isFinishing);
			android.content.Intent browser = nextStarted(links);
			assertEquals(android.content.Intent.ACTION_VIEW, browser.getAction());
			assertTrue(browser.getDataString(), browser.getDataString().endsWith(name.equals("帮助") ? "/page/help" : "/page/device"));
			try (java.io.InputStream page = new java.net.URL(browser.getDataString()).openStream()) {
				assertTrue(new String(page.readAllBytes(), "UTF-8").contains(name));
			} catch (java.io.IOException e) {
				throw new AssertionError(e);
			}
			destroyFinished();
		}
	}

	@Test
	public void hotelModeAHotelItsUserAndRoomAndAHotelNameForADevice() {
		registerAccount("12800000010", "pw");
		registerAccount("12800000009", "pw");
		// Gives the master a mac for the hotel flow; 12800000010 is registered only so that it can
		// be bound as the hotel's user.
		control("seed", "{mobile:'12800000009'," + MainScreenTest.HOME.substring(1).replace("'601'", "'6207'").replace("'7001'", "'7207'").replace("type:'34001'", "mac:'00124B0000000207',type:'34001'"));
		MainActivity main = AccountJobsTest.logIn(AccountJobsTest.loginScreen(), "12800000009", "pw");
		// Puts a type 20111 device with mac H001 in range of master 6207, for the search further
		// on.
		control("in_range", "{master_id:'6207',devices:[{type:'20111',mac:'H001'}]}");
		com.example.homeiot.settings.MasterActivity master = GatewayJobsTest.masterSettings(main);
		// Three taps on the id and then five on the state put the master screen into hotel mode,
		// as the toast confirms.
		for (int i = 0; i < 3; i++) click(master, R.id.tv_id);
		for (int i = 0; i < 5; i++) click(master, R.id.tv_state);
		assertTrue(ShadowToast.showedToast("已进入酒店模式"));
		clickText(master, "酒店设置");
		com.example.homeiot.settings.HotelActivity hotel = next(master, com.example.homeiot.settings.HotelActivity.class);
		type(hotel, R.id.et_hotelName, "西湖酒店");
		type(hotel, R.id.et_hotelId, "88");
		clickText(hotel, "添加酒店");
		waitFor("the hotel", () -> ShadowToast.showedToast("添加酒店成功") && text(hotel, R.id.et_hotelId2).equals("88"));
		for (String account : new String[] { "12800000010", "12800000009" }) {
			type(hotel, R.id.et_account, account);
			clickText(hotel, "绑定账号");
			waitFor("the hotel's user", () -> ShadowToast.showedToast("绑定账号成功"));
			// Clears the toasts so the second binding's wait cannot match the first's toast.
			ShadowToast.reset();
		}
		type(hotel, R.id.et_roomid, "101");
		clickText(hotel, "添加房间");
		waitFor("the room", () -> ShadowToast.showedToast("添加房间成功"));
		// Asks as account 12800000010 which hotel masters it has, expecting master 6207 with room
		// 101.
		String staff = SERVER.call("get_hotel_master_list", PrefUtils.getString(main, "is_user_token", ""), "account=12800000010");
		assertTrue(staff, staff.contains("\"master_id\":\"6207\"") && staff.contains("\"room_no\":\"101\""));
		ControlJobsTest.leave(hotel);
		ControlJobsTest.leave(master);
		com.example.homeiot.settings.MasterActivity rooms = GatewayJobsTest.masterSettings(main);
		waitFor("the hotel's rooms", () -> texts(rooms).toString().contains("房号：101 在线"));
		ControlJobsTest.leave(rooms);

		click(main, R.id.rb_home);
		com.example.homeiot.add_zigbee_device.AddZigbeeSwitchOneKeyActivity one = ZigbeeJobsTest.pick(ZigbeeJobsTest.search(main), "一键开关", com.example.homeiot.add_zigbee_device.AddZigbeeSwitchOneKeyActivity.class);
		clickText(one, "酒店语音名称");
		com.example.homeiot.settings.HotelNameSettingActivity hotelName = next(one, com.example.homeiot.settings.HotelNameSettingActivity.class);
		for (String part : new String[] { "卫生间 toilet", "床头灯 bed_lamp", "序号 2" }) clickText(hotelName, part);
		// The three picked parts are joined with dots in the order they were tapped.
		assertEquals("toilet.bed_lamp.2", text(hotelName, R.id.tv_device_name));
		clickText(hotelName, "确定");
		returnResult(hotelName, one);
		ZigbeeJobsTest.name(one, "设备名称", "卫生间开关");
		ZigbeeJobsTest.room(one, "卧室");
		ZigbeeJobsTest.save(one);
		// The device is stored under the hotel name, not under the 设备名称 typed after it.
		assertTrue(ZigbeeJobsTest.devices(main, "6207").contains("\"name\":\"toilet.bed_lamp.2\""));
	}
}
