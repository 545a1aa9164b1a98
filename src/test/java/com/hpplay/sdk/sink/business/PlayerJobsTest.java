package com.hpplay.sdk.sink.business;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.hpplay.sdk.sink.business.player.BasePlayer;
import com.hpplay.sdk.sink.business.player.MediaControllerView;
import com.hpplay.sdk.sink.business.player.PlayerView;
import com.hpplay.sdk.sink.feature.NetworkBean;
import com.hpplay.sdk.sink.protocol.Bridge;
import com.hpplay.sdk.sink.util.ApUtil;
import com.hpplay.sdk.sink.protocol.ShadowBridge;
import com.hpplay.sdk.sink.store.Preference;
import com.hpplay.sdk.sink.store.Session;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.util.DataSource;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/** The SDK's player jobs, each run from a cast sent to the liblelink stand-in over loopback. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PlayerJobsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<Activity> activities = new CopyOnWriteArrayList<>();
    private Bridge bridge;
    private Socket sender;
    /** What the sender reads from the receiver, line by line. */
    private final List<String> lines = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        ShadowLog.stream = System.out;
        Session.logLevel = Integer.parseInt(ShadowBridge.VERSION);
        Preference.getInstance().setCastPort(0);
        NetworkBean net = new NetworkBean();
        net.ip = "127.0.0.1";
        Session.getInstance(app).serverConfig = () -> net;
        ApUtil.refresh();
        LelinkManager.getInstance().iActivity = new BusinessActivityEntity();
        bridge = new Bridge(app);
        bridge.setDispatcher(new Dispatcher(app));
        assertEquals(0, bridge.startServer());
        await(() -> Session.getInstance().retryCount == Bridge.SERVER_STARTED);
        sender = new Socket(InetAddress.getLoopbackAddress(), Session.getInstance().errorCount);
        sender.setSoTimeout(10000);
        BufferedReader in = new BufferedReader(new InputStreamReader(sender.getInputStream(), StandardCharsets.UTF_8));
        new Thread(() -> {
            try {
                for (String line; (line = in.readLine()) != null; ) {
                    lines.add(line);
                }
            } catch (Exception ignored) {
            }
        }).start();
        send("CONNECT uid-1 Phone");
    }

    @After
    public void tearDown() throws Exception {
        for (Activity a : activities) {
            a.finish();
        }
        if (sender != null) {
            sender.close();
        }
        bridge.stopServer();
        await(() -> Session.getInstance().retryCount == Bridge.SERVER_IDLE);
    }

    /** The sender sends a request, and the receiver takes it. */
    private void send(String line) throws Exception {
        int oks = count("OK");
        OutputStream os = sender.getOutputStream();
        os.write((line + "\n").getBytes(StandardCharsets.UTF_8));
        os.flush();
        await(() -> count("OK") > oks);
    }

    private int count(String line) {
        return (int) lines.stream().filter(line::equals).count();
    }

    private boolean got(String prefix) {
        return lines.stream().anyMatch(l -> l.startsWith(prefix));
    }

    /** Runs the main looper, launching the activities the SDK starts, until done. */
    private void await(BooleanSupplier done) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out " + lines, System.currentTimeMillis() < end);
            Intent intent;
            while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
                activities.add(Robolectric.buildActivity(BusinessActivity.class, intent).setup().get());
            }
            for (Activity a : activities) {
                surfaces(a.getWindow().getDecorView());
            }
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }

    private final Set<SurfaceView> shown = new HashSet<>();

    /** The window system gives each surface view it shows a surface. */
    private void surfaces(View view) {
        if (view instanceof SurfaceView && view.isAttachedToWindow() && shown.add((SurfaceView) view)) {
            ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) view).getFakeSurfaceHolder();
            for (SurfaceHolder.Callback c : new ArrayList<>(holder.getCallbacks())) {
                c.surfaceCreated(holder);
                c.surfaceChanged(holder, 0, 1920, 1080);
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                surfaces(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    private PlayerView player() {
        PlayController c = UiSession.getInstance().getPlayController();
        return c == null ? null : c.playerView;
    }

    /** Job 1: a video URL opens the player screen, plays, shows its controller and reports back; the sender controls it. */
    @Test
    public void videoPlaysWithSenderControls() throws Exception {
        String url = "http://127.0.0.1:1/a.mp4";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(60000, 100));
        send("CAST video " + url + " 0 Clip");
        await(() -> got("DURATION 60000") && got("START") && got("POSITION 1"));
        assertTrue(player().isPlaying());
        BasePlayer controller = player().getMediaController();
        assertTrue(controller instanceof MediaControllerView && controller.isShown());

        send("PAUSE");
        await(() -> !player().isPlaying() && got("PAUSE"));
        send("PLAY");
        await(player()::isPlaying);
        send("SEEK 30");
        await(() -> player().getCurrentPosition() >= 30000 && got("POSITION 30"));
        send("VOLUME 50");
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        await(() -> audio.getStreamVolume(AudioManager.STREAM_MUSIC) > 0);
        send("SEEK 59");
        await(() -> got("COMPLETE"));
        await(() -> activities.get(0).isFinishing());
    }
}
