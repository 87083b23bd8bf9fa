/*
 * Fetches the current gateway's scene list or user list from the server and reports the outcome as
 * a broadcast. The constructor reads the gateway id, login mobile and token from preferences once.
 * getSceneListData or getUserListData records the request kind in flag and posts it with the token
 * header. A "200" reply replaces that gateway's rows in the local table, and the exit methods then
 * broadcast a flag ending "-s" for success or "-f" for failure. The exit methods compare flag, so
 * it must be set through the two Data methods first.
 */
package com.example.homeiot;

import android.content.Context;
import android.content.Intent;

import com.chinamobile.iot.onenet.db.dao.MasterDao;
import com.chinamobile.iot.onenet.db.dao.SceneConDao;
import com.chinamobile.iot.onenet.db.dao.SceneDao;
import com.chinamobile.iot.onenet.db.dao.SceneResultDao;
import com.chinamobile.iot.onenet.db.dao.UserDao;
import com.chinamobile.iot.onenet.db.domain.Master;
import com.chinamobile.iot.onenet.db.domain.Scene;
import com.chinamobile.iot.onenet.db.domain.SceneCon;
import com.chinamobile.iot.onenet.db.domain.SceneResult;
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

/**
 * @fun 情景、用户数据获取，结果通过广播通知
 *
 */
public class GetDataListOfHttp {
	
	private Context context;
	
	private int version = 1;
	private String flag;
	/**
	 * One intent is reused for every broadcast, and each putExtra overwrites the previous "flag".
	 */
	private Intent intent1 = new Intent("com.example.communication.RECEIVER");
	private List<Scene> scenes;
	private List<SceneCon> sceneCons;
	private List<SceneResult> sceneResults;
	private MasterDao masterDao;
	private SceneDao sceneDao;
	private SceneConDao sceneConDao;
	private SceneResultDao sceneResultDao;
	

	private UserDao userDao;

	
	private List<Master> masters;
	

	/**
	 * Read only in the constructor, so preference changes made later are not seen by this
	 * instance.
	 */
	private String MasterIdAtPresent,userMobile,token; // 当前网关id、登录手机号、用户token
	
	public GetDataListOfHttp(Context context) {	
		version = PrefUtils.getInt(context, "is_version", version);
		this.context = context;
		masterDao = new MasterDao(context);
		sceneDao = new SceneDao(context);
		sceneConDao = new SceneConDao(context);
		sceneResultDao = new SceneResultDao(context);
		userDao = new UserDao(context);
		MasterIdAtPresent = PrefUtils.getString(context, "is_masterid_atpresent", "");   //当前网关id
		userMobile = PrefUtils.getString(context, "is_login_mobile", "");
		token = PrefUtils.getString(context, "is_user_token", "");
	}
	
	public void getSceneListData(){
		// The callbacks read flag when the reply arrives. Run one request per instance at a time,
		// because a second call replaces flag for both replies.
		flag = "GET_SCENE";
		getSceneListHttp(MasterIdAtPresent,token);
	}
	
	public void getUserListData(){
		flag = "GET_USER";
		getUserListHttp(MasterIdAtPresent,token);
	}
	
    //数据获取完毕，成功
	public void exitGetAllDataSuccess(){
		// If flag is neither value, nothing is broadcast.
		if (flag.equals("GET_SCENE")) 
		{
			intent1.putExtra("flag", "GetData-GET_SCENE-s");
			context.sendBroadcast(intent1);
		}
		else if (flag.equals("GET_USER")) 
		{
			intent1.putExtra("flag", "GetData-GET_USER-s");
			context.sendBroadcast(intent1);
		}
	}
	
	//数据获取完毕，失败
	public void exitGetAllDataFailing(){
		if (flag.equals("GET_SCENE")) 
		{
			intent1.putExtra("flag", "GetData-GET_SCENE-f");
			context.sendBroadcast(intent1);
		}
		else if (flag.equals("GET_USER")) 
		{
			intent1.putExtra("flag", "GetData-GET_USER-f");
			context.sendBroadcast(intent1);
		}
	}

