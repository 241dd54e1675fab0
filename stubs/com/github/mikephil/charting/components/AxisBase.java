// Stands in for MPAndroidChart's AxisBase: how an axis of the stand-in BarChart labels its values.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.ValueFormatter;

public abstract class AxisBase {

    /** Gives the labels; without one the value itself is shown. */
    public ValueFormatter valueFormatter;
    /** The least step between two labels. */
    public float granularity = 1f;
    public boolean drawLabels = true;
    /** The lowest value shown. */
    public float axisMinimum;

    /** The chart draws no grid lines. */
    public void setDrawGridLines(boolean enabled) {
    }

    public void setValueFormatter(ValueFormatter valueFormatter) {
        this.valueFormatter = valueFormatter;
    }

    public void setGranularity(float granularity) {
        this.granularity = granularity;
    }

    public void setAxisMinimum(float axisMinimum) {
        this.axisMinimum = axisMinimum;
    }

    public void setDrawLabels(boolean enabled) {
        drawLabels = enabled;
    }

    /** The label of the value. */
    public String label(float value) {
        return valueFormatter != null ? valueFormatter.getAxisLabel(value, this) : String.valueOf(value);
    }
}
