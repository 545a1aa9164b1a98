/*
 * Stores SavedDeviceBean records as JSON in a DiskCache under external storage, keyed by each
 * device's uid, and reads them all back. The constructor finds or creates the directory and opens
 * the cache only when that works. If it fails, cache stays null and both public methods log and
 * return without doing anything. Callers must therefore handle a null list as well as one with
 * fewer entries than were stored.
 */
package com.hpplay.sdk.sink.store.device;

import android.os.Environment;

import com.hpplay.sdk.sink.store.DiskCache;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.store.device.model.SavedDeviceBean;
import com.hpplay.sdk.sink.upgrade.support.ContextPath;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.BPIFileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DeviceSaver {
    private static final String TAG = "CastDeviceSaver";
    private DiskCache cache;

    /**
     * Throws unless the caller passes exactly Session.class. A null directory is not an error
     * here: the object is still built, but its cache is null.
     */
    public DeviceSaver(Class who) throws Exception {
        if (who != Session.class) {
            throw new Exception("only call from Session");
        }

        String dir = createCacheDir();
        if (dir != null) {
            cache = DiskCache.open(new File(dir), 1000 * 50000, 100);
        }
    }

    /**
     * Returns null when external storage is unavailable, when the directory can neither be found
     * nor created, or when any exception is thrown on the way.
     */
    private String createCacheDir() {
        String cacheDir = null;
        if (!BPIFileUtil.isExternalStorageAvailable()) {
            SinkLog.w(TAG, "has no valid sd");
        } else {
            try {
                String u = Environment.getExternalStorageDirectory().getAbsolutePath();
                u = ContextPath.jointPath(u, "sink/b/");

                File f = new File(ContextPath.jointPath(u, "device"));
                // mkdirs is tried only when the directory is missing, so an existing directory
                // counts as success.
                if (f.exists() || f.mkdirs()) {
                    cacheDir = f.getAbsolutePath();
                } else {
                    SinkLog.w(TAG, "create dir failed");
                }
            } catch (Exception e) {
                SinkLog.w(TAG, e);
            }
        }
        return cacheDir;
    }

    public void saveDevice(SavedDeviceBean device) {
        if (cache == null) {
            SinkLog.w(TAG, "saveDevice ignore");
            return;
        }

        String json = SavedDeviceBean.toJson(device);
        // The uid is the key, so saving a device with the same uid again writes under the same
        // key.
        cache.put(device.uid, json);
    }

    /**
     * Returns null rather than an empty list when there is no cache or no stored entries. JSON
     * strings that fromJson turns into null are skipped, so the result can still be empty.
     */
    public List<SavedDeviceBean> getCachedDevices() {
        if (cache == null) {
            SinkLog.w(TAG, "getCachedDevices ignore");
            return null;
        }

        List<String> jsons = cache.getAll();
        if (jsons == null || jsons.isEmpty()) {
            return null;
        }

        List<SavedDeviceBean> devices = new ArrayList<>();
        for (String json : jsons) {
            SavedDeviceBean device = SavedDeviceBean.fromJson(json);
            if (device != null) {
                devices.add(device);
            }
        }
        return devices;
    }
}
