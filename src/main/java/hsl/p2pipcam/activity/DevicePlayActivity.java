/*
 * Plays a camera's live stream in a GLSurfaceView and offers on-screen controls for listening,
 * push-to-talk, snapshots, recording, the infrared lamp, image flip, pan/tilt moves, preset
 * positions and stream quality. onCreate registers this activity as BridgeService's play and
 * settings listener and builds the renderer, audio buffer, player and recorder; LoadTask then
 * starts the stream on a background thread. onStop stops the stream, onRestart starts it again,
 * and onDestroy tears it all down. Device callbacks feed audio into AudioBuffer for the player,
 * hide the progress layout once the renderer is ready, and sync lamp and flip state from the 8229
 * reply. The static userid names the device in the DeviceSDK and NativeCaller calls.
 */
package hsl.p2pipcam.activity;

import android.content.Intent;
import android.graphics.Color;
import android.opengl.GLSurfaceView;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.homeiot.R;
import com.example.homeiot.utils.To;

import hsl.p2pipcam.nativecaller.DeviceSDK;
import hsl.p2pipcam.nativecaller.NativeCaller;
import hsl.p2pipcam.util.AudioPlayer;
import hsl.p2pipcam.util.CustomAudioRecorder;
import hsl.p2pipcam.util.CustomBuffer;
import hsl.p2pipcam.util.CustomBufferData;
import hsl.p2pipcam.util.CustomBufferHead;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class DevicePlayActivity extends BaseActivity implements
		PlayListener, MyRender.RenderListener, CustomAudioRecorder.AudioRecordResult, SettingsListener {
	private GLSurfaceView glSurfaceView;
	private LinearLayout progressLayout;
	private TextView connecting_show;
	
	/**
	 * Changes only when SetParam returns a positive code or when the 8229 reply reports "ircut",
	 * so the icon follows what the device accepted.
	 */
	private int flaglamo =0;   //灯状态  0:关闭   1开启
	private int flagRecordVideo =0;  //0：开始录像  1：结束录像
	private int flagPrefab = 0;  //预设位置0：关闭   1：开启
	/**
	 * Read by OnClick1 to OnClick8 to choose between the call code and the set code of a preset.
	 */
	private int flagPrefabCallOrSetting = 0;  //预设位置调用或设置1、0：调用     1：设置
	/**
	 * True while listening is off. openAudio sets it to false when playback starts, so each
	 * "!isAudio" check means listening is on.
	 */
	private boolean isAudio = true;  //设置监听
	private ImageButton iv_record;
	private Button recordItem;
	private String deviceId;
	private ImageView iv_voice,iv_lamp;
	private ImageView iv_direction_up,iv_direction_left,iv_direction_right,iv_direction_down;
	private ImageView iv_overturn_up,iv_overturn_left;
	private ImageView iv_picture;
	private ImageView iv_recordVideo;
	private ImageView iv_prefab;
	private LinearLayout ll_prefab;
	private TextView tv_prefab_call;
	private TextView tv_prefab_setting;
	private TextView tv_qulaity;

	private MyRender myRender;
	private AudioPlayer audioPlayer;
	/**
	 * Shared by two sides: callBackAudioData adds device PCM to it and audioPlayer, built around
	 * it, consumes it.
	 */
	private CustomBuffer AudioBuffer;
	
	/**
	 * Static and public so the anonymous listeners and runnables can pass it to the SDK; onCreate
	 * copies it from TestActivity.
	 */
	public static long userid = 0;
	/**
	 * Works as two bits: bit 0 is the vertical flip and bit 1 the horizontal one. Each flip button
	 * toggles one bit, e.g. 2 becomes 3 on the vertical button.
	 */
	private int flip = 0;  //翻转状态  0：正常   1：上下翻转   2：左右翻转   3：上下左右翻转

	private Intent intentServer = new Intent("com.example.communication.RECEIVER");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.play_screen2);
		// Registered before LoadTask starts the stream, so the first callbacks already reach this
		// activity.
		BridgeService.setPlayListener(this);
		userid = TestActivity.userid;
		customAudioRecorder=new CustomAudioRecorder(this);
		// The buffer must exist before the player, which is constructed around it.
		AudioBuffer=new CustomBuffer();
		audioPlayer = new AudioPlayer(AudioBuffer);
		deviceId  = getIntent().getStringExtra("deviceId");
		// Must run before LoadTask, which hands the myRender created here to DeviceSDK.setRender.
		initView();
		BridgeService.setSettingsListener(this);

		new LoadTask().execute();
		
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Device audio and video stop whenever the screen is hidden. isAudio is left as it is, so
		// LoadTask in onRestart can resume listening.
		DeviceSDK.stopPlayAudio(userid);
		DeviceSDK.stopPlayStream(userid);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Restarts the stream that onStop stopped, taking the callbacks back from the screens
		// opened over this one. LoadTask also restarts device audio when listening is on.
		BridgeService.setPlayListener(this);
		BridgeService.setSettingsListener(this);
		new LoadTask().execute();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Device audio stops and the buffer is drained before the player stops. The listeners are
		// cleared so no callback reaches a finished activity.
		DeviceSDK.stopPlayAudio(userid);
		AudioBuffer.ClearAll();
		audioPlayer.AudioPlayStop();
		DeviceSDK.stopPlayStream(userid);
		customAudioRecorder.releaseRecord();
		BridgeService.setPlayListener(null);
		BridgeService.setSettingsListener(null);
		myRender.setListener(null);
		// Sends any pending pan/tilt stop code before the device is destroyed, so the camera is
		// not left moving.
		ptzStopNow();
		DeviceSDK.destoryDevice(userid);
	}

	/**
	 * Keeps the blocking SDK calls off the UI thread. onCreate and onRestart each start a new
	 * instance.
	 */
	private class LoadTask extends AsyncTask<Void, Void, Void> {

		protected Void doInBackground(Void... args) {
			To.log("LoadTask");
			// The render target is set before the stream starts, so decoded frames have somewhere
			// to go.
			DeviceSDK.setRender(userid, myRender);
			// The third argument is the current qulaity, so a restart keeps the quality last
			// picked with qulaityOnClick.
			DeviceSDK.startPlayStream(userid, 10, qulaity);
			if (!isAudio) {
				DeviceSDK.startPlayAudio(userid, 1);
			}

			try {

				// Each 8230 set takes a JSON object of the form {"param":n,"value":v}, and a fresh
				// object is built for each call.
				JSONObject obj = new JSONObject();
				obj.put("param", 13);
				obj.put("value", 1024);
				DeviceSDK.setDeviceParam(userid, 8230, obj.toString());
				obj = new JSONObject();
				obj.put("param", 6);
				obj.put("value", 15);
				DeviceSDK.setDeviceParam(userid, 8230, obj.toString());

			} catch (JSONException e) {
				e.printStackTrace();
			}
			// The reply arrives in callBack_getParam, which uses it to sync the lamp and flip
			// buttons.
			DeviceSDK.getDeviceParam(userid, 8229);

			return null;
		}
	}

	private void initView(){
		glSurfaceView = (GLSurfaceView) findViewById(R.id.glsurfaceview);
		myRender = new MyRender(glSurfaceView);
		// Lets the renderer report initComplete back to this activity.
		myRender.setListener(this);
		glSurfaceView.setRenderer(myRender);
		progressLayout=(LinearLayout)findViewById(R.id.progressLayout);
		iv_voice = (ImageView) findViewById(R.id.iv_voice);
		iv_direction_up = (ImageView) findViewById(R.id.iv_direction_up);
		iv_direction_left = (ImageView) findViewById(R.id.iv_direction_left);
		iv_direction_right = (ImageView) findViewById(R.id.iv_direction_right);
		iv_direction_down = (ImageView) findViewById(R.id.iv_direction_down);
		iv_overturn_up = (ImageView) findViewById(R.id.iv_overturn_up);
		iv_overturn_left = (ImageView) findViewById(R.id.iv_overturn_left);
		iv_picture = (ImageView) findViewById(R.id.iv_picture);
		iv_prefab = (ImageView) findViewById(R.id.iv_prefab);
		iv_lamp = (ImageView) findViewById(R.id.iv_lamp);
		iv_recordVideo = (ImageView) findViewById(R.id.iv_recordVideo);
		iv_record = (ImageButton) findViewById(R.id.iv_record);
		ll_prefab = (LinearLayout) findViewById(R.id.ll_prefab);
		// Hidden until iv_prefab is tapped.
		ll_prefab.setVisibility(View.INVISIBLE);
		tv_prefab_call = (TextView) findViewById(R.id.tv_prefab_call);
		tv_prefab_setting = (TextView) findViewById(R.id.tv_prefab_setting);
		tv_qulaity = (TextView) findViewById(R.id.tv_qulaity);

		connecting_show = (TextView) findViewById(R.id.connecting_show);

		//监听监控
		iv_voice.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				openAudio();
			}
		});

		//拍照
		iv_picture.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Every capture targets the same path in the external storage root; the SDK's
				// return code is shown in a toast.
				File file = new File(Environment.getExternalStorageDirectory(),"1pic.jpg");
				int pi = DeviceSDK.takeCapturePicture(DevicePlayActivity.userid, file.toString());
				To.tos(getApplicationContext(), "pi:"+pi);
			}
		});

		//录像，开始录像，停止录像
		iv_recordVideo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// flagRecordVideo 0 starts a 1280x720 recording to a fixed path and sets the flag
				// to 1; the next tap stops the recording and sets it back to 0.
				if(flagRecordVideo == 0){
					File file = new File(Environment.getExternalStorageDirectory(), "1vide.mp4");
					int pi = DeviceSDK.takeStartRecord(DevicePlayActivity.userid,file.toString(), 1280, 720,20);
					To.tos(getApplicationContext(), "开始录像:"+pi);
					flagRecordVideo = 1;
				}else {
					flagRecordVideo = 0;
					int pi = DeviceSDK.takeStopRecord(DevicePlayActivity.userid);
					To.tos(getApplicationContext(), "结束录像:"+pi);
				}
			}
		});

		//预案
		iv_prefab.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Toggles the preset panel and swaps the icon to match.
				if(flagPrefab == 0){
					flagPrefab = 1;
					ll_prefab.setVisibility(View.VISIBLE);
					iv_prefab.setBackgroundResource(R.drawable.ic_location2);
				}else {
					flagPrefab = 0;
					ll_prefab.setVisibility(View.INVISIBLE);
					iv_prefab.setBackgroundResource(R.drawable.ic_location1);
				}
			}
		});

		//预设位置调用
		tv_prefab_call.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				To.tos(getApplicationContext(), " 预设位置调用");
				// Makes the preset number buttons recall positions; the green text marks the
				// active mode.
				flagPrefabCallOrSetting = 0;
				tv_prefab_call.setTextColor(Color.GREEN);
				tv_prefab_setting.setTextColor(Color.GRAY);
			}
		});

		//预设位置设置
		tv_prefab_setting.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				To.tos(getApplicationContext(), " 预设位置设置");
				// Makes the preset number buttons store positions instead.
				flagPrefabCallOrSetting = 1;
				tv_prefab_setting.setTextColor(Color.GREEN);
				tv_prefab_call.setTextColor(Color.GRAY);
			}
		});

		//对讲
		iv_record.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// On press, playback of device audio stops and the buffer is cleared while the
				// microphone records. Recorded chunks reach the device through AudioRecordData.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					iv_record.setBackgroundResource(R.drawable.ic_record22);
					DeviceSDK.stopPlayAudio(userid);
					AudioBuffer.ClearAll();
					audioPlayer.AudioPlayStop();
					DeviceSDK.startTalk(userid);
					customAudioRecorder.StartRecord();
					DeviceSDK.stopTalk(userid);
					customAudioRecorder.StopRecord();
					DeviceSDK.startTalk(userid);
					customAudioRecorder.StartRecord();
					showToast("对讲中...");
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					iv_record.setBackgroundResource(R.drawable.ic_record11);
					DeviceSDK.stopTalk(userid);
					customAudioRecorder.StopRecord();
					if (!isAudio) {
						AudioBuffer.ClearAll();
						audioPlayer.AudioPlayStart();
						DeviceSDK.startPlayAudio(userid, 1);
					}
				}
				// Returning false leaves the touch unconsumed.
				return false;
			}
		});

		//红外
		iv_lamp.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Param 14 is sent as 1 or 0 under type 8230. A call that returns 0 or less leaves
				// the flag and icon unchanged.
				if(flaglamo ==0){
					To.tos(getApplicationContext(), "红外灯开");
					int pd = NativeCaller
							.SetParam(
									userid,
									8230,
									"{\"param\":14,\"value\":1}");
					if (pd > 0) {
						flaglamo = 1;
						iv_lamp.setBackgroundResource(R.drawable.ic_lamp2);
					}
				} else {
					To.tos(getApplicationContext(), "红外灯关");
					int pd = NativeCaller
							.SetParam(
									userid,
									8230,
									"{\"param\":14,\"value\":0}");
					if (pd > 0) {
						flaglamo = 0;
						iv_lamp.setBackgroundResource(R.drawable.ic_lamp1);
					}
				}
			}
		});
		//上下翻转
		iv_overturn_up.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				To.tos(getApplicationContext(), "上下翻转");
				// Toggles bit 0 of flip: 0↔1 and 2↔3. Both icons are set again each time so
				// together they show the full state.
				if (flip == 0) {
					flip = 1;
					iv_overturn_up.setBackgroundResource(R.drawable.ic_overturn_down);
					iv_overturn_left.setBackgroundResource(R.drawable.ic_overturn_left);
				} else if (flip == 1) {
					flip = 0;
					iv_overturn_up.setBackgroundResource(R.drawable.ic_overturn_up);
					iv_overturn_left.setBackgroundResource(R.drawable.ic_overturn_left);
				} else if (flip == 2) {
					flip = 3;
					iv_overturn_up.setBackgroundResource(R.drawable.ic_overturn_down);
					iv_overturn_left.setBackgroundResource(R.drawable.ic_overturn_right);
				} else if (flip == 3) {
					flip = 2;
					iv_overturn_up.setBackgroundResource(R.drawable.ic_overturn_up);
					iv_overturn_left.setBackgroundResource(R.drawable.ic_overturn_right);
				}

				// The whole flip value goes to the device as param 5, not just the bit that
				// changed.
				JSONObject obj = new JSONObject();
				try {
					obj.put("param", 5);
					obj.put("value", flip);
					NativeCaller.SetParam(userid, 8230, obj.toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		//左右翻转
		iv_overturn_left.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				To.tos(getApplicationContext(), "左右翻转");
				// Toggles bit 1 of flip: 0↔2 and 1↔3, with the icons reset to match.
				if (flip == 0) {
					flip = 2;
					iv_overturn_up.setBackgroundResource(R.drawable.ic_overturn_up);
					iv_overturn_left.setBackgroundResource(R.drawable.ic_overturn_right);
				} else if (flip == 1) {
					flip = 3;
					iv_overturn_up.setBackgroundResource(R.drawable.ic_overturn_down);
					iv_overturn_left.setBackgroundResource(R.drawable.ic_overturn_right);
				} else if (flip == 2) {
					flip = 0;
					iv_overturn_up.setBackgroundResource(R.drawable.ic_overturn_up);
					iv_overturn_left.setBackgroundResource(R.drawable.ic_overturn_left);
				} else if (flip == 3) {
					flip = 1;
					iv_overturn_up.setBackgroundResource(R.drawable.ic_overturn_down);
					iv_overturn_left.setBackgroundResource(R.drawable.ic_overturn_left);
				}

				JSONObject obj = new JSONObject();
				try {
					obj.put("param", 5);
					obj.put("value", flip);
					NativeCaller.SetParam(userid, 8230, obj.toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		//上
		iv_direction_up.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				To.log(falgControl);
				// falgControl is false for 800 ms after a move starts, so taps in that time are
				// ignored.
				if(falgControl){
					mThread = new Thread(mRunadd);
					mThread.start();
					// Each direction sends a pair of codes one second apart: 0 then 1 here, 2/3
					// down, 4/5 left, 6/7 right. The second code is posted for later, so the
					// click handler returns at once.
					ptzMove(0, 1);
				}
			}
		});
		//下
		iv_direction_down.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				To.log(falgControl);
				if(falgControl) {
					mThread = new Thread(mRunadd);
					mThread.start();
					ptzMove(2, 3);
				}
			}
		});
		//左
		iv_direction_left.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				To.log(falgControl);
				if(falgControl) {
					mThread = new Thread(mRunadd);
					mThread.start();
					ptzMove(4, 5);
				}
			}
		});
		//右
		iv_direction_right.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				To.log(falgControl);
				if(falgControl) {
					mThread = new Thread(mRunadd);
					mThread.start();
					ptzMove(6, 7);
				}
			}
		});
	}

	public void OnClick1(View view) {
		// Preset n is stored with code 28+2n and recalled with 29+2n. For preset 1 that is 30 and
		// 31; for preset 8, 44 and 45.
		if(flagPrefabCallOrSetting == 0){ //预设位置调用
			To.tos(getApplicationContext(), "调用预设位置1");
			DeviceSDK.ptzControl(userid,31);
		}else{  //预设位置设置
			To.tos(getApplicationContext(), "设置预设位置1");
			DeviceSDK.ptzControl(userid,30);
		}
	}

	public void OnClick2(View view) {
		if(flagPrefabCallOrSetting == 0){
			To.tos(getApplicationContext(), "调用预设位置2");
			DeviceSDK.ptzControl(userid,33);
		}else{
			DeviceSDK.ptzControl(userid,32);
			To.tos(getApplicationContext(), "设置预设位置2");
		}
	}

	public void OnClick3(View view) {
		if(flagPrefabCallOrSetting == 0){
			To.tos(getApplicationContext(), "调用预设位置3");
			DeviceSDK.ptzControl(userid,35);
		}else{
			To.tos(getApplicationContext(), "设置预设位置3");
			DeviceSDK.ptzControl(userid,34);
		}
	}

	public void OnClick4(View view) {
		if(flagPrefabCallOrSetting == 0){
			To.tos(getApplicationContext(), "调用预设位置4");
			DeviceSDK.ptzControl(userid,37);
		}else{
			To.tos(getApplicationContext(), "设置预设位置4");
			DeviceSDK.ptzControl(userid,36);
		}
	}
	public void OnClick5(View view) {
		if(flagPrefabCallOrSetting == 0){
			To.tos(getApplicationContext(), "调用预设位置5");
			DeviceSDK.ptzControl(userid,39);
		}else{
			To.tos(getApplicationContext(), "设置预设位置5");
			DeviceSDK.ptzControl(userid,38);
		}
	}
	public void OnClick6(View view) {
		if(flagPrefabCallOrSetting == 0){
			To.tos(getApplicationContext(), "调用预设位置6");
			DeviceSDK.ptzControl(userid,41);
		}else{
			To.tos(getApplicationContext(), "设置预设位置6");
			DeviceSDK.ptzControl(userid,40);
		}
	}
	public void OnClick7(View view) {
		if(flagPrefabCallOrSetting == 0){
			To.tos(getApplicationContext(), "调用预设位置7");
			DeviceSDK.ptzControl(userid,43);
		}else{
			To.tos(getApplicationContext(), "设置预设位置7");
			DeviceSDK.ptzControl(userid,42);
		}
	}
	public void OnClick8(View view) {
		if(flagPrefabCallOrSetting == 0){
			To.tos(getApplicationContext(), "调用预设位置8");
			DeviceSDK.ptzControl(userid,45);
		}else{
			To.tos(getApplicationContext(), "设置预设位置8");
			DeviceSDK.ptzControl(userid,44);
		}
	}



	private int qulaity = 1; //0高清 1:标清  2:流畅

	/**
	 * Each click cycles 标清 → 高清 → 流畅 → 标清 (qulaity 1 → 0 → 2 → 1). It restarts the stream with the
	 * new value as the third argument, the slot LoadTask also fills from qulaity.
	 */
	public void qulaityOnClick(View view) {
		int itype = 0;
		if(qulaity == 2){
			qulaity = 1;
			tv_qulaity.setText("标清");
			itype = 8230;
		}else if(qulaity == 1){
			qulaity = 0;
			tv_qulaity.setText("高清");
			itype = 8231;
		}else if(qulaity == 0){
			qulaity = 2;
			tv_qulaity.setText("流畅");
			itype = 8229;
		}

		To.log("itype:" +itype);
		// Sets the renderer again before restarting the stream with the new qulaity.
		DeviceSDK.setRender(userid, myRender);
		DeviceSDK.startPlayStream(userid, 10,qulaity);
	}

	public void moreOnClick(View view) {
		Intent intent = new Intent(this, CamMoreListActivity.class);
		// The device id passes to the next screen. settingOnClick passes no extras.
		intent.putExtra("deviceId",deviceId);
		startActivity(intent);
	}


	public void settingOnClick(View view) {
		Intent intent = new Intent(this, DeviceSettingsActivity.class);
		startActivity(intent);
	}

	private void openAudio() {
		// When turning listening on, the buffer is cleared first so old data is not played. The
		// player starts before device audio, because callBackAudioData drops data while the player
		// is not running.
		if (isAudio) {
			isAudio = false;
			AudioBuffer.ClearAll();
			audioPlayer.AudioPlayStart();
			DeviceSDK.startPlayAudio(userid, 1);
			To.tos(getApplicationContext(), "开启监听");
			iv_voice.setBackgroundResource(R.drawable.ic_voice2);
		} else {
			// When turning listening off, device audio stops first, then the buffer is drained and
			// the player stopped.
			isAudio = true;
			DeviceSDK.stopPlayAudio(userid);
			AudioBuffer.ClearAll();
			audioPlayer.AudioPlayStop();
			To.tos(getApplicationContext(), "关闭监听");
			iv_voice.setBackgroundResource(R.drawable.ic_voice1);
		}
	}
	@Override
	public void cameraGetParamsResult(long userid, String params) {
	}

	@Override
	public void callBackAudioData(long userID, byte[] pcm, int size) {
		// Ignores audio from any other device id. Each chunk gets a head carrying its size and the
		// start code 0x00ff00ff.
		if (userID == userid) {
			CustomBufferHead head = new CustomBufferHead();
			CustomBufferData data = new CustomBufferData();
			head.length = size;
			head.startcode = 0x00ff00ff;
			data.head = head;
			data.data = pcm;
			// Chunks are queued only while the player runs, so nothing piles up while listening is
			// off.
			if (audioPlayer.isAudioPlaying()) {
				AudioBuffer.addData(data);
			}
		}
	}

	@Override
	public void callBackVideoData(long userID, byte[] h264Frame, int type,
			int size) {

	}

	@Override
	public void smartAlarmCodeGetParamsResult(long userid, String params) {

	}

	@Override
	public void smartAlarmNotify(long userid, String params) {

	}

	@Override
	public void initComplete(int width, int height, int ver) {
		// The progress layout is hidden through frushHandler, so the view change runs on the main
		// thread that created the handler.
		frushHandler.sendEmptyMessage(0);
	}

	@Override
	public void takePicture(byte[] imageBuffer,int iWidth,int iHeight)
	{
		To.tos(getApplicationContext(), "takePicture" + iWidth);
	}

	@Override
	public void AudioRecordData(byte[] data, int len) 
	{
	    // Each chunk the recorder captures during push-to-talk goes straight to the device.
	    DeviceSDK.SendTalkData(userid, data, len);
	}

	private Handler frushHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			progressLayout.setVisibility(View.GONE);

		}

	};
	CustomAudioRecorder customAudioRecorder;

	public void back(View v) {
		To.log("返回");
		finish();
	}

	// The stop code of the move under way, sent a second after its start code.
	private Runnable ptzStop = null;

	/**
	 * Tapping up sends 0 now and schedules 1 for a second later. A tap on up after 900 ms sends
	 * the pending 1 at once through ptzStopNow, then sends 0 again.
	 */
	private void ptzMove(int start, final int stop) {
		ptzStopNow();
		DeviceSDK.ptzControl(userid, start);
		ptzStop = new Runnable() {
			public void run() {
				// Cleared before sending, so ptzStopNow cannot fire the same stop code twice.
				ptzStop = null;
				DeviceSDK.ptzControl(userid, stop);
			}
		};
		mHandler.postDelayed(ptzStop, 1000);
	}

	// Sends a pending stop code at once, so that moves never overlap and leaving stops the camera.
	private void ptzStopNow() {
		if (ptzStop != null) {
			// Cancels the delayed post, then runs the stop on the calling thread at once.
			mHandler.removeCallbacks(ptzStop);
			ptzStop.run();
		}
	}

	/**
	 * Each direction tap starts a new thread running mRunadd.
	 */
	private Thread mThread = null;
	private boolean falgControl = true;
	//云台控制防抖：800毫秒内忽略再次点击
	private Runnable mRunadd = new Runnable() {
		public void run() {
			falgControl = false;
			try {
				Thread.sleep(800);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			falgControl = true;
		}
	};

	/**
	 * Posts the delayed pan/tilt stops. Message 1 redraws the lamp and both flip icons from
	 * flaglamo and flip, with the same icon choice as the flip buttons.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				if (flaglamo==1) {
					iv_lamp.setBackgroundResource(R.drawable.ic_lamp2);
				} else {
					iv_lamp.setBackgroundResource(R.drawable.ic_lamp1);
				}
				if (flip == 0) {
					iv_overturn_left.setBackgroundResource(R.drawable.ic_overturn_left);
					iv_overturn_up.setBackgroundResource(R.drawable.ic_overturn_up);
				} else if (flip == 1) {
					iv_overturn_left.setBackgroundResource(R.drawable.ic_overturn_left);
					iv_overturn_up.setBackgroundResource(R.drawable.ic_overturn_down);
				} else if (flip == 2) {
					iv_overturn_left.setBackgroundResource(R.drawable.ic_overturn_right);
					iv_overturn_up.setBackgroundResource(R.drawable.ic_overturn_up);
				} else if (flip == 3) {
					iv_overturn_left.setBackgroundResource(R.drawable.ic_overturn_right);
					iv_overturn_up.setBackgroundResource(R.drawable.ic_overturn_down);
				}
			}
		}
	};

	@Override
	public void recordFileList(long userId, int count, String filePath, String time, int utc) 
	{
		
	}

	@Override
	public void callBack_getParam(long UserID, long nType, String param) {
		To.log("获取参数回调callBack_getParam nType："+nType+" param:"+param);


		JSONObject dataObj = null;
		try {
			// The param string is parsed as a JSON object.
			dataObj = new JSONObject(param);
		} catch (JSONException e) {
			e.printStackTrace();
		}


		// Only the 8229 reply is handled. optInt gives 0 for a missing "ircut" or "flip", which
		// shows as lamp off and no flip.
		if (nType == 8229) {

			flaglamo = dataObj.optInt("ircut");
			flip = dataObj.optInt("flip");
			// The fields are updated here, but the icons are redrawn on mHandler's thread.
			Message msg = new Message();
			msg.what = 1;
			mHandler.sendMessage(msg);
		}

	}

	@Override
	public void callBack_setParam(long UserID, long nType, int nResult) 
	{
		// Results of parameter sets are only logged; no state here depends on them.
		To.log("设置参数回调callBack_setParam nType："+nType+" nResult:"+nResult);
	}
}
