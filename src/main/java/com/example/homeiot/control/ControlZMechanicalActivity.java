/*
 * Switches one ZigBee device on or off, or records an on/off action for a scene, depending on the
 * "flag" extra. onCreate reads the current host ID, token, authority and version from preferences,
 * takes flag, deviceType and deviceId from the launching intent, then calls initdata to load the
 * device's MAC addresses from the local database and fill in its initial state. In "normal" mode a
 * tap on either key posts an onoff command to the device-commands endpoint at once. In scene modes
 * a tap instead ends the activity with result code 1004 and a control JSON for the caller. The
 * shared onoff field links the status fetch, the scene JSON parse, the key taps and the saved
 * scene, and a broadcast receiver is registered in onCreate and unregistered in onDestroy.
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
import android.view.View;
import android.view.WindowManager;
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
import com.example.homeiot.add_zigbee_device.AddZigbeeSensorActivity;
import com.example.homeiot.global.GlobalConstants;
import com.example.homeiot.outlet.OutletTimerActivity;
import com.example.homeiot.outlet.testOutletActivity;
import com.example.homeiot.utils.GetDeviceMessageForType;
import com.example.homeiot.utils.PrefUtils;
import com.example.homeiot.utils.To;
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
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * device_mac and master_mac stay null when the local lookup in initdata finds no matching device,
 * and both network calls and saveScene then send null in their place.
 */
public class ControlZMechanicalActivity extends Activity {
    LinearLayout ll_background;
    LinearLayout ly_key1;
    LinearLayout ly_key2;
    TextView tv_titlename;
    TextView tv_setting;
    TextView tv_state;

    String deviceName;
    String areaName;
    String deviceId;
    String masterId;
    private String device_mac;
    private String master_mac;

    private PopupWindow mPopupWindow;
    private View popupView;

    private DeviceDao deviceDao;
    private List<Device> devices;

    private String token;

    private RoomDao roomDao;
    private List<Room> rooms;

    private DeviceKeyDao deviceKeyDao;
    private List<DeviceKey> deviceKeys;

    private GetDeviceMessageForType getDMFT;
    private MsgReceiver msgReceiver;

    /**
     * Starts at 1 but is replaced in onCreate by the stored "is_version" value, with 1 as the
     * fallback.
     */
    private int version = 1;

    private String userAuthority = "0";

    /**
     * Last known on/off state: written by the status fetch, the scene JSON parse and both key
     * taps, and read by saveScene.
     */
    private boolean onoff = false;//开关

    /**
     * Stays "0" except when editing an existing scene, where it comes from the "position" extra
     * and is echoed back unchanged in the result intent.
     */
    private String scenePosition = "0";
    /**
     * Set only when editing an existing scene; initdata parses its "commands" array to restore the
     * saved on/off state.
     */
    private String json;

    String tempMasterId;//当前主机ID
    /**
     * normal：直接控制，scene：创建情景，其他：修改情景
     */
    private String flag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //设置透明状态栏
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        setContentView(R.layout.activity_control_z_mechanical);
        ll_background= (LinearLayout) findViewById(R.id.ll_background);
        ly_key1= (LinearLayout) findViewById(R.id.ly_key1);
        ly_key2= (LinearLayout) findViewById(R.id.ly_key2);
        tv_titlename = (TextView) findViewById(R.id.tv_titlename);
        tv_setting= (TextView) findViewById(R.id.tv_setting);
        tv_state= (TextView) findViewById(R.id.tv_state);

