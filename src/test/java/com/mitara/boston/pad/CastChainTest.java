package com.mitara.boston.pad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import com.hpplay.sdk.sink.api.ServerInfo;
import com.hpplay.sdk.sink.business.LelinkManager;
import com.mitara.boston.pad.view.CastFragment;
import com.mitara.boston.pad.view.MainFragment;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.Socket;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** The receiver starts from the pad app, and a cast from a sender reaches the pad. */
@RunWith(RobolectricTestRunner.class)
public class CastChainTest {
    @Test
    public void ssidStartsReceiverAndSenderCastsUntilStop() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Host host = Host.of(app);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        host.joinLoopbackNetwork();
        LiveDataRepo.INSTANCE.getWifiInfoData().postValue("\"Home\"");
        int port = 0;
        for (int i = 0; i < 100 && port == 0; i++) {
            host.run(100);
            ServerInfo info = LelinkManager.getInstance().iBPI == null ? null
                    : (ServerInfo) LelinkManager.getInstance().iBPI.getOption(65559);
            port = info == null ? 0 : info.serverPort;
        }
        assertTrue("receiver listening", port > 0);
        assertTrue(ShadowLog.getLogs().stream().anyMatch(l -> "JalneNixController".equals(l.tag) && l.msg.equals("onServiceStart")));

        try (Socket sender = new Socket(InetAddress.getLoopbackAddress(), port)) {
            sender.setSoTimeout(10000);
            PrintWriter out = new PrintWriter(sender.getOutputStream(), true);
            BufferedReader in = new BufferedReader(new InputStreamReader(sender.getInputStream()));
            out.println("CAST video http://127.0.0.1:1/v.mp4 0 Clip");
            assertEquals("OK", in.readLine());
            for (int i = 0; i < 50 && LiveDataRepo.INSTANCE.getConnectionStateData().getValue() != ConnectionState.CASTING; i++) {
                host.run(100);
            }
            assertEquals(ConnectionState.CASTING, LiveDataRepo.INSTANCE.getConnectionStateData().getValue());
            host.run(300);
            assertTrue(main.getSupportFragmentManager().findFragmentById(android.R.id.content) instanceof CastFragment);

            out.println("STOP");
            assertEquals("OK", in.readLine());
            for (int i = 0; i < 50 && LiveDataRepo.INSTANCE.getConnectionStateData().getValue() == ConnectionState.CASTING; i++) {
                host.run(100);
            }
            host.run(300);
            // back to PAIRED, which the main screen shows as PAIRING while no phone is on Bluetooth
            assertEquals(ConnectionState.PAIRING, LiveDataRepo.INSTANCE.getConnectionStateData().getValue());
            assertTrue(main.getSupportFragmentManager().findFragmentById(android.R.id.content) instanceof MainFragment);
        }
    }
}
