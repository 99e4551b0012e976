// Stand-in for the chart library, written from the app's calls.
package com.github.mikephil.charting.f;

import android.graphics.Color;

/** Colours for data sets. */
public class a {
    public static final int[] c = {Color.rgb(76, 175, 80), Color.rgb(33, 150, 243),
            Color.rgb(255, 152, 0), Color.rgb(233, 30, 99), Color.rgb(156, 39, 176)};

    public static int a() {
        return Color.rgb(0, 150, 136);
    }
}
