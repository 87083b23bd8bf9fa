/*
 * Activity screen that works as an infrared TV-style remote, sending stored key codes through a
 * network box. onCreate reads the intent extras and picks tempMasterId, then initdata loads devid
 * from DeviceDao and the saved code JSON from RFDeviceDao, keeping its zip value and rc_command
 * map. Each key handler sets stateName, looks up the key's src with getSrc and hands it to sendIn.
 * In "normal" mode sendIn builds a send_data JSON and posts it through sendCMD. In "scene" mode it
 * returns the key as an activity result instead. intflagtxz and tempData make sure only one
 * request is in flight, keeping the newest click to send once a request succeeds.
 */
package com.example.homeiot.control;

import android.app.Activity;
import android.content.Context;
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
import org.apache.http.protocol.HTTP;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 红外遥控的网络盒遥控页面
 */

public class ControlInNetBox extends Activity {
    private String deviceId;
    private String type;
    private RFDeviceDao rfDeviceDao;
    private List<RFDevice> rfDevices;
    private TextView tv_titlename;
    private String deviceName;
    private String flag;
    private String rfdeviceid;
    private String masterId;
    private String token;
    private Vibrator vibrator;
    /**
     * Used with repeat -1, this waits 200 ms and then vibrates for 100 ms, once.
     */
    long[] pattern = {200, 100};
    private String airCode;
    private JSONObject resultObj = null;
    private String onenetMasterIdAtPresent;
    private String MasterIdAtPresent;
    private DeviceDao deviceDao;
    private List<Device> devices;
    private String devid;
    private String userAuthority;
    TextView tv_sure_scene_message;
    Button bt_sure_scene;
    /**
     * Starts empty, so if no code is loaded getSrc returns "" for every key and sendIn shows the
     * "no such function" toast.
     */
    private JSONObject rc_commandObj = new JSONObject();
    private JSONObject deviceStateObj = null;
    /**
     * Set to 1 while a sendCMD request is pending and back to 0 when it answers; sendIn reads it
     * to decide whether to send now or park the command.
     */
    private int intflagtxz = 0;
    private Thread mThread = null;
    private String cmd_uuid;
    /**
     * Replaced by the code JSON's "zip" value in initdata; optString yields "" if that key is
     * missing.
     */
    private String zip = "1";
    /**
     * Holds at most one parked command; a later click while a request is pending overwrites it, so
     * only the newest is sent.
     */
    private String tempData = "";
    String tempMasterId;//插通用红外的那个主机ID

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //透明状态栏
        getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        setContentView(R.layout.activity_control_infrared_netbox);
        tv_titlename = (TextView) findViewById(R.id.tv_titlename);
        tv_sure_scene_message = (TextView) findViewById(R.id.tv_sure_scene_message);
        bt_sure_scene = (Button) findViewById(R.id.bt_sure_scene);
        vibrator = (Vibrator) this.getSystemService(Context.VIBRATOR_SERVICE);
        final Intent intent = getIntent();
        flag = intent.getStringExtra("flag");
        deviceId = intent.getStringExtra("deviceId");
        MasterIdAtPresent = intent.getStringExtra("MasterIdAtPresent");
        type = intent.getStringExtra("deviceType");
        masterId = PrefUtils.getString(getApplication(), "is_masterid_atpresent", "");
        rfdeviceid = intent.getStringExtra("rfdeviceid");

        To.log("deviceId:" + deviceId + " rfdeviceid:" + rfdeviceid);
        // flag and type are read with equals, so both extras must be present or onCreate throws.
        if (!flag.equals("normal")) {
            if (flag.equals("scene")) {
            }
        }

