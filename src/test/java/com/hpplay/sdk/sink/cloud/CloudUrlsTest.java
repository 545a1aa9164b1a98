package com.hpplay.sdk.sink.cloud;

import static org.junit.Assert.*;

import android.net.Uri;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CloudUrlsTest {

    @After
    public void reset() {
        CloudUrls.imRoot = null;
        CloudUrls.serverUrl = null;
        CloudUrls.applyDomain(0);
        CloudUrls.refresh();
    }

    private static void assertAllOnPlaceholders(boolean test) throws Exception {
        for (Field f : CloudUrls.class.getFields()) {
            Object v = Modifier.isStatic(f.getModifiers()) ? f.get(null) : null;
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

        CloudUrls.reportUrl = "http://rp2.castsink.example";
        CloudUrls.applyUrls();
        assertEquals("http://rp2.castsink.example/login", CloudUrls.LOGIN_URL);
        assertEquals("http://rp2.castsink.example/e", CloudUrls.EVENT_URL);

        CloudUrls.applyDomain(null);
        assertEquals("http://rp.castsink.example/login", CloudUrls.LOGIN_URL);
        assertAllOnPlaceholders(false);
    }

    @Test
    public void imAndConferenceUrlsFollowTheirSources() {
        CloudUrls.applyDomain(0);
        CloudUrls.imRoot = null;
        CloudUrls.refreshUrls();
        assertEquals(CloudUrls.gslbUrl, CloudUrls.IM_URL);
        CloudUrls.imRoot = "http://im.castsink.example:8000";
        CloudUrls.refreshUrls();
        assertEquals("http://im.castsink.example:8000", CloudUrls.IM_URL);

        CloudUrls.serverUrl = "http://meet.castsink.example";
        CloudUrls.refresh();
        assertEquals("http://meet.castsink.example/conference", CloudUrls.conferenceServerUrl);
        CloudUrls.serverUrl = "";
        CloudUrls.refresh();
        assertNull(CloudUrls.conferenceServerUrl);
    }
}
