/*
 * Drives the receiver's services end to end under Robolectric, each test standing up real loopback
 * sockets or a Loopback HTTP fixture and checking both what crosses the wire and what reaches the
 * app's callbacks. The telecontrol test speaks the length-prefixed binary command protocol over a
 * raw socket. The upload, HTTP server and upgrade tests go through LelinkCastImpl,
 * LelinkHttpServer and Upgrade, with the static CloudUrls fields pointed at a fixture. The DMP
 * test answers an SSDP search by hand, and the conference test sets options and reads state back
 * over HTTP. Tests share process-wide singletons such as Session, Preference, CloudUrls and
 * LogWriter, so tearDown and the finally blocks put back what they touched.
 */
package com.hpplay.sdk.sink.service;

import static com.hpplay.sdk.sink.cloud.Loopback.md5;
import static com.hpplay.sdk.sink.cloud.Loopback.until;
import static org.junit.Assert.*;

import android.app.Application;
import android.content.Context;
import android.media.projection.MediaProjection;

import com.hpplay.sdk.sink.pincode.Sdk;
import com.hpplay.logwriter.LogWriter;
import com.hpplay.sdk.sink.api.UploadLogBean;
import com.hpplay.sdk.sink.api.UploadLogResult;
import com.hpplay.sdk.sink.business.dmp.ShadowDMPBridge;
import com.hpplay.sdk.sink.business.view.IjkDownloader;
import com.hpplay.sdk.sink.cloud.CloudUrls;
import com.hpplay.sdk.sink.cloud.Loopback;
import com.hpplay.sdk.sink.conference.ConferenceCastBean;
import com.hpplay.sdk.sink.conference.IConferenceCallback;
import com.hpplay.sdk.sink.dmp.DeviceBean;
import com.hpplay.sdk.sink.dmp.FolderBean;
import com.hpplay.sdk.sink.dmp.OnDMPListener;
import com.hpplay.sdk.sink.feature.CustomSetting;
import com.hpplay.sdk.sink.feature.IDirectionListener;
import com.hpplay.sdk.sink.feature.telecontrol.TelecontrolDevice;
import com.hpplay.sdk.sink.protocol.Bridge;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.proxy.ModuleLoader;
import com.hpplay.sdk.sink.store.LogCache;
import com.hpplay.sdk.sink.store.Preference;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.telecontrol.TelecontrolServer;
import com.hpplay.sdk.sink.upgrade.IjkUpgrade;
import com.hpplay.sdk.sink.upgrade.Upgrade;
import com.hpplay.sdk.sink.upgrade.support.BuildConfigSupport;
import com.hpplay.sdk.sink.util.BPIFileUtil;
import com.hpplay.sdk.sink.util.ContextPath;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Proxy;
import java.net.*;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Services of the receiver: telecontrol, log upload and the local HTTP server, upgrades, DMP browsing
 * and the conference hooks.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ServiceTest {
    /**
     * The application used by writeLog and by the tests that don't take their own local.
     */
    final Application app = RuntimeEnvironment.getApplication();

    /**
     * Runs after every test: it stops the log writer that writeLog started and applies CloudUrls
     * domain 0 again, since tests overwrite its static URLs with fixture addresses.
     */
    @After
    public void tearDown() {
        LogWriter.getInstance().stopWrite();
        CloudUrls.applyDomain(0);
    }

    @Test
    public void commandsReachTheAppAndStatusIsAnswered() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Session session = Loopback.session(app);
        ServerTaskManager manager = ServerTaskManager.getInstance();
        manager.bridge = new Bridge(app);
        session.retryCount = Bridge.SERVER_STARTED;
        List<String> seen = new CopyOnWriteArrayList<>();
        // Records each command as its type, followed by its in values joined by commas, and fills
        // d.out for two queries: type 14 gets volume 35 and type 19 gets rate 1.5. The replies the
        // server writes back are built from d.out.
        session.telecontrolCallBack = (TelecontrolDevice d) -> {
            seen.add(d.msgType + (d.in == null ? "" : ":" + String.join(",", d.in)));
            if (d.msgType == 14) {
                d.out = new String[]{"35"};
            } else if (d.msgType == 19) {
                d.out = new String[]{"1.5"};
            }
        };
        TelecontrolServer server = new TelecontrolServer();
        // no port saved yet: the server takes a free one, saves it and hands it to the library
        server.setListener(new ServerPortListener(manager));
        // getTelecontrolPort is what is passed in, while the saved port is polled through
        // getTeleControlPort, a getter with different capitalisation.
        server.broadcastCommand(Preference.getInstance().getTelecontrolPort());
        // Both waits are needed: the server runs on its own, and the port has to be saved before
        // it is read on the next line.
        until(server::isRunning);
        until(() -> Preference.getInstance().getTeleControlPort() != 0);
        int port = Preference.getInstance().getTeleControlPort();
        // The saved port must also be the one placed in the session's first in-parameters.
        assertEquals(port, session.protocolParams.inParams.get(0).teleControlPort);

        try (Socket phone = new Socket("127.0.0.1", port)) {
            OutputStream out = phone.getOutputStream();
            DataInputStream in = new DataInputStream(phone.getInputStream());
            // Each frame is a 4-byte big-endian length that counts the header itself, then a type
            // byte and its payload. For example, {0,0,0,5,5} is 5 bytes long with type 5 and no
            // payload, and the seek frame is 9 bytes: type 10 followed by the int 90.
            out.write(new byte[]{0, 0, 0, 5, 5});                 // pause
            out.write(new byte[]{0, 0, 0, 9, 10, 0, 0, 0, 90});   // seek to 90 s
            out.write(new byte[]{0, 0, 0, 6, 13, 40});            // volume 40
            out.write(new byte[]{0, 0, 0, 8, 27, 'D', 'e', 'n'}); // device name
            // The four payload bytes reach the callback as four separate values, 1,2,3,4.
            out.write(new byte[]{0, 0, 0, 9, 31, 1, 2, 3, 4});    // touch type and position
            out.write(new byte[]{0, 0, 0, 5, 14});                // get volume
            // The reply is a 6-byte frame of type 69 that carries the 35 set by the callback. It
            // has to be the first thing read, so none of the five earlier frames may produce a
            // reply.
            byte[] reply = new byte[6];
            in.readFully(reply);
            assertArrayEquals(new byte[]{0, 0, 0, 6, 69, 35}, reply);
            // The callback sees code 4 as 1.5. The server then queries the rate itself with type
            // 19 and pushes code 4 back in a type 72 frame.
            out.write(new byte[]{0, 0, 0, 6, 18, 4});             // rate code 4 = 1.5, then the rate is pushed
            in.readFully(reply);
            assertArrayEquals(new byte[]{0, 0, 0, 6, 72, 4}, reply);
            // Eight commands in all: the six written before the volume reply, the rate set, and
            // the rate query the server makes on its own.
            until(() -> seen.size() >= 8);
            assertEquals("[5, 10:90, 13:40, 27:Den, 31:1,2,3,4, 14, 18:1.5, 19]", seen.toString());
        }
        try (Socket phone = new Socket("127.0.0.1", port)) {
            phone.setSoTimeout(10000);
            // The header 0x7f,-1,-1,-1 declares 0x7fffffff bytes. The server has to close the
            // connection, which makes read return -1, and the 10 s timeout keeps a server that
            // hangs instead from stalling the test.
            phone.getOutputStream().write(new byte[]{0x7f, -1, -1, -1, 3}); // a text of 2 GB declared: no buffer, closed
            assertEquals(-1, phone.getInputStream().read());
        } finally {
            server.stopControl();
            session.telecontrolCallBack = null;
        }
    }

    /** The file log writer runs, in the SDK's log folder, with a line in it. */
    void writeLog() {
        // Tests that upload or serve /log call this first, so that a log file exists in the folder
        // to zip.
        Loopback.session(app);
        ContextPath.init(app);
        LogWriter.getInstance().startWrite(app, LogCache.getLogDir());
        LogWriter.getInstance().writeLog("a line of the sink log");
    }

    @Test
    public void uploadPostsTheZippedLogAndReportsTheReply() throws Exception {
        writeLog();
        LelinkCastImpl impl = Loopback.sdk(app);
        try (Loopback logServer = new Loopback()) {
            // The JSON the fixture answers with; its msg value is what the result must carry.
            logServer.reply = "{\"msg\":\"stored\"}";
            CloudUrls.LOG_UPLOAD_URL = logServer.url() + "/upload";
            AtomicReference<UploadLogResult> result = new AtomicReference<>();
            UploadLogBean bean = new UploadLogBean();
            bean.uploadLogCallback = result::set;
            // The result comes back later through uploadLogCallback, so it is held in an
            // AtomicReference and the test waits on it rather than reading it straight after the
            // call.
            impl.performAction(8208, bean);
            String request = logServer.take();
            // The request text is the failure message, so a mismatch shows exactly what was sent;
            // the upload must be a POST carrying a part whose filename is log.zip.
            assertTrue(request, request.startsWith("POST /upload") && request.contains("filename=\"log.zip\""));
            until(() -> result.get() != null);
            assertEquals("stored", result.get().msg);
        }
    }

    /** The body of a GET, or the Location of a redirect. */
    static String get(String url, int expected) throws Exception {
        // Redirects are not followed, so that a 302's Location can be returned. For 400 and above
        // the body comes from the error stream, because HttpURLConnection's getInputStream throws
        // on those codes. The \A delimiter makes Scanner return the whole body as one token, and
        // an empty body would make next() throw.
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setInstanceFollowRedirects(false);
        assertEquals(url, expected, c.getResponseCode());
        return expected == 302 ? c.getHeaderField("Location")
                : new Scanner(expected < 400 ? c.getInputStream() : c.getErrorStream(), "UTF-8").useDelimiter("\\A").next();
    }

    @Test
    public void httpServerServesLocalFilesLogsAndRedirects() throws Exception {
        writeLog();
        Session session = Session.getInstance(app);
        new Bridge(app);
        // The file lives under the SDK's data folder, and the server is asked for it with its
        // absolute path used as the URL path.
        File served = new File(ContextPath.getPath("data_hpplay"), "pic.txt");
        served.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(served)) {
            out.write("picture".getBytes());
        }
        // Port 0 leaves the choice of a free port to the system; the tests read it back through
        // getListeningPort.
        LelinkHttpServer server = new LelinkHttpServer(app, 0);
        server.start();
        try {
            String root = "http://127.0.0.1:" + server.getListeningPort();
            assertEquals("OK", get(root + "/AskConnectStatus", 200));
            assertEquals("picture", get(root + served.getPath(), 200));
            // The path starts inside the served folder but climbs out of it with .., and it is
            // refused with 403.
            assertEquals("Error 403, forbidden.", get(root + served.getParent() + "/../secret", 403));
            // /log answers with a zip archive, which begins with the PK signature.
            assertTrue(get(root + "/log", 200).startsWith("PK"));
            // the direction QR URL (built from the LAN address once the server is up) leads to the app's redirect
            CloudUrls.sDirectionQrUrl = "http://127.0.0.1:" + server.getListeningPort() + "/direction/broadcast/qr/1";
            // The redirect target comes from the custom setting; it and a direction listener are
            // both set before the QR URL is requested.
            session.setCustomSetting(new CustomSetting());
            session.getCustomSetting().redirectUrl = "http://127.0.0.1/app";
            session.directionListener = new IDirectionListener() {
                public void onBroadcastResult(int action, String text, int code) { }
                public void onDirectionQRReady(String fileName) { }
            };
            assertEquals("http://127.0.0.1/app", get(root + "/direction/broadcast/qr/1", 302));
            // A path the server doesn't handle gets 400 with this body.
            assertEquals("400 Bad Request", get(root + "/nothing", 400));
        } finally {
            server.stop();
            // sDirectionQrUrl is static, so it is cleared for the tests that follow.
            CloudUrls.sDirectionQrUrl = null;
        }
    }

    @Test
    public void newerModuleIsCheckedAndPlacedForTheNextStart() throws Exception {
        Session session = Loopback.session(app);
        ContextPath.init(app);
        Session.logLevel = 22524; // the running module's version, the name of the folder it was loaded from
        session.tid = "77"; // the cloud tid, which only an auth reply gives
        // config.dat for the offered module declares version 22600 and lists the MD5 of each
        // payload under bu.dat and lelink.dat. The zip stores the dex as bu.dat, and it must come
        // out as bu.dex.
        String config = "api:60028\nbu:22600\nbu.dat:" + md5("dex".getBytes()) + "\nlelink.dat:" + md5("so".getBytes()) + "\n";
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // The archive is built in memory, and its bytes serve both as the download and as the
        // input for its checksum.
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (String[] entry : new String[][]{{"bu.dat", "dex"}, {"liblelink.so", "so"}, {"config.dat", config}}) {
                zip.putNextEntry(new ZipEntry(entry[0]));
                zip.write(entry[1].getBytes());
            }
        }
        try (Loopback fix = new Loopback()) {
            fix.files.put("/bu.zip", bytes.toByteArray());
            // The check reply offers version 22600 together with the MD5 of the whole zip, given
            // in upper case, and the fixture URL where the zip is served.
            fix.reply = "{\"status\":200,\"data\":{\"bversion\":22600,\"fmd5\":\"" + md5(bytes.toByteArray()).toUpperCase()
                    + "\",\"url\":\"" + fix.url() + "/bu.zip\"}}";
            // The trailing ? lets Upgrade append its query. The check then carries api_version, a
            // bu_version taken from Session.logLevel, and the tid.
            CloudUrls.UPGRADE_URL = fix.url() + "/upgrade?";
            new Upgrade(app).upgrade();
            String check = fix.take();
            assertTrue(check, check.startsWith("GET /upgrade?api_version=60028&bu_version=22524&") && check.contains("&tid=77&"));
            File placed = new File(ContextPath.getPath("sdcard_update"), "60028/22600");
            // The files appear only some time after upgrade() returns, so the test waits for them.
            // The module lands in shared storage under 60028/22600, with bu.dat renamed to bu.dex.
            until(() -> new File(placed, "bu.dex").exists() && new File(placed, "config.dat").exists());
            assertTrue(new File(placed, "liblelink.so").exists());

            // what ModuleLoader takes next time: the newer complete folder in the app's data, where the upgrade
            // unpacked it; older or incomplete ones go, and so does the copy in shared storage
            File unpacked = new File(BPIFileUtil.UPDATE_API_HOME_PATH_IN_DATA, "22600");
            // 22000 is older than 22600. 22700 is newer but holds only an empty bu.dex and no
            // config.dat, so it is incomplete.
            File older = new File(placed.getParentFile(), "22000");
            File incomplete = new File(placed.getParentFile(), "22700");
            assertTrue(older.mkdirs() && incomplete.mkdirs() && new File(incomplete, "bu.dex").createNewFile());
            // The input lists the older folder first and the shared copy before the incomplete
            // one, which shows that the choice doesn't depend on position: only the data copy of
            // 22600 is returned, and every other folder is deleted.
            assertEquals(Arrays.asList(unpacked),
                    new ModuleLoader(app, null).cleanUpdateFolders(new ArrayList<>(Arrays.asList(older, unpacked, placed, incomplete))));
            assertFalse(older.exists() || incomplete.exists() || placed.exists());

            // without a tid nothing is asked
            session.tid = null;
            fix.requests.clear();
            // The 300 ms sleep gives any stray check time to reach the fixture before its request
            // list is checked empty.
            new Upgrade(app).upgrade();
            Thread.sleep(300);
            assertTrue(fix.requests.isEmpty());
        } finally {
            // UPGRADE_URL was pointed at the fixture, so domain 0 is applied again even if an
            // assertion fails.
            CloudUrls.applyDomain(0);
        }
    }

    @Test
    public void ijkPartsFollowTheirVersionRule() throws Exception {
        ContextPath.init(app);
        // this SDK (60028) is past the fixed IJK version 60002: no IJK zip is fetched
        assertFalse(IjkUpgrade.needUpgrade());
        // the player's library download, from its placeholder host, ends and is reported (6: failed)
        AtomicInteger result = new AtomicInteger();
        // result starts at 0, so the wait ends on the first status the downloader reports.
        IjkDownloader.getInstance().setListener(result::set);
        IjkDownloader.getInstance().startDownload();
        until(() -> result.get() != 0);
        assertEquals(6, result.get());
    }

    @Test
    @Config(shadows = ShadowDMPBridge.class, instrumentedPackages = "com.hpplay.sdk.sink.business.dmp")
    public void mediaServersAndFoldersAreListed() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        LelinkCastImpl impl = Loopback.sdk(app);
        List<DeviceBean> devices = new CopyOnWriteArrayList<>();
        List<FolderBean> folders = new CopyOnWriteArrayList<>();
        // Option 131073 registers the listener. The lists are CopyOnWriteArrayLists because
        // callbacks write them while the test polls them.
        impl.setOption(131073, new OnDMPListener() {
            public void onAddDevice(DeviceBean d) { devices.add(d); }
            // A removal drops every device whose id matches.
            public void onRemoveDevice(String id) { devices.removeIf(d -> d.id.equals(id)); }
            public void onAddFolders(FolderBean[] f) { folders.addAll(java.util.Arrays.asList(f)); }
        });
        // The SSDP socket is bound to loopback on a free port. searchAddress then sends the search
        // there in place of the multicast address that the finally block restores.
        try (Loopback server = new Loopback(); DatagramSocket ssdp = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
            // The description declares one MediaServer named Shelf with a ContentDirectory service
            // whose control URL is /cd; the fixture serves it at /desc.xml.
            server.files.put("/desc.xml", ("<root xmlns=\"urn:schemas-upnp-org:device-1-0\"><device><deviceType>urn:schemas-upnp-org:device:MediaServer:1"
                    + "</deviceType><friendlyName>Shelf</friendlyName><UDN>uuid:shelf</UDN><serviceList><service><serviceType>"
                    + "urn:schemas-upnp-org:service:ContentDirectory:1</serviceType><controlURL>/cd</controlURL></service></serviceList>"
                    + "</device></root>").getBytes());
            String didl = "<DIDL-Lite xmlns=\"urn:schemas-upnp-org:metadata-1-0/DIDL-Lite/\" xmlns:dc=\"http://purl.org/dc/elements/1.1/\">"
                    + "<container id=\"1\" parentID=\"0\" childCount=\"4\"><dc:title>Films</dc:title></container>"
                    + "<item id=\"1$2\" parentID=\"0\"><dc:title>Clip</dc:title><res protocolInfo=\"http-get:*:video/mp4:*\" size=\"99\">"
                    + "http://127.0.0.1/clip.mp4</res></item></DIDL-Lite>";
            // & is escaped before <, so the &lt; added second isn't turned into &amp;lt;. The
            // embedded DIDL-Lite holds one container and one item.
            server.reply = "<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\"><s:Body><u:BrowseResponse xmlns:u="
                    + "\"urn:schemas-upnp-org:service:ContentDirectory:1\"><Result>" + didl.replace("&", "&amp;").replace("<", "&lt;")
                    + "</Result><NumberReturned>2</NumberReturned><TotalMatches>2</TotalMatches></u:BrowseResponse></s:Body></s:Envelope>";
            ShadowDMPBridge.searchAddress = new InetSocketAddress(InetAddress.getLoopbackAddress(), ssdp.getLocalPort());
            // The responder handles only the first datagram, and only if it is an ssdp:discover
            // search. It replies to the sender with a 200 whose LOCATION is the fixture's
            // description URL, and any socket error just ends the thread.
            Thread responder = new Thread(() -> {
                try {
                    DatagramPacket search = new DatagramPacket(new byte[1024], 1024);
                    ssdp.receive(search);
                    if (new String(search.getData(), 0, search.getLength()).contains("ssdp:discover")) {
                        byte[] answer = ("HTTP/1.1 200 OK\r\nST: urn:schemas-upnp-org:device:MediaServer:1\r\nLOCATION: " + server.url()
                                + "/desc.xml\r\n\r\n").getBytes();
                        ssdp.send(new DatagramPacket(answer, answer.length, search.getSocketAddress()));
                    }
                } catch (Exception ignored) {
                }
            });
            responder.start();
            // Both actions return 0 at once; the device arrives later through onAddDevice, after
            // its description has been fetched.
            assertEquals(0, impl.performAction(8193));
            assertEquals(0, impl.performAction(8195));
            until(() -> devices.size() == 1);
            assertTrue(server.take().startsWith("GET /desc.xml"));
            DeviceBean shelf = devices.get(0);
            // The actionUrl is the fixture's base URL joined with the controlURL /cd from the
            // description.
            assertEquals("Shelf uuid:shelf " + server.url() + "/cd", shelf.name + " " + shelf.udn + " " + shelf.actionUrl);

            // Browsing the device sends ObjectID 0. The two DIDL entries come back as two
            // FolderBeans, the container first.
            assertEquals(0, impl.performAction(8196, shelf));
            until(() -> folders.size() == 2);
            assertTrue(server.take().contains("<ObjectID>0</ObjectID>"));
            FolderBean films = folders.get(0);
            FolderBean clip = folders.get(1);
            // The container is reported with mimeType 1 and childCount 4; the item is reported
            // with mimeType 2, its res URL and a size of 99.
            assertEquals("1 Films 1 4", films.id + " " + films.name + " " + films.mimeType + " " + films.childCount);
            assertEquals("Clip 2 http://127.0.0.1/clip.mp4 99", clip.name + " " + clip.mimeType + " " + clip.resourceUrl + " " + clip.size);
            // Browsing folder id 1 sends ObjectID 1. The fixture returns the same reply, so two
            // more folders make four.
            assertEquals(0, impl.performAction(8197, shelf.id, films.id));
            assertTrue(server.take().contains("<ObjectID>1</ObjectID>"));
            until(() -> folders.size() == 4);
            // The test then waits until removals have emptied the device list.
            impl.performAction(8194);
            until(devices::isEmpty);
        } finally {
            // searchAddress is static on the shadow, so the standard SSDP multicast address and
            // port are put back.
            ShadowDMPBridge.searchAddress = new InetSocketAddress("239.255.255.250", 1900);
        }
    }

    @Test
    public void hooksReachTheLoadedConferenceClient() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ReflectionHelpers.setStaticField(BuildConfigSupport.class, "featureIsConference", 1); // a conference build
        LelinkHttpServer http = new LelinkHttpServer(app, 0);
        try {
            LelinkCastImpl impl = Loopback.sdk(app);
            // Grants every option and action code the test uses below.
            Sdk.grant(393254, 393255, 393268, 393334, 24582, 24593, 24594);
            List<String> events = new CopyOnWriteArrayList<>();
            assertEquals(0, impl.setOption(393254, "http://127.0.0.1/meet/"));
            // The URL is stored with conference appended, so the trailing slash given here ends up
            // in front of it.
            assertEquals("http://127.0.0.1/meet/conference", CloudUrls.conferenceServerUrl);
            assertEquals(0, impl.setOption(393255, new IConferenceCallback() {
                public void onConferenceCast(int action, ConferenceCastBean bean) { }
                public void onActionEvent(int action, String msg) { events.add(action + ":" + msg); }
            }));
            Session.getInstance().getConference().onServerStarted(); // the receiver is up: the client is loaded
            // Loading the client sends one event, action 1 carrying the current PIN. Action 24593
            // then adds a second action 1 event carrying the PIN read after it.
            assertEquals(1, events.size());
            String pin = Session.getInstance().getConference().getPinCode();
            assertEquals("1:" + pin, events.get(0));
            assertEquals(0, impl.performAction(24593));
            assertEquals("1:" + Session.getInstance().getConference().getPinCode(), events.get(1));

            // A cast with castType 2 and mimeType 102 from source phone. After onCastStart, option
            // 393334 reads true, and action 24594 turns it back to false.
            OutParameters mirror = new OutParameters();
            mirror.castType = 2;
            mirror.mimeType = 102;
            mirror.sourceUid = "phone";
            Session.getInstance().getConference().onCastStart(mirror);
            assertEquals(true, impl.getOption(393334));
            assertEquals(0, impl.performAction(24594));
            assertEquals(false, impl.getOption(393334));
            assertEquals(0, impl.performAction(24582, 3));
            // IMediaProjection isn't public API, so it is loaded by name and stood up with a Proxy
            // whose methods all return null. MediaProjection is then built by reflection from the
            // app and that proxy.
            Class<?> binder = Class.forName("android.media.projection.IMediaProjection");
            Object system = Proxy.newProxyInstance(binder.getClassLoader(), new Class<?>[]{binder}, (o, m, a) -> null);
            assertEquals(0, impl.setOption(393268, (Object) ReflectionHelpers.callConstructor(MediaProjection.class,
                    ReflectionHelpers.ClassParameter.from(Context.class, app), ReflectionHelpers.ClassParameter.from(binder, system))));

            // The server is started only after all the state above is set. The JSON it returns
            // must show state 3, remote false, mirroring true and projection true.
            http.start();
            HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + http.getListeningPort() + "/conference/state").openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            // Closing the empty output stream sends the POST with no body before the response is
            // read.
            c.getOutputStream().close();
            String state = new Scanner(c.getInputStream()).useDelimiter("\\A").next();
            assertTrue(state, state.contains("\"state\":3") && state.contains("\"remote\":false") && state.contains("\"mirroring\":true")
                    && state.contains("\"projection\":true"));
        } finally {
            http.stop();
            // Puts the shared state back: the conference is released, the build flag returns to
            // -1, and the server URL is cleared and refreshed.
            Session.getInstance().releaseConference();
            ReflectionHelpers.setStaticField(BuildConfigSupport.class, "featureIsConference", -1);
            CloudUrls.serverUrl = null;
            CloudUrls.refresh();
        }
    }
}
