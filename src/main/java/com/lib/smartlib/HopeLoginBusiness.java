/*
 * Singleton that logs a member in or out through the server's member endpoints and keeps the
 * resulting session. A successful login or openLogin stores the server's tokenId with two derived
 * forms, passes the MD5 form and memberId to TcpConnectionManager to open the TCP channel, and
 * sets isLogin. logout posts the encoded token back, drops the TCP channel and clears the session.
 * Replies arrive on OkHttp's callback thread, where the session fields are written, and
 * HopeSDK.init must have run first so the HTTP client and TCP manager are ready.
 */
package com.lib.smartlib;

import android.util.Log;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lib.smartlib.http.HttpClientManager2;
import com.lib.smartlib.http.RequestBodies;
import com.lib.smartlib.http.crypto.PasswordEncoder;
import com.lib.smartlib.util.ByteEncoder;
import com.lib.smartlib.util.Md5Hasher;
import com.lib.smartlib.callback.ILoginCallback;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class HopeLoginBusiness {
    private static String TAG = HopeLoginBusiness.class.getSimpleName();
    /**
     * mToken holds the raw tokenId from the server, tokenMD5 and tokenBase64 are derived from it
     * on each successful login, and empty strings mean there is no session.
     */
    private String mToken = "";
    private String tokenMD5 = "";
    private String tokenBase64 = "";
    private long deviceId = 0;
    /**
     * Set true only after a login reply with code 100000, and set false once logout finishes,
     * whether its request succeeded or failed.
     */
    private boolean isLogin = false;

    private HopeLoginBusiness() {

    }

    private static class HopeLoginHolder {
        private static HopeLoginBusiness instance = new HopeLoginBusiness();
    }

    public static HopeLoginBusiness getInstance() {
        return HopeLoginHolder.instance;
    }

    /**
     * Resets every token field and deviceId but not isLogin, which each caller clears itself.
     */
    private void tokenClean() {
        mToken = "";
        tokenMD5 = "";
        tokenBase64 = "";
        deviceId = 0;
    }

    /**
     * Returns the encoded token, which is empty before login or after logout; this same value is
     * sent as the logout body.
     */
    public String getToken() {
        return tokenBase64;
    }

    public boolean isLogin() {
        return isLogin;
    }

    /**
     * 登录接口
     */
    public void login(String phone, String password, final ILoginCallback callback) {
        OkHttpClient client = HttpClientManager2.getInstance().getClient();
        Request.Builder builder = new Request.Builder();
        JsonObject json = new JsonObject();
        json.addProperty("loginAccount", phone);
        //对密码做了加密处理
        json.addProperty("loginPasswd", PasswordEncoder.encode(password));
        // The password goes out only in PasswordEncoder's encoded form, inside a JSON body built
        // by RequestBodies.
        builder.url(HopeSDK.baseUrl + "/hopeApi/member/login");
        RequestBody requestBody = RequestBodies.createBody(json.toString());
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
                // Success is decided by the JSON code field alone: 100000 means logged in, and any
                // other value passes the raw body text to onFailure.
                String result = response.body().string();
                JsonObject jsonObject = new JsonParser().parse(result)
                        .getAsJsonObject();
                int code = jsonObject.get("code").getAsInt();
                if (code == 100000) {
                    JsonObject jsonObject2 = jsonObject.getAsJsonObject("object");
                    // The token is stored in three forms: raw, MD5 (handed to the TCP connect with
                    // memberId as the device id) and encoded through ByteEncoder (returned by
                    // getToken).
                    mToken = jsonObject2.get("tokenId").getAsString();
                    tokenMD5 = Md5Hasher.md5(mToken);
                    tokenBase64 = new String(ByteEncoder.encode(mToken.getBytes()));
                    deviceId = jsonObject2.get("memberId").getAsLong();
                    TcpConnectionManager.getInstance().connect(tokenMD5, deviceId);
                    // isLogin is set only after the TCP connect call, and onSuccess receives the
                    // raw response text.
                    isLogin = true;
                    callback.onSuccess(result);
                } else {
                    callback.onFailure(result);
                }
            }
        });
    }

    /**
     * 登出接口
     */
    public void logout(final ILoginCallback callback) {
        OkHttpClient client = HttpClientManager2.getInstance().getClient();
        Request.Builder builder = new Request.Builder();
        builder.url(HopeSDK.baseUrl + "/hopeApi/member/logout");
        // The body is the encoded token wrapped in double quotes, so it is sent as a JSON string
        // literal rather than an object.
        RequestBody requestBody = RequestBodies.createBody("\"" + tokenBase64 + "\"");
        builder.post(requestBody);
        Request request = builder.build();
        Call call = client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onFailure(e.toString());
                tokenClean();
                isLogin = false;
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String result = response.body().string();
                // The callback runs before tokenClean, so it can still read getToken, and the
                // reply counts as success whatever its HTTP status.
                callback.onSuccess(result);
                tokenClean();
                isLogin = false;
            }
        });
        // Runs right after enqueueing, so the TCP channel closes without waiting for the server's
        // logout reply.
        TcpConnectionManager.getInstance().disconnect();
    }

    /**
     * 开放平台用户加入某个系统
     */
    public void openLogin(String uid, String ustr, final ILoginCallback callback) {
        OkHttpClient client = HttpClientManager2.getInstance().getClient();
        Request.Builder builder = new Request.Builder();
        JsonObject json = new JsonObject();
        json.addProperty("userAccount", ustr);
        json.addProperty("userId", uid);
        builder.url(HopeSDK.baseUrl + "/hopeApi/member/joining");
        // The JsonObject itself is passed to the RequestBodies overload, where login passes its
        // string form.
        RequestBody requestBody = RequestBodies.createBody(json);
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
                // Unlike login, this path first requires HTTP 200; otherwise the body is closed
                // unread and the status message goes to onFailure.
                if (response.code() == 200) {
                    String result = response.body().string();
                    JsonObject jsonObject = new JsonParser().parse(result).getAsJsonObject();
                    int code = jsonObject.get("code").getAsInt();
                    if (code == 100000) {
                        // From here the session setup matches login: raw, MD5 and encoded token,
                        // memberId as device id, TCP connect, then isLogin.
                        JsonObject jsonObject2 = jsonObject.getAsJsonObject("object");
                        mToken = jsonObject2.get("tokenId").getAsString();
                        tokenMD5 = Md5Hasher.md5(mToken);
                        tokenBase64 = new String(ByteEncoder.encode(mToken.getBytes()));
                        deviceId = jsonObject2.get("memberId").getAsLong();
                        Log.d("Hope", "device: " + deviceId);
                        TcpConnectionManager.getInstance().connect(tokenMD5, deviceId);
                        isLogin = true;
                        callback.onSuccess(result);
                    } else {
                        callback.onFailure(result);
                    }
                } else {
                    response.body().close();
                    callback.onFailure(response.message());
                }
            }
        });
    }

}
