/*
 * Stand-in for Espressif's Esptouch (SmartConfig) demo screen, which broadcasts the phone's Wi-Fi
 * name and password to a device waiting to be configured. The broadcast is not rebuilt: the screen
 * says so; 完成 reports the device as configured (result code 1001, as the caller expects) and 返回
 * leaves without a result.
 */
package com.espressif.iot.esptouch.demo_activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class EsptouchDemoActivity extends Activity {
	/** 配网成功时的结果码 */
	private static final int RESULT_CONFIG_OK = 1001;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		int pad = (int) (16 * getResources().getDisplayMetrics().density);
		root.setPadding(pad, pad, pad, pad);

		TextView title = new TextView(this);
		title.setText("一键配网");
		title.setTextSize(20);
		root.addView(title);

		TextView note = new TextView(this);
		note.setText("本机不支持一键配网，请用设备的热点方式完成配网后点击完成");
		root.addView(note);

		Button done = new Button(this);
		done.setText("完成");
		done.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_CONFIG_OK, new Intent());
				finish();
			}
		});
		root.addView(done);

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
	}
}
