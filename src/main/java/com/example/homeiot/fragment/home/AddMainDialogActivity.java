/*
 * Shows the top-level "add" menu dialog with three entries. They open the share dialog, the first
 * hub-adding step, or the device list. After each start the dialog finishes itself, so the new
 * screen replaces it instead of stacking on top.
 */
package com.example.homeiot.fragment.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import com.example.homeiot.R;
import com.example.homeiot.add_device.AddDevicesList;

public class AddMainDialogActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.dialog_add_main);
	}
	 @Override  
	// 点击Activity外部弹回主页
	    public boolean onTouchEvent(MotionEvent event) {  
	        finish();  
	        return true;  
	    }  
	
	
	
	 public void oneClick(View view) {
		 Intent intent = new Intent();
		 intent.setClass(getApplicationContext(), ShareDialogActivity.class);
		 startActivity(intent);
		 finish();
	 }
	 
	 public void twoClick(View view) {
		 Intent intent = new Intent();
		 intent.setClass(getApplicationContext(), AddMainMasterWayDialogActivity.class);
		 startActivity(intent);
		 finish();
	 }
	 
	 public void threeClick(View view) {
		 Intent intent = new Intent();
		 intent.setClass(getApplicationContext(), AddDevicesList.class);
		 startActivity(intent);
		 finish();
	 }

}
