/*
 * Stand-in for the JPush push service's client (the push cloud is not rebuilt): setAlias registers
 * the alias with the stand-in server (stubs/server) and polls it for the push messages queued for
 * that alias, handing each to the app as JPush's custom-message broadcast.
 */
package cn.jpush.android.api;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.example.homeiot.global.GlobalConstants;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;

public class JPushInterface {
	private static Context appContext;
	private static String currentAlias;
	private static Thread poller;

	public static void init(Context context) {
	}

	public static synchronized void setAlias(Context context, String alias, Object callback) {
		appContext = context.getApplicationContext();
		currentAlias = alias;
		new Thread(() -> post("stub/alias", "{\"alias\":\"" + alias + "\"}")).start();
		if (poller == null) {
			poller = new Thread(JPushInterface::poll, "jpush-poll");
			poller.setDaemon(true);
			poller.start();
		}
	}

	private static void poll() {
		while (true) {
			try {
				Thread.sleep(300);
				Context context;
				String alias;
				synchronized (JPushInterface.class) {
					context = appContext;
					alias = currentAlias;
				}
				String reply = post("stub/push_poll", "{\"alias\":\"" + alias + "\"}");
				if (reply == null) continue;
				JSONArray messages = new org.json.JSONObject(reply).optJSONArray("data");
				for (int i = 0; messages != null && i < messages.length(); i++) {
					Intent intent = new Intent("cn.jpush.android.intent.MESSAGE_RECEIVED");
					intent.addCategory(context.getPackageName());
					intent.setPackage(context.getPackageName());
					intent.putExtra("cn.jpush.android.MESSAGE", messages.getString(i));
					new Handler(Looper.getMainLooper()).post(() -> {
						synchronized (JPushInterface.class) {
							if (appContext != context) return; // the app that asked for it has gone
						}
						context.sendBroadcast(intent);
					});
				}
			} catch (Exception e) {
				// 下次再取
			}
		}
	}

	static String post(String path, String json) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(GlobalConstants.MAIN_URL + path).openConnection();
			conn.setDoOutput(true);
			try (OutputStream out = conn.getOutputStream()) {
				out.write(json.getBytes("UTF-8"));
			}
			return new String(conn.getInputStream().readAllBytes(), "UTF-8");
		} catch (Exception e) {
			return null;
		}
	}
}
