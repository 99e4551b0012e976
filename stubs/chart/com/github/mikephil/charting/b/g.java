// Stand-in for the chart library, written from the app's calls.
package com.github.mikephil.charting.b;

import java.text.DecimalFormat;

/** Formats the values that the pie data draws. */
public class g {
    private final DecimalFormat format = new DecimalFormat("0.#");

    public String a(float value) {
        return format.format(value);
    }
}
