/*
 * Drives JalneNix end to end on Robolectric. Miracast runs through faked Wi-Fi P2P broadcasts and
 * the WFD session. ByteLink runs through its SDK's notify calls, and the session layer through a
 * proxy service put straight into the sink's service map. Every app callback is recorded as a
 * short string in events, and the proxy records every controller call in calls, so each test
 * asserts on those lists. Work that finishes later is awaited by polling while idling the main
 * looper. Two shadows stand in for ARP lookups and for closing the P2P channel.
 */
package com.jalnenix.sink;

import static android.net.wifi.p2p.WifiP2pManager.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pGroup;
import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;
import android.net.wifi.p2p.WifiP2pWfdInfo;
import android.os.Bundle;
import android.os.Looper;
import android.util.SparseArray;
import android.view.InputEvent;
import android.view.KeyEvent;
import android.view.Surface;
import android.widget.FrameLayout;
import com.byted.cast.sink.api.ByteLinkSink;
import com.byted.cast.sink.api.ClientInfo;
import com.jalnenix.sink.protocol.ICastCallback;
import com.jalnenix.sink.protocol.ICastService;
import com.jalnenix.sink.protocol.ISessionCallback;
import com.jalnenix.sink.protocol.ISessionController;
import com.jalnenix.sink.protocol.SessionInfo;
import com.jalnenix.sink.protocol.bytelink.ByteSinkManager;
import com.jalnenix.sink.protocol.lebo.LeboManager;
import com.jalnenix.sink.protocol.miracast.MiracastManager;
import com.jalnenix.sink.protocol.miracast.WfdClient;
import com.jalnenix.sink.protocol.miracast.connection.IConnection;
import com.qualcomm.wfd.service.WfdService;
import com.qualcomm.wfd.service.WfdSession;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** The sink's Miracast and ByteLink protocols, its sessions and the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.jalnenix.sink.protocol.miracast.connection", shadows = {CastSinkTest.ShadowArp.class, CastSinkTest.ShadowChannel.class})
public class CastSinkTest {
    /** MAC -> IP: the ARP table the sink looks peers up in (it reads /proc/net/arp, which a test cannot fill). */
    static final Map<String, String> ARP = new ConcurrentHashMap<>();

    @Implements(className = "com.jalnenix.sink.protocol.miracast.connection.WifiP2pConnection$WifiEventHandler", isInAndroidSdk = false)
    public static class ShadowArp {
        @Implementation
        protected String getPeerIP(String mac) {
            return ARP.get(mac);
        }
    }

