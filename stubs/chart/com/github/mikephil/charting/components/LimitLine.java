// Stand-in for the chart library, written from the app's calls.
package com.github.mikephil.charting.components;

import android.graphics.DashPathEffect;

/** A line across the chart at a value, with a label. */
public class LimitLine {
    public enum LimitLabelPosition { RIGHT_TOP, RIGHT_BOTTOM }

    private final float limit;
    private final String label;
    private float lineWidth = 2f, textSize = 9f;
    private DashPathEffect dash;
    private int lineColor;
    private LimitLabelPosition labelPosition = LimitLabelPosition.RIGHT_TOP;

    public LimitLine(float limit, String label) {
        this.limit = limit;
        this.label = label;
    }

    public void a(float lineWidth) {
        this.lineWidth = lineWidth;
    }

    public void a(float lineLength, float spaceLength, float phase) {
        dash = new DashPathEffect(new float[]{lineLength, spaceLength}, phase);
    }

    public void f(float textSize) {
        this.textSize = textSize;
    }

    public void b(int lineColor) {
        this.lineColor = lineColor;
    }

    public void setLabelPosition(LimitLabelPosition position) {
        labelPosition = position;
    }
}
