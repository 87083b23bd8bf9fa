/*
 * Controls a single colour light strip through a gateway. In the normal, scene and updateScene
 * flows, onCreate loads the strip's saved setting from the local device table. The colour picker,
 * four preset colours, the brightness bar and the mode buttons each build a JSON "edit" command
 * and POST it with the gateway id and token. A 200 reply records the current state as the last
 * accepted snapshot, and any failure rolls the preview, picker and on/off state back to that
 * snapshot. In the scene flows the screen returns the setting as an activity result instead of
 * sending it, and onPause stores the setting remotely, or only locally after the settings screen
 * was opened.
 */
package com.example.homeiot.control;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.chinamobile.iot.onenet.db.dao.DeviceDao;
import com.chinamobile.iot.onenet.db.dao.DeviceKeyDao;
import com.chinamobile.iot.onenet.db.dao.RoomDao;
import com.chinamobile.iot.onenet.db.domain.Device;
import com.chinamobile.iot.onenet.db.domain.DeviceKey;
import com.chinamobile.iot.onenet.db.domain.Room;
import com.example.homeiot.ExitAgainLogin;
import com.example.homeiot.GetAllDataOfHttp;
import com.example.homeiot.R;
import com.example.homeiot.add_zigbee_device.AddZigbeeColourActivity;
import com.example.homeiot.global.GlobalConstants;
import com.example.homeiot.utils.GetDeviceMessageForType;
import com.example.homeiot.utils.PrefUtils;
import com.example.homeiot.utils.To;
import com.example.homeiot.utils.getTime;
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
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ControlZColourActivity extends Activity {

	/**
	 * Gateway id read from preferences in onCreate; every command and local update is keyed by it.
	 */
	String masterId;
	String deviceId;
	String roomId = "";
	String deviceType = "";
	/**
	 * Launch flag from the intent; its suffix selects the normal, scene or updateScene behaviour,
	 * so it must not be null when onCreate runs.
	 */
	private String flag;
	LinearLayout ll_scene;
	private List<Room> rooms;
	private RoomDao roomDao;
	private List<Device> devices;
	private List<DeviceKey> deviceKeys;
	private DeviceDao deviceDao;
	private DeviceKeyDao deviceKeyDao;
	String deviceIconType = "";
	/**
	 * Device number from the local record; commands send it as an int through To.strNumToIntNum.
	 */
	private String devid;
	String deviceName;
	private String position;
	private String setting;
	private int version = 1;
	private String cmd_uuid;
	private String token;
	private GetDeviceMessageForType getDMFT;
	private Thread mThread = null;
	private MsgReceiver msgReceiver;
	/**
	 * One intent is reused for every broadcast, so extras set earlier, such as x and y, stay on it
	 * for later flag broadcasts.
	 */
	private Intent intent1 = new Intent("com.example.communication.RECEIVER");
	private PopupWindow mPopupWindow;
	private View popupView;
	/**
	 * Only "1" or "3" may open the settings screen; onCreate reloads it from preferences, with "2"
	 * as the default.
	 */
	private String userAuthority = "0";
	private int falgUpdata = 0;	// 进入设置页面时置1，onPause中只保存到本地
	
	private getTime getTime;
	
	TextView tv_state;
	TextView tv_titlename;
	String titleName = "调色灯带";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);//透明状态栏
		setContentView(R.layout.activity_control_z_colour);
		seekBar1 = (SeekBar) findViewById(R.id.seekBar1);
		tv_state = (TextView) findViewById(R.id.tv_state);
		tv_titlename = (TextView) findViewById(R.id.tv_titlename);
		ll_scene = (LinearLayout) findViewById(R.id.ll_scene);
		
		
		myView = (ColorPickView) findViewById(R.id.color_picker_view);
		v_light = findViewById(R.id.v_light);
		
		 //选择了某一颜色
	    myView.setOnColorChangedListener(new ColorPickView.OnColorChangedListener() {
			
			@Override
			public void onColorChange(int color, int x, int y) {
				// Keeps the full ARGB value for the preview and strips the alpha for the device;
				// for example, 0xFF3366CC gives r=0x33, g=0x66, b=0xCC and rgb=0x3366CC.
				bColor = color;
				v_light.setBackgroundColor(color);
				int r = (color & 0xff0000) >> 16;
		        int g = (color & 0x00ff00) >> 8;
		        int b = (color & 0x0000ff);
		        To.log("color:"+color+" r:"+r+" g:"+g+" b:"+b);
		        rgb = color & 0xffffff;
				cx = x;
				cy = y;
				To.log("color:"+color+"rgb:"+rgb+"x:"+x+" y:"+y);
				// Picking a colour always switches the strip on and sends progressSet, the last
				// committed brightness, not the value still being dragged.
				onekeyState1 = 1;
				intent1.putExtra("flag", "ColorLight_OPEN");
					sendBroadcast(intent1);
					String cmdStr = sendCMDedit(deviceType, 1, onekeyState1, rgb, progressSet);
					sentZigbeeCMDsHttp(masterId, cmdStr, token, deviceType);
					
			}
		});
	    
	    //顺逆时针变化
	    myView.setOnClockChangedListener(new ColorPickView.OnClockChangedListener() {
			
			@Override
			public void onClockChange() {
				// A clockwise or anticlockwise gesture toggles the strip; the off command still
				// receives rgb and level, but sendCMDedit leaves them out when value is 0.
				if (onekeyState1==0) {
					onekeyState1 = 1;
					intent1.putExtra("flag", "ColorLight_OPEN");
					sendBroadcast(intent1);
					String cmdStr = sendCMDedit(deviceType, 1, onekeyState1, rgb, progressSet);
					sentZigbeeCMDsHttp(masterId, cmdStr, token, deviceType);
				}
				else {
					onekeyState1 = 0;
					intent1.putExtra("flag", "ColorLight_CLOSE");
					sendBroadcast(intent1);
					String cmdStr = sendCMDedit(deviceType, 1, onekeyState1, rgb, progressSet);
					sentZigbeeCMDsHttp(masterId, cmdStr, token, deviceType);
				}
			}
		});
		
		// 等待弹出的菜单窗体
				popupView = getLayoutInflater().inflate(R.layout.wait_dialog, null);
				// The wait window is created focusable and is only dismissed on the failure paths
				// of editZDeviceHttp.
				mPopupWindow = new PopupWindow(popupView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,true);
				
		roomDao = new RoomDao(this);
		deviceDao = new DeviceDao(this);
		devices = new ArrayList<Device>();
		deviceKeyDao = new DeviceKeyDao(this);
		deviceKeys = new ArrayList<DeviceKey>();
		// Gateway, token, authority and version come from preferences before any command can be
		// sent.
		masterId = PrefUtils.getString(getApplication(), "is_masterid_atpresent", "");// 获取当前网关
		token = PrefUtils.getString(getApplication(), "is_user_token", "");
		userAuthority = PrefUtils.getString(getApplication(), "is_user_authority", "2");
		version = PrefUtils.getInt(getApplicationContext(), "is_version",version);
		
		msgReceiver = new MsgReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.example.communication.RECEIVER");// 只有持有相同的action的接受者才能接收此广播
        // Registered here and unregistered in onDestroy; the early finish below still reaches
        // onDestroy, so the pair stays balanced.
        registerReceiver(msgReceiver, intentFilter);
        getDMFT = new GetDeviceMessageForType();
        
		Intent intent = getIntent();
		flag = intent.getStringExtra("flag");
		// Only these flag suffixes load the device from the local database. The first match for
		// masterId, type and deviceId supplies devid and the saved setting; no match shows an
		// error and closes.
		if (flag.endsWith("normal")||flag.endsWith("scene")||flag.endsWith("updateScene")) {
			deviceId = intent.getStringExtra("deviceId");
			deviceType = intent.getStringExtra("deviceType");
			To.log("deviceId:"+deviceId+" deviceType:"+deviceType);
			devices.addAll(deviceDao.findOfDeviceId(masterId, deviceType, deviceId));
			
			if (devices.size()>0) {
				devid = devices.get(0).getDevid();
				// The stored value is a JSON array of the form jsonStr produces; wrapping it lets
				// org.json parse it with the unquoted key setting, for example "[{...}]" becomes
				// "{setting:[{...}]}". Keys missing from the object read as 0 through optInt.
				setting = "{setting:" + devices.get(0).getIsOften() + "}";
				try {
					JSONArray jsonarray = new JSONObject(setting).getJSONArray("setting");	// 取键值
					JSONObject dataObj = jsonarray.getJSONObject(0);
					onekeyState1 = dataObj.optInt("status");
					To.log("jsonarray:"+jsonarray+" dataObj:"+dataObj);
					progressNow = dataObj.optInt("level");
					rgb = dataObj.optInt("rgb");
					// The saved rgb has no alpha, so OR-ing in 0xff000000 makes it opaque for the
					// preview; for example, 0x00FF00 becomes 0xFF00FF00.
					bColor = rgb | 0xff000000;
					cx = dataObj.optInt("x");
					cy = dataObj.optInt("y");
					// Snapshot of the last state the gateway accepted. The failure paths roll back
					// the picker position, preview colour and on/off state to these values.
					lcx = cx;
					lcy = cy;
					lcolor = bColor;
					lstate = onekeyState1;
					// Tells the picker where to draw its marker, using the saved coordinates.
					intent1.putExtra("flag", "mRockPosition");
					intent1.putExtra("x", cx);
					intent1.putExtra("y", cy);
					sendBroadcast(intent1);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				To.tos(getApplicationContext(), "错误！");
				finish();
				return;
			}
			
			// The stored level runs at ten times the bar position; for example, level 500 sets the
			// bar to 50. The listener is attached afterwards, so this call sends nothing.
			progressSet = progressNow;
			seekBar1.setProgress(progressNow/10);
			deviceName = devices.get(0).getDeviceName();
			titleName = deviceName;
			tv_titlename.setText(titleName);
			deviceIconType = deviceType;
			roomId = devices.get(0).getRoomId();
			v_light.setBackgroundColor(bColor);
			To.log("onekeyState1:"+onekeyState1);
			if (onekeyState1 == 1) {
				To.log("发送:ColorLight_OPEN");
				tv_state.setText("已开启");
				intent1.putExtra("flag", "ColorLight_OPEN");
				sendBroadcast(intent1);
			}else {
				tv_state.setText("已关闭");
			}
			
		}
		
		// Both scene flows show the scene button row; only updateScene also keeps the position,
		// which is returned to the caller.
		if (flag.endsWith("scene")||flag.endsWith("updateScene")) {
			ll_scene.setVisibility(View.VISIBLE);
			if (flag.endsWith("updateScene")) {
				position = intent.getStringExtra("position");
			}
		};
		
		seekBar1.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

				// While dragging, only the label and progressNow change; progress 50 gives
				// progressNow 500. Nothing is sent until the touch ends.
				tv_state.setText(progress + "%");
				progressNow = progress * 10;
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Releasing the bar commits the brightness, switches the strip on and sends one
				// command.
				progressSet = progressNow;
				onekeyState1 = 1;
				intent1.putExtra("flag", "ColorLight_OPEN");
				sendBroadcast(intent1);
				String cmdStr = sendCMDedit(deviceType, 1, onekeyState1, rgb, progressSet);
				sentZigbeeCMDsHttp(masterId, cmdStr, token, deviceType);
			}
		});
	}
	
	/**
	 * Each preset colour sets rgb, builds an opaque preview colour (0xff<<24 | 0xff0000 =
	 * 0xFFFF0000), switches the strip on and sends. The picker coordinates cx and cy are left
	 * unchanged.
	 */
	public void red(View view){
		onekeyState1 = 1;
		rgb = 0xff0000;
		bColor = 0xff << 24 | rgb;

		v_light.setBackgroundColor(bColor);
		intent1.putExtra("flag", "ColorLight_OPEN");
		sendBroadcast(intent1);
			String cmdStr = sendCMDedit(deviceType, 1, onekeyState1, rgb, progressSet);
			sentZigbeeCMDsHttp(masterId, cmdStr, token, deviceType);
	}
	
	
	public void green(View view){
		onekeyState1 = 1;
		rgb = 0x00ff00;
		bColor = 0xff << 24 | rgb;

		v_light.setBackgroundColor(bColor);
		intent1.putExtra("flag", "ColorLight_OPEN");
		sendBroadcast(intent1);
			String cmdStr = sendCMDedit(deviceType, 1, onekeyState1, rgb, progressSet);
			sentZigbeeCMDsHttp(masterId, cmdStr, token, deviceType);
	}
	
	
	public void blue(View view){
		onekeyState1 = 1;
		rgb = 0x0000ff;
		bColor = 0xff << 24 | rgb;

		v_light.setBackgroundColor(bColor);
		intent1.putExtra("flag", "ColorLight_OPEN");
		sendBroadcast(intent1);
			String cmdStr = sendCMDedit(deviceType, 1, onekeyState1, rgb, progressSet);
			sentZigbeeCMDsHttp(masterId, cmdStr, token, deviceType);
	}
	
	
	public void yellow(View view){
		onekeyState1 = 1;
		rgb = 0xffff00;
		bColor = 0xff << 24 | rgb;

		v_light.setBackgroundColor(bColor);
		intent1.putExtra("flag", "ColorLight_OPEN");
		sendBroadcast(intent1);
			String cmdStr = sendCMDedit(deviceType, 1, onekeyState1, rgb, progressSet);
			sentZigbeeCMDsHttp(masterId, cmdStr, token, deviceType);
	}
	
	/**
	 * 模式按钮的点击事件的抽取
	 * @param modelStr 场景中记录的模式名称
	 * @param action 模式动作
	 * @param time 模式时间
	 */
	public void modelCMD(String modelStr,int action,int time){
		// In either scene flow the mode name is returned as the state with the current setting,
		// and nothing is sent to the gateway. Otherwise a mode command is sent with value 1,
		// including for the close mode, which differs only in action 0 and time 1.
		if (flag.endsWith("scene")) {
			Intent intent = new Intent();
			intent.putExtra("position", position);
			intent.putExtra("state", modelStr);
			intent.putExtra("deviceId", deviceId);
			intent.putExtra("type", deviceType);
			intent.putExtra("ch", "{setting:"+jsonStr()+"}");
			setResult(1001, intent);
			finish();
		}
		else if(flag.endsWith("updateScene")){
			Intent intent = new Intent();
			intent.putExtra("position", position);
			intent.putExtra("state", modelStr);
			intent.putExtra("deviceId", deviceId);
			intent.putExtra("type", deviceType);
			intent.putExtra("ch", "{setting:"+jsonStr()+"}");
			setResult(1001, intent);
			finish();
		}
		else {
			onekeyState1 = 1;
			intent1.putExtra("flag", "ColorLight_OPEN");
			sendBroadcast(intent1);
				String cmdStr = sendModelCMDedit(deviceType, 1, 1, action, time);
				sentZigbeeCMDsHttp(masterId, cmdStr, token, deviceType);
		}
	}
	
	/**
	 * 模式1
	 */
	public void model1OnClick(View view){
		modelCMD("模式1", 2, 6);
	}
	
	/**
	 * 模式2
	 */
	public void model2OnClick(View view){
		modelCMD("模式2", 2, 20);
	}
	
	/**
	 * 模式3
	 */
	public void model3OnClick(View view){
		modelCMD("模式3", 2, 60);
	}
	
	/**
	 * 模式4
	 */
	public void model4OnClick(View view){
		modelCMD("模式4", 2, 300);
	}
	
	/**
	 * 关
	 */
	public void modelcloseOnClick(View view){
		modelCMD("模式关", 0, 1);
	}
	
	
	
	/**
	 * Returns 0 when the text is not an integer; Integer.parseInt also throws
	 * NumberFormatException for null, so null gives 0 as well.
	 */
	public int strNumToIntNum(String strNum)
	{
		int flineNum = 0;
		try
		{
			flineNum = Integer.parseInt(strNum);
		} catch (NumberFormatException e)
		{
			e.printStackTrace();
		}
		return flineNum;
	}
	
	/**
	 * 发送给主机的cmd数据拼接
	 * @param strtype 类型
	 * @param ch 通道
	 * @param value 0:关,1:开
	 * @param rgb 颜色
	 * @param level 灯光亮度
	 * @return str
	 */
	private String sendCMDedit(String strtype,int ch,int value,int rgb,int level){
		// Brightness and colour are only included when switching on; for example, value 1, rgb
		// 0xFF0000 and level 500 give the keys cmd "edit", type, devid, value 1, level 500, rgb
		// 16711680 and ch 1.
		JSONObject jsonObject = new JSONObject();
		
		try {
			jsonObject.put("cmd", "edit");
			jsonObject.put("type", To.strNumToIntNum(strtype));
			jsonObject.put("devid", To.strNumToIntNum(devid));
			jsonObject.put("value", value);
			if (value==1) {
				jsonObject.put("level", level);
				jsonObject.put("rgb", rgb);
			}
			jsonObject.put("ch", ch);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String str = jsonObject.toString();
		To.log("发送给主机cmd:"+str);
		return str;
	}
	
	
	/**
	 * 发送给主机的模式cmd数据拼接
	 * @param strtype 类型
	 * @param ch 通道
	 * @param value 0:关,1:开
	 * @param action 模式动作
	 * @param time 模式时间
	 * @return str
	 */
	private String sendModelCMDedit(String strtype,int ch,int value,int action,int time){
		// Mode commands carry action and time in place of level and rgb.
		JSONObject jsonObject = new JSONObject();
		
		try {
			jsonObject.put("value", value);
			jsonObject.put("cmd", "edit");
			jsonObject.put("type", To.strNumToIntNum(strtype));
			jsonObject.put("devid", To.strNumToIntNum(devid));
			jsonObject.put("action", action);
			jsonObject.put("time", time);
			jsonObject.put("ch", ch);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String str = jsonObject.toString();
		To.log("发送给主机cmd:"+str);
		return str;
	}
	
	public void sceneButtonOnClock(View view){
		// Saves the current setting locally before returning it. The state goes back as "0" or
		// "1", and updateScene also returns the list position.
		deviceDao.updateSetting(masterId, deviceId, jsonStr());
		Intent intent = new Intent();
		if (flag.endsWith("updateScene")) {
			intent.putExtra("position", position);
			intent.putExtra("state", new StringBuilder( String.valueOf(onekeyState1) ).toString());
			intent.putExtra("deviceId", deviceId);
			intent.putExtra("type", deviceType);
			intent.putExtra("ch", "{setting:"+jsonStr()+"}");
		}
		else {
			intent.putExtra("type", deviceType);
			intent.putExtra("state", new StringBuilder( String.valueOf(onekeyState1) ).toString());
			intent.putExtra("deviceId", deviceId);
			intent.putExtra("ch", "{setting:"+jsonStr()+"}");
		}
		setResult(1001, intent);
		finish();
	}
	
	/**
	 * Last state the gateway accepted. It is set in onCreate and on each 200 reply, and restored
	 * on any failure.
	 */
	private int lcx,lcy,lcolor,lstate;
	
	/**
	 * zigbee发送给主机的数据，http post请求
	 * @param masterid:主机id
	 * @param cmd:zigbee命令
	 * @param token:令牌
	 * @param device_type:设备类型
	 */

	public void sentZigbeeCMDsHttp(final String masterid,final String cmd,final String token,final String device_type){

		To.log("控制命令:master_id="+masterid+"&cmd="+cmd+"&device_type="+device_type);
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams("UTF-8");
		params.addHeader("token", token);
		params.setContentType("application/x-www-form-urlencoded");
		
		try {
			// The form body is built by concatenation, with cmd carried as the raw JSON text.
			StringEntity stringEntity = new StringEntity("master_id="+masterid+"&cmd="+cmd+"&device_type="+device_type,"UTF-8");
			params.setBodyEntity(stringEntity);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		// Callbacks run when the reply arrives, so the snapshot records the fields as they are
		// then, not as they were when this command was built.
		httpUtils.send(HttpRequest.HttpMethod.POST, GlobalConstants.URL_zigbeeCMDs, params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {

				String result = responseInfo.result;
				To.log("result:"+result);
				JSONObject obj;
				try {
					obj = new JSONObject(result);
					String code = obj.optString("code");	// 状态码
					String msg = obj.optString("msg");	// 返回消息
					// The code is compared as text. The data field must parse as a JSON object;
					// otherwise the JSONException skips the snapshot and the label update.
					if (code.equals("200")) {
						String data = obj.optString("data");	// zigbee设备数据
						new JSONObject(data);
							lcx = cx;
							lcy = cy;
							lcolor = bColor;
							lstate = onekeyState1;
							
							if (onekeyState1==1) {
								tv_state.setText("已开启");
							}else {
								tv_state.setText("已关闭");
							}
					}
					else {
						// Restores the preview colour and picker position from the snapshot; rgb
						// and the brightness fields keep their latest values.
						To.tos(getApplicationContext(), "控制失败！"+msg);
						v_light.setBackgroundColor(lcolor);
						cx = lcx;
						cy = lcy;
						bColor = lcolor;
						// On failure the on/off state goes back to the snapshot. The broadcast
						// keeps the picker's on/off display in line with onekeyState1.
						if (lstate==0) {
							onekeyState1 = 0;
							intent1.putExtra("flag", "ColorLight_CLOSE");
							sendBroadcast(intent1);
						}
						else {
							onekeyState1 = 1;
							intent1.putExtra("flag", "ColorLight_OPEN");
							sendBroadcast(intent1);
						}
						intent1.putExtra("flag", "mRockPosition");
						intent1.putExtra("x", lcx);
						intent1.putExtra("y", lcy);
						sendBroadcast(intent1);
						// Only this exact server message opens the re-login screen.
						if (msg.equals("账号或者token无效，请重新登入")) {
							Intent mainIntent = new Intent();
							mainIntent.setClass(getApplicationContext(), ExitAgainLogin.class);
				            startActivity(mainIntent);
		            	}
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {

				// A network failure rolls back in the same way as a rejected command but never
				// opens the re-login screen.
				To.tos(getApplicationContext(), "zigbee发送命令网络失败");
				v_light.setBackgroundColor(lcolor);
				cx = lcx;
				cy = lcy;
				bColor = lcolor;
				if (lstate==0) {
					onekeyState1 = 0;
					intent1.putExtra("flag", "ColorLight_CLOSE");
					sendBroadcast(intent1);
				}else {
					onekeyState1 = 1;
					intent1.putExtra("flag", "ColorLight_OPEN");
					sendBroadcast(intent1);
				}
				intent1.putExtra("flag", "mRockPosition");
				intent1.putExtra("x", lcx);
				intent1.putExtra("y", lcy);
				sendBroadcast(intent1);
			}
		});
	}

	private int cx,cy;
	SeekBar seekBar1;
	
	/**
	 * onekeyState1 is 1 for on and 0 for off. progressNow follows the bar live, and progressSet is
	 * the level actually sent; both start at 500.
	 */
	private int onekeyState1=0,progressNow = 500,progressSet = 500;
	private ColorPickView myView;
	private int rgb;	// 颜色
	/**
	 * Opaque ARGB colour shown in the preview view; rgb holds the same colour without alpha.
	 */
	int bColor;
	private View v_light;
	
	public void settingOnClick(View view) {
		// Setting falgUpdata makes the next onPause store the setting only locally, so this
		// screen's remote save does not run while the settings screen is open.
		if (userAuthority.equals("1")||userAuthority.equals("3")) {
			falgUpdata = 1;
			Intent intent = new Intent();
			intent.setClass(this, AddZigbeeColourActivity.class);
			intent.putExtra("flag", "update");
			intent.putExtra("type", deviceType);
			intent.putExtra("deviceId", deviceId);
			startActivity(intent);
		}
		else {
			To.tos(getApplicationContext(), "非管理员，无权限！");
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Produces a one-element array in the same shape that onCreate reads back, for example
	 * [{"status":1,"level":500,"rgb":16711680,"x":..,"y":..,...}]. The level comes from
	 * progressNow, not progressSet.
	 */
	public String jsonStr() {
		JSONArray arrayKeys = new JSONArray();
		JSONObject jsonKeyObject = new JSONObject();
		try {
			jsonKeyObject.put("icon", deviceIconType);
			jsonKeyObject.put("name", deviceName);
			jsonKeyObject.put("order", 1);
			jsonKeyObject.put("ch", 1);
			jsonKeyObject.put("status", onekeyState1);
			jsonKeyObject.put("level", progressNow);
			jsonKeyObject.put("bColor", bColor);
			jsonKeyObject.put("rgb", rgb);
			jsonKeyObject.put("x", cx);
			jsonKeyObject.put("y", cy);
			
			arrayKeys.put(jsonKeyObject);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		To.log("setting json："+arrayKeys.toString());
		return arrayKeys.toString();
	}
	

	/**
	 * 编辑Zigbee设备的http请求
	 * @param device_id
	 * @param name
	 * @param icon
	 * @param room_id
	 * @param jsonsetting
	 */
	public void editZDeviceHttp(String device_id, String name, String icon, String room_id, String jsonsetting){
		
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams("UTF-8");
		params.addHeader("token", token);
		params.setContentType("application/x-www-form-urlencoded");
		
		try {
			// Only the setting is URL-encoded; device_id and the fixed type are placed in the body
			// as they are.
			StringEntity stringEntity = new StringEntity("device_id="+device_id+"&type=20711&setting="+URLEncoder.encode(jsonsetting, "UTF-8"),"UTF-8");
			params.setBodyEntity(stringEntity);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		httpUtils.send(HttpRequest.HttpMethod.POST, GlobalConstants.URL_deit_setting, params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result; 
				To.log("修改设备result:"+result);
				JSONObject dataObj = null;
				try {
					dataObj = new JSONObject(result);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (dataObj != null && dataObj.optString("code").equals("200")) {
					// On success, all device data is reloaded from the server under the
					// ADD-UPDATA-DEVICE tag.
					new GetAllDataOfHttp(ControlZColourActivity.this).getDeviceAndDeviceShorkcatListData("ADD-UPDATA-DEVICE");
				}
				else {
					To.tos(ControlZColourActivity.this, "设备修改保存失败");
					mPopupWindow.dismiss();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				To.tos(ControlZColourActivity.this, "设备修改网络失败");
				mPopupWindow.dismiss();
			}
		});
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		if (falgUpdata==0) {
			editZDeviceHttp(deviceId, deviceName, deviceIconType, roomId, jsonStr());
		}
		else {
			falgUpdata = 0;
			deviceDao.updateSetting(masterId, deviceId, jsonStr());
		}
	}
	
	public void back(View view) {
		
		finish();
	}
	

	
	/**
	 * 接受广播
	 */
	public class MsgReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            // Logs each flag received on the shared action.
            final String flag = intent.getStringExtra("flag");
            To.log("ControlZCurtainOnewayActivatiy里的广播接收着："+flag);
            if (flag.equals("jiguangtuisong-contorlActivity-s")) {
				
			}
        }
    }

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Matches the registerReceiver call in onCreate.
		unregisterReceiver(msgReceiver);
	}
}
