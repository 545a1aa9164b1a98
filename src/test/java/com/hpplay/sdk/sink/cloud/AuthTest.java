package com.hpplay.sdk.sink.cloud;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.hpplay.sdk.sink.bean.cloud.AuthSDKBean;
import com.hpplay.sdk.sink.business.Dispatcher;
import com.hpplay.sdk.sink.json.JsonWrapper;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.store.Preference;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.util.XorCipher;

import org.json.JSONObject;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Cloud authorisation: the signed request, refusal, the retry ladder and what a reply sets. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AuthTest {
    final Application app = RuntimeEnvironment.getApplication();

    /** Runs the main looper until the condition holds (at most 10 s). */
    public static void until(BooleanSupplier done) throws Exception {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

    @Before
    public void setUp() {
        Loopback.session(app);
    }

    @After
    public void tearDown() {
        Session.getInstance().getAuthSdk().reset();
        CloudUrls.applyDomain(0);
    }

    @Test
    public void refusalBlocksCastsWithTheServersTip() throws Exception {
        try (Loopback cloud = new Loopback()) {
            cloud.reply = "{\"status\":401,\"data\":{\"tip\":\"Licence expired\"}}";
            CloudUrls.domain = cloud.url() + "/auth?";
            AuthSDK auth = Session.getInstance().getAuthSdk();
            auth.requestAuth();
            String request = cloud.take();
            assertTrue(request, request.startsWith("POST /auth?") && request.contains("appid=app-key"));
            JSONObject body = new JSONObject(request.substring(request.indexOf('\n') + 1));
            String signed = body.getString("uid") + "app-key" + app.getPackageName() + body.getString("timestamp") + "app-secret";
            assertEquals(Loopback.md5(signed.getBytes("UTF-8")), body.getString("sign"));
            assertFalse(body.has("app-secret"));

            until(auth::isAuthed);
            assertEquals("Licence expired", auth.getAuthKey());
            assertEquals(0, auth.connectTrigger.retryIndex);
            OutParameters cast = new OutParameters();
            cast.url = "http://127.0.0.1/v.mp4";
            new Dispatcher(app).startCast(cast);
            assertEquals("Licence expired", ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void failedRequestsWalkTheRetryLadder() throws Exception {
        try (Loopback cloud = new Loopback()) {
            cloud.status = 503;
            CloudUrls.domain = cloud.url() + "/auth?";
            AuthSDK auth = Session.getInstance().getAuthSdk();
            auth.requestAuth();
            assertNotNull(cloud.take());
            until(() -> auth.authTask == null);
            cloud.requests.clear(); // a request is tried 3 times
            assertFalse(auth.connected);
            assertFalse(auth.isAuthed());
            int[] minutes = {10, 30, 60, 90};
            for (int step = 0; step < 4; step++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(minutes[step] - 1));
                assertNull(cloud.requests.poll());
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
                assertNotNull("retry " + step, cloud.take());
                until(() -> auth.authTask == null);
                cloud.requests.clear();
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(3));
            assertNull(cloud.requests.poll());
        }
    }

    @Test
    public void replySetsServiceUrlsAndDecodesTheSwitchList() throws Exception {
        Session session = Session.getInstance();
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
        assertEquals("5", config.switchVersion);
        assertTrue(config.isMirrorHeartEnabled());
        assertEquals(30, config.getMirrorHeartInterval());
        // cached: a new session applies them before any reply
        Session.release();
        Session.getInstance(app).decodeKey = "k3y";
        CloudUrls.applyDomain(0);
        Session.getInstance().getAuthSdk();
        assertEquals("http://rp.other.example/login", CloudUrls.LOGIN_URL);
        assertEquals("77", Session.getInstance().tid);
        assertTrue(Session.getInstance().getCloudConfig().isMirrorHeartEnabled());
    }
}
