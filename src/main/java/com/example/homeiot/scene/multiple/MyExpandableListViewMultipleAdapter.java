/*
 * Adapts the scene multi-select screen to GridExpandableListAdapter with long-click off. Each
 * group's grid is a MyGridViewMultipleAdapter built from the same group index of the name, type,
 * icon, state and selection-flag lists. Each tap goes to the owning AddMultipleChoiceDeviceKey
 * with the group and cell position. The list references are stored as given, so changes the
 * activity makes to them appear once the child views are rebuilt.
 */
package com.example.homeiot.scene.multiple;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

import com.example.homeiot.utils.GridExpandableListAdapter;

import java.util.List;

/**
 * 情景多选设备界面的二级列表：一级为房间名，每个房间下只有一个子项，即该房间所有设备的GridView（MyGridViewMultipleAdapter）。
 * tagx 为每个设备的选中标记（"1"选中，显示X），由 AddMultipleChoiceDeviceKey 修改后调用 notifyDataSetChanged 刷新。
 * 点击格子调用 AddMultipleChoiceDeviceKey.intntActivity(组, 位置)。
 */
public class MyExpandableListViewMultipleAdapter extends GridExpandableListAdapter {

	/**
	 * The outer index is the group and the inner index the cell, and both must line up with
	 * itemNameList.
	 */
	private List<List<String>> itemTypeList, itemStateList, itemTagxList;
	private List<List<Integer>> itemIconList;
	private AddMultipleChoiceDeviceKey activity;

	public MyExpandableListViewMultipleAdapter(Context context, List<String> groupList,
			List<List<String>> itemNameList, List<List<String>> itemTypeList,
			List<List<Integer>> itemIconList, List<List<String>> itemStateList,
			List<List<String>> itemTagxList, AddMultipleChoiceDeviceKey activity) {
		// false leaves each grid without a long-click listener, so onGridItemLongClick is never
		// reached from this adapter.
		super(context, groupList, itemNameList, false);
		this.itemTypeList = itemTypeList;
		this.itemIconList = itemIconList;
		this.itemStateList = itemStateList;
		this.itemTagxList = itemTagxList;
		this.activity = activity;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		// 标题每次新建，不复用convertView
		return super.getGroupView(groupPosition, isExpanded, null, parent);
	}

	@Override
	protected ListAdapter createGridAdapter(int groupPosition) {
		// 每次刷新都新建网格，选中标记的变化随 notifyDataSetChanged 显示出来
		return new MyGridViewMultipleAdapter(context, itemNameList.get(groupPosition),
				itemTypeList.get(groupPosition), itemIconList.get(groupPosition),
				itemStateList.get(groupPosition), itemTagxList.get(groupPosition));
	}

	@Override
	protected void onGridItemClick(int groupPosition, int position) {
		// position is the cell index within this group's grid, not a position in the flat list.
		activity.intntActivity(groupPosition, position);
	}
}
