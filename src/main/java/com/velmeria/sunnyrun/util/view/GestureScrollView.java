/*
 * A ScrollView that hands each touch event to a FlingGesture before its own dispatch. The
 * detector's result is discarded, so child views and scrolling still receive every event, and a
 * fling anywhere inside reaches the listener once setOnGestureListener has supplied one.
 */
package com.velmeria.sunnyrun.util.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

import com.velmeria.sunnyrun.gesture.GestureListener;

/**
 * 可识别上下左右滑动的 ScrollView，滚动照常进行。
 */
public class GestureScrollView extends ScrollView {

    private final FlingGesture gesture;

    public GestureScrollView(Context context) {
        this(context, null);
    }

    public GestureScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gesture = new FlingGesture(context);
    }

    public void setOnGestureListener(GestureListener listener) {
        gesture.listener = listener;
    }

    // 在分发前识别，子控件上的滑动也算
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        gesture.onTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }
}
