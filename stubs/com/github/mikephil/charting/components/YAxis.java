// Stands in for MPAndroidChart's YAxis: the stand-in BarChart draws its labels beside the bars, the left
// axis's on the left and the right axis's on the right.
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {

    public enum YAxisLabelPosition {
        OUTSIDE_CHART
    }

    public enum AxisDependency {
        RIGHT
    }

    /** Labels are drawn outside the bars, the one position the chart offers. */
    public void setPosition(YAxisLabelPosition position) {
    }
}
