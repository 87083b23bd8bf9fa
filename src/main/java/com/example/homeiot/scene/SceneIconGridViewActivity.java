/*
 * Shows a fixed grid of eleven icon codes and returns the tapped one. Each cell gets its name and
 * image from GetDeviceMessageForType by code. Tapping the image returns the code as "areaIcon" and
 * its name as "iconName" with result 1001. A touch the grid does not consume closes the screen
 * without a result.
 */
package com.example.homeiot.scene;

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

public class SceneIconGridViewActivity extends Activity {
	private GridView gview;
	private AreaIconAdapter areaIconadapter;
	/**
	 * The list order is the grid order; getView indexes into it by position.
	 */
	private List<String> iconCodeList;
	private GetDeviceMessageForType getDMFT;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_area_iocn_gridview);

		gview = (GridView) findViewById(R.id.gv_icon);
		getDMFT=new GetDeviceMessageForType();

		iconCodeList=new ArrayList<String>();
		iconCodeList.add("3001");
		iconCodeList.add("3002");
		iconCodeList.add("3003");
		iconCodeList.add("3004");
		iconCodeList.add("3005");	
		iconCodeList.add("3006");
		iconCodeList.add("3007");
		iconCodeList.add("3008");
		iconCodeList.add("3009");
		iconCodeList.add("3010");	
		iconCodeList.add("3011");

		areaIconadapter = new AreaIconAdapter();
		gview.setAdapter(areaIconadapter);
	}

	/**
	 * 返回主页面
	 * 
	 * @param v
	 */
	public void login_back(View v) {
		finish();
	}

	//点击空白区域返回
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		finish();
		return true;
	}

	class AreaIconAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return iconCodeList.size();
		}

		@Override
		public Object getItem(int position) {
			// getItem and getItemId return fixed values; the click listener reads iconCodeList by
			// position instead.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			View v;
			// Cells may be recycled, so the text, image and listener below are set on every call
			// and overwrite the values from an earlier position.
			if (convertView == null) {
				v = View.inflate(SceneIconGridViewActivity.this,
						R.layout.griview_item_areaicon, null);
			} else {
				v = convertView;
			}

			TextView tv_icon_name = (TextView) v
					.findViewById(R.id.tv_icon_name);
			tv_icon_name.setText(getDMFT.getDeviceNameForType(iconCodeList.get(position)));
			ImageView iv_icon = (ImageView) v.findViewById(R.id.iv_icon);
			iv_icon.setBackgroundResource(getDMFT.geticonTostr(iconCodeList.get(position)));

			// The listener captures the final position of this call, so a recycled cell reports
			// the code it currently shows.
			iv_icon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.putExtra("areaIcon", iconCodeList.get(position));
					intent.putExtra("iconName", getDMFT.getDeviceNameForType(iconCodeList.get(position)));
					setResult(1001, intent);
					finish();
				}

			});
			return v;
		}
	}
}
