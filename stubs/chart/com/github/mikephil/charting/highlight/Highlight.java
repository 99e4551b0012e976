// Stand-in for the chart library, written from the app's calls.
package com.github.mikephil.charting.highlight;

public class Highlight {
}
