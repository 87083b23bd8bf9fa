/*
 * Checks two rules under the camera jobs. The add screen refuses to save until every field, room
 * included, is set, and then refuses a DID the master already has while staying open. The lamp and
 * flip buttons on the live view each toggle, so a second tap undoes the first.
 */
package com.example.homeiot;

import static org.junit.Assert.*;

import com.example.homeiot.add_device.AddCameraActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import hsl.p2pipcam.activity.DevicePlayActivity;
import hsl.p2pipcam.nativecaller.DeviceSDK;

/** The rules the camera jobs rest on: what the add screen refuses, and the live view's toggles. */
@RunWith(RobolectricTestRunner.class)
public class CameraRulesTest extends AppTestBase {

	@Test
	public void aCameraNeedsEveryFieldAndADidNotAddedBefore() {
		MainActivity main = CameraJobsTest.withCamera("12700000011", "218", "VSTC100011ABCDE");
		AddCameraActivity add = CameraJobsTest.addScreen(main);
		type(add, R.id.et_deviceId, "VSTC100011ABCDE");
		type(add, R.id.et_old_pwd, "888888");
		clickText(add, "保存");
		// The room is still unset here, so the all-fields refusal comes before any duplicate
		// check.
		assertTrue(ShadowToast.showedToast("请输入所有参数！"));
		ZigbeeJobsTest.room(add, "客厅");
		clickText(add, "保存");
		waitFor("the same camera refused", () -> ShadowToast.showedToast("添加摄像头设备保存失败"));
		assertFalse(add.isFinishing());
	}

	@Test
	public void theLampAndTheFlipsToggleBack() {
		MainActivity main = CameraJobsTest.withCamera("12700000012", "219", "VSTC100012ABCDE");
		DeviceSDK.Camera camera = DeviceSDK.camera("VSTC100012ABCDE");
		click(main, R.id.rb_house);
		DevicePlayActivity play = CameraJobsTest.live(main);
		// Two lamp taps bring ircut back to 0. Two up flips cancel out and the one left flip
		// remains, giving flip 2, where CameraJobsTest's single up and left gave 3.
		for (int id : new int[] { R.id.iv_lamp, R.id.iv_overturn_up, R.id.iv_overturn_left, R.id.iv_lamp, R.id.iv_overturn_up }) click(play, id);
		assertEquals(0, camera.params.optInt("ircut"));
		assertEquals(2, camera.params.optInt("flip"));
	}
}
