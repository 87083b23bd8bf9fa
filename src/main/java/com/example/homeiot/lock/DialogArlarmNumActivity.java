/*
 * Dialog activity that offers five alarm numbers chosen by the "flag" extra and returns the one
 * tapped. onCreate maps the flag to a set of five values and writes them into the five items. Each
 * of the handlers one to five sends result 1001 with the flag echoed back and its value as the int
 * extra "num", then finishes. A touch that no view consumes closes it without a result.
 */
package com.example.homeiot.lock;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.example.homeiot.R;

public class DialogArlarmNumActivity extends Activity {

	private TextView  tv_item1,tv_item2,tv_item3,tv_item4,tv_item5;
	private String position = "",deviceId = "",ch= "";
    private int item1,item2,item3,item4,item5;
    private String flag;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_lock_alarm);
		
		tv_item1 = (TextView)findViewById(R.id.tv_item1);
		tv_item2 = (TextView)findViewById(R.id.tv_item2);
		tv_item3 = (TextView)findViewById(R.id.tv_item3);
		tv_item4 = (TextView)findViewById(R.id.tv_item4);
		tv_item5 = (TextView)findViewById(R.id.tv_item5);
		
		flag = getIntent().getStringExtra("flag");
		// The flag extra must be present, since equals is called on it. "finger" gives 8 to 12,
		// "IC" and "pwd" both give 3 to 7, and any other flag leaves all five at 0.
		if (flag.equals("finger")) {
			
			item1 = 8;
			item2 = 9;
			item3 = 10;
			item4 = 11;
			item5 = 12;
			
		}else if(flag.equals("IC")){
			item1 = 3;
			item2 = 4;
			item3 = 5;
			item4 = 6;
			item5 = 7;	
		}else if(flag.equals("pwd")){
			item1 = 3;
			item2 = 4;
			item3 = 5;
			item4 = 6;
			item5 = 7;
		}
		

		tv_item1.setText(item1+"");
		tv_item2.setText(item2+"");
		tv_item3.setText(item3+"");
		tv_item4.setText(item4+"");
		tv_item5.setText(item5+"");
		
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		this.finish();
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * item1
	 */
	public void one(View v) {
		
		Intent intent = new Intent();
		intent.putExtra("flag", flag);
		// num is put as an int, so the caller must read it with getIntExtra; for flag "IC" this
		// button returns 3.
		intent.putExtra("num", item1);
		setResult(1001, intent);
		finish();
	}
	
	/**
	 * item2
	 */
	public void two(View v) {
		
		Intent intent = new Intent();
		intent.putExtra("flag", flag);
		intent.putExtra("num", item2);
		setResult(1001, intent);
		finish();
	}
	
	/**
	 * item3
	 */
	public void three(View v) {
		
		Intent intent = new Intent();
		intent.putExtra("flag", flag);
		intent.putExtra("num", item3);
		setResult(1001, intent);
		finish();
	}
	
	/**
	 * item4
	 */
	public void four(View v) {
		
		Intent intent = new Intent();
		intent.putExtra("flag", flag);
		intent.putExtra("num", item4);
		setResult(1001, intent);
		finish();
	}
	
	/**
	 * item5
	 */
	public void five(View v) {
		
		Intent intent = new Intent();
		intent.putExtra("flag", flag);
		intent.putExtra("num", item5);
		setResult(1001, intent);
		finish();
	}


}
