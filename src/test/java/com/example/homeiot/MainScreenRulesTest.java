/*
 * Checks edge cases of the main screen with the helpers of MainScreenTest, each test on its own
 * account and master. It covers what a tile reads, whether pushes still apply after a reload, and
 * which actions are refused or sent back to login.
 */
package com.example.homeiot;

import static org.junit.Assert.*;

import com.example.homeiot.fragment.home.AddShortcatScene;
import com.example.homeiot.fragment.home.MasterListdialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The rules and error paths that the main screen's jobs rest on. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainScreenRulesTest extends AppTestBase {

	@Test
	public void dimmerShortcutShowsItsLevel() {
		registerAccount("13900000101", "pw");
		// The dimmer key's level 750 should read 75%, a tenth of the level, and its status '1'
		// leaves the tile not greyed.
		control("seed", "{mobile:'13900000101',master:{master_id:'701'},rooms:[{id:'1',name:'客厅',order:1,floor_id:'1'}],"
				+ "devices:[{id:'8001',room_id:'1',name:'调光',type:'20211',icon:'1',devid:301,status:'1',"
				+ "setting:[{icon:'1001',name:'调光灯',order:'1',ch:'1',status:'1',level:'750'}]}],"
				+ "device_shortcuts:[{device_id:'8001',devid:'301',type:'20211',icon:'1001',name:'调光灯',status:'1',room_name:'客厅',ch:'1'}]}");
		MainActivity main = AccountJobsTest.logIn(AccountJobsTest.loginScreen(), "13900000101", "pw");
		viewWithText(main, "调光");
		viewWithText(main, "75%");
		assertFalse(MainScreenTest.greyed(main, "调光"));
	}

	@Test
	public void pushesStillMatchAfterTheMasterListRefresh() {
		MainActivity main = MainScreenTest.home("13900000102", "12");
		viewWithText(main, "我的家").performClick();
		MasterListdialog masters = next(main, MasterListdialog.class);
		waitFor("the refreshed list", () -> shows(masters, "我的家"));
		clickText(masters, "关闭");
		// The push names master 612, the one home builds from "12", so it must still reach the
		// tile after the master list reloads.
		MainScreenTest.switchElsewhere(main, "612", 101, 1);
		waitFor("the home tile on", () -> !MainScreenTest.greyed(main, "吊灯"));
	}

	@Test
	public void sceneShortcutIsNotAddedTwice() {
		MainActivity main = MainScreenTest.home("13900000103", "13");
		// Scene 71 "回家" is already a shortcut in HOME, so picking it again is refused and the
		// picker stays open.
		tapItem(main, "添加", false);
		AddShortcatScene pick = next(main, AddShortcatScene.class);
		tapItem(pick, "回家", false);
		waitFor("the refusal", () -> "该情景快捷已存在！".equals(toast()));
		assertFalse(pick.isFinishing());
	}

	@Test
	public void expiredSessionOnThePullAsksToLogInAgain() {
		MainActivity main = MainScreenTest.home("13900000104", "14");
		// Once the server expires the session, the refresh the pull starts must open the
		// login-again screen.
		control("expire", "{mobile:'13900000104'}");
		MainScreenTest.pull(main);
		next(main, ExitAgainLogin.class);
	}
}
