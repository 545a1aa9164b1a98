package com.hpplay.logwriter;

import static org.junit.Assert.*;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class LogWriterTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private final LogWriter writer = LogWriter.getInstance();

    @After
    public void stop() {
        writer.stopWrite();
    }

    private Map<String, String> zip() throws Exception {
        File zip = new File(tmp.getRoot(), "log.zip");
        writer.getLogFile(zip.getPath());
        Map<String, String> entries = new LinkedHashMap<>();
        ZipInputStream in = new ZipInputStream(new FileInputStream(zip));
        for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                bos.write(buf, 0, n);
            }
            entries.put(e.getName(), bos.toString("UTF-8"));
        }
        in.close();
        return entries;
    }

    @Test
    public void linesWrittenWhileStartedAreZipped() throws Exception {
        writer.writeLog("before start");
        writer.startWrite(RuntimeEnvironment.getApplication(), tmp.newFolder("log").getPath());
        assertTrue(writer.isStartCollectLog());
        writer.writeLog("line 1");
        writer.writeLog("line 2");
        assertEquals("line 1\nline 2\n", zip().get("sink.log"));
        writer.stopWrite();
        writer.writeLog("after stop");
        assertFalse(writer.isStartCollectLog());
        assertEquals("line 1\nline 2\n", zip().get("sink.log"));
    }

    @Test
    public void fullLogRollsOverToOneBackup() throws Exception {
        writer.startWrite(RuntimeEnvironment.getApplication(), tmp.newFolder("log").getPath());
        char[] chars = new char[1023];
        java.util.Arrays.fill(chars, 'x');
        String line = new String(chars);
        for (int i = 0; i < 5 * 1024 + 100; i++) {
            writer.writeLog(line);
        }
        writer.writeLog("last");
        Map<String, String> entries = zip();
        assertEquals("[sink.log.1, sink.log]", entries.keySet().toString());
        assertTrue(entries.get("sink.log.1").length() > 5 * 1024 * 1024);
        assertTrue(entries.get("sink.log").endsWith("last\n"));
        assertTrue(entries.get("sink.log").length() < 200 * 1024);
    }
}
