/*
 * Stand-in for MPAndroidChart 2.x's Highlight (com.github.mikephil.charting.highlight): the selected
 * x index and data set.
 */
package com.github.mikephil.charting.highlight;

public class Highlight {
	private final int mXIndex;
	private final int mDataSetIndex;

	public Highlight(int xIndex, int dataSetIndex) {
		mXIndex = xIndex;
		mDataSetIndex = dataSetIndex;
	}

	public int getXIndex() {
		return mXIndex;
	}

	public int getDataSetIndex() {
		return mDataSetIndex;
	}
}
