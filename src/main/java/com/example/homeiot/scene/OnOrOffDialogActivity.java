/*
 * Two-choice dialog whose button labels depend on the flag extra. Scene entries get enable/disable
 * wording, several device types get their own pairs, and any other flag falls back to on/off.
 * Pressing either button returns result 1001 with the flag as type, the chosen label as state, and
 * the position, deviceId and ch passed in. A touch that no view handles closes the dialog without
 * setting a result.
 */
package com.example.homeiot.scene;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.example.homeiot.R;
import com.example.homeiot.utils.To;

public class OnOrOffDialogActivity extends Activity {
	private String on,off;
	/**
	 * Chooses the label pair and is returned unchanged as "type".
	 */
	private String flag;// 设置不同窗口的Flag
	private TextView tv_one_name;
	private TextView tv_two_name;
	private String position="";
	private String deviceType;
	/**
	 * Stays empty when the flag branch does not read it from the intent.
	 */
	private String deviceId="";
	private String ch="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dialog_onoroff2);
		
		tv_one_name=(TextView) findViewById(R.id.tv_one_name);
		tv_two_name=(TextView) findViewById(R.id.tv_two_name);
		
		Intent intent=getIntent();
		
		// Must be present, since equals is called on it directly.
		flag=intent.getStringExtra("flag");
		if(flag.equals("scene")){// 情景列表
			on="启用";
			off="禁用";
			deviceId=intent.getStringExtra("deviceId");
			ch=intent.getStringExtra("ch");
			position=intent.getStringExtra("position");
		}else if(flag.equals("device")){
			on="开";
			off="关";
			deviceId=intent.getStringExtra("deviceId");
			position=intent.getStringExtra("position");
			ch=intent.getStringExtra("ch");
		}else if(flag.equals("20111")||flag.equals("20121")||flag.equals("20131")||flag.equals("20141")||flag.equals("20811")||flag.equals("20821")||flag.equals("20831")){
			on="开";
			off="关";
			deviceId=intent.getStringExtra("deviceId");
			ch=intent.getStringExtra("ch");
			position=intent.getStringExtra("position");
			To.log("OnOrOffDialogActivity position:"+position);
		}else if(flag.equals("25111")){
			on="开";
			off="关";
			deviceId=intent.getStringExtra("deviceId");
			ch=intent.getStringExtra("ch");
			position=intent.getStringExtra("position");
		}else if(flag.equals("25211")){
			on="有人";
			off="无人";
			deviceId=intent.getStringExtra("deviceId");
			ch=intent.getStringExtra("ch");
			position=intent.getStringExtra("position");
		}else if(flag.equals("25311")||flag.equals("25411")||flag.equals("25511")||flag.equals("25611")){
			on="报警";
			off="正常";
			deviceId=intent.getStringExtra("deviceId");
			ch=intent.getStringExtra("ch");
			position=intent.getStringExtra("position");
		}else if(flag.equals("34001-3")){
			on="启动警戒模式";
			off="关闭警戒模式";
			position=intent.getStringExtra("position");
		}else{
			on="开";
			off="关";
			deviceId=intent.getStringExtra("deviceId");
			ch=intent.getStringExtra("ch");
			position=intent.getStringExtra("position");
		}
		
		tv_one_name.setText(on);
		tv_two_name.setText(off);
		
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Closes without calling setResult, so the caller gets no data.
		finish();
		return true;
	}
	
	public void onOnClick(View v){
		Intent intent=new Intent();
		intent.putExtra("type", flag);
		// The label text itself is returned, so the caller receives the displayed wording rather
		// than a code.
		intent.putExtra("state", on);
		intent.putExtra("position", position);
		intent.putExtra("deviceId", deviceId);
		intent.putExtra("ch", ch);
		setResult(1001,intent);
		finish();
	}
	public void offOnClick(View v){
		Intent intent=new Intent();
		intent.putExtra("type", flag);
		intent.putExtra("state", off);
		intent.putExtra("position", position);
		intent.putExtra("deviceId", deviceId);
		intent.putExtra("ch", ch);
		setResult(1001,intent);
		finish();
	}
}
