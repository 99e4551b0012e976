/*
 * Checks the running-record list: server rows shown newest first, numbered from 1, with valid runs
 * in green and invalid runs in red. It also checks that the same rows come from the local table
 * when the server is down, that a pull to refresh picks up a new run, and that flings lead to the
 * chart or back.
 */
package com.velmeria.sunnyrun;

import android.graphics.Color;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.velmeria.sunnyrun.activity.LineChartActivity;
import com.velmeria.sunnyrun.activity.RunningInfoActivity;
import com.wgwe.sunnyrun.R;

import org.junit.Test;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RunningInfoTest extends AppHarness {
    @Test
    public void showsServerRunsReversedAndKeepsThem() {
        ListView list = openList(3);
        // Row 0 is today's run, so the server's order is shown reversed, and the speed text
        // appears as sent, with no rounding.
        assertRow(list, 0, TODAY, "2500", "3.1234567", true);
        assertRow(list, 1, "2024-03-06", "1500", "3.25", false);
        assertRow(list, 2, "2024-03-04", "2000", "2.5", true);

        // With the server gone, the rows kept in the table are what shows.
        server.stop();
        // The list is static and outlives the first screen, so it is emptied to make the second
        // screen fill it from the table alone.
        RunningInfoActivity.listRunningInfos = new ArrayList<>();
        ListView again = openList(3);
        assertRow(again, 0, TODAY, "2500", "3.1234567", true);
        assertRow(again, 2, "2024-03-04", "2000", "2.5", true);
    }

    @Test
    public void pullRefreshesAndFlingsLeave() throws Exception {
        ListView list = openList(3);
        RunningInfoActivity screen = (RunningInfoActivity) list.getContext();
        SwipeRefreshLayout refresh = screen.findViewById(R.id.srl_refresh);
        // Waits for the opening refresh to end, so the count of 4 below can only come from the
        // pull.
        waitFor(() -> !refresh.isRefreshing());
        // The new run is appended to the server's runs.csv. The refresh listener is then read from
        // the layout's private field and called directly, in place of a pull gesture.
        Files.write(data.resolve("runs.csv"), "1001,2024-03-08,1800,2.9,07:30,true\n".getBytes(StandardCharsets.UTF_8),
                StandardOpenOption.APPEND);
        ((SwipeRefreshLayout.OnRefreshListener) field(refresh, "mListener")).onRefresh();
        waitFor(() -> list.getAdapter().getCount() == 4);
        assertRow(list, 0, "2024-03-08", "1800", "2.9", true);

        // A fling of -400 opens the line chart; one of 400 finishes the screen.
        fling(list, -400, 0);
        assertEquals(LineChartActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        fling(list, 400, 0);
        assertTrue(screen.isFinishing());
    }

    private static ListView openList(int rows) {
        ListView list = open(RunningInfoActivity.class, "1001", "pw1").findViewById(R.id.lv_running);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == rows);
        return list;
    }

    private static void assertRow(ListView list, int i, String date, String metres, String speed, boolean valid) {
        // A null convertView makes the adapter build a new row view for position i.
        View row = list.getAdapter().getView(i, null, list);
        assertEquals(String.valueOf(i + 1), text(row, R.id.tv_no));
        assertEquals(date, text(row, R.id.tv_data));
        assertEquals(metres, text(row, R.id.tv_mileage));
        assertEquals(speed, text(row, R.id.tv_speed));
        assertEquals(list.getContext().getString(valid ? R.string.valid : R.string.invalid), text(row, R.id.tv_valid));
        assertEquals(valid ? Color.GREEN : Color.RED, ((TextView) row.findViewById(R.id.tv_valid)).getCurrentTextColor());
    }
}
