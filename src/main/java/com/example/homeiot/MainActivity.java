package com.example.homeiot;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

/**
 * 主界面
 */
public class MainActivity extends FragmentActivity {
	public static MainActivity instance;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		setContentView(R.layout.activity_main);
	}
}
