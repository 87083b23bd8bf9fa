/*
 * Shows the hub's current and newest firmware versions and drives an over-the-air upgrade of it.
 * onCreate loads the hub id, MAC, type and token from preferences and posts a query command. Its
 * reply fills in the current version, then getMasterNewMessagesHttp fetches the newest firmware
 * and decides whether the upgrade hint is shown. Tapping the upgrade control opens a confirmation
 * screen; a 1001 result sends a control command carrying the update script, and once the server
 * accepts it a background thread polls upgrade progress every 10 seconds. The thread and the
 * progress callback share flagProgress, and the outcome reaches the UI thread through mHandler,
 * which closes the waiting popup.
 */
package com.example.homeiot.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.chinamobile.iot.onenet.db.dao.MasterDao;
import com.chinamobile.iot.onenet.db.domain.Master;
import com.example.homeiot.R;
import com.example.homeiot.global.GlobalConstants;
import com.example.homeiot.lock.LockUserManageDelActivity;
import com.example.homeiot.utils.PrefUtils;
import com.example.homeiot.utils.To;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 主机信息
 */
public class MasterMessageActivity extends Activity {

    private TextView master_v, tv_message, tv_message_progress,tv_sj_bt;
    private TextView tv_author, tv_id;
    private int version = 1;
    /**
     * Hub id, user token and hub MAC: every request sends the token as a header, the command
     * bodies send the hub id, and the command JSON and the progress body carry the MAC.
     */
    private String MasterIdAtPresent, token, onenetMasterIdAtPresent;
    private String userId, masterType,masterMac;
    private String userAuthority = "0";

    /**
     * Current and newest firmware revisions, compared through To.strNumToIntNum in
     * getMasterNewMessagesHttp and updateOnClick; until the server replies overwrite them,
     * updateOnClick compares these starting values.
     */
    private String masterNowV = "100000", masterNewV = "0";
    /**
     * Filled from the newest-firmware reply; iot_update_script becomes the value of the upgrade
     * control command built in onActivityResult.
     */
    private String iot_update_script, firmware_id, firmware_note;

    private MasterDao masterDao;
    private List<Master> masters;

    private View popupView;
    private PopupWindow mPopupWindow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        setContentView(R.layout.activity_master_message);
        master_v = (TextView) findViewById(R.id.master_v);
        tv_author = (TextView) findViewById(R.id.tv_author);
        tv_id = (TextView) findViewById(R.id.tv_id);
        tv_message = (TextView) findViewById(R.id.tv_message);
        tv_message_progress = (TextView) findViewById(R.id.tv_message_progress);
        tv_sj_bt=(TextView)findViewById(R.id.tv_sj_bt);

        // Session values are read from preferences only here, so a change of selected hub made
        // elsewhere while this screen is open is not picked up until the activity is recreated.
        userAuthority = PrefUtils.getString(getApplicationContext(), "is_user_authority", "2");
        MasterIdAtPresent = PrefUtils.getString(this, "is_masterid_atpresent", "");
        userId = PrefUtils.getString(this, "is_userid", "");
        onenetMasterIdAtPresent = PrefUtils.getString(getApplicationContext(), "is_onenetmasterid_atpresent", "");
        version = PrefUtils.getInt(getApplicationContext(), "is_version", version);
        token = PrefUtils.getString(getApplicationContext(), "is_user_token", "");
        masterType = PrefUtils.getString(getApplicationContext(), "is_master_type", "");
        masterMac= PrefUtils.getString(getApplicationContext(), "is_mastermac_atpresent", "");

        // Waiting popup, created focusable so it takes input while shown; it appears when the
        // upgrade command is sent, and each failure branch of editDeviceData and each final
        // handler message dismiss it.
        popupView = getLayoutInflater().inflate(R.layout.wait_dialog, null);
        mPopupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

        // Default state until the newest-firmware reply says otherwise: the button text claims the
        // hub is up to date and the upgrade hint stays hidden.
        tv_sj_bt.setText("当前主机已是最新版本");
        tv_message.setVisibility(View.GONE);
        tv_message_progress.setText("");
        tv_id.setText(MasterIdAtPresent);
        if (userAuthority.equals("1")) {

        } else if (userAuthority.equals("1.5")) {

        }

