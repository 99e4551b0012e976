package com.velmeria.sunnyrun;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.velmeria.sunnyrun.activity.RunningInfoActivity;
import com.velmeria.sunnyrun.application.BaseApplication;
import com.velmeria.sunnyrun.config.ServerConfig;
import com.wgwe.sunnyrun.R;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.xutils.common.task.PriorityExecutor;
import org.xutils.http.HttpTask;
import org.xutils.x;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import stub.StubServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Starts the server stand-in on data of the test's own, reached through the HTTP proxy setting. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHarness {
    protected static final String TODAY = LocalDate.now().toString();
    protected Path data;
    protected StubServer server;

    @Before
    public void startServer() throws Exception {
        data = Files.createTempDirectory("stub-data");
        write("students.csv", "id,password,name,group\n1001,pw1,张三,男子组\n1002,p/w?2#%,李四,女子组\n");
        write("groups.csv", "name,weeks,speed,metres\n男子组,10,2.5,2000\n女子组,8,2.0,1600\n");
        write("runs.csv", "student,date,metres,speed,time,valid\n1001,2024-03-04,2000,2.5,07:10,true\n"
                + "1001,2024-03-06,1500,3.25,07:20,false\n1001," + TODAY + ",2500,3.1234567,18:00,true\n"
                + "1002," + TODAY + ",3000,2.8,18:30,true\n");
        write("schools.csv", "name,host,port\n北校区,north.example,8081\n南校区,south.example,8082\n");
        write("announcement.html", "<p>本周<b>长跑</b>测试</p>");
        write("update.properties", "versionName=1.0\nversionCode=1\nupdateTips=修复问题\napk=new.apk\n");
        write("new.apk", "not a package");
        server = StubServer.start(0, data);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        // Static fields of the app: each test starts as after a first start's login screen.
        ServerConfig.host = "default-school.example";
        RunningInfoActivity.listRunningInfos = new ArrayList<>();
    }

    @After
    public void stopServer() throws Exception {
        // Answers and background work that a screen started arrive in its own test: later, they
        // would land in the next test's screens and tables.
        waitFor(AppHarness::settled);
        server.stop();
        x.getDb(app().getDaoConfig()).close();
    }

    /** No HTTP request or AsyncTask runs, and no callback of theirs waits on the main looper. */
    private static boolean settled() {
        for (String name : new String[]{"HTTP_EXECUTOR", "CACHE_EXECUTOR"}) {
            try {
                Field field = HttpTask.class.getDeclaredField(name);
                field.setAccessible(true);
                if (busy(((PriorityExecutor) field.get(null)).getThreadPoolExecutor())) return false;
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        }
        // Checked after the pools: a task posts its callbacks before it ends.
        return !busy((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR) && shadowOf(getMainLooper()).isIdle();
    }

    private static boolean busy(ThreadPoolExecutor pool) {
        return pool.getActiveCount() > 0 || !pool.getQueue().isEmpty();
    }

    protected void write(String name, String text) throws Exception {
        Files.write(data.resolve(name), text.getBytes(StandardCharsets.UTF_8));
    }

    protected static BaseApplication app() {
        return (BaseApplication) RuntimeEnvironment.getApplication();
    }

    /** Idles the main looper until the condition holds, as the HTTP callbacks arrive there. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out");
            shadowOf(getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Opens a screen as the signed-in student, as HomeActivity does. */
    protected static <T extends Activity> T open(Class<T> screen, String id, String password) {
        app().setmUserName(id).setmPassword(password);
        return Robolectric.buildActivity(screen, new Intent().putExtra("id", id)).setup().get();
    }

    /** Starts the app as the launcher does: the manifest's MAIN / LAUNCHER activity. */
    protected static Activity launch() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<?> screen = Class.forName(launch.getComponent().getClassName());
        return Robolectric.buildActivity(screen.asSubclass(Activity.class), launch).setup().get();
    }

    /** Lets the clock run in small steps until the screen starts another. */
    protected static void awaitNextScreen(Activity from) {
        waitFor(() -> {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(10));
            return shadowOf(from).peekNextStartedActivity() != null;
        });
    }

    /** Opens the screen that the given one started, with the intent it was given. */
    protected static Activity follow(Activity from) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen started", intent);
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    protected static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** A quick swipe by (dx, dy) over the view, as a finger would make it. */
    protected static void fling(View view, float dx, float dy) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 300, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 300 + dx / 2, 300 + dy / 2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 300 + dx, 300 + dy, 0));
    }

    /** Reads a field that its class keeps private: the chart stand-in's data, a list or a listener. */
    protected static Object field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    protected static String snackbar(Activity activity) {
        View view = activity.findViewById(R.id.snackbar_text);
        return view == null ? null : ((TextView) view).getText().toString();
    }
}
