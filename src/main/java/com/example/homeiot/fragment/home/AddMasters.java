/*
 * Shows a dialog for registering a hub by one of two routes. The wireless route opens the
 * network-change screen and forwards the type and mac this dialog was started with. The wired
 * route opens the Wi-Fi next screen with fixed values. The three incoming extras are read once in
 * onCreate and kept in fields. Only type and mac are forwarded later.
 */
package com.example.homeiot.fragment.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import com.example.homeiot.R;
import com.example.homeiot.add_device.AddWifiNextActivity;
import com.example.homeiot.settings.ChangeMasterNetTwoActivity;
import com.example.homeiot.utils.PrefUtils;

public class AddMasters extends Activity {
	private String token;
	private PopupWindow mPopupWindow;
	private View popupView;
	private static final int SCANNIN_GREQUEST_CODE = 1;// 请求码
	private Intent intent1 = new Intent("com.example.communication.RECEIVER");
	private String flag, type, mac;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.dialog_add_masters);
		token = PrefUtils.getString(getApplication(), "is_user_token", "");
		Intent intent = getIntent();
		// AddMastersWay starts this screen with flag "add", type "34001" and mac "mac".
		flag = intent.getStringExtra("flag");
		type = intent.getStringExtra("type");
		mac = intent.getStringExtra("mac");

		popupView = getLayoutInflater().inflate(R.layout.wait_dialog, null);
		mPopupWindow = new PopupWindow(popupView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
	}

	public void zigbeeMaster(View view) {
		Intent intent = new Intent();
		intent.setClass(AddMasters.this, ChangeMasterNetTwoActivity.class);
		intent.putExtra("flag", "wirelessAdd");
		// These are the values received in onCreate, so they are null if the launcher omitted
		// those extras.
		intent.putExtra("type", type);
		intent.putExtra("mac", mac);
		startActivity(intent);
		finish();
	}

	public void RFMaster(View view) {
		Intent intent = new Intent();
		// The wired route ignores the received extras and sends the same fixed values as
		// AddMainMasterWay2DialogActivity.twoClick.
		intent.setClass(getApplicationContext(), AddWifiNextActivity.class);
		intent.putExtra("flag", "wiredAdd");
		intent.putExtra("type", "34001");
		intent.putExtra("mac", "mac");
		startActivity(intent);
		finish();
	}
}