    /** Robolectric's P2P channel has no link to the Wi-Fi service, so there is nothing to close. */
    @Implements(WifiP2pManager.Channel.class)
    public static class ShadowChannel {
        @Implementation
        protected void close() {
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    // Synchronized because awaitTrue reads these lists in its polling loop while callbacks add to
    // them; events is also cleared by joinPeer before each Miracast join.
    private final List<String> events = Collections.synchronizedList(new ArrayList<>());
    private final List<String> calls = Collections.synchronizedList(new ArrayList<>());
    // This is the session callback the sink hands to the proxy service; fakeService catches it
    // from setSessionCallback so the test can play the source's part.
    private ISessionCallback toSink;
    private JalneNix sink;

    @Before
    public void setUp() {
        // Clears the CastWifiManager singleton so each test gets a new one with its own Wi-Fi
        // lock, not one left held by an earlier test.
        ReflectionHelpers.setStaticField(CastWifiManager.class, "sInstance", null);
        sink = new JalneNix(app);
        sink.setCallback(new JalneNix.CastCallback() {
            public void onServiceStart() { events.add("start"); }
            public void onConnecting(String k) { events.add("connecting " + k); }
            // Protocol, mode and mime type are joined with no separator, so a connected event
            // reads like 411 90: protocol 4, then the rest, then the rotation.
            public void onConnected(String k, SessionInfo i) { events.add("connected " + k + " " + i.mProtocol + i.mMode + i.mMimeType + " " + i.mRotation); }
            public void onError(String k, int e) { events.add("error " + k + " " + e); }
            public void onDisconnect(String k, int r) { events.add("disconnect " + k + " " + r); }
        });
        sink.setSessionControlCallback(new JalneNix.SessionControlCallback() {
            public void onPlay(String k) { events.add("play " + k); }
            public void onPause(String k) { events.add("pause " + k); }
            public void onStop(String k) { events.add("stop " + k); }
            public void onSetVolume(String k, int v) { events.add("volume " + k + " " + v); }
            public void onSeekTo(String k, int ms) { events.add("seek " + k + " " + ms); }
            public void onInputEvent(String k, InputEvent e) { events.add("input " + k + " " + e); }
            public void onVideoSizeChanged(String k, int w, int h) { events.add("size " + k + " " + w + "x" + h); }
        });
    }

    @After
    public void tearDown() {
        sink.release();
        // ARP is static, so a peer from this test must not resolve in the next one.
        ARP.clear();
    }

    // ---- jobs ----

    @Test
    public void miracastPeerJoinsPlaysAndLeaves() throws Exception {
        sink.startListen(JalneNix.PROTOCOL_MIRACAST, "pad");
        // Joining gives only connecting; connected is awaited once a surface has been set below.
        joinPeer("02:00:00:00:00:02");
        // The lock is already taken while the session is only connecting.
        assertTrue(wifiLockHeld());
        sink.setSurfaceProperty("miracast", new JalneNix.SurfacePropBuilder().setSurfaceSize(1280, 720).build());
        sink.setSurface("miracast", new Surface());
        await("connected miracast 111 0");
        assertTrue(logged("Peer device 192.168.49.02:7236, type: 0, net: 1")); // from the peer's WFD info
        assertTrue(logged("IDLE_CALLBACK, will setSurfacePropEx"));

        wfd().play(0x20 | 0x80); // the source streams; highest negotiated CEA bit 7 = 1920x1080
        await("size miracast 1920x1080");
        sink.muteAudio("miracast", true);
        // Mute reaches both the WFD session and the sink's own state.
        assertTrue(wfd().isMute() && sink.isMute("miracast"));
        sink.sendEvent("miracast", new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        // The completion is logged later, hence the wait rather than a direct check.
        awaitTrue(() -> logged("UIBC_ACTION_COMPLETED in miracast:1"));

        // A DISCONNECTED P2P network info ends the group, which closes the session with reason 1,
        // drops its info and releases the lock.
        send(new Intent(WIFI_P2P_CONNECTION_CHANGED_ACTION).putExtra(EXTRA_NETWORK_INFO, netInfo(false)));
        await("disconnect miracast 1");
        assertNull(sink.getCastInfo("miracast"));
        assertFalse(wifiLockHeld());
        awaitTrue(() -> WfdClient.getWfdMode() == WfdClient.WfdMode.INVALID);
    }

    @Test
    public void miracastDisconnectTeardownAndStop() throws Exception {
        sink.startListen(JalneNix.PROTOCOL_MIRACAST, "pad");
        Surface surface = new Surface();
        castFrom("02:00:00:00:00:02", surface);
        WfdSession first = wfd();
        sink.disconnect("miracast"); // the app closes the cast: the service tears the session down
        await("disconnect miracast 1");
        // A new session object from the bound service shows the old one is gone; wfd() results are
        // compared by identity.
        awaitTrue(() -> wfd() != first && WfdClient.getWfdMode() == WfdClient.WfdMode.INVALID);

        castFrom("02:00:00:00:00:03", surface); // the next source
        wfd().teardown(); // the source ends the session
        await("disconnect miracast 1");
        assertNull(sink.getCastInfo("miracast"));

        castFrom("02:00:00:00:00:04", surface);
        // stopListen runs on its own thread with a 5 s join, so a stop that hangs fails the
        // assertion below instead of blocking the test run.
        Thread stop = new Thread(() -> sink.stopListen(JalneNix.PROTOCOL_MIRACAST));
        stop.start();
        stop.join(5000);
        assertFalse("stopService waits for the teardown only", stop.isAlive());
        assertEquals(WfdClient.WfdMode.INVALID, WfdClient.getWfdMode());
        assertTrue(events.contains("disconnect miracast 1"));
        assertNull(sink.getCastInfo("miracast"));
        // Stopping the only listening protocol empties the service map.
        assertEquals(0, services().size());
    }

    @Test
    public void byteLinkCastEventsBecomeSessionEvents() {
        sink.setFrameLayoutForByte(new FrameLayout(app));
        sink.startListen(JalneNix.PROTOCOL_BYTELINK, "pad");
        ByteLinkSink sdk = ByteLinkSink.getInstance();
        // Three cast notifications in turn, 100 and 101 with no size and then 103 with 1280x720;
        // together they give connecting, connected with rotation 90, and the size.
        sdk.notifyCast(cast(100, 0, 0));
        sdk.notifyCast(cast(101, 0, 0));
        sdk.notifyCast(cast(103, 1280, 720));
        assertTrue(wifiLockHeld());
        // The event carries only the first argument, -7, as the error code; the 3 does not appear.
        sdk.notifyMirrorError(-7, 3);
        sdk.notifyDisconnect(new ClientInfo());
        assertEquals(Arrays.asList("connecting bytelink", "connected bytelink 411 90", "size bytelink 1280x720",
                "error bytelink -7", "disconnect bytelink 1"), events);
        assertFalse(wifiLockHeld());
        assertNull(sink.getCastInfo("bytelink"));
    }

    @Test
    public void sessionCallsReachControllerAndSourceCommandsReachApp() {
        // Putting the proxy into mCastServices under the LEBO bit makes the sink route to it
        // without startListen.
        services().put(JalneNix.PROTOCOL_LEBO, fakeService());
        // The callback the sink gives every protocol service; calling it plays the service's part.
        ICastCallback fromService = ReflectionHelpers.getField(sink, "mCastCallback");
        // Creates session k and takes the Wi-Fi lock; the sink also hands the controller its
        // callback, which is the first recorded call.
        fromService.onConnecting("k", info(JalneNix.PROTOCOL_LEBO, null));
        assertTrue(wifiLockHeld());

        Surface surface = new Surface();
        FrameLayout layout = new FrameLayout(app);
        Bundle prop = new JalneNix.SurfacePropBuilder().setSurfaceSize(1280, 720).setLocationInScreen(100, 50)
                .setScreenSize(1920, 1080).setOrientation(1).build();
        KeyEvent key = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP);
        // Eleven calls that each return the proxy's 7, so the sum is 11 * 7 = 77 only if every one
        // reached the controller.
        int sum = sink.play("k") + sink.pause("k") + sink.stop("k") + sink.seek("k", 5000) + sink.adjustVolume("k", true)
                + sink.setVolume("k", 30) + sink.muteAudio("k", true) + sink.getPosition("k") + sink.getDuration("k")
                + sink.getVolume("k") + sink.sendEvent("k", key);
        assertEquals(77, sum);
        // isMute answers with the proxy's boolean true.
        assertTrue(sink.isMute("k"));
        sink.setSurface("k", surface);
        sink.setSurfaceProperty("k", prop);
        sink.setSurfaceLayout("k", layout);
        sink.setActivityContext("k", app);
        // disconnect passes the controller's 7 through unchanged.
        assertEquals(7, sink.disconnect("k"));
        assertEquals(Arrays.asList("setSessionCallback[k, " + toSink + "]", "play[k]", "pause[k]", "stop[k]", "seek[k, 5000]",
                "adjustVolume[k, true]", "setVolume[k, 30]", "muteAudio[k, true]", "getPosition[k]", "getDuration[k]",
                "getVolume[k]", "sendEvent[k, " + key + "]", "isMute[k]", "setSurface[k, " + surface + "]",
                "setSurfaceProp[k, " + prop + "]", "setFrameLayout[k, " + layout + "]", "setActivityContext[k, " + app + "]",
                "disconnect[k]"), calls);
        // The sink fills the bundle in place: location 100,50 plus size 1280x720 gives right and
        // bottom edges of 1380 and 770, followed by orientation 1.
        assertArrayEquals(new int[]{100, 50, 1380, 770, 1}, prop.getIntArray("wfd_surface_prop"));
        // Screen size and orientation; the surface size alone goes under gl_output_surface_size.
        assertArrayEquals(new int[]{1920, 1080, 1}, prop.getIntArray("wfd_screen_prop"));
        assertArrayEquals(new int[]{1280, 720}, prop.getIntArray("gl_output_surface_size"));

        toSink.onPlay("k");
        toSink.onPause("k");
        toSink.onStop("k");
        toSink.onSetVolume("k", 40);
        toSink.onSeekTo("k", 100);
        // Mute reaches the app as a volume of 0, the seventh event below.
        toSink.onMuteAudio("k", true);
        toSink.onInputEvent("k", key);
        toSink.onVideoSizeChanged("k", 1280, 720);
        // A later onConnected replaces the stored info, so the title that was null becomes clip.
        fromService.onConnected("k", info(JalneNix.PROTOCOL_LEBO, "clip"));
        assertEquals("clip", sink.getCastInfo("k").mMediaTitle);
        fromService.onDisconnect("k", 1);
        // 2-1-1 is protocol 2 followed by a mode and mime type of -1, which info() leaves unset.
        assertEquals(Arrays.asList("connecting k", "play k", "pause k", "stop k", "volume k 40", "seek k 100", "volume k 0",
                "input k " + key, "size k 1280x720", "connected k 2-1-1 0", "disconnect k 1"), events);
        assertFalse(wifiLockHeld());
        // After the disconnect the key has no session, so play returns -1.
        assertEquals(-1, sink.play("k"));
    }

    // ---- rules ----

    @Test
    public void protocolBitsPickServices() {
        assertSame(MiracastManager.getInstance(), CastServiceFactory.createCastService(JalneNix.PROTOCOL_MIRACAST));
        assertSame(LeboManager.getInstance(), CastServiceFactory.createCastService(JalneNix.PROTOCOL_LEBO));
        assertSame(ByteSinkManager.getInstance(), CastServiceFactory.createCastService(JalneNix.PROTOCOL_BYTELINK));
        // Only a single protocol bit maps to a service; a combined mask gives null.
        assertNull(CastServiceFactory.createCastService(JalneNix.PROTOCOL_MIRACAST | JalneNix.PROTOCOL_LEBO));
        // startListen, by contrast, starts one service per set bit, keyed by that bit: 1 and 4.
        sink.startListen(JalneNix.PROTOCOL_MIRACAST | JalneNix.PROTOCOL_BYTELINK, "pad");
        assertEquals("{1=" + MiracastManager.getInstance() + ", 4=" + ByteSinkManager.getInstance() + "}", services().toString());
        // Each stopListen removes only its own bit's service.
        sink.stopListen(JalneNix.PROTOCOL_MIRACAST);
        assertEquals(1, services().size());
        sink.stopListen(JalneNix.PROTOCOL_BYTELINK);
        assertEquals(0, services().size());
        sink.startListen(JalneNix.PROTOCOL_BYTELINK, "pad");
        sink.stopListenAll();
        assertEquals(0, services().size());
    }

    @Test
    public void sessionMapKeepsOneSessionPerKeyOfAListeningProtocol() {
        services().put(JalneNix.PROTOCOL_BYTELINK, fakeService());
        ICastCallback fromService = ReflectionHelpers.getField(sink, "mCastCallback");
        fromService.onConnected("a", info(JalneNix.PROTOCOL_BYTELINK, null)); // no session yet: dropped
        fromService.onConnecting("a", info(JalneNix.PROTOCOL_MIRACAST, null)); // protocol not listening: no session
        fromService.onConnecting("b", info(JalneNix.PROTOCOL_BYTELINK, "first"));
        fromService.onConnecting("b", info(JalneNix.PROTOCOL_BYTELINK, "second")); // duplicate: ignored
        fromService.onError("b", -2); // reported, session kept
        fromService.onError("a", -2); // unknown key: not reported
        // Key a never got a session, so its disconnect does not reach the app at all.
        fromService.onDisconnect("a", 1);
        assertEquals(Arrays.asList("connecting b", "error b -2"), events);
        assertNull(sink.getCastInfo("a"));
        assertEquals("first", sink.getCastInfo("b").mMediaTitle);
        assertEquals(-1, sink.play("a"));
    }

    @Test
    public void wifiLockIsHeldWhileAnySessionCasts() {
        services().put(JalneNix.PROTOCOL_BYTELINK, fakeService());
        ICastCallback fromService = ReflectionHelpers.getField(sink, "mCastCallback");
        fromService.onConnecting("a", info(JalneNix.PROTOCOL_BYTELINK, null));
        fromService.onConnecting("b", info(JalneNix.PROTOCOL_BYTELINK, null));
        // The lock stays while any session remains.
        fromService.onDisconnect("a", 1);
        assertTrue(wifiLockHeld()); // b still casts
        fromService.onDisconnect("b", 1);
        assertFalse(wifiLockHeld());
    }

    @Test
    public void negotiatedResolutionIsTheHighestCeaBit() {
        // Each row is a CEA bit mask and the size it must map to: 0 has no bit set and gives
        // 640x480; with bits 0 and 26 set the higher bit decides, giving 4096x2160.
        int[][] table = {{0, 640, 480}, {(1 << 26) | 1, 4096, 2160}};
        for (int[] row : table) {
            // getMiracastSize is called by reflection with one int parameter.
            Point p = ReflectionHelpers.callInstanceMethod(MiracastManager.getInstance(), "getMiracastSize",
                    ClassParameter.from(int.class, row[0]));
            // The hex mask is the failure message, naming the row that broke.
            assertEquals(Integer.toHexString(row[0]), row[1] + "x" + row[2], p.x + "x" + p.y);
        }
    }

    // ---- helpers ----

    /** A protocol service that is its own session controller and notes every call; ints answer 7. */
    private ICastService fakeService() {
        return (ICastService) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{ICastService.class, ISessionController.class}, (proxy, m, a) -> {
                    // Answered before the call is recorded, so calls never holds
                    // getSessionController, and the sink gets this same proxy as its controller.
                    if (m.getName().equals("getSessionController")) return proxy;
                    // The callback is the second argument; the first is the session key.
                    if (m.getName().equals("setSessionCallback")) toSink = (ISessionCallback) a[1];
                    calls.add(m.getName() + Arrays.toString(a));
                    // Booleans answer true; void and object returns get null.
                    return m.getReturnType() == int.class ? 7 : m.getReturnType() == boolean.class ? true : null;
                });
    }

