// Stand-in for the chart library, written from the app's calls.
package com.github.mikephil.charting.components;

import android.graphics.DashPathEffect;

public class XAxis {
    private DashPathEffect gridDash;
    private int textColor;

    public void a(float lineLength, float spaceLength, float phase) {
        gridDash = new DashPathEffect(new float[]{lineLength, spaceLength}, phase);
    }

    public void b(int textColor) {
        this.textColor = textColor;
    }
}
