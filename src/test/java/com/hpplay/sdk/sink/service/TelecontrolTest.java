package com.hpplay.sdk.sink.service;

import static com.hpplay.sdk.sink.cloud.AuthTest.until;
import static org.junit.Assert.*;

import android.app.Application;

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
import java.net.ServerSocket;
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
        Session.release();
        Preference.release();
        Session session = Session.getInstance(app);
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
        try (ServerSocket busy = new ServerSocket(0)) {
            // the saved port is taken: the server moves, saves the new port and hands it to the library
            Preference.getInstance().setTeleControlPort(busy.getLocalPort());
            server.setListener(new ServerPortListener(manager));
            server.broadcastCommand(busy.getLocalPort());
            until(server::isRunning);
            until(() -> Preference.getInstance().getTeleControlPort() != busy.getLocalPort());
        }
        int port = Preference.getInstance().getTeleControlPort();
        assertEquals(port, session.protocolParams.inParams.get(0).teleControlPort);

        try (Socket phone = new Socket("127.0.0.1", port)) {
            OutputStream out = phone.getOutputStream();
            DataInputStream in = new DataInputStream(phone.getInputStream());
            out.write(new byte[]{0, 0, 0, 5, 5});                 // pause
            out.write(new byte[]{0, 0, 0, 9, 10, 0, 0, 0, 90});   // seek to 90 s
            out.write(new byte[]{0, 0, 0, 6, 13, 40});            // volume 40
            out.write(new byte[]{0, 0, 0, 5, 14});                // get volume
            byte[] reply = new byte[6];
            in.readFully(reply);
            assertArrayEquals(new byte[]{0, 0, 0, 6, 69, 35}, reply);
            out.write(new byte[]{0, 0, 0, 6, 18, 4});             // rate code 4 = 1.5, then the rate is pushed
            in.readFully(reply);
            assertArrayEquals(new byte[]{0, 0, 0, 6, 72, 4}, reply);
            until(() -> seen.size() >= 6);
            assertEquals("[5, 10:90, 13:40, 14, 18:1.5, 19]", seen.toString());
        } finally {
            server.stopControl();
            session.telecontrolCallBack = null;
        }
    }
}
