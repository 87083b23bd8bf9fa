package com.example.homeiot.scene.multiple;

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
 * 情景多选设备界面的二级列表：一级为房间名，每个房间下只有一个子项，即该房间所有设备的GridView（MyGridViewMultipleAdapter）。
 * tagx 为每个设备的选中标记（"1"选中，显示X），由 AddMultipleChoiceDeviceKey 修改后调用 notifyDataSetChanged 刷新。
 * 点击格子调用 AddMultipleChoiceDeviceKey.intntActivity(组, 位置)。
 */
public class MyExpandableListViewMultipleAdapter extends BaseExpandableListAdapter {

	private Context context;
	private List<String> groupList;
	private List<List<String>> itemNameList, itemTypeList, itemStateList, itemTagxList;
	private List<List<Integer>> itemIconList;
	private AddMultipleChoiceDeviceKey activity;

	public MyExpandableListViewMultipleAdapter(Context context, List<String> groupList,
			List<List<String>> itemNameList, List<List<String>> itemTypeList,
			List<List<Integer>> itemIconList, List<List<String>> itemStateList,
			List<List<String>> itemTagxList, AddMultipleChoiceDeviceKey activity) {
		this.context = context;
		this.groupList = groupList;
		this.itemNameList = itemNameList;
		this.itemTypeList = itemTypeList;
		this.itemIconList = itemIconList;
		this.itemStateList = itemStateList;
		this.itemTagxList = itemTagxList;
		this.activity = activity;
	}

	@Override
	public int getGroupCount() {
		return groupList.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// 每个房间只有一个子项：设备网格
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
		// 每次刷新都新建网格，选中标记的变化随 notifyDataSetChanged 显示出来
		GridView gridView = new NoScrollGridView(context);
		gridView.setLayoutParams(new AbsListView.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		gridView.setNumColumns(3);
		gridView.setAdapter(new MyGridViewMultipleAdapter(context, itemNameList.get(groupPosition),
				itemTypeList.get(groupPosition), itemIconList.get(groupPosition),
				itemStateList.get(groupPosition), itemTagxList.get(groupPosition)));

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				activity.intntActivity(groupPosition, position);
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
