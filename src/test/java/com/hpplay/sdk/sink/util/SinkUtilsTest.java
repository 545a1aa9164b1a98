package com.hpplay.sdk.sink.util;

import static org.junit.Assert.*;

import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.store.Session;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.LinkedHashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SinkUtilsTest {
    private int width;
    private int height;

    @Before
    public void saveScreen() {
        width = SinkUtils.screenWidth;
        height = SinkUtils.screenHeight;
    }

    @After
    public void restoreScreen() {
        SinkUtils.setScreenSize(width, height);
    }

    private static OutParameters cast(String session, String urlId, String ip) {
        OutParameters out = new OutParameters();
        out.protocol = 1;
        out.sessionID = session;
        out.urlID = urlId;
        out.sourceIp = ip;
        return out;
    }

    @Test
    public void designSizesScaleWithTheShorterFitOfTheScreen() {
        SinkUtils.setScreenSize(1280, 720);
        assertEquals(200, SinkUtils.scaleToScreenInt(300));
        SinkUtils.setScreenSize(720, 1280);
        assertEquals(200, SinkUtils.scaleToScreenInt(300));
        SinkUtils.setScreenSize(2560, 1080);
        assertEquals(300, SinkUtils.scaleToScreenInt(300));
        SinkUtils.setScreenSize(0, 0);
        assertEquals(300, SinkUtils.scaleToScreenInt(300));
    }

    @Test
    public void videoFillsTheScreenKeepingItsAspect() {
        SinkUtils.setScreenSize(1920, 1080);
        assertArrayEquals(new int[]{1920, 1080}, SinkUtils.calculateDisplaySize(false, 1280, 720, null));
        assertArrayEquals(new int[]{607, 1080}, SinkUtils.calculateDisplaySize(false, 720, 1280, null));
        assertArrayEquals(new int[]{1080, 1920}, SinkUtils.calculateDisplaySize(true, 720, 1280, null));
        assertArrayEquals(new int[]{1920, 1080}, SinkUtils.calculateDisplaySize(false, 0, 0, null));
        assertNull(SinkUtils.getDisplaySize(RuntimeEnvironment.getApplication(), 0, 720, null));
    }

    @Test
    public void cloudReplySignIsMd5OfTimeReplyAndSecretOrKey() throws Exception {
        Session session = Session.getInstance();
        String key = session.appKey;
        String secret = session.appSecret;
        session.appKey = "KEY";
        session.appSecret = "SECRET";
        try {
            assertEquals(md5("1700000000{\"status\":200}SECRET"),
                    SinkUtils.getAuthSign(null, "1700000000", "{\"status\":200}"));
            assertEquals(md5("1700000000{\"status\":200}KEY"),
                    SinkUtils.getAuthSignCompat(null, "1700000000", "{\"status\":200}"));
        } finally {
            session.appKey = key;
            session.appSecret = secret;
        }
    }

    private static String md5(String s) throws Exception {
        byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
        return String.format("%032x", new BigInteger(1, d));
    }

    @Test
    public void queryValuesAreUrlEncoded() {
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("name", "Living room");
        params.put("q", "a&b=c");
        params.put("n", 7);
        params.put("empty", null);
        assertEquals("name=Living+room&q=a%26b%3Dc&n=7&empty=", SinkUtils.mapToQuery(params));
        assertEquals("http://t.castsink.example/?u=a+b", SinkUtils.replaceParam("{uid}", "a b", "http://t.castsink.example/?u={uid}"));
    }

    @Test
    public void truncateToBytesNeverSplitsACharacter() {
        assertEquals("ab中", SinkUtils.truncateToBytes("ab中\uD83D\uDE00", 5));
        assertEquals("ab中", SinkUtils.truncateToBytes("ab中\uD83D\uDE00", 8));
        assertEquals("ab", SinkUtils.truncateToBytes("ab中\uD83D\uDE00", 4));
        assertEquals("ab中\uD83D\uDE00", SinkUtils.truncateToBytes("ab中\uD83D\uDE00", 9));
    }

    @Test
    public void videoHeadersComeFromUserAgentAndSenderLines() {
        OutParameters out = cast("s", "u", null);
        out.userAgent = "UA/1";
        out.header = "Referer: http://a.castsink.example/x\r\nCookie:k=v\nbroken line\n".getBytes();
        Map<String, String> headers = SinkUtils.getVideoHeaders(null, out);
        assertEquals(3, headers.size());
        assertEquals("UA/1", headers.get("User-Agent"));
        assertEquals("http://a.castsink.example/x", headers.get("Referer"));
        assertEquals("k=v", headers.get("Cookie"));
    }

    @Test
    public void castsOfOneSessionMatch() {
        OutParameters video = cast("s1", "u1", "10.0.0.2");
        assertTrue(SinkUtils.matchesSession(video.getKey(), video));
        assertTrue(SinkUtils.matchesSession(cast("s1", "u2", null).getKey(), video));
        assertFalse(SinkUtils.matchesSession(cast("s2", "u1", null).getKey(), video));
        assertFalse(SinkUtils.matchesSession(null, video));
        assertTrue(SinkUtils.isDuplicateParameters(video, cast("s1", "audio", "10.0.0.2")));
        assertFalse(SinkUtils.isDuplicateParameters(video, cast("s1", "audio", "10.0.0.3")));
    }

    @Test
    public void localUrlsAreFilesOrPrivateHosts() {
        assertTrue(SinkUtils.isLocalUrl("/sdcard/a.mp4"));
        assertTrue(SinkUtils.isLocalUrl("http://192.168.1.5:8080/a.mp4"));
        assertTrue(SinkUtils.isLocalUrl("http://172.31.0.1/a.mp4"));
        assertFalse(SinkUtils.isLocalUrl("http://172.32.0.1/a.mp4"));
        assertFalse(SinkUtils.isLocalUrl("http://media.castsink.example/a.mp4"));
        assertFalse(SinkUtils.isLocalUrl(""));
    }
}
