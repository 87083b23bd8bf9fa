/*
 * Drives the centralized thermostat screen's expandable list, where each group's single child is a
 * grid built by MyGridViewCentTempAdapter from that group's slice of the per-group lists. The base
 * class receives the group and name lists; this subclass keeps the temperature, icon and state
 * lists, which must share the same group indexes. Grid taps and long presses go back to the
 * activity with the group and cell position.
 */
package com.example.homeiot.centralizedControlTemp;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.example.homeiot.utils.GridExpandableListAdapter;

import java.util.List;

/**
 * 集控温控器主界面的二级列表：每组只有一个子项，即该组所有温控通道的GridView（MyGridViewCentTempAdapter，
 * 格子下方显示室温）。组名为空时不显示组标题。
 * 点击格子调用 CentTempMainActivity.intntActivity(组, 位置)，长按调用 delAndUpdatDevice(组, 位置)。
 */
public class MyExpandableListViewCentTempAdapter extends GridExpandableListAdapter {

	private List<List<String>> itemTempList, itemStateList;
	private List<List<Integer>> itemIconList;
	private int tag;
	private CentTempMainActivity activity;

	public MyExpandableListViewCentTempAdapter(Context context, List<String> groupList,
			List<List<String>> itemNameList, List<List<String>> itemTempList,
			List<List<Integer>> itemIconList, List<List<String>> itemStateList, int tag,
			CentTempMainActivity activity) {
		super(context, groupList, itemNameList, true);
		this.itemTempList = itemTempList;
		this.itemIconList = itemIconList;
		this.itemStateList = itemStateList;
		this.tag = tag;
		this.activity = activity;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		// The check is written as "".equals, so a null group name falls through to the normal
		// header.
		if ("".equals(groupList.get(groupPosition))) {
			// 组名为空：标题高度为0
			TextView tv_group = new TextView(context);
			tv_group.setHeight(0);
			return tv_group;
		}
		// 标题每次新建，不复用convertView（可能是高度为0的标题）
		return super.getGroupView(groupPosition, isExpanded, null, parent);
	}

	@Override
	protected ListAdapter createGridAdapter(int groupPosition) {
		// Each group gets its own grid adapter, built from that group's four lists themselves
		// rather than copies, plus the shared tag.
		return new MyGridViewCentTempAdapter(context, itemNameList.get(groupPosition),
				itemTempList.get(groupPosition), itemIconList.get(groupPosition),
				itemStateList.get(groupPosition), tag);
	}

	@Override
	protected void onGridItemClick(int groupPosition, int position) {
		activity.intntActivity(groupPosition, position);
	}

	@Override
	protected boolean onGridItemLongClick(int groupPosition, int position) {
		activity.delAndUpdatDevice(groupPosition, position);
		// Returns true for every long press, reporting it as handled.
		return true;
	}
}
