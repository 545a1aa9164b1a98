/*
 * Runs the receiver's player jobs in Robolectric, each started by a command line sent over a
 * loopback socket to the receiver that startReceiver brings up. setUp connects the sender socket,
 * and a reader thread stores every line the receiver writes in lines; send() writes one command
 * and waits for one more "OK" line, and the tests read the receiver's reports (START, DURATION,
 * PAUSE and so on) from the same list. await() is the shared pump: it builds a BusinessActivity
 * for each intent the SDK starts, destroys finished ones and moves the main looper on until a
 * condition holds. Each URL gets a ShadowMediaPlayer media info before it is cast, so the player
 * can prepare it. tearDown ends the screens, closes the sender and stops the server, waiting until
 * the session is idle.
 */
package com.hpplay.sdk.sink.business;

import static com.hpplay.sdk.sink.pincode.Sdk.grant;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Handler;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.hpplay.sdk.sink.api.ISnapShotListener;
import com.hpplay.sdk.sink.cloud.CloudUrls;
import com.hpplay.sdk.sink.cloud.Loopback;
import com.hpplay.sdk.sink.api.CastInfo;
import com.hpplay.sdk.sink.api.ClientInfo;
import com.hpplay.sdk.sink.api.IActiveControl;
import com.hpplay.sdk.sink.api.IReverseControl;
import com.hpplay.sdk.sink.api.IServerListener;
import com.hpplay.sdk.sink.api.ServerInfo;
import com.hpplay.sdk.sink.bean.cloud.SwitchBean;
import com.hpplay.sdk.sink.business.controller.MusicPlayController;
import com.hpplay.sdk.sink.business.player.AudioPlayerWrapper;
import com.hpplay.sdk.sink.business.player.BasePlayer;
import com.hpplay.sdk.sink.business.player.MediaControllerView;
import com.hpplay.sdk.sink.business.player.PhotoView;
import com.hpplay.sdk.sink.business.player.PlayerView;
import com.hpplay.sdk.sink.business.view.SetMenuView;
import com.hpplay.sdk.sink.business.view.SetOptionLayout;
import com.hpplay.sdk.sink.business.widget.PlayerMenu;
import com.hpplay.sdk.sink.config.SinkConfig;
import com.hpplay.sdk.sink.custom.mi.CustomMediaControllerView;
import com.hpplay.sdk.sink.custom.skyworth.DongleMediaControllerView;
import com.hpplay.sdk.sink.feature.IPlayInfoCallBack;
import com.hpplay.sdk.sink.feature.IVolumeCallback;
import com.hpplay.sdk.sink.feature.NetworkBean;
import com.hpplay.sdk.sink.player.GlSurfaceRenderer;
import com.hpplay.sdk.sink.player.PhoenixPlayer;
import com.hpplay.sdk.sink.playercontrol.IPlayerActiveControl;
import com.hpplay.sdk.sink.protocol.Bridge;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.protocol.ShadowBridge;
import com.hpplay.sdk.sink.service.LelinkCastImpl;
import com.hpplay.sdk.sink.service.ServerBusiness;
import com.hpplay.sdk.sink.store.PhotoFileSaver;
import com.hpplay.sdk.sink.store.Preference;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.IjkUpgrade;
import com.hpplay.sdk.sink.util.ApUtil;
import com.hpplay.sdk.sink.util.Resource;
import com.mitara.boston.pad.Host;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.util.DataSource;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.URLEncoder;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;
import java.time.Duration;
import javax.imageio.ImageIO;

