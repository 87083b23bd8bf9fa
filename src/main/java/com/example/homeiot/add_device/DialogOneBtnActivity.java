/*
 * Shows a one-button dialog whose title, message and button label come from the "title", "content"
 * and "btn" extras. Pressing the button returns result 1001 carrying the caller's "flag" extra
 * back unchanged, and key presses are swallowed, so the button is the way out.
 */
package com.example.homeiot.add_device;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.example.homeiot.R;
import com.example.homeiot.utils.PrefUtils;

public class DialogOneBtnActivity extends Activity {
	private String text;
	private String title;
	private String content;
	private String btn;
	private String flag;
	private String token;
	TextView tv_title;
	TextView tv_message;
	TextView tv_btn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
	
		setContentView(R.layout.activity_exit_onebtn);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_message = (TextView) findViewById(R.id.tv_message);	
		tv_btn = (TextView) findViewById(R.id.tv_btn);
		
		token = PrefUtils.getString(getApplication(), "is_user_token","");
		Intent intent = this.getIntent();	
		flag = intent.getStringExtra("flag");
		title = intent.getStringExtra("title");
		content = intent.getStringExtra("content");
		btn = intent.getStringExtra("btn");
		
		tv_title.setText(title);
		tv_message.setText(content);
		tv_btn.setText(btn);
	}
	
	/**
	 * Echoes the flag read in onCreate; a missing flag goes back as null.
	 */
	public void exitbutton0(View view) {

		Intent intent=new Intent();
		intent.putExtra("flag", flag);
		setResult(1001,intent);
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returns true for every key, so back and any other key are consumed and the dialog stays
		// open.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			//屏蔽back
		}
		return true;
	}

}
