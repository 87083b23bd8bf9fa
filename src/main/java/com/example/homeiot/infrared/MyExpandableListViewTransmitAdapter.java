package com.example.homeiot.infrared;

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

import java.util.List;

/**
 * 转发器主界面的二级列表：一级为房间名，每个房间下只有一个子项，即该房间所有控制项的GridView（MyGridViewTransmitAdapter）。
 * 点击格子调用 TransmitMainActivity.intntActivity(组, 位置)，长按调用 delAndUpdatDevice(组, 位置)。
 */
public class MyExpandableListViewTransmitAdapter extends BaseExpandableListAdapter {

	private Context context;
	private List<String> groupList;
	private List<List<String>> itemNameList, itemTypeList, itemStateList;
	private List<List<Integer>> itemIconList;
	private int tag;
	private TransmitMainActivity activity;

	public MyExpandableListViewTransmitAdapter(Context context, List<String> groupList,
			List<List<String>> itemNameList, List<List<String>> itemTypeList,
			List<List<Integer>> itemIconList, List<List<String>> itemStateList, int tag,
			TransmitMainActivity activity) {
		this.context = context;
		this.groupList = groupList;
		this.itemNameList = itemNameList;
		this.itemTypeList = itemTypeList;
		this.itemIconList = itemIconList;
		this.itemStateList = itemStateList;
		this.tag = tag;
		this.activity = activity;
	}

	@Override
	public int getGroupCount() {
		return groupList.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// 每个房间只有一个子项：控制项网格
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
		TextView tv_group = new TextView(context);
		int padding = dp(10);
		tv_group.setPadding(padding, padding, padding, padding);
		tv_group.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		tv_group.setTextColor(Color.rgb(33, 33, 33));
		tv_group.setText(groupList.get(groupPosition));
		return tv_group;
	}

	@Override
	public View getChildView(final int groupPosition, int childPosition, boolean isLastChild,
			View convertView, ViewGroup parent) {
		GridView gridView = new NoScrollGridView(context);
		gridView.setLayoutParams(new AbsListView.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		gridView.setNumColumns(3);
		gridView.setAdapter(new MyGridViewTransmitAdapter(context, itemNameList.get(groupPosition),
				itemTypeList.get(groupPosition), itemIconList.get(groupPosition),
				itemStateList.get(groupPosition), tag));

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				activity.intntActivity(groupPosition, position);
			}
		});
		gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
				activity.delAndUpdatDevice(groupPosition, position);
				return true;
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