/** The SDK's player jobs, each run from a cast sent to the liblelink stand-in over loopback. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PlayerJobsTest {
    /**
     * The Robolectric application that the SDK and every started activity share.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Every BusinessActivity that await() has built, in launch order; tests read the first one as
     * the cast's screen.
     */
    private final List<Activity> activities = new CopyOnWriteArrayList<>();
    /**
     * Controllers are kept so await() can move finished activities through pause, stop and
     * destroy.
     */
    private final List<ActivityController<BusinessActivity>> controllers = new ArrayList<>();
    private LelinkCastImpl impl;
    private Bridge bridge;
    private HttpServer http;
    private Socket sender;
    /** What the sender reads from the receiver, line by line. */
    private final List<String> lines = new CopyOnWriteArrayList<>();

    /** The SDK as the module loader leaves it, its receiver started on the native stand-in (loopback). */
    public static LelinkCastImpl startReceiver(Application app) throws Exception {
        Session.logLevel = Integer.parseInt(ShadowBridge.VERSION);
        // With cast port 0, setUp connects to the port the session reports once the server has
        // started.
        Preference.getInstance().setCastPort(0);
        NetworkBean net = new NetworkBean();
        net.ip = "127.0.0.1";
        // The server config returns a NetworkBean with the loopback address, so the receiver works
        // on 127.0.0.1.
        Session.getInstance(app).serverConfig = () -> net;
        ApUtil.refresh();
        LelinkManager.getInstance().iActivity = new BusinessActivityEntity();
        LelinkCastImpl impl = new LelinkCastImpl();
        impl.init(app, "appKey", "appSecret");
        // startServer returns 0 when the start is accepted; the start itself finishes later, so
        // the loop below waits for it.
        assertEquals(0, Session.getInstance().protocolParams.bridge.startServer());
        long end = System.currentTimeMillis() + 30000;
        // Polls the session's retryCount until it equals Bridge.SERVER_STARTED, moving the looper
        // on 10 ms at a time and failing after 30 s.
        while (Session.getInstance().retryCount != Bridge.SERVER_STARTED) {
            assertTrue("receiver not started", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        return impl;
    }

    @Before
    public void setUp() throws Exception {
        impl = startReceiver(app);
        bridge = Session.getInstance().protocolParams.bridge;
        // Connects to the port held in the session's errorCount once the server has started.
        sender = new Socket(InetAddress.getLoopbackAddress(), Session.getInstance().errorCount);
        BufferedReader in = new BufferedReader(new InputStreamReader(sender.getInputStream(), StandardCharsets.UTF_8));
        // The reader thread ends when the socket closes and readLine returns null or throws, which
        // tearDown causes.
        new Thread(() -> {
            try {
                for (String line; (line = in.readLine()) != null; ) {
                    lines.add(line);
                }
            } catch (Exception ignored) {
            }
        }).start();
        // The receiver answers the connect with OK, and send() waits for it before any cast is
        // sent.
        send("CONNECT uid-1 Phone");
    }

    @After
    public void tearDown() throws Exception {
        // Screens are ended before the server stops, then again afterwards, since a stop can leave
        // a screen starting.
        endActivities();
        if (http != null) {
            http.stop(0);
        }
        if (sender != null) {
            sender.close();
        }
        bridge.stopServer();
        // Stopping is also asynchronous, so tearDown waits until retryCount returns to
        // Bridge.SERVER_IDLE.
        await(() -> Session.getInstance().retryCount == Bridge.SERVER_IDLE);
        endActivities(); // a screen that the stop left starting
    }

    /** Launches the activities still to launch, and finishes and destroys every one. */
    private void endActivities() throws Exception {
        // Finishes every activity on each poll, because await() may launch a new one between
        // polls; it is done when no start is waiting and all are destroyed.
        await(() -> {
            activities.forEach(Activity::finish);
            return shadowOf(app).peekNextStartedActivity() == null && activities.stream().allMatch(Activity::isDestroyed);
        });
    }

    /** The sender sends a request, and the receiver takes it. */
    private void send(String line) throws Exception {
        // Counts the OK lines before writing, so an earlier OK cannot satisfy the wait; with two
        // OKs seen, it waits for a third.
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
        long end = System.currentTimeMillis() + 30000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out " + lines, System.currentTimeMillis() < end);
            Intent intent;
            // Every started intent is built as a BusinessActivity and set up, whatever its target,
            // and recorded in both lists.
            while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
                ActivityController<BusinessActivity> c = Robolectric.buildActivity(BusinessActivity.class, intent).setup();
                controllers.add(c);
                activities.add(c.get());
            }
            for (ActivityController<BusinessActivity> c : controllers) {
                // Robolectric does not destroy a finishing activity by itself, so the pump does
                // it.
                if (c.get().isFinishing() && !c.get().isDestroyed()) {
                    c.pause().stop().destroy(); // the system ends a finished activity
                }
            }
            for (Activity a : activities) {
                // Passes each screen's decor view with the shown set on every round.
                Host.surfaces(a.getWindow().getDecorView(), shown);
            }
            // Moves the looper clock on 20 ms, then sleeps 20 ms so the receiver's threads and the
            // reader thread can run.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }

    private final Set<SurfaceView> shown = new HashSet<>();

    private PlayerView player() {
        PlayController c = UiSession.getInstance().getPlayController();
        // Null when no cast is playing, so lambdas that call player() must test for it first.
        return c == null ? null : c.playerView;
    }

    /** Whether the player plays this test's cast of the URL (not a player that another cast left). */
    private boolean plays(String url) {
        PlayController c = UiSession.getInstance().getPlayController();
        // Compares the controller's URL as well, since a controller left over from another cast
        // could also be playing.
        return c != null && c.playerView != null && url.equals(c.playInfo.url) && c.playerView.isPlaying();
    }

    /** Job 1: a video URL opens the player screen, plays, shows its controller and reports back; the sender controls it. */
    @Test
    public void videoPlaysWithSenderControls() throws Exception {
        String url = "http://127.0.0.1:1/a.mp4";
        // ShadowMediaPlayer answers this URL with a 60000 ms duration and a 100 ms preparation
        // delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(60000, 100));
        send("CAST video " + url + " 0 Clip");
        // The receiver reports the duration, the start and a position of 1 back to the sender.
        await(() -> got("DURATION 60000") && got("START") && got("POSITION 1"));
        assertTrue(player().isPlaying());
        BasePlayer controller = player().getMediaController();
        assertTrue(controller instanceof MediaControllerView && controller.isShown());

        send("PAUSE");
        await(() -> !player().isPlaying() && got("PAUSE"));
        send("PLAY");
        await(player()::isPlaying);
        // Before the grant, the option returns -1 instead of a control.
        assertEquals(-1, impl.getOption(393266)); // the app's own control of this player is licensed
        grant(393266);
        IPlayerActiveControl app = (IPlayerActiveControl) impl.getOption(393266);
        assertEquals(0, app.pause());
        // A pause by the app is reported to the sender as well, so a second PAUSE line appears.
        await(() -> !player().isPlaying() && count("PAUSE") == 2);
        assertEquals(0, app.start());
        await(player()::isPlaying);
        send("SEEK 30");
        // SEEK is sent in seconds and reaches the player in milliseconds: 30 becomes 30000.
        await(() -> player().getCurrentPosition() >= 30000 && got("POSITION 30"));
        send("VOLUME 50");
        await(() -> Session.getInstance().getVolumeControl().getCurrentVolume() > 0);
        // The volume control's own AudioManager is read by reflection so the test can change the
        // music stream as if on the device.
        AudioManager audio = ReflectionHelpers.getField(Session.getInstance().getVolumeControl(), "audioManager"); // the receiver's own
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0); // turned up on the pad
        send("VOLUME 70"); // below the pad's volume, above the last one cast
        // A cast volume of 70, below the maximum the device now has, must lower the music stream.
        await(() -> audio.getStreamVolume(AudioManager.STREAM_MUSIC) < audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
        send("SEEK 59");
        // Seeking to 59 s of a 60 s clip lets playback complete, which is reported and then
        // finishes the screen.
        await(() -> got("COMPLETE"));
        await(() -> activities.get(0).isFinishing());
    }

    /** A video whose player fails is opened again; when that retry never gets ready, the loading times out. */
    @Test
    public void stalledRetryEndsInTheLoadingTimeout() throws Exception {
        String url = "http://127.0.0.1:1/r.mp4";
        // The same URL is given a new media info later, so the retry opens a player that never
        // prepares.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(60000, 100));
        assertEquals(0, impl.setOption(65602, 1)); // the app turns player retry on
        try {
            send("CAST video " + url + " 0 Retry");
            await(() -> plays(url));
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(60000, -1)); // never ready
            Object player = ReflectionHelpers.getField(player(), "mMediaPlayer");
            // Raises an error on the system MediaPlayer under the wrapper, which starts the retry.
            shadowOf((MediaPlayer) ReflectionHelpers.callInstanceMethod(player, "getMediaPlayer")).invokeErrorListener(1, 0);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the retry opens the player again
            // The retry must have replaced the wrapped player with a new one.
            assertNotSame(player, ReflectionHelpers.getField(player(), "mMediaPlayer"));
            int stops = count("STOP 1");
            // 61 s of looper time pass the loading timeout, after which the receiver reports STOP
            // 1 again.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
            await(() -> count("STOP 1") > stops);
        } finally {
            // The option is switched back off in finally, because the session outlives this test.
            impl.setOption(65602, 0);
        }
    }

    /** The receiver stops while a cast's screen is still starting: once created, the screen closes. */
    @Test
    public void stopWhileTheScreenStartsClosesIt() throws Exception {
        String url = "http://127.0.0.1:1/o.mp4";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(60000, 100));
        send("CAST video " + url + " 0 Late");
        // Only peeks, so the intent stays waiting; the condition holds before await() would launch
        // it.
        await(() -> shadowOf(app).peekNextStartedActivity() != null); // started, not yet created
        bridge.stopServer();
        // The next await() launches the screen after the stop, and it must destroy itself once
        // created.
        await(() -> !activities.isEmpty() && activities.get(0).isDestroyed());
        assertNull(player());
    }

    /** A web server on loopback that serves one PNG image. */
    private String servePhoto() throws Exception {
        // A 64x48 RGB image, encoded once as PNG bytes.
        BufferedImage image = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        // Port 0 lets the system pick a free port, which the returned URL reads back.
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // Every path gets the same PNG, so the /photo.png name is not checked.
        http.createContext("/", ex -> {
            ex.getResponseHeaders().add("Content-Type", "image/png");
            ex.sendResponseHeaders(200, png.size());
            ex.getResponseBody().write(png.toByteArray());
            ex.close();
        });
        http.start();
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/photo.png";
    }

    /** Job 3: a photo URL is loaded into the photo view, and a long press of OK saves it where the app said. */
    @Test
    public void photoShowsAndSaves() throws Exception {
        File dir = new File(app.getFilesDir(), "photos");
        assertTrue(dir.mkdirs());
        // The save directory is handed to the SDK before the cast, and it starts empty, so one new
        // file marks one saved photo.
        assertEquals(0, impl.setOption(65604, dir.getPath()));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // External storage is made mounted, with StatFs reporting 1<<20 (1048576) blocks total,
        // free and available, for the saver.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 20, 1 << 20);
        send("CAST photo " + servePhoto());
        // Waits until the photo view reports load state 3, the state the test takes as loaded.
        await(() -> photo() != null && photo().getLoadState() == 3);
        Activity activity = activities.get(0);
        // A repeat count of 10 makes this key-down event a held press of OK.
        activity.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER, 10));
        // The save has succeeded when the directory holds exactly one file and the saver's state
        // is STATE_SUCCESS.
        await(() -> dir.list().length == 1 && PhotoFileSaver.getInstance().state == PhotoFileSaver.STATE_SUCCESS);
    }

    private PhotoView photo() {
        // Null before the first screen exists.
        return activities.isEmpty() ? null : find(activities.get(0).getWindow().getDecorView(), PhotoView.class);
    }

    /** The first view of that type in the tree. */
    static <T> T find(View view, Class<T> type) {
        return find(view, type, t -> true);
    }

    /**
     * Searches depth first, the view itself before its children, and returns the first view of the
     * type that passes the predicate, or null.
     */
    static <T> T find(View view, Class<T> type, Predicate<T> which) {
        if (type.isInstance(view) && which.test(type.cast(view))) {
            return type.cast(view);
        }
        // A view that is not a ViewGroup has no children, so the loop condition ends at once for
        // it.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type, which);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Job 2: an audio URL plays in AudioPlayerWrapper, with the music screen (music UI option) showing title, artist and cover. */
    @Test
    public void audioPlaysWithMusicScreen() throws Exception {
        // Before the grant, the option returns -1; after it, the same call returns 0.
        assertEquals(-1, impl.setOption(393239, 1)); // the music UI option is licensed
        grant(393239);
        assertEquals(0, impl.setOption(393239, 1));
        String url = "http://127.0.0.1:1/a.mp3";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(200000, 100));
        send("CAST audio " + url + " 0 Song");
        await(() -> got("START") && got("DURATION 200000"));
        AudioPlayerWrapper audio = Session.getInstance().getAudioPlayer();
        assertTrue(audio.isPlaying());
        // A clone of the current play info carries the same cast, with its what changed to media
        // assets.
        OutParameters assets = Session.getInstance().protocolParams.currentPlayInfo.clone();
        assets.what = Bridge.WHAT_MEDIA_ASSETS;
        assets.mediaArtist = "Singer";
        // The cover is served by the loopback photo server.
        assets.mediaAlbumArtURI = servePhoto();
        bridge.notify(assets);
        // The music screen is found by its MusicPlayController view, and it must show the artist
        // sent in the assets.
        await(() -> !activities.isEmpty() && find(activities.get(0).getWindow().getDecorView(), MusicPlayController.class) != null
                && Host.screen(activities.get(0).getWindow().getDecorView()).contains("Singer"));
        assertTrue(Host.screen(activities.get(0).getWindow().getDecorView()).contains("Song"));
        send("PAUSE");
        await(() -> !audio.isPlaying() && got("PAUSE"));
        impl.setOption(393239, 0);
    }

    /** The app's loading image the loading dialog shows, if any. */
    private View loadingImage() {
        BusinessEntity entity = UiSession.getInstance().getBusinessEntity();
        // Reads the entity's dialogWrapper and its loadingImage by reflection; null when either is
        // missing.
        Object loading = entity == null ? null : getField(entity, "dialogWrapper");
        return loading == null ? null : (View) getField(loading, "loadingImage");
    }

    /**
     * Checked reflection errors are rethrown as IllegalStateException, so the getter can be used
     * inside BooleanSupplier lambdas; only fields declared on the object's own class are found.
     */
    static Object getField(Object target, String name) {
        try {
            Field f = target.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(target);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    static void setField(Object target, String name, Object value) throws Exception {
        Field f = target.getClass().getDeclaredField(name);
        f.setAccessible(true);
        f.set(target, value);
    }

    /** Job 6: outside mode hands a URL cast to the app's player; its reports reach the sender and the sender's commands reach it. */
    @Test
    public void outsideModeHandsTheCastToTheApp() throws Exception {
        Session session = Session.getInstance();
        // Both controls are cleared so the session makes them again with the bridge of this
        // receiver.
        setField(session, "activeControl", null); // a new process: the session's outside controls are made with this Bridge
        setField(session, "reverseControl", null);
        SwitchBean cloud = new SwitchBean();
        // Both switches are set to 0 in the cloud's switch bean, which is put in place by
        // reflection.
        cloud.lelinkplayer = 0; // the cloud config lets the app play, URL casts too (a test begins behind the auth server)
        cloud.urlinside = 0;
        setField(session.getCloudConfig(), "switchBean", cloud);
        grant(65552); // and so does the app's licence
        List<String> calls = new CopyOnWriteArrayList<>();
        List<CastInfo> casts = new CopyOnWriteArrayList<>();
        // The listener records each cast it is told of; casts with a URL are the ones the app must
        // play.
        assertEquals(0, impl.setOption(65555, new IServerListener() {
            public void onStart(int type, ServerInfo info) { }
            public void onStop(int type) { }
            public void onError(int type, int reason, int code) { }
            public void onAuthSDK(int type, int status) { }
            public void onCast(int type, CastInfo info) { casts.add(info); }
            public void onAuthConnect(int type, String code, int expiry) { }
            public void onConnect(int type, ClientInfo info) { }
        }));
        assertEquals(0, impl.setOption(65552, false));
        // Each reverse call is recorded; the list's add returns true, which is also the call's
        // result.
        assertEquals(0, impl.setOption(65554, new IReverseControl() {
            public boolean start() { return calls.add("start"); }
            public boolean pause() { return calls.add("pause"); }
            public boolean stop() { return calls.add("stop"); }
            public void seekTo(int position) { calls.add("seek " + position); }
            public int getDuration() { return 60000; }
            public int getCurrentPosition() { return 0; }
        }));
        // The active control lets the app report its own playback back to the sender, keyed by the
        // cast's key.
        IActiveControl control = (IActiveControl) impl.getOption(65558);
        try {
            send("CAST video http://127.0.0.1:1/b.mp4 0 Clip");
            await(() -> casts.stream().anyMatch(c -> c.url != null));
            CastInfo cast = casts.stream().filter(c -> c.url != null).findFirst().get();
            // The cast is handed to the app with handleInside false.
            assertFalse(cast.handleInside);
            assertEquals("http://127.0.0.1:1/b.mp4", cast.url);
            control.start(cast.key);
            control.setDuration(cast.key, 60000);
            control.setCurrentPosition(cast.key, 5000);
            // The app's start, duration and position reach the sender as START, DURATION 60000 and
            // POSITION 5000.
            await(() -> got("START") && got("DURATION 60000") && got("POSITION 5000"));
            send("PAUSE");
            send("SEEK 30");
            // The sender's seek of 30 reaches the app's player as 30000 ms.
            await(() -> calls.contains("pause") && calls.contains("seek 30000"));
            control.pause(cast.key);
            control.complete(cast.key);
            await(() -> got("PAUSE") && got("COMPLETE"));
            // No receiver screen opens while the app plays the cast.
            assertTrue(activities.isEmpty());
        } finally {
            // finally takes the hooks back and restores an empty switch bean, because the session
            // is shared.
            impl.setOption(65554, (Object) null);
            impl.setOption(65552, true);
            setField(session.getCloudConfig(), "switchBean", new SwitchBean());
        }
    }

    private View screen() {
        // The first screen the test launched.
        return activities.get(0).getWindow().getDecorView();
    }

    /** The menu key opens the player menu; its item opens the item's options, and one is chosen. */
    private PlayerMenu menu(int item, String value) throws Exception {
        // The menu key on the screen opens the player menu.
        activities.get(0).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
        // The menu entry is found by its item's menuType and clicked once it appears.
        await(() -> find(screen(), SetMenuView.class, v -> v.getItem().menuType == item) != null);
        find(screen(), SetMenuView.class, v -> v.getItem().menuType == item).performClick();
        // An option is matched by its tag value and by the type of the option list that holds it,
        // so equal tags under other items are not taken.
        Predicate<PlayerMenu> option = m -> value.equals(m.getTag()) && ((SetOptionLayout) m.getParent()).getOption().type == item;
        await(() -> find(screen(), PlayerMenu.class, option) != null);
        return find(screen(), PlayerMenu.class, option);
    }

    /** Job 4: the menu's player type, render, decoder and rate entries change what they name; the choices are kept. */
    @Test
    public void menuChangesPlayerSettings() throws Exception {
        String url = "http://127.0.0.1:1/c.mp4";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(60000, 100));
        send("CAST video " + url + " 0 Clip");
        await(() -> plays(url));
        Preference preference = Preference.getInstance();
        // Player type and surface type are both set to 0 first, so each choice below is a change.
        preference.setPlayerType(0);
        preference.setVideoSurfaceType(0);

        menu(100, "1").performClick(); // player: the system one
        // Choosing the player stores type 1 and restarts playback, which sends a second START
        // line.
        assertEquals(1, preference.getPlayerType());
        // A later START than the first shows that playback restarted.
        await(() -> player().isPlaying() && got("START") && lines.lastIndexOf("START") > lines.indexOf("START"));
        assertTrue(menu(100, "1").isFocused()); // the menu marks the stored choice
        activities.get(0).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));

        menu(103, "2").performClick(); // render: GL surface
        // The render choice is stored as push surface type 2.
        assertEquals(2, preference.getPushSurfaceType());
        assertTrue(menu(103, "2").isFocused());
        activities.get(0).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));

        menu(101, "1.5").performClick(); // rate (Robolectric's MediaPlayer keeps no PlaybackParams: the cast records it)
        // The rate is read from the cast's play info, not from the player.
        assertEquals(1.5f, UiSession.getInstance().getPlayController().playInfo.playSpeed, 0);

        menu(102, "2").performClick(); // decoder: soft
        // The soft decoder is recorded as videoDecoder 2 while playback goes on.
        await(() -> UiSession.getInstance().getPlayController().playInfo.videoDecoder == 2 && player().isPlaying());
        // Both preferences go back to 0 so later tests start with the default player and surface.
        preference.setPlayerType(0);
        preference.setVideoSurfaceType(0);
    }

    /** Job 5: the app's hooks (licensed options): URL decryption feeds the player, the loading image shows first, the app's volume control takes the sender's volume, the back view is shown. */
    @Test
    public void appHooks() throws Exception {
        IPlayInfoCallBack decrypt = url -> url.replace("enc://", "http://");
        List<Integer> volumes = new CopyOnWriteArrayList<>();
        IVolumeCallback volume = new IVolumeCallback() {
            public void reduceVolume() { }
            public void raiseVolume() { }
            public void setVolume(int v) { volumes.add(v); }
            // The app's volume reports a current value of 30 out of 100, which the receiver
            // forwards as VOLUME 100 30.
            public int getCurrentVolume() { return 30; }
            public int getMaxVolume() { return 100; }
        };
        // Before the grant, the option returns -1.
        assertEquals(-1, impl.setOption(393351, decrypt));
        grant(393351);
        grant(393281);
        assertEquals(0, impl.setOption(393351, decrypt));
        assertEquals(0, impl.setOption(393281, volume));
        File image = new File(app.getFilesDir(), "loading.png");
        // A 16x16 PNG written to the files directory serves as the app's loading image.
        ImageIO.write(new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB), "png", image);
        grant(393353);
        assertEquals(0, impl.setOption(393353, image.getPath(), 0));
        try {
            String url = "http://127.0.0.1:1/d.mp4";
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(60000, 100));
            send("CAST video enc://127.0.0.1:1/d.mp4 0 Secret");
            await(() -> loadingImage() != null);
            // The image shows while the player has not started; once START arrives it is gone.
            assertTrue(loadingImage().isShown()); // the app's loading image, before the player starts
            assertFalse(got("START"));
            await(() -> got("START") && got("VOLUME 100 30") && loadingImage() == null);
            assertEquals(url, UiSession.getInstance().getPlayController().playInfo.url);
            send("VOLUME 40");
            // The sender's volume goes to the app's callback instead of the device's stream.
            await(() -> volumes.contains(40));
            TextView back = new TextView(activities.get(0));
            back.setText("The app's back view");
            grant(393333);
            assertEquals(0, impl.setOption(393333, back));
            assertTrue(Host.screen(screen()).contains("The app's back view"));
        } finally {
            impl.setOption(393351, (Object) null);
            impl.setOption(393281, (Object) null);
            // The loading image and back view are cleared so later casts show the default loading
            // screen.
            Preference.getInstance().setLoadingImage(null);
            setField(UiSession.getInstance(), "backView", null);
        }
    }

    /** Job 5, snapshot: through the GL render stage, action 24577 captures the picture shown and hands the app a JPEG. */
    @Test
    public void snapshotOfThePicture() throws Exception {
        List<String> shots = new CopyOnWriteArrayList<>();
        // Each report is recorded as its status, followed by the image length when an image comes
        // with it.
        ISnapShotListener listener = (status, image) -> shots.add(status + (image == null ? "" : " " + image.length));
        grant(393221);
        grant(24577);
        assertEquals(0, impl.setOption(393221, listener));
        // Surface type 2 sends the picture through the GL renderer, where snapshots are taken.
        Preference.getInstance().setVideoSurfaceType(2); // render through the GL stage
        try {
            String url = "http://127.0.0.1:1/s.mp4";
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(60000, 100));
            send("CAST video " + url + " 0 Shot");
            await(() -> plays(url) && shots.contains("1")); // snapshots can start
            MediaPlayer decoder = (MediaPlayer) player().getRawMediaPlayer(); // it finds the picture's size
            // The shadow's video size is set to 1280x720, and the player's size listener is told,
            // as when the decoder finds the size.
            ReflectionHelpers.setField(shadowOf(decoder), "videoWidth", 1280);
            ReflectionHelpers.setField(shadowOf(decoder), "videoHeight", 720);
            ReflectionHelpers.<MediaPlayer.OnVideoSizeChangedListener>getField(decoder, "mOnVideoSizeChangedListener").onVideoSizeChanged(decoder, 1280, 720);
            assertEquals(0, impl.performAction(24577));
            // The renderer is reached through the player's render surface by reflection.
            GlSurfaceRenderer renderer = ReflectionHelpers.getField(ReflectionHelpers.getField(player(), "mRenderSurface"), "mediaPlayer");
            SurfaceTexture decoded = ReflectionHelpers.getField(renderer, "mSurfaceTexture");
            // The frame call is posted to the renderer's own handler thread, where it normally
            // runs.
            new Handler(ReflectionHelpers.<Handler>getField(renderer, "mHandler").getLooper())
                    .post(() -> renderer.onFrameAvailable(decoded)); // the decoder's next frame (Robolectric's MediaPlayer draws none)
            // A status of 3 with a length marks the JPEG handed to the app.
            await(() -> shots.stream().anyMatch(s -> s.matches("3 \\d+")));
            assertEquals(-1, impl.performAction(24577)); // one snapshot in 5 s
        } finally {
            Preference.getInstance().setVideoSurfaceType(0);
            impl.setOption(393221, (Object) null);
        }
    }

    /** Job 5, media source: the cloud's video source service names the cast's URL, and the name shows while the video loads. */
    @Test
    public void mediaSourceNamesTheVideo() throws Exception {
        // The source URL is static, so it is saved here and restored in finally.
        String saved = CloudUrls.VIDEO_SOURCE_URL;
        // A second Loopback plays the video source service and is closed by try-with-resources.
        try (Loopback cloud = new Loopback()) {
            cloud.reply = "{\"status\":200,\"data\":{\"name\":\"Big Movie\"}}";
            // The URL ends in "?" so the receiver's query follows it directly.
            CloudUrls.VIDEO_SOURCE_URL = cloud.url() + "/source?";
            String url = "http://127.0.0.1:1/m.mp4";
            // A 3000 ms preparation delay keeps the video loading long enough to check the name.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(60000, 3000)); // a slow start
            send("CAST video " + url);
            await(() -> !activities.isEmpty() && Host.screen(screen()).contains("Big Movie"));
            // The cast's URL is sent percent-encoded in the request's url parameter.
            assertTrue(cloud.take("GET /source").contains("url=" + URLEncoder.encode(url, "utf-8")));
        } finally {
            CloudUrls.VIDEO_SOURCE_URL = saved;
        }
    }

    private int backend(OutParameters out) {
        // Works on a clone, so the test's later change of playerChoice does not reach a player
        // already made.
        PhoenixPlayer player = new PhoenixPlayer(app, out.clone());
        // Released at once; only the chosen player type is read back.
        player.release();
        return player.getPlayerType();
    }

    /** PlayerSelector: a URL plays in the system MediaPlayer unless the IJK libraries are installed and chosen. */
    @Test
    public void playerSelectorChoosesTheBackend() throws Exception {
        OutParameters out = new OutParameters();
        out.castType = 1;
        out.mimeType = 102;
        out.url = "http://127.0.0.1:1/e.mp4";
        out.playerChoice = 2;
        // With choice 2 but no libraries on disk, the system player (type 1) is used.
        assertEquals(1, backend(out)); // no IJK libraries: the system player
        File dir = new File(IjkUpgrade.dirPath);
        dir.mkdirs();
        String[] libs = {"liblbffmpeg.so", "liblbplayer.so", "liblbsdl.so"};
        try {
            for (String lib : libs) {
                // Empty files with the three library names are enough to count as installed.
                new File(dir, lib).createNewFile();
            }
            // With the libraries present, choice 2 gets player type 2, and choice 1 still gets the
            // system player.
            assertEquals(2, backend(out));
            out.playerChoice = 1;
            assertEquals(1, backend(out));
        } finally {
            // The library files are removed even if an assertion fails, so later tests see none.
            for (String lib : libs) {
                new File(dir, lib).delete();
            }
        }
    }

    /** The controller style that BasePlayer takes at its start on this device. */
    private static int controllerOfDevice(String manufacturer, String model) {
        // The device identity comes from ShadowBuild, and the private static controllerOfDevice is
        // called by reflection.
        ShadowBuild.setManufacturer(manufacturer);
        ShadowBuild.setModel(model);
        return ReflectionHelpers.callStaticMethod(BasePlayer.class, "controllerOfDevice");
    }

    /** Job 4: on a Xiaomi device or the Skyworth dongle the custom controller view replaces the default one. */
    @Test
    public void miAndSkyworthControllerViews() throws Exception {
        String url = "http://127.0.0.1:1/f.mp4";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(60000, 100));
        try {
            // An ordinary device gets style 1.
            assertEquals(1, controllerOfDevice("Mitara", "Q3050"));
            // The style is stored in the static field the player reads when a cast starts.
            BasePlayer.FEATURE_MEDIA_CONTROLLER = controllerOfDevice("Xiaomi", "MiTV4");
            send("CAST video " + url + " 0 Mi");
            await(() -> plays(url));
            assertTrue(player().getMediaController() instanceof CustomMediaControllerView);
            // The custom controller comes without the default menu text.
            assertFalse(Host.screen(screen()).contains(Resource.getString("player_menu_txt"))); // no default menu beside them
            BasePlayer.FEATURE_MEDIA_CONTROLLER = controllerOfDevice("Skyworth", "Q3051");
            // The first screen is stopped so the next cast opens a second one, with the other
            // style.
            send("STOP");
            await(() -> activities.get(0).isDestroyed());
            send("CAST video " + url + " 0 Skyworth");
            await(() -> activities.size() == 2 && plays(url));
            assertTrue(player().getMediaController() instanceof DongleMediaControllerView);
        } finally {
            // The static field is reset from the default Robolectric device, so later tests get
            // the default controller.
            BasePlayer.FEATURE_MEDIA_CONTROLLER = controllerOfDevice("robolectric", "robolectric");
        }
    }

    /** A video larger than the device's decoder takes: the player says so. */
    @Test
    public void videoBeyondTheDecoderIsTold() throws Exception {
        MediaFormat avc = MediaFormat.createVideoFormat("video/avc", 1920, 1080);
        // The codec list is cleared and the session's resource cache dropped, so the receiver
        // reads the decoders again.
        ShadowMediaCodecList.reset(); // the device's decoders, read afresh: one AVC decoder up to 1080p
        setField(Session.getInstance(), "resourceCache", null);
        // One AVC decoder supports 1920x1080 at High profile, level 4.2.
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("c2.pad.avc.decoder")
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setMediaFormat(avc)
                        .setColorFormats(new int[]{MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible})
                        .setProfileLevels(new MediaCodecInfo.CodecProfileLevel[]{level42()}).build()).build());
        String url = "http://127.0.0.1:1/uhd.mp4";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(60000, 100));
        send("CAST video " + url + " 0 UHD");
        await(() -> plays(url));
        MediaPlayer decoder = (MediaPlayer) player().getRawMediaPlayer();
        // A size of 3840x2160 exceeds that decoder, so the player shows the unsupported resolution
        // toast.
        ReflectionHelpers.setField(shadowOf(decoder), "videoWidth", 3840);
        ReflectionHelpers.setField(shadowOf(decoder), "videoHeight", 2160);
        ReflectionHelpers.<MediaPlayer.OnVideoSizeChangedListener>getField(decoder, "mOnVideoSizeChangedListener").onVideoSizeChanged(decoder, 3840, 2160);
        await(() -> Resource.getString("unsupported_resolution").equals(ShadowToast.getTextOfLatestToast()));
    }

    private static MediaCodecInfo.CodecProfileLevel level42() {
        // Profile and level of the only decoder the test installs.
        MediaCodecInfo.CodecProfileLevel level = new MediaCodecInfo.CodecProfileLevel();
        level.profile = MediaCodecInfo.CodecProfileLevel.AVCProfileHigh;
        level.level = MediaCodecInfo.CodecProfileLevel.AVCLevel42;
        return level;
    }

    /** Where the TV switches its source before a cast shows (avit), its answer opens the player, or a refusal keeps it shut. */
    @Test
    public void sourceSwitchAnswerOpensOrKeepsThePlayer() throws Exception {
        // With screen switching on, the receiver asks the TV to switch source before it opens a
        // player.
        SinkConfig.avitScreenSwitch = true;
        // The ServerBusiness is started by hand with the bridge's dispatcher, so it receives the
        // switch answers.
        ServerBusiness business = new ServerBusiness(app); // as the server's start does: it hears the TV
        business.setDispatcher(bridge.getDispatcher());
        business.start();
        try {
            // Any source gets a 60000 ms duration and a 100 ms preparation delay.
            ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 100));
            send("CAST video http://127.0.0.1:1/g.mp4 0 Refused");
            await(() -> switchAsked() == 1);
            // A STATUS of -1 in the answer is a refusal.
            app.sendBroadcast(new Intent("com.avit.broadcast.screen.switch.replay").putExtra("STATUS", -1));
            // Three seconds pass the 2 s launch timeout, and still no screen has been started.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3)); // past the 2 s launch timeout
            assertNull(shadowOf(app).peekNextStartedActivity());
            send("CAST video http://127.0.0.1:1/h.mp4 0 Switched");
            await(() -> switchAsked() == 2);
            // An answer without STATUS opens the player.
            app.sendBroadcast(new Intent("com.avit.broadcast.screen.switch.replay"));
            // Half a second is well inside the timeout, and the screen has already been started.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500)); // well within the timeout
            assertNotNull(shadowOf(app).peekNextStartedActivity());
            await(() -> !activities.isEmpty());
        } finally {
            // The business and the switch flag are reset, so other tests open players at once.
            business.stop();
            SinkConfig.avitScreenSwitch = false;
        }
    }

    private long switchAsked() {
        // Counts the broadcast intents the receiver sent with the switch request action.
        return shadowOf(app).getBroadcastIntents().stream().filter(i -> "com.avit.broadcast.screen.switch".equals(i.getAction())).count();
    }
}
