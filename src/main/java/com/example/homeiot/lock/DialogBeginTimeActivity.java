/*
 * Dialog activity for picking an hour and minute with two number pickers, starting from the
 * "mHour" and "mMinute" string extras. Each picker's change listener copies its value into mHour
 * or mMinute and rewrites the label. login returns result 1001 with both values as two-digit
 * strings, and back closes without a result.
 */
package com.example.homeiot.lock;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.example.homeiot.R;
import com.example.homeiot.utils.To;

public class DialogBeginTimeActivity extends Activity {

	private TextView tv_time;
	private NumberPicker mHourSpinner,mMinuteSpinner;
	private String position = "",deviceId = "",ch= "";
    private int mHour,mMinute;
    private String flag;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_lock_time);
		
		tv_time = (TextView)findViewById(R.id.tv_time);
        
		mHourSpinner = (NumberPicker) findViewById(R.id.np2);
        // Ranges are set before any value, giving hours 0 to 23 and minutes 0 to 59.
        mHourSpinner.setMaxValue(23);
        mHourSpinner.setMinValue(0);
        mHourSpinner.setValue(0);
        mHourSpinner.setOnValueChangedListener(mOnHourChangedListener);
        
		mMinuteSpinner =(NumberPicker) findViewById(R.id.np3);
		mMinuteSpinner.setMaxValue(59);
		mMinuteSpinner.setMinValue(0);
		mMinuteSpinner.setValue(0);
		mMinuteSpinner.setOnValueChangedListener(mOnMinuteChangedListener);
        
		Intent intent = getIntent();
		flag = intent.getStringExtra("flag");
		mHour = To.strNumToIntNum(intent.getStringExtra("mHour"));
		mMinute = To.strNumToIntNum(intent.getStringExtra("mMinute"));
		// setValue does not fire the change listeners, so the label is written directly on the
		// next line.
		mHourSpinner.setValue(mHour);
		mMinuteSpinner.setValue(mMinute);
		tv_time.setText(getDateFormat(mHour)+ "时" + getDateFormat(mMinute) + "分");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	public void login(View view) {

		Intent intent = new Intent();
		// Values are sent zero-padded, so 7:05 returns "07" and "05", the same form the label
		// shows.
		intent.putExtra("mHour", getDateFormat(mHour));
		intent.putExtra("mMinute", getDateFormat(mMinute));
		setResult(1001, intent);
		finish();
	}

	public void back(View view) {

		finish();
	}
	
	private NumberPicker.OnValueChangeListener mOnHourChangedListener=new NumberPicker.OnValueChangeListener() {
		@Override
		public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
			
			// Reads the picker again rather than using newVal; both hold the new hour.
			mHour = mHourSpinner.getValue();
			updateDateTime();

		}
	};
	private NumberPicker.OnValueChangeListener mOnMinuteChangedListener=new NumberPicker.OnValueChangeListener() {
		@Override
		public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
			
			mMinute= mMinuteSpinner.getValue();
			updateDateTime();

		}
	};
	// 显示当前选择的时间
	public void updateDateTime() {
		
		tv_time.setText(getDateFormat(mHour)+ "时" + getDateFormat(mMinute) + "分");
	}
	
	/**
	 * Pads values below 10 with one leading zero: 9 becomes "09", while 12 stays "12".
	 */
	public String getDateFormat(int date) {
		String string = date + "";
		if (date < 10) {
			string = "0" + string;
		}
		return string;
	}

}
