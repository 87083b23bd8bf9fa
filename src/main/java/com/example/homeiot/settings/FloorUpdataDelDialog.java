/*
 * Small menu activity for one floor that offers to rename or delete it, and asks a second dialog
 * activity to confirm before calling the server. The launching intent supplies floorName and
 * floorId. updata opens a name editor with request 1000, and del opens a confirmation dialog with
 * request 2000. When either returns result 1001, onActivityResult sends the matching form-encoded
 * POST with the saved token header. It then returns 1001 (renamed) or 1002 (deleted) to its own
 * caller and finishes without waiting for the reply, whose callback toasts the outcome and reloads
 * floor data on code 200.
 */
package com.example.homeiot.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.example.homeiot.DeleteDialog;
import com.example.homeiot.GetAllDataOfHttp;
import com.example.homeiot.R;
import com.example.homeiot.add_device.NameDialogActivity;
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
import java.net.URLEncoder;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class FloorUpdataDelDialog extends Activity {

	private TextView tv_exit;
	private TextView tv_two;
	String deviceId;
	private String flag;
	/**
	 * Filled from the launching intent in onCreate, and replaced with the edited name before the
	 * rename request is sent.
	 */
	private String floorName;
	/**
	 * Sent as the id in both requests and passed to the delete dialog under the sceneId extra key.
	 */
	private String floorId;
	private static final int SCANNIN_GREQUEST_CODE = 1;
	private String token;
	private String MasterIdAtPresent;
	private String type;
	private String deviceName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_updata_del);
		// The token is read once here and sent as the token header of both requests, so it must be
		// stored before this activity opens.
		token = PrefUtils.getString(getApplication(), "is_user_token", "");
		MasterIdAtPresent = PrefUtils.getString(getApplication(),
				"is_masterid_atpresent", "");
		tv_exit = (TextView) findViewById(R.id.tv_exit);
		tv_two = (TextView) findViewById(R.id.tv_two);
		tv_exit.setText("修改楼层名称");
		tv_two.setText("删除楼层");
		Intent intent = getIntent();
		flag = intent.getStringExtra("flag");
		floorName = intent.getStringExtra("floorName");
		floorId = intent.getStringExtra("floorId");
	}

	/**
	 * Any touch the views don't consume, such as a tap outside the two menu items, closes the
	 * dialog without setting a result.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		finish();

		return true;
	}	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		 // Request 1000 comes from updata, and result 1001 from the name editor carries the new
		 // name in the name extra.
		 if (requestCode == 1000) {
			if (resultCode == 1001) {
				floorName = data.getStringExtra("name");
				updataFloorNameHttp(floorId, floorName);
				// The request runs asynchronously, so the caller gets result 1001 at once, before
				// the server answers. The callback toasts use the application context, which
				// outlives this activity.
				Intent intent = new Intent();
				setResult(1001, intent);
				finish();
			}
		} else if (requestCode == 2000) {
			if (resultCode == 1001) {
				deleteFloorNameHttp(floorId);
				Intent intent = new Intent();
				setResult(1002, intent);
				finish();
			}
		}

	}

	
	/**
	 * 修改楼层
	 * @param view
	 */
	public void updata(View view) {
		Intent intent = new Intent();
		intent.setClass(this, NameDialogActivity.class);
		intent.putExtra("title", "修改楼层名称");
		intent.putExtra("name", floorName);
		startActivityForResult(intent, 1000);
	}
	/**
	 * 删除楼层
	 * @param view
	 */
	public void del(View view) {
		Intent intent3 = new Intent();
		intent3.setClass(getApplicationContext(), DeleteDialog.class);
		intent3.putExtra("flag", "del");
		intent3.putExtra("message", "是否确认删除:\n" + floorName);
		intent3.putExtra("sceneId", floorId);
		startActivityForResult(intent3, 2000);
	
	}
	

	/**
	 * 修改楼层名称
	 */
	public void updataFloorNameHttp(final String Id,
			final String floorName) {

		HttpUtils mhttpUtils = new HttpUtils();

		RequestParams params = new RequestParams("UTF-8");
		params.addHeader("token", token);
		params.setContentType("application/x-www-form-urlencoded");
		try {
			// The name is URL-encoded as UTF-8 so that spaces and non-ASCII text survive the form
			// body; for example, the name A B becomes name=A+B.
			StringEntity entity = new StringEntity("id="+To.strNumToIntNum(Id)+"&name="+URLEncoder.encode(String.valueOf(floorName), "UTF-8"), "UTF-8");
			params.setBodyEntity(entity);
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		mhttpUtils.send(HttpRequest.HttpMethod.POST, GlobalConstants.URL_floor_edit, params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						JSONObject dataObj = null;
						String result = responseInfo.result;
						To.log("修改楼层：" + result);
						try {
							 dataObj = new JSONObject(result);
						} catch (JSONException e1) {
							To
							.tos(getApplicationContext(),"修改楼层json失败！");
							e1.printStackTrace();
							return;
						}
						// optString returns an empty string for a missing code, and that value
						// falls into the failure branch.
						String code = dataObj.optString("code");
						String msg = dataObj.optString("msg");
						if (code.equals("200")) {
							To.tos(getApplicationContext(),
									"修改成功");
							// After a successful rename, the floor data is reloaded through
							// GetAllDataOfHttp with the argument ROOM.
							new GetAllDataOfHttp(FloorUpdataDelDialog.this)
							.getFloorData(
									"ROOM");
						} else {
							To
									.tos(getApplicationContext(),
											"修改楼层失败！"+msg);
						}
					}
					@Override
					public void onFailure(HttpException error, String msg) {
						To.tos(getApplicationContext(),
								"修改楼层网络失败！");
					}
				});
	}
	
	/**
	 * 删除楼层
	 */
	public void deleteFloorNameHttp(final String Id) {

		HttpUtils mhttpUtils = new HttpUtils();

		RequestParams params = new RequestParams("UTF-8");
		params.addHeader("token", token);
		params.setContentType("application/x-www-form-urlencoded");
		try {
			// Deletion sends only the id field in the form body.
			StringEntity entity = new StringEntity("id="+To.strNumToIntNum(Id), "UTF-8");
			params.setBodyEntity(entity);
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		mhttpUtils.send(HttpRequest.HttpMethod.POST, GlobalConstants.URL_floor_delete, params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						JSONObject dataObj = null;
						String result = responseInfo.result;
						To.log("删除楼层：" + result);
						try {
							 dataObj = new JSONObject(result);
						} catch (JSONException e1) {
							To
							.tos(getApplicationContext(),"删除楼层json失败！");
							e1.printStackTrace();
							return;
						}
						String code = dataObj.optString("code");
						String msg = dataObj.optString("msg");
						// On code 200 the deletion is toasted and floor data is reloaded as after
						// a rename. Any other code shows the server msg after the failure text.
						if (code.equals("200")) {
							To.tos(getApplicationContext(),
									"删除成功");
							new GetAllDataOfHttp(FloorUpdataDelDialog.this)
							.getFloorData(
									"ROOM");
						} else {
							To
									.tos(getApplicationContext(),
											"删除楼层失败！"+msg);
						}
					}
					@Override
					public void onFailure(HttpException error, String msg) {
						To.tos(getApplicationContext(),
								"删除楼层网络失败！");
					}
				});
	}
}
