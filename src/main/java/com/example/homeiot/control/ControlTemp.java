/*
 * A screen that shows and controls a thermostat-style device whose identity comes from the
 * launching intent and from stored preferences. It looks up the local device record for its MAC
 * addresses and name. It then either fetches live status from the server or parses a saved scene
 * entry to fill the power, mode, temperature and fan-speed views. Dialog activities pick new
 * settings, and their results update the paired display/target fields; in "normal" mode those
 * results also post commands to the server at once. In the scene modes the settings button turns
 * the target fields into a command JSON and returns it to the caller.
 */
package com.example.homeiot.control;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.chinamobile.iot.onenet.db.dao.DeviceDao;
import com.chinamobile.iot.onenet.db.dao.RFDeviceDao;
import com.chinamobile.iot.onenet.db.domain.Device;
import com.chinamobile.iot.onenet.db.domain.RFDevice;
import com.example.homeiot.R;
import com.example.homeiot.add_zigbee_device.AddZigbeeSensorActivity;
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
import java.util.ArrayList;
import java.util.List;

import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>
 * 控制温控器的界面
 * </p>
 */
public class ControlTemp extends Activity {
    private TextView tv_setting;
    private TextView tv_titlename;
    private TextView tv_message;
    private TextView tv_power;
    private TextView tv_temperature;
    private ImageView im_power;
    private TextView tv_model;
    private TextView tv_temp;
    private TextView tv_windpower;
    /**
     * Clicking it sends a child_lock command with the toggled value; it is disabled in both scene
     * modes.
     */
    CheckBox cb_child_lock;
    Button bt_sure_scene;
    private DeviceDao deviceDao;
    private RFDeviceDao rfDeviceDao;
    private List<RFDevice> rfDevices;
    private List<Device> devices;
    /**
     * Launch mode from the intent: "normal" controls the device live, "scene" builds a new scene
     * entry, and any other value is handled as editing an existing scene entry.
     */
    private String flag;
    private String userAuthority;
    /**
     * Sent as the "token" header on both the status and command requests.
     */
    private String token;
    private String deviceId;
    private String type;
    /**
     * Current master id from preferences; used as the first key of the local device lookup.
     */
    private String masterId;
    private String onenetMasterIdAtPresent;
    private Vibrator vibrator;
    long[] pattern = {200, 100};
    private JSONObject resultObj = null;
    /**
     * Set to 1 when a command request starts and back to 0 when it succeeds or fails, so it marks
     * a command in flight.
     */
    private int intflagtxz = 0;
    private Thread mThread = null;
    private String zip = "1";
    /**
     * Cleared after a command request returns code "200".
     */
    private String tempData = "";
    private String stateName = "             ";
    /**
     * Current mode code shown on screen and passed to the mode dialog; setModel holds the value
     * written into a scene, and both start as "wind".
     */
    String model = "wind";
    String setModel = "wind";
    /**
     * Text of the measured temperature from a status reply with one decimal, but overwritten with
     * the whole-degree target after the temperature dialog.
     */
    String temp = "26";
    /**
     * Target temperature in whole degrees; the device protocol carries it multiplied by 100, so 26
     * is sent as 2600.
     */
    int setTemp = 26;
    String windPower = "low";
    String setWindPower = "low";
    /**
     * Boxed flags unboxed in conditions; they start as false so the first powerClick turns power
     * on.
     */
    Boolean power = false;
    Boolean setPower = false;
    /**
     * Filled only when the local lookup finds a record; otherwise it stays null and is
     * concatenated or sent as such.
     */
    private String device_mac;
    /**
     * Preference value from onCreate, replaced by the master MAC of the local device record when
     * one is found.
     */
    private String master_mac;
    /**
     * The device's own id when the type string is "26411", otherwise the current master id.
     */
    String tempMasterId;
    /**
     * Scene slot passed back to the caller; stays "0" unless the intent of an edit-scene launch
     * supplies "position".
     */
    private String scenePosition = "0";
    /**
     * Saved scene entry from the intent, read only in the edit-scene case and parsed by initdata.
     */
    private String json;
    private String deviceName;
    /**
     * Last known child-lock state; a status reply sets it and each checkbox click flips it before
     * the command is sent.
     */
    private Boolean flagChildLock = false;

