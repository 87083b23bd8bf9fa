package com.example.homeiot.fragment.home;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.example.homeiot.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页快捷栏的二级列表。每个一级标题（情景快捷、设备快捷）下只有一个子项：一个显示全部快捷键的GridView。
 * tag 0 为普通模式，末尾多一个“添加”格子；tag 11/21 为删除模式（见MyGridViewAdapter），此时不显示“添加”。
 */
public class MyExpandableListViewAdapter extends BaseExpandableListAdapter {

	private Context context;
	private List<String> groupList;
	private List<List<String>> itemNameList, itemTypeList, itemAreaList, itemStateList;
	private List<List<Integer>> itemIconList;
	private int tag;
	private MainHomeFragment homeFragment;

	public MyExpandableListViewAdapter(Context context, List<String> groupList,
			List<List<String>> itemNameList, List<List<String>> itemTypeList,
			List<List<String>> itemAreaList, List<List<Integer>> itemIconList,
			List<List<String>> itemStateList, int tag, MainHomeFragment homeFragment) {
		this.context = context;
		this.groupList = groupList;
		this.itemNameList = itemNameList;
		this.itemTypeList = itemTypeList;
		this.itemAreaList = itemAreaList;
		this.itemIconList = itemIconList;
		this.itemStateList = itemStateList;
		this.tag = tag;
		this.homeFragment = homeFragment;
	}

	@Override
	public int getGroupCount() {
		return groupList.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// 每组只有一个子项：快捷键网格
		return 1;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groupList.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return itemNameList.get(groupPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		TextView tv_group;
		if (convertView instanceof TextView) {
			tv_group = (TextView) convertView;
		} else {
			tv_group = new TextView(context);
			int padding = dp(10);
			tv_group.setPadding(padding, padding, padding, padding);
			tv_group.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			tv_group.setTextColor(Color.rgb(33, 33, 33));
		}
		tv_group.setText(groupList.get(groupPosition));
		return tv_group;
	}

	@Override
	public View getChildView(final int groupPosition, int childPosition, boolean isLastChild,
			View convertView, ViewGroup parent) {
		// 复制一份数据，普通模式下在末尾加“添加”格子，不改动fragment里的列表
		final int count = itemNameList.get(groupPosition).size();
		List<String> names = new ArrayList<String>(itemNameList.get(groupPosition));
		List<String> types = new ArrayList<String>(itemTypeList.get(groupPosition));
		List<String> areas = new ArrayList<String>(itemAreaList.get(groupPosition));
		List<Integer> icons = new ArrayList<Integer>(itemIconList.get(groupPosition));
		List<String> states = new ArrayList<String>(itemStateList.get(groupPosition));
		if (tag == 0) {
			names.add("添加");
			types.add("");
			areas.add("");
			icons.add(R.drawable.in_common_menu_add);
			states.add("");
		}

		GridView gridView = new NoScrollGridView(context);
		gridView.setLayoutParams(new AbsListView.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		gridView.setNumColumns(3);
		gridView.setAdapter(new MyGridViewAdapter(context, names, types, areas, icons, states,
				tag, homeFragment));

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				if (tag != 0) {
					// 删除模式下点击格子退出删除模式，删除由格子上的X号完成
					homeFragment.test(groupPosition, 0);
				} else if (position == count) {
					homeFragment.addShortcut(groupPosition);
				} else {
					homeFragment.conetolShortcatKey(groupPosition, position);
				}
			}
		});
		gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
				// 长按进入删除模式
				if (tag == 0 && position < count) {
					homeFragment.test(groupPosition, 1);
					return true;
				}
				return false;
			}
		});
		return gridView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	private int dp(int value) {
		return (int) (value * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/**
	 * 不滚动的GridView：按全部内容测量高度，嵌在ExpandableListView里时所有格子都能显示
	 */
	private static class NoScrollGridView extends GridView {

		public NoScrollGridView(Context context) {
			super(context);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
			super.onMeasure(widthMeasureSpec, expandSpec);
		}
	}
}
