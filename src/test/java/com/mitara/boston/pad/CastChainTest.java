/*
 * Runs two cast sessions in one test. The pad joins a loopback network, an SSID posted to
 * LiveDataRepo starts the receiver, and Phone.cast opens a sender socket that begins a cast. The
 * first session ends when the sender writes STOP and reads OK; the second ends when the cast
 * screen's close button is clicked. After each session the state leaves CASTING and settles on
 * PAIRING, and the main fragment is shown again.
 */
package com.mitara.boston.pad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import com.mitara.boston.pad.view.CastFragment;
import com.mitara.boston.pad.view.MainFragment;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** The receiver starts from the pad app, and a cast from a sender reaches the pad until the sender or the cast screen ends it. */
@RunWith(RobolectricTestRunner.class)
public class CastChainTest {
    @Test
    public void ssidStartsReceiverAndSenderCastsUntilStopOrClose() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Host host = Host.of(app);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The pad gets loopback as both address and gateway, plus a connectivity broadcast, before
        // the SSID arrives.
        host.joinLoopbackNetwork();
        // The SSID carries quotes, as WifiInfo reports it; postValue delivers it on the main
        // looper.
        LiveDataRepo.INSTANCE.getWifiInfoData().postValue("\"Home\"");
        try (Socket sender = Phone.cast(host)) {
            // ShadowLog keeps every log line, so the receiver's start shows as onServiceStart
            // under the controller's tag.
            assertTrue(ShadowLog.getLogs().stream().anyMatch(l -> "JalneNixController".equals(l.tag) && l.msg.equals("onServiceStart")));
            host.run(300);
            // After the looper runs, the content container must hold the cast screen.
            assertTrue(main.getSupportFragmentManager().findFragmentById(android.R.id.content) instanceof CastFragment);

            // With autoflush, println sends STOP at once; readLine then blocks until the pad
            // answers.
            new PrintWriter(sender.getOutputStream(), true).println("STOP");
            assertEquals("OK", new BufferedReader(new InputStreamReader(sender.getInputStream())).readLine());
            // Waits on the state rather than a fixed time, because the session ends on other
            // threads.
            host.until(() -> LiveDataRepo.INSTANCE.getConnectionStateData().getValue() != ConnectionState.CASTING, 5000);
            host.run(300);
            // back to PAIRED, which the main screen shows as PAIRING while no phone is on Bluetooth
            assertEquals(ConnectionState.PAIRING, LiveDataRepo.INSTANCE.getConnectionStateData().getValue());
            assertTrue(main.getSupportFragmentManager().findFragmentById(android.R.id.content) instanceof MainFragment);
        }

        try (Socket sender = Phone.cast(host)) { // the cast screen's close button ends the session
            host.run(300);
            ((CastFragment) main.getSupportFragmentManager().findFragmentById(android.R.id.content)).requireView().findViewById(R.id.button_close).performClick();
            host.until(() -> LiveDataRepo.INSTANCE.getConnectionStateData().getValue() != ConnectionState.CASTING, 5000);
            host.run(300);
            // The controller must drop its session, not only change the shown state.
            assertNull(main.jalneNixController.getCurrentSession());
            assertEquals(ConnectionState.PAIRING, LiveDataRepo.INSTANCE.getConnectionStateData().getValue());
            assertTrue(main.getSupportFragmentManager().findFragmentById(android.R.id.content) instanceof MainFragment);
        }
    }
}
