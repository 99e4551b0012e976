/*
 * Robolectric tests of the home screen and the navigation around it: the announcement, the screen
 * each tile opens, flings on gesture views, pressing back twice to leave, and the back image on
 * several screens. The helper started pops the next started intent and asserts that it carries the
 * id 1001, so each navigation is checked for both its target screen and the student id.
 */
package com.velmeria.sunnyrun;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.velmeria.sunnyrun.activity.HomeActivity;
import com.velmeria.sunnyrun.activity.LineChartActivity;
import com.velmeria.sunnyrun.activity.PersonInfoActivity;
import com.velmeria.sunnyrun.activity.RegisteActivity;
import com.velmeria.sunnyrun.activity.RunningInfoActivity;
import com.velmeria.sunnyrun.activity.ScoresInfoActivity;
import com.velmeria.sunnyrun.activity.SwingCardActvity;
import com.wgwe.sunnyrun.R;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HomeTest extends AppHarness {

    private static String started(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Every screen opened from home must receive the signed-in student's id as the "id" extra.
        assertEquals("1001", intent.getStringExtra("id"));
        return intent.getComponent().getClassName();
    }

    @Test
    public void homeShowsAnnouncementAndOpensEachScreen() {
        HomeActivity home = open(HomeActivity.class, "1001", "pw1");
        // The announcement arrives as HTML; the text view shows it with the tags removed, and the
        // web view is given the raw markup.
        waitFor(() -> text(home, R.id.tv_announcement).trim().equals("本周长跑测试"));
        WebView web = home.findViewById(R.id.wb_announcement);
        assertEquals("<p>本周<b>长跑</b>测试</p>", shadowOf(web).getLastLoadDataWithBaseURL().data);

        int[] tiles = {R.id.iv_person_info, R.id.imb_swing, R.id.iv_score_info, R.id.iv_runing_info};
        Class<?>[] screens = {PersonInfoActivity.class, SwingCardActvity.class, ScoresInfoActivity.class,
                RunningInfoActivity.class};
        // Tiles and screens are paired by index, and started takes each click's intent off the
        // queue before the next click.
        for (int i = 0; i < tiles.length; i++) {
            home.findViewById(tiles[i]).performClick();
            assertEquals(screens[i].getName(), started(home));
        }
        // A left fling on the announcement opens the last screen again.
        fling(home.findViewById(R.id.gsl_announce), -300, 0);
        // The left fling on the announcement area opens the same screen as the last tile.
        assertEquals(RunningInfoActivity.class.getName(), started(home));
        // A fling up or a short one to the right is no left fling.
        fling(home.getWindow().getDecorView(), 0, -300);
        fling(home.getWindow().getDecorView(), 100, 0);
        // Neither fling started a screen, so the queue of started screens is empty.
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void backTwiceWithinASecondLeaves() {
        HomeActivity home = open(HomeActivity.class, "1001", "pw1");
        // The same back event is sent twice in quick succession: the first only shows a toast, and
        // the second finishes home.
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        home.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());
        home.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(home.isFinishing());
    }

    @Test
    public void swingCardClosesOnRightFlingOnly() throws Exception {
        HomeActivity home = open(HomeActivity.class, "1001", "pw1");
        home.findViewById(R.id.imb_swing).performClick();
        // follow builds the card screen from the intent home sent.
        Activity card = follow(home);
        assertTrue(card instanceof SwingCardActvity);
        // A left fling leaves the card open, and only the following right fling finishes it.
        fling(card.getWindow().getDecorView(), -300, 0);
        assertFalse(card.isFinishing());
        fling(card.getWindow().getDecorView(), 300, 0);
        assertTrue(card.isFinishing());

        // Once destroyed, a screen is no longer held by the application.
        ActivityController<SwingCardActvity> closed = Robolectric.buildActivity(SwingCardActvity.class).setup();
        closed.destroy();
        // mList is read through reflection because the application keeps it private.
        assertFalse(((List<?>) field(app(), "mList")).contains(closed.get()));
    }

    @Test
    public void backImageClosesEachScreen() {
        // Each of these screens has a back image with id imb_base_image, and a click on it must
        // finish the screen.
        Class<?>[] screens = {PersonInfoActivity.class, RunningInfoActivity.class, ScoresInfoActivity.class,
                LineChartActivity.class, SwingCardActvity.class, RegisteActivity.class};
        for (Class<?> screen : screens) {
            Activity activity = open(screen.asSubclass(Activity.class), "1001", "pw1");
            activity.findViewById(R.id.imb_base_image).performClick();
            assertTrue(screen.getSimpleName(), activity.isFinishing());
        }
    }
}
