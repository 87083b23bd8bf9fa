/*
 * Shows the string list passed in the launching intent's "data" extra as a pickable list and hands
 * the chosen entry back to the caller. onCreate reads the cached master id, version and token from
 * PrefUtils, registers a MsgReceiver for the "com.example.communication.RECEIVER" action, builds a
 * wait popup and then binds AreaListAdapter over that list. Tapping a row returns the row's string
 * with result code 1001 and closes the screen. onDestroy unregisters the receiver that onCreate
 * registered.
 */
package com.example.homeiot.add_device;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.example.homeiot.R;
import com.example.homeiot.utils.PrefUtils;
import com.example.homeiot.utils.To;

import java.util.ArrayList;
import java.util.List;

public class AddMasterListActivity extends Activity {
	
	private ListView listView;
	private LinearLayout ll_back;
	private TextView tv_titlename,tv_setting;
	Message msg1;
	
	private ArrayList<String> data;
	
	private AreaListAdapter areaListAdapter;
	private List<String> areaList,areaIdList;
	
	private View popupView;
	private PopupWindow mPopupWindow;
	private String token;
	
	private String MasterIdAtPresent;//当前主机ID，家庭的
	private int version=1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_area_list);
		
		listView = (ListView) findViewById(R.id.listView1);
		ll_back = (LinearLayout) findViewById(R.id.ll_back);
		tv_titlename=(TextView) findViewById(R.id.tv_titlename);
		tv_setting=(TextView) findViewById(R.id.tv_setting);
		tv_titlename.setText("选择配置的主机");
		tv_setting.setVisibility(View.INVISIBLE);
		ll_back.setVisibility(View.INVISIBLE);
		
		/**
		 * 获取缓存数据
		 */
		MasterIdAtPresent =  PrefUtils.getString(this, "is_masterid_atpresent", "");	
		// The current field value is passed as the default, so version stays 1 when "is_version"
		// has never been stored.
		version=PrefUtils.getInt(getApplicationContext(),"is_version",version);
		token=PrefUtils.getString(getApplicationContext(),"is_user_token","");
		
		msgReceiver = new MsgReceiver();//动态注册广播
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.example.communication.RECEIVER");
		// Registered here and unregistered in onDestroy; the two must stay paired, since
		// unregistering a receiver that was never registered throws an IllegalArgumentException.
		registerReceiver(msgReceiver, intentFilter);
		
		popupView=getLayoutInflater().inflate(R.layout.wait_dialog,null);//加载自定义的布局文件
		mPopupWindow=new PopupWindow(popupView,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT,true);
		

		// The adapter reads this list directly, so the caller must supply the "data" extra and its
		// size becomes the row count.
		data=getIntent().getStringArrayListExtra("data");
		
		To.log("data:"+data.get(0));
		
		areaList = new ArrayList<String>();
		areaIdList = new ArrayList<String>();
		
		areaListAdapter = new AreaListAdapter();
		listView.setAdapter(areaListAdapter);
		
	}
    
	/**
	 * 点击说明
	 * @param view
	 */
	public void settingOnClick(View view){
		
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		
	}
	
	/**
	 * 点击返回
	 * @param view
	 */
	public void back(View view){
		
	}
	

	
	//适配器
	class AreaListAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			// The row count comes from the intent list, not from areaList, which stays empty here.
			return data.size();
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
			// A recycled row is reused as is, and wifilist_item is inflated only when the ListView
			// has none; the click listener below is set again on every call so that it uses the
			// current position.
			if(convertView==null){
				 view = View.inflate(AddMasterListActivity.this, R.layout.wifilist_item, null);
			}
			
			TextView tv_wifi_name = (TextView) view.findViewById(R.id.tv_wifi_name);
			tv_wifi_name.setText(data.get(position));
			
			LinearLayout rl_item = (LinearLayout) view.findViewById(R.id.rl_item);
			/**
			 * 点击item
			 */
			rl_item.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					Intent intent=new Intent();
					intent.putExtra("data", data.get(position));
					// Result code 1001 carries the tapped string under "data"; for example,
					// tapping the third row returns data.get(2).
					setResult(1001, intent);
					finish();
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
            // The flag extra decides which broadcasts this screen reacts to; each one is logged
            // first.
            String flag = intent.getStringExtra ("flag");
            
            To.log("MasterActivity广播接收着："+flag);
            
            if(flag.equals("GetAllDataOfHttp-AreaManagerActivity-s")){
            	
            }
	  
        }
	}	

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(msgReceiver);
	}
	
	
}
