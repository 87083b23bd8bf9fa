/*
 * Walks the user through moving the host onto a new network, using three taps of one button
 * tracked by nextInt. The first tap waits six seconds on a worker thread and checks that the phone
 * is joined to a Wi-Fi whose SSID contains "HI-HOME". If it is, another thread opens a TCP socket
 * to the gateway, sends the JSON built by str() and reads one reply line. Worker threads post
 * numbered messages to mHandler, which updates views on the UI thread. A reply with code "0"
 * unlocks step 2, and step 3 broadcasts "finish" so this screen and the splash close.
 */
package com.example.homeiot.settings;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.example.homeiot.R;
import com.example.homeiot.addmain.wifi.WifiAdmin;
import com.example.homeiot.utils.PrefUtils;
import com.example.homeiot.utils.To;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangeMasterNetThreeActivity extends Activity {

	private Context mContext;
	private WifiAdmin mWifiAdmin,mWifiAdmin2;
	private Thread mThreadwifi = null,mThreadwifi2 = null;
	private StringBuffer sb = new StringBuffer();
	private List<ScanResult> list;
	private ScanResult mScanResult,mScanResult2;
	private List<ScanResult> list2;
	
	private ImageView ivRadar;
	private RotateAnimation animation;
	private TextView findding,tv_msg1,tv_msg2,tv_msg3;

	private String userId;
	/**
	 * Set to 1 when a scan finds a match. getAllNetWork clears it before scanning but
	 * getAllNetWorkList does not, so in the latter a match from an earlier call still leads to
	 * message 0.
	 */
	private int flag1 = 0;//是否搜索到网络
	
	
	private String homeWifiname = "";
	private String homeWifipaw = "";
	/**
	 * SSID of the host's network as found by getNowNetWork or getAllNetWork; str() sends it as
	 * ap_ssid and loginonenet scans for it.
	 */
	private String outWifiname = "";
	private String outWifipaw = "";
	private Button bt_next;
	private ProgressBar bar;

	private boolean isConnecting = false;
	private Thread mThreadClient = null; 
	///信息接收流 
    static BufferedReader mBufferedReaderServer = null; 
    static PrintWriter mPrintWriterServer = null; 
    static BufferedReader mBufferedReaderClient = null; 
    static PrintWriter mPrintWriterClient = null; 
    private Thread mThreadServer = null; 
    private Socket mSocketServer = null; 
    private Socket mSocketClient = null; 
    private String recvMessageClient = ""; //保存接收的信息 
    private String recvMessageServer = ""; //保存接收的信息 
    private String paichaIP = "192.168.4.1";
    private String paichaPort = "8080";
    private PrintStream output;

	
	private String configMessage = "";

	
	/**
	 * Broadcast sent at step 3. onCreate declares a local intent of the same name, so reading the
	 * extras there leaves this field untouched.
	 */
	private Intent intent = new Intent("com.example.communication.RECEIVER");
	Message msg1;
	private MsgReceiver msgReceiver;
	/**
	 * Step of the next button: 1 starts the connection check, 2 shows restart hints, 3 broadcasts
	 * finish. Only handler message 7 moves it from 1 to 2.
	 */
	private int nextInt = 1;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		setContentView(R.layout.activity_change_master_net_three);
		mContext = this;
		findding = (TextView) findViewById(R.id.tv_findding);
		tv_msg1 = (TextView) findViewById(R.id.tv_msg1);
		tv_msg2 = (TextView) findViewById(R.id.tv_msg2);
		tv_msg3 = (TextView) findViewById(R.id.tv_msg3);
		       bt_next = (Button)    findViewById(R.id.bt_next);
         bar = (ProgressBar) findViewById(R.id.progressBar1);
         // Hidden until the first step starts work; messages 3 and 7 hide it again.
         bar.setVisibility(View.INVISIBLE);
		
		Intent intent = getIntent();
		// Both extras feed str() as the station SSID and key and are shown as the hotspot name and
		// password at message 7.
		homeWifiname = intent.getStringExtra("wifiname1");
		homeWifipaw = intent.getStringExtra("wifipaw1");
		
		To.log("homeWifiname:"+homeWifiname);
	    userId = PrefUtils.getString(getApplicationContext(),"is_userid", "");//用户id
		mWifiAdmin = new WifiAdmin(ChangeMasterNetThreeActivity.this);
		
		
		    msgReceiver = new MsgReceiver();
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction("com.example.communication.RECEIVER");
			// Uses the same action the splash listens on, so this receiver also gets the
			// activity's own "finish" broadcast.
			ChangeMasterNetThreeActivity.this.registerReceiver(msgReceiver, intentFilter);
		
	}
	
	
	public void next(View v){
		
		if(nextInt == 1){
		bt_next.setVisibility(View.INVISIBLE);
		bar.setVisibility(View.VISIBLE);
		// The work runs off the UI thread because mRunConfi sleeps and later work opens a socket.
		// The button stays hidden meanwhile, so the step cannot be started twice.
		mThreadwifi2 = new Thread(mRunConfi);  
        mThreadwifi2.start();  // 线程启动
		}else if(nextInt == 2) { 
			tv_msg1.setText("确保热点开启后，主机断电重启！");
			tv_msg2.setText("主机重启后成功连接上热点，指示灯将不会闪烁。");
			tv_msg3.setText("切换网络完成，请退出配置界面");
			nextInt = 3;
			bt_next.setText("完成");
		}else if(nextInt == 3){ 

			intent.putExtra("flag", "finish"); //将要发送的消息加入到Intent中
			// The splash finishes on this flag; this activity then finishes itself too.
			this.sendBroadcast(intent); //将Intent广播出去
			this.finish();
			}
	}
	
	
	
