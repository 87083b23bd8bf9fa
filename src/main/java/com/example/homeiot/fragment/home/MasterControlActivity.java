/*
 * Lets the user control the LED of the master device identified by masterId and masterMac and, in
 * scene mode, capture its settings as a scene action. The color picker, preset color buttons,
 * brightness bar and blink-mode buttons all update shared fields (onekeyState1, rgb, progressSet,
 * interval), repaint the preview at once, broadcast an open or close flag, and then post an "edit"
 * command of type 34001 through sentZigbeeCMDsHttp. That request's callbacks either record the
 * values as the last confirmed ones or roll the preview back to them. At start the LED state is
 * either fetched with a "get" command or, when the launching flag ends with "updateScene", read
 * from the scene JSON passed in. In scene mode the finished JSON goes back to the caller through
 * setResult, and the LED is switched off on destroy.
 */
package com.example.homeiot.fragment.home;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.chinamobile.iot.onenet.db.dao.DeviceDao;
import com.chinamobile.iot.onenet.db.dao.DeviceKeyDao;
import com.chinamobile.iot.onenet.db.dao.RoomDao;
import com.chinamobile.iot.onenet.db.domain.Device;
import com.chinamobile.iot.onenet.db.domain.DeviceKey;
import com.chinamobile.iot.onenet.db.domain.Room;
import com.example.homeiot.ExitAgainLogin;
import com.example.homeiot.R;
import com.example.homeiot.control.ColorPickView;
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
import java.util.ArrayList;
import java.util.List;

import org.apache.http.entity.StringEntity;
import org.apache.http.protocol.HTTP;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the light's settings in plain fields that the picker, seek bar and button handlers write
 * and every command builder reads, so each command carries whatever values the last handler left
 * behind.
 */
public class MasterControlActivity extends Activity {




	private ColorPickView myView;

    /**
     * Opaque preview colour: the 24-bit rgb with alpha 0xff added, e.g. rgb 0x336699 gives
     * 0xFF336699; v_light shows it, and a failed request sets it back to lcolor.
     */
    int bColor;
    TextView tv_state;
    SeekBar seekBar1;
    private View v_light;

    LinearLayout ll_scene,ll_scene2;
    String masterId;

    private View popupView;
    private PopupWindow mPopupWindow;
    private MsgReceiver msgReceiver;
    private List<Room> rooms;
    private DeviceDao deviceDao;
    private List<Device> devices;
    private GetDeviceMessageForType getDMFT;
    private getTime getTime;
    private String cmd_uuid;
    private String devid;
    String roomId = "";

    private DeviceKeyDao deviceKeyDao;
    private List<DeviceKey> deviceKeys;
    private RoomDao roomDao;
    String deviceType = "";
    String deviceId;
    String deviceName;
    String deviceIconType = "";	//设备icon
    String titleName = "调色灯带";
    TextView tv_titlename,tv_model1,tv_model2,tv_model3,tv_model4,tv_model5;

    private String userAuthority ="0";//该用户的设备权限

    private int version = 1;
    private Thread mThread = null;
    /**
     * One Intent object is reused for every broadcast, so its extras accumulate: "flag" is
     * replaced each time, but the "x" and "y" extras added after a failed request stay on all
     * later broadcasts. Its action is the one MsgReceiver listens for, so this activity also
     * receives its own broadcasts.
     */
    private Intent intent1 = new Intent("com.example.communication.RECEIVER");

