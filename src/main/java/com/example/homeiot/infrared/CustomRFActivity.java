/*
 * Lets the user add a learned infrared or RF remote to a device, or rename and move an existing
 * one. onCreate reads the launch extras flag, deviceId and ch, picks the mode, and in the two edit
 * modes fills the screen from the locally stored RFDevice record. The name, area, icon and
 * learning pickers are child activities. Their results come back through onActivityResult by
 * request code and update the shared fields switchName, roomId, deviceIconType and DEVIDnew.
 * settingOnClick2 checks those fields and posts an add or update form to the server, and a reply
 * with code "200" broadcasts intent1 and closes the screen.
 */
package com.example.homeiot.infrared;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chinamobile.iot.onenet.db.dao.DeviceKeyDao;
import com.chinamobile.iot.onenet.db.dao.RFDeviceDao;
import com.chinamobile.iot.onenet.db.dao.RoomDao;
import com.chinamobile.iot.onenet.db.domain.DeviceKey;
import com.chinamobile.iot.onenet.db.domain.RFDevice;
import com.chinamobile.iot.onenet.db.domain.Room;
import com.example.homeiot.R;
import com.example.homeiot.add_device.AddInfraredListActivity;
import com.example.homeiot.add_device.AreaListActivity;
import com.example.homeiot.add_device.LearnExplainDialogActivity;
import com.example.homeiot.add_device.NameDialogActivity;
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
import org.json.JSONException;
import org.json.JSONObject;

public class CustomRFActivity extends Activity {
	
	LinearLayout ly_twokey2;
	TextView tv_titlename,tv_setting,tv_area_name,tv_switch_name,tv_learn,tv_learn_explain;
	RelativeLayout rl_key_icon;
	ImageView iv_twokey2_icon;
	private int version=1;
	/**
	 * switchName starts as a default label and roomId starts empty, so in add mode an area must be
	 * picked before settingOnClick2 will submit.
	 */
	String areaName,deviceId,deviceName,masterId,titlename="",switchName="传感器",roomId="";
	/**
	 * deviceType is the type sent to the server and deviceIconType is the icon key; ch "1" sets
	 * deviceType to 13911, and any other ch keeps 12911.
	 */
	String deviceType="12911",deviceIconType="12911";
	private String flag,rfdeviceid,ch;
	private String token,onenetMasterIdAtPresent;
	private String dataId,devId;
	/**
	 * Data id of the learned code. A successful learning result fills it, or in the edit modes the
	 * stored record does; it is converted with To.strNumToIntNum before being posted.
	 */
	private String DEVIDnew="";
	private List<DeviceKey> deviceKeys;
	private List<RFDevice> rfDevices;
	private List<Room> rooms;
	private RoomDao roomDao;
	private RFDeviceDao rfDeviceDao;
	private DeviceKeyDao deviceKeyDao;
	private GetDeviceMessageForType getIconToStr;
	private getTime getTime;
	/**
	 * Stays 0 until learning has succeeded and becomes 2 after a successful learning result. Both
	 * edit modes set it to 2 from the start, and settingOnClick2 refuses to add while it is 0.
	 */
	int flagLearn=0;
	private PopupWindow mPopupWindow;
	private View popupView;
	private Thread mThread=null;
	/**
	 * Broadcast sent after a successful add or update; the "flag" extra is put again before each
	 * send, replacing the value on this reused instance.
	 */
	private Intent intent1=new Intent("com.example.communication.RECEIVER");
	private Intent intent2=new Intent("com.example.communication.RECEIVER2");
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//透明状态栏
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		setContentView(R.layout.activity_sensor_single);
		ly_twokey2= (LinearLayout) findViewById(R.id.ly_twokey2);
		rl_key_icon= (RelativeLayout) findViewById(R.id.rl_key_icon);
		tv_setting= (TextView) findViewById(R.id.tv_setting);
		tv_titlename= (TextView) findViewById(R.id.tv_titlename);
		tv_area_name= (TextView) findViewById(R.id.tv_area_name);
		tv_switch_name= (TextView) findViewById(R.id.tv_switch_name1);
		iv_twokey2_icon= (ImageView) findViewById(R.id.iv_twokey2_icon);
		tv_learn= (TextView) findViewById(R.id.tv_learn);
		tv_learn_explain= (TextView) findViewById(R.id.tv_learn_explain);
		version=PrefUtils.getInt(this.getApplicationContext(),"is_version",version);
		