        // For device type 26311 the device's own id is the master id for commands; any other type
        // uses the stored current master id.
        if (type.equals("26311")) {
            tempMasterId = deviceId;
        } else {
            tempMasterId = masterId;
        }
        initdata();
    }

    public void initdata() {
        // Falls back to "2" when no authority has been stored.
        userAuthority = PrefUtils.getString(getApplicationContext(), "is_user_authority", "2");
        onenetMasterIdAtPresent = PrefUtils.getString(getApplication(), "is_onenetmasterid_atpresent", "");
        masterId = PrefUtils.getString(getApplication(), "is_masterid_atpresent", "");
        token = PrefUtils.getString(getApplication(), "is_user_token", "");

        //查询通用红外所属主机盒子的ID号
        deviceDao = new DeviceDao(this);
        devices = new ArrayList<Device>();
        // Only the first match is used; with no match devid stays null.
        devices.addAll(deviceDao.findOfDeviceId(MasterIdAtPresent, type, deviceId));
        if (devices.size() > 0) {
            devid = devices.get(0).getDevid();
            To.log("devid:" + devid);
        }

        //查询通用红外码
        rfDeviceDao = new RFDeviceDao(getApplicationContext());
        rfDevices = new ArrayList<RFDevice>();
        // Looked up by the master id from preferences, not by the MasterIdAtPresent extra used for
        // the device query above.
        rfDevices.addAll(rfDeviceDao.findofrfdeviceId(masterId, deviceId, rfdeviceid));
        if (rfDevices.size() > 0) {
            deviceName = rfDevices.get(0).getName();
            tv_titlename.setText(deviceName);
            airCode = rfDevices.get(0).getCode();
            try {
                // The stored code is a JSON object whose "rc_command" value is itself a JSON
                // string. A parse failure leaves rc_commandObj as it was, empty on first load.
                resultObj = new JSONObject(airCode);
                zip = resultObj.optString("zip");
                To.log("zip:" + zip);
                rc_commandObj = new JSONObject(resultObj.optString("rc_command"));//解析遥控命名码
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public void sendIn(String zip, String src) {
        // An empty src means the key has no code in rc_command.
        if (src.length() == 0) {
            To.tos(getApplicationContext(), "本设备无该功能！");
        } else {
            //********************************正常界面，控制设备接口*******************************************
            if (flag.equals("normal")) {
                vibrator.vibrate(pattern, -1);//震动 一次

                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("cmd", "send_data");
                    jsonObject.put("type", To.strNumToIntNum(type));
                    jsonObject.put("devid", To.strNumToIntNum(devid));
                    // The value is "0", then zip, then the key code, then a newline; with zip "1"
                    // and src "AB12" it becomes "01AB12\n".
                    jsonObject.put("value", "0" + zip + src + "\n");
                    jsonObject.put("ch", 1);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                String data = jsonObject.toString();
                // With no request pending the command goes out at once; otherwise it waits in
                // tempData until the current request succeeds.
                if (intflagtxz == 0) {
                    To.log("发送给主机的DEVID:10" + " 测试用");
                    sendCMD(tempMasterId, data, token, To.strNumToIntNum(type));
                } else {
                    tempData = data;
                }
                //********************************场景的控制设备*******************************************
            } else if (flag.equals("scene")) {//场景的控制
                Intent intent = new Intent();
                intent.putExtra("deviceId", deviceId);
                intent.putExtra("rfdeviceId", rfdeviceid);
                intent.putExtra("deviceName", deviceName);
                intent.putExtra("on-off", stateName);
                intent.putExtra("src", src);
                // Reaching this branch means src was non-empty, which needs a loaded code, so
                // rfDevices holds at least one entry here.
                intent.putExtra("deviceIcon", rfDevices.get(0).getIcon());
                intent.putExtra("rfdeviceType", "12811");
                // Result code 1001 is what the caller expects, and the same code that
                // onActivityResult forwards from the number pad.
                setResult(1001, intent);
                finish();
            }
        }

    }

    /**
     * 发送网络盒子指令
     */
    public void sendCMD(String masterid, String cmd, String token, int device_type) {
        // The flag is raised before the request so clicks made meanwhile are parked instead of
        // sent in parallel.
        intflagtxz = 1;
        HttpUtils utils = new HttpUtils();
        RequestParams params = new RequestParams(HTTP.UTF_8);
        params.addHeader("token", token);
        params.setContentType("application/x-www-form-urlencoded");
        try {
            // The body is form-encoded by hand; only cmd is URL-encoded, while master_id and
            // device_type go in as they are.
            params.setBodyEntity(new StringEntity("master_id=" + masterid +
                    "&cmd=" + URLEncoder.encode(cmd, "utf8") +
                    "&device_type=" + device_type
                    , HTTP.UTF_8));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        utils.send(HttpRequest.HttpMethod.POST, GlobalConstants.URL_zigbeeCMDs, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String result = responseInfo.result;
                To.log("result时间:" + result + "结束");
                intflagtxz = 0;
                JSONObject dataObject = null;
                try {
                    dataObject = new JSONObject(result);
                    String code = dataObject.optString("code");
                    String msg = dataObject.optString("msg");
                    // Only code "200" counts as success. In that case a parked command is sent
                    // next, which raises the flag again, and tempData is then cleared.
                    if (code.equals("200")) {
                        To.tos(getApplicationContext(), "发送命令成功" + msg);
                        if (!tempData.equals("")) {
                            sendCMD(tempMasterId, tempData, token, To.strNumToIntNum(type));
                            tempData = "";
                        }
                    } else {
                        // Any other code drops the parked command so it is not sent after a
                        // failure.
                        To.tos(getApplicationContext(), "控制失败!" + msg);
                        tempData = "";
                    }
                } catch (JSONException e) {
                    // If the reply is not JSON the flag is already reset above, but tempData keeps
                    // any parked command until the next request finishes.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // The flag is reset and a parked command is dropped.
                To.tos(getApplicationContext(), "控制命令网络失败！");
                intflagtxz = 0;
                tempData = "";
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //跳转界面返回状态处理
        if (requestCode == 1000 && resultCode == 1001) {
            Intent intent = new Intent();
            intent.putExtra("deviceId", data.getStringExtra("deviceId"));
            intent.putExtra("rfdeviceId", rfdeviceid);
            intent.putExtra("rfdeviceType", "12811");
            intent.putExtra("deviceName", data.getStringExtra("deviceName"));
            intent.putExtra("on-off", data.getStringExtra("on-off"));
            intent.putExtra("src", data.getStringExtra("src"));
            intent.putExtra("deviceIcon", data.getStringExtra("deviceIcon"));
            setResult(1001, intent);
            finish();
        }
    }

    public String getSrc(JSONObject dataObject, String zy) {
        String src = "";
        try {
            // Each key's entry is a JSON string holding "src". A missing key gives "", which fails
            // to parse, so src stays "".
            JSONObject codeObj = new JSONObject(dataObject.optString(zy));
            src = codeObj.optString("src");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        To.log("src:" + src);
        return src;
    }

    public void powerOnClick(View view) {
        // stateName must be set before sendIn because the scene branch sends it as the "on-off"
        // extra.
        stateName = "开关           ";
        String src = getSrc(rc_commandObj, "power");
        sendIn(zip, src);
    }

    public void muteOnClick(View view) {
        stateName = "静音           ";
        String src = getSrc(rc_commandObj, "mute");
        sendIn(zip, src);
    }

    public void volupOnClick(View view) {
        // In normal mode the volume keys vibrate here and again inside sendIn.
        vibrator.vibrate(pattern, -1);//震动 一次
        stateName = "音量+          ";
        String src = getSrc(rc_commandObj, "vol+");
        sendIn(zip, src);
    }

    public void voldownOnClick(View view) {
        vibrator.vibrate(pattern, -1);//震动 一次
        stateName = "音量-          ";
        String src = getSrc(rc_commandObj, "vol-");
        sendIn(zip, src);
    }

    public void backOnClick(View view) {
        stateName = "返回           ";
        String src = getSrc(rc_commandObj, "back");
        sendIn(zip, src);
    }

    public void upOnClick(View view) {
        stateName = "方向键 上        ";
        String src = getSrc(rc_commandObj, "up");
        sendIn(zip, src);
    }

    public void downOnClick(View view) {
        stateName = "方向键 下        ";
        String src = getSrc(rc_commandObj, "down");
        sendIn(zip, src);
    }

    public void leftOnClick(View view) {
        stateName = "方向键 左        ";
        String src = getSrc(rc_commandObj, "left");
        sendIn(zip, src);
    }

    public void rightOnClick(View view) {
        stateName = "方向键 右        ";
        String src = getSrc(rc_commandObj, "right");
        sendIn(zip, src);
    }

    public void okOnClick(View view) {
        stateName = "确定           ";
        String src = getSrc(rc_commandObj, "ok");
        sendIn(zip, src);
    }

    public void bootOnClick(View view) {
        stateName = "主页           ";
        String src = getSrc(rc_commandObj, "boot");
        sendIn(zip, src);
    }

    /**
     * The number pad gets the same flag and ids, so it can send or return scene results itself;
     * its answer arrives in onActivityResult with request code 1000.
     */
    public void numberOnClick(View view) {
        Intent intent = new Intent();
        intent.setClass(this, ControlInTVnumber.class);
        intent.putExtra("flag", flag);
        intent.putExtra("deviceId", deviceId);
        intent.putExtra("rfdeviceid", rfdeviceid);
        intent.putExtra("devid", devid);
        intent.putExtra("MasterIdAtPresent", MasterIdAtPresent);
        startActivityForResult(intent, 1000);
    }

    public void signalOnClick(View view) {
        stateName = "输入源          ";
        String src = getSrc(rc_commandObj, "signal");
        sendIn(zip, src);
    }

    public void menuOnClick(View view) {
        stateName = "菜单           ";
        String src = getSrc(rc_commandObj, "menu");
        sendIn(zip, src);
    }

    /**
     * Closes the screen without setting a result.
     */
    public void back(View view) {
        finish();
    }

    private Runnable mRunnable = new Runnable() {

        // Sleeps the running thread for three seconds and does nothing else.
        @Override
        public void run() {
            try {
                Thread.sleep(3000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

        }
    };
    /**
     * Label of the last pressed key, padded with spaces, and returned in scene mode.
     */
    private String stateName = "             ";//状态名称
}
