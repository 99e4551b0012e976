// Stand-in for the chart library, written from the app's calls.
package com.github.mikephil.charting.data;

/** One slice of a pie. */
public class PieEntry {
    final float value;
    final String label;

    public PieEntry(float value, String label) {
        this.value = value;
        this.label = label;
    }
}
