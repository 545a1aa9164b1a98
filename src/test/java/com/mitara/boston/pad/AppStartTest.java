/*
 * Starts the main screen on a pad that already has a paired phone stored in MMKV and no Bluetooth
 * client, and checks that it shows the version, shows the pairing state and has started the
 * connection service.
 */
package com.mitara.boston.pad;

import static org.junit.Assert.assertTrue;

import com.mitara.boston.pad.service.ConnectionService;
import com.tencent.mmkv.MMKV;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemProperties;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Test
    public void mainScreenShowsVersionAndPairingState() throws Exception {
        // The screen must show only the part before the dash: "7.0.1-abc" is expected as "Version
        // 7.0.1" ending the text, since Host.screen adds a newline after each text.
        ShadowSystemProperties.override("ro.smartisan.version", "7.0.1-abc");
        // a phone was paired before, and Bluetooth has no client now
        MMKV.defaultMMKV(MMKV.MULTI_PROCESS_MODE, null).encode("paired_address", "AA:BB:CC:DD:EE:FF");
        Host host = Host.of(RuntimeEnvironment.getApplication());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Running the looper lets Host serve the services the activity asked for. Without it
        // host.service finds no ConnectionService, because services are created only in serve.
        host.run(500);
        String screen = Host.screen(activity.getWindow().getDecorView());
        assertTrue(screen, screen.contains("Version 7.0.1\n"));
        assertTrue(screen, screen.contains("Pairing…"));
        assertTrue(host.service(ConnectionService.class) != null);
    }
}
