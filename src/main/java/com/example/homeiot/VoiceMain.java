/*
 * Runs the voice command screen: speakOnClick opens VoiceInputActivity for result, and a phrase
 * returned with result code 1001 is shown and handed to VoiceControl.orderMessageParsing, whose
 * reply comes back later as a broadcast on the shared communication action.
 */
package com.example.homeiot;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.example.voice_input.VoiceInputActivity;

/**
 * 语音控制界面：“点击说话”把听到的指令交给 VoiceControl，显示它的回复（Back-VOICE）
 */
public class VoiceMain extends Activity {
	private VoiceControl voiceControl;
	private TextView tv_order, tv_answer;
	private final BroadcastReceiver answer = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The action is shared with other screens, so only broadcasts flagged "Back-VOICE"
			// update the answer, taken from the "voiceOrder" extra.
			if ("Back-VOICE".equals(intent.getStringExtra("flag"))) {
				tv_answer.setText(intent.getStringExtra("voiceOrder"));
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);//状态栏透明
		setContentView(R.layout.activity_voice);
		tv_order = (TextView) findViewById(R.id.tv_order);
		tv_answer = (TextView) findViewById(R.id.tv_answer);
		voiceControl = new VoiceControl(this);
		registerReceiver(answer, new IntentFilter("com.example.communication.RECEIVER"));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(answer);
	}

	public void speakOnClick(View view) {
		startActivityForResult(new Intent(this, VoiceInputActivity.class), 1000);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1000 && resultCode == 1001) {
			String order = data.getStringExtra("result");
			tv_order.setText(order);
			// Clears the last answer before parsing so a stale reply is not shown beside the new
			// command.
			tv_answer.setText("");
			voiceControl.orderMessageParsing(order, 1);
		}
	}

	public void back(View view) {
		finish();
	}
}
