/*
 * Lists three ways to add a scene condition, opens the matching sub-screen, and passes that
 * screen's answer back to its own caller. Each row starts a different activity with its own
 * request code: 1000 for the timer, 2000 for sensors, 3000 for clickable devices. onActivityResult
 * pairs the request code with the sub-screen's result code and repackages the extras. Condition
 * results leave with code 2001, while request 3000 answered with 1004 forwards a wider set of
 * fields under 1004.
 */
package com.example.homeiot.scene;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.homeiot.R;
import com.example.homeiot.add_device.MyAddDeviceListListViewAdapter;
import com.example.homeiot.fragment.home.AddShortcutDeviceKey;
import com.example.homeiot.utils.To;

import java.util.ArrayList;
import java.util.List;

/**
 * 添加设备条件界面
 */
public class SceneConListActivity extends Activity {
	ListView lv_device_list;
	/**
	 * groupList and iconList are parallel: index i of both describes row i. The same row index
	 * selects the branch in the click listener.
	 */
	private List<String> groupList;
	private List<Integer> iconList;
	/**
	 * Holds the last clicked row; conItemName, conItemState and scenePositon are not assigned in
	 * this class.
	 */
	private int positon;
	private String conItemName;
	private String conItemState;
	private String scenePositon;
	TextView tv_titlename;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		setContentView(R.layout.activity_scene_add_con);
		
		lv_device_list=(ListView) findViewById(R.id.lv_scene_add);
		tv_titlename = (TextView) findViewById(R.id.tv_titlename);
		tv_titlename.setText("添加条件");
		groupList=new ArrayList<String>();
		groupList.add("时间条件");
		groupList.add("传感器触发");
		groupList.add("可操作设备点击触发");
		
		iconList=new ArrayList<Integer>();
		iconList.add(R.drawable.in_scene_select_default);
		iconList.add(R.drawable.in_equipment_sensor_default);
		iconList.add(R.drawable.in_scene_select_hand);
		
		MyAddDeviceListListViewAdapter adapter=new MyAddDeviceListListViewAdapter(this, groupList, iconList);
		lv_device_list.setAdapter(adapter);
       
		//设置item监听事件 
		lv_device_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Row 0 opens the timer screen with empty condition fields. Rows 1 and 2 open the
				// same device picker and differ only in the flag extra and the request code.
				positon=arg2;
				Intent intent=new Intent();
				if(positon==0){//时间条件
					intent.setClass(SceneConListActivity.this, TimerSettingActivity.class);
		        	intent.putExtra("position", "");
		        	intent.putExtra("conItemName", "");
		        	intent.putExtra("conItemState", "");
		        	SceneConListActivity.this.startActivityForResult(intent, 1000);
				}else if(positon==1){//传感器触发
					intent.putExtra("flag", "sensor");
					intent.setClass(SceneConListActivity.this,AddShortcutDeviceKey.class);
					SceneConListActivity.this.startActivityForResult(intent, 2000);
					
				}else if(positon==2){//可操作设备点击触发
					
					intent.putExtra("flag", "remote");
					intent.setClass(SceneConListActivity.this, AddShortcutDeviceKey.class);
					SceneConListActivity.this.startActivityForResult(intent, 3000);
				}

			}
		});


	}
	
	/**
	 * 返回主页面
	 * 
	 * @param v
	 */
	public void back(View v) {
		finish();
	}

	/**
	 * 设置
	 * 
	 * @param v
	 */
	public void settingOnClick(View v) {
		To.tos(getApplicationContext(), "未开发！");
	}
	
	/**
	 * 点击后跳转回调事件
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A timer result carries only "timedata". It is returned as state with the fixed type
		// "33111" and empty name, deviceId, ch and icon, so the receiver gets the same keys as for
		// other conditions.
		if(requestCode==1000&&resultCode==1001){//定时
			String tiemdata=data.getStringExtra("timedata");
			Intent intent=new Intent();
			intent.putExtra("state", tiemdata);
			intent.putExtra("type", "33111");
			intent.putExtra("name", "");
			intent.putExtra("deviceId", "");
			intent.putExtra("ch", "");
			intent.putExtra("icon", "");
			setResult(2001, intent);
			finish();
		}else if(requestCode==2000&&resultCode==1003){//触发条件
			Intent intent=new Intent();
			intent.putExtra("type", data.getStringExtra("type"));
			intent.putExtra("state", data.getStringExtra("state"));
			intent.putExtra("deviceId", data.getStringExtra("deviceId"));
			intent.putExtra("ch", data.getStringExtra("ch"));
			setResult(2001, intent);
			finish();
		}else if(requestCode==3000&&resultCode==1003){//手动
			Intent intent=new Intent();
			intent.putExtra("type", data.getStringExtra("type"));
			intent.putExtra("state", data.getStringExtra("state"));
			intent.putExtra("deviceId", data.getStringExtra("deviceId"));
			intent.putExtra("ch", data.getStringExtra("ch"));
			setResult(2001,intent);
			finish();
		}else if(requestCode==3000&&resultCode==1004){
			Intent intent=new Intent();
			intent.putExtra("masterId", data.getStringExtra("masterId"));
			intent.putExtra("deviceId", data.getStringExtra("deviceId"));
			intent.putExtra("type", data.getStringExtra("type"));
			intent.putExtra("ch", data.getStringExtra("ch"));
			intent.putExtra("json", data.getStringExtra("json"));
			intent.putExtra("name", data.getStringExtra("name"));
			intent.putExtra("icon", data.getStringExtra("icon"));
			intent.putExtra("state", data.getStringExtra("state"));
			setResult(1004,intent);
			finish();
		}
	}


}
