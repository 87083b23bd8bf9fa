/*
 * Builds, edits and reopens scenes through the scene editor and its picker screens, then checks
 * the editor's text and what the server stored. Each picker is reached through menu, which opens
 * the condition or action list and taps a row. Each chain of screens is closed through back, which
 * passes results from the deepest screen up to the editor. Several tests seed a home by rewriting
 * the master ids and lists in MainScreenTest.HOME, log in, and reopen a saved scene to compare its
 * parts, and sometimes their order, with what was expected.
 */
package com.example.homeiot;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import com.example.homeiot.scene.LockConListActivity;
import com.example.homeiot.add_device.NameDialogActivity;
import com.example.homeiot.control.ControlInTV;
import com.example.homeiot.control.ControlInTVnumber;
import com.example.homeiot.control.ControlZCurtainOnewayActivity;
import com.example.homeiot.control.ControlZDimmerOnewayActivity;
import com.example.homeiot.fragment.home.AddShortcutDeviceKey;
import com.example.homeiot.infrared.TransmitMainActivity;
import com.example.homeiot.scene.DelayTimerSettingActivity;
import com.example.homeiot.scene.OnOrOffDialogActivity;
import com.example.homeiot.scene.OnOrOfftunDialogActivity;
import com.example.homeiot.scene.SceneActivity;
import com.example.homeiot.scene.SceneConListActivity;
import com.example.homeiot.scene.SceneIconGridViewActivity;
import com.example.homeiot.scene.SceneOnOffListActivity;
import com.example.homeiot.scene.SceneResultListActivity;
import com.example.homeiot.scene.TimerSettingActivity;
import com.mobeta.android.dslv.DragSortListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The scene editor: a new scene with each kind of condition and action, saved and reopened; an edit saved and reopened. */
@RunWith(RobolectricTestRunner.class)
public class SceneEditorTest extends AppTestBase {

	/**
	 * Two sensors and ControlJobsTest's dimmer, joined by commas into one device list for logIn.
	 */
	static final String SENSORS = "{id:'9007',room_id:'12',name:'阳台门磁',type:'25111',icon:'25111',devid:107,mac:'D107',status:'1',setting:[{icon:'25111',name:'阳台门磁',order:'1',ch:'1',status:'0'}]},"
			+ "{id:'9008',room_id:'12',name:'人体感应',type:'25211',icon:'25211',devid:108,mac:'D108',status:'1',setting:[{icon:'25211',name:'人体感应',order:'1',ch:'1',status:'0',last_update:'0'}]},"
			+ ControlJobsTest.DIMMER;

	static MainActivity scenes(String mobile, String nn) {
		// Logs in with the sensors and dimmer, then opens the scene tab, which every test here
		// starts from.
		MainActivity main = ControlJobsTest.logIn(mobile, nn, SENSORS);
		click(main, R.id.rb_scene);
		return main;
	}

	/** Hands each finished screen's result to the one before it (child first). */
	static void back(Activity... chain) {
		// Results pass child first: back(a, b, c) returns a's result to b, then b's to c;
		// destroyFinished then clears the finished screens.
		for (int i = 0; i + 1 < chain.length; i++) returnResult(chain[i], chain[i + 1]);
		destroyFinished();
	}

	static <T extends Activity> T menu(SceneActivity editor, String button, String row, Class<T> screen, Activity[] holder) {
		clickText(editor, button);
		// Only the 添加条件 button opens the condition list; any other button text is taken to open
		// the action list.
		Activity list = button.equals("添加条件") ? next(editor, SceneConListActivity.class) : next(editor, SceneResultListActivity.class);
		// The list screen is handed out through holder so the caller can put it between the picker
		// and the editor in back.
		holder[0] = list;
		tapItem(list, row, false);
		return next(list, screen);
	}

