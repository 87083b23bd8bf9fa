/*
 * Shows a grid of device-type codes picked by the "flag" extra ("sensor", "socket" or "curtain").
 * For each code the adapter draws the display name and the icon resource from
 * GetDeviceMessageForType. Tapping an icon returns that code as "areaIcon" and its name as
 * "iconName" with result 1001. With any other flag the list stays empty and no adapter is set.
 */
package com.example.homeiot.add_device;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.homeiot.R;
import com.example.homeiot.utils.GetDeviceMessageForType;

import java.util.ArrayList;
import java.util.List;

/**
 * 射频所有设备图标选择界面
 */
public class RFSensorIconGridViewActivity extends Activity {
	private GridView gview;
	private AreaIconAdapter areaIconadapter;
	/**
	 * Type codes as strings; their order in the list is their order in the grid.
	 */
	private List<String> iconCodeList;
	private GetDeviceMessageForType getDMFT;
	private String flag;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_area_iocn_gridview);
		gview = (GridView) findViewById(R.id.gv_icon);
		getDMFT = new GetDeviceMessageForType();
		iconCodeList = new ArrayList<String>();
		flag = getIntent().getStringExtra("flag");
		if(flag.equals("sensor")){
			iconCodeList.add("6001");		//正常人体红外感应器
			iconCodeList.add("25111");		//真正中左
			iconCodeList.add("25211");		//真正中中
			iconCodeList.add("25311");		//真正中右
			iconCodeList.add("25411");		//真正侧左
			iconCodeList.add("25511");		//真正侧右
			iconCodeList.add("25611");		//真正斜左
			iconCodeList.add("25711");		//真正斜右
			iconCodeList.add("6002");		//一键求助(门磁)
			
			
			
			areaIconadapter = new AreaIconAdapter();
			gview.setAdapter(areaIconadapter);
		}else if(flag.equals("socket")){
			iconCodeList.add("20811");	//插座
			iconCodeList.add("208001");	//两通插座
			iconCodeList.add("208002");	//三通插座
			iconCodeList.add("208003");	//四通插座
			iconCodeList.add("208004");	//六通插座
			
			
			areaIconadapter = new AreaIconAdapter();
			gview.setAdapter(areaIconadapter);
		}else if(flag.equals("curtain")){
			iconCodeList.add("26211");	//窗帘
			iconCodeList.add("203001");	//一路窗帘
			iconCodeList.add("203002");	//两路窗帘
			iconCodeList.add("203003");	//三路窗帘
			iconCodeList.add("20611");	//门磁窗帘
			iconCodeList.add("20411");	//窗帘继电器
			
			
			areaIconadapter = new AreaIconAdapter();
			gview.setAdapter(areaIconadapter);
		}

	}

	public void login_back(View view) {
		finish();
	}
	
	/**
	 * Runs only for touches no grid item consumes and closes without a result.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		finish();
		return true;
	};

	class AreaIconAdapter extends BaseAdapter {

		public int getCount() {
			return iconCodeList.size();
		}

		/**
		 * getItem and getItemId are placeholders; all item data is read by position from
		 * iconCodeList in getView.
		 */
		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(final int position, View convertView, ViewGroup parent) {
			View view;
			// A recycled convertView is reused, so text, icon and click listener are reset on
			// every call.
			if (convertView == null) {
				view = View.inflate(RFSensorIconGridViewActivity.this, R.layout.griview_item_areaicon, null);
			} else {
				view = convertView;
			}

			TextView tv_icon_name = (TextView) view.findViewById(R.id.tv_icon_name);
			tv_icon_name.setText(getDMFT.getDeviceNameForType(iconCodeList.get(position)));
			ImageView iv_icon = (ImageView) view.findViewById(R.id.iv_icon);
			iv_icon.setBackgroundResource(getDMFT.geticonTostr(iconCodeList.get(position)));
			// Only the image reacts to taps; the listener captures position, so a recycled view
			// returns the code it currently shows.
			iv_icon.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.putExtra("areaIcon", iconCodeList.get(position));
					intent.putExtra("iconName", getDMFT.getDeviceNameForType(iconCodeList.get(position)));
					setResult(1001, intent);
					finish();
				}
			});
			return view;
		}
	}
}