    /**
     * Binds the views, reads the launch extras, adjusts the UI for the launch mode and then calls
     * initdata. The intent must carry "flag" and "deviceType", because both are compared with
     * equals and a missing one throws a NullPointerException.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Makes the status bar translucent so the layout can draw beneath it.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        setContentView(R.layout.activity_control_temp);
        tv_setting = (TextView) this.findViewById(R.id.tv_setting);
        tv_titlename = (TextView) this.findViewById(R.id.tv_titlename);
        tv_message = (TextView) this.findViewById(R.id.tv_message);
        tv_power = (TextView) this.findViewById(R.id.tv_power);
        tv_temperature = (TextView) this.findViewById(R.id.tv_temperature);
        im_power = (ImageView) this.findViewById(R.id.im_power);
        tv_model = (TextView) this.findViewById(R.id.tv_model);
        tv_temp = (TextView) this.findViewById(R.id.tv_temp);
        tv_windpower = (TextView) this.findViewById(R.id.tv_windpower);
        cb_child_lock = (CheckBox) this.findViewById(R.id.cb_child_lock);
        vibrator = (Vibrator) getSystemService(Service.VIBRATOR_SERVICE);
        Intent intent = getIntent();
        flag = intent.getStringExtra("flag");
        deviceId = intent.getStringExtra("deviceId");
        type = intent.getStringExtra("deviceType");
        masterId = PrefUtils.getString(getApplication(), "is_masterid_atpresent", "");
        master_mac = PrefUtils.getString(getApplication(), "is_mastermac_atpresent", "");
        // Live control keeps the layout as inflated.
        if (flag.equals("normal")) {

        } else if (flag.equals("scene")) {
            tv_message.setVisibility(View.VISIBLE);
            tv_setting.setText("确定");
            cb_child_lock.setEnabled(false);
        } else {//更新场景
            tv_message.setVisibility(View.VISIBLE);
            tv_setting.setText("确定");
            cb_child_lock.setEnabled(false);
            // Only an edit launch carries the slot position and the saved JSON that initdata
            // parses.
            scenePosition = intent.getStringExtra("position");
            json = intent.getStringExtra("json");
        }
        if (type.equals("26411")) {
            tempMasterId = deviceId;
        } else {
            tempMasterId = masterId;
        }
        // The listener flips flagChildLock first and then sends its new value as 1 or 0, so the
        // command always matches what the checkbox now shows. It posts in every launch mode, but
        // the checkbox is only clickable in "normal" mode.
        cb_child_lock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (flagChildLock) {
                    flagChildLock = false;
                    JSONArray arrayCommands = new JSONArray();
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("code", "child_lock");
                        jsonObject.put("value", 0);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    arrayCommands.put(jsonObject);
                    String commands = arrayCommands.toString();
                    editDeviceData(device_mac, arrayCommands);
                } else {
                    flagChildLock = true;
                    JSONArray arrayCommands = new JSONArray();
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("code", "child_lock");
                        jsonObject.put("value", 1);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    arrayCommands.put(jsonObject);
                    String commands = arrayCommands.toString();
                    editDeviceData(device_mac, arrayCommands);
                }
            }
        });
        // Runs after the views and extras are set, because it needs flag, the ids and json.
        initdata();
    }

    /**
     * Loads the token, the OneNet master id and the local device record, then fills the screen. In
     * "normal" and "scene" modes the values come from the server through getDeviceData; in edit
     * mode they come from the saved scene's commands array.
     */
    public void initdata() {
        userAuthority = PrefUtils.getString(getApplicationContext(), "is_user_authority", "2");
        onenetMasterIdAtPresent = PrefUtils.getString(getApplication(), "is_onenetmasterid_atpresent", "");
        token = PrefUtils.getString(getApplication(), "is_user_token", "");
        To.log(deviceId + " " + type + " " + masterId);
        deviceDao = new DeviceDao(this);
        devices = new ArrayList<Device>();
        // Matches on master id, type and device id; only the first match is used.
        devices.addAll(deviceDao.findOfDeviceId(masterId, type, deviceId));
        // With no match the title keeps its layout text and device_mac stays null for later
        // requests.
        if (devices.size() > 0) {
            master_mac = devices.get(0).getMasterMac();
            device_mac = devices.get(0).getMac();
            deviceName = devices.get(0).getDeviceName();
            tv_titlename.setText(deviceName);
        }
        if (flag.equals("normal") || flag.equals("scene")) {
            getDeviceData(device_mac);
        } else {
            To.log("json:" + json);
            try {
                // Expects an object whose "commands" is an array of {code, value} entries.
                // optString returns an array value as its text, so a string-encoded array also
                // parses. A missing key gives an empty string, which throws and leaves the
                // defaults in place.
                JSONObject jsonObject = new JSONObject(json);
                JSONArray jsonArray = new JSONArray(jsonObject.optString("commands"));
                int jsonArrayLength = jsonArray.length();
                To.log("jsonArrayLength:" + jsonArrayLength);
                for (int j = 0; j < jsonArrayLength; j++) {
                    JSONObject commandsAction = jsonArray.getJSONObject(j);
                    // Reads only onoff, target_temperature, system_mode and fan_mode, the same
                    // four codes settingOnClick writes; any other code is skipped.
                    if (commandsAction.optString("code").equals(
                            "onoff")) {
                        // The value is compared as text, so a numeric 1 and the string "1" both
                        // mean on.
                        power = commandsAction.optString("value")
                                .equals("1");
                        setPower = power;
                        tv_power.setText(power ? "已开" : "已关");
                    } else if (commandsAction.optString("code").equals(
                            "target_temperature")) {
                        // Integer division truncates, so 2650 becomes 26 and is shown as "26°C".
                        setTemp = commandsAction.optInt("value") / 100;
                        tv_temp.setText(setTemp + "°C");
                    } else if (commandsAction.optString("code").equals(
                            "system_mode")) {
                        model = commandsAction.optString("value");
                        setModel = model;
                        // Maps wind, cold, hot and heat to their labels; any other code, including
                        // "hot_heat", gets the combined heating-plus-floor-heating label.
                        tv_model.setText(model.equals("wind") ? "通风" : (model
                                .equals("cold") ? "制冷" : (model.equals("hot")
                                ? "制热" : (model.equals("heat") ? "地暖"
                                : "制热+地暖"))));
                    } else if (commandsAction.optString("code").equals(
                            "fan_mode")) {
                        // Maps low, middle and high; any other value is shown as automatic.
                        windPower = commandsAction.optString("value");
                        setWindPower = windPower;
                        tv_windpower
                                .setText(windPower.equals("low") ? "低速"
                                        : (windPower.equals("middle") ? "中速"
                                        : (windPower.equals("high") ? "高速"
                                        : "自动")));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 获取设备数据
     */
    public void getDeviceData(String device_mac) {
        // Posts a form-encoded body "device_mac=<mac>" with the token header to the status URL.
        // The reply is handled asynchronously in the callback below, which overwrites both the
        // displayed and target fields.
        HttpUtils utils = new HttpUtils();
        RequestParams params = new RequestParams("UTF-8");
        params.addHeader("token", token);
        params.setContentType("application/x-www-form-urlencoded");
        To.log("device_mac=" + device_mac);
        try {
            // The MAC is appended unencoded, so the value must not contain form-reserved
            // characters.
            params.setBodyEntity(new StringEntity("device_mac=" + device_mac,
                    "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        utils.send(HttpRequest.HttpMethod.POST, GlobalConstants.URL_device_status, params,
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        String result = responseInfo.result;
                        To.log("result:" + result);
                        JSONObject codeObj = null;
                        String code = "";
                        String msg = "";
                        try {
                            codeObj = new JSONObject(result);
                            code = codeObj.optString("code");
                            msg = codeObj.optString("msg");
                            // The code is compared as a string; optString turns a numeric 200 into
                            // "200", so either form matches.
                            if (code.equals("200")) {
                                // Expected reply shape is
                                // {"code","msg","data":{"result":[{"code","value"},...]}}; a
                                // missing level makes the JSON parse throw, which is caught, and
                                // the views stay unchanged.
                                JSONObject dataObj = new JSONObject(
                                        codeObj.optString("data"));
                                JSONArray jsonArray = new JSONArray(
                                        dataObj.optString("result"));
                                int jsonArrayLength = jsonArray.length();
                                for (int j = 0; j < jsonArrayLength; j++) {
                                    JSONObject commandsAction = jsonArray
                                            .getJSONObject(j);
                                    if (commandsAction.optString("code").equals(
                                            "onoff")) {
                                        power = commandsAction.optString("value")
                                                .equals("1");
                                        setPower = power;
                                        tv_power.setText(power ? "已开" : "已关");
                                    } else if (commandsAction.optString("code").equals(
                                            "local_temperature")) {
                                        // The value is hundredths of a degree: 2367 becomes 23.67
                                        // and is shown as "23.7°C". String.format uses the default
                                        // locale for the decimal mark.
                                        double tempD = Math.round(commandsAction.optInt("value")) / 100.0;
                                        temp = String.format("%.1f", tempD);
                                        tv_temperature.setText(temp + "°C");
                                    } else if (commandsAction.optString("code").equals(
                                            "target_temperature")) {
                                        // Same truncation as in initdata: 2199 gives 21.
                                        setTemp = commandsAction.optInt("value") / 100;
                                        tv_temp.setText(setTemp + "°C");
                                    } else if (commandsAction.optString("code").equals(
                                            "system_mode")) {
                                        model = commandsAction.optString("value");
                                        setModel = model;
                                        tv_model.setText(model.equals("wind") ? "通风" : (model
                                                .equals("cold") ? "制冷" : (model.equals("hot")
                                                ? "制热" : (model.equals("heat") ? "地暖"
                                                : "制热+地暖"))));
                                    } else if (commandsAction.optString("code").equals(
                                            "fan_mode")) {
                                        windPower = commandsAction.optString("value");
                                        setWindPower = windPower;
                                        tv_windpower
                                                .setText(windPower.equals("low") ? "低速"
                                                        : (windPower.equals("middle") ? "中速"
                                                        : (windPower.equals("high") ? "高速"
                                                        : "自动")));
                                    } else if (commandsAction.optString("code").equals(
                                            "child_lock")) {
                                        // setChecked does not fire the click listener, so showing
                                        // the reported state sends no command back.
                                        flagChildLock = commandsAction.optString("value")
                                                .equals("1");
                                        cb_child_lock.setChecked(flagChildLock);
                                    }
                                }
                            } else {
                                To.tos(getApplicationContext(), "获取失败!"
                                        + msg);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        To.tos(getApplicationContext(), "获取网络失败！");
                    }
                });
    }

    /**
     * 发送控制命令
     */
    public void editDeviceData(String device_mac, JSONArray commands) {
        // Posts {"device_mac": mac, "commands": [ ... ]} as a JSON body with the token header to
        // the command URL. Every control path on this screen sends through here and only reports
        // failure; it does not re-read device status.
        intflagtxz = 1;
        HttpUtils utils = new HttpUtils();
        RequestParams params = new RequestParams("UTF-8");
        params.addHeader("token", token);
        params.setContentType("application/json");
        To.log("device_mac=" + device_mac
                + "&commands=" + commands.toString());
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("device_mac", device_mac);
            // The commands go in as a nested array, not as text.
            jsonObject.put("commands", commands);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        To.log(jsonObject.toString());
        try {
            params.setBodyEntity(new StringEntity(jsonObject.toString(),
                    "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        utils.send(HttpRequest.HttpMethod.POST, GlobalConstants.URL_device_commands, params,
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        String result = responseInfo.result;
                        To.log("result:" + result);
                        // Reset before parsing, so an unparseable reply still clears the in-flight
                        // mark.
                        intflagtxz = 0;
                        JSONObject codeObj = null;
                        String code = "";
                        String msg = "";
                        try {
                            codeObj = new JSONObject(result);
                            code = codeObj.optString("code");
                            msg = codeObj.optString("msg");
                            if (code.equals("200")) {
                                if (!tempData.equals("")) {
                                    tempData = "";
                                }
                            } else {
                                To.tos(getApplicationContext(), "控制失败!"
                                        + msg);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        To
                                .tos(getApplicationContext(), "控制命令网络失败！");
                        intflagtxz = 0;
                    }
                });
    }

    /**
     * Handles the mode (2000), temperature (3000) and fan (4000) dialogs. Each returns result code
     * 1001 and its choice in the "type" extra; any other code pair is ignored. Each branch forces
     * power on locally and updates both fields of its pair. In "normal" mode it sends onoff=1 and
     * the new setting in one request, in that order; in scene modes it only changes the fields
     * that settingOnClick later reads.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // data must be non-null here, since getStringExtra is called on it directly.
        if (requestCode == 2000 && resultCode == 1001) {//设置模式
            setModel = data.getStringExtra("type");
            setPower = true;
            power = setPower;
            tv_power.setText("已开");
            model = setModel;
            if (setModel.equals("wind")) {
                tv_model.setText("通风");
            } else if (setModel.equals("cold")) {
                tv_model.setText("制冷");
            } else if (setModel.equals("hot")) {
                tv_model.setText("制热");
            } else if (setModel.equals("heat")) {
                tv_model.setText("地暖");
            } else if (setModel.equals("hot_heat")) {
                tv_model.setText("制热+地暖");
            }
            JSONArray arrayCommands = new JSONArray();
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("code", "onoff");
                jsonObject.put("value", 1);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            JSONObject jsonObject2 = new JSONObject();
            try {
                jsonObject2.put("code", "system_mode");
                jsonObject2.put("value", setModel);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (flag.equals("normal")) {
                arrayCommands.put(jsonObject);
                arrayCommands.put(jsonObject2);
                String commands = arrayCommands.toString();
                editDeviceData(device_mac, arrayCommands);
            } else if (flag.equals("scene")) {

            }
        } else if (requestCode == 3000 && resultCode == 1001) {//设置温度
            // The chosen degrees arrive as text and are converted to a whole number.
            setTemp = To.strNumToIntNum(data.getStringExtra("type"));
            setPower = true;
            power = setPower;
            tv_power.setText("已开");
            // After this, temp holds the target rather than a measured reading.
            temp = setTemp + "";
            tv_temp.setText(temp + "°");
            JSONArray arrayCommands = new JSONArray();
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("code", "onoff");
                jsonObject.put("value", 1);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            JSONObject jsonObject2 = new JSONObject();
            try {
                jsonObject2.put("code", "target_temperature");
                // For example, a choice of 24 is sent as 2400.
                jsonObject2.put("value", setTemp * 100);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (flag.equals("normal")) {
                arrayCommands.put(jsonObject);
                arrayCommands.put(jsonObject2);
                String commands = arrayCommands.toString();
                editDeviceData(device_mac, arrayCommands);
            } else if (flag.equals("scene")) {

            }
        } else if (requestCode == 4000 && resultCode == 1001) {//设置风速
            setWindPower = data.getStringExtra("type");
            setPower = true;
            power = setPower;
            tv_power.setText("已开");
            windPower = setWindPower;
            // An unrecognised fan value leaves the previous label while setWindPower still
            // changes.
            if (setWindPower.equals("low")) {
                tv_windpower.setText("低速");
            } else if (setWindPower.equals("middle")) {
                tv_windpower.setText("中速");
            } else if (setWindPower.equals("high")) {
                tv_windpower.setText("高速");
            } else if (setWindPower.equals("auto")) {
                tv_windpower.setText("自动");
            }
            JSONArray arrayCommands = new JSONArray();
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("code", "onoff");
                jsonObject.put("value", 1);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            JSONObject jsonObject2 = new JSONObject();
            try {
                jsonObject2.put("code", "fan_mode");
                jsonObject2.put("value", setWindPower);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (flag.equals("normal")) {
                arrayCommands.put(jsonObject);
                arrayCommands.put(jsonObject2);
                String commands = arrayCommands.toString();
                editDeviceData(device_mac, arrayCommands);
            } else if (flag.equals("scene")) {

            }
        }
    }

    /**
     * Toggles the power flags and label. In "normal" mode it sends a single onoff command with 0
     * or 1; in scene modes it only changes setPower, which decides whether the scene state reads
     * as off.
     */
    public void powerClick(View view) {
        if (power) {
            setPower = false;
            power = setPower;
            tv_power.setText("已关");
            JSONArray arrayCommands = new JSONArray();
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("code", "onoff");
                jsonObject.put("value", 0);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (flag.equals("normal")) {
                arrayCommands.put(jsonObject);
                String commands = arrayCommands.toString();
                editDeviceData(device_mac, arrayCommands);
            } else if (flag.equals("scene")) {

            }
        } else {
            setPower = true;
            power = setPower;
            tv_power.setText("已开");
            JSONArray arrayCommands = new JSONArray();
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("code", "onoff");
                jsonObject.put("value", 1);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (flag.equals("normal")) {
                arrayCommands.put(jsonObject);
                String commands = arrayCommands.toString();
                editDeviceData(device_mac, arrayCommands);
            } else if (flag.equals("scene")) {

            }
        }
    }

    /**
     * 模式设置
     *
     * @param view
     */
    public void modelOnClick(View view) {
        // Opens the mode dialog with the current mode code as "modelFlag"; request code 2000 is
        // matched in onActivityResult.
        Intent intent = new Intent();
        intent.setClass(getApplication(), TempModelDialogActivity.class); // 从一个activity跳到另一个activity
        intent.putExtra("modelFlag", model);
        startActivityForResult(intent, 2000);
    }

    /**
     * 温度设置
     *
     * @param view
     */
    public void tempOnClick(View view) {
        Intent intent = new Intent();
        intent.setClass(getApplication(), TempTempDialogActivity.class); // 从一个activity跳到另一个activity
        // The current target is passed as text under "tempFlag"; the reply arrives under request
        // code 3000.
        intent.putExtra("tempFlag", setTemp + "");
        startActivityForResult(intent, 3000);
    }

    /**
     * 风速设置
     *
     * @param view
     */
    public void windpowerOnClick(View view) {
        Intent intent = new Intent();
        intent.setClass(getApplication(), TempWindPowerDialogActivity.class); // 从一个activity跳到另一个activity
        // The reply arrives under request code 4000.
        intent.putExtra("windPowerFlag", windPower);
        startActivityForResult(intent, 4000);
    }

    /**
     * In "normal" mode it opens the device edit screen with flag "update". In "scene" and
     * "updateScene" modes it builds the scene entry from the target fields, returns it and closes.
     * Any other flag value does nothing here, even though onCreate treats it as an edit.
     */
    public void settingOnClick(View view) {
        if (flag.equals("normal")) {
            Intent intent = new Intent();
            intent.setClass(ControlTemp.this, AddZigbeeSensorActivity.class);
            intent.putExtra("flag", "update");
            intent.putExtra("type", type);
            intent.putExtra("deviceId", deviceId);
            startActivity(intent);
        } else if (flag.equals("scene") || flag.equals("updateScene")) {
            Intent intent = new Intent();
            intent.putExtra("masterId", masterId);
            intent.putExtra("position", scenePosition);
            intent.putExtra("deviceId", deviceId);
            intent.putExtra("name", deviceName);
            intent.putExtra("type", type);
            intent.putExtra("ch", "1");
            intent.putExtra("icon", type);
            // Always four commands in a fixed order: onoff, target_temperature, system_mode,
            // fan_mode; initdata reads them back by code, not by position.
            JSONArray arrayCommands = new JSONArray();
            JSONObject jsonObject1 = new JSONObject();
            JSONObject jsonObject2 = new JSONObject();
            JSONObject jsonObject3 = new JSONObject();
            JSONObject jsonObject4 = new JSONObject();
            try {
                jsonObject1.put("code", "onoff");
                // Power is encoded as 1 or 0 in the scene, unlike the "1" string test used when
                // reading it back, which still matches because optString turns 1 into "1".
                jsonObject1.put("value", setPower ? 1 : 0);
                jsonObject2.put("code", "target_temperature");
                jsonObject2.put("value", setTemp * 100);
                jsonObject3.put("code", "system_mode");
                jsonObject3.put("value", setModel);
                jsonObject4.put("code", "fan_mode");
                jsonObject4.put("value", setWindPower);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            arrayCommands.put(jsonObject1);
            arrayCommands.put(jsonObject2);
            arrayCommands.put(jsonObject3);
            arrayCommands.put(jsonObject4);
            String commands = arrayCommands.toString();
            String modeName = "";
            String setWindPowerName = "";
            // Same label mapping as the views: anything that is not one of the four named modes
            // reads as heating plus floor heating.
            if (setModel.equals("wind")) {
                modeName = "通风";
            } else if (setModel.equals("cold")) {
                modeName = "制冷";
            } else if (setModel.equals("hot")) {
                modeName = "制热";
            } else if (setModel.equals("heat")) {
                modeName = "地暖";
            } else {
                modeName = "制热+地暖";
            }
            if (setWindPower.equals("low")) {
                setWindPowerName = "低速";
            } else if (setWindPower.equals("middle")) {
                setWindPowerName = "中速";
            } else if (setWindPower.equals("high")) {
                setWindPowerName = "高速";
            } else {
                setWindPowerName = "自动";
            }
            // For example, 26 degrees, cold mode and high fan give "26° 制冷 高速"; with power off the
            // shown state is just "关闭".
            String state = setTemp + "° " + modeName + " " + setWindPowerName;
            String state2 = setPower ? state : "关闭";
            To.log(state + " " + state2);
            To.log(commands);
            intent.putExtra("state", state2);
            // Full scene entry: MACs, numeric type, name, icon, channel 1, state text, the
            // commands array, protocol version and the "control" cmd. It is passed back whole in
            // the "json" extra.
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("master_mac", master_mac);
                jsonObject.put("device_mac", device_mac);
                jsonObject.put("type", To.strNumToIntNum(type));
                jsonObject.put("devicename", deviceName);
                jsonObject.put("icon1", type);
                jsonObject.put("ch", 1);
                jsonObject.put("statestr", state2);
                jsonObject.put("commands", arrayCommands);
                jsonObject.put("protocol_version", "1.0.0");
                jsonObject.put("cmd", "control");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            String json = jsonObject.toString();
            intent.putExtra("json", json);
            // Result code 1004 carries the intent extras back to the activity that started this
            // screen; finish then returns to it.
            this.setResult(1004, intent);

            finish();
        }
    }

    /**
     * Closes the screen without setting a result.
     */
    public void back(View view) {
        finish();
    }

    /**
     * Sleeps its running thread for three seconds; an interrupt ends the wait early and only
     * prints the stack trace.
     */
    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                Thread.sleep(3 * 1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    };
}
