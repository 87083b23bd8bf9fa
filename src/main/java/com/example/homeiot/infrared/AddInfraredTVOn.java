/*
 * Guides the user through matching an infrared remote code set for one appliance type and brand,
 * then saves the matched remote to the cloud. onCreate reads the master id and token from
 * preferences and the brand and type from the launching intent, and asks the server for devId.
 * initData then signs a request that downloads candidate code sets, each stored as three
 * InDeviceCode entries (power, vol+, ch+) in inDeviceCodes. The user sends each key through the
 * host (switchOnClick) and confirms it with yes or moves to the next set with no. After the third
 * key is confirmed, an area is picked, the full code library for that set's rid is fetched, and it
 * is posted to the cloud with the room id.
 */
package com.example.homeiot.infrared;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.chinamobile.iot.onenet.db.dao.DeviceDao;
import com.chinamobile.iot.onenet.db.domain.Device;
import com.example.homeiot.R;
import com.example.homeiot.add_device.AddInfraredListActivity;
import com.example.homeiot.add_device.AreaListActivity;
import com.example.homeiot.global.GlobalConstants;
import com.example.homeiot.utils.PrefUtils;
import com.example.homeiot.utils.To;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddInfraredTVOn extends Activity{

	private TextView tv_titlename;
	private TextView tv_anjianName;
	private PopupWindow mPopupWindow;
	private View popupView;
	private DeviceDao deviceDao;
	private List<Device> devices;
	private ImageButton ib_on;
	private TextView tv_mesg1;
	private TextView tv_order;
	private LinearLayout ll_yesorno;
	private Vibrator vibrator;
	long[] pattern = {200,200}; // 停止 开启
	private String masterId;
	private String token;
	private String type;
	private String name;
	private String deviceId;
	private String bid;
	private String deviceTypeCode;
	/**
	 * Sent as the "v" form field and also part of the MD5 input in initData, so both must stay
	 * equal.
	 */
	private String apiVersion = "3";
	/**
	 * Replaced in initData by secret_key from the local device's setting JSON when such a device
	 * exists; the value in effect feeds the MD5 input and the "f" form field of both code
	 * requests.
	 */
	private String signKey = "YOUR_SIGN_KEY";
	/**
	 * Zero-based index of the code set under test; -1 until code sets arrive, and switchOnClick
	 * sends nothing while it is -1.
	 */
	private int flagOrder = -1;
	/**
	 * One-based key inside the current set (1 power, 2 vol+, 3 ch+); the list index is
	 * flagOrder*3+flag2Order-1, e.g. flagOrder 1 and flag2Order 3 give index 5.
	 */
	private int flag2Order = 1; 
	/**
	 * Holds three entries per code set in the fixed order power, vol+, ch+, which the index
	 * formula above relies on.
	 */
	private List<InDeviceCode> inDeviceCodes;
	InDeviceCode inDeviceCode;
	private getTime getTime_2;
	private String rfType;
	private EditText et_num;
	private String areaName;
	private String roomId;
	private String zip1;
	private String devid;
	/**
	 * Number of code sets received; bounds the typed set number and the wrap-around in noOnClick.
	 */
	private int sum = 0;
	/**
	 * switchOnClick sends commands only while this is 0.
	 */
	private int intflagtxz = 0;
	private String secret_key;//秘钥
	private String cmd_uuid;
	private Thread mThread = null;
	/**
	 * Reused for the broadcast sent after a successful save.
	 */
	private Intent intent1 = new Intent("com.example.communication.RECEIVER");
	
	/**
	 * Filled from the devid server call and sent as dataid when saving, unlike devid, which comes
	 * from the local database and goes into send_data commands.
	 */
	private String devId;
	
	private Runnable mRunnable = new Runnable() {
		@Override
		public void run() {
			try {
				Thread.sleep(4000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);  //透明状态栏
		
		setContentView(R.layout.activity_add_on);
		tv_titlename = (TextView) findViewById(R.id.tv_titlename);
		tv_anjianName = (TextView) findViewById(R.id.tv_anjianName);
		ib_on = (ImageButton) findViewById(R.id.ib_on);
		tv_mesg1 = (TextView) findViewById(R.id.tv_mesg1);
		tv_order = (TextView) findViewById(R.id.tv_order);
		ll_yesorno = (LinearLayout) findViewById(R.id.ll_yesorno);
		et_num = (EditText) findViewById(R.id.et_num);
		
		ll_yesorno.setVisibility(View.INVISIBLE);
		
		vibrator = (Vibrator)getSystemService(Service.VIBRATOR_SERVICE);
		
		// Both default to empty strings when the preferences hold no value.
		masterId = PrefUtils.getString(getApplication(), "is_masterid_atpresent", "");
		token = PrefUtils.getString(getApplication(), "is_user_token", "");
		
		Intent intent = getIntent();
		deviceTypeCode = intent.getStringExtra("t");
		deviceId = intent.getStringExtra("deviceId");
		type = intent.getStringExtra("type");
		name = intent.getStringExtra("name");
		bid = intent.getStringExtra("bid");
		
		// Asynchronous: devId is set only when the response arrives, and it is read later in
		// infraredGetDeviceAllHttp.
		getDevIdHttp(masterId, "1", token); //获取devid
		
		To.log("t:"+deviceTypeCode+" name:"+name+" bid:"+bid);
		//只获取焦点，不显示光标
		et_num.setCursorVisible(false);
		
		initData();
	}
	
	public void initData(){
		//获取devid及秘钥
		deviceDao = new DeviceDao(this);
		devices = new ArrayList<Device>();
		// The first device found for this master, type and deviceId supplies devid and the secret
		// key; with no match both keep their initial values.
		devices.addAll(deviceDao.findOfDeviceId(masterId, type, deviceId));
		if(devices.size()>0){
			devid = devices.get(0).getDevid();
			// The isOften column holds a JSON settings string here; if it fails to parse,
			// settingObj stays null and signKey is left unchanged.
			String setting = devices.get(0).getIsOften();
			JSONObject settingObj = null;
			try {
				settingObj = new JSONObject(setting);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (settingObj != null) {
				// If the setting has no secret_key, optString yields an empty value, and that
				// replaces signKey as well.
				secret_key = settingObj.optString("secret_key");
				signKey = secret_key;
			}
			To.log("AddInfraredTVOn f:"+signKey);
		}
		
		getTime_2 = new getTime();
    	
		// The same timestamp goes into the signature and into the client header, so the two always
		// agree.
		String sjc = getTime_2.getTimeStampe();
		
		//生成MD5
		String str = "none"+bid+deviceTypeCode+apiVersion+signKey+sjc;
		String key = getTime.md5(str);
		String curr_code = getTime_2.getStrxb(key);
		
		// An empty result is treated as a failed hash; then no code request is sent, the list
		// stays empty and flagOrder stays -1.
		if(curr_code.equals("")){
			System.out.println("错误！ curr_code 不为32个数");
		}else{
			String client = sjc+"_"+curr_code; //client=时间戳_MD5
			To.log("client:"+client+" bid:"+bid+" t:"+deviceTypeCode+" v:"+apiVersion);
			// The response handler appends to inDeviceCodes, which is created just below, so the
			// list must exist before that callback runs.
			infraredGetDeviceHttp(client, bid, deviceTypeCode, apiVersion);
		}
		
		inDeviceCodes = new ArrayList<InDeviceCode>();
		
		// Sets the title, the hint and rfType for each supported type code; any other code leaves
		// rfType null, and rfType is later saved as both the type and the icon.
		if (deviceTypeCode.equals("1")) {
			tv_titlename.setText("匹配有线电视机顶盒");
			tv_mesg1.setText("   1.请将红外设备对准您的有线电视机顶盒；");
			rfType = "12411";
		}else if (deviceTypeCode.equals("2")) {
			tv_titlename.setText("匹配电视");
			tv_mesg1.setText("   1.请将红外设备对准您的电视；");
			rfType = "12311";
		}else if (deviceTypeCode.equals("3")) {
			tv_titlename.setText("匹配DVD播放机");
			tv_mesg1.setText("   1.请将红外设备对准您的DVD播放机；");
			rfType = "12511";
		}else if (deviceTypeCode.equals("5")) {
			tv_titlename.setText("匹配投影仪");
			tv_mesg1.setText("   1.请将红外设备对准您的投影仪；");
			rfType = "12611";
		}else if (deviceTypeCode.equals("6")) {
			tv_titlename.setText("匹配风扇");
			tv_mesg1.setText("   1.请将红外设备对准您的风扇；");
			rfType = "12711";
		}else if (deviceTypeCode.equals("7")) {
			tv_titlename.setText("匹配空调");
			tv_mesg1.setText("   1.请将红外设备对准您的空调；");
			rfType = "12211";
		}else if (deviceTypeCode.equals("10")) {
			tv_titlename.setText("匹配互联网机顶盒");
			tv_mesg1.setText("   1.请将红外设备对准您的互联网机顶盒；");
			rfType = "12811";
		}
    	
	}
	
	/**
	 * 获取页面主机devid值
	 */
	public void getDevIdHttp(String masterid,String num,String token){
		HttpUtils utils = new HttpUtils();
		RequestParams params = new RequestParams("UTF-8");
		params.addHeader("token", token);
		params.setContentType("application/x-www-form-urlencoded");
		try {
			// The body is built by hand as a form string, and the master id is not URL-encoded.
			StringEntity entity = new StringEntity("master_id="+masterid+"&num="+num,"UTF-8");
			params.setBodyEntity(entity);
		} catch (UnsupportedEncodingException e1) {
		e1.printStackTrace();
		}
		utils.send(HttpMethod.POST, GlobalConstants.URL_get_devid, params,
					new RequestCallBack<String>(){

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							String result = responseInfo.result;
							To.log("AddInfraredTVOn result:"+result);
							try {
								JSONObject codeObj = new JSONObject(result);
								String code = codeObj.optString("code");
								String msg = codeObj.optString("msg");
								
								// Each element of data overwrites devId, so the last one wins; an
								// empty array leaves devId unset.
								if(code.equals("200")){
									JSONArray jsonarray = codeObj.getJSONArray("data");
									int jsonarrayLength = jsonarray.length();
									for(int j=0;j<jsonarrayLength;j++){
										devId = new StringBuilder(String.valueOf(jsonarray.getInt(j))).toString();
										To.log("devId:"+devId);
									}
								}else{
									// Any code other than 200 is treated as a missing permission
									// and closes the screen.
									To.tos(getApplicationContext(), "无添加权限！");
									finish();
								}
								
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							To.tos(getApplicationContext(), "获取devid网络失败");
						}
					});
	}
	
	public void switchOnClick(View view){
		ll_yesorno.setVisibility(View.INVISIBLE);
		// A typed number jumps to that code set (1-based) at its first key, e.g. typing 3 with sum
		// 5 gives flagOrder 2; a value outside 1..sum leaves the position unchanged.
		int tempflagOrder = To.strNumToIntNum(et_num.getText().toString().trim());
		if(tempflagOrder<=sum&&tempflagOrder>0){
			flagOrder = tempflagOrder-1;
			flag2Order = 1;
			tv_order.setText("测试按键("+(flagOrder+1)+"/"+sum+")");
			et_num.setText("");
			et_num.setCursorVisible(false);
		}
		To.log("flagOrder:"+flagOrder+" flag2Order:"+flag2Order);
		// -1 means no code sets are loaded yet, so nothing is sent.
		if(flagOrder!=-1){
			vibrator.vibrate(pattern, -1);
			
			// Maps the set and key to the flat list, e.g. set 2, key 2 gives 1*3+2-1 = 4.
			int positon = flagOrder*3+flag2Order-1;	
			
			To.log("flagOrder:"+flagOrder+" positon:"+positon);
			
			String src = inDeviceCodes.get(positon).getSrc();
			String zip = inDeviceCodes.get(positon).getZip();
			String telno = inDeviceCodes.get(positon).getOrder_no();
			
			To.log("order:"+inDeviceCodes.get(positon).getOrder_no()+" src:"+src);
			//发送控制命令
			if(intflagtxz==0){
				// For this type the command is addressed to deviceId instead of the master id; the
				// payload is the same either way.
				if(type.equals("26311")){
					// 0+zip+src concatenates as text, so the value is "0" followed by the zip and
					// the key code, ending with a newline.
					sentZigbeeCMDsHttp(deviceId, sendCMDtrig(To.strNumToIntNum(devid), 0+zip+src+"\n"), token,To.strNumToIntNum(type));
				}else{
					sentZigbeeCMDsHttp(masterId, sendCMDtrig(To.strNumToIntNum(devid), 0+zip+src+"\n"), token,To.strNumToIntNum(type));
				}
			}
		}
	}
	
	public void yesOnClick(View view){
		ll_yesorno.setVisibility(View.INVISIBLE);
		// The third key of the set is confirmed, so matching ends; the area picker's answer
		// arrives in onActivityResult under request code 1000.
		if(flag2Order==3){
			To.tos(getApplicationContext(), "匹配完成");
			
			Intent intent = new Intent();
			intent.setClass(this, AreaListActivity.class);  //选择区域
			startActivityForResult(intent, 1000);
			
			
		}else{
			// Moves to the next key of the same set. The yes/no panel only appears after a
			// successful send, so each key is confirmed only after it has been sent.
			flag2Order++;
			To.log("flag2Order:"+flag2Order);
			if(flag2Order==1){
				ib_on.setBackgroundResource(R.drawable.ic_in_tv_on1);
			}else if(flag2Order==2){
				ib_on.setBackgroundResource(R.drawable.ic_in_tv_jia1);
			}else if(flag2Order==3){
				ib_on.setBackgroundResource(R.drawable.ic_in_tv_pdj1);
			}
			tv_order.setText("测试按键("+(flagOrder+1)+"/"+sum+")");
			tv_anjianName.setText(inDeviceCodes.get(flagOrder*3+flag2Order-1).getKn());
			
		}
	}
	
	public void noOnClick(View view){
		ll_yesorno.setVisibility(View.INVISIBLE);
		
		// After the last set, the test wraps around to the first set; either way it restarts at
		// the power key.
		if(flagOrder==sum-1){
			flagOrder = 0;
			flag2Order = 1;
		}else{
			flagOrder++;
			flag2Order = 1;
		}
		
		tv_order.setText("测试按键("+(flagOrder+1)+"/"+sum+")");
		// Shows the power key name of the new set, since flag2Order was reset to 1 above.
		tv_anjianName.setText(inDeviceCodes.get(flagOrder*3+flag2Order-1).getKn());
		ib_on.setBackgroundResource(R.drawable.ic_in_tv_on1);
	}
	

	/**
	 * 生成发送给主机的透传命令
	 * @param devid
	 * @param value
	 */
	private String sendCMDtrig(int devid,String value) {
		// Builds the send_data command; the resulting string is URL-encoded later in
		// sentZigbeeCMDsHttp because it holds quotes, braces and a newline.
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("cmd", "send_data");  //透传命令标识符
			jsonObject.put("type", To.strNumToIntNum(type));
			jsonObject.put("devid", devid);
			jsonObject.put("value", value);
			// The channel is always 1 for these commands.
			jsonObject.put("ch", 1);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String data = jsonObject.toString();
		To.log("发送给主机的devid:"+devid+" "+data);
		return data;
	}
	
    /**
     * 控制主机（其它设备）
     * @param masterid
     * @param cmd
     * @param token
     * @param device_type
     */
	public void sentZigbeeCMDsHttp(String masterid,String cmd,String token,int device_type){
		HttpUtils utils = new HttpUtils();
		RequestParams params = new RequestParams("UTF-8");
		params.addHeader("token", token);
		params.setContentType("application/x-www-form-urlencoded");
		
		To.log("master_id="+masterid+"&cmd="+cmd+"&device_type="+device_type);
		try {
			// cmd is URL-encoded because its JSON text would otherwise break the form fields;
			// master_id and device_type are sent as they are.
			StringEntity entity = new StringEntity("master_id="+masterid+"&cmd="+URLEncoder.encode(cmd,"utf8")+"&device_type="+device_type,"UTF-8");
			params.setBodyEntity(entity);
		} catch (UnsupportedEncodingException e1) {
		e1.printStackTrace();
		}
		utils.send(HttpMethod.POST, GlobalConstants.URL_zigbeeCMDs, params,
					new RequestCallBack<String>(){

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							String result = responseInfo.result;
							To.log("result时间:"+result+"结束");
						    try {
									JSONObject codeObj = new JSONObject(result);
									String code = codeObj.optString("code");
									String msg = codeObj.optString("msg");
									
									// Only on code 200 is the yes/no panel shown, letting the user
									// judge whether the appliance reacted.
									if(code.equals("200")){
										
										To.tos(getApplicationContext(), "发送命令成功"+msg);
										ll_yesorno.setVisibility(View.VISIBLE);
									}else{
										To.tos(getApplicationContext(), "控制失败!"+msg);
									}
								
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							To.tos(getApplicationContext(), "控制命令网络失败！");
						}
					});
	}
	
	public void back(View view){
		finish();
	}
	
	/**
	 * 获取遥控码
	 */
	public void infraredGetDeviceHttp(String client,String bid,String deviceTypeCode,String apiVersion){
		HttpUtils utils = new HttpUtils();
		RequestParams params = new RequestParams("UTF-8");
		// The client header carries timestamp_md5 so the server can check the signature against
		// the posted fields.
		params.addHeader("client", client);
		params.setContentType("application/x-www-form-urlencoded");
		try {
			// These fields must match the signature inputs built in initData, or the signature
			// will not verify.
			StringEntity entity = new StringEntity("c=l&m=none&bid="+bid+"&t="+deviceTypeCode+"&v="+apiVersion+"&appid="+GlobalConstants.APPID+"&f="+signKey,"UTF-8");
			params.setBodyEntity(entity);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		utils.send(HttpMethod.POST, System.getProperty("homeiot.ircodes", "https://api.yaokongyun.cn/chip/m.php"), params,
				new RequestCallBack<String>(){

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
				        To.log("result:"+result);
						
						try {
							JSONObject dataObj = new JSONObject(result);
							int sm = dataObj.optInt("sm");
							
							// Each rs element is one candidate code set; a missing rs makes
							// getJSONArray throw, and then nothing is loaded.
							JSONArray rsArray = dataObj.getJSONArray("rs");
							int rsArrayLength = rsArray.length();
							
							for(int j=0;j<rsArrayLength;j++){
									inDeviceCode = new InDeviceCode();
    								JSONObject waiObj = rsArray.getJSONObject(j);
    								
    								String order_no = waiObj.optString("order_no");
    								inDeviceCode.setOrder_no(order_no);
    								String rid = waiObj.optString("rid");
    								inDeviceCode.setRid(rid);
    								String zip = waiObj.optString("zip");
    								inDeviceCode.setZip(zip);
    								
    								//遥控按键对象
    								JSONObject rc_commandObj = new JSONObject(waiObj.optString("rc_command"));
									// 功能键开关
	    							JSONObject onObj = new JSONObject(rc_commandObj.optString("power")); 
	    							String src = onObj.optString("src");
	    							String kn = onObj.optString("kn");
	    							inDeviceCode.setSrc(src);
	    							inDeviceCode.setKn(kn);
	    							inDeviceCodes.add(inDeviceCode);
	    							
	    							//vol+
	    							inDeviceCode = new InDeviceCode();
	    							inDeviceCode.setOrder_no(order_no);
	    							inDeviceCode.setRid(rid);
	    							inDeviceCode.setZip(zip);
	    							JSONObject on2Obj = new JSONObject(rc_commandObj.optString("vol+"));
	    							src = on2Obj.optString("src");
	    							kn = on2Obj.optString("kn");
	    							inDeviceCode.setSrc(src);
	    							inDeviceCode.setKn(kn);
	    							inDeviceCodes.add(inDeviceCode);
	    							
	    							//ch+
	    							inDeviceCode = new InDeviceCode();
	    							inDeviceCode.setOrder_no(order_no);
	    							inDeviceCode.setRid(rid);
	    							inDeviceCode.setZip(zip);
	    							JSONObject on3Obj = new JSONObject(rc_commandObj.optString("ch+"));
	    							src = on3Obj.optString("src");
	    							kn = on3Obj.optString("kn");
	    							inDeviceCode.setSrc(src);
	    							inDeviceCode.setKn(kn);
	    							inDeviceCodes.add(inDeviceCode);
	    							
							}
							
							// Only a non-empty result enables testing: flagOrder becomes 0 and the
							// first power key is shown.
							if(rsArrayLength>0){
							flagOrder = 0;
							sum = rsArrayLength;
							tv_order.setText("测试按键(1/"+sum+")");
							tv_anjianName.setText(inDeviceCodes.get(0).getKn());
							}
    				 	} catch (JSONException e) {
    						e.printStackTrace();
    				 	}
						
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						To.tos(getApplicationContext(), "error:"+error+"onFailure:"+msg);
					}
					
				});
	}
	
	/**
	 * 根据遥控器ID，获取遥控器码库（完整数据）
	 */
	public void infraredGetDeviceAllHttp(String client,String r){
		HttpUtils utils = new HttpUtils();
		RequestParams params = new RequestParams("UTF-8");
		params.addHeader("client", client);
		To.log("client:"+client+" r:"+r);
		params.setContentType("application/x-www-form-urlencoded");
		try {
			StringEntity entity = new StringEntity("c=d&m=none&r="+URLEncoder.encode(r,"utf8")+"&appid="+GlobalConstants.APPID+"&f="+signKey,"UTF-8");
			params.setBodyEntity(entity);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		utils.send(HttpMethod.POST, System.getProperty("homeiot.ircodes", "https://api.yaokongyun.cn/chip/m.php"), params,
				new RequestCallBack<String>(){

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						
						// The reply is wrapped in one leading and one trailing character that are
						// stripped here, so a reply shorter than two characters would make
						// substring throw.
						result = result.substring(1,result.length()-1); //去掉首尾的引号
						To.log("根据遥控器ID获取遥控器码库（完整数据）result:"+result);
						
						// A reply starting with "{" is either an error object with a code or, when
						// code is empty, the library itself; any other text is taken as the
						// library directly.
						if(result.substring(0, 1).equals("{")){
							JSONObject dataObj = null;
							try {
								dataObj = new JSONObject(result);
							} catch (JSONException e) {
								e.printStackTrace();
								return;
							}
							String code = dataObj.optString("code");
							if(code.equals("10005")){
								To.tos(getApplicationContext(), "转发器已超过最大下载数！");
							}else if(code.equals("10004")){
								To.tos(getApplicationContext(), "使用的转发器设备id已失效！");
							}else if(code.equals("")){
								To.log("（完整数据）result:"+result);
								// The library text is saved as the device's code, with a fixed
								// default state as its setting.
								addRFDeviceHttp(deviceId,rfType,To.strNumToIntNum(devId),name,rfType,roomId,result,"{\"on\":\"0\",\"paitter\":\"r\",\"intTemp\":25,\"windpower\":\"s0\"}");
							}else{
								To.tos(getApplicationContext(), "错误代码："+code);
							}
						}else{
							addRFDeviceHttp(deviceId,rfType,To.strNumToIntNum(devId),name,rfType,roomId,result,"{\"on\":\"0\",\"paitter\":\"r\",\"intTemp\":25,\"windpower\":\"s0\"}");
						}
						
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						To.tos(getApplicationContext(), "error:"+error+"onFailure:"+msg);
					}
					
				});
	}
	
	
	
	/**
	 * 云端添加、保存红外设备
	 */
	public void addRFDeviceHttp(String deviceId,String type,int devid,String name,String icon,String room_id,String code,String setting){
		HttpUtils utils = new HttpUtils();
		RequestParams params = new RequestParams("UTF-8");
		params.addHeader("token", token);
		params.setContentType("application/x-www-form-urlencoded");
		
		To.log("device_id="+deviceId+"&type="+type+"&dataid="+devid+"&name="+name+"&room_id="+room_id+"&icon="+icon+"&setting="+setting+"&code="+code);

		try {
			// name and code are URL-encoded, but setting is posted as raw JSON; type and icon both
			// receive rfType from the caller.
			StringEntity entity = new StringEntity("device_id="+deviceId+"&type="+type+"&dataid="+devid+"&name="+URLEncoder.encode(String.valueOf(name), "utf8")+"&room_id="+room_id+"&icon="+icon+"&code="+URLEncoder.encode(code, "utf8")+"&setting="+setting,"UTF-8");
			params.setBodyEntity(entity);
		} catch (UnsupportedEncodingException e1) {
		e1.printStackTrace();
		}
		utils.send(HttpMethod.POST, GlobalConstants.URL_rf_add_edit_device, params,
					new RequestCallBack<String>(){

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							String result = responseInfo.result;
							To.log("添加红外设备 result:"+result);
							JSONObject dataObj = null;
							try {
								dataObj = new JSONObject(result);
							} catch (JSONException e) {
								e.printStackTrace();
								To.tos(getApplicationContext(), "红外设备保存失败");
								return;
							}
							
							String code = dataObj.optString("code");
							// On success, listeners are told to reload infrared device data, the
							// earlier list screens are closed through their static instances, and
							// this screen finishes.
							if(code.equals("200")){
								To.tos(getApplication(), "红外设备添加已成功");
								String deviceId = dataObj.optString("deviceId");
								
								intent1.putExtra("flag", "RFDeviceDataUpdate");
								sendBroadcast(intent1);
								
								if (AddInfraredListActivity.AddInfraredListActivity_instance != null) AddInfraredListActivity.AddInfraredListActivity_instance.finish();
								if (InfraredBrandListActivity.InfraredBrandListActivity_instance != null) InfraredBrandListActivity.InfraredBrandListActivity_instance.finish();
								
								finish();
							
							}else{
								// Any code other than 200 leaves the screen open so the save can
								// be tried again.
								To.tos(getApplicationContext(), "红外设备保存失败");
							}
							
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							To.tos(getApplicationContext(), "红外设备网络失败");
						}
					});
	}
	

	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the area picker's result code 1001 continues; any other result leaves the screen
		// where it was.
		if (requestCode == 1000 && resultCode == 1001) {
			areaName = data.getStringExtra("areaName");
			roomId = data.getStringExtra("areaId");
			To.log("areaName:"+areaName+" roomId:"+roomId);
			
			// flag2Order is 3 here, so the index is flagOrder*3+2; all three entries of a set
			// carry the same rid.
			String r = inDeviceCodes.get(flagOrder*3+flag2Order-1).getRid();
			To.log("r："+r+" f:"+signKey);
			
			String sjc = getTime_2.getTimeStampe();
			
			//生成MD5
			String str = "none"+r+signKey+sjc;
			String key = getTime.md5(str);
			String curr_code = getTime_2.getStrxb(key);
			
			if(curr_code.equals("")){
				System.out.println("错误！ curr_code 不为32个数");
			}else{
				String client = sjc+"_"+curr_code; //client=时间戳_MD5
				To.log("client:"+client);
				
				//获取整个遥控器
				infraredGetDeviceAllHttp(client, r);
			}
		}
	}

}
