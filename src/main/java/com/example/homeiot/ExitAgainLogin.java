/*
 * Shown when the login has expired. exitbutton1 clears "is_LOGIN" and closes both
 * MainActivity.instance and this screen, exitbutton0 broadcasts the flag "ExitAPP" and restarts at
 * SplashActivity, and the back key also closes both activities.
 */
package com.example.homeiot;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.example.homeiot.utils.PrefUtils;
import com.example.homeiot.utils.To;

public class ExitAgainLogin extends Activity{
	
	private LinearLayout layout;
	private Intent intentBroadcas = new Intent("com.example.communication.RECEIVER");
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_exit_edp);
		
		layout = (LinearLayout) findViewById(R.id.exit_layout);  //托底布局
		// An empty listener still makes the root layout clickable, so taps on it are consumed and
		// do nothing.
		layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		
		To.log("登录过期！");
	}

	public void exitbutton1(View v){  // 退出edp控制
		// 退出到登录界面，不重登APP情况下  
		PrefUtils.setBoolean(getApplicationContext(), "is_LOGIN", false);
		MainActivity.instance.finish();
		finish();
	}
	
	public void exitbutton0(View v){  // 重新登录APP登录控制
		// 退出到登录界面，并重登APP 
		To.tos(getApplicationContext(), "重新登录APP");
		Intent intent = new Intent();
		intent.setClass(getApplicationContext(), SplashActivity.class);
		// Receivers for this action read "flag" to tell events apart; GetDataListOfHttp sends its
		// result flags on the same action.
		intentBroadcas.putExtra("flag", "ExitAPP");
		sendBroadcast(intentBroadcas);
		startActivity(intent);
		finish();
	}
	
	@Override  
    public boolean onKeyDown(int keyCode, KeyEvent event)  {  
	    if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
	    	// 退出到登录界面，不重登APP情况下
	    	MainActivity.instance.finish();
	    	finish();
        }
		// Returns false for every key, back included; on a first back press both finish calls
		// above have already run.
		return false;  
    }  
}
