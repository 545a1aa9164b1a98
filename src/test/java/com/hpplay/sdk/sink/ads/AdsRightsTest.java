/*
 * Runs Robolectric tests of the ad processor and the rights managers against a Loopback HTTP
 * engine, whose reply field sets the JSON the tests want answered and whose files map serves bytes
 * by path. setUp points the ad request URL at the engine's /clist, serves a small PNG as every ad
 * picture, and builds a resumed activity holding the RelativeLayout the ads draw into. Helpers
 * build two-ad replies and casts, record each ADCallback event in the shared events list, and pump
 * the main looper until a condition holds. Each test sets engine.reply before the call that sends
 * the matching request, and reads the recorded requests back in order through take(). tearDown
 * closes the engine and resets the session's ad bridge, so the next test gets a fresh processor.
 */
package com.hpplay.sdk.sink.ads;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hpplay.sdk.sink.pincode.Sdk;
import com.hpplay.sdk.sink.ad.IADControl;
import com.hpplay.sdk.sink.ad.IADStatusCallback;
import com.hpplay.sdk.sink.bean.ADBean;
import com.hpplay.sdk.sink.bean.cloud.VipAuthResultBean;
import com.hpplay.sdk.sink.business.BusinessEntity;
import com.hpplay.sdk.sink.business.BusinessActivity;
import com.hpplay.sdk.sink.business.BusinessActivityEntity;
import com.hpplay.sdk.sink.business.Dispatcher;
import com.hpplay.sdk.sink.business.LelinkManager;
import com.hpplay.sdk.sink.business.TipActivity;
import com.hpplay.sdk.sink.business.TipActivityEntity;
import com.hpplay.sdk.sink.business.UiSession;
import com.hpplay.sdk.sink.business.ads.bridge.ADCallback;
import com.hpplay.sdk.sink.business.ads.bridge.ADProcessor;
import com.hpplay.sdk.sink.business.ads.bridge.ProcessDataReport;
import com.hpplay.sdk.sink.business.ads.bridge.front.CombinePatchDispatcher;
import com.hpplay.sdk.sink.business.ads.cloud.ADRequest;
import com.hpplay.sdk.sink.business.enterprise.EnterpriseAuthManager;
import com.hpplay.sdk.sink.business.enterprise.RightsManager;
import com.hpplay.sdk.sink.business.enterprise.UsbRightsManager;
import com.hpplay.sdk.sink.business.view.VipAuthWebView;
import com.hpplay.sdk.sink.cloud.CloudUrls;
import com.hpplay.sdk.sink.cloud.Loopback;
import com.hpplay.sdk.sink.feature.VipAuthSetting;
import com.hpplay.sdk.sink.json.JsonWrapper;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.service.LelinkCastImpl;
import com.hpplay.sdk.sink.store.Preference;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.util.ContextPath;
import com.hpplay.sdk.sink.util.Resource;
import com.hpplay.sdk.sink.util.SinkUtils;
import com.hpplay.sdk.sink.util.XorCipher;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

