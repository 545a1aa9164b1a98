/*
 * Drives the receiver end to end: setUp starts it, and each test connects one or more Phone
 * senders over loopback sockets, sends them text commands such as CONNECT, MIRROR, FRAME, AUDIO,
 * CAST, AUTH, PAUSE, PLAY and STOP, and checks the answers and the SDK state that follows. Each
 * command waits for its OK or ERR answer, which a per-phone reader thread collects in order, along
 * with events the receiver pushes such as START, PAUSE and STOP. Robolectric neither launches
 * started activities nor runs the main looper by itself, so every wait goes through await, which
 * pumps the looper, builds each BusinessActivity the SDK starts and destroys the ones that finish.
 * Licensed options are tried first and granted only when refused, and tearDown closes the sockets,
 * stops the bridge server, ends every screen and sets the options back.
 */
package com.hpplay.sdk.sink.mirror;

import com.hpplay.sdk.sink.business.PlayerJobsTest;

import static com.hpplay.sdk.sink.pincode.Sdk.grant;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.hpplay.sdk.sink.business.BusinessActivity;
import com.hpplay.sdk.sink.api.CastInfo;
import com.hpplay.sdk.sink.api.ClientInfo;
import com.hpplay.sdk.sink.api.IServerListener;
import com.hpplay.sdk.sink.api.ServerInfo;
import com.hpplay.sdk.sink.business.MirrorDelayCalculator;
import com.hpplay.sdk.sink.business.PlayController;
import com.hpplay.sdk.sink.business.PopBusinessEntity;
import com.hpplay.sdk.sink.business.controller.MusicPlayController;
import com.hpplay.sdk.sink.business.UiSession;
import com.hpplay.sdk.sink.business.view.MirrorTipView;
import com.hpplay.sdk.sink.feature.AudioFrame;
import com.hpplay.sdk.sink.feature.IAuthCodeCallback;
import com.hpplay.sdk.sink.feature.ICastLagCallback;
import com.hpplay.sdk.sink.feature.ICastReadyCallback;
import com.hpplay.sdk.sink.mirror.ding.DingImpl;
import com.hpplay.sdk.sink.util.APIConstants;
import com.hpplay.sdk.sink.util.ContextPath;
import com.hpplay.sdk.sink.util.Resource;
import com.hpplay.sdk.sink.util.SinkUtils;
import com.hpplay.sdk.sink.feature.IFrameCallback;
import com.hpplay.sdk.sink.feature.IRotateControl;
import com.hpplay.sdk.sink.feature.RotateBean;
import com.hpplay.sdk.sink.feature.ScaleBean;
import com.hpplay.sdk.sink.feature.VideoFrame;
import com.hpplay.sdk.sink.multiple.IMultipleActiveControl;
import com.hpplay.sdk.sink.multiple.IMultipleLoader;
import com.hpplay.sdk.sink.multiple.IMultipleReverseControl;
import com.hpplay.sdk.sink.business.player.PlayerView;
import com.hpplay.sdk.sink.player.MirrorPlayer;
import com.hpplay.sdk.sink.player.ShadowMirrorPlayer;
import com.hpplay.sdk.sink.protocol.Bridge;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.service.LelinkCastImpl;
import com.hpplay.sdk.sink.store.Preference;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.BuildConfigSupport;

import com.mitara.boston.pad.Host;

import dalvik.system.DexClassLoader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

