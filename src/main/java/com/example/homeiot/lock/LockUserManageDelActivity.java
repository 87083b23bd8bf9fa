/*
 * Shows a confirmation dialog whose title and message depend on the "flag" intent extra.
 * Fingerprint, IC card and password slots 1 to 3 and lock data sync get fixed texts. "backZigbee"
 * puts the "text" extra under a fixed title, and any other flag shows the "title" and "text"
 * extras. Confirming returns result code 1001 with the same flag, so the caller can tell which
 * action was accepted; cancelling just closes.
 */
package com.example.homeiot.lock;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.example.homeiot.R;
import com.example.homeiot.utils.PrefUtils;

public class LockUserManageDelActivity extends Activity {
	private String text;
	private String title;
	private String flag;
	private String token;
	TextView tv_title;
	TextView tv_message;	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		setContentView(R.layout.activity_exit);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_message = (TextView) findViewById(R.id.tv_message);
		token = PrefUtils.getString(getApplication(), "is_user_token", "");
		Intent intent = this.getIntent();
		flag = intent.getStringExtra("flag");

		if(flag.equals("finger1")){
			tv_title.setText("删除指纹1");
			tv_message.setText("是否确认删除指纹1？\n删除后可重新添加");
		}else if(flag.equals("finger2")){
			tv_title.setText("删除指纹2");
			tv_message.setText("是否确认删除指纹2？\n删除后可重新添加");
		}else if(flag.equals("finger3")){
			tv_title.setText("删除指纹3");
			tv_message.setText("是否确认删除指纹3？\n删除后可重新添加");
		}else if(flag.equals("ic1")){
			tv_title.setText("删除IC卡1");
			tv_message.setText("是否确认删除IC卡1？\n删除后可重新添加");
		}else if(flag.equals("ic2")){
			tv_title.setText("删除IC卡2");
			tv_message.setText("是否确认删除IC卡2？\n删除后可重新添加");
		}else if(flag.equals("ic3")){
			tv_title.setText("删除IC卡3");
			tv_message.setText("是否确认删除IC卡3？\n删除后可重新添加");
		}else if(flag.equals("pwd1")){
			tv_title.setText("删除密码1");
			tv_message.setText("是否确认删除密码1？\n删除后可重新添加");
		}else if(flag.equals("pwd2")){
			tv_title.setText("删除密码2");
			tv_message.setText("是否确认删除密码2？\n删除后可重新添加");
		}else if(flag.equals("pwd3")){
			tv_title.setText("删除密码3");
			tv_message.setText("是否确认删除密码3？\n删除后可重新添加");
		}else if(flag.equals("lockDataSync")){
			tv_title.setText("同步门锁数据");
			tv_message.setText("是否确认同步门锁数据？\n同步时请勿操作门锁！");
		}else if(flag.equals("backZigbee")){
			text = intent.getStringExtra("text");
			tv_title.setText("该设备是否退出网络？");
			tv_message.setText(text);
		}else{
			title = intent.getStringExtra("title");
			text = intent.getStringExtra("text");
			tv_title.setText(title);
			tv_message.setText(text);
		}

	}

	/**
	 * Result code 1001 is the value callers test for, as LockUserManageActivity does for its
	 * requests.
	 */
	public void exitbutton0(View view) {
		Intent intent = new Intent();
		intent.putExtra("flag", flag);
		setResult(1001, intent);
		finish();
	}

	/**
	 * No result is set here, so the caller receives the default cancelled result and its 1001
	 * checks do not fire.
	 */
	public void exitbutton1(View view) {
		finish();
	}
}
