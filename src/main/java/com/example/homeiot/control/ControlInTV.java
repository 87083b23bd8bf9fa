/*
 * Turns taps on an infrared TV remote screen into commands for a gateway or, in scene mode, into a
 * chosen action that is handed back to the caller. onCreate reads the intent extras and picks the
 * target host, and initdata loads the device's stored code JSON. Each button handler looks up its
 * key's source data with getSrc and passes it to sendIn. In normal mode sendIn builds a send_data
 * JSON and posts it through sendCMD, and a busy flag with a one-slot buffer holds back taps made
 * while a request is in flight. The digit keys are in ControlInTVnumber, whose scene result
 * onActivityResult forwards.
 */
package com.example.homeiot.control;

import android.app.Activity;
import android.content.Context;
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

/**
 * 红外电视遥控界面
 */
public class ControlInTV extends Activity{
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
	private String type;
	private String airCode;
	TextView tv_sure_scene_message;
	Button bt_sure_scene; 
	private DeviceDao deviceDao;
	private List<Device> devices;
	private RFDeviceDao rfDeviceDao;
	private List<RFDevice> rfDevices;
	private TextView tv_titlename;
	private Vibrator vibrator; //定义一个震动的对象
	long[] pattern = { 200, 100 }; // 震动模式：等待200ms，震动100ms
	private JSONObject resultObj=null;
	private JSONObject rc_commandObj=null;//红外按键数据
	private JSONObject deviceStateObj=null;
	/**
	 * Busy flag: sendCMD sets it to 1 when it starts a request, and the success or failure
	 * callback sets it back to 0. sendIn checks it to decide whether to send now or buffer.
	 */
	private int intflagtxz=0;
	private Thread mThread = null;
	private String zip="1";
	/**
	 * Holds at most one pending command. A second tap while busy overwrites the first, so only the
	 * latest tap is sent after the current request.
	 */
	private String tempData="";//红外命令连续发送问题
	String tempMasterId;//发送命令的主机id
	private String devid;//电器ID号
	/**
	 * Label of the last pressed key, padded with spaces, returned as the "on-off" extra in scene
	 * mode.
	 */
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
	    setContentView(R.layout.activity_control_infrared_tv);
	    tv_titlename=(TextView)findViewById(R.id.tv_titlename);
	    tv_sure_scene_message=(TextView)findViewById(R.id.tv_sure_scene_message);
	    bt_sure_scene=(Button)findViewById(R.id.bt_sure_scene);
	    vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
	    Intent intent=getIntent();
	    // The intent must carry flag and deviceType, because both are compared with equals below
	    // and a missing extra throws there.
	    flag=intent.getStringExtra("flag");
	    deviceId=intent.getStringExtra("deviceId");
	    MasterIdAtPresent=intent.getStringExtra("MasterIdAtPresent");
	    type=intent.getStringExtra("deviceType");
	    masterId=PrefUtils.getString(getApplication(), "is_masterid_atpresent", "");
	    rfdeviceid=intent.getStringExtra("rfdeviceid");
	    To.log("deviceId:"+deviceId+" rfdeviceid:"+rfdeviceid);
	    if(flag.equals("normal")){
	    }else if(flag.equals("scene")){
	    	
	    }
	    // For type "26311" commands are addressed to deviceId itself. For every other type they go
	    // to the gateway id saved in preferences.
	    if(type.equals("26311")){
	    	tempMasterId=deviceId;
	    }else{
	    	tempMasterId=masterId;
	    }
		initdata();
	}
	

	public void initdata(){
		userAuthority=PrefUtils.getString(getApplicationContext(), "is_user_authority", "2");
		onenetMasterIdAtPresent = PrefUtils.getString(getApplication(), "is_onenetmasterid_atpresent", "");
		masterId=PrefUtils.getString(getApplication(), "is_masterid_atpresent", "");
		token=PrefUtils.getString(getApplication(), "is_user_token", "");
		deviceDao = new DeviceDao(this);
	    devices = new ArrayList<Device>();
	    // devid comes from the first device row matching the passed gateway id, type and deviceId.
	    // If none matches it stays null.
	    devices.addAll(deviceDao.findOfDeviceId(MasterIdAtPresent,type,deviceId));
	    if(devices.size()>0){
	    	devid=devices.get(0).getDevid();
	    	To.log("devid:"+devid);
	    }
	    rfDeviceDao = new RFDeviceDao(getApplicationContext());
		rfDevices = new ArrayList<RFDevice>();
		// The RF record is looked up with the saved gateway id rather than MasterIdAtPresent, and
		// only the first match is used.
		rfDevices.addAll(rfDeviceDao.findofrfdeviceId(masterId,deviceId,rfdeviceid));
		if(rfDevices.size()>0){
			deviceName=rfDevices.get(0).getName();
			tv_titlename.setText(deviceName);
			airCode=rfDevices.get(0).getCode();
			try {
				// The stored code is a JSON object. Its "zip" string becomes the value prefix, and
				// its "rc_command" string is itself JSON mapping key names to objects with a "src"
				// field. A missing "zip" replaces the default "1" with "". A missing "rc_command"
				// makes the second parse throw, which leaves rc_commandObj null so every key later
				// reports no function.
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
	
	//发送指令
	public void sendIn(String zip,String src){
			// An empty src is getSrc's fallback for a key without code, so nothing is sent or
			// returned in either mode.
			if(src.length()==0){
				To.tos(getApplicationContext(),"本设备无该功能！");
			}else if(flag.equals("normal")){//判断如果是在正常界面中控制点击就调用发送数据
				// A repeat index of -1 plays the pattern once.
				vibrator.vibrate(pattern, -1);
				JSONObject jsonObject=new JSONObject();
				try {
					jsonObject.put("cmd", "send_data");
					jsonObject.put("type", To.strNumToIntNum(type));//控制设备的类型
					jsonObject.put("devid", To.strNumToIntNum(devid));//控制设备的devid
					// For zip "1" and src "AB12" the value is "01AB12\n".
					jsonObject.put("value", "0"+zip+src+"\n");//格式：0+zip+源数据+\n
					jsonObject.put("ch", 1);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				String data=jsonObject.toString();
				// While a request is in flight the command is only buffered, and sendCMD's success
				// callback sends it afterwards.
				if(intflagtxz==0){//如果没有执行发送
					To.log("发送给主机的:"+data);//控制设备
					sendCMD(tempMasterId, data, token,To.strNumToIntNum(type));
				}else{//如果数据正在发送，就进行数据缓存
					tempData=data;
				}
			}else if(flag.equals("scene")){//在场景中添加执行指令
				// Scene mode sends nothing: the chosen key goes back to the caller as result 1001
				// with its label and src, and this screen closes. It reads rfDevices.get(0), so it
				// relies on initdata having found the RF record.
				Intent intent = new Intent();  
		        intent.putExtra("deviceId", deviceId); 
		        intent.putExtra("rfdeviceId", rfdeviceid);
		        intent.putExtra("deviceName", deviceName);
		        intent.putExtra("on-off", stateName);
		        intent.putExtra("src", src);
		        intent.putExtra("deviceIcon", rfDevices.get(0).getIcon());
		        To.log("图标:"+rfDevices.get(0).getIcon());
		        intent.putExtra("rfdeviceType", "12311");
		        setResult(1001, intent); 
				finish();
			} 
	}
	
	
	public void sendCMD(String masterid,String cmd,String token,int device_type){
		// The flag is set before the request is issued, so taps made during the request are
		// buffered.
		intflagtxz=1;
		HttpUtils utils = new HttpUtils();
		RequestParams params = new RequestParams("UTF-8");//编码设置成    UTF-8
		params.addHeader("token",token);//请求头带上用户token
		params.setContentType("application/x-www-form-urlencoded");
		try {
			// Only cmd is URL-encoded, since the JSON's quotes, braces and commas would otherwise
			// mix with the form's & and = separators. master_id and device_type are sent as they
			// are.
			params.setBodyEntity(new StringEntity("master_id="+masterid+"&cmd="+URLEncoder.encode(cmd,"utf8")+"&device_type="+device_type,"UTF-8"));   
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		utils.send(HttpRequest.HttpMethod.POST, GlobalConstants.URL_zigbeeCMDs, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				To.log("result时间:"+result+"结束");
				// The flag is cleared before parsing, so a response that is not JSON still frees
				// the sender. In that case tempData is neither sent nor cleared.
				intflagtxz=0;
				try {
					JSONObject resultObj=new JSONObject(result);
					String code = resultObj.optString("code");
					String msg = resultObj.optString("msg"); 
					if (code.equals("200")) {
						To.tos(getApplicationContext(),"发送命令成功"+msg);
						// The queued command is flushed only on code "200". On any other outcome
						// it is dropped.
						if(!tempData.equals("")){
							// The flush calls sendCMD again, which sets the busy flag back to 1.
							// The buffer is emptied after the hand-off.
							sendCMD(tempMasterId, tempData, token,To.strNumToIntNum(type));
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
				// A network failure frees the sender and discards any buffered tap.
				intflagtxz=0;
				tempData="";
			}
		});
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a key chosen on the digit screen (request 1000, result 1001) is forwarded. Leaving
		// that screen through back sets no result, so this screen stays open. The rfdevice id and
		// type are added here because the digit screen does not put them in its result.
		if (requestCode==1000&&resultCode==1001) {
	        Intent intent = new Intent();  
	        intent.putExtra("deviceId", data.getStringExtra("deviceId")); 
	        intent.putExtra("rfdeviceId", rfdeviceid);
	        intent.putExtra("rfdeviceType", "12311");
	        intent.putExtra("deviceName", data.getStringExtra("deviceName"));
	        intent.putExtra("on-off", data.getStringExtra("on-off"));
	        intent.putExtra("src", data.getStringExtra("src"));
	        intent.putExtra("deviceIcon", data.getStringExtra("deviceIcon"));
	        setResult(1001, intent); 
			finish();
	    }
	}
	
	public String getSrc(JSONObject dataObject,String btName){ //按键名取出对应的红外源数据
		String srcStr="";
		try {
			// A null map or a missing key gives an empty string, which JSONObject cannot parse.
			// The exception is caught and "" is returned, which sendIn treats as no function.
			JSONObject tempSrcStr=new JSONObject(dataObject==null?"":dataObject.optString(btName));
			srcStr=tempSrcStr.optString("src");
		} catch (JSONException e) {
			e.printStackTrace();
		} 
		To.log("src:"+srcStr);
		return srcStr;
	}
	
	public void powerOnClick(View view){
		// Each handler stores its label before sendIn runs, because scene mode reads stateName
		// inside sendIn.
		stateName="开关           ";
		String src=getSrc(rc_commandObj,"power");
		sendIn(zip, src);
	}
	
	public void muteOnClick(View view){
		stateName="静音           ";
		String src=getSrc(rc_commandObj,"mute");
		sendIn(zip, src);
	}
	public void volupOnClick(View view){
		stateName="音量+          ";
		String src=getSrc(rc_commandObj,"vol+");
		sendIn(zip, src);
	}
	
	public void voldownOnClick(View view){
		stateName="音量-          ";
		String src=getSrc(rc_commandObj,"vol-");
		sendIn(zip, src);
	}
	
	public void chUpOnClick(View view){
		stateName="频道+          ";
		String src=getSrc(rc_commandObj,"ch+");
		sendIn(zip, src);
	}
	
	public void chDownOnClick(View view){
		stateName="频道-          ";
		String src=getSrc(rc_commandObj,"ch-");
		sendIn(zip, src);
	}
	
	public void upOnClick(View view){
		stateName="方向键 上        ";
		String src=getSrc(rc_commandObj,"up");
		sendIn(zip, src);
	}
	public void downOnClick(View view){
		stateName="方向键 下        ";
		String src=getSrc(rc_commandObj,"down");
		sendIn(zip, src);
	}
	
	public void leftOnClick(View view){
		stateName="方向键 左        ";
		String src=getSrc(rc_commandObj,"left");
		sendIn(zip, src);
	}
	
	public void rightOnClick(View view){
		stateName="方向键 右        ";
		String src=getSrc(rc_commandObj,"right");
		sendIn(zip, src);
	}
	
	public void okOnClick(View view){
		stateName="确定           ";
		String src=getSrc(rc_commandObj,"ok");
		sendIn(zip, src);
	}
	
	public void audio_modelOnClick(View view){
		stateName="主页           ";
		String src=getSrc(rc_commandObj,"audio_model");
		sendIn(zip, src);
	}
	
	/**
	 * Opens the digit keypad with the same flag and ids, plus the devid resolved here. Its scene
	 * result comes back through onActivityResult.
	 */
	public void numberOnClick(View view){
		Intent intent=new Intent();
		intent.setClass(this, ControlInTVnumber.class);
		intent.putExtra("flag", flag);
		intent.putExtra("deviceId", deviceId);
		intent.putExtra("rfdeviceid", rfdeviceid);
		intent.putExtra("devid", devid);
		intent.putExtra("MasterIdAtPresent", MasterIdAtPresent);
		startActivityForResult(intent, 1000);
	}
	
	public void signalOnClick(View view){
		stateName="输入源          ";
		String src=getSrc(rc_commandObj,"signal");
		sendIn(zip, src);
	}
	
	public void menuOnClick(View view){
		stateName="菜单           ";
		String src=getSrc(rc_commandObj,"menu");
		sendIn(zip, src);
	}
	
	
	
	public void back(View view){
		finish();
	}
}
