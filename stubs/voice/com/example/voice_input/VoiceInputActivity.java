/*
 * Stand-in for the speech recogniser that hears a voice order (not served): the words a recogniser
 * would hear are typed into the box, and 确定 hands them back as its result, result code 1001 with
 * the text in the "result" extra.
 */
package com.example.voice_input;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

public class VoiceInputActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		int pad = (int) (16 * getResources().getDisplayMetrics().density);
		root.setPadding(pad, pad, pad, pad);
		TextView title = new TextView(this);
		title.setText("请说出指令");
		title.setTextSize(20);
		root.addView(title);
		EditText heard = new EditText(this);
		heard.setHint("请输入语音指令");
		root.addView(heard);
		Button ok = new Button(this);
		ok.setText("确定");
		ok.setOnClickListener(v -> {
			String text = heard.getText().toString().trim();
			if (text.isEmpty()) {
				Toast.makeText(this, "识别失败！", Toast.LENGTH_SHORT).show();
				return;
			}
			setResult(1001, new Intent().putExtra("result", text));
			finish();
		});
		root.addView(ok);
		Button back = new Button(this);
		back.setText("返回");
		back.setOnClickListener(v -> finish());
		root.addView(back);
		setContentView(root);
	}
}
