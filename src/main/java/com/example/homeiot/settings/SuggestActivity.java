/*
 * Shows a suggestion screen under a translucent status bar; both submit and back close it.
 */
package com.example.homeiot.settings;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import com.example.homeiot.R;
import com.example.homeiot.utils.To;

public class SuggestActivity extends Activity {


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		//透明状态栏
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		setContentView(R.layout.activity_settings_suggest);
	}
	
	/**
	 * Submitting reads no input and sends nothing; it only shows a thank-you toast before closing.
	 */
	public void submitOnClick(View view){
		To.tos(getApplicationContext(), "感谢您的建议");
		finish();
	}
	
	public void back(View view){
		finish();
	}
}
