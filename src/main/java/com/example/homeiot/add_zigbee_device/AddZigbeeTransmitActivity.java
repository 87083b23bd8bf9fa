/*
 * Screen for adding a Zigbee RF forwarder device or editing one that is already saved, then saving
 * it to the server. onCreate reads the launch intent's "flag". On the add path the mac, master_mac
 * and type come from extras. On the update path the device and its room are loaded from the local
 * DAOs. Name, room and icon come back from three child screens through onActivityResult.
 * settingOnClick2 shows a wait popup and posts the add or edit request. MsgReceiver closes the
 * popup when a broadcast reports the outcome, and finishes the screen on success.
 */
package com.example.homeiot.add_zigbee_device;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.chinamobile.iot.onenet.db.dao.DeviceDao;
import com.chinamobile.iot.onenet.db.dao.RoomDao;
import com.chinamobile.iot.onenet.db.domain.Device;
import com.chinamobile.iot.onenet.db.domain.Room;
import com.example.homeiot.GetAllDataOfHttp;
import com.example.homeiot.R;
import com.example.homeiot.add_device.AreaListActivity;
import com.example.homeiot.add_device.NameDialogActivity;
import com.example.homeiot.add_device.RFSensorIconGridViewActivity;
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
import java.util.List;

import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddZigbeeTransmitActivity extends Activity {
	/**
	 * Replaced in onCreate by the "is_version" preference; 1 is kept only when that preference is
	 * absent.
	 */
	private int version=1;
	private GetDeviceMessageForType getDMFT;
	String titleName = "RF转发器";
	LinearLayout ly_twokey2;
	/**
	 * Starts empty, and settingOnClick2 treats an empty roomId as no room chosen. An add therefore
	 * stays blocked until the area screen returns an id, while the update path fills it from the
	 * stored device.
	 */
	String roomId="",deviceId;
	TextView tv_area_name,tv_titlename,tv_switch_name,tv_state,tv_learn_explain;
	ImageView iv_twokey2_icon;
	String deviceType="",deviceIconType="";
	String areaName,deviceName,masterId;
	/**
	 * flag selects the add or update path; devId is filled from the stored device on update, or by
	 * getDevIdHttp.
	 */
	private String flag,cmd_uuid,devId,DEVIDnew,mac,master_mac;
	private Thread mThread=null;
	private PopupWindow mPopupWindow;
	private View popupView;
	private DeviceDao deviceDao;
	private List<Device> devices;
	private RoomDao roomDao;
	private List<Room> rooms;
	private MsgReceiver msgReceiver;
	private String token;
	private getTime getTime;
	private Intent intent1=new Intent("com.example.communication.RECEIVER");
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		setContentView(R.layout.activity_zigbee_transmit);
		ly_twokey2=(LinearLayout)findViewById(R.id.ly_twokey2);
		tv_area_name=(TextView)findViewById(R.id.tv_area_name);
		tv_titlename=(TextView)findViewById(R.id.tv_titlename);
		tv_switch_name=(TextView)findViewById(R.id.tv_switch_name1);
		iv_twokey2_icon=(ImageView)findViewById(R.id.iv_twokey2_icon);
		tv_state=(TextView)findViewById(R.id.tv_state);
		tv_learn_explain=(TextView)findViewById(R.id.tv_learn_explain);
		// The stored value wins over the field's default, which acts only as the fallback.
		version=PrefUtils.getInt(getApplicationContext(), "is_version", version);
		popupView=getLayoutInflater().inflate(R.layout.wait_dialog, null);
		// The last argument makes the popup focusable. It is shown centred while a save request
		// runs and dismissed on failure or by MsgReceiver.
		mPopupWindow=new PopupWindow(popupView,LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT,true);
		roomDao=new RoomDao(this);
		deviceDao=new DeviceDao(this);
		// Current master id, or "" if none is stored; it filters the DAO lookup and is sent as
		// master_id.
		masterId=PrefUtils.getString(getApplication(), "is_masterid_atpresent", "");
		token=PrefUtils.getString(getApplication(), "is_user_token", "");
		msgReceiver=new MsgReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.example.communication.RECEIVER");
		// Registered here and unregistered in onDestroy; the two calls must stay paired.
		registerReceiver(msgReceiver,intentFilter);
		getDMFT=new GetDeviceMessageForType();
		Intent intent3=getIntent();
		flag=intent3.getStringExtra("flag");
		// The launcher must supply "flag", since a null extra would throw here. A value that ends
		// in neither "add" nor "update" skips both branches and leaves the fields at their
		// defaults.
		if(flag.endsWith("add")){		
			mac=intent3.getStringExtra("mac");
			master_mac=intent3.getStringExtra("master_mac");
			deviceType=intent3.getStringExtra("type");
			To.log("deviceType:"+deviceType+" mac:"+mac);
			// On add, the display name is derived from the type string, and the icon key is that
			// same type string.
			deviceName=getDMFT.getDeviceNameForType(deviceType);
			titleName=deviceName;
			tv_titlename.setText(titleName);
			deviceIconType = deviceType;
			tv_switch_name.setText(deviceName);
			iv_twokey2_icon.setBackgroundResource(getDMFT.getDeviceIconForType(deviceIconType));
		}else if(flag.endsWith("update")){
			deviceType=intent3.getStringExtra("type");
			deviceId=intent3.getStringExtra("deviceId");
			titleName=getDMFT.getDeviceNameForType(deviceType);
			tv_titlename.setText(titleName);
			devices=deviceDao.findOfDeviceId(masterId, deviceType,deviceId);
			// If no row matches, deviceName and roomId keep their defaults, so a later save stops
			// at the room check.
			if(devices.size()>0){
				deviceName=devices.get(0).getDeviceName();
				roomId=devices.get(0).getRoomId();
				deviceIconType=devices.get(0).getDeviceIconType();
				devId=devices.get(0).getDevid();
				// Stored icon keys go through geticonTostr, whereas the add path maps the raw type
				// with getDeviceIconForType.
				iv_twokey2_icon.setBackgroundResource(getDMFT.geticonTostr(deviceIconType));
				tv_switch_name.setText(deviceName);
				rooms=roomDao.find(roomId);
				// The room label is set only when the room row still exists; otherwise it stays as
				// laid out.
				if(rooms.size()>0){
					tv_area_name.setText(rooms.get(0).getRoomName());
				}
			}
		}
		ly_twokey2.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
			}
		});
	}
	/**
	 * Posts master_id and num as a form body. On code "200" it walks the data array, and each
	 * element overwrites devId, so the last one wins: data [5,7] leaves devId "7".
	 */
	public void getDevIdHttp(String masterid,String num,String token){
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams("UTF-8");
		params.addHeader("token", token);
		params.setContentType("application/x-www-form-urlencoded");	
		try {
			params.setBodyEntity(new StringEntity("master_id="+masterid+"&num="+num,"UTF-8"));
		} catch (UnsupportedEncodingException e) {			
			e.printStackTrace();
		}
		httpUtils.send(HttpRequest.HttpMethod.POST, GlobalConstants.URL_get_devid,params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				To.log("getDevIdHttp result:"+result);
					try {
						JSONObject codeObj=new JSONObject(result);
						String code=codeObj.optString("code");
						String msg=codeObj.optString("msg");
						// optString yields "" for a missing code, so a response without one takes
						// the failure branch.
						if(code.equals("200")){
							JSONArray jsonarray=codeObj.getJSONArray("data");
							int jsonarrayLength=jsonarray.length();
							for(int i=0;i<jsonarrayLength;i++){
								devId=jsonarray.getInt(i)+"";
								To.log("devId:"+devId);
							}
						}else {
							To.tos(getApplicationContext(), "获取devid失败");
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
	 * Builds a JSON string such as {"cmd":"get","type":"…","mac":"…"}; a JSONException only drops
	 * the fields not yet put.
	 */
	public String getDeviceStateCmd(String deviceType,String mac){
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("cmd", "get");
			jsonObject.put("type", deviceType);
			jsonObject.put("mac",mac);
			} catch (JSONException e) {
				e.printStackTrace();
			}		
		String data = jsonObject.toString();	
		return data;	
	}
	/**
	 * Posts master_id, cmd and device_type joined unencoded into a form body, and shows the raw
	 * result in a toast before parsing it.
	 */
	public void sentZigbeeCMDsHttp(String masterid,String cmd,String token,String device_type){
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams("UTF-8");
		params.addHeader("token", token);
		params.setContentType("application/x-www-form-urlencoded");	
		try {
			params.setBodyEntity(new StringEntity("master_id="+masterid+"&cmd="+cmd+"&device_type="+device_type,"UTF-8"));
		} catch (UnsupportedEncodingException e) {			
			e.printStackTrace();
		}
		httpUtils.send(HttpRequest.HttpMethod.POST, GlobalConstants.URL_zigbeeCMDs,params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				To.tos2(getApplicationContext(), "result:"+result);
					try {
						JSONObject codeObj=new JSONObject(result);
						String code=codeObj.optString("code");
						String msg=codeObj.optString("msg");
						if(code.equals("200")){				
							String data=codeObj.optString("data");
							// The success toast appears only if "data" itself parses as a JSON
							// object; otherwise the JSONException is caught and nothing more is
							// shown.
							JSONObject dataObj=new JSONObject(data);	

							To.tos(getApplicationContext(), "发送成功");
						}else{
							To.tos(getApplicationContext(), "zigbee CMD失败");
						}						
					} catch (JSONException e) {							
						e.printStackTrace();
					}								
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				To.tos(getApplicationContext(), "zigbee发送命令网络失败");
				
			}
		});
	}
	
	/**
	 * 次设置键值
	 */
	public String jsonStr(){
			JSONArray arrayKeys=new JSONArray();
			JSONObject jsonKeyObject=new JSONObject();
			try {
				jsonKeyObject.put("icon", deviceIconType);
				jsonKeyObject.put("name",deviceName);
				jsonKeyObject.put("order", 1);
				jsonKeyObject.put("ch", 1);
				arrayKeys.put(jsonKeyObject);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			To.log("setting json："+arrayKeys.toString());
			return arrayKeys.toString();
	}
	/**
	 * type arrives already converted to int by the caller. master_mac is read from the field,
	 * which only the add path of onCreate sets.
	 */
	public void addZInfraredRFHttp(String masterId,int type,String name,String mac,String icon,String room_id){
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams("UTF-8");
		params.addHeader("token", token);
		params.setContentType("application/x-www-form-urlencoded");	
		To.log("万能遥控器: "+"master_id="+masterId+"&type="+type+"&name="+name+"&room_id="+room_id+"&master_mac="+master_mac+"&mac="+mac+"&icon="+icon);
		try {
			// Only name is URL-encoded. The other values are joined into the form body as they
			// are, so an icon or id must not contain '&' or '='. Either character would split the
			// body into extra fields.
			params.setBodyEntity(new StringEntity("master_id="+masterId+"&type="+type+"&name="+URLEncoder.encode(String.valueOf(name), "UTF-8")+"&room_id="+room_id
					+"&master_mac="+master_mac
					+"&mac="+mac
					+"&icon="+icon
					,"UTF-8"));
		} catch (UnsupportedEncodingException e) {			
			e.printStackTrace();
		}
		httpUtils.send(HttpRequest.HttpMethod.POST, GlobalConstants.URL_add_devices,params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				To.log("添加:"+result);
				// Stays null when the body is not valid JSON, which is reported as a failed add.
				JSONObject dataObj = null;
				try {
					dataObj = new JSONObject(result);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if(dataObj==null){
					To.tos(AddZigbeeTransmitActivity.this, "添加失败 ");
					mPopupWindow.dismiss();
					return;
				}
				String code = dataObj.optString("code");
				String msg = dataObj.optString("msg");
				// On success the popup stays up while GetAllDataOfHttp refreshes the device list;
				// only the failure paths dismiss it here.
				if(code.equals("200")){
					To.tos(getApplication(), "添加成功");
					new GetAllDataOfHttp(AddZigbeeTransmitActivity.this).getDeviceAndDeviceShorkcatListData("ADD-UPDATA-DEVICE");

			}else{
					To.tos(AddZigbeeTransmitActivity.this, "添加失败 "+msg);
					mPopupWindow.dismiss();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				To.tos(AddZigbeeTransmitActivity.this, "添加网络失败");
				mPopupWindow.dismiss();
			}
		});


	}
	/**
	 * Edits by device_id with name URL-encoded; room_id and icon are concatenated as they are.
	 */
	public void editZInfraredRFHttp(String deviceId,String name,String icon,String room_id){
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams("UTF-8");
		params.addHeader("token", token);
		params.setContentType("application/x-www-form-urlencoded");	
		try {
			params.setBodyEntity(new StringEntity("device_id="+deviceId+"&name="+URLEncoder.encode(String.valueOf(name), "UTF-8")+"&room_id="+room_id+"&icon="+icon,"UTF-8"));
		} catch (UnsupportedEncodingException e) {			
			e.printStackTrace();
		}
		httpUtils.send(HttpRequest.HttpMethod.POST, GlobalConstants.URL_deit_devices,params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				To.log("修改 result:"+result);
				JSONObject dataObj = null;
				try {
					dataObj = new JSONObject(result);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if(dataObj==null){
					To.tos(AddZigbeeTransmitActivity.this, "修改失败 ");
					mPopupWindow.dismiss();
					return;
				}
				String code = dataObj.optString("code");
				String msg = dataObj.optString("msg");
				// Success leaves the popup showing and starts the same refresh as an add.
				if(code.equals("200")){
					To.tos(getApplication(), "修改成功");
					new GetAllDataOfHttp(AddZigbeeTransmitActivity.this).getDeviceAndDeviceShorkcatListData("ADD-UPDATA-DEVICE");
			}else{
					To.tos(AddZigbeeTransmitActivity.this, "修改失败 "+msg);
					mPopupWindow.dismiss();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				To.tos(AddZigbeeTransmitActivity.this, "修改保存网络失败");
				mPopupWindow.dismiss();
			}
		});
	
	}
	/**
	* 设置
	* @param view
	*/
	public void settingOnClick2(View view){
		// The room check comes first, so no request goes out without a room. After it, flag must
		// equal exactly "add" or "update", and any other value does nothing.
		if(roomId.equals("")){
	 To.tos(getApplicationContext(), "请先设置房间！");
		}else if(flag.equals("add")){
			mPopupWindow.showAtLocation(getWindow().getDecorView(),Gravity.CENTER, 0, 0);
			// deviceType is a numeric string here, converted with To.strNumToIntNum for the int
			// type field.
			addZInfraredRFHttp(masterId,To.strNumToIntNum(deviceType),deviceName,mac,deviceIconType,roomId);			
		}else if(flag.equals("update")){
			mPopupWindow.showAtLocation(getWindow().getDecorView(),Gravity.CENTER, 0, 0);
			editZInfraredRFHttp(deviceId,deviceName,deviceIconType,roomId);
		}
		
	}
	
	/**
	 * Request code 1000; the name dialog is seeded with the current name.
	 */
	public void switchNameOnClick(View view){
		Intent intent=new Intent();
		intent.setClass(this, NameDialogActivity.class);
		intent.putExtra("title", "设备名称");
		intent.putExtra("name", deviceName);
		startActivityForResult(intent, 1000);
	}
	/**
	 * Request code 3000; the area list returns both the room's name and its id.
	 */
	public void areaNameOnclock(View view){
		Intent intent=new Intent();
		intent.setClass(this, AreaListActivity.class);
		startActivityForResult(intent, 3000);
		
	}
	/**
	 * Request code 4000, with flag "sensor" passed to the icon grid.
	 */
	public void iconOnClick(View view){
		Intent intent=new Intent();
		intent.setClass(this,RFSensorIconGridViewActivity.class);
		intent.putExtra("flag", "sensor");
		startActivityForResult(intent, 4000);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {		
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 1001 is accepted, so a child closed any other way leaves the fields
		// unchanged.
		if(requestCode==1000&&resultCode==1001){
			deviceName=data.getStringExtra("name");
			tv_switch_name.setText(deviceName);
		}else if(requestCode==3000&&resultCode==1001){
			areaName=data.getStringExtra("areaName");
			roomId=data.getStringExtra("areaId");
			tv_area_name.setText(areaName);	
			
		}else if(requestCode==4000&&resultCode==1001){
			// The icon screen returns an icon key and a name, so picking an icon also overwrites
			// any name chosen earlier.
			deviceIconType=data.getStringExtra("areaIcon");
			iv_twokey2_icon.setBackgroundResource(getDMFT.geticonTostr(deviceIconType));
			deviceName=data.getStringExtra("iconName");
			tv_switch_name.setText(deviceName);
		}
		
	}

	/**
	 * Closes without saving; nothing is sent unless settingOnClick2 ran.
	 */
	public void back(View view){
		finish();
	}

	/**
	 * Listens on the same action as the filter registered in onCreate and reacts to the refresh
	 * outcome flags.
	 */
	public class MsgReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// This local flag shadows the activity's add/update flag.
			String flag=intent.getStringExtra("flag");
			To.log("AddZigbeeSensorActivity里的广播接收着："+flag);
			// The "-s" flag ends the flow: the popup closes, result code 1001 is set and the
			// screen finishes.
			if(flag.equals("EditDevice-MainHomeFragment-s")){//更新成功后

				mPopupWindow.dismiss();
				Intent intent1=new Intent();
				((Activity) context).setResult(1001, intent1);
			finish();

			}else if (flag.equals("EditDevice-MainHomeFragment-f")){
				//更新失败
				mPopupWindow.dismiss();
			}
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Matches the registerReceiver call in onCreate, so broadcasts stop reaching a destroyed
		// screen.
		unregisterReceiver(msgReceiver);
	}
}
