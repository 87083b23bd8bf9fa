/*
 * Drives an infrared fan from a screen of buttons, where each button finds the stored infrared
 * code for one key and either sends it to the hub over HTTP or returns it to the calling screen as
 * a scene step. onCreate reads the intent extras and saved preferences and picks which master id
 * to address. initdata then loads the device row and the RF device's JSON code, from which zip and
 * rc_command are taken. Each click handler sets stateName, gets the key's src through getSrc and
 * passes it to sendIn. sendIn and sendCMD share intflagtxz and tempData, so a press made while a
 * request is pending is held until a reply arrives.
 */
package com.example.homeiot.control;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.chinamobile.iot.onenet.db.dao.DeviceDao;
import com.chinamobile.iot.onenet.db.dao.RFDeviceDao;
import com.chinamobile.iot.onenet.db.domain.Device;
import com.chinamobile.iot.onenet.db.domain.RFDevice;
import com.example.homeiot.R;
import com.example.homeiot.global.GlobalConstants;
import com.example.homeiot.utils.PrefUtils;
import com.example.homeiot.utils.To;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class ControlFan1 extends Activity{
	private Vibrator vibrator;
	TextView tv_sure_scene_message;
	Button bt_sure_scene;
	/**
	 * Vibration pattern of 200 ms off then 100 ms on, played once because sendIn passes -1 as the
	 * repeat index.
	 */
	long[] pattern = { 200, 100};
	private TextView tv_titlename;
	private RFDeviceDao rfDeviceDao;
	private DeviceDao deviceDao;
	private String flag;
	private String MasterIdAtPresent;
	private String userAuthority;
	private String deviceName;
	private JSONObject resultObj =null;
	private JSONObject rc_commandObj =null;
	private JSONObject deviceStateObj =null;
	private String masterId;
	private String type;
	private String devid;
	private String deviceId;
	private String rfdeviceid;
	/**
	 * Label for the last pressed key, padded with spaces; it is returned as the "on-off" extra in
	 * scene mode.
	 */
	private String stateName="             ";
	String tempMasterId;
	private String airCode;
	/**
	 * Stays "1" only when no RF device row is found; once a row is found, a code without a "zip"
	 * key sets it to "".
	 */
	private String zip="1";
	private String token;
	/**
	 * 1 while a sendCMD request is pending and 0 otherwise; sendIn reads it to choose between
	 * sending now and queuing.
	 */
	private int intflagtxz=0;
	private String cmd_uuid;
	/**
	 * Holds at most one waiting command, and a later press overwrites it; "" means nothing is
	 * queued.
	 */
	private String tempData="";
	private List<RFDevice> rfDevices;
	private List<Device> devices;
	private String onenetMasterIdAtPresent;
	private Thread mThread=null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		setContentView(R.layout.activity_control_infrared_fan);
		tv_titlename=(TextView) findViewById(R.id.tv_titlename);
		tv_sure_scene_message=(TextView) findViewById(R.id.tv_sure_scene_message);
		bt_sure_scene=(Button) findViewById(R.id.bt_sure_scene);
		vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		Intent intent = getIntent();
		flag = intent.getStringExtra("flag");
		deviceId = intent.getStringExtra("deviceId");
		type = intent.getStringExtra("deviceType");
		masterId=PrefUtils.getString(getApplication(), "is_masterid_atpresent", "");
		MasterIdAtPresent = intent.getStringExtra("MasterIdAtPresent");

		rfdeviceid = intent.getStringExtra("rfdeviceid");
		To.log("deviceId:"+ deviceId+" rfdeviceid:"+rfdeviceid+" type:"+type);
		if (flag.equals("normal")){

		}else if (flag.equals("scene")) {

		}
		// For type "26311" the device id itself is used as the master id in sendCMD; every other
		// type uses the master id saved in preferences.
		if (type.equals("26311")){
			tempMasterId=deviceId;
		}else{
			tempMasterId=masterId;
		}
		initdata();
	}
	private Runnable mRunnable = new Runnable()
	{
		public void run()
		{
			try {
				Thread.sleep(3000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			
			
		}
	};
	public void initdata() {
		userAuthority=PrefUtils.getString(getApplicationContext(), "is_user_authority", "2");
		onenetMasterIdAtPresent = PrefUtils.getString(getApplication(), "is_onenetmasterid_atpresent", "");
		token = PrefUtils.getString(getApplication(), "is_user_token", "");
		deviceDao = new DeviceDao(this);
		devices=new ArrayList<Device>();
		// The device query uses the master id from the intent, while the RF query below uses the
		// one from preferences. If no row matches, devid stays null.
		devices.addAll(deviceDao.findOfDeviceId(MasterIdAtPresent,type,deviceId));
		if(devices.size()>0) {
			devid=devices.get(0).getDevid();
			To.log("devid:"+devid);
		}
		// 查询air的code
		rfDeviceDao=new RFDeviceDao(getApplicationContext());
		rfDevices=new ArrayList<RFDevice>();
		rfDevices.addAll(rfDeviceDao.findofrfdeviceId(masterId, deviceId,rfdeviceid));
		if(rfDevices.size()>0) {
			deviceName=rfDevices.get(0).getName();
			tv_titlename.setText(deviceName);
			airCode=rfDevices.get(0).getCode();
			try {
				// airCode must be JSON with a "zip" field and an "rc_command" field whose string
				// value is itself JSON, so it is parsed a second time. If either parse fails,
				// rc_commandObj stays null and every key reads as absent.
				resultObj =new JSONObject(airCode);
				zip=resultObj.optString("zip");
			To.log("zip:"+zip);
				rc_commandObj=new JSONObject(resultObj.optString("rc_command"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	public void sendIn(String zip, String src) {
		if(src.length()==0) {
			To.tos(getApplicationContext(), "本设备无该功能！");
		}else {
		if (flag.equals("normal")){
		vibrator.vibrate(pattern, -1);
		JSONObject jsonObject=new JSONObject();
		try {
			jsonObject.put("cmd", "send_data");
			jsonObject.put("type",To.strNumToIntNum(type));
			jsonObject.put("devid", To.strNumToIntNum(devid));
			// The payload is "0", then zip, then src, then a newline; for example, zip "1" and src
			// "ABC" give "01ABC\n".
			jsonObject.put("value", "0"+zip+src+"\n");
			jsonObject.put("ch", 1);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String data =jsonObject.toString();
		
		// With no request pending the command goes out at once; otherwise it waits in tempData for
		// the reply.
		if (intflagtxz==0){
			To.log("发送给主机的DEVID:"+data);
			sendCMD(tempMasterId, data, token, To.strNumToIntNum(type));
		}else{
			tempData=data;
		}
		} else if(flag.equals("scene"))
		{
			Intent intent = new Intent();
			intent.putExtra("deviceId", deviceId);
			intent.putExtra("rfdeviceId", rfdeviceid);
			intent.putExtra("deviceName", deviceName);
			intent.putExtra("on-off", stateName);
			intent.putExtra("src",src);
			// get(0) can be reached only with a non-empty src, which needs a parsed rc_commandObj,
			// and that exists only if a row was found.
			intent.putExtra("deviceIcon", rfDevices.get(0).getIcon());
			intent.putExtra("rfdeviceType", "12711");
			setResult(1001, intent);
			finish();
		}
		}
	}
	public void sendCMD(String masterid, String cmd, String token, int device_type) {
		// Set before the request is made so that presses during the round trip are queued rather
		// than sent at the same time.
		intflagtxz=1;
		final HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams("UTF-8");
		params.addHeader("token", token);
		params.setContentType("application/x-www-form-urlencoded");
		To.log("master_id=" + masterid + "&cmd=" + cmd + "&device_type=" + device_type);
		try {
			// Only cmd is URL-encoded, because its JSON carries characters such as quotes and
			// braces. master_id and device_type are written as they are.
			params.setBodyEntity(new StringEntity("master_id=" + masterid + "&cmd=" + URLEncoder.encode(cmd, "utf8") + "&device_type=" + device_type, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		httpUtils.send(HttpRequest.HttpMethod.POST, GlobalConstants.URL_zigbeeCMDs, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				To.log("result时间:" + result + "结束");
				intflagtxz=0;
				try {
					JSONObject jsonObject = new JSONObject(result);
					String code = jsonObject.optString("code");
					String msg = jsonObject.optString("msg");
					if (code.equals("200")) {
						To.tos(getApplicationContext(), "发送命令成功"+msg);

						// The waiting command goes out only after a reply with code "200". A
						// failure or another code clears the busy flag and drops tempData.
						if (!tempData.equals("")){
							// This nested call sets the busy flag again. tempData is cleared after
							// the call, which is fine because the queued value was already passed
							// as an argument.
							sendCMD(tempMasterId, tempData, token, To.strNumToIntNum(type));
							tempData="";
						}
					} else {
						To.tos(getApplicationContext(), "控制失败!"+msg);
						tempData="";
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onFailure(HttpException e, String msg) {
				To.tos(getApplicationContext(), "控制命令网络失败！");
				tempData="";
				intflagtxz=0;
			}
		});
	}
	 @Override
	    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	            super.onActivityResult(requestCode, resultCode, data);
	            // Passes a scene result from a child screen (request 1000, result 1001) on to this
	            // screen's caller. Only these five extras are copied, so rfdeviceId and
	            // rfdeviceType are not forwarded.
	            if (requestCode == 1000) {
	                if (resultCode == 1001) {
	                    //获取设置的数据
	                    Intent intent = new Intent();
	                    intent.putExtra("deviceId", data.getStringExtra("deviceId"));
	                    intent.putExtra("deviceName", data.getStringExtra("deviceName"));
	                    intent.putExtra("on-off", data.getStringExtra("on-off"));
	                    intent.putExtra("src",data.getStringExtra("src"));
	                    intent.putExtra("deviceIcon", data.getStringExtra("deviceIcon"));
	                    setResult(1001, intent);
	                    finish();
	                }
	            }
	    }
	public  String getSrc(JSONObject dataObject,String zy) {
		String src="";

		try {
			// A missing key gives "", which JSONObject rejects, so src stays "" and sendIn reports
			// the function as absent. A null rc_commandObj is treated the same way.
			src=new JSONObject(dataObject==null?"":dataObject.optString(zy)).optString("src");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		To.log("src:"+src);
		return src;
	}
	/**
	 * 电源
	 *
	 * @param view
	 */
	public void powerOnClick(View view) {
		// Each key handler follows the same steps: set the label, look up the rc_command entry by
		// its key name and send it. A key the remote lacks shows the "no such function" toast.
		stateName="开关           ";
		String src= getSrc(rc_commandObj,"power");
		sendIn(zip,src );

	}
	public void modeOnClick(View view) {
		stateName="模式           ";
		String src= getSrc(rc_commandObj,"mode");
		sendIn(zip,src );
	}
	public void fanspeedOnClick(View view) {
		stateName="风速          ";
		String src= getSrc(rc_commandObj,"fanspeed");
		sendIn(zip,src );

	}
	public void oscillationOnClick(View view) {
		stateName="摇头          ";
		String src= getSrc(rc_commandObj,"oscillation");
		sendIn(zip,src );

	}
	public void timerOnClick(View view) {
		stateName="定时          ";
		String src= getSrc(rc_commandObj,"timer");
		sendIn(zip,src );

	}
	/**
	 * Closes the screen without setting a result.
	 */
	public void back(View view) {
		finish();
	}
}
