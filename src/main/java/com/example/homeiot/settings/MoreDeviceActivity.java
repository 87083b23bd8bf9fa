/*
 * Fetches a link from the server using the stored token, hands it to an app that handles
 * ACTION_VIEW, and then closes itself. onCreate reads the token and calls getUrlHttp at once, so
 * the layout is seen only while the request is in flight or after a failure. On failure a toast
 * explains it, and the screen stays open until back(View) finishes it.
 */
package com.example.homeiot.settings;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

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
 * 设置-更多智能设备
 */
public class MoreDeviceActivity extends Activity {

    private String token;
    String url = "http://www.vendor.example";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        setContentView(R.layout.activity_settings_moredevices);

        token = PrefUtils.getString(getApplication(), "is_user_token", "");

        getUrlHttp();
    }

    /**
     * 获取网址
     */
    public void getUrlHttp() {
        HttpUtils utils = new HttpUtils();
        RequestParams params = new RequestParams("UTF-8");
        params.addHeader("token", token);
        params.setContentType("application/x-www-form-urlencoded");

        String URLPath = GlobalConstants.URL_get_urls;
        // The reply is parsed in the callback, which starts an activity and finishes this one, so
        // any navigation happens only after the request completes.
        utils.send(HttpRequest.HttpMethod.POST, URLPath, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String result = responseInfo.result;
                // Shows the raw reply as a toast before any parsing, for every response that
                // reaches onSuccess.
                To.tos2(getApplicationContext(), "result:" + result);
                try {
                    JSONObject codeObj = new JSONObject(result);
                    String code = codeObj.optString("code");
                    String msg = codeObj.optString("msg");
                    // Success needs code "200"; data and its device member are each JSON text
                    // parsed again, and device.url is the link that gets opened.
                    if (code.equals("200")) {
                        String data = codeObj.optString("data");
                        JSONObject dataObj = new JSONObject(data);
                        String data2 = dataObj.optString("device");
                        JSONObject dataObj2 = new JSONObject(data2);
                        String url = dataObj2.optString("url");
                        //实例化Uri
                        Uri uri= Uri.parse(url);
//实例化Intent
                        Intent intent=new Intent(Intent.ACTION_VIEW,uri);
//Activity中添加以下方法启动系统浏览器
                        startActivity(intent);
                        // finish() right after startActivity removes this screen, so going back
                        // from the opened app skips it.
                        finish();
                    } else {
                        To.tos(getApplicationContext(), "获取失败 "+msg);
                    }
                } catch (JSONException e) {
                    // Malformed data or device text ends here, with a generic failure toast and no
                    // navigation.
                    e.printStackTrace();
                    To.tos(getApplicationContext(), "获取失败");
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // A network failure also leaves the screen open, with back(View) as its exit.
                To.tos(getApplicationContext(), "网络失败");
            }
        });
    }

    public void back(View view) {
        finish();
    }

}
