package com.hpplay.common2.utils;

import static org.junit.Assert.*;

import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.upgrade.support.ApiSupport;
import com.hpplay.sdk.sink.util.UrlTypeUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class UtilsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    public static String version = "7";

    @Test
    public void md5DigestsAreLowerCaseHex() throws Exception {
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", EncryptUtil.md5EncryData(""));
        assertEquals("900150983cd24fb0d6963f7d28e17f72", EncryptUtil.md5EncryData("abc"));
        assertEquals("3cd24fb0d6963f7d", EncryptUtil.md5EncryData16("abc"));
        File file = tmp.newFile();
        Files.write(file.toPath(), "abc".getBytes("UTF-8"));
        assertEquals("900150983cd24fb0d6963f7d28e17f72", EncryptUtil.getMd5ByFile(file.getPath()));
        assertNull(EncryptUtil.getMd5ByFile(new File(tmp.getRoot(), "none").getPath()));
    }

    @Test
    public void hostFieldsAreUsedOnlyWithTheExpectedType() {
        assertTrue(ApiSupport.findFiledByName(new OutParameters(), "protocol", "int"));
        assertTrue(ApiSupport.findFiledByName(OutParameters.class, "url", ApiSupport.TYPE_STRING));
        assertFalse(ApiSupport.findFiledByName(OutParameters.class, "protocol", ApiSupport.TYPE_STRING));
        assertFalse(ApiSupport.findFiledByName(OutParameters.class, "nothing", "int"));
        assertFalse(ApiSupport.findFiledByName(null, "protocol", "int"));
        assertEquals("7", ApiSupport.getValueByName(UtilsTest.class.getName(), "version", ApiSupport.TYPE_STRING));
        assertNull(ApiSupport.getValueByName(UtilsTest.class.getName(), "version", "int"));
        assertNull(ApiSupport.getValueByName("no.such.Config", "version", ApiSupport.TYPE_STRING));
    }

    @Test
    public void mediaKindComesFromThePathExtension() {
        assertTrue(UrlTypeUtil.isVideoUrl("http://m.castsink.example/a.MP4?cover=b.jpg"));
        assertFalse(UrlTypeUtil.isImageUrl("http://m.castsink.example/a.MP4?cover=b.jpg"));
        assertFalse(UrlTypeUtil.isImageUrl("http://m.castsink.example/dir.jpg/file"));
        assertTrue(UrlTypeUtil.isAudioUrl("/sdcard/song.flac"));
    }
}
