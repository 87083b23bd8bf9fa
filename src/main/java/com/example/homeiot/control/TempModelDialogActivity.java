/*
 * Presents the air-mode choices on a dialog-styled screen and marks the mode the caller passed in
 * the modelFlag extra by showing its image. Each mode button returns result code 1001 with a type
 * extra of wind, cold, hot, heat or hot_heat. These are the same strings accepted as modelFlag, so
 * a returned value can be passed straight back in. A touch that reaches the activity itself closes
 * it without setting a result.
 */
package com.example.homeiot.control;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.example.homeiot.R;

/**
 * 新风模式
 */
public class TempModelDialogActivity extends Activity {
	private String token,MasterIdAtPresent;
	private ImageView im_ventilate,im_refrigeration,im_heating,im_underheating,im_underAndheating;
	private String  modelFlag;//传进来的模式值
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_temp_mode);
		im_ventilate = (ImageView) findViewById(R.id.im_ventilate);	
		im_refrigeration = (ImageView) findViewById(R.id.im_refrigeration);	
		im_heating = (ImageView) findViewById(R.id.im_heating);	
		im_underheating = (ImageView) findViewById(R.id.im_underheating);	
		im_underAndheating = (ImageView) findViewById(R.id.im_underAndheating);
		
		Intent intent = getIntent();
		modelFlag = intent.getStringExtra("modelFlag");
		
		// modelFlag must be present, or this call throws; a value outside the five known strings
		// marks no mode.
		if(modelFlag.equals("wind")){
			im_ventilate.setVisibility(View.VISIBLE);
		}else if(modelFlag.equals("cold")){
			im_refrigeration.setVisibility(View.VISIBLE);
		}else if(modelFlag.equals("hot")){
			im_heating.setVisibility(View.VISIBLE);
		}else if(modelFlag.equals("heat")){
			im_underheating.setVisibility(View.VISIBLE);
		}else if(modelFlag.equals("hot_heat")){
			im_underAndheating.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Touches not consumed by a child view end the dialog; since no result is set, the caller
	 * receives RESULT_CANCELED.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		finish();
		return true;
	}
	/**
	 * 通风
	 * @param view
	 */
	public void ventilateClick(View view) {
		Intent intent = new Intent();  
		intent.putExtra("type", "wind");  
		// Every button uses code 1001, so only the type extra tells the choices apart.
		setResult(1001, intent);  
		finish();  
	}
	/**
	 * 冷风
	 * @param view
	 */
	public void refrigerationClick(View view) {
		Intent intent = new Intent();  
		intent.putExtra("type", "cold");  
		setResult(1001, intent);  
		finish();
	}
	/**
	 * 暖风
	 * @param view
	 */
	public void heatingClick(View view) {
		Intent intent = new Intent();  
		intent.putExtra("type", "hot");  
		setResult(1001, intent);  
		finish(); 
	}
	/**
	 * 地暖
	 * @param view
	 */
	public void underheatingClick(View view) {
		Intent intent = new Intent();  
		intent.putExtra("type", "heat");  
		setResult(1001, intent);  
		finish(); 
	}
	/**
	 * 暖风+地暖
	 * @param view
	 */
	public void underAndheatingClick(View view) {
		Intent intent = new Intent();  
		intent.putExtra("type", "hot_heat");  
		setResult(1001, intent);  
		finish(); 
	}


}
