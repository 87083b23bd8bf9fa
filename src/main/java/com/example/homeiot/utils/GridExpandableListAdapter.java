/*
 * Base adapter for expandable lists in which each group has a title row and exactly one child, a
 * grid of that group's cells. Subclasses supply a ListAdapter per group and handle taps, and long
 * presses if they choose. getChildView builds a new three-column non-scrolling grid on every call
 * and routes its item events back with the group position captured. Groups are counted from
 * groupList, and itemNameList is indexed by the same group positions, so its length must be at
 * least that of groupList.
 */
package com.example.homeiot.utils;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * 每组只有一个子项的二级列表：一级为标题文字，子项为显示该组全部格子的不滚动GridView。
 * 子类给出每组网格的适配器和点击处理；构造时 longClick 为 true 才设长按监听。
 */
public abstract class GridExpandableListAdapter extends BaseExpandableListAdapter {

	/**
	 * Protected so subclasses can build their grid adapters from the same context and lists.
	 */
	protected Context context;
	protected List<String> groupList;
	protected List<List<String>> itemNameList;
	private boolean longClick;

	protected GridExpandableListAdapter(Context context, List<String> groupList,
			List<List<String>> itemNameList, boolean longClick) {
		this.context = context;
		this.groupList = groupList;
		this.itemNameList = itemNameList;
		this.longClick = longClick;
	}

	/** 第groupPosition组网格的适配器 */
	protected abstract ListAdapter createGridAdapter(int groupPosition);

	/** 点击格子 */
	protected abstract void onGridItemClick(int groupPosition, int position);

	/** 长按格子，返回是否已处理 */
	protected boolean onGridItemLongClick(int groupPosition, int position) {
		// By default long presses are not handled; this is only called when longClick was true.
		return false;
	}

	@Override
	public int getGroupCount() {
		return groupList.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// 每组只有一个子项：网格
		return 1;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groupList.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// The single child is the whole name list of the group, not one name.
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
		// false because the ids are plain positions, which shift when groups are inserted or
		// removed.
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		TextView tv_group;
		// A recycled TextView is reused; otherwise a new one is made with 10dp padding, 16sp text
		// and a dark grey colour.
		if (convertView instanceof TextView) {
			tv_group = (TextView) convertView;
		} else {
			tv_group = new TextView(context);
			// Adding 0.5 before the int cast rounds to the nearest pixel: density 2.75 gives
			// 27.5+0.5, which becomes 28.
			int padding = (int) (10 * context.getResources().getDisplayMetrics().density + 0.5f);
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
		// convertView is ignored and a new grid with a new adapter is made every time, so a
		// refresh always shows the current list contents, at the cost of recreating the views.
		GridView gridView = new NoScrollGridView(context);
		gridView.setLayoutParams(new AbsListView.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		// Fixed at three columns for every subclass.
		gridView.setNumColumns(3);
		gridView.setAdapter(createGridAdapter(groupPosition));

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				// groupPosition is final and captured by the listener, so each grid reports its
				// own group.
				onGridItemClick(groupPosition, position);
			}
		});
		// Without this listener a long press on a cell does nothing.
		if (longClick) {
			gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
				@Override
				public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
					return onGridItemLongClick(groupPosition, position);
				}
			});
		}
		return gridView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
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
			// AT_MOST with a very large size lets the grid measure every row, so its height covers
			// all cells and it never scrolls by itself; the shift by 2 keeps the size clear of the
			// top two bits, which a MeasureSpec uses for the mode.
			int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
			super.onMeasure(widthMeasureSpec, expandSpec);
		}
	}
}
