/*
 * Checks that a custom remote cannot be saved until a key has been learned. custom builds a fresh
 * account, opens its transmitter and adds the "自定义红外遥控" kind. One test cancels the learn dialog;
 * the other takes the master offline before learning. In both, saveRefused picks a room and
 * expects the "请先学习！" toast while the screen stays open.
 */
package com.example.homeiot;

import static org.junit.Assert.*;

import com.example.homeiot.infrared.CustomRFActivity;
import com.example.homeiot.infrared.LearnRFDialogActivity;
import com.example.homeiot.infrared.TransmitMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The refusals under the transmitter's learn step. */
@RunWith(RobolectricTestRunner.class)
public class TransmitterRulesTest extends AppTestBase {

	static CustomRFActivity custom(String mobile, String nn) {
		TransmitMainActivity transmit = TransmitterJobsTest.transmitter(TransmitterJobsTest.home(mobile, nn));
		return TransmitterJobsTest.add(transmit, "自定义红外遥控", CustomRFActivity.class);
	}

	static void saveRefused(CustomRFActivity custom) {
		// A room is picked first, so the only thing the save lacks is a learned key.
		ZigbeeJobsTest.room(custom, "客厅");
		clickText(custom, "保存");
		assertEquals("请先学习！", toast());
		assertFalse(custom.isFinishing());
	}

	@Test
	public void aCancelledLearnLeavesTheRemoteUnlearned() {
		CustomRFActivity custom = custom("13200000011", "131");
		ZigbeeJobsTest.tap(custom, "点击学习");
		LearnRFDialogActivity learn = next(custom, LearnRFDialogActivity.class);
		clickText(learn, "取消");
		returnResult(learn, custom);
		viewWithText(custom, "学习失败，点击重新学习！");
		saveRefused(custom);
	}

	@Test
	public void anOfflineGatewayCannotLearn() {
		CustomRFActivity custom = custom("13200000012", "132");
		// The master id follows home's pattern: nn "132" gives 6132.
		control("set_online", "{master_id:'6132',online:'0'}");
		ZigbeeJobsTest.tap(custom, "点击学习");
		LearnRFDialogActivity learn = next(custom, LearnRFDialogActivity.class);
		waitFor("the refusal", learn::isFinishing);
		assertTrue(ShadowToast.showedToast("进入学习红外/射频失败 主机已经掉线"));
		returnResult(learn, custom);
		saveRefused(custom);
	}
}
