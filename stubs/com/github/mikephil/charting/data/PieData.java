/* Stand-in for MPAndroidChart's PieData (not served here): keeps the data set and the value text settings. */
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.formatter.PercentFormatter;

public class PieData {
    private final PieDataSet dataSet;
    private PercentFormatter valueFormatter;
    private float valueTextSize;
    private int valueTextColor;

    public PieData(PieDataSet dataSet) {
        this.dataSet = dataSet;
    }

    /**
     * Takes only a PercentFormatter here; the library accepts any value formatter.
     */
    public void setValueFormatter(PercentFormatter formatter) {
        this.valueFormatter = formatter;
    }

    public void setValueTextSize(float size) {
        this.valueTextSize = size;
    }

    public void setValueTextColor(int color) {
        this.valueTextColor = color;
    }
}
