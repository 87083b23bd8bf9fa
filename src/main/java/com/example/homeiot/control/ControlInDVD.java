/*
 * Shows an infrared DVD remote-control screen and turns each key press into one stored infrared
 * code. onCreate reads the launch extras and picks which master id gets the commands, then
 * initdata loads the device record and the RF device record from the local database and parses the
 * stored code JSON into zip and rc_command. Each key handler sets stateName, looks up that key's
 * src with getSrc and hands it to sendIn. In "normal" mode sendIn posts the command through
 * sendCMD; in "scene" mode it returns the key to the calling screen instead. intflagtxz and
 * tempData together allow one request in flight plus one waiting command.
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

/**
 * 红外DVD控制界面
 *
 */
public class ControlInDVD extends Activity {

    private Vibrator vibrator;
    /**
     * Only "normal" (send the command) and "scene" (return the chosen key) change what sendIn
     * does; any other value makes a key press do nothing once its src is found.
     */
    private String flag;
    private TextView tv_titlename;
    private String deviceId;
    private String rfdeviceid;
    private String MasterIdAtPresent;
    private String token;
    private String deviceName;
    private String userAuthority;
    private String onenetMasterIdAtPresent;
    private String masterId;
    private String type;
    TextView tv_sure_scene_message;
    Button bt_sure_scene;
    private RFDeviceDao rfDeviceDao;
    private DeviceDao deviceDao;
    private List<RFDevice> rfDevices;
    private List<Device> devices;
    private String devid;
    private String airCode;
    private JSONObject  resultObj = null;   //赋值给码库的Json格式数据
    /**
     * Stays null when the RF record is missing or its code fails to parse; getSrc then returns ""
     * for every key, so each key only shows the "no such function" toast.
     */
    private JSONObject  rc_commandObj = null;   //赋值给码库的Json格式数据
    private JSONObject  deviceStateObj = null;   //赋值给deviceState的Json格式数据
    /**
     * 1 while a sendCMD request is waiting for its reply, 0 otherwise; sendCMD sets it and both of
     * its callbacks clear it.
     */
    private int intflagtxz = 0;
    private Thread  mThread=null;
    /**
     * Replaced by the code JSON's "zip" value in initdata; optString gives "" when that key is
     * absent, so the default survives only if parsing fails before that step.
     */
    private String zip = "1";
    /**
     * Holds at most one waiting command; each press during a request overwrites it, so only the
     * latest of several quick presses is sent.
     */
    private String tempData="";
    /**
     * Label of the last key pressed, returned as the "on-off" extra in scene mode.
     */
    private String stateName = "             ";
    private String cmd_uuid;
    String tempMasterId;
    /**
     * Used with Vibrator.vibrate(pattern, -1): wait 200 ms, vibrate 100 ms, no repeat.
     */
    long[] pattern = {200,100};
    /**
     * 初始化控件
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        setContentView(R.layout.activity_control_infrared_dvd);
        tv_titlename = (TextView) findViewById(R.id.tv_titlename);
        tv_sure_scene_message = (TextView) findViewById(R.id.tv_sure_scene_message);//场景模式底部消息
        bt_sure_scene= (Button) findViewById(R.id.bt_sure_scene);//获取场景按钮
        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        //接收从前页面传递过来的数据
        Intent intent = getIntent();
        flag = intent.getStringExtra("flag");
        deviceId = intent.getStringExtra("deviceId");
        MasterIdAtPresent = intent.getStringExtra("MasterIdAtPresent");
        type = intent.getStringExtra("deviceType");
        // Read here so tempMasterId below can use it; initdata reads it again.
        masterId = PrefUtils.getString(getApplication(), "is_masterid_atpresent", "");
        rfdeviceid = intent.getStringExtra("rfdeviceid");
        To.log("deviceId:"+deviceId+" rfdeviceid:"+rfdeviceid);
        if (!flag.equals("normal")) {
            if (flag.equals("scene")){
                //显示场景按钮和底部消息
                bt_sure_scene.setVisibility(View.VISIBLE);
                tv_sure_scene_message.setVisibility(View.VISIBLE);
            }
        }

        // For this device type the device's own id is the command target; for every other type the
        // current master id from preferences is used.
        if (type.equals("26311")) {
            tempMasterId=deviceId;
        }else {
            tempMasterId=masterId;
        }
        //数据初始化
        initdata();
    }

    /**
     * 数据初始化
     */
    public void initdata() {
        userAuthority = PrefUtils.getString(getApplicationContext(), "is_user_authority", "2");
        onenetMasterIdAtPresent = PrefUtils.getString(getApplication(), "is_onenetmasterid_atpresent", "");
        masterId = PrefUtils.getString(getApplication(), "is_masterid_atpresent", "");
        token = PrefUtils.getString(getApplication(), "is_user_token", "");
            deviceDao = new DeviceDao(this);
            devices = new ArrayList<Device>();
            // The first record matching the MasterIdAtPresent extra, the type and the deviceId
            // supplies devid for the send_data command; with no match devid stays null.
            devices.addAll(deviceDao.findOfDeviceId(MasterIdAtPresent, type, deviceId));
            if (devices.size() > 0) {
                devid = devices.get(0).getDevid();
                To.log("devid:"+devid);

            }

                 rfDeviceDao = new RFDeviceDao(getApplicationContext());
                 rfDevices = new ArrayList<RFDevice>();
                 // Looked up with the master id from preferences, not the MasterIdAtPresent extra;
                 // the first match supplies the title and the stored code.
                 rfDevices.addAll(rfDeviceDao.findofrfdeviceId(masterId,deviceId,rfdeviceid));
                 if (rfDevices.size() > 0) {
                     deviceName = rfDevices.get(0).getName();
                     tv_titlename.setText(deviceName);
                     airCode = rfDevices.get(0).getCode();
                     try {
                         // The code is JSON like {"zip":"1","rc_command":{"play":{"src":"ABC"}}};
                         // rc_command is read through optString and parsed again, so it works
                         // whether stored as a nested object or as a string.
                         resultObj = new JSONObject(airCode);
                         zip = resultObj.optString("zip");
                         To.log("zip:"+zip);
                         rc_commandObj = new JSONObject(resultObj.optString("rc_command"));

                     } catch (JSONException e) {
                         // On a parse error rc_commandObj stays null, and zip keeps whatever value
                         // it had reached.
                         e.printStackTrace();
                     }

                 }


    }
    /**
     * 确定设置场景模式
     * @param view
     */
    public void sure_sceneOnClick(View view) {
        String src = "";
        Intent intent2 = new Intent();
        intent2.putExtra("deviceId", deviceId);
        intent2.putExtra("rfdeviceId", rfdeviceid);
        To.log("rfdeviceid:"+rfdeviceid);
        intent2.putExtra("deviceName", deviceName);
        intent2.putExtra("src",src);
        // Needs at least one RF record from initdata, since get(0) is read without a size check.
        intent2.putExtra("deviceIcon", rfDevices.get(0).getIcon());
        To.log("deviceName:"+deviceName+" src:"+src+" deviceIcon:"+rfDevices.get(0).getIcon());
        finish();

    }
    /**
     * 统一处理函数
     */
    public void sendIn(String zip, String src) {

        // An empty src means the key has no code in this device's code table: only a toast is
        // shown, nothing is vibrated, sent or returned.
        if (src.length()==0) {
            To.tos(getApplicationContext(), "本设备无该功能！");

        }else {
            if (flag.equals("normal")) {
                vibrator.vibrate(pattern, -1);
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("cmd", "send_data");
                            jsonObject.put("type", To.strNumToIntNum(type));
                            jsonObject.put("devid", To.strNumToIntNum(devid));
                            // The value is "0", then zip, then src, then a newline; with zip "1"
                            // and src "ABC" it is "01ABC\n".
                            jsonObject.put("value", "0"+zip+src+"\n");
                            jsonObject.put("ch", 1);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        final String data = jsonObject.toString();

                            // When no request is pending the command goes out now; otherwise it is
                            // parked in tempData, replacing any command parked earlier.
                            if (intflagtxz == 0){
                                To.log("发送给主机的DEVID:10 测试用");
                                sendCMD(tempMasterId,data,token,To.strNumToIntNum(type));
                            }else {
                                tempData=data;
                            }

            } else if (flag.equals("scene")) {
                // Scene mode sends nothing; the key's src and label go back to the caller with
                // result code 1001 and a fixed rfdeviceType.
                Intent intent2 = new Intent();
                intent2.putExtra("deviceId", deviceId);
                intent2.putExtra("rfdeviceId", rfdeviceid);
                intent2.putExtra("deviceName", deviceName);
                intent2.putExtra("on-off", stateName);
                intent2.putExtra("src", src);
                // The icon extra is added only if a device record was found in initdata.
                if (devices.size() > 0) {
                    intent2.putExtra("deviceIcon", devices.get(0).getDeviceIconType());
                }
                intent2.putExtra("rfdeviceType", "12511");
                setResult(1001, intent2);
                finish();

            }
        }


    }



