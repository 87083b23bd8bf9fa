/*
 * Finishes adding a Wi-Fi master device. onCreate reads the user ID and the currently shown master
 * ID from preferences, takes the master ID, cloud master ID and name from the launching intent,
 * and fills the name field. It then posts a request that creates the master's initial rooms. The
 * save handler rejects an empty name, otherwise builds a GetAllDataOfHttp with this activity and
 * closes the page. addMasterHttp posts a new master to the server and, when the reply code is
 * "200", chains into addRoomsHttp with the master ID it returns. Every completion path of both
 * requests dismisses the one shared wait popup.
 */
package com.example.homeiot.addmain.wifi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.PopupWindow;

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

import org.json.JSONException;
import org.json.JSONObject;

/** 
 * 添加Wifi主机页面。
 */
public class AddWifiEndActivity extends Activity {
    /**
     * Starts as the name from the intent and is overwritten with the trimmed text of et_masterName
     * when saving.
     */
    String masterName;// 主机名称
    private String flag = "";
    /**
     * masterId and oneNetMasterId come from intent extras; MasterIdAtPresent comes from the
     * preference key "is_masterid_atpresent" and is an empty string if that key was never written.
     */
    private String masterId, oneNetMasterId, MasterIdAtPresent;
    String userId;
    private View popupView;// pop界面
    /**
     * One popup is shared by the save handler and all four HTTP callbacks, and each of them calls
     * dismiss on it. PopupWindow.dismiss returns early when the popup is not showing, so repeated
     * calls are harmless.
     */
    private PopupWindow mPopupWindow;// pop视图
    EditText et_masterName;// 主机名称

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        setContentView(R.layout.add_main_wifi_end);
        // 初始化界面控件
        et_masterName = (EditText) findViewById(R.id.et_masterName);
        // The layout is inflated with a null parent, so its root's own layout params are dropped.
        // The popup therefore gets MATCH_PARENT width and WRAP_CONTENT height, and the final true
        // makes it focusable.
        popupView = getLayoutInflater().inflate(R.layout.wait_dialog, null);
        mPopupWindow = new PopupWindow(popupView, LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT, true);
        // 读取用户ID
        userId = PrefUtils.getString(getApplication(), "is_userid", "");
        MasterIdAtPresent = PrefUtils.getString(getApplication(), "is_masterid_atpresent", "");// 目前显示的主机
        // 获得这个activity入口的flag数据
        Intent intent = this.getIntent();
        // flag selects the branch below. "firstMaster" and "notfirstMaster" run the same steps and
        // differ only in the toast text. Any other value reads no extras and sends no request.
        flag = intent.getStringExtra("flag");
        // 获得第一次添加的主机具体信息
        if (flag.equals("firstMaster")) {
            masterId = intent.getStringExtra("masterId");
            oneNetMasterId = intent.getStringExtra("oneNetMasterId");
            masterName = intent.getStringExtra("masterName");
            et_masterName.setText(masterName);
            To.tos2(AddWifiEndActivity.this, "-------->>>>>masterId:" + masterId + "oneNetMasterId:" + oneNetMasterId);
            // Rooms are requested as soon as the page opens, before the user edits or saves the
            // name, so they are tied to the masterId from the intent.
            addRoomsHttp(masterId);// 添加初始房间
        } else if (flag.equals("notfirstMaster")) {
            masterId = intent.getStringExtra("masterId");
            oneNetMasterId = intent.getStringExtra("oneNetMasterId");
            masterName = intent.getStringExtra("masterName");
            et_masterName.setText(masterName);
            To.tos2(AddWifiEndActivity.this, "----notfirstMaster---->>>>>masterId:" + masterId + "oneNetMasterId:" + oneNetMasterId);
            addRoomsHttp(masterId);// 添加初始房间
        } else if (flag.equals("test")) {
        }
    }

    /**
     * 后退按钮点击事件
     *
     * @param view
     */
    public void back(View view) {
        finish();
    }

    /**
     * 保存按钮点击事件
     *
     * @param view
     */
    public void saveOnClick(View view) {
        // Trimming means a name made only of spaces counts as empty and is rejected below.
        masterName = et_masterName.getText().toString().trim();
        if (masterName.equals("")) {
            To.tos(this, "主机名称不能为空!");
        } else {
            mPopupWindow.showAtLocation(this.getWindow().getDecorView(), Gravity.CENTER,
                    0, 0);
            // Constructing this object is the only work the save path does; the instance is not
            // kept.
            new GetAllDataOfHttp(this);
            mPopupWindow.dismiss();
            // The page closes right after the popup is dismissed, without waiting for anything
            // started by the line above.
            finish();
        }
    }

    /**
     * 添加Wifi主机
     */
    public void addMasterHttp(String userId, String deviceId, String masterName, String atPresent) {
        // A fresh HttpUtils and form-style RequestParams are built for each call; the four body
        // fields are sent as form parameters.
        HttpUtils utils = new HttpUtils();// 网络请求工具类
        RequestParams params = new RequestParams();// 参数
        params.addBodyParameter("userId", userId);
        params.addBodyParameter("deviceId", deviceId);
        params.addBodyParameter("masterName", masterName);
        params.addBodyParameter("atPresent", atPresent);
        utils.send(HttpRequest.HttpMethod.POST, GlobalConstants.URL_AddMasterServlet,
                params, new RequestCallBack<String>() {

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        String result = responseInfo.result;
                        JSONObject dataObj = null;
                        try {
                            // If parsing throws, dataObj stays null. The JSON error toast is then
                            // followed by the failure toast in the else branch below.
                            dataObj = new JSONObject(result);
                        } catch (JSONException e) {
                            To.tos(AddWifiEndActivity.this, "添加主机json错误！");
                            e.printStackTrace();
                        }

                        // optString returns "" for a missing key, so a reply without "code" counts
                        // as failure. Example: {"code":"200","masterId":"7"} leads to
                        // addRoomsHttp("7").
                        if (dataObj != null && dataObj.optString("code").equals("200")) {
                            // This local masterId shadows the field, so the field keeps the value
                            // taken from the intent.
                            String masterId = dataObj.optString("masterId");
                            // 添加初始房间，会在返回成功之后进行添加房间接口请求
                            addRoomsHttp(masterId);
                            To.tos(AddWifiEndActivity.this, "添加主机成功");
                            mPopupWindow.dismiss();
                        } else {
                            To.tos(AddWifiEndActivity.this, "添加主机失败！");
                            mPopupWindow.dismiss();
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        To.tos(AddWifiEndActivity.this, "添加主机获取网络失败");
                        mPopupWindow.dismiss();
                    }
                });
    }

    /**
     * 添加房间
     */
    public void addRoomsHttp(String masterId) {
        HttpUtils utils = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addBodyParameter("masterId", masterId);
        // Only the master ID is sent, together with an empty roomName.
        params.addBodyParameter("roomName", "");

        utils.send(HttpRequest.HttpMethod.POST, GlobalConstants.URL_AddRoomsServelet,
                params, new RequestCallBack<String>() {

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        String result = responseInfo.result;

                        JSONObject dataObj = null;
                        try {
                            dataObj = new JSONObject(result);
                        } catch (JSONException e) {
                            To.tos(AddWifiEndActivity.this, "添加房间json错误！");
                            e.printStackTrace();
                        }
                        // Uses the same success rule as the master request: parsed JSON whose
                        // "code" is exactly the string "200".
                        if (dataObj != null && dataObj.optString("code").equals("200")) {
                            To.tos(AddWifiEndActivity.this, "添加房间成功");
                            mPopupWindow.dismiss();
                        } else {
                            To.tos(AddWifiEndActivity.this, "添加房间失败！");
                            mPopupWindow.dismiss();
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        To.tos(AddWifiEndActivity.this, "添加房间获取网络失败");
                        mPopupWindow.dismiss();
                    }
                });

    }
}
