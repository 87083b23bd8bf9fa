/*
 * Shows and drives a single-channel dimmer: onCreate loads the device and its stored key row from
 * the local database, then the seek bar and the toggle row each change the in-memory on/off state
 * and level and post an edit command through sentZigbeeCMDsHttp. The request callback either
 * commits those values into the lstate/llevel snapshot or rolls them back to it, so onekeyState1,
 * progressSet and that snapshot form the shared state. onPause writes the current state and level
 * back to the key table, and a broadcast receiver refreshes the level when a report arrives. In
 * scene modes the scene button returns the chosen state to the caller and closes the screen.
 */
package com.example.homeiot.control;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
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
import com.example.homeiot.add_zigbee_device.AddZigbeeDimmerActivity;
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
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 一路调光控制界面
 */
public class ControlZDimmerOnewayActivity extends Activity
{


    String deviceId;
    String areaName;
    String masterId;
    String deviceName;

    private int version = 1;
    TextView tv_titlename;
    String titleName = "标题";
    String roomId = "";
    String deviceType = "";
    String deviceIconType = "";

    private String flag;

    private getTime getTime;

    private List<Device> devices;
    private List<Room> rooms;
    private RoomDao roomDao;
    private DeviceDao deviceDao;

    private Thread mThread = null;

    private Intent intent1 = new Intent("com.example.communication.RECEIVER");
    private MsgReceiver msgReceiver;
    private String token;
    private String userAuthority = "0";
    private String devid;
    private GetDeviceMessageForType getDMFT;


    private PopupWindow mPopupWindow;
    private View popupView;
    private String position;
    LinearLayout ll_scene;

    /**
     * Level as read from the key row or a report, on the same scale as progressSet.
     */
    private int progressState;//当前状态
    private String cmd_uuid;//单个设备命令id
    private String DEVIDnew;//设备相对deviveid
    private List<DeviceKey> deviceKeys;
    private DeviceKeyDao deviceKeyDao;
    LinearLayout ly_twokey1;
    LinearLayout ly_twokey2;
    ImageView iv_twokey1_icon;
    TextView tv_twokey2;

    SeekBar seekBar1;
    /**
     * Levels are kept at ten times the seek bar position, so the default 500 matches position 50.
     * progressNow follows the thumb while dragging and progressSet changes only on release, from a
     * stored or reported level, or on rollback. Both stay 500 when the device has no key row.
     */
    private int progressNow = 500;
    private int progressSet = 500;

    /**
     * Switch state, 0 for off and 1 for on; it is set before each command is sent and restored
     * from lstate if the command fails.
     */
    private int onekeyState1 = 0;
    private int lstate, llevel;
    TextView tv_state;
    LinearLayout ly_threekey1;
    ImageView iv_threekey1_icon;
    ImageView iv_onekey1_icon;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        setContentView(R.layout.activity_control_z_dimming_wayone);

        seekBar1 = (SeekBar) findViewById(R.id.seekBar1);
        ll_scene = (LinearLayout) findViewById(R.id.ll_scene);
        //单按键相关
        ly_twokey1 = (LinearLayout) findViewById(R.id.ly_twokey1);
        ly_twokey2 = (LinearLayout) findViewById(R.id.ly_twokey2);

        ly_threekey1 = (LinearLayout) findViewById(R.id.ly_threekey1);

        tv_twokey2 = (TextView) findViewById(R.id.tv_twokey2);
        iv_twokey1_icon = (ImageView) findViewById(R.id.iv_twokey2_icon);

        tv_state = (TextView) findViewById(R.id.tv_state);

        tv_titlename = (TextView) findViewById(R.id.tv_titlename);

