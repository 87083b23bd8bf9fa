/*
 * Lists the users tied to the master id saved in preferences, in one of three modes chosen by the
 * "flag" extra. In "lock" mode it POSTs for users not yet added to a lock device and hands the
 * tapped user back to the caller. In "lockMessage" mode it shows the stored users with checkboxes
 * preset from a comma-separated id list, and returns the ticked ids. Otherwise it shows the stored
 * users so that a user with authority "1" can add, re-rank, disable or delete them. Each change is
 * POSTed with the saved token, and a code of 200 starts a GetDataListOfHttp refresh. The list is
 * rebuilt from UserDao when MsgReceiver gets the "GetData-GET_USER-s" broadcast, and that receiver
 * also dismisses the wait popup.
 */
package com.example.homeiot.settings;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.chinamobile.iot.onenet.db.dao.UserDao;
import com.chinamobile.iot.onenet.db.domain.User;
import com.example.homeiot.GetDataListOfHttp;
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
import java.util.ArrayList;
import java.util.List;

import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserManageActivity extends Activity {

	/**
	 * Stored users for the current master id, read from UserDao; backs UserListAdapter and
	 * lookMessageUsersListAdapter, and its indexes line up with tempList.
	 */
	private List<User> users;
	private UserDao userDao;
	private ListView listView;
	private UserListAdapter userListAdapter;
	/**
	 * Master id from preferences; sent as master_id in every request and used as the UserDao
	 * lookup key.
	 */
	private String MasterIdAtPresent;
	private TextView tv_add;
	/**
	 * Wait popup; shown only before adding a user, and dismissed by the failure branches or by
	 * MsgReceiver after a refresh.
	 */
	private PopupWindow mPopupWindow;
	private View popupView;
	/**
	 * Mobile number typed into NameDialogActivity, sent when adding a user.
	 */
	private String newUserMoible;
	/**
	 * Default of 1 is kept only when the preference is missing.
	 */
	private int version = 1;
	private String token;
	/**
	 * Authority code of the signed-in user: "1" may add and edit users, "0" is asked to add a
	 * master first, and any other value is refused.
	 */
	private String userAuthority = "0";
	/**
	 * Signed-in user's id; marks that user's own row and is sent as userid when adding a user.
	 */
	private String userId;
	private MsgReceiver msgReceiver;
	/**
	 * Id of the row tapped in UserListAdapter, kept here because the UserAuthorty (2000) and area
	 * (3000) results come back in onActivityResult without it.
	 */
	private String flagUserId;
	private String device_id;
	private lookUserListAdapter lookuserListAdapter;
	/**
	 * In lock mode idList, nameList and accessList are parallel: the same index is the same user.
	 * In lockMessage mode idList holds the preselected ids instead.
	 */
	private List<String> idList;
	private List<String> nameList;
	private List<String> accessList;
	/**
	 * Mode from the launching intent: "lock", "lockMessage" or another value; UserListAdapter
	 * enables editing only when it is "normal".
	 */
	private String flag;
	private lookMessageUsersListAdapter lookmessageuserListAdapter;
	/**
	 * Per-row tick state, "1" or "0", in lockMessage mode, indexed the same way as users.
	 */
	private List<String> tempList;
	/**
	 * Comma-separated user ids passed in; for example "12,40" preselects the rows whose ids are 12
	 * and 40.
	 */
	private String lockMessageUsers;
	int flagcb = 0;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Lets the layout draw under a translucent status bar.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		setContentView(R.layout.activity_settings_user);
		listView = (ListView)findViewById(R.id.listView1);
		tv_add = (TextView)findViewById(R.id.tv_add);
		
		// Preferences are read once here; initData reads the authority again on each refresh.
		MasterIdAtPresent = PrefUtils.getString(this, "is_masterid_atpresent", "");
		userAuthority = PrefUtils.getString(getApplicationContext(), "is_user_authority","2");		
		userId = PrefUtils.getString(this, "is_userid", "");
		version = PrefUtils.getInt(getApplicationContext(), "is_version", version);
		token = PrefUtils.getString(this, "is_user_token", "");
		
		userDao = new UserDao(this);
		
		// Registered here and unregistered in onDestroy, so refresh broadcasts are handled for as
		// long as the activity lives.
		msgReceiver = new MsgReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.example.communication.RECEIVER");
		registerReceiver(msgReceiver, intentFilter);
		
		popupView = getLayoutInflater().inflate(R.layout.wait_dialog, null);//this is the popup layout xml
		// The final true makes the popup focusable, so it takes key events while shown.
		mPopupWindow=new PopupWindow(popupView, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT,true);
		mPopupWindow.setTouchable(true);
		mPopupWindow.setOutsideTouchable(true);
		// 这个是为了点击“返回Back”也能使其消失，并且并不会影响你的背景
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap)null));
		
		Intent intent = getIntent();
		flag = intent.getStringExtra("flag");
		
		To.log("UserManageActivity:"+flag);
		
		
		// Lock mode hides the add button and loads its rows from the server, not UserDao, so the
		// list stays empty until the response arrives.
		if(flag.equals("lock")){
			device_id = intent.getStringExtra("device_id");
			tv_add.setVisibility(View.GONE);
			
			idList = new ArrayList<String>();
			nameList = new ArrayList<String>();
			accessList = new ArrayList<String>();
			
			getUserListHttp(MasterIdAtPresent ,device_id,token);
			
		}else if(flag.equals("lockMessage")){
			
			// In this mode the add button becomes a confirm button, and addOnClick returns the
			// ticked ids.
			tv_add.setText("确定");
			lockMessageUsers = intent.getStringExtra("lockMessageUsers");
			// Stored users are shown at once. When the refresh broadcast arrives,
			// lockMessageInitData runs again and rebuilds tempList, so the ticks go back to the
			// preset from lockMessageUsers.
			GetDataListOfHttp getUserListOfHttp = new GetDataListOfHttp(this);
			getUserListOfHttp.getUserListData();
			lockMessageInitData();
		}else{
			
			//启动时刷新用户数据
			GetDataListOfHttp getUserListOfHttp = new GetDataListOfHttp(this);
			getUserListOfHttp.getUserListData();
			initData();
		}
	}

	/**
	 * Rebuilds the users list from UserDao, fills idList from lockMessageUsers and attaches a new
	 * adapter. tempList starts empty and is filled as rows are bound.
	 */
	private void lockMessageInitData() {
		
		users = new ArrayList<User>();
		idList = new ArrayList<String>();
		tempList = new ArrayList<String>();
		users.addAll(userDao.find(MasterIdAtPresent));
		
		// For example "5,8" becomes the two ids "5" and "8".
		String[] strs = lockMessageUsers.split(",");
		int len = strs.length;  
		  for(int i=0;i<len;i++){  
			  To.log(strs[i].toString());
			  idList.add(strs[i].toString());
		  } 
		
		lookmessageuserListAdapter = new lookMessageUsersListAdapter();
		listView.setAdapter(lookmessageuserListAdapter);
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		
		userAuthority = PrefUtils.getString(getApplicationContext(), "is_user_authority","2");
		users = new ArrayList<User>();
		users.addAll(userDao.find(MasterIdAtPresent));
		
		userListAdapter = new UserListAdapter();
		listView.setAdapter(userListAdapter);
		
	}

	/**
	 * Does nothing in lock mode. In lockMessage mode it joins the ids of the ticked rows and
	 * finishes with result 1001 and the extra "users". In other modes it opens the mobile-number
	 * dialog, but only for authority "1".
	 */
	public void addOnClick(View view){
		if(!flag.equals("lock")){
			if(flag.equals("lockMessage")){
				String usersstr = "";
				// Trace: rows 0 and 2 ticked, with ids 5 and 8, build "5,8,", and the trim below
				// turns that into "5,8".
				for (int i = 0; i < tempList.size(); i++) {
					if(tempList.get(i) == "1"){
						usersstr = usersstr+users.get(i).getUserId()+",";
					}
				}
				// Guards the trim so that, with nothing ticked, an empty string is returned.
				if(usersstr.length()>0){
					usersstr = usersstr.substring(0, usersstr.length()-1);
				}
				To.log("roomsstr:"+usersstr);
				Intent intent = new Intent();
				intent.putExtra("users", usersstr);
				setResult(1001, intent);
				finish();
			}else{
				if(userAuthority.equals("1")){//管理员权限才能添加用户
					Intent intent = new Intent();
					intent.setClass(getApplicationContext(), NameDialogActivity.class);
					intent.putExtra("title", "输入新用户手机号");
					intent.putExtra("name", "");
					// The reply comes back as request 1000, result 1001, with the number in the
					// "name" extra.
					startActivityForResult(intent , 1000);	
				}else if(userAuthority.equals("0")){
					To.tos(getApplicationContext(), "请先添加主机!");
				}else{
					To.tos(getApplicationContext(), "非管理员无权限!");
				}
			}
		}
	}
	
	/**
	 * Dispatches on request and result codes. For 1000/1001 it adds a user. For 2000, results 1001
	 * to 1005 set authority "1", "3", "2", "4" and "5", 1006 deletes the user, and 1007 opens the
	 * area screen. 3000/1001 passes the area name back to this activity's caller.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		if( requestCode== 1000 && resultCode==1001){
			newUserMoible = data.getStringExtra("name");
			
			// The popup stays up until a failure branch or the refresh broadcast dismisses it.
			mPopupWindow.showAtLocation(getWindow().getDecorView(),Gravity.CENTER,0,0);
			
			String authority = "2"; 
			To.log("newUserMoible:"+newUserMoible);
			addNewUserHttp(MasterIdAtPresent,newUserMoible,authority);
			
		}else if(requestCode == 2000 && resultCode == 1001){
			To.log("管理员 ");
			// flagUserId was set when the row was tapped, before UserAuthorty opened.
			updateUserAuthortyHttp(MasterIdAtPresent,flagUserId,"1");
		}else if(requestCode == 2000 && resultCode == 1002){
			To.log("临时管理员 ");
			updateUserAuthortyHttp(MasterIdAtPresent,flagUserId,"3");
		}else if(requestCode == 2000 && resultCode == 1003){
			To.log("成员  ");
			updateUserAuthortyHttp(MasterIdAtPresent,flagUserId,"2");
		}else if(requestCode == 2000 && resultCode == 1004){
			To.log("体验用户 ");
			updateUserAuthortyHttp(MasterIdAtPresent,flagUserId,"4");
		}else if(requestCode == 2000 && resultCode == 1005){
			To.log("停用 ");
			updateUserAuthortyHttp(MasterIdAtPresent,flagUserId,"5");
		}else if(requestCode == 2000 && resultCode == 1006){
			To.log("删除 ");
			delUserAuthortyHttp(MasterIdAtPresent,flagUserId);
		}else if(requestCode == 2000 && resultCode == 1007){
			To.log("更换权限 房间");
			
			Intent intent = new Intent();
			intent.setClass(UserManageActivity.this, AreaAuthortyListActivity.class);
			intent.putExtra("flag", "");
			intent.putExtra("userId", flagUserId);
			// flagUserId goes along so the area screen acts on the same row.
			startActivityForResult( intent , 3000);
			
		}else if(requestCode == 3000 && resultCode==1001){
			
			// Builds the same result shape as the lock-mode row tap (result 1002), with an empty
			// m_userid and userTypeInt "2".
			Intent intent = new Intent();
			intent.putExtra("name", data.getStringExtra("name"));
			intent.putExtra("m_userid", "");
			intent.putExtra("userTypeInt", "2");
			setResult(1002,intent);
			finish();
			
		}
		
	}

	//添加新用户
	public void addNewUserHttp(String masterId,String mobile,String authority) {
		
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams("UTF-8");
		params.addHeader("token", token);
		params.setContentType("application/x-www-form-urlencoded");
        try {
			// Only the typed mobile is URL-encoded; for example a leading "+" becomes "%2B". The
			// ids are added as they are.
			params.setBodyEntity(new StringEntity("master_id="+masterId+"&userid="+userId+"&mobile="+URLEncoder.encode(mobile,"UTF-8"),"UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
        
        httpUtils.send(HttpRequest.HttpMethod.POST , GlobalConstants.URL_add_userOfaccount,params , new RequestCallBack<String>() {
			
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				To.log("添加新用户:"+result);
				
				JSONObject dataObj = null;
				try {
					dataObj = new JSONObject(result);
				} catch (JSONException e) {
					To.tos(getApplicationContext(), "添加新用户json失败！");
					e.printStackTrace();
					mPopupWindow.dismiss();
					return;
				}
				// optString yields an empty string when a key is missing, so a reply without code
				// falls to the final branch.
				String code = dataObj.optString("code");
				String msg = dataObj.optString("msg");
				
				if(code.equals("200")){
					
					To.tos(getApplicationContext(), "添加新用户成功");
					
					//重新获取一次用户列表
					GetDataListOfHttp getUserListOfHttp = new GetDataListOfHttp(UserManageActivity.this);
					// The popup is left open here; MsgReceiver dismisses it once the refreshed
					// list arrives.
					getUserListOfHttp.getUserListData();
					
				}else if(code.equals("203")){
					To.tos(getApplicationContext(), "该用户手机号未注册！请先注册！");
					mPopupWindow.dismiss();
				}else{
					To.tos(getApplicationContext(), "添加新用户失败！"+msg);
					mPopupWindow.dismiss();
				}
			}
			
			@Override
			public void onFailure(HttpException error, String msg) {
				
				To.tos(getApplicationContext(), "添加新用户网络失败！");
				mPopupWindow.dismiss();
			}
			
		});
	}
	
	//删除用户
	public void delUserAuthortyHttp(String masterId,String userId) {
		
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams("UTF-8");
		params.addHeader("token", token);
		To.log("master_id="+masterId+"&user_id="+userId);
		params.setContentType("application/x-www-form-urlencoded");
        try {
			// The parameter userId shadows the field, so this sends the target user's id, not the
			// signed-in user's.
			params.setBodyEntity(new StringEntity("master_id="+masterId+"&user_id="+userId,"UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
        
        httpUtils.send(HttpRequest.HttpMethod.POST , GlobalConstants.URL_delete_user,params , new RequestCallBack<String>() {
			
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				To.log("result:"+result);
				
				JSONObject dataObj = null;
				try {
					dataObj = new JSONObject(result);
				} catch (JSONException e) {
					To.tos(getApplicationContext(), "json失败！");
					e.printStackTrace();
					mPopupWindow.dismiss();
					return;
				}
				String code = dataObj.optString("code");
				String msg = dataObj.optString("msg");
				
				if(code.equals("200")){
					
					To.tos(getApplicationContext(), "删除成功");
					//重新获取一次用户列表
					GetDataListOfHttp getUserListOfHttp = new GetDataListOfHttp(UserManageActivity.this);
					getUserListOfHttp.getUserListData();
				}else{
					To.tos(getApplicationContext(), "失败！"+msg);
					mPopupWindow.dismiss();
				}
			}
			
			@Override
			public void onFailure(HttpException error, String msg) {
				
				To.tos(getApplicationContext(), "网络失败！");
				mPopupWindow.dismiss();
			}
			
		});
	}
	
	//返回按钮点击事件
	public void back(View view){
		finish();
	}
	
	/**
	 * Acts only on the flag "GetData-GET_USER-s". Its local flag shadows the activity's field, so
	 * the mode is read through UserManageActivity.this. Lock mode rebuilds nothing, because its
	 * rows come from the server.
	 */
	public class MsgReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String flag = intent.getStringExtra("flag");
			To.log("UserManageActivity广播接收着："+flag);
			
			if(flag.equals("GetData-GET_USER-s")){
				mPopupWindow.dismiss();
				
				if(!UserManageActivity.this.flag.equals("lock")){
					if(UserManageActivity.this.flag.equals("lockMessage")){
						lockMessageInitData();
					}else{
						initData();
					}
				}
			}
		}
		
	}
	
	//切换用户权限
	public void updateUserAuthortyHttp(String masterId, String userId2, String type) {
		To.log("userId:"+userId2+"type:"+type);
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams("UTF-8");
		params.addHeader("token", token);
		params.setContentType("application/x-www-form-urlencoded");
        try {
			params.setBodyEntity(new StringEntity("master_id="+masterId+"&userid="+userId2+"&type="+type,"UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
        
        httpUtils.send(HttpRequest.HttpMethod.POST , GlobalConstants.URL_swap_master_auth,params , new RequestCallBack<String>() {
			
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				To.log("切换用户权限result:"+result);
				
				JSONObject dataObj = null;
				try {
					dataObj = new JSONObject(result);
				} catch (JSONException e) {
					To.tos(getApplicationContext(), "json失败！");
					e.printStackTrace();
					mPopupWindow.dismiss();
					return;
				}
				String code = dataObj.optString("code");
				
				if(code.equals("200")){
					To.tos(getApplicationContext(), "修改成功");
					
					//重新获取一次用户列表
					GetDataListOfHttp getUserListOfHttp = new GetDataListOfHttp(UserManageActivity.this);
					getUserListOfHttp.getUserListData();
				}else{
					To.tos(getApplicationContext(), "失败！");
					mPopupWindow.dismiss();
				}
			}
			
			@Override
			public void onFailure(HttpException error, String msg) {
				
				To.tos(getApplicationContext(), "网络失败！");
				mPopupWindow.dismiss();
			}
			
		});
		
	}
	
	//获取未添加门锁用户列表
	public void getUserListHttp(String masterid, String device_id,String token) {
		
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams("UTF-8");
		params.addHeader("token", token);
		params.setContentType("application/x-www-form-urlencoded");
        try {
			// device_id is passed through To.strNumToIntNum before it is sent.
			params.setBodyEntity(new StringEntity("master_id="+masterid+"&device_id="+To.strNumToIntNum(device_id),"UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
        
        httpUtils.send(HttpRequest.HttpMethod.POST , GlobalConstants.URL_lock_get_rest_user,params , new RequestCallBack<String>() {
			
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				To.log("获取未添加门锁用户列表result:"+result);
				
				JSONObject dataObj = null;
				try {
					dataObj = new JSONObject(result);
				} catch (JSONException e) {
					e.printStackTrace();
					To.tos(getApplicationContext(), "用户获取错误！");
					mPopupWindow.dismiss();
					return;
				}
				String code = dataObj.optString("code");
				String msg = dataObj.optString("msg");
				
				if(code.equals("200")){
					
					try {
						JSONArray jsonarray = dataObj.getJSONArray("data");
						int jsonarrayLength = jsonarray.length();
										
						for (int i = 0; i < jsonarrayLength; i++) {
							JSONObject deviceObj = jsonarray.getJSONObject(i);
							// A missing key becomes an empty string, so each entry still adds one
							// element to every list.
							String userId = deviceObj.optString("userid");
							String userName = deviceObj.optString("username");
							String authority = deviceObj.optString("access");
							
							idList.add(userId);
							nameList.add(userName);
							accessList.add(authority);
						}
						
						lookuserListAdapter = new lookUserListAdapter();
						listView.setAdapter(lookuserListAdapter);
						
						mPopupWindow.dismiss();
					} catch (JSONException e) {
						e.printStackTrace();
						To.log("用户json错误！");
						mPopupWindow.dismiss();
					}
				}else{
					To.tos(getApplicationContext(), "用户获取错误！"+msg);
					mPopupWindow.dismiss();
				}
			}
			
			@Override
			public void onFailure(HttpException error, String msg) {
				
				To.tos(getApplicationContext(), "用户获取网络失败");
				mPopupWindow.dismiss();
			}
			
		});
	}

	
	/**
	 * Renders the users list in the normal and other non-lock, non-lockMessage modes. Recycled row
	 * views are bound again on every call, so each field is set every time.
	 */
	class UserListAdapter extends BaseAdapter{

		
		@Override
		public int getCount() {
			return users.size();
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
			if(convertView == null){
				view = View.inflate(UserManageActivity.this, R.layout.listview_item_usermange, null);
			}else{
				view = convertView;
			}
			ImageView view1 = (ImageView)view.findViewById(R.id.iv_icon);
			TextView tv_name = (TextView)view.findViewById(R.id.tv_name);
			TextView tv_authority = (TextView)view.findViewById(R.id.tv_authority);
			TextView tv_phone = (TextView)view.findViewById(R.id.tv_phone);//手机号
			LinearLayout layout = (LinearLayout)view.findViewById(R.id.ll_CheckBox);
			final CheckBox cb_on_off = (CheckBox)view.findViewById(R.id.cb_on_off);//状态开关
			
			// Marks the signed-in user's own row.
			if(userId.equals(users.get(position).getUserId())){
				tv_name.setText(users.get(position).getUserName()+" 当前用户");
			}else{
				tv_name.setText(users.get(position).getUserName());
			}
			// Resets the tick because rows are recycled; only authority "5" (disabled) clears it
			// below.
			cb_on_off.setChecked(true);
			
			if(users.get(position).getAuthority().equals("1")){
				tv_authority.setText("管理员");
			}else if(users.get(position).getAuthority().equals("3")){
				tv_authority.setText("临时管理员");
			}else if(users.get(position).getAuthority().equals("2")){
				tv_authority.setText("成员");
			}else if(users.get(position).getAuthority().equals("4")){
				tv_authority.setText("体验用户");
			}else if(users.get(position).getAuthority().equals("5")){
				tv_authority.setText("停用");
				
				cb_on_off.setChecked(false);
				flagcb = 1;
			}
			tv_phone.setText(users.get(position).getMobile());
			
			//管理员才能操作 ，成员及其他没有此权限
			if(UserManageActivity.this.userAuthority.equals("1") 
					&& UserManageActivity.this.flag.equals("normal")){
				cb_on_off.setEnabled(true);
			}else{
				cb_on_off.setEnabled(false);
			}

			//不能停用管理员
			if(users.get(position).getAuthority().equals("1")){
				cb_on_off.setEnabled(false);
			}else{
				cb_on_off.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// isChecked already shows the new state: ticking re-enables the user as
						// member "2", whatever the user's authority was before, and unticking sets
						// "5".
						if(cb_on_off.isChecked()){
							To.tos(getApplicationContext(), "启用");
							To.log("成员  ");
							updateUserAuthortyHttp(MasterIdAtPresent,users.get(position).getUserId(),"2");
						}else{
							To.tos(getApplicationContext(), "停用");
							To.log("停用 ");
							updateUserAuthortyHttp(MasterIdAtPresent,users.get(position).getUserId(),"5");
						}
					}
				});
			}
			
			LinearLayout rl_item = (LinearLayout)view.findViewById(R.id.ll_user);
			rl_item.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					
					// The tapped row's id is stored in flagUserId first, so the 2000 result can
					// act on it.
					if(UserManageActivity.this.userAuthority.equals("1") 
							&& UserManageActivity.this.flag.equals("normal")){
						flagUserId = users.get(position).getUserId();
						
						Intent intent = new Intent();
						intent.setClass(getApplicationContext(), UserAuthorty.class);
						startActivityForResult(intent , 2000);	
					}else{
						To.tos(getApplicationContext(), "非管理员无权限 更换权限:"+users.get(position).getUserId());
					}
				
				}
			});
			
			return view;
		}
		
	}
	
	/**
	 * Lists the stored users with checkboxes for choosing who is included. Tick state lives in
	 * tempList and not in the recycled views.
	 */
	class lookMessageUsersListAdapter extends BaseAdapter{

		
		@Override
		public int getCount() {
			return users.size();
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
			if(convertView == null){
				view = View.inflate(UserManageActivity.this, R.layout.listview_item_lock_usermange, null);
			}else{
				view = convertView;
			}
			ImageView view1 = (ImageView)view.findViewById(R.id.iv_icon);
			TextView tv_name = (TextView)view.findViewById(R.id.tv_name);
			TextView tv_authority = (TextView)view.findViewById(R.id.tv_authority);
			final CheckBox cb_on_off = (CheckBox)view.findViewById(R.id.cb_on_off);//状态开关
			
			tv_name.setText(users.get(position).getUserName());
			
			if(users.get(position).getAuthority().equals("1")){
				tv_authority.setText("管理员");
			}else if(users.get(position).getAuthority().equals("3")){
				tv_authority.setText("临时管理员");				
			}else if(users.get(position).getAuthority().equals("2")){
				tv_authority.setText("成员");				
			}else if(users.get(position).getAuthority().equals("4")){
				tv_authority.setText("体验用户");				
			}else if(users.get(position).getAuthority().equals("5")){
				tv_authority.setText("停用");				
			}
			
			cb_on_off.setVisibility(View.VISIBLE);
			cb_on_off.setChecked(false);
			// A row's first bind appends its entry, ticked when its id was passed in. The first
			// pass binds rows in order, so index position already exists when it is set. A row
			// bound again, as when scrolled back, shows the tick that tempList holds.
			if (tempList.size() <= position) {
				tempList.add("0");
				// Any match ticks the row; a repeated id in idList only sets the same tick again.
				for (int i=0; i<idList.size(); i++) {
					if(idList.get(i).equals(users.get(position).getUserId())){
						cb_on_off.setChecked(true);
						tempList.set(position, "1");
					}
				}
			} else {
				cb_on_off.setChecked("1".equals(tempList.get(position)));
			}
			
			cb_on_off.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The click has already toggled the box, so its new state is stored for
					// addOnClick.
					if(cb_on_off.isChecked()){
						tempList.set(position, "1");
					}else{
						tempList.set(position, "0");
					}
				}
			});
			
			return view;
		}
		
	}
	
	/**
	 * Lock-mode rows built from the parallel id, name and access lists. The checkbox is hidden,
	 * and tapping a row returns that user to the caller.
	 */
	class lookUserListAdapter extends BaseAdapter{

		
		@Override
		public int getCount() {
			return idList.size();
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
			if(convertView == null){
				view = View.inflate(UserManageActivity.this, R.layout.listview_item_lock_usermange, null);
			}else{
				view = convertView;
			}
			ImageView view1 = (ImageView)view.findViewById(R.id.iv_icon);
			TextView tv_name = (TextView)view.findViewById(R.id.tv_name);
			TextView tv_authority = (TextView)view.findViewById(R.id.tv_authority);
			CheckBox cb_on_off = (CheckBox)view.findViewById(R.id.cb_on_off);//状态开关
			
			tv_name.setText(nameList.get(position));
			cb_on_off.setChecked(true);
			
			if(accessList.get(position).equals("1")){
				tv_authority.setText("管理员");
			}else if(accessList.get(position).equals("3")){
				tv_authority.setText("临时管理员");
			}else if(accessList.get(position).equals("2")){
				tv_authority.setText("成员");
			}else if(accessList.get(position).equals("4")){
				tv_authority.setText("体验用户");
			}else if(accessList.get(position).equals("5")){
				tv_authority.setText("停用");
				
				cb_on_off.setChecked(false);
				flagcb = 1;
			}else if(accessList.get(position).equals("-1")){
				tv_authority.setText("非主机成员");
			}
			
			// Hidden after its state is set, so the ticks above are never seen.
			cb_on_off.setVisibility(View.INVISIBLE);
			
			LinearLayout rl_item = (LinearLayout)view.findViewById(R.id.ll_user);
			rl_item.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					
					if(flag.equals("lock")){
						Intent intent = new Intent();
						intent.putExtra("name", nameList.get(position));
						intent.putExtra("m_userid", idList.get(position));
						// Authority "1" or "3" gives userTypeInt "1", and any other value, such as
						// "2" or "-1", gives "2".
						if(accessList.get(position).equals("1") || accessList.get(position).equals("3") ){
							intent.putExtra("userTypeInt", "1");
							setResult(1002,intent);
						}else{
							intent.putExtra("userTypeInt", "2");
							setResult(1002,intent);
						}
						finish();
					}
				
				}
			});
			
			return view;
		}
		
	}

	/**
	 * Pairs with the registerReceiver call in onCreate.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(msgReceiver);
	}

}
