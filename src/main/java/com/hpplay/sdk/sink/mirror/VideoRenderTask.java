/*
 * Drains MirrorProxy's video frame queue into its video player, passing each frame's pts, while
 * isStartVideo stays true.
 */
package com.hpplay.sdk.sink.mirror;

import com.hpplay.common.log.LeLog;

class VideoRenderTask implements Runnable {
    final MirrorProxy proxy;

    VideoRenderTask(MirrorProxy proxy) {
        this.proxy = proxy;
    }

    @Override
    public void run() {
        while (proxy.isStartVideo) {
            // Frames are taken only once a video player is set, so earlier frames wait in the
            // queue instead of being dropped.
            if (proxy.mVideoFrameList.size() > 0 && proxy.mVideoPlayer != null) {
                try {
                    FrameBean temp = proxy.mVideoFrameList.take();
                    proxy.mVideoPlayer.setFrameData(102, temp.frame, temp.frame.length, temp.pts);
                } catch (InterruptedException e) {
                    LeLog.w("MirrorProxy", "startVideoRender Interrupted");
                } catch (Exception e) {
                    LeLog.w("MirrorProxy", e);
                }
            }
        }
        LeLog.i("MirrorProxy", "startVideoRender mCloudMirrorThread run end");
    }
}
