/*
 * Dialog-style activity that asks whether to add a master user and passes the answer back to its
 * caller. One handler opens a naming dialog under request 1000. The other opens the
 * user-management screen with flag "lock" under request 2000. onActivityResult turns each reply
 * into this activity's own result and finishes. A touch that no view consumes closes the dialog
 * without a result.
 */
package com.example.homeiot.lock;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.homeiot.R;
import com.example.homeiot.add_device.NameDialogActivity;
import com.example.homeiot.settings.UserManageActivity;

public class ChoseMasterUserActivity extends Activity {

	private Intent intent = new Intent("com.example.communication.RECEIVER");
	
	private TextView tv_title, tv_cancel,tv_message,tv_confirm;
	private String name;
	private LinearLayout layout;
	private String title;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_exit);

		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_cancel = (TextView) findViewById(R.id.tv_cancel);
		tv_message = (TextView) findViewById(R.id.tv_message);
		tv_confirm = (TextView) findViewById(R.id.tv_confirm);
		layout =  (LinearLayout)findViewById(R.id.exit_layout);
		// The empty listener makes the layout clickable, so taps inside it are consumed there
		// instead of reaching onTouchEvent, which would close the dialog.
		layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			}
		});

		tv_message.setText("是否选择添加为主机用户");
		tv_cancel.setText("否");
		tv_confirm.setText("是");
		tv_title.setText("");

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// 点击窗口外时关闭
			this.finish();
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a 1001 reply counts. The naming path answers 1001 with the name, and the
		// user-management path answers 1002 with name, user id and type, so the caller can tell
		// which path ran. Any other pair, such as a cancel, leaves the dialog open.
		if (requestCode == 1000 && resultCode == 1001) {
			name = data.getStringExtra("name");
			Intent intent = new Intent();
			intent.putExtra("name", data.getStringExtra("name"));
			setResult(1001, intent);
			finish();
		}else if(requestCode == 2000 && resultCode == 1001){
			Intent intent = new Intent();
			intent.putExtra("name", data.getStringExtra("name"));
			intent.putExtra("m_userid", data.getStringExtra("m_userid"));
			intent.putExtra("userTypeInt", data.getStringExtra("userTypeInt"));
			setResult(1002, intent);
			finish();
		}
	}

	public void exitbutton1(View v) {
		
		Intent intent =new Intent();
		intent.setClass(ChoseMasterUserActivity.this, NameDialogActivity.class);
		intent.putExtra("title", "设置名称");
		intent.putExtra("name", "");
		startActivityForResult(intent, 1000);
	}
	public void exitbutton0(View v) {
		
		Intent intent =new Intent();
		intent.setClass(ChoseMasterUserActivity.this, UserManageActivity.class);
		intent.putExtra("flag", "lock");
		startActivityForResult(intent, 2000);
	}


}
