/*
 * Lists the floors of the current master from the local FloorDao and lets the user pick one, add
 * one, or long-press a floor to edit or delete it. initData loads the floors for the cached master
 * id into parallel name and id lists, which the adapter reads by row position. To add a floor, an
 * admin opens NameDialogActivity; the name that comes back is posted by addFloorNameHttp, and on
 * success GetAllDataOfHttp fetches the floor data. The list reloads only when a broadcast with the
 * flag "GetAllDataOfHttp-AreaManagerActivity-s" arrives. Picking a row returns floorName and
 * floorId with result code 1001.
 */
package com.example.homeiot.add_device;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.chinamobile.iot.onenet.db.dao.FloorDao;
import com.chinamobile.iot.onenet.db.domain.Floor;
import com.example.homeiot.GetAllDataOfHttp;
import com.example.homeiot.R;
import com.example.homeiot.global.GlobalConstants;
import com.example.homeiot.settings.FloorUpdataDelDialog;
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
import org.json.JSONException;
import org.json.JSONObject;

public class AreaFloorListActivity extends Activity {
	
	private ListView listView;
	private TextView tv_titlename;
	Message msg1;
	
	private AreaListAdapter areaListAdapter;
	private List<String> areaList,areaIdList;
	
	private View popupView;
	private PopupWindow mPopupWindow;
	private String token;
	
	private int version=1;
	
	private String MasterIdAtPresent,userAuthority,newAreaName;//当前主机ID，家庭的
	
