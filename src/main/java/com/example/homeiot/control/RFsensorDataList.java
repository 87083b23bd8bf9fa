/*
 * Shows the history records of one RF sensor or switch, chosen by the deviceId and deviceType
 * extras. Each pull-to-refresh or load-more posts a paged request to the sensor log endpoint. A
 * successful page replaces this host-and-device's rows in the local RFdata table. One of three
 * loaders then reads the table back, turning each record into a time string in nameList and a
 * state string in stateList. The adapter renders those two parallel lists, while moreFlag, nowPage
 * and listNowPosition carry paging state between the listener callbacks and the loaders.
 */
package com.example.homeiot.control;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chinamobile.iot.onenet.db.dao.DeviceDao;
import com.chinamobile.iot.onenet.db.dao.DeviceKeyDao;
import com.chinamobile.iot.onenet.db.dao.RFdataDao;
import com.chinamobile.iot.onenet.db.dao.RoomDao;
import com.chinamobile.iot.onenet.db.domain.Device;
import com.chinamobile.iot.onenet.db.domain.DeviceKey;
import com.chinamobile.iot.onenet.db.domain.RFdata;
import com.chinamobile.iot.onenet.db.domain.Room;
import com.example.homeiot.R;
import com.example.homeiot.add_zigbee_device.AddZigbeeSensorActivity;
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

/**
 * RF传感器记录
 */
