/*
 * Stand-in for MPAndroidChart 2.x's BarDataSet (com.github.mikephil.charting.data): a bar series.
 */
package com.github.mikephil.charting.data;

import java.util.List;

public class BarDataSet extends DataSet<BarEntry> {

	public BarDataSet(List<BarEntry> yVals, String label) {
		super(yVals, label);
	}
}
