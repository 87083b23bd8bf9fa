/*
 * Stand-in for MPAndroidChart 2.x's YAxis (com.github.mikephil.charting.components): a value axis,
 * whose range follows the data unless a fixed minimum or maximum is set.
 */
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {
	private boolean mCustomAxisMin;
	private boolean mCustomAxisMax;
	private float mAxisMinValue;
	private float mAxisMaxValue;

	public void setAxisMinValue(float min) {
		mCustomAxisMin = true;
		mAxisMinValue = min;
	}

	public void setAxisMaxValue(float max) {
		mCustomAxisMax = true;
		mAxisMaxValue = max;
	}

	public boolean isCustomAxisMin() {
		return mCustomAxisMin;
	}

	public boolean isCustomAxisMax() {
		return mCustomAxisMax;
	}

	public float getAxisMinValue() {
		return mAxisMinValue;
	}

	public float getAxisMaxValue() {
		return mAxisMaxValue;
	}
}
