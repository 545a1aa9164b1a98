package com.hpplay.sdk.sink.service;

import static com.hpplay.sdk.sink.cloud.AuthTest.until;
import static org.junit.Assert.*;

import android.app.Application;

import com.hpplay.sdk.sink.cloud.Loopback;
import com.hpplay.sdk.sink.feature.telecontrol.TelecontrolDevice;
import com.hpplay.sdk.sink.protocol.Bridge;
import com.hpplay.sdk.sink.store.Preference;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.telecontrol.TelecontrolServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.DataInputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The phone as remote control: the telecontrol port, command frames and their answers. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TelecontrolTest {

    @Test
    public void commandsReachTheAppAndStatusIsAnswered() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Session session = Loopback.session(app);
        ServerTaskManager manager = ServerTaskManager.getInstance();
        manager.bridge = new Bridge(app);
        session.retryCount = Bridge.SERVER_STARTED;
        List<String> seen = new CopyOnWriteArrayList<>();
        session.telecontrolCallBack = (TelecontrolDevice d) -> {
            seen.add(d.msgType + (d.in == null ? "" : ":" + String.join(",", d.in)));
            if (d.msgType == 14) {
                d.out = new String[]{"35"};
            } else if (d.msgType == 19) {
                d.out = new String[]{"1.5"};
            }
        };
        TelecontrolServer server = new TelecontrolServer();
        // no port saved yet: the server takes a free one, saves it and hands it to the library
        server.setListener(new ServerPortListener(manager));
        server.broadcastCommand(Preference.getInstance().getTelecontrolPort());
        until(server::isRunning);
        until(() -> Preference.getInstance().getTeleControlPort() != 0);
        int port = Preference.getInstance().getTeleControlPort();
        assertEquals(port, session.protocolParams.inParams.get(0).teleControlPort);

        try (Socket phone = new Socket("127.0.0.1", port)) {
            OutputStream out = phone.getOutputStream();
            DataInputStream in = new DataInputStream(phone.getInputStream());
            out.write(new byte[]{0, 0, 0, 5, 5});                 // pause
            out.write(new byte[]{0, 0, 0, 9, 10, 0, 0, 0, 90});   // seek to 90 s
            out.write(new byte[]{0, 0, 0, 6, 13, 40});            // volume 40
            out.write(new byte[]{0, 0, 0, 8, 27, 'D', 'e', 'n'}); // device name
            out.write(new byte[]{0, 0, 0, 9, 31, 1, 2, 3, 4});    // touch type and position
            out.write(new byte[]{0, 0, 0, 5, 14});                // get volume
            byte[] reply = new byte[6];
            in.readFully(reply);
            assertArrayEquals(new byte[]{0, 0, 0, 6, 69, 35}, reply);
            out.write(new byte[]{0, 0, 0, 6, 18, 4});             // rate code 4 = 1.5, then the rate is pushed
            in.readFully(reply);
            assertArrayEquals(new byte[]{0, 0, 0, 6, 72, 4}, reply);
            until(() -> seen.size() >= 8);
            assertEquals("[5, 10:90, 13:40, 27:Den, 31:1,2,3,4, 14, 18:1.5, 19]", seen.toString());
            // up to 10 clients: an eleventh is hung up on
            Socket[] others = new Socket[9];
            for (int i = 0; i < others.length; i++) {
                others[i] = new Socket("127.0.0.1", port);
            }
            until(() -> server.clients.size() == 10);
            try (Socket eleventh = new Socket("127.0.0.1", port)) {
                eleventh.setSoTimeout(5000);
                assertEquals(-1, eleventh.getInputStream().read());
            }
            for (Socket other : others) {
                other.close();
            }
        } finally {
            server.stopControl();
            session.telecontrolCallBack = null;
        }
    }
}
