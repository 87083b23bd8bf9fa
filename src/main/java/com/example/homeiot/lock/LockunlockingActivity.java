/*
 * Shows a lock's unlock history in a pull-to-refresh list, loading it page by page from a server.
 * onCreate reads the session token and the device id from the launching intent, then requests page
 * 1. onRefresh and onLoadMore request again, and the POST callback parses the JSON rows into four
 * parallel lists that the inner adapter reads by position. moreFlag decides whether a response
 * replaces those lists or appends to them, and nowPage moves on only when a page returns rows.
 */
package com.example.homeiot.lock;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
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

public class LockunlockingActivity extends Activity implements XListView.IXListViewListener{

	private RFdataDao rFdataDao;
	
	/**
	 * The four lists are parallel: index i of each describes the same log record, and getCount
	 * uses nameList's size, so rows must always be added to all four together.
	 */
	private List<String> nameList;
	private List<String> timeList;
	private List<String> typeList;
	private List<String> useridList;
	private RfdataListAdapter rfdataListAdapter;
	private List<RFdata> rFdatas;
	private String flag;
	private String deviceId;
	private String MasterIdAtPresent;

	private String userAuthority;
	private String token;
	private GetDeviceMessageForType getIconToStr;
	private XListView mListView;
	private boolean moreFlag = false;//刷新的是否为更多
	private int nowPage = 1;//当前的网络页面
	@SuppressWarnings("unused")
	private int limit = 20;//一页的数据量
	int listNowPosition = 0;//当前page第一个显示的item的位置

	@SuppressLint("InlinedApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//透明状态栏（标题栏） kitkat4.4以上有效
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		setContentView(R.layout.activity_lock_unlock);
		mListView=(XListView)findViewById(R.id.xListView);
		MasterIdAtPresent=PrefUtils.getString(getApplication(), "is_masterid_atpresent", "");
		userAuthority=PrefUtils.getString(getApplication(), "is_user_authority", "2");
		// Sent as the "token" header on every request; it falls back to "" when no token is
		// stored.
		token=PrefUtils.getString(getApplicationContext(), "is_user_token", "");
		
		Intent intent=getIntent();
		flag=intent.getStringExtra("flag");
		deviceId=intent.getStringExtra("deviceId");
		
		rFdataDao=new RFdataDao(this);
		getIconToStr=new GetDeviceMessageForType();
		

		// Integer.parseInt throws if the intent carries no "deviceId" or a non-numeric one, so
		// this screen depends on the caller passing an integer string.
		mListView.setPullLoadEnable(true,Integer.parseInt(deviceId)+1);//设置上拉加载更多
		mListView.setXListViewListener(this);//设置接口 
		// The lists exist before any response arrives, so a load-more that fires before the first
		// page lands still has lists to append to.
		nameList=new ArrayList<String>();
		timeList=new ArrayList<String>();
		typeList=new ArrayList<String>();
		typeList=new ArrayList<String>();
		useridList=new ArrayList<String>();
		getDeviceRFdataListHttp(deviceId, 0, nowPage);
	}


	/**
	 * Callers always pass time_type 0. page is 1-based and comes from nowPage.
	 */
	public void getDeviceRFdataListHttp(String deviceId, int time_type, int page) {
		To.log("getDeviceRFdataListHttp deviceId："+deviceId);
		HttpUtils httpUtils=new HttpUtils();
		RequestParams params=new RequestParams("UTF-8");
		params.addHeader("token",token);
		params.setContentType("application/x-www-form-urlencoded");
		try {
			// For page 2 the body reads "device_id=<converted id>&time_type=0&page=2". If the
			// encoding is rejected, the request is sent without this body.
			params.setBodyEntity(new StringEntity("device_id="+To.strNumToIntNum(deviceId)+"&time_type="+time_type+"&page="+page,"UTF-8"));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		
		httpUtils.send(HttpRequest.HttpMethod.POST,GlobalConstants.URL_lock_get_open_log,params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result=responseInfo.result;
				To.log("获取开锁记录 result:"+result);
				JSONObject codeObj=null;
				// Called before parsing so the refresh and load-more animations stop even when the
				// JSON is bad or the code is not 200.
				onLoad();//加载完成时、刷新完成时 隐藏脚布局、刷新数据 完成
				try {
					codeObj=new JSONObject(result);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// optString yields "" when "code" is missing, so a response without it falls to
				// the error toast rather than throwing.
				if(codeObj!=null&&codeObj.optString("code").equals("200")){
					try{
						JSONArray jsonarray=codeObj.getJSONArray("data");
						int jsonarrayLength=jsonarray.length();
						// Example: page 1 returns 20 rows and nowPage becomes 2. Page 2 returns 0
						// rows, so the toast shows and nowPage stays 2, and the next load-more
						// asks for page 2 again.
						if(jsonarrayLength==0){//获取的数据量为0
							To.tos(getApplicationContext(), "无更多记录，保留90天！");
						}else{//获取的数据量>0
							nowPage=nowPage+1;
						}
						
						if(moreFlag==false){//获取第一页最新的消息记录后，确定listView的数据个数，防止添加数据的时候出现重复数据
							nameList=new ArrayList<String>();
							timeList=new ArrayList<String>();
							typeList=new ArrayList<String>();
							useridList=new ArrayList<String>();
						}
						
						for(int i=0;i<jsonarrayLength;i++){
							JSONObject dataObj=jsonarray.getJSONObject(i);
							// optString turns a missing key into "" and a JSON null into the text
							// "null", which getView replaces with the local-user label.
							String time=dataObj.optString("time");
							String name=dataObj.optString("name");
							String type=dataObj.optString("type");
							String g_userid=dataObj.optString("g_userid");//用户id
							nameList.add(name);
							typeList.add(type);
							timeList.add(time);
							useridList.add(g_userid);
						}

						getRFdataListForDataBase();//刷新listView
						
					}catch (JSONException e) {
						e.printStackTrace();
						To.tos(getApplication(), "获取开锁记录json错误！");
					}
				}else{
					To.tos(getApplication(), "获取开锁记录错误！");
				}
			}
			@Override
			public void onFailure(HttpException error, String msg) {
				To.tos(getApplication(), "获取开锁记录网络失败");
				onLoad();//加载完成时、刷新完成时 隐藏脚布局、刷新数据 完成
			}
		});
	}


