/*
 * Turns two parallel lists, names and icon resource IDs, into list rows that each show an icon and
 * a name. The name list sets the row count; icons are matched by the same index, and the icon list
 * may be shorter or null. Rows are recycled through a ViewHolder kept in each view's tag.
 */
package com.example.homeiot.add_device;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.homeiot.R;

import java.util.List;

/**
 * 添加设备等菜单列表的适配器：每行一个图标加一个名称。
 * 名称和图标两个列表按下标一一对应，点击由ListView的OnItemClickListener处理。
 */
public class MyAddDeviceListListViewAdapter extends BaseAdapter {

	private Context mContext;
	private List<String> groupList;// 名称
	private List<Integer> iconList;// 图标资源id

	public MyAddDeviceListListViewAdapter(Context context, List<String> groupList, List<Integer> iconList) {
		this.mContext = context;
		this.groupList = groupList;
		this.iconList = iconList;
	}

	@Override
	public int getCount() {
		return groupList.size();
	}

	@Override
	public Object getItem(int position) {
		return groupList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Child views are looked up only when a row is first inflated; recycled rows reuse the
		// holder stored in their tag.
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.listview_item_add_device_list, null);
			holder = new ViewHolder();
			holder.iv_icon = (ImageView) convertView.findViewById(R.id.iv_add_device_icon);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_add_device_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tv_name.setText(groupList.get(position));
		// 图标比名称少时不显示图标
		if (iconList != null && position < iconList.size()) {
			holder.iv_icon.setImageResource(iconList.get(position));
			holder.iv_icon.setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE rather than GONE keeps the icon's space, so names stay aligned with rows
			// that do have an icon. This branch also hides a recycled row's old icon.
			holder.iv_icon.setVisibility(View.INVISIBLE);
		}
		return convertView;
	}

	class ViewHolder {
		ImageView iv_icon;
		TextView tv_name;
	}
}
