/*
 * A ListView with a pull-down header and a load-more footer. Dragging down while the first
 * position is visible grows the header by half the finger movement. Releasing past refreshHeight
 * sets pullRefreshing and calls onRefresh on the UI thread, and stopRefresh saves the time and
 * collapses the header. Loading starts from a footer tap or when scrolling comes to rest at the
 * last position, and pullLoading stops a second start until stopLoadMore; a load cannot start
 * while a refresh is running. The footer is only added by setPullLoadEnable(true, ...).
 */
package com.example.homeiot.utils;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 可下拉刷新、上拉加载更多的ListView。顶部下拉松手后调用onRefresh；点击底部“加载更多”或滑到最后一条时调用
 * onLoadMore。数据回来后调用方调用stopRefresh、stopLoadMore收起。
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

	private IXListViewListener mListener;
	private LinearLayout headerLayout;
	private TextView headerText;
	private TextView footerText;
	/**
	 * -1 means no gesture is in progress; onTouchEvent sets it from the first event it sees.
	 */
	private float lastY = -1;
	/**
	 * Set when a move resized the header, so that the event ending the gesture is turned into a
	 * cancel.
	 */
	private boolean pulled = false;
	private int refreshHeight;
	private boolean pullRefreshing = false;
	private boolean pullLoading = false;
	private boolean enablePullLoad = false;
	/**
	 * Shown under the header text. It is loaded per id in setPullLoadEnable and changed by
	 * setRefreshTime; stopRefresh writes the new time only to preferences.
	 */
	private String refreshTime = "";
	private int mId = -1;

	public XListView(Context context) {
		this(context, null);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		refreshHeight = (int) (60 * context.getResources().getDisplayMetrics().density);

		headerLayout = new LinearLayout(context);
		headerText = new TextView(context);
		headerText.setGravity(Gravity.CENTER);
		headerText.setTextColor(Color.GRAY);
		headerLayout.addView(headerText, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 0));
		// Added as a non-selectable list item, so it counts in getHeaderViewsCount and occupies
		// position 0.
		addHeaderView(headerLayout, null, false);

		footerText = new TextView(context);
		footerText.setGravity(Gravity.CENTER);
		footerText.setTextColor(Color.GRAY);
		int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
		footerText.setPadding(padding, padding, padding, padding);
		footerText.setText("加载更多");
		footerText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		// Registers this class as the list's single scroll listener; a later outside call to
		// setOnScrollListener would replace it.
		super.setOnScrollListener(this);
	}

	/**
	 * 开启或关闭上拉加载更多；id用来保存这个列表的上次刷新时间
	 */
	public void setPullLoadEnable(boolean enable, int id) {
		mId = id;
		refreshTime = PrefUtils.getString(getContext(), "xlistview_refresh_time" + id, "");
		// Compared with the current flag so the footer is added or removed at most once.
		if (enable && !enablePullLoad) {
			addFooterView(footerText);
		} else if (!enable && enablePullLoad) {
			removeFooterView(footerText);
		}
		enablePullLoad = enable;
	}

	public void setXListViewListener(IXListViewListener listener) {
		mListener = listener;
	}

	/**
	 * 停止刷新，收起头部
	 */
	public void stopRefresh() {
		// Only an active refresh updates the stored time, but the header is collapsed either way.
		if (pullRefreshing) {
			pullRefreshing = false;
			PrefUtils.setString(getContext(), "xlistview_refresh_time" + mId,
					getTime.getNowTime("MM-dd HH:mm"));
		}
		setHeaderHeight(0);
	}

	/**
	 * 停止加载更多，底部恢复“加载更多”
	 */
	public void stopLoadMore() {
		pullLoading = false;
		footerText.setText("加载更多");
	}

	/**
	 * 设置头部显示的上次刷新时间
	 */
	public void setRefreshTime(String time) {
		refreshTime = time;
	}

	private void startLoadMore() {
		// Ignored when disabled or already busy, so repeated taps or idle-scroll events call
		// onLoadMore only once until stopLoadMore.
		if (!enablePullLoad || pullLoading || pullRefreshing) {
			return;
		}
		pullLoading = true;
		footerText.setText("正在加载...");
		if (mListener != null) {
			mListener.onLoadMore();
		}
	}

	private void setHeaderHeight(int height) {
		if (pullRefreshing) {
			headerText.setText("正在刷新...");
		} else if (height > refreshHeight) {
			headerText.setText("释放立即刷新");
		} else {
			headerText.setText("下拉刷新");
		}
		if (!refreshTime.equals("")) {
			headerText.append("\n上次更新：" + refreshTime);
		}
		headerText.getLayoutParams().height = height;
		headerText.requestLayout();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Covers a gesture whose down event this method never saw.
		if (lastY == -1) {
			lastY = ev.getRawY();
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getRawY();
			pulled = false;
			break;
		case MotionEvent.ACTION_MOVE:
			float deltaY = ev.getRawY() - lastY;
			lastY = ev.getRawY();
			int height = headerText.getLayoutParams().height;
			// Pulls only while not refreshing and at the top item, and only if the header is
			// already open or the finger moves down; moving up with the header open shrinks it
			// towards 0.
			if (!pullRefreshing && getFirstVisiblePosition() == 0 && (height > 0 || deltaY > 0)) {
				// 在顶部下拉，拉出头部
				setHeaderHeight(Math.max(0, height + (int) (deltaY / 2)));
				// Keeps the list pinned at the top while the header grows.
				setSelection(0);
				pulled = true;
				// Returning true without calling super keeps the list from scrolling on this move.
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			lastY = -1;
			// Past the threshold the header snaps to refreshHeight, and onRefresh runs right here
			// on the UI thread.
			if (!pullRefreshing && headerText.getLayoutParams().height > refreshHeight) {
				pullRefreshing = true;
				setHeaderHeight(refreshHeight);
				if (mListener != null) {
					mListener.onRefresh();
				}
			} else if (!pullRefreshing) {
				setHeaderHeight(0);
			}
			if (pulled) {
				// 下拉过的手势不再当作点击条目
				pulled = false;
				// Changing the action to CANCEL before super runs makes the list drop the press
				// instead of firing an item click.
				ev.setAction(MotionEvent.ACTION_CANCEL);
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// 用户滑动停下时，最后一条（底部）可见就加载更多
		if (scrollState == SCROLL_STATE_IDLE && getCount() > getHeaderViewsCount() + getFooterViewsCount()
				&& getLastVisiblePosition() == getCount() - 1) {
			startLoadMore();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}
}