    /**
     * 以红外方式发送命令
     * @param masterid
     * @param cmd
     * @param token
     * @param device_type
     */

    public  void sendCMD(String masterid,String  cmd,final String token,int device_type ) {
        // Set before the request starts, so presses made before the reply are buffered instead of
        // sent in parallel.
        intflagtxz = 1;
        HttpUtils httpUtils = new HttpUtils();

        RequestParams params = new RequestParams("UTF-8");// 设置编码
        params.addHeader("token", token);
        params.setContentType("application/x-www-form-urlencoded");
        try {
            // The form body is built by hand: only cmd is URL-encoded, while masterid and
            // device_type are inserted as they are.
            StringEntity entity = new StringEntity("master_id=" + masterid + "&cmd=" + URLEncoder.encode(cmd, "utf8") + "&device_type=" + device_type, "UTF-8");
            params.setBodyEntity(entity);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        httpUtils.send(HttpRequest.HttpMethod.POST, GlobalConstants.URL_zigbeeCMDs,
                params, new RequestCallBack<String>() {

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        String result = responseInfo.result;
                        To.log("result时间:" + result+"结束");
                        // Cleared before parsing, so the chained sendCMD below can set it again
                        // for the waiting command.
                        intflagtxz = 0;
                        try {
                            JSONObject codeObj = new JSONObject(result);
                            String code = codeObj.optString("code");
                            String msg = codeObj.optString("msg");
                            // The reply's code is compared as text, so both a numeric 200 and a
                            // string "200" in the JSON match.
                            if (code.equals("200")) {
                                To.tos(getApplicationContext(), "发送命令成功" + msg);
                                // The waiting command is sent only after a reply with code 200.
                                // After a failure or an error code it is dropped.
                                if (!tempData.equals("")) {
                                    // sendCMD only starts the request, so clearing tempData right
                                    // after it still happens before that request's reply can read
                                    // it.
                                    sendCMD(tempMasterId,tempData,token,To.strNumToIntNum(type));
                                    tempData="";
                                }

                            } else {

                               To.tos(getApplicationContext(), "控制失败!" + msg);
                               tempData="";

                            }
                        } catch (JSONException e) {
                            // If the reply is not JSON, the flag is already 0 but any waiting
                            // command stays in tempData until a later reply with code 200 sends it
                            // or another reply drops it.
                            e.printStackTrace();
                        }


                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        // A network failure drops the waiting command as well, so nothing queued
                        // during that request is sent.
                        To.tos(getApplicationContext(), "控制命令网络失败！");
                        intflagtxz = 0;
                        tempData="";
                    }
                });
    }



