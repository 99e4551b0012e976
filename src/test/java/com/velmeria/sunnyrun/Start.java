package com.velmeria.sunnyrun;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.wgwe.sunnyrun.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Paths;
import java.time.Duration;

import stub.StubServer;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start: the app from its launcher activity in Robolectric, against the server
 * stand-in and its data in stubs/server/data; prints each screen it reaches. Not part of the suite.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() throws Exception {
        StubServer server = StubServer.start(0, Paths.get("stubs/server/data"));
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        try {
            Context context = RuntimeEnvironment.getApplication();
            Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            Activity splash = Robolectric.buildActivity(
                    Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
            System.out.println("Screen: " + splash.getClass().getSimpleName() + ", " + AppHarness.text(splash, R.id.tv_version));
            AppHarness.waitFor(() -> {
                shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
                return shadowOf(splash).peekNextStartedActivity() != null;
            });
            Activity next = AppHarness.follow(splash);
            System.out.println("Screen: " + next.getClass().getSimpleName() + ", school: "
                    + AppHarness.text(next, R.id.tv_school) + ", button: " + AppHarness.text(next, R.id.bt_login));
        } finally {
            server.stop();
        }
    }
}
