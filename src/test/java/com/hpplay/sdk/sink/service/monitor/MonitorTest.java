/*
 * Drives a Monitor through its DLNA description check and its mDNS self-search against a local
 * Loopback server, then runs a MirrorHeartReporter, and checks the HTTP requests the server
 * records. Time moves only when idle advances the main looper's clock. until waits for state the
 * monitor sets from its own work. The report URL is pointed at the loopback before anything
 * reports and is restored in the finally block, because CloudUrls holds it in a static field.
 */
package com.hpplay.sdk.sink.service.monitor;

import static com.hpplay.sdk.sink.cloud.Loopback.until;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.hpplay.sdk.sink.cloud.CloudUrls;
import com.hpplay.sdk.sink.cloud.Loopback;
import com.hpplay.sdk.sink.cloud.MirrorHeartReporter;
import com.hpplay.sdk.sink.protocol.InParameters;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.store.Session;

import net.posick.mDNS.ServiceInstance;
import net.posick.mDNS.ServiceName;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.xbill.DNS.Name;

import java.net.InetAddress;
import java.time.Duration;
import java.util.Collections;

/** Self-monitoring: the DLNA description check, the receiver's own mDNS service, the mirror heartbeat. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MonitorTest {
    /**
     * Advances the main looper's clock by the given seconds and runs every message that falls due,
     * so a 60 s delay passes at once.
     */
    static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /**
     * Builds a _leboremote._tcp service whose TXT record maps u to the given id; the monitor
     * matches that value against its own device id.
     */
    static ServiceInstance service(String id) throws Exception {
        return new ServiceInstance(new ServiceName(id + "._leboremote._tcp.local."), 0, 0, 1, new Name("h.local."),
                new InetAddress[0], Collections.singletonMap("u", id));
    }

    @Test
    public void failedChecksAreReportedAndLiveServicesRechecked() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Session session = Loopback.session(app);
        try (Loopback lan = new Loopback()) {
            CloudUrls.reportUrl = lan.url();
            CloudUrls.applyUrls();
            Monitor monitor = new Monitor(app);
            // DLNA: the description answers, so it is checked again in 3 minutes; one that does not
            // answer is retried each minute, and the third failure is reported
            monitor.updateNames(new String[]{lan.url() + "/description.xml"});
            idle(0);
            assertNotNull(lan.take("GET /description.xml"));
            // The test waits until a message with what 11 is queued on the monitor's handler after
            // the description answered.
            until(() -> monitor.handler.hasMessages(11));
            // Nothing listens on port 1, so each description fetch fails; the counts below go 1,
            // 2, then back to 0 once the third failure is reported.
            monitor.updateNames(new String[]{"http://127.0.0.1:1/description.xml"});
            idle(0);
            until(() -> monitor.dlnaFailCount == 1);
            idle(60);
            until(() -> monitor.dlnaFailCount == 2);
            idle(60);
            until(() -> monitor.dlnaFailCount == 0);
            assertTrue(lan.take("GET /login?").contains("&et=100106002"));

            // mDNS: its own service (TXT u = its device id) is found: browsing closes, a recheck in 3 minutes
            InParameters in = new InParameters();
            // This is the device id the monitor compares with each found service's u entry; only
            // service("own") matches it.
            in.deviceId = "own";
            session.protocolParams.inParams.put(0, in);
            monitor.mdnsHandler = new MdnsBrowseHandler();
            MdnsBrowseListener browse = new MdnsBrowseListener(monitor.mdnsHandler, monitor.deviceListener);
            // A service whose u differs from the device id queues nothing, not even message 100.
            browse.serviceDiscovered(null, service("other"));
            assertFalse(monitor.handler.hasMessages(100));
            browse.serviceDiscovered(null, service("own"));
            idle(0);
            assertNull(monitor.mdnsHandler);
            assertTrue(monitor.handler.hasMessages(1));
            // five searches without an answer are reported
            for (int i = 0; i < 5; i++) {
                monitor.handler.removeMessages(1); // (the search itself would browse the LAN)
                // Each pass arms the timeout and advances 30 s so that it fires; the report below
                // is sent only after the fifth pass.
                monitor.scheduleLelinkTimeout();
                idle(30);
            }
            assertTrue(lan.take("GET /login?").contains("&et=100106001"));
            monitor.release();

            // a mirror's heartbeat goes at the interval the cloud switch gives
            session.getCloudConfig().analyzeSwitch("{\"ver\":1,\"sw_list\":\"{\\\"mirrorheart\\\":{\\\"enable\\\":1,\\\"interval\\\":30}}\"}");
            MirrorHeartReporter heart = new MirrorHeartReporter();
            OutParameters mirror = new OutParameters();
            mirror.castType = 2;
            mirror.protocol = 5;
            heart.start(mirror, null);
            // Cleared after start so that the poll below sees only what the heartbeat sends.
            lan.requests.clear();
            // At 29 s nothing has been sent yet; one more second reaches the 30 s interval.
            idle(29);
            assertNull(lan.requests.poll());
            idle(1);
            assertTrue(lan.take().startsWith("GET /alive?"));
            heart.stop();
        } finally {
            // Restores the static URLs that reportUrl and applyUrls changed, even when an
            // assertion above has failed.
            CloudUrls.applyDomain(0);
        }
    }
}
