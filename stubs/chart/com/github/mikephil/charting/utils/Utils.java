// Stand-in for the chart library, written from the app's calls.
package com.github.mikephil.charting.utils;

import android.os.Build;

public class Utils {
    /** The running SDK level. */
    public static int d() {
        return Build.VERSION.SDK_INT;
    }
}
