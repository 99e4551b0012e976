// Stand-in for the chart library, written from the app's calls.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.m;
import com.github.mikephil.charting.highlight.Highlight;

public class PieChart extends View {
    private final Description description = new Description();
    private final Legend legend = new Legend();
    private m data;
    private Highlight[] highlights;
    private boolean usePercentValues, drawCenterText = true, rotationEnabled = true, highlightPerTapEnabled = true;
    /**
     * The hole, transparent-circle and friction settings are stored, but onDraw never passes them
     * on. No centre hole is drawn, unlike MPAndroidChart, whose PieChart draws one by default.
     */
    private float dragDecelerationFrictionCoef = 0.9f, holeRadius = 50f, transparentCircleRadius = 55f,
            rotationAngle = 270f, entryLabelTextSize = 13f;
    private int transparentCircleColor = Color.WHITE, transparentCircleAlpha = 100, entryLabelColor = Color.WHITE;

    public PieChart(Context context) {
        super(context);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setUsePercentValues(boolean enabled) {
        usePercentValues = enabled;
    }

    public void setDragDecelerationFrictionCoef(float coef) {
        dragDecelerationFrictionCoef = coef;
    }

    public void setTransparentCircleColor(int color) {
        transparentCircleColor = color;
    }

    public void setTransparentCircleAlpha(int alpha) {
        transparentCircleAlpha = alpha;
    }

    public void setHoleRadius(float percent) {
        holeRadius = percent;
    }

    public void setTransparentCircleRadius(float percent) {
        transparentCircleRadius = percent;
    }

    public void setDrawCenterText(boolean enabled) {
        drawCenterText = enabled;
    }

    public void setRotationAngle(float angle) {
        rotationAngle = angle;
    }

    public void setRotationEnabled(boolean enabled) {
        rotationEnabled = enabled;
    }

    public void setHighlightPerTapEnabled(boolean enabled) {
        highlightPerTapEnabled = enabled;
    }

    public void setEntryLabelColor(int color) {
        entryLabelColor = color;
    }

    public void setEntryLabelTextSize(float size) {
        entryLabelTextSize = size;
    }

    public Description getDescription() {
        return description;
    }

    public Legend getLegend() {
        return legend;
    }

    public void setData(m data) {
        this.data = data;
        invalidate();
    }

    public m getData() {
        return data;
    }

    public void a(int durationMillis, Easing.EasingOption easing) {
        invalidate();
    }

    public void a(Highlight[] highlights) {
        // The highlights are stored but not drawn, unlike MPAndroidChart.
        this.highlights = highlights;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = Math.min(getWidth(), getHeight()) - 16 * getResources().getDisplayMetrics().density;
        if (data == null || size <= 0) return;
        float left = (getWidth() - size) / 2, top = (getHeight() - size) / 2;
        data.draw(canvas, new RectF(left, top, left + size, top + size), rotationAngle, usePercentValues,
                entryLabelColor, entryLabelTextSize);
    }
}
