/*
 * Picker that closes after returning the choice as a result code: adminOnClick 1001,
 * tempAdminOnClick 1002, memberOnClick 1003, guestUpOnClick 1004, blockUpOnClick 1005, delOnClick
 * 1006, roomOnClick 1007. The returned intents carry no extras, so the caller learns the choice
 * only from the code.
 */
package com.example.homeiot.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import com.example.homeiot.R;

public class UserAuthorty extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_user_authorty);
	}
	
	public void adminOnClick(View view){
		Intent intent = new Intent();
		setResult(1001, intent);
		finish();
	}
	
	public void tempAdminOnClick(View view){
		Intent intent = new Intent();
		setResult(1002, intent);
		finish();
	}
	public void memberOnClick(View view){
		Intent intent = new Intent();
		setResult(1003, intent);
		finish();
	}	
	public void guestUpOnClick(View view){
		Intent intent = new Intent();
		setResult(1004, intent);
		finish();
	}
	public void blockUpOnClick(View view){
		Intent intent = new Intent();
		setResult(1005, intent);
		finish();
	}
	public void delOnClick(View view){
		Intent intent = new Intent();
		setResult(1006, intent);
		finish();
	}
	public void roomOnClick(View view){
		Intent intent = new Intent();
		setResult(1007, intent);
		finish();
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		finish();
		return true;
	}
}
