/*
 * Walks a smart-plug host through joining the home Wi-Fi network. onCreate reads the home network
 * name and password from the launching intent and starts a worker thread that drops the current
 * network and scans for the host's own access point. Worker threads report each step to mHandler
 * as a numbered message, and the handler starts the next step on the main thread: join the host's
 * network, check for an IP address, send the home credentials and user id over HTTP, then switch
 * back to the home network and send a broadcast. MsgReceiver waits for a broadcast with flag "800"
 * and then opens AddWifiEndActivity.
 */
package com.example.homeiot.addmain.wifi;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.homeiot.R;
import com.example.homeiot.utils.PrefUtils;
import com.example.homeiot.utils.To;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.BufferedReader;
import java.io.PrintWriter;
import java.net.Socket;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AddMianWifiTwoActivity extends Activity {
	private Thread mThreadClient = null;
	private Thread mThreadServer = null;
	static BufferedReader mBufferedReaderServer = null;// 服务端读取流
	static PrintWriter mPrintWriterServer = null;// 服务端写出流

	static BufferedReader mBufferedReaderClient = null;// 客户端读取流
	static PrintWriter mPrintWriterClient = null;// 客户端写出流

	private Context mContext;
	private WifiAdmin mWifiAdmin;
	private TextView findding;
	private StringBuffer sb = new StringBuffer();// wifi列表的信息
	private List<ScanResult> list;
	private List<ScanResult> list2;
	private ScanResult mScanResult2;
	private WifiAdmin mWifiAdmin2;
	/**
	 * Set to 1 by getAllNetWorkList when a scan result's SSID equals the searched name; that
	 * method reads it to choose handler message 0 (found) or 1 (not found).
	 */
	private int flag1 = 0;// 判断是否有主机wifi
	private ImageView ivRadar;
	private RotateAnimation animation;
	private Thread mThreadwifi = null;
	private Thread mThreadwifi2 = null;// wifi链接
	private Button bt_search;
	private String homeWifiname = "";
	private String homeWifipaw = "";
	private String outWifiname = "Baoboo";
	private String outWifipaw = "12345678";
	private String userId;
	private boolean isConnecting = false;
	private Socket mSocketServer = null;
	private Socket mSocketClient = null;
	private String recvMessageClient = "";// 客户端
	private String recvMessageServer = "";// 本地服务器
	/**
	 * The host address and port come from system properties, with built-in defaults. They are used
	 * only to build the GET URL in sendMasterMessageHttp.
	 */
	private String paichaIP = System.getProperty("homeiot.gateway.ap", "192.168.4.1");
	private String paichaPort = System.getProperty("homeiot.gateway.ap.port", "8080");
	private String configMessage = "";
	/**
	 * Reused by mRunnable3 for its broadcast. Its action differs from the "RECEIVER" action
	 * MsgReceiver is registered for, so this broadcast is not delivered to this activity's own
	 * receiver.
	 */
	private Intent intent = new Intent("com.example.communication.RECEIVER2");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 透明状态栏
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		setContentView(R.layout.wifi_two);
		mContext = this;
		findding = (TextView) findViewById(R.id.tv_findding);
		bt_search = (Button) findViewById(R.id.bt_search);
		Intent mintent =getIntent();
		// A missing extra leaves these fields null. String concatenation in configMessage then
		// writes the text "null".
		homeWifiname=mintent.getStringExtra("wifiname1");
		homeWifipaw=mintent.getStringExtra("wifipaw1");
		userId = PrefUtils.getString(getApplicationContext(), "is_userid", "");
		// configMessage is only shown in a toast. sendMasterMessageHttp sends the same three
		// values as separate query parameters.
		configMessage = "SSID="+homeWifiname+"&PSW="+homeWifipaw+"&USERID="+userId;
		To.tos2(getApplicationContext(),"configMessage:"+configMessage);
		// 创建WifiAdmin对象，成员变量
		mWifiAdmin = new WifiAdmin(AddMianWifiTwoActivity.this);
		// The scan runs on a worker thread because mRunnable sleeps before scanning. Its result
		// reaches the UI only through mHandler.
		mThreadwifi = new Thread(mRunnable);
		mThreadwifi.start();
		msgReceiver = new MsgReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.example.communication.RECEIVER");
		// Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
		// this activity.
		registerReceiver(msgReceiver, intentFilter);
		intiAnimation();
	}

	/**
	 * Only flag "800" is acted on. The next screen gets "firstMaster" or "notfirstMaster"
	 * depending on whether a current master id is already stored.
	 */
	public class MsgReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String flag=intent.getStringExtra("flag");
			To.tos2(AddMianWifiTwoActivity.this, "AddMianWifiTwoActivity里的广播接收着："+flag);
			if (flag.equals("800")) {
				String masterId = intent.getStringExtra("masterId");
				String masterName = intent.getStringExtra("masterName");
				String oneNetMasterId = intent.getStringExtra("oneNetMasterId");
				String first_masterid = PrefUtils.getString(getApplicationContext(), "is_masterid_atpresent", "");
				// For example, if "is_masterid_atpresent" has never been saved, the lookup returns
				// the default "" and the "firstMaster" branch runs.
				if (first_masterid.equals("")) {// 第一次添加主机
					Intent mintent1 = new Intent(AddMianWifiTwoActivity.this, AddWifiEndActivity.class);
					mintent1.putExtra("flag", "firstMaster");
					mintent1.putExtra("masterId", masterId);
					mintent1.putExtra("oneNetMasterId", oneNetMasterId);
					mintent1.putExtra("masterName", masterName);
					startActivity(mintent1);
					finish();
					// The earlier wizard step is closed too, so neither setup screen stays on the
					// back stack after the end screen opens.
					if (AddMianWifiOneActivity.AddMianWifiOneActivity_instance != null) AddMianWifiOneActivity.AddMianWifiOneActivity_instance.finish();
				} else {
					Intent mintent1 = new Intent(AddMianWifiTwoActivity.this, AddWifiEndActivity.class);
					mintent1.putExtra("flag", "notfirstMaster");
					mintent1.putExtra("masterId", masterId);
					mintent1.putExtra("oneNetMasterId", oneNetMasterId);
					mintent1.putExtra("masterName", masterName);
					startActivity(mintent1);
					finish();
					if (AddMianWifiOneActivity.AddMianWifiOneActivity_instance != null) AddMianWifiOneActivity.AddMianWifiOneActivity_instance.finish();
				}
			}
		}
	}

	public void intiAnimation() {
		ivRadar = (ImageView) findViewById(R.id.iv_radar);
		// 参数：
		// 1.1开始角度
		// 2.结束角度
		// 3.X方向的模式，有ABSOLUTE、RELATIVE_TO_SELF、RELATIVE_TO_PARENT 三种
		// 4.pivotXValue为动画相对于控件X轴的坐标
		// 5.X方向的模式，有ABSOLUTE、RELATIVE_TO_SELF、RELATIVE_TO_PARENT 三种
		// 6.pivotYValue为动画相对于控件的Y轴坐标
		// 旋转值由0.5-->0.5表示以自身这个点为圆心旋转
		animation = new RotateAnimation(0f, 359f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		// Each turn takes 2000 ms and repeats without end, turning from 0 to 359 degrees about the
		// view's centre.
		animation.setRepeatCount(Animation.INFINITE);
		animation.setDuration(2000);
		// 匀速插值器
		LinearInterpolator interpolator = new LinearInterpolator();
		animation.setInterpolator(interpolator);
		ivRadar.startAnimation(animation);
	}

	// 扫描wifi
	public void getAllNetWorkList(String wifiname) {
		// A fresh buffer on every call keeps each scan's text from being appended to the previous
		// one.
		if (sb != null) {
			sb = new StringBuffer();
		}
		// 每次点击扫描之前清空上一次的扫描结果
		// 开始扫描网络
		mWifiAdmin.startScan();
		// This can run on mRunnable's worker thread or on the caller's thread via loginonenet.
		// Either way the outcome goes through mHandler, so the text view is updated on the main
		// thread.
		list = mWifiAdmin.getWifiList();
		if (list != null) {
			for (int i = 0; i < list.size(); i++) {
				mScanResult = list.get(i);
				sb = sb.append(mScanResult.BSSID + "  ").append(mScanResult.SSID + " SSID  ")
						.append(mScanResult.capabilities + "   ").append(mScanResult.frequency + "   ")
						.append(mScanResult.level + "    ").append(mScanResult.toString() + "\n\n");
				// The match is an exact, case-sensitive string comparison of the SSID.
				if (mScanResult.SSID.equals(wifiname)) {// 存在
					flag1 = 1;
				} 
			}
			if (flag1 != 1) {// 不存在
				msg1 = new Message();
				msg1.what = 1;
				mHandler.sendMessage(msg1);
			} else {// 存在
				msg1 = new Message();
				msg1.what = 0;
				mHandler.sendMessage(msg1);
			}
		}
	}

	private ScanResult mScanResult;
	private Runnable mRunnable = new Runnable() {
		@Override
		public void run() {
			// Drops the current network first. The 2000 ms pause lets the disconnect settle before
			// the scan that follows.
			mWifiAdmin.disConnectionWifi(mWifiAdmin.getNetWordId());
			try {
				Thread.sleep(2000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			getAllNetWorkList(outWifiname);
		}
	};

	public void beginConfi() {
		// 连接向往的wifi
		mWifiAdmin.addNetwork(mWifiAdmin.CreateWifiInfo(outWifiname, outWifipaw, 3));
		mThreadwifi2 = new Thread(mRunConfi);
		mThreadwifi2.start();
	}

	Message msg1;
	private Runnable mRunConfi = new Runnable() {
		@SuppressWarnings("deprecation")
		@Override
		public void run() {
			try {
				// Gives the join started in beginConfi 6 seconds before the address check.
				Thread.sleep(6000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			mWifiAdmin2 = new WifiAdmin(AddMianWifiTwoActivity.this);
			// 判断网络连接
			String ipString = mWifiAdmin2.intToIp(mWifiAdmin2.getIpAddress());
			if (ipString.equals("0.0.0.0")) {
				msg1 = new Message();
				msg1.what = 3;
				mHandler.sendMessage(msg1);
			} else {
				msg1 = new Message();
				msg1.what = 2;
				mHandler.sendMessage(msg1);
			}
		}
	};

	/**
	 * The handler is created during field setup, which runs on the main thread, so it runs on the
	 * main looper. Messages 0, 2 and 7 each start the next step; 1 and 3 end the flow with a
	 * status text; 9 only reports progress.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 0) {
				findding.setText(outWifiname + "网络存在" + ",开始连接插座WiFi");
				beginConfi();
			} else if (msg.what == 1) {
				bt_search.setVisibility(View.VISIBLE);
				findding.setText(outWifiname + "网络不存在！请长按主机按键5秒，闪红灯后，进入配置模式");
			} else if (msg.what == 2) {
				findding.setText(outWifiname + "插座WiFi连接成功，开始建立tcp连接");
				sendMasterMessageHttp();
			} else if (msg.what == 3) {
				findding.setText(outWifiname + "插座WiFi连接失败！请重试！");
			} else if (msg.what == 5) {
			} else if (msg.what == 6) {
			} else if (msg.what == 7) {
				mThreadClient = new Thread(mRunnable3);
				mThreadClient.start();
			} else if (msg.what == 8) {
			}  else if (msg.what == 9) {
				findding.setText("重新连接家庭WiFi成功，等待服务器返回主机添加成功信息...");
				To.tos(getApplicationContext(), "重新连接家庭WiFi成功，等待服务器返回主机添加成功信息！");
			}
		};
	};

	/**
	 * Sends the home network name, password and user id to the host as query parameters on a GET
	 * request. Response code "0000" sends message 7, which starts the switch back to the home
	 * network; every other outcome sends 6.
	 */
	public void sendMasterMessageHttp(){

		HttpUtils httpUtils = new HttpUtils();
		RequestParams requestParams = new RequestParams();
		requestParams.addQueryStringParameter("SSID", homeWifiname);
		requestParams.addQueryStringParameter("PSW", homeWifipaw);
		requestParams.addQueryStringParameter("USERID", userId);
		
		// 请求连接地址
		httpUtils.send(HttpRequest.HttpMethod.GET, "http://"+paichaIP+":"+paichaPort,
				requestParams, new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// 访问成功
						String result = responseInfo.result;
						To.tos2(getApplicationContext(), "result:" + result);
						// 解析json数据
						JSONObject jsonObj = null;
						try {
							jsonObj = new JSONObject(result);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// If the JSON cannot be parsed, jsonObj stays null and code becomes "".
						// That lands in the final else branch, as does any response without a
						// "code" field.
						String code = jsonObj != null ? jsonObj.optString("code") : "";
						if (code.equals("0000")) {
							To.tos(getApplicationContext(), "成功");
							msg1 = new Message();
							msg1.what = 7;
							mHandler.sendMessage(msg1);
						} else if (code.equals("1002")) {
							To.tos(getApplicationContext(), "失败");
							msg1 = new Message();
							msg1.what = 6;
							mHandler.sendMessage(msg1);
						} else {
							To.tos(getApplicationContext(), "获取错误！");
							msg1 = new Message();
							msg1.what = 6;
							mHandler.sendMessage(msg1);
							
						}
					}
					@Override
					public void onFailure(HttpException error, String msg) {
						To.tos(getApplicationContext(), "获取网络失败");
						msg1 = new Message();
						msg1.what = 6;
						mHandler.sendMessage(msg1);
					}
				});
	}
	
	/**
	 * Retry path after message 1 showed the button. It hides the button again and rescans on the
	 * calling thread.
	 */
	public void loginonenet(View view) {
		findding.setText("搜索主机wifi...");
		bt_search.setVisibility(View.INVISIBLE);
		getAllNetWorkList(outWifiname);
	}
	
	private MsgReceiver msgReceiver;
	// 断开主机wifi，重新连接家庭wifi，然后发送广播
	private Runnable mRunnable3 = new Runnable() {
		@Override
		public void run() {
			mWifiAdmin.disConnectionWifi(mWifiAdmin.getNetWordId());
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			mWifiAdmin.addNetwork(mWifiAdmin.CreateWifiInfo(homeWifiname, homeWifipaw, 3));
			Message msg = new Message();
			msg.what = 9;
			mHandler.sendMessage(msg);
			try {
				Thread.sleep(4000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			// The same intent object is reused on every run; putExtra overwrites the "flag" value
			// instead of adding another.
			intent.putExtra("flag", "cxljEDP");
			sendBroadcast(intent);
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(msgReceiver);
	}
}
