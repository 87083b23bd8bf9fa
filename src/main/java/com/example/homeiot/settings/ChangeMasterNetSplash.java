/*
 * Splash step of the network-change flow. It shows its layout, opens ChangeMasterNetTwoActivity
 * with an empty flag when next is tapped, and closes when a broadcast on the shared action arrives
 * with flag "finish". The receiver is registered in onCreate and unregistered in onDestroy, so it
 * listens only while the activity exists.
 */
package com.example.homeiot.settings;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import com.example.homeiot.R;
import com.example.homeiot.utils.To;

/**
 *  更换连接的网络启动页
 */
public class ChangeMasterNetSplash extends Activity {
	
	private MsgReceiver msgReceiver;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		setContentView(R.layout.activity_change_master_net_splash);
		
		msgReceiver = new MsgReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.example.communication.RECEIVER");
		ChangeMasterNetSplash.this.registerReceiver(msgReceiver, intentFilter);
	
	}
	
	
	public void next(View v){
		Intent intent = new Intent(this,ChangeMasterNetTwoActivity.class);
		intent.putExtra("flag", "");
		startActivity(intent);
		
		
	}



	public void back(View v){
		finish();
	}
	
	
	
	
	
	
    public class MsgReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            String flag = intent.getStringExtra("flag");
    		To.log("ChangeMasterNetSplash里的广播接收着："+flag);
 
    		// The "finish" value comes from ChangeMasterNetThreeActivity's last step, so the
    		// splash closes along with that screen.
    		if(flag.equals("finish")){
    			ChangeMasterNetSplash.this.finish();
    		}

        }
    }

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(msgReceiver);
	}

}
