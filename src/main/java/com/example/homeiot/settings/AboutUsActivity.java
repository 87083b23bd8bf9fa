/*
 * Shows the about-us screen with a translucent status bar and makes its im_baobo image visible;
 * back closes it.
 */
package com.example.homeiot.settings;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.example.homeiot.R;

public class AboutUsActivity extends Activity {
    
	private ImageView im_baobo;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		setContentView(R.layout.activity_settings_aboutus);
		im_baobo = (ImageView) findViewById(R.id.im_baobo);
		// Visible whatever the layout declares.
		im_baobo.setVisibility(View.VISIBLE);
	}
	
	public void back(View view) {
		finish();
	}

}
