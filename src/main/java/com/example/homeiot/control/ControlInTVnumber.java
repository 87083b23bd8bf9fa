/*
 * Sends the digit, -/-- and back keys of an infrared TV remote, following the same flow as
 * ControlInTV but with fixed target values. onCreate takes flag, ids and devid from the intent
 * that ControlInTV builds, initdata loads the stored code JSON, and each key handler passes its
 * source data from getSrc to sendIn. Normal mode posts through sendCMD to the saved gateway id
 * with type 22111, and taps made during a request wait in a one-slot buffer. Scene mode returns
 * result 1001 to ControlInTV, which adds the rfdevice fields and forwards it.
 */
package com.example.homeiot.control;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.view.WindowManager;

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

/**
 * 红外电视数字键遥控界面
 */
public class ControlInTVnumber extends Activity{
	private String deviceId;
	private String flag;

	private String MasterIdAtPresent;//传过来的网关id
	private String onenetMasterIdAtPresent;//当前onenet网关masterid
	private String masterId;//当前网关id
	private String deviceName;
	private String userAuthority;
	private String token;
	private String cmd_uuid;
	private String rfdeviceid;
	private String airCode;
	private JSONObject resultObj=null;
	private JSONObject rc_commandObj=null;//红外按键数据
	private JSONObject deviceStateObj=null;
	private DeviceDao deviceDao;
	private String devid;//电器ID号
	private List<Device> devices;
	private RFDeviceDao rfDeviceDao;
	private List<RFDevice> rfDevices;
	private Vibrator vibrator; //定义一个震动的对象
	long[] pattern = { 200, 100 }; // 震动模式：等待200ms，震动100ms
	/**
	 * This is 1 while a sendCMD request is outstanding and 0 otherwise, and sendIn reads it to
	 * choose between sending and buffering.
	 */
	private int intflagtxz=0;
	private Thread mThread = null;
	private String zip="1";
	/**
	 * One slot only: taps made while busy overwrite each other, and only the latest is sent once
	 * the current request succeeds.
	 */
	private String tempData="";//红外命令连续发送问题
	private String stateName="             ";
	private Runnable mRunnable = new Runnable(){
		public void run() {
			try {
				Thread.sleep	(3000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	};
	
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
	    setContentView(R.layout.activity_control_infrared_tv_number);
	    vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
	    Intent intent=getIntent();
	    // The intent must carry flag, because equals is called on it below and a missing extra
	    // throws there.
	    flag=intent.getStringExtra("flag");
	    deviceId=intent.getStringExtra("deviceId");
	    MasterIdAtPresent=intent.getStringExtra("MasterIdAtPresent");
	    rfdeviceid=intent.getStringExtra("rfdeviceid");
	    // devid is taken from the caller rather than looked up, so it is whatever ControlInTV
	    // resolved, possibly null.
	    devid=intent.getStringExtra("devid");
	    To.log("deviceId:"+deviceId+" rfdeviceid:"+rfdeviceid+" devid:"+devid);
	    if(flag.equals("normal")){
	    }else if(flag.equals("scene")){
	    }
		initdata();
	}
	

	public void initdata(){
		userAuthority=PrefUtils.getString(getApplicationContext(), "is_user_authority", "2");
		onenetMasterIdAtPresent = PrefUtils.getString(getApplication(), "is_onenetmasterid_atpresent", "");
		masterId=PrefUtils.getString(getApplication(), "is_masterid_atpresent", "");
		token=PrefUtils.getString(getApplication(), "is_user_token", "");
		
		rfDeviceDao = new RFDeviceDao(getApplicationContext());
		rfDevices = new ArrayList<RFDevice>();
		// The lookup uses the saved gateway id and takes only the first match. With no match,
		// rc_commandObj stays null and every key reports no function.
		rfDevices.addAll(rfDeviceDao.findofrfdeviceId(masterId,deviceId,rfdeviceid));
		if(rfDevices.size()>0){
			deviceName=rfDevices.get(0).getName();
			airCode=rfDevices.get(0).getCode();
			try {
				// The stored code has the same shape as on the TV screen: "zip" is the value
				// prefix, and "rc_command" is a JSON string keyed by button name. A missing "zip"
				// turns the default "1" into "".
				resultObj=new JSONObject(airCode);
				zip=resultObj.optString("zip");
				To.log("zip:"+zip);
				String rc_commandStr=resultObj.optString("rc_command");
				rc_commandObj=new JSONObject(rc_commandStr);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
	}
	
	public String getSrc(JSONObject dataObject,String btName){
		String srcStr="";
		try {
			// A null map or a missing key gives an empty string that JSONObject cannot parse. The
			// exception is caught and "" is returned.
			JSONObject tempSrcStr=new JSONObject(dataObject==null?"":dataObject.optString(btName));
			srcStr=tempSrcStr.optString("src");
		} catch (JSONException e) {
			e.printStackTrace();
		} 
		To.log("src:"+srcStr);
		return srcStr;
	}
	
	public void sendIn(String zip,String src){
		// An empty src means the key has no code, so nothing is sent or returned.
		if(src.length()==0){
			To.tos(getApplicationContext(),"本空调无该模式功能！");
		}else if(flag.equals("normal")){
			vibrator.vibrate(pattern, -1);
			JSONObject jsonObject=new JSONObject();
			try {
				jsonObject.put("cmd", "send_data");
				// The type is fixed at 22111 here and in both sendCMD calls, whatever deviceType
				// the TV screen was opened with.
				jsonObject.put("type", 22111);//控制设备的类型
				jsonObject.put("devid", To.strNumToIntNum(devid));//控制设备的devid
				jsonObject.put("value", "0"+zip+src+"\n");//格式：0+zip+源数据+\n
				jsonObject.put("ch", 1);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			String data=jsonObject.toString();
			if(intflagtxz==0){
				To.log("发送给主机的:"+"masterId:"+masterId+" data:"+data);
				sendCMD(masterId, data, token,22111);
				// After a direct send, any leftover buffer is discarded, for example one kept
				// after an unparsable response.
				tempData="";
			}else{
				tempData=data;
			}
		}else if(flag.equals("scene")){
			// The result omits rfdeviceId and rfdeviceType, and ControlInTV.onActivityResult
			// supplies them before passing it on. It reads rfDevices.get(0), so it needs the RF
			// record found in initdata.
			Intent intent = new Intent(); 
	        intent.putExtra("deviceId", deviceId); 
	        intent.putExtra("deviceName", deviceName);
	        intent.putExtra("on-off", stateName);
	        intent.putExtra("src", src);
	        intent.putExtra("deviceIcon", rfDevices.get(0).getIcon());
	        setResult(1001, intent); 
			finish();
		} 
	}
	
	public void sendCMD(String masterid,String cmd,String token,int device_type){
		// The flag is set before the request starts, so taps during it are buffered.
		intflagtxz=1;
		HttpUtils utils = new HttpUtils();
		RequestParams params = new RequestParams("UTF-8");//编码设置成    UTF-8
		params.addHeader("token",token);//请求头带上用户token
		params.setContentType("application/x-www-form-urlencoded");
		try {
			// Only cmd is URL-encoded, because the JSON's quotes and braces would otherwise clash
			// with the form separators.
			params.setBodyEntity(new StringEntity("master_id="+masterid+"&cmd="+URLEncoder.encode(cmd,"utf8")+"&device_type="+device_type,"UTF-8"));   
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		utils.send(HttpRequest.HttpMethod.POST, GlobalConstants.URL_zigbeeCMDs, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				To.log("result时间:"+result+"结束");
				// The flag is cleared before parsing, so an unparsable response still frees the
				// sender but leaves tempData untouched.
				intflagtxz=0;
				try {
					JSONObject resultObj=new JSONObject(result);
					String code = resultObj.optString("code");
					String msg = resultObj.optString("msg"); 
					if (code.equals("200")) {
						To.tos(getApplicationContext(),"发送命令成功"+msg);
						// The queued command is flushed only on code "200". Otherwise it is
						// dropped.
						if(!tempData.equals("")){
							sendCMD(masterId, tempData, token,22111);
							tempData="";
						}
					}else{
						To.tos(getApplicationContext(),"控制失败!"+msg);
						tempData="";
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
			@Override
			public void onFailure(HttpException error, String msg) {
				To.tos(getApplicationContext(),"控制命令网络失败！");
				// A network failure frees the sender and drops any buffered tap.
				intflagtxz=0;
				tempData="";
			}
		});
	}
	
	
	
	public void onClick1(View view){
		// Each handler sets its padded label before sendIn runs, because scene mode returns
		// stateName as the "on-off" extra.
		stateName="数字1          ";
		String src=getSrc(rc_commandObj,"1");
		sendIn(zip, src);
	}
	public void onClick2(View view){
		stateName="数字2          ";
		String src=getSrc(rc_commandObj,"2");
		sendIn(zip, src);
	}
	public void onClick3(View view){
		stateName="数字3          ";
		String src=getSrc(rc_commandObj,"3");
		sendIn(zip, src);
	}
	public void onClick4(View view){
		stateName="数字4          ";
		String src=getSrc(rc_commandObj,"4");
		sendIn(zip, src);
	}
	public void onClick5(View view){
		stateName="数字5          ";
		String src=getSrc(rc_commandObj,"5");
		sendIn(zip, src);
	}
	public void onClick6(View view){
		stateName="数字6          ";
		String src=getSrc(rc_commandObj,"6");
		sendIn(zip, src);
	}
	public void onClick7(View view){
		stateName="数字7          ";
		String src=getSrc(rc_commandObj,"7");
		sendIn(zip, src);
	}
	public void onClick8(View view){
		stateName="数字8          ";
		String src=getSrc(rc_commandObj,"8");
		sendIn(zip, src);
	}
	public void onClick9(View view){
		stateName="数字9          ";
		String src=getSrc(rc_commandObj,"9");
		sendIn(zip, src);
	}
	public void onClick0(View view){
		stateName="数字0          ";
		String src=getSrc(rc_commandObj,"0");
		sendIn(zip, src);
	}
	
	public void onClickxz(View view){
		stateName="-/--         ";
		String src=getSrc(rc_commandObj,"-/--");
		sendIn(zip, src);
	}
	
	public void onClickBack(View view){
		stateName="返回           ";
		String src=getSrc(rc_commandObj,"back");
		sendIn(zip, src);
	}
	
	
	
	
	
	/**
	 * Finishing without a result gives the caller a canceled result code, so ControlInTV ignores
	 * it and stays open.
	 */
	public void back(View view){
		finish();
	}
}
