/*
 * Robolectric tests of the scene tab. Each test seeds a fresh account whose master carries its own
 * scenes, logs in and opens the tab through scenes. It then acts on a row found by scene name and
 * checks two things: the toast, and what the test server reports through MainScreenTest.server or
 * SERVER.call. Each test uses its own mobile number and id suffix, so their seeded masters differ.
 */
package com.example.homeiot;

import static org.junit.Assert.*;

import android.view.View;

import com.example.homeiot.fragment.scene.SceneMessageDataList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The scene tab's jobs: the list, run, enable, delete and the trigger log; the editor's jobs. */
@RunWith(RobolectricTestRunner.class)
public class SceneJobsTest extends AppTestBase {

	/** 回家 turns the living-room light on at 8:00 on Mondays, Wednesdays and Fridays, and enables 离家. */
	static final String HOME_SCENE = "{id:'71',icon:'3001',name:'回家',is_push:'0',message:'',enable:'1',devid:'31',condition_type:'and',roomId:'11',"
			+ "condition:'[{\"type\":33111,\"devid\":1,\"value\":[{\"w\":\"135\",\"h\":8,\"mi\":0}],\"statestr\":\"08:00\",\"devicename\":\"定时\",\"icon1\":\"33111\"}]',"
			+ "action:'[{\"cmd\":\"edit\",\"type\":20111,\"devid\":101,\"ch\":1,\"value\":1,\"statestr\":\"开\",\"devicename\":\"吊灯\",\"icon1\":1001},"
			+ "{\"type\":31011,\"cmd\":\"edit\",\"sta\":0,\"devid\":32,\"statestr\":\"禁用\",\"devicename\":\"离家\",\"icon1\":3001}]'}";

	/**
	 * The suffix renames MainScreenTest.HOME's ids: nn "161" turns '601' into '6161' and '7001'
	 * into '7161'. substring(1) drops HOME's opening brace so that the mobile field can go first.
	 * The last replace swaps HOME's bare 回家 scene for HOME_SCENE. If that exact text is absent
	 * from HOME, String.replace changes nothing and the bare scene stays.
	 */
	static MainActivity scenes(String mobile, String nn) {
		registerAccount(mobile, "pw");
		control("seed", "{mobile:'" + mobile + "'," + MainScreenTest.HOME.substring(1).replace("'601'", "'6" + nn + "'").replace("'7001'", "'7" + nn + "'")
				.replace("{id:'71',icon:'1',name:'回家',is_push:'0',message:'',enable:'1',devid:'31',action:'[]',condition:'[]',condition_type:'0',roomId:'11'}", HOME_SCENE));
		MainActivity main = AccountJobsTest.logIn(AccountJobsTest.loginScreen(), mobile, "pw");
		click(main, R.id.rb_scene);
		return main;
	}

	/**
	 * Returns the list item that holds the scene's name, so its buttons can be found by id.
	 */
	static View row(MainActivity main, String scene) {
		return itemOf(viewWithText(main, scene));
	}

	/**
	 * Returns the login token kept in preferences, or an empty string if none is stored.
	 */
	static String token(MainActivity main) {
		return com.example.homeiot.utils.PrefUtils.getString(main, "is_user_token", "");
	}

	@Test
	public void theSceneTabShowsEachScenesConditionsAndActionsAndAPullRefreshesIt() {
		MainActivity main = scenes("13000000001", "161");
		row(main, "回家");
		String shown = texts(main).toString();
		// The timer's "w":"135" must show as 一 三 五, and each action shows its own way: a device as
		// name-state, a scene as name情景 state.
		assertTrue(shown, shown.contains("定时：08:00 重复星期： 一 三 五") && shown.contains("吊灯-开") && shown.contains("离家情景 禁用"));
		// Adds 睡觉 to master 6161 on the server only; the tab shows it only after the pull below.
		control("seed", "{mobile:'13000000001',master:{master_id:'6161'},scenes:[{id:'73',icon:'3002',name:'睡觉',is_push:'0',message:'',enable:'1',devid:'33',action:'[]',condition:'[]',condition_type:'and',roomId:'11'}]}");
		MainScreenTest.pull(main);
		viewWithText(main, "睡觉");
	}

	@Test
	public void runEnableAndDeleteAScene() {
		MainActivity main = scenes("13000000002", "162");
		// Running 回家 must apply both of its actions on the server: light 101 channel 1 to status
		// 1, and scene 72 (离家) to enable 0.
		row(main, "回家").findViewById(R.id.iv_scene).performClick();
		waitFor("run", () -> ShadowToast.showedToast("情景执行成功！"));
		assertTrue(MainScreenTest.device("6162", 101).contains("\"name\":\"吊灯\",\"order\":\"1\",\"ch\":\"1\",\"status\":\"1\""));
		assertTrue(MainScreenTest.server(main, "get_scene_lists", "6162").contains("\"id\":\"72\",\"icon\":\"1\",\"name\":\"离家\",\"is_push\":\"0\",\"message\":\"\",\"enable\":\"0\""));

		// The switch flips 回家's enable on the server, which the test polls until it reads 0.
		row(main, "回家").findViewById(R.id.cb_on_off_scene).performClick();
		waitFor("disabled", () -> MainScreenTest.server(main, "get_scene_lists", "6162").contains("\"name\":\"回家\",\"is_push\":\"0\",\"message\":\"\",\"enable\":\"0\""));

		waitFor("the master known online", () -> com.example.homeiot.utils.PrefUtils.getBoolean(main, "is_master_atpresent_online", false));
		MainScreenTest.pullUntil(main, "EditDevice-MainSceneFragment-s", "GetData-GET_SCENE-s"); // the tab reads whether the master is online as it redraws
		// A long press opens a DeleteDialog; the delete request goes out only once the confirmed
		// result is handed back to main.
		row(main, "离家").findViewById(R.id.ll_scene_del).performLongClick();
		DeleteDialog confirm = next(main, DeleteDialog.class);
		clickText(confirm, "确定");
		returnResult(confirm, main);
		waitFor("deleted", () -> ShadowToast.showedToast("情景删除成功！") && !shows(main, "离家"));
		assertFalse(MainScreenTest.server(main, "get_scene_lists", "6162").contains("\"name\":\"离家\""));
	}

	@Test
	public void theTriggerLogByPages() {
		MainActivity main = scenes("13000000003", "163");
		// Alternates the scene ids: even i triggers 71 and odd i triggers 72, so 13 triggers go to
		// 回家 and 12 to 离家.
		for (int i = 0; i < 25; i++) SERVER.call("trigger_scene", token(main), "master_id=6163&scene_id=" + (i % 2 == 0 ? 71 : 72));
		((View) viewWithText(main, "记录").getParent()).performClick();
		SceneMessageDataList log = next(main, SceneMessageDataList.class);
		com.example.homeiot.utils.XListView list = log.findViewById(R.id.xListView);
		// Waits for the first page (22 items in the adapter), then taps the list's last view to
		// load older entries until it holds 27.
		waitFor("the newest page", () -> list.getAdapter() != null && list.getAdapter().getCount() == 22);
		list.getAdapter().getView(list.getCount() - 1, null, list).performClick();
		waitFor("the older page", () -> list.getAdapter().getCount() == 27);
		viewWithText(log, "回家");
	}
}
