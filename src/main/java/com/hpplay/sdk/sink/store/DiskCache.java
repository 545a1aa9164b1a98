/*
 * Caches strings on disk, one file per key, with one shared instance per absolute directory path.
 * put writes an entry and then calls trim, while get and getValues parse entries back through
 * read. files lists entries by modification time, oldest first, which gives trim its deletion
 * order and getValues its result order. Every public instance method but getAll locks the
 * instance, and getAll only delegates to getValues.
 */
package com.hpplay.sdk.sink.store;

import com.hpplay.common2.utils.EncryptUtil;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A string store in a directory: each entry is a file named by the MD5 of its key, holding the
 * key's length-prefixed key and the value. When more than maxCount entries or maxSize bytes are
 * stored, the least recently written entries are deleted.
 */
public class DiskCache {
    private static final String TAG = "DiskCache";
    private static final int DEFAULT_MAX_SIZE = 10 * 1024 * 1024;
    private static final int DEFAULT_MAX_COUNT = 1000;
    /**
     * Entries are only added, so each directory keeps one instance, and one lock, for the process.
     */
    private static final Map<String, DiskCache> sCaches = new HashMap<>();
    private final File dir;
    private final long maxSize;
    private final int maxCount;

    private DiskCache(File dir, long maxSize, int maxCount) {
        this.dir = dir;
        this.maxSize = maxSize;
        this.maxCount = maxCount;
        dir.mkdirs();
    }

    /**
     * The first call for a directory fixes its limits; e.g. open(d, 5 MB, 10) after getInstance(d)
     * returns the cache with 10 MB and 1000.
     */
    public static synchronized DiskCache open(File dir, int maxSize, int maxCount) {
        DiskCache cache = sCaches.get(dir.getAbsolutePath());
        if (cache == null) {
            cache = new DiskCache(dir, maxSize, maxCount);
            sCaches.put(dir.getAbsolutePath(), cache);
        }
        return cache;
    }

    public static DiskCache getInstance(File dir) {
        return open(dir, DEFAULT_MAX_SIZE, DEFAULT_MAX_COUNT);
    }

    private File file(String key) {
        return new File(dir, EncryptUtil.md5EncryData(key));
    }

    public synchronized boolean put(String key, String value) {
        try {
            byte[] k = key.getBytes("UTF-8");
            OutputStream out = new FileOutputStream(file(key));
            // Big-endian two-byte key length: a 300-byte key writes bytes 1 and 44, since 300 =
            // 1×256 + 44.
            out.write(new byte[]{(byte) (k.length >> 8), (byte) k.length});
            out.write(k);
            out.write(value.getBytes("UTF-8"));
            out.close();
            // Runs after the write so the new entry counts toward both limits; as the newest file
            // it is deleted last.
            trim();
            return true;
        } catch (Exception e) {
            SinkLog.w(TAG, e);
            return false;
        }
    }

    private static String[] read(File file) {
        try {
            InputStream in = new FileInputStream(file);
            byte[] data = new byte[(int) file.length()];
            int off = 0;
            int n;
            while (off < data.length && (n = in.read(data, off, data.length - off)) > 0) {
                off += n;
            }
            in.close();
            // Reverses put's prefix; a file under two bytes, or with a length past its end,
            // throws, and the catch returns null.
            int keyLen = ((data[0] & 0xff) << 8) | (data[1] & 0xff);
            return new String[]{new String(data, 2, keyLen, "UTF-8"), new String(data, 2 + keyLen, data.length - 2 - keyLen, "UTF-8")};
        } catch (Exception e) {
            SinkLog.w(TAG, "read " + file + " " + e);
            return null;
        }
    }

    /**
     * @return the value of key, or null
     */
    public synchronized String get(String key) {
        File file = file(key);
        String[] entry = file.exists() ? read(file) : null;
        return entry == null ? null : entry[1];
    }

    public synchronized boolean remove(Object key) {
        // Uses the key's toString, so any object printing as a stored key removes it; false for
        // null or when nothing was deleted.
        return key != null && file(key.toString()).delete();
    }

    /**
     * Every stored value, oldest first.
     */
    public synchronized List<String> getValues() {
        List<String> values = new ArrayList<>();
        for (File file : files()) {
            String[] entry = read(file);
            if (entry != null) {
                values.add(entry[1]);
            }
        }
        return values;
    }

    public List<String> getAll() {
        return getValues();
    }

    private File[] files() {
        File[] files = dir.listFiles();
        if (files == null) {
            return new File[0];
        }
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(a.lastModified(), b.lastModified());
            }
        });
        return files;
    }

    private void trim() {
        File[] files = files();
        long size = 0;
        for (File file : files) {
            size += file.length();
        }
        // Deletes oldest first while either limit is exceeded; e.g. maxCount 3 with five small
        // files deletes i=0 (5>3) and i=1 (4>3), leaving three.
        for (int i = 0; i < files.length && (files.length - i > maxCount || size > maxSize); i++) {
            size -= files[i].length();
            files[i].delete();
        }
    }
}
