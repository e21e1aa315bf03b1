/* Stand-in for MPAndroidChart's PieChart (not served here): a plain View usable from layout XML that keeps the data
 * and settings it is given; draws nothing, animates nothing and selects no value on its own. */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

public class PieChart extends View {
    private final Description description = new Description();
    private final Legend legend = new Legend();
    private PieData data;
    private CharSequence centerText = "";
    private Typeface centerTextTypeface;
    private boolean usePercentValues;
    private boolean drawCenterText = true;
    private boolean highlightPerTapEnabled = true;
    private boolean drawEntryLabels = true;
    private int entryLabelColor;
    private Highlight[] highlighted;
    private OnChartValueSelectedListener onChartValueSelectedListener;

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setUsePercentValues(boolean enabled) {
        this.usePercentValues = enabled;
    }

    public Description getDescription() {
        return description;
    }

    public void setDrawCenterText(boolean enabled) {
        this.drawCenterText = enabled;
    }

    public void setHighlightPerTapEnabled(boolean enabled) {
        this.highlightPerTapEnabled = enabled;
    }

    public void setDrawEntryLabels(boolean enabled) {
        this.drawEntryLabels = enabled;
    }

    public void setCenterText(CharSequence text) {
        this.centerText = text == null ? "" : text;
    }

    public void setCenterTextTypeface(Typeface typeface) {
        this.centerTextTypeface = typeface;
    }

    /**
     * Kept but never called here; the library calls it when a slice is tapped or deselected.
     */
    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
        this.onChartValueSelectedListener = listener;
    }

    /** No animation: the chart is at its end state at once. */
    public void animateY(int durationMillis, Easing.EasingOption easing) {
    }

    public Legend getLegend() {
        return legend;
    }

    public void setEntryLabelColor(int color) {
        this.entryLabelColor = color;
    }

    public void setData(PieData data) {
        this.data = data;
    }

    /** Drops the data and any highlight. */
    public void clear() {
        this.data = null;
        this.highlighted = null;
        invalidate();
    }

    /**
     * Only stored here; the library also redraws the chart with the new highlights.
     */
    public void highlightValues(Highlight[] highs) {
        this.highlighted = highs;
    }
}
