/*
 * Runs repeated control requests against one device and shows how many replies arrived, how many
 * failed, and a timestamped failure log. onCreate loads the device's devid and last known state
 * from the local database. The start button then picks a loop by device type: a background thread
 * that toggles every few seconds, a self-rescheduling HTTP chain through the master, or, for type
 * 25911, a chain that creates, configures, lists and deletes lock users. The loops share
 * flagOutlet as the current target state and onflag as the keep-running switch, and most callbacks
 * schedule the next request with a delayed Handler post. A broadcast receiver refreshes flagOutlet
 * from the database when a state update arrives, and the command-status helpers append their
 * progress to an hourly text file.
 */
package com.example.homeiot.outlet;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.chinamobile.iot.onenet.db.dao.DeviceDao;
import com.chinamobile.iot.onenet.db.dao.DeviceKeyDao;
import com.chinamobile.iot.onenet.db.domain.Device;
import com.chinamobile.iot.onenet.db.domain.DeviceKey;
import com.example.homeiot.R;
import com.example.homeiot.global.GlobalConstants;
import com.example.homeiot.utils.PrefUtils;
import com.example.homeiot.utils.To;
import com.example.homeiot.utils.getTime;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.entity.StringEntity;
import org.apache.http.protocol.HTTP;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *  测试插座
 */
public class testOutletActivity extends Activity {
    private String titleName;//设备名称
    private String deviceName;
    /**
     * Shared by the background loop, the HTTP callbacks and the broadcast receiver. control and
     * controlChuanglian flip it before sending and sentZigbeeCMDsHttp flips it back on failure,
     * while sentZigbeeCMDsHttp2 and sendCMD flip it only after a reply is accepted.
     */
    private int flagOutlet = 0;//设备状态；0-关 1-开
    private PopupWindow mPopupWindow;
    private PopupWindow menuWindow;
    private View popupView;
    private boolean menu_display = false;
    /**
     * Runs mRunnable for types 26211 and 20831 and ends by itself once onflag is false at the end
     * of an iteration.
     */
    private Thread mThread = null;
    private Thread mThreadwifi2 = null;

    private String flag; //标记，区分从哪儿跳转过来
    private double electric = 0;
    private double power = 0;
    private double total_electric = 0;

    private DeviceDao deviceDao;
    private List<Device> devices;//保存设备信息的集合
    private DeviceKeyDao deviceKeyDao;//设备当前状态信息
    private List<DeviceKey> deviceKeys;//保存设备信息的集合

    /**
     * Read from the preference is_masterid_atpresent; used as the owner in both database queries
     * and as master_id in every sentZigbeeCMDsHttp2 request.
     */
    private String masterId;

    /**
     * Seconds between repeated commands, parsed from et_time at each start. Thread.sleep and
     * postDelayed use time * 1000, so 5 gives a 5000 ms gap and 0 gives none.
     */
    private int time = 1;
    /**
     * Keep-running switch for the loops, set on start and cleared by stop, back and onStop.
     * Callbacks test it before rescheduling, so clearing it ends a loop only after the request
     * already in flight has returned.
     */
    private boolean onflag = false;
    /**
     * Device id from the launching intent; parsed to an int for the lock endpoints and sent as
     * master_id by sentZigbeeCMDsHttp.
     */
    private String deviceId;
    /**
     * Shown in tv_pwd at start, used as the target id for sendCMD, and embedded in the log file
     * name built by backFile.
     */
    private String onenetMasterIdAtPresent;
    private String token;
    private boolean onenetflag = false;
    private String outName;
    /**
     * 测试相关
     */
    private TextView tv_sum;
    private TextView tv_sum_fail;
    private TextView tv_fail;
    private TextView tv_pwd;
    private EditText et_time;
    private Button bt_on;
    private Button bt_id;
    private Button bt_empty;

    /**
     * Failure log shown in tv_fail. Each entry is a newline, a timestamp, another newline and the
     * message; bt_empty clears it but leaves the counters alone.
     */
    private String failText = "";
    /**
     * Counts HTTP replies received by the send and create-user requests, whatever their result
     * code; it also seeds the lock password and the test user's name.
     */
    private int sum = 0;
    private long sumFail = 0;
    private String cmd_uuid;
    /**
     * Sub-device id taken from the first matching Device row; it stays null when the query finds
     * none.
     */
    private String devid;//子设备ID
    private String deviceType;
    private String mac;
    private MsgReceiver msgReceiver;

