/*
 * Stand-in for MPAndroidChart 2.x's ViewPortHandler (com.github.mikephil.charting.utils): which part
 * of the x range is in view. The zoom is a scale over all x values (1 = all in view) and the view's
 * left end is an x index; both are kept so the view stays filled.
 */
package com.github.mikephil.charting.utils;

import android.graphics.Matrix;
import android.view.View;

public class ViewPortHandler {
	private float mContentWidth;
	private int mXCount;
	private float mScaleX = 1f;
	private float mMinScaleX = 1f;
	private float mLowestVisibleX;

	/**
	 * Takes the x scale and x translation (pixels) of the given matrix as the new view, for example
	 * an identity matrix shows everything from the start.
	 */
	public Matrix refresh(Matrix newMatrix, View chart, boolean invalidate) {
		float[] values = new float[9];
		newMatrix.getValues(values);
		mScaleX = values[Matrix.MSCALE_X];
		limit();
		float slot = getSlotWidth();
		mLowestVisibleX = slot > 0 ? -values[Matrix.MTRANS_X] / slot : 0f;
		limit();
		if (invalidate && chart != null) {
			chart.invalidate();
		}
		return newMatrix;
	}

	/** 图表内容区宽度与 x 值个数（由图表设置） */
	public void setChartDimens(float contentWidth, int xCount) {
		mContentWidth = contentWidth;
		mXCount = xCount;
		limit();
	}

	public void setMinimumScaleX(float scaleX) {
		mMinScaleX = Math.max(1f, scaleX);
		limit();
	}

	/** 以 center（x 下标）为中心按倍数缩放 */
	public void zoomX(float factor, float center) {
		float before = getVisibleXCount();
		mScaleX *= factor;
		limit();
		float after = getVisibleXCount();
		mLowestVisibleX += (center - mLowestVisibleX) * (1f - after / before);
		limit();
	}

	/** 平移，单位为 x 下标 */
	public void translateX(float dx) {
		mLowestVisibleX += dx;
		limit();
	}

	public void moveToX(float x) {
		mLowestVisibleX = x;
		limit();
	}

	public float getScaleX() {
		return mScaleX;
	}

	public float getVisibleXCount() {
		return Math.max(1, mXCount) / mScaleX;
	}

	public float getLowestVisibleX() {
		return mLowestVisibleX;
	}

	/** 每个 x 值占的宽度（像素） */
	public float getSlotWidth() {
		return mContentWidth / getVisibleXCount();
	}

	private void limit() {
		float maxScale = Math.max(Math.max(1, mXCount), mMinScaleX);
		mScaleX = Math.min(Math.max(mScaleX, mMinScaleX), maxScale);
		float maxLowest = Math.max(0f, mXCount - getVisibleXCount());
		mLowestVisibleX = Math.min(Math.max(mLowestVisibleX, 0f), maxLowest);
	}
}
