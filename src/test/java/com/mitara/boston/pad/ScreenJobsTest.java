/*
 * Robolectric tests of the pad app's screens, logging and app starter, each run against a Host
 * built in start and exited in stop. A test launches a screen or calls code directly, then pushes
 * new state through LiveDataRepo, the CasthalDevice stub or a broadcast. It advances the app with
 * host.run or host.until and then checks views, toasts, captured logs, started intents or the log
 * files.
 */
package com.mitara.boston.pad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.casthal.BostonBatteryInfo;
import android.casthal.CasthalDevice;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import ch.qos.logback.classic.Logger;
import ch.qos.logback.classic.AsyncAppender;
import ch.qos.logback.core.rolling.RollingFileAppender;
import ch.qos.logback.core.rolling.SizeAndTimeBasedRollingPolicy;
import com.mitara.boston.pad.debug.DebugActivity;
import com.mitara.boston.pad.view.CastFragment;
import com.zalmevik.hitv.hicloud.StartAppUtil;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.slf4j.LoggerFactory;
import timber.log.Timber;

/** Jobs 10-13: debug switch, main screen, TV app starter and the rolling log files. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Host.GattServer.class, Host.Wifi.class})
public class ScreenJobsTest {
    // JUnit makes a new instance for each test, so this is read from Robolectric's environment
    // again for every test.
    Application app = RuntimeEnvironment.getApplication();
    Host host;

    @Before
    public void start() {
        host = Host.of(app);
    }

    @After
    public void stop() throws Exception {
        host.exit();
    }

    @Test
    public void debugIntentTurnsOnDebugLogAndFinishes() throws Exception {
        // This is the control case: an activity started with another action must not finish, which
        // shows that only the enable action closes the screen.
        DebugActivity other = Robolectric.buildActivity(DebugActivity.class, new Intent("other")).setup().get();
        DebugActivity debug = Robolectric.buildActivity(DebugActivity.class, new Intent(DebugActivity.ENABLE_LOG_ACTION)).setup().get();
        assertEquals("Debug log 已开启", ShadowToast.getTextOfLatestToast());
        Timber.d("now in debug");
        assertTrue(ShadowLog.getLogs().stream().anyMatch(l -> l.msg.equals("now in debug")));
        // The two runs bracket the close: the screen is still open after 350 and finishing by 600
        // in all, so a close delay outside that window fails here.
        host.run(350);
        assertFalse(debug.isFinishing());
        host.run(250);
        assertTrue(debug.isFinishing());
        assertFalse(other.isFinishing());
    }

    int drawable(View v) {
        return shadowOf(v.getBackground()).getCreatedFromResId();
    }

    // getIdentifier gives 0 for an unknown name, so a missing level drawable fails the equals
    // rather than the build.
    int id(String name) {
        return app.getResources().getIdentifier(name, "drawable", app.getPackageName());
    }

    @Test
    public void batteryPicksDrawableByLevel() throws Exception {
        // This sets the value without setBatteryInfo, so no listener fires and the screen must
        // read the level itself when it starts.
        CasthalDevice.batteryInfo = new BostonBatteryInfo(1, 42);
        View screen = host.launch().getWindow().getDecorView();
        host.run(300);
        assertEquals(id("battery_darwin_only_42"), drawable(screen.findViewById(R.id.battery_level)));
        assertEquals(R.drawable.battery_top, drawable(screen.findViewById(R.id.battery_top)));
        // setBatteryInfo calls the battery listeners, so the open screen must redraw without a
        // relaunch; at 7 the top piece switches to its low variant.
        CasthalDevice.setBatteryInfo(new BostonBatteryInfo(1, 7));
        host.run(300);
        assertEquals(id("battery_darwin_only_7"), drawable(screen.findViewById(R.id.battery_level)));
        assertEquals(R.drawable.battery_top_low, drawable(screen.findViewById(R.id.battery_top)));
        CasthalDevice.setBatteryInfo(new BostonBatteryInfo(1, 150)); // no drawable for it
        host.run(300);
        // A level of 150 is expected to fall back to the drawable for 50.
        assertEquals(R.drawable.battery_darwin_only_50, drawable(screen.findViewById(R.id.battery_level)));
        // chargingState is 1 in every info above, yet the dot stays hidden, because it is expected
        // to follow the charge-connection broadcast below and not the HAL's state.
        assertEquals(View.GONE, screen.findViewById(R.id.battery_dot).getVisibility());
        app.sendBroadcast(new Intent("smartisan.intent.action.BOSTON_CHARGE_CONNECTION_STATE")
                .putExtra("smartisan.intent.action.extra.CHARGE_STATE", 1));
        host.run(300);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.battery_dot).getVisibility());
    }

    @Test
    public void mainScreenStopsUpdatingWhenCastReplacesIt() throws Exception {
        List<Throwable> crashes = new CopyOnWriteArrayList<>(); // an uncaught exception ends the app
        // The handler is saved and restored in finally, so later tests in the same JVM keep their
        // own default handler.
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> crashes.add(e));
        try {
            MainActivity main = host.launch();
            host.run(300);
            main.jalneNixController.onConnecting("phone-1"); // the cast sink: a phone starts casting
            host.run(300);
            assertTrue(main.getSupportFragmentManager().findFragmentById(android.R.id.content) instanceof CastFragment);
            CasthalDevice.setBatteryInfo(new BostonBatteryInfo(1, 60)); // no longer shown anywhere
            // If anything from the replaced screen still touches its views on a battery change,
            // the exception lands in crashes.
            host.run(300);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
        // List.of() equals any empty list, so this passes only when nothing crashed, and a failure
        // prints the collected exceptions.
        assertEquals(List.of(), crashes);
    }

    @Test
    public void eachStateShowsItsText() throws Exception {
        View screen = host.launch().getWindow().getDecorView();
        String[][] shown = {{"UNPAIRED", "Connect the phone to pair"}, {"ERROR", "Pairing check failed"},
            {"RECONNECTING_WIFI", "Reconnecting to Wi-Fi…"}, {"PAIRED", "Pairing…"}}; // PAIRED needs a BLE client
        for (String[] s : shown) {
            // valueOf throws IllegalArgumentException for a name the enum lacks.
            LiveDataRepo.INSTANCE.getConnectionStateData().setValue(ConnectionState.valueOf(s[0]));
            host.run(100);
            // The text plus a newline must appear, so it has to end a line of the screen dump, and
            // the failure message prints that whole dump.
            assertTrue(s[0] + ": " + Host.screen(screen), Host.screen(screen).contains(s[1] + "\n"));
        }
    }

    @Test
    public void timeoutsFallBackAndHelpAppears() throws Exception {
        View screen = host.launch().getWindow().getDecorView();
        LiveDataRepo.INSTANCE.getConnectionStateData().setValue(ConnectionState.CONNECTING_WIFI);
        // The state must still read connecting after 14000, then fall back to PAIRING within 4000
        // more.
        host.run(14000);
        assertTrue(Host.screen(screen).contains("Connecting to Wi-Fi…"));
        host.until(() -> LiveDataRepo.INSTANCE.getConnectionStateData().getValue() == ConnectionState.PAIRING, 4000);
        assertEquals(ConnectionState.PAIRING, LiveDataRepo.INSTANCE.getConnectionStateData().getValue());
        assertEquals("Could not connect to Wi-Fi", ShadowToast.getTextOfLatestToast());
        View help = screen.findViewById(R.id.question_mark);
        assertEquals(View.GONE, help.getVisibility());
        // The help mark appears only after a further wait of up to 18000; the second timeout, from
        // WIFI_CONNECTED, falls back the same way with its own toast.
        host.until(() -> help.getVisibility() == View.VISIBLE, 18000);
        assertEquals(View.VISIBLE, help.getVisibility());
        help.performClick();
        assertTrue(Host.screen(screen).contains(app.getString(R.string.help)));
        LiveDataRepo.INSTANCE.getConnectionStateData().setValue(ConnectionState.WIFI_CONNECTED);
        host.until(() -> LiveDataRepo.INSTANCE.getConnectionStateData().getValue() == ConnectionState.PAIRING, 18000);
        assertEquals(ConnectionState.PAIRING, LiveDataRepo.INSTANCE.getConnectionStateData().getValue());
        assertEquals("Could not start casting", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void appStarterStartsComponentBroadcastOrMarket() throws Exception {
        // Only com.example.tv is installed, so the absent package in the last call takes the
        // market path.
        PackageInfo tv = new PackageInfo();
        tv.packageName = "com.example.tv";
        shadowOf(app.getPackageManager()).installPackage(tv);
        StartAppUtil starter = StartAppUtil.getInstance();
        Context tvApp = Robolectric.buildActivity(Activity.class).setup().get(); // the caller's screen
        starter.startApp(tvApp, "{\"startupType\":1,\"packageName\":\"com.example.tv\",\"startupCommand\":\"com.example.tv.Play\",\"startupUrl\":\"{}\"}");
        assertEquals("com.example.tv.Play", shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // Type 2 sends startupCommand as a broadcast with each key of the JSON in startupUrl as a
        // string extra, so id 7 arrives as extra id; the last entry of the list is this call's
        // broadcast.
        starter.startApp(tvApp, "{\"startupType\":2,\"packageName\":\"com.example.tv\",\"startupCommand\":\"com.example.tv.OPEN\",\"startupUrl\":\"{\\\"id\\\":\\\"7\\\"}\"}");
        Intent sent = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
        assertEquals("com.example.tv.OPEN", sent.getAction());
        assertEquals("7", sent.getStringExtra("id"));
        starter.startApp(tvApp, "{\"startupType\":3,\"packageName\":\"com.example.tv\",\"startupCommand\":\"android.intent.action.VIEW\",\"startupUrl\":\"tv://play/7\"}");
        assertEquals("tv://play/7", shadowOf(app).getNextStartedActivity().getDataString());
        starter.startApp(tvApp, "{\"startupType\":1,\"packageName\":\"com.example.absent\",\"startupCommand\":\"x.Main\",\"startupUrl\":\"{}\"}");
        assertEquals("himarket://details?id=com.example.absent&isAutoDownload=1", shadowOf(app).getNextStartedActivity().getDataString());
    }

    @Test
    public void logFilesRollUnderExternalCache() throws Exception {
        Timber.i("info stays in logcat");
        Timber.w("warning goes to the file");
        // Writes go through an AsyncAppender on its own thread, so the test waits before it reads
        // the file.
        host.run(500);
        File log = new File(app.getExternalCacheDir(), "cachedLogs.log");
        String written = new String(Files.readAllBytes(log.toPath()));
        assertTrue(written, written.contains("warning goes to the file"));
        assertFalse(written.contains("info stays in logcat"));
        Logger root = (Logger) LoggerFactory.getLogger(Logger.ROOT_LOGGER_NAME);
        // next() takes the first appender the ASYNC wrapper holds and throws
        // NoSuchElementException if it holds none.
        RollingFileAppender<?> file = (RollingFileAppender<?>) ((AsyncAppender) root.getAppender("ASYNC")).iteratorForAppenders().next();
        SizeAndTimeBasedRollingPolicy<?> policy = (SizeAndTimeBasedRollingPolicy<?>) file.getRollingPolicy();
        // In logback, %d{yyyy-MM-dd} starts a new file each day and %i numbers the files within a
        // day once one reaches maxFileSize; maxHistory 7 keeps seven days.
        assertEquals(new File(app.getExternalCacheDir(), "cachedLogs.%d{yyyy-MM-dd}.%i.log").getPath(), policy.getFileNamePattern());
        assertEquals(7, policy.getMaxHistory());
        assertEquals("5 MB", field(policy, "maxFileSize"));
        assertEquals("40 MB", field(policy, "totalSizeCap"));
    }

    // This walks from the object's class up through its superclasses, since getDeclaredField sees
    // only a class's own fields. The first match is returned through String.valueOf, so a null
    // value gives "null", and a name found nowhere throws NoSuchFieldException.
    static String field(Object o, String name) throws ReflectiveOperationException {
        for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return String.valueOf(f.get(o));
            } catch (NoSuchFieldException next) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }
}
