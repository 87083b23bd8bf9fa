/*
 * Stand-in for the JPush push service's client (the push cloud is not rebuilt): setAlias registers
 * the alias with the stand-in server (stubs/server), which keeps the push messages queued for it.
 */
package cn.jpush.android.api;

import android.content.Context;

import com.example.homeiot.global.GlobalConstants;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class JPushInterface {

	public static void init(Context context) {
	}

	public static void setAlias(Context context, String alias, Object callback) {
		new Thread(() -> post("stub/alias", "{\"alias\":\"" + alias + "\"}")).start();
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
