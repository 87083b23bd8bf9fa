/*
 * Hotel administration screen with three separate forms: create a hotel from an id and a name,
 * bind a user account to a hotel, and register a room number with a host MAC. onCreate fills the
 * forms from preferences, so the two secondary hotel id fields start with the stored hotel id and
 * the MAC field starts with the current host's MAC. Each button trims its fields into shared
 * fields and calls a method that posts a JSON body with the token header and toasts the server
 * msg. A wait popup shown in onActivityResult is closed on the main thread by mHandler when it
 * receives message 0.
 */
package com.example.homeiot.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.chinamobile.iot.onenet.db.dao.MasterDao;
import com.chinamobile.iot.onenet.db.domain.Master;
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

import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HotelActivity extends Activity {

	private String hotelName;
	private String hotelId;
	private EditText et_hotelName;
	private EditText et_hotelId;
	private EditText et_account;
	private EditText et_hotelId2;
	private EditText et_mac;
	private EditText et_roomid;
	private String account;
	private String hotelId2;
	private String hotelRoomId;
	private String hotelMac;
	private EditText et_hotelId3;
	private String hotelId3;
	private String token;
	/**
	 * Focusable popup built from wait_dialog in onCreate. It must exist before onActivityResult
	 * shows it or mHandler dismisses it.
	 */
	private PopupWindow mPopupWindow;
	private View popupView;
	/**
	 * Shared between mRunnable, which creates it, and mHandler, which reads its what value.
	 */
	Message msg1;
	private List<Master> masters;
	private MasterDao masterDao;
	private String masterType;
	private String MasterIdAtPresent;
	private String onenetMasterIdAtPresent;
	private String masterMac;
	private String userId;
	/**
	 * Default passed to PrefUtils.getInt when is_version has no stored value.
	 */
	private int version = 1;
	private Thread mThread = null;

	/**
	 * Overwritten in onCreate with the stored authority, whose own fallback is 2, so the 0 here is
	 * seen only before onCreate runs.
	 */
	private String userAuthority = "0";

	/**
	 * 等待后通知关闭等待弹窗
	 */
	private Runnable mRunnable = new Runnable() {

		@Override
		public void run() {
			// With i at 0 the check always passes, so run sleeps once for 10 seconds and then
			// posts message 0. An interruption ends the wait early, but the message is still sent.
			int i = 0;
			if (i < 40) {
				try {
					Thread.sleep(10000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				To.log("退出break");
			}
			To.log("退出break2");
			msg1 = new Message();
			msg1.what = 0;
			mHandler.sendMessage(msg1);
		}
	};

	/**
	 * Built with no Looper during activity construction, so it binds to the main thread. The popup
	 * is therefore dismissed on the UI thread, not on the sleeping thread.
	 */
	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 0) {
				To.log("what==0");
				mPopupWindow.dismiss();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		setContentView(R.layout.activity_hotel);
		et_hotelName = (EditText) findViewById(R.id.et_hotelName);
		et_hotelId = (EditText) findViewById(R.id.et_hotelId);
		et_account = (EditText) findViewById(R.id.et_account);
		et_hotelId2 = (EditText) findViewById(R.id.et_hotelId2);
		et_mac = (EditText) findViewById(R.id.et_mac);
		et_roomid = (EditText) findViewById(R.id.et_roomid);
		et_hotelId3 = (EditText) findViewById(R.id.et_hotelId3);
		userAuthority = PrefUtils.getString(getApplicationContext(),
				"is_user_authority", "2");
		MasterIdAtPresent = PrefUtils.getString(HotelActivity.this,
				"is_masterid_atpresent", "");
		userId = PrefUtils.getString(HotelActivity.this, "is_userid", "");
		onenetMasterIdAtPresent = PrefUtils.getString(getApplicationContext(),
				"is_onenetmasterid_atpresent", "");
		version = PrefUtils.getInt(getApplicationContext(), "is_version",
				version);
		token = PrefUtils.getString(getApplicationContext(), "is_user_token",
				"");

		masterType = PrefUtils.getString(getApplicationContext(),
				"is_master_type", "");
		masterMac = PrefUtils.getString(getApplicationContext(),
				"is_mastermac_atpresent", "");

		// addHotelHttp writes these same two keys when a hotel is created successfully.
		hotelName = PrefUtils
				.getString(getApplicationContext(), "hotel_name", "");
		hotelId = PrefUtils.getString(getApplicationContext(), "hotel_id", "");

		popupView = getLayoutInflater().inflate(R.layout.wait_dialog, null);
		// The last argument makes the popup focusable, so it takes input while the wait is shown.
		mPopupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);

		// The bind and room forms start with the stored hotel id, so both can be submitted for
		// that hotel without retyping.
		hotelId2=hotelId;
		hotelId3=hotelId;
		
		et_hotelName.setText(hotelName);
		et_hotelId.setText(hotelId);
		et_hotelId2.setText(hotelId2);
		et_hotelId3.setText(hotelId3);
		et_mac.setText(masterMac);

		if (!userAuthority.equals("1")) {
			if (userAuthority.equals("1.5")) {
			} else {
			}
		}
	}

	/**
	 * 添加酒店
	 */
	public void addHotelOnClick(View view) {
		hotelName = et_hotelName.getText().toString().trim();
		// hotelId is shared by all three forms and overwritten by whichever one submits. It
		// therefore holds the last submitted id, not necessarily the stored one.
		hotelId = et_hotelId.getText().toString().trim();
		To.log("hotelName:" + hotelName + " hotelId:" + hotelId);
		addHotelHttp(hotelId, hotelName);
	}
	

	/**
	 * 绑定账号
	 */
	public void addUserOnClick(View view) {
		account = et_account.getText().toString().trim();
		hotelId = et_hotelId2.getText().toString().trim();		
		To.log("account:"+account+" hotelId:"+hotelId);
		addAccountHttp(hotelId, account);
	}
	

	/**
	 * 添加房间
	 */
	public void addRoomOnClick(View view) {
		hotelRoomId = et_roomid.getText().toString().trim();
		hotelId = et_hotelId3.getText().toString().trim();
		hotelMac = et_mac.getText().toString().trim();
		To.log("hotelMac:"+hotelMac+" hotelId:"+hotelId+" hotelRoomId:"+hotelRoomId);
		addRoomHttp(hotelId, hotelRoomId,hotelMac);
	}
	
	/**
	 * 添加酒店接口
	 * 
	 * @param hotel_id
	 * @param hotel_name
	 */
	public void addHotelHttp(final String hotel_id, final String hotel_name) {
		HttpUtils mhttpUtils = new HttpUtils();

		RequestParams params = new RequestParams("UTF-8");
		params.addHeader("token", token);
		params.setContentType("application/json");
		To.log("添加token店");
		JSONObject jsonObject = new JSONObject();
		try {			
			// The id text is converted with To.strNumToIntNum before it goes into the JSON, while
			// the name is sent as typed. This gives a body with hotel_id and hotel_name keys.
			jsonObject.put("hotel_id", To.strNumToIntNum(hotel_id));
			jsonObject.put("hotel_name", hotel_name);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		To.log("添加酒店:"+jsonObject.toString());
		try {
			StringEntity entity = new StringEntity(jsonObject.toString(),
					"UTF-8");
			params.setBodyEntity(entity);
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		mhttpUtils.send(HttpRequest.HttpMethod.POST, GlobalConstants.URL_add_hotel,
				params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				To.log("添加酒店:" + result);

				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(result);
					String code = jsonObject.optString("code");
					String msg = jsonObject.optString("msg");

					if (code.equals("200")) {
						To.tos(getApplicationContext(), msg);
						// On success the raw id text, not the converted value, is stored with the
						// name. Both other forms are then pointed at the new hotel.
						PrefUtils.setString(getApplicationContext(),
								"hotel_name", hotel_name);
						PrefUtils.setString(getApplicationContext(),
								"hotel_id", hotel_id);
						et_hotelId2.setText(hotel_id);
						et_hotelId3.setText(hotel_id);

					} else {
						To.tos(getApplicationContext(), "失败！" + msg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				To.tos(getApplicationContext(), "网络失败");
			}
		});

	}
	
	/**
	 * 绑定账号接口
	 * 
	 * @param hotel_id
	 * @param account
	 */
	public void addAccountHttp(final String hotel_id, final String account) {
		HttpUtils mhttpUtils = new HttpUtils();

		RequestParams params = new RequestParams("UTF-8");
		params.addHeader("token", token);
		params.setContentType("application/json");
		JSONObject jsonObject = new JSONObject();
		try {
			// The body carries hotel_id, converted as in addHotelHttp, and the account text
			// unchanged.
			jsonObject.put("hotel_id", To.strNumToIntNum(hotel_id));
			jsonObject.put("account", account);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		To.log(jsonObject.toString());
		try {
			StringEntity entity = new StringEntity(jsonObject.toString(),
					"UTF-8");
			params.setBodyEntity(entity);
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		mhttpUtils.send(HttpRequest.HttpMethod.POST, GlobalConstants.URL_add_hotel_user,
				params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				To.log("绑定账号:" + result);

				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(result);
					String code = jsonObject.optString("code");
					String msg = jsonObject.optString("msg");

					// The server msg is toasted on both success and failure, and only the failure
					// toast adds the 失败！ prefix.
					if (code.equals("200")) {
						To.tos(getApplicationContext(), msg);

					} else {
						To.tos(getApplicationContext(), "失败！" + msg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				To.tos(getApplicationContext(), "网络失败");
			}
		});

	}	

	
	/**
	 * 添加房间接口
	 * 
	 * @param hotel_id
	 * @param room_no
	 * @param master_mac
	 */
	public void addRoomHttp(final String hotel_id, final String room_no,
			final String master_mac) {
		HttpUtils mhttpUtils = new HttpUtils();

		RequestParams params = new RequestParams("UTF-8");
		params.addHeader("token", token);
		params.setContentType("application/json");
		JSONObject jsonObject = new JSONObject();
		try {
			// Both the hotel id and the room number pass through To.strNumToIntNum, while the MAC
			// is sent exactly as the field holds it.
			jsonObject.put("hotel_id", To.strNumToIntNum(hotel_id));
			jsonObject.put("room_no", To.strNumToIntNum(room_no));
			jsonObject.put("master_mac", master_mac);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		To.log(jsonObject.toString());
		try {
			StringEntity entity = new StringEntity(jsonObject.toString(),
					"UTF-8");
			params.setBodyEntity(entity);
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		mhttpUtils.send(HttpRequest.HttpMethod.POST,
				GlobalConstants.URL_add_hotel_room_master, params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						To.log("添加房间:" + result);

						JSONObject jsonObject;
						try {
							jsonObject = new JSONObject(result);
							String code = jsonObject.optString("code");
							String msg = jsonObject.optString("msg");

							if (code.equals("200")) {
								To.tos(getApplicationContext(), msg);

							} else {
								To.tos2(getApplicationContext(), "失败！"
										+ msg);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						To.tos(getApplicationContext(), "网络失败");
					}
				});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		To.log("onActivityResult requestCode:" + requestCode);

		// Only request 1000 with result 1001 is handled here; every other result is logged above
		// and ignored.
		if (requestCode == 1000) {
			if (resultCode == 1001) {

				// Assembles a control command with protocol_version 1.0.0, cmd control, type
				// 34002, a commands array holding the single code iot_update_script, and the
				// current host MAC. The object is logged, and then the wait popup is shown.
				JSONArray arrayCommands = new JSONArray();
				JSONObject jsonObject = new JSONObject();
				JSONObject cmdObject = new JSONObject();

				try {
					cmdObject.put("code", "iot_update_script");
					arrayCommands.put(cmdObject);
					jsonObject.put("protocol_version", "1.0.0");
					jsonObject.put("cmd", "control");
					jsonObject.put("type", 34002);
					jsonObject.put("commands", arrayCommands);
					jsonObject.put("device_mac", masterMac);
				} catch (JSONException e) {
					e.printStackTrace();
				}

				To.log("升级主机发送的命令：" + jsonObject.toString());

				// The popup is centred on the decor view and stays up until mHandler receives
				// message 0.
				mPopupWindow.showAtLocation(getWindow().getDecorView(),
						Gravity.CENTER, 0, 0);
			}
		}
	}

	/**
	 * 设置
	 * 
	 * @param view
	 */
	public void settingOnClick(View view) {

	}

	/**
	 * 返回
	 * 
	 * @param view
	 */
	public void back(View view) {
		finish();
	}

}
