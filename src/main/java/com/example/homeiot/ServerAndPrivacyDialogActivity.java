/*
 * Shows the service-and-privacy prompt and returns a result code: oneClick finishes with 1001 and
 * twoClick with 1002, which SplashActivity reads as decline and accept, while the two link
 * handlers open the service and privacy pages on top without closing the prompt.
 */
package com.example.homeiot;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.example.homeiot.settings.privacyActivity;
import com.example.homeiot.settings.serverActivity;

public class ServerAndPrivacyDialogActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_server_privicy);
	}

	public void oneClick(View view){
		Intent intent=new Intent();
		setResult(1001, intent);
		finish();
	}
	
	public void twoClick(View view){
		Intent intent=new Intent();
		setResult(1002, intent);
		finish();
	}
	public void serverOnClick(View view){
		Intent intent=new Intent();
		intent.setClass(getApplicationContext(), serverActivity.class);
		startActivity(intent);
	}
	
	public void privacyOnClick(View view){
		Intent intent=new Intent();
		intent.setClass(getApplicationContext(), privacyActivity.class);
		startActivity(intent);
	}
	
}
