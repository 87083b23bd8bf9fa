/*
 * Drives the room device screen's expandable list, with one group per room and a single grid child
 * per group that shows the room's devices through MyGridViewHouseAdapter. The name list goes to
 * the base class, and the type, icon and state lists stay here; all of them must share group
 * indexes and per-room lengths. Taps and long presses both go to the fragment with the group and
 * cell position.
 */
package com.example.homeiot.fragment.house;

import android.content.Context;
import android.widget.ListAdapter;

import com.example.homeiot.utils.GridExpandableListAdapter;

import java.util.List;

/**
 * 房间设备的二级列表：一级为房间名称，每个房间下只有一个子项，即显示该房间全部设备的GridView。
 * 点击设备调用intntActivity，长按调用delAndUpdatDevice（修改、删除设备）。
 */
public class MyExpandableListViewHouseAdapter extends GridExpandableListAdapter {

	private List<List<String>> itemTypeList, itemStateList;
	private List<List<Integer>> itemIconList;
	private int tag;
	private MainHouseFragment houseFragment;

	public MyExpandableListViewHouseAdapter(Context context, List<String> groupList,
			List<List<String>> itemNameList, List<List<String>> itemTypeList,
			List<List<Integer>> itemIconList, List<List<String>> itemStateList, int tag,
			MainHouseFragment houseFragment) {
		super(context, groupList, itemNameList, true);
		this.itemTypeList = itemTypeList;
		this.itemIconList = itemIconList;
		this.itemStateList = itemStateList;
		this.tag = tag;
		this.houseFragment = houseFragment;
	}

	@Override
	protected ListAdapter createGridAdapter(int groupPosition) {
		// Every room's grid gets the same tag, and the lists are passed as they are, so cell
		// positions match the fragment's data.
		return new MyGridViewHouseAdapter(context, itemNameList.get(groupPosition),
				itemTypeList.get(groupPosition), itemIconList.get(groupPosition),
				itemStateList.get(groupPosition), tag);
	}

	@Override
	protected void onGridItemClick(int groupPosition, int position) {
		houseFragment.intntActivity(groupPosition, position);
	}

	@Override
	protected boolean onGridItemLongClick(int groupPosition, int position) {
		// 长按修改或删除设备
		houseFragment.delAndUpdatDevice(groupPosition, position);
		// Returns true for every long press, whatever the position.
		return true;
	}
}
