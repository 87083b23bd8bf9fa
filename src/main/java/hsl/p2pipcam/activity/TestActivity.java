/*
 * Connects to a camera whose credentials are stored in the local device database, then hands off
 * to live viewing. onCreate registers a broadcast receiver that can close the screen and starts
 * BridgeService, subscribing to its device status. initView loads the JSON account and password
 * and starts a thread that creates and opens the native device. Statuses for the resulting handle
 * are posted to a main-thread handler, which shows the state and then opens DevicePlayActivity
 * when online or finishes on most failures. userid is static so other activities reuse the same
 * handle.
 */
package hsl.p2pipcam.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.chinamobile.iot.onenet.db.dao.DeviceDao;
import com.chinamobile.iot.onenet.db.domain.Device;
import com.example.homeiot.R;
import com.example.homeiot.utils.PrefUtils;
import com.example.homeiot.utils.To;

import hsl.p2pipcam.nativecaller.DeviceSDK;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TestActivity extends BaseActivity implements View.OnClickListener,
		DeviceStatusListener {
	/**
	 * Replaced by the account and pwd fields of the stored setting before mRunadd is started.
	 */
	String did="YOUR_DEVICE_ID",pwd="YOUR_DEVICE_PASSWORD";

	private String masterId; //主账号
	private String deviceId;
	private String flag;
	private DeviceDao deviceDao;
	private List<Device> devices;
	private String setting;
	private TextView statusItem;
	private EditText deviceIdItem;
	private Button playItem,connectItem;
	/**
	 * Set by mRunadd from createDevice; receiveDeviceStatus compares against it and
	 * CamRemoteVideoPlayActivity copies it.
	 */
	public static long userid = 0;
	private Thread mThread = null;
	private MsgReceiver msgReceiver;//广播接收
	Intent intentService;
	/** 云主机IP地址 */
	private String[] hosts = { "203.0.113.1", "203.0.113.2", "203.0.113.3" };



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.test_screen);
		To.log("TestActivity onCreate()");
		msgReceiver =new MsgReceiver();
		IntentFilter intentFilter=new IntentFilter();
		// Same action that CamRemoteVideoPlayActivity uses when building its intentServer Intent.
		intentFilter.addAction("com.example.communication.RECEIVER");//配对对应的广播
		//注册广播
		registerReceiver(msgReceiver,intentFilter);

		Intent intent=getIntent();

		flag = intent.getStringExtra("flag");
		deviceId = intent.getStringExtra("deviceId");
		//开启后台Bridge服务
		 intentService = new Intent(TestActivity.this, BridgeService.class);
		startService(intentService);
		BridgeService.setDeviceStatusListener(TestActivity.this);
		initView();
	}

	public class MsgReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String receiverName = intent.getStringExtra("flag");//获取伴随Intent传递过来的字符串内容
			To.log("TestActivity的广播接收着：" + receiverName);
			if (receiverName.equals("closeTestActivity")) {//来源标识
				TestActivity.this.finish();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode ,Intent data){
		super.onActivityResult(requestCode, resultCode, data);
		// Request 1000 answered with result 1001 closes this screen as well.
		if(requestCode == 1000 && resultCode==1001){
			To.log("注册界面意图回调 关闭TestActivity");
			finish();
		}
	}

	private void initView() {
		statusItem = (TextView) findViewById(R.id.status_item);

		masterId= PrefUtils.getString(getApplication(), "is_masterid_atpresent", "");

		deviceDao=new DeviceDao(this);
		devices= new ArrayList<Device>();
		// Looks up by the master account from preferences, a fixed code and the deviceId from the
		// Intent; only the first match is used.
		devices.addAll(deviceDao.findOfDeviceId(masterId,"27111",deviceId));

		if (devices.size()>0){
			//查找Device
			setting=devices.get(0).getIsOften();//账号配置
			To.log("setting:"+setting);
			JSONObject jsonObj = null;
			try {
				// An unparsable setting shows an error toast and finishes before any connection
				// starts.
				jsonObj=new JSONObject(setting);
			} catch (JSONException e) {
				e.printStackTrace();
				To.tos(getApplicationContext(),  "错误！");
				finish();
				return;
			}
			did=jsonObj.optString("account");
			pwd=jsonObj.optString("pwd");
			To.tos2(getApplicationContext(),  "did:"+did);
			//开启连接设备
			mThread = new Thread(mRunadd);
			mThread.start();
		}else {
			//提示错误
			To.tos(getApplicationContext(),  "错误！");
			finish();
		}

	}
	private Runnable mRunadd = new Runnable() {
		public void run() {
			try {
				// Waits 500 ms before networkDetect and createDevice.
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			DeviceSDK.networkDetect();
			userid = DeviceSDK.createDevice("admin", pwd, "203.0.113.1", 0, did, 1);

			To.log("userid:"+userid);
			//检测设备是否能连接
			if (userid > 0) {
				DeviceSDK.openDevice(userid);//打开设备   连接设备
			}

		}

		;
	};

    @Override
	public void onClick(View arg0) {

	}

	@Override
	public void receiveDeviceStatus(long nUserID, int nStatus) {
		// Ignores other handles; the status travels as arg1 with what 0 so the handler updates
		// views on the main thread.
		if (userid == nUserID) {
			handler.sendMessage(handler.obtainMessage(0, nStatus, 0));
		}
	}


	@Override
	protected void onDestroy() {

		super.onDestroy();
		unregisterReceiver(msgReceiver);
		To.log("TestActivity onDestroy()");
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Handles codes 0, 100, 101, 10, 9, 5, 11 and 1, ignoring others. Codes 0 and 5 leave
			// the screen open, every other handled code finishes it, 100 first launches
			// DevicePlayActivity with deviceId, and 11 also stops BridgeService.
			if (msg.what == 0) {
				//状态
				if (msg.arg1==0) {
					statusItem.setText("连接中...");
					To.log("--->连接中...");

				}else if(msg.arg1==100)//
				{
					statusItem.setText("在线");
					To.log("--->在线");
					//跳转视频
					Intent intent = new Intent(TestActivity.this, DevicePlayActivity.class);
					//通过Intent传递deviceId给DevicePlayActivity
					intent.putExtra("deviceId",deviceId );
					startActivity(intent);
					finish();
				}else if(msg.arg1==101){//连接错误
					statusItem.setText("连接错误");
					To.tos(getApplicationContext(),   "连接错误");
					finish();
				}else if(msg.arg1==10){//连接超时
					statusItem.setText("连接超时");
					To.tos(getApplicationContext(),   "连接超时");
					finish();

				}else if(msg.arg1==9){//不在线
					statusItem.setText("不在线");
					To.tos(getApplicationContext(),   "不在线");
					finish();

				}else if(msg.arg1==5){//无效ID
					statusItem.setText("无效ID");
					To.tos(getApplicationContext(),   "无效ID");

				}else if(msg.arg1==11){//断开
					statusItem.setText("断开");
					To.tos(getApplicationContext(),   "断开");
					finish();
					To.log("--->断开");
					stopService(intentService);

				}else if(msg.arg1==1){//用户名密码错误
					statusItem.setText("用户名密码错误");
					To.tos(getApplicationContext(),   "用户名密码错误");
					finish();
				}


			}
		}
	};



}
