// Stands in for MPAndroidChart's Description. The stand-in chart draws no description text.
package com.github.mikephil.charting.components;

public class Description {

    /** The chart draws no description, so there is nothing to switch. */
    public void setEnabled(boolean enabled) {
    }
}
