/*
 * Stand-in for MPAndroidChart 2.x's chart base (com.github.mikephil.charting.charts): a plain View
 * that lays out the content area, draws the y axes, x labels, legend, description and the "no data"
 * text, and handles touch (drag and pinch along x, tap to select a value). BarChart and LineChart
 * draw the data in it. Only x can be zoomed in this stand-in. The content area is laid out on a
 * size change, on setData and before a tap too, so a tap selects a value before the first draw.
 */
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewConfiguration;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.text.DecimalFormat;
import java.util.List;

public abstract class Chart<T extends ChartData<? extends DataSet<? extends Entry>>> extends View {
	/** y 轴标签个数 */
	private static final int Y_LABEL_COUNT = 6;

	protected T mData;
	private String mDescription = "";
	private String mNoDataTextDescription;
	private OnChartValueSelectedListener mSelectionListener;
	private boolean mDrawBorders;
	private boolean mDrawGridBackground;
	private int mGridBackgroundColor = Color.rgb(240, 240, 240);
	private boolean mTouchEnabled = true;
	private boolean mDragEnabled = true;
	private boolean mScaleXEnabled = true;
	private boolean mScaleYEnabled = true;
	private boolean mPinchZoom;

	private final XAxis mXAxis = new XAxis();
	private final YAxis mAxisLeft = new YAxis();
	private final YAxis mAxisRight = new YAxis();
	private final Legend mLegend = new Legend();
	protected final ViewPortHandler mViewPortHandler = new ViewPortHandler();

	/** 动画进度：x 方向画出的比例、y 方向的高度比例 */
	protected float mPhaseX = 1f;
	protected float mPhaseY = 1f;
	protected Highlight mHighlight;

	protected final RectF mContent = new RectF();
	protected final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final DecimalFormat mAxisFormat = new DecimalFormat("###,###,##0.##");
	private final float mDensity;
	private final int mTouchSlop;
	private final ScaleGestureDetector mScaleDetector;
	private float mYMin;
	private float mYMax = 1f;
	private float mDownX;
	private float mLastX;
	private boolean mDragging;
	private boolean mScaling;

	public Chart(Context context) {
		this(context, null);
	}

	public Chart(Context context, AttributeSet attrs) {
		super(context, attrs);
		mDensity = context.getResources().getDisplayMetrics().density;
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mScaleDetector = new ScaleGestureDetector(context,
				new ScaleGestureDetector.SimpleOnScaleGestureListener() {
					@Override
					public boolean onScale(ScaleGestureDetector detector) {
						float slot = mViewPortHandler.getSlotWidth();
						float center = mViewPortHandler.getLowestVisibleX()
								+ (slot > 0 ? (detector.getFocusX() - mContent.left) / slot : 0f);
						mViewPortHandler.zoomX(detector.getScaleFactor(), center);
						mScaling = true;
						invalidate();
						return true;
					}
				});
	}

	/** 画数据（坐标已算好，可用 xToPixel / yToPixel） */
	protected abstract void drawData(Canvas canvas);

	public void setData(T data) {
		mData = data;
		mHighlight = null;
		prepareContent();
		invalidate();
	}

	public T getData() {
		return mData;
	}

	/** 内容区（画数据的矩形，像素，相对本 View） */
	public RectF getContentRect() {
		return new RectF(mContent);
	}

	public void setDescription(String description) {
		mDescription = description == null ? "" : description;
		invalidate();
	}

	public void setNoDataTextDescription(String text) {
		mNoDataTextDescription = text;
		invalidate();
	}