		// Wait dialog shown during the add request; every add and update callback outcome
		// dismisses it.
		popupView = getLayoutInflater().inflate(R.layout.wait_dialog, null);
		//创建PopupWindow实例,宽度和高度
		mPopupWindow = new PopupWindow(popupView, WindowManager.LayoutParams.MATCH_PARENT,WindowManager.LayoutParams.WRAP_CONTENT, true);
		roomDao=new RoomDao(CustomRFActivity.this);
		deviceKeyDao=new DeviceKeyDao(CustomRFActivity.this);
		rfDeviceDao = new RFDeviceDao(getApplicationContext());
		rfDevices=new ArrayList<RFDevice>();
		// masterId keys the local record lookups, and token goes into the header of each request.
		onenetMasterIdAtPresent=PrefUtils.getString(getApplication(),"is_onenetmasterid_atpresent","");
		masterId=PrefUtils.getString(getApplication(),"is_masterid_atpresent","");
		token=PrefUtils.getString(getApplication(),"is_user_token","");
		getIconToStr=new GetDeviceMessageForType();
		Intent intent=getIntent();
		// The launch intent must carry flag, and ch for the add and update modes, because both are
		// dereferenced below without a null check.
		flag=intent.getStringExtra("flag");
		deviceId=intent.getStringExtra("deviceId");
		ch=intent.getStringExtra("ch");
		To.log("flag:"+flag);
		// Modes are matched by suffix in the order "add", "update", "updateOther"; since
		// "updateOther" ends with neither of the first two, it reaches only the third branch.
		if(flag.endsWith("add")){
			if(ch.equals("1")){
				titlename="学习红外遥控";
				switchName="红外遥控";
				deviceType="13911";
				// Both remote kinds show the icon for the default deviceIconType, because only
				// deviceType changes with ch.
				iv_twokey2_icon.setBackgroundResource(getIconToStr.geticonTostr(deviceIconType));
			}else{
				titlename="学习RF射频遥控";
				deviceType="12911";
				switchName="射频遥控";
				iv_twokey2_icon.setBackgroundResource(getIconToStr.geticonTostr(deviceIconType));
			}
			tv_switch_name.setText(switchName);
			tv_titlename.setText(titlename);
		}else if(flag.endsWith("update")){
			rfdeviceid=intent.getStringExtra("rfdeviceid");
			tv_learn.setText("只能修改名称和区域！");
			if(ch.equals("1")){
				titlename="红外遥控";
				deviceType="13911";
			}else{
				titlename="RF射频遥控";
				deviceType="12911";
			}
			tv_setting.setText("修改");
			tv_titlename.setText(titlename);
			// The stored remote is looked up by master, device and RF id and only the first match
			// is used. With no match, the name, room, icon and data id keep their defaults.
			rfDevices.addAll(rfDeviceDao.findofrfdeviceId(masterId,deviceId,rfdeviceid));
			if(rfDevices.size()>0){
				switchName=rfDevices.get(0).getName();
				roomId=rfDevices.get(0).getRoomId();
				deviceIconType=rfDevices.get(0).getIcon();
				iv_twokey2_icon.setBackgroundResource(getIconToStr.geticonTostr(deviceIconType));
				tv_switch_name.setText(switchName);
				DEVIDnew=rfDevices.get(0).getDataId();
				rooms=new ArrayList<Room>();
				// Resolves the record's room id to a display name; if no room is found, the area
				// label is left unchanged.
				rooms=roomDao.find(roomId);
				if(rooms.size()>0){
					tv_area_name.setText(rooms.get(0).getRoomName());
				}
			}
			flagLearn=2;
		}else if(flag.endsWith("updateOther")){
			// In this mode the device type comes from the "type" extra, and each listed type code
			// maps to a title; any other code leaves titlename empty.
			deviceType=intent.getStringExtra("type");
			if(deviceType.equals("12211")){
				titlename="空调";
			}else if(deviceType.equals("12311")){
				titlename="电视";
			}else if(deviceType.equals("12411")){
				titlename="有线电视机顶盒";
			}else if(deviceType.equals("12511")){
				titlename="DVD";
			}else if(deviceType.equals("12611")){
				titlename="投影仪";
			}else if(deviceType.equals("12711")){
				titlename="风扇";
			}else if(deviceType.equals("12811")){
				titlename="网络盒子";
			}
			rfdeviceid=intent.getStringExtra("rfdeviceid");
			To.log("masterId:"+masterId+" deviceId:"+deviceId+" rfdeviceid:"+rfdeviceid);
			rfDevices.addAll(rfDeviceDao.findofrfdeviceId(masterId,deviceId,rfdeviceid));
			if(rfDevices.size()>0){
				switchName=rfDevices.get(0).getName();
				roomId=rfDevices.get(0).getRoomId();
				deviceIconType=rfDevices.get(0).getIcon();
				tv_switch_name.setText(switchName);
				DEVIDnew=rfDevices.get(0).getDataId();
				rooms=new ArrayList<Room>();
				rooms=roomDao.find(roomId);
				if(rooms.size()>0){
					tv_area_name.setText(rooms.get(0).getRoomName());
				}
			}
			flagLearn=2;
			// Unlike the update mode, this mode takes the icon from deviceType rather than the
			// stored icon, and the icon row is hidden so it cannot be changed.
			iv_twokey2_icon.setBackgroundResource(getIconToStr.geticonTostr(deviceType));
			tv_learn.setText("");
			rl_key_icon.setVisibility(View.GONE);
			tv_setting.setText("修改");
			tv_titlename.setText(titlename);
		}


