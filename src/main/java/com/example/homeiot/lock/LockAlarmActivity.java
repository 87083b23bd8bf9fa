/*
 * Lists a lock's alarm records page by page from the server, with pull-to-refresh and load-more.
 * onCreate reads the token and the "deviceId" extra, then requests page 1. getDeviceRFdataListHttp
 * posts the query and, on a "200" reply, fills four parallel lists of name, time, type and user
 * id. A refresh replaces those lists and restarts at page 1, while load-more appends the next
 * page. RfdataListAdapter then reads the lists by position to build each row.
 */
package com.example.homeiot.lock;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chinamobile.iot.onenet.db.dao.RFdataDao;
import com.chinamobile.iot.onenet.db.domain.RFdata;
import com.example.homeiot.R;
import com.example.homeiot.global.GlobalConstants;
import com.example.homeiot.utils.GetDeviceMessageForType;
import com.example.homeiot.utils.PrefUtils;
import com.example.homeiot.utils.To;
import com.example.homeiot.utils.XListView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LockAlarmActivity extends Activity implements XListView.IXListViewListener {

	private XListView mListView;
	/**
	 * Parallel lists: index i in each belongs to the same record, since they are only ever added
	 * to together, and the adapter relies on their equal length.
	 */
	private List<String> nameList ,timeList,typeList,useridList;
	private GetDeviceMessageForType getIconToStr;
	private String MasterIdAtPresent,deviceId;
	private String userAuthority;
	private String token;
	private RFdataDao rFdataDao;
	private List<RFdata> rFdatas;
	/**
	 * Set by onLoadMore and cleared by onRefresh; when true a response is appended to the lists,
	 * when false it replaces them.
	 */
	private boolean moreFlag = false;
	/**
	 * nowPage is the next page to request; it only advances after a non-empty page.
	 */
	private int nowPage = 1,limit = 20 ;
	private RfdataListAdapter rfdataListAdapter;
	private String flag;
	private List<String> rfdataList;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS); 
		setContentView(R.layout.activity_lock_alarm);
		
		mListView = (XListView) findViewById(R.id.xListView);
		MasterIdAtPresent = PrefUtils.getString(getApplication(),
				"is_masterid_atpresent", "");
		
		userAuthority = PrefUtils.getString(getApplication(), "is_user_authority","2");
		token = PrefUtils.getString(getApplicationContext(), "is_user_token",
				"");
		
		Intent intent = getIntent();
		flag = intent.getStringExtra("flag");
		deviceId = intent.getStringExtra("deviceId");
        
  		// deviceId must be a decimal integer string here, as Integer.parseInt throws on null or
  		// other text.
  		mListView.setPullLoadEnable(true, Integer.parseInt(deviceId) + 2);  		
 		 
 		mListView.setXListViewListener(this);
		rFdataDao = new RFdataDao(this);
		getIconToStr = new GetDeviceMessageForType();
		nameList = new ArrayList<String>();
		timeList = new ArrayList<String>();
		typeList = new ArrayList<String>();
		useridList = new ArrayList<String>();
        
		getDeviceRFdataListHttp(deviceId, 0, 0, nowPage);	
	}
    /**
     * 网络请求获取门锁报警记录
     */
    public void getDeviceRFdataListHttp(String deviceId, int time_type, int warn_type, int page) {
		To.log("getDeviceRFdataListHttp deviceId："+deviceId);
		HttpUtils http = new HttpUtils();
		
		/**
		 * params封装 发送到服务器的信息
		 */
		RequestParams params = new RequestParams("UTF-8");
		params.addHeader("token", token);
		params.setContentType("application/x-www-form-urlencoded");
        try {  
			int deviceid_int = To.strNumToIntNum(deviceId);
			// The body is built by hand in form-encoded style; all values are ints, so nothing
			// needs escaping. For example, device 12 and page 2 give
			// "device_id=12&time_type=0&warn_type=0&page=2".
			StringEntity entity=new StringEntity("device_id="+deviceid_int+"&time_type="+time_type+"&warn_type="+warn_type+"&page="+page,"UTF-8");
			params.setBodyEntity(entity);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		http.send(HttpRequest.HttpMethod.POST, GlobalConstants.URL_lock_get_warning_log, params,
				new RequestCallBack<String>() {
					
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// 返回数据成功
						String result = responseInfo.result;
						
						To.log("getDeviceRFdataListHttp result:"+result);
						JSONObject codeObj = null;
						JSONArray jsonarray;
						// Both pull indicators are stopped before parsing, so they also stop when
						// the reply is not JSON or not a "200".
						onLoad();
						try {
							codeObj = new JSONObject(result);
						} catch (JSONException e) {
							e.printStackTrace();
						}

						// If the body is not JSON, codeObj stays null and the error toast shows
						// instead of a crash.
						if (codeObj != null && codeObj.optString("code").equals("200")) {

							try {
								jsonarray = codeObj.getJSONArray("data");
								int jsonarray_len = jsonarray.length();
								// An empty page keeps nowPage, so the next load-more asks for the
								// same page again; a non-empty page moves it on by one.
								if (jsonarray_len == 0) {
									To.tos(getApplicationContext(), "无更多记录，保留90天！");
								}else {
									// 下次加载下一页
									nowPage = nowPage + 1;
								}
								
								// On refresh the lists are replaced with new ones; the adapter
								// reads the fields at each call, so it sees the new lists.
								if (!moreFlag) {
									nameList = new ArrayList<String>();
									timeList = new ArrayList<String>();
									typeList = new ArrayList<String>();
									useridList = new ArrayList<String>();
								}
								for (int i = 0; i < jsonarray_len; i++) {
									JSONObject info = jsonarray.getJSONObject(i);
									String time = info.optString("time");
									String name = info.optString("name");
									String type = info.optString("type");
									String  g_userid = info.optString("g_userid");
									// Records of type "1" are dropped, so a page can add fewer
									// rows than the server returned.
									if (!type.equals("1")) {
										nameList.add(name);
										typeList.add(type);
										timeList.add(time);
										useridList.add(g_userid);	
									}
								}
								// Runs even for an empty page, so a refresh that returns nothing
								// shows an empty list.
								getRFdataListForDataBase();
							} catch (JSONException e) {
								e.printStackTrace();
								To.tos(getApplication(), "获取开锁记录json错误！");
							}
						} else {
							To.tos(getApplication(), "获取开锁记录错误！");
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						To.tos(getApplication(), "获取开锁记录网络失败");
						onLoad();
					}
				});
	}
  	/**
	 * 获取数据 显示列表
	 */
	private void getRFdataListForDataBase() {
		// Load-more keeps the existing adapter and scrolls back to the row saved in onLoadMore.
		// Without an adapter from an earlier load, or on a refresh, a new adapter is built,
		// which returns the list to the top.
		if (moreFlag && rfdataListAdapter != null) {
			rfdataListAdapter.notifyDataSetInvalidated();
            mListView.setSelection(listNowPosition);
		}else {
			
			rfdataListAdapter = new RfdataListAdapter();
            mListView.setAdapter(rfdataListAdapter);
		}
	}

	/**
	 * The setting screen gets flag "add" and this device; no onActivityResult is overridden here,
	 * so its result does not reload the list.
	 */
	public void settingOnClick(View view) {
		Intent intent = new Intent();
		intent.setClass(this, LockAlarmSettingActivity.class);
		intent.putExtra("flag", "add");
		intent.putExtra("deviceId", deviceId);
		startActivityForResult(intent, 1000);
	}

	public void back(View view) {
		finish();
	}

	int listNowPosition = 0;
	@Override
	public void onRefresh() {

		To.log("onRefresh()刷新");

		// A refresh resets both paging fields, so the reply replaces the lists starting from page
		// 1.
		moreFlag = false;
		nowPage = 1;
		getDeviceRFdataListHttp(deviceId, 0, 0, nowPage);	
	}

	@Override
	public void onLoadMore() {

		To.log("onLoadMore()加载更多");
		
		//获取到当前ListView第一位的索引,并且记录下来  		
		listNowPosition = mListView.getFirstVisiblePosition();
		
		moreFlag = true;
		getDeviceRFdataListHttp(deviceId, 0, 0, nowPage);	
	}

	private void onLoad() {

		// Stops both the refresh header and the load-more footer, whichever one started the
		// request.
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setRefreshTime("刚刚");
	}

	class RfdataListAdapter extends BaseAdapter {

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
		public View getView(int position, View convertView, ViewGroup parent) {

			// A recycled row is reused, but its child views are looked up again on every call.
			if (convertView == null) {
				convertView = View.inflate(LockAlarmActivity.this,
						R.layout.listview_item_scene_datalist, null);
			}
			TextView tv_time = (TextView) convertView
					.findViewById(R.id.tv_time);
			TextView tv_sceneName = (TextView) convertView
					.findViewById(R.id.tv_sceneName);
			
			TextView tv_way = (TextView) convertView
					.findViewById(R.id.tv_way);
			
			ImageView iv_scene = (ImageView) convertView
					.findViewById(R.id.iv_scene);

			LinearLayout layout = (LinearLayout) convertView
					.findViewById(R.id.ll_time);
			iv_scene.setBackgroundResource(getIconToStr.geticonTostr("25911"));
			
			tv_time.setText(timeList.get(position));
			
			String tempName = nameList.get(position);
			// optString gives the text "null" for a JSON null, so both "" and "null" mean no user
			// id; otherwise it is appended, e.g. name "A" with id "15" shows "A ID:15".
			if (!useridList.get(position).equals("")
					&& !useridList.get(position).equals("null")) {
				
				tempName = tempName +" ID:" + useridList.get(position);
			}
			
			String lockWay = typeList.get(position);
			// Cleared first because rows are recycled; a type outside 2 to 8 would otherwise keep
			// the previous row's label.
			tv_way.setText("");
			
			// Each known type sets the label and, when the name is the text "null", uses the label
			// as the name; a name with an id appended, such as "null ID:15", is not replaced.
			if (lockWay.equals("2")) {
				tv_way.setText("挟持报警");
				if (tempName.equals("null")) {
					tempName = "挟持密码";
				}
			}else if (lockWay.equals("3")) {
				tv_way.setText("指纹错误");
				if (tempName.equals("null")) {
					tempName = "指纹错误";
				}
			}else if (lockWay.equals("4")) {
				tv_way.setText("密码错误");
				if (tempName.equals("null")) {
					tempName = "密码错误";
				}
			}else if (lockWay.equals("5")) {
				tv_way.setText("IC卡错误");
				if (tempName.equals("null")) {
					tempName = "IC卡错误";
				}
			}else if (lockWay.equals("6")) {
				tv_way.setText("撬锁报警");
				if (tempName.equals("null")) {
					tempName = "撬锁报警";
				}
			}else if (lockWay.equals("7")) {
				tv_way.setText("门未关闭");
				if (tempName.equals("null")) {
					tempName = "门未关闭";
				}
			}else if (lockWay.equals("8")) {
				tv_way.setText("门铃提醒");
				if (tempName.equals("null")) {
					tempName = "门铃提醒";
				}
			}
			tv_sceneName.setText(tempName);
			return convertView;
		}
	}
}
