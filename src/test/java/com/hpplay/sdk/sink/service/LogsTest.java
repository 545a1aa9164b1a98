package com.hpplay.sdk.sink.service;

import static com.hpplay.sdk.sink.cloud.AuthTest.until;
import static org.junit.Assert.*;

import android.app.Application;

import com.hpplay.logwriter.LogWriter;
import com.hpplay.sdk.sink.api.UploadLogBean;
import com.hpplay.sdk.sink.api.UploadLogResult;
import com.hpplay.sdk.sink.cloud.CloudUrls;
import com.hpplay.sdk.sink.cloud.Loopback;
import com.hpplay.sdk.sink.feature.CustomSetting;
import com.hpplay.sdk.sink.feature.IDirectionListener;
import com.hpplay.sdk.sink.protocol.Bridge;
import com.hpplay.sdk.sink.store.LogCache;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.util.ContextPath;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;
import java.util.concurrent.atomic.AtomicReference;

/** Log upload (action 8208) and the local HTTP server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LogsTest {
    final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        Loopback.session(app);
        ContextPath.init(app);
        LogWriter.getInstance().startWrite(app, LogCache.getLogDir());
        LogWriter.getInstance().writeLog("a line of the sink log");
    }

    @After
    public void tearDown() {
        LogWriter.getInstance().stopWrite();
        CloudUrls.applyDomain(0);
    }

    @Test
    public void uploadPostsTheZippedLogAndReportsTheReply() throws Exception {
        LelinkCastImpl impl = Loopback.sdk(app);
        try (Loopback logServer = new Loopback()) {
            logServer.reply = "{\"msg\":\"stored\"}";
            CloudUrls.LOG_UPLOAD_URL = logServer.url() + "/upload";
            AtomicReference<UploadLogResult> result = new AtomicReference<>();
            UploadLogBean bean = new UploadLogBean();
            bean.uploadLogCallback = result::set;
            impl.performAction(8208, bean);
            String request = logServer.take();
            assertTrue(request, request.startsWith("POST /upload") && request.contains("filename=\"log.zip\""));
            until(() -> result.get() != null);
            assertEquals("stored", result.get().msg);
        }
    }

    /** The body of a GET, or the Location of a redirect. */
    static String get(String url, int expected) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setInstanceFollowRedirects(false);
        assertEquals(url, expected, c.getResponseCode());
        return expected == 302 ? c.getHeaderField("Location")
                : new Scanner(expected < 400 ? c.getInputStream() : c.getErrorStream(), "UTF-8").useDelimiter("\\A").next();
    }

    @Test
    public void httpServerServesLocalFilesLogsAndRedirects() throws Exception {
        Session session = Session.getInstance(app);
        new Bridge(app);
        File served = new File(ContextPath.getPath("data_hpplay"), "pic.txt");
        served.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(served)) {
            out.write("picture".getBytes());
        }
        LelinkHttpServer server = new LelinkHttpServer(app, 0);
        server.start();
        try {
            String root = "http://127.0.0.1:" + server.getListeningPort();
            assertEquals("OK", get(root + "/AskConnectStatus", 200));
            assertEquals("picture", get(root + served.getPath(), 200));
            assertEquals("Error 403, forbidden.", get(root + served.getParent() + "/../secret", 403));
            assertTrue(get(root + "/log", 200).startsWith("PK"));
            // the direction QR URL (built from the LAN address once the server is up) leads to the app's redirect
            CloudUrls.sDirectionQrUrl = "http://127.0.0.1:" + server.getListeningPort() + "/direction/broadcast/qr/1";
            session.setCustomSetting(new CustomSetting());
            session.getCustomSetting().redirectUrl = "http://127.0.0.1/app";
            session.directionListener = new IDirectionListener() {
                public void onBroadcastResult(int action, String text, int code) { }
                public void onDirectionQRReady(String fileName) { }
            };
            assertEquals("http://127.0.0.1/app", get(root + "/direction/broadcast/qr/1", 302));
            assertEquals("400 Bad Request", get(root + "/nothing", 400));
        } finally {
            server.stop();
            CloudUrls.sDirectionQrUrl = null;
        }
    }
}
