/*
 * Lists the scene trigger records for the gateway stored in preferences, fetched one page at a
 * time from the server. Each successful response clears that gateway's rows in ScenedataDao,
 * stores the returned page and reads it back into three parallel lists (scene id, date plus time,
 * trigger type) that feed the inner adapter. Pull-to-refresh sets moreFlag false and requests page
 * 1, which rebuilds the lists and the adapter. Load-more sets moreFlag true, keeps the lists,
 * appends and restores the scroll position. nowPage advances only when a page returns rows, and
 * the adapter looks up each row's scene name and icon in SceneDao while binding.
 */
package com.example.homeiot.fragment.scene;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.chinamobile.iot.onenet.db.dao.SceneDao;
import com.chinamobile.iot.onenet.db.dao.ScenedataDao;
import com.chinamobile.iot.onenet.db.domain.Scene;
import com.chinamobile.iot.onenet.db.domain.Scenedata;
import com.example.homeiot.R;
import com.example.homeiot.add_device.SensorSingleActivity;
import com.example.homeiot.global.GlobalConstants;
import com.example.homeiot.utils.GetDeviceMessageForType;
import com.example.homeiot.utils.PrefUtils;
import com.example.homeiot.utils.To;
import com.example.homeiot.utils.XListView;
import com.example.homeiot.utils.getTime;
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

public class SceneMessageDataList extends Activity implements XListView.IXListViewListener{
	
	private RfdataListAdapter rfdataListAdapter;
	private XListView mListView;	
	
	private String MasterIdAtPresent;//当前网关
	private String deviceId;

	TextView tv_titlename,tv_setting;
	private ScenedataDao scenedataDao;
	private SceneDao sceneDao;
	private List<Scenedata> scenedatas;//触发记录表
	
	/**
	 * Index i in all three lists describes the same record; getRFdataListForDataBase fills them
	 * and RfdataListAdapter reads them.
	 */
	private List<String> sceneIdList;
	private List<String> timeList;
	private List<String> typeList;
	/**
	 * Scratch list for one row's scene lookup in getView, filled and cleared on each bind.
	 */
	private List<Scene> scenes;
	
	private GetDeviceMessageForType getIconToStr; //图标
	
	private String flag;
	private String tempData = "0";
	
	private String userAuthority = "0";
	private String token;
	private int version = 1;

	private boolean	moreFlag = false;//是否是加载状态 false刷新  true加载
	/**
	 * Next page to request; onSuccess advances it only for a non-empty page and onRefresh resets
	 * it to 1.
	 */
	private int nowPage = 1;//默认为1
	private int limit =20;
	/**
	 * First visible row saved by onLoadMore and restored after the appended rows are shown.
	 */
	int listNowPosition = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		setContentView(R.layout.activity_rf_sensor_data_list);
		
		tv_titlename = (TextView) findViewById(R.id.tv_titlename);
		tv_setting = (TextView) findViewById(R.id.tv_setting);
		mListView = (XListView) findViewById(R.id.xListView);
		mListView.setEmptyView(findViewById(R.id.tv_noMessage));// 空listView	
		
		mListView.setPullLoadEnable(true,321);
		mListView.setXListViewListener(this);

		
		tv_setting.setVisibility(View.GONE);
		
		tv_titlename.setText("情景触发记录");
		
		// Defaults to "" when no gateway is stored, and is sent as master_id in every request.
		MasterIdAtPresent =PrefUtils.getString(this, "is_masterid_atpresent","");
		
		// Defaults to "2"; settingOnClick allows only "1" or "1.5".
		userAuthority =PrefUtils.getString(getApplication(), "is_user_authority", "2");
		version = PrefUtils.getInt(getApplicationContext(), "is_version", version);
		token=PrefUtils.getString(getApplicationContext(), "is_user_token", "");//api
		
		scenedataDao = new ScenedataDao(this);
		sceneDao =new SceneDao(this);
		
		scenes = new ArrayList<Scene>();
		
		getIconToStr = new GetDeviceMessageForType();
		
