/*
 * Controls a single-track motorised curtain. It shows the current opening, lets the user drag two
 * curtain images or press open, stop and close, and posts each command as JSON to a gateway over
 * HTTP. onCreate reads the device and its stored level (0 to 1000) from the local database. The
 * Handler lays out or animates the two images from that level, and a broadcast makes the receiver
 * reload the level. iv_main and iv_main2 are laid out as mirror images: one's left edge is the
 * negative of the other's. In scene mode the control keys are hidden, and sceneButtonOnClock
 * returns the dragged opening as an activity result.
 */
package com.example.homeiot.control;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.chinamobile.iot.onenet.db.dao.DeviceDao;
import com.chinamobile.iot.onenet.db.dao.DeviceKeyDao;
import com.chinamobile.iot.onenet.db.dao.RoomDao;
import com.chinamobile.iot.onenet.db.domain.Device;
import com.chinamobile.iot.onenet.db.domain.DeviceKey;
import com.chinamobile.iot.onenet.db.domain.Room;
import com.example.homeiot.ExitAgainLogin;
import com.example.homeiot.R;
import com.example.homeiot.global.GlobalConstants;
import com.example.homeiot.outlet.OutletTimerActivity;
import com.example.homeiot.outlet.testOutletActivity;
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
import java.util.ArrayList;
import java.util.List;

import org.apache.http.entity.StringEntity;
import org.apache.http.protocol.HTTP;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 窗帘 电动-单轨道-单联动
 *
 */
public class ControlZCurtainOnewayActivity extends Activity implements View.OnTouchListener{

    // 广播接收
    private MsgReceiver msgReceiver;
    private PopupWindow mPopupWindow;
    private View popupView;
    private String setting;
    /**
     * Database devid of the first device matched in onCreate; it is parsed to int for every
     * command and is also the key for reloading key levels in the receiver.
     */
    private String devid=null;
    private DeviceDao deviceDao;
    private List<Device> devices;
    String masterId;
    private getTime getTime;
    private int version=1;
    private String token;
    private DeviceKeyDao deviceKeyDao;
    private List<DeviceKey> deviceKeys;
    private RoomDao roomDao;
    private List<Room> rooms;
    private String DEVIDnew=null;
    private GetDeviceMessageForType getDMFT;

    ImageView iv_close_icon;
    ImageView iv_stop_icon;
    ImageView iv_open_icon;
    Button bt_timing;
    TextView tv_state;
    TextView tv_titlename,tv_twokey2;
    LinearLayout ly_twokey,ly_twokey1,ly_twokey2;
    LinearLayout parentView1,ly_threekey1,ll_scene;

    String titleName="标题";
    String roomId="";
    String deviceType="",deviceId,deviceIconType="";
    String areaName,deviceName;
    private Intent intent1 = new Intent("com.example.communication.RECEIVER");
    private String userAuthority="0";
    private String flag;
    /**
     * progressState is the stored level from 0 to 1000, where above 950 shows as open and below 50
     * as closed. progressSet is 1000 minus that level: it is set in onCreate and replaced on each
     * drag release.
     */
    private int progressState=0,progressSet;
    private String position;

    //窗帘 拖动
    private ImageView iv_main,iv_main2;
    private FrameLayout parentView,parentView2;
    private int width;//手机屏幕宽度
    /**
     * Raw screen coordinates of the previous touch, kept separately for the left panel (lastX) and
     * the right panel (last2X). They are updated on every move, so each dx is only the step since
     * the last event.
     */
    private int lastX,lastY,last2X,last2Y;//记录坐标
    // 用于记录开始时候的坐标位置
    private int maxRight,maxLeft,max2Left,max2Right;//左opendparent和右opendparent最大
    /**
     * True when the current touch went down in the left half of the screen, so ACTION_MOVE drags
     * iv_main; otherwise it drags iv_main2.
     */
    private boolean leftOrRight;
    
