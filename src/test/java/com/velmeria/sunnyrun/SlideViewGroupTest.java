/*
 * Drives SlideViewGroup with synthetic horizontal drags across three items and records the item
 * indexes its listener reports. From item 0, two left drags of 100 px move it to 1 and then to 2.
 * A 40 px drag reports nothing, and so does a drag past the last item. A right drag of 100 px
 * returns it to 1, giving the list [1, 2, 1].
 */
package com.velmeria.sunnyrun;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.velmeria.sunnyrun.util.view.SlideViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SlideViewGroupTest {

    private static void drag(View view, float from, float to) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, to, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, to, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, to, 100, 0));
        // Advancing the main looper by 600 ms lets any slide settle before the next drag starts.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    @Test
    public void dragsPastFiftyPixelsSlideAndReportTheIndex() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        SlideViewGroup slide = new SlideViewGroup(host);
        View page = new View(host);
        // The page accepts touches itself, so every drag below passes over a clickable child.
        page.setClickable(true);
        slide.addView(page, 400, 400);
        host.setContentView(slide);
        slide.setItemCount(3);
        List<Integer> reported = new ArrayList<>();
        slide.setOnItemChangeListener(reported::add);

        drag(slide, 300, 200);
        drag(slide, 300, 260); // 40 px: no slide
        drag(slide, 300, 200);
        drag(slide, 300, 200); // already at the last item
        drag(slide, 100, 200);
        assertEquals(Arrays.asList(1, 2, 1), reported);
        assertEquals(1, slide.getCurItem());
    }
}
