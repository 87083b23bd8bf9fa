/*
 * Stand-in for MPAndroidChart 2.x's AxisBase (com.github.mikephil.charting.components): what an axis
 * draws (axis line, grid lines, labels), its label text size and dashed grid.
 */
package com.github.mikephil.charting.components;

public abstract class AxisBase {
	private boolean mEnabled = true;
	private boolean mDrawAxisLine = true;
	private boolean mDrawGridLines = true;
	private boolean mDrawLabels = true;
	/** 标签文字大小，单位 dp */
	private float mTextSize = 10f;
	/** 虚线网格 {线长, 间隔, 相位}（dp），null 为实线 */
	private float[] mGridDash;

	public void setEnabled(boolean enabled) {
		mEnabled = enabled;
	}

	public boolean isEnabled() {
		return mEnabled;
	}

	public void setDrawAxisLine(boolean enabled) {
		mDrawAxisLine = enabled;
	}

	public boolean isDrawAxisLineEnabled() {
		return mDrawAxisLine;
	}

	public void setDrawGridLines(boolean enabled) {
		mDrawGridLines = enabled;
	}

	public boolean isDrawGridLinesEnabled() {
		return mDrawGridLines;
	}

	public void setDrawLabels(boolean enabled) {
		mDrawLabels = enabled;
	}

	public boolean isDrawLabelsEnabled() {
		return mDrawLabels;
	}

	public void setTextSize(float size) {
		mTextSize = size;
	}

	public float getTextSize() {
		return mTextSize;
	}

	public void enableGridDashedLine(float lineLength, float spaceLength, float phase) {
		mGridDash = new float[] { lineLength, spaceLength, phase };
	}

	public float[] getGridDash() {
		return mGridDash;
	}
}