    String date1;
    String year1;
    String month1;
    String shi1;
    String shi2;
    String fen1;
    String fen2;
    String miao1;
    String miao2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.test_activity);
        tv_sum = findViewById(R.id.tv_sum);
        tv_sum_fail = findViewById(R.id.tv_sum_fail);
        tv_fail = findViewById(R.id.tv_fail);
        tv_pwd = findViewById(R.id.tv_pwd);
        et_time = findViewById(R.id.et_time);
        bt_on = findViewById(R.id.bt_on);
        bt_id = findViewById(R.id.bt_id);
        bt_empty = findViewById(R.id.bt_empty);

        // Built once and reused; several request callbacks call dismiss on it when their reply
        // arrives.
        popupView = this.getLayoutInflater().inflate(R.layout.wait_dialog, null);
        mPopupWindow = new PopupWindow(popupView,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);

        /**
         * 注册数据更新广播接收器
         * */
        msgReceiver = new MsgReceiver();
        // Receives the app's state-update broadcast; onDestroy unregisters it, and the two calls
        // must stay paired so the receiver does not outlive the activity.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.example.communication.RECEIVER");
        registerReceiver(msgReceiver, intentFilter);

        // A missing preference falls back to an empty string, which then goes into headers and
        // request bodies unchanged.
        masterId = PrefUtils.getString(getApplication(), "is_masterid_atpresent", "");
        token = PrefUtils.getString(getApplication(), "is_user_token", "");
        onenetMasterIdAtPresent = PrefUtils.getString(getApplication(), "is_onenetmasterid_atpresent", "");
        tv_pwd.setText(onenetMasterIdAtPresent);
        //初始换数据库
        deviceDao = new DeviceDao(testOutletActivity.this);
        devices = new ArrayList<Device>();
        deviceKeyDao = new DeviceKeyDao(testOutletActivity.this);
        deviceKeys = new ArrayList<DeviceKey>();
        // deviceType must be present in the intent, because equals is called on it here and in
        // both click handlers.
        Intent intent2 = getIntent();
        flag = intent2.getStringExtra("flag");
        deviceId = intent2.getStringExtra("deviceId");
        deviceType = intent2.getStringExtra("deviceType");
        if (deviceType.equals("20831")) {

        }

        //查询devid 获取flagOutlet
        devices.addAll(deviceDao.findOfDeviceId(masterId, deviceType, deviceId));
        if (devices.size() > 0) {
            devid = devices.get(0).getDevid();
            mac = devices.get(0).getMac();
            To.log("mac:" + mac);

            deviceKeys.addAll(deviceKeyDao.find(masterId, deviceId));
            if (deviceKeys.size() > 0) { flagOutlet = To.strNumToIntNum(deviceKeys.get(0).getKeyState()); }
        }
        To.log("flagOutlet:" + flagOutlet);
        titleName = deviceName;

        /**
         * 实现开关
         * */
        bt_on.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While a run is active, type 25911 only relabels the button: its lock cycle ends
                // in delUserHttp, which stops once the label no longer reads 停止. Other types clear
                // onflag directly, and the thread or HTTP chain sees this at its next check.
                if (onflag) {//如果正在运行 停止
                    if (deviceType.equals("25911")) {
                        bt_on.setText("停止中...");
                    } else {
                        onflag = false;
                        bt_on.setText("开始");
                    }
                } else {
                    onflag = true;
                    bt_on.setText("停止");
                    // The interval is read once per start, so editing et_time during a run has no
                    // effect until the next start.
                    time = To.strNumToIntNum(et_time.getText().toString());
                    To.log("time:" + time);
                    // Type 25911 starts the lock-user cycle, 26211 and 20831 start the background
                    // thread, and every other type starts the master-side toggle chain in
                    // sentZigbeeCMDsHttp2.
                    if (deviceType.equals("25911")) {
                        // Only the first create-user request is sent here; each later step is
                        // scheduled by the previous step's callback.
                        creatUserHttp(To.strNumToIntNum(deviceId), "temp", token);
                    } else if (deviceType.equals("26211") || deviceType.equals("20831")) {
                        // The thread loops in mRunnable until onflag is false, issuing one request
                        // per iteration.
                        mThread = new Thread(mRunnable);
                        mThread.start();
                    } else {
                        // The first command carries the current flagOutlet unchanged.
                        // sentZigbeeCMDsHttp2 flips it only after a 200 reply, so the second
                        // command carries the opposite value.
                        sentZigbeeCMDsHttp2(masterId,
                                sendCMDedit(
                                        To.strNumToIntNum(deviceType),
                                        To.strNumToIntNum(devid), flagOutlet, 1),
                                token, deviceType);
                    }
                }
            }
        });

        bt_id.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shares onflag with bt_on, so the create-only loop and the other loops use one
                // switch.
                if (deviceType.equals("25911")) {
                    if (onflag) {//如果正在运行 停止
                        onflag = false;
                        bt_id.setText("门锁id");
                    } else {
                        onflag = true;
                        bt_id.setText("停止");
                        // Starts the create-only loop in creatUserHttp2. Hiding bt_on keeps the
                        // lock cycle from being started beside it, because both would read the
                        // same onflag.
                        creatUserHttp2(To.strNumToIntNum(deviceId), "temp", token);
                        bt_on.setVisibility(View.GONE);
                    }
                } else {
                    To.tos(getApplicationContext(), "只能测试门锁用户");
                }
            }
        });

        // Clears only the log text; sum and sumFail keep their values.
        bt_empty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                failText = "";
                tv_fail.setText(failText);
            }
        });
    }

    /**
     * 线程
     **/
    Handler mHandler = new Handler() {
        // Created during field initialisation on the main thread, so it handles messages on the
        // main looper. Only what == 1 is acted on; getCMDResult sends it after storing
        // cmd_uuidtest2 and sumtest2, because the message itself carries no uuid.
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                getCMDResult2(cmd_uuidtest2, sumtest2);
            }
        }
    };

    /**
     * Runs on mThread and sends one command before checking onflag, then waits time seconds, so
     * with time 3 a stop takes effect within about 3 seconds. Type 20831 goes to control, 25911 to
     * controlLock, and everything else, including 26211, goes to controlChuanglian.
     */
    private Runnable mRunnable = new Runnable() {
        public void run() {
            do {
                if (deviceType.equals("20831")) {
                    control();
                } else if (deviceType.equals("25911")) {
                    controlLock();
                } else {
                    controlChuanglian();
                }
                try {
                    Thread.sleep(time * 1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            } while (onflag);
        }
    };
    /**
     * Blocks its thread for 6000 ms, so it has to run off the main thread; afterwards it sends a
     * message with what = 2 to mHandler.
     */
    private Runnable mRunConfi = new Runnable() {
        public void run() {
            try {
                Thread.sleep(6000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            Message msg = new Message();
            msg.what = 2;
            mHandler.sendMessage(msg);
        }
    };

    /**
     * 失败
     **/
    public void fail(String result) {
        // Counts one failure and appends a timestamped entry to failText. fail2 below appends in
        // the same form without counting, and the status checks use it for informational lines.
        sumFail = sumFail + 1;
        tv_sum_fail.setText(sumFail + "");
        failText = failText + "\n" + getTime.getNowTime("yyyy/MM/dd HH:mm:ss") + "\n" + result;
        tv_fail.setText(failText);
    }

    public void fail2(String result) {
        failText = failText + "\n" + getTime.getNowTime("yyyy/MM/dd HH:mm:ss") + "\n" + result;
        tv_fail.setText(failText);
    }

    /**
     * 计算两个时间差，返回的是的秒s
     *
     * @param data 表示结束时间，开始时间为当前时间
     */
    public static int getTimeInterval(String data) {
        // Returns the target time minus now in whole seconds, truncated toward zero: a target ten
        // seconds ahead gives 10 and one ten seconds past gives -10. The string must match
        // yyyy-MM-dd HH:mm:ss in the default time zone; an unparsable string prints the trace and
        // returns 0.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        int interval = 0;
        try {
            Date currentTime = new Date();//开始时间
            Date beginTime = dateFormat.parse(data);//结束时间
            interval = (int) ((beginTime.getTime() - currentTime.getTime()) / 1000);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return interval;
    }

    /**
     * Flips flagOutlet first and then sends the new value, so each command asks for the opposite
     * of the last state. If the request fails, sentZigbeeCMDsHttp flips it back, and the next
     * iteration retries the same target.
     */
    public void control() {
        if (flagOutlet == 1) {
            flagOutlet = 0;
            sentZigbeeCMDsHttp(deviceId, sendCMDedit(
                    To.strNumToIntNum(deviceType),
                    To.strNumToIntNum(devid), flagOutlet, 1),
                    token, deviceType);
        } else {
            flagOutlet = 1;
            sentZigbeeCMDsHttp(deviceId, sendCMDedit(
                    To.strNumToIntNum(deviceType),
                    To.strNumToIntNum(devid), flagOutlet, 1),
                    token, deviceType);
        }
    }

    /**
     * 窗帘
     **/
    public void controlChuanglian() {
        // Uses the five-argument sendCMDedit, which takes devid first and type second, always with
        // status 1, so level is always included. Going from 1 to 0 sends level 0, going to 1 sends
        // level 1000, and value stays 1 in both cases.
        if (flagOutlet == 1) {
            flagOutlet = 0;
            sentZigbeeCMDsHttp(
                    deviceId,
                    sendCMDedit(To.strNumToIntNum(devid), To.strNumToIntNum(deviceType), 1, 1, 0),
                    token, deviceType);
        } else {
            flagOutlet = 1;
            sentZigbeeCMDsHttp(
                    deviceId,
                    sendCMDedit(To.strNumToIntNum(devid), To.strNumToIntNum(deviceType), 1, 1, 1000),
                    token, deviceType);
        }
    }

    public void controlLock() {
        // Alternates between requesting a guest password with flag 1, whose id getTempPwdHttp
        // stores in guestPwdId, and cancelling that stored id. A cancel before any successful
        // request sends the field's initial value of 0.
        if (flagOutlet == 1) {//如果之前是开，点击则关
            flagOutlet = 0;
            cancelTempPwdHttp(guestPwdId);
        } else {
            flagOutlet = 1;
            getTempPwdHttp(deviceId, 1);
        }

    }

    /**
     * 创建用户
     * */

    public void creatUserHttp2(final int deviceid, final String type, final String token) {
        // 设置编码UTF-8,构造请求Body
        HttpUtils utils = new HttpUtils();
        // Creates one lock user per call and, while onflag holds, calls itself again: time seconds
        // after a 200 reply, and 3 seconds after an error reply or a network failure. The new
        // user's id replaces lockUserId.
        RequestParams params = new RequestParams(HTTP.UTF_8);
        params.addHeader("token", token);
        params.setContentType("application/x-www-form-urlencoded");
        try {
            // The body is form-encoded by hand; for device 12 and type temp it reads
            // device_id=12&type=temp.
            params.setBodyEntity(new StringEntity( "device_id=" + deviceid + "&type=" + type, HTTP.UTF_8));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        utils.send(HttpRequest.HttpMethod.POST, GlobalConstants.URL_lock_create_user, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String result = responseInfo.result;
                To.log("创建用户:" + result);
                // sum counts replies rather than successes, so error replies raise it too.
                sum = sum + 1;
                tv_sum.setText(sum + "");
                JSONObject codeObj;
                try {
                    codeObj = new JSONObject(result);
                    String code = codeObj.optString("code");
                    String msg = codeObj.optString("msg");
                    if (code.equals("200")) {// 创建成功
                        String data = codeObj.optString("data");
                        // Expects data to be an object holding a user object with an integer id. A
                        // missing id makes getInt throw; the exception is only printed, nothing is
                        // rescheduled, and the loop stops.
                        JSONObject dataObj = new JSONObject(data);
                        String user = dataObj.optString("user");
                        JSONObject userObj = new JSONObject(user);
                        lockUserId = userObj.getInt("id");
                        if(onflag){//循环
                            // The repeat parses the deviceId field again instead of reusing the
                            // deviceid argument; the token is the captured parameter.
                            new Handler().postDelayed(new Runnable() {
                                public void run() {
                                    creatUserHttp2(To.strNumToIntNum(deviceId), "temp", token);
                                }
                            }, time * 1000);
                        }

                    } else {//失败
                        To.tos(getApplicationContext(), "创建用户失败" + msg);
                        fail("创建用户失败" + result);
                        if (onflag)//停止或离开后不再重试
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                creatUserHttp2(To.strNumToIntNum(deviceId), "temp", token);
                            }
                        }, 3000);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                To.tos(getApplicationContext(), "创建用户网络失败");
                fail("创建用户网络失败");
                if (onflag)
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        creatUserHttp2(To.strNumToIntNum(deviceId), "temp", token);
                    }
                }, 3000);
            }
        });
    }

    /**
     * 创建用户
     * */

    public void creatUserHttp(final int deviceid, final String type, final String token) {
        // 设置编码UTF-8,构造请求Body
        HttpUtils utils = new HttpUtils();
        // First step of the lock test cycle: create a user, add a digit password, save the user,
        // list users, delete the match, and start again while bt_on reads 停止. Unlike
        // creatUserHttp2, a network failure here records the failure and schedules nothing, which
        // ends the cycle.
        RequestParams params = new RequestParams(HTTP.UTF_8);
        params.addHeader("token", token);
        params.setContentType("application/x-www-form-urlencoded");
        try {
            params.setBodyEntity(new StringEntity( "device_id=" + deviceid + "&type=" + type, HTTP.UTF_8));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        utils.send(HttpRequest.HttpMethod.POST, GlobalConstants.URL_lock_create_user, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String result = responseInfo.result;
                To.log("创建用户:" + result);
                sum = sum + 1;
                tv_sum.setText(sum + "");
                JSONObject codeObj;
                try {
                    codeObj = new JSONObject(result);
                    String code = codeObj.optString("code");
                    String msg = codeObj.optString("msg");
                    if (code.equals("200")) {// 创建成功
                        String data = codeObj.optString("data");
                        JSONObject dataObj = new JSONObject(data);
                        String user = dataObj.optString("user");
                        JSONObject userObj = new JSONObject(user);
                        lockUserId = userObj.getInt("id");
                        if (true) {
                            // The password is 200000 plus the reply count, so when sum is 3 it is
                            // 200003; password slot 1 and type digit are fixed.
                            int pwd = 200000 + sum;
                            enterDigitLearnHttp(To.strNumToIntNum(deviceId), lockUserId, token, 1, "digit",
                                    pwd);
                        }
                    } else {//失败
                        To.tos(getApplicationContext(), "创建用户失败" + msg);
                        fail("创建用户失败" + result);
                        // Only error replies retry here, after 3 seconds and only while onflag
                        // holds.
                        if (onflag)
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                creatUserHttp(To.strNumToIntNum(deviceId), "temp", token);
                            }
                        }, 3000);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                To.tos(getApplicationContext(), "创建用户网络失败");
                fail("创建用户网络失败");
            }
        });
    }

    /**
     * 设置密码
     **/
    public void enterDigitLearnHttp(final int deviceid, final int user_id, final String token, final int pwd_id,
                                    final String pwd_type, final int password_value) {
        // 设置编码UTF-8,构造请求Body
        HttpUtils utils = new HttpUtils();
        // Adds a password for the lock user. For device 12, user 7 and password 200003 the body
        // reads device_id=12&g_userid=7&password_id=1&type=digit&password_value=200003.
        RequestParams params = new RequestParams(HTTP.UTF_8);
        params.addHeader("token", token);
        params.setContentType("application/x-www-form-urlencoded");
        try {
            params.setBodyEntity(new StringEntity(
                    "device_id=" + deviceid + "&g_userid=" + user_id + "&password_id=" + pwd_id + "&type=" + pwd_type
                            + "&password_value=" + password_value,
                    HTTP.UTF_8));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        utils.send(HttpRequest.HttpMethod.POST, GlobalConstants.URL_lock_add_password, params,
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        String result = responseInfo.result;
                        To.log("门锁设置密码:" + result);
                        // Dismisses the wait popup whatever the reply code.
                        mPopupWindow.dismiss();
                        JSONObject codeObj;
                        try {
                            codeObj = new JSONObject(result);
                            String code = codeObj.optString("code");
                            String msg = codeObj.optString("msg");
                            if (code.equals("200")) {//设置密码成功
                                // Shows 200000 + sum computed again, so it equals the sent
                                // password_value only if sum has not changed since creatUserHttp
                                // built it.
                                tv_pwd.setText((200000 + sum) + "");
                                // After time seconds the cycle saves the user, sending name 测试用户
                                // plus sum, type 3, and a one-entry JSON array with id 1, a fixed
                                // digit password and type digit as the password field.
                                new Handler().postDelayed(new Runnable() {
                                    public void run() {
                                        JSONArray arrayObject = new JSONArray();
                                        JSONObject jsonObject = new JSONObject();
                                        try {
                                            jsonObject.put("id", 1);
                                            jsonObject.put("password", 969594);
                                            jsonObject.put("type", "digit");
                                            arrayObject.put(jsonObject);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        addTUserListHttp(To.strNumToIntNum(deviceId), "测试用户" + sum,
                                                lockUserId, 1, 1, 3, arrayObject.toString(), "");
                                    }
                                }, time * 1000);
                            } else {//失败
                                To.tos(getApplicationContext(), "设置密码失败" + msg);
                                fail("设置密码失败" + result);
                                // An error reply still moves on to addTUserListHttp after 3
                                // seconds with the same payload, so the cycle continues.
                                new Handler().postDelayed(new Runnable() {
                                    public void run() {
                                        JSONArray arrayObject = new JSONArray();
                                        JSONObject jsonObject = new JSONObject();
                                        try {
                                            jsonObject.put("id", 1);
                                            jsonObject.put("password", 969594);
                                            jsonObject.put("type", "digit");
                                            arrayObject.put(jsonObject);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        addTUserListHttp(To.strNumToIntNum(deviceId), "测试用户" + sum,
                                                lockUserId, 1, 1, 3, arrayObject.toString(), "");
                                    }
                                }, 3000);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        // A network failure is recorded and nothing is scheduled, so the cycle
                        // stops at this step.
                        To.tos(getApplicationContext(), "设置密码网络失败");
                        fail("设置密码网络失败");
                    }
                });
    }

    /**
     * Id of the most recently created lock user, set by both create methods from data.user.id and
     * compared with g_userid in getUserListHttp.
     */
    private int lockUserId; //保存门锁用户id

    public void addTUserListHttp(final int deviceid, final String name, final int lockUserId, final int is_push,
                                 final int is_message, final int type, final String password, String valid_data) {
        // The logged line leaves the password value out; the body below includes it.
        To.log("device_id=" + deviceid + "&name=" + name + "&g_userid=" + lockUserId + "&is_push=" + is_push
                + "&is_message=" + is_message + "&type=" + type + "&password=" + "&valid_date=" + valid_data
                + "&users=" + "&finger_users=");
        // 设置编码UTF-8,构造请求Body
        HttpUtils utils = new HttpUtils();
        RequestParams params = new RequestParams(HTTP.UTF_8);
        params.addHeader("token", token);
        params.setContentType("application/x-www-form-urlencoded");
        try {
            // users and finger_users are sent empty, and valid_date carries valid_data, which
            // enterDigitLearnHttp passes as an empty string.
            params.setBodyEntity(new StringEntity(
                    "device_id=" + deviceid + "&name=" + name + "&g_userid=" + lockUserId + "&is_push=" + is_push
                            + "&is_message=" + is_message + "&type=" + type + "&password=" + password + "&valid_date="
                            + valid_data + "&users=" + "&finger_users=",
                    HTTP.UTF_8));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        utils.send(HttpRequest.HttpMethod.POST, GlobalConstants.URL_lock_add_user, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String result = responseInfo.result;
                To.log("保存门锁用户:" + result);
                mPopupWindow.dismiss();
                JSONObject codeObj;
                try {
                    codeObj = new JSONObject(result);
                    String code = codeObj.optString("code");
                    String msg = codeObj.optString("msg");

                    // On 200 the user list is fetched 500 ms later so the new entry can be found
                    // and deleted. On an error reply the cycle restarts at creatUserHttp after 3
                    // seconds, with no onflag check.
                    if (code.equals("200")) {//保存用户成功
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                getUserListHttp(deviceid, token);
                            }
                        }, 500);
                    } else {//失败
                        To.tos(getApplicationContext(), "保存门锁用户失败" + msg);
                        fail("保存门锁用户失败" + result);
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                creatUserHttp(To.strNumToIntNum(deviceId), "temp", token);
                            }
                        }, 3000);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                To.tos(getApplicationContext(), "添加门锁用户网络失败");
                fail("保存门锁用户网络失败");
            }
        });
    }

    /**
     * List-entry id of the test user, or -1 when unknown. getUserListHttp sets it and a successful
     * delete resets it; its value decides between deleting and creating again.
     */
    private int lockId = -1;

    public void getUserListHttp(final int deviceid, final String token) {
        // 设置编码UTF-8,构造请求Body
        HttpUtils utils = new HttpUtils();
        RequestParams params = new RequestParams(HTTP.UTF_8);
        params.addHeader("token", token);
        params.setContentType("application/x-www-form-urlencoded");
        try {
            // type=2 is fixed in this request body.
            params.setBodyEntity(new StringEntity("device_id=" + deviceid + "&type=2", HTTP.UTF_8));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        utils.send(HttpRequest.HttpMethod.POST, GlobalConstants.URL_lock_get_user_list, params,
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        String result = responseInfo.result;
                        To.log("门锁用户列表:" + result);
                        JSONObject codeObj;
                        try {
                            codeObj = new JSONObject(result);
                            String code = codeObj.optString("code");
                            String msg = codeObj.optString("msg");

                            if (code.equals("200")) {//获取成功
                                String data = codeObj.optString("data");
                                // data must be an array here; otherwise getJSONArray throws, the
                                // exception is only printed, and the cycle ends.
                                JSONArray jsonarray = codeObj.getJSONArray("data");
                                int jsonarrayLength = jsonarray.length();
                                for (int i = 0; i < jsonarrayLength; i++) {
                                    JSONObject userObj = jsonarray.getJSONObject(i);
                                    // Only entries with a type key are examined. Among them, the
                                    // last entry whose g_userid equals lockUserId sets lockId.
                                    if (userObj.has("type")) {
                                        final String user_id = userObj.optString("m_userid");
                                        final String type = userObj.optString("type");
                                        final String is_master_user = userObj.optString("is_master_user");
                                        final String enable = userObj.optString("enable");
                                        final int g_userid = userObj.optInt("g_userid");
                                        final String id = userObj.optString("id");
                                        final String userName = userObj.optString("name");
                                        final String valid_date = userObj.optString("valid_date");
                                        final String is_message = userObj.optString("is_message");
                                        final String is_push = userObj.optString("is_push");
                                        // optInt returns 0 when g_userid is missing, so such an
                                        // entry matches only when lockUserId is 0.
                                        if (lockUserId == g_userid) {
                                            lockId = To.strNumToIntNum(id);
                                        }
                                    }
                                }
                                // With no match the cycle restarts at creatUserHttp at once; with
                                // a match, that list id is deleted.
                                if (lockId == -1) {//未查询到门锁id 重新创建
                                    fail("未查询到门锁id 重新开始创建门锁id...");
                                    creatUserHttp(To.strNumToIntNum(deviceId), "temp", token);
                                } else {//查询到 删除门锁
                                    delUserHttp(To.strNumToIntNum(deviceId), lockId, token);
                                }
                            } else {//获取失败
                                To.tos(getApplicationContext(), "获取门锁用户失败" + msg);
                                fail("获取门锁用户失败 " + result);
                                // Error replies repeat the listing after 3 seconds whether or not
                                // onflag is set.
                                new Handler().postDelayed(new Runnable() {
                                    public void run() {
                                        getUserListHttp(deviceid, token);
                                    }
                                }, 3000);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        To.tos(getApplicationContext(), "获取门锁用户网络失败");
                        fail("获取门锁用户网络失败");
                    }
                });
    }

    /**
     * 删除门锁用户
     * */

    public void delUserHttp(final int deviceid, final int userid, final String token) {
        To.log("删除门锁用户 userid:" + userid);
        HttpUtils utils = new HttpUtils();
        RequestParams params = new RequestParams(HTTP.UTF_8);
        params.addHeader("token", token);
        params.setContentType("application/x-www-form-urlencoded");
        try {
            // For device 12 and list id 5 the body reads device_id=12&userid=5; userid here is the
            // list-entry id, not lockUserId.
            params.setBodyEntity(new StringEntity("device_id=" + deviceid + "&userid=" + userid, HTTP.UTF_8));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        utils.send(HttpRequest.HttpMethod.POST, GlobalConstants.URL_lock_delete_user2, params,
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        mPopupWindow.dismiss();
                        String result = responseInfo.result;
                        To.log("删除用户:" + result);
                        JSONObject codeObj;
                        try {
                            codeObj = new JSONObject(result);
                            String code = codeObj.optString("code");
                            String msg = codeObj.optString("msg");
                            if (code.equals("200")) {// 删除用户成功
                                // Resetting lockId lets the next listing decide afresh whether the
                                // user exists.
                                lockId = -1;
                                tv_pwd.setText("***");
                                // This label check is what stops the lock cycle. bt_on reads 停止
                                // while running and 停止中... after stop is pressed, and any label
                                // other than 停止 clears onflag and restores 开始.
                                if(bt_on.getText().equals("停止")){
                                    new Handler().postDelayed(new Runnable() {
                                        public void run() {
                                            creatUserHttp(To.strNumToIntNum(deviceId), "temp", token);
                                        }
                                    }, 500);
                                } else {
                                    onflag = false;
                                    bt_on.setText("开始");
                                }

                            } else {//失败
                                To.tos(getApplicationContext(), "删除用户失败" + msg);
                                fail("删除用户失败" + result);
                                // The retry reads the lockId field, which still holds the same id
                                // because only a successful delete resets it.
                                new Handler().postDelayed(new Runnable() {
                                    public void run() {
                                        delUserHttp(To.strNumToIntNum(deviceId), lockId, token);
                                    }
                                }, 3000);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        To.tos(getApplicationContext(), "删除用户网络失败");
                        fail("删除用户网络失败");
                    }
                });
    }

    /**
     * 发送开关控制命令
     **/
    private String sendCMDedit(int type, int devid, int value, int ch) {
        // Builds the edit command; for example type 20831, devid 3, value 1 and ch 1 give an
        // object with cmd edit and those four keys.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("cmd", "edit");
            jsonObject.put("type", type);
            jsonObject.put("devid", devid);
            jsonObject.put("value", value);
            jsonObject.put("ch", ch);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String data = jsonObject.toString();
        To.log("发送给主机的devid:" + devid + " " + data);
        return data;
    }

    /**
     * 发送窗帘控制命令
     **/
    private String sendCMDedit(int devid, int type, int status, int ch, int level) {
        // The parameter order differs from the four-argument overload: devid comes before type.
        // level is added only when status is 1.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("cmd", "edit");
            jsonObject.put("type", type);
            jsonObject.put("devid", devid);
            jsonObject.put("value", status);
            if (status == 1)
                jsonObject.put("level", level);
            jsonObject.put("ch", ch);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String data = jsonObject.toString();
        To.log("发送给主机的devid:" + devid + " " + data);
        return data;
    }

    /**
     * 控制 zigbee 设备
     **/

    public void sentZigbeeCMDsHttp(final String deviceId, final String controlMess1, final String token,
                                   final String type) {
        // Sends one command through the master. The body reads master_id=<deviceId as
        // int>&cmd=<JSON>&device_type=<type>, with the JSON inserted as it is.
        HttpUtils utils = new HttpUtils();
        RequestParams params = new RequestParams(HTTP.UTF_8);
        params.addHeader("token", token);
        params.setContentType("application/x-www-form-urlencoded");
        try {
            params.setBodyEntity(new StringEntity(
                    "master_id=" + To.strNumToIntNum(deviceId) + "&cmd=" + controlMess1 + "&device_type=" + type,
                    HTTP.UTF_8));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        utils.send(HttpRequest.HttpMethod.POST, GlobalConstants.URL_zigbeeCMDs, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String result = responseInfo.result;
                To.tos2(getApplicationContext(), "result:" + result);
                mPopupWindow.dismiss();
                // sum counts every reply, so a reply with a code other than 200 raises both sum
                // and sumFail.
                sum = sum + 1;
                tv_sum.setText(sum + "");
                JSONObject codeObj;
                try {
                    codeObj = new JSONObject(result);
                    String code = codeObj.optString("code");
                    String msg = codeObj.optString("msg");

                    // Any code but 200 reverts flagOutlet, undoing the flip that control or
                    // controlChuanglian made before sending, and logs the reply in the same form
                    // fail uses.
                    if (!code.equals("200")) {//失败，恢复之前的状态
                        sumFail = sumFail + 1;
                        tv_sum_fail.setText(sumFail + "");
                        failText = failText + "\n" + getTime.getNowTime("yyyy/MM/dd HH:mm:ss") + "\n" + result;
                        tv_fail.setText(failText);
                        To.tos(getApplicationContext(), "控制失败:" + msg);
                        if (flagOutlet == 1) {
                            flagOutlet = 0;
                        } else {
                            flagOutlet = 1;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                To.tos(getApplicationContext(), "控制网络失败");
                // Network failures revert the flip the same way but are neither counted nor
                // logged.
                if (flagOutlet == 1) {
                    flagOutlet = 0;
                } else {
                    flagOutlet = 1;
                }
            }
        });
    }

    /**
     * 命令发送接口
     **/
    public void sendCMD(String onenetId, String data, final int sum2) {
        // Logs the start of command number sum2 to the hourly file before sending.
        WriteTxtFile("开始发送第" + sum2 + "条命令    " + getTime.getNowTime("yyyy/MM/dd HH:mm:ss"), backFile());
        HttpUtils utils = new HttpUtils();
        RequestParams params = new RequestParams();
        // 设置报文头
        params.addHeader("api-key", GlobalConstants.sApiKey);
        try {
            params.setBodyEntity(new StringEntity(data));
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        utils.send(HttpRequest.HttpMethod.POST, "https://api.heclouds.com/cmds?device_id=" + onenetId, params,
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        String result = responseInfo.result;

                        To.log("result:" + result);
                        sum = sum + 1;
                        tv_sum.setText(sum + "");
                        // An unparsable body becomes an empty object, so errno reads as an empty
                        // string and the send is treated as failed.
                        JSONObject dataObj = null;
                        try {
                            dataObj = new JSONObject(result);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            dataObj = new JSONObject();
                        }
                        String errno = dataObj.optString("errno");
                        WriteTxtFile("第" + sum2 + "条发送命令结果    " + getTime.getNowTime("yyyy/MM/dd HH:mm:ss") + "\n  返回结果：" + result,
                                backFile());
                        if (errno.equals("0")) {//发送成功
                            To.log("发送成功");
                            String data = dataObj.optString("data");
                            JSONObject data2Obj = null;
                            try {
                                data2Obj = new JSONObject(data);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                data2Obj = new JSONObject();
                            }
                            // cmd_uuid identifies this command for the status checks; an
                            // unparsable data value yields an empty uuid.
                            String cmd_uuid2 = data2Obj.optString("cmd_uuid");
                            To.log("cmd_uuid2:" + cmd_uuid2);
                            // flagOutlet flips only after the platform accepts the command, unlike
                            // control, which flips before sending.
                            if (flagOutlet == 1) {//如果之前是开，点击则关
                                flagOutlet = 0;
                            } else {
                                flagOutlet = 1;
                            }
                            // The status checks run alongside the resend below: getCMDResult waits
                            // 4 seconds, while the next send waits time seconds.
                            getCMDResult(cmd_uuid2, sum2);
                            if (onflag) { //重新发送命令
                                new Handler().postDelayed(new Runnable() {
                                    public void run() {
                                        // Each resend passes sum both in the payload and as sum2,
                                        // so after the fifth reply the body begins with 5 followed
                                        // by the send time.
                                        sendCMD(onenetMasterIdAtPresent,
                                                (sum + "" + " 发送时间：" + getTime.getNowTime("yyyy/MM/dd HH:mm:ss")), sum);
                                    }
                                }, time * 1000);
                            } else {
                                // onflag is already false here, so this branch only restores the
                                // label.
                                onflag = false;
                                bt_on.setText("开始");
                            }
                        } else {//失败
                            fail("控制失败:" + result);
                            To.tos(getApplicationContext(), "控制失败:" + result);
                            if (onflag) {//延时
                                // Rejected sends retry after 3 seconds; network failures below
                                // retry after 5.
                                new Handler().postDelayed(new Runnable() {
                                    public void run() {
                                        sendCMD(onenetMasterIdAtPresent,
                                                (sum + "" + " 发送时间：" + getTime.getNowTime("yyyy/MM/dd HH:mm:ss")), sum);
                                    }
                                }, 3000);
                            } else {
                                onflag = false;
                                bt_on.setText("开始");
                            }
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        To.tos(getApplicationContext(), "发送控制 网络失败！");
                        fail("网络失败 ");
                        if (onflag) {
                            new Handler().postDelayed(new Runnable() {
                                public void run() {
                                    sendCMD(onenetMasterIdAtPresent,
                                            (sum + "" + " 发送时间：" + getTime.getNowTime("yyyy/MM/dd HH:mm:ss")), sum);
                                }
                            }, 5000);
                        } else {
                            onflag = false;
                            bt_on.setText("开始");
                        }
                    }
                });
    }

    private String cmd_uuidtest2;
    private int sumtest2 = 0;

    public void getCMDResult(final String cmd_uuid, final int sum) {
        // The first status query runs 4 seconds after the send was accepted.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                WriteTxtFile("第一次查询第" + sum + "条命令状态    " + getTime.getNowTime("yyyy/MM/dd HH:mm:ss") + "\n UUID：" + cmd_uuid,
                        backFile());
                HttpUtils utils = new HttpUtils();
                RequestParams params = new RequestParams();
                // 设置报文头
                params.addHeader("api-key", GlobalConstants.sApiKey);
                utils.send(HttpRequest.HttpMethod.GET, "https://api.heclouds.com/cmds/" + cmd_uuid + "/resp", params,
                        new RequestCallBack<String>() {
                            @Override
                            public void onSuccess(ResponseInfo<String> responseInfo) {
                                String result = responseInfo.result;
                                To.tos2(getApplicationContext(), "uuid- result:" + result);
                                JSONObject dataObj = null;
                                try {
                                    dataObj = new JSONObject(result);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    dataObj = new JSONObject();
                                }
                                // This reply is checked by code, not errno. Any value other than
                                // 200, including the empty string from an unparsable body,
                                // schedules one more query.
                                String errno = dataObj.optString("code");
                                WriteTxtFile("获取第一次查询第" + sum + "条命令状态结果    " + getTime.getNowTime("yyyy/MM/dd HH:mm:ss")
                                        + "\n UUID：" + cmd_uuid + "\n  结果：" + result, backFile());
                                if (!errno.equals("200")) {//失败，稍后再查询一次

                                    fail2(sum + " 第一次获取错误:" + " " + result);
                                    // After 10 seconds the uuid and sequence number are stored in
                                    // cmd_uuidtest2 and sumtest2, and mHandler passes them to
                                    // getCMDResult2, since the message carries only what = 1.
                                    new Handler().postDelayed(new Runnable() {
                                        public void run() {
                                            cmd_uuidtest2 = cmd_uuid;
                                            sumtest2 = sum;
                                            Message msg = new Message();
                                            msg.what = 1;
                                            mHandler.sendMessage(msg);
                                        }
                                    }, 10000);
                                }
                            }

                            @Override
                            public void onFailure(HttpException error, String msg) {
                                // A network failure is only shown as a toast; no further query
                                // follows.
                                To.tos(getApplicationContext(), "请求结果网络失败！");
                            }
                        });
            }
        }, 4000);
    }

    public void getCMDResult2(final String cmd_uuid, final int sum) {
        // Second and final status query: a 200 is noted with fail2, which does not count, and
        // anything else is counted as a failure with the uuid and the reply.
        WriteTxtFile("第二次查询第" + sum + "条命令状态    " + getTime.getNowTime("yyyy/MM/dd HH:mm:ss") + "\n UUID：" + cmd_uuid, backFile());
        HttpUtils utils = new HttpUtils();
        RequestParams params = new RequestParams();
        // 设置报文头
        params.addHeader("api-key", GlobalConstants.sApiKey);
        utils.send(HttpRequest.HttpMethod.GET, "https://api.heclouds.com/cmds/" + cmd_uuid + "/resp", params,
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        String result = responseInfo.result;
                        To.tos2(getApplicationContext(), "uuid- result:" + result);
                        JSONObject dataObj = null;
                        try {
                            dataObj = new JSONObject(result);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            dataObj = new JSONObject();
                        }
                        String errno = dataObj.optString("code");
                        WriteTxtFile("---获取第二次查询第" + sum + "条命令状态结果    " + getTime.getNowTime("yyyy/MM/dd HH:mm:ss") + "\n UUID："
                                + cmd_uuid + "\n  结果：" + result, backFile());
                        if (errno.equals("200")) {
                            fail2(sum + " ---第二次获取成功:" + " " + result);
                        } else {//失败
                            fail(sum + " 第二次错误:" + "\n" + " " + cmd_uuid + " " + "\n" + result);
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        To.tos(getApplicationContext(), "请求结果网络失败！");
                    }
                });
    }

    public void getCMDResult3(final String cmd_uuid, final int sum) {
        // Works like getCMDResult2 but waits 10 seconds itself before querying, and logs its steps
        // as the third query.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                WriteTxtFile("第三次查询第" + sum + "条命令状态    " + getTime.getNowTime("yyyy/MM/dd HH:mm:ss") + "\n UUID：" + cmd_uuid,
                        backFile());
                HttpUtils utils = new HttpUtils();
                RequestParams params = new RequestParams();
                // 设置报文头
                params.addHeader("api-key", GlobalConstants.sApiKey);
                utils.send(HttpRequest.HttpMethod.GET, "https://api.heclouds.com/cmds/" + cmd_uuid + "/resp", params,
                        new RequestCallBack<String>() {
                            @Override
                            public void onSuccess(ResponseInfo<String> responseInfo) {
                                String result = responseInfo.result;
                                To.tos2(getApplicationContext(), "uuid- result:" + result);
                                JSONObject dataObj = null;
                                try {
                                    dataObj = new JSONObject(result);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    dataObj = new JSONObject();
                                }
                                String errno = dataObj.optString("code");
                                WriteTxtFile("---获取第三次查询第" + sum + "条命令状态结果    " + getTime.getNowTime("yyyy/MM/dd HH:mm:ss")
                                        + "\n UUID：" + cmd_uuid + "\n  结果：" + result, backFile());
                                if (errno.equals("200")) {
                                    fail2(sum + " ---第三次获取成功:" + " " + result);
                                } else {//失败

                                    fail(sum + " 第三次错误:" + "\n" + " " + cmd_uuid + " " + "\n" + result);
                                }
                            }

                            @Override
                            public void onFailure(HttpException error, String msg) {
                                To.tos(getApplicationContext(), "请求结果网络失败！");
                            }
                        });
            }
        }, 10000);
    }

    /**
     * 控制 zigbee 设备
     **/

    public void sentZigbeeCMDsHttp2(final String deviceId, final String controlMess1, final String token,
                                    final String type) {
        // Toggle chain for types other than 25911, 26211 and 20831, run entirely through
        // callbacks. Each 200 reply flips flagOutlet and sends the new value after time seconds;
        // each error reply or network failure resends the unchanged value after 3 seconds, as long
        // as onflag holds.
        HttpUtils utils = new HttpUtils();
        RequestParams params = new RequestParams(HTTP.UTF_8);
        params.addHeader("token", token);
        params.setContentType("application/x-www-form-urlencoded");
        try {
            params.setBodyEntity(new StringEntity(
                    "master_id=" + To.strNumToIntNum(deviceId) + "&cmd=" + controlMess1 + "&device_type=" + type,
                    HTTP.UTF_8));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        utils.send(HttpRequest.HttpMethod.POST, GlobalConstants.URL_zigbeeCMDs, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String result = responseInfo.result;
                To.tos2(getApplicationContext(), "result:" + result);
                mPopupWindow.dismiss();
                sum = sum + 1;
                tv_sum.setText(sum + "");

                JSONObject codeObj;
                try {
                    codeObj = new JSONObject(result);
                    String code = codeObj.optString("code");
                    String msg = codeObj.optString("msg");

                    if (code.equals("200")) {//操作成功
                        // Flipping after success makes the next command ask for the opposite
                        // state: with flagOutlet 0 the first command sends 0, a 200 sets it to 1,
                        // and the next command sends 1.
                        if (flagOutlet == 1) {//如果之前是开，点击则关
                            flagOutlet = 0;
                        } else {
                            flagOutlet = 1;
                        }
                        if (onflag) {
                            new Handler().postDelayed(new Runnable() {
                                public void run() {
                                    sentZigbeeCMDsHttp2(masterId, sendCMDedit(
                                            To.strNumToIntNum(deviceType),
                                            To.strNumToIntNum(devid), flagOutlet, 1),
                                            token, deviceType);
                                }
                            }, time * 1000);
                        } else {
                            // Reached when onflag was cleared while this request was in flight; it
                            // restores the label.
                            onflag = false;
                            bt_on.setText("开始");
                        }
                    } else {//失败
                        fail("控制失败:" + result);
                        To.tos(getApplicationContext(), "控制失败:" + msg);
                        if (onflag) {
                            new Handler().postDelayed(new Runnable() {
                                public void run() {
                                    sentZigbeeCMDsHttp2(masterId, sendCMDedit(
                                            To.strNumToIntNum(deviceType),
                                            To.strNumToIntNum(devid), flagOutlet, 1),
                                            token, deviceType);
                                }
                            }, 3000);
                        } else {
                            onflag = false;
                            bt_on.setText("开始");
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                To.tos(getApplicationContext(), "控制网络失败");
                // Unlike sentZigbeeCMDsHttp, this chain counts network failures through fail.
                fail("网络失败 ");
                if (onflag) {
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            sentZigbeeCMDsHttp2(masterId, sendCMDedit(
                                    To.strNumToIntNum(deviceType),
                                    To.strNumToIntNum(devid), flagOutlet, 1),
                                    token, deviceType);
                        }
                    }, 3000);
                } else {
                    onflag = false;
                    bt_on.setText("开始");
                }
            }
        });
    }

    /**
     * 门锁相关
     * */
    private int guestPwdId; //保存门锁用户设置来客密码id

    /**
     * 获取来客密码
     * */
    public void getTempPwdHttp(String device_id, final int flag) {

        // flag 1 requests a guest password; only then are its id and value kept, with the id
        // stored in guestPwdId for cancelTempPwdHttp.
        To.log("device_id=" + To.strNumToIntNum(device_id) + "&flag=" + flag);
        HttpUtils utils = new HttpUtils();
        RequestParams params = new RequestParams(HTTP.UTF_8);
        params.addHeader("token", token);
        params.setContentType("application/x-www-form-urlencoded");
        try {
            params.setBodyEntity(
                    new StringEntity("device_id=" + To.strNumToIntNum(device_id) + "&flag=" + flag, HTTP.UTF_8));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        utils.send(HttpRequest.HttpMethod.POST, GlobalConstants.URL_lock_get_temp_pwd, params,
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        String result = responseInfo.result;
                        To.log("result:" + result);
                        JSONObject codeObj;
                        try {
                            codeObj = new JSONObject(result);
                            String code = codeObj.optString("code");
                            String msg = codeObj.optString("msg");

                            if (code.equals("200")) {//操作成功
                                // data is expected as a JSON object string. A missing data key
                                // gives an empty string, whose parse throws and is only printed.
                                JSONObject dataObj = new JSONObject(codeObj.optString("data"));
                                if (!dataObj.toString().equals("") && flag == 1) {
                                    guestPwdId = dataObj.optInt("id");
                                    final String pwd = dataObj.optString("pwd");
                                    tv_pwd.setText(pwd);
                                }
                            } else {
                                To.tos(getApplicationContext(), "获取来客密码失败!" + msg);
                                // Error replies and network failures are counted and logged
                                // inline, in the same form fail uses.
                                sumFail = sumFail + 1;
                                tv_sum_fail.setText(sumFail + "");
                                failText = failText + "\n" + getTime.getNowTime("yyyy/MM/dd HH:mm:ss") + "\n" + result;
                                tv_fail.setText(failText);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        To.tos(getApplicationContext(), "获取来客密码网络失败");
                        sumFail = sumFail + 1;
                        tv_sum_fail.setText(sumFail + "");
                        failText = failText + "\n" + getTime.getNowTime("yyyy/MM/dd HH:mm:ss") + "\n" + "获取来客密码网络失败";
                        tv_fail.setText(failText);
                    }
                });
    }

    /**
     * 作废访客密码
     * */
    public void cancelTempPwdHttp(int id) {
        HttpUtils utils = new HttpUtils();
        RequestParams params = new RequestParams(HTTP.UTF_8);
        params.addHeader("token", token);
        params.setContentType("application/x-www-form-urlencoded");
        try {
            // The body is just id=<guestPwdId>, for example id=42; on 200 the shown password is
            // masked.
            params.setBodyEntity(new StringEntity("id=" + id, HTTP.UTF_8));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        utils.send(HttpRequest.HttpMethod.POST, GlobalConstants.URL_lock_cancel_temp_pwd, params,
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        String result = responseInfo.result;
                        To.log("result:" + result);
                        JSONObject codeObj;
                        try {
                            codeObj = new JSONObject(result);
                            String code = codeObj.optString("code");
                            String msg = codeObj.optString("msg");

                            if (code.equals("200")) {//操作成功
                                tv_pwd.setText("******");
                            } else {
                                To.tos(getApplicationContext(), "作废来客密码失败!" + msg);
                                // Error replies refresh the displayed failure count and log the
                                // reply without adding to sumFail.
                                tv_sum_fail.setText(sumFail + "");
                                failText = failText + "\n" + getTime.getNowTime("yyyy/MM/dd HH:mm:ss") + "\n" + result;
                                tv_fail.setText(failText);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        To.tos(getApplicationContext(), "作废来客密码网络失败");
                        sumFail = sumFail + 1;
                        tv_sum_fail.setText(sumFail + "");
                        failText = failText + "\n" + getTime.getNowTime("yyyy/MM/dd HH:mm:ss") + "\n" + "作废来客密码网络失败";
                        tv_fail.setText(failText);
                    }
                });
    }

    public void back(View view) {
        // Clearing onflag before finishing stops the loops that check it; requests already in
        // flight still complete and run their callbacks.
        onflag = false;
        finish();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Once the activity is no longer visible, every loop that checks onflag stops scheduling
        // further requests.
        onflag = false;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    public void refreshUI() {
    }

    /**数据更新广播接收器*/
    public class MsgReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // upType defaults to an empty string, which matches neither suffix below.
            String upType = "";
            if (intent.hasExtra("upType")) { upType = intent.getStringExtra("upType"); }

            // Each broadcast on this action must carry a flag extra, because equals is called on
            // it directly.
            if (intent.getStringExtra("flag").equals("jiguangtuisong-mainfragment-s")) {
                // For a value update, reloads the first key row so that flagOutlet follows the
                // reported state, and the next toggle starts from that state.
                if (upType.endsWith("value")) {//修改状态
                    deviceKeys.clear();
                    deviceKeys.addAll(deviceKeyDao.find(masterId, deviceId));
                    if (deviceKeys.size() > 0) { flagOutlet = To.strNumToIntNum(deviceKeys.get(0).getKeyState()); }
                } else if (upType.endsWith("other")) {

                }
            }
        }
    }

    public String backFile() {
        // One log file per id and hour: id 123 during hour 14 gives log_123_<MM>_<dd>_14.txt, so
        // each hour's entries go to a separate file.
        String name = "/mnt/sdcard/log_" + onenetMasterIdAtPresent + "_" + getTime.getNowTime("MM_dd_HH") + ".txt";
        return name;
    }

    public void WriteTxtFile(String strcontent, String strFilePath) {
        // Each entry ends with CRLF.
        String strContent = strcontent + "\r\n";
        try {
            File file = new File(strFilePath);
            // A missing file is created first and announced with a toast; this needs an existing
            // parent directory and write access to the external path.
            if (!file.exists()) {
                To.tos(getApplicationContext(), "Create the file:" + strFilePath);
                file.createNewFile();
            }
            RandomAccessFile raf = new RandomAccessFile(file, "rw");
            // Seeking to the current length makes the write append rather than overwrite the start
            // of the file.
            raf.seek(file.length());
            // getBytes uses the platform default charset, which is UTF-8 on Android.
            raf.write(strContent.getBytes());
            raf.close();
        } catch (Exception e) {
            // Any error, including missing storage permission, only shows a toast, and the test
            // continues without logging.
            To.tos(getApplicationContext(), "Error on write File.");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with registerReceiver in onCreate; unregistering a receiver that is not registered
        // throws, so the two calls must stay balanced.
        unregisterReceiver(msgReceiver);
    }
}
