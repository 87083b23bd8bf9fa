/*
 * Walks the user through adding a WiFi device. For most device types it shows setup hints and
 * hands off to EsptouchDemoActivity; for type 34001 it sets up a master unit itself. The master
 * path scans nearby SSIDs on a background thread and joins the master's access point. It then
 * sends the home WiFi name and key as one JSON line over TCP, rejoins the home network and binds
 * the master to the account over HTTP. Worker threads never touch views: they post numbered
 * messages to mHandler, which updates the screen and starts the next thread. Shared fields such as
 * i, peiziflag, addIntflag, nextFlag and sendTimeFlag carry state between the threads, the handler
 * and the button handlers.
 */
package com.example.homeiot.add_device;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.espressif.iot.esptouch.demo_activity.EsptouchDemoActivity;
import com.example.homeiot.GetAllDataOfHttp;
import com.example.homeiot.R;
import com.example.homeiot.addmain.wifi.WifiAdmin;
import com.example.homeiot.global.GlobalConstants;
import com.example.homeiot.utils.PrefUtils;
import com.example.homeiot.utils.To;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class AddWifiNextActivity extends Activity {
	private TextView tv_message1,tv_message2,tv_message3,tv_titlename,tv_msg;
	private Button exitBtn1;
	private ImageView ivRadar,iv_radar2;
	private WifiAdmin mWifiAdmin;
	private WifiAdmin mWifiAdmin2;
	private RotateAnimation animation;
	private List<ScanResult> list;
	private ScanResult mScanResult;
	private String ID,token,mac,type;
	private String flag;//wired有线添加wireless无线添加
	/**
	 * Shared by every worker thread for handler messages; a new Message is built before each send
	 * rather than reusing the previous one.
	 */
	Message msg1;
	private PopupWindow mPopupWindow;
	private View popupView;
	private MsgReceiver msgReceiver;
	private Thread mThread = null;
	/**
	 * Shared counter: the scanning loop in mRunnable0 and the picker loop in autoConnectWiFi both
	 * use it, and onDestroy sets it to 111 to tell the scanning thread to stop.
	 */
	int i = 0;
	private String deviceName = "";
	private String checkName = "";
	/**
	 * Carries the same action that MsgReceiver is registered for in onCreate, so the finish
	 * broadcast sent from nextOnClick also reaches this activity's own receiver.
	 */
	private Intent intent1 = new Intent("com.example.communication.RECEIVER");
	private int flagWifiSUM = 0;
	private String masterWifiname = null;
	/**
	 * Key used to join the master's access point; str() sends the same literal back to the master
	 * as ap_key.
	 */
	private String masterWifipaw = "12345678";
	private Thread mThreadwifi = null;
	private Thread mThreadwifi2 = null;
	private Thread mThreadtime = null;
	private Thread mThreadbindMaster = null;//当点击添加时立即新建线程执行
	private String wifiname = null;
	private String wifipaw = null;
	private String wifiname2 = null;
	private int nextFlag = 0;//下一步按钮的功能是否跳转系列，0代表下一步，1代表重试，2代表完成
	private String newMasterId = null;
	/**
	 * Set to 1 by connectServerWithTCPSocket once the socket opens; mRunnable4 polls it once a
	 * second and posts timeout 71 if it is still 0 on the tenth check.
	 */
	private int sendTimeFlag = 0;//用于控制发送数据时超时情况的标志
	private List<String> listWifi;
	private boolean peiziflag = false;//配置是否完成标志位，当正在配置或配置完成时值为true,当配置失败时为false
	/**
	 * Counts bind polling rounds in mRunnable3, which stops at 10; a value of 100 or more, set on
	 * bind success or in onDestroy, cancels pending binds and marks the loop as ended by success.
	 */
	int addIntflag=0;//wifi添加中循环添加host中用到的标志
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//透明状态栏 
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		setContentView(R.layout.activity_add_zigbeemaster2);
		tv_titlename = (TextView) findViewById(R.id.tv_titlename);
		tv_message1 = (TextView) findViewById(R.id.tv_message1);
		tv_message2 = (TextView) findViewById(R.id.tv_message2);
		tv_message3 = (TextView) findViewById(R.id.tv_message3);
		tv_msg = (TextView) findViewById(R.id.tv_msg);
		iv_radar2 = (ImageView) findViewById(R.id.iv_radar2);
		exitBtn1 =(Button) findViewById(R.id.exitBtn1);
		//动态注册广播接收器
		msgReceiver = new MsgReceiver();  
        IntentFilter intentFilter = new IntentFilter();  
         intentFilter.addAction("com.example.communication.RECEIVER");  
        registerReceiver(msgReceiver, intentFilter);
        
        popupView = getLayoutInflater().inflate(R.layout.wait_dialog, null);
		mPopupWindow = new PopupWindow(popupView, 
				ViewGroup.LayoutParams.MATCH_PARENT, 
				ViewGroup.LayoutParams.WRAP_CONTENT,
				true);
		
		// Sent as the token header of every bind request in bindZigbeeMasterHttp.
		token = PrefUtils.getString(getApplication(), "is_user_token", "");
		Intent intent1 = getIntent();
		flag = intent1.getStringExtra("flag");
		type = intent1.getStringExtra("type");
		// The type chooses the hint texts, the SSID fragment later searched for (checkName) and
		// the picture; only 34001 also gets the scanning animation, a hidden start button and the
		// home WiFi credentials.
		if(type.equals("20831")){
			mac = intent1.getStringExtra("mac");
			deviceName = "WiFi插座";
			checkName = "xqh-20831";
			tv_titlename.setText(deviceName);
			tv_message1.setText("1.插座上电");
			tv_message2.setText("2.长按插座按钮，直到指示灯闪烁");
			tv_message3.setText("手机需打开WIFI");
			iv_radar2.setBackgroundResource(R.drawable.iv_outle_wifi);
		}else if(type.equals("26211")){
			mac = intent1.getStringExtra("mac");
			deviceName = "WiFi窗帘";
			checkName = "xqh-26211";
			tv_titlename.setText(deviceName);
			tv_message1.setText("1.窗帘上电");
			tv_message2.setText("2.快速点击窗帘按钮5次，直到指示灯闪烁");
			tv_message3.setText("手机需打开WiFi");
			iv_radar2.setBackgroundResource(R.drawable.iv_crutain_wifi);
		}else if(type.equals("26311")){
			mac = intent1.getStringExtra("mac");
			deviceName = "WiFi万能遥控器";
			checkName = "xqh-26311";
			tv_titlename.setText(deviceName);
			tv_message1.setText("1.设备上电");
			tv_message2.setText("2.长按万能遥控器按钮直到指示灯闪烁");
			tv_message3.setText("手机需打开WiFi");
			iv_radar2.setBackgroundResource(R.drawable.ic_remote);
		}else if(type.equals("26411")){
			mac = intent1.getStringExtra("mac");
			deviceName = "WiFi温控器";
			checkName = "xqh-26411";
			tv_titlename.setText(deviceName);
			tv_message1.setText("1.设备上电");
			tv_message2.setText("2.长按温控器开关按钮直到左上角WiFi标志闪烁");
			tv_message3.setText("手机需打开WiFi");
			iv_radar2.setBackgroundResource(R.drawable.ic_add_wifi_temp);
		}else if(type.equals("34001")){
			mac = intent1.getStringExtra("mac");
			deviceName = "主机";
			checkName = "xqh-34001";
			tv_titlename.setText(deviceName);
			tv_message1.setText("1.主机通电，等待启动成功");
			tv_message2.setText("2.长按主机按钮，直到指示灯闪烁");
			// wiredAdd leaves wifiname and wifipaw null; any other flag reads them from the
			// intent, because str() and handler message 7 use them.
			if (flag.equals("wiredAdd")) {//有线
			} else if (flag.equals("wirelessAdd")) {//无线
				wifiname = intent1.getStringExtra("wifiname");
				wifipaw = intent1.getStringExtra("wifipaw");
			} else {
				wifiname = intent1.getStringExtra("wifiname");
				wifipaw = intent1.getStringExtra("wifipaw");
			}
			tv_message3.setText("确保手机已打开WIFI，GPS和地理位置权限！");
			exitBtn1.setText("开始配置");
			// The button stays hidden until mHandler message 0 reports that the master's SSID was
			// seen.
			exitBtn1.setVisibility(View.INVISIBLE);
			iv_radar2.setVisibility(View.GONE);
			intiAnimation();
		}
		mWifiAdmin = new WifiAdmin(this);//wifi基本信息
		listWifi = new ArrayList<String>();
		// Must run after mWifiAdmin and listWifi are created, since the scanning it may start uses
		// both.
		init();
	}
	/**
	 * Asks WifiAdmin to turn WiFi on if it is disabled. Only type 34001 starts the scanning
	 * thread; other types wait for the button, which opens EsptouchDemoActivity.
	 */
	public void init(){
		if(mWifiAdmin.checkState()==WifiManager.WIFI_STATE_DISABLED){
			To.tos(getApplicationContext(),"请打开WIFI！");
			mWifiAdmin.openWifi();
		}else{
			mWifiAdmin.checkState();
		}
		To.log("init()");
		if(type.equals("34001") ){
			To.log("type.equals34001)");
		mThread = new Thread(mRunnable0);
		mThread.start();
		}
	}
	//增加动画方法
	public void intiAnimation(){
		ivRadar = (ImageView) findViewById(R.id.iv_radar);
		ivRadar.setVisibility(View.VISIBLE);
		// 创建一个RotateAnimation对象，该对象主要用于让组件执行旋转动画，
		// 参数的含义分别是：
		// fromDegrees ：旋转的开始角度。
		// toDegrees：旋转的结束角度。
		// pivotXType：X轴旋转中心的取值类型，可以取ABSOLUTE、RELATIVE_TO_SELF、
		// RELATIVE_TO_PARENT三个值。
		// pivotXValue：X坐标的旋转中心值。
		// pivotYType：Y轴旋转中心的取值类型，可以取ABSOLUTE、RELATIVE_TO_SELF、
		// RELATIVE_TO_PARENT三个值。
		// pivotYValue：Y坐标的旋转中心值。
		animation = new RotateAnimation(0, +359,

				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		// 设置动画执行的重复次数。设置为-1时表示无限重复
		animation.setRepeatCount(-1);
		// 设置旋转一周的时间。
		animation.setDuration(2000);
		//设置动画变化的速度（线性变化、线性递增等等）
		LinearInterpolator linearInterpolator = new LinearInterpolator(); 
		animation.setInterpolator(linearInterpolator);
		//添加动画
		ivRadar.startAnimation(animation);

	}
	/**
	 * Runs on the main thread; each what value is one provisioning step: 0/1 scan hit or miss, 2
	 * joined the master AP, 3/4 join failures, 7 data sent, 71 send timeout, 8 bind polling gave
	 * up, 9 scan thread stopped after exit.
	 */
	Handler mHandler = new Handler(){
                
                @Override
                public void handleMessage(Message msg) {
                        super.handleMessage(msg);
						if(msg.what==0){//已经监测到主机
							To.tos(getApplicationContext(),"已检测到"+deviceName+"MAC:"+mac);
							exitBtn1.setText("开始配置");
							exitBtn1.setVisibility(View.VISIBLE);
							// Stops the rotation from intiAnimation; ivRadar is only set up for
							// type 34001, and only the 34001 scan posts message 0.
							ivRadar.clearAnimation();// 去除动画
							ivRadar.setVisibility(View.INVISIBLE);
							tv_message1.setText("");
							tv_message2.setText("");
							tv_message3.setText("");
							tv_msg.setText("已检测到主机，请点击开始配置");
						}else if(msg.what==1){//未监测到主机
							To.tos(getApplicationContext(),"正在查找"+deviceName);
						}else if(msg.what==2){//手机已连上主机的WiFi
							To.tos(getApplicationContext(), "已连接到主机");
							tv_msg.setText("已连接到主机,正在发送数据...\n请勿退出界面！");
							exitBtn1.setVisibility(View.INVISIBLE);
							// The TCP exchange blocks on the network, so it runs on its own thread
							// and reports back through messages 7 or 71.
							mThreadwifi2 = new Thread(mRunnable2);
							mThreadwifi2.start();
						}else if(msg.what==3){//密码错误
							
							To.tos(getApplicationContext(),wifiname+" 密码错误！");
							tv_msg.setText(wifiname+" 密码错误！");
							// Clearing peiziflag lets the back key and the start button act again
							// instead of only reopening the wait popup.
							peiziflag = false;
							mPopupWindow.dismiss();
							exitBtn1.setVisibility(View.VISIBLE);
						}else if(msg.what==4){//连上的不是主机WiFi
							To.tos(getApplicationContext(),"连接失败！请手动连接主机WiFi："+masterWifiname);
							tv_msg.setText("连接失败！请手动连接主机WiFi："+masterWifiname+" 后，再点击开始配置！");
							mPopupWindow.dismiss();
							peiziflag = false;
							exitBtn1.setVisibility(View.VISIBLE);
						}else if(msg.what==71){//发送超时
							To.tos(getApplicationContext(),"发送失败！请重新点击开始配置！");
							tv_msg.setText("发送失败！请重新点击开始配置！");
							mPopupWindow.dismiss();
							peiziflag = false;
							exitBtn1.setText("开始配置");
							exitBtn1.setVisibility(View.VISIBLE);
						}else if(msg.what==7){
							//发送成功
							tv_msg.setText("数据发送成功，等待主机注册...\n请勿退出界面！");
							
							// Rejoins the home network with the same credentials just sent to the
							// master, so the phone can reach the server for binding.
							mWifiAdmin.addNetwork(mWifiAdmin.CreateWifiInfo(wifiname, wifipaw, 3));//手机连上之前的WiFi
							
							// Wireless adds bind by polling the server in mRunnable3; wired adds
							// already sent their bind request from nextOnClick, so they go
							// straight to the done screen.
							if(flag.equals("wirelessAdd")){//如果是想要无线添加的
								addIntflag = 0;
								mThreadbindMaster = new Thread(mRunnable3);//当点击添加时立即新建线程执行
								mThreadbindMaster.start();
							}else{
								mPopupWindow.dismiss();
								peiziflag = false;
								To.tos(getApplicationContext(),"配置成功，等待主机连上网络！");
								// nextFlag 2 makes the next button tap run the finishing branch of
								// nextOnClick.
								nextFlag = 2;
								tv_message1.setText("配置成功");
								tv_message2.setText("如果主机长时间未连上WiFi");
								tv_message3.setText("请检查WiFi密码是否正确，再重新配置！");
								tv_msg.setText("");
								exitBtn1.setVisibility(View.VISIBLE);
								exitBtn1.setText("完成");
							}
						}else if(msg.what==8){
							To.log("run7");
							// nextFlag 1 turns the button into a manual bind retry; failures of
							// that retry are the only ones bindZigbeeMasterHttp reports.
							nextFlag = 1;//该变下一步按钮的功能
							exitBtn1.setVisibility(View.VISIBLE);
							exitBtn1.setText("重试");
							To.log("run8");
						}else if(msg.what==9){
							peiziflag = false;
							finish();//结束当前activity
						}
                }
                
        };
	//查找已搜索到的设备
	public Boolean  getAllNetWorkList(String wifiName) {
		// 开始扫描
		mWifiAdmin.startScan();
		// Returns on the first SSID that contains wifiName and posts 0, otherwise posts 1; it runs
		// on mRunnable0's thread, which is why it reports through mHandler instead of touching
		// views.
		list = mWifiAdmin.getWifiList();//得到wifi列表
		if (list != null) {
			for (int i = 0; i < list.size(); i++) {
				// 得到扫描结果
				mScanResult = list.get(i);
				if(mScanResult.SSID.indexOf(wifiName)!=-1){//说明找到了相应的wifi
					masterWifiname = mScanResult.SSID;//获取对应的设备wifi名称
					To.log("masterWifiname:"+masterWifiname);
					if(type.equals("34001")){
						// For the master, the MAC is the SSID from index 10 onward; for example, a
						// 16-character SSID yields its last 6 characters.
						mac = mScanResult.SSID.substring(10);
					}
					msg1 = new Message();
					msg1.what = 0;
					mHandler.sendMessage(msg1);
					return true;
				}
			}
		}
		msg1 = new Message();
		msg1.what = 1;
		mHandler.sendMessage(msg1);
		return false;
	}
	
	
	/**
	 * A three-state button driven by nextFlag: 0 starts configuration, 1 retries the bind, and any
	 * other value finishes.
	 */
	public void nextOnClick(View view){
		if(nextFlag==0){//nextFlag为0时，表示初始状态为下一步
			if(type.equals("34001")){
				// A wired add sends the bind request right away and then still goes on to the WiFi
				// configuration below.
				if(flag.equals("wiredAdd")){
					To.tos(getApplicationContext(), "开始绑定主机！");
					tv_msg.setText("正在绑定主机...");
					bindZigbeeMasterHttp(mac);
				}
				// While a configuration is running, a second tap only reopens the wait popup.
				if(peiziflag){
					To.tos(getApplicationContext(), "配置中请等待！");
					mPopupWindow.showAtLocation(AddWifiNextActivity.this.getWindow()
							.getDecorView(),Gravity.CENTER, 0, 0);
				}else{
					if(flag.equals("wirelessAdd")){
						To.tos(getApplicationContext(), "开始连接主机！");
						tv_msg.setText("正在连接主机WiFi...");
						mPopupWindow.showAtLocation(AddWifiNextActivity.this.getWindow()
								.getDecorView(),Gravity.CENTER, 0, 0);
						autoConnectWiFi("xqh-34001");
					}else{
						To.tos(getApplicationContext(), "开始配置WiFi！");
						tv_msg.setText("正在配置主机WiFi...");
						mPopupWindow.showAtLocation(AddWifiNextActivity.this.getWindow()
								.getDecorView(),Gravity.CENTER, 0, 0);
						autoConnectWiFi("xqh-34001");
					}
				}
			}else{
			// Non-master devices are set up by EsptouchDemoActivity; request code 2000 lets
			// onActivityResult close this screen when that activity returns 1001.
			Intent intent = new Intent();
			intent.setClass(getApplicationContext(),EsptouchDemoActivity.class);
			intent.putExtra("flag", flag);
			intent.putExtra("mac", mac);
			intent.putExtra("type", type);
			startActivityForResult(intent, 2000);
			}
		}else if(nextFlag==1){//nextFlag为1时，变为重试的功能
			bindZigbeeMasterHttp(mac);
		}else{
			// For the two default add flags, the finish step asks changeMasterinitData to switch
			// to newMasterId, which a successful bind stored, while the popup waits; other flags
			// broadcast finish and close at once.
			if(flag.equals("wiredAdd")||flag.equals("wirelessAdd")){//如果是从默认进来的添加，关闭就发送，执行完成后在关闭
				mPopupWindow.showAtLocation(AddWifiNextActivity.this.getWindow()
						.getDecorView(),Gravity.CENTER, 0, 0);
				GetAllDataOfHttp getAllDataOfHttp = new GetAllDataOfHttp(this);
				getAllDataOfHttp.changeMasterinitData(newMasterId,"","MAIN-CHANGE-MASTER");
			}else{
				intent1.putExtra("flag", "AddWifiNextActivity-finish");  
	            sendBroadcast(intent1);
				finish();
			}
		}
	}
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) { 
        super.onActivityResult(requestCode, resultCode, data); 
        // Code 1000 with result 1001 means the user picked a master SSID in AddMasterListActivity;
        // the code joins it and waits in mRunnable1, as the single-master case of autoConnectWiFi
        // does.
        if(requestCode == 1000 && resultCode == 1001){
        	mPopupWindow.showAtLocation(AddWifiNextActivity.this.getWindow()
    				.getDecorView(),Gravity.CENTER, 0, 0);
        	String wifiName = data.getStringExtra("data");
        	masterWifiname = wifiName;
        	if(type.equals("34001")){
        		// Same MAC derivation as in getAllNetWorkList: the characters from index 10
        		// onward.
        		mac = wifiName.substring(10);
        	}
        	//((wifi名,wifi密码，wifi类型加密方式)  
			mWifiAdmin.addNetwork(mWifiAdmin.CreateWifiInfo(wifiName, masterWifipaw, 3));
			mThreadwifi = new Thread(mRunnable1);
			mThreadwifi.start();
        }else if(requestCode == 2000 && resultCode == 1001){
        	Intent intent1 = new Intent();  
            setResult(1001,intent1);  
            finish();
        }
    } 
	//绑定ZIGBEE主机
	public void bindZigbeeMasterHttp(String mac){
		// Shows a popup, so it must be called on the main thread; mRunnable3 therefore posts its
		// calls through mHandler.
		mPopupWindow.showAtLocation(AddWifiNextActivity.this.getWindow()
				.getDecorView(),Gravity.CENTER, 0, 0);
		To.log("qrcode:"+mac);
		HttpUtils utils = new HttpUtils();
		RequestParams params = new RequestParams("UTF-8");
		params.addHeader("token", token);
		params.setContentType("application/x-www-form-urlencoded");
		try {
			// The body is form-encoded as qrcode=<mac>; if encoding fails, the request is still
			// sent without this body.
			params.setBodyEntity(new StringEntity("qrcode="+mac, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		utils.send(HttpRequest.HttpMethod.POST, GlobalConstants.URL_bindZigbeeMaseter, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess( ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				To.log("result:"+result);
				// Any server reply ends the configuring state, whatever its code.
				peiziflag = false;
				try {
					JSONObject jsonObj = new JSONObject(result);
					String code  =   jsonObj.optString("code");
					String msg  =   jsonObj.optString("msg");
					// On code 200, data holds the master's info; master_id is kept for the finish
					// step, and addIntflag 100 stops mRunnable3's polling after its current round.
					if(code.equals("200")){
						To.tos(getApplicationContext(),"添加主机成功！"+msg);
						String data  =   jsonObj.optString("data");
						JSONObject obj2 = new JSONObject(data);
						//得到主机的基本信息
						newMasterId  = obj2.optString("master_id");
						obj2.optString("master_name");
						mPopupWindow.dismiss();
						tv_msg.setText("配置成功");
						nextFlag = 2;
						addIntflag = 100;
						if(flag.equals("wiredAdd")){
						}else if(flag.equals("wirelessAdd")){
							tv_message1.setText("主机添加成功");
							tv_message2.setText("主机连接WiFi需等待一定时间，如长时间未连上");
							tv_message3.setText("请检查WiFi密码是否正确，再重新配置！");
							tv_msg.setText("");
						}
						exitBtn1.setVisibility(View.VISIBLE);
						exitBtn1.setText("完成");
					}else if(nextFlag==1){//重试：用户在等这次绑定
						mPopupWindow.dismiss();
						To.tos(getApplicationContext(),"添加主机失败！"+msg);
					}else if(code.equals("0")){
					}
				} catch (JSONException e) {
					if(nextFlag==1){
						mPopupWindow.dismiss();
						To.tos(getApplicationContext(),"添加主机失败！");
					}
				}
			}
			@Override
			public void onFailure(HttpException error, String msg) {
				if(nextFlag==1){
					mPopupWindow.dismiss();
					To.tos(getApplicationContext(),"添加主机网络失败");
				}
			}
		});
	}
	/**
	 * With exactly one matching SSID, the code joins it directly using masterWifipaw and type 3,
	 * then checks the result in mRunnable1. With several, the user picks one, and the answer
	 * arrives in onActivityResult with code 1000. With none, the hints are restored.
	 */
	public  void autoConnectWiFi(String lijieWifiName) {
		if(getAllNetWorkList2(lijieWifiName)){
			if(listWifi.size()==1){
				//((wifi名,wifi密码，wifi类型加密方式)
				mWifiAdmin.addNetwork(mWifiAdmin.CreateWifiInfo(listWifi.get(0), masterWifipaw, 3));
				mThreadwifi = new Thread(mRunnable1);
				mThreadwifi.start();
			}else{
				//跳转到选择主机的WIFI界面，用于用户选择主机wifi配置wifi
				To.tos(getApplicationContext(), "请选择要配置的主机！");
				tv_msg.setText("请选择要配置的主机！");
				ArrayList<String> stringList = new ArrayList<String>();
				// Uses the shared field i as its loop counter.
				for(i = 0;i<listWifi.size();i++){
					stringList.add(listWifi.get(i));
				}
				Intent intent = new Intent();
		        intent.setClass(getApplicationContext(),AddMasterListActivity.class);
		        intent.putExtra("flag", "");
				intent.putStringArrayListExtra("data", stringList);
		        startActivityForResult(intent, 1000);
		        mPopupWindow.dismiss();
			}
		}else{
			To.tos(getApplicationContext(), "未发现主机！请重新操作！");
			tv_message1.setText("主机正常通电");
			tv_message2.setText("长按主机按钮，直到指示灯闪烁");
			tv_message3.setText("手机需打开WIFI");
			tv_msg.setText("未发现主机！请重新操作！");
			ivRadar.setVisibility(View.VISIBLE);
			mPopupWindow.dismiss();
		}
	}
	//查找已搜索到的主机
	public  boolean  getAllNetWorkList2(String wifiname) {
		//开始扫描
		mWifiAdmin.startScan();
		// Unlike getAllNetWorkList, collects every matching SSID into listWifi, which is cleared
		// first, and posts nothing; a null scan list counts as none found.
		list = mWifiAdmin.getWifiList();//得到wifi列表
		listWifi.clear();//清空wifi列表
		if (list != null) {
			for (int i = 0; i < list.size(); i++) {
				//得到扫描结果
				mScanResult = list.get(i);
				if(mScanResult.SSID.indexOf(wifiname)!=-1){//说明找到了相应的wifi
					listWifi.add(mScanResult.SSID);
					To.log("mScanResult.SSID:"+mScanResult.SSID);
				}
			}
			if(listWifi.size()>0){
				return true;
			}else{
				return false;
			}
		}else{
			return false;
		}
	}
	private Runnable mRunnable0 = new Runnable() {// 检测周围环境，是否有主机能配置
		@Override
		public void run() {
			// Makes up to 100 checks 4 s apart, about 400 s in all. A hit sets i to 100; the loop
			// increment then makes it 101 and the loop ends. onDestroy sets i to 111 during a
			// sleep, so the next check posts 9 and breaks.
			for (i = 0; i < 100; i++) {// 最多检测100次，每次间隔4秒
				To.log("i:"+i);
				try {
					Thread.sleep(4000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				if(i==100){
				}else if(i==111){//当界面退出时令，检测线程立即关闭
					msg1 = new Message();
					msg1.what = 9;
					mHandler.sendMessage(msg1);
					break;
				}else{
					if(getAllNetWorkList(checkName)){
						i = 100;
					}
				}
			}
		}
	};
	
	private Runnable mRunnable1 = new Runnable() {//等待手机连接到主机的WiFi的代码块
		@Override
		public void run() {
			// peiziflag stays true for the whole configuration, so back and start taps only show
			// the popup; handler failures or send errors clear it.
			peiziflag = true;
			try {
				// The 5 s and 1 s waits give the phone time to join the network requested before
				// this thread started; the SSID is read only afterwards.
				Thread.sleep(5000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			//wifi信息
			mWifiAdmin2 = new WifiAdmin(AddWifiNextActivity.this);
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			//判断wifi是否开启
			if (mWifiAdmin2.checkState() !=WifiManager.WIFI_STATE_DISABLED && mWifiAdmin2.checkState() !=WifiManager.WIFI_STATE_ENABLING) {
				// Drops the first and last characters, so a quoted "abc" becomes abc. An unknown
				// SSID is treated as a failed join and reported as a wrong password (3); any other
				// non-master network gives 4.
				wifiname2 = mWifiAdmin2.getSSID().substring(1, mWifiAdmin2.getSSID().length()-1);
				if(wifiname2.equals("unknown ssid")){
					msg1 = new Message();
					msg1.what = 3;
					mHandler.sendMessage(msg1);
				}else if(wifiname2.equals(masterWifiname)){
					//密码正确，连接成功
					msg1 = new Message();
					msg1.what = 2;
					mHandler.sendMessage(msg1);
				}else{
					//进来了，但连错了
					msg1 = new Message();
					msg1.what = 4;
					mHandler.sendMessage(msg1);	
				}
			}
		}
	};
	
	private Runnable mRunnable2 = new Runnable() {//发送wifi账号密码给主机
		@Override
		public void run() {
			connectServerWithTCPSocket();
		}
	};
	private Runnable mRunnable3 = new Runnable() {//在wifi添加中点击完成后，通过服务器查询主机
		@Override
		public void run() {
			To.log("run1");
			// Runs up to 10 rounds; each waits 10 s and then binds on the main thread, about 100 s
			// in all. If round 3 succeeds, addIntflag becomes 100, the increment makes it 101, and
			// the check below skips message 8. Ten failed rounds leave it at 10, and message 8 is
			// posted.
			while(addIntflag < 10){
				try {
					Thread.sleep(10000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				To.log("run2");
				mHandler.post(new Runnable() {//绑定请求及等待弹窗在主线程执行
					@Override
					public void run() {
						// Checked again on the main thread, because a bind success or onDestroy
						// may have set 100 after this Runnable was posted.
						if(addIntflag<100){//未绑定成功且未退出界面
							bindZigbeeMasterHttp(mac);
						}
					}
				});
				To.log("run3");
				addIntflag++;
			}
			To.log("run4");
			if(addIntflag>90){
				To.log("run5");
			}else{
				To.log("run6");
				msg1 = new Message();
				msg1.what = 8;
				mHandler.sendMessage(msg1);
			}
		}
	};
	private Runnable mRunnable4 = new Runnable() {//开始连接主机开始计时，分清是发送过程时间过长还是发送过程中其他状态变化
		@Override
		public void run() {
			// Watchdog started by connectServerWithTCPSocket. It checks once a second; if the
			// socket has opened, it resets the flag and stops. At i = 9, about 10 s in, it posts
			// 71.
			for(int i=0;i<10;i++){
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				To.log("开始延时10秒："+i);
				if(sendTimeFlag==1){
					sendTimeFlag = 0;
					break;
				}else{
					if(i>8){
						msg1 = new Message();
						msg1.what = 71;
						mHandler.sendMessage(msg1);
						break;
					}
				}
			}
		}
	};
	 protected void connectServerWithTCPSocket() {
		 	// The watchdog starts before connecting, so a connect that hangs is reported as a send
		 	// timeout.
		 	sendTimeFlag = 0;
		 	mThreadtime = new Thread(mRunnable4);
			mThreadtime.start();
			To.log("开始延时10秒，处理可能失败情况！");
	        // 建立连接
	        try {
	        	To.log("Socket：192.168.100.1 8900"); 
	        	Socket socket = new Socket(System.getProperty("homeiot.gateway", "192.168.100.1"),Integer.getInteger("homeiot.gateway.port", 8900));
	            // 输出流   发送数据
	        	PrintWriter out = new PrintWriter(new BufferedWriter(
						new OutputStreamWriter(socket.getOutputStream())), true);
	            // 发送
	    		sendTimeFlag =1;
				// Success (7) is posted as soon as the socket is open, before the JSON line is
				// written; the handler then starts rejoining home WiFi.
				msg1 = new Message();
				msg1.what = 7;
				mHandler.sendMessage(msg1);
	            // 发送的内容
	        	To.log("发送数据给主机："+masterWifiname);
	            To.log("发送成功，取消延时");
	            // println on an autoflushing PrintWriter sends str() as one newline-terminated
	            // line.
	            out.println(str());
	            
	         // 输入流   接收数据，阻塞
	            BufferedReader br = new BufferedReader(new InputStreamReader(socket.getInputStream()));
	            // Blocks until the master answers with one line; the reply's content is not used.
	            br.readLine();
	        } catch (UnknownHostException e) {
	            e.printStackTrace();
	    		// Connect or I/O errors only clear peiziflag; if the socket never opened, the
	    		// watchdog posts 71.
	    		peiziflag = false;
	        } catch (IOException e) {
	            e.printStackTrace();
	    		peiziflag = false;
	        }
	    }
	 public String str(){
		 // Builds the repeater config: sta_* is the home network the master should join (wifiname,
		 // wifipaw), and ap_* keeps the master's own access point under masterWifiname with key
		 // 12345678, both using psk2. A failed put leaves the keys added before it.
		 JSONObject jsonObject = new JSONObject();
		 try {
			jsonObject.put("cmd", "config");
			jsonObject.put("mode", "repeater");
			jsonObject.put("sta_ssid", wifiname);
			jsonObject.put("sta_key", wifipaw);
			jsonObject.put("sta_encryption", "psk2");
			jsonObject.put("ap_ssid", masterWifiname);
			jsonObject.put("ap_key", "12345678");
			jsonObject.put("ap_encryption", "psk2");
		 } catch (JSONException e) {
			e.printStackTrace();
		 }
		 String str = jsonObject.toString();
		 return str;
	 }
	 
	@Override
    protected void onRestart() {
        super.onRestart();
        if(type.equals("34001")){
        }
    }
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the scanning thread (i = 111), cancels bind polling (addIntflag = 100) and
		// unregisters the receiver registered in onCreate.
		i = 111;
		addIntflag = 100;//停止绑定重试
		unregisterReceiver(msgReceiver);
	}
	//返回按钮点击事件
	public void back(View view){
		// Same rule as the hardware back key: while configuring, only reopen the wait popup.
		if(peiziflag){
			To.tos(getApplicationContext(), "配置中请等待！");
			mPopupWindow.showAtLocation(AddWifiNextActivity.this.getWindow()
					.getDecorView(),Gravity.CENTER, 0, 0);
		}else{
			finish();
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returns false for every key, including back.
		if (keyCode == KeyEvent.KEYCODE_BACK) {// 如果触发的是返回键
			if(peiziflag){
				To.tos(getApplicationContext(), "配置中请等待！");
				mPopupWindow.showAtLocation(AddWifiNextActivity.this.getWindow()
						.getDecorView(),Gravity.CENTER, 0, 0);
			}else{
				To.tos(getApplicationContext(), "取消配置！");
				mPopupWindow.dismiss();
				finish();
			}
		}
		return false;
	}
	public class MsgReceiver extends BroadcastReceiver{  
        @Override  
        public void onReceive(Context context, Intent intent) {  
        	// Each of the three matched flags has an empty branch, so a received broadcast only
        	// logs its flag.
        	String flag = intent.getStringExtra("flag");
			To.log("AddZigbeeSwitchThreeKeyActivity里的广播接收着："+flag);
			if(flag.equals("EditDevice-MainHomeFragment-s")){
			}else if(flag.equals("EditDevice-MainHomeFragment-f")){
			}else if(flag.equals("AddWifiNextActivity-finish")){
			}
        }  
          
    } 
}
