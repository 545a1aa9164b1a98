package com.hpplay.sdk.sink.service;

import static com.hpplay.sdk.sink.cloud.AuthTest.until;
import static com.hpplay.sdk.sink.cloud.Loopback.md5;
import static org.junit.Assert.*;

import android.app.Application;

import com.hpplay.sdk.sink.business.view.IjkDownloader;
import com.hpplay.sdk.sink.cloud.CloudUrls;
import com.hpplay.sdk.sink.cloud.Loopback;
import com.hpplay.sdk.sink.proxy.ModuleLoader;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.IjkUpgrade;
import com.hpplay.sdk.sink.upgrade.Upgrade;
import com.hpplay.sdk.sink.util.ContextPath;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Upgrades: check, download, MD5 check against config.dat, and the folder ModuleLoader takes next. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UpgradeTest {
    final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void newerModuleIsCheckedAndPlacedForTheNextStart() throws Exception {
        Session session = Loopback.session(app);
        ContextPath.init(app);
        Session.logLevel = 22524; // the running module's version, the name of the folder it was loaded from
        session.tid = "77"; // the cloud tid, which only an auth reply gives
        String config = "api:60028\nbu:22600\nbu.dat:" + md5("dex".getBytes()) + "\nlelink.dat:" + md5("so".getBytes()) + "\n";
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (String[] entry : new String[][]{{"bu.dat", "dex"}, {"liblelink.so", "so"}, {"config.dat", config}}) {
                zip.putNextEntry(new ZipEntry(entry[0]));
                zip.write(entry[1].getBytes());
            }
        }
        try (Loopback fix = new Loopback()) {
            fix.files.put("/bu.zip", bytes.toByteArray());
            fix.reply = "{\"status\":200,\"data\":{\"bversion\":22600,\"fmd5\":\"" + md5(bytes.toByteArray()).toUpperCase()
                    + "\",\"url\":\"" + fix.url() + "/bu.zip\"}}";
            CloudUrls.UPGRADE_URL = fix.url() + "/upgrade?";
            new Upgrade(app).upgrade();
            String check = fix.take();
            assertTrue(check, check.startsWith("GET /upgrade?api_version=60028&bu_version=22524&") && check.contains("&tid=77&"));
            File placed = new File(ContextPath.getPath("sdcard_update"), "60028/22600");
            until(() -> new File(placed, "bu.dex").exists() && new File(placed, "config.dat").exists());
            assertTrue(new File(placed, "liblelink.so").exists());

            // what ModuleLoader takes next time: the newer complete folder; older or incomplete ones go
            File older = new File(placed.getParentFile(), "22000");
            File incomplete = new File(placed.getParentFile(), "22700");
            assertTrue(older.mkdirs() && incomplete.mkdirs() && new File(incomplete, "bu.dex").createNewFile());
            assertEquals(Arrays.asList(placed), new ModuleLoader(app, null).cleanUpdateFolders(new ArrayList<>(Arrays.asList(older, placed, incomplete))));
            assertFalse(older.exists() || incomplete.exists());

            // without a tid nothing is asked
            session.tid = null;
            fix.requests.clear();
            new Upgrade(app).upgrade();
            Thread.sleep(300);
            assertTrue(fix.requests.isEmpty());
        } finally {
            CloudUrls.applyDomain(0);
        }
    }

    @Test
    public void ijkPartsFollowTheirVersionRule() throws Exception {
        ContextPath.init(app);
        // this SDK (60028) is past the fixed IJK version 60002: no IJK zip is fetched
        assertFalse(IjkUpgrade.needUpgrade());
        // the player's library download, from its placeholder host, ends and is reported (6: failed)
        AtomicInteger result = new AtomicInteger();
        IjkDownloader.getInstance().setListener(result::set);
        IjkDownloader.getInstance().startDownload();
        until(() -> result.get() != 0);
        assertEquals(6, result.get());
    }
}