		ly_twokey2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Learning is only offered when adding; the learning screen answers under request
				// code 5000, which onActivityResult handles.
				if(flag.endsWith("add")){
					Intent intent=new Intent();
					intent.setClass(CustomRFActivity.this,LearnRFDialogActivity.class);
					intent.putExtra("deviceId",deviceId);
					intent.putExtra("ch",ch);
					startActivityForResult(intent, 5000);//学习
				}else{
					To.tos(getApplicationContext(),"只能修改名称、区域！");
				}
			}
		});
	}



	/**
	 * 发送控制命令Http请求
	 * @param MasterID 总控ID
	 * @param cmd 控制命令
	 */
	public void sentCMDsHttp(String MasterID,String cmd,String token){
		// Posts master_id and cmd as a form body with the token header, inserting both values as
		// given.
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params=new RequestParams("UTF-8");
		//给请求添加header
		params.addHeader("token", token);
		params.setContentType("application/x-www-form-urlencoded");
		try {
			params.setBodyEntity(new StringEntity("master_id="+MasterID+"&cmd="+cmd, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		httpUtils.send(HttpRequest.HttpMethod.POST,GlobalConstants.URL_CMDs,params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result=responseInfo.result;
				To.log("result:"+result);
				JSONObject dataObj = null;
				try {
					dataObj=new JSONObject(result);
					String code=dataObj.optString("code");
					String msg=dataObj.optString("msg");

					// A "200" code opens the learning explanation screen with dataId as its DEVID
					// extra. It reuses request code 5000, so its result goes through the same
					// learning branch in onActivityResult; any other code only shows a toast.
					if(code.equals("200")){
						Intent intent=new Intent();
						intent.setClass(CustomRFActivity.this,LearnExplainDialogActivity.class);
						intent.putExtra("DEVID",dataId);
						deviceId=intent.getStringExtra("deviceId");
						startActivityForResult(intent, 5000);
					}else{
						To.tos(getApplicationContext(),"CMD失败");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				To.tos(getApplicationContext(),"发送命令网络失败");
			}
		});
	}

	/**
	 * 提交新增遥控数据
	 * @param deviceId：设备ID号
	 * @param type:设备类型
	 * @param devid:设备ID号
	 * @param name:遥控名字
	 * @param icon:显示图标
	 * @param room_id:所在房间
	 * @param code:编码
	 * @param setting:设置
	 */
	public void addRFDeviceHttp(String deviceId,String type, int devid,String name,String icon,String room_id,String code,String setting){
		// Sends the new remote as a form POST to the add/edit endpoint with the user token as a
		// header; the reply is handled asynchronously in the callback below.
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params=new RequestParams("UTF-8");
		//给请求添加header
		params.addHeader("token", token);
		params.setContentType("application/x-www-form-urlencoded");
		try {
			// Only name and code are URL-encoded here. The other values are concatenated into the
			// form body as they are.
			params.setBodyEntity(new StringEntity("device_id=" + deviceId+ "&type=" + type + "&dataid=" + devid + "&name=" + URLEncoder.encode(name, "utf8") + "&room_id=" + room_id + "&icon=" + icon + "&code=" + URLEncoder.encode(code, "utf8")
					+ "&setting=" + setting
					, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		httpUtils.send(HttpRequest.HttpMethod.POST, GlobalConstants.URL_rf_add_edit_device,params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result=responseInfo.result;
				To.log("result:"+result);
				JSONObject dataObj = null;
				try {
					dataObj=new JSONObject(result);

				} catch (JSONException e) {
					e.printStackTrace();
				}
				// A reply that is not valid JSON leaves dataObj null, so the wait dialog is closed
				// and no message is shown.
				if(dataObj==null){
					mPopupWindow.dismiss();
					return;
				}
				String code=dataObj.optString("code");
				String msg=dataObj.optString("msg");

				if(code.equals("200")){
					To.tos(getApplication(),"遥控添加已保存！");
					mPopupWindow.dismiss();
					// Announces the successful save to receivers of this action before the screen
					// finishes.
					intent1.putExtra("flag","updeDate");
					sendBroadcast(intent1);
					// Closing the add-list screen as well returns the user past the device picker
					// to the screen before it, while that screen is alive.
					if (AddInfraredListActivity.AddInfraredListActivity_instance != null) AddInfraredListActivity.AddInfraredListActivity_instance.finish();
					finish();
				}else{
					To.tos(CustomRFActivity.this,"失败 "+msg);
					mPopupWindow.dismiss();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				To.tos(CustomRFActivity.this,"遥控保存网络失败");
				mPopupWindow.dismiss();
			}
		});
	}



	/**
	 * 提交修改遥控数据
	 * @param deviceId：设备ID号
	 * @param type:设备类型
	 * @param devid:设备ID号
	 * @param rfdeviceid:用户RF数据ID号
	 * @param name:遥控名字
	 * @param icon:显示图标
	 * @param room_id:所在房间
	 */
	public void updateRFDeviceHttp(String deviceId,String type, int devid,String rfdeviceid,String name,String icon,String room_id){
		// Builds the same request as the add path, but carries rf_id to identify the existing
		// remote and leaves out code and setting.
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params=new RequestParams("UTF-8");
		//给请求添加header
		params.addHeader("token", token);
		params.setContentType("application/x-www-form-urlencoded");
		To.log("device_id=" + deviceId + "&type=" + type + "&dataid=" + devid + "&rf_id=" + rfdeviceid + "&name=" + name
				+ "&room_id=" + room_id + "&icon=" + icon);
		try {
			params.setBodyEntity(new StringEntity("device_id=" + deviceId + "&type=" + type + "&dataid=" + devid + "&rf_id=" + rfdeviceid + "&name=" + URLEncoder.encode(name, "utf8")
					+ "&room_id=" + room_id + "&icon=" + icon
					, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		httpUtils.send(HttpRequest.HttpMethod.POST, GlobalConstants.URL_rf_add_edit_device,params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result=responseInfo.result;
				To.log("result:"+result);
				JSONObject dataObj = null;
				try {
					dataObj=new JSONObject(result);

				} catch (JSONException e) {
					e.printStackTrace();
				}
				if(dataObj==null){
					mPopupWindow.dismiss();
					return;
				}
				String code=dataObj.optString("code");
				String msg=dataObj.optString("msg");

				// Success handling is the same as in the add path, except that no other screen is
				// closed.
				if(code.equals("200")){
					To.tos(getApplication(),"遥控添加已保存！");
					mPopupWindow.dismiss();
					intent1.putExtra("flag","updeDate");
					sendBroadcast(intent1);
					finish();
				}else{
					To.tos(CustomRFActivity.this,"失败 "+msg);
					mPopupWindow.dismiss();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				To.tos(CustomRFActivity.this,"遥控保存网络失败");
				mPopupWindow.dismiss();
			}
		});
	}

	/**
	 * Submit handler. It requires a name, a room and an icon, and in add mode also a successful
	 * learning, before posting.
	 */
	public void settingOnClick2(View view){
		if(switchName.equals("")||roomId.equals("")||deviceIconType.equals("")){
			To.tos(getApplicationContext(),"请先设置参数！");
		}else{
			// flag is compared exactly here, so a value other than the three listed passes the
			// checks but sends nothing.
			if(flagLearn==0&&flag.equals("add")){
				To.tos(getApplicationContext(),"请先学习！");
			}else if(flag.equals("add")){
				// Only the add path shows the wait dialog; the update paths post without it,
				// though their callbacks still dismiss it.
				mPopupWindow.showAtLocation(this.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
				deviceName=switchName;
				// A new remote is sent with empty code and setting, and the learned data id goes
				// as dataid after conversion by To.strNumToIntNum.
				addRFDeviceHttp(deviceId,deviceType, To.strNumToIntNum(DEVIDnew),deviceName,deviceIconType,roomId,"","");
			}else if(flag.equals("update")){
				deviceName=switchName;
				updateRFDeviceHttp(deviceId,deviceType, To.strNumToIntNum(DEVIDnew),rfdeviceid,deviceName,deviceIconType,roomId);
			}else if(flag.equals("updateOther")){
				deviceName=switchName;
				updateRFDeviceHttp(deviceId,deviceType, To.strNumToIntNum(DEVIDnew),rfdeviceid,deviceName,deviceIconType,roomId);
			}

		}
	}





	public void switchNameOnClick(View view){
		Intent intent=new Intent();
		intent.setClass(this, NameDialogActivity.class);
		intent.putExtra("title","名称");
		intent.putExtra("name",switchName);
		startActivityForResult(intent, 1000);//名称
	}
	public void areaNameOnclock(View view){
		Intent intent=new Intent();
		intent.setClass(this, AreaListActivity.class);
		startActivityForResult(intent, 3000);//区域
	}
	public void iconOnClick(View view){
		Intent intent=new Intent();
		intent.setClass(this, CustomRFIconGridViewActivity.class);

		startActivityForResult(intent, 4000);//图标
	}


	/**
	 * Each child screen reports success with result code 1001. Any other code, such as a cancelled
	 * picker returning RESULT_CANCELED, leaves the fields as they were.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode==1000&&resultCode==1001){
			switchName=data.getStringExtra("name");
			tv_switch_name.setText(switchName);
		}else if(requestCode==3000&&resultCode==1001){
			areaName=data.getStringExtra("areaName");
			roomId=data.getStringExtra("areaId");
			tv_area_name.setText(areaName);
		}else if(requestCode==4000&&resultCode==1001){
			// Picking an icon also replaces the name with the icon's name, so a name entered
			// earlier is lost unless it is entered again after the icon.
			deviceIconType=data.getStringExtra("areaIcon");
			iv_twokey2_icon.setBackgroundResource(getIconToStr.geticonTostr(deviceIconType));
			switchName=data.getStringExtra("iconName");
			tv_switch_name.setText(switchName);
		}else if(requestCode==5000&&resultCode==1001){
			String tempDEVIDnew=data.getStringExtra("DEVID");
			To.log("tempDEVIDnew:"+tempDEVIDnew);
			// Only a non-empty DEVID counts as learned and sets DEVIDnew and flagLearn. Otherwise
			// the previous values stay and the label asks the user to learn again.
			if(!tempDEVIDnew.equals("")){
				DEVIDnew=tempDEVIDnew;
				tv_learn.setText("学习成功");
				flagLearn=2;
			}else {
				tv_learn.setText("学习失败，点击重新学习！");
			}
		}
	}
	/**
	 * Closes the screen without saving or broadcasting anything.
	 */
	public void back(View view){
		finish();
	}

}