    /**
     * Brightness is held at ten times the seek bar position: progressNow follows the bar while it
     * moves, and progressSet is the value actually sent, copied from progressNow only when a drag
     * ends; 500 matches bar position 50.
     */
    private int progressNow = 500 ;
    private int progressSet = 500 ;
    private int onekeyState1 = 0;// 用户设置的开关，每点击一次，取反一次，0为关，1为开
    /**
     * -1 means "leave out": the JSON builders skip blink_count or blink_interval when these are
     * -1. Nothing in this class assigns count, so blink_count is never sent; interval is set by
     * the mode buttons.
     */
    private int count = -1;
    private int interval = -1;
    private int falgUpdata=0;
    /**
     * MasterIdAtPresent and masterId are read from the same preference key; masterMac goes into
     * every command JSON as master_mac.
     */
    private String MasterIdAtPresent,userId,masterMac;
    private String token;
    /**
     * Reads session values from PrefUtils, wires views and listeners, registers MsgReceiver, then
     * chooses the starting state from the "flag" extra; flag is dereferenced with endsWith without
     * a null check, so the launching intent has to supply it.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        setContentView(R.layout.actvity_master_control);

        MasterIdAtPresent=PrefUtils.getString(this,"is_masterid_atpresent", "");
        userId = PrefUtils.getString(this, "is_userid", "");

        masterMac = PrefUtils.getString(this, "is_mastermac_atpresent", "");
        seekBar1 =(SeekBar) findViewById(R.id.seekBar1);
        tv_state =(TextView) findViewById(R.id.tv_state);
        tv_titlename=(TextView) findViewById(R.id.tv_titlename);
        tv_model1=(TextView) findViewById(R.id.tv_model1);
        tv_model2=(TextView) findViewById(R.id.tv_model2);
        tv_model3=(TextView) findViewById(R.id.tv_model3);
        tv_model4=(TextView) findViewById(R.id.tv_model4);
        tv_model5=(TextView) findViewById(R.id.tv_model5);
        ll_scene=(LinearLayout) findViewById(R.id.ll_scene);
        ll_scene2=(LinearLayout) findViewById(R.id.ll_scene2);
        myView = (ColorPickView) this.findViewById(R.id.color_picker_view);
        v_light =this.findViewById(R.id.v_light) ;
        // The picker reports a packed ARGB colour and the touch position; the handler strips alpha
        // into rgb, keeps the position in cx/cy for rollback, switches the light on and sends the
        // edit at once. For 0xFF336699 the log shows r 51, g 102, b 153, and rgb becomes 0x336699
        // (3368601).
        myView.setOnColorChangedListener(new ColorPickView.OnColorChangedListener() {
            @Override
            public void onColorChange(int color, int mCx, int mCy) {
                bColor = color;
                v_light.setBackgroundColor(color);
                int r = (color & 0xff0000) >> 16;    //提取RGB值
                int g = (color & 0x00ff00) >> 8;
                int b = (color & 0x0000ff);
                To.log("color:" + color + " r:" + r + " g:" + g + " b:" + b);

                rgb = color & 0X00FFFFFF;
                cx = mCx;
                cy = mCy;
                To.log("color:" + color + "rgb:" + rgb + "x:" + mCx + " y:" + mCy);

                //发送广播
                onekeyState1 = 1;
                // Any colour choice implies the light is on, so status is forced to 1 before the
                // command is built, which makes sendCMDedit include level and rgb.
                intent1.putExtra("flag", "ColorLight_OPEN");
                sendBroadcast(intent1);
                sentZigbeeCMDsHttp(masterId,
                        sendCMDedit(onekeyState1, rgb, progressSet, count, interval),
                        token, deviceType);
            }
        });

        // Toggles on and off. Switching off passes -1 as interval, so the command's led object
        // holds only value 0; the stored interval is kept for the next switch-on.
        myView.setOnClockChangedListener(new ColorPickView.OnClockChangedListener() {
            @Override
            public void onClockChange() {
                if (onekeyState1 == 0) {
                    onekeyState1 = 1;
                    intent1.putExtra("flag", "ColorLight_OPEN");
                    sendBroadcast(intent1);
                    sentZigbeeCMDsHttp(masterId,
                            sendCMDedit(onekeyState1, rgb, progressSet, count, interval),
                            token, deviceType);
                } else {
                    onekeyState1 = 0;
                    intent1.putExtra("flag", "ColorLight_CLOSE");
                    sendBroadcast(intent1);
                    sentZigbeeCMDsHttp(masterId,
                            sendCMDedit(onekeyState1, rgb, progressSet, count, -1),
                            token, deviceType);
                }

            }
        });

        //定义弹出布局
        popupView = getLayoutInflater().inflate(R.layout.wait_dialog, null);
        // The waiting popup is built once here; editZDeviceHttp dismisses it when a save fails.
        mPopupWindow = new PopupWindow(popupView,
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, true);

        roomDao = new RoomDao(this);
        deviceDao = new DeviceDao(this);
        devices = new ArrayList<>();

        deviceKeyDao = new DeviceKeyDao(this);
        deviceKeys = new ArrayList<>();

        masterId = PrefUtils.getString(getApplication(), "is_masterid_atpresent", "");
        token = PrefUtils.getString(getApplication(), "is_user_token", "");
        // The authority preference defaults to "2", which replaces the field's initial "0"
        // whenever the key is absent.
        userAuthority = PrefUtils.getString(getApplication(), "is_user_authority", "2");

        // The current value is passed as the default, so version stays 1 when the preference is
        // missing.
        version = PrefUtils.getInt(getApplicationContext(), "is_version", version);

        // Registered once per activity instance; onDestroy unregisters it and nulls the field.
        msgReceiver = new MsgReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.example.communication.RECEIVER");
        registerReceiver(msgReceiver, intentFilter);

        getDMFT = new GetDeviceMessageForType();

        Intent intent = getIntent();
        flag = intent.getStringExtra("flag");
        type = intent.getStringExtra("type");
        // For "updateScene" the LED state comes from the scene JSON in the "json" extra, whose
        // "led" object holds value, rgb and level; otherwise the current state is fetched from the
        // master with a "get" of type 34001 and applied when the reply arrives. A level of 730
        // puts the bar at 73.
        if(flag.endsWith("updateScene")){
            position = intent.getStringExtra("position");
            json = intent.getStringExtra("json");
            try {
                JSONObject jsonz = new JSONObject(json);
                JSONObject jsonLED = new JSONObject(jsonz.optString("led"));
                onekeyState1 = jsonLED.optInt("value");
                rgb =  jsonLED.optInt("rgb");
                progressSet = jsonLED.optInt("level");
                progressNow = progressSet;
                // Adds full alpha so the stored 24-bit rgb can be drawn; without it the view would
                // receive a fully transparent colour.
                bColor = rgb|0xff000000;
                v_light.setBackgroundColor(bColor);
                //进度条
                seekBar1.setProgress(progressNow / 10);
                // Only the "on" case broadcasts; an "off" scene sends no broadcast.
                if (onekeyState1 == 1) {
                    tv_state.setText("已开启");
                    intent1.putExtra("flag", "ColorLight_OPEN");
                    sendBroadcast(intent1);
                } else {
                    tv_state.setText("已关闭");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else{
            getMasterMessagesHttp(masterId, getMasterCMD("34001",masterMac), token);
        }
        // Scene mode (flag ending in "scene" or "updateScene") shows both scene panels and marks
        // mode 1 as selected, matching the initial interval of -1.
        if(flag.endsWith("scene")||flag.endsWith("updateScene")){
            ll_scene.setVisibility(View.VISIBLE);
            ll_scene2.setVisibility(View.VISIBLE);
            tv_model1.setBackgroundColor(Color.parseColor("#D3D3D3"));
            if(flag.endsWith("updateScene")){
                position = intent.getStringExtra("position");
            }
        }

        seekBar1.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {     //拖拽监听事件

            // Only releasing the bar commits: progressNow is copied to progressSet and one command
            // is sent, so a drag does not send a request per step.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                //如果停止拖拽
                progressSet=progressNow;
                //发送广播
                onekeyState1 = 1;
                intent1.putExtra("flag", "ColorLight_OPEN");
                sendBroadcast(intent1);
                sentZigbeeCMDsHttp(masterId,
                        sendCMDedit(onekeyState1, rgb, progressSet, count, interval),
                        token, deviceType);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                //开始拖拽

            }

            // Shows the raw bar position as a percentage and scales it by ten, e.g. position 73
            // gives progressNow 730; this also fires for setProgress calls made in code.
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                tv_state.setText(progress + "%");
                progressNow = progress * 10;
            }
        });

    }

    public void initData() {

    }

    /**
     * Preset colour: sets rgb to pure red, forces the light on and sends it with the current level
     * and interval; the green, blue and yellow handlers differ only in the value.
     */
    public void red(View v){
        onekeyState1 = 1;
        rgb = 0xff0000;

            bColor =  rgb|0xff000000;
            v_light.setBackgroundColor(bColor);


        //发送广播
        intent1.putExtra("flag", "ColorLight_OPEN");
        sendBroadcast(intent1);
        sentZigbeeCMDsHttp(masterId,
                sendCMDedit(onekeyState1, rgb, progressSet, count, interval),
                token, deviceType);
    }
    /**
     * Same sequence as red; 0x00ff00 appears in the command JSON as 65280.
     */
    public void green(View v){
        onekeyState1 = 1;
        rgb = 0x00ff00;

        bColor =  rgb|0xff000000;
        v_light.setBackgroundColor(bColor);


        //发送广播
        intent1.putExtra("flag", "ColorLight_OPEN");
        sendBroadcast(intent1);
        sentZigbeeCMDsHttp(masterId,
                sendCMDedit(onekeyState1, rgb, progressSet, count, interval),
                token, deviceType);
    }
    /**
     * Same sequence; 0x0000ff appears in the command JSON as 255.
     */
    public void blue(View v){
        onekeyState1 = 1;
        rgb = 0x0000ff;

        bColor =  rgb|0xff000000;
        v_light.setBackgroundColor(bColor);


        //发送广播
        intent1.putExtra("flag", "ColorLight_OPEN");
        sendBroadcast(intent1);
        sentZigbeeCMDsHttp(masterId,
                sendCMDedit(onekeyState1, rgb, progressSet, count, interval),
                token, deviceType);
    }
    /**
     * Full red plus full green; appears in the command JSON as 16776960.
     */
    public void yellow(View v){
        onekeyState1 = 1;
        rgb = 0xffff00;

        bColor =  rgb|0xff000000;
        v_light.setBackgroundColor(bColor);

        //发送广播
        intent1.putExtra("flag", "ColorLight_OPEN");
        sendBroadcast(intent1);
        sentZigbeeCMDsHttp(masterId,
                sendCMDedit(onekeyState1, rgb, progressSet, count, interval),
                token, deviceType);
    }

