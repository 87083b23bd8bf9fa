/*
 * Lets the user pick a count from 1 to 8 and returns it to the caller. onCreate stores the values
 * 1 to 8 in item1 to item8 and shows each one on the matching TextView. Each handler from one to
 * eight puts its item value under "num" and the flag field under "flag", sets result code 1001 and
 * finishes. A touch that no view consumes closes the activity without setting a result.
 */
package com.example.homeiot.infrared;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.example.homeiot.R;

public class DialogNumActivity extends Activity{
	private TextView tv_item1;
private TextView tv_item2;
private TextView tv_item3;
private TextView tv_item4;
private TextView tv_item5;
private TextView tv_item6;
private TextView tv_item7;
private TextView tv_item8;
private int item1;
private int item2;
private int item3;
private int item4;
private int item5;
private int item6;
private int item7;
private int item8;
private String position="";
private String flag="";
private String deviceId="";
private String ch="";
@Override
public boolean onTouchEvent(MotionEvent event) {
	finish();
	return true;
}
 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_rfcurtain_num);
		tv_item1=(TextView)findViewById(R.id.tv_item1);
		tv_item2=(TextView)findViewById(R.id.tv_item2);
		tv_item3=(TextView)findViewById(R.id.tv_item3);
		tv_item4=(TextView)findViewById(R.id.tv_item4);
		tv_item5=(TextView)findViewById(R.id.tv_item5);
		tv_item6=(TextView)findViewById(R.id.tv_item6);
		tv_item7=(TextView)findViewById(R.id.tv_item7);
		tv_item8=(TextView)findViewById(R.id.tv_item8);
		/**
		 * 设置可选的数量，并显示
		 *
		 * */
		item1=1;
		item2=2;
		item3=3;
		item4=4;
		item5=5;
		item6=6;
		item7=7;
		item8=8;
	
		tv_item1.setText(item1+"");
		tv_item2.setText(item2+"");
		tv_item3.setText(item3+"");
		tv_item4.setText(item4+"");
		tv_item5.setText(item5+"");
		tv_item6.setText(item6+"");
		tv_item7.setText(item7+"");
		tv_item8.setText(item8+"");
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// This method only delegates to the superclass; this activity starts no other activity for
		// a result.
		super.onActivityResult(requestCode, resultCode, data);
		
	}
	
/**
 * 返回选择的数量
 * @param view
 */
	public void one(View view){ 
		// "num" is put as an int, so the caller must read it with getIntExtra and match on result
		// code 1001.
		Intent intent=new Intent();
		intent.putExtra("flag", flag);
		intent.putExtra("num", item1);
		setResult(1001, intent);
		finish();
     } 
	public void two(View view){ 
		Intent intent=new Intent();
		intent.putExtra("flag", flag);
		intent.putExtra("num", item2);
		setResult(1001, intent);
		finish();
     } 
	
	public void three(View view){ 
		Intent intent=new Intent();
		intent.putExtra("flag", flag);
		intent.putExtra("num", item3);
		setResult(1001, intent);
		finish();
     }  
	public void four(View view){ 
		Intent intent=new Intent();
		intent.putExtra("flag", flag);
		intent.putExtra("num", item4);
		setResult(1001, intent);
		finish();
     }
	public void five(View view){ 
		Intent intent=new Intent();
		intent.putExtra("flag", flag);
		intent.putExtra("num", item5);
		setResult(1001, intent);
		finish();
    }  
	public void six(View view){ 
		Intent intent=new Intent();
		intent.putExtra("flag", flag);
		intent.putExtra("num", item6);
		setResult(1001, intent);
		finish();
    } 
public void seven(View view){ 
	Intent intent=new Intent();
	intent.putExtra("flag", flag);
	intent.putExtra("num", item7);
	setResult(1001, intent);
	finish();
    }
public void eight(View view){ 
	Intent intent=new Intent();
	intent.putExtra("flag", flag);
	intent.putExtra("num", item8);
	setResult(1001, intent);
	finish();
   }
}
