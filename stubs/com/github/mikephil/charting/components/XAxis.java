// Stands in for MPAndroidChart's XAxis: the stand-in BarChart draws its labels below the bars.
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {

    public enum XAxisPosition {
        BOTTOM
    }

    /** Labels are drawn below the bars, the one position the chart offers. */
    public void setPosition(XAxisPosition position) {
    }
}
