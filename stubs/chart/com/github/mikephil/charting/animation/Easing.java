// Stand-in for the chart library, written from the app's calls.
package com.github.mikephil.charting.animation;

public class Easing {
    public enum EasingOption { EaseInCubic, EaseInOutQuad }
}
