/*
 * Walks the user through matching an infrared appliance. It downloads candidate remote-code sets
 * for a brand and appliance kind, and each button press sends one candidate's test key through the
 * gateway. When a send succeeds, flagOrder moves on and a yes/no row appears. Confirming opens the
 * area picker, and onActivityResult then downloads the full code of the candidate at flagOrder-1
 * and registers the device with the home server. Asynchronous replies write shared fields (devId,
 * inDeviceCodes, flagOrder) that later steps read, so saving depends on getDevIdHttp and
 * infraredGetDeviceHttp having answered first.
 */
package com.example.homeiot.add_device;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.chinamobile.iot.onenet.db.dao.DeviceDao;
import com.chinamobile.iot.onenet.db.domain.Device;
import com.example.homeiot.R;
import com.example.homeiot.global.GlobalConstants;
import com.example.homeiot.infrared.InDeviceCode;
import com.example.homeiot.infrared.InfraredBrandListActivity;
import com.example.homeiot.infrared.getTime;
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
import org.apache.http.protocol.HTTP;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddInfraredOn extends Activity {
	/**
	 * devid comes from the local device record and goes inside test commands; devId (declared
	 * below) comes from the server reply in getDevIdHttp and is used as dataid when saving.
	 */
	private String deviceId, type, t, name, bid, roomId,devid;
	InDeviceCode inDeviceCode;
	/**
	 * With vibrate(pattern, -1) this waits 200 ms, vibrates for 200 ms, and does not repeat.
	 */
	long[] pattern = { 200, 200 };
	private DeviceDao deviceDao;
	private Vibrator vibrator;
	private String token, masterId;
	private EditText et_num;
	private TextView tv_titlename, tv_mesg1, tv_order, tv_anjianName;
	private	ImageView ib_on;
	private PopupWindow mPopupWindow;
	private View popupView;
	private getTime timeHelper;
	private LinearLayout ll_yesorno;
	/**
	 * initData replaces f with the stored secret_key when the local record has a setting JSON; f
	 * and v are both sent to the code service and both feed the request signature.
	 */
	private String f = "YOUR_SECRET_KEY", v = "3";;
	/**
	 * flagOrder is the zero-based index of the candidate to test next and stays -1 until the
	 * candidate list arrives; sends happen only while intflagtxz is 0.
	 */
	private int flagOrder = -1, intflagtxz = 0;
	/**
	 * Filled by the infraredGetDeviceHttp callback, one entry per candidate code set, in the order
	 * the service returns them.
	 */
	private List<InDeviceCode> inDeviceCodes;
	private List<Device> devices;
	/**
	 * Chosen from t in initData; addRFDeviceHttp uses it as both the device type and the icon.
	 */
	private String rfType, zip1,secret_key;
	private String cmd_uuid,onenetMasterIdAtPresent;
	private Thread mThread = null;
	private String areaName,devId;
	/**
	 * Broadcast after a successful save so that listeners can refresh their RF device data.
	 */
	private Intent intent1 = new Intent("com.example.communication.RECEIVER");
	
	/**
	 * Waits four seconds before asking for the result of the command identified by cmd_uuid.
	 */
	private Runnable mRunnable = new Runnable() {
		public void run() {
			try {
				Thread.sleep(4000);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
			getCMDResult(cmd_uuid);
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		setContentView(R.layout.activity_add_on);
		tv_titlename = (TextView) findViewById(R.id.tv_titlename);
		tv_mesg1 = (TextView) findViewById(R.id.tv_mesg1);
		tv_anjianName = (TextView) findViewById(R.id.tv_anjianName);
		tv_order = (TextView) findViewById(R.id.tv_order);
		ib_on = (ImageView) findViewById(R.id.ib_on);
		et_num = (EditText) findViewById(R.id.et_num);
		ll_yesorno = (LinearLayout) findViewById(R.id.ll_yesorno);
		// Hidden until a test send succeeds, so the user can only confirm a candidate that was
		// actually sent.
		ll_yesorno.setVisibility(View.INVISIBLE);
		vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);

		// Both default to empty strings when nothing is stored; every later request uses them.
		token = PrefUtils.getString(this.getApplication(), "is_user_token", "");
		masterId = PrefUtils.getString(this.getApplication(), "is_masterid_atpresent", "");

		popupView = getLayoutInflater().inflate(R.layout.wait_dialog, null);
		// The focusable wait popup is shown while a test command is in flight and dismissed by
		// either callback.
		mPopupWindow = new PopupWindow(popupView, LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT, true);

		Intent intent = getIntent();
		deviceId = intent.getStringExtra("deviceId");
		type = intent.getStringExtra("type");
		t = intent.getStringExtra("t");
		name = intent.getStringExtra("name");
		bid = intent.getStringExtra("bid");
		// The request is asynchronous; a non-200 code, bad JSON or a network failure finishes the
		// activity.
		getDevIdHttp(masterId,"1",token);
		
		et_num.setCursorVisible(false);
		initData();
	}

	public void initData() {
		deviceDao = new DeviceDao(this);
		devices = new ArrayList<Device>();
		// Only the first matching record is used; with no match, devid stays null and f keeps its
		// initial value.
		devices.addAll(deviceDao.findOfDeviceId(masterId, type, deviceId));
		if (devices.size() > 0) {
			devid=devices.get(0).getDevid();
			String setting = devices.get(0).getIsOften();
			JSONObject settingObj = null;
			try {
				// A null or malformed setting string is caught here, and settingObj then stays
				// null.
				settingObj = new JSONObject(setting);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (settingObj != null) {
				secret_key = settingObj.optString("secret_key");
				f =secret_key;
			}
		}
		timeHelper = new getTime();
		String timestamp = timeHelper.getTimeStampe();
		// For bid "B" and t "2" the string to hash is "none" + "B" + "2" + "3" + f + timestamp;
		// the client header later becomes timestamp + "_" + the derived code.
		String str = "none" + bid + t + v + f + timestamp;
		str = getTime.md5(str);
		String curr_code = timeHelper.getStrxb(str);
		// getStrxb returning an empty string means no code could be derived, so the candidate
		// request is skipped and the list stays empty.
		if (curr_code.equals("")) {
			System.out.println("错误！ curr_code 不为32个数");
		}else{
			String client = timestamp + "_" + curr_code;
			To.log("client:" + client);
			infraredGetDeviceHttp(client, bid, t, v);
		}
		// The response callback appends to this list, so it must exist by the time a reply
		// arrives.
		inDeviceCodes = new ArrayList<InDeviceCode>();

		// Each appliance kind sets the title, the aiming hint and rfType; only the set-top box
		// also changes the test key label and image to volume-up.
		if (t.equals("1")) {// 有线电视机顶盒
			tv_titlename.setText("匹配有线电视机顶盒");
			tv_mesg1.setText("   1.请将红外设备对准您的有线电视机顶盒；");
			rfType = "12411";
			tv_anjianName.setText("音量+");
			ib_on.setBackgroundResource(R.drawable.in_infrared_tv_soundjia);
		} else if (t.equals("2")) {// 电视
			tv_titlename.setText("匹配电视");
			tv_mesg1.setText("   1.请将红外设备对准您的电视；");
			rfType = "12311";
		} else if (t.equals("3")) {// DVD播放机
			tv_titlename.setText("匹配DVD播放机");
			tv_mesg1.setText("   1.请将红外设备对准您的DVD播放机；");
			rfType = "12511";
		} else if (t.equals("5")) {// 投影仪
			tv_titlename.setText("匹配投影仪");
			tv_mesg1.setText("   1.请将红外设备对准您的投影仪；");
			rfType = "12611";
		} else if (t.equals("6")) {// 风扇
			tv_titlename.setText("匹配风扇");
			tv_mesg1.setText("   1.请将红外设备对准您的风扇；");
			rfType = "12711";
		} else if (t.equals("7")) {// 空调
			tv_titlename.setText("匹配空调");
			tv_mesg1.setText("   1.请将红外设备对准您的空调；");
			rfType = "12211";
		} else if (t.equals("10")) {// 互联网机顶盒
			tv_titlename.setText("匹配互联网机顶盒");
			tv_mesg1.setText("   1.请将红外设备对准您的互联网机顶盒；");
			rfType = "12811";
		}
	}

	/**
	 * A press either tests the current candidate or, if a number was typed, jumps to that
	 * candidate first and then tests it.
	 */
	public void switchOnClick(View view) {
		ll_yesorno.setVisibility(View.INVISIBLE);
		int tempflagOrder = To.strNumToIntNum(et_num.getText().toString().trim());
		// Typing "3" with 10 candidates sets flagOrder to 2 and shows "测试按键(3/10)"; 0 or a number
		// above the list size leaves flagOrder unchanged.
		if (tempflagOrder <= inDeviceCodes.size() && tempflagOrder > 0) {
			flagOrder = tempflagOrder - 1;
			tv_order.setText("测试按键(" + (flagOrder + 1) + "/" + inDeviceCodes.size() + ")");
			et_num.setText("");
			et_num.setCursorVisible(false);
		}
		// Once flagOrder has moved past the last candidate, or before any candidates have loaded,
		// the press only hides the yes/no row.
		if (flagOrder < inDeviceCodes.size() && inDeviceCodes.size() > 0 && intflagtxz == 0) {
			vibrator.vibrate(pattern, -1);
			String src = inDeviceCodes.get(flagOrder).getSrc();
			String zip = inDeviceCodes.get(flagOrder).getZip();
			inDeviceCodes.get(flagOrder).getOrder_no();
			To.log("order:" + inDeviceCodes.get(flagOrder).getOrder_no() + " src:" + src);
			if (intflagtxz == 0) {
				// Devices of type "26311" are addressed by their own deviceId; every other type
				// goes through the current master.
				if (type.equals("26311")) {
					// The sent value is "0", then the zip flag, then the key's src code, then a
					// newline.
					sentZigbeeCMDsHttp(deviceId, sendCMDtrig(To.strNumToIntNum(devid),  "0" + zip + src + "\n"), token,
							To.strNumToIntNum(type));
				}else{
					sentZigbeeCMDsHttp(masterId, sendCMDtrig(To.strNumToIntNum(devid),  "0" + zip + src + "\n"), token,
							To.strNumToIntNum(type));
				}
			}
		}
	}

	/**
	 * Confirming opens the area picker with request code 1000; onActivityResult handles the chosen
	 * area.
	 */
	public void yesOnClick(View view) {
		Intent intent = new Intent();
		intent.setClass(AddInfraredOn.this, AreaListActivity.class);
		startActivityForResult(intent, 1000);
	}

	public void noOnClick(View view) {
		ll_yesorno.setVisibility(View.INVISIBLE);
	}

	public void back(View view) {
		AddInfraredOn.this.finish();
	}
	
	/**
	 * Asks the home server for a device id under the master; num is sent as given.
	 */
	public void getDevIdHttp(String masterid, String num, String token){
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams(HTTP.UTF_8);
		params.addHeader("token", token);
		params.setContentType("application/x-www-form-urlencoded");

		try {
			params.setBodyEntity(new StringEntity("master_id=" + masterid + "&" + "num=" + num, HTTP.UTF_8));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		httpUtils.send(HttpMethod.POST, GlobalConstants.URL_get_devid,
				params, new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						To.log("getDevIdHttp result:" + result);
						try {
							JSONObject jsonobject = new JSONObject(result);
							String code = jsonobject.optString("code");
							jsonobject.optString("msg");
							if (code.equals("200")) {// 成功
								JSONArray jsonarray = jsonobject.getJSONArray("data");
								int jsonarrayLength = jsonarray.length();
								// Each element overwrites devId, so with data [5, 7] devId ends as
								// "7".
								for (int i=0;i<jsonarrayLength;i++) {
									devId = jsonarray.getInt(i)+"";
									To.log("devId:"+devId);
								}
							}else{
								To.tos(getApplicationContext(), "无添加权限！");
								finish();
							}
						} catch (JSONException e) {
							e.printStackTrace();
							To.tos(getApplicationContext(), "获取devid失败");
							finish();
						}
					}
					@Override
					public void onFailure(HttpException error, String msg) {
							To.tos(getApplicationContext(), "获取devid网络失败");
							finish();
					}
		});
	}

	/**
	 * Builds the gateway command JSON: cmd "send_data", the numeric type, the target devid, the
	 * raw key value and channel 1.
	 */
	private String sendCMDtrig(int devid, String value) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("cmd", "send_data");
			jsonObject.put("type", To.strNumToIntNum(type));
			jsonObject.put("devid", devid);
			jsonObject.put("value", value);
			jsonObject.put("ch", 1);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String data = jsonObject.toString();
		To.log("发送给主机的devid:" + devid + " " + data);
		return data;
	}

	/**
	 * The popup blocks the screen until a reply or a failure arrives.
	 */
	public void sentZigbeeCMDsHttp(String masterid, String cmd, String token, final int device_type) {
		mPopupWindow.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams(HTTP.UTF_8);
		params.addHeader("token", token);
		params.setContentType("application/x-www-form-urlencoded");
		To.log("master_id=" + masterid + "&" + "cmd=" + cmd + "&device_type=" + device_type);
		try {
			// Only cmd is URL-encoded, because its JSON contains characters that would break the
			// form body; master_id and device_type are sent as they are.
			params.setBodyEntity(new StringEntity("master_id=" + masterid + "&" + "cmd=" + URLEncoder.encode(cmd, "utf8") 
												+ "&device_type=" + device_type, HTTP.UTF_8));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		httpUtils.send(HttpMethod.POST, GlobalConstants.URL_zigbeeCMDs,
				params, new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						To.log("result时间:" + result + "结束");
						mPopupWindow.dismiss();
						try {
							JSONObject jsonobject = new JSONObject(result);
							String code = jsonobject.optString("code");
							String msg = jsonobject.optString("msg");
							// On success the candidate just sent becomes flagOrder-1, which is the
							// one onActivityResult reads if the user confirms it.
							if (code.equals("200")) {
								To.tos(getApplicationContext(), "发送命令成功" + msg);
									ll_yesorno.setVisibility(View.VISIBLE);
									flagOrder++;
									tv_order.setText("测试按键(" + (flagOrder + 1) + "/" + inDeviceCodes.size() + ")");
							}else {
								To.tos(getApplicationContext(), "控制失败!"+msg);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					@Override
					public void onFailure(HttpException error, String msg) {
						To.tos(getApplicationContext(), "控制命令网络失败！");
						mPopupWindow.dismiss();
					}
				});
	}

	/**
	 * Queries the cloud API for the response to a sent command, authenticated with the api-key
	 * header.
	 */
	public void getCMDResult(String cmd_uuid) {// 执行结果
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addHeader("api-key", GlobalConstants.sApiKey);
		httpUtils.send(HttpMethod.GET, "https://api.heclouds.com/cmds/" + cmd_uuid + "/resp", params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						To.log("result:" + result);
						JSONObject dataObj = null;
						try {
							dataObj = new JSONObject(result);
						} catch (JSONException e) {
							e.printStackTrace();
							To.tos(getApplicationContext(), "控制失败！");
							intflagtxz = 0;
							return;
						}
						String errno = dataObj.optString("errno");
						// errno "2" leaves flagOrder as it is, while any other errno advances it,
						// whether the device reported success or not; every path resets intflagtxz
						// to 0.
						if (errno.equals("2")) {
							intflagtxz = 0;
						} else {// 有结果
							intflagtxz = 0;
							String ERROR = dataObj.optString("ERROR");
							if (ERROR.equals("succ")) {
								dataObj.optString("DESCRIP");
								ll_yesorno.setVisibility(View.VISIBLE);
								flagOrder++;
								tv_order.setText("测试按键(" + (flagOrder + 1) + "/" + inDeviceCodes.size() + ")");
								To.tos(getApplicationContext(), "控制成功");
							} else {
								To.tos(getApplicationContext(), "控制失败！");
								flagOrder++;
								tv_order.setText("测试按键(" + (flagOrder + 1) + "/" + inDeviceCodes.size() + ")");
							}
						}
					}
					@Override
					public void onFailure(HttpException error, String msg) {
						To.tos(getApplicationContext(), "请求结果网络失败！");
						intflagtxz = 0;
					}
				});
	}

	/**
	 * Requests the candidate list (c=l) for brand bid and appliance kind t, signed through the
	 * client header.
	 */
	public void infraredGetDeviceHttp(String client, String bid, String t, String v) {
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams(HTTP.UTF_8);
		params.addHeader("client", client);
		params.setContentType("application/x-www-form-urlencoded");		
		try {
			params.setBodyEntity(new StringEntity("c=l&m=none&bid=" + bid 
													+ "&t=" + t + "&v=" + v + "&appid=" + GlobalConstants.APPID + "&f=" + f, HTTP.UTF_8));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		// The endpoint can be overridden with the homeiot.ircodes system property; otherwise the
		// built-in URL is used.
		httpUtils.send(HttpMethod.POST, System.getProperty("homeiot.ircodes", "https://api.yaokongyun.cn/chip/m.php"),
				params, new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						final String result = responseInfo.result;
						To.log("result:" + result);
						try {
							JSONObject dataObj = new JSONObject(result);
							dataObj.optInt("sm");
							JSONArray rsAbj = dataObj.getJSONArray("rs");
							int rsAbjLength = rsAbj.length();
							// The test key depends on the kind: "power" for 3, 5, 6 and 10, "on"
							// for 7, "vol+" for 1. For t "2" no branch matches, so no candidates
							// are added and the label reads 1/0.
							if (t.equals("3") || t.equals("5") || t.equals("6") || t.equals("10")) {
								for (int i = 0; i < rsAbjLength; i++) {
									inDeviceCode = new InDeviceCode();
									JSONObject wAbj = rsAbj.getJSONObject(i);
									String order_no = wAbj.optString("order_no");
									inDeviceCode.setOrder_no(order_no);
									String rid = wAbj.optString("rid");
									inDeviceCode.setRid(rid);
									String zip = wAbj.optString("zip");
									inDeviceCode.setZip(zip);
									// rc_command arrives as a JSON string inside the JSON object,
									// so it is parsed again before the key entry is read.
									JSONObject rc_commandObj = new JSONObject(wAbj.optString("rc_command"));
									JSONObject onObj = new JSONObject(rc_commandObj.optString("power"));
									String src = onObj.optString("src");
									inDeviceCode.setSrc(src);
									inDeviceCodes.add(inDeviceCode);
								}
							}else if(t.equals("7")) {//空调特征码key
								for (int i = 0; i < rsAbjLength; i++) {
									inDeviceCode = new InDeviceCode();
									JSONObject wAbj = rsAbj.getJSONObject(i);
									String order_no = wAbj.optString("order_no");
									inDeviceCode.setOrder_no(order_no);
									String rid = wAbj.optString("rid");
									inDeviceCode.setRid(rid);
									String zip = wAbj.optString("zip");
									inDeviceCode.setZip(zip);
									JSONObject rc_commandObj = new JSONObject(wAbj.optString("rc_command"));
									JSONObject onObj = new JSONObject(rc_commandObj.optString("on"));
									String src = onObj.optString("src");
									inDeviceCode.setSrc(src);
									inDeviceCodes.add(inDeviceCode);
								}
							}else if(t.equals("1")) {//机顶盒特征码key
								for (int i = 0; i < rsAbjLength; i++) {
									inDeviceCode = new InDeviceCode();
									JSONObject wAbj = rsAbj.getJSONObject(i);
									String order_no = wAbj.optString("order_no");
									inDeviceCode.setOrder_no(order_no);
									String rid = wAbj.optString("rid");
									inDeviceCode.setRid(rid);
									String zip = wAbj.optString("zip");
									inDeviceCode.setZip(zip);
									JSONObject rc_commandObj = new JSONObject(wAbj.optString("rc_command"));
									JSONObject onObj = new JSONObject(rc_commandObj.optString("vol+"));
									String src = onObj.optString("src");
									inDeviceCode.setSrc(src);
									inDeviceCodes.add(inDeviceCode);
								}
							}

							// Reached only when the whole reply parsed. A JSONException in the
							// loop keeps the entries added before it and leaves flagOrder
							// unchanged.
							flagOrder=0;
							tv_order.setText("测试按键(1/" + inDeviceCodes.size() + ")");
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						To.tos(getApplicationContext(), "error:" + error + "onFailure:" + msg);
						AddInfraredOn.this.finish();
					}
				});
	}

	/**
	 * Downloads the full code set (c=d) for candidate rid r and, when it arrives, saves the device
	 * with that code.
	 */
	public void infraredGetDeviceAllHttp(String client, String r) {
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams(HTTP.UTF_8);
		params.addHeader("client", client);
		To.log("client:" + client + " r:" + r);
		params.setContentType("application/x-www-form-urlencoded");				
		try {
			params.setBodyEntity(new StringEntity("c=d&m=none&r=" + URLEncoder.encode(r, "utf8")+ "&appid=" + GlobalConstants.APPID + "&f=" + f, HTTP.UTF_8));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		httpUtils.send(HttpMethod.POST, System.getProperty("homeiot.ircodes", "https://api.yaokongyun.cn/chip/m.php"),
				params, new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						To.log("result1:" + result);
						// A JSON object reply carries a code. An empty code means the object
						// itself is the payload; 10004 and 10005 are reported to the user.
						if (result.startsWith("{")) {
							JSONObject dataObj=null;
							try {
								dataObj = new JSONObject(result);
							} catch (JSONException e) {
								e.printStackTrace();
								return;
							}
							String code = dataObj.optString("code");
							To.log("code:" + code);
							if (code.equals("10005")) {
								To.tos(getApplicationContext(), "转发器已超过最大下载数！");
							} else if (code.equals("10004")) {
								To.tos(getApplicationContext(), "使用的转发器设备id已失效！");
							}else if (code.equals("")) {
								// Drops the first and last characters of the reply, so "[abc]"
								// becomes "abc" before it is saved as the device code.
								String	result1=result.substring(1, result.length()-1);
								addRFDeviceHttp(deviceId,rfType,To.strNumToIntNum(devId), name, rfType, roomId, result1, "{\"on\":\"0\",\"paitter\":\"r\",\"intTemp\":25,\"windpower\":\"s0\"}");
							} else {
								To.tos(getApplicationContext(), "错误代码：" + code);
							}						
						}else if (result.length() >= 2){
							String	result1=result.substring(1, result.length()-1);
							addRFDeviceHttp(deviceId,rfType,To.strNumToIntNum(devId), name, rfType, roomId, result1, "{\"on\":\"0\",\"paitter\":\"r\",\"intTemp\":25,\"windpower\":\"s0\"}");
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						To.tos(AddInfraredOn.this.getApplicationContext(), "网络失败");
					}
				});
	}

	
	/**
	 * Registers the RF device with the home server, with the room, the code and an initial setting
	 * JSON (off, temperature 25).
	 */
	public void addRFDeviceHttp(String deviceId, String type, int devid, String name, String icon, String room_id, String code, String setting) {
		To.log("device_id=" + deviceId + "&type=" + type + "&dataid=" + devid + "&name=" + name + "&room_id="+ room_id + "&icon=" + icon + "&setting=" + setting + "&code=" + code);
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams(HTTP.UTF_8);
		params.addHeader("token", token);
		params.setContentType("application/x-www-form-urlencoded");

		try {
			// name and code are URL-encoded, while setting is sent as it is.
			params.setBodyEntity(new StringEntity("device_id=" + deviceId + "&" + "type=" + type + "&" + "dataid=" + devid + "&" 
												+ "name=" + URLEncoder.encode(name, "utf8") + "&" + "room_id=" + room_id + "&" + "icon=" + icon + "&code=" + URLEncoder.encode(code, "utf8")
												+ "&setting=" + setting, HTTP.UTF_8));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		httpUtils.send(HttpMethod.POST, GlobalConstants.URL_rf_add_edit_device,
				params, new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						To.log("添加红外设备 result:" + result);
						
						JSONObject dataObj = null;
						try {
							dataObj = new JSONObject(result);
						} catch (JSONException e1) {
							e1.printStackTrace();
							To.tos(getApplicationContext(),"红外设备保存失败");
							return;
						}
						String code = dataObj.optString("code");
						if (code.equals("200")) {// 成功
							To.tos(getApplication(),"红外设备添加已成功");
							dataObj.optString("deviceId");
							intent1.putExtra("flag", "RFDeviceDataUpdate");
							AddInfraredOn.this.sendBroadcast(intent1);
							
							// Closes whichever brand-list screens still have a static instance,
							// then this activity, so the user returns past the whole matching
							// flow.
							for (android.app.Activity list : new android.app.Activity[] { AddInfraredListActivity.AddInfraredListActivity_instance,
									InfraredBrandListActivity.InfraredBrandListActivity_instance, InfraredAirBrandListActivity.InfraredAirBrandListActivity_instance }) {
								if (list != null) list.finish(); // 品牌列表从哪一个进入，就关哪一个
							}
							AddInfraredOn.this.finish();
						} else {
							To.tos(getApplicationContext(),"红外设备保存失败");
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						To.tos(AddInfraredOn.this.getApplicationContext(), "网络失败");
					}
				});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a result code of 1001 from the area picker continues; any other result leaves the
		// user on this screen.
		if (requestCode == 1000&&resultCode == 1001) {
			areaName = data.getStringExtra("areaName");
			roomId = data.getStringExtra("areaId");
			// flagOrder was advanced by the successful send, so flagOrder-1 indexes the candidate
			// the user just confirmed.
			String r = inDeviceCodes.get(flagOrder-1).getRid();
			To.log("r："+r);
			String timestamp = timeHelper.getTimeStampe();
			// Unlike the list request, this signature hashes "none" + r + f + timestamp, with no
			// brand, kind or v.
			String str = "none" + r + f + timestamp;
			str = getTime.md5(str);
			String curr_code = timeHelper.getStrxb(str);
			if (curr_code.equals("")) {
				System.out.println("错误！ curr_code 不为32个数");
			}else{
				String client = timestamp + "_" + curr_code;
				To.log("client:" + client);
				infraredGetDeviceAllHttp(client, r);
			}
		}
	}

}