        // The popup is built once with the wait_dialog layout; passing true as the last argument
        // makes it focusable.
        popupView = getLayoutInflater().inflate(R.layout.wait_dialog, null);
        mPopupWindow = new PopupWindow(popupView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
        //获取
        roomDao = new RoomDao(this);

        deviceDao = new DeviceDao(this);
        devices = new ArrayList<>();

        deviceKeyDao = new DeviceKeyDao(this);
        deviceKeys = new ArrayList<>();


        //获取主机id
        masterId = PrefUtils.getString(getApplication(), "is_masterid_atpresent", "");
        // The token is sent as the "token" header on both the status request and the command
        // request.
        token = PrefUtils.getString(this.getApplication(), "is_user_token", "");
        //访问的权限
        userAuthority = PrefUtils.getString(getApplication(), "is_user_authority", "2");
        version = PrefUtils.getInt(getApplicationContext(), "is_version", version);

        //注册广播
        msgReceiver = new MsgReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.example.communication.RECEIVER");
        // Registration here is paired with unregisterReceiver in onDestroy, so the two must stay
        // balanced.
        registerReceiver(msgReceiver, intentFilter);
        getDMFT = new GetDeviceMessageForType();

        Intent intent = getIntent();
        // flag and deviceType must be present in the launching intent, because equals is called on
        // both below without a null check.
        flag = intent.getStringExtra("flag");
        deviceType = intent.getStringExtra("deviceType");
        deviceId = intent.getStringExtra("deviceId");
        //主机id
        masterId = PrefUtils.getString(getApplication(), "is_masterid_atpresent", "");

        //获得当前主机ID
        if (deviceType.equals("26211")) {
            tempMasterId = deviceId;
        } else {
            tempMasterId = masterId;
        }
        // This name from the type table is only a default; initdata replaces it with the stored
        // name when a database record exists.
        deviceName = getDMFT.getDeviceNameForType(deviceType);
        deviceIconType = deviceType;

        // "normal" keeps the setting label, "scene" clears it, and any other flag is treated as
        // editing an existing scene, which also needs the "position" and "json" extras.
        if (!flag.equals("normal")) {
            if (flag.equals("scene")) {
                tv_setting.setText("");
            } else {
                tv_setting.setText("");
                scenePosition = intent.getStringExtra("position");
                json = intent.getStringExtra("json");
            }

        }

        //获取数据
        initdata();
        // key1 always sends 1 (on) and key2 always sends 0 (off); onoff and the label are set
        // before sendCMDedit because saveScene reads onoff.
        ly_key1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onoff=true;
                tv_state.setText(onoff?"已开":"已关");
                sendCMDedit(1);
            }
        });
        ly_key2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onoff=false;
                tv_state.setText(onoff?"已开":"已关");
                sendCMDedit(0);
            }
        });
    }

    public void initdata() {

        deviceDao = new DeviceDao(this);
        devices= new ArrayList<>();
        // The lookup uses host ID, type and device ID, and only the first match supplies the MACs
        // and the name.
        devices.addAll(deviceDao.findOfDeviceId(masterId,deviceType,deviceId));
        if (devices.size() > 0) {
            master_mac=devices.get(0).getMasterMac();
            device_mac=devices.get(0).getMac();
            deviceName = devices.get(0).getDeviceName();
        }
        titleName=deviceName;

        tv_titlename.setText(titleName);

        // In normal and scene modes the state comes from the server; otherwise it comes from the
        // scene JSON passed in by the caller.
        if (flag.equals("normal") || flag.equals("scene")) {
            getDeviceData(device_mac);//获取详情数据
        } else {
             //把场景传过来的数据解析
            To.log("修改情景json:" + json);

            try {
                JSONObject jsonObject01 = new JSONObject(json);
                // Example: {"commands":[{"code":"onoff","value":1}]} gives one action; optString
                // turns the numeric 1 into "1", so onoff becomes true. If "commands" is missing,
                // new JSONArray("") throws, the catch swallows it and the label is left unchanged.
                JSONArray array = new JSONArray(jsonObject01.optString("commands"));
                int arrayLength = array.length();//动作的个数
                To.log("jsonArrayLength:" + arrayLength);
                for (int i = 0; i < arrayLength; i++) {
                    JSONObject action = array.getJSONObject(i);
                    // When several onoff entries are present, the last one wins.
                    if (action.optString("code").equals("onoff")) {
                        onoff=action.optString("value").equals("1")?true:false;

                    }
                }
                tv_state.setText(onoff?"已开":"已关");

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The worker thread waits 300 ms and then hands message 1 to mHandler, which was created
        // on the main thread, so handleMessage runs there.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(300);
                    msg1 = new Message();
                    msg1.what = 1;
                    mHandler.sendMessage(msg1);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }


    Message msg1;
    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, which is
     * the main thread.
     */
    Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int what = msg.what;
        }

    };

    /**
     * 点击定时列表
     *
     * @param view
     */
    public void timingListOnClock(View view) {

        Intent intent = new Intent(ControlZMechanicalActivity.this, OutletTimerActivity.class);
        intent.putExtra("deviceId", deviceId);
        intent.putExtra("flag", "");
        intent.putExtra("deviceType", deviceType);
        startActivity(intent);
    }


    /**
     * Integer.parseInt throws NumberFormatException for null, "" or "12a", and each of these
     * yields 0; "12" yields 12.
     */
    public int strNumToIntNum(String strNum) {
        int intNum = 0;
        try {
            intNum = Integer.parseInt(strNum);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return intNum;
    }


    private Thread mThread = null;
    private Intent intent1 = new Intent("com.example.communication.RECEIVER");
    /**
     * Default title, overwritten in initdata by the device name.
     */
    String titleName = "标题";
    String roomId = "";
    /**
     * Starts empty and is replaced in onCreate by the "deviceType" extra before any use.
     */
    String deviceType = "";
    String deviceIconType = "";

    /**
     * In normal mode the {"code":"onoff","value":status} object is wrapped in an array and sent to
     * the device. In scene modes that object is not used, and saveScene rebuilds the command from
     * the onoff field, which the click listener has just set.
     */
    private void sendCMDedit(final int status) {
        JSONArray arrayCommands = new JSONArray();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("code", "onoff");
            jsonObject.put("value",status);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (flag.equals("normal")) {
            arrayCommands.put(jsonObject);
            editDeviceData(device_mac,arrayCommands);

        } else if (flag.equals("scene") || flag.endsWith("updateScene")) {
            saveScene();
        }

    }

    /**
     * 获取设备相关数据
     */
    public void getDeviceData(String device_mac) {
        HttpUtils httputils = new HttpUtils();
        RequestParams params = new RequestParams(HTTP.UTF_8);
        params.addHeader("token", this.token);
        params.setContentType("application/x-www-form-urlencoded");
        To.log("device_mac=" + device_mac);
        try {
            params.setBodyEntity(new StringEntity("device_mac=" + device_mac, HTTP.UTF_8));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        httputils.send(HttpRequest.HttpMethod.POST, GlobalConstants.URL_device_status, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String result = responseInfo.result;
                To.log("result:" + result);
                try {
                    JSONObject jsonObject01 = new JSONObject(result);
                    String code = jsonObject01.optString("code");
                    String msg = jsonObject01.optString("msg");
                    // optString returns "200" whether the server sends the code as a number or as
                    // a string.
                    if (code.equals("200")) {
                        // Reading "data" through optString and parsing it again works whether the
                        // server nests an object or sends a JSON-encoded string.
                        JSONObject data = new JSONObject(jsonObject01.optString("data"));
                        JSONArray array = new JSONArray(data.optString("result"));
                        int arrayLength = array.length();//动作的个数
                        for (int i = 0; i < arrayLength; i++) {
                            JSONObject action = array.getJSONObject(i);
                            if (action.optString("code").equals("onoff")) {
                                //开关：1：开，其他：关
                                onoff = action.optString("value").equals("1")?true:false;
                            }
                        }
                        tv_state.setText(onoff?"已开":"已关");

                    } else {
                        To.tos(getApplicationContext(), "获取失败!" + msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(HttpException e, String s) {
                To.tos(getApplicationContext(), "获取网络失败！");
            }
        });
    }

    /**
     * 控制设备
     */
    public void editDeviceData(String device_mac,JSONArray commands) {

        HttpUtils httputils = new HttpUtils();
        RequestParams params = new RequestParams(HTTP.UTF_8);
        params.addHeader("token", this.token);
        params.setContentType("application/json");

        To.log("device_mac=" + device_mac + "&commands=" + commands.toString());
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("device_mac", device_mac);
            jsonObject.put("commands", commands);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        To.log(jsonObject.toString());
        try {
            params.setBodyEntity(new StringEntity(jsonObject.toString(), HTTP.UTF_8));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }


        httputils.send(HttpRequest.HttpMethod.POST, GlobalConstants.URL_device_commands, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String result = responseInfo.result;
                To.log("result:" + result);
                try {
                    JSONObject jsonObject01 = new JSONObject(result);
                    String code = jsonObject01.optString("code");
                    String msg = jsonObject01.optString("msg");
                    if (!code.equals("200")) {
                        To.tos(getApplicationContext(), "控制失败!" + msg);
                        // Only this exact server message sends the user to ExitAgainLogin; other
                        // failures just show the toast.
                        if (msg.equals("账号或者token无效，请重新登入")) {
                            Intent intent = new Intent();
                            intent.setClass(getApplicationContext(), ExitAgainLogin.class);
                            startActivity(intent);
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                To.tos(getApplicationContext(), "控制命令网络失败！");
            }
        });
    }

    /**
     * 保存
     */
    public void saveScene(){
        Intent intent = new Intent();
        intent.putExtra("masterId", masterId);
        intent.putExtra("position",scenePosition);
        intent.putExtra("deviceId", deviceId);
        intent.putExtra("name", deviceName);
        intent.putExtra("type", deviceType);
        intent.putExtra("ch", "1");
        intent.putExtra("icon", deviceType);
        JSONArray commands= new JSONArray();
        JSONObject jsonObject = new JSONObject();
        try {
            //开关、动作
            jsonObject.put("code", "onoff");
            jsonObject.put("value",onoff?1:0);
            commands.put(jsonObject);
            String statestr=onoff?"打开":"关闭";
            intent.putExtra("state",statestr);
            JSONObject jsonObjectEdit = new JSONObject();
            jsonObjectEdit.put("master_mac", master_mac);
            jsonObjectEdit.put("device_mac", device_mac);
            jsonObjectEdit.put("type", To.strNumToIntNum(deviceType));
            jsonObjectEdit.put("devicename", deviceName);
            jsonObjectEdit.put("icon1", deviceType);
            jsonObjectEdit.put("ch", 1);
            jsonObjectEdit.put("statestr", statestr);
            jsonObjectEdit.put("commands", commands);
            jsonObjectEdit.put("protocol_version", "1.0.0");
            jsonObjectEdit.put("cmd", "control");
            String json = jsonObjectEdit.toString();

            intent.putExtra("json",json);
            // setResult must come before finish so the caller receives code 1004 and the extras;
            // if JSON building throws, the activity stays open without a result.
            setResult(1004, intent);
            finish();

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Receives broadcasts with the action registered in onCreate and reads their "flag" extra.
     */
    public class MsgReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String flag = intent.getStringExtra("flag");
            To.log("ControlZCurtainOnewayActivatiy里的广播接收着：" + flag);
            flag.equals("jiguangtuisong-mainfragment-s");
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }


    /**
     * Only outside scene modes does this open AddZigbeeSensorActivity in "update" mode for this
     * device.
     */
    public void settingOnClick(View view) {
        if (!flag.equals("scene") && !flag.endsWith("updateScene")) {
            Intent intent = new Intent();
            intent.setClass(this, AddZigbeeSensorActivity.class);
            intent.putExtra("flag", "update");
            intent.putExtra("type", deviceType);
            intent.putExtra("deviceId", deviceId);
            startActivity(intent);
        }
    }

    /**
     * Opens testOutletActivity with this device's ID and type and an empty flag.
     */
    public void test(View view){
        Intent intent = new Intent(ControlZMechanicalActivity.this, testOutletActivity.class);
        intent.putExtra("deviceId", deviceId);
        intent.putExtra("deviceType", deviceType);
        intent.putExtra("flag", "");
        startActivity(intent);
    }

    /**
     * Finishing here sets no result, so a caller in scene mode gets no 1004 reply.
     */
    public void back(View view) {
        finish();
    }

    @Override
    protected void onDestroy() {
        // Releases the receiver registered in onCreate.
        super.onDestroy();
        unregisterReceiver(msgReceiver);
    }
}
