package com.velmeria.sunnyrun;

import android.app.Activity;
import android.content.SharedPreferences;

import com.velmeria.sunnyrun.activity.PersonInfoActivity;
import com.wgwe.sunnyrun.R;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class PersonInfoTest extends AppHarness {
    @Test
    public void showsGroupFromServerAndKeepsIt() {
        Activity screen = open(PersonInfoActivity.class, "1001", "pw1");
        SharedPreferences kept = screen.getSharedPreferences("personInfo", 0);
        // The server's answer, not a row that an earlier screen left in the table.
        waitFor(() -> kept.contains("times"));
        assertEquals("男子组", text(screen, R.id.et_group));
        assertEquals("张三", text(screen, R.id.et_name));
        assertEquals("1001", text(screen, R.id.et_id));
        assertEquals("10", text(screen, R.id.et_times));
        assertEquals("2.5 m/s", text(screen, R.id.et_speed));
        assertEquals("2000 m", text(screen, R.id.et_mill));
        assertEquals("10", kept.getString("times", null));
        assertEquals("2000", kept.getString("mileages", null));

        // With the server gone, the row kept in runner_info is what shows.
        server.stop();
        Activity again = open(PersonInfoActivity.class, "1001", "pw1");
        assertEquals("男子组", text(again, R.id.et_group));
        assertEquals("2000 m", text(again, R.id.et_mill));
    }
}
