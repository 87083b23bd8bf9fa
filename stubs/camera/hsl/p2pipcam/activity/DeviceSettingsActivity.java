/*
 * Stand-in for the camera SDK's (hsl.p2pipcam) device settings screen: it reads the open camera's
 * user, Wi-Fi, infrared lamp and flip through DeviceSDK.getDeviceParam and shows them. While open it
 * takes the settings callbacks, and gives them back to the screen below when it closes.
 */
package hsl.p2pipcam.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import hsl.p2pipcam.nativecaller.DeviceSDK;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceSettingsActivity extends Activity implements SettingsListener {
	private SettingsListener before;
	private TextView user, wifi, lamp, flip;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		int pad = (int) (16 * getResources().getDisplayMetrics().density);
		root.setPadding(pad, pad, pad, pad);
		TextView title = new TextView(this);
		title.setText("设备设置");
		title.setTextSize(20);
		root.addView(title);
		for (TextView line : new TextView[] { user = new TextView(this), wifi = new TextView(this), lamp = new TextView(this), flip = new TextView(this) }) {
			root.addView(line);
		}
		Button back = new Button(this);
		back.setText("返回");
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		root.addView(back);
		setContentView(root);

		before = BridgeService.getSettingsListener();
		BridgeService.setSettingsListener(this);
		for (int type : new int[] { 8195, 8211, 8229 }) {
			DeviceSDK.getDeviceParam(TestActivity.userid, type);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (BridgeService.getSettingsListener() == this) {
			BridgeService.setSettingsListener(before);
		}
	}

	@Override
	public void callBack_getParam(long UserID, long nType, final String param) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					JSONObject o = new JSONObject(param);
					if (nType == 8195) {
						user.setText("用户：" + o.optString("user3"));
					} else if (nType == 8211) {
						wifi.setText("WiFi：" + o.optString("ssid", "未设置"));
					} else if (nType == 8229) {
						lamp.setText("红外灯：" + (o.optInt("ircut") == 1 ? "开" : "关"));
						flip.setText("画面翻转：" + new String[] { "正常", "上下", "左右", "上下左右" }[o.optInt("flip") & 3]);
					}
				} catch (JSONException e) {
					user.setText("读取设置失败");
				}
			}
		});
	}

	@Override
	public void callBack_setParam(long UserID, long nType, int nResult) {
	}

	@Override
	public void recordFileList(long UserID, int filecount, String fname, String strDate, int size) {
	}
}
