/*
 * Guides adding a device by scanning a QR code and routes each scanned text to the matching setup
 * screen. onCreate reads the token, builds a wait popup, reads the flag, type and mac extras,
 * registers a broadcast receiver and probes the camera. QRCodeScanMaster opens
 * MipcaActivityCapture, and onActivityResult inspects the returned text: request 1000 branches on
 * markers in the text to AddCameraLANActivity or AddWifiNextActivity, and request 2000 reads a
 * deviceSN from JSON and opens AddAndUpdateActivity. bindZigbeeMasterHttp posts a QR code to bind
 * a master and, on success, stores the returned master id as the current one. The receiver closes
 * this screen when the edit flow broadcasts its done flag.
 */
package com.example.homeiot.add_device;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.example.homeiot.GetAllDataOfHttp;
import com.example.homeiot.R;
import com.example.homeiot.global.GlobalConstants;
import com.example.homeiot.utils.PrefUtils;
import com.example.homeiot.utils.To;
import com.example.qr_codescan.MipcaActivityCapture;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 主机二维码添加设备引导界面
 *
 */
public class AddWifiQRCodeScan extends Activity {
	
	private TextView tv_up1,tv_up2,tv_down1,tv_down2;
	private ImageView iv_teach;	
	
	private View popupView;
	private PopupWindow mPopupWindow;
	
