package com.hpplay.sdk.sink.config;

import static org.junit.Assert.*;

import com.hpplay.sdk.sink.protocol.OutParameters;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SinkConfigTest {

    @Test
    public void withoutLicenceDataNoFeatureIsGranted() {
        SinkConfig config = SinkConfig.create(RuntimeEnvironment.getApplication(), "appKey");
        for (int id = 0; id < 0x10000; id++) {
            if (config.isFeatureEnabled(id)) {
                throw new AssertionError("feature " + id + " granted");
            }
        }
        config.grantForTest(0x100);
        assertTrue(config.isFeatureEnabled(0x100));
        assertFalse(config.isFeatureEnabled(0x101));
        assertFalse(SinkConfig.create(RuntimeEnvironment.getApplication(), "appKey").isFeatureEnabled(0x100));
        assertFalse(SinkConfig.getInstance().isFeatureEnabled(0x100));
    }

    @Test
    public void lateCopyOfAStoppedCastIsIgnored() {
        DataHelper helper = new DataHelper();
        OutParameters stopped = new OutParameters();
        stopped.protocol = 1;
        stopped.sessionID = "s1";
        stopped.urlID = "u1";
        OutParameters other = stopped.clone();
        other.urlID = "u2";
        assertFalse(helper.shouldIgnore(null, stopped));
        helper.notifyStop(stopped, 0);
        assertTrue(helper.shouldIgnore(null, stopped.clone()));
        assertFalse(helper.shouldIgnore(null, other));
    }
}
