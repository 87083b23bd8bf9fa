/*
 * Shows a confirmation screen started for a result. onCreate keeps flag and sceneId and shows
 * message. confirm echoes both back with code 1001. cancel finishes without setResult, so the
 * caller gets the default canceled code.
 */
package com.example.homeiot;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

/**
 * 删除确认对话框。extras：flag（"del"）、message（提示内容）、sceneId（要删除的对象id，情景、楼层、房间、
 * 用户、定时都用这个键）。确定返回1001并原样带回flag和sceneId；取消直接关闭。
 */
public class DeleteDialog extends Activity {

	private TextView tv_message;
	private String flag;
	private String sceneId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_delete);

		tv_message = (TextView) findViewById(R.id.tv_message);

		Intent intent = getIntent();
		// A missing extra stays null here and is passed back as null by confirm.
		flag = intent.getStringExtra("flag");
		sceneId = intent.getStringExtra("sceneId");
		tv_message.setText(intent.getStringExtra("message"));
	}

	/**
	 * 确定
	 */
	public void confirm(View view) {
		Intent intent = new Intent();
		intent.putExtra("flag", flag);
		intent.putExtra("sceneId", sceneId);
		setResult(1001, intent);
		finish();
	}

	/**
	 * 取消
	 */
	public void cancel(View view) {
		finish();
	}
}
