/*
 * Remote-control screen for an infrared TV set-top box. It loads the box's stored key codes, and
 * each button sends one code. onCreate reads the launch extras and calls initdata, which finds the
 * device's devid and parses the stored code JSON into zip and rc_command. A button click looks up
 * that key's src with getSrc and passes it to sendIn. In "normal" mode sendIn posts the command
 * through sendCMD, which allows one request in flight and queues the latest extra command. In
 * "scene" mode sendIn returns the chosen key to the caller as an activity result instead.
 */
package com.example.homeiot.control;

import android.app.Activity;
import android.app.Service;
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

public class ControlInTVstb extends Activity {


	private TextView tv_titlename;
    TextView tv_sure_scene_message;
    Button     bt_sure_scene;
	
	private RFDeviceDao rfDeviceDao;

	private List<RFDevice> rfDevices;

	private String rfdeviceid;

	/**
	 * Used with Vibrator.vibrate(long[], int): wait 200 ms, then vibrate 100 ms, once.
	 */
	long[] pattern = { 200, 100 };
	private Vibrator vibrator;

	private DeviceDao deviceDao;
	private List<Device> devices;
	private String flag;
	private String type;
	private String userAuthority;
	private String deviceId;
	private String deviceName;
	private String token;
	private String masterId;
	private String onenetMasterIdAtPresent;
	private String MasterIdAtPresent;
	String tempMasterId   ;
	private JSONObject resultObj = null;
	private JSONObject rc_commandObj = new JSONObject();
	private JSONObject deviceStateObj = null;
	/**
	 * Busy flag: 1 from the moment sendCMD starts a request until its callback runs, 0 otherwise;
	 * sendIn queues instead of sending while it is 1.
	 */
	private int intflagtxz = 0;
	private Thread mThread = null;
	/**
	 * Stays "1" when no RF record is found; otherwise it is replaced by the record's "zip" value.
	 */
	private String zip = "1";
	private String devid;
	private String airCode;

	/**
	 * Holds at most one command waiting for the current request; each click during a request
	 * overwrites it, so only the last one is sent.
	 */
	private String tempData = "";
	
	/**
	 * Label of the last pressed key, returned under "on-off" in scene mode; each click handler
	 * sets it before calling sendIn.
	 */
	private String  stateName =     "             ";
	
