/*
 * Lets the user pick a track from the host's music list, a volume and a play duration, and returns
 * them as a scene command to the screen that opened it. onCreate reads login and host values from
 * preferences and, when editing, decodes the existing command. It then asks the host for its track
 * list, and the reply fills areaList and a parallel marker list that the adapter shows. Moving the
 * volume bar or checking a track sends a live play command to the host, and onStop sends stop.
 * settingOnClick packs the chosen state into a result intent with code 1001 and closes the screen.
 */
package com.example.homeiot.scene;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.example.homeiot.ExitAgainLogin;
import com.example.homeiot.R;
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
import java.util.ArrayList;
import java.util.List;

import org.apache.http.entity.StringEntity;
import org.apache.http.protocol.HTTP;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// 控制主机
public class MasterControlVoiceActivity extends Activity {
	/**
	 * Wait dialog built in onCreate; settingOnClick shows it and dismisses it again just before
	 * finishing.
	 */
	private PopupWindow mPopupWindow;
	private View popupView;
	private ListView listView;
	private AreaListAdapter areaListAdapter;
	/**
	 * Track names from the host, in reply order; areaAuthortyList holds "1" or "0" at the same
	 * index to mark the selected row, so both lists must keep the same length.
	 */
	private List<String> areaList;
	private List<String> areaAuthortyList;
	
	private TextView tv_state,tv_voice,tv_time;
	private CheckBox cb_on;
	private String json;
	private String flag;
	
	SeekBar seekBar1;
	
	private String phone = null;
	private String masterId,deviceId,token,position;
	
	private String musicName="";// name
	/**
	 * Volume in host units; the bar maps progress p to p*2+800, so the default 900 matches the
	 * bar's starting position of 50.
	 */
	private int progressNow = 900;// voice 音量
	/**
	 * Stays 0 when the saved track name is not found in the host's list.
	 */
	private int musicIndex=0;// 支持的所有列表，选中对应的哪一个位置
	/**
	 * Seconds; live previews send 0 instead of this value.
	 */
	private int musicTime=30;// 时长
	private String musicTimeName="30秒";// 时长Name
	private boolean playOnce=false;// 没有时长字段时播放一次
	
	private String masterMac;// 主机mac
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		setContentView(R.layout.activity_master_control_voice);
		
		tv_state = (TextView) findViewById(R.id.tv_state);
		tv_voice = (TextView) findViewById(R.id.tv_voice);
		tv_time = (TextView) findViewById(R.id.tv_time);
		cb_on=(CheckBox) findViewById(R.id.cb_on);
		seekBar1 = (SeekBar) findViewById(R.id.seekBar1);
		listView=(ListView) findViewById(R.id.listView);
		
