/*
 * Confirms and performs the deletion of one device, chosen by the type, deviceId and deviceName
 * extras of the launching intent, plus ch and device_mac for type 213211. Confirming shows a wait
 * popup and picks a request by type, and each request is posted with the stored login token in a
 * header. For the form-encoded requests a "200" reply starts a device and scene list refresh
 * through GetAllDataOfHttp, and the dialog closes only when MsgReceiver gets a broadcast carrying
 * either refresh flag. The JSON request instead closes the dialog at once on "200". Any other
 * reply, or a failure, dismisses the popup and leaves the dialog open.
 */
package com.example.homeiot.fragment.house;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.example.homeiot.GetAllDataOfHttp;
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

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 删除设备的窗口
 * 
 */
public class DelDeviceDialog extends Activity {

    /**
     * deviceId arrives as a string extra and is turned into an int with To.strNumToIntNum only
     * when a request is built; deviceName is used only in the message text.
     */
    private String deviceId, deviceName;
    private String token;
    private String MasterIdAtPresent; // 当前的主机id
    private String type, flag;
    /**
     * The wait overlay shown when deletion starts. Each error path dismisses it, but the success
     * path of the form-encoded requests leaves it up until MsgReceiver hears back.
     */
    private View popupView;
    private PopupWindow mPopupWindow;
    private Intent intent1 = new Intent("com.example.communication.RECEIVER");
    /**
     * Registered in onCreate and unregistered in onDestroy; the pair must stay matched, or the
     * activity leaks the receiver or unregistering throws.
     */
    private MsgReceiver msgReceiver;
    /**
     * Set only when type is "213211"; for any other type they stay null and are not read, because
     * only that type reaches deleteDeviceData.
     */
    private String ch, device_mac; // 类型213211的设备需要的数据

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exit);

        this.tv_title = (TextView) findViewById(R.id.tv_title);
        this.tv_message = (TextView) findViewById(R.id.tv_message);

        // 获取到用户的主机号
        this.MasterIdAtPresent = PrefUtils.getString(getApplicationContext(),
                "is_masterid_atpresent", "");
        // 获取登录的token
        this.token = PrefUtils.getString(getApplicationContext(),
                "is_user_token", "");

        // 注册广播
        msgReceiver = new MsgReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.example.communication.RECEIVER");
        // Registration happens before any button can start a request, so the receiver already
        // exists when a refresh result broadcast can arrive.
        registerReceiver(msgReceiver, intentFilter);

        // 弹出框
        popupView = getLayoutInflater().inflate(R.layout.wait_dialog, null);
        // 创建弹窗
        mPopupWindow = new PopupWindow(popupView, LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT, true);

        Intent intent = getIntent();
        this.flag = intent.getStringExtra("flag");
        this.deviceName = intent.getStringExtra("deviceName");
        this.type = intent.getStringExtra("type");// 当前点击的设备类型
        this.deviceId = intent.getStringExtra("deviceId");//当前删除设备id

        // The type extra is required: without it, type is null and this call throws before the
        // dialog is shown. Only type "213211" also reads the ch and device_mac extras.
        if (this.type.equals("213211")) {
            this.ch = intent.getStringExtra("ch"); // 设备的ch
            this.device_mac = intent.getStringExtra("device_mac");//mac

        }

        this.tv_title.setText("删除");
        this.tv_message.setText("是否确认删除设备：\n" + this.deviceName + "\n 关联的情景将失效！");

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(msgReceiver);
    }

    // 按照提示框的外围，dialog就消失了
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A touch that no view consumes closes the dialog without sending any request.
        finish();
        return true;
    }

    // 关闭提示框
    public void exitbutton1(View v) {
        finish();
    }

    // 删除设备
    public void exitbutton0(View v) {
        // 设置蒙版
        mPopupWindow.showAtLocation(getWindow().getDecorView(), Gravity.CENTER,
                0, 0);

        // Dispatches by type. "25911" goes to the lock endpoint, and "213211" goes to the JSON
        // endpoint keyed by mac and ch, with ch passed as sub_device_id. Every other type, for
        // example "20111", uses the general delete endpoint with the numeric id.
        if (this.type.equals("25911")) {
            // 删除门锁设备
            this.delLockDeviceHttp(
                    To.strNumToIntNum(deviceId), token);
        } else if (this.type.equals("213211")) {
            // 按mac和ch删除设备
            this.deleteDeviceData(this.device_mac, this.ch);
        } else {
            this.delDeviceHttp(
                    To.strNumToIntNum(deviceId), token);
        }

    }

    /** 删除双路开关 */
    public void delSwitchDeviceHttp(int deviceId, String token) {
        // Request building and reply handling are the same in the four form-encoded delete
        // methods; only the endpoint and the log and toast texts differ.
        To.log("deviceId:" + deviceId);
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams("UTF-8");
        // The stored login token is sent as a "token" header rather than in the body.
        params.addHeader("token", token);
        params.setContentType("application/x-www-form-urlencoded");
        try {
            // The body is built by hand: deviceId 42 gives "device_id=42". No URL encoding is
            // needed because an int prints only digits and a minus sign.
            params.setBodyEntity(new StringEntity("device_id=" + deviceId,
                    "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a charset every Java platform must support, so this catch is not expected
            // to run.
            e.printStackTrace();
        }
        // The send is asynchronous; the dialog keeps running, and the popup stays up until one of
        // the callbacks below dismisses it or MsgReceiver does.
        httpUtils.send(HttpRequest.HttpMethod.POST, GlobalConstants.URL_delete_twoway_switch,
                params, new RequestCallBack<String>() {

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        String result = responseInfo.result;
                        To.log("删除设备Http:" + result);
                        JSONObject dataObj = null;
                        try {
                            // A body that is not a JSON object only dismisses the popup, leaving
                            // the dialog open for another try.
                            dataObj = new JSONObject(result);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            mPopupWindow.dismiss();
                            return;
                        }
                        // optString yields an empty string for a missing key, so a reply without
                        // code falls into the error branch instead of throwing.
                        String code = dataObj.optString("code");
                        String msg = dataObj.optString("msg");
                        if (code.equals("200")) {
                            To.tos(getApplicationContext(), "删除成功！");
                            // The popup is not dismissed here: the refresh runs first, and
                            // MsgReceiver closes the popup and the dialog when a broadcast with
                            // either refresh flag arrives.
                            new GetAllDataOfHttp(DelDeviceDialog.this)
                                    .getDeviceAndSceneListData("DEl-DEVICE");

                        } else {
                            To.tos(getApplicationContext(), "删除设备错误！" + msg);
                            mPopupWindow.dismiss();
                        }

                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        // Called when the request fails as a whole. The popup goes away and the
                        // dialog stays open, so the user can retry or cancel.
                        To
                                .tos(getApplicationContext(), "删除设备网络失败!");
                        mPopupWindow.dismiss();
                    }
                });
    }

    /** 删除设备 普通设备的删除 */
    public void delDeviceHttp(int deviceId, String token) {
        To.log("deviceId:" + deviceId);
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams("UTF-8");
        params.addHeader("token", token);
        params.setContentType("application/x-www-form-urlencoded");
        try {
            params.setBodyEntity(new StringEntity("device_id=" + deviceId,
                    "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Same flow as delSwitchDeviceHttp, posting to the general device delete endpoint that
        // exitbutton0 uses for every type without its own branch.
        httpUtils.send(HttpRequest.HttpMethod.POST, GlobalConstants.URL_delete_devices,
                params, new RequestCallBack<String>() {

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        String result = responseInfo.result;
                        To.log("删除设备Http:" + result);
                        JSONObject dataObj = null;
                        try {
                            dataObj = new JSONObject(result);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            mPopupWindow.dismiss();
                            return;
                        }
                        String code = dataObj.optString("code");
                        String msg = dataObj.optString("msg");
                        if (code.equals("200")) {
                            To.tos(getApplicationContext(), "删除成功！");
                            new GetAllDataOfHttp(DelDeviceDialog.this)
                                    .getDeviceAndSceneListData("DEl-DEVICE");

                        } else {
                            To.tos(getApplicationContext(), "删除设备错误！" + msg);
                            mPopupWindow.dismiss();

                        }

                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        To
                                .tos(getApplicationContext(), "删除设备网络失败!");
                        mPopupWindow.dismiss();
                    }
                });
    }

    /** 删除传感器设备的删除 */
    public void delSensorDeviceHttp(int deviceId, String token) {
        To.log("deviceId:" + deviceId);
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams("UTF-8");
        params.addHeader("token", token);
        params.setContentType("application/x-www-form-urlencoded");
        try {
            params.setBodyEntity(new StringEntity("device_id=" + deviceId,
                    "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Same flow as delSwitchDeviceHttp, posting to the sensor delete endpoint.
        httpUtils.send(HttpRequest.HttpMethod.POST, GlobalConstants.URL_delete_sensor,
                params, new RequestCallBack<String>() {

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        String result = responseInfo.result;
                        To.log("删除设备Http:" + result);
                        JSONObject dataObj = null;
                        try {
                            dataObj = new JSONObject(result);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            mPopupWindow.dismiss();
                            return;
                        }
                        String code = dataObj.optString("code");
                        String msg = dataObj.optString("msg");

                        if (code.equals("200")) {
                            To.tos(getApplicationContext(), "删除成功！");
                            new GetAllDataOfHttp(DelDeviceDialog.this)
                                    .getDeviceAndSceneListData("DEl-DEVICE");
                        } else {
                            To.tos(getApplicationContext(), "删除设备错误！" + msg);
                            mPopupWindow.dismiss();

                        }

                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        To.tos(getApplicationContext(), "删除设备网络失败!");
                        mPopupWindow.dismiss();
                    }
                });
    }

    /** 删除门锁普通设备的删除 */
    public void delLockDeviceHttp(int deviceId, String token) {
        To.log("deviceId:" + deviceId);
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams("UTF-8");
        params.addHeader("token", token);
        params.setContentType("application/x-www-form-urlencoded");
        try {
            params.setBodyEntity(new StringEntity("device_id=" + deviceId,
                    "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Same flow as delSwitchDeviceHttp, posting to the lock endpoint; exitbutton0 reaches it
        // for type "25911".
        httpUtils.send(HttpRequest.HttpMethod.POST, GlobalConstants.URL_delete_lock_device,
                params, new RequestCallBack<String>() {

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        String result = responseInfo.result;
                        To.log("删除门锁设备Http:" + result);
                        JSONObject dataObj = null;
                        try {
                            dataObj = new JSONObject(result);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            mPopupWindow.dismiss();
                            return;
                        }
                        String code = dataObj.optString("code");
                        String msg = dataObj.optString("msg");
                        if (code.equals("200")) {
                            To.tos(getApplicationContext(), "删除门锁成功！");
                            new GetAllDataOfHttp(DelDeviceDialog.this)
                                    .getDeviceAndSceneListData("DEl-DEVICE");

                        } else {
                            To.tos(getApplicationContext(), "删除门锁设备错误！" + msg);
                            mPopupWindow.dismiss();

                        }

                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        To.tos(getApplicationContext(), "删除门锁设备网络失败!");
                        mPopupWindow.dismiss();
                    }
                });
    }

    /**
     * 删除
     * @param device_mac
     * @param sub_device_id
     */
    public void deleteDeviceData(String device_mac, String sub_device_id) {
        // 创建httpUtils
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams("UTF-8");
        params.addHeader("token", token);
        // Unlike the form-encoded deletes, this request carries a JSON body, so the content type
        // must say application/json.
        params.setContentType("application/json");
        To.log("device_mac=" + device_mac + "&sub_device_id="
                + sub_device_id);

        // The body is {"device_mac": mac, "sub_device_id": ch}, so ch "2" gives sub_device_id "2".
        // Putting a null value removes the key, so a missing extra leaves that field out of the
        // body.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("device_mac", device_mac);
            jsonObject.put("sub_device_id", sub_device_id);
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
        // url地址,请求参数,回调
        httpUtils.send(HttpRequest.HttpMethod.POST, GlobalConstants.URL_device_delete, params,
                new RequestCallBack<String>() {

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        String result = responseInfo.result;
                        To.log("result:" + result);
                        try {
                            JSONObject codeObj = new JSONObject(result);
                            String code = codeObj.optString("code");
                            String msg = codeObj.optString("msg");
                            // On "200" this path closes the dialog at once, without the list
                            // refresh that the other delete methods wait for.
                            if (code.equals("200")) {
                                To.tos(getApplicationContext(), "删除成功");
                                mPopupWindow.dismiss();
                                finish();
                            } else {
                                To.tos(getApplicationContext(), "失败!" + msg);
                                mPopupWindow.dismiss();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            mPopupWindow.dismiss();
                        }

                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        To.tos(getApplicationContext(), "网络失败！");
                        mPopupWindow.dismiss();
                    }
                });
    }

    //广播接收
    public class MsgReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            // The receiver listens on a shared action, so flag tells the messages apart. A
            // broadcast on this action without a flag extra makes flag null, and the equals below
            // throws.
            String flag = intent.getStringExtra("flag");
            To.log("MainHouseFragment里的广播接收着：" + flag);
            // 获取,刷新设备列表数据
            if (flag.equals("GetAllDataOfHttp-getDeviceAndSceneData-s")) {
                // 成功
                mPopupWindow.dismiss();
                // Refresh success and failure both dismiss the popup and close the dialog. Any
                // other flag is ignored and leaves both as they are.
                finish();

            } else if (flag.equals("GetAllDataOfHttp-getDeviceAndSceneData-f")) {
                // 失败
                mPopupWindow.dismiss();
                finish();
            }

        }

    }

    /**
     * Assigned in onCreate from the activity_exit layout; tv_message shows the device name with
     * the warning text.
     */
    TextView tv_title;
    TextView tv_message;


}
