/*
 * Formats chart values as percentages with one decimal. When it is built from chart data, each
 * value is prefixed with its x-axis label.
 */
package com.example.homeiot.mpchart;

import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.text.DecimalFormat;
import java.util.List;

/**这里重写了ValueFormatter里面的getFormattedValue的方法 继而来自定义图表所显示的值
 * 
 *  随意写的类，可扩展 在这个类里进行自定义，用来装饰值之用
 */
public class CustomerPercentFormatter implements ValueFormatter {

    protected DecimalFormat mFormat;
    protected List<String> mXVals;

    public CustomerPercentFormatter(ChartData data) {
        // Example: 1234.56 becomes "1,234.6".
        mFormat = new DecimalFormat("###,###,##0.0");
        mXVals=data.getXVals();
    }

    public CustomerPercentFormatter(DecimalFormat format) {
        this.mFormat = format;
    }

    @Override
    public String getFormattedValue(float value, Entry entry, int dataSetIndex,
            ViewPortHandler viewPortHandler) {

    	// The DecimalFormat constructor leaves mXVals null, so only the number and "%" appear.
    	if (mXVals == null) {
    		return mFormat.format(value) + " %";
    	}
    	// Example: value 12.34 at an x index labelled "A" gives "A : 12.3 %".
    	return mXVals.get(entry.getXIndex())+" : "+mFormat.format(value) + " %";
    }
}
