/*
 * Robolectric tests for the speed chart and the score screen, using the data AppHarness writes to
 * its local server for student 1001. The chart screen is built only after the run list has loaded
 * that student's three runs, and the tests check its points and each menu action. The score tests
 * check totals, today's figures and the pie slices, then rewrite runs.csv to cover having no run
 * today and having no runs at all.
 */
package com.velmeria.sunnyrun;

import android.app.Activity;
import android.graphics.Color;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.LineDataSet;
import com.velmeria.sunnyrun.activity.LineChartActivity;
import com.velmeria.sunnyrun.activity.RunningInfoActivity;
import com.velmeria.sunnyrun.activity.ScoresInfoActivity;
import com.wgwe.sunnyrun.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ChartAndScoresTest extends AppHarness {
    @Test
    public void chartShowsLoadedSpeedsAndMenuActs() throws Exception {
        ListView list = open(RunningInfoActivity.class, "1001", "pw1").findViewById(R.id.lv_running);
        // Student 1001 has three rows in runs.csv, so a count of 3 means the list has received the
        // server's answer.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
        Activity screen = Robolectric.buildActivity(LineChartActivity.class).setup().get();
        LineChart chart = screen.findViewById(R.id.chart1);
        // The points run from newest to oldest: today's 3.1234567, then 3.25 from 2024-03-06, then
        // 2.5 from 2024-03-04.
        assertEquals(Arrays.asList(3.1234567f, 3.25f, 2.5f), speeds(chart));

        ((SeekBar) screen.findViewById(R.id.seekBar1)).setProgress(10);
        // A seek bar value of 10 shows 11 as the X maximum, while the plotted points stay the
        // three loaded speeds.
        assertEquals("11", text(screen, R.id.tvXMax));
        assertEquals(3, speeds(chart).size());

        // Each menu item is clicked in turn and its effect is read back from the data set or the
        // chart; the cubic item is clicked twice to show that it switches back to linear.
        LineDataSet set = (LineDataSet) chart.getData().a(0);
        click(screen, R.id.actionToggleValues);
        assertFalse(set.p());
        click(screen, R.id.actionToggleHighlight);
        assertFalse(chart.getData().j());
        click(screen, R.id.actionToggleFilled);
        assertFalse(set.Q());
        click(screen, R.id.actionToggleCircles);
        assertFalse(set.F());
        click(screen, R.id.actionToggleCubic);
        assertEquals(LineDataSet.Mode.CUBIC_BEZIER, set.z());
        click(screen, R.id.actionToggleCubic);
        assertEquals(LineDataSet.Mode.LINEAR, set.z());
        click(screen, R.id.actionToggleStepped);
        assertEquals(LineDataSet.Mode.STEPPED, set.z());
        click(screen, R.id.actionToggleHorizontalCubic);
        assertEquals(LineDataSet.Mode.HORIZONTAL_BEZIER, set.z());
        click(screen, R.id.actionTogglePinch);
        assertFalse(chart.r());
        click(screen, R.id.actionToggleAutoScaleMinMax);
        assertTrue(chart.u());
        click(screen, R.id.actionSave);
        assertEquals("Saving SUCCESSFUL!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void scoresShowTotalsTodayAndTarget() throws Exception {
        // Stores the target the score screen reads; the target slice of 20000.0 below equals 10 ×
        // 2000.
        app().getSharedPreferences("personInfo", 0).edit().putString("times", "10").putString("mileages", "2000").commit();
        Activity screen = openScores();
        assertEquals("张三", text(screen, R.id.et_socre_name));
        // All three runs of 1001 count toward the distance, 2000 + 1500 + 2500 = 6000 m, shown as
        // 6.00.
        assertEquals("6.00", text(screen, R.id.et_score_length));
        // The stand-in sends the mean (2.5 + 3.25 + 3.1234567) / 3 = 2.95781...; the screen cuts it.
        assertEquals("2.9578 m/s", text(screen, R.id.et_score_speed));
        // Only two of the three runs are marked valid in runs.csv.
        assertEquals("2次", text(screen, R.id.et_score_effective_number));
        // Today 1002 ran 3000 m and 1001 ran 2500 m, which fits 1001 being in second place.
        assertEquals("第2名", text(screen, R.id.et_score_rand_number));
        // Today's speed of 3.1234567 is cut, not rounded, to four decimals.
        assertEquals("3.1234 m/s", text(screen, R.id.et_score_todaySpeed_number));
        assertEquals(Arrays.asList("6000.0 已跑里程 6000.0米", "20000.0 目标里程 20000.0米"), slices(screen));
    }

    @Test
    public void scoresMarkNoRunTodayNoTargetAndNoRuns() throws Exception {
        // Only an old run is left and no target preferences are stored in this test, so nothing
        // today and no target can be shown.
        write("runs.csv", "student,date,metres,speed,time,valid\n1001,2024-03-04,2000,2.5,07:10,true\n");
        Activity screen = openScores();
        for (int id : new int[]{R.id.et_score_rand_number, R.id.et_score_todaySpeed_number}) {
            assertEquals("今日未跑步", text(screen, id));
            assertEquals(Color.RED, ((TextView) screen.findViewById(id)).getCurrentTextColor());
        }
        // The 2000 m run fills the first slice; with no stored target, the target slice is 0 and
        // its label asks the user to fill in the profile.
        assertEquals(Arrays.asList("2000.0 已跑里程 2000.0米", "0.0 目标里程(请到个人资料初始化)"), slices(screen));

        write("runs.csv", "student,date,metres,speed,time,valid\n");
        // With no runs at all, the pie holds a single slice of 1.0.
        assertEquals(Arrays.asList("1.0 未跑步"), slices(openScores()));
    }

    private static void click(Activity screen, int id) {
        shadowOf(screen).clickMenuItem(id);
    }

    private static List<Float> speeds(LineChart chart) throws Exception {
        List<Float> speeds = new ArrayList<>();
        // The chart's private entries list and each entry's y value are read through reflection.
        for (Object entry : (List<?>) field(chart.getData().a(0), "entries")) speeds.add((Float) field(entry, "y"));
        return speeds;
    }

    private static Activity openScores() {
        Activity screen = open(ScoresInfoActivity.class, "1001", "pw1");
        // The pie chart gets its data only after the server answers, so the tests wait for that
        // before reading any text.
        waitFor(() -> ((PieChart) screen.findViewById(R.id.pieChart)).getData() != null);
        return screen;
    }

    /** Each pie slice as "value label". */
    private static List<String> slices(Activity screen) throws Exception {
        // Each slice's value and label are read through reflection from the private set and
        // entries fields.
        Object set = field(((PieChart) screen.findViewById(R.id.pieChart)).getData(), "set");
        List<String> slices = new ArrayList<>();
        for (Object e : (List<?>) field(set, "entries")) slices.add(field(e, "value") + " " + field(e, "label"));
        return slices;
    }
}
