/*
 * Checks, under Robolectric, how ModuleLoader picks the module it loads: from the app's bundled
 * assets, which are copied into the data update folder and loaded from there, and from update
 * folders already on disk, where cleanUpdateFolders keeps only the copy in the app's data. The
 * load helper collects each answer of the loader's listener in the shared loads list and keeps
 * idling the main looper until one arrives or about three seconds pass. A loader that never
 * answers therefore just leaves the list empty, and the first test relies on that before its
 * second load adds an entry.
 */
package com.hpplay.sdk.sink.proxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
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
import com.hpplay.sdk.sink.util.APIFileUtil;
import com.hpplay.sdk.sink.util.ContextPath;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ModuleLoaderTest {
    /**
     * Answers from the load listener, kept across both loads of a test; a load that never answers
     * adds nothing, so exactly one entry is expected after the second load.
     */
    private final List<Boolean> loads = new ArrayList<>();

    /**
     * ContextPath is initialised from the given context before the loader is built, so the update
     * paths follow that context. The loop runs at most 100 rounds of 30 ms, about 3 s, idling the
     * main looper each round so that work posted there can run, and stops as soon as an answer is
     * recorded.
     */
    private void load(Context context) throws InterruptedException {
        ContextPath.init(context);
        ModuleLoader loader = new ModuleLoader(context, null);
        loader.setLoadListener(loads::add);
        loader.load();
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
        // The update folder is the data update path joined with 60028 and then 22524, the api and
        // bu pair that names the running module's folder.
        File folder = new File(ContextPath.jointPath(ContextPath.getPath("data_update"), 60028, 22524));
        assertTrue(new File(folder, "bu.dex").exists() && new File(folder, "config.dat").exists());
    }

    /** A newer module, with a checksum list that matches it, in the data folder and in shared storage. */
    private File newerModule(String home) throws Exception {
        // The folder is named 22525, one above the bundled 22524, and config.dat lists each file
        // as name:md5 before the api and bu values, so the folder reads as a newer, complete
        // module whose checksums match.
        File folder = new File(home, "22525");
        folder.mkdirs();
        Files.write(new File(folder, "bu.dex").toPath(), "dex".getBytes());
        Files.write(new File(folder, "liblelink.so").toPath(), "so".getBytes());
        Files.write(new File(folder, "config.dat").toPath(), ("bu.dex:" + APIFileUtil.getFileMd5(folder + "/bu.dex")
                + "\nliblelink.so:" + APIFileUtil.getFileMd5(folder + "/liblelink.so") + "\napi:60028\nbu:22525\n").getBytes());
        return folder;
    }

    @Test
    public void aNewerModuleIsTakenFromTheDataFolderOnly() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        ContextPath.init(app);
        // The test only means something if the two roots differ; with one root, deleting the
        // shared copy would also delete the data copy.
        assertNotEquals(ContextPath.getPath("data_update"), ContextPath.getPath("sdcard_update"));
        File data = newerModule(ContextPath.getPath("data_update") + "/60028");
        File shared = newerModule(ContextPath.getPath("sdcard_update") + "/60028"); // where other apps can write
        try {
            // Both folders hold the same version with matching checksums, so location alone tells
            // them apart: only the data copy is returned, and the shared one is removed from disk.
            assertEquals(List.of(data), new ModuleLoader(app, null).cleanUpdateFolders(List.of(data, shared)));
            assertFalse(shared.exists());
        } finally {
            // Cleanup sits in finally so that a failed assertion leaves no module folders behind
            // for later loads.
            APIFileUtil.deleteFile(data);
            APIFileUtil.deleteFile(shared);
        }
    }
}
