/*
 * Starts Bridge's server through ShadowBridge and talks to it as a sender over a loopback socket,
 * one text line per request and one line per reply. RecordingDispatcher catches the cast, pause
 * and seek events the Bridge hands on, and the IServerListener turns server callbacks into strings
 * in events. Tests wait on these lists with await while the main looper runs. Server state is read
 * from Session, with retryCount holding the Bridge state and errorCount the port. tearDown
 * restores ShadowBridge.installed, stops a running server and clears the shared listener and
 * network so the next test does not inherit them.
 */
package com.hpplay.sdk.sink.protocol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.hpplay.sdk.sink.api.CastInfo;
import com.hpplay.sdk.sink.api.ClientInfo;
import com.hpplay.sdk.sink.api.IServerListener;
import com.hpplay.sdk.sink.api.ServerInfo;
import com.hpplay.sdk.sink.business.Dispatcher;
import com.hpplay.sdk.sink.feature.NetworkBean;
import com.hpplay.sdk.sink.service.LelinkCastImpl;
import com.hpplay.sdk.sink.service.ServerTaskManager;
import com.hpplay.sdk.sink.store.Preference;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.util.ApUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/** Drives Bridge through the liblelink stand-in (ShadowBridge) over a loopback sender connection. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ShadowBridgeTest {
    /**
     * Appended from server callbacks while the test thread polls it, so a thread-safe list is
     * used.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();
    /**
     * Holds every OutParameters the overridden Dispatcher methods receive, in arrival order.
     */
    private final List<OutParameters> handled = new CopyOnWriteArrayList<>();
    private Bridge bridge;
    private Socket sender;

    /** Records what reaches the Dispatcher from the Bridge handler. */
    private class RecordingDispatcher extends Dispatcher {
        RecordingDispatcher() {
            super(RuntimeEnvironment.getApplication());
        }

        @Override
        public void startCast(OutParameters playInfo) {
            // Records instead of playing, so the test can inspect what the Bridge parsed.
            handled.add(playInfo);
        }

        @Override
        public void handlePauseControl(OutParameters out) {
            handled.add(out);
        }

        @Override
        public void handleSeekControl(OutParameters out) {
            handled.add(out);
        }
    }

    /**
     * Only start, stop, error and connect are recorded; the other callbacks do nothing.
     */
    private final IServerListener listener = new IServerListener() {
        public void onStart(int type, ServerInfo info) { events.add("start " + info.serverPort); }
        public void onStop(int reason) { events.add("stop"); }
        public void onError(int type, int reason, int code) { events.add("error " + reason + " " + code); }
        public void onAuthSDK(int type, int status) { }
        public void onCast(int type, CastInfo info) { }
        public void onAuthConnect(int type, String code, int expiry) { }
        public void onConnect(int type, ClientInfo info) { events.add("connect " + info.name); }
    };

    @After
    public void tearDown() throws Exception {
        // Reset here so a test that turns the library off does not affect the next one.
        ShadowBridge.installed = true;
        if (sender != null) {
            sender.close();
        }
        // Stops only a server not already idle, then waits for idle so the port is released before
        // the next test.
        if (bridge != null && Session.getInstance().retryCount != Bridge.SERVER_IDLE) {
            bridge.stopServer();
            await(() -> Session.getInstance().retryCount == Bridge.SERVER_IDLE);
        }
        ServerTaskManager.getInstance().setServerListener(null);
        Session.getInstance().serverConfig = null;
        ApUtil.refresh();
    }

    /**
     * Fails after 10 s. Each pass idles the main looper so handler messages reach the dispatcher
     * and listener.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /**
     * Sends one newline-terminated UTF-8 line and returns one reply line; the sender's 10 s socket
     * timeout bounds the read.
     */
    private String request(BufferedReader in, String line) throws Exception {
        OutputStream os = sender.getOutputStream();
        os.write((line + "\n").getBytes(StandardCharsets.UTF_8));
        os.flush();
        return in.readLine();
    }

    private OutParameters handled(int what) throws InterruptedException {
        await(() -> handled.stream().anyMatch(o -> o.what == what));
        // The first recorded event with that what, found after await has confirmed one exists.
        return handled.stream().filter(o -> o.what == what).findFirst().get();
    }

    @Test
    public void serverCastControlAndStop() throws Exception {
        Session.logLevel = Integer.parseInt(ShadowBridge.VERSION);
        // Port 0 lets the server take a free port, which is then read from errorCount.
        Preference.getInstance().setCastPort(0);
        // the app's network, as a host gives it through IServerConfig
        NetworkBean net = new NetworkBean();
        net.ip = "127.0.0.1";
        Session.getInstance().serverConfig = () -> net;
        ApUtil.refresh();
        bridge = new Bridge(RuntimeEnvironment.getApplication());
        bridge.setDispatcher(new RecordingDispatcher());
        // The library check has to pass before startServer.
        assertTrue(bridge.soInfoCheck());
        ServerTaskManager.getInstance().setServerListener(listener);

        // startServer answers 0 at once; the start completes asynchronously, hence the waits.
        assertEquals(0, bridge.startServer());
        await(() -> Session.getInstance().retryCount == Bridge.SERVER_STARTED);
        int port = Session.getInstance().errorCount;
        assertTrue(port > 0);
        await(() -> events.contains("start " + port));

        sender = new Socket(InetAddress.getLoopbackAddress(), port);
        sender.setSoTimeout(10000);
        BufferedReader in = new BufferedReader(new InputStreamReader(sender.getInputStream(), StandardCharsets.UTF_8));
        // The name after the uid keeps its space and reaches onConnect as "Test Phone".
        assertEquals("OK", request(in, "CONNECT uid-1 Test Phone"));
        await(() -> events.contains("connect Test Phone"));
        // Worked through: "12" becomes position, "A title" the mediaTitle, and the sender's
        // address and the CONNECT uid fill sourceIp and sourceUid.
        assertEquals("OK", request(in, "CAST video http://media.example/a.mp4 12 A title"));
        OutParameters cast = handled(Bridge.WHAT_SERVER_CAST);
        assertEquals(Bridge.PROTOCOL_LELINK, cast.protocol);
        assertEquals(Bridge.CASTTYPE_URL, cast.castType);
        assertEquals(Bridge.MIMETYPE_VIDEO, cast.mimeType);
        assertEquals("http://media.example/a.mp4", cast.url);
        assertEquals(12, cast.position);
        assertEquals("A title", cast.mediaTitle);
        assertEquals("127.0.0.1", cast.sourceIp);
        assertEquals("uid-1", cast.sourceUid);

        assertEquals("OK", request(in, "PAUSE"));
        // The pause refers to the same cast, so both share one key.
        assertEquals(cast.getKey(), handled(Bridge.WHAT_CONTROL_PAUSED).getKey());
        assertEquals("OK", request(in, "SEEK 30"));
        assertEquals(30, handled(Bridge.WHAT_CONTROL_SEEKTO).position);

        bridge.stopServer();
        await(() -> Session.getInstance().retryCount == Bridge.SERVER_IDLE);
        await(() -> events.contains("stop"));
    }

    @Test
    public void libraryAbsentGivesError40000() throws Exception {
        // With the library reported absent, init still completes; starting the server then reports
        // error 40000 with code -1 through onError.
        ShadowBridge.installed = false;
        LelinkCastImpl impl = new LelinkCastImpl();
        impl.init(RuntimeEnvironment.getApplication(), "appKey", "appSecret");
        assertEquals(0, impl.setOption(65555, listener));
        assertEquals(0, impl.performAction(4098));
        assertTrue(events.toString(), events.contains("error 40000 -1"));
    }
}
