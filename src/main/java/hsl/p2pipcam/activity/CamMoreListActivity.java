/*
 * Shows a four-entry camera menu and routes taps by row position: the first row opens the remote
 * recording list, the second closes this screen, and the fourth opens device settings. The menu
 * labels and icons are kept in two parallel lists and handed to a shared list adapter. The current
 * instance is published in a static field, which onDestroy clears.
 */
package hsl.p2pipcam.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;

import com.example.homeiot.R;
import com.example.homeiot.add_device.MyAddDeviceListListViewAdapter;
import com.example.homeiot.infrared.InfraredBrandListActivity;
import com.example.homeiot.utils.PrefUtils;

import java.util.ArrayList;
import java.util.List;

public class CamMoreListActivity extends Activity {
	private String userAuthority = "0";
    /**
     * Static, and copied from TestActivity.userid on each onCreate, so it holds the value set by
     * the last instance created.
     */
    public static long userid;
	
	private List<String> groupList;
	private List<Integer> iconList;
	/**
	 * Refers to the most recently created instance so other code can reach it. It is cleared in
	 * onDestroy only if it still points at that instance.
	 */
	public static CamMoreListActivity AddInfraredListActivity_instance = null;
	ListView lv_device_list;
	private String flag;
	private String deviceId;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Allow the window's background to extend behind the status bar
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		setContentView(R.layout.activity_cam_more_list);
		
		lv_device_list = (ListView) findViewById(R.id.lv_device_list);
		//初始化
		AddInfraredListActivity_instance = CamMoreListActivity.this;
		
	    // Falls back to "2" when nothing is stored under this key.
	    userAuthority = PrefUtils.getString(getApplicationContext(),
			    	"is_user_authority",
			    	"2");
	    
	    userid = TestActivity.userid;
	    
		// Labels and icons are paired by index, so both lists must be filled in the same order.
		// The click handler chooses its action from that same row position.
		groupList = new ArrayList<String>();
		groupList.add("远程视频");
		groupList.add("在线视频");
		groupList.add("视频图片");
		groupList.add("SD卡设置");
		
		iconList = new ArrayList<Integer>();
		iconList.add(R.drawable.ic_in_air);
		iconList.add(R.drawable.ic_in_tv);
		iconList.add(R.drawable.ic_in_cabletv);
		iconList.add(R.drawable.ic_in_dvd);
		
		MyAddDeviceListListViewAdapter adapter = new MyAddDeviceListListViewAdapter(CamMoreListActivity.this, groupList, iconList);
		lv_device_list.setAdapter(adapter);
		
		lv_device_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                    long arg3) {
				
			//远程视频
            if (arg2 == 0) {
                Intent intent = new Intent();
                intent.setClass(CamMoreListActivity.this, CamRemoteVideoListActivity.class);
                startActivity(intent);
            }
            else if (arg2 == 1) { // 在线视频：回到实时画面
					// Finishing pops this screen off the back stack and shows the activity beneath
					// it again.
					finish();
			}
			// 视频图片 has no screen to open
			// SD卡设置
            else if (arg2 == 3) {
                Intent intent = new Intent();
                intent.setClass(CamMoreListActivity.this, DeviceSettingsActivity.class);
                // Passes flag "3" and the device id to the settings screen, which decides what the
                // flag selects.
                intent.putExtra("flag", "3");
                intent.putExtra("deviceId", deviceId);
                startActivity(intent);
            }
            else if (arg2 == 4) {
                Intent intent = new Intent();
                intent.setClass(CamMoreListActivity.this, InfraredBrandListActivity.class);
                intent.putExtra("flag", "5");
                intent.putExtra("deviceId", deviceId);
                startActivity(intent);
            }
			}
		});
		
	}
	
	

	//返回
	public void back(View v) {
		// Closes the screen the same way the system back key would.
		finish();
		
	}

	@Override
	protected void onDestroy() {
		// The identity check keeps a newer instance, created before this one is destroyed, from
		// losing its static reference.
		if (AddInfraredListActivity_instance == this) {
			AddInfraredListActivity_instance = null;
		}
		super.onDestroy();
	}
}
