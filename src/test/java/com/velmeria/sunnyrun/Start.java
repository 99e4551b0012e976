package com.velmeria.sunnyrun;

import android.app.Activity;

import com.wgwe.sunnyrun.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Paths;

import stub.StubServer;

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
            Activity splash = AppHarness.launch();
            System.out.println("Screen: " + splash.getClass().getSimpleName() + ", " + AppHarness.text(splash, R.id.tv_version));
            AppHarness.awaitNextScreen(splash);
            Activity next = AppHarness.follow(splash);
            System.out.println("Screen: " + next.getClass().getSimpleName() + ", school: "
                    + AppHarness.text(next, R.id.tv_school) + ", button: " + AppHarness.text(next, R.id.bt_login));
        } finally {
            server.stop();
        }
    }
}
