/*
 * Drives an infrared air conditioner through a gateway. The learned code table and the last saved
 * state are loaded from local database rows. Each key press edits the in-memory mode, fan speed,
 * temperature and swing fields, then getzy turns those fields into a key that getSrc looks up in
 * the rc_command table. In "normal" mode, sendIn wraps the found code in a send_data command and
 * sendCMD posts it, holding back at most one newer command while a request is in flight; onPause
 * then saves the state to the server and, on success, to the database. In "scene" mode nothing is
 * sent, and sure_sceneOnClick returns the chosen code and a description to the calling activity.
 */
package com.example.homeiot.control;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.ConsumerIrManager;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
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

public class ControlInAir extends Activity {

	/**
	 * Compared against "normal" and "scene" as read from the intent; it decides whether key
	 * presses transmit and whether the scene confirm controls are shown.
	 */
	private String flag;
	private String deviceId;
	private String masterId;
	/**
	 * Master id passed to sendCMD; set once in onCreate according to the device type.
	 */
	String tempMasterId;
	private String userAuthority;
	private String token;
	private String onenetMasterIdAtPresent;
	private String MasterIdAtPresent;
	private String type;
	private String rfdeviceid;

	private ConsumerIrManager IR;

	TextView tv_wind;
	TextView tv_paitter;
	TextView tv_temperature;
	TextView tv_sure_scene_message;
	Button bt_sure_scene;
	private TextView tv_titlename;
	ImageButton ib_icon;

	long[] pattern = { 200, 100 };
	private Vibrator vibrator;

	private DeviceDao deviceDao;
	private List<Device> devices;

	private List<RFDevice> rfDevices;

	private RFDeviceDao rfDeviceDao;

	private String deviceName;
	private String airCode;

	/**
	 * Parsed code record: its zip and v strings and the rc_command table, whose values are
	 * themselves JSON strings carrying a src field.
	 */
	private JSONObject resultObj=null;
	private JSONObject rc_commandObj=null;
	/**
	 * Saved setting JSON with on, paitter, intTemp and windpower, the same shape zpinitdata
	 * writes.
	 */
	private JSONObject deviceStateObj=null;

	/**
	 * Key scheme selector: "3" gives the long underscore keys in getzy, any other value the short
	 * a-prefixed keys; ONOnClick and sure_sceneOnClick also branch on it.
	 */
	private String v = "";
	/**
	 * Prefixed to every code sent in sendIn; replaced by the code record's zip, which becomes
	 * empty if the record lacks it.
	 */
	private String zip = "1";

	/**
	 * Power state; the mode, fan, swing and temperature handlers do nothing while it is false.
	 */
	boolean flagBooleanON;
	/**
	 * Vertical swing state: u0 or u1.
	 */
	private String upWind = "u0";
	/**
	 * Horizontal swing state: l0 or l1.
	 */
	private String leftWind = "l0";
	/**
	 * Mode: r cooling, d drying, h heating, w fan, a auto.
	 */
	private String paitter = "r";
	/**
	 * Fan speed: s0 auto, s1 to s3.
	 */
	private String windpower = "s0";
	/**
	 * Target temperature.
	 */
	int intTemp = 25;

	/**
	 * 1 while a sendCMD request is running, 0 otherwise; sendIn queues instead of posting when it
	 * is 1.
	 */
	private int intflagtxz=0;

	private String devid;
	private Thread mThread = null;

	/**
	 * 1 when the code table has swing-aware keys, so getzy embeds upWind and leftWind and the
	 * swing keys use state keys; 0 selects the plain keys and the fixed swing commands.
	 */
	private int flagGeLi = 0;
	/**
	 * Filler between the temperature and "_p0" in getzy's flagGeLi 0 keys; "__" yields keys such
	 * as "r_s0_26___p0".
	 */
	private String gelistr = "__";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

		setContentView(R.layout.activity_control_infrared_air);
		tv_titlename = (TextView)findViewById(R.id.tv_titlename);
		ib_icon = (ImageButton)findViewById(R.id.ib_icon);

		tv_wind = (TextView)findViewById(R.id.tv_wind);
		tv_paitter = (TextView)findViewById(R.id.tv_paitter);
		tv_temperature = (TextView)findViewById(R.id.tv_temperature);
		tv_sure_scene_message = (TextView)findViewById(R.id.tv_sure_scene_message);
		bt_sure_scene = (Button)findViewById(R.id.bt_sure_scene);

		vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		IR = (ConsumerIrManager) getSystemService(Context.CONSUMER_IR_SERVICE);

		flagBooleanON=false;
		Intent intent=getIntent();   
		flag=intent.getStringExtra("flag");
		deviceId = intent.getStringExtra("deviceId");
		type = intent.getStringExtra("deviceType");
		rfdeviceid = intent.getStringExtra("rfdeviceid");
		To.log("deviceId:"+deviceId+" rfdeviceid:"+rfdeviceid);

		MasterIdAtPresent = intent.getStringExtra("MasterIdAtPresent");
		masterId = PrefUtils.getString(getApplication(), "is_masterid_atpresent", "");

		// Only "scene" changes the layout, revealing the confirm button and its message; other
		// flags keep the views as laid out.
		if (flag.equals("normal")) {
			// normal control mode needs no extra setup
		} else if (flag.equals("scene")) {
			bt_sure_scene.setVisibility(View.VISIBLE);
			tv_sure_scene_message.setVisibility(View.VISIBLE);
		}

		// For device type "26311" the device's own id is the master id that commands go to; other
		// types use the master id stored in preferences.
		if(type.equals("26311")){
			tempMasterId=deviceId;
		}else{
			tempMasterId=masterId;
		}

		initdata();
	}
	public void initdata() {
		userAuthority = PrefUtils.getString(getApplicationContext(), "is_user_authority", "2");
		onenetMasterIdAtPresent = PrefUtils.getString(getApplication(), "is_onenetmasterid_atpresent", "");
		token = PrefUtils.getString(getApplication(), "is_user_token", "");

		deviceDao = new DeviceDao(ControlInAir.this);
		devices = new ArrayList<Device>();
		// Only the first matching device row is used; with no match devid stays null.
		devices.addAll(deviceDao.findOfDeviceId(masterId,type,deviceId));
		if(devices.size() > 0){
			devid = devices.get(0).getDevid();
			To.log("devid:"+devid);
		}

		rfDeviceDao = new RFDeviceDao(getApplicationContext());
		rfDevices = new ArrayList<RFDevice>();
		// The first matching RF row supplies the title, code table, saved setting and, in scene
		// mode, the icon; with no row all of these keep their defaults.
		rfDevices.addAll(rfDeviceDao.findofrfdeviceId(masterId, deviceId, rfdeviceid));
		if (rfDevices.size() > 0) {
			deviceName = rfDevices.get(0).getName();
			tv_titlename.setText(deviceName);

			airCode = rfDevices.get(0).getCode();

			To.log("airCode:"+airCode);
			// Any parse failure below skips the remaining steps, so a bad setting string, for
			// example, leaves flagGeLi at 0 and the state at its defaults.
			try {
				resultObj = new JSONObject(airCode);
				zip = resultObj.optString("zip");
				v = resultObj.optString("v");
				To.log("zip:"+zip);
				rc_commandObj = new JSONObject(resultObj.optString("rc_command"));

				deviceStateObj= new JSONObject(rfDevices.get(0).getSetting());

				// an air conditioner with swing keys has this command
				if (getSrc(rc_commandObj,"a_s0__u0_l0_p0").length() > 0) {
					To.log("智能空调");
					flagGeLi =1;
					gelistr = "_u0_l0";
				}else{
					To.log("非智能空调");
					flagGeLi =0;
					gelistr = "__";
				}
				To.log("deviceStateObj:"+deviceStateObj);
				getzpinitdata(deviceStateObj);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// Runs even when no RF row was found, showing the defaults or, while off, the dash
		// placeholders.
		intiDatakj();
	}

	/**
	 * Shows the current state on the control panel.
	 */
	private void intiDatakj() {
		// Being off hides fan and temperature behind dashes but leaves the mode label and icon as
		// they were.
		if(flagBooleanON){
			if (paitter.equals("r")) {
				tv_paitter.setText("模式：制冷");
				ib_icon.setBackgroundResource(R.drawable.ic_in_air_snow);
			} else if (paitter.equals("d")) {
				tv_paitter.setText("模式：除湿");
				ib_icon.setBackgroundResource(R.drawable.ic_in_air_rain);
			} else if (paitter.equals("h")) {
				tv_paitter.setText("模式：制热");
				ib_icon.setBackgroundResource(R.drawable.ic_in_air_sun);
			} else if (paitter.equals("w")) {
				tv_paitter.setText("模式：送风");
				ib_icon.setBackgroundResource(R.drawable.ic_in_air_wind);
			} else if (paitter.equals("a")) {
				tv_paitter.setText("模式：自动");
				ib_icon.setBackgroundResource(R.drawable.ic_in_air_circulation);
			}

			if (windpower.equals("s1")) {
				tv_wind.setText("风强：1");
			} else if (windpower.equals("s2")) {
				tv_wind.setText("风强：2");
			} else if (windpower.equals("s3")) {
				tv_wind.setText("风强：3");
			} else if (windpower.equals("s0")) {
				tv_wind.setText("风强：自动");
			}
			tv_temperature.setText(intTemp + "°C");

		}else{
			tv_wind.setText("风强：-");
			tv_temperature.setText("--°C");
		}
	}

	/**
	 * Returns the selected command to the scene editor.
	 * @param view
	 */
	public void sure_sceneOnClick(View view) {
		String srcScene;
		// Picks the code to store. Off gives the "off" code. On gives the code for the current
		// state key, and with v "1" it falls back to the plain "on" code when that key is missing.
		// getzy may adjust windpower and intTemp before the lookup.
		if(flagBooleanON){
			if (v.equals("1")) {
				srcScene = getSrc(rc_commandObj,getzy());
				if (srcScene.equals("")) {
					srcScene = getSrc(rc_commandObj, "on");
				}
			}else{
				srcScene = getSrc(rc_commandObj,getzy());
			}
		}else{
			srcScene = getSrc(rc_commandObj,"off");
		}
		// An empty result means the table has no entry for the key, so no scene is returned and
		// the user is asked to choose again.
		if(srcScene.length() == 0){
			To.tos(getApplicationContext(), "本空调无该模式功能，请重新选择！");
		}else{
			Intent intent=new Intent();
			intent.putExtra("deviceId", deviceId);
			intent.putExtra("rfdeviceId", rfdeviceid);
			To.tos(getApplicationContext(),"rfdeviceid:"+rfdeviceid);
			intent.putExtra("deviceName",deviceName);

			// description format: mode, temperature, fan speed
			if(flagBooleanON){
				String wd = tv_temperature.getText().toString().trim();
				// Characters 3 and 4 of the mode label are the mode name after its three-character
				// prefix, so the description reads mode, temperature such as "26°C", then the
				// speed label.
				String ms = tv_paitter.getText().toString().trim().substring(3, 5);
				String fc = tv_wind.getText().toString().trim();
				if(fc.equals("风强：自动")){
					intent.putExtra("on-off", ms+" "+wd+" "+fc);
				}else{
					// The numeric speed labels are one character shorter than the auto label, so
					// the extra space gives both forms the same length.
					intent.putExtra("on-off", ms+" "+wd+" "+fc+" ");
				}
			}else{
				intent.putExtra("on-off", "关闭           ");
			}
			intent.putExtra("src", srcScene);
			intent.putExtra("deviceIcon",rfDevices.get(0).getIcon());
			intent.putExtra("rfdeviceType", "12211");
			To.log("deviceName:"+deviceName+" src:"+srcScene +" deviceIcon:"+rfDevices.get(0).getIcon());
			// Result code 1001 carries the device ids, description, code and the fixed RF type
			// 12211, which updataInDeviceStateHttp also uses.
			setResult(1001, intent);
			finish(); 
		}
	}
	/**
	 * Reads the saved air conditioner state.
	 * @param dataObject
	 */
	public void getzpinitdata(JSONObject dataObject){

		// Keys missing from the setting become "" for the strings and 0 for intTemp, and any on
		// value other than "1" means off.
		String dataBooleanString = dataObject.optString("on");
		if(dataBooleanString.equals("1")){
			flagBooleanON=true;
		}else{
			flagBooleanON=false;
		}

		paitter = dataObject.optString("paitter");
		intTemp = dataObject.optInt("intTemp");
		windpower = dataObject.optString("windpower");
		To.log("paitter:"+paitter+" intTemp:"+intTemp+" windpower:"+windpower);
	}

	/**
	 * Sends an infrared code.
	 * 
	 * @param frequency
	 * @param pattern
	 */
	private void sendMsg(int frequency, int[] pattern) {
		// ConsumerIrManager.transmit takes the carrier frequency in hertz and alternating on/off
		// durations in microseconds.
		IR.transmit(frequency, pattern);
	}


	/**
	 * Power key.
	 * @param view
	 */
	public void ONOnClick(View view) {
		String off;
		// Turning off redraws the display before the "off" code is sent, so the dashes appear even
		// if no off code exists.
		if(flagBooleanON){
			flagBooleanON=false;
			intiDatakj();
			off =getSrc(rc_commandObj, "off");
			sendIn(zip, off);
		}else{
			flagBooleanON=true;

			String on;
			// With v "3", power-on sends the full current state. Otherwise it sends the plain "on"
			// code and resets the shown state to cooling, auto speed and 26 degrees.
			if(v.equals("3")){
				on = getSrc(rc_commandObj, getzy());
			}else{
				on =getSrc(rc_commandObj, "on");
				paitter = "r";
				windpower = "s0";
				intTemp = 26;
			}
			intiDatakj();
			sendIn(zip, on);
		}
	}

	/**
	 * Builds the rc_command key for the current mode, fan speed and temperature.
	 */
	public String getzy(){
		// Worked keys for cooling, auto speed and 26 degrees: v "3" with flagGeLi 0 gives
		// "r_s0_26___p0", and with flagGeLi 1 gives "r_s0_26_u0_l0_p0"; any other v gives "ar26".
		// Drying and auto leave the temperature out of the v "3" keys.
		String src="";
		if (v.equals("3")) {
			if(flagGeLi ==0){
				if (paitter.equals("a")) {
					src = paitter +"_"+windpower+"_"+gelistr+"_p0";
				} else {
					// Fan and drying modes have no auto speed, so s0 becomes s1 in either mode.
					if ((paitter.equals("w") || paitter.equals("d")) && windpower.equals("s0")) {
						windpower = "s1";
					}
					if (paitter.equals("d")) {
						src = paitter +"_"+windpower+"_"+gelistr+"_p0";
					} else {
						src = paitter +"_"+windpower+"_"+intTemp+gelistr+"_p0";
					}
				}
			}else{
				if (paitter.equals("a")) {
					// The auto key with flagGeLi 1, e.g. "a_s0__u0_l0_p0", is the same key
					// initdata probes to set flagGeLi.
					src = paitter +"_"+windpower+"_"+"_"+upWind+"_"+leftWind+"_p0";
				} else {
					if ((paitter.equals("w") || paitter.equals("d")) && windpower.equals("s0")) {
						windpower = "s1";
					}
					if (paitter.equals("d")) {
						src = paitter +"_"+windpower+"_"+"_"+upWind+"_"+leftWind+"_p0";
					} else {
						src = paitter +"_"+windpower+"_"+intTemp+"_"+upWind+"_"+leftWind+"_p0";
					}
				}
			}
		} else {
			// Short keys carry a temperature only for cooling and heating; drying, fan and auto
			// force auto speed and 18 degrees, which the intiDatakj call below then shows.
			if (paitter.equals("d")) {
				windpower = "s0";
				intTemp = 18;
				src = "ad";
			} else if (paitter.equals("w")) {
				windpower = "s0";
				intTemp = 18;
				src = "aw";
			} else if (paitter.equals("a")) {
				windpower = "s0";
				intTemp = 18;
				src = "aa";
			} else if (paitter.equals("r")) {
				src = "ar"+intTemp;
			} else if (paitter.equals("h")) {
				src = "ah"+intTemp;
			}
		}
		// Redraws because the branches above may have changed windpower or intTemp, so every
		// handler that calls getzy also refreshes the panel.
		intiDatakj();
		To.log("zy:"+src);
		return src;
	}

	/**
	 * Cycles the mode: cooling, drying, heating, fan, auto.
	 * @param view
	 */
	public void paitterOnClick(View view) {
		// Each step sets the new mode before calling getzy, since the key is built from paitter;
		// the labels set after the send repeat what getzy's refresh already drew.
		String src = "";
		if (flagBooleanON) {
			if(paitter.equals("r")){
				paitter = "d";
				src = getSrc(rc_commandObj, getzy());

				if(src.length()==0){
					// When drying has no state-based key, the fixed flagGeLi 0 drying key is
					// tried; with v other than "3", for example, "ad" is looked up first and then
					// "d_s1____p0".
					src = getSrc(rc_commandObj, "d_s1____p0");
				}
				sendIn(zip, src);
				tv_paitter.setText("模式：除湿");
				ib_icon.setBackgroundResource(R.drawable.ic_in_air_rain);
			}else if(paitter.equals("d")){
				paitter = "h";
				src = getSrc(rc_commandObj, getzy());
				sendIn(zip, src);
				tv_paitter.setText("模式：制热");
				ib_icon.setBackgroundResource(R.drawable.ic_in_air_sun);
			}else if(paitter.equals("h")){
				paitter = "w";
				src = getSrc(rc_commandObj, getzy());
				sendIn(zip, src);
				tv_paitter.setText("模式：送风");
				ib_icon.setBackgroundResource(R.drawable.ic_in_air_wind);
			}else if(paitter.equals("w")){
				paitter = "a";
				src = getSrc(rc_commandObj, getzy());
				sendIn(zip, src);
				tv_paitter.setText("模式：自动");
				ib_icon.setBackgroundResource(R.drawable.ic_in_air_circulation);
			}else if(paitter.equals("a")){
				paitter = "r";
				src = getSrc(rc_commandObj, getzy());
				sendIn(zip, src);
				tv_paitter.setText("模式：制冷");
				ib_icon.setBackgroundResource(R.drawable.ic_in_air_snow);
			}
		}
	}

	/**
	 * Heating key.
	 * @param view
	 */
	public void heatingOnClick(View view) {
		// Jumps straight to heating and sends the code for the current speed and temperature;
		// ignored while off.
		if (flagBooleanON) {
			paitter = "h";
			String src = getSrc(rc_commandObj, getzy());
			sendIn(zip, src);
			tv_paitter.setText("模式：制热");
			ib_icon.setBackgroundResource(R.drawable.ic_in_air_sun);
		}
	}

	/**
	 * Cooling key.
	 * @param view
	 */
	public void refrigerationOnClick(View view) {
		if (flagBooleanON) {
			paitter = "r";
			String src = getSrc(rc_commandObj, getzy());
			sendIn(zip, src);
			tv_paitter.setText("模式：制冷");
			ib_icon.setBackgroundResource(R.drawable.ic_in_air_snow);
		}
	}
	/**
	 * Timer key.
	 * @param view
	 */
	public void timingOnClick(View view) {

	}
	/**
	 * Cycles the fan speed.
	 * @param view
	 */
	public void windpowerOnClick(View view) {
		if (flagBooleanON) {
			String src="";
			// Cycles s1, s2, s3, s0 and back to s1, sending the new state's code after each step.
			if(windpower.equals("s1")){
				windpower = "s2";
				src = getSrc(rc_commandObj, getzy());
				sendIn(zip, src);
				tv_wind.setText("风强：2");
			}else if(windpower.equals("s2")){
				windpower = "s3";
				src = getSrc(rc_commandObj, getzy());
				sendIn(zip, src);
				tv_wind.setText("风强：3");
			}else if(windpower.equals("s3")){
				windpower = "s0";
				src = getSrc(rc_commandObj, getzy());
				sendIn(zip, src);
				tv_wind.setText("风强：自动");
			}else if(windpower.equals("s0")){
				windpower = "s1";
				src = getSrc(rc_commandObj, getzy());
				sendIn(zip, src);
				tv_wind.setText("风强：1");
			}
		}

	}
	/**
	 * Toggles the horizontal swing.
	 */
	public void windleftOnClick(View view) {
		if (flagBooleanON) {
			String src;
			// With swing-aware codes, the new leftWind goes into the full state key. Otherwise,
			// fixed keys with * in the other positions are looked up, and the toggle happens even
			// if that key has no code.
			if(flagGeLi ==1){
				if (leftWind.equals("l0")) {
					leftWind = "l1";
					src = getSrc(rc_commandObj, getzy());
					sendIn(zip, src);
				}else {
					leftWind = "l0";
					src = getSrc(rc_commandObj, getzy());
					sendIn(zip, src);
				}
			}else{
				if (leftWind.equals("l0")) {
					leftWind = "l1";
					src = getSrc(rc_commandObj, "*_*_*_*_l1_*");
					sendIn(zip, src);
				} else {
					leftWind = "l0";
					src = getSrc(rc_commandObj, "*_*_*_*_l0_*");
					sendIn(zip, src);
				}
			}

		}
	}
	/**
	 * Returns the code stored under the given key, or an empty string.
	 */
	public String getSrc(JSONObject rc_commandObj ,String name){
		// A missing key gives "", and new JSONObject("") throws, so the catch leaves zy empty; a
		// null table takes the same path. Otherwise the stored value is parsed as JSON and its src
		// returned, or "" if src is absent.
		String zy="";
		try {
			zy = new JSONObject(rc_commandObj==null?"":rc_commandObj.optString(name)).optString("src");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		To.log("src:"+zy);
		return zy;
	}
	/**
	 * Toggles the vertical swing.
	 * @param view
	 */
	public void windupOnClick(View view) {
		if (flagBooleanON) {
			String src;
			// Same scheme as windleftOnClick for the vertical swing: the state key when flagGeLi
			// is 1, the fixed * keys otherwise.
			if(flagGeLi ==1){
				if (upWind.equals("u0")) {
					upWind = "u1";
					src = getSrc(rc_commandObj, getzy());
					sendIn(zip, src);
				}else {
					upWind = "u0";
					src = getSrc(rc_commandObj, getzy());
					sendIn(zip, src);
				}
			}else{
				if (upWind.equals("u0")) {
					upWind = "u1";
					src = getSrc(rc_commandObj, "*_*_*_u1_*_*");
					sendIn(zip, src);
				} else {
					upWind = "u0";
					src = getSrc(rc_commandObj, "*_*_*_u0_*_*");
					sendIn(zip, src);
				}
			}

		}
	}

	/**
	 * Raises the temperature.
	 * @param view
	 */
	public void tempjOnClick(View view) {
		if (flagBooleanON) {
			// The range is 16 to 30; at a bound nothing is sent but the label is rewritten.
			if (intTemp < 30) {
				intTemp++;
				String src = getSrc(rc_commandObj, getzy());
				sendIn(zip, src);
			}
			tv_temperature.setText(intTemp + "°C");
		}
	}

	/**
	 * Lowers the temperature.
	 * @param view
	 */
	public void tempjianOnClick(View view) {
		if (flagBooleanON) {
			if (intTemp > 16) {
				// The lower bound is 16, mirroring tempjOnClick.
				intTemp--;
				String src = getSrc(rc_commandObj, getzy());
				sendIn(zip, src);
			}
			tv_temperature.setText(intTemp + "°C");
		}
	}
	/**
	 * Serialises the current state as JSON.
	 */
	public String zpinitdata(){
		// Writes the same four keys getzpinitdata reads, so a saved setting restores power, mode,
		// speed and temperature; the swing fields are not stored.
		String onBoolean = "0";
		if (flagBooleanON){
			onBoolean="1";
		}else {
			onBoolean="0";
		}

		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("on", onBoolean);
			jsonObject.put("paitter",paitter);
			jsonObject.put("intTemp",intTemp);
			jsonObject.put("windpower",windpower);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String data = jsonObject.toString();
		To.log("zpinitdata:"+data);
		return data;
	}

	private Runnable mRunnable = new Runnable(){
		public void run() {
			try {
				Thread.sleep(3000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Sends an infrared code through the gateway; while a request is running the newest command is queued.
	 * @param zip
	 * @param src
	 */
	public void sendIn(String zip,String src) {
		// An empty code only shows a toast and nothing is transmitted.
		if(src.length()==0){
			To.tos(getApplicationContext(), "本空调无该模式功能！");
		}else{
			// Only normal mode vibrates and transmits; in scene mode a found code is not sent
			// here, and sure_sceneOnClick returns the code instead.
			if (flag.equals("normal")) {
				// With pattern {200, 100} the device waits 200 ms, then vibrates for 100 ms; -1
				// means the pattern does not repeat.
				vibrator.vibrate(pattern, -1);
				JSONObject jsonObject = new JSONObject();
				try {
					jsonObject.put("cmd", "send_data");
					jsonObject.put("type", To.strNumToIntNum(type));
					jsonObject.put("devid", To.strNumToIntNum(devid));
					// The value is "0", then zip, then the code and a newline, e.g. zip "1" and
					// code X give "01X\n".
					jsonObject.put("value", "0"+zip+src+"\n");
					jsonObject.put("ch", 1);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				String data = jsonObject.toString();
				To.log("data:"+data.toString());
				// While a request is running only the newest command is kept: each new one
				// overwrites tempData, so intermediate presses are dropped.
				if(intflagtxz == 0){
					sendCMD(tempMasterId, data, token,To.strNumToIntNum(type));
				}else{
					tempData = data;
				}
			}
		}
	}

	private String tempData = "";
	/**
	 * Marks a request as running before posting; the cmd JSON is URL-encoded into the form body,
	 * and the token goes in a header.
	 */
	public void sendCMD(String masterid, String cmd, String token,final int device_type){
		intflagtxz=1;
		HttpUtils utils= new HttpUtils();
		RequestParams params = new RequestParams("UTF-8");
		params.addHeader("token", token);
		params.setContentType("application/x-www-form-urlencoded");
		try {

			params.setBodyEntity(new StringEntity("master_id="+masterid+"&cmd="+URLEncoder.encode(cmd, "utf8")+"&device_type="+device_type, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		utils.send(HttpRequest.HttpMethod.POST, GlobalConstants.URL_zigbeeCMDs, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				To.log("result时间:"+result+"结束");
				// Cleared as soon as a response arrives, so a press made after this point posts
				// directly.
				intflagtxz=0;
				try {

					JSONObject codeObj = new JSONObject(result);
					String code = codeObj.optString("code");
					String msg = codeObj.optString("msg");
					if(code.equals("200")){
						To.tos(getApplicationContext(), "发送命令成功"+msg);
						zpinitdata();

						// send the command queued while this request was running
						if(!tempData.equals("")){
							// sendCMD receives the queued data before tempData is cleared, and it
							// marks a request as running again so later presses queue behind it.
							sendCMD(tempMasterId, tempData, token,To.strNumToIntNum(type));
							tempData = "";
						}
					}else{
						// A non-200 code, like an unreadable body, discards the queued command.
						To.tos(getApplicationContext(), "控制失败!"+msg);
						tempData = "";
					}
				} catch (JSONException e) {
					e.printStackTrace();
					tempData = "";
				}
			}
			@Override
			public void onFailure(HttpException error, String msg) {
				To.tos(getApplicationContext(), "控制命令网络失败！");
				// A network failure likewise ends the request and drops any queued command.
				intflagtxz=0;
				tempData = "";
			}
		});
	}
	/**
	 * Saves the current state to the server and, on success, to the local database.
	 */
	public void updataInDeviceStateHttp(final String rf_id, final String setting) {
		// Posts device_id, the fixed type 12211 and the setting JSON; the local row is updated
		// only when the server answers with code 200.
		RequestParams params = new RequestParams("UTF-8");
		HttpUtils utils = new HttpUtils();
		params.addHeader("token", token);
		params.setContentType("application/x-www-form-urlencoded");
		try {
			params.setBodyEntity(new StringEntity("device_id="+rf_id+"&type="+"12211"+"&setting="+setting, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		utils.send(HttpRequest.HttpMethod.POST, GlobalConstants.URL_deit_setting, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {

				String result = responseInfo.result;
				JSONObject dataObj = null;
				try {
					dataObj = new JSONObject(result);
				} catch (JSONException e) {
					e.printStackTrace();
					To.tos(getApplicationContext(),"保存失败");
					return;
				}
				String code = dataObj.optString("code");
				if (code.equals("200")) {
					rfDeviceDao.updateStateOfrfid(masterId,deviceId, rf_id, setting);
				}else {
					To.tos(getApplicationContext(),"保存失败");
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				To.tos(getApplicationContext(),"保存网络失败");
			}
		});
	}

	@Override
	protected void onPause() {
		super.onPause();
		// In normal mode every pause saves the current state, including when back finishes the
		// activity; scene mode saves nothing.
		if (flag.equals("normal")) {
			updataInDeviceStateHttp(rfdeviceid,zpinitdata());
		}
	}

	public void back(View view) {
		finish();
	}
}
