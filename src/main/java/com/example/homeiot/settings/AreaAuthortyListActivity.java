/*
 * Shows the rooms returned for a user under the current master and lets their access flags be
 * changed and saved. onCreate reads the master id, version and token from preferences, takes the
 * first floor stored for that master as the title, and posts a form request for the user's rooms.
 * The response fills three parallel lists (names, ids, auth flags) that the adapter renders as
 * checkboxes; ticking a box rewrites the flag at that index. Saving joins the ids flagged "1" into
 * a comma list and posts it, and a "200" reply closes the screen. Tapping the title opens a floor
 * picker whose result updates the floor and reloads the rooms.
 */
package com.example.homeiot.settings;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.chinamobile.iot.onenet.db.dao.FloorDao;
import com.chinamobile.iot.onenet.db.dao.RoomDao;
import com.chinamobile.iot.onenet.db.domain.Floor;
import com.chinamobile.iot.onenet.db.domain.Room;
import com.example.homeiot.R;
import com.example.homeiot.add_device.AreaFloorListActivity;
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
import java.util.ArrayList;
import java.util.List;

import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AreaAuthortyListActivity extends Activity {

	private ListView listView;
	/**
	 * Kept parallel with areaAuthortyList: one index means the same room in all three, and
	 * getRoomsHttp clears and refills them together.
	 */
	private List<String> areaList, areaIdList;//所有房间名字和ID列表
	/**
	 * Values are the raw "auth" strings from the server; a row is shown checked only when its
	 * value is exactly "1".
	 */
	private List<String> areaAuthortyList;//所有的房间对应的权限，0为无权限，1为有权限
	private AreaListAdapter areaListAdapter;
	private TextView tv_titlename;
	private TextView tv_setting;
	private FloorDao floorDao;
	private RoomDao roomDao;
	private List<Floor> floors;
	private List<Room> rooms;
	private String userId;
	private String flag;
	int scores[]={1019,1021,1025};
	/**
	 * Both stay null when no floor is stored for the master, until the floor picker returns one.
	 */
	private String floorId,floorName;
	
	private MsgReceiver  msgReceiver;
	
	private String MasterIdAtPresent;
	
	private String token;
	/**
	 * The initial 1 is only the fallback passed to PrefUtils when "is_version" has no stored
	 * value.
	 */
	private int  version=1;//保存于sharedPreferences中

	Message msg1;

	/**
	 * Every network callback calls dismiss on this popup.
	 */
	private PopupWindow mPopupWindow;
	private View popupView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_area_list);
		listView = (ListView) findViewById(R.id.listView1);
		tv_titlename=(TextView) findViewById(R.id.tv_titlename);
		tv_setting = (TextView) findViewById(R.id.tv_setting);
		tv_setting.setText("保存");//右上角的按钮显示为“保存”
		// An empty string is used when no master has been stored, and it is then passed on to the
		// floor lookup and the requests.
		MasterIdAtPresent=PrefUtils.getString(this, "is_masterid_atpresent", "");
		version=PrefUtils.getInt(getApplicationContext(), "is_version", version);
		token=PrefUtils.getString(getApplicationContext(), "is_user_token", "");
		
		// Registered here and unregistered in onDestroy, so the two calls must stay paired.
		msgReceiver=new MsgReceiver();
		IntentFilter filter=new IntentFilter();
		filter.addAction("com.example.communication.RECEIVER");
		registerReceiver(msgReceiver, filter);
		

		popupView = getLayoutInflater().inflate(R.layout.wait_dialog, null);
		// The final true makes the popup focusable.
		mPopupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

		
		Intent intent=getIntent();
		flag=intent.getStringExtra("flag");
		userId=intent.getStringExtra("userId");
		
		tv_titlename.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent();
				intent.setClass(getApplicationContext(), AreaFloorListActivity.class);
				// Request code 4000 is what onActivityResult checks, together with result code
				// 1001, to take the chosen floor.
				startActivityForResult(intent, 4000);
			}
		});
		
		floorDao=new FloorDao(this);
		floors = new ArrayList<Floor>();
		floors.addAll(floorDao.findOfMasterId(MasterIdAtPresent));
		int rs = floors.size();
		// Only the first stored floor is used; with none, the title keeps its layout text and
		// floorId stays null.
		if(rs>0){
			floorName=floors.get(0).getFloorName();
			floorId=floors.get(0).getFloorId();
			tv_titlename.setText(floorName);
		}
		
		areaList = new ArrayList<String>();
        areaIdList = new ArrayList<String>();
        areaAuthortyList = new ArrayList<String>();
		
		//获取用户房间
		getRoomsHttp(MasterIdAtPresent, userId, floorId);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Any touch that no child view consumes closes the screen.
		finish();
		return true;
	}

	/**
	 *点击保存按钮，发送到服务器保存。
	 * @param view
	 */
	public void settingOnClick(View view) {
		int iii=0;
        // Counts the rooms whose flag is "1" into iii.
        for(int i=0;i<areaAuthortyList.size();i++){
			if("1".equals(areaAuthortyList.get(i))){//如果这个房间选中
				iii++;//用来计算选中的房间个数
			}
		}
        String roomsstr="";
        // Collects the ids flagged "1" in list order, each followed by a comma; for example flags
        // "1","0","1" over ids "3","5","7" give "3,7,".
        for(int i=0;i<areaAuthortyList.size();i++){
			if("1".equals(areaAuthortyList.get(i))){//如果这个房间选中
				roomsstr=roomsstr+areaIdList.get(i)+",";
			}
		}
        // Drops the trailing comma, turning "3,7," into "3,7"; the guard keeps substring from
        // failing when nothing is selected, in which case an empty rooms value is sent.
        if(roomsstr.length()>0){
        	roomsstr=roomsstr.substring(0, roomsstr.length()-1);
        }
        To.log("roomsstr:"+roomsstr);
        //设置用户对哪些房间的权限
        setRoomsAuthortyHttp(MasterIdAtPresent, userId, roomsstr);
	}

	/**
	 * 获取房间/添加房间，的返回数据处理
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Two request/result pairs are handled: 1000 stores the returned name and reloads, while
		// 4000 switches the floor and reloads.
		if(requestCode==1000&&resultCode==1001){
			String name = data.getStringExtra("name");
			newAreaName = name;
			getRoomsHttp(MasterIdAtPresent, userId, floorId);
		}
		else if(requestCode==4000&&resultCode==1001){
			floorId=data.getStringExtra("floorId");
			floorName=data.getStringExtra("floorName");
			tv_titlename.setText(floorName);
			getRoomsHttp(MasterIdAtPresent, userId, floorId);
			
		}
	}
	String newAreaName;
	public void getRoomsHttp(String masterid,String userid,String floorid){
		HttpUtils httpUtils=new HttpUtils();
		RequestParams params=new RequestParams("UTF-8");
		params.addHeader("token", token);
		params.setContentType("application/x-www-form-urlencoded");
		StringEntity stringEntity;
		try {
			// The form body carries only master_id and userid.
			stringEntity = new StringEntity("master_id="+masterid+"&userid="+userid, "UTF-8");
			params.setBodyEntity(stringEntity);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		httpUtils.send(HttpRequest.HttpMethod.POST, GlobalConstants.URL_user_get_room,params, new RequestCallBack<String>() {
			
			
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String responeStr=responseInfo.result;
				To.log("获取用户房间:"+responseInfo.result);
				
				mPopupWindow.dismiss();//隐藏等待对话框
				
				JSONObject jsonobject=null;
				try {
					jsonobject = new JSONObject(responeStr);
				} catch (JSONException e) {
					To.tos(getApplicationContext(), "获取房间json失败！");
					e.printStackTrace();
					return;
				}
				String codestr=jsonobject.optString("code");
				String msgstr=jsonobject.optString("msg");
			
				// Only code "200" replaces the lists; any other code leaves the previous rows in
				// place and shows the server's msg.
				if(codestr.equals("200")){
					// The lists are cleared before parsing, so a JSON error further down leaves
					// them partly filled while the previous adapter still reads them.
					areaList.clear();
					areaIdList.clear();
					areaAuthortyList.clear();
					try {
						JSONArray jsonarray=jsonobject.getJSONArray("data");
						int jsonarrayLength=jsonarray.length();
						for(int i=0;i<jsonarrayLength;i++){
							JSONObject json=jsonarray.getJSONObject(i);
							
							// master_id and order are read but their values are dropped.
							json.optString("master_id");
							String auth = json.optString("auth");
							String room_id=json.optString("id");//房间id
							String room_name=json.optString("name");//房间名称
							json.optInt("order");
							String floor_id=json.optString("floor_id");//楼层id
							// optString returns "null" for a JSON null, so both that and "0" are
							// mapped to "1"; floor_id is then only logged.
							if(floor_id.equals("null") || floor_id.equals("0")){//default
								floor_id="1";
							}
							
							To.log("floorId:"+floor_id+"roomName:"+room_name+" "+"roomId:"+room_id+" auth:"+auth);
							areaList.add(room_name);
							areaIdList.add(room_id);
							areaAuthortyList.add(auth);
						}
	
						// A fresh adapter is bound on every successful load, so the list shows the
						// newly filled lists.
						areaListAdapter = new AreaListAdapter();
						listView.setAdapter(areaListAdapter);
						
					} catch (JSONException e) {
						e.printStackTrace();
						To.log("房间json错误！");
					}

				}
				else{
					To.tos(getApplicationContext(), "获取房间失败！"+msgstr);
					mPopupWindow.dismiss();//隐藏等待对话框
				}
				

			}
			
			@Override
			public void onFailure(HttpException error, String msg) {
				To.tos(getApplicationContext(), "获取房间网络失败！");
				mPopupWindow.dismiss();//隐藏等待对话框
				
			}
		});
	}
	

	
	/**
	 * 设置用户权限对房间
	 * @param masterid
	 * @param userid
	 * @param rooms
	 */
	public void setRoomsAuthortyHttp(String masterid,String userid,String rooms){
		To.log("master_id="+masterid+"&userid="+userid+"&rooms="+rooms);
		HttpUtils httpUtils=new HttpUtils();
		RequestParams params=new RequestParams("UTF-8");
		params.addHeader("token", token);
		params.setContentType("application/x-www-form-urlencoded");
		StringEntity stringEntity;
		try {
			// With rooms "3,7" the body is master_id=…&userid=…&rooms=3,7, the same form as the
			// fetch plus the rooms field.
			stringEntity = new StringEntity("master_id="+masterid+"&userid="+userid+"&rooms="+rooms, "UTF-8");
			params.setBodyEntity(stringEntity);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		httpUtils.send(HttpRequest.HttpMethod.POST, GlobalConstants.URL_user_set_room,params, new RequestCallBack<String>() {	
			
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String responeStr=responseInfo.result;
				To.log("设置用户房间权限:"+responseInfo.result);
				
				mPopupWindow.dismiss();//隐藏等待对话框
				
				JSONObject jsonobject=null;
				try {
					jsonobject = new JSONObject(responeStr);
				} catch (JSONException e) {
					To.tos(getApplicationContext(), "设置用户房间权限json失败！");
					e.printStackTrace();
					return;
				}
				String codestr=jsonobject.optString("code");
				String msgstr=jsonobject.optString("msg");
			
				// Only a "200" reply closes the screen; on any other reply or a network failure it
				// stays open with the edited flags, so saving can be retried.
				if(codestr.equals("200")){
					To.tos(getApplicationContext(), "设置成功");
					finish();
				}
				else{
					To.tos(getApplicationContext(), "设置用户房间权限失败！"+msgstr);
					mPopupWindow.dismiss();//隐藏等待对话框
				}
				

			}
			
			@Override
			public void onFailure(HttpException error, String msg) {
				To.tos(getApplicationContext(), "设置用户房间权限网络失败！");
				mPopupWindow.dismiss();//隐藏等待对话框
				
			}
		});
		
	}
	
	
	
	/**
	 * Closes without saving, so any checkbox changes not yet posted are dropped.
	 */
	public void back(View view) {
		finish();
	}

	/**
	 * ListView的适配器Adapter
	 * 
	 */
	class AreaListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// areaList gives the row count; the other two lists must have the same length or
			// getView fails on get(position).
			return areaList.size();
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
		public View getView(final int position, View convertView,
				ViewGroup parent){
			View viewPosition = convertView;
			// A recycled row keeps its previous checkbox state and listeners, so everything below
			// is reset on each bind.
			if (viewPosition == null) {
				// 打气筒，转换一个View对象
				viewPosition = View.inflate(AreaAuthortyListActivity.this,
						R.layout.wifilist_item, null);
			}
			TextView tv_wifi_name = (TextView) viewPosition
					.findViewById(R.id.tv_wifi_name);
			final CheckBox checkBox1=(CheckBox)viewPosition
					.findViewById(R.id.checkBox1);
			
			ImageView iv_in = (ImageView) viewPosition.findViewById(R.id.iv_in);
	
			tv_wifi_name.setText(areaList.get(position));
			
			iv_in.setVisibility(View.GONE);
			checkBox1.setVisibility(View.VISIBLE);
			To.log("areaList.get(position):"+areaList.get(position)+" areaIdList:"+areaIdList.get(position)+" areaAuthortyList.get(position):"+areaAuthortyList.get(position));
			
			// Both branches are needed because a recycled checkbox may still be checked from
			// another room.
			if(areaAuthortyList.get(position).equals("1")){
				checkBox1.setChecked(true);
			}
			else{
				checkBox1.setChecked(false);
			}
			
			
			// A click listener is used because setChecked above does not fire it, so binding never
			// writes to the list; it is replaced on every bind so it captures the current
			// position.
			checkBox1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(checkBox1.isChecked()){
						areaAuthortyList.set(position, "1");
					}
					else{
						areaAuthortyList.set(position, "0");
					}
				}
			});
			
			// 设置每个条目的点击事件
			LinearLayout rl_item = (LinearLayout) viewPosition
					.findViewById(R.id.rl_item);
			// Row taps are given an empty handler, so only tapping the checkbox itself changes a
			// flag.
			rl_item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
				}
			});
	
			return viewPosition;
			
			
		}

	}
	
	
	/**
	 * 广播接收者
	 */
	public class MsgReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String flag = intent.getStringExtra("flag");
			To.log("MasterActivity广播接收着：" + flag);
			// Only this one flag is matched and its branch is empty, so a broadcast is only
			// logged.
			if (flag.equals("GetAllDataOfHttp-AreaManagerActivity-s")) {
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registerReceiver call in onCreate.
		unregisterReceiver(msgReceiver);
	}
	
}
