/*
 * Lets the user add a new network camera or edit a stored one, confirm it can be reached, and then
 * save it to the server. In add mode the camera ID comes from the launching intent, a QR scan or
 * typing. In update mode initView loads the stored device and starts a connection at once.
 * settingOnClick collects the form and runs mRunadd on a worker thread, which opens a DeviceSDK
 * handle kept in the static userid. Status callbacks pass through handler, where an online status
 * calls addCamera to post the add or edit form over HTTP, while MsgReceiver fills fields from
 * camera broadcasts and closes the screen.
 */
package com.example.homeiot.add_device;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.chinamobile.iot.onenet.db.dao.DeviceDao;
import com.chinamobile.iot.onenet.db.dao.RoomDao;
import com.chinamobile.iot.onenet.db.domain.Device;
import com.chinamobile.iot.onenet.db.domain.Room;
import com.example.homeiot.GetAllDataOfHttp;
import com.example.homeiot.R;
import com.example.homeiot.global.GlobalConstants;
import com.example.homeiot.utils.PrefUtils;
import com.example.homeiot.utils.To;
import com.example.qr_codescan.MipcaActivityCapture;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import hsl.p2pipcam.activity.BridgeService;
import hsl.p2pipcam.activity.DeviceStatusListener;
import hsl.p2pipcam.activity.SettingsListener;
import hsl.p2pipcam.nativecaller.DeviceSDK;
import hsl.p2pipcam.nativecaller.NativeCaller;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.entity.StringEntity;
import org.apache.http.protocol.HTTP;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * SDK callbacks are turned into Messages so that UI work runs in handler or handler2, which are
 * bound to the main Looper because they are created along with the activity.
 */
public class AddCameraActivity extends Activity implements DeviceStatusListener ,SettingsListener{

