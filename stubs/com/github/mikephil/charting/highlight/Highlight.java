// Stands in for MPAndroidChart's Highlight, which the selection listener is handed with the selected value.
package com.github.mikephil.charting.highlight;

public class Highlight {
}
