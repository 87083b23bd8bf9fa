/*
 * Wraps a list in a vertical LinearLayout with a header TextView inserted at index 0. A downward
 * drag that starts while the list is at its top is intercepted. onTouchEvent then sizes the header
 * to half the drag distance, switches between the pull and release states at refreshHeight, and on
 * release past that point calls onRefresh on a new thread. finishRefreshing posts back to the UI
 * thread, stores the refresh time under the id and hides the header. The shared status field
 * decides whether a new pull may begin.
 */
package com.example.homeiot.utils;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 下拉刷新布局：包在列表外面。列表在顶部时向下拉出头部“下拉刷新”，拉过一定距离松手后在子线程里调用
 * onRefresh，调用方处理完后调用finishRefreshing收起头部。
 */
public class RefreshableView extends LinearLayout {

	private static final int STATUS_PULL_TO_REFRESH = 0;
	private static final int STATUS_RELEASE_TO_REFRESH = 1;
	private static final int STATUS_REFRESHING = 2;
	private static final int STATUS_DONE = 3;

	private TextView header;
	private PullToRefreshListener mListener;
	/**
	 * Appended to the preference key, so screens with different ids keep separate last-refresh
	 * times; it stays -1 until setOnRefreshListener is called.
	 */
	private int mId = -1;
	/**
	 * Starts as DONE. Only REFRESHING blocks new pulls, and only finishRefreshing moves out of it.
	 */
	private int status = STATUS_DONE;
	private float yDown;
	private int touchSlop;
	private int refreshHeight;

	public RefreshableView(Context context) {
		this(context, null);
	}

	public RefreshableView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// 60dp in pixels, for example 180 at density 3; because the distance is halved, the finger
		// must travel more than 360 raw pixels to reach it.
		refreshHeight = (int) (60 * context.getResources().getDisplayMetrics().density);
		header = new TextView(context);
		header.setGravity(Gravity.CENTER);
		header.setTextColor(Color.GRAY);
		header.setVisibility(View.GONE);
		// The header starts at height 0 and GONE, and setHeaderHeight changes both together.
		addView(header, 0, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
	}

	/**
	 * 注册下拉刷新监听，id用来区分不同界面的上次刷新时间
	 */
	public void setOnRefreshListener(PullToRefreshListener listener, int id) {
		mListener = listener;
		mId = id;
	}

	/**
	 * 刷新完成，收起头部。可在子线程调用。
	 */
	public void finishRefreshing() {
		// post moves the work onto the UI thread, because onRefresh runs on a worker thread and
		// usually calls this from there.
		post(new Runnable() {
			@Override
			public void run() {
				status = STATUS_DONE;
				PrefUtils.setString(getContext(), "refreshable_updated_at" + mId,
						getTime.getNowTime("MM-dd HH:mm"));
				setHeaderHeight(0);
			}
		});
	}

	/**
	 * 列表（或没有列表时的本布局）是否已到顶部，可以下拉
	 */
	private boolean canPull() {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child instanceof AbsListView) {
				AbsListView listView = (AbsListView) child;
				// An empty list counts as being at the top.
				if (listView.getChildCount() == 0) {
					return true;
				}
				// At the top only when the first item is showing and has not scrolled under the
				// top padding.
				return listView.getFirstVisiblePosition() == 0
						&& listView.getChildAt(0).getTop() >= listView.getPaddingTop();
			}
		}
		// With no AbsListView child, pulling is always allowed; only the first AbsListView child
		// is checked.
		return true;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			// Raw screen coordinates are used so that the header growing and pushing the list down
			// does not change the measured distance.
			yDown = ev.getRawY();
		} else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
			float distance = ev.getRawY() - yDown;
			// Taking over only past touchSlop leaves taps and small moves to the list; once
			// intercepted, the rest of the gesture comes to onTouchEvent.
			if (status != STATUS_REFRESHING && distance > touchSlop && canPull()) {
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			yDown = event.getRawY();
			// Reached when no child consumed the down event; returning true keeps the later events
			// coming here.
			return true;
		case MotionEvent.ACTION_MOVE:
			if (status == STATUS_REFRESHING) {
				return true;
			}
			// Half the finger travel; for example, a 300-pixel drag gives 150.
			int distance = (int) ((event.getRawY() - yDown) / 2);
			if (distance <= 0) {
				setHeaderHeight(0);
				status = STATUS_DONE;
				return true;
			}
			// Status is set before setHeaderHeight because the header text depends on it; with
			// refreshHeight 180, a distance of 150 is PULL, 200 is RELEASE, and the height is
			// capped at 360.
			status = distance > refreshHeight ? STATUS_RELEASE_TO_REFRESH : STATUS_PULL_TO_REFRESH;
			setHeaderHeight(Math.min(distance, refreshHeight * 2));
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (status == STATUS_RELEASE_TO_REFRESH) {
				status = STATUS_REFRESHING;
				// After release past the threshold, the header settles at refreshHeight for as
				// long as the refresh runs.
				setHeaderHeight(refreshHeight);
				if (mListener != null) {
					// 调用方的onRefresh会sleep，必须放在子线程
					new Thread(new Runnable() {
						@Override
						public void run() {
							mListener.onRefresh();
						}
					}).start();
				} else {
					// With no listener the refresh ends at once through the posted
					// finishRefreshing.
					finishRefreshing();
				}
			} else if (status == STATUS_PULL_TO_REFRESH) {
				status = STATUS_DONE;
				setHeaderHeight(0);
			}
			return true;
		}
		return super.onTouchEvent(event);
	}

	private void setHeaderHeight(int height) {
		if (status == STATUS_RELEASE_TO_REFRESH) {
			header.setText("释放立即刷新");
		} else if (status == STATUS_REFRESHING) {
			header.setText("正在刷新...");
		} else {
			header.setText("下拉刷新");
		}
		// The last refresh time is read from preferences on every resize, so a time saved by
		// finishRefreshing shows on the next pull.
		String updatedAt = PrefUtils.getString(getContext(), "refreshable_updated_at" + mId, "");
		if (!updatedAt.equals("")) {
			header.append("\n上次更新于" + updatedAt);
		}
		// Relies on the layout params set when the constructor added the header.
		header.getLayoutParams().height = height;
		header.setVisibility(height > 0 ? View.VISIBLE : View.GONE);
		header.requestLayout();
	}

	public interface PullToRefreshListener {
		void onRefresh();
	}
}
