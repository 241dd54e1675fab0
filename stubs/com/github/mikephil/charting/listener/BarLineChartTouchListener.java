// Stands in for MPAndroidChart's BarLineChartTouchListener: a drag moves the stand-in BarChart's visible range,
// a tap selects the bar under it.
package com.github.mikephil.charting.listener;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.github.mikephil.charting.charts.BarChart;

public class BarLineChartTouchListener implements View.OnTouchListener {

    private final BarChart chart;
    private float downX;
    private float downLowestVisibleX;
    private boolean dragging;

    public BarLineChartTouchListener(BarChart chart) {
        this.chart = chart;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downLowestVisibleX = chart.getLowestVisibleX();
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getX() - downX;
                dragging |= Math.abs(dx) > ViewConfiguration.get(view.getContext()).getScaledTouchSlop();
                if (dragging) {
                    chart.moveViewToX(downLowestVisibleX - dx * chart.getVisibleXRange() / view.getWidth());
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (!dragging) {
                    chart.selectAt(event.getX());
                }
                return true;
            default:
                return false;
        }
    }

    /** Stops a fling. The chart does not fling, so there is none to stop. */
    public void stopDeceleration() {
    }
}