	public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
		mSelectionListener = listener;
	}

	public void setDrawBorders(boolean enabled) {
		mDrawBorders = enabled;
		invalidate();
	}

	public void setDrawGridBackground(boolean enabled) {
		mDrawGridBackground = enabled;
		invalidate();
	}

	public void setGridBackgroundColor(int color) {
		mGridBackgroundColor = color;
		invalidate();
	}

	public void setTouchEnabled(boolean enabled) {
		mTouchEnabled = enabled;
	}

	public void setDragEnabled(boolean enabled) {
		mDragEnabled = enabled;
	}

	public void setScaleEnabled(boolean enabled) {
		mScaleXEnabled = enabled;
		mScaleYEnabled = enabled;
	}

	public void setScaleXEnabled(boolean enabled) {
		mScaleXEnabled = enabled;
	}

	/** y 方向缩放：本替代版只缩放 x，保存设置而已 */
	public void setScaleYEnabled(boolean enabled) {
		mScaleYEnabled = enabled;
	}

	/** 双指同时缩放 x、y：本替代版只缩放 x，保存设置而已 */
	public void setPinchZoom(boolean enabled) {
		mPinchZoom = enabled;
	}

	/** 最小缩放倍数（y 不缩放，scaleY 不用） */
	public void setScaleMinima(float scaleX, float scaleY) {
		mViewPortHandler.setMinimumScaleX(scaleX);
		invalidate();
	}

	/** 一屏最多显示的 x 值个数；须在 setData 之后调用 */
	public void setVisibleXRangeMaximum(float maxXRange) {
		int count = mData == null ? 0 : mData.getXValCount();
		if (maxXRange > 0) {
			mViewPortHandler.setMinimumScaleX(count / maxXRange);
		}
		invalidate();
	}

	/** 把视图左端移到 x 下标处 */
	public void moveViewToX(float xIndex) {
		mViewPortHandler.moveToX(xIndex);
		invalidate();
	}

	/** 按倍数缩放 x（以 x 下标 x 为中心），scaleY 与 y 不用 */
	public void zoom(float scaleX, float scaleY, float x, float y) {
		// The x argument is read as an x index here, unlike MPAndroidChart, where x and y are the
		// zoom centre's pixel coordinates.
		mViewPortHandler.zoomX(scaleX, x);
		invalidate();
	}

	public ViewPortHandler getViewPortHandler() {
		return mViewPortHandler;
	}

	public XAxis getXAxis() {
		return mXAxis;
	}

	public YAxis getAxisLeft() {
		return mAxisLeft;
	}

	public YAxis getAxisRight() {
		return mAxisRight;
	}

	public Legend getLegend() {
		return mLegend;
	}

	public void animateX(int durationMillis) {
		animateXY(durationMillis, 0);
	}

	public void animateXY(int durationMillisX, int durationMillisY) {
		if (durationMillisX > 0) {
			ValueAnimator animX = ValueAnimator.ofFloat(0f, 1f);
			animX.setDuration(durationMillisX);
			animX.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					mPhaseX = (Float) animation.getAnimatedValue();
					invalidate();
				}
			});
			mPhaseX = 0f;
			animX.start();
		}
		if (durationMillisY > 0) {
			ValueAnimator animY = ValueAnimator.ofFloat(0f, 1f);
			animY.setDuration(durationMillisY);
			animY.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					mPhaseY = (Float) animation.getAnimatedValue();
					invalidate();
				}
			});
			mPhaseY = 0f;
			animY.start();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int defaultHeight = (int) dp(250);
		int height = heightMeasureSpec;
		if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
			height = MeasureSpec.makeMeasureSpec(resolveSize(defaultHeight, heightMeasureSpec),
					MeasureSpec.EXACTLY);
		}
		super.onMeasure(widthMeasureSpec, height);
	}

	protected float dp(float value) {
		return value * mDensity;
	}

	/** x 下标所在格子的中心横坐标 */
	protected float xToPixel(float xIndex) {
		return mContent.left + (xIndex - mViewPortHandler.getLowestVisibleX() + 0.5f)
				* mViewPortHandler.getSlotWidth();
	}

	/** 数值的纵坐标，按 y 动画进度从底部长出 */
	protected float yToPixel(float value) {
		float base = Math.max(mYMin, Math.min(0f, mYMax));
		float v = base + (value - base) * mPhaseY;
		return mContent.bottom - (v - mYMin) / (mYMax - mYMin) * mContent.height();
	}

	/** 柱子或点从哪条水平线长出：0，或数据不跨 0 时最近的边 */
	protected float baselinePixel() {
		return yToPixel(Math.max(mYMin, Math.min(0f, mYMax)));
	}

	/** 动画进行到的 x 下标（不含） */
	protected float animatedXLimit() {
		return mData.getXValCount() * mPhaseX;
	}

	protected boolean isXVisible(int xIndex) {
		float lowest = mViewPortHandler.getLowestVisibleX();
		return xIndex + 1 >= lowest && xIndex - 1 <= lowest + mViewPortHandler.getVisibleXCount();
	}

	/** 在 (x, y) 上方画该数据的数值文字 */
	protected void drawValue(Canvas canvas, DataSet<? extends Entry> set, int dataSetIndex,
			Entry e, float x, float y) {
		if (set.getValueTextSize() <= 0) {
			return;
		}
		String text = set.getValueFormatter().getFormattedValue(e.getVal(), e, dataSetIndex,
				mViewPortHandler);
		mPaint.setStyle(Paint.Style.FILL);
		// Value text is always dark grey, unlike MPAndroidChart, which draws it in each data set's
		// own value text colour.
		mPaint.setColor(Color.DKGRAY);
		mPaint.setTextSize(dp(set.getValueTextSize()));
		mPaint.setTextAlign(Paint.Align.CENTER);
		canvas.drawText(text, x, y - dp(4), mPaint);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mData == null || mData.getXValCount() == 0) {
			drawNoData(canvas);
			return;
		}
		prepareContent();

		if (mDrawGridBackground) {
			mPaint.setStyle(Paint.Style.FILL);
			mPaint.setColor(mGridBackgroundColor);
			canvas.drawRect(mContent, mPaint);
		}
		drawYAxis(canvas, mAxisLeft, true);
		drawYAxis(canvas, mAxisRight, false);
		drawXAxis(canvas);

		canvas.save();
		canvas.clipRect(mContent);
		drawData(canvas);
		canvas.restore();

		if (mDrawBorders) {
			mPaint.setStyle(Paint.Style.STROKE);
			mPaint.setStrokeWidth(dp(1));
			mPaint.setColor(Color.BLACK);
			mPaint.setPathEffect(null);
			canvas.drawRect(mContent, mPaint);
		}
		drawLegend(canvas);
		drawDescription(canvas);
	}

	private void drawNoData(Canvas canvas) {
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setColor(Color.rgb(247, 189, 51));
		mPaint.setTextSize(dp(12));
		mPaint.setTextAlign(Paint.Align.CENTER);
		float x = getWidth() / 2f;
		float y = getHeight() / 2f;
		canvas.drawText("暂无图表数据", x, y, mPaint);
		if (mNoDataTextDescription != null && mNoDataTextDescription.length() > 0) {
			canvas.drawText(mNoDataTextDescription, x, y + dp(18), mPaint);
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		prepareContent();
	}

	/** 按当前大小与数据算 y 范围、内容区和每个 x 值的宽度 */
	private void prepareContent() {
		if (mData != null) {
			computeYRange();
		}
		if (getWidth() > 0 && getHeight() > 0) {
			computeContent();
		}
		mViewPortHandler.setChartDimens(mContent.width(), mData == null ? 0 : mData.getXValCount());
	}

	private void computeYRange() {
		float min = mData.getYMin();
		float max = mData.getYMax();
		// Only the left axis's custom limits are read, so both axes show one shared range, unlike
		// MPAndroidChart, where each y axis computes its own range.
		boolean customMin = mAxisLeft.isCustomAxisMin();
		boolean customMax = mAxisLeft.isCustomAxisMax();
		if (!customMin && min > 0) {
			min = 0;
		}
		if (!customMax && max < 0) {
			max = 0;
		}
		if (customMin) {
			min = mAxisLeft.getAxisMinValue();
		}
		if (customMax) {
			max = mAxisLeft.getAxisMaxValue();
		}
		if (!customMax) {
			// 顶部留出 10% 放数值文字
			max += (max - min) * 0.1f;
		}
		if (max <= min) {
			max = min + 1f;
		}
		mYMin = min;
		mYMax = max;
	}

	private boolean showsLabels(AxisBase axis) {
		return axis.isEnabled() && axis.isDrawLabelsEnabled();
	}

	private float yLabelWidth(YAxis axis) {
		if (!showsLabels(axis)) {
			return dp(8);
		}
		mPaint.setTextSize(dp(axis.getTextSize()));
		float width = Math.max(mPaint.measureText(mAxisFormat.format(mYMin)),
				mPaint.measureText(mAxisFormat.format(mYMax)));
		return width + dp(8);
	}

	private float xLabelHeight() {
		if (!showsLabels(mXAxis)) {
			return 0;
		}
		mPaint.setTextSize(dp(mXAxis.getTextSize()));
		return mPaint.getFontSpacing() + dp(4);
	}

	private float legendHeight() {
		mPaint.setTextSize(dp(10));
		return Math.max(dp(mLegend.getFormSize()), mPaint.getFontSpacing()) + dp(6);
	}

	private void computeContent() {
		float top = dp(12);
		float bottom = getHeight() - legendHeight() - dp(2);
		if (mXAxis.getPosition() == XAxis.XAxisPosition.TOP) {
			top += xLabelHeight();
		} else {
			bottom -= xLabelHeight();
		}
		mContent.set(getPaddingLeft() + yLabelWidth(mAxisLeft), top + getPaddingTop(),
				getWidth() - getPaddingRight() - yLabelWidth(mAxisRight),
				bottom - getPaddingBottom());
		if (mContent.bottom <= mContent.top) {
			mContent.bottom = mContent.top + 1;
		}
		if (mContent.right <= mContent.left) {
			mContent.right = mContent.left + 1;
		}
	}

	private void applyGridStyle(AxisBase axis) {
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(dp(0.5f));
		mPaint.setColor(Color.LTGRAY);
		float[] dash = axis.getGridDash();
		mPaint.setPathEffect(dash == null ? null
				: new DashPathEffect(new float[] { dp(dash[0]), dp(dash[1]) }, dp(dash[2])));
	}

	private void drawYAxis(Canvas canvas, YAxis axis, boolean left) {
		if (!axis.isEnabled()) {
			return;
		}
		float x = left ? mContent.left : mContent.right;
		for (int i = 0; i < Y_LABEL_COUNT; i++) {
			// Labels sit at five even steps from the range's bottom to its top, with values not
			// rounded to tidy numbers, unlike MPAndroidChart, which rounds the label interval. For
			// example, a range of 0 to 11 gives 0, 2.2, 4.4 and so on.
			float value = mYMin + (mYMax - mYMin) * i / (Y_LABEL_COUNT - 1);
			float y = mContent.bottom - mContent.height() * i / (Y_LABEL_COUNT - 1);
			// Grid lines come only from the left axis, so the right axis's grid setting has no
			// effect, unlike MPAndroidChart, which draws either axis's grid lines when that axis
			// enables them.
			if (left && axis.isDrawGridLinesEnabled()) {
				applyGridStyle(axis);
				canvas.drawLine(mContent.left, y, mContent.right, y, mPaint);
				mPaint.setPathEffect(null);
			}
			if (axis.isDrawLabelsEnabled()) {
				mPaint.setStyle(Paint.Style.FILL);
				mPaint.setColor(Color.BLACK);
				mPaint.setTextSize(dp(axis.getTextSize()));
				mPaint.setTextAlign(left ? Paint.Align.RIGHT : Paint.Align.LEFT);
				float tx = left ? x - dp(4) : x + dp(4);
				canvas.drawText(mAxisFormat.format(value), tx, y + mPaint.getTextSize() / 3, mPaint);
			}
		}
		if (axis.isDrawAxisLineEnabled()) {
			mPaint.setStyle(Paint.Style.STROKE);
			mPaint.setStrokeWidth(dp(1));
			mPaint.setColor(Color.GRAY);
			canvas.drawLine(x, mContent.top, x, mContent.bottom, mPaint);
		}
	}

	private void drawXAxis(Canvas canvas) {
		if (!mXAxis.isEnabled()) {
			return;
		}
		boolean bottom = mXAxis.getPosition() == XAxis.XAxisPosition.BOTTOM;
		float lineY = bottom ? mContent.bottom : mContent.top;
		List<String> xVals = mData.getXVals();
		float slot = mViewPortHandler.getSlotWidth();

		mPaint.setTextSize(dp(mXAxis.getTextSize()));
		int step = mXAxis.getLabelsToSkip() + 1;
		if (mXAxis.getLabelsToSkip() < 0) {
			float widest = 0;
			for (String label : xVals) {
				widest = Math.max(widest, mPaint.measureText(label == null ? "" : label));
			}
			step = Math.max(1, (int) Math.ceil((widest + dp(4)) / slot));
		}
		int first = Math.max(0, (int) Math.floor(mViewPortHandler.getLowestVisibleX()));
		int last = Math.min(xVals.size() - 1, (int) Math.ceil(mViewPortHandler.getLowestVisibleX()
				+ mViewPortHandler.getVisibleXCount()));
		for (int i = first - first % step; i <= last; i += step) {
			if (i < 0) {
				continue;
			}
			float x = xToPixel(i);
			if (mXAxis.isDrawGridLinesEnabled()) {
				applyGridStyle(mXAxis);
				canvas.drawLine(x, mContent.top, x, mContent.bottom, mPaint);
				mPaint.setPathEffect(null);
			}
			if (mXAxis.isDrawLabelsEnabled()) {
				String label = xVals.get(i) == null ? "" : xVals.get(i);
				mPaint.setStyle(Paint.Style.FILL);
				mPaint.setColor(Color.BLACK);
				mPaint.setTextSize(dp(mXAxis.getTextSize()));
				mPaint.setTextAlign(Paint.Align.CENTER);
				float half = mPaint.measureText(label) / 2;
				if (mXAxis.isAvoidFirstLastClippingEnabled()) {
					x = Math.max(half, Math.min(getWidth() - half, x));
				}
				if (x + half < mContent.left - dp(2) || x - half > mContent.right + dp(2)) {
					continue;
				}
				float y = bottom ? lineY + mPaint.getFontSpacing() : lineY - dp(4);
				canvas.drawText(label, x, y, mPaint);
			}
		}
		if (mXAxis.isDrawAxisLineEnabled()) {
			mPaint.setStyle(Paint.Style.STROKE);
			mPaint.setStrokeWidth(dp(1));
			mPaint.setColor(Color.GRAY);
			canvas.drawLine(mContent.left, lineY, mContent.right, lineY, mPaint);
		}
	}

	private void drawLegend(Canvas canvas) {
		float form = dp(mLegend.getFormSize());
		float x = mContent.left;
		float centerY = getHeight() - getPaddingBottom() - legendHeight() / 2;
		mPaint.setTextSize(dp(10));
		// The legend always runs left to right along the bottom, one entry per data set, with no
		// check of an enabled flag or a position, unlike MPAndroidChart, which skips a disabled
		// legend and honours its position.
		for (DataSet<? extends Entry> set : mData.getDataSets()) {
			mPaint.setStyle(Paint.Style.FILL);
			mPaint.setColor(set.getColor());
			if (mLegend.getForm() == Legend.LegendForm.CIRCLE) {
				canvas.drawCircle(x + form / 2, centerY, form / 2, mPaint);
			} else {
				canvas.drawRect(x, centerY - form / 2, x + form, centerY + form / 2, mPaint);
			}
			x += form + dp(4);
			String label = set.getLabel() == null ? "" : set.getLabel();
			mPaint.setColor(mLegend.getTextColor());
			mPaint.setTextAlign(Paint.Align.LEFT);
			canvas.drawText(label, x, centerY + mPaint.getTextSize() / 3, mPaint);
			x += mPaint.measureText(label) + dp(12);
		}
	}

	private void drawDescription(Canvas canvas) {
		if (mDescription.length() == 0) {
			return;
		}
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setColor(Color.BLACK);
		mPaint.setTextSize(dp(9));
		mPaint.setTextAlign(Paint.Align.RIGHT);
		canvas.drawText(mDescription, mContent.right - dp(4), mContent.bottom - dp(4), mPaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!mTouchEnabled || mData == null || mData.getXValCount() == 0) {
			return false;
		}
		if (mScaleXEnabled) {
			mScaleDetector.onTouchEvent(event);
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = event.getX();
			mLastX = mDownX;
			mDragging = false;
			mScaling = false;
			if (getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			return true;
		case MotionEvent.ACTION_MOVE:
			if (mScaling || event.getPointerCount() > 1) {
				mLastX = event.getX();
				return true;
			}
			if (mDragEnabled && (mDragging || Math.abs(event.getX() - mDownX) > mTouchSlop)) {
				mDragging = true;
				float slot = mViewPortHandler.getSlotWidth();
				if (slot > 0) {
					mViewPortHandler.translateX(-(event.getX() - mLastX) / slot);
				}
				invalidate();
			}
			mLastX = event.getX();
			return true;
		case MotionEvent.ACTION_UP:
			// A release with no drag or pinch only selects or clears. Two quick taps therefore
			// select and then clear, unlike MPAndroidChart, which zooms in on a double tap by
			// default.
			if (!mDragging && !mScaling) {
				selectAt(event.getX());
			}
			if (getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(false);
			}
			return true;
		case MotionEvent.ACTION_CANCEL:
			if (getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(false);
			}
			return true;
		default:
			return true;
		}
	}

	/** 点击选中该位置的数据；再点同一个或点空处取消选中 */
	private void selectAt(float x) {
		prepareContent();
		float slot = mViewPortHandler.getSlotWidth();
		int xIndex = slot > 0 && mContent.contains(x, mContent.centerY())
				? (int) Math.floor(mViewPortHandler.getLowestVisibleX() + (x - mContent.left) / slot)
				: -1;
		// The first data set with an entry at the tapped x index wins, and touch y is ignored,
		// unlike MPAndroidChart, which picks the set whose value lies nearest the touch.
		List<? extends DataSet<? extends Entry>> sets = mData.getDataSets();
		for (int i = 0; i < sets.size(); i++) {
			Entry e = sets.get(i).getEntryForXIndex(xIndex);
			if (e != null) {
				if (mHighlight != null && mHighlight.getXIndex() == xIndex
						&& mHighlight.getDataSetIndex() == i) {
					break;
				}
				mHighlight = new Highlight(xIndex, i);
				invalidate();
				if (mSelectionListener != null) {
					mSelectionListener.onValueSelected(e, i, mHighlight);
				}
				return;
			}
		}
		mHighlight = null;
		invalidate();
		if (mSelectionListener != null) {
			mSelectionListener.onNothingSelected();
		}
	}
}
