/*
 * Shows the current phone number and starts ChangeMobileEndActivity with it for a result. When
 * request 1000 returns result code 1001, the same code and intent are passed up to this screen's
 * caller and the screen closes; any other result leaves it open.
 */
package com.example.homeiot.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.example.homeiot.R;

/**
 * 更换手机号：显示当前手机号，“更换手机号”进入 ChangeMobileEndActivity（验证码 + update_mobile），
 * 其结果（1001，phone 为新号码）交回个人中心
 */
public class ChangeMobileActivity extends Activity {
	private String phone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_mobile);
		// Null if the caller sent no extra, in which case the TextView shows empty text.
		phone = getIntent().getStringExtra("phone");
		((TextView) findViewById(R.id.tv_phone)).setText(phone);
	}

	public void changeOnClick(View view) {
		Intent intent = new Intent(this, ChangeMobileEndActivity.class);
		intent.putExtra("phone", phone);
		startActivityForResult(intent, 1000);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1000 && resultCode == 1001) {
			setResult(1001, data);
			finish();
		}
	}

	public void back(View view) {
		finish();
	}
}
