/*
 * Binds the transmitter main screen's per-room data to GridExpandableListAdapter with long-click
 * enabled. Each group's grid gets a MyGridViewTransmitAdapter built from the same group index of
 * the name, type, icon and state lists. Taps and long presses go to the owning
 * TransmitMainActivity with the group and cell position. The parallel lists must have at least as
 * many groups as groupList, or createGridAdapter fails on an index.
 */
package com.example.homeiot.infrared;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

import com.example.homeiot.utils.GridExpandableListAdapter;

import java.util.List;

/**
 * 转发器主界面的二级列表：一级为房间名，每个房间下只有一个子项，即该房间所有控制项的GridView（MyGridViewTransmitAdapter）。
 * 点击格子调用 TransmitMainActivity.intntActivity(组, 位置)，长按调用 delAndUpdatDevice(组, 位置)。
 */
public class MyExpandableListViewTransmitAdapter extends GridExpandableListAdapter {

	/**
	 * The outer index is the group position and the inner index the cell position, the same as
	 * itemNameList in the superclass.
	 */
	private List<List<String>> itemTypeList, itemStateList;
	private List<List<Integer>> itemIconList;
	private int tag;
	private TransmitMainActivity activity;

	public MyExpandableListViewTransmitAdapter(Context context, List<String> groupList,
			List<List<String>> itemNameList, List<List<String>> itemTypeList,
			List<List<Integer>> itemIconList, List<List<String>> itemStateList, int tag,
			TransmitMainActivity activity) {
		// true makes the superclass install a long-click listener on each grid, so
		// onGridItemLongClick below is actually reached.
		super(context, groupList, itemNameList, true);
		this.itemTypeList = itemTypeList;
		this.itemIconList = itemIconList;
		this.itemStateList = itemStateList;
		this.tag = tag;
		this.activity = activity;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		// 标题每次新建，不复用convertView
		return super.getGroupView(groupPosition, isExpanded, null, parent);
	}

	@Override
	protected ListAdapter createGridAdapter(int groupPosition) {
		// This is built anew every time a group's child view is requested, and tag is passed
		// unchanged to every grid.
		return new MyGridViewTransmitAdapter(context, itemNameList.get(groupPosition),
				itemTypeList.get(groupPosition), itemIconList.get(groupPosition),
				itemStateList.get(groupPosition), tag);
	}

	@Override
	protected void onGridItemClick(int groupPosition, int position) {
		activity.intntActivity(groupPosition, position);
	}

	@Override
	protected boolean onGridItemLongClick(int groupPosition, int position) {
		activity.delAndUpdatDevice(groupPosition, position);
		// Returning true marks the long press as consumed, so no item click follows it.
		return true;
	}
}
