/*
 * Stand-in for MPAndroidChart 2.x's XAxis (com.github.mikephil.charting.components): where the x
 * labels go, how many to skip, and whether the first and last are kept inside the chart.
 */
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {

	public enum XAxisPosition {
		TOP, BOTTOM
	}

	private XAxisPosition mPosition = XAxisPosition.TOP;
	private boolean mAvoidFirstLastClipping;
	/** 相邻两个标签之间跳过的个数，-1 为自动 */
	private int mLabelsToSkip = -1;

	public void setPosition(XAxisPosition position) {
		mPosition = position;
	}

	public XAxisPosition getPosition() {
		return mPosition;
	}

	public void setAvoidFirstLastClipping(boolean enabled) {
		mAvoidFirstLastClipping = enabled;
	}

	public boolean isAvoidFirstLastClippingEnabled() {
		return mAvoidFirstLastClipping;
	}

	public void setLabelsToSkip(int count) {
		mLabelsToSkip = count < 0 ? 0 : count;
	}

	public int getLabelsToSkip() {
		return mLabelsToSkip;
	}
}
