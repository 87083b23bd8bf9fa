/*
 * Collects the Wi-Fi name and password for the device being set up, checks that they actually
 * connect, and then moves on to the next setup screen. On start, init fills the name from the
 * current connection and the password from WifiDao, and chosewifi can replace both with a network
 * picked in AddMianWifiListActivity. beginconfig starts worker threads that scan, connect, wait
 * and then test the connection. They report through mHandler with codes 0 to 3, and the handler
 * saves the credentials and opens the screen chosen by the "flag" extra. The wifiname and wifipaw
 * fields are shared between the UI thread and these workers.
 */
package com.example.homeiot.addmain.wifi;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.wifi.ScanResult;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.ProgressBar;

import com.chinamobile.iot.onenet.db.dao.WifiDao;
import com.chinamobile.iot.onenet.db.domain.Wifi;
import com.example.homeiot.R;
import com.example.homeiot.utils.PrefUtils;
import com.example.homeiot.utils.To;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

 /**
 * 本地网关连接
 */
public class AddMianWifiOneActivity extends Activity  {
	
	/**
	 * Set in onCreate and cleared in onDestroy only when it still points to this instance, so a
	 * newer instance is not cleared by an older one being destroyed.
	 */
	public static AddMianWifiOneActivity AddMianWifiOneActivity_instance = null;
	
	private String wifiname ; // wifi名字
	private String wifipaw ; // wifi密码
	private String wifiname2 ;// wifi设备名称
	private String flag;
	private String testhander ;
	
	
	private ProgressBar bar;
	private EditText ed_user;
	private EditText ed_paw;

	private boolean menu_display = false;
	
	
	// wifi联网
	private WifiAdmin mWifiAdmin;// 创建一个wifi的对象
	private WifiAdmin mWifiAdmin2;// 创建一个wifi的对象
	private List<ScanResult> list;
	private List<ScanResult> list2;
	private ScanResult mScanResult;
	
	private StringBuffer sb = new StringBuffer();
	/**
	 * version keeps 1 only as the default passed to PrefUtils when "is_version" is not stored.
	 */
	private int flag1 = 0,version=1;
	
	
	private Button bt_chosewifi ;
	private Button bt_beginconfig ;

	private PopupWindow menuWindow;
	private Thread mThreadwifi = null;
	
	
	private PopupWindow mPopupWindow;
	private View popupView;
	
	
	Message msg1; 
	
	//广播部分
	private MsgReceiver msgReceiver;
	
	//存储界面部分
	private SharedPreferences sp;
	private WifiDao wifiDao;
	private List<Wifi> wifis;
	private String userId;
	
	private String stuserID;
	private String stuserID2;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Window window = getWindow();//透明状态栏
		window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		
		setContentView(R.layout.add_main_wifi_one);
		
		AddMianWifiOneActivity_instance = this;
		
		ed_user = (EditText) (findViewById(R.id.login_user_edit));
		ed_paw = (EditText) (findViewById(R.id.login_passwd_edit));
		ed_paw.setText(wifipaw);
		
		bt_chosewifi = (Button) this.findViewById(R.id.bt_chosewifi);
		bt_beginconfig= (Button)this.findViewById(R.id.bt_beginconfig);
		bt_chosewifi.setEnabled(false);
		bt_beginconfig.setEnabled(false);
		
