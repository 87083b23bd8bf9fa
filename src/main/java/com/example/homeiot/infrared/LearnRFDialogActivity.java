/*
 * Puts a transmitter into infrared or radio learning mode and waits for a push broadcast that
 * reports the result. onCreate reads the token and master id from preferences, registers
 * MsgReceiver, shows instructions chosen by the ch extra, and calls getDevIdHttp. Its callback
 * stores each returned id in DEVID and calls enterRFLearn, which posts device_id, dataid and ch.
 * MsgReceiver then returns result code 1001 with DEVID, plus a value for channels 3 and 4, and
 * finishes. The back key and exitbutton1 return 1001 with an empty DEVID, and onDestroy
 * unregisters the receiver registered in onCreate.
 */
package com.example.homeiot.infrared;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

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
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Callers get result code 1001 from the user-exit, receiver and getCMDResult paths. The HTTP
 * failure paths in getDevIdHttp and enterRFLearn call finish without setResult, so the caller then
 * gets the platform default canceled result.
 */
public class LearnRFDialogActivity extends Activity {

    /**
     * Taken from the launching intent and sent as device_id after conversion with
     * To.strNumToIntNum.
     */
    private String          deviceId;
    /**
     * Channel string from the launching intent: it picks the instruction text, is sent as ch in
     * the learn request, and values "3" or "4" make MsgReceiver attach the value extra.
     */
    private String          ch;
    private String          token;
    private String cmd_uuid,name;
    private String title;
    private TextView tv_title;
    private TextView tv_message;
    private EditText ed_name;
    private Thread mThread = null;
    private int intflag=0;
    private int devid=1020;

