/*
 * Runs the home screen: it reads the current master, user and token from PrefUtils, lists the
 * scene and device shortcuts for that master in a two-group ExpandableListView, shows cached
 * weather, and drives a small music bar. initData rebuilds a set of parallel item lists from the
 * local DAOs and hands them to MyExpandableListViewAdapter together with this fragment. The public
 * methods conetolShortcatKey, addShortcut, delShortcut and test take a group and position that
 * index those same lists. Taps either open a control activity or post a JSON command through
 * xUtils HttpUtils, and several callbacks call initData again so the tiles follow the stored
 * state. MsgReceiver, registered in onAttach and removed in onDetach, reloads data, weather,
 * master type or credentials when a broadcast carries a matching flag.
 */
package com.example.homeiot.fragment.home;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.chinamobile.iot.onenet.db.dao.DeviceDao;
import com.chinamobile.iot.onenet.db.dao.DeviceKeyDao;
import com.chinamobile.iot.onenet.db.dao.MasterDao;
import com.chinamobile.iot.onenet.db.dao.RoomDao;
import com.chinamobile.iot.onenet.db.dao.SceneDao;
import com.chinamobile.iot.onenet.db.dao.ShortcatKeyDao;
import com.chinamobile.iot.onenet.db.dao.ShortcatSceneDao;
import com.chinamobile.iot.onenet.db.domain.Device;
import com.chinamobile.iot.onenet.db.domain.DeviceKey;
import com.chinamobile.iot.onenet.db.domain.Master;
import com.chinamobile.iot.onenet.db.domain.Room;
import com.chinamobile.iot.onenet.db.domain.Scene;
import com.chinamobile.iot.onenet.db.domain.ShortcatKey;
import com.chinamobile.iot.onenet.db.domain.ShortcatScene;
import com.example.homeiot.ExitAgainLogin;
import com.example.homeiot.GetAllDataOfHttp;
import com.example.homeiot.MusicInfo;
import com.example.homeiot.MusicPlay;
import com.example.homeiot.R;
import com.example.homeiot.add_device.AddDevicesList;
import com.example.homeiot.control.ControlFan1;
import com.example.homeiot.control.ControlInAir;
import com.example.homeiot.control.ControlInDVD;
import com.example.homeiot.control.ControlInNetBox;
import com.example.homeiot.control.ControlInProjector;
import com.example.homeiot.control.ControlInTV;
import com.example.homeiot.control.ControlInTVstb;
import com.example.homeiot.control.ControlZColourActivity;
import com.example.homeiot.control.ControlZCurtainOnewayActivity;
import com.example.homeiot.control.ControlZDimmerOnewayActivity;
import com.example.homeiot.domain.NewsMenu;
import com.example.homeiot.global.GlobalConstants;
import com.example.homeiot.infrared.TransmitMainActivity;
import com.example.homeiot.lock.LockGesturePwd;
import com.example.homeiot.lock.LockMainActivity;
import com.example.homeiot.outlet.OutletActivity;
import com.example.homeiot.utils.GetDeviceMessageForType;
import com.example.homeiot.utils.PrefUtils;
import com.example.homeiot.utils.RefreshableView;
import com.example.homeiot.utils.To;
import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import hsl.p2pipcam.activity.TestActivity;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainHomeFragment extends Fragment {
	
	/**
	 * Id of the master whose shortcuts are shown. It is read from pref is_masterid_atpresent in
	 * onCreateView and again on the "Update-token" broadcast. It is the master_id of every request
	 * and the first key of every DAO lookup, so it must be set before initData runs.
	 */
	private String MasterIdAtPresent;
	private boolean MasterAtPresentOnline;
	private String userIdAtPresent;
	/**
	 * Sent as the "token" header on most requests here; sentCMDsHttp, getIPHttp and xUtilsHttp add
	 * no header.
	 */
	private String token;
	/**
	 * Starts at 1 and is replaced by pref is_version when one is stored.
	 */
	private int version=1;
	MyExpandableListViewAdapter adapter;
	private MsgReceiver msgReceiver;
	/**
	 * One intent reused for every outgoing broadcast, so each putExtra("flag", ...) overwrites the
	 * last flag. Its action is RECEIVER2, while MsgReceiver is registered for the RECEIVER action.
	 */
	private Intent intentServer= new Intent("com.example.communication.RECEIVER2");
	private GetDeviceMessageForType getIconToStr;
	private ShortcatSceneDao shortcatSceneDao;
	private RoomDao roomDao;
	private DeviceDao deviceDao;
	private MasterDao masterDao;
	private SceneDao sceneDao;
	private DeviceKeyDao deviceKeyDao;
	private ShortcatKeyDao shortcatKeyDao;
	private List<ShortcatKey> shortcatKeys;
	private List<ShortcatScene> shortcatScenes;
	private List<Room> rooms;
	private List<Scene> scenes;
	private List<Device> devices;
	private List<DeviceKey> deviceKeys;
	private List<Master> masters;

	/**
	 * Scroll position of the list, saved by the scroll listener in initData when scrolling stops
	 * and restored with setSelectionFromTop at the end of each rebuild, so a reload keeps the
	 * user's place.
	 */
	private int expandableListViewPostion=0;
	private int expandableListViewTop=0;
	private Thread mThread = null;
	private int intflagtxz=0;
	
	private ExpandableListView expandableListView;
	private PopupWindow mPopupWindow;
	private PopupWindow mPopupWindow2;
	private View popupView,popupView2;
	LinearLayout ll_add_device,ll_share,ll_add_scan,ll_music;
	RefreshableView refreshableView;
	ImageView im_down;
	private ImageView iv_voice,iv_lastSong,iv_stopSong,iv_nextSong,iv_moreSong,iv_setting;
	private SeekBar sb_voice,sb_song;
	private String flagCMDdata = "";
	/**
	 * Last volume from the slider or from a device message. 7 is both the start value and the
	 * level that unmuting puts back on the slider.
	 */
	private int voiceProgress = 7;
	/**
	 * True while not muted. The speaker button flips it and sends the opposite mute value.
	 */
	private Boolean bVoice = true;
	/**
	 * True while the player is taken to be playing: the button then shows the pause icon, and the
	 * next tap sends "pause" and clears it.
	 */
	private boolean bStop = false;
	
	//变量
	/**一级标题的列表*/
	private List<String> groupList;
	/**二级标题的列表*/
	private List<List<String>> itemShortcutIdList;
	/**
	 * Group-indexed lists: index 0 holds the scene group and index 1 the device group, each an
	 * inner list where one index is one tile. initData appends the scene lists first, then the
	 * device lists, so that order defines groupPosition everywhere else.
	 */
	private List<List<String>> itemIdList;
	private List<List<String>> itemNameList;
	private List<List<String>> itemAreaList;
	private List<List<Integer>> itemIconList;
	private List<List<String>> itemDevidList;
	private List<List<String>> itemTypeList;
	private List<List<String>> itemStateList;
	
	/**
	 * Scene tile columns. Each list gets one entry per scene shortcut whose scene still exists, so
	 * they all stay the same length.
	 */
	private List<String> itemGridSceneShortcutIdList;
	private List<String> itemGridSceneIdList;
	private List<String> itemGridSceneNameList;
	private List<String> itemGridSceneAreaList;
	private List<Integer> itemGridSceneIconList;
	private List<String> itemGridSceneDevidList;
	private List<String> itemGridSceneTypeList;
	private List<String> itemGridSceneStateList;
	
	/**
	 * Device tile columns. They are filled together per shortcut in initData, so one index across
	 * them describes one tile.
	 */
	private List<String> itemGridDeviceShortcutIdList;
	private List<String> itemGridDeviceIdList;
	private List<String> itemGridDeviceNameList;
	private List<String> itemGridDeviceAreaList;
	private List<Integer> itemGridDeviceIconList;
	private List<String> itemGridDeviceDevidList;
	/**
	 * Channel value per device tile. It is not wrapped into a group-indexed list, so
	 * conetolShortcatKey reads it directly and only for group 1. It holds the key channel for
	 * switches, the shortcut's ch for RF tiles, the isOften field for 25911 devices and "1"
	 * otherwise.
	 */
	private List<String> itemGridChList;
	private List<String> itemGridDeviceTypeList;
	private List<String> itemGridDeviceStateList;
	

	TextView tv_masterName,tv_masterState;
	private TextView tv_city,tv_weather,tv_winddirect,tv_windpower,tv_temp,tv_humidity,tv_pm2_5,
			tv_indoor_temp,tv_light,tv_soneName;
	TextView tv_add_scan;
	ImageView iv_add_device_home;
	
	/**
	 * Codes copied from the last message passed to musicMessage, which only goes further when
	 * code_1 is 82 or 84.
	 */
	private int code_1;
	private int code_2;
	private int code_3;
	private String cityIp;
	/**
	 * Weather values that getWeather loads from the is_weather_* prefs and updateWeather shows.
	 * indoor_temp stays "" because nothing here assigns it.
	 */
	private String city,weather,winddirect,windpower,temp,humidity,quality,pm2_5,indoor_temp="";
	
	private String fileName;
	private long fileSize;
	
	//音乐
	private String musicMac;
	String musicMessage = "{\"ipAddress\":\"224.0.0.1\",\"personHeadIconId\":\"\",\"personId\":\"MOBILE_CONTROLLER\",\"personNickeName\":\"妙韵坊\"}";
	private String isRequestorQuery = "R";
    private String musicMode = "";
    private String oprMusic = "";
    private int volume = 0;
    private int playMode = 0;
    private int playType = 0;
	/**
	 * Song and player fields written by musicMessage and musicMessage2; tv_soneName is built from
	 * title, artist and, in musicMessage, album.
	 */
	private MusicInfo musicInfo = null;
	private String type = null;
	private String id = null;
	private String imgUrl = null;
	private String title = null;
	private long duration = 0;
	private String lyric = null;
	private String album = null;
	private String artist = null;
	private long albumId = 0;
	private String hdImgUrl = null;
	private String url = null;
	
	//锁
	private String lockdeviceId, lockdeviceName;
	
	//OneNet
	private String onenetMasterIdAtPresent;
	private String oneNetUserId;
	
	private String masterMac;
	private String masterType;
	/**
	 * Song id and position, taken from device messages; songProgress is also overwritten while the
	 * song slider is dragged.
	 */
	private int songId = 0;
	private int songProgress=0;
	private String cmd_uuid;
	
	/**
	 * Builds the view and then loads data. The DAOs and the pref-backed ids (master, user, token)
	 * must be set before initData at the end, because every query in it uses them. The listeners
	 * wired here only send commands or open activities; the state they change comes back through
	 * device messages and initData.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.mian_home_fragment, container, false);
		
		refreshableView = (RefreshableView) view.findViewById(R.id.refreshable_view);

		iv_add_device_home = (ImageView) view.findViewById(R.id.iV_add_device_home);
		im_down = (ImageView) view.findViewById(R.id.im_down);
		ll_music = (LinearLayout) view.findViewById(R.id.ll_music);
		
		// Add menu in a focusable popup. Each of its three rows starts an activity and then
		// dismisses the popup.
		popupView = inflater.inflate(R.layout.add_dialog_home, null);
		ll_add_device = (LinearLayout) popupView.findViewById(R.id.ll_add_device);
		ll_share = (LinearLayout) popupView.findViewById(R.id.ll_share);
		ll_add_scan = (LinearLayout) popupView.findViewById(R.id.ll_add_scan);
		mPopupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		
		tv_city = (TextView) view.findViewById(R.id.tv_city);
		tv_temp = (TextView) view.findViewById(R.id.tv_temp);
		tv_weather = (TextView) view.findViewById(R.id.tv_weather);
		tv_winddirect = (TextView) view.findViewById(R.id.tv_winddirect);
		tv_windpower = (TextView) view.findViewById(R.id.tv_windpower);
		tv_humidity = (TextView) view.findViewById(R.id.tv_humidity);
		tv_pm2_5 = (TextView) view.findViewById(R.id.tv_pm2_5);
		tv_indoor_temp = (TextView) view.findViewById(R.id.tv_indoor_temp);
		tv_light = (TextView) view.findViewById(R.id.tv_light);
		
		tv_masterState = (TextView) view.findViewById(R.id.tv_masterState);
		tv_masterName = (TextView) view.findViewById(R.id.tv_masterName);
		tv_masterState.setText("");
		
		tv_soneName = (TextView) view.findViewById(R.id.tv_soneName);
		iv_voice = (ImageView) view.findViewById(R.id.iv_voice);
		iv_lastSong = (ImageView) view.findViewById(R.id.iv_lastSong);
		iv_stopSong = (ImageView) view.findViewById(R.id.iv_stopSong);
		iv_nextSong = (ImageView) view.findViewById(R.id.iv_nextSong);
		iv_moreSong = (ImageView) view.findViewById(R.id.iv_moreSong);
		iv_setting = (ImageView) view.findViewById(R.id.iv_setting);
		
		sb_voice = (SeekBar) view.findViewById(R.id.sb_voice); 
		sb_song = (SeekBar) view.findViewById(R.id.sb_song);
		sb_voice.setProgress(voiceProgress);
		
		// Wait popup, shown by delShortcut and dismissed in every branch of the two delete
		// callbacks.
		popupView2 = inflater.inflate(R.layout.wait_dialog, null);
		mPopupWindow2 = new PopupWindow(popupView2, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		
		mPopupWindow.setTouchable(true);
		mPopupWindow.setOutsideTouchable(true);
		// Gives the popup a background drawable, even one with no bitmap, so the outside-touch
		// setting can dismiss it on older platform versions.
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
		
		// A View keeps only one click listener, so the weather-refresh listener set further down
		// replaces this empty one.
		tv_temp.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
			}
		});
		
		// Both the master name and the arrow next to it open the master picker.
		tv_masterName.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
		        intent.setClass(getActivity(), MasterListdialog.class);
		        startActivity(intent);
			}
		});
		im_down.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
		        intent.setClass(getActivity(), MasterListdialog.class);
		        startActivity(intent);
			}
		});
		
		iv_add_device_home.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
		        intent.setClass(getActivity(), AddMainDialogActivity.class);
		        startActivity(intent);
			}
		});
		
		ll_share.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
		        intent.setClass(getActivity(), ShareDialogActivity.class);
		        startActivity(intent);
		        mPopupWindow.dismiss();
			}
		});
		// Adds a master, passing fixed extras: flag "add", type "34001" and mac "mac".
		ll_add_scan.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
		        intent.setClass(getActivity(), AddMastersWay.class);
		        intent.putExtra("flag", "add");
		        intent.putExtra("type", "34001");
		        intent.putExtra("mac", "mac");
		        startActivity(intent);
		        mPopupWindow.dismiss();
			}
		});
		ll_add_device.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
		        intent.setClass(getActivity(), AddDevicesList.class);
		        startActivity(intent);
		        mPopupWindow.dismiss();
			}
		});
		
		// Mute toggle. It sends a Boolean mute command through CMDControl and updates the icon and
		// slider at once, without waiting for the reply. setProgress(0) also sets voiceProgress to
		// 0 through onProgressChanged but sends nothing, since only onStopTrackingTouch sends
		// volume. Unmuting sends mute false and sets the slider back to 7, not to the earlier
		// level.
		iv_voice.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				 if(bVoice){
					 To.tos(getActivity(), "静音");
					 bVoice = false;
					 String cmdString = CMDControl("control", "mute", true);
					 sentZigbeeMusicHttp(MasterIdAtPresent, cmdString, token, "34101");
					 sb_voice.setProgress(0);
					 iv_voice.setImageResource(R.drawable.ic_lock_ringer_off);

				 }else{
					 bVoice = true;
					 String cmdString = CMDControl("control", "mute", false);
					 sentZigbeeMusicHttp(MasterIdAtPresent, cmdString, token, "34101");
					 iv_voice.setImageResource(R.drawable.ic_lock_ringer_on);
					 sb_voice.setProgress(7);
				 }
			}
		});
		// Sends playstate "prev"; the shown song changes only when the device reports back through
		// musicMessage2.
		iv_lastSong.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				To.tos(getActivity(), "上一首");
				To.log("nextSongOnclock:" + songProgress);
				String cmdString = CMDControl("control", "playstate", "prev");
				sentZigbeeMusicHttp(MasterIdAtPresent, cmdString, token,"34101");
			}
		});
		// Play or pause from bStop: when true it sends "pause" and shows the play icon, otherwise
		// it sends "play" and shows the pause icon.
		iv_stopSong.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View arg0) {
				 if(bStop){
					 bStop = false;
					 iv_stopSong.setImageResource(R.drawable.ic_media_play);
					 //暂停
					 String cmdString = CMDControl("control", "playstate", "pause");
					 sentZigbeeMusicHttp(MasterIdAtPresent, cmdString, token, "34101");
				 }else{
					 bStop = true;
					 iv_stopSong.setImageResource(R.drawable.ic_media_pause);
					 //播放
					 String cmdString = CMDControl("control", "playstate", "play");
					 sentZigbeeMusicHttp(MasterIdAtPresent, cmdString, token, "34101");
				 }
			}
		});
		iv_nextSong.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				To.tos(getActivity(), "下一首");
				String cmdString = CMDControl("control", "playstate", "next");
				sentZigbeeMusicHttp(MasterIdAtPresent, cmdString, token, "34101");
			}
		});
		// Opens the full player for the music device stored in pref is_music_have.
		iv_moreSong.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("flag", "home");
				intent.putExtra("deviceMac", PrefUtils.getString(getActivity(), "is_music_have", ""));
				intent.setClass(getActivity(), MusicPlay.class);
				startActivity(intent);
			}
		});
		// Opens AddShortcutDeviceKey with flag "music".
		iv_setting.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("flag", "music");
				intent.setClass(getActivity(), AddShortcutDeviceKey.class);
				startActivity(intent);
			}
		});
		
		// onProgressChanged records every value, including ones set in code by musicMessage,
		// musicMessage2 or the mute toggle. Only the end of a user drag sends a command: dragging
		// to 12 sends the int overload of CMDControl, with message
		// {"cmd":"control","params":{"volume":12}}.
		sb_voice.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() { 
		    @Override  
		    public void onStopTrackingTouch(SeekBar seekBar) { 
		    	 String cmdString = CMDControl("control", "volume", voiceProgress);
				 sentZigbeeMusicHttp(MasterIdAtPresent, cmdString, token, "34101");
		    	 To.tos(getActivity(), "音量 " + voiceProgress);
		    }  
		    @Override  
		    public void onStartTrackingTouch(SeekBar seekBar) {  
		    }  
		    @Override  
		    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {  
		        voiceProgress = progress;
		    }
		});
		// The song slider only stores its position and shows it in a toast when the drag ends; it
		// sends no seek command.
		sb_song.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() { 
		    @Override  
		    public void onStopTrackingTouch(SeekBar seekBar) {  
		    	To.tos(getActivity(), songProgress + "");
		    }  
		    @Override  
		    public void onStartTrackingTouch(SeekBar seekBar) {  
		    	
		    }  
		    @Override  
		    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {  
		    	songProgress = progress;
		    }
		});
		
		tv_temp.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				To.tos(getActivity(), "更新天气");
				getWeatherHttp(MasterIdAtPresent);
			}
		});
		
		// The listener is always attached, though the label text is only set for master type
		// "34002"; it opens MasterControlActivity with an empty masterId.
		tv_light.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
					Intent intent = new Intent();
					intent.setClass(getActivity(), MasterControlActivity.class);
					intent.putExtra("flag", "control");
					intent.putExtra("masterId", "");
					intent.putExtra("type", "34002");
					startActivity(intent);
			}
		});
		
		expandableListView=(ExpandableListView)view.findViewById(R.id.el_home);
		
		// Each DAO takes the activity as its Context, so they are created here after attachment
		// and before initData.
		shortcatSceneDao = new ShortcatSceneDao(getActivity());
		shortcatKeyDao = new ShortcatKeyDao(getActivity());
		
		deviceKeyDao = new DeviceKeyDao(getActivity());
		roomDao = new RoomDao(getActivity());
		deviceDao = new DeviceDao(getActivity());
		sceneDao = new SceneDao(getActivity());
		masterDao = new MasterDao(getActivity());
		
		getIconToStr = new GetDeviceMessageForType();

		To.log("MainHomeFragment刷新initData()");
		
		// Missing prefs read as "" or false; with an empty master id the DAO queries in initData
		// just find nothing to show.
		MasterIdAtPresent = PrefUtils.getString(getActivity(), "is_masterid_atpresent", "");
		MasterAtPresentOnline = PrefUtils.getBoolean(getActivity(), "is_master_atpresent_online", false);
		userIdAtPresent = PrefUtils.getString(getActivity(), "is_userid", "");
		
		onenetMasterIdAtPresent = PrefUtils.getString(getActivity(), "is_onenetmasterid_atpresent", "");
		oneNetUserId = PrefUtils.getString(getActivity(), "is_onenet_userid", "");
		
		token = PrefUtils.getString(getActivity(), "is_user_token", "");
		masterType = PrefUtils.getString(getActivity(), "is_master_type", "");
		masterMac = PrefUtils.getString(getActivity(), "is_mastermac_atpresent", "") ;
		
		cityIp = PrefUtils.getString(getActivity(), "is_city", "");
		cityIp.equals("");
		
		To.log("masterMac:" + masterMac);
		To.log("masterType:" + masterType);
		
		tv_light.setText("");
	
		// Master type "34002" is the only case that shows the light-control label;
		// getMasterMessagesHttp and MsgReceiver apply the same rule later.
		if(masterType.equals("34002")){
			tv_light.setText("灯光控制");	
		}
		
		version = PrefUtils.getInt(getActivity(), "is_version", version);
		
		masters = new ArrayList<Master>();
		// If the stored master is known locally, its name is shown and its online state is
		// queried; otherwise the no-master text is shown and no online check is made.
		masters.addAll(masterDao.findOfMasterId(MasterIdAtPresent));
		if(masters.size()>0){
			
			tv_masterName.setText(masters.get(0).getMasterName());
			
			sendOnLineOnenetHttp(MasterIdAtPresent);

		}else{
			tv_masterName.setText("无主机");
		}
		musicMac = PrefUtils.getString(getActivity(), "is_music_have", "");
		To.log("音乐播放器" + musicMac);
		
		// The music bar shows only when a music device is known (pref is_music_have holds its MAC).
		ll_music.setVisibility(musicMac.equals("") ? View.GONE : View.VISIBLE);
		//下拉刷新
				refreshableView.setOnRefreshListener(new RefreshableView.PullToRefreshListener() {
					// Pull-to-refresh re-queries the master's online state and starts a full
					// user-data reload through GetAllDataOfHttp. It then waits one second before
					// closing the header; the list is not rebuilt here.
					@Override
					public void onRefresh() {
						
						sendOnLineOnenetHttp(MasterIdAtPresent);//更新主机在线状态
						
						new GetAllDataOfHttp(getActivity()).getUserData("USER");
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						refreshableView.finishRefreshing();
					}
				}, 4);

		initData();

		return view;
	}
	/**
	 * Finishes the lock flow. Request 3000 is the gesture check that conetolShortcatKey starts for
	 * a 25911 lock whose ch is "1". On result 1001 with flag "succ", it opens LockMainActivity for
	 * the lock id and name saved before the check. Data with a flag extra is expected whenever the
	 * result code is 1001.
	 */
	@Override 
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == 3000 && resultCode == 1001){	
			
			if(data.getStringExtra("flag").equals("succ")){
				Intent intent = new Intent();
				intent.putExtra("flag", "normal");
				intent.putExtra("MasterIdAtPresent", MasterIdAtPresent);
				intent.putExtra("deviceId", lockdeviceId );
				intent.putExtra("deviceType", "25911");
				intent.putExtra("deviceName", lockdeviceName);
		        intent.setClass(getActivity(), LockMainActivity.class);
		        startActivityForResult(intent, 1000);
			}
			
		}	
	}
	
	/**
	 * Posts masterId as a form body with the token header. On code "200" it reads the data object,
	 * stores its fields under the is_weather_* prefs and broadcasts "updeWeather" through
	 * intentServer. The callback's local variables shadow the fields of the same names, so the
	 * fields only change when getWeather reads the prefs back.
	 */
	public void getWeatherHttp(String masterId){
		To.log("登录切换 天气 getWeatherHttp masterId:" + masterId);
		HttpUtils utils=new HttpUtils();
		RequestParams params=new RequestParams("UTF-8");
		
		params.addHeader("token", token);
		params.setContentType("application/x-www-form-urlencoded");
    	try {
			params.setBodyEntity(new StringEntity("masterId="+masterId,"UTF-8"));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
    	
		utils.send(HttpRequest.HttpMethod.POST, GlobalConstants.URL_getWeather, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result=responseInfo.result;
				To.log("天气 result:"+result);

				try {
					JSONObject dataObj1=new JSONObject(result);
					String code=dataObj1.optString("code");
					if(code.equals("200")){
						To.log("天气1 ");
						JSONObject dataObj=new JSONObject(dataObj1.optString("data"));
						To.log("天气2 ");
						String weather = dataObj.optString("weather");
						
						To.log("天气weather:"+weather);
						String temp = dataObj.optString("temperature");
						String winddirect = dataObj.optString("wind_direction");
						String windpower = dataObj.optString("wind_power");
						String humidity = dataObj.optString("sd");
						String city = dataObj.optString("area");
						String quality = dataObj.optString("quality");
						String pm2_5 = dataObj.optString("pm2_5");
						
						PrefUtils.setString(getActivity(), "is_weather_city", city);
						PrefUtils.setString(getActivity(), "is_weather_weather", weather);
						PrefUtils.setString(getActivity(), "is_weather_temp", temp);
						PrefUtils.setString(getActivity(), "is_weather_winddirect", winddirect);
						PrefUtils.setString(getActivity(), "is_weather_windpower", windpower);
						PrefUtils.setString(getActivity(), "is_weather_humidity", humidity);
						PrefUtils.setString(getActivity(), "is_weather_quality", quality);
						PrefUtils.setString(getActivity(), "is_weather_pm2_5", pm2_5);
						intentServer.putExtra("flag", "updeWeather");
						getActivity().sendBroadcast(intentServer);
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			}
			@Override
			public void onFailure(HttpException error, String msg) {
				// Failures are shown with To.tos2, including the exception and message text.
				To.tos2(getActivity(), "天气error:"+error+"  onFailure:"+msg);

			}
		});
	}
	
	
	/**
	 * Builds the query {"cmd":"get","type":...,"master_mac":...}, with the type string run through
	 * To.strNumToIntNum so it is written as a number.
	 */
	private String getMasterCMD(String type, String masterMac ){
		JSONObject jsonObject = new JSONObject();  
        try {  
            jsonObject.put("cmd", "get");
            jsonObject.put("type", To.strNumToIntNum(type));
            jsonObject.put("master_mac", masterMac);
        } catch (JSONException e) {  
            e.printStackTrace(); 
        }  
        String data = jsonObject.toString();//装换成String 
        To.log("获取主机信息cmd:" + data);
        return data;
	}
	
	/**
	 * Asks the server for master details and sets pref is_master_type from the reply. It first
	 * writes "34001" and clears the label, then writes "34002" and shows the label if data.type is
	 * "34002". A data object with an "led" key also writes "34002" but leaves the label as it is.
	 * Any code other than "200" falls back to "34001".
	 */
	public void getMasterMessagesHttp(String masterid, String cmd, String token){
		To.log("控制命令:master_id="+ masterid + "&cmd=" + cmd);
		HttpUtils utils=new HttpUtils();
		RequestParams params=new RequestParams("UTF-8");
		params.addHeader("token", token);
		params.setContentType("application/x-www-form-urlencoded");
    	try {
			params.setBodyEntity(new StringEntity("master_id="+ masterid + "&cmd=" + cmd,"UTF-8"));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
    	
		utils.send(HttpRequest.HttpMethod.POST, GlobalConstants.URL_zigbeeCMDs, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result=responseInfo.result;
				To.log("result:"+result);
				try {
					JSONObject codeObj=new JSONObject(result);
					String code=codeObj.optString("code");
					String msg=codeObj.optString("msg");
					if(code.equals("200")){
						String data = codeObj.optString("data");
						JSONObject dataObj = new JSONObject(data);
						PrefUtils.setString(getActivity(), "is_master_type", "34001");
						tv_light.setText("");
						if(dataObj.has("type") && dataObj.optString("type").equals("34002")){
							PrefUtils.setString(getActivity(), "is_master_type", "34002");
							tv_light.setText("灯光控制");	
						}
						if(dataObj.has("led")){
							PrefUtils.setString(getActivity(), "is_master_type", "34002");
						}
					}else {
						PrefUtils.setString(getActivity(), "is_master_type", "34001");
						tv_light.setText("");
						
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			}
			@Override
			public void onFailure(HttpException error, String msg) {
				To.tos(getActivity(), "网络失败");
			}
		});
	}
	
	/**
	 * Requests the phone's public IP with a fixed ip=123 query. The raw response body is kept in
	 * cityIp and pref is_city.
	 */
	public void getIPHttp(){
		HttpUtils utils=new HttpUtils();
		RequestParams params=new RequestParams();
		params.addQueryStringParameter("ip", "123");
		utils.send(HttpRequest.HttpMethod.GET, GlobalConstants.MAIN_URL+"Test/getIP", params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result=responseInfo.result;
				
				To.tos(getActivity(),"获取手机外网 ip:"+result);
				
				cityIp = result;
				
				PrefUtils.setString(getActivity(), "is_city", result);
			}
			@Override
			public void onFailure(HttpException error, String msg) {
				To.log("获取手机外网 ip 错误error:"+error+"onFailure:"+msg);
				
			}
		});
	}
	
	/**
	 * Handles a player message only when code_1 is 82 or 84. message and musicInfo are read with
	 * optString and parsed again, so a nested object and a JSON string both work, because
	 * optString returns a nested object's JSON text. playMode 0 shows the play icon and clears
	 * bStop; volume 0 counts as muted.
	 */
	public void musicMessage(String message){
	
		try {
			JSONObject dataObj =new JSONObject(message);
			code_1 = dataObj.optInt("code_1");
			code_2 = dataObj.optInt("code_2");
			code_3 = dataObj.optInt("code_3");
			
			if(code_1 == 82 || code_1 == 84){
				JSONObject messageObj =new JSONObject(dataObj.optString("message"));
				JSONObject musicInfoObj =new JSONObject(messageObj.optString("musicInfo"));
				album = musicInfoObj.optString("album");
				albumId = musicInfoObj.optInt("albumId");
				artist = musicInfoObj.optString("artist");
				duration = musicInfoObj.optInt("duration");
				id = musicInfoObj.optString("id");
				imgUrl = musicInfoObj.optString("imgUrl");
				title = musicInfoObj.optString("title");
				type = musicInfoObj.optString("type");
				volume = messageObj.optInt("volume");
				playType = messageObj.optInt("playType");
				playMode = messageObj.optInt("playMode");
				
				if(playMode == 0){
					bStop = false;
					iv_stopSong.setImageResource(R.drawable.ic_media_play);
				}else{
					bStop = true;
					iv_stopSong.setImageResource(R.drawable.ic_media_pause);
				}
				if(volume == 0){
					bVoice = false;
					sb_voice.setProgress(0);
					iv_voice.setImageResource(R.drawable.ic_lock_ringer_off);
				}else{
					bVoice = true;
					iv_voice.setImageResource(R.drawable.ic_lock_ringer_on);
					sb_voice.setProgress(volume);
				}
				// The padding spaces around the song text are part of the label's content.
				tv_soneName.setText("               " +title + "                    " + 
						artist + "  " + album + "          "); 
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Builds the music command envelope, for example ("control","playstate","next") gives
	 * {"cmd":"music_control","type":34101,"mac":<pref
	 * is_music_have>,"message":{"cmd":"control","params":{"playstate":"next"}}}. A "songid" param
	 * also gets playstate "play", so picking a song starts it.
	 */
	private String CMDControl(String cmd, String param, String value){
		JSONObject mainObject = new JSONObject();  
		JSONObject jsonObject =new JSONObject();  
		try {  
			mainObject.put("cmd", "music_control");
			mainObject.put("type", 34101);
			mainObject.put("mac", PrefUtils.getString(getActivity(), "is_music_have", ""));
			jsonObject.put("cmd", cmd);
			JSONObject paramsObject =new JSONObject();
			paramsObject.put(param, value);
			if(param.equals("songid")){
				paramsObject.put("playstate", "play");
			}
			jsonObject.put("params", paramsObject);
			mainObject.put("message", jsonObject);
        } catch (JSONException e) {  
            e.printStackTrace(); 
        }  
		String CMDdata = mainObject.toString();
		To.log("CMDdata:" + CMDdata);
		return CMDdata;
	}
	/**
	 * Same envelope with an int value. A "progress" param also gets playstate "play", so a
	 * position change resumes playback.
	 */
	private String CMDControl(String cmd, String param, int value){
		JSONObject mainObject = new JSONObject();  
		JSONObject jsonObject =new JSONObject();  
		try {  
			mainObject.put("cmd", "music_control");
			mainObject.put("type", 34101);
			mainObject.put("mac", PrefUtils.getString(getActivity(), "is_music_have", ""));
			jsonObject.put("cmd", cmd);
			JSONObject paramsObject =new JSONObject();
			paramsObject.put(param, value);
			if(param.equals("progress")){
				paramsObject.put("playstate", "play");
			}
			jsonObject.put("params", paramsObject);
			mainObject.put("message", jsonObject);
        } catch (JSONException e) {  
            e.printStackTrace(); 
        }  
		String CMDdata = mainObject.toString();
		To.log("CMDdata:" + CMDdata);
		return CMDdata;
	}
	/**
	 * Same envelope with a Boolean value and no added keys. A call such as
	 * CMDControl("control","mute",true) resolves here through autoboxing, since neither the String
	 * nor the int overload accepts a boolean.
	 */
	private String CMDControl(String cmd, String param, Boolean value){
		JSONObject mainObject = new JSONObject();  
		JSONObject jsonObject =new JSONObject();  
		try {  
			mainObject.put("cmd", "music_control");
			mainObject.put("type", 34101);
			mainObject.put("mac", PrefUtils.getString(getActivity(), "is_music_have", ""));
			jsonObject.put("cmd", cmd);
			JSONObject paramsObject =new JSONObject();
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
	/**
	 * Posts master_id and cmd to URL_CMDs with no token header; the reply is only logged, and a
	 * failure shows a toast.
	 */
	public void sentCMDsHttp(String masterid, String cmd){
		HttpUtils utils=new HttpUtils();
		RequestParams params=new RequestParams("UTF-8");
		params.setContentType("application/x-www-form-urlencoded");
    	try {
			params.setBodyEntity(new StringEntity("master_id="+ masterid + "&cmd=" + cmd,"UTF-8"));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
    	
		utils.send(HttpRequest.HttpMethod.POST, GlobalConstants.URL_CMDs, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result=responseInfo.result;
				To.log("result:"+result);
				try {
					JSONObject codeObj=new JSONObject(result);
					String code=codeObj.optString("code");
					String msg=codeObj.optString("msg");
					code.equals("200");
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			}
			@Override
			public void onFailure(HttpException error, String msg) {
				To.tos(getActivity(), "设备获取网络失败");
			}
		});
	}
    /**
     * Registers MsgReceiver with the host activity for the RECEIVER action as soon as the fragment
     * attaches, before onCreateView.
     */
    @Override  
    public void onAttach(Activity activity) {
        IntentFilter filter = null;  
        super.onAttach(activity);    
        msgReceiver = new MsgReceiver();      
        filter = new IntentFilter();             //创建IntentFilter对象  
        filter.addAction("com.example.communication.RECEIVER");       
        activity.registerReceiver(msgReceiver, filter);  
    } 
    
	/**
	 * Unregisters from the same activity it was registered with; getActivity still returns it here
	 * because super.onDetach runs afterwards.
	 */
	@Override
	public void onDetach() {
		getActivity().unregisterReceiver(msgReceiver);
		super.onDetach();
	}

	/**
	 * Rebuilds every tile list from the local database. It makes new lists on each call, so the
	 * adapter created at the end holds only this call's data. Scene tiles come from ShortcatScene
	 * rows for the current user and master; device tiles come from ShortcatKey rows, with the
	 * state computed by type. Callers rely on it to show DAO writes, such as the optimistic
	 * key-state update in conetolShortcatKey.
	 */
	public void initData() {

		/**
		 * 1:添加一级标题
		 */
		groupList = new ArrayList<String>();
		groupList.add("情景快捷");
		groupList.add("设备快捷");

		itemShortcutIdList = new ArrayList<List<String>>();
		itemIdList = new ArrayList<List<String>>();
		itemNameList = new ArrayList<List<String>>();
		itemAreaList = new ArrayList<List<String>>();
		itemIconList = new ArrayList<List<Integer>>();
		itemDevidList = new ArrayList<List<String>>();
		itemTypeList = new ArrayList<List<String>>();
		itemStateList = new ArrayList<List<String>>();
		
		itemGridSceneShortcutIdList = new ArrayList<String>();
		itemGridSceneIdList = new ArrayList<String>();
		itemGridSceneNameList = new ArrayList<String>();
		itemGridSceneAreaList = new ArrayList<String>();
		itemGridSceneIconList = new ArrayList<Integer>();
		itemGridSceneDevidList = new ArrayList<String>();
		itemGridSceneTypeList = new ArrayList<String>();
		itemGridSceneStateList = new ArrayList<String>();
		
		itemGridDeviceShortcutIdList = new ArrayList<String>();
		itemGridDeviceIdList = new ArrayList<String>();
		itemGridDeviceNameList = new ArrayList<String>();
		itemGridDeviceAreaList = new ArrayList<String>();
		itemGridDeviceIconList = new ArrayList<Integer>();
		itemGridDeviceDevidList = new ArrayList<String>();
		itemGridChList = new ArrayList<String>();
		itemGridDeviceTypeList = new ArrayList<String>();
		itemGridDeviceStateList = new ArrayList<String>();
		

		shortcatScenes = new ArrayList<ShortcatScene>();
		
		shortcatScenes.addAll(shortcatSceneDao.find(userIdAtPresent,MasterIdAtPresent));
		int ss = shortcatScenes.size();
		scenes = new ArrayList<Scene>();
		// A scene shortcut whose scene is gone adds no tile. scenes is only cleared after a hit,
		// but a miss leaves it empty, so get(0) always refers to this iteration's scene.
		for(int s=0;s<ss;s++){
			scenes.addAll(sceneDao.findOfSceneId(MasterIdAtPresent,shortcatScenes.get(s).getSceneId()));
			To.log("scenes:"+scenes.size()+"MasterIdAtPresent"+MasterIdAtPresent+"shortcatScenes.get(s).getSceneId():"+shortcatScenes.get(s).getSceneId());
			if(scenes.size()>0){
				itemGridSceneShortcutIdList.add(shortcatScenes.get(s).getShortcatId());
				itemGridSceneIdList.add(scenes.get(0).getSceneId());
				itemGridSceneNameList.add(scenes.get(0).getName());
				itemGridSceneAreaList.add("");
				itemGridSceneIconList.add(getIconToStr.geticonTostr(scenes.get(0).getSceneIcon()));
				itemGridSceneDevidList.add(scenes.get(0).getDevId());
				// Scene tiles take the fixed type "31011", state "1" and an empty area.
				itemGridSceneTypeList.add("31011");
				itemGridSceneStateList.add("1");
				scenes.clear();
			}			
		}		

		// The scene lists are added first, which makes them group 0.
		itemShortcutIdList.add(itemGridSceneShortcutIdList);
		itemIdList.add(itemGridSceneIdList);
		itemNameList.add(itemGridSceneNameList);
		itemAreaList.add(itemGridSceneAreaList);
		itemIconList.add(itemGridSceneIconList);
		itemDevidList.add(itemGridSceneDevidList);
		itemTypeList.add(itemGridSceneTypeList);
		itemStateList.add(itemGridSceneStateList);

		shortcatKeys = new ArrayList<ShortcatKey>();
		shortcatKeys.addAll(shortcatKeyDao.find(userIdAtPresent,MasterIdAtPresent));
		int ds = shortcatKeys.size();
		deviceKeys = new ArrayList<DeviceKey>();
		rooms = new ArrayList<Room>();
		devices = new ArrayList<Device>();
		// Each device shortcut adds at most one tile. The three lookup lists are cleared first,
		// because some branches only clear them after a successful tile.
		for(int j=0;j<ds;j++){
			String type = shortcatKeys.get(j).getType();
			String deviceId = shortcatKeys.get(j).getDeviceId();
			deviceKeys.clear();
			devices.clear();
			rooms.clear();
			// Switch-like types need the key for this device and channel, the device and its room;
			// if any one is missing, no tile is added. The name and icon come from the key. An
			// online device ("1") shows the key state. An offline device shows "-1" if the key was
			// on and "-2" otherwise, so key "1" with device state "0" gives "-1".
			// sentZigbeeCMDsHttp later reads these values.
			if(type.equals("20111") || type.equals("20121") || type.equals("20131")||type.equals("20141")||type.equals("20811")||type.equals("20821")||type.equals("20831")){
				deviceKeys.addAll(deviceKeyDao.findOfDeviceIdAndCh(MasterIdAtPresent, deviceId,shortcatKeys.get(j).getCh()));
				if(deviceKeys.size() > 0){
					devices.addAll(deviceDao.findOfDeviceId(MasterIdAtPresent, type, shortcatKeys.get(j).getDeviceId()));
					if(devices.size()>0){
						rooms.addAll(roomDao.find(devices.get(0).getRoomId()));
					}
				}
				if(rooms.size()>0 && devices.size()>0 &&deviceKeys.size()>0){
					itemGridDeviceShortcutIdList.add(shortcatKeys.get(j).getShortcatId());
					itemGridDeviceIdList.add(devices.get(0).getDeviceId());
					itemGridDeviceNameList.add(deviceKeys.get(0).getKeyName());
					itemGridDeviceAreaList.add(rooms.get(0).getRoomName());
					itemGridDeviceIconList.add(getIconToStr.geticonTostr(deviceKeys.get(0).getKeyIcon()));
					itemGridDeviceDevidList.add(deviceKeys.get(0).getDevid());
					itemGridChList.add(deviceKeys.get(0).getCh());
					itemGridDeviceTypeList.add(devices.get(0).getDeviceType());
					String state = devices.get(0).getDeviceState();
					if(state.equals("1")){
						itemGridDeviceStateList.add(deviceKeys.get(0).getKeyState());
					}else{
						if(deviceKeys.get(0).getKeyState().equals("1")){
							itemGridDeviceStateList.add("-1");
						}else{
							itemGridDeviceStateList.add("-2");
						}
						
					}
					

					deviceKeys.clear();
					devices.clear();
					rooms.clear();
				}
			}else{
				// These types build the tile only from the shortcut record itself, with no
				// database lookup, and their state is always "1".
				if(type.equals("12211") || type.equals("12311") || type.equals("12411")||type.equals("12511")||type.equals("12611")||type.equals("12711")||type.equals("12811")||type.equals("12911")
						||type.equals("13911")){

					itemGridDeviceShortcutIdList.add(shortcatKeys.get(j).getShortcatId());
					itemGridDeviceIdList.add(shortcatKeys.get(j).getDeviceId());
					itemGridDeviceNameList.add(shortcatKeys.get(j).getName());
					itemGridDeviceAreaList.add(shortcatKeys.get(j).getArea());
					itemGridDeviceIconList.add(getIconToStr.geticonTostr(shortcatKeys.get(j).getIcon()));
					itemGridDeviceDevidList.add(shortcatKeys.get(j).getDevid());
					itemGridChList.add(shortcatKeys.get(j).getCh());
					itemGridDeviceTypeList.add(shortcatKeys.get(j).getType());
					itemGridDeviceStateList.add("1");

				}else{
					// Dimmer types: the device and its room must exist. The channel is "1", and if
					// the device has no keys the state is "关".
					if(type.equals("20211") || type.equals("20221")){
						devices.addAll(deviceDao.findOfDeviceId(MasterIdAtPresent, type, shortcatKeys.get(j).getDeviceId()));
						if(devices.size()>0){
							rooms.addAll(roomDao.find(devices.get(0).getRoomId()));
							if(rooms.size()>0){
								itemGridDeviceShortcutIdList.add(shortcatKeys.get(j).getShortcatId());
								itemGridDeviceIdList.add(devices.get(0).getDeviceId());
								itemGridDeviceNameList.add(devices.get(0).getDeviceName());
								itemGridDeviceAreaList.add(rooms.get(0).getRoomName());
								itemGridDeviceIconList.add(getIconToStr.geticonTostr(devices.get(0).getDeviceIconType()));
								itemGridDeviceDevidList.add(devices.get(0).getDeviceId());
								itemGridChList.add("1");
								itemGridDeviceTypeList.add(devices.get(0).getDeviceType());

								deviceKeys.clear();
								deviceKeys.addAll(deviceKeyDao.find(MasterIdAtPresent, devices.get(0).getDeviceId()));
								int ks = deviceKeys.size();
								if(ks>0){
									String state;
									// Dimmer state is "关" when the key state is "0". Otherwise it
									// is level/10 as a bare number (the tile adds the percent sign), using integer division:
									// level "750" gives "75", and "755" also gives "75".
									if(deviceKeys.get(0).getKeyState().equals("0")){
										state ="关";
									}else{
										state =To.strNumToIntNum(deviceKeys.get(0).getLevel())/10+"";
									}
									// The offline check comes after the level check, so device
									// state "0" always wins and shows "-1".
									String isNetState = devices.get(0).getDeviceState();
									if(isNetState.equals("0")){
										state = "-1";	//已经掉线状态
									}
									itemGridDeviceStateList.add(state);
								}else{
									itemGridDeviceStateList.add("关");
								}
								devices.clear();
								rooms.clear();
								deviceKeys.clear();
							}
						}
					}else{
						// This type keeps its settings as JSON array text in the isOften column.
						if(type.equals("20711")){//彩灯，状态存在设置里
							devices.addAll(deviceDao.findOfDeviceId(MasterIdAtPresent, type, shortcatKeys.get(j).getDeviceId()));
							if(devices.size()>0){
								rooms.addAll(roomDao.find(devices.get(0).getRoomId()));
								if(rooms.size()>0){
									itemGridDeviceShortcutIdList.add(shortcatKeys.get(j).getShortcatId());
									itemGridDeviceIdList.add(devices.get(0).getDeviceId());
									itemGridDeviceNameList.add(devices.get(0).getDeviceName());
									itemGridDeviceAreaList.add(rooms.get(0).getRoomName());
									itemGridDeviceIconList.add(getIconToStr.geticonTostr(devices.get(0).getDeviceIconType()));
									itemGridDeviceDevidList.add(devices.get(0).getDeviceId());
									itemGridChList.add("1");
									itemGridDeviceTypeList.add(devices.get(0).getDeviceType());
									String state = "0";
									// The array text is wrapped as {setting:...} so JSONObject can
									// parse it; a value such as [{"status":"1"}] then yields
									// status "1". A parse error leaves the state at "0", which
									// shows as "关".
									String setting = "{setting:" + devices.get(0).getIsOften() + "}";
									try {
										JSONObject settingObj = new JSONObject(setting);
										JSONArray jsonarray = settingObj.getJSONArray("setting");
										JSONObject dataObj = jsonarray.getJSONObject(0);
										state = dataObj.optString("status");
										dataObj.optInt("level");
									} catch (JSONException e1) {
										e1.printStackTrace();
									}
									// Any status other than "0" counts as on, and an offline
									// device still overrides it with "-1".
									if(state.equals("0")){
										state = "关";
									}else{
										state = "开";
									}
									String isNetState = devices.get(0).getDeviceState();
									if(isNetState.equals("0")){
										state = "-1";
									}
									itemGridDeviceStateList.add(state);
									To.log("devices.get(0).getDeviceName():" + devices.get(0).getDeviceName() + 
											" tgState:" + state + " onLineState:" + isNetState);
									devices.clear();
									rooms.clear();
								}
							}
						}else if(type.equals("20311") || type.equals("20321") || type.equals("20411")||type.equals("20511")||type.equals("20611")
								||type.equals("20911") || type.equals("26211")){//按亮度取状态
							// Level-based types. When the device is online, 20511 and 20911 show
							// "1" if the level is above 20 and "0" otherwise, so "21" gives "1"
							// and "20" gives "0". The other types show the level divided by ten,
							// so "650" gives "65". An offline device shows "-1", and a device with
							// no keys shows "关".
							devices.addAll(deviceDao.findOfDeviceId(MasterIdAtPresent, type, shortcatKeys.get(j).getDeviceId()));
							if(devices.size()>0){
								rooms.addAll(roomDao.find(devices.get(0).getRoomId()));
								if(rooms.size()>0){
									itemGridDeviceShortcutIdList.add(shortcatKeys.get(j).getShortcatId());
									itemGridDeviceIdList.add(devices.get(0).getDeviceId());
									itemGridDeviceNameList.add(devices.get(0).getDeviceName());
									itemGridDeviceAreaList.add(rooms.get(0).getRoomName());
									itemGridDeviceIconList.add(getIconToStr.geticonTostr(devices.get(0).getDeviceIconType()));
									itemGridDeviceDevidList.add(devices.get(0).getDeviceId());
									itemGridChList.add("1");
									itemGridDeviceTypeList.add(devices.get(0).getDeviceType());
									deviceKeys.clear();
									deviceKeys.addAll(deviceKeyDao.find(MasterIdAtPresent, devices.get(0).getDeviceId()));
									String isNetState = devices.get(0).getDeviceState();
									To.log("devices.get(0).getDeviceName():" + devices.get(0).getDeviceName() + 
											" deviceKeys.size:" + deviceKeys.size() + " onLineState:" + isNetState);
									if(deviceKeys.size()>0){
										String state;
										if (isNetState.equals("1")) {
											if(type.equals("20511") || type.equals("20911")){
												if(To.strNumToIntNum(deviceKeys.get(0).getLevel())>20){
													state ="1";
												}else{
													state ="0";
												}
												
											}else{
												state =To.strNumToIntNum(deviceKeys.get(0).getLevel())/10+"";
											}
										}else{
											state = "-1";									
										}
										itemGridDeviceStateList.add(state);	
									}else{
										itemGridDeviceStateList.add("关");
									}
									devices.clear();
									rooms.clear();
									deviceKeys.clear();
								}
							}
						}else{
							// All other types show the device's own state. A 25911 lock stores its
							// isOften value as the channel, and conetolShortcatKey reads "1" there
							// as permission for gesture unlock.
							devices.addAll(deviceDao.findOfDeviceId(MasterIdAtPresent, type, shortcatKeys.get(j).getDeviceId()));
							if(devices.size()>0){
								rooms.addAll(roomDao.find(devices.get(0).getRoomId()));
								if(rooms.size()>0){
									itemGridDeviceShortcutIdList.add(shortcatKeys.get(j).getShortcatId());
									itemGridDeviceIdList.add(devices.get(0).getDeviceId());
									itemGridDeviceNameList.add(devices.get(0).getDeviceName());
									itemGridDeviceAreaList.add(rooms.get(0).getRoomName());
									itemGridDeviceIconList.add(getIconToStr.geticonTostr(devices.get(0).getDeviceIconType()));
									itemGridDeviceDevidList.add(devices.get(0).getDeviceId());
									if(type.equals("25911")){//锁
										itemGridChList.add(devices.get(0).getIsOften());
									}else{
										itemGridChList.add("1");
									}
									itemGridDeviceTypeList.add(devices.get(0).getDeviceType());
									itemGridDeviceStateList.add(devices.get(0).getDeviceState());
									devices.clear();
									rooms.clear();
								}
							}
						}
					}
				}
			}
			
		}
		// The device lists are added second, which makes them group 1.
		itemShortcutIdList.add(itemGridDeviceShortcutIdList);
		itemIdList.add(itemGridDeviceIdList);
		itemNameList.add(itemGridDeviceNameList);
		itemAreaList.add(itemGridDeviceAreaList);
		itemIconList.add(itemGridDeviceIconList);
		itemDevidList.add(itemGridDeviceDevidList);
		itemTypeList.add(itemGridDeviceTypeList);
		itemStateList.add(itemGridDeviceStateList);
		/**
		 * 3:创建适配器对象并为listview设置数据源
		 */
		adapter=new MyExpandableListViewAdapter(getActivity(),groupList,itemNameList,itemTypeList,itemAreaList,itemIconList,itemStateList,0,this);
		// Mode 0 is passed here; test rebuilds the adapter with 11 or 21 from the same lists.
		expandableListView.setAdapter(adapter);
		expandableListView.setGroupIndicator(null);
		//展开listview
		int groupCount = expandableListView.getCount();
		// Right after setAdapter every group is collapsed, so getCount equals the number of
		// groups, 2, and both get expanded.
		for(int i=0;i<groupCount;i++){
			expandableListView.expandGroup(i);
		}
		
		//ExpandableListView滚到指定的位置
		expandableListView.setOnScrollListener(new AbsListView.OnScrollListener(){
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

				// Only when scrolling stops are the first visible position and its top offset
				// saved; the next initData restores them.
				switch(scrollState) {
                //当屏幕停止滚动时
                   case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:                                
                	   expandableListViewPostion=view.getFirstVisiblePosition();
                	   expandableListViewTop=expandableListView.getChildAt(0).getTop(); 
                	   break;
               }


			}


			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {


			} 
		});	
		expandableListView.setSelectionFromTop(expandableListViewPostion, expandableListViewTop);
		//天气数据
		getWeather();
	}
	/**
	 * Shows the last cached weather. Values never saved read as "", so the temperature shows just
	 * "°C", as the indoor temperature, which nothing sets, always does.
	 */
	public void getWeather(){
		city = PrefUtils.getString(getActivity(), "is_weather_city", "");
		weather = PrefUtils.getString(getActivity(), "is_weather_weather", "");
		temp = PrefUtils.getString(getActivity(), "is_weather_temp", "");
		winddirect = PrefUtils.getString(getActivity(), "is_weather_winddirect", "");
		windpower = PrefUtils.getString(getActivity(), "is_weather_windpower", "");
		humidity = PrefUtils.getString(getActivity(), "is_weather_humidity", "");
		quality = PrefUtils.getString(getActivity(), "is_weather_quality", "");
		pm2_5 = PrefUtils.getString(getActivity(), "is_weather_pm2_5", "");
		
		deviceDao = new DeviceDao(getActivity());
		devices = new ArrayList<Device>();

		updateWeather();
	}
	public void updateWeather(){

		tv_city.setText("");
		tv_temp.setText(temp+"°C");
		tv_weather.setText(weather+"|空气"+quality);
		tv_winddirect.setText(winddirect);
		tv_windpower.setText(windpower);
		tv_humidity.setText(humidity);
		tv_pm2_5.setText(pm2_5);
		tv_indoor_temp.setText(indoor_temp+"°C");

	}
	/**
	 * Handles a tap on a tile. Group 0 triggers the scene whose id is parsed from the tile. Group
	 * 1 branches on the tile type: RF types open an infrared control screen, 12911 and 13911 send
	 * an RF trigger, switch types flip the key, and other types open their control activity. Types
	 * matched by no branch do nothing.
	 */
	public void conetolShortcatKey(int groupPosition,int position){
		String ch = "";
		
		String deviceType = itemTypeList.get(groupPosition).get(position);
		String deviceId = itemIdList.get(groupPosition).get(position);
		String devid = itemDevidList.get(groupPosition).get(position);
		String deviceName = itemNameList.get(groupPosition).get(position);
		// itemGridChList lines up only with the device group, so the channel is read only for
		// group 1.
		if(groupPosition==1){
			ch = itemGridChList.get(position);
		}
		Intent intent = new Intent();
		intent.putExtra("flag", "normal");
		intent.putExtra("MasterIdAtPresent", MasterIdAtPresent);
		intent.putExtra("deviceId", deviceId );
		intent.putExtra("deviceType", deviceType);
		To.log("deviceType:"+deviceType);
		if(groupPosition == 0){		
			triggerSceneHttp(MasterIdAtPresent, Integer.parseInt(deviceId));
		}else{
			String keyState = itemStateList.get(groupPosition).get(position);
			/*
			 * RF
			 */
			if(deviceType.equals("12211") || deviceType.equals("12311") || deviceType.equals("12411")||deviceType.equals("12511")||deviceType.equals("12611")||deviceType.equals("12711")||deviceType.equals("12811")){
				
				// Looks up the device whose devid matches the tile. The control screen gets that
				// device's type and id, and the shortcut's own id as rfdeviceid. If no device
				// matches, nothing opens.
				devices.clear();
				devices.addAll(deviceDao.findOfDevid(MasterIdAtPresent,devid));
				if(devices.size()>0){
					To.log("devid:" + devid + " name:" + devices.get(0).getDeviceName());
					Intent intent2 = new Intent();
					intent2.putExtra("flag", "normal");
					intent2.putExtra("MasterIdAtPresent", MasterIdAtPresent);
					intent2.putExtra("rfdeviceid",deviceId);
					intent2.putExtra("deviceType", devices.get(0).getDeviceType());
					intent2.putExtra("deviceId", devices.get(0).getDeviceId());
					if(deviceType.equals("12211")){
				        intent2.setClass(getActivity(), ControlInAir.class);
					}else if(deviceType.equals("12311")){
						intent2.setClass(getActivity(), ControlInTV.class);
					}else if(deviceType.equals("12411")){
						intent2.setClass(getActivity(), ControlInTVstb.class);
					}else if(deviceType.equals("12511")){
						intent2.setClass(getActivity(), ControlInDVD.class);
					}else if(deviceType.equals("12611")){
						intent2.setClass(getActivity(), ControlInProjector.class);
					}else if(deviceType.equals("12711")){
						intent2.setClass(getActivity(), ControlFan1.class);
					}else if(deviceType.equals("12811")){
						intent2.setClass(getActivity(), ControlInNetBox.class);
					}
					startActivity(intent2);
				}
				
			}else{
			
			// The tile's ch is sent as dataid, with channel 2. If the devid has no local device,
			// the type 22111 is used.
			if(deviceType.equals("12911")){			
	        	devices.clear();
				devices.addAll(deviceDao.findOfDevid(MasterIdAtPresent,devid));
				String tempType ="";
				if(devices.size() > 0){
					tempType =  devices.get(0).getDeviceType();
				}else{
					tempType = "22111";
				}
				String cmdString = sendRFCMDtrig(devid,tempType, ch, 2);
				
				sentZigbeeRFCMDsHttp(MasterIdAtPresent, cmdString, token,tempType);//ch存dataid
			}else if(deviceType.equals("13911")){
	        	devices.clear();
				devices.addAll(deviceDao.findOfDevid(MasterIdAtPresent,devid));
				String tempType ="";
				if(devices.size() > 0){
					tempType =  devices.get(0).getDeviceType();
				}else{
					tempType = "22111";
				}
				String cmdString = sendRFCMDtrig(devid, tempType, ch, 1);
				
				
				sentZigbeeRFCMDsHttp(MasterIdAtPresent, cmdString, token, tempType);
			}else{
				// Switch toggle. Key state "1" becomes "0", and every other value ("0", "-1",
				// "-2") becomes "1", so an offline tile shown as "-1" sends 1. devid, type and ch
				// must be numeric strings for parseInt. The new state is written locally and shown
				// by initData before the server replies; sentZigbeeCMDsHttp writes the old state
				// back if the command fails.
				if(deviceType.equals("20111") || deviceType.equals("20121") || deviceType.equals("20131")||deviceType.equals("20141")||deviceType.equals("20811")||deviceType.equals("20821")){
					String tempKeyState;
					if(keyState.equals("1")){
						tempKeyState="0";
					}else{
						tempKeyState="1";
					}
					String cmdString = sendCMDtrig(Integer.parseInt(devid),Integer.parseInt(deviceType),Integer.parseInt(tempKeyState),Integer.parseInt(ch));
					sentZigbeeCMDsHttp(MasterIdAtPresent, deviceId, ch, cmdString, token,deviceType, keyState );
					
					deviceKeyDao.updateState(MasterIdAtPresent, deviceId,ch,tempKeyState);
					initData();
				}else{
					if(deviceType.equals("20831")) {
						intent.setClass(getActivity(), OutletActivity.class);
						startActivityForResult(intent, 1000);
					}else{
						if(deviceType.equals("22111")){
							intent.setClass(getActivity(), TransmitMainActivity.class);
							startActivityForResult(intent, 1000);	
						}else if(deviceType.equals("27111")) {	
							intent.setClass(getActivity(), TestActivity.class);
							startActivityForResult(intent, 1000);	
						}else if(deviceType.equals("20211")){
							intent.setClass(getActivity(), ControlZDimmerOnewayActivity.class);
							startActivityForResult(intent, 1000);
						}else{
							if(deviceType.equals("20311") || deviceType.equals("20411") || deviceType.equals("20511") || deviceType.equals("20611") || deviceType.equals("26211")){ //窗帘 卷帘 窗户 百叶帘
								intent.setClass(getActivity(), ControlZCurtainOnewayActivity.class);
								startActivityForResult(intent, 1000);	
							}else{
								if(deviceType.equals("25911")){ //锁
									
									// A lock tile whose stored channel is "1" first runs the
									// gesture check with request code 3000; onActivityResult then
									// opens the lock screen. The id and name are kept in fields
									// because the result does not carry them.
									if(ch.equals("1")){//允许快捷按钮开锁
										lockdeviceId = deviceId;//需要返回的数据
										lockdeviceName = deviceName;
										
										Intent intent31 = new Intent();
										intent31.setClass(getActivity(), LockGesturePwd.class);
										intent31.putExtra("flag", "verify");
										intent31.putExtra("deviceId",deviceId );
										startActivityForResult(intent31, 3000);
										
									}else{
										intent.setClass(getActivity(), LockMainActivity.class);
										startActivityForResult(intent, 1000);								
									}							
								}else{
									if (deviceType.equals("20711")) {//灯
										intent.setClass(getActivity(), ControlZColourActivity.class);
										startActivityForResult(intent, 1000);
									}else{
										if (deviceType.equals("34101")) {//音乐播放器
											intent.setClass(getActivity(), MusicPlay.class);
			    							startActivityForResult(intent, 1000);
										}
									}
								}
							}
						}
					}
				}	
			}
			}
		}
	}
	
	private Runnable mRunnable = new Runnable() {
		public void run() {
			try {
				Thread.sleep(1500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	};
	
	/**
	 * Posts master_id and scene_id with the token. Both callbacks return early when the fragment
	 * is no longer attached, since getActivity is then null. A token-invalid message sends the
	 * user to ExitAgainLogin.
	 */
	public void triggerSceneHttp(String masterid, int sceneid) {
		To.log("masterid:"+masterid+" sceneid:"+sceneid);
		HttpUtils utils=new HttpUtils();
		RequestParams params=new RequestParams("UTF-8");
		params.addHeader("token", token);
		params.setContentType("application/x-www-form-urlencoded");
    	try {
			params.setBodyEntity(new StringEntity("master_id="+ masterid + "&scene_id="+ sceneid,"UTF-8"));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
    	
		utils.send(HttpRequest.HttpMethod.POST, GlobalConstants.URL_trigger_scene, params, new RequestCallBack<String>() {
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					if (getActivity() == null) {
						return;
					}
					String result=responseInfo.result;
					To.log("result:"+result);
					try {
						JSONObject dataObj = new JSONObject(result);
						String code = dataObj.optString("code"); 
						String msg = dataObj.optString("msg");
						if(code.equals("200")){
							To.tos(getActivity(), "情景执行成功！");
						}else{
							To.tos(getActivity(), "情景执行失败！ " + msg);
							if(msg.equals("账号或者token无效，请重新登入")){
								Intent intent = new Intent();
								intent.setClass(getActivity(), ExitAgainLogin.class);
								startActivity(intent);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				@Override
				public void onFailure(HttpException error, String msg) {
					if (getActivity() == null) {
						return;
					}
					To.tos(getActivity(), "情景执行失败 网络故障！");
				}
			});
	}
	
	/**
	 * Builds the switch command, for example devid 5, type 20111, status 1, ch 2 gives
	 * {"cmd":"edit","type":20111,"devid":5,"value":1,"ch":2}.
	 */
	private String sendCMDtrig(int devid, int type,int status, int ch){//type:设备类型  
		JSONObject jsonObject = new JSONObject();  
        try {  
            jsonObject.put("cmd", "edit");  
            jsonObject.put("type",type);
            jsonObject.put("devid", devid);
            jsonObject.put("value", status);
            jsonObject.put("ch", ch);
        } catch (JSONException e) {  
            e.printStackTrace(); 
        }  
        String data = jsonObject.toString();//装换成String  
        To.tos2(getActivity(), "发送给主机的devid:" + devid + " "+data);
        return data;
	}
	
	/**
	 * Maps each broadcast flag to an action. Shortcut, device and push-data flags rebuild the list
	 * with initData. "updeWeather" only reloads the cached weather. The music flag passes its
	 * musicInfo extra to musicMessage2. "GetAllDataOfHttp-MASTER-TYPE" re-reads the master type
	 * for the light label, and "Update-token" re-reads the master id, token and MAC. Each
	 * broadcast is expected to carry a flag extra.
	 */
	public class MsgReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String flag=intent.getStringExtra("flag");
			if(flag.equals("updeShortcatKeyDate")){
				initData();
			}else{
					if(flag.equals("updeShortcatSceneData")){
						initData();
					}else{
						if(flag.equals("GetAllDataOfHttp-getDeviceAndSceneData-s")){
							initData();
						}else{
							if(flag.equals("EditDevice-MainHomeFragment-s")){
								initData();
							}else{
								if(flag.equals("updeWeather")){
									getWeather();
								}else{
										if(flag.equals("jiguangtuisong-mainfragment-s")){
											initData();
										}else{
											
											if(flag.equals("jiguangtuisong-music-s")){
												To.log("首页收到背景音乐数据："+intent.getStringExtra("musicInfo"));
												musicMessage2(intent.getStringExtra("musicInfo"));
											}else if(flag.equals("GetAllDataOfHttp-MASTER-TYPE")){
												masterType = PrefUtils.getString(getActivity(), "is_master_type", "");
												tv_light.setText("");
												if(masterType.equals("34002")){
													tv_light.setText("灯光控制");	
												}
											}else if(flag.equals("Update-token")){
												// Only these three values are re-read; the list is
												// not rebuilt for this flag.
												MasterIdAtPresent = PrefUtils.getString(getActivity(), "is_masterid_atpresent", "");
												token = PrefUtils.getString(getActivity(), "is_user_token", "");
												masterMac = PrefUtils.getString(getActivity(), "is_mastermac_atpresent", ""); 
											}
											
										}
										
									}
							}
						}
					}
				
			}
			
		}

	}
	/**
	 * Applies a device report whose "data" member holds cmd and params. For "control", a playstate
	 * updates progress, song id and the play icon, otherwise a volume updates the slider, and a
	 * "currsong" object updates the song label. "info" reads the same state plus volume, but looks
	 * for the key "currSong". "querysonginfo" only stores title, artist and duration without
	 * touching the UI. Setting the slider here also updates voiceProgress, but sends no command.
	 */
	public void musicMessage2(String message){
		
		try {
			JSONObject messageObj =new JSONObject(message);
			JSONObject dataObj =new JSONObject(messageObj.getString("data"));
			
			if(dataObj.has("cmd")){
				String cmd = dataObj.optString("cmd");
				if(cmd.equals("control")){//点播
					
					if(dataObj.has("params")){
						JSONObject paramsObj =new JSONObject(dataObj.optString("params"));
						if(paramsObj.has("playstate")){
							songProgress = paramsObj.optInt("progress");
							songId = paramsObj.optInt("songid");
							if(paramsObj.optString("playstate").equals("play")){
								bStop = true;
								iv_stopSong.setImageResource(R.drawable.ic_media_pause);
								To.log("control songProgress:" + songProgress);
							}else{
								bStop = false;
								iv_stopSong.setImageResource(R.drawable.ic_media_play);
							}
						}else if(paramsObj.has("volume")){
							voiceProgress = paramsObj.optInt("volume");
							sb_voice.setProgress(voiceProgress);
						}
						
						if(paramsObj.has("currsong")){
							JSONObject currsongObj =new JSONObject(paramsObj.optString("currsong"));
							title = currsongObj.optString("title");
							artist = currsongObj.optString("artist");
							duration = currsongObj.optInt("duration");
							currsongObj.has("favorite");
							tv_soneName.setText("              " +title + "     " + 
									artist + "              "); 
						}
					}
				}else if(cmd.equals("info")){
					
					if(dataObj.has("params")){//查询所有信息
						JSONObject paramsObj =new JSONObject(dataObj.optString("params"));
						
						if(paramsObj.has("playstate")){
							if(paramsObj.optString("playstate").equals("play")){
								bStop = true;
								iv_stopSong.setImageResource(R.drawable.ic_media_pause);
							}else{
								bStop = false;
								iv_stopSong.setImageResource(R.drawable.ic_media_play);
							}
							songProgress = paramsObj.optInt("progress");
							// Logs both the "process" and "progress" keys; only "progress" is
							// kept.
							To.log(" paramsObj.optInt(process):" + paramsObj.optInt("process") + "  " + 
									paramsObj.optInt("progress") + " " + songProgress);
							songId = paramsObj.optInt("songid");
							To.log("songId:" + songId);
							String mode = paramsObj.optString("mode");
							voiceProgress = paramsObj.optInt("volume");
							sb_voice.setProgress(voiceProgress);
							
						}
						if(paramsObj.has("currSong")){
							JSONObject currsongObj =new JSONObject(paramsObj.optString("currSong"));
							title = currsongObj.optString("title");
							artist = currsongObj.optString("artist");
							duration = currsongObj.optInt("duration");
							tv_soneName.setText("              " +title + "     " + 
									artist + "              "); 
						}
					}
				}else if(cmd.equals("querysonginfo")){
					if(dataObj.has("params")){
						JSONObject paramsObj =new JSONObject(dataObj.optString("params"));
						if(paramsObj.has("song")){
							JSONObject songObj =new JSONObject(paramsObj.optString("song"));
							title = songObj.optString("title");
							artist = songObj.optString("artist");
							duration = songObj.optInt("duration");
							int id = songObj.optInt("id");
							Boolean isAlarm = songObj.optBoolean("favorite");
						}
						
					}
				}
			}
			
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Builds the four-key notice object in the same shape as the musicMessage field.
	 */
	private String musicMessageJson(String ipAddress, String personHeadIconId, String personId, String personNickeName){//发送音乐的通知信息
		JSONObject jsonObject = new JSONObject();  
        try {  
            jsonObject.put("ipAddress", ipAddress);
            jsonObject.put("personHeadIconId",personHeadIconId);
            jsonObject.put("personId", personId);
            jsonObject.put("personNickeName", personNickeName);
        } catch (JSONException e) {  
            e.printStackTrace(); 
        }  
        String data = jsonObject.toString();//装换成String 
       
        To.log("发送给背景音乐的musicMessage:" + data);
        return data;
	}
	/**
	 * Builds a music command carrying the three codes, with message added as a string value rather
	 * than a nested object.
	 */
	private String sendCMDMusic(int code_1, int code_2, int code_3, String message){
		JSONObject jsonObject = new JSONObject();  
        try {  
            jsonObject.put("cmd", "music_control");  
            jsonObject.put("type", 34101);
            jsonObject.put("code_1", code_1);
            jsonObject.put("code_2", code_2);
            jsonObject.put("code_3", code_3);
            jsonObject.put("message", message);
        } catch (JSONException e) {  
            e.printStackTrace(); 
        }  
        String data = jsonObject.toString();//装换成String 
       
        To.log("发送给背景音乐的:" + data);
        return data;
	}
	
	/**
	 * Builds an RF trigger with the numeric fields converted by To.strNumToIntNum, for example
	 * devid "7", type "22111", dataid "3", ch 2 gives
	 * {"cmd":"trig_data","type":22111,"devid":7,"dataid":3,"ch":2}.
	 */
	private String sendRFCMDtrig(String devid, String tempType,String dataid, int ch ){//type:设备类型
		JSONObject jsonObject = new JSONObject();  
        try {  
            jsonObject.put("cmd", "trig_data");
            jsonObject.put("type", To.strNumToIntNum(tempType));
            jsonObject.put("devid", To.strNumToIntNum(devid));
            jsonObject.put("dataid", To.strNumToIntNum(dataid));
            jsonObject.put("ch", ch);
        } catch (JSONException e) {  
            e.printStackTrace(); 
        }  
        String data = jsonObject.toString();//装换成String  
		To.log("发送给转发器的devid:" + devid + " "+data);
		return data;
	}
	/**
	 * Sends a switch command and settles the state that conetolShortcatKey already wrote. keyState
	 * is the value before the tap. On code "200", a tile that was offline ("-1" or "-2") marks its
	 * device online again.
	 */
	public void sentZigbeeCMDsHttp(String masterid, String deviceId, String ch, String cmd, String token, String device_type,String keyState){
		HttpUtils utils=new HttpUtils();
		RequestParams params=new RequestParams("UTF-8");
		params.addHeader("token", token);
		params.setContentType("application/x-www-form-urlencoded");
    	try {
    		params.setBodyEntity(new StringEntity("master_id="+ masterid + "&cmd=" + cmd + "&device_type=" + device_type,"UTF-8"));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
    	
		utils.send(HttpRequest.HttpMethod.POST, GlobalConstants.URL_zigbeeCMDs, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				if (getActivity() == null) {
					return;
				}
				String result=responseInfo.result;
				To.log("result:"+result);
				try {
					JSONObject codeObj=new JSONObject(result);
					String code=codeObj.optString("code");
					String msg=codeObj.optString("msg");
					if(code.equals("200")){
						if(keyState.equals("-1") || keyState.equals("-2")){
							deviceDao.updateDeviceState(MasterIdAtPresent, deviceId, 1+"");
						}
					}else {
						// With no data, the message text decides: the master-offline message marks
						// the device offline. With data, inner code 17 marks the device offline,
						// and other codes only show the message.
						String data = codeObj.optString("data");
						if(data.equals("")){
							To.tos(getActivity(), "控制失败!" + msg);
							if(msg.equals("主机已经掉线")){
								deviceDao.updateDeviceState(MasterIdAtPresent, deviceId, 0+"");
							}
						}else{
							JSONObject dataObj = new JSONObject(data);
							int codeint = dataObj.optInt("code");
							if(codeint ==17){
								To.tos(getActivity(), "该设备掉线!");
								deviceDao.updateDeviceState(MasterIdAtPresent, deviceId, 0+"");
							}else{
								To.tos(getActivity(), "控制失败!" + msg);
							}
						}
						// Rolls the key back to its pre-tap value: "0" and "-2" give "0", and "1"
						// and "-1" give "1". A tapped "1" tile optimistically stored as "0" goes
						// back to "1". initData then shows it.
						String isNetState ="1";
						if(keyState.equals("0")){//关
							isNetState = "0";
						}else if (keyState.equals("-1")) {
							isNetState = "1";
						}else if (keyState.equals("-2")) {
							isNetState = "0";
						}
						deviceKeyDao.updateState(MasterIdAtPresent, deviceId,ch, isNetState);	
						initData();
						if(msg.equals("账号或者token无效，请重新登入")){
							Intent intent = new Intent();
							intent.setClass(getActivity(), ExitAgainLogin.class);
							startActivity(intent);
						}
					}
				} catch (JSONException e1) {
					// A reply that is not JSON is handled like a failure, with the same rollback.
					e1.printStackTrace();
					String isNetState ="1";
					if(keyState.equals("0")){//关
						isNetState = "0";
					}else if (keyState.equals("-1")) {
						isNetState = "1";
					}else if (keyState.equals("-2")) {
						isNetState = "0";
					}
					deviceKeyDao.updateState(MasterIdAtPresent, deviceId,ch, isNetState);	
					initData();
				}
			}
			@Override
			public void onFailure(HttpException error, String msg) {
				if (getActivity() == null) {
					return;
				}
				To.tos(getActivity(), "zigbee发送命令网络失败");
				String isNetState ="1";
				if(keyState.equals("0")){//关
					isNetState = "0";
				}else if (keyState.equals("-1")) {
					isNetState = "1";
				}else if (keyState.equals("-2")) {
					isNetState = "0";
				}
				deviceKeyDao.updateState(MasterIdAtPresent, deviceId,ch, isNetState);	
				initData();
			}
		});
	}
	
	/**
	 * Sends an RF or music command and only reports the outcome. Success shows a toast for every
	 * type, while failure toasts are skipped for type 34101, which sentZigbeeMusicHttp also
	 * covers.
	 */
	public void sentZigbeeRFCMDsHttp(String masterid, String cmd, String token,String device_type){
		HttpUtils utils=new HttpUtils();
		RequestParams params=new RequestParams("UTF-8");
		params.addHeader("token", token);
		params.setContentType("application/x-www-form-urlencoded");
    	try {
			params.setBodyEntity(new StringEntity("master_id="+ masterid + "&cmd=" + cmd + "&device_type=" + device_type,"UTF-8"));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
    	
		utils.send(HttpRequest.HttpMethod.POST, GlobalConstants.URL_zigbeeCMDs, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				if (getActivity() == null) {
					return;
				}
				String result=responseInfo.result;
				To.log("result:"+result);
				try {
					JSONObject codeObj=new JSONObject(result);
					String code=codeObj.optString("code");
					String msg=codeObj.optString("msg");
					if(code.equals("200")){
						To.tos(getActivity(), "控制成功");
					}else {
						if(!device_type.equals("34101")){//背景音乐不提示失败
							To.tos(getActivity(), "控制失败!" + msg);
						}						
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			}
			@Override
			public void onFailure(HttpException error, String msg) {
				if (getActivity() == null) {
					return;
				}
				if(!device_type.equals("34101")){
					To.tos(getActivity(), "控制命令网络失败！");
				}
			}
		});
	}
	/**
	 * Sends a music command to the same endpoint. The reply is only logged and failures are
	 * silent; the UI changes when the device reports through musicMessage2.
	 */
	public void sentZigbeeMusicHttp(String masterid, String cmd, String token,String device_type){
		HttpUtils utils=new HttpUtils();
		RequestParams params=new RequestParams("UTF-8");
		params.addHeader("token", token);
		params.setContentType("application/x-www-form-urlencoded");
    	try {
			params.setBodyEntity(new StringEntity("master_id="+ masterid + "&cmd=" + cmd + "&device_type=" + device_type,"UTF-8"));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
    	
		utils.send(HttpRequest.HttpMethod.POST, GlobalConstants.URL_zigbeeCMDs, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result=responseInfo.result;
				To.log("result:"+result);
				try {
					JSONObject codeObj=new JSONObject(result);
					String code=codeObj.optString("code");
					String msg=codeObj.optString("msg");
					code.equals("200");
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			}
			@Override
			public void onFailure(HttpException error, String msg) {
				
			}
		});
	}
	
	/**
	 * -------------------------OneNet-----------------------------------------------
	 */
	
	public void sendOnLineOnenetHttp(String masterid){
		// Asks for the master's online state with type=1. On code "200", a data value equal to the
		// string "false" shows the offline text and stores false; any other data clears the text
		// and stores true. Other codes are only acted on for the token-invalid message.
		HttpUtils utils=new HttpUtils();
		RequestParams params=new RequestParams("UTF-8");
		params.addHeader("token", token);
		params.setContentType("application/x-www-form-urlencoded");
    	try {
			params.setBodyEntity(new StringEntity("master_id="+ masterid + "&type=1" ,"UTF-8"));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
    	
		utils.send(HttpRequest.HttpMethod.POST, GlobalConstants.URL_get_master_status, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result=responseInfo.result;
				To.log("查询主机在线状态:"+result);
				try {
					JSONObject dataObj=new JSONObject(result);
					String code=dataObj.optString("code");
					if(code.equals("200")){
						if(dataObj.optString("data").equals("false")){
							To.tos(getActivity(), "主机掉线！");
							tv_masterState.setText("主机掉线！");
							PrefUtils.setBoolean(getActivity(), "is_master_atpresent_online", false);
						}else{
							tv_masterState.setText("");
							PrefUtils.setBoolean(getActivity(), "is_master_atpresent_online", true);
						}
					}else{
						String msg=dataObj.optString("msg");
						if(msg.equals("账号或者token无效，请重新登入")){
							Intent intent = new Intent();
							intent.setClass(getActivity(), ExitAgainLogin.class);
							startActivity(intent);
						}
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			}
			@Override
			public void onFailure(HttpException error, String msg) {
				To.tos(getActivity(), " 网络故障！");
			}
		});
		
	}
	
	/**
	 * Tag 0 opens the scene-shortcut picker and tag 1 the device-key picker; other tags do
	 * nothing.
	 */
	public void addShortcut(int tag){
		if(tag == 0){
			To.tos(getActivity(), "请选择情景快捷");
			Intent intent = new Intent();
			intent.setClass(getActivity(), AddShortcatScene.class);
			startActivity(intent);
		}else if(tag == 1){
			Intent intent = new Intent();
			intent.putExtra("flag", "shortcut");
			intent.setClass(getActivity(), AddShortcutDeviceKey.class);
			startActivity(intent);
		}
		
	}
	/**
	 * Shows the wait popup, then deletes the shortcut whose id is stored at this group and
	 * position. The id must be numeric for parseInt, and group 0 selects the scene endpoint.
	 */
	public void delShortcut(int groupPosition, int position){
		mPopupWindow2.showAtLocation(getActivity().getWindow().getDecorView(), Gravity.CENTER, 0, 0);

		if(groupPosition == 0){
			To.log("删除情景！");
			delShortcatSceneHttp(Integer.parseInt(itemShortcutIdList.get(groupPosition).get(position)));
		}else{
			delShortcatKeyHttp(Integer.parseInt(itemShortcutIdList.get(groupPosition).get(position)));
		}	
		
	}
	/**
	 * Swaps the adapter mode without reloading data: group 0 with tag 1 passes 11, group 1 with
	 * tag 1 passes 21, and any other tag passes 0. The groups are expanded again because a new
	 * adapter starts collapsed.
	 */
	public void test(int groupPosition,int tag){
		
		if(groupPosition == 0){
			if(tag ==1){
				adapter=new MyExpandableListViewAdapter(getActivity(),groupList,
						itemNameList,itemTypeList,itemAreaList,itemIconList,itemStateList,11,this);
				expandableListView.setAdapter(adapter);
			}else{
				adapter=new MyExpandableListViewAdapter(getActivity(),groupList,
						itemNameList,itemTypeList,itemAreaList,itemIconList,itemStateList,0,this);
				expandableListView.setAdapter(adapter);
			}
		}else {
			if(tag ==1){
				adapter=new MyExpandableListViewAdapter(getActivity(),groupList,
						itemNameList,itemTypeList,itemAreaList,itemIconList,itemStateList,21,this);
				expandableListView.setAdapter(adapter);
			}else{
				adapter=new MyExpandableListViewAdapter(getActivity(),groupList,
						itemNameList,itemTypeList,itemAreaList,itemIconList,itemStateList,0,this);
				expandableListView.setAdapter(adapter);
			}
		}
		expandableListView.setGroupIndicator(null);
		int groupCount = expandableListView.getCount();
		for(int i=0;i<groupCount;i++){
			expandableListView.expandGroup(i);
		}
	}
	/**
	 * Deletes a scene shortcut on the server. The local row is removed and the list rebuilt only
	 * on code "200", so a failed request leaves the tile in place. Every branch dismisses the wait
	 * popup.
	 */
	public void delShortcatSceneHttp(int shortcut_id){
		
		HttpUtils utils=new HttpUtils();
		RequestParams params=new RequestParams("UTF-8");
		params.addHeader("token", token);
		params.setContentType("application/x-www-form-urlencoded");
    	try {
			params.setBodyEntity(new StringEntity("shortcut_id="+shortcut_id,"UTF-8"));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
    	
		utils.send(HttpRequest.HttpMethod.POST, GlobalConstants.URL_delete_scene_shortcut, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result=responseInfo.result;
				To.log("delShortcatSceneHttp:"+result);
				JSONObject dataObj = null;
				try {
					dataObj = new JSONObject(result);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if(dataObj != null && dataObj.optString("code").equals("200")){
					int intdel = shortcatSceneDao.deleteOfshortcatId( userIdAtPresent, MasterIdAtPresent, shortcut_id+"");
					To.log("本地数据库删除 intdel:" + intdel);
					initData();
					mPopupWindow2.dismiss();
					To.tos(getActivity(), "删除成功");
				}else{
					To.tos(getActivity(), "删除情景快捷获取错误！");
					mPopupWindow2.dismiss();
				}
			}
			@Override
			public void onFailure(HttpException error, String msg) {
				To.tos(getActivity(), "删除情景快捷获取网络失败");
				mPopupWindow2.dismiss();
			}
		});
	}
	/**
	 * Same flow for device shortcuts: the local ShortcatKey row is deleted only after the server
	 * confirms with code "200".
	 */
	public void delShortcatKeyHttp(int shortcut_id){	
		HttpUtils utils=new HttpUtils();
		RequestParams params=new RequestParams("UTF-8");
		params.addHeader("token", token);
		params.setContentType("application/x-www-form-urlencoded");
    	try {
			params.setBodyEntity(new StringEntity("shortcut_id="+shortcut_id,"UTF-8"));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
    	
		utils.send(HttpRequest.HttpMethod.POST, GlobalConstants.URL_delete_device_shortcut, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result=responseInfo.result;
				JSONObject dataObj = null;
				try {
					dataObj = new JSONObject(result);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if(dataObj != null && dataObj.optString("code").equals("200")){
					shortcatKeyDao.deleteOfShortcatId( userIdAtPresent, MasterIdAtPresent, shortcut_id+"");
					initData();
					mPopupWindow2.dismiss();
					To.tos(getActivity(), "删除成功");
				}else{
					To.tos(getActivity(), "删除设备快捷获取错误！");
					mPopupWindow2.dismiss();
				}
			}
			@Override
			public void onFailure(HttpException error, String msg) {
				To.tos(getActivity(), "删除设备快捷 获取网络失败");
				mPopupWindow2.dismiss();
			}
		});
	}
	public void xUtilsHttp(){
		HttpUtils utils=new HttpUtils();
		RequestParams params=new RequestParams();
		params.addQueryStringParameter("name", "value");
		params.addBodyParameter("name", "value");
		utils.send(HttpRequest.HttpMethod.GET, GlobalConstants.MAIN_URL, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
			}
				
			@Override
			public void onFailure(HttpException error, String msg) {
			}
		});
	}
	/**
	 * Parses json with Gson as NewsMenu and shows the url of the first child of the first data
	 * entry; an empty data or children list throws.
	 */
	public void processData(String json) {
		
		Gson gson = new Gson();
		NewsMenu fromJson = gson.fromJson(json, NewsMenu.class);
		String s = fromJson.data.get(0).children.get(0).url;
		To.tos(getActivity(),s);
	}             
	
}
