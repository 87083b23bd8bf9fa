/*
 * Collects the Wi-Fi name and password a device should be configured with and hands them back to
 * the caller as result code 1001 with "wifiName" and "wifiPwd" extras. onCreate fills the two
 * fields from the launching intent, then init(), posted to the UI thread, replaces them with the
 * phone's current network and any password saved for it in WifiDao. The user can pick another
 * network through a list activity (request 1000), which again looks up a saved password. A
 * separate chain of runnables scans for the network, adds it, waits and checks for an IP address,
 * reporting each outcome to mHandler as what codes 0 to 3.
 */
package com.example.homeiot.add_device;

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
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;

import com.chinamobile.iot.onenet.db.dao.WifiDao;
import com.chinamobile.iot.onenet.db.domain.Wifi;
import com.example.homeiot.R;
import com.example.homeiot.addmain.wifi.AddMianWifiListActivity;
import com.example.homeiot.addmain.wifi.WifiAdmin;
import com.example.homeiot.utils.PrefUtils;
import com.example.homeiot.utils.To;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class CameraWifiOneActivity extends Activity{
	/**
	 * Static handle to the live instance, set in onCreate and cleared in onDestroy only while it
	 * still points at this activity.
	 */
	public static CameraWifiOneActivity AddMianWifiOneActivity_instance = null;
	//数据库中保存的wifi
	private List<Wifi> wifis;
	//数据库
	private WifiDao wifiDao;
	private EditText ed_user;
	private EditText ed_pwd;
	private Button bt_chosewifi;
	private Button bt_beginconfig;
	private ProgressBar bar;
    /**
     * Reused for each background step, so it holds whichever runnable's thread was started last.
     */
    private Thread mThreadwifi = null;
    /**
     * Helper used by init() and the existence check; mRuntestingwifi replaces it with a fresh
     * instance before scanning.
     */
    private WifiAdmin mWifiAdmin;
   
    /**
     * Created only inside mRunnable after its first wait; getAllNetWorkList2 needs it to be set
     * before it runs.
     */
    private WifiAdmin mWifiAdmin2;
    private List<ScanResult> list;
    private List<ScanResult> list2; 
    private ScanResult mScanResult; 
    /**
     * Space-separated SSIDs from the last getAllNetWorkList2 scan, e.g. "Home Office ".
     */
    private StringBuffer ssidBuffer = new StringBuffer(); 
    /**
     * Set to 1 by getAllNetWorkList when the wanted SSID is seen; that method never resets it, so
     * once 1 it stays 1 for later calls.
     */
    private int flag1 = 0;
    private String wifiname = null;
    private String wifiname2 = null;
    private String wifipwd = null;
    private View popupView;
	private PopupWindow mPopupWindow;
	private String userId;
	 //发送给mHandler的消息
	 Message msg1;
	 /**
	  * Registered in onCreate and unregistered in onDestroy; the two calls must stay paired.
	  */
	 private MsgReceiver msgReceiver;
	 
	private SharedPreferences sp;
	private String stuserID;
	private String testhander;
	private String flag;
	private String stuserID2;
	private PopupWindow menuWindow;
	private boolean menu_display = false; //菜单显示或关闭标志位
	/**
	 * Fallback used when "is_version" is absent from preferences.
	 */
	private int version = 1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		
		setContentView(R.layout.add_main_wifi_one);
		
		 AddMianWifiOneActivity_instance = this;

		ed_user = (EditText) findViewById(R.id.login_user_edit);
		ed_pwd = (EditText) findViewById(R.id.login_passwd_edit);
		
		bt_chosewifi = (Button) findViewById(R.id.bt_chosewifi);
		bt_beginconfig = (Button) findViewById(R.id.bt_beginconfig);

		// Both buttons are disabled here and re-enabled a few lines below, so they end up enabled.
		bt_chosewifi.setEnabled(false);
		bt_beginconfig.setEnabled(false);

		bar = (ProgressBar) findViewById(R.id.progressBar1);
		bar.setVisibility(View.INVISIBLE);
		bt_chosewifi.setEnabled(true);
		bt_beginconfig.setEnabled(true);
		

        //自定义PopupWindow等待弹出框
        popupView = View.inflate(this, R.layout.wait_dialog, null);
		// The wait popup is closed by mHandler on outcomes 1, 2 and 3.
		mPopupWindow = new PopupWindow(popupView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
		mPopupWindow.setTouchable(true);
		mPopupWindow.setOutsideTouchable(true);
		// An empty bitmap background gives the popup a background drawable, which PopupWindow
		// needs for outside touches to dismiss it.
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(),(Bitmap) null));
		

	    // Listens for "com.example.communication.RECEIVER" broadcasts for the activity's whole
	    // life; MsgReceiver decides whether to finish.
	    msgReceiver=new MsgReceiver();
		IntentFilter intentFilter=new IntentFilter();
		intentFilter.addAction("com.example.communication.RECEIVER");
		registerReceiver(msgReceiver,intentFilter);
		
		
		 //读取存储在sharepreferences中的用户ID和版本号
  		 userId = PrefUtils.getString(this,"is_userid","");
  		 version = PrefUtils.getInt(getApplicationContext(), "is_version", version);
		 Intent intent = this.getIntent();
		 // The launching intent must carry a "flag" extra: a missing one is null and the equals
		 // call below throws.
		 flag = intent.getStringExtra("flag");

		 // "AddRFMaster" keeps the layout's label and "AddWifiDevices" relabels the button;
		 // beginconfig behaves the same for both.
		 if (flag.equals("AddRFMaster")) {
		 } else if (flag.equals("AddWifiDevices")) {
			 bt_beginconfig.setText("下一步");
		 }
		 
		// Intent values are shown first; init() may overwrite both fields once it runs with Wi-Fi
		// enabled.
		wifiname = intent.getStringExtra("wifiSsid");
		ed_user.setText(wifiname);

		wifipwd = intent.getStringExtra("wifiPwd");
		ed_pwd.setText(wifipwd);
		
		//本地数据库信息
		wifiDao = new WifiDao(this);
		wifis = new ArrayList<Wifi>();
		//WiFi驱动
		mWifiAdmin = new WifiAdmin(this);
		// init() only fills the fields with the current network; it runs on the UI thread, which
		// alone may change the views.
		mThreadwifi = new Thread(mRuninit);
		mThreadwifi.start();
	}
	
    /** 
     *wifi初始化 
     */  
    private Runnable mRuninit = new Runnable() {  
        public void run() {   
    		// The worker thread only posts init(), so init() runs on the UI thread after onCreate
    		// returns.
    		runOnUiThread(new Runnable() { public void run() { init(); } });
        }
    };

    /**
     * 检查wifi是否存在，存在则添加该网络并开始连接
     */
    private Runnable mRuntestingwifi = new Runnable() {
        public void run() {
            // A fresh helper replaces the shared mWifiAdmin before the scan.
            mWifiAdmin = new WifiAdmin(CameraWifiOneActivity.this);
            // Result 0 means the SSID was in the scan: the handler is told (what 0), the network
            // is added with the typed password and mRunnable checks the connection; otherwise what
            // 1 reports it missing.
            if (getAllNetWorkList(wifiname) == 0) {
                msg1 = new Message();
                msg1.what = 0;
                mHandler.sendMessage(msg1);
                mWifiAdmin.addNetwork(mWifiAdmin.CreateWifiInfo(wifiname, wifipwd, 3));
                mThreadwifi = new Thread(mRunnable);
                mThreadwifi.start();
            } else {
                msg1 = new Message();
                msg1.what = 1;
                mHandler.sendMessage(msg1);
            }
        }
    };
    
    	public void init() {
    		// 1 is the value of WifiManager.WIFI_STATE_DISABLED, so a disabled radio is switched
    		// on and the fields keep the intent values.
    		if (mWifiAdmin.checkState() == 1) {
				mWifiAdmin.openWifi();
			} else if (mWifiAdmin.checkState() == WifiManager.WIFI_STATE_ENABLING) {
				//wifi正在打开，不做处理
			} else {
				// The first and last characters are cut off, e.g. a value of "\"Home\"" gives
				// Home.
				wifiname2 = mWifiAdmin.getSSID().substring(1,
						mWifiAdmin.getSSID().length() - 1);
			
				// A placeholder such as "<unknown ssid>" strips to this text, and the name field
				// is then left blank.
				if (wifiname2.equals("unknown ssid")) {
					ed_user.setText("");
					
				} else {
					
					ed_user.setText(wifiname2);
				}
				// wifis is appended to without clearing here, and its first row supplies the
				// password.
				wifis.addAll(wifiDao.findOfWifiName(wifiname2));
				if (wifis.size() > 0) {
					ed_pwd.setText(wifis.get(0).getWifiPwd());
					
				} else {
					ed_pwd.setText("");
				}
			}
    	}
	
    	/**
    	 * Opens the network list with request code 1000; the pick comes back in onActivityResult.
    	 */
    	public void chosewifi(View view) {
			Intent intent = new Intent();
			intent.setClass(CameraWifiOneActivity.this, AddMianWifiListActivity.class);
			this.startActivityForResult(intent, 1000);
		}
    	
    	@Override
    	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    		super.onActivityResult(requestCode, resultCode, data);

    		//选择wifi回调回来
    		if (requestCode == 1000&&resultCode == 1001) {
    			wifiname = data.getStringExtra("result");
    			ed_user.setText(wifiname);

    			ed_pwd.setFocusable(true);
    			ed_pwd.setFocusableInTouchMode(true);
    			//请求焦点   
    			ed_pwd.requestFocus();
    			//请求焦点   
    			ed_pwd.requestFocusFromTouch();
    			
    			// Cleared first so the password comes from the newly chosen name and not from
    			// earlier lookups.
    			wifis.clear();
    			wifis.addAll(wifiDao.findOfWifiName(wifiname));
    			if (wifis.size() > 0) {
    				ed_pwd.setText(wifis.get(0).getWifiPwd());
    			} else {
    				ed_pwd.setText("");
    				To.tos(CameraWifiOneActivity.this, "请输入" + wifiname + " wifi网络密码！");
    				//延时弹出键盘
    				final Timer timer = new Timer();
    				timer.schedule(new TimerTask() {
    					public void run() {
    						InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
    						inputManager.showSoftInput(ed_pwd, 2);
    						inputManager.toggleSoftInput(2, 1);
    						timer.cancel();
    					}
    				}, 1000);
    			}
    		}

    	}
    	
		public void beginconfig(View view) {

			// Reads the fields as they stand, so typed edits win over values filled by init() or
			// the picker.
			wifiname = ed_user.getText().toString();
			wifipwd = ed_pwd.getText().toString();
			
			// An empty name is checked before an empty password, so only one message shows.
			if (wifiname.equals("")) {
				To.tos(CameraWifiOneActivity.this, "请输入或者选择wifi名称！");
			} else if (wifipwd.equals("")) {
				To.tos(CameraWifiOneActivity.this, "请输入wifi密码！");
			} else {	
				
				To.tos(CameraWifiOneActivity.this, "查询当前是否存在该wifi 并验证密码！");
				
				// No scan or connection test runs on this path; the pair is returned directly as
				// result 1001, the same shape mHandler returns after a successful check.
				Intent intent = new Intent();
				intent.putExtra("wifiName", wifiname);
				intent.putExtra("wifiPwd", wifipwd);
				setResult(1001, intent);
				finish();
			}

		}
    
		/**
		 * Scans and returns 0 if some result's SSID equals wifiname exactly, 1 when none does or
		 * the list is null.
		 */
		public int getAllNetWorkList(String wifiname) {  
          
            // 每次扫描之前清空上一次的扫描结果   
            if (ssidBuffer != null) {  
            	// The field starts non-null, so this check always passes and a new buffer is made.
            	ssidBuffer = new StringBuffer();  
            }  
              
            mWifiAdmin.startScan();  
            
            list = mWifiAdmin.getWifiList();
            if (list != null) {  
                for (int i = 0; i < list.size(); i++) {  
                    // 得到扫描结果  
                    mScanResult = list.get(i);   
                    //判断wifi网络是否存在
                    if(mScanResult.SSID.equals(wifiname)){
                    	flag1 = 1;
                    }
                }  
                // Example: a scan of Home and Office with wifiname Home sets flag1 to 1 and
                // returns 0.
                if(flag1 != 1)
                	return 1;
                else
                	return 0;
                  
            } else {  
                return 1;  
            }  
        }
		
		
		/**
		 * Builds ssidBuffer from a scan by mWifiAdmin2 and returns nothing.
		 */
		public void getAllNetWorkList2() {  
            // 每次扫描之前清空上一次的扫描结果   
            if (ssidBuffer != null) {  
            	ssidBuffer = new StringBuffer();  
            }  
              
            mWifiAdmin2.startScan();  
            
            list2 = mWifiAdmin2.getWifiList();
            if (list2 != null) {  
                for (int i = 0; i < list2.size(); i++) {  
                    // 得到扫描结果  
                    mScanResult = list2.get(i);   
                    // 得到wifi名称  
                    ssidBuffer = ssidBuffer.append(mScanResult.SSID + " ");  
                }  
            }  
        }
		
	    /** 
	     * 连接WiFi.  
	     */  
	    private Runnable mRunnable = new Runnable() {
	        @SuppressWarnings("static-access")
			public void run() {   
	            try {
					// Waits five seconds after the network was added, giving the connection time
					// to form before the address is read.
					Thread.currentThread().sleep(5000);
				} catch (InterruptedException e2) {
					e2.printStackTrace();
				}
	            mWifiAdmin2 = new WifiAdmin(CameraWifiOneActivity.this);  
	            
	            getAllNetWorkList2();
	            
	      
	            try {
					// One more second passes after the scan before the IP address is read.
					Thread.currentThread().sleep(1000);
				} catch (InterruptedException e2) {
					e2.printStackTrace();
				}
	            To.log("mWifiAdmin2.intToIp:"+mWifiAdmin2.intToIp(mWifiAdmin2.getIpAddress()));
	            //未获取到IP则认为密码错误
	            if(mWifiAdmin2.intToIp(mWifiAdmin2.getIpAddress()).equals("0.0.0.0"))
	            {	
	            	msg1=new Message();
       	    		msg1.what=3;
       		        mHandler.sendMessage(msg1);
	            }else
	            {
	            	msg1=new Message();
       	    		msg1.what=2;
       		        mHandler.sendMessage(msg1);
       	    		
	            }
	        }
	    };
		
	    public void testOnClick(View view) {
	    	
	    }
	    
