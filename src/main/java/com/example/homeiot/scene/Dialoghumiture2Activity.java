/*
 * Shows a number picker for a temperature or humidity threshold and sends the chosen value back to
 * the caller. onCreate reads the "flag" extra and uses it to pick the picker's range, the default
 * value, the unit suffix kept in hb and the channel kept in ch. The value-change listener keeps
 * mMinute and the label in step with the picker. setting() returns state, compare and ch with
 * result code 1001, while a touch the views do not handle closes the screen with no result.
 */
package com.example.homeiot.scene;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.NumberPicker.OnValueChangeListener;
import android.widget.TextView;

import com.example.homeiot.R;
import com.example.homeiot.utils.To;

/**
 * 
 * 温湿度等弹出条件设置
 *
 */
public class Dialoghumiture2Activity extends Activity {

	private NumberPicker mMinuteSpinner;
	private int mMinute;
	private TextView tv_titlename;
	private TextView tv_sz;
	
	private String flag;
	private String position = "";
	private String deviceId = "";
	private String ch = "";
	private String hb=""; 

	/*
	 * 数值改变监听器
	 */
	private OnValueChangeListener mOnMinuteChangedListener = new OnValueChangeListener() {
		public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
			// Reads the picker rather than newVal; both hold the same value here.
			mMinute = mMinuteSpinner.getValue();
			tv_sz.setText(mMinute+ hb);
		}
	};

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_humiture2);

		tv_titlename = (TextView) findViewById(R.id.tv_titlename);
		tv_sz = (TextView) findViewById(R.id.tv_sz);
		mMinuteSpinner = (NumberPicker) findViewById(R.id.np2);
		mMinuteSpinner.setBackgroundColor(getResources().getColor(R.color.color_gray2));
		mMinuteSpinner.setOnValueChangedListener(mOnMinuteChangedListener); // 注册一个监听器
		// hb is still empty at this point, so the label reads "16" with no unit until a matching
		// branch below overwrites it.
		tv_sz.setText(16 + hb);
		
		//根据不同比较参数，设置默认值
		Intent intent = getIntent();
		flag = intent.getStringExtra("flag");
		
		// flag must be non-null. If it matches none of the four strings, ch stays "", mMinute
		// stays 0 and the picker keeps its default range.
		if(flag.equals("温度高于")){
			tv_titlename.setText(flag);
			hb="°C";
			mMinute=26;
			// The range is set before setValue because NumberPicker clamps the value into its
			// range; with max 60, the default 26 is kept.
			mMinuteSpinner.setMaxValue(60);
			mMinuteSpinner.setMinValue(0);
			mMinuteSpinner.setValue(mMinute);
			tv_sz.setText(mMinute + hb);
			
			ch = "1";//温度
		}else if(flag.equals("温度低于")){
			tv_titlename.setText(flag);
			hb="°C";
			mMinute=20;
			mMinuteSpinner.setMaxValue(60);
			mMinuteSpinner.setMinValue(0);
			mMinuteSpinner.setValue(mMinute);
			tv_sz.setText(mMinute + hb);
			
			ch = "1";//温度
		}else if(flag.equals("湿度高于")){
			tv_titlename.setText(flag);
			hb="%";
			mMinute=60;
			mMinuteSpinner.setMaxValue(100);
			mMinuteSpinner.setMinValue(0);
			mMinuteSpinner.setValue(mMinute);
			tv_sz.setText(mMinute + hb);
			
			ch = "2";//湿度
		}else if(flag.equals("湿度低于")){
			tv_titlename.setText(flag);
			hb="%";
			mMinute=30;
			mMinuteSpinner.setMaxValue(100);
			mMinuteSpinner.setMinValue(0);
			mMinuteSpinner.setValue(mMinute);
			tv_sz.setText(mMinute + hb);
			
			ch = "2";//湿度
		}
	}

	/**
	 * 触屏监听，点中屏幕finish
	 */
	public boolean onTouchEvent(MotionEvent event) {
		// No setResult is called here, so the caller sees the default cancelled result instead of
		// code 1001.
		finish(); // 点屏幕结束本窗口
		return true;
	}

	// 设置
	public void setting(View v) {
		Intent intent = new Intent();
		To.log("mMinute:"+mMinute);
		// The value goes out as a decimal string, for example "26" for the temperature-above
		// default.
		intent.putExtra("state", mMinute + ""); // 这里把要传的数据放进intent
		intent.putExtra("compare", flag);
		intent.putExtra("ch", ch);
		this.setResult(1001, intent); // 添加需要带回的数据，此处带回一个intent
		finish(); // 结束本窗口
	}

}
