/*
 * Runnable that checks whether the stream resolution fits the maximum size the decoder helper
 * reports for HEVC or AVC. When it does not fit, it posts a message with what 1 and a localized
 * string to the fixer's main handler. FixerHandler turns that message into a toast. The task only
 * reads the fixer's helper and handler. Each run sends at most one message.
 */
package com.hpplay.sdk.sink.business;

import android.os.Build;

import com.hpplay.sdk.sink.player.LelinkPlayer;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.Resource;

class DecodeCapabilityTask implements Runnable {

    final int width;
    final int height;
    final LelinkPlayer player;
    final VideoFixer fixer;

    DecodeCapabilityTask(VideoFixer fixer, LelinkPlayer player, int width, int height) {
        this.fixer = fixer;
        this.player = player;
        this.width = width;
        this.height = height;
    }

    @Override
    public void run() {
        // HEVC path: an unsupported decoder always posts a message. Otherwise a resolution warning
        // needs a two-element size with both values positive.
        if (fixer.isHevcStream(player)) {
            if (fixer.helper.isHevcSupported()) {
                int[] cap = fixer.helper.getMaxSize("video/hevc");
                if (cap != null && cap.length == 2) {
                    SinkLog.i("VideoFixer", "fix hevc " + cap[0] + "/" + cap[1]);
                    // Zero or negative caps count as unknown and are skipped. For example, caps of
                    // 3840/2160 with a 4096x2160 stream warn because the width exceeds the cap.
                    if (cap[0] > 0 && cap[1] > 0) {
                        if (width > cap[0] || height > cap[1]) {
                            String msg = Resource.getString("unsupported_resolution");
                            fixer.mainHandler.sendMessage(fixer.mainHandler.obtainMessage(1, msg));
                        }
                    }
                }
            } else {
                SinkLog.i("VideoFixer", "fix invalid hevc bean");
                String msg = Resource.getString("unsupported_decode");
                fixer.mainHandler.sendMessage(fixer.mainHandler.obtainMessage(1, msg));
            }
        } else {
            int[] cap = fixer.helper.getMaxSize("video/avc");
            // A missing or malformed AVC size falls back to a fixed 1920x1080 limit, checked only
            // below API 21. For example, 2560x1440 warns on API 19, but nothing is sent on API 21.
            if (cap == null || cap.length != 2) {
                SinkLog.i("VideoFixer", "fix invalid avc bean");
                if (Build.VERSION.SDK_INT < 21 && (width > 1920 || height > 1080)) {
                    String msg = Resource.getString("unsupported_resolution_2");
                    fixer.mainHandler.sendMessage(fixer.mainHandler.obtainMessage(1, msg));
                }
                // The early return keeps the invalid cap array from being indexed below.
                return;
            }
            SinkLog.i("VideoFixer", "fix avc " + cap[0] + "/" + cap[1]);
            if (cap[0] > 0 && cap[1] > 0) {
                if (width > cap[0] || height > cap[1]) {
                    String msg = Resource.getString("unsupported_resolution");
                    fixer.mainHandler.sendMessage(fixer.mainHandler.obtainMessage(1, msg));
                }
            }
        }
    }
}