	/** The scene tab's 添加: a new scene's editor, as it opens. */
	static SceneActivity addScene(MainActivity main) {
		View add = null;
		java.util.List<View> found = new java.util.ArrayList<>();
		// Several views may read 添加; only one with id tv_setting is the tab's button, the last
		// match wins, and add stays null if none matches.
		find(main.getWindow().getDecorView(), "添加", found);
		for (View v : found) if (v.getId() == R.id.tv_setting) add = v;
		add.performClick();
		return next(main, SceneActivity.class);
	}

	/** The same, once the editor knows the devid it got for the scene. */
	static SceneActivity newScene(MainActivity main) {
		SceneActivity editor = addScene(main);
		// The wait lasts until SceneActivity's private devId, read by reflection, is no longer
		// null.
		waitFor("the scene's devid", () -> {
			try {
				java.lang.reflect.Field devId = SceneActivity.class.getDeclaredField("devId");
				devId.setAccessible(true);
				return devId.get(editor) != null;
			} catch (ReflectiveOperationException e) {
				// A renamed or missing field fails at once instead of letting the wait run out.
				throw new IllegalStateException(e);
			}
		});
		return editor;
	}

	static SceneActivity reopen(MainActivity main, String scene) {
		// The row's ll_scene_del view opens the saved scene in the editor, as the SceneActivity
		// expected next shows.
		itemOf(viewWithText(main, scene)).findViewById(R.id.ll_scene_del).performClick();
		return next(main, SceneActivity.class);
	}

	static String shown(Activity a) {
		// The screen's texts as one string, so contains and indexOf can check both content and
		// order.
		return texts(a).toString();
	}

	@Test
	public void createASceneWithEachKindAndReopenItAsSaved() throws Exception {
		MainActivity main = scenes("13000000021", "181");
		SceneActivity editor = newScene(main);

		click(editor, R.id.iv_scene_icon);
		SceneIconGridViewActivity icons = next(editor, SceneIconGridViewActivity.class);
		// Picking the 起床 icon also puts 起床 as the name, which is then clicked to rename the scene
		// 晚上回家.
		itemOf(viewWithText(icons, "起床")).findViewById(R.id.iv_icon).performClick();
		back(icons, editor);
		clickText(editor, "起床");
		NameDialogActivity name = next(editor, NameDialogActivity.class);
		type(name, R.id.ed_name, "晚上回家");
		clickText(name, "确定");
		back(name, editor);

		Activity[] list = new Activity[1];
		TimerSettingActivity timer = menu(editor, "添加条件", "时间条件", TimerSettingActivity.class, list);
		click(timer, R.id.cb_close);
		click(timer, R.id.ly_opentv);
		// 08:30 with CheckBox01 and CheckBox03 must come back as "定时：08:30" and the days 一 and 三.
		OutletJobsTest.pick(timer, R.id.np2, 8);
		OutletJobsTest.pick(timer, R.id.np3, 30);
		click(timer, R.id.CheckBox01);
		click(timer, R.id.CheckBox03);
		clickText(timer, "保存");
		back(timer, list[0], editor);

		AddShortcutDeviceKey keys = menu(editor, "添加条件", "传感器触发", AddShortcutDeviceKey.class, list);
		tapItem(keys, "阳台门磁", false);
		OnOrOffDialogActivity door = next(keys, OnOrOffDialogActivity.class);
		clickText(door, "开");
		// Four screens deep: the door dialog's choice passes through the device keys and the
		// condition list to the editor.
		back(door, keys, list[0], editor);

		keys = menu(editor, "添加条件", "传感器触发", AddShortcutDeviceKey.class, list);
		tapItem(keys, "人体感应", false);
		LockConListActivity pir = next(keys, LockConListActivity.class);
		((View) viewWithText(pir, "5分钟无人移动").getParent()).performClick();
		back(pir, keys, list[0], editor);

		keys = menu(editor, "添加执行", "执行设备", AddShortcutDeviceKey.class, list);
		tapItem(keys, "吊灯", false);
		OnOrOfftunDialogActivity key = next(keys, OnOrOfftunDialogActivity.class);
		clickText(key, "开");
		back(key, keys, list[0], editor);

		keys = menu(editor, "添加执行", "执行设备", AddShortcutDeviceKey.class, list);
		tapItem(keys, "调光灯", false);
		ControlZDimmerOnewayActivity dimmer = next(keys, ControlZDimmerOnewayActivity.class);
		// The slider's 60 must come back in the reopened scene as 60%.
		ControlJobsTest.slide(dimmer, R.id.seekBar1, 60);
		clickText(dimmer, "确定");
		back(dimmer, keys, list[0], editor);

		DelayTimerSettingActivity delay = menu(editor, "添加执行", "时间延时", DelayTimerSettingActivity.class, list);
		// A 5-minute delay is shown after reopening as 05分00秒.
		clickText(delay, "5分钟");
		clickText(delay, "确定");
		back(delay, list[0], editor);

		keys = menu(editor, "添加执行", "执行设备", AddShortcutDeviceKey.class, list);
		tapItem(keys, "窗帘", false);
		ControlZCurtainOnewayActivity curtain = next(keys, ControlZCurtainOnewayActivity.class);
		clickText(curtain, "确定");
		back(curtain, keys, list[0], editor);

		SceneOnOffListActivity others = menu(editor, "添加执行", "情景执行、启用、禁用", SceneOnOffListActivity.class, list);
		tapItem(others, "离家", false);
		OnOrOfftunDialogActivity other = next(others, OnOrOfftunDialogActivity.class);
		// Disables the other scene 离家, shown after reopening as 禁用.
		clickText(other, "禁用");
		back(other, others, list[0], editor);

		clickText(editor, "保存");
		waitFor("saved", editor::isFinishing);
		destroyFinished();
		SceneActivity again = reopen(main, "晚上回家");
		// 离家 was the last action added, so waiting for it waits for the saved actions to load.
		waitFor("the saved scene", () -> shown(again).contains("离家"));
		String seen = shown(again);
		for (String part : new String[] { "定时：08:30", "重复星期： 一 三", "阳台门磁", "5分钟无人移动", "吊灯", "60%", "05分00秒", "窗帘", "禁用" })
			assertTrue(part + " in " + seen, seen.contains(part));
	}