	private void getRFdataListForDataBase() {
		// Reuses the adapter built by an earlier load when there is one. It restores the first visible
		// row saved in onLoadMore, so the list does not jump.
		if(moreFlag==true&&rfdataListAdapter!=null){
			rfdataListAdapter.notifyDataSetInvalidated();//改变数据后，重新加载加载listview
			mListView.setSelection(listNowPosition);
		}else{
			// On the first load or after a refresh, a new adapter is bound. It reads the list
			// fields that were just replaced.
			rfdataListAdapter = new RfdataListAdapter();
			mListView.setAdapter(rfdataListAdapter);
		}
	}

	public void settingOnClick(View v){
		
	}
	public void back(View v){
		finish();
	}
	
	@Override
	public void onRefresh() {
		To.log("onRefresh()刷新");
		// Clearing moreFlag makes the next response replace the lists instead of appending, and
		// paging starts again from 1.
		moreFlag=false;
		nowPage=1;
		getDeviceRFdataListHttp(deviceId, 0, nowPage);
	}
	
	@Override
	public void onLoadMore() {
		To.log("onLoadMore()加载更多");
		// Saved before the request so that getRFdataListForDataBase can scroll back to this row
		// after the appended rows are shown.
		listNowPosition=mListView.getFirstVisiblePosition();//获取刚开始显示的条目的位置
		moreFlag=true;
		getDeviceRFdataListHttp(deviceId, 0, nowPage);
	}
	
	/**
	 * 正在加载 、刷新 完成
	 */
	private void onLoad() {
		mListView.stopRefresh();//停止刷新的图标动画
		mListView.stopLoadMore();//停止加载更多的动画
		mListView.setRefreshTime("刚刚");//设置刷新时间
	}
	
	/**
	 * Holds no data of its own. Each call reads the activity's current list fields, so a list
	 * replaced in the callback is seen on the next redraw.
	 */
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
		public View getView(int position, View converView, ViewGroup parent) {
			View view = null;
			if (converView == null) {
				view = View.inflate(LockunlockingActivity.this,
						R.layout.listview_item_scene_datalist, null);
			} else {
				view = converView;
			}
			TextView tv_time =  (TextView) view.findViewById(R.id.tv_time);
			TextView tv_sceneName =  (TextView) view.findViewById(R.id.tv_sceneName);
			TextView tv_way = (TextView) view.findViewById(R.id.tv_way);
			ImageView iv_scene=(ImageView) view.findViewById(R.id.iv_scene);
			// Every row shows the same icon, looked up with the fixed type code "25911".
			iv_scene.setBackgroundResource(getIconToStr.geticonTostr("25911"));
			String name=nameList.get(position);
			if(name.equals("null")){
				name="本地用户";
			}
			// Example: name "null" and user id "7" give "本地用户 ID:7". With an id of "" or "999",
			// only the name is shown.
			if(!useridList.get(position).equals("")&&!useridList.get(position).equals("999")){//为""和999时，不添加ID
				name=name+" ID:"+useridList.get(position);
			}
			tv_sceneName.setText(name);
			tv_time.setText(timeList.get(position));
			// Type "1" shows the password label, "2" the fingerprint label and "3" the IC-card
			// label. Row views are recycled, so the final branch is needed to remove text left
			// over from an earlier row.
			String lockWay=typeList.get(position);
			// Any other type value clears tv_way.
			if(lockWay.equals("1")){
				tv_way.setText("密码开锁");
			}else if(lockWay.equals("2")){
				tv_way.setText("指纹开锁");
			}else if(lockWay.equals("3")){
				tv_way.setText("IC卡开锁");
			}else{
				tv_way.setText("");
			}
			
			return view;
		}
		
	}
}
