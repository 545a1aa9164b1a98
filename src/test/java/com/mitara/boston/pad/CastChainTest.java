package com.mitara.boston.pad;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class CastChainTest {
    @Test
    public void ssidStartsTheReceiverUntilBound() throws Exception {
        ShadowLog.stream = System.out;
        Application app = RuntimeEnvironment.getApplication();
        Host host = Host.of(app);
        Robolectric.buildActivity(MainActivity.class).setup();
        host.joinLoopbackNetwork();
        LiveDataRepo.INSTANCE.getWifiInfoData().postValue("\"Home\"");
        host.run(8000);
        assertTrue(ShadowLog.getLogs().stream().anyMatch(l -> l.msg.contains("onServiceStart")));
    }
}