/** Ads (each kind asked of a loopback ad engine) and rights (VIP, enterprise, device limit, USB trial). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AdsRightsTest {
    final Application app = RuntimeEnvironment.getApplication();
    Loopback engine;
    Activity activity;
    RelativeLayout box;
    /**
     * Ad callbacks may come from threads other than the test's, so a CopyOnWriteArrayList lets the
     * polling lambdas read it while entries are added.
     */
    final List<String> events = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        Loopback.session(app);
        engine = new Loopback();
        // Every ad request goes to the engine under /clist, which the pre-roll test checks in the
        // request line.
        CloudUrls.AD_REQUEST_URL = engine.url() + "/clist";
        // A 4x4 RGB image is encoded as PNG bytes and served at /ad.png, the surl that reply()
        // puts in each ad, so picture ads load real image data.
        BufferedImage img = new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(img, "png", png);
        engine.files.put("/ad.png", png.toByteArray());
        // With the Choreographer paused, frame callbacks run only when the main looper's clock is
        // moved on, which until() and seconds() do.
        ShadowChoreographer.setPaused(true);
        SinkUtils.getScreenWidth(app); // as the SDK's start does
        ContextPath.init(app);
        // setup() takes the activity through create, start and resume, so views added to it report
        // isShown() and appear in texts().
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        box = new RelativeLayout(activity);
        activity.setContentView(box);
    }

    @After
    public void tearDown() {
        engine.close();
        // The session's ad bridge would otherwise keep this test's callback and loaded ads for the
        // next test.
        Session.getInstance().resetAdBridge();
        CloudUrls.applyDomain(0);
    }

    /** An ad engine reply with two ads of the given kind (t 1 picture), each shown lse seconds. */
    String reply(int t, int lse) {
        // Passes no extra fields, so each ad holds only the fixed keys.
        return reply(t, lse, "");
    }

    /**
     * The extra text is spliced in right after lse, so it must begin with a comma; for example
     * reply(1, 3) gives ads with "t":1,"ef":1,"lse":3, cid 7, the PNG as surl and a /pv?c=7
     * impression URL in tpurl.
     */
    String reply(int t, int lse, String more) {
        String ad = "{\"ads\":\"ad-1\",\"cid\":7,\"t\":" + t + ",\"ef\":1,\"lse\":" + lse + more
                + ",\"surl\":\"" + engine.url() + "/ad.png\",\"tpurl\":[\"" + engine.url() + "/pv?c=7\"]}";
        // Both entries of data are the same ad, so a reply always offers two.
        return "{\"status\":200,\"data\":[" + ad + "," + ad + "]}";
    }

    OutParameters cast(int castType, int mime) {
        OutParameters out = new OutParameters();
        out.castType = castType;
        out.mimeType = mime;
        // handleInside true keeps the cast on the SDK's own player path; the app-held ad case sets
        // it to false.
        out.handleInside = true;
        // A public host name, which canRequestAD accepts, unlike the private address that local()
        // uses.
        out.url = "http://media.example/v.mp4";
        out.urlID = "u1";
        out.sessionID = "s1";
        return out;
    }

    ADProcessor processor() {
        // The processor comes from the session, so tearDown's resetAdBridge is what gives each
        // test a new one.
        ADProcessor p = Session.getInstance().getAdBridge();
        p.setCallback(new ADCallback() {
            @Override
            public void onADLoad(ProcessDataReport b, int id) { events.add("load " + id); }
            @Override
            public void onADStart(ProcessDataReport b, int id) { events.add("start " + id); }
            @Override
            public void onADEnd(ProcessDataReport b, int id) { events.add("end " + id); }
        });
        return p;
    }

    /**
     * The condition is checked before each step, so a condition with side effects, like
     * showPauseAD(), is called again on every round until it holds.
     */
    static void until(BooleanSupplier done) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            // Fails the test once ten seconds of wall-clock time have passed without the condition
            // holding.
            assertTrue(System.currentTimeMillis() < end);
            // Moves the looper clock on by 20 ms and then sleeps 10 ms of real time, so HTTP
            // threads of the engine can answer between steps.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
    }

    /** The next request to the stand-in that holds the given text; others before it are dropped. */
    String request(String part) throws Exception {
        // Stops and returns null once take() gives null, that is once no recorded request is left.
        for (String r; (r = engine.take()) != null; ) {
            if (r.contains(part)) return r;
        }
        return null;
    }

    /** The clock moves on second by second, so each countdown tick runs. */
    static void seconds(int n) {
        // A one-second countdown that reposts itself gets one run per step here.
        for (int i = 0; i < n; i++) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * Walks the tree depth first and joins the text of each shown TextView followed by '|', so a
     * countdown at 3 gives "3|"; views under a hidden parent are left out by isShown().
     */
    static String texts(View v) {
        StringBuilder sb = new StringBuilder();
        if (v instanceof TextView && v.isShown()) sb.append(((TextView) v).getText()).append('|');
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) sb.append(texts(((ViewGroup) v).getChildAt(i)));
        return sb.toString();
    }

    @Test
    public void pauseAdShowsCountsDownAndReportsItsImpression() throws Exception {
        engine.reply = reply(1, 3);
        ADProcessor p = processor();
        // The load call only sends the request; the ad shows once showPauseAD() is called after
        // the reply has arrived.
        assertTrue(p.loadPauseAD(activity, box, cast(1, 102)));
        String req = engine.take();
        assertNotNull(req);
        // adpos=2 marks the pause slot, and uri carries the cast's urlID.
        assertTrue(req, req.contains("adpos=2") && req.contains("uri=u1"));
        until(() -> { p.showPauseAD(); return !events.isEmpty(); }); // shows once the reply has come
        until(() -> events.contains("start 1000"));
        assertTrue(p.isPauseADShowing());
        // The impression URL from tpurl must be fetched once the ad starts.
        assertTrue(engine.take("GET /pv") != null);
        // The countdown starts at the reply's lse of 3 seconds, then reads 2 after one second and
        // ends after two more.
        assertTrue(texts(box), texts(box).contains("3"));
        seconds(1);
        assertTrue(texts(box), texts(box).contains("2"));
        seconds(2);
        assertTrue(events.toString(), events.contains("end 1000"));
        assertFalse(p.isPauseADShowing());
    }

    @Test
    public void preRollPictureHoldsTheVideoUntilItsCountdownEnds() throws Exception {
        engine.reply = reply(1, 2);
        ADProcessor p = processor();
        assertTrue(p.loadVideoPatchAD(activity, box, cast(1, 102)));
        String req = engine.take();
        // The pre-roll slot sends adpos=1, the picture and video kinds as stype=1,2, and the media
        // URL percent-encoded.
        assertTrue(req, req.contains("/clist") && req.contains("adpos=1") && req.contains("stype=1,2") && req.contains("url=http%3A%2F%2Fmedia.example%2Fv.mp4"));
        until(() -> events.contains("start 1000"));
        // Only load and start so far: with lse 2 the ad still holds the video back.
        assertEquals("[load 1000, start 1000]", events.toString());
        assertNotNull(engine.take("GET /pv?c=7"));
        seconds(1);
        assertEquals("[load 1000, start 1000]", events.toString());
        seconds(1);
        assertEquals("[load 1000, start 1000, end 1000]", events.toString()); // the video may start now
        // no ad in the reply: the patch ends at once, as if it had played
        events.clear();
        // An empty data array gives the patch no ad to show.
        engine.reply = "{\"status\":200,\"data\":[]}";
        assertTrue(processor().loadVideoPatchAD(activity, box, cast(1, 102)));
        until(() -> events.contains("end 1000"));
        // a local video asks for none, and ads switched off by the app ask for none
        assertFalse(Session.getInstance().getVideoPatchRequest().canRequestAD(local()));
        assertEquals(0, setOption(393219, 0));
        Session.getInstance().decodeKey = "k3y"; // the cloud's switch list turns ads off too
        // The switch list is XOR-encrypted with the session's decodeKey; analyzeSwitch returns
        // true once it has read the list, whose plain form turns the ad switch to 0.
        assertTrue(Session.getInstance().getCloudConfig().analyzeSwitch("{\"ver\":2,\"sw_list\":\""
                + XorCipher.xorWithKey("{\"ad\":0}", "k3y") + "\"}"));
        // With ads switched off by both the app option and the cloud list, the pause slot refuses
        // to load and the patch request refuses the same public cast.
        assertFalse(processor().loadPauseAD(activity, box, cast(1, 102)));
        assertFalse(Session.getInstance().getVideoPatchRequest().canRequestAD(cast(1, 102)));
    }

    @Test
    public void interactivePreRollBringsTheElectronicPopupForItsShowTime() throws Exception {
        // Interaction requests also go to the engine, so the popup's reply can be set separately.
        CloudUrls.INTERACTION_AD_URL = engine.url() + "/interaction";
        // ise marks the ad as interactive, and lse 20 keeps the pre-roll running while the popup
        // comes and goes.
        engine.reply = reply(1, 20, ",\"ise\":1");
        ADProcessor p = processor();
        assertTrue(p.loadVideoPatchAD(activity, box, cast(1, 102)));
        assertNotNull(request("adpos=1"));
        // The reply is swapped only after the pre-roll request has been taken, so only the
        // interaction request gets the popup fields showTime 2 and delayTime 1.
        engine.reply = reply(1, 0, ",\"showTime\":2,\"delayTime\":1,\"style\":2,\"title\":\"Press OK for more\",\"triggerKey\":5");
        until(() -> engine.requests.stream().anyMatch(r -> r.contains("/interaction")));
        assertTrue(request("/interaction").contains("itvCid=7")); // the ad that asked for it
        until(() -> texts(box).contains("Press OK for more")); // after its delay
        // After the two seconds of showTime the popup text is gone from the box.
        seconds(2);
        assertFalse(texts(box), texts(box).contains("Press OK for more"));
    }

    @Test
    public void aVipUserWithoutAdsIsToldTheAdWasSkipped() throws Exception {
        BusinessEntity player = new BusinessEntity(activity);
        FrameLayout root = new FrameLayout(activity);
        activity.setContentView(root);
        // rootLayout is set by reflection because the entity is not created through an activity
        // here; the skip tip is added to this layout.
        java.lang.reflect.Field f = player.getClass().getDeclaredField("rootLayout");
        f.setAccessible(true);
        f.set(player, root); // as the player's onCreate leaves it
        // The tip is shown through the entity registered in UiSession, so the test registers its
        // own and clears it in finally.
        UiSession.getInstance().setBusinessEntity(player);
        VipAuthResultBean.VipAuthDataEntity.AuthInfo noAds = new VipAuthResultBean.VipAuthDataEntity.AuthInfo();
        noAds.key = "LEBO_MAD";
        // An AuthInfo keyed LEBO_MAD is granted as the SDK-level VIP right under the name "vip".
        RightsManager.getInstance().setSdkVipAuthInfo("vip", Collections.singletonList(noAds));
        try {
            engine.reply = "{\"status\":200,\"data\":[{\"ads\":\"x\",\"t\":1,\"ef\":0}]}"; // nothing to show this user
            assertTrue(processor().loadVideoPatchAD(activity, box, cast(1, 102)));
            until(() -> events.contains("end 1000"));
            // The tip is checked to be non-empty, since an empty string would make the contains
            // check pass on any screen.
            String tip = Resource.getString("vip_skip_ad");
            assertTrue(texts(root), !tip.isEmpty() && texts(root).contains(tip));
            player.showJumpADTip(); // skipped again while the tip shows: it stays, for its 2 s anew
            for (int i = 0; i < 10; i++) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // 1 s, frame by frame
            assertTrue(texts(root), texts(root).contains(tip));
        } finally {
            // RightsManager and UiSession are singletons, so the granted right and the entity are
            // taken back even when an assertion fails.
            RightsManager.getInstance().removeTemVipInfo("vip");
            UiSession.getInstance().setBusinessEntity(null);
        }
    }

    @Test
    public void videoPreRollsOfOneKindAreJoinedIntoOnePlaylist() throws Exception {
        String[] md5 = new String[2];
        StringBuilder ads = new StringBuilder();
        for (int i = 0; i < 2; i++) {
            // Each playlist has one segment, of 4 s for the first ad and 5 s for the second,
            // pointing at /s0.ts or /s1.ts on the engine.
            byte[] list = ("#EXTM3U\n#EXT-X-TARGETDURATION:" + (4 + i) + "\n#EXTINF:" + (4 + i) + ".0,\n" + engine.url() + "/s" + i + ".ts\n#EXT-X-ENDLIST\n").getBytes("UTF-8");
            engine.files.put("/ad" + i + ".m3u8", list);
            // The md5 of the playlist bytes goes into the ad; a video ad without md5 is dropped as
            // invalid, as the last test shows.
            md5[i] = Loopback.md5(list);
            ads.append(i == 0 ? "" : ",").append("{\"ads\":\"v").append(i).append("\",\"t\":2,\"ef\":1,\"lse\":").append(4 + i)
                    .append(",\"md5\":\"").append(md5[i]).append("\",\"surl\":\"").append(engine.url()).append("/ad").append(i).append(".m3u8\"}");
        }
        List<ADBean.DataBean> joined = new CopyOnWriteArrayList<>();
        ADBean bean = JsonWrapper.fromJson("{\"status\":200,\"data\":[" + ads + "]}", ADBean.class);
        // Each joined ad reaches the test through the callback, which adds it to a thread-safe
        // list.
        new CombinePatchDispatcher(activity, cast(1, 102), 1).start(bean.data, joined::add);
        until(() -> !joined.isEmpty());
        assertEquals("v0", joined.get(0).ads);
        // The joined ad keeps the first ad's id and sums the play times, 4 + 5 = 9.
        assertEquals(9, joined.get(0).lse); // both ads' play time
        String file = joined.get(0).surl; // the joined list, served by the local HTTP server
        // The search for "/" from index 8 skips the scheme's "//" and finds the slash that ends
        // the host and port; the rest, URL-decoded, is the path of the playlist file, which is
        // read from disk.
        String text = new String(java.nio.file.Files.readAllBytes(new java.io.File(java.net.URLDecoder.decode(file.substring(file.indexOf("/", 8) + 1), "UTF-8")).toPath()), "UTF-8");
        // The joined list must hold s0 first, a discontinuity tag between the two ads, and s1
        // after s0.
        assertTrue(file + "\n" + text, text.contains("/s0.ts") && text.contains("#EXT-X-DISCONTINUITY") && text.indexOf("/s1.ts") > text.indexOf("/s0.ts"));
    }

    OutParameters local() {
        OutParameters out = cast(1, 102);
        // A private LAN address, for the case where no patch ad may be asked for.
        out.url = "http://192.168.1.20/v.mp4";
        return out;
    }

    int setOption(int id, Object... values) throws Exception {
        // Each call makes a fresh SDK licensed for just this id, and the result is cast to
        // Integer.
        return (Integer) sdk(id).setOption(id, values);
    }

    /** The SDK with the test's own licence for one option or action. */
    LelinkCastImpl sdk(int id) throws Exception {
        LelinkCastImpl impl = new LelinkCastImpl();
        // The secret given here is the one the VIP test signs its answer with.
        impl.init(app, "app-key", "app-secret");
        // Grants the licence after init, so that option or action is accepted on this instance.
        Sdk.grant(id);
        return impl;
    }

    @Test
    public void usbMirrorWithoutRightsOrTrialAsksForTheAccount() throws Exception {
        CloudUrls.vipAuthUrl = engine.url() + "/vip";
        // The resource list offers a USB mirroring entry with a purchase text and URL, and a login
        // entry.
        engine.reply = "{\"status\":200,\"data\":[{\"sourceId\":\"VIPZYW_TV_USBMIRROR\",\"context\":\"Buy USB mirroring\",\"url\":\""
                + engine.url() + "/buy\"},{\"sourceId\":\"TV_LOGIN\",\"url\":\"" + engine.url() + "/login\"}]}";
        OutParameters usb = cast(2, 102);
        usb.protocol = 102;
        UsbRightsManager kit = Session.getInstance().getBusinessKit();
        new Dispatcher(app).startCast(usb);
        // A USB cast with no right first asks the VIP server for its resource info.
        assertTrue(engine.take().startsWith("GET /vip/resinfo?"));
        until(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent tip = shadowOf(app).getNextStartedActivity();
        // The started activity's type extra of 5 is what the rights refusal opens.
        assertEquals(5, tip.getIntExtra("type", -1));
        assertEquals(0, kit.getCastMode(usb)); // refused: no right, no trial
        // The tip text comes from the context of the USB mirroring entry in the reply.
        assertEquals("Buy USB mirroring", kit.getUsbAuthTip());
        // the VIP server's answer (here the test's own) grants a trial: the cast plays on trial once the dialog is taken
        VipAuthResultBean.VipAuthDataEntity.AuthInfo right = new VipAuthResultBean.VipAuthDataEntity.AuthInfo();
        right.key = "LEBO_USBJX";
        RightsManager.getInstance().setReceiveVipInfo("u", Collections.singletonList(right));
        // A limit time of 2 together with the LEBO_USBJX receive right changes the cast mode from
        // 0 to 2.
        kit.setUsbLimitTime(2);
        new Dispatcher(app).startCast(usb);
        until(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals(5, shadowOf(app).getNextStartedActivity().getIntExtra("type", -1));
        assertEquals(2, kit.getCastMode(usb));
        // Taken back here so the singletons keep no rights for later tests.
        RightsManager.getInstance().setReceiveVipInfo("u", null);
        kit.setUsbLimitTime(0);
    }

    @Test
    public void deviceOverTheLimitOpensTheDeviceLimitPage() throws Exception {
        // A limit of 1 lets one source device be registered.
        Preference.getInstance().setSlimit(1); // as the cloud's SDK config sets it
        EnterpriseAuthManager manager = Session.getInstance().getBusinessHelper();
        manager.saveDeviceCompanyAccount("20481");
        assertNotEquals("20481", Preference.getInstance().getCompanyAccount()); // stored encrypted
        assertEquals("20481", manager.getCompanyAccount());
        // Waits until no activity is waiting to start, so the next started one belongs to the
        // device limit.
        until(() -> shadowOf(app).peekNextStartedActivity() == null);
        manager.saveSourceDevice("phone-a", "{\"uids\":\"phone-a\",\"updateTime\":" + System.currentTimeMillis() + "}");
        // Devices are saved off the main thread, so the list is polled until the first one
        // appears.
        until(() -> manager.getSourceDevicesList().size() == 1);
        manager.saveSourceDevice("phone-b", "{\"uids\":\"phone-b\"}");
        until(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent tip = shadowOf(app).getNextStartedActivity();
        // The second device goes over the limit: the page of type 6 opens and the list keeps only
        // the first device.
        assertEquals(6, tip.getIntExtra("type", -1));
        assertEquals(1, manager.getSourceDevicesList().size());
        LelinkManager.getInstance().iActivity = new BusinessActivityEntity(); // as ModuleLoader sets it
        new Dispatcher(app).startCastAfterPreempt(cast(2, 102)); // a mirror whose player opens after the refusal
        until(() -> shadowOf(app).peekNextStartedActivity() != null);
        // The started player screen is built from its intent, so the refusal check runs inside its
        // creation.
        Robolectric.buildActivity(BusinessActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        assertNull(UiSession.getInstance().getPlayController()); // is refused
        // the page asks the config server for its texts; this one has none, so the local tip shows
        CloudUrls.RES_POSITION_URL = engine.url() + "/respos";
        // A status of 200 with no data leaves the page without cloud texts.
        engine.reply = "{\"status\":200}";
        LelinkManager.getInstance().iTipActivity = new TipActivityEntity(); // as ModuleLoader sets it
        // The page is built from the type 6 intent taken earlier.
        Activity page = Robolectric.buildActivity(TipActivity.class, tip).setup().get();
        until(() -> texts(page.getWindow().getDecorView()).contains("1"));
        assertTrue(engine.take().contains("/respos"));
        manager.deleteCompanyAccount();
        until(() -> TextUtils.isEmpty(manager.getCompanyAccount())); // the disk copy goes on a worker thread
        // With the company account gone, the action is accepted and opens the device limit page
        // again.
        assertEquals(0, sdk(24597).performAction(24597));
        assertEquals(6, shadowOf(app).getNextStartedActivity().getIntExtra("type", -1));
    }

    @Test
    public void vipLoginRightsNeedASignedAnswerAndThePageDrivesTheLogin() throws Exception {
        CloudUrls.vipAuthUrl = engine.url() + "/vip";
        // The sign "00ff" does not match the answer, so its rights are not taken.
        engine.reply = "{\"status\":200,\"data\":{\"code\":0,\"stime\":\"1\",\"sign\":\"00ff\",\"authinfo\":[{\"key\":\"LEBO_USBJX\",\"limitTime\":9},{\"key\":\"LEBO_MAD\"}]}}";
        UsbRightsManager kit = Session.getInstance().getBusinessKit();
        // A non-zero trial count makes the reset visible when it falls to 0.
        kit.setTrialCount(7);
        VipAuthSetting login = new VipAuthSetting();
        login.ssid = "ss-1";
        login.uuid = "uu-1";
        // Setting the login option posts the session and uuid to /vip/auth.
        assertEquals(0, setOption(393297, login));
        String req = engine.take();
        assertTrue(req, req.startsWith("POST /vip/auth") && req.contains("session=ss-1") && req.contains("uuid=uu-1"));
        until(() -> kit.getTrialCount() == 0); // a bad sign: the rights are reset
        RightsManager rights = RightsManager.getInstance();
        assertFalse(rights.hasVipFeature("LEBO_MAD") || rights.isReceiveContainFeature("LEBO_USBJX"));
        // The login itself stays in place even though its rights were reset.
        assertTrue(Session.getInstance().getVipAuthSdk().isLogin());
        String unsigned = "{\"status\":200,\"data\":{\"code\":0,\"stime\":\"1\",\"authinfo\":[{\"key\":\"LEBO_MAD\"}]}}";
        // The sign is the md5 of stime "1", the body without its sign, and the app secret, in that
        // order; it is then inserted before stime, so the server's body differs from the signed
        // one only by that field.
        engine.reply = unsigned.replace("\"stime\"", "\"sign\":\"" + Loopback.md5(("1" + unsigned + "app-secret").getBytes("UTF-8")) + "\",\"stime\"");
        // the H5 login page: auth hands its session to the SDK, logout ends it
        VipAuthWebView page = new VipAuthWebView(activity, engine.url() + "/login", true, 2);
        // The page exposes its bridge to JavaScript as JavaScriptHandler, and the test calls its
        // onAction the way page script would.
        Object bridge = shadowOf(page).getJavascriptInterface("JavaScriptHandler");
        java.lang.reflect.Method onAction = bridge.getClass().getMethod("onAction", String.class);
        onAction.setAccessible(true);
        // A type 1 action with a new session and uuid makes the SDK post that session to
        // /vip/auth.
        onAction.invoke(bridge, "{\"type\":1,\"session\":\"ss-2\",\"uuid\":\"uu-2\",\"isvip\":1}");
        assertNotNull(request("session=ss-2"));
        until(() -> rights.hasVipFeature("LEBO_MAD")); // signed over all but its sign with the app's secret: granted
        assertEquals("uu-2", Session.getInstance().getVipAuthSdk().getUuid());
        // A 404 answer to the next auth post makes the SDK drop the login.
        engine.reply = "{\"status\":404}";
        onAction.invoke(bridge, "{\"type\":2,\"session\":\"ss-2\",\"uuid\":\"uu-2\"}");
        assertNotNull(engine.take("POST /vip/auth"));
        until(() -> !Session.getInstance().getVipAuthSdk().isLogin()); // the server no longer knows the user
        onAction.invoke(bridge, "{\"type\":1,\"session\":\"ss-3\",\"uuid\":\"uu-3\"}");
        // A type 3 action straight after a type 1 login leaves the SDK not logged in.
        onAction.invoke(bridge, "{\"type\":3}");
        assertFalse(Session.getInstance().getVipAuthSdk().isLogin());
    }

    @Test
    public void mirrorSceneAndAppHeldAdsShowWhereTheyBelong() throws Exception {
        ADProcessor p = processor();
        engine.reply = reply(1, 5);
        // The mirror slot refuses a cast of type 1 and accepts one of type 2.
        assertFalse(p.loadMirrorAD(activity, box, cast(1, 102))); // mirror casts only
        assertTrue(p.loadMirrorAD(activity, box, cast(2, 102)));
        // adpos=6 marks the mirror slot.
        assertTrue(request("adpos=6") != null);
        // A picture 1080 wide and 1920 high leaves room on the right, so the right ad shows.
        until(() -> { p.showMirrorAD(1080, 1920); return p.getMirrorAD().isRightVisible(); }); // beside a portrait picture
        p.showMirrorAD(1920, 1080);
        assertFalse(p.getMirrorAD().isRightVisible()); // a landscape picture leaves no room
        // back ad: the first back press shows it, the next one closes it
        assertTrue(p.loadBackAD(activity, box, cast(2, 102)));
        // adpos=3 marks the back slot.
        assertNotNull(request("adpos=3"));
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);
        events.clear();
        // The first back press is handled once the ad has arrived; until then handleKeyEvent
        // returns false and is retried.
        until(() -> p.handleKeyEvent(back));
        until(() -> events.contains("start 1000"));
        assertTrue(p.isBackADShowing());
        assertTrue(p.handleKeyEvent(back));
        assertFalse(p.isBackADShowing());
        assertTrue(events.toString(), events.contains("end 1000"));
        // scene ad: the scene list marks 5 s; the ad is asked for when playback reaches it
        CloudUrls.adSceneUrl = engine.url() + "/scene";
        // The scene list marks one scene from 5000 ms to 9000 ms.
        engine.reply = "{\"status\":200,\"data\":{\"vid\":\"v9\",\"scenes\":[{\"sid\":\"s5\",\"bt\":5000,\"et\":9000}]}}";
        assertTrue(p.loadSceneAD(activity, box, cast(1, 102)));
        assertNotNull(request("/scene"));
        engine.reply = reply(1, 2, ",\"subType\":1");
        events.clear();
        // A position of 5200 ms falls inside that scene, so the processor asks for the scene ad
        // with adpos=7.
        until(() -> { p.onChangePosition(5200); return engine.requests.stream().anyMatch(r -> r.contains("adpos=7")); });
        assertTrue(request("adpos=7").contains("sid=s5"));
        until(() -> events.contains("start 1000"));
        // the app's own player: it takes the ads over (393253) and hears their start and stop
        List<String> app = new CopyOnWriteArrayList<>();
        // The IADControl hands ad playback to the app's own player, here the test's box.
        IADControl ads = (IADControl) sdk(393253).getOption(393253);
        OutParameters out = cast(1, 102);
        out.handleInside = false;
        // The cast is registered in the session so config() can find it by its key.
        Session.getInstance().addOutParameter(out);
        ads.config(out.getKey(), activity, box);
        ads.setADStatusCallback(new IADStatusCallback() {
            public void onStart(com.hpplay.sdk.sink.ad.ADBean b) { app.add("start " + b.adType + " " + b.adPos); }
            public void onStop(com.hpplay.sdk.sink.ad.ADBean b) { app.add("stop " + b.adType + " " + b.adPos); }
        });
        engine.reply = reply(1, 1);
        Session.getInstance().getVideoPatchRequest().requestVideoPatchAD(out, "1"); // as the cast asks before the app plays
        until(() -> Session.getInstance().getVideoPatchRequest().getAdList() != null);
        ads.loadAD();
        // With lse 1 the ad starts and stops on its own; the callback reports adType 1000 and
        // adPos 1.
        until(() -> app.contains("stop 1000 1"));
        assertEquals("[start 1000 1, stop 1000 1]", app.toString());
    }

    @Test
    public void preRollSkipKeyOpensTheVipPageAndBackClosesIt() throws Exception {
        // The skip and VIP key types, a skip time of 3 s, and the VIP page URL come from the ad's
        // reply fields.
        engine.reply = reply(1, 30, ",\"skipKeyType\":5,\"vipKeyType\":6,\"skipTime\":3,\"vipSkipUrl\":\"" + engine.url() + "/vip-buy\"");
        ADProcessor p = processor();
        assertTrue(p.loadVideoPatchAD(activity, box, cast(1, 102)));
        until(() -> events.contains("start 1000"));
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);
        assertFalse(p.handleKeyEvent(back)); // not skippable in the first 3 s
        KeyEvent ok = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER);
        // The OK key opens the VIP page at vipSkipUrl while the ad keeps running.
        assertTrue(p.handleKeyEvent(ok));
        VipAuthWebView page = p.getVideoPatchAd().getVipWebView();
        assertNotNull(page);
        assertEquals(engine.url() + "/vip-buy", shadowOf(page).getLastLoadedUrl());
        // Back is handled by the open page first: the page closes and the ad goes on.
        assertTrue(p.handleKeyEvent(back)); // back closes the page, not the ad
        assertNull(p.getVideoPatchAd().getVipWebView());
        assertFalse(events.contains("end 1000"));
        seconds(3);
        assertTrue(p.handleKeyEvent(back)); // skippable now: back ends the ad
        assertTrue(events.toString(), events.contains("end 1000"));
    }

    @Test
    public void onlyEffectiveAdsOfTheSlotsKindsAreChosen() {
        // Five ads: one switched off by ef 0, one of type 3, one video without md5, one video with
        // md5, and one picture.
        ADBean bean = JsonWrapper.fromJson("{\"status\":200,\"data\":["
                + "{\"ads\":\"off\",\"t\":1,\"ef\":0},{\"ads\":\"qr\",\"t\":3,\"ef\":1},{\"ads\":\"nomd5\",\"t\":2,\"ef\":1},"
                + "{\"ads\":\"video\",\"t\":2,\"ef\":1,\"md5\":\"ab\"},{\"ads\":\"pic\",\"t\":1,\"ef\":1}]}", ADBean.class);
        StringBuilder kept = new StringBuilder();
        for (ADBean.DataBean d : new ADRequest(app)
                .getValidADs(bean, Arrays.asList(1, 2))) kept.append(d.ads).append(' ');
        // The kept ads keep their reply order.
        assertEquals("video pic ", kept.toString());
        // A null bean gives null rather than an empty list.
        assertNull(new ADRequest(app).getValidADs(null, Arrays.asList(1)));
    }
}