	@Test
	public void aNewScenesIconAndNameOpenBeforeItsDevidArrives() {
		MainActivity main = scenes("13000000027", "187");
		// The icon grid and the name dialog must open from the editor even though newScene's wait
		// for the devid could not finish here.
		synchronized (SERVER) { // the server answers nothing until the block ends, so the devid is still on its way
			SceneActivity editor = addScene(main);
			click(editor, R.id.iv_scene_icon);
			next(editor, SceneIconGridViewActivity.class);
			click(editor, R.id.tv_scene_name);
			next(editor, NameDialogActivity.class);
		}
	}

	@Test
	public void aTelevisionsNumberKeyAsAnAction() {
		registerAccount("13000000025", "pw");
		// The infrared code is passed through JsonPrimitive so it is quoted and escaped; the
		// replaces give the home this account's master ids and add the transmitter to its devices.
		control("seed", "{mobile:'13000000025',rf_devices:[{device_id:'9010',type:'12311',dataid:'1',name:'客厅电视',room_id:'11',icon:'12311',setting:'',code:"
				+ new com.google.gson.JsonPrimitive(ControlJobsTest.code("2402")) + "}]," + MainScreenTest.HOME.substring(1).replace("'601'", "'6185'")
				.replace("'7001'", "'7185'").replace("}],scenes", "}" + InfraredJobsTest.TRANSMITTER + ",scenes"));
		MainActivity main = AccountJobsTest.logIn(AccountJobsTest.loginScreen(), "13000000025", "pw");
		click(main, R.id.rb_scene);
		SceneActivity editor = newScene(main);
		Activity[] list = new Activity[1];
		AddShortcutDeviceKey keys = menu(editor, "添加执行", "执行设备", AddShortcutDeviceKey.class, list);
		// The TV is reached through the transmitter that holds it, so the chain below runs six
		// screens deep.
		TransmitMainActivity transmit = ControlJobsTest.open(keys, "客厅遥控", TransmitMainActivity.class);
		ControlInTV tv = ControlJobsTest.open(transmit, "客厅电视", ControlInTV.class);
		clickText(tv, "数字");
		ControlInTVnumber pad = next(tv, ControlInTVnumber.class);
		clickText(pad, "1");
		back(pad, tv, transmit, keys, list[0], editor);
		String seen = shown(editor);
		// The number key must be listed under the TV's name as 数字1.
		assertTrue(seen, seen.contains("客厅电视") && seen.contains("数字1"));
	}

