/*
 * Controls one background-music device or records a playback step for a scene. onCreate resolves
 * master, type, mac and name from the Intent, falling back to saved preferences, DeviceDao lookups
 * and fixed defaults, then picks a mode from flag. In direct mode the buttons build a
 * music_control JSON with CMDControl and POST it through sentZigbeeMusicHttp. In the same mode a
 * receiver passes pushed status to musicMessage, which refreshes the play icon, volume bar and
 * song title. In scene mode the same buttons only change scenePlaystate, and okOnClick returns the
 * chosen step as a result Intent.
 */
package com.example.homeiot;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.chinamobile.iot.onenet.db.dao.DeviceDao;
import com.chinamobile.iot.onenet.db.domain.Device;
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
import java.util.ArrayList;
import java.util.List;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 背景音乐播放器（34101/34111）
 * flag "home"/"normal"：直接控制，命令与首页音乐栏相同，经 URL_zigbeeCMDs 发送
 * {"cmd":"music_control","type":类型,"mac":mac,"message":{"cmd":"control","params":{...}}}。
 * flag "scene"/"updateScene"：只选择播放状态，点"确定"把情景执行项返回给调用者。
 */
public class MusicPlay extends Activity {
	private TextView tv_titlename,tv_songName,tv_state;
	private ImageView iv_stopSong,iv_voice;
	private SeekBar sb_voice;
	private Button bt_ok;
	private LinearLayout ll_voice;

	private String flag;
	private String masterId;
	private String token;
	private String deviceId;
	private String deviceType;
	private String deviceName;
	private String musicMac;
	/**
	 * Starts as "" so okOnClick writes an empty master_mac instead of dropping the key, which
	 * putting null would do, when no stored device supplies one.
	 */
	private String masterMac = "";
	/**
	 * Echoed unchanged as position in okOnClick's result, and it can be null when the caller sent
	 * none.
	 */
	private String scenePosition;

	/**
	 * stopSongOnClick flips bStop, and musicMessage overwrites it with any pushed playstate, so
	 * the icon follows the device's latest report.
	 */
	private boolean bStop = false;//true 表示正在播放
	private boolean bVoice = true;//false 表示静音
	/**
	 * Holds the last value from the seek bar or a push. onStopTrackingTouch sends this field
	 * rather than reading the bar.
	 */
	private int voiceProgress = 0;
	/**
	 * Starts at play, and readSceneJson may replace it. Only this field, never bStop, decides the
	 * scene result.
	 */
	private String scenePlaystate = "play";//情景中选择的播放状态

	private DeviceDao deviceDao;
	private List<Device> devices;
	private MsgReceiver msgReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		setContentView(R.layout.activity_music_play);
		tv_titlename = (TextView) findViewById(R.id.tv_titlename);
		tv_songName = (TextView) findViewById(R.id.tv_songName);
		tv_state = (TextView) findViewById(R.id.tv_state);
		iv_stopSong = (ImageView) findViewById(R.id.iv_stopSong);
		iv_voice = (ImageView) findViewById(R.id.iv_voice);
		sb_voice = (SeekBar) findViewById(R.id.sb_voice);
		bt_ok = (Button) findViewById(R.id.bt_ok);
		ll_voice = (LinearLayout) findViewById(R.id.ll_voice);

		// The token goes into the header of every control POST, and an empty string is sent when
		// none is saved.
		token = PrefUtils.getString(getApplicationContext(), "is_user_token", "");
		Intent intent = getIntent();
		flag = intent.getStringExtra("flag");
		if(flag == null){
			flag = "normal";
		}
		masterId = intent.getStringExtra("MasterIdAtPresent");
		// A missing or empty master id falls back to the saved current master.
		if(masterId == null || masterId.equals("")){
			masterId = PrefUtils.getString(getApplicationContext(), "is_masterid_atpresent", "");
		}
		deviceId = intent.getStringExtra("deviceId");
		deviceType = intent.getStringExtra("deviceType");
		if(deviceType == null || deviceType.equals("")){
			// Without a type the device is treated as 34101. That value also feeds the deviceId
			// lookup below and the type sent with every command.
			deviceType = "34101";
		}
		deviceName = intent.getStringExtra("deviceName");
		musicMac = intent.getStringExtra("deviceMac");
		scenePosition = intent.getStringExtra("position");

