/*
 * Builds a temperature or humidity condition. Each of the four buttons opens
 * Dialoghumiture2Activity with request code 1000 and a flag naming the comparison. When that
 * screen returns 1001, the state, compare and ch extras are joined into one condition text and
 * sent back with the device type, id and position under 1001. Touching outside any button closes
 * the screen without a result.
 */
package com.example.homeiot.scene;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import com.example.homeiot.R;
import com.example.homeiot.utils.To;

/**
 * 温湿度设备
 */
public class Dialoghumiture1Activity extends Activity {

	private String position="";
	private String deviceId="";
	private String deviceType;// 设备类型
	private String ch="";
	private String flag;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_humiture1);
		
		Intent intent=getIntent();
		flag=intent.getStringExtra("flag");
		deviceType=intent.getStringExtra("deviceType");
		deviceId=intent.getStringExtra("deviceId");
		// The position is read only when editing. In add mode it stays "".
		if(!flag.equals("add"))
		{
			position=intent.getStringExtra("position");
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		finish();
		return true;
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Other codes, such as the child closing without a result, leave this screen open.
		if(requestCode==1000 && resultCode==1001)
		{
			String state=data.getStringExtra("state");
			To.log("state:"+state);
			String compare=data.getStringExtra("compare");
			String ch=data.getStringExtra("ch");
			Intent intent=new Intent();
			intent.putExtra("type",deviceType);
			// Channel "1" gets a degree sign and any other channel a percent sign. For example,
			// compare "温度高于", state "30" and ch "1" give "温度高于 30°".
			if(ch.equals("1"))
			{
				intent.putExtra("state", compare+" "+state+"°");
			}else{
				intent.putExtra("state", compare+" "+state+"%");
			}
			intent.putExtra("ch", ch);
			intent.putExtra("deviceId",deviceId);
			intent.putExtra("position",position);
			setResult(1001,intent);
			finish();
		}
	}
	
	public void wdgaoyu(View v)
	{
		Intent intent=new Intent();
		intent.putExtra("flag", "温度高于");
		intent.setClass(this, Dialoghumiture2Activity.class);
		startActivityForResult(intent, 1000);
	}
	
	public void wddiyu(View v)
	{
		Intent intent=new Intent();
		intent.putExtra("flag", "温度低于");
		intent.setClass(this, Dialoghumiture2Activity.class);
		startActivityForResult(intent, 1000);
	}
	
	public void sdgaoyu(View v)
	{
		Intent intent=new Intent();
		intent.putExtra("flag", "湿度高于");
		intent.setClass(this, Dialoghumiture2Activity.class);
		startActivityForResult(intent, 1000);
	}
	
	public void sddiyu(View v)
	{
		Intent intent=new Intent();
		intent.putExtra("flag", "湿度低于");
		intent.setClass(this, Dialoghumiture2Activity.class);
		startActivityForResult(intent, 1000);
	}
}
