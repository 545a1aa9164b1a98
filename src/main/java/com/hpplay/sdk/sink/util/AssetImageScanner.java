package com.hpplay.sdk.sink.util;

import com.hpplay.sdk.sink.upgrade.support.ContextPath;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

import java.util.Map;

class AssetImageScanner implements Runnable {
    final String path;
    final Map images;
    final Resource resource;

    AssetImageScanner(final Resource resource, final String imageRoot, final Map images) {
        this.resource = resource;
        this.path = imageRoot;
        this.images = images;
    }

    @Override
    public void run() {
        try {
            // AssetManager.list returns only the names directly under path, so subdirectories are
            // not scanned; a null or empty result adds nothing.
            final String[] files = resource.assets.list(path);
            if (null != files && files.length > 0) {
                for (int i = 0; i < files.length; i++) {
                    final String file = files[i];
                    if (resource.isImageFile(file)) {
                        final String key = "IMG_" + resource.stripExtension(file);
                        final String value = ContextPath.jointPath("file:///android_asset", path, file);
                        // Keys depend only on the stripped name, so two images that differ only by
                        // extension share one key and the later one in the listing wins.
                        images.put(key, value);
                    }
                }
            }
        } catch (Exception e) {
            SinkLog.w("Resource", e);
        }
    }
}