    private String devId,cmd_uuid;
    /**
     * Value sent as master_id in every command: the deviceId itself for type 26211, masterId for
     * all other types.
     */
    String tempMasterId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);//透明状态栏
		setContentView(R.layout.activity_control_z_curtain_wayone3);
		
    	parentView1=(LinearLayout)findViewById(R.id.parentView1);
    	ly_twokey1=(LinearLayout)findViewById(R.id.ly_twokey1);
    	ly_twokey2=(LinearLayout)findViewById(R.id.ly_twokey2);
    	ly_twokey=(LinearLayout)findViewById(R.id.ly_twokey);
    	ly_threekey1=(LinearLayout)findViewById(R.id.ly_threekey1);
    	ll_scene=(LinearLayout)findViewById(R.id.ll_scene);
    	tv_twokey2=(TextView)findViewById(R.id.tv_twokey2);
    	iv_open_icon=(ImageView)findViewById(R.id.iv_twokey1_icon);
    	iv_stop_icon=(ImageView)findViewById(R.id.iv_twokey2_icon);
    	iv_close_icon=(ImageView)findViewById(R.id.iv_threekey1_icon);
    	tv_state = (TextView) findViewById(R.id.tv_state);
    	tv_titlename=(TextView)findViewById(R.id.tv_titlename);
    	bt_timing = (Button) findViewById(R.id.bt_timing);
    	
        iv_main = (ImageView) findViewById(R.id.iv_main);
        parentView = (FrameLayout) findViewById(R.id.parentView);
        iv_main.setOnTouchListener(this);
        
        iv_main2 = (ImageView) findViewById(R.id.iv_main2);
        parentView2 = (FrameLayout) findViewById(R.id.parentView2);
        iv_main2.setOnTouchListener(this);
        
        DisplayMetrics metric = new DisplayMetrics();  
        getWindowManager().getDefaultDisplay().getMetrics(metric); 
        // Only used in onTouch to decide which half of the screen a touch started in.
        width = metric.widthPixels;  // 屏幕宽度（像素）
        To.log("屏幕宽度:"+width); 
        
        popupView = getLayoutInflater().inflate(R.layout.wait_dialog, null);
        mPopupWindow = new PopupWindow(popupView,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);

        // 创建本地数据库访问类
        roomDao = new RoomDao(this);
        deviceDao = new DeviceDao(this);
        devices = new ArrayList<Device>();
        deviceKeyDao = new DeviceKeyDao(this);
        deviceKeys = new ArrayList<DeviceKey>();
        //获取主机id 用于控制
    	masterId = PrefUtils.getString(getApplication(),"is_masterid_atpresent","");
    	//用户token认证
    	token=PrefUtils.getString(getApplication(),"is_user_token","");
        //查询用户权限
    	userAuthority=PrefUtils.getString(getApplication(),"is_user_authority","2");
        //查询APP 版本
    	version=PrefUtils.getInt(getApplicationContext(),"is_version",version);
        
    	msgReceiver=new MsgReceiver();
    	IntentFilter intentFilter=new IntentFilter();
    	intentFilter.addAction("com.example.communication.RECEIVER");
    	// Registered here and unregistered only in onDestroy, so level updates are also applied
    	// while the activity is paused.
    	registerReceiver(msgReceiver, intentFilter);
    	
    	getDMFT=new GetDeviceMessageForType();
        
		Intent intent = getIntent();
		flag=intent.getStringExtra("flag");
		
		deviceType=intent.getStringExtra("deviceType");
		// Per-type setup: 20311 keeps the layout's icons; 20411, 20611 and 26211 swap in the open,
		// stop and close icons; 20511 and 20911 hide parentView1, and for them the receiver
		// updates only the status text.
		if(deviceType.equals("20311")){
			 
		}else if(deviceType.equals("20411")||deviceType.equals("20611")||deviceType.equals("26211")){
			iv_open_icon.setBackgroundResource(getDMFT.geticonTostr("20411-open"));
			iv_stop_icon.setBackgroundResource(getDMFT.geticonTostr("20411-stop"));
			iv_close_icon.setBackgroundResource(getDMFT.geticonTostr("20411-close"));	
		}else if(deviceType.equals("20511")||deviceType.equals("20911")){
			parentView1.setVisibility(View.INVISIBLE);
		}
		deviceId=intent.getStringExtra("deviceId");
		// Type 26211 addresses commands to its own deviceId and shows the timer button. The
		// database lookups below still use masterId for every type.
		if(deviceType.equals("26211")){
			tempMasterId=deviceId;
			bt_timing.setVisibility(View.VISIBLE);
		}else{
			tempMasterId=masterId;
		}
		To.log("deviceId:"+deviceId+" deviceType:"+deviceType);
	    // Only the first matching device and its first key are read. With no match, devid stays
	    // null and progressState stays 0, so the page shows closed.
	    devices .addAll( deviceDao.findOfDeviceId(masterId, deviceType,deviceId));
	    if(devices.size()>0){
			devid=devices.get(0).getDevid();
			setting=devices.get(0).getIsOften();
			To.log("设置setting:"+setting+" devid:"+devid);
		    deviceKeys.clear();
			deviceKeys .addAll(deviceKeyDao.findOfDevid(masterId,deviceId,devid));
			To.log("deviceKeys.size():"+deviceKeys.size());
			 if(deviceKeys.size()>0){
				 progressState= To.strNumToIntNum(deviceKeys.get(0).getLevel());
			 }
	    }
	    // Example: a stored level of 700 gives progressSet 300, which sceneButtonOnClock turns
	    // back into 100 - 30 = 70%.
	    progressSet=1000-progressState;
	    To.log("progressState："+progressState+" seekBar1:"+(100 - progressState / 10));
	    // Example: 30 shows closed, 980 shows open, and 480 shows 48% by integer division.
	    if(progressState<50){
           	tv_state.setText("已关闭");
         }else if(progressState>950){
           	tv_state.setText("已开启");
         }else{
           	tv_state.setText("开启度："+progressState/10+"%");
         }
	    deviceName=getDMFT.getDeviceNameForType(deviceType);
	    
	    titleName=deviceName;
		tv_titlename.setText(titleName);
	    deviceIconType=deviceType;
	    
	    // Scene mode shows ll_scene and hides the key row and timer button; dragging still sends
	    // commands.
	    if(flag.equals("scene")||flag.endsWith("updateScene")){
			ll_scene.setVisibility(View.VISIBLE);
			ly_twokey.setVisibility(View.INVISIBLE);
			bt_timing.setVisibility(View.INVISIBLE);
	    }
	    if(flag.endsWith("updateScene")){
	    	position=intent.getStringExtra("position");
	    }
	    
	    ly_twokey1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				String cmd;
				// Open sends value 1 with level 1000; keyState "开启" makes a successful reply start
				// the opening animation (what 2).
				cmd =sendCMDedit(To.strNumToIntNum(devid), To.strNumToIntNum(deviceType), 1, 1, 1000);
				sentZigbeeCMDsHttp(tempMasterId,deviceId,"1",cmd,token,deviceType,"开启");
			}
		});
    	
    	ly_twokey2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				String cmd;
				tv_state.setText("暂停");
				// Stop sends value 0, so sendCMDedit drops the 500 level. Its keyState "1" makes a
				// successful reply clear both animations, returning the images to their laid-out
				// positions.
				cmd =sendCMDedit(To.strNumToIntNum(devid), To.strNumToIntNum(deviceType), 0, 1, 500);
				sentZigbeeCMDsHttp(tempMasterId,deviceId,"2",cmd,token,deviceType,"1");
			}
		});
    	
    	 //关
        ly_threekey1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				String cmd;
				// Close sends value 1 with level 0; keyState "关闭" starts the closing animation
				// (what 3) on success.
				cmd =sendCMDedit(To.strNumToIntNum(devid), To.strNumToIntNum(deviceType), 1, 1,0);
				sentZigbeeCMDsHttp(tempMasterId,deviceId,"3",cmd,token,deviceType,"关闭");
			}
		});
        
        
        
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		 // Posts what 1 after 300 ms from a background thread. That case reads iv_main's width and
		 // edges, which are 0 until the view has been laid out.
		 new Thread(new Runnable() {
  			@Override
  			public void run() {
  				try {
  					Thread.sleep(300);
  					Message msg1 = new Message();
  					msg1.what = 1;
  					mHandler.sendMessage(msg1);   					
  				} catch (InterruptedException e) {
  					e.printStackTrace();
  				}
  			}
    	}).start();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(msgReceiver);
	}
	
	/**
	 * Opens the timer list for this device with an empty flag.
	 */
	public void timingListOnClock(View view) {
		 Intent intent=new Intent(this,OutletTimerActivity.class);
		 intent.putExtra("deviceId", deviceId);
		 intent.putExtra("flag", "");
	     intent.putExtra("deviceType", deviceType);
	     startActivity(intent);
	}
	
	
	/**
	 * Returns 0 for any unparsable input, including null, since Integer.parseInt throws
	 * NumberFormatException for both.
	 */
	public int strNumToIntNum(String strNum){
		int result=0;
		try{
			result=Integer.parseInt(strNum);
		}catch(NumberFormatException e){
			e.printStackTrace();
		}
		return result;
	}	
	
	public void sceneButtonOnClock(View view){
		// Percentage is 100 - progressSet/10. Example: progressSet 300 gives 70, so state is
		// "开启度:70%". Below 5 becomes "关" and above 95 becomes "开".
		To.log("progressSet:"+progressSet+" 开启度："+(100 - progressSet/ 10)+"%");
		Intent intent=new Intent();
		if((100 - progressSet/ 10)<5){//关闭
			intent.putExtra("state","关");
		}else if((100 - progressSet/ 10)>95){
			intent.putExtra("state","开");
		}else{
			intent.putExtra("state","开启度:"+(100 - progressSet/ 10)+"%");
		}
		intent.putExtra("deviceId",deviceId);
		intent.putExtra("type",deviceType);
		intent.putExtra("ch","1");
		if(flag.endsWith("updateScene")){
			intent.putExtra("position",position);
		}else if(flag.endsWith("scene")){
			
		}
		// Result code 1001 carries deviceId, type, channel "1" and, for updateScene, the original
		// position back to the caller.
		setResult(1001, intent);
		finish();
	}
	
	public class MsgReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			String flag="";
			flag=intent.getStringExtra("flag");
			To.log("ControlZCurtainOnewayActivatiy里的广播接收着："+flag);
			// Only this flag triggers a reload; the level is reread from the database rather than
			// taken from the broadcast.
			if (flag.equals("jiguangtuisong-mainfragment-s")) {
		   	   	deviceKeys.clear();
		   	   	deviceKeys .addAll(deviceKeyDao.findOfDevid(masterId,deviceId,devid));
		   	   	if(deviceKeys.size()>0){
	    			progressState=To.strNumToIntNum(deviceKeys.get(0).getLevel());
	    		 	// For the types whose images are hidden, only the open and closed texts are
	    		 	// set; an intermediate level leaves the text unchanged.
	    		 	if(deviceType.equals("20511")||deviceType.equals("20911")){
	    		 		if(progressState<50){
	    			       	tv_state.setText("已关闭");
	    			     }else if(progressState>950){
	    			       	tv_state.setText("已开启");
	    			     }
	    		 	}else{
	    		 		// what 0 repositions the images unless an open/close animation is running
	    		 		// (animFlag).
	    		 		msg1 = new Message();
	        			msg1.what = 0;
	        			mHandler.sendMessage(msg1);
	    				To.log("devid:"+devid+"progressState："+progressState+" seekBar1:"+(100 - progressState / 10));
	    				if(progressState<50){
    				       	tv_state.setText("已关闭");
    				     }else if(progressState>950){
    				       	tv_state.setText("已开启");
    				     }else{
    				       	tv_state.setText("开启度："+progressState/10+"%");
    				     }
	    		 	}
		   	   	}
			}
		}	
	}
	/**
	 * 控制命令编辑
	 */
	private String sendCMDedit(int sendDevid,int sendType,int sendValue,int sendCh,int sendLevel){
		String cmd = null;
		JSONObject jsonObject = new JSONObject();
		 try {  
		    jsonObject.put("cmd", "edit");  
		    jsonObject.put("type", sendType);  
		    jsonObject.put("devid", sendDevid);  
		    jsonObject.put("value", sendValue);
		    // level is written only when value is 1. Example: stop passes value 0 and level 500,
		    // giving {"cmd":"edit","type":…,"devid":…,"value":0,"ch":1} with no level key.
		    if(sendValue==1){
		    	 jsonObject.put("level", sendLevel);
		    }
		    jsonObject.put("ch", sendCh);
		 } catch (JSONException e) {  
		    e.printStackTrace();  
		 }  
		 cmd=jsonObject.toString();
		 To.log("发送给主机的devid:"+sendDevid+" "+cmd);
		 return cmd;
	}
	
	/**
	 * Posts one command and, on a 200 reply, drives the image animation chosen by keyState. The
	 * deviceId and ch arguments do not reach the request.
	 */
	public void sentZigbeeCMDsHttp(String masterid,String deviceId,final String ch,final String cmd,String token,String device_type,final String keyState){
		HttpUtils httpUtils=new HttpUtils();
		RequestParams params=new RequestParams(HTTP.UTF_8);
	    params.addHeader("token",token);
	    To.log("master_id="+masterid+"&cmd="+cmd+"&device_type="+device_type);
	    params.setContentType("application/x-www-form-urlencoded");
	    try {
			// The form body is plain string concatenation, so the cmd JSON is placed into
			// master_id=…&cmd=…&device_type=… as is.
			params.setBodyEntity(new StringEntity("master_id="+masterid+"&cmd="+cmd+"&device_type="+device_type,HTTP.UTF_8));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	    httpUtils.send(HttpRequest.HttpMethod.POST, GlobalConstants.URL_zigbeeCMDs,params, new RequestCallBack<String>() {
	 	   @Override
		   public void onSuccess(ResponseInfo<String>  responseInfo) {
			  String result=responseInfo.result;
			  To.log("result:"+result);
			  try {
				JSONObject json=new JSONObject(result);
				String code=json.optString("code");
				String msg=json.optString("msg");
				// Success is decided by the JSON code field equal to "200", not by the HTTP
				// status.
				if (code.equals("200")) {
					To.tos(getApplicationContext(), "控制成功");
					// Animations start only after the gateway confirms. A network failure or a
					// non-200 code leaves the images where they are.
					if(keyState.equals("开启")){
						msg1 = new Message();
						msg1.what = 2;
						mHandler.sendMessage(msg1);
					}else if(keyState.equals("关闭")){
						msg1 = new Message();
						msg1.what = 3;
						mHandler.sendMessage(msg1);
					}else{
						// Any other keyState (the stop key and drag release pass "1") cancels a
						// running animation and re-enables what 0 relayouts.
						iv_main.clearAnimation();
						iv_main2.clearAnimation();
						animFlag=false;
					}
				}else{
					To.tos(getApplicationContext(), "控制失败!"+msg);
					// Only this exact message text sends the user to ExitAgainLogin; other
					// failures just show the toast.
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
			To.tos(getApplicationContext(), "控制命令网络失败！");
		  }
	    });
	}
	
	public void settingOnClick(View view){
    	Intent intent=new Intent();
    	// Opens the curtain settings page in update mode for this device.
    	intent.setClass(this,WiFiCurtainSettingActivity.class);
    	intent.putExtra("flag","update");
    	intent.putExtra("type",deviceType);
    	intent.putExtra("deviceId",deviceId);
    	startActivity(intent);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Opens testOutletActivity with the same extras as the timer page.
	 */
	public void test(View view){
		 Intent intent=new Intent(this,testOutletActivity.class);
		 intent.putExtra("deviceId", deviceId);
	     intent.putExtra("deviceType", deviceType);
	     intent.putExtra("flag", "");
	     startActivity(intent);
	}
	//返回
	public void back(View view){
		finish();
	}
	
    // 按开启度布局窗帘，或播放开启/关闭动画
    Handler mHandler = new Handler() {
        // what 0 and 1 lay out both images from progressState, and 0 is skipped while animating.
        // what 2 animates to fully open, what 3 to fully closed.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.what == 0) {
            	int wd=iv_main.getWidth();
            	int top=iv_main.getTop();
            	// Maps the level to iv_main's right edge between 80 (open) and wd (closed).
            	// Example: wd 1000 and level 600 give r = 80 + 40*920/100 = 448 and l = -552, so
            	// iv_main2 spans 552 to 1552.
            	int r=80+(100 -progressState / 10)*(wd-80)/100;
            	int l=r-wd;
            	int b=iv_main.getBottom();
            	To.log("main left:"+l+" top:"+top+" right:"+r+" bottom:"+b);
            	To.log("main left:"+-l+" top:"+top+" right:"+(-l+wd)+" bottom:"+b);
            	if(!animFlag){
	            	iv_main.layout(l, top, r, b);
	                iv_main2.layout(-l, top, -l+wd, b);
            	}
            }else if(msg.what == 1){
            	// Same layout as what 0 but ignores animFlag; onResume posts this.
            	int wd=iv_main.getWidth();
            	int top=iv_main.getTop();
            	int r=80+(100 -progressState / 10)*(wd-80)/100;
            	int l=r-wd;
            	int b=iv_main.getBottom();
            	To.log("main left:"+l+" top:"+top+" right:"+r+" bottom:"+b);
            	To.log("main left:"+-l+" top:"+top+" right:"+(-l+wd)+" bottom:"+b);
	        	iv_main.layout(l, top, r, b);
	        	iv_main2.layout(-l, top, -l+wd, b);
            }else if(msg.what == 2){
            	int wd=iv_main.getWidth();
            	// Open target is r = 80, so l = 80 - wd. Example: wd 1000 and current left -552
            	// give a shift of -920 - (-552) = -368 for iv_main and +368 for iv_main2.
            	int r=80+(0 )*(wd-80)/100;
            	int l=r-wd;
            	To.log("iv_main.getLeft():"+iv_main.getLeft()+" left:"+l+" "+"1000 - progressSet:"+(1000-progressSet)+" "+(l-iv_main.getLeft()));
            	
            	// A TranslateAnimation moves only the drawing over 5000 ms; setFillAfter holds the
            	// end frame until onAnimationEnd lays the views out at the target.
            	animAlpha = new TranslateAnimation(0,((l-iv_main.getLeft())), 0, 0);
            	animAlpha.setDuration(5000);
            	animAlpha.setFillAfter(true);
            	animAlpha.setFillBefore(true);
        		animAlpha2= new TranslateAnimation(0,(-(l-iv_main.getLeft())), 0, 0);
            	animAlpha2.setDuration(5000);
            	animAlpha2.setFillAfter(true);
            	animAlpha2.setFillBefore(true);
            	AnimationSet animationSet = new AnimationSet(true);
            	animationSet.addAnimation(animAlpha);
            	AnimationSet animationSet2 = new AnimationSet(true);
            	animationSet2.addAnimation(animAlpha2);
            	iv_main.startAnimation(animationSet);
            	iv_main2.startAnimation(animationSet2);
            	// Blocks what 0 relayouts from the receiver so a status broadcast does not make
            	// the images jump mid-animation.
            	animFlag=true;
            	// Only animAlpha has a listener; its end handler lays out both images and sets the
            	// final text.
            	animAlpha.setAnimationListener(new Animation.AnimationListener() {
            	    @Override
            	    public void onAnimationStart(Animation animation) {}
            	    @Override
            	    public void onAnimationRepeat(Animation animation) {}
            	    @Override
            	    public void onAnimationEnd(Animation animation) {
            	    	To.log("动画结束");
            	    	animFlag=false;
            	    	int wd=iv_main.getWidth();
                    	int top=iv_main.getTop();
                    	int r=80+(0 )*(wd-80)/100;
                    	int l=r-wd;
                    	int b=iv_main.getBottom();
	                    iv_main.layout(l, top, r, b);
	                    iv_main2.layout(-l, top, -l+wd, b);
	                    tv_state.setText("已开启");
            	    }
            	});
            }else if(msg.what == 3){
            	int wd=iv_main.getWidth();
            	int r=80+(0 )*(wd-80)/100;
            	int l=r-wd;
            	To.log("iv_main.getLeft():"+iv_main.getLeft()+" left:"+l+" "+"1000 - progressSet:"+(1000-progressSet)+" "+(0-iv_main.getLeft()));
            	
            	// Close target is left 0, so iv_main shifts by -getLeft() and iv_main2 by the
            	// opposite amount.
            	animAlpha = new TranslateAnimation(0,((0-iv_main.getLeft())), 0, 0);
            	animAlpha.setDuration(5000);
            	animAlpha.setFillAfter(true);
            	animAlpha.setFillBefore(true);
        		animAlpha2= new TranslateAnimation(0,(-(0-iv_main.getLeft())), 0, 0);
            	animAlpha2.setDuration(5000);
            	animAlpha2.setFillAfter(true);
            	animAlpha2.setFillBefore(true);
            	AnimationSet animationSet = new AnimationSet(true);
            	animationSet.addAnimation(animAlpha);
            	AnimationSet animationSet2 = new AnimationSet(true);
            	animationSet2.addAnimation(animAlpha2);
            	iv_main.startAnimation(animationSet);
            	iv_main2.startAnimation(animationSet2);
            	animFlag=true;
            	animAlpha.setAnimationListener(new Animation.AnimationListener() {
            	    @Override
            	    public void onAnimationStart(Animation animation) {}
            	    @Override
            	    public void onAnimationRepeat(Animation animation) {}
            	    @Override
            	    public void onAnimationEnd(Animation animation) {
            	    	To.log("动画结束");
            	    	animFlag=false;
            	    	int wd=iv_main.getWidth();
                    	int top=iv_main.getTop();
                    	// 100 in the formula gives r = wd and l = 0, the fully closed layout
                    	// matching what 0 at level 0.
                    	int r=80+(100 )*(wd-80)/100;
                    	int l=r-wd;
                    	int b=iv_main.getBottom();
	                    iv_main.layout(l, top, r, b);
	                    iv_main2.layout(-l, top, -l+wd, b);
	                    tv_state.setText("已关闭");
            	    };
            	});
            }
        }
    };
    
   /**
    * Shared by the receiver, the HTTP callback and the Handler; each sender assigns a new Message
    * before sending.
    */
   Message msg1;
   private boolean animFlag=false;
   private TranslateAnimation animAlpha,animAlpha2;
@Override   //处理iv_main和iv_main2触摸事件
public boolean onTouch(View v, MotionEvent event) {
    // Raw screen coordinates do not change when the touched view itself is moved by layout.
    int eventX =(int) event.getRawX();//触摸点在屏幕上的坐标x
    int eventY =(int) event.getRawY();
	switch(event.getAction()){
    //当按下时候记录下坐标
    case MotionEvent.ACTION_DOWN:
	    To.log("eventX:"+eventX+" eventY:"+eventY);
	    // maxRight 0 means the parent bounds were not yet read, so they are captured on the first
	    // touch. Afterward maxRight - maxLeft serves as the panel width W.
	    if(maxRight==0){
	    	 maxRight = parentView.getRight();//获取左遮罩最大宽度
	    	 maxLeft = parentView.getLeft();//获取左遮罩最小左邉距
			 To.log("maxRight:"+maxRight+" parentView.getLeft()"+parentView.getLeft());
	    	 max2Right = parentView2.getRight();//获取右遮罩最大宽度
	    	 max2Left = parentView2.getLeft();//获取右遮罩最大左边距
			 To.log("max2Right:"+max2Right+" parentView2.getLeft()"+parentView2.getLeft());
	    }
        if(eventX<width/2){
			lastX = eventX;
			lastY = eventY;
			leftOrRight=true;
        }else{
        	last2X = eventX;
			last2Y = eventY;
			leftOrRight=false;
        }
        break;
	case MotionEvent.ACTION_UP:
		// Level in steps of 10 from iv_main's right edge. Example: W 1000 and right edge 540 give
		// 460*100/920 = 50, then 500, so 1000 - 500 = 500 is sent.
		int level=(iv_main.getRight()-80)*100 / (maxRight-maxLeft-80)*10;
        To.log("抬起level："+(maxRight-maxLeft)+" "+level);
        progressSet=level;
        String cmd;
        cmd =sendCMDedit(To.strNumToIntNum(devid), To.strNumToIntNum(deviceType),1, 1, 1000-level);
        // keyState "1" makes a successful reply only clear animations; the images stay where the
        // finger left them.
        sentZigbeeCMDsHttp(tempMasterId,deviceId,"1",cmd,token,deviceType,"1");
        break;
        
	case MotionEvent.ACTION_MOVE:
		if(leftOrRight){
			int dx = eventX - lastX;
            int dy = eventY - lastY;
            
            //按手指移动的距离计算新位置
            int l =iv_main.getLeft() + dx;
            int t = iv_main.getTop();
            int r = iv_main.getRight()+ dx;
            int b = iv_main.getBottom();
            
            //下面判断移动是否超出屏幕
            if(r<80){  //右边加80
                l = -(maxRight - maxLeft - 80);
                r = 80;
            } 
            // The right edge cannot pass W; l = 0 is fully closed.
            if(r > (maxRight - maxLeft)){//若左遮罩大于最大宽度，则左遮罩等于最大宽度，左遮罩左边距为0
                r = (maxRight - maxLeft);
                l = 0;
            }
			To.log("左main left:"+l+" top:"+t+" right:"+r+" bottom:"+b);
            //设置布局的位置
            iv_main.layout(l, t, r, b);
            // The right panel mirrors the left: its left edge is -l and its width is W.
            iv_main2.layout(-l, t, -l+(maxRight - maxLeft), b);
            
            lastX = eventX;
            lastY = eventY;
		}else{
			int dx = eventX - last2X;
            int dy = eventY - last2Y;
            
            //按手指移动的距离计算新位置
            int l =iv_main2.getLeft() + dx;
            int t = iv_main2.getTop();
            int r = iv_main2.getRight()+ dx;
            int b = iv_main2.getBottom();
            
            // The right panel's left edge is held between 0 (closed) and W - 80 (open), the mirror
            // of the left panel's limits.
            if(l>(max2Right-80-max2Left)){
            	l = (max2Right-max2Left-80);
                r = (max2Right-max2Left-80)+(max2Right-max2Left);
            }
            if(l<0){
            	l = 0;
                r = (max2Right-max2Left);
            } 
            
            //设置布局的位置
            iv_main2.layout(l, t, r, b);
            // Mirror of the right panel. Example: W 1000 and l 300 put iv_main at -300 to 700.
            iv_main.layout(-l, t, (max2Right-max2Left)-l, b);
            
            last2X = eventX;
            last2Y = eventY;
		}
		// Live percentage shown while dragging. Example: W 1000 and right edge 600 give
		// 520*100/920 = 56, shown as 44%.
		int state1=100 -((iv_main.getRight()-80)*100 / (maxRight-maxLeft-80));
        tv_state.setText("开启度:"+state1+"%");
		break;
	}
    // Consuming every event keeps MOVE and UP events coming to this listener after DOWN.
    return true;
}

}
