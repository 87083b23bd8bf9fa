/*
 * Builds the screen that creates or edits one automation scene: a list of trigger conditions, an
 * AND/OR switch and an ordered, drag-sortable list of actions, which are then posted to the
 * server. A sceneId extra of add asks the server for a new devId; any other value loads the stored
 * scene from the local database and parses its condition and action JSON into parallel row lists.
 * Child activities started with startActivityForResult return edits that onActivityResult routes,
 * by request and result code, to helpers that add, replace or drop rows in those lists and refresh
 * the two adapters. Saving rebuilds the condition JSON, the action JSON and a device list from the
 * same rows and posts them. The screen closes when a broadcast with flag GetData-GET_SCENE-s
 * arrives.
 */
package com.example.homeiot.scene;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.chinamobile.iot.onenet.db.dao.DeviceDao;
import com.chinamobile.iot.onenet.db.dao.DeviceKeyDao;
import com.chinamobile.iot.onenet.db.dao.RFDeviceDao;
import com.chinamobile.iot.onenet.db.dao.SceneConDao;
import com.chinamobile.iot.onenet.db.dao.SceneDao;
import com.chinamobile.iot.onenet.db.dao.SceneResultDao;
import com.chinamobile.iot.onenet.db.domain.Device;
import com.chinamobile.iot.onenet.db.domain.DeviceKey;
import com.chinamobile.iot.onenet.db.domain.RFDevice;
import com.chinamobile.iot.onenet.db.domain.Scene;
import com.chinamobile.iot.onenet.db.domain.SceneCon;
import com.chinamobile.iot.onenet.db.domain.SceneResult;
import com.example.homeiot.GetDataListOfHttp;
import com.example.homeiot.MusicPlay;
import com.example.homeiot.R;
import com.example.homeiot.add_device.NameDialogActivity;
import com.example.homeiot.base.MyDragSortListView;
import com.example.homeiot.base.MyListView;
import com.example.homeiot.centralizedControlTemp.ControlCentTemp;
import com.example.homeiot.control.ControlTemp;
import com.example.homeiot.control.ControlZColourActivity;
import com.example.homeiot.control.ControlZCurtainOnewayActivity;
import com.example.homeiot.control.ControlZDimmerOnewayActivity;
import com.example.homeiot.control.ControlZMechanicalActivity;
import com.example.homeiot.control.ControlZRarmCoolActivity;
import com.example.homeiot.fragment.home.MasterControlActivity;
import com.example.homeiot.fragment.scene.MySceneListViewConAdapter;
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
import com.mobeta.android.dslv.DragSortListView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All editing state lives in the fields below, with no separate model object, so every click
 * handler, result handler and JSON builder reads and writes the same lists.
 */