	private List<Floor> floors;
	private FloorDao floorDao;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_area_list);
		
		tv_titlename=(TextView) findViewById(R.id.tv_titlename);
		listView = (ListView) findViewById(R.id.listView1);
		
		/**
		 * 获取缓存数据
		 */
		MasterIdAtPresent =  PrefUtils.getString(this, "is_masterid_atpresent", "");	
		version=PrefUtils.getInt(getApplicationContext(),"is_version",version);
		token=PrefUtils.getString(getApplicationContext(),"is_user_token","");
		// If "is_user_authority" is missing, the default "2" is not an admin value; only "1" or
		// "3" may add floors.
		userAuthority=PrefUtils.getString(getApplicationContext(),"is_user_authority","2");//1、3为管理员
	
		tv_titlename.setText("选择楼层");
		
		msgReceiver = new MsgReceiver();//动态注册广播
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.example.communication.RECEIVER");
		registerReceiver(msgReceiver, intentFilter);
		
		popupView=getLayoutInflater().inflate(R.layout.wait_dialog,null);//加载自定义的布局文件
		mPopupWindow=new PopupWindow(popupView,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT,true);

		initData();
		
	}
    
	private void initData(){
		floorDao=new FloorDao(this);
		floors=new ArrayList<Floor>();
		// A fresh list is built on each call, so a reload replaces the old rows instead of adding
		// to them.
		floors.addAll(floorDao.findOfMasterId(MasterIdAtPresent));
		
		areaList = new ArrayList<String>();
		areaIdList = new ArrayList<String>();
		// Both lists are filled in the same loop, so index i holds the name and the id of the same
		// floor. The adapter relies on that alignment.
		int rs=floors.size();
		for(int i=0;i<rs;i++){
			areaList.add(floors.get(i).getFloorName());
			areaIdList.add(floors.get(i).getFloorId());
		}
		
		// A new adapter is set on each reload so that the ListView picks up the rebuilt lists.
		areaListAdapter = new AreaListAdapter();
		listView.setAdapter(areaListAdapter);
	}
	
	/**
	 * Touches that no child view consumes close the screen, so it behaves like a dialog; returning
	 * true marks the event as consumed.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {  
        finish();  
        //return true不会继续传递,返回false会继续传递
        return true;  
    } 
	
	/**
	 * 点击添加楼层
	 * @param view
	 */
	public void settingOnClick(View view){
		if(userAuthority.equals("1")||userAuthority.equals("3")){
			Intent intent=new Intent();
			intent.setClass(this, NameDialogActivity.class);
			intent.putExtra("title", "楼层名称");
			intent.putExtra("name", "");
			startActivityForResult(intent,1000);
		}else{
			To.tos(getApplicationContext(), "非管理员，无权限");
		}
	}
	
	/**
	 * 从NameDialogActivity和FloorUpdataDelDialog返回的判断
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 1000 with result 1001 means a name was entered. The popup shown here is
		// dismissed by the callbacks in addFloorNameHttp.
		if (requestCode == 1000 && resultCode== 1001) {
			newAreaName=data.getStringExtra("name");
			
			mPopupWindow.showAtLocation(this.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
			addFloorNameHttp(MasterIdAtPresent,newAreaName);
			
		}
		// Either result, 1001 or 1002, from FloorUpdataDelDialog closes this list without
		// reloading it.
		if (requestCode == 2000 && resultCode== 1001) {
			AreaFloorListActivity.this.finish();
		}
		if (requestCode == 2000 && resultCode== 1002) {
			AreaFloorListActivity.this.finish();
		}
	}
	
	/**
	 * 添加楼层，参数：master_id，name
	 */
	public void addFloorNameHttp(String masterId,String roomName){
		HttpUtils utils = new HttpUtils(); //创建xutils的请求对象
		RequestParams params = new RequestParams("UTF-8");
		params.addHeader("token", token);
		params.setContentType("application/x-www-form-urlencoded");
		try {
			// The form body is "master_id=<converted id>&name=<URL-encoded name>". URLEncoder
			// turns a space into "+", so the name "2 F" is sent as "2+F".
			params.setBodyEntity(new StringEntity("master_id="+To.strNumToIntNum(masterId)+"&name="+URLEncoder.encode(String.valueOf(roomName),"UTF-8"),"UTF-8"));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		utils.send(HttpRequest.HttpMethod.POST, GlobalConstants.URL_floor_add, params, new RequestCallBack<String>() {
			
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				To.log("添加楼层："+result);
				// The popup is dismissed as soon as a response arrives, before the JSON is parsed.
				mPopupWindow.dismiss();
				
				JSONObject dataObj = null;
				
				try {
					dataObj=new JSONObject(result);
				} catch (JSONException e) {
					To.tos(getApplicationContext(), "添加楼层json失败！");
					e.printStackTrace();
					return;
				}
				
				String code=dataObj.optString("code");
				// On success the rows are not updated here; the new floor appears only after
				// initData runs from the broadcast receiver.
				if(code.equals("200")){
					To.tos(getApplicationContext(), "添加成功");
					
					GetAllDataOfHttp getAllData=new GetAllDataOfHttp(AreaFloorListActivity.this);
					getAllData.getFloorData("ROOM");
					
				}else{
					To.tos(getApplicationContext(), "添加楼层失败！");
					mPopupWindow.dismiss();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				To.tos(getApplicationContext(), "添加楼层网络失败！");
				mPopupWindow.dismiss();
			}
		});
	}
	
	/**
	 * 点击返回
	 * @param view
	 */
	public void back(View view){
		finish();
	}
	

	
	//适配器
	class AreaListAdapter extends BaseAdapter{

		@Override
		public int getCount() {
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
		public View getView(final int position, View convertView, ViewGroup parent) {

			View view = convertView;
			if(convertView==null){
				 view = View.inflate(AreaFloorListActivity.this, R.layout.wifilist_item, null);
			}
			
			final TextView tv_wifi_name = (TextView) view.findViewById(R.id.tv_wifi_name);
			tv_wifi_name.setText(areaList.get(position));
			
			LinearLayout rl_item = (LinearLayout) view.findViewById(R.id.rl_item);
			/**
			 * 点击item
			 */
			rl_item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					
					Intent intent=new Intent();
					// The name is read from the row's own text, which holds
					// areaList.get(position).
					intent.putExtra("floorName", tv_wifi_name.getText().toString());
					intent.putExtra("floorId", areaIdList.get(position));
					// Result code 1001 returns the selected floor's name and id to the caller.
					setResult(1001, intent);
					AreaFloorListActivity.this.finish();
				}
			});
			
			/**
			 * 长按修改
			 */
			rl_item.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View arg0) {
					Intent intent=new Intent();
					intent.setClass(AreaFloorListActivity.this, FloorUpdataDelDialog.class);
					intent.putExtra("floorName", areaList.get(position));
					intent.putExtra("floorId", areaIdList.get(position));
					// Request code 2000 routes the dialog's result to the branch in
					// onActivityResult that closes this list.
					startActivityForResult(intent, 2000);
					return true;
				}
			});
			
			return view;
		}
		
	}
	
	
	/**
	 * 广播状态
	 *
	 */
	private MsgReceiver msgReceiver;
	
	public class MsgReceiver extends BroadcastReceiver {  
        @Override  
        public void onReceive(Context context, Intent intent) {        	
            String flag = intent.getStringExtra ("flag");
            
            To.log("MasterActivity广播接收着："+flag);
            
            if(flag.equals("GetAllDataOfHttp-AreaManagerActivity-s")){
            	// Rebuilds the rows from FloorDao, so a floor added on the server shows up once
            	// the local data has been refreshed.
            	initData();
            }
	  
        }
	}	

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate, so the receiver does not outlive the activity.
		unregisterReceiver(msgReceiver);
	}
	
	
}
