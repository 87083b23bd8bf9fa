/*
 * Stand-in for MPAndroidChart 2.x's Legend (com.github.mikephil.charting.components): one coloured
 * form and label per data set, under the chart.
 */
package com.github.mikephil.charting.components;

import android.graphics.Color;

public class Legend {

	public enum LegendForm {
		SQUARE, CIRCLE
	}

	private LegendForm mForm = LegendForm.SQUARE;
	/** 图例形状大小，单位 dp */
	private float mFormSize = 8f;
	private int mTextColor = Color.BLACK;

	public void setForm(LegendForm form) {
		mForm = form;
	}

	public LegendForm getForm() {
		return mForm;
	}

	public void setFormSize(float size) {
		mFormSize = size;
	}

	public float getFormSize() {
		return mFormSize;
	}

	public void setTextColor(int color) {
		mTextColor = color;
	}

	public int getTextColor() {
		return mTextColor;
	}
}