		// Each value falls back to an empty string when nothing is stored.
		phone=PrefUtils.getString(getApplicationContext(), "is_login_mobile",  "");// 手机号码
		token=PrefUtils.getString(getApplication(), "is_user_token", "");
		masterId=PrefUtils.getString(getApplication(), "is_masterid_atpresent", "");
		masterMac=PrefUtils.getString(MasterControlVoiceActivity.this, "is_mastermac_atpresent", "");// 主机mac
		
		
		popupView=getLayoutInflater().inflate(R.layout.wait_dialog, null);
		mPopupWindow = new PopupWindow(popupView, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT, true);
		mPopupWindow.setTouchable(true);
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(),(Bitmap)null ));
		
		// 50 matches progressNow 900, since (900-800)/2 = 50.
		seekBar1.setProgress(50);
		tv_time.setText(musicTimeName);
		cb_on.setChecked(true);
		
		// 从添加或者修改情景 跳转过来的
		Intent intent=getIntent();
		flag=intent.getStringExtra("flag");//	情景列表  修改 updateScene ，添加 add 
		// The launching intent must carry a "flag" extra, because getStringExtra returns null
		// without it and equals would then throw; adding keeps the defaults set above.
		if(flag.equals("add")){
			
		}else{
			position=intent.getStringExtra("position");
			json=intent.getStringExtra("json");
			// 对控制命令进行解析
			try {
				JSONObject jsonObj = new JSONObject(json);
				// The music field is itself a JSON object, and its cmd decides whether the play
				// fields below are read.
				JSONObject musicObj = new JSONObject(jsonObj.optString("music"));
				if(musicObj.optString("cmd").equals("play")){
					cb_on.setChecked(true);
					progressNow=musicObj.optInt("volume");
					// Inverse of the bar mapping: a stored volume of 1000 gives (1000-800)/2 =
					// 100%.
					int progressTemp=(musicObj.optInt("volume")-800)/2;
					seekBar1.setProgress(progressTemp);
					tv_voice.setText(progressTemp+"%");
					musicName = musicObj.optString("name");
					// 判断传来的时长是秒还是分钟
					if(musicObj.has("time")){
						musicTime = musicObj.optInt("time");
						if(musicTime <= 60){// 如果小于等于60秒
							musicTimeName=musicTime+"秒";
						}else if(musicTime > 100000){// 如果大于100000秒就说明是永远
							musicTimeName="一直播放";
						}else{// 大于60秒 ，分钟
							// Integer division drops leftover seconds, so 90 shows as 1分钟.
							musicTimeName=musicTime/60+"分钟";
						}
					}else{
						// Without a "time" key the scene plays once, and the saved command leaves
						// the key out again.
						musicTimeName="播放一次";
						playOnce=true;
					}
					
					tv_time.setText(musicTimeName);
				}else{// 不等于就是关闭
					cb_on.setChecked(false);
				}
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}
		
		// The reply is handled in getMasterMessagesHttp's callback, which fills the two lists
		// created below.
		getMasterMessagesHttp(masterId, getMasterCMD("34001", masterMac), token);// 主机支持的音乐列表
		
		
		areaList=new ArrayList<String>();
		areaAuthortyList=new ArrayList<String>();
		
		
		
		cb_on.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Only the state label changes here; nothing is sent to the host.
				if(cb_on.isChecked()){
					tv_state.setText("播放");
				}else{
					tv_state.setText("停止");
				}
			}
		});
		
		
		seekBar1.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Preview only once the track list has loaded, since musicIndex indexes areaList;
				// the preview uses the current volume and time 0.
				if(!areaList.isEmpty()){
					sentZigbeeCMDsHttp(masterId, sendCMDedit("play", areaList.get(musicIndex), progressNow, 0), token);
				}
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				tv_voice.setText(progress+"%");
				// Example: progress 30 gives 30*2+800 = 860.
				progressNow=progress*2+800;
			}
		});
		
	}
	// 点击弹窗之后 返回的数据
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 1000 is the request code used by timeOnClick and 1001 the result code the duration list
		// returns; any other pair is ignored.
		if(requestCode==1000&&resultCode==1001){
			musicTimeName=data.getStringExtra("name");
			// Picking any duration clears playOnce, so the saved command keeps its time key.
			musicTime=To.strNumToIntNum(data.getStringExtra("time"));// 播放时长  秒
			playOnce=false;
			tv_time.setText(musicTimeName);
		}
	}
	/**
	 * Builds {"upload":1} and logs it.
	 */
	public String settingJson(){
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("upload", 1);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String setting=jsonObject.toString();
		To.log("设置指纹锁参数:"+setting);
		return setting;
	}
	
	
	// 显示弹窗
	public void settingOnClick(View view){
		mPopupWindow.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
		
		
		String state;
		String stateName;
		if(cb_on.isChecked()){
			state="play";
			
			// The percentage is recomputed from progressNow, e.g. 900 gives 50%.
			stateName="播放 "+selectedMusicName()+" 音量:"+(progressNow-800)/2+"%"+" 时长:"+musicTimeName;
		}else{
			state="stop";
			stateName="停止播放";
		}
		// The saved command uses musicTime; when playOnce is set, senceCMDjson drops the time key.
		String json=senceCMDjson(state, selectedMusicName(), progressNow, musicTime);
		Intent intent=new Intent();
		// Only an edit returns the position it was opened with.
		if(flag.endsWith("updateScene")){
			intent.putExtra("position", position);
		}
		intent.putExtra("masterId", masterId);
		// deviceId carries the host id as well.
		intent.putExtra("deviceId", masterId);
		intent.putExtra("type", "34001");
		intent.putExtra("ch", "2");
		intent.putExtra("json", json);
		intent.putExtra("name", "主机");
		intent.putExtra("icon", "12811");
		intent.putExtra("state", stateName);
		setResult(1001,intent);//将第一个 Activity里面的值返回
		mPopupWindow.dismiss();
		finish();
	}
	
	/**
	 * Builds the live command sent straight to the host. A stop command carries only cmd; a play
	 * command adds name and time, and volume only when it is nonzero.
	 */
	private String sendCMDedit(String cmd,String name,int volume,int time) {
		JSONObject jsonObject = new JSONObject();
		JSONObject musicObject = new JSONObject();
		try {
			jsonObject.put("cmd", "edit");
			jsonObject.put("type", 34001);
			jsonObject.put("master_mac", masterMac);
			
			musicObject.put("cmd", cmd);
			
			if(cmd.equals("play")){
				musicObject.put("name",name);
				if(volume!=0){
					musicObject.put("volume", volume);
				}
				musicObject.put("time", time);
			}
			
			jsonObject.put("music", musicObject);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String data = jsonObject.toString();
		To.log("发送给主机cmd:" + data);
		return data;
	}
	// 情景主机  主机，传递给界面
	private String senceCMDjson(String cmd,String name,int volume,int time) {
		// Same music object as sendCMDedit, plus statestr, devicename and icon for the scene list;
		// the time key is removed when the scene plays once.
		JSONObject jsonObject = new JSONObject();
		JSONObject musicObject = new JSONObject();
		try {
			jsonObject.put("cmd", "edit");
			jsonObject.put("type", 34001);
			jsonObject.put("master_mac", masterMac);
			
			musicObject.put("cmd", cmd);
			
			if(cmd.equals("play")){
				musicObject.put("name",name);
				if(volume!=0){
					musicObject.put("volume", volume);
				}
				musicObject.put("time", time);
			}
			
			jsonObject.put("music", musicObject);
			// 主机情景单独需要加  状态字符串statestr   设备名称devicename 
			String stateName;
			if(cb_on.isChecked()){
				stateName="播放 "+selectedMusicName()+" 音量:"+(progressNow-800)/2+"%"+" 时长:"+musicTimeName;
			}else{
				stateName="停止播放";
			}
			if(playOnce){
				musicObject.remove("time");
			}
			jsonObject.put("statestr", stateName);
			jsonObject.put("devicename", "主机");
			jsonObject.put("icon", "12811");// 主机
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String data = jsonObject.toString();
		To.log("发送给主机cmd:" + data);
		return data;
	}
	
	// 控制设备
	/*
	 * 功能描述：模块控制接口，post发送数据方式
	 *	 *参数
	 *
	 *参数	类型	内容
	 *token	header	登陆认证token
	 *master_id	string	主机id
	 *cmd	string	控制命令
	 * */
	public void sentZigbeeCMDsHttp(String masterid,String cmd,String token) {
		HttpUtils utils=new HttpUtils();
		RequestParams params=new RequestParams(HTTP.UTF_8);
		params.addHeader("token", token);
		params.setContentType("application/x-www-form-urlencoded");
		try {
			
			// The body is a form string, with the cmd JSON appended as it stands.
			StringEntity entity=new StringEntity("master_id="+masterid+"&cmd="+cmd,HTTP.UTF_8);
			params.setBodyEntity(entity);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		utils.send(HttpMethod.POST, GlobalConstants.URL_zigbeeCMDs, params, new RequestCallBack<String>() {
			
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;// 获取返回结果
				To.log("设置:"+result);
				try {
					JSONObject codeObj = new JSONObject(result);
					String code = codeObj.optString("code");
					String msg = codeObj.optString("msg");
					// A "200" code passes silently; any other code shows a toast with the server's
					// msg.
					if(code.equals("200")){
						
					}else{
						To.tos(getApplicationContext(), "失败 "+msg);
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFailure(HttpException error, String msg) {// 连接域名失败
				To.tos(getApplicationContext(), "网络失败！");
			}
		});
	}
	/**
	 * The type string is converted to a number so the JSON holds 34001 rather than "34001".
	 */
	private String getMasterCMD(String type,String masterMac) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("cmd", "get");
			jsonObject.put("type", To.strNumToIntNum(type));
			jsonObject.put("master_mac", masterMac);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String data = jsonObject.toString();
		To.log("获取主机信息cmd:" + data);
		return data;
	}
	// {cmd:"set/get/up", type:20111, master_mac:"xxxxxxxxxxxx", data:{……数据……}}
	// 获取主机信息 ，返回主机支持的音乐列表
	/*
	 * 功能描述：获取主机信息接口，post发送数据方式
	 *	 *参数
	 *
	 *参数	类型	内容
	 * token	header	登陆认证token
	 *master_id	string	主机id
	 *cmd	string	控制命令
	 * */
	public void getMasterMessagesHttp(String masterid,String cmd,String token) {
		To.log("控制命令:master_id="+masterid+"&cmd="+cmd);
		HttpUtils utils=new HttpUtils();
		RequestParams params=new RequestParams(HTTP.UTF_8);
		params.addHeader("token", token);
		params.setContentType("application/x-www-form-urlencoded");
		try {
			
			StringEntity entity=new StringEntity("master_id="+masterid+"&cmd="+cmd,HTTP.UTF_8);
			params.setBodyEntity(entity);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		utils.send(HttpMethod.POST, GlobalConstants.URL_zigbeeCMDs, params, new RequestCallBack<String>() {
			
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;// 获取返回结果
				To.log("result:"+result);
				try {
					JSONObject codeObj = new JSONObject(result);
					String code = codeObj.optString("code");
					String msg = codeObj.optString("msg");
					if(code.equals("200")){// 成功
						// data is parsed as an object whose music field holds the music_list
						// array.
						String data=codeObj.optString("data");
						JSONObject dataObj=new JSONObject(data);
						
						
						/*"music":{
						    "cmd":"stop"  // play播放，pause播放暂停，resume继续播放，stop停止播放
						    "name":"xxx.mp3" 如果cmd是播放时才有此项
						    "volume":1000  // 区间是800-2000. 如果cmd是播放时才有此项
						    "time":10 // 播放的时长，以秒单位,如果没有次字段默认播放一次停止，如果有且值为1000000表示一直播放.如果cmd是播放时才有此项
						     "music_list": [//music cmd控制可以list里面的播放名称
							     "ring000_555.mp3", 
							     "tiger2.wav"
							     ] //music表示账号所对应英文名的音乐文件，里面有查询音乐文件，播放音乐，停止播放，播放暂停，继续播放的控制包。
								},    
							*/
						 JSONObject musicjsonObject = new JSONObject(dataObj.optString("music"));
						 
						 JSONObject jsonObject=new JSONObject(dataObj.optString("music"));
						 JSONArray jsonArray=jsonObject.getJSONArray("music_list");
						 // Fills both lists in step; a track whose name equals the saved musicName
						 // sets musicIndex, and the last match wins.
						 for (int i = 0; i < jsonArray.length(); i++) {
							areaList.add(jsonArray.get(i).toString());
							areaAuthortyList.add("0");
							if(musicName.equals(jsonArray.get(i).toString())){
								musicIndex=i;
							}
						}
						To.tos(getApplicationContext(), "cg:"+jsonArray.get(0));
						
						// Adding selects the first track; editing selects the saved one, or row 0
						// when it was not found.
						if(flag.equals("add")){
							areaAuthortyList.set(0, "1");
						}else{
							areaAuthortyList.set(musicIndex, "1");
						}
						
						
						areaListAdapter=new AreaListAdapter();
						listView.setAdapter(areaListAdapter);
					}else{// 失败
						To.tos(getApplicationContext(), "控制失败！"+msg);
						// Only this exact message opens the re-login screen.
						if(msg.equals("账号或者token无效，请重新登入")){
							Intent intent=new Intent();
							intent.setClass(getApplicationContext(), ExitAgainLogin.class);
							startActivity(intent);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFailure(HttpException error, String msg) {
				To.tos(getApplicationContext(), "网络失败");
			}
		});
	}
	/**
	 * Opens the duration list; its answer arrives in onActivityResult under request code 1000.
	 */
	public void timeOnClick(View view){
		Intent intent=new Intent();
		intent.setClass(this, SceneResultMasterVoiceTimeListActivity.class);
		startActivityForResult(intent, 1000);
	}
	/**
	 * Adapter over areaList; each row's checkbox mirrors the marker at the same index in
	 * areaAuthortyList.
	 */
	class AreaListAdapter extends BaseAdapter{
		@Override
		public int getCount() {
			return areaList.size();
		}
		@Override
		public Object getItem(int position) {
			return null;
		}
		@Override
		public long getItemId(int position) {
			return 0;
		}
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View view;
			// Reuses a recycled row when the list supplies one, so inflation happens only for new
			// rows.
			if(convertView==null){
				view=View.inflate(MasterControlVoiceActivity.this, R.layout.wifilist_item, null);
			}else {
				view=convertView;
			}
			
			TextView tv_wifi_name = (TextView) view.findViewById(R.id.tv_wifi_name);
			final CheckBox checkBox1=(CheckBox) view.findViewById(R.id.checkBox1);
			ImageView iv_in = (ImageView) view.findViewById(R.id.iv_in);
			
			tv_wifi_name.setText(areaList.get(position));
			iv_in.setVisibility(View.GONE);
			checkBox1.setVisibility(View.VISIBLE);
			
			if(areaAuthortyList.get(position).equals("1")){
				checkBox1.setChecked(true);
			}else{
				checkBox1.setChecked(false);
			}
			
			checkBox1.setOnClickListener(new android.view.View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Checking a row clears every marker, marks this row, rebuilds the adapter so
					// all rows redraw, then previews the track at the current volume.
					if(checkBox1.isChecked()){// 如果是true，所有都改变false变了
						for (int i = 0; i < areaAuthortyList.size(); i++) {
							areaAuthortyList.set(i, "0");
						}
						areaAuthortyList.set(position, "1");
						areaListAdapter=new AreaListAdapter();
						listView.setAdapter(areaListAdapter);
						// 发送过去 
						musicIndex=position;
						sentZigbeeCMDsHttp(masterId, sendCMDedit("play", areaList.get(musicIndex), progressNow, 0), token);
					}else{
						// Unchecking moves the mark to row 0 so that one row always shows checked.
						// musicIndex moves to row 0 as well.
						areaAuthortyList.set(position, "0");
						musicIndex=0;
						// 如果全部都false 了设置第0个默认显示true
						areaAuthortyList.set(0, "1");
						areaListAdapter=new AreaListAdapter();
						listView.setAdapter(areaListAdapter);
					}
				}
			});
			
			LinearLayout rl_item = (LinearLayout) view.findViewById(R.id.rl_item);
			rl_item.setOnClickListener(new android.view.View.OnClickListener() {// 点击了
				@Override
				public void onClick(View v) {
				}
			});
			return view;
		}
		
	}
	
	public void back(View view){
		finish();
	}
	
	/**
	 * Before the list loads, areaList is empty, so the name parsed from the saved command is used
	 * instead.
	 */
	private String selectedMusicName(){
		return areaList.isEmpty()?musicName:areaList.get(musicIndex);
	}
	
	@Override
	protected void onStop() {
		// Runs on every stop, including after finish, and sends a stop command to the host.
		super.onStop();
		// 每次只要中断就发送  停止
		sentZigbeeCMDsHttp(masterId, sendCMDedit("stop", "", 0, 0), token);
	}
	
	
}