	/**
	 * A saved scene with three conditions and three actions; condition and action are JSON strings
	 * within the record, hence the escaped quotes.
	 */
	static final String SAVED = "{id:'74',icon:'3009',name:'晚安',is_push:'0',message:'',enable:'1',devid:'34',condition_type:'and',roomId:'11',"
			+ "condition:'[{\"type\":25111,\"devid\":107,\"master_mac\":\"\",\"device_mac\":\"D107\",\"compare\":\"==\",\"value\":0,\"statestr\":\"开\",\"devicename\":\"阳台门磁\",\"icon1\":\"25111\"},"
			+ "{\"type\":25211,\"devid\":108,\"master_mac\":\"\",\"device_mac\":\"D108\",\"compare\":\"==\",\"no_motion_time\":300,\"statestr\":\"5分钟无人移动\",\"devicename\":\"人体感应\",\"icon1\":\"25211\"},"
			+ "{\"type\":21111,\"devid\":119,\"master_mac\":\"\",\"device_mac\":\"D119\",\"compare\":\"==\",\"ch\":1,\"button_event\":2,\"value\":2,\"statestr\":\"1键 双击\",\"devicename\":\"床头贴\",\"icon1\":\"21111\"}]',"
			+ "action:'[{\"cmd\":\"edit\",\"type\":20111,\"devid\":101,\"ch\":1,\"value\":1,\"statestr\":\"开\",\"devicename\":\"吊灯\",\"icon1\":1001},"
			+ "{\"cmd\":\"edit\",\"type\":20211,\"devid\":105,\"value\":1,\"level\":600,\"ch\":1,\"statestr\":\"60%\",\"devicename\":\"调光灯\",\"icon1\":1},"
			+ "{\"type\":31011,\"cmd\":\"edit\",\"sta\":1,\"devid\":32,\"statestr\":\"启用\",\"devicename\":\"离家\",\"icon1\":1}]'}";

