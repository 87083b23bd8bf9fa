/*
 * Drives a camera through its jobs in the app: adding it by a typed DID with Wi-Fi setup, or from
 * a scanned code; editing its name and password; opening its live view from the house tab and from
 * the home-tab shortcut; using its talk, snapshot, record, lamp, flip, pan-tilt, preset and
 * quality controls; playing a recording from its card; and opening its settings. withCamera seeds
 * a master with one camera and its shortcut, then logs in. live, addScreen and more walk the chain
 * of screens through next, so each step holds the activity it opened. Assertions read the
 * DeviceSDK.Camera record for the DID and the device list the server stores for the master.
 */
package com.example.homeiot;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import com.example.homeiot.add_device.AddCameraActivity;
import com.example.homeiot.add_device.AddCameraLANActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import hsl.p2pipcam.activity.DevicePlayActivity;
import hsl.p2pipcam.activity.TestActivity;
import hsl.p2pipcam.nativecaller.DeviceSDK;

/** The camera's jobs: add and edit it, its live view and controls, its card's recordings, its settings. */
@RunWith(RobolectricTestRunner.class)
public class CameraJobsTest extends AppTestBase {

	/** A master seeded as the main-screen tests seed it, with a camera (DID given) in 客厅 and its home-tab shortcut. */
	static MainActivity withCamera(String mobile, String nn, String did) {
		registerAccount(mobile, "pw");
		// The seed is MainScreenTest.HOME without its opening brace. Its master ids '601' and
		// '7001' become '6'+nn and '7'+nn, so nn "213" gives master 6213, the id that the devices
		// lookups use. The camera (id 9101, devid 201, DID as mac, password p1) is appended just
		// before scenes, and its shortcut goes to the front of device_shortcuts.
		control("seed", "{mobile:'" + mobile + "'," + MainScreenTest.HOME.substring(1).replace("'601'", "'6" + nn + "'").replace("'7001'", "'7" + nn + "'")
				.replace("}],scenes", "},{id:'9101',room_id:'11',name:'摄像头',type:'27111',icon:'27111',devid:201,status:'1',mac:'" + did + "',setting:'{\"account\":\"" + did + "\",\"pwd\":\"p1\"}'}],scenes")
				.replace("device_shortcuts:[", "device_shortcuts:[{device_id:'9101',devid:'201',type:'27111',icon:'27111',name:'摄像头',status:'1',room_name:'客厅',ch:'1'},"));
		// The login uses the password "pw" registered above.
		return AccountJobsTest.logIn(AccountJobsTest.loginScreen(), mobile, "pw");
	}

	/** Opens the camera's tile on the shown tab and waits for its live view's first frame. */
	static DevicePlayActivity live(MainActivity main) {
		return live(ControlJobsTest.open(main, "摄像头", TestActivity.class));
	}

	static DevicePlayActivity live(TestActivity connecting) {
		DevicePlayActivity play = next(connecting, DevicePlayActivity.class);
		// The live view counts as showing its first frame once progressLayout is GONE.
		waitFor("the first frame", () -> play.findViewById(R.id.progressLayout).getVisibility() == View.GONE);
		return play;
	}

	static AddCameraActivity addScreen(MainActivity main) {
		// The path is the home add button, then 添加设备 in the menu, then the 摄像头 item, then 下一步 on
		// the LAN screen.
		main.findViewById(R.id.iV_add_device_home).performClick();
		com.example.homeiot.fragment.home.AddMainDialogActivity menu = next(main, com.example.homeiot.fragment.home.AddMainDialogActivity.class);
		clickText(menu, "添加设备");
		com.example.homeiot.add_device.AddDevicesList list = next(menu, com.example.homeiot.add_device.AddDevicesList.class);
		tapItem(list, "摄像头", false);
		AddCameraLANActivity lan = next(list, AddCameraLANActivity.class);
		clickText(lan, "下一步");
		return next(lan, AddCameraActivity.class);
	}

