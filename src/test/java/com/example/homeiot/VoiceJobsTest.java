package com.example.homeiot;

import static org.junit.Assert.*;

import com.example.voice_input.VoiceInputActivity;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Voice control from the settings tab: orders that switch a device, run a scene, or name nothing known. */
@RunWith(RobolectricTestRunner.class)
public class VoiceJobsTest extends AppTestBase {

	/** Speaks the order (typed into the recogniser stand-in) and waits for the answer voice control gives. */
	static void say(VoiceMain voice, String order, String answer) {
		clickText(voice, "点击说话");
		VoiceInputActivity heard = next(voice, VoiceInputActivity.class);
		((android.widget.EditText) GatewayJobsTest.firstEdit(heard.getWindow().getDecorView())).setText(order);
		clickText(heard, "确定");
		returnResult(heard, voice);
		waitFor(answer, () -> SettingsJobsTest.text(voice, R.id.tv_answer).equals(answer));
	}

	/** The state of the device's first key, as the server keeps it. */
	static String key(String master, int devid) {
		return JsonParser.parseString(MainScreenTest.device(master, devid)).getAsJsonObject().getAsJsonObject("data")
				.getAsJsonArray("setting").get(0).getAsJsonObject().get("status").getAsString();
	}

	@Test
	public void ordersSwitchADeviceRunASceneOrNameNothingKnown() {
		MainActivity main = MainScreenTest.home("12600000001", "220");
		VoiceMain voice = SettingsJobsTest.row(main, "语音控制", VoiceMain.class);
		say(voice, "打开客厅的吊灯", "已打开客厅吊灯");
		assertEquals("1", key("6220", 101));
		say(voice, "关掉书房的台灯", "已关闭书房台灯");
		assertEquals("0", key("6220", 103));
		say(voice, "执行回家模式", "已执行回家情景模式");
		assertTrue(control("triggers", "{master_id:'6220'}").contains("\"scene_id\":\"71\""));
		say(voice, "打开卧室的吊灯", "卧室无该设备");
		say(voice, "执行睡觉模式", "无该情景模式");
	}
}
