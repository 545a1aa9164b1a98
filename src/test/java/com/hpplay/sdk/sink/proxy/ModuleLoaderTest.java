/*
 * Checks ModuleLoader with two contexts: one whose assets are replaced by the system's, so the
 * bundled module cannot be found, and the application itself. load initialises ContextPath, runs
 * the loader, and polls the main looper until the load listener answers. The answers collect in
 * loads, and LelinkManager's iBPI shows whether a module was installed.
 */
package com.hpplay.sdk.sink.proxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.os.Looper;
import com.hpplay.sdk.sink.business.LelinkManager;
import com.hpplay.sdk.sink.service.LelinkCastImpl;
import com.hpplay.sdk.sink.util.ContextPath;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ModuleLoaderTest {
    /**
     * Shared by both loads in the test, so its being empty after the first load shows the loader
     * never answered.
     */
    private final List<Boolean> loads = new ArrayList<>();

    private void load(Context context) throws InterruptedException {
        ContextPath.init(context);
        ModuleLoader loader = new ModuleLoader(context, null);
        loader.setLoadListener(loads::add);
        loader.load();
        // At most 100 rounds of 30 ms, about 3 s, idling the main looper so the answer can be
        // posted.
        for (int i = 0; i < 100 && loads.isEmpty(); i++) {
            Thread.sleep(30);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void loadsTheBundledModuleAndNothingWithoutIt() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // an app without the module's assets: the loader gives up and never answers
        load(new ContextWrapper(app) {
            @Override
            public AssetManager getAssets() {
                return Resources.getSystem().getAssets();
            }
        });
        assertTrue(loads.isEmpty());
        assertNull(LelinkManager.getInstance().iBPI);

        // the app's own assets: the module is copied to its update folder and loaded from there
        load(app);
        assertEquals(List.of(true), loads);
        assertTrue(LelinkManager.getInstance().iBPI instanceof LelinkCastImpl);
        // The module lands in a folder named by the same two numbers the upgrade test in
        // ServiceTest uses.
        File folder = new File(ContextPath.jointPath(ContextPath.getPath("data_update"), 60028, 22524));
        assertTrue(new File(folder, "bu.dex").exists() && new File(folder, "config.dat").exists());
    }
}
