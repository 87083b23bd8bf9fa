/*
 * Stand-in for MPAndroidChart 2.x's LineDataSet (com.github.mikephil.charting.data): a line series
 * with its line width, curve, point circle and highlight settings.
 */
package com.github.mikephil.charting.data;

import android.graphics.Color;

import java.util.List;

public class LineDataSet extends DataSet<Entry> {
	/** 线宽，单位 dp */
	private float mLineWidth = 1f;
	private boolean mDrawCubic;
	private boolean mDrawHorizontalHighlightIndicator = true;
	private boolean mDrawCircleHole = true;
	/** 数据点圆半径，单位 dp */
	private float mCircleSize = 4f;
	private int mCircleColor = Color.rgb(140, 234, 255);

	public LineDataSet(List<Entry> yVals, String label) {
		super(yVals, label);
	}

	/**
	 * The width is stored as given, unlike MPAndroidChart, which clamps it to 0.2 to 10 dp and
	 * keeps it in pixels.
	 */
	public void setLineWidth(float width) {
		mLineWidth = width;
	}

	public float getLineWidth() {
		return mLineWidth;
	}

	public void setDrawCubic(boolean enabled) {
		mDrawCubic = enabled;
	}

	public boolean isDrawCubicEnabled() {
		return mDrawCubic;
	}

	public void setDrawHorizontalHighlightIndicator(boolean enabled) {
		mDrawHorizontalHighlightIndicator = enabled;
	}

	public boolean isHorizontalHighlightIndicatorEnabled() {
		return mDrawHorizontalHighlightIndicator;
	}

	public void setDrawCircleHole(boolean enabled) {
		mDrawCircleHole = enabled;
	}

	public boolean isDrawCircleHoleEnabled() {
		return mDrawCircleHole;
	}

	public void setCircleSize(float size) {
		mCircleSize = size;
	}

	public float getCircleSize() {
		return mCircleSize;
	}

	public void setCircleColor(int color) {
		mCircleColor = color;
	}

	public int getCircleColor() {
		return mCircleColor;
	}
}
