/*
 * Shows a dialog that asks whether to add a new hub or join a hub shared by someone else. It
 * reuses the AddMasters layout and replaces the title and option texts at startup. "New hub" opens
 * AddMasters with fixed extras. "Shared hub" opens QR-code scanning and forwards the incoming mac.
 * Each handler finishes the dialog after starting the next screen, and an unconsumed touch closes
 * it.
 */
package com.example.homeiot.fragment.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.example.homeiot.R;
import com.example.homeiot.add_zigbeeMaster.AddZigbeeQRCodeScan;
import com.example.homeiot.utils.PrefUtils;

public class AddMastersWay extends Activity {
	private String token;
	private PopupWindow mPopupWindow;
	private View popupView;
	private static final int SCANNIN_GREQUEST_CODE = 1;// 请求码
	private Intent intent1 = new Intent("com.example.communication.RECEIVER");
	private String flag, type, mac;
	TextView tv_titlename, tv_one, tv_two;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// This layout is shared with AddMasters, which has handlers of the same two names. The
		// text set below is what makes this screen different.
		setContentView(R.layout.dialog_add_masters);
		token = PrefUtils.getString(getApplication(), "is_user_token", "");
		tv_titlename = (TextView) findViewById(R.id.tv_titlename);
		tv_one = (TextView) findViewById(R.id.tv_one);
		tv_two = (TextView) findViewById(R.id.tv_two);

		Intent intent = getIntent();
		flag = intent.getStringExtra("flag");
		type = intent.getStringExtra("type");
		mac = intent.getStringExtra("mac");

		popupView = getLayoutInflater().inflate(R.layout.wait_dialog, null);
		mPopupWindow = new PopupWindow(popupView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);

		// These labels overwrite the ones in the layout: title "add method", first option "add new
		// hub", second option "join shared hub".
		tv_titlename.setText("添加方式");
		tv_one.setText("添加新主机");
		tv_two.setText("加入分享主机");

	}

	// 点击Activity外部弹回主页
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		finish();
		return true;
	}

	public void zigbeeMaster(View view) {
		Intent intent = new Intent();
		intent.setClass(getApplicationContext(), AddMasters.class);
		// AddMasters reads these three extras in onCreate and forwards type and mac on its
		// wireless route.
		intent.putExtra("flag", "add");
		intent.putExtra("type", "34001");
		intent.putExtra("mac", "mac");
		startActivity(intent);
		finish();
	}

	public void RFMaster(View view) {
		Intent intent = new Intent();
		intent.setClass(getApplicationContext(), AddZigbeeQRCodeScan.class);
		intent.putExtra("flag", "add");
		intent.putExtra("type", "34001");
		// Unlike zigbeeMaster, this forwards the mac received by this dialog, which is null if the
		// launcher did not supply it.
		intent.putExtra("mac", mac);
		startActivity(intent);
		finish();
	}



}
