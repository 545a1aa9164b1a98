/*
 * Drives a Robolectric-hosted receiver end to end. start() brings the LelinkCastImpl up on a faked
 * Wi-Fi network, waits for its server port, and then a Phone dials that port over a loopback
 * socket and speaks a line protocol (CONNECT, CAST, PASS), in which every request must be
 * acknowledged with OK. Pass-through messages are built by frame() and split back by parts(). The
 * receiver's replies are queued by the Phone's reader thread and picked out by type with next().
 * App-bound messages land in the received and errors lists through the IPassCallback registered
 * with setOption. stop() tears down the socket, the receiver and the static cloud state after
 * every test, so none of it carries into the next test.
 */
package com.hpplay.sdk.sink.pass;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.hpplay.sdk.sink.pincode.Sdk;
import com.hpplay.sdk.sink.business.BusinessActivityEntity;
import com.hpplay.sdk.sink.business.LelinkManager;
import com.hpplay.sdk.sink.business.audio.AudioDeviceInfo;
import com.hpplay.sdk.sink.business.audio.AudioRouter;
import com.hpplay.sdk.sink.business.player.PlayerView;
import com.hpplay.sdk.sink.cloud.CloudUrls;
import com.hpplay.sdk.sink.cloud.PublicCastClient;
import com.hpplay.sdk.sink.longlink.ConnectState;
import com.hpplay.sdk.sink.longlink.OnMessageListener;
import com.hpplay.sdk.sink.protocol.ShadowBridge;
import com.hpplay.sdk.sink.service.LelinkCastImpl;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.util.XorCipher;
import com.mitara.boston.pad.Host;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.time.Duration;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** Messages from the sender: pass-through both ways, danmaku over the player, audio secret asks, and the parser's rules. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PassThroughTest {
    /**
     * APP_ID is the id given to init and also the appID that app messages must carry to be
     * accepted. SECRET is also the XOR key for the cloud payloads.
     */
    private static final String APP_ID = "appid1";
    private static final String SECRET = "secret1";
    private final Application app = RuntimeEnvironment.getApplication();
    private final Host host = Host.of(app);
    /**
     * Filled by the callback. Tests read these lists right after Phone.send has idled the main
     * looper, so any delivery posted there has already run.
     */
    private final List<PassBean> received = new ArrayList<>();
    private final List<PassErrorBean> errors = new ArrayList<>();
    private LelinkCastImpl sdk;
    private Phone phone;

    @After
    public void stop() throws Exception {
        // The phone hangs up first. This makes its reader thread's readLine throw, and the thread
        // ends in its catch.
        if (phone != null) {
            phone.socket.close();
        }
        if (sdk != null) {
            sdk.performAction(4099);
            host.run(300); // until the stop is reported
        }
        // GSLB_URL and the ConnectState singleton are static, so they are reset here. Otherwise
        // the next test would inherit the cloud setup made in the app message test.
        CloudUrls.GSLB_URL = null;
        ConnectState.getInstance().disconnect();
    }

    /** The receiver started as the module loader hands it over, on a Wi-Fi network, licensed for the given features only. */
    private void start(int... features) throws Exception {
        ShadowChoreographer.setPaused(true); // frames come as the clock moves on; idling alone does not move it
        // Builds a connected, available Wi-Fi info. newInstance takes no type name, so mTypeName
        // is written by reflection.
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true);
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(wifi);
        Session.logLevel = Integer.parseInt(ShadowBridge.VERSION); // setPath: the BU version of the loaded library
        Session.getInstance().errorCount = 0; // the server port, set on 201
        sdk = new LelinkCastImpl();
        // iActivity and iBPI are set before init, so the LelinkManager singleton already points at
        // this receiver when init runs.
        LelinkManager.getInstance().iActivity = new BusinessActivityEntity();
        LelinkManager.getInstance().iBPI = sdk;
        sdk.init(app, APP_ID, SECRET);
        Sdk.grant(features);
        // performAction returns 0 when it accepts a call; the tests read -1 as a refusal, as
        // parserRules shows.
        assertEquals(0, sdk.performAction(4098));
        // Polls at most 200 rounds of 50 ms (10 s of host time) until errorCount turns nonzero.
        // That value is the port the Phone dials; if it stays 0, the connect to port 0 fails.
        for (int i = 0; i < 200 && Session.getInstance().errorCount == 0; i++) {
            host.run(50);
        }
        phone = new Phone(Session.getInstance().errorCount);
    }

    /**
     * Registered with setOption(393252, callback). It only records, so assertions see the messages
     * and errors in arrival order.
     */
    private final IPassCallback callback = new IPassCallback() {
        @Override
        public void onReceivePassMessage(PassBean passBean) {
            received.add(passBean);
        }

        @Override
        public void onError(PassErrorBean passErrorBean) {
            errors.add(passErrorBean);
        }
    };

    /**
     * Builds one pass-through frame: the describe JSON and the body are each wrapped as L[[[[[ ...
     * ]]]]]L. The describe's id is "m" + type, which is why messages arrive with msgID m10000 or
     * m-1. A null cuid leaves the field out, which parserRules uses to check that such frames are
     * ignored. Example: frame(2, 4, "phone1", "{}") ends with
     * ...\"handler\":2,\"cuid\":\"phone1\"}]]]]]LL[[[[[{}]]]]]L.
     */
    static String frame(int handler, int type, String cuid, String body) {
        return "L[[[[[{\"ver\":1,\"id\":\"m" + type + "\",\"manifestType\":" + type + ",\"manifestVer\":1,\"handler\":" + handler
                + (cuid == null ? "" : ",\"cuid\":\"" + cuid + "\"") + "}]]]]]LL[[[[[" + body + "]]]]]L";
    }

    /**
     * Reverses frame(). Splitting on ]]]]]L leaves each piece starting with the 6-character opener
     * L[[[[[, which substring(6) drops; split also discards the trailing empty piece. A body that
     * itself contained ]]]]]L would be cut short here.
     */
    static JSONObject[] parts(String message) throws Exception {
        String[] p = message.split("]]]]]L");
        return new JSONObject[]{new JSONObject(p[0].substring(6)), new JSONObject(p[1].substring(6))};
    }

    /**
     * A reply addressed by session id (a phone's host:port or a cloud cuid), marked for the app
     * handler and carrying APP_ID as its source. This is the shape performAction(24580) sends.
     */
    static PassBean reply(String session, String msg) {
        PassBean bean = new PassBean();
        bean.passSessionID = session;
        bean.msg = msg;
        bean.in = new PassBean.In();
        bean.in.handler = PassBean.HANDLER_APP;
        bean.in.sourceAppID = APP_ID;
        return bean;
    }

    /** A sender on the native link: requests a line, answered OK; the receiver's pass-through lines are kept. */
    static class Phone {
        final Socket socket;
        final PrintStream out;
        /**
         * acks holds the OK or ERR line that answers each request. passes holds the frames the
         * receiver pushes, with the "PASS " prefix removed. Any other line is dropped.
         */
        final BlockingQueue<String> acks = new LinkedBlockingQueue<>();
        final BlockingQueue<String> passes = new LinkedBlockingQueue<>();

        Phone(int port) throws Exception {
            socket = new Socket("127.0.0.1", port);
            // Autoflush, so each println reaches the receiver at once.
            out = new PrintStream(socket.getOutputStream(), true, "UTF-8");
            Thread reader = new Thread(() -> {
                try {
                    BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
                    for (String line; (line = in.readLine()) != null; ) {
                        if (line.startsWith("PASS ")) {
                            passes.add(line.substring(5));
                        } else if (line.equals("OK") || line.startsWith("ERR")) {
                            acks.add(line);
                        }
                    }
                } catch (Exception e) {
                    // hung up
                }
            });
            // Daemon, so a reader still blocked on the socket never keeps the JVM alive.
            reader.setDaemon(true);
            reader.start();
        }

        /**
         * Matches the passSessionID the receiver gives to messages from this phone: its loopback
         * address and local port.
         */
        String sessionID() {
            return "127.0.0.1:" + socket.getLocalPort();
        }

        /** Sends a request and lets the receiver's main thread handle what it raised. */
        void send(String line) throws Exception {
            out.println(line);
            // An ERR line, or 5 s of silence, fails the test. The 50 ms idle then runs whatever
            // the request posted to the main looper before the caller asserts.
            assertEquals("OK", acks.poll(5, TimeUnit.SECONDS));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }

        void pass(int handler, int type, String cuid, String body) throws Exception {
            send("PASS " + frame(handler, type, cuid, body));
        }

        /** The next pass-through message of that type from the receiver, as [describe, body]. */
        JSONObject[] next(int type) throws Exception {
            // Frames of other types are taken and dropped while searching, so a reply skipped here
            // cannot be asked for later. Each poll waits up to 5 s.
            for (String m; (m = passes.poll(5, TimeUnit.SECONDS)) != null; ) {
                JSONObject[] p = parts(m);
                if (p[0].getInt("manifestType") == type) {
                    return p;
                }
            }
            throw new AssertionError("no message of type " + type);
        }

        JSONObject error() throws Exception {
            // Error replies travel as type -1; only their body is returned.
            return next(-1)[1];
        }

        void nothing() throws Exception {
            // 300 ms without any frame counts as no answer.
            assertNull(passes.poll(300, TimeUnit.MILLISECONDS));
        }
    }

    @Test
    public void appMessagesGoBothWaysOverTheNativeLinkAndTheCloud() throws Exception {
        // Grants both the option used to register the callback and 24580, which sends the replies
        // below.
        start(393252, 24580);
        assertEquals(0, sdk.setOption(393252, callback));
        phone.send("CONNECT phone1 Phone");
        // the sender's pass connect: the receiver answers with its own connect and, announced, its decoders
        phone.pass(2, 4, "phone1", "{\"sm\":\"14,1\"}");
        assertEquals(7, phone.next(4)[0].getInt("manifestVer"));
        assertTrue(phone.next(14)[1].has("manifestVer"));
        // The data object is handed on as its JSON text, so msg equals {"ask":1} exactly, and
        // msgID is m10000 from frame's id.
        phone.pass(1, 10000, "phone1", "{\"appID\":\"" + APP_ID + "\",\"data\":{\"ask\":1}}");
        assertEquals(1, received.size());
        PassBean in = received.get(0);
        assertEquals("{\"ask\":1}", in.msg);
        assertEquals(phone.sessionID(), in.passSessionID);
        assertEquals("m10000", in.msgID);
        assertEquals(APP_ID, in.in.sourceAppID);
        // The reply goes back over the native link because its session id is the phone's. On the
        // wire it carries handler 1, the appID, and data as a string.
        assertEquals(0, sdk.performAction(24580, reply(in.passSessionID, "{\"answer\":2}")));
        JSONObject[] out = phone.next(10000);
        assertEquals(1, out[0].getInt("handler"));
        assertEquals("{\"answer\":2}", out[1].getString("data"));
        assertEquals(APP_ID, out[1].getString("appID"));

        // a cloud sender: the test plays the IM cloud that authorisation would have given
        ServerSocket cloud = new ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress());
        ConnectState.getInstance().connect("127.0.0.1:" + cloud.getLocalPort(), "tv", APP_ID, 60028, "key", "{}");
        // accept blocks until ConnectState has dialled in. A backlog of 1 is enough for this
        // single link.
        Socket link = cloud.accept();
        BufferedReader fromTv = new BufferedReader(new InputStreamReader(link.getInputStream(), StandardCharsets.UTF_8));
        assertEquals(APP_ID, new JSONObject(fromTv.readLine()).getString("appid"));
        CloudUrls.GSLB_URL = "http://gslb.castsink.example/";
        // The client's message listener is taken by reflection, so cloud messages can be injected
        // as if they had come off the link.
        OnMessageListener im = ReflectionHelpers.getField(PublicCastClient.getInstanceFromApplication(), "mMsgListener");
        // Describes the sender cloud1 with sm 10000,1 before its app message arrives.
        im.onMsg(33555967, "{\"sid\":\"s9\",\"suid\":\"cloud1\",\"sname\":\"Far\",\"sm\":\"10000,1\"}");
        // The frame's quotes are escaped and it becomes the only string element of a JSON array.
        // The array is then URL-encoded and XORed with SECRET into pc. The check of the receiver's
        // answer below undoes these steps in reverse.
        String pass = "[\"" + frame(1, 10000, "cloud1", "{\"appID\":\"" + APP_ID + "\",\"data\":{\"far\":3}}").replace("\"", "\\\"") + "\"]";
        im.onMsg(0x20017ff, new JSONObject().put("pc", XorCipher.xorWithKey(URLEncoder.encode(pass, "utf-8"), SECRET)).toString());
        // Cloud delivery does not go through Phone.send, so the main looper is idled by hand here.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        assertEquals("{\"far\":3}", received.get(1).msg);
        assertEquals("cloud1", received.get(1).passSessionID);
        assertEquals(0, sdk.performAction(24580, reply("cloud1", "{\"near\":4}")));
        JSONObject sent;
        // Lines the receiver writes for its own cloud connect come first. They are skipped until
        // one carries action 0x20017ff, the same action used to deliver the message.
        while ((sent = new JSONObject(fromTv.readLine())).getInt("action") != 0x20017ff) {
            // the cloud connect's own answers
        }
        assertEquals("cloud1", sent.getString("to"));
        String pc = new JSONObject(sent.getString("msg")).getString("pc");
        // XOR with SECRET, URL-decode, then take the array's only element; parts() then yields the
        // body with the reply's data.
        String content = new JSONArray(URLDecoder.decode(XorCipher.xorWithKey(pc, SECRET), "utf-8")).getString(0);
        assertEquals("{\"near\":4}", parts(content)[1].getString("data"));
        link.close();
        cloud.close();
    }

    /**
     * Collects visible TextViews depth first. isShown is false when the view or any ancestor is
     * hidden, so a cleared or hidden danmaku layer contributes nothing.
     */
    private static List<TextView> texts(View view, List<TextView> out) {
        if (view instanceof TextView && view.isShown()) {
            out.add((TextView) view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts(((ViewGroup) view).getChildAt(i), out);
        }
        return out;
    }

    private TextView shown(Activity activity, String text) {
        for (TextView view : texts(activity.getWindow().getDecorView(), new ArrayList<>())) {
            // contentEquals compares the CharSequence text, which need not be a String.
            if (text.contentEquals(view.getText())) {
                return view;
            }
        }
        return null;
    }

    @Test
    public void danmakuIsDrawnOverThePlayerWithItsProperties() throws Exception {
        // No licensed features; this path needs only the link and the pass connect.
        start();
        phone.send("CONNECT phone1 Phone");
        phone.pass(2, 4, "phone1", "{\"sm\":\"\"}");
        String url = "http://127.0.0.1:1/film.mp4";
        // Robolectric's MediaPlayer treats this URL as a 600000 ms media that takes 100 ms to
        // prepare, so the cast plays without any network.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(600000, 100));
        phone.send("CAST video " + url + " 0 Film");
        // Waits up to 100 rounds of 20 ms for the player activity to appear.
        for (int i = 0; i < 100 && host.activities.isEmpty(); i++) {
            host.run(20);
        }
        Activity player = host.front(null);
        Host.surfaces(player.getWindow().getDecorView(), new HashSet<>());
        // A further 300 ms lets the player prepare and lay out its title.
        host.run(300);
        assertNotNull(shown(player, "Film"));
        // casting told the sender where it stands (harass message)
        assertTrue(phone.next(3)[1].has("st"));
        // Type 5 turns danmaku on with alpha 50, seen below as 0.5 on the comment's parent layer.
        // Type 6 adds one comment, whose #ff0000 color reads back as Color.RED.
        phone.pass(2, 5, "phone1", "{\"enable\":1,\"alpha\":50,\"size\":30}");
        phone.pass(2, 6, "phone1", "{\"content\":\"hello tv\",\"color\":\"#ff0000\"}");
        TextView comment = shown(player, "hello tv");
        assertNotNull(comment);
        assertEquals(Color.RED, comment.getCurrentTextColor());
        assertEquals(0.5f, ((View) comment.getParent()).getAlpha(), 0.001f);
        assertTrue(comment.getParent().getParent() instanceof PlayerView);
        // a comment on another media is not drawn; turning danmaku off clears the layer
        phone.pass(2, 6, "phone1", "{\"content\":\"other\",\"urlID\":\"99\"}");
        assertNull(shown(player, "other"));
        phone.pass(2, 5, "phone1", "{\"enable\":0}");
        assertNull(shown(player, "hello tv"));
        phone.pass(2, 6, "phone1", "{\"content\":\"muted\"}");
        assertNull(shown(player, "muted"));
    }

    @Test
    public void audioSecretAsksAreAnsweredAndTheRouterSendsRtp() throws Exception {
        start();
        phone.pass(2, 4, "phone1", "{\"sm\":\"\"}");
        // this device is no legacy audio-cast device: both asks are refused
        phone.pass(2, 17, "phone1", "{\"action\":1,\"port\":5004}");
        JSONObject error = phone.error();
        assertEquals(1, error.getInt("errorCode"));
        assertEquals("Nonsupport message", error.getString("error"));
        phone.pass(2, 18, "phone1", "{}");
        assertEquals(1, phone.error().getInt("errorCode"));

        // the router as the parser drives it: the device that asked gets the sound as RTP over UDP
        DatagramSocket ear = new DatagramSocket(0, java.net.InetAddress.getLoopbackAddress());
        ear.setSoTimeout(5000);
        AudioRouter router = new AudioRouter();
        AudioDeviceInfo device = new AudioDeviceInfo();
        device.cuid = "phone1";
        device.ip = "127.0.0.1";
        device.port = ear.getLocalPort();
        // Exactly one device is added, so one device counts as connected once the server opens.
        router.addDevice(device);
        router.createAudioServer();
        assertTrue(router.isAudioSecretOpen());
        assertEquals(1, router.getCurrentConnectDevice());
        // Twelve bytes of header room and then a 3-byte payload. Bytes 12 and 14 are marked so the
        // payload can be seen to arrive unchanged after the header, in a 15-byte packet.
        byte[] frame = new byte[12 + 3];
        frame[12] = 7;
        frame[14] = 9;
        router.sendAudioData(frame, 3);
        router.sendAudioData(frame, 3);
        DatagramPacket packet = new DatagramPacket(new byte[64], 64);
        ear.receive(packet);
        byte[] rtp = packet.getData();
        assertEquals(15, packet.getLength());
        // 0x80 is RTP version 2 with no padding, extension or CSRC. 96 is a dynamic payload type
        // with the marker bit clear. Byte 3 is the low byte of the sequence number: 1 for the
        // first packet, 2 for the second.
        assertEquals((byte) 0x80, rtp[0]);
        assertEquals(96, rtp[1]);
        assertEquals(1, rtp[3]);
        assertEquals(7, rtp[12]);
        assertEquals(9, rtp[14]);
        ear.receive(packet);
        assertEquals(2, packet.getData()[3]);
        // Removing the only device closes the audio secret.
        router.removeDevice("phone1", app);
        assertFalse(router.isAudioSecretOpen());
        ear.close();
    }

    @Test
    public void parserRules() throws Exception {
        // Only the callback option is licensed here; the send options are granted later, to check
        // the licence gate.
        start(393252);
        sdk.setOption(393252, callback);
        // The same parser the receiver uses. It is read back to check what player info and staff
        // messages stored.
        Parser parser = Session.getInstance().getParser(app);
        phone.send("CONNECT phone1 Phone");
        // frames: without the markers, or a describe without cuid, nothing is read nor answered
        phone.send("PASS {\"manifestType\":6}");
        phone.send("PASS " + frame(2, 7, null, "{}"));
        phone.nothing();
        // before the pass connect nothing is answered
        phone.pass(3, 7, "phone1", "{}");
        phone.nothing();
        phone.pass(2, 4, "phone1", "{\"sm\":\"12,1;16,1\"}");
        phone.next(4);
        phone.nothing(); // decoders not announced
        // handler other than app (1) or SDK (2)
        phone.pass(3, 7, "phone1", "{}");
        JSONObject error = phone.error();
        assertEquals(5, error.getInt("errorCode"));
        assertEquals("wrong handler", error.getString("error"));
        // types nobody handles
        phone.pass(2, 99, "phone1", "{}");
        assertEquals("Nonsupport message", phone.error().getString("error"));
        phone.pass(1, 99, "phone1", "{}");
        assertEquals(1, phone.error().getInt("errorCode"));
        // player info: needs the uri; its header is kept for the player
        phone.pass(2, 1, "phone1", "{\"loopMode\":1}");
        assertEquals(3, phone.error().getInt("errorCode"));
        phone.pass(2, 1, "phone1", "{\"uri\":\"u1\",\"loopMode\":1,\"header\":{\"cuid\":\"phone1\",\"Referer\":\"r\"}}");
        assertEquals(1, parser.getLoopMode("u1"));
        assertEquals("phone1", parser.getPlayerCuid("u1"));
        assertEquals("r", new JSONObject(parser.getPlayerHeader("u1")).getString("Referer"));
        // staff of the sender's address
        phone.pass(2, 7, "phone1", "{}");
        assertEquals("phone1", parser.getStaffByIp("127.0.0.1").cuid);
        // rate query and rate change are answered; float mirror and conference bodies must parse
        phone.pass(2, 15, "phone1", "{}");
        phone.next(16);
        // A rate of 0 is refused as a parse failure, while 1.5 is echoed back.
        phone.pass(2, 12, "phone1", "{\"rate\":0}");
        assertEquals("parse rate info failed", phone.error().getString("error"));
        phone.pass(2, 12, "phone1", "{\"rate\":1.5}");
        JSONObject rate = phone.next(12)[1];
        assertEquals(1.5, rate.getDouble("rate"), 0);
        assertEquals(-1, rate.getInt("error")); // nothing plays
        phone.pass(2, 24, "phone1", "not json");
        assertEquals("parse float mirror failed", phone.error().getString("error"));
        phone.pass(2, 8, "phone1", "{}");
        assertEquals("parse pin detail info failed", phone.error().getString("error"));
        phone.pass(2, 22, "phone1", "{\"manifestVer\":1}");
        phone.next(23);
        // app messages: another app's id is refused and not handed on; a lebo message needs the lebo app
        phone.pass(1, 10000, "phone1", "{\"appID\":\"other\",\"data\":{}}");
        error = phone.error();
        assertEquals(4, error.getInt("errorCode"));
        assertEquals("wrong appID", error.getString("error"));
        // Type 100 as an app message is refused because this receiver is not the lebo app.
        phone.pass(1, 100, "phone1", "{\"data\":{}}");
        assertEquals("receiver is not lebo app", phone.error().getString("error"));
        assertTrue(received.isEmpty());
        // an error the sender reports about an app message reaches the app when it is an app id error
        phone.pass(1, -1, "phone1", "{\"errorCode\":4,\"error\":\"bad app\"}");
        phone.pass(1, -1, "phone1", "{\"errorCode\":2,\"error\":\"other\"}");
        assertEquals(1, errors.size());
        assertEquals("bad app", errors.get(0).errorMsg);
        assertEquals("m-1", errors.get(0).msgID);
        // sending: the licence gate, then the message's own checks
        assertEquals(-1, sdk.performAction(24580, reply(phone.sessionID(), "{}")));
        Sdk.grant(24580, 24581);
        PassBean noApp = reply(phone.sessionID(), "{}");
        noApp.in.sourceAppID = null;
        assertEquals(-1, sdk.performAction(24580, noApp));
        // None of these refused sends may reach the link; phone.nothing below checks this.
        assertEquals(-1, sdk.performAction(24580, reply(phone.sessionID(), "not json")));
        assertEquals(-1, sdk.performAction(24580, reply("nobody", "{}")));
        assertEquals(-1, sdk.performAction(24581, reply(phone.sessionID(), "{}"))); // not the lebo app
        phone.nothing();
        // With the licence, valid JSON, an app id and the phone's session, sending succeeds.
        assertEquals(0, sdk.performAction(24580, reply(phone.sessionID(), "{}")));
    }
}
