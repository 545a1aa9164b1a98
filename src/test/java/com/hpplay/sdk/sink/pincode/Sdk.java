/*
 * Puts the SDK into the state a successful LelinkCastImpl.init would leave, without running init,
 * so Robolectric tests can drive it directly. start nulls the singleton holders of Session and the
 * preempt classes and rebuilds Preference for this app. It then fixes the server network, builds
 * the Bridge, Dispatcher and SinkConfig, and writes them into a new LelinkCastImpl's private
 * fields by reflection. Calling start a second time within one test therefore acts like a new
 * process. grant adds licensed feature ids to SinkConfig, and idle and until run the main looper
 * so posted work executes.
 */
package com.hpplay.sdk.sink.pincode;

import android.app.Application;
import android.os.Looper;

import com.hpplay.sdk.sink.business.Dispatcher;
import com.hpplay.sdk.sink.business.preempt.PreemptManager;
import com.hpplay.sdk.sink.cloud.CloudUrls;
import com.hpplay.sdk.sink.business.preempt.PreemptProcessor;
import com.hpplay.sdk.sink.config.SinkConfig;
import com.hpplay.sdk.sink.feature.NetworkBean;
import com.hpplay.sdk.sink.protocol.Bridge;
import com.hpplay.sdk.sink.service.LelinkCastImpl;
import com.hpplay.sdk.sink.store.PreemptSaver;
import com.hpplay.sdk.sink.store.Preference;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.util.ApUtil;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.robolectric.util.ReflectionHelpers;

import static org.robolectric.Shadows.shadowOf;

/**
 * The SDK as LelinkCastImpl.init leaves it once liblelink has passed its check: a fresh process
 * (singletons dropped), a Bridge and a Dispatcher, the server started on 192.168.3.7 with the given
 * port, and the licence granting just the given features (the test's own grant).
 */
public final class Sdk {
    public static LelinkCastImpl start(Application app, int port, int... grants) throws Exception {
        // Only static fields whose type is the class itself are cleared, which are the singleton
        // holders; other static state in these classes is kept.
        for (Class<?> c : new Class<?>[]{Session.class, PreemptSaver.class, PreemptManager.class, PreemptProcessor.class}) {
            for (Field f : c.getDeclaredFields()) {
                if (java.lang.reflect.Modifier.isStatic(f.getModifiers()) && f.getType() == c) {
                    f.setAccessible(true);
                    // For a static field the receiver argument is ignored, so null is passed for
                    // it.
                    f.set(null, null);
                }
            }
        }
        // Release comes first so the following initialize builds Preference again against this
        // application.
        Preference.release();
        Preference.initialize(app);
        Session session = Session.getInstance();
        NetworkBean net = new NetworkBean();
        net.ip = "192.168.3.7";
        // The lambda returns the same NetworkBean on every call, so every network lookup sees the
        // fixed ip.
        session.serverConfig = () -> net;
        ApUtil.refresh();
        CloudUrls.applyDomain(0); // as AuthSDK.init does: the placeholder hosts
        LelinkCastImpl cast = new LelinkCastImpl();
        Dispatcher dispatcher = new Dispatcher(app);
        Bridge bridge = new Bridge(app);
        bridge.setDispatcher(dispatcher);
        SinkConfig config = SinkConfig.create(app, "key");
        // grant reads SinkConfig.getInstance(), so it has to follow SinkConfig.create.
        grant(grants);
        // Pairs of private field name and value; the loop below steps by two and reads fields[i +
        // 1] as the value.
        Object[] fields = {"mContext", app, "mSession", session, "mPreference", Preference.getInstance(),
                "mDispatcher", dispatcher, "mBridge", bridge, "isSoCheckSuccess", true, "mConfig", config};
        for (int i = 0; i < fields.length; i += 2) {
            Field f = LelinkCastImpl.class.getDeclaredField((String) fields[i]);
            f.setAccessible(true);
            f.set(cast, fields[i + 1]);
        }
        PreemptProcessor.getInstance(app).setDispatcher(dispatcher);
        session.retryCount = 2; // Bridge.SERVER_STARTED
        // errorCount carries the server port here; ShadowBridgeTest reads the started server's
        // port from the same field.
        session.errorCount = port;
        return cast;
    }

    /** A test grants itself licensed features: the licence that the SDK's init made (SinkConfig gates them otherwise). */
    public static void grant(int... features) {
        for (int id : features) {
            // The features field is read afresh each time and is a Set, so granting an id twice
            // leaves one entry.
            ReflectionHelpers.<Set<Integer>>getField(SinkConfig.getInstance(), "features").add(id);
        }
    }

    public static void set(Object target, String field, Object value) throws Exception {
        // getDeclaredField sees only fields declared on the target's runtime class, not inherited
        // ones, and throws NoSuchFieldException otherwise.
        Field f = target.getClass().getDeclaredField(field);
        f.setAccessible(true);
        f.set(target, value);
    }

    /** Runs the main looper's clock forward that many seconds. */
    public static void idle(int seconds) {
        // idleFor advances the looper clock and runs every task that falls due, so timeouts fire
        // without waiting in real time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** Runs the main looper until the condition holds (at most 20 s of real time). */
    public static void until(BooleanSupplier done) throws InterruptedException {
        // Each pass advances the looper 50 ms and sleeps 20 ms so other threads can progress. The
        // loop ends when the condition holds or 20 s have passed, and it never fails on its own;
        // the caller's assertions decide.
        for (long end = System.currentTimeMillis() + 20000; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        // A final idle runs whatever became due on the last pass.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
