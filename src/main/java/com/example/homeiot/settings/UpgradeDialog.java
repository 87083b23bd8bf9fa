/*
 * Dialog-style activity that shows the title and message passed as intent extras and lets the user
 * confirm or dismiss. Confirming returns result code 1001 with the extra message "yes". Dismissing
 * is refused with a toast when the flag extra is "2", so that upgrade cannot be cancelled from
 * here.
 */
package com.example.homeiot.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.example.homeiot.R;
import com.example.homeiot.utils.To;

public class UpgradeDialog extends Activity {

	private String title;
	private String message;
	private String flag;
	TextView tv_title;
	TextView tv_message;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_exit);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_message = (TextView) findViewById(R.id.tv_message);
		//获取传递过来的数据
		Intent intent = getIntent();
		title = intent.getStringExtra("title");
		message = intent.getStringExtra("message");
		flag = intent.getStringExtra("flag");

		tv_title.setText(title);
		tv_message.setText(message);

	}

	public void exitbutton1(View v) {
		// Callers must supply the flag extra, since equals is called on it directly.
		if (flag.equals("2")) {
			To.tos(getApplicationContext(), "安全升级，不可取消！");
		} else {
			finish();
		}
	}
	/**
	 * Confirming is allowed whatever the flag holds.
	 */
	public void exitbutton0(View v) {
		Intent intent = new Intent();
		intent.putExtra("message", "yes");
		setResult(1001, intent);
		finish();
	}
}
