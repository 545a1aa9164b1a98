package com.hpplay.common2.asyncmanager;

import static org.junit.Assert.*;

import android.os.AsyncTask;
import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/** The SDK's background tasks, against an HTTP server on 127.0.0.1 made here. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AsyncManagerTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private final AsyncManager manager = AsyncManager.getInstance();
    private final AtomicInteger failHits = new AtomicInteger();
    private final byte[] file = new byte[200 * 1024];
    private final List<Object> done = Collections.synchronizedList(new ArrayList<>());
    private volatile String uploaded;
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private HttpServer server;
    private String base;

    @Before
    public void startServer() throws Exception {
        Arrays.fill(file, 100 * 1024, file.length, (byte) 7);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/echo", ex -> reply(ex, 200, ex.getRequestMethod() + " " + ex.getRequestURI().getQuery()
                + " " + ex.getRequestHeaders().getFirst("X-Tag") + " " + body(ex)));
        server.createContext("/fail", ex -> {
            failHits.incrementAndGet();
            reply(ex, 500, "");
        });
        server.createContext("/slow", ex -> {
            try {
                Thread.sleep(300);
            } catch (InterruptedException ignored) {
            }
            reply(ex, 200, "late");
        });
        server.createContext("/file", ex -> {
            ex.sendResponseHeaders(200, file.length);
            ex.getResponseBody().write(file);
            ex.close();
        });
        server.createContext("/upload", ex -> {
            uploaded = body(ex);
            reply(ex, 200, "{\"status\":200}");
        });
        server.setExecutor(pool);
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        server.stop(0);
        pool.shutdownNow();
    }

    private static String body(HttpExchange ex) throws IOException {
        return new String(ex.getRequestBody().readAllBytes(), "ISO-8859-1");
    }

    private static void reply(HttpExchange ex, int code, String text) throws IOException {
        byte[] data = text.getBytes("UTF-8");
        ex.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
        ex.getResponseBody().write(data);
        ex.close();
    }

    /** Runs the main looper until n results are delivered, for at most 30 s. */
    private void await(int n) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 30000; done.size() < n; Thread.sleep(5)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper();
        }
    }

    private AsyncFileRequestListener fileListener(List<long[]> progress) {
        return new AsyncFileRequestListener() {
            @Override
            public void onDownloadFinish(AsyncFileParameter parameter) {
                done.add(parameter);
            }

            @Override
            public void onDownloadUpdate(long cur, long count) {
                progress.add(new long[]{cur, count});
            }
        };
    }

    @Test
    public void getAddsParamsToTheQueryAndDeliversTheBody() throws Exception {
        AsyncHttpParameter p = new AsyncHttpParameter(base + "/echo?a=1", "b=2");
        p.in.requestHeaders = Collections.singletonMap("X-Tag", "t");
        manager.exeHttpTaskWithoutParallel(p, done::add);
        await(1);
        assertSame(p, done.get(0));
        assertEquals(0, p.out.resultType);
        assertEquals("GET a=1&b=2 t ", p.out.result);
    }

    @Test
    public void postSendsParamsAsTheBodyAndAnswersOnTheMainThread() throws Exception {
        AsyncHttpParameter p = new AsyncHttpParameter(base + "/echo", "{\"k\":\"v\"}");
        p.in.requestMethod = 1;
        manager.exeHttpTask(p, r -> done.add(Looper.myLooper() == Looper.getMainLooper()));
        await(1);
        assertEquals(true, done.get(0));
        assertEquals(0, p.out.resultType);
        assertEquals("POST null null {\"k\":\"v\"}", p.out.result);
    }

    @Test
    public void failedRequestIsRetriedThenReported() throws Exception {
        AsyncHttpParameter p = new AsyncHttpParameter(base + "/fail", null);
        p.in.tryCount = 2;
        manager.exeHttpTask(p, done::add);
        await(1);
        assertEquals(2, failHits.get());
        assertEquals(1, p.out.resultType);
        assertEquals("HTTP 500", p.out.result);
    }

    @Test
    public void cancelledRequestReportsCancel() throws Exception {
        AsyncHttpParameter p = new AsyncHttpParameter(base + "/slow", null);
        AsyncTask task = manager.exeHttpTask(p, done::add);
        task.cancel(true);
        await(1);
        assertEquals(2, p.out.resultType);
        assertEquals("cancel", p.out.result);
    }

    @Test
    public void callablesAndRunnablesReportTheirOutcome() throws Exception {
        StringBuffer order = new StringBuffer();
        manager.exeCallable(() -> "v", (code, result) -> done.add("call " + code + " " + result));
        manager.exeCallable((Callable) () -> {
            throw new IllegalStateException();
        }, (code, result) -> done.add("throw " + code + " " + result));
        manager.exeRunnable(() -> { }, status -> done.add("run " + status));
        for (int i = 0; i < 5; i++) {
            final int n = i;
            manager.exeCallableWithoutParallel(() -> {
                Thread.sleep(5 - n);
                return order.append(n);
            }, (code, result) -> done.add("serial " + code));
        }
        await(8);
        assertTrue(done.containsAll(Arrays.asList("call 0 v", "throw 1 null", "run 0", "serial 0")));
        assertEquals("01234", order.toString());
    }

    @Test
    public void fileIsDownloadedWithProgress() throws Exception {
        File dest = new File(tmp.getRoot(), "ijk/lib.zip");
        AsyncFileParameter p = new AsyncFileParameter(base + "/file", dest.getPath());
        List<long[]> progress = new ArrayList<>();
        manager.exeFileTask(p, fileListener(progress));
        await(1);
        assertEquals(8, p.out.resultType);
        assertArrayEquals(file, Files.readAllBytes(dest.toPath()));
        assertArrayEquals(new long[]{file.length, file.length}, progress.get(progress.size() - 1));
    }

    @Test
    public void failedDownloadLeavesNoFile() throws Exception {
        File dest = tmp.newFile("stale.zip");
        AsyncFileParameter p = new AsyncFileParameter(base + "/fail", dest.getPath());
        p.in.tryCount = 1;
        manager.exeFileTask(p, fileListener(new ArrayList<>()));
        await(1);
        assertEquals(6, p.out.resultType);
        assertFalse(dest.exists());
    }

    @Test
    public void filesAreUploadedAsOneMultipartPost() throws Exception {
        File a = tmp.newFile("a.log");
        File b = tmp.newFile("b.zip");
        Files.write(a.toPath(), "first log".getBytes("UTF-8"));
        Files.write(b.toPath(), new byte[]{0, 1, (byte) 0xff});
        AsyncUploadFileParameter p = new AsyncUploadFileParameter(base + "/upload", new String[]{a.getPath(), b.getPath()}, null);
        manager.exeUploadFileTask(p, done::add);
        await(1);
        assertEquals(0, p.out.resultType);
        assertEquals("{\"status\":200}", p.out.getResult());
        String part = "\"\r\nContent-Type: application/octet-stream\r\n\r\n";
        assertTrue(uploaded, uploaded.contains("filename=\"a.log" + part + "first log\r\n"));
        assertTrue(uploaded, uploaded.contains("filename=\"b.zip" + part + "\u0000\u0001\u00ff\r\n"));
        assertTrue(uploaded, uploaded.endsWith("--\r\n"));
    }
}