    /**
     * 回传Intent
     * @param requestCode
     * @param resultCode
     * @param data
     */

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 1000 is the number pad opened by numberOnClick; its result is passed on to this
        // screen's caller with this screen's rfdeviceid and the fixed rfdeviceType, and the screen
        // closes.
        if (requestCode == 1000 && resultCode == 1001) {
            Intent intent3 = new Intent();
            intent3.putExtra("deviceId", data.getStringExtra("deviceId"));
            intent3.putExtra("rfdeviceId", rfdeviceid);
            intent3.putExtra("rfdeviceType", "12511");
            intent3.putExtra("deviceName", data.getStringExtra("deviceName"));
            intent3.putExtra("on-off", data.getStringExtra("on-off"));
            intent3.putExtra("src", data.getStringExtra("src"));
            intent3.putExtra("deviceIcon", data.getStringExtra("deviceIcon"));
            setResult(1001, intent3);
            finish();
        }
    }

    //获取src
    public String getSrc(JSONObject resultObj, String name) {
        String src = "";
        try {

            // A null resultObj, or a key with no entry, makes the constructor receive "", which
            // throws JSONException; src then stays "" and sendIn shows the "no such function"
            // toast.
            JSONObject jSONObject = new JSONObject(resultObj == null ? "" : resultObj.optString(name));
            src = jSONObject.optString("src");


        } catch (JSONException e) {
            e.printStackTrace();
        }
        To.log("src:"+src);
        return src;
    }

    /**
     * 点击事件
     * 开关
     */
    public void powerOnClick(View view) {
        // Every key handler below except the number key follows this pattern: set the label, look
        // up the key's entry in rc_commandObj by its JSON key name, then call sendIn with the
        // current zip.
        stateName = "开关           ";
        String src = getSrc(rc_commandObj, "power");
        sendIn(zip, src);

    }
    //静音
    public void muteOnClick(View view) {
        stateName = "静音           ";
        String src = getSrc(rc_commandObj, "mute");
        sendIn(zip, src);
    }
    //音量＋
    public void volupOnClick(View view) {
        stateName = "音量+          ";
        String src = getSrc(rc_commandObj, "vol+");
        sendIn(zip, src);

    }

    //音量－
    public void voldownOnClick(View view) {
        stateName = "音量-          ";
        String src = getSrc(rc_commandObj, "vol-");
        sendIn(zip, src);
    }
    //上页
    public void previousOnClick(View view) {
        stateName = "上页           ";
        String src = getSrc(rc_commandObj, "previous");
        sendIn(zip, src);

    }

    //下页
    public void nextOnClick(View view) {
        stateName = "下页           ";
        String src = getSrc(rc_commandObj, "next");
        sendIn(zip, src);
    }
    //快退
    public void rewOnClick(View view) {
        stateName = "快退           ";
        String src = getSrc(rc_commandObj, "rew");
        sendIn(zip, src);

    }

    //快进
    public void ffOnClick(View view) {
        stateName = "快进           ";
        String src = getSrc(rc_commandObj, "ff");
        sendIn(zip, src);
    }
    //停止
    public void stopOnClick(View view) {
        stateName = "停止           ";
        String src = getSrc(rc_commandObj, "stop");
        sendIn(zip, src);

    }

    //播放
    public void playOnClick(View view) {
        stateName = "播放           ";
        String src = getSrc(rc_commandObj, "play");
        sendIn(zip, src);
    }

    //暂停
    public void pauseOnClick(View view) {
        stateName = "暂停           ";
        String src = getSrc(rc_commandObj, "pause");
        sendIn(zip, src);

    }

    //方向上
    public void upOnClick(View view) {
        // The arrow-key labels contain a space between the two words, so their padding differs
        // from the other labels.
        stateName = "方向键 上        ";
        String src = getSrc(rc_commandObj, "up");
        sendIn(zip, src);
    }

    //方向下
    public void downOnClick(View view) {
        stateName = "方向键 下        ";
        String src = getSrc(rc_commandObj, "down");
        sendIn(zip, src);

    }

    //方向左
    public void leftOnClick(View view) {
        stateName = "方向键 左        ";
        String src = getSrc(rc_commandObj, "left");
        sendIn(zip, src);
    }

    //方向右
    public void rightOnClick(View view) {
        stateName = "方向键 右        ";
        String src = getSrc(rc_commandObj, "right");
        sendIn(zip, src);

    }

    //确定
    public void okOnClick(View view) {
        stateName = "确定           ";
        String src = getSrc(rc_commandObj, "ok");
        sendIn(zip, src);

    }
    //数字
    public void numberOnClick(View view) {
        // Opens the number pad with the same mode and ids; its result comes back through
        // onActivityResult with request code 1000.
        Intent intent2 = new Intent();
        intent2.setClass(this, ControlInTVnumber.class);
        intent2.putExtra("flag", flag);
        intent2.putExtra("deviceId", deviceId);
        intent2.putExtra("rfdeviceid", rfdeviceid);
        intent2.putExtra("devid", devid);
        intent2.putExtra("MasterIdAtPresent", MasterIdAtPresent);
        startActivityForResult(intent2, 1000);

    }
    //信号
    public void signalOnClick(View view) {
        // The "signal" entry of the code table is labelled as the input-source key.
        stateName = "输入源          ";
        String src = getSrc(rc_commandObj, "signal");
        sendIn(zip, src);

    }
    //菜单
    public void menuOnClick(View view) {
        stateName = "菜单           ";
        String src = getSrc(rc_commandObj, "menu");
        sendIn(zip, src);

    }


    /**
     * 返回到上一页
     */
    public void back(View view) {
        // Closes without setting a result, so in scene mode the caller receives no key.
        finish();
    }







    /**
     * Sleeps for three seconds on whichever thread runs it and does nothing else; an interrupt
     * only prints the stack trace.
     */
    private Runnable mRunnable=new Runnable() {
        @Override
        public void run() {
            try {
                Thread.sleep(3000);

            } catch (InterruptedException e) {
                e.printStackTrace();
            }

        }
    };


}
