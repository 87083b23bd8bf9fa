/*
 * Drives the device picker's expandable list, with one group per room and a single grid child per
 * group that lists that room's devices. Each grid is a MyGridViewHouseAdapter built from that
 * room's slice of the name, type, icon and state lists, which must share group indexes. Taps go to
 * the activity with the group and cell position; this class does not override the long-press hook.
 */
package com.example.homeiot.fragment.home;

import android.content.Context;
import android.widget.ListAdapter;

import com.example.homeiot.fragment.house.MyGridViewHouseAdapter;
import com.example.homeiot.utils.GridExpandableListAdapter;

import java.util.List;

/**
 * 选择设备（添加快捷、情景条件/结果、背景音乐）用的二级列表：一级为房间名称，每个房间下只有一个子项，
 * 即显示该房间全部设备的GridView。点击设备调用AddShortcutDeviceKey.intntActivity。
 */
public class MyExpandableListViewHouseShortcutAdapter extends GridExpandableListAdapter {

	private List<List<String>> itemTypeList, itemStateList;
	private List<List<Integer>> itemIconList;
	private int tag;
	private AddShortcutDeviceKey activity;

	public MyExpandableListViewHouseShortcutAdapter(Context context, List<String> groupList,
			List<List<String>> itemNameList, List<List<String>> itemTypeList,
			List<List<Integer>> itemIconList, List<List<String>> itemStateList, int tag,
			AddShortcutDeviceKey activity) {
		super(context, groupList, itemNameList, false);
		this.itemTypeList = itemTypeList;
		this.itemIconList = itemIconList;
		this.itemStateList = itemStateList;
		this.tag = tag;
		this.activity = activity;
	}

	@Override
	protected ListAdapter createGridAdapter(int groupPosition) {
		// The room's lists are passed as they are, with no extra cell, so every grid position is a
		// real device.
		return new MyGridViewHouseAdapter(context, itemNameList.get(groupPosition),
				itemTypeList.get(groupPosition), itemIconList.get(groupPosition),
				itemStateList.get(groupPosition), tag);
	}

	@Override
	protected void onGridItemClick(int groupPosition, int position) {
		// Positions index the room's own lists directly, because the grid holds them unchanged.
		activity.intntActivity(groupPosition, position);
	}
}
