/*
 * Stand-in for MPAndroidChart 2.x's ChartData (com.github.mikephil.charting.data): the x labels and
 * the data sets of a chart.
 */
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.List;

/**
 * getYMin and getYMax below recompute from the current entries on every call, unlike
 * MPAndroidChart, which caches the y range once the data is built.
 */
public abstract class ChartData<T extends DataSet<? extends Entry>> {
	private final List<String> mXVals;
	private final List<T> mDataSets = new ArrayList<T>();

	public ChartData(List<String> xVals, T dataSet) {
		mXVals = xVals == null ? new ArrayList<String>() : xVals;
		if (dataSet != null) {
			mDataSets.add(dataSet);
		}
	}

	public List<String> getXVals() {
		return mXVals;
	}

	public int getXValCount() {
		return mXVals.size();
	}

	public List<T> getDataSets() {
		return mDataSets;
	}

	public float getYMin() {
		float min = Float.MAX_VALUE;
		for (T set : mDataSets) {
			if (!set.getYVals().isEmpty()) {
				min = Math.min(min, set.getYMin());
			}
		}
		return min == Float.MAX_VALUE ? 0f : min;
	}

	public float getYMax() {
		float max = -Float.MAX_VALUE;
		for (T set : mDataSets) {
			if (!set.getYVals().isEmpty()) {
				max = Math.max(max, set.getYMax());
			}
		}
		return max == -Float.MAX_VALUE ? 0f : max;
	}
}