		//查找设备的mac和名称：首页只带mac，其他入口只带deviceId
		deviceDao = new DeviceDao(this);
		devices = new ArrayList<Device>();
		// A given mac wins: the lookup is by mac, and only without one by master, type and
		// deviceId.
		if(musicMac != null && !musicMac.equals("")){
			devices.addAll(deviceDao.findMac(musicMac));
		}else if(deviceId != null){
			devices.addAll(deviceDao.findOfDeviceId(masterId, deviceType, deviceId));
		}
		// Only the first match is used. With no match, the Intent values stay and musicMac becomes
		// "" below.
		if(devices.size() > 0){
			if(musicMac == null || musicMac.equals("")){
				musicMac = devices.get(0).getMac();
			}
			// deviceType is replaced together with deviceId only when deviceId was missing, which
			// is the mac path. For example, a home entry with just a mac takes its type from the
			// stored device instead of the 34101 default.
			if(deviceId == null){
				deviceId = devices.get(0).getDeviceId();
				deviceType = devices.get(0).getDeviceType();
			}
			if(deviceName == null || deviceName.equals("")){
				deviceName = devices.get(0).getDeviceName();
			}
			// masterMac keeps its "" default when the stored device has none.
			if(devices.get(0).getMasterMac() != null){
				masterMac = devices.get(0).getMasterMac();
			}
		}
		// Normalised to "" so later equals calls and JSON building never see null.
		if(musicMac == null){
			musicMac = "";
		}
		if(deviceName == null || deviceName.equals("")){
			deviceName = "背景音乐";
		}
		tv_titlename.setText(deviceName);