public void back(View view){		
			
			this.finish();
		}
   
    /**
     * Built on the UI thread with the activity, so handleMessage runs there and may touch views
     * and finish the activity.
     */
    Handler mHandler=new Handler(){
    	@Override
    	public void handleMessage(Message msg) {
    		super.handleMessage(msg);
    		// 0 only logs; 1 and 3 show a toast and close the popup; 2 returns the name and
    		// password as result 1001 and finishes.
    		if (msg.what == 0) {
    			To.log(wifiname + " wifi网络存在");
			} else if (msg.what == 1) {
				To.tos(getApplicationContext(), wifiname+" wifi网络不存在！");
				
				mPopupWindow.dismiss();
				
			} else if(msg.what == 2)
			{
				To.tos(getApplicationContext(), wifiname+" 已连接！");
				Intent intent =new Intent();
				intent.putExtra("wifiName",wifiname);
				intent.putExtra("wifiPwd",wifipwd);
				setResult(1001, intent);
				finish();
				mPopupWindow.dismiss();
			} else if(msg.what == 3)
			{
				To.tos(getApplicationContext(), wifiname+" 密码错误！");
				mPopupWindow.dismiss();
			}
    	}
    	};
		
	/**
	 * Finishes the activity when the broadcast's "flag" is "EditDevice-MainHomeFragment-s" and
	 * ignores the "-f" flag; a broadcast without "flag" makes equals throw.
	 */
	public  class MsgReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String flag= intent.getStringExtra("flag");
			To.log("AddZigbeeSwitchThreeKeyActivity里的广播接收着："+flag);
			if(flag.equals("EditDevice-MainHomeFragment-s"))
			{
				finish();
			}else if(flag.equals("EditDevice-MainHomeFragment-f"))
			{
			}
		}
	}
	
	 @Override  
	    public boolean onKeyDown(int keyCode, KeyEvent event) {  
	        // Only the first back event is handled: it closes the menu popup if menu_display says
	        // it is open, else finishes. Returning false leaves every key unconsumed.
	        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) { 	            
	        	// 如果弹框是显示出来的把菜单先隐藏	            
	        	// 否则直接finish  
	        	if(menu_display){  
	        		menuWindow.dismiss();
	        		menu_display = false;  
	        		} else
	        			finish();
	        	
	        }  
	        return false;  
	    }

	@Override
	protected void onDestroy() {
		// Cleared only if still pointing here, so a newer instance's reference is kept.
		if (AddMianWifiOneActivity_instance == this) {
			AddMianWifiOneActivity_instance = null;
		}
		unregisterReceiver(msgReceiver);
		super.onDestroy();
	}
}
