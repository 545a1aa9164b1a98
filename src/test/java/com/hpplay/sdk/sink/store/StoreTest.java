/*
 * Exercises Preference, DiskCache and LogWriter on a Robolectric application, with a temporary
 * folder for the cache and log directories. Preference is a singleton that each test releases and
 * re-initializes first. Releasing it mid-test shows which settings were kept beyond the instance.
 * LogWriter is one shared instance, so tearDown stops its writing. zippedLog asks it for a zip of
 * its files and reads every entry back as text, in zip order.
 */
package com.hpplay.sdk.sink.store;

import static org.junit.Assert.*;

import android.content.Context;
import android.util.DisplayMetrics;

import com.hpplay.common2.utils.EncryptUtil;
import com.hpplay.logwriter.LogWriter;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/** The SDK's stores on disk: preferences, the disk cache and the log file. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class StoreTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private final Context context = RuntimeEnvironment.getApplication();
    private final LogWriter log = LogWriter.getInstance();

    @Before
    public void setUp() {
        // Released first so that no instance left by an earlier test is reused.
        Preference.release();
        Preference.initialize(context);
    }

    @After
    public void tearDown() {
        Preference.release();
        // The LogWriter instance is shared across tests, so a started writer must not carry over
        // into the next one.
        log.stopWrite();
    }

    @Test
    public void settingsOutliveTheStoreAndUnsetKeysGiveDefaults() {
        Preference p = Preference.getInstance();
        assertTrue(p.isFirstInstall());
        assertEquals(60, p.getMaxFps());
        assertEquals(-1, p.getSourceDeviceLimit());
        assertTrue(p.isDlnaEnabled());
        assertNull(p.getLeboPlayTxt());
        p.setNeedInit(false);
        p.setMaxFps(30);
        // Sets mode 2 for slot 1 only; slot 0 still reads its default 0 after the reload below.
        p.setPreemptMode(2, 1);
        String uuid = p.getDlnaUuid(context);

        Preference.release();
        // getInstance after release, with no initialize, still gives the values set above, so they
        // outlive the released instance.
        p = Preference.getInstance();
        assertFalse(p.isFirstInstall());
        assertEquals(30, p.getMaxFps());
        assertEquals(2, p.getPreemptModel(1));
        assertEquals(0, p.getPreemptModel(0));
        assertFalse(uuid.isEmpty());
        // The uuid is made on the first ask and then kept, so the read after the reload gives the
        // same one.
        assertEquals(uuid, p.getDlnaUuid(context));
    }

    @Test
    public void serverPortRangeGivesEveryPort() {
        Preference p = Preference.getInstance();
        assertNull(p.getPorts());
        // Both ends of the range count: 5000-5003 gives four ports.
        p.setServerPorts("5000-5003");
        assertArrayEquals(new int[]{5000, 5001, 5002, 5003}, p.getPorts());
    }

    @Test
    public void resolutionFallsBackToTheScreenInLandscape() {
        Preference p = Preference.getInstance();
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // The screen size with the longer side first, that is landscape, whichever way the display
        // metrics are oriented.
        int[] screen = {Math.max(dm.widthPixels, dm.heightPixels), Math.min(dm.widthPixels, dm.heightPixels)};
        assertArrayEquals(screen, p.getResolution(context));
        p.setResolution(1280, 720);
        assertArrayEquals(new int[]{1280, 720}, p.getResolution(context));
        // Clearing the stored size makes getResolution fall back to the screen again.
        p.resetResolution();
        assertArrayEquals(screen, p.getResolution(context));
    }

    @Test
    public void diskCacheKeepsValuesByKeyUntilRemoved() throws Exception {
        DiskCache cache = DiskCache.getInstance(tmp.newFolder());
        // The non-ASCII value must come back from get exactly as it was put.
        assertTrue(cache.put("uid-1", "{\"name\":\"会议室\"}"));
        assertTrue(cache.put("company_account", "acc"));
        assertEquals("{\"name\":\"会议室\"}", cache.get("uid-1"));
        assertTrue(cache.getValues().contains("acc"));
        assertTrue(cache.remove("uid-1"));
        assertNull(cache.get("uid-1"));
        assertNull(cache.get("unknown"));
    }

    @Test
    public void diskCacheDropsTheOldestEntriesOverItsCount() throws Exception {
        File dir = tmp.newFolder();
        // Opened with 1 << 20 (1,048,576) and an entry count of 2, so the third put must drop an
        // entry.
        DiskCache cache = DiskCache.open(dir, 1 << 20, 2);
        long now = System.currentTimeMillis();
        cache.put("a", "A");
        // Entries are files named by EncryptUtil.md5EncryData of the key; backdating a by 20 s and
        // b by 10 s makes a the oldest when c is put.
        new File(dir, EncryptUtil.md5EncryData("a")).setLastModified(now - 20000);
        cache.put("b", "B");
        new File(dir, EncryptUtil.md5EncryData("b")).setLastModified(now - 10000);
        cache.put("c", "C");
        assertNull(cache.get("a"));
        // The two survivors come back oldest first.
        assertEquals(Arrays.asList("B", "C"), cache.getValues());
    }

    private Map<String, String> zippedLog() throws Exception {
        File zip = new File(tmp.getRoot(), "log.zip");
        // Writes a zip of the current log files to log.zip in the temporary root.
        log.getLogFile(zip.getPath());
        // Insertion-ordered so the key order matches the entries' order in the zip, which
        // fullLogRollsOverToOneBackup checks.
        Map<String, String> entries = new LinkedHashMap<>();
        try (ZipFile zf = new ZipFile(zip)) {
            for (ZipEntry e : Collections.list(zf.entries())) {
                entries.put(e.getName(), new String(zf.getInputStream(e).readAllBytes(), "UTF-8"));
            }
        }
        return entries;
    }

    @Test
    public void logLinesWrittenWhileStartedAreZipped() throws Exception {
        // Written before startWrite, so it must not reach the file.
        log.writeLog("before start");
        log.startWrite(context, tmp.newFolder("log").getPath());
        assertTrue(log.isStartCollectLog());
        log.writeLog("line 1");
        log.writeLog("line 2");
        assertEquals("line 1\nline 2\n", zippedLog().get("sink.log"));
        log.stopWrite();
        // After stopWrite new lines are dropped, yet the lines written so far can still be zipped.
        log.writeLog("after stop");
        assertEquals("line 1\nline 2\n", zippedLog().get("sink.log"));
    }

    @Test
    public void fullLogRollsOverToOneBackup() throws Exception {
        log.startWrite(context, tmp.newFolder("log").getPath());
        // Each write is 1023 characters plus a newline, 1024 bytes; 5 * 1024 + 100 = 5220 writes
        // comes to 100 KiB over 5 MiB.
        char[] line = new char[1023];
        Arrays.fill(line, 'x');
        for (int i = 0; i < 5 * 1024 + 100; i++) {
            log.writeLog(new String(line));
        }
        log.writeLog("last");
        Map<String, String> entries = zippedLog();
        // One backup holds the filled file; sink.log holds only what came after, about 100 KiB
        // plus last, well under 200 KiB.
        assertEquals("[sink.log.1, sink.log]", entries.keySet().toString());
        assertTrue(entries.get("sink.log.1").length() > 5 * 1024 * 1024);
        assertTrue(entries.get("sink.log").endsWith("last\n"));
        assertTrue(entries.get("sink.log").length() < 200 * 1024);
    }
}