/**
 * 扫描所有WiFi
 */
	public void getAllNetWorkList(String wifiname){

		// sb starts non-null, so each scan replaces it with a fresh buffer; the dump built below
		// is kept only in sb.
		if (sb != null) {
			sb = new StringBuffer();
		}
		mWifiAdmin.startScan();
		list = mWifiAdmin.getWifiList();
		if (list != null) {
			for (int i = 0; i < list.size(); i++) {
				mScanResult = list.get(i);
				sb = sb.append(mScanResult.BSSID + "  ")
						.append(mScanResult.SSID + " SSID  ")
						.append(mScanResult.capabilities + "   ")
						.append(mScanResult.frequency + "   ")
						.append(mScanResult.level + "    ")
						.append(mScanResult.toString() + "\n\n");

				// Exact SSID match. After the loop, message 0 means found and 1 means not found; a
				// null list posts nothing.
				if(mScanResult.SSID.equals(wifiname)){
					flag1 = 1; 
					
						
					
				}
			}
			if(flag1 != 1){
				msg1 = new Message();
    			msg1.what = 1;
    			mHandler.sendMessage(msg1);
			}else{

				msg1 = new Message();
				msg1.what = 0;
				mHandler.sendMessage(msg1);
			}
			
			
		}
	}
	
	/**
	 * 判断当前连接的网络是否为主机网络
	 * @param masterWifiname 要匹配的主机网络名
	 */
		public void getNowNetWork(String masterWifiname){
			
			  WifiManager wm = (WifiManager) this.getSystemService(Context.WIFI_SERVICE);
			  WifiInfo wifiInfo = wm.getConnectionInfo();
			  // substring(1, length-1) drops the double quotes WifiInfo puts around a UTF-8 SSID,
			  // e.g. "\"HI-HOME5\"" logs HI-HOME5.
			  To.log("wifiInfo.getSSID() :"+wifiInfo.getSSID().substring(1, wifiInfo.getSSID().length()-1));
		        // Substring match on the quoted SSID. A match stores the unquoted name and posts
		        // 2, which starts the TCP exchange; otherwise message 3 asks for a manual
		        // connection.
		        if(wifiInfo.getSSID().indexOf(masterWifiname)>-1){//满足条件
		        	outWifiname = wifiInfo.getSSID().substring(1, wifiInfo.getSSID().length()-1);
		        	msg1 = new Message();
		        	msg1.what = 2;
			        mHandler.sendMessage(msg1);
			    }else{
			    	msg1 = new Message();
			    	msg1.what = 3;
				    mHandler.sendMessage(msg1);
			    }
		}
	
