// Stands in for MPAndroidChart's Legend. The stand-in chart draws no legend; this keeps only its switch.
package com.github.mikephil.charting.components;

public class Legend {

    public boolean enabled = true;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