        //popupWindow显示dialog等待代码
        popupView = getLayoutInflater().inflate(R.layout.wait_dialog, null);
        mPopupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);


        roomDao = new RoomDao(this);
        deviceDao = new DeviceDao(this);
        devices = new ArrayList<Device>();

        deviceKeyDao = new DeviceKeyDao(this);
        deviceKeys = new ArrayList<DeviceKey>();


        // These preference values name the gateway, authenticate each request and decide whether
        // settings may be opened; a missing authority defaults to "2".
        masterId = PrefUtils.getString(this.getApplication(), "is_masterid_atpresent", "");
        token = PrefUtils.getString(this.getApplication(), "is_user_token", "");
        userAuthority = PrefUtils.getString(this.getApplication(), "is_user_authority", "2");
        version = PrefUtils.getInt(this.getApplicationContext(), "is_version", version);


        msgReceiver = new MsgReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.example.communication.RECEIVER");
        registerReceiver(msgReceiver, intentFilter);

        getDMFT = new GetDeviceMessageForType();

        Intent intent = this.getIntent();
        // The launching intent must carry a "flag" extra. Only values ending in normal, scene or
        // updateScene load the device, and the two scene values also show the scene button.
        flag = intent.getStringExtra("flag");

        if (flag.endsWith("normal") || flag.endsWith("scene") || flag.endsWith("updateScene"))
        {
            deviceId = intent.getStringExtra("deviceId");//数据库设备id
            deviceType = intent.getStringExtra("deviceType");//硬件设备type

            To.log("deviceId:" + deviceId + " deviceType:" + deviceType);
            devices.addAll(deviceDao.findOfDeviceId(masterId, deviceType, deviceId));//获取在设备列表中相对应设备id的设备

            // Only the first matching device is used; if none matches, devid and the key row are
            // not loaded and the field defaults stay in place.
            if (devices.size() > 0)
            {
                devid = devices.get(0).getDevid();//相对设备id

                //初始化开关状态
                deviceKeys.addAll(deviceKeyDao.find(masterId, deviceId));
                if (deviceKeys.size() > 0)
                {
                    // The local strNumToIntNum gives 0 for a missing or non-numeric key state, so
                    // such a row reads as off.
                    onekeyState1 = strNumToIntNum(deviceKeys.get(0).getKeyState());
                    progressState = To.strNumToIntNum(deviceKeys.get(0).getLevel());

                    progressSet = progressState;
                }

            }
            // Snapshot of the last state and level the gateway accepted. A failed command goes
            // back to them.
            lstate = onekeyState1;
            llevel = progressSet;
            // The listener is attached further down, so this call does not overwrite the on/off
            // text set next; a stored level of 450 places the thumb at 45.
            seekBar1.setProgress(progressState / 10);

            if(onekeyState1==1)
            {
                tv_state.setText("已开启");
            }else{
                tv_state.setText("已关闭");
            }



            deviceName = getDMFT.getDeviceNameForType(deviceType);//设备显示名字
            titleName = deviceName;

            tv_titlename.setText(titleName);
            deviceIconType = deviceType;
        }

        if (flag.endsWith("scene") || flag.endsWith("updateScene"))
        {
            ll_scene.setVisibility(View.VISIBLE);
            if (flag.endsWith("updateScene"))
            {
                // Only an edited scene entry carries a position, which the scene button hands back
                // unchanged.
                position = intent.getStringExtra("position");
            }
        }


        seekBar1.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
        {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
            {
                // This also runs when the failure paths move the bar with setProgress to a new
                // position, so the text then shows the restored percentage instead of the on/off
                // label.
                tv_state.setText(new StringBuilder(String.valueOf(progress)).append("%").toString());
                // Position 37 becomes level 370; nothing is sent until the drag ends.
                progressNow = progress * 10;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar)
            {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar)
            {
                // Releasing the thumb always switches the dimmer on and sends the new level, so
                // dragging while off turns it on at that level.
                progressSet = progressNow;
                onekeyState1 = 1;
                sentZigbeeCMDsHttp(masterId, sendCMDedit(To.strNumToIntNum(deviceType), To.strNumToIntNum(devid), 1, 1, progressSet), token, deviceType);
            }
        });

        ly_twokey2.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Toggling keeps the current level; when turning off, sendCMDedit leaves the level
                // out because onekeyState1 is already 0.
                if (onekeyState1 == 0)
                {
                    onekeyState1 = 1;//1为开
                    sentZigbeeCMDsHttp(masterId, sendCMDedit(To.strNumToIntNum(deviceType), To.strNumToIntNum(devid), onekeyState1, 1, progressSet), token, deviceType);
                } else
                {
                    onekeyState1 = 0;//0为关
                    sentZigbeeCMDsHttp(masterId, sendCMDedit(To.strNumToIntNum(deviceType), To.strNumToIntNum(devid), onekeyState1, 1, progressSet), token, deviceType);
                }
            }
        });
    }


    //场景按钮点击事件
    public void sceneButtonOnClock(View view)
    {

        Intent intent = new Intent();
        // Both branches return the same type, state, deviceId and ch; only an edited scene also
        // returns its position.
        if (flag.endsWith("updateScene"))
        {

            intent.putExtra("position", position);


            if (onekeyState1 == 0)
            {
                intent.putExtra("state", "关");
            } else
            {
                // A level of 450 is returned as "45%"; an off state returns the off text whatever
                // the level.
                intent.putExtra("state", new StringBuilder(String.valueOf(progressSet / 10)).append("%").toString());
            }
            intent.putExtra("deviceId", deviceId);
            intent.putExtra("type", deviceType);
            intent.putExtra("ch", "1");//当前调光不做通道分类
        } else
        {
            intent.putExtra("type", deviceType);
            if (onekeyState1 == 0)
            {
                intent.putExtra("state", "关");
            } else
            {
                intent.putExtra("state", new StringBuilder(String.valueOf(progressSet / 10)).append("%").toString());
            }
            intent.putExtra("deviceId", deviceId);
            intent.putExtra("ch", "1");//当前调光不做通道分类
        }
        // The caller receives these extras under result code 1001.
        setResult(1001, intent);
        finish();
    }

    //字符串转数字
    public int strNumToIntNum(String strNum)
    {
        // Any value Integer.parseInt rejects, including null, yields 0 after the stack trace is
        // printed.
        int inTetNum = 0;
        try
        {
            inTetNum = Integer.parseInt(strNum);
        } catch (NumberFormatException e)
        {
            e.printStackTrace();
        }
        return inTetNum;
    }


    /**
     * Builds the JSON command text for one device. The level comes from the progressSet parameter
     * but is added only when the onekeyState1 field is 1, so callers set the field first; for
     * example state 1, channel 1 and level 500 give cmd edit, value 1, level 500 and ch 1, while
     * state 0 omits level.
     */
    private String sendCMDedit(int deviceType, int devid, int state, int channel, int progressSet)
    {
        JSONObject json = new JSONObject();
        try
        {
            json.put("cmd", "edit");
            json.put("type", deviceType);
            json.put("devid", devid);
            json.put("value", state);
            if (onekeyState1 == 1)
            {
                json.put("level", progressSet);
            }
            json.put("ch", channel);
        } catch (JSONException e)
        {
            e.printStackTrace();
        }
        String cmd = json.toString();
        To.log("发送给主机的devid:" + devid + " " + cmd);
        return cmd;
    }


    /**
     * 发送命令给zigbee设备
     */
    public void sentZigbeeCMDsHttp(final String masterId, final String cmd, final String token, final String device_type)
    {
        // Posts the command as a form body with master_id, cmd and device_type, sending the token
        // in a header. Code "200" commits the current state and level into lstate and llevel; any
        // other code or a network failure restores them from that snapshot.
        HttpUtils http = new HttpUtils();
        String url = GlobalConstants.URL_zigbeeCMDs;

        RequestParams params = new RequestParams(HTTP.UTF_8);
        params.addHeader("token", token);
        params.setContentType("application/x-www-form-urlencoded");
        try
        {
            params.setBodyEntity(new StringEntity("master_id=" + masterId + "&cmd=" + cmd + "&device_type=" + device_type, HTTP.UTF_8));
        } catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }


        http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>()
        {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo)
            {
                String result = responseInfo.result;
                To.tos2(getApplicationContext(), "result:" + result);

                JSONObject jsonObject = null;
                try
                {
                    // A body that is not JSON ends in the catch, so neither the commit nor the
                    // rollback runs and the in-memory values keep the unconfirmed change.
                    jsonObject = new JSONObject(result);


                    String code = jsonObject.optString("code");
                    String msg = jsonObject.optString("msg");


                    // The code is compared as text, and a response without a code counts as a
                    // rejection.
                    if (code.equals("200"))
                    {
                        To.tos(getApplicationContext(), "发送成功");
                        lstate = onekeyState1;
                        llevel = progressSet;
                        // The label is set only here, after the gateway accepted the new state.
                        if (onekeyState1 == 1)
                        {
                            tv_state.setText("已开启");
                        } else
                        {
                            tv_state.setText("已关闭");
                        }
                    } else
                    {

                        To.tos(getApplicationContext(), "zigbee CMD失败" + msg);
                        // The state and level were changed before the request was sent. A
                        // rejected command puts back the last accepted ones.
                        if (lstate == 0)
                        {
                            onekeyState1 = 0;
                        } else
                        {
                            onekeyState1 = 1;
                        }
                        // The bar returns to the last accepted level, so llevel 600 puts it at 60;
                        // any non-zero lstate has been restored as on.
                        progressSet = llevel;
                        seekBar1.setProgress(progressSet / 10);

                        // Only this exact message sends the user to ExitAgainLogin; other
                        // rejections just show the toast.
                        if(msg.equals("账号或者token无效，请重新登入"))
                        {
                            Intent intent = new Intent();
                            intent.setClass(getApplicationContext(), ExitAgainLogin.class);
                            startActivity(intent);
                        }
                    }
                } catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException error, String msg)
            {
                To.tos(getApplicationContext(), "zigbee发送命令网络失败");
                // A network failure undoes the earlier change in the same way as a rejected
                // command.
                if (lstate == 0)
                {
                    onekeyState1 = 0;//0为关
                } else
                {
                    onekeyState1 = 1;//1为开
                }
                // Same rollback as a rejection, without the token check since no response body
                // arrived.
                progressSet = llevel;
                seekBar1.setProgress(progressSet / 10);
            }
        });
    }

    //设置按钮点击事件
    public void settingOnClick(View view)
    {
        //操作权限判断
        if (userAuthority.equals("1") || userAuthority.equals("1.5"))
        {
            // Only authority "1" or "1.5" may edit, so the default "2" falls to the refusal toast.
            // The editor opens in update mode for this device's id and type.
            Intent intent = new Intent();
            intent.setClass(this, AddZigbeeDimmerActivity.class);
            intent.putExtra("flag", "update");
            intent.putExtra("type", deviceType);
            intent.putExtra("deviceId", deviceId);
            startActivity(intent);
        } else
        {
            To.tos(getApplicationContext(), "非管理员，无权限！");
        }
    }


    /**
     * 接收返回参数
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // Saves whatever is in memory on each pause, so a confirmed level, a rolled-back one or
        // one taken from a broadcast is what the next onCreate reads from the key row.
        deviceKeyDao.updateStateAndLevel(masterId, deviceId, new StringBuilder(String.valueOf(onekeyState1)).toString(), new StringBuilder(String.valueOf(progressSet)).toString());
    }


    public void back(View view)
    {
        finish();
    }

    /**
     * Registered in onCreate and unregistered in onDestroy, so reports arriving while the screen
     * is paused still update the fields.
     */
    public class MsgReceiver extends BroadcastReceiver
    {

        @Override
        public void onReceive(Context context, Intent intent)
        {
            // The flag extra selects the kind of update; only the curtain flag is handled and any
            // other value is ignored.
            String udateMessage = intent.getStringExtra("flag");
            To.log("ControlZCurtainOnewayActivatiy里的广播接收着：" + udateMessage);

            // MyReceiver sends a dimmer's level report under the curtain's flag; the key's new level
            // is shown as a percent.
            if (udateMessage.equals("jiguangtuisong-contorlActivity-curtain-s"))
            {

                deviceKeys = new ArrayList<DeviceKey>();
                // The level is re-read from the key table rather than taken from the intent, and
                // the on/off state is left as it was.
                deviceKeys.addAll(deviceKeyDao.find(masterId, deviceId));

                if (deviceKeys.size() > 0)
                {
                    progressState = strNumToIntNum(deviceKeys.get(0).getLevel());
                    // The reported level is the one later toggles send and onPause saves.
                    progressSet = llevel = progressState;
                    // A reported level of 300 shows as "30%"; the seek bar itself is not moved.
                    tv_state.setText(new StringBuilder(String.valueOf(progressState / 10)).append("%").toString());
                }

            }
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Pairs with the registration in onCreate, so the receiver does not outlive the activity.
        unregisterReceiver(msgReceiver);
    }
}
