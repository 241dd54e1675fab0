// Stands in for MPAndroidChart's Description. The stand-in chart draws no description text; this keeps only
// its switch.
package com.github.mikephil.charting.components;

public class Description {

    public boolean enabled = true;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