	EditText et_cameraName;
	TextView tv_area_name;
	TextView tv_wiff_name;
	TextView tv_setting;
    EditText et_deviceId;
    EditText et_userName;
    String cameraName = "";
    /**
     * Camera ID used to open the SDK handle, and sent to the server both as the mac value and as
     * the account inside the setting JSON.
     */
    String CameradeviceId = "";
    /**
     * mRunadd always logs in with the literal "admin" and does not read this field.
     */
    String userName = "admin";
    /**
     * oldpwd is the password used to open the camera; newpwd is the one written into the saved
     * setting, and settingOnClick makes it fall back to oldpwd when the new-password box is empty.
     */
    String oldpwd = "";
    String newpwd = "";
    /**
     * Must be non-empty for settingOnClick to go on; it is set only by the area picker result or,
     * in update mode, by the stored room lookup.
     */
    private String areaName = "";
    private View popupView;
    private PopupWindow mPopupWindow;
    private Intent intentRECEIVER = new Intent("com.example.communication.RECEIVER");
    private MsgReceiver msgReceiver;
    Intent intentCameraServer;
    /**
     * Room ID string, converted with To.strNumToIntNum when the form is posted.
     */
    private String roomId;
    /**
     * wifiSsid and wifiPwd prefill the Wi-Fi picker and can come from the camera or the picker.
     * wifiName is set only by the picker, and a non-empty value makes addCamera push Wi-Fi
     * settings to the camera.
     */
    private String wifiSsid = "";
    private String wifiName = "";
    private String wifiPwd = "";
    private String wifiParams = "";
    private RoomDao roomDao;
    private List<Room> rooms;
    private DeviceDao deviceDao;
    private String deviceId;
    private List<Device> devices;
    private String token;
    /**
     * Gate for saving on an online status. In add mode settingOnClick sets it to true, and the
     * first online clears it and saves. In update mode it starts true, so the connection made by
     * initView only clears it, and every later online saves.
     */
    private boolean flagAddCam = true;
    /**
     * Handle returned by DeviceSDK.createDevice. It is static, so it is shared by every instance;
     * a value of 0 or less means there is no handle.
     */
    public static long userid;
    private int type = 0;
    private StringBuffer recordSb = new StringBuffer();
    private String masterId;
    /**
     * Either "add" or "update" from the launching intent; it selects the HTTP call and the
     * online-handling branch.
     */
    private String flag;
    /**
     * Set to 1 by settingOnClick; after that MsgReceiver stops overwriting the form with values
     * the camera reports.
     */
    private int updateFlag = 0;
    private String params;
    private Thread mThread;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		setContentView(R.layout.activity_add_camera);
		et_cameraName = (EditText) findViewById(R.id.et_cameraName);
		tv_area_name = (TextView) findViewById(R.id.tv_area_name);
		tv_setting = (TextView) findViewById(R.id.tv_setting);
		tv_wiff_name = (TextView) findViewById(R.id.tv_wiff_name);
        et_deviceId = (EditText) findViewById(R.id.et_deviceId);
        et_userName = (EditText)findViewById(R.id.et_userName);
        et_old_pwd = (EditText) findViewById(R.id.et_old_pwd);
        et_new_pwd = (EditText) findViewById(R.id.et_new_pwd);
        et_userName.setText("admin");
        msgReceiver = new MsgReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.example.communication.RECEIVER");
        // On Android 13 and later the receiver is registered as not exported, so only broadcasts
        // from this app reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(msgReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(msgReceiver, intentFilter);
        }
        // Focusable wait popup. settingOnClick shows it; HTTP results, connection error statuses
        // and the edit broadcasts dismiss it.
        popupView = this.getLayoutInflater().inflate(R.layout.wait_dialog, null);
        mPopupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // Both default to "" when nothing is stored. masterId scopes the stored-device lookup and
        // the add request, and token is sent as a request header.
        masterId = PrefUtils.getString(this.getApplication(), "is_masterid_atpresent", "");
        token = PrefUtils.getString(this.getApplication(), "is_user_token", "");

        et_cameraName.setText("摄像头");
        Intent intent = getIntent();
        flag = intent.getStringExtra("flag");
        // The launching intent must carry "flag"; if it is missing, equals throws a
        // NullPointerException here.
        if (flag.equals("add")){
            CameradeviceId=intent.getStringExtra("ID");
            et_deviceId.setText(CameradeviceId);
        }else if(flag.equals("update")){
            deviceId = intent.getStringExtra("deviceId");
            tv_setting.setText("修改");
            initView();
        }
        deviceDao = new DeviceDao(AddCameraActivity.this);
	}
	/**
	 * Loads the stored camera for update mode. Its setting field holds the JSON that addCamera
	 * writes, {"account":…,"pwd":…}. If nothing matches deviceId, or its setting does not parse,
	 * the screen shows an error and finishes.
	 */
	private void initView(){
        deviceDao = new DeviceDao(AddCameraActivity.this);
        devices = new ArrayList<>();
        // Matches on master ID, the value "27111" (which addCamera also sends as type and icon)
        // and the device ID; only the first match is used.
        devices.addAll(deviceDao.findOfDeviceId(masterId,"27111",deviceId));
        if (devices.size()>0){
            String setting = devices.get(0).getIsOften();
            JSONObject settingObj = null;
            try {
                settingObj = new JSONObject(setting);
            } catch (JSONException e) {
                e.printStackTrace();
                To.tos(getApplicationContext(),"错误！");
                AddCameraActivity.this.finish();
                return;
            }
            CameradeviceId = settingObj.optString("account");
            oldpwd = settingObj.optString("pwd");

            cameraName = devices.get(0).getDeviceName();
            roomId = devices.get(0).getRoomId();
            roomDao = new RoomDao(AddCameraActivity.this);
            rooms = new ArrayList<>();
            rooms.addAll(roomDao.find(roomId));
            if (rooms.size()>0){
                areaName = rooms.get(0).getRoomName();
                tv_area_name.setText(areaName);
            }
            et_cameraName.setText(cameraName);
            et_deviceId.setText(CameradeviceId);
            et_old_pwd.setText(oldpwd);
            To.tos2(getApplicationContext(),"CameradeviceId:"+CameradeviceId);
            BridgeService.setDeviceStatusListener(this); // the first "online" of an edit only arms the save
            // The connection uses the stored account and password, so a wrong stored password
            // shows up as the status-1 toast in handler.
            new Thread(mRunadd).start();
        }else {
            To.tos(getApplicationContext(),"错误！");
            AddCameraActivity.this.finish();
        }

    }
	public void back(View view) {
		finish();
	}
	
	/**
	 * The scan result comes back in onActivityResult under request code 2000.
	 */
	public void scannerOnClick(View view) {
		Intent intent = new Intent();
		intent.setClass(this, MipcaActivityCapture.class);
		startActivityForResult(intent, 2000);
	}
	

	/**
	 * Validates the form and reconnects to the camera. The save does not happen here: it happens
	 * later in handler, once the camera reports online.
	 */
	public void settingOnClick(View view) {
        updateFlag = 1;
        cameraName = et_cameraName.getText().toString().trim();
        CameradeviceId = et_deviceId.getText().toString().trim();
        userName = et_userName.getText().toString().trim();
        oldpwd = et_old_pwd.getText().toString().trim();
        newpwd = et_new_pwd.getText().toString().trim();
        // For example, an old password of 1234 with an empty new box saves 1234. If both boxes are
        // empty, newpwd stays empty and the check below rejects the form.
        if (newpwd.equals("")){
            newpwd = oldpwd;
        }
        To.tos2(getApplicationContext(),"ecameraName："+cameraName);

		if (cameraName.equals("") || areaName.equals("")
				|| CameradeviceId.equals("")||newpwd.equals("")) {
			To.tos(getApplicationContext(), "请输入所有参数！");
		} else {
            To.log("开始连接摄像头！");
            mPopupWindow.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
            if (flag.equals("add")) flagAddCam = true; // each press adds once, when the camera is online
            BridgeService.setDeviceStatusListener(this); // saved once the camera is online (handler)
            // Each press starts a new worker, and mRunadd releases the previous handle before it
            // opens a new one.
            new Thread(mRunadd).start();
		}
	}

	/**
	 * The picker answers on request code 1000 with result code 1001.
	 */
	public void areaNameOnclock(View view) {
		Intent intent = new Intent();
		intent.setClass(this, AreaListActivity.class);
		startActivityForResult(intent, 1000);
	}
	
	/**
	 * The current wifiSsid and wifiPwd are passed so that the picker can prefill them; the answer
	 * comes back on request code 3000.
	 */
	public void setwifiOnClick(View view){
		Intent intent = new Intent();
		intent.setClass(this, CameraWifiOneActivity.class);
		intent.putExtra("flag","");
		intent.putExtra("wifiSsid", wifiSsid);
		intent.putExtra("wifiPwd", wifiPwd);
		startActivityForResult(intent, 3000);
	}
	
	
	public void pwdSetting() {
		if (!TextUtils.isEmpty(newpwd)) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("pwd3", newpwd);
                jsonObject.put("user3", userName);
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            To.tos2(getApplicationContext(), "设置密码："+userName);
        }
	}
	
	/**
	 * Writes Wi-Fi settings to the open handle through NativeCaller.SetParam with parameter type
	 * 8210. Every field is fixed except ssid and wpa_psk, which are the same keys MsgReceiver
	 * reads from type 8211 reports. It needs a live userid, which addCamera guarantees by running
	 * only after an online status.
	 */
	public void wifiStrSetting() {
		if (!TextUtils.isEmpty(wifiName)) {
			 JSONObject jsonObject = new JSONObject();
		        try {
					jsonObject.put("authtype", 4);
					jsonObject.put("channel", 0);
					jsonObject.put("defkey", 0);
					jsonObject.put("enable", 1);
					jsonObject.put("encrypt", 0);
					jsonObject.put("key1", "");
					jsonObject.put("key1_bits", 0);
					jsonObject.put("key2", "");
					jsonObject.put("key2_bits", 0);
					jsonObject.put("key3", "");
					jsonObject.put("key3_bits", 0);
					jsonObject.put("key4", "");
					jsonObject.put("key4_bits", 0);
					jsonObject.put("keyformat", 0);
					jsonObject.put("mode", 0);
					jsonObject.put("ssid", wifiName);
					jsonObject.put("wpa_psk", wifiPwd);
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
		        To.tos(getApplicationContext(), "设置wifi："+wifiName+" wifiPwd:" +wifiPwd );
		        int result =NativeCaller.SetParam(userid, 8210, jsonObject.toString());
		        To.tos2(getApplicationContext(),"设置wifi：a:"+result);
		}
	}

	/**
	 * Handles app broadcasts on "com.example.communication.RECEIVER", dispatched on the "flag"
	 * extra.
	 */
	public class MsgReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			String flag = intent.getStringExtra("flag");
			To.log("AddCameraActivity里的广播接收着："+flag);
			// The "-s" flag dismisses the popup and closes the screen; the "-f" flag only
			// dismisses the popup, so the user can try again.
			if (flag.equals("EditDevice-MainHomeFragment-s")){
				mPopupWindow.dismiss();
                AddCameraActivity.this.finish();
			}else if (flag.equals("EditDevice-MainHomeFragment-f")){
				mPopupWindow.dismiss();
			}else if (flag.equals("cameraData")){
				String UserID = intent.getStringExtra("UserID");
				String nType = intent.getStringExtra("nType");
				String param = intent.getStringExtra("param");
				To.log("UserID:"+UserID+" nType:"+nType);
				JSONObject dataObj = null;
				try {
					// A malformed param is ignored.
					dataObj = new JSONObject(param);
				} catch (JSONException e) {
					e.printStackTrace();
					return;
				}
				// Type 8211 reports carry the Wi-Fi ssid and key, and type 8195 reports carry
				// user3 and pwd3. Both fill the form only while updateFlag is 0.
				if (nType.equals("8211")&&updateFlag==0) {
					wifiSsid=dataObj.optString("ssid");
					wifiPwd = dataObj.optString("wpa_psk");
					tv_wiff_name.setText(wifiSsid);
				}else if (nType.equals("8195")&&updateFlag==0){
					oldpwd =dataObj.optString("pwd3");
					userName = dataObj.optString("user3");
					et_userName.setText(userName);
					et_old_pwd.setText(oldpwd);
				}
			}
		}
	}

    /**
     * Runs from handler after an online status. It pushes Wi-Fi first if the user picked a
     * network, then builds the setting JSON that initView reads back and posts it through add or
     * update according to flag. For example, ID X with password 1234 gives
     * {"account":"X","pwd":"1234"}.
     */
    public void addCamera() {

        JSONObject obj = new JSONObject();

        try {
            obj.put("alias", cameraName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String caepwd = "";
        if (!newpwd.equals("")){
            caepwd = newpwd;
        }
        // The Wi-Fi write comes before the HTTP call, while the handle is known to be online.
        if (!wifiName.equals("")){
            wifiStrSetting();
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("account", CameradeviceId);
            jsonObject.put("pwd", caepwd);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        String setting = jsonObject.toString();
        To.log("setting account:" + CameradeviceId);

        if (flag.equals("add")){
            addCameraHttp(masterId,cameraName,27111,To.strNumToIntNum(roomId),"27111",setting);
        }else if(flag.equals("update")){
            updateCameraHttp(deviceId,cameraName,27111,To.strNumToIntNum(roomId),"27111",setting);
        }
    }
    
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The area picker returns the display name and the room ID; the ID is what gets posted.
		if (requestCode == 1000 && resultCode == 1001) {
			areaName = data.getStringExtra("areaName");
			roomId = data.getStringExtra("areaId");
			tv_area_name.setText(areaName);
		} else if (requestCode == 2000 && resultCode == 1001) {
			String result = data.getStringExtra("result");
			To.log(result);
			JSONObject dataObj = null;
            // The scan may return JSON or a bare ID. {"ID":"A1"} gives A1, text that fails to
            // parse is used whole, and JSON without an ID gives "".
            String id = result;
            try {
                dataObj = new JSONObject(result);
                id = dataObj.optString("ID");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            et_deviceId.setText(id);
        }else if (requestCode == 3000 && resultCode == 1001) {
            wifiName = data.getStringExtra("wifiName");
            wifiSsid = wifiName;
            wifiPwd = data.getStringExtra("wifiPwd");
            tv_wiff_name.setText(wifiName);
        }
    }
    /**
     * Assigned in onCreate along with the other form fields.
     */
    EditText et_old_pwd;
    EditText et_new_pwd;
    @Override
    public void receiveDeviceStatus(long userid, int status) {
        if (AddCameraActivity.userid==userid){
            Message msg = handler.obtainMessage(0,status,0);
            handler.sendMessage(msg);
        }
    }

    private void getCameraData() {

    }
    private  Runnable mRunadd = new Runnable() {


        @Override
        public void run() {
            try {
                // The 500 ms pause happens before the old handle is released and the new one is
                // created.
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // The handle of an earlier save, or of an edit's first connection, is let go first.
            if (userid > 0) {
                DeviceSDK.destoryDevice(userid);
            }
            // Opens a handle for CameradeviceId with login admin and oldpwd, passing the other
            // arguments as fixed values. When the result is 0 or less, openDevice is skipped.
            userid = DeviceSDK.createDevice("admin",
                    oldpwd, "81", 0,
                    CameradeviceId, 1);
            To.log("userid:"+userid);
            // 连接远端
            if (userid > 0) {
                DeviceSDK.openDevice(userid);
            }
        }
    };
    /**
     * Acts only on what 0, reading the device status from arg1. Status 0 only notifies the user,
     * while every error status below also dismisses the wait popup.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                if (msg.arg1 == 0) {
                    To.tos(getApplicationContext(), "连接中...");
                    To.log("--->连接中...");
                }else if (msg.arg1==100) {
                    To.tos(getApplicationContext(), "在线");
                    To.log("--->在线");
                    if (flagAddCam&&flag.equals("update")){
                        To.log("--->flagAddCam ");
                        flagAddCam = false;
                    }
                    else if (!flagAddCam&&flag.equals("update")) {
                        To.log("--->!flagAddCam ");
                        addCamera();
                    }
                    if (flagAddCam&&flag.equals("add")) {
                        flagAddCam = false;
                        addCamera();
                    }
                }else if (msg.arg1==101) {
                    To.tos(getApplicationContext(), "连接错误");
                    mPopupWindow.dismiss();
                }else if (msg.arg1==10) {
                    To.tos(getApplicationContext(), "连接超时");
                    mPopupWindow.dismiss();
                }else if (msg.arg1==9) {
                    To.tos(getApplicationContext(), "不在线");
                    mPopupWindow.dismiss();
                }else if (msg.arg1==5) {
                    To.tos(getApplicationContext(), "无效ID");
                    mPopupWindow.dismiss();
                }else if (msg.arg1==11) {
                    To.tos(getApplicationContext(), "断开");
                    To.log("--->断开");
                    mPopupWindow.dismiss();
                }else if (msg.arg1==1) {
                    To.tos(getApplicationContext(), "用户名密码错误");
                    mPopupWindow.dismiss();
                }
            }
        }
    };
    /**
     * Posts a form-encoded add request with the token header. name, mac and setting are
     * URL-encoded, while master_id, type, room_id and icon are inserted as they are. mac comes
     * from the CameradeviceId field, not from a parameter.
     */
    public void addCameraHttp(String masterId,final String name,int type,int roomId,String icon,String setting){
        HttpUtils utils = new HttpUtils();
        RequestParams params = new RequestParams(HTTP.UTF_8);
        params.addHeader("token", token);
        params.setContentType("application/x-www-form-urlencoded");
        try {
            // form values are encoded so that '&', '=' or '+' in them cannot alter the body
            params.setBodyEntity(new StringEntity("master_id=" + masterId+"&name="+URLEncoder.encode(String.valueOf(name), HTTP.UTF_8)+"&type="+type+"&mac="
                    + URLEncoder.encode(String.valueOf(CameradeviceId), HTTP.UTF_8)+"&room_id="+roomId+"&icon="+icon+"&setting="+URLEncoder.encode(String.valueOf(setting), HTTP.UTF_8), HTTP.UTF_8));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Both callbacks dismiss the wait popup. A successful save does not close the screen here;
        // the screen closes when MsgReceiver receives the "-s" broadcast.
        utils.send(HttpRequest.HttpMethod.POST, GlobalConstants.URL_add_devices,params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String result = responseInfo.result;
                To.log("result:" + result);
                mPopupWindow.dismiss();
                JSONObject dataObj = null;
                try {
                    dataObj = new JSONObject(result);
                } catch (JSONException e) {
                    e.printStackTrace();
                    To.tos(AddCameraActivity.this, "添加摄像头设备保存失败");
                    return;
                }
                // Success is judged by the "code" field in the JSON body being the string "200",
                // not by the HTTP status. A body that does not parse is reported as a failed save.
                if (dataObj.optString("code").equals("200")) {
                    To.tos(AddCameraActivity.this.getApplication(), "添加摄像头设备已保存！");
                    new GetAllDataOfHttp(AddCameraActivity.this).getDeviceAndDeviceShorkcatListData("ADD-UPDATA-DEVICE");

                }else {
                    To.tos(AddCameraActivity.this, "添加摄像头设备保存失败");
                }
            }
            @Override
            public void onFailure(HttpException error, String msg) {
                To.tos(AddCameraActivity.this, "添加摄像头设备保存网络失败");
                mPopupWindow.dismiss();
            }
        });
    }

    /**
     * Works like addCameraHttp, but identifies the record by device_id, posts to URL_deit_devices
     * and shows its own success text.
     */
    public void updateCameraHttp(String deviceId,final String name,int type,int roomId,String icon,String setting){
        HttpUtils utils = new HttpUtils();
        RequestParams params = new RequestParams(HTTP.UTF_8);
        params.addHeader("token", token);
        params.setContentType("application/x-www-form-urlencoded");
        try {
            // form values are encoded so that '&', '=' or '+' in them cannot alter the body
            params.setBodyEntity(new StringEntity("device_id=" + deviceId+"&name="+URLEncoder.encode(String.valueOf(name), HTTP.UTF_8)+"&type="+type+"&mac="
                    + URLEncoder.encode(String.valueOf(CameradeviceId), HTTP.UTF_8)+"&room_id="+roomId+"&icon="+icon+"&setting="+URLEncoder.encode(String.valueOf(setting), HTTP.UTF_8), HTTP.UTF_8));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        utils.send(HttpRequest.HttpMethod.POST, GlobalConstants.URL_deit_devices,params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String result = responseInfo.result;
                To.log("result:" + result);
                mPopupWindow.dismiss();
                JSONObject dataObj = null;
                try {
                    dataObj = new JSONObject(result);
                } catch (JSONException e) {
                    e.printStackTrace();
                    To.tos(AddCameraActivity.this, "添加摄像头设备保存失败");
                    return;
                }
                if (dataObj.optString("code").equals("200")) {
                    To.tos(AddCameraActivity.this.getApplication(), "摄像头已修改");
                    new GetAllDataOfHttp(AddCameraActivity.this).getDeviceAndDeviceShorkcatListData("ADD-UPDATA-DEVICE");

                }else {
                    To.tos(AddCameraActivity.this, "添加摄像头设备保存失败");
                }
            }
            @Override
            public void onFailure(HttpException error, String msg) {
                To.tos(AddCameraActivity.this, "添加摄像头设备保存网络失败");
                mPopupWindow.dismiss();
            }
        });
    }

    /**
     * Unregisters the receiver and detaches from BridgeService so that no status reaches a
     * destroyed activity. Resetting the static userid to 0 keeps the next mRunadd from passing an
     * already released handle to destoryDevice.
     */
    @Override
    protected void onDestroy() {
        To.log("MainActivity onDestroy");
        super.onDestroy();
        unregisterReceiver(msgReceiver);
        BridgeService.setDeviceStatusListener(null);
        if (userid > 0) {
            DeviceSDK.destoryDevice(userid);
            userid = 0;
        }
    }
    /**
     * Only reports for the current handle are used: types 8195 and 8211 go to handler2 as what 0
     * with the raw JSON in obj, with arg1 set to 0 and 1 respectively. All other types are
     * dropped.
     */
    @Override
    public void callBack_getParam(long UserID, long nType, String param) {
        To.log("callBack_getParam:"+UserID+" nType:"+nType);
        if (UserID==userid){
            if (nType == 8195) {
                Message msg = handler2.obtainMessage(0,0,0,param);
                handler2.sendMessage(msg);
            }else if (nType == 8211) {
                Message msg = handler2.obtainMessage(0,1,0,param);
                handler2.sendMessage(msg);
            }
        }
    }

    @Override
    public void callBack_setParam(long UserID, long nType, int nResult) {
        To.log("callBack_setParam:"+UserID+" nType:"+nType+" nResult:"+nResult);
        if (UserID==userid){
            // The write result for the current handle goes to handler as what 1, with nResult in
            // arg1.
            Message msg = handler.obtainMessage(1,nResult,0);
            handler.sendMessage(msg);
        }
    }
    private Handler handler2 = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what==0){
                // Keeps only the latest reported parameter string, whatever arg1 says.
                params = (String) msg.obj;
                To.log("params");
            }else if (msg.what==1){
                if (msg.arg1==1){
                    To.log("设置成功");
                }else {
                    To.log("设置失败");
                }
            }else if (msg.what==2){
                To.log(recordSb.toString());
            }
        }
    };
    @Override
    public void recordFileList(long UserID, int filecount, String fname, String strDate, int size) {
        To.log("recordFileList:"+UserID+" fname:"+fname+" strDate:"+strDate);
        // Accumulates the reported file names in recordSb, then posts what 2 to handler.
        recordSb.append(fname).append("/r/n");
        handler.sendEmptyMessage(2);
    }

}
