/*
 * Shows and toggles the on/off state of a networked power outlet and shows its energy readings.
 * onCreate takes IDs from the launching intent and from preferences, reads the saved switch state
 * from the local DAOs, paints the screen, then asks the server for live readings; a successful
 * reply overwrites the shown state. A tap flips flagOutlet and the screen before posting an edit
 * command, and a non-200 reply or a network failure flips both back. Pull-to-refresh and matching
 * broadcasts re-read the state from the database or the server. flagOutlet is the state that all
 * of these paths read and write.
 */
package com.example.homeiot.outlet;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.chinamobile.iot.onenet.db.dao.DeviceDao;
import com.chinamobile.iot.onenet.db.dao.DeviceKeyDao;
import com.chinamobile.iot.onenet.db.domain.Device;
import com.chinamobile.iot.onenet.db.domain.DeviceKey;
import com.example.homeiot.ExitAgainLogin;
import com.example.homeiot.R;
import com.example.homeiot.add_device.AddWifiNextActivity;
import com.example.homeiot.global.GlobalConstants;
import com.example.homeiot.utils.PrefUtils;
import com.example.homeiot.utils.To;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class OutletActivity extends Activity {
	private TextView tv_day;
	private TextView tv_month;
	private TextView tv_power;
	private TextView tv_state;
	private TextView tv_titlename;
	private ImageView iv_outlet;
	private LinearLayout ll_background;

	private View popupView;
	private PopupWindow mPopupWindow;

	private MsgReceiver msgReceiver;
	private String masterId;
	private String deviceId;
	private String deviceType;
	private String token;
	private String devid;
	private String deviceName;
	private String mac;

	private String titleName;

	private String flag;

	private DeviceDao deviceDao;
	private List<Device> devices;
	private DeviceKeyDao deviceKeyDao;
	private List<DeviceKey> deviceKeys;
	private String outName;
	private long outletId;

	/**
	 * Switch state, where 1 means on and any other value is shown as off. It starts at 0, so with
	 * no stored device or key record the outlet is first shown as off.
	 */
	private int flagOutlet=0;
	private PopupWindow menuWindow;
	private boolean menu_display = false;

	private Thread mThread = null;
	private double electric = 0.0;
	private double power = 0.0;
	private double total_electric = 0.0;
	private Runnable mRunnable = new Runnable() {
		@Override
		public void run() {
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Window window=getWindow();
		window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		// requestWindowFeature must run before setContentView, or the framework throws when the
		// content is already set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_control_wifi_outlet);
		ll_background = (LinearLayout) findViewById(R.id.ll_background);
		iv_outlet = (ImageView) findViewById(R.id.iv_outlet);
		tv_titlename = (TextView) findViewById(R.id.tv_titlename);

		tv_state = (TextView) findViewById(R.id.tv_state);
		tv_day = (TextView) findViewById(R.id.tv_day);
		tv_month = (TextView) findViewById(R.id.tv_month);
		tv_power = (TextView) findViewById(R.id.tv_power);

		// Wait dialog shown by control and dismissed by the HTTP success callbacks and the command
		// failure callback.
		popupView=getLayoutInflater().inflate(R.layout.wait_dialog, null);
		mPopupWindow = new PopupWindow(popupView, WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.WRAP_CONTENT, true);

		// Registered here and unregistered in onDestroy, so broadcasts reach this screen only
		// while it exists.
		msgReceiver = new MsgReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.example.communication.RECEIVER");
		registerReceiver(msgReceiver, intentFilter);

		// masterId scopes the DAO lookups below, and token goes as a header on every request this
		// screen sends.
		masterId = PrefUtils.getString(getApplication(),"is_masterid_atpresent", "");
		token = PrefUtils.getString(getApplication(), "is_user_token", "");

		deviceDao=new DeviceDao(this);
		devices=new ArrayList<Device>();
		deviceKeyDao=new DeviceKeyDao(this);
		deviceKeys=new ArrayList<DeviceKey>();


		mPullRefreshScrollView=(PullToRefreshScrollView) findViewById(R.id.pull_refresh_scrollview);
		// Each pull starts a GetDataTask, which refetches readings and ends the refresh animation.
		mPullRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
				new GetDataTask().execute();
				To.log("4");
			}
		});
		mScrollView=mPullRefreshScrollView.getRefreshableView();

		Intent it=getIntent();
		flag=it.getStringExtra("flag");
		deviceId=it.getStringExtra("deviceId");
		deviceName=it.getStringExtra("deviceName");
		deviceType=it.getStringExtra("deviceType");

		// Only the first matching device is used. Its devid goes into each edit command, and its
		// mac is passed on to the network settings screen.
		devices.addAll(deviceDao.findOfDeviceId(masterId,deviceType, deviceId));
		if (devices.size()>0) {
			devid=devices.get(0).getDevid();
			mac=devices.get(0).getMac();
			To.log("mac:"+mac);

			deviceKeys.addAll(deviceKeyDao.find(masterId, deviceId));
			if (deviceKeys.size()>0) {
				// The first key record's state is the starting value, until the server reply
				// replaces it.
				flagOutlet=To.strNumToIntNum(deviceKeys.get(0).getKeyState());
			}
		}
		To.log("flagOutlet:"+flagOutlet);
		if (flagOutlet==1) {
			tv_state.setText("已开启");
			iv_outlet.setImageResource(R.drawable.outlet);
			ll_background.setBackgroundResource(R.color.backgroundColor);
		}else {
			tv_state.setText("已关闭");
			iv_outlet.setImageResource(R.drawable.outlet_off);
			ll_background.setBackgroundResource(R.color.color_Gray);
		}

		titleName=deviceName;
		tv_titlename.setText(titleName);

		// Runs after the local state is painted, so the server's status field has the last word
		// when it arrives.
		getelectricHttp(deviceId, token);
	}

	@SuppressLint("SimpleDateFormat")
	public static int getTimeInterval(String data) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date timeCurrent = null;
		Date timeBegin = null;
		int result = 0;
		try {
			timeCurrent = new Date();
			timeBegin = sdf.parse(data);
			result = (int) ((timeBegin.getTime() - timeCurrent.getTime()) / 1000);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return result;
	}



	@Override
	protected void onStop() {
		super.onStop();
	}


	@Override
	protected void onRestart() {
		super.onRestart();
	}


	/**
	 * Both this and loginoutlet2 toggle the outlet through control.
	 */
	public void loginoutlet(View view){
		control();
	}

	public void electricLogOnClick(View view) {
		Intent it=new Intent(this,OutletElectricActivity.class);
		it.putExtra("deviceId", deviceId);
		it.putExtra("flag", "");
		startActivity(it);
	}

	/**
	 * Flips the state before sending, so the command carries the new value. For example, with
	 * state 1 it sets 0, paints off and sends value 0. The send callbacks undo the flip if the
	 * command fails.
	 */
	public void control(){
		mPopupWindow.showAtLocation(((Activity) this).getWindow().getDecorView(),
				Gravity.CENTER, 0, 0);

		if (flagOutlet==1) {
			tv_state.setText("已关闭");
			iv_outlet.setImageResource(R.drawable.outlet_off);
			ll_background.setBackgroundResource(R.color.color_Gray);
			flagOutlet=0;

			// The channel argument is always 1, and type and devid go through To.strNumToIntNum
			// before being written into the command.
			sentZigbeeCMDsHttp(deviceId, sendCMDedit(To.strNumToIntNum(deviceType), To.strNumToIntNum(devid), flagOutlet, 1), token,deviceType);
		}else {
			flagOutlet=1;
			tv_state.setText("已开启");
			iv_outlet.setImageResource(R.drawable.outlet);
			ll_background.setBackgroundResource(R.color.backgroundColor);
			sentZigbeeCMDsHttp(deviceId, sendCMDedit(To.strNumToIntNum(deviceType), To.strNumToIntNum(devid), flagOutlet, 1), token,deviceType);
		}
	}
	public void setting(View view){

	}

	public void loginoutlet2(View view) {
		control();
	}
	public void outlettimer(View view) {
		Intent it=new Intent(OutletActivity.this,OutletTimerActivity.class);
		it.putExtra("deviceId", deviceId);
		it.putExtra("flag", "");
		it.putExtra("deviceType", deviceType);
		startActivity(it);
	}
	public void settingOnClick(View view) {
		Intent it=new Intent(OutletActivity.this,AddWifiNextActivity.class);
		it.putExtra("flag","updateWiFiNet");
		it.putExtra("type",deviceType);
		it.putExtra("mac", mac);

		startActivity(it);
	}
	public void back(View view) {
		finish();
	}

	public void delaytimer(View view) {
		Intent it=new Intent(OutletActivity.this,DelayTimerSettingActivity.class);
		it.putExtra("deviceId", deviceId);
		startActivity(it);
	}

	/**
	 * Builds the edit command as a JSON string with keys cmd, type, devid, value and ch. If put
	 * throws, the object holds only the keys added so far.
	 */
	private String sendCMDedit(int type,int devid,int value,int ch) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("cmd", "edit");
			jsonObject.put("type", type);
			jsonObject.put("devid", devid);
			jsonObject.put("value", value);
			jsonObject.put("ch", ch);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		String data = jsonObject.toString();
		To.log("发送给主机的devid:"+devid+" "+data);
		return data;
	}


	/**
	 * Posts a form body device_id=<id> with the token header. On code "200" it reads the nested
	 * data object and updates the readings and the switch state. Any other code shows a toast with
	 * the server message.
	 */
	public void getelectricHttp(String device_id,String token) {
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams("UTF-8");

		params.addHeader("token", token);
		params.setContentType("application/x-www-form-urlencoded");
		try {
			params.setBodyEntity(new StringEntity("device_id="+To.strNumToIntNum(device_id), "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} 
		http.send(HttpRequest.HttpMethod.POST, GlobalConstants.URL_outlet_get_electric, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				To.tos2(getApplicationContext(), "获取插座各种状态信息:"+result);
				mPopupWindow.dismiss();
				try {
					JSONObject all = new JSONObject(result);
					String code=all.optString("code");
					String msg = all.optString("msg");
					if (code.equals("200")) {
						String data = all.optString("data");
						// The data field is itself a JSON object, read as a string and parsed
						// again.
						JSONObject curr=new JSONObject(data);


						// optDouble yields NaN when a key is absent, and that NaN would be printed
						// in the labels.
						electric=curr.optDouble("electric");
						power=curr.optDouble("power");
						To.log("electric:"+electric+" power:"+power);
						total_electric=curr.optDouble("total_electric");

						// Today's field shows electric and the month field shows total_electric,
						// both in 度 (kWh). Power is shown in W.
						tv_day.setText(electric+"度");
						tv_month.setText(total_electric+"度");
						tv_power.setText(power+"W");

						// optInt returns 0 when status is missing, so the outlet is then shown as
						// off.
						flagOutlet=curr.optInt("status");
						if (flagOutlet==1) {
							tv_state.setText("已开启");
							iv_outlet.setImageResource(R.drawable.outlet);
							ll_background.setBackgroundResource(R.color.backgroundColor);
						}else {
							tv_state.setText("已关闭");
							iv_outlet.setImageResource(R.drawable.outlet_off);
							ll_background.setBackgroundResource(R.color.color_Gray);
						}
					} else {
						To.tos(getApplicationContext(), "获取插座信息失败"+msg);
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException error, String arg1) {
				To.tos(getApplicationContext(), "获取插座信息网络失败");
			}
		});
	}

	/**
	 * control passes deviceId here, and it is sent as master_id along with the JSON command and
	 * the device type.
	 */
	public void sentZigbeeCMDsHttp(String masterid,String cmd,String token,final String device_type) {
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams("UTF-8");

		params.addHeader("token", token);
		params.setContentType("application/x-www-form-urlencoded");
		try {
			params.setBodyEntity(new StringEntity("master_id="+To.strNumToIntNum(masterid)+"&cmd="+cmd+"&device_type="+device_type, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} 
		http.send(HttpRequest.HttpMethod.POST, GlobalConstants.URL_zigbeeCMDs, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				To.tos2(getApplicationContext(), "result:"+result);
				mPopupWindow.dismiss();
				try {
					JSONObject all = new JSONObject(result);
					String code=all.optString("code");

					String msg = all.optString("msg");
					// Only non-200 replies are handled. A 200 reply keeps the state that control
					// already set.
					if (!code.equals("200")) {
						To.tos(getApplicationContext(), "控制失败 插座已掉线！");

						// the command failed, so revert the optimistic state change
						if (flagOutlet==1) {
							flagOutlet=0;
							tv_state.setText("已关闭");
							iv_outlet.setImageResource(R.drawable.outlet_off);
							ll_background.setBackgroundResource(R.color.color_Gray);
						}else{
							flagOutlet=1;
							tv_state.setText("已开启");
							iv_outlet.setImageResource(R.drawable.outlet);
							ll_background.setBackgroundResource(R.color.backgroundColor);
						}
						// Only this exact server message opens the ExitAgainLogin screen to sign
						// in again.
						if (msg.equals("账号或者token无效，请重新登入")) {
							Intent in=new Intent();
							in.setClass(getApplicationContext(), ExitAgainLogin.class);
							startActivity(in);
						}
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException error, String arg1) {
				mPopupWindow.dismiss();
				To.tos(getApplicationContext(), "控制网络失败");
				// A network failure reverses control's flip in the same way as a non-200 reply.
				if (flagOutlet==1) {
					flagOutlet=0;
					tv_state.setText("已关闭");
					iv_outlet.setImageResource(R.drawable.outlet_off);
					ll_background.setBackgroundResource(R.color.color_Gray);
				}else{
					flagOutlet=1;
					tv_state.setText("已开启");
					iv_outlet.setImageResource(R.drawable.outlet);
					ll_background.setBackgroundResource(R.color.backgroundColor);
				}
			}
		});
	}

	public void refreshUI(){
	}



	PullToRefreshScrollView mPullRefreshScrollView;
	ScrollView mScrollView;
	/**
	 * doInBackground starts the readings request, then sleeps 1.5 s so the refresh spinner stays
	 * visible. onPostExecute ends the refresh whether or not the reply has arrived yet.
	 */
	private class GetDataTask extends AsyncTask<Void, Void, String[]> {

		@Override
		protected String[] doInBackground(Void... params) {
			To.log("1");
			getelectricHttp(deviceId, token);
			try {
				Thread.sleep(1500);
			} catch (InterruptedException e) {
			}
			To.log("2");
			return null;
		}

		@Override
		protected void onPostExecute(String[] result) {

			To.log("3");
			mPullRefreshScrollView.onRefreshComplete();

			super.onPostExecute(result);
		}
	}


	String date1,year1,month1;
	String fen1,miao1;
	String shi1, fen2, miao2,shi2;
	/**
	 * Acts only when the flag extra equals "jiguangtuisong-mainfragment-s". An upType ending in
	 * "value" re-reads the switch state from the database, and one ending in "other" refetches the
	 * readings from the server. upType defaults to "", so when it is absent neither branch runs.
	 */
	public class MsgReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String upType="";
			if (intent.hasExtra("upType")) {
				upType=intent.getStringExtra("upType");
			}
			if (intent.getStringExtra("flag").equals("jiguangtuisong-mainfragment-s")) {

				if(upType.endsWith("value")){
					// Clearing first keeps the first element the latest stored key record, not an
					// old one.
					deviceKeys.clear();
					deviceKeys.addAll(deviceKeyDao.find(masterId, deviceId));
					if (deviceKeys.size()>0) {
						flagOutlet=To.strNumToIntNum(deviceKeys.get(0).getKeyState());
						if (flagOutlet==1) {
							tv_state.setText("已开启");
							iv_outlet.setImageResource(R.drawable.outlet);
							ll_background.setBackgroundResource(R.color.backgroundColor);
						}else {
							tv_state.setText("已关闭");
							iv_outlet.setImageResource(R.drawable.outlet_off);
							ll_background.setBackgroundResource(R.color.color_Gray);
						}
					}
				}else if (upType.endsWith("other")) {
					getelectricHttp(deviceId, token);
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registerReceiver call in onCreate.
		unregisterReceiver(msgReceiver);
	}
}
