/*
 * Lets the user scan a QR code to add a Zigbee master. The scan screen returns a string, which is
 * searched for a "?key=...&account=" pattern that binds a shared master, and for a "?mac=" pattern
 * that binds a master by its code. Each bind is a form POST that carries the stored token. A wait
 * popup is shown while the request runs and is closed on network failure, a non-200 reply or bad
 * JSON; on success the app data is reloaded and the screen finishes. A receiver registered in
 * onCreate must be unregistered in onDestroy, and camera access is probed once at start.
 */
package com.example.homeiot.add_zigbeeMaster;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.example.homeiot.GetAllDataOfHttp;
import com.example.homeiot.R;
import com.example.homeiot.global.GlobalConstants;
import com.example.homeiot.utils.PrefUtils;
import com.example.homeiot.utils.To;
import com.example.qr_codescan.MipcaActivityCapture;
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
 * 主机配网第五步：是否进行二维码扫描
 */
public class AddZigbeeQRCodeScan extends Activity {


    private static final int SCANNIN_GREQUEST_CODE = 1;
    private MsgReceiver msgReceiver; //广播


    /**
     * Read once in onCreate from preferences (empty if never saved) and sent as the "token" header
     * of both bind requests.
     */
    private String token ;

    /**mPopupWindow相关的控件*/
    private View popupView ;
    /**
     * Created focusable, so while it shows it takes touch focus; both bind methods show it at the
     * screen centre.
     */
    private PopupWindow mPopupWindow ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);//透明状态栏  19以上支持
        setContentView(R.layout.activity_add_zigbeemaster1);

        //拿到保存token的值
        token = PrefUtils.getString(getApplication(),"is_user_token","");

        // Inflated with no parent, so the popup's own width and height decide its size.
        popupView = getLayoutInflater().inflate(R.layout.wait_dialog,null );
        // 创建弹出框
        mPopupWindow =   new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT,true);


        //实例化广播类
        msgReceiver = new MsgReceiver();
        //开启广播
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.example.communication.RECEIVER");
        // Every registration here needs the unregisterReceiver call in onDestroy, otherwise the
        // activity leaks the receiver.
        AddZigbeeQRCodeScan.this.registerReceiver(msgReceiver,intentFilter);

        //检测摄像头权限
        boolean aa = isCameraUseable() ;
        // Only warns; the scan button still works, and the scanner will then fail to open the
        // camera itself.
        if (aa== false){
            To.tos(getApplicationContext(),"摄像头权限未开启，请到手机系统设置开启！");
        }


    }

    /**
     * 打开扫码界面，等待返回结果
     *
     * @param view
     */
    public void QRCodeScanMaster(View view) {
        //点击扫描二维码
        Intent intent = new Intent();
        intent.setClass(this, MipcaActivityCapture.class);
        // 1000 is the request code that onActivityResult checks; SCANNIN_GREQUEST_CODE is not the
        // one sent.
        startActivityForResult(intent, 1000);

    }


    /**
     * 扫描二维码后回调的方法
     *
     * @param requestCode
     * @param resultCode
     * @param data
     *
     * 请求码+响应码 + data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        //处理扫描结果
        if (requestCode == 1000) {
            // Only result code 1001 is parsed; any other code, including a cancelled scan, is
            // ignored.
            if (resultCode == 1001) {
                //判断扫描的二维码字符串的内容
                String result = data.getStringExtra("result") ;

                // Shows the raw scanned text before any parsing.
                To.tos2(getApplicationContext(),result);

                         /*
                        * 二维码的格式：
                        * Zigbee主机：...?mac=xxxx
                        * 分享的主机：...?key=xxxx&account=xxxx
                        * */
                //#字符串截取用于判断二维码扫出来的是分享主机还是
                for(int i=0;i<result.length()-6;i++){
                    // The five-character window starts at i+1, so i sits one before the '?'.
                    // Example: in "x?key=K1&account=u" the '?' is at 1, so i=0; the key starts at
                    // i+6=6, "account=" is found at j=9, and the id is substring(6,8)="K1", which
                    // leaves out the '&' at j-1. If "&account=" comes straight after "?key=", the
                    // id is empty and the error toast is shown.
                    if(result.substring(i+1,i+6).equals("?key=") ){

                        //#字符串截取
                        for(int j=i+6;j<=result.length()-8;j++){
                            if(result.substring(j,j+8).equals("account=") ){
                                //#字符串截取
                                String qrcodeId =  result.substring(i + 6, j - 1);
                                To.log(qrcodeId);
                                // Stops the inner search after the first "account=".
                                j = result.length();

                                //如果截取不到二维码
                                if(qrcodeId.equals("")){
                                    To.tos(getApplicationContext(), "错误！，格式不正确");
                                    break ;
                                }else{
                                    To.tos(getApplicationContext(),qrcodeId);

                                    //根据二维码解析的id,进行http添加
                                    BindShareMasterHttp(qrcodeId) ;//添加分享的主机
                                }
                            }
                        }
                        // Stops the outer search after the first "?key=", even when no "account="
                        // followed it.
                        i = result.length();
                    }
                }
                //#截取mac用于添加主机
                for(int i=0;i<result.length()-6;i++){
                    // Uses the same window as above. For "x?mac=AB12", i=0 and the id is
                    // substring(6)="AB12", everything to the end of the text. Both searches run on
                    // every result, so text holding both patterns starts both requests.
                    if(result.substring(i+1,i+6).equals("?mac=") ){
                        //#字符串截取
                        String qrcodeId =  result.substring(i+6);
                        // Stops after the first "?mac=".
                        i = result.length();
                        //如果截取不到二维码
                        if(qrcodeId.equals("")){
                            To.tos(getApplicationContext(), "错误！，格式不正确");
                            break ;
                        }else{
                            To.tos(getApplicationContext(),qrcodeId);

                            //根据二维码解析的id,进行http添加
                            bindZigbeeMasterHttp(qrcodeId) ;//添加主机
                        }
                    }
                }
            }
        }
    }


    /**
     * 添加Zigbee主机HTTP
     * @param qrcodeId
     */
    public void bindZigbeeMasterHttp(String qrcodeId){

        // Shown before the request starts; each callback branch below has to close it.
        mPopupWindow.showAtLocation(getWindow().getDecorView(),Gravity.CENTER,0,0) ;

        To.log("qrcode:" + qrcodeId);
        //进行网络请求
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams("UTF-8");

        //请求头
        params.addHeader("token",token);

        //设置以表单的形式传递数据
        params.setContentType("application/x-www-form-urlencoded");
        // The id goes into the form body as it stands, without URL encoding, under the field name
        // "qrcode".
        StringEntity entity = null;
        try {
            entity = new StringEntity("qrcode="+qrcodeId, "UTF-8");
            params.setBodyEntity(entity);
        } catch (UnsupportedEncodingException e1) {
            // Java always supports UTF-8, so this handler is not expected to run.
            e1.printStackTrace();
        }

        //发送post请求
        httpUtils.send(HttpRequest.HttpMethod.POST, GlobalConstants.URL_bindZigbeeMaseter, params, new RequestCallBack<String>() {
            //失败后执行
            @Override
            public void onFailure(HttpException e, String s) {
                To.tos(getApplicationContext(),"添加主机网络失败");

                mPopupWindow.dismiss();
            }
            //请求成功后执行
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String result = responseInfo.result ;
                To.log("result:"+result);

                try {
                    JSONObject jb = new JSONObject(result);
                    String code = jb.optString("code");
                    String msg = jb.optString("msg");
                    // Reply codes: "200" is success, "0" is a refusal, and anything else is an
                    // error; a missing code reads as "" and falls to the last branch. The server's
                    // msg is added to each toast.
                    if(code.equals("200")) {
                        To.tos(getApplicationContext(),"添加主机成功！"+msg);

                        // "data" holds a nested JSON object. If it is missing, optString gives ""
                        // and new JSONObject("") throws, so the catch below closes the popup.
                        String data = jb.optString("data");

                        //获取data后的所有参数
                        JSONObject js = new JSONObject(data) ;
                        // This id is saved as the current master, and data is then reloaded for
                        // it.
                        String master_id = js.optString("master_id");
                        js.optString("master_name");

                        //保存默认状态下的master
                        PrefUtils.setString(getApplicationContext(), "is_masterid_atpresent", master_id);
                        //切换主机时获取信息h环境
                        new GetAllDataOfHttp(AddZigbeeQRCodeScan.this).changeMasterinitData(master_id,"","MAIN-CHANGE-MASTER");
                        //关闭页面
                        finish();

                        // finish() only schedules the activity's teardown, so this dismiss still
                        // runs.
                        mPopupWindow.dismiss();

                    }else if(code.equals("0")){
                        To.tos(getApplicationContext(),"添加主机失败！"+msg);
                        mPopupWindow.dismiss();
                    }else{
                        To.tos(getApplicationContext(),"添加主机错误！"+msg);

                        mPopupWindow.dismiss();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    mPopupWindow.dismiss();
                }
            }
        });

    }



    /**
     * 添加分享的Zigbee主机HTTP
     * @param qrcodeId
     */
    public void BindShareMasterHttp(String qrcodeId){

        // Shown before the request starts, as in bindZigbeeMasterHttp.
        mPopupWindow.showAtLocation(getWindow().getDecorView(),Gravity.CENTER,0,0) ;

        //进行网络请求
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams("UTF-8");

        //请求头
        params.addHeader("token",token);

        //设置以表单的形式传递数据
        params.setContentType("application/x-www-form-urlencoded");
        StringEntity entity = null;
        try {
            // The shared-master endpoint takes the id under the field name "code", not "qrcode".
            entity = new StringEntity("code="+qrcodeId, "UTF-8");
            params.setBodyEntity(entity);
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }

        //发送post请求
        httpUtils.send(HttpRequest.HttpMethod.POST, GlobalConstants.URL_bindShareMaster, params, new RequestCallBack<String>() {
            //失败后执行
            @Override
            public void onFailure(HttpException e, String s) {
                To.tos(getApplicationContext(),"添加分享主机网络失败");

                mPopupWindow.dismiss();
            }
            //请求成功后执行
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String result = responseInfo.result ;
                To.log("添加分享主机result:"+result);

                try {
                    JSONObject jb = new JSONObject(result);
                    String code = jb.optString("code");
                    String msg = jb.optString("msg");
                    // The reply's data is not read here; all data is reloaded as after a login,
                    // and no master id is stored.
                    if(code.equals("200")) {
                        To.tos(getApplicationContext(),"添加分享主机成功！"+msg);

                        //切换主机时获取信息h环境
                        new GetAllDataOfHttp(AddZigbeeQRCodeScan.this).newLoginGetData("MAIN-CHANGE-MASTER");

                        //关闭页面
                        finish();


                    }else if(code.equals("0")){
                        To.tos(getApplicationContext(),"添加分享主机失败！"+msg);
                        mPopupWindow.dismiss();
                    }else{
                        To.tos(getApplicationContext(),"添加分享主机错误！"+msg);

                        mPopupWindow.dismiss();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    mPopupWindow.dismiss();
                }
            }
        });

    }



    private void check() {
    }

    /*
    * 返回键
    * */
    public void back(View view){
        finish();
    }




    /**
     * 尝试打开摄像头，检测摄像头是否可用
     * @return
     */
    public static boolean isCameraUseable() {
        // Stays true only if opening the camera and writing its parameters back both succeed.
        boolean canUse = true;
        Camera mCamera = null;
        try {
            // Camera.open() opens the first back-facing camera and returns null when there is
            // none. getParameters then throws, and the catch turns this into false, as it does
            // when the camera is in use or camera permission is refused.
            mCamera = Camera.open();
            Camera.Parameters mParameters = mCamera.getParameters();
            mCamera.setParameters(mParameters);
        } catch (Exception e) {
            canUse = false;
        }
        if (mCamera != null) {
            // Releases the camera whether or not the probe failed, so the scan screen can open it
            // later.
            mCamera.release();
        }
        return canUse;
    }

    /**
     * Handles the "com.example.communication.RECEIVER" action and only logs the "flag" extra.
     */
    public class MsgReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            //从intent中获取flag对应的message
            String message = intent.getStringExtra("flag") ;
            To.log("AddZigbeeQRCodeScan里的广播接收着：" + message);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in onCreate.
        unregisterReceiver(msgReceiver);
    }
}
