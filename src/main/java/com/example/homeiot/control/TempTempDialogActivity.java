/*
 * Lets the user step a temperature setpoint and return it. The starting value arrives as the
 * tempFlag string, is shown as given and is parsed with To.strNumToIntNum. Up and down move it one
 * degree at a time, and sureClick returns it as the type extra with result code 1001.
 */
package com.example.homeiot.control;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.example.homeiot.R;
import com.example.homeiot.utils.To;

/**
 * 新风温度
 */
public class TempTempDialogActivity extends Activity {
	private String token,MasterIdAtPresent;
	private TextView tv_temp;
	private String tempFlag;
	private int setTemp;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_temp_temp);
		tv_temp = (TextView) findViewById(R.id.tv_temp);
		
		
		Intent intent = getIntent();
		tempFlag = intent.getStringExtra("tempFlag");		
		setTemp = To.strNumToIntNum(tempFlag);
		tv_temp.setText(tempFlag);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		finish();
		return true;
	}
	/**
	 * 增加温度
	 * @param view
	 */
	public void upClick(View view) {
		// Increments only from 34 or below, so 35 is the highest value reached.
		if(setTemp<=34){
			setTemp++;
			tv_temp.setText(setTemp+"");
		}
	}
	/**
	 * 减少温度
	 * @param view
	 */
	public void downClick(View view) {
		// Decrements only from 6 or above, so 5 is the lowest value reached; for example, from 40,
		// repeated taps walk down to 5.
		if(setTemp>=6){
			setTemp--;
			tv_temp.setText(setTemp+"");
		}	
		
	}

	/**
	 * 确定
	 * @param view
	 */
	public void sureClick(View view) {
		
		tempFlag = setTemp+"";
		
		Intent intent = new Intent();  
		intent.putExtra("type", tempFlag);  
		setResult(1001, intent);  
		finish();
	}

}
