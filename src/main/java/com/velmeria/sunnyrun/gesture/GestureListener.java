/*
 * Callbacks for the main direction of a swipe, one for each direction on screen.
 */
package com.velmeria.sunnyrun.gesture;

/**
 * 控件内部的滑动方向回调
 */
public interface GestureListener {

    void onGestureUp();

    void onGestureDown();

    void onGestureLeft();

    void onGestureRight();
}