public class RFsensorDataList extends Activity implements
		XListView.IXListViewListener {
	TextView tv_titlename;
	private XListView mListView;
	
	private String deviceId;
	private String deviceType;
	
	private String MasterIdAtPresent;
	private String token;
	
	private RFdataDao rFdataDao;
	private DeviceDao deviceDao;
	private DeviceKeyDao deviceKeyDao;
	
	private List<RFdata> rFdatas;
	private List<DeviceKey> deviceKeys;
	private List<RFdata> rFdatas2;
	private List<RFdata> rFdatas3;
	private List<Device> devices;
	private List<Room> rooms;
	
	private String tempData= "0";
	private int version = 1;//本地配置版本
	private int tempORhum = 0;
	private String userAuthority = "0";// 用户管理权限
	private String flag;
	private GetDeviceMessageForType getIconToStr;
	private RoomDao roomDao;
	
	LinearLayout ll_temp,ll_hum,ll_tempORhem;//温湿度选择
	
	/**
	 * When true, the next loader appends to nameList/stateList and keeps the current adapter and
	 * scroll position; onRefresh and the temperature/humidity buttons set it false so the lists
	 * are rebuilt.
	 */
	private boolean moreFlag = false;
	/**
	 * Page the next request asks for; starts at 1, is reset by onRefresh, and advances only after
	 * the server returns a non-empty page.
	 */
	private int nowPage = 1;//当前页数
	/**
	 * Records per page; onCreate raises it to 40 for type 25711, whose rows each combine a
	 * temperature and a humidity record.
	 */
	private int limit = 20;//每页显示数目
	private boolean firstGet = true;
	/**
	 * First visible row, saved by onLoadMore so the list can scroll back there once appended rows
	 * are shown.
	 */
	int listNowPosition=0;

	private RfdataListAdapter rfdataListAdapter;
	/**
	 * Parallel lists: every loader adds one entry to both for each row, so index i of each
	 * describes the same row and getCount can use nameList alone.
	 */
	private List<String> nameList, stateList;// 存放item名字的集合
	/**
	 * Reused for the broadcast sent after a non-empty page for types other than 25711.
	 */
	private Intent intent1 = new Intent("com.example.communication.RECEIVER");
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);// 透明状态栏  
		setContentView(R.layout.activity_rf_sensor_data_list);
		
		ll_tempORhem = (LinearLayout) findViewById(R.id.ll_tempORhem);	
		ll_temp = (LinearLayout) findViewById(R.id.ll_temp);	
		ll_hum = (LinearLayout) findViewById(R.id.ll_hum);	
		tv_titlename = (TextView) findViewById(R.id.tv_titlename);
		mListView = (XListView) findViewById(R.id.xListView);
		
		
		getIconToStr = new  GetDeviceMessageForType();
		
		Intent intent=getIntent();
		flag=intent.getStringExtra("flag");		
		deviceId =intent.getStringExtra("deviceId");
		deviceType =intent.getStringExtra("deviceType");
		
		To.log("deviceId:"+deviceId+" deviceType:"+deviceType);
		
		// The deviceType extra must be present, or this call throws; type 25711 fetches 40 records
		// per page because each of its rows pairs two records.
		if(deviceType.equals("25711")){
			limit=40;
		}
		
		// deviceId must parse as an int here, otherwise onCreate throws NumberFormatException.
		mListView.setPullLoadEnable(true,Integer.parseInt(deviceId));
		mListView.setXListViewListener(this);
		tv_titlename.setText(getIconToStr.getDeviceNameForType(deviceType));

		MasterIdAtPresent = PrefUtils.getString(this, "is_masterid_atpresent", "");//当前选中主机id
		// A missing authority defaults to "2", which settingOnClick treats as non-admin.
		userAuthority = PrefUtils.getString(getApplication(), "is_user_authority", "2");
		version = PrefUtils.getInt(getApplicationContext(), "is_version", version);
		token = PrefUtils.getString(getApplicationContext(), "is_user_token", "");
		rFdataDao = new RFdataDao(this);
		deviceDao = new DeviceDao(this);
		deviceKeyDao = new DeviceKeyDao(this);
		nameList = new ArrayList<String>();
		stateList = new ArrayList<String>();
		
		// First load requests page 1 with moreFlag false, so its result builds a fresh adapter.
		getDeviceRFdataListHttp(deviceId, deviceType,nowPage,limit);
		
	}
	/**
	 * 温度选择
	 * @param view
	 */
	public void tempOnClick(View view) {
		ll_temp.setBackgroundColor(getResources().getColor(R.color.transparent));
		ll_hum.setBackgroundColor(getResources().getColor(R.color.LightGrey));
		// Only rereads the local table for channel 1; no request is sent, so it shows whatever the
		// last stored page holds.
		moreFlag = false;
		getRFdataListForDataBase("1");
	}
	/**
	 * 湿度选择
	 * @param view
	 */
	public void humOnClick(View view) {
		ll_temp.setBackgroundColor(getResources().getColor(R.color.LightGrey));
		ll_hum.setBackgroundColor(getResources().getColor(R.color.transparent));
		moreFlag = false;
		// Same as tempOnClick, but for channel 2.
		getRFdataListForDataBase("2");
	}

	/**
	 * 从数据库获取百分比传感器显示，ch对应删选温湿度
	 */
	private void getRFdataListForDataBase(String ch) {
		rFdatas = new ArrayList<RFdata>();
		
		// Reads only the records of channel ch for the current host and device.
		rFdatas.addAll(rFdataDao.findOfCh(MasterIdAtPresent, deviceId, ch));
		if(!moreFlag){
			nameList = new ArrayList<String>();
			stateList = new ArrayList<String>();
		}
		// A type not matched by any branch below adds no rows.
		for (int i = 0; i < rFdatas.size(); i++) {// 循环赋值
			String data = rFdatas.get(i).getDate();
			String time = rFdatas.get(i).getTime();
			
			// Type 25711 stores values multiplied by 100, so state "2356" becomes 23.56; rfdataId
			// "1" labels it temperature (°) and any other id humidity (%).
			if(deviceType.equals("25711")){
				String rfdataId = rFdatas.get(i).getRfdataId();
				String value = rFdatas.get(i).getState();
				double v = (double)Integer.parseInt(value)/100;
				if(rfdataId.equals("1")){
					nameList.add(data+"   "+time);
					stateList.add("温度"+" "+v+"°");
					
				}else{
					nameList.add(data+"   "+time);
					stateList.add("湿度" +" "+v+"%");
				}
			}else if(deviceType.equals("25111")){
				// For 25111, state "1" reads as closed (关) and anything else as open (开); getView
				// matches the exact padding of "     开" to pick the darker text colour.
				if(rFdatas.get(i).getState().equals("1")){
					nameList.add(data+"  "+time);
					stateList.add("     关");
				}else{
					nameList.add(data+"  "+time);
					stateList.add("     开");
				}
			}else if(deviceType.equals("25211")){
				String value = rFdatas.get(i).getState();
				nameList.add(data+"  "+time);
				// The padded "    有人" string is likewise matched in getView.
				if(value.equals("1")){
					stateList.add("    有人");
				}else{
					stateList.add("    无人");
				}
			}else if(deviceType.equals("21111")||deviceType.equals("21121")
					||deviceType.equals("21131")||deviceType.equals("21141")||deviceType.equals("25811")){
				// Key switch types and 25811 show the raw state value unchanged.
				String value = rFdatas.get(i).getState();
				nameList.add(data+"  "+time);
				stateList.add(value+"");
			}else if(deviceType.equals("25411")||deviceType.equals("25611")
					||deviceType.equals("25511")||deviceType.equals("25311")){
				String value = rFdatas.get(i).getState();
				nameList.add(data+"  "+time);
				// For the alarm types, state "1" means alarm and any other value normal.
				if(value.equals("1")){
					stateList.add("    报警");
				}else{
					stateList.add("    正常");
				}
			}
		}
		// When loading more, the existing adapter already reads the same list fields, so it is
		// only told to redraw and the saved position is restored; otherwise a new adapter resets
		// the list to the top.
		if(moreFlag && rfdataListAdapter != null){
			rfdataListAdapter.notifyDataSetInvalidated();
			mListView.setSelection(listNowPosition);
		}else{
			rfdataListAdapter = new RfdataListAdapter();
			mListView.setAdapter(rfdataListAdapter);
		}		
	}
	/**
	 * 从数据库获取温湿度记录，温度与湿度合并为一行显示
	 */
	private void getRFdataListForDataBase() {
		rFdatas = new ArrayList<RFdata>();
		rFdatas2 = new ArrayList<RFdata>();
		rFdatas3 = new ArrayList<RFdata>();
		
		rFdatas.addAll(rFdataDao.findOfCh(MasterIdAtPresent, deviceId, "1"));
		rFdatas2.addAll(rFdataDao.findOfCh(MasterIdAtPresent, deviceId, "2"));
		// Rows are built only from this full all-channel list, in the order the DAO returns it.
		rFdatas3.addAll(rFdataDao.find(MasterIdAtPresent, deviceId));
		
		if(!moreFlag){
			nameList = new ArrayList<String>();
			stateList = new ArrayList<String>();
		}
		String tempWendu,tempShidu,tempShijia;
		for (int i = 0; i < rFdatas3.size(); i++) {// 循环赋值
			To.log(rFdatas3.get(i).getRfdataId()+" "+rFdatas3.get(i).getTime()+" "+(double)Integer.parseInt(rFdatas3.get(i).getState())/100+" "+rFdatas3.get(i).getTime());
			
			// A channel-1 (temperature) record pairs with the first channel-2 record after it and
			// uses the temperature record's date and time; for example, states 2356 then 6120 give
			// "23.56° 61.2%". With no later partner, no row is added.
			if(rFdatas3.get(i).getRfdataId().equals("1")){//温度
				tempWendu = (double)Integer.parseInt(rFdatas3.get(i).getState())/100+"";
				tempShijia = rFdatas3.get(i).getDate()+"   "+rFdatas3.get(i).getTime();
				
				for (int j = i+1; j < rFdatas3.size(); j++) {
					if(rFdatas3.get(j).getRfdataId().equals("2")){//湿度
						tempShidu = (double)Integer.parseInt(rFdatas3.get(j).getState())/100+"";
						nameList.add(tempShijia);
						stateList.add(tempWendu+"° "+tempShidu+"%");
						break;
					}	
				}
			}else{
				tempShidu = (double)Integer.parseInt(rFdatas3.get(i).getState())/100+"";
				tempShijia = rFdatas3.get(i).getDate()+"   "+rFdatas3.get(i).getTime();
				
				for (int j = i+1; j < rFdatas3.size(); j++) {
					if(rFdatas3.get(j).getRfdataId().equals("1")){//温度
						tempWendu = (double)Integer.parseInt(rFdatas3.get(j).getState())/100+"";
						nameList.add(tempShijia);
						stateList.add(tempWendu+"° "+tempShidu+"%");
						break;
					}	
				}
			}
			
			// 相邻记录序号相差小于5时视为同一组，跳过下一条
			if(i+1<rFdatas3.size()){
				if((Integer.parseInt(rFdatas3.get(i+1).getRfDateOrder())-Integer.parseInt(rFdatas3.get(i).getRfDateOrder()))<5){
					i++;
					continue;
				}
			}
		}
		if(moreFlag && rfdataListAdapter != null){
			rfdataListAdapter.notifyDataSetInvalidated();
			mListView.setSelection(listNowPosition);
		}else{
			rfdataListAdapter = new RfdataListAdapter();
			mListView.setAdapter(rfdataListAdapter);
		}		
	}
	/**
	 * 从数据库显示按键记录
	 */
	private void getSmartSwitchDataBase() {
		rFdatas = new ArrayList<RFdata>();
		// Reads all channels; the channel id becomes the key number in the label.
		rFdatas.addAll(rFdataDao.find(MasterIdAtPresent, deviceId));
		
		String  stateStr = "";
		
		if(!moreFlag){
			nameList = new ArrayList<String>();
			stateList = new ArrayList<String>();
		}
		To.log("rFdatas.size()："+rFdatas.size());
		for (int i = 0; i < rFdatas.size(); i++) {// 循环赋值
			String data = rFdatas.get(i).getDate();
			String time = rFdatas.get(i).getTime();
			String ch = rFdatas.get(i).getRfdataId();
			// Only the four key switch types produce rows; for any other type the list ends up
			// empty.
			if(deviceType.equals("21111")||deviceType.equals("21121")
					||deviceType.equals("21131")||deviceType.equals("21141")){
				
				String value = rFdatas.get(i).getState();
				nameList.add(data+"  "+time);
				// The state is the click count; for example, channel "2" with state "3" gives "2键
				// 三击".
				if(value.equals("1")){
					stateStr= ch+"键 单击";
				}else if(value.equals("2")){
					stateStr= ch+"键 双击";
				}else if(value.equals("3")){
					stateStr= ch+"键 三击";
				}else if(value.equals("4")){
					stateStr= ch+"键 四击";
				}
				stateList.add(stateStr);
			
			}
		}
		if(moreFlag && rfdataListAdapter != null){
			rfdataListAdapter.notifyDataSetInvalidated();
			mListView.setSelection(listNowPosition);
		}else{
			rfdataListAdapter = new RfdataListAdapter();
			mListView.setAdapter(rfdataListAdapter);
		}		
	}

	/**
	 * 从服务器分页获取传感器记录
	 */
	public void getDeviceRFdataListHttp(final String deviceId,final String type, int page, int num) {
		To.log("getDeviceRFdataListHttp deviceId："+deviceId+" page:"+page);
		HttpUtils utils = new HttpUtils();
		RequestParams params = new RequestParams("UTF-8");
		params.addHeader("token",token);
		params.setContentType("application/x-www-form-urlencoded");
		try {
			// The body fields match the urlencoded content type set above: device id, type,
			// 1-based page and page size.
			String query="device_id=" + deviceId+"&type="+type+"&page="+page+"&limit="+num;
			params.setBodyEntity(new StringEntity(query,"UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		utils.send(HttpRequest.HttpMethod.POST, GlobalConstants.URL_get_sensor_loglist, params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						To.log("getDeviceRFdataListHttp result:" + result);
						
						// Both pull indicators are stopped before parsing, so they end whether or
						// not the reply is valid.
						onLoad();
						JSONObject codeObj = null;
						try {
							codeObj = new JSONObject(result);
						} catch (JSONException e) {
							e.printStackTrace();
							To.tos(RFsensorDataList.this, "json错误！");
							return;
						}
						String code = codeObj.optString("code");
						String msg = codeObj.optString("msg");
						
						if (code.equals("200")) {
							try {
										
								JSONArray jsonarray = codeObj.getJSONArray("data");
								int jsonarrayLength = jsonarray.length();
								// Every successful reply, including a load-more page, first
								// deletes all stored rows for this host and device. The table then
								// holds only the page just received, and earlier pages stay on
								// screen only through the appended lists.
								int c = rFdataDao.deleteOfMIdandDId(MasterIdAtPresent, deviceId);//点一次刷新所有的
								To.log(" 射频传感器表删除条目："+c);
								
								// An empty page leaves nowPage unchanged, so the next load-more
								// asks for the same page again. The loader below then runs on an
								// empty table, which clears the list unless moreFlag is set.
								if(jsonarrayLength==0){
									To.tos(getApplicationContext(), "无更多记录！ 保留90天");
								}else{
									// Advances only after records arrive, so onLoadMore requests
									// the following page.
									nowPage++;
									
									if(!type.equals("25711")){
										JSONObject deviceObj = jsonarray.getJSONObject(0);
										String rfdataId = deviceObj.optString("value");
										
										
										//最新消息广播发送过去
										intent1.putExtra("flag", "jiguangtuisong-mainfragment-s");
										// Notifies receivers of this action with the given flag
										// extra; replies for type 25711 send no broadcast.
										sendBroadcast(intent1);
									}
									
								}
								for (int i = 0; i < jsonarrayLength; i++) {
									JSONObject deviceObj = jsonarray.getJSONObject(i);
									// The "time" field is read as an int timestamp and converted
									// into separate date and time strings; the raw value is stored
									// as a string too.
									long rfdataId = deviceObj.optInt("time");
									String ch = deviceObj.optString("ch");
									String state = deviceObj.optString("value");
									//timestamp转日期
									String date = getTime.timestampToData(rfdataId);
									//timestamp转时间
									String time = getTime.timestampToDatatime(rfdataId);
									
									To.log("rfdataId:"+rfdataId+"time:"+time);
									
									rFdataDao.add(ch,MasterIdAtPresent,deviceId,date,
											time,state,rfdataId+"",""	);
								}
							
								// Picks the loader by type: key switches get click labels, 25711
								// gets merged temperature/humidity rows, and every other type gets
								// channel 1 only.
								if(deviceType.equals("21111")||deviceType.equals("21121")
										||deviceType.equals("21131")||deviceType.equals("21141")){
							
									To.log("deviceType："+deviceType);
									getSmartSwitchDataBase();
								}else if(deviceType.equals("25711")){
									getRFdataListForDataBase();
								}
								else{
									getRFdataListForDataBase("1");
								}
							} catch (JSONException e) {
								e.printStackTrace();
								To.tos(RFsensorDataList.this, "json错误！");
							}
						} else {
							// A non-200 code shows the server's msg and leaves the table, the list
							// and nowPage unchanged.
							To.tos(RFsensorDataList.this, "获取错误！" + msg);
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// A network failure keeps the current list, and onLoad still stops the
						// indicators.
						To.tos(RFsensorDataList.this, "获取网络失败");
						onLoad();
					}
				});
	}

	/**
	 * 开启设置
	 * @param view
	 */
	public void settingOnClick(View view) {
		// Only authorities "1" and "3" may open the device settings screen in update mode.
		if (!userAuthority.equals("1") && !userAuthority.equals("3")) {
			To.tos(getApplicationContext(), "非管理员，无权限！");
		} else {
			Intent intent = new Intent();
			intent.setClass(this, AddZigbeeSensorActivity.class);
			intent.putExtra("flag", "update");
			intent.putExtra("type", deviceType);// 设备型号
			intent.putExtra("deviceId", deviceId);
			startActivity(intent);
		}
	}

	/**
	 * 退出当前Activity
	 * 
	 * @param view
	 */
	public void back(View view) {
		this.finish();
	}

	@Override
	public void onRefresh() {
		To.log("onRefresh()刷新");
		moreFlag = false;
		// Restarting at page 1 with moreFlag false makes the loader rebuild the list from the
		// first page.
		nowPage = 1;
		getDeviceRFdataListHttp(deviceId, deviceType,nowPage,limit);
	}

	@Override
	public void onLoadMore() {
		// The position is captured before the request, so the appended list can scroll back to it.
		listNowPosition = mListView.getFirstVisiblePosition();
		To.log("onLoadMore()加载更多");
		moreFlag = true;
		getDeviceRFdataListHttp(deviceId, deviceType,nowPage,limit);
	}
	
	private void onLoad() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setRefreshTime("刚刚");
	}

	/**
	 * Renders each position from nameList and stateList, so both must hold the same number of
	 * entries.
	 */
	class RfdataListAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return nameList.size();// 集合长度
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
			View view;
			// Recycled rows are reused as is; both text views are overwritten below, so nothing
			// from the old row remains.
			if (convertView == null) { // 如果没有缓存View，就使用view布局生成view对象
				view = View.inflate(RFsensorDataList.this,
						R.layout.sensor_history_item, null);
			} else {
				view = convertView;
			}
			TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
			TextView tv_state = (TextView) view.findViewById(R.id.tv_state);
			// Only the exact strings added for occupied (25211) and open (25111) get the darker
			// grey; any other state text is silver.
			if(stateList.get(position).equals("    有人")||stateList.get(position).equals("     开")){
				tv_state.setTextColor(Color.rgb(105, 105, 105));//暗灰色
			}else{
				tv_state.setTextColor(Color.rgb(192, 192, 192));//银色
			}
			tv_name.setText(nameList.get(position));// 获取集合中的内容赋值给该item
			
			tv_state.setText(stateList.get(position));
			return view;
		}

	}

}
