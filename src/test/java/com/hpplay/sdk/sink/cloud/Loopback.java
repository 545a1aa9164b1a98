/*
 * Runs a small HTTP server on the loopback address for tests: every request is queued as "METHOD
 * uri\nbody" and gets either the body mapped to its path in files or the shared reply with status.
 * A test points code at url(), may change reply, status or files between requests, drains the
 * queue with take, and closes the server at the end. The static helpers reset the SDK singletons,
 * build an initialised LelinkCastImpl, and pump the Robolectric main looper until a condition
 * holds.
 */
package com.hpplay.sdk.sink.cloud;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.hpplay.sdk.sink.service.LelinkCastImpl;
import com.hpplay.sdk.sink.store.Preference;
import com.hpplay.sdk.sink.store.Session;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.concurrent.*;

/** An HTTP receiver on 127.0.0.1: keeps each request ("METHOD uri\nbody") and answers with reply. */
public class Loopback implements AutoCloseable {
    /**
     * Filled on the server's thread and drained by take; requests that nobody takes stay queued.
     */
    public final LinkedBlockingQueue<String> requests = new LinkedBlockingQueue<>();
    /**
     * Volatile because the handler reads these on the server's thread while a test sets them on
     * its own thread.
     */
    public volatile String reply = "{}";
    public volatile int status = 200;
    /** bodies served for these paths instead of reply */
    public final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private final HttpServer server;

    public Loopback() throws Exception {
        // Port 0 lets the system pick a free port, which url() reads back; a backlog of 0 leaves
        // the system default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", ex -> {
            InputStream in = ex.getRequestBody();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            // Reads until read returns 0 or -1, so the whole body is kept before any answer goes
            // out.
            for (int n; (n = in.read(buf)) > 0; ) {
                body.write(buf, 0, n);
            }
            // the answer is fixed before the request is seen, so a test that changes reply once it has
            // taken a request does not change that request's answer
            byte[] file = files.get(ex.getRequestURI().getPath());
            byte[] out = file != null ? file : reply.getBytes("UTF-8");
            int code = status;
            // For example, a POST to /a?x=1 with body {} is queued as "POST /a?x=1\n{}".
            requests.add(ex.getRequestMethod() + " " + ex.getRequestURI() + "\n" + body.toString("UTF-8"));
            ex.sendResponseHeaders(code, out.length);
            ex.getResponseBody().write(out);
            ex.close();
        });
        server.start();
    }

    /** Runs the main looper until the condition holds (at most 10 s). */
    public static void until(BooleanSupplier done) throws Exception {
        // Up to 500 rounds with a 20 ms sleep each, so the wait lasts about 10 s plus the time
        // spent idling.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // Checks once more, so a condition that never held fails the test here.
        assertTrue(done.getAsBoolean());
    }

    /** A fresh process's session (singletons dropped) with the app's key and secret. */
    public static Session session(Application app) {
        // Dropping these cached instances makes getInstance below build a new Session, and keeps
        // the other singletons from holding the previous test's one.
        Session.release();
        Preference.release();
        SinkDataReport.release();
        PublicCastClient.release();
        Session s = Session.getInstance(app);
        s.appId = s.appKey = "app-key";
        s.appSecret = "app-secret";
        return s;
    }

    /** The SDK as LelinkCastImpl.init leaves it; liblelink's stand-in reports the module's version. */
    public static LelinkCastImpl sdk(Application app) {
        session(app);
        // Set before init so that init already sees it.
        Session.logLevel = 22524;
        LelinkCastImpl impl = new LelinkCastImpl();
        impl.init(app, "app-key", "app-secret");
        return impl;
    }

    public static String md5(byte[] data) throws Exception {
        // A BigInteger with signum 1 reads the 16 digest bytes as non-negative, and %032x keeps
        // the leading zeros, so the result is always 32 hex digits.
        return String.format("%032x", new java.math.BigInteger(1, java.security.MessageDigest.getInstance("MD5").digest(data)));
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public String take() throws InterruptedException {
        // Gives null, not an exception, when nothing arrives within 10 s.
        return requests.poll(10, TimeUnit.SECONDS);
    }

    /** The next request that starts with the given text; others before it are dropped. */
    public String take(String start) throws InterruptedException {
        // Each request that does not match is consumed and lost; the result is null once a 10 s
        // wait finds nothing.
        for (String r; (r = take()) != null; ) {
            if (r.startsWith(start)) {
                return r;
            }
        }
        return null;
    }

    @Override
    public void close() {
        // A delay of 0 closes the server at once, without waiting for exchanges still in progress.
        server.stop(0);
    }
}
