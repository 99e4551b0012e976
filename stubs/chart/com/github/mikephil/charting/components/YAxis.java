// Stand-in for the chart library, written from the app's calls.
package com.github.mikephil.charting.components;

import android.graphics.DashPathEffect;

import java.util.ArrayList;
import java.util.List;

public class YAxis {
    private final List<LimitLine> limitLines = new ArrayList<>();
    private DashPathEffect gridDash;
    private int textColor;
    private float minimum = Float.NaN, maximum = Float.NaN;
    private boolean enabled = true, limitLinesBehindData, zeroLine;

    public void a(float lineLength, float spaceLength, float phase) {
        gridDash = new DashPathEffect(new float[]{lineLength, spaceLength}, phase);
    }

    public void b(int textColor) {
        this.textColor = textColor;
    }

    /** Removes all limit lines. */
    public void m() {
        limitLines.clear();
    }

    public void a(LimitLine line) {
        limitLines.add(line);
    }

    public void a(float minimum) {
        this.minimum = minimum;
    }

    public void b(float maximum) {
        this.maximum = maximum;
    }

    public void a(boolean limitLinesBehindData) {
        this.limitLinesBehindData = limitLinesBehindData;
    }

    public void b(boolean enabled) {
        this.enabled = enabled;
    }

    public void c(boolean zeroLine) {
        this.zeroLine = zeroLine;
    }
}
