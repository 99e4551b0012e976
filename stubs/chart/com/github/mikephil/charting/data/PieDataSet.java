// Stand-in for the chart library, written from the app's calls.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import java.util.Collections;
import java.util.List;

public class PieDataSet {
    final List<PieEntry> entries;
    final String label;
    List<Integer> colors = Collections.singletonList(Color.GRAY);
    float sliceSpace, selectionShift;

    public PieDataSet(List<PieEntry> entries, String label) {
        this.entries = entries;
        this.label = label;
    }

    public void e(float sliceSpace) {
        this.sliceSpace = sliceSpace;
    }

    public void f(float selectionShift) {
        this.selectionShift = selectionShift;
    }

    public void a(List<Integer> colors) {
        this.colors = colors;
    }
}
