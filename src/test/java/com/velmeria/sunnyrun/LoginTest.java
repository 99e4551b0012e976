/*
 * Drives the login screen in Robolectric against the server that the harness runs: picking a
 * school, logging in with right, wrong, empty and URL-unsafe passwords, remembering a password
 * across starts, and confirming exit on back. Each test builds a fresh LoginActivity with login(),
 * fills the fields with enter() and presses the button with tapLogin(). Answers that come over the
 * network are awaited with waitFor, while checks made before any request are asserted at once. The
 * picked school and a remembered password live in shared preferences, so later screens in the same
 * test see them.
 */
package com.velmeria.sunnyrun;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.velmeria.sunnyrun.activity.HomeActivity;
import com.velmeria.sunnyrun.activity.LoginActivity;
import com.velmeria.sunnyrun.config.ServerConfig;
import com.wgwe.sunnyrun.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginTest extends AppHarness {

    private static LoginActivity login() {
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    private static void enter(LoginActivity login, String id, String password) {
        ((EditText) login.findViewById(R.id.et_name)).setText(id);
        ((EditText) login.findViewById(R.id.et_pass)).setText(password);
    }

    private static void tapLogin(LoginActivity login) {
        login.findViewById(R.id.bt_login).performClick();
        // Idling the main looper runs the work the click posted, such as a snackbar or a dialog,
        // before the caller asserts.
        shadowOf(getMainLooper()).idle();
    }

    /** Waits for the answer of a login that the server refuses or never gets. */
    private static void assertRefused(LoginActivity login, String message) {
        // The button label is checked only after the refusal text has appeared, so it reflects the
        // state after the attempt ended.
        waitFor(() -> message.equals(snackbar(login)));
        assertEquals("登录", text(login, R.id.bt_login));
    }

    @Test
    public void choosingEitherSchoolOnFirstStartSendsLoginThere() {
        LoginActivity login = login();
        SharedPreferences cached = login.getSharedPreferences("school_domain", 0);
        // School hosts arrive asynchronously in this preference file, one entry per school name,
        // so the test waits for both before it opens the picker.
        waitFor(() -> cached.getAll().size() == 2);
        assertEquals("north.example:8081", cached.getString("北校区", null));
        String[] names = {"北校区", "南校区"};
        String[] hosts = {"north.example:8081", "south.example:8082"};
        for (int i = 0; i < names.length; i++) {
            login.findViewById(R.id.tv_school).performClick();
            AlertDialog schools = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(2, schools.getListView().getCount());
            shadowOf(schools).clickOnItem(i);
            assertEquals(names[i], text(login, R.id.tv_school));
            // Picking an item changes three things together: the label, the host in ServerConfig,
            // and the saved choice. After the loop, the south school at index 1 is the one in
            // effect for the login below.
            assertEquals(hosts[i], ServerConfig.host);
            assertEquals(hosts[i], login.getSharedPreferences("config", 0).getString("school_selected_host", null));
        }
        enter(login, "1001", "pw1");
        tapLogin(login);
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        assertEquals(HomeActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void rightPasswordOpensHomeAndIsKeptWhenRemembered() {
        LoginActivity login = login();
        enter(login, "1001", "pw1");
        tapLogin(login);
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        Intent home = shadowOf(login).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertEquals("1001", home.getStringExtra("id"));
        assertEquals("1001", app().getmUserName());
        assertTrue(login.isFinishing());
        // The kept value is non-empty yet differs from the typed text, so the password is not
        // stored as plain text, while the next start below still shows pw1.
        String kept = login.getSharedPreferences("passwordFile", 0).getString("1001", "");
        assertNotEquals("", kept);
        assertNotEquals("pw1", kept);

        // The next start fills in the last id and its password; not ticked, it is kept no more.
        LoginActivity again = login();
        assertEquals("1001", text(again, R.id.et_name));
        assertEquals("pw1", text(again, R.id.et_pass));
        ((CheckBox) again.findViewById(R.id.cb_remberPass)).setChecked(false);
        // With the box cleared, this login drops the kept password, so the fresh screen after it
        // shows an empty password field.
        tapLogin(again);
        waitFor(() -> shadowOf(again).peekNextStartedActivity() != null);
        assertEquals("", text(login(), R.id.et_pass));

        // Characters that mean something in a URL are sent as part of the password.
        LoginActivity other = login();
        enter(other, "1002", "p/w?2#%");
        tapLogin(other);
        // Waits until the app records 1002 as the user, which happens only once that login went
        // through.
        waitFor(() -> "1002".equals(app().getmUserName()));
    }

    @Test
    public void loginRefusesEmptyFieldsWrongPasswordAndNoServer() {
        LoginActivity login = login();
        tapLogin(login);
        // No wait is needed here: an empty id is refused before any request is made.
        assertEquals("学号不能为空", snackbar(login));
        enter(login, "1001", "");
        login.findViewById(R.id.bt_login).performClick();
        // The new message waits until the last one has left; a garbage collection meanwhile must
        // not lose it.
        System.gc();
        shadowOf(getMainLooper()).idle();
        assertEquals("密码不能为空", snackbar(login));

        // The keyboard's action logs in too.
        enter(login, "1001", "wrong");
        ((TextView) login.findViewById(R.id.et_pass)).onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertRefused(login, "密码错误，请重新输入");

        // Stopping the server turns the next attempt into the network-failure refusal instead of
        // the wrong-password one.
        server.stop();
        enter(login, "1001", "pw1");
        tapLogin(login);
        assertRefused(login, "网络异常,无法连接到服务器");
    }

    @Test
    public void backAsksBeforeLeaving() {
        LoginActivity login = login();
        login.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Back fed straight to onKeyDown opens a confirmation dialog. The dialog is the
        // support-library AlertDialog, so it is cast to that type to reach its positive button,
        // which finishes the activity.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("确定退出本应用吗？", text(dialog.getWindow().getDecorView(), android.R.id.message));
        ((android.support.v7.app.AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(login.isFinishing());
    }
}
