package com.example.homeiot;

import android.app.Activity;
import android.os.Bundle;
import android.view.WindowManager;

public class VoiceMain extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);//状态栏透明
		setContentView(R.layout.activity_voice);
	}
}