    private SparseArray<ICastService> services() {
        // The sink's services, keyed by protocol bit.
        return ReflectionHelpers.getField(sink, "mCastServices");
    }

    private boolean wifiLockHeld() {
        // Reads the lock from the CastWifiManager singleton that setUp reset.
        WifiManager.WifiLock lock = ReflectionHelpers.getField(CastWifiManager.getInstance(app), "mWifiLock");
        return lock.isHeld();
    }

    private static SessionInfo info(int protocol, String title) {
        SessionInfo info = new SessionInfo();
        // Every session info carries key k, whatever key it is reported under.
        info.mKey = "k";
        info.mProtocol = protocol;
        info.mMediaTitle = title;
        return info;
    }

    private static com.byted.cast.sink.api.CastInfo cast(int type, int w, int h) {
        com.byted.cast.sink.api.CastInfo info = new com.byted.cast.sink.api.CastInfo();
        info.castType = type;
        // Every cast reports rotation 90, which ends the connected event.
        info.rotation = 90;
        info.sizeInfo = new com.byted.cast.sink.api.CastInfo.SizeInfo();
        info.sizeInfo.width = w;
        info.sizeInfo.height = h;
        return info;
    }

    private WfdSession wfd() {
        // The current session of the bound WFD service.
        return WfdService.bind(app).getSession();
    }

