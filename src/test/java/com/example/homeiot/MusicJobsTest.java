/*
 * Drives the music device from the app's screens and checks each effect in what the server stores.
 * Each test logs in with a device list holding the music device, presses buttons or moves seek
 * bars, then waits on the device's music_state or the master record rather than on the screen
 * alone. The player test goes on to save a scene whose action was picked on the same player screen
 * and triggers it on the server. The last test checks that the home tab's music bar is gone when
 * there is no such device.
 */
package com.example.homeiot;

import static org.junit.Assert.*;

import android.view.View;

import com.example.homeiot.fragment.home.AddShortcutDeviceKey;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The music device: the home tab's music bar, its default device, its player screen and scene action. */
@RunWith(RobolectricTestRunner.class)
public class MusicJobsTest extends AppTestBase {

	/**
	 * One music device in seeded device-list form; its devid 111 is what music reads back, and
	 * tests append more devices after a comma.
	 */
	static final String MUSIC = "{id:'9102',room_id:'11',name:'背景音乐',type:'34101',icon:'34101',devid:111,status:'1',mac:'MUSIC0001'}";

	/** What the music device (devid 111) of this master is doing, as the server keeps it. */
	static JsonObject music(String master) {
		// The master id given here is "6" plus the number given at login, e.g. 221 becomes 6221.
		return JsonParser.parseString(MainScreenTest.device(master, 111)).getAsJsonObject().getAsJsonObject("data").getAsJsonObject("music_state");
	}

	@Test
	public void theHomeMusicBarPlaysSkipsAndSetsTheVolume() {
		MainActivity main = ControlJobsTest.logIn("12600000002", "221", MUSIC);
		waitFor("the music bar", () -> main.findViewById(R.id.ll_music).getVisibility() == View.VISIBLE);
		// The same button toggles: the first press starts playback and the press below pauses it,
		// so the order of presses matters.
		click(main, R.id.iv_stopSong);
		waitFor("playing 晨光", () -> SettingsJobsTest.text(main, R.id.tv_soneName).contains("晨光") && music("6221").get("playstate").getAsString().equals("play"));
		click(main, R.id.iv_nextSong);
		waitFor("the next song", () -> SettingsJobsTest.text(main, R.id.tv_soneName).contains("雨后"));
		// Previous after next must come back to the first song, so seeing 晨光 again proves the step
		// back.
		click(main, R.id.iv_lastSong);
		waitFor("the song before", () -> SettingsJobsTest.text(main, R.id.tv_soneName).contains("晨光"));
		click(main, R.id.iv_stopSong);
		waitFor("paused", () -> music("6221").get("playstate").getAsString().equals("pause"));
		// Slides the volume to 40, which the server must then hold as the integer 40.
		ControlJobsTest.slide(main, R.id.sb_voice, 40);
		waitFor("the volume", () -> music("6221").get("volume").getAsInt() == 40);
		// iv_voice is checked through the stored mute flag, not through any view state.
		click(main, R.id.iv_voice);
		waitFor("muted", () -> music("6221").get("mute").getAsBoolean());
	}

	@Test
	public void chooseTheDefaultMusicDevice() {
		// A second music device, differing in id, devid and mac, so that a choice between the two
		// is needed.
		MainActivity main = ControlJobsTest.logIn("12600000003", "222", MUSIC + ",{id:'9103',room_id:'12',name:'卧室音乐',type:'34101',icon:'34101',devid:112,status:'1',mac:'MUSIC0002'}");
		click(main, R.id.iv_setting);
		AddShortcutDeviceKey choose = next(main, AddShortcutDeviceKey.class);
		tapItem(choose, "背景音乐", false);
		waitFor("chosen", choose::isFinishing);
		// The choice is stored on the master record as the device id 9102, not as its devid or
		// name.
		assertTrue(control("master", "{master_id:'6222'}").contains("\"default_music\":\"9102\""));
		// Pressing next after the choice shows which device receives commands: the master record
		// must come to hold the chosen device's mac.
		click(main, R.id.iv_nextSong);
		waitFor("the chosen device told", () -> control("master", "{master_id:'6222'}").contains("\"mac\":\"MUSIC0001\""));
	}

	@Test
	public void thePlayerFromTheHouseTabAndItsSceneAction() {
		MainActivity main = ControlJobsTest.homeWith("12600000004", "223", MUSIC);
		MusicPlay player = ControlJobsTest.open(main, "背景音乐", MusicPlay.class);
		// On the player screen the next step is reached through its 下一首 text rather than an id.
		clickText(player, "下一首");
		waitFor("the next song", () -> SettingsJobsTest.text(player, R.id.tv_songName).contains("雨后") && music("6223").get("playstate").getAsString().equals("play"));
		click(player, R.id.iv_stopSong);
		waitFor("paused", () -> music("6223").get("playstate").getAsString().equals("pause"));
		ControlJobsTest.slide(player, R.id.sb_voice, 60);
		waitFor("the volume", () -> music("6223").get("volume").getAsInt() == 60);
		// Leaves the player before the scene tab so the editor is opened from the main screen.
		ControlJobsTest.leave(player);

		click(main, R.id.rb_scene);
		com.example.homeiot.scene.SceneActivity editor = SceneEditorTest.newScene(main);
		android.app.Activity[] list = new android.app.Activity[1];
		AddShortcutDeviceKey keys = SceneEditorTest.menu(editor, "添加执行", "执行设备", AddShortcutDeviceKey.class, list);
		tapItem(keys, "背景音乐", false);
		// Picking the music device for a scene action opens the same MusicPlay screen, whose
		// choice is confirmed with 确定.
		MusicPlay action = next(keys, MusicPlay.class);
		clickText(action, "下一首");
		clickText(action, "确定");
		SceneEditorTest.back(action, keys, list[0], editor);
		click(editor, R.id.tv_scene_name);
		SettingsJobsTest.named(editor, "听歌");
		clickText(editor, "保存");
		waitFor("saved", editor::isFinishing);
		// Finds the saved scene's id by its name in the server's scene list; the id stays empty if
		// no scene is named 听歌.
		String sceneId = "";
		for (com.google.gson.JsonElement scene : JsonParser.parseString(MainScreenTest.server(main, "get_scene_lists", "6223")).getAsJsonObject().getAsJsonArray("data"))
			if (scene.getAsJsonObject().get("name").getAsString().equals("听歌")) sceneId = scene.getAsJsonObject().get("id").getAsString();
		// Triggers the scene on the server directly, with the token kept under is_user_token,
		// instead of through a screen.
		SERVER.call("trigger_scene", com.example.homeiot.utils.PrefUtils.getString(main, "is_user_token", ""), "master_id=6223&scene_id=" + sceneId);
		assertEquals(2, music("6223").get("songid").getAsInt());
	}

	@Test
	public void withoutAMusicDeviceTheBarStaysHidden() {
		MainActivity main = MainScreenTest.home("12600000005", "224");
		viewWithText(main, "设备快捷");
		// GONE rather than INVISIBLE is required, so the bar takes no room on the tab.
		assertEquals(View.GONE, main.findViewById(R.id.ll_music).getVisibility());
	}
}
