/*
 * Lets the user set a temperature threshold, above or below, as a scene condition and returns it
 * as result 1001. The check box selects the mode: checked is above with channel 1, unchecked is
 * below with channel 2, and each mode keeps its own value. The number picker writes into whichever
 * mode is active, and settingOnClick sends the channel, the device data and a state text built
 * from that mode's value.
 */
package com.example.homeiot.scene;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.example.homeiot.R;

public class SceneTempActivity extends Activity {
	private TextView tv_name,tv_sz;
	private CheckBox cb_name;
	private String deviceType;
	private String deviceId = "";
	private String ch = "1";
	private String flag;

	private NumberPicker mMinuteSpinner;
	/**
	 * Stored thresholds in degrees: mMinute for the above mode, default 26, and mLowMinute for the
	 * below mode, default 20; the picker limits both to 0 through 50.
	 */
	private int mMinute = 26;
	private int mLowMinute = 20;
	private String hb = "°C";
	private String scenePositon = "0";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Window window = getWindow();
		// Translucent status bar
		window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		// Must run before setContentView, since a window feature cannot be requested once content
		// is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_temp_scene);

		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_sz = (TextView) findViewById(R.id.tv_sz);
		cb_name = (CheckBox) findViewById(R.id.cb_name);
		mMinuteSpinner = (NumberPicker) findViewById(R.id.np2);
		mMinuteSpinner.setOnValueChangedListener(mOnMinuteChangedListener);
		Intent intent = getIntent();
		flag = intent.getStringExtra("flag");
		deviceType = intent.getStringExtra("deviceType");
		deviceId = intent.getStringExtra("deviceId");

		// flag must be present because equals is called on it; both branches set up the same above
		// mode, and only the non-add branch reads the incoming position.
		if (flag.equals("add")) {
			cb_name.setChecked(true);
			tv_sz.setText(mMinute+hb);
			ch = "1";
			tv_name.setText("温度高于");
			mMinuteSpinner.setMaxValue(50);
			mMinuteSpinner.setMinValue(0);
			mMinuteSpinner.setValue(mMinute);
		} else {
			scenePositon = intent.getStringExtra("position");
			cb_name.setChecked(true);
			tv_sz.setText(mMinute+hb);
			ch = "1";
			tv_name.setText("温度高于");
			mMinuteSpinner.setMaxValue(50);
			mMinuteSpinner.setMinValue(0);
			mMinuteSpinner.setValue(mMinute);
		}
		mMinuteSpinner.setOnValueChangedListener(mOnMinuteChangedListener);
		cb_name.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Switching mode reloads the picker with that mode's saved value, so each
				// threshold survives toggling back and forth.
				if (isChecked) {
					ch = "1";
					tv_name.setText("温度高于");
					tv_sz.setText(mMinute+hb);
					mMinuteSpinner.setMaxValue(50);
					mMinuteSpinner.setMinValue(0);
					mMinuteSpinner.setValue(mMinute);
				} else {
					ch = "2";
					tv_name.setText("温度低于");
					tv_sz.setText(mLowMinute+hb);
					mMinuteSpinner.setMaxValue(50);
					mMinuteSpinner.setMinValue(0);
					mMinuteSpinner.setValue(mLowMinute);
				}
			}
		});

	}

	/**
	 * Initialized at construction, so it already exists when onCreate registers it; ch decides
	 * which stored value the picked number updates.
	 */
	private NumberPicker.OnValueChangeListener mOnMinuteChangedListener = new NumberPicker.OnValueChangeListener() {
		@Override
		public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
			if (ch.equals("1")) {
				mMinute = mMinuteSpinner.getValue();
				tv_sz.setText(mMinute + hb);
			} else {
				mLowMinute = mMinuteSpinner.getValue();
				tv_sz.setText(mLowMinute + hb);
			}
		}
	};

	public void settingOnClick(View v) {
		// 获取Intent
		Intent intent = new Intent();
		intent.putExtra("type", deviceType);
		intent.putExtra("ch", ch);
		intent.putExtra("deviceId", deviceId);
		intent.putExtra("position", scenePositon);
		// The state text uses only the active mode's value; for example, unchecked with the picker
		// at 18 gives channel 2 and the below text with 18°.
		if (ch.equals("1")) {
			intent.putExtra("state", "温度高于 " + mMinute
					+ "°");
		}else{
			intent.putExtra("state", "温度低于 " + mLowMinute
					+ "°");
		}
		setResult(1001, intent);
		finish();
	}

	public void back(View v) {
		finish();
	}
}