    /** Wi-Fi P2P comes up with this device as a WFD sink, and a source joins its group. */
    private void joinPeer(String mac) throws Exception {
        IConnection p2p = ReflectionHelpers.getField(MiracastManager.getInstance(), "mConnection");
        // Waits until an earlier source's group is gone, so that a second join in one test starts
        // clean.
        awaitTrue(() -> p2p.getPeerDevices().isEmpty()); // the group of an earlier source is gone
        // Cleared so the awaits below can only match events from this join.
        events.clear();
        // P2P is enabled, this device reports itself as the primary WFD sink at 02:00:00:00:00:01,
        // and then a group forms with the peer as client.
        send(new Intent(WIFI_P2P_STATE_CHANGED_ACTION).putExtra(EXTRA_WIFI_STATE, WIFI_P2P_STATE_ENABLED));
        send(new Intent(WIFI_P2P_THIS_DEVICE_CHANGED_ACTION).putExtra(EXTRA_WIFI_P2P_DEVICE, device("02:00:00:00:00:01", WifiP2pWfdInfo.DEVICE_TYPE_PRIMARY_SINK)));
        send(groupChanged(peer(mac)));
        await("connecting miracast");
    }

    private void castFrom(String mac, Surface surface) throws Exception {
        // Joins, gives the surface, and waits until the session is connected.
        joinPeer(mac);
        sink.setSurface("miracast", surface);
        await("connected miracast 111 0");
    }