public class SceneActivity extends Activity {
	private TextView tv_conMessage;
	private TextView tv_setting;
	private TextView tv_andor;
	private TextView tv_scene_name;
	private TextView tv_message;
	TextView conItemName;
	private Button bt_andor;
	private CheckBox cb_message_scene;
	private ImageView iv_scene_icon;
	MyListView lv_scene_con;
	private MyDragSortListView mDslvProductList;	
	private PopupWindow mPopupWindow;//PopupWindow加载框
	private View popupView;
	private int version=1;
	private SceneDao sceneDao;
	private RFDeviceDao rfDeviceDao;
	private SceneResultDao sceneResultDao;
	private SceneConDao sceneConDao;
	private DeviceDao deviceDao;
	private DeviceKeyDao deviceKeyDao;
	private List<Device> devices;
	private List<DeviceKey> deviceKeys;
	private List<Scene> scenes;
	private List<Scene> scenesTemp;
	private List<SceneCon> sceneCons;
	private List<SceneResult> sceneResults;
	private List<RFDevice> rfDevices;
	/**
	 * Lists ending in 2 (nameList2, idList2 and so on) are the working condition rows, and lists
	 * ending in Result2 are the working action rows, with jsonListResult2 holding each action's
	 * stored JSON. The lists without the 2 are copies rebuilt after edits and handed to the
	 * adapters. The JSON builders read index i from every list of a family as one row, so each
	 * add, remove, set or move has to touch each list of that family in the same way.
	 */
	private List<String> nameList,nameListResult,nameList2,nameListResult2;
	private List<Integer> iconList,iconListResult,iconList2,iconListResult2;
	private List<String> stateList,stateListResult,stateList2,stateListResult2;
	private List<String> idList,idListResult,idList2,idListResult2;
	private List<String> chList,chListResult,chList2,chListResult2;
	private List<String> typeList,typeListResult,typeList2,typeListResult2;
	private List<String> jsonList,jsonListResult,jsonList2,jsonListResult2;
	private String cmd_uuid;
	private String sceneName="情景名称";
	String message = sceneName+" 情景 已自动触发!";
	private MySceneListViewConAdapter adapter;//自定义Adapter
	private SceneResultListAdapter sceneResultListAdapter;//自定义Adapter
	private GetDeviceMessageForType getIconToStr;
	/**
	 * flagCon and flagResult are 1 while the condition list or the action list is in delete mode.
	 * delConOnClick and delResultOnClick keep at most one of them at 1, and delChioseCon checks
	 * flagCon first.
	 */
	private int flagCon=0,flagResult=0;
	private int flag=0;
	/**
	 * The scene's own device-side id: filled from the server reply for a new scene or from the
	 * stored scene when editing. It is compared with the system scene ids, passed to the action
	 * picker and used to recognise actions that target this same scene.
	 */
	private String devId;
	private String masterId;
	private String token;
	private MsgReceiver msgReceiver;
	int itemflag=-1;
	/**
	 * Icon code sent as icon when saving; replaced by the stored scene's icon or by the icon
	 * picker result on request 4000.
	 */
	private String strAreaIcon="3001";//默认情景图标，其他
	ImageView iv_back;
	/**
	 * Sent as is_push when saving, 1 or 0; set by the checkbox listener or from the stored scene's
	 * getCbMessage.
	 */
	private int is_push=0;
	/**
	 * Holds the sceneId extra. The text add selects the create path in onCreate and
	 * settingOnClick; any other value is treated as the id of an existing scene.
	 */
	private String secenId;
	/**
	 * Reused broadcast for the sceneUpdata notice. Its action is the same one MsgReceiver listens
	 * on, but sceneUpdata matches none of the receiver's branches, so this activity ignores its
	 * own notice.
	 */
	private Intent intent1=new Intent("com.example.communication.RECEIVER");
	private int intflagtxz=0;
	private Thread mThread=null;
	private String userAuthority="0";
	/**
	 * Ids of the two system scenes read from preferences, defaulting to 0. While devId equals
	 * either one, the icon and the name cannot be changed.
	 */
	private String masterSceneAlarm;
	private String masterSceneDoorbell;
	private String onenetMasterIdAtPresent;
	/**
	 * Called by the drag-sort list when a dragged action row is dropped. It moves the row in the
	 * adapter and the checked state, and moves jsonListResult2 the same way so the stored action
	 * JSON stays with its row. A drop at the starting position changes nothing.
	 */
	private DragSortListView.DropListener onDrop=new DragSortListView.DropListener() {		
		@Override
		public void drop(int from, int to) {
			
			To.log("from:"+from+" to:"+to);
			if(from!=to){
				sceneResultListAdapter.insert(from,to);
				mDslvProductList.moveCheckState(from, to);
							
				jsonListResult2.add(to, jsonListResult2.remove(from)); // 与其它列表一样移动
						
			}
		}
	};
	/**
	 * Sleeps four seconds on whatever thread runs it, then repeats the closing sequence of
	 * MsgReceiver's success branch: dismiss the wait popup, broadcast sceneUpdata and finish.
	 */
	private Runnable mRunnableWait=new Runnable() {			
		@Override
		public void run() {
			try {
				Thread.sleep(4000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			} 
			mPopupWindow.dismiss();
			intent1.putExtra("flag", "sceneUpdata");
			sendBroadcast(intent1);
			finish();					
		}
	};
	private Runnable mRunnable=new Runnable() {
		@Override
		public void run() {
			try {
				Thread.sleep(12000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	};
	
	/**
	 * Wires views, list adapters and the broadcast receiver, and reads the master id, token and
	 * system scene ids from preferences. Then it either requests a new devId (sceneId extra add)
	 * or fills the row lists from the stored scene. The receiver registered here is removed in
	 * onDestroy, so the two calls must stay paired.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Lets the layout draw beneath a translucent status bar.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS); 
		setContentView(R.layout.scene);
		lv_scene_con = (MyListView) findViewById(R.id.lv_scene_con);
		mDslvProductList = (MyDragSortListView) findViewById(R.id.dslv_product_list);
		tv_setting = (TextView) findViewById(R.id.tv_setting);
		tv_andor = (TextView) findViewById(R.id.tv_andor);
		bt_andor = (Button) findViewById(R.id.bt_andor);
		tv_scene_name = (TextView) findViewById(R.id.tv_scene_name);
		tv_message = (TextView) findViewById(R.id.tv_message);	
		tv_conMessage = (TextView) findViewById(R.id.tv_conMessage);	
		iv_scene_icon = (ImageView) findViewById(R.id.iv_scene_icon);
		cb_message_scene = (CheckBox) findViewById(R.id.cb_message_scene);
		
		// The first message text is built from whatever the name view holds in the layout;
		// initDataOfsceneId or a rename replaces it.
		tv_message.setText("消息："+tv_scene_name.getText().toString()+" 情景 已自动触发!");
		nameList=new ArrayList<String>();
		nameList2=new ArrayList<String>();
		nameListResult=new ArrayList<String>();
		nameListResult2=new ArrayList<String>();
		stateList=new ArrayList<String>();
		stateList2=new ArrayList<String>();
		stateListResult=new ArrayList<String>();
		stateListResult2=new ArrayList<String>();
		iconList=new ArrayList<Integer>();
		iconList2=new ArrayList<Integer>();
		iconListResult=new ArrayList<Integer>();
		iconListResult2=new ArrayList<Integer>();
		idList=new ArrayList<String>();
		idList2=new ArrayList<String>();
		idListResult=new ArrayList<String>();
		idListResult2=new ArrayList<String>();
		chList=new ArrayList<String>();
		chList2=new ArrayList<String>();
		chListResult=new ArrayList<String>();
		chListResult2=new ArrayList<String>();
		typeList=new ArrayList<String>();
		typeList2=new ArrayList<String>();
		typeListResult=new ArrayList<String>();
		typeListResult2=new ArrayList<String>();     
		jsonList=new ArrayList<String>();
		jsonList2=new ArrayList<String>();
		jsonListResult=new ArrayList<String>();
		jsonListResult2=new ArrayList<String>();
		getIconToStr=new GetDeviceMessageForType();
		//注册广播监听器
		msgReceiver = new MsgReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.example.communication.RECEIVER");
		// Receives save completion and the per-row delete and edit requests on the shared action;
		// see MsgReceiver.
		registerReceiver(msgReceiver, intentFilter);
		//PopupWindow加载框
		popupView = getLayoutInflater().inflate(R.layout.wait_dialog, null);
		// Focusable full-width popup shown while a save is in progress. Each failure path of the
		// two save requests dismisses it, while success leaves it up until MsgReceiver closes the
		// screen.
		mPopupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT, true);
		//获取masterId
		masterId = PrefUtils.getString(getApplication(), 
				"is_masterid_atpresent", "");
		onenetMasterIdAtPresent=PrefUtils.getString(getApplication(),
				"is_onenetmasterid_atpresent", "");
		userAuthority=PrefUtils.getString(getApplication(), "is_user_authority", "2");
		masterSceneAlarm = PrefUtils.getString(getApplication(),
				"is_master_scene_alarm", "0");
		masterSceneDoorbell = PrefUtils.getString(getApplication(),
				"is_master_scene_doorbell", "0");
		To.log("userAuthority:"+userAuthority);
		//获取token
		token = PrefUtils.getString(getApplication(), 
				"is_user_token", "");
		// The condition adapter starts with nameList, stateList and iconList2. Later edits push
		// fresh lists through setData, setDataState and setDataIcon and then call
		// notifyDataSetChanged.
		adapter=new MySceneListViewConAdapter(this,nameList,stateList,iconList2,flagCon);
		lv_scene_con.setAdapter(adapter);
		// The action adapter is given the working Result2 lists themselves along with the
		// drag-sort view, so in-place changes to those lists show after notifyDataSetChanged.
		sceneResultListAdapter=new SceneResultListAdapter(nameListResult2,stateListResult2,iconListResult2,idListResult2,
				chListResult2,typeListResult2,this,mDslvProductList,flagResult);
		mDslvProductList.setAdapter(sceneResultListAdapter);
		mDslvProductList.setDropListener(onDrop);
		// Single-choice mode lets the list track one checked row; onDrop moves that check state
		// along with the row.
		mDslvProductList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		version = PrefUtils.getInt(getApplicationContext(), "is_version"
				, version);
		sceneDao = new SceneDao(this);
		sceneConDao = new SceneConDao(this);
		sceneResultDao = new SceneResultDao(this);
		deviceDao = new DeviceDao(this);
		deviceKeyDao = new DeviceKeyDao(this);
		scenes = new ArrayList<Scene>();
		sceneCons = new ArrayList<SceneCon>();
		sceneResults = new ArrayList<SceneResult>();
		devices = new ArrayList<Device>();
		deviceKeys = new ArrayList<DeviceKey>();
		rfDeviceDao = new RFDeviceDao(getApplicationContext());
		rfDevices = new ArrayList<RFDevice>();
		/**获取上个scene页面传递的secenId*/
		secenId=getIntent().getStringExtra("sceneId");	
		To.log("secenId:"+secenId);	
		// With add, no rows are loaded and devId arrives later from the server, so it stays null
		// until the reply. Otherwise the scene is read from the local database right away, and the
		// save button text changes to 修改.
		if(secenId.equals("add")){//添加情景
			getDevIdHttp(masterId, "1",token);//获取devId
		}else{//修改情景
			initDataOfsceneId(secenId);		
			tv_setting.setText("修改");
		}		
		//点击图标 修改
		iv_scene_icon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				 // System scenes keep their icon; otherwise the icon picker returns its result on
				 // request 4000.
				 if(masterSceneAlarm.equals(devId)||masterSceneDoorbell.equals(devId)){					
					 To.tos(getApplicationContext(), "系统情景不能修改图标！");
					}else{
					Intent intent=new Intent();
			
					intent.setClass(SceneActivity.this, SceneIconGridViewActivity.class);
					startActivityForResult(intent, 4000);
				} 
			}
		});
		//点击条件列表 修改
		lv_scene_con.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				
				
				// Routes a tapped condition row to the editor for its type code, passing the row
				// position as text so the result is written back to the same row. The request code
				// picks the handler in onActivityResult: 6000 timer text, 5000 and 5200 state text
				// only, 5100 lock state plus channel, 5300 switch state plus channel. Rows of any
				// other type open nothing.
				String type=typeList2.get(position);
				To.log("点击条件列表 type:"+type);
				Intent intent=new Intent();	
				intent.putExtra("deviceId", idList2.get(position));
				intent.putExtra("position", position+"");
				// Timer rows hand their current name and state text to the editor so it can start
				// from them.
				if(type.equals("33111")){
					intent.setClass(SceneActivity.this, TimerSettingActivity.class);
					intent.putExtra("conItemName", nameList2.get(position));
					intent.putExtra("conItemState", stateList2.get(position));
					SceneActivity.this.startActivityForResult(intent, 6000);
				}else if(type.equals("20111")||type.equals("20121")||type.equals("20131")||type.equals("20141")
						||type.equals("20211")||type.equals("20411")
						||type.equals("20511")||type.equals("20611")||
						type.equals("20811")||type.equals("20821")||type.equals("20911")||type.equals("21211")){				
					// For these key types the dialog returns a bare state; the 5200 handler
					// prepends 手动 so the text matches what masterIFJson reads.
					intent.setClass(SceneActivity.this, OnOrOffDialogActivity.class);
					intent.putExtra("flag", type);
					intent.putExtra("position", position+"");
					SceneActivity.this.startActivityForResult(intent, 5200);
				}else if(type.equals("25111")||type.equals("25311")||type.equals("25411")||type.equals("25511")
						||type.equals("25611")||type.equals("25811")){					
					intent.setClass(SceneActivity.this, OnOrOffDialogActivity.class);
					intent.putExtra("flag", type);
					intent.putExtra("position", position+"");
					SceneActivity.this.startActivityForResult(intent, 5000);
				}else if(type.equals("25211")){
					// LockConListActivity serves three condition kinds, told apart by the flag
					// extra: sensor edits return to 5000, lock edits to 5100 and switch edits to
					// 5300.
					intent.setClass(SceneActivity.this, LockConListActivity.class);
					intent.putExtra("flag", "editRFSensor");//修改条件
					intent.putExtra("deviceId", idList2.get(position));
					intent.putExtra("position", position+"");
					SceneActivity.this.startActivityForResult(intent, 5000);
				}else if(type.equals("25711")){
					// The state text returned for these rows must keep the form 温度高于 26° that
					// masterIFJson splits at fixed positions.
					intent.setClass(SceneActivity.this, Dialoghumiture1Activity.class);
					intent.putExtra("flag", "edit");//修改条件
					intent.putExtra("deviceType", type);
					intent.putExtra("position", position+"");
					SceneActivity.this.startActivityForResult(intent, 5000);
				}else if(type.equals("21311")){
					intent.setClass(SceneActivity.this, SceneTempActivity.class);
					intent.putExtra("flag", "edit");//修改条件
					intent.putExtra("deviceType", type);
					intent.putExtra("position", position+"");
					SceneActivity.this.startActivityForResult(intent, 5000);
				}else if(type.equals("25911")){
					intent.setClass(SceneActivity.this, LockConListActivity.class);
					intent.putExtra("flag", "editLock");//修改条件
					intent.putExtra("deviceType", type);
					intent.putExtra("deviceId", idList2.get(position));
					intent.putExtra("position", position+"");
					SceneActivity.this.startActivityForResult(intent, 5100);
				}else if(type.equals("21111")||type.equals("21121")||type.equals("21131")||type.equals("21141")){
					intent.setClass(SceneActivity.this, LockConListActivity.class);
					intent.putExtra("flag", "editSmartSwitch");//修改条件
					intent.putExtra("deviceType", type);
					intent.putExtra("deviceId", idList2.get(position));
					intent.putExtra("position", position+"");
					SceneActivity.this.startActivityForResult(intent, 5300);
				}
			}
			
		});
		 // Only tracks the checkbox into is_push; nothing is sent until the scene is saved.
		 cb_message_scene.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked==true){
					is_push=1;//通知
					To.tos(getApplicationContext(), "启用 通知消息");
				}else{
					is_push=0;//不通知
					To.tos(getApplicationContext(), "禁用 通知消息");
				}
				
			}
		});
	}
	/**
	 * Opens the editor for action row position. It is reached through MsgReceiver's
	 * editSceneResult broadcast, and an out-of-range position returns quietly. The request code
	 * picks the write-back: 8000 delay, 9000 scene state, 7000 and 9100 state text, 7100 state
	 * plus channel, and 10000 a whole-row update through updateResult.
	 */
	public void editSceneResult(int position){
		if(position<0||position>=typeListResult2.size()){
			return;
		}
		String type=typeListResult2.get(position);
		To.log("点击执行列表 type:"+type);
		Intent intent=new Intent();
		if(type.equals("33011")){//定制延时
			intent.setClass(SceneActivity.this, DelayTimerSettingActivity.class);	
			intent.putExtra("position", position+"");
			intent.putExtra("conItemState", stateListResult2.get(position));	
			SceneActivity.this.startActivityForResult(intent, 8000);
		}else if(type.equals("12211")||type.equals("12311")||type.equals("12411")||type.equals("12511")
				||type.equals("12611")||type.equals("12711")||type.equals("12811")||type.equals("12911")||type.equals("13911")){//红外遥控
			// Remote-control rows open no editor; changing one means deleting and adding it again.
			if(!type.equals("12211")){
				To.log("红外设备界面多，暂不支持修改！");
			}
			
		}else if(type.equals("31011")){
			// A row that targets this same scene uses the plain on/off dialog and any other scene
			// uses the other dialog; both return on request 9000.
			if(nameListResult2.get(position).equals("本情景")){
				intent.setClass(SceneActivity.this, OnOrOffDialogActivity.class);
			}else{
				intent.setClass(SceneActivity.this, OnOrOfftunDialogActivity.class);
			}	
			intent.putExtra("flag", "scene");
			intent.putExtra("position", position+"");
			To.log("arg2:"+position);
			SceneActivity.this.startActivityForResult(intent, 9000);
		}else if(type.equals("20111")||type.equals("20121")||type.equals("20131")||type.equals("20141")||type.equals("20511")
				||type.equals("20811")||type.equals("20821")||type.equals("21211")){
			intent.setClass(SceneActivity.this, OnOrOfftunDialogActivity.class);					
			intent.putExtra("flag", type);
			intent.putExtra("position", position+"");
			To.log("arg2:"+position);
			SceneActivity.this.startActivityForResult(intent, 7000);
		}else if(type.equals("20311")||type.equals("20411")||type.equals("20611")){
			intent.setClass(SceneActivity.this, ControlZCurtainOnewayActivity.class);
			intent.putExtra("flag", "updateScene");
			intent.putExtra("position", position+"");							
			intent.putExtra("deviceId", idListResult2.get(position));
			intent.putExtra("deviceType", type+"");
			To.log("arg2:"+position);
			SceneActivity.this.startActivityForResult(intent, 7000);
		}else if(type.equals("26211")){
			intent.setClass(SceneActivity.this, ControlZCurtainOnewayActivity.class);
			intent.putExtra("flag", "updateScene");
			intent.putExtra("position", position+"");							
			intent.putExtra("deviceId", idListResult2.get(position));
			intent.putExtra("deviceType", type+"");
			To.log("arg2:"+position);
			SceneActivity.this.startActivityForResult(intent, 7000);
		}else if(type.equals("20831")){
			intent.setClass(SceneActivity.this, OnOrOfftunDialogActivity.class);		
			intent.putExtra("flag", type);					
			intent.putExtra("position", position+"");
			To.log("arg2:"+position);
			SceneActivity.this.startActivityForResult(intent, 7000);
		}else if(type.equals("34001")){
			To.log("chListResult2.get(arg2):"+chListResult2.get(position));
			// For 34001 rows the channel records which section the stored JSON holds: 1 (led) and
			// 2 (music) open different editors, and any other value, such as 3 for alter, opens
			// nothing here.
			if(chListResult2.get(position).equals("1")){
				intent.setClass(SceneActivity.this, MasterControlActivity.class);
				intent.putExtra("flag", "updateScene");
				intent.putExtra("position", position+"");							
				intent.putExtra("masterId", "");
				intent.putExtra("type", "34001");
				intent.putExtra("json", jsonListResult2.get(position));
				SceneActivity.this.startActivityForResult(intent, 10000);
			}else if(chListResult2.get(position).equals("2")){
				intent.setClass(SceneActivity.this, MasterControlVoiceActivity.class);
				intent.putExtra("flag", "updateScene");
				intent.putExtra("position", position+"");							
				intent.putExtra("masterId", "");
				intent.putExtra("type", "34001");
				intent.putExtra("json", jsonListResult2.get(position));
				SceneActivity.this.startActivityForResult(intent, 10000);
			}
		}else if(type.equals("27111")){
			intent.setClass(SceneActivity.this, LockConListActivity.class);
			intent.putExtra("flag", "editCamera");//修改执行
			intent.putExtra("deviceType", type);
			intent.putExtra("deviceId", idListResult2.get(position));
			intent.putExtra("position", position+"");
			SceneActivity.this.startActivityForResult(intent, 7100);
		}else if(type.equals("20711")){
				intent.setClass(SceneActivity.this, ControlZColourActivity.class);
				intent.putExtra("flag", "updateScene");
				intent.putExtra("position", position+"");							
				intent.putExtra("deviceId", idListResult2.get(position));
				intent.putExtra("deviceType", "20711");
				To.log("arg2:"+position);
				SceneActivity.this.startActivityForResult(intent, 9100);
		}else if(type.equals("20211")){
				intent.setClass(SceneActivity.this, ControlZDimmerOnewayActivity.class);
				intent.putExtra("flag", "updateScene");
				intent.putExtra("position", position+"");							
				intent.putExtra("deviceId", idListResult2.get(position));
				intent.putExtra("deviceType", "20211");
				To.log("arg2:"+position);
				SceneActivity.this.startActivityForResult(intent, 7000);
		}else{
			// The remaining types share one set of extras, including the stored action JSON, and
			// differ only in the target class. An unknown type shows a toast and returns before
			// any activity starts.
			intent.putExtra("flag", "updateScene");
			intent.putExtra("position", position+"");							
			intent.putExtra("deviceId", idListResult2.get(position));
			intent.putExtra("deviceType", type);
			intent.putExtra("json", jsonListResult2.get(position));
		if(type.equals("21311")){							
			intent.setClass(SceneActivity.this, ControlTemp.class);
		}else if(type.equals("20731")){
			intent.setClass(SceneActivity.this, ControlZRarmCoolActivity.class);
		}else if(type.equals("20911")){
			intent.setClass(SceneActivity.this, ControlZMechanicalActivity.class);
		}else if(type.equals("21321")){
			intent.setClass(SceneActivity.this, ControlCentTemp.class);
		}else if(type.equals("34111")){
			intent.setClass(SceneActivity.this, MusicPlay.class);
		}else{
			To.tos(getApplicationContext(), "不支持修改，请删掉重新添加！");
			return;
		}							
		SceneActivity.this.startActivityForResult(intent, 10000);
		}
	}
	/**
	 * Toggles between AND and OR. settingOnClick reads the button text back as condition_type, so
	 * the labels must stay exactly AND and OR.
	 */
	public void andOrOnclock(View view){
		if(bt_andor.getText().equals("AND")){
			bt_andor.setText("OR");
			tv_andor.setText("以下任一条件满足时");
		}else{
			bt_andor.setText("AND");
			tv_andor.setText("以下所有条件满足时");
		}
	}
	//得到devId
		public void getDevIdHttp(String masterid,String num,final String token){
		 	// Asks the server for new device-side ids for the master and stores the first one in
		 	// devId; onCreate asks for one. The reply comes later on the callback, so anything
		 	// reading devId before then sees null. A non-200 code shows a toast and closes the
		 	// screen, while a network failure only shows a toast and leaves devId unset.
		 	HttpUtils utils = new HttpUtils();
			RequestParams params = new RequestParams("UTF-8");
			params.addHeader("token", token);
			params.setContentType("application/x-www-form-urlencoded");
			try {
				// The form body is joined by hand, so masterid and num are sent without escaping.
				params.setBodyEntity(new StringEntity("master_id="+masterid+"&num="+num,
						  "UTF-8"));
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			utils.send(HttpRequest.HttpMethod.POST, GlobalConstants.URL_get_devid,params,
					 new RequestCallBack<String>() {
							@Override
							public void onSuccess(ResponseInfo<String> responseInfo) {
								String result1 = responseInfo.result;
								To.log("getDevIdHttp result:"+result1);
								try {
									JSONObject result = new JSONObject(result1);
									String code=result.optString("code");
									String msg=result.optString("msg");
									if(code.equals("200")){
										JSONArray jsonarray=result.getJSONArray("data");   	
										int jsonarrayLength=jsonarray.length();										
											// Every pass reads element 0, so devId ends up as the
											// first id; an empty data array leaves devId
											// untouched.
											for(int i=0;i<jsonarrayLength;i++)
											{
												devId=jsonarray.getInt(0)+"";
												To.log("devId:"+devId);
											}																																															
									}else{
										To.tos(getApplicationContext(), "无权限添加！"+msg);
										SceneActivity.this.finish();	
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
	/**
	 * Loads the stored scene with this id and rebuilds every row list from it. Condition JSON
	 * becomes rows in the 2 lists and action JSON rows in the Result2 lists, with display text
	 * derived from stored values, and names and icons taken from the local device tables while the
	 * device still exists. If the scene is not in the local database, nothing is filled. Both
	 * loops share one try block, so a JSONException stops parsing at that entry, yet the adapters
	 * are still refreshed with what was built.
	 */
	public void initDataOfsceneId(String sceneId){
		scenes.addAll(sceneDao.findOfSceneId(masterId, sceneId));
		if(scenes.size()>0){
			To.log("情景 Condition:"+scenes.get(0).getCondition());
			To.log("情景 action:"+scenes.get(0).getAction());
			To.log("情景 scenes.size:"+scenes.get(0).getAction().length());
			sceneName=scenes.get(0).getName();
			message = "消息："+sceneName+" 情景 已自动触发!";
			strAreaIcon=scenes.get(0).getSceneIcon();//情景图标
			devId=scenes.get(0).getDevId();
			//condition_type:条件或者与或
			To.log("scenes.get(0).getRemark():"+scenes.get(0).getRemark());
			// remark holds the condition_type stored with the scene; only or selects OR, and
			// anything else shows AND.
			if(scenes.get(0).getRemark().equals("or")){
				bt_andor.setText("OR");
				tv_andor.setText("以下任一条件满足时");
			}else{
				bt_andor.setText("AND");
				tv_andor.setText("以下所有条件满足时");
			}
			To.log("修改情景 devId:"+devId);
			String tempSceneName=sceneName;
			tv_scene_name.setText(tempSceneName);
			iv_scene_icon.setBackgroundResource(getIconToStr.geticonTostr(strAreaIcon));
			message = "消息："+tv_scene_name.getText().toString()+" 情景 已自动触发!";
			tv_message.setText(message);//消息
			// getCbMessage 1 means notifications are on. The checkbox listener is attached in
			// onCreate only after this method runs, so is_push is set directly here and no toast
			// appears.
			if(scenes.get(0).getCbMessage().equals("1")){
				is_push=1;//通知
				cb_message_scene.setChecked(true);
			}else{
				cb_message_scene.setChecked(false);
				is_push=0;//不通知
			}
			try {			
				String cond=scenes.get(0).getCondition();
				String act=scenes.get(0).getAction();
				JSONArray jsonConditongarray=new JSONArray(cond);
				int jsonConditongarrayLength=jsonConditongarray.length();
				for(int j=0;j<jsonConditongarrayLength;j++)
				{
				JSONObject conditon=jsonConditongarray.getJSONObject(j);
				String type=conditon.getString("type");
				// Timer condition: value holds one time point or a start and end pair, each with
				// h, mi and an optional w weekday string. Hours and minutes are zero-padded, e.g.
				// h 8 and mi 5 give the name  定时：08:05. masterIFJson later reads these characters
				// back by position, so the format must not change.
				if(type.equals("33111")){
					JSONArray jsonarray=conditon.getJSONArray("value");
					int jsonarrayLength=jsonarray.length();
					String name="";
					String state="";
					if(jsonarrayLength==1){
						JSONObject s =jsonarray.getJSONObject(0);
						String h1=s.getString("h");							
						String mi1=s.getString("mi");
						h1=getDateFormat(h1);
						mi1=getDateFormat(mi1);
						name=" 定时："+h1+":"+mi1;
						// getWeek turns w into spaced weekday characters, e.g. 135 gives  一 三 五;
						// without w the state is the single-run text.
						if(s.has("w")){
							String w1=s.getString("w");						
							state="重复星期："+getWeek(w1);
							if(state.equals("重复星期： ")){
								state="重复星期： 单次";
							}
						}else{
							state="重复星期： 单次";
						}								
					}else if(jsonarrayLength==2){
						JSONObject s =jsonarray.getJSONObject(0);
						String h1=s.getString("h");							
						String mi1=s.getString("mi");
						h1=getDateFormat(h1);
						mi1=getDateFormat(mi1);
						JSONObject e =jsonarray.getJSONObject(1);
						String h2=e.getString("h");							
						String mi2=e.getString("mi");
						h2=getDateFormat(h2);
						mi2=getDateFormat(mi2);
						name=" 开始："+h1+":"+mi1+" 结束："+h2+":"+mi2;
						if(s.has("w")){
							To.log("1w:");
							String w1=s.getString("w");
							To.log("2w:"+w1);
							state="重复星期："+getWeek(w1);
							if(state.equals("重复星期： ")){
								state="重复星期： 单次";
							}
							To.log("3w:"+state);
						}else{
							state="重复星期： 单次";
						}
					}
					// Timer rows use the type code as both id and icon, with channel 1;
					// getAllDeviceIdAndType skips them.
					idList2.add("33111");		
					chList2.add("1");
					typeList2.add("33111");
					nameList2.add(name);
					stateList2.add(state);
					iconList2.add(33111);	
				}else if(type.equals("20511")
						||type.equals("20111")||type.equals("20121")||type.equals("20131")||type.equals("20141")
						||type.equals("20211")||type.equals("20311")
						||type.equals("20411")||type.equals("20911")||
						type.equals("20811")||type.equals("20821")||type.equals("20831")||
						type.equals("20611")||type.equals("21211")){
					// Key-level devices are looked up by devid and channel, and the key name and
					// icon form the row. Value 0 shows as 手动关 and any other value as 手动开, the same
					// two strings masterIFJson maps back.
					deviceKeys.clear();
					deviceKeys.addAll(deviceKeyDao.findOfDevidCh(masterId, conditon.getString("devid"), conditon.getString("ch")));
					if(deviceKeys.size()>0){
						idList2.add(deviceKeys.get(0).getDeviceId());	
						chList2.add(conditon.getString("ch"));
						typeList2.add(type);
						nameList2.add(deviceKeys.get(0).getKeyName());
						if(conditon.getString("value").equals("0")){
							stateList2.add("手动关");	
						}else{
							stateList2.add("手动开");	
						}					
						iconList2.add(To.strNumToIntNum(deviceKeys.get(0).getKeyIcon()));
					}else{
						// When the device is gone, the row keeps the name and icon saved inside
						// the condition (icon1 is preferred over icon), with id 1 and a
						// deleted-device state, so it still shows and can be removed.
						idList2.add("1");		
						chList2.add("1");
						typeList2.add(type);
						nameList2.add(conditon.getString("devicename"));
						iconList2.add(To.strNumToIntNum(conditon.has("icon1")?conditon.getString("icon1"):conditon.getString("icon")));
						stateList2.add("该设备已删除！");
					}
				}else if(type.equals("21111")||type.equals("21121")||type.equals("21131")||type.equals("21141")){					
					// The lookup uses device_mac when the condition carries one, otherwise devid
					// under the current master.
					devices.clear();
					if(conditon.has("device_mac")){
						devices.addAll(deviceDao.findMac(conditon.getString("device_mac")));
					}else{
						devices.addAll(deviceDao.findOfDevid(masterId, conditon.getString("devid")));
					}
					if(devices.size()>0){
						idList2.add(devices.get(0).getDeviceId());
						typeList2.add(type);
						nameList2.add(devices.get(0).getDeviceName());					
						iconList2.add(To.strNumToIntNum(devices.get(0).getDeviceIconType()));
						// The channel list stores channel and press count joined as text, e.g. ch
						// 2 with button_event 1 gives 21. masterIFJson splits off the first
						// character as the channel, so only one-digit channels survive the round
						// trip. Press count 1 shows 单击, 2 shows 双击 and anything else 三击.
						String keyname=conditon.getString("ch")+"键 ";
						String keystate="";
						if(conditon.has("button_event")){
							chList2.add(conditon.getString("ch")+conditon.getString("button_event"));	
							if(conditon.getString("button_event").equals("1")){
								keystate="单击";
							}else if(conditon.getString("button_event").equals("2")){
								keystate="双击";
							}else{
								keystate="三击";
							}
						}else{
							chList2.add(conditon.getString("ch")+conditon.getString("value"));
							if(conditon.getString("value").equals("1")){
								keystate="单击";
							}else if(conditon.getString("value").equals("2")){
								keystate="双击";
							}else{
								keystate="三击";
							}
						}		
						stateList2.add(keyname+keystate);			
					}else{
						idList2.add("1");		
						chList2.add("1");
						typeList2.add(type);
						nameList2.add(conditon.getString("devicename"));
						iconList2.add(To.strNumToIntNum(conditon.has("icon1")?conditon.getString("icon1"):conditon.getString("icon")));
						stateList2.add("该设备已删除！");
					}
				}else if(type.equals("25111")||type.equals("25211")||type.equals("25311")||type.equals("25411")||type.equals("25511")
						||type.equals("25611")||type.equals("25711")||type.equals("25811")||type.equals("21311")){
					devices.clear();
					if(conditon.has("device_mac")){
						devices.addAll(deviceDao.findMac(conditon.getString("device_mac")));
					}else{
						devices.addAll(deviceDao.findOfDevid(masterId, conditon.getString("devid")));
					}
					if(devices.size()>0){
						idList2.add(devices.get(0).getDeviceId());	
						typeList2.add(type);
						nameList2.add(devices.get(0).getDeviceName());					
						iconList2.add(To.strNumToIntNum(devices.get(0).getDeviceIconType()));
						// For this type, value 1 shows as 关 and anything else as 开; masterIFJson
						// maps 开 back to 0 and the rest to 1.
						if(type.equals("25111")){
							chList2.add("1");
							if(conditon.getString("value").equals("1")){
								stateList2.add("关");	
							}else{
								stateList2.add("开");
							}	
						}else if(type.equals("25211")){
							chList2.add("1");
							// A present value means motion. Otherwise no_motion_time is in seconds
							// and shown in whole minutes, e.g. 180 gives 3分钟无人移动.
							if(conditon.has("value")){
								stateList2.add("有人移动");	
							}else{
								stateList2.add((To.strNumToLongNum(conditon.getString("no_motion_time"))/60)+"分钟无人移动");
							}							
						}else if(type.equals("25311")||type.equals("25411")||type.equals("25511")||type.equals("25611")){
							chList2.add("1");
							if(conditon.getString("value").equals("0")){
								stateList2.add("正常");	
							}else{
								stateList2.add("报警");
							}	
						}else if(type.equals("25711")||type.equals("21311")){
							// Channel 1 is temperature and any other channel is humidity. value is
							// in hundredths and divided with integer division, e.g. 2650 shows as
							// 26°. masterIFJson multiplies the shown number by 100, so 2650 is
							// saved back as 2600.
							chList2.add(conditon.getString("ch"));	
							if(conditon.getString("ch").equals("1")){
							if(conditon.getString("compare").equals(">")){
								stateList2.add("温度高于 "+conditon.getInt("value")/100+"°");	
							}else{
								stateList2.add("温度低于 "+conditon.getInt("value")/100+"°");	
							}
							}else{
								if(conditon.getString("compare").equals(">")){
									stateList2.add("湿度高于 "+conditon.getInt("value")/100+"%");	
								}else{
									stateList2.add("湿度低于 "+conditon.getInt("value")/100+"%");	
								}
							}
						}
						
					}else{
						idList2.add("1");		
						chList2.add("1");
						typeList2.add(type);
						nameList2.add(conditon.getString("devicename"));
						iconList2.add(To.strNumToIntNum(conditon.has("icon1")?conditon.getString("icon1"):conditon.getString("icon")));
						stateList2.add("该设备已删除！");
					}
					
				}else if(type.equals("25911")){//门锁
					devices.clear();
					if(conditon.has("device_mac")){
						devices.addAll(deviceDao.findMac(conditon.getString("device_mac")));
					}else{
						devices.addAll(deviceDao.findOfDevid(masterId, conditon.getString("devid")));
					}	
					if(devices.size()>0){		
					typeList2.add(type);
					// Lock rows store a warning as its negative in the channel list, e.g. warning
					// 3 becomes -3, and otherwise store the user id. masterIFJson turns -1 to -5
					// back into warning and anything else into userid.
					if(conditon.has("warning")){
						chList2.add((-1*To.strNumToIntNum(conditon.getString("warning")))+"");
					}else{
						chList2.add(conditon.getString("userid"));
					}					
					idList2.add(devices.get(0).getDeviceId());
					nameList2.add(devices.get(0).getDeviceName());
					// The stored state text is reused unchanged: state if present, else statestr.
					if(conditon.has("state")){
						stateList2.add(conditon.getString("state"));	
					}else{
						stateList2.add(conditon.getString("statestr"));	
					}							
					iconList2.add(To.strNumToIntNum(devices.get(0).getDeviceIconType()));
				}else{
					idList2.add("1");		
					chList2.add("1");
					typeList2.add(type);
					nameList2.add(conditon.getString("devicename"));
					iconList2.add(To.strNumToIntNum(conditon.has("icon1")?conditon.getString("icon1"):conditon.getString("icon")));
					stateList2.add("该设备已删除！");
				}					
				}
				}
				// Actions are parsed in stored order, which is also the order they are sent in
				// when the scene is saved.
				JSONArray jsonActionarray=new JSONArray(act);
				int jsonActionarrayLength=jsonActionarray.length();
				To.log("情景 action jsonActionarrayLength:"+jsonActionarrayLength);
				for(int j=0;j<jsonActionarrayLength;j++)
				{
				JSONObject action=jsonActionarray.getJSONObject(j);			
				String type=action.getString("type");
				// Each action's raw JSON is appended before branching, one entry per action, so
				// jsonListResult2 has an entry even for rows whose device is gone. The 34001 and
				// fallback save paths resend this text.
				jsonListResult2.add(action.toString());
				if(type.equals("33011")){
					chListResult2.add("1");					
					typeListResult2.add("33011");
					// The delay value is in seconds; gettimes renders it, e.g. 125 gives 02分05秒,
					// and the same text is also kept as the row id.
					int inttimes=To.strNumToIntNum(action.getString("value"));						
					To.log("inttimes:"+inttimes);						
					nameListResult2.add("延时");
					stateListResult2.add(gettimes(inttimes));
					idListResult2.add(gettimes(inttimes));
					iconListResult2.add(33011);						
				}else if(type.equals("20111")||type.equals("20121")||type.equals("20131")||type.equals("20141")||type.equals("20211")
						||type.equals("20511")||type.equals("20811")||type.equals("20821")||type.equals("21211")){
					deviceKeys.clear();
					deviceKeys.addAll(deviceKeyDao.findOfDevidCh(masterId, action.getString("devid"),action.getString("ch")));
					if(deviceKeys.size()>0){
						idListResult2.add(deviceKeys.get(0).getDeviceId());
						chListResult2.add(action.getString("ch"));	
						typeListResult2.add(type);
						nameListResult2.add(deviceKeys.get(0).getKeyName());
						iconListResult2.add(To.strNumToIntNum(deviceKeys.get(0).getKeyIcon()));
						// Value 0 shows 关 and 2 shows 反转. For 20211 the level, in tenths of a
						// percent, shows as a percentage, e.g. 500 gives 50%. 20511 with level 0
						// shows 关, and everything else shows 开.
						if(action.getString("value").equals("0")){
							stateListResult2.add("关");	
						}else if(action.getString("value").equals("2")){
							stateListResult2.add("反转");	
						}else if(type.equals("20211")){
							stateListResult2.add(action.optInt("level")/10+"%");	
						}else if(type.equals("20511")&&action.optInt("level",1000)==0){
							stateListResult2.add("关");
						}else{
							stateListResult2.add("开");	
						}
					}else{
						idListResult2.add("1");
						chListResult2.add("1");	
						typeListResult2.add(type);
						nameListResult2.add(action.getString("devicename"));
						iconListResult2.add(To.strNumToIntNum(action.has("icon1")?action.getString("icon1"):action.getString("icon")));
						stateListResult2.add("该设备已删除！");
					}
				}else if(type.equals("20311")||type.equals("20411")||type.equals("20611")){
					deviceKeys.clear();
					deviceKeys.addAll(deviceKeyDao.findOfDevidCh(masterId, action.getString("devid"),action.getString("ch")));
					if(deviceKeys.size()>0){
						idListResult2.add(deviceKeys.get(0).getDeviceId());
						chListResult2.add(action.getString("ch"));	
						typeListResult2.add(type);
						nameListResult2.add(deviceKeys.get(0).getKeyName());		
						// A saved statestr wins. Otherwise value 0 is 暂停 and any other value shows
						// the level as a percentage, e.g. level 750 gives 开启度:75%.
						if(action.has("statestr")){
							stateListResult2.add(action.getString("statestr"));
						}else{
							if(action.getString("value").equals("0")){
								stateListResult2.add("暂停");	
							}else{
								stateListResult2.add("开启度:"+action.getInt("level") / 10+"%");
							}	}
						iconListResult2.add(To.strNumToIntNum(deviceKeys.get(0).getKeyIcon()));	
					}else{
						idListResult2.add("1");
						chListResult2.add("1");	
						typeListResult2.add(type);
						nameListResult2.add(action.getString("devicename"));
						iconListResult2.add(To.strNumToIntNum(action.has("icon1")?action.getString("icon1"):action.getString("icon")));
						stateListResult2.add("该设备已删除！");
					}
				}else if(type.equals("33121")){
					// 33121 entries wrap a command for another device, and type2 names that
					// device's type. For 26311 the row is rebuilt from the remote-key table and
					// takes type3 as its row type, so masterTHENJson handles it like a directly
					// added remote key.
					if(action.getString("type2").equals("26311")){
						rfDevices = new ArrayList<>();
						rfDevices.addAll(rfDeviceDao.findofrfdeviceId(masterId, action.getString("deviceKeyId")));
						To.log("aa rfDevices.size():"+rfDevices.size());
						if(rfDevices.size()>0){
							idListResult2.add(action.getString("deviceKeyId"));
							if(action.has("value")){
								chListResult2.add(action.getString("value"));
							}else{
								chListResult2.add(action.getString("ch"));
							}
							typeListResult2.add(action.getString("type3"));
							nameListResult2.add(rfDevices.get(0).getName());
							stateListResult2.add(action.getString("statestr"));
							iconListResult2.add(To.strNumToIntNum(rfDevices.get(0).getIcon()));
						}else{
							idListResult2.add("1");
							chListResult2.add("1");	
							typeListResult2.add(type);
							nameListResult2.add(action.getString("devicename"));
							iconListResult2.add(To.strNumToIntNum(action.has("icon1")?action.getString("icon1"):action.getString("icon")));
							stateListResult2.add("该设备已删除！");
						}
					}else{
						deviceKeys.clear();
						// Other wrapped devices are looked up on channel 1 and decoded from
						// data.cmd. The row type becomes type2, so the save path for that device
						// type is used.
						deviceKeys.addAll(deviceKeyDao.findOfDevidCh(masterId, action.getString("devid"),"1"));
						To.log("wifi插座:"+deviceKeys.size()+" type2:"+action.getString("type2"));
						if(deviceKeys.size()>0){
							idListResult2.add(deviceKeys.get(0).getDeviceId());
							chListResult2.add("1");	
							typeListResult2.add(action.getString("type2"));
							nameListResult2.add(deviceKeys.get(0).getKeyName());
							JSONObject data=new JSONObject(action.getString("data"));
							JSONObject cmd=new JSONObject(data.getString("cmd"));
							if(action.getString("type2").equals("20831")){
								if(cmd.getString("value").equals("0")){
									stateListResult2.add("关");	
								}else if(cmd.getString("value").equals("2")){
									stateListResult2.add("反转");	
								}else{
									stateListResult2.add("开");	
								}
							}else if(action.getString("type2").equals("26211")){
								// 26211: value 0 is 暂停; a level under 50 shows 关, over 950 shows
								// 开, and anything between shows as a percentage, e.g. 420 gives
								// 开启度:42%.
								if(cmd.getString("value").equals("0")){
									stateListResult2.add("暂停");	
								}else if(To.strNumToIntNum(cmd.getString("level"))<50){
									stateListResult2.add("关");	
								}else if(To.strNumToIntNum(cmd.getString("level"))>950){
									stateListResult2.add("开");	
								}else{
									stateListResult2.add("开启度:"+To.strNumToIntNum(cmd.getString("level"))/10+"%");
								}
							}
							iconListResult2.add(To.strNumToIntNum(deviceKeys.get(0).getKeyIcon()));
						}else{
							idListResult2.add("1");
							chListResult2.add("1");	
							typeListResult2.add(type);
							nameListResult2.add(action.getString("devicename"));
							iconListResult2.add(To.strNumToIntNum(action.has("icon1")?action.getString("icon1"):action.getString("icon")));
							stateListResult2.add("该设备已删除！");
						}
					}
				}else if(type.equals("20711")){
					devices.clear();
					if(action.has("device_mac")){
						devices.addAll(deviceDao.findMac(action.getString("device_mac")));
					}else{
						devices.addAll(deviceDao.findOfDevid(masterId, action.getString("devid")));
					}
					To.log("灯带 devices.size："+devices.size());
					if(devices.size()>0){
						idListResult2.add(devices.get(0).getDeviceId());
						chListResult2.add(action.getString("ch"));
						typeListResult2.add(type);
						nameListResult2.add(devices.get(0).getDeviceName());
						iconListResult2.add(To.strNumToIntNum(devices.get(0).getDeviceIconType()));
						if(action.getString("statestr").equals("模式关")){
							stateListResult2.add("模式关");
						}else if(action.getString("statestr").equals("模式1")){
							stateListResult2.add("模式1");
						}else if(action.getString("statestr").equals("模式2")){
							stateListResult2.add("模式2");
						}else if(action.getString("statestr").equals("模式3")){
							stateListResult2.add("模式3");
						}else if(action.getString("statestr").equals("模式4")){
							stateListResult2.add("模式4");
						}else if(action.getString("value").equals("0")){
							stateListResult2.add("关");
						}else{
							String setting="";
							// A ch longer than two characters is itself a setting JSON; otherwise
							// the device's stored getIsOften array is wrapped as {setting:...}.
							// The first entry's level, in tenths, gives the shown percentage.
							if(action.getString("ch").length()>2){
								setting=action.getString("ch");
							}else{
								setting="{setting:"+devices.get(0).getIsOften()+"}";
							}
							try {
								JSONObject settingObj = new JSONObject(setting);
								JSONArray jsonarray=(JSONArray) settingObj.opt("setting");  	
								JSONObject dataObj=jsonarray.getJSONObject(0);
								int bColor = dataObj.optInt("bColor") & 0xffffff;
								stateListResult2.add(dataObj.optInt("level")/10+"%");
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}else{
						idListResult2.add("1");
						chListResult2.add("1");	
						typeListResult2.add(type);
						nameListResult2.add(action.getString("devicename"));
						iconListResult2.add(To.strNumToIntNum(action.has("icon1")?action.getString("icon1"):action.getString("icon")));
						stateListResult2.add("该设备已删除！");
					}
				}else if(type.equals("22111")||type.equals("26311")){
					// Remote keys are looked up by deviceKeyId. The channel takes value when
					// present, else ch, and the row type comes from type2.
					rfDevices = new ArrayList<>();
					rfDevices.addAll(rfDeviceDao.findofrfdeviceId(masterId, action.getString("deviceKeyId")));
					To.log("aa rfDevices.size():"+rfDevices.size());
					if(rfDevices.size()>0){
						idListResult2.add(action.getString("deviceKeyId"));
						if(action.has("value")){
							chListResult2.add(action.getString("value"));
						}else{
							chListResult2.add(action.getString("ch"));
						}
						typeListResult2.add(action.getString("type2"));
						nameListResult2.add(rfDevices.get(0).getName());
						stateListResult2.add(action.getString("statestr"));
						iconListResult2.add(To.strNumToIntNum(rfDevices.get(0).getIcon()));
					}else{
						idListResult2.add("1");
						chListResult2.add("1");	
						typeListResult2.add(type);
						nameListResult2.add(action.getString("devicename"));
						iconListResult2.add(To.strNumToIntNum(action.has("icon1")?action.getString("icon1"):action.getString("icon")));
						stateListResult2.add("该设备已删除！");
					}
				}else if(type.equals("13011")||type.equals("13021")||type.equals("13031")){
					rfDevices = new ArrayList<>();
					// These types are looked up in the remote table by device_mac, which also
					// becomes the row id.
					rfDevices.addAll(rfDeviceDao.findofrfdeviceId(masterId, action.getString("device_mac")));
					To.log("aa rfDevices.size():"+rfDevices.size());
					if(rfDevices.size()>0){
						idListResult2.add(action.getString("device_mac"));
						chListResult2.add("1");
						typeListResult2.add(action.getString("type"));
						nameListResult2.add(rfDevices.get(0).getName());
						stateListResult2.add(action.getString("statestr"));
						iconListResult2.add(To.strNumToIntNum(rfDevices.get(0).getIcon()));
					}else{
						idListResult2.add("1");
						chListResult2.add("1");	
						typeListResult2.add(type);
						nameListResult2.add(action.getString("devicename"));
						iconListResult2.add(To.strNumToIntNum(action.has("icon1")?action.getString("icon1"):action.getString("icon")));
						stateListResult2.add("该设备已删除！");
					}
				}else if(type.equals("34001")){//扬声器控制
					idListResult2.add(action.getString("master_mac"));		
					String tempCh="";
					// The channel records which section the action holds: led gives 1, music 2,
					// alter 3, and none gives empty text; editSceneResult uses it to choose the
					// editor. The icon falls back to 12811 when the action carries none.
					if(action.has("led")){
						tempCh="1";
					}else if(action.has("music")){
						tempCh="2";
					}else if(action.has("alter")){
						tempCh="3";
					}
					chListResult2.add(tempCh);
					typeListResult2.add(type);
					nameListResult2.add(action.getString("devicename"));
					int tempIcon=12811;
					if(action.has("icon")){
						tempIcon=To.strNumToIntNum(action.getString("icon"));
					}else if(action.has("icon1")){
						tempIcon=To.strNumToIntNum(action.getString("icon1"));					
					}
					iconListResult2.add(tempIcon);
					stateListResult2.add(action.getString("statestr"));
				}else if(type.equals("31011")){
					String devid=action.getString("devid");
					// An action pointing at this scene's own devId becomes the 本情景 row. cmd trig
					// shows 执行; otherwise sta 1 shows 启用 and 0 shows 禁用, matching what
					// masterTHENJson maps back.
					if(devid.equals(devId)){
						idListResult2.add(devid);	
						chListResult2.add("1");
						typeListResult2.add("31011");
						nameListResult2.add("本情景");
						if(action.has("cmd")){
							if(action.getString("cmd").equals("trig")){
								stateListResult2.add("执行");	
							}else{
								if(action.has("sta")){
									if(action.getString("sta").equals("1")){
										stateListResult2.add("启用");	
								}else if(action.getString("sta").equals("0")){
									stateListResult2.add("禁用");	
								}
							}
						}
						}else{
							if(action.getString("sta").equals("1")){
								stateListResult2.add("启用");	
						}else if(action.getString("sta").equals("0")){
							stateListResult2.add("禁用");	
						}
					}
						iconListResult2.add(To.strNumToIntNum(strAreaIcon));
					}else{
						// scenes is reused for the target lookup, so after this loop it no longer
						// holds the scene being edited; the needed fields were copied earlier. If
						// the target scene is missing, the row keeps devid with the saved name,
						// icon and statestr.
						scenes.clear();
						scenes.addAll(sceneDao.findOfDevid(masterId, devid));
						if(scenes.size()>0){
							idListResult2.add(devid);	
							chListResult2.add("1");
							typeListResult2.add("31011");
							nameListResult2.add(scenes.get(0).getName());						
							if(action.has("cmd")){
								if(action.getString("cmd").equals("trig")){
									stateListResult2.add("执行");	
								}else{
									if(action.has("sta")){
										if(action.getString("sta").equals("1")){
											stateListResult2.add("启用");	
									}else if(action.getString("sta").equals("0")){
										stateListResult2.add("禁用");	
									}
								}
							}
							}else{
								if(action.getString("sta").equals("1")){
									stateListResult2.add("启用");	
							}else if(action.getString("sta").equals("0")){
								stateListResult2.add("禁用");	
							}
							}
							iconListResult2.add(To.strNumToIntNum(scenes.get(0).getSceneIcon()));	
						}else{
							idListResult2.add(devid);
							chListResult2.add("1");
							typeListResult2.add(type);
							nameListResult2.add(action.getString("devicename"));
							iconListResult2.add(To.strNumToIntNum(action.has("icon1")?action.getString("icon1"):action.getString("icon")));
							stateListResult2.add(action.getString("statestr"));
						}
					}
				}else {
					// Remaining types: name, icon, channel and state come from the saved action,
					// and the local device lookup only decides the id. When it fails, the id is 0
					// and the state is the deleted-device text.
					devices.clear();
					if(action.has("device_mac")){
						devices.addAll(deviceDao.findMac(action.getString("device_mac")));
					}else{
						devices.addAll(deviceDao.findOfDeviceId(masterId, type, action.getString("deviceId")));
					}
					chListResult2.add(action.getString("ch"));
					typeListResult2.add(type);
					nameListResult2.add(action.getString("devicename"));
					iconListResult2.add(To.strNumToIntNum(action.has("icon1")?action.getString("icon1"):action.getString("icon")));
					if(devices.size()>0){
						idListResult2.add(devices.get(0).getDeviceId());
						stateListResult2.add(action.getString("statestr"));	
					}else{
						idListResult2.add("0");
						stateListResult2.add("该设备已删除！");
					}
				}			
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Pushes the parsed rows into both adapters. Afterwards nameList, stateList and the
			// Result lists without the 2 refer to the same list objects as their 2 counterparts,
			// until the next edit replaces them with copies.
			adapter.setDataIcon(iconList2);
			adapter.setData(nameList2);
			adapter.setDataState(stateList2);
			adapter.notifyDataSetChanged();
			stateList=stateList2;
			nameList=nameList2;
			stateList=stateList2;
			sceneResultListAdapter.setDataIcon(iconListResult2);
			sceneResultListAdapter.setDataName(nameListResult2);
			sceneResultListAdapter.setDataState(stateListResult2);
			sceneResultListAdapter.setDataId(idListResult2);
			sceneResultListAdapter.setDataCh(chListResult2);
			sceneResultListAdapter.setDataType(typeListResult2);
			sceneResultListAdapter.notifyDataSetChanged();
			iconListResult=iconListResult2;
			nameListResult=nameListResult2;
			stateListResult=stateListResult2;
			idListResult=idListResult2;
			chListResult=chListResult2;					
			typeListResult=typeListResult2;
			
		}
	}
	/**
	 * Formats a second count as two-digit minutes and seconds. Under 60 gives seconds only, e.g.
	 * 45 gives 45秒; whole minutes get 00 seconds, e.g. 120 gives 02分00秒; otherwise e.g. 125 gives
	 * 02分05秒. Minutes are not folded into hours, so 3725 gives 62分05秒. masterTHENJson parses this
	 * text back by its length and fixed positions.
	 */
	public String gettimes(int times){
		String stime="";
		if(times<60){
			stime=getDateFormat(times+"")+"秒";
		}else{
			if(times%60==0){
				stime=getDateFormat((times/60)+"")+"分"+"00秒";
			}else{
				stime=getDateFormat((times/60)+"")+"分"+getDateFormat((times%60)+"")+"秒";
			}
		}			
		To.log("秒数转换为分钟秒:"+stime);
		return stime;
	}
	/**
	 * Pads a one-character string with a leading 0, e.g. 7 becomes 07; empty and longer strings
	 * come back unchanged.
	 */
	public String getDateFormat(String time){
		if(time.length()==1){
			time="0"+time;
		}
		return time;
	}
	/**
	 * Maps each digit 0 to 6 to a weekday character, with 0 as 日, each preceded by a space, e.g.
	 * 06 gives  日 六. Any other character adds only its space. masterIFJson reads the character
	 * after each space to rebuild the digits.
	 */
	public String getWeek(String numWeek){
		String week="";
		for(int j=0;j<numWeek.length();j++){
			week=week+" ";
			if(numWeek.substring(j,j+1).equals("0")){
				week=week+"日";
			}else if(numWeek.substring(j,j+1).equals("1")){
				week=week+"一";
			}else if(numWeek.substring(j,j+1).equals("2")){
				week=week+"二";
			}else if(numWeek.substring(j,j+1).equals("3")){
				week=week+"三";
			}else if(numWeek.substring(j,j+1).equals("4")){
				week=week+"四";
			}else if(numWeek.substring(j,j+1).equals("5")){
				week=week+"五";
			}else if(numWeek.substring(j,j+1).equals("6")){
				week=week+"六";
			}
		}
		To.log("week:"+week+"x");					
		return week;
	}
	/*
	 * http添加zigbee情景
	 * scene_devices:情景设备数组，每项含 type:设备类型 和 device_id:设备id
	 * */
	public void addZigbeeSceneHttp(String master_id, String name,
			String devid,final String icon, String condition, String action,
			String message,final int is_push,int enable,String scene_devices,String condition_type){
		// Posts a new scene as a form body with the token header. Only name, condition, action and
		// message go through URLEncoder; master_id, devid, icon, scene_devices and condition_type
		// are inserted as they are, so they must not contain & or =. On code 200 it asks
		// GetDataListOfHttp to refetch the scene list and leaves the popup up for MsgReceiver to
		// close. Every other outcome dismisses the popup and keeps the screen open for another
		// try.
		To.log("master_id="+master_id+" name="+name+" devid="+devid+" icon="+icon
				+" condition_type="+condition_type
				+" condition="+condition+" action="+action
				+" message="+message+" is_push="+is_push+" enable="+enable+" scene_devices="+scene_devices);
		HttpUtils utils = new HttpUtils();
		RequestParams params = new RequestParams("UTF-8");
		params.addHeader("token", token);
		params.setContentType("application/x-www-form-urlencoded");
		try {
			params.setBodyEntity(new StringEntity("master_id="+master_id
					+"&name="+URLEncoder.encode(name,"utf8")
					+"&devid="+devid
					+"&icon="+icon
					+"&condition="+URLEncoder.encode(condition,"utf8")
					+"&action="+URLEncoder.encode(action,"utf8")
					+"&message="+URLEncoder.encode(message,"utf8")
					+"&is_push="+is_push
					+"&enable="+enable
					+"&scene_devices="+scene_devices
					+"&condition_type="+condition_type,
					  "UTF-8"));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		utils.send(HttpRequest.HttpMethod.POST,GlobalConstants.URL_add_scene,params,
				 new RequestCallBack<String>() {
						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							String result1 = responseInfo.result;
							To.tos2(getApplicationContext(), "result:"+result1);
							try {
								JSONObject result = new JSONObject(result1);
								String code=result.optString("code");
								String msg=result.optString("msg");
								// Only code 200 counts as saved. Any other code, including a
								// missing one that optString returns as empty text, shows msg and
								// dismisses the popup.
								if(code.equals("200")){
									To.tos(getApplication(), "情景保存成功");
									GetDataListOfHttp getSceneListOfHttp=new GetDataListOfHttp(SceneActivity.this);
									getSceneListOfHttp.getSceneListData();
								}else{
									To.tos(getApplicationContext(), "添加情景失败："+msg);
									mPopupWindow.dismiss();
								}							
							} catch (JSONException e) {
								e.printStackTrace();
								mPopupWindow.dismiss();
							}							
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							To.tos(getApplicationContext(), "添加情景 网络失败");
							mPopupWindow.dismiss();
							}
				});			
	}
	/*
	 * http修改zigbee情景
	 * scene_devices:情景设备数组，每项含 type:设备类型 和 device_id:设备id
	 * */
	public void updataZigbeeSceneHttp(String scene_id, String name,
			final String icon, String condition, String action,
			String message,final int is_push,int enable,String scene_devices,String condition_type){
		// Same request as addZigbeeSceneHttp for an existing scene: scene_id replaces master_id
		// and devid, and the rest of the body, the encoding rules and the outcome handling are the
		// same. The master id and devId in the log are fields and are not part of the body.
		To.log("master_id="+masterId+" name="+name+" devid="+devId+" icon="+icon
				+" condition_type="+condition_type
				+" condition="+condition+" action="+action
				+" message="+message+" is_push="+is_push+" enable="+enable+" scene_devices="+scene_devices);
		HttpUtils utils = new HttpUtils();
		RequestParams params = new RequestParams("UTF-8");
		params.addHeader("token", token);
		params.setContentType("application/x-www-form-urlencoded");
		try {
			params.setBodyEntity(new StringEntity("scene_id="+scene_id
					+"&name="+URLEncoder.encode(name,"utf8")
					+"&icon="+icon
					+"&condition="+URLEncoder.encode(condition,"utf8")
					+"&action="+URLEncoder.encode(action,"utf8")
					+"&message="+URLEncoder.encode(message,"utf8")
					+"&is_push="+is_push
					+"&enable="+enable
					+"&scene_devices="+scene_devices
					+"&condition_type="+condition_type,
					  "UTF-8"));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		utils.send(HttpRequest.HttpMethod.POST,GlobalConstants.URL_edit_scene,params,
				 new RequestCallBack<String>() {
						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							String result1 = responseInfo.result;
							To.tos2(getApplicationContext(), "result:"+result1);
							try {
								JSONObject result = new JSONObject(result1);
								String code=result.optString("code");
								String msg=result.optString("msg");
								if(code.equals("200")){
									To.tos(getApplication(), "情景保存成功");
									GetDataListOfHttp getSceneListOfHttp=new GetDataListOfHttp(SceneActivity.this);
									getSceneListOfHttp.getSceneListData();
								}else{
									To.tos(getApplicationContext(), "修改情景失败："+msg);
									mPopupWindow.dismiss();
								}							
							} catch (JSONException e) {
								e.printStackTrace();
								mPopupWindow.dismiss();
							}							
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							To.tos(getApplicationContext(), "修改情景 网络失败");
							mPopupWindow.dismiss();
							}
				});			
	}
	 /**
	  * Builds the scene_devices array sent on save: one {type, device_id} object per condition row
	  * except timer rows (33111), then one per action row except delay rows (33011), in row order.
	  * Remote-key action rows are replaced by the device that holds the key: its parent id, with
	  * the type found by trying 22111 and then 26311.
	  */
	 public String getAllDeviceIdAndType(){
    	JSONArray arrayAllDeviceIdAndTypes = new JSONArray();//条件和执行中的设备id和类型
    	  try {
    	for(int i=0;i<idList2.size();i++){ 
    		String type=typeList2.get(i);
    		String id=idList2.get(i);
    		if(!type.equals("33111")){
    			JSONObject jo = new JSONObject();
    			jo.put("type",type);
    			jo.put("device_id",id);
    			arrayAllDeviceIdAndTypes.put(jo);
    		}
    		}
    	for(int i=0;i<idListResult2.size();i++){ 
    		String type=typeListResult2.get(i);
    		String id=idListResult2.get(i);
    		if(!type.equals("33011")){
    			// Remote keys are listed under the device that owns them rather than under their
    			// own id.
    			if(type.equals("12211")||type.equals("12311")||type.equals("12411")||type.equals("12511")
    					||type.equals("12611")||type.equals("12711")||type.equals("12811")||type.equals("12911")
    					||type.equals("13911")||type.equals("13011")){//遥控设备取其所属设备的id和类型
    				JSONObject jo = new JSONObject();	
    				rfDevices = new ArrayList<>();
					rfDevices.addAll(rfDeviceDao.findofrfdeviceId(masterId, idListResult2.get(i)));
					To.log("idListResult2.get(i):"+idListResult2.get(i)+" rfDevices.size():"+rfDevices.size());
					if(rfDevices.size()>0){
						jo.put("device_id",rfDevices.get(0).getDeviceId());
						devices.clear();
						devices.addAll(deviceDao.findOfDeviceId(masterId, "22111", rfDevices.get(0).getDeviceId()));
						if(devices.size()<1){
							devices.addAll(deviceDao.findOfDeviceId(masterId, "26311", rfDevices.get(0).getDeviceId()));
						}
						if(devices.size()>0){
							jo.put("type",devices.get(0).getDeviceType());	
						}			
						devices.clear();
						rfDevices.clear();
					}
					// The object is appended even when the key lookup failed, which leaves an
					// empty {} in the array.
					arrayAllDeviceIdAndTypes.put(jo);
    			}else{
    				JSONObject jo = new JSONObject();
        			jo.put("type",type);
        			jo.put("device_id",id);
        			arrayAllDeviceIdAndTypes.put(jo);
    			}    			
    		}
    		}
    	  } catch (JSONException e) {
  			e.printStackTrace();
  		}
    	  To.log("arrayAllDeviceIdAndTypes:"+arrayAllDeviceIdAndTypes.toString());
    	  return arrayAllDeviceIdAndTypes.toString();
    }
	 /**
	  * Serialises the condition rows into the JSON array sent as condition. It reads no stored
	  * JSON: each entry is rebuilt from the display text in stateList2, nameList and chList2, so
	  * it depends on the exact strings written by initDataOfsceneId and the add and update
	  * helpers. A row whose device lookup fails keeps only statestr, devicename and icon1.
	  */
	 public String masterIFJson() throws JSONException{
		 JSONArray arrayCons = new JSONArray();//条件数组
	// The loop bound and the timer text come from nameList, which each edit rebuilds as a copy of
	// nameList2, so the two must have the same length.
	for(int i=0;i<nameList.size();i++){ 
			JSONObject jo = new JSONObject();
			String type=typeList2.get(i);
			To.log("type:"+type);
			// statestr, devicename and icon1 let initDataOfsceneId still show the row if its
			// device is deleted later.
			jo.put("statestr",stateList2.get(i));
			jo.put("devicename",nameList2.get(i));
			jo.put("icon1",""+String.valueOf(iconList2.get(i)));			
			if(type.equals("33111")){//定时
				jo.put("type",33111);
				jo.put("devid",1);
				// Drops the five-character prefix 重复星期： and keeps the spaced weekday text, e.g.  一
				// 三 or  单次.
				String tempWeek=stateList2.get(i).substring(5,stateList2.get(i).length());
				String tempTime=nameList.get(i);
				To.log("tempWeek:"+tempWeek+"tempTime:"+tempTime);
				JSONArray arrayvalue = new JSONArray();
				JSONObject jsonvalue = new JSONObject();//value值object
				String week="";
				
				// Length 3 is the  单次 case. Otherwise the loop advances j twice per pass and reads
				// only the odd positions holding a day after each space, e.g.  一 三 gives 13.
				if(tempWeek.length()==3){
					week="单次";
				}else{
					for(int j=0;j<tempWeek.length();j++){
						j=j+1;					
						if(tempWeek.substring(j,j+1).equals("日")){
							week=week+"0";
						}else if(tempWeek.substring(j,j+1).equals("一")){
							week=week+"1";
						}else if(tempWeek.substring(j,j+1).equals("二")){
							week=week+"2";
						}else if(tempWeek.substring(j,j+1).equals("三")){
							week=week+"3";
						}else if(tempWeek.substring(j,j+1).equals("四")){
							week=week+"4";
						}else if(tempWeek.substring(j,j+1).equals("五")){
							week=week+"5";
						}else if(tempWeek.substring(j,j+1).equals("六")){
							week=week+"6";
						}
					}
				}
				To.log("week:"+week);	
				// A single-run timer gets an absolute date: today if the start time is still
				// ahead, else tomorrow. Equal hour and minute count as passed. The rollover
				// handles month and year ends, e.g. at 23:00 on 31 December an 08:30 timer gets
				// year plus 1, month 1, day 1.
				if(week.equals("单次")){
					int year=To.strNumToIntNum(getTime.getNowTime("yyyy"));
					int month=To.strNumToIntNum(getTime.getNowTime("MM"));
					int day=To.strNumToIntNum(getTime.getNowTime("dd"));
					int hour=To.strNumToIntNum(getTime.getNowTime("HH"));
					int minute=To.strNumToIntNum(getTime.getNowTime("mm"));
					int dayCountOfThisMonth=getTime.getMaxDayByYearMonth(year,month);
					To.log("month:"+month+"day:"+day);
					// A name longer than 10 characters is the start/end form  开始：08:30 结束：18:00,
					// whose fixed positions 4-6, 7-9, 13-15 and 16-end give 08, 30, 18 and 00. The
					// end point takes the same date as the start.
					if(tempTime.length()>10){
					String H=tempTime.substring(4,6);
					String MI=tempTime.substring(7,9);
					String H2=tempTime.substring(13,15);
					String MI2=tempTime.substring(16,tempTime.length());
					To.log("H:"+H+"MI:"+MI+"H2:"+H2+"MI2:"+MI2);
					if(To.strNumToIntNum(H)>hour||(To.strNumToIntNum(H)==hour&&To.strNumToIntNum(MI)>minute)){
						
					}else{//时间已过，顺延到下一天
						if(day+1>dayCountOfThisMonth){
							day=1;
							if(month+1>12){
								month=1;
								year=year+1;
							}else{
								month=month+1;
							}
							
						}else{
							day=day+1;
						}
					}
					To.log("month:"+month+"day:"+day);
						jsonvalue.put("y",year);
						jsonvalue.put("mo",month);
						jsonvalue.put("d",day);
						jsonvalue.put("h",To.strNumToIntNum(H));
						jsonvalue.put("mi",To.strNumToIntNum(MI));
						arrayvalue.put(jsonvalue);
						
						JSONObject jsonvalue2 = new JSONObject();
						
						jsonvalue2.put("y",year);
						jsonvalue2.put("mo",month);
						jsonvalue2.put("d",day);
						jsonvalue2.put("h",To.strNumToIntNum(H2));
						jsonvalue2.put("mi",To.strNumToIntNum(MI2));
						arrayvalue.put(jsonvalue2);
				}else{
					// The single form  定时：08:30 gives the hour from positions 4-6 and the minute
					// from 7 to the end.
					String H=tempTime.substring(4,6);							
					String MI=tempTime.substring(7,tempTime.length());
					To.log("H:"+H+"MI:"+MI);
					if(To.strNumToIntNum(H)>hour||(To.strNumToIntNum(H)==hour&&To.strNumToIntNum(MI)>minute)){
						
					}else{//时间已过，顺延到下一天
						if(day+1>dayCountOfThisMonth){
							day=1;
							if(month+1>12){
								month=1;
								year=year+1;
							}else{
								month=month+1;
							}
							
						}else{
							day=day+1;
						}
					}
					To.log("month:"+month+"day:"+day);
					jsonvalue.put("y",year);
					jsonvalue.put("mo",month);
					jsonvalue.put("d",day);
					jsonvalue.put("h",To.strNumToIntNum(H));
					jsonvalue.put("mi",To.strNumToIntNum(MI));
					arrayvalue.put(jsonvalue);
					
				}
				}else{
				// Repeating timers send w with each time point instead of a date.
				if(tempTime.length()>10){
					String H=tempTime.substring(4,6);
					String MI=tempTime.substring(7,9);
					String H2=tempTime.substring(13,15);
					String MI2=tempTime.substring(16,tempTime.length());
					To.log("H:"+H+"MI:"+MI+"H2:"+H2+"MI2:"+MI2);
					jsonvalue.put("w",week);
					jsonvalue.put("h",To.strNumToIntNum(H));
					jsonvalue.put("mi",To.strNumToIntNum(MI));
					arrayvalue.put(jsonvalue);
					
					JSONObject jsonvalue2 = new JSONObject();
					jsonvalue2.put("w",week);
					jsonvalue2.put("h",To.strNumToIntNum(H2));
					jsonvalue2.put("mi",To.strNumToIntNum(MI2));
					arrayvalue.put(jsonvalue2);
			}else{
				String H=tempTime.substring(4,6);							
				String MI=tempTime.substring(7,tempTime.length());
				To.log("H:"+H+"MI:"+MI);
				jsonvalue.put("w",week);
				jsonvalue.put("h",To.strNumToIntNum(H));
				jsonvalue.put("mi",To.strNumToIntNum(MI));
				arrayvalue.put(jsonvalue);
				}
					
				}
				jo.put("value",arrayvalue);
			}else if(type.equals("20111")||type.equals("20121")||type.equals("20131")||type.equals("20141")
					||type.equals("20811")||type.equals("20821")||type.equals("20831")
					||type.equals("21211")){
				devices.clear();
				// Device rows are resolved by type and device id from idList2; if the lookup
				// fails, the entry is left without type or devid.
				devices.addAll(deviceDao.findOfDeviceId(masterId, type, idList2.get(i)));
				if(devices.size()>0){
					jo.put("compare","==");
					jo.put("type",To.strNumToIntNum(devices.get(0).getDeviceType()));
					jo.put("devid",To.strNumToIntNum(devices.get(0).getDevid()));
					jo.put("ch",To.strNumToIntNum(chList2.get(i)));
					// 手动开 sends value 1 and anything else sends 0; both send button_event 1.
					if(stateList2.get(i).equals("手动开")){
						jo.put("value",1);	
						jo.put("button_event",1);
					}else{
						jo.put("value",0);	
						jo.put("button_event",1);
					}	
				}					
			}else if(type.equals("20211")||type.equals("20311")||type.equals("20411")||type.equals("20511")||type.equals("20611")){
				devices.clear();
				devices.addAll(deviceDao.findOfDeviceId(masterId, type, idList2.get(i)));
				if(devices.size()>0){
					jo.put("type",type);
					jo.put("devid",To.strNumToIntNum(devices.get(0).getDevid()));
					// For these types both states send value 1: 手动开 on channel 1, anything else on
					// channel 3.
					if(stateList2.get(i).equals("手动开")){
						jo.put("compare","==");					
						jo.put("value",1);	
						jo.put("ch",1);	
						jo.put("button_event",1);
					}else{
						jo.put("compare","==");					
						jo.put("value",1);	
						jo.put("ch",3);	
						jo.put("button_event",1);
					}	
				}					
			}else if(type.equals("21111")||type.equals("21121")||type.equals("21131")||type.equals("21141")){
				devices.clear();
				devices.addAll(deviceDao.findOfDeviceId(masterId, type, idList2.get(i)));
				if(devices.size()>0){
					jo.put("type",To.strNumToIntNum(type));
					jo.put("devid",To.strNumToIntNum(devices.get(0).getDevid()));
					To.log("chList2.get(i):"+chList2.get(i));
					jo.put("compare","==");
					// chList2 holds channel and press count as one string, e.g. 21: the first
					// character gives ch 2, and the rest, 1, is sent as both button_event and
					// value.
					jo.put("ch",To.strNumToIntNum(chList2.get(i).substring(0, 1)));//第一位是通道
					jo.put("button_event",To.strNumToIntNum(chList2.get(i).substring(1)));//第2位是button_event
					jo.put("value",To.strNumToIntNum(chList2.get(i).substring(1)));//第2位是value
				}				
			}else if(type.equals("25111")||type.equals("25211")||type.equals("25311")||type.equals("25411")||type.equals("25511")
					||type.equals("25611")||type.equals("25711")||type.equals("25811")||type.equals("25911")||type.equals("21311")){
				devices.clear();
				devices.addAll(deviceDao.findOfDeviceId(masterId, type, idList2.get(i)));
				// Sensor entries also carry the master and device MAC from the device table.
				if(devices.size()>0){
					jo.put("type",To.strNumToIntNum(type));
					jo.put("devid",To.strNumToIntNum(devices.get(0).getDevid()));	
					jo.put("master_mac",devices.get(0).getMasterMac());	
					jo.put("device_mac",devices.get(0).getMac());
					if(type.equals("25111")){
						jo.put("compare","==");
						if(stateList2.get(i).equals("开")){
							jo.put("value",0);	
						}else{
							jo.put("value",1);	
						}	
					}else if(type.equals("25211")){
						jo.put("compare","==");
						if(stateList2.get(i).equals("有人移动")){
							jo.put("value",1);	
						}else{	
							// State text such as 3分钟无人移动 (7 characters) loses its last six
							// characters to leave 3, which is sent as 180 seconds; shorter text
							// falls back to 180.
							if(stateList2.get(i).length()>5){
							jo.put("no_motion_time",To.strNumToIntNum(stateList2.get(i).substring(0, stateList2.get(i).length()-6))*60);	}
							else{
								jo.put("no_motion_time",180);
							}
						}	
					}else if(type.equals("25311")||type.equals("25411")||type.equals("25511")||type.equals("25611")){
						jo.put("compare","==");
						if(stateList2.get(i).equals("报警")){
							jo.put("value",1);
						}else{
							jo.put("value",0);	
						}	
					}else if(type.equals("25711")||type.equals("21311")){
						// State text such as 温度高于 26° splits into the four-character comparison
						// and the number between position 5 and the last character, sent times
						// 100, e.g. 26 gives 2600. The comparison picks compare and the channel:
						// temperature is 1, humidity 2.
						String c=stateList2.get(i).substring(0, 4);
						String sz=stateList2.get(i).substring(5, stateList2.get(i).length()-1);
						To.log("c:"+c+" sz:"+sz);
						jo.put("value",(To.strNumToIntNum(sz))*100);	
						if(c.equals("温度高于")){
							jo.put("compare",">");
							jo.put("ch",1);
						}else if(c.equals("温度低于")){
							jo.put("compare","<");
							jo.put("ch",1);
						}else if(c.equals("湿度高于")){
							jo.put("compare",">");
							jo.put("ch",2);
						}else if(c.equals("湿度低于")){
							jo.put("compare","<");
							jo.put("ch",2);
						}
					}else if(type.equals("25911")){
						jo.put("type",To.strNumToIntNum(type));
						jo.put("devid",To.strNumToIntNum(devices.get(0).getDevid()));
						// A channel of -1 to -5 is a stored warning code and is sent back as a
						// positive warning; any other channel is a user id.
						if(To.strNumToIntNum(chList2.get(i))==-1){
							jo.put("warning",1);	
						}else if(To.strNumToIntNum(chList2.get(i))==-2){
							jo.put("warning",2);	
						}else if(To.strNumToIntNum(chList2.get(i))==-3){
							jo.put("warning",3);	
						}else if(To.strNumToIntNum(chList2.get(i))==-4){
							jo.put("warning",4);	
						}else if(To.strNumToIntNum(chList2.get(i))==-5){
							jo.put("warning",5);
						}else{
							jo.put("userid",To.strNumToIntNum(chList2.get(i)));	
						}
									
						jo.put("deviceid",idList2.get(i));	
					}
				}					
			}    		
		// Every condition row is appended, whichever branch ran.
		arrayCons.put(jo); //将每个条件放在数组中
		}	  	    
	   To.tos2(getApplicationContext(), "IF:"+arrayCons.toString());  
	   return arrayCons.toString(); 
	 }
	 /**
	  * Serialises the action rows into the JSON array sent as action, in row order. Delay, scene
	  * and most device rows are rebuilt from their state text, while 34001 rows and the fallback
	  * types resend the stored JSON from jsonListResult2. Rows whose device or remote key is no
	  * longer in the local tables are left out, so the array can be shorter than the list.
	  * settingOnClick refuses results longer than 2000 characters.
	  */
	 public String masterTHENJson() throws JSONException{
		 JSONArray arrayResults = new JSONArray();//执行数组
			for(int i=0;i<typeListResult2.size();i++){ 
					JSONObject jo = new JSONObject();
					String type=typeListResult2.get(i);
					To.log("THEN type:"+type);
					// As with conditions, statestr, devicename and icon1 let initDataOfsceneId
					// rebuild the row even if its device is deleted later.
					jo.put("statestr",stateListResult2.get(i));
					jo.put("devicename",nameListResult2.get(i));
					jo.put("icon1",iconListResult2.get(i));
					if(type.equals("33011")){
						jo.put("type",33011);
						jo.put("cmd","edit");
						int inttimes=0;
						String strtime=stateListResult2.get(i);
						int timeLeng=strtime.length();
						// Inverse of gettimes by length: 3 characters such as 45秒 give 45; 4
						// characters take the first two as minutes; 6 characters such as 02分05秒
						// give 2*60+5 = 125. Other lengths send 0.
						if(timeLeng==3){
							strtime=strtime.substring(0,2);//从0位开始截取两位字符
							inttimes=To.strNumToIntNum(strtime);
						}else if(timeLeng==4){
							strtime=strtime.substring(0,2);//从0位开始截取两位字符
							inttimes=To.strNumToIntNum(strtime)*60;
						}else if(timeLeng==6){
							strtime=strtime.substring(0,2);//从0位开始截取两位字符
							inttimes=To.strNumToIntNum(strtime)*60;
							strtime=stateListResult2.get(i).substring(3,5);//从3位开始截取两位字符
							inttimes=inttimes+To.strNumToIntNum(strtime);
						}
						To.log("intDelay:"+inttimes);
						jo.put("value",inttimes);
						arrayResults.put(jo);			
					}else if(type.equals("31011")){
						jo.put("type",31011);
						// 执行 sends cmd trig, 启用 sends edit with sta 1, and anything else sends
						// edit with sta 0.
						if(stateListResult2.get(i).equals("执行")){
							jo.put("cmd","trig");
						}else if(stateListResult2.get(i).equals("启用")){
							jo.put("cmd","edit");
							jo.put("sta",1);
						}else{
							jo.put("cmd","edit");
							jo.put("sta",0);
						}						
						jo.put("devid",To.strNumToIntNum(idListResult2.get(i)));
						To.log("idListResult2.get(i):"+idListResult2.get(i));
						arrayResults.put(jo);
					}else if(type.equals("34001")){
						JSONObject jsonObj=null;
						try {
							// 34001 rows send their stored JSON unchanged.
							jsonObj = new JSONObject(jsonListResult2.get(i));
						} catch (JSONException e) {
							e.printStackTrace();
						}
						arrayResults.put(jsonObj);
					}else if(type.equals("12211")||type.equals("12311")||type.equals("12411")||type.equals("12511")
							||type.equals("12611")||type.equals("12711")||type.equals("12811")||type.equals("12911")
							||type.equals("13911")){			
						// Remote-key rows: the key is found by its id, then the device holding it,
						// trying 22111 before 26311; only those two parent types produce an entry.
						rfDevices = new ArrayList<>();
						rfDevices.addAll(rfDeviceDao.findofrfdeviceId(masterId, idListResult2.get(i)));
						To.log("idListResult2.get(i):"+idListResult2.get(i)+" rfDevices.size()"+rfDevices.size());
						if(rfDevices.size()>0){
						devices.clear();
						devices.addAll(deviceDao.findOfDeviceId(masterId, "22111", rfDevices.get(0).getDeviceId()));
						if(devices.size()<1){
							devices.addAll(deviceDao.findOfDeviceId(masterId, "26311", rfDevices.get(0).getDeviceId()));
						}
						if(devices.size()>0){	
							if(devices.get(0).getDeviceType().equals("22111")){				
						jo.put("type",To.strNumToIntNum(devices.get(0).getDeviceType()));
						jo.put("devid",To.strNumToIntNum(devices.get(0).getDevid()));						
						// 12911 and 13911 trigger a stored data id on channel 2 and channel 1.
						// Other key types send the channel text as data, prefixed with 01 and
						// ended with a newline unless it already starts with 01.
						if(type.equals("12911")){
							jo.put("cmd","trig_data");
							jo.put("ch",2);
							jo.put("dataid",To.strNumToIntNum(rfDevices.get(0).getDataId()));
						}else if(type.equals("13911")){
							jo.put("cmd","trig_data");	
							jo.put("ch",1);	
							jo.put("dataid",To.strNumToIntNum(rfDevices.get(0).getDataId()));
						}else{
							jo.put("cmd","send_data");
							jo.put("ch",1);	
							if(chListResult2.get(i).substring(0, 2).equals("01")){
								jo.put("value",chListResult2.get(i));	
							}else{
								jo.put("value","01"+chListResult2.get(i)+"\n");	
							}				
						}							
						jo.put("deviceId",devices.get(0).getDeviceId());
						jo.put("deviceKeyId",rfDevices.get(0).getRfdeviceId());
						jo.put("type2",type);
						arrayResults.put(jo);	
							}else if(devices.get(0).getDeviceType().equals("26311")){
								jo.put("cmd","edit");
								jo.put("type",33121);
								jo.put("type2",To.strNumToIntNum(devices.get(0).getDeviceType()));
								jo.put("devid",To.strNumToIntNum(devices.get(0).getDevid()));
								jo.put("ch",To.strNumToIntNum(chListResult2.get(i)));
								jo.put("deviceId",devices.get(0).getDeviceId());
								jo.put("deviceKeyId",rfDevices.get(0).getRfdeviceId());
								jo.put("type3",type);
								JSONObject data = new JSONObject();	
								JSONObject cmd = new JSONObject();	
								cmd.put("type",To.strNumToIntNum(devices.get(0).getDeviceType()));
								cmd.put("devid",To.strNumToIntNum(devices.get(0).getDevid()));
								if(type.equals("12911")){
									cmd.put("cmd","trig_data");
									cmd.put("ch",2);
									cmd.put("dataid",To.strNumToIntNum(rfDevices.get(0).getDataId()));
									jo.put("dataid",To.strNumToIntNum(rfDevices.get(0).getDataId()));
								}else if(type.equals("13911")){
									cmd.put("cmd","trig_data");	
									cmd.put("ch",1);	
									cmd.put("dataid",To.strNumToIntNum(rfDevices.get(0).getDataId()));
									jo.put("dataid",To.strNumToIntNum(rfDevices.get(0).getDataId()));
								}else{
									cmd.put("cmd","send_data");
									cmd.put("ch",1);	
									if(chListResult2.get(i).substring(0, 2).equals("01")){
										cmd.put("value",chListResult2.get(i));	
										jo.put("value",chListResult2.get(i));	
									}else{
										cmd.put("value","01"+chListResult2.get(i)+"\n");	
										jo.put("value","01"+chListResult2.get(i)+"\n");	
									}						
								}							
								data.put("cmd",cmd);	
								data.put("mac",devices.get(0).getMac());	
								data.put("device_type",To.strNumToIntNum(devices.get(0).getDeviceType()));		
								jo.put("data",data);
								arrayResults.put(jo);
							}				
						}					
						}				
					}else if(type.equals("20111")||type.equals("20121")||type.equals("20131")||type.equals("20141")
							||type.equals("20811")||type.equals("20821")||type.equals("21211")||type.equals("20100")){
						// 开 sends value 1, 反转 sends 2 and anything else 0, the inverse of the text
						// shown on load.
						devices.clear();
						devices.addAll(deviceDao.findOfDeviceId(masterId, type, idListResult2.get(i)));
						if(devices.size()>0){
							jo.put("cmd","edit");
							jo.put("type",To.strNumToIntNum(devices.get(0).getDeviceType()));
							jo.put("devid",To.strNumToIntNum(devices.get(0).getDevid()));
							jo.put("ch",To.strNumToIntNum(chListResult2.get(i)));
							if(stateListResult2.get(i).equals("开")){
								jo.put("value",1);	
							}else if(stateListResult2.get(i).equals("反转")){
								jo.put("value",2);	
							}else{
								jo.put("value",0);	
							}						
							arrayResults.put(jo);
						}
					}else if(type.equals("20831")){
						// 20831 is sent wrapped as type 33121, with the command inside data.cmd
						// plus the device MAC and type; initDataOfsceneId reads it back through
						// data.cmd.
						devices.clear();
						devices.addAll(deviceDao.findOfDeviceId(masterId, type, idListResult2.get(i)));
						if(devices.size()>0){
							jo.put("cmd","edit");
							jo.put("type",33121);
							jo.put("type2",To.strNumToIntNum(devices.get(0).getDeviceType()));	
							jo.put("devid",To.strNumToIntNum(devices.get(0).getDevid()));
							jo.put("ch",To.strNumToIntNum(chListResult2.get(i)));
							JSONObject data = new JSONObject();	
							JSONObject cmd = new JSONObject();
							cmd.put("type",To.strNumToIntNum(devices.get(0).getDeviceType()));
							cmd.put("cmd","edit");
							cmd.put("ch",To.strNumToIntNum(chListResult2.get(i)));
							cmd.put("devid",To.strNumToIntNum(devices.get(0).getDevid()));
							if(stateListResult2.get(i).equals("开")){
									cmd.put("value",1);	
								}else if(stateListResult2.get(i).equals("反转")){
									cmd.put("value",2);	
								}else{
									cmd.put("value",0);	
									}
							data.put("cmd",cmd);
							data.put("mac",devices.get(0).getMac());	
							data.put("device_type",To.strNumToIntNum(devices.get(0).getDeviceType()));		
							jo.put("data",data);
							arrayResults.put(jo);
						}
					}else if(type.equals("26211")){
						devices.clear();
						devices.addAll(deviceDao.findOfDeviceId(masterId, type, idListResult2.get(i)));
						if(devices.size()>0){
							jo.put("cmd","edit");
							jo.put("type",33121);
							jo.put("type2",To.strNumToIntNum(devices.get(0).getDeviceType()));	
							jo.put("devid",To.strNumToIntNum(devices.get(0).getDevid()));
							jo.put("ch",To.strNumToIntNum(chListResult2.get(i)));
							JSONObject data = new JSONObject();	
							JSONObject cmd = new JSONObject();
							cmd.put("type",To.strNumToIntNum(devices.get(0).getDeviceType()));
							cmd.put("cmd","edit");
							cmd.put("ch",To.strNumToIntNum(chListResult2.get(i)));
							cmd.put("devid",To.strNumToIntNum(devices.get(0).getDevid()));
							// 开 sends level 1000 and 关 level 0, both with value 1; 暂停 sends value
							// 0. Text such as 开启度:42% is read from position 4 up to the % sign,
							// giving 42, and is sent as 420.
							if(stateListResult2.get(i).equals("开")){
								cmd.put("value",1);
								cmd.put("level",1000);	
							}else if(stateListResult2.get(i).equals("关")){
								cmd.put("value",1);
								cmd.put("level",0);	
							}else if(stateListResult2.get(i).equals("暂停")){
								cmd.put("value",0);	
							}else{
								cmd.put("value",1);	
								cmd.put("level",To.strNumToIntNum(stateListResult2.get(i).substring(4, stateListResult2.get(i).length()-1))*10);
							}
							data.put("cmd",cmd);
							data.put("mac",devices.get(0).getMac());	
							data.put("device_type",To.strNumToIntNum(devices.get(0).getDeviceType()));		
							jo.put("data",data);
							arrayResults.put(jo);
						}
					}else if(type.equals("20511")){
						devices.clear();
						devices.addAll(deviceDao.findOfDeviceId(masterId, type, idListResult2.get(i)));
						if(devices.size()>0){
							jo.put("cmd","edit");
						jo.put("type",type);
						jo.put("devid",To.strNumToIntNum(devices.get(0).getDevid()));
						
						// 20511 keeps type as the string code; 开 sends level 1000 and anything
						// else level 0, both with value 1.
						if(stateListResult2.get(i).equals("开")){
							jo.put("value",1);	
							jo.put("level",1000);	
						}else{
							jo.put("value",1);	
							jo.put("level",0);
						}					
						jo.put("ch",1);	
						arrayResults.put(jo);}	
					}else if(type.equals("20211")){//调光
						devices.clear();
						devices.addAll(deviceDao.findOfDeviceId(masterId, type, idListResult2.get(i)));
						if(devices.size()>0){
							jo.put("cmd","edit");
						jo.put("type",To.strNumToIntNum(type));
						jo.put("devid",To.strNumToIntNum(devices.get(0).getDevid()));
						// 关 sends value 0; otherwise text such as 50% becomes level 500.
						if(stateListResult2.get(i).equals("关")){
							jo.put("value",0);					
						}else{
							jo.put("value",1);	
							jo.put("level",To.strNumToIntNum(stateListResult2.get(i).substring(0, stateListResult2.get(i).length()-1))*10);
						}
						jo.put("ch",1);	
						arrayResults.put(jo);
						}
					}else if(type.equals("20311")||type.equals("20411")||type.equals("20611")){//可调节，窗帘
						devices.clear();
						devices.addAll(deviceDao.findOfDeviceId(masterId, type, idListResult2.get(i)));
						if(devices.size()>0){
							jo.put("cmd","edit");
						jo.put("type",To.strNumToIntNum(type));
						jo.put("devid",To.strNumToIntNum(devices.get(0).getDevid()));
						if(stateListResult2.get(i).equals("开")){
							jo.put("value",1);
							jo.put("level",1000);	
						}else if(stateListResult2.get(i).equals("关")){
							jo.put("value",1);
							jo.put("level",0);	
						}else if(stateListResult2.get(i).equals("暂停")){
							jo.put("value",0);	
						}else{
							jo.put("value",1);	
							jo.put("level",To.strNumToIntNum(stateListResult2.get(i).substring(4, stateListResult2.get(i).length()-1))*10);
						}
						jo.put("ch",1);	
						arrayResults.put(jo);
						}
					}else if(type.equals("20711")){
						devices.clear();
						devices.addAll(deviceDao.findOfDeviceId(masterId, type, idListResult2.get(i)));
						if(devices.size()>0){
							devices.get(0).getDeviceIconType();	
							devices.get(0).getDeviceName();
							jo.put("cmd","edit");	
						jo.put("type",To.strNumToIntNum(type));
						jo.put("devid",To.strNumToIntNum(devices.get(0).getDevid()));
						jo.put("ch",chListResult2.get(i));	
						To.log("stateListResult2.get(i):"+stateListResult2.get(i)+" stateListResult.get(i):"+stateListResult.get(i));
						// 关 switches off; 模式关 sets action 0 only; 模式1 to 模式4 use action 2 with
						// time 6, 20, 60 and 300. Other states read level and rgb from the first
						// setting entry, taken from ch when it is longer than two characters, else
						// from the device's getIsOften.
						if(stateListResult2.get(i).equals("关")){	
							jo.put("devid",To.strNumToIntNum(devices.get(0).getDevid()));
							jo.put("value",0);
							arrayResults.put(jo);
						}else if(stateListResult2.get(i).equals("模式关")){
								jo.put("action",0);
								arrayResults.put(jo);
						}else if(stateListResult2.get(i).equals("模式1")){
							jo.put("value",1);	
							jo.put("action",2);	
							jo.put("time",6);	
							arrayResults.put(jo);
						}else if(stateListResult2.get(i).equals("模式2")){
							jo.put("value",1);	
							jo.put("action",2);	
							jo.put("time",20);	
							arrayResults.put(jo);
						}else if(stateListResult2.get(i).equals("模式3")){
							jo.put("value",1);	
							jo.put("action",2);	
							jo.put("time",60);	
							arrayResults.put(jo);
						}else if(stateListResult2.get(i).equals("模式4")){
							jo.put("value",1);	
							jo.put("action",2);	
							jo.put("time",300);	
							arrayResults.put(jo);
						}else{
							String setting="";
							if(chListResult2.get(i).length()>2){
								setting=chListResult2.get(i);
							}else{
								setting="{setting:"+devices.get(0).getIsOften()+"}";
							}
							try {
								JSONObject result = new JSONObject(setting);
								JSONArray jsonarray=(JSONArray) result.opt("setting");  	
								JSONObject data=jsonarray.getJSONObject(0);
								
								int rgb = data.optInt("rgb");
								jo.put("value",1);	
								jo.put("level",data.optInt("level"));
								jo.put("rgb",rgb);
								arrayResults.put(jo);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						}
					}else if(type.equals("27111")){//摄像头
						try {
								devices.clear();
								devices.addAll(deviceDao.findOfDeviceId(masterId, type, idListResult2.get(i)));
								if(devices.size()>0){
								String ch=chListResult2.get(i);	
								// The camera channel picks one command: 1 sends snapsho, 2 and 3
								// switch set_motion_alarm on and off, and 11 to 26 select position
								// channel minus 10, e.g. 15 gives position 5. Any other channel
								// sends only the common keys.
								if(ch.equals("1")){//拍照
									jo.put("snapsho",0);
								}else if(ch.equals("2")){//打开移动检测
									jo.put("set_motion_alarm",1);
								}else if(ch.equals("3")){//关闭移动检测
									jo.put("set_motion_alarm",0);
								}else if(ch.equals("11")){
									jo.put("position",1);
								}else if(ch.equals("12")){
									jo.put("position",2);
								}else if(ch.equals("13")){
									jo.put("position",3);
								}else if(ch.equals("14")){
									jo.put("position",4);
								}else if(ch.equals("15")){
									jo.put("position",5);
								}else if(ch.equals("16")){
									jo.put("position",6);
								}else if(ch.equals("17")){
									jo.put("position",7);
								}else if(ch.equals("18")){
									jo.put("position",8);
								}else if(ch.equals("19")){
									jo.put("position",9);
								}else if(ch.equals("20")){
									jo.put("position",10);
								}else if(ch.equals("21")){
									jo.put("position",11);
								}else if(ch.equals("22")){
									jo.put("position",12);
								}else if(ch.equals("23")){
									jo.put("position",13);
								}else if(ch.equals("24")){
									jo.put("position",14);
								}else if(ch.equals("25")){
									jo.put("position",15);
								}else if(ch.equals("26")){
									jo.put("position",16);
								}
								jo.put("mac",devices.get(0).getMac());
								jo.put("master_mac",devices.get(0).getMasterMac());
								jo.put("cmd","edit");
								jo.put("type",To.strNumToIntNum(type));
								jo.put("devid",To.strNumToIntNum(devices.get(0).getDevid()));
								jo.put("ch",ch);
								arrayResults.put(jo);
							}	
							} catch (JSONException e) {
								e.printStackTrace();
						}
					}else{
						// Fallback: resend the stored action JSON while the device still exists,
						// checking the remote table for 13011, 13021 and 13031 and the device
						// table for every other type.
						To.log("THEN：else");
				try {
					JSONObject jsonObj = new JSONObject(jsonListResult2.get(i));	
					if(type.equals("13011")||type.equals("13021")||type.equals("13031")){
							rfDevices = new ArrayList<>();
							rfDevices.addAll(rfDeviceDao.findofrfdeviceId(masterId, idListResult2.get(i)));
							To.log("aa rfDevices.size():"+rfDevices.size());
							if(rfDevices.size()>0){
								To.log("THEN：else rfDevices.size() > 0");
								arrayResults.put(jsonObj);
							}
				}else{
						devices.clear();
						devices.addAll(deviceDao.findOfDeviceId(masterId, type, idListResult2.get(i)));
						if(devices.size()>0){
							To.log("THEN：else devices.size() > 0");
							arrayResults.put(jsonObj);
						}
				}
				
				} catch (JSONException e) {
						e.printStackTrace();
				}				
				}
				}
				To.log("THEN："+arrayResults.toString());  
			return arrayResults.toString(); 
	 }
	//设置
		public void settingOnClick(View view) throws JSONException{
			// Saving needs at least one action row, and condition_type comes from the AND/OR
			// button text. The action JSON is built and checked against 2000 characters before the
			// wait popup shows. The condition JSON and then the device list are built while the
			// call's arguments are evaluated, after the popup is up. The add path sends masterId
			// and devId, the edit path sends secenId, and an empty condition list is sent as [].
			if(secenId.equals("add")){				
				if(nameListResult2.size()>0){
					String condition_type="";//条件或者与或
					String thenJson="";
					if(bt_andor.getText().equals("AND")){
						condition_type="and";
					}else{
						condition_type="or";
					}
					thenJson=masterTHENJson();
					// The limit counts characters of the JSON text before URL encoding; over 2000,
					// a toast shows and nothing is sent.
					if(thenJson.length()>2000){
						To.tos(getApplicationContext(), "执行数据超出上限，请减少，或者拆分多个情景，使用情景执行调用！");
					}else{
					mPopupWindow.showAtLocation(SceneActivity.this.getWindow().getDecorView(), Gravity.CENTER,0, 0);
					addZigbeeSceneHttp(masterId, sceneName, devId, strAreaIcon, masterIFJson(), thenJson, message, is_push, 1,getAllDeviceIdAndType(),condition_type);	
					}
				}else{
					To.tos(getApplicationContext(), "请添加执行任务！");
				}		
			}else{
				if(nameListResult2.size()>0){
					String condition_type="";//条件或者与或
					String thenJson="";
					if(bt_andor.getText().equals("AND")){
						condition_type="and";
					}else{
						condition_type="or";
					}
					thenJson=masterTHENJson();
					if(thenJson.length()>2000){
						To.tos(getApplicationContext(), "执行数据超出上限，请减少，或者拆分多个情景，使用情景执行调用！");
					}else{
					mPopupWindow.showAtLocation(SceneActivity.this.getWindow().getDecorView(), Gravity.CENTER,0, 0);
					updataZigbeeSceneHttp(secenId, sceneName, strAreaIcon, masterIFJson(), thenJson, message, is_push, 1,getAllDeviceIdAndType(),condition_type);	
					}
				}else{
					To.tos(getApplicationContext(), "请添加执行任务！");
				}			
			}				
		}
	//点击名字 修改
		public void nameOnClick(View view){
			// System scenes keep their name; otherwise NameDialogActivity returns the new name on
			// request 1000 with result 1001.
			if(masterSceneAlarm.equals(devId)||masterSceneDoorbell.equals(devId)){					
				 To.tos(getApplicationContext(), "系统情景不能修改名称！");
			}else{
			Intent intent=new Intent();		
			intent.setClass(SceneActivity.this, NameDialogActivity.class);
			intent.putExtra("title", "情景名称");
			intent.putExtra("name", sceneName);
			SceneActivity.this.startActivityForResult(intent, 1000);
			}
		}
		/**
		 * Routes each child result by its pair of request and result codes. 1000 renames, 2000
		 * adds a condition and 3000 adds an action, with the result code naming the kind, and 4000
		 * changes the icon. 5000 to 6000 edit a condition and 7000 to 10003 edit an action at the
		 * returned position, which arrives as text. Pairs not listed are ignored.
		 */
		@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
			if(requestCode == 1000 && resultCode == 1001){//修改情景名称返回
				sceneName=data.getStringExtra("name");
				tv_scene_name.setText(sceneName);
				// message is stored here without the 消息： prefix that initDataOfsceneId adds, while
				// the view text keeps the prefix.
				message = sceneName+" 情景 已自动触发!";
				tv_message.setText("消息："+sceneName+" 情景 已自动触发!");
			}else if(requestCode == 2000 && resultCode == 2001){//添加条件返回				
				String state=data.getStringExtra("state");
				String type=data.getStringExtra("type");	
				To.log(" 条件添加按钮返回 type:"+type);
				String deviceId=data.getStringExtra("deviceId");	
				String ch=data.getStringExtra("ch");
				To.log(" 条件添加按钮返回 deviceId:"+deviceId+" ch"+ch+" state:"+state);
				// A timer arrives as JSON text in state, key-level types are named from the key
				// table and other devices from the device table. Only the timer branch hides the
				// empty-list hint.
				if(type.equals("33111")){			
					addConTimeDataStrToItem(state);
					tv_conMessage.setVisibility(View.INVISIBLE);
				}else if(type.equals("20511")||type.equals("20111")||type.equals("20121")||type.equals("20131")||type.equals("20141")
						||type.equals("20211")
						||type.equals("20411")||type.equals("20511")||type.equals("20611")
						||type.equals("20811")||type.equals("20821")||type.equals("20911")
						||type.equals("21211")){
					deviceKeys.clear();
					// Key rows get the 手动 prefix here so masterIFJson can read 手动开 back.
					deviceKeys.addAll(deviceKeyDao.findOfKeyId(masterId, deviceId, ch));
					if(deviceKeys.size()>0){
						String deviceIcon=deviceKeys.get(0).getKeyIcon();//单品图标和情景图标一样				
						String deviceName=deviceKeys.get(0).getKeyName();
						addConZigbeeDeviceStrToItem(type,deviceName,deviceId,ch,"手动"+state,deviceIcon);						
					}}else if(type.equals("21111")||type.equals("21121")||type.equals("21131")||type.equals("21141")){
					devices.clear();
					devices.addAll(deviceDao.findOfDeviceId(masterId, type, deviceId));
					if(devices.size()>0){
						String deviceIcon=devices.get(0).getDeviceIconType();//单品图标和情景图标一样				
						String deviceName=devices.get(0).getDeviceName();//情景名称和单品名称一样					
						addConZigbeeDeviceStrToItem(type,deviceName,deviceId,ch,state,deviceIcon);					
					}
				}else if(type.equals("25111")||type.equals("25211")||type.equals("25311")||type.equals("25411")||type.equals("25511")
						||type.equals("25611")||type.equals("25711")||type.equals("25811")||type.equals("27111")||type.equals("21311")){									
					devices.clear();
					devices.addAll(deviceDao.findOfDeviceId(masterId, type, deviceId));
					To.log("type:"+type+" devices.size:"+devices.size());
					if(devices.size()>0){	
					String deviceIcon=devices.get(0).getDeviceIconType();//单品图标和情景图标一样				
					String deviceName=devices.get(0).getDeviceName();//情景名称和单品名称一样					
					addConRFDeviceStrToItem(type,deviceName,deviceId,ch,state,deviceIcon);				
					}
				}else if(type.equals("25911")){
					devices.clear();
					devices.addAll(deviceDao.findOfDeviceId(masterId, type, deviceId));
					if(devices.size()>0){
						String deviceIcon=devices.get(0).getDeviceIconType();//单品图标和情景图标一样				
						String deviceName=devices.get(0).getDeviceName();//情景名称和单品名称一样					
						addConRFDeviceStrToItem(type,deviceName,deviceId,ch,state,deviceIcon);					
					}
				}
			}else if(requestCode == 2000 && resultCode == 1003){
				// Result 1003 only logs the returned remote device and hides the hint; it adds no
				// row.
				String RFdeviceName=data.getStringExtra("RFdeviceName");
				String RFdeviceId=data.getStringExtra("RFdeviceId");
				String RFdeviceIcon=data.getStringExtra("RFdeviceIcon");
				To.log("RFdeviceIcon:"+RFdeviceIcon);
				tv_conMessage.setVisibility(View.INVISIBLE);
			}else if(requestCode == 2000 && resultCode == 1004){
				
			}else if(requestCode == 3000 && resultCode == 1001){//添加执行单品返回							
				// New device action: for 20711 the state is translated (0 to 关, modes kept, other
				// values to the level percentage from the setting); 27111 and other types keep the
				// returned state. Names and icons come from the device or key table, and if the
				// lookup fails nothing is added.
				String state=data.getStringExtra("state");
				String type=data.getStringExtra("type");
				String deviceId=data.getStringExtra("deviceId");	
				String ch=data.getStringExtra("ch");
				To.log("type:"+type+" state:"+state+" deviceId:"+deviceId+" ch:"+ch);
				if(type.equals("20711")){//彩灯					
					devices.clear();
					devices.addAll(deviceDao.findOfDeviceId(masterId, type, deviceId));
					if(devices.size()>0){
						String deviceIcon=devices.get(0).getDeviceIconType();//单品图标和情景图标一样				
						String deviceName=devices.get(0).getDeviceName();//情景名称和单品名称一样	
						if(state.equals("0")){//关闭
							state="关";	
							}else if(state.equals("模式关")||state.equals("模式1")||state.equals("模式2")||state.equals("模式3")||state.equals("模式4")) {
							To.log("state:"+state);					
							}else{
								// A ch longer than two characters carries the setting JSON;
								// otherwise the device's stored getIsOften array is used.
								String setting="";
								if(ch.length()>2){
									setting=ch;
								}else{
									setting="{setting:"+devices.get(0).getIsOften()+"}";
								}
								try {
									JSONObject result = new JSONObject(setting);	
									JSONArray jsonarray=(JSONArray) result.opt("setting");  	
									JSONObject data1=jsonarray.getJSONObject(0);									
									state=data1.optInt("level")/10+"%";	
								} catch (JSONException e) {
									e.printStackTrace();
								}							
							}
						addResultDeviceStrToItem(type,deviceName,deviceId,ch,state,deviceIcon,"");			
					}
				}else if(type.equals("27111")){
					devices.clear();
					devices.addAll(deviceDao.findOfDeviceId(masterId, type, deviceId));
					if(devices.size()>0){
						String deviceIcon=devices.get(0).getDeviceIconType();//单品图标和情景图标一样				
						String deviceName=devices.get(0).getDeviceName();//情景名称和单品名称一样	
						addResultDeviceStrToItem(type,deviceName,deviceId,ch,state,deviceIcon,"");	
					}
				}else{
					deviceKeys.clear();
					deviceKeys.addAll(deviceKeyDao.findOfKeyId(masterId, deviceId, ch));
					if(deviceKeys.size()>0){
						String deviceIcon=deviceKeys.get(0).getKeyIcon();//单品图标和情景图标一样				
						String deviceName=deviceKeys.get(0).getKeyName();//情景名称和单品名称一样	
						addResultDeviceStrToItem(type,deviceName,deviceId,ch,state,deviceIcon,"");	
					}
				}
				
			}else if(requestCode == 3000 && resultCode == 1005){//添加执行遥控单品返回	
				String conName=data.getStringExtra("deviceName");
				String onOff=data.getStringExtra("on-off");
				String deviceId=data.getStringExtra("deviceId");
				String rfdeviceId=data.getStringExtra("rfdeviceId");
				String keyIcon=data.getStringExtra("deviceIcon");
				String rfdeviceType=data.getStringExtra("rfdeviceType");
				String src=data.getStringExtra("src");
				String newonOff=onOff+src;
				To.log("newonOff=onOff+src:"+newonOff+" deviceId:"+deviceId+" rfdeviceId:"+rfdeviceId);
				// For a remote-key action the key id becomes the row id and src the channel, the
				// values masterTHENJson sends.
				addResultDeviceStrToItem(rfdeviceType,conName,rfdeviceId,src,onOff,keyIcon,"");
			}else if(requestCode == 3000 && resultCode == 1002){//添加执行延时返回								
				String Delaytime=data.getStringExtra("Delaytime");		
				addResultTimeDataStrToItem(Delaytime);
			}else if(requestCode == 3000 && resultCode == 1003){//添加执行情景返回								
				// sceneId -1 means this same scene; see addResultScnenStrToItem.
				String sceneId=data.getStringExtra("sceneId");	
				String state=data.getStringExtra("state");	
				To.log("sceneId:"+sceneId+" onoff:"+state);
				addResultScnenStrToItem(sceneId,state);
			}else if(requestCode == 3000 && resultCode == 1004){//添加主机控制返回
				String id=data.getStringExtra("deviceId");							
				String type=data.getStringExtra("type");
				String ch=data.getStringExtra("ch");
				String json=data.getStringExtra("json");
				String name=data.getStringExtra("name");
				String icon=data.getStringExtra("icon");
				String state=data.getStringExtra("state");
				To.log("requestCode == 3000 && resultCode == 1004)新增执行 主机控制 返回  、温控器SceneActivity："+id+" "+type+" "+name+" "+type+" "+icon
						+" "+state+" "+json);
				// Host-control and similar actions arrive with their own JSON, which is stored
				// with the row in jsonListResult2.
				addResultDeviceStrToItem(type,name,id,ch,state,icon,json);
			}else if(requestCode == 4000 && resultCode == 1001){//更换情景图标返回
				strAreaIcon=data.getStringExtra("areaIcon");
				// The icon picker also replaces sceneName with iconName; message is not rebuilt
				// here.
				sceneName=data.getStringExtra("iconName");
				iv_scene_icon.setBackgroundResource(getIconToStr.geticonTostr(strAreaIcon));	
				tv_scene_name.setText(sceneName);						
			}else if(requestCode == 5000 && resultCode == 1001){//修改传感器条件返回
				String position=data.getStringExtra("position");
				String state=data.getStringExtra("state");
				To.log("修改传感器"+state+" "+position);
				updateConRFDeviceStrToItem(state,position);						
			}else if(requestCode == 5100 && resultCode == 1001){//修改门锁条件返回
				String position=data.getStringExtra("position");
				String state=data.getStringExtra("state");
				String ch=data.getStringExtra("ch");
				To.log("5100 state:"+state+" ch:"+ch+" position:"+position);
				updateConLookDeviceStrToItem(state,ch,position);						
			}else if(requestCode == 5200 && resultCode == 1001){//修改手动开关条件返回
				String position=data.getStringExtra("position");
				// The dialog returns a bare state, so 手动 is added to match the key condition text.
				String state="手动"+data.getStringExtra("state");	
				updateConRFDeviceStrToItem(state,position);						
			}else if(requestCode == 5300 && resultCode == 1001){//修改无线开关返回
				String position=data.getStringExtra("position");
				String state=data.getStringExtra("state");
				String ch=data.getStringExtra("ch");
				updateConSmartDeviceStrToItem(state,position,ch);						
			}else if(requestCode == 6000 && resultCode == 1001){//修改时间定制返回
				String timedata=data.getStringExtra("timedata");	
				// The timer editor returns the row position under scenePositon, not position.
				String position=data.getStringExtra("scenePositon");				
				updateConTimeDataStrToItem(position,timedata);
			}else if(requestCode == 7000 && resultCode == 1001){//修改执行设备返回
				String state=data.getStringExtra("state");	
				String position=data.getStringExtra("position");	
				To.log("7000 state:"+state+" position:"+position);
				updateResultDeviceStrToItem(state,position);	
			}else if(requestCode == 7100 && resultCode == 1001){//修改摄像头执行返回
				String state=data.getStringExtra("state");	
				String position=data.getStringExtra("position");
				String ch=data.getStringExtra("ch");
				To.log("7100 state:"+state+" position:"+position+" ch:"+ch);
				updateResultMusicDeviceStrToItem(state,ch,position);						
			}else if(requestCode == 8000 && resultCode == 1001){//修改定时延时返回
				String Delaytime=data.getStringExtra("Delaytime");								
				String position=data.getStringExtra("scenePositon");
				int intPosition=To.strNumToIntNum(position);
				// The delay row's id is set to the delay text too, just as loaded delay rows keep
				// the same text as id and state.
				idListResult2.set(intPosition, Delaytime);
				updateResultTimeDataStrToItem(position,Delaytime);
			}else if(requestCode == 9000 && resultCode == 1001){//修改情景返回
				String state=data.getStringExtra("state");
				String position=data.getStringExtra("position");
				// Rebuilds the state list with the new text at position and refills
				// stateListResult2 in place, the list the adapter was given.
				stateListResult=new ArrayList<String>();
				for(int i=0;i<stateListResult2.size();i++){
					if(i==To.strNumToIntNum(position)){
						stateListResult.add(state);								
					}else{
						stateListResult.add(stateListResult2.get(i));								
					}
				}	
				stateListResult2.clear();
				for(int i=0;i<stateListResult.size();i++){

					stateListResult2.add(stateListResult.get(i));		
				}
				sceneResultListAdapter.setDataState(stateListResult2);
				sceneResultListAdapter.notifyDataSetChanged();		
			}else if(requestCode == 9100 && resultCode == 1001){//修改彩灯返回
				String position=data.getStringExtra("position");
				String state=data.getStringExtra("state");
				String deviceId=data.getStringExtra("deviceId");
				String ch=data.getStringExtra("ch");
				String type=data.getStringExtra("type");
				devices.clear();
				devices.addAll(deviceDao.findOfDeviceId(masterId, type, deviceId));
				if(devices.size()>0){
					String deviceIcon=devices.get(0).getDeviceIconType();//单品图标和情景图标一样				
					String deviceName=devices.get(0).getDeviceName();//情景名称和单品名称一样	
					if(state.equals("0")){//关闭
						state="关";	
						}else if(state.equals("模式关")||state.equals("模式1")||state.equals("模式2")||state.equals("模式3")||state.equals("模式4")) {
						
						}else{
							String setting="";
							
								// Unlike the add path, the level here always comes from the
								// device's stored getIsOften setting and not from ch.
								setting="{setting:"+devices.get(0).getIsOften()+"}";
							
							try {
								JSONObject result = new JSONObject(setting);
								JSONArray jsonarray=(JSONArray) result.opt("setting");  	
								JSONObject data1=jsonarray.getJSONObject(0);
								
								state=data1.optInt("level")/10+"%";	
							} catch (JSONException e) {
								e.printStackTrace();
							}
							
						}
					updateResultDeviceStrToItem(state,position);			
				}
			}
			else if((requestCode == 10000 && resultCode == 1001)||resultCode == 1004){//修改主机控制返回							
				// Matches request 10000 with result 1001, and result 1004 for any request code
				// whose earlier branch did not match. Position, type, id, channel, state, icon and
				// JSON overwrite the row, with empty strings keeping the old values.
				String position=data.getStringExtra("position");
				String id=data.getStringExtra("deviceId");							
				String type=data.getStringExtra("type");
				String ch=data.getStringExtra("ch");
				String json=data.getStringExtra("json");
				String name=data.getStringExtra("name");
				String icon=data.getStringExtra("icon");
				String state=data.getStringExtra("state");
				updateResult(To.strNumToIntNum(position),type, 
						name, id,ch,state,icon,json);	
			}else if(requestCode == 10003 && resultCode == 1001){//修改主机控制返回							
				String position=data.getStringExtra("position");
				String temp=data.getStringExtra("state");	
				int sta;
				// Only 启动警戒模式 sets sta 1. The stored JSON's alter object is updated, and the whole
				// JSON plus the returned state text replace the row's.
				if(temp.equals("启动警戒模式")){
					sta=1;
				}else{
					sta=0;
				}
				JSONObject dataObj = null;
				
				try { 
					dataObj = new JSONObject(jsonListResult2.get(To.strNumToIntNum(position)));			
					JSONObject alterObj= new JSONObject(dataObj.optString("alter"));
					alterObj.put("sta", sta);
					dataObj.put("alter", alterObj);
				
					To.log("dataObj:"+dataObj);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			
			updateResult(To.strNumToIntNum(position),"","","","",temp,"",dataObj.toString());				
		}
	}		
		
		/**
		 * Appends a scene action row. With -1 the row targets this scene itself: devId becomes the
		 * id, 31011 the icon code and 本情景 the name, with empty stored JSON. Any other id is looked
		 * up locally and supplies its devId, name and icon; an unknown id adds nothing.
		 */
		private void addResultScnenStrToItem(String sceneId,String onOff) {
			if(sceneId.equals("-1")){
				idListResult2.add(devId);
				chListResult2.add("1");
				typeListResult2.add("31011");
				jsonListResult2.add("");
				iconListResult2.add(31011);
				iconListResult=new ArrayList<Integer>();
				for(int i=0;i<iconListResult2.size();i++){
					iconListResult.add(iconListResult2.get(i));
				}
				nameListResult2.add("本情景");
				nameListResult=new ArrayList<String>();
				for(int i=0;i<nameListResult2.size();i++){
					nameListResult.add(nameListResult2.get(i));
				}
				stateListResult2.add(onOff);
				stateListResult=new ArrayList<String>();
				for(int i=0;i<stateListResult2.size();i++){
					stateListResult.add(stateListResult2.get(i));
				}
				sceneResultListAdapter.setDataState(stateListResult2);
				sceneResultListAdapter.setDataId(idListResult2);
				sceneResultListAdapter.setDataCh(chListResult2);
				sceneResultListAdapter.setDataIcon(iconListResult2);
				sceneResultListAdapter.setDataType(typeListResult2);
				sceneResultListAdapter.notifyDataSetChanged();
			}else{
				scenes.clear();
				scenes.addAll(sceneDao.findOfSceneId(masterId, sceneId));
				To.log("11sceneId:"+sceneId);
				if(scenes.size()>0){
					idListResult2.add(scenes.get(0).getDevId());
					chListResult2.add("1");
					typeListResult2.add("31011");
					int intdrawable=getIconToStr.geticonTostr(scenes.get(0).getSceneIcon());//获取图标对应的Int值
					To.log("情景图标："+intdrawable+" "+scenes.get(0).getSceneIcon());
					iconListResult2.add(To.strNumToIntNum(scenes.get(0).getSceneIcon()));
					iconListResult=new ArrayList<Integer>();
					for(int i=0;i<iconListResult2.size();i++){
						iconListResult.add(iconListResult2.get(i));
					}
					nameListResult2.add(scenes.get(0).getName());
					nameListResult=new ArrayList<String>();
					for(int i=0;i<nameListResult2.size();i++){
						nameListResult.add(nameListResult2.get(i));
					}
					stateListResult2.add(onOff);
					stateListResult=new ArrayList<String>();
					for(int i=0;i<stateListResult2.size();i++){
						stateListResult.add(stateListResult2.get(i));
					}
					sceneResultListAdapter.setDataState(stateListResult2);
					sceneResultListAdapter.setDataId(idListResult2);
					sceneResultListAdapter.setDataCh(chListResult2);
					sceneResultListAdapter.setDataIcon(iconListResult2);
					sceneResultListAdapter.setDataType(typeListResult2);
					sceneResultListAdapter.notifyDataSetChanged();
				}
			}		
		}
		//修改传感器条件
		private void updateConRFDeviceStrToItem(String onOff,String position) {
			// Replaces the state text of condition row position. stateList2 is refilled in place
			// instead of reassigned, so references to that list object stay valid, while the
			// adapter gets the fresh stateList copy. A position outside the list changes nothing.
			stateList=new ArrayList<String>();
			for(int i=0;i<stateList2.size();i++){
				if(i==To.strNumToIntNum(position)){
					stateList.add(onOff);								
				}else{
					stateList.add(stateList2.get(i));								
				}
			}	
			stateList2.clear();
			for(int i=0;i<stateList.size();i++){
				stateList2.add(stateList.get(i));		
			}
			adapter.setDataState(stateList);
			adapter.notifyDataSetChanged();
		}
		//修改无线开关条件
		private void updateConSmartDeviceStrToItem(String onOff,String position,String ch) {
			// Same as updateConRFDeviceStrToItem, but it also replaces the channel text, which for
			// switch rows holds channel plus press count, such as 21.
			stateList=new ArrayList<String>();
			for(int i=0;i<stateList2.size();i++){
				if(i==To.strNumToIntNum(position)){
					stateList.add(onOff);								
				}else{
					stateList.add(stateList2.get(i));								
				}
			}	
			stateList2.clear();
			for(int i=0;i<stateList.size();i++){
				stateList2.add(stateList.get(i));		
			}
			adapter.setDataState(stateList);
			chList=new ArrayList<String>();
			for(int i=0;i<chList2.size();i++){
				if(i==To.strNumToIntNum(position)){
					chList.add(ch);								
				}else{
					chList.add(chList2.get(i));								
				}
			}	
			chList2.clear();
			for(int i=0;i<chList.size();i++){
				chList2.add(chList.get(i));		
			}
			adapter.notifyDataSetChanged();
		}
		//修改门锁条件
		private void updateConLookDeviceStrToItem(String onOff,String ch,String position) {
			// Replaces the state text and the channel, which for lock rows holds either a user id
			// or a negative warning code.
			stateList=new ArrayList<String>();
			for(int i=0;i<stateList2.size();i++){
				if(i==To.strNumToIntNum(position)){
					stateList.add(onOff);								
				}else{
					stateList.add(stateList2.get(i));								
				}
			}	
			stateList2.clear();
			for(int i=0;i<stateList.size();i++){
				stateList2.add(stateList.get(i));		
			}
			chList2.set(To.strNumToIntNum(position),ch);	
			adapter.setDataState(stateList);
			adapter.notifyDataSetChanged();
		}
		//添加传感器条件
		private void addConRFDeviceStrToItem(String type,String conName,String RFdeviceId,String ch,String onOff,String RFdeviceIcon) {
			// Appends one condition row to all six working lists and gives the adapter fresh
			// copies of names and states and the working icon list itself.
			idList2.add(RFdeviceId);
			typeList2.add(type);
			chList2.add(ch);
			iconList2.add(To.strNumToIntNum(RFdeviceIcon));
			iconList=new ArrayList<Integer>();
			for(int i=0;i<iconList2.size();i++){
				iconList.add(iconList2.get(i));
			}
			adapter.setDataIcon(iconList2);
			nameList2.add(conName);
			nameList=new ArrayList<String>();
			for(int i=0;i<nameList2.size();i++){
				nameList.add(nameList2.get(i));
			}
			adapter.setData(nameList);
			stateList2.add(onOff);
			stateList=new ArrayList<String>();
			for(int i=0;i<stateList2.size();i++){
				stateList.add(stateList2.get(i));
			}
			adapter.setDataState(stateList);
			adapter.notifyDataSetChanged();
		}
		//添加开关条件
		private void addConZigbeeDeviceStrToItem(String type,String conName,String deviceId,String ch,String state,String deviceIcon) {
			// Same append as addConRFDeviceStrToItem, except the adapter also gets a copy of the
			// icons.
			typeList2.add(type);
			idList2.add(deviceId);
			chList2.add(ch);
			iconList2.add(To.strNumToIntNum(deviceIcon));
			iconList=new ArrayList<Integer>();
			for(int i=0;i<iconList2.size();i++){
				iconList.add(iconList2.get(i));
			}
			adapter.setDataIcon(iconList);
			nameList2.add(conName);
			nameList=new ArrayList<String>();
			for(int i=0;i<nameList2.size();i++){
				nameList.add(nameList2.get(i));
			}
			adapter.setData(nameList);
			stateList2.add(state);
			stateList=new ArrayList<String>();
			for(int i=0;i<stateList2.size();i++){
				stateList.add(stateList2.get(i));
			}
			adapter.setDataState(stateList);
			adapter.notifyDataSetChanged();
		}
		//更新执行状态
		private void updateResultDeviceStrToItem(String onOff,String position) {
			// Replaces only the state text of action row position, then refreshes the adapter with
			// all working lists.
			stateListResult=new ArrayList<String>();
			for(int i=0;i<stateListResult2.size();i++){
				if(i==To.strNumToIntNum(position)){
					stateListResult.add(onOff);								
				}else{
					stateListResult.add(stateListResult2.get(i));								
				}
			}	
			stateListResult2.clear();
			for(int i=0;i<stateListResult.size();i++){
				stateListResult2.add(stateListResult.get(i));		
			}
			sceneResultListAdapter.setDataState(stateListResult2);
			sceneResultListAdapter.setDataId(idListResult2);
			sceneResultListAdapter.setDataCh(chListResult2);
			sceneResultListAdapter.setDataIcon(iconListResult2);
			sceneResultListAdapter.setDataType(typeListResult2);
			sceneResultListAdapter.notifyDataSetChanged();
		}
		//更新执行
		private void updateResultMusicDeviceStrToItem(String onOff,String ch,String position) {
			// Replaces the state text and the channel of action row position; camera edits use it
			// because the channel picks the command.
			stateListResult=new ArrayList<String>();
			for(int i=0;i<stateListResult2.size();i++){
				if(i==To.strNumToIntNum(position)){
					stateListResult.add(onOff);								
				}else{
					stateListResult.add(stateListResult2.get(i));								
				}
			}	
			stateListResult2.clear();
			for(int i=0;i<stateListResult.size();i++){
				stateListResult2.add(stateListResult.get(i));		
			}
			chListResult2.set(To.strNumToIntNum(position), ch);
			sceneResultListAdapter.setDataState(stateListResult2);
			sceneResultListAdapter.setDataId(idListResult2);
			sceneResultListAdapter.setDataCh(chListResult2);
			sceneResultListAdapter.setDataIcon(iconListResult2);
			sceneResultListAdapter.setDataType(typeListResult2);
			sceneResultListAdapter.notifyDataSetChanged();
		}
		//更新执行
		private void updateResult(int position,String type,String conName,String deviceId,String ch,String state,String deviceIcon,String json) {
			// Overwrites fields of action row position, one for each non-empty argument, so
			// callers pass empty text to keep a field. The row must already exist, since List.set
			// throws IndexOutOfBoundsException otherwise.
			if(!type.equals("")){
				typeListResult2.set(position, type);
			}
			if(!deviceIcon.equals("")){
				iconListResult2.set(position, To.strNumToIntNum(deviceIcon));
			}	
			if(!ch.equals("")){
				chListResult2.set(position, ch);
			}	
			if(!deviceId.equals("")){
				idListResult2.set(position, deviceId);
			}	
			if(!state.equals("")){
				stateListResult2.set(position, state);
			}
			if(!json.equals("")){
				jsonListResult2.set(position, json);
			}		
			sceneResultListAdapter.setDataState(stateListResult2);
			sceneResultListAdapter.setDataId(idListResult2);
			sceneResultListAdapter.setDataCh(chListResult2);
			sceneResultListAdapter.setDataIcon(iconListResult2);
			sceneResultListAdapter.setDataType(typeListResult2);
			sceneResultListAdapter.notifyDataSetChanged();
		}
		//添加执行
		private void addResultDeviceStrToItem(String type,String conName,String deviceId,String ch,String state,String deviceIcon,String json) {
			// Appends one action row, including its stored JSON, which is empty for rows rebuilt
			// from state text.
			idListResult2.add(deviceId);
			typeListResult2.add(type);
			chListResult2.add(ch);
			jsonListResult2.add(json);
			iconListResult2.add(To.strNumToIntNum(deviceIcon));
			iconListResult=new ArrayList<>();
			for(int i=0;i<iconListResult2.size();i++){
				iconListResult.add(iconListResult2.get(i));
			}
			nameListResult2.add(conName);
			nameListResult=new ArrayList<String>();
			for(int i=0;i<nameListResult2.size();i++){
				nameListResult.add(nameListResult2.get(i));
			}
			stateListResult2.add(state);
			// stateListResult is a display copy cut to 10 characters, except for 34101, 34111 and
			// 34001 rows; the adapter itself is given the full stateListResult2.
			stateListResult=new ArrayList<String>();
			for(int i=0;i<stateListResult2.size();i++){
				if(typeListResult2.get(i).equals("34101")||typeListResult2.get(i).equals("34111")){//语音,音响
					stateListResult.add(stateListResult2.get(i));
				}else if(typeListResult2.get(i).equals("34001")){
					stateListResult.add(stateListResult2.get(i));
				}else{
					if(stateListResult2.get(i).length()>10){
						stateListResult.add(stateListResult2.get(i).substring(0, 10));					
					}else{
						stateListResult.add(stateListResult2.get(i));					
					}
				}					
			}
			sceneResultListAdapter.setDataState(stateListResult2);
			sceneResultListAdapter.setDataId(idListResult2);
			sceneResultListAdapter.setDataCh(chListResult2);
			sceneResultListAdapter.setDataIcon(iconListResult2);
			sceneResultListAdapter.setDataType(typeListResult2);
			sceneResultListAdapter.notifyDataSetChanged();
		}
		//修改时间描述
		private void updateConTimeDataStrToItem(String position,String timedata) {
			// Rewrites the name and state of timer condition row position from the editor's JSON.
			// When cbHMI and cbHMI2 are both 1 the name uses the start/end form, otherwise the
			// single form; the state is 重复星期： followed by W2. Unparseable JSON leaves the row
			// untouched. masterIFJson reads these strings at fixed positions, so H and MI need to
			// be two-digit text.
			JSONObject dataObj = null;
			String conName="";
			try { 
				dataObj = new JSONObject(timedata);
			} catch (JSONException e) {
				e.printStackTrace();
				return;
			}
			String cbW=dataObj.optString("W");
			String cbHMI=dataObj.optString("cbHMI");
		 	String H=dataObj.optString("H");
		 	String MI=dataObj.optString("MI");
			String cbHMI2=dataObj.optString("cbHMI2");
			String H2=dataObj.optString("H2");
		 	String MI2=dataObj.optString("MI2");
			String onOff="重复星期："+dataObj.optString("W2");
			To.log("onOff:"+onOff);
			if(cbHMI.equals("1")&&cbHMI2.equals("1")){			
				conName=" 开始："+H+":"+MI;
				conName=conName+ " 结束："+H2+":"+MI2;
			}else{
				conName=" 定时："+H+":"+MI;
			}
			To.log("conName:"+conName);
			nameList=new ArrayList<String>();
			for(int i=0;i<nameList2.size();i++){
				if(i==To.strNumToIntNum(position)){
					nameList.add(conName);								
				}else{
					nameList.add(nameList2.get(i));								
				}
			}	
			nameList2.clear();
			for(int i=0;i<nameList.size();i++){
				nameList2.add(nameList.get(i));		
			}
			adapter.setData(nameList);
		
			stateList=new ArrayList<String>();
			for(int i=0;i<stateList2.size();i++){
				if(i==To.strNumToIntNum(position)){
					stateList.add(onOff);								
				}else{
					stateList.add(stateList2.get(i));								
				}
			}	
			stateList2.clear();
			for(int i=0;i<stateList.size();i++){
				stateList2.add(stateList.get(i));		
			}
			adapter.setDataState(stateList);
			adapter.notifyDataSetChanged();
		}
		//添加时间描述
		private void addConTimeDataStrToItem(String timedata) {
			// Adds a timer condition row from the editor's JSON, with the same name and state
			// formats as updateConTimeDataStrToItem, type, id and icon 33111, and channel 1.
			JSONObject dataObj = null;
			String conName="";
			try { 
				dataObj = new JSONObject(timedata);
			} catch (JSONException e) {
				e.printStackTrace();
				return;
			}
			String cbW=dataObj.optString("W");
			String cbHMI=dataObj.optString("cbHMI");
		 	String H=dataObj.optString("H");
		 	String MI=dataObj.optString("MI");
			String cbHMI2=dataObj.optString("cbHMI2");
			String H2=dataObj.optString("H2");
		 	String MI2=dataObj.optString("MI2");
			String onOff="重复星期："+dataObj.optString("W2");
			To.log("onOff:"+onOff);
			if(cbHMI.equals("1")&&cbHMI2.equals("1")){			
				conName=" 开始："+H+":"+MI;
				conName=conName+ " 结束："+H2+":"+MI2;
			}else{
				conName=" 定时："+H+":"+MI;
			}
			To.log("时间："+conName);
			idList2.add("33111");
			chList2.add("1");
			typeList2.add("33111");
			iconList2.add(33111);
			iconList=new ArrayList<Integer>();
			for(int i=0;i<iconList2.size();i++){
				iconList.add(iconList2.get(i));
			}
			adapter.setDataIcon(iconList);
			nameList2.add(conName);
			nameList=new ArrayList<String>();
			for(int i=0;i<nameList2.size();i++){
				nameList.add(nameList2.get(i));
			}
			adapter.setData(nameList);
			stateList2.add(onOff);
			stateList=new ArrayList<String>();
			for(int i=0;i<stateList2.size();i++){
				stateList.add(stateList2.get(i));
			}
			adapter.setDataState(stateList);
			adapter.notifyDataSetChanged();
		}
		//添加延时
		private void addResultTimeDataStrToItem(String Delaytime) {
			// Appends a delay action row, using the returned delay text as both id and state;
			// masterTHENJson parses it by its length. A JSON parse failure only prints a stack
			// trace, and the row is still added.
			JSONObject dataObj = null;
			try { 
				dataObj = new JSONObject(Delaytime);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			idListResult2.add(Delaytime);
			typeListResult2.add("33011");
			chListResult2.add("1");			
			jsonListResult2.add("");
			iconListResult2.add(33011);
			iconListResult=new ArrayList<Integer>();
			for(int i=0;i<iconListResult2.size();i++){
				iconListResult.add(iconListResult2.get(i));
			}
			nameListResult2.add("延时");
			nameListResult=new ArrayList<String>();
			for(int i=0;i<nameListResult2.size();i++){
				nameListResult.add(nameListResult2.get(i));
			}
			stateListResult2.add(Delaytime);
			stateListResult=new ArrayList<String>();
			for(int i=0;i<stateListResult2.size();i++){
				stateListResult.add(stateListResult2.get(i));
			}
			sceneResultListAdapter.setDataState(stateListResult2);
			sceneResultListAdapter.setDataId(idListResult2);
			sceneResultListAdapter.setDataCh(chListResult2);
			sceneResultListAdapter.setDataIcon(iconListResult2);
			sceneResultListAdapter.setDataType(typeListResult2);
			sceneResultListAdapter.notifyDataSetChanged();
		}
		private void updateResultTimeDataStrToItem(String position,String Delaytime) {
			// Replaces the delay text shown for row position; the caller sets the id separately.
			JSONObject dataObj = null;
			try { 
				dataObj = new JSONObject(Delaytime);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			stateListResult=new ArrayList<String>();
			for(int i=0;i<stateListResult2.size();i++){
				if(i==To.strNumToIntNum(position)){
					stateListResult.add(Delaytime);								
				}else{
					stateListResult.add(stateListResult2.get(i));								
				}
			}	
			stateListResult2.clear();
			for(int i=0;i<stateListResult.size();i++){
				stateListResult2.add(stateListResult.get(i));		
			}
			sceneResultListAdapter.setDataState(stateListResult2);
			sceneResultListAdapter.setDataId(idListResult2);
			sceneResultListAdapter.setDataCh(chListResult2);
			sceneResultListAdapter.setDataIcon(iconListResult2);
			sceneResultListAdapter.setDataType(typeListResult2);
			sceneResultListAdapter.notifyDataSetChanged();
		}
		//添加条件按钮
		public void addConOnClick(View view){
			// Takes the condition adapter out of delete mode before opening the condition picker
			// on request 2000.
			adapter.setDataFlag(0);
			adapter.notifyDataSetChanged();
			Intent intent=new Intent();	
			intent.setClass(SceneActivity.this, SceneConListActivity.class);
			SceneActivity.this.startActivityForResult(intent, 2000);
		}
		//添加执行
		public void addResultOnClick(View view){
			sceneResultListAdapter.setDataFlag(0);
			sceneResultListAdapter.notifyDataSetChanged();
			Intent intent=new Intent();			
			intent.setClass(SceneActivity.this, SceneResultListActivity.class);
			// The action picker gets devId and returns on request 3000.
			intent.putExtra("devId", devId);
			SceneActivity.this.startActivityForResult(intent, 3000);
		}
		//删除条件按钮
		public void delConOnClick(View view){
			// Toggles condition delete mode and forces action delete mode off, so at most one list
			// shows delete controls.
			flagResult=0;
			sceneResultListAdapter.setDataFlag(0);
			sceneResultListAdapter.notifyDataSetChanged();
			if(flagCon==0){
				flagCon=1;
				int newFlag=flagCon;
				adapter.setDataFlag(newFlag);
				adapter.notifyDataSetChanged();
			}else if(flagCon==1){
				flagCon=0;
				int newFlag=flagCon;
				adapter.setDataFlag(newFlag);
				adapter.notifyDataSetChanged();
			}
		}
		//删除执行按钮
		public void delResultOnClick(View view){
			// Mirror of delConOnClick for the action list.
			flagCon=0;
			adapter.setDataFlag(0);
			adapter.notifyDataSetChanged();
			if(flagResult==0){
				flagResult=1;
				int newFlag=flagResult;
				sceneResultListAdapter.setDataFlag(newFlag);
				sceneResultListAdapter.notifyDataSetChanged();
			}else if(flagResult==1){
				flagResult=0;
				int newFlag=flagResult;
				sceneResultListAdapter.setDataFlag(newFlag);
				sceneResultListAdapter.notifyDataSetChanged();
			}
		}
		//从列表删除选中的条件或执行
		public void delChioseCon(int position){			
			// Removes row position from whichever list is in delete mode, checking condition mode
			// first. Every list of that family loses the same index so rows stay aligned. An
			// out-of-range position, or no active mode, does nothing. The action side is reached
			// through MsgReceiver's delSceneResult broadcast.
			To.log("删除 flagCon:"+flagCon+" flagResult:"+flagResult+" position:"+position);
			if(flagCon==1){
				if(position<0||position>=idList2.size()){
					return;
				}
				idList2.remove(position);
				typeList2.remove(position);
				chList2.remove(position);
				iconList2.remove(position);
				iconList=new ArrayList<Integer>();
				for(int i=0;i<iconList2.size();i++){
					iconList.add(iconList2.get(i));
				}
				adapter.setDataIcon(iconList);
				nameList2.remove(position);
				nameList=new ArrayList<String>();
				for(int i=0;i<nameList2.size();i++){
					nameList.add(nameList2.get(i));
				}
				adapter.setData(nameList);
				stateList2.remove(position);
				stateList=new ArrayList<String>();
				for(int i=0;i<stateList2.size();i++){
					stateList.add(stateList2.get(i));
				}
				adapter.setDataState(stateList);
				adapter.notifyDataSetChanged();
				// With no conditions left, the empty-list hint shows again.
				if(stateList2.size()==0){
					tv_conMessage.setVisibility(View.VISIBLE);
				}
			}else if(flagResult==1){
				if(position<0||position>=idListResult2.size()){
					return;
				}
				idListResult2.remove(position);
				typeListResult2.remove(position);
				chListResult2.remove(position);
				// jsonListResult2 loses the same index, otherwise later stored JSON would pair
				// with the wrong row.
				jsonListResult2.remove(position);
				iconListResult2.remove(position);
				iconListResult=new ArrayList<Integer>();
				for(int i=0;i<iconListResult2.size();i++){
					iconListResult.add(iconListResult2.get(i));
				}
				nameListResult2.remove(position);
				nameListResult=new ArrayList<String>();
				for(int i=0;i<nameListResult2.size();i++){
					nameListResult.add(nameListResult2.get(i));
				}
				stateListResult2.remove(position);
				stateListResult=new ArrayList<String>();
				for(int i=0;i<stateListResult2.size();i++){
					stateListResult.add(stateListResult2.get(i));
				}
				sceneResultListAdapter.setDataName(nameListResult2);
				sceneResultListAdapter.setDataState(stateListResult2);
				sceneResultListAdapter.setDataId(idListResult2);
				sceneResultListAdapter.setDataCh(chListResult2);
				sceneResultListAdapter.setDataType(typeListResult2);
				sceneResultListAdapter.notifyDataSetChanged();	
			}
		}
		public void back(View view){
			SceneActivity.this.finish();
		}	
		/**
		 * Handles broadcasts on the shared action by their flag extra. A successful scene refetch
		 * closes the screen after sending sceneUpdata; a failed one keeps it open. Delete and edit
		 * requests for an action row carry the row position as text. A missing flag is ignored.
		 */
		public class MsgReceiver extends BroadcastReceiver {  
		      @Override  
		      public void onReceive(Context context, Intent intent) {  
		      String flag = intent.getStringExtra("flag");
		      To.log("SplashActivity广播接收着："+flag);
		      if(flag==null){
		    	  return;
		      }
		         // Success completes the save started in settingOnClick.
		         if(flag.equals("GetData-GET_SCENE-s")){
		        	mPopupWindow.dismiss();
		        	intent1.putExtra("flag", "sceneUpdata");
					sendBroadcast(intent1);
			    	SceneActivity.this.finish();
		         }else if(flag.equals("GetData-GET_SCENE-f")){
		        	mPopupWindow.dismiss();
		        	To.tos(getApplicationContext(), "获取情景数据失败！");
		         }else if(flag.equals("delSceneResult")){
		        	 delChioseCon(To.strNumToIntNum(intent.getStringExtra("position")));
		         }else if(flag.equals("editSceneResult")){
		        	 editSceneResult(To.strNumToIntNum(intent.getStringExtra("position")));
		         }
		         }  
		      } 

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with registerReceiver in onCreate.
		unregisterReceiver(msgReceiver);
	}
}
