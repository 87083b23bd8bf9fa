/*
 * Lists the members of one smart lock, fetched by POST for the deviceId passed in the intent, and
 * lets permitted users add, edit or delete them. onCreate reads login and permission values
 * through PrefUtils. initdata then posts the device ID and fills parallel lists from the JSON
 * reply, one member per index, before building the list adapter. Adding, editing and delete
 * confirmation run in other activities started for a result. onActivityResult reloads the list on
 * result code 1001, or for request 3000 sends the delete for the member saved in the id field.
 */
package com.example.homeiot.lock;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.example.homeiot.DeleteDialog;
import com.example.homeiot.R;
import com.example.homeiot.global.GlobalConstants;
import com.example.homeiot.utils.GetDeviceMessageForType;
import com.example.homeiot.utils.PrefUtils;
import com.example.homeiot.utils.To;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.protocol.HTTP;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LockUserManageActivity extends Activity {
	/**
	 * Parallel lists rebuilt together in getUserListHttp: index i of each holds one field of the
	 * i-th member in the server's data array, so the adapter reads them all by the same position.
	 */
	private List<String> nameList;
	private List<Integer> lockUserIdList;//成员ID
	private List<String> authorityList;//智能锁权限
	private String MasterIdAtPresent;
	private List<String> mUserIdList;//用户ID
	private String userId;
	private String adminUserId;
	private List<String> mIdList;//门锁成员ID
	private List<String> is_messageList;
	private List<String> is_pushList;
	private List<Integer> iconList;
	private ListView listView1;
	private PopupWindow mPopupWindow;
	private View popupView;
	private String deviceId;
	private String userAuthority;
	private String flag;
	private GetDeviceMessageForType getIconToStr;
	private UserManagerListAdapter userManagerListAdapter;
	private String token;
	/**
	 * Record ID of the member chosen by the latest long-press; kept in a field because the delete
	 * request is sent only after the confirmation activity returns to onActivityResult.
	 */
	private int id;
	/**
	 * Set to true while parsing the list when the logged-in user appears with a lock member ID
	 * below 5; with userAuthority "1" or "3" it allows adding, deleting and editing other members.
	 */
	private Boolean lockAuthority = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		setContentView(R.layout.activity_lock_user_manage);

		listView1 = (ListView) findViewById(R.id.listView1);
		MasterIdAtPresent = PrefUtils.getString(getApplication(), "is_masterid_atpresent", "");
		// Defaults to "2", which matches neither "1" nor "3" in the permission checks, so a
		// missing value grants nothing unless lockAuthority is set.
		userAuthority = PrefUtils.getString(getApplication(), "is_user_authority", "2");
		userId = PrefUtils.getString(getApplication(), "is_userid", "");
		adminUserId = PrefUtils.getString(getApplication(), "is_admian_userid", "");
		token = PrefUtils.getString(getApplicationContext(), "is_user_token", "");

		To.log("userId:"+userId+" 主机userAuthority:"+userAuthority);
		popupView = getLayoutInflater().inflate(R.layout.wait_dialog, null);
		// Focusable wait popup; delUserHttp shows it, and every response callback dismisses it.
		mPopupWindow = new PopupWindow(popupView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
		Intent intent = this.getIntent();
		flag = intent.getStringExtra("flag");
		deviceId = intent.getStringExtra("deviceId");
		getIconToStr = new GetDeviceMessageForType();
		initdata();
	}

	private void initdata() {
		To.log("deviceId:"+deviceId);
		getUserListHttp(To.strNumToIntNum(deviceId), token);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 1000 is add, 2000 is edit and 3000 is delete confirmation; 1001 is the result
		// code that means the other screen confirmed or saved something.
		if (requestCode == 3000 && resultCode == 1001) {
			delUserHttp(To.strNumToIntNum(deviceId), id, token);
		} else if (requestCode == 1000 && resultCode == 1001) {
			initdata();
		} else if (requestCode == 2000 && resultCode == 1001) {
			initdata();
		}
	}

	public void settingOnClick(View view) {
		// Only lock administrators or users whose userAuthority is "1" or "3" may add members;
		// everyone else gets a no-permission toast.
		if (lockAuthority || userAuthority.equals("1") || userAuthority.equals("3")) {
			Intent intent = new Intent();
			intent.setClass(this, LockUserManageSettingActivity.class);
			intent.putExtra("flag", "add");
			intent.putExtra("deviceId", deviceId);
			startActivityForResult(intent, 1000);
		} else {
			To.tos(getApplicationContext(), "无权限！");
		}
	}

	public void getUserListHttp(int deviceid, String token) {
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams(HTTP.UTF_8);
		params.addHeader("token", token);
		params.setContentType("application/x-www-form-urlencoded");// 设置发送内容的类型
		try {
			HttpEntity entity;
			// Form body built by hand; deviceid is an int, so no escaping is needed, e.g. device
			// 12 gives "device_id=12&type=1".
			entity = new StringEntity("device_id=" + deviceid + "&type=1", HTTP.UTF_8);
			params.setBodyEntity(entity);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// 发送POST请求
		httpUtils.send(HttpMethod.POST, GlobalConstants.URL_lock_get_user_list, params,
				new RequestCallBack<String>() {
					// 请求成功
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						mPopupWindow.dismiss();
						To.log("门锁用户列表:" + result);
						JSONObject jsonobjall;
						try {
							jsonobjall = new JSONObject(result);
							String code = jsonobjall.optString("code");
							String msg = jsonobjall.optString("msg");
							// optString turns a numeric 200 into "200" as well, so the comparison
							// works whether the server sends the code as a number or a string.
							if (code.equals("200")) {
								//门锁用户列表
								iconList = new ArrayList<Integer>();
								nameList = new ArrayList<String>();
								mIdList = new ArrayList<String>();
								is_messageList = new ArrayList<String>();
								is_pushList = new ArrayList<String>();
								authorityList  = new ArrayList<String>();
								mUserIdList = new ArrayList<String>();
								lockUserIdList  = new ArrayList<Integer>();
								String data = jsonobjall.optString("data");
								// getJSONArray throws if data is missing or not an array; the
								// catch below then leaves the previous adapter on the list.
								JSONArray jsonarray = jsonobjall.getJSONArray("data");
								int jsonarrayLength = jsonarray.length();
								for (int i = 0; i < jsonarrayLength; i++) {
									JSONObject messageJsonObject = jsonarray.getJSONObject(i);
									
									String is_master_user = messageJsonObject.optString("is_master_user");
									String enable = messageJsonObject.optString("enable");
									int g_userid = messageJsonObject.optInt("g_userid");
									String id = messageJsonObject.optString("id");
									String m_userid = messageJsonObject.optString("m_userid");
									String name = messageJsonObject.optString("name");
									String is_message = messageJsonObject.optString("is_message");
									String is_push = messageJsonObject.optString("is_push");
									String authority = messageJsonObject.optString("type");
									To.log("authority:"+authority);
									authorityList.add(authority);
									
									// 判断当前管理员身份
									if (userId.equals(m_userid) && g_userid < 5) {
										lockAuthority = true;
										To.log("当前用户为管理员");
									}
									is_messageList.add(is_message);
									is_pushList.add(is_push);
									mIdList.add(id);
									nameList.add(name);
									mUserIdList.add(m_userid);
									lockUserIdList.add(g_userid);//成员ID
									To.log("g_userid:"+g_userid);
								}
								// A new adapter is set on each successful load, so the ListView
								// re-reads the rebuilt lists.
								userManagerListAdapter = new UserManagerListAdapter();
								listView1.setAdapter(userManagerListAdapter);
							} else {
								To.tos(getApplicationContext(), "获取门锁用户失败" + msg);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						To.tos(getApplicationContext(), "获取门锁用户网络失败");
						mPopupWindow.dismiss();
					}
				});
	}

	public void delUserHttp(int deviceid, int id, String token) {
		// The wait popup is anchored to the decor view so it appears centred over the whole window
		// until the request ends.
		mPopupWindow.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
		To.log("device_id:"+deviceid+" id:"+id);
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams(HTTP.UTF_8);
		params.addHeader("token", token);
		params.setContentType("application/x-www-form-urlencoded");// 设置发送内容的类型
		try {
			HttpEntity entity;
			// The userid field carries the member record ID taken from mIdList (via the id field),
			// not m_userid, e.g. device 12 and record 40 give "device_id=12&userid=40".
			entity = new StringEntity("device_id=" + deviceid + "&userid=" + id, HTTP.UTF_8);
			params.setBodyEntity(entity);

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		httpUtils.send(HttpMethod.POST, GlobalConstants.URL_lock_delete_user, params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						mPopupWindow.dismiss();
						String result = responseInfo.result;
						To.log("删除用户:" + result);

						JSONObject jsonobjall;
						try {
							jsonobjall = new JSONObject(result);
							String code = jsonobjall.optString("code");
							String msg = jsonobjall.optString("msg");
							if (code.equals("200")) {
								// On success the list is fetched again rather than edited locally,
								// so the rows match the server.
								initdata();
								To.tos(getApplicationContext(), "删除用户成功！");
							} else {
								To.tos(getApplicationContext(), "删除用户失败" + msg);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}

					@Override
					public void onFailure(HttpException error, String msg) {
						To.tos(getApplicationContext(), "删除用户网络失败");
						mPopupWindow.dismiss();
					}
				});
	}

	public void back(View view) {
		finish();
	}

	/**
	 * Reads its rows straight from the activity's parallel lists, with nameList giving the count;
	 * getItem and getItemId return placeholders, and the click handlers are set on each row's
	 * layout.
	 */
	class UserManagerListAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return nameList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View view;
			// A recycled row is reused when offered; its views are looked up again and refilled
			// for the new position.
			if (convertView == null) {
				view = View.inflate(LockUserManageActivity.this, R.layout.listview_item_lock_usermange, null);
			} else {
				view = convertView;
			}
			LinearLayout ll_user = (LinearLayout) view.findViewById(R.id.ll_user);
			ImageView view1 = (ImageView) view.findViewById(R.id.iv_icon);
			TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
			TextView tv_authority = (TextView) view.findViewById(R.id.tv_authority);
			CheckBox cb_on_off = (CheckBox) view.findViewById(R.id.cb_on_off);

			String name = nameList.get(position);
			tv_name.setText(name);
			// Lock member IDs below 5 are labelled as administrators, the rest as members,
			// matching the test used for lockAuthority.
			if (lockUserIdList.get(position) < 5) {
				tv_authority.setText("管理员 ID:"+String.valueOf(lockUserIdList.get(position)));
			}else{
				tv_authority.setText("成员 ID:"+String.valueOf(lockUserIdList.get(position)));
			}
			

			To.log("是否有权限：userId："+ userId+" mUserIdList.get(position)):"+mUserIdList.get(position)+" lockAuthority:"+lockAuthority+" userAuthority:"+userAuthority);
			ll_user.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					To.log("进入主机用户编辑界面：userId:"+userId+" lockUserIdList:"+String.valueOf(lockUserIdList.get(position))+" 门锁权限："+authorityList.get(position));
					// A user may open their own entry; administrators and userAuthority "1" or "3"
					// may open any entry.
					if (userId.equals(mUserIdList.get(position)) || lockAuthority
							|| userAuthority.equals("1") || userAuthority.equals("3")) {
						Intent intent = new Intent();
						intent.setClass(LockUserManageActivity.this, LockUserManageSettingActivity.class);
						intent.putExtra("flag", "updateUser");
						intent.putExtra("id", mIdList.get(position));
						intent.putExtra("m_userid", mUserIdList.get(position));
						// The edit screen receives the lock member ID as a string; its result,
						// request 2000, triggers a reload.
						intent.putExtra("g_userid", ""+String.valueOf(lockUserIdList.get(position)));
						To.log("lockUserIdList.get(position):"+String.valueOf(lockUserIdList.get(position)));
						intent.putExtra("authority", authorityList.get(position));
						intent.putExtra("is_push", is_pushList.get(position));
						intent.putExtra("is_message", is_messageList.get(position));
						intent.putExtra("name", nameList.get(position));
						intent.putExtra("deviceId", deviceId);
						startActivityForResult(intent, 2000);
					} else {
						To.tos(getApplicationContext(), "无权限查看！");
					}
				}
			});
			// The long-press delete is attached only when the current user has management rights.
			if (lockAuthority || userAuthority.equals("1") || userAuthority.equals("3")) {
				ll_user.setOnLongClickListener(new OnLongClickListener() {
					@Override
					public boolean onLongClick(View arg0) {
						To.tos(getApplicationContext(), "是否删除 " + nameList.get(position) + " 用户? ");
						// Saved for onActivityResult, which sends the delete once DeleteDialog
						// returns 1001 for request 3000.
						id = To.strNumToIntNum(mIdList.get(position));
						Intent intent = new Intent();
						intent.setClass(getApplicationContext(), DeleteDialog.class);
						intent.putExtra("flag", "del");
						intent.putExtra("message", "是否确认删除:\n" + nameList.get(position) + " 用户！");
						intent.putExtra("sceneId", lockUserIdList.get(position));
						startActivityForResult(intent, 3000);
						return true; // 长按已处理，不再当作点击打开编辑
					}
				});
			}

			// The switch is kept hidden and checked; this screen does not use it.
			cb_on_off.setVisibility(View.INVISIBLE);
			cb_on_off.setChecked(true);
			return view;
		}
	}


}
