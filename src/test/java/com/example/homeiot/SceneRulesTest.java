/*
 * Checks the two refusals on deleting a scene: a member's delete is refused by the server, and the
 * alarm master's system scene cannot be deleted at all. Both run on a home that scenes seeds with
 * a master whose fields the caller supplies.
 */
package com.example.homeiot;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The refusals under the scene jobs. */
@RunWith(RobolectricTestRunner.class)
public class SceneRulesTest extends AppTestBase {

	/**
	 * Replaces the master's "type:'34001',online:'1'}" with the given fields plus the closing
	 * brace, e.g. adding access:'2'.
	 */
	static MainActivity scenes(String mobile, String nn, String master) {
		registerAccount(mobile, "pw");
		control("seed", "{mobile:'" + mobile + "'," + MainScreenTest.HOME.substring(1).replace("'601'", "'6" + nn + "'").replace("'7001'", "'7" + nn + "'")
				.replace("type:'34001',online:'1'}", master + "}"));
		MainActivity main = AccountJobsTest.logIn(AccountJobsTest.loginScreen(), mobile, "pw");
		click(main, R.id.rb_scene);
		return main;
	}

	@Test
	public void aUserWithoutTheRightCannotDeleteAScene() {
		// access '2' makes the user a member rather than an administrator. The dialog still opens,
		// but the refusal comes after the confirm, and the scene stays on the server.
		MainActivity main = scenes("13000000011", "171", "type:'34001',online:'1',access:'2'");
		waitFor("the master known online", () -> com.example.homeiot.utils.PrefUtils.getBoolean(main, "is_master_atpresent_online", false));
		MainScreenTest.pullUntil(main, "EditDevice-MainSceneFragment-s", "GetData-GET_SCENE-s"); // the tab reads who may delete as it redraws
		SceneJobsTest.row(main, "离家").findViewById(R.id.ll_scene_del).performLongClick();
		DeleteDialog confirm = next(main, DeleteDialog.class);
		clickText(confirm, "确定");
		returnResult(confirm, main);
		waitFor("the refusal", () -> ShadowToast.showedToast("非管理员，无权限删除！"));
		assertTrue(MainScreenTest.server(main, "get_scene_lists", "6171").contains("\"name\":\"离家\""));
	}

	@Test
	public void theAlarmsSystemSceneCannotBeDeleted() {
		// alarm_trigger '31' matches 回家's devid 31 on a type 34002 master. The long press is
		// refused at once: no dialog is started, which nextStarted returning null confirms.
		MainActivity main = scenes("13000000012", "172", "type:'34002',online:'1',alarm_trigger:'31'");
		SceneJobsTest.row(main, "回家").findViewById(R.id.ll_scene_del).performLongClick();
		waitFor("the refusal", () -> ShadowToast.showedToast("系统情景，不能删除！"));
		assertNull(nextStarted(main));
	}
}
