/*
 * A screen for changing the main Wi-Fi setup: it collects a network name and password plus a
 * master network name and password, then passes all four to ChangeMianWifiTwoActivity. Choosing
 * the master network opens AddMianWifiListActivity for a result. A broadcast receiver registered
 * in onCreate closes the screen when another screen reports a successful device edit. mHandler
 * turns scan and connection outcomes (codes 0 to 3) into toasts; on success it saves the
 * credentials through WifiDao and routes on by the "flag" extra. A static field points at the live
 * instance until it is destroyed.
 */
package com.example.homeiot.settings;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.ProgressBar;

import com.chinamobile.iot.onenet.db.dao.WifiDao;
import com.chinamobile.iot.onenet.db.domain.Wifi;
import com.example.homeiot.R;
import com.example.homeiot.addmain.wifi.AddMianWifiListActivity;
import com.example.homeiot.addmain.wifi.AddMianWifiTwoActivity;
import com.example.homeiot.addmain.wifi.AddWifiDevicesListActivity;
import com.example.homeiot.addmain.wifi.WifiAdmin;
import com.example.homeiot.utils.PrefUtils;
import com.example.homeiot.utils.To;

import java.util.ArrayList;
import java.util.List;

public class ChangeMianWifiOneActivity extends Activity{
	private ProgressBar bar;
	private Button bt_chosewifi,bt_beginconfig;
	private EditText ed_user,ed_paw,ed_master_wifi,ed_master_paw;
	private PopupWindow menuWindow;
	private Thread mThreadwifi = null;
	private WifiAdmin mWifiAdmin,mWifiAdmin2;
	private StringBuffer sb = new StringBuffer();
	private List<ScanResult> list,list2;
	private ScanResult mScanResult;
	/**
	 * Set to 1 by getAllNetWorkList when a scan result matches the SSID, and it stays 1 for the
	 * rest of the activity's life.
	 */
	private int flag1 = 0;
	private String wifiname = null,wifiname2 = null,wifipaw = null,masterWifiname = null,masterWifipaw=null,userId,stuserID,stuserID2,testhander;
	private WifiDao wifiDao;
	private List<Wifi> wifis;
	private boolean menu_display = false;
	/**
	 * Starts at 1 and is replaced in onCreate by the stored "is_version" preference, with 1 as the
	 * default.
	 */
	private int version = 1;
	Message msg1;
	private MsgReceiver msgReceiver;
	private SharedPreferences sp;
	private String flag;
	private View popupView;
	private PopupWindow mPopupWindow;
	
    /**
     * Set in onCreate and cleared in onDestroy only while it still refers to this instance, so a
     * newer instance's reference is left in place.
     */
    public static ChangeMianWifiOneActivity ChangeMianWifiOneActivity_instance=null;

	private Runnable mRuninit = new Runnable() {		
		@Override
		public void run() {
			init();
		}
	};
	
