/*
 * Shows a dialog of fan-speed choices, marks the current choice and returns the one the user picks
 * to the screen that opened it. onCreate reads the "windPowerFlag" extra and makes the marker
 * image for that level visible. Each of the four click handlers puts its level under "type" in a
 * result Intent, sets result code 1001 and closes the dialog. A touch that no view consumes closes
 * the dialog without setting any result.
 */
package com.example.homeiot.control;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.example.homeiot.R;

public class TempWindPowerDialogActivity extends Activity {
	private String MasterIdAtPresent;
	private String token;
	private ImageView im_low, im_middle, im_high, im_auto;
	private String windPowerFlag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.dialog_temp_windpower);
		im_low = (ImageView) findViewById(R.id.im_low);
		im_middle = (ImageView) findViewById(R.id.im_middle);
		im_high = (ImageView) findViewById(R.id.im_high);
		im_auto = (ImageView) findViewById(R.id.im_auto);

		windPowerFlag = getIntent().getStringExtra("windPowerFlag");

		// The extra must be present. A value other than the four levels leaves every marker as the
		// layout defines it.
		if (windPowerFlag.equals("low")) {
			im_low.setVisibility(View.VISIBLE);
		} else if (windPowerFlag.equals("middle")) {
			im_middle.setVisibility(View.VISIBLE);
		} else if (windPowerFlag.equals("high")) {
			im_high.setVisibility(View.VISIBLE);
		} else if (windPowerFlag.equals("auto")) {
			im_auto.setVisibility(View.VISIBLE);
		}

	}

	// 点击Activity外部弹回主页
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		finish();
		return true;
	}

	/**
	 * The four handlers differ only in the "type" string. The caller tells this reply apart by
	 * result code 1001 rather than RESULT_OK.
	 */
	public void lowClick(View view) {
		Intent intent = new Intent();
		intent.putExtra("type", "low");
		// 设置返回的结果
		setResult(1001, intent);

		finish();
	}

	public void middleClick(View view) {
		Intent intent = new Intent();
		intent.putExtra("type", "middle");
		// 设置返回的结果
		setResult(1001, intent);

		finish();
	}

	public void highClick(View view) {
		Intent intent = new Intent();
		intent.putExtra("type", "high");
		// 设置返回的结果
		setResult(1001, intent);

		finish();
	}

	public void autoClick(View view) {
		Intent intent = new Intent();
		intent.putExtra("type", "auto");
		// 设置返回的结果
		setResult(1001, intent);

		finish();
	}

}