/** Mirroring and multiple-screen playback, each run from a cast sent to the liblelink stand-ins over loopback. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = ShadowMirrorPlayer.class, instrumentedPackages = "com.hpplay.sdk.sink.player")
public class MirrorJobsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Copy-on-write lists because the Phone reader threads and the main looper may touch these
     * while a test iterates them.
     */
    private final List<Activity> activities = new CopyOnWriteArrayList<>();
    private final List<ActivityController<BusinessActivity>> controllers = new ArrayList<>();
    /**
     * Kept across await rounds and handed to Host.surfaces together with each activity's decor
     * view.
     */
    private final Set<SurfaceView> shown = new HashSet<>();
    private LelinkCastImpl impl;
    private Bridge bridge;
    /**
     * Every Phone adds itself here, so tearDown closes all of their sockets and await's timeout
     * message lists what each one read.
     */
    private final List<Phone> phones = new CopyOnWriteArrayList<>();
    /**
     * The default sender, already connected as uid-1 from 127.0.0.1.
     */
    private Phone phone;
    /** A frame as the sender writes it: an H.264 IDR NAL unit. */
    private static final byte[] NAL = {0, 0, 0, 1, 0x65, (byte) 0x88, (byte) 0x84, 0x21};
    /** Sound as the sender writes it: 16-bit PCM. */
    private static final byte[] PCM = {1, 0, 2, 0, 3, 0, 4, 0};

    @Before
    public void setUp() throws Exception {
        impl = PlayerJobsTest.startReceiver(app);
        // Taken from the session that startReceiver leaves in place; tearDown stops its server.
        bridge = Session.getInstance().protocolParams.bridge;
        phone = new Phone("uid-1", 1);
    }

    @After
    public void tearDown() throws Exception {
        // Screens are ended before the sockets close, so the STOP they trigger does not leave a
        // screen half open.
        endActivities();
        for (Phone p : phones) {
            p.socket.close();
        }
        bridge.stopServer();
        // Waits until Session's retryCount reaches Bridge.SERVER_IDLE, so the next test does not
        // start against a server that is still stopping.
        await(() -> Session.getInstance().retryCount == Bridge.SERVER_IDLE);
        endActivities(); // a screen that the stop left starting
        // Every option a test may set goes back here: the frame (393224) and ready (393238)
        // callbacks to null, the modes to 0, 65537 to the empty string and 65539 to 60, whatever
        // the test did.
        impl.setOption(393224, (Object) null);
        impl.setOption(393316, 0);
        impl.setOption(65558, 0);
        impl.setOption(65537, "");
        impl.setOption(65539, 60);
        impl.setOption(65587, 0);
        impl.setOption(393362, 0);
        impl.setOption(65544, 0);
        impl.setOption(393238, (Object) null);
        // pauseStopsTheMirrorSound sets this static to 1, and it would otherwise stay set for
        // every later test in the same class loader.
        ReflectionHelpers.setStaticField(BuildConfigSupport.class, "featureIsConference", -1);
    }

    /** A sender on loopback, and what it reads from the receiver. */
    class Phone {
        final Socket socket;
        final List<String> lines = new CopyOnWriteArrayList<>();

        /** A sender at 127.0.0.<n>, connected to the receiver (uid given) or to a plugin's port. */
        Phone(String uid, int n) throws Exception {
            // The receiver's port is read from Session's errorCount; the CONNECT must answer OK,
            // or the constructor fails.
            this(Session.getInstance().errorCount, n);
            send("CONNECT " + uid + " Phone");
        }

        Phone(int port, int n) throws Exception {
            // The local end is bound to 127.0.0.<n> with any port, so each phone reaches the
            // receiver from its own address.
            socket = new Socket(InetAddress.getLoopbackAddress(), port, InetAddress.getByName("127.0.0." + n), 0);
            phones.add(this);
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
            // The reader runs until the socket closes; the exception thrown when tearDown closes
            // the socket just ends the thread.
            new Thread(() -> {
                try {
                    for (String line; (line = in.readLine()) != null; ) {
                        lines.add(line);
                    }
                } catch (Exception ignored) {
                }
            }).start();
        }

        /** Sends a request and waits for its answer; true when it was done. */
        boolean send(String line) throws Exception {
            // The line sent is the failure message, so a refused command names itself; the
            // constant true only lets callers wrap the call in assertTrue.
            assertEquals(line, "OK", answer(line));
            return true;
        }

        String answer(String line) throws Exception {
            // Counts the answers before writing and then waits for one more, so the result is the
            // answer to this line, as long as the receiver answers commands one at a time and in
            // order. For example, with 2 answers already read it waits for a third and returns
            // index 2.
            int answers = answers().size();
            OutputStream os = socket.getOutputStream();
            os.write((line + "\n").getBytes(StandardCharsets.UTF_8));
            os.flush();
            await(() -> answers().size() > answers);
            return answers().get(answers);
        }

        /** Sends the mirror's FRAME or AUDIO once the receiver has a player for it. */
        void stream(String kind, byte[] data) throws Exception {
            // A line looks like "FRAME <epoch ms> <base64 bytes>".
            String line = kind + " " + Instant.now().toEpochMilli() + " " + Base64.getEncoder().encodeToString(data);
            // Any ERR counts as no player yet: it idles the main looper 100 ms and resends, and
            // fails after 100 tries, about 10 s of looper time.
            for (int i = 0; !answer(line).equals("OK"); i++) {
                assertTrue(kind + " found no player", i < 100);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            }
        }

        private List<String> answers() {
            // Events such as START or STOP are not answers; only OK and lines beginning with ERR
            // count.
            return lines.stream().filter(l -> l.equals("OK") || l.startsWith("ERR")).collect(Collectors.toList());
        }

        boolean frame() throws Exception {
            // Stamped 30 ms in the past, so the receiver computes a network delay of at least 30
            // ms, which mirrorOpensDecodesAndCloses checks through netDelay.
            return send("FRAME " + (Instant.now().toEpochMilli() - 30) + " " + Base64.getEncoder().encodeToString(NAL));
        }
    }

    /** Runs the main looper, launching the activities the SDK starts and giving shown surface views a surface, until done. */
    private void await(BooleanSupplier done) throws Exception {
        // A 30 s wall-clock limit; the failure message lists every phone's lines to show what the
        // receiver last said.
        long end = System.currentTimeMillis() + 30000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out " + phones.stream().map(p -> p.lines).collect(Collectors.toList()), System.currentTimeMillis() < end);
            Intent intent;
            // Every started intent is built as a BusinessActivity and set up, so activities the
            // SDK starts while the test waits still open.
            while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
                ActivityController<BusinessActivity> c = Robolectric.buildActivity(BusinessActivity.class, intent).setup();
                controllers.add(c);
                activities.add(c.get());
            }
            for (ActivityController<BusinessActivity> c : controllers) {
                // Robolectric does not destroy a finishing activity by itself, so each one is
                // driven through pause, stop and destroy once; the isDestroyed check keeps it from
                // being destroyed twice.
                if (c.get().isFinishing() && !c.get().isDestroyed()) {
                    c.pause().stop().destroy();
                }
            }
            for (Activity a : activities) {
                // Runs every round, so surface views that appear after an activity opened are
                // handed over as well.
                Host.surfaces(a.getWindow().getDecorView(), shown);
            }
            // idleFor moves the looper clock 20 ms, and the real sleep lets the bridge and reader
            // threads make progress between rounds.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }

    /** Launches the activities still to launch, and finishes and destroys every one. */
    private void endActivities() throws Exception {
        // The condition itself finishes every activity each time it is checked, so an activity
        // launched during the wait is finished on the next round; it is done when no start is
        // pending and every activity is destroyed.
        await(() -> {
            activities.forEach(Activity::finish);
            return shadowOf(app).peekNextStartedActivity() == null && activities.stream().allMatch(Activity::isDestroyed);
        });
    }

    private static MirrorPlayer mirror() {
        PlayerView view = UiSession.getInstance().getPlayerView();
        // Null when there is no player view or when its raw player is not a MirrorPlayer, for
        // example during a video cast.
        return view != null && view.getRawMediaPlayer() instanceof MirrorPlayer ? (MirrorPlayer) view.getRawMediaPlayer() : null;
    }

    private static PlayController controller() {
        return UiSession.getInstance().getPlayController();
    }

    /** Job 1: a mirror opens the mirror screen, its frames are decoded as sent, the tip shows the figures, and it closes with the sender. */
    @Test
    public void mirrorOpensDecodesAndCloses() throws Exception {
        assertEquals(0, impl.setOption(65559, 1)); // show the mirror details
        // The same pattern recurs below: the option is tried as is, and grant runs only when the
        // first attempt does not return 0.
        if (!Integer.valueOf(0).equals(impl.setOption(65558, 1))) {
            grant(65558);
            assertEquals(0, impl.setOption(65558, 1)); // low latency on
        }
        for (int option : new int[]{65537, 65539, 65587}) {
            grant(option); // resolution, max fps, mirror decoder
        }
        assertEquals(0, impl.setOption(65537, "1280*720"));
        assertEquals(0, impl.setOption(65539, 30));
        assertEquals(-1, impl.setOption(65587, 4)); // the AllWinner decoder: not this app
        assertEquals(-1, impl.setOption(65587, 3)); // the HiSilicon one: no such library here
        assertEquals(0, impl.setOption(65587, 2));
        // Read reflectively from the bridge's shadow, which keeps the values passed to it.
        Map<String, Object> kept = ReflectionHelpers.getField(Shadow.extract(bridge), "kept"); // what liblelink tells senders
        assertEquals(Arrays.asList(1280, 720, 30), Arrays.asList(kept.get("width"), kept.get("height"), kept.get("maxFps")));
        assertTrue(phone.send("MIRROR 1280 720"));
        // Both the player and its tip view have to exist before the stats and the tip can be
        // checked.
        await(() -> mirror() != null && controller().getMirrorTipView() != null);
        // The arguments the shadow recorded when the native player was created.
        Object[] params = ((ShadowMirrorPlayer) Shadow.extract(mirror())).params; // handed to the native player
        assertEquals(1, params[4]);
        assertEquals(2, Preference.getInstance().getMirrorDecodeMode());
        assertEquals(Arrays.asList(31, 0), Arrays.asList(params[0], params[9])); // system decoder: only 4 (refused) picks the soft one
        PlayController c = controller();
        assertEquals(1280, c.getPlayerView().getVideoWidth());
        TextView speed = (TextView) ReflectionHelpers.getField(c.getMirrorTipView(), "speedView");
        // Six frames, one second of looper time apart, give the poller several rounds with frames
        // to measure.
        for (int i = 0; i < 6; i++) {
            assertTrue(phone.frame());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the stats poller runs each second
        }
        // Four figures separated by slashes, the last two in K, such as "30/30/1K/1K".
        assertTrue(speed.getText().toString(), speed.getText().toString().matches("\\d+/\\d+/\\d+K/\\d+K"));
        // At least 30 because every frame() is stamped 30 ms in the past.
        assertTrue(ReflectionHelpers.<Integer>getField(c, "netDelay") >= 30); // as the sender's time stamps tell
        assertEquals((long) ReflectionHelpers.<Integer>getField(c, "netDelay"), Preference.getInstance().getNetDelay());
        // Granted only when the option does not already return an IRotateControl.
        if (!(impl.getOption(393319) instanceof IRotateControl)) {
            grant(393319);
        }
        IRotateControl rotate = (IRotateControl) impl.getOption(393319); // the app turns and scales the mirror
        RotateBean turn = new RotateBean();
        turn.direction = 2; // clockwise, at once
        assertEquals(0, rotate.rotate(turn));
        View render = c.getPlayerView().getRenderView();
        // Direction 2 turns the render view a quarter turn, to 90 degrees.
        assertEquals(90f, render.getRotation(), 0.1f);
        ScaleBean scale = new ScaleBean();
        scale.scale = 1.5f;
        assertEquals(0, rotate.scale(scale));
        assertEquals(1.5f, render.getScaleX(), 0.01f);
        List<byte[]> played = new CopyOnWriteArrayList<>();
        ShadowAudioTrack.OnAudioDataWrittenListener speaker = (track, data, format) -> played.add(data);
        // The listener is static to ShadowAudioTrack, so the finally block removes it, and later
        // tests do not collect this test's writes.
        ShadowAudioTrack.addAudioDataListener(speaker);
        try {
            assertTrue(phone.send("MIRROR audio")); // the mirror's sound plays through the shared audio player
            phone.stream("AUDIO", PCM);
            // The first write is exactly the PCM bytes sent, unchanged.
            assertArrayEquals(PCM, played.get(0));
        } finally {
            ShadowAudioTrack.removeAudioDataListener(speaker);
        }
        assertTrue(phone.send("STOP"));
        // The sender's STOP makes the mirror screen finish.
        await(() -> activities.get(0).isFinishing());
        assertEquals(-1, rotate.rotate(turn)); // nothing left to turn
        assertTrue(phone.lines.stream().anyMatch(l -> l.startsWith("STOP")));
        // Once the mirror stops, audio has no player, and the answer turns into an ERR.
        assertTrue(phone.answer("AUDIO 0 " + Base64.getEncoder().encodeToString(PCM)).startsWith("ERR")); // the sound stopped with it
    }

    /** A Lelink mirror (protocol 2) opens the mirror screen; only the app's pop-mode option hands it to the pop window. */
    @Test
    public void lelinkMirrorOpensAScreenUnlessPopModeIsOn() throws Exception {
        OutParameters fp = new OutParameters();
        fp.what = Bridge.WHAT_SERVER_CAST; // as liblelink reports it
        fp.protocol = Bridge.PROTOCOL_LELINK_FP;
        fp.castType = Bridge.CASTTYPE_MIRROR;
        fp.mimeType = Bridge.MIMETYPE_VIDEO;
        fp.sessionID = "fp-1";
        fp.urlID = "1";
        fp.sourceUid = "uid-1";
        // Notified straight on the bridge, with no phone, as the native side would report a cast.
        bridge.notify(fp);
        await(() -> mirror() != null);
        // Refused before the grant and accepted after it.
        assertEquals(-1, impl.setOption(393362, 1)); // an unlicensed option
        grant(393362);
        assertEquals(0, impl.setOption(393362, 1));
        // A copy with a new session ID, so it is a second cast rather than a repeat of fp-1.
        OutParameters popped = fp.clone();
        popped.sessionID = "fp-2";
        bridge.notify(popped);
        await(() -> PopBusinessEntity.getInstance().getPlayInfo() != null);
        assertEquals("fp-2", PopBusinessEntity.getInstance().getPlayInfo().sessionID);
        // Still the one screen from fp-1: the second mirror went to the pop window only.
        assertEquals(1, activities.size());
    }

    /** Frames that arrive late: the mirror tip reports the network lag to the app's lag callback. */
    @Test
    public void lateFramesShowTheLagTip() throws Exception {
        List<ICastLagCallback.CastLag> lags = new CopyOnWriteArrayList<>();
        ICastLagCallback lagCallback = lags::add;
        // Registered directly when allowed, and granted only when the first attempt is refused.
        if (!Integer.valueOf(0).equals(impl.setOption(393304, lagCallback))) {
            grant(393304);
            assertEquals(0, impl.setOption(393304, lagCallback));
        }
        assertTrue(phone.send("MIRROR 640 480"));
        await(() -> mirror() != null && controller().getMirrorTipView() != null);
        // Stamped 1000 ms in the past, so the delay the receiver measures is at least a second.
        assertTrue(phone.send("FRAME " + (Instant.now().toEpochMilli() - 1000) + " " + Base64.getEncoder().encodeToString(NAL)));
        await(() -> !lags.isEmpty());
        assertEquals(ICastLagCallback.TYPE_NET, lags.get(0).type);
        assertEquals(ICastLagCallback.LAG_WORST, lags.get(0).level); // a second late
        assertTrue(lags.get(0).delay >= 1000);
    }

    /** In a conference build, whose mirror player pauses natively, a sender's pause stops the mirror's sound and play brings it back. */
    @Test
    public void pauseStopsTheMirrorSound() throws Exception {
        // Conference mode on for this test only; tearDown sets it back to -1.
        ReflectionHelpers.setStaticField(BuildConfigSupport.class, "featureIsConference", 1);
        List<byte[]> played = new CopyOnWriteArrayList<>();
        ShadowAudioTrack.OnAudioDataWrittenListener speaker = (track, data, format) -> played.add(data);
        ShadowAudioTrack.addAudioDataListener(speaker);
        try {
            // The video mirror comes first, and the audio mirror is added on top of it.
            assertTrue(phone.send("MIRROR"));
            assertTrue(phone.send("MIRROR audio"));
            phone.stream("AUDIO", PCM);
            assertEquals(1, played.size());
            assertTrue(phone.send("PAUSE"));
            // Waits for the PAUSE event that the receiver pushes to the phone, not just the OK.
            await(() -> phone.lines.contains("PAUSE"));
            // The player still answers OK, but nothing reaches the AudioTrack, so the count stays
            // at 1.
            phone.stream("AUDIO", PCM);
            assertEquals(1, played.size());
            // Counts the START events already read, so the wait below sees only the one that PLAY
            // brings.
            long starts = phone.lines.stream().filter("START"::equals).count();
            assertTrue(phone.send("PLAY"));
            await(() -> phone.lines.stream().filter("START"::equals).count() > starts);
            phone.stream("AUDIO", PCM);
            assertEquals(2, played.size());
        } finally {
            ShadowAudioTrack.removeAudioDataListener(speaker);
        }
    }

    /** A mirror is refused as a cast is: with the app's ready callback answering occupied, no mirror screen opens. */
    @Test
    public void mirrorRefusedWhileTheAppIsOccupied() throws Exception {
        ICastReadyCallback occupied = () -> ICastReadyCallback.CAST_OCCUPIED;
        if (!Integer.valueOf(0).equals(impl.setOption(393238, occupied))) {
            grant(393238);
            assertEquals(0, impl.setOption(393238, occupied));
        }
        // Uses answer rather than send, because send would fail on anything but OK.
        assertEquals("ERR not ready", phone.answer("MIRROR"));
    }

    /** With the app's password mode a cast without the password is refused and one with it plays; in the random mode the library picks the code that the app shows, and it lets a sender in once. */
    @Test
    public void castsNeedTheAppsPasswordOrTheShownCode() throws Exception {
        // Action 4101 with mode 1 sets the password "2580".
        assertEquals(0, impl.performAction(4101, 1, "2580"));
        // Every source reports a 60 s duration and prepares after 100 ms.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 100));
        // The cast is refused until AUTH succeeds; a wrong code is refused, and the right code
        // then lets the same cast play.
        assertEquals("ERR auth needed", phone.answer("CAST video http://127.0.0.1:1/a.mp4"));
        assertEquals("ERR wrong code", phone.answer("AUTH 1234"));
        assertTrue(phone.send("AUTH 2580"));
        assertTrue(phone.send("CAST video http://127.0.0.1:1/a.mp4"));
        await(() -> phone.lines.contains("START"));

        List<String> shown = new CopyOnWriteArrayList<>();
        // Records each code shown, and "dismissed" when it goes away.
        impl.setOption(65586, new IAuthCodeCallback() {
            public void onShowAuthCode(String code, int time) { shown.add(code); }
            public void onDismissAuthCode() { shown.add("dismissed"); }
        });
        assertEquals(0, impl.performAction(4101, 2)); // a new code each time
        // Built on the port alone, without the automatic CONNECT, so the refusal can be read as an
        // answer.
        Phone second = new Phone(Session.getInstance().errorCount, 2);
        assertEquals("ERR auth needed", second.answer("CONNECT uid-2 Phone"));
        // Asks the receiver to show a code, which the callback above records.
        assertTrue(second.send("AUTHCODE"));
        await(() -> !shown.isEmpty());
        assertTrue(second.send("AUTH " + shown.get(0)));
        assertTrue(second.send("CONNECT uid-2 Phone"));
        // The code is dismissed once the sender is let in.
        await(() -> shown.contains("dismissed"));
        // A third sender that offers the same code is refused, so a code lets in one sender only.
        assertEquals("ERR wrong code", new Phone(Session.getInstance().errorCount, 3).answer("AUTH " + shown.get(0)));
    }

    /**
     * Shared by the two frame tests; JUnit builds a new instance per test, so they start empty
     * each time.
     */
    private final List<VideoFrame> frames = new CopyOnWriteArrayList<>();
    private final List<AudioFrame> sounds = new CopyOnWriteArrayList<>();
    private final IFrameCallback callback = new IFrameCallback() {
        public void onDecodedAudioFrame(String key, AudioFrame frame) { sounds.add(frame); }
        public void onDecodedVideoFrame(String key, VideoFrame frame) { frames.add(frame); }
    };

    /** Job 2: with a frame callback for decoded frames and AAC, the mirror's frames and sound go to the app, as sent, instead of the screen. */
    @Test
    public void framesGoToTheApp() throws Exception {
        // The same callback with the two extra values 1000 and 2001; 2001 comes back as the
        // sound's type.
        if (!Integer.valueOf(0).equals(impl.setOption(393224, callback, 1000, 2001))) {
            grant(393224);
            assertEquals(0, impl.setOption(393224, callback, 1000, 2001));
        }
        assertTrue(phone.send("MIRROR 640 480"));
        await(() -> mirror() != null);
        assertTrue(phone.frame());
        assertTrue(phone.frame());
        // Checked right after the two OKs with no wait, so each frame reaches the callback before
        // its answer comes back.
        assertEquals(2, frames.size());
        VideoFrame.RawData raw = frames.get(1).rawData;
        // The buffer may be longer than the frame, so only the first length bytes are compared.
        assertArrayEquals(NAL, Arrays.copyOf(raw.data, raw.length));
        assertEquals(640, raw.width);
        assertTrue(raw.pts >= 0);
        assertTrue(phone.send("MIRROR audio"));
        phone.stream("AUDIO", PCM);
        assertEquals(2001, sounds.get(0).type); // AAC, as the app asked
        assertArrayEquals(PCM, sounds.get(0).audioData);
    }

    /** Job 2, raw data: asking for H.264 and PCM hands the whole mirror to the app through the raw-data players; no mirror screen opens. */
    @Test
    public void rawDataGoesToTheApp() throws Exception {
        if (!Integer.valueOf(0).equals(impl.setOption(393224, callback))) {
            grant(393224);
            assertEquals(0, impl.setOption(393224, callback)); // H.264 and PCM
        }
        assertTrue(phone.send("MIRROR 640 480"));
        assertTrue(phone.send("MIRROR audio"));
        phone.stream("FRAME", NAL);
        phone.stream("AUDIO", PCM);
        assertArrayEquals(NAL, frames.get(0).rawData.data);
        // Type 2000 here, with no formats given, where framesGoToTheApp got the 2001 it asked for.
        assertEquals(2000, sounds.get(0).type);
        assertArrayEquals(PCM, sounds.get(0).audioData);
        assertNull(mirror());
        // No mirror player and no screen: the whole mirror went to the callback.
        assertTrue(activities.isEmpty());
        assertTrue(phone.send("STOP"));
        // The stop takes effect asynchronously, so frames are resent until one is refused, with up
        // to 100 tries.
        for (int i = 0; phone.answer("FRAME 0 " + Base64.getEncoder().encodeToString(NAL)).equals("OK"); i++) {
            assertTrue("the raw-data player did not stop", i < 100);
        }
    }

    /** Job 4: in multiple mode two senders' videos play at once in the app's layouts, and the sender's controls reach the app too. */
    @Test
    public void multipleCastsPlayAtOnce() throws Exception {
        if (!Integer.valueOf(0).equals(impl.setOption(393316, 1))) {
            grant(393316);
            assertEquals(0, impl.setOption(393316, 1));
        }
        List<CastInfo> casts = new CopyOnWriteArrayList<>();
        List<String> calls = new CopyOnWriteArrayList<>();
        // Only onCast matters here: it records every cast reported, including the infoType 101 and
        // 102 reports counted below.
        impl.setOption(65555, new IServerListener() {
            public void onStart(int type, ServerInfo info) { }
            public void onStop(int type) { }
            public void onError(int type, int reason, int code) { }
            public void onAuthSDK(int type, int status) { }
            public void onCast(int type, CastInfo info) { casts.add(info); }
            public void onAuthConnect(int type, String code, int expiry) { }
            public void onConnect(int type, ClientInfo info) { }
        });
        // Calls without arguments answer with the method name; any other call is recorded as "name
        // firstArg" and answers true, 0 or null depending on its return type.
        IMultipleReverseControl reverse = (IMultipleReverseControl) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[]{IMultipleReverseControl.class}, (proxy, m, args) -> {
                    if (args == null) {
                        return m.getName();
                    }
                    calls.add(m.getName() + " " + args[0]);
                    return m.getReturnType() == boolean.class ? true : m.getReturnType() == int.class ? 0 : null;
                });
        if (!Integer.valueOf(0).equals(impl.setOption(393315, reverse))) {
            grant(393315);
            assertEquals(0, impl.setOption(393315, reverse));
        }
        Phone second = new Phone("uid-2", 2);
        // Its media info below has a preparation delay of -1, so it is never prepared.
        String never = "http://127.0.0.3:1/never.mp3"; // a song that never loads
        // Every other source reports 60 s and prepares after 100 ms.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, source.equals(DataSource.toDataSource(never)) ? -1 : 100));
        assertTrue(phone.send("CAST video http://127.0.0.1:1/a.mp4 0 A"));
        assertTrue(second.send("CAST video http://127.0.0.1:1/b.mp4 0 B"));
        // Waits until both casts have been reported with infoType 101, which yields the keys to
        // load.
        await(() -> casts.stream().filter(i -> i.infoType == 101).count() == 2);
        // When the loader is not yet available, both the loader and the active-control options are
        // granted.
        if (!(impl.getOption(393314) instanceof IMultipleLoader)) {
            grant(393314);
            grant(393313);
        }
        IMultipleLoader loader = (IMultipleLoader) impl.getOption(393314);
        List<String> keys = casts.stream().filter(i -> i.infoType == 101).map(i -> i.key).collect(Collectors.toList());
        FrameLayout[] boxes = {new FrameLayout(app), new FrameLayout(app)};
        for (int i = 0; i < 2; i++) {
            // Each cast gets its own surface and its own container.
            loader.loadVideo(keys.get(i), app, new Surface(new SurfaceTexture(0)), boxes[i]);
        }
        // Both senders receive START, so the two videos play together.
        await(() -> phone.lines.contains("START") && second.lines.contains("START"));
        assertTrue(second.send("PAUSE"));
        await(() -> second.lines.contains("PAUSE"));
        // The second sender's PAUSE reached the app through the reverse control, and the first
        // sender got no PAUSE.
        assertTrue(calls.toString(), calls.stream().anyMatch(s -> s.startsWith("pause")));
        assertTrue(phone.lines.stream().noneMatch("PAUSE"::equals));
        // The loader's controller keeps its containers by cast key; read here reflectively.
        Map<String, FrameLayout> boxed = ReflectionHelpers.getField(ReflectionHelpers.getField(loader, "controller"), "layouts");
        loader.loadVideo(keys.get(1), app, new Surface(new SurfaceTexture(0)), boxes[0]); // a container takes one cast: the last loaded
        // After the reload the map holds only key 2 mapped to box 0, so a single entry remains.
        assertEquals(1, boxed.size());
        assertSame(boxes[0], boxed.get(keys.get(1)));
        Phone third = new Phone("uid-3", 3); // a song beside the videos plays in its own music view
        assertTrue(third.send("CAST audio http://127.0.0.1:1/c.mp3 0 C"));
        await(() -> casts.stream().filter(i -> i.infoType == 101).count() == 3);
        CastInfo song = casts.stream().filter(i -> i.infoType == 101 && i.url.endsWith("c.mp3")).findFirst().get();
        FrameLayout songBox = new FrameLayout(app);
        songBox.layout(0, 0, 640, 360); // the loader waits for a laid-out container
        loader.loadAudio(song.key, app, songBox);
        await(() -> third.lines.contains("START"));
        // The song's view is the container's first child.
        assertTrue(songBox.getChildAt(0) instanceof MusicPlayController);
        // Starting the song did not stop the first video.
        assertTrue(phone.lines.stream().noneMatch(l -> l.startsWith("STOP")));
        IMultipleActiveControl active = (IMultipleActiveControl) impl.getOption(393313);
        CastInfo first = casts.stream().filter(i -> i.infoType == 101 && i.url.endsWith("a.mp4")).findFirst().get();
        // The 60000 ms that the media info provider gave every source.
        assertEquals(60000, active.getDuration(first.key));
        assertTrue(phone.send("STOP"));
        // Waits for both the reverse stop call and an infoType 102 report.
        await(() -> calls.stream().anyMatch(s -> s.startsWith("stop")) && casts.stream().anyMatch(i -> i.infoType == 102));
        assertTrue(third.send("STOP"));
        // The third sender stops its song first, then casts the song that never prepares.
        assertTrue(third.send("CAST audio " + never + " 0 D"));
        await(() -> casts.stream().filter(i -> i.infoType == 101).count() == 4);
        loader.loadAudio(casts.stream().filter(i -> i.infoType == 101 && i.url.equals(never)).findFirst().get().key, app, songBox);
        // Looper time runs 61 s, past the one-minute limit, without any real wait.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61)); // the load gives up after a minute
        // The failure shows as a toast with the music_play_error text.
        assertEquals(Resource.getString("music_play_error"), ShadowToast.getTextOfLatestToast());
    }

    /** Job 3: the Ding plugin, unpacked and loaded as DingEntrance does, mirrors through MirrorProxy into MirrorPlayer. */
    @Test
    public void dingPluginMirrors() throws Exception {
        ContextPath.init(app); // as LelinkCastWrapper does
        // The plugin directory under data_update, named after the SDK version and 22524.
        File dir = new File(ContextPath.jointPath(ContextPath.getPath("data_update"), SinkUtils.sdkVersion, 22524));
        assertTrue(dir.isDirectory() || dir.mkdirs()); // DingEntrance copies the asset hpplay/dat/ding.dat in here
        // Loads from the same directory and falls back to the test's class loader.
        APIConstants.sClassLoader = new DexClassLoader(dir.getPath(), dir.getPath(), null, getClass().getClassLoader()); // as ModuleLoader leaves it
        // Loading type 2 unpacks the plugin's jar into the directory created above.
        MirrorEntrance.getInstance().load(2, app);
        assertTrue(new File(dir, "ding/hpplay-ding-dex.jar").isFile()); // unpacked from the asset
        if (!Integer.valueOf(0).equals(impl.performAction(24598))) {
            grant(24598);
            assertEquals(0, impl.performAction(24598)); // Ding mode
        }
        try {
            // Connects straight to the plugin's own port, so there is no CONNECT.
            Phone ding = new Phone(DingImpl.port, 3);
            assertTrue(ding.send("MIRROR ding-1"));
            await(() -> mirror() != null);
            mirror().setSurface(new Surface(new SurfaceTexture(0))); // what the window gives its surface view (Robolectric's holder has none)
            assertTrue(ding.send("FRAME " + Instant.now().toEpochMilli() + " " + Base64.getEncoder().encodeToString(NAL)));
            // The third fps figure reaching 1 shows the single frame went through the mirror
            // player.
            await(() -> mirror().getFps()[2] == 1); // decoded by the mirror player
            assertTrue(ding.send("STOP"));
            await(() -> activities.get(0).isFinishing());
        } finally {
            // Runs in the finally block, so action 24599 happens whether or not the steps above
            // passed.
            impl.performAction(24599);
        }
    }

    /** The figures: delay samples out of range are dropped and averages truncate; the tip's rates are per second. */
    @Test
    public void delayAndFpsFigures() {
        MirrorDelayCalculator delays = new MirrorDelayCalculator();
        // Net delays 10 and 15 are kept and 0 and 60000 are dropped, so the average is 25/2 =
        // 12.5, truncated to 12. Decode delays 5 and 7 are kept and 0 and -1 are dropped, so the
        // maximum is 7 and the log is "5,7,". The 7 comes from the sample whose net delay was
        // dropped, so the two are filtered separately.
        delays.addSample(10, 5);
        delays.addSample(15, 0);
        delays.addSample(0, 7);
        delays.addSample(60000, -1);
        assertEquals(12, delays.getAvgNetDelay());
        assertEquals(15, delays.getMaxNetDelay());
        assertEquals(7, delays.getMaxDecodeDelay());
        assertEquals("5,7,", delays.getDecodeDelayLog());
        delays.saveAvgNetDelay();
        assertEquals(12, Preference.getInstance().getNetDelay());
        // A calculator with no samples averages 0, not a division by zero.
        assertEquals(0, new MirrorDelayCalculator().getAvgNetDelay());

        MirrorTipView tip = new MirrorTipView(app);
        TextView speed = ReflectionHelpers.getField(tip, "speedView");
        // Neither a three-element array nor the first four-element sample writes any text.
        tip.updateFps(new long[]{0, 0, 0});
        tip.updateFps(new long[]{0, 0, 0, 0}); // the first sample only sets the start
        assertEquals("", speed.getText().toString());
        // Back-dates the last sample by 2000 ms, so the next update divides by about two seconds.
        ReflectionHelpers.setField(tip, "lastSampleTime", System.currentTimeMillis() - 2000);
        tip.updateFps(new long[]{60, 40, 40, 4096 * 2});
        // Over 2000 ms, 60 gives 30, 40 gives 20 and 8192 bytes give 4K. The few milliseconds
        // between back-dating and this call can push the time just past 2000 ms, which truncates
        // the figures to 29, 19 or 3K, and the regex allows both.
        assertTrue(speed.getText().toString(), speed.getText().toString().matches("(29|30)/(19|20)/(3|4)K/\\d+K"));
    }
}
