/*
 * Robolectric tests that pin down rules other code depends on: OutParameters conversions and keys,
 * session matching, filtering of late stops, screen scaling, reply signing, byte truncation,
 * header parsing, URL checks, cloud URL switching, null-free JSON reads and reflective field
 * lookups. Screen size, cloud URLs and the Session singleton are static state, so tests that
 * change them restore it afterwards.
 */
package com.hpplay.sdk.sink;

import static org.junit.Assert.*;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;

import com.hpplay.common2.utils.EncryptUtil;
import com.hpplay.sdk.sink.cloud.CloudUrls;
import com.hpplay.sdk.sink.config.DataHelper;
import com.hpplay.sdk.sink.json.ParamBuilder;
import com.hpplay.sdk.sink.json.WrappedJsonObject;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.ApiSupport;
import com.hpplay.sdk.sink.util.SinkUtils;
import com.hpplay.sdk.sink.util.UrlTypeUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

/** Rules of the SDK's casts, helpers, cloud URLs and licence gate that its jobs rest on. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SinkRulesTest {
    /**
     * Read back by class and field name in the last test, so it must stay a public static String
     * holding "7".
     */
    public static String version = "7";
    /**
     * Captured when JUnit builds the test instance, before any test changes the screen, so restore
     * can put it back.
     */
    private final int width = SinkUtils.screenWidth;
    private final int height = SinkUtils.screenHeight;

    @After
    public void restore() {
        // Runs after each test so a changed screen size or cloud URL setup doesn't leak into the
        // next one.
        SinkUtils.setScreenSize(width, height);
        CloudUrls.imRoot = null;
        CloudUrls.serverUrl = null;
        CloudUrls.applyDomain(0);
        CloudUrls.refresh();
    }

    /**
     * Fills fields of every kind the conversions handle (int, String, float, boolean, byte array,
     * map); the ip argument lets duplicate checks differ by sourceIp alone.
     */
    private static OutParameters cast(String session, String urlId, String ip) {
        OutParameters out = new OutParameters();
        out.protocol = 1;
        out.sessionID = session;
        out.urlID = urlId;
        out.sourceIp = ip;
        out.url = "http://media.castsink.example/a.mp4";
        out.position = 42;
        out.playSpeed = 1.5f;
        out.isAD = true;
        out.sourceInfo = new byte[]{1, 2, 3};
        out.headers = new HashMap<>();
        out.headers.put("Referer", "r");
        return out;
    }

    @Test
    public void castSurvivesTheActivityBundleThroughAParcel() {
        OutParameters in = cast("s1", "u1", null);
        Parcel parcel = Parcel.obtain();
        // Going through a Parcel fails on any value that can't be written, which an in-memory
        // Bundle would hide.
        parcel.writeBundle(in.toBundle());
        // Rewinds to the start so the read begins at the written bundle.
        parcel.setDataPosition(0);
        Bundle bundle = parcel.readBundle(getClass().getClassLoader());
        parcel.recycle();
        OutParameters out = OutParameters.toOutParameters(bundle);
        assertEquals("1@s1@u1", out.getKey());
        assertEquals(in.url, out.url);
        assertEquals(42, out.position);
        assertEquals(1.5f, out.playSpeed, 0f);
        assertTrue(out.isAD);
        assertArrayEquals(in.sourceInfo, out.sourceInfo);
        assertEquals(in.headers, out.headers);
        // Null fields are never stored, so they come back null.
        assertNull(out.mediaTitle);
    }

    @Test
    public void customLaunchEntriesComeBackAsIntentExtras() throws Exception {
        OutParameters in = cast("s1", "u1", null);
        // Quotes and a backslash check that escaping survives the JSON round trip.
        in.mediaTitle = "The \"Best\" of C:\\Media";
        // toCustomJson gives bare entries, so brackets are added to parse it as an array.
        JSONArray entries = new JSONArray("[" + in.toCustomJson() + "]");
        Intent intent = new Intent();
        for (int i = 0; i < entries.length(); i++) {
            JSONObject e = entries.getJSONObject(i);
            String key = e.getString("key");
            // The float and byte-array fields are not written, since only int and String fields go
            // into custom JSON.
            assertFalse(key, key.equals("playSpeed") || key.equals("sourceInfo"));
            if ("int".equals(e.getString("type"))) {
                intent.putExtra(key, e.getInt("value"));
            } else {
                intent.putExtra(key, e.getString("value"));
            }
        }
        OutParameters out = OutParameters.toOutParameters(intent);
        assertEquals(in.getKey(), out.getKey());
        assertEquals(in.url, out.url);
        assertEquals(in.mediaTitle, out.mediaTitle);
        assertEquals(42, out.position);
    }

    @Test
    public void castsOfOneSessionMatch() {
        OutParameters video = cast("s1", "u1", "10.0.0.2");
        assertEquals("s1", OutParameters.covertSessionID(video.getKey()));
        // A key without url id has two parts, so no session is found.
        assertEquals("", OutParameters.covertSessionID(video.getKeyWithoutUri()));
        assertEquals("s1", video.getSubSession());
        video.realSessionID = "real";
        assertEquals("real", video.getSubSession());
        assertTrue(SinkUtils.matchesSession(video.getKey(), video));
        // Same session with another url id still matches; a different session or a null key does
        // not.
        assertTrue(SinkUtils.matchesSession(cast("s1", "u2", null).getKey(), video));
        assertFalse(SinkUtils.matchesSession(cast("s2", "u1", null).getKey(), video));
        assertFalse(SinkUtils.matchesSession(null, video));
        // With these casts, same session and same sourceIp count as a duplicate even when the url
        // ids differ.
        assertTrue(SinkUtils.isDuplicateParameters(video, cast("s1", "audio", "10.0.0.2")));
        assertFalse(SinkUtils.isDuplicateParameters(video, cast("s1", "audio", "10.0.0.3")));
    }

    @Test
    public void lateCopyOfAStoppedCastIsIgnored() {
        DataHelper helper = new DataHelper();
        OutParameters stopped = cast("s1", "u1", null);
        // Nothing is ignored before a stop is recorded.
        assertFalse(helper.shouldIgnore(null, stopped));
        helper.notifyStop(stopped, 0);
        // The clone has the same key as the stopped cast, so it is ignored.
        assertTrue(helper.shouldIgnore(null, stopped.clone()));
        // Another url id in the same session is a new cast and passes.
        assertFalse(helper.shouldIgnore(null, cast("s1", "u2", null)));
    }

    @Test
    public void designSizesScaleWithTheShorterFitOfTheScreen() {
        SinkUtils.setScreenSize(1280, 720);
        // On 1280x720 both 1280/1920 and 720/1080 are 2/3, so 300 becomes 200.
        assertEquals(200, SinkUtils.scaleToScreenInt(300));
        SinkUtils.setScreenSize(720, 1280);
        // Swapping width and height gives the same factor.
        assertEquals(200, SinkUtils.scaleToScreenInt(300));
        SinkUtils.setScreenSize(2560, 1080);
        // On 2560x1080 the factors are about 1.33 and 1, and the smaller one keeps 300 unchanged.
        assertEquals(300, SinkUtils.scaleToScreenInt(300));
        SinkUtils.setScreenSize(0, 0);
        // A zero screen size leaves the value unscaled.
        assertEquals(300, SinkUtils.scaleToScreenInt(300));
    }

    @Test
    public void videoFillsTheScreenKeepingItsAspect() {
        SinkUtils.setScreenSize(1920, 1080);
        assertArrayEquals(new int[]{1920, 1080}, SinkUtils.calculateDisplaySize(false, 1280, 720, null));
        // A 720x1280 video fits the height 1080, and its width 720*1080/1280 = 607.5 is cut to
        // 607.
        assertArrayEquals(new int[]{607, 1080}, SinkUtils.calculateDisplaySize(false, 720, 1280, null));
        // With the first argument true, the result is the screen size swapped.
        assertArrayEquals(new int[]{1080, 1920}, SinkUtils.calculateDisplaySize(true, 720, 1280, null));
        // A zero video size fills the whole screen.
        assertArrayEquals(new int[]{1920, 1080}, SinkUtils.calculateDisplaySize(false, 0, 0, null));
        // A zero width yields null rather than a size.
        assertNull(SinkUtils.getDisplaySize(RuntimeEnvironment.getApplication(), 0, 720, null));
    }

    @Test
    public void cloudReplySignIsMd5OfTimeReplyAndSecretOrKey() {
        Session session = Session.getInstance();
        String key = session.appKey;
        String secret = session.appSecret;
        session.appKey = "KEY";
        session.appSecret = "SECRET";
        try {
            // The MD5 digest of "abc"; the 16-character form is characters 8 to 23 of the full
            // digest.
            assertEquals("900150983cd24fb0d6963f7d28e17f72", EncryptUtil.md5EncryData("abc"));
            assertEquals("3cd24fb0d6963f7d", EncryptUtil.md5EncryData16("abc"));
            // The sign is the MD5 of time, reply and appSecret joined; the compat form uses appKey
            // instead, and finally restores both singleton fields.
            assertEquals(EncryptUtil.md5EncryData("1700{\"status\":200}SECRET"), SinkUtils.getAuthSign(null, "1700", "{\"status\":200}"));
            assertEquals(EncryptUtil.md5EncryData("1700{\"status\":200}KEY"), SinkUtils.getAuthSignCompat(null, "1700", "{\"status\":200}"));
        } finally {
            session.appKey = key;
            session.appSecret = secret;
        }
    }

    @Test
    public void truncateToBytesNeverSplitsACharacter() {
        // In UTF-8, a and b take one byte each, 中 three and the emoji's surrogate pair four: nine
        // in all.
        String s = "ab中\uD83D\uDE00";
        // Five bytes hold "ab中" exactly.
        assertEquals("ab中", SinkUtils.truncateToBytes(s, 5));
        // Four bytes can't hold 中 whole, so the cut falls before it.
        assertEquals("ab", SinkUtils.truncateToBytes(s, 4));
        assertEquals(s, SinkUtils.truncateToBytes(s, 9));
    }

    @Test
    public void videoHeadersComeFromUserAgentAndSenderLines() {
        OutParameters out = cast("s", "u", null);
        out.userAgent = "UA/1";
        // Lines end in CRLF or LF, the space after the colon is optional, and the line without a
        // colon is dropped, so three headers remain with User-Agent.
        out.header = "Referer: http://a.castsink.example/x\r\nCookie:k=v\nbroken line\n".getBytes();
        Map<String, String> headers = SinkUtils.getVideoHeaders(null, out);
        assertEquals(3, headers.size());
        assertEquals("UA/1", headers.get("User-Agent"));
        assertEquals("http://a.castsink.example/x", headers.get("Referer"));
        assertEquals("k=v", headers.get("Cookie"));
    }

    @Test
    public void mediaKindAndLocalityComeFromTheUrl() {
        // The type comes from the path's extension, ignoring case and the query's .jpg.
        assertTrue(UrlTypeUtil.isVideoUrl("http://m.castsink.example/a.MP4?cover=b.jpg"));
        assertFalse(UrlTypeUtil.isImageUrl("http://m.castsink.example/a.MP4?cover=b.jpg"));
        // A .jpg on a directory rather than the last path segment doesn't make an image.
        assertFalse(UrlTypeUtil.isImageUrl("http://m.castsink.example/dir.jpg/file"));
        assertTrue(UrlTypeUtil.isAudioUrl("/sdcard/song.flac"));
        assertTrue(SinkUtils.isLocalUrl("/sdcard/a.mp4"));
        // Private IPv4 ranges count as local: 192.168 and 172.16 to 172.31, but not 172.32.
        assertTrue(SinkUtils.isLocalUrl("http://192.168.1.5:8080/a.mp4"));
        assertTrue(SinkUtils.isLocalUrl("http://172.31.0.1/a.mp4"));
        assertFalse(SinkUtils.isLocalUrl("http://172.32.0.1/a.mp4"));
        assertFalse(SinkUtils.isLocalUrl("http://media.castsink.example/a.mp4"));
    }

    /**
     * Every public static CloudUrls String starting with "http" must be on the placeholder domain,
     * and on its test subdomain exactly when test is true.
     */
    private static void assertAllOnPlaceholders(boolean test) throws Exception {
        for (Field f : CloudUrls.class.getFields()) {
            Object v = f.get(null);
            if (v instanceof String && ((String) v).startsWith("http")) {
                String host = Uri.parse((String) v).getHost();
                assertTrue(f.getName() + " " + v, host.endsWith(".castsink.example"));
                assertEquals(f.getName() + " " + v, test, host.endsWith(".test.castsink.example"));
            }
        }
    }

    @Test
    public void domainPlanSwitchesEveryHostAndDropsCloudHosts() throws Exception {
        CloudUrls.applyDomain(1);
        assertEquals("http://rp.test.castsink.example/login", CloudUrls.LOGIN_URL);
        assertAllOnPlaceholders(true);
        // An overridden report root goes into LOGIN_URL only after applyUrls rebuilds the URLs.
        CloudUrls.reportUrl = "http://rp2.castsink.example";
        CloudUrls.applyUrls();
        assertEquals("http://rp2.castsink.example/login", CloudUrls.LOGIN_URL);
        // Null restores the non-test hosts for all URLs.
        CloudUrls.applyDomain(null);
        assertEquals("http://rp.castsink.example/login", CloudUrls.LOGIN_URL);
        assertAllOnPlaceholders(false);
    }

    @Test
    public void imAndConferenceUrlsFollowTheirSources() {
        CloudUrls.applyDomain(0);
        // Without an imRoot, IM_URL falls back to the gslb URL.
        assertEquals(CloudUrls.gslbUrl, CloudUrls.IM_URL);
        CloudUrls.imRoot = "http://im.castsink.example:8000";
        // refreshUrls is needed before a new imRoot shows up in IM_URL.
        CloudUrls.refreshUrls();
        assertEquals("http://im.castsink.example:8000", CloudUrls.IM_URL);
        CloudUrls.serverUrl = "http://meet.castsink.example";
        CloudUrls.refresh();
        assertEquals("http://meet.castsink.example/conference", CloudUrls.conferenceServerUrl);
        // An empty serverUrl gives a null conference URL, not a bare "/conference".
        CloudUrls.serverUrl = "";
        CloudUrls.refresh();
        assertNull(CloudUrls.conferenceServerUrl);
    }

    @Test
    public void nestedJsonReadsNeverMeetNull() throws Exception {
        WrappedJsonObject reply = new WrappedJsonObject(
                "{\"data\":{\"serv_list\":{\"url_list\":[{\"name\":\"gslb\"},5]}},\"status\":3}");
        // Each opt call returns an empty wrapper instead of null, so chains never throw.
        ParamBuilder list = reply.optObject("data").optObject("serv_list").optArray("url_list");
        assertEquals("gslb", list.optObject(0).optString("name"));
        // Element 5 is a number, not an object, so it reads as empty; index 9 is out of range and
        // also empty.
        assertEquals(0, list.optObject(1).length());
        assertEquals(0, list.optObject(9).length());
        // status holds a number, so reading it as object or array gives an empty one.
        assertEquals(0, reply.optObject("status").length());
        assertEquals(0, reply.optArray("status").length());
        assertEquals(0, reply.optObject("missing").optArray("url_list").optObject(0).length());
    }

    @Test
    public void hostFieldsAreUsedOnlyWithTheExpectedType() {
        // The target may be an instance or a Class, and the type is named as "int" or TYPE_STRING.
        assertTrue(ApiSupport.findFiledByName(new OutParameters(), "protocol", "int"));
        assertTrue(ApiSupport.findFiledByName(OutParameters.class, "url", ApiSupport.TYPE_STRING));
        // An existing field of another type counts as not found.
        assertFalse(ApiSupport.findFiledByName(OutParameters.class, "protocol", ApiSupport.TYPE_STRING));
        assertFalse(ApiSupport.findFiledByName(OutParameters.class, "nothing", "int"));
        assertFalse(ApiSupport.findFiledByName(null, "protocol", "int"));
        assertEquals("7", ApiSupport.getValueByName(SinkRulesTest.class.getName(), "version", ApiSupport.TYPE_STRING));
        // A static field read with the wrong type, or from a class that doesn't exist, yields
        // null.
        assertNull(ApiSupport.getValueByName(SinkRulesTest.class.getName(), "version", "int"));
        assertNull(ApiSupport.getValueByName("no.such.Config", "version", ApiSupport.TYPE_STRING));
    }
}