	@Test
	public void changeAnActionReorderRemoveAConditionAndReopen() {
		registerAccount("13000000022", "pw");
		// Seeds the home with SAVED before its scenes and a bedside button, devid 119, after the
		// sensors, so all three conditions have their devices.
		control("seed", "{mobile:'13000000022'," + MainScreenTest.HOME.substring(1).replace("'601'", "'6182'").replace("'7001'", "'7182'")
				.replace("}],scenes", "}," + SENSORS + ",{id:'9019',room_id:'12',name:'床头贴',type:'21111',icon:'21111',devid:119,mac:'D119',status:'1',"
						+ "setting:[{icon:'21111',name:'床头贴',order:'1',ch:'1',status:'0'}]}],scenes").replace("scenes:[", "scenes:[" + SAVED + ","));
		MainActivity main = AccountJobsTest.logIn(AccountJobsTest.loginScreen(), "13000000022", "pw");
		click(main, R.id.rb_scene);
		// The scene tab itself must show the dimmer action's stored level 600 as 60%.
		waitFor("the tab's dimmer action at its level", () -> texts(main).toString().contains("调光灯  60%"));
		SceneActivity editor = reopen(main, "晚安");
		waitFor("the dimmer at its level", () -> shown(editor).contains("60%"));
		assertTrue(shown(editor), shown(editor).contains("床头贴") && shown(editor).contains("1键 双击"));

		// linearLayout2 in the 吊灯 row opens that action's on/off dialog, where 关 is picked.
		itemOf(viewWithText(editor, "吊灯")).findViewById(R.id.linearLayout2).performClick();
		OnOrOfftunDialogActivity key = next(editor, OnOrOfftunDialogActivity.class);
		clickText(key, "关");
		back(key, editor);
		((DragSortListView) editor.findViewById(R.id.dslv_product_list)).moveItem(2, 0);
		shadowOf(Looper.getMainLooper()).idle();
		clickText(editor, "删除条件");
		// After 删除条件 the door sensor's condition is removed through its iv_x.
		itemOf(viewWithText(editor, "阳台门磁")).findViewById(R.id.iv_x).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// 修改 saves the reopened scene in place of 保存.
		clickText(editor, "修改");
		waitFor("saved", editor::isFinishing);
		destroyFinished();

		String stored = MainScreenTest.server(main, "get_scene_lists", "6182");
		// The non-greedy .*? stops at the first action after the name 晚安, so only that scene's
		// action string is kept.
		String action = stored.replaceAll(".*\"name\":\"晚安\".*?\"action\":\"(.*?)\"}.*", "$1");
		// Stored order and values: 离家 with sta 1, 吊灯 now value 0, 调光灯 still level 600.
		assertTrue(action, action.matches(".*离家.*\\\\\"sta\\\\\":1.*吊灯.*\\\\\"value\\\\\":0.*调光灯.*\\\\\"level\\\\\":600.*"));
		SceneActivity again = reopen(main, "晚安");
		waitFor("the edited scene", () -> shown(again).contains("离家"));
		String seen = shown(again);
		assertFalse(seen, seen.contains("阳台门磁"));
		// The reopened scene keeps the motion condition without the door one, and lists the
		// actions in their new order.
		assertTrue(seen, seen.contains("5分钟无人移动") && seen.indexOf("离家") < seen.indexOf("吊灯") && seen.indexOf("吊灯") < seen.indexOf("调光灯") && seen.contains("60%"));
	}

	@Test
	public void aSceneSoundsTheMastersRingtoneAndLightsItsLed() {
		registerAccount("13000000023", "pw");
		// Gives the master type 34002 and two ringtones for the ringtone picker to list.
		control("seed", "{mobile:'13000000023'," + MainScreenTest.HOME.substring(1).replace("'601'", "'6183'").replace("'7001'", "'7183'")
				.replace("type:'34001',online:'1'}", "type:'34002',online:'1',ringtones:['门铃.wav','警报.wav']}"));
		MainActivity main = AccountJobsTest.logIn(AccountJobsTest.loginScreen(), "13000000023", "pw");
		click(main, R.id.rb_scene);
		SceneActivity editor = reopen(main, "离家");
		Activity[] list = new Activity[1];
		com.example.homeiot.scene.SceneResultMasterListActivity master = menu(editor, "添加执行", "主机灯光、铃声控制", com.example.homeiot.scene.SceneResultMasterListActivity.class, list);
		tapItem(master, "铃声控制", false);
		com.example.homeiot.scene.MasterControlVoiceActivity ringtone = next(master, com.example.homeiot.scene.MasterControlVoiceActivity.class);
		itemOf(viewWithText(ringtone, "警报.wav")).findViewById(R.id.checkBox1).performClick();
		clickText(ringtone, "保存");
		back(ringtone, master, list[0], editor);

		master = menu(editor, "添加执行", "主机灯光、铃声控制", com.example.homeiot.scene.SceneResultMasterListActivity.class, list);
		tapItem(master, "彩灯控制", false);
		com.example.homeiot.fragment.home.MasterControlActivity light = next(master, com.example.homeiot.fragment.home.MasterControlActivity.class);
		// Red must reach the master as rgb 16711680, which is 0xFF0000.
		clickText(light, "红");
		((View) viewWithText(light, "保存到情景").getParent()).performClick();
		back(light, master, list[0], editor);
		clickText(editor, "修改");
		waitFor("saved", editor::isFinishing);
		destroyFinished();

		// The row's iv_scene runs the scene, and the master record must then hold the ringtone and
		// the red light.
		SceneJobsTest.row(main, "离家").findViewById(R.id.iv_scene).performClick();
		waitFor("the master sounding and lit", () -> {
			String state = control("master", "{master_id:'6183'}");
			return state.contains("警报.wav") && state.contains("\"rgb\":16711680");
		});
	}