	@Test
	public void addACameraByItsDidWithItsWifi() {
		MainActivity main = MainScreenTest.home("12700000001", "212");
		AddCameraActivity add = addScreen(main);
		type(add, R.id.et_cameraName, "客厅摄像头");
		ZigbeeJobsTest.room(add, "客厅");
		type(add, R.id.et_deviceId, "VSTC100001ABCDE");
		type(add, R.id.et_old_pwd, "888888");
		GatewayJobsTest.inRange("家里WiFi");
		ZigbeeJobsTest.tap(add, "摄像头WiFi");
		com.example.homeiot.add_device.CameraWifiOneActivity wifi = next(add, com.example.homeiot.add_device.CameraWifiOneActivity.class);
		clickText(wifi, "选择WiFi");
		com.example.homeiot.addmain.wifi.AddMianWifiListActivity networks = next(wifi, com.example.homeiot.addmain.wifi.AddMianWifiListActivity.class);
		ZigbeeJobsTest.tap(networks, "家里WiFi");
		// The network list must hand its choice back before the password is typed on the Wi-Fi
		// screen.
		returnResult(networks, wifi);
		type(wifi, R.id.login_passwd_edit, "home-pw");
		clickText(wifi, "开始配置");
		// 开始配置 finishes the Wi-Fi screen, and its result reaches the add screen before saving.
		returnResult(wifi, add);
		ZigbeeJobsTest.save(add);
		DeviceSDK.Camera camera = DeviceSDK.camera("VSTC100001ABCDE");
		// The chosen network and its password land on the camera's record as ssid and wpa_psk.
		assertEquals("家里WiFi", camera.wifi.optString("ssid"));
		assertEquals("home-pw", camera.wifi.optString("wpa_psk"));
		String stored = ZigbeeJobsTest.devices(main, "6212");
		// The stored setting is itself a JSON string, so the password appears with escaped quotes
		// inside the device list.
		assertTrue(stored, stored.contains("\"name\":\"客厅摄像头\"") && stored.contains("\"mac\":\"VSTC100001ABCDE\"") && stored.contains("\\\"pwd\\\":\\\"888888\\\""));
		click(main, R.id.rb_house);
		// The house tab then lists the camera under its new name.
		viewWithText(main, "客厅摄像头");
	}

	@Test
	public void addACameraFromItsScannedCode() {
		// This DID is already seeded for the master, so the first save below is refused as a
		// duplicate.
		MainActivity main = withCamera("12700000002", "213", "VSTC100012ABCDE");
		com.example.homeiot.add_device.AddWifiQRCodeScan qr = AddDevicesJobsTest.scanWifiCode(main, "{\"ACT\":\"add\",\"ID\":\"VSTC100012ABCDE\",\"DT\":\"camera\"}");
		AddCameraLANActivity lan = next(qr, AddCameraLANActivity.class);
		clickText(lan, "下一步");
		AddCameraActivity add = next(lan, AddCameraActivity.class);
		// The DID field is filled from the scanned code's ID.
		assertEquals("VSTC100012ABCDE", SettingsJobsTest.text(add, R.id.et_deviceId));
		ZigbeeJobsTest.room(add, "卧室");
		type(add, R.id.et_old_pwd, "123456");
		clickText(add, "保存");
		waitFor("the camera already added", () -> "添加摄像头设备保存失败".equals(toast()));
		type(add, R.id.et_deviceId, "VSTC100002ABCDE"); // the code of the camera beside it
		ZigbeeJobsTest.save(add);
		assertTrue(ZigbeeJobsTest.devices(main, "6213").contains("\"mac\":\"VSTC100002ABCDE\""));
	}

	@Test
	public void editACamerasNameAndPassword() {
		MainActivity main = withCamera("12700000003", "214", "VSTC100003ABCDE");
		click(main, R.id.rb_house);
		AddCameraActivity edit = ZigbeeJobsTest.edit(main, "摄像头", AddCameraActivity.class);
		assertEquals("VSTC100003ABCDE", SettingsJobsTest.text(edit, R.id.et_deviceId));
		type(edit, R.id.et_cameraName, "门口摄像头");
		// The new password typed in et_new_pwd ends up as pwd inside the stored setting.
		type(edit, R.id.et_new_pwd, "666666");
		clickText(edit, "修改");
		waitFor("saved", edit::isFinishing);
		String stored = ZigbeeJobsTest.devices(main, "6214");
		assertTrue(stored, stored.contains("\"name\":\"门口摄像头\"") && stored.contains("\\\"pwd\\\":\\\"666666\\\""));
	}

