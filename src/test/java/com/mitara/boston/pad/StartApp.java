/*
 * A manual launcher run as a Robolectric test: it fixes the system properties and HAL values the
 * app reads, creates a Phone over target/phone-files and launches the main screen through Host. It
 * then connects a Bluetooth phone that writes two opening lines. After that it loops for ever, and
 * each pass relays typed lines, advances the app and prints only what is new: notifications,
 * posts, screen text and the cast receiver's port. When enabled, the Clock plugin moves
 * Robolectric's clock before the application is created.
 */
package com.mitara.boston.pad;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothDevice;
import android.casthal.CasthalDevice;
import android.os.SystemClock;
import android.view.SurfaceView;
import com.mitara.boston.base.ota.transfer.TransferUtils;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.Date;
import java.util.HashSet;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSystem;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowSystemProperties;

/**
 * Starts the pad app under Robolectric (BostonApplication, then MainActivity) and keeps it running
 * until the process is stopped, printing the screen's texts whenever they change. The paired phone
 * connects over Bluetooth and sends the Wi-Fi of its hotspot, so that the cast receiver starts;
 * each line typed on standard input is written by the phone over Bluetooth too, e.g.
 * "[VI : A1B2C3#112233445566#0]". The phone's side of the command link (port 6789) prints what the
 * pad posts to it and serves target/phone-files. Not a test: run by exec:exec@start (see README).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Host.GattServer.class, Host.Wifi.class})
public class StartApp {
    // The loop below has no exit, so run ends only when something throws or the process is
    // stopped.
    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("application: " + app.getClass().getName());
        // what the device's image and its HAL tell
        ShadowSystemProperties.override("ro.smartisan.version", "7.0.1-20261201");
        ShadowSystemProperties.override("ro.build.product", "boston");
        ShadowSystemProperties.override("ro.product.board", "boston");
        ShadowSystemProperties.override("ro.build.type", "user");
        ShadowSystemProperties.override("ro.smartisan.tag", "release");
        ShadowSystemProperties.override("ro.build.date.utc", "1764547200");
        // The CasthalManager stub reads these static fields, so setting them before launch means
        // the app sees them on its first read.
        CasthalDevice.bostonName = "boston";
        CasthalDevice.bostonSn = "B0570N000001";
        CasthalDevice.bostonSid = "B0570N000001";
        CasthalDevice.remoteBtMac = "11:22:33:44:55:66"; // the phone paired with this pad
        // Robolectric's media player reads no media: every source plays as a clip of 60 s
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 100));
        // mkdirs returns false when the folder already exists, and that result is ignored.
        File files = new File("target/phone-files");
        files.mkdirs();
        Phone phone = new Phone(files);
        System.out.println("the phone's command server listens on port 6789 and serves " + files.getAbsolutePath()
                + " at http://127.0.0.1:6789/files/");
        Host host = Host.of(app);
        Host.Wifi.accessPoints.add("TNT-phone"); // the phone's hotspot, in range
        MainActivity main = host.launch();
        host.joinLoopbackNetwork();
        host.until(TransferUtils.INSTANCE::isServerListening, 3000);
        System.out.println("the pad's command server listens on port " + TransferUtils.INSTANCE.getServerListeningPort() + " of this machine");
        BluetoothDevice btPhone = Host.phone("AA:BB:CC:DD:EE:01");
        Host.connect(btPhone);
        // A daemon thread reads standard input into this queue, so the loop polls without blocking
        // and the thread does not keep the JVM alive.
        Queue<String> typed = new ConcurrentLinkedQueue<>();
        Thread input = new Thread(() -> new BufferedReader(new InputStreamReader(System.in)).lines().forEach(typed::add));
        input.setDaemon(true);
        input.start();
        // The opening lines go out before the loop, with host.run(1000) after each so the app
        // handles one before the next; the WC line names the hotspot added to Host.Wifi above.
        for (String line : new String[] {"[VI : A1B2C3#112233445566#0]", "[WC : {\"ssid\":\"TNT-phone\",\"pskey\":\"tnt-phone\",\"akm\":1}]"}) {
            System.out.println("phone writes " + line);
            // Each line gets a trailing carriage return and tab, as in the loop.
            Host.write(btPhone, line + "\r\t");
            host.run(1000);
        }
        // Starting from null makes the first pass print the screen.
        String shown = null;
        int castPort = 0;
        // posted and notified count the entries already printed, so each pass prints only the tail
        // added since the last one.
        int posted = 0;
        int notified = 0;
        int loops = 0;
        // A set, so a surface met on several passes is kept once.
        Set<SurfaceView> surfaces = new HashSet<>();
        while (true) {
            for (String line; (line = typed.poll()) != null; ) {
                System.out.println("phone writes " + line);
                Host.write(btPhone, line + "\r\t");
                host.run(200);
                System.out.println("the pad's clock reads " + new Date(ShadowSystem.currentTimeMillis()));
            }
            host.run(200);
            for (; notified < Host.notified().size(); notified++) {
                System.out.println("pad notifies the phone over Bluetooth " + Host.notified().get(notified).trim());
            }
            for (Activity a : host.activities) {
                if (!a.isFinishing()) {
                    Host.surfaces(a.getWindow().getDecorView(), surfaces);
                }
            }
            for (; posted < phone.received.size(); posted++) {
                System.out.println("pad posts to the phone " + phone.received.get(posted));
            }
            String now = Host.screen(host.front(main).getWindow().getDecorView());
            if (!now.equals(shown)) {
                System.out.println("---- screen ----\n" + now + "----------------");
                shown = now;
            }
            // ++loops % 5 is 0 on passes 5, 10, 15 and so on, so receiverPort is asked only then;
            // on the other passes port stays castPort and nothing prints.
            int port = ++loops % 5 > 0 ? castPort : Phone.receiverPort(); // about once a second
            // A 0 from receiverPort keeps the last port, and a port that has not changed is not
            // printed again.
            if (port > 0 && port != castPort) {
                castPort = port;
                System.out.println("the cast receiver listens on port " + castPort + " of this machine");
            }
        }
    }

    /**
     * The device's clock reads the time of day at boot: before the start's application is created
     * (-Dpad.clock=now), Robolectric's clock, which starts in 1970 and whose wall clock is its uptime,
     * is moved to it, so that the phone's DT line moves it little and runs no timer early.
     */
    public static class Clock implements TestEnvironmentLifecyclePlugin {
        @Override
        public void onSetupApplicationState() {
            if ("now".equals(System.getProperty("pad.clock"))) {
                // The shift is the machine's wall time minus Robolectric's uptime, so afterwards
                // the clock reads the machine's time: with wall time T and uptime 100, it moves by
                // T − 100 and lands on T.
                ShadowSystemClock.advanceBy(Duration.ofMillis(System.currentTimeMillis() - SystemClock.uptimeMillis()));
            }
        }
    }
}
