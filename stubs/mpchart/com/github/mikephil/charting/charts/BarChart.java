/*
 * Stand-in for MPAndroidChart 2.x's BarChart (com.github.mikephil.charting.charts): draws each data
 * set's values as bars scaled to the view, with value texts above them, an optional shadow, and the
 * selected bar in its highlight colour.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;

import java.util.List;

public class BarChart extends Chart<BarData> {
	/** 一格里柱子之间留空的比例 */
	private static final float BAR_SPACE = 0.15f;

	private boolean mDrawBarShadow;

	public BarChart(Context context) {
		super(context);
	}

	public BarChart(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setDrawBarShadow(boolean enabled) {
		mDrawBarShadow = enabled;
		invalidate();
	}

	@Override
	protected void drawData(Canvas canvas) {
		List<BarDataSet> sets = mData.getDataSets();
		float slot = mViewPortHandler.getSlotWidth();
		float groupWidth = slot * (1f - BAR_SPACE);
		float barWidth = groupWidth / Math.max(1, sets.size());
		float base = baselinePixel();
		float limit = animatedXLimit();

		for (int s = 0; s < sets.size(); s++) {
			BarDataSet set = sets.get(s);
			for (BarEntry e : set.getYVals()) {
				int xIndex = e.getXIndex();
				if (xIndex >= limit || !isXVisible(xIndex)) {
					continue;
				}
				float left = xToPixel(xIndex) - groupWidth / 2 + barWidth * s;
				float right = left + barWidth;
				if (mDrawBarShadow) {
					mPaint.setStyle(Paint.Style.FILL);
					mPaint.setColor(Color.rgb(215, 215, 215));
					canvas.drawRect(left, mContent.top, right, mContent.bottom, mPaint);
				}
				float top = yToPixel(e.getVal());
				boolean selected = mHighlight != null && mHighlight.getXIndex() == xIndex
						&& mHighlight.getDataSetIndex() == s;
				mPaint.setStyle(Paint.Style.FILL);
				mPaint.setColor(selected ? set.getHighLightColor() : set.getColor());
				// The selected bar is filled fully in its highlight colour in place of its own
				// colour, unlike MPAndroidChart, which lays the highlight colour over the bar at
				// partial opacity.
				canvas.drawRect(left, Math.min(top, base), right, Math.max(top, base), mPaint);
				drawValue(canvas, set, s, e, (left + right) / 2, Math.min(top, base));
			}
		}
	}
}
