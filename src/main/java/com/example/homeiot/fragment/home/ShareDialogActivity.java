/*
 * Shows a share QR code for the active master. onCreate reads the saved token and master id and
 * calls getShareCodeHttp. That method POSTs the id to the share-code endpoint and, on a 200 reply
 * with non-empty data, takes the part of data from "?key=" onward, prefixes it with a fixed base
 * address and passes it to createQRImage. createQRImage renders the text into a 600×600 bitmap on
 * the page's ImageView. Any touch on the activity itself closes it.
 */
package com.example.homeiot.fragment.home;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.example.homeiot.R;
import com.example.homeiot.global.GlobalConstants;
import com.example.homeiot.utils.PrefUtils;
import com.example.homeiot.utils.To;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.UnsupportedEncodingException;
import java.util.Hashtable;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class ShareDialogActivity extends Activity{
	/*扫一扫相关*/
	private int QR_WIDTH = 600;
	/**
	 * Size in pixels of both the encoded matrix and the bitmap; the pixel array holds width times
	 * height entries.
	 */
	private int QR_HEIGHT = 600;
	private String appDownURL ="http://m.appshare.example?_sc";
	private ImageView sweepIV;
	private String token;
	private String MasterIdAtPresent;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_share);
		sweepIV = (ImageView) findViewById(R.id.iv_qrcode);

		token =  PrefUtils.getString(getApplication(),"is_user_token", "");
		MasterIdAtPresent = PrefUtils.getString(getApplicationContext(), "is_masterid_atpresent", "");
		getShareCodeHttp(MasterIdAtPresent,token);
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		finish();
		return true;
	}

	public void getShareCodeHttp(final String masterid, final String token){

		To.tos2(getApplicationContext(), "masterid:"+masterid);
		HttpUtils utils = new HttpUtils();
		RequestParams params = new RequestParams("UTF-8");
		// The token goes in a header, and the id goes in a form-encoded body as master_id=<id>,
		// which is not URL-escaped here.
		params.addHeader("token", token);//添加头数据
		params.setContentType("application/x-www-form-urlencoded");//设置请求体的类型
		try {
			params.setBodyEntity(new StringEntity("master_id="+masterid, "UTF-8"));//设置请求体
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		utils.send(HttpRequest.HttpMethod.POST, GlobalConstants.URL_get_ShareCode, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				To.log("result:" + result);
				try {
					JSONObject codeObj = new JSONObject(result);
					String code = codeObj.optString("code");
					String msg = codeObj.optString("msg");
					if (code.equals("200") && codeObj.optString("data").length() > 0) {
						String data = codeObj.optString("data");
						To.log("data:" + data);
						int i;
						// Finds the index just before "?key=": for data "abc?key=9" the loop stops
						// at i=2, and data.substring(3) is "?key=9". If the marker is absent, i
						// ends at the length minus 6 (or 0 for data of six characters or fewer),
						// and the tail from i+1 is used anyway.
						for(i=0;i<data.length()-6;i++) {
							String test = data.substring(i+1,i+6);
							if(test.equals("?key=")) {
								break;
							}
						}

						// The chain compares fixed literals, so the branch taken is the one whose
						// two strings are equal, which is the fourth; the others, including the
						// one that passes data unchanged, run only if those literals are changed.
						if("app_company_delta".equals("app_company_alpha")){
							String urlStr = "https://appshare-2.example/"+data.substring(i+1);
							To.log("app_company urlStr"+urlStr);
							createQRImage(urlStr);
						}else if("app_company_delta".equals("app_company_beta")) {
							String urlStr = "https://appshare.example/"+data.substring(i+1);
							To.log("app_company urlStr"+urlStr);
							createQRImage(urlStr);
						}else if("app_company_delta".equals("app_company_gamma")){
							String urlStr = "https://appshare-4.example/"+data.substring(i+1);
							To.log("app_company urlStr"+urlStr);
							createQRImage(urlStr);
						}else if("app_company_delta".equals("app_company_delta")){
							String urlStr = "http://www.vendor.example/"+data.substring(i+1);
							To.log("app_company urlStr"+urlStr);
							createQRImage(urlStr);
						}else{
							createQRImage(data);
							To.log("app_company urlStr"+data);
						}

					} else {
						// A non-200 code or empty data shows the server message and leaves the
						// image unset.
						To.tos(getApplicationContext(), "获取二维码失败" + msg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					To.tos(getApplicationContext(), "获取二维码失败");
				}
			}
			@Override
			public void onFailure(HttpException error, String msg) {
				To.tos(getApplicationContext(), "获取二维码网络失败");
			}
		});
	}


	/*************************************************************扫一扫*****************************************************************/
	public void createQRImage(String url)
	{
		try
		{
			// Null or empty text returns without touching the image view.
			if (url == null || "".equals(url) || url.length() < 1)
			{
				return;
			}
			Hashtable<EncodeHintType, String> hints = new Hashtable<EncodeHintType, String>();
			// The UTF-8 hint lets non-ASCII characters in the text be encoded.
			hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
			QRCodeWriter writer = new QRCodeWriter();
			BitMatrix bitMatrix = writer.encode(url, BarcodeFormat.QR_CODE, QR_WIDTH, QR_HEIGHT, hints);
			int[] pixels = new int[QR_WIDTH * QR_HEIGHT];
			for (int y = 0; y < QR_HEIGHT; y++)
			{
				for (int x = 0; x < QR_WIDTH; x++)
				{
					// Set modules become opaque black and the rest opaque white, stored row-major
					// at y*width+x.
					if (bitMatrix.get(x, y))
					{
						pixels[y * QR_WIDTH + x] = 0xff000000;
					}
					else
					{
						pixels[y * QR_WIDTH + x] = 0xffffffff;
					}
				}
			}
			Bitmap bitmap = Bitmap.createBitmap(QR_WIDTH, QR_HEIGHT, Bitmap.Config.ARGB_8888);
			bitmap.setPixels(pixels, 0, QR_WIDTH, 0, 0, QR_WIDTH, QR_HEIGHT);
			sweepIV.setImageBitmap(bitmap);
		}
		catch (WriterException e)
		{
			// An encode failure is only logged, and the image stays as it was.
			e.printStackTrace();
		}
	}

}
