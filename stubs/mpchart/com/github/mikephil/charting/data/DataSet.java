/*
 * Stand-in for MPAndroidChart 2.x's DataSet (com.github.mikephil.charting.data): the entries of one
 * series with its label, colour, highlight colour, value text size and value formatter.
 */
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public abstract class DataSet<T extends Entry> {
	private final List<T> mYVals;
	private final String mLabel;
	private int mColor = Color.rgb(140, 234, 255);
	private int mHighLightColor = Color.rgb(255, 187, 115);
	/** 数值文字大小，单位 dp；0 表示不画数值 */
	private float mValueTextSize = 10f;
	private ValueFormatter mValueFormatter;

	public DataSet(List<T> yVals, String label) {
		mYVals = yVals == null ? new ArrayList<T>() : yVals;
		mLabel = label;
	}

	public List<T> getYVals() {
		return mYVals;
	}

	public String getLabel() {
		return mLabel;
	}

	/** 该 x 下标上的数据，没有时返回 null */
	public T getEntryForXIndex(int xIndex) {
		for (T e : mYVals) {
			if (e.getXIndex() == xIndex) {
				return e;
			}
		}
		return null;
	}

	/**
	 * Scans the entries on each call, while MPAndroidChart's DataSet caches its y range when
	 * built, so changes to the list show here at once.
	 */
	public float getYMin() {
		float min = Float.MAX_VALUE;
		for (T e : mYVals) {
			min = Math.min(min, e.getVal());
		}
		return mYVals.isEmpty() ? 0f : min;
	}

	public float getYMax() {
		float max = -Float.MAX_VALUE;
		for (T e : mYVals) {
			max = Math.max(max, e.getVal());
		}
		return mYVals.isEmpty() ? 0f : max;
	}

	public void setColor(int color) {
		mColor = color;
	}

	public int getColor() {
		return mColor;
	}

	public void setHighLightColor(int color) {
		mHighLightColor = color;
	}

	public int getHighLightColor() {
		return mHighLightColor;
	}

	/**
	 * Kept as given, whereas MPAndroidChart converts this size from dp to pixels when it is set.
	 */
	public void setValueTextSize(float size) {
		mValueTextSize = size;
	}

	public float getValueTextSize() {
		return mValueTextSize;
	}

	public void setValueFormatter(ValueFormatter formatter) {
		mValueFormatter = formatter;
	}

	/** 未设置时按一位小数显示 */
	public ValueFormatter getValueFormatter() {
		if (mValueFormatter == null) {
			mValueFormatter = new ValueFormatter() {
				private final DecimalFormat mFormat = new DecimalFormat("###,###,##0.0");

				@Override
				public String getFormattedValue(float value, Entry entry, int dataSetIndex,
						ViewPortHandler viewPortHandler) {
					return mFormat.format(value);
				}
			};
		}
		return mValueFormatter;
	}
}
