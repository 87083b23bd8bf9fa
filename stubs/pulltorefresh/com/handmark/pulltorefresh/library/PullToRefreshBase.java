/*
 * Stand-in for Android-PullToRefresh's PullToRefreshBase (com.handmark.pulltorefresh.library): a
 * vertical layout holding a header and the refreshable view. Pulling down while the view is at its
 * top shows the header; releasing past the header's height starts a refresh, which calls the
 * OnRefreshListener and lasts until onRefreshComplete(). Children declared in a layout go into the
 * refreshable view.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	/** 下拉刷新的回调 */
	public interface OnRefreshListener<V extends View> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	/** 下拉距离与手指移动距离之比 */
	private static final float FRICTION = 2.0f;

	private final T mRefreshableView;
	private final TextView mHeader;
	private final int mHeaderHeight;
	private final int mTouchSlop;
	private OnRefreshListener<T> mOnRefreshListener;
	private boolean mRefreshing;
	private boolean mBeingDragged;
	private float mInitialY;

	public PullToRefreshBase(Context context) {
		this(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mHeaderHeight = (int) (48 * context.getResources().getDisplayMetrics().density);

		mHeader = new TextView(context);
		mHeader.setGravity(Gravity.CENTER);
		mHeader.setText("下拉刷新");
		super.addView(mHeader, -1, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0));

		mRefreshableView = createRefreshableView(context, attrs);
		super.addView(mRefreshableView, -1,
				new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
	}

	/** 创建可刷新的内容视图 */
	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** 内容视图是否已在顶部，可以开始下拉 */
	protected abstract boolean isReadyForPullStart();

	public final T getRefreshableView() {
		return mRefreshableView;
	}

	public final void setOnRefreshListener(OnRefreshListener<T> listener) {
		mOnRefreshListener = listener;
	}

	/** 刷新结束，收起头部 */
	public final void onRefreshComplete() {
		mRefreshing = false;
		mHeader.setText("下拉刷新");
		setHeaderHeight(0);
	}

	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		// Layout children belong inside the refreshable view, as in the library.
		if (mRefreshableView instanceof ViewGroup) {
			((ViewGroup) mRefreshableView).addView(child, index, params);
		} else {
			// For a refreshable view that is not a ViewGroup, the child is added beside it, where
			// the library throws UnsupportedOperationException instead.
			super.addView(child, index, params);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (mRefreshing) {
			return false;
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mInitialY = event.getY();
			mBeingDragged = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (!mBeingDragged && isReadyForPullStart() && event.getY() - mInitialY > mTouchSlop) {
				mBeingDragged = true;
			}
			break;
		default:
			mBeingDragged = false;
			break;
		}
		return mBeingDragged;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mRefreshing) {
			return false;
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mInitialY = event.getY();
			return isReadyForPullStart();
		case MotionEvent.ACTION_MOVE:
			if (mBeingDragged || isReadyForPullStart()) {
				mBeingDragged = true;
				int pull = (int) Math.max(0, (event.getY() - mInitialY) / FRICTION);
				mHeader.setText(pull >= mHeaderHeight ? "松开刷新" : "下拉刷新");
				setHeaderHeight(pull);
				return true;
			}
			return false;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mBeingDragged) {
				mBeingDragged = false;
				int pull = (int) Math.max(0, (event.getY() - mInitialY) / FRICTION);
				if (pull >= mHeaderHeight && event.getActionMasked() == MotionEvent.ACTION_UP) {
					startRefreshing();
				} else {
					setHeaderHeight(0);
				}
				return true;
			}
			return false;
		default:
			return false;
		}
	}

	private void startRefreshing() {
		mRefreshing = true;
		mHeader.setText("正在刷新...");
		setHeaderHeight(mHeaderHeight);
		if (mOnRefreshListener != null) {
			mOnRefreshListener.onRefresh(this);
		}
	}

	/**
	 * The header shows or hides at once through its height, unlike the library, which
	 * smooth-scrolls it into and out of view.
	 */
	private void setHeaderHeight(int height) {
		ViewGroup.LayoutParams lp = mHeader.getLayoutParams();
		lp.height = height;
		mHeader.setLayoutParams(lp);
	}
}
