// Stand-in for the chart library, written from the app's calls.
package com.github.mikephil.charting.data;

import android.graphics.Canvas;
import android.graphics.RectF;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.List;

/** The data sets of a line chart and the bounds of their entries. */
public class LineData {
    private final List<ILineDataSet> sets;
    private boolean highlightEnabled = true;
    private float xMin, xMax, yMin, yMax;

    public LineData(List<ILineDataSet> sets) {
        this.sets = sets;
        b();
    }

    public int d() {
        return sets.size();
    }

    public ILineDataSet a(int index) {
        return sets.get(index);
    }

    public List<ILineDataSet> i() {
        return sets;
    }

    public void a(boolean enabled) {
        highlightEnabled = enabled;
    }

    public boolean j() {
        return highlightEnabled;
    }

    /** The entries changed: recomputes the bounds. */
    public void b() {
        xMin = yMin = Float.MAX_VALUE;
        xMax = yMax = -Float.MAX_VALUE;
        for (ILineDataSet set : sets) {
            for (Entry e : ((LineDataSet) set).entries) {
                xMin = Math.min(xMin, e.x);
                xMax = Math.max(xMax, e.x);
                yMin = Math.min(yMin, e.y);
                yMax = Math.max(yMax, e.y);
            }
        }
    }

    /** Draws every set, its bounds scaled into the area. */
    public void draw(Canvas canvas, RectF area) {
        if (xMin > xMax) return;
        for (ILineDataSet set : sets) ((LineDataSet) set).draw(canvas, area, xMin, xMax, yMin, yMax);
    }
}
