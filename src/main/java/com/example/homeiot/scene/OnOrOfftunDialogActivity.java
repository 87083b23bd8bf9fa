/*
 * Shows a three-choice popup whose labels depend on the "flag" extra, and returns the chosen label
 * to the caller. onCreate reads flag, picks the three label strings and copies deviceId, ch and
 * position from the launching intent. Each click handler echoes those values back with result code
 * 1001, the flag under "type", the chosen label as "state" and an order number. Any touch the
 * dialog content does not consume closes it with no result set.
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

public class OnOrOfftunDialogActivity extends Activity {
	/**
	 * Labels for the first, second and third choices; the clicked one is returned as the "state"
	 * extra.
	 */
	private String on;
	private String off;
	private String tun;
	private TextView tv_one_name;
	private TextView tv_two_name;
	private TextView tv_three_name;
    private String flag;
    /**
     * These start empty but every branch below overwrites them from the intent, so they hold
     * whatever the caller passed, including null for a missing extra.
     */
    private String position="";
    private String deviceId="";
    private String ch="";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dialog_onorofftun2);

		tv_one_name = ((TextView) findViewById(R.id.tv_one_name));
		tv_two_name = ((TextView) findViewById(R.id.tv_two_name));
		tv_three_name = ((TextView) findViewById(R.id.tv_three_name));

     final Intent intent=getIntent();
     // flag must be present: every branch below calls equals on it.
     flag=intent.getStringExtra("flag");
     if(flag.equals("scene")){
    	 on="启用";
    	 off="禁用";
    	 tun="执行";
    	 deviceId=intent.getStringExtra("deviceId");
    	 ch=intent.getStringExtra("ch");
    	 position=intent.getStringExtra("position");

     }else if(flag.equals("device")){//设备
    	 on = "开";
		 off = "关";
		 tun = "反转";
	     deviceId=intent.getStringExtra("deviceId");
	     position=intent.getStringExtra("position");
		 ch=intent.getStringExtra("ch");

     }else if(flag.equals("20111")||flag.equals("20121")||flag.equals("20131")||flag.equals("20141")||flag.equals("20811")||flag.equals("20821")||flag.equals("20831")){
    	 on = "开";
		 off = "关";
		 tun = "反转";
	     deviceId=intent.getStringExtra("deviceId");
	     ch=intent.getStringExtra("ch");
	     position=intent.getStringExtra("position");
	     To.log("OnOrOffDialogActivity position:"+position);

     }else if(flag.equals("25111")){
    	 on = "开";
		 off = "关";
	     deviceId=intent.getStringExtra("deviceId");
	     ch=intent.getStringExtra("ch");
	     position=intent.getStringExtra("position");
     }else if(flag.equals("25211")){
    	 on = "有人";
		 off = "无人";
	     deviceId=intent.getStringExtra("deviceId");
	     ch=intent.getStringExtra("ch");
	     position=intent.getStringExtra("position");
     }else if(flag.equals("25311")||flag.equals("25411")||flag.equals("25511")||flag.equals("25611")){
    	 on = "报警";
		 off = "正常";
	     deviceId=intent.getStringExtra("deviceId");
	     ch=intent.getStringExtra("ch");
	     position=intent.getStringExtra("position");
     }else if(flag.equals("13031")){
    	 ch=intent.getStringExtra("ch");
    	 if(ch.equals("7")){
    		 on="一档";
    		 off="二档";
    		 tun="反转";
    	 }else{
    		 on = "开";
    		 off = "关";
    		 tun="反转";
    	 }
	     deviceId=intent.getStringExtra("deviceId");
	     ch=intent.getStringExtra("ch");
	     position=intent.getStringExtra("position");
     }else{
    	 on = "开";
		 off = "关";
		 tun = "反转";
	     deviceId=intent.getStringExtra("deviceId");
	     ch=intent.getStringExtra("ch");
	     position=intent.getStringExtra("position");
     }
		tv_one_name.setText(on);
		tv_two_name.setText(off);
		tv_three_name.setText(tun);

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// No result was set, so the caller sees the default cancelled result.
		this.finish();
		return true;
	}

	/**
	 * The three handlers differ only in the label sent as "state" and in "order" ("1", "2", "3"),
	 * which lets the caller tell the choice apart without comparing label text.
	 */
	public void onOnClick(View v) {
		Intent intent = new Intent();
		intent.putExtra("type", flag);
		intent.putExtra("state", on);
		intent.putExtra("position", position);
		intent.putExtra("deviceId", deviceId);
		intent.putExtra("ch", ch);
		intent.putExtra("order", "1");
		// 1001 is the code callers test for; SceneOnOffListActivity, for example, handles
		// requestCode 1000 only together with resultCode 1001.
		setResult(1001, intent);

		finish();
	}

	public void offOnClick(View v) {
		Intent intent = new Intent();
		intent.putExtra("type", flag);
		intent.putExtra("state", off);
		intent.putExtra("position", position);
		intent.putExtra("deviceId", deviceId);
		intent.putExtra("ch", ch);
		intent.putExtra("order", "2");
		setResult(1001, intent);

		finish();
	}

	public void offOntunClick(View v) {
		Intent intent = new Intent();
		intent.putExtra("type", flag);
		intent.putExtra("state", tun);
		intent.putExtra("position", position);
		intent.putExtra("deviceId", deviceId);
		intent.putExtra("ch", ch);
		intent.putExtra("order", "3");
		setResult(1001, intent);

		finish();
	}
}