    private MsgReceiver msgReceiver;
    private String onenetMasterIdAtPresent;
    private String masterId;
    /**
     * Written by the getDevIdHttp callback once per returned array element, so the last element
     * wins. MsgReceiver and getCMDResult return whatever it holds when they run, which is the
     * empty initial value if the id request has not finished yet.
     */
    private String DEVID="";

    Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int what = msg.what;

        };
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_learn_explain);
        tv_title = (TextView)findViewById(R.id.tv_title);
        tv_message = (TextView)findViewById(R.id.tv_message);
        // Missing preferences give empty strings; the token is sent unchanged as the token header
        // of both requests.
        token = PrefUtils.getString(getApplication(), "is_user_token", "");
        onenetMasterIdAtPresent = PrefUtils.getString(getApplication(), "is_onenetmasterid_atpresent",
                "");
        masterId = PrefUtils.getString(getApplication(), "is_masterid_atpresent", "");

        //广播接受messge信息，来自JPush
        msgReceiver = new MsgReceiver();
        // The receiver is registered before the id request starts, so a result broadcast that
        // arrives as soon as learning begins is still delivered.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.example.communication.RECEIVER");
        // On Android 13 and later the receiver is registered with RECEIVER_NOT_EXPORTED, so
        // broadcasts from other apps are not delivered; older versions use the two-argument
        // overload, which has no export flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(msgReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(msgReceiver, intentFilter);
        }

        Intent intent = getIntent();
        deviceId = intent.getStringExtra("deviceId");
        // ch must be present in the launching intent, because the equals calls below dereference
        // it.
        ch = intent.getStringExtra("ch");

        // Any other value, for example "4", leaves the message text from the layout unchanged.
        if(ch.equals("1")){
            tv_message.setText("转发器设备灯闪烁为学习状态\n请将红外遥控器对准转发器，按下要学习的按键");
        }else  if(ch.equals("2")){
            tv_message.setText("转发器设备灯闪烁为学习状态\n请按下射频遥控器上要学习的按键");
        }else  if(ch.equals("3")){
            tv_message.setText("转发器设备灯闪烁为学习状态\n请按下窗帘遥控器向上按键");
        }


        //1.获取devid
        getDevIdHttp(masterId,"1",token);

    }


    //========================获取devid===========================
    public void getDevIdHttp(String masterid,String num,String token) {
        HttpUtils utils = new HttpUtils();
        RequestParams params = new RequestParams("UTF-8");
        params.addHeader("token", token);
        params.setContentType("application/x-www-form-urlencoded");
        //设置请求参数
        try {
            // Values are concatenated without URL encoding, so they must not contain & or =. For
            // example, masterid "M1" and num "1" give the body master_id=M1&num=1.
            params.setBodyEntity(new StringEntity("master_id=" + masterid + "&num=" +num ,"UTF-8"));
        } catch (UnsupportedEncodingException e1) {
            // This exception occurs only if UTF-8 is unsupported. Execution then continues and the
            // request is sent without a body.
            e1.printStackTrace();
        }
        utils.send(HttpRequest.HttpMethod.POST, GlobalConstants.URL_get_devid,
                params, new RequestCallBack<String>() {

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        String result = responseInfo.result;// json
                        To.log("getDevIdHttp result:" + result);

                        JSONObject dataObj = null;
                        try {
                            dataObj = new JSONObject(result);
                            String code = dataObj.optString("code");
                            String msg = dataObj.optString("msg");
                            // code is compared as a string; optString returns "" when the key is
                            // missing, which leads to the failure branch. For example,
                            // {"code":"200","data":[1021]} sets DEVID to "1021" and calls
                            // enterRFLearn(device, 1021, ch) once.
                            if (code.equals("200")) {
                                JSONArray jsonarray = dataObj.getJSONArray("data");
                                int json_length = jsonarray.length();

                                // Each array element starts its own learn request. An empty array
                                // starts none, and the dialog stays open with no feedback.
                                for (int i = 0; i < json_length; i++) {
                                    DEVID=jsonarray.getInt(i)+"";
                                    To.log("DEVID:"+DEVID);
                                    enterRFLearn(To.strNumToIntNum(deviceId),To.strNumToIntNum(DEVID),To.strNumToIntNum(ch));
                                }
                            }  else {
                               To.tos(getApplicationContext(), "获取devid失败 " + msg);
                               finish();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        To.tos(getApplicationContext(), "获取devid网络失败");

                    }
                });
    }


    /**
     * 进入学习红外/射频
     */
    public void enterRFLearn(int device_id ,       //设备ID
                           int dataid,              //设备DataID
                           int ch

    ) {
        // Body example: device_id=5&dataid=1021&ch=2. Like getDevIdHttp, it uses a fresh HttpUtils
        // for each call.
        HttpUtils utils = new HttpUtils();
        RequestParams params = new RequestParams("UTF-8");
        params.addHeader("token", token);
        params.setContentType("application/x-www-form-urlencoded");
        //设置请求参数
        try {
            params.setBodyEntity(new StringEntity("device_id=" + device_id +
                    "&dataid=" + dataid +
                    "&ch=" +ch
                    , "UTF-8"));
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        To.log("device_id=" + device_id +
                "&dataid=" + dataid +
                "&ch=" +ch);
        utils.send(HttpRequest.HttpMethod.POST, GlobalConstants.URL_rf_enter_learn,
                params, new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        String result = responseInfo.result;// json data
                        To.log("进入学习红外/射频:"+result);
                        //解析json
                        JSONObject dataObj = null;
                        try {
                            dataObj = new JSONObject(result);
                            String code = dataObj.optString("code");
                            String msg = dataObj.optString("msg");
                            // On success nothing happens here; the dialog stays open until
                            // MsgReceiver delivers the learning result.
                            if (code.equals("200")) {

                            } else {
                                To.tos(getApplicationContext(), "进入学习红外/射频失败 " + msg);
                                finish();
                            }
                        } catch (JSONException e) {
                            // An unparsable reply closes the dialog, whereas a parse error in
                            // getDevIdHttp leaves it open.
                            finish();
                            e.printStackTrace();
                        }
                    }
                    @Override
                    public void onFailure(HttpException e, String s) {
                        To.tos(getApplicationContext(), "进入学习红外/射频网络失败");
                        finish();

                    }
                });
    }

    //==========================返回键=================
    public void exitbutton1(View v) {
        // Gives the same result as the back-key branch of onKeyDown.
        Intent intent = new Intent();
        intent.putExtra("DEVID", ""); // 调用方读DEVID，空即未学习
        setResult(1001, intent);
        finish();
    }
    /**
     * GETs the response of the cloud command cmd_uuid, sending the api-key header. errno "2" is
     * handled as a timeout, ERROR "succ" as success, and anything else as failure. Unlike the
     * other paths, it returns the id under the extra key "name" instead of "DEVID".
     */
    public void getCMDResult(String cmd_uuid){
        //获取结果
        HttpUtils utils1 = new HttpUtils();
        RequestParams params1 = new RequestParams();
        params1.addHeader("api-key", GlobalConstants.sApiKey);
        String result_url="https://api.heclouds.com/cmds/"+cmd_uuid+"/resp";
        utils1.send(HttpRequest.HttpMethod.GET, result_url, params1,
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        String result = responseInfo.result;// json data
                        To.tos2(getApplicationContext(), "result:"+result);
                        JSONObject dataObj = null;
                        try {
                            dataObj = new JSONObject(result);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // Falling back to an empty object makes errno and ERROR both "", so an
                            // unparsable reply takes the failure branch instead of throwing.
                            dataObj = new JSONObject();
                        }
                        String errno=dataObj.optString("errno");
                        if(errno.equals("2")){
                            To.tos(getApplicationContext(), "学习超时，退出！");
                            Intent intent = new Intent();
                            intent.putExtra("name", "");
                            setResult(1001, intent);
                            finish();
                                intflag=intflag+1;

                        }else {
                            String ERROR = dataObj.optString("ERROR");
                            if (ERROR.equals("succ")) {
                                To.tos(getApplicationContext(), "学习成功");

                                tv_title.setText("学习成功");
                                Intent intent = new Intent();
                                intent.putExtra("name", DEVID);
                                setResult(1001, intent);
                                finish();
                            } else {
                                To.tos(getApplicationContext(), "学习失败！");
                                finish();

                            }
                        }


                    }
                    @Override
                    public void onFailure(HttpException e, String s) {
                        // A network failure only shows a toast and leaves the dialog open.
                        To.tos(getApplicationContext(), "请求结果网络失败！");

                    }
                });
    }


    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        switch (keyCode)
        {
            case KeyEvent.KEYCODE_BACK:


                // The repeat-count check limits the result and finish to the first press, so
                // auto-repeat events from a held key are ignored.
                if (event.getRepeatCount() == 0)
                {
                    Intent intent2 = new Intent();
                    intent2.putExtra("DEVID", "");
                    setResult(1001, intent2);
                    finish();
                }
                //过滤实体BACK
                break;

            default:
                break;
        }
        // Returns false for every key, including a back press it has already handled.
        return false;
    }

    //#############################内部类接收广播################################
    public class MsgReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            // The flag extra must be present, because equals is called on it; broadcasts with any
            // other flag are ignored.
            String  msgData  = intent.getStringExtra("flag");
            To.log("学习红外/射频 里的广播接收着："+msgData);
            if(msgData.equals("jiguangtuisong-learn-RF")){
                String  jiguangMessage =intent.getStringExtra("jiguangMessage");
                JSONObject dataObj = null;
                try {
                    dataObj = new JSONObject(jiguangMessage);
                    String result =dataObj.optString("result");
                    // Only the string "true" counts as success. A missing key gives "", which
                    // takes the failure branch and returns an empty DEVID.
                    if(result.equals("true")){
                        To.tos(getApplicationContext(), "学习成功！");
                        Intent intent2 = new Intent();
                        intent2.putExtra("DEVID", DEVID);
                        // Curtain channels also return the value field of the push message, or ""
                        // if the field is absent.
                        if(ch.equals("3")||ch.equals("4")){//窗帘保存录的windowcurtainValue
                            String  windowcurtainValue =dataObj.optString("value");
                            intent2.putExtra("value", windowcurtainValue );
                        }
                        LearnRFDialogActivity.this.setResult(1001, intent2);
                        finish();
                    }else {
                        To.tos(getApplicationContext(), "学习失败！");
                        Intent intent2 = new Intent();
                        intent2.putExtra("DEVID", "");
                        LearnRFDialogActivity.this.setResult(1001, intent2);
                        finish();

                    }
                } catch (JSONException e) {
                    // A malformed jiguangMessage is only logged and the dialog keeps waiting; the
                    // JSONObject constructor also throws when the extra is absent.
                    e.printStackTrace();
                }
            }

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate. Every finish path ends here, so the receiver
        // does not outlive the activity.
        unregisterReceiver(msgReceiver);
    }

}