        // Starts the chain: the current-version query first, then, only on its success, the
        // newest-firmware lookup.
        getMasterMessagesHttp(getMasterCMD());

    }

    /**
     * 构建查询主机信息的命令
     *
     * @return
     */
    private String getMasterCMD() {
        // Query command for the hub itself; type 34002 matches the device_type field sent
        // alongside it in the form body, and device_mac identifies the hub.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("protocol_version", "1.0.0");
            jsonObject.put("cmd", "query");
            jsonObject.put("type", 34002);
            jsonObject.put("device_mac", masterMac);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String data = jsonObject.toString();
        To.log("获取主机信息cmd:" + data);
        return data;
    }

    /**
     * 获取设备信息
     */
    public void getMasterMessagesHttp(String jsonObject) {
        HttpUtils utils = new HttpUtils();
        RequestParams params = new RequestParams("UTF-8");
        params.addHeader("token", token);
        params.setContentType("application/x-www-form-urlencoded");
        try {
            // Form body, e.g.
            // master_id=<id>&cmd={"protocol_version":"1.0.0","cmd":"query",...}&device_type=34002,
            // with the command JSON appended as the cmd value.
            params.setBodyEntity(new StringEntity("master_id=" + MasterIdAtPresent + "&cmd=" + jsonObject + "&device_type=34002", "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String URLPath = GlobalConstants.URL_zigbeeCMDs;
        // The callbacks below update views directly, relying on xUtils delivering them on the main
        // thread after send has returned.
        utils.send(HttpRequest.HttpMethod.POST, URLPath, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String result = responseInfo.result;
                To.log("获取主机当前版本信息:" + result);
                try {
                    JSONObject codeObj = new JSONObject(result);
                    String code = codeObj.optString("code");
                    String msg = codeObj.optString("msg");
                    // Only code "200" counts as success; data is itself JSON text parsed a second
                    // time, and its firmware_revision becomes masterNowV.
                    if (code.equals("200")) {
                        String data = codeObj.optString("data");
                        JSONObject dataObj = new JSONObject(data);
                        masterNowV = dataObj.optString("firmware_revision");
                        tv_author.setText("V" + masterNowV);
                        // Chained here so the newest version is fetched only after masterNowV
                        // holds the hub's reported revision, which the comparison in that callback
                        // needs.
                        getMasterNewMessagesHttp();
                    } else {
                        To.tos2(getApplicationContext(), "获取失败！" + msg);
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
     * 获取主机升级进度
     */
    public void getMasterProgressHttp() {
        HttpUtils utils = new HttpUtils();
        RequestParams params = new RequestParams("UTF-8");
        params.addHeader("token", token);
        params.setContentType("application/x-www-form-urlencoded");
        try {
            // Progress is looked up by hub MAC alone, e.g. body master_mac=<mac>.
            params.setBodyEntity(new StringEntity("master_mac=" + masterMac, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String URLPath = GlobalConstants.URL_get_upgrade_progress;
        utils.send(HttpRequest.HttpMethod.POST, URLPath, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String result = responseInfo.result;
                To.log("获取主机升级进度:" + result);
                try {
                    JSONObject codeObj = new JSONObject(result);
                    String code = codeObj.optString("code");
                    String msg = codeObj.optString("msg");
                    if (code.equals("200")) {
                        String data = codeObj.optString("data");
                        JSONObject dataObj = new JSONObject(data);
                        // A reply without data.result changes neither the text nor flagProgress;
                        // result is more JSON text whose value is a percentage, e.g. {"value":40}
                        // shows 当前进度：40%..., and a missing value reads as 0 through optInt.
                        if (dataObj.has("result")) {
                            String result2 = dataObj.optString("result");
                            JSONObject datas = new JSONObject(result2);
                            int value = datas.optInt("value");
                            tv_message_progress.setText("当前进度："+value+"%...");
                            // Only exactly 100 sets flagProgress, which the polling thread reads
                            // on a later check to stop and report success.
                            if (value == 100) {
                                To.log("value==100");
                                flagProgress=true;
                                tv_message_progress.setText("升级完成");
                            }
                        }
                    } else {
                        To.tos2(getApplicationContext(), "获取失败！" + msg);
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
     * 获取主机最新的信息
     */
    public void getMasterNewMessagesHttp() {
        HttpUtils utils = new HttpUtils();
        RequestParams params = new RequestParams("UTF-8");
        params.addHeader("token", token);
        params.setContentType("application/x-www-form-urlencoded");

        // Newest firmware is requested with only the token header and no body.
        String URLPath = GlobalConstants.URL_get_last_firmware_info;
        utils.send(HttpRequest.HttpMethod.POST, URLPath, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String result = responseInfo.result;
                To.log("获取主机最新固件信息:" + result);
                try {
                    JSONObject codeObj = new JSONObject(result);
                    String code = codeObj.optString("code");
                    String msg = codeObj.optString("msg");
                    if (code.equals("200")) {
                        String data = codeObj.optString("data");
                        JSONObject dataObj = new JSONObject(data);

                        masterNewV = dataObj.optString("firmware_revision");
                        firmware_id = dataObj.optString("firmware_id");
                        firmware_note = dataObj.optString("firmware_note");
                        iot_update_script = dataObj.optString("iot_update_script");

                        master_v.setText("V" + masterNewV);
                        // The upgrade is offered only when the current revision converts to a
                        // smaller number than the newest one; otherwise the up-to-date text is set
                        // and tv_message keeps its existing visibility.
                        if (To.strNumToIntNum(masterNowV) < To.strNumToIntNum(masterNewV)) {
                            tv_sj_bt.setText("升级主机最新版本");
                            tv_message.setVisibility(View.VISIBLE);
                        } else {
                            tv_sj_bt.setText("当前主机已是最新版本");
                        }
                    } else {
                        To.tos2(getApplicationContext(), "获取失败！" + msg);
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
     * 向主机发送控制命令
     *
     * @param jsonObject
     */
    public void editDeviceData(String jsonObject) {
        HttpUtils utils = new HttpUtils();
        RequestParams params = new RequestParams("UTF-8");
        params.addHeader("token", token);
        params.setContentType("application/x-www-form-urlencoded");
        try {
            // Same endpoint and body shape as the version query, but cmd carries the control
            // command built in onActivityResult.
            params.setBodyEntity(new StringEntity("master_id=" + MasterIdAtPresent + "&cmd=" + jsonObject + "&device_type=34002", "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        String URLPath = GlobalConstants.URL_zigbeeCMDs;
        utils.send(HttpRequest.HttpMethod.POST, URLPath, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String result = responseInfo.result;
                To.log("发送主机升级命令:" + result);
                try {
                    JSONObject codeObj = new JSONObject(result);
                    String code = codeObj.optString("code");
                    String msg = codeObj.optString("msg");
                    if (code.equals("200")) {
                        // A 200 reply starts polling on a new thread and leaves the popup open;
                        // the polling outcome closes it later through mHandler.
                        mThread = new Thread(mRunnable);
                        mThread.start();
                    } else {
                        // Rejection, parse failure and network failure close the popup at once,
                        // because no polling thread is started on these paths.
                        To.tos2(getApplicationContext(), "获取失败！" + msg);
                        mPopupWindow.dismiss();

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    mPopupWindow.dismiss();
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                To.tos(getApplicationContext(), "网络失败");
                mPopupWindow.dismiss();
            }
        });
    }

    /**
     * 轮询主机升级进度，最多40次
     */
    private Thread mThread = null;
    /**
     * Written by the progress callback and read by the polling thread, so it is volatile to make
     * the update visible across the two threads.
     */
    private volatile boolean flagProgress = false;
    /**
     * Polls every 10 seconds for at most 40 rounds, about 400 seconds, and reports through
     * mHandler instead of touching views from this background thread.
     */
    private Runnable mRunnable = new Runnable() {

        @Override
        public void run() {
            int flag = 0;
            for (;;) {
                flag++;
                try {
                    // Sleep comes before the request, so the first poll goes out 10 seconds after
                    // acceptance; an interrupt from onDestroy ends the thread without sending any
                    // message.
                    Thread.sleep(10000);
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                    return;
                }
                // Only fires the request; the reply arrives later on the main thread, so the check
                // below sees replies from earlier rounds and a 100% reply may be noticed one round
                // later.
                getMasterProgressHttp();

                if (flagProgress) {
                    To.log("退出break");
                    break;
                }
                // flag counts rounds from 1, so the loop exits right after the 40th request is
                // sent.
                if (flag == 40) {
                    break;
                }
            }
            To.log("退出break2");
            msg1 = new Message();
            // 0 is sent after 100%, 1 after the 40th round without reaching 100%.
            msg1.what = flagProgress ? 0 : 1;
            mHandler.sendMessage(msg1);
        }
    };
    Message msg1;
    /**
     * Created as a field while the activity is built on the main thread, so handleMessage runs
     * there and may update views and the popup.
     */
    Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            // Success: the hub now runs masterNewV, so masterNowV is updated and a repeat tap on
            // the upgrade control finds nothing newer.
            if (msg.what == 0) {
                To.log("what==0");
                mPopupWindow.dismiss();
                tv_message_progress.setText("升级完成");
                masterNowV=masterNewV;
                tv_message.setVisibility(View.GONE);
                tv_sj_bt.setText("当前主机已是最新版本");
            } else if (msg.what == 1) {
                mPopupWindow.dismiss();
                tv_message_progress.setText("升级超时");
                tv_sj_bt.setText("升级主机最新版本");
            }
        }
    };

    /**
     * 有新版本时弹出升级确认框
     *
     * @param view
     */
    public void updateOnClick(View view) {
        // Same comparison as in getMasterNewMessagesHttp; the confirmation screen opens with
        // request code 1000, which onActivityResult checks.
        if (To.strNumToIntNum(masterNowV) < To.strNumToIntNum(masterNewV)) {
            Intent intent = new Intent();
            intent.setClass(this, LockUserManageDelActivity.class);
            intent.putExtra("flag", "other");
            intent.putExtra("title", "是否升级主机？");
            intent.putExtra("text", "升级时请勿操作设备\n保持主机在线！");
            startActivityForResult(intent, 1000);
        } else {
            To.tos(getApplicationContext(), "当前无新版本！");
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        To.log("onActivityResult requestCode:" + requestCode);
        if (requestCode == 1000) {
            // 1001 is the result code taken as confirmation; any other result, including leaving
            // with back, sends nothing.
            if (resultCode == 1001) {
                JSONArray arrayCommands = new JSONArray();
                JSONObject jsonObject = new JSONObject();
                JSONObject cmdObject = new JSONObject();
                try {
                    // Control command: one commands entry,
                    // {"code":"iot_update_script","value":<script>}, plus the same
                    // protocol_version, type and device_mac fields as the query.
                    cmdObject.put("code", "iot_update_script");
                    cmdObject.put("value", iot_update_script);
                    arrayCommands.put(cmdObject);

                    jsonObject.put("protocol_version", "1.0.0");
                    jsonObject.put("cmd", "control");
                    jsonObject.put("type", 34002);
                    jsonObject.put("commands", arrayCommands);
                    jsonObject.put("device_mac", masterMac);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                To.log("升级主机发送的命令：" + jsonObject.toString());
                tv_sj_bt.setText("升级中...");
                // The popup goes up before the request, so it covers the screen while the command
                // is sent and during the polling that follows.
                mPopupWindow.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
                editDeviceData(jsonObject.toString());

            }
        }

    }

    public void settingOnClick(View view) {
    }

    public void back(View view) {
        finish();
    }

    @Override
    protected void onDestroy() {
        // Interrupting wakes the thread from its sleep and its catch returns, so no polling
        // continues after the screen is gone.
        if (mThread != null) {
            mThread.interrupt();
        }
        super.onDestroy();
    }

}
