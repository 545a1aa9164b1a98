package com.mitara.boston.pad;

import android.app.Application;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the pad app under Robolectric (BostonApplication, then MainActivity) and keeps it running
 * until the process is stopped, printing the screen's texts whenever they change. Not a test:
 * surefire runs it only when named (see README).
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("application: " + app.getClass().getName());
        Host host = Host.of(app);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        host.joinLoopbackNetwork();
        System.out.println("running; the command server listens on port 6789 of this machine");
        String shown = null;
        while (true) {
            host.run(200);
            String now = Host.screen(host.front(main).getWindow().getDecorView());
            if (!now.equals(shown)) {
                System.out.println("---- screen ----\n" + now + "----------------");
                shown = now;
            }
        }
    }
}
