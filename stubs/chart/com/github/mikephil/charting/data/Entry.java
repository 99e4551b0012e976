// Stand-in for the chart library, written from the app's calls.
package com.github.mikephil.charting.data;

import android.graphics.drawable.Drawable;

/** One point of a line data set. */
public class Entry {
    final float x, y;
    final Drawable icon;

    public Entry(float x, float y, Drawable icon) {
        this.x = x;
        this.y = y;
        this.icon = icon;
    }
}
