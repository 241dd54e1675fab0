// Stands in for MPAndroidChart's Highlight: the position of the selected value.
package com.github.mikephil.charting.highlight;

public class Highlight {

    public final float x;
    public final float y;

    public Highlight(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
