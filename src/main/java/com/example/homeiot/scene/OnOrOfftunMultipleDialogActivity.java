/*
 * Two-choice popup that reads "flag" and "type" from the launching intent, labels its buttons, and
 * returns flag, type and the chosen label as "state" with result code 1001.
 */
package com.example.homeiot.scene;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.example.homeiot.R;

public class OnOrOfftunMultipleDialogActivity extends Activity {
	private String on;
	private String off;
	private String tun;
	private TextView tv_one_name;
	private TextView tv_two_name;
	private TextView tv_three_name;
    private String flag;
    private String type;
    private String position="";
    private String deviceId="";
    private String ch="";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dialog_onoroff2);

		tv_one_name = ((TextView) findViewById(R.id.tv_one_name));
		tv_two_name = ((TextView) findViewById(R.id.tv_two_name));

     final Intent intent=getIntent();
     flag=intent.getStringExtra("flag");
     type=intent.getStringExtra("type");
     // Labels are assigned only when type is "1"; for any other value both stay null. type must
     // not be null, since equals is called on it.
     if(type.equals("1")){
    	 on="开";
    	 off="关";
     }
		tv_one_name.setText(on);
		tv_two_name.setText(off);

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Any touch not consumed by a child view closes the popup without setting a result.
		this.finish();
		return true;
	}

	public void onOnClick(View v) {
		Intent intent = new Intent();
		intent.putExtra("flag", flag);
		intent.putExtra("type", type);
		intent.putExtra("state", on);
		setResult(1001, intent);

		finish();
	}

	public void offOnClick(View v) {
		Intent intent = new Intent();
		intent.putExtra("flag", flag);
		intent.putExtra("type", type);
		intent.putExtra("state", off);
		setResult(1001, intent);

		finish();
	}

	public void offOntunClick(View v) {
		Intent intent = new Intent();
		intent.putExtra("flag", flag);
		intent.putExtra("type", type);
		// This handler sends the first label, the same value as onOnClick.
		intent.putExtra("state", on);
		setResult(1001, intent);

		finish();
	}
}
