package com.example.homeiot;

import static org.junit.Assert.*;

import com.example.homeiot.outlet.DelayTimerSettingActivity;
import com.example.homeiot.outlet.OutletActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The refusals and idle states under the outlet jobs. */
@RunWith(RobolectricTestRunner.class)
public class OutletRulesTest extends AppTestBase {

	@Test
	public void anOfflineGatewayTurnsTheSwitchBack() {
		MainActivity main = ControlJobsTest.homeWith("13100000011", "151", OutletJobsTest.OUTLET);
		OutletActivity outlet = OutletJobsTest.outlet(main);
		answered(); // the server's status first: the refusal flips whatever the screen shows
		viewWithText(outlet, "已关闭");
		control("set_online", "{master_id:'6151',online:'0'}");
		clickText(outlet, "开/关");
		waitFor("the refusal", () -> ShadowToast.showedToast("控制失败 插座已掉线！"));
		viewWithText(outlet, "已关闭");
	}

	@Test
	public void noCountdownRunsUntilOneIsStarted() throws InterruptedException {
		MainActivity main = ControlJobsTest.homeWith("13100000012", "152", OutletJobsTest.OUTLET);
		OutletActivity outlet = OutletJobsTest.outlet(main);
		clickText(outlet, "倒计时");
		DelayTimerSettingActivity countdown = next(outlet, DelayTimerSettingActivity.class);
		viewWithText(countdown, "00时02分00秒");
		Thread.sleep(1500); // the server's answer, and a tick had a countdown started
		org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
		assertTrue(shows(countdown, "启动倒计时"));
		assertFalse(ShadowToast.showedToast("计时已完成！"));
	}
}
