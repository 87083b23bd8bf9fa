/*
 * Menu of action types for a scene. Each row starts a picker activity under its own request code.
 * When a picker reports success, onActivityResult copies the picker's extras into a new result
 * Intent, sets a distinct result code and finishes, so the caller gets back exactly one action per
 * visit. The rows depend on the "is_master_type" preference: type "34002" adds a host
 * light/ringtone entry at position 3 and moves "other masters" to position 4, while any other type
 * puts "other masters" at position 3. The click handler's position checks must follow the same
 * order in which the lists are filled.
 */
package com.example.homeiot.scene;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;

import com.example.homeiot.R;
import com.example.homeiot.add_device.MyAddDeviceListListViewAdapter;
import com.example.homeiot.fragment.home.AddShortcutDeviceKey;
import com.example.homeiot.utils.PrefUtils;
import com.example.homeiot.utils.To;

import java.util.ArrayList;
import java.util.List;

/**
 * 动作列表
 *
 */
public class SceneResultListActivity extends Activity{
	ListView lv_device_list;
	private List<Integer> iconList;
	private List<String> groupList;
	/**
	 * Index of the row that was tapped last.
	 */
	private int positon;
	private String masterType;
	private String scenePositon;
	private String conItemName;
	private String conItemState;
	private String devId;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		
		setContentView(R.layout.activity_scene_add_con);
		
		lv_device_list = (ListView) findViewById(R.id.lv_scene_add);
		// Falls back to an empty string when the preference is absent, which selects the
		// non-"34002" menu.
		masterType = PrefUtils.getString(getApplication(), "is_master_type", "");

		Intent intent = getIntent();
		// Taken from the launching Intent and forwarded to the scene on/off and host-control
		// pickers; it is null if the caller did not supply it.
		devId = intent.getStringExtra("devId");
		
		groupList = new ArrayList<String>();
		// Parallel to groupList, so the adapter pairs label i with icon i.
		iconList = new ArrayList<Integer>();
		groupList.add("时间延时");
		groupList.add("执行设备");
		iconList.add(R.drawable.in_scene_select_default);
		iconList.add(R.drawable.in_scene_select_hand);
		groupList.add("情景执行、启用、禁用");
		iconList.add(R.drawable.in_scene_select_orther);