    private static WifiP2pDevice peer(String mac) {
        // The last two characters of the MAC end the IP: 02:00:00:00:00:02 gives 192.168.49.02.
        ARP.put(mac, "192.168.49." + mac.substring(15));
        return device(mac, WifiP2pWfdInfo.DEVICE_TYPE_WFD_SOURCE);
    }

    private static WifiP2pDevice device(String mac, int wfdType) {
        WifiP2pDevice device = new WifiP2pDevice();
        device.deviceAddress = mac;
        device.deviceName = mac;
        // Port 7236 is the one the sink logs for the peer; 54 is passed as it stands.
        device.wfdInfo = new WifiP2pWfdInfo(wfdType, 7236, 54);
        return device;
    }

    private static Intent groupChanged(WifiP2pDevice client) {
        WifiP2pInfo p2pInfo = new WifiP2pInfo();
        p2pInfo.groupFormed = true;
        // This device owns the formed group, and the peer is its only client.
        p2pInfo.isGroupOwner = true;
        WifiP2pGroup group = new WifiP2pGroup();
        group.addClient(client);
        return new Intent(WIFI_P2P_CONNECTION_CHANGED_ACTION).putExtra(EXTRA_NETWORK_INFO, netInfo(true))
                .putExtra(EXTRA_WIFI_P2P_INFO, p2pInfo).putExtra(EXTRA_WIFI_P2P_GROUP, group);
    }

    private static NetworkInfo netInfo(boolean connected) {
        // Wi-Fi P2P network info in a connected or disconnected state; the disconnected form ends
        // a session.
        return ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI_P2P, 0, true, connected);
    }

    private void send(Intent intent) {
        app.sendBroadcast(intent);
        // Idles the main looper right after sending so the queued receivers run before send
        // returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean logged(String text) {
        // Searches the captured logs of tag JalneNixSink for any message that contains the text.
        return ShadowLog.getLogsForTag("JalneNixSink").stream().anyMatch(l -> l.msg.contains(text));
    }

    private void await(String event) throws InterruptedException {
        awaitTrue(() -> events.contains(event));
    }

    private void awaitTrue(java.util.function.BooleanSupplier condition) throws InterruptedException {
        // Polls every 5 ms for at most 5 s, idling the main looper on each pass so posted work can
        // run; past the limit it fails and lists the events so far.
        for (long end = System.currentTimeMillis() + 5000; !condition.getAsBoolean(); Thread.sleep(5)) {
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue("waited 5 s; events: " + events, System.currentTimeMillis() < end);
        }
    }
}
