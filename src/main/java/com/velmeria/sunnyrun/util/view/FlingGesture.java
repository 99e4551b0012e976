/*
 * Passes touch events to a GestureDetector and, on each fling, calls the listener for whichever
 * axis moved further between the first and last touch points. While no listener is set, touch
 * events are not passed on to the detector, so no direction can be reported.
 */
package com.velmeria.sunnyrun.util.view;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.velmeria.sunnyrun.gesture.GestureListener;

/**
 * GestureScrollView 与 GestureListView 共用：把一次滑动按主要方向交给 GestureListener。
 */
class FlingGesture extends GestureDetector.SimpleOnGestureListener {

    private final GestureDetector detector;
    GestureListener listener;

    FlingGesture(Context context) {
        detector = new GestureDetector(context, this);
    }

    void onTouchEvent(MotionEvent ev) {
        if (listener != null) {
            detector.onTouchEvent(ev);
        }
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        if (listener == null || e1 == null) {
            return false;
        }
        float dx = e2.getX() - e1.getX();
        float dy = e2.getY() - e1.getY();
        // When both distances are equal the swipe counts as vertical. For example, dx -300 and dy
        // 0 calls onGestureLeft, and dx 0 and dy -300 calls onGestureUp.
        if (Math.abs(dx) > Math.abs(dy)) {
            if (dx > 0) listener.onGestureRight();
            else listener.onGestureLeft();
        } else {
            if (dy > 0) listener.onGestureDown();
            else listener.onGestureUp();
        }
        return true;
    }
}
