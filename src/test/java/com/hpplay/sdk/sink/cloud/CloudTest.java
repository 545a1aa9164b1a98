/*
 * Drives the sink's cloud code end to end under Robolectric, pointing the static CloudUrls fields
 * at local Loopback servers (or a loopback ServerSocket for the IM link) and checking the raw
 * request text they capture or the calls a Dispatcher receives. The tests share the Session
 * singleton, its AuthSDK and the static URLs, so tearDown resets the auth object and re-applies
 * domain 0 after each one. Asynchronous work is awaited with until, which polls a condition, while
 * timed retries are driven by advancing the main Looper's clock with idleFor.
 */
package com.hpplay.sdk.sink.cloud;

import static com.hpplay.sdk.sink.cloud.Loopback.until;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.util.Base64;

import com.hpplay.sdk.sink.bean.cloud.AuthSDKBean;
import com.hpplay.sdk.sink.business.Dispatcher;
import com.hpplay.sdk.sink.json.JsonWrapper;
import com.hpplay.sdk.sink.longlink.ConnectState;
import com.hpplay.sdk.sink.protocol.Bridge;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.service.ServerBusiness;
import com.hpplay.sdk.sink.store.Preference;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.util.XorCipher;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.*;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Cloud services: authorisation (the signed request, refusal, the retry ladder, what a reply sets),
 * data reports, and net cast over the IM link.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CloudTest {
    final Application app = RuntimeEnvironment.getApplication();

    /**
     * Tests overwrite static URL fields and leave auth state behind, so both are restored here;
     * otherwise the next test would start against a closed Loopback port.
     */
    @After
    public void tearDown() {
        Session.getInstance().getAuthSdk().reset();
        CloudUrls.applyDomain(0);
    }

    @Test
    public void refusalBlocksCastsWithTheServersTip() throws Exception {
        Loopback.session(app);
        try (Loopback cloud = new Loopback()) {
            // Every request to this server gets this body: a refusal status with a tip in data.
            cloud.reply = "{\"status\":401,\"data\":{\"tip\":\"Licence expired\"}}";
            // The domain ends in "/auth?", so the request line starts "POST /auth?" and the query
            // parameters such as appid follow it.
            CloudUrls.domain = cloud.url() + "/auth?";
            AuthSDK auth = Session.getInstance().getAuthSdk();
            auth.requestAuth();
            // The captured text is the request line, a newline, then the body, which is why the
            // JSON is cut out after the first newline.
            String request = cloud.take();
            assertTrue(request, request.startsWith("POST /auth?") && request.contains("appid=app-key"));
            JSONObject body = new JSONObject(request.substring(request.indexOf('\n') + 1));
            // The sign is an MD5 of uid, app key, package name, timestamp and secret joined in
            // that order; with uid "u" and timestamp "t" the hashed string is "uapp-key" + package
            // + "tapp-secret".
            String signed = body.getString("uid") + "app-key" + app.getPackageName() + body.getString("timestamp") + "app-secret";
            assertEquals(Loopback.md5(signed.getBytes("UTF-8")), body.getString("sign"));
            assertFalse(body.has("app-secret"));

            // A refusal still finishes authorisation: isAuthed turns true, the tip is kept as the
            // auth key and retryIndex stays 0, so no retry is scheduled.
            until(auth::isAuthed);
            assertEquals("Licence expired", auth.getAuthKey());
            assertEquals(0, auth.connectTrigger.retryIndex);
            OutParameters cast = new OutParameters();
            cast.url = "http://127.0.0.1/v.mp4";
            // With the refusal in place, a cast brings up a toast carrying the server's tip.
            new Dispatcher(app).startCast(cast);
            assertEquals("Licence expired", ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void failedRequestsWalkTheRetryLadder() throws Exception {
        Loopback.session(app);
        try (Loopback cloud = new Loopback()) {
            // Every request is answered with 503, so each attempt fails.
            cloud.status = 503;
            CloudUrls.domain = cloud.url() + "/auth?";
            AuthSDK auth = Session.getInstance().getAuthSdk();
            auth.requestAuth();
            assertNotNull(cloud.take());
            // authTask returning to null marks the end of an attempt round; all captured tries are
            // dropped so the ladder below sees only new ones.
            until(() -> auth.authTask == null);
            cloud.requests.clear(); // a request is tried 3 times
            assertFalse(auth.connected);
            assertFalse(auth.isAuthed());
            // Gaps in minutes after each failed round; each step idles one minute short and
            // expects nothing, then one more minute and expects a request, so step 1 proves no
            // retry at minute 29 and one at minute 30.
            int[] minutes = {10, 30, 60, 90};
            for (int step = 0; step < 4; step++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(minutes[step] - 1));
                assertNull(cloud.requests.poll());
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
                assertNotNull("retry " + step, cloud.take());
                until(() -> auth.authTask == null);
                cloud.requests.clear();
            }
            // After the fourth retry, three further hours bring no request: the ladder stops after
            // four steps.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(3));
            assertNull(cloud.requests.poll());
        }
    }

    @Test
    public void replySetsServiceUrlsAndDecodesTheSwitchList() throws Exception {
        Session session = Loopback.session(app);
        // The switch list is XOR-coded with this key, matching the XorCipher call below.
        session.decodeKey = "k3y";
        String switches = XorCipher.xorWithKey("{\"datareport\":0,\"mirrorheart\":{\"enable\":1,\"interval\":30}}", "k3y");
        JSONObject data = new JSONObject().put("token", "t0k").put("tid", "77").put("serv_list", new JSONObject().put("ver", 3)
                        .put("url_list", new org.json.JSONArray().put(new JSONObject().put("name", "report").put("url", "rp.other.example"))))
                .put("switch", new JSONObject().put("ver", 5).put("sw_list", switches));
        AuthSDKBean reply = JsonWrapper.fromJson(new JSONObject().put("status", 200).put("data", data).toString(), AuthSDKBean.class);
        session.getAuthSdk().analyseVerifyData(reply);
        assertEquals("t0k", session.token);
        assertEquals("77", Preference.getInstance().getCachedTid());
        assertEquals("http://rp.other.example/login", CloudUrls.LOGIN_URL);
        SwitchAnalyzer config = session.getCloudConfig();
        // The switch version is kept as the string "5"; mirrorheart enable 1 turns the heartbeat
        // on with an interval of 30.
        assertEquals("5", config.switchVersion);
        assertTrue(config.isMirrorHeartEnabled());
        assertEquals(30, config.getMirrorHeartInterval());
        // cached: a new session applies them before any reply
        Session.release();
        // The key is set before getAuthSdk builds the new auth object, the point at which the
        // cached values are applied.
        Session.getInstance(app).decodeKey = "k3y";
        // URLs are reset to domain 0 first, so the assertions show the cached service list, tid
        // and switches restoring them rather than leftover static values.
        CloudUrls.applyDomain(0);
        Session.getInstance().getAuthSdk();
        assertEquals("http://rp.other.example/login", CloudUrls.LOGIN_URL);
        assertEquals("77", Session.getInstance().tid);
        assertTrue(Session.getInstance().getCloudConfig().isMirrorHeartEnabled());
    }

    @Test
    public void castEventsArePostedToTheReportHost() throws Exception {
        Session session = Loopback.session(RuntimeEnvironment.getApplication());
        com.hpplay.sdk.sink.feature.NetworkBean net = new com.hpplay.sdk.sink.feature.NetworkBean();
        net.ip = "127.0.0.1";
        // The loopback IP supplied here and picked up by ApUtil.refresh later fills the _IP_
        // placeholder of the monitor URL.
        session.serverConfig = () -> net;
        com.hpplay.sdk.sink.util.ApUtil.refresh();
        try (Loopback rp = new Loopback()) {
            // applyUrls derives the report endpoints, such as /push and /mirror, from reportUrl.
            CloudUrls.reportUrl = rp.url();
            CloudUrls.applyUrls();
            OutParameters cast = new OutParameters();
            cast.castType = 1;
            cast.mimeType = 102;
            cast.protocol = 3;
            cast.urlID = "u1";
            cast.url = "http://127.0.0.1/v.mp4";
            cast.sourceIp = "127.0.0.1";
            CastDataReport.reportCastReceiver(cast);
            String push = rp.take();
            // A receiver report is a GET to /push with tid first and the app key as sc.
            assertTrue(push, push.startsWith("GET /push?tid=") && push.contains("&sc=app-key&"));
            assertTrue(push, push.contains("st=1") && push.contains("sn=3") && push.contains("p=1") && push.contains("uri=u1"));
            CastDataReport.reportVideoSuccess(cast, 1920, 1080);
            push = rp.take();
            // The success report gives the resolution as width*height, here "1920*1080".
            assertTrue(push, push.contains("sn=100") && push.contains("sr=1920*1080") && push.contains("sta=1"));
            cast.castType = 2;
            // With castType 2 the failure goes to /mirror instead of /push and carries the code
            // asserted below.
            CastDataReport.reportPhotoFailed(cast);
            String mirror = rp.take();
            assertTrue(mirror, mirror.startsWith("GET /mirror?") && mirror.contains("100102200"));

            // a third-party monitor, set by an IM message, fires with its placeholders filled in
            new PublicCastMessageHandler(PublicCastClient.getInstance(RuntimeEnvironment.getApplication())).onMsg(33560063,
                    "{\"uri\":\"u1\",\"monitors\":[{\"sn\":1,\"url\":\"" + rp.url() + "/3rd?a=_APPID_&u=_UID_&p=_POS_&ip=_IP_\"}]}");
            // The monitor's placeholders are filled with app key, uid, position and IP; the first
            // request it receives carries p=12, the position passed to onStart.
            session.getCloudFlow().onPause("u1", 5);
            session.getCloudFlow().onStart("u1", 12);
            assertEquals("GET /3rd?a=app-key&u=" + session.getUid(RuntimeEnvironment.getApplication()) + "&p=12&ip=127.0.0.1\n", rp.take());
        } finally {
            // Runs even when an assertion fails, so the report URLs never outlive the closed
            // server.
            CloudUrls.applyDomain(0);
        }
    }

    /**
     * Sixteen ASCII characters give a 16-byte AES key; the same string is the XOR key for pass
     * messages.
     */
    static final String SECRET = "0123456789abcdef";

    @Test
    public void pushedUrlsControlsAndPassMessagesReachTheDispatcher() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Session session = Loopback.session(app);
        session.appSecret = SECRET;
        List<String> seen = new CopyOnWriteArrayList<>();
        // Records each cast and pause call; casts are also added to the session.
        Dispatcher dispatcher = new Dispatcher(app) {
            @Override
            public void startCast(OutParameters p) {
                seen.add("cast " + p.protocol + " " + p.mimeType + " " + p.url + " " + p.position + " " + p.sessionID);
                session.addOutParameter(p);
            }

            @Override
            public void handlePauseControl(OutParameters p) {
                seen.add("pause " + p.urlID);
            }
        };
        // Both the Bridge and ServerBusiness are given the recording dispatcher before the
        // business is started.
        new Bridge(app).setDispatcher(dispatcher);
        ServerBusiness business = new ServerBusiness(app);
        business.setDispatcher(dispatcher);
        business.start();
        try {
            // The url is URL-encoded in the push, yet the dispatcher sees it decoded; mt 1 comes
            // through as mimeType 102 and mt 2 as 101.
            JSONObject push = new JSONObject().put("sid", "s1").put("suid", "phone").put("uri", "u1").put("mt", 1)
                    .put("url", URLEncoder.encode("http://127.0.0.1/a.mp4", "utf-8")).put("pos", "5");
            // the IM root lookup names the IM server; the long link logs in there and carries the push
            try (Loopback imdns = new Loopback(); ServerSocket im = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
                // The IM root lookup answers with the ServerSocket's loopback port as the IM
                // server address.
                imdns.reply = "{\"status\":200,\"data\":{\"server\":\"127.0.0.1:" + im.getLocalPort() + "\"}}";
                CloudUrls.imdnsUrl = imdns.url();
                CloudUrls.applyUrls();
                new IMTask(app).requestImRoot();
                // State 2 is what the test waits for before accepting the long link's socket.
                until(() -> ConnectState.state == 2);
                Socket link = im.accept();
                // The login is the first newline-terminated JSON line, carrying the app key and
                // version 60028.
                JSONObject login = new JSONObject(new BufferedReader(new InputStreamReader(link.getInputStream())).readLine());
                assertEquals("app-key 60028", login.getString("appid") + " " + login.getInt("ver"));
                // Frames on the link are JSON lines whose msg field holds the push as a string.
                link.getOutputStream().write((new JSONObject().put("action", 0x20001ff).put("msg", push.toString()) + "\n").getBytes());
                until(() -> seen.size() == 1);
                // The link is closed; the remaining messages are fed straight into a handler.
                PublicCastClient.getInstance(app).disconnect();
            }
            PublicCastMessageHandler handler = new PublicCastMessageHandler(PublicCastClient.getInstance(app));
            // the same push, AES-coded with the app secret (IV first, then Base64)
            byte[] iv = "fedcba9876543210".getBytes();
            Cipher aes = Cipher.getInstance("AES/CBC/PKCS5Padding");
            aes.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(SECRET.getBytes(), "AES"), new IvParameterSpec(iv));
            byte[] coded = aes.doFinal(push.put("sid", "s2").put("mt", 2).toString().getBytes());
            // The body is the 16-byte IV followed by the ciphertext, so an 80-byte ciphertext
            // makes a 96-byte body before Base64.
            byte[] body = new byte[16 + coded.length];
            System.arraycopy(iv, 0, body, 0, 16);
            System.arraycopy(coded, 0, body, 16, coded.length);
            handler.onMsg(0x20001ff, new JSONObject().put("encrypt", 1).put("sbody", Base64.encodeToString(body, Base64.NO_WRAP)).toString());
            // This control message with st "2" reaches handlePauseControl with urlID u1.
            handler.onMsg(0x20004ff, new JSONObject().put("sid", "s1").put("uri", "u1").put("st", "2").toString());
            // The order shows the plain push, the AES-coded push, then the pause.
            assertEquals("[cast 100 102 http://127.0.0.1/a.mp4 5 s1, cast 100 101 http://127.0.0.1/a.mp4 5 s2, pause u1]", seen.toString());

            // a pass message: URL-coded, XOR-coded with the app secret
            String describe = new JSONObject().put("handler", 2).put("manifestType", 1).put("cuid", "phone").toString();
            // Each part is wrapped in "L[[[[[" and "]]]]]L": first the describe JSON, then the
            // payload.
            String message = "L[[[[[" + describe + "]]]]]LL[[[[[" + new JSONObject().put("uri", "u1") + "]]]]]L";
            // The message goes into a JSON array, is URL-encoded, then XOR-coded with the app
            // secret.
            String pc = XorCipher.xorWithKey(URLEncoder.encode(new JSONArray().put(message).toString(), "utf-8"), SECRET);
            handler.onMsg(0x20017ff, new JSONObject().put("pc", pc).toString());
            // The player info found for u1 shows the pass message was decoded and handled.
            assertNotNull(session.getParser(app).getPlayerInfo("u1"));
        } finally {
            // Stops the business and restores the URLs even if an assertion failed.
            business.stop();
            CloudUrls.applyDomain(0);
        }
    }
}
