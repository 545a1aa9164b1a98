package com.hpplay.sdk.sink.cloud;

import static org.junit.Assert.*;

import android.app.Application;

import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.store.Session;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Cast events become data reports on the report host, and third-party monitor URLs are called. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DataReportTest {

    @Test
    public void castEventsArePostedToTheReportHost() throws Exception {
        Session session = Loopback.session(RuntimeEnvironment.getApplication());
        com.hpplay.sdk.sink.feature.NetworkBean net = new com.hpplay.sdk.sink.feature.NetworkBean();
        net.ip = "127.0.0.1";
        session.serverConfig = () -> net;
        com.hpplay.sdk.sink.util.ApUtil.refresh();
        try (Loopback rp = new Loopback()) {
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
            assertTrue(push, push.startsWith("GET /push?tid=") && push.contains("&sc=app-key&"));
            assertTrue(push, push.contains("st=1") && push.contains("sn=3") && push.contains("p=1") && push.contains("uri=u1"));
            CastDataReport.reportVideoSuccess(cast, 1920, 1080);
            push = rp.take();
            assertTrue(push, push.contains("sn=100") && push.contains("sr=1920*1080") && push.contains("sta=1"));
            cast.castType = 2;
            CastDataReport.reportPhotoFailed(cast);
            String mirror = rp.take();
            assertTrue(mirror, mirror.startsWith("GET /mirror?") && mirror.contains("100102200"));

            // a third-party monitor, set by an IM message, fires with its placeholders filled in
            new PublicCastMessageHandler(PublicCastClient.getInstance(RuntimeEnvironment.getApplication())).onMsg(33560063,
                    "{\"uri\":\"u1\",\"monitors\":[{\"sn\":1,\"url\":\"" + rp.url() + "/3rd?a=_APPID_&u=_UID_&p=_POS_&ip=_IP_\"}]}");
            session.getCloudFlow().onPause("u1", 5);
            session.getCloudFlow().onStart("u1", 12);
            assertEquals("GET /3rd?a=app-key&u=" + session.getUid(RuntimeEnvironment.getApplication()) + "&p=12&ip=127.0.0.1\n", rp.take());
        } finally {
            CloudUrls.applyDomain(0);
        }
    }
}
