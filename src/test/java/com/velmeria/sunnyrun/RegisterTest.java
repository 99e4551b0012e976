/*
 * Registers the device for a student id on the registration screen. It checks the toast for a
 * blank id, a known id and an unknown id, and the row written to the server's registrations file.
 */
package com.velmeria.sunnyrun;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.velmeria.sunnyrun.activity.RegisteActivity;
import com.wgwe.sunnyrun.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class RegisterTest extends AppHarness {

    private static void register(RegisteActivity screen, String id, String toast) {
        ((EditText) screen.findViewById(R.id.et_sid)).setText(id);
        ArrayList<View> found = new ArrayList<>();
        // The button is found by its label rather than by id; register then waits for the expected
        // toast, which arrives asynchronously.
        screen.getWindow().getDecorView().findViewsWithText(found, "注册", View.FIND_VIEWS_WITH_TEXT);
        for (View view : found) {
            if (view instanceof Button) view.performClick();
        }
        waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void registersThisDeviceForAKnownStudent() throws Exception {
        RegisteActivity screen = Robolectric.buildActivity(RegisteActivity.class).setup().get();
        String mac = "dc815fe64f0e890fe2e9360d7fb27efa";
        assertEquals(mac, text(screen, R.id.et_mac));

        // A single space counts as empty input.
        register(screen, " ", "输入不能为空！");
        register(screen, "1002", "注册成功");
        String kept = new String(Files.readAllBytes(data.resolve("registrations.csv")), StandardCharsets.UTF_8);
        assertTrue(kept, kept.contains("demodemoxxxx4234324demo,1002"));
        // Id 9999 gets the failure toast.
        register(screen, "9999", "注册失败");
    }
}
