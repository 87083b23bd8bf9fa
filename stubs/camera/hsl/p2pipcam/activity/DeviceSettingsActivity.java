/*
 * Stand-in for the camera SDK's (hsl.p2pipcam) device settings screen. The settings live on the
 * camera, which cannot be reached here, so the screen only says so and goes back.
 */
package hsl.p2pipcam.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class DeviceSettingsActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		int pad = (int) (16 * getResources().getDisplayMetrics().density);
		root.setPadding(pad, pad, pad, pad);

		TextView title = new TextView(this);
		title.setText("设备设置");
		title.setTextSize(20);
		root.addView(title);

		TextView note = new TextView(this);
		note.setText("摄像头未连接，无法读取设备设置");
		root.addView(note);

		Button back = new Button(this);
		back.setText("返回");
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		root.addView(back);
		setContentView(root);
	}
}
