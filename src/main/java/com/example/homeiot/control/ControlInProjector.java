/*
 * Shows an infrared remote-control screen for one learned device and turns each button press into
 * either a network command or a scene selection. onCreate reads the launching intent and calls
 * initdata, which loads the device's stored code JSON from the local database into zip and
 * rc_commandObj. Each button handler sets a display label, looks up that key's src through getSrc,
 * and hands it to sendIn. In "normal" mode sendIn builds a send_data JSON command and passes it to
 * sendCMD, which posts it to the server with at most one request in flight. In "scene" mode the
 * choice is returned to the caller as an activity result instead.
 */
package com.example.homeiot.control;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.chinamobile.iot.onenet.db.dao.DeviceDao;
import com.chinamobile.iot.onenet.db.dao.RFDeviceDao;
import com.chinamobile.iot.onenet.db.domain.Device;
import com.chinamobile.iot.onenet.db.domain.RFDevice;
import com.example.homeiot.R;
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
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class ControlInProjector extends Activity {
    private List<Device> devices;
    private List<RFDevice> rfDevices;
    private String flag;
    private String deviceId;
    private String MasterIdAtPresent;
    private String deviceName;
    private String type;
    private RFDeviceDao rfDeviceDao;
    private String masterId;
    private String airCode;
    private String rfdeviceid;
    private TextView tv_titlename;
    private JSONObject resultObj = null, rc_commandObj = null;
    private JSONObject deviceStateObj = null;
    private String zip;
    private String tempData;
    private Vibrator vibrator;
    /**
     * Vibration pattern for each normal-mode press: with repeat index -1, Android waits 200 ms,
     * vibrates for 100 ms, and does not repeat.
     */
    long[] pattern = {200, 100};
    private String token;
    private DeviceDao deviceDao;
    private String userAuthority;
    private String onenetMasterIdAtPresent;
    private String devid;
    private String cmd_uuid;
    /**
     * Busy flag for sendCMD: 1 while a POST is in flight, 0 otherwise; sendIn checks it to decide
     * between sending now and queuing in tempData.
     */
    private int intflagtxz = 0;
    private Thread mThread = null;
    TextView tv_sure_scene_message;
    Button bt_sure_scene;
    String tempMasterId;
    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                Thread.sleep(3000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        setContentView(R.layout.activity_control_infrared_projector);
        tv_titlename = (TextView) findViewById(R.id.tv_titlename);
        tv_sure_scene_message = (TextView) findViewById(R.id.tv_sure_scene_message);
        bt_sure_scene = (Button) findViewById(R.id.bt_sure_scene);
        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        // Default zip prefix; initdata replaces it with the stored code's "zip" value, which
        // becomes "" if the stored JSON has no such key.
        zip = "1";
        resultObj = null;
        rc_commandObj=null;
        tempData = "";
        Intent intent = getIntent();
        flag = intent.getStringExtra("flag");
        deviceId = intent.getStringExtra("deviceId");
        MasterIdAtPresent = intent.getStringExtra("MasterIdAtPresent");
        type = intent.getStringExtra("deviceType");
        masterId = PrefUtils.getString(getApplication(), "is_masterid_atpresent", "");
        rfdeviceid = intent.getStringExtra("rfdeviceid");
        To.log("deviceId:"+deviceId+" rfdeviceid:"+rfdeviceid);
        if(flag.equals("normal")){
        }else if(flag.equals("scene")){

        }
        // For this one device type the device's own id is the target master id of commands; every
        // other type goes through the master id stored in preferences.
        if (type.equals("26311")) {
            tempMasterId=deviceId;
        } else {
            tempMasterId=masterId;

        }
        initdata();
    }
    public void initdata(){
        userAuthority = PrefUtils.getString(getApplicationContext(), "is_user_authority", "2");
        onenetMasterIdAtPresent = PrefUtils.getString(getApplication(), "is_onenetmasterid_atpresent", "");
        masterId = PrefUtils.getString(getApplication(), "is_masterid_atpresent", "");
        token = PrefUtils.getString(getApplication(), "is_user_token", "");
        deviceDao = new DeviceDao(this);
        devices = new ArrayList<Device>();
        // Only the first matching Device is used; if nothing matches, devid stays unset.
        devices.addAll(deviceDao.findOfDeviceId(MasterIdAtPresent, type, deviceId));
        if (devices.size() > 0) {
            devid = devices.get(0).getDevid();
            To.log("devid:"+devid);
        }
        rfDeviceDao=new RFDeviceDao(getApplicationContext());
        rfDevices = new ArrayList<RFDevice>();
        // The first matching RFDevice supplies the title, the code JSON and later the icon
        // returned in scene mode.
        rfDevices.addAll(rfDeviceDao.findofrfdeviceId(masterId, deviceId, rfdeviceid));
        if (rfDevices.size() > 0) {
            deviceName=rfDevices.get(0).getName();
            tv_titlename.setText(deviceName);
            airCode=rfDevices.get(0).getCode();
            try {
                // The stored code is expected to be a JSON object whose "rc_command" value is
                // itself a JSON string mapping key names to objects with a "src" field. If either
                // parse fails, rc_commandObj stays null, getSrc then returns "" for every key, and
                // every button reports that the function is missing.
                resultObj=new JSONObject(airCode);
                zip=resultObj.optString("zip");
                To.log("zip:"+zip);
                rc_commandObj = new JSONObject(resultObj.optString("rc_command"));

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Entry point for all key buttons. An empty src means the stored code has no entry for that
     * key, so nothing is sent or returned.
     */
    public void sendIn(String zip,String src){
        if(src.length()==0){
            To.tos(getApplicationContext(),"本设备无该功能！");
        }else {
            if(flag.equals("normal")){
                vibrator.vibrate(pattern, -1);
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("cmd", "send_data");
                    jsonObject.put("type", To.strNumToIntNum(type));
                    jsonObject.put("devid", To.strNumToIntNum(devid));
                    // The int 0 is concatenated ahead of the strings, so with zip "1" and src
                    // "ABC" the value is "01ABC\n"; with an empty zip it is "0ABC\n".
                    jsonObject.put("value", 0 + zip + src + "\n");
                    jsonObject.put("ch", 1);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                String data = jsonObject.toString();
                // While a request is in flight only the most recent pressed command is kept: a
                // later press overwrites tempData, and earlier queued presses are lost.
                if (intflagtxz == 0) {
                    To.log("发送给主机的DEVID:"+10+" 测试用");
                    sendCMD(tempMasterId, data, token, To.strNumToIntNum(type));
                } else {

                    tempData = data;

                }
            }else if(flag.equals("scene")){
                // Scene mode sends nothing: it returns the device, the label set by the button
                // handler and the raw src to the caller with result code 1001, then closes.
                Intent intent=new Intent();
                intent.putExtra("deviceId",deviceId);
                intent.putExtra("rfdeviceId",rfdeviceid);
                intent.putExtra("deviceName",deviceName);
                intent.putExtra("on-off",stateName);
                intent.putExtra("src",src);
                intent.putExtra("deviceIcon",rfDevices.get(0).getIcon());
                intent.putExtra("rfdeviceType","12611");
                setResult(1001,intent);
                finish();
            }
        }
    }
    public void sendCMD(String masterid, String cmd, String token, int device_type) {
        // Marked busy before the request starts so that presses made while it runs are queued
        // instead of sent in parallel.
        intflagtxz = 1;
        HttpUtils utils3 = new HttpUtils();
        final String url3 = GlobalConstants.URL_zigbeeCMDs;
        RequestParams params3 = new RequestParams("UTF-8");
        params3.addHeader("token", token);
        params3.setContentType("application/x-www-form-urlencoded");
        try {
            // The body is form-encoded by hand; only cmd is URL-encoded, so master_id and
            // device_type go into the body as they are.
            params3.setBodyEntity(new StringEntity("master_id=" + masterid + "&cmd=" + URLEncoder.encode(cmd, "utf8") + "&device_type=" + device_type, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        utils3.send(HttpRequest.HttpMethod.POST, url3, params3, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String result = responseInfo.result;

                To.log("result时间:" + result + "结束");
                // Cleared before the queued command is checked, so the chained sendCMD call below
                // can set it to 1 again for its own request.
                intflagtxz = 0;
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String code = jsonObject.optString("code");
                    String msg = jsonObject.optString("msg");
                    if (code.equals("200")) {
                        To.tos(getApplicationContext(), "发送命令成功"+msg);
                        // a command queued while this request was running is sent now
                        if (!tempData.equals("")) {
                            // sendCMD returns as soon as the request is started, so clearing
                            // tempData on the next line does not affect the command already handed
                            // over.
                            sendCMD(tempMasterId, tempData, token, To.strNumToIntNum(type));
                            tempData = "";
                        }
                    } else {
                        To.tos(getApplicationContext(), "控制失败!"+msg);
                        // A refused command also discards any queued press, so it is not sent
                        // after a failure.
                        tempData = "";
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                To.tos(getApplicationContext(), "控制命令网络失败！");
                intflagtxz = 0;
                // Network failure clears the busy flag and the queue, so the next press is sent
                // directly.
                tempData = "";
            }
        });
    }

    /**
     * Label of the last pressed key, returned as "on-off" in scene mode; each handler sets it
     * before calling sendIn so the returned label matches the key.
     */
    private String stateName="             ";
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Relays a selection made on the number-pad screen started by numberOnClick with request
        // code 1000. This activity's own rfdeviceid and the fixed type are attached instead of the
        // values from the number pad.
        if (requestCode == 1000 && resultCode == 1001) {
            Intent intent=new Intent();
            intent.putExtra("deviceId",data.getStringExtra("deviceId"));
            intent.putExtra("deviceName",data.getStringExtra("deviceName"));
            intent.putExtra("on-off",data.getStringExtra("on-off"));
            intent.putExtra("src",data.getStringExtra("src"));
            intent.putExtra("deviceIcon",data.getStringExtra("deviceIcon"));
            intent.putExtra("rfdeviceId",rfdeviceid);
            intent.putExtra("rfdeviceType","12611");
            setResult(1001,intent);
            finish();
        }
    }
    /**
     * Looks up one key in the command map. A missing key makes optString return "", new
     * JSONObject("") throws, and src stays "", so for example a remote without "mute" yields ""
     * from getSrc("mute").
     */
    public String getSrc(JSONObject jsonObject, String zy){
        String src="";
        if (jsonObject == null) {
            return src;
        }
        try {
            JSONObject keyObj=new JSONObject(jsonObject.optString(zy));
            src=keyObj.optString("src");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        To.log("src:"+src);
        return src;
    }
    /**
     * Each key handler below follows the same order: set stateName, fetch src for its key name,
     * then call sendIn with the current zip.
     */
    public void powerOnClick(View v) {
        stateName="开关           ";
        String src=getSrc(rc_commandObj,"power");
        sendIn(zip,src);
    }
    public void muteOnClick(View v) {
        stateName="静音           ";
        String src=getSrc(rc_commandObj,"mute");
        sendIn(zip,src);
    }
    public void volupOnClick(View v) {
        stateName="音量+          ";
        String src=getSrc(rc_commandObj,"vol+");
        sendIn(zip,src);
    }
    public void voldownOnClick(View v) {
        stateName="音量-          ";
        String src=getSrc(rc_commandObj,"vol-");
        sendIn(zip,src);
    }
    public void chUpOnClick(View v) {
        stateName="频道+          ";
        String src=getSrc(rc_commandObj,"ch+");
        sendIn(zip,src);
    }
    public void chDownOnClick(View v) {
        stateName="频道-          ";
        String src=getSrc(rc_commandObj,"ch-");
        sendIn(zip,src);
    }
    public void upOnClick(View v) {
        stateName="方向键 上        ";
        String src=getSrc(rc_commandObj,"up");
        sendIn(zip,src);
    }
    public void downOnClick(View v) {
        stateName="方向键 下        ";
        String src=getSrc(rc_commandObj,"down");
        sendIn(zip,src);
    }
    public void leftOnClick(View v) {
        stateName="方向键 左        ";
        String src=getSrc(rc_commandObj,"left");
        sendIn(zip,src);
    }
    public void rightOnClick(View v) {
        stateName="方向键 右        ";
        String src=getSrc(rc_commandObj,"right");
        sendIn(zip,src);
    }
    public void okOnClick(View v) {
        stateName="确定           ";
        String src=getSrc(rc_commandObj,"ok");
        sendIn(zip,src);
    }
    public void audio_modelOnClick(View v) {
        stateName="主页           ";
        String src=getSrc(rc_commandObj,"audio_model");
        sendIn(zip,src);
    }
    /**
     * Digit keys live on a separate screen; flag is passed on so that screen works in the same
     * normal or scene mode, and its scene result comes back through onActivityResult.
     */
    public void numberOnClick(View v) {
        Intent intent=new Intent();
        intent.setClass(this,ControlInTVnumber.class);
        intent.putExtra("flag",flag);
        intent.putExtra("deviceId",deviceId);
        intent.putExtra("rfdeviceid",rfdeviceid);
        intent.putExtra("devid",devid);
        intent.putExtra("MasterIdAtPresent",MasterIdAtPresent);
        startActivityForResult(intent,1000);
    }
    public void signalOnClick(View v) {
        stateName="输入源          ";
        String src=getSrc(rc_commandObj ,"signal");
        sendIn(zip,src);
    }

    public void menuOnClick(View v) {
        stateName="菜单           ";
        String src=getSrc(rc_commandObj,"menu");
        sendIn(zip,src);
    }
    public void back(View view) {
        finish();
    }

}
