/*
 * Shows a grid of light icon type codes and returns the one the user taps to the calling screen.
 * onCreate builds a fixed list of ten codes, and both the adapter and the click listener read that
 * same list by position, so the cell shown at a position and the code returned for it always
 * match. The picked code goes back as areaIcon, with its display name as iconName, under result
 * code 1001; back() finishes without setting a result.
 */
package com.example.homeiot.add_device;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.homeiot.R;
import com.example.homeiot.utils.GetDeviceMessageForType;

import java.util.ArrayList;
import java.util.List;

/**
 * 开关按键图标选择界面（灯具图标）。
 * 点击图标后以结果码1001返回 areaIcon（图标类型码）、iconName（图标名称）。
 */
public class AreaIconGridViewActivity extends Activity {

	private GridView gv_area_icon;
	private List<String> iconCodeList;
	private GetDeviceMessageForType getDMFT;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_area_icon_grid);
		gv_area_icon = (GridView) findViewById(R.id.gv_area_icon);
		getDMFT = new GetDeviceMessageForType();

		iconCodeList = new ArrayList<String>();
		iconCodeList.add("1001");// 默认
		iconCodeList.add("1002");// 吊灯
		iconCodeList.add("1004");// 吸顶灯
		iconCodeList.add("1006");// 壁灯
		iconCodeList.add("1007");// 床头灯
		iconCodeList.add("1008");// 白炽灯
		iconCodeList.add("1009");// 节能灯
		iconCodeList.add("1010");// LED灯
		iconCodeList.add("1011");// 射灯
		iconCodeList.add("1012");// 浴灯

		gv_area_icon.setAdapter(new AreaIconAdapter());
		gv_area_icon.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String code = iconCodeList.get(position);
				Intent intent = new Intent();
				intent.putExtra("areaIcon", code);
				// The name comes from the same lookup the grid uses for its label, so the caller
				// receives the text the user saw.
				intent.putExtra("iconName", getDMFT.getDeviceNameForType(code));
				// Callers must check for result code 1001; closing through back() leaves the
				// activity's default cancelled result.
				setResult(1001, intent);
				finish();
			}
		});
	}

	/**
	 * 点击返回，不带结果
	 */
	public void back(View view) {
		finish();
	}

	class AreaIconAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return iconCodeList.size();
		}

		@Override
		public Object getItem(int position) {
			return iconCodeList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			if (view == null) {
				// Recycled cells are reused as they are; the label and icon are set again below
				// for every position, so a reused cell never shows the previous icon.
				view = View.inflate(AreaIconGridViewActivity.this, R.layout.griview_item_areaicon, null);
			}
			TextView tv_icon_name = (TextView) view.findViewById(R.id.tv_icon_name);
			ImageView iv_icon = (ImageView) view.findViewById(R.id.iv_icon);
			tv_icon_name.setText(getDMFT.getDeviceNameForType(iconCodeList.get(position)));
			iv_icon.setBackgroundResource(getDMFT.geticonTostr(iconCodeList.get(position)));
			return view;
		}
	}
}
