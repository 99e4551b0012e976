// Stand-in for the chart library, written from the app's calls.
package com.github.mikephil.charting.components;

public class Legend {
    public enum LegendForm { SQUARE, CIRCLE, LINE }

    public enum LegendVerticalAlignment { TOP, CENTER, BOTTOM }

    public enum LegendHorizontalAlignment { LEFT, CENTER, RIGHT }

    public enum LegendOrientation { HORIZONTAL, VERTICAL }

    private LegendForm form = LegendForm.SQUARE;
    private LegendVerticalAlignment verticalAlignment = LegendVerticalAlignment.BOTTOM;
    private LegendHorizontalAlignment horizontalAlignment = LegendHorizontalAlignment.LEFT;
    private LegendOrientation orientation = LegendOrientation.HORIZONTAL;
    private int textColor;
    private boolean drawInside;
    private float xOffset, yOffset, spacing;

    public void setForm(LegendForm form) {
        this.form = form;
    }

    public void b(int textColor) {
        this.textColor = textColor;
    }

    public void a(LegendVerticalAlignment alignment) {
        verticalAlignment = alignment;
    }

    public void a(LegendHorizontalAlignment alignment) {
        horizontalAlignment = alignment;
    }

    public void a(LegendOrientation orientation) {
        this.orientation = orientation;
    }

    public void a(boolean drawInside) {
        this.drawInside = drawInside;
    }

    public void a(float xOffset) {
        this.xOffset = xOffset;
    }

    public void b(float yOffset) {
        this.yOffset = yOffset;
    }

    public void e(float spacing) {
        this.spacing = spacing;
    }
}