	private Runnable mRuntestingwifi = new Runnable() {		
		@Override
		public void run() {
		}
	};
	
	
	private Runnable mRunnable = new Runnable() {
		
		@Override
		public void run() {
			try {
				Thread.sleep(5000);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
			mWifiAdmin2 = new WifiAdmin(ChangeMianWifiOneActivity.this);
			getAllNetWorkList2();
			
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			To.log("mWifiAdmin2.intToIp:"+mWifiAdmin2.intToIp(mWifiAdmin2.getIpAddress()));
			
			if (mWifiAdmin2.intToIp(mWifiAdmin2.getIpAddress()).equals("0.0.0.0")) {
				//密码错误
				msg1 = new Message();
	            msg1.what = 3;
	            mHandler.sendMessage(msg1);
			}else {
				//连接成功
				msg1 = new Message();
                msg1.what = 2;
                mHandler.sendMessage(msg1);
			}
		}
	};
		
	
	/**
	 * Code 0 only logs that the network exists; codes 1 and 3 toast the failure; code 2 stores and
	 * forwards the credentials. Codes 1, 2 and 3 also dismiss the wait popup.
	 */
	Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) 
		{
			super.handleMessage(msg);
			if(msg.what == 0)
			{
				To.log(wifiname+" wifi网络存在");
			}else if(msg.what == 1){
				To.tos(getApplicationContext(), wifiname+" wifi网络不存在！");
				mPopupWindow.dismiss();
			}else if(msg.what == 2){
				To.tos(getApplicationContext(), wifiname+" 已连接！");
				// Deleting before adding keeps at most one saved record per SSID, stored under the
				// current userId.
				wifiDao.deleteOfWifiName(wifiname);
		    	wifiDao.add(userId, wifiname, wifipaw, "福州", "");
				// "AddRFMaster" opens AddMianWifiTwoActivity and "AddWifiDevices" opens
				// AddWifiDevicesListActivity, both with the name and password; any other flag
				// starts nothing.
				if (flag.equals("AddRFMaster")) {
					Intent intent = new Intent(ChangeMianWifiOneActivity.this,AddMianWifiTwoActivity.class);
					intent.putExtra("wifipaw1", wifipaw);
					intent.putExtra("wifiname1", wifiname);
					startActivity(intent);
				}else if (flag.equals("AddWifiDevices")) {
					Intent intent = new Intent(ChangeMianWifiOneActivity.this,AddWifiDevicesListActivity.class);
					intent.putExtra("wifipaw1", wifipaw);
					intent.putExtra("wifiname1", wifiname);
					startActivity(intent);
				}
				mPopupWindow.dismiss();
			}else if(msg.what == 3){
				To.tos(getApplicationContext(), wifiname+" 密码错误！");
				mPopupWindow.dismiss();
			}
		}
	};
	
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		this.setContentView(R.layout.activity_change_master_net_main);
		ChangeMianWifiOneActivity_instance = this;
		ed_user = (EditText) findViewById(R.id.login_user_edit);
		ed_paw = (EditText) findViewById(R.id.login_passwd_edit);
		ed_master_wifi = (EditText) findViewById(R.id.ed_master_wifi);
		ed_master_paw = (EditText) findViewById(R.id.ed_master_paw);
		
		ed_user.setText("CMCC");
		ed_paw.setText("examplepwd");
		bt_chosewifi = (Button) findViewById(R.id.bt_chosewifi);
		bt_beginconfig = (Button) findViewById(R.id.bt_beginconfig);
		bar = (ProgressBar)findViewById(R.id.progressBar1); 
		bar.setVisibility(View.INVISIBLE);
		
		popupView = View.inflate(this, R.layout.wait_dialog, null);
		// The popup shows the wait_dialog layout at full width and takes focus.
		mPopupWindow = new PopupWindow(popupView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
		mPopupWindow.setTouchable(true);
		mPopupWindow.setOutsideTouchable(true);
		// A background drawable, even one with no bitmap, is needed for outside touches to dismiss
		// the PopupWindow on older Android versions.
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
		//动态注册广播
		msgReceiver = new MsgReceiver();
	    IntentFilter intentFilter = new IntentFilter();
	    intentFilter.addAction("com.example.communication.RECEIVER");
	    registerReceiver(msgReceiver, intentFilter);
	    
		userId = PrefUtils.getString(this, "is_userid", "");
		version = PrefUtils.getInt(getApplicationContext(), "is_version", version);
		
		// Decides where mHandler's success case routes next.
		flag = getIntent().getStringExtra("flag");
		
		wifiDao = new WifiDao(this);
		wifis = new ArrayList<Wifi>();
	}
	
	
  /**
   * If Wi-Fi is disabled it is switched on. If it is enabled, the current SSID is read instead and
   * its quotes are stripped, e.g. "\"Home\"" becomes "Home". The platform's "<unknown ssid>"
   * becomes "unknown ssid", which clears the name field. While Wi-Fi is still enabling, neither
   * branch runs. The buttons are enabled in every case.
   */
  public void init(){
    //判断wifi状态
	if (mWifiAdmin.checkState() == WifiManager.WIFI_STATE_DISABLED) {
		// wifi未打开,打开wifi
		mWifiAdmin.openWifi();
	} else if (mWifiAdmin.checkState() != WifiManager.WIFI_STATE_ENABLING) {
		//读取当前连接的wifi及已保存的密码

		wifiname2 = mWifiAdmin.getSSID().substring(1, mWifiAdmin.getSSID().length()-1);
		if (wifiname2.equals("unknown ssid")) {
			ed_user.setText("");
		}else {
			ed_user.setText(wifiname2);
		}
		// The list is appended to rather than cleared, so the password comes from the first record
		// ever added.
		wifis.addAll(wifiDao.findOfWifiName(wifiname2));
		if (wifis.size()>0) {
			ed_paw.setText(wifis.get(0).getWifiPwd());
		}else {
			ed_paw.setText("");
		}
	}
	bt_chosewifi.setEnabled(true);
	bt_beginconfig.setEnabled(true);
	   

  }
	public void chosewifi(View view)
	{
        Intent intent = new Intent();
        intent.setClass(ChangeMianWifiOneActivity.this, AddMianWifiListActivity.class);
 		// Request code 1000 is matched in onActivityResult.
 		startActivityForResult(intent,1000);	
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode==1000) {
			// Result code 1001 carries the chosen SSID in "result". It fills the master field and
			// moves focus to the password field.
			if (resultCode==1001) {
				masterWifiname = data.getStringExtra("result");
				ed_master_wifi.setText(masterWifiname);
				ed_paw.setFocusable(true);
				ed_paw.setFocusableInTouchMode(true);
				ed_paw.requestFocus();
				ed_paw.requestFocusFromTouch();
			}
		}
	}
	
	public void beginconfig(View view)
	{
		wifiname = ed_user.getText().toString();
		wifipaw = ed_paw.getText().toString();
		masterWifiname = ed_master_wifi.getText().toString();
		masterWifipaw = ed_master_paw.getText().toString();
		
		// Only the first name and password are required; the master name and password are
		// forwarded even when empty.
		if(wifiname.equals(""))
		{
			To.tos(this,"请输入或者选择wifi名称！");
		}else if(wifipaw.equals("")){
			To.tos(this,"请输入wifi密码！");
		}else{
			
			To.tos(this,"查询当前是否存在该wifi 并验证密码！");
			Intent intent = new Intent(ChangeMianWifiOneActivity.this,ChangeMianWifiTwoActivity.class);
			intent.putExtra("wifipaw1", wifipaw);
			intent.putExtra("wifiname1", wifiname);
			intent.putExtra("masterWifiname", masterWifiname);
			intent.putExtra("masterWifipaw", masterWifipaw);
			startActivity(intent);
		}
	}
	
	/**
	 * Returns 0 when any scan result's SSID equals wifiname. It returns 1 when the scan list is
	 * null or no entry matches.
	 */
	public int getAllNetWorkList(String wifiname) {

		// sb starts non-null, so it is replaced with an empty buffer on every call.
		if (sb != null) {
			sb = new StringBuffer();
		}
			mWifiAdmin.startScan();
			list = mWifiAdmin.getWifiList();
		if (list != null) {
			for (int i = 0; i < list.size(); i++) {
				mScanResult = list.get(i);
				if (mScanResult.SSID.equals(wifiname)) {
					flag1 = 1;
				}
			}
		} else
			return 1;
		if (flag1 != 1)
			return 1;
		else
			return 0;
	}
	
	/**
	 * Collects every scanned SSID into sb, separated by spaces, e.g. "A B ".
	 */
	public void getAllNetWorkList2() {
		if (sb != null) {
			sb = new StringBuffer();
		}
			mWifiAdmin2.startScan();
			list2 = mWifiAdmin2.getWifiList();
		if (list2 != null) {
			for (int i = 0; i < list2.size(); i++) {
				mScanResult = list2.get(i);
				sb = sb.append(mScanResult.SSID + " ");
			}
		} 
	}
	
	public void testOnClick(View view)
	{
	}
	
	public void back(View view)
	{
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The repeat-count check reacts only to the first press, not to auto-repeats while the key
		// is held.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			// A shown menu is dismissed first; otherwise the screen closes.
			if (menu_display) {
				menuWindow.dismiss();
				menu_display = false;
			} else {
				finish();
			}
		}
		// Returns false, so the key event is reported as not consumed.
		return false;
	}
	
	
	//广播
	
	//动态注册消息内部类
	public class MsgReceiver extends BroadcastReceiver {
	    @Override
	    public void onReceive(Context context, Intent intent) {
	    	// "EditDevice-MainHomeFragment-s" closes this screen; "EditDevice-MainHomeFragment-f"
	    	// is accepted but does nothing.
	    	String flag = intent.getStringExtra("flag");
	    	To.log("AddZigbeeSwitchThreeKeyActivity里的广播接收着："+flag);
	    	if (flag.equals("EditDevice-MainHomeFragment-s")) {
	    		finish();
			}else if (flag.equals("EditDevice-MainHomeFragment-f")) {
				
			}
	    }
	}

	@Override
	protected void onDestroy() {
		if (ChangeMianWifiOneActivity_instance == this) {
			ChangeMianWifiOneActivity_instance = null;
		}
		// Unregisters the receiver registered in onCreate, before the superclass tears the
		// activity down.
		unregisterReceiver(msgReceiver);
		super.onDestroy();
	}
}
