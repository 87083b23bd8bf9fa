/*
 * Stand-in for MPAndroidChart 2.x's LineChart (com.github.mikephil.charting.charts): draws each data
 * set as a line (straight or smoothed) through its values scaled to the view, with point circles,
 * value texts, and highlight lines through the selected point.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class LineChart extends Chart<LineData> {

	public LineChart(Context context) {
		super(context);
	}

	public LineChart(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void drawData(Canvas canvas) {
		List<LineDataSet> sets = mData.getDataSets();
		float limit = animatedXLimit();
		for (int s = 0; s < sets.size(); s++) {
			LineDataSet set = sets.get(s);
			List<Entry> entries = new ArrayList<Entry>(set.getYVals());
			Collections.sort(entries, new Comparator<Entry>() {
				@Override
				public int compare(Entry a, Entry b) {
					return a.getXIndex() - b.getXIndex();
				}
			});

			Path path = new Path();
			float prevX = 0;
			float prevY = 0;
			boolean started = false;
			for (Entry e : entries) {
				if (e.getXIndex() >= limit) {
					break;
				}
				float x = xToPixel(e.getXIndex());
				float y = yToPixel(e.getVal());
				if (!started) {
					path.moveTo(x, y);
					started = true;
				} else if (set.isDrawCubicEnabled()) {
					// Both control points sit halfway across, at each end's own height, so any
					// cubic intensity setting has no effect, unlike MPAndroidChart, which shapes
					// the curve from neighbouring points and the set's cubic intensity.
					float midX = (prevX + x) / 2;
					path.cubicTo(midX, prevY, midX, y, x, y);
				} else {
					path.lineTo(x, y);
				}
				prevX = x;
				prevY = y;
			}
			mPaint.setStyle(Paint.Style.STROKE);
			mPaint.setStrokeWidth(dp(set.getLineWidth()));
			mPaint.setColor(set.getColor());
			mPaint.setPathEffect(null);
			canvas.drawPath(path, mPaint);

			float radius = dp(set.getCircleSize());
			for (Entry e : entries) {
				if (e.getXIndex() >= limit) {
					break;
				}
				if (!isXVisible(e.getXIndex())) {
					continue;
				}
				float x = xToPixel(e.getXIndex());
				float y = yToPixel(e.getVal());
				mPaint.setStyle(Paint.Style.FILL);
				mPaint.setColor(set.getCircleColor());
				canvas.drawCircle(x, y, radius, mPaint);
				if (set.isDrawCircleHoleEnabled()) {
					mPaint.setColor(Color.WHITE);
					canvas.drawCircle(x, y, radius / 2, mPaint);
				}
				drawValue(canvas, set, s, e, x, y - radius);
			}

			if (mHighlight != null && mHighlight.getDataSetIndex() == s) {
				Entry e = set.getEntryForXIndex(mHighlight.getXIndex());
				if (e != null) {
					float x = xToPixel(e.getXIndex());
					float y = yToPixel(e.getVal());
					mPaint.setStyle(Paint.Style.STROKE);
					mPaint.setStrokeWidth(dp(1));
					mPaint.setColor(set.getHighLightColor());
					canvas.drawLine(x, mContent.top, x, mContent.bottom, mPaint);
					if (set.isHorizontalHighlightIndicatorEnabled()) {
						canvas.drawLine(mContent.left, y, mContent.right, y, mPaint);
					}
				}
			}
		}
	}
}