    /**
     * Sends a blink-only edit: status -1 leaves out value, level and rgb, so the led object
     * carries only blink_interval (and blink_count when not -1), e.g. {"blink_interval":400};
     * onekeyState1 is left unchanged.
     */
    public void modelCMD( String modelStr, int mcount,int minterval) {
        //发送广播
        intent1.putExtra("flag", "ColorLight_OPEN");
        sendBroadcast(intent1);
        sentZigbeeCMDsHttp(masterId,
                sendCMDedit(-1, -1, -1, mcount, minterval),
                token, deviceType);
    }

    /**
     * Mode 1 is steady light: interval -1 drops blink_interval, and status 1 is passed literally,
     * so the command always includes level and rgb. This is the only handler that resets the
     * stored interval to -1.
     */
    public void model1OnClick(View view){
        tv_model1.setBackgroundColor(Color.parseColor("#D3D3D3"));
        tv_model2.setBackgroundColor(Color.parseColor("#F8F8FF"));
        tv_model3.setBackgroundColor(Color.parseColor("#F8F8FF"));
        tv_model4.setBackgroundColor(Color.parseColor("#F8F8FF"));
        tv_model5.setBackgroundColor(Color.parseColor("#F8F8FF"));
        interval = -1;
        onekeyState1 = 1;
        intent1.putExtra("flag", "ColorLight_OPEN");
        sendBroadcast(intent1);
        sentZigbeeCMDsHttp(masterId,
                sendCMDedit(1, rgb, progressSet, count, interval),
                token, deviceType);
    }
    /**
     * Each blink-mode button highlights its own label, greys the other four and stores its
     * interval (200, 400, 800 or 2000), so later colour and brightness commands keep that
     * blink_interval until mode 1 is chosen.
     */
    public void model2OnClick(View view){
        tv_model1.setBackgroundColor(Color.parseColor("#F8F8FF"));
        tv_model2.setBackgroundColor(Color.parseColor("#D3D3D3"));
        tv_model3.setBackgroundColor(Color.parseColor("#F8F8FF"));
        tv_model4.setBackgroundColor(Color.parseColor("#F8F8FF"));
        tv_model5.setBackgroundColor(Color.parseColor("#F8F8FF"));
        interval = 200;
        modelCMD("超快闪", count, interval);
    }
    public void model3OnClick(View view){
        tv_model1.setBackgroundColor(Color.parseColor("#F8F8FF"));
        tv_model2.setBackgroundColor(Color.parseColor("#F8F8FF"));
        tv_model3.setBackgroundColor(Color.parseColor("#D3D3D3"));
        tv_model4.setBackgroundColor(Color.parseColor("#F8F8FF"));
        tv_model5.setBackgroundColor(Color.parseColor("#F8F8FF"));
        interval = 400;
        modelCMD("快闪", count, interval);
    }
    public void model4OnClick(View view){
        tv_model1.setBackgroundColor(Color.parseColor("#F8F8FF"));
        tv_model2.setBackgroundColor(Color.parseColor("#F8F8FF"));
        tv_model3.setBackgroundColor(Color.parseColor("#F8F8FF"));
        tv_model4.setBackgroundColor(Color.parseColor("#D3D3D3"));
        tv_model5.setBackgroundColor(Color.parseColor("#F8F8FF"));
        interval = 800;
        modelCMD("慢闪", count, interval);
    }
    public void model5OnClick(View view){
        tv_model1.setBackgroundColor(Color.parseColor("#F8F8FF"));
        tv_model2.setBackgroundColor(Color.parseColor("#F8F8FF"));
        tv_model3.setBackgroundColor(Color.parseColor("#F8F8FF"));
        tv_model4.setBackgroundColor(Color.parseColor("#F8F8FF"));
        tv_model5.setBackgroundColor(Color.parseColor("#D3D3D3"));
        interval = 2000;
        modelCMD("超慢闪", count, interval);
    }