	@Test
	public void theMultiSelectPickerShowsADimmersLevel() {
		// The dimmer is switched on (status '1'), so its tile must not be greyed.
		MainActivity main = ControlJobsTest.logIn("13000000024", "184", ControlJobsTest.DIMMER.replace("status:'0',level", "status:'1',level"));
		// as the other master's scene list hands in a master to pick its devices from
		android.content.Intent pick = new android.content.Intent(main, com.example.homeiot.scene.multiple.AddMultipleChoiceDeviceKey.class).putExtra("flag", "scene").putExtra("masterId", "6184");
		View tile = itemOf(viewWithText(open(com.example.homeiot.scene.multiple.AddMultipleChoiceDeviceKey.class, pick), "调光灯"));
		// The tile shows the dimmer's level as a percent.
		assertEquals("62%", ((android.widget.TextView) tile.findViewById(R.id.tv_state)).getText().toString());
		// A null color filter means the icon is not greyed.
		assertNull("not greyed", ((android.widget.ImageView) tile.findViewById(R.id.iv_icon)).getColorFilter());
	}

	@Test
	public void anActionOnASceneNoLongerHereIsKeptOnSaving() {
		registerAccount("13000000026", "pw");
		// The scene's first action targets scene devid 39, named 旧情景, which is not in this home's
		// scene list.
		control("seed", "{mobile:'13000000026'," + MainScreenTest.HOME.substring(1).replace("'601'", "'6186'").replace("'7001'", "'7186'")
				.replace("scenes:[", "scenes:[{id:'76',icon:'3009',name:'晚安',is_push:'0',message:'',enable:'1',devid:'36',condition_type:'and',roomId:'11',condition:'[]',"
						+ "action:'[{\"type\":31011,\"cmd\":\"trig\",\"devid\":39,\"statestr\":\"执行\",\"devicename\":\"旧情景\",\"icon1\":1},"
						+ "{\"cmd\":\"edit\",\"type\":20111,\"devid\":101,\"ch\":1,\"value\":1,\"statestr\":\"开\",\"devicename\":\"吊灯\",\"icon1\":1001}]'},"));
		MainActivity main = AccountJobsTest.logIn(AccountJobsTest.loginScreen(), "13000000026", "pw");
		click(main, R.id.rb_scene);
		SceneActivity editor = reopen(main, "晚安");
		waitFor("its actions", () -> shown(editor).contains("吊灯"));
		// The editor must still list the action on the missing scene.
		assertTrue(shown(editor), shown(editor).contains("旧情景"));
		clickText(editor, "修改");
		waitFor("saved", editor::isFinishing);
		destroyFinished();
		String action = MainScreenTest.server(main, "get_scene_lists", "6186").replaceAll(".*\"name\":\"晚安\".*?\"action\":\"(.*?)\"}.*", "$1");
		// After saving, the trig action on devid 39 must still be stored, ahead of 吊灯.
		assertTrue(action, action.matches(".*\\\\\"trig\\\\\".*\\\\\"devid\\\\\":39.*吊灯.*"));
	}
}
