/*
 * A drag-sort list for use inside a ScrollView that measures itself tall enough to show every row,
 * so the outer ScrollView does the scrolling.
 */
package com.example.homeiot.base;

import android.content.Context;
import android.util.AttributeSet;

import com.mobeta.android.dslv.DragSortListView;

/**
 * 嵌在ScrollView里的可拖动排序列表：按全部条目测量高度，不自己滚动
 */
public class MyDragSortListView extends DragSortListView {

	public MyDragSortListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Integer.MAX_VALUE >> 2 is used because the top two bits of a measure spec hold the mode,
		// which leaves 30 bits for the size.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