/**
 * 扫描并匹配包含指定主机名的网络
 * @param masterWifiname
 */
	public void getAllNetWork(String masterWifiname){

		
		if (sb != null) {
			sb = new StringBuffer();
		}
		flag1 = 0;
		mWifiAdmin.startScan();
		list = mWifiAdmin.getWifiList();
		if (list != null) {
			for (int i = 0; i < list.size(); i++) {
				mScanResult = list.get(i);
				sb = sb.append(mScanResult.BSSID + "  ")
						.append(mScanResult.SSID + " SSID  ")
						.append(mScanResult.capabilities + "   ")
						.append(mScanResult.frequency + "   ")
						.append(mScanResult.level + "    ")
						.append(mScanResult.toString() + "\n\n");
				// Substring match anywhere in the SSID. If several match, the last one in the list
				// wins: with HI-HOME1 then HI-HOME2, outWifiname ends as HI-HOME2.
				if(mScanResult.SSID.indexOf(masterWifiname)>-1){
				
					flag1 = 1;//找到网络
					
					outWifiname = mScanResult.SSID;
					To.log("mScanResult.SSID:"+outWifiname);
					
				}
			}
			// Posts 3 when nothing matched and 2 when something did; a null scan list posts
			// nothing.
			if(flag1 != 1){
				msg1 = new Message();
    			msg1.what = 3;
    			mHandler.sendMessage(msg1);
			}else{

				msg1 = new Message();
				msg1.what = 2;
				mHandler.sendMessage(msg1);
			}
			
			
		}
	}
	
	
	
	

	/**
	 * Scans for the exact SSID held in outWifiname, so one of the lookups that set it should have
	 * run first.
	 */
	public void loginonenet(View v){
		
		
		getAllNetWorkList(outWifiname);
		
	}
	
	public String str(){
		 JSONObject jsonObject = new JSONObject();  
		 try {
			jsonObject.put("cmd", "config");
			jsonObject.put("mode", "repeater");
			jsonObject.put("sta_ssid", homeWifiname);
			jsonObject.put("sta_key", homeWifipaw);
			// With org.json, putting a null value removes the key, so a missing intent extra drops
			// sta_ssid or sta_key from the payload.
			jsonObject.put("sta_encryption", "psk2");
			jsonObject.put("ap_ssid", outWifiname);
			jsonObject.put("ap_key", "12345678");
			jsonObject.put("ap_encryption", "psk2");
			
		} catch (JSONException e) {
			e.printStackTrace();
		} 
		 String data = jsonObject.toString();
		 return data;
		
	}
	
	 private Runnable mRunnable = new Runnable() { 
	        @Override 
	        public void run() { 
	        	connectServerWithTCPSocket();  
	        } 
	    }; 

	    protected void connectServerWithTCPSocket() {  
	        try {  
	            To.log("Socket：192.168.100.1 8900"); 
	            // Host and port are read from system properties on each call, falling back to the
	            // given defaults.
	            Socket socketClient = new Socket(System.getProperty("homeiot.gateway", "192.168.100.1"), Integer.getInteger("homeiot.gateway.port", 8900)); 
				// Autoflush is on, so println below sends the line at once.
				PrintWriter out = new PrintWriter(new BufferedWriter(  
						new OutputStreamWriter(socketClient.getOutputStream())),  
						true); 
				To.log("发送数据给主机");
				
				out.println(str());// 发送到主机  
				 
				BufferedReader br = new BufferedReader(new InputStreamReader(
				socketClient.getInputStream()));// 接受数据  
				 // 读取数据  
				final String msg = br.readLine();
	            
				// Toasts and mHandler messages must come from the UI thread's side, so the reply
				// is handled there.
				runOnUiThread(new Runnable(){//显示在控件上

					@Override
					public void run() {
				    	To.tos(getApplicationContext(), new StringBuilder(String.valueOf(msg)).toString());
				    	
	         			try {
							JSONObject jb = new JSONObject(msg);
							// optString gives "" when code is absent, so only a code of "0"
							// advances to message 7; any other reply is only toasted, and the UI
							// stays on the progress state.
							if(jb.optString("code").equals("0")){
								    msg1 = new Message();
					    			msg1.what = 7;
					    			mHandler.sendMessage(msg1);
							}
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
	         				
				        }
	         				
				});
				
        				
	        } catch (UnknownHostException e) {
	            e.printStackTrace(); 
	            // The gateway was not reached: message 3 shows the hint and the next button again.
	            mHandler.sendEmptyMessage(3);
	        } catch (IOException e) {
	            // Refused connections and read failures also post 3, so the user can retry step 1.
	            e.printStackTrace();
	            mHandler.sendEmptyMessage(3);
	        } 
	          
	    }
	    
	    public void back(View v){
			finish();
		}

		
		
	 
	
	
	/**
	 * Same exchange as mRunnable, after a pause; an interrupt during the sleep is logged and the
	 * exchange still runs.
	 */
	private Runnable mRunnable3 = new Runnable() { 
        @Override 
        public void run() { 
				try {
					Thread.sleep(3000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}// 延时三秒
				
				connectServerWithTCPSocket();
            
        } 

		
		
    }; 

	private Runnable mRunConfi = new Runnable() { 
        @Override 
        public void run() {
			try {
				// An interrupt here is logged and the connection check runs anyway.
				Thread.sleep(6000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}// 延时六秒
				
			
        getNowNetWork("HI-HOME");

		
		
        } 

		
		
    }; 


	/**
	 * Built when the activity is constructed on the UI thread, so handleMessage runs there.
	 * Message 0/1 comes from getAllNetWorkList, 2/3 from the SSID checks or socket errors, and 7
	 * from a successful reply.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);


			if (msg.what == 0) {
					findding.setText(outWifiname+"网络存在,开始连接主机WiFi");
			}else if(msg.what ==1){//消息提醒：主机wifi不存在
				
				bt_next.setVisibility(View.VISIBLE);
				findding.setText( outWifiname + "主机wifi网络不存在！请快速点击主机顶部按钮1下，立马松开，然后再长按，闪红灯后，进入配置模式");
			        
				
			}else if(msg.what == 2){//消息提醒：已连接主机wifi，开始建立tcp连接
				findding.setText(outWifiname+"主机WiFi连接成功，开始建立tcp连接");
	         
				// Each message 2 starts a new thread and a new socket exchange.
				mThreadwifi = new Thread(mRunnable);
	            mThreadwifi.start();  // 线程启动
			}else if(msg.what == 3){//消息提醒：未连接主机wifi
	         			
					findding.setText("请先手动连接主机wifi！");
					bt_next.setVisibility(View.VISIBLE);
					bar.setVisibility(View.INVISIBLE);
					
	         			
			}else if(msg.what == 5){
	         		
			}else if(msg.what == 6){

         			
			}else if(msg.what == 7){
          		
				tv_msg1.setText("连接主机发送配置信息完毕！请打开热点wifi！");
				tv_msg2.setText("本机热点：设置-》便携式热点-》打开-》设置热点名称和密码");
				tv_msg3.setText("热点名称："+homeWifiname+" 密码："+homeWifipaw);
				// Moves next() to step 2 and brings the button back for it.
				nextInt = 2;
				bar.setVisibility(View.INVISIBLE);
				bt_next.setVisibility(View.VISIBLE);

			}else if(msg.what == 8){

			}else{
	         			
			}

		}
	};
	
	
	
	
    public class MsgReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            String flag = intent.getStringExtra("flag");
            // Shown for every broadcast on the action, including this activity's own "finish".
            To.tos2(ChangeMasterNetThreeActivity.this,"ChangeMasterNetThreeActivity里的广播接收着："+flag);
    		// Every broadcast on this action must carry a string flag extra, because equals is
    		// called on it.
    		if(flag.equals("800")){

    		}

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate; the receiver stops getting broadcasts once this
        // runs.
        unregisterReceiver(msgReceiver);
    }
}
