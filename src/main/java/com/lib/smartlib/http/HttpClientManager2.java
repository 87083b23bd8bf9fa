/*
 * Holds one shared OkHttpClient with 15-second connect and read timeouts. getClient hands out that
 * client. While the static debug flag is on, it instead builds a derived client on each call, and
 * that client logs each request's method and URL under the tag HopeSDK before passing it on.
 */
package com.lib.smartlib.http;

import android.content.Context;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/** The library's one HTTP client. */
public class HttpClientManager2 {
    private static final HttpClientManager2 INSTANCE = new HttpClientManager2();
    private static boolean debug;
    private final OkHttpClient client = new OkHttpClient.Builder().connectTimeout(15, TimeUnit.SECONDS).readTimeout(15, TimeUnit.SECONDS).build();

    public static HttpClientManager2 getInstance() {
        return INSTANCE;
    }

    public static void init(Context context) {
    }

    /** With debug on, each request is logged. */
    public static void setDebug(boolean on) {
        debug = on;
    }

    public OkHttpClient getClient() {
        return debug ? client.newBuilder().addInterceptor(chain -> {
            android.util.Log.d("HopeSDK", chain.request().method() + " " + chain.request().url());
            return chain.proceed(chain.request());
        }).build() : client;
    }
}
