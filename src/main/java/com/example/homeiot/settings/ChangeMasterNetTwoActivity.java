/*
 * Collects the Wi-Fi name and password for the hub and hands them to the next setup step. onCreate
 * normalises the flag, type and mac extras. It pre-fills the name from the phone's current
 * connection and the password from WifiDao, then registers a receiver that closes this screen when
 * later steps broadcast completion. next validates both fields, replaces the stored record for
 * that name, and picks the next activity by flag. The receiver registered in onCreate is
 * unregistered in onDestroy, so the two calls must stay paired.
 */
package com.example.homeiot.settings;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.chinamobile.iot.onenet.db.dao.WifiDao;
import com.chinamobile.iot.onenet.db.domain.Wifi;
import com.example.homeiot.R;
import com.example.homeiot.add_device.AddWifiNextActivity;
import com.example.homeiot.addmain.wifi.AddMianWifiListActivity;
import com.example.homeiot.utils.PrefUtils;
import com.example.homeiot.utils.To;

import java.util.ArrayList;
import java.util.List;

/**
 * 配置主机网络第二步：输入主机要连接的WiFi名称和密码。
 * flag "wirelessAdd"（无线添加主机）、"updateWiFi"（修改主机网络）→ AddWifiNextActivity(flag,type,mac,wifiname,wifipaw)；
 * 其他（ChangeMasterNetSplash 的 ""）→ ChangeMasterNetThreeActivity(wifiname1,wifipaw1)。
 */
public class ChangeMasterNetTwoActivity extends Activity {
	private EditText ed_wifiname,ed_wifipaw;
	private TextView tv_titlename;
	private String flag,type,mac;
	private String wifiname,wifipaw,userId;
	private WifiDao wifiDao;
	private List<Wifi> wifis;
	private MsgReceiver msgReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		setContentView(R.layout.activity_change_master_net_two);
		tv_titlename = (TextView) findViewById(R.id.tv_titlename);
		ed_wifiname = (EditText) findViewById(R.id.ed_wifiname);
		ed_wifipaw = (EditText) findViewById(R.id.ed_wifipaw);

		Intent intent = getIntent();
		flag = intent.getStringExtra("flag");
		type = intent.getStringExtra("type");
		mac = intent.getStringExtra("mac");
		// Nulls become empty strings so the equals calls here and in next cannot throw.
		if(flag == null){
			flag = "";
		}
		//没有类型时按主机处理
		if(type == null || type.equals("")){
			// type is only forwarded on the AddWifiNextActivity branch of next; the other branch
			// does not send it.
			type = "34001";
		}
		if(mac == null){
			mac = "";
		}
		if(flag.equals("wirelessAdd")){
			tv_titlename.setText("无线添加主机");
		}else{
			tv_titlename.setText("配置主机网络");
		}

		// Empty when no user id is saved; it is only stored alongside the Wi-Fi record in next.
		userId = PrefUtils.getString(getApplicationContext(), "is_userid", "");
		wifiDao = new WifiDao(this);
		wifis = new ArrayList<Wifi>();
		init();

		msgReceiver = new MsgReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.example.communication.RECEIVER");
		// Registered here so that completion broadcasts from screens started later reach this
		// activity while it stays in the back stack.
		registerReceiver(msgReceiver, intentFilter);
	}

	/**
	 * 填入手机当前连接的WiFi及已保存的密码
	 */
	public void init(){
		WifiManager wm = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		// When Wi-Fi is off or unavailable both fields stay empty, and the user can still type or
		// pick a network.
		if(wm == null || wm.getWifiState() != WifiManager.WIFI_STATE_ENABLED){
			return;
		}
		WifiInfo wifiInfo = wm.getConnectionInfo();
		if(wifiInfo == null || wifiInfo.getSSID() == null){
			return;
		}
		String ssid = wifiInfo.getSSID();
		// getSSID wraps readable names in double quotes, so "\"Home\"" becomes Home; the length
		// check keeps a lone quote character from reaching substring(1, 0).
		if(ssid.startsWith("\"") && ssid.endsWith("\"") && ssid.length() > 1){
			ssid = ssid.substring(1, ssid.length()-1);
		}
		// Android reports this placeholder when the SSID cannot be read, so it is not put into the
		// field.
		if(ssid.equals("<unknown ssid>") || ssid.equals("unknown ssid")){
			return;
		}
		ed_wifiname.setText(ssid);
		setStoredPassword(ssid);
	}

	private void setStoredPassword(String name){
		wifis.clear();
		// Uses the first matching record; next deletes before it adds, so saving from this screen
		// leaves one record per name.
		wifis.addAll(wifiDao.findOfWifiName(name));
		if(wifis.size() > 0){
			ed_wifipaw.setText(wifis.get(0).getWifiPwd());
		}else{
			// Clears any password left over from a network chosen earlier.
			ed_wifipaw.setText("");
		}
	}

	public void chosewifi(View view){
		Intent intent = new Intent();
		intent.setClass(ChangeMasterNetTwoActivity.this, AddMianWifiListActivity.class);
		// Request code 1000 is matched in onActivityResult together with result code 1001.
		startActivityForResult(intent, 1000);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == 1000 && resultCode == 1001){
			// data is read only for result code 1001, so the list screen must send a "result"
			// extra along with that code.
			wifiname = data.getStringExtra("result");
			ed_wifiname.setText(wifiname);
			setStoredPassword(wifiname);
			ed_wifipaw.requestFocus();
		}
	}

	public void next(View view){
		wifiname = ed_wifiname.getText().toString();
		wifipaw = ed_wifipaw.getText().toString();
		if(wifiname.equals("")){
			To.tos(this, "请输入或者选择wifi名称！");
			return;
		}else if(wifipaw.equals("")){
			To.tos(this, "请输入wifi密码！");
			return;
		}
		//每个WiFi名只保存一条
		wifiDao.deleteOfWifiName(wifiname);
		// Saved before navigating so the password is pre-filled the next time this network is
		// chosen; the last three arguments are fixed values.
		wifiDao.add(userId, wifiname, wifipaw, "福州", "");

		Intent intent = new Intent();
		// Any other flag, including the empty default, goes to ChangeMasterNetThreeActivity with
		// differently named extras.
		if(flag.equals("wirelessAdd") || flag.equals("updateWiFi")){
			intent.setClass(ChangeMasterNetTwoActivity.this, AddWifiNextActivity.class);
			intent.putExtra("flag", flag);
			intent.putExtra("type", type);
			intent.putExtra("mac", mac);
			intent.putExtra("wifiname", wifiname);
			intent.putExtra("wifipaw", wifipaw);
		}else{
			intent.setClass(ChangeMasterNetTwoActivity.this, ChangeMasterNetThreeActivity.class);
			intent.putExtra("wifiname1", wifiname);
			intent.putExtra("wifipaw1", wifipaw);
		}
		// This screen stays open after starting the next one; the broadcast receiver closes it
		// later.
		startActivity(intent);
	}

	public void back(View view){
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(msgReceiver);
	}

	public class MsgReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			// This local flag hides the activity's field. It holds the broadcast's extra and may
			// be null, which the constant-first equals calls tolerate.
			String flag = intent.getStringExtra("flag");
			To.log("ChangeMasterNetTwoActivity里的广播接收着："+flag);
			//后续步骤完成时一起关闭
			if("finish".equals(flag) || "AddWifiNextActivity-finish".equals(flag) || "Chang-Master-Success".equals(flag)){
				finish();
			}
		}
	}
}
