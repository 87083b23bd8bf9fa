/*
 * Edits which room a thermostat sub-device belongs to. In update mode, onCreate reads type,
 * deviceId, roomId and channel from the intent. It fills in the title, the channel and the room
 * name from RoomDao, then looks up the device in DeviceDao by current master ID, the fixed string
 * "21321" and deviceId to get its icon and MAC. Choosing a room opens AreaListActivity with
 * request code 3000, and onActivityResult stores the returned roomId. Saving builds a single
 * room_id command for the channel, shows the wait popup and posts JSON with the token header; a
 * "200" reply closes the page. A broadcast receiver lives from onCreate until onDestroy.
 */
package com.example.homeiot.centralizedControlTemp;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chinamobile.iot.onenet.db.dao.DeviceDao;
import com.chinamobile.iot.onenet.db.dao.RoomDao;
import com.chinamobile.iot.onenet.db.domain.Device;
import com.chinamobile.iot.onenet.db.domain.Room;
import com.example.homeiot.R;
import com.example.homeiot.add_device.AreaListActivity;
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
import java.util.List;

import org.apache.http.entity.StringEntity;
import org.apache.http.protocol.HTTP;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdateCentTempSonActivity extends Activity {
    private String flag;
    RelativeLayout rl_switch_name;
    LinearLayout ly_twokey2;
    TextView tv_titlename;
    ImageView iv_twokey2_icon;
    TextView tv_switch_name;
    TextView tv_area_name;
    String deviceName;

    private MsgReceiver msgReceiver;
    private Thread mThread = null;
    private String DEVIDnew;
    private String devId;
    String deviceId;

    private GetDeviceMessageForType getDMFT;
    private getTime getTime;
    String deviceIconType = "";
    String areaName;
    String titleName = "";
    private String mac;
    String deviceType = "";


    private PopupWindow mPopupWindow;
    private View popupView;
    // 集合的缓存获取数据库中的值
    private List<Room> rooms;
    private List<Device> devices;

    // 数据库
    private RoomDao roomDao;
    private DeviceDao deviceDao;
    private Intent intent1 = new Intent("com.example.communication.RECEIVER");
    String roomId = "";

    TextView tv_state;
    TextView tv_learn_explain;
    /**
     * Starts at 1, which also serves as the default when the preference "is_version" is absent.
     */
    private int version = 1;
    String masterId;
    private String token;

    private String master_mac;
    private String device_mac;
    private String cmd_uuid;
    /**
     * ch is the channel string from the intent. It is shown as the device name and converted to a
     * number for the save command.
     */
    private String ch;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        setContentView(R.layout.activity_add_update_temp_subdevice);

        //控件初始化
        ly_twokey2 = (LinearLayout) findViewById(R.id.ly_twokey2);
        rl_switch_name = (RelativeLayout) findViewById(R.id.rl_switch_name);
        tv_area_name = (TextView) findViewById(R.id.tv_area_name);
        tv_titlename = (TextView) findViewById(R.id.tv_titlename);
        tv_switch_name = (TextView) findViewById(R.id.tv_switch_name1);
        iv_twokey2_icon = (ImageView) findViewById(R.id.iv_twokey2_icon);
        tv_state = (TextView) findViewById(R.id.tv_state);
        tv_learn_explain = (TextView) findViewById(R.id.tv_learn_explain);

        version = PrefUtils.getInt(this.getApplicationContext(), "is_version", version);
        popupView = getLayoutInflater().inflate(R.layout.wait_dialog, null);
        mPopupWindow = new PopupWindow(popupView, LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT, true);

        // 房间、设备数据库初始化
        roomDao = new RoomDao(this);
        deviceDao = new DeviceDao(this);
        // The current master ID narrows the device lookup below; the token is sent as a header on
        // the update request.
        masterId = PrefUtils.getString(getApplication(), "is_masterid_atpresent", "");
        token = PrefUtils.getString(getApplication(), "is_user_token", "");//token

        // 广播接收
        msgReceiver = new MsgReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.example.communication.RECEIVER");
        // Registered against this activity; onDestroy unregisters it, and the two calls must stay
        // paired.
        this.registerReceiver(msgReceiver, intentFilter);

        // 将图片和字符串相对应的类初始化
        getDMFT = new GetDeviceMessageForType();

        // 接收增加按钮传递而来的flag值
        Intent intent = getIntent();
        flag = intent.getStringExtra("flag");

        // The branch test uses endsWith, while settingOnClick2 uses equals. A flag such as
        // "xupdate" therefore fills the page but makes saving do nothing.
        if (flag.endsWith("add")) {
        } else if (flag.endsWith("update")) {
            deviceType = intent.getStringExtra("type");//类型
            deviceId = intent.getStringExtra("deviceId");//节点deviceId
            roomId = intent.getStringExtra("roomId");//房间id
            ch = intent.getStringExtra("ch");//通道号
            titleName = "温控器";
            tv_titlename.setText(titleName);
            tv_switch_name.setText(ch);
            // The literal text "null" is treated like an empty ID; in that case the area shows
            // "未设置".
            if (!roomId.equals("") && !roomId.equals("null")) {
                rooms = roomDao.find(roomId);
                // The first room matching the ID supplies the name. With no match, the area text
                // keeps its layout value.
                if (rooms.size() > 0) {
                    tv_area_name.setText(rooms.get(0).getRoomName());
                }
            } else {
                tv_area_name.setText("未设置");
            }

            //按主机ID、"21321"和deviceId查找子设备
            devices = deviceDao.findOfDeviceId(masterId, "21321", deviceId);
            To.log(deviceId + " " + "21321" + " " + masterId + " " + devices.size());
            // The first matching device supplies the icon type, mapped to a drawable by
            // geticonTostr, and the MAC that settingOnClick2 sends.
            if (devices.size() > 0) {
                deviceIconType = devices.get(0).getDeviceIconType();
                iv_twokey2_icon.setBackgroundResource(getDMFT.geticonTostr(deviceIconType));
                device_mac = devices.get(0).getMac();
                To.log("device_mac:" + device_mac);
            }

        }
        // Setting even an empty listener makes the row clickable, so taps on it are consumed and
        // do nothing.
        ly_twokey2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

    }

    /**
     * @param device_mac
     * @param commands
     * @修改子设备
     */
    public void editDeviceData(String device_mac, JSONArray commands) {
        HttpUtils httpUtils = new HttpUtils();
        // The charset and token header are set, but the body is replaced below by a raw JSON
        // entity, so no form fields are sent.
        RequestParams params = new RequestParams(HTTP.UTF_8);
        params.addHeader("token", token);
        params.setContentType("application/json");
        To.log("token=" + token + "device_mac=" + device_mac + "&" + "commands=" + commands.toString());
        // Example body with channel 1 and room 5:
        // {"device_mac":…,"is_sub_device":true,"commands":[{"ch":1,"code":"room_id","value":5}]}.
        JSONObject param = new JSONObject();
        try {
            param.put("device_mac", device_mac);
            param.put("is_sub_device", true);
            param.put("commands", commands);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        To.log(param.toString());
        StringEntity entity = null;
        try {
            // Encoding the entity as UTF-8 keeps non-ASCII text intact. Java requires every
            // platform to support UTF-8.
            entity = new StringEntity(param.toString(), "UTF-8");
            params.setBodyEntity(entity);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        httpUtils.send(HttpRequest.HttpMethod.POST, GlobalConstants.URL_device_update, params,//这个是具体的命令url
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> stringResponseInfo) {
                        String result = stringResponseInfo.result;
                        To.log("result:" + result);
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            String code = jsonObject.optString("code");
                            String msg = jsonObject.optString("msg");
                            // On success the page closes without calling setResult, so the caller
                            // receives no result data from this path.
                            if (code.equals("200")) {
                                mPopupWindow.dismiss();
                                finish();
                            } else {
                                To.tos(getApplicationContext(), "失败!" + msg);
                                mPopupWindow.dismiss();
                            }
                        } catch (JSONException e) {
                            // A reply that is not JSON only dismisses the popup; no message
                            // appears and the page stays open.
                            e.printStackTrace();
                            mPopupWindow.dismiss();
                        }
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        To.tos(getApplicationContext(), "网络失败！");
                        mPopupWindow.dismiss();
                    }
                });
    }

    /**
     * @param view 子设备编辑保存
     */
    public void settingOnClick2(View view) {
        // A room must be chosen before anything is sent; roomId comes from the intent or from the
        // area page.
        if (roomId.equals("") || roomId.equals("null")) {
            To.tos(getApplicationContext(), "请先设置房间！");
        } else {
            if (flag.equals("add")) {

            } else if (flag.equals("update")) {// 修改子设备
                JSONArray commands = new JSONArray();
                JSONObject command = new JSONObject();
                try {
                    // Both the channel and the room ID go through To.strNumToIntNum, so they are
                    // sent as numbers rather than strings.
                    command.put("ch", To.strNumToIntNum(ch));
                    command.put("code", "room_id");
                    command.put("value", To.strNumToIntNum(roomId));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                commands.put(command);
                // The popup is shown before the request starts; each callback path in
                // editDeviceData dismisses it.
                mPopupWindow.showAtLocation(this.getWindow().getDecorView(), Gravity.CENTER,
                        0, 0);
                editDeviceData(device_mac, commands);
            }
        }
    }

    /**
     * @param view 所在房间
     */
    public void areaNameOnclock(View view) {
        // 创建Intent
        Intent intent = new Intent();
        // 源Activity和目标Activity
        intent.setClass(this, AreaListActivity.class);
        // 把数据放入Intent
        intent.putExtra("flag", deviceType);
        // Activity跳转
        startActivityForResult(intent, 3000);
    }

    // 点击跳转页面后，从其他页面被销毁时，返回的数据
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 通过判定两个code同时来标记请求码和结果码
        super.onActivityResult(requestCode, resultCode, data);
        // Every child page answers with result code 1001, and the request code decides which
        // fields are updated.
        if (requestCode == 1000 && resultCode == 1001) {// 设备名称页面
            deviceName = data.getStringExtra("name");
            tv_switch_name.setText(deviceName);
        } else if (requestCode == 3000 && resultCode == 1001) {// 区域选择页面
            areaName = data.getStringExtra("areaName");
            // Replacing roomId here means the next save sends the newly chosen room, and it also
            // satisfies the room check in settingOnClick2.
            roomId = data.getStringExtra("areaId");// 房间ID
            tv_area_name.setText(areaName);
        } else if (requestCode == 4000 && resultCode == 1001) {// 图标选择页面
            deviceIconType = data.getStringExtra("areaIcon");
            iv_twokey2_icon.setBackgroundResource(getDMFT.geticonTostr(deviceIconType));
            deviceName = data.getStringExtra("iconName");
            tv_switch_name.setText(deviceName);
        } else if (requestCode == 7000 && resultCode == 1001) {
            // For request 7000 the 1001 result is passed on with an empty intent and this page
            // closes, so the result continues back to this page's caller.
            Intent mintent = new Intent();
            // 设置结果,并进行传送
            this.setResult(1001, mintent);
            // 当前activity销毁
            finish();
        }
    }

    public class MsgReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // This local flag shadows the activity's flag field and is read only from the
            // broadcast intent.
            String flag = intent.getStringExtra("flag");
            To.log("AddZigbeeSensorActivity里的广播接收着：" + flag);
            if (flag.equals("EditDevice-MainHomeFragment-s")) {
            } else if (flag.equals("EditDevice-MainHomeFragment-f")) {
            }
        }
    }

    public void back(View view) {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the registerReceiver call in onCreate.
        unregisterReceiver(msgReceiver);
    }

}
