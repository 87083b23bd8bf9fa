/*
 * Stand-in for MPAndroidChart 2.x's LineData (com.github.mikephil.charting.data).
 */
package com.github.mikephil.charting.data;

import java.util.List;

public class LineData extends ChartData<LineDataSet> {

	public LineData(List<String> xVals, LineDataSet dataSet) {
		super(xVals, dataSet);
	}
}
