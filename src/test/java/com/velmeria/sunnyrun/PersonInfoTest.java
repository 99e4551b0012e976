package com.velmeria.sunnyrun;

import android.app.Activity;

import com.velmeria.sunnyrun.activity.PersonInfoActivity;
import com.wgwe.sunnyrun.R;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class PersonInfoTest extends AppHarness {
    @Test
    public void showsGroupFromServerAndKeepsIt() {
        Activity screen = open(PersonInfoActivity.class, "1001", "pw1");
        waitFor(() -> text(screen, R.id.et_group).equals("男子组"));
        assertEquals("张三", text(screen, R.id.et_name));
        assertEquals("1001", text(screen, R.id.et_id));
        assertEquals("10", text(screen, R.id.et_times));
        assertEquals("2.5 m/s", text(screen, R.id.et_speed));
        assertEquals("2000 m", text(screen, R.id.et_mill));
        assertEquals("10", screen.getSharedPreferences("personInfo", 0).getString("times", null));
        assertEquals("2000", screen.getSharedPreferences("personInfo", 0).getString("mileages", null));

        // With the server gone, the row kept in runner_info is what shows.
        server.stop();
        Activity again = open(PersonInfoActivity.class, "1001", "pw1");
        assertEquals("男子组", text(again, R.id.et_group));
        assertEquals("2000 m", text(again, R.id.et_mill));
    }
}