	private String token,flag,type,mac;	// flag是edit编辑跳过来的或者add跳转过来的，type类型
	private static final int SCANNIN_GREQUEST_CODE = 1;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set before setContentView so that the layout is drawn under a transparent status bar.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);// 将状态栏背景透明化
		setContentView(R.layout.activity_add_wifirqcode);
		token=PrefUtils.getString(getApplication(),"is_user_token","");	
		
		popupView=getLayoutInflater().inflate(R.layout.wait_dialog,null);//加载自定义的布局文件
		mPopupWindow=new PopupWindow(popupView,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT,true);
		
		
		/**
		 * 初始控件
		 */
		tv_up1=(TextView) findViewById(R.id.tv_up1);
		tv_up2=(TextView) findViewById(R.id.tv_up2);
		iv_teach=(ImageView) findViewById(R.id.iv_teach);
		tv_down1=(TextView) findViewById(R.id.tv_down1);
		tv_down2=(TextView) findViewById(R.id.tv_down2);
		
		Intent intent=getIntent();		
		flag=intent.getStringExtra("flag");
		type=intent.getStringExtra("type");
		mac=intent.getStringExtra("mac");
		
		
		msgReceiver = new MsgReceiver();//动态注册广播
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.example.communication.RECEIVER");
		registerReceiver(msgReceiver, intentFilter);
		
		// The probe opens the camera once and releases it; a failure only shows a toast, and the
		// scan button still works.
		if(!isCameraUseable()){
			To.tos(getApplicationContext(), "摄像头权限未开启，请到手机系统设置开启！");
		}
	}
	
	/**
	 * 点击二维码扫描设备，调用第三方二维码扫描功能
	 * @param view
	 */
	public void QRCodeScanMaster(View view){
		Intent intent=new Intent();
		intent.setClass(this, MipcaActivityCapture.class);
		// Type "34111" uses request code 2000 and its JSON payload; every other type, or none, uses
		// 1000.
		if("34111".equals(type)){
			startActivityForResult(intent,2000);
		}else{
			startActivityForResult(intent,1000);
		}
		
	}
	
	

	/**
	 * 二维码扫描结果
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only scanner results with code 1001 are handled, and any other result code is ignored.
		if (requestCode == 1000 && resultCode== 1001) {
			String urlStr = data.getStringExtra("result");
			To.tos2(getApplicationContext(), urlStr);
			
			// 按二维码内容区分设备类型
			if(urlStr.indexOf("XLT-")>-1){
				Intent intent=new Intent();
				intent.setClass(this,AddCameraLANActivity.class);
				intent.putExtra("flag", "add");
				intent.putExtra("wifipaw1", "");
				intent.putExtra("wifiname1", "");		
				// In this branch the whole scanned text is passed on as the device ID.
				intent.putExtra("ID", urlStr);
				startActivityForResult(intent,1000);
			}else if(urlStr.indexOf("ACT")>-1&&urlStr.indexOf("ID")>-1&&urlStr.indexOf("DT")>-1){		
				Intent intent=new Intent();
				intent.setClass(this,AddCameraLANActivity.class);
				intent.putExtra("flag", "add");
				intent.putExtra("wifipaw1", "");
				intent.putExtra("wifiname1", "");
				
				// The ID value starts five characters after the first "ID", which skips ID":" in
				// the text. For example, in "ID":"ABC123","DT" the index of "ID" gives a start of
				// 6 and the separator ","DT is found at 12, so substring(6,12) returns ABC123.
				int bb = urlStr.indexOf("ID") + 5;
				int cc = urlStr.indexOf("\",\"DT");
				// An end before the start, including -1 when ","DT is absent, would make substring
				// throw. This check rejects those cases as an invalid code.
				if(cc < bb){//not in that layout
					To.tos(getApplicationContext(), "无效二维码！"+urlStr);
					return;
				}
				intent.putExtra("ID", urlStr.substring(bb, cc));
				To.log("ID:"+urlStr.substring(bb, cc));
				startActivityForResult(intent,1000);
			}else if(urlStr.indexOf("20831")>-1){
				
				String macPre = "";
				String macSuf = "";
				int JudData = 0;
				int JudFirst = 0;
				
				// Only text longer than 10 characters is split into a five-character prefix and
				// the rest. For example, "20831AABBCCDDEEFF" gives the prefix "20831" and the MAC
				// "AABBCCDDEEFF". Shorter text leaves the prefix empty, so nothing is launched.
				if (urlStr.length() > 10) {
					macPre = urlStr.substring(0, 5);// 前五个数据，判断前缀
					macSuf = urlStr.substring(5);// 后面数据，MAC
				}
				To.tos2(getApplicationContext(), JudFirst + " " + JudData+ " " + macPre);
				To.tos2(getApplicationContext(), macSuf);
				// The next screen opens only when "20831" is the prefix itself, not merely
				// somewhere in the text.
				if(macPre.equals("20831")){
					Intent intent=new Intent(this,AddWifiNextActivity.class);
					intent.putExtra("flag","add");
					intent.putExtra("type",macPre);
					intent.putExtra("mac", macSuf);
					startActivity(intent);	
				}
			}else{
				To.tos(getApplicationContext(), "无效二维码！"+urlStr);
			}
		}else if(requestCode == 2000 && resultCode== 1001){
			String saomaStr = data.getStringExtra("result");
			
			To.log("扫码返回数据saomaStr:"+saomaStr);
			
			// The payload must contain the text "deviceSN"; otherwise a one-button error dialog is
			// shown and the user stays on this screen.
			if(saomaStr.indexOf("deviceSN")==-1){
				Intent intent=new Intent();
				intent.setClass(this,DialogOneBtnActivity.class);
				intent.putExtra("flag","");
				intent.putExtra("title", "扫码错误");
				intent.putExtra("content", "请扫码正确的二维码！");
				intent.putExtra("btn", "确定");
				startActivity(intent);	
			}else{				
				String sn="";
				// If the JSON fails to parse, sn stays empty, and the flow still continues with
				// the raw text in "params".
				try {
					JSONObject obj = new JSONObject(saomaStr);
					sn=obj.optString("deviceSN");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				Intent intent=new Intent();
				intent.putExtra("flag", "add");
				intent.putExtra("mac", sn);
				intent.putExtra("master_mac", "");
			    intent.putExtra("type", type);
			    intent.putExtra("params", saomaStr);
				intent.setClass(this, AddAndUpdateActivity.class);
				startActivity(intent);
				
				// Finishing after the launch means pressing back from AddAndUpdateActivity skips
				// this guide.
				this.finish();
				
			}
		}
	}
	
	
	/**
	 * zigbee绑定主机接口，请求方式为POST
	 * content-type=application/x-www-form-urlencoded
	 */
	public void bindZigbeeMasterHttp(String qrcode){
		// The popup is shown before the request and is dismissed on every response path, including
		// a JSON parse failure and a network failure.
		mPopupWindow.showAtLocation(this.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
		
		To.log("qrcode:"+qrcode);
		
		HttpUtils utils = new HttpUtils(); //创建xutils的请求对象
		RequestParams params = new RequestParams("UTF-8");
		params.addHeader("token", token);
		params.setContentType("application/x-www-form-urlencoded");
		try {
			// The body is a single form field "qrcode=<URL-encoded value>"; String.valueOf turns a
			// null code into the text "null".
			params.setBodyEntity(new StringEntity("qrcode="+URLEncoder.encode(String.valueOf(qrcode),"UTF-8"),"UTF-8"));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		utils.send(HttpRequest.HttpMethod.POST, GlobalConstants.URL_bindZigbeeMaseter, params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				To.log("result:"+result);
				try {
					JSONObject obj=new JSONObject(result);
					String code=obj.optString("code");
					String msg=obj.optString("msg");
					// optString returns "" when "code" is missing, so such a reply falls through
					// to the generic error toast.
					if(code.equals("200")){
						To.tos(getApplicationContext(), "添加主机成功！"+msg);
						
						String data=obj.optString("data");
						// The "data" field is parsed again as its own JSON object; if that parse
						// fails, the catch below dismisses the popup.
						JSONObject obj3=new JSONObject(data);
						String master_id=obj3.optString("master_id");
						obj3.optString("master_name");
						/**
						 * 设置默认主机id
						 */
						PrefUtils.setString(getApplicationContext(),"is_masterid_atpresent",master_id);
						
						GetAllDataOfHttp getAllData=new GetAllDataOfHttp(AddWifiQRCodeScan.this);
						// GetAllDataOfHttp reloads the data for the new master, tagged
						// "MAIN-CHANGE-MASTER".
						getAllData.changeMasterinitData(master_id,"","MAIN-CHANGE-MASTER");
						
						AddWifiQRCodeScan.this.finish();//跳转页面并关闭上一页面
						mPopupWindow.dismiss();
					}else if(code.equals("0")){
						To.tos(getApplicationContext(), "添加主机失败！"+msg);
						mPopupWindow.dismiss();
					}else{
						To.tos(getApplicationContext(), "添加主机错误！"+msg);
						mPopupWindow.dismiss();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					mPopupWindow.dismiss();
				}
			}
			@Override
			public void onFailure(HttpException error, String msg) {
				To.tos(getApplicationContext(),"添加主机网络失败");
				mPopupWindow.dismiss();
			}
		});
	}

	/**
	 * 广播状态
	 *
	 */
	
	private MsgReceiver msgReceiver;
	
	public class MsgReceiver extends BroadcastReceiver {  
        @Override  
        public void onReceive(Context context, Intent intent) {        	
            String flag = intent.getStringExtra ("flag");
            To.log("AddZigbeeQRCodeScan里的广播接收着："+flag);
            // Only this flag closes the guide; any other flag is just logged.
            if(flag.equals("EditDevice-MainHomeFragment-s")){
            	AddWifiQRCodeScan.this.finish();
            }
		}
	}
	
	/**
	 * The camera counts as usable only if it can be opened and its parameters read and written
	 * back; any exception, such as a denied permission or a camera that is already in use, gives
	 * false.
	 */
	public static boolean isCameraUseable() {
        boolean canUse = true;
        Camera mCamera = null;
        try {
            mCamera = Camera.open();
            Camera.Parameters mParameters = mCamera.getParameters();
            mCamera.setParameters(mParameters);
        } catch (Exception e) {
            canUse = false;
        }
        if (mCamera != null) {
            // Releasing the camera whenever it was opened lets the scanner activity open it later.
            mCamera.release();
        }
        return canUse;
    }
	
	public void back(View view){
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(msgReceiver);
	}
}
