// Stands in for MPAndroidChart's Legend. The stand-in chart draws no legend.
package com.github.mikephil.charting.components;

public class Legend {

    /** The chart draws no legend, so there is nothing to switch. */
    public void setEnabled(boolean enabled) {
    }
}