		sceneIdList = new ArrayList<String>();
		timeList = new ArrayList<String>();
		typeList = new ArrayList<String>();
		// The first request runs with moreFlag false and page 1, so its response rebuilds the
		// lists and sets a new adapter.
		getSceneTriggerListHttp(MasterIdAtPresent,nowPage, limit);
	}

	private void getRFdataListForDataBase(){
		
		scenedatas = new ArrayList<Scenedata>();
		// After onSuccess this holds just the page most recently stored, because that gateway's
		// rows were deleted before the page was inserted.
		scenedatas.addAll(scenedataDao.find(MasterIdAtPresent));
		
		// Refresh replaces the list objects; load-more keeps them so the new page is appended
		// after the rows already shown.
		if(!moreFlag){//刷新情况
			sceneIdList = new ArrayList<String>();
			timeList = new ArrayList<String>();
			typeList = new ArrayList<String>();
		}
		for(int i =0;i<scenedatas.size();i++){
			
			// Reads the DAO results from last to first, so records [a, b, c] enter the lists as c,
			// b, a.
			String sceneId = scenedatas.get(scenedatas.size()-i-1).getSceneId();
			String data = scenedatas.get(scenedatas.size()-i-1).getDate();
			String time = scenedatas.get(scenedatas.size()-i-1).getTime();
			String type = scenedatas.get(scenedatas.size()-i-1).getTriggerWay();

			sceneIdList.add(sceneId);
			// Date and time are joined with two spaces into one display string.
			timeList.add(data+"  "+time);
			typeList.add(type);
		}
		// Load-more keeps the existing adapter, which reads the same list fields, so notifying it
		// is enough; otherwise a new adapter is attached.
		if(moreFlag && rfdataListAdapter != null){//加载更多
			rfdataListAdapter.notifyDataSetInvalidated();
			mListView.setSelection(listNowPosition);
		}else{//刷新情况
			rfdataListAdapter = new RfdataListAdapter();
			mListView.setAdapter(rfdataListAdapter);
		}
	}
	/**
	 * 服务器获取情景触发记录列表
	 */
	public void getSceneTriggerListHttp(final String masterId,int page,int limit) {
		To.log("getSceneTriggerListHttp");
		HttpUtils utils = new HttpUtils();
		RequestParams params =new RequestParams("UTF-8");
		params.addHeader("token", token);
		params.setContentType("application/x-www-form-urlencoded");
		try {
			// Builds the form body by hand, for example masterId "m1", page 2 and limit 20 give
			// "master_id=m1&page=2&limit=20".
			params.setBodyEntity(new StringEntity("master_id="+masterId
					+"&page="+page+"&limit="+limit,
					"UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		utils.send(HttpRequest.HttpMethod.POST, GlobalConstants.URL_get_scene_trigger_list,
				params, new RequestCallBack<String>() {
					
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String  result= responseInfo.result;
						To.log("result:"+result);
						// Stops both indicators before parsing, so they end even when the body is
						// rejected below.
						onLoad();//停止刷、加载、日期
						JSONObject dataObj = null;
						try {
							dataObj = new JSONObject(result);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// A body that fails to parse leaves dataObj null.
						if (dataObj == null) {// 返回内容不是JSON
							To.tos(SceneMessageDataList.this, "情景触发记录json错误！");
							return;
						}
						
						String code = dataObj.optString("code");
						dataObj.optString("msg");
						// Only code "200" counts as success; optString returns "" when the key is
						// missing.
						if (code.equals("200")) {
							try {
								
								JSONArray jsonarray = dataObj.getJSONArray("data");
								int jsonarrayLength =jsonarray.length();
								
								// Clears this gateway's stored records so the table holds only the
								// page being inserted.
								int c = scenedataDao.deleteOfMIdandDId(masterId);
								To.log(" 情景触发记录表删除条目："+c);
								
								// An empty page leaves nowPage unchanged, so the next load-more
								// asks for the same page again.
								if(jsonarrayLength == 0){
									To.tos(getApplicationContext(), "当前无记录！");
								}
								else{//有数据，页数+1
									nowPage++;
								}
								
								for (int i = 0; i < jsonarrayLength; i++) {// 逐条处理历史消息
									JSONObject deviceObj = jsonarray.getJSONObject(i);
									String sceneId = deviceObj.optString("scene_id");
									//timestamp-->data|time
									long timestamp= deviceObj.optInt("time");
									
									String triggerWay = deviceObj.optString("type");
									deviceObj.optString("triggerOrde");
									
									// The timestamp comes from "time" through optInt (0 when
									// missing) and is split by getTime into separate date and time
									// strings.
									String date = getTime.timestampToData(timestamp);
									String time = getTime.timestampToDatatime(timestamp);
									
									// Columns with no source in the response are stored as "", and
									// the timestamp is stored as a string.
									scenedataDao.add(sceneId,masterId,date,time,"",triggerWay,timestamp+"","");
									
								}
								// The lists are rebuilt once, after every record of the page has
								// been stored.
								getRFdataListForDataBase();
								
							} catch (JSONException e) {
								e.printStackTrace();
								To.tos(SceneMessageDataList.this, "情景触发记录json错误！");
							}
						} else {
							To.tos(SceneMessageDataList.this,"情景触发记录获取错误！");
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// On network failure the toast is shown and the indicators stop, and the
						// lists stay as they were.
						To.tos(SceneMessageDataList.this,"射频传感器获取网络失败");
						onLoad();
					}
				});
	}
	
	class RfdataListAdapter extends BaseAdapter{
		
		@Override
		public int getCount() {
			// The count comes from timeList, and sceneIdList and typeList are filled to the same
			// length.
			return timeList.size();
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
			if (convertView == null) {
				view = View.inflate(SceneMessageDataList.this,R.layout.listview_item_scene_datalist, null);
			} else {
				view = convertView;
			}
			
			TextView tv_time = (TextView) view.findViewById(R.id.tv_time);
			TextView tv_sceneName = (TextView) view.findViewById(R.id.tv_sceneName);
			
			TextView tv_way = (TextView) view.findViewById(R.id.tv_way);
			
			ImageView iv_scene = (ImageView) view.findViewById(R.id.iv_scene);
			// Each bind queries SceneDao for this row's scene id and uses the first match; with no
			// match, the name and icon keep whatever the recycled view last showed.
			scenes.addAll(sceneDao.findOfSceneId(MasterIdAtPresent, sceneIdList.get(position)));
			if(scenes.size()>0){
				iv_scene.setBackgroundResource(getIconToStr.geticonTostr(scenes.get(0).getSceneIcon()));
				tv_sceneName.setText(scenes.get(0).getName());
			}
			tv_time.setText(timeList.get(position));
			
			//1 自动触发  其他 手动触发
			if(typeList.get(position).equals("1")){
				tv_way.setText("自动触发");
			}
			else{
				tv_way.setText("手动触发");
			}
			
			// Cleared so the next row's lookup does not see this row's scenes at index 0.
			scenes.clear();
			
			return view;
		}
	}
	
	/**
	 * 设置button
	 * @param view
	 */
	public void settingOnClick(View view) {
		// Only authority "1" or "1.5" opens SensorSingleActivity, and it is launched in "update"
		// mode with the deviceId field.
		if (userAuthority.equals("1")||userAuthority.equals("1.5")) {
			Intent intent = new Intent();
			intent.setClass(this, SensorSingleActivity.class);
			intent.putExtra("flag", "update");
			intent.putExtra("deviceId", deviceId);
			startActivity(intent);
		} else {
			To.tos(getApplicationContext(), "非管理员，无权限！");
		}
	}
	
	/**
	 * 返回键
	 * @param view
	 */
	public void back(View view) {
		finish();
	}
	
	@Override
	public void onRefresh() {//下拉加载最新数据
		To.log("onRefresh()刷新");
		moreFlag=false;
		// Refresh restarts from page 1, and because moreFlag is false the response replaces the
		// lists.
		nowPage = 1;
		getSceneTriggerListHttp(MasterIdAtPresent, nowPage, limit);
	}

	@Override
	public void onLoadMore() {//加载更多数据
		To.log("onLoadMore()加载更多");
		// Saves the scroll position before the request so it can be restored once the next page is
		// appended.
		listNowPosition =mListView.getFirstVisiblePosition();
		moreFlag = true;
		getSceneTriggerListHttp(MasterIdAtPresent, nowPage, limit);
	}
	
	/**
	 * Called from both network callbacks to end the pull-down and load-more indicators and set the
	 * refresh label to "刚刚".
	 */
	private void onLoad() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setRefreshTime("刚刚");
	}
}