	/**
	 * 获取情景列表
	 */
	public void getSceneListHttp(final String masterid,String token)
	{
		HttpUtils httpUtils = new HttpUtils();
		RequestParams requestParams = new RequestParams("UTF-8");
		requestParams.addHeader("token", token);  //用户token
		requestParams.setContentType("application/x-www-form-urlencoded");
		try {
			// masterid is appended as given, without URL encoding.
			requestParams.setBodyEntity(new StringEntity("master_id="+masterid,"UTF-8"));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		httpUtils.send(HttpRequest.HttpMethod.POST, GlobalConstants.URL_get_scene_lists, requestParams, 
		new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				To.log("result:"+result);
				JSONObject dataObj = null;
				try {
					dataObj = new JSONObject(result);
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				// A body that does not parse leaves dataObj null and is reported as a failure
				// before code is read.
				if (dataObj == null) {
					To.log("情景json错误！");
					exitGetAllDataFailing();
					return;
				}
				String code = dataObj.optString("code");
				if (code.equals("200")) {
					try {
						JSONArray jsonarray = dataObj.getJSONArray("data");
						int jsonarrayLength = jsonarray.length();
						// Rows are deleted only after "data" is read as an array, so a reply
						// without it leaves the table as it was. An item that fails after this
						// point leaves the table partly refilled, and failure is reported.
						int c = sceneDao.deleteOfMasterId(masterid); // 删除情景表中相应网关id的条目
						To.log(" 情景表删除条目："+c);
						for(int i=0;i<jsonarrayLength;i++){
							JSONObject deviceObj = jsonarray.getJSONObject(i);
							
							 // Only "id" reaches the table, because the "master_id" value is
							 // overwritten on the next line.
							 String sceneId = deviceObj.optString("master_id");
							 sceneId = deviceObj.optString("id");
							 String sceneIcon = deviceObj.optString("icon");
							 String name = deviceObj.optString("name");
							 String cbMessage = deviceObj.optString("is_push");
							 String message = deviceObj.optString("message");
							 String enabled = deviceObj.optString("enable");
							 String devId = deviceObj.optString("devid");
							 String action = deviceObj.optString("action");
							 String condition = deviceObj.optString("condition");
							 String remark = deviceObj.optString("condition_type");
							 String floorId = deviceObj.optString("floorId");
							 // Every scene is stored with floor "1", whatever the reply holds.
							 floorId = "1"; //楼层固定为1
							 String roomId = deviceObj.optString("roomId");
							
							 sceneDao.add(masterid, sceneId, sceneIcon, name, cbMessage, message, enabled, devId, action, condition, remark, floorId, roomId);
						}
						exitGetAllDataSuccess();
					} catch (JSONException e) {
						e.printStackTrace();
						To.log("情景json错误！");
						exitGetAllDataFailing();
					}
				}
				else {
					To.log("情景获取错误！");
					exitGetAllDataFailing();
				}
			}
			@Override
			public void onFailure(HttpException error, String msg) {
				To.tos(context,"情景获取网络失败");
				exitGetAllDataFailing();
			}
		});
	}

	/**
	 * 获取用户列表
	 */
	public void getUserListHttp(final String masterid,String token)
	{
		HttpUtils httpUtils = new HttpUtils();
		RequestParams requestParams = new RequestParams("UTF-8");
		requestParams.addHeader("token", token);  //用户token
		requestParams.setContentType("application/x-www-form-urlencoded");
		try {
			requestParams.setBodyEntity(new StringEntity("master_id="+masterid,"UTF-8"));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		httpUtils.send(HttpRequest.HttpMethod.POST, GlobalConstants.URL_get_master_user, requestParams, 
		new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				To.log("获取用户列表result:"+result);
				JSONObject dataObj = null;
				try {
					dataObj = new JSONObject(result);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (dataObj == null) {
					To.log("用户json错误！");
					exitGetAllDataFailing();
					return;
				}
				String code = dataObj.optString("code");
				String msg = dataObj.optString("msg");
				if (code.equals("200")) {
					try {
						JSONArray jsonarray = dataObj.getJSONArray("data");
						int jsonarrayLength = jsonarray.length();
						int c = userDao.deleteOfmasterId(masterid); // 删除用户表中相应网关id的条目
						To.log(" 用户表删除条目："+c);
						for(int i=0;i<jsonarrayLength;i++){
							JSONObject deviceObj = jsonarray.getJSONObject(i);
							//userId客户端房主userid, masterId网关id, userName用户名,  phone电话, icon 图标, authority管理员权限
							 String userId = deviceObj.optString("userid");
							 String userName = deviceObj.optString("username");    
							 String mobile = deviceObj.optString("mobile");   
							 String authority = deviceObj.optString("access");
							 // The row whose mobile equals the logged-in number updates the saved
							 // authority and user name. If no row matches, the earlier saved
							 // values remain.
							 if (userMobile.equals(mobile)) {
								 PrefUtils.setString(context, "is_user_authority", authority);
								 PrefUtils.setString(context, "is_user_name", userName);
							 }
							 // The fifth argument, described above as the icon, is stored empty,
							 // and so is the last one.
							 userDao.add(userId, masterid, userName, mobile, "", authority, "");									
						}
						exitGetAllDataSuccess();
					} catch (JSONException e) {
						e.printStackTrace();	
						To.log("用户json错误！");
						exitGetAllDataFailing();
					}
				}
				else {    //错误
					// On this path a non-200 reply also shows the server's msg in a toast; the
					// scene request only logs.
					To.tos(context, "用户获取错误！"+msg);
					exitGetAllDataFailing();
				}
			}
			@Override
			public void onFailure(HttpException error, String msg) {
				To.tos(context,"用户获取网络失败");
				exitGetAllDataFailing();
			}
		});
	}
}
