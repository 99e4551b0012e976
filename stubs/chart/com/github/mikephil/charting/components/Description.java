// Stand-in for the chart library, written from the app's calls.
package com.github.mikephil.charting.components;

public class Description {
    private boolean enabled = true;

    public void b(boolean enabled) {
        this.enabled = enabled;
    }
}