		// Example: "34002" gives five rows (delay, device, scene, host light/ringtone, other
		// masters), and any other type gives four (delay, device, scene, other masters).
		if (masterType.equals("34002")) {
			groupList.add("主机灯光、铃声控制");
			iconList.add(R.drawable.in_scene_select_orther);
			groupList.add("执行其他主机设备");

			iconList.add(R.drawable.in_scene_select_hand);
		} else {
			groupList.add("执行其他主机设备");

			iconList.add(R.drawable.in_scene_select_hand);
		}
		
		
		MyAddDeviceListListViewAdapter adapter = new MyAddDeviceListListViewAdapter(this, groupList, iconList);
		lv_device_list.setAdapter(adapter);
		
		
		lv_device_list.setOnItemClickListener (new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
					positon = arg2;
					
					Intent intent = new Intent();
			      //显示延时设置
					if(positon == 0) {
						intent.setClass(SceneResultListActivity.this, DelayTimerSettingActivity.class);
						// Sends empty position and conItemState extras to the delay picker.
						intent.putExtra("position", "");
			            intent.putExtra("conItemState","");
			            startActivityForResult(intent, 1000);
					}
					
					//执行设备
					else if (positon == 1) {
						intent.putExtra("flag", "scene");
						intent.setClass(SceneResultListActivity.this, AddShortcutDeviceKey.class);
						// Request 2000 can come back with result 1001, 1003 or 1004, and each is
						// repackaged differently below.
						startActivityForResult(intent, 2000);
					} 
					 
					//情景控制
					else if (positon == 2) {
						intent.setClass(SceneResultListActivity.this, SceneOnOffListActivity.class);
						intent.putExtra("devId", devId);
						startActivityForResult(intent, 3000);
					}
					
					// This block is separate from the chain above. Positions 0 to 2 have already
					// been handled there, and neither branch here matches them.
					if (masterType.equals("34002")) {
						if (positon ==3) {
							//主机灯光、铃声控制
							intent.setClass(SceneResultListActivity.this, SceneResultMasterListActivity.class);
                            intent.putExtra("devId", devId);
							// The host-control picker and the other-masters list share request
							// code 4000, so onActivityResult cannot tell which of them answered.
							startActivityForResult(intent, 4000);
						} else if (positon == 4) {
							//其他主机设备
							intent.setClass(SceneResultListActivity.this, SceneOtherMastersListActivity.class);
							startActivityForResult(intent, 4000);
							
							}
					} else {
						if (positon ==3) {
							//其他主机设备
							intent.setClass(SceneResultListActivity.this, SceneOtherMastersListActivity.class);
							startActivityForResult(intent, 4000);
						}
					}
			}
			
		});
		
		
		
	}
	
	 public void settingOnClick(View view){
	    	// Only shows a toast.
	    	To.tos(getApplicationContext(), "未开发！");
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		
		// Mapping of request/result to the code returned: 1000/1001 gives 1002 with Delaytime;
		// 2000/1001 gives 1005 with the device fields; 2000/1003 gives 1001; 3000/1001 gives 1003;
		// 4000/1001 and 2000/1004 both give 1004. Any other pair, such as a cancel, leaves this
		// menu open.
		if (requestCode == 1000 && resultCode == 1001) {
			String tiemdata = data.getStringExtra("Delaytime");
			Intent intent = new Intent();
			intent.putExtra("Delaytime", tiemdata);
			setResult(1002, intent);
			finish();
		} else if (requestCode == 2000 && resultCode == 1001) {
			//执行设备
			String deviceId = data.getStringExtra("deviceId");
			String deviceName = data.getStringExtra("deviceName");

			
			Intent intent = new Intent();
			intent.putExtra("deviceId", deviceId);
			intent.putExtra("rfdeviceId", data.getStringExtra("rfdeviceId"));
			intent.putExtra("deviceName", deviceName);
			intent.putExtra("on-off",data.getStringExtra("on-off"));
			intent.putExtra("src",data.getStringExtra("src"));
			intent.putExtra("deviceIcon", data.getStringExtra("deviceIcon"));
			intent.putExtra("rfdeviceType", data.getStringExtra("rfdeviceType"));
			To.log("deviceId:" + deviceId + " rfdeviceId:"+ data.getStringExtra("rfdeviceId")
					+" deviceName:" + deviceName+" on-off:"+ data.getStringExtra("on-off")+" deviceIcon:"+ data.getStringExtra("deviceIcon")
					+" src" + data.getStringExtra("src"));
			setResult(1005, intent);
			finish();
		} else if (requestCode == 2000 && resultCode == 1003) {
			Intent intent = new Intent();
			
			intent.putExtra("type", data.getStringExtra("type"));
			intent.putExtra("state", data.getStringExtra("state"));
			intent.putExtra("deviceId", data.getStringExtra("deviceId"));
			intent.putExtra("ch", data.getStringExtra("ch"));

			// Returns 1001 with type, state, deviceId and ch, so the caller must read the type to
			// tell this kind of action apart from the others.
			setResult(1001, intent);
			finish();
			
		} else if (requestCode == 3000 && resultCode == 1001) {
			//情景
			String sceneId = data.getStringExtra("sceneId");
			Intent intent = new Intent();
			intent.putExtra("state", data.getStringExtra("state"));
			intent.putExtra("sceneId", sceneId);
			setResult(1003, intent);
			finish();
		} else if (requestCode == 4000 && resultCode == 1001) {
			Intent intent = new Intent();
			intent.putExtra("masterId", data.getStringExtra("masterId"));
			intent.putExtra("deviceId", data.getStringExtra("deviceId"));
			intent.putExtra("type", data.getStringExtra("type"));
			intent.putExtra("ch", data.getStringExtra("ch"));
			intent.putExtra("json", data.getStringExtra("json"));
			intent.putExtra("name", data.getStringExtra("name"));
			intent.putExtra("icon", data.getStringExtra("icon"));
			intent.putExtra("state", data.getStringExtra("state"));
			setResult(1004, intent);
			finish();
		} else if (requestCode == 2000 && resultCode == 1004) {
			Intent intent = new Intent();
			intent.putExtra("masterId", data.getStringExtra("masterId"));
			intent.putExtra("deviceId", data.getStringExtra("deviceId"));
			intent.putExtra("type", data.getStringExtra("type"));
			intent.putExtra("ch", data.getStringExtra("ch"));
			intent.putExtra("json", data.getStringExtra("json"));
			intent.putExtra("name", data.getStringExtra("name"));
			intent.putExtra("icon", data.getStringExtra("icon"));
			intent.putExtra("state", data.getStringExtra("state"));
			To.log("SceneResultListActivity"+data.getStringExtra("json"));
			setResult(1004, intent);
			finish();
		}
	}
	
	// 返回
		public void back(View view) {
			// Finishes without a result, which the caller receives as RESULT_CANCELED.
			finish();
		}

}
