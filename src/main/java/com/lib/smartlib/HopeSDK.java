/*
 * Static entry point of the SDK: init stores the client credentials in RequestBodies and prepares
 * the shared HTTP client and the TCP manager, after which the other calls can be used. The HTTP
 * helpers each build a POST to baseUrl plus a path, let RequestBodies make the body, enqueue it on
 * the shared OkHttp client and hand the response text or the exception text to an HttpCallback.
 * Message callbacks, the reconnect time and TCP sends are passed straight through to
 * TcpConnectionManager.
 */
package com.lib.smartlib;

import android.content.Context;

import com.lib.smartlib.http.HttpClientManager2;
import com.lib.smartlib.http.RequestBodies;
import com.lib.smartlib.bean.ListBean;
import com.lib.smartlib.bean.UploadCloudSongs;
import com.lib.smartlib.callback.HttpCallback;
import com.lib.smartlib.callback.MsgCallback;

import java.io.File;
import java.io.IOException;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class HopeSDK {
    private static String TAG = HopeLoginBusiness.class.getSimpleName();

    /**
     * Read once when the class loads, from the system property homeiot.hope with a built-in
     * default; paths are appended as is, so they need a leading slash, as in
     * "/hopeApi/member/login".
     */
    public final static String baseUrl = System.getProperty("homeiot.hope", "http://api.vendor.example"); // setting homeiot.hope

    private HopeSDK() {

    }

    private static class HopeSDKHolder {
        private static HopeSDK instance = new HopeSDK();
    }

    public static HopeSDK getInstance() {
        return HopeSDKHolder.instance;
    }

    /**
     * Must run before login, any request or any TCP use: the credentials become static fields of
     * RequestBodies, and TcpConnectionManager needs the context to bind its service.
     */
    public static void init(Context context, String clientId, String secret, String appKey) {
        RequestBodies.clientId = clientId;
        RequestBodies.secret = secret;
        RequestBodies.appKey = appKey;
        HttpClientManager2.init(context);
        TcpConnectionManager.getInstance().init(context);
    }

    public static void setDebug(boolean debug) {
        HttpClientManager2.setDebug(debug);
    }

    public void addMsgCallback(MsgCallback callback) {
        TcpConnectionManager.getInstance().addMsgCallback(callback);
    }

    public String getCID() {
        return RequestBodies.clientId;
    }

    /**
     * onSuccess fires for any completed response, error statuses included, with the body as text;
     * onFailure only gets network errors as a string, and both run on OkHttp's callback thread.
     */
    public void httpSend(String urlPath, String postMsg, final HttpCallback callback) {
        OkHttpClient client = HttpClientManager2.getInstance().getClient();
        Request.Builder builder = new Request.Builder();
        builder.url(baseUrl + urlPath);
        RequestBody requestBody = RequestBodies.createBody(postMsg);
        builder.post(requestBody);
        Request request = builder.build();
        Call call = client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onFailure(e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String result = response.body().string();
                callback.onSuccess(result);
            }
        });
    }

    /**
     * Same flow as httpSend, but the body comes from the RequestBodies overload that also takes
     * the file with its name and type.
     */
    public void httpSendWithImage(String urlPath, String postMsg, File file, String fileName, String fileType, final HttpCallback callback) {
        OkHttpClient client = HttpClientManager2.getInstance().getClient();
        Request.Builder builder = new Request.Builder();
        builder.url(baseUrl + urlPath);
        RequestBody requestBody = RequestBodies.createBody(postMsg, file, fileName, fileType);
        builder.post(requestBody);
        Request request = builder.build();
        Call call = client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onFailure(e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String result = response.body().string();
                callback.onSuccess(result);
            }
        });
    }

    public void removeMsgCallback(MsgCallback callback) {
        TcpConnectionManager.getInstance().removeMsgCallback(callback);
    }

    /**
     * The manager keeps this value and applies it as the service timeout now, if bound, and again
     * whenever the service binds later.
     */
    public void setReconnectTime(long reconnectTime) {
        TcpConnectionManager.getInstance().setReconnectTime(reconnectTime);
    }

    /**
     * The message is dropped without notice if the TCP service is not bound yet.
     */
    public void tcpSend(int groupCode, String message) {
        TcpConnectionManager.getInstance().sendTcp(groupCode, message);
    }

    /**
     * Wraps the token and song list in an UploadCloudSongs object and hands that object, not a
     * string, to RequestBodies; the reply is delivered as in httpSend.
     */
    public void uploadCloudSong(String urlPath, List<ListBean> uploadBean, String tokenId, final HttpCallback callback) {
        OkHttpClient client = HttpClientManager2.getInstance().getClient();
        Request.Builder builder = new Request.Builder();
        builder.url(baseUrl + urlPath);
        UploadCloudSongs cloudSongs = new UploadCloudSongs();
        cloudSongs.setTokenId(tokenId);
        cloudSongs.setList(uploadBean);
        RequestBody requestBody = RequestBodies.createBody(cloudSongs);
        builder.post(requestBody);
        Request request = builder.build();
        Call call = client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onFailure(e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String result = response.body().string();
                callback.onSuccess(result);
            }
        });
    }
}
