/*
 * Drives the home screen's shortcut list, where each group's single child is a grid built by
 * MyGridViewAdapter from copies of that group's lists. In normal mode (tag 0), an add cell is
 * appended after the real shortcuts, and taps are routed by position. The index equal to the real
 * shortcut count is the add cell, and lower indexes are shortcuts. Any other tag is treated as
 * delete mode, where a tap leaves the mode and a long press does nothing.
 */
package com.example.homeiot.fragment.home;

import android.content.Context;
import android.widget.ListAdapter;

import com.example.homeiot.R;
import com.example.homeiot.utils.GridExpandableListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页快捷栏的二级列表。每个一级标题（情景快捷、设备快捷）下只有一个子项：一个显示全部快捷键的GridView。
 * tag 0 为普通模式，末尾多一个“添加”格子；tag 11/21 为删除模式（见MyGridViewAdapter），此时不显示“添加”。
 */
public class MyExpandableListViewAdapter extends GridExpandableListAdapter {

	private List<List<String>> itemTypeList, itemAreaList, itemStateList;
	private List<List<Integer>> itemIconList;
	private int tag;
	private MainHomeFragment homeFragment;

	public MyExpandableListViewAdapter(Context context, List<String> groupList,
			List<List<String>> itemNameList, List<List<String>> itemTypeList,
			List<List<String>> itemAreaList, List<List<Integer>> itemIconList,
			List<List<String>> itemStateList, int tag, MainHomeFragment homeFragment) {
		super(context, groupList, itemNameList, true);
		this.itemTypeList = itemTypeList;
		this.itemAreaList = itemAreaList;
		this.itemIconList = itemIconList;
		this.itemStateList = itemStateList;
		this.tag = tag;
		this.homeFragment = homeFragment;
	}

	@Override
	protected ListAdapter createGridAdapter(int groupPosition) {
		// 复制一份数据，普通模式下在末尾加“添加”格子，不改动fragment里的列表
		List<String> names = new ArrayList<String>(itemNameList.get(groupPosition));
		List<String> types = new ArrayList<String>(itemTypeList.get(groupPosition));
		List<String> areas = new ArrayList<String>(itemAreaList.get(groupPosition));
		List<Integer> icons = new ArrayList<Integer>(itemIconList.get(groupPosition));
		List<String> states = new ArrayList<String>(itemStateList.get(groupPosition));
		// The other four lists get empty entries or the add icon, so all five stay the same
		// length. For example, a group with 3 shortcuts shows 4 cells, and the add cell is at
		// position 3.
		if (tag == 0) {
			names.add("添加");
			types.add("");
			areas.add("");
			icons.add(R.drawable.in_common_menu_add);
			states.add("");
		}
		return new MyGridViewAdapter(context, names, types, areas, icons, states, tag, homeFragment);
	}

	@Override
	protected void onGridItemClick(int groupPosition, int position) {
		// Every non-zero tag takes this branch.
		if (tag != 0) {
			// 删除模式下点击格子退出删除模式，删除由格子上的X号完成
			homeFragment.test(groupPosition, 0);
		} else if (position == itemNameList.get(groupPosition).size()) {
			homeFragment.addShortcut(groupPosition);
		} else {
			// Lower positions map one-to-one onto the fragment's lists, because the copies only
			// add an item at the end.
			homeFragment.conetolShortcatKey(groupPosition, position);
		}
	}

	@Override
	protected boolean onGridItemLongClick(int groupPosition, int position) {
		// 长按进入删除模式
		if (tag == 0 && position < itemNameList.get(groupPosition).size()) {
			// Only real shortcuts in normal mode start delete mode; long-pressing the add cell, or
			// any cell while already in delete mode, returns false.
			homeFragment.test(groupPosition, 1);
			return true;
		}
		return false;
	}
}
