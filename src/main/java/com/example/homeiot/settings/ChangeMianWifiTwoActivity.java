/*
 * Moves a device's own Wi-Fi (the "host") onto the user's home network. onCreate reads the home
 * and host credentials, then a background thread drops the current Wi-Fi, waits, and scans for the
 * host SSID. Each step posts a numbered message to mHandler, whose handler drives the next step:
 * message 0 joins the host network, message 2 opens a TCP socket and sends the JSON from str().
 * The threads and the handler share mWifiAdmin, flag1 and the msg1 field. Message 1 shows a
 * button, and loginonenet repeats the scan.
 */
package com.example.homeiot.settings;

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
import com.example.homeiot.addmain.wifi.WifiAdmin;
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
import java.io.PrintStream;
import java.io.PrintWriter;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangeMianWifiTwoActivity extends Activity {
	private Button bt_search;
	private List<ScanResult> list,list2;
	private ScanResult mScanResult,mScanResult2;
	private WifiAdmin mWifiAdmin,mWifiAdmin2;
	private Thread mThreadwifi=null;
	private Thread mThreadwifi2=null;
	/**
	 * Text dump of every scan result, rebuilt on each call to getAllNetWorkList.
	 */
	private StringBuffer sb=new StringBuffer();
	/**
	 * Set to 1 once the host SSID shows up in a scan. Nothing here sets it back to 0, so after one
	 * sighting, later scans also post message 0.
	 */
	private int flag1=0;
	private String homeWifiname="";//输入的家用WiFi名字
	private String homeWifipaw="";//输入的家用WiFi密码
	private String outWifiname="";//主机WiFi名字
	private String outWifipaw="";//主机WiFi密码
	private TextView findding;
	private RotateAnimation animation;
	private ImageView ivRadar;
	private String userId;
	
	static BufferedReader mBufferedReaderServer=null;
	static PrintWriter mPrintWriterServer=null;
    static BufferedReader mBufferedReaderClient=null;
    static PrintWriter mPrintWriterClient=null;
    private PrintStream output;
	private Thread mThreadClient=null;
	private Thread mThreadServer=null;
	private Socket mSocketServer=null;
	private Socket mSocketClient=null;
	
	private String recvMessageClient="";
	private String recvMessageServer ="";

	 
	private String paichaIP="192.168.4.1";
	private String paichaPort="8080";
	private MsgReceiver msgReceiver;
	private Intent intent=new Intent("com.example.communication.RECEIVER2");
	
	/**
	 * Built in onCreate as query-style text, for example "SSID=Home&PSW=pw&USERID=42"; here it is
	 * only shown in a toast.
	 */
	private String configMessage="";
	
	
	private Context mContext;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		setContentView(R.layout.wifi_two);
		mContext=this;
		
		findding=(TextView) findViewById(R.id.tv_findding);
		bt_search=(Button) findViewById(R.id.bt_search);
	
		
        // This local intent hides the intent field of the same name.
        Intent intent = this.getIntent();
        homeWifiname=intent.getStringExtra("wifiname1");;
        homeWifipaw=intent.getStringExtra("wifipaw1");
        outWifiname=intent.getStringExtra("masterWifiname");
        // getStringExtra returns null for a missing key, and beginConfi calls outWifipaw.equals,
        // so the caller must supply masterWifipaw.
        outWifipaw=intent.getStringExtra("masterWifipaw");
        To.log("homeWifiname:"+homeWifiname+" outWifiname:"+outWifiname);
        
        // An empty string when no user id has been saved.
        userId=PrefUtils.getString(getApplicationContext(), "is_userid", "");
        configMessage="SSID="+homeWifiname+"&"+"PSW="+homeWifipaw+"&"+"USERID="+userId;//创建配置信息
        To.tos2(getApplicationContext(), "configMessage:"+configMessage);
        
        mWifiAdmin=new WifiAdmin(this);
        // The scan sleeps, so it runs on its own thread instead of the UI thread.
        mThreadwifi=new Thread(mRunnable);
        mThreadwifi.start();
   
        msgReceiver = new MsgReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.example.communication.RECEIVER");
        // Paired with unregisterReceiver in onDestroy.
        registerReceiver(msgReceiver, intentFilter);
        
        intiAnimation();
	}
	//雷达效果
	 public void intiAnimation() {
			ivRadar = (ImageView) findViewById(R.id.iv_radar);
			// The image turns from 0 to 359 degrees around its own centre (pivot 0.5, 0.5) once
			// every 2000 ms, repeating without end, at constant speed.
			animation = new RotateAnimation(0, 359, Animation.RELATIVE_TO_SELF, 0.5f,
					Animation.RELATIVE_TO_SELF, 0.5f);
			animation.setRepeatCount(Animation.INFINITE);
			animation.setDuration(2000);
			LinearInterpolator interpolator = new LinearInterpolator();
			animation.setInterpolator(interpolator);
			ivRadar.startAnimation(animation);
		}
	
	private Runnable mRunnable=new Runnable() {
        @Override
        public void run() {
                // Drops the current network first. The 2000 ms pause separates the disconnect from
                // the scan.
                mWifiAdmin.disConnectionWifi(mWifiAdmin.getNetWordId());
            try {
                    Thread.sleep(2000);
            } catch (InterruptedException e) {
                    e.printStackTrace();
            }
           getAllNetWorkList(outWifiname);        
        }
	};
	/**
	 * Compares each result's SSID exactly (case-sensitive) with wifiname, then posts 0 if it was
	 * found and 1 if not. If getWifiList returns null, no message is posted and the screen keeps
	 * its text. It is called from the scan thread and, through loginonenet, from the UI thread.
	 */
	public void getAllNetWorkList(String wifiname) {
		// sb starts non-null, so every call gets a fresh buffer.
		if(sb!=null)
		 sb=new StringBuffer();
		 mWifiAdmin.startScan();
		 list=mWifiAdmin.getWifiList();
		 if(list!=null)
		 {
		 	for(int i=0;i<list.size();i++)
			 {
				 mScanResult=list.get(i);
				 sb=sb.append(mScanResult.BSSID+"  ")
				 .append(mScanResult.SSID+" SSID  ")
				 .append(mScanResult.capabilities+"   ")
				 .append(mScanResult.frequency+"   ")
				 .append(mScanResult.level+"    ")
				 .append(mScanResult.toString()+"\n\n");
				 // A null wifiname never matches, because equals(null) is false.
				 if(mScanResult.SSID.equals(wifiname))
				 {
					 flag1=1;
				 }
			 }
		 	if(flag1!=1)
		 	{
		 		msg1=new Message();
		 		msg1.what=1;
		 		mHandler.sendMessage(msg1);
		 	}
		 	else
		 	{
		 		msg1=new Message();
		 		msg1.what=0;
		 		mHandler.sendMessage(msg1);
		 	}
		 }
		
	}
	/**
	 * Runs on the UI thread from message 0. The empty-password case passes type 1 and any other
	 * passes 3. The wait for the join is handed to mRunConfi, so the UI is not blocked.
	 */
	public void beginConfi()
	{
		//connet to the configure device
        if (outWifipaw.equals("")) {
        	To.log("无密码 1");
			mWifiAdmin.addNetwork(mWifiAdmin.CreateWifiInfo(outWifiname,outWifipaw,1));
		} else {
			To.log("有密码 3");
			mWifiAdmin.addNetwork(mWifiAdmin.CreateWifiInfo(outWifiname,outWifipaw,3));
		}

        mThreadwifi2=new Thread(mRunConfi);
        mThreadwifi2.start();   
       
	}
	private Runnable mRunConfi=new Runnable() {
	        public void run() {
                try {
					Thread.sleep(6000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
                mWifiAdmin2=new WifiAdmin(ChangeMianWifiTwoActivity.this);
                if(mWifiAdmin2.intToIp(mWifiAdmin2.getIpAddress()).equals("0.0.0.0"))
                {
                	msg1=new Message();
                	msg1.what=3;
                	mHandler.sendMessage(msg1);              	
                }
                else {
                	msg1=new Message();
                	msg1.what=2;
                	mHandler.sendMessage(msg1);
				}
        }
	};
	
	 /**
	  * One field is shared by every thread. Each sender assigns a new Message right before
	  * sending, so an earlier message is never changed after it is queued.
	  */
	 Message msg1;
  	 /**
  	  * Created without a Looper while the activity is built, so it binds to the main thread and
  	  * handleMessage may touch views. Codes 5, 6 and 8 change nothing.
  	  */
  	 Handler mHandler=new Handler() {
		@Override
		public void handleMessage(Message msg){
		        super.handleMessage(msg);
		   
		        if(msg.what==0)
		        {
		        	findding.setText(outWifiname+"网络存在,开始连接主机WiFi");
		        	beginConfi();
		        }
		    
		        else if(msg.what==1)
		        {	
		        	bt_search.setVisibility(View.VISIBLE);
		            findding.setText(outWifiname+"主机wifi网络不存在！请长按主机按键5秒，闪红灯后，进入配置模式");
		        }
		        else if(msg.what==2)
		        {
		            findding.setText(outWifiname+"主机WiFi连接成功，开始建立tcp连接");
		            // Socket work needs its own thread, because Android refuses network I/O on the
		            // main thread.
		            mThreadClient=new Thread(mRunnable3);
					mThreadClient.start();
		        }
		        else if(msg.what==3)
		        {
		            findding.setText(outWifiname+"主机WiFi连接失败！请重试！");
		            
		        }
		        else if(msg.what==5)
		        {
		        }
		        else if(msg.what==6)
		        {
		        	
		        }
		        else if(msg.what==7)
		        {
		        	findding.setText("连接主机发送配置信息完毕！请打开热点wifi！ 等待主机连上热点wifi");
		        }
		        else if(msg.what==8)
		        {
		        	
		        }
	    }
    };
    /**
     * Takes a View, so it is suited to a click handler. It scans right away on the calling thread,
     * without the disconnect and pause that mRunnable does.
     */
    public void loginonenet(View v)
    {
    	findding.setText("搜索主机wifi...");
		bt_search.setVisibility(View.INVISIBLE);
    	getAllNetWorkList(outWifiname);
    }
  //<----------------------------------------同主机通信-------------------------------------------------->    
    //通过tcp连接给主机发送配置信息
    protected void connectServerWithTCPSocket() {
		try {
		    To.log("Socket："+"192.168.100.1"+" "+8900);
		    Socket socket=new Socket(System.getProperty("homeiot.gateway.lan", "192.168.1.204"),Integer.getInteger("homeiot.gateway.port", 8900));             //连接服务器
		   // Autoflush is on, so println sends the JSON at once.
		   PrintWriter out = new PrintWriter(new BufferedWriter(
	                new OutputStreamWriter(socket.getOutputStream())),true);
             To.log("发送数据给主机");
             out.println(str());
            BufferedReader br=new BufferedReader(new InputStreamReader(socket.getInputStream()));
            // Blocks until the device answers with one line. If the stream closes first, msg is
            // null and the toast shows "null".
            final String msg=br.readLine();
	         
	        // A toast has to be shown from the UI thread.
	        runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					 To.tos(getApplicationContext(), ""+msg);		
				}
			});
         
		} catch (UnknownHostException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
	}
   
    
    private Runnable mRunnable3=new Runnable() {
		@Override
		public void run() {
			try {
				// Waits 3000 ms after the address check before opening the socket.
				Thread.sleep(3000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			connectServerWithTCPSocket();
		}
	};
	//构造发送信息字符串
	public String str()
    {
    	// Produces one JSON line, for example
    	// {"cmd":"config","mode":"repeater","sta_ssid":"Home","sta_key":"pw",…}. With org.json,
    	// putting a null value removes the key, so missing home credentials drop sta_ssid or
    	// sta_key.
    	JSONObject jsonObject=new JSONObject();
    	try {
			jsonObject.put("cmd", "config");
			jsonObject.put("mode", "repeater");
			jsonObject.put("sta_ssid", homeWifiname);
			jsonObject.put("sta_key", homeWifipaw);
			jsonObject.put("sta_encryption", "psk2");
			jsonObject.put("ap_ssid", outWifiname);
			jsonObject.put("ap_key", "");
			jsonObject.put("ap_encryption", "none");
		} catch (JSONException e) {
			e.printStackTrace();
		}
    	String data = jsonObject.toString();
    	return data;
    }
	
	
	
	//通过http传送信息给主机
	public void sendMasterMessageHttp()
	{
		HttpUtils http=new HttpUtils();
		RequestParams params=new RequestParams();

		params.addQueryStringParameter("SSID",homeWifiname);
		params.addQueryStringParameter("PSW",homeWifipaw);
		http.send(HttpRequest.HttpMethod.GET, "http://192.168.100.1:8900",params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result=responseInfo.result;
				To.tos2(getApplicationContext(), "result:"+result);
			
				JSONObject dataObj=null;
				try {
					dataObj = new JSONObject(result);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			    // a reply that is not JSON falls through to the error branch
			    String code=dataObj==null?"":dataObj.optString("code");
			    
				// "0000" leads to message 7. "1002" and any other code lead to message 6, which
				// the handler ignores.
				if(code.equals("0000"))
				{
					To.tos(getApplicationContext(), "成功");
					msg1=new Message();
                	msg1.what=7;
                	mHandler.sendMessage(msg1);					
				}
				else if (code.equals("1002")) 
				{
					To.tos(getApplicationContext(), "失败");
					msg1=new Message();
                	msg1.what=6;
                	mHandler.sendMessage(msg1);					
				}
				else 
				{
					To.tos(getApplicationContext(), "获取错误！");
					msg1=new Message();
                	msg1.what=6;
                	mHandler.sendMessage(msg1);
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				To.tos(getApplicationContext(), "获取网络失败");
				msg1=new Message();
            	msg1.what=6;
            	mHandler.sendMessage(msg1);
			}
		});
	}
	public class MsgReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) { 
		   // The sender must include the "flag" extra, because flag.equals runs on it.
		   String flag = intent.getStringExtra("flag");
		   To.tos2(ChangeMianWifiTwoActivity.this, "AddMianWifiTwoActivity里的广播接收着："+flag);
		   if (flag.equals("800")) 
		   {
			
		   }
		   else
		   {
			   
		   }
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Undoes the registerReceiver call in onCreate.
		unregisterReceiver(msgReceiver);
	}
 }