	@Test
	public void openACameraFromBothTabsAndUseItsControls() {
		MainActivity main = withCamera("12700000004", "215", "VSTC100004ABCDE");
		DeviceSDK.Camera camera = DeviceSDK.camera("VSTC100004ABCDE");
		click(main, R.id.rb_house);
		DevicePlayActivity play = live(main);
		// Opening the live view starts the stream with the password taken from the seeded setting.
		assertTrue(camera.streaming);
		assertEquals("the stream at the quality shown, 标清", 1, camera.quality);
		assertEquals("p1", camera.pwd);

		click(play, R.id.iv_voice);
		assertTrue(camera.listening);
		View talk = play.findViewById(R.id.iv_record);
		long t = SystemClock.uptimeMillis();
		// The talk button works while it is held down: talking is on after ACTION_DOWN and off
		// again after the ACTION_UP 500 ms later.
		talk.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		assertTrue(camera.talking);
		talk.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, 10, 10, 0));
		assertFalse(camera.talking);
		click(play, R.id.iv_picture);
		// The snapshot is written to the path recorded first in snapshots, and the file must not
		// be empty.
		assertTrue(new java.io.File(camera.snapshots.get(0)).length() > 0);
		// The first tap starts recording. After more than two frames, the second tap stops it and
		// the file must hold data.
		click(play, R.id.iv_recordVideo);
		waitFor("frames recorded", () -> camera.recordedFrames > 2);
		click(play, R.id.iv_recordVideo);
		assertTrue(new java.io.File(camera.recordPath).length() > 0);
		click(play, R.id.iv_lamp);
		click(play, R.id.iv_overturn_up);
		click(play, R.id.iv_overturn_left);
		assertEquals(1, camera.params.optInt("ircut"));
		// With both flips on, flip reads 3. CameraRulesTest shows that undoing only the up flip
		// leaves 2.
		assertEquals(3, camera.params.optInt("flip"));

		click(play, R.id.iv_direction_up);
		assertEquals("the tap returns before the stop code", java.util.Arrays.asList(0), camera.ptz);
		letTheMoveEnd();
		// The direction taps and presets below are expected to add, in order, the up tap's stop
		// code, the preset set on 位置1, two down moves each with its stop code, and the preset
		// call, giving the list checked below.
		click(play, R.id.iv_prefab);
		click(play, R.id.tv_prefab_setting);
		clickText(play, "位置1");
		click(play, R.id.iv_direction_down);
		letTheMoveEnd();
		click(play, R.id.iv_direction_down);
		letTheMoveEnd();
		click(play, R.id.tv_prefab_call);
		clickText(play, "位置1");
		assertEquals(java.util.Arrays.asList(0, 1, 30, 2, 3, 2, 3, 31), camera.ptz);
		assertEquals(1, camera.tilt);
		clickText(play, "清晰度");
		// Tapping 清晰度 switches the stream from quality 1 to 0 and relabels it 高清.
		assertEquals(0, camera.quality);
		assertEquals("高清", SettingsJobsTest.text(play, R.id.tv_qulaity));
		ControlJobsTest.leave(play);
		// Leaving the live view ends the stream.
		assertFalse(camera.streaming);

		click(main, R.id.rb_home);
		ControlJobsTest.shortcut(main, "摄像头");
		// The home-tab shortcut goes through the same connecting screen and restarts the stream.
		live(next(main, TestActivity.class));
		assertTrue(camera.streaming);
	}

	/** The live view's 更多, then its row. */
	static android.app.Activity more(DevicePlayActivity play, String row, Class<? extends android.app.Activity> screen) {
		// more returns the screen that the row opens, typed only as Activity, so callers cast it
		// or pass it on.
		clickText(play, "更多");
		hsl.p2pipcam.activity.CamMoreListActivity more = next(play, hsl.p2pipcam.activity.CamMoreListActivity.class);
		tapItem(more, row, false);
		return next(more, screen);
	}

	@Test
	public void playARecordingOnTheCardAndStopIt() {
		MainActivity main = withCamera("12700000005", "216", "VSTC100005ABCDE");
		DeviceSDK.Camera camera = DeviceSDK.camera("VSTC100005ABCDE");
		click(main, R.id.rb_house);
		android.app.Activity list = more(live(main), "远程视频", hsl.p2pipcam.activity.CamRemoteVideoListActivity.class);
		// Every recording's second field must show in the list. The one at index 1 is opened, and
		// its first field is what camera.playing reports.
		for (String[] recording : camera.recordings) viewWithText(list, recording[1]);
		ZigbeeJobsTest.tap(list, camera.recordings.get(1)[1]);
		hsl.p2pipcam.activity.CamRemoteVideoPlayActivity playing = next(list, hsl.p2pipcam.activity.CamRemoteVideoPlayActivity.class);
		SeekBar position = playing.findViewById(R.id.seekBar1);
		// The seek bar spans 60 steps, and the wait needs at least 2 steps of progress.
		assertEquals(60, position.getMax());
		waitFor("playing on", () -> position.getProgress() >= 2);
		assertEquals(camera.recordings.get(1)[0], camera.playing);
		clickText(playing, "暂停/播放");
		assertNull(camera.playing);
		int stoppedAt = position.getProgress();
		// After pausing, two seconds of main-looper time pass without the bar moving, so the
		// playback ticker stopped along with the stream.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
		assertEquals(stoppedAt, position.getProgress());
	}

	@Test
	public void theCamerasSettingsFromItsLiveView() {
		MainActivity main = withCamera("12700000006", "217", "VSTC100006ABCDE");
		click(main, R.id.rb_house);
		DevicePlayActivity play = live(main);
		// The lamp is switched on first so the settings screen must show 红外灯：开.
		click(play, R.id.iv_lamp);
		clickText(play, "设置");
		hsl.p2pipcam.activity.DeviceSettingsActivity settings = next(play, hsl.p2pipcam.activity.DeviceSettingsActivity.class);
		viewWithText(settings, "用户：admin");
		viewWithText(settings, "红外灯：开");
		ControlJobsTest.leave(settings);
		// After leaving settings, BridgeService's settings listener points back at the live view.
		assertSame(play, hsl.p2pipcam.activity.BridgeService.getSettingsListener());
	}

	/** Waits after a direction tap as a user does: its stop code follows a second later, and taps within 800 ms of it are ignored. */
	static void letTheMoveEnd() {
		// Looper time lets the delayed stop code post. The real-time sleep below covers the thread
		// that looper time does not advance.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
		try {
			Thread.sleep(900); // the screen's 800 ms runs on its own thread, in real time
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}
}
