/*
 * Offers fixed motion-state choices for a wireless beam sensor. Each click handler returns the
 * chosen state text together with the fixed type "25211", channel "1", the device id and the
 * position under result code 1001, then finishes. onCreate reads the flag extra and the device id,
 * and in any mode other than "add" it also reads the position. In add mode the position stays an
 * empty string.
 */
package com.example.homeiot.scene;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.example.homeiot.R;

/**
 * 无线对射传感器
 */
public class DialogRFSensorActivity extends Activity {
	/**
	 * Stays "" in add mode, so add results carry an empty position.
	 */
	private String position="";
	private String deviceId="";
	private String ch="1";
	/**
	 * A constant sensor type sent with every result from this screen.
	 */
	private String type="25211";
	private String flag;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_rf_sensor);
		
		Intent intent=getIntent();
		flag=intent.getStringExtra("flag");
		// Expects the flag extra to be present, since equals is called on it directly.
		if(flag.equals("add"))
		{
			deviceId=intent.getStringExtra("deviceId");
		}else
		{
			deviceId=intent.getStringExtra("deviceId");
			position=intent.getStringExtra("position");
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Returns the someone-moving state. The handlers below differ only in the state text, naming
	 * no movement for 1, 2, 3, 5, 10, 15 or 30 minutes.
	 */
	public void yourenOnClick(View v)
	{
		Intent intent=new Intent();
		intent.putExtra("state", "有人移动");
		intent.putExtra("type", type);
		intent.putExtra("deviceId", deviceId);
		intent.putExtra("position", position);
		intent.putExtra("ch", ch);
		setResult(1001, intent);
		finish();
	}
	
	public void wuren1OnClick(View v)
	{
		Intent intent=new Intent();
		intent.putExtra("state", "1分钟无人移动");
		intent.putExtra("type", type);
		intent.putExtra("deviceId", deviceId);
		intent.putExtra("position", position);
		intent.putExtra("ch", ch);
		setResult(1001, intent);
		finish();
	}
	
	public void wuren2OnClick(View v)
	{
		Intent intent=new Intent();
		intent.putExtra("state", "2分钟无人移动");
		intent.putExtra("type", type);
		intent.putExtra("deviceId", deviceId);
		intent.putExtra("position", position);
		intent.putExtra("ch", ch);
		setResult(1001, intent);
		finish();
	}
	
	public void wuren3OnClick(View v)
	{
		Intent intent=new Intent();
		intent.putExtra("state", "3分钟无人移动");
		intent.putExtra("type", type);
		intent.putExtra("deviceId", deviceId);
		intent.putExtra("position", position);
		intent.putExtra("ch", ch);
		setResult(1001, intent);
		finish();
	}
	
	public void wuren5OnClick(View v)
	{
		Intent intent=new Intent();
		intent.putExtra("state", "5分钟无人移动");
		intent.putExtra("type", type);
		intent.putExtra("deviceId", deviceId);
		intent.putExtra("position", position);
		intent.putExtra("ch", ch);
		setResult(1001, intent);
		finish();
	}
	
	public void wuren10OnClick(View v)
	{
		Intent intent=new Intent();
		intent.putExtra("state", "10分钟无人移动");
		intent.putExtra("type", type);
		intent.putExtra("deviceId", deviceId);
		intent.putExtra("position", position);
		intent.putExtra("ch", ch);
		setResult(1001, intent);
		finish();
	}
	
	public void wuren15OnClick(View v)
	{
		Intent intent=new Intent();
		intent.putExtra("state", "15分钟无人移动");
		intent.putExtra("type", type);
		intent.putExtra("deviceId", deviceId);
		intent.putExtra("position", position);
		intent.putExtra("ch", ch);
		setResult(1001, intent);
		finish();
	}
	
	public void wuren30OnClick(View v)
	{
		Intent intent=new Intent();
		intent.putExtra("state", "30分钟无人移动");
		intent.putExtra("type", type);
		intent.putExtra("deviceId", deviceId);
		intent.putExtra("position", position);
		intent.putExtra("ch", ch);
		setResult(1001, intent);
		finish();
	}
}
