/*
 * Stand-in for the zxing-based QR scanner screen (com.example.qr_codescan.MipcaActivityCapture). The
 * device camera scan is not rebuilt: the code a scan would give is typed into the box, and 确定
 * returns it the way the scanner does, result code 1001 with the text in the "result" extra.
 */
package com.example.qr_codescan;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

public class MipcaActivityCapture extends Activity {
	/** 扫描成功时的结果码 */
	private static final int RESULT_SCAN_OK = 1001;

	private EditText et_result;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		int pad = (int) (16 * getResources().getDisplayMetrics().density);
		root.setPadding(pad, pad, pad, pad);

		TextView title = new TextView(this);
		title.setText("扫描二维码");
		title.setTextSize(20);
		root.addView(title);

		et_result = new EditText(this);
		et_result.setHint("请输入二维码内容");
		root.addView(et_result, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		Button ok = new Button(this);
		ok.setText("确定");
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				okOnClick();
			}
		});
		root.addView(ok);

		Button back = new Button(this);
		back.setText("返回");
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		root.addView(back);
		setContentView(root);
	}

	/** 把输入的二维码内容作为扫描结果返回 */
	private void okOnClick() {
		String result = et_result.getText().toString().trim();
		if (TextUtils.isEmpty(result)) {
			Toast.makeText(this, "扫描失败！", Toast.LENGTH_SHORT).show();
			return;
		}
		Intent data = new Intent();
		data.putExtra("result", result);
		setResult(RESULT_SCAN_OK, data);
		finish();
	}
}
