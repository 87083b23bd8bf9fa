/*
 * Stand-in for the xUtils 2 library's HttpUtils (not served by any registry): the calls the app
 * makes, done for real with HttpURLConnection on a worker thread, results handed to the main thread.
 */
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HttpUtils {
	private static final ExecutorService POOL = Executors.newCachedThreadPool(r -> {
		Thread t = new Thread(r, "xutils-http");
		t.setDaemon(true);
		return t;
	});
	private static final Handler MAIN = new Handler(Looper.getMainLooper());

	/**
	 * Returns nothing in this stub, unlike xUtils 2, where send and download each give back an
	 * HttpHandler that can cancel the request.
	 */
	public <T> void send(HttpMethod method, String url, RequestParams params, RequestCallBack<T> callBack) {
		request(method, url, params, null, callBack);
	}

	public void download(String url, String target, RequestCallBack<File> callBack) {
		request(HttpMethod.GET, url, null, new File(target), callBack);
	}

	@SuppressWarnings("unchecked")
	private <T> void request(HttpMethod method, String url, RequestParams params, File target, RequestCallBack<T> callBack) {
		callBack.onStart();
		POOL.execute(() -> {
			try {
				HttpURLConnection conn = (HttpURLConnection) new URL(params == null ? url : params.withQuery(url)).openConnection();
				conn.setConnectTimeout(15000);
				conn.setReadTimeout(15000);
				conn.setRequestMethod(method.name());
				byte[] body = params == null ? null : params.body();
				if (params != null) {
					for (Map.Entry<String, String> h : params.headers().entrySet()) {
						conn.setRequestProperty(h.getKey(), h.getValue());
					}
				}
				if (body != null && method != HttpMethod.GET) {
					conn.setDoOutput(true);
					try (OutputStream out = conn.getOutputStream()) {
						out.write(body);
					}
				}
				int status = conn.getResponseCode();
				if (status >= 300) {
					conn.disconnect();
					throw new HttpException(status, conn.getResponseMessage());
				}
				Object result;
				try (InputStream in = conn.getInputStream()) {
					if (target != null) {
						long total = conn.getContentLengthLong(), done = 0;
						byte[] buf = new byte[8192];
						try (OutputStream out = new FileOutputStream(target)) {
							for (int n; (n = in.read(buf)) > 0;) { // a download reports how far it is
								out.write(buf, 0, n);
								long at = done += n;
								// Progress is posted only while a download is saved, always with
								// isUploading false, whereas xUtils 2 also reports upload progress
								// through onLoading.
								MAIN.post(() -> callBack.onLoading(total, at, false));
							}
						}
						result = target;
					} else {
						ByteArrayOutputStream out = new ByteArrayOutputStream();
						copy(in, out);
						result = out.toString(params == null ? "UTF-8" : params.charset());
					}
				}
				ResponseInfo<T> info = new ResponseInfo<T>((T) result, status);
				MAIN.post(() -> callBack.onSuccess(info));
			} catch (Exception e) {
				HttpException error = e instanceof HttpException ? (HttpException) e : new HttpException(e);
				MAIN.post(() -> callBack.onFailure(error, error.getMessage()));
			}
		});
	}

	private static void copy(InputStream in, OutputStream out) throws java.io.IOException {
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0;) {
			out.write(buf, 0, n);
		}
	}
}
