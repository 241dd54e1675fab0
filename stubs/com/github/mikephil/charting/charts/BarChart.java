// Stands in for MPAndroidChart's BarChart: a view that keeps its bar data and draws plain bars, one per x
// slot, with the x axis's labels below and the y axes' labels beside them. It shows the visible x range at a
// time (dragged with a finger) and reports a tapped bar to its OnChartValueSelectedListener.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.listener.BarLineChartTouchListener;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

public class BarChart extends View {

    /**
     * The description and legend are held only so callers can configure them; onDraw never draws
     * either, whereas MPAndroidChart draws both when they are enabled.
     */
    private final Description description = new Description();
    private final Legend legend = new Legend();
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /** Turns drags and taps into moves and selections. */
    protected final BarLineChartTouchListener mChartTouchListener = new BarLineChartTouchListener(this);

    private BarData data;
    private OnChartValueSelectedListener listener;
    private float minVisibleXRange = 1f;
    private float maxVisibleXRange = Float.MAX_VALUE;
    private float minVisibleYRange;
    /** The x value at the left edge. */
    private float lowestVisibleX;

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextSize(10 * getResources().getDisplayMetrics().scaledDensity);
    }

    public Description getDescription() {
        return description;
    }

    public Legend getLegend() {
        return legend;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    /** The chart does not zoom. */
    public void setPinchZoom(boolean enabled) {
    }

    /** The chart draws no bar shadows. */
    public void setDrawBarShadow(boolean enabled) {
    }

    /** The chart draws no grid background. */
    public void setDrawGridBackground(boolean enabled) {
    }

    /** Each bar always fills its slot. */
    public void setFitBars(boolean enabled) {
    }

    public void setData(BarData data) {
        this.data = data;
        moveViewToX(lowestVisibleX);
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
        this.listener = listener;
    }

    public void setVisibleXRangeMaximum(float range) {
        maxVisibleXRange = range;
    }

    public void setVisibleXRangeMinimum(float range) {
        minVisibleXRange = range;
    }

    public void setVisibleXRange(float minRange, float maxRange) {
        minVisibleXRange = minRange;
        maxVisibleXRange = maxRange;
    }

    /** Both axes share one scale. */
    public void setVisibleYRangeMinimum(float range, YAxis.AxisDependency axis) {
        minVisibleYRange = range;
    }

    /** Shows the x value at the left edge, as far as the bars reach. */
    public void moveViewToX(float x) {
        lowestVisibleX = Math.max(0, Math.min(x, slotCount() - getVisibleXRange()));
        invalidate();
    }

    public float getLowestVisibleX() {
        return lowestVisibleX;
    }

    /** The number of x slots shown at a time. */
    public float getVisibleXRange() {
        return Math.max(1f, Math.max(minVisibleXRange, Math.min(maxVisibleXRange, slotCount())));
    }

    /** Tells the listener which bar lies under the x position, or that none does. */
    public void selectAt(float touchX) {
        if (listener == null) {
            return;
        }
        float x = lowestVisibleX + (touchX - plotLeft()) / slotWidth();
        if (data != null) {
            for (IBarDataSet set : data.getDataSets()) {
                for (int i = 0; i < set.getEntryCount(); i++) {
                    BarEntry entry = set.getEntryForIndex(i);
                    if (x >= entry.getX() && x < entry.getX() + 1) {
                        // The Highlight passed here carries no position, whereas MPAndroidChart's
                        // listener gets a highlight with the chosen entry's x, y and data set
                        // index.
                        listener.onValueSelected(entry, new Highlight());
                        return;
                    }
                }
            }
        }
        listener.onNothingSelected();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return mChartTouchListener.onTouch(this, event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (data == null) {
            return;
        }
        float yMin = axisLeft.axisMinimum;
        float yMax = yMax();
        float left = plotLeft();
        float right = getWidth() - labelWidth(axisRight);
        float bottom = getHeight() - paint.getTextSize() * 1.5f;
        float top = paint.getTextSize() / 2;
        float slot = slotWidth();

        canvas.save();
        canvas.clipRect(left, 0, right, getHeight());
        for (IBarDataSet set : data.getDataSets()) {
            paint.setColor(set.getColor());
            for (int i = 0; i < set.getEntryCount(); i++) {
                BarEntry entry = set.getEntryForIndex(i);
                float x = left + (entry.getX() - lowestVisibleX) * slot;
                float y = bottom - (entry.getY() - yMin) / (yMax - yMin) * (bottom - top);
                // Each bar covers 15% to 85% of its slot, so it is centred at x + 0.5 and ignores
                // BarData's bar width; MPAndroidChart centres a bar of BarData's width (0.85 by
                // default) on x itself.
                canvas.drawRect(x + slot * 0.15f, Math.min(y, bottom), x + slot * 0.85f, bottom, paint);
            }
        }
        paint.setColor(0xff757575);
        paint.setTextAlign(Paint.Align.CENTER);
        if (xAxis.drawLabels) {
            int step = Math.max(1, Math.round(xAxis.granularity));
            for (int i = (int) Math.ceil(lowestVisibleX); i < lowestVisibleX + getVisibleXRange(); i += step) {
                canvas.drawText(xAxis.label(i), left + (i - lowestVisibleX + 0.5f) * slot, getHeight() - paint.getTextSize() * 0.3f, paint);
            }
        }
        canvas.restore();
        for (YAxis axis : new YAxis[]{axisLeft, axisRight}) {
            if (!axis.drawLabels) {
                continue;
            }
            paint.setTextAlign(axis == axisLeft ? Paint.Align.RIGHT : Paint.Align.LEFT);
            float x = axis == axisLeft ? left - 4 : right + 4;
            for (float value = yMin; value <= yMax; value += yStep(axis, yMin, yMax)) {
                float y = bottom - (value - yMin) / (yMax - yMin) * (bottom - top);
                canvas.drawText(axis.label(value), x, y + paint.getTextSize() / 3, paint);
            }
        }
    }

    private float slotCount() {
        float count = 0;
        if (data != null) {
            for (IBarDataSet set : data.getDataSets()) {
                for (int i = 0; i < set.getEntryCount(); i++) {
                    count = Math.max(count, set.getEntryForIndex(i).getX() + 1);
                }
            }
        }
        return count;
    }

    private float yMax() {
        // The top of the scale is the tallest bar, or the axis minimum plus the minimum visible
        // range when that is higher, with no headroom; MPAndroidChart by default leaves 10 percent
        // of space above the largest value.
        float max = axisLeft.axisMinimum + Math.max(minVisibleYRange, 1e-3f);
        if (data != null) {
            for (IBarDataSet set : data.getDataSets()) {
                for (int i = 0; i < set.getEntryCount(); i++) {
                    max = Math.max(max, set.getEntryForIndex(i).getY());
                }
            }
        }
        return max;
    }

    private static float yStep(AxisBase axis, float yMin, float yMax) {
        return Math.max(axis.granularity, (float) Math.ceil((yMax - yMin) / 5));
    }

    /** The widest label of the y axis, with a margin, or 0 when it draws none. */
    private float labelWidth(YAxis axis) {
        if (!axis.drawLabels) {
            return 0;
        }
        float yMin = axisLeft.axisMinimum;
        float yMax = yMax();
        float width = 0;
        for (float value = yMin; value <= yMax; value += yStep(axis, yMin, yMax)) {
            width = Math.max(width, paint.measureText(axis.label(value)));
        }
        return width + 8;
    }

    private float plotLeft() {
        return labelWidth(axisLeft);
    }

    private float slotWidth() {
        return (getWidth() - plotLeft() - labelWidth(axisRight)) / getVisibleXRange();
    }
}