		if(flag.equals("scene") || flag.equals("updateScene")){
			//情景：只选择播放状态
			ll_voice.setVisibility(View.GONE);
			bt_ok.setVisibility(View.VISIBLE);
			// For updateScene the earlier step is read before showSceneState, so the icon and
			// label open on the previously chosen state. A plain scene opens on play.
			if(flag.equals("updateScene")){
				readSceneJson(intent.getStringExtra("json"));
			}
			showSceneState();
		}else{
			bt_ok.setVisibility(View.GONE);
			tv_state.setText("");
			iv_stopSong.setImageResource(R.drawable.ic_media_play);
			iv_voice.setImageResource(R.drawable.ic_lock_ringer_on);
			// The screen still opens without a device, and commands are then sent with an empty
			// mac.
			if(musicMac.equals("")){
				To.tos(getApplicationContext(), "未找到背景音乐设备！");
			}
			// Volume goes out once per drag, on release, using the last onProgressChanged value.
			// For example, dragging from 10 to 40 sends a single command with 40.
			sb_voice.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
					//松手时才发送音量
					sentZigbeeMusicHttp(masterId, CMDControl("volume", voiceProgress), token, deviceType);
					To.tos(getApplicationContext(), "音量 " + voiceProgress);
				}
				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
				}
				@Override
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
					voiceProgress = progress;
				}
			});

			//推送的音乐信息
			msgReceiver = new MsgReceiver();
			// The receiver is registered only in direct mode, so in scene mode msgReceiver stays
			// null.
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction("com.example.communication.RECEIVER");
			registerReceiver(msgReceiver, intentFilter);
		}
	}

	//上一首
	public void lastSongOnClick(View view){
		// In scene mode prev and next are only recorded as the step, and no command is sent.
		if(isScene()){
			scenePlaystate = "prev";
			showSceneState();
		}else{
			To.tos(getApplicationContext(), "上一首");
			sentZigbeeMusicHttp(masterId, CMDControl("playstate", "prev"), token, deviceType);
		}
	}

	//播放、暂停
	public void stopSongOnClick(View view){
		if(isScene()){
			// The scene toggle switches only between play and pause. A step previously set to prev
			// or next becomes play on the next tap, because it does not equal play.
			if(scenePlaystate.equals("play")){
				scenePlaystate = "pause";
			}else{
				scenePlaystate = "play";
			}
			showSceneState();
		}else{
			// The icon flips at once and the opposite command is sent; for example, bStop true
			// sends pause. A failed request does not roll the icon back.
			if(bStop){
				bStop = false;
				iv_stopSong.setImageResource(R.drawable.ic_media_play);
				sentZigbeeMusicHttp(masterId, CMDControl("playstate", "pause"), token, deviceType);
			}else{
				bStop = true;
				iv_stopSong.setImageResource(R.drawable.ic_media_pause);
				sentZigbeeMusicHttp(masterId, CMDControl("playstate", "play"), token, deviceType);
			}
		}
	}

	//下一首
	public void nextSongOnClick(View view){
		if(isScene()){
			scenePlaystate = "next";
			showSceneState();
		}else{
			To.tos(getApplicationContext(), "下一首");
			sentZigbeeMusicHttp(masterId, CMDControl("playstate", "next"), token, deviceType);
		}
	}

	//静音
	public void voiceOnClick(View view){
		// mute is sent as a JSON boolean. bVoice and the icon change to the requested state
		// whatever the server answers.
		if(bVoice){
			bVoice = false;
			To.tos(getApplicationContext(), "静音");
			sentZigbeeMusicHttp(masterId, CMDControl("mute", true), token, deviceType);
			iv_voice.setImageResource(R.drawable.ic_lock_ringer_off);
		}else{
			bVoice = true;
			sentZigbeeMusicHttp(masterId, CMDControl("mute", false), token, deviceType);
			iv_voice.setImageResource(R.drawable.ic_lock_ringer_on);
		}
	}

	/**
	 * 情景确定：返回 type、state、deviceId、ch、masterId、position、name、icon 和执行项 json。
	 * AddMultipleChoiceDeviceKey 只转发 1001，其余调用者（AddShortcutDeviceKey、SceneActivity）读 1004。
	 */
	public void okOnClick(View view){
		// The display name of the step is used both as statestr in the JSON and as the state
		// extra.
		String state = getStateName(scenePlaystate);
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("cmd", "music_control");
			// type is sent as the number produced by To.strNumToIntNum, not as the string.
			jsonObject.put("type", To.strNumToIntNum(deviceType));
			jsonObject.put("mac", musicMac);
			JSONObject messageObject = new JSONObject();
			messageObject.put("cmd", "control");
			JSONObject paramsObject = new JSONObject();
			paramsObject.put("playstate", scenePlaystate);
			messageObject.put("params", paramsObject);
			jsonObject.put("message", messageObject);
			// Device details are added beside the command, whose cmd, type, mac and message parts
			// have the same shape CMDControl builds.
			jsonObject.put("master_mac", masterMac);
			jsonObject.put("device_mac", musicMac);
			jsonObject.put("deviceId", deviceId);
			jsonObject.put("devicename", deviceName);
			jsonObject.put("icon1", deviceType);
			// ch is the number 1 inside the JSON but the string "1" in the Intent extra.
			jsonObject.put("ch", 1);
			jsonObject.put("statestr", state);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String json = jsonObject.toString();
		To.log("MusicPlay json:" + json);

		Intent intent = new Intent();
		intent.putExtra("masterId", masterId);
		intent.putExtra("position", scenePosition);
		intent.putExtra("deviceId", deviceId);
		intent.putExtra("name", deviceName);
		intent.putExtra("type", deviceType);
		intent.putExtra("ch", "1");
		intent.putExtra("icon", deviceType);
		intent.putExtra("state", state);
		intent.putExtra("json", json);
		// getCallingActivity is null unless the screen was started for a result, and then the 1004
		// branch is taken. Matching on the class-name suffix ignores the caller's package.
		ComponentName caller = getCallingActivity();
		if(caller != null && caller.getClassName().endsWith(".AddMultipleChoiceDeviceKey")){
			setResult(1001, intent);
		}else{
			setResult(1004, intent);
		}
		finish();
	}

	public void back(View view){
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// msgReceiver is null in scene mode, where nothing was registered. Unregistering a
		// receiver that was never registered would throw IllegalArgumentException.
		if(msgReceiver != null){
			unregisterReceiver(msgReceiver);
		}
	}

	private boolean isScene(){
		return flag.equals("scene") || flag.equals("updateScene");
	}

	/**
	 * Only pause shows the pause icon. play, prev and next all show the play icon, and the label
	 * tells them apart.
	 */
	private void showSceneState(){
		//情景中按钮显示所选的状态
		if(scenePlaystate.equals("pause")){
			iv_stopSong.setImageResource(R.drawable.ic_media_pause);
		}else{
			iv_stopSong.setImageResource(R.drawable.ic_media_play);
		}
		tv_state.setText("执行：" + getStateName(scenePlaystate));
	}

	private String getStateName(String playstate){
		if(playstate.equals("pause")){
			return "暂停";
		}else if(playstate.equals("prev")){
			return "上一首";
		}else if(playstate.equals("next")){
			return "下一首";
		}
		// Any other value, including play or an unexpected string from stored JSON, maps to the
		// play label.
		return "播放";
	}

	/**
	 * 修改情景时读回之前选择的播放状态
	 */
	private void readSceneJson(String json){
		// Missing or empty json leaves the play default in place.
		if(json == null || json.equals("")){
			return;
		}
		try {
			JSONObject jsonObject = new JSONObject(json);
			JSONObject messageObject = jsonObject.optJSONObject("message");
			if(messageObject != null && messageObject.optJSONObject("params") != null){
				String playstate = messageObject.optJSONObject("params").optString("playstate");
				// optString returns "" for a missing key, so an absent playstate keeps the current
				// value.
				if(!playstate.equals("")){
					scenePlaystate = playstate;
				}
			}
			// The mac from the stored step is used only when the device lookup found none.
			if(musicMac.equals("")){
				musicMac = jsonObject.optString("mac");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds the shape
	 * {"cmd":"music_control","type":n,"mac":m,"message":{"cmd":"control","params":{param:value}}}.
	 * value keeps its JSON type, for example CMDControl("volume", 40) gives params {"volume":40},
	 * while mute gives a boolean and playstate a string.
	 */
	private String CMDControl(String param, Object value){
		JSONObject mainObject = new JSONObject();
		JSONObject jsonObject = new JSONObject();
		try {
			mainObject.put("cmd", "music_control");
			mainObject.put("type", To.strNumToIntNum(deviceType));
			mainObject.put("mac", musicMac);
			jsonObject.put("cmd", "control");
			JSONObject paramsObject = new JSONObject();
			paramsObject.put(param, value);
			jsonObject.put("params", paramsObject);
			mainObject.put("message", jsonObject);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String CMDdata = mainObject.toString();
		To.log("CMDdata:" + CMDdata);
		return CMDdata;
	}

	public void sentZigbeeMusicHttp(String masterid, String cmd, String token,String device_type){
		HttpUtils utils=new HttpUtils();
		RequestParams params=new RequestParams("UTF-8");
		params.addHeader("token", token);
		params.setContentType("application/x-www-form-urlencoded");
		try {
			// master_id, cmd and device_type are joined into one form body, and the token travels
			// in the header added above, not in the body.
			params.setBodyEntity(new StringEntity("master_id="+ masterid + "&cmd=" + cmd + "&device_type=" + device_type,"UTF-8"));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}

		// The request is asynchronous, so the caller returns at once with the UI already changed.
		// The callback only reports problems.
		utils.send(HttpRequest.HttpMethod.POST, GlobalConstants.URL_zigbeeCMDs, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result=responseInfo.result;
				To.log("result:"+result);
				try {
					JSONObject codeObj=new JSONObject(result);
					String code=codeObj.optString("code");
					String msg=codeObj.optString("msg");
					// Success is the string "200". A missing code reads "" and also shows the
					// failure toast, while a non-JSON body falls into the catch and shows nothing.
					if(!code.equals("200")){
						To.tos(getApplicationContext(), "控制失败!" + msg);
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			}
			@Override
			public void onFailure(HttpException error, String msg) {
				// Transport failures get a single generic toast, and msg is not shown.
				To.tos(getApplicationContext(), "控制命令网络失败！");
			}
		});
	}

	/**
	 * 推送的背景音乐信息：{"data":"{\"cmd\":\"control\"|\"info\",\"params\":{...}}"}，
	 * 更新播放状态、音量和歌曲名。
	 */
	public void musicMessage(String message){
		if(message == null){
			return;
		}
		try {
			JSONObject messageObj =new JSONObject(message);
			// data is itself a JSON string and is parsed a second time. If it is missing,
			// getString throws, and the catch below swallows it.
			JSONObject dataObj =new JSONObject(messageObj.getString("data"));
			String cmd = dataObj.optString("cmd");
			// Other cmd values, or a message without params, change nothing.
			if((cmd.equals("control") || cmd.equals("info")) && dataObj.has("params")){
				JSONObject paramsObj =new JSONObject(dataObj.optString("params"));
				if(paramsObj.has("playstate")){
					// Any playstate other than play, such as pause, sets bStop false and shows the
					// play icon.
					if(paramsObj.optString("playstate").equals("play")){
						bStop = true;
						iv_stopSong.setImageResource(R.drawable.ic_media_pause);
					}else{
						bStop = false;
						iv_stopSong.setImageResource(R.drawable.ic_media_play);
					}
				}
				if(paramsObj.has("volume")){
					voiceProgress = paramsObj.optInt("volume");
					// setProgress fires onProgressChanged, which copies the same value into
					// voiceProgress. Nothing is sent, because volume commands go out only on touch
					// release.
					sb_voice.setProgress(voiceProgress);
				}
				//control 用 currsong，info 用 currSong
				String songKey = cmd.equals("control") ? "currsong" : "currSong";
				if(paramsObj.has(songKey)){
					// The song entry also arrives as a JSON string. A missing title or artist
					// shows as an empty part around the two spaces.
					JSONObject currsongObj =new JSONObject(paramsObj.optString(songKey));
					tv_songName.setText(currsongObj.optString("title") + "  " + currsongObj.optString("artist"));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public class MsgReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String flag = intent.getStringExtra("flag");
			// RECEIVER is a shared action, so every other flag arriving on it is ignored here.
			if("jiguangtuisong-music-s".equals(flag)){
				To.log("MusicPlay收到背景音乐数据："+intent.getStringExtra("musicInfo"));
				musicMessage(intent.getStringExtra("musicInfo"));
			}
		}
	}
}
