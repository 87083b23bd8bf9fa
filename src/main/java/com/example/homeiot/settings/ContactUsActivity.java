/*
 * Shows the contact screen layout and makes its image visible; back closes the screen.
 */
package com.example.homeiot.settings;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.example.homeiot.R;

public class ContactUsActivity extends Activity {
	private ImageView imageView1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		setContentView(R.layout.activity_settings_contactus);
		imageView1 = (ImageView) findViewById(R.id.imageView1);
		// The image is made visible from code rather than relying on the layout's own setting.
		imageView1.setVisibility(View.VISIBLE);
		
	}
	public void back(View view) {
		finish();
	}
}