	private Runnable mRunnable = new Runnable() {

		@Override
		public void run() {
			try {
				Thread.sleep(3000);
			} catch (InterruptedException e) {
				
				e.printStackTrace();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		setContentView(R.layout.activity_control_infrared_tvstb);
		tv_titlename = (TextView) findViewById(R.id.tv_titlename);
		tv_sure_scene_message =(TextView)findViewById(R.id.tv_sure_scene_message) ;
		bt_sure_scene =  (Button) findViewById(R.id.bt_sure_scene) ;
		vibrator = (Vibrator) getSystemService(Service.VIBRATOR_SERVICE);
		Intent intent = getIntent();
		flag = intent.getStringExtra("flag");
		deviceId = intent.getStringExtra("deviceId");
		MasterIdAtPresent = intent.getStringExtra("MasterIdAtPresent");
		type = intent.getStringExtra("deviceType");
		masterId = PrefUtils.getString(getApplication(), "is_masterid_atpresent", "");
		rfdeviceid = intent.getStringExtra("rfdeviceid");
		To.log("deviceId:" + deviceId + " rfdeviceid:" + rfdeviceid);
		if (flag.equals("normal")) {
		} else if (flag.equals("scene")) {
		}
		// For type "26311" the device itself is the command target; for any other type the master
		// id saved in preferences is used.
		if (type.equals("26311")) {
			tempMasterId = deviceId;
		} else {
			tempMasterId = masterId;
		}
		initdata();
	}

	public void initdata() {
		userAuthority = PrefUtils.getString(getApplicationContext(),
				"is_user_authority", "2");
		onenetMasterIdAtPresent = PrefUtils.getString(getApplication(),
				"is_onenetmasterid_atpresent", "");
		masterId = PrefUtils.getString(getApplication(),
				"is_masterid_atpresent", "");
		token = PrefUtils.getString(getApplication(), "is_user_token", "");

		deviceDao = new DeviceDao(this);
		devices = new ArrayList<Device>();
		// Only the first match is used; if none is found, devid stays null.
		devices.addAll(deviceDao.findOfDeviceId(MasterIdAtPresent, type, deviceId));
		if (devices.size() > 0) {
			devid = devices.get(0).getDevid();
			To.log("devid:" + devid);
		} 
		
		rfDeviceDao = new RFDeviceDao(getApplicationContext());
		rfDevices = new ArrayList<RFDevice>();
		// This lookup keys on the preference master id, while the device lookup above uses the
		// MasterIdAtPresent extra.
		rfDevices.addAll(rfDeviceDao.findofrfdeviceId(masterId, deviceId,
				rfdeviceid));
		if (rfDevices.size() > 0) {
			deviceName = rfDevices.get(0).getName();
			tv_titlename.setText(deviceName);

			airCode = rfDevices.get(0).getCode();
			try {
				// The stored code is a JSON object whose "rc_command" value is itself a JSON
				// string, so it is parsed a second time; with no record, rc_commandObj stays empty
				// and every key yields an empty src.
				resultObj = new JSONObject(airCode);
				zip = resultObj.optString("zip");
				To.log("zip:" + zip);
				rc_commandObj = new JSONObject(resultObj
						.optString("rc_command"));

			} catch (JSONException e) {
				e.printStackTrace();
			}
		} 
		

	}

	public void sendIn(String zip, String src) {
		
		// An empty src means the key has no code; a toast is shown and nothing is sent or
		// returned.
		if (src.length() == 0 ) {
			To.tos(getApplicationContext(), "本设备无该功能！");
			return;
		}
		if (flag.equals("normal")) {
			// The phone vibrates only in normal mode, even when the command is queued rather than
			// sent.
			vibrator.vibrate(pattern, -1);
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("cmd", "send_data");
				jsonObject.put("type", To.strNumToIntNum(type));
				jsonObject.put("devid", To.strNumToIntNum(devid));
				// The value is "0", then zip, then src, then a newline; for example zip "1" and
				// src "AB12" give "01AB12\n".
				jsonObject.put("value", "0" + zip + src + "\n");
				jsonObject.put("ch", 1);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			final String cmd = jsonObject.toString();
			if (intflagtxz == 0) {
				To.log("发送给主机的TVstb:" + cmd);
				// tempMasterId was chosen in onCreate from the device type.
				sendCMD(tempMasterId, cmd, token, To.strNumToIntNum(type));
			} else {
				// A request is still pending, so this command waits and is sent after a reply with
				// code 200.
				tempData = cmd;
			}
		} else if (flag.equals("scene")) {
			Intent intent = new Intent();
			intent.putExtra("deviceId", deviceId);
			intent.putExtra("rfdeviceId", rfdeviceid);
			intent.putExtra("deviceName", deviceName);
			intent.putExtra("on-off", stateName);
			intent.putExtra("src", src);
			// Scene mode needs the RF record loaded by initdata, since it reads its icon here.
			intent.putExtra("deviceIcon", rfDevices.get(0).getIcon());
			intent.putExtra("rfdeviceType", "12411");
			// Result code 1001 is the same code onActivityResult forwards from the number pad.
			setResult(1001, intent);
			finish();
		}
	}

	public void sendCMD(String masterid, String cmd, String token,
			int device_type) {


		// The flag is set before the request starts, so clicks made while it runs go to tempData.
		intflagtxz = 1;
		HttpUtils utils = new HttpUtils();
		RequestParams params = new RequestParams("UTF-8");
		params.addHeader("token", token);
		params.setContentType("application/x-www-form-urlencoded");
		try {
			// The body is form-encoded by hand; only cmd is URL-encoded, as UTF-8.
			params.setBodyEntity(new StringEntity("master_id=" + masterid
					+ "&cmd=" + URLEncoder.encode(cmd, "utf8") + "&device_type="
					+ device_type, "UTF-8"));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}

		utils.send(HttpRequest.HttpMethod.POST, GlobalConstants.URL_zigbeeCMDs, params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						To.log("result时间:" + result + "结束");
						// The flag is cleared before the reply is parsed, so a pending command can
						// be sent and the next click goes out directly.
						intflagtxz = 0;
						try {
							JSONObject codeObj = new JSONObject(result);
							String code = codeObj.optString("code");
							String msg = codeObj.optString("msg");
							if (code.equals("200")) {
								To.tos(getApplicationContext(), "发送命令成功" + msg);
								// The waiting command is sent only after a reply with code 200.
								// After a failure or another code it is dropped.
								if (!tempData.equals("")) {
									// This nested call sets the busy flag again, so queued
									// commands go out one after another, each after the previous
									// reply.
									sendCMD(tempMasterId, tempData, token, To.strNumToIntNum(type));
									tempData = "";
								}
							} else {
								To.tos(getApplicationContext(), "控制失败!" + msg);
								tempData = "";
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}

					@Override
					public void onFailure(HttpException error, String msg) {
						To.tos(getApplicationContext(), "控制命令网络失败！");
						intflagtxz = 0;
						tempData = "";
					}

				});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the number pad's scene result (request 1000, result 1001) is forwarded. This
		// screen's rfdeviceid and type "12411" are used in place of the child's values.
		if (requestCode == 1000 && resultCode == 1001) {
			Intent intent = new Intent();
			intent.putExtra("deviceId", data.getStringExtra("deviceId"));
			intent.putExtra("rfdeviceId", rfdeviceid);
			intent.putExtra("rfdeviceType", "12411");
			intent.putExtra("deviceName", data.getStringExtra("deviceName"));
			intent.putExtra("on-off", data.getStringExtra("on-off"));
			intent.putExtra("src", data.getStringExtra("src"));
			intent.putExtra("deviceIcon", data.getStringExtra("deviceIcon"));
			setResult(1001, intent);
			finish();
		}
	}

	public String getSrc(JSONObject dataObject, String zy) {
		String src = "";
		try {
			// If the key is missing, optString returns "" and the JSONObject constructor throws,
			// so src stays "" and sendIn rejects it.
			src = new JSONObject(dataObject.optString(zy)).optString("src");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		To.log("src:" + src);
		return src;
	}

	public void powerOnClick(View view) {
		stateName =    "开关           ";
		String src = getSrc(rc_commandObj, "power");
		sendIn(zip, src);
	}

	public void muteOnClick(View view) {
		stateName =    "静音           ";
		String src = getSrc(rc_commandObj, "mute");
		sendIn(zip, src);
	}

	public void volupOnClick(View view) {
		stateName =    "音量+          ";
		String src = getSrc(rc_commandObj, "vol+");
		sendIn(zip, src);

	}

	public void voldownOnClick(View view) {
		stateName =    "音量-          ";
		String src = getSrc(rc_commandObj, "vol-");
		sendIn(zip, src);
	}

	public void chUpOnClick(View view) {
		stateName =    "频道+          ";
		String src = getSrc(rc_commandObj, "ch+");
		sendIn(zip, src);
	}

	public void chDownOnClick(View view) {
		stateName =    "频道-          ";
		String src = getSrc(rc_commandObj, "ch-");
		sendIn(zip, src);
	}

	public void upOnClick(View view) {
		stateName =    "方向键 上        ";
		String src = getSrc(rc_commandObj, "up");
		sendIn(zip, src);
	}

	public void downOnClick(View view) {
		stateName =    "方向键 下        ";
		String src = getSrc(rc_commandObj, "down");
		sendIn(zip, src);
	}

	public void leftOnClick(View view) {
		stateName =    "方向键 左        ";
		String src = getSrc(rc_commandObj, "left");
		sendIn(zip, src);
	}

	public void rightOnClick(View view) {
		stateName =    "方向键 右        ";
		String src = getSrc(rc_commandObj, "right");
		sendIn(zip, src);
	}

	public void okOnClick(View view) {
		stateName =    "确定           ";
		String src = getSrc(rc_commandObj, "ok");
		sendIn(zip, src);
	}

	public void audio_modelOnClick(View view) {
		stateName =    "主页           ";
		String src = getSrc(rc_commandObj, "audio_model");
		sendIn(zip, src);
	}

	/**
	 * Opens the number pad with the same mode and ids; in scene mode its result returns through
	 * onActivityResult.
	 */
	public void numberOnClick(View view) {
		Intent intent = new Intent();
		intent.setClass(ControlInTVstb.this, ControlInTVnumber.class);
		intent.putExtra("flag", flag);
		intent.putExtra("deviceId", deviceId);
		intent.putExtra("rfdeviceid", rfdeviceid);
		intent.putExtra("devid", devid);
		intent.putExtra("MasterIdAtPresent", MasterIdAtPresent);
		startActivityForResult(intent, 1000);
	}

	public void signalOnClick(View view) {
		stateName =    "输入源          ";
		String src = getSrc(rc_commandObj, "signal");
		sendIn(zip, src);
	}

	public void menuOnClick(View view) {
		stateName =    "菜单           ";
		String src = getSrc(rc_commandObj, "menu");
		sendIn(zip, src);
	}


	public void back(View view) {
		finish();
	}

}
