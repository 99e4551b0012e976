/*
 * Tests the launch path from the splash screen: its version text, background and permission
 * request, the move to login after two seconds, and the settings offer after permissions are
 * denied. It also covers the update check driven by update.properties on the server. A higher
 * version code brings an offer, and accepting it downloads the package. The package is installed
 * when its package name and signatures match this app and deleted otherwise. Each update path
 * tested, whether accepted, refused, cancelled, older or failed, ends by starting LoginActivity,
 * which next() waits for.
 */
package com.velmeria.sunnyrun;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.velmeria.sunnyrun.activity.LoginActivity;
import com.velmeria.sunnyrun.activity.SplashActivity;
import com.wgwe.sunnyrun.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartTest extends AppHarness {
    private static final String LOGIN = LoginActivity.class.getName();

    /** Names the screen that the splash moves on to. */
    private static String next(Activity splash) {
        // getNextStartedActivity consumes the started intent, so a later call sees only a later
        // start.
        awaitNextScreen(splash);
        return shadowOf(splash).getNextStartedActivity().getComponent().getClassName();
    }

    /**
     * Set by updateOffer, so tests that use it can read that splash afterwards.
     */
    private Activity splash;

    private AlertDialog updateOffer() throws Exception {
        // Version code 2 is higher than the app's, so the check makes an offer.
        write("update.properties", "versionName=2.0\nversionCode=2\nupdateTips=修复问题\napk=new.apk\n");
        splash = launch();
        // The offer is polled because the check runs over the network; there may be no dialog at
        // all until then.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("最新版本:2.0", shadowOf(offer).getTitle().toString());
        return offer;
    }

    @Test
    public void launcherShowsSplashThenLoginAfterTwoSeconds() throws Exception {
        long start = SystemClock.uptimeMillis();
        Activity splash = launch();
        TextView version = splash.findViewById(R.id.tv_version);
        assertEquals("版本号：1.0", version.getText().toString());
        Drawable background = splash.findViewById(R.id.rl_root).getBackground();
        // The background is one of four splash images, so the test accepts any of them.
        int image = shadowOf(background).getCreatedFromResId();
        assertTrue(Arrays.asList(R.mipmap.splash_1, R.mipmap.splash_2, R.mipmap.splash_3, R.mipmap.splash_4).contains(image));
        // The light splash_4 gets black version text.
        assertEquals(image == R.mipmap.splash_4, version.getCurrentTextColor() == splash.getColor(R.color.text_color_black));
        assertTrue(Arrays.asList(shadowOf(splash).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.WRITE_EXTERNAL_STORAGE));

        assertEquals(LOGIN, next(splash));
        // At least 2000 ms of uptime must pass before login is started.
        assertTrue(SystemClock.uptimeMillis() - start >= 2000);
    }

    @Test
    public void deniedPermissionsOfferTheSettingsOnce() {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
        int[] denied = new int[request.requestedPermissions.length];
        Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        // Denying every requested permission makes the splash offer the app's settings screen.
        splash.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, denied);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(splash).getNextStartedActivity().getAction());

        // A second denial shows no new dialog, because the latest dialog is still the first one.
        splash.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, denied);
        assertEquals(dialog, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void updateDownloadedThatIsNotThisAppIsDeleted() throws Exception {
        // Downloading needs mounted external storage; the unmounted case ends in the no-sdcard
        // toast below.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        AlertDialog offer = updateOffer();
        assertEquals("修复问题", shadowOf(offer).getMessage().toString());
        offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        AlertDialog progress = ShadowAlertDialog.getLatestAlertDialog();
        waitFor(() -> "更新包校验失败！".equals(ShadowToast.getTextOfLatestToast()));
        // The progress dialog showed the whole file downloaded, and is closed.
        View bar = progress.findViewById(R.id.pb_progress);
        // Max and progress are read by reflection. The downloaded file is the text "not a
        // package", so both equal its length and the package check fails.
        assertEquals(field(bar, "max"), field(bar, "progress"));
        assertEquals("not a package".length(), field(bar, "max"));
        assertFalse(progress.isShowing());
        // The rejected download is removed, and the splash still goes on to login.
        assertFalse(new File(Environment.getExternalStorageDirectory(), "update.apk").exists());
        assertEquals(LOGIN, next(splash));
    }

    @Test
    public void updateOfThisAppWithItsSignaturesIsInstalled() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Context context = RuntimeEnvironment.getApplication();
        Signature[] signatures = {new Signature("0a0b0c")};
        // The installed app and the downloaded archive get the same package name and signatures,
        // which makes the splash start the installer instead of deleting the file.
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).signatures = signatures;
        PackageInfo archive = new PackageInfo();
        archive.packageName = context.getPackageName();
        archive.signatures = signatures;
        File apk = new File(Environment.getExternalStorageDirectory(), "update.apk");
        shadowOf(context.getPackageManager()).setPackageArchiveInfo(apk.getAbsolutePath(), archive);

        updateOffer().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(splash).getNextStartedActivityForResult(); // the permission request, made at start
        // The installer is started for a result, asynchronously, once the download ends.
        waitFor(() -> shadowOf(splash).peekNextStartedActivityForResult() != null);
        Intent install = shadowOf(splash).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(apk.getAbsolutePath(), install.getData().getPath());
        assertTrue(apk.exists());
        // Back from the installer, login opens at once.
        shadowOf(splash).receiveResult(install, Activity.RESULT_CANCELED, null);
        assertEquals(LOGIN, next(splash));
    }

    @Test
    public void declinedCancelledOrUnstorableUpdateGoesOnToLogin() throws Exception {
        // Refusing the offer, cancelling its dialog, and accepting it without storage all end in
        // login; the third also shows the no-sdcard toast.
        updateOffer().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertEquals(LOGIN, next(splash));

        updateOffer().cancel();
        assertEquals(LOGIN, next(splash));

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        updateOffer().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(LOGIN, next(splash));
        assertEquals("没有找到sdcard!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void failedOrOlderUpdateCheckStillGoesOnToLogin() throws Exception {
        // Version code 0 is below the app's own, so no offer appears and a toast says the current
        // version is too high.
        write("update.properties", "versionName=0.9\nversionCode=0\nupdateTips=旧版\napk=new.apk\n");
        Activity splash = launch();
        assertEquals(LOGIN, next(splash));
        assertEquals("当前版本太高，无法更新！", ShadowToast.getTextOfLatestToast());

        // With the server stopped, the check fails with the network toast, and login still
        // follows.
        server.stop();
        splash = launch();
        assertEquals(LOGIN, next(splash));
        assertEquals("网络连接异常", ShadowToast.getTextOfLatestToast());
    }
}