    /**
     * Returns 0 for any text Integer.parseInt rejects, such as "12a" or null, so a bad value is
     * indistinguishable from a real 0; getMasterCMD uses the To version instead.
     */
    public int strNumToIntNum(String snum) {
        int i;
        try {
            i = Integer.parseInt(snum);
        } catch (NumberFormatException e) {
            i = 0;
            e.printStackTrace();
        }
        return i;
    }


    /**
     * Builds the JSON stored in a scene. Unlike sendCMDedit it always writes value, even 0, and
     * adds statestr, devicename and icon for display. statestr reads the fields onekeyState1 and
     * progressSet, not the parameters; with progressSet 730 it reads "灯光 开 73%", the division
     * dropping any remainder.
     */
    private String senceCMDjson(int status, int rgb, int progressSet, int count, int interval) {
        JSONObject jsonCMD = new JSONObject();
        JSONObject jsonLED = new JSONObject();

        try {
            jsonCMD.put("cmd", "edit");
            jsonCMD.put("type", 34001);
            jsonCMD.put("master_mac", masterMac);

            jsonLED.put("value", status);
            if (status == 1) {
                jsonLED.put("level", progressSet);
                jsonLED.put("rgb", rgb);

            }
            if (count != -1) {
                jsonLED.put("blink_count", count);
            }
            if (interval != -1) {
                jsonLED.put("blink_interval", interval);
            }

            jsonCMD.put("led", jsonLED);

            String state="";
            if(onekeyState1==0){
                state = "灯光" + " " + "关";

            }else{
                state ="灯光"+" "+"开"+" "+ this.progressSet/10+"%";
            }
            jsonCMD.put("statestr",state);

            jsonCMD.put("devicename","主机");
            jsonCMD.put("icon","12811");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String json = jsonCMD.toString();
        To.log("发送给主机cmd:" + json);

        return json;
    }

    /**
     * Builds the live "edit" command, where -1 means omit: status -1 drops value, level and rgb,
     * while status 0 sends only value 0, since level and rgb are added for status 1 alone.
     * Example: (1, 0xff0000, 500, -1, 200) gives led
     * {"value":1,"level":500,"rgb":16711680,"blink_interval":200}.
     */
    private String sendCMDedit(int status, int mbColor, int progressSet, int count, int interval) {
        JSONObject jsonCMD = new JSONObject();
        JSONObject jsonLED = new JSONObject();

        try {
            jsonCMD.put("cmd", "edit");
            jsonCMD.put("type", 34001);
            jsonCMD.put("master_mac", masterMac);

            if (status != -1) {
                jsonLED.put("value", status);
                if (status == 1) {
                    jsonLED.put("level", progressSet);
                    jsonLED.put("rgb", mbColor);

                }
            }
            if (count != -1) {
                jsonLED.put("blink_count", count);
            }
            if (interval != -1) {
                jsonLED.put("blink_interval", interval);
            }
            jsonCMD.put("led", jsonLED);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String json = jsonCMD.toString();
        To.log("发送给主机cmd:" + json);

        return json;
    }
    /**
     * Builds the read request {"cmd":"get","type":34001,"master_mac":...}; the type arrives as
     * text and is converted by To.strNumToIntNum.
     */
    private String getMasterCMD(String type,String masterMac) {
        JSONObject jsonCMD = new JSONObject();

        try {
            jsonCMD.put("cmd", "get");
            jsonCMD.put("type", To.strNumToIntNum(type));
            jsonCMD.put("master_mac", masterMac);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String json = jsonCMD.toString();
        To.log("获取主机信息cmd:" + json);

        return json;
    }
    /**
     * Returns the scene action to the caller with result code 1001 and closes; the master serves
     * as both masterId and deviceId, channel is fixed at "1", and position is passed back only
     * when an existing scene is being edited.
     */
    public void sceneButtonOnClock(View view){
        Intent intentScene=new Intent();
        if(flag.endsWith("updateScene")){
            intentScene.putExtra("position",position);
        }
        String json=senceCMDjson(onekeyState1,rgb,progressSet, count, interval);
        To.log("json:" + json);
        String state = "";
        if(onekeyState1==0){
            state = "灯光" + " " + "关";

        }else{
            state ="灯光"+" "+"开"+" "+ progressSet/10+"%";
        }

        intentScene.putExtra("masterId",masterId);
        intentScene.putExtra("deviceId",masterId);
        intentScene.putExtra("type",type);
        intentScene.putExtra("ch","1");
        intentScene.putExtra("json",json);
        intentScene.putExtra("name","主机");
        intentScene.putExtra("icon","12811");
        intentScene.putExtra("state",state);

        setResult(1001, intentScene);
        finish();
    }


    /**
     * Posts master_id and cmd as a form body with the token header. On code "200" the reply's
     * data.led sets rgb, on/off state, lstate and both levels, then redraws the preview, bar and
     * status text; lcolor, lcx and lcy are not set here.
     */
    public void getMasterMessagesHttp(String masterid,String cmd,String token) {
        To.log("控制命令:master_id=" + masterid + "&cmd=" + cmd);
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams("UTF-8");   //设置所需要参数
        params.addHeader("token",token);
        params.setContentType("application/x-www-form-urlencoded");
        try {
            params.setBodyEntity(new StringEntity("master_id=" + masterid + "&cmd=" + cmd, HTTP.UTF_8));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        //发送请求
        httpUtils.send(HttpRequest.HttpMethod.POST, GlobalConstants.URL_zigbeeCMDs, params, new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String result = responseInfo.result;
                To.log("result:" + result);

                JSONObject resultJovj = null;
                try {
                    resultJovj = new JSONObject(result);
                    String code = resultJovj.optString("code");
                    String msg = resultJovj.optString("msg");
                    // optString turns a numeric code into text, so both 200 and "200" in the reply
                    // pass this check.
                    if (code.equals("200")) {
                        String data = resultJovj.optString("data");
                        JSONObject datajson = new JSONObject(data);

                        // A reply with no "led" object makes this parse throw, so none of the
                        // state below is applied and only the stack trace is printed.
                        JSONObject ledJson = new JSONObject(datajson.optString("led"));
                        rgb = ledJson.optInt("rgb");
                        int status = ledJson.optInt("value");
                        onekeyState1 = status;
                        // Setting lstate here makes a later failed edit restore the fetched on/off
                        // state instead of 0.
                        lstate = status;
                        // Both progressNow and progressSet take the fetched level.
                        progressNow = ledJson.optInt("level");
                        progressSet = progressNow;
                        bColor = rgb|0xff000000;
                        //进度条
                        seekBar1.setProgress(progressNow/10);
                        v_light.setBackgroundColor(bColor);

                        if (status == 1) {
                            tv_state.setText("已开启");
                            intent1.putExtra("flag", "ColorLight_OPEN");
                            sendBroadcast(intent1);
                        } else {
                            tv_state.setText("已关闭");
                        }
                    } else {
                        To.tos(getApplicationContext(), "控制失败！" + msg);

                        // An expired session is detected by exact message text and opens
                        // ExitAgainLogin; the local intent1 here shadows the broadcast field.
                        if (msg.equals("账号或者token无效，请重新登入")) {
                            Intent intent1 = new Intent();
                            intent1.setClass(getApplicationContext(), ExitAgainLogin.class);
                            startActivity(intent1);//开启一个登录界面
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
	 * cx and cy are the picker touch position and rgb the 24-bit colour; lcx, lcy and lcolor are
	 * set only by a successful edit, lstate also by a successful fetch, and all start at 0.
	 */
	private int cx,cy,rgb,lcx,lcy,lcolor,lstate;

	/**
	 * Posts master_id, cmd and device_type to the same endpoint as the fetch. Callers have already
	 * updated the preview before calling, so the callbacks only confirm that change or undo it.
	 */
	public void sentZigbeeCMDsHttp(String masterid,String cmd,String token,String device_type) {
		To.log("控制命令:master_id=" + masterid + "&cmd=" + cmd
				+ "&device_type=" + device_type);
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams("UTF-8");   //设置所需要参数
		params.addHeader("token", token);
		params.setContentType("application/x-www-form-urlencoded");
		try {
			params.setBodyEntity(new StringEntity("master_id=" + masterid
					+ "&cmd=" + cmd + "&device_type=" + device_type,
					HTTP.UTF_8));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		//发送请求
		httpUtils.send(HttpRequest.HttpMethod.POST, GlobalConstants.URL_zigbeeCMDs, params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				To.log("result:" + result);

				JSONObject resultJovj = null;
				try {
					resultJovj = new JSONObject(result);
					String code = resultJovj.optString("code");
					String msg = resultJovj.optString("msg");
					if (code.equals("200")) {
						// If data is not JSON object text the parse throws, so the last-confirmed
						// values are not updated and no rollback happens either.
						String data = resultJovj.optString("data");
						JSONObject datajson = new JSONObject(data);

						// 成功后记下当前颜色和位置，失败时用来恢复
						lcx = cx;
						lcy = cy;
						lcolor= bColor;
						lstate = onekeyState1;
                        // Status text is refreshed only after the master accepts the command; the
                        // colour preview changed before the request.
                        if (onekeyState1 == 1) {
                            tv_state.setText("已开启");
                        } else {
                            tv_state.setText("已关闭");
                        }
					} else {
						To.tos(getApplicationContext(), "控制失败！" + msg);

// Puts the preview colour and picker position back to the values recorded at the last success.
v_light.setBackgroundColor(lcolor);
						cx = lcx;
						cy = lcy;
						bColor = lcolor;
						// Restores the on/off state from the last success, and broadcasts
						// the result.
						if(lstate==0){
							onekeyState1=0;
							intent1.putExtra("flag", "ColorLight_CLOSE");
							sendBroadcast(intent1);
						}else{
							onekeyState1=1;
							intent1.putExtra("flag", "ColorLight_OPEN");
							sendBroadcast(intent1);
						}
						// Sent after the on/off broadcast, so receivers get the restored state
						// first and the restored position second; "flag" is overwritten on the
						// shared intent.
						intent1.putExtra("flag", "mRockPosition");
						intent1.putExtra("x", lcx);
						intent1.putExtra("y", lcy);
						sendBroadcast(intent1);

						if (msg.equals("账号或者token无效，请重新登入")) {
							Intent intent = new Intent();
							intent.setClass(getApplicationContext(), ExitAgainLogin.class);
							startActivity(intent);//开启一个登录界面
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onFailure(HttpException error, String msg) {

				// A network failure takes the same rollback path as a rejected command, without
				// the re-login check.
				To.tos(getApplicationContext(), "网络失败");
v_light.setBackgroundColor(lcolor);
				cx = lcx;
				cy = lcy;
				bColor = lcolor;
				if(lstate==0){
					onekeyState1=0;
					intent1.putExtra("flag", "ColorLight_CLOSE");
					sendBroadcast(intent1);
				}else{
					onekeyState1=1;
					intent1.putExtra("flag", "ColorLight_OPEN");
					sendBroadcast(intent1);
				}
				intent1.putExtra("flag", "mRockPosition");
				intent1.putExtra("x", lcx);
				intent1.putExtra("y", lcy);
				sendBroadcast(intent1);
			}
		});
	}

    /**
     * Only finishes; in scene mode onDestroy still sends the off command.
     */
    public void back(View view) {

        finish();
    }

    public void settingOnClick(View view) {

    }


    private String type;
    private String position;
    private String json;
    private String flag;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

    }



    /**
     * Listens on the same action intent1 uses, so it also receives this activity's own broadcasts;
     * it only logs the flag.
     */
    public class MsgReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String msg = intent.getStringExtra("flag");
            To.log("ControlZCurtainOnewayActivatiy里的广播接收着：" + msg);
            msg.equals("jiguangtuisong-contorlActivity-s");
        }
    }

    /**
     * Packs the current settings into a one-element array: name, icon, order 1, channel 1, status,
     * the live level progressNow rather than progressSet, both colour forms and the picker
     * position.
     */
    public String jsonStr() {
        String json = "";
        JSONArray jsonArrayKey = new JSONArray();
        JSONObject jsonObjectKey = new JSONObject();
        try {
            jsonObjectKey.put("icon", deviceIconType);
            jsonObjectKey.put("name", deviceName);
            jsonObjectKey.put("order", 1);
            jsonObjectKey.put("ch", 1);
            jsonObjectKey.put("status", onekeyState1);
            jsonObjectKey.put("level", progressNow);
            jsonObjectKey.put("bColor",bColor);
            jsonObjectKey.put("rgb",rgb);
            jsonObjectKey.put("x",cx);
            jsonObjectKey.put("y",cy);
            jsonArrayKey.put(jsonObjectKey);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        json = jsonArrayKey.toString();
        To.log("setting json：" + json);
        return json ;
    }
    /**
     * Posts device_id, a fixed type 20711 and the setting string, joined into the form body as is,
     * to URL_deit_setting. A 200 reply does nothing further; any other code, an unparsable reply
     * (code becomes "") or a network failure shows a toast and dismisses the popup.
     */
    public void editZDeviceHttp(final String deviceId, String name, String icon,        //修改设备详情请求网络
                final String room_id, String jsonsetting ) {

    	
            HttpUtils httpUtils = new HttpUtils();
            RequestParams params = new RequestParams("UTF-8");   //设置所需要参数
            params.addHeader("token",token);
            params.setContentType("application/x-www-form-urlencoded");

            try {
                params.setBodyEntity(new StringEntity("device_id=" + deviceId + "&type="+ 20711 +"&setting=" + jsonsetting, HTTP.UTF_8));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            httpUtils.send(HttpRequest.HttpMethod.POST, GlobalConstants.URL_deit_setting, params, new RequestCallBack<String>() {

                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    String result = responseInfo.result;
                    To.log("修改设备result:" + result);
                    JSONObject resultJovj = null;
                    try {
                        resultJovj = new JSONObject(result);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    String code = resultJovj == null ? "" : resultJovj.optString("code");
                    if (code.equals("200")){
                    }else {
                        To.tos(getApplicationContext(),"修改保存失败");
                        mPopupWindow.dismiss();
                    }
                }

                @Override
                public void onFailure(HttpException error, String msg) {
                    To.tos(getApplicationContext(),"网络失败");
                    mPopupWindow.dismiss();
                }
            });
     
    }

    /**
     * Resets falgUpdata to 0 on every pause; the check only skips a write when it is already 0.
     */
    @Override
    protected void onPause() {
        super.onPause();
            if (falgUpdata != 0) {
                falgUpdata = 0;
            }
    }

    /**
     * Unregisters the receiver once, then in scene mode sends {"led":{"value":0}} so the light
     * left on while composing the scene is switched off; this request goes out after
     * super.onDestroy has run.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(msgReceiver!=null){
            unregisterReceiver(msgReceiver);//取消监听
            msgReceiver = null;
        }
        if(flag.endsWith("scene") || flag.endsWith("updateScene")) {
            //发送给主机关
            JSONObject jsonCMD = new JSONObject();
            JSONObject jsonLED = new JSONObject();

            try {
                jsonCMD.put("cmd", "edit");
                jsonCMD.put("type", 34001);
                jsonCMD.put("master_mac", masterMac);
                jsonLED.put("value", 0);
                jsonCMD.put("led", jsonLED);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            String json = jsonCMD.toString();
            sentZigbeeCMDsHttp(masterId, json, token, deviceType);
        }
    }
}
