/*
 * Shows a fixed grid of six device-type codes and returns the one the user taps to the caller.
 * onCreate fills iconCodeList in display order and attaches AreaIconAdapter, which asks
 * GetDeviceMessageForType for each code's label text and background image. Tapping an icon puts
 * the code and its label into the result intent under result code 1001 and closes the activity. A
 * touch that no view consumes, or the back handler, closes it without setting a result.
 */
package com.example.homeiot.infrared;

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

public class CustomRFIconGridViewActivity extends Activity {

	private GridView gview;
	private List<String> iconCodeList;
	private AreaIconAdapter areaIconadapter;
	private GetDeviceMessageForType getDMFT;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_area_iocn_gridview);
		gview=(GridView)findViewById(R.id.gv_icon);
		getDMFT = new GetDeviceMessageForType();
		// The order of these adds is the grid order: position 0 shows "12911" and position 5 shows
		// "12961". The click handler reads the code back by the same position.
		iconCodeList=new ArrayList<String>();
		iconCodeList.add("12911");
		iconCodeList.add("12921");
		iconCodeList.add("12931");
		iconCodeList.add("12941");
		iconCodeList.add("12951");
		iconCodeList.add("12961");
		
		areaIconadapter=new AreaIconAdapter();
		gview.setAdapter(areaIconadapter);
	}
	class AreaIconAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return iconCodeList.size();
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
			// A recycled convertView is reused as is, so the label, image and click listener below
			// must be set again on every call. Otherwise a recycled cell would keep the previous
			// position's label and return its code.
			if(convertView == null){
				 view = View.inflate(CustomRFIconGridViewActivity.this, R.layout.griview_item_areaicon, null);
			}else{
				view = convertView;
			}
			
			TextView tv_icon_name=(TextView)view.findViewById(R.id.tv_icon_name);
			tv_icon_name.setText(getDMFT.getDeviceNameForType(iconCodeList.get(position)));
			
			ImageView iv_icon=(ImageView)view.findViewById(R.id.iv_icon);
			iv_icon.setBackgroundResource(getDMFT.geticonTostr(iconCodeList.get(position)));
			iv_icon.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					Intent intent=new Intent();
					intent.putExtra("areaIcon", iconCodeList.get(position));
					intent.putExtra("iconName", getDMFT.getDeviceNameForType(iconCodeList.get(position)));
					// The caller must check for result code 1001 and read the "areaIcon" and
					// "iconName" extras.
					setResult(1001, intent);
					finish();
				}
				
			});
			
			return view;
		}
		
	}
	/**
	 * 返回
	 * @param v
	 */
	public void login_back(View v){
		finish();
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		finish();
		return true;
	}
}