		bar = (ProgressBar)findViewById(R.id.progressBar1);
		bar.setVisibility(View.INVISIBLE);
		bt_chosewifi.setEnabled(true);
		bt_beginconfig.setEnabled(true);
		
		
	       //等待进度条弹窗    
	    popupView = View.inflate(this, R.layout.wait_dialog, null);    
	    // The fourth argument makes the waiting popup focusable; a background drawable is set,
	    // even one with no bitmap, so outside touches are delivered to the popup.
	    mPopupWindow = new PopupWindow(popupView,LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,true);
	    mPopupWindow.setTouchable(true);    
	    mPopupWindow.setOutsideTouchable(true);    
	    mPopupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(),(Bitmap) null));  
		
		msgReceiver = new MsgReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.example.communication.RECEIVER");
		// Paired with unregisterReceiver in onDestroy.
		registerReceiver(msgReceiver,intentFilter);
		
		userId = PrefUtils.getString(this, "is_userid", "");
		version = PrefUtils.getInt(getApplicationContext(), "is_version", version);
		// The flag decides the next screen in mHandler: "AddRFMaster" opens AddMianWifiTwoActivity
		// and "AddWifiDevices" opens AddWifiDevicesListActivity.
		flag = getIntent().getStringExtra("flag");
		
		
		if(flag.equals("AddRFMaster")){
			
		}else if(flag.equals("AddWifiDevices")){
			bt_beginconfig.setText("下一步");
		}
		
		wifiDao = new WifiDao(AddMianWifiOneActivity.this);
		wifis = new ArrayList<>();
		
		mWifiAdmin = new WifiAdmin(this);
		// The thread does nothing but post init back to the UI thread, because init writes to the
		// EditTexts.
		mThreadwifi = new Thread(mRuninit);
		mThreadwifi.start();
		
	}
	
	public void init(){
		// When checkState gives 1 (marked as Wi-Fi off) the code turns Wi-Fi on and leaves the
		// fields as they are; a result of 2 also leaves them unchanged.
		if (mWifiAdmin.checkState() == 1) {// wifi未开启
			// 打开wifi
			mWifiAdmin.openWifi();
		} else if (mWifiAdmin.checkState() != 2) {
			// Strips the first and last characters, on the assumption that the SSID comes wrapped
			// in double quotes (mRunnable checks the same form): "\"Home\"" becomes Home, and
			// "<unknown ssid>" becomes "unknown ssid".
			wifiname2 = mWifiAdmin.getSSID().substring(1,mWifiAdmin.getSSID().length() - 1);
			if(wifiname2.equals("unknown ssid")){
				ed_user.setText("");
			}else{
				ed_user.setText(wifiname2);// 获取到的wifi名称显示在用户名栏
			}
			
			// Only the first saved record's password is used; if there is no record for this name,
			// the password field is cleared.
			wifis.addAll(wifiDao.findOfWifiName(wifiname2));
			if(wifis.size()>0){
				ed_paw.setText(wifis.get(0).getWifiPwd());
			}else{
				ed_paw.setText("");
			}
		}
	}
	
	private Runnable mRuninit = new Runnable(){
		public void run(){
			runOnUiThread(new Runnable() { public void run() { init(); } });
		}
    };
	public void chosewifi(View view){
		 Intent intent = new Intent();  
         intent.setClass(this, AddMianWifiListActivity.class);
         // Request code 1000 and result 1001 from the list screen are the only pair that
         // onActivityResult acts on.
         startActivityForResult(intent, 1000);
	}
	
	 @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 1000:
			switch (resultCode) {
			case 1001:
				wifiname = data.getStringExtra("result");
				ed_user.setText(wifiname);
				// Moves focus to the password field so the user can type it right after picking a
				// network.
				ed_paw.setFocusable(true);                            
				ed_paw.setFocusableInTouchMode(true);     
				ed_paw.requestFocus();                                
				ed_paw.requestFocusFromTouch();
				// Cleared before refilling, so a stale password from an earlier choice cannot
				// appear at index 0.
				wifis.clear();
				wifis.addAll(wifiDao.findOfWifiName(wifiname));
				if(wifis.size()>0){
					ed_paw.setText(wifis.get(0).getWifiPwd());
				}else{
					ed_paw.setText("");
					To.tos(AddMianWifiOneActivity.this, "请输入" + wifiname + " wifi网络密码！");
					 // The task runs once on the Timer's own thread one second later, opens the
					 // soft keyboard for the password field, and then cancels the timer so its
					 // thread ends.
					 final Timer timer = new Timer();    
				       timer.schedule(new TimerTask() {    
				           public void run() {    
				               InputMethodManager inputManager = (InputMethodManager)    
				            		   AddMianWifiOneActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);    
				               inputManager.showSoftInput(ed_paw, InputMethodManager.SHOW_FORCED);    
				               inputManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
				               timer.cancel();
				           }    
				       },1000);    
				       
				}
			}
			break;
		}
	}

	
	public void beginconfig(View view) {
		wifiname = ed_user.getText().toString();
		wifipaw = ed_paw.getText().toString();
		
		// Checks the empty name before the empty password; only when both are filled does it show
		// the waiting popup and start the test thread, whose result codes 1, 2 and 3 dismiss the
		// popup.
		if (wifiname.equals("")) {
			To.tos(this, "请输入或者选择wifi名称！");
		} else if (wifipaw.equals("")) {
			To.tos(this, "请输入wifi密码！");
		} else {
			To.tos(this, "查询当前是否存在该wifi 并验证密码！");
			mPopupWindow.showAtLocation(getWindow().getDecorView(),Gravity.CENTER, 0, 0); 
            mThreadwifi = new Thread(mRuntestingwifi);
			mThreadwifi.start();
		}
	}


	/**
	 * Runs off the UI thread with a fresh WifiAdmin. If the name is seen in a new scan, it posts
	 * 0, adds the network and hands the wait-and-check step to mRunnable on yet another thread;
	 * otherwise it posts 1.
	 */
	private Runnable mRuntestingwifi = new Runnable(){
		public void run(){
			// 判断wifi名称是否存在
			mWifiAdmin = new WifiAdmin(AddMianWifiOneActivity.this);
			if (getAllNetWorkList(wifiname) == 0) {
				
				 msg1 = new Message(); 
				 msg1.what = 0; 
				 mHandler.sendMessage(msg1); 
				
				 // 连接WiFi
				 mWifiAdmin.addNetwork(mWifiAdmin.CreateWifiInfo(wifiname,wifipaw, 3));
				 // 连接wifi需要等待时间进行连接
				 mThreadwifi= new Thread(mRunnable);
				 mThreadwifi.start(); 
			}else{
				
				msg1 = new Message(); 
				msg1.what = 1; 
				mHandler.sendMessage(msg1); 
			}
		}
	};
	
	
	// 等待wifi联网需要时间 设置等待时，需要让着wifi联连网 测试是否正确联网
	private Runnable mRunnable = new Runnable() {
		public void run() {
			try {
				Thread.sleep(5000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			mWifiAdmin2 = new WifiAdmin(AddMianWifiOneActivity.this);
			getAllNetWorkList2();
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			To.log("mWifiAdmin2.intToIp:"+mWifiAdmin2.intToIp(mWifiAdmin2.getIpAddress()));
			if(mWifiAdmin2.intToIp(mWifiAdmin2.getIpAddress()).equals("0.0.0.0") || !mWifiAdmin2.getSSID().equals("\"" + wifiname + "\"")){
				// 密码错误（仍未连上所选的wifi）
				msg1 = new Message(); 
				msg1.what = 3; 
				mHandler.sendMessage(msg1); 
			}else{
				//密码正确 
				msg1 = new Message(); 
				msg1.what = 2; 
				mHandler.sendMessage(msg1); 
			}
			
		}
	};

	// 网络链接消息监听事件
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// 此处可以对UI进行操作
			if (msg.what == 0) { // 存在Wi-Fi
				To.log(wifiname + " wifi网络存在");
			} else if (msg.what == 1) { // 不存在Wi-Fi
				To.tos(getApplicationContext(), wifiname + " wifi网络不存在！");
				mPopupWindow.dismiss();//取消等待提示弹窗
			} else if (msg.what == 2) { // 密码正确
				To.tos(getApplicationContext(), wifiname+ " 已连接！");
				
				// The entry under wifiname is deleted before the new one is added, so the password
				// just verified becomes the saved one.
				wifiDao.deleteOfWifiName(wifiname);
				wifiDao.add(userId, wifiname, wifipaw, "福州", "");
				
				if(flag.equals("AddRFMaster")){
					Intent intent = new Intent(AddMianWifiOneActivity.this,AddMianWifiTwoActivity.class);
					intent.putExtra("wifipaw1", wifipaw);
					intent.putExtra("wifiname1", wifiname);
					startActivity(intent);
				}else if(flag.equals("AddWifiDevices")){
					Intent intent = new Intent(AddMianWifiOneActivity.this,AddWifiDevicesListActivity.class);
					intent.putExtra("wifipaw1", wifipaw);
					intent.putExtra("wifiname1", wifiname);
					startActivity(intent);
				}
				mPopupWindow.dismiss();//取消等待提示弹窗
				
			} else if (msg.what == 3) { // 密码错误
				To.tos(getApplicationContext(), wifiname + " 密码错误！");
				mPopupWindow.dismiss();//取消等待提示弹窗
			}
		};
	};
	
	// 得到网络列表
	public int getAllNetWorkList(String wifiname) {
		if (sb != null) {
			sb = new StringBuffer();
		}
		mWifiAdmin.startScan();
		list = mWifiAdmin.getWifiList();
		if (list != null) {
			flag1 = 0;
			for (int i = 0; i < list.size(); i++) {
				mScanResult = list.get(i);
				if (mScanResult.SSID.equals(wifiname)) {
					flag1 = 1;
				}
			}
			if (flag1 == 1) {
				return 0;
			} else {
				return 1;
			}
		}
		return 1;
	}
	
	
	// 得到网络列表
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
	
	// 监听广播事件
	public class MsgReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// This local flag shadows the activity's flag field; only the
			// "EditDevice-MainHomeFragment-s" broadcast closes the screen.
			String flag = intent.getStringExtra("flag");
			To.log("AddZigbeeSwitchThreeKeyActivity里的广播接收着："+flag);
			if(flag.equals("EditDevice-MainHomeFragment-s")){
				finish();
			}else if(flag.equals("EditDevice-MainHomeFragment-f")){
				
			}
		}
	}
	
	
	
	/**
	 * Opens AddWifiEndActivity with flag "test" and closes this screen without any Wi-Fi check.
	 */
	public void testOnClick(View view){
		Intent intent = new Intent(this, AddWifiEndActivity.class);
		intent.putExtra("flag", "test");
		startActivity(intent);
		finish();
	}
	
	public void back(View view){
		finish();
	}
	
	
	 @Override
	 public boolean onKeyDown(int keyCode, KeyEvent event) {
		 // Acts only on the first back-key event, ignoring repeats, and returns false in every
		 // case.
		 if (( keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			 if (menu_display){
				 menuWindow.dismiss();
				 menu_display = false;
		 		}else{
					finish();
		 		}
		 	}
		 	return false;
		 }

	@Override
	protected void onDestroy() {
		if (AddMianWifiOneActivity_instance == this) {
			AddMianWifiOneActivity_instance = null;
		}
		// Must run before super.onDestroy to undo the registration made in onCreate.
		unregisterReceiver(msgReceiver);
		super.onDestroy();
	}
}
